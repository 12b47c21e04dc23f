/*
 * Renders the HTML page where a user picks which graphs to draw for one report type, then hands
 * the choice on to the next step of graphing. doGet reads the Report, Subcommand and Select
 * parameters and stores base graph settings in the session. It then writes three forms: one
 * submits the chosen ReportName checkboxes to SelectGraphSetting, one reloads this servlet with
 * Select switched between All and None, and one returns to a parent reload page. printGraphLine
 * writes each checkbox and records its graph name and label in a Hashtable that doGet has already
 * put in the session. All per-request state lives in instance fields that doGet sets first, so
 * printGraphLine only works when called from inside doGet.
 */
package com.melbedex.servlets.graph;

import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.ServletLocaleBundle;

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
 * Shows user potential options that will be used to graph the data.
 */

public class ShowOptions extends HttpServlet implements SingleThreadModel {
    /*
     * Servlet Variables
     */
    private ServletLocaleBundle servletLocaleBundle;
    /**
     * A new Hashtable is handed to the ServletLocaleBundle constructor on each request, and every
     * visible string on the page is read from it by key; a key it lacks is printed as the text
     * "null" by string concatenation.
     */
    private Hashtable resourceTable;

    /**
     * Taken from the ServletLocaleBundle on each request, and used both to read saved graph
     * settings and checked-graph flags and to store GraphOptions and the graph-name table.
     */
    private HttpSession session;

    /*
     * Servlet local variables
     */
    private PrintWriter out;
    /**
     * Set to true only when setup in doGet throws NullPointerException; in that case no page is
     * written and the request is redirected instead.
     */
    private boolean abort;
    /**
     * Replaced by a new table on each request and stored in the session under
     * "ShowOptions.localGraphNames" before any entries are added. It then collects graph name to
     * label pairs, plus one "snmpAsCaller" flag entry.
     */
    private Hashtable localGraphNames;

    /**
     * Post Submit forms are handled as if they were GETS simple by calling the doGet on a submit.
     *
     * @param req HttpServlet Request
     * @param res HttpServlet Response
     *
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        // Both GET and POST submissions therefore render the same page from the same parameters.
        doGet(req, res);
    }

    /*
     * Method for constructing the output submit that will actually have options field for changing behavior of
     * the next procedure in the graphing procedure.
     *
     * @param req HttpServlet Request
     * @param res HttpServlet Response
     * @exception ServletException
     * @exception IOException
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        // Set up the local variables.
        String company = null, baseHeight = null, baseWidth = null, baseType = null, baseFormat = null;
        // Any NullPointerException raised while building the bundle, session, writer or context
        // path lands in the catch below and turns the request into a redirect.
        try {
            // Resetting these fields on each call stops labels and graph names from one request
            // leaking into the next through this shared servlet instance.
            this.resourceTable = new Hashtable();
            // Keep the Graph Names in the user's session so that we don't have to pass it.
            localGraphNames = new Hashtable();
            // Two resource bundle names are passed so that the bundle can supply both this page's
            // own keys and the shared option keys.
            String propsFiles[] = {"resources.com.melbedex.servlets.graph.ShowOptions",
                                   "resources.com.melbedex.servlets.graph.Options"};
            // Create the Servlet Bundle to get the resources.
            this.servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, propsFiles);
            // Every later session read and write depends on this call, so it must come right after
            // the bundle is built.
            this.session = servletLocaleBundle.getSession();
            // The table is registered while still empty. printGraphLine and the snmpAsCaller step
            // later add entries to this same object.
            session.setAttribute("ShowOptions.localGraphNames", localGraphNames);
            // The writer comes from the bundle, so output is set up by that class and not by this
            // servlet.
            this.out = servletLocaleBundle.getPrintWriter();
            // The context path goes into the local named company and becomes the prefix of every
            // form action and of the reload page URLs.
            company = req.getContextPath();
            // Cleared explicitly because the field keeps its value from the previous request on
            // this instance.
            this.abort = false;
        }
        catch (NullPointerException npe) {
            // From here on, out, session or resourceTable may not be set, so abort skips all page
            // output.
            this.abort = true;
        }

        // We only go on if we get the session.
        if (!abort) {
            // These three strings default to empty, so a request without Report, Subcommand or
            // Select still renders, just with no graph section.
            String title = (String) resourceTable.get("title");
            String ReportType = "";
            String SelectAll = "";
            String Subcommand = "";
            // Stays true for the SNMP-style report types and for any unrecognised Report value;
            // later branches set it to false.
            boolean snmpAsCaller = true;

            // Get all the report types pushed to us.
            for (Enumeration values = req.getParameterNames(); values.hasMoreElements();) {
                 // Each parameter name is checked against the three names this page needs, and any
                 // other parameter, such as ReportName, is ignored.
                 String name = (String) values.nextElement();
                 // get the stuff we need.
                 if (servletLocaleBundle.compareTo(name, "Report") == 0) {
                     // Only the first value is used when a parameter is repeated.
                     ReportType = req.getParameterValues(name)[0];
                 }
                 else if (servletLocaleBundle.compareTo(name, "Subcommand") == 0) {
                     Subcommand = req.getParameterValues(name)[0];
                 }
                 else if (servletLocaleBundle.compareTo(name, "Select") == 0) {
                     // Select controls how printGraphLine marks checkboxes: All checks every box,
                     // None clears every box, and any other value lets the session decide.
                     SelectAll = req.getParameterValues(name)[0];
                 }
            }

            // Get the typical default Options if this has never been done on the session before.
            String options[] = new String[100];
            // A null first argument asks GFunctions for its defaults, which fill the 100-slot
            // array. Only slots 0, 2, 3 and 10 are read below, as type, height, width and format.
            GFunctions.decodeAllOptions(null, options);
            try {
                // If any of these four session attributes is missing, toString throws
                // NullPointerException. Then the catch replaces all four values, including any
                // already read, so saved settings are used only when all four are present.
                baseHeight = session.getAttribute("Graph-Height").toString();
                baseWidth = session.getAttribute("Graph-Width").toString();
                baseType = session.getAttribute("Graph-Type").toString();
                baseFormat = session.getAttribute("Graph-Format").toString();
            }
            catch (NullPointerException npe) {
                // Example: with Graph-Width missing, all four fall back to the defaults. If those
                // defaults give height 300 and width 400, GraphOptions becomes
                // "Type=<type>%Height=300%Width=400%BarFormat=<format>%", where each pair ends
                // with a percent sign, and it is stored in the session as GraphOptions.
                baseHeight = options[2];
                baseWidth = options[3];
                baseType = options[0];
                baseFormat = options[10];
            }
            // Compute the base Graph Options.
            String GraphOptions = "Type="+baseType + "%" +
                                  "Height="+baseHeight + "%" +
                                  "Width="+baseWidth + "%" +
                                  "BarFormat="+baseFormat + "%";
            // Now set the Graph Option
            session.setAttribute("GraphOptions",GraphOptions);

            // Print the output to the browser.
            out.println("<HTML><HEAD><TITLE>" + title + "</TITLE><BODY>");

            // Print out the plot line options.
            out.println("<form action=" + res.encodeURL(company + "/servlet/SelectGraphSetting") + " method=Get>");
            // The form opened just above submits with method Get to SelectGraphSetting, and
            // everything up to the first submit button belongs to it.
            out.println("<font size=6>" + (String) resourceTable.get("graphOptions") + "</font><br>");
            out.println("<font size=2>" + (String) resourceTable.get("introToOptions") + "<br><br>");
            out.println((String) resourceTable.get("instrucs") + "<br><br>");

            // These values come straight from the request, so they pass through escapeHtml before
            // being placed inside the quoted value attributes. This carries Report, Subcommand and
            // Select on to SelectGraphSetting.
            out.println("<input type=hidden name=Report value=\""+escapeHtml(ReportType)+"\">");
            out.println("<input type=hidden name=Subcommand value=\""+escapeHtml(Subcommand)+"\">");
            out.println("<input type=hidden name=Select value=\""+escapeHtml(SelectAll)+"\">");
            // Exactly one branch of this chain writes the graph section for the Report value. If
            // none matches, no graph checkboxes appear, but the rest of the page is still written.
            if (servletLocaleBundle.compareTo(ReportType, "IP") == 0) {
                out.println("<i>"+(String)resourceTable.get("ipGraphs")+"</i><br>");
                out.println("<table><tr><td>");
                // Each printGraphLine call fills two cells: the caller opens the checkbox cell,
                // and the call closes it and opens the label cell. A row with two graphs therefore
                // has four cells, and the caller's "</td><td>" starts the next checkbox cell.
                printGraphLine(out,"1.2.Datagrams",(String)resourceTable.get("datagrams"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.2.DatagramsOut",(String)resourceTable.get("datagramsOut"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"1.2.Errors1",(String)resourceTable.get("errors1"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.2.Errors2",(String)resourceTable.get("errors2"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"1.2.Discards",(String)resourceTable.get("discards"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.2.Reassembly",(String)resourceTable.get("reassembly"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"1.2.ReassemblyResults",(String)resourceTable.get("reassemblyResults"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.2.FragmentResults",(String)resourceTable.get("fragmentResults"),session,SelectAll);
                out.println("</td></tr></table>");
                out.println("<br>");
            }
            else if (servletLocaleBundle.compareTo(ReportType, "ICMP") == 0) {
                // Thirteen ICMP graphs are laid out two per row, so the last row ends after
                // AddressMaskReply with a single checkbox and label.
                out.println("<i>"+(String)resourceTable.get("icmpGraphs")+"</i><br>");
                out.println("<table><tr><td>");
                printGraphLine(out,"1.3.Messages",(String)resourceTable.get("messages"),session,SelectAll);
                out.println("</td><td>");
                // The label key "errors" is also used for the TCP and UDP error graphs, so
                // different graph names can share one label in localGraphNames.
                printGraphLine(out,"1.3.Errors",(String)resourceTable.get("errors"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"1.3.DestUnreachable",(String)resourceTable.get("destUnreachable"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.3.TimeExceeded",(String)resourceTable.get("timeExceeded"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"1.3.ParmProblems",(String)resourceTable.get("parmProblems"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.3.SourceQuench",(String)resourceTable.get("sourceQuench"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"1.3.Redirect",(String)resourceTable.get("redirect"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.3.Echo",(String)resourceTable.get("echo"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"1.3.EchoReply",(String)resourceTable.get("echoReply"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.3.Timestamp",(String)resourceTable.get("timestamp"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"1.3.TimestampReply",(String)resourceTable.get("timestampReply"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.3.AddressMask",(String)resourceTable.get("addressMask"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"1.3.AddressMaskReply",(String)resourceTable.get("addressMaskReply"),session,SelectAll);
                out.println("</td></tr></table>");
                out.println("<br>");
            }
            else if (servletLocaleBundle.compareTo(ReportType, "TCP") == 0) {
                out.println("<i>"+(String)resourceTable.get("tcpGraphs")+"</i><br>");
                out.println("<table><tr><td>");
                // Graph names are written as checkbox values and used as session attribute keys in
                // printGraphLine, so they must match the names the session sets for checked
                // graphs.
                printGraphLine(out,"1.4.Segments",(String)resourceTable.get("segments"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.4.Established",(String)resourceTable.get("established"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"1.4.Retransmit",(String)resourceTable.get("retransmit"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.4.Opens",(String)resourceTable.get("opens"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"1.4.Errors",(String)resourceTable.get("errors"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.4.Resets",(String)resourceTable.get("resets"),session,SelectAll);
                out.println("</td></tr></table>");
                out.println("<br>");
            }
            else if (servletLocaleBundle.compareTo(ReportType, "UDP") == 0) {
                out.println("<i>"+(String)resourceTable.get("udpGraphs")+"</i><br>");
                out.println("<table><tr><td>");
                // UDP has two graphs, which fill a single row.
                printGraphLine(out,"1.5.Errors",(String)resourceTable.get("errors"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.5.Packets",(String)resourceTable.get("packets"),session,SelectAll);
                out.println("</td></tr></table>");
                out.println("<br>");
            }
            else if (servletLocaleBundle.compareTo(ReportType, "Interface") == 0) {
                out.println("<i>"+(String)resourceTable.get("interfaceMibGraphs")+"</i><br>");
                out.println("<table><tr><td>");
                // The seven interface graphs end with QueueOut alone in the last row.
                printGraphLine(out,"1.1.OctetsIn",(String)resourceTable.get("octetsIn"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.1.OctetsOut",(String)resourceTable.get("octetsOut"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"1.1.DiscardsIn",(String)resourceTable.get("discardsIn"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.1.DiscardsOut",(String)resourceTable.get("discardsOut"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"1.1.ErrorsIn",(String)resourceTable.get("errorsIn"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.1.ErrorsOut",(String)resourceTable.get("errorsOut"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"1.1.QueueOut",(String)resourceTable.get("queueOut"),session,SelectAll);
                out.println("</td></tr></table>");
                out.println("<br>");
            }
            else if (servletLocaleBundle.compareTo(ReportType, "CiscoCIP") == 0) {
                out.println("<i>"+(String)resourceTable.get("cipGlobalGraphs")+"</i><br>");
                out.println("<table><tr><td>");
                // The Cisco CIP global section has only two graphs, in one row.
                printGraphLine(out,"1.6.FreeMemory",(String)resourceTable.get("freeMemory"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.6.CPUUtilization",(String)resourceTable.get("cpuUtilization"),session,SelectAll);
                out.println("</td></tr></table>");
                out.println("<br>");
            }
            else if (servletLocaleBundle.compareTo(ReportType, "CiscoDtr") == 0) {
                out.println("<i>"+(String)resourceTable.get("cipDaughterboardMIBGraphs")+"</i><br>");
                out.println("<table><tr><td>");
                // The six daughterboard graphs fill three complete rows.
                printGraphLine(out,"1.7.Incidents",(String)resourceTable.get("incidents"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.7.CodeViolations",(String)resourceTable.get("codeViolations"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"1.7.SyncLoss",(String)resourceTable.get("syncLoss"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.7.Noss",(String)resourceTable.get("nOSs"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"1.7.Timeouts",(String)resourceTable.get("timeouts"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.7.InvalidSequence",(String)resourceTable.get("invalidSequence"),session,SelectAll);
                out.println("</td></tr></table>");
                out.println("<br>");
            }
            else if (servletLocaleBundle.compareTo(ReportType, "CiscoSubC") == 0) {
                out.println("<i>"+(String)resourceTable.get("cipSubChannelMIBGraphs")+"</i><br>");
                out.println("<table><tr><td>");
                // The eight subchannel graphs fill four complete rows.
                printGraphLine(out,"1.8.Connections",(String)resourceTable.get("connections"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.8.Cancels",(String)resourceTable.get("cancels"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"1.8.SelectiveResets",(String)resourceTable.get("selectiveResets"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.8.SystemResets",(String)resourceTable.get("systemResets"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"1.8.DeviceErrors",(String)resourceTable.get("deviceErrors"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.8.WriteBlocksDropped",(String)resourceTable.get("writeBlocksDropped"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"1.8.CtlUnitBusies",(String)resourceTable.get("ctlUnitBusies"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"1.8.CommandRetries",(String)resourceTable.get("commandRetries"),session,SelectAll);
                out.println("</td></tr></table>");
                out.println("<br>");
            }
            // From here on the reports are not SNMP based, so the cancel button uses the plain reload page.
            else if (servletLocaleBundle.compareTo(ReportType, "StackView") == 0) {
                // This branch and every branch after it set snmpAsCaller to false, which sends the
                // cancel button to the non-SNMP reload page and records "false" in
                // localGraphNames.
                snmpAsCaller = false;
                // Only a Subcommand of "base" selects the 2.0 graph set. Any other value,
                // including an empty one, shows the 2.1 trend set.
                if (servletLocaleBundle.compareTo(Subcommand, "base") == 0) {
                    out.println("<i>"+(String)resourceTable.get("stackViewBaseGraphs")+"</i><br>");
                    out.println("<table><tr><td>");
                    printGraphLine(out,"2.0.TCBTime",(String)resourceTable.get("tcbTime"),session,SelectAll);
                    out.println("</td><td>");
                    printGraphLine(out,"2.0.SRBTime",(String)resourceTable.get("srbTime"),session,SelectAll);
                    out.println("</td></tr><tr><td>");
                    printGraphLine(out,"2.0.IO",(String)resourceTable.get("io"),session,SelectAll);
                    out.println("</td><td>");
                    printGraphLine(out,"2.0.EXCPs",(String)resourceTable.get("excps"),session,SelectAll);
                    out.println("</td></tr><tr><td>");
                    printGraphLine(out,"2.0.Frames",(String)resourceTable.get("frames"),session,SelectAll);
                    out.println("</td><td>");
                    // Frames is the fifth graph and has no partner, so the row is closed by an
                    // empty checkbox cell.
                    out.println("</td></tr></table>");
                    out.println("<br>");
                }
                else {
                    // The trend set has four graphs, in two full rows.
                    out.println("<i>"+(String)resourceTable.get("stackViewTrendGraphs")+"</i><br>");
                    out.println("<table><tr><td>");
                    printGraphLine(out,"2.1.CPUTime",(String)resourceTable.get("cpuTime"),session,SelectAll);
                    out.println("</td><td>");
                    printGraphLine(out,"2.1.IO",(String)resourceTable.get("io"),session,SelectAll);
                    out.println("</td></tr><tr><td>");
                    printGraphLine(out,"2.1.EXCPs",(String)resourceTable.get("excps"),session,SelectAll);
                    out.println("</td><td>");
                    printGraphLine(out,"2.1.Frames",(String)resourceTable.get("frames"),session,SelectAll);
                    out.println("</td></tr></table>");
                    out.println("<br>");
                }
            }
            // Real History Difference Graphs.
            else if (servletLocaleBundle.compareTo(ReportType, "History") == 0) {
                snmpAsCaller = false;
                out.println("<i>"+(String)resourceTable.get("baseHistoryGraphs")+"</i><br>");
                out.println("<table><tr><td>");
                // History graphs, like the other non-SNMP reports, use the same two-per-row
                // layout.
                printGraphLine(out,"3.0.TopClients",(String)resourceTable.get("topClients"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"3.0.BytesByAppl",(String)resourceTable.get("bytesByAppl"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"3.0.SessionsByAppl",(String)resourceTable.get("sessionsByAppl"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"3.0.RTForNetwork",(String)resourceTable.get("rtForNetwork"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"3.0.RTForResource",(String)resourceTable.get("rtForResource"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"3.0.ServiceLevel",(String)resourceTable.get("serviceLevel"),session,SelectAll);
                out.println("</td></tr></table>");
                out.println("<br>");
            }
            else if (servletLocaleBundle.compareTo(ReportType, "FTPExpert") == 0) {
                snmpAsCaller = false;
                out.println("<i>"+(String)resourceTable.get("ftpExpertGraphs")+"</i><br>");
                out.println("<table><tr><td>");
                // FTPExpert has ten graphs, which fill five complete rows.
                printGraphLine(out,"3.1.TotalBytes",(String)resourceTable.get("totalBytes"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"3.1.TotalSessions",(String)resourceTable.get("totalSessions"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"3.1.TopUsers",(String)resourceTable.get("topUsers"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"3.1.SelectedUser",(String)resourceTable.get("selectedUser"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"3.1.TotalFailures",(String)resourceTable.get("totalFailures"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"3.1.TopFailingUsers",(String)resourceTable.get("topFailingUsers"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"3.1.TopFailingDataSets",(String)resourceTable.get("topFailingDataSets"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"3.1.TopDataSets",(String)resourceTable.get("topDataSets"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"3.1.SelectedDataSet",(String)resourceTable.get("selectedDataSet"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"3.1.SeqSQLJES",(String)resourceTable.get("seqSQLJES"),session,SelectAll);
                out.println("</td></tr></table>");
                out.println("<br>");
            }
            else if (servletLocaleBundle.compareTo(ReportType, "Telnet") == 0) {
                snmpAsCaller = false;
                out.println("<i>"+(String)resourceTable.get("telnetExpertGraphs")+"</i><br>");
                out.println("<table><tr><td>");
                // The Telnet section has six graphs in three rows.
                printGraphLine(out,"3.2.TotalTelnetBytes",(String)resourceTable.get("totalTelnetBytes"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"3.2.TotalTelnetSessions",(String)resourceTable.get("totalTelnetSessions"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"3.2.TopTelnetUsers",(String)resourceTable.get("topTelnetUsers"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"3.2.SelectedTelnetUser",(String)resourceTable.get("selectedTelnetUser"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"3.2.TopTelnetApplications",(String)resourceTable.get("topTelnetApplications"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"3.2.SelectedTelnetApplication",(String)resourceTable.get("selectedTelnetApplication"),session,SelectAll);
                out.println("</td></tr></table>");
                out.println("<br>");
            }
            else if (servletLocaleBundle.compareTo(ReportType, "API") == 0) {
                snmpAsCaller = false;
                out.println("<i>"+(String)resourceTable.get("apiExpertGraphs")+"</i><br>");
                out.println("<table><tr><td>");
                // The API section has six graphs in three rows.
                printGraphLine(out,"3.3.TotalAPIBytes",(String)resourceTable.get("totalAPIBytes"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"3.3.TotalAPISessions",(String)resourceTable.get("totalAPISessions"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"3.3.TopAPIUsers",(String)resourceTable.get("topAPIUsers"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"3.3.SelectedAPIUser",(String)resourceTable.get("selectedAPIUser"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"3.3.TopAPIApplications",(String)resourceTable.get("topAPIApplications"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"3.3.SelectedAPIApplication",(String)resourceTable.get("selectedAPIApplication"),session,SelectAll);
                out.println("</td></tr></table>");
                out.println("<br>");
            }
            else if (servletLocaleBundle.compareTo(ReportType, "VTAMBuffer") == 0) {
                snmpAsCaller = false;
                out.println("<i>"+(String)resourceTable.get("vtamBufferHistoryGraphs")+"</i><br>");
                out.println("<table><tr><td>");
                // VTAMBuffer has a single graph, so its table holds one checkbox cell and one
                // label cell.
                printGraphLine(out,"3.4.CurrentUsage",(String)resourceTable.get("currentUsage"),session,SelectAll);
                out.println("</td></tr></table>");
                out.println("<br>");
            }
            else if (servletLocaleBundle.compareTo(ReportType, "CSM") == 0) {
                snmpAsCaller = false;
                out.println("<i>"+(String)resourceTable.get("csmBufferPoolHistoryGraphs")+"</i><br>");
                out.println("<table><tr><td>");
                // CSM also has a single graph in a one-row table.
                printGraphLine(out,"3.5.AddressSpaceUsage",(String)resourceTable.get("addressSpaceUsage"),session,SelectAll);
                out.println("</td></tr></table>");
                out.println("<br>");
            }
            else if (servletLocaleBundle.compareTo(ReportType, "RealTime") == 0) {
                snmpAsCaller = false;
                out.println("<i>"+(String)resourceTable.get("realTimeGraphs")+"</i><br>");
                out.println("<table><tr><td>");
                // The RealTime section has six graphs in three rows.
                printGraphLine(out,"4.0.TopApplsSessions",(String)resourceTable.get("topApplsSessions"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"4.0.TopApplsBytes",(String)resourceTable.get("topApplsBytes"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"4.0.SelectedApplSessions",(String)resourceTable.get("selectedApplSessions"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"4.0.SelectedApplBytes",(String)resourceTable.get("selectedApplBytes"),session,SelectAll);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"4.0.NetworkHealth",(String)resourceTable.get("networkHealth"),session,SelectAll);
                out.println("</td><td>");
                printGraphLine(out,"4.0.SelectedRspTime",(String)resourceTable.get("selectedRspTime"),session,SelectAll);
                out.println("</td></tr></table>");
                out.println("<br>");
            }
            // Done printing the options from the user.
            out.println("<font size=3><b>"+(String)resourceTable.get("or")+"</b></font>");
            out.println("<font size=2>"+(String)resourceTable.get("instrucs2")+"</font><br>");
            out.println("<table><tr><td>");
            // An unchecked box is not sent by the browser, so DoMaster reaches SelectGraphSetting
            // only with the value Yes, when the box is checked.
            out.println("<input type=checkbox name=DoMaster value=\"Yes\">");
            out.println("<font size=2>"+(String)resourceTable.get("createChangeGlobalProfile")+"</font>");
            out.println("</td></tr></table><br><br>");
            // Print out the preload option
            out.println("<b>"+(String)resourceTable.get("preload")+"</b><br><br>");
            out.println("<font size=2>"+(String)resourceTable.get("preloadDescription")+"</font><br><br>");
            // The userid text field belongs to the same form, so its value is submitted together
            // with the chosen graphs.
            out.println("<font size=2><b>"+(String)resourceTable.get("userID")+"&nbsp;</b><input type=text name=userid size=8>");
            // This layout table puts the three buttons side by side: submit here, then the
            // select-toggle form, then the cancel form, each in its own cell.
            out.println("<br><br><table><tr><td>");
            // Print out the submit button.
            out.println("<input type=\"submit\" value=\""+(String)resourceTable.get("submit")+"\">");
            // Closing the form here stops the toggle and cancel buttons below from sending the
            // ReportName checkboxes.
            out.println("</form>");
            out.println("</td><td>");

            // Now add a button to allow the user to select all the graphs, or clear all the graphs.
            out.println("<form action=" + res.encodeURL(company + "/servlet/ShowOptions") + " method=get>");
            out.println("<input type=hidden name=Report value=\""+escapeHtml(ReportType)+"\">");
            out.println("<input type=hidden name=Subcommand value=\""+escapeHtml(Subcommand)+"\">");
            // The toggle always sends the opposite of the current Select. Example: with no Select
            // parameter, SelectAll is empty, so the button sends All; after the reload every box
            // is checked and the button sends None.
            if (servletLocaleBundle.compareTo(SelectAll, "All") == 0) {
                out.println("<input type=hidden name=Select value=\"None\">");
                out.println("<input type=\"submit\" value=\""+(String)resourceTable.get("selectNone")+"\">");
            }
            else {
                out.println("<input type=hidden name=Select value=\"All\">");
                out.println("<input type=\"submit\" value=\""+(String)resourceTable.get("selectAll")+"\">");
            }
            out.println("</form>");
            out.println("</td><td>");

            // snmpAsCaller picks which parent reload page the cancel button goes back to.
            if (snmpAsCaller) {
                // The jsp path depends on whether the report is an SNMP type. The same choice is
                // stored as a "true" or "false" string under the key "snmpAsCaller" in the
                // graph-name table, next to the graph entries.
                out.print("<form action=" + res.encodeURL(company + "/jsp/snmp/parentwinreload.jsp") + ">");
                localGraphNames.put("snmpAsCaller","true");
            }
            else {
                out.println("<form action=" + res.encodeURL(company + "/jsp/parentwinreload.jsp") + ">");
                localGraphNames.put("snmpAsCaller","false");
            }
            // Now print out an option for closing the window.
            out.println("<input type=\"submit\" value=\""+(String)resourceTable.get("cancel")+"\">");
            out.println("</form>");
            out.println("</td></tr></table>");

            out.println("</body></html>");
            // The writer is closed only after the last tag, so the whole page is written before
            // the response ends.
            out.close();
        }
        else {
            // The redirect target is built from the reload page path and the context path through
            // CFunctions.filterURL. Because company may not be set on this path, it reads the
            // context path from the request again.
            res.sendRedirect(CFunctions.filterURL("/jsp/parentwinreload.jsp", req.getContextPath()));
        }
    }

    /**
     * Method which handles the details of calling print with
     * the graph line.
     */
     public void printGraphLine(PrintWriter out, String GraphName, String GraphLabel, HttpSession session, String SelectAll) {
         // set the default for executing the checks.
         boolean doChecked = false;
         // The input tag is deliberately left open so that " checked " can be added before the
         // closing ">" printed further down.
         out.println("<input type=checkbox name=ReportName value=\""+GraphName+"\"");
         // Any non-null session attribute named after the graph counts as checked; its value is
         // never looked at.
         String strGraph = (String) (session.getAttribute(GraphName));
         // Sometimes we show it as checked if the session variable was set correctly.
         if ((strGraph != null) || (SelectAll.compareTo("All")==0)) {
             // Example: a session holding "1.2.Datagrams" with Select empty gives a checked box,
             // and so does Select All with no session entry.
             doChecked = true;
         }
         // None is tested last so that it overrides both the session entry and All, which clears
         // every box.
         if (SelectAll.compareTo("None")==0) {
             doChecked = false;
         }
         if (doChecked) {
            out.println(" checked ");
         }
         // This closes the checkbox cell and opens the label cell for the caller to close. The put
         // that follows uses Hashtable, which rejects null, so a label missing from resourceTable
         // throws NullPointerException after the checkbox has already been written.
         out.println("></td><td><font size=2>"+GraphLabel+"</font>");
         // Have table mapping that has the global graph names and the local names in it.
         // This is UNSAFE as it shares across all graphs that use this servlet
         localGraphNames.put(GraphName,GraphLabel);
     }

    // Escapes request values before they are echoed into HTML attributes.
    private static String escapeHtml(String value) {
        // A null input returns null, and string concatenation then prints it as the text "null".
        if (value == null) {
            return null;
        }
        // Capacity starts at the input length; the buffer grows as needed when entities lengthen
        // the result.
        StringBuffer escaped = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Only the five characters that can end an attribute or start markup are replaced.
            // Example: a"b<c becomes a&quot;b&lt;c, and every other character, including
            // non-ASCII, is copied unchanged.
            switch (c) {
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

}
