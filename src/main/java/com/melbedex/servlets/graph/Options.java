/*
 * Renders the graph options page that the request flags ask for, with a Cancel button at the
 * bottom. doGet first builds a ServletLocaleBundle from three property sets, which supplies the
 * writer and fills the text table. It then reads the request parameters, replacing missing ones
 * with defaults, and prints one independent form for each flag that matches. doPost hands the same
 * request to doGet. If that setup throws NullPointerException, nothing is written and the client
 * is redirected to WinReload instead.
 */
package com.melbedex.servlets.graph;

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

public class Options extends HttpServlet implements SingleThreadModel
{
	/**
	 * Reassigned at the start of every doGet, along with the session, writer and abort flag. It
	 * also supplies the compareTo used for every flag test.
	 */
	private ServletLocaleBundle servletLocaleBundle;
	/**
	 * Handed empty to the ServletLocaleBundle constructor and read afterwards for all page text,
	 * so whatever that constructor loads from the three property sets is what appears on the page.
	 */
	private Hashtable resourceTable;
	private HttpSession session;
	private PrintWriter out;
	/**
	 * Set when bundle setup throws NullPointerException, which makes doGet redirect instead of
	 * printing the page.
	 */
	private boolean	abort;
	
	/**
	 * POST and GET render the identical page.
	 */
	public void doPost (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		doGet (req, res);
	}

	/**
	 * Escapes a value so it can be written safely inside an html attribute.
	 */
	private static String escapeHtml (String value)
	{
		// Each of the five HTML-special characters becomes its entity and every other character is
		// copied unchanged, so a"b<c becomes a&quot;b&lt;c. A null value would throw at length(),
		// which is why doGet replaces missing parameters before calling this.
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 *
	 * Dumps the graph options in an html front-end
	 *
	 * @param req the client's http request
	 * 
	 * @param res The server's http response
	 * @exception javax.servlet.ServletException 
	 * @exception  java.io.IOException
	 */
	public void doGet (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		// The context path is used to prefix the script source and every form action, so the links
		// work under whatever path the application is deployed at.
		String company = null;	
		try
		{ 
			resourceTable = new Hashtable();
			String propsFiles[] = {
						"resources.com.melbedex.servlets.graph.Options",
						"resources.com.melbedex.servlets.BaseOptions",
						"resources.com.melbedex.servlets.snmp.SnmpOptions" 
					      };
			// Any NullPointerException thrown from here to the end of the block skips the rest of
			// it and sets abort.
			servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, propsFiles);
			session = servletLocaleBundle.getSession();
			out = servletLocaleBundle.getPrintWriter();
			company = req.getContextPath();
			abort = false;
		}
		catch (NullPointerException npe)
		{
			abort = true;
		}

		// When abort is set, the else branch writes nothing and sends a redirect to WinReload,
		// resolved relative to the current request URL.
		if (!abort)
		{
			String title = (String)resourceTable.get("title");
			String report = req.getParameter("report");
			// A missing text parameter becomes an empty string and a missing flag becomes "no", so
			// escapeHtml and compareTo never receive null.
			if (report == null)
				report = "";
			String reportPrefix = req.getParameter("ReportPrefix");

			if (reportPrefix == null)
				reportPrefix = "";
			
			String servlet = req.getParameter("servlet");
			if (servlet == null)
				servlet = "";
			
			String hide = req.getParameter("hide");
			if (hide == null)
				hide = "no";
			String change = req.getParameter("change");
			if (change == null)
				change = "no";
		
			String base = req.getParameter("base");
			if (base == null)
				base = "no";
		
			String snmp = req.getParameter("snmp");
			if (snmp == null)
				snmp = "no";
		
			String dataFilter = req.getParameter("dataFilter");
			if (dataFilter == null)
				dataFilter = "no";
		
			String subcommand = req.getParameter("subcommand");
			if (subcommand == null)
				subcommand = "no";
		
			out.println ("<HTML><HEAD><TITLE>" + title + "</TITLE>");
			out.println("<script language=\"JavaScript\" src=\"" + company + "/javascript/menu.js\" type='text/javascript'>\n");
			out.println("</script></head>\n");

			out.println ("<BODY>");
			// The flag sections are tested separately, so one page can hold several forms. For
			// example, snmp=yes&hide=yes prints the SNMP form, the hide form and the Cancel form.
			// A match means compareTo returned 0.
			if (servletLocaleBundle.compareTo(snmp,"yes") == 0)
			{
				out.println ("<form action=" + res.encodeURL(company +"/servlet/SnmpOptions") + " method=Get>");
				out.println ("<font size=6>" + (String)resourceTable.get("snmpOptions") + "</font><br>");
				out.println ("<font size=2>" + (String)resourceTable.get("snmpOptionsMsg") + "<br><br>");
				out.println ("<INPUT TYPE=Hidden Name=ReportPrefix VALUE=\"" + escapeHtml(reportPrefix) + "\">");
				out.println ("<input type=\"submit\" value=\"" + (String) resourceTable.get("snmpOptions") + "\">");
				out.println ("</form>");
			}
			if (servletLocaleBundle.compareTo(base,"yes") == 0)
			{
				// The target servlet name comes from the request, so the whole encoded URL is
				// escaped before being placed inside the quoted action attribute.
				out.println ("<form action=\"" + escapeHtml(res.encodeURL(company +"/servlet/" + servlet)) + "\" method=Get>");
				out.println ("<font size=6>" + (String) resourceTable.get("baseOptions") + "</font><br>");
				out.println ("<font size=2>" + (String) resourceTable.get("baseOptionsMsg") + "<br><br>");
				out.println ("<INPUT TYPE=Hidden Name=ReportPrefix VALUE=\"" + escapeHtml(reportPrefix) + "\">");
				out.println ("<INPUT TYPE=Hidden Name=dataFilter VALUE=\"" + escapeHtml(dataFilter) + "\">");
				out.println ("<input type=\"submit\" value=\"" + (String) resourceTable.get("baseOptions") + "\">");
				out.println ("</form>");
			}
			// The change flag has three outcomes: "imageOnly" prints only the generate-images
			// button, "yes" prints that button plus the change-graphs form, and any other value
			// prints neither.
			if (servletLocaleBundle.compareTo(change,"imageOnly") == 0)
			{
				out.println("<form>");
				out.println ("<font size=6>" +(String) resourceTable.get("generateGraphImages") + "</font><br>");
				out.println ("<font size=2>" + (String) resourceTable.get("generateGraphImagesMsg") + "<br><br>");
				out.println ("<input type=\"button\" value=\""+ (String) resourceTable.get("generateImages") + "\" onclick=\"openGraphWin('" + res.encodeURL(company +"/servlet/ShowGraphImages") + "')\">");
				out.println("</form>");
			}
			if (servletLocaleBundle.compareTo(change,"yes") == 0)
			{
				out.println("<form>");
				out.println ("<font size=6>" +(String) resourceTable.get("generateGraphImages") + "</font><br>");
				out.println ("<font size=2>" + (String) resourceTable.get("generateGraphImagesMsg") + "<br><br>");
				out.println ("<input type=\"button\" value=\""+ (String) resourceTable.get("generateImages") + "\" onclick=\"openGraphWin('" + res.encodeURL(company +"/servlet/ShowGraphImages") + "')\">");
				out.println("</form>");
				// The change-graphs form carries Report and Subcommand on to ShowOptions as hidden
				// fields.
				out.println ("<form action=" + res.encodeURL(company +"/servlet/ShowOptions") + " method=get>");
				out.println ("<INPUT TYPE=Hidden Name=Report VALUE=\"" + escapeHtml(report) + "\">");
				out.println ("<INPUT TYPE=Hidden Name=Subcommand VALUE=\"" + escapeHtml(subcommand) + "\">");
				out.println ("<font size=6>" + (String) resourceTable.get("changeGraphs") + "</font><br>");
				out.println ("<font size=2>" + (String) resourceTable.get("changeGraphsMsg") + "<br><br>");
				out.println ("<input type=\"submit\" value=\"" + (String) resourceTable.get("changeGraph") + "\">");
				out.println ("</form>");
			}
			if (servletLocaleBundle.compareTo(hide,"yes") == 0)
			{
				// The hide form forwards Report, ReportPrefix and Subcommand to HideGraph.
				out.println ("<form action=" + res.encodeURL(company +"/servlet/HideGraph") + " method=get>");
				out.println ("<INPUT TYPE=Hidden Name=Report VALUE=\"" + escapeHtml(report) + "\">");
				out.println ("<INPUT TYPE=Hidden Name=ReportPrefix VALUE=\"" + escapeHtml(reportPrefix) + "\">");
				out.println ("<INPUT TYPE=Hidden Name=Subcommand VALUE=\"" + escapeHtml(subcommand) + "\">");
				out.println ("<font size=6>" + (String) resourceTable.get("hideGraphs") + "</font><br>");
				out.println ("<font size=2>" + (String) resourceTable.get("hideGraphsMsg") + "<br><br>");
				out.println ("<input type=\"submit\" value=\"" + (String) resourceTable.get("hideGraph") + "\">");
				out.println ("</form>");
			}

			// The Cancel form is printed whichever flags were set, and it submits to winclose.jsp.
			out.println("<form action=" + res.encodeURL(company +"/jsp/winclose.jsp") + ">");
			out.println ("<input type=\"submit\" value=\"" + (String) resourceTable.get("cancel") + "\">");
	
			out.println("</form>");
			out.println ("</body></html>");
		    out.close();
		}
		else
			res.sendRedirect ("WinReload");

	}

}
