/*
 * Builds an HTML report of a device's TCP MIB counters for a servlet session by issuing 14 SNMP
 * gets and rendering the replies. The constructor calls init, which opens a remote authoritative
 * session and fills parallel arrays of OIDs, labels, trend names and graph metadata, all indexed
 * the same way. getMib calls waitForOrder, which places one get order and polls until
 * deliverSuccessfulOrder has set a bit for every reply or deliverFailedOrder or init has set
 * gotErr. getMib then updates trend data in the session, lays out a two-column value table and
 * optional graphs, and on any error replaces the whole page with an error page built from the
 * errors array.
 */
package com.melbedex.snmp.mib.pub;

import com.melbedex.util.CErrors;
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
 * Each instance carries per-request state (host, community, session, reply arrays and flags), so
 * it is built for one getMib call; only resourceTable, the bundle, title, m_service and
 * m_serviceConfiguration are static and shared by all instances.
 */
public class TcpMib implements SnmpCustomer
{
    /******
    * Hash Table for storing resources
    ******/
    private static Hashtable resourceTable = new Hashtable();
    /**
     * Static fields initialize top to bottom, so utilityLocaleBundle is constructed with
     * resourceTable and propsFiles before title is looked up in that table; reordering these
     * declarations would change what title reads.
     */
    private static String [] propsFiles =
        {"resources.com.melbedex.snmp.SNMPPublicMib" , "Images" };
    private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, propsFiles);

    /******
    * Strings for holding resources from properties file.
    ******/
    private static String title = (String)resourceTable.get("tcpMibTitle");

    /******
    *    Bit array to determine what was received
    ******/
    private static final int TCP_ALG = 0x0001;
    private static final int TCP_MIN = 0x0002;
    private static final int TCP_MAX = 0x0004;
    private static final int TCP_CONN = 0x0008;
    private static final int TCP_ACTIVE = 0x0010;
    private static final int TCP_PASSIVE = 0x0020;
    private static final int TCP_ATTMPT = 0x0040;
    private static final int TCP_RESET = 0x0080;
    private static final int TCP_CURR = 0x0100;
    private static final int TCP_INSEG = 0x0200;
    private static final int TCP_OUTSEG = 0x0400;
    private static final int TCP_RETRANSEG = 0x0800;
    private static final int TCP_INERR = 0x1000;
    private static final int TCP_OUTRSTS = 0x2000;
    /**
     * 16383 is 0x3FFF, the fourteen low bits TCP_ALG through TCP_OUTRSTS ORed together, so m_recd
     * equals TCP exactly when every one of the 14 replies has arrived.
     */
    private static final int TCP = 16383;

    /**
     * Sizes every per-variable array; the order numbers 1 to 14 handled in deliverSuccessfulOrder
     * map to indices 0 to 13.
     */
    private static final int VAR_NUM = 14;

    /******
    * A 'static' service wrapper.
    ******/
    public static SnmpService m_service;

    /******
    * Authoritative service configuration.
    ******/
    public static SnmpServiceConfiguration m_serviceConfiguration;

    /******
    * A 'static' SNMP authoritative session wrapper.
    ******/
    public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
    /**
     * Built in init from the session's timeout and retry settings and handed to every
     * placeGetOrder call.
     */
    public SnmpOrderInfo m_orderinfo;

    /******
    * An order number.
    ******/
    public int m_iOrderNumStart;
    /**
     * Bitmask of received replies, written by the synchronized deliverSuccessfulOrder and polled
     * by waitForOrder; reset to zero in init.
     */
    public int m_recd = 0;

    /******
    * The array of strings to be sent to the service
    ******/
    public String m_szLastOID[] = null;
    /**
     * These arrays share the index layout of m_szLastOID: indices 0 to 3 hold configuration values
     * with only a label, while 4 to 13 also carry trend and graph names.
     */
    public String labels[] = null;
    public String value[] = null;
    public String savedName[] = null;
    public String valueList[] = null;
    public String graphName[] = null;
    public String graphTitle[] = null;
    public String graphValueTitle[] = null;
    public String graphLegend[] = null;
    public String numValues[] = null;
    public String graphLabel[] = null;

    /**
     * Filled by deliverSuccessfulOrder at index order number minus one; an entry left null is
     * rendered as no response in the table.
     */
    private String values [] = null;
    /**
     * Counts delivered replies, including duplicates and unknown order numbers, and is forced to
     * VAR_NUM once all 14 bits are set; getMib treats zero as no data and VAR_NUM as complete.
     */
    private int numDone = 0;
    /**
     * Two message slots filled by the CErrors helpers and passed as the two arguments of
     * CErrors.formatError on the error page.
     */
    private String errors [] = null;
    /**
     * Set by init on a connection failure, by deliverFailedOrder, or by getMib when nothing
     * arrived; it stops the polling loop and switches getMib to the error page.
     */
    private boolean gotErr = false;
    private String host = null;
    private String community = null;
    private String doChanges = null;
    private String doGraphs = null;
    private String graphsOnTop = null;
    private String company = null;
    private HttpSession session = null;
    private HttpServletResponse response = null;

    /******
    * TcpMib() - constructor
    ******/
    public TcpMib(HttpServletResponse response, String host, String community, HttpSession session,
        String doChanges, String doGraphs, String graphsOnTop)
    {
        this.host = host;
        this.community = community;
        this.doChanges = doChanges;
        this.doGraphs = doGraphs;
        this.graphsOnTop = graphsOnTop;
        this.session = session;
        this.response = response;
        // The session must hold a "Company" attribute, otherwise toString on the missing value
        // throws before init runs.
        company = session.getAttribute("Company").toString();
        // Runs setup from the constructor, so the object is ready for getMib immediately after
        // construction.
        init();
    }

    /******
    * init() - Method to initialize and setup the object.
    ******/
    public void init()
    {
        // Defaults used when the session lacks the SNMP settings or they do not parse as integers.
        int timeOutValue = 30;
        int numOfRetries = 3;
        try
        {
            // Both parses share one try block, so if the timeout parses but the retry count fails,
            // the parsed timeout is kept and the retry count stays at 3; the exception is
            // swallowed.
            timeOutValue = Integer.parseInt(session.getAttribute("SnmpTimeOutValue").toString());
            numOfRetries = Integer.parseInt(session.getAttribute("SnmpNumOfRetries").toString());
        }
        catch(Exception nfe)
        {
            ;
        }

        values = new String[VAR_NUM];
        errors = new String[2];

        /******
        * Create a SnmpOrderInfo object which determines the attributes
        * for this order.
        ******/
        m_orderinfo = new SnmpOrderInfo(timeOutValue, numOfRetries, 0);

        // Order numbering starts at 1, which is why deliverSuccessfulOrder expects order numbers 1
        // to 14.
        m_recd = 0;
        m_iOrderNumStart = 1;

        try
        {
            // Stored in a static field, so each new instance overwrites the service reference that
            // every other instance uses.
            m_service = SnmpLocalInterfaces.getService();
            SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);
            serviceConfig.setBufferDelay(100);

            /******
             * Setup the community string.  'public' is the common default.
            ******/
            CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");

            SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory =
                SnmpLocalInterfaces.getAuthoritativeSessionFactory();

            // Port 161 is the standard SNMP agent port; if any step here throws, the session stays
            // null and gotErr prevents getMib from calling get.
            m_cSnmpRemoteAuthoritativeSession =
                cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host, 161, 0,
                    secInfo);

        }
        catch(SocketException e)
        {
            // Each catch branch fills errors for the error page and sets gotErr; the array setup
            // below still runs, so the labels exist even on failure.
            CErrors.socketError(errors, host);
                System.err.println("SOCKET EXCEPTION: " + e.getMessage());
                System.err.flush();
            gotErr = true;
        }
        catch(UnknownHostException ue)
        {
            CErrors.unknownHostError(errors, host);
            System.err.println("UNKNOWNHOST EXCEPTION: " + ue.getMessage());
            System.err.flush();
            gotErr = true;
        }
        catch(SnmpSecurityException se)
        {
            CErrors.snmpExceptionError(errors, host);
            System.err.println("SNMPSECURITY EXCEPTION: " + se.getMessage() );
            System.err.flush();
           gotErr = true;
        }

        // These are allocated after the connection attempt, whatever its outcome, so getMib can
        // index them safely on every path.
        m_szLastOID = new String[VAR_NUM];
        labels = new String[VAR_NUM];
        value = new String[VAR_NUM];
        savedName = new String[VAR_NUM];
        valueList = new String[VAR_NUM];
        graphName = new String[VAR_NUM];
        graphTitle = new String[VAR_NUM];
        graphValueTitle = new String[VAR_NUM];
        graphLegend = new String[VAR_NUM];
        numValues = new String[VAR_NUM];
        graphLabel = new String[VAR_NUM];

        String helpImage = (String)resourceTable.get("embeddedHelpImage");
        String helpString = (String)resourceTable.get("helpString");

        /******
        *    Fill the OID array
        ******/
        m_szLastOID[0] = "tcpRtoAlgorithm.0";
        // Only the first index of each graph (4, 6, 7, 8, 10, 12) gets graphTitle and
        // graphValueTitle; its partner index supplies just a legend and shares the same graphName.
        labels[0] = (String)resourceTable.get("rtoAlgorithm");

        m_szLastOID[1] = "tcpRtoMin.0";
        labels[1] = (String)resourceTable.get("rtoMinimum");

        m_szLastOID[2] = "tcpRtoMax.0";
        labels[2] = (String)resourceTable.get("rtoMaximum");

        m_szLastOID[3] = "tcpMaxConn.0";
        labels[3] = (String)resourceTable.get("maxConnections");

        // Assignments are not in index order; the index, not the position in this method, fixes
        // where each OID sits in the get order and which table column it lands in.
        m_szLastOID[8] = "tcpActiveOpens.0";
        labels[8] = (String)resourceTable.get("activeOpen");
        savedName[8] = "SNMP.TCPActiveOpen";
        graphName[8] = "1.4.Opens";
        graphTitle[8] = (String)resourceTable.get("tcpOpens");
        graphValueTitle[8] = (String)resourceTable.get("noOfOpens");
        graphLegend[8] = (String)resourceTable.get("activeOpens");

        m_szLastOID[9] = "tcpPassiveOpens.0";
        labels[9] = (String)resourceTable.get("passiveOpen");
        savedName[9] = "SNMP.TCPPassiveOpen";
        graphName[9] = "1.4.Opens";
        // Index 9 adds the second series to the "1.4.Opens" graph that index 8 defines.
        graphLegend[9] = (String)resourceTable.get("passiveOpens");

        m_szLastOID[10] = "tcpAttemptFails.0";
        labels[10] = (String)resourceTable.get("attemptFailsLabel");
        savedName[10] = "SNMP.TCPAttemptFail";
        graphName[10] = "1.4.Errors";
        graphTitle[10] = (String)resourceTable.get("tcpErrors");
        graphValueTitle[10] = (String)resourceTable.get("noOfErrors");
        graphLegend[10] = (String)resourceTable.get("attemptFails");

        m_szLastOID[12] = "tcpEstabResets.0";
        labels[12] = (String)resourceTable.get("estabResetsLabel");
        savedName[12] = "SNMP.TCPResets";
        graphName[12] = "1.4.Resets";
        graphTitle[12] = (String)resourceTable.get("tcpResets");
        graphValueTitle[12] = (String)resourceTable.get("noOfResets");
        graphLegend[12] = (String)resourceTable.get("estabResets");

        m_szLastOID[6] = "tcpCurrEstab.0";
        labels[6] = (String)resourceTable.get("currEstablished");
        savedName[6] = "SNMP.TCPCurrEstab";
        graphName[6] = "1.4.Established";
        graphTitle[6] = (String)resourceTable.get("tcpCurrentEstablished");
        graphValueTitle[6] = (String)resourceTable.get("noEstablished");
        graphLegend[6] = (String)resourceTable.get("currentEstablished");

        m_szLastOID[4] = "tcpInSegs.0";
        labels[4] = (String)resourceTable.get("segmentsInLabel");
        savedName[4] = "SNMP.TCPInSegments";
        graphName[4] = "1.4.Segments";
        graphTitle[4] = (String)resourceTable.get("tcpSegments");
        graphValueTitle[4] = (String)resourceTable.get("noOfSegments");
        graphLegend[4] = (String)resourceTable.get("segmentsIn");

        m_szLastOID[5] = "tcpOutSegs.0";
        labels[5] = (String)resourceTable.get("segmentsOutLabel");
        savedName[5] = "SNMP.TCPOutSegments";
        graphName[5] = "1.4.Segments";
        graphLegend[5] = (String)resourceTable.get("segmentsOut");

        m_szLastOID[7] = "tcpRetransSegs.0";
        labels[7] = (String)resourceTable.get("retransSegments");
        savedName[7] = "SNMP.TCPRetransSegs";
        graphName[7] = "1.4.Retransmit";
        graphTitle[7] = (String)resourceTable.get("tcpRetransmitSegments");
        graphValueTitle[7] = (String)resourceTable.get("noOfSegments");
        graphLegend[7] = (String)resourceTable.get("retransmitSegments");

        m_szLastOID[11] = "tcpInErrs.0";
        labels[11] = (String)resourceTable.get("errorsInLabel");
        savedName[11] = "SNMP.TCPErrorsIn";
        graphName[11] = "1.4.Errors";
        graphLegend[11] = (String)resourceTable.get("errorsIn");

        m_szLastOID[13] = "tcpOutRsts.0";
        labels[13] = (String)resourceTable.get("outResetsLabel");
        savedName[13] = "SNMP.TCPOutResets";
        graphName[13] = "1.4.Resets";
        graphLegend[13] = (String)resourceTable.get("outResets");
    }

    /******
    *    get() - Method that really sends the SNMP packets out.
    *  Sends the 14 gets.
    ******/
    public void get()
    {
        /******
        * Send the order to the service
        ******/
        m_iOrderNumStart = m_service.placeGetOrder(m_cSnmpRemoteAuthoritativeSession, m_orderinfo, false,
            m_szLastOID, this, m_iOrderNumStart);
    }

    /******
    *    deliverSuccessfulOrder() - Method part of the SnmpCustomer
    * interface.  Invoked by the SnmpService so the user may
    * process the order.
    ******/
    public synchronized void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb)
    {
        // The reply is taken as a string here and must later parse as a number, because getMib
        // passes every non-null value to Double.parseDouble.
        String value = vb.getStringValue();
        // Order number n stores into values[n - 1] and sets bit 1 << (n - 1); for example order 5
        // writes values[4] and ORs in 0x0010. Numbers outside 1 to 14 store nothing but still
        // count in numDone.
        switch(iOrderNum)
        {
            case 1:
                values[0] = value;
                m_recd |= TCP_ALG;
                break;
            case 2:
                values[1] = value;
                m_recd |= TCP_MIN;
                break;
            case 3:
                values[2] = value;
                m_recd |= TCP_MAX;
                break;
            case 4:
                values[3] = value;
                m_recd |= TCP_CONN;
                break;
            case 5:
                values[4] = value;
                m_recd |= TCP_ACTIVE;
                break;
            case 6:
                values[5] = value;
                m_recd |= TCP_PASSIVE;
                break;
            case 7:
                values[6] = value;
                m_recd |= TCP_ATTMPT;
                break;
            case 8:
                values[7] = value;
                m_recd |= TCP_RESET;
                break;
            case 9:
                values[8] = value;
                m_recd |= TCP_CURR;
                break;
            case 10:
                values[9] = value;
                m_recd |= TCP_INSEG;
                break;
            case 11:
                values[10] = value;
                m_recd |= TCP_OUTSEG;
                break;
            case 12:
                values[11] = value;
                m_recd |= TCP_RETRANSEG;
                break;
            case 13:
                values[12] = value;
                m_recd |= TCP_INERR;
                break;
            case 14:
                values[13] = value;
                m_recd |= TCP_OUTRSTS;
                break;
            default:
                break;
        }

        // A repeated order number increments numDone again but sets no new bit, so only the
        // bitmask check reliably marks completion.
        numDone++;
        // XOR with TCP is zero only when m_recd equals 0x3FFF; after the fourteenth distinct reply
        // numDone is pinned to VAR_NUM even if duplicates pushed it higher.
        if ( ( m_recd ^ TCP ) == 0 )
            numDone = VAR_NUM;
    }

    /******
    *    deliverFailedOrder() - Method part of the SnmpCustomer interface.
    *  Invoked by the SnmpService so the user may process the order.
    ******/
    public void deliverFailedOrder(int iOrderNum, int iErrorStatus)
    {
        // Error status 112 is routed to the timeout message; every other status goes to the
        // generic SNMP message together with the order number and the first OID in m_szLastOID.
        switch(iErrorStatus)
        {
            case 112:
                CErrors.snmpTimeoutError(errors, SnmpConstants.errorIDToString(iErrorStatus));
                break;
            default:
                CErrors.snmpError(errors, SnmpConstants.errorIDToString(iErrorStatus),
                    iOrderNum, m_szLastOID[0]);
                break;
        }
        // Setting gotErr ends the polling loop in waitForOrder on its next check.
        gotErr = true;
    }

    /******
    *    waitForOrder()-Method that sends the SNMP gets and then waits until
    * all results are received or an error is reported.
    ******/
    void waitForOrder()
    {
        get();

        // Polls every 200 ms until all 14 bits are set or an error is flagged; there is no
        // separate deadline, so the exit relies on the service delivering either every reply or a
        // failure.
        while (gotErr == false && (( m_recd ^ TCP ) != 0) )
        {
            try
            {
                     Thread.currentThread ();
                     // Interruption is only logged and the loop carries on polling.
                     Thread.sleep (200);
            }
            catch (InterruptedException e)
            {
                System.err.println("EXCEPTION: " + e.getMessage());
                System.err.flush();
            }
        }
    }

    /******
    * getMib() - Method that returns the MIB page buffer.
    ******/
    public StringBuffer getMib()
    {
        // Numbers in the table are formatted with the bundle's locale, so grouping and decimal
        // separators follow the user's locale.
        NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());
        StringBuffer page = new StringBuffer(500);
        StringBuffer tcpText = new StringBuffer();
        // Holds up to 100 hidden report names filled by getAllHiddenReports and later checked by
        // hideGraph.
        String [] hidden = new String[100];
        int numHidden = 0;

        page.append("<html><body>");

        // Skipped when init already failed, so no get is sent on a null session.
        if(!gotErr)
            waitForOrder();

        if(!gotErr)
        {
            /******
            * Check if we have data
            ******/
            if(numDone != 0)
            {
                /******
                * 'Write' the trend and changes information.
                ******/
                int len = (VAR_NUM - 4) * 3;
                // Three session names per counter for indices 4 to 13: 10 counters times 3 gives
                // 30 entries.
                String [] parmList = new String[len];

                int p = 0;
                int i=0;
                for(i=4; i<VAR_NUM; ++i)
                {
                    parmList[p] = savedName[i]; p++;
                    parmList[p] = savedName[i] + "Last"; p++;
                    parmList[p] = savedName[i] + "LabelLast"; p++;
                }

                // After the loop p is 30, so numParms is 29.
                int numParms = p - 1;

                /******
                * The call below removes old data (by checking the time and
                *  comparing to the user's value.)
                ******/
                GFunctions.checkRemoveOldTrend("SNMP.Address", host, parmList, numParms, session);

                // For each counter this records the new value in the session trend, and keeps the
                // count of stored points, the label series and the value series for the graph code
                // below; indices 0 to 3 have no trend.
                for(i=4; i<VAR_NUM; ++i)
                {
                    String [] valueLabel = new String[2];
                    int numInGraph = GFunctions.getTrendValue(graphName[i], savedName[i], values[i], session,
                        valueLabel, utilityLocaleBundle.compareTo(doChanges, "on") == 0);
                    numValues[i] = Integer.toString(numInGraph);
                    graphLabel[i] = valueLabel[0];
                    valueList[i] = valueLabel[1];
                }

                /******
                * End 'write trend' information.
                ******/
                StringBuffer setuppage = new StringBuffer(250);

                /******
                * Check if the items in this group is currently hidden.
                ******/
                numHidden = GFunctions.getAllHiddenReports("1.4", session, hidden);
                // Menu.setupSNMP writes the page header and menu for report group "1.4" into page;
                // the graphs flag tells it whether graphs are on.
                Menu.setupSNMP(response, host, session, title, "1.4",
                    utilityLocaleBundle.compareTo(doGraphs, "on") == 0, false, "TCP", page);

                page.append(setuppage);

                if(utilityLocaleBundle.compareTo(doGraphs, "on") == 0)
                {
                    for(i=4; i<VAR_NUM; ++i)
                    {
                        // Only the first non-empty logo among the counter graphs is appended;
                        // setting i to VAR_NUM ends the loop after it.
                        String Logo = GFunctions.getLogo(graphName[i], title, session);
                        if(Logo.length() > 0)
                        {
                            page.append(Logo);
                            i = VAR_NUM;
                        }
                    }
                }

                String newtemp = null;
                double dbltemp = 0;
                tcpText.append("<table cellspacing=0 cellpadding=0 border=0><tr>");
                tcpText.append("<td valign=\"top\"><table cellspacing=7 cellpadding=0 border=0>");
                // Even indices fill the left column and the loop at 549 fills the odd ones, so
                // each row pairs two of the 14 values.
                for(int j=0; j<VAR_NUM; j+=2)
                {
                    tcpText.append("<tr></form>");
                    tcpText.append("<td valign=\"top\"><small><b>" + labels[j] + "</b></small></td>\n");
                    tcpText.append("<td width=50>&nbsp;</td>");
                    newtemp = values[j];
                    if (newtemp != null)   // Good response was received; process it.
                    {
                        value[j] = newtemp;
                        // With changes on, only counters (index above 3) are replaced by their
                        // change taken from the session by getChanges; the first four
                        // configuration values are always shown as read.
                        if(utilityLocaleBundle.compareTo(doChanges, "on") == 0 && j > 3)
                        {
                            newtemp = GFunctions.getChanges(savedName[j], newtemp, session);
                        }

                        // Format the number for the locale before sending to output
                        dbltemp = Double.parseDouble(newtemp);
                        // Double.parseDouble throws NumberFormatException on a non-numeric reply,
                        // so each value and each change must be a numeric string.
                        tcpText.append("<td valign=\"top\" align=\"right\"><small>" +
                            numberFormatter.format(dbltemp) + "</small></td>\n");
                    }
                    else            // Bad response was received send error to data
                    {
                        tcpText.append("<td valign=\"top\"><small>No response</small></td>\n");
                    }
                    tcpText.append("</tr>");
                }
                tcpText.append("</table></td>");
                tcpText.append("<td width=100>&nbsp;</td>");
                tcpText.append("<td valign=\"top\"><table cellspacing=7 cellpadding=0 border=0>");
                for(int j=1; j<VAR_NUM; j+=2)
                {
                    tcpText.append("<tr></form>");
                    tcpText.append("<td valign=\"top\"><small><b>" + labels[j] + "</b></small></td>\n");
                    tcpText.append("<td width=50>&nbsp;</td>");
                    newtemp = values[j];
                    if (newtemp != null)   // Good response was received; process it.
                    {
                        value[j] = newtemp;
                        if(utilityLocaleBundle.compareTo(doChanges, "on") == 0 && j > 3)
                        {
                            newtemp = GFunctions.getChanges(savedName[j], newtemp, session);
                        }

                        // Format the number for the locale before sending to output
                        dbltemp = Double.parseDouble(newtemp);
                        tcpText.append("<td valign=\"top\" align=\"right\"><small>" +
                            numberFormatter.format(dbltemp) + "</small></td>\n");
                    }
                    else            // Bad response was received send error to data
                    {
                        tcpText.append("<td valign=\"top\"><small>" + (String)resourceTable.get("noResponse") + 
                            "</small></td>\n");
                    }
                    tcpText.append("</tr>");
                }
                tcpText.append("</table></td></tr></table>");
            }
            else            // No data found; send error to user
            {
                // Reached only when not one reply arrived; it turns the request into the error
                // page.
                CErrors.noMibDataFound(errors);
                System.err.println("No data found.");
                System.err.flush();
                gotErr = true;
            }

            // The trend label, the graph defaults and both layouts below run only when all 14
            // replies were received.
            if(numDone == VAR_NUM)
            {
                // Advances the shared trend label pair "SNMP.TCPLabel" and "SNMP.TCPLabelLast" in
                // the session; the read below expects SNMP.TCPLabelLast to hold an integer string
                // afterwards.
                GFunctions.getTrendLabel("SNMP.TCPLabel", "SNMP.TCPLabelLast", 11, session);
                String strLabelLast = (String)session.getAttribute("SNMP.TCPLabelLast");

                int numInTable = Integer.parseInt(strLabelLast);

                /******
                * Set graph options to defaults
                ******/
                String defaultHeight = "175";
                String defaultWidth = "300";
                String defaultType = "Bar";
                String defaultFormat = "No";
                // Graph size, type and format defaults are written into the session, overwriting
                // any values stored there before this report.
                session.setAttribute("Graph-Height", defaultHeight);
                session.setAttribute("Graph-Width", defaultWidth);
                session.setAttribute("Graph-Type", defaultType);
                session.setAttribute("Graph-Format", defaultFormat);
                boolean want2ndSeries = true;

                int i=0;
                StringBuffer pageOut = new StringBuffer();
                boolean gotGraph = false;
                if(utilityLocaleBundle.compareTo(doGraphs, "on") == 0 && numDone == VAR_NUM)
                {
                    // i advances by one for single-series graphs and by two for paired ones
                    for( i=4; i<VAR_NUM; )
                    {
                        StringBuffer page1 = new StringBuffer();

                        // Indices 6 and 7 each get a single-series graph and advance i by one;
                        // every other start index is drawn together with the next index and
                        // advances by two. From 4 the walk is 4+5, 6, 7, 8+9, 10+11, 12+13, ending
                        // at 14.
                        if((i == 6 | i == 7))
                        {
                            want2ndSeries = false;
                            boolean hideIt = GFunctions.hideGraph(graphName[i], numHidden, session, hidden);
                            if(!hideIt)
                            {
                                // numValues holds the point count stored as a string by the trend
                                // loop, so it parses back to the same integer.
                                int numInGraph = Integer.parseInt(numValues[i]);

                                /******
                                * Create the Legend String...
                                ******/
                                String [] legendOut = new String[2];
                                legendOut[0] = graphLegend[i];

                                String [] valueOut = new String[2];
                                valueOut[0] = valueList[i];

                                page1 = GFunctions.getMultSeriesGraph(graphName[i], numInGraph,
                                    graphLabel[i], graphTitle[i], graphValueTitle[i], legendOut, valueOut,
                                        session, defaultType, defaultHeight, defaultWidth, defaultFormat, 1);

                                /******
                                 * Set gotGraph to true
                                ******/
                                gotGraph = true;
                            }

                            i++;
                        }
                        else
                        {
                            // In the paired branch the graph uses index i's title and labels, with
                            // i+1 supplying only the second legend and value series.
                            want2ndSeries = true;
                            boolean hideIt = GFunctions.hideGraph(graphName[i], numHidden, session, hidden);
                            if(!hideIt)
                            {
                                int numInGraph = Integer.parseInt(numValues[i]);

                                String [] legendOut = null;
                                legendOut = new String[2];
                                legendOut[0] = graphLegend[i];
                                legendOut[1] = graphLegend[i+1];

                                String [] valueOut = null;
                                valueOut = new String[2];

                                valueOut[0] = valueList[i];
                                valueOut[1] = valueList[i+1];

                                page1 = GFunctions.getMultSeriesGraph(graphName[i], numInGraph,
                                    graphLabel[i], graphTitle[i], graphValueTitle[i], legendOut, valueOut,
                                        session, defaultType, defaultHeight, defaultWidth, defaultFormat, 2);

                                /******
                                 * Set gotGraph to true
                                ******/
                                gotGraph = true;
                            }

                            // Advancing by two keeps i on the first index of each pair, so i+1
                            // never passes 13.
                            i += 2;
                        }
                        // When a graph is hidden, page1 stays empty and nothing visible is added.
                        pageOut.append(page1);
                    }
                }

                /******
                * Output the report above the graphs.
                ******/
                if(utilityLocaleBundle.compareTo(graphsOnTop, "off") == 0)
                {
                    /******
                    *    Add name for TOP link
                    ******/
                    page.append("<A name=Top> </A>");

                    /******
                    * Add a -Graphs- link to the MIB report.
                    ******/
                    if((utilityLocaleBundle.compareTo(doGraphs, "on") == 0) && gotGraph)
                    {
                        // With graphsOnTop "off", the report table comes first; a link to the
                        // graphs at the Bottom anchor is added only when graphs are on and at
                        // least one was drawn.
                        page.append("<A href=#Bottom>" + (String)resourceTable.get("graphs") +"</a><br>");
                    }

                    page.append(tcpText + "<br>");
                }

                    /******
                    * Add a link that takes user from top of page to report.
                    ******/
                if(utilityLocaleBundle.compareTo(graphsOnTop, "off") != 0)
                {
                    // When graphs go on top, the Top anchor and a link down to the report appear
                    // only if a graph was actually drawn.
                    if((utilityLocaleBundle.compareTo(doGraphs, "on") == 0) && gotGraph)
                    {
                        /******
                        *    Add name for TOP link
                        ******/
                        page.append("<A name=Top> </A>");
                        page.append("<A href=#Bottom>" + (String)resourceTable.get("report") +"</a><br>");
                    }
                }

                /******
                * Add a link that takes user from report back to the Top link.
                ******/
                if(utilityLocaleBundle.compareTo(graphsOnTop, "off") == 0)
                {
                    // In the report-first layout, the Bottom anchor sits just above the graphs and
                    // links back up to the report.
                    if((utilityLocaleBundle.compareTo(doGraphs, "on") == 0) && gotGraph)
                    {
                        /******
                        *    Add name for BOTTOM link
                        ******/
                        page.append("<A name=Bottom> </a>");
                        page.append("<A href=#Top>" + (String)resourceTable.get("top") +"</a><br>");
                    }
                }

                // The collected graphs are placed here in both layouts, between the report and the
                // bottom links or above the report.
                if(utilityLocaleBundle.compareTo(doGraphs, "on") == 0)
                {
                    page.append("<center>" + pageOut + "</center>");
                }

                if(utilityLocaleBundle.compareTo(graphsOnTop, "off") != 0)
                {
                    // In the graphs-first layout the Bottom anchor is always emitted before the
                    // report, even when no graph was drawn.
                    page.append("<A name=Bottom> </a>");
                    if((utilityLocaleBundle.compareTo(doGraphs, "on") == 0) && gotGraph)
                    {
                        page.append("<br><A href=#Top>" + (String)resourceTable.get("top") +"</a><br>");
                    }

                    page.append(tcpText + "<br>");
                }
            }
        }

        /******
        * Replace the page with the error page.
        ******/
        if(gotErr)
        {
            // Any error discards everything built so far, including the table, and starts the page
            // again with only the header, menu and formatted error.
            page = new StringBuffer("<html><body>");
            Menu.setupSNMP(response, null, session, title, "SNMP.", false, false, null, page);
            page.append(CErrors.formatError(errors[0], errors[1], "300", company));
        }

        // Both the normal and the error page end here, so the returned buffer is always a closed
        // HTML document.
        page.append("</body></html>");
        return page;
    }
}
