/*
 * Runs a text command on a host through the binary TCP protocol and writes the returned lines into
 * a StringBuffer as HTML. getFromHost writes the 48-byte header and the command text. It then
 * reads a return code, a line count, and each line as a length-prefixed run of bytes turned into
 * characters one at a time with Decode.NewEBCDIC. Problems are recorded through CErrors into
 * errors, and the method returns true if any were found.
 */
package com.melbedex.services.protocol;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
  * Called by GetDevice class - appends the netstat output from the
  * host to a StringBuffer as HTML.
  *
  */

public class DoNetstat {

    static final int PCODE1 = 0XFE, // 254
                     PCODE2 = 0XFE, // 254
                     PCODE3 = 0X03, // 3
                     PCODE4 = 0X11; // 17

    static final short COMMANDCODE = 0x0119;

    static final String USERID = "12345678",
                        PASSWORD = "12345678",
                        RESERVED = "1234567890123456";

    /**
     * Constructor
     */
    public DoNetstat() {} // } DoNetstat() -- constructor

    /**
     * get netstat information from a host
     */
    public static boolean getFromHost(String hostToDo, short PortIn, String inCmd, StringBuffer page, String[] errors) {
        DataInputStream input = null;
        DataOutputStream output = null;
        Socket socket = null;
        InetAddress iAddr = null;
        boolean gotError = false;
        try {
            iAddr = InetAddress.getByName(hostToDo);
            socket = new Socket(iAddr, PortIn);
            OutputStream rawOut = socket.getOutputStream();
            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
            output = new DataOutputStream(buffOut);

            // get length of command in string
            int DataTemp = 48 + inCmd.length();
            short DataLength = (short) DataTemp;

            output.write(0);
            output.write(0);
            output.write(0);
            output.write(0);
            output.writeShort(PortIn);
            output.writeShort(DataLength);
            output.write(PCODE1);
            output.write(PCODE2);
            output.write(PCODE3);
            output.write(PCODE4);
            output.writeShort(COMMANDCODE);
            output.writeBytes(USERID);
            output.writeBytes(PASSWORD);
            output.writeBytes(RESERVED);

            // get length of command and write it
            short CmdLength = (short) inCmd.length();
            output.writeShort(CmdLength);

            int CmdOut = 0x0020;
            // Written after the 2-byte length field; Decode.writeToHost is given that same length.
            Decode.writeToHost(output, inCmd, CmdLength);

            output.flush();
            // Read the results
            input = new DataInputStream(socket.getInputStream());
            short RC = input.readShort(); // Return Code.
            short Reason = input.readShort();
            // After the return code and reason come a 4-byte warning and a 4-byte count of output
            // lines.
            int comWarn = input.readInt();
            int NoEntriesIn = input.readInt();    // number of command returns

            // ensure that the command returns a maximum of 20K lines
            if (NoEntriesIn > 20000) NoEntriesIn = 20000;

            // A non-zero return code is recorded, but the loop still reads as many lines as the
            // count announces.
            if (RC != 0) {
                CErrors.commandError(errors, inCmd, RC, Reason);
                gotError = true;
            } // } if

            for (int t = 0; t < NoEntriesIn; t++) {
                short CmdLength2 = input.readShort();    //length of command return
                String Str1;
                short s = 0;
                // Lines longer than 18 bytes start a new HTML line and are copied whole, with <
                // and > replaced so they are not read as markup. Lines of 18 bytes or fewer get no
                // break and lose their first 9 bytes, so a 12-byte line appends only bytes 9 to
                // 11.
                if (CmdLength2 > 18) {
                    page.append("<BR>");  // new line in HTML
                } // } if
                s = 0;
                // Every byte of the line is read, even when dropped, so the next length prefix is
                // read from the right place.
                while (s < CmdLength2) {
                    int CmdByte1 = input.readUnsignedByte();
                    if (CmdLength2 > 18) {
                        Str1 = Decode.NewEBCDIC(CmdByte1);
                        if (Str1.compareTo(">") == 0)
                            Str1 = "&gt";
                        if (Str1.compareTo("<") == 0)
                            Str1 = "&lt";
                        page.append(Str1);

                    } else {
                        if (s > 8) {
                            Str1 = Decode.NewEBCDIC(CmdByte1);
                            page.append(Str1);

                        } // } if
                    } // } if
                    s++;
                } // } while
            } // } for

            // Every path closes through closeStream; the catch branches also record which kind of
            // failure happened.
            CFunctions.closeStream(input, output, socket);
        } catch (UnknownHostException e) {
            CErrors.unknownHostError(errors, hostToDo, PortIn);
            gotError = true;
            CFunctions.closeStream(input, output, socket);
        } catch (IOException e) {
            CErrors.IOError(errors, hostToDo, PortIn);
            gotError = true;
            CFunctions.closeStream(input, output, socket);
        } catch (Exception e) {
            CErrors.unknownError(errors);
            gotError = true;
            CFunctions.closeStream(input, output, socket);
        } // } try
        // true means at least one error was recorded, including a non-zero host return code.
        return gotError;
    } // } getFromHost()

} // } DoNetstat class
