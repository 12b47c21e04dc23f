/*
 * Builds an HTML page of FTP failure history for one host, either as a table or as a graph. It
 * reads the host address and port from the session, opens a socket to a data service, writes a
 * fixed-layout binary request, then reads an entry count followed by two ints per entry. The
 * per-entry loop fills both the table rows and the comma-separated series and legend strings that
 * the graph path uses. A connection failure or an empty result leaves messages in the Errors
 * array, and the whole page is then replaced by a formatted error page. The static resource table,
 * bundle and locale supply localized labels and number formats.
 */
package com.melbedex.history.ftp;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.GFunctions;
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
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpSession;

public class TotalFailuresInfo {

	/**
	 * ReportSpan 3 gives one row per day over seven days, 2 gives one row per hour, and 1 only
	 * changes the title; ReportType 0 renders a table and 1 renders a graph.
	 */
	public static StringBuffer getFTPFailures (String hostName, short startDay, 
		short startJulDay, int startMonth, short startYear, short startHour, 
		short endHour, String clientOrServer, boolean IncludeUserAbort, 
		short ReportType, short ReportSpan,
		String ReportName, HttpSession session, int numDataPoints)
	{
		NumberFormat numberFormatter = NumberFormat.getNumberInstance (locale);
	
		// Both session attributes must be set before the call, because toString is invoked on them
		// directly.
		String hostToDo = ((session.getAttribute (hostName + "-HostAddress")).toString());
		String portToDo = ((session.getAttribute(hostName + "-Port")).toString()); 
		// The port must fit a signed short (at most 32767), or parseShort throws
		// NumberFormatException before any socket is opened.
		short PortIn = Short.parseShort(portToDo);
		
		String company = session.getAttribute("Company").toString();
		String encoding = session.getAttribute("encoding").toString();
		// Only one element is used, because the graph helper takes an array of series and this
		// report plots a single series.
		String[] FTPCount = new String[1];
		// Indexed by entry position k-1, so it holds labels for at most 250 entries.
		String [] FTime = new String [250];
		int	NoEntries = 0;
		int startMinutes = 0;
		int		printCtr = 0;
		String	TimeToGraph = " ";
		
		/* Get resources from properties */
		String title = (String) resourceTable.get("totalFailuresInfoTitle");
	
		/* String buffer to contain final report table */
		StringBuffer ReportPage = new StringBuffer ();
		String FTPLegend = "";
		StringBuffer page = new StringBuffer ();
		// Filled by the CErrors helpers, then read as message and detail by formatError at the
		// end.
		String [] Errors = new String [2];
		int k = 0;
		int NumFTime = 0;
		Socket echoSocket = null;
		InetAddress iAddr = null;
		InputStream datain = null;
		boolean gotError = false;
		boolean GotData = false;
		
			try	{
			
				/*
				Set up communications
				*/
				iAddr = InetAddress.getByName (hostToDo);
				echoSocket = new Socket (iAddr, PortIn);
				
				OutputStream rawOut = echoSocket.getOutputStream ();
				InputStream rawIn = echoSocket.getInputStream ();
				
				BufferedOutputStream buffOut = new BufferedOutputStream (rawOut);
				DataOutputStream dOut = new DataOutputStream (buffOut);
				DataInputStream dIn = new DataInputStream (rawIn);
				
				// These four code bytes follow the eight-byte header of zero bytes, port and
				// length.
				int PCode1 = 0xfe;
				int PCode2 = 0xfe;
				int PCode3 = 0x03;
				int PCode4 = 0x11;
				// 0x56 requests server-side data; the client report switches it to 0x66.
				short CommandCode = 0x56;
				
				if ( (utilityLocaleBundle.compareTo(clientOrServer,"Client")) == 0 ) {
					CommandCode = 0x66;
				}
				
				// writeBytes sends only the low byte of each char, so these fields go out as 8, 8
				// and 16 raw bytes.
				String UserID = "12345678";
				String Password = "12345678";
				String Reserved = "1234567890123456";
				short DataLength = 64;
		
				dOut.write (0);
				dOut.write (0);
				dOut.write (0);
				dOut.write (0);
		
				dOut.writeShort (PortIn);
				dOut.writeShort (DataLength);
			
				dOut.write (PCode1);
				dOut.write (PCode2);
				dOut.write (PCode3);
				dOut.write (PCode4);
		
				dOut.writeShort (CommandCode);
				
				dOut.writeBytes (UserID);
				dOut.writeBytes (Password);
				
				dOut.writeShort (ReportSpan);
				dOut.writeShort (startYear);
				dOut.writeShort (startJulDay);
				
				/*
				 * If the report span is 24 hours, then get report data for 7 days
				 * starting with the start date, and going forward.
				 *
                                 * If only one day of data is requested from the service, but
                                 * the report spans two days, advance the ending day by one.
                                 *
                                 * Also if one day of data is requested, and the ending hour is on
                                 * the next day (julian date), adjust the ending hour and julian date
                                 * to produce a report for two days.  The dataserver requires ending
                                 * hour to be between 00 and 23 hours, so adjust as necessary.
				 */
 				short endJulDay = startJulDay;
				// A daily report covers seven days, so the end day is start plus six. For example,
				// start day 362 in a non-leap year gives 368, which the year check below turns
				// into day 3 of the next year.
				if (ReportSpan == 3){
					endJulDay = (short) (startJulDay + 6);
				}
				else if (endHour > 23)
				{
					// The service accepts only hours 0 to 23, so an end hour of 26 becomes 2 on
					// the following julian day.
					endHour = (short) (endHour - 24);
					endJulDay++;
				}
				short endYear = startYear;
				// isLeapYear applies the calendar's Gregorian rules, so wrapping subtracts 366 in
				// leap years and 365 otherwise.
				GregorianCalendar gc = new GregorianCalendar();
				if (gc.isLeapYear(startYear))
				{
					if (endJulDay > 366)
					{
						endYear++;
						endJulDay = (short) (endJulDay - 366);
					}
				}
				else
				{
				   if (endJulDay > 365)
				   {
				   		endYear++;
				   		endJulDay = (short) (endJulDay - 365);
				   }
				}
				dOut.writeShort (endYear);
				dOut.writeShort (endJulDay);
				dOut.writeShort (startHour);
				dOut.writeShort (endHour);
				dOut.writeBytes (Reserved);
				
				short UserAbort = 1;
		
				if (IncludeUserAbort) {
					UserAbort = 2;
				}
				
				dOut.writeShort (UserAbort);
				
				short DataType = 1;
				if (
					utilityLocaleBundle.compareTo(ReportName,"Total Failures - Bytes") == 0 | 
					utilityLocaleBundle.compareTo(ReportName,"Total Failures - Data Sessions") == 0 ) {
					DataType = 3;
		    }
				dOut.writeShort (DataType);
				
				// The request sits in the BufferedOutputStream until flushed; without this the
				// service would receive nothing while readShort below blocks.
				dOut.flush ();
		    
				DataInputStream input = new DataInputStream (echoSocket.getInputStream());
				
				// The reply starts with a return code and a byte count; any nonzero code skips the
				// header fields, so NoEntries stays 0 and the no-data error path is taken.
				short RC = input.readShort ();
				short NoBytesToFollow = input.readShort ();
				
				if (RC == 0) 
				{
					/* EBCDIC code page */ input.readShort ();
					/* reserved length */ input.readInt ();
					/* data type */ input.readShort ();
					short NoEntriesIn = input.readShort ();
					NoEntries = NoEntriesIn;
				}
				
				/*
				Cycle through, getting total failures values
				*/
				int s = 0;
				boolean useEntry = true;
				
				// GotData stays false here, so the final check swaps the page for the error page
				// built from these messages.
				if (NoEntries == 0) {
					CErrors.noHistoryData ( Errors, "FTP" );
				}
		
				if (NoEntries > 0) {
					GotData = true;
					if (ReportType == 0) {
						ReportPage.append ( "<br><center><table border=2>" );
						/*
						Column headings
						*/
						if (ReportSpan == 3) {
							ReportPage.append ("<th><font size=2>" + (String) resourceTable.get("date") + "</small></th>");
						} else {
							ReportPage.append ("<th><font size=2>" + (String) resourceTable.get("time") + "</small></th>");
						}
						
						if (utilityLocaleBundle.compareTo(ReportName,"Total Failures - All Sessions") == 0) {
							ReportPage.append ("<th><font size=2>" + (String) resourceTable.get("allSessions") + "</th>");
						}
						
						if (utilityLocaleBundle.compareTo(ReportName,"Total Failures - Data Sessions") == 0) {
							ReportPage. append ("<th><font size=2>" + (String) resourceTable.get("dataSessions") + "</th>");
						}
						
						if (utilityLocaleBundle.compareTo(ReportName,"Total Failures - Bytes") == 0) {
							ReportPage. append ("<th><font size=2>" + (String) resourceTable.get("bytes") + "</th>");
						}
					}
					k = 0;
					printCtr = 0;
			
					// Each entry is two 4-byte ints: a session count, then a byte total in IBM hex
					// floating point that convertHex turns into a Java float.
					while (NoEntries > 0)
					{
						useEntry = true;
						int InSessions, InBytes;
						InSessions = input.readInt ();
						InBytes = input.readInt ();
			        	
						float TotInBytes = IbmToJava.convertHex(InBytes);
						double dblBytes = TotInBytes;
			        	
						String TimeToPrint = " ";
						if (ReportSpan ==  3) {
							String[] Dates = null;
							Dates = new String [3];
							// getReverseJulian fills Dates with day, month and year for day
							// startJulDay + k, and these are formatted into a short date for the
							// current locale.
							CFunctions.getReverseJulian (startJulDay + k, startYear, Dates);
										
							String DayOut = Dates[0];
							String MonthOut = Dates[1];
							String YearOut = Dates[2];
							TimeToGraph = Localizer.getCustomLocalShortDate(MonthOut, DayOut, YearOut, locale);
							TimeToPrint = TimeToGraph;
						}
						if (ReportSpan ==  2) {
							// Hours past midnight wrap: with startHour 22, the entry at k = 3
							// gives 25, which is shown as hour 1.
							int GraphHour = startHour + k;
							if (GraphHour > 23) {
								 GraphHour = GraphHour - 24;
							}
							TimeToGraph = Integer.toString(GraphHour);
							Object[] msgArgs = {(String) resourceTable.get("hour"), TimeToGraph};
							TimeToPrint = MessageFormat.format ((String) resourceTable.get("timeLabel"), msgArgs);
						}
						// k is incremented before FTime[k-1] is stored, so k-1 is the index of the
						// current entry.
						k++;
						
						// This pattern has no grouping separator, so numbers cannot add commas to
						// the comma-separated series string.
						DecimalFormat NoCommas = new DecimalFormat ("###########0");
						
						if (useEntry) {
							printCtr ++;
							/*
							Put y-Axis values (volumes processed) into the series
							*/
							if ( printCtr == 1) {
								if (utilityLocaleBundle.compareTo(ReportName,"Total Failures - Bytes") == 0) {
									FTPCount[0] = NoCommas.format(dblBytes);
								} else {
									FTPCount[0] = Integer.toString (InSessions);
								}
							}
							else {
								if (utilityLocaleBundle.compareTo(ReportName,"Total Failures - Bytes") == 0) {
									FTPCount[0] = FTPCount[0] + "," + NoCommas.format(dblBytes);
								} else {
									FTPCount[0] = FTPCount[0] + "," + Integer.toString(InSessions);
								}
							}
							/*
							Put x-Axis values (Time elapsed) into the legend
							*/
							if (printCtr == 1) {
								// The legend is built in step with FTPCount, giving one x-axis
								// label for each y value.
								FTPLegend = TimeToGraph;
							} else {
								FTPLegend = FTPLegend + "," + TimeToGraph;
							}
							FTime[k-1] = TimeToGraph;
							
							if (ReportType == 0) {
								// Table cells use numberFormatter, which groups digits by locale,
								// unlike the graph series.
								ReportPage.append (
									"<tr><td align=right><font size=2>" 
										+ TimeToPrint 
								);
								if (
									utilityLocaleBundle.compareTo(ReportName,"Total Failures - Bytes") == 0) {
									ReportPage.append (
										"</td><td align=right><font size=2>" +
											numberFormatter.format(dblBytes)
											+ "</td></tr>"
									);
								}
								else {
									ReportPage.append (
										"<td align=right><font size=2>"
											+ numberFormatter.format(InSessions)
											+ "</td></tr>"
									);
								}
							}
						}
				    	
						NoEntries--;
						ReportPage.append("</tr>");
			  		}
				}
				/*
				* close the table
				*/
				ReportPage.append("</table>");
				// The socket is closed here and again in finally; the second close is harmless and
				// any exception from it is swallowed.
				input.close();
				
				echoSocket.close();
	    }
	    catch ( UnknownHostException e )
				{
				// Errors are recorded instead of rethrown, so the title is still built and the
				// final check turns the page into an error page.
				CErrors.unknownHostError (Errors, hostToDo, PortIn);
				gotError = true;
				}
	    catch (IOException e) 
				{
				CErrors.IOError (Errors, hostToDo, PortIn);
				gotError = true;
				}
	    finally
				{
				// Runs on every exit path, so the socket is released even when a read throws
				// partway through the entries.
				if (echoSocket != null) {
					try { echoSocket.close(); } catch (IOException e) { }
				}
				}
        
			/*
			Make title for report page
			*/
			String startDate = Localizer.getCustomLocalShortDate(startMonth, startDay, startYear, locale);
		     
			// customTitle1 combines the base title, the URL-decoded host name and the resolved
			// address.
			Object [] msgArgs = {title, Decode.decodeURL(hostName,encoding), hostToDo};
			title = MessageFormat.format ((String) resourceTable.get("customTitle1"), msgArgs);
		           
			if (ReportSpan == 3) {
				// After the loop, TimeToGraph holds the last entry's date, so the title spans from
				// the start date to the last day returned; without data it is still " ".
				title = title + " " + startDate + " - " + TimeToGraph;
			}
		                
			if (ReportSpan == 2) {
				// formatEndHour derives the end label from the start hour, day and year, not from
				// the adjusted endHour.
				String endString = CFunctions.formatEndHour (startHour, startJulDay, startYear);
				Object [] msgArgs2 = {title,startDate,Integer.toString(startHour),endString};
				title = MessageFormat.format ((String) resourceTable.get("customTitle2"), msgArgs2);
			}
				
			if (ReportSpan == 1) {
				Object [] msgArgs2 = {(String) resourceTable.get("hour"), numberFormatter.format(startHour)};
				title = title + " " + startDate 
					+ " - " + MessageFormat.format ((String) resourceTable.get("timeLabel"), msgArgs2);
			}
			if (GotData && ReportType == 0 ) {
				page.append ( ReportPage );
			}
			/*
			Output the graph
			*/
			if (GotData && ReportType == 1)
			{
				String YLabel = (String) resourceTable.get("sessions");
				if (utilityLocaleBundle.compareTo(ReportName,"Total Failures - Bytes") == 0) {
					YLabel = (String) resourceTable.get("bytes");
				}
	
				String Logo =
					GFunctions.getLogo(
						"3.1.TotalFailures",
						(String) resourceTable.get("totalFailures") + " / " + YLabel,session);
				page.append(Logo);
	
				String DefaultHeight = "300";
				String DefaultWidth = "700";
				String DefaultType = "Bar";
				String DefaultFormat = "No";
		
				// These session attributes get the same default graph settings that are passed to
				// getMultSeriesFlip below.
				session.setAttribute ("Graph-Height",DefaultHeight);
				session.setAttribute ("Graph-Width",DefaultWidth);
				session.setAttribute ("Graph-Type",DefaultType);
				session.setAttribute ("Graph-Format",DefaultFormat);
	
				String SeriesNames[] = new String[1];
				SeriesNames[0] = YLabel;
				StringBuffer Page1 = new StringBuffer ();
				
				// numDataPoints comes from the caller, not from the number of entries read.
				Page1 =  GFunctions.getMultSeriesFlip (
					"3.1.TotalFailures", 
					numDataPoints, 
					FTPLegend, 
					title,
					YLabel,
					SeriesNames,
					FTPCount,
					session,
					DefaultType,
					DefaultHeight,
					DefaultWidth,
					DefaultFormat,1);	
		            
				page.append ( "<center>" + Page1 + "</center>" );
		}
	                      
		// The non-short-circuit | evaluates both flags; either one discards the built page and
		// returns only the error page with code "592".
		if (!GotData | gotError) { 
			page =
				CErrors.formatError(
					Errors[0],
					Errors[1],
					"592",company);
		}
   		return page;
	}
	
	/**
	 * Static initializers run in textual order, so the table exists before the bundle receives it
	 * and locale is read only after the bundle is built; reordering these fields would pass or
	 * read null.
	 */
	private static Hashtable resourceTable = new Hashtable();
	private static UtilityLocaleBundle utilityLocaleBundle  = new UtilityLocaleBundle (resourceTable, "resources.com.melbedex.history.ftp.Ftp");
	private static Locale locale = utilityLocaleBundle.getLocale();
}
