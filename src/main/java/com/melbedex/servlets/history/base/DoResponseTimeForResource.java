/*
 * Builds a response-time history page for one resource: it checks the session and user for the
 * chosen host, turns request parameters into a time span and a four-field resource address, and
 * sends one fixed-layout binary request over a socket to the host's port. The reply holds one
 * block per packet size, each with min, average and max values per time step. These become either
 * an HTML table or three multi-series graphs from GFunctions. The page is then wrapped with a
 * menu, saved in the session under "htmlBuffer" and printed. All per-request state is kept in
 * instance fields that doGet resets, and the servlet implements SingleThreadModel.
 */
package com.melbedex.servlets.history.base;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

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
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
* The client passes this servlet the address of a resource (eg. web server).
* This servlet requests the response time history for that resource and
* displays the minimum, average and maximum response times per packet size,
* either as a table or as graphs.
*/ 

// *****************************************************************************
//
// ****************************  Class Body  ***********************************
//
// *****************************************************************************


public class DoResponseTimeForResource extends HttpServlet implements SingleThreadModel
{

// *****************************************************************************
//
// ****************************  Private Parameters  ***************************
//
// *****************************************************************************


  // session variables
  private ServletLocaleBundle servletLocaleBundle;
  /**
   * Localized strings looked up by key (such as "title", "timeLabel", "pktSize"). A new table is
   * handed to ServletLocaleBundle on each request and read back with casts to String.
   */
  private Hashtable resourceTable;
  /**
   * Session from the bundle; it supplies per-host settings under keys like "<HostName>-Port" and
   * receives the graph settings and the finished page.
   */
  private HttpSession session;		// the session object

  /**
   * Writer from the bundle; it is only written once, after the whole page is built in outBuffer.
   */
  private PrintWriter out; 		// the response stream
  /**
   * The whole page is assembled here first, so the same buffer can be both printed and stored in
   * the session.
   */
  private StringBuffer outBuffer;

  // flags
  private boolean abort;		// sign that request cannot be fulfilled


// *****************************************************************************
//
// ***************************  Public Methods  ********************************
//
// *****************************************************************************


public void doPost(HttpServletRequest req, HttpServletResponse res) 
  throws ServletException, IOException
{
  // POST requests are handled exactly like GET.
  doGet(req, res);
}


/**
 * Runs three gates in order (bundle setup, session host settings, user check), then the socket
 * query, then page output. A failure at the first gate redirects to "Logon", and a failure at
 * either later gate redirects to the error JSP.
 */
public void doGet(HttpServletRequest req, HttpServletResponse res) 
  throws ServletException, IOException
{

  NumberFormat numberFormatter = null;

  // Parameter Variator
  String company = null;
  String hostName = null;
  String hostPort = null;
  String hostToDo = null;
  String Access = null;
  // Default port, replaced by the value parsed from the session's "<HostName>-Port" entry.
  short PortIn = 5050;
  Locale locale = null;

  // A fresh buffer each request, so a page from an earlier request never leaks into this one.
  outBuffer = new StringBuffer();


  // Any NullPointerException while setting up the bundle, session or writer sets abort, which
  // leads to the final redirect to "Logon".
  try {

    // create session parameters
    resourceTable = new Hashtable();
        
    // initialize the servletLocaleBundle object and load the resource bundle
    servletLocaleBundle = new ServletLocaleBundle( res, req, resourceTable, "resources.com.melbedex.servlets.history.base.DoResponseTimeForResource");
        
    session= servletLocaleBundle.getSession();
    out = servletLocaleBundle.getPrintWriter();
    company = req.getContextPath();
    locale = servletLocaleBundle.getLocale();
    // Locale-aware formatter used for hour and minute labels and for the table's response-time
    // cells.
    numberFormatter = NumberFormat.getNumberInstance( locale) ;

    abort = false;
  }
  catch( NullPointerException npe) {
    abort = true;
  }

  if( abort == false) {
    // Get variables

    hostName = req.getParameter("HostName");
    
    try {  
      // Session keys are the HostName parameter plus a suffix; for host "srv1" the port is read
      // from "srv1-Port". A missing attribute makes toString throw, which the catch below turns
      // into abort.
      hostPort = (String) session.getAttribute( hostName + "-Port").toString();
      PortIn = Short.parseShort(hostPort);
      hostToDo = (String) session.getAttribute( hostName + "-HostAddress").toString(); 
      Access = (String) session.getAttribute( hostName + "-Access").toString();
    }
    catch( NullPointerException npe) {
      abort = true;
    }


    // gotUserIdNew returns true to abort; in that case the request is redirected to the error page
    // with ErrCode -5.
    if ( abort == false ) abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);

    if ( abort == false ) {
      
      // Misc Data Variables
      DataInputStream dIn = null;	// data input stream
      DataOutputStream dOut = null;	// data output stream
      
      String startYearToDo ="";
      String startDayToDo ="";
      String startMonthToDo ="";
      String startJulDayToDo ="";
      int startDay = 0;
      int startMonth = 0;
      short startYear = 0;
      int startJulDay = 0;
      String startHourToDo = "";
      int startHour = 0;
      String endHourToDo = "";
      // End hour defaults to 23, the last hour of the day, when the parameter is absent or empty.
      int endHour = 23;
      int endDay = 0;
      int endMonth = 0;
      int endJulDay = 0;
      String numberToDo ="";
      int NumberIn = 0;
      // Stays 1 if NumDataPoints is absent or not a number; it is only passed on to the graph
      // builders.
      int numDataPoints = 1;
      
      
      String reportSpanToDo ="";
      String reportTypeToDo ="";
      String reportNameToDo ="";
      String applicationToDo ="";
      String addressToDo ="";
      String resourceToDo = "";
      StringBuffer page = new StringBuffer();
      
      
      
      int ReportType = 0;
      int ReportSpan = 0;
      
      int A1 = 0;
      int A2 = 0;
      int A3 = 0;
      int A4 = 0;
      
      boolean gotError = false;
      // Two message slots filled by the CErrors helpers and later passed as Errors[0] and
      // Errors[1] to formatError.
      String[] Errors = new String[2];
      
      
    
   
    // Parameter names are matched through the bundle's compareTo, where 0 means a match. Only the
    // first value of each parameter is used, and any parse failure sets gotError instead of
    // stopping the loop.
    Enumeration values = req.getParameterNames();
    while (values.hasMoreElements()) {
      String name = (String)values.nextElement();
      
      if (servletLocaleBundle.compareTo(name, "StartHour") == 0){
        startHourToDo = req.getParameterValues(name)[0];
        // An empty start hour means hour 0. Otherwise the value is parsed as a short and widened
        // to int.
        if ( startHourToDo.length() == 0 ) startHour = 0;
        else {
          try{
            startHour = Short.parseShort(startHourToDo);
          }
          catch (NumberFormatException nfe){
            gotError = true;
          }
        }
      }
      
      else if (servletLocaleBundle.compareTo(name, "StartYear") == 0){
        startYearToDo = req.getParameterValues(name)[0];
        // An empty year leaves 0. The year is kept as a short because it is written with
        // writeShort and passed on as a short.
        if ( startYearToDo.length() == 0 ) startYear = 0;
        else{
          try{
            startYear = Short.parseShort(startYearToDo);
          }
          catch (NumberFormatException nfe){
            gotError = true;
          }
        }
      }
      
      else if (servletLocaleBundle.compareTo(name, "StartDay") == 0){
        startDayToDo = req.getParameterValues(name)[0];
        if ( startDayToDo.length() == 0 ) startDay = 0;
        else{
          try{
            startDay = Integer.parseInt(startDayToDo);
          }
          catch (NumberFormatException nfe){
            gotError = true;
          }
        }
      }
      
      else if (servletLocaleBundle.compareTo(name, "StartJulDay") == 0){
        startJulDayToDo = req.getParameterValues(name)[0];
        // Day of year used in the request and for the per-day labels; an empty value means 0.
        if ( startJulDayToDo.length() == 0 ) startJulDay = 0;
        else{
          try{
            startJulDay = Integer.parseInt(startJulDayToDo);
          }
          catch (NumberFormatException nfe){
            gotError = true;
          }
        }
      }
      
      else if (servletLocaleBundle.compareTo(name, "StartMonth") == 0){
        startMonthToDo = req.getParameterValues(name)[0];
        if ( startMonthToDo.length() == 0 ) startMonth = 0;
        else {
          try{
            startMonth = Integer.parseInt(startMonthToDo);
          }
          catch (NumberFormatException nfe){
            gotError = true;
          }
        }
      }
      
      else if (servletLocaleBundle.compareTo(name, "EndHour") == 0){
        endHourToDo = req.getParameterValues(name)[0];
        if ( endHourToDo.length() == 0 ) endHour = 23;
        else {
          try{
            endHour = Integer.parseInt(endHourToDo);
          }
          catch (NumberFormatException nfe){
            gotError = true;
          }
        }
      }
      
      else if (servletLocaleBundle.compareTo(name, "ReportType") == 0){
        reportTypeToDo = req.getParameterValues(name)[0];
        // There is no empty check here, so an empty ReportType fails to parse and sets gotError.
        // The code uses 0 for a table and 1 for graphs.
        try{
          ReportType = Integer.parseInt(reportTypeToDo);
        }
        catch (NumberFormatException nfe){
          gotError = true;
        }
      }
      
      else if (servletLocaleBundle.compareTo(name, "ReportName") == 0){
        reportNameToDo = req.getParameterValues(name)[0];
      }
      
      else if (servletLocaleBundle.compareTo(name, "ReportSpan") == 0){
        reportSpanToDo = req.getParameterValues(name)[0];
        try{
          // The code uses span 1 for per-minute labels, 2 for per-hour labels and 3 for per-day
          // labels over seven days.
          ReportSpan = Integer.parseInt(reportSpanToDo);
        }
        catch (NumberFormatException nfe){
          gotError = true;
        }
      }
      
      else if (servletLocaleBundle.compareTo(name, "NumDataPoints") == 0){
        try{
          // A malformed value is ignored here, and the default of 1 is kept.
          numDataPoints = Integer.parseInt(req.getParameterValues(name)[0]);
        }
        catch (NumberFormatException nfe){
        }
      }
      
      else if (servletLocaleBundle.compareTo(name, "Resource") == 0){
        addressToDo = req.getParameterValues(name)[0];
        // The dotted address is split by CFunctions into four fields, which are later written as
        // four single bytes. An empty Resource value counts as an error.
        if ( addressToDo.length() > 0  ) {
          A1 = CFunctions.parseAddressField1(addressToDo);
          A2 = CFunctions.parseAddressField2(addressToDo);
          A3 = CFunctions.parseAddressField3(addressToDo);
          A4 = CFunctions.parseAddressField4(addressToDo);
        }
        else gotError = true;
      }
    }


// *********************************************************************************************
      if ( gotError ) CErrors.systemLogicError( Errors );
      // The no-address message is set only when no earlier error filled Errors, so it never
      // overwrites the logic-error message.
      if ( gotError == false && addressToDo.length() == 0 ) {
        gotError = true;
        CErrors.noAddressSelected( Errors );
      }
      
      
      // One comma-joined string per packet-size block; the reply count is checked against these
      // lengths before anything is stored.
      String[] MinRT = new String[60];
      String[] AvgRT = new String[60];
      String[] MaxRT = new String[60];
      
      // Series names (packet sizes), one per block, indexed in the same way as the
      // MinRT/AvgRT/MaxRT arrays.
      String[] Clients = new String[250];
      
      int NoEntries = 0;
      int startMinutes=0;
      int printCtr = 0;
      String TimeToGraph = " ";
      String title = " ";
      String menuTitle = " ";
      String XLegend = "";
      int k = 0;
      int NumClients = 0;
      
      Socket echoSocket = null;
      InetAddress iAddr = null; 
      InputStream datain = null;
      boolean GotData = false;
      
      if (gotError == false) {
        
        try{
          iAddr=InetAddress.getByName(hostToDo);
          // The port comes from the session, and the host address comes from the
          // "<HostName>-HostAddress" entry.
          echoSocket = new Socket(iAddr,PortIn);
          
          OutputStream rawOut = echoSocket.getOutputStream();
          InputStream rawIn = echoSocket.getInputStream();
          BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
          
          // Writes go through the buffered stream, so nothing is sent until the flush after the
          // address bytes.
          dOut  = new DataOutputStream(buffOut);
          dIn  = new DataInputStream(rawIn);
          
          int PCode1 = 254;
          int PCode2 = 254;
          int PCode3 = 3;
          int PCode4 = 17;
          
          short CommandCode = 33;
          
          String UserID = "12345678";
          String Password = "12345678";
          String Reserved = "1234567890123456";
          
          short DataLength = 64;
          
          //********** Write the packet header **************
          
          dOut.write(0);
          dOut.write(0);
          dOut.write(0);
          dOut.write(0);
          
          // After four zero bytes, the header holds the port and the declared data length, each as
          // a two-byte big-endian short.
          dOut.writeShort(PortIn);
          dOut.writeShort(DataLength);
          
          //********** Write packet body **************
          
          // Write the PCode
          
          dOut.write(PCode1);
          // Four fixed single-byte code values open the body, followed by the two-byte command
          // code.
          dOut.write(PCode2);
          dOut.write(PCode3);
          dOut.write(PCode4); 
          
          // Write the command code, this handles the packet type
          dOut.writeShort(CommandCode);
          
          //Write the UserID and Password
          dOut.writeBytes(UserID);
          // writeBytes sends only the low byte of each char, so each eight-character string takes
          // exactly eight bytes.
          dOut.writeBytes(Password);
          
          // Write the report time span (Weekly,Daily,Hourly)
          
          dOut.writeShort(ReportSpan);
          
          // Write the start and end date
          dOut.writeShort(startYear);
          // All date and hour fields are two-byte shorts; int values are truncated to their low 16
          // bits by writeShort.
          dOut.writeShort(startJulDay);
          // The end day equals the start day unless span is 3, in which case it is six days later
          // and wraps into the next year. For example, start day 362 in a 365-day year gives 368,
          // which wraps to 3.
          endJulDay = startJulDay;
          if (ReportSpan==3) {
            endJulDay = (short) (startJulDay + 6);
            int yearLen = new java.util.GregorianCalendar().isLeapYear(startYear) ? 366 : 365;
            if (endJulDay > yearLen) endJulDay = endJulDay - yearLen;
          }
          
          short endYear = startYear;
          // A wrapped end day is smaller than the start day, so the end year moves on; in the
          // example above, day 3 is less than 362, so the year increments.
          if (endJulDay < startJulDay) endYear++;
          
        dOut.writeShort(endYear);
          
        dOut.writeShort(endJulDay);
          
          // Write the start and end hour
          dOut.writeShort(startHour);
          // Sixteen reserved bytes and then the four address bytes complete the request body.
          dOut.writeShort(endHour);
          
          // write the reserved bytes
          dOut.writeBytes(Reserved);
          
          // write the Resource address
          dOut.write(A1);
          dOut.write(A2);
          dOut.write(A3);
          dOut.write(A4);
          
          // Sends the whole buffered request in one go; the reply is read right after on the same
          // socket.
          dOut.flush();
          
          // Get back the data count and read the info!
          
          DataInputStream input = new DataInputStream(echoSocket.getInputStream());
          
          // skip the reply's year, month, day and time fields
          input.readShort();
          // Three shorts and an int at the start of the reply are read and discarded.
          input.readShort();
          input.readShort();
          
          input.readInt();
          
          // BackNo is the number of packet-size blocks and NoEntries the number of entries in each
          // block. An out-of-range count throws IOException, which reaches the IOError handler.
          short BackNoIn = input.readShort();
          int BackNo = BackNoIn;
          if (BackNo > MinRT.length || BackNo > Clients.length) {
            throw new IOException("reply count out of range: " + BackNo);
          }
          short NoEntriesIn = input.readShort();
          NoEntries = NoEntriesIn;
          int Entries = 0;
          
          // A zero count records a no-data message, and the error page replaces the output.
          if (BackNo == 0) {
            CErrors.noHistoryData( Errors, "History");
            gotError = true;
          }
          if (BackNo > 0) {
            GotData = true;
            // For a table report, the header row is built once, before any block is read.
            if (ReportType == 0){
              page.append("<br><center><table border=2>");
            page.append("<th><font size=2>" + (String) resourceTable.get("pktSize")  + "</th>");
              if (ReportSpan == 3) {
              page.append("<th><small>" + (String) resourceTable.get("date") + "</small></th>");
              } 
            else {
              page.append("<th><small>" + (String) resourceTable.get("time") + "</small></th>");
              }
            page.append("<th><font size=2>" + (String) resourceTable.get("minimumResponseTime")  + "</th>");
            page.append("<th><font size=2>" + (String) resourceTable.get("averageResponseTime") + "</th>");
            page.append("<th><font size=2>" + (String) resourceTable.get("maximumResponseTime")  + "</th>");
            }
            boolean useEntry = true;
            // Blocks are stored counting down, so with BackNo 3 the first block received fills
            // index 2 and the last fills index 0.
            while (BackNo > 0) {
              Entries = NoEntries;
              k=0;
              printCtr=0;
              
              // Each block starts with its packet size, which becomes that block's series name.
              short PktSizeIn = input.readShort();
              Clients[BackNo-1] = Short.toString(PktSizeIn);
              
              useEntry = true;
              
            while (Entries > 0) {
              useEntry = true;
              // Each entry is three shorts: minimum, average and maximum response time.
              short MinRTIn = input.readShort();
              short AvgRTIn = input.readShort();
              short MaxRTIn = input.readShort();
              String TimeToPrint = " ";
              
              if (ReportSpan==3) {
                String[] Dates=null;
                Dates = new String[3];
                // For span 3, the label is the date of day startJulDay+k, which getReverseJulian
                // splits into day, month and year strings.
                CFunctions.getReverseJulian(startJulDay+k, startYear, Dates);
                String DayOut = Dates[0];
                String MonthOut = Dates[1];
                String YearOut = Dates[2];
                TimeToGraph = Localizer.getCustomLocalShortDate(MonthOut, DayOut, YearOut,locale);
                TimeToPrint = TimeToGraph;
              }
              
              if ( ReportSpan == 2 ) {
                // Hour labels wrap past midnight: start hour 22 with k=3 gives 25, which becomes
                // 1.
                int GraphHour = startHour + k;
                if ( GraphHour > 23 ) GraphHour -= 24;
                TimeToGraph = numberFormatter.format( GraphHour );
                Object[] msgArgs = {(String) resourceTable.get("hour"), TimeToGraph};
                TimeToPrint =  MessageFormat.format( (String) resourceTable.get("timeLabel"), msgArgs );
              }
              
              if ( ReportSpan==1 ) {
                // For minute spans, the label is simply the entry index k.
                TimeToGraph = numberFormatter.format(k);
                Object[] msgArgs = {(String) resourceTable.get("minute"), TimeToGraph};
                TimeToPrint =  MessageFormat.format( (String) resourceTable.get("timeLabel"), msgArgs );
              }
              
              Entries -= 1;
              k++;
              if (useEntry){
              printCtr++;
              // The first entry of a block starts each comma list, and later entries append to it;
              // for example, three entries give "12,15,9".
              if (printCtr==1) {
                MinRT[BackNo-1] = Short.toString(MinRTIn);
                AvgRT[BackNo-1] = Short.toString(AvgRTIn);
                MaxRT[BackNo-1] = Short.toString(MaxRTIn);
              }
              else {
                MinRT[BackNo-1] = MinRT[BackNo-1] + "," + Short.toString(MinRTIn);
                AvgRT[BackNo-1] = AvgRT[BackNo-1] + "," + Short.toString(AvgRTIn);
                MaxRT[BackNo-1] = MaxRT[BackNo-1] + "," + Short.toString(MaxRTIn);
              }
              
              // The X legend is built only from the first block. For minute spans, entries after
              // the first add a label only when the incremented k is even, giving "0,1,.,3,.,5".
              if (NumClients==0) {
                if (printCtr==1) {
                  XLegend = TimeToGraph;
                }
                else if(ReportSpan==1) {
                  if (k%2==0) XLegend = XLegend + "," + TimeToGraph;
                  else        XLegend = XLegend + ",.";
                }
                else {
                  XLegend = XLegend + "," + TimeToGraph;
                }
              }
              // A table report gets one row per entry with packet size, time label and the three
              // formatted values.
              if (ReportType == 0) {
                page.append("<tr><td><font size=2>" + PktSizeIn);
                page.append("</td><td align=right><font size=2>" + TimeToPrint );
                page.append("</td><td align=right><font size=2>" + numberFormatter.format(MinRTIn) + "</td>");
                page.append("</td><td align=right><font size=2>" + numberFormatter.format(AvgRTIn) + "</td>");
                page.append("</td><td align=right><font size=2>" + numberFormatter.format(MaxRTIn) + "</td></tr>");
              }
              
            } // end of if
            } // end of Inner Loop
              // Moves to the next block; NumClients ends up as the number of blocks read and is
              // used as the series count.
              BackNo -= 1;
              NumClients++;
            }// end of While Loop
            page.append("</table>");
          } // end of if for good data
          
          // Closing the input stream also closes the socket, and the finally block's extra close
          // on a closed Java Socket has no effect.
          input.close();
          echoSocket.close();
        } // end of try
        catch (UnknownHostException e) {
          // Each handler fills Errors and sets gotError, which selects the error page below.
          CErrors.unknownHostError(Errors, hostToDo, PortIn);
          gotError = true;
        } catch (IOException e) {
          CErrors.IOError(Errors, hostToDo, PortIn);
          gotError = true;
        } finally {
          if (echoSocket != null) {
            try {
              echoSocket.close();
            } catch (IOException e) {
            }
          }
        }
        
        // Rebuilds the dotted resource string from the four fields for the title and the logo
        // lookup.
        resourceToDo = Integer.toString(A1) + "." + Integer.toString(A2) + "." +
                       Integer.toString(A3) + "." + Integer.toString(A4);
          
          Object[] msgArgs = {resourceToDo};
          // The "title" pattern receives the resource as argument 0. menuTitle keeps this base
          // before any time text is added.
          title = MessageFormat.format( (String) resourceTable.get("title"), msgArgs );
          title += " ";
          menuTitle = title;
          if (ReportSpan==3) {
            // TimeToGraph still holds the last label from the reply loop, so for span 3 the title
            // runs from the start date to the last day's date.
            title = title + " " + Localizer.getCustomLocalShortDate(startMonth, startDay,
                                               startYear,locale) + " - " + TimeToGraph;
          }
          
          if (ReportSpan==2) {
            // The "customTitle" pattern takes the base title, start date, start hour and the end
            // text built by formatEndHour.
            String endString = CFunctions.formatEndHour(startHour, startJulDay,
                                                   startYear);
            String startDate = Localizer.getCustomLocalShortDate(startMonth, startDay,
                                               startYear,locale);
                                               
            Object[] msgArgs2 = { title, startDate, Integer.toString(startHour), endString };
            title = MessageFormat.format( (String) resourceTable.get("customTitle"), msgArgs2 );
          }
          
          if (ReportSpan==1) {
            Object[] msgArgs3 = {(String) resourceTable.get("hour"), numberFormatter.format(startHour)};
            title = title + " " + Localizer.getCustomLocalShortDate(startMonth, startDay, startYear,locale) +
                            " - " +  MessageFormat.format( (String) resourceTable.get("timeLabel"), msgArgs3 );
          }
          
          // Graphs are built only for type 1 with data. Each graph gets the shared X legend, the
          // series names and one of the comma-joined value lists.
          if (GotData && (ReportType == 1)) {
          
            //****************************************
            // Get the company logo here!
            //****************************************
            String Logo = GFunctions.getLogo("3.0.RTForResource", resourceToDo, session);
            // The logo returned for this report and resource goes above the graphs.
            page.append(Logo);
            
            String DefaultHeight = "300";
            String DefaultWidth = "700";
            String DefaultType = "Bar";
            String DefaultFormat = "No";
          
            // change the graph format and make the graph bigger if there are many clients
            if (NumClients > 4) {
              DefaultFormat = "yes";
              DefaultHeight = "340";
              // this makes the graph extra big in custom mode if it needs to be
              if (ReportSpan == 2) {
                DefaultHeight = "500";
              }
            }
          
            // The graph settings are stored in the session before the graph builders run, since
            // each builder receives the session.
            session.setAttribute("Graph-Height", DefaultHeight);
            session.setAttribute("Graph-Width", DefaultWidth);
            session.setAttribute("Graph-Type", DefaultType);
            session.setAttribute("Graph-Format", DefaultFormat);
            
            StringBuffer Page1 = new StringBuffer();
            // The minimum series uses the flipped multi-series builder, while the average and
            // maximum below use the plain one.
            Page1 =  GFunctions.getMultSeriesFlip("3.0.RTForResource", numDataPoints, XLegend,
                                              (String) resourceTable.get("minimum") + " " + title, (String) resourceTable.get("milliseconds"), Clients, MinRT, session,
                                              DefaultType, DefaultHeight, DefaultWidth, DefaultFormat, NumClients);
            page.append("<br><center>" + Page1);
            Page1 =  GFunctions.getMultSeriesGraph("3.0.RTForResource", numDataPoints, XLegend,
                                             (String) resourceTable.get("average") + " " + title, (String) resourceTable.get("milliseconds"), Clients,
                                             AvgRT, session, DefaultType, DefaultHeight, DefaultWidth, DefaultFormat, NumClients);
            page.append(Page1);
            Page1 =  GFunctions.getMultSeriesGraph("3.0.RTForResource", numDataPoints, XLegend,
                                             (String) resourceTable.get("maximum") + " " + title, (String) resourceTable.get("milliseconds"), Clients,
                                             MaxRT, session, DefaultType, DefaultHeight, DefaultWidth, DefaultFormat, NumClients);
            page.append(Page1 + "</center>");
          
          }  // end of GotData block
        }
// OUTPUT
              
        // write out HTML code up to the body tag
        if (( GotData == false ) || gotError) {
          // On any error, or when no data came back, the table or graphs are replaced by the
          // formatted error page with code "592".
          page = CErrors.formatError(  Errors[0], Errors[1], "592", company );
          
        }
        outBuffer.append( "<HTML><HEAD><TITLE>" + title + "</TITLE></HEAD><BODY>");
        
        // do menu
        StringBuffer menu = new StringBuffer( 500 );
        // Menu.setupHistory fills the menu buffer for this host under the "History" section using
        // the base title.
        Menu.setupHistory( res, session, hostName, menuTitle,
              true, "History",  "3.0.", menu);
        outBuffer.append( menu);
        menu.setLength( 0);
        // After the menu, the page body and closing tags are appended, and the same buffer is
        // stored in the session as "htmlBuffer" before being printed.
        menu = null;
          
        // print page
        outBuffer.append( page);
            
        // write out </body></html> tags
        outBuffer.append("</BODY></HTML>");
            
        // save buffer in a session variable for later use
        session.setAttribute("htmlBuffer", outBuffer);
            
        //can now transmit buffer to client...
        out.println( outBuffer);
        
        // close the stream
        out.close();
      }  else {
        // Reached when the session host settings are missing or the user check asks to abort; the
        // redirect carries the host name and ErrCode -5.
        res.sendRedirect( CFunctions.filterURL(  "/jsp/reporterror.jsp?"
                + "HostName="+ hostName + "&ErrCode=" + -5, company ));
      }
    } else res.sendRedirect( "Logon" );
}



}

// ******************************************************************************
//
// *****************************  End of Class  *********************************
//
// ******************************************************************************
