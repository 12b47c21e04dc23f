/*
 * Serves, for GET and POST alike, an HTML form that posts a trace route request to DoTraceRoute: a
 * choice between default and changed settings, a target name or address, and four numeric settings
 * with prefilled values. doGet first builds a ServletLocaleBundle for resourceTable, the session
 * and the writer, then reads the HostName parameter and the host's address, port and access
 * entries from the session, then lets CFunctions.gotUserIdNew stop the request. The abort field
 * links the stages: setup failure redirects to Logon, a missing parameter, missing entry or
 * user-check failure redirects to the error JSP with code -5, and success writes the menu and
 * form.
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
 * TraceRoute servlet displays a form for trace route commands
 * 
 * <p>MODULE_NAME: TraceRoute
 *        DESCRIPTION:
 *        This servlet builds and displays a form for the user to enter
 *        information for a trace route command.
 *
 */
public class TraceRoute extends HttpServlet implements SingleThreadModel {

    /**
     * Global class variables with properties containing locale-specific information.
     */
    private ServletLocaleBundle servletLocaleBundle;
    /**
     * Replaced per request and filled by ServletLocaleBundle; labels such as maximumTimeToLive and
     * secondsToWait are read from it by key.
     */
    private Hashtable resourceTable;

    /**
     * Per-request state held in fields, which relies on SingleThreadModel running at most one
     * request at a time through an instance.
     */
    private HttpSession session;
    private PrintWriter out;
    private boolean abort;

    /**
     * POST is served by the same code as GET.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
               throws ServletException, IOException
{
        doGet(req, res);
}

/*
*       Routine:        doGet
*
*       Function:       Returns the trace route form Web page to the browser.
*
*       Input:          The following parameters are sent:
*                                       HostName
*
*       Output:         The Web page is written to the response.
*/
public void doGet(HttpServletRequest req, HttpServletResponse res)
               throws ServletException, IOException
{

        String company = null;                  // Company name
        String title = null;                    // Web page title
        String HostName = null;                 // hostname
        String HostIn = null;                   // Input IP address
        String PortIn = null;                   // IP Port
        String Access = null;                   // Access
	// Replaced by the session's port before gotUserIdNew runs; any failed lookup sets abort and
	// skips that call.
	short  PortToDo = (short) 5050;	       /* Port number to use */

        try
        {
            // Initialize locale-dependent resources
            resourceTable = new Hashtable();
            // Loads this servlet's locale text; a NullPointerException anywhere in this block
            // means setup failed.
            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.cmd.TraceRoute");
            session = servletLocaleBundle.getSession();
            out = servletLocaleBundle.getPrintWriter();

            company = req.getContextPath();     // Get the company name
            // Cleared here because the field still holds the previous request's outcome.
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

            /********************************/
            /* Record the current servlet   */
            /* name in the session          */
            /********************************/
            session.setAttribute("Servlet","TraceRoute");

            try
            {
                // Unlike the sibling servlets, HostName is read inside the try block, so a missing
                // parameter throws NullPointerException from toString and leads to the error page
                // instead of null-prefixed keys.
                HostName = req.getParameter("HostName").toString();
                // Lookups run in order and stop at the first missing attribute, whose toString
                // throws and sets abort.
                HostIn = session.getAttribute(HostName + "-HostAddress").toString();
                PortIn = session.getAttribute(HostName + "-Port").toString();
	        // Stored port text such as "1023" becomes the short 1023.
	        PortToDo = Short.parseShort(PortIn);
                Access = session.getAttribute(HostName + "-Access").toString();
            }
            catch (NullPointerException npe)
            {
                abort = true;
            }


            if (!abort)
            {
                // A true result from gotUserIdNew sends the request to the error page.
                abort = CFunctions.gotUserIdNew(HostIn,PortToDo,session,req);
            }

            if (!abort)
            {
                out.println("<HTML><HEAD><TITLE>" + title + "</TITLE><BODY>");

                StringBuffer menu = new StringBuffer(500);

                // The shared command menu for this host is built into the buffer and printed above
                // the form.
                Menu.setupCommands(res, session, HostName, title, menu);
                out.println(menu);

                menu.setLength(0);
                menu = null;

                //  Display the trace route information
                StringBuffer page = new StringBuffer(200);

                // Display the table
                out.println("<center><br><table cellspacing=0 cellpadding=0 border=0><tr>");

                // List all the commands you can select
                out.println("<form action=" + res.encodeURL(company + "/servlet/DoTraceRoute") + " method=POST>");
                // The hidden HostName tells DoTraceRoute which host's session entries to use;
                // htmlEncode keeps quotes in the name inside the attribute value.
                out.println("<input type=hidden name=HostName value=\"" + htmlEncode(HostName) + "\">");
                out.println("<td valign=\"top\"><INPUT TYPE=\"submit\" Value=\"" + (String) resourceTable.get("submit") + "\"></td>");
                out.println("<td width=30>&nbsp;</td>");

                // CmdName carries one of two fixed values; "TraceRte - Use defaults" is
                // preselected.
                out.println("<td valign=\"top\"><SELECT NAME=CmdName size=2>");
                out.println("<OPTION value=\"TraceRte - Use defaults\" selected>" + (String) resourceTable.get("traceRteUseDefaults"));
                out.println("<OPTION value=\"TraceRte - Change defaults\">" + (String) resourceTable.get("traceRteChangeDefaults"));

                out.println("</SELECT></td>");
                out.println("<td width=50>&nbsp;</td>");
                out.println("<td valign=\"top\"><small>" + (String) resourceTable.get("nameAddressLabel") + "</td>");
                // TRAddress is the free-text target, entered beside the command choice in the same
                // row.
                out.println("<td><input type=text size=16 name=\"TRAddress\"></small></td></tr>");

                out.println("<tr><td colspan=6><br><small><b>" + (String) resourceTable.get("traceRouteMsg") + "</b></small></td></tr>");

                out.println("<tr><td colspan=6><br><table cellspacing=5 cellpadding=0 border=0><tr>");
                out.println("<td width=200><small>" + (String) resourceTable.get("maximumTimeToLive") + "</td>");
                // MaxTTL is prefilled with 8; the user may change it before submitting.
                out.println("<td width=20><input type=text size=3 name=\"MaxTTL\" value=8></td></tr>");

                out.println("<tr><td width=200><small>" + (String) resourceTable.get("numberOfAttempts") + "</td>");
                // Attempts is prefilled with 3.
                out.println("<td width=20><input type=text size=3 name=\"Attempts\" value=3></td></tr>");

                out.println("<tr><td width=200><small>" + (String) resourceTable.get("startingPortNumber") + "</td>");
                // StartingPort is prefilled with 4096 and has a wider field (size 6) than the
                // other settings.
                out.println("<td width=80><input type=text size=6 name=\"StartingPort\" value=4096></td></tr>");

                out.println("<tr><td width=200><small>" + (String) resourceTable.get("secondsToWait") + "</td>");
                // SecsToWait is prefilled with 5; all four settings are sent as plain text fields,
                // whichever CmdName is chosen.
                out.println("<td width=20><input type=text size=3 name=\"SecsToWait\" value=5></td>");
                out.println("</tr></table></td></tr>");

                out.println("</form></table></center>");
                out.println("</body></html>");
                // Closing the writer ends the response; the assignments after it only drop
                // references.
                out.close();  // Close the stream
                page.setLength(0);
                page = null;
                company = null;
                HostIn = null;
                HostName = null;
                PortIn = null;
                Access = null;
                title = null;
            }

            else
            {
                // If the HostName parameter was missing, HostName is still null here, so the error
                // URL carries the text "null".
                res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" +
                                 HostName + "&ErrCode=" + -5, company));
            }

        }

        else
        {
            // A relative redirect to Logon when the bundle, session or writer could not be set up.
            res.sendRedirect("Logon"); // Session setup failed, return to login page
        }
}

    /**
     * Replaces each of the five characters < > & " ' with its entity and copies all other
     * characters unchanged, so for example A&B becomes A&amp;B; the buffer starts at the input
     * length and grows as entities are added.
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
