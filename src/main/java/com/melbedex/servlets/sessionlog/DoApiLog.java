/*
 * Serves an HTML page that asks a remote host for its API connection log over a raw TCP socket and
 * shows the returned entries as a localized table. doPost first gets the locale bundle, session
 * and writer. It then reads the host address, port and access values that the session stores under
 * the HostName parameter. Next it parses the date, time, address, job name and port filters from
 * the request and checks that the end does not come before the start. If every step passes, it
 * sends one fixed-layout binary request, polls for the reply, turns each fixed-size record into a
 * table row and prints the page; a failure replaces the rows with an error page, and failed setup
 * ends in a redirect.
 */
package com.melbedex.servlets.sessionlog;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

  // handles API logs
public class DoApiLog extends HttpServlet implements SingleThreadModel  {

  /**
   * Built again on each request from the response, the request and resourceTable, then used for
   * the session, writer, locale and parameter-name comparisons.
   */
  private ServletLocaleBundle servletLocaleBundle;
  /**
   * Localized strings read by key (title, init, term and the column headings); it is handed to the
   * bundle constructor before any lookup.
   */
  private Hashtable resourceTable;

  /**
   * Per-request state is kept in instance fields; SingleThreadModel keeps the container from
   * running doPost concurrently on one instance, and these shared fields rely on that.
   */
  private HttpSession session;
  private PrintWriter out;

  /**
   * The first time it is tested, it chooses between the Logon redirect and going on; the second
   * time, between the ErrCode -5 redirect and building the page.
   */
  private boolean abort;

/**
 * Writes the log page, an error page in its place, or a redirect, and every path depends on the
 * fields set in the first try block.
 */
public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
//
//  sets up html page
//
  String company = null;
  String title = null;
  String hostName = null;
  String hostToDo = null;
  String portToDo = null;
  String Access = null;
  // Placeholder value that is replaced by the session's Port attribute before any use.
  short PortIn = 5050;
  Locale locale = null;
  
  // A NullPointerException while building the bundle or fetching the session, writer or locale
  // marks the request as not set up, which ends in the redirect to Logon.
  try {
    // set up localizer and print writer
    resourceTable = new Hashtable();
    servletLocaleBundle = new ServletLocaleBundle(res,req,resourceTable,
      "resources.com.melbedex.servlets.sessionlog.DoApiLog");
    session = servletLocaleBundle.getSession();
    out = servletLocaleBundle.getPrintWriter();
    locale = servletLocaleBundle.getLocale();
    company = req.getContextPath();
    abort = false;
  }
  catch (NullPointerException npe) {
    abort = true;
  }
  if (!abort) {
    title = (String)resourceTable.get("title");
    hostName = ((ServletRequest)req).getParameter("HostName");
    
    // get other session values from hostname
    try {
      // The attribute keys are the HostName parameter plus a suffix, so HostName PROD reads
      // PROD-HostAddress; a missing attribute makes toString throw, and that is caught as abort.
      hostToDo = session.getAttribute(hostName+"-HostAddress").toString();
      portToDo = session.getAttribute(hostName+"-Port").toString();
      PortIn = Short.parseShort(portToDo);
      Access = session.getAttribute(hostName+"-Access").toString();
    }
    catch (NullPointerException npe) {
      abort = true;
    }
  
    // If gotUserIdNew returns true the request also aborts, so both this check and a missing host
    // entry lead to the ErrCode -5 redirect.
    if (!abort)
      abort = CFunctions.gotUserIdNew(hostToDo,PortIn,session,req);

    if (!abort) {
      String startDateToDo = "";
      int startDay= 0;
      int startMonth = 0;
      int startYear = 0;
      int startJulDay  = 0;
      String startTimeToDo = "";
      int startHour = 0;
      int startMinutes = 0;
      int startSeconds = 0;
      String endDateToDo = "";
      int endDay= 0;
      int endMonth = 0;
      int endYear = 0;
      int endJulDay  = 0;
      String endTimeToDo = "";
      int endHour = 0;
      int endMinutes = 0;
      int endSeconds = 0;
      int A1 = 0;
      int A2 = 0;
      int A3 = 0;
      int A4 = 0;
      // Defaults to nine spaces when no JobName parameter arrives; the request encoding below
      // sends only its first eight characters.
      String JobName = "         ";
      short foreignPortIn = (short)0;
      int k = 0;
      boolean gotData = false;
      int NumBytes = 0;
      int NoEntries = 0;
      boolean gotError = false;
      // Set when any date or time field is non-empty; it turns on the all-or-nothing check after
      // the loop, so a fully blank filter skips that check.
      boolean gotADate = false;
      String errHeader = "";
      String errText = "";
      // Errors[0] and Errors[1] are filled by the CErrors helpers and later passed to formatError
      // as the header and the text.
      String[] Errors = new String[2];

      String timePattern = Localizer.getMediumTimePattern(locale,true);
      String datePattern = Localizer.getShortDatePattern(locale,true);
      
      // Both dates start at the current time and are passed to parseLocalDate as its base value.
      GregorianCalendar calendar = new GregorianCalendar();
      Date startDate = calendar.getTime();
      Date endDate = calendar.getTime();

      Enumeration values = ((ServletRequest)req).getParameterNames();
      // Parameters are handled in whatever order the container lists them; each branch reads only
      // the first value of its name, and unrecognized names are ignored.
      while (values.hasMoreElements()) {
        String name = (String)values.nextElement();
        if (servletLocaleBundle.compareTo(name,"StartDate") == 0) {
          startDateToDo = ((ServletRequest)req).getParameterValues(name)[0];
          if (startDateToDo.length() > 0) {
            try {
              startDate = Localizer.parseLocalDate(startDateToDo,startDate,DateFormat.SHORT,locale);
              startDay = CFunctions.getDateFromDate(startDate);
              startMonth = CFunctions.getMonthFromDate(startDate);
              startYear = CFunctions.getYearFromDate(startDate);
              startJulDay = CFunctions.getDayOfYearFromDate(startDate);
              gotADate = true;
            }
            catch(ParseException pe) {
              
              CErrors.invalidStartDate(Errors,datePattern);
              gotError = true;
            }
          }
        }
        else if (servletLocaleBundle.compareTo(name,"StartTime") == 0) {
          startTimeToDo  = ((ServletRequest)req).getParameterValues(name)[0];
          if (startTimeToDo.length() > 0) {
            try {
              // The hour, minute and second are parsed separately, and an exception from any of
              // them becomes an invalid-time error.
              startHour = Localizer.getLocalHour(startTimeToDo,locale);
              startMinutes = Localizer.getLocalMinute(startTimeToDo,locale);
              startSeconds = Localizer.getLocalSecond(startTimeToDo,locale);
              gotADate = true;
            }
            catch (Exception e) {
              CErrors.invalidStartTime(Errors,timePattern);
              gotError = true;
            }
          }
        }  
        else if (servletLocaleBundle.compareTo(name,"EndDate") == 0) {
          endDateToDo = ((ServletRequest)req).getParameterValues(name)[0];
          if (endDateToDo.length() > 0) {
            try {
              endDate = Localizer.parseLocalDate(endDateToDo,endDate,DateFormat.SHORT,locale);
              endDay = CFunctions.getDateFromDate(endDate);
              endMonth = CFunctions.getMonthFromDate(endDate);
              endYear = CFunctions.getYearFromDate(endDate);
              endJulDay = CFunctions.getDayOfYearFromDate(endDate);
              gotADate = true;
            }
            catch(ParseException pe) {
              CErrors.invalidEndDate(Errors,datePattern);
              gotError = true;
            }
          }
        }
        else if (servletLocaleBundle.compareTo(name,"EndTime") == 0) {
          endTimeToDo = ((ServletRequest)req).getParameterValues(name)[0];
          if (endTimeToDo.length() > 0) {
            try {
              endHour = Localizer.getLocalHour(endTimeToDo,locale);
              endMinutes = Localizer.getLocalMinute(endTimeToDo,locale);
              endSeconds = Localizer.getLocalSecond(endTimeToDo,locale);
              gotADate = true;
            }
            catch (Exception e) {
              CErrors.invalidEndTime(Errors,timePattern);
              gotError = true;
            }
          }
        }
        else if (servletLocaleBundle.compareTo(name,"Address") == 0) {
          String addressToDo = ((ServletRequest)req).getParameterValues(name)[0];
          if (addressToDo.length() > 0) {
            // Splits the dotted address into four numeric fields, which the request later writes
            // as single bytes.
            A1 = CFunctions.parseAddressField1(addressToDo);
            A2 = CFunctions.parseAddressField2(addressToDo);
            A3 = CFunctions.parseAddressField3(addressToDo);
            A4 = CFunctions.parseAddressField4(addressToDo);
          }
         }
        else if (servletLocaleBundle.compareTo(name,"JobName") == 0) {
          JobName = ((ServletRequest)req).getParameterValues(name)[0];
          // An empty value becomes eight spaces, and the text is upper-cased before it is encoded.
          if (JobName.length() == 0)
            JobName = "        ";
          JobName = JobName.toUpperCase();
         }
        else if (servletLocaleBundle.compareTo(name,"ForeignPort") == 0) {
          String foreignPortToDo = ((ServletRequest)req).getParameterValues(name)[0];
          if (foreignPortToDo.length() > 0) {
            try {
              int foreignPortValue = Integer.parseInt(foreignPortToDo);
              // Values from 32768 to 65535 pass this check and wrap when cast, so 40000 becomes
              // -25536, yet writeShort still sends the same 16 bits, 0x9C40.
              if (foreignPortValue < Short.MIN_VALUE || foreignPortValue > 65535)
                throw new NumberFormatException(foreignPortToDo);
              foreignPortIn = (short)foreignPortValue;
            }
            catch (NumberFormatException e) {
              CErrors.invalidForeignPort(Errors);
              gotError = true;
            }
          }
         }
        else if (servletLocaleBundle.compareTo(name,"MinBytes") == 0) {
          String minBytesToDo = ((ServletRequest)req).getParameterValues(name)[0];
          long MinBytes = 0;
          if (minBytesToDo.length() > 0) {
            try {
              MinBytes = Long.parseLong(minBytesToDo);
            }
            catch (NumberFormatException e) { }
          }
        }
      }
      // Runs only when some date or time was entered and nothing failed to parse; all four fields
      // must then be present and the end must not precede the start.
      if (gotADate && !gotError) {
        if (startDateToDo.length() == 0 || startTimeToDo.length() == 0 ||
            endDateToDo.length() == 0 || endTimeToDo.length() == 0) {
          CErrors.invalidDateTimeEntry (Errors);
          gotError = true;
        }
        else {
          // Compares field by field from year down to second and stops at the first field that
          // differs, so equal timestamps pass; for example, 10:30:15 to 10:30:05 on the same day
          // reaches the seconds test and fails with code 3.
          if (endYear < startYear) {
            CErrors.invalidDateEntry (Errors,1);
            gotError = true;
          }
          else if (endYear == startYear) {
            if (endMonth < startMonth) {
              CErrors.invalidDateEntry (Errors,2);
              gotError = true;
            }
            else if (endMonth == startMonth) {
              if (endDay < startDay) {
                CErrors.invalidDateEntry (Errors,3);
                gotError = true;
              }
              else if (endDay == startDay) {
                if (endHour < startHour) {
                  CErrors.invalidTimeEntry (Errors,1);
                  gotError = true;
                }
                else if (endHour == startHour) {
                  if (endMinutes < startMinutes) {
                    CErrors.invalidTimeEntry (Errors,2);
                    gotError = true;
                  }
                  else if (endMinutes == startMinutes &&  endSeconds < startSeconds) {
                    CErrors.invalidTimeEntry (Errors,3);
                    gotError = true;
                  }
                }    
              }
            }
          }
        }
      }
      StringBuffer page = new StringBuffer();
      Socket echoSocket = null;
      InetAddress iAddr = null;
      InputStream datain = null;

      if(!gotError) {
    //  starts search of API log data
    //                                 initialize socket connection
        try {
            // From here on, an UnknownHostException or IOException, including a reply that ends
            // early, is caught below and turned into an error page.
            iAddr = InetAddress.getByName(hostToDo);
            echoSocket = new Socket(iAddr, PortIn);
            OutputStream rawOut = echoSocket.getOutputStream();
            InputStream rawIn = echoSocket.getInputStream();
            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
            DataOutputStream dOut = new DataOutputStream(buffOut);
            BufferedInputStream buffIn = new BufferedInputStream(rawIn);
            DataInputStream input = new DataInputStream(buffIn);
        //
        //  build send buffer for API 1st segment request and send it
        //
            int Host1 = 0;
            int Host2 = 0;
            int Host3 = 0;
            int Host4 = 0;

            int PCode1 = 254;
            int PCode2 = 254;
            int PCode3 = 3;
            int PCode4 = 17;
            short CommandCode = 73;
            String UserID = "12345678";
            String Password = "12345678";
            String Reserved = "1234567890123456";
            // The bytes written below, header included, add up to 86, which is this value in
            // decimal.
            short DataLength = 0x0056;
          
            dOut.write(Host1);
            dOut.write(Host2);
            dOut.write(Host3);
            dOut.write(Host4);
            dOut.writeShort(PortIn);
            dOut.writeShort(DataLength);

            dOut.write(PCode1);
            dOut.write(PCode2);
            dOut.write(PCode3);
            dOut.write(PCode4);
            dOut.writeShort(CommandCode);
            dOut.writeBytes(UserID);
            dOut.writeBytes(Password);

            dOut.write(0);
            dOut.write(0);
            
            // Dates go out as pairs of year and day of year; they stay 0 when no dates were
            // entered.
            dOut.writeShort(startYear);
            dOut.writeShort(startJulDay);
          
            dOut.writeShort(endYear);
            dOut.writeShort(endJulDay);
          
            dOut.writeShort(startHour);
            dOut.writeShort(endHour);
          
            dOut.writeBytes(Reserved);
      
            dOut.writeShort(startMinutes);
            dOut.writeShort(endMinutes);
            dOut.writeShort(startSeconds);
            dOut.writeShort(endSeconds);

            // write sends only the low eight bits of each address field.
            dOut.write(A1);
            dOut.write(A2);
            dOut.write(A3);
            dOut.write(A4);
          
            dOut.writeShort(foreignPortIn);
            
          //  job name is sent as exactly 8 EBCDIC bytes, padded with spaces
            int len = JobName.length();
            // Longer names are cut to eight characters, so ABCDEFGHIJ sends ABCDEFGH.
            for (int t=0;t<8;t++) {
              int CmdOut;
              if (t < len)
                CmdOut = Decode.createEBCDIC(JobName.substring(t,t+1));
              else
                CmdOut = Decode.createEBCDIC(" ");
              dOut.write(CmdOut);
            }
          //
          //  four trailing zero bytes
          //
            dOut.write(0);
            dOut.write(0);
            dOut.write(0);
            dOut.write(0);
            // The flush is needed because the buffered stream would otherwise hold back the
            // request while the code waits for a reply.
            dOut.flush();
            
            // Polls every 20 ms; after more than 1500 empty polls, about 30 seconds, it records a
            // retrieval error and sets NumBytes to 1 only so the loop ends.
            NumBytes = input.available();
            int cntSleep = 0;
            while (NumBytes == 0) {
              try
              {
                Thread.sleep((long)20);
              }
              catch (InterruptedException insomnia)
              {
              }
              NumBytes = input.available();
              cntSleep++;
              if (cntSleep > 1500) {
                CErrors.errorRetrievingData(Errors);
                gotError = true;
                NumBytes = 1;
              }
            }
            // After a timeout, NumBytes is read again, so the header is read only if data has
            // arrived by now.
            NumBytes = input.available();
            NoEntries = 0;
            // The reply header holds three shorts and an int, all read and dropped, then the entry
            // count as a signed short, 12 bytes in all.
            if (NumBytes > 0) {
              //FID
              short LL = input.readShort();
              //LL
              LL = input.readShort();
              //Field ID
              LL = input.readShort();
              //reserved
              int ID = input.readInt();
              //no of entries
              short NoEntriesIn = input.readShort();
              NoEntries = NoEntriesIn;
              if (NoEntries == 0) {
                CErrors.noDataFound(Errors);
                gotError = true;
              }
            }

            k = 0;
            NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
            // Each record is 37 bytes: a day-of-year short; hour, minute, second and TT bytes;
            // four address bytes; a port short; a type byte; eight job-name and eight job-ID
            // EBCDIC bytes; and two byte-count ints.
            while (NoEntries > 0 ) {
            
              gotData = true;
              short Day1 = input.readShort();
              int Day = Day1;
              // With no start date entered, the current date is used, computed once; MONTH counts
              // from zero, hence the increment.
              if (startDay == 0) {
                GregorianCalendar today = new GregorianCalendar();
                startDay = today.get(today.DATE);
                startMonth = today.get(today.MONTH);
                startMonth++;
                startYear = today.get(today.YEAR);
                startJulDay = CFunctions.getJulian(startDay,startMonth,startYear);
              }
              // Every record is dated in startYear: the reverse conversion takes the day of year
              // from the record and the year from the filter.
              int YearOut = startYear;
              String[] Dates = null;
              Dates = new String[3];
              CFunctions.getReverseJulian(Day,YearOut,Dates);
              String DayOut = Dates[0];
              String MonthOut = Dates[1];
                
              int Hour = input.readUnsignedByte();
              int Minute = input.readUnsignedByte();
              int Second = input.readUnsignedByte();
              int TT = input.readUnsignedByte();
            
              int AIn1 = input.readUnsignedByte();
              int AIn2 = input.readUnsignedByte();
              int AIn3 = input.readUnsignedByte();
              int AIn4 = input.readUnsignedByte();
              short FPort = input.readShort();
        
              int RecType = input.readUnsignedByte();
              String RType = Decode.BackEBCDIC (RecType);
              if (servletLocaleBundle.compareTo(RType,"I") == 0)
                RType = (String)resourceTable.get("init");
              else
                RType = (String)resourceTable.get("term");
            
              int CmdByte1;
              int s = 0;
              // Both strings start with one space, so each ends up nine characters long.
              String JobNameIn = " ";
              while (s < (8)) {
                CmdByte1 = input.readUnsignedByte();
                JobNameIn = JobNameIn + Decode.BackEBCDIC (CmdByte1);
                s++;
              }
          
              s = 0;
              String JobID = " ";
              while (s < (8)) {
                CmdByte1 = input.readUnsignedByte();
                JobID = JobID + Decode.BackEBCDIC (CmdByte1);
                s++;
              }
            
              int ByteIn = input.readInt();
              String ByteInPrt = numberFormatter.format(ByteIn);
              int ByteOut = input.readInt();
              String ByteOutPrt = numberFormatter.format(ByteOut);
          
              NoEntries = NoEntries-1;
              k++;
              // Caps the table at 6000 rows: setting NoEntries to -1 ends the loop even when the
              // reply announced more entries.
              if (k == 6000) {
                NoEntries = -1;
                System.err.println("API k > 6000");
              }
//  prt results
              page.append("<tr><td>");
              // Numbers are formatted for the locale, so a count of 1234 prints as 1,234 in an
              // English locale.
              page.append("<font size=2>" + numberFormatter.format(k) + "</td><td align=right><font size=2>" +
                  Localizer.getCustomLocalShortDate(MonthOut,DayOut,Integer.toString(YearOut),locale) + "</td><td align=right><font size=2>" +
                  Localizer.getLocalTimeWithMilliSec(Hour,Minute,Second,TT,locale) + "</td>");
              page.append("<td align=left><font size=2>" + RType + "</td>");
              page.append("<td align=right><font size=2>" + AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4 + "</td>");
              page.append("<td align=right><font size=2>" + FPort + "</td>");
              // Job name and job ID come from the remote host and are escaped before they go into
              // the HTML.
              page.append("<td align=left><font size=2>" + escapeHtml(JobNameIn) + "</td>");
              page.append("<td align=left><font size=2>" + escapeHtml(JobID) + "</td>");
              page.append("<td align=right><font size=2>" + ByteInPrt + "</td>");
              page.append("<td align=right><font size=2>" + ByteOutPrt + "</td>");
              page.append("</tr>");
            }
            page.append("</table></center>");
            input.close();
            echoSocket.close();
          }
        catch (UnknownHostException e) {
          CErrors.unknownHostError( Errors,hostToDo,PortIn );
          gotError = true;
        }
        catch (IOException e) {
          CErrors.IOError( Errors,hostToDo,PortIn );
          gotError = true;
        }
        finally {
          // Closing a closed socket has no effect, and this also covers exits through the catch
          // blocks, which skip the close above.
          if (echoSocket != null) {
            try { echoSocket.close(); } catch (IOException e) { }
          }
        }
      }
      // On any recorded error, the whole page built so far, partial rows included, is replaced by
      // the formatted error.
      if (gotError) {
        page = CErrors.formatError ( Errors[0],Errors[1],"592",company );
      }

      out.println("<HTML><HEAD><TITLE>");
      out.println(title);
      out.println("</TITLE></HEAD><BODY>");
      
      
      StringBuffer menu = new StringBuffer(500);
      // Menu writes its markup into the buffer, which is printed and then released.
      Menu.setupSession(res,session,hostName,title,menu);
      out.println(menu);
      menu.setLength(0);
      menu = null;

    
      // Column headings are printed only when at least one record was decoded; otherwise page
      // holds just the closing tags or an error page.
      if (gotData) {
        
        out.println("<center><br><table cellspacing=0 cellpadding=3 border=2>");
        out.println("<th><font size=2>" + (String)resourceTable.get("count") + "</th>");
       
        out.println("<th><font size=2>" + (String)resourceTable.get("date") + " " + datePattern +
          "</th><th><font size=2>" + (String)resourceTable.get("time") + "</th>");
        out.println("<th><font size=2>" + (String)resourceTable.get("recType") + "</th>");
        out.println("<th><font size=2>" + (String)resourceTable.get("address") + "</th><th><font size=2>" +
          (String)resourceTable.get("foreignPort") + "</th>");
        out.println("<th><font size=2>" + (String)resourceTable.get("jobName") + "</th><th><font size=2>" +
          (String)resourceTable.get("jobID") + "</th><th><font size=2>" +
          (String)resourceTable.get("bytesIn") + "</th>");
        out.println("<th><font size=2>" + (String)resourceTable.get("bytesOut") + "</th>");
      }
      out.println(page);
      out.println("</BODY></HTML>");
      out.close();
    }
    else {
//                                  ErrorCode = -5
        res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + (hostName == null ? "" : URLEncoder.encode(hostName, "UTF-8")) + "&ErrCode=" + -5,company));
    }
  }
  else
    res.sendRedirect("Logon");
}
  
/**
 * GET requests run the same code as POST, so the filters may also come from a query string.
 */
public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
  doPost(req, res);
}

/**
 * Replaces the five HTML-special characters with entities and copies the rest, so A<B&C becomes
 * A&lt;B&amp;C; a null argument throws at s.length().
 */
private static String escapeHtml(String s) {
  StringBuilder sb = new StringBuilder(s.length());
  for (int i = 0; i < s.length(); i++) {
    char c = s.charAt(i);
    switch (c) {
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
