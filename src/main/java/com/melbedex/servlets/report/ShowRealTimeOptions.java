package com.melbedex.servlets.report;

import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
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
 * Description: Display various user options so this realtime report will run correctly.
 * Servlet has the logic to display an option page that contains the various reporting
 * options. 
 */
public class ShowRealTimeOptions extends HttpServlet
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

        // Setup the servlet. If any problems, send the user to the window reload page.
        try {
            // Prepare our output writer to generate responses for the client, and then
            // setup standard servlet resources to use
            resourceTable = new Hashtable();
            String[] propsFiles = {
                "resources.com.melbedex.servlets.report.ShowRealTimeOptions", "resources.com.melbedex.servlets.graph.Options", "resources.com.melbedex.servlets.BaseOptions"
            };
            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, propsFiles);
            session = servletLocaleBundle.getSession();
            out = servletLocaleBundle.getPrintWriter();
            company = req.getContextPath();
            abort = false;
        } // end of try block

        // If thrown from servlet init, go back to the window reload page
        catch (NullPointerException npe) {
            abort = true;
        }

        // abort has yet to occur, attempt to build the options page
        if (!abort) {
            String reportPrefix;
            String dataFilter;
            String autoRefreshToDo = "off";
            String refreshToDo = "0";
            String includeLoopback = "on";
            String includeUDP = "on";

            // Setup the options specific to this servlet. If any problems, reload the
            // parent window.
            String title = (String)resourceTable.get("title");
            reportPrefix = ((ServletRequest) req).getParameter("ReportPrefix");
            if (reportPrefix == null) {
                reportPrefix = "4.0.";
            }
            dataFilter = ((ServletRequest) req).getParameter("dataFilter");
            if (dataFilter == null) {
                dataFilter = "no";
            }

            String[] ParmList = new String[4];
            try {
                GFunctions.getRefreshAddressOptions(ParmList, session, new StringBuffer().append(reportPrefix).append("Options").toString());
            } // end of try block
            catch (NullPointerException npe) {
                abort = true;
            }

            if (!abort) {
                autoRefreshToDo = ParmList[0];
                refreshToDo = ParmList[1];
                includeLoopback = ParmList[2];
                includeUDP = ParmList[3];

                // Write the options page to the client.
                out.println(new StringBuffer().append("<HTML><HEAD><TITLE>").append(title).append("</TITLE><BODY>").toString());

                out.println(new StringBuffer().append("<form action=").append(res.encodeURL(new StringBuffer().append(company).append("/servlet/DoRealTimeOptions").toString())).append(" method=POST>").toString());
                out.println(new StringBuffer().append("<input type=hidden name=ReportPrefix value=\"").append(htmlEscape(reportPrefix)).append("\">").toString());

                out.println(new StringBuffer().append("<big><big>").append((String)resourceTable.get("baseOptions")).append("</big></big><br><br>").toString());

                if(servletLocaleBundle.compareTo(reportPrefix, "4.0.") == 0
                || servletLocaleBundle.compareTo(reportPrefix, "SysPoint.4.") == 0
                || servletLocaleBundle.compareTo(reportPrefix, "LinkView.4.") == 0
                || servletLocaleBundle.compareTo(reportPrefix, "ASum.4.") == 0
                || servletLocaleBundle.compareTo(reportPrefix, "ADetail.4.") == 0) {
                    out.println(new StringBuffer().append("<b><small>").append((String)resourceTable.get("setParams")).append("</b></small><br>").toString());
                    out.println(new StringBuffer().append("<small>").append((String)resourceTable.get("autoRefresh")).append("</small><INPUT Type=checkbox name=AutoRefresh ").toString());
                    if (servletLocaleBundle.compareTo(autoRefreshToDo, "on") == 0) {
                        out.println("checked");
                    }
                    out.println("><br>");
                    out.println(new StringBuffer().append("<small>").append((String)resourceTable.get("refreshInterval")).append("</small>").toString());
                    out.println(new StringBuffer().append("<input type=text size=4 name=Refresh value=").append(refreshToDo).append("><br><br>").toString());
                }
                if (servletLocaleBundle.compareTo(dataFilter, "yes") == 0) {
                    out.println(new StringBuffer().append("<small><b>").append((String)resourceTable.get("dataFiltering")).append("</b></small><br>").toString());
                    out.println(new StringBuffer().append("<small>").append((String)resourceTable.get("dataFilteringQuestion")).append("</small><br><br>").toString());
                    out.println(new StringBuffer().append("<small>").append((String)resourceTable.get("includeLoopBack")).append("<INPUT Type=checkbox name=WantLoopback ").toString());
                    if (servletLocaleBundle.compareTo(includeLoopback, "on") == 0) {
                        out.println("checked");
                    }
                    out.println("></small><br><br><br>");
                    out.println(new StringBuffer().append("<small>").append((String)resourceTable.get("includeLoopBackQuestion")).append("</small><br><br>").toString());
                    out.println(new StringBuffer().append("<small>").append((String)resourceTable.get("includeUnknownAddress")).append("<INPUT Type=checkbox name=WantUDP ").toString());
                    if (servletLocaleBundle.compareTo(includeUDP, "on") == 0) {
                        out.println("checked");
                    }
                    out.println("></small><br><br>");
                    out.println(new StringBuffer().append("<input type=hidden name=ReportPrefix value=\"").append(htmlEscape(reportPrefix)).append("\">").toString());
                }
                out.println("<table><tr>");
                out.println(new StringBuffer().append("<td valign=top><input name=saveasdefault type=\"submit\" value=\"").append((String)resourceTable.get("saveAsDefault")).append("\">").toString());
                out.println("</form></td>");
                out.println(new StringBuffer().append("<td valign=top><form action=").append(res.encodeURL(new StringBuffer().append(company).append("/jsp/winclose.jsp").toString())).append(">").toString());
                out.println(new StringBuffer().append("<input type=\"submit\" value=\"").append((String)resourceTable.get("cancel")).append("\">").toString());
                out.println("</form></td></tr></table>");
                out.println("</body></html>");
                out.close();
            }                                     // end of inner if(!abort)
            // If abort needed, reload the parent window.
            else {
                res.sendRedirect(CFunctions.filterURL(new StringBuffer().append("/jsp/parentwinreload.jsp").toString(), company));
            }
        } else                                                   // If setup failed, send browser to the window reload page.
        {
            res.sendRedirect("WinReload");
        }
    }

    private static String htmlEscape(String s) {
        StringBuffer sb = new StringBuffer();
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
