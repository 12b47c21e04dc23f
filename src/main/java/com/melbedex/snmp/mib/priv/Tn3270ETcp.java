/*
 * Walks the TN3270E TCP connection table of a remote SNMP agent with get-next requests and renders
 * what it collects as an HTML table. The constructor reads settings from the HTTP session and
 * calls init, which creates the remote session on port 161 and empties the column vectors. getMib
 * starts the walk through waitForOrder, which polls the flags that the deliverSuccessfulOrder and
 * deliverFailedOrder callbacks set. Each in-table reply stores its value in the vector for its
 * column and places the next get-next order from the returned OID; the SNA state column also
 * yields the row's addresses and ports. getMib then builds either the table or an error page and
 * calls cleanUpResources, so an instance serves a single page.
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
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Tn3270ETcp implements SnmpCustomer
{
	private static Hashtable resourceTable = new Hashtable();

	/** This defines where to find the Properties files **/
	private static String[] propsFiles =
	{
		"resources.com.melbedex.snmp.SNMPPrivateMib","Images"
	};

	private static UtilityLocaleBundle utilityLocaleBundle =
		new UtilityLocaleBundle(resourceTable, propsFiles);


	/**
	 * Static fields initialize in textual order, so title is read from resourceTable only after
	 * utilityLocaleBundle has been built with that table; these declarations must keep this order.
	 */
	private static String title = (String)resourceTable.get("tn3270ETcpTitle");
	/**
	 * Column OIDs are this prefix, a column number and then the row index, e.g. prefix + "8." +
	 * index for the bytes-in column.
	 */
	private static final String TN3270ETCP_PREF="1.3.6.1.2.1.34.8.1.9.1.";
	private static final int TN3270ETCP_BYTESIN = 8;
	private static final int TN3270ETCP_BYTESOUT = 9;
	private static final int TN3270ETCP_SLUNAME = 10;
	private static final int TN3270ETCP_DEVTYPE = 12;
	private static final int TN3270ETCP_SNASTATE = 20;

	public SnmpService					m_service;
	public SnmpServiceConfiguration		m_serviceConfiguration;
	public SnmpAuthoritativeSession 		m_cSnmpRemoteAuthoritativeSession;
	public SnmpOrderInfo                 m_orderinfo;
	/**
	 * Passed to placeGetNextOrder and replaced by its return value on every call.
	 */
	public int 							m_iOrderNumStart;
	public int 							m_recd;

	/**
	 * Single-element array holding the OID that the next get-next order starts from.
	 */
	private  String[]			m_szLastOID;
	private String labels = null;
	private DecimalFormat tmp = null;
	private String[] errors = null;
	/**
	 * gotErr marks a failure, gotEnd marks that the walk left the table or met a non-IPv4 index,
	 * and gotOne marks that at least one in-table reply arrived; waitForOrder loops until gotErr
	 * or gotEnd is set.
	 */
	private boolean gotErr = false;
	private boolean gotOne = false;
	private boolean gotEnd = false;
	private Vector remoteAddress = null;
	private Vector remotePort = null;
	private Vector localAddress = null;
	private Vector localPort = null;
	private Vector bytesIn = null;
	private Vector bytesOut = null;
	private Vector sluName = null;
	private Vector logMode = null;
	private Vector snaState = null;

	private String host = null;
	private String community = null;
	private String company = null;
	private HttpSession session = null;
	private HttpServletResponse response = null;

	public Tn3270ETcp(HttpServletResponse response, String host, String community, HttpSession session)
	{
		// save the host/community name and session
		this.host = host;
		this.community = community;
		this.session = session;
		this.response = response;

		// The session must carry a "Company" attribute, or this line throws NullPointerException.
		this.company = session.getAttribute("Company").toString();

		m_szLastOID = null;

		init();
	}

	public void init()
	{
		// Defaults of 30 and 3 apply when the attributes are missing or not integers; if only the
		// second parse fails, the parsed timeout is kept.
		int timeOutValue = 30;
		int numOfRetries = 3;
		try {
			timeOutValue = Integer.parseInt(
					session.getAttribute("SnmpTimeOutValue").toString() );
			numOfRetries = Integer.parseInt(
					session.getAttribute("SnmpNumOfRetries").toString() );
		} catch (Exception nfe) {}

		// Two message slots that the CErrors helpers fill and getMib later passes to formatError.
		errors = new String[2];

		m_orderinfo =  new SnmpOrderInfo(
				timeOutValue,
				numOfRetries,
				0L);
		m_recd = 0;
		m_iOrderNumStart = 1;

		CSMSecurityInfo secInfo = null;

		try {
			m_service = SnmpLocalInterfaces.getService();
			SnmpServiceConfiguration serviceConfig =
				SnmpLocalInterfaces.getServiceConfiguration(m_service);

			serviceConfig.setBufferDelay(100);

			secInfo = new CSMSecurityInfo(community,"");
			SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory =
				SnmpLocalInterfaces.getAuthoritativeSessionFactory();
			m_cSnmpRemoteAuthoritativeSession =
				cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(
					host, 161, 0, secInfo);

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

		// Set up even after a failed init, because deliverFailedOrder and cleanUpResources both
		// use these arrays and vectors.
		m_szLastOID = new String[1];
		m_szLastOID[0] = "1.3.6.1.2.1.34.8.1.9.1";
		remoteAddress = new Vector();
		remotePort = new Vector();
		localAddress = new Vector();
		localPort = new Vector();
		bytesIn = new Vector();
		bytesOut = new Vector();
		sluName = new Vector();
		logMode = new Vector();
		snaState = new Vector();
	}

	public void getNext()
	{
		// Issues one get-next order for m_szLastOID and registers this object to receive the
		// reply.
		m_iOrderNumStart =
			m_service.placeGetNextOrder(
					m_cSnmpRemoteAuthoritativeSession,
					m_orderinfo,
					false,
					m_szLastOID,
					this,
					m_iOrderNumStart);
	}

	public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb)
	{
		int i;

		String nextOID = vb.getName();
		String currentVal = vb.getStringValue();

		// make sure we are still in the TN3270E OID
		// or quit
		String doStop = null;
		// The compared length is capped at the OID's own length so substring cannot run past its
		// end; any reply whose leading text differs from the prefix ends the walk.
		int compareLength = TN3270ETCP_PREF.length();
		if (nextOID.length() < TN3270ETCP_PREF.length())
			compareLength = nextOID.length();
		doStop = nextOID.substring(0,compareLength);
		if (utilityLocaleBundle.compareTo(doStop,TN3270ETCP_PREF) != 0)
				gotEnd = true;

		if (!gotEnd) {

			gotOne = true;

			// The next order is placed before this reply is parsed; once gotEnd is set no further
			// order is placed, which is what ends the walk.
			m_szLastOID[0] = nextOID;

			getNext();

			// The search starts one past the prefix so it finds the dot after the column number.
			// For prefix + "20.1.4.10.0.0.5.1024.1.4.10.0.0.1.23", entry is "20".
			int n = nextOID.indexOf(".",TN3270ETCP_PREF.length() + 1);
			String entry =
				nextOID.substring(TN3270ETCP_PREF.length(), n);

			int entryNo = Integer.parseInt(entry);

			// Only five columns are kept; any other column is ignored but still advances the walk.
			switch (entryNo) {
				case TN3270ETCP_BYTESIN:
					bytesIn.addElement(localizeDouble(currentVal));
					break;
				case TN3270ETCP_BYTESOUT:
					bytesOut.addElement(localizeDouble(currentVal));
					break;
				case TN3270ETCP_SLUNAME:
					sluName.addElement(currentVal);
					break;
				case TN3270ETCP_DEVTYPE:
					logMode.addElement(
							decodeLogmode(currentVal));
					break;
				case TN3270ETCP_SNASTATE:
					int o = nextOID.indexOf(".",n +1);
					String addrType =
						nextOID.substring(n + 1,o);
					// An address type other than "1" stops the walk with an error, but this reply
					// is still parsed and stored.
					if (utilityLocaleBundle.compareTo(addrType,"1") != 0) {
						gotErr = true;
						gotEnd = true;
						CErrors.noIPV6Error(errors);
					}
					int p = nextOID.indexOf(".",o + 1);
					String rmtAddrLength =
						nextOID.substring(o + 1,p);
					int addrLength = Integer.parseInt(rmtAddrLength);
					String lclAddr = new String();
					String rmtAddr = new String();
					String rmtPort = null;
					for (i=0; i<addrLength; i++) {
						int q = nextOID.indexOf(".",p + 1);
						String addrField =
							nextOID.substring(p + 1,q);
						p = q;
						if (i == 0) {
							rmtAddr = addrField;
						} else {
							rmtAddr += "." + addrField;
						}
					}
					int r = nextOID.indexOf(".",p + 1);
					rmtPort =
							nextOID.substring(p + 1,r);
					int s= nextOID.indexOf(".",r+1);
					String lclAddrType =
							nextOID.substring(r + 1,s);
					if (utilityLocaleBundle.compareTo(lclAddrType,"1") != 0) {
						gotErr = true;
						gotEnd = true;
						CErrors.noIPV6Error(errors);
					}
					int t = nextOID.indexOf(".",s+1);
					String lclAddrLength =
							nextOID.substring(s + 1,t);
					addrLength = Integer.parseInt(lclAddrLength);
					for (i=0; i<addrLength; i++) {
						int u = nextOID.indexOf(".",t + 1);
						String addrField =
							nextOID.substring(t + 1,u);
						t = u;
						if (i == 0) {
							lclAddr = addrField;
						} else {
							lclAddr += "." + addrField;
						}
					}
					// The local port is everything after the last dot consumed.
					String lclPort =
							nextOID.substring(t + 1,nextOID.length());
					// State values 1, 2 and 3 map to localized labels; any other value shows the
					// "unknown" label.
					if (utilityLocaleBundle.compareTo(currentVal,"1") == 0) {
						snaState.addElement(
								(String)resourceTable.get("noSLUSession"));
					} else if (utilityLocaleBundle.compareTo(currentVal,"2") == 0) {
						snaState.addElement(
								(String)resourceTable.get("sscpLUSession"));
					} else if (utilityLocaleBundle.compareTo(currentVal,"3") == 0) {
						snaState.addElement(
								(String)resourceTable.get("luLUSession"));
					} else {
						snaState.addElement(
								(String)resourceTable.get("unknown"));
					}
					// These four vectors grow together, one element per SNA state row.
					remoteAddress.addElement(rmtAddr);
					remotePort.addElement(rmtPort);
					localAddress.addElement(lclAddr);
					localPort.addElement(lclPort);
					break;
				default:
					break;
			}
		}
	}

	public void deliverFailedOrder(int iOrderNum, int iErrorStatus)
	{

		// Status 112 is reported as a timeout; any other status is reported with the order number
		// and the last OID requested. Either way gotErr ends the wait.
		switch (iErrorStatus) {
			case 112:
				CErrors.snmpTimeoutError(errors,
						SnmpConstants.errorIDToString(iErrorStatus));
				break;
			default:
				CErrors.snmpError(errors,
						SnmpConstants.errorIDToString(iErrorStatus),
						iOrderNum,m_szLastOID[0]);
				break;
		}
		gotErr = true;
	}

	void waitForOrder()
	{
		// Sends the first order, then sleeps 200 ms at a time; the loop has no limit of its own,
		// so it depends on a callback setting one of the flags.
		getNext();
		// keep waiting until an error or the end of the table, even if interrupted
		while ((!gotErr) && (!gotEnd))
		{
			try
			{
				Thread.currentThread().sleep(200);
			}
			catch (InterruptedException e)
			{
				// An interrupt is printed and the loop keeps waiting.
				System.err.println("EXCEPTION: " + e.getMessage());
				System.err.flush();
			}
		}
	}

	public StringBuffer getMib()
	{
		StringBuffer page = new StringBuffer();
		StringBuffer base = new StringBuffer();
		StringBuffer bodyTag = new StringBuffer();

		// The number of bytes-in elements sets the number of rows; each row k reads index k from
		// all nine vectors.
		Enumeration vectEnum = bytesIn.elements();
		int k = 0;

		if (!gotErr)
			waitForOrder();

		if (!gotErr) {
			// gotOne stays false when the first reply already lay outside the table, which is
			// reported as no data found.
			if (gotOne) {
				String stime = CFunctions.getCurrentTime();
				Menu.setupSNMP(response,host,session,title,"SNMP.00.",
						false,false,"",page);

				base.append("<center><br><table cellspacing=0 cellpadding=3 border=2>")
					.append("<th><small>" + (String)resourceTable.get("remoteAddress") + "</small></th>")
					.append("<th><small>" + (String)resourceTable.get("remotePort") + "</small></th>")
					.append("<th><small>" + (String)resourceTable.get("localAddress") + "</small></th>")
					.append("<th><small>" + (String)resourceTable.get("localPort") + "</small></th>")
					.append("<th><small>" + (String)resourceTable.get("bytesIn") + "</small></th>")
					.append("<th><small>" + (String)resourceTable.get("bytesOut") + "</small></th>")
					.append("<th><small>" + (String)resourceTable.get("sluName") + "</small></th>")
					.append("<th><small>" + (String)resourceTable.get("logMode") + "</small></th>")
					.append("<th><small>" + (String)resourceTable.get("snaState") + "</small></th>");
				while (vectEnum.hasMoreElements())
				{
					vectEnum.nextElement();
					base.append("<tr>");
					try {
						base.append("<td><small>" +
								escapeHtml(remoteAddress.elementAt(k)) + "</small></td>");
					} catch (ArrayIndexOutOfBoundsException err1) {
						base.append("<td></td>");
					}
					try {
						base.append("<td><small>" +
								escapeHtml(remotePort.elementAt(k)) + "</small></td>");
					} catch (ArrayIndexOutOfBoundsException err2) {
						base.append("<td></td>");
					}
					try {
						base.append("<td><small>" +
								escapeHtml(localAddress.elementAt(k)) + "</small></td>");
					} catch (ArrayIndexOutOfBoundsException err3) {
						base.append("<td></td>");
					}
					try {
						base.append("<td><small>" +
								escapeHtml(localPort.elementAt(k)) + "</small></td>");
					} catch (ArrayIndexOutOfBoundsException err4) {
						base.append("<td></td>");
					}
					try {
						base.append("<td><small>" +
								escapeHtml(bytesIn.elementAt(k))+ "</small></td>");
					} catch (ArrayIndexOutOfBoundsException err5) {
						base.append("<td></td>");
					}
					try {
						base.append("<td><small>" +
								escapeHtml(bytesOut.elementAt(k)) + "</small></td>");
					} catch (ArrayIndexOutOfBoundsException err6) {
						base.append("<td></td>");
					}
					try {
						base.append("<td><small>" +
								escapeHtml(sluName.elementAt(k)) + "</small></td>");
					} catch (ArrayIndexOutOfBoundsException err7) {
						base.append("<td></td>");
					}
					try {
						base.append("<td><small>" +
								logMode.elementAt(k) + "</small></td>");
					} catch (ArrayIndexOutOfBoundsException err8) {
						base.append("<td></td>");
					}
					try {
						base.append("<td><small>" +
								snaState.elementAt(k) + "</small></td>");
					} catch (ArrayIndexOutOfBoundsException err9) {
						base.append("<td></td>");
					}
					k++;
					base.append("</tr>");
				}
				base.append("</table>");
			} else {
				CErrors.noMibDataFound(errors);
				gotErr = true;
			}
		}

		if (gotErr) {
			// The error path drops anything already put in page and starts a new document.
			page = new StringBuffer("<html><body>");
			Menu.setupSNMP(response,null,session,title,"SNMP.",
			false,false,null,page);
			page.append(CErrors.formatError(errors[0],errors[1],"300",company));
		} else {
			page.append(base);
		}
		// Runs on both paths and clears the stored state, so a second call on the same instance
		// has nothing to walk.
		cleanUpResources();
		return(page);
	}

	void cleanUpResources()
	{
		labels = null;
		CFunctions.cleanUpArr(m_szLastOID);
		CFunctions.cleanUpArr(errors);
		CFunctions.cleanUpVector(remoteAddress);
		CFunctions.cleanUpVector(remotePort);
		CFunctions.cleanUpVector(localAddress);
		CFunctions.cleanUpVector(localPort);
		CFunctions.cleanUpVector(bytesIn);
		CFunctions.cleanUpVector(bytesOut);
		CFunctions.cleanUpVector(sluName);
		CFunctions.cleanUpVector(logMode);
		CFunctions.cleanUpVector(snaState);
		host = null;
		community = null;
		session = null;
	}
	/**
	 * Non-numeric text and 0 give the "unknown" label, 1 to 10 give fixed terminal names (e.g. "6"
	 * gives IBM3278D4E), and anything else gives the "other" label.
	 */
	public String decodeLogmode(String inLogmode)
	{
		int logModeInt = 0;
		try {
			logModeInt = Integer.parseInt(inLogmode);
		} catch (NumberFormatException nfe) {
			return (String)resourceTable.get("unknown");
		}
		switch (logModeInt) {
			case 0:
				return (String)resourceTable.get("unknown");
			case 1:
				return ("IBM3278D2");
			case 2:
				return ("IBM3278D2E");
			case 3:
				return ("IBM3278D3");
			case 4:
				return ("IBM3278D3E");
			case 5:
				return ("IBM3278D4");
			case 6:
				return ("IBM3278D4E");
			case 7:
				return ("IBM3278D5");
			case 8:
				return ("IBM3278D5E");
			case 9:
				return ("IBMDynamic");
			case 10:
				return ("IBM3278D1");
			default:
				return (String)resourceTable.get("other");
		}
	}
	/**
	 * String.valueOf turns null into "null"; only the five characters below are replaced, and
	 * every other character is copied unchanged.
	 */
	private static String escapeHtml(Object value)
	{
		String text = String.valueOf(value);
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c); break;
			}
		}
		return out.toString();
	}
	/**
	 * Formats the counter with the bundle's locale grouping, e.g. "1234567" becomes "1,234,567" in
	 * an English locale; text that does not parse as a double is returned unchanged.
	 */
	public String localizeDouble(String strDouble)
	{
		NumberFormat numberFormatter = NumberFormat.getNumberInstance( utilityLocaleBundle.getLocale());
		String localDouble = "";
		try {
			double dbl = Double.parseDouble(strDouble);
			localDouble = numberFormatter.format(dbl);
		} catch (Exception e) {
			localDouble = strDouble;
		}
		return(localDouble);
	}
}
