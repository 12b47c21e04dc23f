/*
 * Builds an HTML report of buffer-pool storage alerts for one host over a day-and-hour range,
 * fetched from a remote server over a TCP socket. Host address, port, company and encoding come
 * from the HTTP session; the request matches the one sent by AlertsForAddrSpaces except for one
 * field. The reply header gives a record count and a minimum threshold, and each record becomes a
 * table row: a date, a time, a pool name looked up from a one-byte code, and used and free
 * storage. There is no name filter, so every record read is shown. An unknown host, an I/O
 * failure, or a reply with no records yields a formatted error page in place of the report.
 */
package com.melbedex.history.csm;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.CsmFunctions;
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

public class AlertsForAllBufPools {
   private static Hashtable resourceTable = new Hashtable();
   private static String [] propsFiles = {"resources.com.melbedex.history.csm.Csm", "Images"};
   private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, propsFiles);
   private static Locale locale = utilityLocaleBundle.getLocale();

   /**
    * Day-of-year and hour values go into the request; startDay and startMonth are only used for
    * display and for the title.
    */
   public static StringBuffer getBufferAlerts(String hostName, int startDay, int startJulDay, int startMonth, int startYear, int endYear,
                                          int endJulDay, int startHour, int endHour, int ReportType, HttpSession session) {
      NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
      String hostToDo;
      String portToDo;
      hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
      portToDo = session.getAttribute(hostName + "-Port").toString();
      // The port must fit a signed short, so a value above 32767 makes parseShort throw
      // NumberFormatException, which is not caught here.
      short PortIn = Short.parseShort(portToDo);
      String company = session.getAttribute("Company").toString();
      String encoding = session.getAttribute("encoding").toString();

      String title = (String)resourceTable.get("alertsForAllBufPoolsTitle");

      String datePattern = Localizer.getShortDatePattern(locale, true);
      String DayOut = Integer.toString(startDay);
      String MonthOut = Integer.toString(startMonth);
      String YearOut = Integer.toString(startYear);
      if (DayOut.length() < 2) DayOut = "0" + DayOut;
      if (MonthOut.length() < 2) MonthOut = "0" + MonthOut;
      short MinimumThreshold = 0;
      StringBuffer ReportPage = new StringBuffer();
      StringBuffer page = new StringBuffer();
      Socket echoSocket = null;
      InetAddress iAddr = null;
      InputStream datain = null;
      boolean gotError = false;
      boolean GotData = false;
      String [] Errors = new String[2];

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

         // Same big-endian layout as the address-space request; writeBytes keeps only the low byte
         // of each char of the 8-byte and 16-byte fields.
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
         // This value, 0x02 here and 0x01 in AlertsForAddrSpaces, is the only field that differs
         // between the two requests.
         dOut.writeShort(0x02);
         for (int i=0; i<10; i++)
            dOut.writeByte(0);
         dOut.writeShort(0x00);
         dOut.writeShort(0x3B);
         // Without this flush the buffered request would not be sent, and the first read would
         // block.
         dOut.flush();

// Read
         DataInputStream input = new DataInputStream(echoSocket.getInputStream());

         int BackNo = 0;
         // The record count and threshold only follow a zero return code; otherwise BackNo stays
         // 0.
         short RC = input.readShort();
         int BackReason = input.readShort();
         if (RC == 0) {
            RC = input.readShort();
            int RecordLength = input.readInt();
            short BackNoIn = input.readShort();
            BackNo = BackNoIn;
            MinimumThreshold = input.readShort();
         }

         // No records sets the no-data error right away; a negative count skips the loop but does
         // not set this error, and GotData staying false still leads to the error page.
         if (BackNo == 0) {
            CErrors.noCSMData(Errors);
            gotError = true;
         }

         int Entries = 0;

         if (BackNo > 0) {

            ReportPage.append("<br><center><table border=2>");
            ReportPage.append("<th><font size=2>" + (String)resourceTable.get("date") + "</th>");
            ReportPage.append("<th><font size=2>" + (String)resourceTable.get("time") + "</th>");
            ReportPage.append("<th><font size=2>" + (String)resourceTable.get("bufferPoolName") + "</th>");
            ReportPage.append("<th><font size=2>" + (String)resourceTable.get("storageUsed") + "<br>" +
                              (String)resourceTable.get("inKB") + "</th>");
            ReportPage.append("<th><font size=2>" + (String)resourceTable.get("storageFree") + "<br>" +
                              (String)resourceTable.get("inKB") + "</th>");
            String helpImage = (String)resourceTable.get("embeddedHelpImage");
            String helpString = (String)resourceTable.get("helpString");
            int SaveDay = startDay;
            int InUse = 0;
            int Free = 0;
            short InDay = 0;
            int InHour = 0;
            int InMinute = 0;
            int InSecond = 0;
            int BufferPoolName = 0;
            boolean doGetDate = false;

            // Each record is 14 bytes: a 2-byte day of year, hour, minute and second bytes, a
            // one-byte pool code and two 4-byte storage values.
            while (BackNo > 0) {
               InDay = input.readShort();
               InHour = input.readUnsignedByte();
               InMinute = input.readUnsignedByte();
               InSecond = input.readUnsignedByte();
               doGetDate = false;
               // A smaller day number than the last one, e.g. 365 then 1, is treated as a year
               // boundary and advances startYear before the date is recomputed.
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
                  // Dates comes back as day, month and year strings in slots 0 to 2.
                  CFunctions.getReverseJulian(SaveDay, startYear, Dates);
                  DayOut = Dates[0];
                  MonthOut = Dates[1];
                  YearOut = Dates[2];
                  if (DayOut.length() < 2) DayOut = "0" + DayOut;
                  if (MonthOut.length() < 2) MonthOut = "0" + MonthOut;
               }

               GotData = true;
               BufferPoolName = input.readUnsignedByte();
               // The pool name comes from a lookup on the code byte, not from raw text in the
               // reply.
               String BufferStr = CsmFunctions.getBufferNameString(BufferPoolName);
               InUse = input.readInt();
               Free = input.readInt();
               
               ReportPage.append("<tr><td align=center><font size=2>" +
                                 Localizer.getCustomLocalShortDate(MonthOut, DayOut, YearOut, locale));
               ReportPage.append("</td><td align=right><font size=2>" +
                                 Localizer.getShortLocalTime(Integer.toString(InHour),Integer.toString(InMinute), locale) + "</td>");
               ReportPage.append("<td align=left><font size=2>" + BufferStr + "</td>");
               ReportPage.append("<td align=right><font size=2>" + numberFormatter.format(InUse) + "</td>");
               ReportPage.append("<td align=right><font size=2>" + numberFormatter.format(Free) + "</td>");
               BackNo = BackNo - 1;
               ReportPage.append("</tr>");
            }

         }

         ReportPage.append("</table>");
         input.close();
         // The finally block also closes the socket when an exception skips this line.
         echoSocket.close();
      } catch (UnknownHostException e) {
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

      // The title starts from customTitle1 with the report title, the decoded host name and the
      // address, then appends the start date and hour.
      String startDate = Localizer.getCustomLocalShortDate(startMonth, startDay, startYear, locale);
      Object [] msgArgs = {title, Decode.decodeURL(hostName,encoding), hostToDo};
      title = MessageFormat.format((String)resourceTable.get("customTitle1"), msgArgs);
      title = title + startDate + " - " + Integer.toString(startHour);

      // DayOut holds the latest record's day, or the start day when nothing was read; the end date
      // and hour are added only when they differ from the start.
      int endDay = Integer.parseInt(DayOut);
      if (startDay != endDay) {
         Object [] msgArgs2 = {title, Localizer.getCustomLocalShortDate(MonthOut, DayOut, YearOut, locale), Integer.toString(endHour)};
         title = MessageFormat.format((String)resourceTable.get("customTitle2"), msgArgs2);
      }
      else if (startHour != endHour) {
         Object [] msgArgs3 = {title, Integer.toString(endHour)};
         title = MessageFormat.format((String)resourceTable.get("customTitle3"), msgArgs3);
      }

      if (GotData) {
         // The threshold from the reply header is formatted with the locale's number grouping.
         Object [] captionArg = {numberFormatter.format(MinimumThreshold)};
         String caption = MessageFormat.format((String)resourceTable.get("alertsForAllBufPoolsCaption"), captionArg);
         page.append("<center><font size=2><b>"+caption+"</b></font></center>");
         page.append(ReportPage);
      }

      // Either flag swaps the report for an error page built from the two Errors strings, the
      // error code and the company.
      if (gotError | !GotData)
         page = CErrors.formatError(Errors[0],Errors[1],"592",company);
      return page;
   }
}
