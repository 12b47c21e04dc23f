/*
 * Builds the input page for Telnet history reports on one host picked from an earlier menu. doGet
 * does the work, and doPost hands off to it. doGet sets up a locale bundle that supplies the
 * session, writer, locale and label table, then reads the host's address, port and access from
 * session attributes keyed by the HostName parameter and runs the user ID check. It then lays
 * request parameters over report defaults and writes a form that submits to TelnetRoute. Changing
 * the report or the span runs a script that reloads this servlet with the current field values, so
 * the page is drawn again to suit the new choice.
 */
package com.melbedex.servlets.history.telnet;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;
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
 * The purpose of the <code>SelectTelnet</code> servlet class is to
 * initiate report parameter input requirements for Telnet reports.
 */
public class SelectTelnet  extends HttpServlet  implements SingleThreadModel  {

  /**
   * These instance fields are set again on each request in doGet. SingleThreadModel has the
   * container keep two requests from running on one instance at once, which is what lets them hold
   * per-request state.
   */
  private ServletLocaleBundle servletLocaleBundle;
  /**
   * Passed to the ServletLocaleBundle constructor. Every page label and the title are then read
   * from it by key.
   */
  private java.util.Hashtable resourceTable;
  private HttpSession session;
  private PrintWriter out;
  /**
   * When true, the request goes to a redirect instead of the form. A set-up failure goes to Logon;
   * missing host data or a failed user check goes to the report error page.
   */
  private boolean abort;

  /**
   * The <code>doPost</code> method in servlet SelectTelnet
   * immediately passes control to the <code>doGet</code> method.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
       throws ServletException, IOException {
       // GET and POST requests get the same page.
       doGet(req, res);
  }

  /**
   * The <code>doGet</code> method in servlet SelectTelnet
   * must be invoked from a previously generated History reports
   * menu and so must contain the HostName parameter.
   * This method is responsible for generating HTML output
   * to allow the user to initialize the various tools required
   * to produce subsequent reports.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
       throws ServletException, IOException {

    String
      CompanyAlias = null,
      PageTitle = null,
      DisplayName,
      HostIn = null,
      PortIn = null,
      Access = null,
      reportName,
      reportSpan,
      startDate,
      startHour,
      minuteBytes,
      hostsToDo,
      checkAddress,
      applicationName;

    // Replaced by the port parsed from the session before the user check reads it.
    short
      PortToDo = 5050;
    Locale locale=null;

    // A NullPointerException while building the bundle or reading from it is taken to mean there
    // is no usable session, and the request is sent to Logon.
    try {
      // Initialize ServletLocaleBundle with this servlet's resource bundle.
      resourceTable = new Hashtable();
      servletLocaleBundle =
          new ServletLocaleBundle(res, req, resourceTable,
                                  "resources.com.melbedex.servlets.history.telnet.TelnetServlet");

      // Set local variables.
      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();
      // The context path prefixes every servlet URL written into the page and the error redirect.
      CompanyAlias = req.getContextPath();
      locale = servletLocaleBundle.getLocale();

      // Must be reset here, because the field keeps its value from the last request served by this
      // instance.
      abort = false;
    }
    catch (NullPointerException nulle ) {
      // Redirect to Logon servlet if error is thrown above.
      abort = true;
    }

    if (!abort) {
      // Used both as the HTML title and as the heading passed to the history menu.
      PageTitle = (String)resourceTable.get("selectTelnetTitle");

      // All screens assume that session has already been established
      session.setAttribute("Servlet", "SelectTelnet");

      // HostName is the target of a previous menu choice.
      DisplayName = ((ServletRequest)req).getParameter("HostName");
      // Each attribute is read through toString, so any missing attribute throws
      // NullPointerException and sets abort. For example, HostName=SYS1 reads SYS1-HostAddress,
      // SYS1-Port and SYS1-Access.
      try {
        // Retrieve JIP/IP Host Address from servlet attribute list (session).
        HostIn = session.getAttribute(DisplayName+"-HostAddress").toString();
        PortIn = session.getAttribute(DisplayName+"-Port").toString();
        PortToDo = Short.parseShort(PortIn);
        Access = session.getAttribute(DisplayName+"-Access").toString();
      }
      catch (NullPointerException nape) {
        abort = true;
      }

      // Stop if elements required for access to this host's JIP/IP are missing.
      if (!abort) {
        // Check that user ID and password is valid.
        abort = (CFunctions.gotUserIdNew(HostIn, PortToDo, session, req));
      }

      // gotUserIdNew's result is used directly as the abort flag, so a true result means the check
      // failed.
      if (!abort) {
        // Report parameter defaults; overridden by request parameters below.
        reportName = "TotalTelnetUsage";
        // The default start date is today, in the locale's short date form, so it matches the
        // format hint shown beside the field.
        startDate = Localizer.getCurrentLocalShortDate(locale);
        startHour = "0";
        minuteBytes = "0";
        hostsToDo = "10";
        applicationName = null;
        checkAddress = null;
        reportSpan = "Weekly";

        // This pattern is only shown as a hint next to the StartDate field.
        String format = Localizer.getShortDatePattern(locale, true);

        // Names are matched through servletLocaleBundle.compareTo, and only the first value of
        // each parameter is used. Unknown names are ignored, and absent ones keep their defaults.
        // For example, a request with only HostName and ReportName=TopTelnetUsers keeps reportSpan
        // "Weekly" and hostsToDo "10".
        for (Enumeration e = ((ServletRequest)req).getParameterNames(); e.hasMoreElements();) {
          String paramName = (String)e.nextElement();
          if (servletLocaleBundle.compareTo(paramName,"ReportName") == 0) {
            reportName = ((ServletRequest)req).getParameterValues(paramName)[0];
          } else if (servletLocaleBundle.compareTo(paramName,"ReportSpan") == 0) {
            reportSpan = ((ServletRequest)req).getParameterValues(paramName)[0];
          } else if (servletLocaleBundle.compareTo(paramName,"StartDate") == 0) {
            startDate = ((ServletRequest)req).getParameterValues(paramName)[0];
          } else if (servletLocaleBundle.compareTo(paramName,"StartHour") == 0) {
            startHour = ((ServletRequest)req).getParameterValues(paramName)[0];
          } else if (servletLocaleBundle.compareTo(paramName,"MinimumBytes") == 0) {
            minuteBytes = ((ServletRequest)req).getParameterValues(paramName)[0];
          } else if (servletLocaleBundle.compareTo(paramName,"NumberToDo") == 0) {
            hostsToDo = ((ServletRequest)req).getParameterValues(paramName)[0];
          } else if (servletLocaleBundle.compareTo(paramName,"Application") == 0) {
            applicationName = ((ServletRequest)req).getParameterValues(paramName)[0];
          } else if (servletLocaleBundle.compareTo(paramName,"Address") == 0) {
            checkAddress = ((ServletRequest)req).getParameterValues(paramName)[0];
          }
        }

        // Print the page header.
        out.println("<HTML><HEAD><TITLE>"+PageTitle+"</TITLE><script>");
        // The script's span starts as Daily and becomes Weekly only when the first ReportSpan
        // radio, the Weekly one, is checked.
        out.println("function reload(){");
        out.println("var list = document.graph.ReportName");
        out.println("var span = \"Daily\";");
        out.println("if(document.graph.ReportSpan[0].checked) span = \"Weekly\";");
        // DisplayName is URL-encoded as UTF-8 so that spaces and symbols survive in the query
        // string. encodeURL may add the session id when cookies are not in use.
        String TransferURL = res.encodeURL(CompanyAlias+"/servlet/SelectTelnet?HostName="+
          URLEncoder.encode(DisplayName, "UTF-8"));
        // The reload replaces the current history entry with this servlet and all current field
        // values. This is how choosing a report changes the checked and disabled radios and the
        // required markers below.
        out.println("location.replace(\""+TransferURL+"&ReportName=\" + list.options[list.selectedIndex].value"+
          " + \"&StartDate=\" + document.graph.StartDate.value + \"&StartHour=\" + document.graph.StartHour.value"+
          " + \"&MinimumBytes=\" + document.graph.MinimumBytes.value + \"&NumberToDo=\" + document.graph.NumberToDo.value"+
          " + \"&Application=\" + document.graph.Application.value + \"&Address=\" + document.graph.Address.value"+
          " + \"&ReportSpan=\" + span);}");

        out.println("</script></head><BODY>");

        StringBuffer menu = new StringBuffer(500);
        // setupHistory appends the history menu markup to the buffer. The buffer is printed and
        // then dropped.
        Menu.setupHistory(res, session, DisplayName, PageTitle, false, null, null, menu);
        out.println(menu);
        menu.setLength(0);
        menu = null;
        StringBuffer href = new StringBuffer();

        // Form submits to TelnetRoute.
        out.println("<form name=graph action="+res.encodeURL(CompanyAlias+"/servlet/TelnetRoute")+" method=GET"+">");

        // Display Host name. This must always be first after form start.
        out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\""+htmlEncode(DisplayName)+"\">");

        out.println("<center><br>"+
          "<table cellspacing=0 cellpadding=0 border=0><tr>");
        // The submit button is the first cell, ahead of the report list.
        out.println("<td valign=\"top\"><input type=\"submit\"" +
          " value=\""+(String)resourceTable.get("submit")+"\"></td>"); // put form submit first
        out.println("<td width=30>&nbsp;</td>");
        // List of report options.
        out.println("<td valign=\"top\"><SELECT NAME=ReportName"+" size=6 onChange=\"reload()\">");

        out.println("<OPTION");
        // Option values match both the strings compared here and the ReportName parameter the
        // reload sends, so the chosen report stays selected after a reload.
        if (reportName.compareTo("TotalTelnetUsage") == 0) out.println(" selected");
        out.println(" value=\"TotalTelnetUsage\">"+(String)resourceTable.get("totalTelnetUsage"));

        out.println("<OPTION");
        if (reportName != null && reportName.compareTo("TopTelnetUsers") == 0) out.println(" selected");
        out.println(" value=\"TopTelnetUsers\">"+(String)resourceTable.get("topTelnetUsers"));

        out.println("<OPTION");
        if (reportName != null && reportName.compareTo("TopTelnetApplications/STCs") == 0) out.println(" selected");
        out.println(" value=\"TopTelnetApplications/STCs\">"+(String)resourceTable.get("topTelnetApplicationsSTCs"));

        out.println("<OPTION");
        if (reportName != null && reportName.compareTo("SelectedTelnetUser") == 0) out.println(" selected");
        out.println(" value=\"SelectedTelnetUser\">"+(String)resourceTable.get("selectedTelnetUser"));

        out.println("<OPTION");
        if (reportName != null && reportName.compareTo("SelectedTelnetUser-DetailList") == 0) out.println(" selected");
        out.println(" value=\"SelectedTelnetUser-DetailList\">"+(String)resourceTable.get("selectedTelnetUserDetailList"));

        out.println("<OPTION");
        if (reportName != null && reportName.compareTo("SelectedTelnetApplication/STC") == 0) out.println(" selected");
        out.println(" value=\"SelectedTelnetApplication/STC\">"+(String)resourceTable.get("selectedTelnetApplicationSTC"));

        out.println("</SELECT></td>");

        // Main input fields.
        out.println("<td width=30>&nbsp;</td>");
        out.println("<td valign=\"top\"><table><tr>");

        // The detail-list report offers only the Report output: Graph is disabled and Report is
        // checked. Every other report checks Graph.
        out.println("<td><INPUT Type=radio name=ReportType value=Graph");
        if (reportName.compareTo("SelectedTelnetUser-DetailList") != 0) out.println(" checked"); else
        if (reportName != null && reportName.compareTo("SelectedTelnetUser-DetailList") == 0) out.println(" disabled");
        out.println("><small>"+(String)resourceTable.get("showGraph")+"</td>");
        out.println("<td width=50>&nbsp;</td>");
        out.println("<td><INPUT Type=radio name=ReportType value=Report");
        if (reportName != null && reportName.compareTo("SelectedTelnetUser-DetailList") == 0) out.println(" checked");
        out.println("><small>"+(String)resourceTable.get("showReport")+"</td></tr>");

        out.println("<tr>");
        // Weekly is checked only when the span is Weekly and the report is not the detail list.
        // Setting reportSpan here fixes the value that the StartHour field reads below.
        out.println("<td><input type=radio name=ReportSpan value=Weekly onclick=\"reload()\" ");
        if (reportName.compareTo("SelectedTelnetUser-DetailList") != 0 &&
          servletLocaleBundle.compareTo(reportSpan,"Weekly") == 0) {
          out.println(" checked");
          reportSpan = "Weekly";
        } else
        if (reportName != null && reportName.compareTo("SelectedTelnetUser-DetailList") == 0) out.println(" disabled");
        out.println("><small>"+(String)resourceTable.get("weeklyByDay")+"</td>");

        out.println("<td width=50>&nbsp;</td>");
        out.println("<td><input type=radio name=ReportSpan value=Daily onclick=\"reload()\" ");
        // For ReportName=SelectedTelnetUser-DetailList with ReportSpan=Weekly, Weekly is disabled
        // and Daily is checked. reportSpan then becomes "Daily", so StartHour gets a value. A span
        // that matches neither option leaves both radios unchecked.
        if(reportName != null && reportName.compareTo("SelectedTelnetUser-DetailList") == 0 ||
          servletLocaleBundle.compareTo(reportSpan,"Daily") == 0) {
          out.println(" checked");
          reportSpan = "Daily";
        }
        out.println("><small>"+(String)resourceTable.get("dailyByHour")+"</td></tr>");

        out.println("<tr>");
        // ClientServer and DNS always start on Server and Address, because the reload script does
        // not send them.
        out.println("<td><input type=radio name=ClientServer value=Server checked><small>"+
          (String)resourceTable.get("includeTelnetServer")+"</td>");
        out.println("<td width=50>&nbsp;</td>");
        out.println("<td><input type=radio name=ClientServer value=Client><small>"+
          (String)resourceTable.get("includeTelnetClient")+"</td>");
        out.println("</tr>");

        out.println("<tr>"+
          "<td><input type=radio name=DNS value=Address checked><small>"+
          (String)resourceTable.get("useIPAddress")+"</td>");
        out.println("<td width=50>&nbsp;</td>");
        out.println("<td><input type=radio name=DNS value=Name><small>"+
          (String)resourceTable.get("useDNSName")+"</td>");
        out.println("</tr></table>");

        out.println("<br><table><tr>"+
          "<td><small>"+(String)resourceTable.get("startDateLabel")+"</td>");
        out.println("<td width=10>&nbsp;</td>");
        out.println("<td><input type=text size=16 name=StartDate");
        // Values taken from the request are HTML-encoded before being echoed into attributes.
        if (startDate != null) out.println(" value=\""+htmlEncode(startDate)+"\"");
        out.println("></td>");
        out.println("<td width=10>&nbsp;</td>");
        out.println("<td><small>"+format);
        out.println("&nbsp;&nbsp;&nbsp;<font size=1 color=#ff0000>"+
          (String)resourceTable.get("required")+"</font></td></tr>");

        out.println("<tr><td><small>"+(String)resourceTable.get("startHourLabel")+"</td>");
        out.println("<td width=10>&nbsp;</td>");
        out.println("<td><input type=text size=16 name=StartHour");
        // StartHour is filled in only for a non-Weekly span, with a blank value turned into "0". A
        // Weekly span leaves the field empty.
        if (servletLocaleBundle.compareTo(reportSpan,"Weekly") != 0) {
          if (startHour == null || startHour.trim().length() == 0) startHour = "0";
          out.println(" value=\""+htmlEncode(startHour)+"\"");
        }
        out.println("></td>");
        out.println("<td width=10>&nbsp;</td>");
        out.println("<td><small>"+(String)resourceTable.get("zeroToTwentyThree")+
          "</small></td></tr>");

        out.println("<tr><td><small>"+(String)resourceTable.get("minimumBytesLabel")+"</td>");
        out.println("<td width=10>&nbsp;</td>");
        out.println("<td><input type=text size=16 name=MinimumBytes");
        if (minuteBytes != null) out.println(" value=\""+htmlEncode(minuteBytes)+"\"");
        out.println("></td>");
        out.println("<td width=10>&nbsp;</td>");
        out.println("<td><small>"+(String)resourceTable.get("minimumBytesNote")+"</small></td></tr>");

        out.println("<tr><td><small>"+(String)resourceTable.get("howManyLabel")+"</td>");
        out.println("<td width=10>&nbsp;</td>");
        out.println("<td><input type=text size=3 name=NumberToDo");
        if (hostsToDo != null) out.println(" value=\""+htmlEncode(hostsToDo)+"\"");
        out.println("></td>");
        out.println("<td width=10>&nbsp;</td>");
        out.println("<td><small>"+(String)resourceTable.get("howManyNote"));
        // Reports whose names contain "Top" mark the count as required. Those are TopTelnetUsers
        // and TopTelnetApplications/STCs.
        if (reportName != null && reportName.indexOf("Top") != -1) {
          out.println("&nbsp;&nbsp;&nbsp;<small><font size=1 color=#ff0000>"+
            (String)resourceTable.get("required")+"</font></small></small></td>");
        } else  {
          out.println("</small></td></tr>");
        }

        out.println("<tr><td><small>"+(String)resourceTable.get("address")+"</td>");
        out.println("<td width=10>&nbsp;</td>");
        out.println("<td><input type=text size=16 name=Address");
        if (checkAddress != null) out.println(" value=\""+htmlEncode(checkAddress)+"\"");
        out.println("></td>");
        out.println("<td width=10>&nbsp;</td>");
        out.println("<td><small>"+(String)resourceTable.get("addressNote"));
        // Both SelectedTelnetUser and SelectedTelnetUser-DetailList contain this text, so both
        // mark the address as required.
        if (reportName != null && reportName.indexOf("SelectedTelnetUser") != -1) {
          out.println("&nbsp;&nbsp;&nbsp;<small><font size=1 color=#ff0000>"+
            (String)resourceTable.get("required")+"</font></small></small></td>");
        } else  {
          out.println("</small></td></tr>");
        }

        out.println("<tr><td><small>"+(String)resourceTable.get("applicationSTCNameLabel")+"</td>");
        out.println("<td width=10>&nbsp;</td>");
        out.println("<td><input type=text size=8 name=Application></td>");
        out.println("<td width=10>&nbsp;</td>");
        out.println("<td><small>"+(String)resourceTable.get("applicationSTCNameNote"));
        // Only SelectedTelnetApplication/STC marks the application or STC name as required.
        if (reportName != null && reportName.indexOf("SelectedTelnetApplication") != -1) {
          out.println("&nbsp;&nbsp;&nbsp;<small><font size=1 color=#ff0000>"+
            (String)resourceTable.get("required")+"</font></small></small></td>");
        } else  {
          out.println("</small></td>");
        }
        out.println("</tr></table></td>");

        out.println("</tr></table></center>");
        out.println("</form>");
        out.println("</body></html>");

        // Close up shop.
        out.close();
      }
      else {
        // Host access data missing or user ID check failed: show the error page.
        res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName="+
          DisplayName+"&ErrCode="+(-5), CompanyAlias));
      }
    }
    else {
      // Conditions above could not be met.
      res.sendRedirect("Logon");
    }
  }

  /**
   * Encodes text for use inside an HTML attribute value or element content.
   */
  private static String htmlEncode(String s) {
    // Replaces each of the five characters that are special in HTML with its entity and copies the
    // rest unchanged; for example, a"b<c becomes a&quot;b&lt;c. The extra 16 characters are only
    // the starting capacity, and the buffer grows as needed.
    StringBuffer sb = new StringBuffer(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
