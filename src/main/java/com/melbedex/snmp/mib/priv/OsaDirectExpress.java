/*
 * Walks the OID subtree under OSAPrefix on one remote SNMP agent with repeated get-next requests,
 * then renders the collected per-channel values as two HTML tables. The constructor opens the
 * session and seeds the walk at the prefix. getMib places the first request and polls until the
 * asynchronous callbacks set gotAll or gotErr. Each deliverSuccessfulOrder call records the
 * returned OID, places the next request and appends the value to the column Vector chosen by the
 * OID's first sub-identifier after the prefix, so values line up by arrival order. createPage
 * reads every Vector at the same index to form one row per channel number, or builds an error page
 * from errors when nothing arrived or a failure was reported.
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

public class OsaDirectExpress implements SnmpCustomer 
{

    /**
     * Shared by all instances; every resource key looked up below (title, header labels, decoded
     * names) is read from this table.
     */
    private static Hashtable resourceTable = new Hashtable ();
    private static String[]  propsFiles = new String[] {"resources.com.melbedex.snmp.SNMPPrivateMib","Images"} ;
    private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable,propsFiles);

    /**
     * Static initializers run in textual order, so title is read only after utilityLocaleBundle
     * has been constructed over resourceTable; moving this line above it would read the table
     * before the bundle exists.
     */
    private static String title = (String)resourceTable.get("osaDirectExpressTitle");

    /**
     * Root of the walked subtree; deliverSuccessfulOrder compares the leading characters of each
     * returned OID against this string to decide whether the walk is still inside it.
     */
    private static final String OSAPrefix = "1.3.6.1.4.1.2.6.188.1.1.1";
    /**
     * Column sub-identifiers that follow the prefix; deliverSuccessfulOrder matches the text
     * between the prefix dot and the next dot against these, so a column with no constant here,
     * such as 7, is walked past without being stored.
     */
    private static final String OSAChannelNumber = "1";
    private static final String OSAChannelType = "2";
    private static final String OSAChannelHdwLevel = "3";
    private static final String OSAChannelSubtype = "4";
    private static final String OSAChannelShared = "5";
    private static final String OSAChannelNodeDesc = "6";
    private static final String OSAChannelProcessorCodeLevel = "8";
    private static final String OSAChannelPCIBusUtil1Min = "9";
    private static final String OSAChannelProcessorUtil1Min = "10";
    private static final String OSAChannelPCIBusUtil5Min = "11";
    private static final String OSAChannelProcessorUtil5Min = "12";
    private static final String OSAChannelPCIBusUtilHour = "13";
    private static final String OSAChannelProcessorUtilHour = "14";


    public  SnmpService     m_service                        = null;
    public  static SnmpServiceConfiguration m_serviceConfiguration  = null;
    /**
     * Single-element array holding the OID to continue from; placeGetNextOrder is given this
     * array, and deliverSuccessfulOrder overwrites element 0 before each new request.
     */
    private String[]        m_szLastOID                      = null;
    public  SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession = null;
    public  SnmpOrderInfo   m_orderinfo                      = null;
    /**
     * Order number handed to placeGetNextOrder and replaced by its return value on every call.
     */
    private int             m_iOrderNumStart;
    /**
     * Counts every successful delivery, including the final one that lies outside the subtree.
     */
    private int             m_recd                           = 0;


    private String  host = null;
    /**
     * Set once any value inside the subtree arrives; createPage uses it to choose between the
     * tables and the no-data error.
     */
    private boolean gotOne = false;
    private String  company = null;
    private HttpSession session=null;
    private HttpServletResponse response=null;
    /**
     * Completion flags written by the callbacks and polled by getMib; gotErr may already be set by
     * the constructor before any request is placed.
     */
    public  boolean gotAll = false;
    public  boolean gotErr = false;
    public  String  errors[] = null; // errors[0]=htmlID, errors[1]=additionalInfo

    private String IDs[] = null;
    /**
     * Parallel per-column lists filled in arrival order; createPage reads them all at the same
     * index to form one row per channel, so a list shorter than number only blanks its own cells.
     */
    private Vector number = null;
    private Vector type = null;
    private Vector hdwLevel = null;
    private Vector subType = null;
    private Vector shared = null;
    private Vector nodeDesc = null;
    private Vector codeLevel = null;
    private Vector busUtil1Min = null;
    private Vector procUtil1Min = null;
    private Vector busUtil5Min = null;
    private Vector procUtil5Min = null;
    private Vector busUtilHour = null;
    private Vector procUtilHour = null;

    public OsaDirectExpress
        ( HttpServletResponse response
        , String              host
        , String              community
        , HttpSession         session
        )
    {
		this.host = host;
		this.session = session;
        this.response = response;
		// company is only used later when formatting error pages.
		company = session.getAttribute("Company").toString();

		// pick up the user settable timeout and retry values
        int timeOutValue    = 30;
        int numOfRetries    = 3;
        try {
            // If the timeout parses but the retry count does not, timeOutValue keeps the parsed
            // value and numOfRetries stays 3, since each assignment happens only after its own
            // parse succeeds.
            timeOutValue = Integer.parseInt(session.getAttribute("SnmpTimeOutValue").toString());
            numOfRetries = Integer.parseInt(session.getAttribute("SnmpNumOfRetries").toString());
        }
        catch (Exception nfe) {
            // make sure we have some values
            // use the defaults defined above instead
        }
        
		// Two slots filled by the CErrors helpers and later passed to formatError.
		errors = new String[2];
        m_orderinfo     = new SnmpOrderInfo(timeOutValue, numOfRetries, 0);
        m_recd          = 0;
        m_iOrderNumStart      = 1;
        // The session targets the standard SNMP agent port 161 on host, with the community string
        // as security info; any of the three caught failures leaves the session null and sets
        // gotErr, which makes getMib skip the request and show the error.
        try
		{
            // setup to make our request from Snmp Service
            // create a service instance and get the services configuration class.
            m_service               = SnmpLocalInterfaces.getService();
            SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);

            serviceConfig.setBufferDelay(100);
            // add a security info for version 1.
            CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");
            
            // create a session factory, and a session to a system.

            SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();

            // the last parameter is the index. It is used only in case of conflicts. 
            // Users should use 0 if they are only going to open one session to this IP.
            m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host, 161, 0, secInfo);
        }
        catch (SocketException e)
        {
            CErrors.socketError(errors,host); 
            gotErr = true; 
        }
        catch (UnknownHostException ue)
        {
            CErrors.unknownHostError(errors,host);
            gotErr = true; 
        }
        catch (SnmpSecurityException se)
        {
            CErrors.snmpExceptionError(errors,host);
            gotErr = true; 
        }
        
        // The value in mem will reflect the OID we are currently working on.
        m_szLastOID     = new String[1];
        
        
        // The walk starts at the prefix itself, so the first get-next returns the first OID inside
        // the subtree, if the agent has one.
        m_szLastOID[0]=OSAPrefix;         // Starting OID for the getnext(s)
        
        // The lists are created even when the session failed, so createPage and cleanUpResources
        // can still read them on the error path.
        number = new Vector();
		type = new Vector();
		hdwLevel = new Vector();
		subType = new Vector();
		shared = new Vector();
		nodeDesc = new Vector();
		codeLevel = new Vector();
		busUtil1Min = new Vector();
		procUtil1Min = new Vector();
		busUtil5Min = new Vector();
		procUtil5Min = new Vector();
		busUtilHour = new Vector();
		procUtilHour = new Vector();
    }
    
    /**
     * Asynchronous: the service sends a get-next for m_szLastOID[0], and the result later arrives
     * through deliverSuccessfulOrder or deliverFailedOrder with this object as the customer.
     */
    public void getNext()
    {
        m_iOrderNumStart = m_service.placeGetNextOrder(m_cSnmpRemoteAuthoritativeSession, m_orderinfo, false, m_szLastOID, (SnmpCustomer)this, m_iOrderNumStart);
    }
    
    public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb)
    {
		// Escaped once on arrival, so values written into table cells later cannot add markup; the
		// digit comparisons below are unaffected because digits are never escaped.
		String newvalue = escapeHtml(vb.getStringValue());
        
        m_recd++;
        String oid= vb.getName();
		// Clamps to the OID length so substring cannot run past a returned OID shorter than the
		// prefix; such an OID then fails the prefix comparison and ends the walk.
		int endLen = OSAPrefix.length();
		int oidLen = oid.length();
		if (endLen > oidLen) endLen = oidLen;
		String oidPrefix = oid.substring(0,endLen);

		// The walk continues only while the returned OID starts with the prefix and differs from
		// the previous one; a repeated OID or one past the subtree sets gotAll instead, which
		// releases getMib.
		if (utilityLocaleBundle.compareTo(oidPrefix,OSAPrefix)==0 && utilityLocaleBundle.compareTo(m_szLastOID[0],vb.getName())!=0)
		{
			// m_szLastOID must be updated before getNext because the next request reads it; the
			// request is placed before this value is filed, so the agent works on it meanwhile.
			m_szLastOID[0]=vb.getName();
            getNext();

			// Example: for OSAPrefix + ".9.5", endLen moves past the dot after the prefix, indexOf
			// finds the dot after "9", and entry becomes "9", the column stored in busUtil1Min.
			endLen++;
			int n = oid.indexOf(".",endLen);
			String entry = oid.substring(endLen,n);

			gotOne = true;

			// The branches are exclusive, so each stored value goes to exactly one list.
			if (utilityLocaleBundle.compareTo(entry,OSAChannelNumber) == 0)
			{
				number.addElement(newvalue);
			}
			else
			if (utilityLocaleBundle.compareTo(entry,OSAChannelType) == 0)
			{
				// Only the values 16 and 17 map to named modes; anything else is shown with the
				// unknown text.
				String outtemp = (String)resourceTable.get ("unknown");
				if (utilityLocaleBundle.compareTo(newvalue,"16")==0)
                {
					outtemp = (String)resourceTable.get ("nonQDIOmode");
                }                
				else if (utilityLocaleBundle.compareTo(newvalue,"17")==0)
                {
					outtemp = (String)resourceTable.get ("qDIOmode");
                }                
				type.addElement(outtemp);
			}
			else
			if (utilityLocaleBundle.compareTo(entry,OSAChannelHdwLevel) == 0)
			{
				hdwLevel.addElement(newvalue);
			}
			else
			if (utilityLocaleBundle.compareTo(entry,OSAChannelSubtype) == 0)
			{
				String outtemp = decodeSubType(newvalue);
				subType.addElement(outtemp);
			}
			else
			if (utilityLocaleBundle.compareTo(entry,OSAChannelShared) == 0)
			{
				shared.addElement(newvalue);
			}
			else
			if (utilityLocaleBundle.compareTo(entry,OSAChannelNodeDesc) == 0)
			{
				nodeDesc.addElement(newvalue);
			}
			else
			if (utilityLocaleBundle.compareTo(entry,OSAChannelProcessorCodeLevel) == 0)
			{
				// Stored raw rather than escaped, because createPage hex-decodes it first and
				// escapes the decoded parts itself.
				codeLevel.addElement(vb.getStringValue());
			}
			else
			if (utilityLocaleBundle.compareTo(entry,OSAChannelPCIBusUtil1Min) == 0)
			{
				// Blank 1-minute utilizations are stored as "0", so createPage shows zero rather
				// than an empty cell for them; the 5-minute and hourly columns keep blanks and
				// render as empty cells.
				if (newvalue.length() == 0 || Character.isSpaceChar(newvalue.charAt(0)))
					newvalue = "0";
				busUtil1Min.addElement(newvalue);
			}
			else
			if (utilityLocaleBundle.compareTo(entry,OSAChannelProcessorUtil1Min) == 0)
			{
				if (newvalue.length() == 0 || Character.isSpaceChar(newvalue.charAt(0)))
					newvalue = "0";
				procUtil1Min.addElement(newvalue);
			}
			else
			if (utilityLocaleBundle.compareTo(entry,OSAChannelPCIBusUtil5Min) == 0)
			{
				busUtil5Min.addElement(newvalue);
			}
			else
			if (utilityLocaleBundle.compareTo(entry,OSAChannelProcessorUtil5Min) == 0)
			{
				procUtil5Min.addElement(newvalue);
			}
			else
			if (utilityLocaleBundle.compareTo(entry,OSAChannelPCIBusUtilHour) == 0)
			{
				busUtilHour.addElement(newvalue);
			}
			else
			if (utilityLocaleBundle.compareTo(entry,OSAChannelProcessorUtilHour) == 0)
			{
				procUtilHour.addElement(newvalue);
			}
        }
        else
        {
            // Reached for a reply whose OID lies outside the subtree or repeats the last one; no
            // further request is placed, so the walk stops here.
            gotAll = true;
        }
    }
    
    /**
     * Any failure ends the wait in getMib; status 112 gets the timeout message, and every other
     * status gets a generic message that includes the order number and the OID being requested.
     */
    public void deliverFailedOrder(int iOrderNum, int iErrorStatus)
    {
        switch (iErrorStatus) 
        {
            case 112: // request timed out
                CErrors.snmpTimeoutError(errors,SnmpConstants.errorIDToString(iErrorStatus));
                break;
            default:
                CErrors.snmpError(errors,SnmpConstants.errorIDToString(iErrorStatus),iOrderNum,m_szLastOID[0]);
                break;
        }
        gotErr = true; 
    }
    
    /**
     * Builds two tables in memory: base holds channel attributes and load holds utilization
     * figures, and each row of both starts with the channel number.
     */
    public StringBuffer createPage()
    {    
        StringBuffer page = new StringBuffer(500);
        StringBuffer base = new StringBuffer(1000);
        StringBuffer load = new StringBuffer(1000);

        // The enumeration only drives the loop count, one row per stored channel number; every
        // cell is read by index k from its list.
        Enumeration vectEnum = number.elements();
        int k=0;

        if (gotOne)
        {
			CFunctions.getCurrentTime();

            // Header content goes into page first; the tables are appended to it only if no error
            // is found below.
            Menu.setupSNMP(response, host, session, title, "1.12", false , false, "", page);
			base.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
			load.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
            load.append("<caption align=left><b>"+(String)resourceTable.get ("pciBusProcessorLoad") + "</b></caption>");

			base.append("<th><small>"+(String)resourceTable.get ("channel") + "</small></th>");
			base.append("<th><small>"+(String)resourceTable.get ("type") + "</small></th>");
			base.append("<th><small>"+(String)resourceTable.get ("hdwLevel") + "</small></th>");
			base.append("<th><small>"+(String)resourceTable.get ("subtype") + "</small></th>");
			base.append("<th><small>"+(String)resourceTable.get ("shared") + "</small></th>");
			base.append("<th><small>"+(String)resourceTable.get ("nodeDesc") + "</small></th>");
			base.append("<th><small>"+(String)resourceTable.get ("codeLevel") + "</small></th>");


			load.append("<th><small>"+(String)resourceTable.get ("channel") + "</small></th>");
			load.append("<th><small>"+(String)resourceTable.get ("pciBusLoad1Minute") + "</small></th>");
			load.append("<th><small>"+(String)resourceTable.get ("pciBusLoad5Minutes") + "</small></th>");
			load.append("<th><small>"+(String)resourceTable.get ("pciBusLoad60Minutes") + "</small></th>");
			load.append("<th><small>"+(String)resourceTable.get ("processorLoad1Minute") + "</small></th>");
			load.append("<th><small>"+(String)resourceTable.get ("processorLoad5Minutes") + "</small></th>");
			load.append("<th><small>"+(String)resourceTable.get ("processorLoad60Minutes") + "</small></th>");

			String tempStr = null;

			while (vectEnum.hasMoreElements())
			{
				vectEnum.nextElement();
				// Vector.elementAt throws ArrayIndexOutOfBoundsException when a list is shorter
				// than number, so each catch writes an empty cell instead and keeps the columns
				// aligned.
				try
				{
					tempStr = number.elementAt(k).toString();
					// Empty or space-led values become &nbsp; so the cell still renders with its
					// border.
					if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0)))
						tempStr = "&nbsp;";
					base.append("<tr><td><small>"+tempStr+"</small></td>");
					load.append("<tr><td><small>"+tempStr+"</small></td>");
				}
				catch (ArrayIndexOutOfBoundsException e) {base.append("<tr><td>&nbsp;</td>"); load.append("<tr><td>&nbsp;</td>");}				

				try
				{
					tempStr = type.elementAt(k).toString();
					if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0)))
						tempStr = "&nbsp;";
					base.append("<td><small>"+tempStr+"</small></td>");
				}
				catch (ArrayIndexOutOfBoundsException e) {base.append("<td>&nbsp;</td>");}				

				try
				{
					tempStr = hdwLevel.elementAt(k).toString();
					if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0)))
						tempStr = "&nbsp;";
					base.append("<td><small>"+tempStr+"</small></td>");
				}
				catch (ArrayIndexOutOfBoundsException e) {base.append("<td>&nbsp;</td>");}				

				try
				{
					tempStr = subType.elementAt(k).toString();
					if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0)))
						tempStr = "&nbsp;";
					base.append("<td><small>"+tempStr+"</small></td>");
				}
				catch (ArrayIndexOutOfBoundsException e) {base.append("<td>&nbsp;</td>");}				

				try
				{
					tempStr = shared.elementAt(k).toString();
					if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0)))
						tempStr = "&nbsp;";
					base.append("<td><small>"+tempStr+"</small></td>");
				}
				catch (ArrayIndexOutOfBoundsException e) {base.append("<td>&nbsp;</td>");}				

				try
				{
					tempStr = nodeDesc.elementAt(k).toString();
					if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0)))
						tempStr = "&nbsp;";
					base.append("<td><small>"+tempStr+"</small></td>");
				}
				catch (ArrayIndexOutOfBoundsException e) {base.append("<td>&nbsp;</td>");}				


				try
				{
						String temp = codeLevel.elementAt(k).toString();
                        String inCode = (String)SnmpFunctions.decodeHexOctet(temp);
                        // Decoded text other than the &nbsp; marker gets a dot before its last two
                        // characters, e.g. "1234" becomes "12.34"; text of two characters or fewer
                        // stays whole before the dot.
                        if (utilityLocaleBundle.compareTo(inCode,"&nbsp;") != 0){
                           // insert a dot before the last two digits of the code level
                           int n = inCode.length();
                           if (n > 2)
                               n-=2;
                           String codeFirst = inCode.substring(0,n);
                           String codeSecond = inCode.substring(n,inCode.length());
                           base.append("<td><small>"+escapeHtml(codeFirst)+"."+escapeHtml(codeSecond)+"</small></td>");
                        }
                        else
                           base.append("<td><small>"+inCode+"</small></td>");
				}
				catch (ArrayIndexOutOfBoundsException e) {base.append("<td>&nbsp;</td>");}				

				// The load cells follow the header order, bus 1, 5 and 60 minutes, then processor
				// 1, 5 and 60 minutes, which is why the bus lists are read before the processor
				// lists here.
				try
				{
					tempStr = busUtil1Min.elementAt(k).toString();
					if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0)))
                        tempStr = "&nbsp;";
                    else
                        tempStr = localizeDouble(tempStr);

					load.append("<td><small>"+tempStr+"</small></td>");
				}
				catch (ArrayIndexOutOfBoundsException e) {load.append("<td>&nbsp;</td>");}				

				try
				{
					tempStr = busUtil5Min.elementAt(k).toString();
					if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0)))
                        tempStr = "&nbsp;";
                    else
                        tempStr = localizeDouble(tempStr);

					load.append("<td><small>"+tempStr+"</small></td>");
				}
				catch (ArrayIndexOutOfBoundsException e) {load.append("<td>&nbsp;</td>");}				

				try
				{
					tempStr = busUtilHour.elementAt(k).toString();
					if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0)))
                        tempStr = "&nbsp;";
                    else
                        tempStr = localizeDouble(tempStr);

					load.append("<td><small>"+tempStr+"</small></td>");
				}
				catch (ArrayIndexOutOfBoundsException e) {load.append("<td>&nbsp;</td>");}				

				try
				{
					tempStr = procUtil1Min.elementAt(k).toString();
					if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0)))
                        tempStr = "&nbsp;";
                    else
                        tempStr = localizeDouble(tempStr);

					load.append("<td><small>"+tempStr+"</small></td>");
				}
				catch (ArrayIndexOutOfBoundsException e) {load.append("<td>&nbsp;</td>");}				

				try
				{
					tempStr = procUtil5Min.elementAt(k).toString();
					if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0)))
                        tempStr = "&nbsp;";
                    else
                        tempStr = localizeDouble(tempStr);

					load.append("<td><small>"+tempStr+"</small></td>");
				}
				catch (ArrayIndexOutOfBoundsException e) {load.append("<td>&nbsp;</td>");}				

				try
				{
					tempStr = procUtilHour.elementAt(k).toString();
					if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0)))
                        tempStr = "&nbsp;";
                    else
                        tempStr = localizeDouble(tempStr);

					load.append("<td><small>"+tempStr+"</small></td>");
				}
				catch (ArrayIndexOutOfBoundsException e) {load.append("<td>&nbsp;</td>");}				

				// k advances once per row, after every column has been read at the same index.
				k++;
				base.append("</tr>");
				load.append("</tr>");
			}

			base.append("</table></center>");
			load.append("</table></center>");

        }
        // With no value from the subtree the tables are dropped and the no-data error is reported
        // instead.
        if(!gotOne)
        {
            CErrors.noMibDataFound(errors);
            gotErr = true;
        }

        if (gotErr)
        {
            // The error page replaces whatever setupSNMP already wrote into page.
            page = new StringBuffer("<html><body>");
            Menu.setupSNMP
                ( response
                , null
                , session
                , title
                , "SNMP."
                , false
                , false
                , null
                , page);
            page.append((Object)CErrors.formatError(errors[0], errors[1], "300", company));
        }
        else
        {
            // On success the page is the setupSNMP header followed by the attribute table and then
            // the load table.
            page.append(base+"<br>");
            page.append(load+"<br>");
        }
        return page;
    }
    
    /**
     * Places the first request unless the constructor already failed, then blocks the calling
     * thread in 200 ms sleeps until a callback sets gotAll or gotErr.
     */
    public StringBuffer getMib()
    {
        if (!gotErr)
            getNext();
        
        while (true)
        {
            try
            {
                while (gotErr == false && gotAll == false)
                {
                    Thread.sleep(200);
                }
                // Reached only once a flag is set; an interrupt is logged and the outer loop waits
                // again rather than returning early.
                break;
            }
            catch (InterruptedException insomnia)
            {
                System.err.println(insomnia.getMessage());
                System.err.flush();
            }
        }
        
        StringBuffer newpage     = new StringBuffer();
        if (gotErr)
        {
            // if an error occurs, we need to create a page that contains the error 
            // message...
            
            newpage = new StringBuffer("<html><body>");
            Menu.setupSNMP
                ( response
                , null
                , session
                , title
                , "SNMP."
                , false
                , false
                , null
                , newpage);
            newpage.append((Object)CErrors.formatError(errors[0], errors[1], "300", company));
        }
        else
        {
            // process user data...
            //this call returns a stringbuffer that represents the new page
            newpage = createPage();
        }
        
        // Clears the completion flag set by deliverSuccessfulOrder once the page has been built.
        gotAll = false;

        return newpage;
    }   
    
    /**
     * Drops the host and session references and passes the errors array, the OID array and every
     * column list to the CFunctions clean-up helpers.
     */
    void cleanUpResources()
    {
        host = null;
		session = null;
		CFunctions.cleanUpArr(errors);
        CFunctions.cleanUpArr(m_szLastOID);

		CFunctions.cleanUpVector(number);
		CFunctions.cleanUpVector(type);
		CFunctions.cleanUpVector(hdwLevel);
		CFunctions.cleanUpVector(subType);
		CFunctions.cleanUpVector(shared);
		CFunctions.cleanUpVector(nodeDesc);
		CFunctions.cleanUpVector(codeLevel);
		CFunctions.cleanUpVector(busUtil1Min);
		CFunctions.cleanUpVector(procUtil1Min);
		CFunctions.cleanUpVector(busUtil5Min);
		CFunctions.cleanUpVector(procUtil5Min);
		CFunctions.cleanUpVector(busUtilHour);
		CFunctions.cleanUpVector(procUtilHour);

    }
    
	/**
	 * Maps a numeric subtype to a resource text: "3" gives the fastEthernet text, while unparsable
	 * input or anything above 12 falls back to index 0, the unknown text.
	 */
	private String decodeSubType (String inType)
	{
		String  outString = (String)resourceTable.get ("unknown");

		String  types[] = new String[13];
			types[0]  = (String)resourceTable.get ("unknown");
    		types[1]  = (String)resourceTable.get ("unknown");
    		types[2]  = (String)resourceTable.get ("gigabit");
    		types[3]  = (String)resourceTable.get ("fastEthernet");
    		types[4]  = (String)resourceTable.get ("atmNative");
    		types[5]  = (String)resourceTable.get ("atmLANEmulation");
    		types[6]  = (String)resourceTable.get ("noPortsDefined");
    		types[7]  = (String)resourceTable.get ("oneLogicalEthernetPort");
    		types[8]  = (String)resourceTable.get ("oneLogicalTokenRingPort");
    		types[9]  = (String)resourceTable.get ("twoLogicalEthernetPorts");
    		types[10] = (String)resourceTable.get ("twoLogicalTokenRingPorts");
    		types[11] = (String)resourceTable.get ("logicalEthernetAndTokenRingPorts");
    		types[12] = (String)resourceTable.get ("logicalTokenRingAndEthernetPorts");

		int inTypeInt = 0;

		try
		{
			inTypeInt = Integer.parseInt(inType);
		}
		catch(NumberFormatException e){/* default to unknown */}
		
		if (inTypeInt > 12)
			inTypeInt = 0;

		outString = types[inTypeInt];

		return outString;
	}

	/**
	 * Same lookup pattern over ten mode texts; unparsable input or values above 9 give the unknown
	 * text.
	 */
	private String decodeMode (String inMode)
	{
		String  outString = (String)resourceTable.get ("unknown");

		String  mode[] = new String[10];

			mode[0] =  (String)resourceTable.get ("unknown");
    		mode[1] =  (String)resourceTable.get ("nothingConfigured");
    		mode[2] =  (String)resourceTable.get ("passThruMode");
    		mode[3] =  (String)resourceTable.get ("snaMode");
    		mode[4] =  (String)resourceTable.get ("passThruAndSNA");
    		mode[5] =  (String)resourceTable.get ("atmLEPassThru");
    		mode[6] =  (String)resourceTable.get ("atmLESNA");
    		mode[7] =  (String)resourceTable.get ("atmLEPassThruAndSNA");
    		mode[8] =  (String)resourceTable.get ("atmNative");
    		mode[9] =  (String)resourceTable.get ("qDIO");

		int inModeInt = 0;

		try
		{
			inModeInt = Integer.parseInt(inMode);
		}
		catch(NumberFormatException e){/* default to unknown */}
		
		if (inModeInt > 9)
			inModeInt = 0;

		outString = mode[inModeInt];

		return outString;
	}

    /**
     * Replaces the five HTML-special characters with entities, e.g. a<b becomes a&lt;b, and copies
     * all other characters; null is returned as null.
     */
    private static String escapeHtml(String text)
    {
        if (text == null)
            return null;
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&':  out.append("&amp;");  break;
                case '<':  out.append("&lt;");   break;
                case '>':  out.append("&gt;");   break;
                case '"':  out.append("&quot;"); break;
                case '\'': out.append("&#39;");  break;
                default:   out.append(c);        break;
            }
        }
        return out.toString();
    }

    /**
     * Parses the text as a double and formats it for the bundle's locale, so "12.5" can become
     * "12,5"; a default number format keeps at most three fraction digits, turning "0.12345" into
     * "0.123". Unparsable text is returned unchanged.
     */
    public String localizeDouble(String strDouble)
    {
        // A new formatter is built on every call from the bundle's locale at that moment.
        NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());
        String localDouble = "";
        
        try {
            double dbl = Double.parseDouble(strDouble);
            localDouble = (String)numberFormatter.format(dbl);
        }
        catch (Exception e) {localDouble = strDouble;}
        
        return localDouble;
    }
}
