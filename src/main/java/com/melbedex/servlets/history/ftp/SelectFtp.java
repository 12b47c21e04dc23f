/*
 * Serves the FTP history report selection page. It loads localized strings and session data,
 * checks the host that the request names, then writes an HTML form whose fields are refilled from
 * the request and which submits to the FtpRoute servlet. GET and POST both go through doGet, which
 * first builds a ServletLocaleBundle to get the session, writer, locale and string table, and
 * redirects to Logon if that setup throws a NullPointerException. The host address, port and
 * access value are read from session attributes keyed by the HostName parameter; if any is
 * missing, or the user-id check reports failure, the page redirects to an error JSP instead. When
 * the page is drawn, the chosen report name decides which radio buttons are checked or disabled,
 * which labels appear and which fields get a red required marker, and a small script redraws the
 * page through this servlet whenever the report or span changes.
 */
package com.melbedex.servlets.history.ftp;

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
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Keeps per-request objects in instance fields rather than locals. The SingleThreadModel marker
 * asks the container not to run two requests through one instance at once, and these shared fields
 * rely on that.
 */
public class SelectFtp extends HttpServlet implements SingleThreadModel {

  /**
   * Rebuilt on each request in doGet. Besides loading strings, it compares parameter names and
   * span values, and a result of 0 counts as a match.
   */
  private ServletLocaleBundle servletLocaleBundle;
  /**
   * Filled by the ServletLocaleBundle constructor and read by key, such as selectFtpTitle or
   * submit, for every visible label on the page.
   */
  private Hashtable resourceTable;
  private HttpSession session;
  private java.io.PrintWriter out;
  /**
   * Set true when setup or the session lookup fails, which sends doGet to a redirect instead of
   * drawing the page.
   */
  private boolean abort;


  /**
   * Delegates so that a submitted form and a plain link draw the same page.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
   throws ServletException, IOException {
    doGet(req, res);
  }


  /**
   * Draws the selection form or redirects. It goes to Logon when the bundle cannot be built, and
   * to the error page when host data is missing from the session or the user-id check fails.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
   throws ServletException, IOException {


      String reportName;
      String company = null;
      String title = null;
      String datePattern = null;
      String timePattern = null;
      String hostName = null;
      String HostIn = null;
      String PortIn = null;
      String Access = null;
      // Only a starting value, because the port stored in the session replaces it before it
      // reaches gotUserIdNew.
      short PortToDo = 5050;
      Locale locale = null;

      try {
        resourceTable = new Hashtable();
        // The constructor fills resourceTable from the named bundle. A NullPointerException
        // anywhere in this block is taken to mean there is no usable session or bundle.
        servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.history.ftp.FtpServlet");
        session = servletLocaleBundle.getSession();
        out = servletLocaleBundle.getPrintWriter();
        // The context path, used as the prefix of every servlet URL written below.
        company = req.getContextPath();
        locale = servletLocaleBundle.getLocale();
        // Must be reset on every request, because the field still holds the value from the
        // previous request on this instance.
        abort = false;
      }
      catch(NullPointerException Nex) {
        abort = true;
      }


      if (!abort) {

        title = (String)resourceTable.get("selectFtpTitle");

        // The date pattern is shown beside the StartDate box. The millisecond time pattern is
        // shown only for the SelectedUser-FTPDiagnostic report.
        datePattern = Localizer.getShortDatePattern(locale, true);
        timePattern = Localizer.getMediumTimePatternWithMilliSec(locale, true);

        // Records this servlet as the current page in the session.
        session.setAttribute("Servlet", "SelectFtp");

        hostName = req.getParameter("HostName");
        try {        
          // Session keys are built from the host name, so HostName=hostA reads hostA-HostAddress,
          // hostA-Port and hostA-Access. A missing attribute throws on toString and sets abort,
          // which skips the rest of the block.
          HostIn = session.getAttribute(hostName + "-HostAddress").toString();
          PortIn = session.getAttribute(hostName + "-Port").toString();
          // The port is stored as text and is parsed into a short.
          PortToDo = Short.parseShort(PortIn);
          Access = session.getAttribute(hostName + "-Access").toString();
        }
        catch(NullPointerException Nex) {
          abort = true;
        }

        // A true result from gotUserIdNew is treated as failure and leads to the error redirect
        // below.
        if (!abort)
          abort = CFunctions.gotUserIdNew(HostIn, PortToDo, session, req);

        if (!abort) {

          // Defaults apply when the request leaves a field out: report TotalFTPBytes, today's
          // local short date, start hour 0, minimum bytes 0, ten entries, no data set or address,
          // and a Weekly span.
          reportName = "TotalFTPBytes";
          String startDate = Localizer.getCurrentLocalShortDate(locale);
          String startHour = "0";
          String minBytes = "0";
          String numberToDo = "10";
          String dataSet = null;
          String address = null;
          String reportSpan = "Weekly";
          // Each parameter name is matched through the bundle's compareTo. Only the first value of
          // a repeated parameter is kept, and names that match nothing are ignored.
          Enumeration values = req.getParameterNames();
          while (values.hasMoreElements()) {
            String name = (String)values.nextElement();
            if (servletLocaleBundle.compareTo(name, "ReportName") == 0)
              reportName = req.getParameterValues(name)[0];
            else if (servletLocaleBundle.compareTo(name, "ReportSpan") == 0)
              reportSpan = req.getParameterValues(name)[0];
            else if (servletLocaleBundle.compareTo(name, "StartDate") == 0)
              startDate = req.getParameterValues(name)[0];
            else if (servletLocaleBundle.compareTo(name, "StartTime") == 0)
              startHour = req.getParameterValues(name)[0];
            else if (servletLocaleBundle.compareTo(name, "MinimumBytes") == 0)
              minBytes = req.getParameterValues(name)[0];
            else if (servletLocaleBundle.compareTo(name, "NumberToDo") == 0)
              numberToDo = req.getParameterValues(name)[0];
            else if (servletLocaleBundle.compareTo(name, "DataSet") == 0)
              dataSet = req.getParameterValues(name)[0];
            else if (servletLocaleBundle.compareTo(name, "Address") == 0)
              address = req.getParameterValues(name)[0];
          }

          StringBuffer menu = new StringBuffer(500);
 
          // Menu.setupHistory writes the history menu HTML into this buffer. The buffer is printed
          // right after the head and then cleared.
          Menu.setupHistory(res, session, hostName, title, false, null, null, menu);

          out.println("<HTML><HEAD><TITLE>" + title + "</TITLE><script>");

          out.println("function reload(){");
          out.println("var list = document.graph.ReportName");
          out.println("var span = \"Daily\";");
          out.println("if(document.graph.ReportSpan[0].checked) span = \"Weekly\";");
          // The generated reload() reads every field of the graph form and replaces the page with
          // a GET to this servlet, so the form is redrawn for the new selection with the typed
          // values kept. The span is sent as Daily unless the first ReportSpan radio, Weekly, is
          // checked. On the server, only the host name is URL-encoded into this script.
          out.println("location.replace(\"" + res.encodeURL(company + "/servlet/SelectFtp?HostName=" + URLEncoder.encode(hostName, "UTF-8")) + "&ReportName=\" + list.options[list.selectedIndex].value + \"&StartDate=\" + document.graph.StartDate.value + \"&StartTime=\" + document.graph.StartTime.value + \"&MinimumBytes=\" + document.graph.MinimumBytes.value + \"&NumberToDo=\" + document.graph.NumberToDo.value + \"&DataSet=\" + document.graph.DataSet.value + \"&Address=\" + document.graph.Address.value + \"&ReportSpan=\" + span);}");

          out.println("</script></head><BODY>");

          out.println(menu);

          menu.setLength(0);
          menu = null;

          StringBuffer buffer = new StringBuffer();
 
          // The form submits by GET to FtpRoute. encodeURL can add the session id to the URL when
          // the container needs it.
          out.println("<form name=graph action=" + res.encodeURL(company + "/servlet/FtpRoute") + " method=GET" + ">");

          // The host name is carried as a hidden field so that FtpRoute gets the same host this
          // page checked.
          out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeHtml(hostName) + "\">");

          out.println("<center><br><table cellpadding=0 cellspacing=0 border=0><tr>");

          out.println("<td valign=\"top\"><input type=\"submit\" value=\"" + (String)resourceTable.get("submit") + "\"></td>");

          out.println("<td width=30>&nbsp;</td>");
          // Changing the selection calls reload(), which redraws this page for the new report
          // before anything is submitted.
          out.println("<td valign=\"top\"><SELECT NAME=ReportName size=28 onChange=\"reload()\">");

          out.println("<OPTION");
          // The first option is also marked when reportName is null. Every other option is marked
          // only when reportName equals its value exactly, so an unknown name leaves none of them
          // selected.
          if ((reportName == null)||(reportName.compareTo("TotalFTPBytes") == 0))
            out.println(" selected");
          // The value string, not the localized label, is what reload() and FtpRoute receive as
          // ReportName.
          out.println(" value=\"TotalFTPBytes\">" + (String)resourceTable.get("totalFTPBytes"));

          out.println("<OPTION");
          if ((reportName != null)&&(reportName.compareTo("TotalFTPSessions") == 0))
            out.println(" selected");
          out.println(" value=\"TotalFTPSessions\">" + (String)resourceTable.get("totalFTPSessions"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("TopFTPUsers-AllSessions") == 0))
            out.println(" selected");
          out.println(" value=\"TopFTPUsers-AllSessions\">" + (String)resourceTable.get("topFTPUsersAllSessions"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("TopFTPUsers-Bytes") == 0))
            out.println(" selected");          
          out.println(" value=\"TopFTPUsers-Bytes\">" + (String)resourceTable.get("topFTPUsersBytes"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("TopFTPUsers-DataSessions") == 0))
            out.println(" selected");
          out.println(" value=\"TopFTPUsers-DataSessions\">" + (String)resourceTable.get("topFTPUsersDataSessions"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("SelectedUser-AllSessions") == 0))
            out.println(" selected");
          out.println(" value=\"SelectedUser-AllSessions\">" + (String)resourceTable.get("selectedUserAllSessions"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("SelectedUser-Bytes") == 0))
            out.println(" selected");
          out.println(" value=\"SelectedUser-Bytes\">" + (String)resourceTable.get("selectedUserBytes"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("SelectedUser-DataSessions") == 0))
            out.println(" selected");
          out.println(" value=\"SelectedUser-DataSessions\">" + (String)resourceTable.get("selectedUserDataSessions"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("SelectedUser-DetailList") == 0))
            out.println(" selected");
          out.println(" value=\"SelectedUser-DetailList\">" + (String)resourceTable.get("selectedUserDetailList"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("SelectedUser-FTPDiagnostic") == 0))
            out.println(" selected");
          out.println(" value=\"SelectedUser-FTPDiagnostic\">" + (String)resourceTable.get("selectedUserFTPDiagnostic"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("TotalFailures-Bytes") == 0))
            out.println(" selected");
          out.println(" value=\"TotalFailures-Bytes\">" + (String)resourceTable.get("totalFailuresBytes"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("TotalFailures-AllSessions") == 0))
            out.println(" selected");
          out.println(" value=\"TotalFailures-AllSessions\">" + (String)resourceTable.get("totalFailuresAllSessions"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("TotalFailures-DataSessions") == 0))
            out.println(" selected");
          out.println(" value=\"TotalFailures-DataSessions\">" + (String)resourceTable.get("totalFailuresDataSessions"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("TopFailingUsers-AllSessions") == 0))
            out.println(" selected");
          out.println(" value=\"TopFailingUsers-AllSessions\">" + (String)resourceTable.get("topFailingUsersAllSessions"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("TopFailingUsers-Bytes") == 0))
            out.println(" selected");
          out.println(" value=\"TopFailingUsers-Bytes\">" + (String)resourceTable.get("topFailingUsersBytes"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("TopFailingUsers-DataSessions") == 0))
            out.println(" selected");
          out.println(" value=\"TopFailingUsers-DataSessions\">" + (String)resourceTable.get("topFailingUsersDataSessions"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("TopFailingDataSets-AllSessions") == 0))
            out.println(" selected");
          out.println(" value=\"TopFailingDataSets-AllSessions\">" + (String)resourceTable.get("topFailingDataSetsAllSessions"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("TopFailingDataSets-Bytes") == 0))
            out.println(" selected");
          out.println(" value=\"TopFailingDataSets-Bytes\">" + (String)resourceTable.get("topFailingDataSetsBytes"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("TopFailingDataSets-DataSessions") == 0))
            out.println(" selected");
          out.println(" value=\"TopFailingDataSets-DataSessions\">" + (String)resourceTable.get("topFailingDataSetsDataSessions"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("TopDataSetActivity-AllSessions") == 0))
            out.println(" selected");
          out.println(" value=\"TopDataSetActivity-AllSessions\">" + (String)resourceTable.get("topDataSetActivityAllSessions"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("TopDataSetActivity-Bytes") == 0))
            out.println(" selected");
          out.println(" value=\"TopDataSetActivity-Bytes\">" + (String)resourceTable.get("topDataSetActivityBytes"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("TopDataSetActivity-DataSessions") == 0))
            out.println(" selected");
          out.println(" value=\"TopDataSetActivity-DataSessions\">" + (String)resourceTable.get("topDataSetActivityDataSessions"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("SelectedDataSetActivity-AllSessions") == 0))
            out.println(" selected");
          out.println(" value=\"SelectedDataSetActivity-AllSessions\">" + (String)resourceTable.get("selectedDataSetActivityAllSessions"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("SelectedDataSetActivity-Bytes") == 0))
           out.println(" selected");
          out.println(" value=\"SelectedDataSetActivity-Bytes\">" + (String)resourceTable.get("selectedDataSetActivityBytes"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("SelectedDataSetActivity-DataSessions") == 0))
            out.println(" selected");
          out.println(" value=\"SelectedDataSetActivity-DataSessions\">" + (String)resourceTable.get("selectedDataSetActivityDataSessions"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("SEQ/SQL/JESActivity-Bytes") == 0))
            out.println(" selected");
          out.println(" value=\"SEQ/SQL/JESActivity-Bytes\">" + (String)resourceTable.get("seqSQLJESActivityBytes"));

          out.println("<OPTION");
            if ((reportName != null)&&(reportName.compareTo("SEQ/SQL/JESActivity-AllSessions") == 0))
            out.println(" selected");
          out.println(" value=\"SEQ/SQL/JESActivity-AllSessions\">" + (String)resourceTable.get("seqSQLJESActivityAllSessions"));

          out.println("<OPTION");
          if ((reportName != null)&&(reportName.compareTo("SEQ/SQL/JESActivity-DataSessions") == 0))
            out.println(" selected");
          out.println(" value=\"SEQ/SQL/JESActivity-DataSessions\">" + (String)resourceTable.get("seqSQLJESActivityDataSessions"));
            
          out.println("</SELECT></td>");

          out.println("<td width=30>&nbsp;</td>");

          out.println("<td valign=\"top\"><table><tr>");

          // SelectedUser-DetailList and SelectedUser-FTPDiagnostic offer only a report, so for
          // them Graph is disabled and Report is checked. Every other report starts with Graph
          // checked.
          out.println("<td><INPUT Type=radio name=ReportType value=Graph");
          if ((reportName != null)&&((reportName.compareTo("SelectedUser-DetailList") == 0)||
                                     (reportName.compareTo("SelectedUser-FTPDiagnostic") == 0)))
            out.println(" disabled");
          else
            out.println(" checked");
          out.println("><small>" + (String)resourceTable.get("showGraph") + "</small></td>");

          out.println("<td width=50>&nbsp;</td>");

          out.println("<td><INPUT Type=radio name=ReportType value=Report");
          if ((reportName != null)&&((reportName.compareTo("SelectedUser-DetailList") == 0)||
                                     (reportName.compareTo("SelectedUser-FTPDiagnostic") == 0)))
            out.println(" checked");
          out.println("><small>" + (String)resourceTable.get("showReport") + "</small></td></tr>");

          out.println("<tr>");
          // For the detail-list and diagnostic reports the Weekly button is disabled. For any
          // other report it is checked when the requested span is Weekly, and an unknown span
          // leaves neither span button checked.
          out.println("<td><input type=radio name=ReportSpan value=Weekly onclick=\"reload()\"");
          if ((reportName.compareTo("SelectedUser-DetailList") != 0)&&
              (reportName.compareTo("SelectedUser-FTPDiagnostic") != 0)&&
              (servletLocaleBundle.compareTo(reportSpan, "Weekly") == 0))
            out.println(" checked");
          else if ((reportName.compareTo("SelectedUser-DetailList") == 0)||
                   (reportName.compareTo("SelectedUser-FTPDiagnostic") == 0))
            out.println(" disabled");
          out.println("><small>" + (String)resourceTable.get("weeklyByDay") + "</small></td>");

          out.println("<td width=50>&nbsp;</td>");

          out.println("<td><input type=radio name=ReportSpan value=Daily onclick=\"reload()\"");
          // The two single-user detail reports force Daily: the button is checked and reportSpan
          // is overwritten, which the StartTime block below depends on. For example,
          // ReportName=SelectedUser-DetailList with ReportSpan=Weekly still ends up Daily here.
          if ((reportName.compareTo("SelectedUser-DetailList") == 0)||
              (reportName.compareTo("SelectedUser-FTPDiagnostic") == 0)||
              (servletLocaleBundle.compareTo(reportSpan, "Daily") == 0)) {
            out.println(" checked");
            reportSpan = "Daily";
          }
          out.println("><small>" + (String)resourceTable.get("dailyByHour") + "</small></td></tr>");

          out.println("<tr>");
          // Server and IP address are fixed defaults. These choices are not read back from the
          // request, so a reload resets them.
          out.println("<td><input type=radio name=ClientServer value=Server checked><small>" +
                      (String)resourceTable.get("includeFTPServer") + "</small></td>");

          out.println("<td width=50>&nbsp;</td>");

          out.println("<td><input type=radio name=ClientServer value=Client><small>" +
                      (String)resourceTable.get("includeFTPClient") + "</small></td>");

          out.println("</tr>");

          out.println("<td><input type=radio name=DNS value=Address checked><small>" +
                      (String)resourceTable.get("useIPAddress") + "</small></td>");          

          out.println("<td width=50>&nbsp;</td>");

          out.println("<td><input type=radio name=DNS value=Name><small>" +
                      (String)resourceTable.get("useDNSName") + "</small></td>");

          out.println("</tr></table><br>");

          // The diagnostic report labels its date and time as a specific start, while other
          // reports use the general start labels.
          if (reportName.compareTo("SelectedUser-FTPDiagnostic") == 0)
            out.println("<table><tr><td><small>" + (String)resourceTable.get("specificStartDateLabel") + "</small></td>");
          else
            out.println("<table><tr><td><small>" + (String)resourceTable.get("startDateLabel") + "</small></td>");

          out.println("<td width=10>&nbsp;</td>");
          out.println("<td><input type=text size=16 name=StartDate");
          // Refilled values are escaped before use because they come straight from the request.
          if (startDate != null)
            out.println(" value=\"" + escapeHtml(startDate) + "\"");
          out.println("></td>");

          out.println("<td width=10>&nbsp;</td>");

          out.println("<td><small>" + datePattern);

          out.println("&nbsp;&nbsp;&nbsp;<font color=#ff0000><small>" +
                      (String)resourceTable.get("required") + "</small></small></font></td></tr>");


          if (reportName.compareTo("SelectedUser-FTPDiagnostic") == 0)
            out.println("<table><tr><td><small>" + (String)resourceTable.get("specificStartTimeLabel") + "</small></td>");
          else
            out.println("<table><tr><td><small>" + (String)resourceTable.get("startHourLabel") + "</small></td>");

          out.println("<td width=10>&nbsp;</td>");
          out.println("<td><input type=text size=16 name=StartTime");
          // StartTime gets a value only when the span is not Weekly; with Weekly the box is left
          // empty. For the diagnostic report, a value shorter than three characters becomes a
          // localized midnight time with milliseconds. For other reports, an empty value or one
          // longer than two characters becomes 0, so 13 is kept but 130 becomes 0.
          if (servletLocaleBundle.compareTo(reportSpan, "Weekly") != 0) {
            if (reportName.compareTo("SelectedUser-FTPDiagnostic") == 0) {
              if ((startHour == null)||(startHour.trim().length() < 3))
                startHour = Localizer.getLocalTimeWithMilliSec(0, 0, 0, 0, locale);
            }
            else if ((startHour == null)||(startHour.trim().length() == 0)||
                     (startHour.trim().length() > 2))
              startHour = "0";
              // Runs after either branch above, because it sits outside the if/else chain but
              // inside the span check.
              out.println(" value=\"" + escapeHtml(startHour) + "\"");
          }
          out.println("></td>");
          out.println("<td width=10>&nbsp;</td>");

          // The hint shows the time pattern for the diagnostic report and the hour-range text for
          // every other report.
          if (reportName.compareTo("SelectedUser-FTPDiagnostic") == 0)
            out.println("<td><small>" + timePattern);
          else
            out.println("<td><small>" + (String)resourceTable.get("zeroToTwentyThree"));

          // StartTime is marked required only for the diagnostic report.
          if ((reportName != null)&&(reportName.compareTo("SelectedUser-FTPDiagnostic") == 0))
          out.println("<td><font color=#ff0000><small>" + (String)resourceTable.get("required") + "</small></small></font></td>");
          else
            out.println("</small></td>");
          out.println("</tr>");

          // MinimumBytes and NumberToDo are always refilled, and by default they hold the values 0
          // and 10 set above.
          out.println("<tr><td><small>" + (String)resourceTable.get("minimumBytesLabel") + "</small></td>");
          out.println("<td width=10>&nbsp;</td>");

          out.println("<td><input type=text size=16 name=MinimumBytes");
          if (minBytes != null)
            out.println(" value=\"" + escapeHtml(minBytes) + "\"");
          out.println("></td>");

          out.println("<td width=10>&nbsp;</td>");

          out.println("<td><small>" + (String)resourceTable.get("minimumBytesNote") + "</small></td>");

          out.println("</tr>");

          out.println("<tr><td><small>" + (String)resourceTable.get("howManyLabel") + "</small></td>");
          out.println("<td width=10>&nbsp;</td>");

          out.println("<td><input type=text size=3 name=NumberToDo");
          if (numberToDo != null)
            out.println(" value=\"" + escapeHtml(numberToDo) + "\"");
          out.println("></td>");

          out.println("<td width=10>&nbsp;</td>");

          out.println("<td colspan=2><small>" + (String)resourceTable.get("howManyNote"));
          // NumberToDo is marked required for every report whose name contains Top, such as
          // TopFTPUsers-Bytes or TopFailingDataSets-AllSessions.
          if ((reportName != null)&&(reportName.indexOf("Top") != -1))
            out.println("&nbsp;&nbsp;&nbsp;<font color=#ff0000><small>" +
                        (String)resourceTable.get("required") + "</small></small></font></td>");
          else
            out.println("</small></td></tr>");

          out.println("<tr><td><small>" + (String)resourceTable.get("addressLabel") + "</small></td>");
          out.println("<td width=10>&nbsp;</td>");

          out.println("<td><input type=text size=16 name=Address");
          if (address != null)
            out.println(" value=\"" + escapeHtml(address) + "\"");
          out.println("></td>");

          out.println("<td width=10>&nbsp;</td>");

          out.println("<td><small>" + (String)resourceTable.get("addressNote"));
          // Address is marked required for any report whose name contains SelectedUser.
          if ((reportName != null)&&(reportName.indexOf("SelectedUser") != -1))
            out.println("&nbsp;&nbsp;&nbsp;<small><font color=#ff0000>" + (String)resourceTable.get("required") + "</font></small></small></td>");
          else
            out.println("</small></td></tr></table>");

          out.println("<table>");
          out.println("<tr><td><small>" + (String)resourceTable.get("dataSetNameLabel") + "</small></td>");
          out.println("<td width=10>&nbsp;</td>");

          out.println("<td><input type=text size=28 name=DataSet");
          if (dataSet != null)
            out.println(" value=\"" + escapeHtml(dataSet) + "\"");
          out.println("></td>");

          out.println("<td width=10>&nbsp;</td>");

          out.println("<td><small>" + (String)resourceTable.get("dataSetNameNote"));
          // DataSet is marked required for any report whose name contains SelectedData, which is
          // the SelectedDataSetActivity group.
          if ((reportName != null)&&(reportName.indexOf("SelectedData") != -1))
            out.println("&nbsp;&nbsp;&nbsp;<small><font color=#ff0000>" + (String)resourceTable.get("required") + "</small></small></font></td>");
          else
            out.println("</small></td>");
          out.println("</tr></table>");

          out.println("<br>");
          out.println("<table><tr>");
          // DataSetType starts at Seq and UserAborts starts at Yes on every draw. Neither is read
          // back from the request.
          out.println("<td><input type=radio name=DataSetType value=Seq checked><small>" + (String)resourceTable.get("seq") + "</small></td>");
          out.println("<td width=20>&nbsp;</td>");
          out.println("<td><input type=radio name=DataSetType value=JES><small>" + (String)resourceTable.get("jes") + "</small></td>");
          out.println("<td width=20>&nbsp;</td>");
          out.println("<td><input type=radio name=DataSetType value=SQL><small>" + (String)resourceTable.get("sql") + "</small></td>");
          out.println("<td width=20>&nbsp;</td>");

          out.println("<td><small>" + (String)resourceTable.get("dataSetRadioNote") + "</small></td>");
          out.println("</tr>");

          out.println("<tr><td><input type=radio name=UserAborts value=Yes checked><small>" + (String)resourceTable.get("includeUserAborts")  + "</small></td>");
          out.println("<td width=20>&nbsp;</td>");
          out.println("<td><input type=radio name=UserAborts value=No><small>" + (String)resourceTable.get("doNotIncludeUserAborts") + "</small></td>");
          out.println("<td width=20 colspan=3>&nbsp;</td>");

          out.println("<td><small>" + (String)resourceTable.get("userAbortNote") + "</small></td>");
          out.println("</tr></table></td>");

          out.println("</tr></table></center>");

          out.println("</form>");
          out.println("</body></html>");

          // Closing the writer ends the response once the whole page has been written.
          out.close();
        }
        else
          res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + -5, company));
      }
      else            
        res.sendRedirect("Logon");
  }


  // Escapes request text before it is written into a quoted HTML attribute.
  private static String escapeHtml(String text) {
    // A null value becomes an empty string, so an absent value prints as an empty attribute.
    if (text == null)
      return "";
    // Sized to the input length. Entities make the result longer, and the buffer grows as needed.
    StringBuffer escaped = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Each of these five characters is replaced by its entity, so a"b<c becomes a&quot;b&lt;c.
      // Every other character, including non-ASCII, is copied unchanged.
      switch (c) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }
}
