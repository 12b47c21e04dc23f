/*
 * Sends a command string to the host with command code 0x1a and fixed placeholder credentials,
 * then reads a return code and a reason code. A nonzero return code becomes an error message in
 * the caller's Errors array through CErrors. A zero return code is followed by a count of reply
 * lines, each made of a length and that many bytes. Each byte is decoded to a character, and each
 * line is appended to the caller's page buffer followed by "<br>". The method returns true when
 * any error was recorded, including connection and I/O failures, and it closes the streams and
 * socket on every path through closeStream.
 */
package com.melbedex.services.protocol;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class VtamToHost {
    /**
     * Fixed prefix bytes written after the length field in every request.
     */
    static final int PCODE1 = 0xfe, PCODE2 = 0xfe, PCODE3 = 0x03, PCODE4 = 0x11;
    static final short COMMANDCODE = 0x1a;
    /**
     * writeBytes sends these as one byte per character. The lengths 8, 8 and 16 must stay as they
     * are, because the fixed part of the request is counted as 48 bytes below.
     */
    static final String USERID = "12345678", PASSWORD = "12345678",
            RESERVED = "1234567890123456";

    public static boolean getFromHost(String hostToDo, short PortIn,
            String inCmd, StringBuffer page, String[] Errors) {
        DataInputStream input = null;
        DataOutputStream output = null;
        Socket socket = null;
        InetAddress iAddr = null;
        InputStream datain = null;
        boolean gotError = false;

        try {
            iAddr = InetAddress.getByName(hostToDo);
            socket = new Socket(iAddr, PortIn);

            OutputStream rawOut = socket.getOutputStream();
            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
            output = new DataOutputStream(buffOut);

            // Adds 48 fixed bytes to the command length: 4 zero bytes, port 2, length 2, prefix 4,
            // command code 2, user ID 8, password 8, reserved 16 and the command-length short 2. A
            // 4-character command gives 52. The cast to short wraps for totals above 32767.
            int DataTemp = 48 + inCmd.length();
            short DataLength = (short) DataTemp;

            // Write Client Request to the host
            output.write(0); // Host1
            output.write(0); // Host2
            output.write(0); // Host3
            output.write(0); // Host4
            output.writeShort(PortIn);
            output.writeShort(DataLength); //length of data to be served
            output.write(PCODE1);
            output.write(PCODE2);
            output.write(PCODE3);
            output.write(PCODE4);
            output.writeShort(COMMANDCODE);
            output.writeBytes(USERID);
            output.writeBytes(PASSWORD);
            output.writeBytes(RESERVED);
            // The length prefix tells the host how many command bytes follow.
            short CmdLength = (short) inCmd.length();
            output.writeShort(CmdLength);
            Decode.writeToHost(output, inCmd, CmdLength);

            // Pushes the buffered request to the socket before reading; otherwise the read below
            // could wait for a reply to a request never sent.
            output.flush();

            // Read Host Reply
            input = new DataInputStream(socket.getInputStream());

            short RC = input.readShort();
            short Reason = input.readShort();

            int BackNo = 0;

            // The specific return code 0x23 with reason 2 is tested first, and the else-if keeps
            // the generic command error from also being recorded for that case.
            if (RC == 0x23 && Reason == 2) { // VTAM Error
                CErrors.noVTAMApplication(Errors);
                gotError = true;
            } else if (RC != 0) { // Other Error
                CErrors.commandError(Errors, inCmd, RC, Reason);
                gotError = true;
            }
            // On success the reply continues with a short and 4 bytes that are discarded, then a
            // short giving the number of lines. A negative or zero count appends nothing.
            if (RC == 0) { // Good Return
                // skip filler fields
                input.readShort();
                input.skipBytes(4);
                short BackNoIn = input.readShort();
                BackNo = BackNoIn;

                // Write the answer until it is finished
                for (int t = 0; t < BackNo; t++) {
                    // Each line has its own length. A length of zero or less reads no bytes but
                    // still appends "<br>".
                    short CmdLength2 = input.readShort();

                    int CmdByte1 = 0;
                    for (int s = 0; s < CmdLength2; s++) {
                        CmdByte1 = input.readUnsignedByte();
                        String Str1 = Decode.NewEBCDIC(CmdByte1);
                        if (Str1 != null) { // skip bytes without a character mapping
                            page.append(Str1);
                        }
                    }
                    page.append("<br>");
                }
            }
            // input and output are both set by this point on the success path.
            CFunctions.closeStream(input, output, socket);
        } catch (UnknownHostException uhe) {
            CErrors.unknownHostError(Errors, hostToDo, PortIn);
            gotError = true;
            CFunctions.closeStream(input, output, socket);
        } catch (IOException ioe) {
            CErrors.IOError(Errors, hostToDo, PortIn);
            gotError = true;
            CFunctions.closeStream(input, output, socket);
        } catch (Exception ex) {
            CErrors.unknownError(Errors);
            gotError = true;
            CFunctions.closeStream(input, output, socket);
        }
        // true means Errors was filled and page may be empty or partial.
        return gotError;
    }
}
