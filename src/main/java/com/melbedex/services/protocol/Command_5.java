package com.melbedex.services.protocol;

import com.melbedex.util.CErrors;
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
 * Asks the 'Command Package' on the host to delete resources
 * (command code 5), identified by their IP addresses.
 */

public class Command_5
{
	
    static final int PCODE1 = 0xFE;
    static final int PCODE2 = 0xFE;
    static final int PCODE3 = 0x03;
    static final int PCODE4 = 0x11;

    static final short COMMANDCODE = 05;
    static final String USERID = "12345678";
    static final String PASSWORD = "12345678";
    static final String RESERVED = "1234567890123456";

    /**
     * To connect to the 'Command Package' ran on the 
     * host machine through socket
     * we pass the list of IP address to be deleted,
     * with its attributes
     * like command code,
     * User ID,Password, Reserved.
     * @param host a valid host address (its format is <xxxx.xxx.xxx.xxx> or <hostname>
     * @param port  the host port that the server package is listening for TCP connections
     * @param resourcesVec  the list of IP address to be deleted, may be null
     * @param monResourcesVec the monitored resources, may be null
     * @param remainingResourcesVec monitored resources that are not sent
     * @param serverErrorCodes receives the error messages
     * @return true if any error occurred or the host answered with a return code above zero,
     *         false otherwise
     */
	public static boolean deleteResources(String host, short port,   Vector resourcesVec, 
					Vector monResourcesVec, Vector remainingResourcesVec, String[] serverErrorCodes)
	{
		int numResources = 0; 
		int numMonResources = 0;

		if (resourcesVec != null){
			numResources = resourcesVec.size();
		}
		
		if (monResourcesVec != null){
			numMonResources = monResourcesVec.size();
		}
		boolean status = false;
                
        Socket socket = null;
        InetAddress iAddr = null;
        DataOutputStream output = null;
        DataInputStream input = null;
                
        try
        {
            iAddr = InetAddress.getByName(host);
            socket = new Socket(iAddr, port);
            OutputStream rawOut = socket.getOutputStream();
            socket.getInputStream();
            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
            output = new DataOutputStream(buffOut);
            
			int numSentMonResources = 0;
			for (int l = 0; l < numMonResources; l++) {
				if (!remainingResourcesVec.contains(monResourcesVec.elementAt(l).toString())) {
					numSentMonResources++;
				}
			}

			short dataLength = (short) (48 + ((numResources + numSentMonResources) * 4) );
									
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

			// Pcode 3 = 1
			output.write(PCODE3);

			// Pcode 4 = 1
			output.write(PCODE4);

			// Command Code
			output.writeShort(COMMANDCODE);
	
			// User Id
			output.writeBytes(USERID);
	
			// password
			output.writeBytes(PASSWORD);   

			// reserved
			output.writeBytes(RESERVED);

			// total number of the resources ( includes the resources monitored and the resources to be deleted)
			output.writeShort(numResources + numSentMonResources); 
            
			// resources to be deleted
			String currentIpAddr = null;
			int B1 = 0;
			for (int l = 0; l < numResources; l++) {
						currentIpAddr = resourcesVec.elementAt(l).toString();
						B1 = CFunctions.parseAddressField1(currentIpAddr);                
						output.write(B1);
						B1 = CFunctions.parseAddressField2(currentIpAddr);                
						output.write(B1);
						B1 = CFunctions.parseAddressField3(currentIpAddr);                
						output.write(B1);
						B1 = CFunctions.parseAddressField4(currentIpAddr);                
						output.write(B1);
			}

			// monitored resources that are not in the remaining list
			currentIpAddr = null;
			B1 = 0;
			for (int l = 0; l < numMonResources; l++) {	
					currentIpAddr = monResourcesVec.elementAt(l).toString();
					if (!remainingResourcesVec.contains(currentIpAddr)){
						B1 = CFunctions.parseAddressField1(currentIpAddr);
						output.write(B1);              
						B1 = CFunctions.parseAddressField2(currentIpAddr);
						output.write(B1);              
						B1 = CFunctions.parseAddressField3(currentIpAddr);
						output.write(B1);              
						B1 = CFunctions.parseAddressField4(currentIpAddr);
						output.write(B1);
					}
			}

			// flush the contents
			output.flush();
										            									
			// Create the input stream
			input = new DataInputStream(socket.getInputStream());               

			// read the error codes from the Socket return buffer.
			short RC = input.readShort();
			input.readShort();	// reason
			input.readShort();	// bytes read
			input.readInt();	// release
			if (RC > 0)
			{
				status = true;
			}
			
			CFunctions.closeStream(input, output, socket);
			return status;
            }
        catch (UnknownHostException exception)
        {
			CFunctions.closeStream(input, output, socket);
            // error when socket not found
            CErrors.unknownHostError(serverErrorCodes,host, port);
			status = true;
         }
        catch (IOException e)
        {
            // error connecting the socket
            CFunctions.closeStream(input, output, socket);
            CErrors.IOError(serverErrorCodes,host, port);
            status = true;
        }
		catch (Exception e)
		{
			CFunctions.closeStream(input, output, socket);
		 	CErrors.unknownError(serverErrorCodes);
			status = true;
		}
		
		return status;
                
	}
}
