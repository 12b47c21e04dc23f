/*
 * Reads, over SNMP, the TN3270 PU table rows that belong to one TN3270 server index and renders
 * them as an HTML page. The constructor calls init, which opens a session to the agent on port 161
 * and resets the column vectors. getMib then starts a get-next walk from PU_PREF and waits for it
 * to finish. Each reply comes back through deliverSuccessfulOrder, which stores the value and
 * places the next request. The gotErr, gotEnd and gotOne flags link the callbacks to the waiting
 * loop. When the walk ends, getMib builds either a table from the collected vectors or an error
 * page.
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

public class Tn3270Pu implements SnmpCustomer {

	private static Hashtable resourceTable = new Hashtable();
	private static String propsFiles[] = {"resources.com.melbedex.snmp.SNMPPrivateMib", "Images"};
	/**
	 * Static initializers run in textual order, so the bundle already holds resourceTable when the
	 * static block below reads title from it.
	 */
	private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable,propsFiles);
	private static String title;
	
	/**
	 * Set by a failed session setup or a failed order; getMib checks it before and after the walk,
	 * and waitForOrder stops on it.
	 */
	private boolean gotErr=false;
	/**
	 * Set when the walk leaves the PU subtree, or when it reaches column 3 without a single row
	 * for index3270; this stops waitForOrder.
	 */
	private boolean gotEnd=false;
	/**
	 * True once any row of the wanted server index has been seen; it decides between the table and
	 * the "no data" error.
	 */
	private boolean gotOne=false;
	
	/**
	 * Two message strings filled by CErrors; getMib passes errors[0] and errors[1] to formatError.
	 */
	private String[] errors=null;
	/**
	 * One-element array holding the OID the next get-next starts from; it begins at PU_PREF and
	 * advances with each reply.
	 */
	private String[] m_szLastOID=null;
	private String[] labels=null;
	
	/**
	 * Parallel column vectors, one element per matching row, filled in arrival order. getMib pairs
	 * their entries by position k.
	 */
	private Vector index = new Vector();
	private Vector address = new Vector();
	private Vector tcpPort = new Vector();
	private Vector idleTimeOut = new Vector();
	private Vector keepAlive = new Vector();
	private Vector onUnBind = new Vector();
	private Vector genericPool = new Vector();
	private Vector state = new Vector();
	private Vector type = new Vector();
	private Vector luSeed = new Vector();
	private Vector localSAP = new Vector();
	private Vector remoteSAP = new Vector();
	
	private String host=null;
	private String community=null;
	private String index3270=null;
	private String company=null;
	private String hostName=null;
	
	private HttpSession session=null;
	private HttpServletResponse response=null;
	
	/**
	 * Table entry prefix; the column number follows it, then the server index, then the PU's own
	 * index.
	 */
	private final static String PU_PREF = "1.3.6.1.4.1.9.9.54.1.3.1.1.";
	private final static int PU_INDEX = 1;
	private final static int PU_ADDR = 2;
	private final static int PU_TCPPORT = 3;
	private final static int PU_IDLETIMEOUT = 4;
	private final static int PU_KEEPALIVE = 5;
	private final static int PU_ONUNBIND = 6;
	private final static int PU_GENPOOL = 7;
	private final static int PU_STATE = 8;
	private final static int PU_TYPE = 9;
	private final static int PU_LUSEED = 10;
	private final static int PU_LOCSAP = 11;
	private final static int PU_REMSAP = 12;

	public SnmpService m_service;
	public SnmpServiceConfiguration m_serviceConfiguration;
    public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
	public SnmpOrderInfo m_orderinfo;
   	public int m_iOrderNumStart;
   	public int m_recd;

	static {

		title = (String) resourceTable.get("tn3270PuTitle");
	}

	public Tn3270Pu (	HttpServletResponse response,
						String host,
						String community,
						String index3270,
						HttpSession session,
						String hostName) {
		
		this.host=host;
		this.community=community;
		this.index3270=index3270;
		this.session=session;
		this.response=response;
		company=session.getAttribute("Company").toString();
		this.hostName=hostName;
	
		init();
		
		}
	
	/**
	 * Runs once from the constructor and must finish before getMib, since getNext uses m_service,
	 * the session and m_szLastOID.
	 */
	public void init() {
		
		int timeOutValue=30;
		int numOfRetries=3;
	
		// If either session attribute is missing or not numeric, the defaults of 30 and 3 stay in
		// place.
		try {
			timeOutValue=Integer.parseInt(session.getAttribute("SnmpTimeOutValue").toString());
			numOfRetries=Integer.parseInt(session.getAttribute("SnmpNumOfRetries").toString());
		} catch (Exception nfe) {};
	
		errors=new String[2];
		
		//Order info with timeout and retries
		m_orderinfo = new SnmpOrderInfo(timeOutValue, numOfRetries, 0L);
							
		//Set Order Recieved to an Initial Value
		m_recd=0;
	
		//Set the First Order Number to Start
		m_iOrderNumStart=1;
		
	    // A failure here records the host error in errors and sets gotErr, so getMib shows the
	    // error page without walking.
	    try {
		   	//Create an SnmpService
		    m_service = SnmpLocalInterfaces.getService();
		    
		    //Setup and SnmpConfiguration and Set the SnmpBufferDelay
			SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);
		    serviceConfig.setBufferDelay(100);
		    
		    //Create a Security Information and a AuthSession to the remote (port=161) agent
		    CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");
		    SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();
		    m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host, 161, 0, secInfo);

		} catch (SocketException e) {
			CErrors.socketError(errors,host);
			gotErr=true;
		} catch (UnknownHostException ue) {
			CErrors.unknownHostError(errors,host);
			gotErr=true;
		} catch (SnmpSecurityException se) {
			CErrors.snmpExceptionError(errors,host);
			gotErr=true;
		}

		m_szLastOID=new String[1];
	    m_szLastOID[0]=PU_PREF;

		// Fresh vectors, so a second init does not mix in rows from an earlier walk.
		index = new Vector();
		address = new Vector();
		tcpPort = new Vector();
		idleTimeOut = new Vector();
		keepAlive = new Vector();
		onUnBind = new Vector();
		genericPool = new Vector();
		state = new Vector();
		type = new Vector();
		luSeed = new Vector();
		localSAP = new Vector();
		remoteSAP = new Vector();
		
	}
	
	/**
	 * Asks for the variable after m_szLastOID[0]; the reply arrives in deliverSuccessfulOrder or
	 * deliverFailedOrder, and the returned number becomes the next order number.
	 */
	public void getNext() {
				
		m_iOrderNumStart=m_service.placeGetNextOrder(m_cSnmpRemoteAuthoritativeSession, m_orderinfo, false, m_szLastOID, this, m_iOrderNumStart);

	}
	
	/**
	 * Splits the reply OID into column, server index and PU index. Example:
	 * 1.3.6.1.4.1.9.9.54.1.3.1.1.2.5.17 gives column "2", server "5" and PU index "17".
	 */
	public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb) {
		
		int ptr3270=0;
		String nextOID=vb.getName();
		String currentVal=vb.getStringValue();
		String cur3270="";
		int n;
		int compareLength = PU_PREF.length();
		String entry;
		int entryNo;
		String puIndex;
		String doStop;
		
		// Clamps the comparison length so that substring does not overrun an OID shorter than the
		// prefix.
		if (nextOID.length()<PU_PREF.length()) {
			compareLength = nextOID.length();
		}

		doStop = nextOID.substring(0,compareLength);
									
		if (doStop.compareTo(PU_PREF) != 0) {
			gotEnd=true;
		} 

		// The first dot after the prefix ends the column number.
		n=nextOID.indexOf(".",PU_PREF.length());
		entry=nextOID.substring(PU_PREF.length(), n);
		entryNo = Integer.parseInt(entry);		

		if (!gotEnd) {

			//From what 3270 device is data obtained from?
			ptr3270=nextOID.indexOf(".",n+1);
			cur3270=nextOID.substring(n+1,ptr3270);

			// The row belongs to another server index. The walk is skipped forward unless the stop
			// test below applies.
			if (utilityLocaleBundle.compareTo(cur3270, index3270) != 0) {
				// (PU_REMSAP*1)/4 is 12/4 = 3. If no row for index3270 has turned up by the time
				// the walk is in column 3, the walk stops instead of reading every remaining
				// column.
				if (!gotOne && entryNo==(PU_REMSAP*1)/4) {
					gotEnd=true;
				} else {
					m_szLastOID[0]=nextOID;
					getNext(); 	
				}
			} else {								

				// The next request is placed before this value is stored, so the walk continues
				// whatever column this is.
				gotOne=true;
				m_szLastOID[0]=nextOID;
				getNext(); 	
				
				// Each label (X*4)/4 equals X, so the cases match the PU_ column constants.
				switch (entryNo) {

					//Index
					case (PU_INDEX*4)/4:

						break;
	
					//Address
					case (PU_ADDR*4)/4:
						// The address column also supplies the PU index, taken as everything after
						// the server index component, so address and index stay the same length.
						address.addElement(currentVal);
						puIndex=nextOID.substring(ptr3270+1,nextOID.length());
						index.addElement(puIndex);
						break;
		
					//TCP Port
					case (PU_TCPPORT*4)/4:
						tcpPort.addElement(currentVal);
						break;
		
					//Idle Time Out
					case (PU_IDLETIMEOUT*4)/4:
						idleTimeOut.addElement(currentVal);
						break;
		
					//Keep Alive
					case (PU_KEEPALIVE*4)/4:
						keepAlive.addElement(currentVal);
						break;	
		
					//On UnBind
					case (PU_ONUNBIND*4)/4:
						// Numeric codes 1 to 3 map to localized words; any other value is shown as
						// "unknown".
						if (utilityLocaleBundle.compareTo(currentVal, "1") == 0) {
							onUnBind.addElement((String) resourceTable.get("keep"));
						} else if (utilityLocaleBundle.compareTo(currentVal, "2") == 0) { 
							onUnBind.addElement((String) resourceTable.get("disconnect"));
						} else if (utilityLocaleBundle.compareTo(currentVal, "3") == 0) {
							onUnBind.addElement((String) resourceTable.get("inherit"));
						} else {
							onUnBind.addElement((String) resourceTable.get("unknown"));
						}
						break;
	
					//Generic Pool
					case (PU_GENPOOL*4)/4:
						if (utilityLocaleBundle.compareTo(currentVal, "1") == 0) {
							genericPool.addElement((String) resourceTable.get("permit"));
						} else if (utilityLocaleBundle.compareTo(currentVal, "2") == 0) { 
							genericPool.addElement((String) resourceTable.get("deny"));
						} else if (utilityLocaleBundle.compareTo(currentVal, "3") == 0) {
							genericPool.addElement((String) resourceTable.get("inherit"));
						} else {
							genericPool.addElement((String) resourceTable.get("unknown"));
						}
						break;
	

					//State
					case (PU_STATE*4)/4:
						currentVal = decodePUState(currentVal);
						state.addElement(currentVal);			
						break;

					//Type
					case (PU_TYPE*4)/4:
						if (utilityLocaleBundle.compareTo(currentVal, "1") == 0) {
							type.addElement((String) resourceTable.get("dlur"));
						} else if (utilityLocaleBundle.compareTo(currentVal, "2") == 0) { 
							type.addElement((String) resourceTable.get("direct"));
						} else {
							type.addElement((String) resourceTable.get("unknown"));
						}
						break;
	
					//LU Seed
					case (PU_LUSEED*4)/4:
						luSeed.addElement(currentVal);
						break;

					//Local SAP
					case (PU_LOCSAP*4)/4:
						localSAP.addElement(currentVal);
						break;
						
					//Remote SAP
					case (PU_REMSAP*4)/4:
						remoteSAP.addElement(currentVal);
						break;
						
					default:
						break;

				}

			}			
		}
		
	}
	
	/**
	 * Any failed order ends the walk through gotErr. Status 112 uses the timeout message; every
	 * other status reports the order number and the OID being requested.
	 */
	public void deliverFailedOrder(int iOrderNum, int iErrorStatus) {
		
	  switch (iErrorStatus) {
	  //Timeout
	  case 112:
    	 	CErrors.snmpTimeoutError(errors,SnmpConstants.errorIDToString(iErrorStatus));
          	break;
	  default:
   			 CErrors.snmpError(errors,SnmpConstants.errorIDToString(iErrorStatus),iOrderNum,m_szLastOID[0]);
	  }

	  gotErr=true; 
	
	}
	
   	/**
   	 * Places the first request, then polls every 200 ms until a callback sets gotErr or gotEnd. An
   	 * interrupt is printed and the polling goes on.
   	 */
   	void waitForOrder() {
      
   		getNext(); 	
      	while (!gotErr && !gotEnd) {
        	try {
          		Thread.sleep(200);
           	} catch (InterruptedException insomnia) {
          		System.err.println(insomnia.getMessage());
   				System.err.flush();
	  		}
    	}

	}

	/**
	 * Builds the whole response page. A failure at any stage, including finding no matching rows,
	 * replaces the buffer with a menu and a formatted error.
	 */
	public StringBuffer getMib() {
	
		StringBuffer page=new StringBuffer(1000);
		// The enumeration is over address, so the table has one row per address entry. The other
		// columns are read by the same position k.
		Enumeration vectEnum=address.elements();
		int k=0;
		
		if (!gotErr) {
			waitForOrder();
		}

		if (!gotErr) {

			if (gotOne) {

				page.append("<html><body>");
				CFunctions.getCurrentTime();
				Menu.setupSNMP(response, host, session,  "TN3270-"+index3270, "SNMP.00.",false, false,"",page);			
				page.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
				
				page.append("<th><small>"+(String) resourceTable.get("index")+"</small></th>");
				page.append("<th><small>"+(String) resourceTable.get("address")+"</small></th>");
				page.append("<th><small>"+(String) resourceTable.get("tcpPort")+"</small></th>");
				page.append("<th><small>"+(String) resourceTable.get("idleTimeout")+"</small></th>");
				page.append("<th><small>"+(String) resourceTable.get("keepAlive")+"</small></th>");
				page.append("<th><small>"+(String) resourceTable.get("onUnBind")+"</small></th>");
				page.append("<th><small>"+(String) resourceTable.get("genericPool")+"</small></th>");
				page.append("<th><small>"+(String) resourceTable.get("state")+"</small></th>");
				page.append("<th><small>"+(String) resourceTable.get("type")+"</small></th>");
				page.append("<th><small>"+(String) resourceTable.get("luSeed")+"</small></th>");
				page.append("<th><small>"+(String) resourceTable.get("localSAP")+"</small></th>");
				page.append("<th><small>"+(String) resourceTable.get("remoteSAP")+"</small></th>");
				
				page.append("<tr>");
				while (vectEnum.hasMoreElements()) {

					vectEnum.nextElement();

					try {
						// The index cell links to the LU view for this PU. Every parameter is
						// URL-encoded, and then the whole href is HTML-escaped, so a literal &
						// becomes &amp; inside the attribute.
						page.append("<td>"+
										"<a href=\""+escapeHtml("DoHyperMib?Host="+urlParam(host)+"&Community="+urlParam(community)+
										"&MIB=CiscoTN3270LU"+"&Tn3270Index="+urlParam(index3270)+
										"&PuAddr="+urlParam(address.elementAt(k))+
										"&Start=1"+
										"&End="+20+
										"&PuIndex="+urlParam(index.elementAt(k))+
										"&PuLuSeed="+urlParam(luSeed.elementAt(k))+
										"&HostName="+urlParam(hostName))+"\">"+
										"<small>"+escapeHtml(localizeDouble((String) index.elementAt(k)))+
										"</A>"+
										"</small>"+
									"</td>");
					}
					catch (ArrayIndexOutOfBoundsException e) {
						// Vector.elementAt throws ArrayIndexOutOfBoundsException when a column is
						// shorter. The index column then gets an empty cell, while the other
						// columns below leave their cell out.
						page.append("<td> </td>");
					}
					
					try {
						page.append("<td><small>"+escapeHtml(address.elementAt(k))+"</small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e) {
					}

					try {
						page.append("<td><small>"+escapeHtml(tcpPort.elementAt(k))+"</small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e) {
					}

					try {
						// Numeric columns are formatted for the bundle's locale. For example,
						// "1500" may show as "1,500" in an English locale.
						page.append("<td><small>"+escapeHtml(localizeDouble((String) idleTimeOut.elementAt(k)))+"</small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e) {
					}

					try {
						page.append("<td><small>"+escapeHtml(localizeDouble((String) keepAlive.elementAt(k)))+"</small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e) {
					}

					try {
						// These three columns hold localized words from resourceTable rather than
						// agent text, and they are appended without escaping.
						page.append("<td><small>"+onUnBind.elementAt(k)+"</small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e) {
					}

					try {
						page.append("<td><small>"+genericPool.elementAt(k)+"</small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e) {
					}

					try {
						page.append("<td><small>"+state.elementAt(k)+"</small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e) {
					}

					try {
						page.append("<td><small>"+type.elementAt(k)+"</small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e) {
					}

					try {
						page.append("<td><small>"+escapeHtml(luSeed.elementAt(k))+"</small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e) {
					}

					try {
						page.append("<td><small>"+escapeHtml(localizeDouble((String) localSAP.elementAt(k)))+"</small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e) {
					}

					try {
						page.append("<td><small>"+escapeHtml(localizeDouble((String) remoteSAP.elementAt(k)))+"</small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e) {
					}

					k++;
					page.append("</tr>");
				}
				page.append("</table>");
			} else {
				// The walk ended with no row for index3270, so this becomes the error path below.
				CErrors.noMibDataFound(errors);
				gotErr=true;
			}
		}
		if (gotErr) {
			page = new StringBuffer("<html><body>");
			Menu.setupSNMP(response, null, session,
			title, "SNMP.", false, false,
			null, page);			
			page.append(CErrors.formatError(errors[0],errors[1],"300",company));
		}
		page.append("</body></html>");
		return page;
		
	}
	
	/**
	 * Releases the arrays and vectors through CFunctions and drops the host, community and session
	 * references; the object should not be used afterwards.
	 */
	void cleanUpResources() {
	
		CFunctions.cleanUpArr(errors);
		CFunctions.cleanUpArr(m_szLastOID);
		CFunctions.cleanUpArr(labels);

		CFunctions.cleanUpVector(index);
		CFunctions.cleanUpVector(address);
		CFunctions.cleanUpVector(tcpPort);
		CFunctions.cleanUpVector(idleTimeOut);
		CFunctions.cleanUpVector(keepAlive);
		CFunctions.cleanUpVector(onUnBind);
		CFunctions.cleanUpVector(genericPool);
		CFunctions.cleanUpVector(state);
		CFunctions.cleanUpVector(type);
		CFunctions.cleanUpVector(luSeed);
		CFunctions.cleanUpVector(localSAP);
		CFunctions.cleanUpVector(remoteSAP);

		host = null;
		community = null;
		session = null;
	}
	
	/**
	 * Maps state codes 1 to 8 to resource keys. A non-numeric string or any other number gives
	 * "unknown".
	 */
	private String decodePUState(String inState) {
	
		int inStateNum=0;
		
		try {
			inStateNum = Integer.parseInt(inState);
		} catch (NumberFormatException nfe) {

			return (String) resourceTable.get("unknown");
		}
		
		switch (inStateNum) {
		
			case 1:
				return (String) resourceTable.get("shut");
			case 2:
				return (String) resourceTable.get("reset");
			case 3:
				return (String) resourceTable.get("inactive");
			case 4:
				return (String) resourceTable.get("test");
			case 5:
				return (String) resourceTable.get("xID");
			case 6:
				return (String) resourceTable.get("pActpu");
			case 7:
				return (String) resourceTable.get("active");
			case 8:
				return (String) resourceTable.get("actBusy");
			default:
				return (String) resourceTable.get("unknown");
		}
	
	}

  /**
   * Encodes String.valueOf(value), so a null arrives as "null". The catch can only fire if the JVM
   * lacks UTF-8, and it then yields an empty string.
   */
  private static String urlParam(Object value) {
    try {
      return URLEncoder.encode(String.valueOf(value), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return "";
    }
  }

  /**
   * Replaces the five HTML-special characters with entities and copies every other character
   * unchanged; a null becomes the text "null".
   */
  private static String escapeHtml(Object value) {
    String s = String.valueOf(value);
    StringBuffer out = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }

  /**
   * Parses the string as a double and formats it with the bundle's locale, falling back to the
   * original string if parsing fails. For example, a PU index "1.7" could show as "1,7" in a
   * locale that uses a decimal comma.
   */
  public String localizeDouble(String strDouble) {
    NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());

    double dbl;
    String localDouble="";
    
    try {
      dbl=Double.parseDouble(strDouble);
      localDouble=numberFormatter.format(dbl);
    } catch (Exception e) {
      localDouble=strDouble;
    }
    return localDouble;
  
  }
  

}
