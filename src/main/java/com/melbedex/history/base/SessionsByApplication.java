/*
 * Fetches per-application session counts for a time window from a history server over a raw TCP
 * socket, then renders them as an HTML table or a multi-series bar graph. The single static method
 * reads the server's host and port from the HTTP session and writes one fixed-size binary request.
 * It then reads a status code, an application count and an entries-per-application count, followed
 * by each application's 8-byte EBCDIC name and its counts. All labels come from a shared static
 * resource table and locale. Any socket error or empty result replaces the output with a formatted
 * error page.
 */
package com.melbedex.history.base;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.GFunctions;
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
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpSession;

/**
 * Holds no instance state; the static fields below are shared by every call.
 */
public class SessionsByApplication {

  /**
   * Passed to the bundle below, then read by key for every heading, title and format pattern;
   * Hashtable.get returns null for a missing key.
   */
  private static Hashtable resourceTable = new Hashtable();
  private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, "resources.com.melbedex.history.base.Base");
  /**
   * One locale serves number and date formatting for all requests.
   */
  private static Locale locale = utilityLocaleBundle.getLocale();

  /**
   * histJulDay is the start day of year sent to the server, while historyDayIn, historyMonthIn and
   * historyYearIn mostly feed the title. reportSpan sets the unit of each entry (3 days, 2 hours,
   * 1 minutes), and reportTypeIn picks a table (0) or a graph (1).
   */
  public static StringBuffer getTopApplsSessions(String server,
                                                 int historyDayIn,
                                                 short histJulDay,
                                                 int historyMonthIn,
                                                 short historyYearIn,
                                                 short historyHourIn,
                                                 short historyEndHourIn,
                                                 short numberIn,
                                                 short reportTypeIn,
                                                 short reportSpan,
                                                 HttpSession userSession,
                                                 int numDataPoints) {
    NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);

    // These attributes must already be set for this server name, since toString on a missing one
    // throws NullPointerException.
    String host = userSession.getAttribute(server + "-HostAddress").toString();
    String portStr = userSession.getAttribute(server + "-Port").toString();
    // The port must fit a short, because it is parsed as one and echoed in the request header.
    short port = Short.parseShort(portStr);
    String company = userSession.getAttribute("Company").toString();
    String encoding = userSession.getAttribute("encoding").toString();


    short lastYear = historyYearIn;
    short lastHour = historyHourIn;
    short lastEndHour = historyEndHourIn;
    String timeToGraph = " ";
    String applName = "";
    String title = (String) resourceTable.get("sessionsByApplicationTitle");
    StringBuffer reportPage = new StringBuffer();
    String applNameLegend = "";
    StringBuffer page = new StringBuffer();
    // Filled by the CErrors helpers with the two message parts shown by the error page at the end.
    String errors[] = new String[2];
    int k = 0;
    int numAppls = 0;
    int endJulDay = 0;
    // Parallel arrays indexed by arrival order: each name, and that application's counts joined
    // with " ," for the graph builder.
    String applNames[] = new String[250];
    String appSessions[] = new String[250];

    Socket mSocket = null;
    InetAddress servAddr = null;
    InputStream is = null;
    OutputStream os = null;
    DataOutputStream out = null;

    int inSessions = 0;
    boolean gotError = false;
    boolean gotData = false;

    try {
      servAddr = InetAddress.getByName(host);

      mSocket = new Socket(servAddr, port);

      os = mSocket.getOutputStream();
      is = mSocket.getInputStream();
      BufferedOutputStream br = new BufferedOutputStream(os);
      out = new DataOutputStream(br);
      DataInputStream ds = new DataInputStream(is);

      boolean useEntry = false;
      int pCode1 = 0xfe;
      int pCode2 = 0xfe;
      int pCode3 = 0x03;
      int pCode4 = 0x11;
      short commandCode = 0x39;
      String userId = "12345678";
      String password = "12345678";
      String hostSystem = "1234567890123456";

      // 62 equals the total bytes this request writes: 4 zero bytes, 2 for the port, 2 for this
      // length and 54 for the fields after it, so adding or resizing a field means changing this
      // value.
      short dataLength = (short) 62;


      // request header
      out.write(0);
      out.write(0);
      out.write(0);
      out.write(0);
      out.writeShort(port);

      out.writeShort((short) dataLength);
      out.write(pCode1);
      out.write(pCode2);
      out.write(pCode3);
      out.write(pCode4);
      out.writeShort(commandCode);
      out.writeBytes(userId);
      out.writeBytes(password);

      out.writeShort((short) reportSpan);
      out.writeShort(lastYear);
      out.writeShort(histJulDay);

      // The end day is six days after the start only for the day span; other spans send the start
      // day as the end day.
      endJulDay = histJulDay;
      if (reportSpan == 3) endJulDay = (short) (endJulDay + 6);
      // Leap-year rule: 2024 gives 366, 1900 gives 365 and 2000 gives 366.
      int daysInYear = ((lastYear % 4 == 0 && lastYear % 100 != 0) || lastYear % 400 == 0) ? 366 : 365;
      if (endJulDay > daysInYear) endJulDay = endJulDay - daysInYear;
      // When the end wraps past the year, the end year moves on: start day 363 of 2023 gives 369,
      // then 4, which is below 363, so the end year becomes 2024.
      if (endJulDay < histJulDay) lastYear = (short) (lastYear + 1);
      out.writeShort(lastYear);
      out.writeShort((short) endJulDay);

      out.writeShort(lastHour);
      out.writeShort(lastEndHour);

      out.writeBytes(hostSystem);
      out.writeShort(numberIn);


      out.flush();


      // Response layout: a return code, a skipped short, and on success a skipped short and int,
      // then the application and per-application entry counts.
      DataInputStream input = new DataInputStream(mSocket.getInputStream());
      short numApplications = 0;
      short noEntries = 0;
      short rc = input.readShort();
      input.readShort();

      // A nonzero return code leaves numApplications at 0, so the no-data error below is reported.
      if (rc == 0) {
        input.readShort();
        input.readInt();
        numApplications = input.readShort();
        noEntries = input.readShort();
      }

      int i = 0;
      int j = 0;
      int k2 = 0;
      int l = 0;
      int m = 0;

      if (numApplications == 0) {
        CErrors.noHistoryData(errors, "History");
      }

      if (numApplications > 0) {
        gotData = true;

        if (reportTypeIn == 0) {
          reportPage.append("<br><center><table border=2>");
          reportPage.append("<th><font size=2>" + (String) resourceTable.get("application") + "</th>");
          if (reportSpan == 3)
            reportPage.append("<th><font size=2>" + (String) resourceTable.get("date") + "</small></th>");
          else
            reportPage.append("<th><font size=2>" + (String) resourceTable.get("time") + "</small></th>");
          reportPage.append("<th><font size=2>" + (String) resourceTable.get("numberOfSessions") + "</th>");
        }

        // Reads each application in turn: its name, then exactly noEntries 4-byte counts, so a
        // mismatch in either field misaligns every later read.
        while (numApplications > 0) {
          i = noEntries;
          j = 0;
          k2 = 0;
          l = 0;
          applName = "";

          // application name arrives as 8 EBCDIC bytes
          for (l = 0; l < 8; l++) {
            m = input.readUnsignedByte();
            applName = applName + Decode.BackEBCDIC(m);
          }

          applNames[numAppls] = applName;

          useEntry = true;

          while (i > 0) {
            useEntry = true;
            // The count's position k2 within this application gives the day, hour or minute it
            // belongs to.
            inSessions = input.readInt();
            String timeToPrint = " ";
            if (reportSpan == 3) {
              String dayOut = null;
              String monthOut = null;
              String yearOut = null;
              String dateOut[] = null;
              dateOut = new String[3];
              // The entry's date is derived from the start day plus k2, always in the start year.
              CFunctions.getReverseJulian(histJulDay + k2, historyYearIn, dateOut);
              dayOut = dateOut[0];
              monthOut = dateOut[1];
              yearOut = dateOut[2];
              timeToGraph = Localizer.getCustomLocalShortDate(monthOut, dayOut, yearOut, locale);
              timeToPrint = timeToGraph;
            }
            if (reportSpan == 2) {
              // Hours wrap past midnight: a start hour of 22 with k2 of 3 gives 25, shown as 1.
              k = historyHourIn + k2;
              if (k > 23) k = k - 24;
              timeToGraph = numberFormatter.format(k);
              MessageFormat messageFormatter = new MessageFormat("");
              Object[] messageArguments = {(String) resourceTable.get("hour"), timeToGraph};
              timeToPrint = messageFormatter.format((String) resourceTable.get("timeLabel"), messageArguments);
            }
            if (reportSpan == 1) {
              // Minute labels are the plain offset from the window start, beginning at 0.
              timeToGraph = numberFormatter.format(k2);
              MessageFormat messageFormatter = new MessageFormat("");
              Object[] messageArguments = {(String) resourceTable.get("minute"), timeToGraph};
              timeToPrint = messageFormatter.format((String) resourceTable.get("timeLabel"), messageArguments);
            }
            i--;
            k2++;
            if (useEntry == true) {
              j++;
              if (j == 1) {
                appSessions[numAppls] = Integer.toString(inSessions);
              } else {

                appSessions[numAppls] = appSessions[numAppls] + " ," + Integer.toString(inSessions);
              }
              // Only the first application builds the x-axis legend, so all series share its
              // labels.
              if (numAppls == 0) {
                if (j == 1)
                  applNameLegend = timeToGraph;
                else if (reportSpan == 1) {
                  // k2 has already been incremented here, so entries 0 and 1 get labels "0" and
                  // "1", entry 2 gets ".", entry 3 gets "3", and so on, which thins the minute
                  // axis.
                  if (k2 % 2 == 0)
                    applNameLegend = applNameLegend + "," + timeToGraph;
                  else
                    applNameLegend = applNameLegend + ",.";
                } else
                  applNameLegend = applNameLegend + "," + timeToGraph;
              }
              // Each count becomes its own table row holding the application name, time and count.
              if (reportTypeIn == 0) {
                reportPage.append("<tr><td><font size=2>" + applName);
                reportPage.append("</td><td align=right><font size=2>" + timeToPrint);
                reportPage.append("</td><td align=right><font size=2>" + inSessions + "</td></tr>");
              }
            }

          }

          numApplications--;
          numAppls++;
          if (reportTypeIn == 0) reportPage.append("</tr>");
        }

      }
      // Closed even when nothing was read, but reportPage is only used when gotData is set.
      if (reportTypeIn == 0) reportPage.append("</table>");


      input.close();

      mSocket.close();
    } catch (UnknownHostException ex) {
      CErrors.unknownHostError(errors, host, port);
      gotError = true;
    } catch (IOException ex) {
      CErrors.IOError(errors, host, port);
      gotError = true;
    } finally {
      // Closes the socket on every path, including exceptions thrown before the close in the try
      // block.
      if (mSocket != null) {
        try { mSocket.close(); } catch (IOException e) { }
      }
    }

    MessageFormat messageFormatter = new MessageFormat("");
    // The server name is URL-decoded with the session's encoding before it is placed in the title.
    Object[] messageArguments = {title, Decode.decodeURL(server, encoding), host};
    title = messageFormatter.format((String) resourceTable.get("customTitle1"), messageArguments);

    // timeToGraph here is the date of the last entry read, or " " when no entries arrived.
    if (reportSpan == 3)
      title = title + " " + Localizer.getCustomLocalShortDate(historyMonthIn, historyDayIn, historyYearIn, locale) + " - " +  timeToGraph;

    if (reportSpan == 2) {
      String endHour = CFunctions.formatEndHour (historyHourIn, histJulDay, historyYearIn);
      String h1 = Integer.toString(historyHourIn);

      String startDate = Localizer.getCustomLocalShortDate(historyMonthIn, historyDayIn, historyYearIn, locale);
      messageFormatter = new MessageFormat("");
      Object[] args = {title, startDate, h1, endHour};
      title  = messageFormatter.format((String) resourceTable.get("customTitle2"), args);

    }
    if (reportSpan == 1) {
      title = title + " " +  Localizer.getCustomLocalShortDate(historyMonthIn, historyDayIn, historyYearIn, locale) + " - " + (String) resourceTable.get("hour") + " " + numberFormatter.format(historyHourIn);
    }

    // The table is only shown when at least one application was returned.
    if (gotData && reportTypeIn == 0) page.append(reportPage);

    if (gotData && reportTypeIn == 1) {
      String height = "300";
      String width = "700";
      String type = "Bar";
      String format = "No";
      // More than four applications enlarge the graph, and hourly reports get the tallest height
      // of 500.
      if (numAppls > 4) {
        format = "yes";
        height = "340";
        if (reportSpan == 2) height = "500";
      }

      // Graph settings are also stored in the session under fixed keys, in addition to being
      // passed to the graph builder.
      userSession.setAttribute("Graph-Height", height);
      userSession.setAttribute("Graph-Width", width);
      userSession.setAttribute("Graph-Type", type);
      userSession.setAttribute("Graph-Format", format);

      StringBuffer graphBuf = new StringBuffer();
      graphBuf = GFunctions.getMultSeriesFlip("3.0.SessionsByAppl", numDataPoints,
                                              applNameLegend, title, (String) resourceTable.get("noOfSessions"), applNames,
                                              appSessions, userSession, type, height, width, format, numAppls);

      String logo = GFunctions.getLogo("3.0.SessionsByAppl", (String) resourceTable.get("sessionsByApplicationTitle"), userSession);

      page.append("<br>" + logo + "<center>" + graphBuf + "</center>");
    }

    // An I/O error after partial data still discards the page and shows the error text that
    // CErrors stored in errors.
    if (!gotData | gotError) {

      page = CErrors.formatError(errors[0], errors[1], "592", company);
    }

    return page;
  }
}
