/*
 * Builds a real-time performance page for one monitored host, and both GET and POST take the same
 * path. doGet loads localized labels and reads the host's address, port and access from session
 * attributes keyed by the HostName parameter, then checks the user through
 * CFunctions.gotUserIdNew. It then applies the stored auto-refresh and threshold options, asks
 * Command_6 for the host's resources and Command_41 for their response times and ratings. Each
 * rated entry becomes a row in one of four HTML tables, which writePage prints with summary counts
 * and jump links, or in place of which it prints an error page. Instance fields carry per-request
 * state from doGet into writePage, so writePage relies on doGet having set them first.
 */
package com.melbedex.servlets.monitor;

import com.melbedex.services.protocol.Command_41;
import com.melbedex.services.protocol.Command_6;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.GFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;
import com.melbedex.util.bean.CErrorsBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *  Retrieves response times from the device specified in
 *  HostName.  Gathers the addresses of all available Resources
 *  on that device, then retrieves the current response time of
 *  each one and sorts the resources into tables by rating.
 *  First retrieves the Auto Refresh option and sets the
 *  Refresh header accordingly.
 *
 */
public class RealTimePerformance extends HttpServlet implements SingleThreadModel {
    /**
     * Rebuilt on each request; supplies the locale, the session, the response writer and the
     * string comparison used for the "on" test.
     */
    private ServletLocaleBundle servletLocaleBundle;
    /**
     * Handed to the ServletLocaleBundle constructor and afterwards read by key for every localized
     * label, such as "rating" or "top".
     */
    private Hashtable resourceTable;
    /**
     * Login session taken from the locale bundle; its host-keyed attributes supply the address,
     * port and access used for the commands.
     */
    private HttpSession session;
    /**
     * Response writer shared by doGet and writePage; writePage closes it, so only one page is
     * written per request.
     */
    private PrintWriter out;
    /**
     * Locale-aware formatter for response times, the threshold and the category counts, e.g. 1200
     * prints as "1,200" in a US locale.
     */
    private NumberFormat numberFormatter;
    /**
     * Chooses the outcome of doGet: true after setup fails sends the user to Logon, true after the
     * host lookup or user check sends them to the error page.
     */
    private boolean abort;

    /**
     * POST is answered exactly as GET, so the page reads only request parameters, the session and
     * stored options.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        doGet(req, res);
    }
    // Escapes text for safe output in HTML content and quoted attributes
    private static String escapeHtml (String s) {
        // A null input is returned unchanged, so concatenating the result into HTML yields the
        // text "null".
        if (s == null)
            return s;
        // Capacity starts at the input length and grows as entities expand the output.
        StringBuffer sb = new StringBuffer (s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt (i);
            // Each of the five characters is replaced on every call, so text already escaped is
            // escaped again: "a<b" becomes "a&lt;b", while "&lt;" becomes "&amp;lt;".
            switch (c) {
                case '<': sb.append ("&lt;"); break;
                case '>': sb.append ("&gt;"); break;
                case '&': sb.append ("&amp;"); break;
                case '"': sb.append ("&quot;"); break;
                case '\'': sb.append ("&#39;"); break;
                default: sb.append (c);
            }
        }
        return sb.toString();
    }
    /**
     * Runs setup, checks the session and user, then either renders the rated tables, renders an
     * error page or redirects; every branch ends in a page or a redirect.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String company = null;
        String hostName = null;
        String hostToDo = null;
        String portToDo = null;
        String Access = null;
        String encoding = null;
        // Overwritten by the session port before any command runs; the commands are reached only
        // after that port has parsed.
        short PortIn = 5050;
        // Resource bundle setup
        try {
            // A fresh table per request keeps the labels in the locale of the current request.
            resourceTable = new Hashtable();
            // Keys from both bundles end up in the one table, so monitor labels and auto-refresh
            // labels are looked up the same way.
            String[] resourceList = {
                "resources.com.melbedex.servlets.monitor.Monitor"
                ,"resources.com.melbedex.AutoRefresh"
            };
            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, resourceList);
            numberFormatter = NumberFormat.getNumberInstance(servletLocaleBundle.getLocale());
            session = servletLocaleBundle.getSession();
            out = servletLocaleBundle.getPrintWriter();
            company = req.getContextPath();
            // The field persists on the instance between requests, so it must be reset here before
            // any check sets it.
            abort = false;
        }
        catch (NullPointerException npe) {
            abort = true;
        }
      // Utilize the previous login session
        if (!abort) {
            // Encoding stored by the login session; it is used later to decode HostName before
            // display.
            encoding = session.getAttribute("encoding").toString();
            session.setAttribute ("Servlet", "RealTimePerformance");
            hostName = ((ServletRequest) req).getParameter ("HostName");
            try {
                // Attributes are keyed by the host name with a suffix, e.g. HostName "srv1" reads
                // "srv1-HostAddress", "srv1-Port" and "srv1-Access"; any absent one throws here
                // and aborts.
                hostToDo = session.getAttribute (hostName + "-HostAddress").toString();
                portToDo = session.getAttribute (hostName + "-Port").toString();
                // The stored port text must fit a short, that is -32768 to 32767.
                PortIn = Short.parseShort (portToDo);
                Access = session.getAttribute (hostName + "-Access").toString();
            }
            catch (NullPointerException npe) {
                abort = true;
            }
            // A true result from the user check means abort, and the request goes to the error
            // redirect below.
            if (!abort)
                abort = CFunctions.gotUserIdNew (hostToDo, PortIn, session, req);
            if (!abort) {
                // Defaults used when no stored options exist: auto refresh off, 0 seconds,
                // threshold 250.
                String autoRefreshToDo = "off";
                String refreshToDo = "0";
                String thresholdToDo = "250";
                int Threshold = 250;
                StringBuffer page = new StringBuffer(200);
                boolean gotError = false;
                // Two slots whose contents are handed to CErrors.formatError when gotError is set.
                String Errors[] = new String[2];
                ((ServletRequest) req).getParameterNames();
                // Retrieve the Auto Refresh information from the cookie
                if (!gotError) {
                    // Options string kept under "4.1.Options"; a null result leaves all three
                    // defaults in place.
                    String BaseOptions = GFunctions.getGraphOption ("4.1.Options", session, "", false);
                    if (BaseOptions != null) {
                        String tmp = GFunctions.decodeGraphCookie ("AutoRefresh=", BaseOptions);
                        // RefreshTime is read only when AutoRefresh is present, while Threshold is
                        // read on its own, so a stored threshold applies even without refresh
                        // settings.
                        if (tmp.length() > 0) {
                            autoRefreshToDo = tmp;
                            tmp = GFunctions.decodeGraphCookie ("RefreshTime=", BaseOptions);
                            if (tmp.length() > 0)
                                refreshToDo = tmp;
                        }
                        tmp = GFunctions.decodeGraphCookie ("Threshold=", BaseOptions);
                        if (tmp.length() > 0)
                            thresholdToDo = tmp;
                    }
                    // The threshold text must be an integer; with no stored Threshold it stays 250
                    // and is passed to Command_41 and shown on the page.
                    Threshold = Integer.parseInt (thresholdToDo);
                    // The Refresh header is set only when compareTo reports equality with "on";
                    // its value is the seconds text, so "30" has the browser reload the page after
                    // 30 seconds.
                    if (servletLocaleBundle.compareTo (autoRefreshToDo, "on") == 0)
                        res.setHeader ("Refresh", refreshToDo);
                }
                int NumServers = 0;
                if (!gotError) {
                    // Get all of the available resources on the current host.
                    // This information is then passed on in order to retrieve
                    // the response time of each resource.
                    Vector serverAddrVec = new Vector();
                    Vector serverNameVec = new Vector();
                    short[] infoArr = new short[2];
                    short[] infoArr1 = new short[2];
                    // Fills the address and name vectors with the host's resources and returns
                    // their count; a count of zero or less goes to the error page with that count
                    // as its code.
                    NumServers = Command_6.getAvailableResources (hostToDo, PortIn, serverAddrVec,
                        serverNameVec, null, infoArr);
                    CErrorsBean errorObj = new com.melbedex.util.bean.CErrorsBean();
                    if (NumServers > 0) {
                        Vector ipAddrVec = new Vector();
                        Vector nameVec = new Vector();
                        Vector pktsSizeVec = new Vector();
                        Vector infoVec = new Vector();
                        int[] deviceInfoArr = new int[4];
                        // The resource lists travel to Command_41 as arrays, together with the
                        // threshold used for rating.
                        Object[] serverAddrArr = serverAddrVec.toArray();
                        Object[] serverNameArr = serverNameVec.toArray();
                        // Fills four parallel vectors indexed by entry, error details in infoArr1
                        // and, in deviceInfoArr, the count of entries in each rating: [0]
                        // unavailable, [1] packet loss, [2] poor response, [3] good; it returns
                        // the number of entries.
                        int noEntries = Command_41.retrieveRespTime (hostToDo, PortIn, ipAddrVec, nameVec,
                            pktsSizeVec, infoVec, infoArr1, deviceInfoArr, serverNameArr, serverAddrArr, Threshold);
                        if (noEntries > 0) {
                            short[] tempArr = null;
                            String curName = null;
                            String curIpAddr = null;
                            String curPktsLost = null;
                            // One buffer per rating; each collects a header, its rows and a
                            // closing tag.
                            StringBuffer GoodTable = new StringBuffer(1000);
                            StringBuffer Unavailable = new StringBuffer(1000);
                            StringBuffer PacketLosers = new StringBuffer(1000);
                            StringBuffer PoorPerformers = new StringBuffer(1000);
                            // A table is opened only when its count is positive and is closed
                            // further down under the same test, so the tags pair up when the
                            // counts agree with the ratings in infoVec.
                            if (deviceInfoArr[3] > 0) {
                                // The good table has five columns and no packets-lost column,
                                // unlike the other three.
                                GoodTable.append ("<table cellspacing=2 cellpadding=2 border=2>");
                                GoodTable.append("<th bgcolor=green><small color=white>" + (String)resourceTable.get("rating") + "</small></th>");
                                GoodTable.append("<th bgcolor=green><small color=white>" + (String)resourceTable.get("host") + "</small></th>");
                                GoodTable.append("<th bgcolor=green><small color=white>" + (String)resourceTable.get("resourceName") + "</small></th>");
                                GoodTable.append("<th bgcolor=green><small color=white>" + (String)resourceTable.get("address") + "</small></th>");
                                GoodTable.append("<th bgcolor=green><small color=white>" + (String)resourceTable.get("maxRT") + "</small></th>");
                            }
                            if (deviceInfoArr[0] > 0) {
                                Unavailable.append ("<table cellspacing=2 cellpadding=2 border=2>");
                                Unavailable.append("<th bgcolor=red><small color=white>" + (String)resourceTable.get("rating") + "</small></th>");
                                Unavailable.append("<th bgcolor=red><small color=white>" + (String)resourceTable.get("host") + "</small></th>");
                                Unavailable.append("<th bgcolor=red><small color=white>" + (String)resourceTable.get("resourceName") + "</small></th>");
                                Unavailable.append("<th bgcolor=red><small color=white>" + (String)resourceTable.get("address") + "</small></th>");
                                Unavailable.append("<th bgcolor=red><small color=white>" + (String)resourceTable.get("maxRT") + "</small></th>");
                                Unavailable.append("<th bgcolor=red><small color=white>" + (String)resourceTable.get("packetsLost") + "</small></th>");
                            }
                            if (deviceInfoArr[1] > 0) {
                                PacketLosers.append ("<table cellspacing=2 cellpadding=2 border=2>");
                                PacketLosers.append("<th bgcolor=yellow><small>" + (String)resourceTable.get("rating") + "</small></th>");
                                PacketLosers.append("<th bgcolor=yellow><small>" + (String)resourceTable.get("host") + "</small></th>");
                                PacketLosers.append("<th bgcolor=yellow><small>" + (String)resourceTable.get("resourceName") + "</small></th>");
                                PacketLosers.append("<th bgcolor=yellow><small>" + (String)resourceTable.get("address") + "</small></th>");
                                PacketLosers.append("<th bgcolor=yellow><small>" + (String)resourceTable.get("maxRT") + "</small></th>");
                                PacketLosers.append("<th bgcolor=yellow><small>" + (String)resourceTable.get("packetsLost") + "</small></th>");
                            }
                            if (deviceInfoArr[2] > 0) {
                                PoorPerformers.append ("<table cellspacing=2 cellpadding=2 border=2>");
                                PoorPerformers.append("<th bgcolor=yellow><small>" + (String)resourceTable.get("rating") + "</small></th>");
                                PoorPerformers.append("<th bgcolor=yellow><small>" + (String)resourceTable.get("host") + "</small></th>");
                                PoorPerformers.append("<th bgcolor=yellow><small>" + (String)resourceTable.get("resourceName") + "</small></th>");
                                PoorPerformers.append("<th bgcolor=yellow><small>" + (String)resourceTable.get("address") + "</small></th>");
                                PoorPerformers.append("<th bgcolor=yellow><small>" + (String)resourceTable.get("maxRT") + "</small></th>");
                                PoorPerformers.append("<th bgcolor=yellow><small>" + (String)resourceTable.get("packetsLost") + "</small></th>");
                            }
                            // Entry i is read from the same index of every parallel vector, so all
                            // four must hold at least noEntries elements.
                            for (int i = 0; i < noEntries; i++) {
                                tempArr = (short[])infoVec.elementAt (i);
                                curName = nameVec.elementAt (i).toString();
                                curIpAddr = ipAddrVec.elementAt (i).toString();
                                curPktsLost = pktsSizeVec.elementAt (i).toString();
                                //  Based on the rating, add a row with the corresponding weather icon
                                switch (tempArr[1]) {
                                    case(1):  //  Unavailable
                                        Unavailable.append("<tr><td align=left><img src=\"" + company + "/images/rain.gif\" border=\"0\"></td>");
                                        // HostName comes from the request, so it is decoded with
                                        // the session encoding and escaped before entering the
                                        // cell; it is the same in every row.
                                        Unavailable.append("<td align=left><small>" + escapeHtml (Decode.decodeURL (hostName,encoding)) + "</small></td>");
                                        Unavailable.append("<td align=left><small>" + curName + "</small></td>");
                                        Unavailable.append("<td><small>" + curIpAddr + "</small></td>");
                                        Unavailable.append("<td align=right><small>" + numberFormatter.format (tempArr[0]) + "</small></td>");
                                        Unavailable.append("<td align=right><small>" + curPktsLost + "</small></td>");
                                        Unavailable.append("</tr>");
                                        break;
                                    case(2):  //  Packet Loss
                                        PacketLosers.append("<tr><td align=left><img src=\"" + company + "/images/cloudy.gif\" border=\"0\"></td>");
                                        PacketLosers.append("<td align=left><small>" + escapeHtml (Decode.decodeURL (hostName,encoding)) + "</small></td>");
                                        PacketLosers.append("<td align=left><small>" + curName + "</small></td>");
                                        PacketLosers.append("<td><small>" + curIpAddr + "</small></td>");
                                        PacketLosers.append("<td align=right><small>" + numberFormatter.format (tempArr[0]) + "</small></td>");
                                        PacketLosers.append("<td align=right><small>" + curPktsLost + "</small></td>");
                                        PacketLosers.append("</tr>");
                                        break;
                                    case(3):  //  RT threshold exceeded
                                        PoorPerformers.append("<tr><td align=left><img src=\"" + company + "/images/blackcloud.gif\" border=\"0\"></td>");
                                        PoorPerformers.append("<td align=left><small>" + escapeHtml (Decode.decodeURL (hostName,encoding)) + "</small></td>");
                                        PoorPerformers.append("<td align=left><small>" + curName + "</small></td>");
                                        PoorPerformers.append("<td><small>" + curIpAddr + "</small></td>");
                                        PoorPerformers.append("<td align=right><small>" + numberFormatter.format (tempArr[0]) + "</small></td>");
                                        PoorPerformers.append("<td align=right><small>" + curPktsLost + "</small></td>");
                                        PoorPerformers.append("</tr>");
                                        break;
                                    case(4):  //  Good Resource
                                        // Good rows omit the packets-lost cell to match their
                                        // five-column header.
                                        GoodTable.append("<tr><td align=left><img src=\"" + company + "/images/sun.gif\" border=\"0\"></td>");
                                        GoodTable.append("<td align=left><small>" + escapeHtml (Decode.decodeURL (hostName,encoding)) + "</small></td>");
                                        GoodTable.append("<td align=left><small>" + curName + "</small></td>");
                                        GoodTable.append("<td><small>" + curIpAddr + "</small></td>");
                                        GoodTable.append("<td align=right><small>" + numberFormatter.format (tempArr[0]) + "</small></td>");
                                        GoodTable.append("</tr>");
                                        break;
                                }
                            }
                            // Closing tags use the same count tests as the opening ones above.
                            if (deviceInfoArr[3] > 0)
                                GoodTable.append("</table>");
                            if (deviceInfoArr[1] > 0)
                                PacketLosers.append("</table>");
                            if (deviceInfoArr[2] > 0)
                                PoorPerformers.append("</table>");
                            if (deviceInfoArr[0] > 0)
                                Unavailable.append("</table>");
                            // A null error page makes writePage print the summary and the four
                            // tables.
                            writePage (res, Unavailable, PoorPerformers, PacketLosers, GoodTable, deviceInfoArr, null,
                                out, company, hostToDo, hostName, portToDo, Access, autoRefreshToDo, refreshToDo, Threshold);
                            // The table buffers are emptied and released once the page has been
                            // written.
                            GoodTable.setLength(0);
                            GoodTable = null;
                            Unavailable.setLength(0);
                            Unavailable = null;
                            PacketLosers.setLength(0);
                            PacketLosers = null;
                            PoorPerformers.setLength(0);
                            PoorPerformers = null;
                        }
                        else {
                            // A non-positive entry count becomes the error code for the page,
                            // together with the details Command_41 left in infoArr1.
                            page = errorObj.getPage (noEntries, "RealTimePerformance", String.valueOf (infoArr1[0]),
                                infoArr1[1], "592", company, null);
                            writePage (res, null, null, null, null, null, page, out, company,
                                hostToDo, hostName, portToDo, Access, autoRefreshToDo, refreshToDo, Threshold);
                        }
                        // The result vectors are emptied after either branch has written its page.
                        CFunctions.cleanUpVector (ipAddrVec);
                        CFunctions.cleanUpVector (nameVec);
                        CFunctions.cleanUpVector (pktsSizeVec);
                        CFunctions.cleanUpVector (infoVec);
                        infoArr1 = null;
                        deviceInfoArr = null;
                    }
                    else {
                        // A non-positive resource count from Command_6 is used as the error code
                        // in the same way.
                        page = errorObj.getPage (NumServers, "RealTimePerformance", String.valueOf (infoArr1[0]),
                            infoArr1[1], "592", company, null);
                        writePage (res, null, null, null, null, null, page, out, company,
                            hostToDo, hostName, portToDo, Access, autoRefreshToDo, refreshToDo, Threshold);
                    }
                }
                if (gotError) {
                  // Builds the error page from the two Errors entries and writes it with no
                  // tables.
                  page = CErrors.formatError (Errors[0], Errors[1], "592", company);
                  writePage (res, null, null, null, null, null, page, out, company,
                      hostToDo, hostName, portToDo, Access, autoRefreshToDo, refreshToDo, Threshold);
                }
                // page starts as an empty buffer, so it is non-null here even when the tables were
                // written instead.
                page.setLength(0);
                page = null;
                CFunctions.cleanUpArr (Errors);
                company = null;
                hostToDo = null;
                portToDo = null;
                hostName = null;
                Access = null;
                autoRefreshToDo = null;
                refreshToDo = null;
                thresholdToDo = null;
            }
            else
                res.sendRedirect (CFunctions.filterURL ("/jsp/reporterror.jsp?HostName=" + hostName +
                    "&ErrCode=" + String.valueOf (-5), company));
        }
        else
            res.sendRedirect ("Logon");
    }
    // Writes the HTML for the page
    public void writePage (HttpServletResponse res, StringBuffer Unavailable, StringBuffer PoorPerformers,
        StringBuffer PacketLosers, StringBuffer GoodTable, int[] deviceInfoArr,
        StringBuffer errorPage, PrintWriter out, String company, String hostToDo, String hostName,
        String portToDo, String access, String autoRefreshToDo, String refreshToDo, int Threshold) {

        // The localized title is used both for the browser title and for the menu.
        String title = (String) resourceTable.get ("realTimePerformanceTitle");
        out.println("<html><head><title>");
        out.println(title);
        out.println("</title></head><body>");
        StringBuffer menu = new StringBuffer(500);
        // Menu.setupRTMonitor writes the menu HTML into the buffer, which is then printed below
        // the top anchor.
        Menu.setupRTMonitor (res, session, hostName, title, true, menu);
        // Target of every "top" link printed beside the section headings.
        out.println ("<A name=top> </A>");
        out.println (menu);
        menu.setLength(0);
        menu = null;
        // A null error page selects the normal layout; otherwise the tables and deviceInfoArr are
        // never read, which is why error callers pass nulls for them.
        if (errorPage == null) {
            // The label starts as the localized "off" and becomes "on" only when compareTo reports
            // equality.
            String refreshSetting = (String) resourceTable.get ("off");
            if (servletLocaleBundle.compareTo ("on", autoRefreshToDo) == 0)
                refreshSetting = (String) resourceTable.get ("on");
            out.println ("<center><table cellspacing=0 cellpadding=0 border=0><tr><td>");
            out.println ("<b><small>" + (String)resourceTable.get ("autoRefresh") + "&nbsp;" + refreshSetting + "</small></b></td>");
            out.println ("<td width=50>&nbsp;</td>");
            out.println ("<td><b><small>" + (String)resourceTable.get ("refresh") + "&nbsp;" + refreshToDo + "&nbsp;" + (String)resourceTable.get ("seconds") + "</small></b></td>");
            out.println ("<td width=50>&nbsp;</td>");
            out.println ("<td><b><small>" + (String)resourceTable.get ("threshold") + ":&nbsp;" + numberFormatter.format (Threshold) + "</small></b></td>");
            out.println ("<td width=50>&nbsp;</td>");
            // The refresh link repeats the HostName parameter, is passed through encodeURL and is
            // then escaped for the quoted href attribute.
            out.println ("<td><a href=\"" + escapeHtml (res.encodeURL ("RealTimePerformance?HostName=" + hostName)) + "\"><small>" +
                (String) resourceTable.get ("refreshAsLink") + "</small></a></td></tr></table></center>");
            out.println("<hr size=2>");
            //  Add in links to Device Information about the hosts
            out.println ("<center><table cellspacing=0 cellpadding=0 border=0><tr>");
            out.println ("<td>");
            // Each count links to its section only when positive, since the anchor exists only
            // then; the unavailable count is printed without a link.
            if (deviceInfoArr[3] > 0)  // Good Performance
                out.println ("<b><A href=#Good>" + (String)resourceTable.get ("goodPerformance") + "&nbsp;" + "</a>");
            else
                out.println ("<b>" + (String)resourceTable.get ("goodPerformance") + "&nbsp;");
            out.println (numberFormatter.format (deviceInfoArr[3]) + "</b></td>");
            out.println ("<td width=50>&nbsp;</td>");
            out.println ("<td>");
            out.println ("<b>" + (String)resourceTable.get ("unavailable") + "&nbsp;");
            out.println (numberFormatter.format (deviceInfoArr[0]) + "</b></td>");
            out.println ("<td width=50></td>");
            out.println ("<td>");
            if (deviceInfoArr[2] > 0)  // Bad Response Time
                out.println ("<b><A href=#BadRT>" + (String)resourceTable.get ("poorPerformance") + "&nbsp;" + "</a>");
            else
                out.println ("<b>" + (String)resourceTable.get ("poorPerformance") + "&nbsp;");
            out.println (numberFormatter.format (deviceInfoArr[2]) + "</b></td>");
            out.println ("<td width=50></td>");
            out.println ("<td>");
            if (deviceInfoArr[1] > 0)  // Packet Loss
                out.println ("<b><A href=#PktLoss>" + (String)resourceTable.get ("packetLoss") + "&nbsp;" + "</a>");
            else
                out.println ("<b>" + (String)resourceTable.get ("packetLoss") + "&nbsp;");
            out.println (numberFormatter.format (deviceInfoArr[1]) + "</b></td>");
            // Summary row ends here; the table sections follow.
            out.println ("<tr></table></center>");
            out.println("<hr size=2>");
            out.println("<center>");
            // Sections print in the order unavailable, poor response, packet loss, good, each only
            // when its count is positive, matching the tables built in doGet.
            if (deviceInfoArr[0] > 0) {  // Unavailable
                out.println("<b id=Unavailable>" + (String)resourceTable.get ("resourcesUnavailable") + "</b><br>");
                out.println(Unavailable);
            }
            if (deviceInfoArr[2] > 0) {
                out.println("<br><b id=BadRT>" + (String)resourceTable.get ("poorlyPerformingResources") + "</b>");
                out.println ("<b><A href=#top>" + (String)resourceTable.get ("top") + "</a><br>");
                out.println(PoorPerformers);
            }
            if (deviceInfoArr[1] > 0) {  // Packet Loss
                out.println("<br><b id=PktLoss>" + (String)resourceTable.get ("resourcesWithPacketLoss") + "</b>");
                out.println ("<b><A href=#top>" + (String)resourceTable.get ("top") + "</a><br>");
                out.println(PacketLosers);
            }
            if (deviceInfoArr[3] > 0) {  // No Response Time Threshold exceeded
                out.println("<br><b id=Good>" + (String)resourceTable.get ("resourcesAvailableGoodPerformance") + "</b>");
                out.println ("<b><A href=#top>" + (String)resourceTable.get ("top") + "</a><br>");
                out.println(GoodTable);
            }
        }
        else
            out.println(errorPage);

        // Closes the centered block on both paths.
        out.println("</center>");
        out.println("</BODY></HTML>");
        // Closing the writer ends the response, so nothing can be written after this call.
        out.close();
    }
}
