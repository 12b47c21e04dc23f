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

/**
 * <P>Sends query to an HPP/NP host router to get LinkView Thru24 summary data for one link using Command_129</P>
 *
 */
public class Command_129
{
    // constant declarations for command 129
    static final int PCODE1 = 254;
    static final int PCODE2 = 254;
    static final int PCODE3 = 3;
    static final int PCODE4 = 17;
    /**
     * 46 bytes of header, PCODE bytes, command code and user strings, plus the 16-byte width
     * passed to Decode.writeToHost for linkName, giving 62.
     */
    static final int DATALEN = 62;
    /**
     * 297 is hexadecimal 129, the number in this class's name.
     */
    static final short COMMANDCODE = 297;

    // fixed user data submitted with query
    static final String USERID = "12345678";
    static final String PASSWORD = "12345678";
    static final String RESERVED = "1234567890123456";

    /**
       - This method sends request for LinkView Thru24 information to an HPP/NP host router using Command_129
       @param     host       IP address of HPP/NP host router
       @param     hostPort   Port used for connection
       @param     linkName   name of the link to query
       @param     intData    field used to hold integer type data from router
       @param     shortData  field used to hold short type data from router
       @param     floatData  field used to hold float type data from router
       @param     objectData field used to hold the link IP address from router
       @return    errcode 
    */
    public static int getLinkViewThru24SummaryData(String host, short hostPort, String linkName, int[] intData, 
                                          short[] shortData, float[] floatData, Object[] objectData)
    {
        // Stays Integer.MAX_VALUE on return code 0, marking success; 0 means code 20 (no data),
        // -2147483647 other codes or unexpected exceptions, -2 unknown host, -4 I/O error.
        int commandResult = 2147483647;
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
            Decode.writeToHost(output, linkName, 16);
            // Without the flush the buffered request is never sent and the first read blocks.
            output.flush();

            // receive info from router
            input = new DataInputStream(socket.getInputStream());
            short returnCode = input.readShort();
            // shortData[0] and [1] are set for every return code. On success shortData needs 7
            // slots, intData 8, floatData 6 and objectData 1, or the general catch returns
            // -2147483647 with earlier slots already filled.
            shortData[0] = returnCode;
            short reason = input.readShort();
            shortData[1] = reason; 
            if (returnCode == 0) 
            {
                shortData[2] = input.readShort();
                intData[0] = input.readInt();
                shortData[3] = input.readShort();
                
                // readUnsignedByte keeps each octet in 0-255, so a byte 0xC0 prints as 192 rather
                // than -64.
                int octet1 = input.readUnsignedByte();
                int octet2 = input.readUnsignedByte();
                int octet3 = input.readUnsignedByte(); 
                int octet4 = input.readUnsignedByte();
                String linkIPAddr = Integer.toString(octet1) + "." + Integer.toString(octet2) + "." +
                                    Integer.toString(octet3) + "." + Integer.toString(octet4);
                objectData[0] = linkIPAddr; 
       
                // Converted to the minutes debug prints; integer division truncates, so 150
                // becomes 2.
                intData[1] = input.readInt() / 60;
                shortData[4] = input.readShort();
                shortData[5] = input.readShort();
                shortData[6] = input.readShort();
                
                // Read as raw int bits for convertHex, not with readFloat. Each float is followed
                // by its int partner, so the six pairs fill floatData[0..5] and intData[2..7] in
                // step.
                floatData[0] = IbmToJava.convertHex(input.readInt());
                intData[2] = input.readInt(); 

                floatData[1] = IbmToJava.convertHex(input.readInt());
                intData[3] = input.readInt(); 

                floatData[2] = IbmToJava.convertHex(input.readInt());
                intData[4] = input.readInt(); 

                floatData[3] = IbmToJava.convertHex(input.readInt());
                intData[5] = input.readInt(); 

                floatData[4] = IbmToJava.convertHex(input.readInt());
                intData[6] = input.readInt(); 

                floatData[5] = IbmToJava.convertHex(input.readInt());
                intData[7] = input.readInt(); 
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
        
    } // end getLinkViewThru24SummaryData 

    /**
       - This method is for debugging purposes only - sends output to stderr
       @param     linkName    linkName to display in output
       @param     intData    field used to hold integer type data from router
       @param     shortData  field used to hold short type data from router
       @param     floatData  field used to hold float type data from router
       @param     objectData field used to hold the link IP address from router
    */
    public static void debug(String linkName, int []intData, short[] shortData, float[] floatData, Object[] objectData) 
    {
        try
        {
            System.err.println("==========RESULT OF COMMAND_129 FOR LINK: " + linkName + "==========");
            System.err.println("");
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
            System.err.println("link IP address:");
            System.err.println("**********" + objectData[0]);
            System.err.println("monitoring interval (minutes):");
            System.err.println("**********" + intData[1]);
            System.err.println("last updated hour (0-23):");
            System.err.println("**********" + shortData[4]);
            System.err.println("last updated minute (0-59):");
            System.err.println("**********" + shortData[5]);
            System.err.println("last updated second (0-59):");
            System.err.println("**********" + shortData[6]);

            System.err.println("current bytes in:");
            System.err.println("**********" + floatData[0]);
            System.err.println("current bytes in throughput (bytes/second):");
            System.err.println("**********" + intData[2]);
            
            System.err.println("current bytes out:");
            System.err.println("**********" + floatData[1]);
            System.err.println("current bytes out throughput (bytes/second):");
            System.err.println("**********" + intData[3]);

            System.err.println("last bytes in:");
            System.err.println("**********" + floatData[2]);
            System.err.println("last bytes in throughput (bytes/second):");
            System.err.println("**********" + intData[4]);

            System.err.println("last bytes out:");
            System.err.println("**********" + floatData[3]);
            System.err.println("last bytes out throughput (bytes/second):");
            System.err.println("**********" + intData[5]);

            System.err.println("since midnight bytes in:");
            System.err.println("**********" + floatData[4]);
            System.err.println("since midnight bytes in throughput (bytes/second):");
            System.err.println("**********" + intData[6]);

            System.err.println("since midnight bytes out:");
            System.err.println("**********" + floatData[5]);
            System.err.println("since midnight bytes out throughput (bytes/second):");
            System.err.println("**********" + intData[7]);
        } 
        catch (Exception e) 
        {
            // Any failure, such as short arrays, stops printing here; lines already printed
            // remain.
            System.err.println("Error in printing RESULTS OF COMMAND_129");
        }
    }  // end debug
} // end Command_129 class
