/*
 * Sends a fixed request with no extra fields, then reads a counted list of link records, each
 * turned into a 13-column string row appended to dataStringVec. While parsing, getLinkViewData
 * adds totals into the caller's arrays: lpuInfoArr[0] counts entries whose unit state is not 1,
 * lpuInfoArr[1] counts entries whose lpu state is 8 or more, and lpuInfoByteArr sums bytes in and
 * out. lpuInfoArr[2] takes a trailing int. getDeviceStatusStr maps lpu states to labels from the
 * static resourceTable. The result is the header count or a negative error code.
 */
package com.melbedex.services.protocol;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.IbmToJava;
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
import java.util.Vector;

/**
 * Holds only static state; the counters live in arrays the caller passes in.
 */
public class Command_123
{
  // Localized resources and locale information
  private static Hashtable resourceTable = new Hashtable();
  /**
   * Every status label shown in a row is looked up in resourceTable.
   */
  private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, "resources.com.melbedex.services.protocol.Command");
  private static Locale locale = utilityLocaleBundle.getLocale();

  /**
   * Written in this order, one byte each, after DATALEN.
   */
  static final int PCODE1 = 254;
  static final int PCODE2 = 254;
  static final int PCODE3 = 3;
  static final int PCODE4 = 17;
  /* data length written in the request header */
  static final int DATALEN = 46;
  
  static final short COMMANDCODE = 291;
  /**
   * USERID and PASSWORD each go out as 8 bytes through writeBytes.
   */
  static final String USERID = "12345678";
  static final String PASSWORD = "12345678";
  static final String RESERVED = "1234567890123456"; 

  //===================================================================================
  // Implementation of method "getLinkViewData()"
  //===================================================================================

  public static int getLinkViewData(String host, short port, Vector dataStringVec, int []lpuInfoArr, double []lpuInfoByteArr)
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
    int i, count, n;
    int noEntries = 0;
    // With no fraction digits, the two count columns print as grouped whole numbers.
    numberFormatter.setMaximumFractionDigits(0); 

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
		
		// Uses the same header layout as getBufferAlertDetail: four zero bytes, port, length, code
		// bytes and command code.
		output.writeInt(0);
		
		output.writeShort(port);
		output.writeShort(DATALEN);
		output.write(PCODE1);
		output.write(PCODE2);
		output.write(PCODE3);
		output.write(PCODE4);

		// write command code
		output.writeShort(COMMANDCODE);

		// write userid and password
		output.writeBytes(USERID);
		output.writeBytes(PASSWORD);
		
		// write reserved field
		output.writeBytes(RESERVED);
		
		// The request stays in the buffer until this flush; without it the reads below would wait.
		output.flush();
		    
		//-------------------------------------------------------------------
		// Process the data returned.
		//-------------------------------------------------------------------
		input = new DataInputStream(socket.getInputStream());
		
		// Check return code
		short rc = input.readShort();

		// skip the reason code
		input.readShort();

		// rc 20 leaves noEntries at 0 and any other non-zero rc makes it negative; either way the
		// loop runs zero times, but the trailing int at the end is still read.
		if(rc == 0)
		{
		  // skip the count and data length, then read the lpu entry count
		  input.readShort();
		  input.readInt();
		  noEntries = input.readShort();
		}
		else if( rc != 20 )
		{
		  // if the return code is not 0 or 20 then we have an error
		  noEntries = -(Integer.MAX_VALUE);
		}

		// Each record is 76 bytes: 4 address bytes, a 16-byte link name, an 8-byte type, 4 single
		// bytes, a 16-byte lpu name, an 8-byte protocol, four ints and a 4-byte device address. A
		// reply shorter than that ends in EOFException and a result of -4.
		for (i=0; i < noEntries; i++)
		{
	  		count = 0;
		    // The columns are address, link name, link type, unit state, one decoded byte, lpu
		    // state, lpu name, protocol, two counts, bytes in, bytes out and device address.
		    String [] dataStringArr = new String[13];

		    int octet1 = input.readUnsignedByte();
		    int octet2 = input.readUnsignedByte();
		    int octet3 = input.readUnsignedByte();
		    int octet4 = input.readUnsignedByte();
			dataStringArr[count++] = new StringBuffer().append(octet1).append(".").append(octet2).append(".").append(octet3).append(".").append(octet4).toString();
			int currentByte = 0;
			
			String linkName = new String();
	        for (n = 0; n < 16; n++)
	        {
	    	   currentByte = input.readUnsignedByte();
	    	   linkName = new StringBuffer().append(linkName).append( Decode.BackEBCDIC(currentByte)).toString();
	        }
			dataStringArr[count++] = linkName;
			
			String linkType = new String();
	        for (n = 0; n < 8; n++)
	        {
	    	   currentByte = input.readUnsignedByte();
	    	   linkType = new StringBuffer().append(linkType).append( Decode.BackEBCDIC(currentByte)).toString();
	        }
			dataStringArr[count++] = linkType;
			
			//logical unit state
			int status = input.readByte();

			if (status == 1)
			{
				dataStringArr[count++] = String.valueOf((String)resourceTable.get("ready"));
			}
			else
			{
				dataStringArr[count++] = String.valueOf((String)resourceTable.get("notActive"));
				// This counter is only ever incremented, so the caller must zero lpuInfoArr before
				// the call.
				lpuInfoArr[0]++;
			}
			
			dataStringArr[count++] = Decode.BackEBCDIC(input.readUnsignedByte());
			//lpu state
			status = input.readByte();
			
			dataStringArr[count++] = getDeviceStatusStr(status);
			// Counted only from 8 up; negative values from the signed readByte also get the
			// notActive label but are not counted.
			if (status >= 8)
				lpuInfoArr[1]++;
			//lpu type
			input.readByte();
			
			String lpuName = new String();
	        for (n = 0; n < 16; n++)
	        {
	    	   currentByte = input.readUnsignedByte();
	    	   lpuName = new StringBuffer().append(lpuName).append( Decode.BackEBCDIC(currentByte)).toString();
	        }
			dataStringArr[count++] = lpuName;
			
			String protocolType = new String();
	        for (n = 0; n < 8; n++)
	        {
	    	   currentByte = input.readUnsignedByte();
	    	   protocolType = new StringBuffer().append(protocolType).append(Decode.BackEBCDIC(currentByte)).toString();
	        }
			dataStringArr[count++] = protocolType;

			dataStringArr[count++] = numberFormatter.format(input.readInt());
			dataStringArr[count++] = numberFormatter.format(input.readInt());
			
			//bytes in
			float value = IbmToJava.convertHex(input.readInt());
			// String.valueOf prints Java's default float form, such as "1234.0", not through
			// numberFormatter.
			dataStringArr[count++] = String.valueOf(value);
			lpuInfoByteArr[0] += value;
			//bytes out
			value = IbmToJava.convertHex(input.readInt());
			dataStringArr[count++] = String.valueOf(value);
			lpuInfoByteArr[1] += value;
			
			String deviceAddrStr = new String();
	        for (n = 0; n < 4; n++)
	        {
	    	   currentByte = input.readUnsignedByte();
	    	   deviceAddrStr = new StringBuffer().append(deviceAddrStr).append(Decode.BackEBCDIC(currentByte)).toString();
	        }
			dataStringArr[count++] = deviceAddrStr;

		    dataStringVec.addElement(dataStringArr);
		  }
		  
		  // Read after all records and stored by overwriting, unlike slots 0 and 1, which are
		  // added to.
		  lpuInfoArr[2] = input.readInt();
		  
		  CFunctions.closeStream(input, output, socket);

  	} 
  	catch (UnknownHostException e) 
  	{
  		CFunctions.closeStream(input, output, socket);
  		// -2 marks a host name that could not be resolved.
  		noEntries = -2;
  	}
  	catch (IOException e) 
  	{
  		CFunctions.closeStream(input, output, socket);
  		// -4 covers any I/O failure, including a reply that ends early.
  		noEntries = -4;
  	} 
  	catch (Exception e) 
  	{
  		CFunctions.closeStream(input, output, socket);
  		noEntries = -((Integer.MAX_VALUE));
  	}

	return (noEntries);
  }
  
  //=========================================================================
  // Mapping of numerical type to String for link device status
  //=========================================================================
  static String getDeviceStatusStr(int state)
  {
    // States 0 to 7 map to resource keys, and state 6 shares the "ready" label used for the unit
    // state.
    switch (state)
	{
		case 0: return (String)resourceTable.get("starting");
		case 1: return (String)resourceTable.get("sentRequest");
		case 2: return (String)resourceTable.get("enabling");
		case 3: return (String)resourceTable.get("connecting");
		case 4: return (String)resourceTable.get("connecting2");
		case 5: return (String)resourceTable.get("negotiating");
		case 6: return (String)resourceTable.get("ready");
		case 7: return (String)resourceTable.get("deactivating");
	}
	// Any other state, including negative ones and 8 or above, gets the "notActive" label.
	return (String)resourceTable.get("notActive");
  }
}
