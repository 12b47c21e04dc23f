/*
 * Writes the form that chooses which telnet sessions to fetch for one host and submits them to
 * RetrieveTelnetInfo. Setup follows SelectMonitor: it loads the Monitor resource strings and
 * session, reads the host's address, port and access value from session keys built from the
 * HostName parameter, and checks the user with CFunctions.gotUserIdNew. If setup fails it
 * redirects to Logon. If the lookup or user check fails it redirects to the error page. Otherwise
 * it writes a menu and then the form. doPost reuses doGet, so both methods follow one path.
 */
package com.melbedex.servlets.monitor;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Provides the form for selecting which telnet sessions to retrieve.
 */
public class Telnet extends HttpServlet implements SingleThreadModel 
    {
        
        /**
         * Fields hold per-request state; SingleThreadModel keeps one request at a time on an
         * instance, and doGet reassigns each before it is read.
         */
        private ServletLocaleBundle servletLocaleBundle;
        private Hashtable           resourceTable;
        private HttpSession         session;
        private PrintWriter         out;
        private boolean             abort;
	
 	public void doPost (HttpServletRequest req, HttpServletResponse res) 
 	    throws ServletException, IOException
 	    {
 		doGet (req,res);	  
 	    }
	
 	public void doGet (HttpServletRequest req, HttpServletResponse res) 
 	    throws ServletException, IOException
 	    {
 		String  company  = null;
 		String  title  = null;
 		String  hostName = null;
 		String  hostToDo = null;
 		String  portToDo = null;
 		String  Access = null;
 		// Overwritten by the parsed session port before gotUserIdNew is called; any path that
 		// skips the parse sets abort.
 		short   PortIn = 5050;
 		
 		try
 		{
 			// Obtain complete resource bundle for language file 'Monitor_'
 			// or some derivative (i.e. Monitor_fr.prop, Monitor_en.prop, etc.)
 			resourceTable = new Hashtable();        // Init resourcetables
 			servletLocaleBundle = new ServletLocaleBundle(res,req,resourceTable,
 						      "resources.com.melbedex.servlets.monitor.Monitor");	        
 			session = servletLocaleBundle.getSession();
 			out     = servletLocaleBundle.getPrintWriter();
 			company = req.getContextPath();	
 			abort = false;
 		}
 		catch (NullPointerException npe)
 		{
 			// A NullPointerException while building the bundle or getting the session or writer
 			// skips all output and ends in the Logon redirect.
 			abort = true;
 		}
 		
 		if (!abort)   
 		{
 			// Get title from resource bundle
 			title = (String) resourceTable.get("telnetTitle");
 			hostName = req.getParameter("HostName");
 			// Stored before the host lookup, so it is set even when the request later redirects to
 			// the error page.
 			session.setAttribute("Servlet", "Telnet");

 			try 
 			{
 				// For HostName=H1 the keys are H1-HostAddress, H1-Port and H1-Access; a missing
 				// attribute makes toString throw, which sets abort and sends the client to the
 				// error page.
 				hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
 				portToDo = session.getAttribute(hostName + "-Port").toString();
 				// The stored port text becomes a short, e.g. "5050" gives 5050, which is what
 				// gotUserIdNew takes.
 				PortIn = Short.parseShort(portToDo);
 				// Access is read so a missing value aborts like the other two, but it does not
 				// change what this page writes.
 				Access = session.getAttribute(hostName + "-Access").toString();
 			}
 			catch (java.lang.NullPointerException npe)
 			{  
 				abort = true;
 			}
 
 			// Reached only when all three host values were found; true from the check is treated
 			// as failure.
 			if (!abort)  
 				abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);

 			if (!abort)
 			{ 
 				String [] Errors = new String[2];   
 				boolean gotError = false;  
 				StringBuffer page = new StringBuffer();
 				
 				// setup screen
 				out.println("<html><head><title>");
 				out.println(title);
 				out.println("</title></head><body>");
 				
 				StringBuffer menu = new StringBuffer (500);
 				// Menu.setupRTMonitor fills the buffer with this page's title; it is printed, then
 				// cleared and released.
 				Menu.setupRTMonitor(res, session, hostName, title, false, menu);
 				out.println (menu);
 				menu.setLength(0);
 				menu = null;
 		
 				if (!gotError)
 				{
 					// GET puts every field below into the query string of RetrieveTelnetInfo, with
 					// encodeURL adding the session id when the container needs it.
 					out.println("<form action=" + res.encodeURL(company+"/servlet/RetrieveTelnetInfo") + " method=GET>");
 					// Passes the host name on so the target can build the same session keys.
 					out.println("<input type=hidden name=HostName value=" + hostName + ">");
                    
                    // centers the table across the page
 					out.println("<center><table cellspacing=0 cellpadding=0 border=0><tr>");
 					out.println("<table><tr>");	
 
                    // first row element:  SORT BY:  IP/SLUName/DNS (1st 1/3rd of the top row)
 					out.println("<td><small><b>"+(String)resourceTable.get("sortBy")+"</b></small></td>");
 					// Address is checked, so the sort is by IP address unless the user picks SLU
 					// or DNS name.
 					out.println("<td><INPUT Type=radio name=SortBy value=Address checked><small>"+
 						    (String)resourceTable.get("ipAddress")+"</small></td>");
 					out.println("<td><INPUT Type=radio name=SortBy value=SLUName><small>"+
 						    (String)resourceTable.get("sluName")+"</small></td>");
 					out.println("<td><INPUT Type=radio name=SortBy value=DNSName><small>"+
 						    (String)resourceTable.get("dnsName")+"</small></td>");
                                                    
                    // insert a blank column between the two columns
	
 					out.println("<td width=50>&nbsp;</td>");	
 
                   // second row element: SELECT BY options list box (2nd 1/3rd of the top row)
 					out.println("<td><b><small>"+(String)resourceTable.get("selectBy")+
 						    "</b></small><SELECT NAME=SelectBy>");
                                                         
 					// No option is marked selected, so the browser submits FirstNsessions unless
 					// the user changes it.
 					out.println("<OPTION value = \"FirstNsessions\">"+
 						    (String)resourceTable.get("firstNsessions"));
 					out.println("<OPTION value = \"IPaddressrange\">"+
 						    (String)resourceTable.get("ipAddressRange"));
 					out.println("<OPTION value = \"Status\">"+
 						    (String)resourceTable.get("status"));
 					out.println("<OPTION value = \"SLUname\">"+
 						    (String)resourceTable.get("sluName"));
 					out.println("<OPTION value = \"DNSname\">"+
 						    (String)resourceTable.get("dnsName"));
 					out.println("<OPTION value = \"Hostapplicationname\">"+
 						    (String)resourceTable.get("hostApplicationName"));
 					out.println("<OPTION value = \"Bytesin/out\">"+
 						    (String)resourceTable.get("bytesInOut"));
 					out.println("<OPTION value = \"ALLsessions\">"+
 						    (String)resourceTable.get("allSessions"));
 					out.println("</SELECT></td>");

 					out.println("</tr></table></td></tr>"); // space for next layer
			
                  // third layer of the table row elements
 					out.println("<tr><td><br><table><tr>");	
 					out.println("<td><small>"+(String)resourceTable.get("noOfSessions")+"</small></td>");
 					// The session count starts at 200; the field is sent as plain text, so the
 					// receiver must handle non-numbers.
 					out.println("<td><input type=text size=5 name=\"Sessions\" value=200></td>");
                    // insert a blank column between the two columns	
 					out.println("<td width=100>&nbsp;</td>");	
 					out.println("<td><small>"+(String)resourceTable.get("statusLabel")+"</small></td>");
 					out.println("<td><SELECT NAME=Status>");
 					// Established is listed first and so is the default status; the option values
 					// are the TCP connection state names in their usual order.
 					out.println("<OPTION value = \"Established\">"+
 						    (String)resourceTable.get("established"));
 					out.println("<OPTION value = \"Listen\">"+
 						    (String)resourceTable.get("listen"));
 					out.println("<OPTION value = \"Syn-sent\">"+
 						    (String)resourceTable.get("synSent"));
 					out.println("<OPTION value = \"Syn-received\">"+
 						    (String)resourceTable.get("synReceived"));
 					out.println("<OPTION value = \"Fin-wait-1\">"+
 						    (String)resourceTable.get("finWait1"));
 					out.println("<OPTION value = \"Fin-wait-2\">"+
 						    (String)resourceTable.get("finWait2"));
 					out.println("<OPTION value = \"Close-wait\">"+
 						    (String)resourceTable.get("closeWait"));
 					out.println("<OPTION value = \"Closing\">"+
 						    (String)resourceTable.get("closing"));
 					out.println("<OPTION value = \"Last-ack\">"+
 						    (String)resourceTable.get("lastAck"));
 					out.println("<OPTION value = \"Time-wait\">"+
 						    (String)resourceTable.get("timeWait"));
 					out.println("<OPTION value = \"Closed\">"+
 						    (String)resourceTable.get("closed"));
 					out.println("</SELECT></td></tr>"); 	
			
                  // fourth layer of table row elements
 					out.println("<tr><td><small>"+(String)resourceTable.get("startingIPAddress")+"</small></td>");
 					// The IP range fields have no value and submit empty strings unless the user
 					// fills them in.
 					out.println("<td><input type=text size=17 name=\"StartingIP\"></td>");	
                    // insert a blank column between the two columns
 					out.println("<td width=100>&nbsp;</td>");	
 					out.println("<td><small>"+(String)resourceTable.get("endingIPAddress"));
 					out.println("<td><input type=text size=17 name=\"EndingIP\"></small></td></tr>"); //Layer #4, element #3-4 
	
                  // fifth layer of table row elements
 					out.println("<tr><td><small>"+(String)resourceTable.get("sluDNSName")+"</td>");
 					out.println("<td><input type=text size=9 name=\"SLUName\"></small></td>");	
                    // insert a blank column between the two columns
 					out.println("<td width=100>&nbsp;</td>");	
 					out.println("<td><small>"+(String)resourceTable.get("applicationName")+"</td>");
 					out.println("<td><input type=text size=9 name=\"Application\"></small></td></tr>");
			
                  // sixth layer of table row elements
 					out.println("<tr><td><small>"+(String)resourceTable.get("minimumBytesIn")+"</td>");
 					// Byte minimums start at 0, so by default no session is excluded by byte
 					// count.
 					out.println("<td><input type=text size=10 name=\"BytesIn\" value=0></small></td>");	
                    // insert a blank column between the two columns
 					out.println("<td width=100>&nbsp;</td>");	
 					out.println("<td><small>"+(String)resourceTable.get("minimumBytesOut")+"</small></td>");
 					out.println("<td><input type=text size=10 name=\"BytesOut\" value=0></td>");
		
 					out.println("</tr><tr>");
 					// The submit label comes from the resource bundle, so it follows the request's
 					// language.
 					out.println("<tr><td><br><INPUT TYPE=\"submit\" Value=\"" + (String) resourceTable.get("submit") + "\"></tr>"); 
 					out.println("</table></form></center>");  
 				}
 				else {
 					// Shown only when gotError is set, in place of the form; CErrors.formatError
 					// builds it from the two Errors entries, the code 592 and the context path.
 					page = CErrors.formatError (Errors[0], Errors[1],"592",company);
 					out.println (page);
 				}
 				out.println("</body></html>");
 				// Closing the writer ends the response, so the redirect branches run only when no
 				// page was written.
 				out.close();
 			}
 			else  
 	      	  		res.sendRedirect (CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" +
 						   hostName + "&ErrCode=" + 
 						   -5,
 						   company));
 		}
 		
 		else  // reload statement because session = null
 	      	res.sendRedirect("Logon");
 	    }
    }
