/*
 * Renders a form that asks for a user ID and password and posts them to LogonToNewHost. The
 * request's NewAddress, NewPort, NewHost and HostName values are carried along as hidden fields,
 * together with Dest, DestName, AlertName, MenuType and ReportType when those parameters are
 * present. Every carried value is HTML-escaped before it is placed in an attribute. The prompt
 * shown above the fields depends on whether Dest was supplied. The current host's session
 * attributes are also read, with missing ones ignored.
 */
package com.melbedex.servlets;

import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet to request userid/password credentials for a host change.
 * <p>
 * Displays a form prompting for userid &amp; password which is posted to
 * LogonToNewHost, with hidden fields preserving:
 * <ul>
 * <li>New host name being requested
 * <li>New host address and port
 * <li>Current host name
 * <li>Optional alert name
 * <li>Optional menu type
 * <li>Optional report type
 * <li>Optional target menu/report and its name
 * </ul>
 *@see ActiveHost
 */
public class ActiveHostPage extends HttpServlet implements SingleThreadModel {
    /**
     * These fields are set at the start of each doGet. SingleThreadModel makes the container give
     * each instance one request at a time, so concurrent requests do not share them.
     */
    private ServletLocaleBundle servletLocaleBundle;
    private Hashtable resourceTable;
    private PrintWriter out;
    private HttpSession session = null;

    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        doGet(req, res);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        resourceTable = new Hashtable();
        servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable,
                "resources.com.melbedex.servlets.ActiveHostPage");
        out = servletLocaleBundle.getPrintWriter();
        session = servletLocaleBundle.getSession();

        String title = (String) resourceTable.get("title");
        String company = req.getContextPath();
        String newHostToDo = null, newHostAddress = null, alertName = null, menuType = null, reportType = null, destToDo = null, destName = null;

        // HostName must be present: if it is missing, toString throws a NullPointerException, and
        // nothing in this method catches it.
        String hostName = req.getParameter("HostName")
                .toString();
        String hostToDo = null, portToDo = null, access = null;
        short portIn = 5050;

        // A missing attribute throws NullPointerException, which is caught and ignored, leaving
        // the remaining values at their defaults.
        try {
            hostToDo = session.getAttribute(hostName + "-HostAddress")
                    .toString();
            portToDo = session.getAttribute(hostName + "-Port").toString();
            portIn = Short.parseShort(portToDo);
            access = session.getAttribute(hostName + "-Access").toString();
        } catch (NullPointerException npe) {}

        // NewPort is kept as the raw string and forwarded unparsed, so no number check happens
        // here.
        String newPortStr = null;

        Enumeration values = req.getParameterNames();
        // Only the first value of each recognized parameter is kept.
        while (values.hasMoreElements()) {
            String name = (String) values.nextElement();
            if (servletLocaleBundle.compareTo(name, "NewHost") == 0)
                newHostToDo = req.getParameterValues(name)[0];
            else if (servletLocaleBundle.compareTo(name, "NewAddress") == 0)
                newHostAddress = req.getParameterValues(name)[0];
            else if (servletLocaleBundle.compareTo(name, "NewPort") == 0)
                newPortStr = req.getParameterValues(name)[0];
            else if (servletLocaleBundle.compareTo(name, "AlertName") == 0)
                alertName = req.getParameterValues(name)[0];
            else if (servletLocaleBundle.compareTo(name, "MenuType") == 0)
                menuType = req.getParameterValues(name)[0];
            else if (servletLocaleBundle.compareTo(name, "ReportType") == 0)
                reportType = req.getParameterValues(name)[0];
            else if (servletLocaleBundle.compareTo(name, "Dest") == 0)
                destToDo = req.getParameterValues(name)[0];
            else if (servletLocaleBundle.compareTo(name, "DestName") == 0)
                destName = req.getParameterValues(name)[0];
        }

        //set up HTML page
        out.println("<html>");
        out.print("<title>" + title + "</title>");
        out.println("<body bgcolor=\"#cccccc\">");

        out.println("<center>");

        //pass on hidden parameters to LogonToNewHost
        out.println("<form action=\""
                + res.encodeURL(company + "/servlet/LogonToNewHost")
                + "\" method=Post>");
        // escapeHtml turns null into the text "null", so a missing NewAddress, NewPort, NewHost or
        // HostName is posted as "null".
        out.println("<input type=hidden name=NewAddress value=\""
                + escapeHtml(newHostAddress) + "\">");
        out.println("<input type=hidden name=NewPort value=\"" + escapeHtml(newPortStr)
                + "\">");
        out.println("<input type=hidden name=NewHost value=\"" + escapeHtml(newHostToDo)
                + "\">");
        out.println("<input type=hidden name=HostName value=\"" + escapeHtml(hostName)
                + "\">");
        // Dest and DestName are written only when Dest came in, so both are absent from the form
        // otherwise, even if DestName alone was sent.
        if (destToDo != null) {
            out.println("<input type=hidden name=Dest value=\"" + escapeHtml(destToDo)
                    + "\">");
            out.println("<input type=hidden name=DestName value=\"" + escapeHtml(destName)
                    + "\">");
        }
        if (alertName != null) {
            out
                    .println("<input type=hidden name=AlertName value=\""
                            + escapeHtml(alertName) + "\">");
        }
        if (menuType != null) {
            out
                    .println("<input type=hidden name=MenuType value=\""
                            + escapeHtml(menuType) + "\">");
        }
        if (reportType != null) {
            out.println("<input type=hidden name=ReportType value=\""
                    + escapeHtml(reportType) + "\">");
        }

        out.println("<table cellspacing=0 cellpadding=2 border=0><tr>"
                + "<td colspan=2><small><b>");
        // The prompt text comes from the resource bundle and depends only on whether Dest was
        // supplied.
        if (destToDo != null)
            out.println((String) resourceTable.get("changeHostMsg"));
        else
            out.println((String) resourceTable.get("enterIDAndPwdMsg"));
        out.println("</b></small></td></tr>");
        out.println("<tr><td>&nbsp;</td></tr>");
        out.println("<tr><td width=130><small><b>&nbsp;"
                + (String) resourceTable.get("enterID") + " </b></small>");
        out.println("</td>");
        // The tabindex values 1, 2 and 3 set the keyboard order as user ID, password, then submit.
        out.println("<td width=150>"
                + "<input tabindex=1 type=text name=\"UserID\"></td></tr>");
        out.println("<tr>");
        out.println("<td width=130><small><b>&nbsp;"
                + (String) resourceTable.get("enterPassword")
                + "</b></small></td>");
        // type=password makes the browser mask the typed characters. The field name Password is
        // what the form posts.
        out.println("<td width=150><input tabindex=2 type=password "
                + "name=\"Password\"></td></tr>");
        out.println("<tr><td>&nbsp;</td></tr>");
        out.println("<tr><td align=\"center\" colspan=2><INPUT tabindex=3 "
                + "type=\"submit\" value=\" "
                + (String) resourceTable.get("submit") + "\"></td>");
        out.println("</tr></table>");

        out.println("</form>");
        out.println("</center>");
        out.println("</body>");
        out.println("</html>");
        // Closing the writer completes the response.
        out.close();
    }

    // escapes a value for use inside a double-quoted HTML attribute
    private static String escapeHtml(String value) {
        // Ampersands are replaced first so that the ampersands in the entities added afterwards
        // are not escaped again. For example, a"b<c becomes a&quot;b&lt;c.
        return String.valueOf(value).replace("&", "&amp;").replace("\"", "&quot;")
                .replace("<", "&lt;").replace(">", "&gt;");
    }
}
