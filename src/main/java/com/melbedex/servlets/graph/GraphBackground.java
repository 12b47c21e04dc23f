/*
 * Serves one HTML page, for GET and POST alike, on which the user picks a graph background: a
 * begin and an end gradient color, a gradient orientation and whether grid lines show. doGet first
 * builds a ServletLocaleBundle from the response, the request and two resource bundle names; that
 * object fills resourceTable with localized strings and supplies the session, the writer and the
 * locale, and a NullPointerException during this setup sends the client to WinReload instead of
 * the page. The current choices come from the session attribute GraphOptions, decoded by
 * GFunctions.decodeAllOptions into an array whose slots 2 to 7 drive the pre-selection of palette
 * entries, radio buttons and the checkbox. The ReportName and Report request parameters are passed
 * on, escaped by escapeHtml, as hidden inputs of a form that posts to ShowPreviewGraph, and two
 * fixed sample applet charts are written between the heading and the choices.
 */
package com.melbedex.servlets.graph;

import com.melbedex.util.GFunctions;
import com.melbedex.util.ServletLocaleBundle;
import com.melbedex.util.SetupHome;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Per-request state lives in instance fields rather than locals; SingleThreadModel makes the
 * container hand an instance at most one request at a time, which is what keeps two requests from
 * overwriting each other's session, writer and bundle.
 */
public class GraphBackground extends HttpServlet implements SingleThreadModel {
  /**
   * Rebuilt at the start of every doGet; besides setup it is used for string comparisons through
   * compareTo, where a result of 0 is treated as a match.
   */
  private ServletLocaleBundle servletLocaleBundle;
  /**
   * Localized strings keyed by names such as title, background and topToBottom; a key missing from
   * both bundles yields null, which the string concatenation and println calls below print as the
   * text null.
   */
  private Hashtable resourceTable;
  /**
   * Taken from the locale bundle; read for the GraphOptions attribute and handed to
   * SetupHome.doLine.
   */
  private HttpSession session;
  /**
   * Writer for the whole page; closed at the end of a successful doGet.
   */
  private PrintWriter out;
  /**
   * Set on every request before it is read, so a failure on one request does not carry over to the
   * next one on the same instance.
   */
  private boolean abort;

  /**
   * No setup here; every field is assigned inside doGet.
   */
  public GraphBackground() {}

  /**
   * Delegates so the page renders the same whether it is reached by a link or by a posted form.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    // Both request parameters and session state are read identically for either method.
    doGet(req, res);
  }

  /**
   * Builds the page in one pass, strictly in order: setup, parameter collection, header and
   * navigation line, form with hidden fields, sample charts, the two palettes, orientation radios,
   * grid checkbox and submit button.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    // Context path of the web application, used as the prefix of the form action and the applet
    // archive; it is the empty string when the application is deployed at the root context, so the
    // paths start directly with /servlet and /chart.
    String company = null;
    // Stays null if setup fails, but it is only read on the non-abort path, where setup assigned
    // it.
    Locale locale = null;

    // These things need to be done BEFORE the header is printed
    try {
        // A fresh table per request, so no string loaded during an earlier request remains in it.
        resourceTable = new Hashtable();

        // Every key looked up below, such as solidColor, gradient or rightToLeft, has to come from
        // one of these two bundles.
        String [] propsFiles = {
                                "resources.com.melbedex.servlets.graph.GraphBackground",
                                "resources.com.melbedex.servlets.graph.Options"
                               };

        // The session, writer and locale are all obtained from this object rather than from the
        // request and response directly, so it must be constructed before any of them is used.
        servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, propsFiles);
        session = servletLocaleBundle.getSession();
        out = servletLocaleBundle.getPrintWriter();
        locale = servletLocaleBundle.getLocale();
        // Read inside the try so it is assigned only together with the other setup values.
        company = req.getContextPath();
        // Reached only when every setup call above returned without a NullPointerException.
        abort = false;
    } catch (java.lang.NullPointerException npe) {
        // Only NullPointerException is caught here; any other exception from setup propagates out
        // of doGet.
        abort = true;
    }

    // If the language file could not be loaded, these things will be null.
    if (!abort) {
        // Printed inside the TITLE element; prints null when the key is missing.
        String      title = (String) resourceTable.get("title");
        String      reportType = null;
        // The user's stored graph settings as one string in the session; all settings shown on the
        // page are decoded from it.
        String      GraphOptions = (String) session.getAttribute("GraphOptions");

        // Sized to 100 slots, but only indices 2 through 7 are read below; any of those that
        // decodeAllOptions leaves unset stays null.
        String []  Options = new String[100];
        // Fills the array in place; the return value, if any, is not used.
        GFunctions.decodeAllOptions(GraphOptions, Options);
        // BaseHeight and BaseWidth are not used on this page except as arguments to
        // SetupHome.doLine.
        String      BaseHeight = Options[2];
        String      BaseWidth = Options[3];
        // Begin (slot 4) and End (slot 5) are passed to every palette entry of the matching table,
        // Orientation (slot 6) selects a radio button and Grid (slot 7) decides the checkbox.
        String      Begin = Options[4];
        String      End = Options[5];
        String      Orientation = Options[6];
        String      Grid = Options[7];

        // Holds up to 100 report names collected from repeated ReportName parameters; only the
        // first numReports entries are meaningful.
        String []  Reports = new String[100];
        // Stays 0 when the request has no ReportName parameter, in which case no hidden ReportName
        // inputs are written.
        int         numReports = 0;

        // Output starts only after setup succeeded, so the redirect in the else branch is never
        // preceded by page content.
        out.println("<HTML><HEAD><TITLE>");
        out.println(title);
        out.println("</TITLE>");
        out.println("<BODY>");

        // Reused below as the holder for each StringBuffer returned by SetupHome.doLine and
        // GFunctions.addColor.
        StringBuffer page = new StringBuffer();

        // Go through the parameter list
        for (Enumeration values = ((ServletRequest) req).getParameterNames(); values.hasMoreElements() ;) {
          // Parameter names come in whatever order getParameterNames yields; only ReportName and
          // Report are acted on and every other parameter is ignored.
          String name = (String) values.nextElement();
          // Names are compared through the locale bundle's compareTo, where 0 means equal.
          if (servletLocaleBundle.compareTo(name, "ReportName") == 0) {
             // Can have multiple values
             boolean gotIt = false;
             // Index into both the parameter values and Reports; after the loop it equals the
             // number of names copied.
             short t = 0;
             // Copies values until an index runs past the end: with values a, b and c,
             // Reports[0..2] are filled, reading index 3 throws ArrayIndexOutOfBoundsException,
             // the catch ends the loop and t stays 3. If more than 100 values arrive, writing
             // Reports[100] throws instead and t stops at 100.
             while (!gotIt) {
                 try {
                     // getParameterValues is called again on every pass, so the same array is
                     // re-read for each index.
                     Reports[t] = (String) ((ServletRequest) req).getParameterValues(name)[t];
                     t++;
                 } catch (Exception e) {
                     gotIt = true;
                 }
             }
             // Recorded after the loop so later code writes exactly the copied names; the Report
             // parameter handled next keeps only its first value, and reportType stays null when
             // no Report parameter is present.
             numReports = t;
          } else if (servletLocaleBundle.compareTo(name, "Report") == 0) {
             // Can only have one value
             reportType = (String) ((ServletRequest) req).getParameterValues(name)[0];
          }
        }

        // Passes the collected report names, the label Back, the base height and width from the
        // stored options, the context path and the session; the returned StringBuffer is printed
        // as is before the form opens.
        page = SetupHome.doLine(Reports, numReports, "Back", null, BaseHeight, BaseWidth, company, session);
        out.println(page);

        // encodeURL may append the session id to the action when the client does not accept
        // cookies, so the next servlet can still find the same session.
        out.println("<form action=" + res.encodeURL(company + "/servlet/ShowPreviewGraph") + " method=POST>");
        // Forwards the single Report value; when the request had none, escapeHtml turns the null
        // into the literal text null.
        out.println("<input type=hidden name=Report value=\"" + escapeHtml(reportType) + "\">");
        // One hidden input per collected name, in the order they were read, so ShowPreviewGraph
        // receives the same repeated ReportName list this page received.
        for (int t = 0; t < numReports; t++) {
          out.println("<input type=hidden name=ReportName value=\"" + escapeHtml(Reports[t]) + "\">");
        }

        // Its getTime value, milliseconds since the epoch, becomes part of each applet name,
        // written as m followed by that number.
        Date newTime = new Date();

        // The Bottom link targets the anchor written just before the submit button, letting the
        // user skip the long palettes.
        out.println("<font size=6>" + (String) resourceTable.get("background") + "</font>&nbsp;<font size=2><A href=#Bottom>" + (String) resourceTable.get("bottom") + "</a></font></br>");
        // Printed unescaped, so any markup inside the localized instructions string is rendered as
        // HTML.
        out.println("<font size=2>" + (String) resourceTable.get("instructions") + "</font>");

        // Two equal columns hold the two sample charts side by side, and a third zero-width cell
        // follows later.
        out.println("<table width=100><tr><td width=50% align=middle>");

        // GRAPH
        out.println("<applet name=m" + newTime.getTime() + " code=\"GraphApplet.class\"");
        // The applet jar is looked up under the application's context path, for example
        // /chart/GraphChart.jar when the context path is empty.
        out.println(" archive=\"" + company + "/chart/GraphChart.jar\" width=175 height=150>");
        out.println("<!-- Set Locale Parameter -->"); 
        // Passed as language and country joined by a comma; Locale.US gives en,US, while a locale
        // with no country gives en followed by a bare comma because getCountry returns an empty
        // string.
        out.println("<param name=\"locale\" value=\"" + locale.getLanguage() + "," + locale.getCountry() + "\">");
        out.println("<!-- Definition of applet properties -->");
        out.println("<param name=\"borderon\" value=\"yes\">");
        out.println("<param name=\"bordercolor\" value=\"000000\">");
        out.println("<!-- DEFINITION OF CHART PROPERTIES-->");
        // Four category labels, matched one to one by the four series values further down.
        out.println("<param name=\"labels\" value=\"1,2,3,4\">");  
        // Both ends of the gradient are the same value, so this chart's background has no visible
        // gradient; its title comes from the solidColor key.
        out.println("<param name=\"gradientcolors\" value=\"cccccc,cccccc\">");
        // With identical end colors the orientation value has no visible effect here; it is kept
        // the same as in the second chart.
        out.println("<param name=\"gradientorientation\" value=\"1\">");
        // The localized title is inserted without escaping, so a double quote in the resource text
        // would end the attribute early.
        out.println("<param name=\"title\" value=\"" + (String) resourceTable.get("solidColor") + "\">");  
        out.println("<param name=\"titlefont\" value=\"Dialog,14,1\">"); 
        out.println("<!-- font name, font size and font style -->");
        out.println("<param name=\"titlecolor\" value=\"0000ff\">");
        out.println("<param name=\"3d\" value=\"yes\">");
        out.println("<param name=\"tooltipson\" value=\"yes\">");
        // Grid lines are switched on in both samples regardless of the Grid option read from the
        // session.
        out.println("<param name=\"graphset0_gridon\" value=\"yes\">");

        out.println("<param name=\"draggable\" value=\"yes\">");
        out.println("<param name=\"horizontal\" value=\"no\">");
        out.println("<!-- DEFINITION OF LEGEND PROPERTIES--> ");
        out.println("<param name=\"legendFont\" value=\"SansSerif,10,1\">");
        out.println("<param name=\"legendOrientation\" value=\"1\"> <!-- 0 - vertical");
        out.println("<param name=\"legendPosition\" value=\"1\"> <!-- 0 - right");
        out.println("<param name=\"legendbackcolor\" value=\"99ffcc\">");
        out.println("<param name=\"legendColor\" value=\"ff0000\">");

        out.println("<!-- DEFINITION OF VALUES FORMAT -->");

        out.println("<!-- DEFINITION OF TOOLTIP PROPERTIES -->");
        out.println("<param name=\"tooltiplabel\" value=\" \">");
        out.println("<param name=\"tooltipfont\" value=\"Dialog,12,1\">");
        out.println("<param name=\"tooltipcolor\" value=\"ff0000\">");
        out.println("<param name=\"tooltipbackcolor\" value=\"ffffff\">");

        out.println("<!-- DEFINITION OF X AXIS PROPERTIES -->");
        out.println("<param name=\"graphset0_xaxiscolor\" value=\"0000ff\">");
        out.println("<param name=\"graphset0_xaxis3dcolor\" value=\"ffcc99\">");

        out.println("<!-- DEFINITION OF Y AXIS PROPERTIES -->");
        out.println("<param name=\"graphset0_yaxiscolor\" value=\"0000ff\">"); 
        out.println("<param name=\"graphset0_yaxis3dcolor\" value=\"ffcc99\">"); 
        out.println("<param name=\"tooltipopaque\" value=\"yes\">");

        out.println("<!-- DEFINITION OF SERIES PROPERTIES -->");
        // The series value packs type, label and color separated by commas: here a bar series
        // named by the dataSeries resource.
        out.println("<param name=\"serie1\" value=\"bar," + (String) resourceTable.get("dataSeries") + ",009900\">");
        // Fixed sample data, 2, 20, 6 and 9 for labels 1 to 4; neither chart reads any report
        // data.
        out.println("<param name=\"serie1_values\" value=\"2,20,6,9\">");
        out.println("<param name=\"serie1_width\" value=\"15\">");
        // Ends the first sample; everything from the locale parameter down was written in the same
        // order for the second one.
        out.println("</applet>");

        // Moves to the second column for the gradient sample.
        out.println("</td><td width=50% align=middle>");

        // GRAPH
        out.println("<applet name=m" + newTime.getTime() + " code=\"GraphApplet.class\"");
        // Same jar and size as the first applet, so only the parameters that follow tell the two
        // apart.
        out.println(" archive=\"" + company + "/chart/GraphChart.jar\" width=175 height=150>");
        out.println("<!-- Set Locale Parameter -->"); 
        out.println("<param name=\"locale\" value=\"" + locale.getLanguage() + "," + locale.getCountry() + "\">");
        out.println("<!-- Definition of applet properties -->");
        out.println("<param name=\"borderon\" value=\"yes\">");
        out.println("<param name=\"bordercolor\" value=\"000000\">");
        out.println("<!-- DEFINITION OF CHART PROPERTIES-->");
        out.println("<param name=\"labels\" value=\"1,2,3,4\">");  
        // Two different end colors, so unlike the first sample this background blends from one to
        // the other.
        out.println("<param name=\"gradientcolors\" value=\"e6e6fa,bebebe\">");
        // 0 = top to bottom
        // 1 = bottom to top
        // 2 = left to right
        // 3 = right to left
        out.println("<param name=\"gradientorientation\" value=\"1\">");
        // Titled from the gradient key, where the first sample used solidColor.
        out.println("<param name=\"title\" value=\"" + (String) resourceTable.get("gradient") + "\">");  
        out.println("<param name=\"titlefont\" value=\"Dialog,14,1\">"); 
        out.println("<!-- font name, font size and font style -->");
        out.println("<param name=\"titlecolor\" value=\"0000ff\">");
        out.println("<param name=\"3d\" value=\"yes\">");
        out.println("<param name=\"tooltipson\" value=\"yes\">");
        out.println("<param name=\"graphset0_gridon\" value=\"yes\">");

        out.println("<param name=\"draggable\" value=\"yes\">");
        out.println("<param name=\"horizontal\" value=\"no\">");
        out.println("<!-- DEFINITION OF LEGEND PROPERTIES--> ");
        out.println("<param name=\"legendFont\" value=\"SansSerif,10,1\">");
        out.println("<param name=\"legendOrientation\" value=\"1\"> <!-- 0 - vertical");
        out.println("<param name=\"legendPosition\" value=\"1\"> <!-- 0 - right");
        out.println("<param name=\"legendbackcolor\" value=\"99ffcc\">");
        out.println("<param name=\"legendColor\" value=\"ff0000\">");

        out.println("<!-- DEFINITION OF VALUES FORMAT -->");

        out.println("<!-- DEFINITION OF TOOLTIP PROPERTIES -->");
        out.println("<param name=\"tooltiplabel\" value=\" \">");
        out.println("<param name=\"tooltipfont\" value=\"Dialog,12,1\">");
        out.println("<param name=\"tooltipcolor\" value=\"ff0000\">");
        out.println("<param name=\"tooltipbackcolor\" value=\"ffffff\">");

        out.println("<!-- DEFINITION OF X AXIS PROPERTIES -->");
        out.println("<param name=\"graphset0_xaxiscolor\" value=\"0000ff\">");
        out.println("<param name=\"graphset0_xaxis3dcolor\" value=\"ffcc99\">");

        out.println("<!-- DEFINITION OF Y AXIS PROPERTIES -->");
        out.println("<param name=\"graphset0_yaxiscolor\" value=\"0000ff\">"); 
        out.println("<param name=\"graphset0_yaxis3dcolor\" value=\"ffcc99\">"); 
        out.println("<param name=\"tooltipopaque\" value=\"yes\">");

        out.println("<!-- DEFINITION OF SERIES PROPERTIES -->");
        // A line series here, where the first sample used a bar series; the label and color are
        // the same.
        out.println("<param name=\"serie1\" value=\"line," + (String) resourceTable.get("dataSeries") + ",009900\">");
        out.println("<param name=\"serie1_values\" value=\"2,20,6,9\">");
        out.println("<param name=\"serie1_width\" value=\"15\">"); 
        // Closes the second sample; its parameters otherwise repeat the first chart's, apart from
        // the colors, title and series type noted above.
        out.println("</applet>");

        // The trailing zero-width cell closes the row that holds both samples.
        out.println("</td><td width=0%></td></tr></table>");

        // BEGIN GRADIENT COLOR
        out.println("<br><br><b><font size=2>" + (String) resourceTable.get("beginGradientColorLabel") + "</b></font><br>");
        // Opens the begin-color palette table; each row below is filled by addColor results
        // printed one after another.
        out.println("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><TR>");

        // Each call gets a hex value, the field name BeginGradient and the stored Begin value from
        // slot 4, and returns a StringBuffer printed straight into the current row; the same
        // second and third arguments go to every entry of this table.
        page = GFunctions.addColor("FF0000", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("FFFF00", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("00FF00", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("00FFFF", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("0000FF", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("FF00FF", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("FFFFFF", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("E6E6E6", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("D9D9D9", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("CCCCCC", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("BFBFBF", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("B3B3B3", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("A6A6A6", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("999999", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("8C8C8C", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("808080", "BeginGradient", Begin);
        out.println(page);

        // Row break; the palette has seven rows of 16 entries and a final row of 10, 122 calls in
        // all.
        out.println("</TR><TR>");

        // Several values in this row, such as C40026, FFEB00, 008740, 1C0B5A and C50067, appear
        // again in the fifth row; each occurrence is a separate call with identical arguments, so
        // both are printed.
        page = GFunctions.addColor("C40026", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("FFEB00", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("008740", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("00A1DC", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("1C0B5A", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("C50067", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("737373", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("666666", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("595959", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("4D4D4D", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("404040", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("333333", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("262626", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("1A1A1A", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("0D0D0D", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("000000", "BeginGradient", Begin);
        out.println(page);

        // Third row of 16 entries.
        out.println("</TR><TR>");

        page = GFunctions.addColor("F09A76", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("F6B280", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("FDCA8A", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("FFF09E", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("D1DF9C", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("B3D39B", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("96C79A", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("94CAC7", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("8ECDF0", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("8FA7D1", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("8F92C0", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("8E7FB0", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("A586B3", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("BE8EB5", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("ED9DB9", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("EF9C99", "BeginGradient", Begin);
        out.println(page);

        // Fourth row of 16 entries.
        out.println("</TR><TR>");

        page = GFunctions.addColor("E16745", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("ED8F4E", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("F7B357", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("FFEC67", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("B8D26B", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("8CC06C", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("5AAD6D", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("57B1AF", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("4CB5E8", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("5984BD", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("5C6AA6", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("5D4D8D", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("815490", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("A35B92", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("E06897", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("E16871", "BeginGradient", Begin);
        out.println(page);

        out.println("</TR><TR>");

        // Fifth row; it starts with the same value as the second row.
        page = GFunctions.addColor("C40026", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("DC6000", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("EC9800", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("FFEB00", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("92C000", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("4DA619", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("008740", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("008F93", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("00A0DD", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("0063A4", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("003D84", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("1C0B5A", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("53005D", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("7C0060", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("C50067", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("C5004C", "BeginGradient", Begin);
        out.println(page);

        // Sixth row of 16 entries.
        out.println("</TR><TR>");

        page = GFunctions.addColor("800019", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("903F01", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("9A6400", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("AA9D00", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("5F7D00", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("326C11", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("00582A", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("005D60", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("006890", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("00416B", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("002856", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("13053B", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("36003D", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("51003F", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("810043", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("810032", "BeginGradient", Begin);
        out.println(page);

        // Seventh and last full row of 16 entries.
        out.println("</TR><TR>");

        page = GFunctions.addColor("5B0012", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("672D01", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("6E4700", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("797000", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("445900", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("244D0C", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("003F1E", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("004345", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("004A67", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("002E4D", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("001D3E", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("0D052A", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("27002B", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("3A002D", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("5C0030", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("5C0023", "BeginGradient", Begin);
        out.println(page);

        out.println("</TR><TR>");

        // Final row with only 10 entries, so it is shorter than the rows above it.
        page = GFunctions.addColor("C9B49A", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("9C8772", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("736152", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("504139", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("322926", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("C79F6D", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("A67E4E", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("896235", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("6E4A20", "BeginGradient", Begin);
        out.println(page);

        page = GFunctions.addColor("56350D", "BeginGradient", Begin);
        out.println(page);

        // Closes the begin palette before the end palette starts.
        out.println("</tr> </table><br><br>");

        // Heading for the second palette, taken from the endGradientColorLabel resource.
        out.println("<b><font size=2>" + (String) resourceTable.get("endGradientColorLabel") + "</b></font><br>");
        // Same table layout as the begin palette, so both grids line up the same way.
        out.println("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><TR>");

        // Repeats the begin palette's 122 values in the same order, but with the field name
        // EndGradient and the stored End value from slot 5; a value added to one palette does not
        // appear in the other unless it is added to both lists.
        page = GFunctions.addColor("FF0000", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("FFFF00", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("00FF00", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("00FFFF", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("0000FF", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("FF00FF", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("FFFFFF", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("E6E6E6", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("D9D9D9", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("CCCCCC", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("BFBFBF", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("B3B3B3", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("A6A6A6", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("999999", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("8C8C8C", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("808080", "EndGradient", End);
        out.println(page);

        // Second row; the same repeated values as in the begin palette occur here and again in the
        // fifth row.
        out.println("</TR><TR>");

        page = GFunctions.addColor("C40026", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("FFEB00", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("008740", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("00A1DC", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("1C0B5A", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("C50067", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("737373", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("666666", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("595959", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("4D4D4D", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("404040", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("333333", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("262626", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("1A1A1A", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("0D0D0D", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("000000", "EndGradient", End);
        out.println(page);

        // Third row of 16 entries, matching the begin palette's third row.
        out.println("</TR><TR>");

        page = GFunctions.addColor("F09A76", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("F6B280", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("FDCA8A", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("FFF09E", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("D1DF9C", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("B3D39B", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("96C79A", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("94CAC7", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("8ECDF0", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("8FA7D1", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("8F92C0", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("8E7FB0", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("A586B3", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("BE8EB5", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("ED9DB9", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("EF9C99", "EndGradient", End);
        out.println(page);

        // Fourth row of 16 entries.
        out.println("</TR><TR>");

        page = GFunctions.addColor("E16745", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("ED8F4E", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("F7B357", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("FFEC67", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("B8D26B", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("8CC06C", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("5AAD6D", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("57B1AF", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("4CB5E8", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("5984BD", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("5C6AA6", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("5D4D8D", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("815490", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("A35B92", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("E06897", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("E16871", "EndGradient", End);
        out.println(page);

        // Fifth row, starting with C40026 as in the begin palette.
        out.println("</TR><TR>");

        page = GFunctions.addColor("C40026", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("DC6000", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("EC9800", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("FFEB00", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("92C000", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("4DA619", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("008740", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("008F93", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("00A0DD", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("0063A4", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("003D84", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("1C0B5A", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("53005D", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("7C0060", "EndGradient", End); 
        out.println(page);

        page = GFunctions.addColor("C50067", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("C5004C", "EndGradient", End);
        out.println(page);

        // Sixth row of 16 entries.
        out.println("</TR><TR>");

        page = GFunctions.addColor("800019", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("903F01", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("9A6400", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("AA9D00", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("5F7D00", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("326C11", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("00582A", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("005D60", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("006890", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("00416B", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("002856", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("13053B", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("36003D", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("51003F", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("810043", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("810032", "EndGradient", End);
        out.println(page);

        // Seventh row of 16 entries.
        out.println("</TR><TR>");

        page = GFunctions.addColor("5B0012", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("672D01", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("6E4700", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("797000", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("445900", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("244D0C", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("003F1E", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("004345", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("004A67", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("002E4D", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("001D3E", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("0D052A", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("27002B", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("3A002D", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("5C0030", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("5C0023", "EndGradient", End);
        out.println(page);

        out.println("</TR><TR>");

        // Last row of 10 entries, matching the begin palette's final row.
        page = GFunctions.addColor("C9B49A", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("9C8772", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("736152", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("504139", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("322926", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("C79F6D", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("A67E4E", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("896235", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("6E4A20", "EndGradient", End);
        out.println(page);

        page = GFunctions.addColor("56350D", "EndGradient", End);
        out.println(page);

        // Closes the end palette; the orientation choices follow.
        out.println("</tr> </table><br><br>");

        // ORIENTATION
        out.println("<b><font size=2><font size=2>" + (String) resourceTable.get("gradientOrientationLabel") + "</b></font><br>");

        // 0 = top to bottom
        // 1 = bottom to top
        // 2 = left to right
        // 3 = right to left
        out.print("<input type=radio name=Orientation value=\"0\"");
        // A button is marked checked only when compareTo returns 0 against its value; if the
        // stored Orientation matches none of 0 to 3, no button starts checked and the form sends
        // no Orientation until the user picks one.
        if (servletLocaleBundle.compareTo(Orientation, "0") == 0)
            out.print(" checked ");
        out.println("><font size=2>" + (String) resourceTable.get("topToBottom") + "</font><br>");

        out.print("<input type=radio name=Orientation value=\"1\"");
        // Value 1, bottom to top, is the orientation the gradient sample above uses.
        if (servletLocaleBundle.compareTo(Orientation, "1") == 0)
            out.print(" checked ");
        out.println("><font size=2>" + (String) resourceTable.get("bottomToTop") + "</font><br>");

        out.print("<input type=radio name=Orientation value=\"2\"");
        // Same check against value 2, left to right.
        if (servletLocaleBundle.compareTo(Orientation, "2") == 0)
            out.print(" checked ");
        out.println("><font size=2>" + (String) resourceTable.get("leftToRight") + "</font><br>");

        out.print("<input type=radio name=Orientation value=\"3\"");
        // Same check against value 3, right to left.
        if (servletLocaleBundle.compareTo(Orientation, "3") == 0)
            out.print(" checked ");
        out.println("><font size=2>" + (String) resourceTable.get("rightToLeft") + "</font><br>");

        // GRID
        out.println("<br>");
        // The checkbox has no value attribute, so a browser sends Grid=on when it is ticked and
        // leaves the parameter out when it is not, while the stored option is compared against
        // yes.
        out.print("<b><font size=2>" + (String) resourceTable.get("gridLinesLabel") + "</b></font><br><input type=checkbox name=Grid");
        // Any stored value other than yes, including a null one, leaves the box unticked.
        if (servletLocaleBundle.compareTo(Grid, "yes") == 0)
            out.print(" checked ");
        out.println("><font size=2>" + (String) resourceTable.get("showGridLines") + "</font><br><br>");

        // Target of the Bottom link printed next to the page heading.
        out.println("<a name=Bottom>");
        // Submits every input of the form, hidden report fields included, to ShowPreviewGraph.
        out.println("<input type=\"submit\" value=\"" + (String) resourceTable.get("preview") + "\">");
        // Links back to a Top anchor; none is written by this method itself.
        out.println("&nbsp;<A href=#Top>" + (String) resourceTable.get("top") + "</a>");

        out.println("</form></body></html>");
        // Closing the writer ends the response body, so nothing can be written after this point.
        out.close();
    } else {
        // A relative redirect is resolved against the current request URL, so a request to
        // /app/servlet/GraphBackground is sent to /app/servlet/WinReload; it happens before any
        // output, which keeps the redirect possible.
        res.sendRedirect("WinReload");
    }
  }

  // Escapes a request value for use inside a quoted HTML attribute; null becomes "null".
  private static String escapeHtml(String value) {
    // String.valueOf turns a null argument into the four characters null, so the method never
    // returns null.
    String text = String.valueOf(value);
    // Starts at the input length; the buffer grows as entities make the output longer than the
    // input.
    StringBuilder escaped = new StringBuilder(text.length());
    // Works one character at a time, so each input character is replaced at most once and an
    // entity already in the input is escaped again; for example &lt; becomes &amp;lt;, and a"b<c
    // becomes a&quot;b&lt;c.
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&':  escaped.append("&amp;"); break;
        case '<':  escaped.append("&lt;"); break;
        case '>':  escaped.append("&gt;"); break;
        // The double quote is the character that would otherwise close the value attribute these
        // strings are written into.
        case '"':  escaped.append("&quot;"); break;
        // Single quotes are encoded too, so the result also fits inside a single-quoted attribute.
        case '\'': escaped.append("&#39;"); break;
        // Every other character, including non-ASCII ones, is copied unchanged.
        default:   escaped.append(c);
      }
    }
    // Returns the escaped text; an input with none of the five special characters comes back with
    // the same content.
    return escaped.toString();
  }

}
