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
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p>This class produces a page to specify search criteria that
 * will be used to process a Telnet SMF log file.
 * The user can choose to see either Telnet Server
 * or Telnet Client records.
 *</p>
 * <p>The search can be restricted to a date and time range,
 * a client IP address and port, an application and an LU name.
 *</p>
 * <p>The form is submitted to the <em>DoTelnetLog</em> servlet.</p>
 */
public class TelnetSmf extends HttpServlet implements SingleThreadModel {
    private ServletLocaleBundle servletLocaleBundle;
    // Table of Locale specific Text
    private Hashtable resourceTable;
    private HttpSession session;
    private PrintWriter out;
    private boolean abort;

    /**
     * <p>Call <em>doGet()</em> to process POST requests.</p>
     */
    public void doPost(HttpServletRequest req,HttpServletResponse res) throws ServletException, IOException {
       doGet(req,res);
    }

    /**
     * <p>This method produces the screen to enter the search
     * criteria for the Telnet SMF log.</p>
     */
  public void doGet(HttpServletRequest req,HttpServletResponse res) throws ServletException, IOException {

// Initialize Variables
       String company = null;
       String title = null;
       String datePattern = null;
       String timePattern = null;
       String addressPattern = null;
       String hostName = null;
       String HostIn = null;
       String PortIn = null;
       String Access = null;
       short PortToDo = 5050;
       Locale locale = null;

// Verify that an initial attempt to get HTTP Session information succeeded
       try {
           // Create Hashtable to hold this module's Locale specific text
           resourceTable =  new Hashtable();
           // Initialize Global variables
           servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.sessionlog.Session");
           session = servletLocaleBundle.getSession();
           out = servletLocaleBundle.getPrintWriter();
           locale = servletLocaleBundle.getLocale();
           company = req.getContextPath();
           abort = false;
       }
       catch (NullPointerException npe) {
           abort = true;
       }
       if (abort == false) {

// Set-up constants
          title = (String) resourceTable.get("telnetSmfTitle");
          datePattern = Localizer.getShortDatePattern(locale, true);
          timePattern = Localizer.getMediumTimePattern(locale, true);
          addressPattern = Localizer.getIPAddressPattern(locale);

// Change Servlet identity
          session.setAttribute("Servlet", "TelnetSmf");

// Get the name of the target host
          hostName = ((ServletRequest)req).getParameter("HostName");

// Retrieve the address and port for the subject host
          try {
              HostIn = session.getAttribute(hostName + "-HostAddress").toString();
              PortIn = session.getAttribute(hostName + "-Port").toString();
              PortToDo = Short.parseShort(PortIn);
              Access = session.getAttribute(hostName + "-Access").toString();
          }
          catch (NullPointerException npe) {
              abort = true;
          }

// See if we are already logged-on
          if (abort == false) {
             abort = CFunctions.gotUserIdNew(HostIn,PortToDo,session,req);
          }

// Main Processing
          if (abort == false) {

// Set up an HTML screen
             out.println("<HTML><HEAD><TITLE>" + title + "</TITLE>");
             out.println("<BODY>");

// Set up the menu and session variables
             // Create and display the menu
             StringBuffer menu = new StringBuffer(500);
             Menu.setupSession(res, session, hostName, title, menu);
             out.println(menu);
             menu.setLength(0);
             menu = null;

// Set up an HTML form
             StringBuffer result = new StringBuffer();
             out.println("<form name=graph action=" + res.encodeURL(company + "/servlet/DoTelnetLog") + " method=POST" + ">");
             out.println("<INPUT TYPE=Hidden Name=HostName VALUE=" + hostName + ">");

// Set up the means to specify input parameters
             out.println("<center><table cellspacing=0 cellpadding=0 border=0><tr>");
             out.println("<td><INPUT TYPE=\"submit\" Value=\"" + (String) resourceTable.get("submit") + "\"></small></td>");
             out.println("<td width=30>&nbsp;</td>");
             out.println("<td><table><tr>");
// Want to see Telnet Server Records?
             out.println("<td><small><input type=radio name=ClientServer value=Server checked>" + (String) resourceTable.get("includeTelnetServer") + "</small></td>");
             out.println("<td width=50>&nbsp;</td>");
// Want to see Telnet Client Records?
             out.println("<td><small><input type=radio name=ClientServer value=Client>" + (String) resourceTable.get("includeTelnetClient") + "</small></td>");
             out.println("</tr></table></td></tr>");
             out.println("<tr><td colspan=3 width=700><br><small>" + (String) resourceTable.get("telnetSmfMsg") + "</td></tr>");
             out.println("<tr><td colspan=3><br><table><tr>");
// Start Date
             out.println("<td><small>" + (String) resourceTable.get("startDate") + "</small></td>");
             out.println("<td width=10>&nbsp;</td>");
             out.println("<td><small><input type=text size=16 name=StartDate></small></td>");
             out.println("<td width=10>&nbsp;</td>");
             out.println("<td><small>" + datePattern + "</small></td>");
             out.println("<td width=30>&nbsp;</td>");
// Start Time
             out.println("<td><small>" + (String) resourceTable.get("startTime") + "</small></td>");
             out.println("<td width=10>&nbsp;</td>");
             out.println("<td><input type=text size=16 name=StartTime></td>");
             out.println("<td width=10>&nbsp;</td>");
             out.println("<td><small>" + timePattern + "</small></td></tr>");
// End Date
             out.println("<tr><td><small>" + (String) resourceTable.get("endDate") + "</small></td>");
             out.println("<td width=10>&nbsp;</td>");
             out.println("<td><small><input type=text size=16 name=EndDate></small></td>");
             out.println("<td width=10>&nbsp;</td>");
             out.println("<td><small>" + datePattern + "</small></td>");
             out.println("<td width=30>&nbsp;</td>");
// End Time
             out.println("<td><small>" + (String) resourceTable.get("endTime") + "</small></td>");
             out.println("<td width=10>&nbsp;</td>");
             out.println("<td><small><input type=text size=16 name=EndTime></small></td>");
             out.println("<td width=10>&nbsp;</td>");
             out.println("<td><small>" + timePattern + "</small></td></tr>");
// Client IP Address
             out.println("<tr><td><small>" + (String) resourceTable.get("address") + "</small></td>");
             out.println("<td width=10>&nbsp;</td>");
             out.println("<td><small><input type=text size=16 name=Address></small></td>");
             out.println("<td width=10>&nbsp;</td>");
             out.println("<td><small>" + addressPattern + "</small></td>");
             out.println("<td width=30>&nbsp;</td>");
// Application
             out.println("<td><small>" + (String) resourceTable.get("application") + "</small></td>");
             out.println("<td width=10>&nbsp;</td>");
             out.println("<td><small><input type=text size=8 name=Application></small></td>");
             out.println("<td width=10>&nbsp;</td>");
             out.println("<td><small>" + (String) resourceTable.get("1to8Characters") + "</small></td></tr>");
// Lu Name
             out.println("<tr><td><small>" + (String) resourceTable.get("luName") + "</small></td>");
             out.println("<td width=10>&nbsp;</td>");
             out.println("<td><small><input type=text size=8 name=Luname></small></td>");
             out.println("<td width=10>&nbsp;</td>");
             out.println("<td><small>" + (String) resourceTable.get("1to8Characters") + "</small></td>");
             out.println("<td width=30>&nbsp;</td>");
// Client Port Number
             out.println("<td><small>" + (String) resourceTable.get("foreignPort") + "</small></td>");
             out.println("<td width=10>&nbsp;</td>");
             out.println("<td colspan=3><small><input type=text size=6 name=ForeignPort></small></td></tr>");

             out.println("</table></td></tr></table></form>");
             out.println("</body></html>");
             out.close();
          }
          // Abort = true
          else {
             res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + -5, company));
          }
       }
       // abort = true (NullPointerException - must create session)
       else {
           res.sendRedirect("Logon");
       }
  }
}
