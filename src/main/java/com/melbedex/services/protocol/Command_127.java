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
 * Sends a single fixed-layout request to the host's command port and decodes its binary reply into
 * caller-supplied arrays.
 */
public class Command_127 {

    // PRIVATE CONSTANTS

    final static int PCODE1             = 0xfe;            //Protocol Code 1
    final static int PCODE2             = 0xfe;		       //Protocol Code 2
    final static int PCODE3             = 0x03;		       //Protocol Code 3
    final static int PCODE4             = 0x11;            //Protocol Code 4
    /**
     * 48 is the full request length written below, header included: 4 + 2 + 2 + 4 protocol codes +
     * 2 + 8 + 8 + 16 + 2 = 48. Keep it in step if any field changes.
     */
    final static int DATALEN            = 48;              //Length of Protocol Data
    final static short COMMANDCODE      = 295;             //Command Code
    final static String USERID          = "12345678";      //UserId of Protocol
    final static String PASSWORD        = "12345678";      //Password of Protocol
    final static String RESERVED        = "1234567890123456";    //Reserved


    /**
    *
    *<P>Purpose:       Returns Throughput due to specified application
    *
    * @param   String hostName is the host DNS name
    * @param   short commandPort is the command port
    * @param   short EEPort is the EE port passed to the Host
    * @param   int[] intData is the array containing the integer values
    * @param   short[] shortData is the array containing the short values
    * @param   float[] floatData is the array containing the float fetched from the host
    * @param   Object[] objectData has the Application Name (String)
    * @return   int type has the return code
    *               Integer.MAX_VALUE ----> values were fetched
    *               0 ----> No values are fetched (returnCode = 20)
    *               -Integer.MAX_VALUE ----> unknown return code from the host or other error
    *               -2 ----> unknown host
    *               -4 ----> I/O error
    *
    * List of values populated ::
    *
    * short[0] rc   -                              2 byte short
    * float[0] currentBytesIn -                    4  byte float
    * float[1] currentBytesOut-                    4  byte float
    * float[2] lastBytesIn  -                      4  byte float
    * float[3] lastBytesOut  -                     4  byte float
    * float[4] sinceMidnightBytesIn  -             4  byte float
    * float[5] sinceMidnightBytesOut  -            4  byte float
    * int[0] productID  -                          4  byte signed integer
    * int[1] MonitoringInterval  -                 4  byte signed integer
    * int[2] currentBytesInThroughput  -           4  byte signed integer
    * int[3] currentBytesOutThroughput  -          4  byte signed integer
    * int[4] lastBytesInThroughput  -              4  byte signed integer
    * int[5] lastBytesOutThroughput  -             4  byte signed integer
    * int[6] sinceMidnightBytesInThroughput  -     4  byte signed integer
    * int[7] sinceMidnightBytesOutThroughput  -    4  byte signed integer
    * short[1] reason    -                          2 byte short
    * Object[0] applName                           (CHARACTER*8)
    * short[2] replyBufferLength    -              2 byte short
    * short[3] reserved                           2 byte short
    * short[4] lastUpdatedHour
    * short[5] lastUpdatedMin
    * short[6] lastUpdatedSec
    *
    */

    public static int getEEThru24SummaryData(String hostName,
                                       short commandPort,
                                       short EEPort,
                                       int[] intData,
                                       short[] shortData,
                                       float[] floatData,
                                       Object[] objectData) {
        // Stays Integer.MAX_VALUE only when the host returns 0 and every read succeeds.
        int commandResult = Integer.MAX_VALUE;
        Socket sock = null;
        InetAddress addr = null;
        DataInputStream inStream = null;
        DataOutputStream outStream = null;

        try {
            addr = InetAddress.getByName(hostName);
            sock = new Socket(addr,commandPort);

            outStream = new DataOutputStream
              (new BufferedOutputStream(sock.getOutputStream()));

            // 1. Send  data to the IP Agent Application,
            // Sending harcoded user id and password to the IP Agent Application.

            outStream.writeInt(0);                    // Clients entry
            // Sent as two bytes, so a port above 32767 is still written as its low 16 bits.
            outStream.writeShort(commandPort);         // Host port number
            outStream.writeShort(DATALEN);            // Length of prot data
            outStream.write(PCODE1);                  // protocol code 1
            outStream.write(PCODE2);                  // protocol code 2
            outStream.write(PCODE3);                  // protocol code 3
            outStream.write(PCODE4);                  // protocol code 4
            outStream.writeShort(COMMANDCODE);        // EE Throughput command
            // writeBytes writes one byte per char, so these 8-, 8- and 16-character constants take
            // exactly 32 bytes of the request.
            outStream.writeBytes(USERID);             // UserId
            outStream.writeBytes(PASSWORD);           // Password
            outStream.writeBytes(RESERVED);           // Reserved
            outStream.writeShort(EEPort);             //EE Port Number

            // The stream is buffered, so without this flush the request may stay in memory and the
            // readShort below would wait on a host that never got it.
            outStream.flush();

            // 3. Get the return data from the Host and check for the same
            inStream = new DataInputStream(sock.getInputStream());
            short returnCode = inStream.readShort();
            // Return and reason codes are stored for every reply. The other slots are filled only
            // when the return code is 0, and otherwise keep whatever the caller left in them.
            shortData[0] = returnCode;

            short reason = inStream.readShort();
            shortData[1] = reason;

            // Reads must follow the reply layout exactly. After the rc and reason it is 2 + 4 + 2
            // + 8 name bytes + 4 + 3 × 2 + 6 × (4 + 4) = 74 bytes. A short reply ends in an
            // EOFException, which returns -4.
            if (returnCode==0) {

                shortData[2] = inStream.readShort();
                intData[0]   = inStream.readInt();          //Product ID Code
                shortData[3] = inStream.readShort();

                String applName = new String() ;
                int byteValue = 0 ;

                // All 8 bytes are converted one at a time and appended. Padding is not trimmed.
                for(int i=0 ; i<8 ; i++){
                    byteValue = inStream.readUnsignedByte();
                    applName = new StringBuffer().append(applName).
                    append(Decode.BackEBCDIC( byteValue )).toString();
                }

                objectData[0] = applName;                   // logical application name

                // Integer division truncates: a host value of 900 gives 15, and 119 gives 1.
                intData[1] = inStream.readInt()/60;         // Monitoring Interval
                shortData[4] = inStream.readShort();        //Last Updated Hour (0-23)
                shortData[5] = inStream.readShort();        // Last Updated Minute (0-59)
                shortData[6] = inStream.readShort();        // Last Updated Second (0-59)

                // Read as a raw 4-byte int and handed to convertHex rather than readFloat, so the
                // host bit layout is converted and not taken as Java float bits.
                float currentBytesIn = (float) IbmToJava.convertHex(inStream.readInt());
                floatData[0] = currentBytesIn;
                int currentBytesInThroughput = inStream.readInt();
                intData[2] = currentBytesInThroughput;

                float currentBytesOut = (float) IbmToJava.convertHex(inStream.readInt());
                floatData[1] = currentBytesOut;
                int currentBytesOutThroughput = inStream.readInt();
                intData[3] = currentBytesOutThroughput;

                float lastBytesIn = (float) IbmToJava.convertHex(inStream.readInt());
                floatData[2] = lastBytesIn;
                int lastBytesInThroughput = inStream.readInt();
                intData[4] = lastBytesInThroughput;

                float lastBytesOut = (float) IbmToJava.convertHex(inStream.readInt());
                floatData[3] = lastBytesOut;
                int lastBytesOutThroughput = inStream.readInt();
                intData[5] = lastBytesOutThroughput;

                float sinceMidnightBytesIn = (float) IbmToJava.convertHex(inStream.readInt());
                floatData[4] = sinceMidnightBytesIn;
                int sinceMidnightBytesInThroughput  = inStream.readInt();
                intData[6] = sinceMidnightBytesInThroughput;

                float sinceMidnightBytesOut = (float) IbmToJava.convertHex(inStream.readInt());
                floatData[5] = sinceMidnightBytesOut;
                int sinceMidnightBytesOutThroughput = inStream.readInt();
                intData[7] = sinceMidnightBytesOutThroughput;
            }
            else if (returnCode == 20){
            commandResult = 0;
          }
          else {
            commandResult = -Integer.MAX_VALUE;
          }


        }

        catch ( UnknownHostException ex ) {
            commandResult = -2;
        }

        catch( IOException e) {
            commandResult = -4;
        }

        catch( Exception e) {
            // Runtime failures land here too. An example is an index error when a caller's arrays
            // are shorter than intData[8], shortData[7], floatData[6] or objectData[1].
            commandResult = -Integer.MAX_VALUE;
        }

        // Close the connection with the Host, and the Streams
        CFunctions.closeStream(inStream, outStream, sock);

        return commandResult;
    } // end func getEEThru24SummaryData

  /**
   * Prints every slot regardless of the return code, so after a non-zero code most values are from
   * an earlier use of the arrays. Too-short arrays or a non-String objectData[0] end in the single
   * error line instead.
   */
  public static void debug(int[] intData, short[] shortData, float[] floatData, Object[] objectData)
    {
        try
        {
            System.err.println("==========RESULT OF COMMAND_127==========");
            System.err.println("Return Code:");
            System.err.println("**********" + shortData[0]);
            System.err.println("Reason Code:");
            System.err.println("**********" + shortData[1]);
            System.err.println("Reply Buffer Length:");
            System.err.println("**********" + shortData[2]);
            System.err.println("Product ID Code:");
            System.err.println("**********" + intData[0]);
            System.err.println("Reserved:");
            System.err.println("**********" + shortData[3]);
            System.err.println("Application Name:");
            System.err.println("**********" + (String)objectData[0]);
            System.err.println("monitoring interval (minutes):");
            System.err.println("**********" + intData[1]);
            System.err.println("last updated hour (0-23):");
            System.err.println("**********" + shortData[4]);
            System.err.println("last updated minute (0-59):");
            System.err.println("**********" + shortData[5]);
            System.err.println("last updated second (0-59):");
            System.err.println("**********" + shortData[6]);
            System.err.println("Current Bytes In:");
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
            System.err.println("since midnight bytes in throughtput (bytes/second):");
            System.err.println("**********" + intData[6]);
            System.err.println("since midnight bytes out:");
            System.err.println("**********" + floatData[5]);
            System.err.println("since midnight bytes out throughput (bytes/second):");
            System.err.println("**********" + intData[7]);
        }
        catch (Exception e)
        {
            System.err.println("Error in printing RESULTS OF COMMAND_127");
        }
    }


}
