/*
 * Renders the master menu for the host named by the HostName request parameter, as links to the
 * monitoring, user ID, view, alert and configure servlets. doGet first builds a
 * ServletLocaleBundle that supplies the session, the writer and the localized strings in
 * resourceTable. It then reads the host's address and port from session attributes keyed by the
 * host name and lets CFunctions.gotUserIdNew decide whether to stop. If bundle setup fails the
 * client is sent to Logon; if the host lookup or the user check fails, it is sent to the error JSP
 * with code -5. The per-request fields are shared across doGet's steps, and SingleThreadModel
 * keeps the container from running two requests on one instance at once.
 */
package com.melbedex.servlets.master;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SelectMaster extends HttpServlet implements SingleThreadModel
{
  private ServletLocaleBundle servletLocaleBundle;
  /**
   * Passed to the bundle constructor and then read for every label on the page, by keys such as
   * "title", "monitor" and "addUserID".
   */
  private Hashtable resourceTable;
  private HttpSession session;
  private PrintWriter out;
  /**
   * Becomes true on a NullPointerException during setup or the host lookup, or when gotUserIdNew
   * returns true; each later stage runs only while it is false.
   */
  private boolean abort;

  public SelectMaster()
  {
    super();
  }

  /**
   * POST requests are served exactly like GET.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
      doGet(req, res);
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  { //START doGet

    String company = null, title=null, hostName=null, HostIn=null, PortIn=null;
    // The 5050 default never reaches the user check: a failed lookup sets abort and skips it, so
    // the port parsed from the session always replaces this value first.
    short PortToDo= 5050;

    // Any NullPointerException while building the bundle or reading the session and writer is
    // treated as having no usable session, which ends in the Logon redirect.
    try {
       resourceTable = new Hashtable();
       servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.master.SelectMaster");
       session = servletLocaleBundle.getSession();
       out = servletLocaleBundle.getPrintWriter();
       company = req.getContextPath();
       abort = false;
    }catch (NullPointerException npe) {
            abort = true;
    }

    if (!abort) {
        session.setAttribute("Servlet", "SelectMaster");

        title= (String)resourceTable.get("title");

        // Each call is chained with toString, so a missing HostName parameter or a missing host
        // attribute throws and sets abort. For example, HostName=alpha reads "alpha-HostAddress"
        // and "alpha-Port".
        try {
           hostName = ((ServletRequest)req).getParameter("HostName").toString();
           HostIn = session.getAttribute(hostName+"-HostAddress").toString();
           PortIn = session.getAttribute(hostName+"-Port").toString();
           PortToDo =  Short.parseShort(PortIn);
        }catch (NullPointerException npe) {
            abort = true;
        }

        // The return value becomes abort, so true means the request goes to the error page instead
        // of the menu.
        if (!abort)
            abort = CFunctions.gotUserIdNew(HostIn, PortToDo, session, req);

        if (!abort) {

           // Security option 0 enables the user ID links
           String securityOption = session.getAttribute(hostName+"-Security").toString();
           // The option decides how the user ID section is drawn further down: 0 gives working
           // links, and any other number gives plain text labels.
           int option = Integer.parseInt(securityOption);

            boolean gotError       = false;
            String[] Errors = new String[2];

            out.println("<HTML><HEAD><TITLE>"+title+"</TITLE><BODY>");

            StringBuffer menu = new StringBuffer(500);
            // setupMaster writes the header menu into the buffer. The buffer is printed at once
            // and then emptied.
            Menu.setupMaster(res, session, hostName, title, menu);
            out.println(menu);
            menu.setLength(0);
            menu = null;

            StringBuffer page = new StringBuffer();

            if (gotError) {
                page = CErrors.formatError(Errors[0], Errors[1], "592", company);
                out.println(page);
            }

            if (!gotError) {
                // The page is a three-column table: monitor and user ID options, then view and
                // alert options, then configure options, with spacer cells between the columns.
                out.println("<br><center><table cellspacing=0 cellpadding=0 border=0><tr>");
                out.println("<td valign=top>");
                // Monitor Options
                out.println("<b><big>"+(String)resourceTable.get("monitor")+"</big></b><br>"); 
                // Each link carries HostName so the target servlet can repeat the same session
                // lookup. encodeURL can add the session ID when the client does not keep cookies.
                out.println("<a href=" + res.encodeURL("StartMonitor?HostName="+hostName) + ">"
			+(String)resourceTable.get("startMonitoring")+"</A><br>");
                out.println("<a href=" + res.encodeURL("StopMonitor?HostName="+hostName) + ">"
			+(String)resourceTable.get("stopMonitoring")+"</A><br>");
                out.println("<a href=" + res.encodeURL("ReviewMonitor?HostName="+hostName) + ">"
			+(String)resourceTable.get("reviewMonitoringStatus")+"</A><br><br>");
                // User ID Options
                out.println("<b><big>"+(String)resourceTable.get("userID")+"</big></b><br>"); 
                // When option is not 0, the same three labels appear without anchors, so the user
                // sees the options but cannot follow them.
                if (option == 0) {
                    out.println("<a href=" + res.encodeURL("AddUser?HostName="+hostName) + ">"
                                +(String)resourceTable.get("addUserID")+"</A><br>");
                    out.println("<a href=" + res.encodeURL("DeleteUser?HostName="+hostName) + ">"
			        +(String)resourceTable.get("deleteUserID")+"</A><br>");
                    out.println("<a href=" + res.encodeURL("ViewUser?HostName="+hostName) + ">"
			        +(String)resourceTable.get("viewUserIDs")+"</A>");
                } else {
                    out.println((String)resourceTable.get("addUserID")+"<br>");
                    out.println((String)resourceTable.get("deleteUserID")+"<br>");
                    out.println((String)resourceTable.get("viewUserIDs")); 
                }
                out.println("</td>");
                out.println("<td width=30>&nbsp;</td>");
                out.println("<td valign=top>");
                // View Options
                out.println("<b><big>"+(String)resourceTable.get("view")+"</big></b><br>"); 
                out.println("<a href=" + res.encodeURL("ViewHosts?HostName="+hostName) + ">"
			+(String)resourceTable.get("viewHostDefinitions")+"</A><br>");
                out.println("<a href=" + res.encodeURL("ViewResources?HostName="+hostName) + ">"
			+(String)resourceTable.get("viewResourceDefinitions")+"</A><br><br>");
                // Alert Options 
                out.println("<b><big>"+(String)resourceTable.get("alert")+"</big></b><br>"); 
                out.println("<a href=" + res.encodeURL("PerformanceAlert?HostName="+hostName) + ">"
			+(String)resourceTable.get("performanceAvailabilityAlert")+"</A>"); 

                out.println("</td>");
                out.println("<td width=50>&nbsp;</td>");
                out.println("<td valign=top>");
                // Configure Options 
                out.println("<b><big>"+(String)resourceTable.get("configure")+"</big></b><br>"); 
                out.println("<a href=" + res.encodeURL("AddMenu?HostName="+hostName) + "&ReportType=Host" + ">"
			+(String)resourceTable.get("addHostDefinitions")+"</A><br>");
                out.println("<a href=" + res.encodeURL("DeleteHost?HostName="+hostName) + ">"
			+(String)resourceTable.get("deleteHostDefinitions")+"</A><br>");
                out.println("<a href=" + res.encodeURL("AddMenu?HostName="+hostName+"&ReportType=Resource") + ">"
			+(String)resourceTable.get("addResourceDefinitions")+"</A><br>");
                out.println("<a href=" + res.encodeURL("DeleteResource?HostName="+hostName) + ">"
			+(String)resourceTable.get("deleteResourceDefinitions")+"</A>"); 

                out.println("</td></tr></table></center>");
            } //end if !gotError

            out.println("</body></html>");
            // Closing the writer ends the response, so nothing can be written after this point.
            out.close();

       } //end !abort
       else {
        // Reached when the host attributes are missing or gotUserIdNew returns true. The error
        // code -5 and the host name are passed to the error JSP, and filterURL builds the target
        // from the context path.
        res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName="+hostName+
                            "&ErrCode="+(-5), company));
       }

    } //end !abort
    else {
            // Reached only when bundle setup threw, which this code treats as having no valid
            // session.
            res.sendRedirect("Logon");
    }
  } //END doGet
}
