/*
 * Builds the monitor selection page for one host, with a link to each monitor page. It loads the
 * Monitor strings and session through ServletLocaleBundle, then reads the host's address, port and
 * access value from the session using the HostName parameter. It checks the user with
 * CFunctions.gotUserIdNew before writing a menu and a two-column link table. A failed setup
 * redirects to Logon, and a failed lookup or user check redirects to the error page.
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
 * Provides clients with an html page.  This page referred to
 * as the selectMonitor page allows the user to navigate to the
 * monitor pages:  linkview.jsp, RealTimePerformance, Telnet,
 * and (depending on the access level) SelectCsm and SelectVtam.
 */
public class SelectMonitor extends HttpServlet implements SingleThreadModel
  {
     /**
      * Per-request state is kept in fields; SingleThreadModel stops the container running two
      * requests through one instance at once, and doGet reassigns these before reading them.
      */
     private ServletLocaleBundle servletLocaleBundle;
     private Hashtable           resourceTable;
     private HttpSession         session;
     private PrintWriter         out;
     private boolean             abort;

 	public void doPost (HttpServletRequest req, HttpServletResponse res) throws ServletException,
							   IOException
 	{
 		// POST takes exactly the GET path.
 		doGet (req, res);
 	}

 	public void doGet (HttpServletRequest req, HttpServletResponse res) throws ServletException,
							  IOException
 	{
 		String  company = null;
 		String  title  = null;
 		String  hostName = null;
 		String  HostIn = null;
 		String  PortIn = null;
 		String  Access = null;
 		// Replaced by the parsed session port before gotUserIdNew runs; any path that skips the
 		// parse sets abort instead.
 		short   PortToDo = 5050;
 		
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
 			// Any NullPointerException while building the bundle or getting the session or writer
 			// skips all output and ends in the Logon redirect.
 			abort = true;
 		}
 		
 		if (!abort) 
 		{
 			// Get title
 			title = (String) resourceTable.get("selectMonitorTitle");
 			session.setAttribute("Servlet", "SelectMonitor");
 			hostName = req.getParameter("HostName");
 		 
 			try 
 			{
 				// Keys are HostName plus a suffix, e.g. HostName=H1 reads H1-HostAddress, H1-Port
 				// and H1-Access; a missing attribute makes toString throw, which sets abort.
 				HostIn = session.getAttribute(hostName + "-HostAddress").toString();
 				PortIn = session.getAttribute(hostName + "-Port").toString();
 				PortToDo = Short.parseShort(PortIn);
 				Access = session.getAttribute(hostName + "-Access").toString();
 			}
 			catch (java.lang.NullPointerException npe)
 			{  
 				abort = true;
 			}
 		
 			// Runs only when all three host values were found; a true result counts as failure and
 			// leads to the error-page redirect.
 			if (!abort)  
 				abort = CFunctions.gotUserIdNew(HostIn, PortToDo, session, req);
 			
 			if (!abort)
 			{
 				int access = Integer.parseInt(Access);
 				String [] Errors = new String[2];   
 				boolean gotError = false;
 				out.println("<BODY> ");
 				
 				StringBuffer menu = new StringBuffer (500);
 				// Menu.setupRTMonitor fills the buffer, which is printed and then emptied.
 				Menu.setupRTMonitor(res, session, hostName, title, false, menu);
 				out.println (menu);
 				menu.setLength(0);
 				menu = null;
 				
 				StringBuffer page = new StringBuffer();
 				
 				if (gotError)
 				{
 					page = CErrors.formatError (Errors[0], Errors[1],"592",company);
 					out.println (page);
 				}
 				
 				
 				
 				if (!gotError)
 				{
 					out.println("<center><br><table cellspacing=3 cellpadding=0 border=0>");
 					// Critical Resource Monitors
 					out.println("<tr><td valign=\"top\"><b><big>" +(String)resourceTable.get("critResMonitors")+"</big></b><br>");
 					// Only linkview.jsp is addressed from the context path; the other links are
 					// relative names resolved against this servlet's URL, and each passes the same
 					// HostName on.
 					out.println("<a href=" + 
 						    res.encodeURL(company+"/jsp/monitor/linkview.jsp"+
 								      "?HostName=" + hostName) +  ">" +
 						    (String)resourceTable.get("linkView") + "</a><br>");
 					out.println("<a href=" + 
 						    res.encodeURL("RealTimePerformance?HostName=" + 
 								  hostName) + ">" + 
 						    (String)resourceTable.get("performanceandAvailability")+
 						    "</a><br><br>");
 					
 					// Telnet Monitor
 					out.println("<b><big>" +(String)resourceTable.get("telnetMonitor")+"</big></b><br>");
 					out.println("<a href=" + 
 						    res.encodeURL("Telnet?HostName=" + 
 								  hostName) + ">" + 
 						    (String)resourceTable.get("telnet") + "</a><br>");
 					
 					// Buffer Monitor
 					out.println("<td width=50>&nbsp;</td>");
 					out.println("<td valign=\"top\"><b><big>" +(String)resourceTable.get("bufferMonitors")+"</big></b><br>");
 					// Access values 1 and 4 show the two buffer monitors as plain text; any other
 					// value, e.g. 2, gets links to SelectCsm and SelectVtam.
 					if ((access == 1) || (access == 4))
 					{
 						out.println ((String)resourceTable.get("communicationsStorageManager").toString() + "<br>");
 						out.println ((String)resourceTable.get("vtamBufferPools").toString() + "</td>");
 					}
 					else
 					{ 
 						out.println("<a href=" + 
 							    res.encodeURL("SelectCsm?HostName=" + 
 									  hostName) + ">" + 
 							    (String)resourceTable.get("communicationsStorageManager") + "</a><br>");
 						out.println("<a href=" + 
 							    res.encodeURL("SelectVtam?HostName=" + 
 									  hostName) + ">" + 
 							    (String)resourceTable.get("vtamBufferPools") + "</a></td>");
 					}
 		
 					out.println("</tr></table></center>");
 				}
 				out.println("</body></html>");
 				// Closing the writer ends the response; the redirects in the else branches are
 				// reached only when nothing has been written.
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
