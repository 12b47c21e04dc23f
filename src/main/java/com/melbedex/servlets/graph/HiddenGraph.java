/*
 * Renders an HTML confirmation page for hiding graphs, with two modes chosen by the Permanent
 * request parameter. In mode "0" it removes every session attribute whose name contains "Hide"
 * plus the report prefix. It then sets a "Hide" plus name attribute to "Yes" for each submitted
 * report, lists display names from the session's HideGraph.localGraphNames table, and emits a form
 * that resubmits the same values with Permanent=1. In mode "1" it joins the names with "%" and
 * saves them through GFunctions under prefix plus ".HIDE", or deletes that option when no names
 * came in. Text comes from resourceTable, which is filled alongside a ServletLocaleBundle; a
 * NullPointerException during setup redirects to WinReload.
 */
package com.melbedex.servlets.graph;

import com.melbedex.util.GFunctions;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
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
 * Under SingleThreadModel the container runs at most one request at a time through an instance,
 * which is why per-request state can live in these fields; doGet reassigns them at the start of
 * each request.
 */
public class HiddenGraph extends HttpServlet implements SingleThreadModel
{
    private ServletLocaleBundle servletLocaleBundle;
	private Hashtable resourceTable;
	private HttpSession session;
	private PrintWriter out;
	/**
	 * Set when setup threw NullPointerException; it decides between rendering the page and
	 * redirecting.
	 */
	private boolean abort;

    public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
    {
        // POST is handled exactly like GET, so form values may arrive either way.
        doGet(req,res);
    }

    /**
     * Replaces the five characters that could end a double-quoted attribute or start a tag, so
     * request values can be echoed into hidden inputs; for example a"b becomes a&quot;b, and null
     * returns null.
     */
    private static String escapeHtml(String s)
    {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
    {
        String company = null;
        try
        {
            // A fresh table per request keeps strings loaded for an earlier request from carrying
            // over.
            resourceTable = new Hashtable();

            String[] propsFiles = {"resources.com.melbedex.servlets.graph.HiddenGraph",
                                   "resources.com.melbedex.servlets.graph.Options"};
            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, propsFiles);
            session = servletLocaleBundle.getSession();
            out = servletLocaleBundle.getPrintWriter();

			// The context path prefixes every URL written below, including the error image and the
			// reload pages.
			company = req.getContextPath();
			abort = false;
        }
        catch(NullPointerException npe)
        {
			// Any NullPointerException here skips all output and leads to the redirect at the end.
			abort = true;
        }

		if (abort == false)
		{
			String title;
			title = (String) resourceTable.get("title");

			// With more than 100 ReportName values, the store at index 100 throws, the catch below
			// ends the copy loop, and only the first 100 names are kept.
			String[] Reports = new String[100];  // The Reports to be hidden.
			// the graph names of the user's Hide graphs window (HideGraph)
			Hashtable localGraphNames = (Hashtable) session.getAttribute("HideGraph.localGraphNames");
			String[] Errors  = new String[2];
			int numReports = 0;                  // The Number of Reports given
			String ReportPrefix = "";
			String ReportType   = "";
			// Defaults to "0", so a request without Permanent takes the session-only branch.
			String HidePermanent= "0";
			boolean gotError    = false;

			out.println("<HTML><HEAD><TITLE>");
			out.println(title);
			out.println("</TITLE>");
			out.println("<BODY>");

			Enumeration values = req.getParameterNames();
			// Only the first value of ReportPrefix, Report and Permanent is used; names matching
			// none of the four are ignored.
			while (values.hasMoreElements())
			{
				String name = (String)values.nextElement();
				if(servletLocaleBundle.compareTo(name, "ReportPrefix") == 0)
				{
					ReportPrefix = req.getParameterValues(name)[0];
				}
				else if(servletLocaleBundle.compareTo(name, "Report") == 0)
				{
					ReportType = req.getParameterValues(name)[0];
				}
				else if(servletLocaleBundle.compareTo(name, "Permanent") == 0)
				{
					HidePermanent = req.getParameterValues(name)[0];
				}
				else if(servletLocaleBundle.compareTo(name, "ReportName") == 0)
				{
					boolean gotIt = false;
					short index = 0;
					// Copies values until reading past the end throws; the catch ends the loop,
					// and index is then the count copied. For three values, indices 0 to 2 are
					// stored, index 3 throws, and numReports becomes 3.
					while(gotIt == false)
					{
						try
						{
							Reports[index] = req.getParameterValues(name)[index];
							index++;
						}
						catch(Exception mince)
						{
							gotIt = true;
						}
					}
					numReports = index;
				}
			}

			// A Permanent value other than "0" or "1" matches neither branch, so only the opening
			// and closing tags are written.
			if(servletLocaleBundle.compareTo(HidePermanent, "0") == 0)
			{
				out.println("<font size=6>" + (String) resourceTable.get("hideGraphComplete") + "</font><br><br>");
				out.println("<font size=2>" +
                            (String) resourceTable.get("msg1") + "");
				if(numReports > 0)
				{
					out.println("  " + (String) resourceTable.get("msg2") + "<br><br><b>");
				}
				else
				{
					out.println("<br><br><b>" +
                                (String) resourceTable.get("msg3") + "</b><br>");
				}

				// First, remove all old hidden graphs whose session name contains
				// "Hide" + ReportPrefix.  This gets rid of the extra ones that may no
				// longer need to be there anymore
				Vector reportsToRemove = new Vector();
				// Names are gathered into the Vector first and removed in a separate loop, so the
				// session is not changed while its names are being enumerated.
				Enumeration names = session.getAttributeNames();

				// Loop through all of the session attribute names
				while(names.hasMoreElements())
				{
					String temp = (String) names.nextElement();	
					int s = temp.indexOf("Hide" + ReportPrefix);

					// If we find one that matches "Hide" + ReportPrefix, then delete it
					if(s != -1)
					{
						reportsToRemove.addElement(temp);
					}
				}

				// Now remove the reports that we have found
				int numToRemove = reportsToRemove.size();
				// The size is read once before the loop; removal only touches the session, not the
				// Vector.
				for(int x = 0; x < numToRemove; x++)
				{
					session.removeAttribute( (String) reportsToRemove.elementAt(x) );
				}
				reportsToRemove.clear();

				// Now set the current hidden ones
				for(int t = 0; t < numReports; t++)
				{
					// Add the Name, value to the Session
					session.setAttribute("Hide" + Reports[t], "Yes");

					// Show the one they just hid
					String RName = (String) 
					localGraphNames.get(Reports[t]);
					out.println(RName + "<br>");
				}

				out.println("</b></font>");

				out.println("<br><font size=2>" +
                            (String) resourceTable.get("msg4") + "</font><br>");

				// Add in a form that will go back to the page and finish up.
				out.println("<form action=" +
                            res.encodeURL(company + "/servlet/HiddenGraph") +
                            " method=get>");

				// Add in a place holder for HidePermanent = 1
				out.println("<input type=hidden value=\"1\" name=Permanent>");
				// These values come straight from the request, so they are escaped before being
				// placed inside quoted attributes.
				out.println("<input type=hidden value=\"" + escapeHtml(ReportType) +
                            "\" name=Report>");
				out.println("<input type=hidden value=\"" +
                            escapeHtml(ReportPrefix) + "\" name=ReportPrefix>");
				for(int t = 0; t < numReports; t++)
				{
					out.println("<input type=hidden name=ReportName value=\"" +
                                escapeHtml(Reports[t]) + "\">");
				}//for
				out.println("<table><tr><td>");
				out.println("<input type=\"submit\" value=\"" +
                            (String) resourceTable.get("saveAsDefault") +
                            "\"></form></td>");

				// The snmpAsCaller entry in the session's graph-name table picks which reload page
				// the Done button opens.
				if(servletLocaleBundle.compareTo(
                   (String) localGraphNames.get("snmpAsCaller"),
                   "true")==0)
				{
					out.print("<td><form action="+ 
                              res.encodeURL(company + "/jsp/snmp/parentwinreload.jsp") +
                              ">");
				}
				else
				{
					out.println("<td><form action="+ 
                                res.encodeURL(company + "/jsp/parentwinreload.jsp") + ">");
				}

				out.println("<input type=\"submit\" value=\"" +
                            (String) resourceTable.get("done") +
                            "\"></form></td></tr></table>");
		
			}// if

			if(servletLocaleBundle.compareTo(HidePermanent, "1") == 0)
			{
				out.println("<font size=6>" +
                            (String) resourceTable.get("permanentSaveComplete") +
                            "</font><br><br>");
				out.println("<font size=2>" +
                            (String) resourceTable.get("msg1") + "");
			
				if(numReports > 0)
				{
					out.println("  "+(String) resourceTable.get("msg2")+"<br><br><b>");
				}
				else
				{
					out.println("<br><br><b>" +
                                (String) resourceTable.get("msg3") + "</b><br>");
				}
				int t;
				String RepString = "";

				// Builds a list ending in a separator; for names A and B, RepString becomes
				// "A%B%".
				for(t=0;t<numReports;t++)
				{
					RepString += Reports[t] + "%";

					// Show the one they just hid
					String RName = (String) 
					localGraphNames.get(Reports[t]);
					out.println(RName + "<br>");
				}
		
				String SaveName = ReportPrefix + ".HIDE";
				StringBuffer newPage = new StringBuffer();

				// After the loop t equals numReports, so this is true only when at least one name
				// was submitted.
				if(t>0)
				{
					// The returned flag is true on failure; newPage is handed to the call and
					// printed after the error header below.
					gotError = GFunctions.saveGraphOption(SaveName, session, false, RepString, newPage);
					if(gotError == false)
					{
						out.println("<br><br><b>" +
                                    (String) resourceTable.get("msg5") + "</b><br>");
					}
				}
				else
				{
					// Delete the graph option
					gotError = GFunctions.deleteGraphOption(SaveName, session, newPage);
				}// else
	
				if(gotError == true)
				{
					// Opens nested tables and an icon cell, then newPage is appended straight
					// after them in one println.
					StringBuffer errorBeg = new StringBuffer(500);
					errorBeg.append("<br>");
					errorBeg.append("<table cellspacing=0 cellpadding=3 width=592 border=0>");
					errorBeg.append("<tr>");
					errorBeg.append("<td>");
					errorBeg.append("<table cellspacing=0 cellpadding=3 border=0>");
					errorBeg.append("<tr>");
					errorBeg.append("<td width=20><img src=" + company +
                                    "/images/error.gif border=0></td>");
					out.println(errorBeg.toString() + newPage.toString());
				}

				// Same reload-page choice as the session-only branch, again keyed on snmpAsCaller.
				if(servletLocaleBundle.compareTo(
                    (String) localGraphNames.get("snmpAsCaller"),
                    "true") == 0)
				{
					out.print("<td><form action="+ 
                              res.encodeURL(company +
                              "/jsp/snmp/parentwinreload.jsp") +">");
				}
				else
				{
					out.println("<td><form action="+ 
                                res.encodeURL(company + "/jsp/parentwinreload.jsp") +
                                ">");
				}

				out.println("<input type=\"submit\" value=\"" +
                            (String) resourceTable.get("done") +
                            "\"></form>");
			}//if

			out.println("</body></html>");
			// The writer is closed only on the rendering path; the redirect path writes nothing.
			out.close();
		}
		else
		{
			// A relative redirect, so it resolves against the current request URL.
			res.sendRedirect("WinReload"); 
		}
	}//function
}//class
