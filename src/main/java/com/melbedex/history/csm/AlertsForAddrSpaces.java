/*
 * Builds an HTML report of address-space storage alerts for one host over a day-and-hour range,
 * fetched from a remote server over a TCP socket. The host address, port, company and encoding
 * come from the HTTP session, keyed by the host name. A fixed binary request is written, then a
 * reply header with the record count and two thresholds is read, and each record may become a
 * table row. Rows can be limited to one address-space name, compared with the 8-byte EBCDIC name
 * decoded from each record. An unknown host, an I/O failure, or a reply with no matching rows
 * returns a formatted error page instead.
 */
package com.melbedex.history.csm;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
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

public class AlertsForAddrSpaces {
   /**
    * Labels and message patterns are looked up here by key; the table is shared by every call and
    * handed to UtilityLocaleBundle together with the bundle names below.
    */
   private static Hashtable resourceTable = new Hashtable();
   private static String [] propsFiles = {"resources.com.melbedex.history.csm.Csm", "Images"};
   private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, propsFiles);
   /**
    * The locale is read once at class load, so every call formats dates, times and numbers the
    * same way.
    */
   private static Locale locale = utilityLocaleBundle.getLocale();
   /**
    * A null AddressSpaceToGet reports every address space, "notGiven" is an input error, and any
    * other value keeps only rows whose decoded name matches it; the day-of-year and hour values go
    * into the request, while startDay and startMonth are only used for display.
    */
   public static StringBuffer getAddressSpaceAlerts(String hostName, int startDay, int startJulDay, int startMonth, int startYear, int endYear,
                                          int endJulDay, int startHour, int endHour, String AddressSpaceToGet, int ReportType, HttpSession session) {
   NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
   String hostToDo;
   String portToDo;
   // Each of these session attributes must be set; for a missing one, toString on null throws a
   // NullPointerException that this method does not catch.
   hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
   portToDo = session.getAttribute(hostName + "-Port").toString();
   // The port must fit a signed short, so a value such as 40000 makes parseShort throw
   // NumberFormatException.
   short PortIn = Short.parseShort(portToDo);
   String company = session.getAttribute("Company").toString();
   String encoding = session.getAttribute("encoding").toString();

      short BackNoIn;
      short RC;
      int BackNo;
      int BackReason;
      int CmdByte1;
      boolean gotError = false;
      boolean GotData = false;
      String [] Errors = new String[2];
      String title = "";

      // Check incoming variables for errors
      if (AddressSpaceToGet != null && utilityLocaleBundle.compareTo(AddressSpaceToGet,"notGiven") == 0) {
         CErrors.noVariableEntered(Errors, (String)resourceTable.get("addressSpaceName"));
         gotError = true;
      }
      else if (AddressSpaceToGet == null)
         title = (String)resourceTable.get("alertsForAddrSpacesTitle");
      else {
         Object [] titleArg = {AddressSpaceToGet};
         title = MessageFormat.format((String)resourceTable.get("customTitle4"), titleArg);
      }

      // Day and month are padded to two digits, e.g. 7 becomes "07"; these variables later hold
      // the date of the latest record read, which the title uses as the end date.
      String datePattern = Localizer.getShortDatePattern(locale, true);
      String DayOut = Integer.toString(startDay);
      String MonthOut = Integer.toString(startMonth);
      String YearOut = Integer.toString(startYear);
      if (DayOut.length() < 2) DayOut = "0" + DayOut;
      if (MonthOut.length() < 2) MonthOut = "0" + MonthOut;
      StringBuffer ReportPage = new StringBuffer();
      StringBuffer page = new StringBuffer();

      Socket echoSocket = null;
      InetAddress iAddr = null;
      InputStream datain = null;
      int ECSAThreshold = 0;
      int DSPThreshold = 0;

      if (!gotError) {
         try {
            iAddr = InetAddress.getByName(hostToDo);
            echoSocket = new Socket(iAddr,PortIn);
            OutputStream rawOut = echoSocket.getOutputStream();
            InputStream rawIn = echoSocket.getInputStream();
    // Send
            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
            DataOutputStream dOut = new DataOutputStream(buffOut);
            DataInputStream dIn = new DataInputStream(rawIn);

            int PCode1 = 0xFE;
            int PCode2 = 0xFE;
            int PCode3 = 0x03;
            int PCode4 = 0x11;
            short CommandCode = 0x0121;
            String UserID = "12345678";
            String Password = "12345678";
            String Reserved = "1234567890123456";
            short DataLength = 0x4C;
            String strIn = "";

            // Request layout, big-endian as DataOutputStream writes it: four zero bytes, the port,
            // the data length, four code bytes, the command code, 8-byte user and password fields,
            // the year, day-of-year and hour range, a 16-byte reserved field, then trailing
            // fields; writeBytes keeps only the low byte of each char.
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
            dOut.writeShort(CommandCode);
            dOut.writeBytes(UserID);
            dOut.writeBytes(Password);
            dOut.writeShort(0x01);
            dOut.writeShort(startYear);
            dOut.writeShort(startJulDay);
            dOut.writeShort(endYear);
            dOut.writeShort(endJulDay);
            dOut.writeShort(startHour);
            dOut.writeShort(endHour);
            dOut.writeBytes(Reserved);
            // This field is the only value that differs from the request sent by
            // AlertsForAllBufPools, which writes 0x02 here.
            dOut.writeShort(0x01);
            for (int i=0; i<10; i++)
               dOut.writeByte(0);
            dOut.writeShort(0x00);
            dOut.writeShort(0x3B);
            // The stream is buffered, so without this flush the request would stay local and the
            // read below would block.
            dOut.flush();

            // Read
            DataInputStream input = new DataInputStream(echoSocket.getInputStream());
            // Reply header: return code and reason; only when the return code is 0 do a second
            // code, the record length, the record count and two thresholds follow, otherwise the
            // count is treated as zero.
            RC = input.readShort();
            BackReason = input.readShort();
            if (RC == 0) {
               RC = input.readShort();
               int RecordLength = input.readInt();
               BackNoIn = input.readShort();
               // The count arrives as a signed short, so a negative value behaves like zero
               // because the loop needs a positive count.
               BackNo = BackNoIn;
               ECSAThreshold = input.readInt();
               DSPThreshold = input.readInt();
            }
            else
               BackNo = 0;
            int Entries = 0;
            int SaveBackNo = 0;
            // The table header is only built when records exist, but the closing table tag is
            // appended either way.
            if (BackNo > 0) {
               ReportPage.append("<br><center><table border=2>");
               ReportPage.append("<th><font size=2>" + (String)resourceTable.get("date") + "<br>"+datePattern+"</th>");
               ReportPage.append("<th><font size=2>" + (String)resourceTable.get("time") + "</th>");
               ReportPage.append("<th><font size=2>" + (String)resourceTable.get("addressSpaceName") + "</th>");
               ReportPage.append("<th><font size=2>" + (String)resourceTable.get("totalECSA") + "<br>" +
                                 (String)resourceTable.get("inKB") + "</th>");
               ReportPage.append("<th><font size=2>" + (String)resourceTable.get("totalDSP") + "<br>" +
                                 (String)resourceTable.get("inKB") + "</th>");
               String helpImage = (String)resourceTable.get("embeddedHelpImage");
               String helpString = (String)resourceTable.get("helpString");
               SaveBackNo = BackNo;
               int SaveDay = startDay;
               short InDay = 0;
               int InHour = 0;
               int InMinute = 0;
               int InSecond = 0;
               boolean doEntry = false;
               boolean doGetDate = false;

               // Each record is 21 bytes: a 2-byte day of year, hour, minute and second bytes, an
               // 8-byte name and two 4-byte totals; every record is read in full, even when it is
               // filtered out, so the next one starts at the right byte.
               while (BackNo > 0) {
                  InDay = input.readShort();
                  InHour = input.readUnsignedByte();
                  InMinute = input.readUnsignedByte();
                  InSecond = input.readUnsignedByte();
                  doGetDate = false;
                  // The date is only recomputed when the day number changes; a drop, e.g. 365
                  // followed by 1, counts as a new year and advances startYear.
                  if (InDay < SaveDay) {
                     startYear = startYear + 1;
                     doGetDate = true;
                  }
                  if (InDay > SaveDay) {
                     doGetDate = true;
                  }
                  SaveDay = InDay;
                  if (doGetDate) {
                     String Dates [] = null;
                     Dates = new String[3];
                     // Dates comes back as day, month and year strings in slots 0, 1 and 2.
                     CFunctions.getReverseJulian(SaveDay, startYear, Dates);
                     DayOut = Dates[0];
                     MonthOut = Dates[1];
                     YearOut = Dates[2];
                     if (DayOut.length() < 2) DayOut = "0" + DayOut;
                     if (MonthOut.length() < 2) MonthOut = "0" + MonthOut;
                  }

                  // Read String of 8 bytes
                  String AddressSpaceName = "";
                  // The name is decoded one EBCDIC byte at a time, and every space is dropped,
                  // including any inside the name.
                  for (int s = 0; s < 8; s++) {
                     CmdByte1 = input.readUnsignedByte();
                     strIn = Decode.BackEBCDIC(CmdByte1);
                     if ((utilityLocaleBundle.compareTo(strIn," ")) != 0)
                        AddressSpaceName = AddressSpaceName + strIn;
                  }

                  AddressSpaceName.trim();

                  doEntry = false;
                  if (AddressSpaceToGet == null)
                     doEntry = true;
                  else
                     if ((utilityLocaleBundle.compareTo(AddressSpaceToGet,AddressSpaceName)) == 0)
                        doEntry = true;

                  if (doEntry) GotData = true;

                  // Both totals are read whether or not the row is kept, so the stream stays
                  // aligned.
                  int TotalECSA = input.readInt();
                  int TotalDSP = input.readInt();

                  if (doEntry) {
                     ReportPage.append("<tr><td align=center><font size=2>"+
                                       Localizer.getCustomLocalShortDate(MonthOut, DayOut, YearOut, locale));
                     ReportPage.append("</td><td align=right><font size=2>" +
                                       Localizer.getShortLocalTime(Integer.toString(InHour),Integer.toString(InMinute), locale) + "</td>");
                     // The name comes from the reply, so it is escaped before it goes into the
                     // HTML.
                     ReportPage.append("<td align=left><font size=2>" + escapeHtml(AddressSpaceName) + "</td>");
                     ReportPage.append("<td align=right><font size=2>" + numberFormatter.format(TotalECSA) + "</td>");
                     ReportPage.append("<td align=right><font size=2>" + numberFormatter.format(TotalDSP) + "</td>");
                  }
                  BackNo = BackNo - 1;
                  ReportPage.append("</tr>");
               }

            }

            ReportPage.append("</table>");
            // The finally block also closes the socket, so it is closed on the error paths as
            // well.
            input.close();
            echoSocket.close();
         } catch (UnknownHostException e) {
            // CErrors fills both Errors slots, which formatError reads at the end.
            CErrors.unknownHostError(Errors,hostToDo,PortIn);
            gotError = true;
         } catch  (IOException e) {
            CErrors.IOError(Errors,hostToDo,PortIn);
            gotError = true;
         } finally {
            if (echoSocket != null) {
               try { echoSocket.close(); } catch (IOException e) { }
            }
         }

         // The title is built from customTitle1, which receives the earlier title, the decoded
         // host name and the address, followed by the start date and hour.
         String startDate = Localizer.getCustomLocalShortDate(startMonth, startDay, startYear, locale);
         Object [] msgArgs = {title, Decode.decodeURL(hostName,encoding), hostToDo};
         title = MessageFormat.format((String)resourceTable.get("customTitle1"), msgArgs);
         title = title + startDate + " - " + Integer.toString(startHour);

         // DayOut holds the day of the latest record, or the start day if there were none; if the
         // day differs, the title shows the range up to that date and the end hour, and if only
         // the hours differ, just the end hour.
         int endDay = Integer.parseInt(DayOut);
         if (startDay != endDay) {
            Object [] msgArgs2 = {title, Localizer.getCustomLocalShortDate(MonthOut, DayOut, YearOut, locale), Integer.toString(endHour)};
            title = MessageFormat.format((String)resourceTable.get("customTitle2"), msgArgs2);
         }
         else if (startHour != endHour) {
            Object [] msgArgs3 = {title, Integer.toString(endHour)};
            title = MessageFormat.format((String)resourceTable.get("customTitle3"), msgArgs3);
         }

         if (!GotData) {
            CErrors.noCSMData(Errors);
            gotError = true;
         }

         if (GotData) {
            // The thresholds come from the reply header, formatted with the locale's grouping,
            // e.g. 10240 becomes "10,240" in an English locale.
            Object [] captionArgs = {numberFormatter.format(ECSAThreshold), numberFormatter.format(DSPThreshold)};
            String caption = MessageFormat.format((String)resourceTable.get("alertsForAddrSpacesCaption"), captionArgs);
            page.append("<center><br><big><b>" + caption + "</b></big></center>");
            page.append(ReportPage);
         }
      } // End of if (!gotError)

      // Either flag replaces the whole page with the error page, which is built from the two
      // Errors strings, the error code and the company.
      if (gotError | !GotData)
         page = CErrors.formatError(Errors[0],Errors[1],"592",company);
      return page;
   }

   /**
    * Replaces the five HTML-special characters with entities, e.g. "A&B" becomes "A&amp;B"; other
    * characters pass through unchanged.
    */
   private static String escapeHtml(String text) {
      StringBuffer out = new StringBuffer(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         switch (c) {
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '&': out.append("&amp;"); break;
            case '"': out.append("&quot;"); break;
            case '\'': out.append("&#39;"); break;
            default: out.append(c);
         }
      }
      return out.toString();
   }
}
