/*
 * Renders an HTML form for choosing a graph's title text, company text, company-logo flag, title
 * and legend font name, size and style, and legend color, with each control preselected from
 * options decoded out of the "GraphOptions" session attribute. doGet, which doPost also uses,
 * loads localized strings from two resource bundles into a table through ServletLocaleBundle, and
 * that helper also supplies the session and writer. It then reads the ReportName and Report
 * request parameters and writes them back as hidden fields, so the form posts to ShowPreviewGraph
 * with the same report context. addFontName and addFontSize each build one OPTION element that is
 * marked selected when it matches the stored value, and escapeHtml encodes parameter and free-text
 * values placed inside attribute quotes. If setup throws a NullPointerException, the request is
 * redirected to WinReload and no page is rendered.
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
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
	* GraphLegend for MELBEDEX EasyGraph Generator.  Presents a user interface for the selection
	* of the values that effect the legend for the graph.
	*/
public class GraphLegend extends HttpServlet implements SingleThreadModel {
    /**
     * Per-request helper created at the start of doGet and read later by addFontName and
     * addFontSize, so those helpers must only run after doGet has set it. These instance fields
     * carry state from one request between methods; the class implements SingleThreadModel, under
     * which the container does not run two requests through one instance at the same time.
     */
    private ServletLocaleBundle servletLocaleBundle;
    /**
     * Filled by the ServletLocaleBundle constructor with the strings from both bundle files. A key
     * that is missing makes Hashtable.get return null, and the page then prints the text "null" in
     * that spot.
     */
    private Hashtable resourceTable;
    private HttpSession session;
    private PrintWriter out;
    /**
     * Set to true only when the setup block throws a NullPointerException; it decides between
     * rendering the form and redirecting.
     */
    private boolean abort;

    /**
     * Delegates so that a GET and a POST render the same page from the same parameters.
     */
    public void doPost(HttpServletRequest req,HttpServletResponse res)
    throws ServletException, IOException
    {doGet(req,res);}

    /**
     * Builds the whole page in one pass, in this order: setup, option decoding, request parameter
     * scan, header, hidden fields, title and company inputs, title font, legend font, color grid,
     * and submit button.
     */
    public void doGet(HttpServletRequest req,HttpServletResponse res)
    throws ServletException, IOException
    {
        // Holds the context path, which prefixes the form action and is passed to
        // SetupHome.doLine; it stays null if setup fails before it is read.
        String company = null;
        // Only NullPointerException is caught here; any other exception from setup leaves doGet
        // without rendering or redirecting.
        try {
            /* Setup a resource table to hold the resources from the resource bundle files. */
            resourceTable = new Hashtable();

            /* Specify the resource bundle files that we are going to use. */
            String[] propsFiles = {
                    "resources.com.melbedex.servlets.graph.GraphLegend",
                    "resources.com.melbedex.servlets.graph.Options"
            };

            // Create the servletLocaleBundle object and use it to get the session and print writer
            // and to store the resources from the resource bundle in the hashtable (resourceTable).
            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, propsFiles);
            session = servletLocaleBundle.getSession();
            out = servletLocaleBundle.getPrintWriter();
            company = req.getContextPath();

            // Reset on every request because the field outlives the request, so a failure on an
            // earlier request on this instance does not block a later request whose setup
            // succeeds.
            abort = false;
        } catch (NullPointerException npe) { abort = true; }

        // The failure branch at the end sends a redirect instead, and nothing is written to the
        // body in that case.
        if (!abort) {
            String myTitle = (String)resourceTable.get("title");

            //------   Get the graphic options from the session object    -------

            String Options[] = new String[100];
            // The session attribute is one encoded string, and GFunctions.decodeAllOptions fills
            // the 100-slot array positionally. The slot numbers read below must therefore match
            // the layout that decoder uses.
            String GraphOptions = (String)session.getAttribute("GraphOptions");
            GFunctions.decodeAllOptions(GraphOptions, Options);

            // Slots 20 through 29 hold the title, legend, and company settings shown on this page;
            // slots 2 and 3 are passed on to the header builder as the base height and width.
            String LegendFont = Options[20];
            String LegendFontSize = Options[21];
            String LegendFontType = Options[22];
            String TitleFont = Options[23];
            String TitleFontSize = Options[24];
            String TitleFontType = Options[25];
            String LegendColor = Options[26];
            String Title = Options[27];
            String Company = Options[28];
            String CompanyLogo = Options[29];
            String BaseHeight = Options[2];
            String BaseWidth = Options[3];

            //------   Get the selected report and its report name first ------------------

            String reportType = null;
            // Sized for at most 100 report names. The copy loop below stops at that cap because
            // storing into Reports[100] throws, which ends the loop the same way running off the
            // value array does.
            String[] Reports = new String[100];
            // Stays 0 when the request has no ReportName parameter, so no hidden ReportName fields
            // are written.
            int numReports = 0;

            out.println("<HTML><HEAD><TITLE>");
            out.println(myTitle);
            out.println("</TITLE>");
            out.println("<BODY>");
            // Parameter order depends on the container, but each name is handled on its own, so
            // the order does not change the result.
            Enumeration values = req.getParameterNames();

            while(values.hasMoreElements()) {
                String name = (String)values.nextElement();

                if (servletLocaleBundle.compareTo(name, "ReportName") == 0) {
                    // Copy report names until reading past the end of the values throws.
                    boolean gotIt = false;
                    // Indexes both the parameter value array and Reports. For example, with three
                    // ReportName values, t runs 0, 1, 2 successfully, reading index 3 throws
                    // ArrayIndexOutOfBoundsException, the catch sets gotIt, and numReports becomes
                    // 3.
                    short t = 0;

                    while (gotIt == false) {
                        try {
                            // getParameterValues is called again on every pass; the loop relies on
                            // the exception from reading past the end, rather than a length check,
                            // to stop.
                            Reports[t] = req.getParameterValues(name)[t];
                            t++;
                        } catch (Exception e) {
                            gotIt = true;
                        }
                    }
                    // After the copy, the first numReports slots of Reports are filled and the
                    // rest stay null; later loops only read up to numReports.
                    numReports = t;
                } else if (servletLocaleBundle.compareTo(name, "Report") == 0) {
                    // Only the first Report value is kept. If the parameter is absent, reportType
                    // stays null and the hidden field below carries the text "null".
                    reportType = req.getParameterValues(name)[0];
                }
            }

            StringBuffer page = new StringBuffer();

            // The header markup comes from SetupHome.doLine, built from the report list, the
            // "Title" argument, the base size, the context path, and the session; it is printed
            // before the form opens.
            page = SetupHome.doLine(Reports, numReports, "Title", null, BaseHeight, BaseWidth, company, session);
            out.println(page);

            //------   Display title and instructions ---------------------------------

            out.println("<form action=" + res.encodeURL(company + "/servlet/ShowPreviewGraph") + " method=POST>");
            // Carries the report type on to ShowPreviewGraph; escaping keeps a quote in the value
            // from ending the attribute early.
            out.println("<input type=hidden name=Report value=\"" + escapeHtml(reportType) + "\">");
            // Writes one hidden ReportName field per copied name, in the same order, so the next
            // servlet receives the same list.
            for (int t = 0; t < numReports; t++) {
                out.println("<input type=hidden name=ReportName value=\"" + escapeHtml(Reports[t]) + "\">");
            }

            out.println("<font size=6>" + (String)resourceTable.get("titlesAndLegends") + "</a></font>");
            out.println("<font size=2><A href=#Bottom>" + (String)resourceTable.get("bottom") + "</a></font><br><br>");

            out.println("<font size=2>");
            // Resource strings such as these instructions are written without escaping, so they
            // can contain their own markup.
            out.println((String)resourceTable.get("instructions"));

            //------ Add title text at top of graph --------
            out.println("<table><tr><td>");
            out.println("<b><font size=2>" + (String)resourceTable.get("titleLabel") + "</b></font>");
            out.println("</td><td>");
            // The stored title is escaped for the value attribute. For example, a title of a"b is
            // written as a&quot;b and comes back unchanged when the form is submitted.
            out.println("<input type=text size=40 name=Title value=\"" + escapeHtml(Title) + "\">");
            out.println("</td></tr><tr><td>");
            out.println("<b><font size=2>" + (String)resourceTable.get("companyLabel") + "</b></font>");
            out.println("</td><td>");
            out.println("<input type=text size=40 name=Company value=\"" + escapeHtml(Company) + "\">");
            out.println("</td></tr></table>");
            // The input tag is left open so that the checked attribute can be added before it is
            // closed below.
            out.println("<input type=checkbox name=CompanyLogo");

            // Browsers send "on" for a checked checkbox that has no value attribute, and they omit
            // the field when it is unchecked. A stored value of "on" therefore restores the
            // checked state, and any other value, including an absent one, leaves the box
            // unchecked.
            if (servletLocaleBundle.compareTo(CompanyLogo, "on") == 0) {
                out.println (" checked ");
            }
            // Closes the checkbox tag opened above and appends its localized label.
            out.println(">" + (String)resourceTable.get("useCompanyLogo") + "<br><br>");

            //------   Add title font at top of graph (below title) -------------------

            out.println("<b><font size=2>" + (String)resourceTable.get("titleFontLabel") + "</b></font><br>");
            out.println("<table><tr><td>");

            out.println("<font size=2>" + (String)resourceTable.get("fontNameLabel"));
            out.println("</td><td>");
            // Each option's value is a Java logical font name (Serif, SansSerif, Monospaced,
            // Dialog, DialogInput), while the visible label comes from the resource table. A
            // stored TitleFont that matches none of them leaves no option selected, and the
            // browser then shows the first one.
            out.println("<SELECT NAME=\"TitleFont\" SIZE=\"1\">");

            // Each call returns one OPTION element, with selected added when TitleFont matches the
            // fixed name; the elements are printed in list order.
            page = addFontName("Serif", (String)resourceTable.get("serif"), TitleFont);
            out.println(page);
            page = addFontName("SansSerif", (String)resourceTable.get("sansSerif"), TitleFont);
            out.println(page);
            page = addFontName("Monospaced", (String)resourceTable.get("monospaced"), TitleFont);
            out.println(page);
            page = addFontName("Dialog", (String)resourceTable.get("dialog"), TitleFont);
            out.println(page);
            page = addFontName("DialogInput", (String)resourceTable.get("dialogInput"), TitleFont);
            out.println(page);

            out.println("</SELECT></font>");

            out.println("</td></tr><tr><td>");
            out.println("<font size=2>" + (String)resourceTable.get("fontSizeLabel"));
            out.println("</td><td>");
            // Offers the sizes 4 through 30, which is 27 options. If the stored size is not one of
            // these exact strings, no option is selected and the browser shows 4.
            out.println("<SELECT NAME=\"TitleFontSize\" SIZE=\"1\">");

            // Passes each size as a string and compares it as a string against the stored value,
            // so the stored value must have the same text form, for example "12".
            page = addFontSize("4", TitleFontSize);
            out.println(page);
            page = addFontSize("5", TitleFontSize);
            out.println(page);
            page = addFontSize("6", TitleFontSize);
            out.println(page);
            page = addFontSize("7", TitleFontSize);
            out.println(page);
            page = addFontSize("8", TitleFontSize);
            out.println(page);
            page = addFontSize("9", TitleFontSize);
            out.println(page);
            page = addFontSize("10", TitleFontSize);
            out.println(page);
            page = addFontSize("11", TitleFontSize);
            out.println(page);
            page = addFontSize("12", TitleFontSize);
            out.println(page);
            page = addFontSize("13", TitleFontSize);
            out.println(page);
            page = addFontSize("14", TitleFontSize);
            out.println(page);
            page = addFontSize("15", TitleFontSize);
            out.println(page);
            page = addFontSize("16", TitleFontSize);
            out.println(page);
            page = addFontSize("17", TitleFontSize);
            out.println(page);
            page = addFontSize("18", TitleFontSize);
            out.println(page);
            page = addFontSize("19", TitleFontSize);
            out.println(page);
            page = addFontSize("20", TitleFontSize);
            out.println(page);
            page = addFontSize("21", TitleFontSize);
            out.println(page);
            page = addFontSize("22", TitleFontSize);
            out.println(page);
            page = addFontSize("23", TitleFontSize);
            out.println(page);
            page = addFontSize("24", TitleFontSize);
            out.println(page);
            page = addFontSize("25", TitleFontSize);
            out.println(page);
            page = addFontSize("26", TitleFontSize);
            out.println(page);
            page = addFontSize("27", TitleFontSize);
            out.println(page);
            page = addFontSize("28", TitleFontSize);
            out.println(page);
            page = addFontSize("29", TitleFontSize);
            out.println(page);
            page = addFontSize("30", TitleFontSize);
            out.println(page);

            out.println("</SELECT></font><br>");

            out.println("</td></tr><tr><td>");
            out.println("<font size=2>" + (String)resourceTable.get("fontTypeLabel"));
            out.println("</td><td>");
            // The four radios share the name TitleFontType with the values 0 through 3. If the
            // stored type is none of these, no radio is checked, and the submitted form may leave
            // out TitleFontType.
            out.println("<input type=radio name=TitleFontType value=\"0\"");
            // The open input tag receives " checked " before it is closed on the next line; the
            // same pattern repeats for each radio.
            if (servletLocaleBundle.compareTo(TitleFontType, "0") == 0) { out.println(" checked "); }
            out.println("><font size=2>" + (String)resourceTable.get("plain") + "</font><br>");
            out.println("</td><td>");
            out.println("<input type=radio name=TitleFontType value=\"1\"");
            if (servletLocaleBundle.compareTo(TitleFontType, "1") == 0) { out.println(" checked "); }
            out.println("><font size=2>" + (String)resourceTable.get("bold") + "</font><br>");
            // The empty first cell moves the second row of radios under the value column, so the
            // styles appear as a 2x2 grid: plain and bold, then italic and bold-italic.
            out.println("</td></tr><tr><td></td><td>");
            out.println("<input type=radio name=TitleFontType value=\"2\"");
            if (servletLocaleBundle.compareTo(TitleFontType, "2") == 0) { out.println(" checked "); }
            out.println("><font size=2>" + (String)resourceTable.get("italic") + "</font><br>");
            out.println("</td><td>");
            out.println("<input type=radio name=TitleFontType value=\"3\"");
            if (servletLocaleBundle.compareTo(TitleFontType, "3") == 0) { out.println(" checked "); }
            out.println("><font size=2>" + (String)resourceTable.get("boldAndItalic") + "</font><br>");
            out.println("</td></tr></table></font>");

            out.println("<br>");

            //------   Add legend font below graph ------------------------------------

            out.println("<b><font size=2>" + (String)resourceTable.get("legendFontLabel") + "</font></b><br>");
            // The legend font block repeats the title font block, but reads the Legend* options
            // and submits under the Legend* field names.
            out.println("<table><tr><td>");

            out.println("<font size=2>" + (String)resourceTable.get("fontNameLabel"));
            out.println("</td><td>");
            out.println("<SELECT NAME=\"LegendFont\" SIZE=\"1\">");

            // These options are built the same way as the title font list, but compared against
            // LegendFont.
            page = addFontName("Serif", (String)resourceTable.get("serif"), LegendFont);
            out.println(page);
            page = addFontName("SansSerif", (String)resourceTable.get("sansSerif"), LegendFont);
            out.println(page);
            page = addFontName("Monospaced", (String)resourceTable.get("monospaced"), LegendFont);
            out.println(page);
            page = addFontName("Dialog", (String)resourceTable.get("dialog"), LegendFont);
            out.println(page);
            page = addFontName("DialogInput", (String)resourceTable.get("dialogInput"), LegendFont);
            out.println(page);

            out.println("</SELECT></font>");

            out.println("</td></tr><tr><td>");
            out.println("<font size=2>" + (String)resourceTable.get("fontSizeLabel"));
            out.println("</td><td>");
            out.println("<SELECT NAME=\"LegendFontSize\" SIZE=\"1\">");

            // The same 4 to 30 size range as the title, compared against LegendFontSize.
            page = addFontSize("4", LegendFontSize);
            out.println(page);
            page = addFontSize("5", LegendFontSize);
            out.println(page);
            page = addFontSize("6", LegendFontSize);
            out.println(page);
            page = addFontSize("7", LegendFontSize);
            out.println(page);
            page = addFontSize("8", LegendFontSize);
            out.println(page);
            page = addFontSize("9", LegendFontSize);
            out.println(page);
            page = addFontSize("10", LegendFontSize);
            out.println(page);
            page = addFontSize("11", LegendFontSize);
            out.println(page);
            page = addFontSize("12", LegendFontSize);
            out.println(page);
            page = addFontSize("13", LegendFontSize);
            out.println(page);
            page = addFontSize("14", LegendFontSize);
            out.println(page);
            page = addFontSize("15", LegendFontSize);
            out.println(page);
            page = addFontSize("16", LegendFontSize);
            out.println(page);
            page = addFontSize("17", LegendFontSize);
            out.println(page);
            page = addFontSize("18", LegendFontSize);
            out.println(page);
            page = addFontSize("19", LegendFontSize);
            out.println(page);
            page = addFontSize("20", LegendFontSize);
            out.println(page);
            page = addFontSize("21", LegendFontSize);
            out.println(page);
            page = addFontSize("22", LegendFontSize);
            out.println(page);
            page = addFontSize("23", LegendFontSize);
            out.println(page);
            page = addFontSize("24", LegendFontSize);
            out.println(page);
            page = addFontSize("25", LegendFontSize);
            out.println(page);
            page = addFontSize("26", LegendFontSize);
            out.println(page);
            page = addFontSize("27", LegendFontSize);
            out.println(page);
            page = addFontSize("28", LegendFontSize);
            out.println(page);
            page = addFontSize("29", LegendFontSize);
            out.println(page);
            page = addFontSize("30", LegendFontSize);
            out.println(page);

            out.println("</SELECT><br></font>");

            out.println("</td></tr><tr><td>");
            out.println("<font size=2>" + (String)resourceTable.get("fontTypeLabel"));
            out.println("</td><td>");
            out.println("<input type=radio name=LegendFontType value=\"0\"");
            // Unlike the title block, these checks call String.compareTo directly on
            // LegendFontType, so that decoded slot must hold a non-null string at this point.
            if (LegendFontType.compareTo("0") == 0) { out.println(" checked "); }
            out.println("><font size=2>" + (String)resourceTable.get("plain") + "</font><br>");
            out.println("</td><td>");
            out.println("<input type=radio name=LegendFontType value=\"1\"");
            if (LegendFontType.compareTo("1") == 0) { out.println(" checked "); }
            out.println("><font size=2>" + (String)resourceTable.get("bold") + "</font><br>");
            out.println("</td></tr><tr><td></td><td>");
            out.println("<input type=radio name=LegendFontType value=\"2\"");
            if (LegendFontType.compareTo("2") == 0) { out.println(" checked "); }
            out.println("><font size=2>" + (String)resourceTable.get("italic") + "</font><br>");
            out.println("</td><td>");
            out.println("<input type=radio name=LegendFontType value=\"3\"");
            if (LegendFontType.compareTo("3") == 0) { out.println(" checked "); }
            out.println("><font size=2>" + (String)resourceTable.get("boldAndItalic") + "</font><br>");
            out.println("</td></tr></table></font>");
            out.println("<br>");

            //------   Add legend color  -------------------

            out.println("<b><font size=2>" + (String)resourceTable.get("legendColorLabel") + "</b></font><br>");

            // The color grid has 8 rows: 7 rows of 16 swatches and a final row of 10, for 122
            // cells. Each GFunctions.addColor call receives the swatch's hex string, the field
            // name LegendColor, and the stored color, and its returned markup is printed in turn.
            out.println("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><TR>");

            // All swatches share the field name LegendColor, so the submitted form carries a
            // single legend color value.
            page = GFunctions.addColor("FF0000", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("FFFF00", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("00FF00", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("00FFFF", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("0000FF", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("FF00FF", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("FFFFFF", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("E6E6E6", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("D9D9D9", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("CCCCCC", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("BFBFBF", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("B3B3B3", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("A6A6A6", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("999999", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("8C8C8C", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("808080", "LegendColor", LegendColor);
            out.println(page);

            // A row break is emitted after every 16 swatches; changing how many calls a row has
            // changes the grid's shape.
            out.println("</TR><TR>");

            page = GFunctions.addColor("C40026", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("FFEB00", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("008740", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("00A1DC", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("1C0B5A", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("C50067", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("737373", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("666666", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("595959", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("4D4D4D", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("404040", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("333333", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("262626", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("1A1A1A", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("0D0D0D", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("000000", "LegendColor", LegendColor);
            out.println(page);

            out.println("</TR><TR>");

            page = GFunctions.addColor("F09A76", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("F6B280", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("FDCA8A", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("FFF09E", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("D1DF9C", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("B3D39B", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("96C79A", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("94CAC7", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("8ECDF0", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("8FA7D1", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("8F92C0", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("8E7FB0", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("A586B3", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("BE8EB5", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("ED9DB9", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("EF9C99", "LegendColor", LegendColor);
            out.println(page);

            out.println("</TR><TR>");

            page = GFunctions.addColor("E16745", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("ED8F4E", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("F7B357", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("FFEC67", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("B8D26B", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("8CC06C", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("5AAD6D", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("57B1AF", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("4CB5E8", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("5984BD", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("5C6AA6", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("5D4D8D", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("815490", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("A35B92", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("E06897", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("E16871", "LegendColor", LegendColor);
            out.println(page);

            out.println("</TR><TR>");

            // Several colors in this row, such as C40026 and FFEB00, also appear in the second
            // row. A stored color equal to one of them is therefore passed as the current value to
            // both calls.
            page = GFunctions.addColor("C40026", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("DC6000", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("EC9800", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("FFEB00", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("92C000", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("4DA619", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("008740", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("008F93", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("00A0DD", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("0063A4", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("003D84", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("1C0B5A", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("53005D", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("7C0060", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("C50067", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("C5004C", "LegendColor", LegendColor);
            out.println(page);

            out.println("</TR><TR>");

            page = GFunctions.addColor("800019", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("903F01", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("9A6400", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("AA9D00", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("5F7D00", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("326C11", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("00582A", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("005D60", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("006890", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("00416B", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("002856", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("13053B", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("36003D", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("51003F", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("810043", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("810032", "LegendColor", LegendColor);
            out.println(page);

            out.println("</TR><TR>");

            page = GFunctions.addColor("5B0012", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("672D01", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("6E4700", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("797000", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("445900", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("244D0C", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("003F1E", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("004345", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("004A67", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("002E4D", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("001D3E", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("0D052A", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("27002B", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("3A002D", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("5C0030", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("5C0023", "LegendColor", LegendColor);
            out.println(page);

            out.println("</TR><TR>");

            // The last row holds only 10 swatches, so it is shorter than the rows above it.
            page = GFunctions.addColor("C9B49A", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("9C8772", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("736152", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("504139", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("322926", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("C79F6D", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("A67E4E", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("896235", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("6E4A20", "LegendColor", LegendColor);
            out.println(page);
            page = GFunctions.addColor("56350D", "LegendColor", LegendColor);
            out.println(page);

            // Closes the color table; the rows above must stay balanced with the TR tags emitted
            // between them.
            out.println("</tr> </table><br><br>");

            //------   Display action buttons at bottom of screen ---------------------

            out.println("<a name=bottom>");
            // Submitting posts every field above, together with the hidden Report and ReportName
            // fields, to ShowPreviewGraph.
            out.println("<input type=\"submit\" value=\"" + (String)resourceTable.get("preview") +"\"></a>");

            out.println("<font size=2><A href=#Top>" + (String)resourceTable.get("top") + "</a>");
            out.println("</font></form></body></html>");
            // Closes the response writer, so nothing can be added to the page after this point.
            out.close();
        } else {
            // A relative redirect, sent only when setup failed; at that point no body has been
            // written, so the redirect can still be sent.
            res.sendRedirect("WinReload");
        }
    }

    /* Builds an OPTION entry for a font name select list. */
    public StringBuffer
        addFontName(String fontName, String localFontName, String FontSelected)
    {
        StringBuffer page = new StringBuffer();

        page.append("<OPTION ");

        // The match test uses servletLocaleBundle.compareTo, so that field must already be set by
        // doGet. For example, with FontSelected "Serif" and fontName "Serif" the element starts
        // <OPTION  selected  value="Serif">, and the extra spaces do not matter in HTML.
        if (servletLocaleBundle.compareTo(FontSelected, fontName) == 0) {
            page.append(" selected ");
        }
        // The value is the fixed font name and the text is the localized label; both are written
        // without escaping.
        page.append(" value=\"" + fontName + "\">" + localFontName + "</OPTION>");

        return page;
    }

    /**
     * Builds one size OPTION whose value and label are both fontSize. For example,
     * addFontSize("12", "12") returns <OPTION  selected  value="12">12</OPTION>, and with "14"
     * stored it returns <OPTION  value="12">12</OPTION>.
     */
    public StringBuffer
        addFontSize(String fontSize, String SizeSelected)
    {
        StringBuffer page = new StringBuffer();

        page.append("<OPTION ");

        // This uses the same comparison helper as addFontName, so it also relies on doGet having
        // set servletLocaleBundle.
        if (servletLocaleBundle.compareTo(SizeSelected, fontSize) == 0) {
            page.append(" selected ");
        }
        page.append(" value=\"" + fontSize + "\">" + fontSize + "</OPTION>");

        return page;
    }

    /* Escapes a value for use inside a quoted HTML attribute; null becomes "null". */
    private static String escapeHtml(String value)
    {
        // The argument is declared String, so String.valueOf resolves to the Object overload,
        // which is what turns null into the text "null".
        String text = String.valueOf(value);
        StringBuffer escaped = new StringBuffer();

        // Each character is checked exactly once, so the output is escaped a single time; for
        // example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. Text that is already escaped gets
        // escaped again, so "&amp;" becomes "&amp;amp;", and callers must pass raw text.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                // Encoding the single quote as well keeps the value intact even if it is placed
                // inside a single-quoted attribute.
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }

        // Returns an immutable String built from the buffer; characters not listed above are
        // copied through unchanged.
        return escaped.toString();
    }

}
