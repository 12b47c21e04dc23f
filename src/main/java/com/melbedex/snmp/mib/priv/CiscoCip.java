/*
 * Walks one SNMP table on a remote agent with chained get-next requests and renders the collected
 * rows as an HTML report with optional trend graphs. The constructor stores the request settings
 * and calls init, which opens the SNMP session and allocates one vector per table column. getMib
 * places the first request and polls until the reply callbacks set gotEnd or gotErr. Each
 * successful reply stores its value in the matching column vector and places the next request from
 * its OID. getMib then records trend values in the HTTP session, builds three tables and up to two
 * graphs, and finally clears the instance's state.
 */
package com.melbedex.snmp.mib.priv;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.SnmpFunctions;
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

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CiscoCip implements SnmpCustomer{


    /**
     * Static initializers run in textual order, so resourceTable and propsFiles already exist when
     * the bundle is built, and title is looked up only after the bundle has been given the table.
     */
    private static Hashtable resourceTable = new Hashtable();
     private static String[] propsFiles = { "resources.com.melbedex.snmp.SNMPPrivateMib",
			     "Images" };
        private static UtilityLocaleBundle utilityLocaleBundle =
			  new UtilityLocaleBundle(resourceTable, propsFiles);
 private static String title = (String)resourceTable.get("ciscoCipTitle");



    // Base OID of the Cisco CIP card table.
    private static final String CIP_PREF = "1.3.6.1.4.1.9.9.20.1.1.1";

    /**
     * Column numbers are the arc right after CIP_PREF in each returned OID; deliverSuccessfulOrder
     * switches on them. CIP_INDEX has no case there, so column 1 replies are dropped.
     */
    private static final int CIP_INDEX =1;    //cardIndex          Unsigned32,
    private static final int CIP_CARDENTRYNAME =2;    // cardEntryName      DisplayString,
    private static final int CIP_CARDENTRYTOTMEM = 3;    // cardEntryTotMem    Integer32,
    private static final int CIP_CARDENTRYFREEMEM = 4;    // cardEntryFreeMem   Integer32,
    private static final int CIP_CARDENTRYCPUUTIL = 5;    // cardEntryCPUUtil   Unsigned32,
    private static final int CIP_CARDENTRYTIMESLRESET = 6;    // cardEntryTimeSLReset        TimeTicks,
    private static final int CIP_CARDENTRYMAJORSWREVNR = 7;    // cardEntryMajorSwRevisionNumber       Unsigned32,
    private static final int CIP_CARDENTRYMINORSWREVNR = 8;    // cardEntryMinorSwRevisionNumber       Unsigned32,
    private static final int CIP_CARDENTRYMAJORHWREVNR = 9;    // cardEntryMajorHwRevisionNumber       Unsigned32,
    private static final int CIP_CARDENTRYMINORHWREVNR = 10;    // cardEntryMinorHwRevisionNumber       Unsigned32,
    private static final int CIP_CARDENTRYCPULOAD1M = 11;    // cardEntryCpuLoad1Minute      Unsigned32,
    private static final int CIP_CARDENTRYCPULOAD5M = 12;    // cardEntryCpuLoad5Minutes     Unsigned32,
    private static final int CIP_CARDENTRYCPULOAD6M = 13;    // cardEntryCpuLoad60Minutes    Unsigned32,
    private static final int CIP_CARDENTRYDMALOAD1M = 14;    // cardEntryDmaLoad1Minute      Unsigned32,
    private static final int CIP_CARDENTRYDMALOAD5M = 15;    // cardEntryDmaLoad5Minutes     Unsigned32,
    private static final int CIP_CARDENTRYDMALOAD60M = 16;    // cardEntryDmaLoad60Minutes    Unsigned32


     // SNMP variables.
    public SnmpService m_service;
    public SnmpServiceConfiguration m_serviceConfiguration;
    public SnmpAuthoritativeSession      m_cSnmpRemoteAuthoritativeSession;
    public SnmpOrderInfo                 m_orderinfo;
    /**
     * Passed to every placeGetNextOrder call and replaced by that call's return value.
     */
    public int m_iOrderNumStart;
    public int m_recd;

    // The last OIDs retreived by requests that got placed on the schedule.
    private String m_szLastOID[] = null;
    private String labels[] = null;

    /**
     * Graph values, one per row, copied from valueLabel[1] after each getTrendValue call. They are
     * sized in init for up to 1000 rows.
     */
    private String freeMemoryValueList[] = null;
    private String cpuUtilValueList[] = null;
    /**
     * Two-element out parameter for getTrendValue: element 0 receives the graph label and element
     * 1 the value to plot.
     */
    private String valueLabel[] = null;
    /**
     * Card names by row position, passed as the series labels of both graphs.
     */
    private String seriesLabels[] = null;
    /**
     * Session key prefixes for the two trended columns. getMib uses them to build the names of old
     * trend entries to remove.
     */
    private String savedName[] = null;

    /**
     * Parallel column vectors appended in arrival order, so row k is element k of each one. index
     * is filled from the row suffix of name replies, not from column 1.
     */
    private Vector index = null;
    private Vector name = null;
    private Vector totalMemory = null;
    private Vector freeMemory = null;
    private Vector cpuUtilization = null;
    private Vector timeLastReset = null;
    private Vector majorSwRevision = null;
    private Vector minorSwRevision = null;
    private Vector majorHwRevision = null;
   private Vector minorHwRevision = null;
   private Vector cpuLoad1m = null;
   private Vector cpuLoad5m = null;
   private Vector cpuLoad60m = null;
   private Vector dmaLoad1m = null;
   private Vector dmaLoad5m = null;
   private Vector dmaLoad60m = null;
   /**
    * Row suffixes recorded next to each free-memory and CPU value. They are appended to the
    * session keys used for trends and change display.
    */
   private Vector freeMemoryGraphIndex = null;
   private Vector cpuUtilGraphIndex = null;

    /**
     * Two message parts filled by the CErrors helpers and passed to CErrors.formatError when the
     * error page is built.
     */
    private String errors[] = null;
    /**
     * Set by the reply callbacks and read by the waitForOrder loop. gotErr also makes getMib skip
     * polling and show the error page.
     */
    private boolean gotErr = false;
    private boolean gotOne = false;
    private boolean gotEnd = false;
    private String cpuUtilGraphLabel = null;
    private String freeMemoryGraphLabel = null;
    private String host = null;
    private String community = null;
    private String doChanges = null;
    private String doGraphs = null;
    private String graphsOnTop = null;
    private String company = null;
    private String hostName = null;

    private HttpSession session = null;
    private HttpServletResponse response = null;
    /**
     * Return value of the last getTrendValue call for each column, passed as the index argument to
     * getMultSeriesGraph.
     */
    private int freeMemoryNumInGraph;
    private int cpuUtilNumInGraph;


      // constructor that intializes instance variables to be used.
        public CiscoCip(HttpServletResponse response, String host,
					String community, String doChanges,
					String doGraphs, HttpSession session,
					String graphsOnTop, String hostName) {
	    // All fields are assigned before init runs, because init reads host, community and
	    // session.
	    this.host = host;
	    this.community = community;
	    this.doChanges = doChanges;
	    this.doGraphs = doGraphs;
	    this.graphsOnTop = graphsOnTop;
	    this.session = session;
	    this.response = response;
	    // The session must hold a Company attribute; otherwise toString throws here.
	    company = session.getAttribute("Company").toString();
	    this.hostName = hostName;
	    init();
	}

         public void init(){
	    // Defaults used when the session attributes are missing or not numeric. If only the retry
	    // count fails to parse, the parsed timeout is kept and retries stay at 3.
	    int timeOutValue = 30;
	    int numOfRetries = 3;
	    try{
		timeOutValue = Integer.parseInt(
		    session.getAttribute("SnmpTimeOutValue").toString());
		numOfRetries = Integer.parseInt(
		    session.getAttribute("SnmpNumOfRetries").toString());
	    }
	    catch (Exception nfe){/*use default numbers */}

	    // Allocated before the session setup so the catch blocks below have an array to fill.
	    errors = new String[2];
	    // Create an order info object.  The order info used in this mib
	    // will
	    // be shared among 1 or more orders.
	    m_orderinfo = new SnmpOrderInfo(timeOutValue, numOfRetries, 0L);

	    // Order numbering starts at 1; each placed order returns the next number to use.
	    m_recd = 0;
	    // Start the order numbers at 1.
	    m_iOrderNumStart = 1;


	    // Obtain the snmp service used by all snmp components.
	    try {
		// Any setup failure only sets gotErr, so getMib skips the walk and renders the error text
		// instead.
		m_service = SnmpLocalInterfaces.getService();

		// Set the buffer delay.
		SnmpServiceConfiguration serviceConfig =
		    SnmpLocalInterfaces.getServiceConfiguration(m_service);
		// The buffer delay is set on the shared service configuration obtained from the service.
		serviceConfig.setBufferDelay(100);

		// Create a secure info using the specified community string
		CSMSecurityInfo secInfo = new CSMSecurityInfo(community,"");

		// Obtain the authoritative session factory.
		SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();

		// Create the authoritative session using the factory just
		// obtained.
		m_cSnmpRemoteAuthoritativeSession =
			    cSnmpAuthoritativeSessionFactory.
				createRemoteAuthoritativeSession(host,
					    161,
					    0,
					    secInfo);
	    } catch (SocketException e) {
		CErrors.socketError(errors, host);
		gotErr = true;
	    } catch (UnknownHostException ue) {
		CErrors.unknownHostError(errors, host);
		gotErr = true;
	    } catch (SnmpSecurityException se) {
		CErrors.snmpExceptionError(errors, host);
		gotErr = true;
	    }

	    // The walk starts at CIP_PREF itself, so the first get-next returns the first object
	    // inside the table.
	    freeMemoryNumInGraph = 0;
	    cpuUtilNumInGraph = 0;
	    m_szLastOID = new String[1];
	    m_szLastOID[0] = CIP_PREF;
	    // Row capacity for graph values and labels; a table with more than 1000 rows does not fit
	    // these arrays.
	    freeMemoryValueList = new String[1000];
	    cpuUtilValueList = new String[1000];
	    valueLabel = new String[2];
	    seriesLabels = new String[1000];
	    index = new Vector();
	    name = new Vector();
	    totalMemory = new Vector();
	    freeMemory = new Vector();
	    cpuUtilization = new Vector();
	    timeLastReset = new Vector();
	    majorSwRevision = new Vector();
	    minorSwRevision = new Vector();
	    majorHwRevision = new Vector();
	    minorHwRevision = new Vector();
	    cpuLoad1m = new Vector();
	    cpuLoad5m = new Vector();
	    cpuLoad60m = new Vector();
	    dmaLoad1m = new Vector();
	    dmaLoad5m = new Vector();
	    dmaLoad60m = new Vector();
	    freeMemoryGraphIndex = new Vector();
	    cpuUtilGraphIndex = new Vector();
	    savedName = new String[2];
	    // These prefixes match the keys getMib builds for trend values, for example
	    // SNMP.CIPFreeMemory plus row suffix 3 gives SNMP.CIPFreeMemory3.
	    savedName[0] = "SNMP.CIPFreeMemory";
	    savedName[1] = "SNMP.CIPCPUUtilization";
	}

	/**
	 * Places exactly one get-next for m_szLastOID and passes this object as the customer, so its
	 * reply arrives through deliverSuccessfulOrder or deliverFailedOrder.
	 */
	public void getNext() {
	    // Place the next get-next order starting at the last OID.
	    m_iOrderNumStart = m_service.placeGetNextOrder(
					    m_cSnmpRemoteAuthoritativeSession,
					    m_orderinfo,
					    false,
					    m_szLastOID,
					    this,
					    m_iOrderNumStart);
	}



     // INTERFACE IMPLEMENTATIONS

    /**
     * DeliverSuccessfulOrder
     *
     * Called when an order succeeded.
     *
     * @param           iOrderNum
     *                      pass back an integer identifying the order.
     *                      The same number returned from
     *                      placeXXXXXXXXOrder.
     *
     * @param           vb
     *                      the vb contains the information retrieved
     *                      from place*Order.
     */

    public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb) {
	// Save the name of the returned object identifier (oid) so
	// it can be used for the next get next request.
	String nextOID = vb.getName();
	// The string form is stored for every column; only the CPU column is converted to a number
	// below.
	String currentVal = vb.getStringValue();

	// check to see if we are done finding items in the mib or not.
	int compareLength = CIP_PREF.length();
	// An OID shorter than the prefix is compared on its own length so substring cannot throw;
	// being shorter, it cannot equal the prefix and ends the walk.
	if (nextOID.length() < CIP_PREF.length()){
	    compareLength=nextOID.length();
	}
	String doStop = nextOID.substring(0, compareLength);

	// A reply outside the prefix means the walk has left the table. gotEnd is set and no further
	// request is placed.
	if (doStop.compareTo(CIP_PREF)!=0){
	    gotEnd = true;
	    return;
	}

	// The next request is placed before this reply is parsed, so the walk keeps moving while this
	// value is being stored.
	gotOne = true;
	m_szLastOID[0] = nextOID;
	getNext();

	// take next oid, get index and name

	// split entry number and index.
	int n = nextOID.indexOf(".", CIP_PREF.length()+1);
	String curIndex = nextOID.substring(n+1,nextOID.length());
	String entry = nextOID.substring(CIP_PREF.length()+1,n);

	// convert to an integer to do the switch
	int entryNo = Integer.parseInt(entry);
	// Columns with no case here, such as 1 or any number above 16, are ignored.
	switch (entryNo){
	    case CIP_CARDENTRYNAME:
		name.addElement(currentVal);
		index.addElement(curIndex);
		break;

	    case CIP_CARDENTRYTOTMEM:
		totalMemory.addElement(currentVal);
		break;

	    case CIP_CARDENTRYFREEMEM:
		freeMemory.addElement(currentVal);
		freeMemoryGraphIndex.addElement(curIndex);
		break;

	    // Example: a reported value of 30 is stored as 70. A non-numeric value makes parseInt
	    // throw.
	    case CIP_CARDENTRYCPUUTIL:
				// Store the complement of the reported value as percent used.
				int cpuNum = Integer.parseInt(currentVal);
				cpuUtilization.addElement(Integer.toString(100-cpuNum));
				cpuUtilGraphIndex.addElement(curIndex);
		break;

	    case CIP_CARDENTRYTIMESLRESET:
		timeLastReset.addElement(currentVal);
		break;

	    case CIP_CARDENTRYMAJORSWREVNR:
		majorSwRevision.addElement(currentVal);
		break;

	    case CIP_CARDENTRYMINORSWREVNR:
		minorSwRevision.addElement(currentVal);
		break;

	    case CIP_CARDENTRYMAJORHWREVNR:
		majorHwRevision.addElement(currentVal);
		break;

	    case CIP_CARDENTRYMINORHWREVNR:
		minorHwRevision.addElement(currentVal);
		break;

	    case CIP_CARDENTRYCPULOAD1M:
		cpuLoad1m.addElement(currentVal);
		break;

	    case CIP_CARDENTRYCPULOAD5M:
		cpuLoad5m.addElement(currentVal);
		break;

	    case CIP_CARDENTRYCPULOAD6M:
		cpuLoad60m.addElement(currentVal);
		break;

	    case CIP_CARDENTRYDMALOAD1M:
		dmaLoad1m.addElement(currentVal);
		break;

	    case CIP_CARDENTRYDMALOAD5M:
		dmaLoad5m.addElement(currentVal);
		break;

	    case CIP_CARDENTRYDMALOAD60M:
		dmaLoad60m.addElement(currentVal);
		break;
	}
    }

    /**
     * DeliverFailedOrder
     *
     * Called when an order failed.
     *
     * @param           iOrderNum
     *                      pass back an integer identifying the order.
     *                      The same number returned from
     *                      placeXXXXXXXXOrder.
     *
     * @param           iErrorStatus
     *                      contains id of error, use this number in
     *                        SnmpConstants.errorIDToString(int)
     *                      to get an error string.
     */

    public void deliverFailedOrder(int iOrderNum, int iErrorStatus) {
	// Status 112 is reported through the timeout message; every other status goes through the
	// general message with the order number and the last OID.
	switch (iErrorStatus) {
	    case 112:
	    CErrors.snmpTimeoutError(errors,
			    SnmpConstants.errorIDToString(
				iErrorStatus));
	    break;

	    default:
	    CErrors.snmpError(errors,
			    SnmpConstants.errorIDToString(
				iErrorStatus), iOrderNum, m_szLastOID[0]);
	    break;
	}
	// Ends the polling in waitForOrder and switches getMib to the error page.
	gotErr = true;
    }


    // Wait for the order to complete.
    void waitForOrder() {
	// Starts the walk; later requests are placed from deliverSuccessfulOrder.
	getNext();
	// There is no limit on this loop; it ends only when a callback sets gotErr or gotEnd. An
	// interrupt is printed and polling resumes.
	while (true) {
	    try {
		if (gotErr || gotEnd)
		    break;
		Thread.sleep(200);
	    } catch (InterruptedException insomnia) {
		System.err.println(insomnia.getMessage());
		System.err.flush();
	    }
	}
    }



    /**
     * Runs the whole report: walk the table, record trends, build the tables and graphs, then
     * clear state. After cleanUpResources nulls host, community and session, a second call on the
     * same object would not have them.
     */
    public StringBuffer getMib(){
	StringBuffer page = new StringBuffer(1000);
	StringBuffer base = new StringBuffer(200);
	StringBuffer hwSwRev = new StringBuffer(200);
	StringBuffer load = new StringBuffer(200);
	StringBuffer gPage1 = new StringBuffer(200);
	StringBuffer gPage2 = new StringBuffer(200);


	page.append("<html><body>");

	// Polling is skipped when init already failed, since no session exists to send requests on.
	if (!gotErr){
	    waitForOrder();
	   // Builds 2 prefixes × 99 row numbers × 3 names = 594 entries, for example
	   // SNMP.CIPFreeMemory1, SNMP.CIPFreeMemory1Last and SNMP.CIPFreeMemory1LabelLast.
	   String parmList[] = new String[600];
	   int p = 0;
	   int indexToDo = 0;
	    for (int i = 0; i < 2; i++){
		for (indexToDo = 1; indexToDo < 100; indexToDo++){
		    parmList[p] = savedName[i] + indexToDo;
		    p++;
		    parmList[p] = savedName[i] + indexToDo + "Last";
		    p++;
		    parmList[p] = savedName[i] + indexToDo + "LabelLast";
		    p++;
		}
	    }

	   // After the loop p is 594, so numParms is 593, the position of the last filled entry.
	   int numParms = p-1;
	    // Remove previous values from session if they exist
	    GFunctions.checkRemoveOldTrend("SNMP.Address",
				host, parmList, numParms, session);


	    // Each row's trend is keyed by the column prefix plus its row suffix. The change flag is
	    // true only when doChanges is "on", and only the last row's return value and label are
	    // kept.
	    for (int j= 0; j < cpuUtilGraphIndex.size();j++){
		cpuUtilNumInGraph = GFunctions.getTrendValue("1.6.CPUUtilization",
				    (new StringBuffer()).append("SNMP.CIPCPUUtilization").append((String)cpuUtilGraphIndex.elementAt(j)).toString(),
				    (String)cpuUtilization.elementAt(j),
				    session, valueLabel,
				    (utilityLocaleBundle.compareTo(doChanges, "on")==0));
		cpuUtilGraphLabel = valueLabel[0];
		cpuUtilValueList[j] = valueLabel[1];
	    }

	    // Pairs element j of freeMemory with element j of freeMemoryGraphIndex; both are appended
	    // in the same case.
	    for (int j= 0; j < freeMemory.size();j++){

		freeMemoryNumInGraph = GFunctions.getTrendValue("1.6.FreeMemory",
			    (new StringBuffer()).append("SNMP.CIPFreeMemory").append((String)freeMemoryGraphIndex.elementAt(j)).toString(),
			    (String)freeMemory.elementAt(j),
			    session, valueLabel,
			    (utilityLocaleBundle.compareTo(doChanges, "on")==0));
		freeMemoryGraphLabel = valueLabel[0];
		freeMemoryValueList[j] = valueLabel[1];
	    }
	}
	// Declared outside the row loop so that afterwards it holds the row count, which also limits
	// the graph points.
	int k = 0;

	if (!gotErr){


	    // An empty name column means no row of the table was read, and the page becomes the
	    // no-data error.
	    if (name.isEmpty() != true){
		Menu.setupSNMP(response, host, session, title, "1.6",
				(utilityLocaleBundle.compareTo(doGraphs, "on")==0),
				false,
				"CiscoCIP", page);

		if (utilityLocaleBundle.compareTo(doGraphs, "on")==0){
		    // If no logo is returned for the free-memory graph, the CPU utilization graph's logo
		    // is tried instead.
		    String logo = GFunctions.getLogo("1.6.FreeMemory",
					    title, session);
		    if (logo.length()==0){
			logo = GFunctions.getLogo("1.6.CPUUtilization",
					    "Cisco CIP", session);
		    }
		    page.append(logo);
		}

		// The three tables are filled in one pass over the rows: base holds the resource figures,
		// hwSwRev the revision levels and load the CPU and DMA loads.
		base.append("<center><br>");
		base.append("<table cellspacing=0 cellpadding=3 border=2>");
		base.append("<th><small>" + (String)resourceTable.get("index") + "</small></th>");
		base.append("<th><small>" + (String)resourceTable.get("name") + "</small></th>");
		base.append("<th><small>" + (String)resourceTable.get("totalMemory") + "</small></th>");
		base.append("<th><small>" + (String)resourceTable.get("freeMemory") + "</small></th>");
		base.append("<th><small>" + (String)resourceTable.get("cpuUtilization") + "</small></th>");
		base.append("<th><small>" + (String)resourceTable.get("timeSinceLastReset") + "</small></th>");
		base.append("<tr>");

		hwSwRev.append("<center><br>");
		hwSwRev.append("<table cellspacing=0 cellpadding=3 border=2>");
		hwSwRev.append("<caption align=left><b>" + (String)resourceTable.get("hardwareSoftwareLevels") + "</b></caption>");
		hwSwRev.append("<th><small>" + (String)resourceTable.get("name") + "</small></th>");
		hwSwRev.append("<th><small>" + (String)resourceTable.get("majorSwRevisionNumber") + "</small></th>");
		hwSwRev.append("<th><small>" + (String)resourceTable.get("minorSwRevisionNumber") + "</small></th>");
		hwSwRev.append("<th><small>" + (String)resourceTable.get("majorHwRevisionNumber") + "</small></th>");
		hwSwRev.append("<th><small>" + (String)resourceTable.get("minorHwRevisionNumber") + "</small></th>");
		hwSwRev.append("<tr>");

		load.append("<center><br>");
		load.append("<table cellspacing=0 cellpadding=3 border=2>");
		load.append("<caption align=left><b>" + (String)resourceTable.get("channelDMALoad") + "</b></caption>");
		load.append("<th><small>" + (String)resourceTable.get("name") + "</small></th>");
		load.append("<th><small>" + (String)resourceTable.get("cpuLoad1Minute") + "</small></th>");
		load.append("<th><small>" + (String)resourceTable.get("cpuLoad5Minutes") + "</small></th>");
		load.append("<th><small>" + (String)resourceTable.get("cpuLoad60Minutes") + "</small></th>");
		load.append("<th><small>" + (String)resourceTable.get("dmaLoad1Minute") + "</small></th>");
		load.append("<th><small>" + (String)resourceTable.get("dmaLoad5Minutes") + "</small></th>");
		load.append("<th><small>" + (String)resourceTable.get("dmaLoad60Minutes") + "</small></th>");
		load.append("<tr>");

		String tmpStr = null;
		for (; k < name.size();k++){
		    // Each item is done in a try catch block in case the amount of
		    // data that is reported for any item is different.
		    try { base.append("<td>" + "<a href=\"DoHyperMib?Host=" + encodeParam(host) +
			"&Community=" + encodeParam(community) + "&MIB=CiscoDaughter" +
			"&CipIndex="+ encodeParam(index.elementAt(k)) +
			"&Changes=" + encodeParam(doChanges) +
			"&Graphs=" + encodeParam(doGraphs) +
			"&GraphsOnTop=" + encodeParam(graphsOnTop) +
			"&HostName=" + encodeParam(hostName) +
			"\">" +
			"<small>" +
			escapeHtml(localizeDouble((String)index.elementAt(k))) +
			"</A></small></td>");
		    } catch (ArrayIndexOutOfBoundsException e){
			// Only this cell writes a blank on a missing value; the other catches add no cell, so
			// later cells in that row move left.
			base.append("<td> </td>");
		    }
		    try{base.append("<td><small>" + escapeHtml(name.elementAt(k)) + "</small></td>");
			hwSwRev.append("<td><small>" + escapeHtml(name.elementAt(k)) + "</small></td>");
			load.append("<td><small>" + escapeHtml(name.elementAt(k)) + "</small></td>");
			// The name is also stored as the graph series label for row k.
			seriesLabels[k] = name.elementAt(k).toString();
		    } catch (ArrayIndexOutOfBoundsException e){}
		    try{base.append("<td align=right><small>" + escapeHtml(localizeDouble(totalMemory.elementAt(k).toString()))
			+ "</small></td>");} catch (ArrayIndexOutOfBoundsException e){}
		    try{
			// The value is escaped before the change lookup. When doChanges is "on", it is
			// replaced by the text getChanges returns for this row's key.
			tmpStr = escapeHtml(freeMemory.elementAt(k).toString());
			if (utilityLocaleBundle.compareTo(doChanges, "on")==0){
			    tmpStr = GFunctions.getChanges("SNMP.CIPFreeMemory"+
				(String)freeMemoryGraphIndex.elementAt(k), tmpStr, session);
			}
			base.append("<td align=right><small>" + localizeDouble(tmpStr)
				+ "</small></td>");
		    } catch (ArrayIndexOutOfBoundsException e){}
		    try{
			// Not escaped, because the value was produced by Integer.toString in
			// deliverSuccessfulOrder.
			tmpStr = (String)cpuUtilization.elementAt(k);
			if (utilityLocaleBundle.compareTo(doChanges, "on")==0){
			    tmpStr = GFunctions.getChanges("SNMP.CIPCPUUtilization"+
				(String)cpuUtilGraphIndex.elementAt(k), tmpStr, session);
			}
			base.append("<td align=right><small>" + localizeDouble(tmpStr)
			    + "</small></td>");
		    } catch (ArrayIndexOutOfBoundsException e){}
		    try{
			String strTime = timeLastReset.elementAt(k).toString();
			// The value is TimeTicks parsed as a long; a non-numeric value throws
			// NumberFormatException, which these catches do not handle.
			long timeLong = Long.parseLong(strTime);
			// Convert the time in ticks to hours, min, seconds
			strTime = SnmpFunctions.convertTimerSeconds(timeLong);

			base.append("<td align=right><small>" +
			    strTime +
			    "</small></td>");
		    } catch (ArrayIndexOutOfBoundsException e){}
		    try{hwSwRev.append("<td align=right><small>" + escapeHtml(localizeDouble((String)majorSwRevision.elementAt(k)))
				+ "</small></td>");} catch (ArrayIndexOutOfBoundsException e){}
		    try{hwSwRev.append("<td align=right><small>" + escapeHtml(localizeDouble((String)minorSwRevision.elementAt(k)))
				+ "</small></td>");} catch (ArrayIndexOutOfBoundsException e){}
		    try{hwSwRev.append("<td align=right><small>" + escapeHtml(localizeDouble((String)majorHwRevision.elementAt(k)))
				+ "</small></td>");} catch (ArrayIndexOutOfBoundsException e){}
		    try{hwSwRev.append("<td align=right><small>" + escapeHtml(localizeDouble((String)minorHwRevision.elementAt(k)))
				+ "</small></td>");} catch (ArrayIndexOutOfBoundsException e){}
		    try{load.append("<td align=right><small>" + escapeHtml(localizeDouble((String)cpuLoad1m.elementAt(k)))
				+ "</small></td>");} catch (ArrayIndexOutOfBoundsException e){}
		    try{load.append("<td align=right><small>" + escapeHtml(localizeDouble((String)cpuLoad5m.elementAt(k)))
				+ "</small></td>");} catch (ArrayIndexOutOfBoundsException e){}
		    try{load.append("<td align=right><small>" + escapeHtml(localizeDouble((String)cpuLoad60m.elementAt(k)))
				+ "</small></td>");} catch (ArrayIndexOutOfBoundsException e){}
		    try{load.append("<td align=right><small>" + escapeHtml(localizeDouble((String)dmaLoad1m.elementAt(k)))
				+ "</small></td>");} catch (ArrayIndexOutOfBoundsException e){}
		    try{load.append("<td align=right><small>" + escapeHtml(localizeDouble((String)dmaLoad5m.elementAt(k)))
				+ "</small></td>");} catch (ArrayIndexOutOfBoundsException e){}
		    try{load.append("<td align=right><small>" + escapeHtml(localizeDouble((String)dmaLoad60m.elementAt(k)))
				+ "</small></td>");} catch (ArrayIndexOutOfBoundsException e){}
		    base.append("</tr>");
		    hwSwRev.append("</tr>");
		    load.append("</tr>");
		}
		base.append("</table></center>");
		hwSwRev.append("</table></center>");
		load.append("</table></center>");
	    } else {
		CErrors.noMibDataFound(errors);
		gotErr = true;
	    }
	    // graph data if graphing is on
	    if (gotEnd && doGraphs.compareTo("on")==0){
		String defaultHeight = "350";
		String defaultFormat = "No";
		String defaultWidth = "600";
		String defaultType = "Bar";

		// Save the defaults in the session variables with the
		// prepended Graph-.
		session.setAttribute("Graph-Height", defaultHeight);
		session.setAttribute("Graph-Width", defaultWidth);
		session.setAttribute("Graph-Type", defaultType);
		session.setAttribute("Graph-Format", defaultFormat);
		int numHidden = 0;
		String hidden[] = new String[100];
		// Each graph is skipped when hideGraph reports its key among the hidden reports of group
		// 1.6.
		numHidden = GFunctions.getAllHiddenReports("1.6", session, hidden);
		boolean hideIt = GFunctions.hideGraph("1.6.FreeMemory",
				numHidden,
				session, hidden);
		// Only use the first ten values for the graph if there is
		// more than ten data points.
		if (k > 10){
		    k = 10;
		}
		if (hideIt == false){
		    gPage1 = GFunctions.getMultSeriesGraph("1.6.FreeMemory",
		    freeMemoryNumInGraph, // Index
		    freeMemoryGraphLabel, // The label for the graph itself
		     // The label for the category (x) axis, normally the same
		     // as the entire graphe label.
		    (String)resourceTable.get("freeMemory"),
		    (String)resourceTable.get("numOfBytes"), // The label for the value axis
		    seriesLabels,
		    freeMemoryValueList,
		    session, defaultType, defaultHeight, defaultWidth,
		    defaultFormat, k);
		}
		hideIt = GFunctions.hideGraph("1.6.CPUUtilization",
				numHidden,
				session, hidden);
		if (hideIt == false){
		    gPage2 = GFunctions.getMultSeriesGraph("1.6.CPUUtilization", cpuUtilNumInGraph, cpuUtilGraphLabel,
					(String)resourceTable.get("cpuUtilization"),
					(String)resourceTable.get("percentUsed"),
					seriesLabels,
					cpuUtilValueList,
					session, defaultType, defaultHeight, defaultWidth,
					defaultFormat, k);
		}
	    }

	}
	// The page is restarted so partial menu output from the report path is dropped before the
	// error is shown.
	if (gotErr){
	    page = new StringBuffer("<html><body>");
	    Menu.setupSNMP(response, (String)null, session, title,
			    "SNMP.",
			    false,
			    false,
			    (String)null, page);
                    page.append(CErrors.formatError(errors[0], errors[1], "300", company));
	} else {
	    // If graphs should be displayed show placeholder to jump to
	    // graphs and tell graphs were used.
	    if (utilityLocaleBundle.compareTo(graphsOnTop, "off")==0){
		if (utilityLocaleBundle.compareTo(doGraphs, "on")==0){
		    page.append("<A name=Top> </A>");
		    page.append("<A href=#Bottom>" +
			(String)resourceTable.get("graphs") + "</a><br>");
		}
		page.append(base + "<br>");
		page.append(hwSwRev + "<br>");
		page.append(load + "<br>");

	    }
	    if (utilityLocaleBundle.compareTo(graphsOnTop, "off")!=0){
		if (utilityLocaleBundle.compareTo(doGraphs, "on")==0){
		    page.append("<A name=Top> </A>");
		    page.append("<A href=#Bottom>" +
			(String)resourceTable.get("report") +
			"</a><br>");
		}
	    }
	    // Show placeholder for jump to top if graphsOnTop is off
	    if (utilityLocaleBundle.compareTo(graphsOnTop, "off")==0){
		if (utilityLocaleBundle.compareTo(doGraphs, "on")==0){
		    page.append("<A name=Bottom> </A>");
		    page.append("<A href=#Top>"+
			(String)resourceTable.get("top") +
			"</a><br>");
		}
	    }

	    // gPage1 and gPage2 stay empty buffers when graphs are off or hidden, so appending them
	    // adds nothing.
	    page.append("<center>" + gPage1);
	    page.append(gPage2 + "</center><br>");

	    if (utilityLocaleBundle.compareTo(graphsOnTop, "off")!=0){
		 page.append("<A name=Bottom> </A>");
		    page.append("<A href=#Top>"+
		     (String)resourceTable.get("top")+
			"</a><br>");
		 page.append(base + "<br>");
		    page.append(hwSwRev + "<br>");
		    page.append(load + "<br>");

	    }
	}
	page.append("</body></html>");
	// Called after the page is complete, because it clears the vectors and arrays the page was
	// built from.
	cleanUpResources();
	return page;
    }


    /**
     * Parses the text as a double and formats it for the bundle's locale. Example: 1234567 becomes
     * 1,234,567 in an English locale. Text that does not parse, including null, is returned
     * unchanged.
     */
    public String localizeDouble(String strDouble){
	NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());
	String localDouble = "";
	try{
	    double dbl = Double.parseDouble(strDouble);
	    localDouble = numberFormatter.format(dbl);
	} catch (Exception e){localDouble=strDouble;}
	return localDouble;
    }

    /**
     * String.valueOf turns null into the text null. Only the five characters listed are replaced;
     * all others are copied as they are.
     */
    private static String escapeHtml(Object value){
	String s = String.valueOf(value);
	StringBuffer out = new StringBuffer(s.length() + 16);
	for (int i = 0; i < s.length(); i++){
	    char c = s.charAt(i);
	    switch (c){
		case '&': out.append("&amp;"); break;
		case '<': out.append("&lt;"); break;
		case '>': out.append("&gt;"); break;
		case '"': out.append("&quot;"); break;
		case '\'': out.append("&#39;"); break;
		default: out.append(c);
	    }
	}
	return out.toString();
    }

    /**
     * The fallback is not reached in practice, because every Java platform must support UTF-8.
     */
    private static String encodeParam(Object value){
	String s = String.valueOf(value);
	try{
	    return URLEncoder.encode(s, "UTF-8");
	} catch (UnsupportedEncodingException e){
	    return escapeHtml(s);
	}
    }

    /**
     * Empties every array and vector through the CFunctions helpers and nulls the request fields,
     * leaving the object unusable for another report.
     */
    void cleanUpResources(){
	CFunctions.cleanUpArr(m_szLastOID);
	CFunctions.cleanUpArr(labels);
	CFunctions.cleanUpArr(freeMemoryValueList);
	CFunctions.cleanUpArr(cpuUtilValueList);
	CFunctions.cleanUpArr(valueLabel);
	CFunctions.cleanUpArr(seriesLabels);
	CFunctions.cleanUpArr(savedName);

	CFunctions.cleanUpVector(index);
	CFunctions.cleanUpVector(name);
	CFunctions.cleanUpVector(totalMemory);
	CFunctions.cleanUpVector(freeMemory);
	CFunctions.cleanUpVector(cpuUtilization);
	CFunctions.cleanUpVector(timeLastReset);
	CFunctions.cleanUpVector(majorSwRevision);
	CFunctions.cleanUpVector(minorSwRevision);
	CFunctions.cleanUpVector(majorHwRevision);
	CFunctions.cleanUpVector(minorHwRevision);
	CFunctions.cleanUpVector(cpuLoad1m);
	CFunctions.cleanUpVector(cpuLoad5m);
	CFunctions.cleanUpVector(cpuLoad60m);
	CFunctions.cleanUpVector(dmaLoad1m);
	CFunctions.cleanUpVector(dmaLoad5m);
	CFunctions.cleanUpVector(dmaLoad60m);
	CFunctions.cleanUpVector(freeMemoryGraphIndex);
	CFunctions.cleanUpVector(cpuUtilGraphIndex);

	CFunctions.cleanUpArr(errors);
	cpuUtilGraphLabel = null;
	freeMemoryGraphLabel = null;
	host = null;
	community = null;
	doChanges = null;
	doGraphs = null;
	graphsOnTop = null;
	session = null;
    }

}
