/*
 * Fetches one address's Telnet history from a remote service over a socket and turns it into an
 * HTML table or a graph page. The host address, port, company and encoding come from the session.
 * A binary request is written first: header, credentials, start and end date and hours, then four
 * address bytes. The reply header gives an entry count. Each entry carries a session count and,
 * for Server reports, a byte total; these build a comma-separated data series, a legend and, for
 * ReportType 0, table rows. A lookup or I/O failure, or an empty reply, replaces the result with a
 * formatted error page.
 */
package com.melbedex.history.telnet;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.IbmToJava;
import com.melbedex.util.Localizer;
import com.melbedex.util.UtilityLocaleBundle;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpSession;

public class SelectedTelnetUser {

  /**
   * Shared by all calls and handed to the bundle below; every label and message pattern the method
   * uses is looked up here by key.
   */
  private static java.util.Hashtable resourceTable = new java.util.Hashtable();
  private static UtilityLocaleBundle utilityLocaleBundle =
    new UtilityLocaleBundle(resourceTable,
    "resources.com.melbedex.history.telnet.Telnet");
  /**
   * Taken once at class load and used for all number and date formatting in every call.
   */
  private static java.util.Locale locale =
    utilityLocaleBundle.getLocale();

  /**
   * ReportSpan 3 gives one row per day over a week, 2 gives one row per hour, and 1 only changes
   * the title. ReportType 0 builds a table and 1 builds a graph; DataType 2 graphs bytes and any
   * other value graphs sessions. The session must already hold the host's address and port
   * attributes, "Company" and "encoding", because toString is called on each of them.
   */
  static public java.lang.StringBuffer getTelnetForAddress(String hostName,
                                             short startDay,
                                             short startJulDay,
                                             int startMonth,
                                             short startYear,
                                             short startHour,
                                             short endHour,
                                             int minimumBytes,
                                             String clientOrServer,
                                             String addressToGet,
                                             short ReportType,
                                             short ReportSpan,
                                             String ReportName,
                                             int DataType,
                                             HttpSession session,
                                             int numDataPoints) {
    java.text.NumberFormat numberFormatter = java.text.NumberFormat.getNumberInstance(locale);

    // Host address and port for this host are kept in the session
    String hostToDo = session.getAttribute(hostName + "-" +
      "HostAddress").toString();
    String portToDo = session.getAttribute(hostName + "-" +
      "Port").toString();
    // The port must parse as a short; the same value is also echoed into the request header.
    short PortIn = Short.parseShort(portToDo);


    String company = session.getAttribute("Company").toString();
    String encoding = session.getAttribute("encoding").toString();


    // Holds a single series, since the graph helper takes its series as an array.
    String TelnetCount[] = new String[1];
    // Keeps up to 250 time labels; writes past that are skipped at the guard in the loop.
    String[] FTime = new String[250];
    int NoEntries = 0;
    int startMinutes = 0;
    int printCtr = 0;

    // After the loop this holds the last entry's label, which becomes the end of the week title.
    String TimeToGraph = " ";
    String title = (String) resourceTable.get("selectedTelnetUserTitle");
    StringBuffer ReportPage = new StringBuffer();
    String TelnetLegend = "";
    StringBuffer page = new StringBuffer();
    String[] Errors = new String[2];
    int k = 0;
    int NumFTime = 0;
    Socket echoSocket = null;
    java.net.InetAddress iAddr = null;
    InputStream datain = null;
    boolean gotError = false;
    boolean GotData = false;


    try {

      // Step 1.

      // Create a InetAddress object for the "hostToDo"

      iAddr = InetAddress.getByName(hostToDo);

      // Step 2.

      // Make a Socket connection to host at port

      echoSocket = new Socket(iAddr, PortIn);

      OutputStream rawOut = echoSocket.getOutputStream();
      InputStream rawIn = echoSocket.getInputStream();

      BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
      DataOutputStream dOut = new DataOutputStream(buffOut);
      DataInputStream dIn = new DataInputStream(rawIn);

      int PCode1 = 254;
      int PCode2 = 254;
      int PCode3 = 3;
      int PCode4 = 17;

      short CC = 114;
      // The match here is exact and case-sensitive; any other value keeps the Server command code.
      if (clientOrServer.compareTo("Client") == 0) {
        CC = 130;
      }
      short CommandCode = CC;
      String UserID = "12345678";
      String Password = "12345678";
      String Reserved = "1234567890123456";
      short DataLength = 64;

      // Request header followed by the report parameters
      dOut.write(0);
      dOut.write(0);
      dOut.write(0);
      dOut.write(0);
      // DataOutputStream writes shorts high byte first, so the port takes two big-endian bytes.
      dOut.writeShort(PortIn);
      dOut.writeShort(DataLength);
      dOut.write(PCode1);
      dOut.write(PCode2);
      dOut.write(PCode3);
      dOut.write(PCode4);
      dOut.writeShort(CommandCode);
      // writeBytes keeps only the low byte of each char, so each credential field takes 8 bytes.
      dOut.writeBytes(UserID);
      dOut.writeBytes(Password);
      dOut.writeShort(ReportSpan);
      dOut.writeShort(startYear);
      dOut.writeShort(startJulDay);

      // For a week the end day is six days on; for example, day 362 of 2023 gives 368, which the
      // year check below turns into day 3 of 2024. Otherwise an end hour past 23 rolls into the
      // next day: startJulDay 100 with endHour 26 sends hour 2 of day 101.
      short endJulDay = startJulDay;

      if (ReportSpan == 3) {
        endJulDay = (short)(startJulDay + 6); // calculate a week
      }
      else {
        if (endHour > 23) {
          endHour -= 24;
          endJulDay++;
        }
      }
      short endYear = startYear;

      // The leap-year test uses the start year because the end day is counted from that year's
      // first day.
      if ((new GregorianCalendar()).isLeapYear(startYear)) {
        if (endJulDay > 366) {
          endYear++;
          endJulDay -= 366;
        }
      }
      else if (endJulDay > 365) {
        endYear++;
        endJulDay -= 365;
      }

      dOut.writeShort(endYear);
      dOut.writeShort(endJulDay);
      dOut.writeShort(startHour);
      dOut.writeShort(endHour);
      dOut.writeBytes(Reserved);

      // write(int) sends only the low 8 bits of each parsed field, so each field takes one byte.
      int A1 = CFunctions.parseAddressField1(addressToGet);
      int A2 = CFunctions.parseAddressField2(addressToGet);
      int A3 = CFunctions.parseAddressField3(addressToGet);
      int A4 = CFunctions.parseAddressField4(addressToGet);

      dOut.write(A1);
      dOut.write(A2);
      dOut.write(A3);
      dOut.write(A4);
      dOut.flush();

      DataInputStream input = new DataInputStream(echoSocket.getInputStream());

      // Reply header; the entry count follows when the return code is zero
      short RC = input.readShort();
      short RC2 = input.readShort();
      // When the return code is non-zero, NoEntries stays 0 and the no-data error is recorded
      // below.
      if (RC == 0) {
        short Spare1 = input.readShort();
        int ActualDate = input.readInt();
        short Spare2 = input.readShort();
        short NoEntriesIn = input.readShort();
        NoEntries = (int) NoEntriesIn;
      }
      int s = 0;
      boolean useEntry = true;

      //
      //  If no entries were returned, record a no-history-data error
      //

      if (NoEntries == 0) {
        CErrors.noHistoryData(Errors, "Telnet");
      }
      if (NoEntries > 0) {
        GotData = true;
      }

      if (GotData) {
        // Column headers are built only for the table; the bytes column appears only for Server.
        if (ReportType == 0) {
          ReportPage.append("<br><center><table border=2>");
          if (ReportSpan == 3) {
            ReportPage.append("<th><font size=2>" + (String) resourceTable.get("date") +
              "</small></th>");
          }
          else {
            ReportPage.append("<th><font size=2>" + (String) resourceTable.get("time")
              + "</small></th>");
          }
          if (utilityLocaleBundle.compareTo(clientOrServer, "Server") == 0) {
            ReportPage.append("<th><font size=2>" + (String) resourceTable.get("bytes")
              + "</th>");
          }
          ReportPage.append("<th><font size=2>" + (String) resourceTable.get("sessions") +
            "</th>");
        }
        k = 0;
        printCtr = 0;
        while (NoEntries > 0) {

          useEntry = true;
          // Each entry is an int session count, followed for Server by an int that
          // IbmToJava.convertHex turns into the byte total; the reads must match this layout or
          // every later entry is misaligned.
          int InSessions = input.readInt();
          double dblBytes = 0;
          if (utilityLocaleBundle.compareTo(clientOrServer, "Server") == 0) {
            int InBytes = input.readInt();
            float TotInBytes = IbmToJava.convertHex(InBytes);
            dblBytes = (double) TotInBytes;
          }

          String TimeToPrint = " ";

          // For a week, entry k is labelled with the date of day startJulDay + k in the start
          // year.
          if (ReportSpan == 3) {
            String[] Dates = null;
            Dates = new String[3];
            CFunctions.getReverseJulian( (startJulDay + k), (short) startYear,
                                        Dates);
            String DayOut = Dates[0];
            String MonthOut = Dates[1];
            String YearOut = Dates[2];
            TimeToGraph = Localizer.getCustomLocalShortDate(MonthOut,
              DayOut, YearOut, locale);
            TimeToPrint = TimeToGraph;
          }


          if (ReportSpan == 2) {
            // For hourly reports the label wraps past midnight; startHour 22 at k = 3 gives 25,
            // shown as hour 1.
            int GraphHour = startHour + k;
            if (GraphHour > 23) {
              GraphHour -= 24;
            }
            TimeToGraph = Integer.toString(GraphHour);
            Object[] msgArgs = {(String) resourceTable.get("hour"),
              TimeToGraph};
            TimeToPrint = java.text.MessageFormat.format( (String)
              resourceTable.get("timeLabel"), msgArgs);
          }
          // k is incremented after the label is built, so the first entry uses offset 0 and is
          // stored at FTime[0].
          k++;
          // The pattern has no grouping, so commas in the series only ever separate values.
          java.text.DecimalFormat NoCommas =
            new java.text.DecimalFormat("###########0");
          if (useEntry) {
            printCtr++;
            // The first entry starts the series and later ones are appended after a comma; session
            // counts 4, 0 and 7 give "4,0,7". The legend is built the same way from the labels.
            if (printCtr == 1) {
              if (DataType == 2) {
                TelnetCount[0] = NoCommas.format(dblBytes);
              }
              else {
                TelnetCount[0] = Integer.toString(InSessions);
              }
            }
            else {
              if (DataType == 2) {
                TelnetCount[0] += "," + NoCommas.format(dblBytes);
              }
              else {
                TelnetCount[0] += "," + Integer.toString(InSessions);
              }
            }
            if (printCtr == 1) {
              TelnetLegend = TimeToGraph;
            }
            else {
              TelnetLegend += "," + TimeToGraph;
            }
            if (k - 1 < FTime.length) {
              FTime[k - 1] = TimeToGraph;
            }
            if (ReportType == 0) {
              ReportPage.append("<tr><td align=right><font size=2>" + TimeToPrint);
              if (utilityLocaleBundle.compareTo(clientOrServer, "Server") == 0) {
                ReportPage.append("</td><td align=right><font size=2>" +
                                  numberFormatter.format(dblBytes) +
                                  "</td>");
              }
              ReportPage.append("<td align=right><font size=2>" +
                                numberFormatter.format(InSessions) +
                                "</td></tr>");
            }
          }
          NoEntries--;

          ReportPage.append("</tr>");
        }
      }
      // The closing tag is added even with no data; the buffer is only used when GotData is set
      // and ReportType is 0.
      ReportPage.append("</table>");

      input.close();
      // The finally block closes the socket again on both the success and the failure path.
      echoSocket.close();
    }
    catch (java.net.UnknownHostException e) {
      // The catches only fill Errors and set gotError; the title is still built below and the
      // error page then replaces the result.
      CErrors.unknownHostError(Errors, hostToDo, PortIn);
      gotError = true;
    }
    catch (java.io.IOException e) {
      CErrors.IOError(Errors, hostToDo, PortIn);
      gotError = true;
    }
    finally {
      if (echoSocket != null) {
        try { echoSocket.close(); } catch (java.io.IOException e) { }
      }
    }

    String startDate = Localizer.getCustomLocalShortDate(startMonth,
      startDay, startYear, locale);
    // customTitle3 is filled with the base title, the address, the decoded host name and the host
    // address.
    Object[] msgArgs = {title, addressToGet, com.melbedex.util.Decode.decodeURL(
                     hostName, encoding), hostToDo};
    title = java.text.MessageFormat.format( (String)
                                           resourceTable.get("customTitle3"),
                                           msgArgs);

    if (ReportSpan == 3) {
      title = title + " " + startDate + " - " + TimeToGraph;
    }
    if (ReportSpan == 2) {
      // Hourly titles use customTitle2 with the start date, the start hour and the end text from
      // formatEndHour.
      String endString = CFunctions.formatEndHour(startHour, startJulDay,
        (short)startYear);
      msgArgs = new Object[] {title, startDate, Integer.toString(startHour),
                    endString};
      title = java.text.MessageFormat.format( (String)
        resourceTable.get("customTitle2"), msgArgs);
    }
    if (ReportSpan == 1) {
      msgArgs = new Object[] {(String) resourceTable.get("hour"),
                    numberFormatter.format(startHour)};
      title = title + " " + startDate + " - " +
        java.text.MessageFormat.format( (String) resourceTable.get("timeLabel"),
                                       msgArgs);

    }

    if  (GotData && ReportType == 0) {
    page.append(ReportPage);
    }

    if (GotData && ReportType == 1) {
      String YLabel = (String) resourceTable.get("sessions");
      if (DataType == 2) {
        YLabel = (String) resourceTable.get("bytes");
      }
      String Logo = GFunctions.getLogo("3.2.SelectedTelnetUser",
        (String) resourceTable.get("selectedUser") + " / " + YLabel,
        session);
      page.append(Logo);
      String DefaultHeight = "300";
      String DefaultWidth = "700";
      String DefaultType = "Bar";
      String DefaultFormat = "No";
      // The graph defaults are stored in the session and also passed directly to the graph helper.
      session.setAttribute("Graph-Height", DefaultHeight);
      session.setAttribute("Graph-Width", DefaultWidth);
      session.setAttribute("Graph-Type", DefaultType);
      session.setAttribute("Graph-Format", DefaultFormat);
      String SeriesNames[] = new String[1];
      SeriesNames[0] = YLabel;
      StringBuffer Page1 = new StringBuffer();
      Page1 = GFunctions.getMultSeriesFlip("3.2.SelectedTelnetUser",
                                        numDataPoints, TelnetLegend,
                                        title, YLabel, SeriesNames,
                                        TelnetCount, session, DefaultType,
                                        DefaultHeight, DefaultWidth,
                                        DefaultFormat, 1);

      page.append("<center>" + Page1 + "</center>");
    }


    if (!GotData || gotError) {
      page = CErrors.formatError(Errors[0], Errors[1],  "592", company);
      // insert(0, 1) puts the character "1" in front of the error page.
      page.insert(0, 1);
    }

    return page;
  }
}
