/*
 * Builds a VTAM buffer pool history report page for one host. doGet sets up a locale bundle,
 * session and writer, then reads the host's address, port and access from session attributes named
 * after the HostName parameter, and checks the user id. Next it reads the date, hour, report and
 * pool parameters, validates them and derives an end day and hour from the start. It asks
 * BufferPoolDetail or BufferPoolInfo for the report body and wraps that body with a title and
 * history menu into HTML. The page is kept in the session as "htmlBuffer" and printed; failed
 * setup redirects to Logon, and a failed host or user check redirects to the error page.
 */
package com.melbedex.servlets.history.vtam;

import com.melbedex.history.vtam.BufferPoolDetail;
import com.melbedex.history.vtam.BufferPoolInfo;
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
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The fields hold per-request state that doGet resets. Implementing SingleThreadModel asks the
 * container not to run two requests through one instance at once, and that shared state depends on
 * it.
 */
public class VtamRoute extends HttpServlet
  implements SingleThreadModel
{
  private ServletLocaleBundle servletLocaleBundle;
  private Hashtable resourceTable;
  private HttpSession session;
  private PrintWriter out;
  /**
   * Holds the whole HTML page; it is recreated at the start of each request.
   */
  private StringBuffer outBuffer;
  /**
   * Set true when setup or the session lookups throw NullPointerException, or when the user id
   * check returns true; each later stage runs only while it is false.
   */
  private boolean abort;

  /**
   * Replaces the five HTML-special characters with entities, so a<b becomes a&lt;b and every other
   * character is copied as is; it is used on the pool name before that name goes into a title.
   */
  private static String escapeHtml(String text)
  {
    StringBuffer escaped = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '&': escaped.append("&amp;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  /**
   * Delegates so that POST and GET requests are handled identically.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    doGet(req, res);
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    String company = null;

    String title = null;
    String hostName = null;
    String hostToDo = null;
    String portToDo = null;
    String Access = null;
    short PortIn = 5050;

    Locale locale = null;

    GregorianCalendar calendar = null;

    Date startDate = null;
    Date endDate = null;

    this.outBuffer = new StringBuffer();

    // A NullPointerException anywhere in this setup marks the request aborted, which ends in a
    // redirect to Logon instead of a page.
    try {
      this.resourceTable = new Hashtable();
      this.servletLocaleBundle = new ServletLocaleBundle(res, req, this.resourceTable, "resources.com.melbedex.servlets.history.vtam.VtamServlet");

      this.session = this.servletLocaleBundle.getSession();
      this.out = this.servletLocaleBundle.getPrintWriter();

      company = req.getContextPath();

      locale = this.servletLocaleBundle.getLocale();

      calendar = new GregorianCalendar();

      // Both dates start as the current time and serve as the base values handed to
      // parseLocalDate.
      startDate = calendar.getTime();
      endDate = calendar.getTime();

      this.abort = false; }
    catch (NullPointerException npe)
    {
      this.abort = true;
    }

    if (this.abort == false) {
      // Default title, which is replaced when one of the known report names matches below.
      title = (String)this.resourceTable.get("vtamRouteTitle");

      hostName = req.getParameter("HostName");

      try {
        // Attributes are keyed as "<HostName>-HostAddress", "-Port" and "-Access". A missing
        // attribute makes toString throw, which sets abort and leads to the error redirect.
        hostToDo = this.session.getAttribute(new StringBuffer().append(hostName).append("-HostAddress").toString()).toString();

        portToDo = this.session.getAttribute(new StringBuffer().append(hostName).append("-Port").toString()).toString();

        PortIn = Short.parseShort(portToDo);

        Access = this.session.getAttribute(new StringBuffer().append(hostName).append("-Access").toString()).toString(); }
      catch (NullPointerException npe) {
        this.abort = true;
      }

      if (this.abort == false) {
        // The check's return value becomes abort, so true sends the request to the error page with
        // ErrCode -5.
        this.abort = CFunctions.gotUserIdNew(hostToDo, PortIn, this.session, req);
      }

      if (this.abort == false) {
        String startDateToDo = "";
        String endDateToDo = "";
        String hoursToDo = "";

        int startDay = 0; int startMonth = 0; int startYear = 0; int startJulDay = 0;

        int endDay = 0; int endMonth = 0; int endYear = 0; int endJulDay = 0;

        String startHourToDo = "";
        int startHour = 0;

        String endHourToDo = "";
        int endHour = 23;

        String poolToDo = "";

        String reportNameToDo = "";
        String reportTypeToDo = "";

        int ReportType = 0;

        StringBuffer page = new StringBuffer();

        boolean gotError = false;

        String[] Errors = new String[2];

        // Each parameter name is matched through the bundle's compareTo, and only the first value
        // of a parameter is used.
        Enumeration values = req.getParameterNames();

        while (values.hasMoreElements()) {
          String name = (String)values.nextElement();

          if (this.servletLocaleBundle.compareTo(name, "StartDate") == 0) {
            startDateToDo = req.getParameterValues(name)[0];
            // An empty StartDate counts as an error, while an empty EndDate is simply skipped.
            if (startDateToDo.length() > 0) {
              try {
                startDate = Localizer.parseLocalDate(startDateToDo, startDate, 3, locale);

                startDay = CFunctions.getDateFromDate(startDate);
                startMonth = CFunctions.getMonthFromDate(startDate);
                startYear = CFunctions.getYearFromDate(startDate);
                startJulDay = CFunctions.getDayOfYearFromDate(startDate);
              }
              catch (ParseException pe) {
                CErrors.invalidVariableFormat(Errors, (String)this.resourceTable.get("startDate"));

                gotError = true; }
            } else {
              CErrors.invalidVariableFormat(Errors, (String)this.resourceTable.get("startDate"));

              gotError = true;

            }

          }
          else if (this.servletLocaleBundle.compareTo(name, "Hours") == 0) {
            hoursToDo = req.getParameterValues(name)[0];
          }
          else if (this.servletLocaleBundle.compareTo(name, "EndDate") == 0) {
            endDateToDo = req.getParameterValues(name)[0];
            if (endDateToDo.length() > 0) {
              try {
                // The end fields parsed here are overwritten from the start values further down,
                // so only a parse error here changes the result.
                endDate = Localizer.parseLocalDate(endDateToDo, endDate, 3, locale);

                endDay = CFunctions.getDateFromDate(endDate);
                endMonth = CFunctions.getMonthFromDate(endDate);
                endYear = CFunctions.getYearFromDate(endDate);
                endJulDay = CFunctions.getDayOfYearFromDate(endDate);
              }
              catch (ParseException pe) {
                CErrors.invalidVariableFormat(Errors, (String)this.resourceTable.get("endDate"));

                gotError = true;
              }
            }
          } else if (this.servletLocaleBundle.compareTo(name, "StartHour") == 0) {
            startHourToDo = req.getParameterValues(name)[0];
            if (startHourToDo.length() > 0) {
              try {
                startHour = Integer.parseInt(startHourToDo);
              }
              catch (NumberFormatException nfe) {
                CErrors.invalidVariableFormat(Errors, (String)this.resourceTable.get("startHour"));

                gotError = true;
              }
            }
          } else if (this.servletLocaleBundle.compareTo(name, "EndHour") == 0) {
            endHourToDo = req.getParameterValues(name)[0];
            if (endHourToDo.length() > 0) {
              try {
                endHour = Integer.parseInt(endHourToDo);
              }
              catch (NumberFormatException nfe) {
                CErrors.invalidVariableFormat(Errors, (String)this.resourceTable.get("endHour"));

                gotError = true;
              }
            }
          } else if (this.servletLocaleBundle.compareTo(name, "ReportName") == 0) {
            reportNameToDo = req.getParameterValues(name)[0]; } else if (this.servletLocaleBundle.compareTo(name, "ReportType") == 0) {
            reportTypeToDo = req.getParameterValues(name)[0]; } else {
            // Names other than PoolName are skipped; the pool name is trimmed of surrounding
            // spaces.
            if (this.servletLocaleBundle.compareTo(name, "PoolName") != 0)
              continue;
            poolToDo = req.getParameterValues(name)[0];

            poolToDo = poolToDo.trim();
          }
        }

        // Only "Graph" selects report type 1; any other value, including none, leaves it at 0, the
        // table form.
        if (this.servletLocaleBundle.compareTo(reportTypeToDo, "Graph") == 0) {
          ReportType = 1;
        }

        // Graph output is refused for both detail reports.
        if ((ReportType == 1) && ((this.servletLocaleBundle.compareTo(reportNameToDo, "DetailsforAllBufferPools") == 0) || (this.servletLocaleBundle.compareTo(reportNameToDo, "DetailsforSpecificPool") == 0))) {
          CErrors.invalidOption(Errors, (String)this.resourceTable.get("showGraph"), (String)this.resourceTable.get("showReport"));

          gotError = true;
        }

        // Only the start hour is range-checked, because the end hour is derived from it.
        if ((startHour > 23) || (startHour < 0)) {
          gotError = true;

          CErrors.invalidVariableEntered(Errors, (String)this.resourceTable.get("startHour"), "0", "23");
        }

        // The end is rebuilt from the start: same day, with the end hour equal to the start hour,
        // plus 1 for "Two" or plus 2 for "Three".
        endJulDay = startJulDay;
        endDay = startDay;
        endMonth = startMonth;
        endYear = startYear;
        endHour = startHour;

        if (this.servletLocaleBundle.compareTo(hoursToDo, "Two") == 0) {
          endHour = startHour + 1;
        }

        if (this.servletLocaleBundle.compareTo(hoursToDo, "Three") == 0) {
          endHour = startHour + 2;
        }

        // Roll an end hour past midnight over into the next day
        if (endHour > 23) {
          // Example: a start hour of 22 with "Three" gives 24, which becomes hour 0 of the next
          // day. If the recomputed day of year is lower than the start's, the end is taken to fall
          // in the next year.
          endHour -= 24;
          endDay++;

          endJulDay = CFunctions.getJulian(endDay, endMonth, endYear);

          if (endJulDay < startJulDay)
          {
            endYear++;
          }

        }

        // indexOf must be above 0, so "SpecificPool" has to follow other text, as in
        // DetailsforSpecificPool; such reports need a non-empty pool name.
        int specificPoolIndex = reportNameToDo.indexOf("SpecificPool");

        if ((specificPoolIndex > 0) && (poolToDo.length() == 0))
        {
          CErrors.invalidVariableFormat(Errors, (String)this.resourceTable.get("bufferPoolName"));

          gotError = true;
        }

        // Reports without "SpecificPool" in the name clear any pool that was supplied, so all-pool
        // queries get an empty pool.
        if (specificPoolIndex == -1) {
          poolToDo = "";
        }

        if (reportNameToDo.length() == 0) {
          CErrors.invalidVariableFormat(Errors, (String)this.resourceTable.get("reportName"));

          gotError = true;
        }

        boolean getExpanded = false;

        // The expansion flag is set only for the TimesInExpansion(AllPools) report.
        if (this.servletLocaleBundle.compareTo(reportNameToDo, "TimesInExpansion(AllPools)") == 0) {
          getExpanded = true;
        }

        // Errors holds the two strings filled by the CErrors calls, and formatError turns them
        // into the page body with code "592".
        if (gotError) {
          page = CErrors.formatError(Errors[0], Errors[1], "592", company);
        }

        if (!gotError)
        {
          StringBuffer page2 = new StringBuffer();

          // Both detail reports make the same call, and only the pool (empty for all pools) and
          // the title differ. If no report name matches, page stays the empty buffer and the
          // default title is kept.
          if (this.servletLocaleBundle.compareTo(reportNameToDo, "DetailsforAllBufferPools") == 0) {
            page = BufferPoolDetail.getAllUsage(hostName, startDay, startJulDay, startMonth, startYear, endYear, endJulDay, startHour, endHour, poolToDo, this.session);

            page.append(page2);

            title = (String)this.resourceTable.get("detailsForAllBufferPools");
          }

          if (this.servletLocaleBundle.compareTo(reportNameToDo, "DetailsforSpecificPool") == 0) {
            page = BufferPoolDetail.getAllUsage(hostName, startDay, startJulDay, startMonth, startYear, endYear, endJulDay, startHour, endHour, poolToDo, this.session);

            page.append(page2);

            // The pool name is escaped before MessageFormat places it into the localized title.
            title = MessageFormat.format((String)this.resourceTable.get("customVtamTitle"), new Object[] { escapeHtml(poolToDo) });
          }

          if (this.servletLocaleBundle.compareTo(reportNameToDo, "UsageforAllBufferPools") == 0) {
            page = BufferPoolInfo.getCurrentMaxUsage(hostName, startDay, startJulDay, startMonth, startYear, endYear, endJulDay, startHour, endHour, ReportType, poolToDo, getExpanded, this.session);

            page.append(page2);

            title = (String)this.resourceTable.get("usageForAllBufferPools");
          }

          // This branch and the next use plain String.compareTo, so the report name must match
          // exactly.
          if (reportNameToDo.compareTo("UsageforSpecificPool") == 0) {
            page = BufferPoolInfo.getCurrentMaxUsage(hostName, startDay, startJulDay, startMonth, startYear, endYear, endJulDay, startHour, endHour, ReportType, poolToDo, getExpanded, this.session);

            page.append(page2);

            title = MessageFormat.format((String)this.resourceTable.get("customVtamTitle2"), new Object[] { escapeHtml(poolToDo) });
          }

          if (reportNameToDo.compareTo("TimesInExpansion(AllPools)") == 0) {
            page = BufferPoolInfo.getCurrentMaxUsage(hostName, startDay, startJulDay, startMonth, startYear, endYear, endJulDay, startHour, endHour, ReportType, poolToDo, getExpanded, this.session);

            page.append(page2);

            title = (String)this.resourceTable.get("timesInExpansion");
          }
        }

        // The page is assembled in order: head with title, menu, report or error body, and closing
        // tags.
        this.outBuffer.append(new StringBuffer().append("<HTML><HEAD><TITLE>").append(title).append("</TITLE></HEAD><BODY>").toString());

        StringBuffer menu = new StringBuffer(500);

        // Fills menu for this host and title; the menu is appended to the page right after this
        // call.
        Menu.setupHistory(res, this.session, hostName, title, false, "VTAMBuffer", "3.4.", menu);

        this.outBuffer.append(menu);

        // Appending a StringBuffer copies its characters, so clearing and dropping menu afterwards
        // leaves outBuffer untouched.
        menu.setLength(0);

        menu = null;

        this.outBuffer.append(page);

        this.outBuffer.append("</BODY></HTML>");

        // The same buffer object is stored, so later session readers see exactly this page.
        this.session.setAttribute("htmlBuffer", this.outBuffer);

        this.out.println(this.outBuffer);

        this.out.close();
      }
      else {
        // Reached when the host lookup or the user id check aborted; the URL carries the host and
        // ErrCode -5 and passes through filterURL with the context path.
        res.sendRedirect(CFunctions.filterURL(new StringBuffer().append("/jsp/reporterror.jsp?HostName=").append(hostName).append("&ErrCode=").append(-5).toString(), company));
      }
    }
    else
    {
      // Reached only when the initial setup threw.
      res.sendRedirect("Logon");
    }
  }
}
