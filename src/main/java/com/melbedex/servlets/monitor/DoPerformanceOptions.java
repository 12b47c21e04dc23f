/*
 * Validates auto-refresh and threshold options posted from a form, saves them, and writes a
 * confirmation or error page. doPost loads three resource bundles and reads the AutoRefresh,
 * Refresh and Threshold parameters. The refresh interval is checked first, and the threshold is
 * checked only if that check passes. Valid values are joined into a "%"-separated string and
 * stored under "4.1.Options" by GFunctions.saveGraphOption. Every rendered page ends with a link
 * to ShowPerformanceOptions and a Done form. A setup failure redirects to WinReload, and a
 * NullPointerException from the save redirects to parentwinreload.jsp. doGet delegates to doPost.
 */
package com.melbedex.servlets.monitor;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Holds no fields; all per-request state lives in locals inside doPost.
 */
public class DoPerformanceOptions extends HttpServlet {
				

	/**
	 * Process incoming HTTP POST requests
	 * 
	 * @param req HttpServletRequest object that contains the request the client has made of the servlet
	 * @param res HttpServletResponse object that contains the response the servlet sends to the client
	 */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
                       throws ServletException, IOException {

	String company = null;
	Locale locale = null;
	NumberFormat numberFormatter = null;
	ServletLocaleBundle servletLocaleBundle = null;
	java.util.Hashtable resourceTable = null;
	HttpSession session = null;
	java.io.PrintWriter out = null;
	boolean abort = false;

	try {
        resourceTable = new java.util.Hashtable();
        // All three bundles load into one resourceTable, which supplies the title, labels and
        // error texts used below.
        String propsFiles[] = {
        	"resources.com.melbedex.servlets.monitor.DoPerformanceOptions"
        	, "resources.com.melbedex.servlets.graph.Options"
        	, "resources.com.melbedex.servlets.BaseOptions"
        };
        
        servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, propsFiles);
        session = servletLocaleBundle.getSession();
        out = servletLocaleBundle.getPrintWriter();
        locale = servletLocaleBundle.getLocale();
        // The formatter uses the bundle's locale for displaying the threshold; for example, 1500
        // shows as "1,500" under an English locale.
        numberFormatter = NumberFormat.getNumberInstance(servletLocaleBundle.getLocale());
        company = req.getContextPath();
        abort = false;
    }
    catch (NullPointerException npe) {
        abort = true;
    }
    
    if (!abort){ 

    String title = (String)resourceTable.get("title");
    // Threshold starts at "0", which fails the range check unless a valid value is posted;
    // AutoRefresh starts off.
    String Threshold = "0";
    String localThreshold = "0";
    String AutoRefresh = "off";
    String refreshStatus = (String)resourceTable.get("off"); 
    String Refresh = "0";
    boolean gotError = false;
    String [] errors = new String[2];
    String errHeader = "";
    String errText = "";

    Enumeration values;
    values = ((HttpServletRequest) req).getParameterNames();    
    // Names are matched through servletLocaleBundle.compareTo. Only the first value of each
    // matching parameter is kept, and other names are ignored.
    while (values.hasMoreElements()) {
        String name = (String) values.nextElement();
        if (servletLocaleBundle.compareTo(name, "AutoRefresh") == 0) {
            AutoRefresh = ((HttpServletRequest)req).getParameterValues(name)[0]; 
        }
        else if (servletLocaleBundle.compareTo(name, "Refresh") == 0) { 
            Refresh = ((HttpServletRequest)req).getParameterValues(name)[0];
        }
        else if (servletLocaleBundle.compareTo(name, "Threshold") == 0) { 
            Threshold = ((HttpServletRequest)req).getParameterValues(name)[0];
        }
    }           
    
    // ---------------- Check values -----------------            
    
    if (servletLocaleBundle.compareTo(AutoRefresh, "on") != 0){
        AutoRefresh = "off";
        Refresh = "0";
    }
    
    if (servletLocaleBundle.compareTo(AutoRefresh, "on") == 0){
        refreshStatus = (String)resourceTable.get("on");
        int RefreshInt = 0;
        try {
            // Parsing and re-printing turns "045" into "45"; a non-numeric value leaves RefreshInt
            // at 0, which then fails the minimum of 30.
            RefreshInt = Integer.parseInt(Refresh); 
            Refresh = String.valueOf(RefreshInt); 
        } 
        catch (NumberFormatException nfe) { 
            // ignore error, handled below
        } // NumberFormatException
        
        // The upper bound is the session timeout in seconds minus 30. With a 1800 s timeout, the
        // accepted range is 30 to 1770, so 20 or 1800 are rejected.
        int inactiveInterval = session.getMaxInactiveInterval() - 30;
        if (RefreshInt < 30 || RefreshInt > inactiveInterval) {
            gotError = true;
            CErrors.invalidRefreshInterval(errors, inactiveInterval);
            errHeader = errors[0];
            errText = errors[1];
        }
    }
        
    // Skipping this check after a refresh error means at most one error is reported.
    if (!gotError) {
    
	    int ThresholdInt = 0;
        try { 
            // On a parse failure, ThresholdInt stays 0 and fails the range check, and
            // localThreshold keeps "0".
            ThresholdInt = Integer.parseInt(Threshold);
            localThreshold = numberFormatter.format(ThresholdInt);
        } 
        catch (NumberFormatException nfe) {
            Threshold = "250";
            // ignore error, handled below
        } // NumberFormatException
        
        // Accepted range is 1 to 10000. On error, Threshold is set to 250, though nothing is saved
        // while gotError is true.
        if ((ThresholdInt < 1) | (ThresholdInt > 10000)) {
            gotError = true;
            errHeader = (String)resourceTable.get("invalidThreshold");
            errText = (String)resourceTable.get("errThresholdMsg");
            Threshold = "250";
        } //  Validity CHECK       
        
    } // Other error check
    
    // For example, on/60/500 yields "AutoRefresh=on%RefreshTime=60%Threshold=500%", with a
    // trailing separator.
    String saveoptions = new StringBuffer().append("AutoRefresh=").append(AutoRefresh).append("%").append("RefreshTime=").append(Refresh).append("%").append("Threshold=").append(Threshold).append("%").toString();
	StringBuffer newPage = new StringBuffer();
	if (!gotError) {
	try {
	    // saveGraphOption may write markup into newPage; non-empty newPage is printed instead of
	    // the confirmation.
	    GFunctions.saveGraphOption("4.1.Options", session, false, saveoptions, newPage);
	}
	catch (NullPointerException npe) {
	    abort = true;
	}
	}

    if (!abort) {
        out.println("<HTML><HEAD><TITLE>" + title + "</TITLE><BODY>");
    
	    // The confirmation appears only when validation passed and the save left newPage empty.
	    if (!gotError && newPage.length() == 0) {
	        out.println(new StringBuffer().append("<font size=6>").append((String)resourceTable.get("graphOptionsSet")).append("</font>").toString());
	        out.println(new StringBuffer().append("<br><font size=2>").append((String)resourceTable.get("autoRefresh")).append("&nbsp;").append(refreshStatus).append("<br>").toString());
	        out.println(new StringBuffer().append((String)resourceTable.get("refresh")).append("&nbsp;").append(Refresh).append("<br>").toString());
	        out.println(new StringBuffer().append((String)resourceTable.get("threshold")).append("&nbsp;").append(localThreshold).append("<br>").toString());
	        out.println(new StringBuffer().append("<br>").append((String)resourceTable.get("msg")).append("</font>").toString());
	    }
	    // other problem
	    else {
	    	if (gotError)
	    		newPage = CErrors.leftFormatError(errHeader, errText, "800", company);
	        out.println(newPage);
	    }
	
	    // encodeURL lets the session carry over in the link when cookies are unavailable.
	    out.println("<br><br><a href=" + res.encodeURL("ShowPerformanceOptions") + "><b>" + (String)resourceTable.get("redoBaseOptions") + "</b></A><br><br>");
	    // Done submits to parentwinreload.jsp under the context path.
	    out.println(new StringBuffer().append("<form action=").append(res.encodeURL(new StringBuffer().append(company).append("/jsp/parentwinreload.jsp").toString())).append(">").toString());
	    out.println(new StringBuffer().append("<INPUT TYPE=\"submit\" Value=\"").append((String)resourceTable.get("done")).append("\"></form>").toString());
	    
	    out.println("</body></html>");
	        
	    out.close();
    }
    else {
        // Reached only when saveGraphOption threw a NullPointerException; no page body has been
        // written yet.
        res.sendRedirect(CFunctions.filterURL("/jsp/parentwinreload.jsp", company));
    }
           
    } // NPM valid check
    else {
        // Relative redirect, taken when bundle setup threw a NullPointerException.
        res.sendRedirect("WinReload");
    }

   }

	/**
	 * Process incoming HTTP GET requests
	 * 
	 * @param req HttpServletRequest object that contains the request the client has made of the servlet
	 * @param res HttpServletResponse object that contains the response the servlet sends to the client
	 */
	   public void doGet(HttpServletRequest req, HttpServletResponse res)
	           throws ServletException, IOException {
	              
	       doPost(req, res);
	
	   }

}
