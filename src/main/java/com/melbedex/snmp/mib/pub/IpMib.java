package com.melbedex.snmp.mib.pub;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.UtilityLocaleBundle;
import com.qualelio.services.protocol.snmp.CSM.CSMSecurityInfo;
import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession;
import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSessionFactory;
import com.qualelio.services.protocol.snmp.SnmpConstants;
import com.qualelio.services.protocol.snmp.SnmpCustomer;
import com.qualelio.services.protocol.snmp.SnmpLocalInterfaces;
import com.qualelio.services.protocol.snmp.SnmpOrderInfo;
import com.qualelio.services.protocol.snmp.SnmpSecurityException;
import com.qualelio.services.protocol.snmp.SnmpService;
import com.qualelio.services.protocol.snmp.SnmpServiceConfiguration;
import com.qualelio.services.protocol.snmp.SnmpVarBind;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Hashtable;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class retrieves the 19 MIB values of the IP group (MIB-II, 1.3.6.1.2.1.4).
 * It performs IP SNMP calls, and gives the values and their graphs to the User.
 */
public class IpMib implements SnmpCustomer {

    private static Hashtable resourceTable = new java.util.Hashtable();
    private static String[] propsFiles = {"resources.com.melbedex.snmp.SNMPPublicMib",
        "Images"};
    private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, propsFiles);
    // Title
    private static String title = (String) resourceTable.get("ipMibTitle");

    public static final String IP_PREFIX = "1.3.6.1.2.1.4.";
    // The counters come first, two to a graph; the three settings last
    private final static int COUNTER_NUM = 16;
    private final static int VAR_NUM     = 19;
    // All of the bits set: every value has been received
    private final static int IP          = (1 << VAR_NUM) - 1;
    // The position of each MIB entry (ipForwarding = 1 ... ipFragCreates = 19)
    private final static int[] ENTRY_INDEX = {16, 17, 0, 4, 5, 3, 6, 8, 1, 2,
                                              9, 7, 18, 10, 12, 13, 14, 15, 11};

    public static SnmpService                   m_service;
    public static SnmpServiceConfiguration      m_serviceConfiguration;
    public SnmpAuthoritativeSession             m_cSnmpRemoteAuthoritativeSession;
    public SnmpOrderInfo                        m_orderinfo;
    // global variable to keep track of what the first order will be for future
    // orders
    public int                                  m_iOrderNumStart;

    // bit representation var so we know which SNMP vars has already been received
    public int                                  m_recd;

    // Variable used to set up error page in case of exception
    private String[]        errors          = null;
    // The host id or name
    private String       host            = null;
    // SNMP community name to use on this host
    private String       community       = null;
    // Show just the current array of data or changes as well
    private String       doChanges       = null;
    // Should we do graphs or not
    private String       doGraphs        = null;
    // Should we put graphs on top of the page
    private String       graphsOnTop     = null;
    // Company id
    private String       company         = null;
    // Associated session
    private HttpSession         session         = null;
    //response
    private HttpServletResponse response       = null;
    private boolean             gotErr         = false;

    // Array of OIDs to retrieve information from
    public String[]              m_szLastOID = null;
    // Actual names of the MIB variables
    public String[]              labels      = null;
    // Array that stores the result values received
    private String[]             values      = null;
    // Trend values kept in the session, and the graph of each counter
    private String[] savedName = null;
    private String[] valueList = null;
    private String[] graphName = null;
    private String[] graphTitle = null;
    private String[] graphValueTitle = null;
    private String[] numValues = null;
    private String[] graphLabel = null;

    // Number of MIB variables received
    private int     numDone = 0;

    /**
     * Creates a new IpMib object
     */
    public IpMib(HttpServletResponse response,
                 String              host,
                 String              community,
                 HttpSession         session,
                 String              doChanges,
                 String              doGraphs,
                 String              graphsOnTop) {

        // Assign to global variables
        this.host       = host;
        this.community  = community;
        this.doChanges  = doChanges;
        this.doGraphs   = doGraphs;
        this.graphsOnTop = graphsOnTop;
        this.session    = session;
        this.response   = response;
        company         = session.getAttribute("Company").toString();

        // Init global variables and generate Orders
        init();
    }

    /**
     * Data initialization
     */
    public void init() {

        int timeOutValue = 30;
        int numOfRetries = 3;

        // Keep the defaults if the session has no valid settings
        try {
            timeOutValue = Integer.parseInt(session.getAttribute("SnmpTimeOutValue").toString());
            numOfRetries = Integer.parseInt(session.getAttribute("SnmpNumOfRetries").toString());
        }
        catch(Exception nfe) {
        }

        values = new String[VAR_NUM];
        errors = new String[2];

        m_orderinfo                             = new SnmpOrderInfo(timeOutValue, numOfRetries, 0);
        m_recd                                  = 0;
        m_iOrderNumStart                        = 1;

        try {
            m_service = SnmpLocalInterfaces.getService();
            SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);
            serviceConfig.setBufferDelay(100);

            // Create a session on this host with this community string
            CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");
            SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();

            m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host, 161, 0, secInfo);
        }
        catch(SocketException e) {
            CErrors.socketError(errors, host);
            System.err.println("SOCKET EXCEPTION: " + e.getMessage());
            System.err.flush();
            gotErr = true;
        }
        catch(UnknownHostException ue) {
            CErrors.unknownHostError(errors, host);
            System.err.println("UNKNOWNHOST EXCEPTION: " + ue.getMessage());
            System.err.flush();
            gotErr = true;
        }
        catch(SnmpSecurityException se) {
            CErrors.snmpExceptionError(errors, host);
            System.err.println("SNMPSECURITY EXCEPTION: " + se.getMessage());
            System.err.flush();
            gotErr = true;
        }

        m_szLastOID = new String[VAR_NUM];
        labels = new String[VAR_NUM];
        savedName = new String[VAR_NUM];
        valueList = new String[VAR_NUM];
        graphName = new String[VAR_NUM];
        graphTitle = new String[VAR_NUM];
        graphValueTitle = new String[VAR_NUM];
        numValues = new String[VAR_NUM];
        graphLabel = new String[VAR_NUM];

        // Initialization of OIDs, in the order of the MIB
        setVar(16, "ipForwarding", null, null);
        setVar(17, "ipDefaultTTL", null, null);
        setVar(0, "ipInReceives", "1.2.Datagrams", "noOfDatagrams");
        setVar(4, "ipInHdrErrors", "1.2.Errors1", "noOfErrors");
        setVar(5, "ipInAddrErrors", "1.2.Errors1", null);
        setVar(3, "ipForwDatagrams", "1.2.DatagramsOut", null);
        setVar(6, "ipInUnknownProtos", "1.2.Errors2", "noOfErrors");
        setVar(8, "ipInDiscards", "1.2.Discards", "noOfDiscards");
        setVar(1, "ipInDelivers", "1.2.Datagrams", null);
        setVar(2, "ipOutRequests", "1.2.DatagramsOut", "noOfDatagrams");
        setVar(9, "ipOutDiscards", "1.2.Discards", null);
        setVar(7, "ipOutNoRoutes", "1.2.Errors2", null);
        setVar(18, "ipReasmTimeout", null, null);
        setVar(10, "ipReasmReqds", "1.2.Reassembly", "noOfFragments");
        setVar(12, "ipReasmOKs", "1.2.ReassemblyResults", "noOfFragments");
        setVar(13, "ipReasmFails", "1.2.ReassemblyResults", null);
        setVar(14, "ipFragOKs", "1.2.FragmentResults", "noOfDatagrams");
        setVar(15, "ipFragFails", "1.2.FragmentResults", null);
        setVar(11, "ipFragCreates", "1.2.Reassembly", null);

    }  // init

    // Sets up one MIB variable: its OID, label, trend name and graph.
    // The first counter of a graph names the graph's value title.
    private void setVar(int i, String name, String graph, String valueTitle) {
        m_szLastOID[i] = name + ".0";
        labels[i] = (String) resourceTable.get(name);
        savedName[i] = "SNMP." + name;
        graphName[i] = graph;
        if (valueTitle != null) {
            graphTitle[i] = (String) resourceTable.get("ip" + graph.substring(4));
            graphValueTitle[i] = (String) resourceTable.get(valueTitle);
        }
    }

    // Performs multiple SNMP gets
    public void get() {

        m_iOrderNumStart = m_service.placeGetOrder(m_cSnmpRemoteAuthoritativeSession, m_orderinfo, false, m_szLastOID, this, m_iOrderNumStart);
        return;

    }   // get

    // This function is called whenever data from one of the SNMP variables
    // needed becomes available. The OID names the entry of the IP group.
    public synchronized void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb) {

        String oid = vb.getName();
        int n = oid.indexOf(".", IP_PREFIX.length());
        int entryNo = Integer.parseInt(oid.substring(IP_PREFIX.length(), n));

        if ((entryNo >= 1) && (entryNo <= VAR_NUM)) {
            int i = ENTRY_INDEX[entryNo - 1];
            values[i] = vb.getStringValue();
            m_recd |= (1 << i);
        }

        // how many OIDS we have received values from
        numDone += 1;
        if ((m_recd ^ IP) == 0)
            numDone = VAR_NUM;

        return;

    }   // deliverSuccessfulOrder

    // Called when we receive error status for one of the OIDs -
    // We process any SNMP related errors that is received
    public void deliverFailedOrder(int iOrderNum, int iErrorStatus) {

        switch(iErrorStatus) {
            case 112:
                CErrors.snmpTimeoutError(errors, SnmpConstants.errorIDToString(iErrorStatus));//timeout
                break;
            default:
                CErrors.snmpError(errors, SnmpConstants.errorIDToString(iErrorStatus),
                    iOrderNum, m_szLastOID[0]);
                break;
        }
        gotErr = true;

    }   // deliverFailedOrder

    // This is used to wait until we receive all the data that we expected
    void waitForOrder() {

        get();

        // An interrupt is reported and the wait goes on
        while (true) {
            try {
                while((!gotErr) && ((m_recd ^ IP) != 0)) {
                    Thread.sleep(200);
                }
                return;
            }
            catch(InterruptedException e) {
              System.err.println("EXCEPTION: " + e.getMessage());
              System.err.flush();
            }
        }
    }

    /**
     * The main SNMP function.
     * It takes the results received and displays on a page, if there
     * were no errors
     */
    public StringBuffer getMib() {
        NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());

        StringBuffer page = new StringBuffer(1000);
        StringBuffer ipText = new StringBuffer(1000);
        StringBuffer pageOut = new StringBuffer(1000);
        boolean changes = utilityLocaleBundle.compareTo(doChanges, "on") == 0;
        boolean graphs = utilityLocaleBundle.compareTo(doGraphs, "on") == 0;
        boolean gotGraph = false;

        page.append("<html><body>");

        // If no errors...
        if (!gotErr)
            waitForOrder();

        if (!gotErr) {
            if (numDone != 0) {
                // Trend values of the counters are kept in the session
                String[] parmList = new String[3 * COUNTER_NUM];
                for (int i = 0; i < COUNTER_NUM; i++) {
                    parmList[3 * i] = savedName[i];
                    parmList[3 * i + 1] = savedName[i] + "Last";
                    parmList[3 * i + 2] = savedName[i] + "LabelLast";
                }
                GFunctions.checkRemoveOldTrend("SNMP.Address", host, parmList, 3 * COUNTER_NUM, session);

                String[] valueLabel = new String[2];
                for (int i = 0; i < COUNTER_NUM; i++) {
                    int numInGraph = GFunctions.getTrendValue(graphName[i], savedName[i], values[i],
                                                              session, valueLabel, changes);
                    numValues[i] = Integer.toString(numInGraph);
                    graphLabel[i] = valueLabel[0];
                    valueList[i] = valueLabel[1];
                }

                Menu.setupSNMP(response, host, session, title, "1.2", graphs, false, "IP", page);

                // droppdown type and image
                if (graphs) {
                    for (int i = 0; i < COUNTER_NUM; i += 2) {
                        String logo = GFunctions.getLogo(graphName[i], title, session);
                        if (logo.length() > 0) {
                            page.append(logo);
                            break;
                        }
                    }
                }

                // Report: two columns, the received values left and the sent ones right
                ipText.append("<table cellspacing=0 cellpadding=0 border=0><tr>");
                for (int column = 0; column < 2; column++) {
                    if (column == 1) {
                        ipText.append("<td width=100>&nbsp;</td>");
                    }
                    ipText.append("<td valign=\"top\"><table cellspacing=7 cellpadding=0 border=0>");
                    for (int j = column; j < VAR_NUM; j += 2) {
                        ipText.append("<tr>");
                        ipText.append("<td valign=\"top\"><small><b>" + labels[j] + "</b></small></td>\n");
                        ipText.append("<td width=50>&nbsp;</td>");
                        String newtemp = values[j];
                        if (newtemp != null) {
                            if (changes && j < COUNTER_NUM) {
                                newtemp = GFunctions.getChanges(savedName[j], newtemp, session);
                            }
                            double dbltemp = Double.parseDouble(newtemp);
                            ipText.append("<td valign=\"top\" align=\"right\"><small>" + numberFormatter.format(dbltemp) + "</small></td>\n");
                        }
                        else
                            ipText.append("<td valign=\"top\"><small>" + (String) resourceTable.get("noResponse") + "</small></td>\n");
                        ipText.append("</tr>");
                    }
                    ipText.append("</table></td>");
                }
                ipText.append("</tr></table>");
            }
            // If SNMP title was not displayed because nothing received...
            else {
                CErrors.noMibDataFound(errors);
                gotErr = true;
            }

            // if we have received all values, let's chart these.
            if (numDone == VAR_NUM && graphs) {
                //setup a default type, format and size - don't have dropdown.
                String defaultHeight = "175";
                String defaultWidth = "280";
                String defaultType = "Bar";
                String defaultFormat = "No";
                session.setAttribute("Graph-Height", defaultHeight);
                session.setAttribute("Graph-Width", defaultWidth);
                session.setAttribute("Graph-Type", defaultType);
                session.setAttribute("Graph-Format", defaultFormat);

                String[] hidden = new String[100];
                int numHidden = GFunctions.getAllHiddenReports("1.2", session, hidden);

                // The counters of a graph stand next to each other
                for (int i = 0; i < COUNTER_NUM; i += 2) {
                    if (!GFunctions.hideGraph(graphName[i], numHidden, session, hidden)) {
                        String[] legendOut = { labels[i], labels[i + 1] };
                        String[] valueOut = { valueList[i], valueList[i + 1] };
                        pageOut.append(GFunctions.getMultSeriesGraph(graphName[i],
                                Integer.parseInt(numValues[i]), graphLabel[i], graphTitle[i],
                                graphValueTitle[i], legendOut, valueOut, session,
                                defaultType, defaultHeight, defaultWidth, defaultFormat, 2));
                        gotGraph = true;
                    }
                }
            }  // end charting process

            if (!gotErr) {
                if (utilityLocaleBundle.compareTo(graphsOnTop, "off") == 0) {
                    page.append("<A name=Top> </A>");
                    if (gotGraph) {
                        page.append("<A href=#Bottom>" + (String) resourceTable.get("graphs") + "</a><br>");
                    }
                    page.append(ipText + "<br>");
                    if (gotGraph) {
                        page.append("<A name=Bottom> </a>");
                        page.append("<A href=#Top>" + (String) resourceTable.get("top") + "</a><br>");
                        page.append("<center>" + pageOut + "</center>");
                    }
                }
                else {
                    if (gotGraph) {
                        page.append("<A name=Top> </A>");
                        page.append("<A href=#Bottom>" + (String) resourceTable.get("report") + "</a><br>");
                        page.append("<center>" + pageOut + "</center>");
                    }
                    page.append("<A name=Bottom> </a>");
                    if (gotGraph) {
                        page.append("<br><A href=#Top>" + (String) resourceTable.get("top") + "</a><br>");
                    }
                    page.append(ipText + "<br>");
                }
            }
        }

        // If error happened, let's make HTML output in a table and display it
        if (gotErr) {
            page = new StringBuffer("<html><body>");

            Menu.setupSNMP(response, null, session, title, "SNMP.", false,
            false, null, page);

            page.append(CErrors.formatError(errors[0], errors[1], "300", company));
        }

        page.append("</body></html>");

        CFunctions.cleanUpArr(labels);
        CFunctions.cleanUpArr(values);
        CFunctions.cleanUpArr(m_szLastOID);
        session = null;
        return page;

    }   // getMib

}   // IpMib
