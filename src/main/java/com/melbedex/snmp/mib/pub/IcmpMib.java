/*
 * Fetches the 26 ICMP counters from one SNMP agent and renders them as an HTML report, optionally
 * with trend graphs. The constructor stores the request settings and calls init. init opens a
 * remote session to the host on port 161 and fills parallel arrays indexed 0 to 25: even slots
 * hold incoming counters and odd slots the matching outgoing ones. getMib drives the rest. It
 * calls waitForOrder, which places one get order and polls until the callbacks this SnmpCustomer
 * receives have either set every bit of m_recd or set gotErr. The stored values then feed session
 * trend data, a two-column table and paired graphs, or else an error page, after which the
 * per-request state is released.
 */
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

public class IcmpMib implements SnmpCustomer
{

    /**
     * Shared by every instance and handed with propsFiles to the utilityLocaleBundle constructor;
     * every label, title and message in this class is read from it by key, and a missing key gives
     * null, which string concatenation prints as "null".
     */
    private static Hashtable resourceTable = new java.util.Hashtable();

    private static String[] propsFiles = new String[] {
    	"resources.com.melbedex.snmp.SNMPPublicMib",
    	"Images"
    };
    private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, propsFiles);

    /**
     * Static initializers run in textual order, so title is read only after utilityLocaleBundle
     * has been built around resourceTable.
     */
    private static String title = (String)resourceTable.get("icmpMibTitle");
/* Basic Var Defs */
    public static final String ICMP_PREFIX = "1.3.6.1.2.1.5.";
/* OID Order Map */
    public static final int ICMP_INMSG =  1;
    /**
     * Each flag is a distinct power of two, one per slot of values in the same order, from 1 for
     * slot 0 up to 33554432 (2^25) for slot 25; deliverSuccessfulOrder ORs in the flag of each
     * counter it stores.
     */
    public static final int ICMP_OUTMSG =  2;
    public static final int ICMP_INERR =  4;
    public static final int ICMP_OUTERR =  8;
    public static final int ICMP_INDESTUNR = 16;
    public static final int ICMP_OUTDESTUNR = 32;
    public static final int ICMP_INTIMEEXCD = 64;
    public static final int ICMP_OUTTIMEEXCD = 128;
    public static final int ICMP_INPARMPROB = 256;
    public static final int ICMP_OUTPARMPROB = 512;
    public static final int ICMP_INSRCQ = 1024;
    public static final int ICMP_OUTSRCQ = 2048;
    public static final int ICMP_INRED = 4096;
    public static final int ICMP_OUTRED = 8192;
    public static final int ICMP_INECHO = 16384;
    public static final int ICMP_OUTECHO = 32768;
    public static final int ICMP_INECHOREP = 65536;
    public static final int ICMP_OUTECHOREP = 131072;
    public static final int ICMP_INTIMESTAMP = 262144;
    public static final int ICMP_OUTTIMESTAMP = 524288;
    public static final int ICMP_INTIMESTAMPREP = 1048576;
    public static final int ICMP_OUTTIMESTAMPREP = 2097152;
    public static final int ICMP_INADDRM = 4194304;
    public static final int ICMP_OUTADDRM = 8388608;
    public static final int ICMP_INADDRMREP = 16777216;
    public static final int ICMP_OUTADDRMREP = 33554432;
    /**
     * All 26 flag bits together, 2^26 - 1; m_recd ^ ICMP is zero only when m_recd equals it, that
     * is once every counter has arrived at least once.
     */
    private static final int ICMP = 67108863;
    /**
     * Length of every per-counter array and the number of OIDs requested in the single get order.
     */
    private static final int VAR_NUM = 26;
/* Vars */
    public static SnmpService m_service;
    public static SnmpServiceConfiguration m_serviceConfiguration;
    public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
    public SnmpOrderInfo m_orderinfo;
    /**
     * Order number handed to placeGetOrder; get overwrites it with the value the service returns.
     */
    public int m_iOrderNumStart;
    /**
     * Bit set of the counters received so far, built from the ICMP_* flags and compared with ICMP
     * to detect completion.
     */
    public int m_recd;
    /**
     * Two message slots filled by the CErrors helpers and later passed as errors[0] and errors[1]
     * to formatError.
     */
    public String[] errors = null;
    /**
     * Set by init, deliverFailedOrder or getMib on any failure; once true, getMib skips the report
     * and returns an error page instead.
     */
    private boolean gotErr = false;
    private String host = null;
    private String community = null;
    private String doChanges = null;
    private String doGraphs = null;
    private String graphsOnTop = null;
    private String company = null;
    private javax.servlet.http.HttpSession session = null;
    private javax.servlet.http.HttpServletResponse response = null;
    /**
     * Counts successful deliveries and is forced to VAR_NUM once every flag is in m_recd; getMib
     * treats 0 as no data and VAR_NUM as a set complete enough to graph.
     */
    private int numDone = 0;
    /**
     * Raw counter strings from the agent by slot; a slot left null is shown in the table as no
     * response.
     */
    private String[] values = null;
    /**
     * OID names requested together in one get order, in slot order.
     */
    private String[] m_szLastOID = null;
    private String[] labels = null;
    private String[] value = null;
    /**
     * Session keys under which each counter's trend and change data are kept.
     */
    private String[] savedName = null;
    private String[] valueList = null;
    /**
     * Graph id shared by both slots of an in/out pair; it also keys graph hiding and logo lookup.
     */
    private String[] graphName = null;
    /**
     * Set only on even slots; the graph for a pair reads the title and value title of its even
     * slot.
     */
    private String[] graphTitle = null;
    private String[] graphValueTitle = null;
    private String[] graphLegend = null;
    /**
     * Point count per graph as returned by getTrendValue, kept as text and parsed back when
     * graphing.
     */
    private String[] numValues = null;
    private String[] graphLabel = null;

/**
 * Requires a session holding a Company attribute; without it toString on null throws
 * NullPointerException before init runs. doChanges, doGraphs and graphsOnTop are later compared
 * with "on" or "off".
 */
public IcmpMib(javax.servlet.http.HttpServletResponse response, String host,String community,javax.servlet.http.HttpSession session, String doChanges, String doGraphs, String graphsOnTop) 
{
	this.host = host;
	this.community = community;
	this.doChanges = doChanges;
	this.doGraphs = doGraphs;
	this.graphsOnTop = graphsOnTop;
	this.session = session;
	this.response = response;
	company = session.getAttribute("Company").toString();
	init();
}
/**
 * A failure to open the session only records the error and sets gotErr; the per-counter tables are
 * filled regardless, so getMib can still produce its error page.
 */
public void init()
{
    // The defaults of 30 and 3 stay when the session lacks either attribute or holds a non-numeric
    // one, because the exception is swallowed; if only the second parse fails, the parsed timeout
    // is kept with 3 retries.
    int timeOutValue = 30;
	int numOfRetries = 3;
	try {
		timeOutValue = Integer.parseInt(session.getAttribute("SnmpTimeOutValue").toString());
		numOfRetries = Integer.parseInt(session.getAttribute("SnmpNumOfRetries").toString());
	} catch (Exception nfe) {
	}
    values = new String[VAR_NUM];
	errors = new String[2];
	m_orderinfo = new SnmpOrderInfo (timeOutValue, numOfRetries, 0L);
	m_recd = 0;
	// Order numbering starts at 1; get replaces it with whatever the service returns.
	m_iOrderNumStart = 1;
	try {
// instantiate session
        m_service = com.qualelio.services.protocol.snmp.SnmpLocalInterfaces.getService();
        SnmpServiceConfiguration serviceConfig = com.qualelio.services.protocol.snmp.SnmpLocalInterfaces.getServiceConfiguration(m_service);
// tune config object
        serviceConfig.setBufferDelay(100);
        CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");
        SnmpAuthoritativeSessionFactory  cSnmpAuthoritativeSessionFactory=SnmpLocalInterfaces.getAuthoritativeSessionFactory();
        // Port 161 is the standard SNMP agent port; community travels in secInfo as the session's
        // credential.
        m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host,161,0,secInfo);
	} catch (SocketException e) {
		// Each catch records a message in errors and sets gotErr, so getMib never calls
		// waitForOrder and no order is placed for this instance.
		CErrors.socketError(errors, host);
		System.err.println("SOCKET EXCEPTION: "+e.getMessage());
		System.err.flush();
		gotErr = true;
	} catch (UnknownHostException ue) {
		CErrors.unknownHostError(errors, host);
		System.err.println("UNKNOWNHOST EXCEPTION: "+ue.getMessage());
		System.err.flush();
		gotErr = true;
	} catch (SnmpSecurityException se) {
		CErrors.snmpExceptionError(errors, host);
		System.err.println("SNMPSECURITY EXCEPTION: "+se.getMessage());
		System.err.flush();
		gotErr = true;
	}
 // All arrays are VAR_NUM long and share one layout: index 2k is an incoming counter and 2k+1 its
 // outgoing partner, matching the mapping in deliverSuccessfulOrder.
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
/* 1.3 */
	m_szLastOID[0] = "icmpInMsgs.0";
	labels[0] = (String)resourceTable.get("messagesIn");
	savedName[0] = "SNMP.ICMPMsgsIn";
	graphName[0] = "1.3.Messages";
	graphTitle[0] = (String)resourceTable.get("icmpMessages");
	graphValueTitle[0] = (String)resourceTable.get("noOfMessages");
	graphLegend[0] = labels[0];
	m_szLastOID[1] = "icmpOutMsgs.0";
	labels[1] = (String)resourceTable.get("messagesOut");
	savedName[1] = "SNMP.ICMPMsgsOut";
	graphName[1] = "1.3.Messages";
	graphLegend[1] = labels[1];
	m_szLastOID[2] = "icmpInErrors.0";
	labels[2] = (String)resourceTable.get("errorsIn");
	savedName[2] = "SNMP.ICMPErrorsIn";
	graphName[2] = "1.3.Errors";
	graphTitle[2] = (String)resourceTable.get("icmpErrors");
	graphValueTitle[2] = (String)resourceTable.get("noOfErrors");
	graphLegend[2] = labels[2];
	m_szLastOID[3] = "icmpOutErrors.0";
	labels[3] = (String)resourceTable.get("errorsOut");
	savedName[3] = "SNMP.ICMPErrorsOut";
	graphName[3] = "1.3.Errors";
	graphLegend[3] = labels[3];
	m_szLastOID[4] = "icmpInDestUnreachs.0";
	labels[4] = (String)resourceTable.get("destUnreachableIn");
	savedName[4] = "SNMP.ICMPUnreachIn";
	graphName[4] = "1.3.DestUnreachable";
	graphTitle[4] = (String)resourceTable.get("icmpDestUnreachables");
	graphValueTitle[4] = (String)resourceTable.get("noOfDestUnreach");
	graphLegend[4] = labels[4];
	m_szLastOID[5] = "icmpOutDestUnreachs.0";
	labels[5] = (String)resourceTable.get("destUnreachableOut");
	savedName[5] = "SNMP.ICMPUnreachOut";
	graphName[5] = "1.3.DestUnreachable";
	graphLegend[5] = labels[5];
	m_szLastOID[6] = "icmpInTimeExcds.0";
	labels[6] = (String)resourceTable.get("timeExceededIn");
	savedName[6] = "SNMP.ICMPExceedIn";
	graphName[6] = "1.3.TimeExceeded";
	graphTitle[6] = (String)resourceTable.get("icmpTimeExceeded");
	graphValueTitle[6] = (String)resourceTable.get("noOfTimeExceed");
	graphLegend[6] = labels[6];
	m_szLastOID[7] = "icmpOutTimeExcds.0";
	labels[7] = (String)resourceTable.get("timeExceededOut");
	savedName[7] = "SNMP.ICMPExceedOut";
	graphName[7] = "1.3.TimeExceeded";
	graphLegend[7] = labels[7];
	m_szLastOID[8] = "icmpInParmProbs.0";
	labels[8] = (String)resourceTable.get("parameterProblemIn");
	savedName[8] = "SNMP.ICMPParmIn";
	graphName[8] = "1.3.ParmProblems";
	graphTitle[8] = (String)resourceTable.get("icmpParameterProblems");
	graphValueTitle[8] = (String)resourceTable.get("noOfParmProbs");
	// This pair takes its legends from their own keys instead of copying labels.
	graphLegend[8] = (String)resourceTable.get("parmProblemIn");
	m_szLastOID[9] = "icmpOutParmProbs.0";
	labels[9] = (String)resourceTable.get("parameterProblemOut");
	savedName[9] = "SNMP.ICMPParmOut";
	graphName[9] = "1.3.ParmProblems";
	graphLegend[9] = (String)resourceTable.get("parmProblemOut");
	m_szLastOID[10] = "icmpInSrcQuenchs.0";
	labels[10] = (String)resourceTable.get("sourceQuenchIn");
	savedName[10] = "SNMP.ICMPSourceQIn";
	graphName[10] = "1.3.SourceQuench";
	graphTitle[10] = (String)resourceTable.get("icmpSourceQuench");
	graphValueTitle[10] = (String)resourceTable.get("noOfSourceQuench");
	graphLegend[10] = labels[10];
	m_szLastOID[11] = "icmpOutSrcQuenchs.0";
	labels[11] = (String)resourceTable.get("sourceQuenchOut");
	savedName[11] = "SNMP.ICMPSourceQOut";
	graphName[11] = "1.3.SourceQuench";
	graphLegend[11] = labels[11];
	m_szLastOID[12] = "icmpInRedirects.0";
	labels[12] = (String)resourceTable.get("redirectIn");
	savedName[12] = "SNMP.ICMPRedirectIn";
	graphName[12] = "1.3.Redirect";
	graphTitle[12] = (String)resourceTable.get("icmpRedirects");
	graphValueTitle[12] = (String)resourceTable.get("noOfRedirects");
	graphLegend[12] = labels[12];
	m_szLastOID[13] = "icmpOutRedirects.0";
	labels[13] = (String)resourceTable.get("redirectOut");
	savedName[13] = "SNMP.ICMPRedirectOut";
	graphName[13] = "1.3.Redirect";
	graphLegend[13] = labels[13];
	m_szLastOID[14] = "icmpInEchos.0";
	labels[14] = (String)resourceTable.get("echoIn");
	savedName[14] = "SNMP.ICMPEchoIn";
	graphName[14] = "1.3.Echo";
	graphTitle[14] = (String)resourceTable.get("icmpEcho");
	graphValueTitle[14] = (String)resourceTable.get("noOfEchos");
	graphLegend[14] = labels[14];
	m_szLastOID[15] = "icmpOutEchos.0";
	labels[15] = (String)resourceTable.get("echoOut");
	savedName[15] = "SNMP.ICMPEchoOut";
	graphName[15] = "1.3.Echo";
	graphLegend[15] = labels[15];
	m_szLastOID[16] = "icmpInEchoReps.0";
	labels[16] = (String)resourceTable.get("echoReplyIn");
	savedName[16] = "SNMP.ICMPEchoRepIn";
	graphName[16] = "1.3.EchoReply";
	graphTitle[16] = (String)resourceTable.get("icmpEchoReply");
	graphValueTitle[16] = (String)resourceTable.get("noOfEchoReply");
	graphLegend[16] = labels[16];
	m_szLastOID[17] = "icmpOutEchoReps.0";
	labels[17] = (String)resourceTable.get("echoReplyOut");
	savedName[17] = "SNMP.ICMPEchoRepOut";
	graphName[17] = "1.3.EchoReply";
	graphLegend[17] = labels[17];
	m_szLastOID[18] = "icmpInTimestamps.0";
	labels[18] = (String)resourceTable.get("timeStampIn");
	savedName[18] = "SNMP.ICMPTStampIn";
	graphName[18] = "1.3.Timestamp";
	graphTitle[18] = (String)resourceTable.get("icmpTimeStamp");
	graphValueTitle[18] = (String)resourceTable.get("noOfTimeStamp");
	graphLegend[18] = labels[18];
	m_szLastOID[19] = "icmpOutTimestamps.0";
	labels[19] = (String)resourceTable.get("timeStampOut");
	savedName[19] = "SNMP.ICMPTStampOut";
	graphName[19] = "1.3.Timestamp";
	graphLegend[19] = labels[19];
	m_szLastOID[20] = "icmpInTimestampReps.0";
	labels[20] = (String)resourceTable.get("timeStampReplyIn");
	savedName[20] = "SNMP.ICMPTStampRepIn";
	graphName[20] = "1.3.TimestampReply";
	graphTitle[20] = (String)resourceTable.get("icmpTimeStampReply");
	graphValueTitle[20] = (String)resourceTable.get("noOfTimeStampReply");
	graphLegend[20] = labels[20];
	m_szLastOID[21] = "icmpOutTimestampReps.0";
	labels[21] = (String)resourceTable.get("timeStampReplyOut");
	savedName[21] = "SNMP.ICMPTStampRepOut";
	graphName[21] = "1.3.TimestampReply";
	graphLegend[21] = labels[21];
	m_szLastOID[22] = "icmpInAddrMasks.0";
	labels[22] = (String)resourceTable.get("addressMaskIn");
	savedName[22] = "SNMP.ICMPAMaskIn";
	graphName[22] = "1.3.AddressMask";
	graphTitle[22] = (String)resourceTable.get("icmpAddressMask");
	graphValueTitle[22] = (String)resourceTable.get("noOfAddressMask");
	graphLegend[22] = labels[22];
	m_szLastOID[23] = "icmpOutAddrMasks.0";
	labels[23] = (String)resourceTable.get("addressMaskOut");
	savedName[23] = "SNMP.ICMPAMaskOut";
	graphName[23] = "1.3.AddressMask";
	graphLegend[23] = labels[23];
	m_szLastOID[24] = "icmpInAddrMaskReps.0";
	labels[24] = (String)resourceTable.get("addressMaskReplyIn");
	savedName[24] = "SNMP.ICMPAMaskRepIn";
	graphName[24] = "1.3.AddressMaskReply";
	graphTitle[24] = (String)resourceTable.get("icmpAddressMaskReply");
	graphValueTitle[24] = (String)resourceTable.get("noOfAddressMaskReply");
	graphLegend[24] = labels[24];
	m_szLastOID[25] = "icmpOutAddrMaskReps.0";
	labels[25] = (String)resourceTable.get("addressMaskReplyOut");
	savedName[25] = "SNMP.ICMPAMaskRepOut";
	graphName[25] = "1.3.AddressMaskReply";
	graphLegend[25] = labels[25];
}
/**
 * Places one get order for all VAR_NUM OIDs with this object as the callback target; results
 * arrive later through deliverSuccessfulOrder or deliverFailedOrder. Needs the session opened in
 * init.
 */
public void get()
{
	m_iOrderNumStart = m_service.placeGetOrder(m_cSnmpRemoteAuthoritativeSession,m_orderinfo, false, m_szLastOID, this,m_iOrderNumStart);
}
/**
 * Invoked once per returned variable binding; synchronized so concurrent deliveries update
 * numDone, values and m_recd one at a time.
 */
public synchronized void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb)
{
	int n;
	int entryNo;
	String oid = vb.getName();
	String currentVal = vb.getStringValue();
	// Every delivery is counted, including a repeat of a counter already stored.
	numDone++;
    // The column is the number between ICMP_PREFIX and the next dot, so the returned name must be
    // numeric. For "1.3.6.1.2.1.5.14.0" the prefix is 14 characters, the next dot sits at index
    // 16, entry is "14" and entryNo is 13.
    n = oid.indexOf(".", ICMP_PREFIX.length());
    String entry = oid.substring(ICMP_PREFIX.length(), n);
    entryNo = Integer.parseInt(entry) - 1;
	switch(entryNo % 13 * 2 + entryNo / 13 + 1) { // the group: 13 "in" columns, then 13 "out"; the cases: in/out pairs as the labels
	// Case n stores values[n-1] and sets flag 2^(n-1). Worked cases: entryNo 13 gives 0 * 2 + 1 +
	// 1 = 2, so values[1]; entryNo 1 gives 1 * 2 + 0 + 1 = 3, so values[2]; entryNo 25 gives 12 *
	// 2 + 1 + 1 = 26.
	case 1:
		values[0] = currentVal;
		m_recd |= ICMP_INMSG;
		break;
	case 2:
		values[1] = currentVal;
		m_recd |= ICMP_OUTMSG;
		break;
	case 3:
		values[2] = currentVal;
		m_recd |= ICMP_INERR;
		break;
	case 4:
		values[3] = currentVal;
		m_recd |= ICMP_OUTERR;
		break;
	case 5:
		values[4] = currentVal;
		m_recd |= ICMP_INDESTUNR;
		break;
	case 6:
		values[5] = currentVal;
		m_recd |= ICMP_OUTDESTUNR;
		break;
	case 7:
		values[6] = currentVal;
		m_recd |= ICMP_INTIMEEXCD;
		break;
	case 8:
		values[7] = currentVal;
		m_recd |= ICMP_OUTTIMEEXCD;
		break;
	case 9:
		values[8] = currentVal;
		m_recd |= ICMP_INPARMPROB;
		break;
	case 10:
		values[9] = currentVal;
		m_recd |= ICMP_OUTPARMPROB;
		break;
	case 11:
		values[10] = currentVal;
		m_recd |= ICMP_INSRCQ;
		break;
	case 12:
		values[11] = currentVal;
		m_recd |= ICMP_OUTSRCQ;
		break;
	case 13:
		values[12] = currentVal;
		m_recd |= ICMP_INRED;
		break;
	case 14:
		values[13] = currentVal;
		m_recd |= ICMP_OUTRED;
		break;
	case 15:
		values[14] = currentVal;
		m_recd |= ICMP_INECHO;
		break;
	case 16:
		values[15] = currentVal;
		m_recd |= ICMP_OUTECHO;
		break;
	case 17:
		values[16] = currentVal;
		m_recd |= ICMP_INECHOREP;
		break;
	case 18:
		values[17] = currentVal;
		m_recd |= ICMP_OUTECHOREP;
		break;
	case 19:
		values[18] = currentVal;
		m_recd |= ICMP_INTIMESTAMP;
		break;
	case 20:
		values[19] = currentVal;
		m_recd |= ICMP_OUTTIMESTAMP;
		break;
	case 21:
		values[20] = currentVal;
		m_recd |= ICMP_INTIMESTAMPREP;
		break;
	case 22:
		values[21] = currentVal;
		m_recd |= ICMP_OUTTIMESTAMPREP;
		break;
	case 23:
		values[22] = currentVal;
		m_recd |= ICMP_INADDRM;
		break;
	case 24:
		values[23] = currentVal;
		m_recd |= ICMP_OUTADDRM;
		break;
	case 25:
		values[24] = currentVal;
		m_recd |= ICMP_INADDRMREP;
		break;
	case 26:
		values[25] = currentVal;
		m_recd |= ICMP_OUTADDRMREP;
		break;
	// A result that matches no case, such as column 0 giving entryNo -1 and a switch value of -1,
	// is ignored apart from the count already taken.
	default:
		break;
	}
	// Once all 26 flags are set, numDone is raised to VAR_NUM, which getMib reads as a complete
	// set.
	if ((m_recd^ICMP) == 0)
		numDone = VAR_NUM;
}
/**
 * Status 112 is reported with the timeout message; any other status is reported with the order
 * number and the first requested OID. Either way gotErr ends the polling in waitForOrder.
 */
public void deliverFailedOrder(int iOrderNum,int iErrorStatus)
{
	switch (iErrorStatus)
	{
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
 * Places the order, then polls every 200 ms until gotErr is set or every flag is in m_recd. The
 * loop has no limit of its own, so only the callbacks end it; an interrupt is logged and polling
 * goes on.
 */
void waitForOrder()
{
    get(); 
	while(true)
	{
		try
		{
			if ((gotErr == true) || ((m_recd^ICMP) == 0))
				break;
			Thread.currentThread().sleep(200);
		} catch(InterruptedException e) {
			System.err.println("EXCEPTION: " + e.getMessage());
			System.err.flush();
			continue;
		}
	}
}
/**
 * Builds the whole page for this request. Without an error, waitForOrder returns only after every
 * flag is set, by which point numDone equals VAR_NUM, so both the table and the graph section are
 * built. Any error replaces the page with the menu and the error text.
 */
public StringBuffer getMib()
{
	NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());
	String newtemp;
	double dbltemp;
    StringBuffer page = new StringBuffer();
    StringBuffer icmpText = new StringBuffer();
    int i = 0, p, j, numParms, numInGraph;
    
    if (gotErr != true)
        waitForOrder();
    if (gotErr != true) {
		if (numDone != 0) {
//  Put TrendValues in Session
            String[] parmList = new String[100];
            p = 0;
            while (i < VAR_NUM)  {
                parmList[p++] = savedName[i];
                parmList[p++] = savedName[i] + "Last";
                parmList[p++] = savedName[i] + "LabelLast";
                i++;
            }
            numParms = p - 1;
            com.melbedex.util.GFunctions.checkRemoveOldTrend("SNMP.Address", host, parmList, numParms, session);
            String[] valueLabel = new String[2];
            // For each counter getTrendValue returns the point count for its graph and fills
            // valueLabel, whose two entries become graphLabel and valueList; the changes option is
            // passed as a boolean.
            for (i = 0; i < VAR_NUM; i++) {
                numInGraph = com.melbedex.util.GFunctions.getTrendValue(graphName[i], savedName[i], values[i], session, valueLabel, utilityLocaleBundle.compareTo(doChanges, "on") == 0);
                numValues[i] = Integer.toString(numInGraph);
                graphLabel[i] = valueLabel[0];
                valueList[i] = valueLabel[1];
            }
// setup menu
            StringBuffer setuppage = new StringBuffer();
			// The menu is written straight into page; "1.3" is the report code, and every
			// graphName starts with it.
			Menu.setupSNMP(response, host, session, title, "1.3", doGraphs.compareTo("on") == 0, false, "ICMP", page);
			page.append(setuppage);
            // Only the first graph with a non-empty logo contributes one, so the page carries at
            // most one logo.
            if (utilityLocaleBundle.compareTo(doGraphs, "on") == 0) {
                for (i = 0; i < VAR_NUM; i++) {
                    String Logo = GFunctions.getLogo(graphName[i], title, session);
                    if (Logo.length() > 0) {
                        page.append(Logo);
                        break;
                    }
                }
            }
//  Report
            newtemp = null;
			icmpText.append("<table cellspacing=0 cellpadding=0 border=0><tr>");
			icmpText.append("<td valign=\"top\"><table cellspacing=7 cellpadding=0 border=0>");
			// Even slots, the incoming counters, fill the left table; the next loop fills the
			// right table with the odd, outgoing slots.
			for (j = 0; j < VAR_NUM; j += 2) {
	            icmpText.append("<tr></form>");
				// Label
				icmpText.append("<td valign=\"top\"><small><b>" + labels[j] + "</b></small></td>\n");
				icmpText.append("<td width=50>&nbsp;</td>");

				newtemp = values[j];
				if (newtemp != null) {
					value[j] = newtemp;
					// In changes mode the raw counter is replaced by what getChanges returns for
					// its saved key, and that text must still parse as a double.
					if (utilityLocaleBundle.compareTo(doChanges, "on") == 0) {
                    	newtemp = GFunctions.getChanges(savedName[j], newtemp, session);
					}
					// Parsing to double lets the locale formatter add grouping; for example
					// 1234567 formats as 1,234,567 in an English locale.
					dbltemp = Double.parseDouble(newtemp);
					// Value
					icmpText.append("<td valign=\"top\" align=\"right\"><small>" + numberFormatter.format(dbltemp) + "</small></td>\n");
				} else {
					// No Response
					icmpText.append("<td valign=\"top\"><small>" + (String) resourceTable.get("noResponse") + "</small></td>\n");
				}
                icmpText.append("</tr>");
            }
			icmpText.append("</table></td>");
			icmpText.append("<td width=100>&nbsp;</td>");
			icmpText.append("<td valign=\"top\"><table cellspacing=7 cellpadding=0 border=0>");
			for (j = 1; j < VAR_NUM; j += 2) {
	            icmpText.append("<tr></form>");
				// Label
				icmpText.append("<td valign=\"top\"><small><b>" + labels[j] + "</b></small></td>\n");
				icmpText.append("<td width=50>&nbsp;</td>");

				newtemp = values[j];
				if (newtemp != null)  {
					value[j] = newtemp;
					if (utilityLocaleBundle.compareTo(doChanges, "on") == 0) {
						newtemp = GFunctions.getChanges(savedName[j], newtemp, session);
					}
					dbltemp = Double.parseDouble(newtemp);
					// Value
					icmpText.append("<td valign=\"top\" align=\"right\"><small>" + numberFormatter.format(dbltemp) + "</small></td>\n");
				} else {
					// No Response
					icmpText.append("<td valign=\"top\"><small>" + (String) resourceTable.get("noResponse") + "</small></td>\n");
				}
				icmpText.append("</tr>");
            }
            icmpText.append("</table></td></tr></table>");
		} else {
			CErrors.noMibDataFound(errors);
			gotErr = true;
		}
        // The defaults are stored in the session and also passed directly to each graph call.
        if (numDone == VAR_NUM) {
            String defaultHeight = "175";
            String defaultWidth = "280";
            String defaultType = "Bar";
            String defaultFormat = "No";
            session.setAttribute("Graph-Height", defaultHeight);
            session.setAttribute("Graph-Width", defaultWidth);
            session.setAttribute("Graph-Type", defaultType);
            session.setAttribute("Graph-Format", defaultFormat);
            int seriesNum = 2;
            boolean want2ndSeries = true;
            StringBuffer pageOut = new StringBuffer();
            StringBuffer page1 = new StringBuffer();
            boolean gotGraph = false;

            if (utilityLocaleBundle.compareTo(doGraphs, "on") == 0) {
                String[] hidden = new String[100];
                int numHidden = GFunctions.getAllHiddenReports("1.3", session, hidden);
                boolean hideIt;

                // One graph per in/out pair: i steps by seriesNum, 2, and slot i+1 supplies the
                // second legend and series, so VAR_NUM must stay even or i+1 would run past the
                // arrays.
                for (i = 0; i < VAR_NUM; i += seriesNum) {
                    // hidden is filled by getAllHiddenReports for report "1.3", and numHidden
                    // tells hideGraph how many entries count.
                    hideIt = GFunctions.hideGraph(graphName[i], numHidden, session, hidden);
                    if (!hideIt) {
                        page1 = new StringBuffer();
                        numInGraph = Integer.parseInt(numValues[i]);
                        String[] legendOut = new String[seriesNum];
                        legendOut[0] = graphLegend[i];
                        legendOut[1] = graphLegend[i+1];
                        String[] valueOut = new String[seriesNum];
                        valueOut[0] = valueList[i];
                        valueOut[1] = valueList[i+1];
                        page1 = GFunctions.getMultSeriesGraph(graphName[i], numInGraph, graphLabel[i], graphTitle[i], graphValueTitle[i], legendOut, valueOut, session, defaultType, defaultHeight, defaultWidth, defaultFormat, seriesNum);
                        gotGraph = true;
                        pageOut.append(page1);
                    }
                }
            } 
            // With graphsOnTop "off" the order is: Top anchor, link to the graphs, table, Bottom
            // anchor with a link back up, then the graphs. Any other value puts the graphs first
            // and the table after the Bottom anchor. Links appear only when graphs are on and at
            // least one was drawn.
            if (utilityLocaleBundle.compareTo(graphsOnTop, "off") == 0 ) {
                page.append("<A name=Top> </A>");
                if (utilityLocaleBundle.compareTo(doGraphs, "on") == 0 && gotGraph) {
                    page.append("<A href=#Bottom>" + (String)resourceTable.get("graphs") + "</a><br>");
                }
                page.append(icmpText + "<br>");
            }
            if (utilityLocaleBundle.compareTo(graphsOnTop, "off") != 0) {
                if (utilityLocaleBundle.compareTo(doGraphs, "on") == 0 && gotGraph) {
                    page.append("<A name=Top> </A>");
                    page.append("<A href=#Bottom>" + (String)resourceTable.get("report") + "</a><br>");
                }
            }
            if (utilityLocaleBundle.compareTo(graphsOnTop, "off") == 0) {
                if (utilityLocaleBundle.compareTo(doGraphs, "on") == 0 && gotGraph) {
                    page.append("<A name=Bottom> </a>");
                    page.append("<A href=#Top>" + (String)resourceTable.get("top") + "</a><br>");
                }
            }
            if (utilityLocaleBundle.compareTo(doGraphs, "on") == 0)
                page.append("<center>" + pageOut + "</center>");
            if (utilityLocaleBundle.compareTo(graphsOnTop, "off") != 0) {
                page.append("<A name=Bottom> </a>");
                if (utilityLocaleBundle.compareTo(doGraphs, "on") == 0 && gotGraph) {
                    page.append("<br><A href=#Top>" + (String)resourceTable.get("top") + "</a><br>");
                }
                page.append(icmpText + "<br>");
            }
        }
    }
    // An error at any stage discards everything appended so far and starts a fresh page holding
    // the menu and the two error messages.
    if (gotErr) {
        page = new StringBuffer("<html><body>");
        Menu.setupSNMP(response, null, session, title, "SNMP.", false, false, null, page);
		page.append(CErrors.formatError(errors[0], errors[1], "300", company));
    }
	// Here the per-request arrays go through cleanUpArr and the request fields are set to null;
	// getMib reads many of them, so call it once per instance.
	CFunctions.cleanUpArr(labels);
	CFunctions.cleanUpArr(values);
	CFunctions.cleanUpArr(errors);
	CFunctions.cleanUpArr(m_szLastOID);
	CFunctions.cleanUpArr(value);
	CFunctions.cleanUpArr(savedName);
	CFunctions.cleanUpArr(valueList);
	CFunctions.cleanUpArr(graphName);
	CFunctions.cleanUpArr(graphTitle);
	CFunctions.cleanUpArr(graphValueTitle);
	CFunctions.cleanUpArr(graphLegend);
	CFunctions.cleanUpArr(numValues);
	CFunctions.cleanUpArr(graphLabel);
	host = null;
	community = null;
	doChanges = null;
	doGraphs = null;
	graphsOnTop = null;
    session = null;
	return page;
}
}
