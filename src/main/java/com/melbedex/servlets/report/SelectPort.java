/*
 * Renders a form page for the host named by the HostName parameter. This happens after
 * locale-bundle setup, a session lookup of that host's address, port and access, and a user-id
 * check. The page holds two GET forms, each carrying the host name in a hidden field: one submits
 * a port to ConnectExpertDetails and the other an address to ClientDetails. Output is written
 * straight to the bundle's writer. A setup failure redirects to Logon, and a failed lookup or
 * user-id check redirects to the error page.
 */
package com.melbedex.servlets.report;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SelectPort extends HttpServlet implements SingleThreadModel {
    //
    // instance variables
    private ServletLocaleBundle servletLocaleBundle;
    /**
     * These fields are reassigned on every doGet; SingleThreadModel runs one request at a time per
     * instance.
     */
    private Hashtable          resourceTable;
    private HttpSession        session;
    private PrintWriter        out;
    private boolean            abort;

   /**
    * doPost
    *
    * @param req    HttpServletRequest
    * @param res    HttpServletResponse
    * @exception    ServletException
    * @exception    IOException
    */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
       doGet(req, res);
    }

   /**
    * doGet
    *
    * @param req    HttpServletRequest
    * @param res    HttpServletResponse
    * @exception    ServletException
    * @exception    IOException
    */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String  title    = null;
        String  company  = null;
        String  hostName = null;
        String  HostIn   = null;
        String  PortIn    = null;
        String  Access   = null;
        // The default port is replaced by the session value and is used only for the user-id
        // check.
        short   PortToDo = 5050;
        Locale  locale   = null;

        //
        // setup locale bundle
        try {
            resourceTable      = new Hashtable();
            // A NullPointerException here means no usable bundle or session and leads to the Logon
            // redirect.
            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.report.ReportServlet");
            session             = servletLocaleBundle.getSession();
            out                 = servletLocaleBundle.getPrintWriter();
            company             = req.getContextPath();
            locale              = servletLocaleBundle.getLocale();
            abort               = false;
        } catch (NullPointerException npe) {
            abort = true;
        }
        if (!abort) {
            //
            // get info from servlet
            title     = (String)resourceTable.get("selectPortTitle");
            // Records this servlet in the session under the "Servlet" attribute.
            session.setAttribute("Servlet", "SelectPort");
            hostName  = ((ServletRequest)req).getParameter("HostName");
            //
            // setup host, port and access
            try {
                // A missing host attribute makes toString throw NullPointerException, which aborts
                // to the error redirect.
                HostIn   = session.getAttribute(hostName + "-HostAddress").toString();
                PortIn    = session.getAttribute(hostName + "-Port").toString();
                PortToDo  = (short)Short.parseShort(PortIn);
                Access   = session.getAttribute(hostName + "-Access").toString();
            } catch (NullPointerException npe) {
                abort = true;
            }
            if (!abort) {
                //
                // Handle UserId
                abort = CFunctions.gotUserIdNew(HostIn, PortToDo, session, req);
            }
            if (!abort) {
                boolean  gotError     = false;
                String[] Errors       = new String[2];
                out.println("<HTML><HEAD><TITLE>" + title + "</TITLE><BODY>");
                StringBuffer  menu = new StringBuffer(500);
                Menu.setupReports(res, session, hostName, title, false, false, false, menu); 
                out.println(menu); 
                menu.setLength(0); 
                menu = null;
                StringBuffer page = new StringBuffer();;
                if (gotError) {
                    page = CErrors.formatError(Errors[0], Errors[1], "592", company);
                    out.println(page);
                }
                if (!gotError) {
                    // The first form sends the typed PortToDo value with the host name to
                    // ConnectExpertDetails.
                    out.println("<center><form action=" + res.encodeURL(company + "/servlet/ConnectExpertDetails") + " method=GET>");
                    out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeHtml(hostName) + "\">");
                    out.println("<table cellspacing=7 cellpadding=0 border=0><tr><td colspan=3>");
                    // The instructions pattern gets an opening link to connectexpert.jsp as {0}
                    // and its closing tag as {1}. The host in that link is URL-encoded and the
                    // whole href is HTML-escaped.
                    Object[] msgArgs = {"<a href=\"" + escapeHtml(company + "/jsp/report/connectexpert.jsp?HostName=" + URLEncoder.encode(hostName, "UTF-8")) + "\">", "</a>"};
                    out.println("<small>" + MessageFormat.format((String)resourceTable.get("selectPortInstructions"), msgArgs) + "</small><br>");
                    out.println("</td></tr>");
                    out.println("<tr><td colspan=3>&nbsp;</td></tr>");
                    out.println("<tr><td><small><b>" + (String)resourceTable.get("portLabel") + "</b></small></td>");
                    out.println("<td><small><input type=text size=6 name=PortToDo></small></td>");
                    out.println("<td width=280>");
                    out.println("<input type=\"submit\" value=\"" + (String)resourceTable.get("submit") + "\">");
                    out.println("</td></tr></form>");
                    out.println("<tr><td colspan=3><hr size=4></td></tr>");
                    out.println("<tr><td colspan=3>&nbsp;</td></tr>");
                    out.println("<form action=" + res.encodeURL(company + "/servlet/ClientDetails") + " method=GET>");
                    out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeHtml(hostName) + "\">");
                    out.println("<tr><td width=80><small><b>" + (String)resourceTable.get("addressLabel") + "</b></small></td>");
                    // A locale-specific address pattern from Localizer is shown next to the
                    // address field as a hint.
                    out.println("<td><small><input type=text size=16 name=Address>&nbsp;&nbsp;&nbsp;" + Localizer.getIPAddressPattern(locale) + "</small></td>");
                    out.println("<td width=280>");
                    out.println("<input type=\"submit\" value=\"" + (String)resourceTable.get("submit") + "\">");
                    out.println("</td></tr></table>");
                    out.println("</form></center>");
                }
                out.println("</body></html>");
                // Closing the writer ends the response; nothing may be written after this.
                out.close();
            } else {
                // A missing host attribute or a failed user-id check redirects here with error
                // code -5.
                res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + -5, company));
            }
        } else {
            //
            // session could not be set up, redirect to logon
            res.sendRedirect("Logon");
        }
    }

    /**
     * Replaces the five HTML-special characters with entities and leaves all others as they are.
     * Null is returned as null.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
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
}
