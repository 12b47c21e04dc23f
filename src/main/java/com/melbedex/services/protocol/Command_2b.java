package com.melbedex.services.protocol;

import com.melbedex.util.Decode;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class Command_2b
{
    /**
     * This command allows the user to verify the SAF option for a specific user and password
     *
     * @param host  The host to connect to
     * @param portNum  The port to connect to.
     * @param userId  User's login ID
     * @param password  User's login password
     * @param subCommand  subcommand (16 bit)
     * @return Returns the return code followed by the reason code, or null if an error occurs.
     */

    static final int PCODE1 = 254;
    static final int PCODE2 = 254;
    static final int PCODE3 = 3;
    static final int PCODE4 = 17;
    static final short COMMANDCODE = 17 + 26;
    static final short DATALEN = 48;

    public static String verifySAFOption(String host, short portNum,
                                         String userId, String password,
                                         short subCommand)
    {
        Socket echoSocket = null;
        InetAddress iAddr = null;
        InputStream datain = null;

        String returnStr = null;
        try {
            iAddr = InetAddress.getByName(host);
            echoSocket = new Socket(iAddr, portNum);

            OutputStream os = echoSocket.getOutputStream();
            InputStream is = echoSocket.getInputStream();
            BufferedOutputStream bos = new BufferedOutputStream(os);
            DataOutputStream dOut = new DataOutputStream(bos);
            DataInputStream dIn = new DataInputStream(is);

            dOut.write(0);
            dOut.write(0);
            dOut.write(0);
            dOut.write(0);
            dOut.writeShort(portNum);
            dOut.writeShort(DATALEN);

            dOut.write(PCODE1);
            dOut.write(PCODE2);
            dOut.write(PCODE3);
            dOut.write(PCODE4);

            dOut.writeShort(COMMANDCODE);

            Decode.writeEBytes(dOut, userId, 16);
            Decode.writeEBytes(dOut, password, 16);

            dOut.writeShort(subCommand);

            dOut.flush();

            short rc = dIn.readShort();
            short reason = dIn.readShort();
            returnStr = Short.toString(rc) + Short.toString(reason);

            dIn.close();
            echoSocket.close();
        } catch (Exception e)
        {
        } finally
        {
            if (echoSocket != null)
            {
                try { echoSocket.close(); } catch (Exception e) { }
            }
        }
        return returnStr;
    }
}
