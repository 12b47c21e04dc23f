/*
 * Walks the IP route table of a remote SNMP agent with repeated get-next requests and renders the
 * rows as an HTML table for a servlet session. The constructor reads session settings and opens
 * the remote session. getRoute then sends the first request and waits. Meanwhile
 * deliverSuccessfulOrder stores each returned value in the vector for its column and asks for the
 * next OID, until a name falls outside the route prefix or deliverFailedOrder records an error.
 * The flags gotErr and gotEnd and the column vectors are the state shared between the callbacks
 * and getRoute, which rebuilds rows by position and finally clears that state.
 */
package com.melbedex.snmp.mib.pub;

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

public class RouteTabMib implements SnmpCustomer {
  /**
   * Label table keyed by resource names such as "index" or "ospf", shared by every instance; the
   * page headers, the decoded type and protocol cells and the error page title all read their text
   * from it.
   */
  private static Hashtable resourceTable = new Hashtable();
  private static String propsFiles[] = {"resources.com.melbedex.snmp.SNMPPublicMib", "Images"};
  private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, propsFiles);

  //Start - Constants used
  private static final String ROUTE_PREF ="1.3.6.1.2.1.4.21.1";
  /**
   * Column numbers that follow the route prefix and a dot in each returned OID;
   * deliverSuccessfulOrder switches on them to choose the vector a value goes into.
   */
  private static final int ROUTE_DESTADDRESS = 1;
  private static final int ROUTE_INDEX =       2;
  private static final int ROUTE_METRIC1 =     3;
  private static final int ROUTE_METRIC2 =     4;
  private static final int ROUTE_METRIC3 =     5;
  private static final int ROUTE_METRIC4 =     6;
  private static final int ROUTE_NEXTHOP =     7;
  private static final int ROUTE_TYPE =        8;
  private static final int ROUTE_PROTO =       9;
  private static final int ROUTE_AGE =         10;
  private static final int ROUTE_MASK =        11;


  //Get OID
  public String[] m_szLastOID = null;

  /**
   * Order number handed to the service with each request and replaced by the value the service
   * returns; init starts it at 1.
   */
  public int m_iOrderNumStart;
  public static int m_iOrderNumStart1;

  /**
   * Two-slot error record filled by the CErrors helpers; getRoute passes slots 0 and 1 to
   * CErrors.formatError when gotErr is set.
   */
  private String errors[] = null;//Error Log

  /**
   * Set by a failed session setup, a failed order or an empty walk; it stops the wait loop and
   * switches getRoute to the error page.
   */
  private boolean gotErr = false;
  /**
   * Set when a returned OID no longer starts with the route prefix, which ends the wait in
   * waitForOrder.
   */
  private boolean gotEnd = false;
  /**
   * Count of in-prefix values received; zero after the wait means the agent returned no route
   * data.
   */
  private int numDone = 0;

  private String host = null;
  private String community = null;
  private String company = null;
  private HttpSession session = null;
  private HttpServletResponse response = null;

  /**
   * One vector per column, filled in arrival order; getRoute treats the k-th element of each as
   * part of the same route row, so every column must yield its instances in the same order and
   * number.
   */
  private Vector index = null;
  private Vector destAddress = null;
  private Vector metric1 = null;
  private Vector metric2 = null;
  private Vector metric3 = null;
  private Vector metric4 = null;
  private Vector nextHop = null;
  private Vector type = null;
  private Vector proto = null;
  private Vector age = null;
  private Vector mask = null;

  public SnmpService m_service;
  public SnmpServiceConfiguration m_serviceConfiguration;
  public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
  public SnmpOrderInfo m_orderinfo;
  public static int m_recd;

//Class Constructor - The one you gotta use
  public RouteTabMib(HttpServletResponse response, String host, String community, HttpSession session) {
    this.host = host;
    this.community = community;
    this.session =  session;
    this.response = response;
    // A missing Company attribute makes toString throw here, so the session must carry it before
    // construction; the value is only used on the error page.
    company = (session.getAttribute("Company")).toString();
    init();
  }

  public void init() {
    // Defaults used when the session lacks a timeout or retry setting or holds text that does not
    // parse.
    int timeOutValue = 30;
    int numOfRetries = 3;

    try {
      // Both parses share one catch, so if the timeout parses but the retry count does not, the
      // parsed timeout is kept and retries stays at 3.
      timeOutValue = Integer.parseInt((session.getAttribute("SnmpTimeOutValue")).toString());
      numOfRetries = Integer.parseInt((session.getAttribute("SnmpNumOfRetries")).toString());
    } catch (Exception nfe) { /*use default values*/ }

    // Created before the session setup so that the CErrors calls in the catch blocks below have
    // slots to write into.
    errors = new String[2];
    numDone = 0;
    m_orderinfo = new SnmpOrderInfo(timeOutValue, numOfRetries, 0);
    m_recd = 0;

    m_iOrderNumStart = 1;

    // Any of the three caught failures leaves gotErr set, which makes getRoute skip the walk and
    // go straight to the error page; the rest of this method still runs, so the vectors exist
    // either way.
    try {
      /*
       * Create the logical implementation of the SNMP service and remote
       * authoritative session.
       */
      m_service = SnmpLocalInterfaces.getService();

      //Sets a delay in ms before sending a packet.
      SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);
      serviceConfig.setBufferDelay(100);

      CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");

      SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();


      // Targets port 161 with the community wrapped as security info; every get-next order is sent
      // on the returned session.
      m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession( host, 161, 0, secInfo );

    } catch (SocketException e) {
      CErrors.socketError(errors, host);
      System.err.println("SOCKET EXCEPTION: " + e.getMessage());
      System.err.flush();
      gotErr = true;
    } catch (UnknownHostException ue) {
      CErrors.unknownHostError(errors, host);
      System.err.println("UNKNOWNHOST EXCEPTION: " + ue.getMessage());
      System.err.flush();
      gotErr = true;
    } catch (SnmpSecurityException se) {
      CErrors.snmpExceptionError(errors, host); //SnmpSecurityExceptions being thrown
      System.err.println("SNMPSECURITY EXCEPTION: " + se.getMessage());
      System.err.flush();
      gotErr = true;
    }


    m_szLastOID = new String[1];
    // Starting point of the walk: a get-next on the prefix plus ".1" returns the first instance of
    // column 1, and each later request continues from the last name received.
    m_szLastOID[0]=RouteTabMib.ROUTE_PREF + ".1";

    // Fresh column vectors on each init, so values from one walk are not mixed into another.
    index = new Vector();
    destAddress = new Vector();
    metric1 = new Vector();
    metric2 = new Vector();
    metric3 = new Vector();
    metric4 = new Vector();
    nextHop = new Vector();
    type = new Vector();
    proto = new Vector();
    age = new Vector();
    mask = new Vector();
  }//init Method

  /**
   * Sends one asynchronous get-next for the OID in m_szLastOID with this object as the callback;
   * the service's return value becomes the order number for the following request.
   */
  public void getNext() {
    m_iOrderNumStart = m_service.placeGetNextOrder(m_cSnmpRemoteAuthoritativeSession, m_orderinfo, false, m_szLastOID, this, m_iOrderNumStart);
  }


  /**
   * Called for each answered request; an in-prefix name is recorded and at once triggers the next
   * request, so the walk is a chain with one outstanding order at a time.
   */
  public void deliverSuccessfulOrder(int iOrderNum,SnmpVarBind vb) {
    // call relays the response to us
    String temp = vb.getName();
    String newtemp=vb.getStringValue();

    // Compares only as many characters as the shorter of name and prefix so substring cannot run
    // past a short name; for example a returned "1.3.6" compares unequal and ends the walk.
    int compareLength = (RouteTabMib.ROUTE_PREF).length();
    if( temp.length() < (RouteTabMib.ROUTE_PREF).length() ) {
      compareLength = temp.length();
    }

    String doStop = temp.substring(0, compareLength);
    if( (doStop.compareTo(RouteTabMib.ROUTE_PREF)) != 0 ) {
      gotEnd = true;
    } else {
      // The next request is sent before this value is parsed, using the name just received as the
      // new starting point.
      numDone++;
      m_szLastOID[0] = temp;
      getNext();

      //End of the column number.
      int n = temp.indexOf(".", (RouteTabMib.ROUTE_PREF).length()+1 );
      //Column number of the entry
      String entry = temp.substring( (RouteTabMib.ROUTE_PREF).length()+1 , n );
      //Instance suffix of the OID.
      String value = temp.substring(n+1 , temp.length());

      String save = newtemp;

      // Column numbers outside 1 to 11 fall to default and are dropped, though they were already
      // counted in numDone.
      int entryNo = Integer.parseInt(entry);
      switch( entryNo ) {
      case ROUTE_DESTADDRESS:   destAddress.addElement(newtemp); break;
      case ROUTE_INDEX:         index.addElement(newtemp); break;
      case ROUTE_METRIC1:       metric1.addElement(newtemp); break;
      case ROUTE_METRIC2:       metric2.addElement(newtemp); break;
      case ROUTE_METRIC3:       metric3.addElement(newtemp); break;
      case ROUTE_METRIC4:       metric4.addElement(newtemp); break;
      case ROUTE_NEXTHOP:       nextHop.addElement(newtemp); break;
      // Type and protocol are stored already translated to labels, so getRoute writes them without
      // number formatting.
      case ROUTE_TYPE: {
          String outType = decodeRouteType(newtemp);
          type.addElement(outType); break;
        }
      case ROUTE_PROTO: {
          String outProto = decodeRouteProto(newtemp);
          proto.addElement(outProto); break;
        }
      case ROUTE_AGE:           age.addElement(newtemp); break;
      case ROUTE_MASK:          mask.addElement(newtemp); break;
      default: break;
      }//SWITCH
    }//ELSE
  }//deliverSuccessfulOrder



  /**
   * Records a failed order and sets gotErr, which ends the wait and leads getRoute to the error
   * page. One status code goes to the timeout message; all others go to the general message with
   * the order number and the last requested OID.
   */
  public void deliverFailedOrder(int iOrderNum, int iErrorStatus) {
    switch (iErrorStatus) {
    case 112: CErrors.snmpTimeoutError(errors,  SnmpConstants.errorIDToString(iErrorStatus)); break;
    default: CErrors.snmpError(errors,  SnmpConstants.errorIDToString(iErrorStatus), iOrderNum, m_szLastOID[0]); break;
    }
    gotErr = true;
  }//deliverFailedOrder

  /**
   * Sends the first request and polls the flags every 200 ms until a callback sets gotErr or
   * gotEnd; an interrupt is logged and polling resumes, so only those flags end the wait.
   */
  void waitForOrder() {
    getNext();

    while (true) {
      try {
          while( !gotErr && !gotEnd ) {
            // see if we are done yet
            Thread.currentThread();
            Thread.sleep(200);
          }
          return;
      } catch (InterruptedException e) {
        System.err.println( "EXCEPTION: " + e.getMessage() );
        System.err.flush();
      }
    }
  }//Wait for Order




  /**
   * Runs the whole walk and returns either the route table page or an error page. It must be
   * called after construction, and before returning it clears the collected data and the host and
   * community fields.
   */
  public StringBuffer getRoute() {
    NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());
    StringBuffer page = new StringBuffer();
    Enumeration vectEnum = index.elements();
    int k=0;

    // If a setup failure in init already set gotErr, no request is sent.
    if( !gotErr ) {
      waitForOrder();
    }

    if( !gotErr ) {
        if( numDone != 0 ) {
          String date = CFunctions.getCurrentTime();
          StringBuffer setuppage = new StringBuffer();
          Menu.setupSNMP(response, host, session, (String) (resourceTable.get("routeTabMibTitle")), "SNMP.0.", false, false, "", page );
          page.append(setuppage);

          // Rows are drawn only when column 1 has values; the loop below iterates over index
          // (column 2), and any column shorter than it yields blank cells.
          if (!destAddress.isEmpty()) //If the vector is not empty
          {
            page.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");

            //Table Headers.
            page.append("<th align=\"center\"><small>" + (String)resourceTable.get("index") + "</small></th>");
            page.append("<th align=\"center\"><small>" + (String)resourceTable.get("destinationAddress") + "</small></th>");
            page.append("<th align=\"center\"><small>" + (String)resourceTable.get("metric1") + "</small></th>");
            page.append("<th align=\"center\"><small>" + (String)resourceTable.get("metric2") + "</small></th>");
            page.append("<th align=\"center\"><small>" + (String)resourceTable.get("metric3") + "</small></th>");
            page.append("<th align=\"center\"><small>" + (String)resourceTable.get("metric4") + "</small></th>");
            page.append("<th align=\"center\"><small>" + (String)resourceTable.get("nextHop") + "</small></th>");
            page.append("<th align=\"center\"><small>" + (String)resourceTable.get("type") + "</small></th>");
            page.append("<th align=\"center\"><small>" + (String)resourceTable.get("proto") + "</small></th>");
            page.append("<th align=\"center\"><small>" + (String)resourceTable.get("age") + "</small></th>");
            page.append("<th align=\"center\"><small>" + (String)resourceTable.get("mask") + "</small></th>");

            //Table
            page.append("<tr>");

            while(vectEnum.hasMoreElements()){
              Object nextObj = vectEnum.nextElement();
              String tempValue;
              try {
                // Numeric values are formatted for the bundle's locale, for example "1500" becomes
                // "1,500" in an English locale; anything that fails to parse is shown as received.
                tempValue = numberFormatter.format(Integer.parseInt(((String)nextObj)));
              } catch(Exception e) {
                tempValue = (String)nextObj;
              }
              page.append("<td><small>" + htmlEscape(tempValue) + "</small></td>");
              try {
                // elementAt throws ArrayIndexOutOfBoundsException when this column has fewer
                // values than index, and that is turned into an empty cell.
                page.append("<td><small>" + htmlEscape(destAddress.elementAt(k)) + "</small></td>");
              } catch( ArrayIndexOutOfBoundsException e ) { page.append("<td><small>&nbsp;</small></td>"); /* no data */ }
              try {
                // The inner catch turns a missing value into a plain Exception so the outer catch
                // writes an empty cell, while a value that is not an integer keeps its raw text.
                try {
                  tempValue = (String)metric1.elementAt(k);
                } catch( ArrayIndexOutOfBoundsException e ) { throw new Exception(); }
                try {
                  tempValue = numberFormatter.format(Integer.parseInt(tempValue));
                } catch( Exception e ) { }
                page.append(   "<td ><small>" + htmlEscape(tempValue) + "</small></td>");
              } catch( Exception e ) { page.append("<td><small>&nbsp;</small></td>"); /* no data */ }
              try {
                try {
                  tempValue = (String)metric2.elementAt(k);
                } catch( ArrayIndexOutOfBoundsException e ) { throw new Exception(); }
                try {
                  tempValue = numberFormatter.format(Integer.parseInt(tempValue));
                } catch( Exception e ) { }
                page.append(   "<td ><small>" + htmlEscape(tempValue) + "</small></td>");
              } catch( Exception e ) { page.append("<td><small>&nbsp;</small></td>"); /* no data */ }
              try {
                try {
                  tempValue = (String)metric3.elementAt(k);
                } catch( ArrayIndexOutOfBoundsException e ) { throw new Exception(); }
                try {
                  tempValue = numberFormatter.format(Integer.parseInt(tempValue));
                } catch( Exception e ) { }
                page.append(   "<td ><small>" + htmlEscape(tempValue) + "</small></td>");
              } catch( Exception e ) { page.append("<td><small>&nbsp;</small></td>"); /* no data */ }
              try {
                try {
                  tempValue = (String)metric4.elementAt(k);
                } catch( ArrayIndexOutOfBoundsException e ) { throw new Exception(); }
                try {
                  tempValue = numberFormatter.format(Integer.parseInt(tempValue));
                } catch( Exception e ) { }
                page.append(   "<td ><small>" + htmlEscape(tempValue) + "</small></td>");
              } catch( Exception e ) { page.append("<td><small>&nbsp;</small></td>"); /* no data */ }
              try {
                page.append("<td><small>" + htmlEscape(nextHop.elementAt(k)) + "</small></td>");
              } catch( ArrayIndexOutOfBoundsException e ) { page.append("<td><small>&nbsp;</small></td>"); /* no data */ }
              try {
                // Type and protocol cells hold labels produced by the decode methods and are
                // appended as they are.
                page.append("<td><small>" + type.elementAt(k) + "</small></td>");
              } catch( ArrayIndexOutOfBoundsException e ) { page.append("<td><small>&nbsp;</small></td>"); /* no data */ }
              try {
                page.append("<td><small>" + proto.elementAt(k) + "</small></td>");
              } catch( ArrayIndexOutOfBoundsException e ) { page.append("<td><small>&nbsp;</small></td>"); /* no data */ }
              try {
                try {
                  tempValue = (String)age.elementAt(k);
                } catch( ArrayIndexOutOfBoundsException e ) { throw new Exception(); }
                try {
                  tempValue = numberFormatter.format(Integer.parseInt(tempValue));
                } catch( Exception e ) { }
                page.append(   "<td ><small>" + htmlEscape(tempValue) + "</small></td>");
              } catch( Exception e ) { page.append("<td><small>&nbsp;</small></td>"); /* no data */ }
              try {
                page.append("<td><small>" + htmlEscape(mask.elementAt(k)) + "</small></td>");
              } catch( ArrayIndexOutOfBoundsException e ) { page.append("<td><small>&nbsp;</small></td>"); /* no data */ }

              // k is the row position shared by all column vectors.
              k++;
              page.append("</tr>");

            }// While all elements of vector
            page.append("</table></center>");
          }// If Vector not Empty
        } else {
          // A walk that ended with no in-prefix values is reported as missing MIB data through the
          // same error page.
          CErrors.noMibDataFound(errors);
          gotErr = true;
        }
    }

    if( gotErr ) {
      // The error page replaces whatever was built so far.
      page = new StringBuffer("<html><body>");
      Menu.setupSNMP(response, null, session, (String) (resourceTable.get("routeTabMibTitle")), "SNMP.", false, false, null, page );
      page.append(CErrors.formatError(errors[0], errors[1], "300", company));
    }

    //Cleaning up
    CFunctions.cleanUpVector(index);
    // Cleanup runs on both the success and error paths, after the page text has been built from
    // the vectors.
    CFunctions.cleanUpVector(destAddress);
    CFunctions.cleanUpVector(metric1);
    CFunctions.cleanUpVector(metric2);
    CFunctions.cleanUpVector(metric3);
    CFunctions.cleanUpVector(metric4);
    CFunctions.cleanUpVector(nextHop);
    CFunctions.cleanUpVector(type);
    CFunctions.cleanUpVector(proto);
    CFunctions.cleanUpVector(age);
    CFunctions.cleanUpVector(mask);
    CFunctions.cleanUpArr(m_szLastOID);
    CFunctions.cleanUpArr(errors);
    host=null;
    community=null;

    return page;
  }


  /**
   * Maps a route type number to a label: values 1 to 4 select the matching label, while
   * non-numeric text or values above 4 give the unknown label; for example "4" yields the label
   * for "indirect".
   */
  private String decodeRouteType(String inType) {
    String outString = (String)resourceTable.get("unknown");
    String Types[] = null;
    Types = new String[5];
    Types[0] = outString;
    Types[1] = (String)resourceTable.get("other");
    Types[2] = (String)resourceTable.get("invalid");
    Types[3] = (String)resourceTable.get("direct");
    Types[4] = (String)resourceTable.get("indirect");

    int inTypeInt = 0;
    try {
      inTypeInt = Integer.parseInt(inType);
    } catch(NumberFormatException e) { /*default to 0*/ }
    if( inTypeInt > 4 ) {
      inTypeInt = 0;
    }

    outString = Types[inTypeInt];
    return outString;
  }//decodeRouteType

  /**
   * Same scheme for the routing protocol with 14 labels; for example "13" yields the "ospf" label
   * and "20" the unknown one.
   */
  private String decodeRouteProto(String inProto) {
    String outString = (String)resourceTable.get("unknown");
    String Protocol[] = null;
    Protocol = new String[15];
    Protocol[0] = outString;
    Protocol[1] = (String)resourceTable.get("other");
    Protocol[2] = (String)resourceTable.get("local");
    Protocol[3] = (String)resourceTable.get("netMgmt");
    Protocol[4] = (String)resourceTable.get("icmp");
    Protocol[5] = (String)resourceTable.get("egp");
    Protocol[6] = (String)resourceTable.get("ggp");
    Protocol[7] = (String)resourceTable.get("hello");
    Protocol[8] = (String)resourceTable.get("rip");
    Protocol[9] = (String)resourceTable.get("is-IS");
    Protocol[10] = (String)resourceTable.get("es-IS");
    Protocol[11] = (String)resourceTable.get("ciscoIgrp");
    Protocol[12] = (String)resourceTable.get("bbnSpfIgp");
    Protocol[13] = (String)resourceTable.get("ospf");
    Protocol[14] = (String)resourceTable.get("bgp");

    int inProtoInt = 0;
    try {
      inProtoInt = Integer.parseInt(inProto);
    } catch(NumberFormatException e) { /*default to 0*/ }
    if( inProtoInt > 14 ) {
      inProtoInt = 0;
    }

    outString = Protocol[inProtoInt];
    return outString;
  }//decodeRouteProto

  /**
   * Replaces the five HTML-special characters with entities so agent-supplied text is shown as
   * text rather than read as markup; String.valueOf turns null into the text "null", and for
   * example "a<b" becomes "a&lt;b".
   */
  private static String htmlEscape(Object value) {
    String s = String.valueOf(value);
    StringBuffer out = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case '&':  out.append("&amp;"); break;
      case '<':  out.append("&lt;"); break;
      case '>':  out.append("&gt;"); break;
      case '"':  out.append("&quot;"); break;
      case '\'': out.append("&#39;"); break;
      default:   out.append(c); break;
      }
    }
    return out.toString();
  }//htmlEscape


}//class
