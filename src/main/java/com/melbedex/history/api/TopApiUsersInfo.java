/*
 * Builds a top-API-users report for one host by opening a socket to the address and port stored in
 * the session, writing a fixed binary request, and reading back one block per address with a count
 * per time slot. Each block starts with four address bytes, optionally resolved to a name,
 * followed by sessions/bytes pairs. The pairs become HTML table rows (ReportType 0) or
 * comma-joined series for the graph builder (ReportType 1). The title is assembled from localized
 * resource strings after the socket is closed. A missing response or an I/O failure replaces the
 * whole page with a formatted error page.
 */
package com.melbedex.history.api;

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

public class TopApiUsersInfo
{

  /**
   * Shared by every call; handed to the UtilityLocaleBundle constructor and then read by key for
   * all titles and column labels.
   */
  private static Hashtable resourceTable = new Hashtable();
  private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable,"resources.com.melbedex.history.api.Api");
  /**
   * Captured once at class load and used for every number and date formatted below.
   */
  private static Locale locale = utilityLocaleBundle.getLocale();

  /**
   * ReportSpan 3 covers seven days, 2 a range of hours and 1 a single hour; ReportType 0 yields a
   * table and 1 a graph. The session must hold "Company", "encoding" and the hostName-prefixed
   * address and port, since toString on a missing attribute throws NullPointerException.
   */
  public static StringBuffer getTopAPIUsers( String hostName, int startDay, short startJulDay, int startMonth, short startYear, short startHour, short endHour,
                             short numberIn, short ReportType, short ReportSpan, String ReportName,HttpSession session, String DNS, int numDataPoints)
  {
    NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);

    String hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
    String portToDo = session.getAttribute(hostName + "-Port").toString();

    // The port must fit a signed short; parseShort throws NumberFormatException otherwise, and
    // that exception is not caught here.
    short PortIn = Short.parseShort(portToDo);
    String company = session.getAttribute("Company").toString();

    String encoding = session.getAttribute("encoding").toString();
    // One slot per address block, indexed by NumAddresses, so a response with more than 250 blocks
    // overruns these arrays.
    String[] APICount = new String[250];
    String[] Addresses = new String[250];
    int NoEntries = 0;
    int startMinutes = 0;
    int printCtr = 0;
    String TimeToGraph = " ";

    String title = (String)resourceTable.get("topApiUsersInfoTitle");

    StringBuffer ReportPage = new StringBuffer();

    String AddressLegend = "";
    StringBuffer page =  new StringBuffer();
    int k = 0;
    int NumAddresses = 0;
    // Filled by the CErrors helpers and read back as the two message arguments of formatError at
    // the end.
    String[] Errors = new String[2];

    Socket echoSocket = null;
    InetAddress iAddr = null;
    InputStream datain = null;

    boolean gotError = false;
    boolean GotData = false;

    try
    {
      iAddr = InetAddress.getByName(hostToDo);
      echoSocket = new Socket(iAddr, PortIn);

      OutputStream rawOut = echoSocket.getOutputStream();
      InputStream rawIn = echoSocket.getInputStream();

      BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
      DataOutputStream dOut = new DataOutputStream(buffOut);
      DataInputStream input = new DataInputStream(rawIn);


      // Request layout in order: four zero bytes, port, data length, four code bytes, command
      // code, 8-byte user and password, span, start year/day, end year/day, start/end hour, 16
      // reserved bytes, count, data type.
      int Config1 = 0x0;
      int PCode1 = 0xfe;
      int PCode2 = 0xfe;
      int PCode3 = 0x03;
      int PCode4 = 0x11;
      short CommandCode = 0x0101;
      String UserID = "12345678";
      String Password = "12345678";
      String Reserved = "1234567890123456";
      short BackNo = 0;
      int InSessions = 0;
      int InBytes = 0;
      short DataLength = 64;                 // 64
      short NoEntriesIn = 0;
      dOut.write(Config1);
      dOut.write(Config1);
      dOut.write(Config1);
      dOut.write(Config1);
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


      // A weekly span ends six days later; otherwise an end hour past 23 rolls into the next day,
      // so endHour 25 is sent as hour 1 of startJulDay+1.
      short endJulDay = startJulDay;

      if(ReportSpan==3)
      {
        endJulDay += 6;
      }
      else
      if(endHour > 23)
      {
        endHour -= 24;
        endJulDay+=1;
      }
    short endYear = startYear;

    // Rollover uses the length of the start year: on a non-leap start year, day 362 plus 6 is 368,
    // which becomes day 3 of the next year.
    GregorianCalendar gcal = new GregorianCalendar();
    if(gcal.isLeapYear(startYear))
    {
     if(endJulDay>366)
     {
      endYear+=1;
      endJulDay -=366;
      }
    }
    else
    {
     if(endJulDay>365)
     {
      endYear+=1;
      endJulDay -=365;
      }
    }

      dOut.writeShort(endYear);
      dOut.writeShort(endJulDay);
      dOut.writeShort(startHour);
      dOut.writeShort(endHour);
      dOut.writeBytes(Reserved);
      dOut.writeShort(numberIn);
      short DataType=1;
      // Type 2 asks for byte counts and type 1 for session counts, chosen by matching the report
      // name.
      if(utilityLocaleBundle.compareTo(ReportName,"Top API Users - Bytes")==0)
        DataType=2;

      dOut.writeShort(DataType);
      // The request sits in the BufferedOutputStream until flushed; without this the server never
      // sees it and the read below blocks.
      dOut.flush();

      // dIn and input wrap the same socket stream, and DataInputStream does not buffer, so reads
      // through either one consume the response in order.
      DataInputStream dIn = new DataInputStream(echoSocket.getInputStream());
      short RCIn = dIn.readShort();
      short DIagCodeIn = dIn.readShort();

      // The rest of the header is read only on a zero return code; otherwise BackNo stays 0 and
      // the no-data error is raised.
      if (RCIn == 0)
      {
        short NewLevel = dIn.readShort();
        int Spare1 = dIn.readInt();
        BackNo = dIn.readShort();
        NoEntriesIn = dIn.readShort();
        NoEntries = NoEntriesIn;
      }

      int s = 0;
      int Entries = 0;
      int AIn1 = 0;
      int AIn2 = 0;
      int AIn3 = 0;
      int AIn4 = 0;
      String AddressToDo = "";

      // BackNo is the number of address blocks, and NoEntries the number of entries in each block.
      if(BackNo == 0)
         CErrors.noHistoryData(Errors,"API");

      if(BackNo>0)
      {
        GotData = true;
        if(ReportType==0)
        {
          ReportPage.append("<br><center><table border=2>");

          ReportPage.append("<th><font size=2>"+(String)resourceTable.get("nameAddress")+"</th>");

          if(ReportSpan==3)
            ReportPage.append("<th><font size=2>"+(String)resourceTable.get("date")+"</small></th>");
          else
            ReportPage.append("<th><font size=2>"+(String)resourceTable.get("time")+"</small></th>");

          if(utilityLocaleBundle.compareTo(ReportName,"Top API Users - Bytes")==0)
            ReportPage.append("<th><font size=2>"+(String)resourceTable.get("bytes")+"</th>");

          if(utilityLocaleBundle.compareTo(ReportName,"Top API Users - Sessions")==0)
            ReportPage.append("<th><font size=2>"+(String)resourceTable.get("sessions")+"</th>");
        }

      // Single-element arrays because GetDns takes parallel arrays; they are reused for every
      // block.
      short numAddresses = 1;
      int[] AField1 = new int[numAddresses];
      int[] AField2 = new int[numAddresses];
      int[] AField3 = new int[numAddresses];
      int[] AField4 = new int[numAddresses];
      String[] HostNames = new String[numAddresses];


        while(BackNo > 0)
        {
          Entries = NoEntries;
          k = 0;
          printCtr = 0;
          s = 0;
          AddressToDo = "";
          AIn1 = input.readUnsignedByte();
          AIn2 = input.readUnsignedByte();
          AIn3 = input.readUnsignedByte();
          AIn4 = input.readUnsignedByte();

          AddressToDo = AIn1+"."+AIn2+"."+AIn3+"."+AIn4;

          // With DNS set to "Name", the dotted address is replaced by the name GetDns returns
          // through HostNames, using the same host and port.
          if(utilityLocaleBundle.compareTo(DNS,"Name")==0)
          {
            AField1[0] = AIn1;
            AField2[0] = AIn2;
            AField3[0] = AIn3;
            AField4[0] = AIn4;

            GetDns.getName(hostToDo,PortIn,numAddresses,AField1,AField2,AField3,AField4,HostNames);

            AddressToDo = HostNames[0];

          }

          Addresses[NumAddresses] = AddressToDo;

          while(Entries > 0)
          {
            // Each entry is a session count followed by a byte count; only the byte value goes
            // through IbmToJava.convertHex.
            InSessions = dIn.readInt();
            InBytes = dIn.readInt();
            float TotInBytes = IbmToJava.convertHex(InBytes);

            double dblBytes = (double) TotInBytes;

            String TimeToPrint = " ";

            // Entry k of a weekly report is day startJulDay+k turned back into month, day and
            // year; TimeToGraph keeps the last label and is reused in the title.
            if(ReportSpan==3)
            {
              String[] Dates = null;
              Dates = new String[3];
              CFunctions.getReverseJulian(startJulDay+k,startYear,Dates);
              String DayOut = Dates[0];
              String MonthOut = Dates[1];
              String YearOut = Dates[2];

              TimeToGraph = Localizer.getCustomLocalShortDate(MonthOut,DayOut,YearOut,locale);

              TimeToPrint = TimeToGraph;
            }

            // Hours wrap past 23: startHour 22 at k=3 gives 25 and prints as hour 1. For span 1
            // neither label is set, so TimeToPrint stays " ".
            if(ReportSpan==2)
            {
              int GraphHour = startHour+k;
              if(GraphHour>23)
                GraphHour -= 24;
              TimeToGraph=Integer.toString(GraphHour);

              Object[] msgArgs = { (String)resourceTable.get("hour"), TimeToGraph};
              TimeToPrint = MessageFormat.format((String)resourceTable.get("timeLabel"),msgArgs);
            }

            Entries--;
            k++;

            // No grouping separators, so 1234567 stays "1234567" and cannot be confused with the
            // commas that join the series values.
            DecimalFormat NoCommas = new DecimalFormat("###########0");

            printCtr++;

            // Builds this address's series, e.g. "5,7,2": the first entry assigns and later
            // entries append with a comma.
            if(printCtr==1)
            {
              if(utilityLocaleBundle.compareTo(ReportName,"Top API Users - Bytes")==0)
                APICount[NumAddresses] = NoCommas.format(dblBytes);
              else
                APICount[NumAddresses] = Integer.toString(InSessions);

            }
            else
            {
              if(utilityLocaleBundle.compareTo(ReportName,"Top API Users - Bytes")==0)
                APICount[NumAddresses] += ","+NoCommas.format(dblBytes);
              else
                APICount[NumAddresses] += ","+Integer.toString(InSessions);
            }

            // The time slots are the same for every block, so the x-axis legend is taken only from
            // the first address.
            if(NumAddresses==0)
              if(printCtr==1)
                AddressLegend = TimeToGraph;
              else
                AddressLegend += ","+TimeToGraph;

            if(ReportType==0)
            {

              ReportPage.append("<tr><td><font size=2>"+escapeHtml(AddressToDo));
              ReportPage.append("</td><td align=right><font size=2>"+TimeToPrint);

              // Exact string match on the report name; the table uses the locale formatter, so
              // values here carry grouping separators.
              if(ReportName.compareTo("Top API Users - Bytes")==0)
                ReportPage.append("</td><td align=right><font size=2>"+numberFormatter.format(dblBytes)+"</td></tr>");
              else
                ReportPage.append("</td><td align=right><font size=2>"+numberFormatter.format(InSessions)+"</td></tr>");
            }

          }

          BackNo--;
          NumAddresses++;

          ReportPage.append("</tr>");
          // Row of asterisks separating one address block from the next in the table.
          ReportPage.append("<tr><td>*</td><td>*</td><td>*</td></tr>");
        }
      }

      // Appended even when no table was opened; ReportPage is only used when data arrived and
      // ReportType is 0.
      ReportPage.append("</table>");
      dIn.close();
      echoSocket.close();
    }
    catch (UnknownHostException e)
    {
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
      // Runs on every path; closing an already closed socket does nothing, and a close failure is
      // ignored.
      if (echoSocket != null)
      {
        try { echoSocket.close(); } catch (IOException e) { }
      }
    }


 String startDate = Localizer.getCustomLocalShortDate(startMonth,startDay,startYear,locale);

    Object[] msgArgs = { title, Decode.decodeURL(hostName,encoding), hostToDo};
    title = MessageFormat.format((String)resourceTable.get("customTitle1"),msgArgs);

    // If no data arrived, TimeToGraph is still " " and the week title ends with a dangling
    // separator.
    if(ReportSpan==3)
    {
        title = title + " "+startDate+" - "+TimeToGraph;
    }

    if(ReportSpan==2)
    {
      String endString = CFunctions.formatEndHour(startHour,startJulDay,startYear);
      Object[] msgArgs2 = { title, startDate, Integer.toString(startHour), endString};
      title = MessageFormat.format((String)resourceTable.get("customTitle2"),msgArgs2);
    }

    if(ReportSpan==1)
    {
      Object[] msgArgs2 = { (String)resourceTable.get("hour"), numberFormatter.format(startHour)};
      title = title + " "+startDate+" - "+ MessageFormat.format((String)resourceTable.get("timeLabel"),msgArgs2);
    }

    if(GotData && ReportType==0)
      page.append(ReportPage);

    // Graph path: the y-axis label, logo and series depend on whether the report counts bytes or
    // sessions.
    if(GotData && ReportType==1)
    {
      String YLabel = (String)resourceTable.get("sessions");

      if(utilityLocaleBundle.compareTo(ReportName,"Top API Users - Bytes")==0)
      {
        YLabel = (String)resourceTable.get("bytes");
      }
      String Logo="";

      Logo = GFunctions.getLogo("3.3.TopAPIUsers",(String)resourceTable.get("topUsers")+" / "+YLabel,session);

      page.append(Logo);

      String DefaultHeight = "300";
      String DefaultWidth = "700";
      String DefaultType = "Bar";
      String DefaultFormat = "No";

      // More than four addresses switches the format to "yes" and raises the height to 340, or 500
      // for an hourly range.
      if(NumAddresses>4)
      {
        DefaultFormat = "yes";
        DefaultHeight = "340";

        if(ReportSpan==2)
        {
          DefaultHeight = "500";
        }
      }

      // The chosen size, type and format are stored in the session and also passed directly to
      // getMultSeriesGraph.
      session.setAttribute("Graph-Height",DefaultHeight);
      session.setAttribute("Graph-Width",DefaultWidth);
      session.setAttribute("Graph-Type",DefaultType);
      session.setAttribute("Graph-Format",DefaultFormat);

      StringBuffer Page1 = new StringBuffer();
      Page1 = GFunctions.getMultSeriesGraph("3.3.TopAPIUsers",numDataPoints,AddressLegend,title,YLabel,Addresses,APICount,
                                            session,DefaultType,DefaultHeight,DefaultWidth,DefaultFormat,NumAddresses);
      page.append("<center>"+Page1+"</center>");
    }

    // Any error, or no data, discards everything built above and returns only the error page.
    if(!GotData || gotError)
      page = CErrors.formatError( Errors[0],Errors[1],"592", company);

    return page;
  }

  /**
   * Returns null for null; otherwise replaces the five characters < > & " ' with entities, so
   * "a<b" becomes "a&lt;b", keeping resolved host names from breaking the table markup.
   */
  private static String escapeHtml(String s)
  {
    if(s == null) return null;
    StringBuffer sb = new StringBuffer(s.length());
    for(int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch(c)
      {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
