package com.melbedex.services.protocol;

import com.melbedex.util.CFunctions;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * Sends one delete request for paired address and port lists and returns 0 on success. This
 * command never writes to infoArr.
 */
public class Command_2a
{
    /**
     * This command allows users to delete a list of hosts
     * from the IP addresses-ports file.
     *
     * @param host  The host to connect to
     * @param portNum  The port to connect to.
     * @param ipAddrVec  IP address list to be deleted.
     * @param portVec  Port number list to be deleted.
     * @param infoArr  RC and Reason codes.
     * @return Returns: 0 if no errors occur;
     *         -2 if host is not recognizable;
     *         -4 if an I/O error occurs in the network connection;
     *         or -2147483647 if error occurs at the server.
     *@see Vector
     */
    static final int PCODE1 = 254;
    static final int PCODE2 = 254;
    static final int PCODE3 = 3;
    static final int PCODE4 = 17;
    static final short COMMANDCODE = 17 + 25;
    static final String USERID = "12345678";
    static final String PASSWORD = "12345678";
    static final String RESERVED = "1234567890123456";

    public static int deleteHosts(String host, short portNum,
                                  Vector ipAddrVec, Vector portVec,
                                  short[] infoArr)
    {
        Socket socket = null;
        InetAddress iAddr = null;
        DataOutputStream output = null;
        DataInputStream input = null;

        int numResources = ipAddrVec.size();
        //the value to return
        int noEntries = 0;

        try {
            iAddr = InetAddress.getByName(host);
            socket = new Socket(iAddr, portNum);

            OutputStream os = socket.getOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(os);
            output = new DataOutputStream(bos);

            // 48 bytes of fixed frame (8 header, 4 PCODE, 2 command code, 32 text, 2 count) plus 6
            // per host: 4 address bytes and a 2-byte port. Example: 2 hosts give 60.
            short DataLength = (short)(48 + numResources * 6);

            output.write(0);
            output.write(0);
            output.write(0);
            output.write(0);
            output.writeShort(portNum);
            output.writeShort(DataLength);

            output.write(PCODE1);
            output.write(PCODE2);
            output.write(PCODE3);
            output.write(PCODE4);

            output.writeShort(COMMANDCODE);

            output.writeBytes(USERID);
            output.writeBytes(PASSWORD);
            output.writeBytes(RESERVED);

            output.writeShort(numResources);

            String currentIpAddr = null;
            for (int i = 0; i < numResources; i++)
            {
                currentIpAddr = (ipAddrVec.elementAt(i)).toString();
                output.write(CFunctions.parseAddressField1(currentIpAddr));
                output.write(CFunctions.parseAddressField2(currentIpAddr));
                output.write(CFunctions.parseAddressField3(currentIpAddr));
                output.write(CFunctions.parseAddressField4(currentIpAddr));
                // portVec is read by the same index as ipAddrVec, so it must be at least as long
                // and hold Strings within the signed short range. Other values throw exceptions
                // this method does not catch.
                output.writeShort(Short.parseShort((String)portVec.elementAt(i)));
            }
            output.flush();


            input = new DataInputStream(socket.getInputStream());

            short RC = input.readShort();    //reply
            // The reason code is read only to keep the reply aligned; it is not reported.
            input.readShort();  //reason code

            input.skipBytes( 6); //reserved

            // Only a positive RC counts as an error. Zero and negative codes leave the return
            // value at 0.
            if (RC > 0) {
                noEntries = -2147483647;
            }

            CFunctions.closeStream(input, output, socket);

        } catch (UnknownHostException e) {
            noEntries = -2;
            CFunctions.closeStream(input, output, socket);
        } catch (IOException e) {
            noEntries = -4;
            CFunctions.closeStream(input, output, socket);
        }

        return noEntries;
    }
}
