/*
 * Walks an SNMP table of TN3270 logical units for one TN3270 index and PU index, collects the rows
 * whose LU number lies between start and end, and renders them as three HTML tables with next and
 * back paging links. The constructor opens the remote session through init(). getMib() starts the
 * walk with getNext() and polls until a callback sets gotEnd or gotErr. Each get-next reply
 * reaches deliverSuccessfulOrder, which parses the OID, requests the following OID and appends the
 * value to its column's vector. Rows are later rebuilt by position, so element k of every vector
 * forms row k.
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

/**
 * Acts as the callback target of the SNMP service. Each reply to a get-next order placed with this
 * object comes back through deliverSuccessfulOrder or deliverFailedOrder.
 */
public class Tn3270Lu implements SnmpCustomer
{
  /**
   * Shared by every instance and keyed by resource name. Labels, headings and decoded values are
   * all looked up here.
   */
  private static Hashtable resourceTable = new Hashtable();

  private static String[]                 propsFiles = {"resources.com.melbedex.snmp.SNMPPrivateMib", "Images"};
  /**
   * Static initializers run in textual order, so resourceTable already exists when it is passed to
   * the bundle.
   */
  private static UtilityLocaleBundle      utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, propsFiles);
  /**
   * Looked up once, after the bundle has been built, and shared by every page this class renders.
   */
  private static String title = (String)resourceTable.get("tn3270LuTitle");

  /**
   * Every OID in the walk must begin with this prefix. The next component is read as the column
   * number, followed by the TN3270 index, the PU index and the LU number.
   */
  private final static String TN3270LU_PREF           = "1.3.6.1.4.1.9.9.54.1.5.1.1."; // TN3270 LU MIB
  /**
   * Column numbers from 3 to 14. deliverSuccessfulOrder compares them with the first component
   * after the prefix to choose the vector that receives a value.
   */
  private final static int TN3270LU_ADDR           = 3;
  private final static int TN3270LU_TCPPORT        = 4;
  private final static int TN3270LU_TELNETTYPE     = 5;
  private final static int TN3270LU_TERMMOD        = 6;
  private final static int TN3270LU_STATE          = 7;
  private final static int TN3270LU_CURINBPACING   = 8;
  private final static int TN3270LU_CURINBQSIZE    = 9;
  private final static int TN3270LU_CUROUTQSIZE    = 10;
  private final static int TN3270LU_IDLETIME       = 11;
  private final static int TN3270LU_TYPE           = 12;
  private final static int TN3270LU_APPNLINKINDEX  = 13;
  private final static int TN3270LU_LFSID          = 14;

  public  SnmpService                 m_service;
  public  SnmpServiceConfiguration    m_serviceConfiguration;
  public  SnmpAuthoritativeSession    m_cSnmpRemoteAuthoritativeSession;
  public  SnmpOrderInfo               m_orderinfo;
  /**
   * Order number returned by the last placeGetNextOrder call and passed back into the next one.
   */
  public  int                         m_iOrderNumStart;
  public  int                         m_recd;

  /**
   * gotErr and gotEnd are the two exit conditions of the polling loop in waitForOrder. gotOne
   * records that at least one LU inside the range was seen.
   */
  private boolean                            gotErr        = false;
  /**
   * Two slots filled by the CErrors helpers and later passed as the two arguments of formatError.
   */
  private String []                          errors        = null;
  private boolean                            gotEnd        = false;
  private boolean                            gotOne        = false;
  /**
   * A one-element array holding the OID from which the next get-next continues. Each accepted
   * reply overwrites it.
   */
  private String []                          m_szLastOID   = null;

  private String []                          labels        = null;

  /**
   * One vector per table column, filled in the order replies arrive. Only index and address are
   * written together, both for the address column.
   */
  private Vector                      index                        = null;
  private Vector                      address                      = null;
  private Vector                      tcpPort                      = null;
  private Vector                      telnetType                   = null;
  private Vector                      termModel                    = null;
  private Vector                      state                        = null;
  private Vector                      curInbPacing                 = null;
  private Vector                      curInbQSize                  = null;
  private Vector                      curOutQSize                  = null;
  private Vector                      idleTime                     = null;
  private Vector                      type                         = null;
  private Vector                      appnLinkIndex                = null;
  private Vector                      lfsid                        = null;
  private String host      = null;
  private String community = null;
  private String index3270 = null;
  private String puIndex = null;
  private String puluSeed= null;
  private String puAddress = null;
  private String company=null;
  private String hostName      = null;
  /**
   * LU numbers kept, inclusive at both ends. getMib also shifts them by 20 to build the paging
   * links.
   */
  private int start;
  private int end;
  private HttpSession session = null;
  private HttpServletResponse response = null;

  /**
   * The session must hold a "Company" attribute; if it is absent, toString() throws a
   * NullPointerException. init() runs last, so every field it reads is already set.
   */
  public Tn3270Lu(HttpServletResponse response, String host, String community, String index3270, String puIndex, String puluSeed, String puAddress, int start, int end, HttpSession session, String hostName)
  {
    this.host          = host;
    this.community     = community;
    this.index3270     = index3270;
    this.puIndex       = puIndex;
    this.puluSeed      = puluSeed;
    this.puAddress     = puAddress;
    this.start         = start;
    this.end           = end;
    this.session       = session;
    this.response      = response;
    this.company = session.getAttribute("Company").toString();
    this.hostName      = hostName;
    init();
  }

  /**
   * Prepares one walk: reads timeout and retry settings, opens the remote session and sets the
   * starting OID. On a socket, host or security failure it records the error and sets gotErr, so
   * getMib skips the walk.
   */
  public void init()
  {
    int timeOutValue = 30;
    int numOfRetries = 3;

    // Any missing or non-numeric session attribute is swallowed, so the defaults of 30 and 3
    // remain. If only the retries value fails, the parsed timeout is still kept.
    try{
    	timeOutValue = Integer.parseInt(session.getAttribute("SnmpTimeOutValue").toString());
    	numOfRetries = Integer.parseInt(session.getAttribute("SnmpNumOfRetries").toString());
   }catch(Exception nfe){}


    errors = new String[2];

    //Initialize class variables
    m_orderinfo = new SnmpOrderInfo(timeOutValue, numOfRetries, 0L);
    m_recd = 0;
    m_iOrderNumStart = 1;
    try
    {
      m_service = SnmpLocalInterfaces.getService();
      SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);
      serviceConfig.setBufferDelay(100);
      CSMSecurityInfo secInfo = null;
      SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = null;

      secInfo = new CSMSecurityInfo(community, "");
      cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();

      // Uses the standard SNMP agent port 161, with the community string as the only credential.
      m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host, 161, 0, secInfo);
    }
    catch(SocketException e)
    {
      CErrors.socketError(errors, host);
      gotErr = true;
    }
    catch(UnknownHostException ue)
    {
      CErrors.unknownHostError(errors, host);
      gotErr = true;
    }
    catch(SnmpSecurityException se)
    {
      CErrors.snmpExceptionError(errors, host);
      gotErr = true;
    }
    m_szLastOID = new String[1];
    // Example: index3270 "1", puIndex "2", start 1 gives the prefix followed by "1.2.1". This is
    // the first OID passed to get-next.
    m_szLastOID[0] = TN3270LU_PREF + index3270 + "." + puIndex + "." + start;
    index                        = new Vector();
    address                      = new Vector();
    tcpPort                      = new Vector();
    telnetType                   = new Vector();
    termModel                    = new Vector();
    state                        = new Vector();
    curInbPacing                 = new Vector();
    curInbQSize                  = new Vector();
    curOutQSize                  = new Vector();
    idleTime                     = new Vector();
    type                         = new Vector();
    appnLinkIndex                = new Vector();
    lfsid                        = new Vector();
  }

  public void getNext()
  {
    // Asynchronous: the reply arrives later through one of the deliver callbacks. The returned
    // order number seeds the next call.
    m_iOrderNumStart = m_service.placeGetNextOrder(m_cSnmpRemoteAuthoritativeSession, m_orderinfo, false, m_szLastOID, this, m_iOrderNumStart);
  }
  //*********************** REQUIRED METHOD ************************************
  public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb)
  {
    String curLU=null;
    String nextOID = vb.getName();
    String strResult = vb.getStringValue();
    // An OID shorter than the prefix is compared over its own length only, so substring cannot run
    // past its end. Any mismatch ends the walk.
    int compareLength = TN3270LU_PREF.length();
    if (nextOID.length() < TN3270LU_PREF.length())
    {
      compareLength = nextOID.length();
    }
    String doStop = nextOID.substring(0, compareLength);
    if (utilityLocaleBundle.compareTo(doStop, TN3270LU_PREF) != 0)
    {
      gotEnd = true;
    }

    if (!gotEnd)
    {
       int n = nextOID.indexOf(".", TN3270LU_PREF.length());
      String entry = nextOID.substring((TN3270LU_PREF.length()), n);
      int entryNo = Integer.parseInt(entry);
      int m = nextOID.indexOf(".", n+1);
      String cur3270 = nextOID.substring(n+1, m);
      // A different TN3270 index or PU index means the walk has left this PU's rows, so the else
      // branches set gotEnd.
      if(utilityLocaleBundle.compareTo(cur3270, index3270)==0){
          int o = nextOID.indexOf(".", m+1);
          String curPU = nextOID.substring(m+1, o);
          if(utilityLocaleBundle.compareTo(curPU, puIndex)==0){
            curLU = nextOID.substring(o+1, nextOID.length());
            int curLUint = Integer.parseInt(curLU);
            // With start 1 and end 20, LU "7" is kept and LU "25" is not. The range check is
            // inclusive at both ends.
            if(curLUint >= start && curLUint<=end){
                gotOne=true;
                m_szLastOID[0] = nextOID;
                // Requests the next OID before storing this value, so the chain continues while
                // the current reply is recorded.
                getNext();

      // Recomputes the column number. Searching from one character past the prefix finds the same
      // dot, because a column number has at least one digit.
      n = nextOID.indexOf(".", (TN3270LU_PREF.length()+1));
      entry = nextOID.substring((TN3270LU_PREF.length()), n);

      entryNo = Integer.parseInt(entry);

      switch(entryNo)
      {
        // Only the address column adds to index, so index and address grow together. getMib uses
        // them to count the rows.
        case TN3270LU_ADDR:
          address.addElement(strResult);
          index.addElement(curLU);
          break;

        case TN3270LU_TCPPORT:
          tcpPort.addElement(strResult);
          break;

        case TN3270LU_TELNETTYPE:
          // Maps the telnet type codes 1 and 2 to protocol names and 3 to a localized "never
          // connected" label. Any other code becomes "unknown".
          if(utilityLocaleBundle.compareTo(strResult, "1")==0)
            telnetType.addElement("TN3270");
          else if(utilityLocaleBundle.compareTo(strResult, "2")==0)
            telnetType.addElement("TN3270E");
          else if(utilityLocaleBundle.compareTo(strResult, "3")==0)
            telnetType.addElement((String)resourceTable.get("neverConnect"));
          else
            telnetType.addElement((String)resourceTable.get("unknown"));
          break;

        case TN3270LU_TERMMOD:
          termModel.addElement(strResult);
          break;

        case TN3270LU_STATE:
          // Codes are turned into readable text now, so the state vector holds display strings
          // rather than raw values.
          state.addElement(decodeLUState(strResult));
          break;

        case TN3270LU_CURINBPACING:
          // The three queue and pacing counters are stored already locale-formatted, for example
          // "1234" as "1,234" in an English locale.
          curInbPacing.addElement(localizeDouble(strResult));
          break;

        case TN3270LU_CURINBQSIZE:
          curInbQSize.addElement(localizeDouble(strResult));
          break;

        case TN3270LU_CUROUTQSIZE:
          curOutQSize.addElement(localizeDouble(strResult));
          break;

        case TN3270LU_IDLETIME:
          idleTime.addElement(strResult);
          break;

        case TN3270LU_TYPE:
           if(utilityLocaleBundle.compareTo(strResult, "1")==0)
            type.addElement((String)resourceTable.get("dynamic"));
          else if(utilityLocaleBundle.compareTo(strResult, "2")==0)
            type.addElement((String)resourceTable.get("static"));
          else
            type.addElement((String)resourceTable.get("unknown"));
          break;

        case TN3270LU_APPNLINKINDEX:
          appnLinkIndex.addElement(strResult);
          break;

        case TN3270LU_LFSID:
          lfsid.addElement(strResult);
          break;
      }


            }
            else if(!gotOne && entryNo==TN3270LU_TCPPORT)
                gotEnd = true;
            else
            {
                // Reached for an LU outside the range. If no LU has been kept yet and the walk has
                // moved on to the TCP port column, the address column held no matching row and the
                // walk stops. Otherwise the out-of-range row is skipped and the walk continues
                // from it.
                m_szLastOID[0] = nextOID;
                getNext();
            }
          }
          else{
             // The PU index differs, so the walk has moved past this PU.
             gotEnd = true;
          }
      }
      else{
          // The TN3270 index differs, so the walk has moved past this TN3270 index.
          gotEnd = true;
      }

    }
  }

  //*********************** REQUIRED METHOD ************************************
  public void deliverFailedOrder(int iOrderNum, int iErrorStatus)
  {
    // Status 112 is reported as a timeout, and every other status as a general SNMP error naming
    // the OID last requested. Either case ends the polling loop through gotErr.
    switch(iErrorStatus)
    {
      case 112:
      CErrors.snmpTimeoutError(errors, SnmpConstants.errorIDToString(iErrorStatus));

      break;

      default:
      CErrors.snmpError(errors, SnmpConstants.errorIDToString(iErrorStatus), iOrderNum, m_szLastOID[0]);
    }
    gotErr = true;
  }

  // pause for a time
  void waitForOrder()
  {
    // Sends the first get-next, then checks the two flags every 200 ms. An interrupt is only
    // logged, and the loop keeps waiting.
    getNext();
    while(!gotErr && !gotEnd)
    {
      try
      {
        Thread.sleep(200);
      }
      catch (InterruptedException insomnia)
      {
        System.err.println(insomnia.getMessage());
        System.err.flush();
      }
    }
  }

  /**
   * Runs the walk if init succeeded, then builds the page. With at least one kept LU it adds the
   * paging links and three tables. With none, or after any error, it returns an error page
   * instead.
   */
  public StringBuffer getMib()
  {
    StringBuffer page    = new StringBuffer();
    StringBuffer base    = new StringBuffer();
    StringBuffer traffic = new StringBuffer();
    StringBuffer appn    = new StringBuffer();
    int k = 0;
    if (!gotErr)
      waitForOrder();

    if (!gotErr)
    {
      Enumeration vectEnum = address.elements();

      if(gotOne)
      {
        CFunctions.getCurrentTime();
        Menu.setupSNMP(response, host, session, title, "SNMP.00.", false, false, "", page);
        // The next link shifts the window up by 20. For example, start 1 and end 20 become 21 and
        // 40.
        int newstart = start + 20;
        int newend = end + 20;

        page.append("<a href=\"DoHyperMib?Host=" + escapeHtml(host) + "&amp;Community=" + escapeHtml(community) + "&amp;MIB=CiscoTN3270LU" + "&amp;Tn3270Index=" + escapeHtml(index3270) + "&amp;PuAddr=" + escapeHtml(puAddress) + "&amp;Start=" + newstart + "&amp;End=" + newend +"&amp;PuIndex=" + escapeHtml(puIndex) + "&amp;PuLuSeed=" + escapeHtml(puluSeed) + "&amp;HostName=" + escapeHtml(hostName) + "\">" + (String)resourceTable.get("next") + "</a> ");
        // The back link shifts the window down by 20, but start is never set below 1 and end never
        // below 3. From start 1 and end 20 this gives 1 and 3.
        newstart = start - 20;
        if(newstart<1)
          newstart=1;
        newend = end - 20;
        if(newend<3)
           newend=3;
        page.append("&nbsp;&nbsp;&nbsp;&nbsp;");
        page.append("<a href=\"DoHyperMib?Host=" + escapeHtml(host) + "&amp;Community=" + escapeHtml(community) + "&amp;MIB=CiscoTN3270LU" + "&amp;Tn3270Index=" + escapeHtml(index3270) + "&amp;PuAddr=" + escapeHtml(puAddress) + "&amp;Start=" + newstart + "&amp;End=" + newend +"&amp;PuIndex=" + escapeHtml(puIndex) + "&amp;PuLuSeed=" + escapeHtml(puluSeed) + "&amp;HostName=" + escapeHtml(hostName) + "\">" + (String)resourceTable.get("back") + "</a><br>");
        base.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
        base.append("<th><small>" + (String)resourceTable.get("index") + "</small></th>");
        base.append("<th><small>" + (String)resourceTable.get("address") + "</small></th>");
        base.append("<th><small>" + (String)resourceTable.get("sluName") + "</small></th>");
        base.append("<th><small>" + (String)resourceTable.get("tcpPort") + "</small></th>");
        base.append("<th><small>" + (String)resourceTable.get("telnetType") + "</small></th>");
        base.append("<th><small>" + (String)resourceTable.get("termModel") + "</small></th>");
        base.append("<th><small>" + (String)resourceTable.get("type") + "</small></th>");
        traffic.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
        traffic.append("<caption align=left><b>" + (String)resourceTable.get("trafficStatus") + "</b></caption>");
        traffic.append("<th><small>" + (String)resourceTable.get("address") + "</small></th>");
        traffic.append("<th><small>" + (String)resourceTable.get("state") + "</small></th>");
        traffic.append("<th><small>" + (String)resourceTable.get("currentInboundPacing") + "</small></th>");
        traffic.append("<th><small>" + (String)resourceTable.get("currentInboundQueueSize") + "</small></th>");
        traffic.append("<th><small>" + (String)resourceTable.get("currentOutboundQueueSize") + "</small></th>");
        traffic.append("<th><small>" + (String)resourceTable.get("idleTime") + "</small></th>");
        appn.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
        appn.append("<caption align=left><b>" + (String)resourceTable.get("appn") + "</b></caption>");
        appn.append("<th><small>" + (String)resourceTable.get("address") + "</small></th>");
        appn.append("<th><small>" + (String)resourceTable.get("appnLinkIndex") + "</small></th>");
        appn.append("<th><small>" + (String)resourceTable.get("lfsid") + "</small></th>");

        // Runs once per collected address. Cells come from element k of each vector, and a vector
        // with fewer elements leaves that cell out because elementAt throws
        // ArrayIndexOutOfBoundsException.
        while(vectEnum.hasMoreElements())
        {
           vectEnum.nextElement();
          base.append("<tr>");
          traffic.append("<tr>");
          appn.append("<tr>");
          try
          {
            // The LU number is formatted like the counters. If it is missing, the row position k
            // is shown instead.
            base.append("<td><small>" + escapeHtml(localizeDouble((String)index.elementAt(k))) + "</small></td>");
          }
          catch(ArrayIndexOutOfBoundsException e)
          {
             base.append("<td><small>" +k + "</small></td>");
          }
          try
          {
            base.append("<td><small>" + escapeHtml(address.elementAt(k)) + "</small></td>");
            traffic.append("<td><small>" + escapeHtml(address.elementAt(k)) + "</small></td>");
            appn.append("<td><small>" + escapeHtml(address.elementAt(k)) + "</small></td>");
          }
          catch(ArrayIndexOutOfBoundsException e){}
          try
          {
            // The SLU name is the puluSeed string followed directly by the LU number. For example,
            // seed "LU" and index "7" give "LU7".
            base.append("<td><small>" + escapeHtml(puluSeed+index.elementAt(k)) + "</small></td>");
          }
          catch(ArrayIndexOutOfBoundsException e)
          {
             base.append("<td><small>" + escapeHtml(puluSeed + k) + "</small></td>");
          }
          try
          {
            base.append("<td><small>" + escapeHtml(tcpPort.elementAt(k)) + "</small></td>");
          }
          catch(ArrayIndexOutOfBoundsException e){}
          try
          {
            base.append("<td><small>" + telnetType.elementAt(k) + "</small></td>");
          }
          catch(ArrayIndexOutOfBoundsException e){}
          try
          {
            base.append("<td><small>" + escapeHtml(termModel.elementAt(k)) + "</small></td>");
          }
          catch(ArrayIndexOutOfBoundsException e){}
          try
          {
            base.append("<td><small>" + type.elementAt(k) + "</small></td>");
          }
          catch(ArrayIndexOutOfBoundsException e){}
          try
          {
            traffic.append("<td><small>" + state.elementAt(k) + "</small></td>");
          }
          catch(ArrayIndexOutOfBoundsException e){}
          try
          {
            traffic.append("<td><small>" + escapeHtml(curInbPacing.elementAt(k)) + "</small></td>");
          }
          catch(ArrayIndexOutOfBoundsException e){}
          try
          {
            traffic.append("<td><small>" + escapeHtml(curInbQSize.elementAt(k)) + "</small></td>");
          }
          catch(ArrayIndexOutOfBoundsException e){}
          try
          {
            traffic.append("<td><small>" + escapeHtml(curOutQSize.elementAt(k)) + "</small></td>");
          }
          catch(ArrayIndexOutOfBoundsException e){}
          try
          {
           // The stored idle time is parsed as a whole number, converted by
           // SnmpFunctions.convertTimerSeconds and then passed through decodeDate to localize its
           // day count.
           String strTime = idleTime.elementAt(k).toString();
          long timeLong = Long.parseLong(strTime);
          strTime = SnmpFunctions.convertTimerSeconds(timeLong);
          traffic.append("<td><small>" + escapeHtml(decodeDate(strTime)) + "</small></td>");
          }
          catch(ArrayIndexOutOfBoundsException e){}
          try
          {
            appn.append("<td><small>" + escapeHtml(appnLinkIndex.elementAt(k)) + "</small></td>");
          }
          catch(ArrayIndexOutOfBoundsException e){}
          try
          {
            appn.append("<td><small>" + escapeHtml(lfsid.elementAt(k)) + "</small></td>");
          }
          catch(ArrayIndexOutOfBoundsException e){}
          // k advances only after all three rows are written, so every table reads the same
          // element position.
          k++;
          base.append("</tr>");
          traffic.append("</tr>");
          appn.append("</tr>");
        }

        base.append("</table></center>");
        traffic.append("</table></center>");
        appn.append("</table></center>");
      }
      else
      {
        CErrors.noMibDataFound(errors);
        gotErr = true;
      }
    }

    if (gotErr)
    {
      // Replaces any partial output with a new page that shows only the menu and the two recorded
      // error texts.
      page = new StringBuffer("<html><body>");
      Menu.setupSNMP(response, null, session, title, "SNMP.", false, false, null, page);
      page.append(CErrors.formatError(errors[0], errors[1], "300", company));
    }
    else
    {
      // The three tables follow the paging links in a fixed order: base, traffic, then APPN.
      page.append(base + "<br>");
      page.append(traffic + "<br>");
      page.append(appn + "<br>");
    }
    return page;
  }

  void cleanUpResources()
  {
    // Clears every collected array and vector and drops the request parameters and the session
    // reference. It is meant for use after getMib has built its page.
    CFunctions.cleanUpArr(errors);
    CFunctions.cleanUpArr(m_szLastOID);
    CFunctions.cleanUpArr(labels);
    CFunctions.cleanUpVector(index);
    CFunctions.cleanUpVector(address);
    CFunctions.cleanUpVector(tcpPort);
    CFunctions.cleanUpVector(telnetType);
    CFunctions.cleanUpVector(termModel);
    CFunctions.cleanUpVector(state);
    CFunctions.cleanUpVector(curInbPacing);
    CFunctions.cleanUpVector(curInbQSize);
    CFunctions.cleanUpVector(curOutQSize);
    CFunctions.cleanUpVector(idleTime);
    CFunctions.cleanUpVector(type);
    CFunctions.cleanUpVector(appnLinkIndex);
    CFunctions.cleanUpVector(lfsid);
    host      = null;
    community = null;
    index3270 = null;
    puIndex = null;
    puluSeed= null;
    puAddress = null;
    session   = null;
  }

  /**
   * Replaces the five HTML-special characters with entities, so values can be placed in both
   * element text and quoted attributes. A null value is rendered as "null" by String.valueOf.
   */
  private static String escapeHtml(Object value)
  {
    String s = String.valueOf(value);
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '<':  sb.append("&lt;");   break;
        case '>':  sb.append("&gt;");   break;
        case '&':  sb.append("&amp;");  break;
        case '"':  sb.append("&quot;"); break;
        case '\'': sb.append("&#39;");  break;
        default:   sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Codes 1 and 2 map to localized inactive and active labels, and 3 to 13 map to fixed short
   * state names. A non-numeric value or any other code maps to the localized "unknown".
   */
  private String decodeLUState(String inState)
  {
    int inStateNo = 0;
    try
    {
      inStateNo = Integer.parseInt(inState);
    }
    catch(NumberFormatException nfe)
    {
       return (String)resourceTable.get("unknown");
    }
    switch(inStateNo)
    {
      case 1:
         return (String)resourceTable.get("inactive");
      case 2:
         return (String)resourceTable.get("active");
      case 3:
         return "pSDT";
      case 4:
         return "ActSession";
      case 5:
         return "pActLU";
      case 6:
         return "pNotifyAv";
      case 7:
         return "pNotifyUA";
      case 8:
         return "pReset";
      case 9:
         return "pPsid";
      case 10:
         return "pBind";
      case 11:
         return "pUnbind";
      case 12:
         return "pUnbindWt";
      case 13:
         return "pSDTWt";
      default:
        return (String)resourceTable.get("unknown");
    }
  }

  /**
   * Localizes the day count at the front of a duration string and keeps the rest. Example: "2 days
   * 01:00:00" becomes "2 <days label> 01:00:00", while a count of 0 or 1 uses the singular label.
   * Text without "day" is returned unchanged, and a parse or substring failure returns the input
   * as given.
   */
  public String decodeDate(String strDate)
  {
    NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());
    String returnString = "";
    boolean manyDays = false;
    try
    {
      int index = strDate.indexOf("days");
      String time = strDate;
      if (index != -1)    // plural
      {
        time = strDate.substring(index+5);
      }
      else
      {
        index = strDate.indexOf("day");
        if (index != -1)  // singular
        {
          time = strDate.substring(index+4);
        }
      }

      String numOfDays = null;
      if (index != -1)
      {
        numOfDays = strDate.substring(0, index);
        numOfDays = numOfDays.trim();
        if(numOfDays.length()!=0){
          int iNumOfDays = Integer.parseInt(numOfDays);
          if(iNumOfDays > 1)
            manyDays = true;
          numOfDays = numberFormatter.format(iNumOfDays);
        }
      }

      if (numOfDays != null && manyDays)
      {
        returnString = numOfDays + " " + (String)resourceTable.get("days") + " ";
      }
      else if (numOfDays != null && !manyDays)
      {
        returnString = numOfDays + " " + (String)resourceTable.get("day") + " ";
      }

    returnString += time;
    return returnString;
    }
    catch(Exception e)
    {
      return strDate;
    }
  }

  /**
   * Parses the text as a double and formats it with the bundle's locale number format, which
   * limits the fraction to three digits by default. Text that does not parse, including null, is
   * returned as given.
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
      localDouble = strDouble;
    }
    return localDouble;
  }

}
