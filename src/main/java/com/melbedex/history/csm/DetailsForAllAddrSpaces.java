/*
 * Fetches per-address-space usage figures from a remote collector over a raw TCP socket and
 * renders them as an HTML table page. The single static method looks up the host and port stored
 * in the session under the host name. It writes one fixed-layout binary request, then reads a
 * status header followed by a counted run of fixed-size records, turning each record into a table
 * row. After the socket closes it builds a localized title from the start date and hour and the
 * last record's date, and puts the monitoring interval above the table. If no rows arrived or any
 * step failed, an error page is returned instead.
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

//-----------------------------------------------------------------------------------------
// Class Name   : DetailsForAllAddrSpaces
// Description  : Builds page for "All Address Spaces" type of report.  
//-----------------------------------------------------------------------------------------

public class DetailsForAllAddrSpaces
{

   /**
    * Passed with resourceList to the UtilityLocaleBundle below; every label, title pattern and
    * help string in the method is fetched from this table by key.
    */
   private static Hashtable resourceTable = new Hashtable();
   private static String resourceList[] = {"resources.com.melbedex.history.csm.Csm", "resources.com.melbedex.util.CsmFunctions", "Images"};
   private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, resourceList); 
   /**
    * Resolved once when the class loads, so every request formats dates, times and numbers with
    * this same locale whatever the session holds.
    */
   private static Locale locale = utilityLocaleBundle.getLocale();


   /**
    * The calendar start day, month and year feed only the title, while the Julian days, years and
    * hours go into the request. The session must hold hostName-HostAddress, hostName-Port, Company
    * and encoding, or the toString calls throw before any connection is tried.
    */
   public static StringBuffer getAllUsage(String hostName, int startDay, int startJulDay, int startMonth, int startYear, int endYear, int endJulDay, int startHour, int endHour, HttpSession session)
   {
      String hostToDo = (String) session.getAttribute(hostName+"-HostAddress").toString();
      String PortOut = (String) session.getAttribute(hostName+"-Port").toString();
      // Short.parseShort accepts only -32768 to 32767, so a stored port above that throws
      // NumberFormatException outside the try block; the same value is echoed into the request
      // header.
      short PortIn = Short.parseShort(PortOut);
      String company = (String)session.getAttribute("Company").toString();
      String encoding = session.getAttribute("encoding").toString();

      int NoEntries = 0;
      int printCtr = 0;
      String TimeToGraph = " ";
      short BackNoIn = 0;
      String title = (String)resourceTable.get("detailsForAllAddrSpacesTitle"); 
      String datePattern = Localizer.getShortDatePattern(locale, true);
      NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
      int NoSamples = 0;
      String DayOut = Integer.toString(startDay);
      String MonthOut = Integer.toString(startMonth);
      String YearOut = Integer.toString(startYear);
      // Zero-pad to two digits, e.g. 5 becomes "05"; these start values remain in place and become
      // the title's end date when no record is read.
      if (DayOut.length()<2) DayOut = "0"+DayOut;
      if (MonthOut.length()<2) MonthOut = "0"+MonthOut;

      StringBuffer ReportPage= new StringBuffer();
      String ApplNameLegend = "";
      StringBuffer page= new StringBuffer();
      int k = 0;
      int NumAppls = 0;
      int SaveSamples = 0;
      int IntervalTime = 0;
      Socket echoSocket=null;
      InetAddress iAddr=null;
      InputStream datain=null;
      boolean gotError = false;
      boolean GotData = false;
      String [] Errors = new String[2];


      try 
      {
         iAddr = InetAddress.getByName(hostToDo);

         echoSocket = new Socket(iAddr, PortIn);
         OutputStream rawOut = echoSocket.getOutputStream();
         InputStream rawIn = echoSocket.getInputStream();
         BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
         DataOutputStream dOut = new DataOutputStream(buffOut);
         DataInputStream dIn = new DataInputStream(rawIn);

         // Command Code for Report_Request
         int PCode1 = 0xFE;  // INITIALIZED PER PROTOCOL
         int PCode2 = 0xFE;
         int PCode3 = 0x03;
         int PCode4 = 0x11;

         short CommandCode = 0x0121;

         // User Authorization Data
         String UserID = "12345678";
         String Password = "12345678";
         String Reserved = "1234567890123456";

         // Counts the whole message: the 8-byte header (four zero bytes, port, this length) plus a
         // 68-byte body (4 code bytes, command 2, IDs 16, six range shorts and a leading short 14,
         // reserved 16, then 2 + 10 + 2 + 2).
         short DataLength = 76;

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
         // writeBytes emits only the low byte of each char, so each string adds exactly its length
         // in bytes.
         dOut.writeBytes(UserID);
         dOut.writeBytes(Password);
         dOut.writeShort(1);
         dOut.writeShort(startYear);
         dOut.writeShort(startJulDay);
         dOut.writeShort(endYear);
         dOut.writeShort(endJulDay);
         dOut.writeShort(startHour);
         dOut.writeShort(endHour);
         dOut.writeBytes(Reserved);
         dOut.writeShort(0);
         for (int i=0; i<10; i++)
           dOut.writeByte(0);
         dOut.writeShort(0);
         dOut.writeShort(0x3B);
         dOut.flush();

         DataInputStream input = new DataInputStream(echoSocket.getInputStream());
         // Only a zero RC leads to the count and interval fields being read; any other value
         // leaves BackNo at 0.
         short RC = input.readShort();
         short ReasonCode = input.readShort();
         int BackNo = 0;

         if (RC == 0)
         {
            // FOR NOW, IGNORE INT32 NUMBER OF RECORDS RETURNED
            short  NumReturned = input.readShort();
            int NumRecords = input.readInt();
            BackNoIn = input.readShort();
            // BackNo is the record count that drives the read loop below.
            BackNo = (int) BackNoIn;
            short  Interval = input.readShort();
            IntervalTime = (int) Interval;
            // Integer division, e.g. 900 seconds gives 15, while 30 seconds gives 0.
            IntervalTime = IntervalTime / 60;  // CONVERT FROM SECONDS TO MINUTES
         }

         // MAKE SURE SOMETHING CAME BACK
         if (BackNo == 0)
         {
            // A nonzero RC or a zero record count both end here, so the caller sees the same
            // no-data error.
            CErrors.noCSMData(Errors);
            gotError = true;
         } 


         int Entries = 0;

         if (BackNo > 0)
         {
            GotData = true;
            // The thirteen header cells match the thirteen cells written for each record and for
            // each separator row.
            ReportPage.append("<br><center><table border=2>");
            ReportPage.append("<th><font size=2>"+(String)resourceTable.get("date")+"<br>"+datePattern+"</th>");
            ReportPage.append("<th><font size=2>"+(String)resourceTable.get("time")+"</th>");
            ReportPage.append("<th><font size=2>"+(String)resourceTable.get("addressSpaceName")+"</th>");
            ReportPage.append("<th><font size=2>ECSA4K</th>");
            ReportPage.append("<th><font size=2>ECSA16K</th>");
            ReportPage.append("<th><font size=2>ECSA32K</th>");
            ReportPage.append("<th><font size=2>ECSA60K</th>");
            ReportPage.append("<th><font size=2>ECSA180K</th>");
            ReportPage.append("<th><font size=2>DSP4K</th>");
            ReportPage.append("<th><font size=2>DSP16K</th>");
            ReportPage.append("<th><font size=2>DSP32K</th>");
            ReportPage.append("<th><font size=2>DSP60K</th>");
            ReportPage.append("<th><font size=2>DSP180K</th>");

            String helpImage = (String) resourceTable.get("embeddedHelpImage");
            String helpString =  (String) resourceTable.get("helpString");

            int SaveBackNo = BackNo;
            short InDay = 0;
            int InHour = 0;
            int InMinute = 0;
            String AddressSpaceName = "";
            int SaveHour = 0;
            // The day arrives once, ahead of all records; each record carries only hour and
            // minute, so later day changes have to be inferred.
            InDay = input.readShort();
            int SamplesDone = 1;

            while (BackNo > 0)
            {
               // Each record is 50 bytes: hour and minute bytes, an 8-byte EBCDIC name, then ten
               // 4-byte counters.
               InHour = input.readUnsignedByte();
               InMinute = input.readUnsignedByte();
               AddressSpaceName = "";
               for (int s=0; s<8; s++)
               {
                  int CmdByte1 = input.readUnsignedByte();
                  // Decoded one EBCDIC byte at a time, then trimmed so the blank padding of short
                  // names is dropped.
                  AddressSpaceName = AddressSpaceName+Decode.BackEBCDIC(CmdByte1);
               }
               AddressSpaceName = AddressSpaceName.trim();
               
               // The value returned is a Juilian date.  If the day is
               // 5/15/99, the return vales will be 99 day 135.  Report
               // graphic routines require date in normal order.

               String [] Dates = null;
               Dates = new String [3];
               // Converts the day number using startYear and returns day, month and year as
               // strings in Dates[0], [1] and [2].
               boolean gotIt = CFunctions.getReverseJulian(InDay, startYear, Dates);
               DayOut = Dates[0];
               MonthOut = Dates[1];
               YearOut = Dates[2];
               if (DayOut.length()<2) DayOut = "0"+DayOut;
               if (MonthOut.length()<2) MonthOut = "0"+MonthOut;
               
               // The first record seeds SaveHour so it is never compared against the initial 0.
               if (SamplesDone == 1)
                  SaveHour = InHour;
                  
               int h = AddressSpaceName.indexOf("*");
               // A name containing an asterisk after the first record marks a new sample group and
               // gets a separator row. Only here is a backward hour jump, e.g. 23 then 0, taken as
               // midnight, advancing InDay from 135 to 136.
               if (SamplesDone > 1 && h > -1)
               {
                  ReportPage.append("<tr><td>*</td><td>*</td><td>*</td><td>*</td><td>*</td><td>*</td><td>*</td><td>*</td><td>*</td><td>*</td><td>*</td><td>*</td><td>*</td></tr>");
                  // If we go from 11 PM to midnight (next day), increment the julian day
                  if (InHour < SaveHour)
                  {
                     InDay++;
                     Dates = new String [3];
                     gotIt = CFunctions.getReverseJulian(InDay, startYear, Dates);
                     DayOut = Dates[0];
                     MonthOut = Dates[1];
                     YearOut = Dates[2];
                     if (DayOut.length()<2) DayOut = "0"+DayOut;
                     if (MonthOut.length()<2) MonthOut = "0"+MonthOut;
                  }
               }
               // Updated after every record, so the next comparison always uses the previous row's
               // hour.
               SaveHour = InHour;

               // Read in the same order as the header columns; reordering either side misaligns
               // the table.
               int ECSA4k = input.readInt();
               int ECSA16k = input.readInt();
               int ECSA32k = input.readInt();
               int ECSA60k = input.readInt();
               int ECSA180k = input.readInt();
               int DSP4k = input.readInt();
               int DSP16k = input.readInt();
               int DSP32k = input.readInt();
               int DSP60k = input.readInt();
               int DSP180k = input.readInt();

               // DisplayReport Space Report
               ReportPage.append("<tr><td align=center><font size=2>"+Localizer.getCustomLocalShortDate(MonthOut, DayOut, YearOut, locale));
               ReportPage.append("</td><td align=right><font size=2>"+Localizer.getShortLocalTime(Integer.toString(InHour), Integer.toString(InMinute), locale)+"</td>");
               ReportPage.append("<td align=left><font size=2>"+AddressSpaceName+"</td>");
               ReportPage.append("<td align=right><font size=2>"+numberFormatter.format(ECSA4k)+"</td>");
               ReportPage.append("<td align=right><font size=2>"+numberFormatter.format(ECSA16k)+"</td>");
               ReportPage.append("<td align=right><font size=2>"+numberFormatter.format(ECSA32k)+"</td>");
               ReportPage.append("<td align=right><font size=2>"+numberFormatter.format(ECSA60k)+"</td>");
               ReportPage.append("<td align=right><font size=2>"+numberFormatter.format(ECSA180k)+"</td>");
               ReportPage.append("<td align=right><font size=2>"+numberFormatter.format(DSP4k)+"</td>");
               ReportPage.append("<td align=right><font size=2>"+numberFormatter.format(DSP16k)+"</td>");
               ReportPage.append("<td align=right><font size=2>"+numberFormatter.format(DSP32k)+"</td>");
               ReportPage.append("<td align=right><font size=2>"+numberFormatter.format(DSP60k)+"</td>");
               ReportPage.append("<td align=right><font size=2>"+numberFormatter.format(DSP180k)+"</td>");
               SamplesDone++;
               // The loop stops after exactly BackNo records; a shorter stream throws
               // EOFException, which is an IOException and is caught below.
               BackNo--;
               ReportPage.append("</tr>");
            } 
         }

         ReportPage.append("</table>");
         // Closing here and again in finally is harmless, since closing an already closed Socket
         // has no effect.
         input.close();
         echoSocket.close();
      } 

      catch (UnknownHostException e) 
      {
         CErrors.unknownHostError(Errors, hostToDo, PortIn); 
         gotError = true;
      } 
      catch (IOException e) 
      {
         // Also taken for a truncated response; rows already appended are then discarded, because
         // gotError forces the error page.
         CErrors.IOError(Errors, hostToDo, PortIn);
         gotError = true;
      }
      finally
      {
         if (echoSocket != null)
         {
            try { echoSocket.close(); } catch (IOException e) { }
         }
      }


      // The title is built on every path, including errors, before the outcome is checked.
      String startDate = Localizer.getCustomLocalShortDate(startMonth, startDay, startYear, locale);

      Object [] array = {title, (Decode.decodeURL(hostName, encoding)), (String) hostToDo};
      title = MessageFormat.format((String) resourceTable.get("customTitle1"), array);
      title = title + startDate + " - " + (String) resourceTable.get("hour") + " " + Integer.toString(startHour);

      // If same day, add ending time; if different day, add ending date and time
      int endDay = Integer.parseInt(DayOut);
      // DayOut holds the last record's day of month, or the padded start day if none arrived;
      // parseInt("05") gives 5. When the days differ, the end date and hour are added; on the same
      // day only a differing end hour is added.
      if (startDay != endDay)
      {
         Object [] array2 = {title, Localizer.getCustomLocalShortDate(MonthOut, DayOut, YearOut, locale), Integer.toString(endHour)};
         title = MessageFormat.format((String) resourceTable.get("customTitle2"), array2);
      }
      else
      {
         if (startHour != endHour)
         {
            Object [] array3 = {title, Integer.toString(endHour)};
            title = MessageFormat.format((String) resourceTable.get("customTitle3"), array3);
         }
      }

      // An interval of 0 or 1 minutes picks the singular label, so a 30-second interval shows as
      // "0 minute".
      if (GotData)
      {
         String minuteStr = (String) resourceTable.get("minutes");
         if (IntervalTime <= 1)
            minuteStr = (String) resourceTable.get("minute");
         page.append("<center><font size=2><b>"+(String)resourceTable.get("monitoringInterval")+" "+IntervalTime+" "+minuteStr+"</b></font></center>");
         page.append(ReportPage);
      }

      // The non-short-circuit | evaluates both flags; either one replaces the whole page, so a
      // partial table never reaches the caller.
      if (!GotData | gotError)
         page = CErrors.formatError(Errors[0], Errors[1], "592", company); 

      return page;

   }

}
