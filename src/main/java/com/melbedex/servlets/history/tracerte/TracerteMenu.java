/*
 * Serves an HTML page where the user picks a date and hour window and an optional IP address for a
 * tracerte report, and submits it to the TracerteRoute servlet. POST is handed to GET. GET builds
 * a locale bundle that supplies the session, the writer, the locale and a table of localized
 * labels. It then reads the chosen host's address, port and access from session attributes keyed
 * by the HostName parameter, and lets request parameters override those values and the default
 * dates and hours. After writing the history menu it emits an error table or the form, passing
 * user-supplied values through escapeHtml before they go into quoted attributes. A bundle setup
 * failure redirects to Logon; missing host data or a true result from CFunctions.gotUserIdNew
 * redirects to the error JSP.
 */
package com.melbedex.servlets.history.tracerte;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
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
 * Contains the GUI for the tracerte function.
 */

public class TracerteMenu extends HttpServlet implements SingleThreadModel
{

    /**
     * Built anew on every doGet call; it supplies the session, the writer and the locale, and
     * answers the parameter-name comparisons in the loop.
     */
    private ServletLocaleBundle servletLocaleBundle;
    /**
     * Passed empty to the bundle constructor; the page labels (title, submit, date and hour
     * labels, notes) are later read from it by key.
     */
    private Hashtable resourceTable;
    /**
     * These per-request values live in instance fields, so they rely on SingleThreadModel, under
     * which the container runs only one request at a time in each instance.
     */
    private HttpSession session;
    /**
     * Closed at the end of a successful page, so nothing may be written after that point.
     */
    private PrintWriter out;
    /**
     * Set true when setup or the host lookup fails, or when gotUserIdNew returns true; each later
     * stage runs only while it is false.
     */
    private boolean abort;

    /**
        * @param httpServletRequest HttpServletRequest
        * @param httpServletResponse HttpServletResponse
        * @throws ServletException
        * @throws IOException
        */
    public void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException
    {
        // Both methods produce the same page, so form posts and plain links behave alike.
        doGet(httpServletRequest, httpServletResponse);
    }

    /**
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @throws ServletException
     * @throws IOException
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        // Initialize variables
        String company = null;
        String title = null;
        String datePattern = null;
        String hostName = null;
        String hostAddress = null;
        String hostPort = null;
        String access = null;
        // Used only if no valid port is parsed later, either from the session or from a HostPort
        // parameter.
        short portNum = 5050;
        Locale locale = null;
        // Retrieve the session data
        try
        {
            resourceTable = new Hashtable();
           // Any NullPointerException thrown while building the bundle or reading from it is
           // caught below and ends in a redirect to Logon instead of a page.
           servletLocaleBundle = new ServletLocaleBundle( res, req, resourceTable , "resources.com.melbedex.servlets.history.tracerte.TracerteServlet");
            session = servletLocaleBundle.getSession();
            out = servletLocaleBundle.getPrintWriter();
            company = req.getContextPath();
            locale = servletLocaleBundle.getLocale();
            abort = false;
        }
        catch (NullPointerException npe)
        {
            // abort stays true, so the outer else redirects the browser to the relative URL Logon.
            abort = true;
        }
        if ( !abort )
        {
            title = (String) resourceTable.get( "tracerteServletTitle" );
            // The pattern text is shown next to both date fields as a hint for the expected input
            // format.
            datePattern = Localizer.getShortDatePattern( locale, true );
            // Record the servlet being called in the session
            // and read the Host configuration info
            session.setAttribute("Servlet", "TracerteMenu");
            // The host name is the key prefix for the session attributes; if it is absent, string
            // concatenation makes the keys begin with "null".
            hostName = req.getParameter("HostName");
            try
            {
                // For HostName "alpha" the keys are "alpha-HostAddress", "alpha-Port" and
                // "alpha-Access". getAttribute returns null for a missing key, so toString throws
                // a NullPointerException, which sets abort.
                hostAddress = session.getAttribute(hostName + "-HostAddress").toString();
                hostPort = session.getAttribute(hostName + "-Port").toString();
                // Short.parseShort accepts only -32768 to 32767, so a stored port such as "8080"
                // parses and "70000" does not.
                portNum = Short.parseShort(hostPort);
                access = session.getAttribute(hostName + "-Access").toString();
            }
            catch (NullPointerException npe)
            {
                abort = true;
            }

            // Runs only when all three host attributes were found, and its boolean result becomes
            // the abort flag.
            if ( !abort )
                abort = CFunctions.gotUserIdNew(hostAddress,portNum,session,req);

            // When abort is true here, the else branch redirects to /jsp/reporterror.jsp with the
            // host name and ErrCode -5, through CFunctions.filterURL with the context path.
            if ( !abort )
            {
                // Default to the current date and fixed hours
                String startDate = Localizer.getCurrentLocalShortDate( locale );
                String startHour = "0";
                String endDate = Localizer.getCurrentLocalShortDate( locale );
                String endHour = "3";
                String address = null;
                // Errors
                String[] errors = new String[2];
                // Set only by a bad HostPort parameter; it swaps the whole form for the formatted
                // error table.
                boolean gotError = false;

                // Step thru the parameter values
                Enumeration values = req.getParameterNames();
                String name = null;
                // Parameters are checked in whatever order the container lists them. For each
                // matched name only the first value is used, and it replaces any value taken from
                // the session or from the defaults.
                while (values.hasMoreElements())
                {
                    name = (String)values.nextElement();

                    // A return of 0 counts as a match, and each name falls through the chain until
                    // one branch matches; unknown names are ignored.
                    if ( servletLocaleBundle.compareTo( name, "Host" ) == 0 )
                        hostAddress = req.getParameterValues(name)[0];
                    else
                    if ( servletLocaleBundle.compareTo( name, "Access" ) == 0 )
                        access = req.getParameterValues(name)[0];
                    else
                    if ( servletLocaleBundle.compareTo( name, "HostName" ) == 0 )
                        hostName = req.getParameterValues(name)[0];
                    else
                    if ( servletLocaleBundle.compareTo( name, "HostPort" ) == 0 )
                    {
                        hostPort = req.getParameterValues(name)[0];
                        try
                        {
                            // For example "5050" gives 5050, while "abc" or "40000" throws and is
                            // reported as an invalid port.
                            portNum = Short.parseShort(hostPort);
                        }
                        catch (NumberFormatException nfe)
                        {
                            // errors holds two strings, which are later passed as the first two
                            // arguments of CErrors.formatError.
                            CErrors.invalidPortNumber( errors );
                            gotError = true;
                        }
                    }
                    else
                    if ( servletLocaleBundle.compareTo( name, "StartDate" ) == 0 )
                        startDate = req.getParameterValues(name)[0];
                    else
                    if ( servletLocaleBundle.compareTo( name, "StartHour" ) == 0 )
                        startHour = req.getParameterValues(name)[0];
                    else
                    if ( servletLocaleBundle.compareTo( name, "EndDate" ) == 0 )
                        endDate = req.getParameterValues(name)[0];
                    else
                    if ( servletLocaleBundle.compareTo( name, "EndHour" ) == 0 )
                        endHour = req.getParameterValues(name)[0];
                    else
                    if ( servletLocaleBundle.compareTo( name, "Address" ) == 0 )
                        address = req.getParameterValues(name)[0];
                }

                // Write-out the header
 	            out.println("<html><head><title>" + title + "</title>");

                // Write-out menu
 	            StringBuffer menu = new StringBuffer( 500 );
                // The menu is built into the buffer and then printed, and is written before either
                // the error table or the form.
                Menu.setupHistory( res,
                                   session,
                                   hostName,
                                   title,
                                   false,
                                   null,
                                   null,
                                   menu );
 	            out.println(menu);
 	            // The buffer is emptied and dropped once printed, since nothing else uses it.
 	            menu.setLength( 0 );
 	            menu = null;

                // Table for holding the element selection
 	            StringBuffer page = new StringBuffer();
                // Respond with error or graph selection page
                if ( gotError )
                {
                    // Format the error table
                    page = CErrors.formatError(errors[0], errors[1], "592", company);
                    // Write it out to the client
                    out.println(page);
                }
                else
                {
                    // Select the servlet to respond to submit
                    out.println("<form name=\"graph\" action=" +
                                res.encodeURL(company + "/servlet/TracerteRoute") +
                                " method=GET" + ">");
                    // Hidden host name variable
                    out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeHtml(hostName) + "\">");
                    // Non-tabular portion of page
                    out.println("<center>");
                    out.println("<table cellpadding=0 cellspacing=0 border=0><tr><td>");
                    // Table to hold homogenous group of elements
                    out.println("<table><tr>");
                    // The submit label comes from the resource table; the Graph radio after it is
                    // disabled, so the form can only send ReportType=Report.
                    out.println("<td><input type=\"submit\" value=\"" + (String) resourceTable.get( "submit" ) + "\"></td>");
                      // Horizontal separator
                      out.println("<td width=30>&nbsp;</td>");
                    // Display graph button
                    out.println("<td><INPUT Type=radio name=ReportType value=Graph disabled><small>" + (String) resourceTable.get( "showGraph" ) + "</td>");
                      // Horizontal separator
                      out.println("<td width=50>&nbsp;</td>");
                    // Display report button
                    out.println("<td><INPUT Type=radio name=ReportType value=Report checked><small>" + (String) resourceTable.get( "showReport" ) + "</td>");
                    out.println("</tr></table>");
                    // Table to hold homogenous group of elements
                    out.println("<br><table cellspacing=0 cellpadding=0 border=0><tr>");
                      // Start date label
                      out.println("<td><small>" + (String) resourceTable.get( "startDateLabel" ) + "</td>");
                      // Horizontal separator
                      out.println("<td width=10>&nbsp;</td>");
                    // Start date text box entry field
                    out.println("<td><input type=text size=16 name=StartDate");
                        // Only user-supplied or defaulted values are escaped here, so a quote or
                        // angle bracket in a parameter cannot end the value attribute.
                        if(startDate != null)
                          out.println(" value=\"" + escapeHtml(startDate) + "\"");
                        out.println("></td>");
                      // Horizontal separator
                      out.println("<td width=10>&nbsp;</td>");
                      // Start date pattern
                      out.println("<td><small>" + datePattern + "</small></td>");
                      // Start hour label
                      out.println("</tr><tr><td><small>" + (String) resourceTable.get( "startHourLabel" ) + "</td>");
                      // Horizontal separator
                      out.println("<td width=10>&nbsp;</td>");
                    // Start hour text box entry field
                    out.println("<td><input type=text size=8 name=StartHour");
                        // startHour defaults to "0" unless a StartHour parameter replaced it.
                        if(startHour != null)
                          out.println(" value=\"" + escapeHtml(startHour) + "\"");
                        out.println("></td>");
                      // Horizontal separator
                      out.println("<td width=10>&nbsp;</td>");
                      // Start hour note
                      out.println("<td><small>" + (String) resourceTable.get( "startHourNote" ) + "</small></td></tr>");
                      // End date label
                      out.println("<td><small>" + (String) resourceTable.get( "endDateLabel" ) + "</td>");
                      // Horizontal separator
                      out.println("<td width=10>&nbsp;</td>");
                    // End date text box entry field
                    out.println("<td><input type=text size=16 name=EndDate");
                      // endDate starts as the same current local date as startDate, so by default
                      // the window covers hours 0 to 3 of today.
                      if(endDate != null)
                         out.println(" value=\"" + escapeHtml(endDate) + "\"");
                        out.println("></td>");
                      // Horizontal separator
                      out.println("<td width=10>&nbsp;</td>");
                      // End date pattern
                      out.println("<td><small>" + datePattern + "</small></td></tr>");
                      // End hour label
                      out.println("<tr><td><small>" + (String) resourceTable.get( "endHourLabel" ) + "</td>");
                      // Horizontal separator
                      out.println("<td width=10>&nbsp;</td>");
                    // End hour text box entry field
                    out.println("<td><input type=text size=8 name=EndHour");
                      // If an address has been specified, use 23 as the end hour
                      if(address != null && address.trim().length() != 0)
                          endHour = "23";
                        out.println(" value=\"" + escapeHtml(endHour) + "\"");
                        out.println("></td>");
                      // Horizontal separator
                      out.println("<td width=10>&nbsp;</td>");
                      // End hour note
                      out.println("<td><small>" + (String) resourceTable.get( "endHourNote" ) + "</small></td></tr>");
                    // IP address label
                    out.println("<tr><td><small>" + (String) resourceTable.get( "ipAddressLabel" ) + "</td>");
                      // Horizontal separator
                      out.println("<td width=10>&nbsp;</td>");
                    // Entry field
                    out.println("<td><input type=text size=16 name=Address");
                        if(address != null)
                          out.println(" value=\"" + escapeHtml(address) + "\"");
                        out.println("></td>");
                      // Horizontal separator
                      out.println("<td width=10>&nbsp;</td>");
                      out.println("<td><small>" + (String) resourceTable.get( "ipAddressNote" ) + "</small></td></tr>");
                    out.println("</tr></table></td>");
                      // The form closes here, so the note row below is outside it and sends
                      // nothing when the form is submitted.
                      out.println("</form>");

                    // The note comes from the resource table and is written unescaped, as are the
                    // other labels.
                    out.println("<tr><td><small><br>" + (String) resourceTable.get( "tracerteMenuNote" ) + "</small></td></tr>");
                    out.println("</tr></table>");
                    out.println("</center>");
                }

                // Terminate the page
                out.println("</body></html>");
                // Reached on both the error and the form paths, after the closing tags are
                // written.
                out.close();
            }
            else
                res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" +
                                        hostName + "&ErrCode=" +
                                        -5, company));
        }
        else
            res.sendRedirect( "Logon" );

    }

    /**
     * Encodes text for use inside a quoted HTML attribute value.
     */
    private static String escapeHtml(String s)
    {
        // A null value becomes an empty string, so a missing value gives an empty attribute rather
        // than the text "null".
        if (s == null)
            return "";
        // The starting capacity equals the input length; escaped characters make the output
        // longer, and the buffer grows as needed.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Each character is handled once. For example a"b<c becomes a&quot;b&lt;c, and & is
            // turned into &amp; so existing entities are not read as markup.
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                // Single quotes are escaped as well, so the result is also correct inside
                // single-quoted attributes.
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
