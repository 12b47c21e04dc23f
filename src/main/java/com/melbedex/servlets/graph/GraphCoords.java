/*
 * Renders the page for editing a graph's Y-axis interval settings. It loads localized text,
 * decodes the GraphOptions string stored in the session into a fixed-slot option array, and
 * collects the report list and navigation parameters from the request. It then writes the graph
 * markup built by SetupHome.doLine, followed by two forms. The first posts the edited
 * AutoIncrement, RangeIncrement and MinimumRange values with the reports to ShowPreviewGraph. The
 * second sends the original Report, ReportName, Subcommand, Select and DoMaster values back to
 * SelectGraphSetting. doPost simply delegates to doGet.
 */
package com.melbedex.servlets.graph;

import com.melbedex.util.GFunctions;
import com.melbedex.util.ServletLocaleBundle;
import com.melbedex.util.SetupHome;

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

public class GraphCoords extends HttpServlet implements SingleThreadModel
{
    /**
     * Per-request state is kept in instance fields; SingleThreadModel has the container run one
     * request at a time per servlet instance.
     */
    private ServletLocaleBundle servletLocaleBundle;
	private Hashtable resourceTable;
	private HttpSession session;
	private PrintWriter out;
	/**
	 * Set true when setup throws NullPointerException; doGet then redirects to WinReload instead
	 * of writing a page.
	 */
	private boolean abort;


    public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
    {
        doGet(req, res);
    }

    /**
     * Replaces the five HTML-special characters with entities so request and option values can sit
     * inside double-quoted attributes, e.g. a"b<c becomes a&quot;b&lt;c. A null input returns
     * null, which string concatenation prints as the text null.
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
            // A fresh table per request, filled by the bundle from both property files listed
            // below.
            resourceTable = new Hashtable();

            String[] propsFiles = {"resources.com.melbedex.servlets.graph.GraphCoords",
                                   "resources.com.melbedex.servlets.graph.Options"};
            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, propsFiles);
            session = servletLocaleBundle.getSession();
            out = servletLocaleBundle.getPrintWriter();

			company = req.getContextPath();
			abort = false;
        }
        catch(NullPointerException npe)
        {
            abort = true;
        }
        if (abort == false)
        {
            String title;
            int t;

            title = (String) resourceTable.get("title");
            String GraphOptions = (String) session.getAttribute("GraphOptions");
            // The decoded option array has fixed slots; indexes 30, 31 and 32 supply the form
            // defaults and indexes 2 and 3 the height and width passed to doLine.
            String[] Options = new String[100];
            GFunctions.decodeAllOptions(GraphOptions, Options);
            String AutoIncrement = Options[30];
            String RangeIncrement = Options[31];
            String MinimumRange = Options[32];
            String BaseHeight = Options[ 2 ];
            String BaseWidth = Options[ 3 ];

            String Subcommand    = "";
            String SelectAll     = "";
            String reportType    = null;
			String DoMaster	     = null;

            String[] Reports = new String[100];
            int numReports = 0;

            out.println("<HTML><HEAD><TITLE>"+title+"</TITLE><BODY>");

            // If there is a "ReportName" parameter, then we need to utilize them
            Enumeration values = req.getParameterNames();
            while (values.hasMoreElements())
            {
                String name = (String)values.nextElement();
                if (servletLocaleBundle.compareTo(name, "ReportName") == 0)
                {
                    boolean gotIt = false;
                    short index = 0;
                    // Copies values until reading one throws: with three ReportName values,
                    // indexes 0 to 2 are stored, index 3 throws, and numReports becomes 3. The
                    // same exception ends the loop after 100 values, once Reports is full.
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
                else if (servletLocaleBundle.compareTo (name, "Report") == 0)
                    reportType = req.getParameterValues(name)[0];
                else if (servletLocaleBundle.compareTo (name, "Subcommand") == 0)
                    Subcommand = req.getParameterValues(name)[0];
                else if (servletLocaleBundle.compareTo (name, "Select") == 0)
                    SelectAll = req.getParameterValues(name)[0];
		else if (servletLocaleBundle.compareTo (name, "DoMaster") == 0)
                    DoMaster = req.getParameterValues(name)[0];
            }

			// Show the Graphs
			StringBuffer page = new StringBuffer();
			// Draws the selected reports' graphs; the "MaxY" argument shares its name with the
			// anchor written further down.
			page = SetupHome.doLine(Reports, numReports, "MaxY", null, BaseHeight, BaseWidth, company, session);

			out.println(page);

			// Output the Form
			out.println("<form action=" +
                        res.encodeURL(company + "/servlet/ShowPreviewGraph") +
                        " method=POST>");

            // Hidden fields carry the report selection to ShowPreviewGraph together with the
            // edited values.
            out.println("<input type=hidden name=Report value=\""+escapeHtml(reportType)+"\">");
            for(t=0;t<numReports;t++)
                out.println("<input type=hidden name=ReportName value=\""+escapeHtml(Reports[t])+"\">");

            out.println("<a name=MaxY><font size=6>"+(String) resourceTable.get("intervalDefinition")+"</a></font><br>");
            out.println("<font size=2>"+(String) resourceTable.get("intervalDescription")+"</font><br><br>");

            //Values Shown
            //Calculate Amounts Checkbox
            out.println("<b>"+(String) resourceTable.get("calculateAutomatically")+"</b>");
            out.println("<input type=checkbox name=AutoIncrement ");
            // The checkbox starts checked only when the stored option is exactly "no"; an
            // unchecked box submits no AutoIncrement parameter at all.
            if(AutoIncrement.compareTo("no")==0)
                out.println(" checked ");
            out.println("><br><br>");
            out.println("<font size=2>"+(String) resourceTable.get("incrementMsg")+"</font><br><br>");
            out.println("<table><tr><td>");
            out.println("<b>"+(String) resourceTable.get("rangeIncrement")+"</b>");
            out.println("</td><td>");
            out.println("<input type=text size=3 name=RangeIncrement value=\""+escapeHtml(RangeIncrement)+"\">");
            out.println("</td></tr><tr><td>");
            out.println("<b>"+(String) resourceTable.get("minimumValue")+"</b>");
            out.println("</td><td>");
            out.println("<input type=text size=3 name=MinimumRange value=\""+escapeHtml(MinimumRange)+"\">");
            out.println("</td></tr></table>");
            out.println("<br>");
            //submit Button
            out.println("<input type=\"submit\" value=\"" +
                        (String) resourceTable.get("preview") + "\">");

            // End the form
            out.println("</form></body></html>");


			// A second form follows the first form's closing tags and returns the unchanged
			// navigation parameters to SelectGraphSetting behind the cancel button.
			out.println("<form action=" +
                        res.encodeURL(company + "/servlet/SelectGraphSetting") +
                        " method=Get>");

			for(t=0; t<numReports; t++)
				out.println("<input type=hidden name=ReportName value=\"" + escapeHtml(Reports[t])
					    + "\">");

			out.println("<input type=hidden name=Report value=\"" +
				    escapeHtml(reportType) + "\">");
			out.println("<input type=hidden name=Subcommand value=\"" +
				    escapeHtml(Subcommand) + "\">");
			out.println("<input type=hidden name=Select value=\"" +
				    escapeHtml(SelectAll) + "\">");
			out.println("<input type=hidden name=DoMaster value=\"" +
                        escapeHtml(DoMaster) + "\">");

			out.println("<input type=\"submit\" value=\"" +
                        (String) resourceTable.get("cancel") + "\">");
			out.println("</form></body></html>");

            out.close();
        }
        else
		{
            // A relative redirect, resolved against the current request URL.
            res.sendRedirect("WinReload");
		}
    }
}
