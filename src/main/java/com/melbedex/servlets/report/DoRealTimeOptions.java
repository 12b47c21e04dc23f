/*
 * Saves a user's real-time report options (auto refresh on or off, the refresh interval, and the
 * WantLoopback and WantUDP flags) and then shows a confirmation page. doPost reads its labels from
 * resourceTable, which is filled through ServletLocaleBundle. It collects the recognised request
 * parameters and checks the interval against the session timeout. It then passes a %-separated
 * option string to GFunctions.saveGraphOption under a key built from the report prefix. The page
 * shows either the saved settings or the error or save text, followed by a link back to the
 * options form and a done button. A NullPointerException during setup or saving ends in a redirect
 * instead of a page.
 */
package com.melbedex.servlets.report;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DoRealTimeOptions extends HttpServlet implements SingleThreadModel
{
	private ServletLocaleBundle servletLocaleBundle;
	private Hashtable resourceTable;
	private HttpSession session;
	private PrintWriter out;
	/**
	 * Set by doPost when setup or saving throws NullPointerException, and read to choose between
	 * writing a page and redirecting.
	 */
	private boolean abort;

    public void doGet (HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        // GET is handled exactly like POST, so the options form may be submitted either way.
        doPost(req, res);
    } // doGet()

    public void doPost (HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
    	String company = null;
    	Locale locale = null;
    	
    	try
		{
    		resourceTable = new Hashtable();
    		String[] propsFiles = { "resources.com.melbedex.servlets.report.DoRealTimeOptions",
    								"resources.com.melbedex.servlets.graph.Options",
    								"resources.com.melbedex.servlets.BaseOptions" };
    		// resourceTable is handed to ServletLocaleBundle along with these bundle names, and
    		// every label printed below is read from it afterwards.
    		servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, propsFiles);
    		session = servletLocaleBundle.getSession();
    		out = servletLocaleBundle.getPrintWriter();
    		locale = servletLocaleBundle.getLocale();

    		// The context path is used for the done form's action and for the redirect after a
    		// failed save.
    		company = req.getContextPath();
    		abort = false;
		}
		catch (NullPointerException npe)
		{
    		// A NullPointerException anywhere in setup skips all processing and leads to the
    		// redirect to WinReload.
    		abort = true;
		}
		
		if (!abort)
		{
    		String title = (String) resourceTable.get("title");

    		String AutoRefresh = "off";
    		String Refresh = "0";
    		String WantLoopback = "off";
    		String WantUDP = "off";

    		// These defaults stand when a parameter is absent, so with no ReportPrefix the options
    		// are saved under "4.0.Options".
    		String reportPrefix = "4.0.";

    		String on = (String) resourceTable.get("on");
    		String off = (String) resourceTable.get("off");
    		String yes = (String) resourceTable.get("yes");
    		String no = (String) resourceTable.get("no");

     		boolean gotError = false;
    		String[] errors = new String[2];

    		out.println("<HTML><HEAD><TITLE>" + title + "</TITLE><BODY>");

			StringBuffer newPage = new StringBuffer();

			// Only the five names below are recognised, any other parameter is ignored, and for
			// each one only its first value is kept.
			Enumeration values = req.getParameterNames();
			while (values.hasMoreElements())
			{
	    		String name = (String) values.nextElement();

	    		if (servletLocaleBundle.compareTo(name, "ReportPrefix") == 0)
				{
    	    		reportPrefix = req.getParameterValues(name)[0];
				}
				else if (servletLocaleBundle.compareTo(name, "AutoRefresh") == 0)
				{
					AutoRefresh = req.getParameterValues(name)[0];
				}
				else if (servletLocaleBundle.compareTo(name, "Refresh") == 0)
				{
    		  		Refresh = req.getParameterValues(name)[0];
				}
				else if (servletLocaleBundle.compareTo(name, "WantLoopback") == 0)
				{
    		  		WantLoopback = req.getParameterValues(name)[0];
				}
				else if (servletLocaleBundle.compareTo(name, "WantUDP") == 0)
				{
    		  		WantUDP = req.getParameterValues(name)[0];
				}
			}

            if (servletLocaleBundle.compareTo(AutoRefresh, "off") == 0)
            {
				// With auto refresh off, the interval is forced to "0" whatever was submitted, and
				// no range check is done.
				Refresh = "0";
			}
			else
			{
				int RefreshInt = 0;
				try
				{
	    			RefreshInt = Integer.parseInt(Refresh);
					// The parse round trip normalises the text, so "060" becomes "60"; a
					// non-numeric value keeps its text while RefreshInt stays 0, which then fails
					// the range check.
					Refresh = String.valueOf(RefreshInt);
				}
				catch (NumberFormatException nfe) {}

				// Valid intervals run from 30 seconds to 30 seconds short of the session timeout;
				// for example, a timeout of 1800 allows 30 to 1770, so 20 or 1800 fill errors
				// through CErrors.invalidRefreshInterval.
				int inactiveInterval = session.getMaxInactiveInterval() - 30;
				if (RefreshInt < 30 || RefreshInt > inactiveInterval)
				{
   	   				gotError = true;
   	   				CErrors.invalidRefreshInterval(errors, inactiveInterval);
				}
			}
		
            // For example, "AutoRefresh=on%RefreshTime=60%WantLoopback=off%WantUDP=on%", with
            // every pair ending in %.
            String saveoptions = "AutoRefresh=" + AutoRefresh + "%" + "RefreshTime=" + Refresh + "%" +
								 "WantLoopback=" + WantLoopback + "%" + "WantUDP=" + WantUDP + "%";

            // Nothing is saved when validation failed.
            if (!gotError)
            {
				try
				{
			    	// The key is the prefix plus "Options", such as "4.0.Options"; any text this
			    	// call appends to newPage is shown instead of the confirmation.
			    	GFunctions.saveGraphOption(reportPrefix + "Options", session, false, saveoptions, newPage);
				}
				catch (NullPointerException npe)
				{
    			    abort = true;
				}
			}

            if (!abort)
            {
            	// The confirmation appears only when validation passed and the save left newPage
            	// empty.
            	if (!gotError && newPage.length() == 0)
				{
					out.println("<font size=6>" + (String) resourceTable.get("baseOptionsSet") + "</font><br><br>");
					
					// The auto refresh and interval lines are shown only for these five prefixes;
					// any other prefix gets just the loopback and UDP lines.
					if (servletLocaleBundle.compareTo(reportPrefix, "4.0.") == 0 || servletLocaleBundle.compareTo(reportPrefix, "SysPoint.4.") == 0
						|| servletLocaleBundle.compareTo(reportPrefix, "LinkView.4.") == 0	|| servletLocaleBundle.compareTo(reportPrefix, "ASum.4.") == 0
						|| servletLocaleBundle.compareTo(reportPrefix, "ADetail.4.") == 0)
					{
				    	String setting;
					
						if (servletLocaleBundle.compareTo(AutoRefresh, "on") == 0)
				    	{
				        	setting = on;
				    	}
				    	else
				    	{
							setting = off;
				    	}

				    	out.println("<font size=2><b>" + (String) resourceTable.get("autoRefresh") + " " + setting + "<br>");
				    	out.println((String) resourceTable.get("refresh") + " " + Refresh + "</font><br>");
					}

			    	String loopback = no;
				
					if (servletLocaleBundle.compareTo(WantLoopback, "on") == 0)
			    	{
						loopback = yes;
			    	}
			    	String UDP = no;
				
					if (servletLocaleBundle.compareTo(WantUDP, "on") == 0)
			    	{
						UDP = yes;
			    	}
				
					out.println("<font size=2><b>" + (String) resourceTable.get("includeLoopBackAddress") + " " + loopback + "<br>");
					out.println((String) resourceTable.get("includeUnknownAddress") + " " + UDP + "</b><br>");
					out.println("<br><small>" + (String) resourceTable.get("msg") + "</small></font>");
				}
				else
				{
					if (gotError)
						newPage = CErrors.leftFormatError(errors[0], errors[1], "800", company);
					out.println(newPage);
				}

        		// The prefix is URL-encoded so that the options form reopens for the same report.
        		out.println("<br><br><a href=ShowRealTimeOptions?ReportPrefix=" + URLEncoder.encode(reportPrefix, "UTF-8") + ">" +
        					"<b>" + (String) resourceTable.get("redoBaseOptions") + "</b></A><br><br>");

        		// encodeURL adds the session id to the URL when the container needs it.
        		out.println("<form action=" + res.encodeURL(company + "/jsp/parentwinreload.jsp") + ">");
        		out.println("<INPUT TYPE=\"submit\" Value=\"" + (String) resourceTable.get("done") + "\"></form>");
        		out.println("</body></html>");
        		out.close();
            }
            else
            {
            	// Reached only when saveGraphOption threw NullPointerException.
            	res.sendRedirect(CFunctions.filterURL("/jsp/parentwinreload.jsp", company));
			}
		}
		else
		{
			// Reached when setup failed.
			res.sendRedirect("WinReload");
		}
    } // doPost()

} // DoRealTimeOptions
