package com.melbedex.servlets.report;

import com.melbedex.services.protocol.DoNetstat;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ClientRoute extends HttpServlet implements SingleThreadModel
{

/*  Generates a page with a trace route report for an address, run on the system selected */
/*  on the NetManage Report Menu page  */
private ServletLocaleBundle servletLocaleBundle;
private Hashtable resourceTable;
private HttpSession session;
private PrintWriter out;
private boolean abort;

 public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
   doGet(req, res);
 }

 public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
 {
   // Declare objects
   String company = null;
   String title = null;
   String hostName = null;
   String hostToDo = null;
   String portToDo = null;
   String Access   = null;
   short PortIn = 5050;
   Locale locale=null;
   try
   {
      resourceTable = new Hashtable();
      servletLocaleBundle = new ServletLocaleBundle(res, req,
                        resourceTable, "resources.com.melbedex.servlets.report.ReportServlet");
      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();

      company = req.getContextPath();
      locale = servletLocaleBundle.getLocale();
      abort = false;
   }

   catch(NullPointerException npe) { abort = true; }

   if (!abort)
   {
      // Form page title
      title = (String)resourceTable.get("clientRouteTitle");

      // Check to see if a hidden HostName field in the Request was received..
      // If so, then this is what they selected from the Menu page
      hostName = ((ServletRequest)req).getParameter("HostName");

      // Read session data for selected host network address
      try
      {
         hostToDo = session.getAttribute(hostName+"-HostAddress").toString();
         portToDo = session.getAttribute(hostName+"-Port").toString();
         PortIn   = Short.parseShort(portToDo);
         Access   = session.getAttribute(hostName+"-Access").toString();
      }
      catch(NullPointerException npe) { abort = true; }
      if (!abort)
      	abort = CFunctions.gotUserIdNew(hostToDo, PortIn,
		session, req);
      if (!abort)
      {
         StringBuffer page = new StringBuffer();
         String inCmd= null;
         String theAddress = null;
         String maxTTL = "8"; // maximum number of hops
         String[] Errors = new String[2]; //create error structure
         boolean gotError = false;

         // Get Option settings from the IP Address FORM
         Enumeration values = ((ServletRequest)req).getParameterNames();
         while (values.hasMoreElements())
         {
            String name = (String) values.nextElement();
            if(servletLocaleBundle.compareTo(name, "Address") ==0)
                theAddress = ((ServletRequest)req).getParameterValues(name)[0];
         } // while (values.hasMoreElements())

         // An address is required
         // The error shows the ip address pattern of the locale
         if (theAddress.length() == 0)
         {
        	 CErrors.invalidAddressField(Errors,Localizer.getIPAddressPattern(locale));
        	 gotError = true;
         }

         if(servletLocaleBundle.compareTo(theAddress, "255.255.255.255") == 0)
         {
    	        CErrors.cantDoHighValuesAddress(Errors);
    	        gotError = true;
         }

         if(servletLocaleBundle.compareTo(theAddress, "127.0.0.1") == 0)
         {
        	 CErrors.cantDoLoopbackAddress(Errors);
        	 gotError = true;
         }

         if(!gotError)
         {
        	 inCmd = "TraceRte " + theAddress + " ( max " + maxTTL ;
        	 Object[] titleArgs = {theAddress,maxTTL};
		     title = MessageFormat.format((String)resourceTable.get("clientRouteTitle2"),titleArgs);
		 
        	 gotError = DoNetstat.getFromHost(hostToDo, 
        	 	PortIn,
        	 	inCmd,
        	 	page,
        	 	Errors);
         }
         if (gotError)    // If we gotError from DoNetstat class - report it
         {
        	page = CErrors.formatError(
        	   Errors[0],
        	   Errors[1],
        	   "592",
        	   company);
         }
         // Bundle the data into HTML for return
        out.println("<HTML><HEAD><TITLE>");
        out.println("</TITLE></HEAD><BODY>");
        StringBuffer menu = new StringBuffer( 500 );
        Menu.setupReports((res), session, hostName, title, true, false, false,  menu);  //format menu
        out.println(menu);                                                               // spit it all out
        menu.setLength(0);
        menu = null;
        if (!gotError)
        {
          out.println("<center><table><tr><td>");
          out.println("<PRE><TT><small>");
        }
        out.println(page);
        if (!gotError)
        {
          out.println("</small></TT></PRE>");
          out.println("</td></tr></table></center>");
        }
        out.println("</BODY></HTML>");
        out.close();
        return;
      }
      res.sendRedirect(CFunctions.filterURL(
           "/jsp/reporterror.jsp?HostName=" +
           hostName             +
           "&ErrCode=" +
           (short)-5, company));
   }
   else
      res.sendRedirect("Logon");

}  // end of doGet
}
