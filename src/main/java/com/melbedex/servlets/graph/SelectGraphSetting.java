package com.melbedex.servlets.graph;

import com.melbedex.util.CErrors;
import com.melbedex.util.GErrors;
import com.melbedex.util.GFunctions;
import com.melbedex.util.ServletLocaleBundle;
import com.melbedex.util.SetupTabs;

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
 *  Displays the graph options.
 */

public class SelectGraphSetting extends HttpServlet implements SingleThreadModel
{

    /**
     *  ServletLocaleBundle instance reused for every request.
     */

    private ServletLocaleBundle servletLocaleBundle;

    /**
     *  Hashtable containing the localized resources.
     */

    private Hashtable resourceTable;

    /**
     *  Session to write to.
     */

    private HttpSession session;

    /**
     *  Writer to write to.
     */

    private PrintWriter out;

    /**
     *  Abort any further processing and force a reload of the windows frames.
     */

    private boolean abort;

    /**
     *  Standard <code>Servlet</code> doPost handler.
     *
     * @param  req                  The servlet request we are processing
     * @param  res                  The servlet response we are creating
     *
     * @exception  IOException                                        if an input/output error occurs
     * @exception  ServletException                                   if a servlet exception occurs
     */

    public void doPost(HttpServletRequest req, HttpServletResponse res)
               throws IOException, ServletException
    {
        // POST is handled exactly like GET.
        doGet(req, res);
    }       // doPost ()

    /**
     *  Standard <code>Servlet</code> doGet handler.
     *
     * @param  req                  The servlet request we are processing
     * @param  res                  The servlet response we are creating
     *
     * @exception  IOException                                        if an input/output error occurs
     * @exception  ServletException                                   if a servlet exception occurs
     */

    public void doGet(HttpServletRequest req, HttpServletResponse res)
               throws IOException, ServletException
    {
        String company = null;

        // Set up the ServletLocaleBundle and get out variables
        try
        {
            // The fields are rebuilt on every request. SingleThreadModel keeps one request per
            // instance at a time, so these per-request fields are not shared by concurrent
            // requests.
            resourceTable = new Hashtable();
            String[] propsFiles = {"resources.com.melbedex.servlets.graph.SelectGraphSetting", "resources.com.melbedex.servlets.graph.Options"};

            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, propsFiles);

            session = servletLocaleBundle.getSession();

            out = servletLocaleBundle.getPrintWriter();

            // Get the context path, which is the company subdirectory
            company = req.getContextPath();

            // abort is an instance field and must be reset here, or a failure on an earlier
            // request would cause every later request to redirect.
            abort = false;
        }
        catch (NullPointerException npe)
        {
            // Setup failed, force a reload
            abort = true;
        }

        // Every screen output below depends on setup having succeeded; otherwise resourceTable,
        // out or session could be unusable.
        if (!abort)
        {
            // Standard values, present on all screens
            String title = (String) resourceTable.get("title");                         // value need for title

            // Values that can be passed from one servlet to another
            String ReportType = "";
            String Subcommand = "";
            String SelectAll = "";                                                      // "All" on the select toolbar
            String DoMaster = "No";                                                                                 // Get master graph settings
            String Userid = "";
            String BaseHeight = null;                                                   // Height of graph
            String BaseWidth = null;                                                    // Width of graph
            String BaseType = null;
            String BaseFormat = null;

            // Set the default values in case any of the parameters are not defined
            String[] Options = new String[100];
            // Decoding an empty option string fills Options with the defaults. The named
            // parameters below override them only when they are present in the request.
            GFunctions.decodeAllOptions("", Options);

            // Take the default height, width, type, and format from the decoded options
            BaseHeight = Options[2];
            BaseWidth = Options[3];
            BaseType = Options[0];
            BaseFormat = Options[10];

            String[] Reports = new String[100]; // Holds all of the report names
            int numReports = 0;

            // Local variables for generating the errors
            String[] Errors = new String[2];
            // Errors holds the header at index 0 and the text at index 1, both filled by the
            // GErrors call that raised the error.
            boolean gotError = false;

            // Output all the HTML headers
            out.println("<HTML>"
                         + "<HEAD>"
                         + "<TITLE>" + title + "</TITLE>");
            out.println("<BODY>");

            Enumeration values = req.getParameterNames();

            while (values.hasMoreElements())
            {
                String name = (String) values.nextElement();

                if (servletLocaleBundle.compareTo(name, "Report") == 0)
                {
                    // For single-valued parameters, only the first value is used.
                    ReportType = req.getParameterValues(name)[0];
                }
                else if (servletLocaleBundle.compareTo(name, "Subcommand") == 0)
                {
                    Subcommand = req.getParameterValues(name)[0];
                }
                else if (servletLocaleBundle.compareTo(name, "Select") == 0)
                {
                    SelectAll = req.getParameterValues(name)[0];
                }
                else if (servletLocaleBundle.compareTo(name, "userid") == 0)
                {
                    Userid = req.getParameterValues(name)[0];
                    // Upper-casing here means the user id that is passed to getGraphOption is
                    // always in upper case.
                    Userid = Userid.toUpperCase();                                                                                                                                                            // Always store in upper case to eliminate any problems
                }
                else if (servletLocaleBundle.compareTo(name, "BaseHeight") == 0)
                {
                    BaseHeight = req.getParameterValues(name)[0];
                }
                else if (servletLocaleBundle.compareTo(name, "BaseWidth") == 0)
                {
                    BaseWidth = req.getParameterValues(name)[0];
                }
                else if (servletLocaleBundle.compareTo(name, "BaseType") == 0)
                {
                    BaseType = req.getParameterValues(name)[0];
                }
                else if (servletLocaleBundle.compareTo(name, "BaseFormat") == 0)
                {
                    BaseFormat = req.getParameterValues(name)[0];
                }
                else if (servletLocaleBundle.compareTo(name, "DoMaster") == 0)
                {
                    DoMaster = req.getParameterValues(name)[0];
                }
                else if (servletLocaleBundle.compareTo(name, "ReportName") == 0)
                {
                    boolean gotIt = false;
                    short t = 0;

                    // Copies the ReportName values until indexing past the end of the array
                    // throws, which ends the loop. With three values, Reports[0..2] are filled and
                    // t stops at 3. At most 100 are taken, to match the size of Reports, and any
                    // further values are dropped.
                    while ((!gotIt) && (t < 100))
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

                    // The number of filled entries in Reports. Only entries below this index are
                    // valid.
                    numReports = t;
                }
            }

            // The two checks exclude each other. If DoMaster is neither "Yes" nor "No", neither
            // error is raised.
            if ((numReports < 1) && (servletLocaleBundle.compareTo(DoMaster, "No") == 0))
            {
                // At least one report must be selected
                GErrors.numReportsError(Errors);
                gotError = true;
            }

            if ((servletLocaleBundle.compareTo(DoMaster, "Yes") == 0) && (numReports > 0))
            {
                // No reports may be selected when changing the master settings
                GErrors.changeMasterError(Errors);
                gotError = true;
            }

            if (!gotError)
            {
                // There are no errors or all errors have been corrected
                String Reps = "";                                                       // Multiple reports

                // Each report becomes a repeated ReportName parameter, so ["A","B"] gives
                // "&ReportName=A&ReportName=B". The same string is appended to every link below.
                for (int t = 0; t < numReports; t++)
                {
                    Reps += ("&ReportName=" + Reports[t]);
                }

                // Set up the tabs at the top of the page
                StringBuffer page = new StringBuffer();
                // The returned buffer replaces the empty one made on the line above.
                page = SetupTabs.doButtons(Reports, numReports, " ", BaseHeight, BaseWidth, company);

                // Write the HTML for the tabs created above
                out.println(page);

                // Links to the individual graph setting pages
                out.println("<table><tr><td>");
                // The link is URL-encoded for the session first and then escaped, because it sits
                // inside a quoted href attribute.
                out.println("<a href=\"" + escapeHtml(res.encodeURL("GraphBase?" + "&Subcommand=" + Subcommand + "&Select=" + SelectAll + "&BaseHeight=" + BaseHeight + "&BaseType=" + BaseType + "&BaseFormat=" + BaseFormat + "&Report=" + ReportType + "&BaseWidth=" + BaseWidth + Reps)) + "\">" + "<b>" + (String) resourceTable.get("graphType") + "</b></A><br>");
                out.println("<font size=2>" + (String) resourceTable.get("graphTypeMsg") + "</font>");
                out.println("</td></tr><tr><td>");
                out.println("<a href=\"" + escapeHtml(res.encodeURL("GraphBackground?" + "&Subcommand=" + Subcommand + "&Select=" + SelectAll + "&BaseHeight=" + BaseHeight + "&BaseType=" + BaseType + "&BaseFormat=" + BaseFormat + "&Report=" + ReportType + "&BaseWidth=" + BaseWidth + Reps)) + "\">" + "<b>" + (String) resourceTable.get("background") + "</b></A><br>");
                out.println("<font size=2>" + (String) resourceTable.get("backgroundMsg") + "</font>");
                out.println("</td></tr><tr><td>");
                out.println("<a href=\"" + escapeHtml(res.encodeURL("GraphForeground?" + "&Subcommand=" + Subcommand + "&Select=" + SelectAll + "&BaseHeight=" + BaseHeight + "&BaseType=" + BaseType + "&BaseFormat=" + BaseFormat + "&Report=" + ReportType + "&BaseWidth=" + BaseWidth + Reps)) + "\">" + "<b>" + (String) resourceTable.get("foreground") + "</b></A><br>");
                out.println("<font size=2>" + (String) resourceTable.get("foregroundMsg") + "</font>");
                out.println("</td></tr><tr><td>");
                out.println("<a href=\"" + escapeHtml(res.encodeURL("GraphLegend?" + "&Subcommand=" + Subcommand + "&Select=" + SelectAll + "&BaseHeight=" + BaseHeight + "&BaseType=" + BaseType + "&BaseFormat=" + BaseFormat + "&Report=" + ReportType + "&BaseWidth=" + BaseWidth + Reps)) + "\">" + "<b>" + (String) resourceTable.get("titles") + "</b></A><br>");
                out.println("<font size=2>" + (String) resourceTable.get("titlesMsg") + "</font>");
                out.println("</td></tr><tr><td>");
                // Only this link passes DoMaster on.
                out.println("<a href=\"" + escapeHtml(res.encodeURL("GraphCoords?" + "&DoMaster=" + DoMaster + "&Subcommand=" + Subcommand + "&Select=" + SelectAll + "&BaseHeight=" + BaseHeight + "&BaseType=" + BaseType + "&BaseFormat=" + BaseFormat + "&Report=" + ReportType + "&BaseWidth=" + BaseWidth + Reps)) + "\">" + "<b>" + (String) resourceTable.get("interval") + "</b></A><br>");
                out.println("<font size=2>" + (String) resourceTable.get("intervalMsg") + "</font>");
                out.println("</td></tr></table><br><br>");

                // Create the form for the cancel button
                out.println("<table><tr><td valign=top>");
                out.println("<form action=" + res.encodeURL(company + "/servlet/ShowOptions") + " method=get>");
                out.println("<input type=hidden name=Report value=\"" + escapeHtml(ReportType) + "\">");
                out.println("<input type=hidden name=Subcommand value=\"" + escapeHtml(Subcommand) + "\">");
                out.println("<input type=hidden name=Select value=\"" + escapeHtml(SelectAll) + "\">");
                out.println("<input type=\"submit\" value=\"" + (String) resourceTable.get("cancel") + "\">");
                out.println("</form>");

                // Create the form for the restore button
                out.println("</td><td valign=top>");
                out.println("<form action=" + res.encodeURL(company + "/servlet/RestoreGraphSettings") + " method=get>");

                // In master mode no report names are sent, which matches the rule that reports and
                // master settings are not mixed.
                if (servletLocaleBundle.compareTo(DoMaster, "No") == 0)
                {
                    // Only include list of reports if master graph settings not being changed
                    for (int t = 0; t < numReports; t++)
                    {
                        out.println("<input type=hidden name=ReportName value=\"" + escapeHtml(Reports[t]) + "\">");
                    }
                }

                out.println("<input type=\"submit\" value=\"" + (String) resourceTable.get("restore") + "\">");
                out.println("</form></td></tr></table>");
                out.println("<font size=2>" + (String) resourceTable.get("restoreMsg") + "</font>");
            }

            // There was at least one error on the form, so display them, along with the form to get back to the form
            if (gotError)
            {
                String errHeader = Errors[0];
                String errText = Errors[1];

                // Display the error text and a button to get back to the form
                StringBuffer page = new StringBuffer();
                // The formatted error block comes before the form that takes the user back to the
                // options.
                page = CErrors.formatError(errHeader, errText, "592", company);
                out.println(page);

                // The hidden fields carry back the same Report, Subcommand and Select values that
                // the cancel form sends.
                out.println("<form action=" + res.encodeURL(company + "/servlet/ShowOptions") + " method=get>");
                out.println("<input type=hidden name=Report value=\"" + escapeHtml(ReportType) + "\">");
                out.println("<input type=hidden name=Subcommand value=\"" + escapeHtml(Subcommand) + "\">");
                out.println("<input type=hidden name=Select value=\"" + escapeHtml(SelectAll) + "\">");
                out.println("<input type=\"submit\" value=\"" + (String) resourceTable.get("changeGraph") + "\">");
                out.println("</form>");
            }

            // Loop through all the selected graphs and put the data for any that are graphed into the session
            String GraphOptions = "";

            // Only the call for the last report passes true. Setting t to numReports ends the loop
            // at the first report whose options are non-empty. If none are found, GraphOptions
            // keeps the result for the last report, and with no reports it stays empty. This runs
            // even when an error was shown.
            for (int t = 0; t < numReports; t++)
            {
                if (t == (numReports - 1))
                {
                    GraphOptions = GFunctions.getGraphOption(Reports[t], session, Userid, true);
                }
                else
                {
                    GraphOptions = GFunctions.getGraphOption(Reports[t], session, Userid, false);
                }

                if (GraphOptions.length() > 0)
                {
                    // Only modify graphs that really exist
                    t = numReports;                                                     // Stop at the first graph found
                }
            }

            // When changing the master settings, use the master graph options instead
            if (servletLocaleBundle.compareTo(DoMaster, "Yes") == 0)
            {
                // In master mode, this replaces whatever the loop found.
                GraphOptions = GFunctions.getGraphOption("0.0.Master", session, Userid, true);
            }

            // Add it to the session so it will be made available to the subsequent servlets
            if (GraphOptions.length() > 0)
            {
                // Later graph setting servlets read the options from this session attribute.
                session.setAttribute("GraphOptions", GraphOptions);
            }

            // End the HTML request
            out.println("</body></html>");
            // Closing the writer ends the response, so nothing can be written after this line.
            out.close();
        }
        else
        {
            // A failed setup produces no page and only redirects, so the frames are reloaded.
            res.sendRedirect("WinReload");
        }
    }

    /**
     *  Escapes a value for use inside a quoted HTML attribute.
     */

    private static String escapeHtml(String value)
    {
        // String.valueOf turns a null value into the text "null" rather than throwing, so every
        // attribute gets some value.
        String text = String.valueOf(value);
        // The ampersand must be replaced first; otherwise the ampersands in the entities added by
        // the later replacements would be escaped again. For example, a"b& becomes a&quot;b&amp;.
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

}       // SelectGraphSetting
