/*
 * Sends one fixed-layout binary request over a new TCP connection and returns the host's reply as
 * text. The request carries the port, a total length, four fixed prefix bytes, command code 22,
 * the user ID and password as 8 EBCDIC bytes each, a 16-byte reserved block and the subcommand.
 * The reply is read as two big-endian shorts, a return code and a reason code, which are joined as
 * decimal text. The default "24" is returned when the host name cannot be resolved or any I/O step
 * fails, and the finally block closes the socket on every path.
 */
package com.melbedex.services.protocol;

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

/************************************************************************************
 * This Class sends a SAF option request with the UserID & Password to the host
 * and returns the host's return code followed by its reason code.
 * It returns "24" if the host cannot be reached or the exchange fails.
 ************************************************************************************/

public class VerifySAFOption {
    public static String getOption(String hostToDo, short PortIn, String UserID,
            String Password, short ReasonCode, short Subcommand) {
        InetAddress iAddr = null;
        Socket echoSocket = null;
        InputStream datain = null;
        // Stays "24" unless both reply shorts are read, so each failure path returns this value
        // unchanged.
        String ReturnCode = "24";
        int CmdOut, s;

        try {
            iAddr = InetAddress.getByName(hostToDo);
            echoSocket = new Socket(iAddr, PortIn);

            OutputStream rawOut = echoSocket.getOutputStream();
            InputStream rawIn = echoSocket.getInputStream();
            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
            DataOutputStream dOut = new DataOutputStream(buffOut);
            DataInputStream dIn = new DataInputStream(rawIn);

            int Host1 = 0, Host2 = 0, Host3 = 0, Host4 = 0;
            int PCode1 = 0xfe, PCode2 = 0xfe, PCode3 = 0x03, PCode4 = 0x11;
            short CommandCode = 22;
            String Reserved = "1234567890123456"; // 16 bytes

            // Equals the total bytes written below: 4 zero bytes, 2 for the port, 2 for this
            // length, 4 prefix bytes, 2 for the command code, 8 for the user ID, 8 for the
            // password, 16 reserved and 2 for the subcommand, which is 48.
            short DataLength = 48;

            dOut.write(Host1);
            dOut.write(Host2);
            dOut.write(Host3);
            dOut.write(Host4);
            // DataOutputStream writes shorts high byte first, so the port and length go out
            // big-endian.
            dOut.writeShort(PortIn);
            dOut.writeShort(DataLength);
            dOut.write(PCode1);
            dOut.write(PCode2);
            dOut.write(PCode3);
            dOut.write(PCode4);
            dOut.writeShort(CommandCode);

            // UserID and Password are sent as 8 EBCDIC bytes each, padded with blanks
            for (s = 0; s < 8; s++) {
                // Only the first 8 characters are sent and shorter values are padded with
                // converted blanks; "ABC" gives three converted characters followed by five
                // blanks. write(int) keeps only the low-order byte of the converted value.
                if (s < UserID.length()) {
                    CmdOut = com.melbedex.util.Decode.createEBCDIC(UserID
                            .substring(s, s + 1));
                } else {
                    CmdOut = com.melbedex.util.Decode.createEBCDIC(" ");
                }
                dOut.write(CmdOut);
            }
            for (s = 0; s < 8; s++) {
                if (s < Password.length()) {
                    CmdOut = com.melbedex.util.Decode.createEBCDIC(Password
                            .substring(s, s + 1));
                } else {
                    CmdOut = com.melbedex.util.Decode.createEBCDIC(" ");
                }
                dOut.write(CmdOut);
            }
            // writeBytes sends one byte per character (the low byte), so this 16-character string
            // fills the 16-byte reserved block.
            dOut.writeBytes(Reserved);
            dOut.writeShort(Subcommand);

            // Without this flush the request could stay in the BufferedOutputStream, the host
            // would never see it, and readShort below would wait.
            dOut.flush();

            DataInputStream input = new DataInputStream(echoSocket
                    .getInputStream());

            // If the host closes the connection before sending four bytes, readShort throws
            // EOFException, an IOException, so the method returns "24".
            short RC = input.readShort();
            short Reason = input.readShort();
            String ReasonStr = Short.toString(Reason);
            String ReturnStr = Short.toString(RC);
            // The two codes are joined with no separator: return code 8 with reason 4 gives "84",
            // and return code 0 with reason 12 gives "012".
            ReturnCode = ReturnStr + ReasonStr;

            input.close();
            echoSocket.close();
            return ReturnCode;
        } catch (UnknownHostException uhe) {
            return ReturnCode;
        } catch (IOException ioe) {
            return ReturnCode;
        } finally {
            if (echoSocket != null) {
                try { echoSocket.close(); } catch (IOException e) { }
            }
        }

    }
}
