/*
 * Opens a TCP connection to a collector whose address and port come from the HTTP session, writes
 * one binary request for top Telnet application history, reads the per-application entries back,
 * and renders them as an HTML table or a graph page. The single static method first builds the
 * request header and works out the end day and year of the span. It then reads each application's
 * eight-byte EBCDIC name followed by its per-interval counts. While reading, it fills a table
 * buffer, a comma-joined count string per application and a legend of time labels taken from the
 * first application. When no data arrives or an I/O error occurs, the page is replaced by a
 * formatted error page.
 */
package com.melbedex.history.telnet;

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

public class TopTelnetApplications  {

	/**
	 * Shared by every call; all title, label and column strings below are looked up in it by key
	 * after it is handed to the bundle with the resource base name.
	 */
	private static Hashtable resourceTable = new Hashtable();
	private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle( resourceTable,
			"resources.com.melbedex.history.telnet.Telnet" );

	/**
	 * Fixed once at class load, so every request formats numbers and dates in the same locale.
	 */
	private static Locale locale = utilityLocaleBundle.getLocale();

	
/**
 * Requests the top Telnet applications history from the host's collector and
 * builds either a table report or a graph page.
 */
public static StringBuffer getTopTelnetApplication(String hostName, short startDay, 
							 short startJulDay, int startMonth, short startYear,
							 short startHour, short endHour, String clientOrServer,
							 short numberIn, short ReportType, short ReportSpan,
							 String ReportName,int DataType, HttpSession session,
							 int numDataPoints)  {
		NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);

		// The session must already hold "<hostName>-HostAddress", "<hostName>-Port", "Company" and
		// "encoding"; a missing attribute makes toString throw a NullPointerException, which the
		// catch blocks below do not handle.
		String hostToDo = session.getAttribute(hostName + "-HostAddress").toString(); 
		String portToDo = session.getAttribute(hostName + "-Port").toString(); 
		// Throws NumberFormatException if the stored port is not numeric or exceeds 32767.
		short PortIn = Short.parseShort(portToDo);
		String company = session.getAttribute("Company").toString();	
		
		String encoding = session.getAttribute("encoding").toString();
		
		// Indexed by application number in reply order, so slot i of Applications names the series
		// whose comma-joined values are in slot i of TelnetCount.
		String[] TelnetCount = new String[250]; 
		String[] Applications = new String[250]; 
		int NoEntries = 0;

		int startMinutes = 0;
		int printCtr = 0;
		
		String TimeToGraph = " ";
		String title = (String) resourceTable.get( "topTelnetApplicationsTitle" );
		String logoTitle = (String) resourceTable.get( "logoTitle" );
		
		// Any value other than "Client" keeps the server title and logo text.
		if ( utilityLocaleBundle.compareTo( clientOrServer, "Client") == 0 ) {
			title = (String) resourceTable.get( "topTelnetApplicationsTitle2" );
			logoTitle = (String) resourceTable.get( "logoTitle2" );
		}
			
		StringBuffer ReportPage = new StringBuffer();
		String ApplicationLegend = "";
		
		StringBuffer page  = new StringBuffer();
		String[] Errors = new String[2];
		int k = 0;
		int NumApplications = 0;
		
		Socket echoSocket = null;
		InetAddress iAddr = null;
		InputStream datain = null;
		boolean gotError = false;

		boolean GotData = false;
		
		try {

				iAddr = InetAddress.getByName(hostToDo);
				echoSocket = new Socket(iAddr, PortIn);
				OutputStream rawOut = echoSocket.getOutputStream();       
				InputStream rawIn = echoSocket.getInputStream();
				BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
				DataOutputStream dOut = new DataOutputStream(buffOut);    
				DataInputStream myInput = new DataInputStream(rawIn);		
			
				int PCode1 = 254;
				int PCode2 = 254;
				int PCode3 = 3;
				int PCode4 = 17;
				short CommandCode = 115;
				
				if ( utilityLocaleBundle.compareTo( clientOrServer, "Client") == 0 ) {
					CommandCode = 131;
				}

				String UserID = "12345678";
				String Password = "12345678";
				String Reserved = "1234567890123456";
				
				// DataLength counts every byte written, header included: 4 zero bytes, port 2,
				// length 2, codes 4, command 2, two 8-byte strings, 7 shorts for span, dates and
				// hours, 16 reserved and numberIn 2 make 62; the server's extra DataType short
				// makes 64.
				short DataLength = 64;
				
				if ( utilityLocaleBundle.compareTo( clientOrServer, "Client") == 0 ) {
					DataLength = 62;
				}
				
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
				dOut.writeBytes(UserID);
				dOut.writeBytes(Password);
				dOut.writeShort(ReportSpan);
				dOut.writeShort(startYear);
				dOut.writeShort(startJulDay);	

				short endJulDay = startJulDay;
			
				int endTmp;
			
				// ReportSpan 3 covers seven days, so day 362 gives end day 368; otherwise an end
				// hour past 23 rolls into the next day, e.g. end hour 26 becomes 2 with the day
				// raised by one.
				if ( ReportSpan == 3 ) {
					endTmp = startJulDay + 6;
					endJulDay = (short) endTmp;
				} else  if ( endHour > 23 ) {

					endTmp = endHour - 24;
					endHour = (short) endTmp;
					endJulDay++;
				}

				short endYear = startYear;
			
				// Wraps the end day into the next year; in a non-leap year day 368 becomes day 3
				// of startYear + 1, while a leap year wraps only past 366.
				if (new GregorianCalendar().isLeapYear(startYear)) {
					if ( endJulDay > 366 ) {
						endYear++;
						endTmp = endJulDay - 366;
						endJulDay = (short) endTmp;
					}
				} else  if ( endJulDay > 365 ) {
						endYear++;
						endTmp = endJulDay - 365;
						endJulDay = (short) endTmp;
				}				

				dOut.writeShort(endYear);
				dOut.writeShort(endJulDay);
				dOut.writeShort(startHour);
				dOut.writeShort(endHour);
				dOut.writeBytes(Reserved);
				dOut.writeShort(numberIn);
			
				if ( utilityLocaleBundle.compareTo( clientOrServer, "Server") == 0 ) {
					dOut.writeShort(DataType);
				}			
			
				// The request sits in the BufferedOutputStream until flushed, so without this the
				// collector would never see it and the reads below would block.
				dOut.flush();

				DataInputStream input = new DataInputStream(echoSocket.getInputStream()); 

				// Header fields are read only when the return code is 0; the last two shorts read
				// set the number of applications and the number of entries per application.
				short RC = input.readShort(); 
				short ReasonCode = input.readShort();
				int BackNo = 0;
			
				if ( RC == 0 ) {
					NoEntries = input.readShort();
					BackNo = input.readInt();
					BackNo =  input.readShort();
					NoEntries =  input.readShort();					
				}

				int CmdByte1;
				int s = 0;
				int InSessions;
				int InBytes;
				String ApplicationName = "";
				float TotInBytes;
				double dblBytes;
				int Entries = 0;
				boolean useEntry;
				// A zero count, including the case of a non-zero return code, records the
				// no-history message and leaves GotData false, so the error page replaces the
				// output at the end.
				if ( BackNo == 0 ) {
					CErrors.noHistoryData(Errors, "Telnet");
				}

				if ( BackNo > 0 ) {
					GotData = true;

					// ReportType 0 builds a table whose columns are name, date or time, bytes for
					// server requests only, and sessions.
					if ( ReportType == 0 ) {
						ReportPage.append("<br><center><table border=2>");
						
						if ( utilityLocaleBundle.compareTo( clientOrServer,"Client") == 0 ) {
							ReportPage.append("<th><font size=2>" + (String) resourceTable.get( "stcName" ) + "</th>");								
						} else {
							ReportPage.append("<th><font size=2>" + (String) resourceTable.get( "application" ) + "</th>");
						}
											
						if ( ReportSpan == 3 ) {
							ReportPage.append("<th><font size=2>" + (String) resourceTable.get( "date" ) + "</small></th>");									
						} else {
							ReportPage.append("<th><font size=2>" + (String) resourceTable.get( "time" ) + "</small></th>");
						}
							
						if ( utilityLocaleBundle.compareTo( clientOrServer,"Server") == 0 ) {
								ReportPage.append("<th><font size=2>" + (String) resourceTable.get( "bytes" ) + 
									"</th>");
						}

						ReportPage.append("<th><font size=2>" + (String) resourceTable.get( "sessions" ) + 
									"</th>");
						} 
						
				
						// Each pass consumes one application from the stream: its name, then
						// NoEntries records of a session count plus, for server requests, a byte
						// count, so the reads must match the request type exactly.
						while (BackNo > 0)  {
							Entries = NoEntries;
							k = 0;
							printCtr = 0;
							s = 0;
							ApplicationName = "";
							// Application name is 8 EBCDIC bytes
							while ( s < 8 ) {
								CmdByte1 = input.readUnsignedByte();
								ApplicationName += Decode.BackEBCDIC(CmdByte1);
								s++;
							}

							Applications[NumApplications] = ApplicationName;
							useEntry = true;
						
							while (Entries>0) {
								useEntry = true;
								InSessions = input.readInt();
								
								dblBytes = 0;
								
								if ( utilityLocaleBundle.compareTo(clientOrServer,"Server") == 0 ) {
									InBytes = input.readInt();
									// The raw int from the stream is turned into a float by
									// IbmToJava.convertHex before use.
									TotInBytes = IbmToJava.convertHex(InBytes);
									dblBytes = TotInBytes;
								}
								
								String TimeToPrint = " ";
						
								// Entry k is labelled by offset from the start: a date for
								// startJulDay + k, or for span 2 an hour that wraps, e.g. start
								// hour 22 and k = 3 give 25, shown as 1.
								if ( ReportSpan == 3 ) {
									String [] Dates = null;
									Dates = new String[3];
									CFunctions.getReverseJulian(startJulDay+k, startYear, Dates);
									String DayOut = Dates[0];
									String MonthOut = Dates[1];
									String YearOut = Dates[2];
									TimeToGraph = Localizer.getCustomLocalShortDate(MonthOut, DayOut, YearOut, locale);
									TimeToPrint = TimeToGraph;
								}
					
								if ( ReportSpan == 2 ) {
									int GraphHour = startHour + k;
									if (GraphHour > 23) {
										GraphHour = GraphHour - 24;
									}
									TimeToGraph = Integer.toString(GraphHour);								
									Object[] msgArgs = { (String) resourceTable.get("hour"), TimeToGraph };
									TimeToPrint = MessageFormat.format((String) resourceTable.get("timeLabel"), msgArgs);
								}

								Entries--;    
								k++;

								// No grouping separator, so 12345 stays "12345" and the commas
								// added below act only as value separators.
								DecimalFormat NoCommas = new DecimalFormat("###########0");

								if ( useEntry ==  true ) {
									printCtr++;
								
									// The first value starts the series string and later ones are
									// appended, giving for example "4,7,2".
									if ( printCtr == 1 ) {
										// DataType 2 graphs bytes; any other value graphs session
										// counts.
										if ( DataType == 2 ) {
											TelnetCount[NumApplications] = NoCommas.format(dblBytes);
										} else {
											TelnetCount[NumApplications] = Integer.toString(InSessions);
										}
								
									} else {
										if ( DataType == 2 ) {
											TelnetCount[NumApplications] += "," + NoCommas.format(dblBytes);
										} else {
											TelnetCount[NumApplications] += "," +Integer.toString(InSessions);
										}
									}
									// Only the first application adds labels, so the legend has
									// one label per entry instead of repeating for each
									// application.
									if ( NumApplications == 0 ) {
										if ( printCtr == 1 ) {
											ApplicationLegend = TimeToGraph;
										} else {
											ApplicationLegend += "," + TimeToGraph;
										}
									}
							
									if ( ReportType == 0 ) {
										ReportPage.append("<tr><td><font size=2>"+ApplicationName);
										ReportPage.append("</td><td align=right><font size=2>"+TimeToPrint);

										if ( utilityLocaleBundle.compareTo(clientOrServer,"Server") == 0 ) {
											ReportPage.append("</td><td align=right><font size=2>"+
												numberFormatter.format(dblBytes) + "</td>");
										}
										ReportPage.append("</td><td align=right><font size=2>"+
												numberFormatter.format(InSessions)  + "</td></tr>");
									}
								}						
							} 
								// Each application ends with a row of asterisk cells; server
								// requests add a fourth cell to match the bytes column.
								BackNo--;
								NumApplications++;
								ReportPage.append("</tr>");
								ReportPage.append("<td>*</td><td>*</td><td>*</td>");
					
								if ( utilityLocaleBundle.compareTo(clientOrServer,"Server") == 0 ){
									ReportPage.append("<td>*</td>");
								}
						}  
			}				 
		   
			// The table is closed for graph requests too, but ReportPage is only used when
			// ReportType is 0.
			ReportPage.append("</table>");
			input.close();
			echoSocket.close();       		
		
		} catch (UnknownHostException e) {
				CErrors.unknownHostError(Errors, hostToDo, PortIn );
				gotError = true;
		} catch (IOException e) {
				CErrors.IOError(Errors, hostToDo, PortIn );
				gotError = true;		
		} 

		finally {
			// Covers the exception paths where the socket was opened but not yet closed; a failure
			// while closing is ignored.
			if ( echoSocket != null ) {
				try {
					echoSocket.close();
				} catch (IOException e) {
				}
			}
		}

		// The title is built even after an error, though the error page replaces it below.
		String startDate = Localizer.getCustomLocalShortDate(startMonth, startDay, startYear, locale);

		Object[] msgArgs = { title, Decode.decodeURL(hostName,encoding), hostToDo };
		title = MessageFormat.format( (String) resourceTable.get("customTitle1"), msgArgs );
	
		if ( ReportSpan == 3 ) {
			// TimeToGraph still holds the date of the last entry read, so a week starting on day
			// 100 ends with the label for day 106.
			title = title + " " + startDate + " - " + TimeToGraph;
		}

		if ( ReportSpan == 2 ) {
			String endString = CFunctions.formatEndHour(startHour,startJulDay,startYear);
			Object[] msgArgs2 = { title, startDate, Integer.toString(startHour), endString};
			title = MessageFormat.format( (String) resourceTable.get("customTitle2"), msgArgs2 );
		}

		// Span 1 names only the starting hour.
		if ( ReportSpan == 1 ) {
			Object[] msgArgs2 = {  (String) resourceTable.get("hour"), numberFormatter.format(startHour) };
			title = title + " " + startDate + " - " + MessageFormat.format( (String) resourceTable.get("timeLabel"), msgArgs2 );
		}

		if (( GotData ) && ( ReportType == 0 )) { 
			page.append( ReportPage );
		}

		if(( GotData ) && ( ReportType == 1 )){
			String YLabel = (String) resourceTable.get( "sessions" );

			if ( DataType == 2 ) {
				YLabel = (String) resourceTable.get( "bytes" );
			}			

			String Logo = GFunctions.getLogo("3.2.TopTelnetApplications", logoTitle+ " / " + YLabel,session);
				
			page.append(Logo);
	
			String DefaultHeight = "300";
			String DefaultWidth = "700";
			String DefaultType = "Bar";
			String DefaultFormat = "No";
			
			// More than four applications get a taller graph and the "yes" format setting, and
			// span 2 gets the tallest at 500.
			if ( NumApplications > 4 ) {
				DefaultFormat = "yes";
				DefaultHeight = "340";
				if ( ReportSpan == 2 )	{
					DefaultHeight = "500";
				}
			}			
				
			// The same graph settings are stored in the session and also passed directly to
			// getMultSeriesFlip.
			session.setAttribute("Graph-Height",DefaultHeight);
			session.setAttribute("Graph-Width",DefaultWidth);
			session.setAttribute("Graph-Type",DefaultType);
			session.setAttribute("Graph-Format",DefaultFormat);

			StringBuffer Page1 = new StringBuffer();		
			Page1 = GFunctions.getMultSeriesFlip( "3.2.TopTelnetApplications", numDataPoints, ApplicationLegend, title, YLabel, Applications, TelnetCount, session, DefaultType, 
				DefaultHeight, DefaultWidth, DefaultFormat, NumApplications);
		
			page.append("<center>" + Page1 + "</center>");
	}
	
	// Errors holds the messages set by the CErrors calls above; the resulting error page gets the
	// digit 1 inserted at its start.
	if ( !GotData || gotError ) {
		page = CErrors.formatError(Errors[0],Errors[1], "592",company);
		page = page.insert(0,1);
	}
	return page;
};

}
