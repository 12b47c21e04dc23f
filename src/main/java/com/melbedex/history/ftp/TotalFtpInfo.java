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

public class TotalFtpInfo {

	private static Hashtable resourceTable = new Hashtable();
	private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable,"resources.com.melbedex.history.ftp.Ftp");
	private static Locale locale = utilityLocaleBundle.getLocale();
	
	public static StringBuffer getTotalFTPSessions ( String hostName, int startDay, short startJulDay, 
		int startMonth, short startYear, short startHour, short endHour, int minimumBytes, 
		String clientOrServer, short ReportType, short ReportSpan, String ReportName, HttpSession session,
		int numDataPoints) {
		NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);

// ************************************************************************************
// This function gets a specific host address, port and request settings from parameters
// and sets up a socket for the get of the FTP session information from the History server. 
// The information received is converted to whatever the user requests it in, formatted
// and returned.
// ***********************************************************************************

		String hostToDo = session.getAttribute(hostName+"-HostAddress").toString();
		String portToDo = session.getAttribute(hostName+"-Port").toString();
		short PortIn = Short.parseShort(portToDo);
		String company = session.getAttribute("Company").toString();
		String encoding = session.getAttribute("encoding").toString();
		String [] FTPCount = new String [1];  // Only used for graphing
		String [] FTime = new String [250];
		int NoEntries = 0; // Number of entries in a single packet rtn.
		int startMinutes = 0;  
		int printCtr = 0;
		String TimeToGraph = " ";
		
		String title = (String)resourceTable.get("totalFtpInfoTitle");
		StringBuffer ReportPage = new StringBuffer();
		String FTPLegend = "";
		StringBuffer page = new StringBuffer();
		String errHeader = "";
		String errText = "";
		String [] Errors = new String [2];
		int k=0,NumFTime=0;
		
		Socket echoSocket = null;
		InetAddress iAddr = null;
		InputStream datain = null;
		
		boolean gotError = false;
		boolean GotData = false;  // Flag set so can tell not to do anything for graph
		
		try {
	
			iAddr = InetAddress.getByName (hostToDo);
			echoSocket = new Socket(iAddr,PortIn);
			OutputStream rawOut = echoSocket.getOutputStream();
			InputStream rawIn = echoSocket.getInputStream();
			BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
			DataOutputStream dOut = new DataOutputStream(buffOut);
			new DataInputStream(rawIn);

// ***********************
// Build up the header
// **********************
		
			int PCode1 = 254;
			int PCode2 = 254;
			int PCode3 = 3;
			int PCode4 = 17;
			short CommandCode = 80;
			if ( utilityLocaleBundle.compareTo(clientOrServer,"Client") == 0 ) {
				CommandCode = 96;
			}
			String UserID = "12345678";
			String Password = "12345678";
			String Reserved =  "1234567890123456";
			short DataLength = 64;
		
// ***********************
// Write it
// **********************
	
			dOut.write(0);  // 4 zero bytes ahead of the port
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

// Now worry about getting the end day correct after dealing with
// leap years and hours past 23

	// ********************************
	// For span 3 the end date is 6 julian days after the start
	// ********************************

			dOut.writeShort(startJulDay);
			int wrkJul;
			short endJulDay = startJulDay;
			if ( ReportSpan == 3) { 
				wrkJul = startJulDay + 6;  // 6 days from start julian
				endJulDay = (short)wrkJul;
			} else if ( endHour > 23) {
				wrkJul = endHour - 24;
				endHour = (short)wrkJul;
				endJulDay += 1;
			}
// See if it's beyond the year limit of 365 or 366 and if so build the end year
			short endYear = startYear;
			GregorianCalendar gCal = new GregorianCalendar();
			if ( gCal.isLeapYear(startYear) ) {
				if ( endJulDay > 366 ) {
					endYear += 1;
					wrkJul = endJulDay - 366;
					endJulDay = (short)wrkJul;
				}
			} else {
				if ( endJulDay > 365 ) {
					endYear += 1;
					wrkJul = endJulDay - 365;
					endJulDay = (short)wrkJul;
				}
			} // end if	
			dOut.writeShort(endYear);  
			dOut.writeShort(endJulDay);

	// ********************************
	// Set end and start times
	// ********************************

			dOut.writeShort(startHour);
			dOut.writeShort(endHour);
			dOut.writeBytes(Reserved);
			dOut.writeInt(minimumBytes);
			dOut.flush();
			
	// ********************************
	// Read whatever has been sent back
	// ********************************
	
			DataInputStream input = new DataInputStream(echoSocket.getInputStream());
			short RC= input.readShort();
			short Errno = input.readShort();
			if (RC == 0) {
			
// Skip the reply fields ahead of the number of entries

			short Skp = input.readShort();
			int l1 = input.readInt();  
			short l2 = input.readShort();
			short NoEntriesIn = input.readShort();
			NoEntries = NoEntriesIn;
			} // end if
		
// ********************************************************
// Okay now figure out what to do with it, write it out.. 
// ********************************************************

			int s=0;
			double dblBytes = 0.0;
			boolean useEntry = true;
			if (NoEntries == 0) {
				CErrors.noHistoryData(Errors,"FTP");
			}
			if ( NoEntries > 0 ) {  // if 0 entries, don't print a header
				GotData = true;
				if ( ReportType == 0 ) {
					
// ********************************************************************************
// Text report only: open the table and print the column headers
// ********************************************************************************

					ReportPage.append("<br><center><table border=2>");  // open table
					if ( ReportSpan == 3) {
						ReportPage.append("<th><font size=2>"+(String)resourceTable.get("date")+"</small></th>");
					} else {
						ReportPage.append("<th><font size=2>"+(String)resourceTable.get("time")+"</small></th>");
					}
					if ( utilityLocaleBundle.compareTo(ReportName,"Total FTP Sessions") == 0 ) {
						ReportPage.append("<th><font size=2>"+(String)resourceTable.get("sessions")+"</th>");
					} else {
						ReportPage.append("<th><font size=2>"+(String) resourceTable.get("bytes")+"</th>");
					}
				} // end if
				k = 0;
				printCtr = 0;
				while (NoEntries > 0) {
				
					useEntry = true;
					int InSessions = input.readInt();
					int InBytes = input.readInt();
					float TotInBytes = IbmToJava.convertHex(InBytes);
					dblBytes = TotInBytes;
					String TimeToPrint = " ";

// For span 3 each entry is one day after the start day

					if (ReportSpan == 3) {
						String[] Dates = null;
						Dates = new String[3];
						CFunctions.getReverseJulian(startJulDay+k,startYear,Dates);
						String DayOut = Dates[0];
						String MonthOut = Dates[1];
						String YearOut = Dates[2];
						TimeToGraph = Localizer.getCustomLocalShortDate(MonthOut,DayOut,YearOut,locale); 
						TimeToPrint = TimeToGraph;
					}

// When report by hours, just show the hours
	
					if ( ReportSpan == 2) {  // Hourly 
						int GraphHour = startHour + k;
						if (GraphHour > 23) {
							GraphHour = GraphHour - 24;
						}
						TimeToGraph = Integer.toString(GraphHour);
						Object[] msgArgs1 = {(String)resourceTable.get("hour"),TimeToGraph};
						TimeToPrint = MessageFormat.format((String)resourceTable.get("timeLabel"), msgArgs1);	
					}
					k++;
					DecimalFormat NoCommas = new DecimalFormat("###########0");
					if (useEntry) {
						if ( ++printCtr == 1) {
							if ( utilityLocaleBundle.compareTo(ReportName,"Total FTP Sessions") == 0 ) {
								FTPCount[0] = Integer.toString(InSessions);
							} else {
								FTPCount[0] = NoCommas.format(dblBytes);
							}
						} else if ( utilityLocaleBundle.compareTo(ReportName,"Total FTP Sessions") == 0 ) {
								FTPCount[0] = FTPCount[0] + "," + InSessions;
						} else {
								FTPCount[0] = FTPCount[0] + "," + NoCommas.format(dblBytes);
						}
// Build the complete legend list
						if (printCtr == 1) {
							FTPLegend = FTPLegend + TimeToGraph;
						} else {
							FTPLegend = FTPLegend + ","+TimeToGraph;
						}
						FTime[k-1] = TimeToGraph;
						if ( ReportType == 0) {
							ReportPage.append("<tr><td align=right><font size=2>"+TimeToPrint);
							if ( utilityLocaleBundle.compareTo(ReportName,"Total FTP Sessions") == 0 ) {
								ReportPage.append("</td><td align=right><font size=2>"+numberFormatter.format(InSessions)+"</td></tr>");
							} else {
								ReportPage.append("<td align=right><font size=2>"+numberFormatter.format(dblBytes)+"</td></tr>");
							}
						}
					} // end of use entry
					NoEntries--;
					ReportPage.append("</tr>");
				} // end of while
			} // end of if entries > 0
			
			ReportPage.append("</table>");
			input.close();
			echoSocket.close();
		} // try block for sockets
	
// *********************************
// Catch errors in coms or server
// *********************************

		catch (UnknownHostException e) {  
			CErrors.unknownHostError (Errors,hostToDo, PortIn);
			gotError = true;
		}
		catch (IOException e) {
			CErrors.IOError(Errors, hostToDo, PortIn);
			gotError = true;
		}
		finally {
			if (echoSocket != null) {
				try { echoSocket.close(); } catch (IOException e) { }
			}
		}
		String startDate = Localizer.getCustomLocalShortDate(startMonth,startDay,startYear,locale);
		
		// Generate the title according to the current language locale
		Object[] msgArgs = {title,Decode.decodeURL(hostName,encoding),hostToDo};
		title = MessageFormat.format((String)resourceTable.get("customTitle1"), msgArgs);
		if (ReportSpan == 3) {
			title = title + " " + startDate + " - " + TimeToGraph;
		}

		if (ReportSpan == 2) {//Day report
			String endString = CFunctions.formatEndHour(startHour, startJulDay, startYear);
			Object[] msgArgs2 = {title,startDate,Integer.toString(startHour),endString};
			title = MessageFormat.format((String)resourceTable.get("customTitle2"), msgArgs2);
		}
		if (ReportSpan == 1) { //Hour Report
			Object[] msgArgs2 = {(String)resourceTable.get("hour"),numberFormatter.format(startHour)};
			String subTitle = MessageFormat.format((String)resourceTable.get("timeLabel"), msgArgs2);
			title = title + " " + startDate + " - " + subTitle;
		}

		if ( GotData && ReportType == 0 ) {
			page.append(ReportPage);
		}
	
// ********************************************************
// Graph output
// ********************************************************

		if ( GotData && ReportType == 1 ) {  // Graph it
			
// ********************************************************************************
// Write out the logo, the graph settings and the centered graph
// ********************************************************************************

			String YLabel = (String)resourceTable.get("bytes");
			String RLabel = "3.1.TotalBytes";   
			if ( utilityLocaleBundle.compareTo(ReportName,"Total FTP Sessions") == 0 ) {
				YLabel = (String)resourceTable.get("sessions");
				RLabel = "3.1.TotalSessions";
			}
			String Logo = GFunctions.getLogo(RLabel, (String)resourceTable.get("totalFtpInfoTitle")+" / "+YLabel, session);
			page.append(Logo);
			String DefaultHeight = "300"; 
			String DefaultWidth = "700";
			String DefaultType = "Bar";
			String DefaultFormat = "No";
			session.setAttribute("Graph-Height",DefaultHeight);
			session.setAttribute("Graph-Width",DefaultWidth);
			session.setAttribute("Graph-Type",DefaultType);
			session.setAttribute("Graph-Format",DefaultFormat);
			String [] SeriesNames = new String[1];
			SeriesNames[0] = YLabel;
			StringBuffer Page1 = new StringBuffer();
			Page1 = GFunctions.getMultSeriesFlip(RLabel, numDataPoints, FTPLegend, 
				title, YLabel, SeriesNames,FTPCount, session,DefaultType,DefaultHeight, 
				DefaultWidth, DefaultFormat, 1);
			page.append("<center>"+Page1+"</center>");
		}  // end if graph type.

		if (!GotData || gotError) {
			page = CErrors.formatError(Errors[0], Errors[1], "592", company);
		}
	
		return page;
	}
}
