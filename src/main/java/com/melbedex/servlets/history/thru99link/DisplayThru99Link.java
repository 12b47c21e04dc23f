/*
 * Serves a thru99 link history report as HTML for one host. doPost forwards to doGet, which builds
 * a locale bundle and looks up the host's address, port and access in the session. It then checks
 * the user and reads and validates dates, hours, span, link name and eight in/out threshold
 * numbers from the request. Valid input becomes start and end year, day-of-year and hour values
 * that LinkViewThru99HistoryBean.getData uses to fetch rows, and writePage prints either those
 * rows or an error page under the history menu. The fields carry per-request state from doGet into
 * writePage, so doGet must set them first; SingleThreadModel keeps one request at a time per
 * instance.
 */
package com.melbedex.servlets.history.thru99link;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;
import com.melbedex.util.bean.CErrorsBean;
import com.melbedex.util.bean.LinkViewThru99HistoryBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.MessageFormat;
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

/**
* Servlet that displays the hourly or daily thru99 link history report.
*/
public class DisplayThru99Link extends HttpServlet implements SingleThreadModel
{

  /**
   * Built per request from the response, request, resource table and property file list; it
   * supplies the session, writer, locale and name comparisons used below.
   */
  private ServletLocaleBundle servletLocaleBundle;

  /**
   * Localized strings keyed by resource names such as startDate or thru99LinkHourlyReport, read by
   * both doGet and writePage.
   */
  private Hashtable resourceTable;

  /**
   * Session from the bundle; it holds host address, port and access under keys prefixed with the
   * host name, and writePage passes it to the menu builder.
   */
  private HttpSession session;

  /**
   * Writer for the whole page; writePage closes it, so nothing can be written after that call.
   */
  private PrintWriter out;

  /**
   * Set when setup or session lookups fail, or when the user check reports failure; it steers
   * doGet to one of its two redirects.
   */
  private boolean abort;

  /**
   * Value of the ReportSpan parameter, Daily or Hourly, kept as a field because writePage reads it
   * to pick the first column heading. It is only reassigned when the request carries that
   * parameter.
   */
  private String reportSpan = null;

  /**
   * Handle the POST request.
   * @param req the request
   * @param res the response
   * @exception ServletException If a servlet exception occurs.
   * @exception IOException If an I/O exception occurs.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    // POST shares GET's handling, so form fields may arrive either way.
    doGet(req, res);
  }

  /**
   * Handle the GET request.
   * @param req the request
   * @param res the response
   * @exception ServletException If a servlet exception occurs.
   * @exception IOException If an I/O exception occurs.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    String company = null;
    Locale locale = null;
    GregorianCalendar calendar = null;
    java.util.Date startDate = null;
    java.util.Date endDate = null;
    String datePatternUntranslated = null;
    String hostName = null;
    String hostToDo = null;
    String portToDo = null;
    String access = null;
    // Starting port value, replaced by the session port once that parses.
    short portNum = 5050;
    try
    {
      // A fresh table per request, handed to the bundle constructor together with the three
      // property file names listed next.
      resourceTable = new Hashtable();
      String propsFiles[] =
        {
          "resources.com.melbedex.servlets.history.HistoryMenu",
          "resources.com.melbedex.servlets.report.ReportServlet",
          "resources.jsp.monitor.JSPLinkview",};
      servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable,
        propsFiles);
      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();
      // The context path is passed on as the company value to URL filtering, error pages and
      // writePage.
      company = req.getContextPath();
      locale = servletLocaleBundle.getLocale();
      // Both dates default to the same current instant, so when neither StartDate nor EndDate is
      // sent they compare equal in the hourly span check.
      calendar = new GregorianCalendar();
      startDate = calendar.getTime();
      endDate = calendar.getTime();
      abort = false;
    }
    catch (NullPointerException npe)
    {
      // A null anywhere in setup ends in the redirect to Logon at the bottom of doGet.
      abort = true;
    }
    if (!abort)
    {
      // Untranslated short date pattern for the locale, later handed to the date and time merge.
      datePatternUntranslated = Localizer.getShortDatePattern(locale, false);
      hostName = req.getParameter("HostName");
      // fetching the values from the session
      try
      {
        // Each attribute key is the host name plus a suffix; for example, host alpha uses
        // alpha-HostAddress, alpha-Port and alpha-Access. Any missing attribute throws
        // NullPointerException on toString and sets abort.
        hostToDo = session.getAttribute(hostName + "-HostAddress")
          .toString();
        portToDo = session.getAttribute(hostName + "-Port").toString();
        portNum = Short.parseShort(portToDo);
        access = session.getAttribute(hostName + "-Access").toString();
      }
      catch (NullPointerException npe)
      {
        abort = true;
      }
      if (!abort)
      {
        // The returned flag replaces abort, so true here sends the request to the error JSP with
        // code -5.
        abort = CFunctions.gotUserIdNew(hostToDo, portNum,
          session, req);
      }
      if (!abort)
      {
        short reportSpanNum = 0;
        String startDateStr = null;
        String endDateStr = null;
        String startHourStr = null;
        String endHourStr = null;
        // Empty by default, so a request without LinkName passes an empty name to getData.
        String linkName = new String();
        // 0 means tabular; the ReportType value Graph sets 1, which is rejected after the loop.
        int reportType = 0;
        // Eight threshold values, G and L pairs for bytes and throughput in each direction; blank
        // or absent parameters leave them at 0.
        int bytesInG = 0;
        int bytesInL = 0;
        int thruputInG = 0;
        int thruputInL = 0;
        int bytesOutG = 0;
        int bytesOutL = 0;
        int thruputOutG = 0;
        int thruputOutL = 0;
        boolean gotError = false;
        // Two message slots filled by the CErrors helpers and passed to formatError when gotError
        // is set.
        String[] errors = new String[2];
        Enumeration values = req.getParameterNames();
        String tempStr = null;
        // extract values from the request object
        while (values.hasMoreElements())
        {
          String name = (String)values.nextElement();
          if (servletLocaleBundle.compareTo(name, "StartDate") == 0)
          {
            startDateStr = req.getParameter(name);
            // Whitespace-only input becomes null, so it counts as not given.
            if (!(startDateStr == null) & (startDateStr.trim().length() == 0))
              startDateStr = null;
            if (startDateStr != null)
            {
              try
              {
                // On success the parsed date replaces startDate, which the hourly span check
                // compares with endDate; a parse failure records a format error but the loop keeps
                // reading.
                startDate = Localizer.parseLocalDate(startDateStr,
                  startDate, DateFormat.SHORT, locale);
              }
              catch (ParseException pe)
              {
                CErrors.invalidVariableFormat(errors,
                  (String)resourceTable.get("startDate"));
                gotError = true;
              }
            }
          }
          else if (servletLocaleBundle.compareTo(name, "EndDate") == 0)
          {
            endDateStr = req.getParameter(name);
            if (!(endDateStr == null) & (endDateStr.trim().length() == 0))
              endDateStr = null;
            if (endDateStr != null)
            {
              try
              {
                endDate = Localizer.parseLocalDate(endDateStr,
                  endDate, DateFormat.SHORT, locale);
              }
              catch (ParseException pe)
              {
                CErrors.invalidVariableFormat(errors,
                  (String)resourceTable.get("endDate"));
                gotError = true;
              }
            }
          }
          else if (servletLocaleBundle.compareTo(name, "StartHour") == 0)
          {
            // Hour strings are only trimmed to null here; the range and number checks happen after
            // the loop.
            startHourStr = req.getParameter(name);
            if (!(startHourStr == null)
              && (startHourStr.trim().length() == 0))
              startHourStr = null;
          }
          else if (servletLocaleBundle.compareTo(name, "EndHour") == 0)
          {
            endHourStr = req.getParameter(name);
            if (!(endHourStr == null)
              && (endHourStr.trim().length() == 0))
              endHourStr = null;
          }
          else if (servletLocaleBundle.compareTo(name, "ReportSpan") == 0)
          {
            // Only the first value counts if ReportSpan repeats.
            reportSpan = req.getParameterValues(name)[0];
          }
          else if (servletLocaleBundle.compareTo(name, "ReportType") == 0)
          {
            String reportTypeStr = req.getParameter(name);
            // Any other value leaves reportType at 0.
            if (servletLocaleBundle.compareTo(reportTypeStr, "Graph") == 0)
            {
              reportType = 1;
            }
          }
          else if (servletLocaleBundle.compareTo(name, "BytesInG") == 0)
          {
            // A blank value keeps the default 0, while a non-integer such as 12k records a numeric
            // error named by the bytesIn resource. The other seven threshold branches follow the
            // same pattern.
            tempStr = req.getParameter(name);
            if (tempStr == null || tempStr.trim().length() == 0)
            {
            }
            else
            {
              try
              {
                bytesInG = Integer.parseInt(tempStr);
              }
              catch (NumberFormatException nfe)
              {
                CErrors.invalidNumericEntered(errors,
                  (String)resourceTable.get("bytesIn"));
                gotError = true;
              }
            }
          }
          else if (servletLocaleBundle.compareTo(name, "ThruputInG") == 0)
          {
            tempStr = req.getParameter(name);
            if (tempStr == null || tempStr.trim().length() == 0)
            {
            }
            else
            {
              try
              {
                thruputInG = Integer.parseInt(tempStr);
              }
              catch (NumberFormatException nfe)
              {
                CErrors.invalidNumericEntered(errors,
                  (String)resourceTable.get("throughputIn"));
                gotError = true;
              }
            }
          }
          else if (servletLocaleBundle.compareTo(name, "BytesOutG") == 0)
          {
            tempStr = req.getParameter(name);
            if (tempStr == null || tempStr.trim().length() == 0)
            {
            }
            else
            {
              try
              {
                bytesOutG = Integer.parseInt(tempStr);
              }
              catch (NumberFormatException nfe)
              {
                CErrors.invalidNumericEntered(errors,
                  (String)resourceTable.get("bytesOut"));
                gotError = true;
              }
            }
          }
          else if (servletLocaleBundle.compareTo(name, "ThruputOutG") == 0)
          {
            tempStr = req.getParameter(name);
            if (tempStr == null || tempStr.trim().length() == 0)
            {
            }
            else
            {
              try
              {
                thruputOutG = Integer.parseInt(tempStr);
              }
              catch (NumberFormatException nfe)
              {
                CErrors.invalidNumericEntered(errors,
                  (String)resourceTable.get("throughputOut"));
                gotError = true;
              }
            }
          }
          else if (servletLocaleBundle.compareTo(name, "BytesInL") == 0)
          {
            tempStr = req.getParameter(name);
            if (tempStr == null || tempStr.trim().length() == 0)
            {
            }
            else
            {
              try
              {
                bytesInL = Integer.parseInt(tempStr);
              }
              catch (NumberFormatException nfe)
              {
                CErrors.invalidNumericEntered(errors,
                  (String)resourceTable.get("bytesIn"));
                gotError = true;
              }
            }
          }
          else if (servletLocaleBundle.compareTo(name, "ThruputInL") == 0)
          {
            tempStr = req.getParameter(name);
            if (tempStr == null || tempStr.trim().length() == 0)
            {
            }
            else
            {
              try
              {
                thruputInL = Integer.parseInt(tempStr);
              }
              catch (NumberFormatException nfe)
              {
                CErrors.invalidNumericEntered(errors,
                  (String)resourceTable.get("throughputIn"));
                gotError = true;
              }
            }
          }
          else if (servletLocaleBundle.compareTo(name, "BytesOutL") == 0)
          {
            tempStr = req.getParameter(name);
            if (tempStr == null || tempStr.trim().length() == 0)
            {
            }
            else
            {
              try
              {
                bytesOutL = Integer.parseInt(tempStr);
              }
              catch (NumberFormatException nfe)
              {
                CErrors.invalidNumericEntered(errors,
                  (String)resourceTable.get("bytesOut"));
                gotError = true;
              }
            }
          }
          else if (servletLocaleBundle.compareTo(name, "ThruputOutL") == 0)
          {
            tempStr = req.getParameter(name);
            if (tempStr == null || tempStr.trim().length() == 0)
            {
            }
            else
            {
              try
              {
                thruputOutL = Integer.parseInt(tempStr);
              }
              catch (NumberFormatException nfe)
              {
                CErrors.invalidNumericEntered(errors,
                  (String)resourceTable.get("throughputOut"));
                gotError = true;
              }
            }
          }
          else if (servletLocaleBundle.compareTo(name, "LinkName") == 0)
          {
            // Upper-cased before use, so input such as link1 is sent as LINK1.
            linkName = req.getParameter(name);
            linkName = linkName.toUpperCase();
          }
        } // end while

        // Graph output is refused here with an invalid-option message naming the graph and report
        // choices, so only the table can be produced.
        if (!gotError && reportType == 1)
        {
          CErrors.invalidOption(errors,
            (String)resourceTable.get("showGraph"), (String)resourceTable
              .get("showReport"));
          gotError = true;
        }
        // additional error checks.
        if (!gotError && startHourStr != null)
        {
          int startHour = 0;
          try
          {
            startHour = Integer.parseInt(startHourStr);
            if (startHour < 0 || startHour > 23)
            {
              CErrors.invalidVariableEntered(errors,
                (String)resourceTable.get("startHour"), "0", "23");
              gotError = true;
            }
          }
          catch (NumberFormatException nfe)
          {
            CErrors.invalidVariableFormat(errors,
              (String)resourceTable.get("startHour"));
            gotError = true;
          }
        }
        if (!gotError && endHourStr != null)
        {
          int endHour = 0;
          try
          {
            endHour = Integer.parseInt(endHourStr);
            if (endHour < 0 || endHour > 23)
            {
              CErrors.invalidVariableEntered(errors,
                (String)resourceTable.get("endHour"), "0", "23");
              gotError = true;
            }
          }
          catch (NumberFormatException nfe)
          {
            CErrors.invalidVariableFormat(errors,
              (String)resourceTable.get("endHour"));
            gotError = true;
          }
        }
        // An hourly report must cover one day: start 1/5 and end 1/6 give different Date strings
        // and trigger the span error, while omitting both dates leaves the equal defaults.
        if (!gotError && reportSpan.compareTo("Hourly") == 0
          && servletLocaleBundle.compareTo(startDate.toString(),
          endDate.toString()) != 0)
        {
          CErrors.invalidSpanForThru99HourlyReport(errors);
          gotError = true;
        }

        // Holds the error page built below when validation fails.
        StringBuffer page = new StringBuffer(500);
        // verifyTotalDateAndTime fills slot 0 with the start and slot 1 with the end as Date
        // objects; a null slot marks that side as badly formatted.
        Object dateInMilliSecArr[] = new Object[2];
        if (!gotError)
        {
          CFunctions.verifyTotalDateAndTime(startDateStr, endDateStr,
            startHourStr, endHourStr, dateInMilliSecArr, "23",
            datePatternUntranslated, "k");
          if (dateInMilliSecArr[0] == null)
          {
            CErrors.invalidVariableFormat(errors,
              (String)resourceTable.get("startDate"));
            gotError = true;
          }
          else if (dateInMilliSecArr[1] == null)
          {
            CErrors.invalidVariableFormat(errors,
              (String)resourceTable.get("endDate"));
            gotError = true;
          }
          else
          {
            // Its result replaces gotError, so a rejected interval leads to the error page with
            // whatever messages it put in errors.
            gotError = CFunctions.verifyDateAndTimeInterval(
              dateInMilliSecArr, errors, Integer.MAX_VALUE);
          }
        }
        String captionStr;
        String title;
        // The title is picked before the error branch so error pages carry it too; any span other
        // than Hourly gets the daily title.
        if (reportSpan.compareTo("Hourly") == 0)
        {
          title = resourceTable.get("thru99LinkHourlyReport")
            .toString();
        }
        else
        {
          title = resourceTable.get("thru99LinkDailyReport")
            .toString();
        }
        captionStr = title;
        if (gotError)
        {
          // reportSpanNum is still 0 here, but writePage prints this page and skips the table
          // because the page is non-null.
          page = CErrors.formatError(errors[0], errors[1], "592", company);
          writePage(res, resourceTable, locale, null, out, title, captionStr,
            reportSpanNum, hostToDo, hostName, portToDo, access, company, page);
        }
        else
        {
          short startHour = 0;
          short startDay = 0;
          short startJulDay = 0;
          short startMonth = 0;
          short startYear = 0;
          short endHour = 0;
          short endDay = 0;
          short endJulDay = 0;
          short endMonth = 0;
          short endYear = 0;
          String resourceKey = "dailyInterval";
          // Each end is split into day of month, day of year, month, year and hour, narrowed to
          // short for getData and the caption.
          startDay = (short)CFunctions.getDateFromDate((java.util.Date)dateInMilliSecArr[0]);
          startJulDay = (short)CFunctions.getDayOfYearFromDate((java.util.Date)dateInMilliSecArr[0]);
          startMonth = (short)CFunctions.getMonthFromDate((java.util.Date)dateInMilliSecArr[0]);
          startYear = (short)CFunctions.getYearFromDate((java.util.Date)dateInMilliSecArr[0]);
          startHour = (short)CFunctions.getHourOfDayFromDate((java.util.Date)dateInMilliSecArr[0]);
          endDay = (short)CFunctions.getDateFromDate((java.util.Date)dateInMilliSecArr[1]);
          endJulDay = (short)CFunctions.getDayOfYearFromDate((java.util.Date)dateInMilliSecArr[1]);
          endMonth = (short)CFunctions.getMonthFromDate((java.util.Date)dateInMilliSecArr[1]);
          endYear = (short)CFunctions.getYearFromDate((java.util.Date)dateInMilliSecArr[1]);
          endHour = (short)CFunctions.getHourOfDayFromDate((java.util.Date)dateInMilliSecArr[1]);
          // getData and writePage take the span as a number: 3 for Daily and 2 for Hourly, while
          // any other span leaves 0.
          if (reportSpan.compareTo("Daily") == 0)
          {
            reportSpanNum = 3;
          }
          else if (reportSpan.compareTo("Hourly") == 0)
          {
            reportSpanNum = 2;
            // Hourly reports are fetched for the start day only, so the end day of year is forced
            // to match it.
            endJulDay = startJulDay;
            resourceKey = "hourlyInterval";
          }

          String startD = Localizer.getCustomLocalShortDate(startMonth,
            startDay, startYear, locale);
          String endD = Localizer.getCustomLocalShortDate(endMonth, endDay,
            endYear, locale);

          // The caption appends the localized interval after a non-breaking space: dailyInterval
          // filled with the start and end dates, or hourlyInterval with the start date plus start
          // and end times.
          if (reportSpan.compareTo("Daily") == 0)
          {
            Object msgArgs[] =
              {startD, endD};
            captionStr = captionStr
              + "&nbsp;"
              + MessageFormat.format((String)resourceTable.get("dailyInterval"),
                msgArgs);
          }
          else if (reportSpan.compareTo("Hourly") == 0)
          {
            // Times are formatted with minute 0 since only whole hours are used.
            String startTime = Localizer.getShortLocalTime(String
              .valueOf(startHour), "0", locale);
            String endTime = Localizer.getShortLocalTime(String.valueOf(endHour),
              "0", locale);

            Object msgArgs[] =
              {startD, startTime, endTime};
            captionStr = captionStr
              + "&nbsp;"
              + MessageFormat.format((String)resourceTable
                .get("hourlyInterval"), msgArgs);
          }
          LinkViewThru99HistoryBean linkThru99 = new LinkViewThru99HistoryBean();
          // A positive code means rows were fetched and the table is written; zero or less is
          // turned into an error page by CErrorsBean.
          int errCode = linkThru99.getData(hostToDo, portNum, reportSpanNum,
            startYear, startJulDay, endYear, endJulDay, startHour, endHour,
            linkName, bytesInG, bytesInL, thruputInG, thruputInL, bytesOutG,
            bytesOutL, thruputOutG, thruputOutL);
          if (errCode > 0)
          {
            writePage(res, resourceTable, locale, linkThru99, out, title,
              captionStr, reportSpanNum, hostToDo, hostName, portToDo, access,
              company, null);
          }
          else
          {
            CErrorsBean error = new CErrorsBean();
            StringBuffer errPage = error.getPage(errCode, "EEThru99",
              hostToDo, portNum, "592", company, null);
            writePage(res, resourceTable, locale, linkThru99, out, title,
              captionStr, reportSpanNum, hostToDo, hostName, portToDo, access,
              company, errPage);
          }
        }
      }
      else
      {
        // Reached when session data is missing or the user check fails; the host name is
        // URL-encoded, and an absent one becomes empty.
        res.sendRedirect(CFunctions.filterURL(
          "/jsp/reporterror.jsp?HostName=" + (hostName == null ? "" : URLEncoder.encode(hostName, "UTF-8")) + "&ErrCode="
            + (-5), company));
      }
    }
    else
    {
      // Setup failed, so the client is sent to Logon, resolved relative to this request's path.
      res.sendRedirect("Logon");
    }
  }

  /**
   * Writes the report table, or the given error page, to the output.
   * @param res
   * @param resourceTable
   * @param locale
   * @param linkThru99
   * @param out
   * @param title
   * @param captionStr
   * @param reportType
   * @param hostToDo
   * @param hostName
   * @param portToDo
   * @param access
   * @param company
   * @param errPage
   */
  public void writePage(HttpServletResponse res, Hashtable resourceTable,
    Locale locale, LinkViewThru99HistoryBean linkThru99, PrintWriter out,
    String title, String captionStr, short reportType, String hostToDo,
    String hostName, String portToDo, String access, String company,
    StringBuffer errPage)
  {
    // Relies on the reportSpan and session fields set by doGet, and ends by closing out, so it
    // must be the last write for the request.
    out.println("<html><head><title>");
    out.println(title);
    out.println("</title></head><body>");
    StringBuffer menu = new StringBuffer(500);
    // The menu helper writes the history menu for this host into the buffer, which is printed and
    // then released.
    Menu.setupHistory(res, session, hostName, title, false,
      "Thru99LinkHistory", null, menu);
    out.println(menu);
    menu.setLength(0);
    menu = null;
    if (errPage == null)
    {
      // This table path needs a non-null linkThru99 whose data has already been fetched.
      out.println("<td><small></small></td>");
      out.println("<center><br><table cellspacing=0 cellpadding=3 border=2>");
      out.println("<caption align=\"left\"><b>" + captionStr
        + "</b></caption>");
      // Only Daily gives a Date heading and every other span gets Time; the rows below switch on
      // the numeric reportType instead.
      if (reportSpan.compareTo("Daily") == 0)
      {
        out.println("<th><small>" + resourceTable.get("date") + "</small></th>");
      }
      else
      {
        out.println("<th><small>" + resourceTable.get("time") + "</small></th>");
      }
      out.println("<th><small>" + resourceTable.get("linkName")
        + "</small></th>");
      out.println("<th><small>" + resourceTable.get("ipAddress")
        + "</small></th>");
      out.println("<th><small>" + resourceTable.get("bytesIn")
        + "</small></th>");
      out.println("<th><small>" + resourceTable.get("throughputIn")
        + "&nbsp;" + resourceTable.get("bytesPerSecond").toString()
        + "</small></th>");
      out.println("<th><small>" + resourceTable.get("bytesOut")
        + "</small></th>");
      out.println("<th><small>" + resourceTable.get("throughputOut")
        + "&nbsp;" + resourceTable.get("bytesPerSecond").toString()
        + "</small></th>");
      int noEntries = linkThru99.getNumberOfEntries();
      short year = 0;
      short julDay = 0;
      short hour = 0;
      NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
      // Whole numbers only, grouped per locale; for example, 1234567 prints as 1,234,567 under an
      // English locale.
      numberFormatter.setMaximumFractionDigits(0);
      for (int i = 0; i < noEntries; i++)
      {
        // Span 3 shows the entry's day of year and year as a local short date; span 2 shows the
        // entry's hour at minute 0.
        if (reportType == 3)
        {
          year = linkThru99.getYearForEntry(i);
          julDay = linkThru99.getDayForEntry(i);
          out.println("<tr><td><small>"
            + Localizer.getCustomLocalShortDate(String.valueOf(julDay), String
              .valueOf(year), locale) + "</small></td>");
        }
        else if (reportType == 2)
        {
          hour = linkThru99.getHourForEntry(i);
          out.println("<tr><td><small>"
            + Localizer.getShortLocalTime(String.valueOf(hour), "0", locale)
            + "</small></td>");
        }
        // Link names and addresses come from the bean and are escaped before they go into the
        // HTML.
        out.println("<td><small>" + escapeHtml(linkThru99.getLinkNameForEntry(i))
          + "</small></td>");
        out.println("<td><small>" + escapeHtml(linkThru99.getIPAddressForEntry(i))
          + "</small></td>");
        out.println("<td align=\"right\"><small>"
          + numberFormatter.format(linkThru99.getBytesInForEntry(i))
          + "</small></td>");
        out.println("<td align=\"right\"><small>"
          + numberFormatter.format(linkThru99.getBytesInThroughputForEntry(i))
          + "</small></td>");
        out.println("<td align=\"right\"><small>"
          + numberFormatter.format(linkThru99.getBytesOutForEntry(i))
          + "</small></td>");
        out.println("<td align=\"right\"><small>"
          + numberFormatter.format(linkThru99.getBytesOutThroughputForEntry(i))
          + "</small></td>");
      }
      out.println("</table></center>");
    }
    else
    {
      // The error page takes the place of the whole table.
      out.println(errPage);
    }
    out.println("</body></html>");
    // Closing out ends the response body.
    out.close();
  }

  /**
   * Replaces the five HTML-special characters with entities, so a<b&c becomes a&lt;b&amp;c; a null
   * value yields the text null.
   */
  private static String escapeHtml(Object value)
  {
    String s = String.valueOf(value);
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
}
