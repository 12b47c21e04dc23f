package com.melbedex.servlets.monitor;

import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Requests to one instance are serialized by SingleThreadModel, which is what lets per-request
 * state live in instance fields; without it concurrent requests would share session, out and
 * abort.
 */
public class ShowPerformanceOptions extends HttpServlet implements SingleThreadModel {
    private ServletLocaleBundle servletLocaleBundle;
    private Hashtable resourceTable;
    private HttpSession session;
    private PrintWriter out;
    private boolean abort;
    
    public void doPost(HttpServletRequest req, HttpServletResponse res) 
        throws ServletException, IOException {
        doGet(req,res);
    }
    
    public void doGet(HttpServletRequest req, HttpServletResponse res) 
        throws ServletException, IOException {
        
        String company = null;
        NumberFormat numberFormatter = null;
        
        // A NullPointerException during bundle or session setup sets abort, and the request is
        // redirected to WinReload.
        try {
            // Obtain complete resource bundle for language file 'ShowPerformanceOptions_'
            // or some derivative (i.e. ShowPerformanceOptions_fr.prop, ShowPerformanceOptions_en.prop, etc.)
            resourceTable = new Hashtable();        // Init resourcetables
            String[] propsFiles = {"resources.com.melbedex.servlets.monitor.ShowPerformanceOptions",
                                   "resources.com.melbedex.servlets.graph.Options",
                                   "resources.com.melbedex.servlets.BaseOptions"};                            
            servletLocaleBundle = new ServletLocaleBundle(res,req,resourceTable, propsFiles);	        
            session = servletLocaleBundle.getSession();
            out     = servletLocaleBundle.getPrintWriter();
            // Uses the request locale so the 10000 upper bound shows with local grouping, e.g.
            // "10,000" in English.
            numberFormatter = NumberFormat.getNumberInstance(servletLocaleBundle.getLocale());

            company = req.getContextPath();	

            // abort persists on the instance between requests, so it must be reset here on every
            // successful setup.
            abort = false;
        } catch (NullPointerException npe) {
            abort = true;
        }
        
        if (!abort) {

            // Get title
            String title = (String) resourceTable.get("title");
			
            String autoRefreshToDo   = null;
            String refreshToDo = null;
            String thresholdToDo = "";
			
            // Check for any session specific values
            autoRefreshToDo = (String) session.getAttribute("RTMonPerf.AutoRefresh");
            refreshToDo = (String) session.getAttribute("RTMonPerf.Refresh");
            thresholdToDo = (String) session.getAttribute("RTMonPerf.Threshold");
			
            // Defaults used when the session holds nothing: auto refresh off, refresh 0, threshold
            // 250 ms.
            if (autoRefreshToDo == null)
                autoRefreshToDo = "off";
            if (refreshToDo == null)
                refreshToDo = "0";
            if (thresholdToDo == null)
                thresholdToDo = "250";
			
            // Check for any possible cookie values
            String tmp;
            String BaseOptions = null;

            try {
                // Stored options, when present, override the session values and the defaults; an
                // empty decoded value keeps the current one.
                BaseOptions = GFunctions.getGraphOption("4.1." + "Options", session, "", false);
                if (BaseOptions != null) {
                    tmp = GFunctions.decodeGraphCookie("AutoRefresh=", BaseOptions);
                    // RefreshTime is only taken from the stored options when AutoRefresh was
                    // present there; Threshold is read either way.
                    if (tmp.length() > 0) {
                        autoRefreshToDo = tmp;
                        tmp = GFunctions.decodeGraphCookie("RefreshTime=", BaseOptions);
                        if (tmp.length() > 0)
                            refreshToDo = tmp;
                    }
                    tmp = GFunctions.decodeGraphCookie("Threshold=", BaseOptions);
                    if (tmp.length() > 0)
                        thresholdToDo = tmp;
                }
            } catch (NullPointerException npe) {
                // Failure here still has a session, so the parent window is reloaded instead of
                // WinReload.
                abort=true;
            }
			
            if (!abort) {
                // setup the web page
                out.println("<HTML><HEAD><TITLE>");
                out.println(title);
                out.println("</TITLE>");
                out.println("<BODY>");
                // This form is closed inside the first table cell, so only Threshold, AutoRefresh,
                // Refresh and saveasdefault post to DoPerformanceOptions; the cancel button gets
                // its own form.
                out.println("<form action=" +  res.encodeURL(company+"/servlet/DoPerformanceOptions") + " method=POST>");
                out.println("<font size=6>"+(String)resourceTable.get("baseOptions")+"</font><br><br>");
                out.println("<font size=2><b>"+(String)resourceTable.get("setResponseTime")+
                            "</b><br><br>");
                // Threshold is the number of milliseconds to be used to compare against the Response Time to determine if the Response Time
                // is good, or bad.  The range shown is 1 to 10000 (in milliseconds)
                out.println((String) resourceTable.get("threshold")+"&nbsp;<input type=text size=4 name=Threshold value="+ 
                			thresholdToDo + "> 1 - " + numberFormatter.format(10000) + "&nbsp;"+
                			(String) resourceTable.get("millisec")+"</font><br><br>");
                // Refresh stuff is to determine if the page should AutoRefresh, and if so, after how long does it refresh.              
                
                out.println("<font size=2><b>"+(String)resourceTable.get("setParams")+"</b></font><br>"); 
                // The input tag is left open so "checked" can be added before it is closed.
                out.println("<font size=2>"+(String)resourceTable.get("autoRefresh")+"&nbsp;</font><INPUT Type=checkbox name=AutoRefresh ");
                // Check the box when auto refresh is on
                if (servletLocaleBundle.compareTo(autoRefreshToDo, "on") == 0)
                    out.println("checked");
                out.println("><br>");
                out.println("<font size=2>"+(String)resourceTable.get("refreshInterval")+"&nbsp;");
                out.println("<input type=text size=4 name=Refresh value=");
                out.println(refreshToDo + "></font><br><br>");
			
                // Create a table so the buttons are side by side, then create a submit button, and a cancel button
                // Cancel button just closes the window
                out.println("<table><tr>");
                out.println("<td valign=top><input name=saveasdefault type=\"submit\" value=\""+
                		(String) resourceTable.get("saveAsDefault")+"\">");  
                out.println("</form></td>");
                out.println("<td valign=top><form action=" + res.encodeURL(company+"/jsp/winclose.jsp") + ">");
                out.println("<input type=\"submit\" value=\""+(String) resourceTable.get("cancel")+"\">");
                out.println("</form></td></tr></table>");
			
                // finish up the web page
                out.println("</body></html>");
                out.close();
            } else {
                res.sendRedirect(CFunctions.filterURL("/jsp/parentwinreload.jsp",company));
            }
        } else  // reload statement because session = null
            res.sendRedirect("WinReload");
    }
}
