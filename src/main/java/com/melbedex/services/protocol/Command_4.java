/*
 * Adds one host to a server's polling list over a single socket exchange. It writes a fixed
 * request: header, fixed credentials, one IPv4 address, a 48-byte name field, a frequency and four
 * packet values. It then copies the reply's return and reason codes into infoArr. The method
 * returns 1 unless the server reports a positive RC or the connection fails.
 */
package com.melbedex.services.protocol;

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
 * This class implements addresource command : Add Hosts to Configuration (04)
 * Function: This service adds a host to the server
 * for polling
 */
public class Command_4
{
    static final int PCODE1 = 254;
    static final int PCODE2 = 254;
    static final int PCODE3 = 3;
    static final int PCODE4 = 17;
    /**
     * Counts the whole request: the 8-byte prefix, 6 for codes and command, 32 for credentials and
     * reserved, 2 for the count, 4 for the address, 48 for the name and 10 for the five shorts,
     * giving 110.
     */
    static final int DATALEN = 110;
    static final short COMMANDCODE = 4;
    static final String USERID = "12345678";
    static final String PASSWORD = "12345678";
    static final String RESERVED = "1234567890123456";

    /**
     * Returns 1 on success, -2147483647 for a positive RC, -2 for an unresolvable host and -4 for
     * an I/O error. infoArr needs at least two slots, or the generic catch turns the reply into
     * -2147483647.
     */
    public static int addResource(String host, short portNum,
                                  String newHostName,
                                  String ipAddressToAdd,
                                  short frequency,
                                  short packet1,
                                  short packet2,
                                  short packet3,
                                  short packet4,
                                  short[] infoArr)
    {
        Socket socket = null;
        InetAddress iAddr = null;
        DataOutputStream output = null;
        DataInputStream input = null;

        //number of hosts to add; also the value to return
        int numHosts = 1;

        try {
            iAddr = InetAddress.getByName(host);
            socket = new Socket(iAddr, portNum);

            OutputStream os = socket.getOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(os);
            output = new DataOutputStream(bos);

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

            // The count is fixed at one, so exactly one address, name and settings block follows.
            output.writeShort((short)numHosts);

            output.write(CFunctions.parseAddressField1(ipAddressToAdd));
            output.write(CFunctions.parseAddressField2(ipAddressToAdd));
            output.write(CFunctions.parseAddressField3(ipAddressToAdd));
            output.write(CFunctions.parseAddressField4(ipAddressToAdd));

            Decode.writeAsEbcdic(output, newHostName, 48);

            output.writeShort(frequency);
            output.writeShort(packet1);
            output.writeShort(packet2);
            output.writeShort(packet3);
            output.writeShort(packet4);

            // The stream is buffered, so without this flush the server may never get the request
            // while readShort below waits for a reply.
            output.flush();

            input = new DataInputStream(socket.getInputStream());
            short RC = input.readShort();
            short Reason = input.readShort();
            //store RC and Reason codes
            infoArr[0] = RC;
            infoArr[1] = Reason;
            // Nothing after the reserved bytes is read, so any further reply data is ignored.
            input.skipBytes( 6); //reserved

            if (RC > 0) {
                numHosts = -2147483647;
            }

            // There is no finally block, so every path closes the streams and socket itself.
            CFunctions.closeStream(input, output, socket);

        } catch (UnknownHostException e) {
            CFunctions.closeStream(input, output, socket);
            numHosts = -2;
        } catch (IOException e) {
            CFunctions.closeStream(input, output, socket);
            numHosts = -4;
        } catch (Exception e) {
            CFunctions.closeStream(input, output, socket);
            numHosts = -2147483647;
        }

        return numHosts;
    }
}
