package com.melbedex.services.protocol;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class GetSAFOption
{
    static final int PCODE1 = 254;
    static final int PCODE2 = 254;
    static final int PCODE3 = 3;
    static final int PCODE4 = 17;
    static final short DATALEN = 46;
    static final String USERID = "12345678";
    static final String PASSWORD = "12345678";
    static final String RESERVED = "1234567890123456";

    /**
     * Asks the host how it checks the users that log on.
     *
     * @param host  The host to connect to
     * @param portNum  The port to connect to.
     * @param commandCode  The command code of the request (0x19)
     * @return 0 if the host keeps its own user lists, 1 or 2 if it asks SAF;
     *         0 if an error occurs or the option is unknown.
     */
    public static int getOption(String host, short portNum, int commandCode)
    {
        Socket socket = null;
        int option = 0;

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

            output.writeShort(commandCode);

            output.writeBytes(USERID);
            output.writeBytes(PASSWORD);
            output.writeBytes(RESERVED);

            output.flush();

            DataInputStream input = new DataInputStream(socket.getInputStream());

            short RC = input.readShort();
            input.readShort(); // reason
            if (RC == 0) {
                input.skipBytes(6); // reserved
                option = input.readShort();
            }
            if (option > 2) {
                option = 0;
            }
        } catch (Exception e)
        {
            option = 0;
        }

        try {
            if (socket != null)
                socket.close();
        } catch (Exception e)
        {
        }
        return option;
    }
}
