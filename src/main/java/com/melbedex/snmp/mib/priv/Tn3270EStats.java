/*
 * Walks one SNMP table subtree on a remote agent and renders what it collects as an HTML page of
 * per-port statistics. The constructor runs init, which opens an SNMP session and creates empty
 * column vectors. getMib calls waitForOrder, which places the first get-next order and polls until
 * a callback flags the end of the subtree or an error. Each deliverSuccessfulOrder callback places
 * the next get-next order itself, so the walk chains from callback to callback, and files one
 * value into the vector for its column. getMib then builds one HTML row per collected row, or an
 * error page from the errors array, and finally calls cleanUpResources.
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

public class Tn3270EStats implements SnmpCustomer  {

	/**
	 * Static initializers run in textual order, so the bundle is built with this table before
	 * title is read from it. Every instance shares the table, which also supplies the header
	 * labels and the day words.
	 */
	private static Hashtable resourceTable = new Hashtable();
	private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable,"resources.com.melbedex.snmp.SNMPPrivateMib");
	private static String title = (String)resourceTable.get("tn3270EStatsTitle");

	/**
	 * The int constants below are matched against the arc that follows this prefix in each
	 * returned OID. A value whose arc matches none of them, such as 12 or 14, still adds an entry
	 * to port but is stored in no column vector.
	 */
	private static final String TN3270_PREF = "1.3.6.1.2.1.34.8.1.3.1";
	private static final int TN3270_UPTIME = 2;
	private static final int TN3270_MAXLUS  = 3;
	private static final int TN3270_LUSINUSE  = 4;
	private static final int TN3270_SPARELUS = 5;
	private static final int TN3270_MAXPTRS = 6;
	private static final int TN3270_PTRSINUSE = 7;
	private static final int TN3270_SPAREPTRS  = 8;
	private static final int TN3270_CONNIN  = 9;
	private static final int TN3270_CONNREJ = 10;
	private static final int TN3270_DISCONN = 11;
	private static final int TN3270_OCTSIN = 13;
	private static final int TN3270_OCTSOUT = 15;

	public SnmpService m_service = null;
	public SnmpServiceConfiguration m_serviceConfiguration = null;
	public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession= null;
	public SnmpOrderInfo m_orderinfo = null;
	public int m_iOrderNumStart;
	public int m_recd;

	/**
	 * The callbacks set gotErr and gotEnd, and the polling loop in waitForOrder reads them. gotOne
	 * records that at least one value under the prefix arrived, which decides between rendering
	 * the table and reporting no data.
	 */
	private boolean gotErr = false;
	private boolean gotEnd = false;
	private boolean gotOne = false;
	/**
	 * Each vector holds one column in arrival order. Get-next returns OIDs in lexicographic order,
	 * so a whole column arrives before the next one begins, and element k of each column lines up
	 * when every column has the same rows.
	 */
	private Vector port = null;
	private Vector upTime = null;
	private Vector maxLus = null;
	private Vector lusInUse = null;
	private Vector spareLus = null;
	private Vector maxPtrs = null;
	private Vector ptrsInUse = null;
	private Vector sparePtrs = null;
	private Vector connIn = null;
	private Vector connRej = null;
	private Vector disConn = null;
	private Vector octsIn = null;
	private Vector octsOut = null;

	/**
	 * errors has two slots that the CErrors helpers fill and getMib passes to formatError.
	 * m_szLastOID holds the single OID that the next get-next continues from.
	 */
	private String[] errors = null;
	private String[] m_szLastOID = null;
	private String[] labels = null;
	private String host = null;
	private String community = null;
	private String company = null;
	private String hostName = null;
	private HttpSession session = null;
	private HttpServletResponse response = null;

	/**
	 * The session must carry a Company attribute, or toString throws NullPointerException. Because
	 * init runs here, a new instance is ready for getMib.
	 */
	public Tn3270EStats (HttpServletResponse response, String host, String community, HttpSession session, String hostName) {
		this.host = host;

		this.community = community;

		this.session = session;

		this.response = response;

		company = session.getAttribute("Company").toString();

		this.hostName = hostName;
		init();
	}

	public void init() {
		int timeOutValue = 30;
		int numOfRetries = 3;

		// Any failure here, whether a missing attribute (null) or non-numeric text, is swallowed.
		// A value parsed before the failure is kept, and the rest stay at 30 and 3.
		try {
			timeOutValue = (Integer.parseInt(session.getAttribute("SnmpTimeOutValue").toString()));
			numOfRetries = (Integer.parseInt(session.getAttribute("SnmpNumOfRetries").toString()));
		}
		catch (Exception nfe) { }

		errors = new String[2];
		m_orderinfo = new SnmpOrderInfo(timeOutValue, numOfRetries, 0L);
		
		m_recd = 0;
		m_iOrderNumStart = 1;

		// Session setup failures are recorded in errors and flagged in gotErr instead of being
		// thrown. The session field then stays null, and getMib skips the walk.
		try {
			m_service = SnmpLocalInterfaces.getService();
			
			SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);
			serviceConfig.setBufferDelay(100);

			CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");

			SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory(); 
          	
          	m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host, 161, 0, secInfo);
		}

		catch (SocketException e) {
			CErrors.socketError(errors, host);
			gotErr = true;
		}
		catch (UnknownHostException ue) {
			CErrors.unknownHostError(errors, host);
			gotErr = true;
		}
		catch (SnmpSecurityException se) {
			CErrors.snmpExceptionError(errors,host);
			gotErr = true;
		}

		// Starting at the prefix itself makes the first get-next return the first OID inside the
		// subtree.
		m_szLastOID = new String[1];
		m_szLastOID[0] = TN3270_PREF;
		
		port = new Vector();
		upTime = new Vector();
		maxLus = new Vector();
		lusInUse = new Vector();
		spareLus = new Vector();
		maxPtrs = new Vector();
		ptrsInUse = new Vector();
		sparePtrs = new Vector();
		connIn = new Vector();
		connRej = new Vector();
		disConn = new Vector();
		octsIn = new Vector();
		octsOut = new Vector();
	}

	public void getNext() {
		// Passing this as the customer routes the reply to deliverSuccessfulOrder or
		// deliverFailedOrder. The returned number becomes the start for the next order.
		m_iOrderNumStart = m_service.placeGetNextOrder(m_cSnmpRemoteAuthoritativeSession, m_orderinfo, false, m_szLastOID, this, m_iOrderNumStart);
	}

	public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb) {		
		String currentVal = vb.getStringValue();
		String nextOID = vb.getName();
		// Only the first prefix-length characters are compared, and a shorter OID is cut to its
		// own length so substring stays in range. A non-zero compareTo result means the walk has
		// left the subtree, so it ends without placing another order.
		int compareLength = TN3270_PREF.length();

		if(nextOID.length() < TN3270_PREF.length())
			compareLength = nextOID.length();

		String doStop = nextOID.substring(0,compareLength);

		if(utilityLocaleBundle.compareTo(doStop,TN3270_PREF)!= 0)
			gotEnd = true;
		else {
			gotOne = true;
			m_szLastOID[0] = nextOID;
			// The next order is placed before this varbind is parsed, so the walk advances while
			// the column and port are extracted below.
			getNext();
			int n = nextOID.indexOf(".",TN3270_PREF.length()+1);
			String entry = nextOID.substring(TN3270_PREF.length()+1,n);
			int entryNo = Integer.parseInt(entry);
			int t = nextOID.lastIndexOf('.');
			int s = nextOID.substring(0,t).lastIndexOf('.');
			s =  nextOID.substring(0,s).lastIndexOf('.');
			s =  nextOID.substring(0,s).lastIndexOf('.');

			// port gains one entry per varbind of every column, so after a full walk it repeats
			// the row indexes once per column. getMib reads only its first entries, which come
			// from the first column walked.
			port.addElement(nextOID.substring(s+1));			
			
			// TimeTicks value
			if(vb.getType() == 67) {
				// Once converted, the text feeds decodeDate only in the upTime column. Any other
				// column passes it to localizeDouble, which returns non-numeric text unchanged.
				long upTimeValue = Long.parseLong(currentVal);
				currentVal = SnmpFunctions.convertTimerTics(upTimeValue);
			}

			switch(entryNo) {

				case TN3270_UPTIME:
					upTime.addElement(decodeDate(currentVal));
					break;
				case TN3270_MAXLUS:
					maxLus.addElement(localizeDouble(currentVal));
					break;
				case TN3270_LUSINUSE:
					lusInUse.addElement(localizeDouble(currentVal));
					break;
				case TN3270_SPARELUS:
					spareLus.addElement(localizeDouble(currentVal));
					break;
				case TN3270_MAXPTRS:
					maxPtrs.addElement(localizeDouble(currentVal));
					break;
				case TN3270_PTRSINUSE:
					ptrsInUse.addElement(localizeDouble(currentVal));
					break;
				case TN3270_SPAREPTRS:
					sparePtrs.addElement(localizeDouble(currentVal));
					break;
				case TN3270_CONNIN:
					connIn.addElement(localizeDouble(currentVal));
					break;
				case TN3270_CONNREJ:
					connRej.addElement(localizeDouble(currentVal));
					break;
				case TN3270_DISCONN:
					disConn.addElement(localizeDouble(currentVal));
					break;
				case TN3270_OCTSIN:
					octsIn.addElement(localizeDouble(currentVal));
					break;
				case TN3270_OCTSOUT:
					octsOut.addElement(localizeDouble(currentVal));
					break;
				default:
					break;
			}
		}
	}

	public void deliverFailedOrder(int iOrderNum, int iErrorStatus) {
		// No further order is placed after a failure. Setting gotErr ends the loop in
		// waitForOrder, and the message is built from the order number and the last OID that was
		// requested.
		switch (iErrorStatus) {
			// timeout
			case 112:
				CErrors.snmpTimeoutError(errors, SnmpConstants.errorIDToString(iErrorStatus));
				break;
			default:
				CErrors.snmpError(errors,SnmpConstants.errorIDToString(iErrorStatus), iOrderNum, m_szLastOID[0]);
				break;
		}

		gotErr = true;
	}


	/**
	 * Starts the chain and then sleeps in 200 ms steps, returning only after a callback sets
	 * gotErr or gotEnd. An interruption is printed and the loop continues.
	 */
	void waitForOrder() {

		getNext();

		while (((!gotErr) && (!gotEnd))) {		

			try {
				Thread.currentThread().sleep(200);
			}
			catch (InterruptedException e) {

				System.err.println("EXCEPTION: "+ e.getMessage());
				System.err.flush();
			}
		}
	}

	public StringBuffer getMib() {
		StringBuffer page = new StringBuffer();
		CFunctions util = new CFunctions();
		int k = 0;

		// When init has already failed, the walk is skipped and the error page below is built.
		if(!gotErr) {	
	
			waitForOrder();	

		}

		if(!gotErr) {
			// maxLus drives the rows: one row per value in that column, with k as the shared index
			// into every other vector.
			Enumeration vectEnum = maxLus.elements();

			if(gotOne) {

					util.getCurrentTime();

					Menu.setupSNMP(response, host, session, title, "SNMP.00.", false, false, "", page);
					page.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
	
					page.append("<th><font size=2>" + (String)resourceTable.get("port") + "</th>");
					page.append("<th><font size=2>" + (String)resourceTable.get("upTime") + "</font></th>");
					page.append("<th><font size=2>" + (String)resourceTable.get("maxLUs") + "</font></th>");
					page.append("<th><font size=2>" + (String)resourceTable.get("lusInUse") + "</font></th>");
					page.append("<th><font size=2>" + (String)resourceTable.get("spareLUs") + "</font></th>");
					page.append("<th><font size=2>" + (String)resourceTable.get("maxPtrs") + "</font></th>");
					page.append("<th><font size=2>" + (String)resourceTable.get("ptrsInUse") + "</font></th>");
					page.append("<th><font size=2>" + (String)resourceTable.get("sparePtrs") + "</font></th>");
					page.append("<th><font size=2>" + (String)resourceTable.get("connectsIn") + "</font></th>");
					page.append("<th><font size=2>" + (String)resourceTable.get("connRejects") + "</font></th>");
					page.append("<th><font size=2>" + (String)resourceTable.get("disconnects") + "</font></th>");
					page.append("<th><font size=2>" + (String)resourceTable.get("octetsIn") + "</font></th>");
					page.append("<th><font size=2>" + (String)resourceTable.get("octetsOut") + "</font></th>");

					page.append("</tr><tr>");

					// A column shorter than maxLus yields an empty cell from the caught
					// ArrayIndexOutOfBoundsException rather than ending the page.
					while (vectEnum.hasMoreElements())	{
						vectEnum.nextElement();

						try {
							// Each parameter is URL-encoded on its own. The whole href is then
							// HTML-escaped, so its '&' separators become &amp; inside the
							// attribute, and the visible port text is escaped separately.
							page.append("<td><a href=\"" + escapeHtml("DoHyperMib?Host="+encodeParam(host)+"&Community="+encodeParam(community)+"&MIB=SNAMap"+"&Tn3270Index="+encodeParam(String.valueOf(port.elementAt(k)))+"&HostName="+encodeParam(hostName)) + "\">"+"<font size=2>" + escapeHtml(port.elementAt(k)) + "</a></font></td>");								
						} catch(ArrayIndexOutOfBoundsException e) { page.append("<td> </td>"); page.append("<td>&nbsp;</td>");}

						try {
							page.append("<td align=right><font size=2>" + escapeHtml(upTime.elementAt(k)) + "</font></td>");		
						} catch(ArrayIndexOutOfBoundsException e) { page.append("<td>&nbsp;</td>");}

						try {
							page.append("<td align=right><font size=2>" + escapeHtml(maxLus.elementAt(k)) + "</font></td>");							
						} catch(ArrayIndexOutOfBoundsException e) { page.append("<td>&nbsp;</td>");}

						try {
							page.append("<td align=right><font size=2>" + escapeHtml(lusInUse.elementAt(k)) + "</font></td>");							
						} catch(ArrayIndexOutOfBoundsException e) { page.append("<td>&nbsp;</td>");}

						try {
							page.append("<td align=right><font size=2>" + escapeHtml(spareLus.elementAt(k)) + "</font></td>");
						} catch(ArrayIndexOutOfBoundsException e) { page.append("<td>&nbsp;</td>");}

						try {
							page.append("<td align=right><font size=2>" + escapeHtml(maxPtrs.elementAt(k)) + "</font></td>");
						} catch(ArrayIndexOutOfBoundsException e) { page.append("<td>&nbsp;</td>");}

						try {
							page.append("<td align=right><font size=2>" + escapeHtml(ptrsInUse.elementAt(k)) + "</font></td>");
						} catch(ArrayIndexOutOfBoundsException e) { page.append("<td>&nbsp;</td>");}

						try {
							page.append("<td align=right><font size=2>" + escapeHtml(sparePtrs.elementAt(k)) + "</font></td>");
						} catch(ArrayIndexOutOfBoundsException e) { page.append("<td>&nbsp;</td>");}

						try {
							page.append("<td align=right><font size=2>" + escapeHtml(connIn.elementAt(k)) + "</font></td>");
						} catch(ArrayIndexOutOfBoundsException e) { page.append("<td>&nbsp;</td>");}

						try {
							page.append("<td align=right><font size=2>" + escapeHtml(connRej.elementAt(k)) + "</font></td>");
						} catch(ArrayIndexOutOfBoundsException e) { page.append("<td>&nbsp;</td>");}

						try {
							page.append("<td align=right><font size=2>" + escapeHtml(disConn.elementAt(k)) + "</font></td>");
						} catch(ArrayIndexOutOfBoundsException e) { page.append("<td>&nbsp;</td>");}

						try {
							page.append("<td align=right><font size=2>" + escapeHtml(octsIn.elementAt(k)) + "</font></td>");
						} catch(ArrayIndexOutOfBoundsException e) { page.append("<td>&nbsp;</td>");}

						try {
							page.append("<td align=right><font size=2>" + escapeHtml(octsOut.elementAt(k)) + "</font></td>");
						} catch(ArrayIndexOutOfBoundsException e) { page.append("<td>&nbsp;</td>");}

						k++;

						page.append("</tr>");
					}

					page.append("</table></center>");

			} else {
				CErrors.noMibDataFound(errors);
				gotErr = true;
			}
		}

		if(gotErr) {

			// An error discards any partial table and starts a fresh buffer, so the error page
			// replaces the table output rather than following it.
			page = new StringBuffer("<html><body>");

			Menu.setupSNMP(response, null, session, title, "SNMP.", false, false, null, page);

			page.append((Object) CErrors.formatError(errors[0], errors[1], "300",company));
		}

		// This runs on both paths, after the page is complete, and leaves host, community and
		// session null.
		cleanUpResources();

		return page;
	}

	/**
	 * Hands every collected vector and array to the CFunctions cleanup helpers and drops the host,
	 * community and session references. getMib calls it last.
	 */
	void cleanUpResources() {
		CFunctions.cleanUpVector(port);
		CFunctions.cleanUpVector(upTime);
		CFunctions.cleanUpVector(maxLus);
		CFunctions.cleanUpVector(lusInUse);
		CFunctions.cleanUpVector(spareLus);
		CFunctions.cleanUpVector(maxPtrs);
		CFunctions.cleanUpVector(ptrsInUse);
		CFunctions.cleanUpVector(sparePtrs);
		CFunctions.cleanUpVector(connIn);
		CFunctions.cleanUpVector(connRej);
		CFunctions.cleanUpVector(disConn);
		CFunctions.cleanUpVector(octsIn);
		CFunctions.cleanUpVector(octsOut);
		CFunctions.cleanUpArr(errors);
		CFunctions.cleanUpArr(m_szLastOID);
		CFunctions.cleanUpArr(labels);
		host = null;
		community = null;
		session = null;
	}

	/**
	 * For "3 days 04:05:06", "days" is found at 2, time becomes the text from index 7, "04:05:06",
	 * and the count "3" is formatted for the locale. Since 3 > 1 the result is "3 " + the days
	 * label + " 04:05:06". For "1 day 00:00:01" only "day" matches and time starts at index 6, and
	 * a count of 0 or 1 takes the singular label. Text without "day" is returned unchanged, and so
	 * is any input whose count fails to parse, via the catch.
	 */
	public String decodeDate(String strDate) {
		NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());

		String returnString = "";
		boolean manyDays = false;
		String time = strDate;

		try {
			int index = strDate.indexOf("days");

			if(index != -1) {
				time = strDate.substring(index + 5);
			} else {
				index = strDate.indexOf("day");
			
				if(index != -1) 
					time = strDate.substring(index + 4);
			}
			
			String numOfDays = null;

			if(index != -1) {
				numOfDays = strDate.substring(0, index);
		    numOfDays = numOfDays.trim();

				if(numOfDays.length() != 0) 
		    {
						int iNumOfDays = Integer.parseInt(numOfDays);

						if(iNumOfDays > 1)
								manyDays = true;

						numOfDays = numberFormatter.format(iNumOfDays);		    
		   	}
		  }

			if(numOfDays!=null && manyDays)
				returnString = numOfDays + " " + (String)resourceTable.get("days") + " ";
			else if(numOfDays!=null && !manyDays)
				returnString = numOfDays + " " + (String)resourceTable.get("day") + " ";

			returnString+=time;

			return returnString;
		}

		catch(Exception e) {

			return strDate;
		}
	}

	/**
	 * A null value becomes the literal text "null". Every Java platform must support UTF-8, so the
	 * catch fallback returns the raw value only in theory.
	 */
	private static String encodeParam(String value) {
		if(value == null)
			return "null";
		try {
			return URLEncoder.encode(value, "UTF-8");
		}
		catch(UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * String.valueOf turns null into "null". The five replaced characters are the ones that could
	 * end an attribute value or open or close a tag in the generated markup.
	 */
	private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch(c) {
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

	/**
	 * Under an English locale, "1234" becomes "1,234", and the default NumberFormat keeps at most
	 * three fraction digits. Text that does not parse, null included, is returned as given.
	 */
	public String localizeDouble(String strDouble) {
		NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());
		String localDouble = "";

		try {
			double dbl = Double.parseDouble(strDouble);
			localDouble = numberFormatter.format(dbl);
		}

		catch(Exception e) {
			localDouble = strDouble;
		}

		return localDouble;
	}
}
