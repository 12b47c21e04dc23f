/*
 * Renders an HTML query form for FTP SMF records of one host and posts it to DoFtpSmfLog. doPost
 * hands off to doGet. doGet first builds a ServletLocaleBundle, which is given resourceTable and
 * supplies the session, writer and locale. It then reads the host's address, port and access from
 * session keys built from the HostName parameter and calls CFunctions.gotUserIdNew. The page is
 * written only when every step succeeds; a setup failure redirects to Logon, and a later failure
 * redirects to the error JSP.
 */
package com.melbedex.servlets.sessionlog;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet for FTP SMF record reporting, by type.
 */
public class FtpSmf extends HttpServlet implements SingleThreadModel
{
    /**
     * resourceTable is handed to the bundle constructor and is the only place doGet reads its
     * labels from afterwards, so it must exist before the bundle is built.
     */
    private ServletLocaleBundle servletLocaleBundle;
    private Hashtable resourceTable;

    /**
     * Per-request state is held in fields; because of SingleThreadModel the container does not run
     * two requests through one instance at once, and doGet reassigns these fields at its start.
     */
    private HttpSession session;
    private PrintWriter out;

    /**
     * Reset to false after setup and reused by every later check; true at any point means no page
     * is written and a redirect is sent instead.
     */
    private boolean abort;

    /**
     * POST is handled exactly like GET.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException  {
        doGet(req,res);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException  {
        String company = null; // company context path
        String title = null;
        String datePattern = null; // date format by locale
        String timePattern = null; // time format by locale
        String addressPattern = null; // IP address format by locale
        String hostName = null;
        String HostIn = null;
        String PortIn = null;
        String Access = null;
        short PortToDo = 5050;
        Locale locale = null;
        try    {
            // A new table is made on each request, so labels loaded for one request's locale do
            // not carry over to the next.
            resourceTable = new Hashtable();
            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.sessionlog.Session");
            session = servletLocaleBundle.getSession();
            out = servletLocaleBundle.getPrintWriter();
            locale = servletLocaleBundle.getLocale();
            company = req.getContextPath();
            // The field outlives a request on the same instance, so it must be cleared here before
            // any later check reads it.
            abort = false;
        }
        catch (NullPointerException npe) {
            abort = true;
        }

        if (!abort)    { // no error

            title = (String)resourceTable.get("ftpSmfTitle");

            // Get date and time patterns appropriate to the locale
            datePattern = Localizer.getShortDatePattern(locale, true);
            // Each pattern is printed beside its input field below as a format hint for the user.
            timePattern = Localizer.getMediumTimePattern(locale, true);
            addressPattern = Localizer.getIPAddressPattern(locale);

            session.setAttribute("Servlet","FtpSmf");
            // HostName picks which session entries belong to this host; when the parameter is
            // absent, concatenation produces keys beginning with "null-".
            hostName = req.getParameter("HostName");

            try{
                // Keys are hostName plus a suffix, e.g. host SYSA gives "SYSA-HostAddress"; a
                // missing attribute returns null, so toString throws NullPointerException, which
                // is caught below.
                HostIn= session.getAttribute(hostName + "-HostAddress").toString();
                PortIn = session.getAttribute(hostName + "-Port").toString();
                // The stored port text is parsed to a short, e.g. "5050" becomes 5050, before it
                // is passed to gotUserIdNew.
                PortToDo = Short.parseShort(PortIn);
                Access = session.getAttribute(hostName + "-Access").toString();
            }
            catch (NullPointerException npe) {
                abort = true;
            }

            if (!abort)    { // no error
                // The returned flag is stored straight into abort, so a true result stops page
                // output and leads to the error redirect.
                abort = CFunctions.gotUserIdNew(HostIn, PortToDo, session, req);
            }

            if (!abort)    { // no error
                out.println("<HTML><HEAD><TITLE>" + title + "</TITLE>");
                out.println("<BODY>");
                StringBuffer menu = new StringBuffer(500);
                // Menu.setupSession appends the navigation markup into menu, which is printed once
                // and then emptied.
                Menu.setupSession(res,session,hostName,title,menu);
                out.println(menu);
                menu.setLength(0);menu = null;

                // prompt user for Start Date, Start Time, End Date, End Time, Address, Foreign Port, Subcommand, User ID, Return Code and Data Set Name

                // send buttons to do Forms logic
                out.println("<form name=graph action=" + res.encodeURL(company + "/servlet/DoFtpSmfLog") + " method=POST" + ">");
                // The form action goes through encodeURL, which may add the session id to the URL;
                // this hidden field carries the host name to DoFtpSmfLog together with the filter
                // fields.
                out.println("<INPUT TYPE=Hidden Name=HostName VALUE=" + hostName + ">");
                out.println("<center><br><table cellspacing=0 cellpadding=0 border=0><tr>");
                out.println("<td><INPUT TYPE=\"submit\" Value=\"" + (String)resourceTable.get("submit") + "\"></small></td>");
                out.println("<td width=30>&nbsp;</td>");
                out.println("<td><table><tr>"); // server or client or both radio buttons
                // The three radios share the name ClientServer, so one of Server, Client or Both
                // is submitted; Server is checked by default.
                out.println("<td><input type=radio name=ClientServer value=Server checked><small>" + (String)resourceTable.get("includeFTPServer") + "</small></td>");
                out.println("<td width=50>&nbsp;</td>");
                out.println("<td><input type=radio name=ClientServer value=Client><small>" + (String)resourceTable.get("includeFTPClient") + "</small></td>");
                out.println("<td width=50>&nbsp;</td>");
                out.println("<td><input type=radio name=ClientServer value=Both><small>" + (String)resourceTable.get("includeBoth") + "</small></td>");
                out.println("</tr></table></td></tr>");
                out.println("<tr><td colspan=3 width=700><br><small>" + (String)resourceTable.get("ftpSmfMsg") + "</td></tr>");
                out.println("<tr><td colspan=3><br><table><tr>");
                out.println("<td><small>" + (String)resourceTable.get("startDate") + "</small></td>");
                out.println("<td width=10>&nbsp;</td>");
                // The input names (StartDate, StartTime, EndDate, EndTime, Address, ForeignPort,
                // Subcommand, ReturnCode, UserID, DataSetName) are the parameter names the form
                // submits, each followed by a hint cell.
                out.println("<td><small><input type=text size=16 name=StartDate></small></td>");
                out.println("<td width=10>&nbsp;</td>");
                out.println("<td><small>" + datePattern + "</small></td>");
                out.println("<td width=30>&nbsp;</td>");
                out.println("<td><small>" + (String)resourceTable.get("startTime") + "</small></td>");
                out.println("<td width=10>&nbsp;</td>");
                out.println("<td><small><input type=text size=16 name=StartTime></small></td>");
                out.println("<td width=10>&nbsp;</td>");
                out.println("<td><small>" + timePattern + "</small></td></tr>");
                out.println("<tr><td><small>" + (String)resourceTable.get("endDate") + "</small></td>");
                out.println("<td width=10>&nbsp;</td>");
                out.println("<td><small><input type=text size=16 name=EndDate></small></td>");
                out.println("<td width=10>&nbsp;</td>");
                out.println("<td><small>" + datePattern + "</small></td>");
                out.println("<td width=30>&nbsp;</td>");
                out.println("<td><small>" + (String)resourceTable.get("endTime") + "</small></td>");
                out.println("<td width=10>&nbsp;</td>");
                out.println("<td><small><input type=text size=16 name=EndTime></small></td>");
                out.println("<td width=10>&nbsp;</td>");
                out.println("<td><small>" + timePattern + "</small></td></tr><tr>");
                out.println("<td><small>" + (String)resourceTable.get("address") + "</small></td>");
                out.println("<td width=10>&nbsp;</td>");
                out.println("<td><small><input type=text size=16 name=Address></small></td>");
                out.println("<td width=10>&nbsp;</td>");
                out.println("<td><small>" + addressPattern + "</small></td>");
                out.println("<td width=30>&nbsp;</td>");
                out.println("<td><small>" + (String)resourceTable.get("foreignPort") + "</small></td>");
                out.println("<td width=10>&nbsp;</td>");
                out.println("<td colspan=3><small><input type=text size=6 name=ForeignPort></small></td></tr>");
                out.println("<tr><td><small>" + (String)resourceTable.get("ftpSubcommand") + "</small></td>");
                out.println("<td width=10>&nbsp;</td>");
                // Visible widths follow the length hints printed beside the fields: 4 for
                // subcommand, 3 for return code, 8 for user ID and 44 for data set name.
                out.println("<td><small><input type=text size=4 name=Subcommand></small></td>");
                out.println("<td width=10>&nbsp;</td>");
                out.println("<td><small>" + (String)resourceTable.get("4Characters") + "</small></td>");
                out.println("<td width=30>&nbsp;</td>");
                out.println("<td><small>" + (String)resourceTable.get("returnCode") + "</small></td>");
                out.println("<td width=10>&nbsp;</td>");
                out.println("<td><input type=text size=3 name=ReturnCode></td>");
                out.println("<td width=10>&nbsp;</td>");
                out.println("<td><small>" + (String)resourceTable.get("3Characters") + "</small></td></tr>");
                out.println("<tr><td><small>" + (String)resourceTable.get("userID") + "</small></td>");
                out.println("<td width=10>&nbsp;</td>");
                out.println("<td><input type=text size=8 name=UserID></td>");
                out.println("<td width=10>&nbsp;</td>");
                out.println("<td colspan=6><small>" + (String)resourceTable.get("1to8Characters") + "</small></td>");
                out.println("</tr></table>");
                out.println("<table><tr>");
                out.println("<td><small>" + (String)resourceTable.get("dataSetName") + "</small></td>");
                out.println("<td width=10>&nbsp;</td>");
                out.println("<td><small><input type=text size=44 name=DataSetName></small></td>");
                out.println("<td width=10>&nbsp;</td>");
                out.println("<td><small>" + (String)resourceTable.get("1to44Characters") + "</small></td>");
                out.println("</tr></table></td></tr>");
                out.println("</table></center></form>");

                out.println("</body></html>");
                // Closing the writer finishes the response body.
                out.close();
            }
            else    {
                // Reached when host entries are missing or gotUserIdNew returns true; the host
                // name and ErrCode -5 go to reporterror.jsp, and the path is passed through
                // filterURL with the context path.
                res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?" + "HostName=" + hostName + "&ErrCode=" + -5, company));
            }
        }
        else {
            // Setup failed, so the user is sent to Logon; the relative URL is resolved against the
            // current request path.
            res.sendRedirect("Logon");
        }
    }
}
