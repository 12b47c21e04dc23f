/*
 * Serves, for GET and POST alike, a menu page of links to the other command servlets, each
 * carrying the current HostName. Setup follows the same chain as its sibling servlets:
 * ServletLocaleBundle fills resourceTable and supplies the session and writer, the host's address,
 * port and access entries are read from session keys built from HostName, and
 * CFunctions.gotUserIdNew may stop the request. The abort field passes the result of each stage to
 * the next: setup failure redirects to Logon, lookup or user-check failure redirects to the error
 * JSP with code -5, and otherwise the menu page is written. The session's "Servlet" attribute is
 * set to SelectCommand before the lookups.
 */
package com.melbedex.servlets.cmd;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * SelectCommand servlet displays a screen from where api commands may
 * be selected.
 * 
 * <p>MODULE_NAME: SelectCommand
 *        DESCRIPTION:
 *        This servlet builds and displays a form from which api commands may
 *        be selected.
 *
 */
public class SelectCommand extends HttpServlet implements SingleThreadModel {

    /**
     * Global class variables with properties containing locale-specific information.
     */
    private ServletLocaleBundle servletLocaleBundle;
    /**
     * Recreated per request by the ServletLocaleBundle constructor; every visible label on the
     * page, such as ospf, rip or vtam, is read from it by key.
     */
    private Hashtable resourceTable;

    /**
     * Per-request state kept in fields; under SingleThreadModel only one request uses an instance
     * at a time.
     */
    private HttpSession session;
    private PrintWriter out;
    private boolean abort;

    /**
     * POST is handled by the same code as GET.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
               throws ServletException, IOException
{
        doGet(req, res);
}

/*
*       Routine:        doGet
*
*       Function:       Returns the command selection Web page to the browser.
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
	// Replaced by the parsed session port before gotUserIdNew runs, because any failed lookup sets
	// abort and skips that call.
	short  PortToDo = (short) 5050;	       /* Port number to use */

        try
        {
            // Initialize locale-dependent resources
            resourceTable = new Hashtable();
            // The resource bundle name selects this servlet's own locale text; a
            // NullPointerException in this block counts as failed setup.
            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.cmd.SelectCommand");
            session = servletLocaleBundle.getSession();
            out = servletLocaleBundle.getPrintWriter();

            company = req.getContextPath(); // Get the company name
            // Cleared explicitly because the field still holds the last request's result.
            abort = false;                  // Set status to abort is false
        }
        catch (NullPointerException npe)
        {
            abort = true;
        }


        if (!abort)
        {

            // Initialize locale-dependent resources
            title = (String) resourceTable.get("title");

            // Records the current servlet name in the session, and this happens before the host
            // lookups, so it is set even when the request then ends on the error page.
            session.setAttribute("Servlet","SelectCommand");

            // A missing parameter yields null, which makes the session keys below
            // "null-HostAddress" and so on.
            HostName = req.getParameter("HostName");

            try
            {

                // The first missing attribute throws NullPointerException from toString, sets
                // abort and skips the remaining lookups.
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

            String[] Errors = new String[2];
            boolean gotError = false;

            if (!abort)
            {
                // A true result means the request goes to the error page rather than the menu.
                abort = CFunctions.gotUserIdNew(HostIn,PortToDo,session,req);
            }

            if (!abort)
            {
                out.println("<HTML><HEAD><TITLE>" + title + "</TITLE><BODY>");

                StringBuffer menu = new StringBuffer(500);

                // Menu.setupCommands builds the shared command menu into the buffer, which is
                // printed before this page's own links.
                Menu.setupCommands(res, session, HostName, title, menu);
                out.println(menu);

                menu.setLength(0);
                menu = null;

                StringBuffer page = new StringBuffer(100);

                if (gotError)
                {
                    page = CErrors.formatError(Errors[0], Errors[1], "592",company);
                    out.println(page);
                }

                if (!gotError)
                {
                    // HostName is placed in query strings, so it is URL-encoded as UTF-8; for
                    // example "HOST A&B" becomes "HOST+A%26B", which keeps the & from starting a
                    // new parameter.
                    String hostParam = URLEncoder.encode(HostName, "UTF-8");

                    // List all the commands you can select
                    out.println("<center><br><table cellspacing=3 cellpadding=0 border=0>");
                    // The first column holds the routing display commands, the USS command and the
                    // route diagnostic links; each href passes through encodeURL so the session id
                    // can be added when needed.
                    out.println("<tr><td valign=\"top\"><b><big>" + (String) resourceTable.get("routeDispCommands") + "</big></b><br>");
                    out.println("<a href=" + res.encodeURL("Ospf?HostName=" + hostParam) +
                                ">" + (String) resourceTable.get("ospf") +
                                "</a><br>");

                    // The Rip and Storage links add "&ReportType=Session" after encodeURL returns,
                    // while the TraceRoute link below builds "&ReportType=Health" into the string
                    // given to encodeURL.
                    out.println("<a href=" + res.encodeURL("Rip?HostName=" + hostParam) +
                                "&ReportType=Session" + ">" + (String) resourceTable.get("rip") +
                                "</a><br>");

                    out.println("<a href=" + res.encodeURL("OmprtTable?HostName=" + hostParam) +
                               ">" + (String) resourceTable.get("routeTable") +
                                "</a><br>");

                    out.println("<br><b><big>" + (String) resourceTable.get("ussCommand") + "</big></b><br>");
                    // D_Omvs is the only link under the USS heading, and this line closes the
                    // first table cell.
                    out.println("<a href=" + res.encodeURL("D_Omvs?HostName=" + hostParam) +
                               ">" + (String) resourceTable.get("dOMVS") +
                               "</a></td>");

                    out.println("<td width=50>&nbsp;</td>");
                    // The second column groups diagnostic links under two list headings, ip and
                    // hprEE, each followed by a small indented table of links.
                    out.println("<td valign=\"top\"><b><big>" + (String) resourceTable.get("routeDiagCommands") + "</big></b><br>");
                    out.println("<li>" + (String) resourceTable.get("ip") + "</li>");
                    out.println("<table cellspacing=0 cellpadding=0 border=0><tr><td width=30>&nbsp;</td><td>" +
                                "<a href=" + res.encodeURL("Ping?HostName=" + hostParam) +
                                ">" + (String) resourceTable.get("ping") + "</a></td></tr>");

                    out.println("<tr><td width=30>&nbsp;</td><td><a href=" +
                                res.encodeURL("TraceRoute?HostName=" + hostParam + "&ReportType=Health") +
                                ">" + (String) resourceTable.get("traceRte") + "</a></td></tr></table>");

                    out.println("<li>" + (String) resourceTable.get("hprEE") + "</li>");
                    out.println("<table cellspacing=0 cellpadding=0 border=0><tr><td width=30>&nbsp;</td><td>" +
                                "<a href=" + res.encodeURL("APing?HostName=" + hostParam) +
                                ">" + (String) resourceTable.get("aPing") + "</a></td></tr>");

                    // The Rtps link leads to the servlet that serves the RTP form for the same
                    // host.
                    out.println("<tr><td width=30>&nbsp;</td><td><a href=" +
                                res.encodeURL("Rtps?HostName=" + hostParam) +
                                ">" + (String) resourceTable.get("rtps") + "</a></td</tr></table>");

                    out.println("<br><b><big>" + (String) resourceTable.get("commServerCommands") + "</big></b><br>");

                    // The communications server links, Netstat, Storage and Vtam, close out the
                    // second column.
                    out.println("<a href=" + res.encodeURL("Netstat?HostName=" + hostParam) +
                                ">" + (String) resourceTable.get("netStat") + "</a><br>");

                    out.println("<a href=" + res.encodeURL("Storage?HostName=" + hostParam) +
                                "&ReportType=Session" + ">" + (String) resourceTable.get("storage") +
                                "</a><br>");

                    out.println("<a href=" + res.encodeURL("Vtam?HostName=" + hostParam) + ">" + (String) resourceTable.get("vtam") + "</a></td>");
                    out.println("</tr></table></center>");

                }

                out.println("</body></html>");
                // The writer is closed once the page ends; the assignments after it only drop
                // references.
                out.close();  // Close the stream
                page.setLength(0);
                page = null;
                title = null;
                HostName = null;
                company = null;
                HostIn = null;
                PortIn = null;
                Access = null;
                // The two-element Errors array is handed to CFunctions.cleanUpArr together with
                // the other per-request values being released.
                CFunctions.cleanUpArr(Errors);
            }

            else
            {
                // Error code -5 is used for both a failed session lookup and a gotUserIdNew
                // refusal.
                res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" +
                                 HostName + "&ErrCode=" + -5, company));
            }

        }

        else
        {
            // A relative redirect to the Logon servlet when the bundle, session or writer could
            // not be set up.
            res.sendRedirect("Logon"); // Session setup failed, return to login page
        }
}
}
