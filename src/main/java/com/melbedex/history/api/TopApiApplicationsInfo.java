/*
 * Builds an HTML report of the top API applications by asking a history server, found through the
 * host address and port stored in the HTTP session, for data over a TCP socket.
 * getTopAPIApplication writes a binary request made of a fixed header, a command and a date range,
 * then reads a return code and the counts of applications and entries per application. For each
 * application it reads an 8-byte EBCDIC name and one session count and one byte count per
 * interval. With ReportType 0 the values become an HTML table; with ReportType 1 they become
 * comma-separated series passed to GFunctions for a multi-series graph, and the graph settings are
 * stored in the session. A connection failure or an empty result replaces the page with a
 * formatted error.
 */
package com.melbedex.history.api;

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

public class TopApiApplicationsInfo 
{
/**
 * Passed to the UtilityLocaleBundle constructor below; every label, title and message pattern in
 * the method is read from this table by key.
 */
private static Hashtable resourceTable = new Hashtable();
private static UtilityLocaleBundle utilityLocaleBundle =  new UtilityLocaleBundle(resourceTable,"resources.com.melbedex.history.api.Api");
private static Locale locale = utilityLocaleBundle.getLocale();
private static NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);

	/**
	 * ReportSpan 3 is treated as daily intervals over a week and 2 as hourly intervals;
	 * startJulDay is the day of the year. numDataPoints is passed unchanged to the graph builder.
	 */
	public static StringBuffer getTopAPIApplication(String hostName, short startDay,
		short startJulDay, int startMonth, short startYear, short startHour, short endHour,
		short numberIn, short ReportType, short ReportSpan, String ReportName, 
		HttpSession session, int numDataPoints)
	{
// This local formatter shadows the class-level one, so all number formatting below uses this
// instance.
NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);

// Setup the data fields
String hostToDo = session.getAttribute(hostName+"-HostAddress").toString();
String portToDo = session.getAttribute(hostName+"-Port").toString();
short PortIn = Short.parseShort(portToDo);
String company = session.getAttribute("Company").toString();
String encoding = session.getAttribute("encoding").toString();

String [] APICount = new String[250];
String [] Applications = new String[250];
int NoEntries = 0;
int startMinutes = 0;
int printCtr = 0;
String TimeToGraph = " ";
String title = (String) resourceTable.get("topApiApplicationsInfoTitle");
StringBuffer ReportPage = new StringBuffer();
String ApplicationLegend = "";
StringBuffer page = new StringBuffer();
String [] Errors = new String[2];
int k = 0;
int NumApplications = 0;

Socket echoSocket = null; 
InetAddress iAddr = null; 
InputStream datain = null;
boolean gotError = false;
boolean GotData = false;



try 
	{ 
	// Both lookup and connect may throw; UnknownHostException must be caught before IOException
	// because it is a subclass.
	iAddr = InetAddress.getByName(hostToDo);
	echoSocket = new Socket(iAddr ,PortIn);
	OutputStream rawOut = echoSocket.getOutputStream(); 
	InputStream rawIn = echoSocket.getInputStream(); 
	BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
	DataOutputStream dOut = new DataOutputStream(buffOut); 
	DataInputStream dIn = new DataInputStream(rawIn); 

// Set the variables that will make up the request
int PCode1 = 254;
int PCode2 = 254;
int PCode3 = 03;
int PCode4 = 17;
short CommandCode = 259;
String UserID = "12345678";
String Password = "12345678";
String Reserved = "1234567890123456";
short DataLength = 64;

// Write out the header information
dOut.write(0x00);
dOut.write(0x00);
dOut.write(0x00);
dOut.write(0x00);
dOut.writeShort(PortIn);
dOut.writeShort(DataLength);
dOut.write(PCode1);
dOut.write(PCode2);
dOut.write(PCode3);
dOut.write(PCode4);

// Write out the various commands and Ids
dOut.writeShort(CommandCode);
// writeBytes sends the low byte of each character, so each 8-character string takes exactly 8
// bytes.
dOut.writeBytes(UserID); 
dOut.writeBytes(Password);
dOut.writeShort(ReportSpan);
dOut.writeShort(startYear);

// Write out the start Julian day
dOut.writeShort(startJulDay);
int endTmp;
short endHourIn = endHour;
short endYearIn = startYear;
short endJulDay = startJulDay;

// The calculations below perform date wrapping if ranges are too high for year, julian day, etc
if (ReportSpan == 3) 
	{
	// A weekly span ends six days after the start, e.g. day 362 gives 368, which the year wrap
	// below turns into day 3 of the next year (or day 2 in a leap year).
	endTmp = startJulDay + 6;
	endJulDay = (short) endTmp;
	} 
else
	{
	// Hours past 23 roll into the next day, e.g. endHour 26 becomes hour 2 of endJulDay + 1.
	if (endHourIn > 23)
		{
		endTmp = endHourIn-24;
		endHourIn = (short) endTmp;
		endJulDay = (short) (endJulDay + 1);
		}
	} // end else
	
// Determine whether the start year is a leap year and wrap through years if needed
GregorianCalendar cal = new GregorianCalendar();
// The leap test uses the start year, because the end day is still counted within that year.
if (cal.isLeapYear(startYear))
	{
	if (endJulDay > 366)
		{
		endYearIn = (short) (endYearIn + 1);
		endTmp = endJulDay - 366;
		endJulDay = (short) endTmp;
		}
	} 
else
	{
	if (endJulDay > 365)
		{
		endYearIn = (short) (endYearIn + 1);
		endTmp = endJulDay - 365;
		endJulDay = (short) endTmp;
		}
	} // end else

// Write out the dates to the datastream
dOut.writeShort(endYearIn);
dOut.writeShort(endJulDay);
dOut.writeShort(startHour);
dOut.writeShort(endHourIn);
dOut.writeBytes(Reserved);
dOut.writeShort(numberIn);

// Data type 1 asks for session counts, 2 for byte counts, chosen by the report name.
short DataType = 1;
if (utilityLocaleBundle.compareTo(ReportName,"Top API Applications - Bytes")==0)
	{
	DataType = 2;
	}
dOut.writeShort(DataType);
// The stream is buffered, so without this flush the request may stay in memory while the read
// below blocks.
dOut.flush();

// Get the data now that the request has been writen out
DataInputStream input = new DataInputStream(echoSocket.getInputStream());
// The reply starts with a return code and one skipped short. Only when the code is 0 are the
// application count and per-application entry count read; otherwise BackNo stays 0 and the no-data
// error is used.
short RC = input.readShort(); 
input.readShort();
int BackNo = 0;

if (RC == 0) 
	{
	input.readShort();   
	input.readInt();
	short BackNoIn = input.readShort();
	BackNo = BackNoIn;
	short NoEntriesIn2 = input.readShort();
	NoEntries = NoEntriesIn2;
	}

// Determine if any data was returned, and parse out the byte count information
int s = 0;
int Entries = 0;
String ApplicationName2 = "";
if (BackNo == 0)
	{
	CErrors.noHistoryData(Errors,"API");
	}

if (BackNo > 0)
	{
	GotData = true;
	// The table header is built only in table mode; the third header cell depends on which of the
	// two report names matches.
	if (ReportType ==0)
		{
		ReportPage.append("<br><center><table border=2>");
	
		ReportPage.append("<th><font size=2>" 
			+ (String) resourceTable.get("application") + "</th>");
		if (ReportSpan == 3)
			{
			ReportPage.append("<th><font size=2>" + 
				(String) resourceTable.get("date") + "</small></th>");
			}
		else
			{
			ReportPage.append("<th><font size=2>" + 
				(String) resourceTable.get("time") + "</small></th>");
			}
		if (utilityLocaleBundle.compareTo(ReportName,"Top API Applications - Bytes")==0)
			{
			ReportPage.append("<th><font size=2>" + 
				(String) resourceTable.get("bytes") + "</th>");
			}
		if (utilityLocaleBundle.compareTo(ReportName,"Top API Applications - Sessions")==0)
			{
			ReportPage.append("<th><font size=2>" + 
				(String) resourceTable.get("sessions") + "</th>");
			}
		}
	// Each application record is an 8-byte name followed by NoEntries pairs of ints; k is the
	// interval offset from the start.
	while (BackNo > 0)
		{
		Entries = NoEntries;
		k=0;
		printCtr = 0;
		s=0;
		ApplicationName2 ="";	
		float TotInBytes = 0;
		double dblBytes = 0;
	
		// The application name is 8 EBCDIC bytes
		for (s=0;s<8;s++)
			{
			int CmdByte1 = input.readUnsignedByte();
			ApplicationName2 = ApplicationName2 + Decode.BackEBCDIC(CmdByte1);
			}

		Applications[NumApplications] = ApplicationName2;
		boolean useEntry = true;
		while (Entries > 0)
			{
			useEntry = true;
			int InSessions = input.readInt();
			int InBytes = input.readInt();
			// The byte count goes through IbmToJava.convertHex; the session count is used as read.
			TotInBytes = IbmToJava.convertHex(InBytes);
			dblBytes = TotInBytes;
			String TimeToPrint = " ";
			if (ReportSpan == 3)
				{
				String [] Dates = null;
				Dates = new String[3];
				// The date for interval k is rebuilt from startJulDay + k and returned in Dates as
				// day, month and year.
				CFunctions.getReverseJulian(startJulDay + k,startYear,Dates);
				String DayOut = Dates[0];
				String MonthOut = Dates[1];
				String YearOut = Dates[2];
				TimeToGraph = Localizer.getCustomLocalShortDate(MonthOut,DayOut,YearOut,locale);				
				TimeToPrint = TimeToGraph;
				}
			if (ReportSpan == 2)
				{
				// Hour labels wrap past midnight, e.g. startHour 22 and k 3 give 25, shown as hour
				// 1.
				int GraphHour = startHour + k;
				if (GraphHour>23)
					{
					GraphHour = GraphHour - 24;
					}
				TimeToGraph = Integer.toString(GraphHour);
				Object[] msgArgs = { 
					(String) resourceTable.get("hour"),
					TimeToGraph };
				TimeToPrint = MessageFormat.format(
					(String) resourceTable.get("timeLabel"),msgArgs);
				}
			Entries = Entries - 1;
			k = k+1;
			// The pattern has no grouping, so 12345.0 becomes "12345" and the values can be joined
			// with commas.
			DecimalFormat NoCommas = new DecimalFormat ("###########0");
			if (useEntry == true)
				{
				printCtr = printCtr + 1;
				// The first value starts the series string and later ones are appended, giving
				// e.g. "10,20,30" for one application.
				if (printCtr == 1)
					{
					if (utilityLocaleBundle.compareTo(ReportName,"Top API Applications - Bytes")==0)
						{
						APICount[NumApplications] = NoCommas.format(dblBytes);
						}
					else
						{
						APICount[NumApplications] = Integer.toString(InSessions);
						} 
					}
				else
					{
					if (utilityLocaleBundle.compareTo(ReportName,"Top API Applications - Bytes")==0)
						{
						APICount[NumApplications] = APICount[NumApplications] + "," + NoCommas.format(dblBytes);
						}
					else
						{
						APICount[NumApplications] = APICount[NumApplications] + "," + Integer.toString(InSessions);
						} 
					}
				// The legend of interval labels is taken from the first application only.
				if (NumApplications == 0)
					{
					if (printCtr == 1)
						{
						ApplicationLegend = TimeToGraph;
						}
					else
						{
						ApplicationLegend = ApplicationLegend + "," + TimeToGraph;
						}						
					} 
				if (ReportType == 0)
					{
					ReportPage.append("<tr><td><font size=2>" + ApplicationName2);
					ReportPage.append("</td><td align=right><font size=2>" 
						+ TimeToPrint);
					if (ReportName.compareTo("Top API Applications - Bytes") == 0)
						{
						ReportPage.append("</td><td align=right><font size=2>" + 
							numberFormatter.format(dblBytes) + "</td></tr>");
						} 
					else
						{
						ReportPage.append("</td><td align=right><font size=2>" + 
							numberFormatter.format(InSessions) + "</td></tr>");
						}
					}
				}
			}

			// After all its entries, the next application is stored in the next array slot and a
			// separator row is added.
			BackNo = BackNo-1;
			NumApplications = NumApplications+1;
			ReportPage.append("</tr>");
			ReportPage.append("<tr><td>*</td><td>*</td><td>*</td></tr>");
		} // end of while
	} // End of if BackNo > 0
	// The closing tag is appended even with no data; ReportPage is used only when GotData is set.
	ReportPage.append("</table>");
	input.close(); 
	echoSocket.close(); 
	}// end of big try
catch (UnknownHostException e) 
	{ 
	CErrors.unknownHostError(Errors,hostToDo,PortIn);
	gotError = true;
	} 
catch (IOException e) 
	{ 
	CErrors.IOError(Errors,hostToDo,PortIn);
	gotError = true;
	}
finally
	{
	// Closes the socket on the exception paths too; closing an already closed socket has no
	// effect.
	if (echoSocket != null) {
		try { echoSocket.close(); } catch (IOException e) { }
	}
	}

// Format the graph title line
String startDate =  Localizer.getCustomLocalShortDate(startMonth,startDay,startYear,locale);
Object[] msgArgs = { title,Decode.decodeURL(hostName,encoding), hostToDo};
title = MessageFormat.format((String) resourceTable.get("customTitle1"),msgArgs);
if (ReportSpan == 3)
	{
	// For a weekly span TimeToGraph holds the last date label read, giving "start - last date";
	// with no data it is still " ".
	title = title + " " + startDate + " - " + TimeToGraph;
	}
if (ReportSpan ==2)
	{
	// For an hourly span the end text comes from CFunctions.formatEndHour.
	String endString = CFunctions.formatEndHour(startHour,startJulDay,startYear);
	Object[] msgArgs2 = { title, startDate,Integer.toString(startHour),endString };
	title = MessageFormat.format((String) resourceTable.get("customTitle2"),msgArgs2);
	}
if (ReportSpan ==1)
	{
	// For span 1 the title shows a single hour label.
	Object[] msgArgs2 = { 
		(String) resourceTable.get("hour"),
			numberFormatter.format(startHour) };
	title = title + " " + startDate + " - " + 
		(MessageFormat.format((String) resourceTable.get("timeLabel"),msgArgs2));
	}

if ((GotData == true) && (ReportType == 0))
	{
	page.append(ReportPage);
	}
if ((GotData == true) && (ReportType == 1))
	{
	// The y-axis label is sessions unless the report name selects bytes.
	String YLabel = (String) resourceTable.get("sessions");
	if (utilityLocaleBundle.compareTo(ReportName,"Top API Applications - Bytes")==0)
		{
		YLabel = (String) resourceTable.get("bytes");
		}
	String Logo = GFunctions.getLogo("3.3.TopAPIApplications",
		(String) resourceTable.get("topDataSets")+ " / " 
		+ YLabel,session);
	page.append(Logo);
	String DefaultHeight = "300";
	String DefaultWidth = "700";
	String DefaultType = "Bar";
	String  DefaultFormat = "No";
	// More than four applications select the taller layout and format "yes", and 500 pixels for
	// hourly reports.
	if (NumApplications > 4)
		{
		DefaultFormat = "yes";
		DefaultHeight = "340";
		if (ReportSpan == 2)
			{
			DefaultHeight = "500";
			}
		}
	// The graph settings are stored in the session and also passed directly to getMultSeriesGraph.
	session.setAttribute("Graph-Height",DefaultHeight);
	session.setAttribute("Graph-Width",DefaultWidth);
	session.setAttribute("Graph-Type",DefaultType);
	session.setAttribute("Graph-Format",DefaultFormat);
	StringBuffer Page1 = new StringBuffer();
	Page1 = GFunctions.getMultSeriesGraph("3.3.TopAPIApplications",numDataPoints,ApplicationLegend, 
		title,YLabel,Applications,APICount,session,DefaultType,
		DefaultHeight,DefaultWidth,DefaultFormat,NumApplications);
	page.append("<center>"+Page1+"</center>");
	}
// Any connection error or empty result replaces the whole page with the error built from Errors.
if (GotData == false || gotError) 
	{
	page = CErrors.formatError(Errors[0],Errors[1],"592",company);
	}
return page;
	}
}
