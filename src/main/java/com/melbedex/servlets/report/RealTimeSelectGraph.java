/*
 * Builds an HTML page that tracks the average response time of one chosen resource over repeated
 * requests. doGet sets up the locale bundle and session, then reads the host address, port and
 * access for the HostName parameter from the session and checks the user id. Next it opens a
 * socket to that host, sends one fixed request and walks the reply's entries to find the one whose
 * dotted four-byte address equals the Resource parameter. The matched average is appended to a
 * numbered history kept in session attributes, trimmed to the configured point count, and drawn as
 * a graph and table through GFunctions. A failed setup redirects to Logon, and a failed host
 * lookup or user-id check redirects to the error page; a reading that is not found shows a
 * formatted error.
 */
package com.melbedex.servlets.report;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.GFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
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
 * <p>
 * Servlet for real-time select resource graph.
 * </p>
 *
 */
public class RealTimeSelectGraph extends HttpServlet implements SingleThreadModel {
    /**
     * Graph size, type and format defaults, written into the session and passed to the graph
     * builder on every successful render.
     */
    private static final String DefaultHeight = "300";
    private static final String DefaultWidth = "700";
    private static final String DefaultType = "Area";
    private static final String DefaultFormat = "No";
    //
    // instance variables
    private ServletLocaleBundle servletLocaleBundle;
    /**
     * These fields are reassigned at the start of every doGet; SingleThreadModel lets only one
     * request at a time run in an instance, so one request does not see another's values
     * mid-flight.
     */
    private Hashtable resourceTable;
    private HttpSession session;
    private PrintWriter out;
    private StringBuffer outBuffer;
    /**
     * Set when bundle setup or the host lookup hits a null; it decides between rendering the page
     * and redirecting.
     */
    private boolean abort;

    /**
     * doPost
     *
     * @param req   HttpServletRequest
     * @param res   HttpServletResponse
     * @exception   ServletException
     * @exception   IOException
     */
    public void doPost(HttpServletRequest req,
                       HttpServletResponse res) throws ServletException,
                                                       IOException {
        // POST requests are handled exactly like GET.
        doGet(req, res);
    }

    /**
     * doGet
     *
     * @param req   HttpServletRequest
     * @param res   HttpServletResponse
     * @exception   ServletException
     * @exception   IOException
     */
    public void doGet(HttpServletRequest req,
                      HttpServletResponse res) throws ServletException,
                                                      IOException {
        String company = null;
        String hostName = null;
        String hostToDo = null;
        String portToDo = null;
        String Access = null;
        short PortIn = 5050;
        Locale locale = null;
        NumberFormat numberFormatter = null;
        // The whole page is collected here so it can be stored in the session and printed in a
        // single write.
        outBuffer = new StringBuffer();
        //
        // setup locale bundle
        try {
            // Any NullPointerException during bundle setup counts as having no usable session and
            // ends in the Logon redirect at the bottom.
            resourceTable = new Hashtable();
            // Strings from both bundles are loaded into resourceTable, which supplies every title
            // and label used below.
            String [] resourceList = {"resources.com.melbedex.servlets.report.ReportServlet", "resources.com.melbedex.AutoRefresh"};
            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, resourceList);
            session = servletLocaleBundle.getSession();
            out = servletLocaleBundle.getPrintWriter();
            company = req.getContextPath();
            locale = servletLocaleBundle.getLocale();
            numberFormatter = NumberFormat.getNumberInstance(locale);
            abort = false;
        } catch (NullPointerException npe) {
            abort = true;
        }
        if (!abort) {
            //
            // setup host, port and access
            hostName = ((ServletRequest)req).getParameter("HostName");
            try {
                // All three session keys are prefixed with the host name; a missing attribute
                // makes toString throw NullPointerException, which aborts to the error redirect.
                hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
                portToDo = session.getAttribute(hostName + "-Port").toString();
                PortIn = (short)Short.parseShort(portToDo);
                Access = session.getAttribute(hostName + "-Access").toString();
            } catch (NullPointerException npe) {
                abort = true;
            }
            if (!abort) {
                //
                // Handle UserId
                abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
            }
            if (!abort) {
                String title = "";
                String resourceToDo = "";
                String[] RTOut = new String[1];
                String RTLegend = "";
                int k = 0;
                int intRTCount = 0;
                String autoRefreshToDo = "off";
                String refreshToDo = "0";
                String[] Errors = new String[2];
                boolean gotError = false;
                StringBuffer page = new StringBuffer();
                String RefreshDate = "";
                String RefreshTime = "";
                int s;
                boolean gotResource = false;
                String resourceToDoRT = "";
                String TimeNow = "";
                short NoEntriesIn;
                int NoEntries;
                int AIn1, AIn2, AIn3, AIn4, MinRT, MaxRT, AvgRT, avgAvgRT, PktSize, CmdByte, NoPackets, numAvgs;
                short PktSizeIn, MinRTIn, MaxRTIn, AvgRTIn, NoPacketsIn;
                int numPoints = 0;
                String[] Resources = new String[1200];
                String[] Responses = new String[1200];
                String[] Times = new String[1200];
                //
                // Get values from HTML form
                String TimeRead = "";
                // Scans the parameter names with the bundle's compareTo and keeps only the first
                // value of the Resource parameter.
                Enumeration values = ((ServletRequest)req).getParameterNames();
                while (values.hasMoreElements()){
                    String name = (String)values.nextElement();
                    if (servletLocaleBundle.compareTo(name, "Resource") == 0) {
                        resourceToDo = ((ServletRequest)req).getParameterValues(name)[0];
                    }
                }
                // An empty resource skips the host query, so gotResource stays false and the page
                // shows this error.
                if (resourceToDo.length() == 0) {
                    CErrors.noResourceChosen(Errors);
                    gotError = true;
                }
                if (!gotError) {
                    String[] ParmList = new String[4];
                    // Fills ParmList from the "4.0.Options" settings: slot 0 is the auto-refresh
                    // flag and slot 1 the refresh interval.
                    GFunctions.getRefreshAddressOptions(ParmList, session, "4.0.Options");
                    autoRefreshToDo = ParmList[0];
                    refreshToDo = ParmList[1];
                    String GraphOptions = GFunctions.getGraphOption("4.0.SelectedRspTime",  session, "", true);
                    String[] Options = new String[100];
                    GFunctions.decodeAllOptions(GraphOptions, Options);
                    // numPoints comes from the decoded graph options. It is the number of readings
                    // kept in the session history and drawn on the graph.
                    numPoints = Integer.parseInt(Options[8]);
                    if (servletLocaleBundle.compareTo(autoRefreshToDo, "on") == 0) {
                        // The Refresh header makes the browser reload the page after refreshToDo
                        // seconds.
                        res.setHeader("Refresh", refreshToDo);
                    }
                    //
                    // Open socket to the agent
                    Socket echoSocket = null;
                    InetAddress iAddr = null;
                    InputStream datain = null;
                    try {
                        // open the socket and setup data streams
                        iAddr = InetAddress.getByName(hostToDo);
                        echoSocket = new Socket(iAddr, PortIn);
                        OutputStream rawOut = echoSocket.getOutputStream();
                        InputStream rawIn = echoSocket.getInputStream();
                        BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
                        DataOutputStream dOut = new DataOutputStream(buffOut);
                        new DataInputStream(rawIn);
                        int PCode1 = 0xfe;
                        int PCode2 = 0xfe;
                        int PCode3 = 0x03;
                        int PCode4 = 0x11;
                        short CommandCode = 0x41;
                        String UserID = "12345678";
                        String Password = "12345678";
                        String Reserved = "1234567890123456";
                        short DataLength = 41;
                        // The request is four zero bytes, the port and data length as big-endian
                        // shorts, four code bytes, the command short, and then three fixed text
                        // fields of 8, 8 and 16 bytes written one byte per character.
                        dOut.write(0);
                        dOut.write(0);
                        dOut.write(0);
                        dOut.write(0);
                        dOut.writeShort(PortIn);
                        dOut.writeShort(DataLength);
                        dOut.write(PCode1);
                        dOut.write(PCode2);
                        dOut.write(PCode3);
                        dOut.write(PCode4);
                        dOut.writeShort(CommandCode);
                        dOut.writeBytes(UserID);
                        dOut.writeBytes(Password);
                        dOut.writeBytes(Reserved);
                        // Nothing reaches the socket until this flush, because the request is
                        // written through a BufferedOutputStream.
                        dOut.flush();
                        DataInputStream input = new DataInputStream(echoSocket.getInputStream());
                        // skip the reply header
                        input.readShort();
                        input.readShort();
                        input.readShort();
                        input.readInt();
                        NoEntriesIn = input.readShort();
                        NoEntries = NoEntriesIn;
                        s = 0;
                        // The date and time fields are read only when the count is positive. A
                        // zero or negative count skips every read, so no resource is found.
                        if (NoEntries > 0) {
                            k = 0;
                            // A 10-byte date and an 8-byte time follow. Each byte is converted
                            // through Decode.BackEBCDIC and the results are concatenated.
                            for (s = 0; s < 10; s++) {
                                CmdByte = input.readUnsignedByte();
                                RefreshDate = RefreshDate + Decode.BackEBCDIC(CmdByte);
                            }
                            for (s = 0; s < 8; s++) {
                                CmdByte = input.readUnsignedByte();
                                RefreshTime = RefreshTime + Decode.BackEBCDIC(CmdByte);
                            }
                            // Each entry is four address bytes and a packet count, then six shorts
                            // per packet. Every packet is read even for entries that don't match,
                            // so the stream stays aligned with the start of the next entry.
                            while (NoEntries > 0) {
                                AIn1 = input.readUnsignedByte();
                                AIn2 = input.readUnsignedByte();
                                AIn3 = input.readUnsignedByte();
                                AIn4 = input.readUnsignedByte();
                                NoPacketsIn = input.readShort();
                                NoPackets = NoPacketsIn;
                                avgAvgRT = 0;
                                numAvgs = 0;
                                while (NoPackets > 0) {
                                    PktSizeIn = input.readShort();
                                    PktSize = PktSizeIn;
                                    MinRTIn = input.readShort();
                                    MinRT = MinRTIn;
                                    AvgRTIn = input.readShort();
                                    AvgRT = AvgRTIn;
                                    // Every average is added to the sum, but only positive ones
                                    // are counted. For example, averages 30, 0 and 50 give a sum
                                    // of 80 divided by 2, which is 40.
                                    avgAvgRT = avgAvgRT + AvgRT;
                                    if (AvgRT > 0) {
                                        numAvgs++;
                                    }
                                    MaxRTIn = input.readShort();
                                    MaxRT = MaxRTIn;
                                    input.readShort();
                                    input.readShort();
                                    NoPackets--;
                                }
                                String Resource = AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4;
                                if (servletLocaleBundle.compareTo(resourceToDo, Resource) == 0) {
                                    gotResource = true;
                                    // The reading is stamped with the current local time in medium
                                    // format at the moment it matches.
                                    TimeNow = Localizer.getCurrentMediumLocalTime(locale);
                                    if (numAvgs > 0) {
                                        avgAvgRT = avgAvgRT / numAvgs;
                                    }
                                    Resources[k] = Resource;
                                    Times[k] = TimeNow;
                                    Responses[k] = numberFormatter.format(avgAvgRT);
                                    // resourceToDoRT keeps the formatted average of the last
                                    // matching entry. That value feeds the session history and the
                                    // graph.
                                    resourceToDoRT = Responses[k];
                                    k++;
                                    // The live reading's table row is added first, ahead of the
                                    // history rows appended later.
                                    page.append("<tr><td><small>");
                                    page.append(Resource);
                                    page.append("</small></td><td align=right><small>" + resourceToDoRT + "</small></td>");
                                    page.append("<td><small>" + TimeNow + "</small></td>");
                                    page.append("</tr>");
                                }
                                NoEntries--;
                            }
                        }
                        input.close();
                        echoSocket.close();
                    } catch (UnknownHostException e) {
                        // Both failures fill Errors. The error page is shown only if no matching
                        // entry was read before the failure.
                        CErrors.unknownHostError(Errors, hostToDo, PortIn);
                        gotError = true;
                    } catch (IOException e) {
                        CErrors.IOError(Errors, hostToDo, PortIn);
                        gotError = true;
                    } finally {
                        // The finally block closes the socket on the failure paths as well; on
                        // success it was already closed above, and closing it again has no effect.
                        if (echoSocket != null) {
                            try { echoSocket.close(); } catch (IOException e) { }
                        }
                    }
                }
                if (gotResource) {
                    // The session remembers the last graphed resource. Choosing a different one
                    // clears the stored history slots and restarts the count at 1.
                    String Resource = (String)session.getAttribute("RealReports.ResourceRT");
                    if (Resource == null) {
                        Resource = "";
                    }
                    String ResponseTime, ResponseValue;
                    if (servletLocaleBundle.compareTo(resourceToDo, Resource) != 0) {
                        session.removeAttribute("RealReports.Response");
                        session.removeAttribute("RealReports.ResponseLabelLast");
                        String RCount = (String)session.getAttribute("RealReports.ResponseCount");
                        int intRCount = 1;
                        try {
                            intRCount = Integer.parseInt(RCount);
                        } catch (Exception e) {
                        }
                        session.removeAttribute("RealReports.ResponseCount");
                        for (int t = 1; t < numPoints; t++) {
                            session.removeAttribute("RealReports.ResponseTime" + t);
                            session.removeAttribute("RealReports.ResponseValue" + t);
                        }
                        session.setAttribute("RealReports.ResourceRT", resourceToDo);
                        session.setAttribute("RealReports.ResponseCount", "1");
                    }
                    //
                    // Write new graphs and table
                    String[] ValueLabel = null;
                    ValueLabel = new String[2];
                    // getTrendTotal is given the current reading and numPoints. It fills
                    // ValueLabel, whose slot 0 becomes the graph legend and slot 1 the series data
                    // passed on as RTOut.
                    GFunctions.getTrendTotal("4.0.SelectedResource", "RealReports.Response", resourceToDoRT, numPoints, session, ValueLabel);
                    RTOut[0] = ValueLabel[1];
                    RTLegend = ValueLabel[0];
                    // ResponseCount is the next free history slot, and slots below it hold earlier
                    // readings. An unparsable or missing value leaves the count at 1.
                    String RTCount = (String)session.getAttribute("RealReports.ResponseCount");
                    intRTCount = 1;
                    try {
                        intRTCount = Integer.parseInt(RTCount);
                    } catch (Exception e) {
                    }
                    // Sliding window: when the count exceeds numPoints, slot End-1 is dropped and
                    // rows run from count-1 down to End+1. With numPoints 10 and count 13, End is
                    // 3, slot 2 is removed and slots 12 down to 4 give 9 rows, plus the live row.
                    int End = 0;
                    int v;
                    int t = intRTCount - 1;
                    if (intRTCount > numPoints) {
                        End = intRTCount - numPoints;
                        v = End - 1;
                        session.removeAttribute("RealReports.ResponseTime" + v);
                        session.removeAttribute("RealReports.ResponseValue" + v);
                    }
                    // History rows are listed newest first.
                    while (t > End) {
                        ResponseTime = (String)session.getAttribute("RealReports.ResponseTime" + t);
                        ResponseValue = (String)session.getAttribute("RealReports.ResponseValue" + t);
                        long ResponseLong;
                        // Stored values are locale-formatted strings. If the locale parse fails,
                        // Long.parseLong is tried instead.
                        try {
                            ResponseLong = numberFormatter.parse(ResponseValue).longValue();
                        } catch (ParseException e) {
                            ResponseLong = Long.parseLong(ResponseValue);
                        }
                        page.append("<tr><td><small>" + escapeHtml(resourceToDo) + "</small></td>");
                        page.append("<td align=right><small>" + numberFormatter.format(ResponseLong) + "</small></td>");
                        page.append("<td align=right><small>" + ResponseTime + "</small></td></tr>");
                        t--;
                    }
                    page.append("</table>");
                    // The current reading takes the slot at the present count, then the count
                    // advances, so the next request shows this reading as history.
                    session.setAttribute("RealReports.ResponseTime" + intRTCount, TimeNow);
                    session.setAttribute("RealReports.ResponseValue" + intRTCount, resourceToDoRT);
                    intRTCount++;
                    RTCount = Integer.toString(intRTCount);
                    session.setAttribute("RealReports.ResponseCount", RTCount);
                }
                if (servletLocaleBundle.compareTo(TimeRead, "") == 0) {
                    TimeRead = TimeNow;
                }
                if (gotResource) {
                    // Fills the customTitle2 pattern with the response-time label and the escaped
                    // resource name.
                    Object[] titleArg = {(String)resourceTable.get("responseTime"), escapeHtml(resourceToDo)};
                    title = MessageFormat.format((String)resourceTable.get("customTitle2"), titleArg);
                } else {
                    title = (String)resourceTable.get("selectedResourceResponseTime");
                }
                outBuffer.append("<HTML><HEAD><TITLE>");
                outBuffer.append(title);
                outBuffer.append("</TITLE></HEAD><BODY>");
                StringBuffer  menu = new StringBuffer(500);
                Menu.setupReports(res, session, hostName, title, true, false, true, menu);
                outBuffer.append(menu);
                menu.setLength(0);
                menu = null;
                if (!gotResource) {
                    // When no reading was matched, the collected table rows are replaced by the
                    // formatted error built from Errors.
                    page = CErrors.formatError(Errors[0], Errors[1], "592", company);
                }
                if (gotResource) {
                    String refreshSetting = (String)resourceTable.get("off");
                    if (servletLocaleBundle.compareTo("on", autoRefreshToDo) == 0) {
                        refreshSetting = (String)resourceTable.get("on");
                    }
                    outBuffer.append("<center><table cellspacing=0 cellpadding=0 border=0><tr><td>");
                    outBuffer.append("<b><small>" + (String)resourceTable.get("autoRefresh") + "&nbsp;" + refreshSetting + "</small></b></td>");
                    outBuffer.append("<td width=50>&nbsp;</td>");
                    outBuffer.append("<td><b><small>" + (String)resourceTable.get("refresh") + "&nbsp;" + refreshToDo + "&nbsp;" + (String)resourceTable.get("seconds") + "</small></b></td>");
                    outBuffer.append("<td width=50>&nbsp;</td>");
                    outBuffer.append("<td><small><b>" + (String)resourceTable.get("points") + ":&nbsp;" + numPoints + "</b></small></td>");
                    outBuffer.append("<td width=50>&nbsp;</td>");
                    // The refresh link repeats this request with the host and resource
                    // URL-encoded. It is passed through encodeURL for session tracking and then
                    // HTML-escaped for the attribute.
                    outBuffer.append("<td><a href=\"" + escapeHtml(res.encodeURL("RealTimeSelectGraph?HostName=" + URLEncoder.encode(hostName, "UTF-8") + "&ReportType=Application" + "&Resource=" + URLEncoder.encode(resourceToDo, "UTF-8"))) + "\"><small>" + (String)resourceTable.get("refreshAsLink") + "</small></a>");
                    outBuffer.append("</td></tr></table></center>");
                    String Logo = GFunctions.getLogo("4.0.SelectedRspTime", resourceToDo, session);
                    outBuffer.append(Logo);
                    // These session graph settings are overwritten with the defaults on every
                    // successful render.
                    session.setAttribute("Graph-Height", DefaultHeight);
                    session.setAttribute("Graph-Width", DefaultWidth);
                    session.setAttribute("Graph-Type", DefaultType);
                    session.setAttribute("Graph-Format", DefaultFormat);
                    String[] SeriesNames = new String[1];
                    SeriesNames[0] = (String)resourceTable.get("responseTime");
                    // intRTCount has already been advanced, so count-1 readings exist, capped at
                    // numPoints. A count of 4 draws 3 points; a count of 15 with numPoints 10
                    // draws 10.
                    if (intRTCount > numPoints) {
                        k = numPoints;
                    } else {
                        k = intRTCount - 1;
                    }
                    StringBuffer Page1 = new StringBuffer();
                    Page1 = GFunctions.getMultSeriesGraph("4.0.SelectedRspTime", k, RTLegend, title, (String)resourceTable.get("responseTime"), SeriesNames, RTOut, session, DefaultType, DefaultHeight, DefaultWidth, DefaultFormat, 1);
                    outBuffer.append("<center><br>" + Page1 + "</center>");
                    outBuffer.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
                    outBuffer.append("<th align=\"center\"><small>" + (String)resourceTable.get("address") + "</small></th>");
                    outBuffer.append("<th align=\"center\"><small>" + (String)resourceTable.get("avgRT") + "</small></th>" + "<th align=\"center\"><small>" + (String)resourceTable.get("time") + "</small></th>");
                }
                // page holds either the live and history rows, closed by </table>, or the error
                // markup.
                outBuffer.append(page);
                outBuffer.append("</center></BODY></HTML>");
                // The finished page is kept in the session under htmlBuffer, then printed, and the
                // writer is closed.
                session.setAttribute("htmlBuffer", outBuffer);
                out.println(outBuffer);
                out.close();
            } else {
                // A missing host attribute or a failed user-id check leads here, with error code
                // -5.
                res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + -5, company));
            }
        } else {
            //
            // session could not be set up, redirect to logon
            res.sendRedirect("Logon");
        }
    }

    /**
     * Replaces the five HTML-special characters with entities and leaves all other characters
     * unchanged, so a<b becomes a&lt;b. Null is returned as null.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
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
}
