/*
 * Walks one SNMP table on a remote host by repeated get-next requests and keeps only the rows
 * whose OID carries the requested CIP index. It then renders those rows as three HTML tables
 * (board state, error counters, load and statistics) and, when graphs are on, one trend graph per
 * error counter. The constructor stores the request parameters and calls init, which opens the
 * session, allocates the collections and clears old trend keys. getMib starts the walk through
 * waitForOrder, which polls the gotErr and gotEnd flags; deliverSuccessfulOrder and
 * deliverFailedOrder set those flags and fill parallel vectors. getMib then builds the page and
 * calls cleanUpResources, so each instance serves one page.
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Implementing SnmpCustomer lets the instance pass itself to placeGetNextOrder and receive each
 * result through deliverSuccessfulOrder or deliverFailedOrder.
 */
public class CiscoDaughter implements SnmpCustomer
{
 
 /**
  * Shared by every instance; the UtilityLocaleBundle built below receives this table, and every
  * label in the page is looked up from it by key.
  */
 private static Hashtable resourceTable = new Hashtable();
 private static String[] propsFiles = { "resources.com.melbedex.snmp.SNMPPrivateMib", "Images" };
 private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, propsFiles);

 /**
  * Read during static initialisation, after the bundle is built, so these three declarations must
  * keep their order; a missing key leaves title null.
  */
 private static String title = (String) resourceTable.get("ciscoDaughterTitle");

 /**
  * Every OID under this prefix has the form prefix + column + "." + CIP index + "." + row index,
  * which deliverSuccessfulOrder splits apart; the trailing dot matters because parsing starts at
  * this prefix's length.
  */
 private final static String DTR_PREF           = "1.3.6.1.4.1.9.9.20.1.2.1.";

 /**
  * Column numbers as they appear right after the prefix; the switch in deliverSuccessfulOrder
  * dispatches on them.
  */
 private final static int DTR_BRDINDEX          = 1;

 private final static int DTR_BRDTYPE           = 2;      /* type of ESCON/CBC/BLC board. */
 private final static int DTR_BRDSTATUS         = 3;         /* DTR loaded ? */
 private final static int DTR_BRDSIGNAL         = 4;          /* signal on Line ? */
 private final static int DTR_BRDONLINE         = 5;          /* DTR online ? */
 private final static int DTR_INCIDENTS         = 6;          /* number of adapter incidents. */
 private final static int DTR_CODEVIOLATION     = 7;         /* Code Violation incidents (ESCON). */
 private final static int DTR_SIGORSYNCLOSS     = 8;        /* signal or Sync loss errors. */
 private final static int DTR_NOSS              = 9;              /* NOS errors. */
 private final static int DTR_SEQTIMEOUTS       = 10;          /* sequence timeouts. */
 private final static int DTR_INVALIDSEQS       = 11;         /* invalid sequence errors. */
 private final static int DTR_TRAPCAUSE         = 12;           /* reason for trap (defined in MIB). */
 private final static int DTR_LASTSTAT          = 13;            /* last channel stats transferred. */
 private final static int DTR_NEXTSTAT          = 14;            /* time to transfer next channel stats. */
 private final static int DTR_CHANLOAD1M        = 15;          /* 1 min load on bus or tag. */
 private final static int DTR_CHANLOAD5M        = 16;         /* 5 min load on bus or tag. */
 private final static int DTR_CHANLOAD60M       = 17;        /* 60 min load on bus or tag. */


 public SnmpService				m_service;
 public SnmpServiceConfiguration			m_serviceConfiguration;
 /**
  * Remote session on which every get-next order is placed; it stays null if init fails, in which
  * case gotErr prevents any order.
  */
 public SnmpAuthoritativeSession			m_cSnmpRemoteAuthoritativeSession;
 public SnmpOrderInfo				m_orderinfo;
 /**
  * Order number passed to placeGetNextOrder and replaced by the value it returns, so each call
  * continues from the previous one.
  */
 public int					m_iOrderNumStart;
 public int					m_recd;
 /**
  * Set when the session cannot be opened, when an order fails, or when the walk finds no row; it
  * stops the polling loop and switches getMib to the error page.
  */
 private boolean gotErr = false;
 private String[] errors = null;
 /**
  * Set once the walk leaves the table or decides the CIP index has no rows; together with gotErr
  * it ends waitForOrder.
  */
 private boolean gotEnd = false;
 /**
  * Becomes true at the first OID whose CIP index matches; getMib shows the error page when it is
  * still false.
  */
 private boolean gotOne = false;
 /**
  * One-element array holding the OID the next get-next starts from; it begins at the prefix and is
  * advanced to each returned OID.
  */
 private String[] m_szLastOID = null;
 private String[] labels = null;
 /**
  * Two-slot output filled by GFunctions.getTrendValue: slot 0 is read as the graph label and slot
  * 1 as the value for the current row.
  */
 private String[] valueLabel = null;
 /**
  * These arrays hold 1000 slots indexed by row position k in getMib; the series labels come from
  * the board type and the value lists from the graph-value vectors.
  */
 private String[] seriesLabels = null;
 private String[] incidentsValueList = null;
 private String[] codeViolateValueList = null;
 private String[] syncLossValueList = null;
 private String[] nosValueList = null;
 private String[] timeoutsValueList = null;
 private String[] invalidSeqValueList = null;
 private String incidentsGraphLabel = null;
 private String codeViolateGraphLabel = null;
 private String syncLossGraphLabel = null;
 private String nosGraphLabel = null;
 private String timeoutsGraphLabel = null;
 private String invalidSeqGraphLabel = null;
 /**
  * Counts returned by getTrendValue for the last row of each counter and passed to
  * getMultSeriesGraph.
  */
 private int incidentsNumInGraph = 0;
 private int codeViolateNumInGraph = 0;
 private int syncLossNumInGraph = 0;
 private int nosNumInGraph = 0;
 private int timeoutsNumInGraph = 0;
 private int invalidSeqNumInGraph = 0;
 Vector incidentsGraphValues = null;
 Vector codeViolateGraphValues = null;
 Vector syncLossGraphValues = null;
 Vector timeoutsGraphValues = null;
 Vector nosGraphValues = null;
 Vector invalidSeqGraphValues = null;
 /**
  * Row indexes taken from the OID of each board-type entry, so this vector grows in step with
  * brdType.
  */
 private Vector index = null;
 /**
  * Each column vector is appended in walk order, so element k of each refers to the same row only
  * while every column returns the same rows for the CIP index.
  */
 private Vector brdType = null;
 private Vector brdStatus = null;
 private Vector brdSignal = null;
 private Vector brdOnline = null;
 private Vector incidents = null;
 private Vector codeViolation = null;
 private Vector signalOrSyncLoss = null;
 private Vector noss = null;
 private Vector sequenceTimeouts = null;
 private Vector invalidSequences = null;
 private Vector trapCause = null;
 private Vector lastStat = null;
 private Vector nextStat = null;
 private Vector channelLoad1m = null;
 private Vector channelLoad5m = null;
 private Vector channelLoad60m = null;
 private String host = null;
 private String community = null;
 private String cipIndex = null;
 private String doChanges = null;
 private String doGraphs = null;
 private String graphsOnTop = null;
 private String company = null;
 private String hostName = null;
 private HttpSession session = null;
 private HttpServletResponse response = null;
 
 /**
  * The session must hold a Company attribute, since toString is called on it directly. init runs
  * last because it reads session, host, community and cipIndex from the fields set here.
  */
 public CiscoDaughter(HttpServletResponse response, String host, String community, String cipIndex, HttpSession session, String doChanges, String doGraphs, String graphsOnTop, String hostName)
 {
  this.host = host;
  this.community = community;
  this.cipIndex = cipIndex;
  this.doChanges = doChanges;
  this.doGraphs = doGraphs;
  this.graphsOnTop = graphsOnTop;
  this.session = session;
  this.response = response;
  company = session.getAttribute("Company").toString();
  this.hostName = hostName;
  init();
 }



 /**
  * Opens the SNMP session, allocates every collection and clears stale trend entries. Init
  * failures set gotErr instead of throwing, and getMib then reports them.
  */
 public void init()
 {
  // Defaults used when either session attribute is missing or not numeric; if the time-out parses
  // but the retry count fails, the parsed time-out is kept with the default retry count.
  int timeOutValue = 30;
  int numOfRetries = 3;
  try
  {
   timeOutValue = Integer.parseInt((session.getAttribute("SnmpTimeOutValue")).toString());
   numOfRetries = Integer.parseInt((session.getAttribute("SnmpNumOfRetries")).toString());
  }
  catch(Exception nfe)
  { }

  // Allocated before the session is opened so the catch handlers below and deliverFailedOrder can
  // write the two error strings into it.
  errors = new String[2];
  m_orderinfo = new SnmpOrderInfo(timeOutValue, numOfRetries, 0);
  m_recd=0;
  m_iOrderNumStart = 1 ;
  
  try
  {
   m_service = SnmpLocalInterfaces.getService();

   SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);
   serviceConfig.setBufferDelay (100);

   // The community string is the credential for the remote session.
   CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");  
   SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();
    
   // Port 161 is the standard SNMP agent port.
   m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession (host, 161, 0, secInfo);
  }
  catch (SocketException e) 
  {
   CErrors.socketError(errors, host);
   gotErr = true;
  }
  catch (UnknownHostException ue) 
  {
   CErrors.unknownHostError(errors, host);
   gotErr = true;
  }
  catch (SnmpSecurityException se)
  {
   CErrors.snmpExceptionError(errors, host);
   gotErr = true;
  }
  
  
  // Starting at the bare prefix makes the first get-next return the first entry of the table.
  m_szLastOID = new String[1];
  m_szLastOID[0] = DTR_PREF;
  
  index = new Vector();
  brdType = new Vector();
  brdStatus = new Vector();
  brdSignal = new Vector();
  brdOnline = new Vector();
  incidents = new Vector();
  codeViolation = new Vector();
  signalOrSyncLoss = new Vector();
  noss = new Vector();
  sequenceTimeouts = new Vector();
  invalidSequences = new Vector();
  trapCause = new Vector();
  lastStat = new Vector();
  nextStat = new Vector();
  channelLoad1m = new Vector();
  channelLoad5m = new Vector();
  channelLoad60m = new Vector();
  valueLabel = new String[2];
  seriesLabels = new String[1000];
  incidentsValueList = new String[1000];
  codeViolateValueList = new String[1000];
  syncLossValueList = new String[1000];
  nosValueList = new String[1000];
  timeoutsValueList = new String[1000];
  invalidSeqValueList = new String[1000];
  incidentsGraphValues = new Vector();
  codeViolateGraphValues = new Vector();
  syncLossGraphValues = new Vector();
  timeoutsGraphValues = new Vector();
  nosGraphValues = new Vector();
  invalidSeqGraphValues = new Vector();

  // Trend key prefixes per CIP index, the same ones built in deliverSuccessfulOrder; for cipIndex
  // "2" the first is "SNMP.CIPDtrIncidents2.".
  String[] savedName = new String[6];
  savedName[0] = "SNMP.CIPDtrIncidents"+ cipIndex + ".";
  savedName[1] = "SNMP.CIPDtrCodeViolation"+ cipIndex + ".";
  savedName[2] = "SNMP.CIPDtrSyncLoss"+ cipIndex + ".";
  savedName[3] = "SNMP.CIPDtrNOSs"+ cipIndex + ".";
  savedName[4] = "SNMP.CIPDtrTimeouts"+ cipIndex + ".";
  savedName[5] = "SNMP.CIPDtrInvalidSeq"+ cipIndex + ".";
  String[] parmList = new String[1800];
  int p = 0;
  int indexToDo = 0;
  // Six prefixes times row indexes 1 to 99 times three keys each gives 1782 entries, within the
  // 1800 slots; for example "SNMP.CIPDtrIncidents2.1", "SNMP.CIPDtrIncidents2.1Last" and
  // "SNMP.CIPDtrIncidents2.1LabelLast".
  for(int i = 0; i < 6; i++)
  {
   for(indexToDo = 1; indexToDo < 100; indexToDo++)
   {
    parmList[p] = savedName[i] + indexToDo;
    p++;
    parmList[p] = savedName[i] + indexToDo + "Last";
    p++;
    parmList[p] = savedName[i] + indexToDo + "LabelLast";
    p++;
   }
  }
  // p ends at 1782, one past the last filled slot, so numParms is 1781, the position of the last
  // key.
  int numParms = p-1;
  // Hands the host, the key list and the session to GFunctions together with the "SNMP.Address"
  // key.
  GFunctions.checkRemoveOldTrend("SNMP.Address", host, parmList, numParms, session);
 }




 /**
  * Places one get-next order starting at m_szLastOID, with this object as the receiver. The result
  * arrives later through deliverSuccessfulOrder or deliverFailedOrder.
  */
 public void getNext()
 {
  m_iOrderNumStart = m_service.placeGetNextOrder (m_cSnmpRemoteAuthoritativeSession, m_orderinfo, false, m_szLastOID, this, m_iOrderNumStart);
 }
 
 
  
 /**
  * Handles one walk step: ends the walk once the OID leaves the prefix, skips rows of other CIP
  * indexes, and otherwise queues the next request and stores the value under its column. Example:
  * prefix + "2.1.3" gives column 2 (board type), CIP index "1" and row "3". OIDs under the prefix
  * are expected to carry all three parts.
  */
 public void deliverSuccessfulOrder (int iOrderNum, SnmpVarBind vb)
 {
  String currentVal = vb.getStringValue();
  String nextOID = vb.getName();
  int compareLength = DTR_PREF.length();
   
  // An OID shorter than the prefix is compared in full instead of being cut past its end.
  if(nextOID.length() < DTR_PREF.length())// checking for exceptions
   compareLength = nextOID.length();
    
  String doStop = nextOID.substring(0, compareLength);
  int ptrCIP = 0;

  if(utilityLocaleBundle.compareTo(doStop, DTR_PREF) != 0)
   gotEnd = true;  
  else 
  {
   // n is the dot after the column number and ptrCIP the dot after the CIP index; the text between
   // them is parsed as numbers or compared as strings.
   int n = nextOID.indexOf(".", DTR_PREF.length());
   String entry = nextOID.substring(DTR_PREF.length(), n);
   int entryNo = Integer.parseInt(entry);
   ptrCIP = nextOID.indexOf(".", n+1);
   String curCIP = nextOID.substring(n+1, ptrCIP);
   
   // Another CIP index: the walk continues unless no matching row has been seen and column 3 is
   // already reached. Since get-next returns column 2 before column 3, a CIP index with no
   // board-type rows ends the walk there.
   if(utilityLocaleBundle.compareTo(curCIP, cipIndex) != 0)
   {
    if((gotOne) || (entryNo != 3))
    {
     m_szLastOID[0] = nextOID;
     getNext();
    }
    else
     gotEnd = true;
   }
   else
   {
    // The next request is queued before this value is stored, so m_szLastOID must already point at
    // this OID.
    gotOne = true;
    m_szLastOID[0] = nextOID;
    getNext();

    // Whatever follows the CIP index, for example "3", becomes the row index used in trend keys
    // and the sub-channel link.
    String dtrIndex = nextOID.substring(ptrCIP+1, nextOID.length());
    String save = currentVal;

    switch (entryNo)
    {
     // The index column stores nothing; the row index is taken from the board-type OID instead.
     case DTR_BRDINDEX:
                        break;
     case DTR_BRDTYPE:
                        // Values "1" and "2" map to two board-type labels and anything else to
                        // "unknown"; the same three-way mapping is used for status, signal and
                        // online.
                        if(utilityLocaleBundle.compareTo(currentVal, "1") == 0)
                         brdType.addElement((String)resourceTable.get("escon"));
                        else if(utilityLocaleBundle.compareTo(currentVal, "2") == 0)
                         brdType.addElement((String)resourceTable.get("busAndTag"));
                        else
                         brdType.addElement((String)resourceTable.get("unknown"));
                        // The row index is recorded only here, which keeps index and brdType the
                        // same length.
                        index.addElement(dtrIndex);
                        break;
     case DTR_BRDSTATUS:
                        if(utilityLocaleBundle.compareTo(currentVal, "1") == 0)
                         brdStatus.addElement((String)resourceTable.get("loaded"));
                        else if(utilityLocaleBundle.compareTo(currentVal, "2") == 0)
                         brdStatus.addElement((String)resourceTable.get("notLoaded"));
                        else
                         brdStatus.addElement((String)resourceTable.get("unknown"));
                        break;
     case DTR_BRDSIGNAL:
                        if(utilityLocaleBundle.compareTo(currentVal, "1") == 0)
                         brdSignal.addElement((String)resourceTable.get("sensed"));
                        else if(utilityLocaleBundle.compareTo(currentVal, "2") == 0)
                         brdSignal.addElement((String)resourceTable.get("notSensed"));
                        else
                         brdSignal.addElement((String)resourceTable.get("unknown"));
                        break;
     case DTR_BRDONLINE:
                        if(utilityLocaleBundle.compareTo(currentVal, "1") == 0)
                         brdOnline.addElement((String)resourceTable.get("online"));
                        else if(utilityLocaleBundle.compareTo(currentVal, "2") == 0)
                         brdOnline.addElement((String)resourceTable.get("offline"));
                        else
                         brdOnline.addElement((String)resourceTable.get("unknown"));
                        break;
     // save keeps the raw counter for getTrendValue, because currentVal is replaced by the
     // getChanges result when doChanges is "on". The label and value written to valueLabel feed
     // the graph, and the number returned feeds the graph's series count. The five counters below
     // follow the same steps with their own keys.
     case DTR_INCIDENTS:
                        incidentsNumInGraph = GFunctions.getTrendValue("1.7.Incidents", "SNMP.CIPDtrIncidents" + cipIndex + "." + dtrIndex, save, session, valueLabel, (utilityLocaleBundle.compareTo(doChanges, "on") == 0) ? true : false);
                        incidentsGraphLabel = valueLabel[0];
                        incidentsGraphValues.addElement(valueLabel[1]);
                        if(utilityLocaleBundle.compareTo(doChanges, "on") == 0)
                         currentVal = GFunctions.getChanges("SNMP.CIPDtrIncidents"+ cipIndex + "." + dtrIndex, currentVal, session);
                        incidents.addElement(currentVal);
                        break;
     case DTR_CODEVIOLATION:
                        codeViolateNumInGraph = GFunctions.getTrendValue("1.7.CodeViolations", "SNMP.CIPDtrCodeViolation" + cipIndex + "." + dtrIndex, save, session, valueLabel, (utilityLocaleBundle.compareTo(doChanges, "on") == 0) ? true : false);
                        codeViolateGraphLabel = valueLabel[0];
                        codeViolateGraphValues.addElement(valueLabel[1]);
                        if(utilityLocaleBundle.compareTo(doChanges, "on") == 0)
                         currentVal = GFunctions.getChanges("SNMP.CIPDtrCodeViolation"+ cipIndex + "." + dtrIndex, currentVal, session);
                        codeViolation.addElement(currentVal);
                        break;
     case DTR_SIGORSYNCLOSS:
                        syncLossNumInGraph = GFunctions.getTrendValue("1.7.SyncLoss", "SNMP.CIPDtrSyncLoss" + cipIndex + "." + dtrIndex, save, session, valueLabel, (utilityLocaleBundle.compareTo(doChanges, "on") == 0) ? true : false);
                        syncLossGraphLabel = valueLabel[0];
                        syncLossGraphValues.addElement(valueLabel[1]);
                        if(utilityLocaleBundle.compareTo(doChanges, "on") == 0)
                         currentVal = GFunctions.getChanges("SNMP.CIPDtrSyncLoss"+ cipIndex + "." + dtrIndex, currentVal, session);
                        signalOrSyncLoss.addElement(currentVal);
                        break;
     case DTR_NOSS:
                        nosNumInGraph = GFunctions.getTrendValue("1.7.Noss", "SNMP.CIPDtrNOSs" + cipIndex + "." + dtrIndex, save, session, valueLabel, (utilityLocaleBundle.compareTo(doChanges, "on") == 0) ? true : false);
                        nosGraphLabel = valueLabel[0];
                        nosGraphValues.addElement(valueLabel[1]);
                        if(utilityLocaleBundle.compareTo(doChanges, "on") == 0)
                         currentVal = GFunctions.getChanges("SNMP.CIPDtrNOSs"+ cipIndex + "." + dtrIndex, currentVal, session);                        
                        noss.addElement(currentVal);
                        break;
     case DTR_SEQTIMEOUTS:
                        timeoutsNumInGraph = GFunctions.getTrendValue("1.7.Timeouts", "SNMP.CIPDtrTimeouts" + cipIndex + "." + dtrIndex, save, session, valueLabel, (utilityLocaleBundle.compareTo(doChanges, "on") == 0) ? true : false);
                        timeoutsGraphLabel = valueLabel[0];
                        timeoutsGraphValues.addElement(valueLabel[1]);
                        if(utilityLocaleBundle.compareTo(doChanges, "on") == 0)
                         currentVal = GFunctions.getChanges("SNMP.CIPDtrTimeouts"+ cipIndex + "." + dtrIndex, currentVal, session);                        
                        sequenceTimeouts.addElement(currentVal);
                        break;
     case DTR_INVALIDSEQS:
                        invalidSeqNumInGraph = GFunctions.getTrendValue("1.7.InvalidSequence", "SNMP.CIPDtrInvalidSeq" + cipIndex + "." + dtrIndex, save, session, valueLabel, (utilityLocaleBundle.compareTo(doChanges, "on") == 0) ? true : false);
                        invalidSeqGraphLabel = valueLabel[0];
                        invalidSeqGraphValues.addElement(valueLabel[1]);
                        if(utilityLocaleBundle.compareTo(doChanges, "on") == 0)
                         currentVal = GFunctions.getChanges("SNMP.CIPDtrInvalidSeq"+ cipIndex + "." + dtrIndex, currentVal, session);                        
                        invalidSequences.addElement(currentVal);
                        break;
     // The trap cause is stored raw and translated by decodeTrapCause when the table is built.
     case DTR_TRAPCAUSE:
                        trapCause.addElement(currentVal);
                        break;
     // The two statistics times are stored raw and converted from timer ticks in getMib.
     case DTR_LASTSTAT:
                        lastStat.addElement(currentVal);
                        break;
     case DTR_NEXTSTAT:
                        nextStat.addElement(currentVal);
                        break;
     case DTR_CHANLOAD1M:
                        channelLoad1m.addElement(currentVal);
                        break;
     case DTR_CHANLOAD5M:
                        channelLoad5m.addElement(currentVal);
                        break;
     case DTR_CHANLOAD60M:
                        channelLoad60m.addElement(currentVal);
                        break;
    }
   }
  }
 }
 
 
 
 /**
  * Records the error text and sets gotErr, which ends the polling loop. Status 112 goes to the
  * time-out formatter; every other status goes to the general formatter together with the order
  * number and the OID being requested.
  */
 public void deliverFailedOrder (int iOrderNum, int iErrorStatus)
 {
  switch (iErrorStatus)
  {
   case 112:
         CErrors.snmpTimeoutError(errors, SnmpConstants.errorIDToString (iErrorStatus));
         break;
   default:
    CErrors.snmpError(errors, SnmpConstants.errorIDToString (iErrorStatus), iOrderNum , m_szLastOID[0]);
    break;
  }

  gotErr = true;
 }


 /**
  * Places the first order and then sleeps in 200 ms steps until a callback sets gotErr or gotEnd.
  * The loop has no time limit of its own, and an interrupt is printed and the wait goes on.
  */
 void waitForOrder()
 {
  getNext();
  while(!gotErr && !gotEnd)
  {
   try
   { 
    Thread.sleep(200);
   }
   catch(InterruptedException insomnia)
   {
    System.err.println(insomnia.getMessage());
    System.err.flush();
   }
  }
 }

 /**
  * Runs the walk unless init failed, then builds the three tables and the optional graphs, and
  * lays them out according to graphsOnTop. An error from any stage replaces the page with an error
  * page. The instance's data is released before returning.
  */
 public StringBuffer getMib()
 {
  StringBuffer page = new StringBuffer(1000);
  StringBuffer base = new StringBuffer(250);
  StringBuffer errTbl = new StringBuffer(250);
  StringBuffer traffic = new StringBuffer(250);
  StringBuffer gPage1 = new StringBuffer();
  StringBuffer gPage2 = new StringBuffer();
  StringBuffer gPage3 = new StringBuffer();
  StringBuffer gPage4 = new StringBuffer();
  StringBuffer gPage5 = new StringBuffer();
  StringBuffer gPage6 = new StringBuffer();
  int k = 0;
  int i = 0;
    
  if(!gotErr)
   waitForOrder();

  if(!gotErr)
  {
   Enumeration vectEnum;
   // Rows are counted by board-type entries; every other column is read by position k.
   vectEnum = brdType.elements();
   CFunctions.getCurrentTime();
 
   if(gotOne)
   {
    // Writes the menu and page header into page before any table markup is added.
    Menu.setupSNMP(response, host, session, title, "1.7", (utilityLocaleBundle.compareTo(doGraphs, "on") == 0) ? true : false, false, "CiscoDtr", page);

    if(utilityLocaleBundle.compareTo(doGraphs, "on") == 0)
    {
     String[] graphName = new String[6];
     graphName[0] = "1.7.Incidents";
     graphName[1] = "1.7.CodeViolations";
     graphName[2] = "1.7.SyncLoss";
     graphName[3] = "1.7.Noss";
     graphName[4] = "1.7.Timeouts";
     graphName[5] = "1.7.InvalidSequence";

     // Adds at most one logo: setting i to 6 ends the loop at the first graph name that returns a
     // non-empty logo.
     for(i = 0; i < 6; i++)
     {
      String logo = GFunctions.getLogo(graphName[i], (String)resourceTable.get("ciscoDaughterBoard"), session);
      if(logo.length() > 0)
      {
       page.append(logo);
       i=6;
      }
     } 
    }
       
    base.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
    base.append("<th><small>" + (String)resourceTable.get("index") + "</small></th>");
    base.append("<th><small>" + (String)resourceTable.get("type") + "</small></th>");
    base.append("<th><small>" + (String)resourceTable.get("status") + "</small></th>");
    base.append("<th><small>" + (String)resourceTable.get("signal") + "</small></th>");
    base.append("<th><small>" + (String)resourceTable.get("onLine") + "</small></th>");
    errTbl.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
    errTbl.append("<caption align=left><b>" + (String)resourceTable.get("errors") + "</b></caption>");
    errTbl.append("<th><small>" + (String)resourceTable.get("type") + "</small></th>");
    errTbl.append("<th><small>" + (String)resourceTable.get("incidents") + "</small></th>");
    errTbl.append("<th><small>" + (String)resourceTable.get("codeViolation") + "</small></th>");
    errTbl.append("<th><small>" + (String)resourceTable.get("signalOrSyncLoss") + "</small></th>");
    errTbl.append("<th><small>" + (String)resourceTable.get("noss") + "</small></th>");
    errTbl.append("<th><small>" + (String)resourceTable.get("sequenceTimeouts") + "</small></th>");
    errTbl.append("<th><small>" + (String)resourceTable.get("invalidSequences") + "</small></th>");
    errTbl.append("<th><small>" + (String)resourceTable.get("trapCause") + "</small></th>");
    traffic.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
    traffic.append("<caption align=left><b>" + (String)resourceTable.get("loadandStatistics") + "</b></caption>");
    traffic.append("<th><small>" + (String)resourceTable.get("type") + "</small></th>");
    traffic.append("<th><small>" + (String)resourceTable.get("lastStat") + "</small></th>");
    traffic.append("<th><small>" + (String)resourceTable.get("nextStat") + "</small></th>");
    traffic.append("<th><small>" + (String)resourceTable.get("channelLoad1Min") + "</small></th>");
    traffic.append("<th><small>" + (String)resourceTable.get("channelLoad5Min") + "</small></th>");
    traffic.append("<th><small>" + (String)resourceTable.get("channelLoad60Min") + "</small></th>");
    // Each cell sits in its own try so a column with fewer entries than brdType leaves out its
    // cell (Vector.elementAt throws ArrayIndexOutOfBoundsException past the end) without dropping
    // the rest of the row. Only the index cell is replaced with a blank cell.
    while(vectEnum.hasMoreElements())
    {
     vectEnum.nextElement();
     base.append("<tr>");
     errTbl.append("<tr>");
     traffic.append("<tr>");

     try
     {
      // Each parameter is URL-encoded before it goes into the link to the sub-channel page for
      // this row.
      base.append("<td><a href=DoHyperMib?Host=" + encodeParam(host) + "&amp;Community=" + encodeParam(community) + "&amp;MIB=CiscoSubchannel" + "&amp;CipIndex=" + encodeParam(cipIndex) + "&amp;ChannelIndex=" + encodeParam(index.elementAt(k)) + "&amp;Changes=" + encodeParam(doChanges) + "&amp;Graphs=" + encodeParam(doGraphs) + "&amp;GraphsOnTop=" + encodeParam(graphsOnTop) + "&amp;HostName=" + encodeParam(hostName) + ">");
      base.append("<small>" + localizeDouble((String)index.elementAt(k)) + "</A></small></td>");
     }
     catch(ArrayIndexOutOfBoundsException e)
     {
      base.append("<td> </td>");
     }

     try
     {
      base.append("<td><small>"+brdType.elementAt(k)+"</small></td>");
      errTbl.append("<td><small>"+brdType.elementAt(k)+"</small></td>");      
      traffic.append("<td><small>"+brdType.elementAt(k)+"</small></td>");
      // The label is stored after the three cells are appended, so past slot 999 the cells still
      // appear and only the series label is lost.
      seriesLabels[k] = brdType.elementAt(k).toString();
     }
     catch(ArrayIndexOutOfBoundsException e)
     { }

     try
     {
      base.append("<td><small>"+brdStatus.elementAt(k)+"</small></td>");
     }
     catch(ArrayIndexOutOfBoundsException e)
     { }

     try
     {
      base.append("<td><small>"+brdSignal.elementAt(k)+"</small></td>");
     }
     catch(ArrayIndexOutOfBoundsException e)
     { }
    
     try
     {
      base.append("<td><small>"+brdOnline.elementAt(k)+"</small></td>");
     }
     catch(ArrayIndexOutOfBoundsException e)
     { }

     try
     {
      errTbl.append("<td align=right><small>"+localizeDouble(incidents.elementAt(k).toString())+"</small></td>");      
      // Both reads share one try: if the graph-value vector is shorter, the table cell is still
      // written and the value slot stays null.
      incidentsValueList[k] = incidentsGraphValues.elementAt(k).toString();
     }
     catch(ArrayIndexOutOfBoundsException e)
     { }

     try
     {
      errTbl.append("<td align=right><small>"+localizeDouble(codeViolation.elementAt(k).toString())+"</small></td>");
      codeViolateValueList[k] = codeViolateGraphValues.elementAt(k).toString();
     }
     catch(ArrayIndexOutOfBoundsException e)
     { }

     try
     {
      errTbl.append("<td align=right><small>"+localizeDouble(signalOrSyncLoss.elementAt(k).toString())+"</small></td>");
      syncLossValueList[k] = syncLossGraphValues.elementAt(k).toString();
     }
     catch(ArrayIndexOutOfBoundsException e)
     { }

     try
     {
      errTbl.append("<td align=right><small>"+localizeDouble(noss.elementAt(k).toString())+"</small></td>");
      nosValueList[k] = nosGraphValues.elementAt(k).toString();
     }
     catch(ArrayIndexOutOfBoundsException e)
     { }

     try
     {
      errTbl.append("<td align=right><small>"+localizeDouble(sequenceTimeouts.elementAt(k).toString())+"</small></td>");
      timeoutsValueList[k] = timeoutsGraphValues.elementAt(k).toString();
     }
     catch(ArrayIndexOutOfBoundsException e)
     { }

     try
     {
      errTbl.append("<td align=right><small>"+localizeDouble(invalidSequences.elementAt(k).toString())+"</small></td>");
      invalidSeqValueList[k] = invalidSeqGraphValues.elementAt(k).toString();
     }
     catch(ArrayIndexOutOfBoundsException e)
     { }

     try
     {
      // Translates the numeric cause into a localized label.
      String strVarb = trapCause.elementAt(k).toString();
      String outCause = decodeTrapCause((String)strVarb);
      errTbl.append("<td><small>" + outCause + "</small></td>");        
     }
     catch(ArrayIndexOutOfBoundsException e)
     { }

     try
     {
      String strTime = lastStat.elementAt(k).toString();
      // Timer ticks become text through convertTimerTics, and decodeDate then localizes the day
      // count in that text.
      long timeLong = Long.parseLong(strTime);
      strTime = SnmpFunctions.convertTimerTics(timeLong);
      traffic.append("<td align=right><small>"+decodeDate(strTime)+"</small></td>");      
     }
     catch(ArrayIndexOutOfBoundsException e)
     { }

     try
     {
      String strTime = nextStat.elementAt(k).toString();
      long timeLong = Long.parseLong(strTime);
      strTime = SnmpFunctions.convertTimerTics(timeLong);
      traffic.append("<td align=right><small>"+decodeDate(strTime)+"</small></td>");
     }
     catch(ArrayIndexOutOfBoundsException e)
     { }

     try
     {
      traffic.append("<td align=right><small>"+localizeDouble((String)channelLoad1m.elementAt(k))+"</small></td>");
     }
     catch(ArrayIndexOutOfBoundsException e)
     { }

     try
     {
      traffic.append("<td align=right><small>"+localizeDouble((String)channelLoad5m.elementAt(k))+"</small></td>");
     }
     catch(ArrayIndexOutOfBoundsException e)
     { }

     try
     {
      traffic.append("<td align=right><small>"+localizeDouble((String)channelLoad60m.elementAt(k))+"</small></td>");
     }
     catch(ArrayIndexOutOfBoundsException e)
     { }

     k++;
     base.append("</tr>"); 
     errTbl.append("</tr>"); 
     traffic.append("</tr>"); 
    }
    base.append("</table></center>");
    errTbl.append("</table></center>");
    traffic.append("</table></center>");

    if(utilityLocaleBundle.compareTo(doGraphs, "on") == 0)
    {
     String defaultHeight = "350";
     String defaultFormat = "No";
     String defaultWidth = "600";
     String defaultType = "Bar";

     // Graph size, type and format are written into the session before the graphs are built.
     session.setAttribute("Graph-Height", defaultHeight);
     session.setAttribute("Graph-Width", defaultWidth);
     session.setAttribute("Graph-Type", defaultType);
     session.setAttribute("Graph-Format", defaultFormat);
     String numOfTimes = (String)resourceTable.get("noOfTimes");
     String[] hidden = new String[100];
     // Graph names listed as hidden for this page are collected once and checked for each of the
     // six graphs.
     int numHidden = GFunctions.getAllHiddenReports("1.7", session, hidden);
     boolean hideIt = false;
     hideIt = GFunctions.hideGraph("1.7.Incidents", numHidden, session, hidden);
     
     // After the loop k equals the number of rows; capping it at 10 limits each graph to the first
     // ten series.
     if(k > 10)
      k = 10;

     // A hidden graph leaves its StringBuffer empty, so appending it to the page later adds
     // nothing.
     if(!hideIt)
      gPage1 = GFunctions.getMultSeriesGraph("1.7.Incidents", incidentsNumInGraph, incidentsGraphLabel, (String)resourceTable.get("incidents"), numOfTimes, seriesLabels, incidentsValueList, session, defaultType, defaultHeight, defaultWidth, defaultFormat, k);

     hideIt = GFunctions.hideGraph("1.7.CodeViolations", numHidden, session, hidden);
     if(!hideIt)
      gPage2 = GFunctions.getMultSeriesGraph("1.7.CodeViolations", codeViolateNumInGraph, codeViolateGraphLabel, (String)resourceTable.get("codeViolations"), numOfTimes, seriesLabels, codeViolateValueList, session, defaultType, defaultHeight, defaultWidth, defaultFormat, k);

     hideIt = GFunctions.hideGraph("1.7.SyncLoss", numHidden, session, hidden);
     if(!hideIt)
      gPage3 = GFunctions.getMultSeriesGraph("1.7.SyncLoss", syncLossNumInGraph, syncLossGraphLabel, (String)resourceTable.get("signalOrSyncLoss"), numOfTimes, seriesLabels, syncLossValueList, session, defaultType, defaultHeight, defaultWidth, defaultFormat, k);

     hideIt = GFunctions.hideGraph("1.7.Noss", numHidden, session, hidden);
     if(!hideIt)
      gPage4 = GFunctions.getMultSeriesGraph("1.7.Noss", nosNumInGraph, nosGraphLabel, (String)resourceTable.get("notOperationalSequence"), numOfTimes, seriesLabels, nosValueList, session, defaultType, defaultHeight, defaultWidth, defaultFormat, k);

     hideIt = GFunctions.hideGraph("1.7.Timeouts", numHidden, session, hidden);
     if(!hideIt)
      gPage5 = GFunctions.getMultSeriesGraph("1.7.Timeouts", timeoutsNumInGraph, timeoutsGraphLabel, (String)resourceTable.get("sequenceTimeouts"), numOfTimes, seriesLabels, timeoutsValueList, session, defaultType, defaultHeight, defaultWidth, defaultFormat, k);

     hideIt = GFunctions.hideGraph("1.7.InvalidSequence", numHidden, session, hidden);
     if(!hideIt)
      gPage6 = GFunctions.getMultSeriesGraph("1.7.InvalidSequence", invalidSeqNumInGraph, invalidSeqGraphLabel, (String)resourceTable.get("invalidSequence"), numOfTimes, seriesLabels, invalidSeqValueList, session, defaultType, defaultHeight, defaultWidth, defaultFormat, k);

    }                    
   }
   else
   {
    // The walk ended without a row for this CIP index.
    CErrors.noMibDataFound(errors);
    gotErr = true;
   }
  }
    
  if(gotErr)
  {
   // The error page is built from scratch, discarding any header already written, and shows the
   // two strings kept in errors.
   page = new StringBuffer("<html><body>");
   Menu.setupSNMP(response, null, session, title, "SNMP.", false, false, null, page);
   page.append(CErrors.formatError(errors[0], errors[1], "300", company));
  }
  else
  {
   // With graphsOnTop "off" the tables come first, followed by the graphs and a link back to the
   // top. With any other value the graphs come first, followed by the Report anchor and the
   // tables. The Graph anchor is written in both cases.
   if(utilityLocaleBundle.compareTo(graphsOnTop, "off") == 0)
   {
    if(utilityLocaleBundle.compareTo(doGraphs, "on") == 0)
     page.append("<A href=#Graph>" + (String)resourceTable.get("graphs") + "</a><br>");
    
    page.append(base + "<br>");
    page.append(errTbl + "<br>");
    page.append(traffic + "<br>");
   }
   if(utilityLocaleBundle.compareTo(graphsOnTop, "off") != 0)
   {
    if(utilityLocaleBundle.compareTo(doGraphs, "on") == 0)
     page.append("<A href=#Report>" + (String)resourceTable.get("report") + "</a><br>");
   }
   
   page.append("<A name=Graph> </a>");
  
   if(utilityLocaleBundle.compareTo(graphsOnTop, "off") == 0)
   {
    if(utilityLocaleBundle.compareTo(doGraphs, "on") == 0)
     page.append("<A href=#Top>" + (String)resourceTable.get("top") + "</a><br>");
   }

   page.append("<center>" + gPage1);
   page.append(gPage2);
   page.append(gPage3);
   page.append(gPage4);
   page.append(gPage5);
   page.append(gPage6 + "</center><br>");

   if(utilityLocaleBundle.compareTo(graphsOnTop, "off") != 0)
   {
    page.append("<A name=Report> </a>");
    page.append("<A href=#Top>" + (String)resourceTable.get("top") + "</a><br>");
   
    page.append(base + "<br>");
    page.append(errTbl + "<br>");
    page.append(traffic + "<br>");
   }
  }
    
  // After this call host, community and session are null and the collections are passed to the
  // cleanup helpers, so a second getMib on the same instance cannot reuse them.
  cleanUpResources();
    
  return page;
 }
    
    
 /**
  * Hands every array and vector to the CFunctions cleanup helpers and drops the string and session
  * references the instance holds.
  */
 void cleanUpResources()
 {
  CFunctions.cleanUpArr(errors);
  CFunctions.cleanUpArr(m_szLastOID);
  CFunctions.cleanUpArr(labels);
  CFunctions.cleanUpArr(valueLabel);
  CFunctions.cleanUpArr(seriesLabels);
  CFunctions.cleanUpArr(incidentsValueList);
  CFunctions.cleanUpArr(codeViolateValueList);
  CFunctions.cleanUpArr(syncLossValueList);
  CFunctions.cleanUpArr(nosValueList);
  CFunctions.cleanUpArr(timeoutsValueList);
  CFunctions.cleanUpArr(invalidSeqValueList);
  incidentsGraphLabel = null;
  codeViolateGraphLabel = null;
  syncLossGraphLabel = null;
  nosGraphLabel = null;
  timeoutsGraphLabel = null;
  invalidSeqGraphLabel = null;
  CFunctions.cleanUpVector(incidentsGraphValues);
  CFunctions.cleanUpVector(codeViolateGraphValues);
  CFunctions.cleanUpVector(syncLossGraphValues);
  CFunctions.cleanUpVector(timeoutsGraphValues);
  CFunctions.cleanUpVector(nosGraphValues);
  CFunctions.cleanUpVector(invalidSeqGraphValues); 
  CFunctions.cleanUpVector(index);
  CFunctions.cleanUpVector(brdType);
  CFunctions.cleanUpVector(brdStatus);
  CFunctions.cleanUpVector(brdSignal);
  CFunctions.cleanUpVector(brdOnline);
  CFunctions.cleanUpVector(incidents);
  CFunctions.cleanUpVector(codeViolation);
  CFunctions.cleanUpVector(signalOrSyncLoss);
  CFunctions.cleanUpVector(noss);
  CFunctions.cleanUpVector(sequenceTimeouts);
  CFunctions.cleanUpVector(invalidSequences);
  CFunctions.cleanUpVector(trapCause);
  CFunctions.cleanUpVector(lastStat);
  CFunctions.cleanUpVector(nextStat);
  CFunctions.cleanUpVector(channelLoad1m);
  CFunctions.cleanUpVector(channelLoad5m);
  CFunctions.cleanUpVector(channelLoad60m);
  host = null;
  community = null;
  cipIndex = null;
  doChanges = null;
  doGraphs = null;
  graphsOnTop = null;
  session = null;
 }

 /**
  * Maps a numeric trap cause to a label through a nine-entry table. Text that does not parse, and
  * any value above 8, gives entry 0 ("unknown"). Example: "3" returns the "linkIncident" label.
  */
 private String decodeTrapCause(String inCause)
 {
  String outString = (String)resourceTable.get("unknown");
  String[] causes = new String[9];
  causes[0] = (String)resourceTable.get("unknown");
  causes[1] = (String)resourceTable.get("other");
  causes[2] = (String)resourceTable.get("statusChanged"); 
  causes[3] = (String)resourceTable.get("linkIncident");
  causes[4] = (String)resourceTable.get("berThreshold");
  causes[5] = (String)resourceTable.get("signalOrSyncLoss");
  causes[6] = (String)resourceTable.get("nosSequence");
  causes[7] = (String)resourceTable.get("sequenceTimeouts");
  causes[8] = (String)resourceTable.get("invalidSequence");
  int inCauseInt = 0;
  
  try
  {
   inCauseInt = Integer.parseInt(inCause);
  }
  catch(NumberFormatException e)
  {
  }
  
  
  if(inCauseInt > 8)
   inCauseInt = 0;
     
  outString = causes[inCauseInt];
  return(outString);
 }
   
 /**
  * Rewrites the day count at the front of a time string in the current locale and uses the plural
  * label only when the count is above 1. Example: "2 days 03:04:05" becomes "2 " plus the "days"
  * label plus " 03:04:05". Without a day word the text is returned unchanged, and any exception
  * returns the input as given.
  */
 public String decodeDate(String strDate)
 {
  NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());
  String returnString = "";
  boolean manyDays = false;

  try
  {
   int index;
   String numOfDays;
   String time = strDate;

   // "days" is searched before "day" because "day" also matches inside "days". The offsets 5 and 4
   // skip the word and the one character after it.
   index = strDate.indexOf("days");
   if(index != -1)
    time = strDate.substring(index+5);
   else
   {
    index = strDate.indexOf("day");
    if(index != -1)
     time = strDate.substring(index+4);
   }

   if(index != -1)
   {
    numOfDays = strDate.substring(0, index);
    numOfDays = numOfDays.trim();

    // A day word with nothing before it yields no count, so numOfDays stays empty and only the
    // empty string is prefixed.
    if(numOfDays.length() != 0)
    {
     int iNumOfDays = Integer.parseInt(numOfDays);
     if(iNumOfDays > 1)
      manyDays = true;

     numOfDays = numberFormatter.format(iNumOfDays);
    }
   }
   else
    numOfDays = null;

   if((numOfDays != null) && (manyDays == true))
    returnString = numOfDays + " " + (String)resourceTable.get("days") + " ";
   else if((numOfDays != null) && (manyDays == false))
    returnString = numOfDays + " " + (String)resourceTable.get("day") + " ";

   returnString += time;
  }
  catch(Exception e)
  {
   return(strDate);
  }

  return(returnString);
 }

 
 /**
  * Formats a numeric string in the locale's number style, so "1234.5" becomes "1,234.5" in an
  * English locale. Text that does not parse, including null, is HTML-escaped instead; null comes
  * back as null.
  */
 public String localizeDouble(String strDouble)
 {
  NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());
  String localDouble = "";

  try
  {
   double dbl = Double.parseDouble(strDouble);
   localDouble = numberFormatter.format(dbl); 
  }
  catch(Exception e)
  {
   localDouble = escapeHtml(strDouble);
  }
 
  return(localDouble);
 }

 /**
  * String.valueOf turns null into the text "null". Java platforms must support UTF-8, so the
  * empty-string fallback is not reached in practice.
  */
 private static String encodeParam(Object value)
 {
  try
  {
   return URLEncoder.encode(String.valueOf(value), "UTF-8");
  }
  catch(UnsupportedEncodingException e)
  {
   return "";
  }
 }

 /**
  * Replaces the five HTML-special characters with entities so raw device text can sit inside a
  * table cell; other characters pass through unchanged.
  */
 private static String escapeHtml(String text)
 {
  if(text == null)
   return null;
  StringBuffer out = new StringBuffer(text.length());
  for(int i = 0; i < text.length(); i++)
  {
   char c = text.charAt(i);
   switch(c)
   {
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
}
