/*
 * Saves the stack-view option form. It reads AutoRefresh, Refresh and Configure from the request
 * and checks the refresh interval against the session time-out. It then stores the values as a
 * %-separated string under the key "2.2.Options" through GFunctions.saveGraphOption;
 * ShowStackOptions reads that key back. The reply is either a summary or an error page, followed
 * by a link back to the form and a Done form whose target depends on whether validation failed.
 * GET is handed to doPost.
 */
package com.melbedex.servlets.stackview;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Save the selections from the Stack Options Form.
 */

public class DoStackOptions extends HttpServlet implements SingleThreadModel
{
    
    private ServletLocaleBundle servletLocaleBundle;
    private Hashtable resourceTable;
    private HttpSession session;
    private PrintWriter out;
    private boolean abort;
    
    /**
     * Process the HTTP Post request.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
	String company = null;
	try
	{
	    resourceTable = new Hashtable();
	    String[] propsFiles = {"resources.com.melbedex.servlets.stackview.DoStackOptions",
				   "resources.com.melbedex.servlets.graph.Options",
				   "resources.com.melbedex.servlets.BaseOptions"};
	    servletLocaleBundle = new ServletLocaleBundle (res, req, resourceTable, propsFiles);
	    session =  servletLocaleBundle.getSession();
	    out = servletLocaleBundle.getPrintWriter();
	    servletLocaleBundle.getLocale();
	    company = req.getContextPath();
	    abort = false;
	}
	catch (NullPointerException npe)
	{
	    abort = true;
	}
	if(!abort)
	{
	    String title = (String)resourceTable.get("title");
	    String AutoRefresh = "off";
	    // refreshStatus holds localised display text, while AutoRefresh keeps the raw "on"/"off"
	    // that gets saved.
	    String refreshStatus = (String)resourceTable.get("off");
	    String Refresh = "0";
	    String Configure = "";
	    boolean gotError = false;
	    String errors [] = new String[2];
	    String errHeader = "";
	    String errText = "";
	    out.println("<HTML><HEAD><TITLE>" + title + "</TITLE><BODY>" );
	    
	    // A parameter name matches when servletLocaleBundle.compareTo returns 0, and only the
	    // first value of a repeated parameter is kept.
	    Enumeration e = req.getParameterNames();
	    while ( e.hasMoreElements() )
	    {
		String paramName = (String)e.nextElement();
		if ( servletLocaleBundle.compareTo( paramName, "AutoRefresh" ) == 0 )
		    AutoRefresh = req.getParameterValues( paramName)[0];
		else if ( servletLocaleBundle.compareTo( paramName, "Refresh" ) == 0 )
		    Refresh = req.getParameterValues( paramName)[0];
		else if ( servletLocaleBundle.compareTo( paramName, "Configure" ) == 0 )
		    Configure = req.getParameterValues( paramName)[0];
	    } // while

	    // An unchecked checkbox is not posted, so AutoRefresh stays "off". Any value other than
	    // "on" forces Refresh to 0, so a typed interval is not saved while auto refresh is off.
	    if ( servletLocaleBundle.compareTo( AutoRefresh, "on" ) != 0 )
	    {
		Refresh = "0";
	    }

	    if ( servletLocaleBundle.compareTo( AutoRefresh, "on" ) == 0 )
	    {
		    refreshStatus = (String)resourceTable.get("on");

		    int RefreshInt = 0;
		    try
		    {
			// Parsing normalises the text, so "045" becomes "45". Text that is not a number leaves
			// RefreshInt at 0 and Refresh unchanged. Either way a value of 0 still reaches the
			// range check below and fails it, since 0 < 30.
			RefreshInt = Integer.parseInt(Refresh);
			Refresh = String.valueOf(RefreshInt);
			    if ( RefreshInt == 0 )
			    {
				AutoRefresh = "off";
				refreshStatus = (String)resourceTable.get("off");
			    }
			}
			catch (NumberFormatException nfe)
			{
			}

		    // The upper bound is the session idle time-out minus 30 seconds. With an 1800 s
		    // time-out, only 30 to 1770 is accepted; 20 or 1800 sets the error and turns auto
		    // refresh off with Refresh 0.
		    int inactiveInterval = session.getMaxInactiveInterval() - 30;
		    
		    if ( (RefreshInt < 30) ||   // less than 30 sec --> error
			 (RefreshInt > inactiveInterval) )
		    {
			gotError = true;
			// CErrors fills errors with a header in slot 0 and the message text in slot 1, which
			// are copied out for the error page.
			CErrors.invalidRefreshInterval(errors,inactiveInterval);
			errHeader = errors[0];
			errText = errors[1];
			Refresh = "0";
			AutoRefresh = "off";
		    } // if error
		} // if AutoRefresh ON

	    String configureStatus;
	    if(servletLocaleBundle.compareTo(Configure,"InUse") == 0)
	        configureStatus = (String)resourceTable.get("inUse");
	    else
	        configureStatus = (String)resourceTable.get("defined");

	    // This is the format ShowStackOptions decodes, for example
	    // "AutoRefresh=on%RefreshTime=60%Configure=InUse%". Configure is saved raw and is empty if
	    // the form did not send it.
	    String saveoptions = "AutoRefresh=" + AutoRefresh + "%" +
	                         "RefreshTime=" + Refresh + "%" +
	                         "Configure=" + Configure + "%";

	    StringBuffer   newPage = new StringBuffer();

	    try
	    {
		// saveGraphOption may write content into newPage; a non-empty newPage is shown in place of
		// the summary. A NullPointerException leads to a redirect to parentwinreload.jsp.
		GFunctions.saveGraphOption("2.2.Options",session,false,saveoptions,newPage);
	    }
	    catch (NullPointerException npe)
	    {
		abort = true;
	    }

	    if (!abort)
	    {
		// The summary appears only when validation passed and the save produced no output of its
		// own.
		if (!gotError && newPage.length() == 0)
        	{
		    out.println("<font size=6>" + (String)resourceTable.get("optionsSet") + "</font><br><br>");
		    out.println("<font size=2><b>" + (String)resourceTable.get("cpuTime") + "&nbsp;" + configureStatus + "<br>");
        	    out.println((String)resourceTable.get("autoRefresh") + "&nbsp;" + refreshStatus + "<br>");
        	    out.println((String)resourceTable.get("refresh") + "&nbsp;" + Refresh + "<br></b>");
        	    out.println("<br>" + (String)resourceTable.get("msg") + "</font>");
        	} else {
            	    if (gotError)
            	        newPage = CErrors.leftFormatError(errHeader,errText,"800",company);
            	    out.println(newPage);
        	}

		out.println("<br><br><a href=" + res.encodeURL("ShowStackOptions") + "><b>" +
	                    (String)resourceTable.get("redoBaseOptions") + "</b></a><br><br>");

		// After success, Done reloads the parent window through parentwinreload.jsp. After an
		// error it only closes this window, so the parent keeps its old settings.
		if ( !gotError ) {
	            out.println( "<form action=" + res.encodeURL(company + "/jsp/parentwinreload.jsp") + ">" );
		} else {
	            out.println("<form action=" +res.encodeURL(company + "/jsp/winclose.jsp") + ">");
        	}
		    
		// The final interval, which is 0 after an error or when auto refresh is off, is sent to
		// the Done target as Refresh.
		out.println("<INPUT TYPE=Hidden Name=Refresh VALUE=" + Refresh + ">");
        	out.println("<INPUT TYPE=\"submit\" Value=\"" + (String)resourceTable.get("done") + "\"></form>");
		out.println( "</body></html>" );
		out.close();
	    }
	    else
		res.sendRedirect(CFunctions.filterURL("/jsp/parentwinreload.jsp", company));
	} // if
	else
	    res.sendRedirect("WinReload");
    } // end doPost

    public void doGet( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
    {
	doPost( req, res );
    }
}
