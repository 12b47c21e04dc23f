/*
 * Walks one SNMP table on a remote host with repeated get-next requests and turns its rows into an
 * HTML report with four tables and optional bar graphs. The constructor reads SNMP options from
 * the HTTP session and opens a remote session. getMib then places the first request and polls
 * until a callback sets gotAll or gotErr. Each successful callback requests the next OID at once
 * and files the value into a per-column Vector, so every Vector stays in walk order and rows are
 * matched by position. After the walk, getMib turns the counter columns into trend values, and
 * createPage renders the tables and graphs, or an error page if any step set gotErr.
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
import com.qualelio.services.protocol.snmp.mib.SnmpMIBService;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class OsaEthernet implements SnmpCustomer {
	/**
	 * Every label, header and decoded state shown on the page is a lookup in this table, which is
	 * handed to the bundle created below.
	 */
	private static Hashtable resourceTable = new Hashtable();
	private static String[] propsFiles = { "resources.com.melbedex.snmp.SNMPPrivateMib", "Images" };
	private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(
			resourceTable, propsFiles);
	/**
	 * Static initializers run in textual order, so this read must stay below the bundle's
	 * creation, which receives resourceTable first.
	 */
	private static String title = (String) resourceTable
			.get("osaEthernetTitle");
	/**
	 * Root OID of the walk. A reply whose OID no longer starts with it ends the walk.
	 */
	private static final String OSAPrefix = "1.3.6.1.4.1.2.6.19.2.2.10.3.1";
	/**
	 * Column numbers: the OID component right after OSAPrefix. deliverSuccessfulOrder compares the
	 * parsed Entry against these to pick the Vector that receives a value.
	 */
	private static final String OSAEthPortNumber = "1";
	private static final String OSAEthPortType = "2";
	private static final String OSAEthPortHardwareState = "3";
	private static final String OSAEthPortServiceMode = "4";
	private static final String OSAEthPortDisabledStatus = "5";
	private static final String OSAEthPortConfigName = "6";
	private static final String OSAEthPortConfigSpeed = "7";
	private static final String OSAEthPortActiveSpeed = "8";
	private static final String OSAEthPortMacAddrActive = "9";
	private static final String OSAEthPortMacAddrBurntIn = "10";
	private static final String OSAEthPortUserData = "11";
	private static final String OSAEthPortOutPackets = "12";
	private static final String OSAEthPortInPackets = "13";
	private static final String OSAEthPortInGroupFrames = "14";
	private static final String OSAEthPortInBroadCastFrames = "15";
	private static final String OSAEthPortName = "16";
	private static final String OSAEthPortUnknownIPFrames = "17";
	private static final String OSAEthPortGroupMacAddrs = "18";
	/**
	 * Static and reassigned by each constructor call, so all instances use the service obtained
	 * last.
	 */
	public static SnmpService m_service;
	public static SnmpServiceConfiguration m_serviceConfiguration;
	public static SnmpMIBService m_snmpMibService;
	/**
	 * Read by deliverFailedOrder, which falls back to IDs[0] when this is null.
	 */
	private static String[] m_szLastOID;
	public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
	public SnmpOrderInfo m_orderinfo;
	/**
	 * Order number passed to placeGetNextOrder. It starts at 1 and is replaced by the value each
	 * call returns.
	 */
	private int m_iOrderNumStart;
	/**
	 * Static, so it is shared across instances, and each constructor call resets it to zero.
	 */
	private static int m_recd = 0;

	private String host = null;
	private String community = null;
	/**
	 * Set by the first binding that falls inside the table. createPage reports a no-data error
	 * while it is still false.
	 */
	private boolean gotOne = false;
	private String DoGraphs = null;
	private String doChanges = null;
	private String GraphsOnTop = null;
	private String company = null;
	private HttpSession session = null;
	private HttpServletResponse response = null;

	/**
	 * Set by deliverSuccessfulOrder when the walk leaves the table, and reset by getMib before it
	 * returns. getMib busy-waits on this flag and on gotErr.
	 */
	public boolean gotAll = false;
	public boolean gotErr = false;
	/**
	 * Two-slot message pair. The CErrors helpers fill it, and it is passed as the two texts to
	 * CErrors.formatError.
	 */
	public String[] errors = null;

	/**
	 * One-element OID array sent with each get-next request. It holds the OID last requested,
	 * which deliverSuccessfulOrder compares with each reply to detect the end of the walk.
	 */
	private String[] IDs = null;
	/**
	 * Column values in walk order. Row k of the report is element k of each Vector, so a column
	 * with fewer values leaves placeholder cells in its later rows.
	 */
	private Vector Number = new Vector();
	private Vector Type = new Vector();
	private Vector HardwareState = new Vector();
	private Vector ServiceMode = new Vector();
	private Vector DisabledStatus = new Vector();
	private Vector ConfigName = new Vector();
	private Vector ConfigSpeed = new Vector();
	private Vector ActiveSpeed = new Vector();
	private Vector MacAddrActive = new Vector();
	private Vector MacAddrBurntIn = new Vector();
	private Vector UserData = new Vector();
	private Vector OutPackets = new Vector();
	private Vector InPackets = new Vector();
	private Vector InGroupFrames = new Vector();
	private Vector InBroadCastFrames = new Vector();
	private Vector Name = new Vector();
	private Vector UnknownIPFrames = new Vector();
	private Vector GroupMacAddrs = new Vector();
	/**
	 * Each counter has four parts: the count returned by GFunctions.getTrendValue, the label and
	 * values it leaves in ValueLabel, and the row-index suffixes captured with each value. The
	 * suffixes run parallel to the counter's Vector and build per-row keys such as
	 * SNMP.OSAEthOutPackets plus the index.
	 */
	private int OutPacketsNumInGraph = 0;
	private String OutPacketsGraphLabel = "";
	private Vector OutPacketsGraphIndex = new Vector();
	private String[] OutPacketsValueList = null;
	private int InPacketsNumInGraph = 0;
	private String InPacketsGraphLabel = "";
	private Vector InPacketsGraphIndex = new Vector();
	private String[] InPacketsValueList = null;
	private int GroupFramesNumInGraph = 0;
	private String GroupFramesGraphLabel = "";
	private Vector GroupFramesGraphIndex = new Vector();
	private String[] GroupFramesValueList = null;
	private int BroadcastNumInGraph = 0;
	private String BroadcastGraphLabel = "";
	private Vector BroadcastGraphIndex = new Vector();
	private String[] BroadcastValueList = null;
	private int UnknownIPNumInGraph = 0;
	private String UnknownIPGraphLabel = "";
	private Vector UnknownIPGraphIndex = new Vector();
	private String[] UnknownIPValueList = null;
	/**
	 * Two-slot output buffer shared by every getTrendValue call in getMib. Slot 0 receives a graph
	 * label and slot 1 a value.
	 */
	private String[] ValueLabel = null;
	/**
	 * Series names for the graphs, copied from the Name column by createPage.
	 */
	private String[] SeriesLabels = null;

	/**
	 * Stores the request context and builds the SNMP session. Failures are recorded in errors and
	 * gotErr rather than thrown, so the caller still calls getMib, which then renders the error
	 * page.
	 */
	public OsaEthernet(HttpServletResponse response, String host,
			String community, HttpSession session, String DoGraphs,
			String GraphsOnTop, String doChanges) {
		errors = new String[2];

		this.host = host;
		this.community = community;
		this.DoGraphs = DoGraphs;
		this.doChanges = doChanges;
		this.GraphsOnTop = GraphsOnTop;
		this.session = session;
		this.response = response;
		// The session must carry a Company attribute. Its text is later passed to
		// CErrors.formatError on the error page.
		this.company = session.getAttribute("Company").toString();
		// The value and label arrays are fixed at 1000 slots, one per table row, up to that count.
		this.OutPacketsValueList = new String[1000];
		this.InPacketsValueList = new String[1000];
		this.GroupFramesValueList = new String[1000];
		this.BroadcastValueList = new String[1000];
		this.UnknownIPValueList = new String[1000];
		this.ValueLabel = new String[2];
		this.SeriesLabels = new String[1000];
		// These defaults apply when the session lacks either attribute or holds a non-number,
		// since the catch takes any exception. If only the retry count fails, the already parsed
		// timeout is kept.
		int timeOutValue = 30;
		int numOfRetries = 3;
		try {
			timeOutValue = Integer.parseInt(session.getAttribute(
					"SnmpTimeOutValue").toString());
			numOfRetries = Integer.parseInt(session.getAttribute(
					"SnmpNumOfRetries").toString());
		} catch (Exception nfe) {
		}
		// set advanced options for snmp
		m_orderinfo = new SnmpOrderInfo(timeOutValue, numOfRetries, 0L);

		m_recd = 0;// # of entries received
		// Starting order number. getNext replaces it with each value the service returns.
		m_iOrderNumStart = 1;
		try {
			m_service = SnmpLocalInterfaces.getService();
			SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces
					.getServiceConfiguration(m_service);
			serviceConfig.setBufferDelay(100); // time window for requests
			// and responses
			CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");
			// Port 161 is the standard SNMP agent port. The community string is the only security
			// data given to the session.
			SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces
					.getAuthoritativeSessionFactory();
			m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory
					.createRemoteAuthoritativeSession(host, 161, 0, secInfo);
		} catch (SocketException e) {
			// On any of the three failures the session field stays null and gotErr is set. getMib
			// then skips the first request and goes straight to the error page.
			CErrors.socketError(this.errors, host);
			this.gotErr = true;
		} catch (UnknownHostException ue) {
			CErrors.unknownHostError(this.errors, host);
			this.gotErr = true;
		} catch (SnmpSecurityException se) {
			CErrors.snmpExceptionError(this.errors, host);
			this.gotErr = true;
		}
	}

	public void getNext() {
		// Asks for the successor of IDs[0] with this object as the callback target, so the reply
		// arrives through deliverSuccessfulOrder or deliverFailedOrder. The returned number
		// becomes the start for the next order.
		m_iOrderNumStart = m_service.placeGetNextOrder(
				m_cSnmpRemoteAuthoritativeSession, m_orderinfo, false, IDs,
				this, m_iOrderNumStart);
	}

	// SnmpCustomer methods
	public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb) {
		// Handles one get-next reply. It decides whether the walk continues, places the next
		// request, then files the value into the column Vector chosen by the OID.
		String newvalue = vb.getStringValue();
		m_recd++;
		String OID = vb.getName();
		// Clipping EndLen to the OID length keeps substring in range for OIDs shorter than the
		// prefix. Such a clipped prefix cannot equal OSAPrefix, so those replies end the walk.
		int EndLen = OSAPrefix.length();
		if (EndLen > OID.length()) {
			EndLen = OID.length();
		}
		String OIDprefix = OID.substring(0, EndLen);
		// The walk goes on only while the reply is inside the table and differs from the OID just
		// requested. A repeated OID would otherwise be requested again without end.
		if ((utilityLocaleBundle.compareTo(OIDprefix, OSAPrefix) == 0)
				&& (utilityLocaleBundle.compareTo(IDs[0], vb.getName()) != 0)) {
			// still ok
			IDs[0] = vb.getName();
			// The next request is placed before this value is filed, using the reply's OID, just
			// stored in IDs[0], as the new starting point.
			getNext();
			// Splits what follows the prefix into column and row index. For prefix + ".7.3", n is
			// the dot after 7, so Entry is "7" and curIndex is "3".
			int n = OID.indexOf(".", EndLen + 1);
			String Entry = OID.substring(EndLen + 1, n);
			String curIndex = OID.substring(n + 1, OID.length());
			this.gotOne = true;
			// This column test stands apart from the chain below, so for Entry "1" the chain then
			// checks every branch without a match.
			if (utilityLocaleBundle.compareTo(Entry, OSAEthPortNumber) == 0) {
				Number.addElement(newvalue);
			}
			if (utilityLocaleBundle.compareTo(Entry, OSAEthPortType) == 0) {
				// Two type codes get localized names; any other code stays unknown.
				String outtemp = (String) resourceTable.get("unknown");
				if (newvalue.compareTo("65") == 0) { // ciscoGigabitEthernet
					outtemp = (String) resourceTable.get("gigabitEthernet");
				}
				if (newvalue.compareTo("81") == 0) { // ciscoFastEthernet
					outtemp = (String) resourceTable.get("fastEthernet");
				}
				Type.addElement(outtemp);
			} else if (utilityLocaleBundle.compareTo(Entry,
					OSAEthPortHardwareState) == 0) {
				String outtemp = decodeHardwareState(newvalue);
				HardwareState.addElement(outtemp);
			} else if (utilityLocaleBundle.compareTo(Entry,
					OSAEthPortServiceMode) == 0) {
				// Codes 0 and 1 have names; other codes stay unknown.
				String outtemp = (String) resourceTable.get("unknown");
				if (newvalue.compareTo("0") == 0) {
					outtemp = (String) resourceTable.get("nonServiceMode");
				} else if (newvalue.compareTo("1") == 0) {
					outtemp = (String) resourceTable.get("serviceMode");
				}
				ServiceMode.addElement(outtemp);
			} else if (utilityLocaleBundle.compareTo(Entry,
					OSAEthPortDisabledStatus) == 0) {
				// The value is decoded from hex octets and matched against single-flag codes. A
				// value with several flags set, such as "0003", matches none and stays unknown.
				String inDisabled = SnmpFunctions.decodeHexOctet(newvalue);
				String outtemp = (String) resourceTable.get("unknown");
				if (inDisabled.compareTo("0000") == 0) {
					outtemp = (String) resourceTable.get("notDisabled");
				}
				;
				if (inDisabled.compareTo("0001") == 0) {
					outtemp = (String) resourceTable
							.get("disabledinternalportfailure");
				}
				;
				if (inDisabled.compareTo("0002") == 0) {
					outtemp = (String) resourceTable
							.get("disabledserviceprocessorrequest");
				}
				;
				if (inDisabled.compareTo("0004") == 0) {
					outtemp = (String) resourceTable
							.get("disablednetworkrequest");
				}
				;
				if (inDisabled.compareTo("0008") == 0) {
					outtemp = (String) resourceTable.get("disabledOSASFrequest");
				}
				;
				if (inDisabled.compareTo("0010") == 0) {
					outtemp = (String) resourceTable
							.get("disabledconfigurationchange");
				}
				;
				if (inDisabled.compareTo("0020") == 0) {
					outtemp = (String) resourceTable
							.get("disabledlinkfailurethresholdexceeded");
				}
				;
				if (inDisabled.compareTo("0040") == 0) {
					outtemp = (String) resourceTable
							.get("disabledporttemporarilydisabled");
				}

				DisabledStatus.addElement(outtemp);
			} else if (utilityLocaleBundle.compareTo(Entry,
					OSAEthPortConfigName) == 0) {
				ConfigName.addElement(newvalue);
			} else if (utilityLocaleBundle.compareTo(Entry,
					OSAEthPortConfigSpeed) == 0) {
				String outtemp = decodeConfigSpeed(newvalue);
				ConfigSpeed.addElement(outtemp);
			} else if (utilityLocaleBundle.compareTo(Entry,
					OSAEthPortActiveSpeed) == 0) {
				// A zero active speed shows as unknown, whereas decodeConfigSpeed would map 0 to
				// its first entry. Any other code uses the same table as the configured speed.
				String outtemp = (String) resourceTable.get("unknown");
				if (newvalue.compareTo("0") != 0) {
					outtemp = decodeConfigSpeed(newvalue);
				}
				;
				ActiveSpeed.addElement(outtemp);
			} else if (utilityLocaleBundle.compareTo(Entry,
					OSAEthPortMacAddrActive) == 0) {
				MacAddrActive.addElement(newvalue);

			} else if (utilityLocaleBundle.compareTo(Entry,
					OSAEthPortMacAddrBurntIn) == 0) {
				MacAddrBurntIn.addElement(newvalue);
			} else if (utilityLocaleBundle.compareTo(Entry,
					OSAEthPortUserData) == 0) {
				UserData.addElement(newvalue);
			} else if (utilityLocaleBundle.compareTo(Entry,
					OSAEthPortOutPackets) == 0) {

				// Empty or blank counters are stored as "0" so later trend and change calculations
				// get a number. curIndex is stored alongside to name this row's trend key.
				if ((newvalue.length() == 0)
						|| (Character.isSpaceChar(newvalue.charAt(0)))) {
					newvalue = "0";
				}
				;

				OutPackets.addElement(newvalue);
				OutPacketsGraphIndex.addElement(curIndex);
			} else if (utilityLocaleBundle.compareTo(Entry,
					OSAEthPortInPackets) == 0) {
				if ((newvalue.length() == 0)
						|| (Character.isSpaceChar(newvalue.charAt(0)))) {
					newvalue = "0";
				}
				;

				InPackets.addElement(newvalue);
				InPacketsGraphIndex.addElement(curIndex);
			} else if (utilityLocaleBundle.compareTo(Entry,
					OSAEthPortInGroupFrames) == 0) {
				if ((newvalue.length() == 0)
						|| (Character.isSpaceChar(newvalue.charAt(0)))) {
					newvalue = "0";
				}
				;

				InGroupFrames.addElement(newvalue);
				GroupFramesGraphIndex.addElement(curIndex);
			} else if (utilityLocaleBundle.compareTo(Entry,
					OSAEthPortInBroadCastFrames) == 0) {
				if ((newvalue.length() == 0)
						|| (Character.isSpaceChar(newvalue.charAt(0)))) {
					newvalue = "0";
				}
				;

				InBroadCastFrames.addElement(newvalue);
				BroadcastGraphIndex.addElement(curIndex);
			} else if (utilityLocaleBundle.compareTo(Entry,
					OSAEthPortName) == 0) {
				Name.addElement(newvalue);
			} else if (utilityLocaleBundle.compareTo(Entry,
					OSAEthPortUnknownIPFrames) == 0) {
				// Same blank-to-"0" rule as the other counters, with its index kept for the trend
				// key.
				if ((newvalue.length() == 0)
						|| (Character.isSpaceChar(newvalue.charAt(0)))) {
					newvalue = "0";
				}

				UnknownIPFrames.addElement(newvalue);
				UnknownIPGraphIndex.addElement(curIndex);
			} else if (utilityLocaleBundle.compareTo(Entry,
					OSAEthPortGroupMacAddrs) == 0) {

				GroupMacAddrs.addElement(newvalue);
			}
		}

		else {
			// A reply outside the table, or one repeating the requested OID, ends the walk and
			// releases getMib's polling loop.
			gotAll = true;
		}
	}// end deliverSuccessfulOrder

	public void deliverFailedOrder(int iOrderNum, int iErrorStatus) {

		// Status 112 is reported with the timeout message. Every other status gets the generic
		// message with the order number and the OID last requested.
		switch (iErrorStatus) {
		case 112: {
			CErrors.snmpTimeoutError(errors, SnmpConstants
					.errorIDToString(iErrorStatus));
			break;
		}
		default: {
			CErrors.snmpError(errors, SnmpConstants
					.errorIDToString(iErrorStatus), iOrderNum,
					m_szLastOID != null ? m_szLastOID[0] : IDs[0]);
			break;
		}
		}

		// Setting gotErr releases getMib's wait and makes it render the error page.
		gotErr = true;
	}

	/**
	 * Builds the report from the collected Vectors. Four tables (base, configuration, traffic,
	 * MAC) are filled in one pass, one row per entry in Number. Up to five graphs follow, and the
	 * parts are then ordered by GraphsOnTop.
	 */
	public StringBuffer createPage() {
		StringBuffer page = new StringBuffer();
		StringBuffer Base = new StringBuffer();
		StringBuffer Load = new StringBuffer();
		StringBuffer Config = new StringBuffer();
		StringBuffer MAC = new StringBuffer();
		// k counts rendered rows. After the loop it also sets how many series each graph draws.
		int k = 0;
		if (!this.Number.isEmpty()) {
			CFunctions.getCurrentTime();

			// The two setupSNMP calls differ only in the flag after false, which is true when
			// graphs are on.
			if (utilityLocaleBundle.compareTo(DoGraphs, "on") == 0) {
				Menu
						.setupSNMP(this.response, host, session, title, "1.11",
								false, true, "", page);
			} else {
				Menu.setupSNMP(this.response, host, session, title, "1.11",
						false, false, "", page);
			}
			if (utilityLocaleBundle.compareTo(DoGraphs, "on") == 0) {
				// Falls back to a second logo key when the first lookup returns an empty string.
				String Logo = GFunctions.getLogo("1.6.OutPackets", (String) resourceTable.get("osa"), this.session);
				if (Logo.length() == 0) {
					Logo = GFunctions.getLogo("1.6.CPUUtilization", (String)resourceTable.get("ciscoOSA"), this.session);
				}
				page.append(Logo);
			}
			Base.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
			Config.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
			Config.append("<caption align=left><b>"
					+ (String) resourceTable.get("configuration") + "</b></caption>");
			MAC.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
			MAC.append("<caption align=left><b>"
					+ (String) resourceTable.get("macAddresses") + "</b></caption>");
			Load.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
			Load.append("<caption align=left><b>"
					+ (String) resourceTable.get("trafficErrors") + "</b></caption>");
			Base.append("<th><small>" + (String) resourceTable.get("name")
					+ "</small></th>");
			Base.append("<th><small>"
					+ (String) resourceTable.get("portNumber") + "</small></th>");
			Base.append("<th><small>"
					+ (String) resourceTable.get("description") + "</small></th>");
			Base.append("<th><small>" + (String) resourceTable.get("type")
					+ "</small></th>");
			Base.append("<th><small>"
					+ (String) resourceTable.get("configName") + "</small></th>");
			Base.append("<th><small>"
					+ (String) resourceTable.get("configSpeed") + "</small></th>");

			Base.append("<tr>");
			Config.append("<th><small>"
					+ (String) resourceTable.get("portNumber") + "</small></th>");
			Config.append("<th><small>"
					+ (String) resourceTable.get("activeSpeed") + "</small></th>");
			Config.append("<th><small>"
					+ (String) resourceTable.get("hardwareState") + "</small></th>");
			Config.append("<th><small>"
					+ (String) resourceTable.get("disabledStatus") + "</small></th>");
			Config.append("<th><small>"
					+ (String) resourceTable.get("serviceMode") + "</small></th>");
			Config.append("<tr>");
			MAC.append("<th><small>"
					+ (String) resourceTable.get("portNumber") + "</small></th>");
			MAC.append("<th><small>"
					+ (String) resourceTable.get("activeMACAddress") + "</small></th>");
			MAC.append("<th><small>"
					+ (String) resourceTable.get("burntInMACAddress") + "</small></th>");
			MAC.append("<th><small>"
					+ (String) resourceTable.get("macGroupAddresses") + "</small></th>");
			MAC.append("<tr>");
			Load.append("<th><small>"
					+ (String) resourceTable.get("portNumber") + "</small></th>");
			Load.append("<th><small>"
					+ (String) resourceTable.get("packetsOut") + "</small></th>");
			Load.append("<th><small>"
					+ (String) resourceTable.get("packetsIn") + "</small></th>");
			Load.append("<th><small>"
					+ (String) resourceTable.get("groupFramesIn") + "</small></th>");
			Load.append("<th><small>"
					+ (String) resourceTable.get("broadcastFramesIn") + "</small></th>");
			Load.append("<th><small>"
					+ (String) resourceTable.get("unknownIPFramesIn") + "</small></th>");

			Load.append("<tr>");
			String tempValueStr = null;
			String tempStr = null;
			// Each cell is read by index. Vector.elementAt throws ArrayIndexOutOfBoundsException
			// when a column holds fewer values than Number, and the catch writes a placeholder
			// cell so the row keeps its width.
			for (; k < Number.size(); k++) {
				try {
					// Text read from the agent is HTML-escaped. Blank values become a non-breaking
					// space so the cell still renders.
					tempStr = escapeHtml(Name.elementAt(k).toString());
					if ((tempStr.length() == 0)
							|| (Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = "&nbsp;";
					}
					Base.append("<td><small>" + tempStr + "</small></td>");
					// The series label is set only when Name has row k; otherwise that slot keeps
					// whatever it held before.
					SeriesLabels[k] = tempStr.toString();
				} catch (ArrayIndexOutOfBoundsException e) {
					Base.append("<td>&nbsp;</td>");
				}
				try {
					// The port number opens the row in all four tables, so a missing number blanks
					// the first cell of each.
					tempStr = escapeHtml(Number.elementAt(k).toString());
					if ((tempStr.length() == 0)
							|| (Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = "&nbsp;";
					}

					Base.append("<td><small>" + tempStr + "</small></td>");
					Config.append("<td><small>" + tempStr + "</small></td>");
					MAC.append("<td><small>" + tempStr + "</small></td>");
					Load.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Base.append("<td>&nbsp;</td>");
					Config.append("<td>&nbsp;</td>");
					MAC.append("<td>&nbsp;</td>");
					Load.append("<td>&nbsp;</td>");
				}

				try {
					tempStr = escapeHtml(UserData.elementAt(k).toString());
					if ((tempStr.length() == 0)
							|| (Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = "&nbsp;";
					}

					Base.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					// A missing description shows as a dash, unlike the other missing cells.
					Base.append("<td> - </td>");
				}
				try {
					// Type, speed, state and mode values are resource strings chosen during the
					// walk, so they are not escaped.
					tempStr = Type.elementAt(k).toString();
					if ((tempStr.length() == 0)
							|| (Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = "&nbsp;";
					}

					Base.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Base.append("<td>&nbsp;</td>");
				}
				try {
					tempStr = escapeHtml(ConfigName.elementAt(k).toString());
					if ((tempStr.length() == 0)
							|| (Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = "&nbsp;";
					}

					Base.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Base.append("<td>&nbsp;</td>");
				}
				try {
					tempStr = ConfigSpeed.elementAt(k).toString();
					if ((tempStr.length() == 0)
							|| (Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = "&nbsp;";
					}

					Base.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Base.append("<td>&nbsp;</td>");
				}

				try {
					tempStr = ActiveSpeed.elementAt(k).toString();
					if ((tempStr.length() == 0)
							|| (Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = "&nbsp;";
					}

					Config.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Config.append("<td>&nbsp;</td>");
				}
				try {
					tempStr = HardwareState.elementAt(k).toString();
					if ((tempStr.length() == 0)
							|| (Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = "&nbsp;";
					}

					Config.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Config.append("<td>&nbsp;</td>");
				}
				try {
					tempStr = DisabledStatus.elementAt(k).toString();
					if ((tempStr.length() == 0)
							|| (Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = "&nbsp;";
					}

					Config.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Config.append("<td>&nbsp;</td>");
				}
				try {
					tempStr = ServiceMode.elementAt(k).toString();
					if ((tempStr.length() == 0)
							|| (Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = "&nbsp;";
					}

					Config.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Config.append("<td>&nbsp;</td>");
				}
				try {
					// MAC values are converted by SnmpFunctions.decodeHexOctet before display.
					String inAddrActive = SnmpFunctions
							.decodeHexOctet(MacAddrActive.elementAt(k)
									.toString());

					MAC
							.append("<td><small>" + inAddrActive
									+ "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					MAC.append("<td>&nbsp;</td>");
				}
				try {
					String inAddrBurnt = SnmpFunctions
							.decodeHexOctet(MacAddrBurntIn.elementAt(k)
									.toString());

					MAC
							.append("<td><small>" + inAddrBurnt
									+ "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					MAC.append("<td>&nbsp;</td>");
				}
				try {
					String inGroupMAC = SnmpFunctions
							.decodeHexOctet(GroupMacAddrs.elementAt(k)
									.toString());

					MAC.append("<td><small>" + inGroupMAC + "</small></td>");

				} catch (ArrayIndexOutOfBoundsException e) {
					MAC.append("<td>&nbsp;</td>");
				}
				try {
					tempValueStr = OutPackets.elementAt(k).toString();
					// With changes on, the raw counter is replaced by GFunctions.getChanges. The
					// key is the counter name plus the row index stored during the walk, so each
					// row is tracked under its own key.
					if (utilityLocaleBundle.compareTo(doChanges, "on") == 0) {
						tempValueStr = GFunctions
								.getChanges("SNMP.OSAEthOutPackets"
										+ OutPacketsGraphIndex.elementAt(k)
										.toString(), tempValueStr, session);
					}

					Load.append("<td><small>" + tempValueStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Load.append("<td>&nbsp;</td>");
				}
				try {
					tempValueStr = InPackets.elementAt(k).toString();
					if (utilityLocaleBundle.compareTo(doChanges, "on") == 0) {
						tempValueStr = GFunctions
								.getChanges("SNMP.OSAEthInPackets"
										+ InPacketsGraphIndex.elementAt(k)
										.toString(), tempValueStr, session);
					}

					Load.append("<td><small>" + tempValueStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Load.append("<td>&nbsp;</td>");
				}
				try {
					tempValueStr = InGroupFrames.elementAt(k).toString();
					if (utilityLocaleBundle.compareTo(doChanges, "on") == 0) {
						tempValueStr = GFunctions
								.getChanges("SNMP.OSAEthGroupFrames"
										+ GroupFramesGraphIndex.elementAt(k)
										.toString(), tempValueStr, session);
					}

					Load.append("<td><small>" + tempValueStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Load.append("<td>&nbsp;</td>");
				}
				try {
					tempValueStr = InBroadCastFrames.elementAt(k).toString();
					if (utilityLocaleBundle.compareTo(doChanges, "on") == 0) {
						tempValueStr = GFunctions
								.getChanges("SNMP.OSAEthBroadcast"
										+ BroadcastGraphIndex.elementAt(k)
										.toString(), tempValueStr, session);
					}

					Load.append("<td><small>" + tempValueStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Load.append("<td>&nbsp;</td>");
				}
				try {
					tempValueStr = UnknownIPFrames.elementAt(k).toString();
					if (utilityLocaleBundle.compareTo(doChanges, "on") == 0) {
						tempValueStr = GFunctions
								.getChanges("SNMP.OSAEthUnknownIP"
										+ UnknownIPGraphIndex.elementAt(k)
										.toString(), tempValueStr, session);
					}

					Load.append("<td><small>" + tempValueStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Load.append("<td>&nbsp;</td>");
				}
				Base.append("</tr>");
				Config.append("</tr>");
				MAC.append("</tr>");
				Load.append("</tr>");
			}// end for not empty
			Base.append("</table></center>");
			Config.append("</table></center>");
			MAC.append("</table></center>");
			Load.append("</table></center>");
		}

		StringBuffer GPage1 = new StringBuffer();
		StringBuffer GPage2 = new StringBuffer();
		StringBuffer GPage3 = new StringBuffer();
		StringBuffer GPage4 = new StringBuffer();
		StringBuffer GPage5 = new StringBuffer();

		// Graph size, type and format defaults are written into the session before any graph is
		// built.
		if (utilityLocaleBundle.compareTo(DoGraphs, "on") == 0) {
			String DefaultHeight = "350";
			String DefaultFormat = "No";
			String DefaultWidth = "600";
			String DefaultType = "Bar";
			session.setAttribute("Graph-Height", DefaultHeight);
			session.setAttribute("Graph-Width", DefaultWidth);
			session.setAttribute("Graph-Type", DefaultType);
			session.setAttribute("Graph-Format", DefaultFormat);
			// Caps each graph at 10 series. With 14 ports k is 14 here and becomes 10; with no
			// rows it stays 0.
			if (k > 10) {
				k = 10;
			}
			String[] Hidden = null;
			// Receives up to 100 hidden report names, and NumHidden says how many were filled.
			Hidden = new String[100];

			int NumHidden = GFunctions.getAllHiddenReports("1.11", session,
					Hidden);
			// Each graph is built only if it is not hidden. A hidden graph leaves its GPage empty,
			// which appends nothing later.
			boolean HideIt = GFunctions.hideGraph("1.11.OutPackets", NumHidden,
					session, Hidden);
			if (!HideIt) {
				GPage1 = GFunctions.getMultSeriesGraph("1.11.OutPackets",
						OutPacketsNumInGraph, OutPacketsGraphLabel,
						(String) resourceTable.get("packetsOut"),
						(String) resourceTable.get("noOfPackets"), SeriesLabels,
						OutPacketsValueList, session, DefaultType,
						DefaultHeight, DefaultWidth, DefaultFormat, k);
			}
			HideIt = GFunctions.hideGraph("1.11.InPackets", NumHidden, session,
					Hidden);
			if (!HideIt) {
				GPage2 = GFunctions.getMultSeriesGraph("1.11.InPackets",
						InPacketsNumInGraph, InPacketsGraphLabel,
						(String) resourceTable.get("packetsIn"),
						(String) resourceTable.get("noOfPackets"), SeriesLabels,
						InPacketsValueList, session, DefaultType,
						DefaultHeight, DefaultWidth, DefaultFormat, k);
			}
			HideIt = GFunctions.hideGraph("1.11.GroupFrames", NumHidden,
					session, Hidden);
			if (!HideIt) {
				GPage3 = GFunctions.getMultSeriesGraph("1.11.GroupFrames",
						GroupFramesNumInGraph, GroupFramesGraphLabel,
						(String) resourceTable.get("groupFramesIn"),
						(String) resourceTable.get("noOfFrames"), SeriesLabels,
						GroupFramesValueList, session, DefaultType,
						DefaultHeight, DefaultWidth, DefaultFormat, k);
			}
			HideIt = GFunctions.hideGraph("1.11.Broadcast", NumHidden, session,
					Hidden);
			if (!HideIt) {
				GPage4 = GFunctions.getMultSeriesGraph("1.11.Broadcast",
						BroadcastNumInGraph, BroadcastGraphLabel,
						(String) resourceTable.get("broadcastFramesIn"),
						(String) resourceTable.get("noOfFrames"), SeriesLabels,
						BroadcastValueList, session, DefaultType,
						DefaultHeight, DefaultWidth, DefaultFormat, k);
			}
			HideIt = GFunctions.hideGraph("1.11.UnknownIP", NumHidden, session,
					Hidden);
			if (!HideIt) {
				GPage5 = GFunctions.getMultSeriesGraph("1.11.UnknownIP",
						UnknownIPNumInGraph, UnknownIPGraphLabel,
						(String) resourceTable.get("unknownIPFramesIn"),
						(String) resourceTable.get("noOfFrames"), SeriesLabels,
						UnknownIPValueList, session, DefaultType,
						DefaultHeight, DefaultWidth, DefaultFormat, k);
			}
		}

		// An empty walk becomes an error here even when no SNMP error occurred.
		if (!this.gotOne) {
			// we have a nice error that we want to print
			CErrors.noMibDataFound(errors);
			this.gotErr = true;
		}

		if (this.gotErr) {
			// The error page replaces everything built above, including the header written by
			// setupSNMP.
			page = new StringBuffer("<html><body>");
			Menu.setupSNMP(response, null, session, title, "SNMP.", false,
					false, null, page);
			page.append(CErrors.formatError(errors[0], errors[1], "300",
					this.company));
		} else {

			// With GraphsOnTop "off" the tables come first, a link jumps to the graphs at the
			// Bottom anchor, and the graphs follow. Any other value puts the graphs first and the
			// tables after them.
			if (utilityLocaleBundle.compareTo(GraphsOnTop, "off") == 0) {
				if (utilityLocaleBundle.compareTo(DoGraphs, "on") == 0) {
					page.append("<A name=Top> </A>");
					page.append("<A href=#Bottom>"
							+ (String) resourceTable.get("graphs") + "</a><br>");
				}
				page.append(Base + "<br>");
				page.append(Config + "<br>");
				page.append(Load + "<br>");
				page.append(MAC + "<br>");
			}
			// Report Top
			if (!(utilityLocaleBundle.compareTo(GraphsOnTop, "off") == 0)
					&& (utilityLocaleBundle.compareTo(DoGraphs, "on") == 0)) {
				page.append("<A name=Top> </A>");
				page.append("<A href=#Bottom>"
						+ (String) resourceTable.get("report") + "</a><br>");
			}
			// Graph Bottom!
			if ((utilityLocaleBundle.compareTo(GraphsOnTop, "off") == 0)
					&& (utilityLocaleBundle.compareTo(DoGraphs, "on") == 0)) {
				page.append("<A name=Bottom> </A>");
				page.append("<A href=#Top>" + (String) resourceTable.get("top")
						+ "</a><br>");
			}
			// The graph block is appended in both layouts. With graphs off, all five buffers are
			// empty.
			page
					.append("<center>" + GPage1 + GPage2 + GPage3 + GPage4
							+ GPage5 + "</center><br>");
			// Report Bottom
			if ((utilityLocaleBundle.compareTo(GraphsOnTop, "off") != 0)) {
				page.append("<A name=Bottom> </A>");
				page.append("<A href=#Top>" + (String) resourceTable.get("top")
						+ "</a><br>");

				page.append(Base + "<br>");
				page.append(Config + "<br>");
				page.append(Load + "<br>");
				page.append(MAC + "<br>");
			}
		}
		return page;
	}

	/**
	 * Runs the whole request: removes old trend entries, walks the table, computes trend values
	 * for the five counters and returns the page. It blocks the calling thread until a callback
	 * sets gotAll or gotErr.
	 */
	public StringBuffer getMib() {
		this.IDs = new String[1];
		// The walk starts from the table root, so the first reply is the table's first cell.
		IDs[0] = (String) OSAPrefix;
		String[] SavedName = null;
		SavedName = new String[2];
		SavedName[0] = "SNMP.OSAPCI1Bus";
		SavedName[1] = "SNMP.OSACPU1";
		String[] ParmList = null;
		ParmList = new String[600];
		int p = 0;
		int indexToDo = 0;
		// Two names times 99 indices times three suffixes fill 594 of the 600 slots, for example
		// SNMP.OSACPU1, SNMP.OSACPU1Last and SNMP.OSACPU1LabelLast. numParms is p - 1, which is
		// 593, the last filled index.
		for (int i = 0; i < 2; i++) {
			for (indexToDo = 1; indexToDo < 100; indexToDo++) {
				// "Values"
				ParmList[p] = SavedName[i] + indexToDo;
				p++;
				// "Last Value"
				ParmList[p] = SavedName[i] + indexToDo + "Last";
				p++;
				// "Last Value Label"
				ParmList[p] = SavedName[i] + indexToDo + "LabelLast";
				p++;
			}
		}
		int numParms = p - 1;
		GFunctions.checkRemoveOldTrend("SNMP.Address", host, ParmList,
				numParms, session);
		// Skipped when the constructor failed, since there is no session to use. gotErr then also
		// ends the wait at once.
		if (!gotErr) {
			getNext();
		}
		// wait for process to finish
		while (true) {
			try {
				while (!gotErr && !gotAll) {
					Thread.sleep(200);
				}

			} catch (InterruptedException insomnia) {
				System.err.println(insomnia.getMessage());
				System.err.flush();
				continue;
			}
			break; // must have been ok
		}
		if (!gotErr) {
			// For each counter row, getTrendValue fills ValueLabel. Each row's value goes into the
			// value list at the same index for the graph builder, while the count and label kept
			// are those from the last row.
			for (int j = 0; j < OutPackets.size(); j++) {
				OutPacketsNumInGraph = GFunctions
						.getTrendValue("1.11.OutPackets",
								"SNMP.OSAEthOutPackets"
										+ OutPacketsGraphIndex.elementAt(j)
												.toString(), (String) OutPackets
										.elementAt(j), session, ValueLabel,
								utilityLocaleBundle.compareTo(doChanges, "on") == 0);

				OutPacketsGraphLabel = ValueLabel[0];
				OutPacketsValueList[j] = ValueLabel[1];

			}
			for (int j = 0; j < InPackets.size(); j++) {
				InPacketsNumInGraph = GFunctions.getTrendValue(
						"1.11.InPackets",
						"SNMP.OSAEthInPackets"
								+ InPacketsGraphIndex.elementAt(j).toString(),
						(String) InPackets.elementAt(j), session, ValueLabel,
						utilityLocaleBundle.compareTo(doChanges, "on") == 0);
				InPacketsGraphLabel = ValueLabel[0];
				InPacketsValueList[j] = ValueLabel[1];
			}
			for (int j = 0; j < InGroupFrames.size(); j++) {
				GroupFramesNumInGraph = GFunctions.getTrendValue(
						"1.11.GroupFrames",
						"SNMP.OSAEthGroupFrames"
								+ GroupFramesGraphIndex.elementAt(j).toString(),
						(String) InGroupFrames.elementAt(j), session,
						ValueLabel, utilityLocaleBundle.compareTo(doChanges,
								"on") == 0);
				GroupFramesGraphLabel = ValueLabel[0];
				GroupFramesValueList[j] = ValueLabel[1];
			}
			for (int j = 0; j < InBroadCastFrames.size(); j++) {
				BroadcastNumInGraph = GFunctions.getTrendValue(
						"1.11.Broadcast",
						"SNMP.OSAEthBroadcast"
								+ BroadcastGraphIndex.elementAt(j).toString(),
						(String) InBroadCastFrames.elementAt(j), session,
						ValueLabel, utilityLocaleBundle.compareTo(doChanges,
								"on") == 0);
				BroadcastGraphLabel = ValueLabel[0];
				BroadcastValueList[j] = ValueLabel[1];
			}
			for (int j = 0; j < UnknownIPFrames.size(); j++) {
				UnknownIPNumInGraph = GFunctions
						.getTrendValue("1.11.UnknownIP",
								"SNMP.OSAEthUnknownIP"
										+ UnknownIPGraphIndex.elementAt(j)
												.toString(), (String) UnknownIPFrames
										.elementAt(j), session, ValueLabel,
								utilityLocaleBundle.compareTo(doChanges, "on") == 0);
				UnknownIPGraphLabel = ValueLabel[0];
				UnknownIPValueList[j] = ValueLabel[1];
			}
		}
		StringBuffer newpage = new StringBuffer();
		if (this.gotErr) {
			newpage = new StringBuffer("<html><body>");
			Menu.setupSNMP(this.response, null, session, title, "SNMP.", false,
					false, null, newpage);
			newpage.append(CErrors.formatError(errors[0], errors[1], "300",
					this.company));
		} else {
			newpage = createPage();
		}
		// Reset so a later call on this object waits for a new walk instead of returning at once.
		this.gotAll = false;
		return newpage;
	}

	/**
	 * Drops references to the request context and clears the collected data through the CFunctions
	 * helpers. Call it only after the page is built, since getMib and createPage read these
	 * fields.
	 */
	void cleanUpResources() {
		this.host = null;
		this.community = null;
		this.DoGraphs = null;
		this.GraphsOnTop = null;
		this.session = null;
		CFunctions.cleanUpArr(this.errors);
		CFunctions.cleanUpArr(this.IDs);
		CFunctions.cleanUpVector(this.Number);
		CFunctions.cleanUpVector(this.Type);
		CFunctions.cleanUpVector(this.HardwareState);
		CFunctions.cleanUpVector(this.ServiceMode);
		CFunctions.cleanUpVector(this.DisabledStatus);
		CFunctions.cleanUpVector(this.ConfigName);
		CFunctions.cleanUpVector(this.ConfigSpeed);
		CFunctions.cleanUpVector(this.ActiveSpeed);
		CFunctions.cleanUpVector(this.MacAddrActive);
		CFunctions.cleanUpVector(this.MacAddrBurntIn);
		CFunctions.cleanUpVector(this.UserData);
		CFunctions.cleanUpVector(this.OutPackets);
		CFunctions.cleanUpVector(this.InPackets);
		CFunctions.cleanUpVector(this.InGroupFrames);
		CFunctions.cleanUpVector(this.InBroadCastFrames);
		CFunctions.cleanUpVector(this.Name);
		CFunctions.cleanUpVector(this.UnknownIPFrames);
		CFunctions.cleanUpVector(this.GroupMacAddrs);
		this.OutPacketsGraphLabel = null;
		CFunctions.cleanUpVector(this.OutPacketsGraphIndex);
		CFunctions.cleanUpArr(this.OutPacketsValueList);
		this.InPacketsGraphLabel = null;
		CFunctions.cleanUpVector(this.InPacketsGraphIndex);
		CFunctions.cleanUpArr(this.InPacketsValueList);
		this.GroupFramesGraphLabel = null;
		CFunctions.cleanUpVector(this.GroupFramesGraphIndex);
		CFunctions.cleanUpArr(this.GroupFramesValueList);
		this.BroadcastGraphLabel = null;
		CFunctions.cleanUpVector(this.BroadcastGraphIndex);
		CFunctions.cleanUpArr(this.BroadcastValueList);
		this.UnknownIPGraphLabel = null;
		CFunctions.cleanUpVector(this.UnknownIPGraphIndex);
		CFunctions.cleanUpArr(this.UnknownIPValueList);
		CFunctions.cleanUpArr(this.ValueLabel);
		CFunctions.cleanUpArr(this.SeriesLabels);
	}

	private static String escapeHtml(String s) {
		// Replaces the five HTML-special characters with entities, so a<b&c becomes a&lt;b&amp;c;
		// other characters pass through. s must not be null.
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private String decodeHardwareState(String inState) {
		// Maps states 2, 3 and 4 to localized names. Non-numeric input parses as 0 and, like any
		// other number, yields unknown.
		int inStateInt = 0;
		try {
			inStateInt = Integer.parseInt(inState);
		} catch (NumberFormatException e) {
		}

		switch (inStateInt) {
		case 2:
			return (String) resourceTable.get("linkFailure");
		case 3:
			return (String) resourceTable.get("disabled");
		case 4:
			return (String) resourceTable.get("enabled");
		}
		return (String) resourceTable.get("unknown");
	}

	private String decodeConfigSpeed(String inSpeed) {
		// Indexes an eight-entry table by the numeric code, where slots 5 and 6 are also unknown.
		// Non-numeric input and codes above 7 fall back to slot 0, so "4" gives fullDuplex100MB
		// while "9" gives autoNegotiate.
		String outString = (String) resourceTable.get("unknown");
		String[] Speeds = null;
		Speeds = new String[8];
		Speeds[0] = (String) resourceTable.get("autoNegotiate");
		Speeds[1] = (String) resourceTable.get("halfDuplex10MB");
		Speeds[2] = (String) resourceTable.get("fullDuplex10MB");
		Speeds[3] = (String) resourceTable.get("halfDuplex100MB");
		Speeds[4] = (String) resourceTable.get("fullDuplex100MB");
		Speeds[5] = (String) resourceTable.get("unknown");
		Speeds[6] = (String) resourceTable.get("unknown");
		Speeds[7] = (String) resourceTable.get("fullDuplex1000MB");
		int inSpeedInt = 0;
		try {
			inSpeedInt = Integer.parseInt(inSpeed);
		} catch (NumberFormatException e) {
		}
		if (inSpeedInt > 7) {
			inSpeedInt = 0;
		}

		outString = Speeds[inSpeedInt];

		return outString;
	}

	public String localizeDouble(String strDouble) {
		// Formats a numeric string with the bundle's locale. Input that does not parse, such as
		// "n/a", is returned unchanged.
		NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());

		String localDouble = "";

		try {
			double dbl = Double.parseDouble(strDouble);

			localDouble = numberFormatter.format(dbl);
		} catch (Exception e) {
			localDouble = strDouble;
		}

		return localDouble;
	}
}
