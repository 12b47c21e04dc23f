/*
 * Serves a report of how many sessions one application has on a host, as a graph and a table. It
 * looks up the host's address, port and access from session attributes keyed by the HostName
 * parameter and checks that the user is logged on. It then sends a fixed binary request over a TCP
 * socket and reads back a list of application entries, keeping the count for the requested
 * application. Each reading goes into a rolling history held in the HTTP session under numbered
 * attributes, capped by the configured number of points. The HTML is assembled in a StringBuffer,
 * saved in the session as "htmlBuffer" and written to the response.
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
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.NumberFormat;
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

public class ApplicationSessionSelect extends HttpServlet implements SingleThreadModel {
    
    /**
     * These fields carry one request's state between the steps of doGet. SingleThreadModel asks
     * the container not to run two requests through one instance at once, which this per-request
     * use of instance fields depends on.
     */
    private ServletLocaleBundle servletLocaleBundle;
    private Hashtable resourceTable;
    private javax.servlet.http.HttpSession session;
    private java.io.PrintWriter out;
    private StringBuffer outBuffer;
    /**
     * Set when setup or host lookup fails; doGet reads it to choose between the Logon redirect,
     * the error redirect and the report.
     */
    private boolean abort;
    
    public ApplicationSessionSelect()
    {
    }
    
    /**
     * POST takes the same path as GET, so both verbs accept the same parameters and produce the
     * same page.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, java.io.IOException {
        
        this.doGet(req, res);
    }
    
    /**
     * Runs the whole request in order: locale and session setup, host lookup and logon check,
     * socket query, history update, then page output. Any early failure ends in a redirect instead
     * of a page.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, java.io.IOException {
        
        String company = null;
        String hostName = null;
        String hostToDo = null;
        String portToDo = null;
        String Access = null;
        // Default port, used only until the session's stored port for the host is parsed over it.
        short PortIn = 5050;
        java.util.Locale locale = null;
        java.text.NumberFormat numberFormatter = null;
        
        outBuffer = new StringBuffer();
        
        // The catch below only covers a NullPointerException thrown during setup; it sends the
        // request to the Logon redirect at the end of doGet.
        try {
            resourceTable = new Hashtable();
            String[] resourceList = {"resources.com.melbedex.servlets.report.ReportServlet", "resources.com.melbedex.AutoRefresh"};
            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, resourceList);
            session = servletLocaleBundle.getSession();
            out = servletLocaleBundle.getPrintWriter();
            company = req.getContextPath();
            locale = servletLocaleBundle.getLocale();
            numberFormatter = java.text.NumberFormat.getNumberInstance(locale);
            // Reset explicitly because the field keeps its value from the previous request served
            // by this instance.
            abort = false;
        } catch (NullPointerException npe) {
            abort = true;
        }
        
        //during initialization process get host name
        if (abort == false) {
            // Used as a prefix for session keys, for example HostName "H1" reads "H1-HostAddress",
            // "H1-Port" and "H1-Access".
            hostName = req.getParameter("HostName");
            
            try {
                //get host address, port and access based on host name
                hostToDo = session.getAttribute(hostName+"-HostAddress").toString();
                portToDo = session.getAttribute(hostName+"-Port").toString();
                PortIn = Short.parseShort(portToDo);
                // A missing attribute makes toString throw NullPointerException, which is caught
                // below and turns into the error-page redirect.
                Access = session.getAttribute(hostName+"-Access").toString();
            } catch (NullPointerException npe) {
                abort = true;
            }
            
            if (abort == false) {
                //validate this host name and port to ensure that already logged on
                abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
            }
            
            if (abort == false){
                
                String title = "";
                String ApplNameLegend = "";
                String ApplSessOut[] = new String[1];
                int intSessCount = 1;
                long SessionLong = 0;
                int k=0;
                int applToDoSess = 0;
                String applicationToDo = "";
                String autoRefreshToDo = "off";
                String refreshToDo = "0";
                int Refresh = 60;
                boolean gotError = false;
                String [] Errors = new String [2];
                
                // Scans every parameter name for "Application". Only the first value is used, and
                // it is escaped before it reaches the title, the rows or the refresh link.
                Enumeration values = req.getParameterNames();
                
                while (values.hasMoreElements()) {
                    String name = (String) values.nextElement();
                    
                    if (servletLocaleBundle.compareTo(name, "Application") == 0) {
                        applicationToDo = escapeHtml(req.getParameterValues(name)[0]);
                        Object[] tmpAtArgs = {(String) resourceTable.get("sessions"), applicationToDo};
                        title = java.text.MessageFormat.format((String) resourceTable.get("customTitle2"), tmpAtArgs);
                    }
                    
                }
                
                //Initialise StringBuffer for page
                String [] ParmList = new String[4];
                // Filled by decodeAllOptions from the stored graph options string; slot 8 holds
                // the number of history points to keep and show.
                String [] Options = new String [100];
                int numPoints = 0;
                StringBuffer page = new StringBuffer();
                
                // An empty application name records an error and sets gotError. This skips the
                // options, the refresh header and the socket query, so numPoints stays 0 and
                // GotData stays false.
                if (applicationToDo.length() ==0) {
                    gotError = true;
                    CErrors.noVariableEntered(Errors,"application");
                }
                
                //Get required graph options for this report
                if (gotError == false) {
                    
                    
                    // ParmList[0] receives the auto-refresh switch ("on" or not) and ParmList[1]
                    // the refresh interval in seconds.
                    GFunctions.getRefreshAddressOptions(ParmList, session, "4.0.Options") ;
                    autoRefreshToDo= ParmList[0];
                    refreshToDo = ParmList[1];
                    String GraphOptions = GFunctions.getGraphOption("4.0.SelectedApplSessions", session, "", true) ;
                    GFunctions.decodeAllOptions(GraphOptions, Options) ;
                    numPoints = Integer.parseInt(Options[8]);
                    
                }
                
                //if auto refresh option on then set page refresh
                if (gotError == false && servletLocaleBundle.compareTo(autoRefreshToDo, "on") == 0) {
                    // The Refresh header value is the interval string, so the browser reloads this
                    // page after that many seconds.
                    res.setHeader("Refresh", refreshToDo);
                }
                
                // Create string variables to store BGET response parameters.
                String RefreshDate = "";
                String RefreshTime = "";
                // These arrays are filled at index k, one slot per entry that matches the
                // requested application.
                String [] Appls = new String [100];
                String [] Sesses = new String [100];
                String [] Times = new String [100];
                String TimeRead = "";
                String TimeNow = "";
                
                // Initialise control variables for input loop
                int p = 0;
                
                // Initialise Socket Variables.
                Socket echoSocket = null ;
                InetAddress iAddr = null;
                InputStream datain = null ;
                boolean GotData = false;
                
                // Create a new socket.
                if (gotError == false){
                    
                    try {
                        // Get the host address.
                        iAddr=InetAddress.getByName(hostToDo);
                        // Create the socket using the port and host address.
                        echoSocket = new Socket(iAddr,PortIn);
                        // Obtain the output stream of the socket.
                        OutputStream rawOut=echoSocket.getOutputStream();
                        // Obtain the input stream of the socket.
                        InputStream rawIn=echoSocket.getInputStream();
                        // Wrap a BufferedOutputStream around the raw output stream.
                        BufferedOutputStream buffOut=new BufferedOutputStream(rawOut);
                        // Wrap a DataOutputStream around the buffered output stream.
                        DataOutputStream dOut=new DataOutputStream(buffOut);
                        // Wrap a DataInputStream around the raw input stream.
                        DataInputStream dIn=new DataInputStream(rawIn);
                        // Set up variables to hold BGET request data.
                        int PCode1 = 254;
                        int PCode2 = 254;
                        int PCode3 = 3;
                        int PCode4 = 17;
                        short CommandCode = 66;
                        String UserID = "12345678";
                        String Password = "12345678";
                        String Reserved = "1234567890123456";
                        // The total frame length: 4 zero bytes + 2 port + 2 length + 4 code bytes
                        // + 2 command + 8 + 8 + 16 text bytes = 46.
                        short DataLength = 46;
                        // Write BGET request data to the socket output stream.
                        dOut.write(0);
                        dOut.write(0);
                        dOut.write(0);
                        dOut.write(0);
                        // writeShort sends big-endian, and writeBytes sends only the low byte of
                        // each character, so each text field occupies exactly its character count
                        // in bytes.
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
                        // Flush stream.
                        dOut.flush();
                        
                        // Wrap a DataInputStream around the raw input stream.
                        DataInputStream input = new DataInputStream(echoSocket.getInputStream());
                        // The reply begins with a return code and one skipped short. Only when the
                        // code is 0 are a further short and int skipped and the entry count read;
                        // any other code leaves NoEntries at 0.
                        short RC = input.readShort();
                        input.readShort();
                        short NoEntriesIn;
                        int NoEntries = 0;
                        if (RC == 0) {
                            // Read data from input stream.
                            input.readShort();
                            input.readInt();
                            NoEntriesIn = input.readShort();
                            NoEntries = NoEntriesIn;
                        }
                        // No entries records the no-applications error, and GotData stays false,
                        // so the error block replaces the report.
                        if (NoEntries == 0) {
                            CErrors.noApplsActive(Errors);
                        }
                        
                        int s=0;
                        int CmdByte1;
                        String ApplName = "";
                        // The entry data is a 10-byte date, an 8-byte time and two skipped ints.
                        // Each entry is then an 8-byte name, a skipped int and an int session
                        // count. Every name or date byte goes through Decode.BackEBCDIC and is
                        // appended one character at a time.
                        if (NoEntries > 0) {
                            GotData = true;
                            for (s=0;s < 10;s++) {
                                CmdByte1 = input.readUnsignedByte();
                                RefreshDate = RefreshDate + Decode.BackEBCDIC(CmdByte1);
                            }
                            for (s=0;s < 8;s++) {
                                CmdByte1 = input.readUnsignedByte();
                                RefreshTime = RefreshTime + Decode.BackEBCDIC(CmdByte1);
                            }
                            input.readInt();
                            input.readInt();
                            for (p=0;p < NoEntries;p++) {
                                ApplName = "";
                                for (s=0;s < 8;s++) {
                                    CmdByte1 = input.readUnsignedByte();
                                    ApplName = ApplName + Decode.BackEBCDIC(CmdByte1);
                                }
                                input.readInt();
                                int ApplSess = input.readInt();
                                // Refreshed for every entry, so after the loop TimeNow holds the
                                // time taken at the last entry read, matched or not.
                                TimeNow = Localizer.getCurrentMediumLocalTime(locale);
                                String trimAppl = ApplName.trim();
                                
                                //restrict data to parameters chosen by user
                                if (servletLocaleBundle.compareTo(applicationToDo, trimAppl) == 0) {
                                    Appls[k] = trimAppl;
                                    Times[k] = TimeNow;
                                    Sesses[k] = Integer.toString(ApplSess);
                                    applToDoSess = ApplSess;
                                    k++;
                                    page.append("<tr><td><small>" + ApplName + "</small></td>");
                                    page.append("<td align=right><small>" + numberFormatter.format(ApplSess) + "</small></td>");
                                    page.append("<td><small>" + TimeNow + "</small></td>");
                                    page.append("</tr>");
                                }
                            }
                        }
                        // Close response DataInputStream.
                        input.close();
                        // Close socket.
                        echoSocket.close();
                        
                    } catch (UnknownHostException e) {
                        // A host name that cannot be resolved, or any read or write failure,
                        // records the matching error with host and port. gotError is set, so the
                        // history update below sees k unchanged.
                        CErrors.unknownHostError(Errors, hostToDo, PortIn);
                        gotError = true;
                    } catch (IOException e) {
                        CErrors.IOError(Errors, hostToDo, PortIn);
                        gotError = true;
                    } finally {
                        if (echoSocket != null) {
                            try { echoSocket.close(); } catch (IOException e) { }
                        }
                    }
                }
                
                //obtain the application name as stored previously
                String ApplSaved = (String) session.getAttribute("RealReports.SApplication");
                if (ApplSaved == null) {
                    ApplSaved = "";
                }
                
                //if new application name, then need to reset session data to store application sessions
                if (servletLocaleBundle.compareTo(applicationToDo, ApplSaved) != 0) {
                    
                    //remove all old application session data
                    session.removeAttribute("RealReports.ApplSession");
                    session.removeAttribute("RealReports.ApplSessionLabelLast");
                    
                    String SCount = (String) session.getAttribute("RealReports.ApplSessionCount");
                    int intSCount = 1;
                    try {
                        intSCount = Integer.parseInt(SCount);
                    } catch (Exception e) {}
                    session.removeAttribute("RealReports.ApplSessionCount");
                    
                    for (int t=1; t < numPoints; t++) {
                        session.removeAttribute("RealReports.ApplSessionTime" + t);
                        session.removeAttribute("RealReports.ApplSessionValue" + t);
                    }
                    //setup session parameters for new application
                    session.setAttribute("RealReports.SApplication", applicationToDo);
                    session.setAttribute("RealReports.ApplSessionCount", "1");
                }
                
                // Runs only when the socket reply contained the requested application.
                if (k > 0) {
                    
                    String [] ValueLabel = null;
                    ValueLabel = new String [2];
                    String ASess = Integer.toString(applToDoSess);
                    //store new data on session history
                    GFunctions.getTrendTotal("4.0.SelectedApplSessions", "RealReports.ApplSession", ASess, numPoints, session, ValueLabel);
                    ApplSessOut[0] = ValueLabel[1];
                    ApplNameLegend = ValueLabel[0];
                    
                    //read count of entries in session
                    String SessionCount = (String) session.getAttribute("RealReports.ApplSessionCount");
                    intSessCount = 1;
                    try {
                        intSessCount = Integer.parseInt(SessionCount);
                    } catch (Exception e) {}
                    
                    //work out the oldest entry to show, dropping the one that falls out of range
                    int End = 0; int v = 0;
                    int t = intSessCount-1;;
                    if(intSessCount > numPoints) {
                        End = intSessCount - (numPoints);
                        v = End-1;
                        session.removeAttribute("RealReports.ApplSessionTime" + v);
                        session.removeAttribute("RealReports.ApplSessionValue" + v);
                    }
                    
                    // Walks from newest to oldest, so the table lists the live row first and then
                    // past readings in reverse time order.
                    for (t=intSessCount-1;t>End;t--) {
                        //read stored entry from session history
                        String SessionTime = (String) session.getAttribute("RealReports.ApplSessionTime"+  t);
                        String SessionValue = (String) session.getAttribute("RealReports.ApplSessionValue"+  t);
                        // Every stored value was written from Integer.toString, so it parses as a
                        // number; it is formatted with the locale's number format below.
                        SessionLong = Long.parseLong(SessionValue);
                        //add html into page
                        page.append("<tr><td><small>" + applicationToDo +  "</small></td>");
                        page.append("<td align=right><small>" + numberFormatter.format(SessionLong) +  "</small></td>");
                        page.append("<td align=right><small>" + SessionTime +  "</small></td>");
                        page.append("</tr>");
                    }
                    
                    page.append("</table>");
                    
                    //store newly obtained points in session arrays
                    session.setAttribute("RealReports.ApplSessionTime"+  intSessCount, TimeNow);
                    session.setAttribute("RealReports.ApplSessionValue"+  intSessCount, ASess);
                    
                    //store new counter for entries in session
                    intSessCount++;
                    SessionCount = Integer.toString(intSessCount);
                    session.setAttribute("RealReports.ApplSessionCount", SessionCount);
                    
                }
                if (servletLocaleBundle.compareTo(TimeRead, "") == 0) {
                    TimeRead = TimeNow;
                }
                
                // Start page formatting.
                outBuffer.append("<HTML><HEAD><TITLE>");
                outBuffer.append(title);
                outBuffer.append("</TITLE></HEAD><BODY>");
                
                StringBuffer menu = new StringBuffer (500);
                // Menu.setupReports writes the navigation menu for this host and title into the
                // menu buffer, which is appended whole to the page.
                Menu.setupReports(res, session, hostName, title, true, false, true, menu);
                outBuffer.append(menu);
                
                // The menu buffer is cleared and dropped once it has been copied into outBuffer.
                menu.setLength(0);
                menu = null;
                
                // Without data, the rows built so far are replaced by an error block built from
                // the two Errors strings, the code "592" and the context path.
                if (GotData == false) {
                    page = CErrors.formatError(Errors[0], Errors[1],"592", company);
                }
                if (GotData == true) {
                    
                    // The refresh label is taken from the resource table: the "off" text unless
                    // the switch is exactly "on".
                    String refreshSetting = (String) resourceTable.get("off");
                    
                    if (servletLocaleBundle.compareTo("on", autoRefreshToDo) ==0) {
                        refreshSetting = (String) resourceTable.get("on");
                    }
                    
                    outBuffer.append("<center><table cellspacing=0 cellpadding=0 border=0><tr><td>");
                    outBuffer.append("<b><small>" + (String) resourceTable.get("autoRefresh") + "&nbsp;" + refreshSetting + "</small></b></td>");
                    outBuffer.append("<td width=100>&nbsp;</td>");
                    outBuffer.append("<td><b><small>" + (String) resourceTable.get("refresh") + "&nbsp;" + refreshToDo + "&nbsp;" + (String) resourceTable.get("seconds") + "</small></b></td>");
                    outBuffer.append("<td width=100>&nbsp;</td>");
                    outBuffer.append("<td><b><small>" + (String) resourceTable.get("points") + ":&nbsp;" + numberFormatter.format(numPoints) + "</b></small></td>");
                    outBuffer.append("<td width=100>&nbsp;</td>");
                    outBuffer.append("<td width=100>&nbsp;</td>");
                    // The refresh link rebuilds this request. applicationToDo was escaped when
                    // read, and hostName is escaped here. encodeURL can add the session id when
                    // cookies are not in use.
                    outBuffer.append("<td><a href=\"" + res.encodeURL("ApplicationSessionSelect?HostName="+escapeHtml(hostName)+"&ReportType=Application" + "&Application="+applicationToDo) + "\"><small>" + (String) resourceTable.get("refreshAsLink") + "</small></a></td></tr></table></center>");
                    
                    Object[] logoArgs = {applicationToDo};
                    // The logo title is a localized pattern with the application name as its only
                    // argument.
                    String Logo = GFunctions.getLogo("4.0.SelectedApplSessions", java.text.MessageFormat.format((String) resourceTable.get("applicationSessionSelectLogoTitle"), logoArgs) , session);
                    outBuffer.append(Logo);
                    
                    //setup defaults for the graph
                    String DefaultHeight = "300";
                    String DefaultWidth = "700";
                    String DefaultType = "Area";
                    String DefaultFormat = "No";
                    
                    //setup session parameters for graph
                    session.setAttribute("Graph-Height", DefaultHeight);
                    session.setAttribute("Graph-Width", DefaultWidth);
                    session.setAttribute("Graph-Type",DefaultType);
                    session.setAttribute("Graph-Format", DefaultFormat);
                    
                    String [] SeriesNames = new String[1];
                    SeriesNames [0] = (String) resourceTable.get("session");
                    StringBuffer Page1 = new StringBuffer();
                    
                    //produce graph
                    
                    if (intSessCount > numPoints) {
                        k = numPoints;
                    } else {
                        k = intSessCount - 1;
                    }
                    
                    Page1 = GFunctions.getMultSeriesGraph("4.0.SelectedApplSessions", k, ApplNameLegend, title, (String) resourceTable.get("noOfSessions"), SeriesNames, ApplSessOut, session, DefaultType, DefaultHeight, DefaultWidth, DefaultFormat, 1);
                    
                    outBuffer.append("<center><br>" + Page1 + "</center>");
                    
                    //setup new table with header entries to display page
                    outBuffer.append("<center><br><table cellpadding=3 cellspacing=0 border=2>");
                    outBuffer.append("<th align=\"center\"><small>" + (String) resourceTable.get("name") + "</th>");
                    outBuffer.append("<th align=\"center\"><small>" + (String) resourceTable.get("numberOfSessions") + "</th>");
                    outBuffer.append("<th align=\"center\"><small>" + (String) resourceTable.get("time") + "</th>");
                    
                }
                
                //close off table formatting
                outBuffer.append(page + "</center>");
                
                // Close html page.
                outBuffer.append("</BODY></HTML>");
                
                // Set up session with latest output.
                session.setAttribute("htmlBuffer", outBuffer);
                
                // Send output to client.
                out.println(outBuffer);
                // Closing the writer ends the response. The page stays in the session under
                // "htmlBuffer".
                out.close();
                
            } else {
                
                // Reached when the host's session attributes are missing or the logon check fails;
                // the error code -5 is passed to the error page.
                res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + -5, company));
                
            }
        } else {
            // Reached only when locale or session setup threw a NullPointerException.
            res.sendRedirect("Logon");
        }
    }
    
    // Escape characters that would otherwise be interpreted as HTML markup.
    private static String escapeHtml(String text) {
        // Null passes through unchanged, so callers get null back rather than an empty string.
        if (text == null) {
            return null;
        }
        StringBuffer escaped = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Five characters are replaced with entities and all others are copied as they are.
            // For example, a<b"c becomes a&lt;b&quot;c, which is safe inside element text and
            // double-quoted attributes.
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
