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
 * Asks the 'Command Package' on the host to start monitoring the given
 * resources (command code 11) and reads back one entry per server.
 */

public class Command_b
{

	static final int PCODE1 = 0xFE;
	static final int PCODE2 = 0xFE;
	static final int PCODE3 = 0x03;
	static final int PCODE4 = 0x11;
	static final int DATALEN = 46;

	static final short COMMANDCODE = 11;

	static final String USERID = "12345678";

	static final String PASSWORD = "12345678";

	static final String RESERVED = "1234567890123456";



       /**
        * To connect to the 'Command Package' ran on the 
        * host machine through socket and pass the 
        * resources identified by their IP addresses as inputs.
        * @param host a valid host address (its format is <xxxx.xxx.xxx.xxx> or <hostname>
        * @param port  the host port that the server package is listening for TCP connections
	* @param serverIPAddresses the IP addresses of the resources to send.
	* @param serverPort receives the server addresses of the reply.
	* @param serverProductCode receives two short values per server.
	* @param serverErrorCodes receives the return code and the reason code.
	* @return No of entries read; or
	*   -2147483647 if the host answered return code 17 with reason 4 or on any other error,
	*   -2 if the socket host is not known,
	*   -4 on an I/O error
         */
	public static int startMonitoring (String host, short port,
		Vector serverIPAddresses,  Vector serverPort,
		Vector serverProductCode, short [] serverErrorCodes)
	{
		   Socket socket = null;
		   InetAddress iAddr = null;
                   DataOutputStream output = null;
		   DataInputStream input = null;
		   int retValue = 0;
					
		   // This is read before the try, so a null serverIPAddresses throws NullPointerException
		   // to the caller instead of returning an error code.
		   int noEntries = serverIPAddresses.size();
						          			                        

			try
			{
				iAddr = InetAddress.getByName(host);
				// If the connect fails, closeStream is called with input, output and socket all
				// still null.
				socket = new Socket(iAddr, port);
                        	OutputStream rawOut = socket.getOutputStream();                
                        	BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
                        	output = new DataOutputStream(buffOut);
                        
				// The 46-byte base request plus the 2-byte entry count, plus 4 bytes per address;
				// 3 addresses give 48 + 12 = 60. From 8180 addresses on, the short cast wraps
				// negative.
				int dataTemp = (48 + (noEntries * 4));
				short dataLength = (short) dataTemp;
                            
				// Write to Server Members
				// header length = 4
				
				output.write(0x00);
				output.write(0x00);
				output.write(0x00);
				output.write(0x00);

				// port = 2        
				output.writeShort(port);                     
                            
				// data length = 2
				output.writeShort(dataLength); 

				// PCODE1 = 1
				output.write(PCODE1);

				// PCODE2 = 1
				output.write(PCODE2);

				// Pcode 3 == 1
				output.write(PCODE3);

				// Pcode 4 == 1
				output.write(PCODE4);

				// Command Code
				output.writeShort(COMMANDCODE);
							
				// User ID
				output.writeBytes(USERID);
                        
				// Password
			        output.writeBytes(PASSWORD);   
        
				// Reserved
				output.writeBytes(RESERVED);
        
				// No of entries
				output.writeShort(noEntries);
                        
				// create the client packet
				String currentIpAddr = null;
				int B1 = 0;
				for (int l = 0; l < noEntries; l++) {
                		      // A null element throws here, which the last handler turns into
                		      // -2147483647.
                		      currentIpAddr = serverIPAddresses.elementAt(l).toString();
                		      B1 = CFunctions.parseAddressField1(currentIpAddr);                
                    		      // write sends only the low 8 bits of each parsed field, so each
                    		      // address costs exactly 4 bytes, matching the length computed
                    		      // above.
                    		      output.write(B1);
                    		      B1 = CFunctions.parseAddressField2(currentIpAddr);                
                  		      output.write(B1);
                    		      B1 = CFunctions.parseAddressField3(currentIpAddr);                
                    		      output.write(B1);
                    		      B1 = CFunctions.parseAddressField4(currentIpAddr);                
                    		      output.write(B1);
                		}

				// flush contents
				output.flush();
                        		
				input = new DataInputStream(socket.getInputStream());                
                        
				// read the error codes from the Socket return buffer.
                		short RC = input.readShort();
                		short Reason = input.readShort();

                		// serverErrorCodes needs at least two slots; a shorter array throws and
                		// ends in -2147483647.
                		serverErrorCodes[0] = RC;
                		serverErrorCodes[1] = Reason;

                		// skip 6 bytes. (Bytes Read & Release Code)
                		input.skipBytes(6);  

				// no of entries in the reply.
				noEntries = input.readShort();

                		// Unlike command 6, the six bytes are skipped and the count is read
                		// whatever RC is. Only RC 17 with reason 4 stops parsing; any other
                		// non-zero RC still reads as many entries as the count says.
                		if(RC > 0)
				{
                            		 if( RC == 17 && Reason == 4)
                			{
				     	noEntries = -2147483647; // reported as an error; no entries are read
                                	}
				}
                             
				// Parse the received packet.
				for(int i=0;i<noEntries;i++)
				{
		    			// Each reply entry is 8 bytes: a 4-byte address followed by two shorts.
		    			int a1 = input.readUnsignedByte();
                    			int a2 = input.readUnsignedByte();
                    			int a3 = input.readUnsignedByte();
                    			int a4 = input.readUnsignedByte();            
                    			serverPort.addElement( a1 +"."+a2+"."+a3+"."+a4);
					
					short [] productCode = new short[2];
        				// two short values follow each address
                    			productCode[0] = input.readShort();
                    			productCode[1] = input.readShort();	
					serverProductCode.addElement(productCode);
                     		}

				// A negative count from the reply skips the loop and is returned unchanged.
				retValue = noEntries;
				// release all the resources.
				CFunctions.closeStream(input, output, socket);
			
			}
                                    
			catch (UnknownHostException e)
			{
				// release all the resources.
				CFunctions.closeStream(input, output, socket);					
				retValue = -2;	
			}
			catch (IOException e)
			{
				// release all the resources.
				CFunctions.closeStream(input, output, socket);					
				retValue = -4;
			}
			catch (Exception e)
			{
				// release all the resources.
				CFunctions.closeStream(input, output, socket);					
				retValue = -2147483647;
			}
	                      
			return retValue;  
   	}                  

}
