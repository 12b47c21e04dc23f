/*
 * Serves a page that lists the applications a host's service reports, so that one can be picked
 * for a session or byte report. doGet builds the locale bundle and reads the host's address, port
 * and access entries from session attributes keyed by the HostName parameter. It then sends a
 * fixed binary request over a socket and reads back a date, a time and one record per application.
 * Each record becomes a table row with a radio button, and the form posts the choice on according
 * to ReportType. Setup failures redirect to Logon, host lookup failures redirect to the report
 * error page, and connection failures show an error block instead of the table.
 */
package com.melbedex.servlets.report;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.IbmToJava;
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
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * doGet overwrites the per-request state (bundle, session, writer, abort flag) in instance fields,
 * and SingleThreadModel keeps requests on one instance from running at the same time while those
 * fields are in use.
 */
public class ApplicationSelect extends HttpServlet implements SingleThreadModel
{


    private ServletLocaleBundle servletLocaleBundle;
    /**
     * Passed to ServletLocaleBundle and then read by key for every localized string on the page,
     * such as applicationSelectTitle, doGraph and the column headings.
     */
    private Hashtable resourceTable;    // To hold NLS strings

    private HttpSession session;
    private PrintWriter out;
    /**
     * Set by a NullPointerException during setup or host lookup, or by a true result from
     * CFunctions.gotUserIdNew; it decides which of the two redirects at the end runs.
     */
    private boolean abort;


    //Process the HTTP Post request
    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        // POST is handled exactly like GET, so the parameters may arrive either way.
        doGet(req, res);
    }

    //Process the HTTP Get request
    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {

        String company = null;
        String title = null;
        String localReportToDo = null;

        String hostName = null;
        String hostToDo = null;
        String portToDo = null;
        String Access = null;

        // Default port, replaced by the session's port for the host; a stored value outside
        // -32768..32767, such as 70000, makes Short.parseShort throw NumberFormatException, which
        // the NullPointerException handler below does not catch.
        short PortIn = 5050;

        NumberFormat numberFormatter = null;

        try {

            // Set up Locale based upon browser locale, get a PrintWriter from the servletLocaleBundle
            // and initialize resource table.
            resourceTable = new Hashtable();
            // Any NullPointerException while building the bundle, session or writer sets abort,
            // which ends in the redirect to Logon.
            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.report.ReportServlet");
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
            title = (String)resourceTable.get("applicationSelectTitle");
            // Default report label for the title; it is replaced by the bytes string only when
            // ReportType is Bytes.
            localReportToDo = (String)resourceTable.get("session");

            // Selected Host Name
            hostName = req.getParameter("HostName");

            try {
                // The three keys are the host name with -HostAddress, -Port and -Access appended.
                // A missing attribute makes toString throw NullPointerException, which sets abort
                // and leads to the reporterror redirect with ErrCode=-5.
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
            // Define local variables...

            Decode dec = new Decode();
            int k = 0;

            // Stays Session when no ReportType parameter is sent. With ReportType=Bytes both the
            // title label and the form target change, while any other value keeps the session
            // label but still posts to ApplicationByteSelect.
            String reportToDo = "Session";

            String[] Errors = new String[2];
            boolean gotError = false;


            Enumeration values = req.getParameterNames();

            while (values.hasMoreElements())
            {
                String name = (String) values.nextElement();

                // Only the first value of a ReportType parameter is used.
                if (servletLocaleBundle.compareTo(name, "ReportType") == 0)
                {
                    String[] item = req.getParameterValues(name);
                    reportToDo = item[0];

                    if (servletLocaleBundle.compareTo(reportToDo, "Bytes") == 0)
                        localReportToDo = (String)resourceTable.get("bytes");
                }
            }

        StringBuffer page = new StringBuffer();

        int MaxApplications = 100;

        String RefreshDate = "";
        String RefreshTime = "";

        int CmdByte1 = 0;
        int s = 0;
        int ApplWork = 0;
        int ApplSess = 0;
        int NoEntries = 0;
        int NoEntriesIn = 0;

        double dblSess = 0;
        double dblWork = 0;

        String[] Appls = new String[MaxApplications];

        Socket echoSocket = null;
        InetAddress iAddr = null;

        InputStream datain = null;

        // Becomes true only when the reply reports at least one application; it chooses between
        // the data table and the error block.
        boolean GotData = false;



        //  Connection to service.

        if (!gotError)
        {
            try {

                // Connect to the service on the selected host.

                iAddr = InetAddress.getByName(hostToDo);
                // A failure to resolve the host goes to the UnknownHostException handler, and any
                // other connect or stream failure goes to the IOException handler; both fill
                // Errors for the error block.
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
                // The header written below totals 46 bytes: 4 reserved bytes, two shorts, 4
                // protocol bytes, the command short and 8+8+16 bytes of text (4+2+2+4+2+32).
                short DataLength = 46;

                //  Send the request header.
                dOut.write(0);                   //  Reserved
                dOut.write(0);                   //  Reserved
                dOut.write(0);                   //  Reserved
                dOut.write(0);                   //  Reserved
                // DataOutputStream writes every multi-byte value big-endian, so the port goes out
                // as two bytes, high byte first.
                dOut.writeShort(PortIn); //  Port
                dOut.writeShort(DataLength);
                dOut.write(PCode1);              //  Protocol Code
                dOut.write(PCode2);              //  Protocol Code
                dOut.write(PCode3);              //  Protocol Code
                dOut.write(PCode4);              //  Protocol Code
                dOut.writeShort(CommandCode);  //  Command code
                // writeBytes sends only the low byte of each char, so each of these strings goes
                // out as one byte per character.
                dOut.writeBytes(UserID);          //  User identifier
                dOut.writeBytes(Password);        //  Password
                dOut.writeBytes(Reserved);        //  Reserved
                // The stream is buffered, so without this flush the request would not be sent
                // before the read below blocks waiting for a reply.
                dOut.flush();


                //  Get the data back from the server
                int Word1 = 0;
                float TotInWork = 0;

                // Set Up a DataInputStream for reading data back from the server.

                DataInputStream input = new DataInputStream(echoSocket.getInputStream());
                // A nonzero return code skips the rest of the header. NoEntries then stays zero
                // and the no-applications error is shown.
                Word1 = input.readShort();     //  Return code
                input.readShort();             //  Number of bytes returned

                if (Word1 == 0) {
                    input.readShort();     //  no of bytes in 4 counters
                    input.readInt();       //  total number of bytes in line
                    NoEntriesIn = input.readShort();  //  number of Applications to follow
                    NoEntries = NoEntriesIn;
                }

                if (NoEntries == 0)
                    CErrors.noApplsActive(Errors);


                s = 0;
                if (NoEntries > 0)
                {
                    GotData = true;
                    // The reply goes on with a 10-byte date and an 8-byte time, each byte
                    // converted through Decode.BackEBCDIC.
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
                    // Two 4-byte values follow the time and are skipped to reach the first record.
                    input.readInt();
                    input.readInt();

                    // Each record is 16 bytes: an 8-byte name, a 4-byte value converted by
                    // IbmToJava.convertHex for the bytes column, and a 4-byte session count.
                    // NoEntries counts down to zero.
                    while (NoEntries > 0) {
                        s = 0;
                        String ApplName = "";
                        while (s < 8) {
                            CmdByte1 = input.readUnsignedByte();
                            ApplName = ApplName + (Decode.BackEBCDIC(CmdByte1));
                            ++s;
                        }

                        // Names past the 100th are not stored in Appls, but every record still
                        // gets a table row.
                        if (k < Appls.length)
                            Appls[k] = ApplName;
                        ApplWork = input.readInt();
                        TotInWork = IbmToJava.convertHex(ApplWork);
                        dblWork = TotInWork;
                        ApplSess = input.readInt();
                        dblSess = ApplSess;
                        NoEntries--;
                        k++;

                        //  Append the row to buffer
                        page.append("<tr>");
                        // The radio value is the 8-character name as decoded, so the target
                        // servlet receives the chosen name as the Application parameter.
                        page.append("<td><input type=radio name=Application  value=" + ApplName + "></td>");
                        page.append("<td><small>" + ApplName +"</small></td>");
                        page.append("<td align=right><small>" + numberFormatter.format(dblWork) + "</small></td>");
                        page.append("<td align=right><small>" + numberFormatter.format(dblSess) + "</small></td>");
                        page.append("</tr>");

                    } //  While NoEntries, keep getting entries
                }

                // Closes the table whose opening tags are printed later in the header section,
                // before page is written out.
                page.append("</table>");

                input.close();
                echoSocket.close();


            } catch (UnknownHostException e) {
                CErrors.unknownHostError(Errors, hostToDo, PortIn);
                gotError = true;

            } catch (IOException e) {
                CErrors.IOError(Errors, hostToDo, PortIn);
                gotError = true;
            } finally {
                if (echoSocket != null) {
                    // Runs after both success and failure; closing a socket that is already closed
                    // has no effect, so the earlier close does not clash with this one.
                    try { echoSocket.close(); } catch (IOException e) { }
                }
            }
        }


        //  Create the report page.
        title = title + " (" + localReportToDo + ")";

        out.println("<HTML><HEAD><TITLE>");
        out.println(title);
        out.println("</TITLE></HEAD><BODY>");

        StringBuffer menu = new StringBuffer(500);
        Menu.setupReports(res, session, hostName, title, false, false, false, menu);
        out.println(menu);
        menu.setLength(0);
        menu = null;

        // Session goes to ApplicationSessionSelect, and every other ReportType goes to
        // ApplicationByteSelect.
        if (servletLocaleBundle.compareTo(reportToDo, "Session") == 0)
            out.println("<form action="  + res.encodeURL(company + "/servlet/ApplicationSessionSelect") + " method=GET>");
        else
            out.println("<form action="  + res.encodeURL(company + "/servlet/ApplicationByteSelect") + " method=GET>");


        //  Display data without the header information...

       if (!GotData)
            page = CErrors.formatError(Errors[0], Errors[1], "592", company);


        //  Normal report header stuff...

        if (GotData)
        {
            // Carries the host name into the next servlet's request, where session attributes are
            // looked up by this name.
            out.println("<INPUT TYPE=Hidden Name=HostName VALUE=" + hostName + ">");

            out.println("<center><br><table cellspacing=0 cellpadding=0 border=0><tr><td valign=top>");
            out.println("<table cellspacing=0 cellpadding=0 border=0><tr><td>");
            // The submit button sits in a left cell and the data table in a right cell. The header
            // cells printed next open that table, and its rows and closing tag come from page.
            out.println("<INPUT TYPE=\"submit\" Value=\"" + (String)resourceTable.get("doGraph") + "\"></td></tr></table></td>");
            out.println("<td width=50>&nbsp;</td>");
            out.println("<td valign=top><table cellpadding=3 cellspacing=0 border=2>");

            out.println("<th align=\"center\"><small>" + (String)resourceTable.get("select") + "</small></th>");
            out.println("<th><small>" + (String)resourceTable.get("name") + "</small></th>");
            out.println("<th><small>" + (String)resourceTable.get("numberOfBytes") + "</small></th>");
            out.println("<th><small>" + (String)resourceTable.get("numberOfSessions") + "</small></th>");
        }

        // Either the application rows or the formatted error block, depending on GotData.
        out.println(page);
        out.println("</td></tr></table></center>");
        out.println("</form></BODY></HTML>");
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
