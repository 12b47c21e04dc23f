/*
 * Sends one binary request over a new TCP socket asking a host for hourly or daily throughput
 * history for a port, then parses the reply into caller-supplied arrays and a Vector of per-entry
 * string arrays. getEEThru99HistoryData writes the request fields in a fixed order and reads a
 * status pair. On status 0 it also reads a summary, an 8-byte application name and entries whose
 * layout depends on reportType. Its int result only distinguishes kinds of failure. debug prints
 * what that method stored, so it must be called afterwards with the same reportType and the same
 * arrays.
 */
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
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * All members are static; the constants fix the request header and the two report-type codes that
 * both methods branch on.
 */
public class Command_12b {
	//fields
	static final short HOURLY_REPORT=2;
	static final short DAILY_REPORT=3;
	static final float HOURLY_SECONDS=(float)3600; //num of seconds in one hour
	static final float DAILY_SECONDS=(float)86400; //num of seconds in one day

	/**
	 * Each process code is sent with output.write, which sends only the low 8 bits, so each goes
	 * out as exactly one byte.
	 */
	static final int PCODE1=254;
	static final int PCODE2=254;
	static final int PCODE3=3;
	static final int PCODE4=17;
	/**
	 * Matches the total request size, header included: 4+2+2 header bytes, then 4 process-code
	 * bytes, a 2-byte command, 16 credential bytes, 14 date and hour bytes, 16 reserved bytes, a
	 * 2-byte port and 32 filter bytes, giving 94. Adding or removing a request field means
	 * changing this value.
	 */
	static final int DATALEN=94;
	static final short COMMANDCODE=299;
	/**
	 * writeBytes sends the low byte of each char, so these strings must stay 8, 8 and 16
	 * single-byte characters to keep the layout fixed.
	 */
	static final String USERID="12345678";
	static final String PASSWORD="12345678";
	static final String RESERVED="1234567890123456";

	/**
	* @return errorCode, an Integer representing the type of error, if there is one
	*/	

	public static int getEEThru99HistoryData(String host,
											 short hostPort, 
											 short reportType,
                                          	 short startYear,
 									 		 short startDay,
											 short endYear,
											 short endDay,
											 short startHour,
 									 		 short endHour,
 									 		 short portNum,
 									 		 int   greaterThanBytesIn,
 									 		 int   lessThanBytesIn,
 									 		 int   greaterThanThruputIn,
 									 		 int   lessThanThruputIn,
											 int   greaterThanBytesOut,
											 int   lessThanBytesOut,
 									 		 int   greaterThanThruputOut,
 									 		 int   lessThanThruputOut,
 									 		 int[]	intData,
 									 		 short[] shortData,
 									 		 Object[] objectData,
 									 		 Vector  detailEntryVector
									 		 )
	{

		// Stays Integer.MAX_VALUE when the host answers 0 and the reply parses. 0 means host code
		// 20, -2 an unknown host, -4 an I/O failure, and -2147483647 any other host code or
		// unexpected exception.
		int commandResult=Integer.MAX_VALUE;
		short numOfEntries=0;				
		// Fixed width of the application-name field in the reply; exactly this many bytes are
		// consumed however long the name is.
		int LENGTHOFSTRINGS=8;
		Socket socket=null;
		InetAddress inetAddr=null;
		DataInputStream input=null;
		DataOutputStream output=null;
		
		// Lookup, connect and stream setup sit inside the try so their failures map onto the error
		// codes in the catches below.
		try {
			inetAddr=InetAddress.getByName(host);
			socket=new Socket(inetAddr,hostPort);
			// The 94-byte request fits in the buffer and is held there until the flush below.
			output=
			new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			
		
			// DataOutputStream writes ints and shorts big-endian, and the field order here is the
			// layout the host reads.
			output.writeInt(0);								//text data
			output.writeShort(hostPort);	 				//port number
			output.writeShort(DATALEN);					//length of data
			output.write(PCODE1);							//process code 1
			output.write(PCODE2);							//process code 2
			output.write(PCODE3);							//process code 3
			output.write(PCODE4);							//process code 4
			output.writeShort(COMMANDCODE);					//command code
			output.writeBytes(USERID);	 							//security
			output.writeBytes(PASSWORD);
	
			//send report type hourly=2 or daily=3
			output.writeShort(reportType);
			// The year, day, end and hour bounds are sent as given, without any range check.
			output.writeShort(startYear);
			output.writeShort(startDay);
			
			output.writeShort(endYear);
			output.writeShort(endDay);
			output.writeShort(startHour);
			output.writeShort(endHour);

			output.writeBytes(RESERVED);	//reserved
			// The port to report on is followed by four bounds for incoming traffic and four for
			// outgoing, each a 4-byte int.
			output.writeShort(portNum);
			output.writeInt(greaterThanBytesIn);
			output.writeInt(lessThanBytesIn);
			output.writeInt(greaterThanThruputIn);
			output.writeInt(lessThanThruputIn);
			output.writeInt(greaterThanBytesOut);
			output.writeInt(lessThanBytesOut);
			output.writeInt(greaterThanThruputOut);
			output.writeInt(lessThanThruputOut);
		
			// Without this flush the request would stay buffered, and the blocking readShort below
			// would wait forever.
			output.flush();			
			
			
			//get data from host
			input=new DataInputStream(socket.getInputStream());
			// The return code and reason are stored on every reply, so callers can inspect a host
			// failure. shortData needs at least 4 slots, and intData and objectData at least 1;
			// otherwise an exception reaches the generic catch and the result is -2147483647.
			short returnCode=input.readShort();
			shortData[0]=returnCode;		
			short reason=input.readShort();
			shortData[1]=reason;

						
			if (returnCode==0)
			{
				/*SUMMARY*/
				
				//get summary data
				shortData[2]=input.readShort();
				// Summary fields are read in wire order: a short into shortData[2], an int into
				// intData[0], then the entry count into shortData[3], which bounds both detail
				// loops.
				intData[0]=input.readInt();
				numOfEntries=input.readShort();
				shortData[3]=numOfEntries;
				
				//get the application name
				String applName=new String();
				int currentByte=0;
				for (int i=0; i<LENGTHOFSTRINGS; i++)
				{
					// readUnsignedByte yields 0–255, and each byte is decoded by Decode.BackEBCDIC
					// and appended; trailing padding stays in the name.
					currentByte=input.readUnsignedByte();
					applName=applName + Decode.BackEBCDIC(currentByte);			
				}
				objectData[0]=applName;
				
				
				
				// Any reportType other than 2 or 3 reads no entries and leaves the Vector
				// unchanged.
				if (reportType==HOURLY_REPORT)
				{										
					/*GET DETAILED REPORT FOR HOURLY*/
					for (short x=0; x<numOfEntries; x++){
						//6 strings total in detailed report for hours
						String [] detailedEntryStringArr=new String[6];
							
						// Each hourly entry is 12 bytes: a short, an unsigned short and two 4-byte
						// counts, which IbmToJava.convertHex turns into floats.
						detailedEntryStringArr[0]=Short.toString(input.readShort());
						detailedEntryStringArr[1]=
							Short.toString(new Integer(input.readUnsignedShort()).shortValue());
						float bytesIn=IbmToJava.convertHex(input.readInt());
						detailedEntryStringArr[2]=Float.toString(bytesIn);
						// The rate is the hour's bytes divided by 3600, truncated by intValue; for
						// example 7,200,000 bytes gives 2000, and 3599 bytes gives 0.
						detailedEntryStringArr[3]=Integer.toString(new Float(bytesIn/HOURLY_SECONDS).intValue());
						float bytesOut=IbmToJava.convertHex(input.readInt());
						detailedEntryStringArr[4]=Float.toString(bytesOut);
						detailedEntryStringArr[5]=Integer.toString(new Float(bytesOut/HOURLY_SECONDS).intValue());						
						
						// Entries are appended, so anything already in the Vector stays ahead of
						// this reply's entries.
						detailEntryVector.addElement(detailedEntryStringArr);
						
						
					}//end for
				}//end if (reportType
				else if (reportType==DAILY_REPORT)
				{
					//get current date and time
					Calendar today=new GregorianCalendar();
					// The clock is read once before the loop, so every entry is compared with the
					// same day and the same elapsed time.
					int presentJulianDay=today.get(Calendar.DAY_OF_YEAR);
					int presentYear=today.get(Calendar.YEAR);
					// Seconds since local midnight, for example 10:30:15 gives 36000+1800+15 =
					// 37815. This is the divisor for today's entry because that day is still
					// running.
					float secondsPassed = 
						today.get(Calendar.HOUR_OF_DAY) * 3600 +
				 		today.get(Calendar.MINUTE) * 60 +
				 		today.get(Calendar.SECOND);				
					
					/*GET DETAILED REPORT FOR DAILY*/
					for (short x=0; x<numOfEntries; x++){
						//7 strings total in detailed report for days
						String [] detailedEntryStringArr=new String[7];
						
						// Each daily entry is 14 bytes: year, day of year, an unsigned short, then
						// two 4-byte counts, producing 7 strings.
						detailedEntryStringArr[0]=Short.toString(input.readShort());
						detailedEntryStringArr[1]=Short.toString(input.readShort());
						detailedEntryStringArr[2]=
							Short.toString(new Integer(input.readUnsignedShort()).shortValue());

						//CALCULATION**********************************************
						int entryYear=Integer.parseInt(detailedEntryStringArr[0]);
						// Year and day are parsed back from the strings just stored so they can be
						// compared as ints with Calendar's YEAR and DAY_OF_YEAR.
						int entryJulianDay= Integer.parseInt(detailedEntryStringArr[1]);
						
						float bytesIn=IbmToJava.convertHex(input.readInt());	
						detailedEntryStringArr[3]=Float.toString(bytesIn);
						// Only an entry for today's year and day divides by the elapsed seconds.
						// Past days divide by 86400, for example 172,800,000 bytes gives 2000.
						if (entryYear==presentYear && entryJulianDay==presentJulianDay)						
							detailedEntryStringArr[4]=Integer.toString(new Float(bytesIn/secondsPassed).intValue());
						else
							detailedEntryStringArr[4]=Integer.toString(new Float(bytesIn/DAILY_SECONDS).intValue());
						
						// Outgoing bytes follow the same today-versus-past rule, testing entryYear
						// and entryJulianDay again.
						float bytesOut=IbmToJava.convertHex(input.readInt());
						detailedEntryStringArr[5]=Float.toString(bytesOut);
						if (entryYear==presentYear && entryJulianDay==presentJulianDay)
							detailedEntryStringArr[6]=Integer.toString(new Float(bytesOut/secondsPassed).intValue());
						else
							detailedEntryStringArr[6]=Integer.toString(new Float(bytesOut/DAILY_SECONDS).intValue());						
						
						
						// Daily arrays hold 7 strings against 6 for hourly, and debug depends on
						// that difference through its reportType offset.
						detailEntryVector.addElement(detailedEntryStringArr);
						

					}//end for
				}//end else if reportType
			}//end if returnCode==0				
			else if (returnCode==20)
				//report successful, but no entries to report
				commandResult=0;
			else 
				commandResult=-2147483647; //chn_tcpip
		}//end try	
		catch (UnknownHostException u) {
			// Caught before IOException, its superclass, so a failed host lookup gets its own
			// code.
			commandResult=-2;
		}
		catch (IOException i) {
			commandResult=-4;
		}
		catch (Exception e) {
			// Covers runtime failures such as undersized output arrays; -2147483647 is
			// Integer.MIN_VALUE + 1, the same code used for unexpected host return codes.
			commandResult=-2147483647;
		}
		// Reached after success and after every caught failure. Input, output and socket can still
		// be null here if the failure came before they were created.
		CFunctions.closeStream(input,output,socket);			

		//return commandResult
		return commandResult;		
	}//end Command 12b

	/**
	 * Prints the stored results to standard error. The summary slots are printed whatever the
	 * return code was, so after a failed call slots 2–3 and intData[0] hold whatever the caller
	 * had put there.
	 */
	public static void debug(short reportType,
							int[] intData,
							short[] shortData,
							Object[] objectData,
							Vector detailEntryVector){
	
		try{							
		
			//prelim statements
			String report="";
			// An unknown type still prints its message as the title, and the detail section below
			// is skipped.
			if (reportType==HOURLY_REPORT)
				report="Hourly Report for EE Thru99 History";
			else if (reportType==DAILY_REPORT)
				report="Daily Report for EE Thru99 History";
			else report="Invalid parameter given for EE Thru99 History.  " +
						"Use (short) reportType = 2 for Hourly Report and (short) reportType = 3 for Daily Report.";
		
			System.err.println("==========RESULT OF COMMAND_12b: " +
							   report +
							   "==========");
			
			System.err.println("");
			System.err.println("SUMMARY DATA");
			System.err.println("########################");
			System.err.println("return code:");
			System.err.println("**********"+shortData[0]);
			System.err.println("reason code:");
			System.err.println("**********"+shortData[1]);
			System.err.println("reply buffer length:");
			System.err.println("**********"+shortData[2]);		
			System.err.println("product ID code:");
			System.err.println("**********"+intData[0]);
			System.err.println("number of entries:");
			System.err.println("**********"+shortData[3]);
			System.err.println("application name:");
			System.err.println("**********"+ objectData[0]);	
	
			// Details print only for the two known types, because the element layout differs
			// between them.
			if (reportType==HOURLY_REPORT || reportType==DAILY_REPORT)
			{
				
				
				System.err.println("");
				System.err.println("DETAILED DATA FOR EACH ENTRY OF THE: " +
								   report);
				System.err.println("########################");
				// Counts the Vector rather than shortData[3], so every array the Vector holds is
				// printed, including ones from earlier calls.
				int numOfEntries=detailEntryVector.size();
				if (numOfEntries != 0)
				{
					int numOfDetails=((String[])detailEntryVector.elementAt(0)).length;
					String[] details=null;
					int i=0;									
				 
					while (i<numOfEntries){
						details=(String[])detailEntryVector.elementAt(i);
						System.err.println("");
						System.err.println("** Details for entry number: " + i + " **");
						
						// Hourly arrays start with one leading field (hour), daily arrays with two
						// (year and day).
						if (reportType == HOURLY_REPORT){
							System.err.println("hour (0-23):");
							System.err.println("**********"+details[0]);
						}
						else {
							System.err.println("year (200x):");
							System.err.println("**********"+details[0]);
						  	System.err.println("day (0-366):");
						  	System.err.println("**********"+details[1]);
						}
						// reportType minus 1 is the first shared index: 1 for hourly and 2 for
						// daily. The last read, j+4, is then 5 or 6, each array's final element.
						int j=reportType-1;			//daily has 2 more entries so we need to offset
						System.err.println("port number:");
						System.err.println("**********"+details[j++]);
						System.err.println("bytes in:");
						System.err.println("**********"+details[j++]);  	
						System.err.println("bytes in thruput (bytes/second):");
						System.err.println("**********"+details[j++]);  	
						System.err.println("bytes out:");
						System.err.println("**********"+details[j++]); 
						System.err.println("bytes out thruput (bytes/second):");
						System.err.println("**********"+details[j]); 
					i++;
					}//end while	
				}
				else System.err.println("There are no entries for this report.");
			}
	
		}//end try
		catch (Exception e){System.err.println("Error in printing RESULTS OF COMMAND_12b");};	
	}//end debug							
}//end classname
