/*
 * Fetches the six system-group variables (description, object ID, uptime, contact, name, location)
 * from a remote SNMP agent and renders them as an HTML table, or as an error page. The constructor
 * runs init, which loads localized texts, reads timeout and retry settings from the HTTP session
 * and opens a remote session on port 161 using the community string. getMib drives the rest:
 * waitForOrder places one get order and polls until deliverSuccessfulOrder has set every bit of
 * m_recd or deliverFailedOrder has set gotErr. These callbacks share values, errors, m_recd and
 * gotErr with the polling thread. getMib ends by passing the arrays to CFunctions.cleanUpArr and
 * nulling host and community, so an instance is set up for a single page.
 */
package com.melbedex.snmp.mib.pub;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.SnmpFunctions;
import com.melbedex.util.UtilityLocaleBundle;
import com.qualelio.services.protocol.snmp.CSM.CSMSecurityInfo;
import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession;
import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSessionFactory;
import com.qualelio.services.protocol.snmp.SnmpCustomer;
import com.qualelio.services.protocol.snmp.SnmpLocalInterfaces;
import com.qualelio.services.protocol.snmp.SnmpOrderInfo;
import com.qualelio.services.protocol.snmp.SnmpSecurityException;
import com.qualelio.services.protocol.snmp.SnmpService;
import com.qualelio.services.protocol.snmp.SnmpServiceConfiguration;
import com.qualelio.services.protocol.snmp.SnmpVarBind;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Hashtable;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SystemMib implements SnmpCustomer
{

  /**
   * Shared by all instances; every label, error text, title and the noResponse placeholder is
   * looked up here by key.
   */
  private static Hashtable resourceTable = new Hashtable();
  private static String[] propsFiles = new String[]{"resources.com.melbedex.snmp.SNMPPublicMib", "Images"};
  private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, propsFiles);


  /**
   * mibStdErr is indexed directly by error statuses below 112, and mibExtErr by the status minus
   * 112; see decodeMibError.
   */
  private static final String[] mibStdErr = new String[19];
  private static final String[] mibExtErr = new String[23];

  /**
   * One bit per variable, so SYSTEM is 1+2+4+8+16+32 = 63. m_recd equals SYSTEM exactly when all
   * six have arrived.
   */
  private static final int SYSTEM_DESC = 1,
    SYSTEM_OID = 2,
    SYSTEM_UP = 4,
    SYSTEM_CON = 8,
    SYSTEM_NAME = 16,
    SYSTEM_LOC = 32,
    SYSTEM = SYSTEM_DESC | SYSTEM_OID | SYSTEM_UP | SYSTEM_CON | SYSTEM_NAME | SYSTEM_LOC,
    VAR_NUM = 6;

  /**
   * Index-aligned with labels and values; the callback order number n fills index n-1.
   */
  public String[] m_szLastOID = null;
  public String[] labels = null;
  private String[] values = null;
  private String[] errors = null;
  /**
   * Counts successful deliveries, including order numbers the switch ignores; getMib only checks
   * it against zero.
   */
  private int numDone = 0;

  private String host = null;
  private String community = null;
  private String company = null;
  private boolean gotErr = false;
  private HttpSession session = null;
  private HttpServletResponse response = null;

  /**
   * Static, so each init overwrites it for every instance.
   */
  public static SnmpService m_service;
  public static SnmpServiceConfiguration m_serviceConfiguration;
  public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
  public SnmpOrderInfo m_orderinfo;
  /**
   * Starts at 1 and is replaced by whatever placeGetOrder returns.
   */
  public int m_iOrderNumStart;
  public int m_recd;

  public SystemMib(HttpServletResponse response, String host, String community, HttpSession session)
  {
    this.host = host;
    this.community = community;
    this.session = session;
    this.response = response;
    // The session must hold a "Company" attribute, or toString throws here before init runs.
    this.company = session.getAttribute("Company").toString();
    init();
  }

  public void init()
  {
    // The static error tables are refilled from the shared resource table on every init, so all
    // instances see the same texts.
    this.mibStdErr[0] = (String) this.resourceTable.get("none");
    this.mibStdErr[1] = (String) this.resourceTable.get("tooBig");
    this.mibStdErr[2] = (String) this.resourceTable.get("noSuchName");
    this.mibStdErr[3] = (String) this.resourceTable.get("badValue");
    this.mibStdErr[4] = (String) this.resourceTable.get("readOnly");
    this.mibStdErr[5] = (String) this.resourceTable.get("generalError");
    this.mibStdErr[6] = (String) this.resourceTable.get("noAccess");
    this.mibStdErr[7] = (String) this.resourceTable.get("wrongType");
    this.mibStdErr[8] = (String) this.resourceTable.get("wrongLength");
    this.mibStdErr[9] = (String) this.resourceTable.get("wrongEncoding");
    this.mibStdErr[10] = (String) this.resourceTable.get("wrongValue");
    this.mibStdErr[11] = (String) this.resourceTable.get("noCreation");
    this.mibStdErr[12] = (String) this.resourceTable.get("inconsistentValue");
    this.mibStdErr[13] = (String) this.resourceTable.get("resourceUnavailable");
    this.mibStdErr[14] = (String) this.resourceTable.get("commitFailed");
    this.mibStdErr[15] = (String) this.resourceTable.get("undoFailed");
    this.mibStdErr[16] = (String) this.resourceTable.get("authorizationError");
    this.mibStdErr[17] = (String) this.resourceTable.get("notWriteable");
    this.mibStdErr[18] = (String) this.resourceTable.get("inconsistentName");
    this.mibExtErr[0] = (String) this.resourceTable.get("timeout");
    this.mibExtErr[1] = (String) this.resourceTable.get("responseSizeMismatch");
    this.mibExtErr[2] = (String) this.resourceTable.get("communicationsCrash");
    this.mibExtErr[3] = (String) this.resourceTable.get("unsupportedType");
    this.mibExtErr[4] = (String) this.resourceTable.get("unknownHost");
    this.mibExtErr[5] = (String) this.resourceTable.get("invalidArgument");
    this.mibExtErr[6] = (String) this.resourceTable.get("serviceNotStarted");
    this.mibExtErr[7] = (String) this.resourceTable.get("securityException");
    this.mibExtErr[8] = (String) this.resourceTable.get("atomicSuccess");
    this.mibExtErr[9] = (String) this.resourceTable.get("atomicUnknown");
    this.mibExtErr[10] = (String) this.resourceTable.get("noSuchObject");
    this.mibExtErr[11] = (String) this.resourceTable.get("noSuchInstance");
    this.mibExtErr[12] = (String) this.resourceTable.get("endOfMIBView");
    this.mibExtErr[13] = (String) this.resourceTable.get("unknownSecurityLevel");
    this.mibExtErr[14] = (String) this.resourceTable.get("notinTimeWindow");
    this.mibExtErr[15] = (String) this.resourceTable.get("unknownUserName");
    this.mibExtErr[16] = (String) this.resourceTable.get("unknownEngineID");
    this.mibExtErr[17] = (String) this.resourceTable.get("wrongDigest");
    this.mibExtErr[18] = (String) this.resourceTable.get("decryptionError");
    this.mibExtErr[19] = (String) this.resourceTable.get("responseNotGenerated");
    this.mibExtErr[20] = (String) this.resourceTable.get("authenticationClearedPrivacySet");
    this.mibExtErr[21] = (String) this.resourceTable.get("providingAuthenticationPrivacy");
    this.mibExtErr[22] = (String) this.resourceTable.get("securityModelMessageProcessingError");

    // Defaults used when a setting is missing or unparsable; if the timeout parses but the retry
    // count does not, the parsed timeout stays and retries remain 3.
    int timeOutValue = 30;
    int numOfRetries = 3;
    try {
      timeOutValue = (Integer.parseInt(session.getAttribute("SnmpTimeOutValue").toString()));
      numOfRetries = (Integer.parseInt(session.getAttribute("SnmpNumOfRetries").toString()));
    }
    catch (Exception nfe) {
      // Missing or malformed settings keep the defaults
    }

    values = new String[VAR_NUM];
    // Two slots filled by the CErrors helpers and later handed to formatError as errors[0] and
    // errors[1].
    errors = new String[2];

    m_orderinfo = new SnmpOrderInfo(timeOutValue, numOfRetries, 0L);

    this.m_recd = 0;
    this.m_iOrderNumStart = 1;
    // Any of the caught failures sets gotErr, which makes getMib skip waitForOrder; the remote
    // session is then left null.
    try
    {
      CSMSecurityInfo secInfo = null;
      this.m_service = SnmpLocalInterfaces.getService();
      com.qualelio.services.protocol.snmp.SnmpServiceConfiguration
        serviceConfig = SnmpLocalInterfaces.
                  getServiceConfiguration(m_service);
      serviceConfig.setBufferDelay(100);
      secInfo = new CSMSecurityInfo(community,"");
      SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory =
          SnmpLocalInterfaces.getAuthoritativeSessionFactory();
        // 161 is the standard SNMP agent port; the community string travels in secInfo.
        m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(
          host, 161, 0, secInfo);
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

    // values start as the noResponse text, so a row whose variable never arrives still shows
    // something.
    m_szLastOID = new String[VAR_NUM];
    labels = new String[VAR_NUM];
    String helpImage = (String) this.resourceTable.get("embeddedHelpImage");
    String helpString = (String) this.resourceTable.get("helpString");
    String noResponseString = (String) this.resourceTable.get("noResponse");

    m_szLastOID[0] = (String) "sysDescr.0";
    labels[0] = (String) this.resourceTable.get("description");
    values[0] = noResponseString;

    m_szLastOID[1] = (String) "sysObjectID.0";
    labels[1] = (String) this.resourceTable.get("oid");
    values[1] = noResponseString;

    m_szLastOID[2] = (String) "sysUpTime.0";
    labels[2] = (String) this.resourceTable.get("upTime");
    values[2] = noResponseString;

    m_szLastOID[3] = (String) "sysContact.0";
    labels[3] = (String) this.resourceTable.get("contact");
    values[3] = noResponseString;

    m_szLastOID[4] = (String) "sysName.0";
    labels[4] = (String) this.resourceTable.get("name");
    values[4] = noResponseString;

    m_szLastOID[5] = (String) "sysLocation.0";
    labels[5] = (String) this.resourceTable.get("location");
    values[5] = noResponseString;
  }

  public void get()
  {
    // A single order requests all six names; order numbers begin at m_iOrderNumStart, which is 1
    // after init.
    m_iOrderNumStart = m_service.placeGetOrder(m_cSnmpRemoteAuthoritativeSession, m_orderinfo,
      false, m_szLastOID, this, m_iOrderNumStart);
  }

  /**
   * Called once per returned variable; synchronized so the updates to values, m_recd and numDone
   * do not interleave between deliveries.
   */
  public synchronized void deliverSuccessfulOrder( int iOrderNum, SnmpVarBind vb )
  {
    String value = vb.getStringValue();

    // 67 is the TimeTicks type
    if(vb.getType() == 67)
    { //Convert timeticks to days hours min sec
      // TimeTicks count hundredths of a second; a value that is not a plain number makes parseLong
      // throw here.
      long UpTime = Long.parseLong(value);
      value = SnmpFunctions.convertTimerTics(UpTime);
    }

    // Values come from the remote device and are written into HTML
    value = escapeHtml(value);

    // Order numbers 1 to 6 map to index 0 to 5 and set the matching bit, e.g. order 3 stores the
    // uptime and ORs in 4; other numbers store nothing but are still counted.
    switch( iOrderNum )
    {
      case 1:
        values[0] = (String) value;
        m_recd |= SYSTEM_DESC;
        break;
      case 2:
        values[1] = (String) value;
        m_recd |= SYSTEM_OID;
        break;
      case 3:
        values[2] = (String) value;
        m_recd |= SYSTEM_UP;
        break;
      case 4:
        values[3] = (String) value;
        m_recd |= SYSTEM_CON;
        break;
      case 5:
        values[4] = (String) value;
        m_recd |= SYSTEM_NAME;
        break;
      case 6:
        values[5] = (String) value;
        m_recd |= SYSTEM_LOC;
        break;
      default:
        break;
    }

    //Now that we got back a value
    //Increment the counter
    numDone++;
    // See if we got all the stuff back this was the last variable
    if( (m_recd ^ SYSTEM) == 0 )
    {
      //Just a pre caution make sure it ends here
      numDone = VAR_NUM;

    }
  }

  /**
   * Replaces the five HTML-special characters with entities, e.g. Tom's <box> becomes Tom&#39;s
   * &lt;box&gt;; null is returned as null.
   */
  private static String escapeHtml(String text)
  {
    if (text == null)
      return null;
    StringBuffer escaped = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '&': escaped.append("&amp;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c); break;
      }
    }
    return escaped.toString();
  }

  /**
   * Any single failure sets gotErr, which ends the polling in waitForOrder and switches getMib to
   * the error page even if other variables already arrived.
   */
  public void deliverFailedOrder( int iOrderNum, int iErrorStatus )
  {
    switch (iErrorStatus)
    {
      // 112 is the timeout error status
      case 112 :
        // 112 is the first extended status, which decodeMibError maps to mibExtErr[0], the timeout
        // text.
        CErrors.snmpTimeoutError(errors, decodeMibError(iErrorStatus));
      	break;

      default:
        CErrors.snmpError(errors, decodeMibError(iErrorStatus), iOrderNum, m_szLastOID[0]);
      	break;
    }
    gotErr = true;
  }

  /**
   * Polls every 200 ms with no deadline of its own; it returns only when the mask is complete or a
   * failure is reported, and an interrupt is printed and the loop continues.
   */
  void waitForOrder()
  {
    get();
    while(!gotErr && (m_recd ^ SYSTEM) != 0)
    {
      try
      { //Wait until all the variables are received
        Thread.currentThread().sleep(200);
      }
      catch (InterruptedException e)
      {
        System.err.println("EXCEPTION: "+e.getMessage());
        System.err.flush();
      }
    }

  }

  /**
   * Builds the whole page: the data table when all variables arrived, otherwise the error layout
   * with the texts collected in errors.
   */
  public StringBuffer getMib()
  {
    // Set the value of our currentTime string
    String currentTime = CFunctions.getCurrentTime();

    StringBuffer page = new StringBuffer(500);
    page.append("<html><body>");

    // Skipped when init already failed to open the session.
    if( !gotErr )
      waitForOrder();

    if( !gotErr )
    {
      // After a normal return from waitForOrder every bit is set, so numDone is at least 6 here;
      // zero means nothing was delivered.
      if( numDone != 0 )
      {
        Menu.setupSNMP(response, host, session, (String) this.resourceTable.get("systemMibTitle"),
            "SNMP.0.", false, false, "", page);
        // Create a table with a 50 pixel space in between the label and value
        // for the appearance of two columns
        page.append("<br><table cellspacing=7 cellpadding=0 border=0>");
        // One row per variable: bold label, a 50-pixel spacer cell, then the escaped value.
        for(int i = 0; i< VAR_NUM; i++)
        {
          page.append("<tr>");
          page.append("<td valign=\"top\"><small><b>"+labels[i]+"<b></small></td>\n");
          page.append("<td width=50>&nbsp;</td>");
          page.append("<td valign=\"top\"><small>"+values[i]+"</small></td></tr>\n");
        }
        page.append("</table>");
      }
      else
      {
        CErrors.noMibDataFound(errors);
        gotErr = true;
      }
    }
    if( gotErr )
    { // Initialize a temporary string buffer for error message
      // Discards everything built so far, including any table, so the error page starts fresh.
      page = new StringBuffer("<html><body>");

      Menu.setupSNMP(response, null, session, (String) this.resourceTable.get("systemMibTitle"),
        "SNMP.", false, false, null, page);

      // errors[0] and errors[1] come from whichever CErrors helper ran last.
      page.append((Object) CErrors.formatError(errors[0], errors[1], "300", company));
    }

    page.append("</body></html>");

    // Runs on both paths, after the page is complete, since the arrays are no longer read past
    // this point.
    CFunctions.cleanUpArr(labels);
    CFunctions.cleanUpArr(values);
    CFunctions.cleanUpArr(errors);
    CFunctions.cleanUpArr(m_szLastOID);
    host = null;
    community = null;
    return page;
  }


  /**
   * Statuses below 112 index the standard table, e.g. 2 gives the noSuchName text; 112 and above
   * are offset, e.g. 115 gives mibExtErr[3], the unsupportedType text. A status outside both
   * tables, such as 50, 135 or any negative, throws the index exception and yields the
   * unknownError text.
   */
  public String decodeMibError( int mibErrorCode )
  {
    String decodedError;
    try
    {
      if( mibErrorCode < 112 )
      {
        decodedError = (String) mibStdErr[mibErrorCode];
      }
      else
      {
        decodedError = (String) mibExtErr[mibErrorCode-112];
      }
    }
    catch (ArrayIndexOutOfBoundsException aioobe)
    {
      decodedError = (String) this.resourceTable.get("unknownError");
    }
    return decodedError;
  }
}
