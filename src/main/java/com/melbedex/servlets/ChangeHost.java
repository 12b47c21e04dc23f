/*
 * Renders a page where a logged-on user picks another host from the list that the current host
 * reports, with the current host pre-checked. doGet first reads the host address, port and access
 * that Logon stored in the session under keys prefixed by the HostName parameter. It then checks
 * the user with CFunctions.gotUserIdNew and asks Command_3.retrieveHosts for index-aligned name,
 * address and port vectors, which become radio-button table rows. The form submits to wait.jsp,
 * carrying HostName and any AlertName, MenuType and ReportType parameters; missing setup or
 * session data redirects to Logon or to the error page.
 */
package com.melbedex.servlets;

import com.melbedex.services.protocol.Command_3;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
*   <p>Title: ChangeHost </p>
*   <p>Description: Servlet that responds to a request to choose a different host.</p>
*/
public class ChangeHost extends HttpServlet implements SingleThreadModel{



    /**
     * Rebuilt at the start of every doGet and used for the session, the writer and string
     * comparisons; because these fields hold per-request state, the class implements
     * SingleThreadModel so the container gives an instance one request at a time.
     */
    private ServletLocaleBundle servletLocaleBundle;  
    /**
     * Filled by the ServletLocaleBundle constructor from the ChangeHost resource bundle and read
     * by keys such as "title", "instructions", "submit", "select", "name", "address" and "port".
     */
    private Hashtable resourceTable;  
    private HttpSession session;
    private PrintWriter out;
    /**
     * Chooses the outcome: false renders the page, true after setup redirects to Logon, and true
     * after the session lookup redirects to the error page with ErrCode -5.
     */
    private boolean abort;
    
	/**
	*	Calls the doGet() method to handle the request.
	*
	* @param req - request object 
	* @param res - response object 
    *
    */
    
    @Override
    public void doPost(HttpServletRequest req,HttpServletResponse res) throws ServletException, IOException
    {
        doGet(req, res);
    }
    
	/**
    *	Handles the GUI aspects of changing hosts. In order to allow the user to choose
    *   another host, the servlet will compile a list of all the hosts that are associated
    *   with the current host and port, with the current one preselected.
    *
	* @param req - request object 
	* @param res - response object    
    */
    
    
    @Override
    public void doGet(HttpServletRequest req,HttpServletResponse res) throws ServletException, IOException
    {
        
        boolean gotError = false;
        
        // Receives the heading and text from CErrors.noHostDefined, which are later passed to
        // CErrors.formatError.
        String[] errors = new String[2];
        
        String company = null;
        String title = null;
        
        
        String hostName = null;
        String hostToDo = null;
        String portToDo = null;
        String access = null;
        String encoding = null;
        // Replaced by the port stored in the session before any host call is made.
        short PortIn = 5050;
        
        
        
        // A NullPointerException during setup, for example from a bundle without a session or
        // writer, skips all rendering and leads to the redirect to Logon.
        try{
            
            resourceTable = new Hashtable();
            servletLocaleBundle  = new ServletLocaleBundle(res,req,resourceTable,
                "resources.com.melbedex.servlets.ChangeHost");
                
            session = servletLocaleBundle.getSession();
            out = servletLocaleBundle.getPrintWriter();   		        
            
            
            company = req.getContextPath();
            abort = false;           
        }
        catch (NullPointerException npe)
        {
            abort = true;
        }
        
        if (!abort){
            
            title = (String) resourceTable.get("title");
            hostName = req.getParameter("HostName");
            encoding = session.getAttribute("encoding").toString();
            
            
            // The keys follow Logon's "<HostName>-" naming; if any attribute is missing, toString
            // throws NullPointerException, which sets abort and ends in the error-page redirect.
            try{
                hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
                portToDo = session.getAttribute(hostName + "-Port").toString();
                PortIn = Short.parseShort(portToDo);
                access = session.getAttribute(hostName + "-Access").toString();
               
            }
            catch (NullPointerException npe)
            {
                abort = true;
            }
            
            if(!abort){
                // The result of gotUserIdNew becomes the abort flag itself, so a true return sends
                // the same ErrCode -5 redirect as missing session data.
                abort = CFunctions.gotUserIdNew(hostToDo,PortIn,session,req);
            }
            
            if (!abort){
                
                String alertName = null;
                String menuType = null;
                String reportType = null;
                
                // Parameter names are matched through the bundle's compareTo so that the three
                // optional values can be forwarded to wait.jsp; only the first value of each
                // parameter is kept.
                Enumeration values = req.getParameterNames();
                String name;
                while(values.hasMoreElements()){
                    name = (String)values.nextElement();
                    
                    if (servletLocaleBundle.compareTo(name, "AlertName") == 0) {
                        alertName = req.getParameterValues(name)[0];
                    }
                    else if (servletLocaleBundle.compareTo(name, "MenuType") == 0) {
                        menuType = req.getParameterValues(name)[0];
                    }
                    else if (servletLocaleBundle.compareTo(name, "ReportType") == 0) {
                        reportType = req.getParameterValues(name)[0];
                    }
                } 
                StringBuffer page = new StringBuffer(1000);
                

				// Filled by retrieveHosts; element i of each vector describes the same host, and
				// that alignment is what lets each row use index i across all three.
				short[] infoArr = new short[2];
				Vector ipAddrVec = new Vector();
				Vector nameVec = new Vector();
                Vector portVec = new Vector();
			    int i = 0;

                int noEntries;
                
                // The returned count bounds the row loop; zero entries produce the no-host error
                // instead of a table.
                noEntries = Command_3.retrieveHosts(hostToDo, PortIn, ipAddrVec, nameVec, portVec, infoArr);

                    
                if (noEntries != 0) {
                    for (i=0; i < noEntries; i++) {
                        
                        page.append("<tr>");
                        
                        page.append("<td><input type=radio name=NewHost value=\"" +
                            nameVec.elementAt(i).toString() + "\"");
                        
                        // A row is pre-checked only when both its address string and its port
                        // string equal the current host's; an entry with the same address but a
                        // different port stays unchecked.
                        if (servletLocaleBundle.compareTo(ipAddrVec.elementAt(i).toString(),hostToDo) == 0 &&
                            servletLocaleBundle.compareTo(portVec.elementAt(i).toString(),portToDo) == 0) {
                            page.append(" checked ");
                        }
                        page.append("></td>");
                        
                        
                        page.append("<td><small>" +
                            nameVec.elementAt(i).toString() +
                            "</small></td>");

                        page.append("<td><small>" +
                            ipAddrVec.elementAt(i).toString() +
                            "</small></td>");

                        
                        // The port text is parsed to a short before output, so a stored value of
                        // "05050" is shown as 5050.
                        page.append("<td><small>" +
                            Short.parseShort(portVec.elementAt(i).toString()) +
                            "</small></td>");

                        page.append("</tr>");
                    }
                }
                else {
                    CErrors.noHostDefined(errors);
                    gotError = true;
                }
                out.println("<HTML><HEAD><TITLE>");
                out.println(title);
                
                // The script path is built from the context path, so menu.js resolves under this
                // application's root.
                out.println("</TITLE><script language=\"JavaScript\" src=\"" + company + "/javascript/menu.js\" type='text/javascript'></script></HEAD><BODY>");


                
                StringBuffer menu = new StringBuffer(500);
                // Menu.setupMain writes the main menu into the buffer, and the menu is printed
                // ahead of both the host form and the error block.
                Menu.setupMain(res, session, hostName, title, null, false, menu);
                out.println(menu);


                
                if (!gotError) {
                    // The one-argument URLEncoder.encode uses the platform default encoding for
                    // HostName and the forwarded values.
                    String paramStr = "HostName=" + URLEncoder.encode(hostName);

                    
                    if (alertName != null) {
                        paramStr =  paramStr+ "&AlertName=" + URLEncoder.encode(alertName);
                    }
                    if (menuType != null) {
                        paramStr =  paramStr+ "&MenuType=" + URLEncoder.encode(menuType);
                    }
                    if (reportType != null) {
                        paramStr =  paramStr+ "&ReportType=" + URLEncoder.encode(reportType);
                    }



		
					// On submit the form calls openCHWin with the session-encoded wait.jsp URL and
					// returns its result to onsubmit, so a false result stops the browser's own
					// submission.
					out.println("<form name=\"hostList\" onsubmit=\"return openCHWin('" +
                        res.encodeURL(company + "/jsp/wait.jsp?" + paramStr) + "')\">"); 
					

                    out.println("<tr><td align=\"center\" colspan=5><br><table cellspacing=0 cellpadding=0 border=0>");
                    out.println("<tr><td width = 150 valign=\"top\"><p><small>" + (String)resourceTable.get("instructions") + "</small></p>");
                    out.println("<small><input type=\"submit\" value=\" " + (String)resourceTable.get("submit") + " \"></small></td>");
                    out.println("<td width=50>&nbsp;</td>");
                    out.println("<td valign=\"top\">"); 
                
                    out.println("<table cellspacing=0 cellpadding=3 border=2>");

                    out.println("<th align=\"center\"><small>" + (String)resourceTable.get("select") + "</th>");

                    out.println("<th align=\"center\"><small>" +
                        (String)resourceTable.get("name") +
                        "</th><th><small>" +
                        (String)resourceTable.get("address") + "</th>");

                    out.println("<th align=\"center\"><small>" +
                        (String)resourceTable.get("port")+
                        "</th>");
                    
                    out.println(page.toString());
                    out.println("</table></td></tr></table>");
                    out.println("</td></tr></table></center>");
                    out.println("</form>");
                }
                else {

                    // On this path no rows were appended, so the buffer holds only the error block
                    // that formatError builds with code "592".
                    page.append(CErrors.formatError(errors[0], errors[1], "592", company));
                    page.append("</table></center>");
                    out.println(page.toString());
                }
                
                out.println("</BODY></HTML>");

                // The writer is closed after the closing tags, and the return ends the request.
                out.close();
                
                return;
	        }
             else {
                // This redirect carries HostName and ErrCode -5, and CFunctions.filterURL combines
                // the path with the context path.
                res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?" +
                    "HostName=" + hostName + "&ErrCode=" + -5,company));
            }
        }
        else {
            // Reached when setup failed, so no page was written and the browser is sent back to
            // the Logon servlet.
            res.sendRedirect("Logon");
        }
    }
}
