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
 * Sends one request frame and reads the per-resource reply on the same socket. Every exit path
 * passes the streams and socket to closeStream.
 */
public class Command_17
{
    /**
     * This command starts or stops a performance available alert for a (list of) host(s),
     * or a (list of) interface(s).
     *
     * @param host       The host to connect to
     * @param portNum        The port number to connect to
     * @param resourcesVec       A vector of host/interfaces
     * @param serverAddrVec      A vector of hosts/interfaces returned by the server, each followed by its return code.
     * @param threshold      User input threshold
     * @param alertType      "Performance" for a host alert, anything else for an interface alert
     * @param startAlert     true to start the alert, false to stop it
     * @param infoArr        An array containing the return and reason codes.
     * @return This method returns:
     *         the number of entries returned by the server if no errors occur;
     *         -2 if the host is not recognisable;
     *         -4 if an I/O error occurs in the network connection;
     *         -2147483647 if error occurs at the server.
     * 
     * @see Vector
     */
    static final int PCODE1 = 254;
    static final int PCODE2 = 254;
    static final int PCODE3 = 3;
    static final int PCODE4 = 17;
    /**
     * The command code goes on the wire as a 16-bit value, 23 here.
     */
    static final short COMMANDCODE = 17 + 6;
    static final String USERID = "12345678";
    static final String PASSWORD = "12345678";
    static final String RESERVED = "1234567890123456";

    public static int doPerfAvailAlert(String host, short portNum,
                                       Vector resourcesVec,
                                       Vector serverAddrVec,
                                       short threshold,
                                       String alertType,
                                       boolean startAlert,
                                       short[] infoArr)
    {
        Socket socket = null;
        InetAddress iAddr = null;
        DataOutputStream output = null;
        DataInputStream input = null;

        int numResources = resourcesVec.size();
        //the actual length of the server arraylist to return
        int noEntries = 0;

        try {
            iAddr = InetAddress.getByName(host);
            socket = new Socket(iAddr, portNum);

            OutputStream os = socket.getOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(os);
            output = new DataOutputStream(bos);

            // The 50 bytes are the fixed frame: 8 header bytes, 4 PCODE bytes, a 2-byte command
            // code, 32 bytes of id, password and reserved text, then subcommand and count. Each
            // resource adds 4 address bytes, plus 2 threshold bytes when starting. Example:
            // starting 3 resources gives 50 + 18 = 68.
            int DataTemp = 50;
            if (startAlert)
                DataTemp += numResources * 6;
            else
                DataTemp += numResources * 4;

            // Only the low 16 bits are kept, so above 5452 started resources the length no longer
            // fits a signed short.
            short DataLength = (short)DataTemp;

            // Frame header: four zero bytes, the target port, then the total frame length.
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

            // subcommand (16 bits)
            // 1 = Start Performance Available Alert
            // 2 = Stop Performance Available Alert
            // 3 = Start Intf Performance Availability Alert
            // 4 = Stop  Intf Performance Availability Alert
            short Subcommand = 0;
            if (startAlert)
            {
                // The match is exact and case-sensitive. A null alertType throws and ends up as
                // -2147483647 through the generic catch.
                if (alertType.compareTo("Performance") == 0)
                    Subcommand = 1;
                else
                    Subcommand = 3;
            }
            else
            {
                if (alertType.compareTo("Performance") == 0)
                    Subcommand = 2;
                else
                    Subcommand = 4;
            }
            output.writeShort(Subcommand);
            
            output.writeShort(numResources);

            String currentIpAddr = null;
            for (int i = 0; i < numResources; i++)
            {
                currentIpAddr = (resourcesVec.elementAt(i)).toString();

                output.write(CFunctions.parseAddressField1(currentIpAddr));
                output.write(CFunctions.parseAddressField2(currentIpAddr));
                output.write(CFunctions.parseAddressField3(currentIpAddr));
                output.write(CFunctions.parseAddressField4(currentIpAddr));
                // The threshold goes only with start subcommands, which matches the 6- versus
                // 4-byte per-resource size used for DataLength.
                if(Subcommand == 1 || Subcommand == 3)
                    output.writeShort(threshold);
            }

            // The output is buffered, so nothing reaches the socket before this flush.
            output.flush();

            input = new DataInputStream(socket.getInputStream());

            short RC = input.readShort();
            short Reason = input.readShort();
            infoArr[0] = RC;
            infoArr[1] = Reason;

            input.skipBytes( 6); //reserved
            // number of servers
            noEntries = input.readShort();
            // A positive server RC replaces the count with -2147483647, which also keeps the loop
            // below from reading any entries.
            if (RC > 0)
                noEntries = -2147483647;

            // Each entry is 4 address bytes and a 2-byte code. It adds two elements to
            // serverAddrVec, the dotted address and then a one-element short array, so the vector
            // grows by 2 per entry.
            for (int i = 0; i < noEntries; i++)
            {
                int a1 = input.readUnsignedByte();
                int a2 = input.readUnsignedByte();
                int a3 = input.readUnsignedByte();
                int a4 = input.readUnsignedByte();
                
                short RCArray[] = new short[1]; //To store a RC of a host
                RCArray[0] = input.readShort();
                serverAddrVec.addElement(a1 + "." + a2
                                         + "." + a3 + "." + a4);

                serverAddrVec.addElement(RCArray);
            }

            CFunctions.closeStream(input, output, socket);
        } catch (UnknownHostException e) {
            CFunctions.closeStream(input, output, socket);
            noEntries = -2;
        } catch (IOException e) {
            CFunctions.closeStream(input, output, socket);
            noEntries = -4;
        } catch (Exception e) {
            CFunctions.closeStream(input, output, socket);
            noEntries = -2147483647;
        }

        return noEntries;
    }

}
