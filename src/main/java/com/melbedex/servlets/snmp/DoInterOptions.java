package com.melbedex.servlets.snmp;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p>This class saves the SNMP interface options
 * and shows the resulting settings.</p>
 */
public class DoInterOptions extends HttpServlet implements SingleThreadModel {
  private ServletLocaleBundle servletLocaleBundle;
  // Table of Locale specific Text
  private Hashtable resourceTable;
  private HttpSession session;
  private PrintWriter out;
  private boolean abort;

  /**
   * <p>This method saves the submitted interface options.</p>
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

// Initialize Variables
     String company = null;
     String title = null;
     String AutoRefresh = "off";
     String Refresh = "0";
     String WantLoopback = "off";
     String WantUDP = "off";
     String reportPrefix = "4.0.";
     boolean gotError = false;
     String[] errors = new String[2];

// Verify that an initial attempt to get HTTP Session information succeeded
	 try {
	 // Create Hashtable to hold this module's Locale specific text
		resourceTable =  new Hashtable();
		String[] propsFiles = {"resources.com.melbedex.servlets.graph.Options", "resources.com.melbedex.servlets.BaseOptions"};
		// Initialize Global variables
		servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, propsFiles);
  		session = servletLocaleBundle.getSession();
		out = servletLocaleBundle.getPrintWriter();
		company = req.getContextPath();
		abort = false;
	 }
	 catch (NullPointerException npe) {
	   abort = true;
     }
     if (abort == false) {

// Get Locale-specific titles
       title = (String) resourceTable.get("title2");

// Set up an HTML screen to hold the new Options parameters
       out.println("<HTML><HEAD><TITLE>" + title + "</TITLE><BODY>");

// Retrieve the options from the servlet parameters
       Enumeration values = ((ServletRequest)req).getParameterNames();
       while (values.hasMoreElements()) {
          String name = (String) values.nextElement();

	 // Retrieve the specific report name prefix
          if (servletLocaleBundle.compareTo(name,"ReportPrefix") == 0) {
             reportPrefix = ((ServletRequest)req).getParameterValues(name)[0];
          }
	 // Want auto refresh parameter
          else if (servletLocaleBundle.compareTo(name,"AutoRefresh") == 0) {
             AutoRefresh = ((ServletRequest)req).getParameterValues(name)[0];
          }
	 // Get the auto refresh time
          else if (servletLocaleBundle.compareTo(name,"Refresh") == 0) {
             Refresh = ((ServletRequest)req).getParameterValues(name)[0];
          }
          // want loopback ?
          else if (servletLocaleBundle.compareTo(name,"WantLoopback") == 0) {
             WantLoopback = ((ServletRequest)req).getParameterValues(name)[0];
          }
          else if (servletLocaleBundle.compareTo(name,"WantUDP") == 0) {
             WantUDP = ((ServletRequest)req).getParameterValues(name)[0];
          }
        }

// Begin Main Processing - Check Refresh values now
   // Manual refresh
        if (servletLocaleBundle.compareTo(AutoRefresh, "off") == 0) {
          Refresh = "0";
        }
   // Automatic Refresh requested - check interval
        else {
          int RefreshInt = 0;
          try {
            RefreshInt = Integer.parseInt(Refresh);
            Refresh = String.valueOf(RefreshInt);
          }
          catch(NumberFormatException nfe) {}

          // Check limits
          int inactiveInterval = session.getMaxInactiveInterval() - 30;
          if ((RefreshInt < 30) || (RefreshInt > inactiveInterval)) {
             gotError = true;
             CErrors.invalidRefreshInterval(errors, inactiveInterval);
          }
        }

// Merge Refresh variables at this point around % delimiter
        String saveoptions = ("AutoRefresh=" + AutoRefresh + "%" + "RefreshTime=" + Refresh + "%" + "WantLoopback=" + WantLoopback + "%" + "WantUDP=" + WantUDP + "%");

// Save the option here
        // Blank out StringBuffer to accept error return if there is one
        StringBuffer newPage = new StringBuffer();
        if (gotError == false) {
          try {
            GFunctions.saveGraphOption((reportPrefix + "Options"), session, false, saveoptions, newPage);
          }
          catch(NullPointerException npe) {
            abort = true;
          }
        }
// Build return page
        if (abort == false) {
          if (gotError == false && newPage.length() == 0) {
            String setting;
            if (servletLocaleBundle.compareTo(AutoRefresh, "on") == 0)
               setting = (String) resourceTable.get("on");
            else
               setting = (String) resourceTable.get("off");
            out.println("<big><big>" + (String) resourceTable.get("baseOptionsSet") + "</big></big><br><br>");
            out.println("<small><b>" + (String) resourceTable.get("autoRefresh") + "&nbsp;" + setting + "<br><br>");
            out.println((String) resourceTable.get("refresh") + "&nbsp;" + Refresh + "</small><br>");
            out.println("<br><small>" + (String) resourceTable.get("msg") + "</small>");
          }
          else {
            if (gotError)
               newPage = CErrors.leftFormatError(errors[0], errors[1], "800", company);
            out.println(newPage);
          }

          // Redo the options
          out.println("<br><br><a href=" + res.encodeURL("ShowInterOptions?ReportPrefix=" + URLEncoder.encode(reportPrefix, "UTF-8")) + ">" + "<b>" +
                       (String) resourceTable.get("redoBaseOptions") + "</b></A><br><br>");
          // Reload the parent window
          out.println("<form action=" + res.encodeURL(company + "/servlet/MibWinReload") + " method=get>");
          out.println("<INPUT TYPE=\"submit\" Value=\"" + (String) resourceTable.get("done") + "\"></form>");
          out.println("</body></html>");
          out.close();
       }
       // abort = true (options could not be saved)
       else {
          res.sendRedirect(CFunctions.filterURL("/jsp/snmp/parentwinreload.jsp", company));
       }
     }
	// abort = true (session not open)
	 else {
		res.sendRedirect("ParentWinReload");
	 }
   }

  /**
   * <p>Call <em>doPost()</em> to process GET requests.</p>
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
     doPost(req,res);
  }
}
