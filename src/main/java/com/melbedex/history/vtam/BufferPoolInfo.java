/*
 * Builds an HTML page of VTAM buffer pool usage for one host by opening a TCP connection to the
 * address and port stored in the HTTP session and sending a binary request (a header block and
 * command 288 with a date and hour range). It reads back a summary and then one record per sample
 * time, each with one or twelve pool entries. Report type 0 turns each entry into a table row.
 * Report type 1 collects comma-separated series per pool and draws one graph per pool. A title and
 * an interval/entry-count line go on top, and an error page replaces the result when no data
 * arrived or a call failed.
 */
package com.melbedex.history.vtam;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.GFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.UtilityLocaleBundle;
import com.melbedex.util.VtamFunctions;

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

public class BufferPoolInfo
{
//resourceTable and propsFiles are used by the utilityLocaleBundle
//instance variable; it provides the foundation for the localization
//process.
private static Hashtable<String, String> resourceTable = new Hashtable<String, String>();
private static String[] propsFiles =
  {"resources.com.melbedex.history.vtam.Vtam", "Images"};
private static UtilityLocaleBundle utilityLocaleBundle = new
  UtilityLocaleBundle(resourceTable, propsFiles);
/**
 * Resolved once when the class loads and shared by every call; it drives number, date and time
 * formatting.
 */
private static Locale locale = utilityLocaleBundle.getLocale();

/**
 * Start and end years and Julian days and the hours go to the host; startDay, startMonth and
 * startYear only feed the title. ReportType 0 gives a table and 1 gives graphs. An empty
 * BufferPoolToGet asks for all twelve pools. BufferPoolToGet must not be null, because its length
 * is read.
 */
public static StringBuffer getCurrentMaxUsage(String hostName, int startDay,
                                              int startJulDay, int startMonth,
                                              int startYear, int endYear,
                                              int endJulDay, int startHour,
                                              int endHour, int ReportType,
                                              String BufferPoolToGet,
                                              boolean getExpanded, HttpSession session)
   {
   NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
   // Each session attribute read here must exist, since getAttribute returns null for a missing
   // name and toString would then throw a NullPointerException that nothing here catches.
   String hostToDo = session.getAttribute(hostName +
     "-HostAddress").toString(); //IP address of the MVS host
   String portToDo = session.getAttribute(hostName + "-Port").toString();
   // The port must fit a signed short (at most 32767), or parseShort throws NumberFormatException.
   short PortIn = Short.parseShort(portToDo); //Port to connect with
   String company = session.getAttribute("Company").toString();
   String encoding = session.getAttribute("encoding").toString();

   // Each array has one slot per pool index 0 to 11, the same indices
   // VtamFunctions.getBufferNameString maps to names.
   String[] CurrUsage = new String[12];
   int[] arrayCurrentUsed = new int[12]; //current buffers used
   int[] arrayCurrentAvailable = new int[12];
     //current buffers available of this pool
   int[] arrayMaxUsed = new int[12]; //maximum usage of this Pool
   int NoEntries = 0;
   String title = (String) resourceTable.get("bufferPoolInfoTitle");
   String datePattern = Localizer.getShortDatePattern(locale, true);

   StringBuffer ReportPage = new StringBuffer();
   String Legend = "";
   StringBuffer page = new StringBuffer();

   int numBuffer = 0;
   int SelectType = 0;
   int SaveSamples = 0; //saved number of samples
   int SaveBackNo = 0; //saved number of entries so it's not overwritten
   Socket echoSocket = null; //socket used to connect to MVS host
   InetAddress iAddr = null; //IP address of the remote host to involve
   InputStream datain = null;
   boolean gotError = false; //error indicator
   boolean GotData = false;
   String[] Errors = new String[2]; //error message parts
   int IntervalTime = 0; //monitoring interval in minutes
   int NoSamples = 0; //number of samples stored by mainframe application
   String DayOut = Integer.toString(startDay);
   String MonthOut = Integer.toString(startMonth);
   String YearOut = Integer.toString(startYear);
   // Padded here as well, so that when no record arrives DayOut still holds the start day and the
   // later parseInt for endDay works.
   if (DayOut.length() < 2)
      DayOut = "0" + DayOut;
   if (MonthOut.length() < 2)
      MonthOut = "0" + MonthOut;

   try
      {
      iAddr = InetAddress.getByName(hostToDo);
      echoSocket = new Socket(iAddr, PortIn); //connecting to MVS thru port
      OutputStream rawOut = echoSocket.getOutputStream();
      InputStream rawIn = echoSocket.getInputStream();
      BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
      DataOutputStream dOut = new DataOutputStream(buffOut);
      DataInputStream dIn = new DataInputStream(rawIn);

      int PCode1 = 254;
      int PCode2 = 254;
      int PCode3 = 3;
      int PCode4 = 17;
      short CommandCode = 288; //command to execute on the host
      String UserID = "12345678";
      String Password = "12345678";
      String Reserved = "1234567890123456";
      // The 12-byte header plus the 50-byte command make 62. The 2 extra bytes for a named pool
      // cover the pool type short.
      short DataLength = 62;
      if (BufferPoolToGet.length() > 0)
         DataLength = 64;

      //Write the header block
      dOut.write(0);
      // Header layout: four zero bytes, the port and length as shorts, then the four code bytes.
      // That makes 12 bytes.
      dOut.write(0);
      dOut.write(0);
      dOut.write(0);
      dOut.writeShort(PortIn);
      dOut.writeShort(DataLength);
      dOut.write(PCode1);
      dOut.write(PCode2);
      dOut.write(PCode3);
      dOut.write(PCode4);

      //Write Command
      dOut.writeShort(CommandCode);
      // writeBytes keeps only the low byte of each char, so each 8-character string puts exactly 8
      // bytes on the wire.
      dOut.writeBytes(UserID);
      dOut.writeBytes(Password);
      dOut.writeShort(1); //# of Dates
      dOut.writeShort(startYear);
      dOut.writeShort(startJulDay);
      dOut.writeShort(endYear);
      dOut.writeShort(endJulDay);
      dOut.writeShort(startHour);
      dOut.writeShort(endHour);
      dOut.writeBytes(Reserved);
      // Select type stays 0 for all pools and becomes 3 for a named pool. An expanded request
      // overrides both with 1.
      if (BufferPoolToGet.length() > 0)
         {
         SelectType = 3; //single selected buffer pool
         }
      if (getExpanded == true)
         {
         SelectType = 1;
         }
      dOut.writeShort(SelectType);
      // The pool type short is written only for select type 3, so the server sees it only in that
      // case.
      if (SelectType == 3)
         {
         int BfrType = VtamFunctions.getBufferNameInt(BufferPoolToGet);
         dOut.writeShort(BfrType);
      }

      // Output goes through a BufferedOutputStream. Without this flush the request could stay in
      // the buffer while the read below waits for a reply.
      dOut.flush();

      DataInputStream input = new DataInputStream(echoSocket.getInputStream());
      // The reply opens with a return code and a short that is not used. The summary fields follow
      // only when the code is 0. Otherwise BackNo stays 0 and the error path below is taken.
      short RC = input.readShort();
      short DataIn = input.readShort();
      int BackNo = 0;
      if (RC == 0)
         {
         DataIn = input.readShort();
         int y = input.readInt();
         short BackNoIn = input.readShort();
         BackNo = BackNoIn;
         SaveBackNo = BackNo;
         short Interval = input.readShort();
         IntervalTime = Interval;
         // The interval arrives in seconds and integer division turns it into whole minutes: 900
         // gives 15, and 90 gives 1.
         IntervalTime = IntervalTime / 60;
         NoSamples = input.readInt();
         }

      // A zero record count, whether from a nonzero return code or an empty answer, fills Errors.
      // The loop below is skipped and the error page later replaces the output.
      if (BackNo == 0)
         {
         CErrors.noVTAMBfrPoolData(Errors);
         gotError = true;
         }
      int Entries = 0;
      if (BackNo > 0)
         GotData = true;

      if (ReportType == 0)
         {
         ReportPage.append("<br><center><table border=2>"); //beginning of table
         ReportPage.append("<th><font size=2>" +
                           (String) resourceTable.get("date") + "<br>" + " " +
                           datePattern + "</th>"); //column header
         ReportPage.append("<th><font size=2>" +
                           (String) resourceTable.get("time") + "</th>");
         ReportPage.append("<th><font size=2>" +
                           (String) resourceTable.get("entryNumber") + "</th>");
         ReportPage.append("<th><font size=2>" +
                           (String) resourceTable.get("bufferPoolName") +
                           "</th>");
         ReportPage.append("<th><font size=2>" +
                           (String) resourceTable.get("currentUsed") + "</th>");
         ReportPage.append("<th><font size=2>" +
                           (String) resourceTable.get("currentAvailable") +
                           "</th>");
         ReportPage.append("<th><font size=2>" +
                           (String) resourceTable.get("maxUsed") + "</th>");
         }
      // With fewer than 70 samples each graph point is labelled with its number. Otherwise every
      // label is a dot.
      if (NoSamples < 70)
         Legend = "1";
      else
         Legend = ".";
      int k = 1;
      SaveSamples = NoSamples;
      short InDay = 0;
      int InHour = 0;
      int InMinute = 0;
      // Each record is a short day of year, an unsigned byte hour and an unsigned byte minute.
      // Then come 1 or 12 entries of eleven ints (44 bytes each), read in this exact order to stay
      // aligned with the stream.
      while (BackNo > 0) //while there is data
         {
         InDay = input.readShort(); //read day
         InHour = input.readUnsignedByte(); //read hour
         InMinute = input.readUnsignedByte(); //read minute
         if (SelectType == 3)
            Entries = 1;
         else
            Entries = 12;
         int currentEntry = 0;
         while (Entries > 0)
            {
            String[] Dates = null;
            Dates = new String[3];

            // Dates comes back with day, month and year strings in slots 0, 1 and 2, and these are
            // padded to two digits below.
            CFunctions.getReverseJulian(InDay, startYear, Dates);
            DayOut = Dates[0]; //day
            MonthOut = Dates[1]; //month
            YearOut = Dates[2]; //year
            if (DayOut.length() < 2)
               DayOut = "0" + DayOut;
            if (MonthOut.length() < 2)
               MonthOut = "0" + MonthOut;
            int CurrentUsed = 0; //current buffers used
            int CurrentAvailable = 0; //current buffers available of this pool
            int MaxUsed = 0; //maximum usage of this Pool
            //skip the fields not shown in the report
            int y = input.readInt();
            y = input.readInt();
            y = input.readInt();
            y = input.readInt();
            y = input.readInt();
            CurrentUsed = input.readInt(); //current
            CurrentAvailable = input.readInt(); //current
            // The sixth value less the seventh gives the used count: 100 and 30 give 70.
            CurrentUsed = CurrentUsed - CurrentAvailable;
            y = input.readInt();
            MaxUsed = input.readInt();
            y = input.readInt();
            y = input.readInt();
            arrayCurrentUsed[currentEntry] = CurrentUsed;
            arrayCurrentAvailable[currentEntry] = CurrentAvailable;
            arrayMaxUsed[currentEntry] = MaxUsed;
            String BufferTemp = BufferPoolToGet;
            if (SelectType != 3)
               BufferTemp = VtamFunctions.getBufferNameString(currentEntry);

            if (ReportType == 1)
               {
               // The first record (BackNo still equal to SaveBackNo) starts each pool's series,
               // and later records append to it. Values 70, 65 and 80 give "70,65,80".
               if (BackNo == SaveBackNo)
                  CurrUsage[currentEntry] = Integer.toString(CurrentUsed);
               else
                  {
                  CurrUsage[currentEntry] = CurrUsage[currentEntry] + "," +
                    Integer.toString(CurrentUsed);
                  // k advances once per record, at pool index 0, so the legend gets one label per
                  // record: three records give "1,2,3".
                  if (currentEntry == 0)
                     {
                     k++;
                     if (SaveSamples < 70)
                        Legend = Legend + "," + k;
                     else
                        Legend = Legend + ",.";
                     }
                  }
               } //endif for ReportType == 1
            if (ReportType == 0)
               {
             ReportPage.append("<tr><td align=center><font size=2>" +
                                 Localizer.getCustomLocalShortDate(MonthOut,
                    DayOut, YearOut, locale));
               ReportPage.append("</td><td align=right><font size=2>" +
                  Localizer.getShortLocalTime(Integer.toString(InHour),
                                            Integer.toString(InMinute), locale) +
                                 "</td>");
               // The entry number counts up from 1. With 5 records, SaveBackNo - BackNo + 1 runs
               // from 1 to 5.
               ReportPage.append("<td align=right><font size=2>" +
                  numberFormatter.format(SaveBackNo - BackNo + 1) + "</td>");
               ReportPage.append("<td align=right><font size=2>" + BufferTemp +
                                 "</td>");
               ReportPage.append("<td align=right><font size=2>" +
                 numberFormatter.format(CurrentUsed) + "</td>");
               ReportPage.append("<td align=right><font size=2>" +
                 numberFormatter.format(CurrentAvailable) + "</td>");
               ReportPage.append("<td align=right><font size=2>" +
                 numberFormatter.format(MaxUsed) + "</td></tr>");
            } //endif for ReportType == 0
            Entries--;
            currentEntry++;
            } //end of while(Entries > 0) for the twelve
         // In all-pool mode a row of asterisks separates one sample time's twelve rows from the
         // next.
         if (SelectType != 3)
            ReportPage.append(
               "<tr><td>*</td><td>*</td><td>*</td><td>*</td><td>*</td><td>*</td></tr>");
         BackNo--;
         ReportPage.append("</tr>");
         } //end of while(BackNo > 0)

      ReportPage.append("</table>");
      input.close();
      // The finally block closes the socket again, and closing an already closed Socket has no
      // effect.
      echoSocket.close();
   } //End try statement.
   catch (UnknownHostException e)
      {
      // Failures only fill Errors and set gotError. The rest of the page is still built and then
      // replaced at the end.
      CErrors.unknownHostError(Errors, hostToDo, PortIn);
      gotError = true;
   }
   catch (IOException e)
      {
      CErrors.IOError(Errors, hostToDo, PortIn);
      gotError = true;
   }
   finally
      {
      if (echoSocket != null) {
         try { echoSocket.close(); } catch (IOException e) { }
      }
   }

   String startDate = Localizer.getCustomLocalShortDate(startMonth, startDay,
     startYear, locale);
   Object[] args =
  {
  title, Decode.decodeURL(hostName, encoding), hostToDo};
   title = MessageFormat.format( (String) resourceTable.get("customTitle3"),
									 args);
   Object[] msgArgs =
  {
  (String) resourceTable.get("hour"), Integer.toString(startHour)};
   title = title + " " + startDate + " - " +
     MessageFormat.format( (String) resourceTable.get("timeLabel"),
							 msgArgs);
   // DayOut, MonthOut and YearOut now hold the last record's date, or the padded start date when
   // no record came in.
   int endDay = Integer.parseInt(DayOut);
   // When the day changed, the title gets the end date and end hour. When only the hour differs,
   // it gets the end hour alone. Otherwise the start date and hour stand by themselves.
   if (startDay != endDay)
      {
      Object[] titleArgs =
      {
      title,
        Localizer.getCustomLocalShortDate(MonthOut, DayOut, YearOut, locale),
        Integer.toString(endHour)};
      title = MessageFormat.format( (String) resourceTable.get("customTitle1"),
								   titleArgs);
      }
   else if (startHour != endHour)
      {
      Object[] titleArgs =
      {
      title, Integer.toString(endHour)};
      title = MessageFormat.format( (String) resourceTable.get("customTitle2"),
								   titleArgs);
      }

   // This line is always added. When nothing was read it shows an interval of 0 and 0 entries.
   page.append("<center><font size=2><b>" +
               (String) resourceTable.get("monitoringInterval") + "&nbsp;" +
               numberFormatter.format(IntervalTime) + "&nbsp;" +
               (String) resourceTable.get("minutes") + " --- " +
               (String) resourceTable.get("numberOfEntries") +
               "&nbsp;" + numberFormatter.format(SaveBackNo) + "</b></font></center>");
   if (GotData && ReportType == 0)
      page.append(ReportPage);

   if (GotData && ReportType == 1) //graph
      {
      String YLabel = (String) resourceTable.get("bufferPoolInfoTitle");
      String RLabel = "3.4.CurrentUsage";
      String Logo = GFunctions.getLogo(RLabel, (String) resourceTable.get(
         "current") + " " + YLabel, session);
      page.append(Logo);
      //this is for the initial graphs
      String DefaultHeight = "300";
      String DefaultWidth = "700";
      String DefaultType = "Bar";
      String DefaultFormat = "No";
      // The same defaults are passed to each graph call below and are also stored in the session
      // under the Graph-* keys.
      session.setAttribute("Graph-Height", DefaultHeight);
      session.setAttribute("Graph-Width", DefaultWidth);
      session.setAttribute("Graph-Type", DefaultType);
      session.setAttribute("Graph-Format", DefaultFormat);

      for (int y = 0; y < numBuffer; y++)
         {
         page.append(CurrUsage[y] + "<br>");
         }
      int u = 0;
      int numEnd = 1;
      if (SelectType != 3)
         numEnd = 12;
      // One graph per pool is drawn: a single graph for a named pool, and twelve otherwise.
      for (; u < numEnd; u++)
         {
         String[] CurrUsageOut = new String[1];
         String[] PoolsOut = new String[1];

         String BufferName = "";
         if (SelectType == 3)
            BufferName = BufferPoolToGet;
         else
            BufferName = VtamFunctions.getBufferNameString(u);
         CurrUsageOut[0] = CurrUsage[u];
		   PoolsOut[0] = BufferName;
		   YLabel = (String) resourceTable.get(
           "bufferPoolInfoTitle") + " / " + PoolsOut[0];
         StringBuffer Page1 = new StringBuffer();
         // Each graph gets one series, the pool's comma-separated values, with SaveBackNo points
         // labelled by Legend.
         Page1 = GFunctions.getMultSeriesGraph(RLabel, SaveBackNo, Legend, BufferName + " " + title,
                                               YLabel, PoolsOut, CurrUsageOut,
                                               session, DefaultType,
                                               DefaultHeight, DefaultWidth,
                                               DefaultFormat, 1);
         page.append("<center><br>" + Page1 + "</center>");
      } //end of for each buffer pool


   } //endif for ReportType == 1
   // The error page replaces everything built so far, including any partial table or graphs, and
   // uses the two message parts in Errors.
   if ( (!GotData) | (gotError))
      page = CErrors.formatError(Errors[0], Errors[1], "592", company);

   return page;
} //end of getCurrentMaxUsage
}
