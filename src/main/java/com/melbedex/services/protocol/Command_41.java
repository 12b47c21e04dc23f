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

public class Command_41
{
    /**
     * This command retrieves response time statistics of devices.
     *
     * @param host  The host to be connected to
     * @param portNum  The port to be connected to.
     * @param ipAddrVec An ipAddress Vector contains all ip addresses.
     * @param nameVec  An DisplayAlias Vector contains all device aliases.
     * @param pktsSizeVec  PacketSize Vector holding, per device, the packet
     *                     sizes which lost packets.
     * @param infoVec  A vector to hold the response time info.
     * @param infoArr  A array to hold the error codes.
     * @param deviceInfoArr array to store availability, value is case 1,2,3,4
     * @param nameArr      array of name
     * @param ipAddrArr    array of ipAddress
     * @param threshold  User input threshold
     * @return Return: (a positive number is the number of hosts being monitored)
     *         if no errors occur; -10 if the server returns RC 20 with reason 0;
     *         -2 if the host is not recognizable;
     *         -4 if an I/O error occurs in the network connection;
     *         or -2147483647 if error occurs at the server.
     * @see Vector
     */
    static final int PCODE1 = 254;
    static final int PCODE2 = 254;
    static final int PCODE3 = 3;
    static final int PCODE4 = 17;
    /**
     * The request is only the fixed 46-byte frame: 8 header, 4 PCODE, 2 command code and 32 bytes
     * of text, with no body.
     */
    static final int DATALEN = 46;
    static final short COMMANDCODE = 17 + 48;
    static final String USERID = "12345678";
    static final String PASSWORD = "12345678";
    static final String RESERVED = "1234567890123456";

    public static int
        retrieveRespTime(String host, short portNum, Vector ipAddrVec,
                         Vector nameVec, Vector pktsSizeVec,
                         Vector infoVec, short[] infoArr,
                         int[] deviceInfoArr, Object[] nameArr,
                         Object[] ipAddrArr, int threshold)
    {
        Socket socket = null;
        InetAddress iAddr = null;
        DataOutputStream output = null;
        DataInputStream input = null;

        //actual data length of the vectors to return - may be zero
        int noEntries = 0;
        //number of hosts displayed in table
        int numMonitored = 0;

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
            output.flush();

            input = new DataInputStream(socket.getInputStream());
            short RC = input.readShort();
            short Reason = input.readShort();
            //store RC and Reason codes
            infoArr[0] = RC;
            infoArr[1] = Reason;

            input.skipBytes(6);//reserved
            noEntries = input.readShort();

            // RC 20 is checked before the general positive-RC test. With reason 0 it yields -10;
            // with any other reason the server count is kept and the entries are parsed.
            if (RC == 20) {
                if (Reason == 0)
                    noEntries = -10;
            } else if (RC > 0)
                noEntries = -2147483647;

            if (noEntries > 0)
            {
                // 18 bytes after the count are skipped before the first entry.
                input.skipBytes(18);
                String currentIpAddr = null;
                //Nodes not available to calculate response time
                int NumNotAvailable = 0;
                //Nodes experiencing packet loss
                int NumPktLoss = 0;
                //Nodes with unsatisfactory Response Time
                int NumBadRT = 0;
                //Normal nodes able to handle
                int NumGood = 0;
                boolean gotName = false;

                // Each entry is 4 address bytes, a 2-byte packet count, then 12 bytes (six shorts)
                // per packet.
                for (int i = 0; i < noEntries; i++)
                {
                    int A1 = input.readUnsignedByte();
                    int A2 = input.readUnsignedByte();
                    int A3 = input.readUnsignedByte();
                    int A4 = input.readUnsignedByte();
                    currentIpAddr = new StringBuffer()
                        .append(A1).append(".").append(A2)
                        .append(".").append(A3).append(".").append(A4).toString();


                    // Only addresses found in ipAddrArr are reported, and its elements must be
                    // Strings. The first equal element wins and supplies the name at the same
                    // index of nameArr.
                    gotName = false;
                    for(int ii = 0; ii < ipAddrArr.length; ii++)
                    {
                        if(currentIpAddr.compareTo((String)ipAddrArr[ii]) == 0)
                        {
                            nameVec.addElement(nameArr[ii]);
                            ipAddrVec.addElement(currentIpAddr);
                            gotName = true;
                            numMonitored++;
                            break;
                        }
                    }

                    // The packet count is read for every entry so the stream stays aligned whether
                    // or not the address matched.
                    int noPackets = input.readShort();

                    short maxRTForAddress = 0; //max for initial poll entry
                    short PktLoss = 0; //Packet Loss (in percent) for initial poll entry
                    String PktsLost = null; //String of packet sizes which are losing packets

                    boolean lostFirstPacket = false; //the first packet is
                                                     //loosing packet for
                                                     //this ip address


                    for (int j = 0; j < noPackets; j++)
                    {
                        // Unmatched addresses still consume 12 bytes per packet so the next entry
                        // starts at the right offset.
                        if(gotName)
                        {
                            short PktSize = input.readShort();
                            short MinRT = input.readShort();
                            short AvgRT = input.readShort();
                            short MaxRT = input.readShort();
                            short pktLoss = input.readShort();  //Packet Loss (in percent) for this entry
                            short NumSamples = input.readShort();
                            
                            if (NumSamples > 0)
                            {
                                //Record the largest of min, average and max
                                //as the response time for this device.
                                if(MinRT > maxRTForAddress) 
                                    maxRTForAddress = MinRT;
                                if(AvgRT > maxRTForAddress) 
                                    maxRTForAddress = AvgRT;
                                if(MaxRT > maxRTForAddress) 
                                    maxRTForAddress = MaxRT;
                                //To record the packet size which loses packet
                                if(pktLoss > 0 && !lostFirstPacket)
                                {
                                    // If the first packet loses packets, every later size is
                                    // appended below regardless of its own loss or samples, and
                                    // PktLoss keeps the first packet's value. Otherwise each
                                    // losing size is listed and PktLoss ends as the last one's
                                    // percent. Example: sizes 64, 128, 256 with loss only on 128
                                    // and 256 (10%, 30%) give "128,256" and PktLoss 30.
                                    if(j == 0)
                                        lostFirstPacket = true;
                                    if(PktsLost != null)
                                        PktsLost = new StringBuffer().append(PktsLost)
                                            .append(",").append(PktSize).toString();
                                    else
                                        PktsLost = String.valueOf(PktSize);
                                    PktLoss = pktLoss;
                                }  
                            }
                            //append all the rest of packets which lose packet
                            if(j != 0 && lostFirstPacket)
                            {
                                PktsLost = new StringBuffer().append(PktsLost)
                                        .append(",").append(PktSize).toString();
                                if(j == noPackets-1)
                                    lostFirstPacket = false;
                            }
                        }
                        else
                            input.skipBytes(12);
                    }

                    // Each matched entry adds exactly one element to nameVec, ipAddrVec,
                    // pktsSizeVec and infoVec, so the four stay index-aligned.
                    if (gotName)
                    {
                        // The HTML non-breaking space stands in when no loss was recorded, so the
                        // vector never holds null.
                        if(PktsLost == null)
                            PktsLost = "&nbsp;";
                        pktsSizeVec.addElement(PktsLost);
                        
                        short[] tempArr = new short[2];
                        tempArr[0] = maxRTForAddress;

                        /* Find reason for experiencing poor Response Time
                         * 1 - Node Down.
                         * 2 - Node lost packets.
                         * 3 - Unsatisfactory Response Time
                         * 4 - Good Node
                         */
                        boolean GoodDevice = true;
                        // These checks are not exclusive: a later match overwrites tempArr[1], and
                        // a device can be counted in more than one total. Example: 20% loss with a
                        // 300 response time and threshold 200 counts in both NumPktLoss and
                        // NumBadRT and ends with code 3.
                        if(PktLoss == 100 && maxRTForAddress == 0)
                        {
                            //the device in down (no data returned)
                            GoodDevice = false;
                            NumNotAvailable++;
                            tempArr[1] = 1;
                        }
                        if(PktLoss > 0 && maxRTForAddress > 0)
                        {
                            //this device lost some packets,
                            //but we're still able to measure RTs
                            GoodDevice = false;
                            NumPktLoss++;
                            tempArr[1] = 2;
                        }
                        if(maxRTForAddress > threshold)
                        {
                            //Unsatisfactory RT
                            GoodDevice = false;
                            NumBadRT++;
                            tempArr[1] = 3;
                        }
                        if(GoodDevice)
                        {
                            //Good Node
                            NumGood++;
                            tempArr[1] = 4;
                        }
                        infoVec.addElement(tempArr);
                    }
                }
                // Totals are written only when the server returned entries; otherwise
                // deviceInfoArr is left as passed in.
                deviceInfoArr[0] = NumNotAvailable;
                deviceInfoArr[1] = NumPktLoss;
                deviceInfoArr[2] = NumBadRT;
                deviceInfoArr[3] = NumGood;

                gotName = false;
            }
            CFunctions.closeStream(input, output, socket);
        } catch (UnknownHostException e)
        {
            noEntries = -2;
            CFunctions.closeStream(input, output, socket);
        } catch (IOException e)
        {
            noEntries = -4;
            CFunctions.closeStream(input, output, socket);
        } catch (Exception e)
        {
            noEntries = -2147483647;
            CFunctions.closeStream(input, output, socket);
            System.err.println(e.getMessage());
            System.err.flush();
        }

        // On success the caller gets the number of matched devices, not the server's entry count.
        // Zero and error codes pass through unchanged.
        if (noEntries <= 0)
        {
            return noEntries;
        } else
        {
            return numMonitored;
        }
    }
}
