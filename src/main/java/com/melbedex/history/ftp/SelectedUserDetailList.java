/*
 * Fetches the individual FTP transfer records for one IPv4 address from a reporting host and
 * renders them as an HTML table, one row per transfer. The host address and port come from the
 * HTTP session. The public method writes a fixed 64-byte binary request over a TCP socket, reads a
 * return code and an entry count, and then decodes that many fixed-size records, turning EBCDIC
 * text bytes into strings and working out throughput per row. A host lookup failure, an I/O
 * failure or a reply with no entries yields a formatted error page instead of the table. Static
 * fields hold the resource strings, locale and date pattern shared by all labels and titles.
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
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpSession;

public class SelectedUserDetailList
{
	/**
	 * Lookup table handed to the locale bundle below; every column label, title pattern and the
	 * list title in this class are read from it by key.
	 */
	private static Hashtable resourceTable = new Hashtable();
	private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable,
			"resources.com.melbedex.history.ftp.Ftp");
	private static Locale locale = utilityLocaleBundle.getLocale();
	/**
	 * Short date pattern shown under the date column heading so the reader knows the order of the
	 * date fields.
	 */
	private static String datePattern = Localizer.getShortDatePattern(locale, true);
	
	/**
	 * Needs session attributes "<hostName>-HostAddress", "<hostName>-Port" and "Company"; a
	 * missing one makes toString throw NullPointerException before any socket is opened. Returns
	 * either the table markup or an error page, never null.
	 */
	public static StringBuffer getFTPDetails (String hostName, short startDay, short startJulDay, int startMonth,
			short startYear, short startHour, short endHour, String clientOrServer,
	        String addressToGet, short ReportType, 
	        short ReportSpan, String ReportName, HttpSession session)
	{
		NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
		String hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
		String portToDo = session.getAttribute(hostName + "-Port").toString();
		// The port must parse as a signed short (at most 32767); otherwise parseShort throws
		// NumberFormatException, which none of the catch blocks handle.
		short PortIn = (short) Short.parseShort(portToDo);
		String company = (String) session.getAttribute("Company").toString();
		String FTPCount = "";
		int s = 0;
		int CmdByte1 = 0; 
		String [] FTime = new String[250];
		int NoEntries = 0;
		int startMinutes = 0;
		String TimeToGraph = " ";
		String title = (String)resourceTable.get("selectedUserDetailListTitle");
		StringBuffer RPage = new StringBuffer();
		// Two message slots filled by the CErrors helpers and read only when building the error
		// page at the end.
		String [] Errors = new String[2];
		StringBuffer Page = new StringBuffer();
		long maxChart = 0;
		long xTick = 0;
		int k = 0;
		int NumFTime = 0;
		
		Socket echoSocket = null;
        InetAddress iAddr = null;
        OutputStream rawOut = null;
        InputStream rawIn = null;
        InputStream datain = null;
        BufferedOutputStream buffOut = null;
        boolean gotError = false;
        // Becomes true only when the reply announces at least one entry; it decides between
        // returning the table and returning the error page.
        boolean GotData = false;
        try 
		{ 
        	iAddr = InetAddress.getByName(hostToDo);
            echoSocket = new Socket(iAddr, PortIn);
            rawOut = echoSocket.getOutputStream();
            rawIn = echoSocket.getInputStream();
            buffOut = new BufferedOutputStream(rawOut);
            DataOutputStream dOut = new DataOutputStream (buffOut);
            DataInputStream dInBuf = new DataInputStream (rawIn);
        	// Four fixed code bytes sent after the port and length fields of the request header.
        	int PCode1 = 254;
        	int PCode2 = 254;
        	int PCode3 = 3;
        	int PCode4 = 17;
        	
        	// COMMANDCODE -  setting to 89 for HistoryListDetailReport
        	short CommandCode = 89;
            // use 105 when the report is for the client side
        	if (utilityLocaleBundle.compareTo(clientOrServer, "Client") == 0)
        	{
        		CommandCode = 105;
        	}
        	
        	String UserID = "12345678";
        	String Password = "12345678";
        	String Reserved = "1234567890123456";

        	// Counts the whole request: 12 header bytes (4 zeros, port, length, 4 codes) plus 52
        	// body bytes (command 2, user 8, password 8, span 2, start year 2, start day 2, end
        	// year 2, end day 2, two hours 4, reserved 16, address 4) gives 64.
        	short DataLength = 64;
        	// DataOutputStream writes shorts high byte first, so every numeric field goes out in
        	// big-endian order.
        	dOut.write(0);
        	dOut.write(0);
        	dOut.write(0);
        	dOut.write(0);
        	
        	dOut.writeShort(PortIn);
        	dOut.writeShort(DataLength);
        	dOut.write(PCode1);
        	dOut.write(PCode2);
        	dOut.write(PCode3);
        	dOut.write(PCode4);
       
        	dOut.writeShort(CommandCode);

            // 8 bytes for the user id and password 
        	dOut.writeBytes(UserID);
            // writeBytes sends only the low byte of each char, so these 8-character strings take
            // exactly 8 bytes each, as the fixed layout requires.
            dOut.writeBytes(Password);
        	
        	// Report span - weekly is 3, daily is 2
        	dOut.writeShort(ReportSpan);
        	
        	// starting year
            dOut.writeShort(startYear);
            
        	// Start Day of Week or Julian Day 
        	dOut.writeShort(startJulDay);
        	// The end day defaults to the start day and is adjusted below for weekly spans and for
        	// end hours past midnight.
        	short endJulDay = startJulDay;
        	// if this is weekly data, add 6 to start Day of week.
        	if (ReportSpan == 3)
        	{
        		// A week covers seven days, for example start day 360 gives end day 366 before the
        		// year-end check.
        		endJulDay = (short)(startJulDay+6);
        	}
        	else
        	{
        		// if this is daily data and user has selected a time passed midnight,
        		// need to take any hours over 23 into
        		// 00:xx for the next day  so 35:30 should show as 11:30 the
        		// next day (Julian day + 1)
        		if (endHour > 23)
        		{
        			// Only one day of overflow is handled: end hour 35 becomes 11 on the next
        			// Julian day.
        			endHour = (short)(endHour-24);
        			endJulDay++;
        		}
        	}
        	short endYear = startYear;
        	// isLeapYear expects a full year number, so startYear must not be a two-digit year.
        	GregorianCalendar gCal = new GregorianCalendar();
        	if (gCal.isLeapYear(startYear))
        	{
        		if (endJulDay > 366)
        		{
        			endYear++;
        			// Rolls into the next year, for example day 364 + 6 = 370 in a leap year
        			// becomes day 4.
        			endJulDay = (short)(endJulDay - 366);
        		}
        	}
        	else
        	{
        		if (endJulDay > 365)
        		{
        			endYear++;
        			// Same rollover for a 365-day year, so day 363 + 6 = 369 becomes day 4.
        			endJulDay = (short)(endJulDay - 365);
        		}
        	}
        	// next 2 fields are the ending year and julian day of 
        	// the report
            dOut.writeShort(endYear);
            dOut.writeShort(endJulDay);
         	
        	// hours to graph
        	dOut.writeShort(startHour);
        	dOut.writeShort(endHour);
        	
        	// next 16 bytes are reserved
        	dOut.writeBytes(Reserved);
        	
        	// 4 bytes for IPv4 address
        	int A1 = CFunctions.parseAddressField1(addressToGet);
        	// Each of the four octets is sent with write, which keeps only the low 8 bits of the
        	// int.
        	int A2 = CFunctions.parseAddressField2(addressToGet);
        	int A3 = CFunctions.parseAddressField3(addressToGet);
        	int A4 = CFunctions.parseAddressField4(addressToGet);

        	dOut.write(A1);
         	dOut.write(A2);
        	dOut.write(A3);
        	dOut.write(A4);

        	// The buffered stream holds the request until this flush; without it the host would
        	// receive nothing and the first readShort would block.
        	dOut.flush();
            
       		DataInputStream input = new DataInputStream(echoSocket.getInputStream());

     		// The reply starts with two shorts; only RC decides whether a count header follows.
     		short RC = input.readShort();
        	short ReturnCodeIn = input.readShort();
            
            // an RC of 0 is good
      		if (RC == 0)
       		{
      			// For RC 0 a 10-byte header follows; only the entry count is kept, and the other
      			// fields are read just to advance the stream. With any other RC the count stays 0,
      			// so no records are read.
      			short NumParasIn = input.readShort();
       			int RecLen = input.readInt();
       			short NoEntriesIn = input.readShort();
       			NoEntries = NoEntriesIn;
       			short SpareIn = input.readShort();
       		}
            
            int InBytes = 0;
            double TTime = 0.0;
            int TransmitTime = 0;
            String TransmitStr = " ";
        	int YearOut = 0;
        	String DsnIn = " ";
        	String MemberIn = " ";
        	String AbnormalEndIn = " ";
        	boolean gotNonBlank = false;
        	String Description = " ";
        	
        	// The no-data message is prepared here but only shown if GotData stays false.
        	if (NoEntries == 0)
            {
            	CErrors.noHistoryData(Errors, "FTP");
            }
            
        	if (NoEntries > 0)
        	{
        		// there are data points and therefore the data should follow.
        		GotData = true;
        		// The heading order here must match the order of the cells appended for each
        		// record in the loop below.
        		RPage.append("<br><center><table border=2>");
        		RPage.append("<th><font size=2>" +(String)resourceTable.get("count")+"</th>");
        		RPage.append("<th><font size=2>" +(String)resourceTable.get("date")+"<br>" +datePattern+
        				"</th>" + "<th><font size=2>" +(String)resourceTable.get("startTime")+"</th>" +
        				"<th><font size=2>" +(String)resourceTable.get("endTime")+"</th>");
        		RPage.append("<th><font size=2>" +(String)resourceTable.get("dataSetName")+"</th>");
        		RPage.append("<th><font size=2>" +(String)resourceTable.get("member")+"</th>");
        		RPage.append("<th><font size=2>" +(String)resourceTable.get("totalBytes")+"</th>" +
        				"<th><font size=2>" +(String)resourceTable.get("returnCode")+"</th>");
        		RPage.append("<th><font size=2>" +(String)resourceTable.get("returnCodeDescription")+"</th>" +
        				"<th><font size=2>" +(String)resourceTable.get("transmitTime")+"</th>");
        		RPage.append("<th><font size=2>" +(String)resourceTable.get("abnormalEnd")+"</th>");
        		RPage.append("<th><font size=2>" +(String)resourceTable.get("throughput")+"</th>");
        	}
        	k = 0;
        	// Each pass consumes one 89-byte record: day 2, eight time shorts 16, data set name
        	// 44, member 8, reply 3, abnormal end 8, byte count 4, transmit time 4. A reply that
        	// ends early throws EOFException, handled as an I/O error.
        	while (NoEntries > 0)
            {
        		short DayIn = input.readShort();

                int Day = DayIn; 
                // a day before the start day belongs to the following year
                if (Day < startJulDay)
                 {
                	 // A record day below the start day means the range crossed year end, for
                	 // example start day 360 and record day 3 gives startYear + 1.
                	 YearOut = startYear +  1;
                 }
                 else
                 {
                 	YearOut = startYear;
                 }
               	String [] Dates = new String[3];
                Dates = null;
                Dates = new String[3];
               	
               	// The helper fills Dates; index 0 is used as the day and index 1 as the month.
               	CFunctions.getReverseJulian (Day, YearOut, Dates);

            	String DayOut = Dates[0];
            	String MonthOut = Dates[1];
            	
            	// StartHour 
                short Hour = input.readShort();
                // StartMinute 
                short Minute = input.readShort();
            	// StartSecond 
                short Second = input.readShort();
                // StartTT 
                short TT = input.readShort();
                // EndHour 
                short EndHour = input.readShort();
                // EndMinute 
                short EndMinute = input.readShort();
                // EndSecond 
                short EndSecond = input.readShort();
                // EndTT 
                short EndTT = input.readShort();

                DsnIn = "";
                // The data set name is always 44 bytes, decoded one byte at a time with its blanks
                // kept.
                for (s = 0; s < 44; s++)
                {
                	CmdByte1 = input.readUnsignedByte();
                	DsnIn = DsnIn + Decode.BackEBCDIC(CmdByte1);
                }

                MemberIn = "";
                s = 0;
                gotNonBlank = false;
                // Every blank character is dropped, not only trailing ones; an all-blank member
                // shows as "-".
                while (s < 8)
                {
                	CmdByte1 = input.readUnsignedByte();
                	String Str1 = Decode.BackEBCDIC(CmdByte1);
                	if (Str1.compareTo(" ") != 0)
                	{
                		gotNonBlank = true;
                		MemberIn = MemberIn + Str1;
                	}
                	s++;
                }
                if (gotNonBlank == false)
                {
                	MemberIn = "-";
                }

                String LastReply = "";
                // Three-byte reply code, shown raw and also turned into a text description.
                for (s = 0; s < 3; s++)
                {
                	CmdByte1 = input.readUnsignedByte();
                	LastReply = LastReply + Decode.BackEBCDIC(CmdByte1);
                }
 
                Description = FtpFunctions.decodeLastReply(LastReply);

                AbnormalEndIn = "";
                s = 0;
                gotNonBlank = false;
                // Same blank handling as the member field: blanks dropped, all-blank shown as "-".
                while (s < 8)
                {
                	CmdByte1 = input.readUnsignedByte();
                	String Str1 = Decode.BackEBCDIC(CmdByte1);
                	if (Str1.compareTo(" ") != 0)
                	{
                		gotNonBlank = true;
                		AbnormalEndIn = AbnormalEndIn + Str1;
                	}
                	s++;
                }
               	if (gotNonBlank == false)
                {
                	AbnormalEndIn = "-";
                }
    			InBytes = input.readInt();
        		// The raw int is passed through convertHex and the result is used as the
        		// transferred byte total.
        		TTime = IbmToJava.convertHex(InBytes);
        		double dblBytes = (double)TTime;

                TransmitTime = input.readInt();
                // The transmit time arrives as seconds and is formatted for display.
                TransmitStr = CFunctions.convertSeconds(TransmitTime);

                // Running row number starting at 1, used as the link text.
                k++;

                RPage.append("<tr><td>");

                // row for each data point
                String diagnoseUrl = "FtpDiagnose?"+
                		"Host="+hostToDo+"&HostPort="+PortIn+"&HostName="+hostName+"&Company="+company+
                		"&StartDay="+DayOut + "&StartJulDay="+startJulDay+"&StartMonth="+startMonth+
                		"&StartYear="+startYear+"&StartHour="+Hour+"&StartMinutes="+Minute+"&StartSeconds="+Second+
                		"&StartTT="+TT+"&ClientOrServer="+clientOrServer+"&Address="+addressToGet+
                		"&ReportType="+ReportType+"&ReportSpan="+ReportSpan+
                		"&ReportName="+"\""+ReportName+"\"";
                // The link carries the request context plus this record's start time so the
                // diagnose page can target one transfer. The whole URL is HTML-escaped, so each &
                // becomes &amp; inside the attribute, which browsers read back as &.
                RPage.append("<a href=\"" + escapeHtml(diagnoseUrl) + "\"><font size=2>"+k+" </A>");
                // The date cell uses the record's own day, month and derived year, not the
                // requested start date.
                RPage.append("</td><td align=right><font size=2>"+ Localizer.getCustomLocalShortDate(MonthOut, DayOut, Integer.toString(YearOut), locale) );
        		RPage.append("</td><td align=right><font size=2>"+ Localizer.getLocalTimeWithMilliSec(Hour, Minute, Second, TT, locale) + "</td>") ;
        		RPage.append("<td align=right><font size=2>"+ Localizer.getLocalTimeWithMilliSec(EndHour, EndMinute, EndSecond, EndTT, locale) + "</td>") ;
        		RPage.append("<td align=left><font size=2>" + escapeHtml(DsnIn) + "</td>");    		
        		RPage.append("<td align=left><font size=2>" + escapeHtml(MemberIn) + "</td>");
        		RPage.append("<td align=right><font size=2>" + numberFormatter.format(dblBytes) + "</td>");
        		RPage.append("<td align=left><font size=2>" + escapeHtml(LastReply) + "</td>");
        		RPage.append("<td align=left><font size=2>" + escapeHtml(Description) + "</td>");
        		RPage.append("<td align=right><font size=2>" + TransmitStr + "</td>");
        		RPage.append("<td align=left><font size=2>" + escapeHtml(AbnormalEndIn) + "</td>");
        		// calculate the throughput of the interval by dividing the size by the transmit 
        		//time(EndTime - StartTime)
        		int timeInterval = EndHour*60*60 + EndMinute*60 + EndSecond;
	            // Seconds between start and end time of day; hundredths (TT) are ignored here.
	            timeInterval = timeInterval - (Hour*60*60 + Minute*60 + Second);
	            // a transfer that ends past midnight wraps into the next day
	            if (timeInterval < 0)
	            {
	            	// For example start 23:59:50 and end 00:00:10 give 10 − 86390 = −86380, plus
	            	// 86400 = 20 seconds.
	            	timeInterval = timeInterval + 24*60*60;
	            }
	            // divide bytes by seconds and put in thousands
	            double thruput = 0;
	            // A zero interval leaves throughput at 0 instead of dividing by zero; 500000 bytes
	            // over 20 seconds shows 25.
	            if (timeInterval > 0)
	            {
	            	thruput = (dblBytes/timeInterval)/1000;
	            }
        		RPage.append("<td align=right><font size=2>" + numberFormatter.format(thruput) + "</td>");
        		
        		
        		RPage.append("</tr>");

                // Counting down to zero stops the loop after exactly the announced number of
                // records.
                NoEntries--;
            }
        	RPage.append("</table>");
            // Closing the input stream also closes the socket.
            input.close();
            echoSocket.close();
		} 
        catch (UnknownHostException e) 
        {
        	// Raised by the lookup before any connection, so GotData is still false and the error
        	// page is returned.
        	CErrors.unknownHostError(Errors, hostToDo, PortIn);
        	gotError = true;
        } 
        catch (IOException e) 
        {
        	CErrors.IOError(Errors, hostToDo, PortIn);
        	gotError = true;
        	// Clearing GotData means a reply cut off partway returns the error page rather than a
        	// partial table.
        	GotData = false;
		} 
        finally
        {
            // Runs on every path; closing an already closed socket has no further effect.
            if (echoSocket != null)
            {
                try { echoSocket.close(); } catch (IOException e) { }
            }
        }
        
		// The title uses the requested start date, not dates from the records.
		String startDate = Localizer.getCustomLocalShortDate(startMonth, startDay, startYear, locale);
		
		Object [] msgArgs = {title, addressToGet, hostToDo};
		// Pattern customTitle5 combines the list title, the address and the host.
		title = MessageFormat.format((String)resourceTable.get("customTitle5"),msgArgs);
			
	       // Set title of jsp based on report span
			if (ReportSpan == 3)
        	{
        		title = title + " " + startDate + " - " + TimeToGraph;
        	}
        	// Daily titles show endHour after any past-midnight adjustment, so a requested 35
        	// appears as 11.
        	if (ReportSpan == 2)
        	{
        		Object [] msgArgs2 = {title, startDate, Integer.toString(startHour),
        				Integer.toString(endHour)};
        		title = MessageFormat.format((String)resourceTable.get("customTitle6"),msgArgs2);
        	}
        	if (ReportSpan == 1)
        	{
        		// Hourly titles show only the start hour, formatted for the locale.
        		Object [] msgArgs2 = {(String)resourceTable.get("hour"), numberFormatter.format(startHour)};
        		title = title + " " + startDate + " - " + MessageFormat.format((String)resourceTable.get("timeLabel"),msgArgs2);
        	}
        	
        if (GotData)
        {
        	// got data back from the server, return the table of entries
        	Page.append(RPage);
        }
        else
        {
        	String Error1 = Errors[0];
        	String Error2 = Errors[1];
        	// Fixed code passed with the two messages and the company to build the error page.
        	String Code1 = "592";
        	Page = CErrors.formatError(Error1, Error2, Code1, company);
        }
        return Page;
	}		

	/**
	 * Replaces the five HTML-special characters with entities, for example "A&B" becomes
	 * "A&amp;B"; null is returned unchanged and other characters are copied as they are.
	 */
	private static String escapeHtml(String text)
	{
		if (text == null)
		{
			return null;
		}
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
}
