/*
 * Sends a request over TCP asking a server to add host records and reports the outcome as an int
 * code. The constants hold the fixed header fields. addHost writes the header, a host count and
 * that many records, flushes, then reads the reply's return and reason codes into the caller's
 * array. A positive return code, an unknown host and an I/O failure each give a distinct negative
 * result.
 */
package com.melbedex.services.protocol;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class Command_1
{	
	static final int PCODE1 = 0xFE;
	static final int PCODE2 = 0xFE;
	static final int PCODE3 = 0x03;
	static final int PCODE4 = 0x11;

	/**
	 * 102 is the size of a frame with one host record: 48 bytes through the host count, then 4
	 * address bytes, a 2-byte port and 48 bytes left for the name.
	 */
	static final int DATALEN = 102;
	
	static final short COMMANDCODE = 1;
	
	static final String USERID = "12345678";
	static final String PASSWORD = "12345678";
	
	static final String RESERVED = "1234567890123456";
	
/**
 * infoArr must have at least two elements. Returns Integer.MAX_VALUE when the return code is not
 * positive, -2147483647 when it is positive, -2 when the host name cannot be resolved and -4 on
 * any other I/O error.
 */
public static int addHost(String host,
							short portNum,
							String newHostName,
							String ipAddressToAdd,
							short portNumToAdd,
							short[] infoArr,
							int numHost)
{
	
	Socket socket = null;
	InetAddress iAddr = null;
	DataOutputStream output = null;
	DataInputStream input = null;
	
	int errCode = Integer.MAX_VALUE;
		
	try 
	{
		iAddr = InetAddress.getByName( host );
      	socket = new Socket( iAddr, portNum );
      	
		OutputStream rawOut = socket.getOutputStream();
		BufferedOutputStream buffOut= new BufferedOutputStream(rawOut);
      	output = new DataOutputStream(buffOut);
      	
      	output.write ( 0 );
      	output.write ( 0 );
      	output.write ( 0 );
      	output.write ( 0 );
      	output.writeShort ( portNum );
      	output.writeShort ( Command_1.DATALEN );
      	output.write ( Command_1.PCODE1 );
      	output.write ( Command_1.PCODE2 );
      	output.write ( Command_1.PCODE3 );
      	output.write ( Command_1.PCODE4 );
      	output.writeShort ( Command_1.COMMANDCODE );
      	output.writeBytes ( Command_1.USERID );
      	output.writeBytes ( Command_1.PASSWORD );
      	
      	// Unlike the frames in AllConn and AllParse, no block of shorts sits between the password
      	// and the reserved text.
      	output.writeBytes ( Command_1.RESERVED );
      	
      	// write the number of hosts to add
      	output.writeShort( numHost );
      	

      	// Each of the numHost records is built from the same address, port and name arguments,
      	// with every address field sent as one byte.
      	for ( int i = 0; i < numHost; i++ )
      	{
			// write out ip address
			output.write( CFunctions.parseAddressField1( ipAddressToAdd ) );
			output.write( CFunctions.parseAddressField2( ipAddressToAdd ) );
			output.write( CFunctions.parseAddressField3( ipAddressToAdd ) );
			output.write( CFunctions.parseAddressField4( ipAddressToAdd ) );
			
			// write the port number
			output.writeShort( portNumToAdd );
			
			// write host name
			Decode.writeAsEbcdic( output, newHostName, 48 );
		}

      	output.flush ();
      	
      	input = new DataInputStream ( socket.getInputStream() );
      	
      	short RC = input.readShort();
      	short Reason = input.readShort();
      	
      	// These are set before the remaining reply fields are read, so they hold the codes even if
      	// that read fails and -4 is returned.
      	infoArr[ 0 ] = RC;
      	infoArr[ 1 ] = Reason;

      	input.readShort();
      	input.readInt();
      	
      	// Only a positive code changes the result; zero or a negative code leaves errCode at
      	// Integer.MAX_VALUE.
      	if ( RC > 0 )
      		errCode = -2147483647;
      		
		CFunctions.closeStream(input, output, socket);
      	
      	} 
		catch ( UnknownHostException e )
		{
			CFunctions.closeStream(input, output, socket);
			errCode = -2;
			
			}
			catch ( IOException e )
			{
				CFunctions.closeStream(input, output, socket);
				errCode = -4;
			
			}
			
			return errCode;
	}
}
