/*
 * Serves a report of FTP transfer log entries that it fetches from a remote host over a binary
 * socket protocol, listing the entries whose reply code is not 250. doPost reads the target host's
 * address and port from session attributes keyed by the HostName parameter and checks the user
 * through CFunctions.gotUserIdNew. It then collects date, time, address, port, user, subcommand,
 * data set and return-code filters from the request and checks that the end of the time window is
 * not before its start. Next it opens a socket, writes a fixed-layout request, polls for the reply
 * and decodes each fixed-width entry into an HTML table row; a ClientServer value of "Both" runs
 * this twice, once per log. Errors collected in a two-element array replace the table with a
 * formatted error page, while setup or session failures lead to redirects instead.
 */
package com.melbedex.servlets.sessionlog;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.FtpFunctions;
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
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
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

/**
 * The instance fields carry per-request state between the steps of doPost, and SingleThreadModel
 * makes the container run at most one request at a time on an instance.
 */
public class DoFtpErrLog extends HttpServlet implements SingleThreadModel 
{
   /**
    * Built anew for each request; it supplies the session, the writer and the locale, and its
    * compareTo is used for every string match in this class.
    */
   private ServletLocaleBundle servletLocaleBundle;
   /**
    * Passed to the ServletLocaleBundle constructor; every page label (title, column headings, data
    * mode names and so on) is later looked up here by key.
    */
   private Hashtable resourceTable;
   private HttpSession session;
   private PrintWriter out;
   /**
    * Set to true when setup or the session lookups fail; it then selects one of the two redirects
    * at the end of doPost instead of rendering a page.
    */
   private boolean abort;

   /**
    * Runs in three stages: per-request setup, filter parsing and validation, then one socket
    * exchange per log queried, followed by page output or a redirect.
    */
   public void doPost(HttpServletRequest req, HttpServletResponse res) 
                                        throws ServletException, IOException 
   {
      String company = null;
      String title = null;
      String hostName = null;  
      String hostToDo = null;
      String portToDo = null;  
      String Access = null;
      // This default is always replaced by the session port before any connection is made, because
      // the socket is only opened when the parse on the port line succeeds.
      short PortIn = 5050;
      Locale locale = null;
      // A NullPointerException from this setup sets abort, which later sends the browser to Logon
      // instead of rendering anything.
      try {
          resourceTable = new Hashtable();
          servletLocaleBundle = new ServletLocaleBundle( res, req, resourceTable,                          "resources.com.melbedex.servlets.sessionlog.DoFtpErrLog");
          session = servletLocaleBundle.getSession();
          out = servletLocaleBundle.getPrintWriter();
          locale = servletLocaleBundle.getLocale();
          // The context path is passed to CFunctions.filterURL for the error redirect and to
          // CErrors.formatError for the error page.
          company = req.getContextPath();
          abort = false;
      } catch ( NullPointerException npe ) {
          abort = true; 
      }
      if ( abort == false ) {
         title = (String)resourceTable.get("title");   
         // HostName selects which host's settings to use: each session attribute read below is
         // named HostName plus a fixed suffix.
         hostName = ((ServletRequest)req).getParameter("HostName");
         try {
              // A missing attribute makes getAttribute return null, so toString throws
              // NullPointerException and abort is set; the request then ends in the error redirect
              // with ErrCode -5.
              hostToDo = session.getAttribute(hostName + "-HostAddress")
                                                                 .toString();
              portToDo = session.getAttribute(hostName + "-Port").toString();
               PortIn = Short.parseShort(portToDo);
                Access = session.getAttribute(hostName + "-Access").toString();
         } catch ( NullPointerException npe ) {
            abort = true;
         }
         if ( abort == false ) { 
            // gotUserIdNew returns true when the request must not go ahead, which also leads to
            // the error redirect.
            abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
         }
         if ( abort == false ) {
             // These defaults are sent when the matching parameter is absent; the blank filter
             // strings are padded or cut to their fixed field widths when the request is written.
             String startDateToDo = "";
             String subcmdToDo = "    ";
             String retCodeToDo = "    ";
             String userIDToDo = " ";
             String dataSetToDo  = "         ";
             String startTimeToDo = "";
             String clientServerToDo = null;
             String clientServerToDo1 = null;
             String endDateToDo = "";
             String endTimeToDo = "";
             // All date and time parts stay 0 unless their parameter parses; when no date or time
             // is given, zeros are sent for the whole window.
             int startDay = 0;
             int startMonth = 0;
             int startYear = 0;
             int startJulDay = 0;
             int startHour = 0;
             int startMinutes = 0;
             int startSeconds = 0;
             int endDay = 0;
             int endMonth = 0;
             int endYear = 0;
             int endJulDay = 0;
             int endHour = 0;
             int endMinutes = 0;
             int endSeconds = 0;
             // The four octets of the address filter, each later sent as one byte.
             int A1 = 0;
             int A2 = 0;
             int A3 = 0;
             int A4 = 0;
             int k = 0;
             // kk numbers the rows actually displayed and starts at 1; k counts every entry read,
             // displayed or not.
             int kk = 1;
             // 0 is sent when no ForeignPort parameter is given.
             short foreignPortIn = 0;
             boolean  GotData = false;
             boolean gotError = false;
             boolean gotADate = false;
             boolean firstTime = true;
             // The locale's patterns are shown in error messages and in the date column heading.
             String timePattern = Localizer.getMediumTimePattern(locale, true);
             String datePattern = Localizer.getShortDatePattern(locale, true);
             GregorianCalendar calendar = new GregorianCalendar();
             Date startDate = calendar.getTime();
             Date endDate = calendar.getTime();
             // Each CErrors call fills these two strings, which CErrors.formatError later turns
             // into the error page.
             String[] Errors = new String[2];

             // Every parameter name is matched against the known filter names; names that match
             // none are ignored, and only the first value of each parameter is used.
             Enumeration values = ((ServletRequest)req).getParameterNames(); 
             while ( values.hasMoreElements() ) {
                String name = (String)values.nextElement();
                if ( servletLocaleBundle.compareTo(name, "StartDate") == 0 ) {   
                   startDateToDo = ((ServletRequest)req)
                                .getParameterValues(name)[0];
                   if ( startDateToDo.length() > 0 ) {
            try { 
               // On a parse failure the error strings get the expected date pattern and gotError
               // blocks the query; any date or time that parses sets gotADate, which turns on the
               // window check below.
               startDate = Localizer.parseLocalDate(startDateToDo, 
                                                 startDate, DateFormat.SHORT, 
                                                 locale); 
               // The year and the day-of-year value go into the request, while day and month are
               // used only in the start/end ordering check.
               startDay = CFunctions.getDateFromDate(startDate);
               startMonth = CFunctions.getMonthFromDate(startDate);
               startYear = CFunctions.getYearFromDate(startDate);
               startJulDay = CFunctions.getDayOfYearFromDate(startDate);
               gotADate = true;
           } catch ( ParseException pe ) {
              CErrors.invalidStartDate(Errors, datePattern);
              gotError = true;
           }
        }
     } else {
       if ( servletLocaleBundle.compareTo(name, "StartTime") == 0 ) {
             startTimeToDo = ((ServletRequest)req)
                                 .getParameterValues(name)[0];
             if ( startTimeToDo.length() > 0 ) {
                 try {
                    // Hour, minute and second are parsed separately from the same string; any
                    // exception from the three calls is reported as an invalid start time.
                    startHour = Localizer.getLocalHour(startTimeToDo, locale);
                    startMinutes = Localizer.getLocalMinute(startTimeToDo, 
                                                                      locale);
                    startSeconds = Localizer.getLocalSecond(startTimeToDo, 
                                                                      locale);
                    gotADate = true;
                 } catch ( Exception e ) {
                    CErrors.invalidStartTime(Errors, timePattern);
                    gotError = true;
                 }
             }
          } else {
            if ( servletLocaleBundle.compareTo(name, "EndDate") == 0 ) {
                   endDateToDo = ((ServletRequest)req)
                                .getParameterValues(name)[0];
               if ( endDateToDo.length() > 0 ) {
                   try {
                    endDate = Localizer.parseLocalDate(endDateToDo, endDate, 
                                                      DateFormat.SHORT,locale);
                    endDay = CFunctions.getDateFromDate(endDate);
                    endMonth = CFunctions.getMonthFromDate(endDate);
                    endYear = CFunctions.getYearFromDate(endDate);
                    endJulDay = CFunctions.getDayOfYearFromDate(endDate);
                    gotADate = true;
                 } catch ( ParseException pe ) {
                    CErrors.invalidEndDate(Errors, datePattern);
                    gotError = true;
                 }
               }
             } else {
               if ( servletLocaleBundle.compareTo(name, "EndTime") == 0 ) {
                    endTimeToDo = ((ServletRequest)req)
                                 .getParameterValues(name)[0];
                 if ( endTimeToDo.length() > 0 ) {
                      try {
                        endHour = Localizer.getLocalHour(endTimeToDo, locale);
                        endMinutes = Localizer.getLocalMinute(endTimeToDo, 
                                                                      locale);
                        endSeconds = Localizer.getLocalSecond(endTimeToDo, 
                                                                      locale);
                        gotADate = true;
                    } catch ( Exception e ) {
                       CErrors.invalidEndTime(Errors, timePattern);
                       gotError = true;
                    }
                 }
             } else { 
              if ( servletLocaleBundle.compareTo(name, "Address") == 0 ) {
                  String addressToDo = ((ServletRequest)req)
                                   .getParameterValues(name)[0];
                  if ( addressToDo.length() > 0 ) {
                    // The same address string is parsed four times, once per octet; an empty value
                    // leaves all four octets at 0.
                    A1 = CFunctions.parseAddressField1(addressToDo);
                    A2 = CFunctions.parseAddressField2(addressToDo);
                    A3 = CFunctions.parseAddressField3(addressToDo);
                    A4 = CFunctions.parseAddressField4(addressToDo);
                  }
              } else {
                 if ( servletLocaleBundle.compareTo(name, "Subcommand") == 0 ) {
                    subcmdToDo = ((ServletRequest)req)
                                   .getParameterValues(name)[0];
                    // An empty subcommand falls back to blanks; upper-casing happens before EBCDIC
                    // conversion, so the filter is sent in capitals.
                    if ( subcmdToDo.length() == 0 ) subcmdToDo = "    "; 
                    subcmdToDo = subcmdToDo.toUpperCase();
                 } else {
                     if (servletLocaleBundle.compareTo(name, "ReturnCode") == 0) {
                         retCodeToDo = ((ServletRequest)req)
                                    .getParameterValues(name)[0];
                         if ( retCodeToDo.length() == 0 ) retCodeToDo = "   "; 
                         retCodeToDo = retCodeToDo.toUpperCase();
                     } else {
                        if (servletLocaleBundle.compareTo(name, "UserID") == 0) {
                             userIDToDo = ((ServletRequest)req)
                                    .getParameterValues(name)[0];
                           // An empty user ID falls back to eight blanks; any longer value is cut
                           // to eight characters when written.
                           if ( userIDToDo.length() == 0 ) userIDToDo = "        "; 
                            userIDToDo = userIDToDo.toUpperCase();
                        } else {
                            if (servletLocaleBundle.compareTo(name, "DataSetName") == 0) {    
                                   dataSetToDo = ((ServletRequest)req)
                                     .getParameterValues(name)[0];
                                   // An empty data set name falls back to blanks; the request
                                   // field holds 44 characters.
                                   if ( dataSetToDo.length() == 0 ) dataSetToDo = 
                                               "                                            "; 
                                   dataSetToDo = dataSetToDo.toUpperCase();
                            } else {
                               if ( servletLocaleBundle.compareTo(name, "ForeignPort") == 0 ) {
                                  String foreignPortToDo = ((ServletRequest)req)
                                   .getParameterValues(name)[0];
                                  if ( foreignPortToDo.length() > 0 ) {
                                     try {
                                       int foreignPortValue = Integer.parseInt(foreignPortToDo);
                                       // Both a parse failure and an out-of-range value land in
                                       // the catch below and report an invalid foreign port; for
                                       // example "70000" is rejected.
                                       if ( foreignPortValue < Short.MIN_VALUE || foreignPortValue > 65535 )
                                          throw new NumberFormatException(foreignPortToDo);
                                       // A value above 32767 turns negative in the cast, but
                                       // writeShort sends the same 16 bits: 40000 becomes -25536
                                       // and is sent as bytes 0x9C 0x40, just as 40000 would be.
                                       foreignPortIn = (short)foreignPortValue;
                                     } catch ( NumberFormatException e ) {
                                        CErrors.invalidForeignPort(Errors);
                                        gotError = true;
                                     }
                                  }
                               } else {
                                  if ( servletLocaleBundle.compareTo(name, "ClientServer") == 0 ) {
                                    clientServerToDo = ((ServletRequest)req)
                                     .getParameterValues(name)[0];
                                    // clientServerToDo keeps the requested mode for the loop
                                    // condition, while clientServerToDo1 is the log queried in the
                                    // current pass; they differ only while "Both" is running.
                                    clientServerToDo1 = clientServerToDo;
                                  } else {
                                    if ( servletLocaleBundle.compareTo(name, "TotBytes") == 0 ) {
                                       String totBytesToDo = ((ServletRequest)req)
                                        .getParameterValues(name)[0];
                                       if ( totBytesToDo.length() > 0 ) {
                                        try {
                                         long totBytesIn 
                                           =  Long.parseLong(totBytesToDo);
                                        } catch ( NumberFormatException e ) {
                                        }
                                       }
                                    }
                                  }
                               }
                            }
                        }
                     }
                 }
              }
          } 
        }
      }
    }
   }
    // The window is checked only when at least one date or time part was entered and no parse
    // error occurred.
    if ( gotADate == false || gotError == true ) {
    } else {
     // Once any part is given, all four must be given; otherwise the query is refused.
     if ( startDateToDo.length() == 0 || startTimeToDo.length() == 0
                    || endDateToDo.length() == 0 || endTimeToDo.length() == 0 ) {
        CErrors.invalidDateTimeEntry(Errors);
        gotError = true;
    } else {
      // End and start are compared field by field from year down to second, and a field is
      // compared only when all larger fields are equal; an equal end and start is allowed.
      // Example: start and end on the same day with 10:30:00 and 10:29:59 reach the minutes test,
      // 29 < 30, and report invalidTimeEntry with code 2.
      if ( endYear < startYear ) {
        CErrors.invalidDateEntry(Errors, 1);
        gotError = true;
    } else {
         if ( endYear == startYear ) {
           if ( endMonth < startMonth ) {
               CErrors.invalidDateEntry(Errors, 2);
               gotError = true;
           } else {
             if ( endMonth == startMonth ) {
               if ( endDay < startDay ) {
                  CErrors.invalidDateEntry(Errors, 3);
                  gotError = true;
                } else {
                  if ( endDay == startDay ) {
                    if ( endHour < startHour ) {
                      CErrors.invalidTimeEntry(Errors, 1);
                      gotError = true;
                    } else {
                      if ( endHour == startHour ) {
                        if ( endMinutes < startMinutes ) {
                           CErrors.invalidTimeEntry(Errors, 2);
                           gotError = true;
                        } else {
                          if ( endMinutes == startMinutes ) {
                            if ( endSeconds < startSeconds ) {
                               CErrors.invalidTimeEntry(Errors, 3);
                               gotError = true;
                            }
                          }
                        }
                    }
                  }
                }
              }
            }
        }
      }
   }
  }
 }
// page receives the finished tables; prePage collects one pass's rows before that pass's table
// header is known to be needed.
StringBuffer page = new StringBuffer(1000);
StringBuffer prePage = new StringBuffer(250);
// Declared outside the try so the finally block can close whichever socket is open when an
// exception occurs.
Socket echoSocket = null;
InetAddress iAddr = null;
InputStream datain = null;
if ( gotError == false ) {
try {          
    // These code bytes, the command code and the fixed 8-byte, 8-byte and 16-byte strings are
    // written into every request at fixed offsets.
    int PCode1 = 254;
    int PCode2 = 254;
    int PCode3 = 3;
    int PCode4 = 17;
    // 75 queries the server log; a Client pass switches it to 76 together with the longer
    // DataLength.
    short CommandCode = 75;
    String UserID = "12345678";
    String Password = "12345678";
    String Reserved = "1234567890123456";
    // DataLength equals the whole request size in bytes, the header included: 8 header bytes, 6 to
    // the command code, 16 for the two 8-byte strings, 2 zeros, 12 for six date/hour shorts, 16
    // reserved, 8 for minutes and seconds, 4 address, 2 port, 8 user, 4 subcommand, 4 zeros, 44
    // data set and 3 return code give 137. Client requests add an 8-byte field, giving 145.
    short DataLength = 137;
    int t, CmdOut, NumBytes;
    // The host name is resolved once for both passes; a failure is caught below as
    // UnknownHostException.
    iAddr = InetAddress.getByName(hostToDo);
      // "Both" queries the server log first, then the client log
      do {
         if ( servletLocaleBundle.compareTo(clientServerToDo, "Both") == 0 ) {
             if ( firstTime == true ) {
                 clientServerToDo1 = "Server";
                 firstTime = false;
             } else {
                 clientServerToDo1 = "Client";
                 clientServerToDo = clientServerToDo1;
            }
         }
         if ( servletLocaleBundle.compareTo(clientServerToDo1, "Client") == 0 ) {
            CommandCode = 76;
            DataLength = 145;
         }
         // Each pass opens its own connection, so "Both" makes two connections to the same host
         // and port.
         echoSocket = new Socket( iAddr, PortIn );
         OutputStream rawOut
                   = echoSocket.getOutputStream();
         BufferedOutputStream  buffOut =
               new BufferedOutputStream(rawOut);
         DataOutputStream dOut =
               new DataOutputStream(buffOut);
         InputStream rawIn 
                  = echoSocket.getInputStream();
         BufferedInputStream  buffIn =
                     new BufferedInputStream(rawIn);
         DataInputStream input
                  = new DataInputStream( buffIn );
         // Four zero bytes, the port and the data length make up the 8-byte header before the code
         // bytes.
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
         dOut.write(0);
         dOut.write(0);
         // The window goes out as shorts in the server's order: start and end year, start and end
         // day-of-year, start and end hour, then the reserved string, then minutes and seconds.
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
         // write sends only the low 8 bits of each octet value.
         dOut.write(A1);
         dOut.write(A2);
         dOut.write(A3);
         dOut.write(A4);
         dOut.writeShort(foreignPortIn);
         // filter fields are sent blank-padded in EBCDIC
         int len = userIDToDo.length();
         // Each text filter is padded with EBCDIC blanks or cut to its field width; for example
         // "ab", already upper-cased to "AB", becomes A, B and six blanks.
         for (t=0;t<8;t++) { 
             if ( t < len ) 
                 CmdOut = Decode.createEBCDIC(userIDToDo.substring(t, t+1));
             else 
                 CmdOut = Decode.createEBCDIC(" ");
             dOut.write(CmdOut);
         }
         // Client requests carry an extra 8-byte user field, filled here with the same user ID
         // filter; this is the 8 bytes that make the client length 145.
         if ( servletLocaleBundle.compareTo(clientServerToDo1, "Client") == 0 ) {
           for (t=0;t<8;t++) { 
              if ( t < len )  {
                 CmdOut = Decode.createEBCDIC(userIDToDo.substring(t, t+1));
              } else {
                 CmdOut = Decode.createEBCDIC(" ");
              }
              dOut.write(CmdOut);
           }
         }
         len = subcmdToDo.length();
         for (t=0;t<4;t++) {
             if ( t < len ) 
                 CmdOut = Decode.createEBCDIC(subcmdToDo.substring(t, t+1));
             else 
                  CmdOut = Decode.createEBCDIC(" ");
             dOut.write(CmdOut);
         }
         // Four zero bytes separate the subcommand from the data set name.
         dOut.write(0);
         dOut.write(0);
         dOut.write(0);
         dOut.write(0);
         len = dataSetToDo.length();
         for (t=0;t<44;t++) { 
             if ( t < len ) 
                 CmdOut = Decode.createEBCDIC(dataSetToDo.substring(t, t+1));
             else 
                 CmdOut = Decode.createEBCDIC(" ");
             dOut.write(CmdOut);
         }
         len = retCodeToDo.length();
         for (t=0;t<3;t++) {
             if ( t < len ) 
                 CmdOut = Decode.createEBCDIC(retCodeToDo.substring(t,t+1));
             else 
                 CmdOut = Decode.createEBCDIC(" ");
             dOut.write(CmdOut);
         }
         // The DataOutputStream sits on a BufferedOutputStream, so without this flush the request
         // could stay in the buffer and the poll below would time out.
         dOut.flush(); 
         // wait for the reply, giving up after about 500 polls
         NumBytes = input.available();
         // With a 20 ms sleep and a limit of more than 500 polls, the wait ends after about ten
         // seconds.
         int cntSleep = 0;
         while ( NumBytes == 0 ) {
            try {
               Thread.sleep(20);
            } catch ( InterruptedException insomnia ) {
            }
            NumBytes = input.available();
            cntSleep++;
            if ( cntSleep > 500 ) {
                CErrors.errorRetrievingData(Errors);
                gotError = true;
                // Setting NumBytes to 1 only ends the loop; the count is read again just below,
                // and if still nothing has arrived, no entries are read for this pass.
                NumBytes = 1; 
            }
         }
         NumBytes = input.available();
         int NoEntries = 0;
         if ( NumBytes == 0 ) {
            NoEntries = 0;
         } else {
            // The reply header is 12 bytes: three shorts and an int are read to move the stream to
            // the entry count, a signed short; a count of zero or less skips the entry loop.
            short TypeEvent = input.readShort();
            short LenGather = input.readShort();
            short LenEvent = input.readShort();
            int LenEvent1 = input.readInt();
            short NoEntriesIn = input.readShort();
            NoEntries = NoEntriesIn;
         }
         if ( NoEntries > 0 ) {
           k = 0;
           while ( NoEntries > 0 ) {
             NumBytes = input.available();
             // Entries are fixed-width and must be read field by field in this order; a Server
             // entry is 94 bytes and a Client entry 86. A reply shorter than its count raises
             // EOFException, which is handled as an IOError.
             short Day1 = input.readShort();
             int Day = Day1;
             // An entry carries only a day-of-year, so its year is taken from startYear, or from
             // today's date when no start date was given. Calendar.MONTH counts from 0, hence the
             // +1: March gives 2, stored as 3.
             if ( startDay == 0 ) {
                 GregorianCalendar today = new GregorianCalendar();
                 startDay = today.get(Calendar.DAY_OF_MONTH);
                 startMonth = today.get(Calendar.MONTH);
                 startMonth = startMonth + 1;
                 startYear = today.get(Calendar.YEAR);
                 startJulDay = CFunctions.getJulian(startDay, startMonth,    
                                                                   startYear);
              }
              int YearOut = startYear;
              String[] Dates = new String[3]; 
              // getReverseJulian fills Dates with the day and month strings for this day-of-year
              // in YearOut, and these are used for the date column.
              CFunctions.getReverseJulian(Day, YearOut, Dates); 
              String DayOut = Dates[0];
              String MonthOut = Dates[1];
              // Each timestamp is four bytes: hour, minute, second and a fourth part TT, all
              // passed to getLocalTimeWithMilliSec.
              int Hour = input.readUnsignedByte();
              int Minute = input.readUnsignedByte();
              int Second = input.readUnsignedByte();
              int TT = input.readUnsignedByte();
              int EndHour = input.readUnsignedByte();
              int EndMinute = input.readUnsignedByte(); 
              int EndSecond = input.readUnsignedByte(); 
              int EndTT = input.readUnsignedByte();
              int AIn1 = input.readUnsignedByte(); 
              int AIn2 = input.readUnsignedByte(); 
              int AIn3 = input.readUnsignedByte(); 
              int AIn4 = input.readUnsignedByte();  
              int FIn1 = input.readUnsignedByte();
              int FIn2 = input.readUnsignedByte();
              // The port arrives high byte first: bytes 0x1F and 0x90 give 31*256 + 144 = 8080.
              int FPort = FIn2 + FIn1*256;
              t = 0; 
              String userIDIn = "";
              int CmdByte1;
              String Str1;
              // The 8 bytes are decoded one at a time through Decode.BackEBCDIC, and trailing
              // blanks are kept.
              while( t < 8 ) { 
                 CmdByte1 = input.readUnsignedByte();
                 userIDIn = userIDIn + Decode.BackEBCDIC(CmdByte1);
                 t++;
              }
              String rmtUserIDIn = "";
              // Only Client entries contain the remote user field; skipping it for Client would
              // shift every later field.
              if ( servletLocaleBundle.compareTo(clientServerToDo1, "Client") == 0 ) {
                 t = 0;
                 while( t < 8 ) { 
                    CmdByte1 = input.readUnsignedByte();
                    rmtUserIDIn = rmtUserIDIn + Decode.BackEBCDIC(CmdByte1);
                    t++;
                 }
              }
              // Three one-byte codes follow: transfer mode, data format and data set type. An
              // unknown mode shows as a blank, an unknown format shows its raw character, and any
              // type other than P or H is labelled sequential.
              CmdByte1 = input.readUnsignedByte();
              String RType = Decode.BackEBCDIC(CmdByte1);
              String DataMode = " ";
              if ( servletLocaleBundle.compareTo(RType, "S") == 0 ) { 
                  DataMode = (String)resourceTable.get("stream");
              } else {
                  if ( servletLocaleBundle.compareTo(RType, "B") == 0 ) { 
                      DataMode = (String)resourceTable.get("block");
                  } else {
                      if ( RType.compareTo("C") == 0 ) { 
                          DataMode = (String)resourceTable.get("compressed");
                      }
                  }
              }
              CmdByte1 = input.readUnsignedByte();
              RType = Decode.BackEBCDIC(CmdByte1);
              String DataFormat = RType;
              if ( servletLocaleBundle.compareTo(RType, "A") == 0) { 
                  DataFormat = (String)resourceTable.get("ASCII");
              } else {    
                  if ( servletLocaleBundle.compareTo(RType, "E") == 0) {   
                      DataFormat = (String)resourceTable.get("EBCDIC");
                  }
              }
              CmdByte1 = input.readUnsignedByte();	
              RType = Decode.BackEBCDIC(CmdByte1);
              String DataSetType = " ";
              if ( servletLocaleBundle.compareTo(RType, "P") == 0 ) { 
                  DataSetType = (String)resourceTable.get("partitioned");
              } else {    
                  if ( servletLocaleBundle.compareTo(RType, "H") == 0 ) { 
                      DataSetType = (String)resourceTable.get("HFS");
                  } else {    
                      DataSetType = (String)resourceTable.get("sequential");
                  }
              }
      
              String LastReply = "";
              t = 0; 
              while( t < 3 ) { 
                 CmdByte1 = input.readUnsignedByte();
                 LastReply = LastReply + Decode.BackEBCDIC(CmdByte1);
                 t++;
              }
              // The three-character reply code is turned into readable text by
              // FtpFunctions.decodeLastReply.
              String Description = FtpFunctions.decodeLastReply(LastReply);
      
              // One locale formatter serves both the byte total and the row number.
              NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
            
              // The total is a signed 4-byte big-endian int, formatted with locale grouping.
              int BytesTot = input.readInt();
              String BytesTotPrt = numberFormatter.format(BytesTot);
      
              // DsnIn starts with one space, so it holds 45 characters after the 44 bytes are
              // read.
              String DsnIn = " ";
              t = 0; 
              while( t < 44 ) { 
                 CmdByte1 = input.readUnsignedByte();
                 DsnIn = DsnIn + Decode.BackEBCDIC(CmdByte1);
                 t++;
              }
      
              t = 0; 
              String MemberIn = "";
              String AbnormalEndIn = "";
              boolean gotNonBlank = false;
              // Only Server entries end with the member and abnormal-end fields. Blanks are
              // dropped wherever they occur and an all-blank field shows as "-": for example "ABC"
              // followed by five blanks shows as "ABC".
              if ( servletLocaleBundle.compareTo(clientServerToDo1, "Server") == 0 ) {
                while( t < 8 ) { 
                   CmdByte1 = input.readUnsignedByte();
                   Str1 = Decode.BackEBCDIC(CmdByte1);
                   if ( servletLocaleBundle.compareTo(Str1, " ") != 0 ) {
                      gotNonBlank = true;
                      MemberIn = MemberIn + Str1;
                   }
                   t++;
                }
                if ( gotNonBlank == false ) {
                     MemberIn = "-";
                }
                t = 0;
                gotNonBlank = false;
                while( t < 8 ) { 
                   CmdByte1 = input.readUnsignedByte();
                   Str1 = Decode.BackEBCDIC(CmdByte1);
                   if ( servletLocaleBundle.compareTo(Str1, " ") != 0 ) {
                       gotNonBlank = true;
                       AbnormalEndIn = AbnormalEndIn + Str1;
                   }
                   t++;
                }
                if ( gotNonBlank == false ) {
                    AbnormalEndIn = "-";
                }
              }
              // Reading stops after 6000 entries in one pass; because the count is already
              // decremented here, -1 ends the loop, and any remaining entries are left unread when
              // the socket closes.
              NoEntries--;
              k++;
              if ( k == 6000 ) {
                 NoEntries = -1;
                 System.err.println("FTP SMF k > 6000");
              }
              // reply 250 is a successful transfer and is not listed
              if ( servletLocaleBundle.compareTo(LastReply, "250") == 0 ) {
           } else {
            // GotData marks that this pass displayed at least one row, which adds the closing tag
            // and the table header.
            GotData = true;
            prePage.append("<tr><td>");
            // kk numbers only the displayed rows, so skipped 250 entries leave no gaps in the
            // count column.
            prePage.append("<font size=2>" + numberFormatter.format(kk) 
                         + "</td><td align=right>" 
                         + "<font size=2>"
                         + Localizer.getCustomLocalShortDate(MonthOut, 
                            DayOut, Integer.toString(YearOut), locale)); 
                prePage.append("</td><td align=right><font size=2>"
                      + Localizer.getLocalTimeWithMilliSec(Hour, Minute, Second, TT, locale)
                      + "</td>");
                prePage.append("<td align=right><font size=2>"
                      + Localizer.getLocalTimeWithMilliSec(EndHour, EndMinute, EndSecond, EndTT, locale)
                      + "</td>");
                prePage.append("<td align=right><font size=2>" 
                   + AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4 + "</td>");
                prePage.append("<td align=right><font size=2>" + FPort + "</td>");
                // Text fields decoded from the reply go through escapeHtml before being placed in
                // the page.
                prePage.append("<td align=left><font size=2>" + escapeHtml(userIDIn) 
                                                              + "</td>");
                // The columns depend on the pass: Client adds remote user, Server adds member and
                // abnormal end. The header below uses the same tests, so headings and cells stay
                // aligned.
                if ( servletLocaleBundle.compareTo(clientServerToDo1, "Client") == 0 ) {
                    prePage.append("<td align=left><font size=2>" + escapeHtml(rmtUserIDIn) 
                                                                  + "</td>");
                }
                prePage.append("<td align=left><font size=2>" + DataMode 
                                                              + "</td>");
                prePage.append("<td align=left><font size=2>" + DataFormat 
                                                              + "</td>");
                prePage.append("<td align=left><font size=2>" + DataSetType 
                                                              + "</td>");
                prePage.append("<td align=right><font size=2>" 
                                          + BytesTotPrt + "</td>");
                prePage.append("<td align=left><font size=2>" + escapeHtml(LastReply)
                                                              + "</td>");
                prePage.append("<td align=left><font size=2>" + Description
                                                              + "</td>");
                prePage.append("<td align=left><font size=2>" + escapeHtml(DsnIn)
                                                              + "</td>");
                if (servletLocaleBundle.compareTo(clientServerToDo1, "Server") == 0) {
                    prePage.append("<td align=left><font size=2>" + escapeHtml(MemberIn)
                                                              + "</td>");
                    prePage.append("<td align=left><font size=2>" + escapeHtml(AbnormalEndIn)
                                                              + "</td>");
                }
                prePage.append("</tr>");
                kk++;
            }
       }
       // The table is closed in prePage, while its opening tag and headings go into page below,
       // before prePage is appended.
       if (GotData) {
           prePage.append("</table>");
       }
     }
      // Each pass closes its connection here; the finally block covers a socket left open by an
      // exception.
      input.close();
      echoSocket.close();
      if (GotData) {
          page.append("<table border=2>");
          page.append("<caption><b>");
          if (servletLocaleBundle.compareTo(clientServerToDo1, "Client") == 0) {
              page.append((String)resourceTable.get("ftp"));
          } else {
              page.append((String)resourceTable.get("ftpServer"));
          }
          page.append("</b></caption>");
          page.append("<th><font size=2>" 
                         + (String)resourceTable.get("count") + "</th>");
          page.append("<th><font size=2>" 
                         + (String)resourceTable.get("date") + " " + datePattern + "</th>");
          page.append("<th><font size=2>" 
                      + (String)resourceTable.get("startTime") + "</th><th><font size=2>"
                      + (String)resourceTable.get("endTime") + "</th>"); 
          page.append("<th><font size=2>" 
                      + (String)resourceTable.get("address") + "</th><th><font size=2>" 
                      + (String)resourceTable.get("foreignPort") +"</th>");
          page.append("<th><font size=2>" 
                         + (String)resourceTable.get("userID") +"</th>");
          if (servletLocaleBundle.compareTo(clientServerToDo1, "Client") == 0) {
              page.append("<th><font size=2>" 
                       + (String)resourceTable.get("remoteUserID")+"</th>");
          }
          page.append("<th><font size=2>" 
                      + (String)resourceTable.get("dataMode") + "</th><th><font size=2>"
                      + (String)resourceTable.get("dataFormat") + "</th>");
          page.append("<th><font size=2>" 
                         + (String)resourceTable.get("dataSetType") + "</th>"); 
          page.append("<th><font size=2>" 
                       + (String)resourceTable.get("totalBytes") + "</th><th><font size=2>"
                       + (String)resourceTable.get("returnCode")+"</th>"); 
          page.append("<th><font size=2>" 
                       + (String)resourceTable.get("description") + "</th><th><font size=2>"
                       + (String)resourceTable.get("dataSetName")+"</th>");
          if (servletLocaleBundle.compareTo(clientServerToDo1, "Server") == 0) {
              page.append("<th><font size=2>" 
                      + (String)resourceTable.get("member") + "</th>");
              page.append("<th><font size=2>" 
                      + (String)resourceTable.get("abnormalEnd") + "</th>");
          }
          // GotData and kk are reset so a second "Both" pass starts its own table numbered from 1.
          GotData = false;
          kk = 1;
       }
       page.append(prePage);
       // A fresh buffer keeps the first pass's rows from being appended again after the second
       // pass.
       prePage = new StringBuffer(250);
       if ( servletLocaleBundle.compareTo(clientServerToDo, "Both") == 0 
              && GotData == true ) page.append("<br>"); 
     } while ( servletLocaleBundle.compareTo(clientServerToDo, "Both") == 0 );
   } catch ( java.net.UnknownHostException e ) {
      // Both failures keep gotError set, so any table already built is replaced by the error page.
      CErrors.unknownHostError(Errors, hostToDo, PortIn);
      gotError = true;
   } catch ( IOException e ) {
      // This also covers a refused connection and a reply that ends mid-entry, since EOFException
      // is an IOException.
      CErrors.IOError(Errors, hostToDo, PortIn);
      gotError = true;
   } finally {
      if (echoSocket != null) {
         try { echoSocket.close(); } catch (IOException e) { }
      }
   }
 }
 // Output is written only on the normal path, after all socket work has finished.
 out.println("<HTML><HEAD><TITLE>" + title + "</TITLE></HEAD><BODY>");
 StringBuffer menu = new StringBuffer(500);
 // Menu.setupSession fills the menu buffer, which is printed and then cleared.
 Menu.setupSession(res, session, hostName, title, menu);
 out.println(menu);
 menu.setLength(0);
 menu = null;
 // With no error but an empty page, either no entries came back or every entry had reply 250, so a
 // no-data message is shown.
 if ( gotError == false && page.length() == 0 ) {
       CErrors.noDataFound(Errors);
       gotError = true; 
 }
 if ( gotError == true ) {
   // Any error replaces the whole page, including a table from an earlier "Both" pass.
   page = CErrors.formatError(Errors[0], Errors[1], "592", company);
 }
 out.println(page);
 out.println("</BODY></HTML>");
 out.close();
 return;
}
      // Reached when a session attribute was missing or gotUserIdNew returned true; the URL is
      // passed through CFunctions.filterURL with the context path.
      res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName
          + "&ErrCode=" + -5, company));
   } else {
    // Reached when per-request setup threw NullPointerException.
    res.sendRedirect("Logon");
   }
 }
 /**
  * Replaces the five HTML-special characters with entities and returns an empty string for null;
  * for example "a<b" becomes "a&lt;b". The extra 16 characters of capacity leave room for a few
  * entities before the buffer grows.
  */
 private static String escapeHtml(String s) {
   if ( s == null ) return "";
   StringBuffer sb = new StringBuffer(s.length() + 16);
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
 /**
  * GET requests take the same path as POST, so filters given in the query string are handled in
  * the same way.
  */
 public void doGet(HttpServletRequest req, HttpServletResponse res)
                               throws ServletException, IOException 
 {
   doPost(req, res);
 }
}
