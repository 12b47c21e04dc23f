package com.melbedex.services.protocol;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.IbmToJava;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * <P>Sends query to an HPP/NP host router to get ALL LinkView Thru24 summary and detailed data using Command_12a</P>
 *
 */
public class Command_12a
{
    // constant declarations for command 12A 
    static final int PCODE1 = 254;
    static final int PCODE2 = 254;
    static final int PCODE3 = 3;
    static final int PCODE4 = 17; 
    /**
     * Same 48-byte request as command 128: 4 + 2 + 2 header, 4 PCODE bytes, 2 command code, 8 + 8
     * + 16 user strings and 2 for requestType.
     */
    static final int DATALEN = 48;
    /**
     * 298 is hexadecimal 12A, the name of this class.
     */
    static final short COMMANDCODE = 298;

    // fixed user data submitted with query
    static final String USERID = "12345678";
    static final String PASSWORD = "12345678";
    static final String RESERVED = "1234567890123456";

    /**
       - This method sends request for ALL LinkView Thru24 information to an HPP/NP host router using Command_12a
       @param     host       IP address of HPP/NP host router
       @param     hostPort   Port used for connection
       @param     requestType  allows user to request certain detail data, or just summary data
       @param     intData    field used to hold integer type data from router
       @param     shortData  field used to hold short type data from router
       @param     detailEntryVector  results of query are placed in detailEntryVector
       @return    errcode 
    */
    public static int getLinkViewThru24DetailData(String host, short hostPort, 
                                         short requestType, int[] intData, short[] shortData, 
                                         Vector detailEntryVector)
    {
        // Stays Integer.MAX_VALUE on return code 0, marking success; 0 means code 20 (no data),
        // -2147483647 other codes or unexpected exceptions, -2 unknown host, -4 I/O error.
        int commandResult = 2147483647;
        short numOfEntries = 0;
        Socket socket = null;
        InetAddress inetAddr = null;
        DataInputStream input = null;
        DataOutputStream output = null;

        try
        {
            inetAddr = InetAddress.getByName(host);
            // A short hostPort above 32767 is negative here; the Socket constructor rejects it and
            // the general catch returns -2147483647.
            socket = new Socket(inetAddr, hostPort);
            output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

            // send query to router
            output.writeInt(0);
            output.writeShort(hostPort);
            output.writeShort(DATALEN);
            output.write(PCODE1);
            output.write(PCODE2);
            output.write(PCODE3);
            output.write(PCODE4);
            output.writeShort(COMMANDCODE);
            output.writeBytes(USERID);
            output.writeBytes(PASSWORD);
            output.writeBytes(RESERVED);
            output.writeShort(requestType);
            // Without the flush the buffered request is never sent and the first read blocks.
            output.flush();

            // receive info from router
            input = new DataInputStream(socket.getInputStream());
            short returnCode = input.readShort();
            // shortData[0] and [1] are set for every return code. On success shortData and intData
            // need 8 slots each, or the general catch returns -2147483647.
            shortData[0] = returnCode;
            short reason = input.readShort();
            shortData[1] = reason; 
            if (returnCode == 0) 
            {
                // The summary fields must be read in exactly the reply's order and width; one
                // wrong read shifts every later field and every entry.
                shortData[2] = input.readShort();
                intData[0] = input.readInt();
                shortData[3] = input.readShort();
                // Converted to the minutes debug prints; integer division truncates, so 150
                // becomes 2.
                intData[1] = input.readInt() / 60;
                shortData[4] = input.readShort();
                shortData[5] = input.readShort();
                shortData[6] = input.readShort();
                intData[2] = input.readInt();
                intData[3] = input.readInt();
                intData[4] = input.readInt();
                intData[5] = input.readInt();
                intData[6] = input.readInt();
                intData[7] = input.readInt();
                numOfEntries = input.readShort();
                shortData[7] = numOfEntries;
                int currentByte = 0;
                short i;

                // A zero or negative count reads no entries. Entries are appended to the caller's
                // Vector without clearing it, and entries added before a mid-stream failure remain
                // when -4 is returned.
                for (i = 0; i < numOfEntries; i++) 
                {
                    String []detailedEntryStringArr = new String[6];
                    
                    // link name field
                    String linkName = new String();
                    // Exactly 16 bytes must be consumed even for shorter names, or the IP address
                    // and numbers that follow are read from the wrong offset. Nothing is trimmed,
                    // so padding bytes stay in the name as BackEBCDIC renders them.
                    for (int j=0; j < 16; j++)  // for 16 byte name
                    {
                        currentByte = input.readUnsignedByte();
                        linkName = linkName + Decode.BackEBCDIC(currentByte);
                    }
                    detailedEntryStringArr[0] = linkName;
                    
                    // IP address field
                    int octet1 = input.readUnsignedByte();
                    int octet2 = input.readUnsignedByte();
                    int octet3 = input.readUnsignedByte(); 
                    int octet4 = input.readUnsignedByte();
                    String linkIPAddr = Integer.toString(octet1) + "." + Integer.toString(octet2) + "." +
                                        Integer.toString(octet3) + "." + Integer.toString(octet4);
                    detailedEntryStringArr[1] = linkIPAddr; 
                    
                    // the bytes input and output values must be converted from IBM to Java floating point format
                    detailedEntryStringArr[2] = Float.toString(IbmToJava.convertHex(input.readInt()));
                    detailedEntryStringArr[3] = Integer.toString(input.readInt());
                    // Read as a raw int rather than with readFloat so convertHex gets the bits
                    // unchanged.
                    detailedEntryStringArr[4] = Float.toString(IbmToJava.convertHex(input.readInt()));
                    detailedEntryStringArr[5] = Integer.toString(input.readInt());
                
                    detailEntryVector.addElement(detailedEntryStringArr);    
                } // end for each detailed entry
	        } 
            else if (returnCode == 20) 
            { 
                commandResult = 0; // no data found         
            }
            else 
            {
                commandResult = -2147483647;
            }
        } 
        catch (UnknownHostException e) 
        {
            // Must stay ahead of the IOException catch, since UnknownHostException is a subclass
            // of it.
            commandResult = -2;  // unknown host
        } 
        catch (IOException e) 
        {
            commandResult = -4;  // I/O error
        } 
        catch (Exception e) 
        {
            commandResult = -2147483647;  // other error
        }
        // Reached after every caught exception; input and output are still null if the connection
        // failed first.
        CFunctions.closeStream(input, output, socket);
        return commandResult;
    } // end getLinkViewThru24DetailData
    
    /**
       - This method is for debugging purposes only - sends output to stderr
       @param     intData    field used to hold integer type data from router
       @param     shortData  field used to hold short type data from router
       @param     detailEntryVector  results of query are placed in detailEntryVector
    */
    public static void debug(int []intData, short[] shortData, Vector detailEntryVector) 
    {
        try
        {
            System.err.println("==========RESULT OF COMMAND_12a==========");
            System.err.println("");
            System.err.println("SUMMARY DATA");
            System.err.println("########################");
            System.err.println("return code:");
            System.err.println("**********" + shortData[0]);
            System.err.println("reason code:");
            System.err.println("**********" + shortData[1]);
            System.err.println("reply buffer length:");
            System.err.println("**********" + shortData[2]);
            System.err.println("product ID code:");
            System.err.println("**********" + intData[0]);
            System.err.println("reserved:");
            System.err.println("**********" + shortData[3]);
            System.err.println("monitoring interval (minutes):");
            System.err.println("**********" + intData[1]);
            System.err.println("last updated hour (0-23):");
            System.err.println("**********" + shortData[4]);
            System.err.println("last updated minute (0-59):");
            System.err.println("**********" + shortData[5]);
            System.err.println("last updated second (0-59):");
            System.err.println("**********" + shortData[6]);

            System.err.println("current bytes in throughput (bytes/second):");
            System.err.println("**********" + intData[2]);
            System.err.println("current bytes out throughput (bytes/second):");
            System.err.println("**********" + intData[3]);
            System.err.println("last bytes in throughput (bytes/second):");
            System.err.println("**********" + intData[4]);
            System.err.println("last bytes out throughput (bytes/second):");
            System.err.println("**********" + intData[5]);
            System.err.println("since midnight bytes in throughput (bytes/second):");
            System.err.println("**********" + intData[6]);
            System.err.println("since midnight bytes out throughput (bytes/second):");
            System.err.println("**********" + intData[7]);
            System.err.println("number of detail entries:");
            System.err.println("**********" + shortData[7]);
            System.err.println("");      

            System.err.println("DETAILED DATA FOR EACH ENTRY");
            System.err.println("########################");
            
            int length = detailEntryVector.size();
            // Without braces only the next println is conditional; the loop runs zero times for an
            // empty Vector.
            if(length == 0)
            System.err.println("There are no entries for this report.");
            for(int i=0; i<length; i++)
            {
                // Every element must be a 6-element String[] as built by
                // getLinkViewThru24DetailData; a 128 entry would print the wrong labels, and
                // anything else ends in the catch below.
                String []detailedEntryStringArr = (String [])detailEntryVector.elementAt(i);
                System.err.println("");
                System.err.println("***Details for entry number:  "+i);
                System.err.println("link name:");
                System.err.println("**********" + detailedEntryStringArr[0]);
                System.err.println("IP address:");
                System.err.println("**********" + detailedEntryStringArr[1]);
                System.err.println("bytes in:");
                System.err.println("**********" + detailedEntryStringArr[2]);
                System.err.println("bytes in throughput (bytes/second):");
                System.err.println("**********" + detailedEntryStringArr[3]);
                System.err.println("bytes out:");
                System.err.println("**********" + detailedEntryStringArr[4]);
                System.err.println("bytes out throughput (bytes/second):");
                System.err.println("**********" + detailedEntryStringArr[5]);   
            } // end for
        } // end try
        catch (Exception e) 
        {
            // Any failure stops printing here; lines already printed remain on stderr.
            System.err.println("Error in printing RESULTS OF COMMAND_12a");
        }
    } // end debug
} // end Command_12a class
