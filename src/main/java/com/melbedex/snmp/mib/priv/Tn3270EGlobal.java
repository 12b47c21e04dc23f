/*
 * Walks one remote agent's TN3270E server table with repeated SNMP get-next requests and renders
 * the collected rows as three HTML tables. The constructor calls init, which builds the remote
 * session, an empty vector per table column and a cursor set to the table prefix. getMib calls
 * waitForOrder, which places the first request and polls until a callback sets the end or error
 * flag. Each deliverSuccessfulOrder files one value into its column's vector and places the next
 * request, while deliverFailedOrder records an error. getMib then emits one row per collected
 * inactivity-timeout value, or an error page.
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

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Tn3270EGlobal implements SnmpCustomer {
/**
 * Filled label lookups come from this table; it is handed to the bundle constructor below, and
 * static initializers run in textual order, so the title lookup happens after that construction.
 */
private static Hashtable resourceTable = new Hashtable();
private static String[] PropsFiles = {
	"resources.com.melbedex.snmp.SNMPPrivateMib",
	"Images"
};
private static UtilityLocaleBundle utilityLocaleBundle = 
			new UtilityLocaleBundle( resourceTable, PropsFiles );
private static String title = (String) resourceTable.get("tn3270EGlobalTitle");
    
    /**
     * Object prefix of the table entries; a returned OID is the prefix, a dot, the column number,
     * a dot and the row index, so "1.3.6.1.2.1.34.8.1.1.1.7.5" is column 7 for row 5.
     */
    private static final String TN3270E_PREF = "1.3.6.1.2.1.34.8.1.1.1";
    /**
     * Column numbers as they appear right after the prefix, matched by the switch in
     * deliverSuccessfulOrder.
     */
    private static final int TN3270E_INDEX = 1;
    private static final int TN3270E_INACTTIMEOUT = 2;
    private static final int TN3270E_INACTCHECK = 3;
    private static final int TN3270E_ACTTIMEOUT = 4;
    private static final int TN3270E_ACTINTERVAL = 5;
    private static final int TN3270E_FUNCS = 6;
    private static final int TN3270E_ADMINSTAT = 7;
    private static final int TN3270E_OPERSTAT = 8;
    private static final int TN3270E_SESSTERMSTATE = 9;
    private static final int TN3270E_SERVERTYPE = 10;
    private static final int TN3270E_CONTACT = 11;
    private static final int TN3270E_ROWSTAT = 12;
    
    public SnmpService m_service;
    public SnmpServiceConfiguration m_serviceConfiguration;
    public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
    public SnmpOrderInfo m_orderinfo;
    /**
     * Order number handed to placeGetNextOrder and replaced by its return value after every
     * request.
     */
    public int m_iOrderNumStart;
    public int m_recd;
    
    
    /**
     * One vector per column, each growing by one element per value received for that column, so
     * element k of every vector belongs to the k-th row in the output.
     */
    private Vector index = null;
    private Vector inactiveTimeout = null;
    private Vector activityCheck = null;
    private Vector activeTimeout = null;
    private Vector activityInterval = null;
    private Vector functions = null;
    private Vector adminStatus = null;
    private Vector operStatus = null;
    private Vector sessionTermState = null;
    private Vector serverType = null;
    private Vector contact = null;
    private Vector rowStatus = null;
    
    private String[] errors = null;
    /**
     * gotErr is set by setup failures, failed orders or an empty walk; gotEnd is set when the walk
     * leaves the prefix; gotOne marks that at least one value under the prefix arrived.
     * waitForOrder stops on gotErr or gotEnd.
     */
    private boolean gotErr = false;
    private boolean gotOne = false;
    private boolean gotEnd = false;
    /**
     * Single-element cursor passed to placeGetNextOrder; it always holds the last OID requested
     * from or returned by the agent.
     */
    private String[] m_szLastOID = null;

    private String[] labels = null;
	private String host = null;
	private String community = null;
	private String company = null;
    private String hostName = null;

    private HttpSession session = null;
    private HttpServletResponse response = null;

    private int refresh;

    public Tn3270EGlobal(HttpServletResponse response, String host, String community,
		 		  	 HttpSession session, String hostName){
	this.host = host;
	this.community = community;
	this.session = session;
	this.response = response;
	// The session must carry a Company attribute; if getAttribute returns null, the toString call
	// throws a NullPointerException before init runs.
	company = session.getAttribute("Company").toString();
	this.hostName = hostName;
	init();
	}

    public void init() {
	
	// Timeout with default = 30
		int timeOutValue = 30;
		int numOfRetries = 3;
		try {
			timeOutValue = Integer.parseInt(session.getAttribute("SnmpTimeOutValue").toString());
			numOfRetries = Integer.parseInt(session.getAttribute("SnmpNumOfRetries").toString());
		} catch (Exception nfe) {}
		
    	// Two slots filled by the CErrors helpers and later passed as errors[0] and errors[1] to
    	// formatError.
    	errors = new String[2];
    	
        m_orderinfo = new SnmpOrderInfo(timeOutValue,numOfRetries,0L);
        m_recd = 0;
        m_iOrderNumStart = 1;
        
        try {
            m_service = SnmpLocalInterfaces.getService();
            SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);

	   		serviceConfig.setBufferDelay(100);
            CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");
            
			SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();

            // Opens the session to the host on port 161, the standard SNMP agent port, using the
            // community string as security info.
            m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(
			   		host, 161, 0, secInfo);
	}catch (SocketException e) {
	   	CErrors.socketError(errors,host);
		gotErr = true;
    }catch (UnknownHostException ue) {
    	CErrors.unknownHostError(errors,host);
		gotErr = true;
    }catch (SnmpSecurityException se) {
	   	CErrors.snmpExceptionError(errors,host);
		gotErr = true;
    }
    
	index = new Vector();
    inactiveTimeout = new Vector();
    activityCheck = new Vector();
    activeTimeout = new Vector();
    activityInterval = new Vector();
    functions = new Vector();
    adminStatus = new Vector();
    operStatus = new Vector();
    sessionTermState = new Vector();
    serverType = new Vector();
    contact = new Vector();
    rowStatus = new Vector();

    // Starting the cursor at the bare prefix makes the first get-next return the first object
    // inside the table.
    m_szLastOID = new String[1];
    m_szLastOID[0] = TN3270E_PREF;
	}

    /**
     * Requests the object after the cursor and reports the reply to this object's deliver methods;
     * the returned number becomes the start for the next order.
     */
    public void getNext(){
        m_iOrderNumStart = m_service.placeGetNextOrder(m_cSnmpRemoteAuthoritativeSession,
					      m_orderinfo, false,
					      m_szLastOID, this, m_iOrderNumStart);
    }    
    
    /**
     * Compares the first prefix-length characters of the reply OID, or the whole OID when it is
     * shorter, with the prefix; when the bundle's compareTo reports a difference the walk ends
     * with gotEnd, otherwise the value is stored.
     */
    public void deliverSuccessfulOrder (int iOrderNum, SnmpVarBind vb) {
        String nextOID = vb.getName(),
        	stringValue = vb.getStringValue();

        int compareLength = TN3270E_PREF.length();
        if (nextOID.length() < TN3270E_PREF.length()) compareLength = nextOID.length();
        String doStop = nextOID.substring(0, compareLength);
        
		if (utilityLocaleBundle.compareTo(doStop, TN3270E_PREF) != 0) gotEnd=true;
        else {
			gotOne = true;
                
			// The cursor advances and the next request is placed before this value is parsed, so a
			// non-numeric timer value makes Long.parseLong throw out of this method after that
			// request is already out.
			m_szLastOID[0] = nextOID;
			getNext();
                
			// The column number is the text between the dot after the prefix and the next dot; for
			// "1.3.6.1.2.1.34.8.1.1.1.7.5" it is "7", giving adminStatus.
			int n = nextOID.indexOf(".", TN3270E_PREF.length() + 1);
			String entry = nextOID.substring(TN3270E_PREF.length() + 1, n);
			int entryNo = Integer.parseInt(entry);
                
			nextOID.substring(n + 1, nextOID.length());
			long outLong;
				
			// Column numbers outside 1 to 12 fall through with no case, so no vector grows for
			// them.
			switch ( entryNo ) {
				case TN3270E_INDEX:
			    	index.addElement(stringValue);
			    	break;
				case TN3270E_INACTTIMEOUT:
				    outLong = Long.parseLong(stringValue);
				    
				    // The timer count is turned into text by SnmpFunctions.convertTimerSeconds,
				    // then decodeDate localizes any day count in that text.
				    inactiveTimeout.addElement(decodeDate(SnmpFunctions.convertTimerSeconds(outLong)));
			    	break;
				case TN3270E_INACTCHECK:
					// Enumerated codes map to localized labels; any other value is stored as the
					// unknown label, so this column still gains one element per row.
					if( utilityLocaleBundle.compareTo(stringValue, "0") == 0 ) activityCheck.addElement((String) resourceTable.get("noCheck"));
					else if( utilityLocaleBundle.compareTo(stringValue, "1") == 0 ) activityCheck.addElement((String) resourceTable.get("timeMark"));    
					else if( utilityLocaleBundle.compareTo(stringValue, "2") == 0 ) activityCheck.addElement((String) resourceTable.get("nOP"));
					else activityCheck.addElement((String) resourceTable.get("unknown"));
			    	break;
				case TN3270E_ACTTIMEOUT:
				    outLong = Long.parseLong(stringValue);
			    	activeTimeout.addElement(decodeDate(SnmpFunctions.convertTimerSeconds(outLong)));
			    	break;
				case TN3270E_ACTINTERVAL:
				    outLong = Long.parseLong(stringValue);
			    	activityInterval.addElement(decodeDate(SnmpFunctions.convertTimerSeconds(outLong)));
			    	break;
				case TN3270E_FUNCS:
			    	functions.addElement(stringValue);
			    	break;
				case TN3270E_ADMINSTAT:
					if(utilityLocaleBundle.compareTo(stringValue, "1") == 0) adminStatus.addElement((String) resourceTable.get("up"));
					else if(utilityLocaleBundle.compareTo(stringValue, "2") == 0) adminStatus.addElement((String) resourceTable.get("down"));
					else if(utilityLocaleBundle.compareTo(stringValue, "3") == 0) adminStatus.addElement((String) resourceTable.get("stopImmediate"));
					else adminStatus.addElement((String) resourceTable.get("unknown"));
			    	break;
				case TN3270E_OPERSTAT:
					if(utilityLocaleBundle.compareTo(stringValue, "1") == 0) operStatus.addElement((String) resourceTable.get("up"));
					else if(utilityLocaleBundle.compareTo(stringValue, "2") == 0) operStatus.addElement((String) resourceTable.get("down"));
					else operStatus.addElement((String) resourceTable.get("unknown"));
			    	break;
				case TN3270E_SESSTERMSTATE:
					if(utilityLocaleBundle.compareTo(stringValue, "1") == 0) sessionTermState.addElement((String) resourceTable.get("terminate"));
					else if(utilityLocaleBundle.compareTo(stringValue,"2") == 0) sessionTermState.addElement((String) resourceTable.get("sessionPend"));
			    	else if(utilityLocaleBundle.compareTo(stringValue,"3") == 0) {
						sessionTermState.addElement((String) resourceTable.get("queueSession"));
			    	}
			    	else sessionTermState.addElement((String) resourceTable.get("unknown"));
			    	break;
				case TN3270E_SERVERTYPE:
					if (utilityLocaleBundle.compareTo(stringValue, "1") == 0) serverType.addElement((String) resourceTable.get("host"));
					else if (utilityLocaleBundle.compareTo(stringValue, "2") == 0) serverType.addElement((String) resourceTable.get("gateway"));
					else serverType.addElement((String) resourceTable.get("unknown"));
			    	break;
				case TN3270E_CONTACT:
			    	contact.addElement(stringValue);
			    	break;
				case TN3270E_ROWSTAT:
			    	// Row status goes through decodeStatus, which maps codes 1 to 6 and everything
			    	// else to unknown.
			    	rowStatus.addElement(decodeStatus(stringValue));
			    	break;
			}
		}    
    }

    public void deliverFailedOrder (int iOrderNum, int iErrorStatus) {
		switch (iErrorStatus) {
	    	// Status 112 is reported through the timeout error helper; every other status is
	    	// reported with the order number and the OID last requested.
	    	case 112:
		    	CErrors.snmpTimeoutError(errors, SnmpConstants.errorIDToString(iErrorStatus));
				break;
	    	default:
				CErrors.snmpError(errors, SnmpConstants.errorIDToString(iErrorStatus), iOrderNum, m_szLastOID[0]);
				break;
		}
		// Setting gotErr ends the polling loop in waitForOrder and switches getMib to the error
		// page.
		gotErr = true;
    }

    /**
     * Places the first request, then sleeps in 200 ms steps until a callback sets gotErr or
     * gotEnd; the loop itself has no limit and keeps waiting after an interrupt, which is only
     * printed.
     */
    void waitForOrder() {
    	getNext();
		
		while((!gotErr) && (!gotEnd)) {
			try {
				Thread.currentThread().sleep(200);
			} catch ( InterruptedException e) {
				System.err.println("EXCEPTION: " + e.getMessage());
				System.err.flush();
			}
		}    
	}

    /**
     * Builds three tables (base: index link, functions, session termination, server type, contact;
     * status: index, admin, oper, row status; timing: index and four timer columns) and appends
     * them to the page, or returns an error page instead.
     */
    public StringBuffer getMib(){
		Enumeration vectEnum;
		StringBuffer page = new StringBuffer(1000),
					 base = new StringBuffer(250),
					 status = new StringBuffer(250),
					 timing = new StringBuffer(250);
		int k=0;
		
        // The walk runs only if init set up the session without error.
        if( !gotErr ) waitForOrder();
		
		if( !gotErr ) {
			// A walk that ended without any value under the prefix becomes a no-data error page.
			if (gotOne) {
				vectEnum = inactiveTimeout.elements();
				
                CFunctions.getCurrentTime();
				// The page buffer is passed to Menu.setupSNMP first, and the tables are appended
				// to it at the end.
				Menu.setupSNMP(response, host, session, title, "SNMP.00.", false, false, "", page);
				
				base.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
				status.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
				status.append("<caption align=left><b>" + (String) resourceTable.get("status") + "</b></caption>");
				timing.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
				timing.append("<caption align=left><b>" + (String) resourceTable.get("activityTiming") + "</b></caption>");
				base.append("<th><small>" + (String) resourceTable.get("index") + "</small></th>");
				base.append("<th><small>" + (String) resourceTable.get("functions") + "</small></th>");
				base.append("<th><small>" + (String) resourceTable.get("sessionTermState") + "</small></th>");
				base.append("<th><small>" + (String) resourceTable.get("serverType") + "</small></th>");
				base.append("<th><small>" + (String) resourceTable.get("contact") + "</small></th>");
				timing.append("<th><small>" + (String) resourceTable.get("index") + "</small></th>");
				timing.append("<th><small>" + (String) resourceTable.get("inactivityTimeout") + "</small></th>");
				timing.append("<th><small>" + (String) resourceTable.get("activityCheck") + "</small></th>");
				timing.append("<th><small>" + (String) resourceTable.get("activityTimeout") + "</small></th>");
				timing.append("<th><small>" + (String) resourceTable.get("activityInterval") + "</small></th>");
				status.append("<th><small>" + (String) resourceTable.get("index") + "</small></th>");
				status.append("<th><small>" + (String) resourceTable.get("adminStatus") + "</small></th>");
				status.append("<th><small>" + (String) resourceTable.get("operStatus") + "</small></th>");
				status.append("<th><small>" + (String) resourceTable.get("rowStatus") + "</small></th>");
				// Row count comes from the inactivity-timeout vector alone; other columns are read
				// at the same position k.
				while (vectEnum.hasMoreElements()) {
					vectEnum.nextElement();  
					
					base.append("<tr>");
					timing.append("<tr>");
					status.append("<tr>");
					
					try{
						// Each index cell links to DoHyperMib with the host, community, row index
						// and host name URL-encoded, and shows the index formatted by
						// localizeDouble and HTML-encoded.
						base.append("<td><a href=DoHyperMib?Host=" + urlEncode(host) +
								"&Community=" + urlEncode(community) +
                                "&MIB=SNAMap" +
								"&Tn3270Index=" + urlEncode(index.elementAt(k)) +
                                "&HostName=" + urlEncode(hostName) + ">" +
								"<small>" + htmlEncode(localizeDouble((String) index.elementAt(k))) + "</A></small></td>");
						timing.append("<td><small>" + htmlEncode(localizeDouble((String) index.elementAt(k))) + "</small></td>");
						status.append("<td><small>" + htmlEncode(localizeDouble((String) index.elementAt(k))) + "</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e){
						base.append("<td><a href=DoHyperMib?Host=" + urlEncode(host) +
								"&Community=" + urlEncode(community) +
                                "&MIB=SNAMap" +
								"&Tn3270Index=" + k +
                                "&HostName=" + urlEncode(hostName) + ">" +
								"<small>" + k + "</A></small></td>");
						timing.append("<td><small>" + k + "</small></td>");
						status.append("<td><small>" + k + "</small></td>");
					}
					

					// A column vector shorter than the row count throws here and the cell is
					// skipped, so later cells in that row shift left; with three timeout values
					// but two contacts, the third base row has no contact cell.
					try{
						timing.append("<td><small>" + inactiveTimeout.elementAt(k) + "</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e){
						;
					}
					try{
						timing.append("<td><small>" + activityCheck.elementAt(k) + "</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e){
						;
					}
					try{
						timing.append("<td><small>" + activeTimeout.elementAt(k) + "</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e){
						;
					}
					try{
						timing.append("<td><small>" + activityInterval.elementAt(k) + "</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e){
						;
					}

					try{
						// Functions and contact are raw agent strings and are HTML-encoded; the
						// mapped columns hold resource labels and are appended as they are.
						base.append("<td><small>" + htmlEncode(functions.elementAt(k)) + "</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e){
						;
					}
					try{
						status.append("<td><small>" + adminStatus.elementAt(k) + "</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e){
						;
					}
					try{
						status.append("<td><small>" + operStatus.elementAt(k) + "</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e){
						;
					}
					try{
						base.append("<td><small>" + sessionTermState.elementAt(k) + "</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e){
						;
					}
					try{
						base.append("<td><small>" + serverType.elementAt(k) + "</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e){
						;
					}
					try{
						base.append("<td><small>" + htmlEncode(contact.elementAt(k)) + "</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e){
						;
					}
					try{
						status.append("<td><small>" + rowStatus.elementAt(k) + "</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e){
						;
					}



					// k advances only after all twelve columns have been tried for this row.
					k++;
					base.append("</tr>");
					timing.append("</tr>");
					status.append("</tr>");
				}
				
				base.append("</table></center>");
				timing.append("</table></center>");
				status.append("</table></center>");
			}
			else {
				CErrors.noMibDataFound(errors);
				gotErr = true;
			}
		}
		
		// The error page replaces any partly built page, and shows the two error strings in
		// errors.
		if (gotErr) {
			page = new StringBuffer("<html><body>");
			Menu.setupSNMP(response, null, session, title, "SNMP.", false, false, null, page);
 			page.append((Object) CErrors.formatError(errors[0], errors[1], "300", company));
		}
		else {
			// Output order is base, then status, then timing, separated by line breaks.
			page.append(base + "<br>" + status + "<br>");
			page.append(timing);
		}
		
    	return page;
   }

    /**
     * Clears the vectors and arrays that getMib reads and nulls host, community and session, so it
     * belongs after the page has been built.
     */
    void cleanUpResources() {
    	CFunctions.cleanUpVector(index);
    	CFunctions.cleanUpVector(inactiveTimeout);
    	CFunctions.cleanUpVector(activityCheck);
    	CFunctions.cleanUpVector(activeTimeout);
    	CFunctions.cleanUpVector(activityInterval);
    	CFunctions.cleanUpVector(functions);
    	CFunctions.cleanUpVector(adminStatus);
    	CFunctions.cleanUpVector(operStatus);
    	CFunctions.cleanUpVector(sessionTermState);
    	CFunctions.cleanUpVector(serverType);
    	CFunctions.cleanUpVector(contact);
    	CFunctions.cleanUpVector(rowStatus);
    	CFunctions.cleanUpArr(errors);
    	CFunctions.cleanUpArr(m_szLastOID);
    	CFunctions.cleanUpArr(labels);
    	host = null;
    	community = null;
    	session = null;
    } 
 
/**
 * Maps a row status code to its label, so "4" gives the createandGo label; text that is not an
 * integer, or any code outside 1 to 6, gives the unknown label.
 */
public String decodeStatus(String inStatus) {
	int statusInt = 0;
	try{  
			statusInt = Integer.parseInt(inStatus);
        }
       catch (NumberFormatException e) {
       		return (String) resourceTable.get("unknown");
       }
    switch (statusInt) {
    	case 1: return (String) resourceTable.get("active");
    	case 2: return (String) resourceTable.get("notInService");
    	case 3: return (String) resourceTable.get("notReady");
		case 4: return (String) resourceTable.get("createandGo");
    	case 5: return (String) resourceTable.get("createandWait");
    	case 6: return (String) resourceTable.get("destroy");
    	default: return (String) resourceTable.get("unknown");
    	}
	}

/**
 * Replaces a leading day count with a localized number and label: "3 days 04:05:06" finds "days"
 * at 2, keeps "04:05:06" from position 7 and returns the formatted 3, the plural label and that
 * time. "1 day 00:00:10" matches only "day" at 2 and gets the singular label.
 */
public String decodeDate(String strDate) {
	NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());
	String returnString = "";
	boolean manyDays = false;
	String time = strDate;
	String numOfDays;
	
	try {       
		// "days" is searched before "day" because "day" also matches inside "days" and would leave
		// the "s" in the time part.
		int index = strDate.indexOf("days");          
		if(index != -1) time = strDate.substring(index + 5);
		else {			
			index = strDate.indexOf("day");
			if(index != -1) time = strDate.substring(index + 4);
		}
		
		if(index != -1) {
			numOfDays = strDate.substring(0, index);
			numOfDays = numOfDays.trim();	
			
			if ( numOfDays.length() != 0 ) {
				int iNumOfDays = Integer.parseInt(numOfDays);  
				// Only counts above one take the plural label, so 0 and 1 both use the singular
				// label.
				if (iNumOfDays > 1) manyDays = true;
				numOfDays = numberFormatter.format(iNumOfDays);
			}			 
		} else numOfDays = null;
		
		if(numOfDays != null && manyDays) {
			returnString = numOfDays + " " + (String) resourceTable.get("days") + " ";
		}           
		else if(numOfDays != null && !manyDays){
			returnString = numOfDays + " " + (String) resourceTable.get("day") + " ";
		}  
		
		returnString += time;
		return returnString;
	}
	catch (Exception e) {
		return strDate; 
	}
}
       	
/**
 * Escapes the five HTML-special characters; String.valueOf turns a null value into the text "null"
 * before encoding.
 */
private static String htmlEncode(Object value) {
	String s = String.valueOf(value);
	StringBuffer out = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++) {
		char c = s.charAt(i);
		switch (c) {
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
 * URL-encodes as UTF-8 for query parameters, falling back to HTML encoding only if that charset is
 * reported unsupported.
 */
private static String urlEncode(Object value) {
	try {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	} catch (UnsupportedEncodingException e) {
		return htmlEncode(value);
	}
}

/**
 * Parses the text as a double and formats it with the bundle's locale, so "1234" becomes "1,234"
 * in an English locale and at most three fraction digits are kept by default; text that does not
 * parse is returned as it is.
 */
public String localizeDouble(String strDouble) {
	NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());
	double dbl;
	String localDouble = "";

	try {
		dbl = Double.parseDouble(strDouble);
		localDouble = numberFormatter.format(dbl);
	} catch (Exception e) {
		localDouble = strDouble;
	}				
	
	return localDouble;
}
       	
     }
