/*
 * Serves the history-report page for one monitored host. Each request first loads localized
 * strings and the session and writer through ServletLocaleBundle. It then reads the host address,
 * port and access values stored in the session under the HostName parameter and checks the user.
 * Next it parses and validates the report parameters and either hands them to one report builder
 * or builds a service-level threshold form. Finally it wraps the result with the history menu,
 * stores the page in the session under "htmlBuffer" and writes it out.
 */
package com.melbedex.servlets.history.base;

import com.melbedex.history.base.ApplicationUsageDetails;
import com.melbedex.history.base.BytesByApplication;
import com.melbedex.history.base.ClientUsageDetails;
import com.melbedex.history.base.ResponseTimeForNetwork;
import com.melbedex.history.base.ResponseTimeForResource;
import com.melbedex.history.base.SessionsByApplication;
import com.melbedex.history.base.TopClients;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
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

/**
 * Implements SingleThreadModel, so the container does not run two requests at once on one
 * instance; this is what lets the per-request state below live in instance fields.
 */
public class BaseRoute
  extends HttpServlet
  implements SingleThreadModel
{
  /**
   * Its value equals the literal "3.0." that doGet passes to the history menu as the options key
   * for most reports.
   */
  public static final String BASE_OPTION = "3.0.";
  private ServletLocaleBundle servletLocaleBundle;
  /**
   * Localized strings for this servlet, filled by the ServletLocaleBundle constructor and read by
   * key ("title", "topClients", "submit", ...) while the page is built.
   */
  private Hashtable resourceTable;
  private HttpSession session;
  private PrintWriter out;
  /**
   * Holds the whole HTML page; it is written to the response and also kept in the session.
   */
  private StringBuffer outBuffer;
  /**
   * Set by doGet: true after setup fails, the host's session entries are missing, or the user
   * check returns true. Each case takes a different redirect.
   */
  private boolean abort;
  
  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    // POST is answered exactly like GET, so form submissions may use either method.
    doGet(req, res);
  }
  
  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    Enumeration values;
    
    String company = null;
    String title = null;
    String hostName = null;
    String hostToDo = null;
    String portToDo = null;
    String Access = null;
    // Default port, used only until the session's "-Port" value is parsed.
    short PortIn = 5050;
    
    // A fresh buffer per request, so no output from an earlier request can leak into this page.
    outBuffer = new StringBuffer();
    Locale locale = null;
    GregorianCalendar calendar = null;
    Date startDate = null;
    Date endDate = null;
    String datePattern = null;
    try
    {
      // The table must exist before the bundle is built, because the bundle fills it with the
      // strings from the named resource base.
      resourceTable = new Hashtable();
      servletLocaleBundle = new ServletLocaleBundle(res, req, 
        resourceTable, 
        "resources.com.melbedex.servlets.history.base.BaseRoute");
      
      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();
      

      locale = servletLocaleBundle.getLocale();
      
      company = req.getContextPath();

      calendar = new GregorianCalendar();
      startDate = calendar.getTime();
      endDate = calendar.getTime();
      // Date pattern for the user's locale, used only to tell the user the expected format when
      // StartDate does not parse.
      datePattern = Localizer.getShortDatePattern(locale, true);
      
      abort = false;
    }
    catch (NullPointerException npe)
    {
      abort = true;
    }
    if (!abort)
    {
      title = (String)resourceTable.get("title");
      
      // Session keys are made from the host name plus a suffix, e.g. host "srv1" reads
      // "srv1-HostAddress", "srv1-Port" and "srv1-Access".
      hostName = req.getParameter("HostName");
      try
      {
        hostToDo = session.getAttribute(new StringBuffer()
          .append(hostName)
          .append("-HostAddress")
          .toString())
          .toString();
        portToDo = session.getAttribute(new StringBuffer()
          .append(hostName)
          .append("-Port")
          .toString())
          .toString();
        PortIn = Short.parseShort(portToDo);
        Access = session.getAttribute(new StringBuffer()
          .append(hostName)
          .append("-Access")
          .toString())
          .toString();
      }
      catch (NullPointerException npe)
      {
        abort = true;
      }
      if (!abort) {
        // A true result also leads to the -5 error redirect, not to the report.
        abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
      }
      if (!abort)
      {
        String startDateToDo = "";
        int startDay = 0;
        int startMonth = 0;
        short startYear = 0;
        short startJulDay = 0;
        String startHourToDo = "";
        short startHour = 0;
        String endHourToDo = "";
        // Default when no EndHour parameter is sent at all; an empty EndHour instead gets the 99
        // sentinel below.
        short endHour = 23;
        String endDateToDo = "";
        int endDay = 0;
        int endMonth = 0;
        int endYear = 0;
        int endJulDay = 0;
        String numberToDo = "";
        short NumberIn = 0;
        // Number of points per report; the span chosen below replaces it with 7, 24 or 60.
        int numDataPoints = 1;
        String reportSpanToDo = "";
        String reportTypeToDo = "";
        String reportNameToDo = "";
        String applicationToDo = "";
        String addressToDo = "";
        String dnsToDo = "";
        
        String optionsKey = null;
        

        StringBuffer page = new StringBuffer();
        boolean gotError = false;
        // Two message slots filled by the CErrors helpers and handed to formatError if any check
        // fails.
        String[] Errors = new String[2];
        
        values = req.getParameterNames();
        while (values.hasMoreElements())
        {
          String name = (String)values.nextElement();
          // Parameter names are matched through the bundle's compareTo; only the first value of a
          // repeated parameter is used.
          if (servletLocaleBundle.compareTo(name, "NumberToDo") == 0)
          {
            numberToDo = req.getParameterValues(name)[0];
            try
            {
              NumberIn = Short.parseShort(numberToDo);
            }
            catch (NumberFormatException e) {}
          }
          else if (servletLocaleBundle.compareTo(name, "StartDate") == 0)
          {
            startDateToDo = req.getParameterValues(name)[0];
            if (startDateToDo.length() > 0) {
              try
              {
                // The current time is passed as the second argument. If parsing fails, the day,
                // month, year and day-of-year fields stay 0.
                startDate = Localizer.parseLocalDate(startDateToDo, startDate, 
                  3, locale);
                startDay = CFunctions.getDateFromDate(startDate);
                startMonth = CFunctions.getMonthFromDate(startDate);
                startYear = (short)CFunctions.getYearFromDate(startDate);
                startJulDay = (short)CFunctions.getDayOfYearFromDate(startDate);
              }
              catch (ParseException pe)
              {
                CErrors.invalidStartDate(Errors, datePattern);
                gotError = true;
              }
            }
          }
          else if (servletLocaleBundle.compareTo(name, "StartHour") == 0)
          {
            startHourToDo = req.getParameterValues(name)[0];
            // An empty start hour means midnight.
            if (startHourToDo.length() == 0) {
              startHour = 0;
            } else {
              try
              {
                startHour = Short.parseShort(startHourToDo);
              }
              catch (NumberFormatException nfe)
              {
                CErrors.invalidStartHour(Errors);
                gotError = true;
              }
            }
          }
          else if (servletLocaleBundle.compareTo(name, "EndHour") == 0)
          {
            endHourToDo = req.getParameterValues(name)[0];
            if (endHourToDo.length() == 0) {
              // 99 marks "end hour not given"; it escapes the range check below and is later
              // replaced by startHour + 23.
              endHour = 99;
            } else {
              try
              {
                endHour = Short.parseShort(endHourToDo);
              }
              catch (NumberFormatException nfe)
              {
                CErrors.invalidEndHour(Errors);
                gotError = true;
              }
            }
          }
          else if (servletLocaleBundle.compareTo(name, "ReportType") == 0)
          {
            reportTypeToDo = req.getParameterValues(name)[0];
          }
          else if (servletLocaleBundle.compareTo(name, "ReportName") == 0)
          {
            reportNameToDo = req.getParameterValues(name)[0];
          }
          else if (servletLocaleBundle.compareTo(name, "ReportSpan") == 0)
          {
            reportSpanToDo = req.getParameterValues(name)[0];
          }
          else if (servletLocaleBundle.compareTo(name, "DNS") == 0)
          {
            dnsToDo = req.getParameterValues(name)[0];
          }
          else if (servletLocaleBundle.compareTo(name, "Application") == 0)
          {
            applicationToDo = req.getParameterValues(name)[0];
          }
          else if (servletLocaleBundle.compareTo(name, "Address") == 0)
          {
            addressToDo = req.getParameterValues(name)[0];
          }
        }
        short reportType = 0;
        short reportSpan = 0;
        // Zero fields mean StartDate was missing, empty or unparsable, so an unparsable date
        // reports both this error and the invalid-start-date one.
        if ((startJulDay == 0) || (startMonth == 0) || (startYear == 0))
        {
          gotError = true;
          CErrors.invalidDate(Errors);
        }
        // Any ReportType other than exactly "Graph" leaves reportType at 0.
        if (reportTypeToDo.compareTo("Graph") == 0) {
          reportType = 1;
        }
        // Weekly forces the whole day (0 to 23) and 7 points, overriding any hours sent.
        if (reportSpanToDo.compareTo("Weekly") == 0)
        {
          reportSpan = 3;
          startHour = 0;
          endHour = 23;
          numDataPoints = 7;
        }
        if (reportSpanToDo.compareTo("Daily") == 0)
        {
          reportSpan = 2;
          numDataPoints = 24;
        }
        // Hourly covers a single hour: endHour becomes startHour, which also discards a 99
        // sentinel, and 60 points are used.
        if (reportSpanToDo.compareTo("Hourly") == 0)
        {
          reportSpan = 1;
          endHour = startHour;
          numDataPoints = 60;
        }
        // Runs after the span overrides, so for Weekly and Hourly this check can never fail.
        if (startHour > endHour)
        {
          gotError = true;
          CErrors.startHourGreaterThanEndHour(Errors);
        }
        if (startHour > 23)
        {
          gotError = true;
          CErrors.startHourGreaterThan23(Errors);
        }
        if ((endHour > 23) && (endHour != 99))
        {
          gotError = true;
          CErrors.endHourGreaterThan23(Errors);
        }
        // Only a Daily or unrecognized span can still hold the sentinel here; e.g. startHour 5
        // gives endHour 28, a 24-hour window crossing midnight.
        if (endHour == 99) {
          endHour = (short)(startHour + 23);
        }
        // Top-entry limits: never above 250, and for graphs at most 1 when Hourly and at most 10
        // otherwise. For example, Graph Daily with NumberToDo 12 fails with code 2.
        if (NumberIn > 250)
        {
          gotError = true;
          CErrors.invalidSelectionParameterTopEntries(Errors, 0);
        }
        if (reportType == 1) {
          if (reportSpan == 1)
          {
            if (NumberIn > 1)
            {
              gotError = true;
              CErrors.invalidSelectionParameterTopEntries(Errors, 1);
            }
          }
          else if (NumberIn > 10)
          {
            gotError = true;
            CErrors.invalidSelectionParameterTopEntries(Errors, 2);
          }
        }
        // The three top-N reports need a positive count; 0 here also covers a missing or
        // non-numeric NumberToDo.
        if ((NumberIn == 0) && 
          ((servletLocaleBundle.compareTo(reportNameToDo, "BytesbyApplication") == 0) || 
          (servletLocaleBundle.compareTo(reportNameToDo, "TopClients(Bytes)") == 0) || 
          (servletLocaleBundle.compareTo(reportNameToDo, "SessionsbyApplication") == 0)))
        {
          CErrors.invalidSelectionParameterTopEntries(Errors, 3);
          gotError = true;
        }
        // The two usage-detail reports have no graph form.
        if (((servletLocaleBundle.compareTo(reportNameToDo, "ApplicationUsageDetails") == 0) || 
          (servletLocaleBundle.compareTo(reportNameToDo, "ClientUsageDetails") == 0)) && (reportType == 1))
        {
          CErrors.graphOptionNotAvailable(Errors);
          gotError = true;
        }
        if (reportNameToDo.compareTo("ApplicationUsageDetails") == 0) {
          if (applicationToDo.length() == 0)
          {
            CErrors.applicationNameNotEntered(Errors);
            gotError = true;
          }
          else
          {
            // The application name is upper-cased before it reaches the report builder.
            applicationToDo = applicationToDo.toUpperCase();
          }
        }
        if ((reportNameToDo.compareTo("ClientUsageDetails") == 0) && 
          (addressToDo.length() == 0))
        {
          CErrors.ipAddressNotEntered(Errors);
          gotError = true;
        }
        if (reportNameToDo.length() == 0)
        {
          CErrors.invalidReportName(Errors);
          gotError = true;
        }
        if (gotError) {
          // The error page replaces the report body, but the menu and page shell below are still
          // built around it.
          page = CErrors.formatError(Errors[0], Errors[1], "592", company);
        }
        if (!gotError)
        {
          // Dispatch uses exact String.compareTo on the report name. Names are distinct, so at
          // most one branch runs. With no match, page stays empty and optionsKey stays null.
          if (reportNameToDo.compareTo("BytesbyApplication") == 0)
          {
            page = BytesByApplication.getTopApplsBytes(hostName, startDay, 
              startJulDay, startMonth, 
              startYear, 
              startHour, 
              endHour, 
              NumberIn, 
              reportType, 
              reportSpan, 
              session, 
              numDataPoints);
            

            title = (String)resourceTable.get("bytesByApplication");
            
            optionsKey = "3.0.";
          }
          if (reportNameToDo.compareTo("TopClients(Bytes)") == 0)
          {
            page = TopClients.getTopClientsBytes(hostName, startDay, 
              startJulDay, 
              startMonth, 
              startYear, 
              startHour, 
              endHour, 
              NumberIn, 
              reportType, 
              reportSpan, 
              session, dnsToDo, 
              numDataPoints);
            
            title = (String)resourceTable.get("topClients");
            
            optionsKey = "3.0.";
          }
          if (reportNameToDo.compareTo("SessionsbyApplication") == 0)
          {
            page = SessionsByApplication.getTopApplsSessions(hostName, 
              startDay, 
              startJulDay, 
              startMonth, 
              startYear, 
              startHour, 
              endHour, 
              NumberIn, 
              reportType, 
              reportSpan, 
              session, 
              numDataPoints);
            
            title = (String)resourceTable.get("sessionsByApplication");
            
            optionsKey = "3.0.";
          }
          if (reportNameToDo.compareTo("ResponseTimeforNetwork") == 0)
          {
            page = ResponseTimeForNetwork.getNetworkRT(hostName, startDay, 
              startJulDay, 
              startMonth, 
              startYear, 
              startHour, 
              endHour, 
              NumberIn, 
              reportType, 
              reportSpan, 
              session, 
              numDataPoints);
            
            title = (String)resourceTable.get("responseTimeForNetwork");
            
            optionsKey = "3.0.";
          }
          // This branch and the two usage-detail branches leave optionsKey null for the menu.
          if (reportNameToDo.compareTo("ResponseTimeforResource") == 0)
          {
            page = ResponseTimeForResource.SelectResource(hostName, 
              startDay, 
              startJulDay, 
              startMonth, 
              startYear, 
              startHour, 
              endHour, 
              NumberIn, 
              reportType, 
              reportSpan, 
              session, 
              numDataPoints);
            
            title = (String)resourceTable.get("responseTimeForResource");
          }
          if (reportNameToDo.compareTo("ApplicationUsageDetails") == 0)
          {
            page = ApplicationUsageDetails.getApplUsageDetails(hostName, 
              startDay, 
              startJulDay, 
              startMonth, 
              startYear, 
              startHour, 
              endHour, 
              NumberIn, 
              reportType, 
              reportSpan, 
              applicationToDo, dnsToDo, session);
            
            title = (String)resourceTable.get("applicationUsageDetails");
          }
          if (reportNameToDo.compareTo("ClientUsageDetails") == 0)
          {
            page = ClientUsageDetails.getClientUsageDetails(hostName, startDay, 
              startJulDay, 
              startMonth, 
              startYear, 
              startHour, 
              endHour, 
              NumberIn, 
              reportType, 
              reportSpan, 
              addressToDo, session);
            
            // The client address comes from the request, so it is HTML-escaped before it is put
            // into the localized title pattern.
            Object[] msgArg = { escapeHtml(addressToDo) };
            title = MessageFormat.format((String)resourceTable.get(
              "clientUsageDetails"), msgArg);
          }
          // Builds an input form rather than a report; it posts the parsed selection as hidden
          // fields to the ServiceLevelForResponseTime servlet.
          if (reportNameToDo.compareTo("ServiceLevelforResponseTime") == 0)
          {
            page
              .append(new StringBuffer()
              .append("<form action=")
              .append(res.encodeURL(new StringBuffer()
              .append(company)
              .append("/servlet/ServiceLevelForResponseTime")
              .toString()))
              .append(" method=GET>")
              .toString());
            // The host name is escaped and quoted because it is free text from the request; the
            // other hidden values are numbers.
            page.append(new StringBuffer()
              .append("<input type=hidden name=HostName value=\"")
              .append(escapeHtml(hostName))
              .append("\">")
              .toString());
            
            page.append(new StringBuffer()
              .append("<input type=hidden name=StartDay value=")
              .append(startDay)
              .append(">")
              .toString());
            page.append(new StringBuffer()
              .append("<input type=hidden name=StartJulDay value=")
              .append(startJulDay)
              .append(">")
              .toString());
            page.append(new StringBuffer()
              .append("<input type=hidden name=StartMonth value=")
              .append(startMonth)
              .append(">")
              .toString());
            page.append(new StringBuffer()
              .append("<input type=hidden name=StartYear value=")
              .append(startYear)
              .append(">")
              .toString());
            page.append(new StringBuffer()
              .append("<input type=hidden name=StartHour value=")
              .append(startHour)
              .append(">")
              .toString());
            
            // The end day, month and year are sent as they stand; nothing in this method assigns
            // them after their initial 0.
            page.append(new StringBuffer()
              .append("<input type=hidden name=EndJulDay value=")
              .append(endJulDay)
              .append(">")
              .toString());
            page.append(new StringBuffer()
              .append("<input type=hidden name=EndMonth value=")
              .append(endMonth)
              .append(">")
              .toString());
            page.append(new StringBuffer()
              .append("<input type=hidden name=EndYear value=")
              .append(endYear)
              .append(">")
              .toString());
            page.append(new StringBuffer()
              .append("<input type=hidden name=EndHour value=")
              .append(endHour)
              .append(">")
              .toString());
            
            page.append(new StringBuffer()
              .append("<input type=hidden name=ReportType value=")
              .append(reportType)
              .append(">")
              .toString());
            page.append(new StringBuffer()
              .append("<input type=hidden name=ReportSpan value=")
              .append(reportSpan)
              .append(">")
              .toString());
            
            page.append("<center><br><table cellspacing=0 cellpadding=0 border=0>");
            
            page.append(new StringBuffer()
              .append("<tr><td><small><b>")
              .append((String)resourceTable.get("compareThresholdTo"))
              .append("</b></small></td></tr>")
              .toString());
            // Defaults for the form: compare to Average, all packet sizes, and a threshold of 250.
            page
              .append(new StringBuffer()
              .append("<tr><td><table><tr><td><INPUT Type=radio name=CompareTo value=Minimum><small>")
              .append((String)resourceTable.get("minimumResponseTime"))
              .append("</td>")
              .toString());
            page.append("<td width=50>&nbsp;</td>");
            page
              .append(new StringBuffer()
              .append("<td><INPUT Type=radio name=CompareTo value=Average checked><small>")
              .append((String)resourceTable.get("averageResponseTime"))
              .append("</td>")
              .toString());
            page.append("<td width=50>&nbsp;</td>");
            page
              .append(new StringBuffer()
              .append("<td><INPUT Type=radio name=CompareTo value=Maximum><small>")
              .append((String)resourceTable.get("maximumResponseTime"))
              .append("</td></tr></table>")
              .append("</td></tr>")
              .toString());
            
            page.append(new StringBuffer()
              .append("<tr><td><br><b><small>")
              .append((String)resourceTable.get("selectPacketSizes"))
              .append("</b></small></td></tr>")
              .toString());
            page
              .append(new StringBuffer()
              .append("<tr><td><table><tr><td><INPUT Type=radio name=PacketSizes value=All checked><small>")
              .append((String)resourceTable.get("allPackets"))
              .append("</td>")
              .toString());
            page.append("<td width=50>&nbsp;</td>");
            page
              .append(new StringBuffer()
              .append("<td><INPUT Type=radio name=PacketSizes value=256><small>")
              .append((String)resourceTable.get("256BytePackets"))
              .append("</td>")
              .toString());
            page.append("<td width=50>&nbsp;</td>");
            page
              .append(new StringBuffer()
              .append("<td><INPUT Type=radio name=PacketSizes value=512><small>")
              .append((String)resourceTable.get("512BytePackets"))
              .append("</td>")
              .toString());
            page.append("<td width=50>&nbsp;</td>");
            page
              .append(new StringBuffer()
              .append("<td><INPUT Type=radio name=PacketSizes value=1024><small>")
              .append((String)resourceTable.get("1024BytePackets"))
              .append("</td>")
              .toString());
            page.append("<td width=50>&nbsp;</td>");
            page
              .append(new StringBuffer()
              .append("<td><INPUT Type=radio name=PacketSizes value=2048><small>")
              .append((String)resourceTable.get("2048BytePackets"))
              .append("</td></tr></table>")
              .append("</td></tr>")
              .toString());
            
            page.append(new StringBuffer()
              .append("<tr><td><br>")
              .append("<table><tr><td><small><b>")
              .append((String)resourceTable.get("responseTimeThreshold"))
              .append("</b></small></td>")
              .toString());
            page.append("<td width=10>&nbsp;</td>");
            page
              .append(
              "<td><input type=text size=5 name=\"Threshold\" value=250></td></tr>")
              .append("</table></td></tr>");
            
            page
              .append(new StringBuffer()
              .append("<tr><td><br><INPUT TYPE=\"submit\" Value=\"")
              .append((String)resourceTable.get("submit"))
              .append("\"></td></tr>")
              .append("</table></center>").toString());
            
            page.append("</form>");
            
            optionsKey = "3.0.";
          }
        }
        // The page title comes from the branch that ran, or the generic "title" resource when none
        // did or validation failed.
        outBuffer.append(new StringBuffer()
          .append("<HTML><HEAD><TITLE>")
          .append(title)
          .append("</TITLE></HEAD><BODY>")
          .toString());
        StringBuffer menu = new StringBuffer(500);
        // Menu.setupHistory fills the supplied buffer. The buffer is cleared and dropped once its
        // content has been copied into the page.
        Menu.setupHistory(res, 
          session, hostName, title, true, "History", 
          optionsKey, 
          menu);
        
        outBuffer.append(menu);
        menu.setLength(0);
        menu = null;
        
        outBuffer.append(page);
        outBuffer.append("</BODY></HTML>");
        

        // The finished page buffer is kept in the session under "htmlBuffer" as well as being sent
        // to the client.
        session.setAttribute("htmlBuffer", outBuffer);
        out.println(outBuffer);
        out.close();
        return;
      }
      // Reached when the host's session entries are missing or the user check returned true; the
      // report-error page gets the host name and code -5.
      res.sendRedirect(CFunctions.filterURL(new StringBuffer()
        .append("/jsp/reporterror.jsp?HostName=")
        .append(hostName)
        .append("&ErrCode=")
        .append(-5)
        .toString(), company));
    }
    else
    {
      // Reached only when setup threw, e.g. no usable session or writer.
      res.sendRedirect("Logon");
    }
  }
  
  /**
   * Replaces the five HTML-special characters with entities in a single pass, so entities it
   * produces are never escaped again; e.g. a<"b becomes a&lt;&quot;b. Null in gives null out.
   */
  private static String escapeHtml(String text)
  {
    if (text == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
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
}
