/*
 * Builds an HTML report of the top FTP users for one host, either as a table or as a bar graph. It
 * reads the target address and port from the HTTP session and writes a fixed-layout binary request
 * over a socket. It then reads one block of counts back for each address returned. Each address
 * becomes table rows, or one comma-joined series that is passed to GFunctions.getMultSeriesFlip. A
 * localized title is built after the exchange. Any connection error, or a reply with no address
 * blocks, replaces the whole page with a CErrors.formatError message.
 */
package com.melbedex.history.ftp;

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

/**
 * Fetches the Top Users of FTP Data.
 */
public class TopFtpUsersInfo {
  private static UtilityLocaleBundle utilityLocaleBundle;
  /**
   * Passed to the bundle in the static block and read for every label and title pattern
   * afterwards; shared by all calls because it is static.
   */
  private static Hashtable resourceTable = new Hashtable();
  private static Locale locale = null;

  static {
    // Runs once when the class loads, so resourceTable and locale are ready before the first call
    // to getTopFTPUsers.
    utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, "resources.com.melbedex.history.ftp.Ftp");
    locale = utilityLocaleBundle.getLocale();
  }

  /**
   * Fetches the Top Users of FTP Data.
   * 
   * @param hostName The set value that represents the host name to use when
   * fetching session data.
   * @param startDay The day to start looking for FTP data.
   * @param startJulDay The Julian day to start looking for FTP data.
   * @param startMonth The month to start looking for FTP data.
   * @param startYear The year to start looking for FTP data.
   * @param startHour The time to use when limiting outputted data.
   * @param endHour The time to use when determining how many time points to
   * graph for certain report spans.
   * @param clientOrServer Specifies whether the user looking for the client or
   * server user data.
   * @param numberIn The number of users to display.
   * @param ReportType Specifies whether the Top Users of FTP Data should be a
   * graph or a table printout.
   * @param ReportSpan Whether to look for FTP data of a week, day, or hour
   * span.
   * @param ReportName FTP information to report.
   * @param session For session and request information.
   * @param DNS The set value that represents the domain name facility.
   * @param numDataPoints The number of data points to graph.
   */
  public static StringBuffer getTopFTPUsers(String hostName, int startDay,
      short startJulDay, int startMonth, short startYear, short startHour,
      short endHour, String clientOrServer, short numberIn, short ReportType,
      short ReportSpan, String ReportName, HttpSession session, String DNS,
      int numDataPoints) {
    // Groups digits for the locale and is used only for table cells; the graph series uses
    // NoCommas instead.
    NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
    // If either session attribute is missing, toString throws NullPointerException, which neither
    // catch block below handles, so it reaches the caller.
    String hostToDo = session.getAttribute(hostName + "-HostAddress")
        .toString();
    String portToDo = session.getAttribute(hostName + "-Port").toString();
    // parseShort throws NumberFormatException for text that is not a number or lies outside
    // -32768..32767.
    short PortIn = Short.parseShort(portToDo);
    String company = session.getAttribute("Company").toString();
    String encoding = session.getAttribute("encoding").toString();
    // Both arrays are indexed by NumAddresses, which gives one slot per address block in the
    // reply, up to 250 slots.
    String[] FTPCount = new String[250];
    String[] Addresses = new String[250];
    int NoEntries = 0;
    int startMinutes = 0;
    int printCtr = 0;
    String TimeToGraph = " ";
    String title = (String)resourceTable.get("totalFtpUsersInfoTitle");
    StringBuffer ReportPage = new StringBuffer();
    String AddressLegend = "";
    StringBuffer page = new StringBuffer();
    int k = 0;
    int NumAddresses = 0;
    // Filled with two message strings by CErrors on failure and passed to formatError at the end.
    String[] Errors = new String[2];
    Socket echoSocket = null;
    java.net.InetAddress iAddr = null;
    InputStream datain = null;
    boolean gotError = false;
    boolean GotData = false;
    try {
      iAddr = java.net.InetAddress.getByName(hostToDo);
      echoSocket = new Socket(iAddr, PortIn);
      OutputStream rawOut = echoSocket.getOutputStream();
      InputStream rawIn = echoSocket.getInputStream();
      BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
      DataOutputStream dOut = new DataOutputStream(buffOut);
      DataInputStream dIn = new DataInputStream(rawIn);
      // The request is written field by field in a fixed order, so any change to a field's order
      // or width changes the bytes the receiver sees.
      int PCode1 = 254;
      int PCode2 = 254;
      int PCode3 = 3;
      int PCode4 = 17;
      short CommandCode = 81;
      // CommandCode stays 81 unless clientOrServer matches "Client", in which case it is 97.
      if (utilityLocaleBundle.compareTo(clientOrServer, "Client") == 0) {
        CommandCode = 97;
      }
      String UserID = "12345678";
      String Password = "12345678";
      String Reserved = "1234567890123456";
      short DataLength = 64;
      // Counting each field below (4 zero bytes, 2+2 shorts, 4 code bytes, a 2-byte command, 8+8
      // text bytes, 7 shorts, 16 reserved bytes and 2 final shorts) gives 64 bytes, the same as
      // DataLength.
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
      // writeBytes writes only the low byte of each char, so each of these 8-character strings
      // takes exactly 8 bytes.
      dOut.writeBytes(UserID);
      dOut.writeBytes(Password);
      dOut.writeShort(ReportSpan);
      dOut.writeShort(startYear);
      dOut.writeShort(startJulDay);
      // For span 3 the range covers 7 days; for example, start day 362 gives end day 368. For
      // other spans, an end hour past 23 wraps onto the next day; for example, 25 becomes hour 1
      // of startJulDay+1.
      short endJulDay = startJulDay;
      if (ReportSpan == 3) {
        endJulDay = (short)(startJulDay + 6);
      }
      else {
        if (endHour > 23) {
          endHour = (short)(endHour - 24);
          endJulDay++;
        }
      }
      short endYear = startYear;
      GregorianCalendar now = new GregorianCalendar();
      // The leap-year check uses startYear. In a non-leap year, day 368 becomes day 3 of the next
      // year.
      if (now.isLeapYear(startYear)) {
        if (endJulDay > 366) {
          endYear++;
          endJulDay = (short)(endJulDay - 366);
        }
      }
      else {
        if (endJulDay > 365) {
          endYear++;
          endJulDay = (short)(endJulDay - 365);
        }
      }
      dOut.writeShort(endYear);
      dOut.writeShort(endJulDay);
      dOut.writeShort(startHour);
      dOut.writeShort(endHour);
      dOut.writeBytes(Reserved);
      // put 1234567890123456 into Reserved
      dOut.writeShort(numberIn);
      // DataType stays 1 for "All Sessions" and any other name, and becomes 2 for the Bytes report
      // and 3 for the Data Sessions report.
      short DataType = 1;
      if (utilityLocaleBundle.compareTo(ReportName, "Top FTP Users - Bytes") == 0) {
        DataType = 2;
      }
      if (utilityLocaleBundle.compareTo(ReportName,
          "Top FTP Users - Data Sessions") == 0) {
        DataType = 3;
      }
      dOut.writeShort(DataType);
      // Without the flush, the request could stay in BufferedOutputStream while the code blocks
      // reading the reply.
      dOut.flush();
      DataInputStream input = new DataInputStream(echoSocket.getInputStream());
      // The header fields after RC are read only when RC is 0; otherwise BackNo stays 0 and the
      // no-history-data error path is taken.
      short RC = input.readShort();
      short StatusHold = input.readShort();
      int BackNo = 0;
      if (RC == 0) {
        short HeadStatus = input.readShort();
        int Timestamp = input.readInt();
        short BackNoIn = input.readShort();
        // BackNo is the number of address blocks that follow, and NoEntries is the number of
        // entries in every block.
        BackNo = BackNoIn;
        short NoEntriesIn = input.readShort();
        NoEntries = NoEntriesIn;
      }
      int s = 0;
      int Entries = 0;
      String AddressToDo = "";
      if (BackNo == 0) {
        CErrors.noHistoryData(Errors, "FTP");
      }
      if (BackNo > 0) {
        GotData = true;
        // ReportType 0 builds the table header. The third column comes from ReportName, and none
        // is added if ReportName matches none of the three names.
        if (ReportType == 0) {
          ReportPage.append("<br><center><table border=2>");
          ReportPage.append("<th><font size=2>"
              + (String)resourceTable.get("nameAddress") + "</th>");
          if (ReportSpan == 3) {
            ReportPage.append("<th><font size=2>"
                + (String)resourceTable.get("date") + "</small></th>");
          }
          else {
            ReportPage.append("<th><font size=2>"
                + (String)resourceTable.get("time") + "</small></th>");
          }
          if (utilityLocaleBundle.compareTo(ReportName,
              "Top FTP Users - Bytes") == 0) {
            ReportPage.append("<th><font size=2>"
                + (String)resourceTable.get("bytes") + "</th>");
          }
          if (utilityLocaleBundle.compareTo(ReportName,
              "Top FTP Users - Data Sessions") == 0) {
            ReportPage.append("<th><font size=2>"
                + (String)resourceTable.get("dataSessions") + "</th>");
          }
          if (utilityLocaleBundle.compareTo(ReportName,
              "Top FTP Users - All Sessions") == 0) {
            ReportPage.append("<th><font size=2>"
                + (String)resourceTable.get("allSessions") + "</th>");
          }
        }
        // One-element arrays let GetDns.getName resolve a single address per call; the result is
        // read back from HostNames[0].
        short numAddresses = 1;
        int[] AField1 = new int[1];
        int[] AField2 = new int[1];
        int[] AField3 = new int[1];
        int[] AField4 = new int[1];
        String[] HostNames = new String[1];
        while (BackNo > 0) {
          Entries = NoEntries;
          k = 0;
          printCtr = 0;
          s = 0;
          AddressToDo = "";
          int AIn1 = input.readUnsignedByte();
          int AIn2 = input.readUnsignedByte();
          int AIn3 = input.readUnsignedByte();
          int AIn4 = input.readUnsignedByte();
          AddressToDo = AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4;
          if (utilityLocaleBundle.compareTo(DNS, "Name") == 0) {
            AField1[0] = AIn1;
            AField2[0] = AIn2;
            AField3[0] = AIn3;
            AField4[0] = AIn4;
            GetDns.getName(hostToDo, PortIn, numAddresses, AField1, AField2,
                AField3, AField4, HostNames);
            AddressToDo = HostNames[0];
          }
          Addresses[NumAddresses] = AddressToDo;
          boolean useEntry = true;
          while (Entries > 0) {
            useEntry = true;
            // Each entry is two ints: a session count, then a byte count that IbmToJava.convertHex
            // converts to a float.
            int InSessions = input.readInt();
            int InBytes = input.readInt();
            float TotInBytes = (float)IbmToJava.convertHex(InBytes);
            double dblBytes = (double)TotInBytes;
            String TimeToPrint = " ";
            // The label is date startJulDay+k for span 3. For span 1 neither branch runs, so
            // TimeToPrint stays " " and TimeToGraph keeps its earlier value.
            if (ReportSpan == 3) {
              String[] Dates = null;
              Dates = new String[3];
              CFunctions.getReverseJulian(startJulDay + k, startYear, Dates);
              String DayOut = Dates[0];
              String MonthOut = Dates[1];
              String YearOut = Dates[2];
              TimeToGraph = Localizer.getCustomLocalShortDate(MonthOut, DayOut,
                  YearOut, locale);
              TimeToPrint = TimeToGraph;
            }
            if (ReportSpan == 2) {
              // For example, startHour 22 and k=3 give 25, which wraps to hour 1.
              int GraphHour = startHour + k;
              if (GraphHour > 23) {
                GraphHour = GraphHour - 24;
              }
              TimeToGraph = Integer.toString(GraphHour);
              Object[] msgArgs = {(String)resourceTable.get("hour"),
                  TimeToGraph};
              TimeToPrint = MessageFormat.format((String)resourceTable
                  .get("timeLabel"), msgArgs);
            }
            Entries--;
            k = k + 1;
            // The pattern has no grouping and no decimals, so values such as 1234567.6 become
            // "1234568" and add no commas to the comma-joined series.
            DecimalFormat NoCommas = new DecimalFormat("###########0");
            if (useEntry) {
              printCtr++;
              // The first entry starts the series and later entries append ",value". For example,
              // byte counts 10, 20 and 5 give "10,20,5".
              if (printCtr == 1) {
                if (utilityLocaleBundle.compareTo(ReportName,
                    "Top FTP Users - Bytes") == 0) {
                  FTPCount[NumAddresses] = NoCommas.format(dblBytes);
                }
                else {
                  FTPCount[NumAddresses] = Integer.toString(InSessions);
                }
              }
              else
                 {
                if (utilityLocaleBundle.compareTo(ReportName,
                    "Top FTP Users - Bytes") == 0) {
                  FTPCount[NumAddresses] += ","
                      + NoCommas.format(dblBytes);
                }
                else {
                  FTPCount[NumAddresses] += ","
                      + Integer.toString(InSessions);
                }
              }
              // Only the first address builds the legend, one label per entry; this relies on
              // every block having the same NoEntries entries.
              if (NumAddresses == 0) {
                if (printCtr == 1) {
                  AddressLegend = TimeToGraph;
                }
                else {
                  AddressLegend += "," + TimeToGraph;
                }
              }
              if (ReportType == 0) {
                // The address or resolved name is escaped before going into the HTML, because a
                // DNS result can contain markup characters.
                ReportPage.append("<tr><td><font size=2>" + escapeHtml(AddressToDo));
                ReportPage
                    .append("</td><td align=right><font size=2>" + TimeToPrint);
                if (utilityLocaleBundle.compareTo(ReportName,
                    "Top FTP Users - Bytes") == 0) {
                  ReportPage.append("</td><td align=right><font size=2>"
                      + numberFormatter.format(dblBytes) + "</td></tr>");
                }
                else {
                  ReportPage.append("</td><td align=right><font size=2>"
                      + numberFormatter.format(InSessions) + "</td></tr>");
                }
              }
            }
          }
          // After a block's entries are read, the block counter counts down and the index moves to
          // the next slot, so NumAddresses ends as the number of blocks read.
          BackNo--;
          NumAddresses++;
          ReportPage.append("</tr>");
        }
      }
      // The table is closed even for graph reports, but ReportPage is added to the page only when
      // ReportType is 0.
      ReportPage.append("</table>");
      input.close();
      echoSocket.close();
    } catch (java.net.UnknownHostException e) {
      CErrors.unknownHostError(Errors, hostToDo, PortIn);
      gotError = true;
    } catch (java.io.IOException e) {
      CErrors.IOError(Errors, hostToDo, PortIn);
      gotError = true;
    } finally {
      if (echoSocket != null) {
        try { echoSocket.close(); } catch (java.io.IOException e) { }
      }
    }
    // For span 3 the title ends with TimeToGraph, which holds the last date label read, so it
    // reads as a start-to-end date range.
    String startDate = Localizer.getCustomLocalShortDate(startMonth, startDay,
        startYear, locale);
    Object[] msgArgs = {title, Decode.decodeURL(hostName, encoding), hostToDo};
    title = MessageFormat.format((String)resourceTable.get("customTitle1"),
        msgArgs);
    if (ReportSpan == 3) {
      title += " " + startDate + " - " + TimeToGraph;
    }
    if (ReportSpan == 2) {
      String endString = CFunctions.formatEndHour(startHour, startJulDay,
          startYear);
      Object[] msgArgs2 = {title, startDate, Integer.toString(startHour),
          endString};
      title = MessageFormat.format((String)resourceTable.get("customTitle2"),
          msgArgs2);
    }
    if (ReportSpan == 1) {
      Object[] msgArgs2 = {(String)resourceTable.get("hour"),
          numberFormatter.format(startHour)};
      title += " " + startDate + " - "
          + MessageFormat.format((String)resourceTable.get("timeLabel"),
              msgArgs2);
    }
    if (GotData && ReportType == 0) {
      page.append(ReportPage);
    }
    if (GotData && ReportType == 1) {
      String YLabel = (String)resourceTable.get("sessions");
      if (utilityLocaleBundle.compareTo(ReportName, "Top FTP Users - Bytes") == 0) {
        YLabel = (String)resourceTable.get("bytes");
      }
      String Logo = GFunctions.getLogo("3.1.TopUsers",
          (String)resourceTable.get("topUsers") + " / " + YLabel, session);
      page.append(Logo);
      String DefaultHeight = "300";
      String DefaultWidth = "700";
      String DefaultType = "Bar";
      String DefaultFormat = "No";
      // With more than 4 addresses, the graph format becomes "yes" and the graph is made taller:
      // 340 pixels, or 500 for span 2.
      if (NumAddresses > 4) {
        DefaultFormat = "yes";
        DefaultHeight = "340";
        if (ReportSpan == 2) {
          DefaultHeight = "500";
        }
      }
      // The same defaults are stored in the session and are also passed directly to
      // getMultSeriesFlip.
      session.setAttribute("Graph-Height", DefaultHeight);
      session.setAttribute("Graph-Width", DefaultWidth);
      session.setAttribute("Graph-Type", DefaultType);
      session.setAttribute("Graph-Format", DefaultFormat);
      StringBuffer Page1 = new StringBuffer();
      Page1 = GFunctions.getMultSeriesFlip("3.1.TopUsers", numDataPoints,
          AddressLegend, title, YLabel, Addresses, FTPCount, session,
          DefaultType, DefaultHeight, DefaultWidth, DefaultFormat,
          NumAddresses);
      page.append("<center>" + Page1 + "</center>");
    }
    // Any error, or a reply with no address blocks, replaces the built page, so the caller always
    // receives either a full report or an error page.
    if (!GotData || gotError) {
      page = CErrors
          .formatError(Errors[0], Errors[1], "592", company);
    }
    return page;
  }

  /**
   * Replaces the five HTML-special characters with entities and returns null for null input; for
   * example, a<b&c becomes a&lt;b&amp;c.
   */
  private static String escapeHtml(String text) {
    if (text == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
