/*
 * Sends one fixed-layout binary request over a TCP socket and turns the binary reply into rows of
 * localized strings appended to the caller's vector. getBufferAlertDetail writes a header, a time
 * range chosen by intervalDesc and the sub-command, then flushes and reads a return code and an
 * entry count. Sub-command 1 reads two thresholds and adds a row for each value that exceeds one
 * of them. Sub-command 2 adds one row per record and names the pool through getBufferPoolType. The
 * result is a row count or a negative error code, and all formatting uses the static locale set
 * when the class loads.
 */
package com.melbedex.services.protocol;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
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
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Holds only static state and methods, so callers use getBufferAlertDetail directly without an
 * instance.
 */
public class Command_121
{
  // Localized resources and locale information
  private static Hashtable resourceTable = new Hashtable();
  /**
   * Built once at class load from resourceTable and the bundle name; getBufferPoolType later reads
   * the "unknown" key from resourceTable, and Hashtable.get returns null if that key is absent.
   */
  private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, "resources.com.melbedex.services.protocol.Command");
  /**
   * Every date, time and number in the returned rows is formatted with this one locale.
   */
  private static Locale locale = utilityLocaleBundle.getLocale();

  /**
   * The four code bytes are written in this order, one byte each, right after DATALEN.
   */
  static final int PCODE1 = 254;
  static final int PCODE2 = 254;
  static final int PCODE3 = 3;
  static final int PCODE4 = 17;

  /**
   * Sent as the length field of the request header.
   */
  static final int DATALEN = 78;
  
  /**
   * Written as a short right after the four code bytes.
   */
  static final short COMMANDCODE = 289;
  /**
   * writeBytes sends only the low byte of each char, so USERID and PASSWORD each put 8 bytes on
   * the wire.
   */
  static final String USERID = "12345678";
  static final String PASSWORD = "12345678";
  static final String RESERVED = "1234567890123456"; 

  //===================================================================================
  // Implementation of method "getBufferAlertDetail()"
  //===================================================================================

	public static int getBufferAlertDetail(String host, short port, Vector dataStringVec, int lastHour, int lastMin, int repInterval, int subCommand, String intervalDesc)
	{
	    // Grouping follows the locale, so every numeric column shows, for example, 12345 as
	    // "12,345" under an English locale.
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
	    int i, j;
	    // Holds the header entry count, then an error code or row count, and is also the return
	    // value.
	    int noEntries = 0;
	    // Index of the first entry that becomes a row; entries before it are read and discarded.
	    int startingEntry = 0;
	    int setOfEntries = 1;
	    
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
			
			// Four zero bytes open the request before the port field.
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

			// write interval type
			output.writeShort(1);
			
			// Prepare request depending on interval range   
			GregorianCalendar today = new GregorianCalendar();
			// currentYear comes from the local clock and is also used to date every returned day
			// number.
			int currentYear = today.get(Calendar.YEAR);
			int currentDay = today.get(Calendar.DAY_OF_YEAR);
			// CFunctions.getReverseMin fills these four slots from lastHour, lastMin and a minute
			// count; beginTime is filled only in the "Last" branch and stays all zeros otherwise.
			int endTime[] = new int[4];
			int beginTime[] = new int[4];
			//get end time for current interval
			if (utilityLocaleBundle.compareToIgnoreCase(intervalDesc, "Current") == 0)
				CFunctions.getReverseMin(lastHour, lastMin, repInterval+1, endTime, true);
			else if (utilityLocaleBundle.compareToIgnoreCase(intervalDesc, "Last") == 0)
			{
				//get end time for last interval
				CFunctions.getReverseMin(lastHour, lastMin, repInterval, endTime, false);
				//get begin time for last interval
				CFunctions.getReverseMin(lastHour, lastMin, 1, beginTime, true);
			}
			else
				CFunctions.getReverseMin(lastHour, lastMin, repInterval+1, endTime, true);
	
		    // Each branch writes exactly six shorts, so the reserved bytes that follow start at
		    // the same offset whatever intervalDesc holds; any text other than "Current" or "Last"
		    // takes the else branch.
		    if (utilityLocaleBundle.compareToIgnoreCase(intervalDesc, "Current") == 0)
		    {
		    	//Current
				// begin year
				output.writeShort(currentYear);
				// begin day
				output.writeShort(currentDay);
				// begin hour
				output.writeShort(endTime[0]);
				// begin minute
				output.writeShort(endTime[1]);
				// end year
				output.writeShort(lastHour);
				// end day
				output.writeShort(endTime[2]);
			}
			else if (utilityLocaleBundle.compareToIgnoreCase(intervalDesc, "Last") == 0)
			{
				//Last
				output.writeShort(endTime[0]);
				output.writeShort(endTime[1]);
				output.writeShort(beginTime[0]);
				output.writeShort(beginTime[1]);
				output.writeShort(endTime[2]);
				output.writeShort(beginTime[2]);
			}
			else
			{
				//Previous X
				// begin year
				output.writeShort(currentYear);
				// begin day
				output.writeShort(currentDay);
				// begin hour
				output.writeShort(endTime[0]);
				// begin minute
				output.writeShort(endTime[1]);
				// end year
				output.writeShort(0);
				// end day
				output.writeShort(endTime[2]);
			}
			//reserved
			output.writeBytes(RESERVED);
			// Ten zero bytes follow subCommand as a second reserved field.
			output.writeShort(subCommand);
			for (i=0;i < 10; i++)
			{
				//reserved
				output.write(0);
			}

			// Each branch writes three shorts, and the last of them is the interval kind: 1 for
			// "Current", 2 for "Last", 0 for anything else.
			if (utilityLocaleBundle.compareToIgnoreCase(intervalDesc, "Current") == 0)
		    {
		    	//Current
				// end minute
				output.writeShort(lastMin);
				// end second
				output.writeShort(endTime[3]);
				// interval kind
				output.writeShort(1);
			}
			else if (utilityLocaleBundle.compareToIgnoreCase(intervalDesc, "Last") == 0)
			{
				//Last
				// end minute
				output.writeShort(endTime[3]);
				// end second
				output.writeShort(beginTime[3]);
				// interval kind
				output.writeShort(2);
			}
			else
			{
				//Previous X
				// end minute
				output.writeShort(0);
				// end second
				output.writeShort(endTime[3]);
				// interval kind
				output.writeShort(0);
			}

			// The BufferedOutputStream holds the whole request until this flush; without it
			// nothing reaches the server and the readShort below waits.
			output.flush();
			    
			//-------------------------------------------------------------------
			// Process the data returned.
			//-------------------------------------------------------------------
			input = new DataInputStream(socket.getInputStream());
			
			// Check return code
			short rc = input.readShort();

			// skip the reason code
			input.readShort();

			// On rc 0 a header with the entry count follows. On rc 20, noEntries stays 0 and no
			// entries are read. Any other rc sets noEntries to -Integer.MAX_VALUE.
			if(rc == 0)
			{
			  // skip the count and data length
			  input.readShort();
			  // This int is read only to move past it.
			  input.readInt();
			  // buffer alert detail entry count
			  noEntries = input.readShort();
			  
			  //----------------------------------------------------------------
			  // Entries are counted in sets of 500; when more than one set
			  // is returned, the entries before startingEntry are skipped
			  //----------------------------------------------------------------
			  setOfEntries = noEntries / 500;
			  // Integer division decides the skip: 1200 entries give setOfEntries 2 and
			  // startingEntry 1200 - 500 = 700, so the last 500 are kept; 999 entries give
			  // setOfEntries 1 and startingEntry 0, so all are kept.
			  if (setOfEntries > 1)
			  {
			  	startingEntry = noEntries - (500 * (setOfEntries - 1));
			  }
			}
			else if( rc != 20 )
			{
			  // if the return code is not 0 or 20 then we have an error
			  noEntries = -(Integer.MAX_VALUE);
			}
      		String bufferType ="&nbsp;";
			if (subCommand == 1 && noEntries >= 0)
			{
			  // Both thresholds are read once, before any entry, and are read even when rc was 20
			  // and noEntries is 0.
			  int configECSA = input.readInt();
			  int configDSP = input.readInt();
			  for (i=0; i < noEntries; i++)
			  {
			    if (i >= startingEntry)
			    {
  				    int count = 0;
				    int day = input.readShort();
	    			String []dateArr = new String[3];
				    // dateArr slots 1 and 0, filled by getReverseJulian, are passed to
				    // getLocalShortDate in that order.
				    CFunctions.getReverseJulian(day, currentYear, dateArr);
	    			String endHour = String.valueOf(input.readByte());
	    			String endMinute = String.valueOf(input.readByte());
	    			String endSecond = String.valueOf(input.readByte());
	    			String applGroupName = new String();
	    			int currentByte = 0;
			        // Each of the 8 bytes goes through Decode.BackEBCDIC and is appended, so any
			        // padding bytes stay in the name.
			        for (j = 0; j < 8; j++)
			        {
			    	   currentByte = input.readUnsignedByte();
			    	   applGroupName = new StringBuffer().append(applGroupName).append( Decode.BackEBCDIC(currentByte)).toString();
			        }
	    			
				    int totalView = input.readInt();
				    int currentView = input.readInt();
				    
				    // One entry can yield zero, one or two rows (ECSA, DSP), each with six
				    // columns: date, time, name, pool label, threshold, observed value.
				    if (totalView > configECSA)
					{
				        String dataStringArr[] = new String[6];
						count = 0;
						dataStringArr[count++] = Localizer.getLocalShortDate(dateArr[1], dateArr[0], String.valueOf(currentYear), locale);
						dataStringArr[count++] = Localizer.getMediumLocalTime(endHour, endMinute, endSecond, locale);
						dataStringArr[count++] = applGroupName;
						dataStringArr[count++] = "ECSA";
						dataStringArr[count++] = String.valueOf(numberFormatter.format(configECSA));
						dataStringArr[count++] = String.valueOf(numberFormatter.format(totalView));
						dataStringVec.addElement(dataStringArr);
					}
	
				    if (currentView > configDSP)
					{
				        String dataStringArr[] = new String[6];
						count = 0;
						dataStringArr[count++] = Localizer.getLocalShortDate(dateArr[1], dateArr[0], String.valueOf(currentYear), locale);
						dataStringArr[count++] = Localizer.getMediumLocalTime(endHour, endMinute, endSecond, locale);
						dataStringArr[count++] = applGroupName;
						dataStringArr[count++] = "DSP";
						dataStringArr[count++] = String.valueOf(numberFormatter.format(configDSP));
						dataStringArr[count++] = String.valueOf(numberFormatter.format(currentView));
						dataStringVec.addElement(dataStringArr);
					}
			    }
				else
				{
				  // Skipped entries have the same 21-byte layout: a 2-byte day, 3 time bytes, an
				  // 8-byte name and two 4-byte ints.
				  input.skipBytes(21);
				}	  
			  }
			  
			  // The row count is the vector's size, so rows the caller had already put in
			  // dataStringVec are counted too.
			  noEntries = dataStringVec.size(); 
			}
			else if (subCommand == 2)
			{
				// This short is read for sub-command 2 even on an error rc, when noEntries is
				// negative and the loop runs zero times.
				int configValue = input.readShort();
				for (i=0; i < noEntries; i++)
			    {
			      	// A skipped record is 14 bytes: a 2-byte day, 3 time bytes, 1 type byte and
			      	// two 4-byte ints.
			      	if (i < startingEntry)
			      		input.skipBytes(14);
			      	else
			      	{
						int count = 0;
				        String dataStringArr[] = new String[6];
					    int day = input.readShort();
					    // getReverseJulian writes straight into the row. The row then ends up as
					    // threshold, date, time, pool type, total and maximum in slots 0 to 5,
					    // with slot 1 overwritten by the formatted date and slot 0 by the
					    // threshold.
					    CFunctions.getReverseJulian(day, currentYear, dataStringArr);
					    dataStringArr[++count] = Localizer.getLocalShortDate(dataStringArr[1], dataStringArr[0], String.valueOf(currentYear), locale);
					    dataStringArr[0] = String.valueOf(numberFormatter.format(configValue));
		    			String hour = String.valueOf(input.readByte());
		    			String minute = String.valueOf(input.readByte());
		    			String second = String.valueOf(input.readByte());
					    dataStringArr[++count] = Localizer.getMediumLocalTime(hour, minute, second, locale);
						// readByte is signed, so a byte above 127 arrives negative and maps to the
						// "unknown" label.
						int bufferPoolType = input.readByte();
					    dataStringArr[++count] = getBufferPoolType(bufferPoolType);
				        //total for current interval
					    dataStringArr[++count] = String.valueOf(numberFormatter.format(input.readInt()));
				        //max for interval 
					    dataStringArr[++count] = String.valueOf(numberFormatter.format(input.readInt()));
				        
					    dataStringVec.addElement(dataStringArr);
			      	}
			    }
			}
			
			// Each catch below also calls closeStream, with whichever of input, output and socket
			// were created before the failure, so some may still be null.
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
	  		noEntries = -4;
	  	} 
	  	catch (Exception e) 
	  	{
	  		CFunctions.closeStream(input, output, socket);
	  		// Any other exception, such as a RuntimeException from a helper, gives the same code
	  		// as an error rc.
	  		noEntries = -((Integer.MAX_VALUE));
	  	}

		// For sub-command 2 only the rows actually built are returned: 1200 entries with
		// startingEntry 700 give 500. For sub-command 1, noEntries already holds the row count.
		if (noEntries <= 0 || subCommand == 1)
	      return (noEntries);
	    else
	      return (noEntries - startingEntry);
	  }

	//=================================================================================================================================
	// Mapping of numerical type to String for buffer pool type
	//=================================================================================================================================
	static String getBufferPoolType(int bufferPoolType)
	{
	    // Codes 0–4 are ECSA sizes and 5–9 are DSP sizes; any other value falls back to the
	    // resource text.
	    switch (bufferPoolType)
		{
			case 0: return "ECSA 4K";
			case 1: return "ECSA 16K";
			case 2: return "ECSA 32K";
			case 3: return "ECSA 60K";
			case 4: return "ECSA 180K";
			case 5: return "DSP 4K";
			case 6: return "DSP 16K";
			case 7: return "DSP 32K";
			case 8: return "DSP 60K";
			case 9: return "DSP 180K";
			default: return (String) resourceTable.get("unknown");
		}
	}

}
