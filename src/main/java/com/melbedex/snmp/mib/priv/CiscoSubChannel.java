/*
 * Walks one table of a router's SNMP MIB with GETNEXT requests and renders the rows of one CIP
 * card and channel as an HTML report with optional trend graphs. The constructor runs init, which
 * reads timeout settings from the HTTP session, opens an SNMP session to the host and prunes
 * session keys for trend data. getMib then places the first GETNEXT and polls until the callbacks
 * deliverSuccessfulOrder or deliverFailedOrder set the end or error flag; each successful callback
 * stores one value in a per-column Vector and places the next request itself. Once the walk stops,
 * getMib lines up those Vectors by row position into a counters table and an events table, builds
 * up to eight graphs from the trend values, and releases its state through cleanUpResources.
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

import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Receives walk results through the SnmpCustomer callbacks; all walk state lives in instance
 * fields, so one object covers one report for one host, card and channel.
 */
public class CiscoSubChannel implements SnmpCustomer {

    // hashtable to hold resources
    private static Hashtable resourceTable = new Hashtable();

    // string array to hold properties files
    private static String[] propsFiles = {"resources.com.melbedex.snmp.SNMPPrivateMib",
	 "Images"};

    // init resources bundle
    private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(
	 resourceTable, propsFiles);

    private static NumberFormat numberFormatter
	 = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());

    // set the title of the page to that in the
    // resource bundle
    private static String title = (String)resourceTable.get("ciscoSubChannelTitle");

    // the sub-channel table MIB
    private static final String SUBCHAN_PREF = "1.3.6.1.4.1.9.9.20.1.3.1.";
    /**
     * Column numbers that follow the prefix; deliverSuccessfulOrder parses that number from each
     * OID and switches on it to choose the Vector that receives the value.
     */
    private static final int SUBCHAN_INDEX = 1;
    private static final int SUBCHAN_CONNS = 2;
    private static final int SUBCHAN_CANCELS = 3;
    private static final int SUBCHAN_SELRES = 4;
    private static final int SUBCHAN_SYSRES = 5;
    private static final int SUBCHAN_DEVICEERR = 6;
    private static final int SUBCHAN_WBLOCKSDROPPED = 7;
    private static final int SUBCHAN_LASTSENSEDATA = 8;
    private static final int SUBCHAN_LASTSENSEDATATIME = 9;
    private static final int SUBCHAN_CUBUS = 10;
    private static final int SUBCHAN_CMDRETS = 11;
    private static final int SUBCHAN_RESEVENT = 12;
    private static final int SUBCHAN_SHORTBUS = 13;
    private static final int SUBCHAN_CMDRET = 14;
    private static final int SUBCHAN_BUFWAIT = 15;
    private static final int SUBCHAN_STATPENDING = 16;
    private static final int SUBCHAN_SUSPEND = 17;
    private static final int SUBCHAN_FBLWAIT = 18;

    /**
     * Set in init; the remote session stays null when init catches a socket, host or security
     * error, and getMib then skips the walk.
     */
    public SnmpService m_service;
    public SnmpServiceConfiguration m_serviceConfiguration;
    public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
    public SnmpOrderInfo m_orderinfo;
    /**
     * Passed to placeGetNextOrder, whose return value replaces it for the next request.
     */
    public int m_iOrderNumStart;
    public int m_recd;
    /**
     * gotErr is set by a failed setup, a failed order or an empty result; gotEnd is set when the
     * walk leaves the table or finds no row for the channel; gotOne records that an OID for the
     * wanted card and channel arrived. waitForOrder returns on either of the first two.
     */
    private boolean gotErr = false;
    private boolean gotEnd = false;
    private boolean gotOne = false;
    /**
     * Two message slots written by the CErrors helpers and later passed as the two message
     * arguments of CErrors.formatError.
     */
    private String[] errors = null;
    /**
     * One-element array holding the OID the next GETNEXT continues from; it starts as the table
     * prefix and is replaced by each OID received.
     */
    private String[] m_szLastOID = null;
    private String[] labels = null;
    /**
     * Two-slot output of GFunctions.getTrendValue: slot 0 is read as the graph label and slot 1 as
     * the graph value.
     */
    private String[] valueLabel = null;
    /**
     * 1000-slot arrays filled in getMib at row position k: series labels for the graph legends
     * and, for each graphed counter, the trend value of that row.
     */
    private String[] serieslabels = null;
    private String[] connectionsValueList = null;
    private String[] cancelsValueList = null;
    private String[] selectResetValueList = null;
    private String[] systemResetValueList = null;
    private String[] deviceErrorsValueList = null;
    private String[] writeDroppedValueList = null;
    private String[] cuBusiesValueList = null;
    private String[] cmdRetriesValueList = null;
    /**
     * Trend values taken from valueLabel[1] in arrival order, so position k lines up with row k of
     * the matching display Vector.
     */
    private Vector connectionsGraphValues = null;
    private Vector cancelsGraphValues = null;
    private Vector selectResetGraphValues = null;
    private Vector systemResetGraphValues = null;
    private Vector deviceErrorsGraphValues = null;
    private Vector writeDroppedGraphValues = null;
    private Vector cuBusiesGraphValues = null;
    private Vector cmdRetriesGraphValues = null;
    /**
     * Display values per column in arrival order; a GETNEXT walk returns all rows of one column
     * before the next column, so element k of each Vector belongs to the same row as long as every
     * column holds the same rows.
     */
    private Vector index = null;
    private Vector connections = null;
    private Vector cancels = null;
    private Vector selectiveResets = null;
    private Vector systemResets = null;
    private Vector deviceErrors = null;
    private Vector writeBlocksDropped = null;
    private Vector lastSenseData = null;
    private Vector lastSenseDataTime = null;
    private Vector cuBusies = null;
    private Vector cmdRetries = null;
    private Vector resetEvent = null;
    private Vector shortBusy = null;
    private Vector cmdRetry = null;
    private Vector bufferWait = null;
    private Vector statPending = null;
    private Vector suspend = null;
    private Vector fblWait = null;
    /**
     * Return values of GFunctions.getTrendValue per counter; each is overwritten per row, so the
     * graph receives the value from the last row seen.
     */
    private int connectionsNumInGraph = 0;
    private int cancelsNumInGraph = 0;
    private int selectResetNumInGraph = 0;
    private int systemResetNumInGraph = 0;
    private int deviceErrorsNumInGraph = 0;
    private int writeDroppedNumInGraph = 0;
    private int cuBusiesNumInGraph = 0;
    private int cmdRetriesNumInGraph = 0;
    /**
     * Graph labels taken from valueLabel[0]; overwritten per row, so the graph uses the label from
     * the last row seen.
     */
    private String connectionsGraphLabel = null;
    private String cancelsGraphLabel = null;
    private String selectResetGraphLabel = null;
    private String systemResetGraphLabel = null;
    private String deviceErrorsGraphLabel = null;
    private String writeDroppedGraphLabel = null;
    private String cuBusiesGraphLabel = null;
    private String cmdRetriesGraphLabel = null;
    /**
     * Request inputs; doChanges, doGraphs and graphsOnTop are compared with "on" or "off" to
     * switch change display, graphs and page order.
     */
    private String host = null;
    private String community = null;
    private String cipIndex = null;
    private String channelIndex = null;
    private String doChanges = null;
    private String doGraphs = null;
    private String graphsOnTop = null;
    private String company = null;
    private HttpSession session = null;
    private HttpServletResponse response = null;

    /**
     * Reads the company name used on the error page, then runs init, so building the object
     * already opens the SNMP session and prunes trend keys.
     */
    public CiscoSubChannel(HttpServletResponse response, String host,
	 String community, String cipIndex, String channelIndex,
	 HttpSession session, String doChanges, String doGraphs,
	 String graphsOnTop) {

	this.host = host;
	this.community = community;
	this.cipIndex = cipIndex;
	this.channelIndex = channelIndex;
	this.doChanges = doChanges;
	this.doGraphs = doGraphs;
	this.graphsOnTop = graphsOnTop;
	this.session = session;
	this.response = response;

	company = session.getAttribute("Company").toString();

	init();

    }

    public void init() {

	// Defaults kept when the session lacks an attribute or holds a non-number; the two are parsed
	// in order inside one try, so if only the second fails the timeout keeps its parsed value
	// while retries keep 3.
	int timeOutValue = 30;
	int numOfRetries = 3;

	// get the time out value and number
	// of retries
	try {

	    timeOutValue = Integer.parseInt(session.getAttribute("SnmpTimeOutValue").toString());
	    numOfRetries = Integer.parseInt(session.getAttribute("SnmpNumOfRetries").toString());

	} catch (Exception nfe) {

	}

	// Allocated before the session is opened because the catch blocks below write messages into
	// it.
	errors = new String[2];

	// Shared by every GETNEXT that getNext places.
	m_orderinfo = new SnmpOrderInfo(timeOutValue, numOfRetries, 0L);

	// Get the services.

	m_recd = 0;
	m_iOrderNumStart = 1;

	try {

	    m_service = SnmpLocalInterfaces.getService();
	    SnmpServiceConfiguration serviceConfig =
		 SnmpLocalInterfaces.getServiceConfiguration(m_service);

	    serviceConfig.setBufferDelay(100); // set the delay for sendPacket

	    // Create an SNMP session.
	    CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");
	    SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory =
		 SnmpLocalInterfaces.getAuthoritativeSessionFactory();

	    // Opens the session to port 161 of host, with security info built from the community
	    // string and an empty second argument.
	    m_cSnmpRemoteAuthoritativeSession =
		 cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(
		 host, 161, 0, secInfo);

	} catch (SocketException e) {

	    // Each failure records a message and sets gotErr, which makes getMib skip the walk and
	    // show the error page instead.
	    CErrors.socketError(errors, host);
	    gotErr = true;

	} catch (UnknownHostException ue) {

	    CErrors.unknownHostError(errors, host);
	    gotErr = true;

	} catch (SnmpSecurityException se) {

	    CErrors.snmpExceptionError(errors, host);
	    gotErr = true;

	}

	// Starting at the table prefix itself makes the first GETNEXT return the table's first OID.
	m_szLastOID = new String[1];

	m_szLastOID[0] = SUBCHAN_PREF;

	// Init Variables
	index = new Vector();
	connections = new Vector();
	cancels = new Vector();
	selectiveResets = new Vector();
	systemResets = new Vector();
	deviceErrors = new Vector();
	writeBlocksDropped = new Vector();
	lastSenseData = new Vector();
	lastSenseDataTime = new Vector();
	cuBusies = new Vector();
	cmdRetries = new Vector();
	resetEvent = new Vector();
	shortBusy = new Vector();
	cmdRetry = new Vector();
	bufferWait = new Vector();
	statPending = new Vector();
	suspend = new Vector();
	fblWait = new Vector();

	// serieslabels and the value lists hold up to 1000 rows, indexed by row position in getMib.
	valueLabel = new String[2];
	serieslabels = new String[1000];
	connectionsValueList = new String[1000];
	cancelsValueList = new String[1000];
	selectResetValueList = new String[1000];
	systemResetValueList = new String[1000];
	deviceErrorsValueList = new String[1000];
	writeDroppedValueList = new String[1000];
	cuBusiesValueList = new String[1000];
	cmdRetriesValueList = new String[1000];

	connectionsGraphValues = new Vector();
	cancelsGraphValues = new Vector();
	selectResetGraphValues = new Vector();
	systemResetGraphValues = new Vector();
	deviceErrorsGraphValues = new Vector();
	writeDroppedGraphValues = new Vector();
	cuBusiesGraphValues = new Vector();
	cmdRetriesGraphValues = new Vector();

	// now we need to remove no longer referenced
	// stuff

	String savedName[] = new String[8];
	// Builds every per-row session key this report can create for the given card and channel, as
	// the list handed to GFunctions.checkRemoveOldTrend for host.
	String parmList[] = null;
	int p = 0;
	int indexToDo = 0;
	int numParms = 0;

	// One stem per graphed counter ending in card and channel, e.g. cipIndex 1 and channelIndex 0
	// give SNMP.CIPSubCConnections1.0. ; the same stems are built in deliverSuccessfulOrder.
	savedName[0] = "SNMP.CIPSubCConnections" + cipIndex + "."
	     + channelIndex + ".";
	savedName[1] = "SNMP.CIPSubCCancels" + cipIndex + "."
	     + channelIndex + ".";
	savedName[2] = "SNMP.CIPSubCSelectResets" + cipIndex + "."
	     + channelIndex + ".";
	savedName[3] = "SNMP.CIPSubCSystemResets" + cipIndex + "."
	     + channelIndex + ".";
	savedName[4] = "SNMP.CIPSubCDeviceerrors" + cipIndex + "."
	     + channelIndex + ".";
	savedName[5] = "SNMP.CIPSubCWriteDropped" + cipIndex + "."
	     + channelIndex + ".";
	savedName[6] = "SNMP.CIPSubCCuBusies" + cipIndex + "."
	     + channelIndex + ".";
	savedName[7] = "SNMP.CIPSubCCmdRetries" + cipIndex + "."
	     + channelIndex + ".";

	// set up parms list
	parmList = new String[2400];
	p = 0;
	// Three keys per stem for indexes 1 to 99: the bare key and its Last and LabelLast forms, so 8
	// × 99 × 3 = 2376 entries fit the 2400-slot array.
	for (int i = 0; i < 8; i++) {
	    for (indexToDo = 1; indexToDo < 100; indexToDo++) {
		parmList[p] = savedName[i] + indexToDo;
		p++;
		parmList[p] = savedName[i] + indexToDo + "Last";
		p++;
		parmList[p] = savedName[i] + indexToDo + "LabelLast";
		p++;
	    }
	}

	// setup numparms
	numParms = (p - 1);

	// now remove old trend references...
	GFunctions.checkRemoveOldTrend("SNMP.Address", host,
	     parmList, numParms, session);

    }

    // Get next MIB row
    public void getNext() {

	// Asks for the OID after m_szLastOID; the answer arrives later through deliverSuccessfulOrder
	// or deliverFailedOrder, and the returned order number is kept for the next request.
	m_iOrderNumStart = m_service.placeGetNextOrder(
	     m_cSnmpRemoteAuthoritativeSession,
	     m_orderinfo, false, m_szLastOID, this, m_iOrderNumStart);

    }

    // This is the event handler call that will be called when a
    // valid response packet to the sent packet is received
    public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb) {

	// Each call handles one GETNEXT reply and, unless the walk is over, either places the next
	// request itself or sets gotEnd, so the chain of requests is driven from here and not from
	// waitForOrder.
	String strOID = vb.getName(); // OID variable's name
	String strResult = vb.getStringValue(); // OID value

	// compare no more of the OID than it has
	int compareLength = SUBCHAN_PREF.length();
	// Keeps substring from throwing on an OID shorter than the prefix; such an OID can never equal
	// the prefix, so it ends the walk.
	if (strOID.length() < SUBCHAN_PREF.length())
	    compareLength = strOID.length();

	// I don't want to risk things running over into other
	// areas of the MIB that I did not want
	if (strOID.substring(0, compareLength).compareTo(SUBCHAN_PREF) != 0)
	    gotEnd = true;

	if (!gotEnd) {

	    int n = strOID.indexOf(".", SUBCHAN_PREF.length());
	    String entry = strOID.substring(SUBCHAN_PREF.length(), n);
	    int entryNo = Integer.parseInt(entry);

	    // get the CIP
	    int m = strOID.indexOf(".", n + 1);

	    String curCIP = strOID.substring(n + 1, m);

	    // now let's make sure that we got a cipIndex we
	    // want
	    if (utilityLocaleBundle.compareTo(curCIP, cipIndex) == 0) {

		// set n
		n = strOID.indexOf(".", m + 1);

		// The channel is the component after the card.
		String curChannel = strOID.substring(m + 1, n);

		// A row for another channel of the wanted card keeps the walk going, except when no
		// matching row has been seen yet and the walk has already reached column 3, which ends it;
		// once gotOne is set the walk runs on through every column until the prefix ends.
		if (utilityLocaleBundle.compareTo(curChannel, channelIndex) != 0) {
		    if (gotOne || entryNo != 3) {
			m_szLastOID[0] = strOID;
			getNext();

		    }
		    else
			gotEnd = true;
		} else {

		    // The next request is placed, from the current OID, before this value is stored.
		    gotOne = true;

		    m_szLastOID[0] = strOID;
		    getNext();

		    // now let's get the subindex
		    n = strOID.indexOf(".", SUBCHAN_PREF.length() + 1);
		    entry = strOID.substring(SUBCHAN_PREF.length(), n);
		    entryNo = Integer.parseInt(entry);

		    String subIndex = strOID.substring(n + 1, strOID.length());

		    // The raw value is kept for the trend call, since strResult may be replaced below by
		    // the change value.
		    String save = strResult;

		    switch (entryNo) {
			case SUBCHAN_INDEX:
			    index.addElement(strResult);
			    break;

			case SUBCHAN_CONNS:
			    // The return value becomes connectionsNumInGraph; valueLabel comes back holding
			    // this row's label and value, and the last argument is true when doChanges is on.
			    connectionsNumInGraph = GFunctions.getTrendValue(
				 "1.8.Connections", "SNMP.CIPSubCConnections" + cipIndex + "." +
				 channelIndex + "." + subIndex, save, session,
				 valueLabel, utilityLocaleBundle.compareTo(doChanges, "on")
				 == 0);
			    connectionsGraphLabel = valueLabel[0];
			    connectionsGraphValues.addElement(valueLabel[1]);

			    // With doChanges on, the table shows GFunctions.getChanges for the same key
			    // instead of the raw counter.
			    if (utilityLocaleBundle.compareTo(doChanges, "on") == 0)
				strResult = GFunctions.getChanges("SNMP.CIPSubCConnections" + cipIndex + "." +
				     channelIndex + "." + subIndex, strResult, session);
			    connections.addElement(strResult);

			    break;

			// Same steps as the connections column, with its own graph name and key stem.
			case SUBCHAN_CANCELS:
			    cancelsNumInGraph = GFunctions.getTrendValue(
				 "1.8.Cancels", "SNMP.CIPSubCCancels" + cipIndex + "." +
				 channelIndex + "." + subIndex, save, session,
				 valueLabel, utilityLocaleBundle.compareTo(doChanges, "on")
				 == 0);
			    cancelsGraphLabel = valueLabel[0];
			    cancelsGraphValues.addElement(valueLabel[1]);

			    if (utilityLocaleBundle.compareTo(doChanges, "on") == 0)
				strResult = GFunctions.getChanges("SNMP.CIPSubCCancels" + cipIndex + "." +
				     channelIndex + "." + subIndex, strResult, session);
			    cancels.addElement(strResult);

			    break;

			case SUBCHAN_SELRES:
			    selectResetNumInGraph = GFunctions.getTrendValue(
				 "1.8.SelectiveResets", "SNMP.CIPSubCSelectResets" + cipIndex + "."
				 + channelIndex + "." + subIndex,
				 save, session, valueLabel,
				 utilityLocaleBundle.compareTo(doChanges, "on") == 0);
			    selectResetGraphLabel = valueLabel[0];
			    selectResetGraphValues.addElement(valueLabel[1]);

			    if (utilityLocaleBundle.compareTo(doChanges, "on") == 0)
				strResult = GFunctions.getChanges("SNMP.CIPSubCSelectResets" + cipIndex + "." +
				     channelIndex + "." + subIndex, strResult, session);
			    selectiveResets.addElement(strResult);

			    break;

			case SUBCHAN_SYSRES:
			    systemResetNumInGraph = GFunctions.getTrendValue(
				 "1.8.SystemResets", "SNMP.CIPSubCSystemResets" + cipIndex + "." +
				 channelIndex + "." + subIndex, save, session,
				 valueLabel, utilityLocaleBundle.compareTo(doChanges, "on")
				 == 0);
			    systemResetGraphLabel = valueLabel[0];
			    systemResetGraphValues.addElement(valueLabel[1]);

			    if (utilityLocaleBundle.compareTo(doChanges, "on") == 0)
				strResult = GFunctions.getChanges("SNMP.CIPSubCSystemResets" + cipIndex + "." +
				     channelIndex + "." + subIndex, strResult, session);
			    systemResets.addElement(strResult);

			    break;

			case SUBCHAN_DEVICEERR:
			    deviceErrorsNumInGraph = GFunctions.getTrendValue(
				 "1.8.Connections", "SNMP.CIPSubCDeviceerrors" + cipIndex + "." +
				 channelIndex + "." + subIndex, save, session,
				 valueLabel, utilityLocaleBundle.compareTo(doChanges, "on")
				 == 0);
			    deviceErrorsGraphLabel = valueLabel[0];
			    deviceErrorsGraphValues.addElement(valueLabel[1]);

			    if (utilityLocaleBundle.compareTo(doChanges, "on") == 0)
				strResult = GFunctions.getChanges("SNMP.CIPSubCDeviceerrors" + cipIndex + "." +
				     channelIndex + "." + subIndex, strResult, session);
			    deviceErrors.addElement(strResult);

			    break;

			case SUBCHAN_WBLOCKSDROPPED:
			    writeDroppedNumInGraph = GFunctions.getTrendValue(
				 "1.8.WriteBlocksDropped", "SNMP.CIPSubCWriteDropped" + cipIndex + "." +
				 channelIndex + "." + subIndex, save, session,
				 valueLabel, utilityLocaleBundle.compareTo(doChanges, "on")
				 == 0);
			    writeDroppedGraphLabel = valueLabel[0];
			    writeDroppedGraphValues.addElement(valueLabel[1]);

			    if (utilityLocaleBundle.compareTo(doChanges, "on") == 0)
				strResult = GFunctions.getChanges("SNMP.CIPSubCWriteDropped" + cipIndex + "." +
				     channelIndex + "." + subIndex, strResult, session);
			    writeBlocksDropped.addElement(strResult);

			    break;

			// Stored as received; getMib only escapes it.
			case SUBCHAN_LASTSENSEDATA:
			    lastSenseData.addElement(strResult);
			    break;

			case SUBCHAN_LASTSENSEDATATIME:
			    // we need to convert the time if possible
			    // so let's convert it
			    long SenseTime = Long.parseLong(strResult);
			    // The value is parsed as a long before SnmpFunctions.convertTimerTics; a
			    // non-numeric value throws NumberFormatException out of this callback.
			    strResult = SnmpFunctions.convertTimerTics(SenseTime);
			    lastSenseDataTime.addElement(strResult);
			    break;

			case SUBCHAN_CUBUS:
			    cuBusiesNumInGraph = GFunctions.getTrendValue(
				 "1.8.CtlUnitBusies", "SNMP.CIPSubCCuBusies" + cipIndex + "." +
				 channelIndex + "." + subIndex, save, session,
				 valueLabel, utilityLocaleBundle.compareTo(doChanges, "on")
				 == 0);
			    cuBusiesGraphLabel = valueLabel[0];
			    cuBusiesGraphValues.addElement(valueLabel[1]);

			    if (utilityLocaleBundle.compareTo(doChanges, "on") == 0)
				strResult = GFunctions.getChanges("SNMP.CIPSubCCuBusies" + cipIndex + "." +
				     channelIndex + "." + subIndex, strResult, session);
			    cuBusies.addElement(strResult);

			    break;

			case SUBCHAN_CMDRETS:
			    cmdRetriesNumInGraph = GFunctions.getTrendValue(
				 "1.8.CommandRetries", "SNMP.CIPSubCCmdRetries" + cipIndex + "." +
				 channelIndex + "." + subIndex, save, session,
				 valueLabel, utilityLocaleBundle.compareTo(doChanges, "on")
				 == 0);
			    cmdRetriesGraphLabel = valueLabel[0];
			    cmdRetriesGraphValues.addElement(valueLabel[1]);

			    if (utilityLocaleBundle.compareTo(doChanges, "on") == 0)
				strResult = GFunctions.getChanges("SNMP.CIPSubCCmdRetries" + cipIndex + "." +
				     channelIndex + "." + subIndex, strResult, session);
			    cmdRetries.addElement(strResult);

			    break;

			case SUBCHAN_RESEVENT:
			    // Flag columns 12 to 18 go through SnmpFunctions.decodeBoolean before storing.
			    strResult = SnmpFunctions.decodeBoolean(strResult);
			    resetEvent.addElement(strResult);
			    break;

			case SUBCHAN_SHORTBUS:
			    strResult = SnmpFunctions.decodeBoolean(strResult);
			    shortBusy.addElement(strResult);
			    break;

			case SUBCHAN_CMDRET:
			    strResult = SnmpFunctions.decodeBoolean(strResult);
			    cmdRetry.addElement(strResult);
			    break;

			case SUBCHAN_BUFWAIT:
			    strResult = SnmpFunctions.decodeBoolean(strResult);
			    bufferWait.addElement(strResult);
			    break;

			case SUBCHAN_STATPENDING:
			    strResult = SnmpFunctions.decodeBoolean(strResult);
			    statPending.addElement(strResult);
			    break;

			case SUBCHAN_SUSPEND:
			    strResult = SnmpFunctions.decodeBoolean(strResult);
			    suspend.addElement(strResult);
			    break;

			case SUBCHAN_FBLWAIT:
			    strResult = SnmpFunctions.decodeBoolean(strResult);
			    fblWait.addElement(strResult);
			    break;


			// Other column numbers store nothing but still advance the walk, since the next
			// request was already placed above.
			default:
			    break;
		    } // end of switch
		}
	    } else {
		// Rows for other cards are skipped by walking on from their OID.
		m_szLastOID[0] = strOID;
		getNext();
	    }
	}
    } // end of deliver success

    public void deliverFailedOrder(int iOrderNum, int iErrorStatus) {

	// Status 112 gets the timeout message; every other status gets a general message with the
	// order number and the last requested OID.
	switch (iErrorStatus) {

	    case 112:
		CErrors.snmpTimeoutError(errors, SnmpConstants.errorIDToString(
		     iErrorStatus));

		break;

	    default:
		CErrors.snmpError(errors, SnmpConstants.errorIDToString(
		     iErrorStatus), iOrderNum, m_szLastOID[0]);


	} // End of error status switch

	// A failed order ends the walk, since no further request is placed and waitForOrder returns on
	// gotErr.
	gotErr = true;

    } // end of deliver failed order

    void waitForOrder() {

	// Places the first request, then checks the two flags every 200 ms with no upper bound; only
	// the callbacks end the loop.
	getNext();
	while (true) {

	    try {
		if ((gotErr == true || gotEnd == true))
		    return;
		else
		    Thread.sleep(200);
	    }
	    catch (InterruptedException insomnia) {
		// An interrupt is only logged and polling goes on.
		System.err.println(insomnia.getMessage());
		System.err.flush();
	    }
	}
    }

    /**
     * Runs the walk, then builds and returns the whole HTML page, replaced by an error page on any
     * failure; cleanUpResources runs at the end in both cases.
     */
    public StringBuffer getMib() {

	Enumeration vectEnum = null;
	StringBuffer page = new StringBuffer(1500);
	StringBuffer base = new StringBuffer(300);
	StringBuffer events = new StringBuffer(300);
	StringBuffer gPage1 = null;
	StringBuffer gPage2 = null;
	StringBuffer gPage3 = null;
	StringBuffer gPage4 = null;
	StringBuffer gPage5 = null;
	StringBuffer gPage6 = null;
	StringBuffer gPage7 = null;
	StringBuffer gPage8 = null;
	int i = 0;
	int k = 0;

	// wait for the packet
	if (!gotErr)
	    waitForOrder();

	// Checked again because the walk may have set gotErr.
	if (!gotErr) {

	    // Rows are counted by the connections column; the other columns are read at the same
	    // position k.
	    vectEnum = connections.elements();

	    // if we found the data then build the page
	    // otherwise return the there was no data page

	    if (gotOne) {

		CFunctions.getCurrentTime();

		// setup the menu
		Menu.setupSNMP(response, host, session, title,
		     "1.8", utilityLocaleBundle.compareTo(doGraphs, "on") == 0, false,
		     "CiscoSubC", page);

		// At most one logo is added: the loop over the first seven graph names stops at the first
		// non-empty logo by setting i to the loop bound.
		if (utilityLocaleBundle.compareTo(doGraphs, "on") == 0) {

		    String[] graphName = new String[8];
		    graphName[0] = "1.8.Connections";
		    graphName[1] = "1.8.Cancels";
		    graphName[2] = "1.8.SelectiveResets";
		    graphName[3] = "1.8.SystemResets";
		    graphName[4] = "1.8.DeviceErrors";
		    graphName[5] = "1.8.WriteBlocksDropped";
		    graphName[6] = "1.8.CtlUnitBusies";
		    graphName[7] = "1.8.CommandRetries";

		    for (i = 0; i < 7; i++) {
			String logo = GFunctions.getLogo(graphName[i],
			     (String)resourceTable.get("ciscoDaughterBoard"),
			     session);
			if (logo.length() > 0) {
			    page.append(logo);
			    i = 7;
			}
		    }
		}

		// ----- setup the table -----
		base.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");

		// Counters table header, one column per display Vector read in the row loop below.
		base.append("<th><small>" + (String)resourceTable.get("index") +
		     "</small></th>");
		base.append("<th><small>" + (String)resourceTable.get("connections") +
		     "</small></th>");
		base.append("<th><small>" + (String)resourceTable.get(
		     "cancels") + "</small></th>");
		base.append(
		     "<th><small>" + (String)resourceTable.get("selectiveResets") +
		     "</small></th>");
		base.append(
		     "<th><small>" + (String)resourceTable.get("systemResets") +
		     "</small></th>");
		base.append("<th><small>" + (String)resourceTable.get("deviceErrors") +
		     "</small></th>");
		base.append(
		     "<th><small>" + (String)resourceTable.get("writeBlocksDropped") +
		     "</small></th>");
		base.append(
		     "<th><small>" + (String)resourceTable.get("lastSenseData") +
		     "</small></th>");
		base.append(
		     "<th><small>" + (String)resourceTable.get("lastSenseDataTime") +
		     "</small></th>");
		base.append("<th><small>" + (String)resourceTable.get("cuBusies") +
		     "</small></th>");
		base.append(
		     "<th><small>" + (String)resourceTable.get("cmdRetries") + "</small></th>");

		// ----- setup the table -----
		events.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
		// Events table for the flag columns, keyed by the same index column.
		events.append("<caption align=left><b>" + (String)resourceTable.
		     get("events") + "</b></caption>");

		events.append("<th><small>" + (String)resourceTable.get("index") +
		     "</th>");
		events.append(
		     "<th><small>" + (String)resourceTable.get("resetEvent") +
		     "</th>");
		events.append(
		     "<th><small>" + (String)resourceTable.get("shortBusy") +
		     "</th>");
		events.append(
		     "<th><small>" + (String)resourceTable.get("cmdRetry") +
		     "</th>");
		events.append(
		     "<th><small>" + (String)resourceTable.get("bufferWait") +
		     "</th>");
		events.append(
		     "<th><small>" + (String)resourceTable.get("statPending") +
		     "</th>");
		events.append("<th><small>" + (String)resourceTable.get("suspend") +
		     "</th>");
		events.append("<th><small>" + (String)resourceTable.get("fblWait") +
		     "</th>");

		// One row per connections element; the element itself is discarded because each column is
		// read by k.
		while (vectEnum.hasMoreElements()) {

		    vectEnum.nextElement();

		    base.append("<tr>");
		    events.append("<tr>");

		    // Vector.elementAt throws ArrayIndexOutOfBoundsException when a column is shorter than
		    // connections; the index cell then falls back to the row number k, while other columns
		    // just omit their cell.
		    try {
			base.append(
			     "<td><small>" + localizeDouble(escapeHtml((String)index.elementAt(k))) +
			     "</small></td>");
			events.append(
			     "<td><small>" + localizeDouble(escapeHtml((String)index.elementAt(k))) +
			     "</small></td>");
			// Legend label for row k: the localized subchannel word, a blank and the localized
			// index.
			serieslabels[k] = (String)resourceTable.get("subchannel") +
			     " " + localizeDouble((String)index.elementAt(k));
		    }
		    catch (ArrayIndexOutOfBoundsException e) {
			base.append("<td><small>" + k + "</small></td>");
			events.append("<td><small>" + k + "</small></td>");
			serieslabels[k] = (String)resourceTable.get("subchannel") +
			     " " + k;
		    }

		    try {
			// The graph value is stored only after its display value, so a missing column leaves
			// that slot of the value list unset.
			base.append(
			     "<td align=right><small>" + localizeDouble(escapeHtml(connections.
			     elementAt(k).toString())) + "</small></td>");

			// add the graph value to the labels
			connectionsValueList[k] = connectionsGraphValues.elementAt(k).toString();
		    }
		    catch (ArrayIndexOutOfBoundsException e) {
		    }

		    try {
			base.append(
			     "<td align=right><small>" + localizeDouble(escapeHtml(cancels.elementAt(
			     k).toString())) + "</small></td>");

			// add the graph value to the labels
			cancelsValueList[k] = cancelsGraphValues.elementAt(
			     k).toString();
		    }
		    catch (ArrayIndexOutOfBoundsException e) {
		    }

		    try {
			base.append(
			     "<td align=right><small>" + localizeDouble(escapeHtml(selectiveResets.
			     elementAt(k).toString())) + "</small></td>");

			// add the graph value to the labels
			selectResetValueList[k] = selectResetGraphValues.elementAt(k).
			     toString();
		    }
		    catch (ArrayIndexOutOfBoundsException e) {
		    }

		    try {
			base.append(
			     "<td align=right><small>" + localizeDouble(escapeHtml(systemResets.
			     elementAt(k).toString())) + "</small></td>");

			// add the graph value to the labels
			systemResetValueList[k] = systemResetGraphValues.
			     elementAt(k).toString();
		    }
		    catch (ArrayIndexOutOfBoundsException e) {
		    }

		    try {
			base.append("<td align=right><small>" +
			     localizeDouble(escapeHtml(deviceErrors.elementAt(k).toString())) +
			     "</small></td>");

			// add the graph value to the labels
			deviceErrorsValueList[k] = deviceErrorsGraphValues.
			     elementAt(k).toString();
		    }
		    catch (ArrayIndexOutOfBoundsException e) {
		    }

		    try {
			base.append(
			     "<td align=right><small>" + localizeDouble(escapeHtml(writeBlocksDropped.
			     elementAt(k).toString())) + "</small></td>");

			// add the graph value to the labels
			writeDroppedValueList[k] = writeDroppedGraphValues.
			     elementAt(k).toString();
		    }
		    catch (ArrayIndexOutOfBoundsException e) {
		    }

		    try {
			base.append(
			     "<td><small>" + escapeHtml((String)lastSenseData.elementAt(k)) +
			     "</small></td>");
		    }
		    catch (ArrayIndexOutOfBoundsException e) {
		    }

		    try {
			// The converted tick string goes through decodeDate to localize its day count and
			// word.
			base.append(
			     "<td><small>" + decodeDate((String)lastSenseDataTime.
			     elementAt(k)) + "</small></td>");
		    }
		    catch (ArrayIndexOutOfBoundsException e) {
		    }

		    try {
			base.append(
			     "<td align=right><small>" + localizeDouble(escapeHtml(cuBusies.
			     elementAt(k).toString())) + "</small></td>");

			// add the graph value to the labels
			cuBusiesValueList[k] = cuBusiesGraphValues.elementAt(
			     k).toString();
		    }
		    catch (ArrayIndexOutOfBoundsException e) {
		    }

		    try {
			base.append(
			     "<td align=right><small>" + localizeDouble(escapeHtml(cmdRetries.
			     elementAt(k).toString())) + "</small></td>");

			// add the graph value to the labels
			cmdRetriesValueList[k] = cmdRetriesGraphValues.
			     elementAt(k).toString();
		    }
		    catch (ArrayIndexOutOfBoundsException e) {
		    }

		    try {
			// decodeBoolean maps TRUE or FALSE, ignoring case, to the localized words and leaves
			// other text as it is.
			events.append("<td><small>" + decodeBoolean(
			     escapeHtml((String)resetEvent.elementAt(k))) + "</small></td>");
		    }
		    catch (ArrayIndexOutOfBoundsException e) {
		    }

		    try {
			events.append("<td><small>" + decodeBoolean(
			     escapeHtml((String)shortBusy.elementAt(k))) + "</small></td>");
		    }
		    catch (ArrayIndexOutOfBoundsException e) {
		    }

		    try {
			events.append("<td><small>" + decodeBoolean(escapeHtml((String)cmdRetry.
			     elementAt(k))) + "</small></td>");
		    }
		    catch (ArrayIndexOutOfBoundsException e) {
		    }

		    try {
			events.append("<td><small>" + decodeBoolean(escapeHtml((String)bufferWait.
			     elementAt(k))) + "</small></td>");
		    }
		    catch (ArrayIndexOutOfBoundsException e) {
		    }

		    try {
			events.append("<td><small>" + decodeBoolean(
			     escapeHtml((String)statPending.elementAt(k))) + "</small></td>");
		    }
		    catch (ArrayIndexOutOfBoundsException e) {
		    }

		    try {
			events.append("<td><small>" + decodeBoolean(escapeHtml((String)suspend.
			     elementAt(k))) + "</small></td>");
		    }
		    catch (ArrayIndexOutOfBoundsException e) {
		    }

		    try {
			events.append("<td><small>" + decodeBoolean(escapeHtml((String)fblWait.
			     elementAt(k))) + "</small></td>");
		    }
		    catch (ArrayIndexOutOfBoundsException e) {
		    }

		    // Increment k
		    k++;

		    base.append("</tr>");
		    events.append("</tr>");

		}	// end of while loop through packets

		// set the final html text
		base.append("</table></center>");
		events.append("</table></center>");

		// Graph buffers start empty so a hidden graph appends nothing to the page.
		if (utilityLocaleBundle.compareTo(doGraphs, "on") == 0) {

		    gPage1 = new StringBuffer(100);
		    gPage2 = new StringBuffer(100);
		    gPage3 = new StringBuffer(100);
		    gPage4 = new StringBuffer(100);
		    gPage5 = new StringBuffer(100);
		    gPage6 = new StringBuffer(100);
		    gPage7 = new StringBuffer(100);
		    gPage8 = new StringBuffer(100);
		    boolean hideIt = false;

		    // setup defaults
		    String defaultHeight = "350";
		    String defaultFormat = "No";
		    String defaultWidth = "600";
		    String defaultType = "Bar";
		    // Fixed defaults are stored in the session and also passed to every graph call.
		    session.setAttribute("Graph-Height", defaultHeight);
		    session.setAttribute("Graph-Width", defaultWidth);
		    session.setAttribute("Graph-Type", defaultType);
		    session.setAttribute("Graph-Format", defaultFormat);

		    // Get graph hidden array
		    String[] hidden = new String[100];
		    // getAllHiddenReports fills the 100-slot array for section 1.8 and returns a count;
		    // hideGraph checks each graph name against that count and array.
		    int numHidden = GFunctions.getAllHiddenReports("1.8", session, hidden);

		    // now let's get the graphs

		    // Get Graph 1
		    hideIt = GFunctions.hideGraph("1.8.Connections", numHidden,
			 session, hidden);

		    // The count passed to every graph is capped at 10; e.g. 14 rows pass 10.
		    if (k > 10)
			k = 10;

		    if (!hideIt) {
			gPage1 = GFunctions.getMultSeriesGraph(
			     "1.8.Connections", connectionsNumInGraph, connectionsGraphLabel,
			     (String)resourceTable.get("connections"),
			     (String)resourceTable.get("noOfConnections"),
			     serieslabels, connectionsValueList, session, defaultType,
			     defaultHeight, defaultWidth, defaultFormat, k);
		    }

		    // Get Graph 2
		    hideIt = GFunctions.hideGraph("1.8.Cancels", numHidden, session, hidden);

		    if (!hideIt) {
			gPage2 = GFunctions.getMultSeriesGraph(
			     "1.8.Cancels", cancelsNumInGraph, cancelsGraphLabel,
			     (String)resourceTable.get("cancels"),
			     (String)resourceTable.get("noOfCancels"),
			     serieslabels, cancelsValueList, session, defaultType,
			     defaultHeight, defaultWidth, defaultFormat, k);
		    }

		    // Get Graph 3
		    hideIt = GFunctions.hideGraph("1.8.SelectiveResets", numHidden,
			 session, hidden);

		    if (!hideIt) {
			gPage3 = GFunctions.getMultSeriesGraph(
			     "1.8.SelectiveResets", selectResetNumInGraph, selectResetGraphLabel,
			     (String)resourceTable.get("selectiveResets"),
			     (String)resourceTable.get("noOfSelectiveResets"),
			     serieslabels, selectResetValueList, session, defaultType,
			     defaultHeight, defaultWidth, defaultFormat, k);
		    }

		    // Get Graph 4
		    hideIt = GFunctions.hideGraph("1.8.SystemResets", numHidden,
			 session, hidden);

		    if (!hideIt) {
			gPage4 = GFunctions.getMultSeriesGraph(
			     "1.8.SystemResets", systemResetNumInGraph, systemResetGraphLabel,
			     (String)resourceTable.get("systemResets"),
			     (String)resourceTable.get("noOfSystemResets"),
			     serieslabels, systemResetValueList, session, defaultType,
			     defaultHeight, defaultWidth, defaultFormat, k);
		    }

		    // Get Graph 5
		    hideIt = GFunctions.hideGraph("1.8.DeviceErrors", numHidden,
			 session, hidden);

		    if (!hideIt) {
			gPage5 = GFunctions.getMultSeriesGraph(
			     "1.8.DeviceErrors", deviceErrorsNumInGraph, deviceErrorsGraphLabel,
			     (String)resourceTable.get("deviceErrors"),
			     (String)resourceTable.get("noOfDeviceErrors"),
			     serieslabels, deviceErrorsValueList, session, defaultType,
			     defaultHeight, defaultWidth, defaultFormat, k);
		    }

		    // Get Graph 6
		    hideIt = GFunctions.hideGraph("1.8.WriteBlocksDropped", numHidden,
			 session, hidden);

		    if (!hideIt) {
			gPage6 = GFunctions.getMultSeriesGraph(
			     "1.8.WriteBlocksDropped", writeDroppedNumInGraph,
			     writeDroppedGraphLabel,
			     (String)resourceTable.get("writeBlocksDropped"),
			     (String)resourceTable.get("noOfBlocks"), serieslabels,
			     writeDroppedValueList, session, defaultType, defaultHeight,
			     defaultWidth, defaultFormat, k);
		    }

		    // Get Graph 7
		    hideIt = GFunctions.hideGraph("1.8.CtlUnitBusies", numHidden,
			 session, hidden);

		    if (!hideIt) {
			gPage7 = GFunctions.getMultSeriesGraph(
			     "1.8.CtlUnitBusies", cuBusiesNumInGraph, cuBusiesGraphLabel,
			     (String)resourceTable.get("controlUnitBusies"),
			     (String)resourceTable.get("noOfBusies"), serieslabels,
			     cuBusiesValueList, session, defaultType, defaultHeight,
			     defaultWidth, defaultFormat, k);
		    }

		    // Get Graph 8
		    hideIt = GFunctions.hideGraph("1.8.CommandRetries", numHidden,
			 session, hidden);

		    if (!hideIt) {
			gPage8 = GFunctions.getMultSeriesGraph(
			     "1.8.CommandRetries", cmdRetriesNumInGraph, cmdRetriesGraphLabel,
			     (String)resourceTable.get("commandRetries"),
			     (String)resourceTable.get("noOfRetries"), serieslabels,
			     cmdRetriesValueList, session, defaultType, defaultHeight,
			     defaultWidth, defaultFormat, k);
		    }

		}

	    } else {

		// No row for the card and channel: the no-data message is recorded and the error page is
		// built below.
		CErrors.noMibDataFound(errors);

		gotErr = true;

	    }
	}

	if (gotErr) {

	    // The error page discards everything already appended to page.
	    page = new StringBuffer("<html><body>");

	    // setup the menu without graphs
	    Menu.setupSNMP(response, null, session, title, "SNMP.", false, false, null,
		 page);

	    // print the error message
	    page.append(CErrors.formatError(errors[0], errors[1],
		 "300", company));

	} else {

	    // graphsOnTop "off" puts the tables first with a link down to the graphs; any other value
	    // puts the graphs first and the tables after a Report anchor.
	    if (utilityLocaleBundle.compareTo(graphsOnTop, "off") == 0) {

		// First Print the report tables
		if (utilityLocaleBundle.compareTo(doGraphs, "on") == 0)
		    page.append("<A href=#Graph>" + (String)resourceTable.
			 get("graphs") + "</a><br>");

		page.append(base + "<br>");
		page.append(events + "<br>");

	    }

	    // Link to the report when the graphs come first
	    if (utilityLocaleBundle.compareTo(graphsOnTop, "off") != 0)

		if (utilityLocaleBundle.compareTo(doGraphs, "on") == 0)
		    page.append(
			 "<A href=#Report>" + (String)resourceTable.get("report") +
			 "</a><br>");

	    // The Graph anchor is written in both layouts.
	    page.append("<A name=Graph> </a>");

	    if (utilityLocaleBundle.compareTo(graphsOnTop, "off") == 0)
		if (utilityLocaleBundle.compareTo(doGraphs, "on") == 0)
		    page.append(
			 "<A href=#Top>" + (String)resourceTable.get("top") +
			 "</a><br>");

	    // Now print the graphs
	    if (utilityLocaleBundle.compareTo(doGraphs, "on") == 0) {

		// Each gPage here is either the empty buffer set above or the result of
		// getMultSeriesGraph.
		page.append("<center>" + gPage1);
		page.append(gPage2);
		page.append(gPage3);
		page.append(gPage4);
		page.append(gPage5);
		page.append(gPage6);
		page.append(gPage7);
		page.append(gPage8 + "</center><br>");
	    }

	    // Place results after the graphs when the graphs are on top
	    if (utilityLocaleBundle.compareTo(graphsOnTop, "off") != 0) {

		page.append("<A name=Report> </a>");
		page.append(
		     "<A href=#Top>" + (String)resourceTable.get("top") + "</a><br>");
		page.append(base + "<br>");
		page.append(events + "<br>");

	    }
	}

	// end the page
	page.append("</body></html>");

	// cleanup the vectors and other resources
	cleanUpResources();

	// Resources are released before returning, and session and the option strings are null
	// afterwards, so the object serves a single getMib call.
	return page;

    }	// end of method

    // method to clean up things
    void cleanUpResources() {

	// cleanup the vectors and other resources
	CFunctions.cleanUpArr(errors);
	// Passes every array and Vector to the CFunctions helpers, then drops labels and request
	// inputs; response and company are kept.
	CFunctions.cleanUpArr(m_szLastOID);
	CFunctions.cleanUpArr(labels);
	CFunctions.cleanUpArr(valueLabel);
	CFunctions.cleanUpArr(serieslabels);
	CFunctions.cleanUpArr(connectionsValueList);
	CFunctions.cleanUpArr(cancelsValueList);
	CFunctions.cleanUpArr(selectResetValueList);
	CFunctions.cleanUpArr(systemResetValueList);
	CFunctions.cleanUpArr(deviceErrorsValueList);
	CFunctions.cleanUpArr(writeDroppedValueList);
	CFunctions.cleanUpArr(cuBusiesValueList);
	CFunctions.cleanUpArr(cmdRetriesValueList);
	CFunctions.cleanUpVector(connectionsGraphValues);
	CFunctions.cleanUpVector(cancelsGraphValues);
	CFunctions.cleanUpVector(selectResetGraphValues);
	CFunctions.cleanUpVector(systemResetGraphValues);
	CFunctions.cleanUpVector(deviceErrorsGraphValues);
	CFunctions.cleanUpVector(writeDroppedGraphValues);
	CFunctions.cleanUpVector(cuBusiesGraphValues);
	CFunctions.cleanUpVector(cmdRetriesGraphValues);
	CFunctions.cleanUpVector(index);
	CFunctions.cleanUpVector(connections);
	CFunctions.cleanUpVector(cancels);
	CFunctions.cleanUpVector(selectiveResets);
	CFunctions.cleanUpVector(systemResets);
	CFunctions.cleanUpVector(deviceErrors);
	CFunctions.cleanUpVector(writeBlocksDropped);
	CFunctions.cleanUpVector(lastSenseData);
	CFunctions.cleanUpVector(lastSenseDataTime);
	CFunctions.cleanUpVector(cuBusies);
	CFunctions.cleanUpVector(cmdRetries);
	CFunctions.cleanUpVector(resetEvent);
	CFunctions.cleanUpVector(shortBusy);
	CFunctions.cleanUpVector(cmdRetry);
	CFunctions.cleanUpVector(bufferWait);
	CFunctions.cleanUpVector(statPending);
	CFunctions.cleanUpVector(suspend);
	CFunctions.cleanUpVector(fblWait);

	connectionsGraphLabel = null;
	cancelsGraphLabel = null;
	selectResetGraphLabel = null;
	systemResetGraphLabel = null;
	deviceErrorsGraphLabel = null;
	writeDroppedGraphLabel = null;
	cuBusiesGraphLabel = null;
	cmdRetriesGraphLabel = null;
	host = null;
	community = null;
	cipIndex = null;
	channelIndex = null;
	doChanges = null;
	doGraphs = null;
	graphsOnTop = null;
	session = null;

    } // end of cleanUpResources

    // this routine decodes the date into a
    // clear format in the users language
    public String decodeDate(String strDate) {
	// Turns a value like "3 days 04:05:06" into the localized count, the localized days word and
	// the rest; "1 day 02:00:00" uses the singular word.
	NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());

	String returnString = "";
	String numOfDays = null;
	String time = strDate;
	boolean manyDays = false;

	try {

	    // "days" is tried before "day" because "day" also matches inside "days"; the offsets 5 and
	    // 4 skip the word and the one character after it, so "3 days 04:05:06" gives index 2 and
	    // keeps "04:05:06".
	    int index = strDate.indexOf("days");

	    // get the string with the days and then the string
	    // without the word and days and the space between it
	    if (index != -1)
		time = strDate.substring(index + 5);
	    else {

		index = strDate.indexOf("day");

		if (index != -1)
		    time = strDate.substring(index + 4);

	    }

	    // now get the substring of the days
	    if (index != -1) {

		numOfDays = strDate.substring(0, index);
		numOfDays = numOfDays.trim();

		// An empty count, as in "days 01:00", leaves numOfDays empty but not null, so the result
		// is a blank, the singular word, a blank and the time.
		if (numOfDays.length() != 0) {

		    int iNumOfDays = Integer.parseInt(numOfDays);

		    // if the number of days is greater than 1
		    // then a plural is needed
		    if (iNumOfDays > 1)
			manyDays = true;

		    // convert the num of days to the local format
		    numOfDays = numberFormatter.format(iNumOfDays);

		}

	    }

	    // now decode to the locale format
	    if (numOfDays != null && manyDays)
		returnString = numOfDays + " " + (String)resourceTable.get("days") +
		     " ";
	    else if (numOfDays != null && !manyDays)
		returnString = numOfDays + " " + (String)resourceTable.get("day") +
		     " ";

	    // now add the time stamp
	    returnString = returnString + time;

	    // Without either word the input comes back unchanged, since returnString stays empty and
	    // time is strDate.
	    return returnString;

	}
	catch (Exception e) {

	    // Any failure, such as a null input or a non-numeric count, returns the input as given.
	    return strDate;

	}
    }

    // this method gets a string of true or false back
    // from a get and modifies it to the appropriate translated value
    public String decodeBoolean(String strBool) {

	// Values other than TRUE and FALSE, ignoring case, pass through unchanged.
	String localBool = "";

	// check to see what value exists
	if (utilityLocaleBundle.compareToIgnoreCase(strBool, "TRUE") == 0)
	    localBool = (String)resourceTable.get("true");
	else if (utilityLocaleBundle.compareToIgnoreCase(strBool, "FALSE") == 0)
	    localBool = (String)resourceTable.get("false");
	else
	    localBool = strBool;

	return localBool;

    }

    // the routine here localizes Doubles
    public String localizeDouble(String strDouble) {
	// Parses with Double.parseDouble and reformats in the bundle's locale, e.g. "12345" becomes
	// "12,345" in an English locale; a value that does not parse is returned unchanged.
	NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());

	String localDouble = "";

	try {

	    double dbl = Double.parseDouble(strDouble);

	    localDouble = numberFormatter.format(dbl);

	}
	catch (Exception e) {

	    localDouble = strDouble;

	}

	return localDouble;

    }	// end of method localizeDouble

    // encodes a plain text value for display in the html page
    private static String escapeHtml(String text) {

	// Null passes through so callers can escape Vector elements directly.
	if (text == null)
	    return null;

	// Room for a few entities beyond the text length; the buffer grows if more are needed.
	StringBuffer out = new StringBuffer(text.length() + 16);
	for (int i = 0; i < text.length(); i++) {
	    char c = text.charAt(i);
	    // Replaces the five characters that can open a tag, start an entity or close a quoted
	    // attribute; e.g. "a<b" becomes "a&lt;b".
	    switch (c) {
		case '<': out.append("&lt;"); break;
		case '>': out.append("&gt;"); break;
		case '&': out.append("&amp;"); break;
		case '"': out.append("&quot;"); break;
		case '\'': out.append("&#39;"); break;
		default: out.append(c);
	    }
	}
	return out.toString();

    }


}	// end of class CiscoSubChannel
