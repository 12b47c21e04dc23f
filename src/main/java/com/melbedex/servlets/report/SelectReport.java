package com.melbedex.servlets.report;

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

/**
 * Description: Creates a menu of reporting options.
 * Servlet has the logic to display a menu page. The objects required to build the page are
 * defined in the "resources.com.melbedex.servlets.report.ReportServlet" resource bundle.
 * Only 1 instance of this servlet is allocated at any one time.
 */
public class SelectReport extends HttpServlet
implements SingleThreadModel {
    // The remaining servlet setup variables
    private ServletLocaleBundle servletLocaleBundle;
    private Hashtable resourceTable;
    private HttpSession session;
    private PrintWriter out;
    private boolean abort;

    /**
     * Services a POST method request to the servlet that requires
     * a response to be returned to the client.
     *
     * @param req the request object containing the client's request
     * @param res the response object used to return the response to the client
     *
     * @exception ServletException If the HTTP request cannot be handled.
     * @exception IOException If the action cannot be performed within this target servlet.
     *
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
        doGet(req, res);
    }


    /**
     * Services a GET method request to the servlet that requires
     * a response to be returned to the client.
     *
     * @param req the request object containing the client's request
     * @param res the response object used to return the response to the client
     *
     * @exception ServletException If the HTTP request cannot be handled.
     * @exception IOException If the action cannot be performed within this target servlet.
     *
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
        String company = null;
        String title = null;
        String hostName = null;
        String hostAddress = null;
        String hostPort = null;
        String access = null;
        short portNum = 5050;


        // Setup the servlet. If any problems, send the user back to the Logon page.
        try {
            // Prepare our output writer to generate responses for the client, and then
            // setup standard servlet resources to use
            resourceTable = new Hashtable();
            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.report.ReportServlet");
            session = servletLocaleBundle.getSession();
            out = servletLocaleBundle.getPrintWriter();
            company = req.getContextPath();
            abort = false;
        } // end of try block

        // If thrown from servlet init, go back to login page
        catch (NullPointerException npe) {
            abort = true;
        }

        // abort has yet to occur, attempt to build the report menu
        if (!abort) {
            // Setup the options specific to this servlet. If any problems, send the user to the
            // report error page.
            title = (String)resourceTable.get("selectReportTitle");
            session.setAttribute("Servlet", "SelectReport");
            hostName = ((ServletRequest) req).getParameter("HostName");
            try {
                hostAddress = session.getAttribute(new StringBuffer().append(hostName).append("-HostAddress").toString()).toString();
                hostPort = session.getAttribute(new StringBuffer().append(hostName).append("-Port").toString()).toString();
                portNum = Short.parseShort(hostPort);
                access = session.getAttribute(new StringBuffer().append(hostName).append("-Access").toString()).toString();
            } // end of try block

            catch (NullPointerException npe) {
                abort = true;
            }

            // Check that the user is still logged on to the host.
            if (!abort) {
                abort = CFunctions.gotUserIdNew(hostAddress, portNum, session, req);
            }

            if (!abort) {
                String[] errors = new String[2];
                boolean gotError = false;

                out.println(new StringBuffer().append("<html><head><title>").append(title).append("</title></head><body>").toString());
                // Generate the menu
                StringBuffer menu = new StringBuffer(500);
                Menu.setupReports(res, session, hostName, title, false, false, false, menu);

                // Write the menu to the client.
                out.println(menu);
                menu.setLength(0);
                menu = null;

                // Generate the actual page with the report links and write to the client.
                StringBuffer page = new StringBuffer(500);
                if (gotError) {
                    page = CErrors.formatError(errors[0], errors[1], "592", company);
                    out.println(page);
                }

                if (!gotError) {
                    out.println("<center><br><table cellspacing=3 cellpadding=0 border=0>");
                    out.println(new StringBuffer().append("<tr><td valign=\"top\"><b><big>").append((String)resourceTable.get("workload")).append("</big></b><br>").toString());
                    out.println(new StringBuffer().append("<a href=").append(res.encodeURL(new StringBuffer().append(company).append("/jsp/report/connectexpert.jsp?HostName=").append(hostName).toString())).append(">").append((String)resourceTable.get("connectExpert")).append("</a><br>").toString());
                    out.println(new StringBuffer().append("<a href=").append(res.encodeURL(new StringBuffer().append("SelectPort?HostName=").append(hostName).toString())).append(">").append((String)resourceTable.get("detailsSelectedPortAddress")).append("</a><br>").toString());
                    out.println(new StringBuffer().append("<a href=").append(res.encodeURL(new StringBuffer().append("ApplicationSessionGraph?HostName=").append(hostName).append("&ReportType=Session").toString())).append(">").append((String)resourceTable.get("topApplicationsSessionsGraph")).append("</a><br>").toString());
                    out.println(new StringBuffer().append("<a href=").append(res.encodeURL(new StringBuffer().append("ApplicationByteGraph?HostName=").append(hostName).append("&ReportType=Bytes").toString())).append(">").append((String)resourceTable.get("topApplicationsBytesGraph")).append("</a><br>").toString());
                    out.println(new StringBuffer().append("<a href=").append(res.encodeURL(new StringBuffer().append("ApplicationSelect?HostName=").append(hostName).append("&ReportType=Session").toString())).append(">").append((String)resourceTable.get("selectedApplicationSessionGraph")).append("</a><br>").toString());
                    out.println(new StringBuffer().append("<a href=").append(res.encodeURL(new StringBuffer().append("ApplicationSelect?HostName=").append(hostName).append("&ReportType=Bytes").toString())).append(">").append((String)resourceTable.get("selectedApplicationBytesGraph")).append("</a><br>").toString());
                    out.println(new StringBuffer().append("<a href=").append(res.encodeURL(new StringBuffer().append("ClientWork?HostName=").append(hostName).append("&ReportType=Client").toString())).append(">").append((String)resourceTable.get("clientWorkloadReport")).append("</a></td>").toString());
                    out.println("<td width=50>&nbsp;</td>");
                    out.println(new StringBuffer().append("<td valign=\"top\"><b><big>").append((String)resourceTable.get("performance")).append("</big></b><br>").toString());
                    out.println(new StringBuffer().append("<a href=").append(res.encodeURL(new StringBuffer().append("RealTimeAllGraph?HostName=").append(hostName).append("&ReportType=Health").toString())).append(">").append((String)resourceTable.get("networkHealthGraph")).append("</a><br>").toString());
                    out.println(new StringBuffer().append("<a href=").append(res.encodeURL(new StringBuffer().append("SelectResource?HostName=").append(hostName).append("&ReportType=report").toString())).append(">").append((String)resourceTable.get("selectedResponseTimeReport")).append("</a><br>").toString());
                    out.println(new StringBuffer().append("<a href=").append(res.encodeURL(new StringBuffer().append("SelectResource?HostName=").append(hostName).append("&Access=").append(access).append("&ReportType=graph").toString())).append(">").append((String)resourceTable.get("selectedResponseTimeGraph")).append("</a><br>").toString());
                    out.println(new StringBuffer().append("<br><a href=").append(res.encodeURL(new StringBuffer().append(company).append("/jsp/report/eeexpert.jsp?HostName=").append(hostName).append("&ReportType=graph").toString())).append(">").append((String)resourceTable.get("enterpriseExtenderExpert")).append("</a></td></tr>").toString());
                    out.println("</table></center>");
                }

                out.println("</center></body></html>");
                out.close();
            } // Success. If not success, send browser to an error page.
            else {
                res.sendRedirect(CFunctions.filterURL(new StringBuffer().append("/jsp/reporterror.jsp?HostName=").append(hostName).append("&ErrCode=").append(-5).toString(), company));
            }
        } else {
            res.sendRedirect("Logon");
        }
    }
}
