package com.melbedex.services.protocol;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * Requests the FTP Server Exits Data (command code 79) from the
 * 'Command Package' on the host and reads back the detailed entries.
 */


public class Command_4f
{
    static final int PCODE1 = 0xFE;
    static final int PCODE2 = 0xFE;
    static final int PCODE3 = 0x03;
    static final int PCODE4 = 0x11;

    
    static final int DATALEN = 89;

    static final short COMMANDCODE = 79;

    static final String USERID = "12345678";

    static final String PASSWORD = "12345678";

    static final String RESERVED = "1234567890123456";

    /**
     * To connect to the 'Command Package' ran on the
     * host machine through socket
     * through which we get FTP Server Exits Data 
     * with specified input arguments.
     * @param host a valid host address (its format is <xxxx.xxx.xxx.xxx> or <hostname>
     * @param port  the host port that the server package is listening for TCP connections
     * @param FTPReplyCodeFilterType  type of the FTP reply code filter
     * @param FTPReplyCodeFilter three character FTP reply code to be used as a filter
     * @param FTPReasonCodeFilterType  type of the FTP reason code filter
     * @param FTPReasonCodeFilter FTP reason code to be used as a filter
     * @param startFTPServerExitsDataYear
     * @param startFTPServerExitsDataDay
     * @param endFTPServerExitsDataYear
     * @param endFTPServerExitsDataDay
     * @param startFTPServerExitsDataHour
     * @param endFTPServerExitsDataHour
     * @param startFTPServerExitsDataMin
     * @param endFTPServerExitsDataMin
     * @param startFTPServerExitsDataSec
     * @param endFTPServerExitsDataSec
     * @param UserIDFilter user ID to be used as a filter (8 characters)
     * @param FTPSubcommandFilter FTP subcommand to be used as a filter (4 characters)
     * @param IPAddressFilter  IP address to be used as a filter
     * @param returnCodes receives the product id code at index 0
     * @param serverErrorCodes receives return code, reason code, length of the reply buffer
     *                         and number of entries
     * @param details receives an Object[13] for each entry
     * @return Integer.MAX_VALUE if the entries were read,
     *         0 if the host answered with return code 0x14,
     *         -2 if the socket host is not known,
     *         -4 on an I/O error,
     *         -2147483647 on any other error
     */
    
    public static int getFTPServerExitsData(String host, short port,
            int FTPReplyCodeFilterType, String FTPReplyCodeFilter,
            int FTPReasonCodeFilterType, short FTPReasonCodeFilter,
            short startFTPServerExitsDataYear,
            short startFTPServerExitsDataDay,
            short endFTPServerExitsDataYear, short endFTPServerExitsDataDay,
            short startFTPServerExitsDataHour, short endFTPServerExitsDataHour,
            short startFTPServerExitsDataMin, short endFTPServerExitsDataMin,
            short startFTPServerExitsDataSec, short endFTPServerExitsDataSec,           String UserIDFilter, String FTPSubcommandFilter,
            String IPAddressFilter, int[] returnCodes, short[] serverErrorCodes, Vector details)
    {

        int commandResult = Integer.MAX_VALUE;                  
        short numOfEntries = 0;
        int replyMessageLength = 0;


        Socket socket = null;
        InetAddress inetAddr = null;
        DataInputStream input = null;
        DataOutputStream output = null;



        try
        {

            // to connect to the host via socket.
            
            inetAddr = InetAddress.getByName(host); 
            socket = new Socket(inetAddr, port);
            output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));                        
            
 
                // Write to Server Members
                // header length = 4
                output.writeInt(0x00000000);

                // port = 2
                output.writeShort(port);
                        
                // data length = 2
                output.writeShort(DATALEN);

                // PCODE1 = 1
                output.write(PCODE1);                          
                 
                // PCODE2 = 1
                output.write(PCODE2);
 
                // PCODE3 = 1
                output.write(PCODE3); 
         
                // PCODE4 = 1
                output.write(PCODE4);
         
                // command code = 2
                output.writeShort(COMMANDCODE);
         
                // user id = 8
                output.writeBytes(USERID);
           
                // password = 8
                output.writeBytes(PASSWORD);   
          
                // FTPReplyCodeFilterType = 1
                output.write(FTPReplyCodeFilterType);   

                // FTPReasonCodeFilterType = 1
                output.write(FTPReasonCodeFilterType);
       
                // startFTPServerExitsDataYear =2
                output.writeShort(startFTPServerExitsDataYear);

                // startFTPServerExitsDataDay =2
                output.writeShort(startFTPServerExitsDataDay);

                // endFTPServerExitsDataYear =2
                output.writeShort(endFTPServerExitsDataYear);    

                // endFTPServerExitsDataDay =2
                output.writeShort(endFTPServerExitsDataDay);  

                // startFTPServerExitsDataHour =2
                output.writeShort(startFTPServerExitsDataHour);

                // endFTPServerExitsDataHour =2
                output.writeShort(endFTPServerExitsDataHour);

                // reserved = 16
                output.writeBytes(RESERVED);

                // startFTPServerExitsDataMin =2
                output.writeShort(startFTPServerExitsDataMin);

                // endFTPServerExitsDataMin =2
                output.writeShort(endFTPServerExitsDataMin);
     
                // startFTPServerExitsDataSec =2
                output.writeShort(startFTPServerExitsDataSec);

                // endFTPServerExitsDataSec =2
                output.writeShort(endFTPServerExitsDataSec);

                // UserIDFilter =8
                Decode.writeToHost(output,UserIDFilter,8);

                // FTPSubcommandFilter =4
                Decode.writeToHost(output,FTPSubcommandFilter,4);  

                // IPAddressFilterAt1 = 1
                output.writeByte(CFunctions.parseAddressField1(IPAddressFilter));  
                
                // IPAddressFilterAt2 = 1
                output.writeByte(CFunctions.parseAddressField2(IPAddressFilter));  
                
                // IPAddressFilterAt3 = 1
                output.writeByte(CFunctions.parseAddressField3(IPAddressFilter));  
                
                // IPAddressFilterAt4 = 1
                output.writeByte(CFunctions.parseAddressField4(IPAddressFilter)); 

                // FTPReplyCodeFilter = 3
                Decode.writeToHost(output,FTPReplyCodeFilter,3); 
                
                // FTPReasonCodeFilter = 2
                output.writeShort(FTPReasonCodeFilter);

                // flushing the contents of write stream
                output.flush();

                // input stream to read from the socket.
                input = new DataInputStream(socket.getInputStream());  
                
                // return code and reason code of the reply
                short returnCode = input.readShort();
                serverErrorCodes[0] = returnCode;
 
                short reason = input.readShort();
                serverErrorCodes[1] = reason;
                

                if  ( returnCode == 0 )
                {

                    // reply header: length of the reply buffer, product id code
                    // and number of entries
                    
                    short sizeOfReply = input.readShort();    
                    serverErrorCodes[2] = sizeOfReply;
                   
                    int productVersion = input.readInt();                     
                    returnCodes[0] = productVersion;
                    
                    numOfEntries = input.readShort();   
                    serverErrorCodes[3] = numOfEntries;
                    
                    // DETAILED REPORTING:  collecting & packaging the entries
                    // note:  from Host we get Day of Year, Hour, Minute, Second, Hundredth)
                    for (short j = 0; j < numOfEntries; j++)
                        {
                        // the array of Object objects for each entry in the report
                        Object [] detailedEntryObjArr = new Object[13];
                        
                        int currentByte;  

                        // Day of year (1-366)
                        detailedEntryObjArr[0] = new Short((short)input.readUnsignedShort());
                        
                        // hour (0-23)
                        detailedEntryObjArr[1] = new Byte(input.readByte());

                        // minute (0-59)
                        detailedEntryObjArr[2] = new Byte(input.readByte());
                        
                        // second (0-59)
                        detailedEntryObjArr[3] = new Byte(input.readByte());
                        
                        // hundredth (0-99)  
                        detailedEntryObjArr[4] = new Byte(input.readByte());
                            
                        // FTP command:  RETR, STOR, DELE, and so on
                        String command =  new String();
                        for (int q =  0; q < 4; q++)
                        {           
                            currentByte = input.readUnsignedByte();                         
                            command = command + 
                                       Decode.BackEBCDIC(currentByte);
                        }
                        detailedEntryObjArr[5] = command;                           
                               
                        // USERID:  user ID that issued the command
                        String userId = new String();                         
                        for (int q = 0; q < 8; q++)
                        {
                            currentByte = input.readUnsignedByte();                          
                            userId = userId + 
                                       Decode.BackEBCDIC(currentByte);
                        }
                        detailedEntryObjArr[6] = userId;                           
                                       
                        // client's IP address
                        // note:  the four address bytes are read as unsigned values
                        // and joined to a dotted string.
                        int a1 = input.readUnsignedByte();
                        int a2 = input.readUnsignedByte();
                        int a3 = input.readUnsignedByte();
                        int a4 = input.readUnsignedByte();
   
                        String clientIPAddr = new String();
                            clientIPAddr = Integer.toString(a1) + "."
                                              + Integer.toString(a2) + "."
                                              + Integer.toString(a3) + "."
                                              + Integer.toString(a4);
                        detailedEntryObjArr[7] = clientIPAddr;

                        // directory type (MVS or HFS)
                        String dirType = new String();                                               
                        for (int q = 0; q < 4; q++)
                        {
                            currentByte = input.readUnsignedByte();                          
                            dirType = dirType + 
                                       Decode.BackEBCDIC(currentByte);
                        }
                        detailedEntryObjArr[8] = dirType;                          
                   
                        // file type (SEQ, JES, or SQL)
                        String fileType = new String();                                               
                        for (int q = 0; q < 4; q++)
                        {
                            currentByte = input.readUnsignedByte();                          
                            fileType = fileType +
                                        Decode.BackEBCDIC(currentByte);
                        }
                        detailedEntryObjArr[9] = fileType;                          
                   
                        // FTP reply code
                        String replyCode = new String();                                               
                        for (int q = 0; q < 3; q++)
                        {
                            currentByte = input.readUnsignedByte();                          
                            replyCode = replyCode +
                                        Decode.BackEBCDIC(currentByte);
                        }
                        detailedEntryObjArr[10] = replyCode;                         
                   
                        // FTP reason code (0, 4, 8, 12, or 16)
                        detailedEntryObjArr[11] = new Short((short)input.readUnsignedShort());
                        
                        // message length
                        replyMessageLength = input.readUnsignedByte();

                        // message
                        if (replyMessageLength != 0)
                        {
                            String message =  new String();
                            for (int q = 0; q < replyMessageLength; q++)
                            {
                                currentByte = input.readUnsignedByte();
                                message = message + 
                                            Decode.BackEBCDIC(currentByte);
                                        
                            }
                            detailedEntryObjArr[12] = message;
                        }                           
                        else
                            detailedEntryObjArr[12] = null;
                        
                        
                        // now we add the fully inited array of detail entry objects Objects
                        // to the detail reporting vector
                        details.addElement(detailedEntryObjArr); 
                    }  
                } 
                
                else if ((returnCode == 0x14) )
                    commandResult = 0;
                else
                {
                    // any other return code indicates unsuccessful execution;
                    // in that case we set commandResult = -2147483647
                    commandResult = -2147483647;                    
                }
            }
            
        catch (UnknownHostException exception)
        {
            // error when socket host not known
            commandResult = -2;
        }
        catch (IOException exception)
        {
            // error connecting the socket
            commandResult = -4;
        }
        catch (Exception exception)
        {
            commandResult = -2147483647;
        }           
                                                          
        CFunctions.closeStream(input,output, socket);
        return commandResult;    
    }

    public static void debug(int[] returnCodes, short[] serverErrorCodes, Vector details)
    {
         try
        {           
            System.err.println("==========RESULT OF COMMAND_4f==========");
            System.err.println("");  
            System.err.println ("return code:");  
            System.err.println("**********" + serverErrorCodes[0]);         
            System.err.println ("reason code:");  
            System.err.println("**********" + serverErrorCodes[1]);         
            System.err.println ("length of reply buffer:");  
            System.err.println("**********" + serverErrorCodes[2]);         
            System.err.println ("product id code:"); 
            System.err.println("**********" +returnCodes[0]);

            System.err.println ("number of FTP Server Exits Data entries:"); 
            System.err.println("**********" + serverErrorCodes[3]);
              
  
            System.err.println("");  
            System.err.println("DETAILED DATA FOR EACH ENTRY"); 
            System.err.println("########################"); 

            
            Object [] detailedEntryObjArr = null;
            int length = details.size();
            if (length == 0)
                System.err.println("There are no entries for this report.");
            
 
            for (int i = 0; i < length; i++)
            {
               detailedEntryObjArr = (Object []) details.elementAt(i); 

               System.err.println("");  
               System.err.println("***Details for entry number:  " + i);
               
               // Day of year (1-366)
               System.err.println("day (1-366):");                              
               System.err.println("**********" + 
                                ((Short) detailedEntryObjArr[0]).toString()); 
                
               // hour (0-23)
               System.err.println("hour (0-23):");                
               System.err.println("**********" + 
                   ((Byte) detailedEntryObjArr[1]).intValue());
               
                // minute (0-59)
               System.err.println("minute (0-59):");                
               System.err.println("**********" + 
                   ((Byte) detailedEntryObjArr[2]).intValue());
               
                // second (0-59)
               System.err.println("second (0-59):");
               System.err.println("**********" + 
                                ((Byte) detailedEntryObjArr[3]).intValue());
                
                // hundredth (0-99) 
               System.err.println("hundredth of a second (0-99):");                
               System.err.println("**********" + 
                                ((Byte) detailedEntryObjArr[4]).intValue());
                

               // FTP command:  RETR, STOR, DELE, and so on
               System.err.println("FTP command:");               
               System.err.println("**********" + 
                                ((String) detailedEntryObjArr[5]));
                                        
               // USERID:  user ID that issued the command
               System.err.println("user ID issuing the command):"); 
               System.err.println("**********" + 
                                ((String) detailedEntryObjArr[6]));
               
               // client's IP address
               System.err.println("client's IP address:");                
               System.err.println("**********" + 
                                ((String) detailedEntryObjArr[7]));
               
               // directory type (MVS or HFS)
               System.err.println("directory type (MVS or HFS):");                
               System.err.println("**********" + 
                                ((String) detailedEntryObjArr[8]));                          
                                         
               // file type (SEQ, JES, or SQL)
               System.err.println("file type (SEQ, JES, or SQL):");                 
               System.err.println("**********" +
                                ((String) detailedEntryObjArr[9]));
                                 
               // FTP reply code
               System.err.println("FTP reply code:");                 
               System.err.println("**********" + 
                                ((String) detailedEntryObjArr[10]));
                             
               // FTP reason code (0, 4, 8, 12, or 16)
               System.err.println("FTP reason code (0, 4, 8, 12, or 16):");                 
               System.err.println("**********" + 
                                ((Short) detailedEntryObjArr[11]).toString());
                             
               // message
                System.err.println("FTP reply message:");                 
                 if (detailedEntryObjArr[12] == null)
                     System.err.println("**********NO MESSAGE AVAILABLE");
                 else
                     System.err.println("**********" +
                                    ((String) detailedEntryObjArr[12]));

            }
        }
         catch (Exception e)
        {
            System.err.println("Error in printing RESULTS OF COMMAND_4f");            
        }                        
    }            
                            
}
