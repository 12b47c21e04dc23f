/*
 * Fills in defaults for missing SNMP request parameters, then returns a "please wait" page whose
 * Refresh header sends the browser straight to the MibRoute servlet with every value URL-encoded.
 * POST requests are handed to doGet, which first sets up the locale bundle, resource table,
 * session and writer in instance fields. A NullPointerException during that setup, or a HostName
 * found in neither the request nor the session, ends the request with a redirect instead of a
 * page.
 */
package com.melbedex.servlets.snmp;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This Servlet shows a please wait page that refreshes to the MibRoute
 * servlet with the selected host, community and MIB options.
 */

public class Snmp extends HttpServlet implements SingleThreadModel {
    /**
     * Per-request state is kept in instance fields, and each doGet call reassigns them before any
     * use.
     */
    private ServletLocaleBundle servletLocaleBundle;
    private Hashtable resourceTable;
    private HttpSession session;
    private PrintWriter out;
    private boolean abort;

    /**
     * Process the HTTP Post request
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) 
	throws ServletException, IOException {
        doGet(req, res);
    }

    public void doGet (HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        String company = null;

        try {
            // A fresh table is handed to ServletLocaleBundle on every request and is read
            // afterwards by key, such as snmpTitle and pleaseWaitMsg.
            resourceTable = new Hashtable();
            servletLocaleBundle = new ServletLocaleBundle (res, req, resourceTable,
                "resources.com.melbedex.servlets.snmp.SNMPServlet");
            session         = servletLocaleBundle.getSession();
            out             = servletLocaleBundle.getPrintWriter();
            company = req.getContextPath();
            abort = false;
        } catch (NullPointerException npe) {
            abort = true;
        }

        if (!abort)
        {
            String title = (String) resourceTable.get("snmpTitle");
            StringBuffer page = new StringBuffer();
            boolean gotError = false;
            String[] Errors = new String[2];
            String host = req.getParameter("host");
            String community = req.getParameter("community");
            String MIBToDo = req.getParameter("MIB");
            String changesToDo = req.getParameter("Changes");
            String graphsToDo = req.getParameter("Graphs");
            String graphsOnTop = req.getParameter("GraphsOnTop");

            if (host == null || host.trim().length() == 0)
            {
                host = "127.0.0.1";
            }
            if (community == null || community.trim().length() == 0)
            {
                community = "public";
            }
            if (MIBToDo == null || MIBToDo.trim().length() == 0)
            {
                MIBToDo = "System";
            }
            if (changesToDo == null || changesToDo.trim().length() == 0)
            {
                changesToDo = "off";
            }
            if (graphsToDo == null || graphsToDo.trim().length() == 0)
            {
                graphsToDo = "off";
            }
            if (graphsOnTop == null || graphsOnTop.trim().length() == 0)
            {
                graphsOnTop = "off";
            }

            // HostName gets no default, and only null is tested, so an empty HostName parameter is
            // kept. When the parameter is absent it comes from the session; a missing attribute
            // makes toString throw, and abort then leads to a redirect to parentwinreload.jsp.
            String hostName = req.getParameter("HostName");

            if (hostName == null)
            {
                try {
                    hostName = session.getAttribute("HostName").toString();
                } catch (NullPointerException npe) {
                    abort = true;
                }
            }

            if (!abort)
            {
                if (!gotError)
                {
                    // A refresh delay of 0 makes the browser load MibRoute at once while this body
                    // shows the wait message. Each value is encoded separately so that an '&' or
                    // '=' inside, for example, a community string cannot split the query.
                    res.setHeader("Refresh", "0;url=" +
                        res.encodeURL(company + "/servlet/MibRoute?HostName=" +
                        encodeParam(hostName) + "&Host=" + encodeParam(host) +
                        "&Community=" + encodeParam(community) +
                        "&Changes=" + encodeParam(changesToDo) +
                        "&Graphs=" + encodeParam(graphsToDo) +
                        "&GraphsOnTop=" + encodeParam(graphsOnTop) +
                        "&MIB=" + encodeParam(MIBToDo)) );
    
                    out.println("<table><tr><td>");
                    out.println("<img src=\"" + company + "/images/aniclocklarge.gif\" border=0></td>");
                    out.println("<td valign=top>");
                    out.println("<font size=6>" + (String)resourceTable.get("pleaseWaitMsg") + "</font>");
                    out.println("</td></tr></table>");
                }

                if (gotError) {
                    page = CErrors.formatError(Errors[0],Errors[1],"592",company);
                    out.println(page);
                    }
                // Closing the writer ends the response, so nothing may be written after this
                // point.
                out.close();
            }
            else
                res.sendRedirect(CFunctions.filterURL("/jsp/snmp/parentwinreload.jsp", company));
        } //if
        else
            res.sendRedirect("ParentWinReload");
    }

    /**
     * Encodes a value for use as a URL query parameter.
     */
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        // Uses form encoding with UTF-8: spaces become '+' and reserved characters become %XX, so
        // "a&b c" becomes "a%26b+c".
        return URLEncoder.encode(value, "UTF-8");
    }
}
