/*
 * Walks one SNMP table with get-next requests and renders the rows that match a chosen index as an
 * HTML page. The constructor stores the host, community and index, then calls init to build the
 * order settings and a remote session. getMib starts the walk and polls the flags that the
 * delivery callbacks set. It then formats the collected names or an error and releases the state.
 * Each accepted or skipped reply advances the cursor OID and places the next order, so the walk
 * runs until a reply leaves the prefix or an order fails.
 */
package com.melbedex.snmp.mib.priv;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SnaMap implements SnmpCustomer {

	private static Hashtable resourceTable=new Hashtable();
	private static String[] propsFiles={"resources.com.melbedex.snmp.SNMPPrivateMib","Images"};
	private static UtilityLocaleBundle utilityLocaleBundle=new UtilityLocaleBundle(resourceTable,propsFiles);
	private static NumberFormat numberFormatter=
		NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());

	/**
	 * Static fields initialise in declaration order, so this lookup runs after the bundle has been
	 * constructed over resourceTable.
	 */
	private static String title=(String)resourceTable.get("snaMapTitle");


	private static final String SNAMAP_PREF="1.3.6.1.2.1.34.8.1.6.1.";
	/**
	 * Column numbers that follow the prefix in each returned OID; deliverSuccessfulOrder routes
	 * values by them.
	 */
	private static final int SNAMAP_SLUNAME=1;
	private static final int SNAMAP_LOCNAME=2;
	private static final int SNAMAP_PLUNAME=3;

	public SnmpService m_service;
	public SnmpServiceConfiguration m_serviceConfiguration;
	public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
	public SnmpOrderInfo m_orderinfo;
	public int m_iOrderNumStart;
	public int m_recd;

	private String[] errors=null;
	/**
	 * Shared between the delivery callbacks, which set them, and waitForOrder, which polls them.
	 */
	private boolean gotErr=false;
	private boolean gotEnd=false;
	private boolean gotOne=false;
	/**
	 * One-element cursor handed to placeGetNextOrder; it always holds the last OID received.
	 */
	private String[] m_szLastOID=null;
	private String[] labels=null;
	private Vector sluName=null;
	private Vector localName=null;
	private Vector pluName=null;
	private String host=null;
	private String community=null;
	private String index3270=null;
	private String company=null;
	private HttpSession session=null;
	private HttpServletResponse response=null;

	public SnaMap(HttpServletResponse response,String host,String community,String index3270,HttpSession session)
	{
		this.host=host;
		this.community=community;
		this.index3270=index3270;
		this.session=session;
		this.response=response;
		// A missing Company attribute throws NullPointerException here, before init runs.
		company=session.getAttribute("Company").toString();

		init();

	}

	public void init() {
		int numOfRetries;
		int timeOutValue;
		String secName="";
		
		timeOutValue= 30;
		numOfRetries= 3;
		// Both parses share one try, so if only the retry count fails, the parsed timeout is kept
		// and retries stay at 3.
		try {
			timeOutValue=Integer.parseInt(session.getAttribute("SnmpTimeOutValue").toString());
			numOfRetries=Integer.parseInt(session.getAttribute("SnmpNumOfRetries").toString());
		} catch (Exception nfe) {}
		
		errors= new String[2];
		
		m_orderinfo= new SnmpOrderInfo(timeOutValue, numOfRetries, 0);
		
		m_recd= 0;
	    	m_iOrderNumStart= 1;
	
		try {

			m_service= SnmpLocalInterfaces.getService();
			/* get service configuration so we control how the messages go out */
			SnmpServiceConfiguration serviceConfig= SnmpLocalInterfaces.getServiceConfiguration(m_service);
			serviceConfig.setBufferDelay(100);
			
			CSMSecurityInfo secInfo= new CSMSecurityInfo(community,secName);
			
			SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();
			
			// Any failure is recorded in errors and gotErr, so getMib skips the walk and shows the
			// error page instead.
			m_cSnmpRemoteAuthoritativeSession= cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host, 161, 0, secInfo);

		} catch (SocketException e) {
			CErrors.socketError(errors,host);
		        gotErr=true;
		} catch (UnknownHostException ue) { 
			CErrors.unknownHostError(errors,host);
			gotErr=true;
		} catch (SnmpSecurityException se) {
			CErrors.snmpExceptionError(errors,host);
			gotErr=true;

		};
		
		m_szLastOID= new String[1];
		// Starting at the bare prefix makes the first get-next return the first row of the table.
		m_szLastOID[0] = SNAMAP_PREF;

		sluName=new Vector();
		localName=new Vector();
		pluName=new Vector();

	}

	public void getNext() {
		// The returned order number is stored so the next call continues the numbering.
		m_iOrderNumStart= m_service.placeGetNextOrder(m_cSnmpRemoteAuthoritativeSession, 
			m_orderinfo, false, m_szLastOID, this, m_iOrderNumStart);
	};


	public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb) {
		String nextOID;
		String currentVal;
		
		nextOID= vb.getName();
		currentVal= vb.getStringValue();

		int compareLength=SNAMAP_PREF.length();
		boolean acceptEntry=false;
		// A reply OID shorter than the prefix is compared in full; any mismatch ends the walk.
		if (nextOID.length()<SNAMAP_PREF.length())
			compareLength=nextOID.length();
		String doStop=nextOID.substring(0,compareLength);
		if (utilityLocaleBundle.compareTo(doStop,SNAMAP_PREF)!=0)
			gotEnd=true;

		if (!gotEnd)
		{
			int o=0;
			// Assumes a one-digit column, so with prefix length L and reply prefix+"1.5.7", config
			// becomes "5", the text between L+2 and the next dot.
			o=nextOID.indexOf(".",SNAMAP_PREF.length()+2);
			String config=nextOID.substring(SNAMAP_PREF.length()+2,o);
	
			// An index containing dots is matched only on the part before its first dot, e.g.
			// "5.2" matches config "5".
			if (index3270.indexOf('.')==-1)
			{
				if (utilityLocaleBundle.compareTo(config,index3270)==0) {
					acceptEntry=true;
				}
			} else {
				if (utilityLocaleBundle.compareTo(config,index3270.substring(0,index3270.indexOf('.')))==0) {
					acceptEntry=true;
				}
			}
			if (!acceptEntry)
			{
				// Rows for other indexes are skipped, but the walk still advances past them.
				m_szLastOID[0]=nextOID;
				getNext();
			} else {
				gotOne=true;
				m_szLastOID[0]=nextOID;
				// The next order is placed before the current value is stored.
				getNext();
				int n=nextOID.indexOf(".",SNAMAP_PREF.length()+1);
				String entry=nextOID.substring(SNAMAP_PREF.length(),n);
				int entryNo=(Integer.parseInt(entry));
				// Columns other than 1 to 3 are read past and dropped.
				switch (entryNo)
				{
					case SNAMAP_SLUNAME:
						sluName.addElement(currentVal);
						break;
					case SNAMAP_LOCNAME:
						localName.addElement(currentVal);
						break;
					case SNAMAP_PLUNAME:
						pluName.addElement(currentVal);
						break;
				}
	
			}
		}
	};

	public void deliverFailedOrder(int iOrderNum, int iErrorStatus) {
		switch(iErrorStatus)
		{
			/* timeout */
			case 112:
				CErrors.snmpTimeoutError(errors,SnmpConstants.errorIDToString(iErrorStatus));
				break;
			default:
				CErrors.snmpError(errors,SnmpConstants.errorIDToString(iErrorStatus),iOrderNum,m_szLastOID[0]);
				break;
		}
		// Any failure, timeout or not, stops the polling loop in waitForOrder.
		gotErr=true;
	};


	void waitForOrder() {

		getNext();
		while (true)
		{
			try {
	    			// The loop has no time limit of its own; it ends only once a callback sets
	    			// gotErr or gotEnd. An interrupt is logged and the wait resumes.
	    			while ( ((!gotErr) && (!gotEnd))) {
					Thread.currentThread();
					/* so others get cpu time */
					Thread.sleep(200);
	    			}
	    			break;
			} catch(InterruptedException e) {
	    			System.err.println("EXCEPTION: "+e.getMessage());
	    			System.err.flush();
			}
		}
	}



	public StringBuffer getMib() {

		StringBuffer page=new StringBuffer(1000);
		StringBuffer base=new StringBuffer(250);

		// Taken before the wait, but Vector's enumeration rechecks the size on each
		// hasMoreElements, so names added later still count. The table gets one row per PLU name.
		Enumeration vectEnum = pluName.elements();
		int k=0;
		if (!gotErr) {
			waitForOrder();
		}

	  	if (!gotErr) {
			if (gotOne)
			{ 
				CFunctions.getCurrentTime();
				Menu.setupSNMP(response,host,session,title,"SNMP.00.",false,false,"",page);

				base.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
				base.append("<th><font size=2>"+(String)resourceTable.get("sluName")+"</th>");
				base.append("<th><font size=2>"+(String)resourceTable.get("pluName")+"</th>");
				while (vectEnum.hasMoreElements())
				{
					vectEnum.nextElement();
					base.append("<tr>");
					// When there are fewer SLU names than PLU names, the local name at the same
					// position fills the first column.
					try {
						base.append("<td><font size=2>"+escapeHtml(sluName.elementAt(k))+"</font></td>");
					} catch (ArrayIndexOutOfBoundsException e) {
						base.append("<td><font size=2>"+escapeHtml(localName.elementAt(k))+"</font></td>");
					}
					try {
						base.append("<td><font size=2>"+escapeHtml(pluName.elementAt(k))+"</font></td>");
					} catch (ArrayIndexOutOfBoundsException e) {
						base.append("<td>&nbsp;</td>");
					}
					k++;
					base.append("</tr>");
				}
				base.append("</table></center>");
	
	                } else { 
	                        CErrors.noMibDataFound(errors);
				// Having no matching row is reported the same way as a failed order.
				gotErr=true;
	                }
		}
		if (gotErr)
		{
			// The error page replaces anything already built into page.
			page=new StringBuffer("<html><body>");
			Menu.setupSNMP(response,null,session,title,"SNMP.",false,false,null,page);
			page.append((Object)CErrors.formatError(errors[0],errors[1],"300",company));
		} else {
			page.append(base+"<br><br>");
		}
		// Runs on both paths, so a second getMib call would find host, index3270 and session
		// nulled.
		cleanUpResources();
		return page;
	}

	private static String escapeHtml(Object value)
	{
		// A null value becomes the text "null". Each of the five markup characters is replaced by
		// its entity, e.g. "a<b" gives "a&lt;b".
		String s=String.valueOf(value);
		StringBuffer out=new StringBuffer(s.length());
		for (int i=0;i<s.length();i++)
		{
			char c=s.charAt(i);
			switch (c)
			{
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

	void cleanUpResources()
	{
		CFunctions.cleanUpArr(errors);
		CFunctions.cleanUpArr(m_szLastOID);
		CFunctions.cleanUpArr(labels);
		CFunctions.cleanUpVector(sluName);
		CFunctions.cleanUpVector(localName);
		CFunctions.cleanUpVector(pluName);
		// Nulling these releases the session and connection details held by this instance.
		host=null;
		community=null;
		index3270=null;
		session=null;
	}

}
