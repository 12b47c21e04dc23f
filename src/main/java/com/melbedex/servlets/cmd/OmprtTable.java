/*
 * Renders an HTML form, sent by GET to the DoMvs servlet, for the two OMPROUTE RTTABLE display
 * commands, with optional TCP/IP job name and address fields. doGet follows the same sequence as
 * Netstat. A ServletLocaleBundle loads localized text into resourceTable and supplies the session,
 * writer and locale. The host's address, port and access entries are then read from the session
 * under HostName-prefixed keys, and CFunctions.gotUserIdNew must return false before the page is
 * written. Bundle failures redirect to Logon, and later failures redirect to the error page.
 */
package com.melbedex.servlets.cmd;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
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
 * SingleThreadModel keeps two requests from sharing these per-request instance fields at the same
 * time.
 */
public class OmprtTable extends HttpServlet implements SingleThreadModel {

  private ServletLocaleBundle servletLocaleBundle;
  private Hashtable resourceTable;
  private HttpSession session;
  private PrintWriter out;
  private boolean abort;
    
  /**
   * POST requests get the same form as GET.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    doGet(req, res);

    return;
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res) 
         throws ServletException, IOException 
  {

    String company = null;
    String title   = null;
    String hostName = null;
    String HostIn = null;
    String PortIn = null;
    String Access = null;
    String addressPattern = null;
    short PortToDo = 5050;
    Locale locale = null;  

    // A NullPointerException here leads to the Logon redirect at the end of doGet.
    try {
      resourceTable = new Hashtable();
      servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, 
		                "resources.com.melbedex.servlets.cmd.OmprtTable");
      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();
      company = req.getContextPath();
      locale = servletLocaleBundle.getLocale();
      abort = false;
    } catch(NullPointerException npe) {
      abort = true;
    }

    if (!abort) {
      title = (String)resourceTable.get("title");
      // The locale from the bundle picks the IP address pattern shown as the format hint beside
      // the address field.
      addressPattern = Localizer.getIPAddressPattern(locale);

      hostName = ((ServletRequest) req).getParameter("HostName");
      
      session.setAttribute("Servlet", "OmprtTable");

      // All three keys must exist; Access is not used further on this page, but a missing Access
      // entry still aborts to the error page.
      try {
        HostIn   = session.getAttribute(hostName + "-HostAddress").toString();
        PortIn   = session.getAttribute(hostName + "-Port").toString();
        PortToDo = Short.parseShort(PortIn);
        Access   = session.getAttribute(hostName + "-Access").toString();
      } catch(NullPointerException npe) {
        abort = true;
      }

      if (!abort) {
        // A true result counts as failure and leads to the error redirect.
        abort = CFunctions.gotUserIdNew(HostIn, PortToDo, session, req);
      }

      if (!abort) {
        out.println("<HTML><HEAD><TITLE>" + title + "</TITLE><BODY>");

        StringBuffer menu = new StringBuffer(500);
        Menu.setupCommands(res, session, hostName, title, menu);
        out.println(menu);
        menu.setLength(0);
        menu = null;

        StringBuffer page = new StringBuffer();
    
        out.println("<center><br><table cellspacing=0 cellpadding=0 border=0><tr>");

        out.println("<form action=" + res.encodeURL(company + "/servlet/DoMvs") + " method=Get>");
        out.println("<input type=hidden name=HostName value=\"" + htmlEncode(hostName) + "\">");
        // Hidden fields send the HTML-encoded HostName and DTCPIP=Yes along with the chosen
        // command.
        out.println("<input type=hidden name=DTCPIP value=Yes>");

        out.println("<td valign=\"top\"><input type=\"submit\" value=\""+ (String)resourceTable.get("submit") + "\"></td>");
  
        out.println("<td width=30>&nbsp;</td>");

        out.println("<td><table>");

        // size=2 matches the two options so both show, and RTTABLE is preselected.
        out.println("<tr><td valign=\"top\"><SELECT NAME=CmdName size=2>");

        out.println("<OPTION value=\"OMPROUTE,RTTABLE\" selected>" + (String)resourceTable.get("RTTABLE"));
        out.println("<OPTION value=\"OMPROUTE,RTTABLE,DEST=\">" + (String)resourceTable.get("RTTABLEDEST"));
        out.println("</SELECT></td></tr>");

        out.println("</table></td></tr>");

        out.println("<tr><td colspan=3><br><table>");

        out.println("<tr><td width=170><small>" + (String)resourceTable.get("tcpIPJobName") + "</small></td>");
        out.println("<td><input type=text size=8 name=\"TCPJobname\"></td>");    
        out.println("<td width=50>&nbsp;</td>");
        out.println("<td ><small>" + (String)resourceTable.get("tcpIPJobNameMsg") + "</small></td></tr>");
        out.println("<tr><td width=170><small>" + (String)resourceTable.get("address") + "</small></td>");
        // CmdParm carries the address the user types, and the hint cell shows its expected format.
        out.println("<td><small><input type=text size=16 name=\"CmdParm\"></small></td>");
        out.println("<td width=50>&nbsp;</td>");
        out.println("<td><small>" + (String)resourceTable.get("format") + " " + addressPattern + "</small></td></tr>");

        out.println("</table></td></form></tr>");

        out.println("</table></center>");
    
        out.println("</body></html>");
        // Closing the writer ends the response, and neither redirect branch has printed anything.
        out.close();
      } else {
        // Reached when session entries are missing or gotUserIdNew returned true; the host name
        // goes unencoded into the query string before CFunctions.filterURL.
        res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + -5, company));
      }
    } else {
      res.sendRedirect("Logon");
    }
  }

  /**
   * Replaces &, <, >, double quote and single quote with entities and copies every other
   * character, e.g. <b> becomes &lt;b&gt;; s must not be null.
   */
  private static String htmlEncode(String s) {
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
