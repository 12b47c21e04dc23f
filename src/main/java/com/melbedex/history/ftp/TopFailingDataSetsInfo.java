/*
 * Builds the FTP Top Failing Data Sets report by sending one binary query over a TCP socket to a
 * history capture host and turning the reply into an HTML table or a multi-series graph page. The
 * public method reads the host address, port, company and encoding from the HTTP session and
 * writes a 66-byte request. It then reads a header followed by one block per data set, each
 * holding a 44-byte EBCDIC name and a run of session and byte counts. Labels come from a static
 * resource table filled through a locale bundle when the class loads, and a socket failure or
 * empty reply replaces the page with a formatted error.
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

// TopFailingDataSetsInfo.Java: TopFailingDataSetsInfo.Java provides the
// necessary functions to report the topfailing data sets.


public class TopFailingDataSetsInfo {


  ///////////////////////////////////////////////////////////////////////////
  /// *** Resource Bundles ***
  ///////////////////////////////////////////////////////////////////////////
  private static Hashtable resourceTable = new Hashtable();
  /**
   * The bundle is handed resourceTable at class load, and every label later read with
   * resourceTable.get comes from that shared static table.
   */
  private static UtilityLocaleBundle utilityLocaleBundle =
          new UtilityLocaleBundle(resourceTable,
          "resources.com.melbedex.history.ftp.Ftp");
  /**
   * This locale drives every number and date format in the report, so all callers in the JVM share
   * one locale rather than a per-session one.
   */
  private static Locale locale = utilityLocaleBundle.getLocale();


  // getTopFTPFailingDatasets: getTopFTPFailingDatasets opens up a socket to the TCPIP
  // history data capture MVS program and retrieves the data from there.

  public static StringBuffer
         getTopFTPFailingDatasets(String hostName,
                                  short startDay,
                                  short startJulDay,
                                  int startMonth,
                                  short startYear,
                                  short startHour,
                                  short endHour,
                                  String clientOrServer,
                                  short numberIn,
                                  boolean IncludeUserAbort,
                                  short ReportType,
                                  short ReportSpan,
                                  String ReportName,
                                  HttpSession session,
                                  int numDataPoints)
  {
    // Formats counts with the locale's grouping separators for the HTML table, unlike the
    // separator-free formatter used for graph series.
    NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);


    int          BackNoIn;
    int          NoEntriesIn;

    // These session attributes must already exist, because toString on a missing one throws before
    // the try block, so no error page is built for that case.
    String hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
    String portToDo = session.getAttribute(hostName + "-Port").toString();
    // The port is parsed as a short, so a port string above 32767 throws NumberFormatException
    // here.
    short PortIn = (Short.parseShort(portToDo));
    String company = session.getAttribute("Company").toString();


    // Data encoding
    String encoding = session.getAttribute("encoding").toString();

    // Sized for 250 data sets; they are reallocated further down when the reply announces more.
    String[]     FTPCount = new String[250];
    String[]     DataSets = new String[250];
    int          BackNo, k, NoEntries = 0;
    int          Entries, TmpBackNo = 0, NumDataSets = 0;
    int          Minutes = 0, printCtr = 0;
    int          CmdByte1;
    short        RC;
    String       TimeToGraph = " ";

    String       title = (String) resourceTable.get("topFailingDataSetsInfoTitle");
    StringBuffer ReportPage = new StringBuffer();
    StringBuffer Page1;
    String[]     Errors;
    String       Logo;
    String       DataSetToDo;
    String       DefaultHeight;
    String       DefaultWidth;
    String       YLabel;
    String       DataSetLegend = "";
    String       DefaultType;
    String       DefaultFormat;
    StringBuffer page = new StringBuffer();

    // Two slots that the CErrors helpers receive and that formatError reads back as Errors[0] and
    // Errors[1] at the end.
    Errors      = new String[2];

    k           = 0;
    Socket echoSocket = null;
    InetAddress iAddr = null;
    InputStream datain=null;
    DataOutputStream dOut;
    boolean gotError = false;
    boolean GotData = false;

    //First check to see if host name or IP address given.  Transform into IP address


    try
      {
        iAddr = InetAddress.getByName(hostToDo);
        echoSocket = new Socket(iAddr, PortIn);
        OutputStream rawOut       = echoSocket.getOutputStream();
        InputStream rawIn         = echoSocket.getInputStream();
        BufferedOutputStream buffOut =new BufferedOutputStream(rawOut);
        dOut = new DataOutputStream(buffOut);
        DataInputStream dIn = new DataInputStream(rawIn);

        int Port = PortIn;
        int PCode1 = 254;
        int PCode2 = 254;
        int PCode3 = 3;
        int PCode4 = 17;
        short CommandCode = (short)87;
        // Client reports use command 103; any other value of clientOrServer falls back to the
        // server command 87.
        if (utilityLocaleBundle.compareTo(clientOrServer,"Client") == 0)  {
                CommandCode = (short)103;
        }
        String UserID = "12345678";
        String Password = "12345678";
        String Reserved = "1234567890123456";
        // Matches the whole request: 12 header bytes plus 54 body bytes (2 command, 8 user, 8
        // password, 7 shorts of 2 each for span, dates and hours, 16 reserved, then 3 more shorts)
        // gives 66.
        short DataLength = 66;


        // The fields below are written big-endian by DataOutputStream, and their order and widths
        // form the wire layout the receiving program parses, so none can be reordered or resized.
        dOut.write(0);                                  //These are just to make sure there are 12 bytes
        dOut.write(0);                                  //leading the data
        dOut.write(0);
        dOut.write(0);
        dOut.writeShort(PortIn);                        // 2 bytes
        dOut.writeShort(DataLength);    // 2 bytes
        dOut.write(PCode1);                             // 1 byte
        dOut.write(PCode2);                             // 1 byte
        dOut.write(PCode3);                             // 1 byte
        dOut.write(PCode4);                             // 1 byte
        dOut.writeShort(CommandCode);                   // 2 bytes
        dOut.writeBytes(UserID);                        // 8 ascii bytes
        dOut.writeBytes(Password);                      // 8 ascii bytes
        dOut.writeShort(ReportSpan);                    // 2 bytes
        dOut.writeShort(startYear);                     // 2 bytes
        dOut.writeShort(startJulDay);                   // 2 bytes
        int endTmp = 0;
        short endJulDay = startJulDay;
        // Span 3 is a seven-day report, so the end day is start + 6, e.g. Julian day 100 gives
        // 106.
        if (ReportSpan == 3) {
            endTmp = startJulDay + 6;
            endJulDay = (short) endTmp;
        }
        else {
               // For other spans an end hour past 23 rolls into the next day, e.g. endHour 26
               // becomes hour 2 on startJulDay + 1.
               if(endHour > 23) {
                    endTmp = endHour - 24; endHour = (short) endTmp;
                    endJulDay++;
                }
            }

        short endYear = startYear;
        GregorianCalendar cal = new GregorianCalendar();
        // Wraps the end day into the next year, e.g. start day 362 of a non-leap year with span 3
        // gives 368, sent as day 3 of startYear + 1.
        if (cal.isLeapYear(startYear)) {
          if (endJulDay > 366) {
            endYear++;
            endTmp = endJulDay - 366;
            endJulDay = (short) endTmp;
          }
        } else {
          if (endJulDay > 365) {
            endYear++;
            endTmp = endJulDay - 365;
            endJulDay = (short) endTmp;
          }
        }
        dOut.writeShort(endYear);                         // 2 bytes
        dOut.writeShort(endJulDay);                       // 2 bytes
        dOut.writeShort(startHour);// 2 bytes
        dOut.writeShort(endHour);// 2 bytes
        dOut.writeBytes(Reserved);                      // 16 bytes

        dOut.writeShort(numberIn);                        // 2 bytes

        // The flag is sent as 1 to exclude or 2 to include user-aborted transfers.
        short UserAbort = 1;
        if (IncludeUserAbort)  {
                UserAbort = 2;
        }
        dOut.writeShort(UserAbort);

        // Data Type:  1 - Sessions, 2 - Bytes, 3 Data Sessions
        short DataType = 1;
        // Any report name other than the Bytes or Data Sessions names, including All Sessions,
        // keeps data type 1.
        if (utilityLocaleBundle.compareTo(ReportName,"Top Failing Data Sets - Bytes") == 0) {
            DataType = 2;
        }
        if (utilityLocaleBundle.compareTo(ReportName,"Top Failing Data Sets - Data Sessions") == 0) {
            DataType = 3;
        }

        dOut.writeShort(DataType);
        // Nothing reaches the socket until this flush, because the output is buffered.
        dOut.flush();
        DataInputStream     input = new DataInputStream(echoSocket.getInputStream());
        // The reply starts with a return code and a count; only when RC is 0 are the offset,
        // length, data set count and per-set entry count read, and the count read here is then
        // overwritten.
        RC = input.readShort();
        BackNoIn = input.readShort();
        if (RC == 0) {
                short DataOffset = input.readShort();
                int DataLen = input.readInt();
                BackNoIn = input.readShort();
                TmpBackNo =  BackNoIn;
                NoEntriesIn = input.readShort();
                NoEntries = NoEntriesIn;
        }
        // When RC is nonzero, TmpBackNo is still 0, so the reply is treated as empty and reported
        // as no history data.
        BackNo = TmpBackNo;
        // Grows both parallel arrays to the announced data set count so the per-set index cannot
        // run past them.
        if (BackNo > DataSets.length) {
          DataSets = new String[BackNo];
          FTPCount = new String[BackNo];
        }

        if (BackNo == 0) { // No Data
          CErrors.noHistoryData(Errors, "FTP");
        }

        int GraphHour = 0;
        String MonthOut = "", DayOut = "", YearOut = "";
        String[] Dates = null;
        int InSessions, InBytes;
        float TotInBytes;
        int s = 0;
        double dblBytes;
        String TimeToPrint = " ";
        Entries = 0;
        DataSetToDo = "";
        boolean useEntry = false;

        if (BackNo > 0) {
          GotData = true;
          if (ReportType == 0) {
            // Table mode only: writes the header row whose third column matches the report name,
            // and graph mode skips all HTML rows.
            ReportPage.append("<br><center><table border=" + 2 + ">");
            ReportPage.append("<th><font size=2>" +
            (String)resourceTable.get("dataSet")+ "</th>");

            if (ReportSpan == 3) {  //Date
              ReportPage.append("<th><font size=2>" +
              (String)resourceTable.get("date")+
              "</small></th>");
            }
            else { //Date or clock time
              ReportPage.append("<th><font size=2>" +
            (String)resourceTable.get("time")+ "</small></th>");
            }
            if (utilityLocaleBundle.compareTo(ReportName,"Top Failing Data Sets - Bytes") == 0) {
              ReportPage.append("<th><font size=2>" +
              (String)resourceTable.get("bytes")+
              "</th>");
            }
            if (utilityLocaleBundle.compareTo(ReportName,"Top Failing Data Sets - Data Sessions") == 0) {
              ReportPage.append("<th><font size=2>" +
              (String)resourceTable.get("dataSessions")
              + "</th>");
            }
            if (utilityLocaleBundle.compareTo(ReportName,"Top Failing Data Sets - All Sessions") == 0) {
              ReportPage.append("<th><font size=2>" +
            (String)resourceTable.get("allSessions")+
              "</th>");
            }

          }
          // Each pass consumes one data set block from the stream, so BackNo counts the blocks
          // still unread.
          while (BackNo > 0) {
            Entries = NoEntries;
            k = 0;
            printCtr = 0;
            s = 0;
            DataSetToDo = "";
            // The data set name is a fixed 44 bytes, decoded one byte at a time, so the stream
            // stays aligned on the first count pair even for short names.
            while (s < 44) {
                    CmdByte1 = input.readUnsignedByte();
                    DataSetToDo = DataSetToDo + Decode.BackEBCDIC(CmdByte1);
                    s++;
            }
            DataSets[NumDataSets] = DataSetToDo;
            useEntry = true;
            // Every data set carries the same NoEntries count pairs, and k indexes them as day or
            // hour offsets from the start.
            while (Entries > 0) {
              useEntry = true;
              InSessions = input.readInt();
              InBytes = input.readInt();
              // The byte count arrives as a raw 32-bit word and is converted through IbmToJava
              // before use.
              TotInBytes = IbmToJava.convertHex(InBytes);
              dblBytes = (double) TotInBytes;
              TimeToPrint = " ";
              if (ReportSpan == 3) {
                Dates = new String[3];
                // For weekly reports entry k is the date of Julian day startJulDay + k, split into
                // day, month and year strings.
                CFunctions.getReverseJulian(startJulDay + k,
                startYear, Dates);
                DayOut = Dates[0];
                MonthOut = Dates[1];
                YearOut = Dates[2];

                TimeToGraph = Localizer.getCustomLocalShortDate(
                MonthOut, DayOut, YearOut, locale);
                TimeToPrint = TimeToGraph;
              }
              if (ReportSpan == 2) {
                // Hourly labels wrap past midnight, e.g. startHour 22 with k = 3 gives 25, shown
                // as hour 1.
                GraphHour = startHour + k;
                if (GraphHour > 23) {
                  GraphHour = GraphHour - 24;
                }
                TimeToGraph = Integer.toString(GraphHour);
                Object[] msgArgs = {(String)resourceTable.get("hour"),TimeToGraph};
                TimeToPrint = MessageFormat.format((String)resourceTable.get("timeLabel"), msgArgs);
              }
              Entries--;
              k++;
              // No grouping separators here, so commas in a FTPCount entry only separate values,
              // e.g. 1234567.0 is written as 1234567.
              DecimalFormat NoCommas = new DecimalFormat("###########0");

              if (useEntry) {
                printCtr++;


                // Builds one comma-joined series per data set, e.g. sessions 5, 0 and 12 become
                // "5,0,12" in FTPCount[NumDataSets].
                if (printCtr == 1) {
                  if (utilityLocaleBundle.compareTo(ReportName,"Top Failing Data Sets - Bytes") == 0) {
                      FTPCount[NumDataSets] =
                      NoCommas.format(dblBytes);
                  }
                  else {
                    FTPCount[NumDataSets] =
                    Integer.toString(InSessions);
                  }
                }
                else {
                  if (utilityLocaleBundle.compareTo(ReportName,"Top Failing Data Sets - Bytes") == 0) {
                    FTPCount[NumDataSets] =
                    FTPCount[NumDataSets] + "," +
                    NoCommas.format(dblBytes);
                  }
                  else {
                    FTPCount[NumDataSets] =
                    FTPCount[NumDataSets] + "," +
                    Integer.toString(InSessions);
                  }
                }
                // The legend of time labels is taken only from the first data set, since all sets
                // share the same time axis.
                if (NumDataSets == 0) {
                  if (printCtr == 1) {
                    DataSetLegend = TimeToGraph;
                  }
                  else {
                    DataSetLegend = DataSetLegend +
                    "," + TimeToGraph;
                  }
                }
                if (ReportType == 0) {
                  // The data set name comes off the network, so it is escaped before being put
                  // into the HTML cell.
                  ReportPage.append("<tr><td><font size=2>" +
                  escapeHtml(DataSetToDo));
                  ReportPage.append(
                  "</td><td align=right><font size=2>"
                   + TimeToPrint);
                  if (ReportName.compareTo(
                  "Top Failing Data Sets - Bytes") == 0)
                  {
                    ReportPage.append(
                    "</td><td align=right><font size=2>" +
                     numberFormatter.format(dblBytes) +
                     "</td></tr>");
                  } else {
                    ReportPage.append(
                     "</td><td align=right><font size=2>" +
                     numberFormatter.format(InSessions) +
                     "</td></tr>");
                  }
                }
              }
            }   // While Entries > 0
            BackNo--;
            NumDataSets++;
            // Closes the last row of the data set just read.
            ReportPage.append("</tr>");
          }  // While BackNo > 0
        }   //BackNo > 0
        ReportPage.append("</table>");
        input.close();
        echoSocket.close();
      } catch (UnknownHostException e) {
        CErrors.unknownHostError(Errors, hostToDo, PortIn);
        gotError = true;
      } catch  (IOException e) {
               CErrors.IOError(Errors, hostToDo, PortIn);
        gotError = true;
      } finally {
        if (echoSocket != null) {
          try { echoSocket.close(); } catch (IOException e) { }
        }
      }

    String startDate = Localizer.getCustomLocalShortDate(startMonth, startDay, startYear, locale);
    Object[] msgArgs = {title,
    Decode.decodeURL(hostName, encoding),
    hostToDo};
    title = MessageFormat.format((String)resourceTable.get("customTitle1"), msgArgs);
    // For weekly reports TimeToGraph still holds the last date label computed in the loop, which
    // becomes the end of the title range.
    if (ReportSpan == 3) {
      title = title + " " + startDate + " - " +
      TimeToGraph;
    }
    if (ReportSpan == 2) {
      // Hourly titles take their end text from CFunctions.formatEndHour, built from the start hour
      // and day.
      String endString = CFunctions.formatEndHour(startHour, startJulDay,startYear);
      Object[] msgArgs2 = {title, startDate,Integer.toString(startHour),endString};
      title = MessageFormat.format((String)resourceTable.get("customTitle2"), msgArgs2);
    }
    if (ReportSpan == 1) {
      Object[] msgArgs2 = {(String)resourceTable.get("hour"),numberFormatter.format(startHour)};
      title = title + " " + startDate + " - " + MessageFormat.format((String)resourceTable.get("timeLabel"), msgArgs2);
    }
    // Table mode sends the table built above, and graph mode instead builds a logo and a chart
    // from the collected series.
    if (GotData && ReportType == 0) {
      page.append(ReportPage);
    }
    if (GotData && ReportType == 1) {

      YLabel = (String)resourceTable.get("sessions");
      if (utilityLocaleBundle.compareTo(ReportName,"Top Failing Data Sets - Bytes") == 0) {
           YLabel = (String)resourceTable.get("bytes");
      }

      Logo = GFunctions.getLogo("3.1.TopFailingDataSets",
        (String)resourceTable.get("topFailingDataSets") + " / " + YLabel,
                                             session);
      page.append(Logo);

      DefaultHeight = "300";
      DefaultWidth  = "700";
      DefaultType   = "Bar";
      DefaultFormat = "No";

      // Since width not long enough to display numerous sets of data, increase height.
      if (NumDataSets > 4){
        DefaultFormat = "yes";
        DefaultHeight = "340";
        // Hourly reports with numerous sets of data display differently
        if (ReportSpan == 2) {
          DefaultHeight = "500";
        }
      }

      // The graph settings are stored in the session as well as passed to getMultSeriesFlip.
      session.setAttribute("Graph-Height", DefaultHeight);
      session.setAttribute("Graph-Width" , DefaultWidth );
      session.setAttribute("Graph-Type"  , DefaultType  );
      session.setAttribute("Graph-Format", DefaultFormat);
      Page1 = new StringBuffer();
      Page1 = GFunctions.getMultSeriesFlip(
          "3.1.TopFailingDataSets",
          numDataPoints,
          DataSetLegend,
          title,
          YLabel,
          DataSets,
          FTPCount,
          session,
          DefaultType,
          DefaultHeight,
          DefaultWidth,
          DefaultFormat,
          NumDataSets);
      page.append("<center>" + Page1 + "</center>");
    }   //GotData && ReportType == 1

    // On an empty reply or any socket error the whole page is replaced by the formatted error, so
    // no partial table or graph is returned.
    if (!GotData || gotError) {
        page = CErrors.formatError(Errors[0], Errors[1], "592", company);
    }
  return page;
  }

  /**
   * Replaces the five HTML-special characters with entities and copies every other character as
   * is; a null argument throws NullPointerException at text.length().
   */
  private static String escapeHtml(String text) {
    StringBuffer out = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<':  out.append("&lt;");   break;
        case '>':  out.append("&gt;");   break;
        case '&':  out.append("&amp;");  break;
        case '"':  out.append("&quot;"); break;
        case '\'': out.append("&#39;");  break;
        default:   out.append(c);
      }
    }
    return out.toString();
  }
}
