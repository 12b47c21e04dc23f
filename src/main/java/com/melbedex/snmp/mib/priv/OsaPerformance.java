/*
 * Walks one SNMP table on a single host and renders its rows as an HTML page with a 10-column
 * table and up to three bar graphs. getMib seeds the walk cursor, clears saved trend values if the
 * host changed, and starts a chain of get-next orders. It then polls until a callback sets gotAll
 * or gotErr. deliverSuccessfulOrder files each value into per-column Vectors and places the next
 * order, and deliverFailedOrder records the error. After the walk, getMib turns the 1-minute
 * columns into trend values, createPage builds the HTML from the Vectors and graph lists, and
 * cleanUpResources releases the state.
 */
package com.melbedex.snmp.mib.priv;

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
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class OsaPerformance implements SnmpCustomer {

	/**
	 * Shared by every instance, filled through the UtilityLocaleBundle built from propsFiles, and
	 * used for all labels and messages on the page.
	 */
	private static Hashtable resourceTable = new Hashtable();
	private static String propsFiles[] = { "resources.com.melbedex.snmp.SNMPPrivateMib", "Images" };
	private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, propsFiles);

	/**
	 * Static initializers run in textual order, so this lookup runs after the bundle above has
	 * been built with resourceTable; moving it higher would read the table before the bundle has
	 * run.
	 */
	private static String title = (String) resourceTable.get("osaPerformanceTitle");
	/**
	 * Root OID of the walk: the walk stops at the first returned OID whose leading characters no
	 * longer match this string.
	 */
	private static final String OSAPrefix = "1.3.6.1.4.1.2.6.19.2.2.10.2.1";
	/**
	 * Column numbers: the first arc after OSAPrefix in a returned OID, compared as strings to pick
	 * the Vector a value goes into.
	 */
	private static final String OSAPerfProcessorUtil1Min = "2";
	private static final String OSAPerfInKBytesRate1Min = "3";
	private static final String OSAPerfOutKBytesRate1Min = "4";
	private static final String OSAPerfProcessorUtil5Min = "5";
	private static final String OSAPerfInKBytesRate5Min = "6";
	private static final String OSAPerfOutKBytesRate5Min = "7";
	private static final String OSAPerfProcessorUtilHour = "8";
	private static final String OSAPerfInKBytesRateHour = "9";
	private static final String OSAPerfOutKBytesRateHour = "10";
  private static DecimalFormat AddCommas = new DecimalFormat("###,###,###,##0");

	private SnmpService m_service;
	private SnmpServiceConfiguration m_serviceConfiguration;
	private String [] m_szLastOID;
	private SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
	private SnmpOrderInfo m_orderinfo;
	/**
	 * Order number handed to the next placeGetNextOrder call and replaced by its return value, so
	 * orders are numbered in sequence.
	 */
	private int m_iOrderNumStart;

	/**
	 * Static, so every instance shares one count; the constructor resets it to 0.
	 */
	private static int m_recd = 0; // number of objects received
	/**
	 * Written by the SNMP callbacks and polled by getMib: gotErr or gotAll ends the wait, and
	 * gotOne records that at least one in-table value arrived.
	 */
	private boolean gotErr = false;
	private boolean gotAll = false;
	private boolean gotOne = false;
	/**
	 * Two message slots filled by CErrors; formatError reads slot 0 and slot 1.
	 */
	private String errors[] = null;

	/**
	 * One-element walk cursor: holds the last OID received, and each get-next order starts from
	 * it.
	 */
	private String IDs[] = null;

        /**
         * Parallel columns: element k of each Vector belongs to the k-th row the agent returned
         * for that column, so rows line up only by arrival order.
         */
        private Vector LparNum = new Vector();
	private Vector ProcessorUtil1Min = new Vector();
	private Vector ProcessorUtil5Min = new Vector();
	private Vector ProcessorUtilHour = new Vector();
	private Vector InKBytesRate1Min = new Vector();
	private Vector InKBytesRate5Min = new Vector();
	private Vector InKBytesRateHour = new Vector();
	private Vector OutKBytesRate1Min = new Vector();
	private Vector OutKBytesRate5Min = new Vector();
	private Vector OutKBytesRateHour = new Vector();

	/**
	 * Per-graph state set by the trend loops in getMib and read by createPage: count from
	 * getTrendValue, last label, row indexes from the walk and one trend value per row.
	 */
	private int CPU1MinNumInGraph = 0;
	private String CPU1MinGraphLabel = "";
	private Vector CPU1MinGraphIndex = new Vector();
	private String CPU1MinValueList[] = null;

	private int InByte1MinNumInGraph = 0;
	private String InByte1MinGraphLabel = "";
	private Vector InByte1MinGraphIndex = new Vector();
	private String InByte1MinValueList[] = null;

	private int OutByte1MinNumInGraph = 0;
	private String OutByte1MinGraphLabel = "";
	private Vector OutByte1MinGraphIndex = new Vector();
	private String OutByte1MinValueList[] = null;

	/**
	 * ValueLabel is the two-slot output of getTrendValue (label in 0, value in 1); SeriesLabels
	 * holds one legend label per table row.
	 */
	private String ValueLabel[] = null;
	private String SeriesLabels[] = null;

	private String host = null;
	private String community = null;
	private String DoGraphs = null;
	private String GraphsOnTop = null;
	private String doChanges = null;
	private String company = null;
	private HttpSession session = null;
	private HttpServletResponse response = null;

	public OsaPerformance(HttpServletResponse response, String host, String community, HttpSession session,
			String DoGraphs, String GraphsOnTop, String doChanges) {
		this.host = host;
		this.community = community;
		this.session = session;
		this.response = response;
		// The session must hold a Company attribute, since toString on a missing one throws a
		// NullPointerException.
		this.company = session.getAttribute("Company").toString();
		this.DoGraphs = DoGraphs;
		this.doChanges = doChanges;
		this.GraphsOnTop = GraphsOnTop;

		// Read the SNMP timeout and retry count from the session, if set.
		// Defaults are a timeout of 30 and 3 retries.
		int QueryTimeOutValue = 30;
		int SNMPNumOfRetries = 3;
		// Both parses share one try: if the timeout fails the retry count is never read and both
		// defaults stay, but if only the retry count fails the parsed timeout is kept.
		try {
			QueryTimeOutValue = Integer.parseInt(session.getAttribute("SnmpTimeOutValue").toString());
			SNMPNumOfRetries = Integer.parseInt(session.getAttribute("SnmpNumOfRetries").toString());
		}
		catch (Exception nfe) {}

		// Allocated before the connection attempt so the catch blocks below have slots to write
		// their messages into.
		errors = new String[2];

		// Order info with the configured timeout and retries.
		m_orderinfo = new SnmpOrderInfo(QueryTimeOutValue, SNMPNumOfRetries, 0L);
		// Clears the shared static counter for this walk.
		m_recd = 0;
		m_iOrderNumStart = 1;

		try {
			m_service = SnmpLocalInterfaces.getService();
			SnmpServiceConfiguration m_snmpservconfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);
			m_snmpservconfig.setBufferDelay(100);

			CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");

			SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory =
				SnmpLocalInterfaces.getAuthoritativeSessionFactory();

			// Port 161 is the standard SNMP agent port; the community string goes in as the
			// security info.
			m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.
				createRemoteAuthoritativeSession(host, 161, 0, secInfo);
		}
		catch (SocketException e) {
			// On any of these failures the session stays unset and gotErr stops getMib from
			// placing an order.
			CErrors.socketError(errors, host);
			gotErr = true;
		}
		catch (UnknownHostException ue) {
			CErrors.unknownHostError(errors, host);
			gotErr = true;
		}
		catch(SnmpSecurityException se){
			CErrors.snmpExceptionError(errors, host);
			gotErr = true;
		}

		// 1000 slots per list bound how many rows can receive a trend value or series label.
		CPU1MinValueList = new String[1000];
		InByte1MinValueList = new String[1000];
		OutByte1MinValueList = new String[1000];
		ValueLabel = new String[2];
		SeriesLabels = new String[1000];

	} // end of constructor

	/**
	 * Places one get-next order from IDs with this object as the customer; the answer arrives
	 * later through deliverSuccessfulOrder or deliverFailedOrder.
	 */
	public void getNext() {
		m_iOrderNumStart = m_service.placeGetNextOrder(m_cSnmpRemoteAuthoritativeSession, m_orderinfo,
						false, IDs, this, m_iOrderNumStart);
	} // end of getNext

	/**
	 * Callback for each answered order: it either ends the walk or advances the cursor, places the
	 * next order, and files the value by column.
	 */
	public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb) {

		String newvalue = vb.getStringValue();
		m_recd++;
		String OID = vb.getName();

		// Clips the compared length so a returned OID shorter than OSAPrefix can be cut without a
		// StringIndexOutOfBoundsException; it then fails the prefix test.
		int EndLen = OSAPrefix.length();
		if (EndLen > OID.length()) {
			EndLen = OID.length();
		}
		String OIDprefix = OID.substring(0, EndLen);

		// The walk ends when the agent steps past the table (prefix differs) or returns the same
		// OID that was asked for, which would otherwise repeat forever.
		if ((utilityLocaleBundle.compareTo(OIDprefix, OSAPrefix) != 0) || (utilityLocaleBundle.compareTo(IDs[0], vb.getName()) == 0))
			gotAll = true;

		if (!gotAll) {

			gotOne = true;
			// The cursor must move to this OID before getNext, or the next order would ask for the
			// same object again.
			IDs[0] = OID;
			getNext();

			// Example: for OSAPrefix followed by ".3.5", n is the dot after "3", so Entry is "3"
			// (in KBytes 1 minute) and curIndex is "5"; any further arcs stay in curIndex.
			int n = OID.indexOf(".", EndLen+1);
			String Entry = OID.substring(EndLen+1, n);
			String curIndex = OID.substring(n+1, OID.length());

			////////////////////////////////////////////////////////////////////////
			//
			//		Put each value in the correct Vector based on the first ID
			//		number after the OSAPrefix.  The row index follows it and
			//		is only kept for the 1Min columns.
			//
			////////////////////////////////////////////////////////////////////////

			if (utilityLocaleBundle.compareTo(Entry, OSAPerfProcessorUtil1Min) == 0) {
				// Blank 1-minute values become "0" so the trend calls in getMib and the table
				// always get a number for these three columns.
				if (newvalue.length() == 0 || Character.isSpaceChar(newvalue.charAt(0))) {
					newvalue = "0";
				}
				ProcessorUtil1Min.addElement(newvalue);
				// The CPU column also supplies LparNum, the row label shown in the first table
				// cell and used as the graph series name.
				CPU1MinGraphIndex.addElement(curIndex);
				LparNum.addElement(curIndex);
			}
			// 5-minute and hour values are stored as received, blank or not; createPage renders
			// them through localizeDouble.
			if (utilityLocaleBundle.compareTo(Entry, OSAPerfProcessorUtil5Min) == 0) {
				ProcessorUtil5Min.addElement(newvalue);
			}
			if (utilityLocaleBundle.compareTo(Entry, OSAPerfProcessorUtilHour) == 0) {
				ProcessorUtilHour.addElement(newvalue);
			}
			if (utilityLocaleBundle.compareTo(Entry, OSAPerfInKBytesRate1Min) == 0) {
				if (newvalue.length() == 0 || Character.isSpaceChar(newvalue.charAt(0))) {
					newvalue = "0";
				}
				InKBytesRate1Min.addElement(newvalue);
				InByte1MinGraphIndex.addElement(curIndex);
			}
			if (utilityLocaleBundle.compareTo(Entry, OSAPerfInKBytesRate5Min) == 0) {
				InKBytesRate5Min.addElement(newvalue);
			}
			if (utilityLocaleBundle.compareTo(Entry, OSAPerfInKBytesRateHour) == 0) {
				InKBytesRateHour.addElement(newvalue);
			}
			if (utilityLocaleBundle.compareTo(Entry, OSAPerfOutKBytesRate1Min) == 0) {
				if (newvalue.length() == 0 || Character.isSpaceChar(newvalue.charAt(0))) {
					newvalue = "0";
				}
				OutKBytesRate1Min.addElement(newvalue);
				OutByte1MinGraphIndex.addElement(curIndex);
			}
			if (utilityLocaleBundle.compareTo(Entry, OSAPerfOutKBytesRate5Min) == 0) {
				OutKBytesRate5Min.addElement(newvalue);
			}
			if (utilityLocaleBundle.compareTo(Entry, OSAPerfOutKBytesRateHour) == 0) {
				OutKBytesRateHour.addElement(newvalue);
			}

		}

	} // end of deliverSuccessfulOrder

	/**
	 * Callback for an order the service could not complete; any failure aborts the whole walk.
	 */
	public void deliverFailedOrder(int iOrderNum, int iErrorStatus) {

		switch(iErrorStatus) {

			// Status 112 gets the timeout message; every other status gets a generic message that
			// includes the order number and the OID being asked for.
			case 112:
				CErrors.snmpTimeoutError(errors,
						SnmpConstants.errorIDToString(iErrorStatus));
				break;
			default:
				CErrors.snmpError(errors,
					SnmpConstants.errorIDToString(iErrorStatus),
					iOrderNum,
					IDs[0]);
				break;

		} // end of switch

		// Setting gotErr ends the polling loop in getMib, which then builds the error page.
		gotErr = true;

	} // end of deliverFailedOrder

	/**
	 * Builds the page from the filled Vectors; getMib calls it only after the walk and the trend
	 * loops have finished.
	 */
	public StringBuffer createPage() {

		StringBuffer page = new StringBuffer();
		CFunctions.getCurrentTime();
		StringBuffer Load = new StringBuffer();

		// The only difference between the two calls is the flag passed after false, which is true
		// when graphs are on.
		if (utilityLocaleBundle.compareTo(DoGraphs, "on") == 0) {
			Menu.setupSNMP(response, host, session, title, "1.10", false, true, "", page);
		}
		else {
			Menu.setupSNMP(response, host, session, title, "1.10", false, false, "", page);
		}

		   // Ten header cells, one per column in the order the row cells below are appended.
		   Load.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
		Load.append("<caption align=left><b>"+((String) resourceTable.get("pciBusProcessorLoad"))+"</b></caption>");
			Load.append("<th><small>"+((String) resourceTable.get("lPARNumber"))+"</small></th>");
			Load.append("<th><small>"+((String) resourceTable.get("processorLoad1Minute"))+"</small></th>");
			Load.append("<th><small>"+((String) resourceTable.get("processorLoad5Minutes"))+"</small></th>");
			Load.append("<th><small>"+((String) resourceTable.get("processorLoad60Minutes"))+"</small></th>");
			Load.append("<th><small>"+((String) resourceTable.get("inKBytesRate1Minute"))+"</small></th>");
			Load.append("<th><small>"+((String) resourceTable.get("inKBytesRate5Minutes"))+"</small></th>");
			Load.append("<th><small>"+((String) resourceTable.get("inKBytesRateHour"))+"</small></th>");
			Load.append("<th><small>"+((String) resourceTable.get("outKBytesRate1Minute"))+"</small></th>");
			Load.append("<th><small>"+((String) resourceTable.get("outKBytesRate5Minutes"))+"</small></th>");
			Load.append("<th><small>"+((String) resourceTable.get("outKBytesRateHour"))+"</small></th>");
		Load.append("<tr>");

////////////////////////////////////////////////////////////////////////
//
//		Put the returned table data into 10 columns.  Check
//		for empty entries and replace them with &nbsp;
//
////////////////////////////////////////////////////////////////////////

		int k = 0;
		// Without data no rows are written and the table is left unclosed; the check after the
		// graphs then replaces the page with an error page.
		if (gotOne) {

			String tempStr = null;

			// The CPU 1-minute column sets the row count; a shorter column makes Vector.elementAt
			// throw ArrayIndexOutOfBoundsException, and the catch writes an empty cell so the row
			// keeps ten cells.
			for (k = 0; k < ProcessorUtil1Min.size(); k++) {

				try {
					tempStr = LparNum.elementAt(k).toString();
					if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0))) {
						tempStr = "&nbsp;";
						Load.append("<td><small>"+tempStr+"</small></td>");
					}
					else {
						Load.append("<td><small>"+escapeHtml(tempStr)+"</small></td>");
					}
				}
				catch (ArrayIndexOutOfBoundsException e) {
					// Reached only when LparNum is shorter than the CPU column; tempStr then still
					// holds the previous row's last value.
					Load.append ("<td>Unknown</td>");
				}

				try {
					// Whatever tempStr holds at this point, including "&nbsp;" for a blank row
					// number, becomes the graph legend label for row k.
					SeriesLabels[k] = tempStr.toString();
				}
				catch (ArrayIndexOutOfBoundsException f) {}

				try {
					tempStr = ProcessorUtil1Min.elementAt(k).toString();
					// When changes are on, the shown value is replaced by what getChanges returns
					// for the row key; the key must match the one getMib passed to getTrendValue
					// for the same column.
					if (utilityLocaleBundle.compareTo(doChanges, "on") == 0) {
						tempStr = GFunctions.getChanges("SNMP.OSAPerfInBytes"+((String)CPU1MinGraphIndex.elementAt(k)), tempStr, session);
					}
					if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0))) {
						tempStr = "&nbsp;";
					}
					else {
						// Numeric text is shown in the bundle locale's number format; anything
						// else is shown escaped.
						tempStr = localizeDouble(tempStr);
					}
					Load.append("<td><small>"+tempStr+"</small></td>");
				}
				catch (ArrayIndexOutOfBoundsException e) {
					Load.append ("<td> </td>");
				}
				try {
					tempStr = ProcessorUtil5Min.elementAt(k).toString();
					if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0))) {
						tempStr = "&nbsp;";
					}
					else {
						tempStr = localizeDouble(tempStr);
					}
					Load.append("<td><small>"+tempStr+"</small></td>");
				}
				catch (ArrayIndexOutOfBoundsException e) {
					Load.append ("<td> </td>");
				}
				try {
					tempStr = ProcessorUtilHour.elementAt(k).toString();
					if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0))) {
						tempStr = "&nbsp;";
					}
					else {
						tempStr = localizeDouble(tempStr);
					}
					Load.append("<td><small>"+tempStr+"</small></td>");
				}
				catch (ArrayIndexOutOfBoundsException e) {
					Load.append ("<td> </td>");
				}
				try {
					tempStr = InKBytesRate1Min.elementAt(k).toString();
					if (utilityLocaleBundle.compareTo(doChanges, "on") == 0) {
						tempStr = GFunctions.getChanges("SNMP.OSAPerfInKBytes"+((String)InByte1MinGraphIndex.elementAt(k)), tempStr, session);
					}
					// No blank check here because deliverSuccessfulOrder already turned blank
					// 1-minute rates into "0"; a non-numeric result from getChanges is escaped by
					// localizeDouble.
					Load.append("<td><small>"+localizeDouble(tempStr)+"</small></td>");
				}
				catch (ArrayIndexOutOfBoundsException e) {
					Load.append ("<td> </td>");
				}
				try {
					// Stored without blank replacement, so a blank value fails the parse and is
					// shown as its escaped text.
					Load.append("<td><small>"+localizeDouble(InKBytesRate5Min.elementAt(k).toString())+"</small></td>");
				}
				catch (ArrayIndexOutOfBoundsException e) {
					Load.append ("<td> </td>");
				}
				try {
					Load.append("<td><small>"+localizeDouble(InKBytesRateHour.elementAt(k).toString())+"</small></td>");
				}
				catch (ArrayIndexOutOfBoundsException e) {
					Load.append ("<td> </td>");
				}
				try {
					tempStr = OutKBytesRate1Min.elementAt(k).toString();
					if (utilityLocaleBundle.compareTo(doChanges, "on") == 0) {
						tempStr = GFunctions.getChanges("SNMP.OSAPerfOutBytes"+((String)OutByte1MinGraphIndex.elementAt(k)), tempStr, session);
					}
					Load.append("<td><small>"+localizeDouble(tempStr)+"</small></td>");
				}
				catch (ArrayIndexOutOfBoundsException e) {
					Load.append ("<td> </td>");
				}
				try {
					Load.append("<td><small>"+localizeDouble(OutKBytesRate5Min.elementAt(k).toString())+"</small></td>");
				}
				catch (ArrayIndexOutOfBoundsException e) {
					Load.append ("<td> </td>");
				}
				try {
					Load.append("<td><small>"+localizeDouble(OutKBytesRateHour.elementAt(k).toString())+"</small></td>");
				}
				catch (ArrayIndexOutOfBoundsException e) {
					Load.append ("<td> </td>");
				}
			
				// Ends row k; after the loop, k equals the number of CPU rows, and the graph code
				// uses it as its series count.
				Load.append("</tr>");
			}
			Load.append("</table></center>");
		}
///////////////////////////////////////////////////////////////////////////////////
//
//	Build the graphs when graphs are turned on, showing at most 10 series.
//
///////////////////////////////////////////////////////////////////////////////////

		StringBuffer GPage1 = new StringBuffer();
		StringBuffer GPage2 = new StringBuffer();
		StringBuffer GPage3 = new StringBuffer();

		if (utilityLocaleBundle.compareTo(DoGraphs, "on") == 0) {
			String DefaultHeight = "350";
			String DefaultFormat = "No";
			String DefaultWidth = "300";
			String DefaultType = "Bar";

			// These defaults are written into the session on every call with graphs on, before any
			// graph is built.
			session.setAttribute("Graph-Height", DefaultHeight);
			session.setAttribute("Graph-Width", DefaultWidth);
			session.setAttribute("Graph-Type", DefaultType);
			session.setAttribute("Graph-Format", DefaultFormat);

			// At most 10 series per graph: with 14 rows, k becomes 10 and only the first ten
			// series labels and values are drawn.
			if (k > 10) {
        k = 10;
			}

////////////////////////////////////////////////////////////////////////
//
//	Check the parmlist to see if we need to hide this graph
//
////////////////////////////////////////////////////////////////////////

			boolean HideIt = false;
			String [] Hidden = null;
			Hidden = new String [100];
			// Collects up to 100 hidden report names for report 1.10 into Hidden and returns how
			// many there are, for the hideGraph checks below.
			int NumHidden = GFunctions.getAllHiddenReports("1.10", session, Hidden);

		  // Each graph is built only if its name is not hidden; a hidden graph leaves its buffer
		  // empty.
		  HideIt = GFunctions.hideGraph("1.10.CPU1Min", NumHidden, session, Hidden);
			if (!HideIt) {
			  // Each graph uses the label and count from the last getTrendValue call for its
			  // column, the shared SeriesLabels and that column's per-row value list.
			  GPage1 = GFunctions.getMultSeriesGraph("1.10.CPU1Min", CPU1MinNumInGraph, CPU1MinGraphLabel, (String) resourceTable.get("processorUtilization1Minute"), (String) resourceTable.get("percentUsed"), SeriesLabels, CPU1MinValueList, session, DefaultType, DefaultHeight, DefaultWidth, DefaultFormat, k);
			}

		  HideIt = GFunctions.hideGraph("1.10.InBytes", NumHidden, session, Hidden);
			if (!HideIt) {
			  GPage2 = GFunctions.getMultSeriesGraph("1.10.InBytes", InByte1MinNumInGraph, InByte1MinGraphLabel, (String) resourceTable.get("inKBytesRate1Minute"), (String) resourceTable.get("bytes"), SeriesLabels, InByte1MinValueList, session, DefaultType, DefaultHeight, DefaultWidth, DefaultFormat, k);
			}

		  HideIt = GFunctions.hideGraph("1.10.OutBytes", NumHidden, session, Hidden);
			if (!HideIt) {
			  GPage3 = GFunctions.getMultSeriesGraph("1.10.OutBytes", OutByte1MinNumInGraph, OutByte1MinGraphLabel, (String) resourceTable.get("outKBytesRate1Minute"), (String) resourceTable.get("bytes"), SeriesLabels, OutByte1MinValueList, session, DefaultType, DefaultHeight, DefaultWidth, DefaultFormat, k);
			}

		}
///////////////////////////////////////////////////////////////////////////////////////////////
//
//		Create the error pages if we have a problem!
//
///////////////////////////////////////////////////////////////////////////////////////////////


		if (!gotOne) {
			// Reached with no in-table value, for example when the first answer already lies past
			// the table.
			CErrors.noMibDataFound(errors);
			gotErr = true;
		}

		// The error page starts a fresh buffer, discarding the menu written at the top of this
		// method.
		if (gotErr) {
			page = new StringBuffer("<html><body>");
			Menu.setupSNMP(response, null, session, title, "SNMP.", false, false, null, page);
			page.append(CErrors.formatError(errors[0], errors[1], "300", company));
		}
		else {
			// With GraphsOnTop "off" the table comes first and the graphs follow; otherwise the
			// graphs come first and the table follows. Top and Bottom anchors link the two parts.
			page.append("<p><small>"+((String) resourceTable.get("osaPerformanceMsg"))+"</small></p>");

				if (utilityLocaleBundle.compareTo(GraphsOnTop, "off") == 0) {
					if (utilityLocaleBundle.compareTo(DoGraphs, "on") == 0) {
						page.append("<A name=Top> </A>");
						page.append("<A href=#Bottom>"+((String) resourceTable.get("graphs"))+"</a><br>");
					}
					page.append(Load+"<br>");
				}

				if (utilityLocaleBundle.compareTo(GraphsOnTop, "off") != 0 && utilityLocaleBundle.compareTo(DoGraphs, "on") == 0) {
					page.append("<A name=Top> </A>");
					page.append("<A href=#Bottom>"+((String) resourceTable.get("report"))+"</a><br>");
				}

				if (utilityLocaleBundle.compareTo(GraphsOnTop, "off") == 0 && utilityLocaleBundle.compareTo(DoGraphs, "on") == 0) {
					page.append("<A name=Bottom> </A>");
					page.append("<A href=#Top>"+((String) resourceTable.get("top"))+"</a><br>");
				}

				// The graph buffers are empty when graphs are off or hidden, so only the center
				// tags are added.
				page.append("<center>"+(GPage1)+(GPage2));
				page.append((GPage3)+"</center><br>");

				// Any value other than "off" puts the table after the graphs, even when graphs are
				// off.
				if (utilityLocaleBundle.compareTo(GraphsOnTop, "off") != 0) {
					page.append("<A name=Bottom> </a>");
					page.append("<A href=#Top>"+((String) resourceTable.get("top"))+"</a><br>");
					page.append(Load+"<br>");
				}
		}

		return page;

	} // end of createPage


	/**
	 * Entry point: runs the walk, waits for it, computes trend values, and returns either the data
	 * page or an error page.
	 */
	public StringBuffer getMib() {

		// The walk starts at the table root; the callbacks then move the cursor forward.
		IDs = new String[1];
		IDs[0] = OSAPrefix;

		String SavedName[] = null;
		SavedName = new String[3];

		SavedName[0] = "SNMP.OSAPerfCPU";
		SavedName[1] = "SNMP.OSAPerfInBytes";
		SavedName[2] = "SNMP.OSAPerfOutBytes";

		int p = 0;
    int indexToDo = 0;
    String ParmList[] = null;
	  ParmList = new String[900];

		// Makes 3 names × 99 indexes × 3 forms = 891 entries, such as SNMP.OSAPerfCPU1,
		// SNMP.OSAPerfCPU1Last and SNMP.OSAPerfCPU1LabelLast; row indexes above 99 get no entry.
		for (int i = 0; i < 3; i++) {

			for (indexToDo = 1; indexToDo < 100; indexToDo++) {
				ParmList[p] = SavedName[i]+indexToDo;
				p++;
				ParmList[p] = SavedName[i]+indexToDo+"Last";
				p++;
				ParmList[p] = SavedName[i]+indexToDo+"LabelLast";
				p++;
			}
		}

//////////////////////////////////////////////////////////////////////
//
//	Count how many parms we're going to have and check to see
//	if any of the saved data needs to be deleted because it belonged
//	to a different ip address than we're going to query this time.
//
//////////////////////////////////////////////////////////////////////

		int numParms = p - 1;
		// numParms is 890, the index of the last filled entry; the saved trend values can be
		// dropped when SNMP.Address does not match this host.
		GFunctions.checkRemoveOldTrend("SNMP.Address", host, ParmList, numParms, session);

		// Skipped when the constructor failed, since no session exists; gotErr already ends the
		// wait below.
		if (!gotErr) {
			getNext();
		}

		// wait until the walk has finished or failed
		while(true){
			try{
				// Polls every 200 ms with no timeout of its own; the wait ends only through a
				// callback or an earlier error.
				while(gotErr==false && gotAll==false)
					Thread.sleep(200);
			}
			catch(InterruptedException insomnia){
				// An interrupt is logged and the loop goes back to waiting instead of leaving
				// early.
				System.err.println(insomnia.getMessage());
				System.err.flush();
				continue;
			}
			break;
		}

		// For each 1-minute row, getTrendValue fills ValueLabel and returns a count. The label and
		// count kept are those of the last row, while the value is stored at that row's position.
		if (!gotErr) {

		  for (int j = 0; j < ProcessorUtil1Min.size(); j++) {
  			// The CPU trend uses the 1.10.InBytes report name and the SNMP.OSAPerfInBytes key
  			// prefix; createPage uses the same key prefix for its CPU change lookup.
  			CPU1MinNumInGraph = GFunctions.getTrendValue("1.10.InBytes", "SNMP.OSAPerfInBytes"+((String)CPU1MinGraphIndex.elementAt(j)), (String)ProcessorUtil1Min.elementAt(j), session, ValueLabel, (utilityLocaleBundle.compareTo(doChanges, "on") == 0));
	  		CPU1MinGraphLabel = ValueLabel[0];
  			CPU1MinValueList[j] = ValueLabel[1];
      }
		  for (int j = 0; j < InKBytesRate1Min.size(); j++) {
	  		InByte1MinNumInGraph = GFunctions.getTrendValue("1.10.InBytes", "SNMP.OSAPerfInKBytes"+((String)InByte1MinGraphIndex.elementAt(j)), (String)InKBytesRate1Min.elementAt(j), session, ValueLabel, (utilityLocaleBundle.compareTo(doChanges, "on") == 0));
	  		InByte1MinGraphLabel = ValueLabel[0];
	  		InByte1MinValueList[j] = ValueLabel[1];
  		}
		  for (int j = 0; j < OutKBytesRate1Min.size(); j++) {
	  		OutByte1MinNumInGraph = GFunctions.getTrendValue("1.10.OutBytes", "SNMP.OSAPerfOutBytes"+((String)OutByte1MinGraphIndex.elementAt(j)), (String)OutKBytesRate1Min.elementAt(j), session, ValueLabel, (utilityLocaleBundle.compareTo(doChanges, "on") == 0));
	  		OutByte1MinGraphLabel = ValueLabel[0];
	  		OutByte1MinValueList[j] = ValueLabel[1];
  		}
		}

//////////////////////////////////////////////////////////////////
//
//	Create the error page if there was an error, else create
//	the info page.
//
//////////////////////////////////////////////////////////////////

		StringBuffer newpage = new StringBuffer();
		// Covers connection errors and failed orders; the no-data case is handled inside
		// createPage.
		if (gotErr) {
			newpage = new StringBuffer("<html><body>");
			Menu.setupSNMP(response, null, session, title, "SNMP.", false, false, null, newpage);
			newpage.append(CErrors.formatError(errors[0], errors[1], "300", company));
		}
		else {
      newpage = createPage();
		}

		// clean up remaining resources
		cleanUpResources();

		// cleanUpResources runs after the page is built because createPage reads the Vectors,
		// lists and session that it releases.
		return newpage;

	} // end of getMib


	////////////////////////////////////////////////////////////////
	//
	//	releases the collected data and request state
	//		
	////////////////////////////////////////////////////////////////
	void cleanUpResources() {

		// Releases every collection filled during the walk and clears the string fields; with
		// session and host null, this instance cannot run another walk.
		CFunctions.cleanUpArr(errors);
		CFunctions.cleanUpArr(IDs);
		CFunctions.cleanUpVector(LparNum);
		CFunctions.cleanUpVector(ProcessorUtil1Min);
		CFunctions.cleanUpVector(ProcessorUtil5Min);
		CFunctions.cleanUpVector(ProcessorUtilHour);
		CFunctions.cleanUpVector(InKBytesRate1Min);
		CFunctions.cleanUpVector(InKBytesRate5Min);
		CFunctions.cleanUpVector(InKBytesRateHour);
		CFunctions.cleanUpVector(OutKBytesRate1Min);
		CFunctions.cleanUpVector(OutKBytesRate5Min);
		CFunctions.cleanUpVector(OutKBytesRateHour);

		CPU1MinGraphLabel = null;
		CFunctions.cleanUpVector(CPU1MinGraphIndex);
		CFunctions.cleanUpArr(CPU1MinValueList);

		InByte1MinGraphLabel = null;
		CFunctions.cleanUpVector(InByte1MinGraphIndex);
		CFunctions.cleanUpArr(InByte1MinValueList);

		OutByte1MinGraphLabel = null;
		CFunctions.cleanUpVector(OutByte1MinGraphIndex);
		CFunctions.cleanUpArr(OutByte1MinValueList);

		CFunctions.cleanUpArr(ValueLabel);
		CFunctions.cleanUpArr(SeriesLabels);

		// Cleared last, after the lists, because nothing later in getMib reads them.
		host = null;
		community = null;
		DoGraphs = null;
		GraphsOnTop = null;
		session = null;

	} // end of cleanUpResources

	////////////////////////////////////////////////////////////////
	//
	// localizeDouble()
	// Convert double to local format
	////////////////////////////////////////////////////////////////
  public String localizeDouble(String strDouble) {
    // Uses the bundle's locale, so 1234.5678 shows as 1,234.568 in a US locale, limited by
    // NumberFormat's default of three fraction digits.
    NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());
    String localDouble = "";

    try {
			// Any parse failure, including null or blank text, falls to the catch.
			double dbl = Double.parseDouble(strDouble);
			localDouble = numberFormatter.format(dbl) ;

		}
		catch (Exception e) {
			// Non-numeric text is shown as it came from the agent, escaped so it cannot add markup
			// to the page.
			localDouble = escapeHtml(strDouble);
		}

		return localDouble;
	} // end of localizeDouble

	/**
	 * Replaces the five HTML-special characters with entities; every other character is copied
	 * unchanged.
	 */
	private static String escapeHtml(String s) {
		// Null passes through as null, so a caller that concatenates the result would show the
		// text "null".
		if (s == null) {
			return null;
		}
		// Sized to the input length, since most characters are copied unchanged.
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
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

} // end of OsaPerformance
