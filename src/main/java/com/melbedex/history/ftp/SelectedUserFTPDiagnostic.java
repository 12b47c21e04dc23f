/*
 * Fetches one FTP history record from a remote service over a raw socket and renders it as an HTML
 * fragment. getFTPDiagnostic reads the host, port and company from the HTTP session and writes a
 * fixed binary request. It then reads a big-endian reply whose return code decides between parsing
 * a fixed-layout record and building an error page through CErrors. Text in the record arrives one
 * byte per character and is decoded with Decode.BackEBCDIC. Labels come from resourceTable, and
 * escapeHtml is applied to the decoded text before it enters the page.
 */
package com.melbedex.history.ftp;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.FtpFunctions;
import com.melbedex.util.IbmToJava;
import com.melbedex.util.Localizer;
import com.melbedex.util.UtilityLocaleBundle;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpSession;

public class SelectedUserFTPDiagnostic
{
	/**
	 * Declared before utilityLocaleBundle because static initializers run in textual order and the
	 * bundle constructor receives this table. Every page label is looked up here by key, and a
	 * missing key yields null, which string concatenation prints as the text null.
	 */
	private static Hashtable<String, String> resourceTable = new Hashtable<String, String>();
	static private UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, "resources.com.melbedex.history.ftp.Ftp");
	/**
	 * Needs the bundle above to exist first; this one locale drives the number formatter and every
	 * date and time string.
	 */
	private static Locale locale = utilityLocaleBundle.getLocale();
	private static String datePattern = Localizer.getShortDatePattern( locale, true );

	/**
	 * Returns the record page, or the page from CErrors.formatError when no record was parsed or
	 * an error was recorded. The session lookups and the port parse run outside the try block. A
	 * missing attribute (toString on null) or a port above 32767 therefore throws out of the
	 * method instead of becoming an error page.
	 */
	public static StringBuffer getFTPDiagnostic(String hostName, short startDay, short startJulDay, int startMonth, short startYear, short startHour, short startMinute, short startSeconds, short startTT, String clientOrServer, String addressToGet, short ReportType, short ReportSpan, String ReportName, HttpSession session)
	{
		NumberFormat numberFormatter = NumberFormat.getNumberInstance( locale );
		String hostToDo = session.getAttribute(hostName + "-HostAddress" ).toString();
		String portToDo = session.getAttribute(hostName + "-Port" ).toString();
		short portIn = Short.parseShort( portToDo );
		String company = session.getAttribute( "Company" ).toString();
		
		String[] FTime = new String[250];
		int i = 0;
		String TimeToGraph = " ";
		StringBuffer page = new StringBuffer();
		// Filled with two message strings by whichever CErrors helper runs; both elements stay
		// null when the reply codes match none of the handled cases.
		String[] MyErrors = new String[2];
		Socket echoSocket = null;
		InetAddress iAddr = null;
		boolean gotError = false;
		boolean GotData = false;

		String startDate = Localizer.getCustomLocalShortDate( startMonth, startDay, startYear, locale );
		String title = "";
		if (ReportSpan == 2)
		{
			Object[] messageArguments = { startDate };
			title = MessageFormat.format( resourceTable.get( "customTitle7" ), 
					                      messageArguments ) + " - " + TimeToGraph;
		}
		if (ReportSpan == 1)
		{
			Object[] messageArguments = { startDate };
			Object[] timeArguments = { resourceTable.get( "hour" ), Integer.toString( startHour ) };
			title = MessageFormat.format( resourceTable.get( "customTitle7" ), messageArguments )
					+ " - " + 
					MessageFormat.format( resourceTable.get( "timeLabel" ), timeArguments );
		}
	
	/* read data in */
	String DsnIn, LclUserID, AbnormalEndIn, MemberIn, Subcommand;
	int InBytes, TransmitTime;
	float TotInBytes;
	double dblBytes;
	String DataRead, DataMode;
	String DataSetType, DataFormat, Description;
	
	try
	{
			// A failed name lookup lands in the UnknownHostException catch. Connect or read
			// failures land in the IOException catch, including a reply that ends early, which
			// raises EOFException from the DataInputStream reads.
			iAddr = InetAddress.getByName( hostToDo );
			echoSocket = new Socket(iAddr, portIn);
			OutputStream rawOut = echoSocket.getOutputStream();
			InputStream rawIn = echoSocket.getInputStream();
			BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
	    	DataOutputStream dOut = new DataOutputStream(buffOut);
	    	DataInputStream dIn = new DataInputStream(rawIn) ;
	    	int PCode1 = 254;
	    	int PCode2 = 254;
	    	int PCode3 = 3;
	    	int PCode4 = 17;
	    	short CommandCode = 90;
	    	// The command code in the header depends only on whether clientOrServer compares equal
	    	// to Client.
	    	if (utilityLocaleBundle.compareTo( clientOrServer, "Client" ) == 0)
			{
	    		CommandCode = 106;
			}
	    	String UserID = "12345678";
	    	String Password = "12345678";
	    	String Reserved = "1234567890123456";
	    	// Counting every byte written below gives a 30-byte header plus 42 bytes of command
	    	// data, 72 in all, so this value matches the full request length. Adding or removing a
	    	// field means changing it.
	    	short DataLength = 72;
	
	/* write header data out */
		dOut.write(0);
		// Header order: four zero bytes, port (2), length (2), four code bytes, command (2), then
		// two 8-byte text fields; multi-byte values are big-endian.
		dOut.write(0);
		dOut.write(0);
		dOut.write(0);
		dOut.writeShort(portIn);
		dOut.writeShort(DataLength);
		dOut.write(PCode1);
		dOut.write(PCode2);
		dOut.write(PCode3);
		dOut.write(PCode4);
		dOut.writeShort(CommandCode);
		
		// writeBytes keeps only the low byte of each char, so each 8-character string becomes
		// exactly 8 bytes.
		dOut.writeBytes(UserID);
		
		dOut.writeBytes(Password);
		
		/* command specific data out */
		dOut.write(0);
		dOut.write(0);
		dOut.writeShort(startYear);
		
		dOut.writeShort(startJulDay);
		
		// The end date repeats the start date, so the request covers a single Julian day.
		short endDay = startJulDay;
		short endYear = startYear;
		dOut.writeShort(endYear);
		
		dOut.writeShort(endDay);
		
		/* start time */
		dOut.writeShort(0);
		
		dOut.writeShort(23);
		dOut.writeBytes( Reserved );
		
		// write sends only the low 8 bits of its int, so each parsed field goes out as one byte
		// and any value above 255 is truncated.
		int A1 = CFunctions.parseAddressField1( addressToGet );
		int A2 = CFunctions.parseAddressField2( addressToGet );
		int A3 = CFunctions.parseAddressField3( addressToGet );
		int A4 = CFunctions.parseAddressField4( addressToGet );
		
		dOut.write( A1 );
		dOut.write( A2 );
		dOut.write( A3 );
		dOut.write( A4 );
		// Time fields are mixed width: hour as a short, a zero byte and one minute byte, seconds
		// as a short, then a zero byte and one tenths byte, 8 bytes in all.
		dOut.writeShort(startHour);
		int minusOne = 0;
		dOut.write( minusOne ); 
		dOut.write(startMinute);
		short startSec = startSeconds;
		dOut.writeShort(startSec);
		minusOne = 0;
		dOut.write( minusOne );
		dOut.write(startTT);
		
		// Required because dOut sits on a BufferedOutputStream; without it the request can stay
		// buffered while the reply read below blocks.
		dOut.flush();
		// Reads go straight to the socket stream, so each readShort or readInt blocks until its
		// bytes arrive.
		DataInputStream input = new DataInputStream(echoSocket.getInputStream());
	
		short RC = input.readShort();
		short Reason = input.readShort();
	
		// On success a 10-byte preamble precedes the record; its values are discarded, and InBytes
		// is overwritten when the record is read.
		if (RC == 0 && Reason == 0)
		{
			short ReservedIn = input.readShort();
			InBytes = input.readInt();
			ReservedIn = input.readShort();
			
			ReservedIn = input.readShort();
		}
	
		int CmdByte1 = 0;
		
		String EndDayOut = "";
		String EndMonthOut = "";
		String EndYearOut = "";
		String DayOut = "";
		String MonthOut = "";
		int YearOut = 0;
	
		String TransmitStr = "";
		String DayIn = "";
		
		String FTPCount = "";
		int NoEntries = 0;
		int NumFTime = 0;
		int Day = 0;
		int startMinutes = 0;
		boolean addOneToEndDay = false;
	
		/* return code 20 means no data for the requested entry */
		if (RC == 20 | Reason == 20)
		{
			// This message is set whenever either code is 20. With RC 20 and no other error,
			// GotData stays false, so the error page is still returned.
			CErrors.noSpecificHistoryData( MyErrors, startDate, Localizer.getLocalTimeWithMilliSec( Integer.parseInt(Short.toString( startHour )), Integer.parseInt(Short.toString( startMinute )), Integer.parseInt(Short.toString( startSeconds )), Integer.parseInt(Short.toString( startTT )), locale ), addressToGet );
		}
	
		// RC 20 is left out here so the no-data message stands. A positive RC with Reason 20 calls
		// both helpers, this one last. A negative RC, or RC 0 with a Reason other than 0 or 20,
		// sets no message, yet still ends in formatError because GotData stays false.
		if (RC > 0 && RC != 20)
		{
			CErrors.commandError( MyErrors, "FTP diagnostic data", RC, Reason );
			gotError = true;
		}
	
		if (RC == 0 && Reason == 0)
		{
			GotData = true;
	
			/* start date */
			DayIn = Short.toString(input.readShort());
				
			Day = Integer.parseInt(DayIn);	
			YearOut = startYear;
			// A returned Julian day before the requested one is taken as next year: requested day
			// 365 and returned day 2 give YearOut = startYear + 1.
			if (Day < startJulDay)
			{
				YearOut++;
			}
				
			String[] Dates = null;
			Dates = new String[3];

			// The code reads Dates[0] as day, Dates[1] as month and Dates[2] as year.
			boolean gotIt = CFunctions.getReverseJulian(Day, YearOut, Dates );
			DayOut = Dates[0];
			MonthOut = Dates[1];
			
			String StartHour = Short.toString(input.readShort());
			String StartMinute = Short.toString(input.readShort());
			String StartSecond = Short.toString(input.readShort());
			String StartTen = Short.toString(input.readShort());
	
			/* end date */
			String EndHour = Short.toString(input.readShort());
			String EndMinute = Short.toString(input.readShort());
			String EndSecond = Short.toString(input.readShort());
			String EndTen = Short.toString(input.readShort());
	
			/* an end time earlier than the start time falls on the next day */
			int eHour = Integer.parseInt( EndHour );
			int sHour = Integer.parseInt( StartHour );
			int eMin = Integer.parseInt( EndMinute );
			int sMin = Integer.parseInt( StartMinute );
			addOneToEndDay = false;
			// Example: start 23:50 and end 00:10 give eHour 0 < sHour 23, so Day is incremented.
			// Start 10:30 and end 10:15 trigger it through the minute check, and identical times
			// do not.
			if (eHour < sHour)
			{
				addOneToEndDay = true;
			}
			else
				if (eHour == sHour)
					if (eMin < sMin)
					{
						addOneToEndDay = true;
					}
	
			if (addOneToEndDay)
					Day++;
			
			gotIt = CFunctions.getReverseJulian(Day, YearOut, Dates );
			EndDayOut = Dates[0];
			EndMonthOut = Dates[1];
			EndYearOut = Dates[2];
	
			DsnIn = "";
			// Reads must follow the server layout exactly: 44-byte name, 8-byte member, 3-byte
			// reply, 8-byte abend, two 4-byte ints, 4-byte subcommand, 8-byte user, three code
			// bytes, then a second 44-byte name and 8-byte member. A wrong count shifts every
			// later field.
			for (i=0;i<44;i++)
			{
				CmdByte1 = (int)input.readUnsignedByte();
				DsnIn = DsnIn + Decode.BackEBCDIC(CmdByte1);
			}
	
			// Starting from a space makes the result one character longer than the bytes read. The
			// same holds for the abend, subcommand, user and second member strings, while the
			// names and the reply start empty.
			MemberIn = " ";
			for (i=0;i<8;i++)
			{
				CmdByte1 = (int)input.readUnsignedByte();
				MemberIn = MemberIn + Decode.BackEBCDIC(CmdByte1);
			}
			
			String LastReply = "";
			for (i=0;i<3;i++)
			{
				CmdByte1 = (int)input.readUnsignedByte();
				LastReply = LastReply + Decode.BackEBCDIC(CmdByte1);
			}
			// The same 3-character reply is also shown unchanged on the page as the return code.
			Description = FtpFunctions.decodeLastReply( LastReply );
			
			AbnormalEndIn = " ";
			for (i=0;i<8;i++)
			{
				CmdByte1 = (int)input.readUnsignedByte();
				AbnormalEndIn = AbnormalEndIn + Decode.BackEBCDIC(CmdByte1);
			}
			InBytes = input.readInt();
			// The raw int passes through IbmToJava.convertHex and is widened to double so
			// numberFormatter can apply the locale's grouping.
			TotInBytes = IbmToJava.convertHex( InBytes );
			dblBytes = TotInBytes;
			
			TransmitTime = input.readInt();
			TransmitStr = CFunctions.convertSeconds( TransmitTime );
			
			Subcommand = " ";
			for (i=0;i<4;i++)
			{
				CmdByte1 = (int)input.readUnsignedByte();
				Subcommand = Subcommand + Decode.BackEBCDIC(CmdByte1);
			}
			
			LclUserID = " ";
			for (i = 0; i < 8; i++)
			{
					CmdByte1 = (int)input.readUnsignedByte();
					LclUserID = LclUserID + Decode.BackEBCDIC( CmdByte1 );
			}
			
			CmdByte1 = (int)input.readUnsignedByte();
			DataRead = Decode.BackEBCDIC( CmdByte1 );
			DataFormat = " ";
			// An unmatched byte leaves DataFormat, and likewise DataMode below, as a single space,
			// while the set type falls back to sequential for any byte other than P or H.
			if ( utilityLocaleBundle.compareTo( DataRead, "A" ) == 0 )
			    DataFormat = resourceTable.get( "ASCII" );
			else if ( utilityLocaleBundle.compareTo( DataRead, "E" ) == 0 )
				DataFormat = resourceTable.get( "EBCDIC" );
			
			CmdByte1 = (int)input.readUnsignedByte();
			DataRead = Decode.BackEBCDIC( CmdByte1 );
			DataMode = " ";
			if ( utilityLocaleBundle.compareTo( DataRead, "S" ) == 0 )
			    DataMode = resourceTable.get( "stream" );
			else if ( utilityLocaleBundle.compareTo( DataRead, "B" ) == 0 )
				DataMode = resourceTable.get( "block" );
			else if ( utilityLocaleBundle.compareTo( DataRead, "C" ) == 0 )
				DataMode = resourceTable.get( "compressed" );
			
			CmdByte1 = (int)input.readUnsignedByte();
			DataRead = Decode.BackEBCDIC( CmdByte1 );
			DataSetType = " ";
			if ( utilityLocaleBundle.compareTo( DataRead, "P" ) == 0 )
			    DataSetType = resourceTable.get( "partitioned" );
			else if ( utilityLocaleBundle.compareTo( DataRead, "H" ) == 0 )
				DataSetType = resourceTable.get( "HFS" );
			else
				DataSetType = resourceTable.get( "sequential" );
			
			String DsnIn2 = "";
			for (i=0;i<44;i++)
			{
				CmdByte1 = (int)input.readUnsignedByte();
				DsnIn2 = DsnIn2 + Decode.BackEBCDIC(CmdByte1);
			}
	
			String MemberIn2 = " ";
			for (i=0;i<8;i++)
			{
				CmdByte1 = (int)input.readUnsignedByte();
				MemberIn2 = MemberIn2 + Decode.BackEBCDIC(CmdByte1);
			}
					
	/* build output page */
			page.append("<br><table border=2 width=100%><tr>");
			page.append( "<td bgcolor=ffec67><font size=2><b>" + resourceTable.get( "startDateLabel" ) + "</b></font></td>" );
			// Month is passed first, matching how Dates was unpacked above.
			page.append( "<td align=left valign=top><font size=2>" + Localizer.getCustomLocalShortDate( MonthOut,DayOut, Integer.toString( YearOut ), locale ) + "</td>" );
			page.append( "<td> </td>" );
			page.append( "<td bgcolor=ffec67><font size=2><b>" + resourceTable.get( "startTimeLabel" ) + "</b></font></td>" );
			page.append( "<td align=left valign=top><font size=2>" + Localizer.getLocalTimeWithMilliSec( Integer.parseInt( StartHour ), Integer.parseInt( StartMinute ), Integer.parseInt( StartSecond ), Integer.parseInt( StartTen ), locale ) + "</td>" );
			
			page.append( "<td bgcolor=ffec67><font size=2><b>" + resourceTable.get( "endDateLabel" ) + "</b></td>" );
			page.append( "<td align=left valign=top><font size=2>" + Localizer.getCustomLocalShortDate( EndMonthOut,EndDayOut, EndYearOut, locale ) + "</td>");
			page.append( "<td> </td>" );
			page.append( "<td bgcolor=ffec67><font size=2><b>" + resourceTable.get( "endTimeLabel" ) + "</b></td>" );
			page.append( "<td align=left valign=top><font size=2>" + Localizer.getLocalTimeWithMilliSec( Integer.parseInt( EndHour ), Integer.parseInt( EndMinute ), Integer.parseInt( EndSecond ), Integer.parseInt( EndTen ), locale ) + "</td>" );
			page.append( "</tr>" );
	
			page.append( "</table>" );
			page.append( "<br>" );
			
			page.append( "<table border=0>" );
			page.append( "<tr><td valign=top>" );
			page.append( "<table border=0>" +
			  	         "<tr>" );
			page.append( "<td bgcolor=ffec67><font size=3><b>" + resourceTable.get( "ftpBaseStatistics" ) + "</b></font><br>" );
			page.append( "</td></tr></table>" );
			page.append( "<table border=0><tr>" );
			page.append( "<td valign=top><font size=2><b>" + resourceTable.get( "ftpSubcommandLabel" ) + "</b></font></td>" );
			// escapeHtml wraps the strings decoded from the reply; localized labels and
			// Description are inserted as they are.
			page.append( "<td valign=top><font size=2>" + escapeHtml( Subcommand ) + "</td></tr><tr>" );
			page.append( "<td valign=top><font size=2><b>" + resourceTable.get( "userIDLabel" ) + "</b></font></td>" );
			page.append( "<td valign=top><font size=2>" + escapeHtml( LclUserID ) + "</font></td></tr><tr>" );
			page.append( "<td valign=top><font size=2><b>" + resourceTable.get( "totalBytesLabel" ) + "</b></td>" );
			page.append( "<td align=left valign=top><font size=2>" + numberFormatter.format( dblBytes ) + "</font></td></tr><tr>" );
	
			page.append( "<td valign=top><font size=2><b>" + resourceTable.get( "transmitTimeLabel" ) + "</b></font></td>" );
			page.append( "<td valign=top><font size=2>" + TransmitStr + "</font></td>" );
			page.append( "</tr>" );
	
			page.append( "</table>" );
			page.append( "<br>" );
			page.append( "<table border=0><tr>" );
			page.append( "<td bgcolor=ffec67><font size=3><b>" + resourceTable.get( "returnCodes" ) + "</b></font><br>" );
			page.append( "</td></tr></table>" );
			page.append( "<table border=0><tr><td valign=top><font size=2><b>" + resourceTable.get( "returnCodeLabel" ) + "</b></font></td>" );
			page.append( "<td align=left valign=top><font size=2>" + escapeHtml( LastReply ) + "</font></td></tr><tr>" );
			page.append( "<td valign=top><font size=2><b>" + resourceTable.get( "descriptionLabel" ) + "</b></font></td>" );
			page.append( "<td valign=top><font size=2>" + Description + "</font></td></tr><tr>" );
			page.append( "<td valign=top><font size=2><b>" + resourceTable.get( "abnormalEndLabel" ) + "</b></font></td>" );
			page.append( "<td align=left valign=top><font size=2>" + escapeHtml( AbnormalEndIn ) + "</font></td></tr>" );
			page.append( "</table>" );
			page.append( "<br>" );
			page.append( "</td><td valign=top>" );
			page.append( "<table border=0><tr>" );
			page.append( "<td bgcolor=ffec67><font size=3><b>" + resourceTable.get( "dataSetCharacteristics" ) + "</b></font><br>" );
			page.append( "</td></tr></table>" );
			
			page.append( "<table border=0><tr>" );
			page.append( "<td valign=top><font size=2><b>" + resourceTable.get( "dataSetNameLabel" ) + "</b></td>" );
			page.append( "<td align=left valign=top><font size=2>" + escapeHtml( DsnIn ) + "</td></tr><tr>" );
			page.append( "<td valign=top><font size=2><b>" + resourceTable.get( "memberLabel" ) + "</b></font></td>" );
			page.append( "<td align=left valign=top><font size=2>" + escapeHtml( MemberIn ) + "</font></td></tr><tr>" );
			page.append( "<td valign=top><font size=2><b>" + resourceTable.get( "dataFormatLabel" ) + "</b></font></td>" );
			page.append( "<td valign=top><font size=2>" + DataFormat + "</font></td></tr>" );
			page.append( "<tr><td valign=top><font size=2><b>" + resourceTable.get( "dataModeLabel" ) + "</b></font></td>" );
			page.append( "<td valign=top><font size=2>" + DataMode + "</font></td></tr>" );
			page.append( "<tr><td valign=top><font size=2><b>" + resourceTable.get( "dataSetTypeLabel" ) + "</b></font></td>" );
			page.append( "<td valign=top><font size=2>" + DataSetType + "</font></td></tr>" );
			page.append( "<tr><td valign=top><font size=2><b>" + resourceTable.get( "secondDataSetNameLabel" ) + "</b></font></td>" );
			page.append( "<td valign=top><font size=2>" + escapeHtml( DsnIn2 ) + "</font></td></tr>" );
			page.append( "<tr><td valign=top><font size=2><b>" + resourceTable.get( "secondMemberLabel" ) + "</b></font></td>" );
			page.append( "<td valign=top><font size=2>" + escapeHtml( MemberIn2 ) + "</font></td>" );
			page.append( "</tr></table>" );
			page.append( "<br>" );
			page.append( "</td></tr></table>" );
		}   /* end good return code processing */	
	
		// Closes on success. The finally block closes the socket again when an exception skipped
		// this line, and Socket.close has no effect on a socket that is already closed.
		input.close();
		echoSocket.close();
	
	} /* End try */
	catch (UnknownHostException e)
	{
		CErrors.unknownHostError( MyErrors, hostToDo, portIn );
		gotError = true;
	}
	catch (IOException e)
	{
		CErrors.IOError( MyErrors, hostToDo, portIn );
		gotError = true;
	}
	finally
	{
		if (echoSocket != null)
		{
			try { echoSocket.close(); } catch (IOException e) { }
		}
	}
	
	// Either condition replaces the built page entirely, so a page cut short by an IOException is
	// not returned.
	if (!GotData | gotError)
	{
		page = CErrors.formatError( MyErrors[0], MyErrors[1], "592", company);
	}
		
	return page;
	}

	/**
	 * Replaces the five HTML-special characters with entities and copies all others unchanged;
	 * null yields an empty string. Example: a<b&'c' becomes a&lt;b&amp;&#39;c&#39;.
	 */
	private static String escapeHtml(String text)
	{
		if (text == null)
			return "";
		StringBuilder sb = new StringBuilder( text.length() );
		for (int k = 0; k < text.length(); k++)
		{
			char c = text.charAt( k );
			switch (c)
			{
				case '<': sb.append( "&lt;" ); break;
				case '>': sb.append( "&gt;" ); break;
				case '&': sb.append( "&amp;" ); break;
				case '"': sb.append( "&quot;" ); break;
				case '\'': sb.append( "&#39;" ); break;
				default: sb.append( c );
			}
		}
		return sb.toString();
	}
	}
