/*
 * Serves an HTML form, the same for GET and POST, that posts a host name, a choice between RTPS
 * and RTPS-HPR, and a PU name to the DoVtam servlet. doGet first builds a ServletLocaleBundle,
 * which fills resourceTable with locale text and supplies the session and writer. It then reads
 * the host's address, port and access entries from the session, under keys prefixed with the
 * HostName parameter, and asks CFunctions.gotUserIdNew whether to stop. The abort field carries
 * each step's outcome to the next: failed setup redirects to Logon, a failed lookup or user check
 * redirects to the error page, and otherwise the form is written.
 */
package com.melbedex.servlets.cmd;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Rtps servlet displays a form for pipe information and route test.
 * 
 * <p>MODULE_NAME: Rtps
 *        DESCRIPTION:
 *        This servlet builds and displays a form for information regarding
 *        pipes (RTP).
 *
 */

public class Rtps extends HttpServlet implements SingleThreadModel {

    /**
     * Global class variables with properties containing locale-specific information.
     */
    private ServletLocaleBundle servletLocaleBundle;
    /**
     * Replaced with a new table on every request, filled by the ServletLocaleBundle constructor,
     * and then read by key (title, submit, rtpsPipeInformation and others) while the page is
     * written.
     */
    private Hashtable resourceTable;

/**
 * These are fields rather than locals, so they hold per-request state across method boundaries;
 * under SingleThreadModel the container runs at most one request at a time through a given
 * instance.
 */
private HttpSession session;
private PrintWriter out;
private boolean abort;

/**
 * Delegating means a POST gets exactly the same form as a GET.
 */
public void doPost(HttpServletRequest req, HttpServletResponse res)
               throws ServletException, IOException {
    doGet(req, res);
}

    /*
    *       Routine:        doGet
    *
    *       Function:       Returns the RTP form Web page to the browser.
    *
    *       Input:          The following parameters are sent:
    *                                       HostName
    *
    *       Output:         The Web page is written to the response.
    */

public void doGet(HttpServletRequest req, HttpServletResponse res)
               throws ServletException, IOException {

        String company = null;                  // Company name
        String title = null;                    // Web page title
        String hostName = null;                 // hostname
        String HostIn = null;                   // Input IP address
        String PortIn = null;                   // IP Port
        String Access = null;                   // Access
	// 5050 is only the starting value: if any session lookup fails, abort is set and gotUserIdNew
	// is never called, so the port it receives always comes from the session.
	short  PortToDo = (short) 5050;	       /* Port number to use */

        try
        {

            // Initialize locale-dependent resources
            resourceTable = new Hashtable();
            // Any NullPointerException in this block, from the bundle or from the calls after it,
            // is treated as failed setup and leads to the Logon redirect.
            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.cmd.Rtps");
            session = servletLocaleBundle.getSession();
            out = servletLocaleBundle.getPrintWriter();

            company = req.getContextPath();     // Get the company name
            // abort is a field that keeps the previous request's value, so it must be cleared here
            // on success.
            abort = false;                      // Set status to abort is false
        }
        catch (NullPointerException npe)
        {
            abort = true;
        }


        if (!abort)
        {

            // Initialize locale-dependent resources
            title = (String) resourceTable.get("title");

            // If the parameter is absent this is null, and the session keys below become
            // "null-HostAddress" and so on, because string concatenation turns null into "null".
            hostName = req.getParameter("HostName");

            /********************************/
            /* Record the current servlet   */
            /* name in the session          */
            /********************************/
            session.setAttribute("Servlet","Rtps");

            try
            {
                // toString on a missing attribute throws NullPointerException, which sets abort;
                // the lookups run in order, so the first missing entry skips the rest.
                HostIn = session.getAttribute(hostName + "-HostAddress").toString();
                PortIn = session.getAttribute(hostName + "-Port").toString();
	        // The stored port text, for example "1023", becomes the short 1023 passed to
	        // gotUserIdNew.
	        PortToDo = Short.parseShort(PortIn);
                Access = session.getAttribute(hostName + "-Access").toString();
            }
            catch (NullPointerException npe)
            {
                abort = true;
            }

            if (!abort)
            {
                // A true result from gotUserIdNew replaces abort and sends the request to the
                // error page instead of the form.
                abort = CFunctions.gotUserIdNew(HostIn,PortToDo,session,req);
            }

            if (!abort)
            {
                out.println("<HTML><HEAD><TITLE>" + title + "</TITLE><BODY>");

                StringBuffer menu = new StringBuffer(500);

                // Menu.setupCommands fills the buffer with the command menu for this host, which
                // is printed ahead of the form.
                Menu.setupCommands(res, session, hostName, title, menu);
                out.println(menu);

                menu.setLength(0);
                menu = null;

                // Generate the form that displays data
                StringBuffer page = new StringBuffer();

                out.println("<center><br><table cellpadding=0 cellspacing=0 border=0><tr>");
                // The action is the context path plus /servlet/DoVtam; encodeURL may add the
                // session id when cookies are not in use.
                out.println("<form action=" + res.encodeURL(company + "/servlet/DoVtam") + " method=POST>");
                // The hidden HostName tells DoVtam which host's session entries to use; htmlEncode
                // keeps quotes in the name from ending the attribute value.
                out.println("<input type=hidden name=HostName value=\"" + htmlEncode(hostName) + "\">");
                out.println("<td><INPUT TYPE=\"submit\" VALUE=\"" + (String) resourceTable.get("submit") + "\"></td>");
                out.println("<td width=30>&nbsp;</td>");
                // CmdName is the field DoVtam receives; with size=2 both options show, and RTPS is
                // preselected.
                out.println("<td><SELECT NAME=CmdName size=2>");
                out.println("<OPTION value=\"RTPS\" selected>" + (String) resourceTable.get("rtpsPipeInformation"));
                out.println("<OPTION value=\"RTPS-HPR\">" + (String) resourceTable.get("hprRouteTest"));
                out.println("</SELECT></td></tr>");
                out.println("<tr><td colspan=3><br><small><b>" + (String) resourceTable.get("requiredParam") + "<br><br></b></small></td></td>");
                out.println("<tr><td colspan=3><table>");

                out.println("<tr><td width=250><small>" + (String) resourceTable.get("rtpPUName") + "</small></td>");
                // PuName is the only text input and is sent as entered.
                out.println("<td><input type=text size=16 name=\"PuName\"></td></tr>");

                out.println("</table></td></tr>");
                out.println("</table></form></p></center>");
                out.println("</body></html>");
                // Closing the writer ends the response once the whole page has been written.
                out.close();  // Close the stream
            }

            else
            {
                // Error code -5 covers both a missing session entry and a gotUserIdNew refusal;
                // the URL goes through CFunctions.filterURL together with the context path.
                res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" +
                                 hostName + "&ErrCode=" + -5, company));
            }

        }

        else
        {
            // A relative redirect, resolved against this servlet's URL.
            res.sendRedirect("Logon"); // Session setup failed, return to login page
        }
}

    /**
     * Replaces each of the five characters < > & " ' with its entity and copies all others
     * unchanged, so for example a"b<c becomes a&quot;b&lt;c; the buffer starts at the input length
     * and grows as entities are added.
     */
    private static String htmlEncode(String s) {
        StringBuffer buf = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '&': buf.append("&amp;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }
}
