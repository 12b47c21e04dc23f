/*
 * Renders the menu of history report choices for one station, which is named by the HostName
 * request parameter. Each request rebuilds the localized label table and reads the station's
 * address, port and access entries from session keys that begin with HostName. It then checks the
 * user id against that station before writing any HTML. If the bundle setup fails, the browser
 * goes to Logon; if the station lookup or user check fails, it goes to the report error page with
 * code -5.
 */
package com.melbedex.servlets.history;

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

/**************************************************
 * This servlet displays a list of available historical
 * report options.
 **************************************************
 */
public class SelectHistoryReports extends HttpServlet implements SingleThreadModel {

    /**
     * These fields hold per-request state. doGet reassigns each one at the start of every call,
     * and the single-thread model keeps one instance from serving two requests at once.
     */
    private ServletLocaleBundle servletLocaleBundle;
    private Hashtable resourceTable;
    private HttpSession session;
    private PrintWriter out;
    private boolean abort;

    public SelectHistoryReports() {
        super();
    }
    /**
     * POST takes exactly the GET path, so links and forms reaching this page may use either
     * method.
     */
    public void doPost(HttpServletRequest req, 
        HttpServletResponse res) throws ServletException, IOException {
        doGet(req, res);
    }
    public void doGet(HttpServletRequest req, 
        HttpServletResponse res) throws ServletException, IOException {
        /* local variables */
        String company = null;
        String title   = null;
        String hostName= null;
        String HostIn   = null;
        String PortIn   = null;
        String Access  = null;
        short  PortToDo = 5050;
        /* if we can't get the localeBundle, abort... reset to login page */
        try {
            // A fresh table is handed to the bundle on each request, and every label printed below
            // (title, headings, link texts) is read from it afterwards.
            resourceTable       = new Hashtable();
            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable,
                "resources.com.melbedex.servlets.history.SelectHistoryReports");
            session    = servletLocaleBundle.getSession();
            out        = servletLocaleBundle.getPrintWriter();
            company    = req.getContextPath(); 
            abort      = false;
        } catch(NullPointerException npe) { abort = true; }
        if(!abort) {
    	    title = (String) resourceTable.get("title");
    	    /* get the session info */
		    session.setAttribute("Servlet","SelectHistoryReports");
		    // HostName is used in two ways: it prefixes the session keys read below, and it is
		    // passed unchanged in every report link, so each child page works on the same station.
		    hostName = ((ServletRequest)req).getParameter("HostName"); 
    	    // A missing session entry makes toString throw NullPointerException, and a port that
    	    // is not a valid short makes parseShort throw NumberFormatException. Both only set
    	    // abort, which leads to the error redirect; the 5050 default is overwritten whenever
    	    // this succeeds.
    	    try {
    		    /* setup station info */
    		    HostIn = (String) session.getAttribute(hostName+"-HostAddress").toString();
                PortIn = (String) session.getAttribute(hostName+"-Port").toString();
                PortToDo=(short) Short.parseShort(PortIn);
    		    Access = (String) session.getAttribute(hostName+"-Access").toString();
    	    } catch(NullPointerException npe) { abort = true; }
    	    catch(NumberFormatException nfe) { abort = true; }
    	    if(!abort) {
    		    // The user-id check returns true when the request must stop, so its result
    		    // replaces abort directly.
    		    abort=CFunctions.gotUserIdNew(HostIn, PortToDo, session, req);
		    }
		    if(!abort) {
    	        out.println("<HTML><HEAD><TITLE>"+title+"</TITLE><BODY>");
                /* setup station menu */
                StringBuffer menu = new StringBuffer(500);
                // Menu.setupHistory writes the station menu into the buffer, which is printed and
                // then emptied and dropped.
                Menu.setupHistory(res, session, hostName, title, true, null, null, menu);
                out.println(menu);
                menu.setLength(0);
                menu = null;
		        StringBuffer menuBuff = new StringBuffer();
		 
                /* print first history option page */
                out.println("<center><br><table cellspacing=3 cellpadding=0 border=0>");
		        // The options form a two-column table: the left cell holds the workload,
		        // performance and buffer reports, and the right cell holds the expert reports and
		        // trace route. Each href goes through encodeURL, so the session id is added when
		        // the container needs it.
		        out.println("<tr><td valign=\"top\"><b><big>"+
			        (String) resourceTable.get("workloadAndPerformance")+
			        "</big></b><br>");
		        out.println("<a href="+
			        res.encodeURL("SelectBase?HostName="+hostName)+
			        ">"+(String) resourceTable.get("baseHistory")+"</a><br>");
		        out.println("<a href="+
			        res.encodeURL("SelectThru99EE?HostName="+hostName)+
			        ">"+(String) resourceTable.get("thru99EEHistory")+"</a><br>");	
		        out.println("<a href="+
			        res.encodeURL("SelectThru99Link?HostName="+hostName)+
			        ">"+(String) resourceTable.get("thru99LinkHistory")+
			        "</a><br><br>");
		        out.println("<b><big>"+
			        (String) resourceTable.get("buffer")+"</big></b><br>");
		        out.println("<a href="+
			        res.encodeURL("SelectCsm?HostName="+hostName)+
			        ">"+(String) resourceTable.get("csmHistory")+"</a><br>");
		        out.println("<a href="+
			        res.encodeURL("SelectVtam?HostName="+hostName)+
			        ">"+(String) resourceTable.get("vtamBufferHistory")+"</a><br>"+
			        "</td>");
	            out.println("<td width=50>&nbsp;</td>");
		        out.println("<td valign=\"top\"><b><big>"+
			        (String) resourceTable.get("expertReports")+"</big></b><br>");
            	out.println("<a href="+
		        	res.encodeURL("SelectApi?HostName="+hostName)+
			        ">"+(String) resourceTable.get("apiExpert")+"</a><br>");	
	        	out.println("<a href="+
		        	res.encodeURL("SelectFtp?HostName="+hostName)+
			        ">"+(String) resourceTable.get("ftpPerformanceExpert")+"</a><br>");	
	        	out.println("<a href="+
		        	res.encodeURL("SelectTelnet?HostName="+hostName)+
			        ">"+(String) resourceTable.get("telnetExpert")+
			        "</a><br><br>");
		        out.println("<b><big>"+
			        (String) resourceTable.get("traceRoute")+"</big></b><br>");
		        out.println("<a href="+
			        res.encodeURL("TracerteMenu?HostName="+hostName)
			        +">"+(String) resourceTable.get("traceRouteHistory")+
			        "</a></td></tr>");
	            out.println("</table></center>");      
		    } else {
		        // When the station lookup or user check fails, the host name and error code -5 are
		        // sent to the shared error page under the context path.
		        res.sendRedirect(company
			        +"/jsp/reporterror.jsp?HostName="
			        +hostName+"&ErrCode="+(-5));
		    }
		    /* close page */
		    out.println("</body></html>");      
		    // The closing tags and the writer close run after both the page branch and the
		    // redirect branch.
		    out.close();
	    } else {
	        // Setup of the bundle, session or writer failed, so the user is sent back to Logon.
	        res.sendRedirect("Logon");
	    }
	}
}
