/*
 * Requests activity history for one data set from the host whose address and port are stored in
 * the session under the given host name, then renders the reply as HTML. It writes a fixed binary
 * request over a socket, reads a return code and entry count, then reads one sessions/bytes pair
 * per entry. Those pairs become either table rows (ReportType 0) or comma-joined value and label
 * strings for a graph (ReportType 1). A title is then built from the localized resources, and an
 * error page replaces the output when no entries arrived or the connection failed.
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

//This module calls the FTP program for the user's system,
//and displays the data it gets back.

public class SelectedDataSetActInfo {

/**
 * Filled with localized strings by the bundle below and shared by every call; all labels and title
 * patterns are looked up here by key.
 */
private static Hashtable resourceTable = new Hashtable();

private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable,"resources.com.melbedex.history.ftp.Ftp"); //NOI18N

private static Locale locale = utilityLocaleBundle.getLocale();

private static NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);

public static StringBuffer getFTPForDataSet(String hostName, short startDay, short startJulDay,
 int startMonth, short startYear, short startHour, short endHour, String clientOrServer, String datasetToGet, 
 short ReportType, short ReportSpan, String ReportName, HttpSession session, int numDataPoints) {
NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);

// Both session attributes must already exist, since toString() on a missing one throws; the port
// must also parse as a short, so values above 32767 fail.
final String hostToDo = (session.getAttribute(hostName+"-HostAddress")).toString(); //NOI18N
final String portToDo = (session.getAttribute(hostName+"-Port")).toString(); //NOI18N
final short PortIn= Short.parseShort(portToDo);

final String company = (session.getAttribute("Company")).toString(); //NOI18N
final String encoding = (session.getAttribute("encoding")).toString(); //NOI18N

String[] FTPCount = new String[1];
// Holds one graph label per entry at index k-1.
final String[] FTime = new String[250];
int NoEntries = 0;
int startMinutes = 0;
int printCtr = 0;
String TimeToGraph = " ";

String title = (String)resourceTable.get("selectedDataSetActInfoTitle");
StringBuffer ReportPage = new StringBuffer();
String FTPLegend = new String();
StringBuffer page = new StringBuffer();

String[] Errors = new String[2];

int k = 0;
int NumFTime = 0;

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
  DataInputStream dIn = new DataInputStream(rawIn);  
  
  //Build the fixed part of the string
  final int PCode1 = 254;
  final int PCode2 = 254;
  final int PCode3 = 3;
  final int PCode4 = 17;

  // The request carries 84 unless clientOrServer compares equal to "Client", in which case it
  // carries 100.
  short CommandCode = 84; //Assume for a server
  if (utilityLocaleBundle.compareTo(clientOrServer,"Client") == 0) {
    CommandCode = 100;  
  }
  
  final String UserID = "12345678"; //NOI18N
  final String Password = "12345678"; //NOI18N
  final String Reserved = "1234567890123456"; //NOI18N
  final short DataLength = 106;  
  int CmdOut = 0;
  
  // Request layout, in order: four zero bytes, port, data length, four code bytes, command code,
  // user ID, password, span, start year, start Julian day, end year, end Julian day, start and end
  // hour, reserved bytes, data set name, data type.
  dOut.write(0x00); //First four bytes
  dOut.write(0x00);
  dOut.write(0x00);
  dOut.write(0x00);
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
	  
  // A weekly span (3) ends six days after the start; otherwise an end hour past 23 rolls into the
  // next day, e.g. endHour 26 becomes 2 with endJulDay + 1.
  short endJulDay = startJulDay;
  int endTmp;
  if (ReportSpan == 3) {
    endTmp = startJulDay+6;
    endJulDay = (short)endTmp;
  } else if (endHour > 23) {
    endTmp = endHour-24;
    endHour = (short)endTmp;
    endJulDay++;
  }
  
  //Logic to handle Julian end days
  short endYear = startYear;
  // Day numbers past the year's length roll into the next year, e.g. day 362 + 6 = 368 in a
  // non-leap year becomes day 3 of startYear + 1.
  GregorianCalendar gc = new GregorianCalendar();
  if (gc.isLeapYear(startYear)) {
    if (endJulDay > 366) {
      endYear++;
	  endTmp = endJulDay-366;
      endJulDay = (short)endTmp;
    }
  } else {
    if (endJulDay > 365) {
      endYear++;
	  endTmp = endJulDay-365;
      endJulDay = (short)endTmp;
    }
  }
  
  dOut.writeShort(endYear);
  dOut.writeShort(endJulDay);
  dOut.writeShort(startHour);
  dOut.writeShort(endHour);
  dOut.writeBytes(Reserved);

  // Sends exactly 44 EBCDIC bytes: longer names are cut at 44 characters and shorter ones are
  // padded with EBCDIC blanks.
  for (int t=0; t < 44; t++) {
    if (datasetToGet.length() > t) {
	  CmdOut = Decode.createEBCDIC(datasetToGet.substring(t,t+1));
	} else {
	  CmdOut = Decode.createEBCDIC(" ");
	}
	dOut.write(CmdOut);
  }

  short DataType = 1;  //Assume Time Array
  if ( 
    (utilityLocaleBundle.compareTo(ReportName,"Selected Data Set Activity - Bytes") == 0) |  //NOI18N
    (utilityLocaleBundle.compareTo(ReportName,"Selected Data Set Activity - Data Sessions") == 0)  //NOI18N
	) {
	  DataType = 3;  //Continuous
	} 
  dOut.writeShort(DataType);	
  
  // The data stream is buffered, so without this flush the request could stay unsent while the
  // read below waits for a reply.
  dOut.flush();
  
  DataInputStream input = new DataInputStream(echoSocket.getInputStream());
  // A nonzero return code skips the header fields, leaving NoEntries at 0 and producing the
  // no-history error.
  short RC = input.readShort();
  short reserv = input.readShort();
  
  if (RC == 0) {
	 short ZMSTAN = input.readShort();
	 int ZMS2AN = input.readInt();
     short ZMS3AN = input.readShort(); 
	 short ZMS4AN = input.readShort();
	 // Only the fourth header field is used: it is the number of sessions/bytes pairs that follow.
	 NoEntries = ZMS4AN;
  }

  //Dummy var if we need to use either Time Array or Continuous in the future
  int s = 0;
  
  boolean useEntry = true;
  if (NoEntries == 0) CErrors.noHistoryData(Errors,"FTP"); //NOI18N

  if (NoEntries > 0) {
    GotData = true; //Even though may be 0
	if (ReportType == 0) {
	  ReportPage.append("<br><center><table border=2>"); //NOI18N

	  if (ReportSpan == 3) { //On daily intervals
	    ReportPage.append("<th><font size=2>")      //NOI18N
                            .append((String)resourceTable.get("date"))
                            .append("</small></th>"); //NOI18N
	  } else {
	    ReportPage.append("<th><font size=2>") //NOI18N
                            .append((String)resourceTable.get("time"))
                            .append("</small></th>"); //NOI18N
	  }
	  if (utilityLocaleBundle.compareTo(ReportName,"Selected Data Set Activity - All Sessions") == 0) {  //NOI18N
	    ReportPage.append("<th><font size=2>") //NOI18N
                            .append((String)resourceTable.get("allSessions"))
                            .append("</th>");  //NOI18N
	  }
	  if (utilityLocaleBundle.compareTo(ReportName,"Selected Data Set Activity - Data Sessions") == 0) {   //NOI18N
	    ReportPage.append("<th><font size=2>") //NOI18N
                            .append((String)resourceTable.get("dataSessions"))
                            .append("</th>"); //NOI18N
	  }
	  if (utilityLocaleBundle.compareTo(ReportName,"Selected Data Set Activity - Bytes") == 0) {   //NOI18N
	    ReportPage.append("<th><font size=2>")  //NOI18N
                            .append((String)resourceTable.get("bytes"))
                            .append("</th>");  //NOI18N
	  }
	}
	k = 0;
	printCtr = 0;
	// Each pass consumes exactly two ints from the stream, so the count must match what the host
	// sends or later reads go out of step.
	while (NoEntries > 0) {
	  useEntry = true;
	  int InSessions = input.readInt();
	  int InBytes = input.readInt();
	  // The bytes field is converted with IbmToJava.convertHex before use; the sessions field is
	  // used as a plain int.
	  float TotInBytes = IbmToJava.convertHex(InBytes);
	  double dblBytes = TotInBytes;
      String TimeToPrint = " ";
	  // Daily entries are labeled with the date of startJulDay + k, turned back into day, month
	  // and year and formatted for the locale.
	  if (ReportSpan == 3) {
            String[] Dates = null;
	    Dates = new String[3];
	    //Daily Stats
	    CFunctions.getReverseJulian(startJulDay+k,startYear,Dates);
	    String DayOut = Dates[0];
	    String MonthOut = Dates[1];
	    String YearOut = Dates[2];
            TimeToGraph = Localizer.getCustomLocalShortDate(MonthOut, DayOut, YearOut, locale);
	    TimeToPrint = TimeToGraph;
	  }
	  if (ReportSpan == 2) { //Hourly Stats
	    // Hourly labels wrap once past midnight, e.g. startHour 22 with k = 3 gives 25, shown as
	    // hour 1.
	    int GraphHour = startHour+k;
	    if (GraphHour > 23) GraphHour = GraphHour-24;
	    TimeToGraph = Integer.toString(GraphHour);
            Object[] msgArgs = {(String) resourceTable.get("hour"), TimeToGraph};
            TimeToPrint = MessageFormat.format((String) resourceTable.get("timeLabel"), msgArgs);
	  }

	  k++;

	   //Set up number formatter to not use commas
	   DecimalFormat NoCommas = new DecimalFormat("###########0");
	   if (useEntry) {
	   printCtr++;
		// The first entry starts each string and later ones append ",value", so three entries give
		// "a,b,c" in FTPCount[0] and matching labels in FTPLegend.
		if (printCtr == 1) {
	     if (utilityLocaleBundle.compareTo(ReportName,"Selected Data Set Activity - Bytes") == 0) {  //NOI18N
	      FTPCount[0] = NoCommas.format(dblBytes);
	     } else {
	      FTPCount[0] = Integer.toString(InSessions);
	     }
	    } else {
	      if (utilityLocaleBundle.compareTo(ReportName,"Selected Data Set Activity - Bytes") == 0) {  //NOI18N
	        FTPCount[0] = FTPCount[0]+","+NoCommas.format(dblBytes); //NOI18N
	      } else {
	        FTPCount[0] = FTPCount[0]+","+Integer.toString(InSessions); //NOI18N
	      }
	    }
	    if (printCtr == 1) {
		  FTPLegend = TimeToGraph;
		} else {
		  FTPLegend = FTPLegend+","+TimeToGraph; //NOI18N
	    }
		FTime[k-1] = TimeToGraph;
        // Table rows are built only for the table report; the graph path uses the joined strings
        // instead.
        if (ReportType == 0) {
		  ReportPage.append("<tr><td align=right><font size=2>").append(TimeToPrint); //NOI18N
		  if (utilityLocaleBundle.compareTo(ReportName,"Selected Data Set Activity - Bytes") == 0) {  //NOI18N
           ReportPage.append("</td><td align=right><font size=2>")
                       .append(numberFormatter.format(dblBytes))
                       .append("</td></tr>");  //NOI18N
		  } else { 
		   ReportPage.append("<td align=right><font size=2>")
                       .append(numberFormatter.format(InSessions))
                       .append("</td></tr>");//NOI18N
		  }
	    }
	  }
	  NoEntries--;
	  ReportPage.append("</tr>"); //NOI18N
  	} 
  }
  // Appended on every successful exchange, but the table reaches the page only when data arrived
  // and ReportType is 0.
  ReportPage.append("</table>"); //NOI18N
  input.close();
  
  echoSocket.close();
}
catch (UnknownHostException e) {
  CErrors.unknownHostError(Errors,hostToDo,PortIn); 
  gotError = true;
}
catch (IOException e) {
  CErrors.IOError(Errors,hostToDo,PortIn); 
  gotError = true;
} 
finally {
  // Closes the socket on the exception paths too, ignoring any failure from the close itself.
  if (echoSocket != null) {
    try { echoSocket.close(); } catch (IOException e) { }
  }
}

String startDate = Localizer.getCustomLocalShortDate(startMonth, startDay, startYear, locale);

// Pattern customTitle3 receives the title, data set, decoded host name and host address.
Object[] msgArgs = {title, datasetToGet, Decode.decodeURL(hostName, encoding), hostToDo};
title = MessageFormat.format((String)resourceTable.get("customTitle3"), msgArgs);

// For daily spans, TimeToGraph still holds the last entry's date label, so the title shows the
// range start to last day.
if (ReportSpan == 3) title += " "+startDate+" - "+TimeToGraph; 
if (ReportSpan == 2) {
  // Hourly spans use customTitle2 with an end hour computed from the start hour, day and year.
  String endString = CFunctions.formatEndHour(startHour,startJulDay,startYear);
  Object[] msgArgs2 = {title, startDate, Integer.toString(startHour), endString};
  title = MessageFormat.format((String)resourceTable.get("customTitle2"), msgArgs2);
}
if (ReportSpan == 1) {
  Object[] msgArgs2 = {(String)resourceTable.get("hour"), numberFormatter.format(startHour)};
  title += " "+startDate+" - "+MessageFormat.format((String)resourceTable.get("timeLabel"), msgArgs2);
}

// Table report: the HTML built during the read becomes the page.
if (GotData && ReportType == 0) {
  page.append(ReportPage);
}

if (GotData && ReportType == 1) {
  String YLabel = (String)resourceTable.get("sessions");
  if (utilityLocaleBundle.compareTo(ReportName,"Selected Data Set Activity - Bytes") == 0) {  //NOI18N  
    YLabel = (String)resourceTable.get("bytes");
  } 

  // Graph report: the logo caption and Y-axis label read bytes for the Bytes report and sessions
  // otherwise.
  String Logo = GFunctions.getLogo("3.1.SelectedDataSet", new StringBuffer().append((String)resourceTable.get("selectedDataSet")).append(" / ").append(YLabel).toString(), session); //NOI18N
  page.append(Logo);

  String DefaultHeight = "300"; 
  String DefaultWidth = "700"; 
  String DefaultType = "Bar"; 
  String DefaultFormat = "No"; 
	            
  // Stores the default graph settings in the session.
  session.setAttribute("Graph-Height",DefaultHeight); //NOI18N
  session.setAttribute("Graph-Width",DefaultWidth); //NOI18N
  session.setAttribute("Graph-Type",DefaultType); //NOI18N
  session.setAttribute("Graph-Format",DefaultFormat); //NOI18N

  String[] SeriesNames = new String[1];
  SeriesNames[0] = YLabel;
  
  StringBuffer Page1 = new StringBuffer();
  
  // Passes the comma-joined labels and the single value series, with the same defaults, to build
  // the graph markup.
  Page1 = GFunctions.getMultSeriesFlip("3.1.SelectedDataSet", numDataPoints, FTPLegend, title, YLabel, SeriesNames, FTPCount, session, DefaultType, DefaultHeight, DefaultWidth, DefaultFormat, 1);
  page.append("<center>").append(Page1).append("</center>"); //NOI18N
}

// Any failure or empty reply discards whatever was built and returns only the formatted error
// page.
if (!GotData | gotError) {
   page = CErrors.formatError(Errors[0], Errors[1], "592", company);
}

return (page);

  }  
}
