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

/**
 * This class retrieves the 4 MIB values for UDP.
 * It performs UDP SNMP calls, and gives the values the User.
 */
public class UdpMib implements SnmpCustomer {

    private static Hashtable resourceTable = new java.util.Hashtable();
    private static String[] propsFiles = {"resources.com.melbedex.snmp.SNMPPublicMib",
        "Images"};
    private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, propsFiles);
    // Title
    private static String title = (String) resourceTable.get("udpMibTitle");

    // Constant variables: useful to create array for what we already received
    private final static int UDP_INDATAGRAM  = 0x01;
    private final static int UDP_NOPORT      = 0x02;
    private final static int UDP_INERR       = 0x04;
    private final static int UDP_OUTDATAGRAM = 0x08;
    // All of the above bits set: every value has been received
    private final static int UDP             = 0x0F;
    private final static int VAR_NUM         = 4;

    public SnmpService                          m_service;
    public static SnmpServiceConfiguration      m_serviceConfiguration;
    public SnmpAuthoritativeSession             m_cSnmpRemoteAuthoritativeSession;
    public SnmpOrderInfo                        m_orderinfo;
    // global variable to keep track of what the first order will be for future
    // orders
    public int                                  m_iOrderNumStart;

    // bit representation var so we know which SNMP vars has already been received
    public int                                  m_recd;

    // Variable used to set up error page in case of exception
    private String[]        errors          = null;
    // The host id or name
    private String       host            = null;
    // SNMP community name to use on this host
    private String       community       = null;
    // Show just the current array of data or changes as well
    private String       doChanges       = null;
    // Should we do graphs or not
    private String       doGraphs        = null;

    // Should we put graphs on top of the page
    private String       graphsOnTop     = null;

    // Company id
    private String       company         = null;
    // Associated session
    private HttpSession         session         = null;
    //response
    private HttpServletResponse response       = null;
    private boolean             gotErr         = false;

    // Array of OIDs to retrieve information from
    public String[]              m_szLastOID = null;
    // Actual names of the MIB variables
    public String[]              labels      = null;
    // Array that stores the result values received
    private String[]             values      = null;

    // Number of MIB variables received
    private int     numDone = 0;

    /**
     * Creates a new UdpMib object
     */
    public UdpMib(HttpServletResponse response,
                  String              host,
                  String              community,
                  HttpSession         session,
                  String              doChanges,
                  String              doGraphs,
                  String              graphsOnTop) {

        // Assign to global variables
        this.host       = host;
        this.community  = community;
        this.doChanges  = doChanges;
        this.doGraphs   = doGraphs;
        this.graphsOnTop = graphsOnTop;
        this.session    = session;
        this.response   = response;
        company         = session.getAttribute("Company").toString();

        // Init global variables and generate Orders
        init();

    }

    /**
     * Data initialization
     */
    public void init() {

        // Global private vars initialization
    	
    	int timeOutValue = 30;
    	int numOfRetries = 3;
    	
    	// Keep the defaults if the session has no valid settings
    	try{
    		timeOutValue = Integer.parseInt(session.getAttribute("SnmpTimeOutValue").toString());
            numOfRetries = Integer.parseInt(session.getAttribute("SnmpNumOfRetries").toString());
    	}
    	catch(Exception nfe){
    		
    	}

        values = new String[VAR_NUM];
        errors = new String[2];

        m_orderinfo                             = new SnmpOrderInfo(timeOutValue,numOfRetries, 0);
	    m_recd                                  = 0;
	    m_iOrderNumStart                        = 1;

        try {
	        m_service = SnmpLocalInterfaces.getService();
	        SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);
	        serviceConfig.setBufferDelay(100);

		    // Create a session on this host with this community string
		    CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");
            SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();

	        m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host, 161, 0, secInfo);

	    }
	    catch(SocketException e){
	    	CErrors.socketError(errors, host);
	        System.err.println("SOCKET EXCEPTION: " + e.getMessage());
	        System.err.flush();
	        gotErr = true;
	    }
	    catch(UnknownHostException ue){
	    	CErrors.unknownHostError(errors, host);
	        System.err.println("UNKNOWNHOST EXCEPTION: " + ue.getMessage());
	        System.err.flush();
	        gotErr = true;
	    }
	    catch(SnmpSecurityException se) {
	    	CErrors.snmpExceptionError(errors, host);
	        System.err.println("SNMPSECURITY EXCEPTION: " + se.getMessage());
	        System.err.flush();
	        gotErr = true;
	    }

        m_szLastOID             = new String[VAR_NUM];
        labels = new String[VAR_NUM];

        String helpImage = (String) resourceTable.get("embeddedHelpImage");
        String helpString = (String) resourceTable.get("helpString");

        // Initialization of OIDs
        m_szLastOID[0] = "udpInDatagrams.0";
        labels[0]   = (String) resourceTable.get("inDatagrams");
        m_szLastOID[1] = "udpNoPorts.0";
        labels[1]   = (String) resourceTable.get("noPorts");
        m_szLastOID[2] = "udpInErrors.0";
        labels[2]   = (String) resourceTable.get("inErrors");
        m_szLastOID[3] = "udpOutDatagrams.0";
        labels[3]   = (String) resourceTable.get("outDatagrams");

    }  // init

    // Performs multiple SNMP gets
    public void get() {

		m_iOrderNumStart = m_service.placeGetOrder(m_cSnmpRemoteAuthoritativeSession, m_orderinfo, false, m_szLastOID, this, m_iOrderNumStart);
	    return;

    }   // get

    // This function is called whenever data from one of the SNMP variables
    // needed becomes available.
    // This is VERY important since we need to keep track of what data we
    // should be getting from what OID
    public synchronized void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb) {

        String value = vb.getStringValue();

        switch (iOrderNum) {
            case 1:
                values[0] = value;
                m_recd |= UDP_INDATAGRAM;
                break;
            case 2:
                values[1] = value;
                m_recd |= UDP_NOPORT;
                break;
            case 3:
                values[2] = value;
                m_recd |= UDP_INERR;
                break;
            case 4:
                values[3] = value;
                m_recd |= UDP_OUTDATAGRAM;
                break;
            default:
        }

		// how many OIDS we have received values from
		// Since these come in sequential order, these may become a problem
		numDone += 1;
        if ((m_recd ^ UDP) == 0)
	        numDone = 4;

        return;

    }   // deliverSuccessfulOrder

    // Called when we receive error status for one of the OIDs -
    // We process any SNMP related errors that is received
    public void deliverFailedOrder(int iOrderNum, int iErrorStatus) {

        switch(iErrorStatus){
            case 112:
                CErrors.snmpTimeoutError(errors, SnmpConstants.errorIDToString(iErrorStatus));//timeout
                break;
            default:
                CErrors.snmpError(errors, SnmpConstants.errorIDToString(iErrorStatus),
                    iOrderNum, m_szLastOID[0]);
                break;
        }
        gotErr = true;

    }   // deliverFailedOrder

    // This is used to wait until we receive all the data that we expected
    void waitForOrder() {

        get();

        // An interrupt is reported and the wait goes on
        while (true) {
            try {
                while((!gotErr) && ((m_recd ^ UDP) != 0)) {
                    Thread.currentThread();
                    Thread.sleep(200);
                }
                return;
            }
            catch(InterruptedException e){
              System.err.println("EXCEPTION: " + e.getMessage());
              System.err.flush();
            }
        }
    }

    /**
     * The main SNMP function.
     * It takes the results received and displays on a page, if there
     * were no errors
     */
    public StringBuffer getMib() {
        NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());

        StringBuffer page = new StringBuffer(1000);
        StringBuffer udpText = new StringBuffer(250);
        StringBuffer setuppage = new StringBuffer(250);
        StringBuffer page1 = new StringBuffer(250);
        StringBuffer page2 = new StringBuffer(250);

        // somehow reenable the time on the page
        CFunctions.getCurrentTime();

        String newtemp = null; // For parsing different OIDs
        page.append("<html><body>");

        // If no errors...
        if (!gotErr)
            waitForOrder();

        // Special for when we do change for the first time -- initilize
        // others so that we don't end up with null -
        // Done only for changes which use HttpSession data
        // Vars stored in session that need to be removed ...
        int PARAM_NUM = 12;
        String[] parmList = new String[PARAM_NUM];
        parmList[0] = "SNMP.udpIn";
        parmList[1] = "SNMP.UDPInLast";
        parmList[2] = "SNMP.UDPInLabelLast";
        parmList[3] = "SNMP.udpOut";
        parmList[4] = "SNMP.UDPOutLast";
        parmList[5] = "SNMP.UDPOutLabelLast";
        parmList[6] = "SNMP.UDPNoPorts";
        parmList[7] = "SNMP.UDPNoPortsLast";
        parmList[8] = "SNMP.UDPNoPortsLabelLast";
        parmList[9] = "SNMP.udpErrors";
        parmList[10] = "SNMP.UDPErrorsLast";
        parmList[11] = "SNMP.UDPErrorsLabelLast";

        GFunctions.checkRemoveOldTrend("SNMP.Address", host, parmList, PARAM_NUM, session);

        // Getting the results
        String udpIn="", udpOut="", udpErrors="", noPorts = "";
        for (int i=0; i<VAR_NUM; i++) {
            newtemp = values[i];
            // Determine the values of the variables for charting
            // This is used to make sure that if some values are null
            // that we do not use an index number that might be wrong
            if (i==0)
                udpIn = newtemp;
            if (i==1)
                noPorts = newtemp;
            if (i==2)
                udpErrors = newtemp;
            if (i==3)
                udpOut = newtemp;
        }  // for

        // Trend class
        String[] valueLabel = new String[2];
        // chart inout packets
        int intNumUDPIn = GFunctions.getTrendValue("1.5.Packets", "SNMP.UDPIn", udpIn,
                                                       session, valueLabel,
                                                       utilityLocaleBundle.compareTo(doChanges, "on")==0);

        String strUDPInLabel = valueLabel[0];
        String strUDPIn = valueLabel[1];
        GFunctions.getTrendValue("1.5.Packets", "SNMP.UDPOut", udpOut,
                                     session, valueLabel,
                                     utilityLocaleBundle.compareTo(doChanges, "on")==0);
        String strUDPOut = valueLabel[1];
        // chart no ports and errors
        int intNumNoPorts = GFunctions.getTrendValue("1.5.Errors", "SNMP.UDPNoPorts", noPorts,
                                                         session, valueLabel,
                                                         utilityLocaleBundle.compareTo(doChanges, "on")==0);
        String strNoPortsLabel = valueLabel[0];
        String strNoPorts = valueLabel[1];
        GFunctions.getTrendValue("1.5.Errors", "SNMP.UDPErrors", udpErrors,
                          session, valueLabel,
                          utilityLocaleBundle.compareTo(doChanges, "on")==0);

        // Putting the result errors or data on page
        if (!gotErr) {
        // Create SNMP title, if it has received some values from the array
            if (numDone != 0) {

                Menu.setupSNMP(response, host, session, title, "1.5", utilityLocaleBundle.compareTo(doGraphs,"on")==0,
                                    false, "UDP", page);
                page.append(setuppage);

                // droppdown type and image
                if(doGraphs.compareTo("on")==0)
                {
                    String logo = GFunctions.getLogo("1.5.Errors", title, session);
                    if(logo.length() == 0)
                    {
                      logo = GFunctions.getLogo("1.5.Packets", "UDP", session);
                    }
                    page.append(logo);
                }

                udpText.append("<br><table cellspacing=7 cellpadding=0 border=0>");

                for (int j=0; j<VAR_NUM; j++) {
                    udpText.append("<tr></form>");
                    udpText.append("<td valign=\"top\"><small><b>" + labels[j] + "</b></small></td>\n");
                    udpText.append("<td width=50>&nbsp;</td>");
                    newtemp = values[j];
                    if (newtemp != null) {
                        if (utilityLocaleBundle.compareTo(doChanges, "on")==0) {
                            if(j==0)
                            {
                              newtemp = GFunctions.getChanges("SNMP.UDPIn", newtemp, session);
                            }
                            else if(j==1)
                            {
                              newtemp = GFunctions.getChanges("SNMP.UDPNoPorts", newtemp, session);
                            }
                            else if(j==2)
                            {
                              newtemp = GFunctions.getChanges("SNMP.UDPErrors", newtemp, session);
                            }
                            else if(j==3)
                            {
                              newtemp = GFunctions.getChanges("SNMP.UDPOut", newtemp, session);
                            }
                        }
                        double dbltemp=  Double.parseDouble(newtemp);
                        udpText.append("<td valign=\"top\" align=\"right\"><small>" + numberFormatter.format(dbltemp) + "</small></td>\n");
                    }
                    else
                      udpText.append("<td valign=\"top\"><small>" + (String) resourceTable.get("noResponse") + "</small></td>\n");

                    udpText.append("</tr>");
                }
                udpText.append("</table>");
            }
            // If SNMP title was not displayed because nothing received...
            else {

    		    CErrors.noMibDataFound(errors);
    		    gotErr = true;
            }

            // if we have received all values, let's chart these.
            if (numDone == VAR_NUM) {
                udpText.append("</table>");

                // Now do data graph, if it is checked
                String strErrors = valueLabel[1];

                if (utilityLocaleBundle.compareTo(doGraphs, "on")==0)
                {
                    //setup a default type, format and size - don't have dropdown.
                    String defaultHeight = "200";
                    String defaultWidth = "300";
                    String defaultType = "Bar";
                    String defaultFormat = "No";
                    session.setAttribute("Graph-Height", defaultHeight);
                    session.setAttribute("Graph-Width", defaultWidth);
                    session.setAttribute("Graph-Type", defaultType);
                    session.setAttribute("Graph-Format", defaultFormat);
                    
                    boolean want2ndSeries = true;
                    String[] hidden = new String[100];
                    int numHidden = GFunctions.getAllHiddenReports("1.5", session, hidden);
                    boolean hideIt = GFunctions.hideGraph("1.5.Errors", numHidden, session, hidden);
                    if(!hideIt)
                    {
                        // chart errors
                        String[] legendOut = new  String[2];
                        legendOut[0]=(String) resourceTable.get("noPorts");
                        legendOut[1]=(String) resourceTable.get("errors");
                        
                        String[] valueOut = new String[2];
                        valueOut[0]=strNoPorts;
                        valueOut[1]=strErrors;
                        
                        page1 = GFunctions.getMultSeriesGraph("1.5.Errors", intNumNoPorts, strNoPortsLabel,
                                                        (String) resourceTable.get("udpErrors"),
                                                        (String) resourceTable.get("noOfErrors"),
                                                        legendOut, valueOut, session,
                                                        defaultType, defaultHeight, defaultWidth, defaultFormat, 2);
                    }
                    
                    hideIt = GFunctions.hideGraph("1.5.Packets", numHidden, session, hidden);
                    if(!hideIt)
                    {
                        // chart packets
                        String[] legendOut = null;
                        legendOut = new String[2];
                        legendOut[0]=(String) resourceTable.get("packetsIn");
                        legendOut[1]=(String) resourceTable.get("packetsOut");
                        
                        String[] valueOut = null;
                        valueOut = new String[2];
                        valueOut[0]=strUDPIn;
                        valueOut[1]=strUDPOut;
                        page2 = GFunctions.getMultSeriesGraph("1.5.Packets",
                                                        intNumUDPIn, strUDPInLabel,
                                                        (String) resourceTable.get("udpPackets"),
                                                        (String) resourceTable.get("noOfPackets"),
                                                        legendOut, valueOut, session,
                                                        defaultType, defaultHeight, defaultWidth, defaultFormat, 2);
                    }
                }

            }  // end charting process

            if (utilityLocaleBundle.compareTo(graphsOnTop, "off")==0) {
                page.append(udpText);

                page.append("<center><br>");
                page.append(page1);
                page.append(page2);
                page.append("</center>");
            }
            else {
                page.append("<br>");
                page.append("<center>");
                page.append(page1);
                page.append(page2);
                page.append("</center>");

                page.append(udpText);
            }

        }

        // If error happened, let's make HTML output in a table and display it
        if (gotErr) {
            page = new StringBuffer ("<html><body>");

            Menu.setupSNMP(response, null, session, title, "SNMP.", false,
            false, null, page);

		    page.append(CErrors.formatError(errors[0], errors[1], "300", company));

        }  // end of outputting error page

        page.append("</body></html>");
        return page;

    }   // getMib


}   // UdpMib
