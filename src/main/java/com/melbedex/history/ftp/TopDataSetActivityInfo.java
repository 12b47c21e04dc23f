/*
 * Fetches top data set FTP activity from a remote collector over a TCP socket and renders it as
 * HTML, either as a table or as a multi-series graph. The host address, port, company and encoding
 * are read from the servlet session, and a fixed-layout big-endian request is written and flushed
 * before any reply is read. The reply lists data set records, each with a 44-byte EBCDIC name and
 * a run of per-period counters, which fill parallel name and comma-joined value arrays plus one
 * shared period legend. A title is then built from the report span, and an error page replaces the
 * output whenever no data came back or the connection failed.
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

/**
 * Holds only static state and one static method, so callers never create an instance.
 */
public class TopDataSetActivityInfo {

// Description: Builds the Top Data Sets in FTP Activity report, either as a
//              graph or as tabular data.

private static Hashtable resourceTable = new Hashtable();
/**
 * Every label used later is looked up by key in resourceTable, which is handed to this bundle
 * together with the resource base name; the locale also comes from this bundle.
 */
private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable,"resources.com.melbedex.history.ftp.Ftp");
private static Locale locale = utilityLocaleBundle.getLocale();
private static NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);


/**
 * ReportType 0 builds a table and 1 a graph; ReportSpan 3 covers seven days, 2 hourly slots, and 1
 * a single hour; startJulDay is the day of the year within startYear.
 */
public static StringBuffer getTopFTPDatasets(String hostName, short    startDay, short    startJulDay,
                      int startMonth, short startYear, short  startHour,
                      short  endHour, String clientOrServer,
                      short numberIn, short ReportType,short ReportSpan, 
                      String ReportName, HttpSession session, int  numDataPoints){
// The per-call formatter shadows the static one; NumberFormat is not thread-safe, so a local
// instance keeps concurrent requests apart.
NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);

// Local Declarations

String hostToDo       = session.getAttribute(hostName + "-HostAddress").toString();
String portToDo       = session.getAttribute(hostName + "-Port").toString();
// The port must fit a short (up to 32767), or NumberFormatException escapes this method, since
// only the IOException family is caught.
short PortIn         = Short.parseShort(portToDo);
String company        = session.getAttribute("Company").toString();
String encoding       = session.getAttribute("encoding").toString();
// Indexed by NumDatasets, so at most 250 data set records fit in these arrays.
String FTPCount[]    = new String[250];
String Datasets[]    = new String[250];
int NoEntries             = 0;
int Entries               = 0;
int printCtr              = 0;
String TimeToGraph  = " ";
String title          = (String) resourceTable.get("topDataSetActivityInfoTitle");
StringBuffer ReportPage   = new StringBuffer();
String DataSetLegend  = "";
StringBuffer page         = new StringBuffer();
// Filled with two message strings by the CErrors helpers and later handed to CErrors.formatError.
String[] Errors       = new String[2];
int graphIdx              = 0;
int NumDatasets           = 0;
Socket echoSocket        = null;
String DataSetName;
InetAddress iAddr        = null;
InputStream datain       = null;
boolean gotError      = false;
boolean GotData       = false;

// Begin processing.
try{

   iAddr = InetAddress.getByName(hostToDo);
   echoSocket = new Socket(iAddr, PortIn);
   OutputStream rawOut = echoSocket.getOutputStream();
   InputStream rawIn = echoSocket.getInputStream();
   BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
   // DataOutputStream writes big-endian values, and buffering holds the whole request until the
   // flush below.
   DataOutputStream dOut = new DataOutputStream(buffOut);
   DataInputStream dIn = new DataInputStream(rawIn);

   // Product Code
   int PCode1 = 254;
   int PCode2 = 254;
   int PCode3 = 3;
   int PCode4 = 17;

   // Command Code
   short CommandCode = 0x0053;       // Server Code

   if(utilityLocaleBundle.compareTo(clientOrServer, "Client") == 0){
      CommandCode = 0x0063;          // Client Code
   }
  
   String UserID = "12345678";
   String Password = "12345678";
   String Reserved = "1234567890123456";
   short DataLength = 64;


   //RequestID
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
   // writeBytes sends only the low byte of each char, so each of these strings takes exactly 8
   // bytes.
   dOut.writeBytes(UserID);
   dOut.writeBytes(Password);
   dOut.writeShort(ReportSpan); 
   dOut.writeShort(startYear);
   dOut.writeShort(startJulDay);

   // Example: ReportSpan 3 with start day 362 gives an end day of 368; in a non-leap year the
   // check below turns that into day 3 of the next year.
   short endJulDay = startJulDay;

   if(ReportSpan == 3){
      endJulDay = (short) (startJulDay + 6);
   }
   else{
      // An end hour past midnight rolls into the next day, so endHour 25 is sent as hour 1 with
      // endJulDay one higher.
      if(endHour > 23){
         endHour = (short) (endHour - 24);
         endJulDay++;
      }
   }

   short endYear = startYear;
  
   GregorianCalendar GC = new GregorianCalendar();

   // The leap-year test is applied to startYear, because the overflowing end day still belongs to
   // that year.
   if(GC.isLeapYear(startYear)){
      if(endJulDay > 366){
         endYear++;
         endJulDay = (short) (endJulDay - 366);
      }
   }
   else{
      if(endJulDay > 365){
         endYear++;
         endJulDay = (short) (endJulDay - 365);
      }
   }

   dOut.writeShort(endYear);
   dOut.writeShort(endJulDay);
   dOut.writeShort(startHour);
   dOut.writeShort(endHour);
   dOut.writeBytes(Reserved);
   dOut.writeShort(numberIn);

   // DataType stays 1 for any report name other than the two checked here, which covers the All
   // Sessions report.
   short DataType = 1;
   if(utilityLocaleBundle.compareTo(ReportName, "Top Data Set Activity - Bytes") == 0){
      DataType = 2;
   }
   if(utilityLocaleBundle.compareTo(ReportName, "Top Data Set Activity - Data Sessions") == 0){
      DataType = 3;
   }
   dOut.writeShort(DataType);

   // The request must be fully sent before reading, or the server would wait on a partial request.
   dOut.flush();

   DataInputStream input = new DataInputStream(
                         echoSocket.getInputStream());

   // Both shorts are always read; the rest of the header is read only when RC is 0.
   short RC = input.readShort();
   short RDS = input.readShort();

   int BackNo = 0;

   // With a nonzero RC, BackNo stays 0, so no records are parsed and the no-history error is set.
   if(RC == 0){

   // Dont care about these right now.
      short MRS = input.readShort();
      // These values are read only to move the stream forward to BackNo and NoEntries.
      int ActRecNo = input.readInt();
      short BackNoIn = input.readShort();
      // BackNo is the number of data set records that follow, and NoEntries is the number of
      // counter pairs inside each record.
      BackNo = BackNoIn;
      short NoEntriesIn = input.readShort();
      NoEntries = NoEntriesIn;

   }
  // Start Parsing
   int charIdx = 0;
   Entries = 0;
   DataSetName = "";
   // GotData stays false in this case, so the error page set here replaces the output at the end.
   if(BackNo == 0){
      CErrors.noHistoryData(Errors, "FTP");
   }
   if(BackNo > 0){
      GotData = true;
      if(ReportType == 0){
         ReportPage.append("<br><center><table border=2>");
         ReportPage.append("<th><font size=2>" + ((String) resourceTable.get("dataSet")) + "</th>");
         if(ReportSpan == 3){
            ReportPage.append("<th><font size=2>" + ((String) resourceTable.get("date")) + "</small></th>");
         }
         else{
            ReportPage.append("<th><font size=2>" + ((String) resourceTable.get("time")) + "</small></th>");
         }
         if(utilityLocaleBundle.compareTo(ReportName, "Top Data Set Activity - Bytes") == 0){
            ReportPage.append("<th><font size=2>" + ((String) resourceTable.get("bytes")) + "</th>");
         }
         if(utilityLocaleBundle.compareTo(ReportName, "Top Data Set Activity - Data Sessions") == 0){
            ReportPage.append("<th><font size=2>" + ((String) resourceTable.get("dataSessions")) + "</th>");
         }
         if(utilityLocaleBundle.compareTo(ReportName, "Top Data Set Activity - All Sessions") == 0){
            ReportPage.append("<th><font size=2>" + ((String) resourceTable.get("allSessions")) + "</th>");
         }
      }

      while(BackNo > 0){

         // Counters are reset for each record, so graphIdx always counts periods from the start of
         // the report.
         Entries = NoEntries;
         graphIdx = 0;
         printCtr = 0;
         charIdx = 0;
         DataSetName = "";

         // Data set name: 44 EBCDIC bytes
         while(charIdx < 44){
            // Each byte goes through Decode.BackEBCDIC and is appended; any padding in the 44
            // bytes stays in the name.
            int nameByte = input.readUnsignedByte();
            String decodedName = Decode.BackEBCDIC(nameByte);
            DataSetName = DataSetName + decodedName;
            charIdx++;
         }

         Datasets[NumDatasets] = DataSetName;

         boolean useEntry = true;
         while(Entries > 0){
            useEntry = true;      //  Entries from Start Date always true
            // Each entry is a session count followed by a byte count, and both are always read to
            // keep the stream aligned.
            int InSessions = input.readInt();
            int InBytes = input.readInt();
            // The byte count is passed through IbmToJava.convertHex as a raw int and comes back as
            // a float, then widened to double.
            float TotInBytes = IbmToJava.convertHex(InBytes);
            double dblBytes = TotInBytes;
            String TimeToPrint = " ";
            if(ReportSpan == 3){

               String[] Dates = null;
               Dates = new String[3];
               // Example: start day 100 with graphIdx 2 asks getReverseJulian for day 102 of
               // startYear, returned as day, month and year strings.
               CFunctions.getReverseJulian((startJulDay + graphIdx), startYear, Dates);

               String DayOut   = Dates[0];
               String MonthOut = Dates[1];
               String YearOut  = Dates[2];
              
               TimeToGraph = Localizer.getCustomLocalShortDate(MonthOut, DayOut, YearOut, locale);

               TimeToPrint = TimeToGraph;
            }

            if(ReportSpan == 2){

              // Example: startHour 22 with graphIdx 3 gives 25, which wraps to hour 1.
              int GraphHour = startHour + graphIdx;
              if(GraphHour > 23){
                 GraphHour = GraphHour - 24;
              }
              TimeToGraph = Integer.toString(GraphHour);
              Object[] msgArgs = { (String) resourceTable.get("hour") , TimeToGraph };
              TimeToPrint = MessageFormat.format((String) resourceTable.get("timeLabel"), msgArgs);
            }

            // When ReportSpan is 1, neither branch above runs, so TimeToGraph and TimeToPrint keep
            // their earlier values.
            Entries--;
            graphIdx++;

            // This pattern has no grouping, so a value such as 1234567.0 becomes "1234567" and
            // cannot add stray commas to the comma-joined series.
            DecimalFormat NoCommas = new DecimalFormat("###########0");
            if(useEntry){
               printCtr++;
               // The first entry starts the string and later entries append after a comma; counts
               // 5, 7 and 2 give "5,7,2".
               if(printCtr == 1){
                  if(ReportName.compareTo("Top Data Set Activity - Bytes") == 0){
                     FTPCount[NumDatasets] = NoCommas.format(dblBytes);
                  }
                  else{
                     FTPCount[NumDatasets] = Integer.toString(InSessions);
                  }
               }
               else{
                  if(ReportName.compareTo("Top Data Set Activity - Bytes") == 0){
                     FTPCount[NumDatasets] = FTPCount[NumDatasets] + "," + NoCommas.format(dblBytes);
                  }
                  else{
                     FTPCount[NumDatasets] = FTPCount[NumDatasets] + "," + Integer.toString(InSessions);
                  }
               }
  
               // The legend comes from the first record only, so every record is expected to cover
               // the same periods.
               if(NumDatasets == 0){  // Only do this for first DataSet.
                  if(printCtr == 1){
                      DataSetLegend = TimeToGraph;
                  }
                  else{
                    DataSetLegend = DataSetLegend + "," + TimeToGraph;
                  }
               }

               if(ReportType == 0){
                  ReportPage.append( "<tr><td><font size=2>" + DataSetName );
                  ReportPage.append("</td><td align=right><font size=2>" + TimeToPrint);
                  if(ReportName.compareTo("Top Data Set Activity - Bytes") == 0){
                     // Unlike the graph data, table cells use the locale formatter, which adds
                     // grouping separators.
                     ReportPage.append("</td><td align=right><font size=2>" + numberFormatter.format(dblBytes) + "</td></tr>");
                  }
                  else{
                     ReportPage.append("</td><td align=right><font size=2>" + numberFormatter.format(InSessions) + "</td></tr>");
                  }
               }
            }
         }
         BackNo--;
         NumDatasets++;
         ReportPage.append("</tr>");
      }
   }

   // The table is closed even in graph mode, where ReportPage is not used.
   ReportPage.append("</table>");

   input.close();
   echoSocket.close();
}
catch(UnknownHostException e){
   CErrors.unknownHostError(Errors, hostToDo, PortIn);
   gotError = true;
} 
catch(IOException e){
   CErrors.IOError(Errors, hostToDo, PortIn);
   gotError = true;
}
finally {
   // This runs on every path; closing a socket that is already closed has no effect.
   if (echoSocket != null) {
      try { echoSocket.close(); } catch (IOException e) { }
   }
}

// Set Local Title first
   String startDate = Localizer.getCustomLocalShortDate(startMonth, startDay, startYear, locale);

   Object[] msgArgs= {  title, 
                        Decode.decodeURL(hostName, encoding),
                        hostToDo
                     };

   title = MessageFormat.format((String) resourceTable.get("customTitle1"), msgArgs);

   if(ReportSpan == 3) {
      // For the weekly span, the end date is the last day label produced while parsing.
      title = title + " " + startDate + " - " +
              TimeToGraph;
   }

   if(ReportSpan == 2) {

      // The end of the hourly range is formatted by CFunctions.formatEndHour from the start hour
      // and day.
      String endString = CFunctions.formatEndHour(startHour,startJulDay,startYear);
      Object[] msgArgs2 = { title, startDate, Integer.toString(startHour), endString };
      title = MessageFormat.format((String) resourceTable.get("customTitle2"), msgArgs2);
   }

   if(ReportSpan == 1) {
      Object[] msgArgs2= {  (String) resourceTable.get("hour"), 
                            numberFormatter.format(startHour)
                       };
      title = title + " " + startDate + " - " +
              MessageFormat.format((String) resourceTable.get("timeLabel"), msgArgs2);
   }

// Send Report
if(GotData && ReportType == 0){
   page.append(ReportPage);
}

// Graph Report
if(GotData && ReportType == 1){

  String YLabel = (String) resourceTable.get("sessions");

  if(utilityLocaleBundle.compareTo(ReportName, "Top Data Set Activity - Bytes") == 0){
    YLabel = (String) resourceTable.get("bytes");
  }

   String Logo = GFunctions.getLogo("3.1.DataSets", (String) resourceTable.get("topDataSets") + " / " + YLabel, session);
   page.append(Logo);
   
   String DefaultHeight = "300";
   String DefaultWidth = "700";
   String DefaultType = "Bar";
   String DefaultFormat = "No";

   // Example: five or more data sets switch the format on and raise the height to 340, or to 500
   // for the hourly span.
   if(NumDatasets > 4){
      DefaultFormat = "yes";
      DefaultHeight = "340";
      if(ReportSpan == 2){
         DefaultHeight = "500";
      }
   }
   // The chosen settings are stored in the session under the Graph- keys and are also passed to
   // the graph call.
   session.setAttribute("Graph-Height", DefaultHeight);
   session.setAttribute("Graph-Width", DefaultWidth);
   session.setAttribute("Graph-Type", DefaultType);
   session.setAttribute("Graph-Format", DefaultFormat);

   StringBuffer Page1 = new StringBuffer();

   // NumDatasets tells the graph how many leading slots of the 250-entry arrays are filled.
   Page1 = GFunctions.getMultSeriesFlip(       // Multi Series graph
               "3.1.TopDataSets",
                numDataPoints,                  // Number of data points x-axis
                DataSetLegend,                 // Date/Time of each data set
                title,                         // Graph Title
                YLabel,
                Datasets,                      // Data Set Names
                FTPCount,                      // Graph Data Points Array
                session,                     // Session Information
                DefaultType,
                DefaultHeight,
                DefaultWidth,
                DefaultFormat,
                NumDatasets
                );

   page.append("<center>" + Page1 + "</center>");
}
// Either no data or a caught error discards any table or graph already built and returns the
// formatted error page.
if(!GotData | gotError){
   page = CErrors.formatError(Errors[0], Errors[1], "592", company);
}
return page;
}

}
