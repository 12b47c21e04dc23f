/*
 * Serves a page that graphs and tables the applications with the most sessions on a host's
 * service. doGet reads the host's address and port from session attributes keyed by HostName, and
 * sets a browser refresh header when the saved options switch auto-refresh on. It then sends a
 * fixed binary request and reads one record per application. The records are sorted by session
 * count, and up to ten, largest first, feed both an HTML table and GFunctions.getMultSeriesGraph.
 * The whole page is built in outBuffer, stored in the session as htmlBuffer and written out; setup
 * and host failures redirect instead.
 */
package com.melbedex.servlets.report;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.GFunctions;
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
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The per-request bundle, session, writer, buffer and abort flag are instance fields that doGet
 * overwrites, and SingleThreadModel keeps requests on one instance from overlapping while they are
 * in use.
 */
public class ApplicationSessionGraph extends HttpServlet implements SingleThreadModel
{

    /**
     * Graph defaults, written to session attributes and passed to the graph builder on every
     * request that returns data.
     */
    private static final String DefaultHeight = "300";
    private static final String DefaultWidth = "700";
    private static final String DefaultType = "Bar";
    private static final String DefaultFormat = "No";

    private ServletLocaleBundle servletLocaleBundle;
    private Hashtable resourceTable;    // To hold NLS strings

    private HttpSession session;
    private PrintWriter out;
    /**
     * Holds the whole response, so it can be stored in the session and printed with one call.
     */
    private StringBuffer outBuffer;

    /**
     * Set by a NullPointerException during setup or host lookup, or by a true result from
     * CFunctions.gotUserIdNew; it picks the Logon or error-page redirect.
     */
    private boolean abort;


    //Process the HTTP Post request
    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        doGet(req, res);
    }

    //Process the HTTP Get request
    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {

        String company = null;
        String title = null;

        String hostName = null;
        String hostToDo = null;
        String portToDo = null;
        String Access = null;
        String encoding = null;

        short PortIn = 5050;

        NumberFormat numberFormatter = null;

        // Recreated on each request, so the htmlBuffer session attribute gets a new object each
        // time.
        outBuffer = new StringBuffer();


        try {

            // Set up Locale based upon browser locale, get a PrintWriter from the servletLocaleBundle
            // and initialize resource table.
            resourceTable = new Hashtable();
            String[] resourceList = {"resources.com.melbedex.servlets.report.ReportServlet",
                                     "resources.com.melbedex.AutoRefresh"};
            // The report bundle and the AutoRefresh bundle both load into the one resourceTable,
            // so every key below is looked up in the same table.
            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, resourceList);
            session = servletLocaleBundle.getSession();
            out = servletLocaleBundle.getPrintWriter();
            company = req.getContextPath();

            //get a Locale specific number formatter
            numberFormatter = NumberFormat.getNumberInstance(servletLocaleBundle.getLocale());
            abort = false;

        } catch (NullPointerException npe) {
            abort = true;
        }

        if (!abort)
        {
            // Used later to decode the host name for the graph title.
            encoding = session.getAttribute("encoding").toString();

            title = (String)resourceTable.get("applicationSessionGraphTitle");

            // Records this servlet's name in the session under the Servlet key.
            session.setAttribute("Servlet", "ApplicationSessionGraph");

            hostName = req.getParameter("HostName");

            try {
                // Missing -HostAddress, -Port or -Access attributes throw NullPointerException,
                // which sets abort and leads to the reporterror redirect with ErrCode=-5.
                hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
                portToDo = session.getAttribute(hostName + "-Port").toString();
                PortIn = Short.parseShort(portToDo);

                Access = session.getAttribute(hostName + "-Access").toString();

            } catch (NullPointerException npe) {
                abort = true;
            }

            if (!abort)
                abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);


        if (!abort)
        {
            int k = 0;
            int y = 0;

            // Holds one series: the comma-joined session counts, in the same order as
            // ApplNameLegend.
            String ApplSessOut[] = new String[1];
            String ApplNameLegend = "";

            // Each element is a 15-digit zero-padded session count, the separator +-+ and the
            // application name, so a plain string sort orders the elements by count.
            ArrayList aList1 = new ArrayList(2000);

            String[] Errors = new String[2];
            boolean gotError = false;

            String refreshToDo = "0";
            String autoRefreshToDo = "off";
            int Refresh = 0;
            String applsToDo = "";
            // Limits both the table rows and the graphed values to ten.
            int Applications = 10;

            String[] ParmList = new String[4];
            StringBuffer page = new StringBuffer();


            // Get the auto refresh setting and the auto refresh rate (seconds)...

            if (!gotError)
            {
                // ParmList[0] is read as the auto-refresh switch and ParmList[1] as the refresh
                // interval in seconds, both from the options stored under 4.0.Options.
                GFunctions.getRefreshAddressOptions(ParmList, session, "4.0.Options");
                autoRefreshToDo = ParmList[0];
                refreshToDo = ParmList[1];
            }
            if (!gotError && servletLocaleBundle.compareTo(autoRefreshToDo, "on") == 0)  // Refresh at the applied Refresh setting
                res.setHeader("Refresh", refreshToDo);


            String RefreshDate = "";
            String RefreshTime = "";

            int s = 0;
            int CmdByte1 = 0;
            int ApplSess = 0;
            int NoEntries = 0;
            int NoEntriesIn = 0;
            int u = 0;

            Socket echoSocket = null;
            InetAddress iAddr = null;

            InputStream datain = null;

            boolean GotData = false;


            //  Connection to service.

            if (!gotError)
            {
                try {

                    // Connect to the service on the selected host.

                    iAddr = InetAddress.getByName(hostToDo);
                    // A failure to resolve the host goes to the UnknownHostException handler, and
                    // any other socket or stream failure goes to the IOException handler.
                    echoSocket = new Socket(iAddr, PortIn);

                    // Gets access to the socket's input/output streams and wrap them in data I/O streams.

                    OutputStream rawOut = echoSocket.getOutputStream();
                    InputStream rawIn = echoSocket.getInputStream();
                    BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
                    DataOutputStream dOut = new DataOutputStream(buffOut);
                    DataInputStream dIn = new DataInputStream(rawIn);


                    //  Build the request header.

                    int PCode1 = 254;      // Protocol indicator
                    int PCode2 = 254;      // Protocol indicator
                    int PCode3 = 3;        // Protocol indicator
                    int PCode4 = 17;       // Protocol indicator
                    short CommandCode = 66;  // Command code
                    String UserID = "12345678";  // User identifier
                    String Password = "12345678";
                    String Reserved = "1234567890123456";   // Reserved
                    // The header written below totals 46 bytes: 4+2+2+4+2 bytes of codes and
                    // fields plus 8+8+16 bytes of text.
                    short DataLength = 46;

                    //  Send the request header.
                    dOut.write(0);                   //  Reserved
                    dOut.write(0);                   //  Reserved
                    dOut.write(0);                   //  Reserved
                    dOut.write(0);                   //  Reserved
                    dOut.writeShort(PortIn); //  Port
                    dOut.writeShort(DataLength);
                    dOut.write(PCode1);              //  Protocol Code
                    dOut.write(PCode2);              //  Protocol Code
                    dOut.write(PCode3);              //  Protocol Code
                    dOut.write(PCode4);              //  Protocol Code
                    dOut.writeShort(CommandCode);  //  Command code
                    dOut.writeBytes(UserID);          //  User identifier
                    dOut.writeBytes(Password);        //  Password
                    dOut.writeBytes(Reserved);        //  Reserved
                    // The output is buffered, so without this flush the request would stay unsent
                    // while the read below waits.
                    dOut.flush();


                    //  Get the data back from the server

                    int Word1 = 0;

                    // Set Up a DataInputStream for reading data back from the server.

                    DataInputStream input = new DataInputStream(echoSocket.getInputStream());
                    // A nonzero return code skips the count, leaving NoEntries at zero and taking
                    // the error path.
                    Word1 = input.readShort();     //  Return code
                    input.readShort();             //  Number of bytes returned

                    if (Word1 == 0) {
                        input.readShort();     //  no of bytes in 4 counters
                        input.readInt();       //  total number of bytes in line
                        NoEntriesIn = input.readShort();  //  number of applications to follow
                        NoEntries = NoEntriesIn;
                    }

                    if (NoEntries == 0) {
                        // Sets gotError as well as filling Errors. GotData stays false, so the
                        // error block is shown in place of the graph and table.
                        CErrors.noDataFoundForHostFunction(Errors);
                        gotError = true;
                    }

                    s = 0;

                    if (NoEntries > 0 && k < 10)
                    {
                        GotData = true;
                        // A 10-byte date and an 8-byte time come first, each byte converted
                        // through Decode.BackEBCDIC, then two 4-byte values are skipped.
                        while (s < 10) {                       //  Refresh date
                            CmdByte1 = input.readUnsignedByte();
                            RefreshDate = RefreshDate + (Decode.BackEBCDIC(CmdByte1));
                            ++s;
                        }
                        s = 0;
                        while (s < 8) {                        //  Refresh time
                            CmdByte1 = input.readUnsignedByte();
                            RefreshTime = RefreshTime + (Decode.BackEBCDIC(CmdByte1));
                            ++s;
                        }
                        input.readInt();
                        input.readInt();

                        // Each 16-byte record holds an 8-byte name, a 4-byte value that is read
                        // and dropped, and a 4-byte session count.
                        while (NoEntries > 0) {

                            s = 0;
                            String ApplName = "";

                            while (s < 8) {
                                CmdByte1 = input.readUnsignedByte();
                                ApplName = ApplName + (Decode.BackEBCDIC(CmdByte1));
                                ++s;
                            }

                            input.readInt();
                            ApplSess = input.readInt();
                            // For example, 12 sessions for APPB becomes 000000000000012+-+APPB,
                            // and 5 for APPA becomes 000000000000005+-+APPA, which sorts first.
                            // The padding keeps string order equal to numeric order for
                            // non-negative counts.
                            String ApplAndSess = Integer.toString(ApplSess);

                            // Zero-pad so the string sort orders by session count
                            while (ApplAndSess.length() < 15)
                                ApplAndSess = "0" + ApplAndSess;

                            // The number part holds no plus sign, so the indexOf below always
                            // finds this separator first, even when a name contains +-+.
                            ApplAndSess = ApplAndSess + "+-+" + ApplName;
                            aList1.add(ApplAndSess);
                            NoEntries--;
                            k++;
                        }
                    aList1.trimToSize();
                    // Ascending order, so the largest counts end up at the end of the list.
                    Collections.sort(aList1);
                    }

                    input.close();
                    echoSocket.close();


                } catch (UnknownHostException e) {

                    CErrors.unknownHostError(Errors, hostToDo, PortIn);
                    gotError = true;

                } catch (IOException e) {

                    CErrors.IOError(Errors, hostToDo, PortIn);
                    gotError = true;
                    // GotData may already be true when a read fails partway through, so it is
                    // cleared to show the error block instead of partial data.
                    GotData = false;

                } finally {
                    if (echoSocket != null) {
                        // Runs on every path; closing a socket that is already closed has no
                        // effect.
                        try { echoSocket.close(); } catch (IOException e) { }
                    }
                }
            }


            // With no data it is set true so the listing loop never runs; with data, k is at least
            // one, so the loop has an element at k-1 to read.
            boolean gotIt = false;

            if (GotData)
            {
                page.append("<table cellspacing=0 cellpadding=3 border=2>");
                page.append("<th align=\"center\"><small>" + (String)resourceTable.get("name") + "</small></th><th align=\"center\"><small>" + (String)resourceTable.get("numberOfSessions") + "</small></th>");
            }
            else
                gotIt = true;

            //  Process data

            u = 0;
            // Walks the sorted list from its last element toward the first, giving the largest
            // counts first.
            y = k - 1;  // inverse sort ...

            while (!gotIt)
            {
                String ASess = (String)aList1.get(y);
                int m = ASess.indexOf("+-+");
                String ApplToGraph = ASess.substring(m+3, ASess.length());
                // The graph string keeps these zero-padded digits, while the table shows the
                // parsed number.
                String SessToGraph = ASess.substring(0, m);
                int Session = 0;

                try {
                    // If parsing fails, Session stays 0 and the row shows zero.
                    Session = Integer.parseInt(SessToGraph);
                } catch (NumberFormatException e) {}

                // With the two entries above, ApplSessOut[0] becomes
                // 000000000000012,000000000000005 and ApplNameLegend becomes APPB,APPA.
                if (u == 0)
                {
                    ApplSessOut[0] = SessToGraph;
                    ApplNameLegend = ApplToGraph;
                }
                else
                {
                    ApplSessOut[0] = ApplSessOut[0] + "," + SessToGraph;
                    ApplNameLegend = ApplNameLegend + ","+ ApplToGraph;
                }

                page.append("<tr><td><small>");
                page.append(ApplToGraph);
                page.append("</small></td><td align=right><small>");
                page.append(numberFormatter.format(Session));
                page.append("</small></td>");
                page.append("</tr>");

                u++;
                // u reaches 10 after the tenth row, and 10 + 1 > 10 stops the walk.
                if (u + 1 > Applications)
                    gotIt = true;

                y--;
                // Also stops when there are fewer than ten records, once the first list element
                // has been used.
                if (y < 0)
                    gotIt = true;

            } //  While entries remain, keep listing them

            page.append("</table>");


        outBuffer.append("<HTML><HEAD><TITLE>");
        outBuffer.append(title);
        outBuffer.append("</TITLE></HEAD><BODY>");

        StringBuffer menu = new StringBuffer(500);
        // The menu gets the sessions string as its title rather than the page title.
        Menu.setupReports(res, session, hostName, (String)resourceTable.get("sessions"), true, false, true, menu);
        outBuffer.append(menu);
        menu.setLength(0);
        menu = null;


        //  Display data without the header information...

       if (!GotData)
            page = CErrors.formatError(Errors[0], Errors[1], "592", company);


        //  Normal report header stuff...


        if (GotData)
        {
            // Shows the localized word for the current auto-refresh state, using the same on test
            // that set the Refresh header.
            String refreshSetting = (String)resourceTable.get("off");

            if (servletLocaleBundle.compareTo("on", autoRefreshToDo) == 0)  // Refresh at the applied Refresh setting
                refreshSetting = (String)resourceTable.get("on");

            outBuffer.append("<center><table cellspacing=0 cellpadding=0 border=0><tr><td>");
            outBuffer.append("<b><small>" + (String)resourceTable.get("autoRefresh") + "&nbsp;" + refreshSetting + "</small></b></td>");
            outBuffer.append("<td width=50>&nbsp;</td>");
            outBuffer.append("<td><b><small>" + (String)resourceTable.get("refresh") + "&nbsp;" + refreshToDo + "&nbsp;" + (String)resourceTable.get("seconds") + "</small></b></td>");
            outBuffer.append("<td width=50>&nbsp;</td>");
            // Reloads this servlet for the same host with ReportType=Application.
            outBuffer.append("<td><a href=" + res.encodeURL("ApplicationSessionGraph?HostName=" + hostName+"&ReportType=Application") + "><small>" + (String)resourceTable.get("refreshAsLink") + "</small></a></td></tr></table></center>");

            String Logo = GFunctions.getLogo("4.0.TopApplsSessions", (String)resourceTable.get("topApplications"), session);
            outBuffer.append(Logo);

            // Resets the graph settings to the defaults on every request, replacing any values
            // stored earlier in the session.
            session.setAttribute("Graph-Height", DefaultHeight);
            session.setAttribute("Graph-Width", DefaultWidth);
            session.setAttribute("Graph-Type", DefaultType);
            session.setAttribute("Graph-Format", DefaultFormat);

            String[] SeriesNames = new String[1];
            SeriesNames[0] = (String)resourceTable.get("sessions");
            StringBuffer Page1 = new StringBuffer();
            // Arguments for the customTitle pattern: the report title, the host name decoded with
            // the session encoding, and the host address.
            Object[] titleArgs = { (String)resourceTable.get("applicationSessionGraphTitle"), Decode.decodeURL(hostName, encoding), hostToDo};

            // Passes the record count k, the comma-joined names and counts built above, and the
            // default type, height, width and format.
            Page1 = GFunctions.getMultSeriesGraph("4.0.TopApplsSessions",
                                                  k,
                                                  ApplNameLegend,
                                                  MessageFormat.format((String)resourceTable.get("customTitle"), titleArgs),
                                                  (String)resourceTable.get("noOfSessions"),
                                                  SeriesNames,
                                                  ApplSessOut,
                                                  session,
                                                  DefaultType,
                                                  DefaultHeight,
                                                  DefaultWidth,
                                                  DefaultFormat, 1);

            outBuffer.append("<center><br>" + Page1 + "</center>");

        }

        // The table, or the error block when there is no data, is placed below the graph.
        outBuffer.append("<center><br>" + page + "</center>");

        outBuffer.append("</BODY></HTML>");

        // The finished page is kept in the session under htmlBuffer as well as being written to
        // the response.
        session.setAttribute("htmlBuffer", outBuffer);

        out.println(outBuffer);

        out.close();

        return;

        } else {  //  Port Check
            // Reached when the host's session attributes are missing or gotUserIdNew returns true;
            // the host name and error code go to the error page as query parameters.
            res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName="+hostName+"&ErrCode=-5", company));
            return;
        }

        } else {
            // Reached only when the locale bundle, session or writer could not be set up.
            res.sendRedirect("Logon");
            return;
        }
    }

}
