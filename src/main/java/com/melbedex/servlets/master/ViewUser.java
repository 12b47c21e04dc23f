/*
 * Renders an HTML page listing the user IDs of three groups read from a host whose address and
 * port the session stores under the HostName request parameter. doGet builds the locale bundle and
 * then looks up the host. It checks the host through CFunctions.gotUserIdNew and calls
 * GetUserId.getUserIDList once per group. Each non-empty list becomes its own column. A setup
 * failure redirects to Logon. A missing host, or a true result from gotUserIdNew, redirects to the
 * error JSP with code -5. Three empty lists show a formatted error in place of the table. doPost
 * delegates to doGet.
 */
package com.melbedex.servlets.master;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The fields below are reassigned at the start of each doGet and read later in that same call;
 * SingleThreadModel has the container hand each instance one request at a time.
 */
public class ViewUser extends HttpServlet implements SingleThreadModel {
				
	private ServletLocaleBundle servletLocaleBundle;
	private java.util.Hashtable resourceTable;
	private HttpSession session;
	private java.io.PrintWriter out;
	/**
	 * Set true when setup throws a NullPointerException, when the session lacks the host entries,
	 * or when gotUserIdNew returns true; each case leads to a redirect instead of a page.
	 */
	private boolean abort;
	
	/**
	 * Process incoming HTTP POST requests
	 * 
	 * @param req HttpServletRequest object that contains the request the client has made of the servlet
	 * @param res HttpServletResponse object that contains the response the servlet sends to the client
	 */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
                       throws ServletException, IOException {
              
        doGet(req, res);

    }

	/**
	 * Process incoming HTTP GET requests
	 * 
	 * @param req HttpServletRequest object that contains the request the client has made of the servlet
	 * @param res HttpServletResponse object that contains the response the servlet sends to the client
	 */
	public void doGet(
		HttpServletRequest req,
		HttpServletResponse res)
		throws ServletException, IOException {
	
	String company = null;
    String title = null;
    String page;
    StringBuffer menu;
    String hostName = null;
    String hostToDo = null;
    String portToDo = null;
    // The 5050 default is replaced by the session's port before any use; if the port entry is
    // missing, the request aborts first.
    short PortIn = 5050;
    
    try {
        resourceTable = new java.util.Hashtable();
        // Any NullPointerException while building the bundle, session, writer or context path
        // sends the client to Logon.
        servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.master.UserID");
        session = servletLocaleBundle.getSession();
        out = servletLocaleBundle.getPrintWriter();
        company = req.getContextPath();
        abort = false;
    }
    catch (NullPointerException npe) {
        abort = true;
    }
    
    if (!abort){ // NPM valid check
 
    session.setAttribute("Servlet", "ViewUser");
    
    
    title = (String)resourceTable.get("viewUserTitle");
        
    // hosts name
    hostName = req.getParameter("HostName");
    
    // hosts ipaddress
    try {
        // Keys are the host name plus a suffix, so HostName=alpha reads "alpha-HostAddress" and
        // "alpha-Port"; an absent parameter gives "null-HostAddress". A missing attribute makes
        // toString throw, which sets abort.
        hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
        portToDo = session.getAttribute(hostName + "-Port").toString(); 
        PortIn = Short.parseShort(portToDo);
    }
    catch (NullPointerException npe) {
        abort = true;
    }
    
    if (!abort) { // Host Down check
        // A true result skips the listing and triggers the ErrCode -5 redirect.
        abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
    } // Host Down check
                                         
    if (!abort) { // Temporary server error check

    boolean gotError = false;
    String[] errors = new String[2];
    StringBuffer page2 = new StringBuffer (500);
    
    // get Master UserIDs
    if (!gotError){
        
	    short Subcommand = 1;
	    // Each group gets arrays of 2000 slots; the returned count is used as the number of filled
	    // entries.
	    String [] MUserIDs = new String[2000];
	    String [] MPasswords = new String[2000];
	    // Subcommands are requested in the order 1, 3, 2 and feed the master, OM and PM columns
	    // respectively.
	    int Master = com.melbedex.services.protocol.GetUserId.getUserIDList(hostToDo, PortIn, Subcommand, MUserIDs, MPasswords);
	        
	    // get OM UserIDs
	    Subcommand = 3;
	    String [] OUserIDs = new String[2000];
	    String [] OPasswords = new String[2000];
	    int OM = com.melbedex.services.protocol.GetUserId.getUserIDList(hostToDo, PortIn, Subcommand, OUserIDs, OPasswords);
	        
	    // get PM UserIDs
	    Subcommand = 2;
	    String [] PUserIDs = new String[2000];
	    String [] PPasswords = new String[2000];
	    int PM = com.melbedex.services.protocol.GetUserId.getUserIDList(hostToDo, PortIn, Subcommand, PUserIDs, PPasswords);
	        
	    int t = 0;
	    // Layout is one header row and one content row of three cells. A group with count 0 gets
	    // neither a header nor an inner table, but the 30-wide spacer cells are always written.
	    page2.append("<br><center><table cellspacing=0 cellpadding=0 border=0><tr>");
	    if (Master > 0){
	    	page2.append("<th align=\"center\"><big><b>"+ (String) resourceTable.get("master") + "</b></big></th>");
	    }
	    page2.append("<td width=30>&nbsp;</td>");
	    if (OM > 0){
	    	page2.append("<th align=\"center\"><big><b>" + (String) resourceTable.get("OM") + "</b></big></th>");
	    }
	    page2.append("<td width=30>&nbsp;</td>");
	    if (PM > 0){
	    	page2.append("<th align=\"center\"><big><b>" + (String) resourceTable.get("PM") + "</b></big></th>");
	    }
	    page2.append("</tr><tr><td valign=\"top\" align=\"center\">");
	    if (Master > 0){
	    	page2.append("<table cellspacing=0 cellpadding=3 border=2>");
	    }
	    // With Master = 3, rows are written for MUserIDs[0] through MUserIDs[2]; t is reset before
	    // each later group.
	    while (t < Master){
	    	page2.append("<tr><td><font size=2>" + MUserIDs[t] + "</td></tr>");
	        t++;
	    }
	    if (Master > 0){
	    	page2.append("</table></td>");
	    }
	    page2.append("<td width=30>&nbsp;</td>");
	    page2.append("<td valign=\"top\" align=\"center\">");
	    t = 0;
	    if (OM > 0){
	    	page2.append("<table cellspacing=0 cellpadding=3 border=2>");
	    }
	    while (t < OM){
	    	page2.append("<tr><td><font size=2>" + OUserIDs[t] + "</td></tr>");
	        t++;
	    }
	    if (OM > 0){
	    	page2.append("</table></td>");
	    }
	    page2.append("<td width=30>&nbsp;</td>");
	    page2.append("<td valign=\"top\" align=\"center\">");
	    t = 0;
	    if (PM > 0){
	    	page2.append("<table cellspacing=0 cellpadding=3 border=2>");
	    }
	    while (t < PM){
	    	page2.append("<tr><td><font size=2>" + PUserIDs[t] + "</td></tr>");
	        t++;
	    }
	    if (PM > 0){
	    	page2.append("</table>");
	    }
	    page2.append("</td></tr></table></center>");
	        
	    // If no records 
	    if (Master + PM + OM == 0){
	        // Only when all three counts are zero does the error text replace the finished table
	        // at the formatting step.
	        CErrors.noUseridPassword(errors);
	        gotError = true;
	    }
	
	    // Clean up
	    CFunctions.cleanUpArr(MUserIDs);
	    CFunctions.cleanUpArr(MPasswords);
	    CFunctions.cleanUpArr(OUserIDs);
	    CFunctions.cleanUpArr(OPasswords);
	    CFunctions.cleanUpArr(PUserIDs);
	    CFunctions.cleanUpArr(PPasswords);
  }
   
    // Error formatting
    if (gotError){
        // The table markup is discarded and replaced by error markup built with code "592" and the
        // context path.
        page2 = CErrors.formatError(errors[0], errors[1], "592", company);
    }
        
    // Return a response
    out.println("<HTML><HEAD><TITLE>" + title + "</TITLE></HEAD><BODY>");
    menu = new StringBuffer(500);
    // Menu.setupMaster fills menu with navigation for this host and title, which is printed before
    // the table or error.
    Menu.setupMaster(res, session, hostName, title, menu);    
    out.println(menu);
	menu.setLength(0);
	menu = null;
	out.println(page2);
	
	out.println("</BODY></HTML>");
    out.close();
    // errors and page2 are cleared only after the response has been written and closed.
    CFunctions.cleanUpArr(errors);
	page2.setLength(0);
	page2 = null;
	
    } // Temporary server error check
    else {
        // The host name and ErrCode -5 go to the error JSP; filterURL combines the page with the
        // context path.
        page = "/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + -5;
        res.sendRedirect(CFunctions.filterURL(page, company));            
    }
    
    } // NPM valid check
    else {
        // Relative redirect, taken when bundle setup threw a NullPointerException.
        res.sendRedirect("Logon");
    }

    
   }

}
