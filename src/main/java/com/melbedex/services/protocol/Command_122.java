package com.melbedex.services.protocol;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.IbmToJava;
import com.melbedex.util.Localizer;
import com.melbedex.util.UtilityLocaleBundle;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;

public class Command_122
{
  // Localized resources and locale information
  private static Hashtable resourceTable = new Hashtable();
  private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable);
  private static Locale locale = utilityLocaleBundle.getLocale();

  static final int PCODE1 = 254;
  static final int PCODE2 = 254;
  static final int PCODE3 = 3;
  static final int PCODE4 = 17;
  static final int DATALEN = 46;
  
  static final short COMMANDCODE = 290;
  static final String USERID = "12345678";
  static final String PASSWORD = "12345678";
  static final String RESERVED = "1234567890123456"; 

  //===================================================================================
  // Implementation of method "getSysPointData()"
  //===================================================================================

  public static int getSysPointData(String host, short port, String []dataArr)
  {
    NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
    //--------------------------------------------------------------------------------
    // Flag to indicate whether the function succeeded or not. When > 0, it gives the
    // number of entries read. When < 0, it captures the exception number.
    // Possible exceptions are :
    // UnknownHostException = -2
    // IOException          = -4
    //--------------------------------------------------------------------------------
    Socket socket = null;
    InetAddress inetAddr = null;
    DataInputStream input = null;
    DataOutputStream output = null;
    int noEntries = 0;
    int i, sysTimeValue;
    double percent;

    try
      {
		/* Create an Inetaddress object. */
		inetAddr = InetAddress.getByName(host);
		
		/* Create a socket using the InetAddress object. */
		socket = new Socket(inetAddr, port);
		
		/* Create the output stream to be used for writing on the client socket. */
		output = new DataOutputStream(
              new BufferedOutputStream(
              socket.getOutputStream())); 
		
		output.writeInt(0);
		
		output.writeShort(port);
		output.writeShort(DATALEN);
		output.write(PCODE1);
		output.write(PCODE2);
		output.write(PCODE3);
		output.write(PCODE4);

		// write command code
		output.writeShort(COMMANDCODE);

		// write userid, password and reserved field
		output.writeBytes(USERID);
		output.writeBytes(PASSWORD);
		output.writeBytes(RESERVED);

		output.flush();
		    
		//-------------------------------------------------------------------
		// Process the data returned.
		//-------------------------------------------------------------------
		input = new DataInputStream(socket.getInputStream());
		
		// Check return code
		short rc = input.readShort();

		// skip the reason code
		input.readShort();

		if(rc == 0)
		{
		  // skip the count, data length and object count
		  input.readShort();
		  input.readInt();
		  input.readShort();
		}
		else if( rc != 20 )
		{
		  // if the return code is not 0 or 20 then we have an error
		  noEntries = -(Integer.MAX_VALUE);
		}

		// min # of active connections
		dataArr[noEntries++] = numberFormatter.format(input.readShort());

		// max # of active connections
		dataArr[noEntries++] = numberFormatter.format(input.readShort());
		
		// min # of connections waiting for resources
		dataArr[noEntries++] = numberFormatter.format(input.readShort());
		
		// max # of connections waiting for resources
		dataArr[noEntries++] = numberFormatter.format((int)input.readShort());
		
		int firstOctet = input.readUnsignedByte();
		int secondOctet = input.readUnsignedByte();
		int thirdOctet = input.readUnsignedByte();
		int fourthOctet = input.readUnsignedByte();
		dataArr[noEntries++] = new StringBuffer().append(firstOctet).append(".").append(secondOctet).append(".").append(thirdOctet).append(".").append(fourthOctet).toString();

		String currentHostName = new String();
		int currentByte = 0;
        for (i = 0; i < 8; i++)
        {
    	   currentByte = input.readUnsignedByte();
    	   currentHostName = new StringBuffer().append(currentHostName).append( Decode.BackEBCDIC(currentByte)).toString();
        }
		
		dataArr[noEntries++] = currentHostName;
		//total messages input 
		dataArr[noEntries++] = String.valueOf(numberFormatter.format(IbmToJava.convertHex(input.readInt())));
		//total messages out
		dataArr[noEntries++] = String.valueOf(numberFormatter.format(IbmToJava.convertHex(input.readInt())));
		//comm link errors
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
		//nonrecoverable tx errors
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
		//bus not accept RU
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
		//system wait count - ECSA
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
		//system wait count - DSP
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
		//average pool wait time - ECSA
		sysTimeValue = input.readInt();
		dataArr[noEntries++] = numberFormatter.format(sysTimeValue);
		//average pool wait time - DSP
		sysTimeValue = input.readInt();
		dataArr[noEntries++] = numberFormatter.format(sysTimeValue);
		//system memory pages
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
		//wired memory
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
		//pageable memory
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
		//active memory
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
		// percentage value, sent scaled by 100000
		percent = input.readInt() / 100000.0;
		dataArr[noEntries++] = Localizer.getLocalPercent(percent, 1, locale);
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
		dataArr[noEntries++] = numberFormatter.format(input.readInt());
	
		CFunctions.closeStream(input, output, socket);
		return (noEntries);

  	} 
  	catch (UnknownHostException e) 
  	{
  		CFunctions.closeStream(input, output, socket);
  		noEntries = -2;
  	}
  	catch (IOException e) 
  	{
  		CFunctions.closeStream(input, output, socket);
  		noEntries = -4;
  	} 
  	catch (Exception e) 
  	{
  		CFunctions.closeStream(input, output, socket);
  		noEntries = -((Integer.MAX_VALUE));
  	}

	return (noEntries);
    }
}
