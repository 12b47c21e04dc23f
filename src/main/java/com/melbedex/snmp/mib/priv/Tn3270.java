/*
 * Walks the TN3270 server table of an SNMP agent with repeated get-next requests and renders the
 * collected columns as an HTML table. The constructor captures the request context and calls init,
 * which opens a session to the agent on port 161 and creates one empty vector per column. getMib
 * starts the walk through waitForOrder, which polls flags that the callbacks
 * deliverSuccessfulOrder and deliverFailedOrder set. Each successful reply files its value by
 * column number and places the next request. After the walk, getMib emits either one row per
 * maxLUs value or an error page, and then cleanUpResources clears the shared state.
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

/**
 * Purpose:
 * Class to handle processing of the following proprietary MIB: Cisco TN3270
 * Server MIB The host's CPU is asked for all of its TN3270 information. The
 * information is then displayed in an HTML table.
 */
public class Tn3270 implements SnmpCustomer {
    /* tables of resources */
    private static Hashtable resourceTable = new Hashtable();
    
    /**
     * Bundle names handed to the locale bundle together with resourceTable; labels and enum texts
     * are later read by key from that table, for example "keep", "deny" or "days".
     */
    private static String[] propsFiles = { "resources.com.melbedex.snmp.SNMPPrivateMib", "Images" };
    
    private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, propsFiles);
    
    
    /**
     * Read after utilityLocaleBundle is constructed, because static initializers run in textual
     * order; declared above that line, it would read the table before the bundle is built.
     */
    private static String title = (String) resourceTable.get("tn3270Title");
    
    /* various constants needed */
    private static final String TN3270_PREF = "1.3.6.1.4.1.9.9.54.1.1.1.1";
    
    /**
     * Column numbers of the table. In a returned OID the number right after the prefix selects the
     * column, and deliverSuccessfulOrder switches on it; column 1 has no case there, so its values
     * are dropped.
     */
    private static final int TN3270_INDEX = 1;
    
    private static final int TN3270_CPUCARD = 2;
    
    private static final int TN3270_MAXLUS = 3;
    
    private static final int TN3270_LUSINUSE = 4;
    
    private static final int TN3270_STARTUPTIME = 5;
    
    private static final int TN3270_TCPPORT = 6;
    
    private static final int TN3270_IDLETIMEOUT = 7;
    
    private static final int TN3270_KEEPALIVE = 8;
    
    private static final int TN3270_ONUNBIND = 9;
    
    private static final int TN3270_GENPOOL = 10;
    
    private static final int TN3270_TIMEMARK = 11;
    
    private static final int TN3270_RUNTIME = 12;
    
    public SnmpService m_service;
    
    public SnmpServiceConfiguration m_serviceConfiguration;
    
    public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
    
    public SnmpOrderInfo m_orderinfo;
    
    /**
     * Order number passed into each get-next request; the value returned by placeGetNextOrder
     * replaces it, so every request continues the numbering from the previous one.
     */
    public int m_iOrderNumStart;
    
    public int m_recd;
    
    /* some flags */
    private boolean gotErr = false;
    
    /**
     * Set by deliverSuccessfulOrder once a reply falls outside the table; together with gotErr it
     * ends the polling in waitForOrder.
     */
    private boolean gotEnd = false;
    
    /**
     * Set when at least one value inside the table has arrived; getMib reports "no data" as an
     * error when it stays false.
     */
    private boolean gotOne = false;
    
    /* vectors to hold SNMP data table info */
    private Vector index = null;
    
    /**
     * Each column vector receives one element per table row, in the order the agent returns them,
     * so position k in every vector belongs to the same row as long as no row lacks a column.
     */
    private Vector cpuCard = null;
    
    private Vector maxLUs = null;
    
    private Vector lusInUse = null;
    
    private Vector startUpTime = null;
    
    private Vector tcpPort = null;
    
    private Vector idleTimeout = null;
    
    private Vector keepAlive = null;
    
    private Vector onUnBind = null;
    
    private Vector genericPool = null;
    
    private Vector timeMark = null;
    
    private Vector runningTime = null;
    
    /* holds SNMP error messages */
    private String[] errors = null;
    
    /* holds last OID processed */
    private String[] m_szLastOID = null;
    
    /* holds table labels for columns */
    private String[] labels = null;
    
    /* other needed variables */
    private String host = null;
    
    private String community = null;
    
    private String company = null;

    private String hostName = null;
    
    private HttpSession session = null;
    
    private HttpServletResponse response = null;
    
    /* constructor: sets up class resources */
    public Tn3270( HttpServletResponse response, String host, String community, HttpSession session, String hostName ) {
        this.host = host;
        this.community = community;
        this.session = session;
        this.response = response;
        // The session must carry a "Company" attribute; calling toString on a missing attribute
        // throws NullPointerException before init runs.
        this.company = session.getAttribute( "Company" ).toString();
           this.hostName = hostName;
        // init runs inside the constructor, so session setup failures are already recorded in
        // gotErr and errors before getMib is called.
        init();
    }
    
    /* method that sets up all data resources */
    public void init() {
        // Defaults apply when the session lacks these settings or holds non-numeric text. The two
        // values are parsed in sequence, so a valid timeout with an invalid retry count keeps the
        // parsed timeout and the default of 3 retries.
        int timeOutValue = 30;
        int numOfRetries = 3;
        /* SNMP objects */
        /* retrieve timeout and number of retries settings from the session */
        try {
            timeOutValue = Integer.parseInt( session.getAttribute( "SnmpTimeOutValue" ).toString() );
            numOfRetries = Integer.parseInt( session.getAttribute( "SnmpNumOfRetries" ).toString() );
            
        } catch ( Exception nfe ) {
        }
        
        // Two slots, filled by the CErrors helpers and later passed as the two message parts to
        // CErrors.formatError in getMib.
        errors = new String[ 2 ];
        
        m_orderinfo = new SnmpOrderInfo( timeOutValue, numOfRetries, 0L );
        m_recd = 0;
        m_iOrderNumStart = 1;
        
        /* initialize SNMP service objects */
        try {
            m_service = SnmpLocalInterfaces.getService();
            SnmpServiceConfiguration m_serviceConfiguration = SnmpLocalInterfaces
                    .getServiceConfiguration( m_service );
            m_serviceConfiguration.setBufferDelay( 100 );
            
            // The community string is the only credential supplied; the second argument is empty.
            CSMSecurityInfo m_cSecurityInformation = new CSMSecurityInfo(
                    community, "" );
            
            SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces
                    .getAuthoritativeSessionFactory();
            // Port 161 is the standard SNMP agent port.
            m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory
                    .createRemoteAuthoritativeSession( host, 161,
                            0, m_cSecurityInformation );
        } catch ( SocketException e ) {
            // Each setup failure records a message and sets gotErr. getMib then skips the walk and
            // renders the error page, while the lines below still run so that the vectors exist.
            CErrors.socketError( errors, host );
            gotErr = true;
        } catch ( UnknownHostException ue ) {
            CErrors.unknownHostError( errors, host );
            gotErr = true;
        } catch ( SnmpSecurityException se ) {
            CErrors.snmpExceptionError( errors, host );
            gotErr = true;
        }
        

        
        /* set current OID data */
        m_szLastOID = new String[ 1 ];
        // The walk starts at the table prefix itself, so the first get-next returns the first OID
        // after it, which is the first cell of the table.
        m_szLastOID[ 0 ] = TN3270_PREF;
        
        // The vectors are created even after a setup failure, so getMib and cleanUpResources
        // always find them non-null.
        index = new Vector();
        cpuCard = new Vector();
        maxLUs = new Vector();
        lusInUse = new Vector();
        startUpTime = new Vector();
        tcpPort = new Vector();
        idleTimeout = new Vector();
        keepAlive = new Vector();
        onUnBind = new Vector();
        genericPool = new Vector();
        timeMark = new Vector();
        runningTime = new Vector();
        
    }
    
    /* performs SNMP getNext() request */
    public void getNext() {
        // Passes this object as the receiver, so the reply arrives at deliverSuccessfulOrder or
        // deliverFailedOrder; the returned order number is kept for the next request.
        m_iOrderNumStart = m_service.placeGetNextOrder(
                m_cSnmpRemoteAuthoritativeSession, m_orderinfo, false, m_szLastOID,
                this, m_iOrderNumStart );
    }
    
    /* performed when an order successfully completes */
    public void deliverSuccessfulOrder( int iOrderNum, SnmpVarBind vb ) {
        
        int n;
        
        // get current values
        String currentVal = vb.getStringValue();
        // This is the OID the agent actually returned, and it becomes the starting point for the
        // following get-next.
        String nextOID = vb.getName();
        
        /* compare no more characters than the returned OID has */
        int compareLength = TN3270_PREF.length();
        // Clamping keeps substring from throwing when the agent returns an OID shorter than the
        // prefix; such an OID then differs from the prefix and ends the walk.
        if ( nextOID.length() < TN3270_PREF.length() ) {
            compareLength = nextOID.length();
        }
        
        String doStop = nextOID.substring( 0, compareLength );
        
        /* if the returned OID has left the TN3270 table, stop */
        if ( utilityLocaleBundle.compareTo( doStop, TN3270_PREF ) != 0 ) {
            // This branch and a failed order are the only paths that stop waitForOrder; no further
            // request is placed here.
            gotEnd = true;
        }
        /* else store the value and request the next OID */
        else {
            gotOne = true;
            m_szLastOID[ 0 ] = nextOID; // set last test OID
            // The next request goes out before this reply's value is stored, so the round-trip
            // overlaps the parsing below; the vectors are appended from this callback.
            getNext();
            
            // Example: the prefix is 26 characters long, so for "1.3.6.1.4.1.9.9.54.1.1.1.1.3.5"
            // the search starts at position 27 and n lands on the dot after "3". entry is "3"
            // (maxLUs), and the text after n, "5", is the row suffix.
            n = nextOID.indexOf( ".", TN3270_PREF.length() + 1 );
            
            String entry = nextOID.substring( TN3270_PREF.length() + 1, n );
            
            int entryNo = Integer.parseInt( entry );
            
            switch( entryNo ) {
            case TN3270_CPUCARD:
                cpuCard.addElement( currentVal );
            break;
            
            case TN3270_MAXLUS:
                maxLUs.addElement( currentVal );
            break;
            
            case TN3270_LUSINUSE:
                lusInUse.addElement( currentVal );
            break;
            
            case TN3270_STARTUPTIME:
                // Start-up time arrives as a count of timer ticks and is turned into text here; a
                // non-numeric value makes parseLong throw NumberFormatException out of this
                // callback.
                long SUpTime = Long.parseLong( currentVal );
                currentVal = SnmpFunctions.convertTimerTics( SUpTime );
                startUpTime.addElement( currentVal );
            break;
            
            case TN3270_TCPPORT:
                tcpPort.addElement( currentVal );
            break;
            
            case TN3270_IDLETIMEOUT:
                idleTimeout.addElement( currentVal );
            break;
            
            case TN3270_KEEPALIVE:
                keepAlive.addElement( currentVal );
            break;
            
            case TN3270_ONUNBIND:
                // Values 1 and 2 map to localized labels and any other value maps to the "unknown"
                // label, so this vector and the two below hold resource text rather than raw agent
                // values.
                if ( utilityLocaleBundle.compareTo( currentVal, "1" ) == 0 ) {
                    onUnBind.addElement( ( String ) resourceTable.get( "keep" ) );
                }
                else if ( utilityLocaleBundle.compareTo( currentVal, "2" ) == 0 ) {
                    onUnBind.addElement( ( String ) resourceTable.get( "disconnect" ) );
                }
                else {
                    onUnBind.addElement( ( String ) resourceTable.get( "unknown" ) );
                }
            break;
            
            case TN3270_GENPOOL:
                if ( utilityLocaleBundle.compareTo( currentVal, "1" ) == 0 ) {
                    genericPool
                            .addElement( ( String ) resourceTable.get( "permit" ) );
                }
                else if ( utilityLocaleBundle.compareTo( currentVal, "2" ) == 0 ) {
                    genericPool.addElement( ( String ) resourceTable.get( "deny" ) );
                }
                else {
                    genericPool.addElement( ( String ) resourceTable.get( "unknown" ) );
                }
            break;
            
            case TN3270_TIMEMARK:
                if ( utilityLocaleBundle.compareTo( currentVal, "1" ) == 0 ) {
                    timeMark.addElement( ( String ) resourceTable.get( "yes" ) );
                }
                else if ( utilityLocaleBundle.compareTo( currentVal, "2" ) == 0 ) {
                    timeMark.addElement( ( String ) resourceTable.get( "no" ) );
                }
                else {
                    timeMark.addElement( ( String ) resourceTable.get( "unknown" ) );
                }
            break;
            
            case TN3270_RUNTIME:
                runningTime.addElement( currentVal );
                /* the row index is the OID suffix after the column number */
                String cur3270 = nextOID.substring( n + 1, nextOID.length() );
                index.addElement( cur3270 );
            break;
            
            }
        }
    }
    
    /* performed when an order fails */
    public void deliverFailedOrder( int iOrderNum, int iErrorStatus ) {
        
        switch( iErrorStatus ) {
        // Status 112 goes to the timeout message; every other status goes to the generic message
        // together with the order number and the last OID requested.
        case 112:
            CErrors.snmpTimeoutError( errors, SnmpConstants.errorIDToString( iErrorStatus ) );
        break;
        
        default:
            CErrors.snmpError( errors, SnmpConstants.errorIDToString( iErrorStatus ), iOrderNum,
                    m_szLastOID[ 0 ] );
        }
        
        // Any failure ends the walk, and getMib then discards the rows already gathered and shows
        // the error page.
        gotErr = true;
    }
    
    /* wait until an order completes */
    void waitForOrder() {
        // Places only the first request; later requests are chained from deliverSuccessfulOrder,
        // so this method merely waits.
        getNext();
        
        for( ;; ) {
            try {
                // Polls every 200 ms until a callback sets gotErr or gotEnd. The loop has no limit
                // of its own, so it ends only through those callbacks, including a failure
                // reported by the service.
                while( ( !gotErr ) && ( !gotEnd ) ) {
                    Thread.currentThread();
                    Thread.sleep( 200 );
                }
                break;
            } catch ( InterruptedException e ) {
                System.err.println( "EXCEPTION: " + e.getMessage() );
                System.err.flush();
            }
        }
    }
    
    /* gets the requested MIB data and displays it */
    public StringBuffer getMib() {
        StringBuffer page = new StringBuffer();
        
        /* get data now */
        if ( !gotErr ) {
            // Skipped when init has already failed, because the session may not exist then.
            waitForOrder();
        }
        
        /* vector position */
        int k = 0;
        
        /* always check for errors */
        if ( !gotErr ) {
            /* grab vector elements */
            Enumeration vectEnum = maxLUs.elements();
            
            /* check if we got data */
            if ( gotOne ) {
                CFunctions.getCurrentTime();
                /* display data */
                Menu.setupSNMP( response, host, session, title, "SNMP.00.", false,
                        false, "", page );
                
                // Header cells are appended in the same order as the data cells of each row below;
                // changing one order requires changing the other.
                page.append( "<center><br><table cellspacing=0 cellpadding=3 border=2>" );
                /* print column labels */
                page.append( "<th><small>"
                        + ( String ) resourceTable.get( "index" ) + "</small></th>" );
                page.append( "<th><small>"
                        + ( String ) resourceTable.get( "cpuCard" ) + "</small></th>" );
                page.append( "<th><small>"
                        + ( String ) resourceTable.get( "maxLUs" ) + "</small></th>" );
                page.append( "<th><small>"
                        + ( String ) resourceTable.get( "lusInUse" ) + "</small></th>" );
                page.append( "<th><small>"
                        + ( String ) resourceTable.get( "startUpTime" ) + "</small></th>" );
                page.append( "<th><small>"
                        + ( String ) resourceTable.get( "tcpPort" ) + "</small></th>" );
                page.append( "<th><small>"
                        + ( String ) resourceTable.get( "idleTimeout" ) + "</small></th>" );
                page.append( "<th><small>"
                        + ( String ) resourceTable.get( "keepAlive" ) + "</small></th>" );
                page.append( "<th><small>"
                        + ( String ) resourceTable.get( "onUnBind" ) + "</small></th>" );
                page.append( "<th><small>"
                        + ( String ) resourceTable.get( "genericPool" ) + "</small></th>" );
                page.append( "<th><small>"
                        + ( String ) resourceTable.get( "timeMark" ) + "</small></th>" );
                page.append( "<th><small>"
                        + ( String ) resourceTable.get( "runningTime" ) + "</small></th>" );
                
                page.append( "<tr>" );
                
                /* process each entry, printing out each column */
                while( vectEnum.hasMoreElements() ) {
                    // one row per maxLUs entry; columns are read by position k
                	vectEnum.nextElement();
                    
                    // print out column data
                    try {
                        // Each parameter is URL-encoded first, and the whole link is then
                        // HTML-escaped for the href attribute, so the "&" separators become
                        // "&amp;" in the markup and the browser decodes them back.
                        String link = "DoHyperMib?Host=" + encodeParam( host )
                                + "&Community=" + encodeParam( community )
                                + "&MIB=CiscoTN3270PU"
                                + "&Tn3270Index=" + encodeParam( index.elementAt( k ) )
                                + "&HostName=" + encodeParam( hostName );
                        // The visible index text goes through localizeDouble, so a suffix like
                        // "1234" may show as "1,234" in a US locale, while the link carries the
                        // raw value.
                        page.append( "<td><a href=\"" + escapeHtml( link )
                                + "\">" + "<small>"
                                + escapeHtml( localizeDouble( ( String ) index.elementAt( k ) ) )
                                + "</A></small></td>" );
                    } catch ( ArrayIndexOutOfBoundsException e ) {
                        page.append( "<td> </td>" );
                        page.append( "<td>&nbsp;</td>" );
                    }
                    
                    try {
                    // Every cell reads position k of its own vector. When a vector is shorter than
                    // maxLUs, elementAt throws ArrayIndexOutOfBoundsException, which is caught to
                    // print an empty cell, so rows with missing columns still line up.
                    page.append( "<td><small>"
                        + escapeHtml( cpuCard.elementAt( k ) ) + "</small></td>" );
                    } catch ( ArrayIndexOutOfBoundsException e ) {
                        page.append( "<td>&nbsp;</td>" );
                    }
                    
                    try {
                        page.append( "<td><small>"
                                + escapeHtml( localizeDouble( maxLUs.elementAt( k )
                                        .toString() ) ) + "</small></td>" );
                    } catch ( ArrayIndexOutOfBoundsException e ) {
                        page.append( "<td>&nbsp;</td>" );
                    }
                    
                    try {
                        page.append( "<td><small>"
                                + escapeHtml( localizeDouble( lusInUse.elementAt( k )
                                        .toString() ) ) + "</small></td>" );
                    } catch ( ArrayIndexOutOfBoundsException e ) {
                        page.append( "<td>&nbsp;</td>" );
                    }
                    
                    try {
                        // The start-up text produced in deliverSuccessfulOrder is split into days
                        // and time, and localized, by decodeDate.
                        page.append( "<td><small>"
                                + escapeHtml( decodeDate( ( String ) startUpTime.elementAt( k ) ) )
                                + "</small></td>" );
                    } catch ( ArrayIndexOutOfBoundsException e ) {
                        page.append( "<td>&nbsp;</td>" );
                    }
                    
                    try {
                        page
                                .append( "<td><small>"
                                        + escapeHtml( tcpPort.elementAt( k ) ) + "</small></td>" );
                    } catch ( ArrayIndexOutOfBoundsException e ) {
                        page.append( "<td>&nbsp;</td>" );
                    }
                    
                    try {
                        page
                                .append( "<td><small>"
                                        + escapeHtml( localizeDouble( ( String ) idleTimeout
                                                .elementAt( k ) ) ) + "</small></td>" );
                    } catch ( ArrayIndexOutOfBoundsException e ) {
                        page.append( "<td>&nbsp;</td>" );
                    }
                    
                    try {
                        page
                                .append( "<td><small>"
                                        + escapeHtml( localizeDouble( ( String ) keepAlive
                                                .elementAt( k ) ) ) + "</small></td>" );
                    } catch ( ArrayIndexOutOfBoundsException e ) {
                        page.append( "<td>&nbsp;</td>" );
                    }
                    
                    try {
                        // This vector and the two that follow hold labels from the resource table,
                        // and they are appended without escapeHtml.
                        page
                                .append( "<td><small>"
                                        + onUnBind.elementAt( k ) + "</small></td>" );
                    } catch ( ArrayIndexOutOfBoundsException e ) {
                        page.append( "<td>&nbsp;</td>" );
                    }
                    
                    try {
                        page.append( "<td><small>"
                                + genericPool.elementAt( k ) + "</small></td>" );
                    } catch ( ArrayIndexOutOfBoundsException e ) {
                        page.append( "<td>&nbsp;</td>" );
                    }
                    
                    try {
                        page
                                .append( "<td><small>"
                                        + timeMark.elementAt( k ) + "</small></td>" );
                    } catch ( ArrayIndexOutOfBoundsException e ) {
                        page.append( "<td>&nbsp;</td>" );
                    }
                    
                    try {
                        page.append( "<td><small>"
                                + escapeHtml( localizeDouble( ( String ) runningTime
                                        .elementAt( k ) ) ) + "</small></td>" );
                    } catch ( ArrayIndexOutOfBoundsException e ) {
                        page.append( "<td>&nbsp;</td>" );
                    }
                    
                    // k advances once per maxLUs element, so maxLUs alone decides how many rows
                    // appear.
                    k++;
                    page.append( "</tr>" );
                }
                
                page.append( "</table></center>" );
            }
            /* if no data, tell user */
            else {
                // Reached when the walk ended without a single value inside the table, for example
                // when the agent has no TN3270 rows; the page then shows this as an error.
                CErrors.noMibDataFound( errors );
                gotErr = true;
            }
        }
        
        /* if there was an error, show it */
        if ( gotErr ) {
            // Replaces any partial page built above, so the error page never contains table
            // markup.
            page = new StringBuffer ( "<html><body>" );
            
            /* setup menu page and titles */
            Menu.setupSNMP( response, null, session, title, "SNMP.", false, false, null, page );
            
            // errors[0] and errors[1] were filled by whichever CErrors helper recorded the
            // failure, either in init, in deliverFailedOrder or just above.
            page.append( CErrors.formatError( errors[ 0 ], errors[ 1 ], "300",
                    company ) );
        }
        
        /* clean up resources */
        cleanUpResources();
         
           // By this point cleanUpResources has set host, community and session to null and
           // cleared the vectors, so a second getMib on this instance would start from that state.
           return page;
    }
    
    /* escapes text for inclusion in HTML content and attribute values */
    private static String escapeHtml( Object value ) {
        // String.valueOf turns null into the text "null", so a missing value prints that text
        // instead of throwing.
        String text = String.valueOf( value );
        StringBuffer out = new StringBuffer( text.length() );
        for ( int i = 0; i < text.length(); i++ ) {
            char c = text.charAt( i );
            switch( c ) {
            // The five replaced characters are those that end text content or a quoted attribute,
            // so the result works in element content and in single- or double-quoted attributes;
            // for example, "a<b" becomes "a&lt;b".
            case '&': out.append( "&amp;" ); break;
            case '<': out.append( "&lt;" ); break;
            case '>': out.append( "&gt;" ); break;
            case '"': out.append( "&quot;" ); break;
            case '\'': out.append( "&#39;" ); break;
            default: out.append( c );
            }
        }
        return out.toString();
    }
    
    /* encodes a value for use as a URL query parameter */
    private static String encodeParam( Object value ) {
        try {
            // Every Java platform must support UTF-8, so the fallback that returns the raw text is
            // not expected to run; spaces become "+" and reserved characters become percent
            // escapes.
            return URLEncoder.encode( String.valueOf( value ), "UTF-8" );
        } catch ( UnsupportedEncodingException e ) {
            return String.valueOf( value );
        }
    }
    
    /* cleans up class resources */
    void cleanUpResources() {
        // Clears the twelve column vectors that the rendering loop reads, so this must run only
        // after the page is complete.
        CFunctions.cleanUpVector( index );
        CFunctions.cleanUpVector( cpuCard );
        CFunctions.cleanUpVector( maxLUs );
        CFunctions.cleanUpVector( lusInUse );
        CFunctions.cleanUpVector( startUpTime );
        CFunctions.cleanUpVector( tcpPort );
        CFunctions.cleanUpVector( idleTimeout );
        CFunctions.cleanUpVector( keepAlive );
        CFunctions.cleanUpVector( onUnBind );
        CFunctions.cleanUpVector( genericPool );
        CFunctions.cleanUpVector( timeMark );
        CFunctions.cleanUpVector( runningTime );
        
        CFunctions.cleanUpArr( errors );
        CFunctions.cleanUpArr( m_szLastOID );
        CFunctions.cleanUpArr( labels );
        
        // Only these three fields are set to null; company, response and hostName keep their
        // values.
        host = null;
        community = null;
        session = null;
    }
    
    /**
	 * Decodes and localizes uptime strings. These strings come in the format
	 * of: X days, HH:MM:SS and are displayed with localized labels for "day"
	 * and "days".
	 * 1) Chop off first half of string before "day" and after to get day string
	 * 2) Format day string according to the default locale 3) display: day
	 * string day localized string(either " day " or " days ") time string
	 * 
	 */
    public String decodeDate( String strDate ) {
        // The formatter uses the bundle's locale, so the day count follows the same locale as the
        // "day" and "days" labels.
        NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());
        String returnString = "";
        String numOfDays = null;
        boolean manyDays = false;
        int iNumOfDays = 0;
        
        /* time string is always after last indexed days/day portion of string */
        String time = strDate;
        
        try {
            
            /* check if: day or days */
            int index = strDate.indexOf( "days" );
            
            /* time portion follows "days " */
            if ( index != -1 ) {
                // Skips "days" plus one more character. For "3 days, 04:05:06", index is 2 and
                // time becomes " 04:05:06": the comma is dropped and the space is kept. "days" is
                // searched first because "day" also matches inside it.
                time = strDate.substring( index + 5 );
            } else {
                /* check for day */
                index = strDate.indexOf( "day" );
                
                /* time portion follows "day " */
                if ( index != -1 ) {
                    // For "1 day, 02:00:00", index is 2 and index + 4 = 6 skips "day,", leaving "
                    // 02:00:00".
                    time = strDate.substring( index + 4 );
                }
            }
            
            /* index is the day portion of our string ... get it */
            if ( index != -1 ) {
                // The text before the word is the count. It is trimmed and must parse as an int;
                // otherwise the exception makes the method return strDate unchanged.
                numOfDays = strDate.substring( 0, index );
                numOfDays = numOfDays.trim();
                
                if ( numOfDays.length() != 0 ) {
                    /* format day string */
                    iNumOfDays = Integer.parseInt( numOfDays );
                    // Only counts above 1 take the plural label, so 0 and 1 both use "day". For "3
                    // days, 04:05:06" the result is "3", the "days" label, then " 04:05:06", with
                    // two spaces before the time.
                    if ( iNumOfDays > 1 ) {
                        manyDays = true;
                    }
                    // The count is formatted for the locale; for example, 1500 becomes "1,500" in
                    // a US locale.
                    numOfDays = numberFormatter.format( iNumOfDays );
                }
            }
            
            /* display date strings differently */
            if ( ( numOfDays != null ) && ( manyDays ) ) {
                returnString = numOfDays + " "
                        + ( String ) resourceTable.get( "days" ) + " ";
            } else if ( ( numOfDays != null ) && ( !manyDays ) ) {
                returnString = numOfDays + " "
                        + ( String ) resourceTable.get( "day" ) + " ";
            }
            
            /* complete string */
            returnString += time;
        } catch ( Exception e ) {
            // Any failure, including a null strDate making indexOf throw, returns the input as
            // given.
            return ( strDate );
        }
        
        // When the text contains no "day", numOfDays stays null and the result is just the
        // original text, for example "04:05:06".
        return ( returnString );
    }
    
    /**
	 * This method localizes double-types by changing the number format with
	 * respect to the format used for the current locale (ex. - in the US the
	 * numeric grouping separator is a comma, in Denmark its a period).
	 * 
	 */
    public String localizeDouble( String strDouble ) {
        // Uses the same locale-bound formatter as decodeDate.
        NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());
        String localDouble = "";
        
        try {
            // Any text that parseDouble accepts is reformatted; for example, "1234" becomes
            // "1,234" in a US locale. NumberFormat keeps at most three fraction digits by default,
            // so "0.12345" becomes "0.123".
            double dbl = Double.parseDouble( strDouble );
            
            localDouble = numberFormatter.format( dbl );
        } catch ( Exception e ) {
            // Non-numeric or null input is returned unchanged, so labels and free text pass
            // through as they are.
            localDouble = strDouble;
        }
        
        return ( localDouble );
    }
}
