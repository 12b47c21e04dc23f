/*
 * Walks an SNMP agent's OSA Ethernet port subtree with repeated get-next requests and renders what
 * it collects as four HTML tables for a servlet response. The constructor reads timeout and retry
 * settings from the HTTP session and opens a remote authoritative session on port 161. getMib then
 * starts the walk and polls every 200 ms until the asynchronous callbacks set gotAll or gotErr.
 * Each successful callback records the returned OID as the next starting point, places the next
 * get-next, and appends the decoded value to the Vector for the column named by the OID component
 * after the prefix. createPage reads those Vectors by a shared row index, so row k in every table
 * pairs up the k-th value received for each column.
 */
package com.melbedex.snmp.mib.priv;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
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

//////////////////////////////////////////////////////////////////////
//		Class Attributes for OsaDirectEthernet							//
///////////////////////////////////////////////////////////////////////

/**
 * This class implements the SNMP "get next" approach to retrieving system information. 
 */ 

public class OsaDirectEthernet implements SnmpCustomer {

	/**
	 * Static fields initialize in textual order, so title is read from resourceTable only after
	 * the bundle has been built from it and the two property base names; every instance shares
	 * these localized strings.
	 */
	private static Hashtable resourceTable = new Hashtable();
	private static String[] propsFiles = new String[]{"resources.com.melbedex.snmp.SNMPPrivateMib", "Images"};   
	private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle (resourceTable, propsFiles);
	private static String title = (String) resourceTable.get("osaDirectEthernetTitle");

	

     // constants
	
    private static final String OSAPrefix = "1.3.6.1.4.1.2.6.188.1.4.1";
    /**
     * Column numbers as they appear in the OID component right after OSAPrefix;
     * deliverSuccessfulOrder compares that component with these strings to choose the Vector a
     * value goes to, e.g. prefix + ".7.x" lands in speed.
     */
    private static final String OSAEthPortNumber = "1";
    private static final String OSAEthPortType = "2";
    private static final String OSAEthPortTrafficState = "3";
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
    private static final String OSAEthPortGrpAddrTable = "18";

	
    //a library routine takes care of the Snmp communication details for us
    
    public static SnmpService m_service;
    public static SnmpServiceConfiguration m_serviceConfiguration;
    /**
     * One-element array holding the OID the next get-next starts from; it begins at OSAPrefix and
     * is overwritten with each in-subtree response, and its value is also reported in failure
     * messages.
     */
    private String m_szLastOID[];
    public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
    /**
     * Carries the timeout and retry count chosen in the constructor into every order placed by
     * getNext.
     */
    public SnmpOrderInfo m_orderinfo;
    /**
     * Order number handed to placeGetNextOrder; each call replaces it with the value that call
     * returns.
     */
    private int m_iOrderNumStart;
    /**
     * Incremented once for every successful varbind delivered, including the one that ends the
     * walk.
     */
    private int m_recd = 0;
    
    // instance values
    
	private String host = null;  
	/**
	 * Set by the first response inside the subtree; createPage treats false as "no MIB data" and
	 * shows an error page.
	 */
	private boolean gotOne = false;
	private String company = null;
	private HttpSession session = null;	
	private HttpServletResponse response = null;
	
	/**
	 * Written by the callbacks and polled by getMib: gotAll ends the walk normally, gotErr ends it
	 * with the two texts in errors, which CErrors helpers fill and formatError later shows.
	 */
	public boolean gotAll = false;
	public boolean gotErr = false;
	public String [] errors = null;

	private String [] IDs = null;
	/**
	 * Parallel per-column lists, one entry per port in arrival order; createPage relies on index k
	 * meaning the same port in each list.
	 */
	private Vector number = null;
	private Vector type = null;
	private Vector state = null;
	private Vector serviceMode = null;
	private Vector status = null;
	private Vector configName = null;
	private Vector speed = null;
	private Vector activeSpeed = null;
	private Vector addrActive = null;
	private Vector addrBurntIn = null;
	private Vector userData = null;
	private Vector outPackets = null;
	private Vector inPackets = null;
	private Vector inGroupFrames = null;
	private Vector inBroadcastFrames = null;
	private Vector name = null;
	private Vector unknownIpFrames = null;
	private Vector groupAddrTable = null;
	
	
	
	// constructor
	
    public OsaDirectEthernet(HttpServletResponse response, String host, String community, HttpSession session) {
    	this.host = host;
    	this.session = session;
    	this.response = response;

		// The session must hold a Company attribute; a missing one makes toString throw before any
		// SNMP setup happens.
		company = session.getAttribute("Company").toString();
		// Defaults used when the session lacks the settings or they are not numeric; the exception
		// is swallowed, so if only the retry value fails to parse, the parsed timeout is still
		// kept.
		int timeOutValue = 30;
		int numOfRetries = 3;
		
		try{
			timeOutValue = Integer.parseInt(session.getAttribute("SnmpTimeOutValue").toString());
			numOfRetries = Integer.parseInt(session.getAttribute("SnmpNumOfRetries").toString());
		}catch(Exception nfe){}

		errors = new String[2];
		m_orderinfo = new SnmpOrderInfo(timeOutValue, numOfRetries, 0L);
		
		m_recd = 0;

    	// Start the first Order number at 1.
    	
		m_iOrderNumStart=1;
    	
		// On any of the three caught exceptions the error texts are filled and gotErr is set,
		// leaving the remote session null; getMib then skips the walk and goes straight to the
		// error page.
		try {
			m_service = SnmpLocalInterfaces.getService();
			SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);
			serviceConfig.setBufferDelay(100);
			CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");
    		SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();
			// 161 is the standard SNMP agent port; the community string is passed as the security
			// name for this session.
			m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host, 161, 0, secInfo);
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

		// Starting at the prefix itself makes the first get-next return the first object
		// underneath it.
		m_szLastOID = new String[1];
		m_szLastOID[0] = OSAPrefix;

		// The Vectors are created even after a setup error, so createPage and cleanUpResources
		// never see them as null.
		number = new Vector();
		type = new Vector();
		state = new Vector();
		serviceMode = new Vector();
		status = new Vector();
		configName = new Vector();
		speed = new Vector();
		activeSpeed = new Vector();
		addrActive = new Vector();
		addrBurntIn = new Vector();
		userData = new Vector();
		outPackets = new Vector();
		inPackets = new Vector();
		inGroupFrames = new Vector();
		inBroadcastFrames = new Vector();
		name = new Vector();
		unknownIpFrames = new Vector();
		groupAddrTable = new Vector();


    }

	/**
	 * Places an asynchronous get-next starting from m_szLastOID[0] and passes this object as the
	 * customer, so the result arrives later through deliverSuccessfulOrder or deliverFailedOrder
	 * rather than as a return value.
	 */
	public void getNext() {

		m_iOrderNumStart = m_service.placeGetNextOrder(m_cSnmpRemoteAuthoritativeSession, m_orderinfo, false, m_szLastOID, this, m_iOrderNumStart);
	}

	/**
	 * Handles one get-next response: it keeps the walk going while replies stay inside OSAPrefix,
	 * and it stores each value in the column Vector chosen from the OID, translating coded values
	 * into localized labels.
	 */
	public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb) {
		String newvalue = vb.getStringValue();
		
		m_recd++;
		
        String oid = vb.getName();
        // Clipping endLen to the OID length keeps substring from throwing when the agent returns
        // an OID shorter than the prefix; such an OID fails the prefix test and ends the walk.
        int endLen = OSAPrefix.length();
        int oidLen = oid.length();
        if (endLen > oidLen ) endLen = oidLen;

        String oidPrefix = oid.substring(0,endLen);

        // The walk continues only if the reply starts with the prefix and differs from the OID
        // just asked for; an agent that returns the same OID again therefore ends the walk instead
        // of looping.
        if ((utilityLocaleBundle.compareTo(oidPrefix, OSAPrefix) == 0)
                && utilityLocaleBundle.compareTo(m_szLastOID[0], vb.getName()) != 0) {

            // additional GetNext()s only issued if response is in the OSA subtree;
            // else, get out of loop;

            m_szLastOID[0] = vb.getName();
            // The next request is placed before the current value is stored, using the OID just
            // recorded as its start.
            getNext();

			// Skips the dot after the prefix and takes the text up to the next dot as the column:
			// for prefix + ".7.2", entry becomes "7" and the value goes to speed.
			endLen +=1;
			int n = oid.indexOf(".", endLen);
			String entry = oid.substring(endLen, n);
			
			gotOne = true;
			
			if (utilityLocaleBundle.compareTo(entry,OSAEthPortNumber)==0){
				number.addElement(newvalue);
			} else if (utilityLocaleBundle.compareTo(entry,OSAEthPortType)==0){
				// Type code 65 shows the gigabit label and 81 the fast Ethernet label; any other
				// code shows the unknown label.
				String outtemp = (String) resourceTable.get("unknown");
				if (newvalue.compareTo("65") == 0){
					outtemp = (String) resourceTable.get("gigabitEthernet");
				}else if (newvalue.compareTo("81") == 0){
					outtemp = (String) resourceTable.get("fastEthernet");
				}
				type.addElement(outtemp);
			} else if (utilityLocaleBundle.compareTo(entry,OSAEthPortTrafficState)==0){
				state.addElement(newvalue);
			} else if (utilityLocaleBundle.compareTo(entry,OSAEthPortServiceMode)==0){
				// Service mode 0 and 1 map to their own labels; any other value shows unknown.
				String outtemp = (String) resourceTable.get("unknown");
				
				if (newvalue.compareTo("0") == 0){
					outtemp =(String)  resourceTable.get("nonServiceMode");
				}else if (newvalue.compareTo("1") == 0){
					outtemp =(String) resourceTable.get("serviceMode");
				}
				
				serviceMode.addElement(outtemp);
			} else if (utilityLocaleBundle.compareTo(entry,OSAEthPortDisabledStatus)==0){
				// The raw octets are decoded to a four-digit hex string and matched only against
				// single-bit values, so a combination such as "0003" matches no branch and shows
				// the unknown label.
				String inDisabled = SnmpFunctions.decodeHexOctet(newvalue);

				String outtemp = (String)resourceTable.get("unknown");
				if (inDisabled.compareTo("0000") == 0){
					outtemp =(String)  resourceTable.get("notDisabled");
				}else if (inDisabled.compareTo("0001") == 0){
					outtemp =(String)  resourceTable.get("disabledinternalportfailure");
				}else if (inDisabled.compareTo("0002") == 0)
				{
					outtemp =(String)  resourceTable.get("disabledserviceprocessorrequest");
				} else if (inDisabled.compareTo("0004") == 0)
				{
					outtemp =(String)  resourceTable.get("disablednetworkrequest");
				} else if (inDisabled.compareTo("0008") == 0)
				{
					outtemp =(String)  resourceTable.get("disabledOSASFrequest");
				} else if (inDisabled.compareTo("0010") == 0)
				{
					outtemp =(String)  resourceTable.get("disabledconfigurationchange");
				} else if (inDisabled.compareTo("0020") == 0)
				{
					outtemp =(String)  resourceTable.get("disabledlinkfailurethresholdexceeded");
				} else if (inDisabled.compareTo("0040") == 0)
				{
					outtemp =(String)  resourceTable.get("disabledporttemporarilydisabled");
				}
				status.addElement(outtemp);
			} else if (utilityLocaleBundle.compareTo(entry,OSAEthPortConfigName)==0){
				configName.addElement(newvalue);
			} else if (utilityLocaleBundle.compareTo(entry,OSAEthPortConfigSpeed)==0){
				String outtemp = decodeConfigSpeed(newvalue);

				speed.addElement(outtemp);
			} else if (utilityLocaleBundle.compareTo(entry,OSAEthPortActiveSpeed)==0){
				// An active speed of 0 shows unknown here, whereas decodeConfigSpeed would map 0
				// to the auto-negotiate label used for the configured speed.
				String outtemp = (String) resourceTable.get("unknown");

				if (newvalue.compareTo("0") != 0){
					outtemp = decodeConfigSpeed(newvalue);
				}
				activeSpeed.addElement(outtemp);
			} else if (utilityLocaleBundle.compareTo(entry,OSAEthPortMacAddrActive)==0){
				addrActive.addElement(newvalue);
			} else if (utilityLocaleBundle.compareTo(entry,OSAEthPortMacAddrBurntIn)==0){
				addrBurntIn.addElement(newvalue);
			} else if (utilityLocaleBundle.compareTo(entry,OSAEthPortUserData)==0){
				userData.addElement(newvalue);
			} else if (utilityLocaleBundle.compareTo(entry,OSAEthPortOutPackets)==0){
				// Empty or space-led counters are stored as "0" so localizeDouble later receives a
				// number; the same rule is applied to every counter column below.
				if ( (newvalue.length() == 0) || (Character.isSpaceChar(newvalue.charAt(0))) ) {
					newvalue = "0";
				}
				outPackets.addElement(newvalue);
			} else if (utilityLocaleBundle.compareTo(entry,OSAEthPortInPackets)==0){
				if ( (newvalue.length() == 0) || (Character.isSpaceChar(newvalue.charAt(0))) ) {
					newvalue = "0";
				}
				inPackets.addElement(newvalue);
			} else if (utilityLocaleBundle.compareTo(entry,OSAEthPortInGroupFrames)==0){
				if ( (newvalue.length() == 0) || (Character.isSpaceChar(newvalue.charAt(0))) ) {
					newvalue = "0";
				}
				inGroupFrames.addElement(newvalue);
			} else if (utilityLocaleBundle.compareTo(entry,OSAEthPortInBroadCastFrames)==0){
				if ( (newvalue.length() == 0) || (Character.isSpaceChar(newvalue.charAt(0))) ) {
					newvalue = "0";
				}
				inBroadcastFrames.addElement(newvalue);
			} else if (utilityLocaleBundle.compareTo(entry,OSAEthPortName)==0){
				name.addElement(newvalue);
			} else if (utilityLocaleBundle.compareTo(entry,OSAEthPortUnknownIPFrames)==0){
				if ( (newvalue.length() == 0) || (Character.isSpaceChar(newvalue.charAt(0))) ) {
					newvalue = "0";
				}
				unknownIpFrames.addElement(newvalue);
			} else if (utilityLocaleBundle.compareTo(entry,OSAEthPortGrpAddrTable)==0){
				groupAddrTable.addElement(newvalue);
			}
        } else {
            // The first reply outside the subtree, or a repeated OID, marks the walk complete
            // without placing another request.
            gotAll = true;
        }

	}
	
	/**
	 * Any failure, timeout or not, sets gotErr, which stops getMib's polling; the non-timeout
	 * message also carries the order number and the last OID requested.
	 */
	public void deliverFailedOrder(int iOrderNum, int iErrorStatus) {

	    switch(iErrorStatus) {
	    case 112: // timeout
			CErrors.snmpTimeoutError(errors, SnmpConstants.errorIDToString(iErrorStatus));
	        break;
	    default:
			CErrors.snmpError(errors, SnmpConstants.errorIDToString(iErrorStatus), iOrderNum, m_szLastOID[0]);
    	    break;
    	}
    	gotErr = true;
	}

	/**
	 * Builds the page from the collected Vectors, with one row per entry in number; a column with
	 * fewer entries gets a placeholder cell through the caught ArrayIndexOutOfBoundsException that
	 * Vector.elementAt throws, and entries beyond number's size are not shown.
	 */
	public StringBuffer createPage(){

		StringBuffer page = new StringBuffer(500);
		StringBuffer base  = new StringBuffer(1000);
		StringBuffer config  = new StringBuffer(1000);
		StringBuffer traffic  = new StringBuffer(1000);
		StringBuffer mac   = new StringBuffer(1000);
		
		Enumeration vectEnum = number.elements();
		int k =0;
		
		if (gotOne) {
			CFunctions.getCurrentTime();		

			// Menu writes the page header into page before the tables are appended to it.
			Menu.setupSNMP(response, host, session, title, "1.14",false, false, "", page);

			base.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
			base.append("<th><small>"+(String)resourceTable.get("name")+"</small></th>");
			base.append("<th><small>"+(String)resourceTable.get("portNumber")+"</small></th>");
			base.append("<th><small>"+(String)resourceTable.get("description")+"</small></th>");
			base.append("<th><small>"+(String)resourceTable.get("type")+"</small></th>");
			base.append("<th><small>"+(String)resourceTable.get("configName")+"</small></th>");
			base.append("<th><small>"+(String)resourceTable.get("configSpeed")+"</small></th>");
			
			config.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
			config.append("<caption align=left><b>"+(String)resourceTable.get("configuration")+"</b></caption>");
			config.append("<th><small>"+(String)resourceTable.get("portNumber")+"</small></th>");
			config.append("<th><small>"+(String)resourceTable.get("activeSpeed")+"</small></th>");
			config.append("<th><small>"+(String)resourceTable.get("trafficState")+"</small></th>");
			config.append("<th><small>"+(String)resourceTable.get("disabledStatus")+"</small></th>");
			config.append("<th><small>"+(String)resourceTable.get("serviceMode")+"</small></th>");

			traffic.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
			traffic.append("<caption align=left><b>"+(String)resourceTable.get("trafficErrors")+"</b></caption>");
			traffic.append("<th><small>"+(String)resourceTable.get("portNumber")+"</small></th>");
			traffic.append("<th><small>"+(String)resourceTable.get("packetsOut")+"</small></th>");
			traffic.append("<th><small>"+(String)resourceTable.get("packetsIn")+"</small></th>");
			traffic.append("<th><small>"+(String)resourceTable.get("groupFramesIn")+"</small></th>");
			traffic.append("<th><small>"+(String)resourceTable.get("broadcastFramesIn")+"</small></th>");
			traffic.append("<th><small>"+(String)resourceTable.get("unknownIPFramesIn")+"</small></th>");
			traffic.append("<th><small>"+(String)resourceTable.get("groupAddrTable")+"</small></th>");

			mac.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
			mac.append("<caption align=left><b>"+(String)resourceTable.get("macAddresses")+"</b></caption>");
			mac.append("<th><small>"+(String)resourceTable.get("portNumber")+"</small></th>");
			mac.append("<th><small>"+(String)resourceTable.get("activeMACAddress")+"</small></th>");
			mac.append("<th><small>"+(String)resourceTable.get("burntInMACAddress")+"</small></th>");

			String tempStr = null;

			while( vectEnum.hasMoreElements() ){
				// The element itself is ignored; the enumeration only sets the row count, while k
				// indexes every Vector.
				vectEnum.nextElement();

				try{
					// Agent-supplied text goes through escapeHtml before it enters a cell; the
					// label columns (type, speed, activeSpeed, status, serviceMode) are appended
					// as they were looked up from resourceTable.
					tempStr = escapeHtml(name.elementAt(k).toString());

					// A blank or space-led value becomes a non-breaking space so the cell still
					// renders as a cell.
					if ( (tempStr.length() == 0) || (Character.isSpaceChar(tempStr.charAt(0))) ) {
													tempStr = "&nbsp;";
												}
					base.append("<tr><td><small>"+tempStr+"</small></td>");
				} catch (ArrayIndexOutOfBoundsException e){
					base.append("<tr><td>&nbsp;</td>");
				}

				try{
					// The port number opens the row of all four tables, so each table's first
					// column identifies the port.
					tempStr = escapeHtml(number.elementAt(k).toString());

					if ( (tempStr.length() == 0) || (Character.isSpaceChar(tempStr.charAt(0))) ) {
													tempStr = "&nbsp;";
												}

					base.append("<td><small>"+tempStr+"</small></td>");
					config.append("<tr><td><small>"+tempStr+"</small></td>");
					mac.append("<tr><td><small>"+tempStr+"</small></td>");
					traffic.append("<tr><td><small>"+tempStr+"</small></td>");
				} catch (ArrayIndexOutOfBoundsException e){
					base.append("<td>&nbsp;</td>");
					config.append("<tr><td>&nbsp;</td>");
					mac.append("<tr><td>&nbsp;</td>");
					traffic.append("<tr><td>&nbsp;</td>");
				}
			
				try{
					tempStr = escapeHtml(userData.elementAt(k).toString());

					if ( (tempStr.length() == 0) || (Character.isSpaceChar(tempStr.charAt(0))) ) {
													tempStr = "&nbsp;";
												}

					base.append("<td><small>"+tempStr+"</small></td>");
				} catch (ArrayIndexOutOfBoundsException e){
					// A missing description shows " - " instead of the empty cell the other
					// columns use.
					base.append("<td> - </td>");
				}

				try{
					tempStr = type.elementAt(k).toString();

					if ( (tempStr.length() == 0) || (Character.isSpaceChar(tempStr.charAt(0))) ) {
													tempStr = "&nbsp;";
												}

					base.append("<td><small>"+tempStr+"</small></td>");
				} catch (ArrayIndexOutOfBoundsException e){
					base.append("<td>&nbsp;</td>");
				}

				try{
					tempStr = escapeHtml(configName.elementAt(k).toString());

					if ( (tempStr.length() == 0) || (Character.isSpaceChar(tempStr.charAt(0))) ) {
													tempStr = "&nbsp;";
												}

					base.append("<td><small>"+tempStr+"</small></td>");
				} catch (ArrayIndexOutOfBoundsException e){
					base.append("<td>&nbsp;</td>");
				}

				try{
					tempStr = speed.elementAt(k).toString();

					if ( (tempStr.length() == 0) || (Character.isSpaceChar(tempStr.charAt(0))) ) {
													tempStr = "&nbsp;";
												}

					base.append("<td><small>"+tempStr+"</small></td>");
				} catch (ArrayIndexOutOfBoundsException e){
					base.append("<td>&nbsp;</td>");
				}

				
				
				// config table

				try{
					tempStr = activeSpeed.elementAt(k).toString();

					if ( (tempStr.length() == 0) || (Character.isSpaceChar(tempStr.charAt(0))) ) {
													tempStr = "&nbsp;";
												}

					config.append("<td><small>"+tempStr+"</small></td>");
				} catch (ArrayIndexOutOfBoundsException e){
					config.append("<td>&nbsp;</td>");
				}

				try{
					tempStr = escapeHtml(state.elementAt(k).toString());

					if ( (tempStr.length() == 0) || (Character.isSpaceChar(tempStr.charAt(0))) ) {
													tempStr = "&nbsp;";
												}

					config.append("<td><small>"+tempStr+"</small></td>");
				} catch (ArrayIndexOutOfBoundsException e){
					config.append("<td>&nbsp;</td>");
				}

				try{
					tempStr = status.elementAt(k).toString();

					if ( (tempStr.length() == 0) || (Character.isSpaceChar(tempStr.charAt(0))) ) {
													tempStr = "&nbsp;";
												}

					config.append("<td><small>"+tempStr+"</small></td>");
				} catch (ArrayIndexOutOfBoundsException e){
					config.append("<td>&nbsp;</td>");
				}

				try{
					tempStr = serviceMode.elementAt(k).toString();

					if ( (tempStr.length() == 0) || (Character.isSpaceChar(tempStr.charAt(0))) ) {
													tempStr = "&nbsp;";
												}

					config.append("<td><small>"+tempStr+"</small></td>");
				} catch (ArrayIndexOutOfBoundsException e){
					config.append("<td>&nbsp;</td>");
				}

				try{
					// Counters are shown with locale grouping, e.g. "1234567" becomes "1,234,567"
					// under an English locale.
					traffic.append("<td><small>"+escapeHtml(localizeDouble(outPackets.elementAt(k).toString()))+"</small></td>");
				} catch (ArrayIndexOutOfBoundsException e){
					traffic.append("<td>&nbsp;</td>");
				}

				try{
					traffic.append("<td><small>"+escapeHtml(localizeDouble(inPackets.elementAt(k).toString()))+"</small></td>");
				} catch (ArrayIndexOutOfBoundsException e){
					traffic.append("<td>&nbsp;</td>");
				}

				try{
					traffic.append("<td><small>"+escapeHtml(localizeDouble(inGroupFrames.elementAt(k).toString()))+"</small></td>");
				} catch (ArrayIndexOutOfBoundsException e){
					traffic.append("<td>&nbsp;</td>");
				}

				try{
					traffic.append("<td><small>"+escapeHtml(localizeDouble(inBroadcastFrames.elementAt(k).toString()))+"</small></td>");
				} catch (ArrayIndexOutOfBoundsException e){
					traffic.append("<td>&nbsp;</td>");
				}

				
				try{
					traffic.append("<td><small>"+escapeHtml(localizeDouble(unknownIpFrames.elementAt(k).toString()))+"</small></td>");
				} catch (ArrayIndexOutOfBoundsException e){
					traffic.append("<td>&nbsp;</td>");
				}

				try {
					// The group address table arrives as octets and is decoded to hex text before
					// escaping.
					String groupAddr = SnmpFunctions.decodeHexOctet(groupAddrTable.elementAt(k).toString());
					traffic.append("<td><small>"+escapeHtml(groupAddr)+"</small></td>");
				} catch (ArrayIndexOutOfBoundsException e){
					traffic.append("<td>&nbsp;</td>");
				}

				// mac table
				
				try{
					// Both MAC address columns are decoded from octets to hex text the same way.
					String inAddrActive = SnmpFunctions.decodeHexOctet(addrActive.elementAt(k).toString());
					mac.append("<td><small>"+escapeHtml(inAddrActive)+"</small></td>");
				} catch (ArrayIndexOutOfBoundsException e){
					mac.append("<td>&nbsp;</td>");
				}

				try{
					String inAddrBurnt = SnmpFunctions.decodeHexOctet(addrBurntIn.elementAt(k).toString());
					mac.append("<td><small>"+escapeHtml(inAddrBurnt)+"</small></td>");
				} catch (ArrayIndexOutOfBoundsException e){
					mac.append("<td>&nbsp;</td>");
				}

				
				// k must advance once per port so the next pass reads the next entry of every
				// Vector.
				k++;
 
				
				base.append("</tr>");
        		config.append("</tr>");
				mac.append("</tr>");
				traffic.append("</tr>");
			}
			base.append("</table></center>");
        	config.append("</table></center>");
			mac.append("</table></center>");
			traffic.append("</table></center>");
		}

		// A walk that never reached the subtree is reported as an error rather than as empty
		// tables.
		if (!gotOne){
			CErrors.noMibDataFound(errors);	
			gotErr = true;	
		}				

		if (gotErr){
			// The error page replaces whatever header was already written into page.
			page = new StringBuffer("<html><body>" );
			Menu.setupSNMP(response, null, session, title, "SNMP.", false, false, null, page);
			page.append( CErrors.formatError(errors[0], errors[1], "300", company));
		} else {

			// The four tables are appended in this order, each followed by a line break.
			page.append(base+"<br>");
			page.append(config+"<br>");
			page.append(traffic+"<br>");
			page.append(mac+"<br>");
		}

 		return page;
	}

	/**
	 * Blocks the calling thread: it starts the walk unless construction already failed, then
	 * sleeps in 200 ms steps until a callback sets gotAll or gotErr; the loop has no exit of its
	 * own.
	 */
	public StringBuffer getMib(){

		if (!gotErr) {
			getNext();
		}
		
		while (!gotErr && !gotAll)
		{
		   try{
			Thread.sleep(200);
		   } catch (InterruptedException insomnia) {
	           // An interrupt is only printed, and polling continues.
	           System.err.println (insomnia.getMessage());
	           System.err.flush();
		   }
		}

		StringBuffer newpage = new StringBuffer();
		if (gotErr){
			newpage = new StringBuffer("<html><body>" );
			Menu.setupSNMP(response, null, session, title, "SNMP.", false, false, null, newpage);
			newpage.append( CErrors.formatError(errors[0], errors[1], "300", company));
		} else {

			newpage = createPage();
						
		}
		// gotAll is cleared once the page has been built; m_szLastOID and the Vectors keep what
		// this walk stored.
		gotAll = false;
		return newpage;
	}

	/**
	 * Releases the resources held by this object.
	 */
	void cleanUpResources () {
		host = null;
		session = null;
		
		CFunctions.cleanUpArr(errors);
		CFunctions.cleanUpArr(m_szLastOID);
		CFunctions.cleanUpVector(number);
		CFunctions.cleanUpVector(type);
		CFunctions.cleanUpVector(state);
		CFunctions.cleanUpVector(serviceMode);
		CFunctions.cleanUpVector(status);
		CFunctions.cleanUpVector(configName);
		CFunctions.cleanUpVector(speed);
		CFunctions.cleanUpVector(activeSpeed);
		CFunctions.cleanUpVector(addrActive);
		CFunctions.cleanUpVector(addrBurntIn);
		CFunctions.cleanUpVector(userData);
		CFunctions.cleanUpVector(outPackets);
		CFunctions.cleanUpVector(inPackets);
		CFunctions.cleanUpVector(inGroupFrames);
		CFunctions.cleanUpVector(inBroadcastFrames);
		CFunctions.cleanUpVector(name);
		CFunctions.cleanUpVector(unknownIpFrames);
		CFunctions.cleanUpVector(groupAddrTable);
	} 

	/**
	 * Maps a configured-speed code 0..7 to a localized label, e.g. "4" gives the full-duplex 100
	 * MB label and "7" the 1000 MB one. Codes 5 and 6 give unknown. Non-numeric input and codes
	 * above 7 both fall back to index 0, the auto-negotiate label.
	 */
	private String decodeConfigSpeed(String inSpeed) {
		String outString = (String) resourceTable.get("unknown");
		String [] Speeds = null;

		Speeds = new String[8];

		Speeds[0] = (String) resourceTable.get("autoNegotiate");
		Speeds[1] = (String) resourceTable.get("halfDuplex10MB");
		Speeds[2] = (String) resourceTable.get("fullDuplex10MB");
		Speeds[3] = (String) resourceTable.get("halfDuplex100MB");
		Speeds[4] = (String) resourceTable.get("fullDuplex100MB");
					// values 5 and 6 have no known speed
		Speeds[5] = (String) resourceTable.get("unknown");
		Speeds[6] = (String) resourceTable.get("unknown");
		Speeds[7] = (String) resourceTable.get("fullDuplex1000MB");

		int inSpeedInt = 0;

		try{
			inSpeedInt = Integer.parseInt(inSpeed);
		} catch (NumberFormatException e){}

		if (inSpeedInt > 7) {
			inSpeedInt = 0;
		}

		outString = Speeds[inSpeedInt];
		
		return outString;
	}

	/**
	 * Replaces the five HTML-significant characters with entities, e.g. "a<b" becomes "a&lt;b";
	 * null comes back as null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return s;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Formats a numeric string with the grouping rules of the bundle's locale; any input that
	 * Double.parseDouble rejects is returned unchanged, e.g. "abc" stays "abc".
	 */
	public String localizeDouble(String strDouble){
		NumberFormat numberFormatter = NumberFormat.getNumberInstance (utilityLocaleBundle.getLocale());
		String localDouble = "";

		try{
			double dbl = Double.parseDouble(strDouble);
			localDouble = numberFormatter.format(dbl);
		} catch (Exception e)
		{
			localDouble = strDouble;
		}

		return localDouble;
		
	}
}
