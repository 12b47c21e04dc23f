/*
 * Walks an SNMP table under a fixed OID prefix with chained get-next requests and renders the
 * collected slot, adapter type and status columns as an HTML table. The constructor reads the
 * company and SNMP settings from the HTTP session and opens a remote session; getMib starts the
 * walk, polls until a callback raises the end or error flag, then builds the page and clears its
 * state. Replies arrive through the SnmpCustomer callbacks, which append to four parallel vectors
 * and set the flags the polling loop reads. Each in-prefix reply places the next request, so the
 * walk continues until a returned OID leaves the prefix.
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

/**
* Walks the IBM 2216 adapter table and renders it as an HTML page.
*/

public class Ibm2216 implements SnmpCustomer
{
	/**
	 * Passed with propsFiles to the UtilityLocaleBundle constructor; the title and every label and
	 * status text below are read from it by key.
	 */
	private static Hashtable resourceTable = new Hashtable();
	private static String [] propsFiles = {"resources.com.melbedex.snmp.SNMPPrivateMib","Images"};
	private static UtilityLocaleBundle utilityLocaleBundle =
	 new UtilityLocaleBundle(resourceTable, propsFiles);
	/**
	 * Static initializers run in textual order, so this lookup happens after the bundle above has
	 * been constructed.
	 */
	private static String title = (String) resourceTable.get("ibm2216Title");

	/**
	 * Root of the walked table; the OID component right after it is the column number matched by
	 * the three constants below.
	 */
	private static final String IBM2216_PREF = "1.3.6.1.4.1.2.6.131.3.1.1.1";
	private static final int IBM2216_SLOT = 1;
	private static final int IBM2216_ADAPTER = 2;
	private static final int IBM2216_STATUS = 3;

	public SnmpService m_service;
	public SnmpServiceConfiguration m_serviceConfiguration;
	public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
	public SnmpOrderInfo m_orderinfo;
	public int m_iOrderNumStart;
	public int m_recd;
	/**
	 * One-element array holding the OID for the next get-next; it starts at the prefix and is
	 * advanced to each returned OID.
	 */
	private String [] m_szLastOID = null;

	/**
	 * Get-next returns a table column by column, so the k-th element of slot, adapter, status and
	 * comment only describes the same row when every column has the same number of entries.
	 */
	private Vector slot = null;
	private Vector adapter = null;
	private Vector status = null;
	private Vector comment = null;
	/**
	 * gotErr and gotEnd are the stop conditions polled by waitForOrder and set from init and the
	 * delivery callbacks.
	 */
	private boolean gotErr = false;
	private boolean gotEnd = false;
	private boolean gotOne = false;
	/**
	 * Two-element message array filled by the CErrors helpers and passed as errors[0] and
	 * errors[1] to CErrors.formatError.
	 */
	private String [] errors = null;
	private String host = null;
	private String community = null;
	private String company = null;
	private HttpSession session = null;
	private HttpServletResponse response = null;

	public Ibm2216			(HttpServletResponse response,
								String host,String community, HttpSession session)
	{
		this.host = host;
		this.community = community;
		this.session = session;
		this.response = response;
		// The session must carry a "Company" attribute; if it is absent, toString on null throws
		// NullPointerException.
		company = session.getAttribute("Company").toString();
		init();
	}

	public void init()
	{
		// Defaults used when either session attribute is missing or not an integer; if only the
		// retry value fails, the already parsed timeout is kept and retries stays 3.
		int timeOutValue =30;
		int numOfRetries = 3;
		try
		{
		 timeOutValue  = Integer.parseInt(
							session.getAttribute("SnmpTimeOutValue").toString());
		 numOfRetries = Integer.parseInt(
							session.getAttribute("SnmpNumOfRetries").toString());
		}
		catch(Exception nfe)
		{
			;
		}
		// Allocated before the try so the catch handlers below have somewhere to write their
		// messages.
		errors= new String[2];
		m_orderinfo = new SnmpOrderInfo(timeOutValue,numOfRetries, 0);
		m_recd = 0;
		m_iOrderNumStart = 1;
		try
		{
			m_service = SnmpLocalInterfaces.getService();
			SnmpServiceConfiguration serviceConfig =
										SnmpLocalInterfaces.getServiceConfiguration(m_service);
			serviceConfig.setBufferDelay(100);
			CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");
			SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory =
																				SnmpLocalInterfaces.getAuthoritativeSessionFactory();
			// Port 161 is the standard SNMP agent port.
			m_cSnmpRemoteAuthoritativeSession =
			cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host,
																				161, 0, secInfo);
		}
		catch (SocketException e)
		{
			// On any of these three failures gotErr is set, so getMib skips the walk and goes
			// straight to the error page.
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

		// Set up after the try regardless of failure, so getMib and cleanUpResources always find
		// non-null collections.
		slot = new Vector();
		adapter = new Vector();
		status = new Vector();
		comment = new Vector();
		m_szLastOID = new String[1];
		m_szLastOID[0] = IBM2216_PREF;
	}

	public void getNext()
	{
		// The return value is kept as the order number for the next request; replies come back to
		// this object through the deliverSuccessfulOrder and deliverFailedOrder callbacks.
		m_iOrderNumStart = m_service.placeGetNextOrder(
								m_cSnmpRemoteAuthoritativeSession,
								m_orderinfo, false,
								m_szLastOID, this, m_iOrderNumStart);
	}

	public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb)
	{
		String value =vb.getStringValue();
		String nextOID = vb.getName();
		String doStop;
		int entryNo, n, compareLength;
		String entry;
		String [] outComment;

		// Only the first prefix-length characters are compared, or the whole OID when it is
		// shorter. Example: the prefix is 27 characters, and for "1.3.6.1.4.1.2.6.131.3.1.1.2.1"
		// those characters end in "2" instead of "1", so the walk ends.
		compareLength = IBM2216_PREF.length();
		if (nextOID.length() < IBM2216_PREF.length())
		{
			compareLength = nextOID.length();
		}
		doStop = nextOID.substring(0,compareLength);
			//trim the OID to check if next still starts with the prefix

		if (doStop.compareTo(IBM2216_PREF) != 0)
		{
			// No further request is placed here, which ends the chain and lets waitForOrder
			// return.
			gotEnd = true;
		}
		else
		{
			gotOne = true;
			// The returned OID becomes the starting point of the next get-next, so each reply
			// moves the walk one entry forward.
			m_szLastOID[0] = nextOID;
			getNext();
			// The column is the component between the prefix and the next dot. Example: for prefix
			// + ".2.5", n points at the dot after "2", entry is "2", and the value goes to the
			// adapter vector.
			n = nextOID.indexOf(".",IBM2216_PREF.length()+1);
			entry = nextOID.substring(IBM2216_PREF.length()+1,n);
			entryNo = Integer.parseInt(entry);
			// Column numbers other than 1, 2 and 3 are walked over but not stored.
			switch(entryNo)
			{
				case IBM2216_SLOT:
						slot.addElement(value);
					break;
				case IBM2216_ADAPTER:
						adapter.addElement(decodeType(value));
					break;
				case IBM2216_STATUS:
						outComment = new String[2];
						decodeStatus(value,outComment);
						status.addElement(outComment[0]);
						comment.addElement(outComment[1]);
					break;
			} //else, not something interesting

		}
	}

	public void deliverFailedOrder(int iOrderNum, int iErrorStatus)
	{
		// Every failure sets gotErr, which stops the polling loop; the non-timeout message
		// includes the last OID requested.
		switch (iErrorStatus)
		{
			case 112: // timeout
					CErrors.snmpTimeoutError(errors,
								SnmpConstants.errorIDToString(iErrorStatus));
				break;
			default:
					CErrors.snmpError(errors, SnmpConstants.errorIDToString(iErrorStatus),
					iOrderNum,m_szLastOID[0]);
				break;
		}
		gotErr = true;
	}

	/**
	 * Places the first request, then sleeps in 200 ms steps; the loop only ends once a callback or
	 * init has set gotErr or gotEnd.
	 */
	void waitForOrder()
	{
		getNext();
		while (!gotErr && !gotEnd)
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

	public StringBuffer getMib()
	{
		NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());
		StringBuffer page = new StringBuffer(500);
		StringBuffer base = new StringBuffer(1000);
		page.append("<html><body>");

		// The walk is only started when init raised no error.
		if (!gotErr)
		{
			waitForOrder();
		}

		if (!gotErr)
		{
			// The enumeration only sets the row count, one row per slot value; k indexes all four
			// vectors, and a shorter vector makes elementAt throw ArrayIndexOutOfBoundsException,
			// which is logged and leaves that cell out.
			Enumeration vectEnum = slot.elements();
			int k = 0;
			if (!slot.isEmpty() )
			{
				CFunctions.getCurrentTime();
				Menu.setupSNMP(response,host,session,title,"SNMP.00.",false,false,
				"",page);
				base.append(
				"<center><br><table cellspacing=0 cellpadding=3 border=2>");
				base.append("<th><small>" +
					(String) resourceTable.get("slot") + "</small></th>");
				base.append("<th><small>" +
						(String) resourceTable.get("adapterType") + "</small></th>");
				base.append("<th><small>" +
						(String) resourceTable.get("status") + "</small></th>");
				base.append("<th><small>" +
						(String) resourceTable.get("comment") + "</small></th>");
				base.append("<tr>");
	
				while(vectEnum.hasMoreElements())
				{
						vectEnum.nextElement();
						try
						{
							String strSlot = (String) slot.elementAt(k);
							try
							{
								// Numeric slot values are formatted for the bundle's locale, for
								// example 1200 as "1,200" in a US locale; anything that does not
								// parse is escaped and shown as received.
								double dblSlot = Double.parseDouble(strSlot);
								base.append("<td><small>" + 
										numberFormatter.format(dblSlot) + "</small></td>");
							}
							catch(Exception e)
							{
									base.append("<td><small>" + escapeHtml(strSlot) + "</small></td>");
							}
						}
						catch(ArrayIndexOutOfBoundsException e)
						{
							System.err.println("At slot.");
							System.err.flush();
						}
		
						try
						{
							base.append("<td><small>" + adapter.elementAt(k) +
								"</small></td>");
						}
						catch(ArrayIndexOutOfBoundsException e)
						{
							System.err.println("At adapter.");
							System.err.flush();
						}
		
						try
						{
							base.append("<td><small>" + status.elementAt(k) + "</small></td>");
							base.append("<td><small>" + comment.elementAt(k) + "</small></td>");
						}
						catch(ArrayIndexOutOfBoundsException e)
						{
							System.err.println("At status and comment.");
							System.err.flush();
						}
		
						k++;
						base.append("</tr>");
				} //going through all records returned
				base.append("</table></center>"); //table
		
			} //found records
			else
			{
				// An empty walk is treated as an error, so the page shows a no-data message
				// instead of an empty table.
				CErrors.noMibDataFound(errors);
				gotErr = true;
			}
		} //if no errors
		if (gotErr)
		{
			// The page is rebuilt from scratch so no output from the success path appears beside
			// the error message.
			page = new StringBuffer("<html><body>");
			Menu.setupSNMP(response,null,session,title,"SNMP.",
			false,false,null,page);
			page.append((Object) CErrors.formatError(errors[0],
				errors[1],"300",company));
		}
		else
		{
			page.append(base);
		}
		page.append("</body></html>");
		// Runs on both paths, so after getMib the vectors, arrays and session references are
		// cleared.
		cleanUpResources();
		return page;
	}

	/**
	 * Replaces the five HTML-special characters with entities and returns null for null input; for
	 * example "a<b" becomes "a&lt;b".
	 */
	private static String escapeHtml(String text)
	{
		if (text == null)
		{
			return null;
		}
		StringBuffer out = new StringBuffer(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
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
	 * Empties the OID, error and column collections through CFunctions and drops the host,
	 * community and session references; the response reference is kept.
	 */
	void cleanUpResources()
	{
		CFunctions.cleanUpArr(m_szLastOID);
		CFunctions.cleanUpArr(errors);
		CFunctions.cleanUpVector(slot);
		CFunctions.cleanUpVector(adapter);
		CFunctions.cleanUpVector(status);
		CFunctions.cleanUpVector(comment);
		host = null;
		community = null;
		session = null;
	}

	/**
	 * Writes a status label into outComment[0] and its explanation into outComment[1], so the
	 * caller must pass an array of at least two elements. Values 1 through 15 each select a
	 * resource key pair; 1, non-numeric input and any other number all give the "unknown" pair.
	 */
	public void decodeStatus(String inStatus, String [] outComment)
	{
		int statusInt = 0;
		try
		{
			statusInt = Integer.parseInt(inStatus);
		}
		catch(NumberFormatException e)
		{
			outComment[0] = (String) resourceTable.get("unknown");
			outComment[1] = (String) resourceTable.get("unknownComment");
			return;
		}

		switch (statusInt)
		{
			case 1:
				outComment[0] = (String) resourceTable.get("unknown");
				outComment[1] = (String) resourceTable.get("unknownComment");
				break;
			case 2:
				outComment[0] = (String) resourceTable.get("notConfigured");
				outComment[1] = (String) resourceTable.get("notConfiguredComment");
				break;
			case 3:
				outComment[0] = (String) resourceTable.get("notPresent");
				outComment[1] = (String) resourceTable.get("notPresentComment");
				break;
			case 4:
				outComment[0] = (String) resourceTable.get("doesNotApply");
				outComment[1] = (String) resourceTable.get("doesNotApplyComment");
				break;
			case 5:
				outComment[0] = (String) resourceTable.get("enablePending");
				outComment[1] = (String) resourceTable.get("enablePendingComment");
				break;
			case 6:
				outComment[0] = (String) resourceTable.get("enabled");
				outComment[1] = (String) resourceTable.get("enabledComment");
				break;
			case 7:
				outComment[0] = (String) resourceTable.get("disablePending");
				outComment[1] = (String) resourceTable.get("disablePendingComment");
				break;
			case 8:
				outComment[0] = (String) resourceTable.get("disabled");
				outComment[1] = (String) resourceTable.get("disabledComment");
				break;
			case 9:
				outComment[0] = (String) resourceTable.get("notInitialized");
				outComment[1] = (String) resourceTable.get("notInitializedComment");
				break;
			case 10:
				outComment[0] = (String) resourceTable.get("unknownDevice");
				outComment[1] = (String) resourceTable.get("unknownDeviceComment");
				break;
			case 11:
				outComment[0] = (String) resourceTable.get("hardwareError");
				outComment[1] = (String) resourceTable.get("hardwareErrorComment");
				break;
			case 12:
				outComment[0] = (String) resourceTable.get("notPowered");
				outComment[1] = (String) resourceTable.get("notPoweredComment");
				break;
			case 13:
				outComment[0] = (String) resourceTable.get("diagnostics");
				outComment[1] = (String) resourceTable.get("diagnosticsComment");
				break;
			case 14:
				outComment[0] = (String) resourceTable.get("wrsAvailable");
				outComment[1] = (String) resourceTable.get("wrsAvailableComment");
				break;
			case 15:
				outComment[0] = (String) resourceTable.get("misconfigured");
				outComment[1] = (String) resourceTable.get("misconfiguredComment");
				break;
			default:
				outComment[0] = (String) resourceTable.get("unknown");
				outComment[1] = (String) resourceTable.get("unknownComment");
				break;
		}
	}

	/**
	 * Codes 1 and 2 and every unmatched or non-numeric input return localized text from
	 * resourceTable; codes 3 through 25 return fixed model names that are not localized.
	 */
	public String decodeType(String inType)
	{
		int typeInt;
		try
		{
			typeInt = Integer.parseInt(inType);
		}
		catch(NumberFormatException e)
		{
			return (String) resourceTable.get("unknown");
		}

		switch (typeInt)
		{
			case 1:
				return (String) resourceTable.get("unknown");
			case 2:
				return (String) resourceTable.get("notPresent");
			case 3:
				return "ATM-MMF-LIC294";
			case 4:
				return "ATM-MMF-LIC284";
			case 5:
				return "ATM-SMF-LIC295";
			case 6:
				return "ATM-SMF-LIC293";
			case 7:
				return "Token-Ring-LIC280";
			case 8:
				return "ESCON-LIC287";
			case 9:
				return "ISDN-T1J1-LIC283";
			case 10:
				return "ISDN-E1-LIC292";
			case 11:
				return "Serial-RS232-LIC282";
			case 12:
				return "Serial-V35-LIC290";
			case 13:
				return "Serial-X21-LIC291";
			case 14:
				return "Ethernet-LIC281";
			case 15:
				return "Ethernet-Fast-LIC288";
			case 16:
				return "Serial-HSSI-LIC289";
			case 17:
				return "FDDI-LIC286";
			case 18:
				return "ISDN-T1J1-LIC297";
			case 19:
				return "ISDN-E1-LIC298";
			case 20:
				return "Parallel-Channel-LIC299";
			case 21:
				return "ISDN-BRI-ST-LIC262";
			case 22:
				return "ISDN-BRI-U-LIC261";
			case 23:
				return "Serial-RVX-LIC260";
			case 24:
				return "Comp-Encrypt-Single-LIC263";
			case 25:
				return "Comp-Encrypt-Dual-LIC264";
			default:
				return (String) resourceTable.get("unknown");
		}
	}
}
