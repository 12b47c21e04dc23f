/*
 * Fetches a "top Telnet users" history report from a collector host and renders it as HTML. The
 * host address and port are read from the HTTP session under keys built from hostName. A binary
 * request is written over a socket, and the reply's address blocks are parsed into per-address
 * comma-separated series and, when ReportType is 0, into table rows. A title is then built from
 * ReportSpan, and the method returns the table, a graph from GFunctions, or an error page from
 * CErrors.
 */
package com.melbedex.history.telnet;

import com.melbedex.services.protocol.GetDns;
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

public class TopTelnetUsers {

  /**
   * Passed to UtilityLocaleBundle at class load and read afterwards by key for every localized
   * label and message pattern.
   */
  private static Hashtable resourceTable = new Hashtable();

  private static UtilityLocaleBundle utilityLocaleBundle =
     new UtilityLocaleBundle(resourceTable,
     "resources.com.melbedex.history.telnet.Telnet");

  private static Locale locale =
    utilityLocaleBundle.getLocale();

  private static NumberFormat numberFormatter =
    NumberFormat.getNumberInstance(locale);

  /**
   * Returns the finished HTML for one report; the session must hold "<hostName>-HostAddress",
   * "<hostName>-Port", "Company" and "encoding", and the graph path also writes Graph-* attributes
   * back into it.
   */
  public static StringBuffer getTopTelnetUsers(String hostName, int startDay,
   short startJulDay, int startMonth, short startYear, short startHour,
   short endHour, String clientOrServer, short numberIn, short ReportType,
   short ReportSpan, String ReportName, int DataType, HttpSession session,
   String DNS, int numDataPoints)
  {
NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);

// NumAddresses indexes these arrays directly, so the reply may name at most 250 addresses.
String TelnetCount[] = new String[250];
String Addresses[] = new String[250];
int BackNo;
int NoEntries = 0;
int sessionSum;
int startMinutes = 0;
int printCtr = 0;
InputStream datain;
DataInputStream input;
String TimeToGraph = " ";
String title = (String) resourceTable.get("topTelnetUsersTitle");
StringBuffer ReportPage = new StringBuffer();
String AddressLegend = "";
StringBuffer page = new StringBuffer();
int step = 0;
int InSessions;
int InBytes;
Socket echoSocket;
String AddressToDo;
int Entries;
int NumAddresses = 0;
String[] Errors = new String[2];
String hostToDo;
short RC;
echoSocket = null;
InetAddress iAddr = null;
datain = null;
// A missing session attribute throws NullPointerException here, before the try block, so no error
// page is built for it.
hostToDo = session.getAttribute(hostName+"-HostAddress").toString();
String portToDo = session.getAttribute(hostName+"-Port").toString();
// A port text that is not a valid short throws NumberFormatException, which none of the catch
// clauses below handle.
short PortIn = Short.parseShort(portToDo);
boolean gotError = false;
boolean GotData = false;

String company = session.getAttribute("Company").toString();
String encoding = session.getAttribute("encoding").toString();

 try {


  // extract IP address from hostToDo

  iAddr = InetAddress.getByName(hostToDo);
  echoSocket = new Socket(iAddr, PortIn);

  OutputStream rawOut = echoSocket.getOutputStream();
  InputStream rawIn = echoSocket.getInputStream();
  BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
  DataOutputStream dOut = new DataOutputStream(buffOut);
  DataInputStream dIn = new DataInputStream(rawIn);

  int PCode1, PCode2, PCode3, PCode4;
  // Fixed protocol codes, written into the request header unchanged.
  PCode1 = 254; PCode2 = 254; PCode3 = 3; PCode4 = 17;
  short CommandCode = 113;
  // The command code sent depends on whether client or server statistics are requested.
  if( utilityLocaleBundle.compareTo(clientOrServer, "Client") == 0 ) {
    CommandCode = 129;
  }
  String UserID = "12345678"; String Password = "12345678";
  String Reserved = "1234567890123456";

// build up request packet and write it to DataOutputStream
  short DataLength = 64;
  if( utilityLocaleBundle.compareTo(clientOrServer, "Client") == 0 ) {
    DataLength = 62;
  }
  // Header layout: four zero bytes, port, declared length, the four codes, then the command code.
  dOut.write(0); dOut.write(0); dOut.write(0);
  dOut.write(0);
  dOut.writeShort(PortIn); dOut.writeShort(DataLength);
  dOut.write(PCode1); dOut.write(PCode2); dOut.write(PCode3); dOut.write(PCode4);
  dOut.writeShort(CommandCode);
  dOut.writeBytes(UserID); dOut.writeBytes(Password);
  dOut.writeShort(ReportSpan);
  dOut.writeShort(startYear); dOut.writeShort(startJulDay);
  // For ReportSpan 3 the range covers seven days, e.g. startJulDay 362 gives 368. Otherwise an
  // endHour past 23 rolls into the next day, e.g. 26 becomes hour 2 of startJulDay+1.
  short endJulDay = startJulDay;
  int endTmp;
  if (ReportSpan == 3) {
    endTmp = startJulDay + 6;
    endJulDay = (short) endTmp;
  }
  else {
    if (endHour > 23) {
      endTmp = endHour - 24;
      endHour = (short) endTmp;
      endJulDay++;
    } 
  }  
  short endYear = startYear;
GregorianCalendar today = new GregorianCalendar();
// Decides the year length used for the roll-over, e.g. 368 in a 365-day year becomes day 3 of
// startYear+1.
boolean isLeapYear = today.isLeapYear(startYear);
  if (isLeapYear==true) {
    if (endJulDay > 366) {
      endYear++;
      endTmp = endJulDay - 366;
      endJulDay = (short) endTmp;
    }
  }  
  else {
    if (endJulDay > 365) {
      endYear++;
      endTmp = endJulDay - 365;
      endJulDay = (short) endTmp;
    }
  }  
  dOut.writeShort(endYear);
  dOut.writeShort(endJulDay);
  dOut.writeShort(startHour); dOut.writeShort(endHour);
  dOut.writeBytes(Reserved);
  dOut.writeShort(numberIn);
  if (utilityLocaleBundle.compareTo(clientOrServer, "Server") == 0) {
    dOut.writeShort(DataType);
  }
  dOut.flush();

// create DataInputStream

  input = new DataInputStream(echoSocket.getInputStream());

// start processing return packet - create integers

int AIn1, AIn2, AIn3, AIn4;

// The reply opens with a return code and a skipped short. Only RC 0 carries BackNo (address blocks
// to follow) and NoEntries (entries per address); any other RC forces BackNo to 0.
RC = input.readShort();
input.readShort();

if (RC == 0) {
  input.readShort();
  input.readInt();
  short BackNoIn = input.readShort();
  BackNo = BackNoIn;
  short NoEntriesIn = input.readShort();
  NoEntries = NoEntriesIn;
}
else { BackNo = 0; }

sessionSum = 0; Entries = 0; AddressToDo = "";

  // Errors is handed to CErrors.noHistoryData; GotData stays false, so the error page is produced
  // after the title is built.
  if (BackNo == 0) {
    CErrors.noHistoryData(Errors, "Telnet");
  }

  if (BackNo > 0) {
// flag that we will show data for this graph
    GotData = true;
// needed in case DNS is selected
    String[] HostNames = new String[1];
    // GetDns.getName takes parallel arrays, so single-slot arrays resolve one address per call.
    short numAddresses = 1;
    int[] AField1 = new int[1];
    int[] AField2 = new int[1];
    int[] AField3 = new int[1];
    int[] AField4 = new int[1];
    // Table header for the text report; Server reports add a bytes column between time and
    // sessions.
    if (ReportType == 0) {
      ReportPage.append("<br><center><table border=2>");
      ReportPage.append("<th><font size=2>"+(String) resourceTable.get("nameAddress")+"</th>");
      if (ReportSpan == 3) {
        ReportPage.append("<th><font size=2>"+(String) resourceTable.get("date")+"</small></th>");
      }
      else {
        ReportPage.append("<th><font size=2>"+(String) resourceTable.get("time")+"</small></th>");
      }
      if (utilityLocaleBundle.compareTo(clientOrServer, "Server") == 0) {
        ReportPage.append("<th><font size=2>"+(String) resourceTable.get("bytes")+"</th>");
      }
      ReportPage.append("<th><font size=2>"+(String) resourceTable.get("sessions")+"</th>");
    }

    // Each pass consumes one address block: four address bytes, then NoEntries entries.
    while( BackNo > 0)
    {

      Entries = NoEntries;
      step = 0;
      printCtr = 0;
      sessionSum = 0;
      AddressToDo = "";

      AIn1 = input.readUnsignedByte();
      AIn2 = input.readUnsignedByte();
      AIn3 = input.readUnsignedByte();
      AIn4 = input.readUnsignedByte();

      AddressToDo = AIn1+"."+AIn2+"."+AIn3+"."+AIn4;
      if ( utilityLocaleBundle.compareTo(DNS, "Name") == 0 ) {
        AField1[0] = AIn1;
        AField2[0] = AIn2;
        AField3[0] = AIn3;
        AField4[0] = AIn4;
// get DNS entry for each of these IP addresses
        GetDns.getName(hostToDo, PortIn, numAddresses, AField1, AField2,
         AField3, AField4, HostNames);
        AddressToDo = HostNames[0];
      }
      Addresses[NumAddresses] = AddressToDo;
boolean useEntry = true;
      while (Entries > 0) {
        useEntry = true;

        // Each entry holds a session count and, for Server reports only, a byte count that
        // IbmToJava.convertHex turns into a float.
        InSessions = input.readInt();
        double dblBytes = 0;
        if( utilityLocaleBundle.compareTo(clientOrServer, "Server") == 0 ) {
          InBytes = input.readInt();
          float TotInBytes = IbmToJava.convertHex(InBytes);
          dblBytes = TotInBytes;
        }
        String TimeToPrint = " ";
        // step is the entry index within this address, used as a day offset for span 3 and an hour
        // offset for span 2.
        if( ReportSpan == 3 ){
          String[] Dates = null;
          Dates = new String[3];
          CFunctions.getReverseJulian((startJulDay+step),startYear,Dates);
          String DayOut = Dates[0]; String MonthOut = Dates[1];
          String YearOut = Dates[2];
          TimeToGraph = Localizer.getCustomLocalShortDate(
           MonthOut, DayOut, YearOut, locale);
          TimeToPrint = TimeToGraph;
        } 
        if( ReportSpan == 2 ){
          int GraphHour = startHour + step;
          // Hours wrap once past midnight, e.g. startHour 22 at step 3 gives 25, labelled 1.
          if( GraphHour > 23 ){
            GraphHour = GraphHour - 24;
          } 
          TimeToGraph = Integer.toString(GraphHour);
          Object[] msgArgs =
            {(String) resourceTable.get("hour"), TimeToGraph};
          TimeToPrint = MessageFormat.format(
            (String) resourceTable.get("timeLabel"), msgArgs);
        }  
        Entries--;
        step++;
// printCtr tells whether this is the first (1) or not
        DecimalFormat NoCommas = new DecimalFormat("###########0");
        if (useEntry){
          // The first entry starts this address's series and later entries append ",value", giving
          // e.g. "5,3,8".
          if (++printCtr == 1) {
            if (DataType == 2) {
              TelnetCount[NumAddresses] = NoCommas.format(dblBytes);
            }
            else {
              TelnetCount[NumAddresses] = Integer.toString(InSessions);
            }
          }
          else {
            if (DataType == 2) {
              TelnetCount[NumAddresses] += ","+NoCommas.format(dblBytes);
            }
            else {
              TelnetCount[NumAddresses] += ","+Integer.toString(InSessions);
            }  
          }
          // Only the first address builds the time legend, since every address block uses the same
          // step offsets.
          if (NumAddresses == 0)            
          {
            if (printCtr == 1) {
              AddressLegend = TimeToGraph;
            }
            else {
              AddressLegend += ","+TimeToGraph;
            }
          }
          if (ReportType == 0) {
            // The address text may come from a DNS lookup, so it is escaped before going into the
            // markup.
            ReportPage.append("<tr><td><font size=2>"+escapeHtml(AddressToDo));
            ReportPage.append("</td><td align=right><font size=2>"+TimeToPrint);
            if( clientOrServer.compareTo("Server") == 0 ) {
              ReportPage.append("</td><td align=right><font size=2>"+
               numberFormatter.format(dblBytes)+"</td>");
            }
            ReportPage.append("</td><td align=right><font size=2>"+numberFormatter.format(InSessions)+"</td></tr>");
          }
        }
      }
      BackNo--;
      NumAddresses++;
      // Each address block is followed by a row of asterisk cells; Server reports add a fourth for
      // the bytes column.
      ReportPage.append("</tr>");
      ReportPage.append("<td>*</td><td>*</td><td>*</td>");
      if( utilityLocaleBundle.compareTo(clientOrServer, "Server") == 0 ) {
        ReportPage.append("<td>*</td>");
      }
    }
  }
  // The table is closed even for graph reports, but ReportPage is only added to the page when
  // ReportType is 0.
  ReportPage.append("</table>");
input.close();
echoSocket.close();

  }
  catch (UnknownHostException e) {
    CErrors.unknownHostError( Errors, hostToDo, PortIn );
    gotError = true;
  } catch (IOException e) {
    CErrors.IOError( Errors, hostToDo, PortIn );
    gotError = true;
  } finally {
    // Runs after either normal completion or an I/O failure; a second close on an already closed
    // socket has no effect.
    if (echoSocket != null) {
      try { echoSocket.close(); } catch (IOException e) { }
    }
  }
String startDate;
startDate = Localizer.getCustomLocalShortDate(startMonth, startDay, startYear, locale);

Object[] msgArgs = {title, Decode.decodeURL(hostName, encoding), hostToDo};
title = MessageFormat.format(
  (String) resourceTable.get("customTitle1"), msgArgs);

  if (ReportSpan == 3) {
    // TimeToGraph still holds the last label written in the loop, so the title shows the last date
    // in the data.
    title = title+" "+startDate+" - "+TimeToGraph;
  }
  if (ReportSpan == 2) { 
  // Span 2 titles use the customTitle2 pattern with an end hour formatted by
  // CFunctions.formatEndHour.
  String endString = CFunctions.formatEndHour(
    startHour, startJulDay, startYear);
    Object[] msgArgs2 = {
      title, startDate, Integer.toString(startHour), endString};
    title = MessageFormat.format(
      (String) resourceTable.get("customTitle2"), msgArgs2);
  }
  // Span 1 covers a single hour, so only the start hour is added to the title.
  if (ReportSpan == 1) { 
    Object[] msgArgs2 = {
      (String) resourceTable.get("hour"), 
      numberFormatter.format(startHour)};
    title += " "+startDate+" - "+MessageFormat.format(
      (String) resourceTable.get("timeLabel"), msgArgs2);

  }
// add text or graph depending on ReportType for each graph
  if (GotData && ReportType == 0) {
    page.append(ReportPage);
  }  
  if (GotData && ReportType == 1) {
    String YLabel = (String) resourceTable.get("sessions");
    if (DataType == 2) {
      YLabel = (String) resourceTable.get("bytes");
    }
    String Logo = GFunctions.getLogo("3.2.TopTelnetUsers",
      (String) resourceTable.get("topUsers")+" / "+YLabel, session);
    page.append(Logo);
    String DefaultHeight = "300";
    String DefaultWidth = "700";
    String DefaultType = "Bar";
    String DefaultFormat = "No";
    session.setAttribute("Graph-Height",DefaultHeight);
    session.setAttribute("Graph-Width",DefaultWidth);
    session.setAttribute("Graph-Type",DefaultType);
    session.setAttribute("Graph-Format",DefaultFormat);
    // With more than four addresses the graph is drawn taller, and taller still for hourly spans.
    // The session attributes keep the defaults set above; only the arguments to getMultSeriesFlip
    // change.
    if (NumAddresses > 4) {
      DefaultFormat = "yes";
      DefaultHeight = "340";
      if ( ReportSpan == 2 ) {
        DefaultHeight = "500";
      }  
    }
    StringBuffer Page1 = new StringBuffer();
    Page1 = GFunctions.getMultSeriesFlip("3.2.TopTelnetUsers",
     numDataPoints,AddressLegend,title,YLabel,Addresses,
     TelnetCount,session,DefaultType,DefaultHeight,
     DefaultWidth,DefaultFormat,NumAddresses);
    page.append("<center>"+Page1+"</center>");
  }  
  // An error or an empty result replaces everything built so far with the CErrors page.
  if (!GotData || gotError) {
    page = CErrors.formatError(Errors[0], Errors[1], "592", company);
    // StringBuffer.insert(int, int) prepends the text "1" to the error page.
    page = page.insert(0,1);
  }
  return page;
}

  /**
   * Escapes the five HTML-special characters and returns "" for null, e.g. "a<b" becomes "a&lt;b".
   */
  private static String escapeHtml(String s) {
    if (s == null) return "";
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '<') sb.append("&lt;");
      else if (c == '>') sb.append("&gt;");
      else if (c == '&') sb.append("&amp;");
      else if (c == '"') sb.append("&quot;");
      else if (c == '\'') sb.append("&#39;");
      else sb.append(c);
    }
    return sb.toString();
  }
}
