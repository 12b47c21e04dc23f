/*
 * Resets graph settings for the reports named in the request. For each name it removes the session
 * attribute and calls GFunctions.deleteGraphOption. When no report is named, it clears
 * Graph.Global and the 0.0.Master option instead. It then writes a script that reloads the opener
 * window and closes this popup, and removes GraphOptions from the session. A NullPointerException
 * while getting the bundle, session or writer leads to a redirect to WinReload.
 */
package com.melbedex.servlets.graph;

import com.melbedex.util.GFunctions;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RestoreGraphSettings extends HttpServlet
{


	public void doPost (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		doGet (req, res);
	}

	public void doGet (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		String company = null;
		ServletLocaleBundle servletLocaleBundle = null;
		Hashtable resourceTable = null;
		HttpSession session = null;
		PrintWriter out = null;
		boolean abort = false;
		try
		{
			resourceTable = new Hashtable();
			servletLocaleBundle = new ServletLocaleBundle(res, req);
			session = servletLocaleBundle.getSession();
			out = servletLocaleBundle.getPrintWriter();
			company = req.getContextPath();
			abort = false;
		}
		catch (NullPointerException npe)
		{
			abort = true;
		}

		if (!abort)
		{
			String Reports[] = new String[100];
			int numReports = 0;
			String GraphOptions = "";
			String name;

			Enumeration values = req.getParameterNames();
			while (values.hasMoreElements())
			{
				name = (String)values.nextElement();
				if (servletLocaleBundle.compareTo(name,"ReportName") == 0)
				{
					// copy values until indexing past the end throws
				 	boolean gotIt = false;
			   		// Reading past the last value throws and ends the loop, so t becomes the
			   		// count; two values give t = 2. A 101st value overflows Reports and also stops
			   		// the loop.
			   		short t=0;
			   		while (gotIt == false)
			   		{
				   		try
				   		{
				 			Reports[t] = req.getParameterValues(name)[t];
					   		t++;
				   		}
			   		catch (Exception e)
			   		{
				 		  gotIt = true;
			   		}
					}
			   		numReports = t;
				}
			}

			GraphOptions = (String) session.getAttribute("GraphOptions");
			StringBuffer newPage = new StringBuffer();
			// With no ReportName parameter, numReports stays 0, so the global setting and master
			// option are reset instead of per-report ones.
			if (numReports==0)
			{
				session.removeAttribute("Graph.Global");
				GFunctions.deleteGraphOption("0.0.Master", session, newPage);
			}

			for (int t=0; t < numReports; t++)
			{
			   session.removeAttribute(Reports[t]);
			   // The session attribute is removed before deleteGraphOption runs on the same name,
			   // the same order as in the global branch.
			   GFunctions.deleteGraphOption(Reports[t], session, newPage);
			}

			// Removed on both paths, so the session no longer holds the graph names from before
			// this reset.
			session.removeAttribute("ShowOptions.localGraphNames");

			out.println("<script language=\"JavaScript\">");
			out.println("opener.location.reload()");
			out.println("window.close();");
			out.println("</script>");

			out.println ("</body></html>");
			out.close();
			session.removeAttribute ("GraphOptions");
			return;
		}
		res.sendRedirect ("WinReload");
	}
}
