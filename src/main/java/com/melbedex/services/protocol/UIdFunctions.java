package com.melbedex.services.protocol;

import com.melbedex.util.Decode;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class UIdFunctions
{
    static final int PCODE1 = 254;
    static final int PCODE2 = 254;
    static final int PCODE3 = 3;
    static final int PCODE4 = 17;
    static final short ADDCODE = 0x08;      //"add user id"
    static final short DELETECODE = 0x09;   //"delete user ids"
    static final String USERID = "12345678";
    static final String PASSWORD = "12345678";
    static final String RESERVED = "1234567890123456";
    // return code when the host could not be reached or did not answer
    static final short NOHOST = 99;

    /**
     * Adds a user id and its password to one class of users on the host.
     *
     * @param host  The host to connect to
     * @param portNum  The port to connect to.
     * @param subCommand  1 master, 2 performance manager, 3 operations manager
     * @param userId  The user id to add
     * @param password  Its password
     * @return the return code of the host; above 0 if an error occurs.
     */
    public static short doAdd(String host, short portNum, short subCommand,
                              String userId, String password)
    {
        Socket socket = null;
        short RC = NOHOST;

        try {
            InetAddress iAddr = InetAddress.getByName(host);
            socket = new Socket(iAddr, portNum);

            OutputStream os = socket.getOutputStream();
            DataOutputStream output = new DataOutputStream(new BufferedOutputStream(os));

            writeHeader(output, portNum, (short) 72, ADDCODE);
            output.writeShort(subCommand);
            Decode.writeToHost(output, userId, 8);
            Decode.writeEBytes(output, password, 16);

            output.flush();

            DataInputStream input = new DataInputStream(socket.getInputStream());
            RC = input.readShort();
        } catch (Exception e)
        {
            RC = NOHOST;
        }

        close(socket);
        return RC;
    }

    /**
     * Deletes user ids from one class of users on the host.
     *
     * @param host  The host to connect to
     * @param portNum  The port to connect to.
     * @param subCommand  1 master, 2 performance manager, 3 operations manager
     * @param userIds  The user ids to delete
     * @param numIds  How many of them
     * @return the return code of the host; above 0 if an error occurs.
     */
    public static short dodelete(String host, short portNum, short subCommand,
                                 String[] userIds, int numIds)
    {
        Socket socket = null;
        short RC = NOHOST;

        try {
            InetAddress iAddr = InetAddress.getByName(host);
            socket = new Socket(iAddr, portNum);

            OutputStream os = socket.getOutputStream();
            DataOutputStream output = new DataOutputStream(new BufferedOutputStream(os));

            writeHeader(output, portNum, (short) (50 + 8 * numIds), DELETECODE);
            output.writeShort(subCommand);
            output.writeShort(numIds);
            for (int t = 0; t < numIds; t++) {
                Decode.writeToHost(output, userIds[t], 8);
            }

            output.flush();

            DataInputStream input = new DataInputStream(socket.getInputStream());
            RC = input.readShort();
        } catch (Exception e)
        {
            RC = NOHOST;
        }

        close(socket);
        return RC;
    }

    private static void writeHeader(DataOutputStream output, short portNum,
                                    short dataLength, short commandCode)
        throws java.io.IOException
    {
        output.write(0);
        output.write(0);
        output.write(0);
        output.write(0);
        output.writeShort(portNum);
        output.writeShort(dataLength);

        output.write(PCODE1);
        output.write(PCODE2);
        output.write(PCODE3);
        output.write(PCODE4);

        output.writeShort(commandCode);

        output.writeBytes(USERID);
        output.writeBytes(PASSWORD);
        output.writeBytes(RESERVED);
    }

    private static void close(Socket socket)
    {
        try {
            if (socket != null)
                socket.close();
        } catch (Exception e)
        {
        }
    }
}
