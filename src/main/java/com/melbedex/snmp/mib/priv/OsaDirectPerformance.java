/*
 * Walks an SNMP table on a remote agent with repeated get-next requests under a fixed OID prefix,
 * then renders the collected values as three HTML tables. The constructor opens a session on port
 * 161 from the HTTP session's settings, and getMib places the first request and polls until a
 * callback sets gotAll or gotErr. Each successful callback records its OID in m_szLastOID, places
 * the next request and files the value into one of sixteen lists by column number. createPage then
 * reads those lists row by row, or builds an error page from the errors array.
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

public class OsaDirectPerformance implements SnmpCustomer
{
	/**
	 * Static string lookup handed to the bundle below; title is read from it only after the bundle
	 * is built, so these static declarations must keep their order.
	 */
	private static Hashtable resourceTable = new Hashtable();
	private static String[] propsFiles = {
		"resources.com.melbedex.snmp.SNMPPrivateMib", "Images"};
	private static UtilityLocaleBundle
		utilityLocaleBundle = new UtilityLocaleBundle(
			resourceTable, propsFiles);
	private static NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());
	private static String title = (String)resourceTable.get(
	    "osaDirectPerformanceTitle");

	/**
	 * The walk starts here and ends once a returned OID no longer begins with these characters;
	 * its length, 25, also locates the column number inside each OID.
	 */
	private static final String OSAPrefix = "1.3.6.1.4.1.2.6.188.1.2.1";
	private static final String OSALP1 = "1";
	private static final String OSALP2 = "2";
	private static final String OSALP3 = "3";
	private static final String OSALP4 = "4";
	private static final String OSALP5 = "5";
	private static final String OSALP6 = "6";
	private static final String OSALP7 = "7";
	private static final String OSALP8 = "8";
	private static final String OSALP9 = "9";
	private static final String OSALP10 = "10";
	private static final String OSALP11 = "11";
	private static final String OSALP12 = "12";
	private static final String OSALP13 = "13";
	private static final String OSALP14 = "14";
	private static final String OSALP15 = "15";
	private static final String OSALP16 = "16";

	public SnmpService m_service;
	public SnmpServiceConfiguration m_serviceConfiguration;
	/**
	 * One-element array holding the OID of the last accepted var bind; each get-next continues
	 * from it, and a repeat of it ends the walk.
	 */
	private String [] m_szLastOID;
	public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
	public SnmpOrderInfo m_orderinfo;
	/**
	 * Order number passed to placeGetNextOrder and replaced by its return value on every call.
	 */
	private int m_iOrderNumStart;
	private String host = null;
	private String company = null;
	private HttpSession session = null;
	private HttpServletResponse response = null;
	public boolean gotErr = false;
	public String [] errors = null;
	private String [] IDs = null;
	/**
	 * One list per column number 1 to 16; values are appended in arrival order, so index k across
	 * all lists forms row k of the output.
	 */
	private Vector lp1 = null;
	private Vector lp2 = null;
	private Vector lp3 = null;
	private Vector lp4 = null;
	private Vector lp5 = null;
	private Vector lp6 = null;
	private Vector lp7 = null;
	private Vector lp8 = null;
	private Vector lp9 = null;
	private Vector lp10 = null;
	private Vector lp11 = null;
	private Vector lp12 = null;
	private Vector lp13 = null;
	private Vector lp14 = null;
	private Vector lp15 = null;
	private Vector lp16 = null;
	/**
	 * Static, so all instances share it, and every constructor resets it to zero; it counts
	 * delivered var binds.
	 */
	private static int m_recd = 0;
	/**
	 * Set once any value under the prefix is stored; createPage uses it to choose between the
	 * tables and a no-data error.
	 */
	private boolean gotOne = false;
	/**
	 * Set when the walk ends; getMib waits on it and clears it before returning.
	 */
	public boolean gotAll = false;

	public OsaDirectPerformance(
		HttpServletResponse res,
		String ip,
		String comm,
		HttpSession sess)
	{
		host = ip;
		session = sess;
		response = res;
		// The Company attribute must be present, since toString is called on it directly; the
		// value is used only when formatting error pages.
		company = session.getAttribute("Company").toString();

		// Defaults kept when either session attribute is missing or not a number, because the
		// catch below takes any exception.
		int timeOutValue = 30;
		int numOfRetries = 3;

		try
		{
			timeOutValue = Integer.parseInt(session.getAttribute("SnmpTimeOutValue").toString());
			numOfRetries = Integer.parseInt(session.getAttribute("SnmpNumOfRetries").toString());
		}
		catch (Exception nfe)
		{
			// keep the default timeout and retry values
		}

		
		// Two slots that the CErrors helpers fill and formatError later reads as errors[0] and
		// errors[1].
		errors = new String[2];
		m_orderinfo = new SnmpOrderInfo(timeOutValue, numOfRetries, 0);
		m_recd = 0;
		m_iOrderNumStart = 1;

		try
		{
			m_service = SnmpLocalInterfaces.getService();
			SnmpServiceConfiguration serviceConfig = 
				SnmpLocalInterfaces.getServiceConfiguration(m_service);

			serviceConfig.setBufferDelay(100);
			CSMSecurityInfo secInfo = new CSMSecurityInfo(comm, "");
			SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory =
				SnmpLocalInterfaces.getAuthoritativeSessionFactory();
			// If any of these calls throws, the session field stays null and gotErr is set, so
			// getMib never places a request.
			m_cSnmpRemoteAuthoritativeSession =
				cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(
					ip, 161, 0, secInfo);
		}
		catch (SocketException e)
		{
			CErrors.socketError(errors, ip);
			gotErr = true;
		}
		catch (UnknownHostException ue)
		{
			CErrors.unknownHostError(errors, ip);
			gotErr = true;
		}
		catch (SnmpSecurityException se)
		{
			CErrors.snmpExceptionError(errors, ip);
			gotErr = true;
		}
		// The start OID and the lists are set up even after a failure, so later calls find
		// non-null fields.
		m_szLastOID = new String[1];
		m_szLastOID[0] = OSAPrefix;
		lp1 = new Vector();
		lp2 = new Vector();
		lp3 = new Vector();
		lp4 = new Vector();
		lp5 = new Vector();
		lp6 = new Vector();
		lp7 = new Vector();
		lp8 = new Vector();
		lp9 = new Vector();
		lp10 = new Vector();
		lp11 = new Vector();
		lp12 = new Vector();
		lp13 = new Vector();
		lp14 = new Vector();
		lp15 = new Vector();
		lp16 = new Vector();
	}


	public void getNext()
	{
		
		// Passing this makes the object the receiver of deliverSuccessfulOrder or
		// deliverFailedOrder for the order.
		m_iOrderNumStart = m_service.placeGetNextOrder(
			m_cSnmpRemoteAuthoritativeSession, m_orderinfo, false,
				m_szLastOID, this, m_iOrderNumStart);

	}

	public void deliverSuccessfulOrder(
		int iOrderNum, SnmpVarBind vb)
	{
    	
		// Values are escaped before storage because createPage inserts them straight into HTML.
		String newvalue = escapeHtml(vb.getStringValue());
		m_recd++;
		String oid = vb.getName();
		// Only as many characters as the prefix are compared; a shorter OID shrinks endLen so
		// substring cannot run past its end.
		int endLen = OSAPrefix.length();
		int oidLen = oid.length();
		if (endLen > oidLen) endLen = oidLen;
		String oidPrefix = oid.substring(0, endLen);
		// The walk goes on only while the OID is under the prefix and differs from the previous
		// one; a repeated OID would otherwise request the same object forever.
		if (utilityLocaleBundle.compareTo(oidPrefix, OSAPrefix) == 0
			&& utilityLocaleBundle.compareTo(
				m_szLastOID[0], vb.getName()) != 0)
		{
			// The last OID is updated before getNext, so the next request continues from this var
			// bind; that request is placed before this value is stored.
			m_szLastOID[0] = vb.getName();
			getNext();
    	
			// the column number follows the prefix and its dot
			endLen = endLen + 1;
			// The column is the component right after the prefix, and a later dot must exist.
			// Example: in 1.3.6.1.4.1.2.6.188.1.2.1.4.7, endLen becomes 26, n is 27 and entry is
			// "4", so the value goes to lp4.
			int n = oid.indexOf(".", endLen);
			String entry = oid.substring(endLen, n);
			gotOne = true;
			// A non-numeric component makes parseInt throw; a column outside 1 to 16 matches no
			// case and is dropped, while the walk continues.
			int lpNum = Integer.parseInt(entry);
			switch (lpNum)
			{
				case 1:
					lp1.addElement(newvalue);
					break;
				case 2:
					lp2.addElement(newvalue);
					break;
				case 3:
					lp3.addElement(newvalue);
					break;
				case 4:
					lp4.addElement(newvalue);
					break;
				case 5:
					lp5.addElement(newvalue);
					break;
				case 6:
					lp6.addElement(newvalue);
					break;
				case 7:
					lp7.addElement(newvalue);
					break;
				case 8:
					lp8.addElement(newvalue);
					break;
				case 9:
					lp9.addElement(newvalue);
					break;
				case 10:
					lp10.addElement(newvalue);
					break;
				case 11:
					lp11.addElement(newvalue);
					break;
				case 12:
					lp12.addElement(newvalue);
					break;
				case 13:
					lp13.addElement(newvalue);
					break;
				case 14:
					lp14.addElement(newvalue);
					break;
				case 15:
					lp15.addElement(newvalue);
					break;
				case 16:
					lp16.addElement(newvalue);
					break;
			}
		}
		else
		{
    	    
			// No further order is placed here, so the walk stops and getMib's wait ends.
			gotAll = true;
		}
	}

	/**
	 * Replaces the five HTML-special characters with entities and copies every other character;
	 * null is returned as null. Example: a<b becomes a&lt;b.
	 */
	private static String escapeHtml(String s)
	{
		if (s == null) return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	/**
	 * Status 112 is reported with the timeout message; every other status uses the general message
	 * along with the order number and the last OID. Either way gotErr is set, which ends getMib's
	 * wait.
	 */
	public void deliverFailedOrder(int iOrderNum, int iErrorStatus)
	{
		switch (iErrorStatus)
		{
			case 112:
				CErrors.snmpTimeoutError(errors,
					SnmpConstants.errorIDToString(iErrorStatus));
				break;
			default:
				CErrors.snmpError(errors,
					SnmpConstants.errorIDToString(iErrorStatus),
					iOrderNum,
					m_szLastOID[0]);
				break;
		}
		gotErr = true;
	}

	/**
	 * Row count comes from lp1 alone: the enumeration only counts, and k indexes every list. A
	 * list shorter than lp1 is padded with empty cells when elementAt throws
	 * ArrayIndexOutOfBoundsException. Entries beyond lp1's length in other lists are not shown.
	 */
	public StringBuffer createPage() {

		StringBuffer page = new StringBuffer(500);
		StringBuffer base1 = new StringBuffer(1000);
		StringBuffer base2 = new StringBuffer(1000);
		StringBuffer base3 = new StringBuffer(1000);
		Enumeration vectEnum = lp1.elements();
		int k = 0;

		if (gotOne) {
			CFunctions.getCurrentTime();
			Menu.setupSNMP(
				response,
				host,
				session,
				title,
				"1.13",
					false,
					false,
					"",
					page);

			base1.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
			base2.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
			base3.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");

			// The counter carries across the three loops, so headers 0 to 4 go to the first table,
			// 5 to 9 to the second and 10 to 15 to the third, matching five, five and six data
			// columns.
			int i;
			for (i = 0; i < 5; i++)
			{
			    base1.append("<th><small>"
				    + (String)resourceTable.get("dataLP")
				    + i
				    + "</small></th>");
			}

			for (; i < 10; i++)
			{
			    base2.append("<th><small>"
			      + (String)resourceTable.get("dataLP")
			      + i
			      + "</small></th>");
			}

			for (; i < 16; i++)
			{
			    base3.append("<th><small>"
			      + (String)resourceTable.get("dataLP")
			      + i
			      + "</small></th>");
			}

			String tempStr = null;
			while (vectEnum.hasMoreElements()) {
				vectEnum.nextElement();

				try {
					tempStr = (String)lp1.elementAt(k);
					// An empty value or one starting with a space becomes a non-breaking space;
					// the length check comes first, so charAt(0) is never read on an empty string.
					if (tempStr.length() == 0 || (Character.isSpaceChar(tempStr.charAt(0)))) tempStr = "&nbsp;";
					base1.append("<tr><td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					base1.append("<tr><td>&nbsp;</td>");
				}

				try {
					tempStr = (String)lp2.elementAt(k);
					if (tempStr.length() == 0 || (Character.isSpaceChar(tempStr.charAt(0)))) tempStr = "&nbsp;";
					base1.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					base1.append("<td>&nbsp;</td>");
				}

				try {
					tempStr = (String)lp3.elementAt(k);
					if (tempStr.length() == 0 || (Character.isSpaceChar(tempStr.charAt(0)))) tempStr = "&nbsp;";
					base1.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					base1.append("<td>&nbsp;</td>");
				}

				try {
					tempStr = (String)lp4.elementAt(k);
					if (tempStr.length() == 0 || (Character.isSpaceChar(tempStr.charAt(0)))) tempStr = "&nbsp;";
					base1.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					base1.append("<td>&nbsp;</td>");
				}

				try {
					tempStr = (String)lp5.elementAt(k);
					if (tempStr.length() == 0 || (Character.isSpaceChar(tempStr.charAt(0)))) tempStr = "&nbsp;";
					base1.append("<td><small>" + tempStr + "</small></td></tr>");
				} catch (ArrayIndexOutOfBoundsException e) {
					base1.append("<td>&nbsp;</td></tr>");
				}

				try {
					tempStr = (String)lp6.elementAt(k);
					if (tempStr.length() == 0 || (Character.isSpaceChar(tempStr.charAt(0)))) tempStr = "&nbsp;";
					base2.append("<tr><td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					base2.append("<tr><td>&nbsp;</td>");
				}

				try {
					tempStr = (String)lp7.elementAt(k);
					if (tempStr.length() == 0 || (Character.isSpaceChar(tempStr.charAt(0)))) tempStr = "&nbsp;";
					base2.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					base2.append("<td>&nbsp;</td>");
				}

				try {
					tempStr = (String)lp8.elementAt(k);
					if (tempStr.length() == 0 || (Character.isSpaceChar(tempStr.charAt(0)))) tempStr = "&nbsp;";
					base2.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					base2.append("<td>&nbsp;</td>");
				}

				try {
					tempStr = (String)lp9.elementAt(k);
					if (tempStr.length() == 0 || (Character.isSpaceChar(tempStr.charAt(0)))) tempStr = "&nbsp;";
					base2.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					base2.append("<td>&nbsp;</td>");
				}

				try {
					tempStr = (String)lp10.elementAt(k);
					if (tempStr.length() == 0 || (Character.isSpaceChar(tempStr.charAt(0)))) tempStr = "&nbsp;";
					base2.append("<td><small>" + tempStr + "</small></td></tr>");
				} catch (ArrayIndexOutOfBoundsException e) {
					base2.append("<td>&nbsp;</td></tr>");
				}

				try {
					tempStr = (String)lp11.elementAt(k);
					if (tempStr.length() == 0 || (Character.isSpaceChar(tempStr.charAt(0)))) tempStr = "&nbsp;";
					base3.append("<tr><td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					base3.append("<tr><td>&nbsp;</td>");
				}

				try {
					tempStr = (String)lp12.elementAt(k);
					if (tempStr.length() == 0 || (Character.isSpaceChar(tempStr.charAt(0)))) tempStr = "&nbsp;";
					base3.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					base3.append("<td>&nbsp;</td>");
				}

				try {
					tempStr = (String)lp13.elementAt(k);
					if (tempStr.length() == 0 || (Character.isSpaceChar(tempStr.charAt(0)))) tempStr = "&nbsp;";
					base3.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					base3.append("<td>&nbsp;</td>");
				}

				try {
					tempStr = (String)lp14.elementAt(k);
					if (tempStr.length() == 0 || (Character.isSpaceChar(tempStr.charAt(0)))) tempStr = "&nbsp;";
					base3.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					base3.append("<td>&nbsp;</td>");
				}

				try {
					tempStr = (String)lp15.elementAt(k);
					if (tempStr.length() == 0 || (Character.isSpaceChar(tempStr.charAt(0)))) tempStr = "&nbsp;";
					base3.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					base3.append("<td>&nbsp;</td>");
				}

				try {
					tempStr = (String)lp16.elementAt(k);
					if (tempStr.length() == 0 || (Character.isSpaceChar(tempStr.charAt(0)))) tempStr = "&nbsp;";
					base3.append("<td><small>" + tempStr + "</small></td></tr>");
				} catch (ArrayIndexOutOfBoundsException e) {
					base3.append("<td>&nbsp;</td></tr>");
				}
				k++;
			}
			base1.append("</table></center>");
			base2.append("</table></center>");
			base3.append("</table></center>"); 
		}

		// With nothing collected, a no-data message is recorded and the error page is built
		// instead.
		if (!gotOne) {
			CErrors.noMibDataFound(errors);
			gotErr = true;
		}

		// On error, any page built above is discarded and replaced by the menu and the formatted
		// error.
		if (gotErr) {
			page = new StringBuffer("<html><body>");
			Menu.setupSNMP(
				response,
				null,
				session,
				title,		
				"SNMP.",
				false,
				false,
				null,
				page);
			page.append(CErrors.formatError(errors[0], errors[1], "300", company));
		} else {
			page.append(base1 + "<br>");
			page.append(base2 + "<br>");
			page.append(base3 + "<br>");
		}


		
		return page;
	}

	/**
	 * Runs the whole walk: it places the first request unless construction failed, then sleeps in
	 * 200 ms steps until a callback sets gotAll or gotErr. It has no timeout of its own and
	 * depends on a failure callback to end an unanswered walk. An interrupt is logged and the wait
	 * resumes.
	 */
	public StringBuffer getMib() {
		if (!gotErr)
			getNext();

		while (true) {
			try {
				while (!gotErr && !gotAll) 	{
					Thread.sleep(200);
				}
				break;
			}
			catch (InterruptedException insomnia)
			{
				System.err.println(insomnia.getMessage());
				System.err.flush();
			}
		}

		StringBuffer newpage = new StringBuffer();
		if (gotErr) {
			newpage = new StringBuffer("<html><body>");
			Menu.setupSNMP(
				response, 
				null,
				session,
				title,		
				"SNMP.",
					false,
					false,
					null,
					newpage);
			newpage.append(CErrors.formatError(errors[0], errors[1], "300", company));
		} else {
			newpage = createPage();
		}
		// Cleared so the flag starts false if another walk is run on this object.
		gotAll = false;
		return newpage;
	}


	/**
	 * Drops references to the host and session and empties the errors, last-OID and column
	 * containers through CFunctions; the object should not build pages afterward.
	 */
	void cleanUpResources()
	{
		host = null;
		session = null;		
        CFunctions.cleanUpArr(errors);
        CFunctions.cleanUpArr(m_szLastOID);
        CFunctions.cleanUpVector(lp1); 
        CFunctions.cleanUpVector(lp2);           
        CFunctions.cleanUpVector(lp3); 
        CFunctions.cleanUpVector(lp4); 
        CFunctions.cleanUpVector(lp5); 
        CFunctions.cleanUpVector(lp6); 
        CFunctions.cleanUpVector(lp7); 
        CFunctions.cleanUpVector(lp8); 
        CFunctions.cleanUpVector(lp9); 
        CFunctions.cleanUpVector(lp10); 
        CFunctions.cleanUpVector(lp11); 
        CFunctions.cleanUpVector(lp12); 
        CFunctions.cleanUpVector(lp13); 
        CFunctions.cleanUpVector(lp14); 
        CFunctions.cleanUpVector(lp15); 
        CFunctions.cleanUpVector(lp16); 

	}

}
