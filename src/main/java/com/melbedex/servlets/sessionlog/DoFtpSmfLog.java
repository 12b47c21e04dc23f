/*
 * Sends a query for FTP SMF log records to a remote host over a socket and shows the records it
 * gets back as HTML tables. doPost first sets up per-request state through ServletLocaleBundle. It
 * then reads the target host address, port and access from session attributes keyed by the
 * HostName parameter, and checks the user with CFunctions.gotUserIdNew. Next it parses the form
 * filters, checks the date range, writes one binary request packet per pass, and decodes the reply
 * entries into rows in prePage, which are placed after a table header in page. With ClientServer
 * set to Both the exchange runs twice, server first and then client, and any error replaces the
 * whole page with a formatted message.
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
 * This servlet retrieves and prints FTP SMF (System Management Facility) data.
 */

public class DoFtpSmfLog extends HttpServlet implements SingleThreadModel
                                                             
{
  /**
   * Per-request state is held in instance fields. SingleThreadModel has the container give an
   * instance one request at a time, and doPost assigns these fields again at the start of each
   * request.
   */
  private ServletLocaleBundle servletLocaleBundle;
  /**
   * Holds the localized strings under keys such as title, stream, ftpClient and count. It is
   * passed to the ServletLocaleBundle constructor, and every later resourceTable.get reads from
   * it.
   */
  private Hashtable resourceTable;
  private HttpSession session;
  private PrintWriter out;
  /**
   * Set when setup or session lookup fails. It decides between the redirect to Logon, the redirect
   * to the error page and the normal report.
   */
  private boolean abort;
  
  
/**
 * Retrieves the FTP SMF (System Management Facility) data for clients,
 * servers or both.
 */
                                                             
  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    String company = null;
    String title = null;
    String hostName = null;
    String hostToDo = null;
    String portToDo = null;
    String access = null;
    // Default port, replaced by the session's -Port attribute. The port is used to connect and is
    // also written into the packet header.
    short portIn = 5050;
    Locale locale = null;

/*
 * Set up session, PrintWriter and localized array of resource bundle strings.
 */

    try
      {
        // A new table for each request, handed to the bundle below together with the request, the
        // response and the bundle name.
        resourceTable = new Hashtable();
        servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable,
                                                      "resources.com.melbedex.servlets.sessionlog.DoFtpSmfLog");
        session = servletLocaleBundle.getSession();
        out = servletLocaleBundle.getPrintWriter();
        locale = servletLocaleBundle.getLocale();
        // The context path is used as the company value when errors are formatted and when the
        // redirect URL is filtered.
        company = req.getContextPath();
        abort = false;
      }

    catch(NullPointerException npe)
      {
        // A NullPointerException during setup leaves abort true, which leads to the redirect to
        // Logon at the end of doPost.
        abort = true;

      }
        
    if (!abort)
      {
        title = (String)resourceTable.get("title");
        hostName = ((ServletRequest)req).getParameter("HostName");

        try
          {
            // Host, port and access are stored in the session per host name; for HostName MVS1 the
            // keys are MVS1-HostAddress, MVS1-Port and MVS1-Access. A missing attribute makes
            // toString throw NullPointerException, which sets abort and leads to the
            // reporterror.jsp redirect with ErrCode -5.
            hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
            portToDo = session.getAttribute(hostName + "-Port").toString();
            portIn = Short.parseShort(portToDo);
            access = session.getAttribute(hostName + "-Access").toString();
          }

        catch(NullPointerException npe)
          {
            abort = true;

          }
        
        // A true result from gotUserIdNew becomes the new abort value, so it takes the same error
        // redirect as a missing session attribute.
        if (!abort)
          abort=CFunctions.gotUserIdNew(hostToDo,portIn,session,req);

        if (!abort)
          {
          

/*
 * Data fields used to create packets for DoFtpSmfLog server.
 * Time fields in local time.
 */

            String startDateToDo = "";
            // Blank defaults keep the packet text fields filled when the form leaves them out.
            // Each value is padded with blanks or cut to its fixed width when written, so the
            // length of a default does not change the packet size.
            String subcmdToDo = "    ";
            String retCodeToDo = "    ";
            String userIDToDo = " ";
            String dataSetToDo = "         ";
            String startTimeToDo = "";
            String clientServerToDo = null;
            String clientServerToDo1 = null;
            String endDateToDo = "";
            String endTimeToDo = "";
            // These locale patterns appear in date and time error messages and in the Date column
            // header, so the user sees the expected format.
            String timePattern = Localizer.getMediumTimePattern(locale,true);
            String datePattern = Localizer.getShortDatePattern(locale,true);

/*
 * Data fields for dates and times for incoming SMF data.
 */

            GregorianCalendar calendar = new GregorianCalendar();
            // Seed values passed to parseLocalDate. They are replaced only when a date string
            // parses.
            Date startDate = calendar.getTime();
            Date endDate = calendar.getTime();
            // A startDay of zero later means no start date was given, which brings in the today
            // default when records are decoded.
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


/*
 * Other packet fields loaded from HTML select screen.
 */

            int addr1 = 0;
            int addr2 = 0;
            int addr3 = 0;
            int addr4 = 0;


/*
 * Data fields for incoming SMF record.
 */

            int entryCount = 0;
            // Sent as a short. Values above Short.MAX_VALUE keep their low 16 bits through the
            // cast, so 65535 is held as -1 but goes out as the same two bytes.
            short foreignPortIn = 0;

/*
 * Utility fields.
 */

            boolean gotData = false;
            boolean gotError = false;
            boolean gotADate = false;
            // Drives the Both mode. The first pass queries the server log, and the later pass
            // queries the client log.
            boolean firstTime = true;

/*
 * Error message strings.
 */

            String [] errors = new String [2];

            // Each parameter is matched by name through servletLocaleBundle.compareTo, so
            // parameter order does not matter. Only the first value of each is used.
            Enumeration values = ((ServletRequest) req).getParameterNames();

            while (values.hasMoreElements())
              {
                String name = (String) values.nextElement();

                if (servletLocaleBundle.compareTo(name,"StartDate") == 0)
                  {
                    startDateToDo = ((ServletRequest) req).getParameterValues(name) [0];
                    // An empty date keeps the zero fields and does not set gotADate. A parse
                    // failure records a message that shows the expected date pattern.
                    if (startDateToDo.length() > 0)
                      {
                        try
                          {
                            startDate = Localizer.parseLocalDate(startDateToDo,startDate,DateFormat.SHORT,locale);

                            startDay = CFunctions.getDateFromDate(startDate);
                            startMonth = CFunctions.getMonthFromDate(startDate);
                            startYear = CFunctions.getYearFromDate(startDate);
                            // The packet carries the day of year. Day and month are kept only for
                            // the range check.
                            startJulDay = CFunctions.getDayOfYearFromDate(startDate);
                            gotADate = true;
                          }


                        catch(java.text.ParseException pe)
                          {
                            CErrors.invalidStartDate(errors,datePattern);
                            gotError = true;
                          }
                      }
                  }



                if (servletLocaleBundle.compareTo(name,"StartTime") == 0)
                  {
                    startTimeToDo = ((ServletRequest) req).getParameterValues(name)[0];
                    if (startTimeToDo.length() > 0)
                      {
                        try
                          {
                            // Any exception from the three Localizer calls is reported as an
                            // invalid start time. Fields set before the failure stay as they are,
                            // but gotError stops the query.
                            startHour = Localizer.getLocalHour(startTimeToDo,locale);
                            startMinutes = Localizer.getLocalMinute(startTimeToDo,locale);
                            startSeconds = Localizer.getLocalSecond(startTimeToDo,locale);
                            gotADate = true;
                          }

                        catch(Exception e)
                          {
                            CErrors.invalidStartTime(errors,timePattern);
                            gotError = true;
                          }
                       }
                  }

                if (servletLocaleBundle.compareTo(name,"EndDate") == 0)
                  {
                    endDateToDo = ((ServletRequest) req).getParameterValues(name) [0];
                    if (endDateToDo.length() > 0)
                      {
                        try
                          {
                            endDate = Localizer.parseLocalDate(endDateToDo,endDate,DateFormat.SHORT,locale);

                            endDay = CFunctions.getDateFromDate(endDate);
                            endMonth = CFunctions.getMonthFromDate(endDate);
                            endYear = CFunctions.getYearFromDate(endDate);
                            endJulDay = CFunctions.getDayOfYearFromDate(endDate);
                            gotADate = true;
                          }


                        catch(java.text.ParseException pe)
                          {
                            CErrors.invalidEndDate(errors,datePattern);
                            gotError = true;
                          }
                      }
                  }



                if (servletLocaleBundle.compareTo(name,"EndTime") == 0)
                  {
                    endTimeToDo = ((ServletRequest) req).getParameterValues(name)[0];
                    if (endTimeToDo.length() > 0)
                      {
                        try
                          {
                            endHour = Localizer.getLocalHour(endTimeToDo,locale);
                            endMinutes = Localizer.getLocalMinute(endTimeToDo,locale);
                            endSeconds = Localizer.getLocalSecond(endTimeToDo,locale);
                            gotADate = true;
                          }

                        catch(Exception e)
                          {
                            CErrors.invalidEndTime(errors,timePattern);
                            gotError = true;
                          }
                       }
                  }

                if (servletLocaleBundle.compareTo(name,"Address") == 0)
                  {
                    String addressToDo = ((ServletRequest) req).getParameterValues(name)[0];
                    if (addressToDo.length() > 0)
                      {
                        // CFunctions splits the Address value into four octets. An empty value
                        // leaves all four at zero.
                        addr1 = CFunctions.parseAddressField1(addressToDo);
                        addr2 = CFunctions.parseAddressField2(addressToDo);
                        addr3 = CFunctions.parseAddressField3(addressToDo);
                        addr4 = CFunctions.parseAddressField4(addressToDo);
                      }
                  }

                if (servletLocaleBundle.compareTo(name,"Subcommand") == 0)
                  {
                    subcmdToDo = ((ServletRequest) req).getParameterValues(name)[0];
                    // Empty input becomes blanks, and the value is uppercased before it is
                    // converted to EBCDIC in the packet.
                    if (subcmdToDo.length() == 0)
                      subcmdToDo = "    ";
                    subcmdToDo = subcmdToDo.toUpperCase();
                  }

                if (servletLocaleBundle.compareTo(name,"ReturnCode") == 0)
                  {
                    retCodeToDo = ((ServletRequest) req).getParameterValues(name)[0];
                    if (retCodeToDo.length() == 0)
                      retCodeToDo = "   ";
                    retCodeToDo = retCodeToDo.toUpperCase();
                  }

                if (servletLocaleBundle.compareTo(name,"UserID") == 0)
                  {
                    userIDToDo = ((ServletRequest) req).getParameterValues(name)[0];
                    if (userIDToDo.length() == 0)
                      userIDToDo = "        ";
                    userIDToDo = userIDToDo.toUpperCase();
                  }

                if (servletLocaleBundle.compareTo(name,"DataSetName") == 0)
                  {
                    dataSetToDo = ((ServletRequest) req).getParameterValues(name)[0];
                    if (dataSetToDo.length() == 0)
                      dataSetToDo = "                                            ";
                    dataSetToDo = dataSetToDo.toUpperCase();
                  }

                if (servletLocaleBundle.compareTo(name,"ForeignPort") == 0)
                  {
                    String foreignPortToDo = ((ServletRequest) req).getParameterValues(name)[0];
                    if (foreignPortToDo.length() > 0)
                    {
                      try
                        {
                          // Parsed as an int first so values from Short.MAX_VALUE up to 65535 are
                          // accepted and then narrowed. Non-numeric input or a value outside the
                          // checked range reports an invalid foreign port.
                          int foreignPortValue = Integer.parseInt(foreignPortToDo);
                          if (foreignPortValue < Short.MIN_VALUE || foreignPortValue > 65535)
                            throw new NumberFormatException(foreignPortToDo);
                          foreignPortIn = (short)foreignPortValue;
                        }

                      catch(NumberFormatException e)
                        {
                          CErrors.invalidForeignPort(errors);
                          gotError = true;
                        }
                    }
                  }

                if (servletLocaleBundle.compareTo(name,"ClientServer") == 0)
                  {
                    clientServerToDo = ((ServletRequest) req).getParameterValues(name)[0];
                    // clientServerToDo keeps the requested mode (Server, Client or Both).
                    // clientServerToDo1 holds the mode of the current pass, and the packet layout,
                    // reply parsing and table columns all test clientServerToDo1.
                    clientServerToDo1 = clientServerToDo;
                  }


                if (servletLocaleBundle.compareTo(name,"TotBytes") == 0)
                  {
                    String totBytesToDo = ((ServletRequest) req).getParameterValues(name)[0];
                    if (totBytesToDo.length() > 0)
                      {
                        try
                          {
                              Long.parseLong(totBytesToDo);
                          }

                        catch(NumberFormatException e)
                          {
                          }
                       }
                  }


              } // end while more parameter values...

            // The range check runs only when some date or time was entered and nothing has failed
            // yet. Once any of the four fields is filled, all four are required.
            if (gotADate && !gotError)
              {
                if (startDateToDo.length() == 0 || startTimeToDo.length() == 0 || endDateToDo.length() == 0
                    || endTimeToDo.length() == 0)
                  {
                    CErrors.invalidDateTimeEntry(errors);
                    gotError = true;
                  }
                else
                  {
                    // Compares end against start one field at a time, from year down to second,
                    // and stops at the first field that differs. The number passed to CErrors says
                    // which field is out of order. Example: start day 10 at 10:00:00 and end day
                    // 10 at 09:59:59 have equal year, month and day but a smaller end hour, which
                    // gives invalidTimeEntry(errors,1). Equal start and end pass the check.
                    if (endYear < startYear)
                      {
                        CErrors.invalidDateEntry(errors,1);
                        gotError = true;
                      }

                    else if (endYear == startYear)
                      {
                        if (endMonth < startMonth)
                          {
                            CErrors.invalidDateEntry(errors,2);
                            gotError = true;
                          }
                        else if (endMonth == startMonth)
                          {
                            if (endDay < startDay)
                              {
                                CErrors.invalidDateEntry(errors,3);
                                gotError = true;
                              }
                            else if (endDay == startDay)
                              {
                                if (endHour < startHour)
                                  {
                                    CErrors.invalidTimeEntry(errors,1);
                                    gotError = true;
                                  }
                                else if (endHour == startHour)
                                  {
                                    if (endMinutes < startMinutes)
                                      {
                                        CErrors.invalidTimeEntry(errors,2);
                                        gotError = true;
                                      }
                                    else if (endMinutes == startMinutes)
                                      {
                                        if (endSeconds < startSeconds)
                                          {
                                            CErrors.invalidTimeEntry(errors,3);
                                            gotError = true;
                                          }
                                      }

                                    }
                                }
                            }

                          }

                      }


                  } // end if date found...

/*
 * Buffers for output data.
 */

            StringBuffer page = new StringBuffer(1000);
            StringBuffer prePage = new StringBuffer(250);

/*
 * Socket and packet output fields.
 */

            Socket echoSocket = null;
            OutputStream rawOut;
            InputStream rawIn;
            BufferedOutputStream buffOut;
            DataOutputStream dOut;
            InetAddress iAddr = null;

/*
 * Packet input fields.
 */

            InputStream datain=null;
            BufferedInputStream buffIn;
            DataInputStream input;

  
            // All network work is skipped when validation failed, so the request goes straight to
            // the error page.
            if (!gotError)
            {
               try
                {
                  // The host is resolved once. Both passes of Both mode connect to the same
                  // address and port.
                  iAddr = InetAddress.getByName(hostToDo);
                  do  {
                        // In Both mode the first pass sets the current mode to Server. The second
                        // pass sets it to Client and also overwrites clientServerToDo, so the loop
                        // condition becomes false after two passes. A Server or Client request
                        // makes one pass.
                        if (servletLocaleBundle.compareTo(clientServerToDo,"Both") == 0)
                          {
                            if (firstTime)
                              {
                                clientServerToDo1 = "Server";
                                firstTime = false;
                              }
                            else
                              {
                                clientServerToDo1 = "Client";
                                clientServerToDo = clientServerToDo1;
                              }
                          }

                        // Each pass opens its own socket and closes it at the end of the pass.
                        echoSocket = new Socket(iAddr,portIn);
                        rawOut  = echoSocket.getOutputStream();
                        rawIn = echoSocket.getInputStream();
                        buffOut = new BufferedOutputStream(rawOut);
                        dOut = new DataOutputStream(buffOut);         // Input and Output streams created.
                        buffIn = new BufferedInputStream(rawIn);
                        input = new DataInputStream(buffIn);

/*
 * Packet layout:
 *   4 zero bytes, short port, short data length (137 server, 145 client),
 *   protocol signature 254,254,3,17, short command (75 server, 76 client),
 *   user id, password, 2 zero bytes, start/end year and day of year,
 *   start/end hour, reserved, start/end minutes, start/end seconds,
 *   address (4 bytes), short foreign port, user id (twice if client),
 *   subcommand, 4 unused bytes, data set name, reply code.
 */

                        int pCode1 = 0376;
                        int pCode2 = 0376;
                        int pCode3 = 003;
                        int pCode4 = 021;
                        short commandCode = 0113;
                        short dataLength = 137; //  if client, up by 8 more to 145
                        // dataLength equals the whole packet including the 8-byte header:
                        // 8+4+2+8+8+2+8+4+16+8+4+2+8+4+4+44+3 = 137 for the server. The client
                        // pass writes the user id a second time, which adds 8 and gives 145.
                        if (servletLocaleBundle.compareTo(clientServerToDo1,"Client") == 0)
                        {
                          commandCode = 0114;
                          dataLength = 145;
                        }
                        String userId = "12345678";
                        String password = "12345678";
                        String reserved = "1234567890123456";    // not used
                        byte packetSig[] = {0,0,0,0};



/*
 * Write packet
 */

                        dOut.write(packetSig[0]);
                        dOut.write(packetSig[1]);
                        dOut.write(packetSig[2]);
                        dOut.write(packetSig[3]);
                        // DataOutputStream writes each short as two bytes, high byte first. All
                        // date and time values go out as shorts.
                        dOut.writeShort(portIn);
                        dOut.writeShort(dataLength);
                        dOut.write((byte)pCode1);
                        dOut.write((byte)pCode2);
                        dOut.write((byte)pCode3);
                        dOut.write((byte)pCode4);
                        dOut.writeShort(commandCode);
                        dOut.writeBytes(userId);
                        dOut.writeBytes(password);
                        dOut.write(0);
                        dOut.write(0);
                        // Dates are sent only as year and day of year. Zeros are sent when no date
                        // or time was entered.
                        dOut.writeShort(startYear);
                        dOut.writeShort(startJulDay);
                        dOut.writeShort(endYear);
                        dOut.writeShort(endJulDay);
                        dOut.writeShort(startHour);
                        dOut.writeShort(endHour);
                        dOut.writeBytes(reserved);
                        dOut.writeShort(startMinutes);
                        dOut.writeShort(endMinutes);
                        dOut.writeShort(startSeconds);
                        dOut.writeShort(endSeconds);
                        // write(int) sends only the low eight bits, so each octet takes one byte.
                        dOut.write(addr1);
                        dOut.write(addr2);
                        dOut.write(addr3);
                        dOut.write(addr4);
                        dOut.writeShort(foreignPortIn);

                        // Each text field is written at a fixed width. Shorter input is padded
                        // with EBCDIC blanks and longer input is cut. For example, user id AB
                        // becomes A, B and six blanks, and a ten-character id loses its last two
                        // characters.
                        int len = userIDToDo.length();
                        int cmdOut;
                        int t;


  /*
   * Write userId (padded end with blanks)
   */

                        for (t = 0; t < 8; t++)
                          {
                            if (t < len)
                              cmdOut = Decode.createEBCDIC(userIDToDo.substring(t,t+1));
                            else
                              cmdOut = Decode.createEBCDIC(" ");

                            dOut.write(cmdOut);
                          }
  /*
   * If Order is Client, write user id again
   */

                        if (servletLocaleBundle.compareTo(clientServerToDo1,"Client") == 0)
                          for (t = 0; t < 8; t++)
                            {
                              // Uses the same 8-byte encoding as the first copy. This extra block
                              // is why dataLength is 145 for the client.
                              if (t < len)
                                cmdOut = Decode.createEBCDIC(userIDToDo.substring(t,t+1));
                              else
                                cmdOut = Decode.createEBCDIC(" ");


                              dOut.write(cmdOut);
                            }

  /*
   * Write subcommand (padded end with blanks)
   */

                        len = subcmdToDo.length();
                        // The subcommand takes four bytes, one EBCDIC character each.
                        for (t = 0; t < 4; t++)
                          {
                            if (t < len)
                              cmdOut = Decode.createEBCDIC(subcmdToDo.substring(t,t+1));
                            else
                              cmdOut = Decode.createEBCDIC(" ");
                            dOut.write(cmdOut);
                          } // end while counting byte


  /*
   * Write 4 bytes "Not used"
   */

                        dOut.write(0);
                        dOut.write(0);
                        dOut.write(0);
                        dOut.write(0);

  /*
   * Write dataset name (padded end with blanks)
   */

                        len = dataSetToDo.length();
                        // The data set name takes 44 bytes. An empty value and the 44-blank
                        // default produce the same bytes.
                        for (t = 0; t < 44; t++)
                          {
                            if (t < len)
                              cmdOut = Decode.createEBCDIC(dataSetToDo.substring(t,t+1));
                            else
                              cmdOut = Decode.createEBCDIC(" ");
                            dOut.write(cmdOut);
                          } // end while counting byte

  /*
   * Write reply code (padded end with blanks)
   */

                        len = retCodeToDo.length();
                        // The reply code takes three bytes, so any longer value is cut to its
                        // first three characters.
                        for (t = 0; t < 3; t++)
                          {
                            if (t < len)
                              cmdOut = Decode.createEBCDIC(retCodeToDo.substring(t,t+1));
                            else
                              cmdOut = Decode.createEBCDIC(" ");
                            dOut.write(cmdOut);
                          } // end while counting byte


  /*
   * Packet sent! Get Reply...
   */

                        dOut.flush();

  /*
   * wait until data is available...
   */

                        int numBytes;
                        // Polls available() every 20 ms. After 500 retries, about ten seconds, it
                        // records errorRetrievingData and forces numBytes to 1 only to leave the
                        // loop.
                        numBytes = input.available();
int cntSleep = 0;                        
                        while(numBytes == 0)
                          {

  /*
   * program will sleep for .02 seconds...
   */

                            try{
                                  Thread.sleep(20);
                                  }

                            catch (InterruptedException insomnia)
                                  {

                                  }


                            numBytes = input.available();
                            if (++cntSleep > 500)
                            {
                              CErrors.errorRetrievingData(errors);
                              gotError = true;
                              numBytes = 1;
                            }
                          }

                        // Read again after the wait. When it is zero, noEntries stays 0 and no
                        // rows are read; a timeout's gotError still replaces the page later.
                        numBytes=input.available();

  /*
   * Get number of log entries
   */
                        int noEntries = 0;
                        if (numBytes == 0)
                          noEntries = 0;
                        else {
                               // The reply header is three shorts and an int, 10 bytes that are
                               // skipped, followed by the entry count as a short. A zero or
                               // negative count produces no rows.
                               input.readShort();
                               input.readShort();
                               input.readShort();
                         input.readInt();
                         short noEntriesIn = input.readShort();
                         noEntries = noEntriesIn;
                             }

                        if (noEntries > 0)
                          {
                            // gotData marks that this pass produced rows. entryCount numbers the
                            // rows from 1 within the pass.
                            gotData = true;
                            entryCount = 0;

  /*
   * step through SMF audit data entries
   */

                        while (noEntries > 0)
                          {
                            numBytes=input.available();
                            // Each entry starts with its day of year. A server entry is 94 bytes
                            // (2 day, 8 time, 4 address, 2 port, 8 user id, 3 type bytes, 3 reply,
                            // 4 byte count, 44 data set name, 8 member, 8 abend code). A client
                            // entry drops the last 16 bytes and adds an 8-byte remote user id,
                            // which gives 86. The reads must stay in this order because nothing
                            // resynchronizes the stream.
                            short day1 = input.readShort();
                            int day = day1;

  /*
   * Convert date from julian day to gregorian.
   */

                            // set default start date if none given...
                            if (startDay == 0)
                              {
                                // When no start date was given, today's date fills the start
                                // fields. This runs only on the first entry, because startDay is
                                // nonzero afterwards.
                                GregorianCalendar today = new GregorianCalendar();
                                startDay = today.get(Calendar.DATE);
                                startMonth = today.get(Calendar.MONTH);
                                startMonth++;
                                startYear = today.get(Calendar.YEAR);
                                startJulDay = CFunctions.getJulian(startDay,startMonth,startYear);

                              }


                            // Every record's day of year is converted with the start year, so all
                            // rows show that year even if the range crosses a year end.
                            int yearOut = startYear;
                            String [] dates = new String [3];

                            // dates[0] and dates[1] become the day and month of the row's date.
                            CFunctions.getReverseJulian(day, yearOut,dates);
                            String dayOut = dates[0];
                            String monthOut = dates[1];

                            // Start and end time are each four unsigned bytes: hour, minute,
                            // second and a fourth part, all passed to getLocalTimeWithMilliSec.
                            int recHour = input.readUnsignedByte();
                            int recMinute = input.readUnsignedByte();
                            int recSecond = input.readUnsignedByte();
                            int recTt = input.readUnsignedByte();

                            int recEndHour = input.readUnsignedByte();
                            int recEndMinute = input.readUnsignedByte();
                            int recEndSecond = input.readUnsignedByte();
                            int recEndTt = input.readUnsignedByte();

                            String endMinFill = "";
                            if (recEndMinute < 10)
                              endMinFill = "0";

                            String endSecFill = "";
                            if (recEndSecond < 10)
                              endSecFill = "0";

                            String endTtFill = "";
                            if (recEndTt < 10)
                              endTtFill = "0";

                            int recAddr1 = input.readUnsignedByte();
                            int recAddr2 = input.readUnsignedByte();
                            int recAddr3 = input.readUnsignedByte();
                            int recAddr4 = input.readUnsignedByte();
                            int recForeignHi = input.readUnsignedByte();
                            int recForeignLo = input.readUnsignedByte();

                            // The foreign port arrives high byte first. For example, bytes 1 and 2
                            // give 1*256+2 = 258, and the unsigned reads keep values up to 65535
                            // positive.
                            int foreignPort = recForeignLo + (recForeignHi*256);

                            int index = 0;
                            int cmdByte;
                            String userIdIn = "";

                            // Each byte is converted back from EBCDIC one at a time. Trailing
                            // blanks stay in the id.
                            for (;index<8;index++)
                              {
                                cmdByte = input.readUnsignedByte();
                                userIdIn = userIdIn+Decode.BackEBCDIC(cmdByte);
                              }  // userIdIn stored as screen ascii character

  /*
   * Remote user id if client.
   */

                            String remoteUserIdIn = "";

                            // Only client entries carry the remote user id, so this read must
                            // follow the mode of the current pass.
                            if (servletLocaleBundle.compareTo(clientServerToDo1,"Client") == 0)
                              for (index = 0; index<8; index++)
                                 {
                                   cmdByte = input.readUnsignedByte();
                                   remoteUserIdIn = remoteUserIdIn+Decode.BackEBCDIC(cmdByte);
                                 }


  /*
   * 1 byte rec type
   */

                            cmdByte = input.readUnsignedByte();
                            // An unknown transfer mode code leaves a single blank in the cell.
                            String recType = Decode.BackEBCDIC(cmdByte);
                            String dataMode=" ";

                            if (servletLocaleBundle.compareTo(recType,"S") == 0)
                              dataMode = (String)resourceTable.get("stream");
                            else if (servletLocaleBundle.compareTo(recType,"B") == 0)
                              dataMode = (String)resourceTable.get("block");
                            else if (servletLocaleBundle.compareTo(recType,"C") == 0)
                              dataMode = (String)resourceTable.get("compressed");


  /*
   * 1 byte data format
   */

                           cmdByte = input.readUnsignedByte();
                           recType = Decode.BackEBCDIC(cmdByte);
                           // An unknown data format code is shown as the escaped character itself.
                           String dataFormat = escapeHtml(recType);

                           if (servletLocaleBundle.compareTo(recType,"A") == 0)
                             dataFormat = (String)resourceTable.get("ASCII");
                           else if (servletLocaleBundle.compareTo(recType,"E") == 0)
                             dataFormat = (String)resourceTable.get("EBCDIC");

  /*
   * 1 byte data set type
   */

                           cmdByte = input.readUnsignedByte();
                           recType = Decode.BackEBCDIC(cmdByte);
                           String dataSetType=" ";

                           // Any code other than P or H is shown as sequential.
                           if (servletLocaleBundle.compareTo(recType,"P") == 0)
                             dataSetType = (String)resourceTable.get("partitioned");
                           else if (servletLocaleBundle.compareTo(recType,"H") == 0)
                             dataSetType = (String)resourceTable.get("HFS");
                           else
                             dataSetType = (String)resourceTable.get("sequential");



                           String lastReply="";
                           for (index = 0; index<3; index++)
                              {
                                cmdByte = input.readUnsignedByte();
                                lastReply = lastReply+Decode.BackEBCDIC(cmdByte);
                              }  // End char loop for last reply

                           // The three reply characters are turned into the text of the
                           // description column.
                           String description = FtpFunctions.decodeLastReply(lastReply);

                           NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
                           // The byte total is a signed 32-bit int, formatted with the grouping of
                           // the request locale.
                           int bytesTot = input.readInt();
                           String bytesTotPrt = numberFormatter.format(bytesTot);

  /*
   * Read DSN
   */
                            String dsnIn=" ";
                            // dsnIn starts with one blank, followed by all 44 decoded characters.
                            for (index = 0; index<44; index++)
                               {
                                 cmdByte = input.readUnsignedByte();
                                 dsnIn = dsnIn+Decode.BackEBCDIC(cmdByte);
                               }  // End char loop for dsn



                           String memberIn="";
                           String abnormalEndIn = "";
                           // Member name and abend code exist only in server entries. Blanks are
                           // dropped from anywhere in the value, and an all-blank field shows as
                           // -.
                           if (servletLocaleBundle.compareTo(clientServerToDo1,"Server") == 0)
                             {
  /*
   * Read Member Name if Server.
   */
                               index = 0;
                               boolean gotNonBlank = false;
                               for (; index<8; index++)
                                  {
                                    cmdByte = input.readUnsignedByte();
                                    String str1 = Decode.BackEBCDIC(cmdByte);
                                    if (servletLocaleBundle.compareTo(str1," ") != 0)
                                      {
                                        gotNonBlank = true;
                                        memberIn = memberIn+str1;
                                      }
                                  }

                              if (!gotNonBlank)
                                memberIn = "-";

  /*
   * Read Abend Code if Server.
   */
                               gotNonBlank = false;
                               index = 0;
                               for (; index<8; index++)
                                  {
                                    cmdByte = input.readUnsignedByte();
                                    String str1 = Decode.BackEBCDIC(cmdByte);
                                    if (servletLocaleBundle.compareTo(str1," ") != 0)
                                      {
                                        gotNonBlank = true;
                                        abnormalEndIn = abnormalEndIn+str1;
                                      }
                                  }

                              if (!gotNonBlank)
                                abnormalEndIn = "-";

                            } // end if receiving...

                          // noEntries counts down to zero. Reaching 6000 rows sets it to -1, which
                          // ends the loop after the current row even if entries remain unread.
                          noEntries--;

  /*
   * found a log entry... append everything just read as a table row
   */
                            entryCount++;
                            if (entryCount == 6000)
                              {
                                noEntries = -1;
                                System.err.println("FTP SMF k > 6000");
                              }

                            // The row cells follow the header order built below: count, date,
                            // start, end, address, port, user, remote user for client, mode,
                            // format, data set type, bytes, reply, description, data set name, and
                            // member and abend for server.
                            prePage.append("<tr><td>");


                            prePage.append("<font size=2>"+numberFormatter.format(entryCount) + "</td><td align=right><font size=2>"
                                           + Localizer.getCustomLocalShortDate(monthOut,dayOut,Integer.toString(yearOut),locale)
                                           + "</td><td align=right><font size=2>" + Localizer.getLocalTimeWithMilliSec(recHour,recMinute,recSecond,recTt,locale)
                                           + "</td>");


                            prePage.append("<td align=right><font size=2>"
                                           + Localizer.getLocalTimeWithMilliSec(recEndHour,recEndMinute,recEndSecond,recEndTt,locale) + "</td>");


                            // The address octets are read unsigned, so each prints as 0 to 255.
                            prePage.append("<td align=right><font size=2>"
+ recAddr1 + "." + recAddr2 + "." + recAddr3 + "." + recAddr4 + "</td>");


                            prePage.append("<td align=right><font size=2>"
                                           + foreignPort + "</td>");

                            // Text decoded from the remote host goes through escapeHtml. The
                            // localized mode, format and type strings are appended as they are.
                            prePage.append("<td align=left><font size=2>"
                                           + escapeHtml(userIdIn) + "</td>");

                            if (servletLocaleBundle.compareTo(clientServerToDo1,"Client") == 0)
                              prePage.append("<td align=left><font size=2>"
                                             + escapeHtml(remoteUserIdIn) + "</td>");

                            prePage.append("<td align=left><font size=2>"
                                           + dataMode + "</td>");

                            prePage.append("<td align=left><font size=2>"
                                           + dataFormat + "</td>");

                            prePage.append("<td align=left><font size=2>"
                                           + dataSetType + "</td>");


                            prePage.append("<td align=right><font size=2>"
                                           + bytesTotPrt + "</td>");

                            prePage.append("<td align=left><font size=2>"
                                           + escapeHtml(lastReply) + "</td>");

                            prePage.append("<td align=left><font size=2>"
                                           + escapeHtml(description) + "</td>");


                            prePage.append("<td align=left><font size=2>"
                                           + escapeHtml(dsnIn) + "</td>");

  /*
   * If server, print member name and abend code...
   */

                            if (servletLocaleBundle.compareTo(clientServerToDo1,"Server") == 0)
                              {

                                prePage.append("<td align=left><font size=2>" + escapeHtml(memberIn) + "</td>");
                                prePage.append("<td align=left><font size=2>" + escapeHtml(abnormalEndIn) +"</td>");
                              }

                            prePage.append("</tr>");
                          } // end while valid record...

                          // Closes the table that page opens below. Both are produced only when
                          // this pass had entries.
                          prePage.append("</table>");


                          } // end if log entries found...


                        // The header is built into page and the rows from prePage follow it, so a
                        // pass with no entries adds nothing to page.
                        if (gotData)
                          {
                            page.append("<table border=2>");
                            page.append("<caption><b>");
                            if (servletLocaleBundle.compareTo(clientServerToDo1,"Client") == 0)
                              page.append((String)resourceTable.get("ftpClient"));
                            else
                              page.append((String)resourceTable.get("ftpServer"));

                            page.append("</b></caption>");
                            page.append("<th><font size=2>" + (String)resourceTable.get("count") + "</th>");
                            // The Date header carries the locale date pattern, which matches the
                            // format of the row dates.
                            page.append("<th><font size=2>" + (String)resourceTable.get("date") + " " + datePattern + "</th>");
                            page.append("<th><font size=2>" + (String)resourceTable.get("startTime") + "</th><th><font size=2>"
                                        + (String)resourceTable.get("endTime") + "</th>");
                            page.append("<th><font size=2>" + (String)resourceTable.get("address") + "</th><th><font size=2>"
                                        + (String)resourceTable.get("foreignPort") + "</th>");
                            page.append("<th><font size=2>" + (String)resourceTable.get("userID") + "</th>");

                            if (servletLocaleBundle.compareTo(clientServerToDo1,"Client") == 0)
                              page.append("<th><font size=2>" + (String)resourceTable.get("remoteUserID") + "</th>");

                            page.append("<th><font size=2>" + (String)resourceTable.get("dataMode") + "</th><th><font size=2>"
                                        + (String)resourceTable.get("dataFormat") + "</th>");

                            page.append("<th><font size=2>" + (String)resourceTable.get("dataSetType") + "</th>");

                            page.append("<th><font size=2>" + (String)resourceTable.get("totalBytes") + "</th><th><font size=2>"
                                        + (String)resourceTable.get("returnCode") + "</th>");

                            page.append("<th><font size=2>" + (String)resourceTable.get("description")
                                        + "</th><th><font size=2>" + (String)resourceTable.get("dataSetName") + "</th>");

                            if (servletLocaleBundle.compareTo(clientServerToDo1,"Server") == 0)
                              {
                                page.append("<th><font size=2>" + (String)resourceTable.get("member") + "</th>");
                                page.append("<th><font size=2>" + (String)resourceTable.get("abnormalEnd") + "</th>");
                              }

                            page.append(prePage);
                            // clientServerToDo still reads Both only during the server pass, so
                            // the line break goes after the server table alone.
                            if (servletLocaleBundle.compareTo(clientServerToDo,"Both") == 0 && gotData)
                            page.append("<br>");
                            // A new row buffer and a reset gotData keep the client pass from
                            // repeating the server rows.
                            prePage = new StringBuffer(250);
                            gotData=false;
                          }


                        // Close input and output streams

                        input.close();

                        // Close socket

                        echoSocket.close();

                    }
                while (servletLocaleBundle.compareTo(clientServerToDo,"Both") == 0);     // cycle through server
                                                                                         // and client if both
                   } // end try

           catch (UnknownHostException e)
                {
                  // Failures in resolving the host or in any socket read or write record an error
                  // naming the host and port. A failure in the second pass also discards the
                  // server table, because the error replaces page.
                  CErrors.unknownHostError(errors,hostToDo,portIn);
                  gotError = true;
                }

           catch (IOException e)
                {
                  CErrors.IOError(errors,hostToDo,portIn);
                  gotError = true;
                }

           finally
                {
                  // Closing again after a normal pass has no effect. This also closes a socket
                  // left open when an exception ends a pass.
                  if (echoSocket != null) {
                    try { echoSocket.close(); } catch (IOException e) { }
                  }
                }

         } // end if no error found recording packet...



/*
 * if error, replace page with the error message.
 */

            if (!gotError && page.length() == 0)
              {
                // No error but nothing rendered, for example when both passes returned zero
                // entries, is reported as no data found.
                CErrors.noDataFound(errors);
                gotError = true;
              }
            
            if (gotError)
              {
                // formatError builds the error body from the two message parts, the code 592 and
                // the context path.
                page = CErrors.formatError(errors[0],errors[1],"592",company);
              }

            out.println("<HTML><HEAD><TITLE>");
            out.println(title);
            out.println("</TITLE></HEAD><BODY>");

            StringBuffer menu = new StringBuffer(500);
            // Menu.setupSession writes the navigation markup for this host into menu, which is
            // printed before the report.
            Menu.setupSession(res,session,hostName,title,menu);
            out.println(menu);

            menu.setLength(0);
            menu = null;
            out.println(page);
            out.println("</BODY></HTML>");
            out.close();
            return;

          } // end parm if abnormal...

        // Reached when a session attribute was missing or gotUserIdNew failed. It redirects to the
        // error page with code -5, with the URL passed through filterURL with the context path.
        res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName
                                              + "&ErrCode=" + -5, company));
      } // end if get unknown host name...

    else
        res.sendRedirect("Logon");


  } // end request...


/*
 * Encodes text for display inside HTML.
 */
  private static String escapeHtml(String s)
  {
    // Null input returns null. Otherwise each of < > & " ' becomes its entity and every other
    // character is copied, so a<b&c becomes a&lt;b&amp;c.
    if (s == null)
      return null;
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++)
      {
        char c = s.charAt(i);
        switch (c)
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

/*
 * Handle GET requests the same as POST requests.
 */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    // GET and POST take the same path, so the form works with either method.
    doPost(req,res);
  }

} // end class DoFtpSmfLog...
