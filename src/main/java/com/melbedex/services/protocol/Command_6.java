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
 * Requests the available resources (command code 6) from the
 * 'Command Package' on the host: server addresses, server names
 * and five short values per server.
 */

public class Command_6
{

	static final int PCODE1 = 0xFE;
	static final int PCODE2 = 0xFE;
	static final int PCODE3 = 0x03;
	static final int PCODE4 = 0x11;
	/**
	 * Whole request size in bytes: 4 zero bytes + port 2 + this length 2 + four code bytes 4 +
	 * command code 2 + user ID 8 + password 8 + reserved 16 = 46.
	 */
	static final int DATALEN = 46;         	
	static final short COMMANDCODE = 6;        
	/**
	 * writeBytes sends one byte per char, so these three strings must stay 8, 8 and 16 characters
	 * long or DATALEN no longer matches what is sent.
	 */
	static final String USERID = "12345678";        
	static final String PASSWORD = "12345678";    
	static final String RESERVED = "1234567890123456";           

    
        /**
                 * To connect to the 'Command Package' ran on the 
                 * host machine through socket
                 * through which we get the list of IP address's available in the server
         * @param host a valid host address (its format is <xxxx.xxx.xxx.xxx> or <hostname>
                 * @param port  the host port that the server package is listening for TCP connections
                 * @param serverIPAddresses the list of server IP addresses storing the read data.
         * @param serverNames the list of server Names storing the read data.
         * @param storageAvailVec receives five short values per server, or null to skip them.
                 * @param returnCodes receives the return code and the reason code
                 * @return the number of entries read,
         *                         -10 if the host answered return code 0x11 with reason 5,
         *                         -2 if the socket host is not known,
         *                         -4 on an I/O error,
         *                         -2147483647 on any other error
         */
	public static int getAvailableResources (String host, short port, 
                Vector serverIPAddresses,  Vector serverNames, 
		Vector storageAvailVec, short [] returnCodes)
	{
		Socket socket = null;
		InetAddress iAddr = null;
		DataOutputStream output = null;
		DataInputStream input = null;

		byte [] tempServerName;
 		String serverName;
		int noEntries = 0;

		try
		{
            iAddr = InetAddress.getByName(host);
            socket = new Socket(iAddr, port);
            BufferedOutputStream buffOut = new BufferedOutputStream(socket.getOutputStream());
            output = new DataOutputStream(buffOut);

			// Write to Server Members
			// header length = 4
			output.write(0x00);
			output.write(0x00);
			output.write(0x00);
			output.write(0x00);
			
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
            
			// Command Code
			output.writeShort(COMMANDCODE);

			// User ID
			output.writeBytes(USERID);

			// Password
			output.writeBytes(PASSWORD);

			// Reserved
			output.writeBytes(RESERVED);  

			// flush contents of stream
			output.flush();
                    
            // Create the input stream
			input = new DataInputStream(socket.getInputStream());                
                
			// read the error codes from the Socket return buffer.
			
            short RC = input.readShort();
            
			short Reason = input.readShort();

            // returnCodes needs at least two slots; a shorter array throws here, is caught by the
            // last handler and gives -2147483647.
            returnCodes[0] = RC;
			returnCodes[1] = Reason;
											
			if  ( RC == 0 )
			{   
				// These two fields precede the entry count only when RC is 0, so they are read and
				// dropped to reach it.
				input.readShort();          // length of the reply buffer
				input.readInt();		 // product id code
					
				// number of entries
				noEntries = input.readShort();
			}										
			else if ( RC == 0x11 )
			{
				// Any other reason with 0x11, and any negative RC, leaves noEntries at 0, so no
				// entries are read.
				if ( Reason == 5)
					noEntries = -10;
			}
			else if ( RC > 0 ) {
					noEntries = -2147483647;
			}

			// A negative entry count from the reply skips the loop and is returned as it is.
			if (noEntries > 0)
			{
	
			   	for(int i=0;i<noEntries;i++)
				{
                    			int a1 = input.readUnsignedByte();
                    			int a2 = input.readUnsignedByte();
                    			int a3 = input.readUnsignedByte();
                    			int a4 = input.readUnsignedByte();

					serverIPAddresses.addElement(String.valueOf(a1) + "." +
                                                               String.valueOf(a2) + "." +
                                                               String.valueOf(a3) + "." +
                                                               String.valueOf(a4));

					// The name field is always 48 bytes wide, whatever the length of the name.
					tempServerName = new byte[48];
					for (int j=0;j<48;j++)
					{
						tempServerName[j] = input.readByte();
					}
					
					serverName = Decode.convertFromEbcdic(tempServerName);


					// store serverName
					serverNames.addElement(serverName);

					if (storageAvailVec != null)
					{
						short [] storageAvail = new short[5];
        					storageAvail[0] = input.readShort();
                         				storageAvail[1] = input.readShort();    
                                			storageAvail[2] = input.readShort();
                                			storageAvail[3] = input.readShort();
                                			storageAvail[4] = input.readShort();								
						storageAvailVec.addElement(storageAvail);
					}
					else
					{					
						// skip the five values of this server
                        				int numberToSkip = 5 * 2;    // 5 values of two bytes apiece
                        				// Each entry is 4 + 48 + 10 = 62 bytes; the five values
                        				// must still be consumed so the next entry starts at its
                        				// address.
                        				input.skipBytes(numberToSkip);
					} 
				}
				
			} // end of noEntries
				
                CFunctions.closeStream(input,output, socket);      
        }
		catch (UnknownHostException e)
		{
			CFunctions.closeStream(input,output, socket);		
			noEntries = -2;
		}
		catch (IOException e)
		{
			CFunctions.closeStream(input,output, socket);
			noEntries = -4;
		}
	    	catch (Exception e)
		{
			CFunctions.closeStream(input,output, socket);
			noEntries = -2147483647;
	    	}
        
		return noEntries;
	}



}
