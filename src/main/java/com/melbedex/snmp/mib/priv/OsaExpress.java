/*
 * Walks one SNMP table on a network element with chained get-next requests and renders its columns
 * as three HTML tables, with optional 1-minute utilization graphs. The constructor opens a remote
 * session from the community string and the timeout and retry values stored in the HTTP session.
 * getMib seeds the walk with the table prefix, clears old trend entries and sends the first
 * request, then polls every 200 ms until a callback sets gotAll or gotErr. Each in-table varbind
 * sends the next request and is filed into a per-column Vector by its column number. getMib then
 * turns the 1-minute columns into trend values, and createPage builds the page, or an error page
 * from the two-element errors array.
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
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class processes the OSA Express MIB
 */
public class OsaExpress implements SnmpCustomer {

	//Resources
	private static Hashtable resourceTable = new Hashtable();
	private static String[] propsFiles = { "resources.com.melbedex.snmp.SNMPPrivateMib","Images"};
	private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable,propsFiles);
	/**
	 * Static initializers run in source order, so this lookup sees whatever the bundle constructor
	 * on the previous line has put into resourceTable.
	 */
	private static String title = (String) resourceTable.get("osaExpressTitle");


	/* Primary OID of the MIB */
	private static final String OSAPrefix = "1.3.6.1.4.1.2.6.19.2.2.10.1.1";

	/* Secondary OIDs within the MIB */
	private static final String OSAChannelNumber = "1";
	/**
	 * Column numbers are compared as text against the first arc after the table prefix in
	 * deliverSuccessfulOrder.
	 */
	private static final String OSAChannelType = "2";
	private static final String OSAChannelSubtype = "3";
	private static final String OSAChannelMode = "4";
	private static final String OSAChannelState = "5";
	private static final String OSAChannelShared = "6";
	private static final String OSAChannelNumPorts = "7";
	/**
	 * No constant exists for column 8, so values from that column are fetched during the walk but
	 * match no branch and are dropped.
	 */
	private static final String OSAChannelCUNumber = "9";
	private static final String OSAChannelCodeLevel = "10";
	private static final String OSAChannelCurLPARName = "11";
	private static final String OSAChannelCurLPARNum = "12";
	private static final String OSAChannelManLPARName = "13";
	private static final String OSAChannelManLPARNum = "14";
	private static final String OSAChannelPCIBusUtil1Min = "15";
	private static final String OSAChannelProcessorUtil1Min = "16";
	private static final String OSAChannelPCIBusUtil5Min = "17";
	private static final String OSAChannelProcessorUtil5Min = "18";
	private static final String OSAChannelPCIBusUtilHour = "19";
	private static final String OSAChannelProcessorUtilHour = "20";

	/* SNMP Session */
	public static SnmpService m_service;
	public static SnmpServiceConfiguration m_serviceConfiguration;
	private static String [] m_szLastOID;  
	/**
	 * Order number handed to placeGetNextOrder; it starts at 1 and is replaced by whatever each
	 * call returns.
	 */
	private int m_iOrderNumStart;
	/**
	 * Counts delivered varbinds; being static, it is one counter for all instances, and every
	 * constructor resets it to 0.
	 */
	private static int m_recd = 0;
	public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
	public SnmpOrderInfo m_orderinfo;

	/* General MIB Variables */
	private String host = null;
	/**
	 * Set once any varbind inside the table arrives; createPage turns its absence into a no-data
	 * error.
	 */
	private boolean gotOne = false;
	private String DoGraphs = null;
	private String GraphsOnTop = null;
	private String doChanges = null;
	private String company = null;
	private HttpSession session = null;
	private HttpServletResponse response = null;
	/**
	 * getMib busy-waits until one of these two flags is set by the SNMP callbacks.
	 */
	public boolean gotAll = false;
	public boolean gotErr = false;
	/**
	 * Two-element message array filled by the CErrors helpers and later passed as errors[0] and
	 * errors[1] to formatError.
	 */
	public String[] errors = null;  

	/* MIB OIDs with Inner Index */
	private String[] IDs = null;  

	/* MIB Variables */
	private Vector Number=new Vector();
	/**
	 * Like Number above, each column Vector holds values in arrival order, and createPage pairs
	 * them by position, so row k is built from the k-th element of every column.
	 */
	private Vector Type = new Vector();
	private Vector Subtype = new Vector();
	private Vector Mode = new Vector();
	private Vector State = new Vector();
	private Vector Shared = new Vector();
	private Vector NumPorts= new Vector();
	private Vector CUNumber = new Vector();
	private Vector CodeLevel = new Vector();
	private Vector CurLPARName = new Vector();
	private Vector CurLPARNum = new Vector();
	private Vector ManLPARName = new Vector();
	private Vector ManLPARNum = new Vector();
	private Vector PCIBusUtil1Min = new Vector();
	private Vector ProcessorUtil1Min = new Vector();
	private Vector PCIBusUtil5Min = new Vector();
	private Vector ProcessorUtil5Min = new Vector();
	private Vector PCIBusUtilHour = new Vector();
	private Vector ProcessorUtilHour = new Vector();

	/* Graph Variables */
	private int PCI1BusNumInGraph = 0;
	private String PCI1BusGraphLabel = "";
	/**
	 * Inner-index suffix recorded next to each 1-minute PCI bus value, so element j here belongs
	 * to element j of PCIBusUtil1Min and builds per-row keys such as "SNMP.OSAPCI1Bus" plus the
	 * index.
	 */
	private Vector pci1BusGraphIndex=new Vector();
	/**
	 * Per-row trend values written by getMib and handed to the PCI bus graph.
	 */
	private String[] PCI1BusValueList = null;
	private int CPU1NumInGraph = 0;
	private String CPU1GraphLabel = "";
	private Vector cpu1GraphIndex=new Vector();
	private String[] CPU1ValueList = null;
	/**
	 * Out-parameter for getTrendValue: slot 0 receives the graph label and slot 1 the row's value.
	 */
	private String[] ValueLabel = null;
	/**
	 * Channel numbers per row, filled by createPage and used as graph series names.
	 */
	private String[] SeriesLabels = null;

	/**
	 * Constructs and initializes SNMP session
	 *
	 * @param response - HttpServletResponse
	 * @param host - IP or host name of network element
	 * @param community - SNMP read community string
	 * @param session - HttpSession
	 * @param DoGraphs - Graph data
	 * @param GraphsOnTop - Display graphs on top
	 * @param doChanges - Graph changes
	 */
	public OsaExpress(HttpServletResponse response,String host, String community, HttpSession session, String DoGraphs, String GraphsOnTop,String doChanges) { 

		this.host = host;
		this.DoGraphs = DoGraphs;
		this.GraphsOnTop = GraphsOnTop;
		this.doChanges = doChanges;
		this.session = session;
		this.response = response;

		// The Company attribute must be present in the session, since toString is called on it
		// directly.
		company = session.getAttribute("Company").toString();
		// Defaults stay when an attribute is missing or not numeric; if the timeout parses but the
		// retry count does not, the parsed timeout is kept and retries remain 3.
		int timeOutValue = 30;
		int numOfRetries = 3;
		try {
			timeOutValue = Integer.parseInt(session.getAttribute("SnmpTimeOutValue").toString());
			numOfRetries = Integer.parseInt(session.getAttribute("SnmpNumOfRetries").toString());
		} catch (Exception nfe) {
			// Ignore - default values are set
		}
		// Sized for the two strings every CErrors helper fills and formatError reads.
		errors = new String[2];
		// Set-up for the SNMP Interface
		m_orderinfo = new SnmpOrderInfo( (int) timeOutValue, (int) numOfRetries, 0L );    
		// Resets the shared static counter for the walk this instance is about to run.
		m_recd = 0;
		m_iOrderNumStart = 1;
		try {
			// m_service is static, so the most recently constructed instance sets the service
			// every instance then uses in getNext.
			m_service = SnmpLocalInterfaces.getService();
			SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);
			serviceConfig.setBufferDelay(100);
			// The community string is the only credential; the second argument is passed as an
			// empty string.
			CSMSecurityInfo secInfo = new CSMSecurityInfo(community,"");
			SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();
			// Port 161 is the standard SNMP agent port; on any of the exceptions below the session
			// stays null and gotErr is set, so getMib stops waiting at once and returns the error
			// page.
			m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host,161,0,secInfo);
		} catch (SocketException e){
			CErrors.socketError(errors,host);
			gotErr = true;
		} catch (UnknownHostException ue){
			CErrors.unknownHostError(errors,host);
			gotErr = true;
		} catch (SnmpSecurityException se){
			CErrors.snmpExceptionError(errors,host);
			gotErr = true;
		}

		// Setting up Graph Arrays
		PCI1BusValueList = new String[1000];
		// Each of these has room for 1000 rows; ValueLabel needs only label and value slots.
		CPU1ValueList = new String[1000];
		ValueLabel = new String[2];  
		SeriesLabels = new String[1000];  
	} 

	/** Get next mib data */
	public void getNext() {
		try {
			// Requests the OID after IDs[0] with this object as the callback receiver; any
			// exception is printed and swallowed, and no flag is set here.
			m_iOrderNumStart = m_service.placeGetNextOrder(m_cSnmpRemoteAuthoritativeSession, m_orderinfo, false,IDs,this,m_iOrderNumStart);
		} catch (Exception e){
			System.out.println("Socket error");
		}
	} 

	/**
	 * callback called by SNMP when SNMP query successfully completes
	 *
	 * @param iOrderNum
	 * @param vb
	 */
	public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb){
		String newvalue = vb.getStringValue();
		// OID of the returned varbind is the name the walk reached; it decides both in-table
		// membership and the column.
		m_recd++;
		String OID = vb.getName();

		// First, make sure we haven't gotten out past this SNMP Table
		int EndLen = OSAPrefix.length();
		// Clamps the cut length so substring cannot overrun a short OID; with the 29-character
		// prefix, a returned "1.3.6.1.2" is cut at 9 characters, fails the prefix match and ends
		// the walk.
		if (EndLen > OID.length()) {
			EndLen = OID.length();
		} 
		String OIDprefix = OID.substring(0,EndLen);

		// Now, we need to see if this was the last record on the table
		// If the oid prefixes don't match, then this is not part of
		// this SNMP Table, so we must not do a getNext()

		if ((utilityLocaleBundle.compareTo(OIDprefix,OSAPrefix) == 0) && 
			(utilityLocaleBundle.compareTo(IDs[0],vb.getName()) != 0)) {
			// Accepted only when the OID lies under the prefix and differs from the one just
			// requested; a repeated name counts as the end of the walk, so the same OID is not
			// requested forever.
			IDs[0] = vb.getName();  
			// The next request is placed before this value is stored, using the IDs[0] just
			// updated.
			getNext();
			// We need to split-out the primary, secondary, and inner OIDs
			int n = OID.indexOf(".",EndLen +1);
			String Entry = OID.substring(EndLen +1,n);
			String curIndex = OID.substring(n +1,OID.length());
			gotOne = true;
			// Now, lets add our variable to the appropriate array
			if (utilityLocaleBundle.compareTo(Entry,OSAChannelNumber) == 0) {
				Number.addElement(newvalue);
			}
			if (utilityLocaleBundle.compareTo(Entry,OSAChannelType) == 0) {
				// Only "16" and "17" map to mode names; any other code keeps the unknown text.
				String outtemp = (String) resourceTable.get("unknown");
				if (utilityLocaleBundle.compareTo(newvalue,"16") == 0) {
					outtemp = (String) resourceTable.get("nonQDIOmode");
				} 
				if (utilityLocaleBundle.compareTo(newvalue,"17") == 0) {
					outtemp = (String) resourceTable.get("qDIOmode");
				} 
				Type.addElement(outtemp);
			}
			if (utilityLocaleBundle.compareTo(Entry,OSAChannelSubtype) == 0) {
				String outtemp = decodeSubType(newvalue);
				Subtype.addElement(outtemp);
			}
			if (utilityLocaleBundle.compareTo(Entry,OSAChannelMode) == 0) {
				String outtemp = decodeMode(newvalue);
				Mode.addElement(outtemp);
			}
			if (utilityLocaleBundle.compareTo(Entry,OSAChannelState) == 0) {
				// Only codes "1", "3" and "5" have names; every other code stays unknown.
				String outtemp = (String) resourceTable.get("unknown");
				if (utilityLocaleBundle.compareTo(newvalue,"1") == 0) {
					outtemp = (String) resourceTable.get("online");
				} 
				if (utilityLocaleBundle.compareTo(newvalue,"3") == 0) {
					outtemp = (String) resourceTable.get("notInstalled");
				} 
				if (utilityLocaleBundle.compareTo(newvalue,"5") == 0) {
					outtemp = (String) resourceTable.get("offline");
				} 
				State.addElement(outtemp);
			}
			if (utilityLocaleBundle.compareTo(Entry,OSAChannelShared) == 0) {
				Shared.addElement(newvalue);
			}
			if (utilityLocaleBundle.compareTo(Entry,OSAChannelNumPorts) == 0) {
				NumPorts.addElement(newvalue);
			}
			if (utilityLocaleBundle.compareTo(Entry,OSAChannelCUNumber) == 0) {
				CUNumber.addElement(newvalue);
			}
			if (utilityLocaleBundle.compareTo(Entry,OSAChannelCodeLevel) == 0) {
				CodeLevel.addElement(newvalue);
			}
			if (utilityLocaleBundle.compareTo(Entry,OSAChannelCurLPARName) == 0) {
				CurLPARName.addElement(newvalue);
			}
			if (utilityLocaleBundle.compareTo(Entry,OSAChannelCurLPARNum) == 0) {
				CurLPARNum.addElement(newvalue);
			}
			if (utilityLocaleBundle.compareTo(Entry,OSAChannelManLPARName) == 0) {
				ManLPARName.addElement(newvalue);
			}
			if (utilityLocaleBundle.compareTo(Entry,OSAChannelManLPARNum) == 0) {
				ManLPARNum.addElement(newvalue);
			}
			if (utilityLocaleBundle.compareTo(Entry,OSAChannelPCIBusUtil1Min) == 0) {
				// Blank or space-led 1-minute values become "0" so trend handling always gets a
				// number, and the row index is stored beside it to keep both Vectors aligned.
				if ((newvalue.length() == 0) || Character.isSpaceChar(newvalue.charAt(0))) { 
					newvalue = "0";
				}
				PCIBusUtil1Min.addElement(newvalue);
				pci1BusGraphIndex.addElement(curIndex);
			}
			if (utilityLocaleBundle.compareTo(Entry,OSAChannelProcessorUtil1Min) == 0) {
				// Same rule as the PCI bus column, keeping cpu1GraphIndex aligned with
				// ProcessorUtil1Min.
				if ((newvalue.length() == 0) || Character.isSpaceChar(newvalue.charAt(0))) { 
					newvalue = "0";
				}
				ProcessorUtil1Min.addElement(newvalue);
				cpu1GraphIndex.addElement(curIndex);
			}
			if (utilityLocaleBundle.compareTo(Entry,OSAChannelPCIBusUtil5Min) == 0) {
				// The 5-minute and hourly values are stored as received; createPage turns blanks
				// into empty cells.
				PCIBusUtil5Min.addElement(newvalue);
			}
			if (utilityLocaleBundle.compareTo(Entry,OSAChannelProcessorUtil5Min) == 0) {
				ProcessorUtil5Min.addElement(newvalue);
			}
			if (utilityLocaleBundle.compareTo(Entry,OSAChannelPCIBusUtilHour) == 0) {
				PCIBusUtilHour.addElement(newvalue);
			}
			if (utilityLocaleBundle.compareTo(Entry,OSAChannelProcessorUtilHour) == 0) {
				ProcessorUtilHour.addElement(newvalue);
			}
		} else {
			// Reached by the first OID outside the prefix or a repeated OID; no further request is
			// placed, which finishes the walk.
			gotAll = true;
		}
	}

	/**
	 * callback called by SNMP when SNMP query fails
	 *
	 * @param iOrderNum
	 * @param iErrorStatus
	 */
	public void deliverFailedOrder(int iOrderNum, int iErrorStatus) { 	
		// Status 112 is reported through the timeout message; every other status goes to the
		// generic error with the order number and the OID last requested, which is IDs[0] unless
		// m_szLastOID is set.
		switch (iErrorStatus){
		  case 112: 
			 CErrors.snmpTimeoutError(errors,SnmpConstants.errorIDToString(iErrorStatus));
			 break;
		  default: CErrors.snmpError(errors,SnmpConstants.errorIDToString(iErrorStatus),iOrderNum,(m_szLastOID != null) ? m_szLastOID[0] : IDs[0]); 
			break;
		}    
		// Setting gotErr releases the wait loop in getMib, which then builds the error page.
		gotErr = true;
	} 

	/** 
	 * Builds StringBuffer by pulling together data in the format of the request
	 * @return StringBuffer with MIB data
	 */
	public StringBuffer createPage() {
		// Base holds channel attributes, OSASf the LPAR names and numbers, and Load the
		// utilization figures; all three are assembled row by row in one pass.
		StringBuffer page = new StringBuffer();
		StringBuffer Base = new StringBuffer();
		StringBuffer Load = new StringBuffer();
		StringBuffer OSASf = new StringBuffer();
		// Declared outside the loop so that afterwards it equals Number.size() and becomes the
		// graph series count.
		int k = 0;
		// Rows are counted by the Number column; when it is empty the three tables remain empty
		// buffers.
		if (!Number.isEmpty()) {
			// Build the Top of the page
			CFunctions.getCurrentTime();
			// The only difference between the two calls is the graph flag passed to the menu
			// setup.
			if (utilityLocaleBundle.compareTo(DoGraphs,"on") == 0) {
				Menu.setupSNMP(response,host,session,title,"1.9",false,true,"",page);
			} else {
				Menu.setupSNMP(response,host,session,title,"1.9",false,false,"",page);
			}
			// Create the Logo image
			if (utilityLocaleBundle.compareTo(DoGraphs,"on") == 0) {
				// Tries the PCI bus graph's logo first and falls back to the CPU graph's logo when
				// that comes back empty.
				String Logo = GFunctions.getLogo("1.9.PCI1Bus",title,session);
				if (Logo.length() == 0) {
					Logo = GFunctions.getLogo("1.9.CPU1",title,session);
				} 
				page.append(Logo);
			}
			Base.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
			OSASf.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
			OSASf.append("<caption align=left><b>" + (String) resourceTable.get("osaExpressSFLPARNames") + "</b></caption>");
			Load.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
			Load.append("<caption align=left><b>" + (String) resourceTable.get("pciBusProcessorLoad") + "</b></caption>");

			Base.append("<th><small>" + (String) resourceTable.get("channel") + "</small></th>");
			Base.append("<th><small>" + (String) resourceTable.get("type") + "</small></th>");
			Base.append("<th><small>" + (String) resourceTable.get("subtype") + "</small></th>");
			Base.append("<th><small>" + (String) resourceTable.get("mode") + "</small></th>");
			Base.append("<th><small>" + (String) resourceTable.get("state") + "</small></th>");
			Base.append("<th><small>" + (String) resourceTable.get("shared") + "</small></th>");
			Base.append("<th><small>" + (String) resourceTable.get("numPorts") + "</small></th>");
			Base.append("<th><small>" + (String) resourceTable.get("cuNumber") + "</small></th>");
			Base.append("<th><small>" + (String) resourceTable.get("codeLevel") + "</small></th>");
			Base.append("<tr>");

			OSASf.append("<th><small>" + (String) resourceTable.get("channel") + "</small></th>");
			OSASf.append("<th><small>" + (String) resourceTable.get("currentLPARName") + "</small></th>");
			OSASf.append("<th><small>" + (String) resourceTable.get("currentLPARNumber") + "</small></th>");
			OSASf.append("<th><small>" + (String) resourceTable.get("managingLPARName") + "</small></th>");
			OSASf.append("<th><small>" + (String) resourceTable.get("managingLPARNumber") + "</small></th>");
			OSASf.append("<tr>");

			Load.append("<th><small>" + (String) resourceTable.get("channel") + "</small></th>");
			Load.append("<th><small>" + (String) resourceTable.get("pciBusLoad1Minute") + "</small></th>");
			Load.append("<th><small>" + (String) resourceTable.get("pciBusLoad5Minutes") + "</small></th>");
			Load.append("<th><small>" + (String) resourceTable.get("pciBusLoad60Minutes") + "</small></th>");
			Load.append("<th><small>" + (String) resourceTable.get("processorLoad1Minute") + "</small></th>");
			Load.append("<th><small>" + (String) resourceTable.get("processorLoad5Minutes") + "</small></th>");
			Load.append("<th><small>" + (String) resourceTable.get("processorLoad60Minutes") + "</small></th>");
			Load.append("<tr>");

			String tempStr = null;
			// A column with fewer elements than Number makes elementAt throw
			// ArrayIndexOutOfBoundsException, caught per cell so a blank cell keeps later columns
			// in place.
			for(k = 0;k < Number.size(); k++) {
				try {
					// The escaped channel number goes into all three tables and also names the
					// graph series for this row.
					tempStr = escapeHtml(Number.elementAt(k).toString());
					if ((tempStr.length() == 0) || (Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = "&nbsp;";
					}
					Base.append("<td><small>" + tempStr + "</small></td>");  
					OSASf.append("<td><small>" + tempStr + "</small></td>");
					Load.append("<td><small>" + tempStr + "</small></td>");
					SeriesLabels[k] = tempStr.toString();
				} catch (ArrayIndexOutOfBoundsException e) {
					Base.append("<td>&nbsp;</td>");    	
					OSASf.append("<td>&nbsp;</td>");
					Load.append("<td>&nbsp;</td>");
				}
				try {
					// Type, Subtype, Mode and State hold resource-table text chosen in
					// deliverSuccessfulOrder, so they are written without escapeHtml.
					tempStr = Type.elementAt(k).toString();
					if ((tempStr.length() == 0) || (Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = "&nbsp;";
					}     
					Base.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Base.append("<td>&nbsp;</td>");    	
				}
				try {
					tempStr = Subtype.elementAt(k).toString();
					if ((tempStr.length() == 0) || (Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = "&nbsp;";
					} 
					Base.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Base.append("<td>&nbsp;</td>");    	
				}
				try {
					tempStr = Mode.elementAt(k).toString();
					if ((tempStr.length() == 0) || (Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = "&nbsp;";
					} 
					Base.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Base.append("<td>&nbsp;</td>");    	
				}
				try {
					tempStr = State.elementAt(k).toString();
					if ((tempStr.length() == 0) || (Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = "&nbsp;";
					} 
					Base.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Base.append("<td>&nbsp;</td>");
				}
				try {
					// Shared and port counts go through localizeDouble, so numeric text is shown
					// in the bundle locale's number format.
					tempStr = escapeHtml(Shared.elementAt(k).toString());
					if ((tempStr.length() != 0) && (!Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = localizeDouble(tempStr);
					} else {
						tempStr = "&nbsp;";
					} 
					Base.append("<td><small>" + tempStr + "</small></td>");  
				} catch (ArrayIndexOutOfBoundsException e) {
					Base.append("<td>&nbsp;</td>");
				}
				try {
					tempStr = escapeHtml(NumPorts.elementAt(k).toString());
					if ((tempStr.length() != 0) && (!Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = localizeDouble(tempStr);
					} else {
						tempStr = "&nbsp;";
					} 
					Base.append("<td><small>" + tempStr + "</small></td>");  
				} catch (ArrayIndexOutOfBoundsException e) {
					Base.append("<td>&nbsp;</td>");    	
				}
				try {
					// A decoded value equal to "&nbsp;" is written as is; any other result is
					// escaped first.
					String inCU = SnmpFunctions.decodeHexOctet(CUNumber.elementAt(k).toString());
					if (utilityLocaleBundle.compareTo(inCU,"&nbsp;") != 0) {
						inCU = escapeHtml(inCU);
					}
					Base.append("<td><small>" + inCU + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Base.append("<td>&nbsp;</td>");
				}
				try {
					String temp = CodeLevel.elementAt(k).toString();
					String inCode = SnmpFunctions.decodeHexOctet(temp);
					if (utilityLocaleBundle.compareTo(inCode,"&nbsp;") != 0) {
						// The decoded code level gets a dot before its last two characters: "0123"
						// becomes "01.23", while a one-character value such as "7" keeps n at 1
						// and shows "7.".
						int n = inCode.length();
						if (n > 2) { 
							n = n - 2;
						}
						String CodeFirst = inCode.substring(0,n);
						String CodeSecond = inCode.substring(n,inCode.length());
						Base.append("<td><small>" + escapeHtml(CodeFirst) + "." + escapeHtml(CodeSecond) + "</small></td>");
					} else {
						Base.append("<td><small>" + inCode + "</small></td>");
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					Base.append("<td>&nbsp;</td>");
				}
				try {
					tempStr = escapeHtml(CurLPARName.elementAt(k).toString());
					if ((tempStr.length() == 0) || (Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = "&nbsp;";
					}
					OSASf.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					OSASf.append("<td>&nbsp;</td>"); 	
				}
				try {
					tempStr = escapeHtml(CurLPARNum.elementAt(k).toString());
					if ((tempStr.length() == 0) || (Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = "&nbsp;";
					} 
					OSASf.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					OSASf.append("<td>&nbsp;</td>"); 	
				}
				try {
					tempStr = escapeHtml(ManLPARName.elementAt(k).toString());
					if ((tempStr.length() == 0) || (Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = "&nbsp;";
					} 
					OSASf.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					OSASf.append("<td>&nbsp;</td>");  	
				}
				try {
					tempStr = escapeHtml(ManLPARNum.elementAt(k).toString());
					if ((tempStr.length() == 0) || (Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = "&nbsp;";
					} 
					OSASf.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					OSASf.append("<td>&nbsp;</td>");  	
				}
				try {
					tempStr = escapeHtml(PCIBusUtil1Min.elementAt(k).toString());
					// With change display on, getChanges replaces the raw value using this row's
					// session key; the index comes from pci1BusGraphIndex at the same position.
					if (utilityLocaleBundle.compareTo(doChanges,"on") == 0) {  
						tempStr = GFunctions.getChanges("SNMP.OSAPCI1Bus" + pci1BusGraphIndex.elementAt(k).toString(),tempStr,session);
					}
					if ((tempStr.length() == 0) || (Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = "&nbsp;";
					} else {
						tempStr = localizeDouble(tempStr); 
					} 
					Load.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Load.append("<td>&nbsp;</td>");
				}
				try {
					// The 5-minute and hourly PCI bus columns skip change handling and are only
					// localized or blanked.
					tempStr = escapeHtml(PCIBusUtil5Min.elementAt(k).toString());
					if ((tempStr.length() != 0) && (!Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = localizeDouble(tempStr);
					} else {
						tempStr = "&nbsp;";
					} 
					Load.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Load.append("<td>&nbsp;</td>");
				}
				try {
					tempStr = escapeHtml(PCIBusUtilHour.elementAt(k).toString());
					if ((tempStr.length() != 0) && (!Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = localizeDouble(tempStr);
					} else {
						tempStr = "&nbsp;";
					} 
					Load.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Load.append("<td>&nbsp;</td>");
				}
				try {
					tempStr = escapeHtml(ProcessorUtil1Min.elementAt(k).toString());
					// Same change handling as the PCI bus column, keyed by "SNMP.OSACPU1" plus the
					// row index.
					if (utilityLocaleBundle.compareTo(doChanges,"on") == 0) {  
						tempStr = GFunctions.getChanges("SNMP.OSACPU1" + cpu1GraphIndex.elementAt(k).toString(),tempStr,session);
					}
					if ((tempStr.length() != 0) && (!Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = localizeDouble(tempStr);
					} else {
						tempStr = "&nbsp;";
					} 
					Load.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Load.append("<td>&nbsp;</td>");
				}
				try {
					tempStr = escapeHtml(ProcessorUtil5Min.elementAt(k).toString());
					if ((tempStr.length() != 0) && (!Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = localizeDouble(tempStr);
					} else {
						tempStr = "&nbsp;";
					} 
					Load.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Load.append("<td>&nbsp;</td>");
				}
				try {
					tempStr = escapeHtml(ProcessorUtilHour.elementAt(k).toString());
					if ((tempStr.length() != 0) && (!Character.isSpaceChar(tempStr.charAt(0)))) {
						tempStr = localizeDouble(tempStr);
					} else {
						tempStr = "&nbsp;";
					}
					Load.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Load.append("<td>&nbsp;</td>");
				}
				// Each row of all three tables is closed together, so the tables keep one row per
				// channel.
				Base.append("</tr>");
				OSASf.append("</tr>");
				Load.append("</tr>");
			}
			Base.append("</table></center>");
			OSASf.append("</table></center>");
			Load.append("</table></center>");
		} 
		StringBuffer GPage1 = new StringBuffer();
		StringBuffer GPage2 = new StringBuffer();
		if (utilityLocaleBundle.compareTo(DoGraphs,"on") == 0) {
			// Get Default Graph Values
			String DefaultHeight = "350";
			String DefaultFormat = "No";
			String DefaultWidth = "300";
			String DefaultType = "Bar";
			// Set Default Values into Session      
			session.setAttribute("Graph-Height",DefaultHeight);
			session.setAttribute("Graph-Width",DefaultWidth);
			session.setAttribute("Graph-Type",DefaultType);
			session.setAttribute("Graph-Format",DefaultFormat);
			// Limit the graphs to at most 10 series
			if (k > 10) {
				k = 10;
			} 

			// Now Build the graphs containing MIB data
			String[] Hidden = null;
			Hidden = new String[100];
			// Names of hidden reports go into the 100-slot Hidden array; a hidden graph leaves its
			// GPage buffer empty.
			int NumHidden = GFunctions.getAllHiddenReports("1.9",session,Hidden);
			boolean HideIt = GFunctions.hideGraph("1.9.PCI1Bus",NumHidden,session,Hidden);
			if (!HideIt) {
				GPage1 = GFunctions.getMultSeriesGraph("1.9.PCI1Bus",PCI1BusNumInGraph,PCI1BusGraphLabel,(String) resourceTable.get("pciBusLoad1Minute"),(String) resourceTable.get("percentUsed"),SeriesLabels,PCI1BusValueList,session,DefaultType,DefaultHeight,DefaultWidth,DefaultFormat,k);
			}
			HideIt = GFunctions.hideGraph("1.9.CPU1",NumHidden,session,Hidden);
			if (!HideIt) {
				GPage2 = GFunctions.getMultSeriesGraph("1.9.CPU1",CPU1NumInGraph,CPU1GraphLabel,(String) resourceTable.get("processorUtilization1Minute"),(String) resourceTable.get("percentUsed"),SeriesLabels,CPU1ValueList,session,DefaultType,DefaultHeight,DefaultWidth,DefaultFormat,k);
			}
		}
		// A walk that ended without a single in-table varbind still produces an error page.
		if (!gotOne) {
			CErrors.noMibDataFound(errors);
			gotErr = true;
		} 
		if (gotErr) { 
			// The error page starts a new buffer, dropping the menu and tables built above.
			page = new StringBuffer("<html><body>");
			Menu.setupSNMP(response,null,session,title,"SNMP.",false,false,null,page);
			page.append(CErrors.formatError(errors[0],errors[1],"300",company));
		} else {
			// We need to format the OUTPUT page
			// Let's start with the display at the top
			if (utilityLocaleBundle.compareTo(GraphsOnTop,"off") == 0) {
				if (utilityLocaleBundle.compareTo(DoGraphs,"on") == 0) {	
					page.append("<A name=Top> </A>");
					page.append("<A href=#Bottom>" + (String) resourceTable.get("graphs") + "</a><br>");
				}
				page.append(Base + "<br>");
				page.append(OSASf + "<br>");
				page.append(Load + "<br>");
			}
			// Create the link to Top for the Report on bottom scenario
			if (utilityLocaleBundle.compareTo(GraphsOnTop,"off") != 0) {
				if (utilityLocaleBundle.compareTo(DoGraphs,"on") == 0) {		
					page.append("<A name=Top> </A>");
					page.append("<A href=#Bottom>" + (String) resourceTable.get("report") + "</a><br>");
				}
			}
			// Setup and display graphs
			if (utilityLocaleBundle.compareTo(GraphsOnTop,"off") == 0) {
				if (utilityLocaleBundle.compareTo(DoGraphs,"on") == 0) {
					page.append("<A name=Bottom> </A>");
					page.append("<A href=#Top>" + (String) resourceTable.get("top") + "</a><br>");
				}
			}
			// Graph buffers are appended in both layouts; when graphs are off or hidden they are
			// empty and add only the centered wrapper.
			page.append(new StringBuffer("<center>" + GPage1));
			page.append(GPage2 + "</center><br>");
			// Now, if the user choose the graphs on top, display the report on bottom
			if (utilityLocaleBundle.compareTo(GraphsOnTop,"off") != 0) {

				page.append("<A name=Bottom> </A>");
				page.append("<A href=#Top>" + (String) resourceTable.get("top") + "</a><br>");
				page.append(Base + "<br>");
				page.append(OSASf + "<br>");
				page.append(Load + "<br>");
			}	
		}
		return page;
	} 

	/**
	 * Prepares to get MIB data from SNMP session
	 */
	public StringBuffer getMib() {
		boolean endIt = false;
		// The walk restarts from the bare prefix on every call.
		IDs = new String[1];
		IDs[0] = OSAPrefix;

		// Let's build an array of all of the historical names for the trend reports
		// We'll use this for clean-up 
		String[] SavedName = null;  
		SavedName = new String[2];  
		SavedName[0] = "SNMP.OSAPCI1Bus";
		SavedName[1] = "SNMP.OSACPU1";
		// Let's setup the historical report names and their previous value names
		// These will be used to clear-out the stored trend fields
		String[] ParmList = null;
		// Only 594 of the 600 slots are used: 2 base names times indexes 1 to 99 times 3 suffixes,
		// for example "SNMP.OSAPCI1Bus1", "SNMP.OSAPCI1Bus1Last" and "SNMP.OSAPCI1Bus1LabelLast".
		ParmList = new String[600];
		int p = 0;
		int indexToDo = 0;
		for (int i = 0; i < 2; i++) {
			for(indexToDo = 1; indexToDo < 100; indexToDo++) {
				ParmList[p] = SavedName[i] + indexToDo;
				p++;
				ParmList[p] = SavedName[i] + indexToDo + "Last";
				p++;
				ParmList[p] = SavedName[i] + indexToDo + "LabelLast";
				p++;
			}
		}

		// Index of the last filled slot, 593, passed on as the list's upper bound.
		indexToDo = p - 1;
		// Now we need to see if we should clear it
		GFunctions.checkRemoveOldTrend("SNMP.Address",host,ParmList,indexToDo,session);
		// Now start it all...
		getNext();
		// The outer loop runs once and returns from inside; it repeats only when an interrupt hits
		// the wait, which re-enters the polling.
		while (!endIt) {
			try {
				while ((gotErr != true) && (gotAll != true)) {
					// Polls every 200 ms; the flags are set by the callbacks, not by this method.
					Thread.sleep(200);
				}
			} catch (InterruptedException insomnia) {
				System.err.println(insomnia.getMessage());
				System.err.flush();
				continue;
			}
			if (!gotErr) {
				// Each row's 1-minute value is turned into a trend value under its own session
				// key; label and series count are overwritten on every row, so the last row's
				// values remain.
				for (int j = 0; j < PCIBusUtil1Min.size(); j++) {
					PCI1BusNumInGraph = GFunctions.getTrendValue("1.9.PCI1Bus","SNMP.OSAPCI1Bus" + (String) pci1BusGraphIndex.elementAt(j),(String) PCIBusUtil1Min.elementAt(j),session,ValueLabel,(utilityLocaleBundle.compareTo(doChanges,"on")== 0));
					PCI1BusGraphLabel = ValueLabel[0];
					PCI1BusValueList[j] = ValueLabel[1];
				}
				for (int j = 0; j < ProcessorUtil1Min.size(); j++) {
					CPU1NumInGraph = GFunctions.getTrendValue("1.9.CPU1","SNMP.OSACPU1" + (String) cpu1GraphIndex.elementAt(j),(String) ProcessorUtil1Min.elementAt(j),session,ValueLabel,(utilityLocaleBundle.compareTo(doChanges,"on")== 0));
					CPU1GraphLabel = ValueLabel[0];
					CPU1ValueList[j] = ValueLabel[1];
				}
			} 
			StringBuffer newpage = new StringBuffer();
			// Create Proper Page Layout
			if (gotErr) {
				newpage = new StringBuffer("<html><body>");
				Menu.setupSNMP(response,null,session,title,"SNMP.",false,false,null,newpage);
				newpage.append(CErrors.formatError(errors[0],errors[1],"300",company));
			} else {
				newpage = createPage();
			}
			// Reset Everything
			gotAll = false;
			endIt = true;  
			return newpage;
		} 
		return null;
	} 

	/** 
	 * Release all resources used by this class.
	 */
	void cleanUpResources() {
		// Nulls host, the option strings and session, which getMib and createPage pass on to
		// helpers, so run this only once the page is produced.
		host = null;
		DoGraphs = null;
		GraphsOnTop = null;
		session = null;
		CFunctions.cleanUpArr(errors);  
		CFunctions.cleanUpArr(IDs);  
		CFunctions.cleanUpVector(Number);
		CFunctions.cleanUpVector(Type);
		CFunctions.cleanUpVector(Subtype);
		CFunctions.cleanUpVector(Mode);
		CFunctions.cleanUpVector(State);
		CFunctions.cleanUpVector(Shared);
		CFunctions.cleanUpVector(NumPorts);
		CFunctions.cleanUpVector(CUNumber);
		CFunctions.cleanUpVector(CodeLevel);
		CFunctions.cleanUpVector(CurLPARName);
		CFunctions.cleanUpVector(CurLPARNum);
		CFunctions.cleanUpVector(ManLPARName);
		CFunctions.cleanUpVector(ManLPARNum);
		CFunctions.cleanUpVector(PCIBusUtil1Min);
		CFunctions.cleanUpVector(ProcessorUtil1Min);
		CFunctions.cleanUpVector(PCIBusUtil5Min);
		CFunctions.cleanUpVector(ProcessorUtil5Min);
		CFunctions.cleanUpVector(PCIBusUtilHour);
		CFunctions.cleanUpVector(ProcessorUtilHour);
		PCI1BusGraphLabel = null;
		CFunctions.cleanUpArr(PCI1BusValueList);
		CPU1GraphLabel = null;
		CFunctions.cleanUpVector(cpu1GraphIndex);
		CFunctions.cleanUpArr(CPU1ValueList);
		CFunctions.cleanUpArr(ValueLabel);
		CFunctions.cleanUpArr(SeriesLabels);
	}

	/**
	 * Decodes the subtype
	 * 
	 * @param String inType
	 * @return String subtype
	 */
	private String decodeSubType(String inType) {
		// Looks the name up by the parsed code; non-numeric text stays 0 and codes above 12 become
		// 0, so "3" gives the fastEthernet text and "40" or "abc" give unknown.
		String outString =(String)resourceTable.get("unknown");
		String[] Types = null;
		Types = new String[13];

		Types[0] = (String) resourceTable.get("unknown");
		Types[1] = (String) resourceTable.get("unknown");
		Types[2] = (String) resourceTable.get("gigabit");
		Types[3] = (String) resourceTable.get("fastEthernet");
		Types[4] = (String) resourceTable.get("atmNative");
		Types[5] = (String) resourceTable.get("atmLANEmulation");
		Types[6] = (String) resourceTable.get("noPortsDefined");
		Types[7] = (String) resourceTable.get("oneLogicalEthernetPort");
		Types[8] = (String) resourceTable.get("oneLogicalTokenRingPort");
		Types[9] = (String) resourceTable.get("twoLogicalEthernetPorts");
		Types[10] = (String) resourceTable.get("twoLogicalTokenRingPorts");
		Types[11] = (String) resourceTable.get("logicalEthernetAndTokenRingPorts");
		Types[12] = (String) resourceTable.get("logicalTokenRingAndEthernetPorts");

		int inTypeInt = 0;
		try {
			inTypeInt = Integer.parseInt(inType);
		} catch (NumberFormatException e) {
			// Not a number - treat as unknown
		}
		if (inTypeInt > 12) { 
			inTypeInt = 0;
		} 
		// Slots 0 and 1 both hold the unknown text, so code 1 reads the same as no code.
		outString = Types[inTypeInt];
		return outString;
	}

	/**
	 * Decodes the mode
	 *
	 * @param String inMode
	 * @return String mode
	 */
	private String decodeMode(String inMode) {
		String outString =(String) resourceTable.get("unknown");
		String[] Mode = null;
		Mode = new String[10];
		Mode[0] = (String) resourceTable.get("unknown");
		Mode[1] = (String) resourceTable.get("nothingConfigured");
		Mode[2] = (String) resourceTable.get("passThruMode");
		Mode[3] = (String) resourceTable.get("snaMode");
		Mode[4] = (String) resourceTable.get("passThruAndSNA");
		Mode[5] = (String) resourceTable.get("atmLEPassThru");
		Mode[6] = (String) resourceTable.get("atmLESNA");
		Mode[7] = (String) resourceTable.get("atmLEPassThruAndSNA");
		Mode[8] = (String) resourceTable.get("atmNative");
		Mode[9] = (String) resourceTable.get("qDIO");

		// Same lookup scheme as decodeSubType with 9 as the highest code: "9" gives the qDIO text,
		// while "12" or "abc" give unknown.
		int inModeInt = 0;
		try {
			inModeInt = Integer.parseInt(inMode);
		} catch (NumberFormatException e) {
			// Not a number - treat as unknown
		}

		if (inModeInt > 9) {
			inModeInt = 0;
		} 
		outString = Mode[inModeInt];
		return outString;
	}

	/**
	 * Localizes the double
	 *
	 * @param String strDouble - double in String format to be formatted
	 * @return String localeDouble - double formatted in the appropriate locale
	 */
	public String localizeDouble(String strDouble) {
		// Uses the bundle's locale, so "12.5" shows as "12,5" where the decimal separator is a
		// comma; NumberFormat keeps at most three fraction digits by default, so "0.12345" shows
		// as "0.123".
		NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());
		String localDouble = "";

		try {
			double dbl = Double.parseDouble(strDouble);
			localDouble = numberFormatter.format(dbl);
		} catch (Exception e) {
			// Text that does not parse, such as a value escapeHtml has already changed, is
			// returned unchanged.
			localDouble = strDouble;
		}
		return localDouble;
	}

	/**
	 * Encodes text for display inside an HTML page
	 *
	 * @param String text - plain text
	 * @return String text with HTML special characters encoded
	 */
	private static String escapeHtml(String text) {
		// Null passes straight through; otherwise the five HTML-special characters are replaced,
		// so "a<b" becomes "a&lt;b".
		if (text == null) {
			return null;
		}
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			  case '&': out.append("&amp;"); break;
			  case '<': out.append("&lt;"); break;
			  case '>': out.append("&gt;"); break;
			  case '"': out.append("&quot;"); break;
			  case '\'': out.append("&#39;"); break;
			  default: out.append(c); break;
			}
		}
		return out.toString();
	}
}
