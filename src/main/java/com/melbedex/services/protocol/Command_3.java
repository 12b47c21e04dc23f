package com.melbedex.services.protocol;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.Localizer;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.Collator;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class Command_3
{
    static final int PCODE1 = 254;
    static final int PCODE2 = 254;
    static final int PCODE3 = 3;
    static final int PCODE4 = 17;
    static final int DATALEN = 46;
    static final short COMMANDCODE = 3;   //"retrieve hosts"
    static final String USERID = "12345678";
    static final String PASSWORD = "12345678";
    static final String RESERVED = "1234567890123456";

    /**
     * This class implements list host command (Retrieve Host (03)).
     * The method gets an array list of IP addresses and host names
     * from the server.
     *
     * @param host  The host to connect to
     * @param portNum  The port to connect to.
     * @param ipAddrVec  An arraylist to hold the ip addresses.
     * @param nameVec  An arraylist to hold the host names.
     * @param portVec  An arraylist to hold the port numbers.
     * @param infoArr  An array containing the return and reason codes.
     * @return the number of entries, -2 if the host is not recognizable,
     *         -4 if an I/O error occurs, or -2147483647 if error occurs at the server.
     */
    public static int retrieveHosts(String host, short portNum,
                                    Vector ipAddrVec, Vector nameVec,
                                    Vector portVec, short[] infoArr)
    {
        Hashtable resourceTable = new Hashtable();
        resourceTable = Localizer.setTableLocale(resourceTable);
        Locale locale = Localizer.getTableLocale(resourceTable);
        Collator comparator = Collator.getInstance(locale);

        Socket socket = null;
        InetAddress iAddr = null;
        DataOutputStream output = null;
        DataInputStream input = null;
        String currentHost = null;
        String currentAddr = null;
        String currentPortStr = null;

        //the actual length of the server arraylist to return
        int noEntries = 0;

        //We have to put the ip host info into first element of vectors
        //so that other functions can work because other functions
        //depend on the first element as the ip host itself.
        ipAddrVec.addElement("0");//position 0
        nameVec.addElement("0");
        portVec.addElement("0");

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
            //record rc and reason
            infoArr[0] = RC;
            infoArr[1] = Reason;

            if (RC == 0) {
                input.skipBytes(6); //reserved
                // number of servers
                noEntries = input.readShort();
            }
            if (RC > 0)
            {
                if (RC == 17) {
                    if (Reason == 5)
                        noEntries = 0;
                } else
                    noEntries = -2147483647;
            }
            //retrieve the data
            for (int j = 0; j < noEntries; j++) {
                int a1 = input.readUnsignedByte();
                int a2 = input.readUnsignedByte();
                int a3 = input.readUnsignedByte();
                int a4 = input.readUnsignedByte();
                currentAddr = String.valueOf(a1) + "."
                              + String.valueOf(a2) + "." +
                              String.valueOf(a3) + "." +
                              String.valueOf(a4);

                short servPort = input.readShort();
                currentPortStr = String.valueOf(servPort);

                byte[] nameInBytes = new byte[48];
                for (int i = 0; i < 48; i++) {
                    nameInBytes[i] = input.readByte();
                }

                currentHost = Decode.convertFromEbcdic(nameInBytes);

                //If the connected host itself is found, put it at first
                //position in the arraylists, which is reserved for it.
                //The rest of the records are appended.
                if ((comparator.compare
                     (currentPortStr, String.valueOf(portNum)) == 0) &&
                    (comparator.compare(currentAddr, iAddr.getHostAddress()) == 0))
                {
					ipAddrVec.setElementAt(currentAddr, 0);
					nameVec.setElementAt(currentHost, 0);
					portVec.setElementAt(currentPortStr, 0);
                }
				else
				{
					ipAddrVec.addElement(currentAddr);
					nameVec.addElement(currentHost);
					portVec.addElement(currentPortStr);
				}
            }

			// If the first position was not filled, move the last
			// record into it so that no placeholder is left.
            if (comparator.compare(ipAddrVec.elementAt(0).toString(),
                                   "0") == 0)
            {
                int lastIndex = ipAddrVec.size() - 1;

                ipAddrVec.setElementAt(ipAddrVec.elementAt(lastIndex), 0);
                ipAddrVec.removeElementAt(lastIndex);

                nameVec.setElementAt(nameVec.elementAt(lastIndex), 0);
                nameVec.removeElementAt(lastIndex);

                portVec.setElementAt(portVec.elementAt(lastIndex), 0);
                portVec.removeElementAt(lastIndex);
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
        }

        return noEntries;
    }
}
