/*
 * Renders an HTML form for choosing a throughput report over a host's links, prefilled from
 * request parameters, and submits it to DisplayThru99Link. doPost hands off to doGet, which runs
 * in stages: it loads the locale bundle, reads the host's address, port and access from session
 * attributes keyed by the HostName parameter, and passes them to CFunctions.gotUserIdNew. It then
 * lays request parameters over default values and writes a script, the history menu and the form.
 * The instance fields carry one request's state from stage to stage, and the abort flag gates each
 * stage. A setup failure redirects to Logon, and a later failure redirects to the error page with
 * ErrCode -5.
 */
package com.melbedex.servlets.history.thru99link;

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
 * Implements SingleThreadModel, under which the container sends at most one request at a time to
 * an instance, because each doGet reassigns the instance fields below.
 */
public class SelectThru99Link extends HttpServlet
  implements SingleThreadModel
{
  /**
   * Supplies the session, the writer and the locale, and provides compareTo, whose result of 0 is
   * treated as a match for parameter names and the report span.
   */
  private ServletLocaleBundle servletLocaleBundle;
  /**
   * Filled by the ServletLocaleBundle constructor from the two property bundles and read by key
   * with a String cast, so a key absent from both yields null.
   */
  private Hashtable resourceTable;
  private HttpSession session;
  private PrintWriter out;
  /**
   * Becomes true once any stage fails, and each later stage checks it first; only a successful
   * setup resets it to false.
   */
  private boolean abort;

  /**
   * Form posts and script-built GET links both end up in the same rendering path.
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
    String startDate = null;
    String endDate = null;
    String datePattern = null;

    String hostName = null;
    String HostIn = null;
    String PortIn = null;
    String Access = null;

    String bytesInG = null;
    String bytesInL = null;
    String bytesOutG = null;
    String bytesOutL = null;
    String thruputInG = null;
    String thruputInL = null;
    String thruputOutG = null;
    String thruputOutL = null;
    String linkName = null;
    String reportSpan = null;
    String startHour = null;
    String endHour = null;
    short PortToDo = 5050;
    Locale locale = null;

    // Only NullPointerException is caught, so any null met while building the bundle or reading
    // the session or writer ends in the Logon redirect at the end of doGet.
    try
    {
      this.resourceTable = new Hashtable();
      String[] propsFiles = { "resources.com.melbedex.servlets.history.HistoryMenu",
        "resources.com.melbedex.servlets.report.ReportServlet" };

      // The constructor loads both named bundles into resourceTable, which the label lookups below
      // depend on.
      this.servletLocaleBundle = new ServletLocaleBundle(res, req, this.resourceTable, propsFiles);
      this.session = this.servletLocaleBundle.getSession();
      this.out = this.servletLocaleBundle.getPrintWriter();

      company = req.getContextPath();

      locale = this.servletLocaleBundle.getLocale();
      // The reset is needed because the field may still hold true from an earlier request on this
      // instance.
      this.abort = false;
    }
    catch (NullPointerException npe) {
      this.abort = true;
    }

    if (!this.abort) {
      title = (String)this.resourceTable.get("thru99LinkTitle");
      datePattern = Localizer.getShortDatePattern(locale, true);

      // Records this servlet's name in the session attribute "Servlet".
      this.session.setAttribute("Servlet", "SelectThru99Link");

      // HostName is the prefix of the session keys: for "hostA" the code reads
      // "hostA-HostAddress", "hostA-Port" and "hostA-Access". If the parameter is absent,
      // StringBuffer appends the text "null", so the keys become "null-HostAddress" and so on.
      hostName = req.getParameter("HostName");

      // A missing attribute makes toString throw NullPointerException, which sets abort and leads
      // to the ErrCode -5 redirect.
      try
      {
        HostIn = this.session.getAttribute(new StringBuffer().append(hostName).
          append("-HostAddress").toString()).toString();
        PortIn = this.session.getAttribute(new StringBuffer().append(hostName).append("-Port").
          toString()).toString();
        // A port string outside the short range, such as "70000", or one that is not numeric makes
        // parseShort throw NumberFormatException, which this catch does not handle.
        PortToDo = Short.parseShort(PortIn);
        Access = this.session.getAttribute(new StringBuffer().append(hostName).append("-Access").
          toString()).toString();
      }
      catch (NullPointerException npe) {
        this.abort = true;
      }

      if (!this.abort) {
        // The return value of gotUserIdNew becomes abort, so true skips rendering and falls
        // through to the error redirect.
        this.abort = CFunctions.gotUserIdNew(HostIn, PortToDo, this.session, req);
      }
      if (!this.abort) {
        // The defaults cover one whole day, today from hour 0 to hour 23 with a Daily span, and
        // leave every filter empty.
        startDate = Localizer.getCurrentLocalShortDate(locale);
        startHour = "0";
        endDate = Localizer.getCurrentLocalShortDate(locale);
        endHour = "23";
        reportSpan = "Daily";

        linkName = "";
        bytesInG = "";
        thruputInG = "";
        bytesOutG = "";
        thruputOutG = "";
        bytesInL = "";
        thruputInL = "";
        bytesOutL = "";
        thruputOutL = "";

        String temp = "";
        // For each recognised name, only the first value counts, and a blank or all-space value
        // keeps the default. For example, StartHour="  " keeps "0" while EndHour="5" replaces
        // "23". Unrecognised names are ignored.
        Enumeration values = req.getParameterNames();
        while (values.hasMoreElements()) {
          String name = (String)values.nextElement();

          if (this.servletLocaleBundle.compareTo(name, "StartDate") == 0) {
            temp = req.getParameterValues(name)[0];
            if (temp.trim().length() > 0) {
              startDate = temp;
            }
          }
          else if (this.servletLocaleBundle.compareTo(name, "StartHour") == 0) {
            temp = req.getParameterValues(name)[0];
            if (temp.trim().length() > 0) {
              startHour = temp;
            }
          }
          else if (this.servletLocaleBundle.compareTo(name, "EndDate") == 0) {
            temp = req.getParameterValues(name)[0];
            if (temp.trim().length() > 0) {
              endDate = temp;
            }
          }
          else if (this.servletLocaleBundle.compareTo(name, "EndHour") == 0) {
            temp = req.getParameterValues(name)[0];
            if (temp.trim().length() > 0) {
              endHour = temp;
            }
          }
          else if (this.servletLocaleBundle.compareTo(name, "ReportSpan") == 0) {
            temp = req.getParameterValues(name)[0];
            if (temp.trim().length() > 0) {
              reportSpan = temp;
            }
          }
          else if (this.servletLocaleBundle.compareTo(name, "LinkName") == 0) {
            temp = req.getParameterValues(name)[0];
            if (temp.trim().length() > 0) {
              linkName = temp;
            }
          }
          else if (this.servletLocaleBundle.compareTo(name, "BytesInG") == 0) {
            temp = req.getParameterValues(name)[0];
            if (temp.trim().length() > 0) {
              bytesInG = temp;
            }
          }
          else if (this.servletLocaleBundle.compareTo(name, "ThruputInG") == 0) {
            temp = req.getParameterValues(name)[0];
            if (temp.trim().length() > 0) {
              thruputInG = temp;
            }
          }
          else if (this.servletLocaleBundle.compareTo(name, "BytesOutG") == 0) {
            temp = req.getParameterValues(name)[0];
            if (temp.trim().length() > 0) {
              bytesOutG = temp;
            }
          }
          else if (this.servletLocaleBundle.compareTo(name, "ThruputOutG") == 0) {
            temp = req.getParameterValues(name)[0];
            if (temp.trim().length() > 0) {
              thruputOutG = temp;
            }
          }
          else if (this.servletLocaleBundle.compareTo(name, "BytesInL") == 0) {
            temp = req.getParameterValues(name)[0];
            if (temp.trim().length() > 0) {
              bytesInL = temp;
            }
          }
          else if (this.servletLocaleBundle.compareTo(name, "ThruputInL") == 0) {
            temp = req.getParameterValues(name)[0];
            if (temp.trim().length() > 0) {
              thruputInL = temp;
            }
          }
          else if (this.servletLocaleBundle.compareTo(name, "BytesOutL") == 0) {
            temp = req.getParameterValues(name)[0];
            if (temp.trim().length() > 0) {
              bytesOutL = temp;
            }
          }
          else if (this.servletLocaleBundle.compareTo(name, "ThruputOutL") == 0) {
            temp = req.getParameterValues(name)[0];
            // Applies the same blank-value rule as the other branches, written here as a continue.
            if (temp.trim().length() <= 0) continue;
            thruputOutL = temp;
          }
        }

        this.out.println(new StringBuffer().append("<HTML><HEAD><TITLE>").append(title).
          append("</TITLE>").toString());
        // The script defines reload(), which the ReportSpan radios call on click to redraw this
        // page with the current form values.
        this.out.println("<script>");
        this.out.println("function reload(){");
        this.out.println("var span = \"Hourly\";");
        // Index 0 is the Daily radio because it is written first below. If Hourly is clicked,
        // index 0 is unchecked, so span stays "Hourly".
        this.out.println("if(document.graph.ReportSpan[0].checked) span = \"Daily\";");

        // encodeURL can add the session id to the URL when the browser does not use cookies.
        String encodedUrl = res.encodeURL(new StringBuffer().append(company).
          append("/servlet/SelectThru99Link").toString());
        // Host, HostPort, HostName and Access are fixed into the string on the server, with
        // HostName URL-encoded as UTF-8. Each form field is joined on in the browser when reload()
        // runs. doGet itself takes the host address, port and access from the session, not from
        // these query values. The last append also supplies the closing brace of reload().
        this.out.print(new StringBuffer().append("location.replace(\"").append(encodedUrl).
          append("?Host=").append(HostIn).append("&HostPort=").append(PortIn).
          append("&HostName=").append(URLEncoder.encode(hostName, "UTF-8")).append("&Access=").append(Access).
          append("&StartDate=\" + document.graph.StartDate.value + ").
          append("\"&LinkName=\" + document.graph.LinkName.value + ").
          append("\"&BytesInG=\"+ document.graph.BytesInG.value + ").
          append("\"&ThruputInG=\" + document.graph.ThruputInG.value + ").
          append("\"&BytesOutG=\"+ document.graph.BytesOutG.value + ").
          append("\"&ThruputOutG=\" + document.graph.ThruputOutG.value + ").
          append("\"&BytesInL=\"+ document.graph.BytesInL.value + ").
          append("\"&ThruputInL=\" + document.graph.ThruputInL.value + ").
          append("\"&BytesOutL=\"+ document.graph.BytesOutL.value + ").
          append("\"&ThruputOutL=\" + document.graph.ThruputOutL.value + ").
          append("\"&EndDate=\" + document.graph.EndDate.value + \"&StartHour=\" + document.graph.StartHour.value + ").
          append("\"&EndHour=\" + document.graph.EndHour.value + \"&ReportSpan=\" + span)}").
          toString());

        this.out.println("</script>");

        // Menu.setupHistory writes the history menu into this buffer, which is printed after the
        // script and then cleared.
        StringBuffer menu = new StringBuffer(500);
        Menu.setupHistory(res, this.session, hostName, title, false, null, null, menu);
        this.out.println(menu);
        menu.setLength(0);
        menu = null;

        new StringBuffer();

        // The form has no method attribute, so browsers submit it as GET to DisplayThru99Link.
        this.out.print(new StringBuffer().append("<form name=\"graph\" action=\"").append(res.encodeURL(new StringBuffer().append(company).
          append("/servlet/DisplayThru99Link").toString())).append("\">").toString());

        // Carries the host key on to the display servlet, since the visible fields hold only
        // dates, hours and filters.
        this.out.println(new StringBuffer().append("<INPUT TYPE=Hidden Name=HostName VALUE=\"").append(escapeHtml(hostName)).
          append("\">").toString());
        this.out.println("<center><br><table cellspacing=0 cellpadding=0 border=0><tr>");

        this.out.println("<td colspan=3><table>");
        this.out.println(new StringBuffer().append("<tr><td rowspan=2><input type=\"submit\" value=\"").append((String)this.resourceTable.get("submit")).
          append("\"></td>").toString());
        this.out.println("<td width=30 rowspan=3>&nbsp;</td>");
        // Graph is rendered disabled and Report checked, so Report is the only type that can be
        // chosen.
        this.out.print("<td><INPUT Type=radio name=ReportType value=\"Graph\" disabled");

        this.out.println(new StringBuffer().append("><small>").append((String)this.resourceTable.get("showGraph")).
          append("</td>").toString());
        this.out.println("<td width=50>&nbsp;</td>");
        this.out.println(new StringBuffer().append("<td><INPUT Type=radio name=ReportType value=\"Report\" checked><small>").append((String)this.resourceTable.get("showReport")).
          append("</td></tr>").toString());

        // This radio must stay first, because reload() treats ReportSpan[0] as Daily.
        this.out.println("<tr><td><INPUT Type=radio name=ReportSpan value=\"Daily\"");
        // A span that is neither "Daily" nor "Hourly", such as "Weekly", leaves both radios
        // unchecked, and reload() would then send "Hourly".
        if (this.servletLocaleBundle.compareTo(reportSpan, "Daily") == 0) {
          this.out.println(" checked");
        }
        this.out.println(new StringBuffer().append(" onclick=\"reload()\"><small>").append((String)this.resourceTable.get("daily")).
          append("</td>").toString());
        this.out.println("<td width=50>&nbsp;</td>");
        this.out.println("<td><INPUT Type=radio name=ReportSpan value=\"Hourly\"");
        if (this.servletLocaleBundle.compareTo(reportSpan, "Hourly") == 0) {
          this.out.println(" checked");
        }
        this.out.println(new StringBuffer().append(" onclick=\"reload()\"><small>").append((String)this.resourceTable.get("hourly")).
          append("</td></tr></table></td></tr>").toString());

        this.out.println("<tr><td colspan=3><table><tr>");
        this.out.println(new StringBuffer().append("<td><small>").append((String)this.resourceTable.get("startDateLabel")).
          append("</td>").toString());
        this.out.println("<td width=10>&nbsp;</td>");
        this.out.println("<td><input type=text size=16 name=StartDate");
        if (startDate != null) {
          this.out.println(new StringBuffer().append(" value=\"").append(escapeHtml(startDate)).append("\"").toString());
        }
        this.out.println("></td>");
        this.out.println("<td width=10>&nbsp;</td>");
        // Shows the locale's short date pattern from Localizer as the format hint for the date
        // field beside it.
        this.out.println(new StringBuffer().append("<td><small>").append(datePattern).append("</small></td>").
          toString());
        this.out.println("<td width=50>&nbsp;</td>");
        this.out.println(new StringBuffer().append("<td><small>").append((String)this.resourceTable.get("startHourLabel")).
          append("</td>").toString());
        this.out.println("<td width=10>&nbsp;</td>");
        this.out.println("<td><input type=text size=8 name=StartHour");
        // Hours are filled in only when the span is not Daily. For example, with Hourly and
        // StartHour=5 the field shows 5. With Daily it is rendered empty, and the blank value it
        // later submits keeps the default "0".
        if ((startHour != null) && (this.servletLocaleBundle.compareTo(reportSpan, "Daily") != 0)) {
          this.out.println(new StringBuffer().append(" value=\"").append(escapeHtml(startHour)).append("\"").toString());
        }
        this.out.println("></td>");
        this.out.println("<td width=10>&nbsp;</td>");
        this.out.println(new StringBuffer().append("<td><small>").append((String)this.resourceTable.get("zeroToTwentyThree")).
          append("</small></td></tr>").toString());

        this.out.println(new StringBuffer().append("<tr><td><small>").append((String)this.resourceTable.get("endDateLabel")).
          append("</td>").toString());
        this.out.println("<td width=10>&nbsp;</td>");
        this.out.println("<td><input type=text size=16 name=EndDate");
        if (endDate != null) {
          this.out.println(new StringBuffer().append(" value=\"").append(escapeHtml(endDate)).append("\"").toString());
        }
        this.out.println("></td>");
        this.out.println("<td width=10>&nbsp;</td>");
        this.out.println(new StringBuffer().append("<td><small>").append(datePattern).append("</small></td>").
          toString());
        this.out.println("<td width=50>&nbsp;</td>");
        this.out.println(new StringBuffer().append("<td><small>").append((String)this.resourceTable.get("endHourLabel")).
          append("</td>").toString());
        this.out.println("&nbsp;</td>");
        this.out.println("<td width=10>&nbsp;</td>");
        this.out.println("<td><input type=text size=8 name=EndHour");
        // Follows the same rule as StartHour: under Daily the field is left empty, so a
        // resubmission falls back to "23".
        if ((endHour != null) && (this.servletLocaleBundle.compareTo(reportSpan, "Daily") != 0)) {
          this.out.println(new StringBuffer().append(" value=\"").append(escapeHtml(endHour)).append("\"").toString());
        }
        this.out.println("></td>");
        this.out.println("<td width=10>&nbsp;</td>");
        this.out.print(new StringBuffer().append("<td><small>").append((String)this.resourceTable.get("zeroToTwentyThree")).
          append("</small></td></tr></table></td></tr>").toString());

        // The criteria are laid out as a LinkName match followed by two columns: lower bounds in
        // the fields ending in G and upper bounds in the fields ending in L.
        this.out.println("<tr><td colspan=3><br><table>");

        this.out.println(new StringBuffer().append("<tr><td colspan=3><b><small>").append((String)this.resourceTable.get("selectionCriteria")).
          append("</small></b></td></tr>").toString());
        this.out.println("<tr><td colspan=3>&nbsp;</td></tr>");

        this.out.println(new StringBuffer().append("<tr><td><small><li>").append((String)this.resourceTable.get("matchOnLinkName").toString()).
          append("</li></small></td>").toString());
        this.out.println("<td width=10>&nbsp;</td>");
        // The value comes either from the parameter or from the empty default, so escapeHtml
        // always receives a non-null string here.
        this.out.println(new StringBuffer().append("<td><small><input type=\"text\" name=LinkName size=12 value=\"").append(escapeHtml(linkName)).
          append("\"></small></td>").toString());
        this.out.println("</tr></table></td></tr>");

        this.out.println("<tr><td><table>");
        // The greaterThan column holds BytesInG, ThruputInG, BytesOutG and ThruputOutG, each
        // echoed from the request after escaping.
        this.out.println(new StringBuffer().append("<tr><td colspan=3><small><li>").append((String)this.resourceTable.get("greaterThan").toString()).
          append("</li></small></td></tr>").toString());
        this.out.println("<tr><td width=10>&nbsp;</td>");
        this.out.println(new StringBuffer().append("<td><small>").append((String)this.resourceTable.get("bytesIn").toString()).
          append("</small></td>").toString());
        this.out.println("<td width=10>&nbsp;</td>");
        this.out.println(new StringBuffer().append("<td><small><input type=\"text\" name=BytesInG size=8 value=\"").append(escapeHtml(bytesInG)).
          append("\"></small></td>").toString());
        this.out.println("</tr>");
        this.out.println("<tr><td width=10>&nbsp;</td>");
        this.out.println(new StringBuffer().append("<td><small>").append((String)this.resourceTable.get("throughputIn").toString()).
          append("</small></td>").toString());
        this.out.println("<td width=10>&nbsp;</td>");
        this.out.println(new StringBuffer().append("<td><small><input type=\"text\" name=ThruputInG size=8 value=\"").append(escapeHtml(thruputInG)).
          append("\"></small></td>").toString());
        this.out.println("</tr>");
        this.out.println("<tr><td width=10>&nbsp;</td>");
        this.out.println(new StringBuffer().append("<td><small>").append((String)this.resourceTable.get("bytesOut").toString()).
          append("</small></td>").toString());
        this.out.println("<td width=10>&nbsp;</td>");
        this.out.println(new StringBuffer().append("<td><small><input type=\"text\" name=BytesOutG size=8 value=\"").append(escapeHtml(bytesOutG)).
          append("\"></small></td>").toString());
        this.out.println("</tr>");
        this.out.println("<tr><td width=10>&nbsp;</td>");
        this.out.println(new StringBuffer().append("<td><small>").append((String)this.resourceTable.get("throughputOut").toString()).
          append("</small></td>").toString());
        this.out.println("<td width=10>&nbsp;</td>");
        this.out.println(new StringBuffer().append("<td><small><input type=\"text\" name=ThruputOutG size=8 value=\"").append(escapeHtml(thruputOutG)).
          append("\"></small></td>").toString());
        this.out.println("</tr>");
        this.out.println("</table></td>");

        this.out.println("<td width=50>&nbsp;</td>");

        this.out.println("<td><table>");
        // The lessThan column repeats the same four labels, bound to the fields ending in L.
        this.out.println(new StringBuffer().append("<tr><td colspan=3><small><li>").append((String)this.resourceTable.get("lessThan").toString()).
          append("</li></small></td></tr>").toString());
        this.out.println("<tr><td width=10>&nbsp;</td>");
        this.out.println(new StringBuffer().append("<td><small>").append((String)this.resourceTable.get("bytesIn").toString()).
          append("</small></td>").toString());
        this.out.println("<td width=10>&nbsp;</td>");
        this.out.println(new StringBuffer().append("<td><small><input type=\"text\" name=BytesInL size=8 value=\"").append(escapeHtml(bytesInL)).
          append("\"></small></td>").toString());
        this.out.println("</tr>");
        this.out.println("<tr><td width=10>&nbsp;</td>");
        this.out.println(new StringBuffer().append("<td><small>").append((String)this.resourceTable.get("throughputIn").toString()).
          append("</small></td>").toString());
        this.out.println("<td width=10>&nbsp;</td>");
        this.out.println(new StringBuffer().append("<td><small><input type=\"text\" name=ThruputInL size=8 value=\"").append(escapeHtml(thruputInL)).
          append("\"></small></td>").toString());
        this.out.println("</tr>");
        this.out.println("<tr><td width=10>&nbsp;</td>");
        this.out.println(new StringBuffer().append("<td><small>").append((String)this.resourceTable.get("bytesOut").toString()).
          append("</small></td>").toString());
        this.out.println("<td width=10>&nbsp;</td>");
        this.out.println(new StringBuffer().append("<td><small><input type=\"text\" name=BytesOutL size=8 value=\"").append(escapeHtml(bytesOutL)).
          append("\"></small></td>").toString());
        this.out.println("</tr>");
        this.out.println("<tr><td width=10>&nbsp;</td>");
        this.out.println(new StringBuffer().append("<td><small>").append((String)this.resourceTable.get("throughputOut").toString()).
          append("</small></td>").toString());
        this.out.println("<td width=10>&nbsp;</td>");
        this.out.println(new StringBuffer().append("<td><small><input type=\"text\" name=ThruputOutL size=8 value=\"").append(escapeHtml(thruputOutL)).
          append("\"></small></td>").toString());
        this.out.println("</tr>");
        this.out.println("</table></td></tr>");

        this.out.println("</td></tr></table>");
        this.out.println("</center></form>");
        this.out.println("</body></html>");
        // Closing the writer and returning here means the error redirect below runs only when a
        // stage after setup has set abort.
        this.out.close();
        return;
      }
      // Reached when a session lookup failed or gotUserIdNew returned true. filterURL receives the
      // context path together with the error page path and code -5.
      res.sendRedirect(CFunctions.filterURL(new StringBuffer().append("/jsp/reporterror.jsp?HostName=").append(hostName).
        append("&ErrCode=").append(-5).toString(), company));
    }
    else {
      // A relative redirect, taken only when the first setup stage hit a null.
      res.sendRedirect("Logon");
    }
  }

  // Escapes request-supplied text for use inside a quoted HTML attribute.
  private static String escapeHtml(String s)
  {
    // Null is returned unchanged. A null hostName then reaches StringBuffer.append, which writes
    // the text "null" into the hidden field.
    if (s == null) {
      return s;
    }
    // The buffer starts at the input length and grows as entities expand it. For example, `a"b`
    // becomes `a&quot;b`, eight characters from three.
    StringBuffer sb = new StringBuffer(s.length());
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
