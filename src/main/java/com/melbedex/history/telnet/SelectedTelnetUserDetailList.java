/*
 * Fetches per-session Telnet detail records for one address from a remote service and returns them
 * as an HTML table. The request is laid out like the one in getTelnetForAddress, with a different
 * pair of command codes. Each reply record gives a day of year, start and end times as four shorts
 * each, and two 8-byte name fields decoded one byte at a time with Decode.BackEBCDIC. Server
 * records then add in and out byte counts, and every record ends with a time in seconds. A
 * connection or I/O failure, or zero records, yields the formatted error page instead.
 */
package com.melbedex.history.telnet;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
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

public class SelectedTelnetUserDetailList {


  /**
   * Shared by all calls and handed to the bundle below; every heading is looked up here by key.
   */
  private static java.util.Hashtable resourceTable = new java.util.Hashtable();
  private static UtilityLocaleBundle utilityLocaleBundle =
    new UtilityLocaleBundle(resourceTable,
    "resources.com.melbedex.history.telnet.Telnet");
  private static java.util.Locale locale =
      utilityLocaleBundle.getLocale();


  /**
   * The session must hold the host's address and port attributes and "Company", since toString is
   * called on each. ReportType and ReportName do not affect the output shown here.
   */
  static public java.lang.StringBuffer getTelnetDetails(String hostName,
                                          short startDay,
                                          short startJulDay,
                                          int startMonth,
                                          short startYear,
                                          short startHour,
                                          short endHour,
                                          String clientOrServer,
                                          String addressToGet,
                                          short ReportType,
                                          short ReportSpan,
                                          String ReportName,
                                          HttpSession session) {
    java.text.NumberFormat numberFormatter = java.text.NumberFormat.getNumberInstance(locale);

    String hostToDo = session.getAttribute(hostName + "-" +
      "HostAddress").toString();
    String portToDo = session.getAttribute(hostName + "-" +
      "Port").toString();


    short PortIn = Short.parseShort(portToDo);
    String company = session.getAttribute("Company").toString();
    String TelnetCount = "";
    String[] FTime = new String[250];
    int NoEntries = 0;
    int startMinutes = 0;

    String TimeToGraph = " ";
    String title = (String) resourceTable.get("selectedTelnetUserDetailListTitle");

    // The short date pattern is added to the date column heading so readers can see how dates are
    // formatted.
    String datePattern = Localizer.getShortDatePattern(locale,true);

    StringBuffer RPage = new StringBuffer();
    String[] Errors = new String[2];
    new StringBuffer();
    StringBuffer page = new StringBuffer();
    int k = 0;
    int NumFTime = 0;
    Socket echoSocket = null;
    java.net.InetAddress iAddr = null;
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
      // Uses the bundle's compareTo for the Client test; any other value keeps the Server command
      // code.
      short CC = 117;
      if (utilityLocaleBundle.compareTo(clientOrServer, "Client") == 0) {
        CC = 133;
      }
      short CommandCode = CC;
      String UserID = "12345678";
      String Password = "12345678";
      String Reserved = "1234567890123456";
      short DataLength = 64;
      // The header and parameter fields follow the same order and widths as getTelnetForAddress.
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


      // A week ends six days on and a late end hour rolls into the next day; for example, day 365
      // of a non-leap year plus 6 gives 371, which is sent as day 6 of the next year.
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
      // increase year plus 1 if julian > 365 or 366

      dOut.writeShort(endYear);
      dOut.writeShort(endJulDay);

      dOut.writeShort(startHour);
      dOut.writeShort(endHour);
      dOut.writeBytes(Reserved);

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
      if (RC == 0) {
        short Spare1 = input.readShort();
        int ActualDate = input.readInt();
        // In this reply the count comes before the second spare field, unlike in
        // getTelnetForAddress.
        short NoEntriesIn = input.readShort();
        NoEntries = (int) NoEntriesIn;
        short Spare2 = input.readShort();
      }
      int s = 0;
      int CmdByte1 = 0;
      boolean gotNonBlank = false;

      //
      //  If no entries were returned, record a no-history-data error
      //

      if (NoEntries == 0) {
        CErrors.noHistoryData(Errors, "Telnet");
      }
      if (NoEntries > 0) {
        GotData = true;
        RPage.append("<br><center><table border=2>");
        // Count column
        RPage.append("<th><font size=2>" + (String) resourceTable.get("count") +
                     "</th>");
        RPage.append("<th><font size=2>" + (String) resourceTable.get("date") +
                     " " + datePattern + "</th>");
        RPage.append("<th><font size=2>" + (String) resourceTable.get("startTime") +
                     "</th>" );
        RPage.append("<th><font size=2>" + (String) resourceTable.get("endTime") +
                     "</th>" );
        // For Server the two name fields are headed as LU and application names and byte columns
        // are added; for Client the same two fields are headed as STC name and NJE node.
        if (utilityLocaleBundle.compareTo(clientOrServer, "Server") == 0) {
            RPage.append("<th><font size=2>" + (String) resourceTable.get("luName") +
                         "</th>" );
            RPage.append("<th><font size=2>" + (String) resourceTable.get("applicationName") +
                         "</th>" );
          RPage.append("<th><font size=2>" + (String) resourceTable.get("bytesIn") +
                       "</th>" );
          RPage.append("<th><font size=2>" + (String) resourceTable.get("bytesOut") +
                       "</th>" );
        }
        else {
          RPage.append("<th><font size=2>" + (String) resourceTable.get("stcName") +
                       "</th>" );
          RPage.append("<th><font size=2>" + (String) resourceTable.get("njeNode") +
                       "</th>" );
        }
        RPage.append("<th><font size=2>" + (String) resourceTable.get("sessionTime") +
                     "</th>" );
        k = 0;
        while (NoEntries > 0) {
          // Every read in the loop must follow the record layout exactly; skipping a field
          // misaligns all later records.
          short DayIn = input.readShort();
          int Day = ( (int) DayIn);
          // A day before the start day belongs to the following year
          int YearOut = startYear;
          // For example, with start day 360 of 2023, a record for day 3 is dated 2024.
          if (Day < startJulDay)  {
            YearOut++;
          }
          String[] Dates = null;
          Dates = new String[3];
          CFunctions.getReverseJulian(Day, YearOut, Dates);
          String DayOut = Dates[0];
          String MonthOut = Dates[1];
          // The fourth short of each time triple is passed to getLocalTimeWithMilliSec as the
          // fourth time part.
          short Hour = input.readShort();
          short Minute = input.readShort();
          short Second = input.readShort();
          short TT = input.readShort();
          short EndHour = input.readShort();
          short EndMinute = input.readShort();
          short EndSecond = input.readShort();
          short EndTT = input.readShort();
          String LUNameIn = "";
          // The first name field keeps all 8 decoded characters, blanks included.
          for (s = 0; s < 8; s++) {
            CmdByte1 = input.readUnsignedByte();
            LUNameIn += Decode.BackEBCDIC(CmdByte1);
          }
          String ApplicationIn = "";
          gotNonBlank = false;
          // The second name field drops every blank character, not only trailing ones; an
          // all-blank field is shown as "-".
          for (s = 0; s < 8; s++) {
            CmdByte1 = input.readUnsignedByte();
            String Str1 = Decode.BackEBCDIC(CmdByte1);
            if (utilityLocaleBundle.compareTo(Str1, " ") != 0) {
              gotNonBlank = true;
              ApplicationIn += Str1;
            }
          }
          if (!gotNonBlank) {
            ApplicationIn = "-";
          }
          int InBytes = 0;
          int OutBytes = 0;

          // Byte counts are present only in Server records, so reading them for Client would shift
          // every later field.
          if (utilityLocaleBundle.compareTo(clientOrServer, "Server") == 0) {
            InBytes = input.readInt();
            OutBytes = input.readInt();
          }

          // The transmit time arrives in seconds, and convertSeconds formats it for the session
          // time column.
          int TransmitTime = input.readInt();
          String TransmitStr = CFunctions.convertSeconds(TransmitTime);
          k++;
          RPage.append("<tr><td><font size=2>");

          // k is the running entry count
          RPage.append(numberFormatter.format(k));

          RPage.append("</td><td align=right><font size=2>" +
                       Localizer.getCustomLocalShortDate(MonthOut,
                                                         DayOut,
                                                         Integer.toString(YearOut),
                                                         locale));

          RPage.append("</td><td align=right><font size=2>" +
                       Localizer.getLocalTimeWithMilliSec( (int) Hour,
            (int) Minute, (int) Second, (int) TT, locale) + "</td>");
          RPage.append("<td align=right><font size=2>" +
                       Localizer.getLocalTimeWithMilliSec( (int) EndHour, (int)EndMinute, (int)EndSecond,(int)EndTT, locale) +
                       "</td>");
          RPage.append("<td align=left><font size=2>" + LUNameIn + "</td>");
          RPage.append("<td align=left><font size=2>" + ApplicationIn + "</td>");

          if (utilityLocaleBundle.compareTo(clientOrServer, "Server") == 0) {
            RPage.append("<td align=right><font size=2>" + numberFormatter.format(InBytes) +
                "</td>");
            RPage.append("<td align=right><font size=2>" + numberFormatter.format(OutBytes) +
                "</td>");
          }
          RPage.append("<td align=right><font size=2>" + TransmitStr + "</td>");
          RPage.append("</tr>");
          NoEntries--;
        }
      }
      RPage.append("</table>");
      input.close();
      echoSocket.close();
    }
    catch (java.net.UnknownHostException e) {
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

    // The table is returned only when records arrived and no exception occurred; otherwise the
    // error page is built from the messages stored in Errors.
    if (GotData && !gotError) {
    page.append(RPage);
    }
    else {
      page = com.melbedex.util.CErrors.formatError(Errors[0], Errors[1], "592",
        company);
    }
    return page;
  }
}
