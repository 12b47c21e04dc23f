package com.melbedex.services.protocol;

import com.melbedex.util.Decode;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class GetUserId
{
    static final int PCODE1 = 254;
    static final int PCODE2 = 254;
    static final int PCODE3 = 3;
    static final int PCODE4 = 17;
    static final short COMMANDCODE = 0x07;   //"retrieve user ids"
    static final short DATALEN = 48;
    static final String USERID = "12345678";
    static final String PASSWORD = "12345678";
    static final String RESERVED = "1234567890123456";

    /**
     * Gets the user ids and passwords of one class of users from the host.
     *
     * @param host  The host to connect to
     * @param portNum  The port to connect to.
     * @param subCommand  1 master, 2 performance manager, 3 operations manager
     * @param userIds  An array to hold the user ids.
     * @param passwords  An array to hold the (decrypted) passwords.
     * @return the number of user ids, 0 if an error occurs.
     */
    public static int getUserIDList(String host, short portNum, short subCommand,
                                    String[] userIds, String[] passwords)
    {
        Socket socket = null;
        int noEntries = 0;

        try {
            InetAddress iAddr = InetAddress.getByName(host);
            socket = new Socket(iAddr, portNum);

            OutputStream os = socket.getOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(os);
            DataOutputStream output = new DataOutputStream(bos);

            output.write(0);
            output.write(0);
            output.write(0);
            output.write(0);
            output.writeShort(portNum);
            output.writeShort(DATALEN);

            output.write(PCODE1);
            output.write(PCODE2);
            output.write(PCODE3);
            output.write(PCODE4);

            output.writeShort(COMMANDCODE);

            output.writeBytes(USERID);
            output.writeBytes(PASSWORD);
            output.writeBytes(RESERVED);

            output.writeShort(subCommand);

            output.flush();

            DataInputStream input = new DataInputStream(socket.getInputStream());

            short RC = input.readShort();
            input.readShort(); // reason
            if (RC == 0) {
                input.skipBytes(6); // reserved
                int count = input.readShort();

                for (int j = 0; j < count; j++) {
                    // user id: 8 EBCDIC characters
                    StringBuffer id = new StringBuffer(8);
                    for (int i = 0; i < 8; i++) {
                        id.append(Decode.BackEBCDIC(input.readUnsignedByte()));
                    }

                    // password: 8 encrypted EBCDIC characters of 2 bytes each
                    byte[] pwBytes = new byte[8];
                    for (int i = 0; i < 8; i++) {
                        pwBytes[i] = (byte) Decode.decryptChar(input.readUnsignedShort());
                    }

                    userIds[j] = id.toString().trim();
                    passwords[j] = new String(pwBytes, "Cp500").trim();
                    noEntries = j + 1;
                }
            }
        } catch (Exception e)
        {
            noEntries = 0;
        }

        try {
            if (socket != null)
                socket.close();
        } catch (Exception e)
        {
        }
        return noEntries;
    }
}
