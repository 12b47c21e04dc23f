/*
 * Walks the interface table of one SNMP agent and renders it as an HTML page of three tables, with
 * optional trend graphs. The constructor runs init, which opens a remote session on port 161 with
 * the community string and prepares graph names and trend keys. getInterface calls waitForOrder,
 * which places the first get-next order and polls until deliverSuccessfulOrder or
 * deliverFailedOrder sets gotEnd or gotErr. Each successful reply places the next order and
 * appends its value to the vector for its column. After the walk, fillAllVectors pads every vector
 * to the highest index seen, and getInterface reads all vectors at the same row position to build
 * the tables and graphs, or builds an error page if any step failed.
 */
package com.melbedex.snmp.mib.pub;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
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
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *
 * This Class handles Interface MIB.
 */


public class InterfaceMib implements SnmpCustomer {
    /**
     * Shared by every instance: the bundle below is built over this table and the two resource
     * names, and every localized label in this class is looked up from the table by key.
     */
    private static Hashtable resourceTable = new Hashtable ();
    private static String[] propsFiles = {"resources.com.melbedex.snmp.SNMPPublicMib", "Images"};
    private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle (resourceTable, propsFiles);

    /**
     * Static fields initialize in textual order, so title is read only after the bundle has been
     * constructed with the table; moving this line above the bundle would read the table before
     * the bundle has run.
     */
    private static String title = (String)resourceTable.get("interfaceMibTitle");

    /**
     * Every OID in the walk starts with this prefix, and a reply outside it ends the walk. The
     * text after the prefix is a dot, the column number, another dot and the interface index.
     */
    private static final String INTERPREFIX = "1.3.6.1.2.1.2.2.1";
    /**
     * Column numbers the reply handler dispatches on. A column with no constant here has no case
     * in the switch, so its replies still advance the walk but store nothing.
     */
    private static final int INTERINDEX = 1;
    private static final int INTERDESCR  = 2;
    private static final int INTERTYPE = 3;
    private static final int INTERMTU = 4;
    private static final int INTERSPEED = 5;
    private static final int INTERADMINSTATUS = 7;
    private static final int INTEROPERSTATUS = 8;
    private static final int INTERLASTCHG = 9;
    private static final int INTERINOCTETS  = 10;
    private static final int INTERUCASTPACKETS  = 11;
    private static final int INTERNUCASTPACKETS = 12;
    private static final int INTERINDISCARDS = 13;
    private static final int INTERINERRORS = 14;
    private static final int INTERUNKPROTOS = 15;
    private static final int INTEROUTOCTETS = 16;
    private static final int INTEROUTUCASTPACKETS = 17;
    private static final int INTEROUTNUCASTPACKETS = 18;
    private static final int INTEROUTDISCARDS = 19;
    private static final int INTEROUTERRORS = 20;
    private static final int INTEROUTQLEN = 21;
    private static final int INTERIFOID = 22;

    /**
     * The service, session and order settings are set up in init, and getNext uses them for every
     * order it places.
     */
    public SnmpService m_service;
    public SnmpServiceConfiguration m_serviceConfiguration;
    public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
    public SnmpOrderInfo m_orderinfo;

    /**
     * Holds the order number returned by the last placed order, which getNext passes back in when
     * it places the next one.
     */
    public int m_iOrderNumStart;
    public int m_iOrderNumStart1;
    public int m_recd;

    public String[] m_szLastOID = null;
    public String[] m_szFirstOID = null;

    /**
     * Trend key stems for the twelve counters. init appends an interface index to each one to
     * build parmList, and the reply handler uses the same stem plus index as its trend and change
     * key.
     */
    public String[] savedName = null;
    public String[] parmList = null;
    public String[] graphName = null;
    public String[] hideName = null;
    public String[] graphLegend = null;
    public String[] graphValueTitle = null;
    /**
     * One row per graph slot (0 to 6, in graphName order); within a row, the column is the
     * numGraphed position of the interface.
     */
    public String[][] graphValueList = null;
    public String[] graphLabel = null;



    private String host = null;
    private String[] errors = null;
    private String community = null;
    private String doChanges = null;
    private String doGraphs = null;
    private String graphsOnTop = null;
    private String company = null;
    private HttpSession session = null;
    private HttpServletResponse response = null;

    /**
     * Set by init or by the callbacks and polled by waitForOrder. Either flag ends the wait, and
     * gotErr also makes getInterface return the error page.
     */
    private boolean gotErr = false;
    private boolean gotEnd = false;
    /**
     * Counts replies that fell inside the interface table; getInterface reports no data when it is
     * still 0.
     */
    private int numDone;

    /**
     * Two-element output filled by getTrendValue: the label goes in element 0 and the graph value
     * in element 1. It is reused for every reply.
     */
    private String[] valueLabel = null;
    private String[] seriesLabels = null;
    /**
     * Return value of getTrendValue for each graph slot, later passed to getMultSeriesGraph as
     * that graph's count.
     */
    private int[] numInGraph = null;
    /**
     * Filled by getAllHiddenReports and checked by hideGraph; it holds up to 100 entries.
     */
    private String[] hidden = null;

  /**
   * One vector per table column. Each holds one string per interface row in index order, padded
   * where the agent skipped an index, so position k means the same interface in every vector.
   */
  private Vector index = null;
  private Vector descr = null;
  private Vector type = null;
  private Vector mtu = null;
  private Vector speed = null;
  private Vector physAddr = null;
  private Vector adminStatus = null;
  private Vector operStatus = null;
  private Vector lastChg = null;
  private Vector inOctets = null;
  private Vector uCastPackets = null;
  private Vector nUCastPackets = null;
  private Vector inDiscards = null;
  private Vector inErrors = null;
  private Vector unkProtos = null;
  private Vector outOctets = null;
  private Vector outUCastPackets = null;
  private Vector outnUCastPackets = null;
  private Vector outDiscards = null;
  private Vector outErrors = null;
  private Vector outQLen = null;
  private Vector ifOID = null;
    /**
     * prevIndex is the index of the last reply in the column currently being walked; maxIndex is
     * the highest index seen in any column.
     */
    private int prevIndex = 0;
    private int maxIndex = 0;

    /**
     * Graph values for the seven graphed counters. Each is appended and padded together with its
     * counter vector, so the positions match.
     */
    private Vector inOctetsGraphValues = null;
    private Vector outOctetsGraphValues = null;
    private Vector inDiscardsGraphValues = null;
    private Vector outDiscardsGraphValues = null;
    private Vector inErrorsGraphValues = null;
    private Vector outErrorsGraphValues = null;
    private Vector outQLenGraphValues = null;



 /**
  * Stores the request settings, then runs init at once, so the SNMP session is opened during
  * construction. The HTTP session must carry a Company attribute, because toString is called on it
  * directly.
  */
 public InterfaceMib (HttpServletResponse response, String host, String community, HttpSession session, String doChanges, String doGraphs, String graphsOnTop) {
    this.host = host;
    this.community = community;
    this.session = session;
    this.response = response;
    this.response = response;
    this.company = session.getAttribute("Company").toString();
    this.doChanges = doChanges;
    this.doGraphs = doGraphs;
    this.graphsOnTop = graphsOnTop;

    init();
 }

  /**
   * Prepares one walk. It reads timeout and retry settings, opens the remote session, sets the
   * walk's starting OID, allocates every array and vector, and builds the trend key list handed to
   * checkRemoveOldTrend. Calling it again replaces all of this state and opens a new session.
   */
  public void init() {
     int timeOutValue = 30;
     int numOfRetries = 3;
      try {
      // If either attribute is missing or not an integer, the exception is swallowed and defaults
      // apply. The timeout is parsed first, so a valid timeout with a bad retry count keeps the
      // parsed timeout and 3 retries.
      timeOutValue = Integer.parseInt((session.getAttribute("SnmpTimeOutValue")).toString());
      numOfRetries = Integer.parseInt((session.getAttribute("SnmpNumOfRetries")).toString());
      } catch (Exception nfe) {
      }


     errors = new String[2];
     numDone = 0;
    // These timeout and retry values are shared by every get-next order of this walk.
    m_orderinfo  = new SnmpOrderInfo (timeOutValue, numOfRetries, 0L);
    m_recd = 0;


          m_iOrderNumStart = 1;
          m_iOrderNumStart1 = 1;

          try {
          m_service = SnmpLocalInterfaces.getService ();
          SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);
          serviceConfig.setBufferDelay (100);
          CSMSecurityInfo secInfo = new CSMSecurityInfo (community, "");
          SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory ();
          // Failing to open the socket, resolve the host or build the security settings is
          // recorded in errors and sets gotErr. The rest of init still runs, so the arrays exist
          // when getInterface builds the error page, and the walk itself is skipped.
          m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession (host,161,0,secInfo);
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

            // The walk starts from the first column's OID. Each in-table reply overwrites element
            // 0 with the OID just received, so this array is the cursor that the next get-next
            // order starts from.
            m_szLastOID = new String[1];
          m_szLastOID[0] = "1.3.6.1.2.1.2.2.1.1";
          m_szFirstOID = new String[1];
          m_szFirstOID[0] = "ifNumber.0";
           valueLabel = new String[2];

          // Series labels are written at numGraphed positions, so up to 1000 graphed rows fit.
          seriesLabels = new String[1000];
        numInGraph = new int[7];

      hidden = new String[100];
          savedName = new String[12];

          parmList = new String[3600];
          graphName = new String[7];
          hideName = new String[7];
          graphLegend = new String[7];
          graphValueTitle = new String[7];
          graphValueList = new String[7][1000];
          graphLabel = new String[7];

          savedName[0] = "SNMP.InterInOctets";
          savedName[1] = "SNMP.InterInUCast";
          savedName[2] = "SNMP.InterInnUCast";
          savedName[3] = "SNMP.InterInDiscards";
          savedName[4] = "SNMP.InterInErrors";
          savedName[5] = "SNMP.InterInUnkProtos";
          savedName[6] = "SNMP.InterOutOctets";
          savedName[7] = "SNMP.InterOutUCast";
          savedName[8] = "SNMP.InterOutnUCast";
          savedName[9] = "SNMP.InterOutDiscards";
          savedName[10] = "SNMP.InterOutErrors";
          savedName[11] = "SNMP.InterOutQLen";
          // Graph names in slot order. The same names are used for logos, hide checks and graph
          // building, and slots 0 to 6 match numInGraph, graphLabel, graphLegend, graphValueTitle
          // and graphValueList.
          graphName[0] = "1.1.OctetsIn";
          graphName[1] = "1.1.OctetsOut";
          graphName[2] = "1.1.DiscardsIn";
          graphName[3] = "1.1.DiscardsOut";
          graphName[4] = "1.1.ErrorsIn";
          graphName[5] = "1.1.ErrorsOut";
          graphName[6] = "1.1.QueueOut";


          graphLegend[0] = (String)resourceTable.get("octetsIn");
          graphLegend[1] = (String)resourceTable.get("octetsOut");
          graphLegend[2] = (String)resourceTable.get("discardsIn");
          graphLegend[3] = (String)resourceTable.get("discardsOut");
          graphLegend[4] = (String)resourceTable.get("errorsIn");
          graphLegend[5] = (String)resourceTable.get("errorsOut");
          graphLegend[6] = (String)resourceTable.get("queueLengthOut");

          // In and out graphs share an axis title for octets, discards and errors; the queue graph
          // has its own.
          graphValueTitle[0] = (String)resourceTable.get("noOfOctets");
          graphValueTitle[1] = graphValueTitle[0];
          graphValueTitle[2] = (String)resourceTable.get("noOfDiscards");
          graphValueTitle[3] = graphValueTitle[2];
          graphValueTitle[4] = (String)resourceTable.get("noOfErrors");
          graphValueTitle[5] = graphValueTitle[4];
          graphValueTitle[6] = (String)resourceTable.get("noOfPackets");

          index = new Vector ();
          descr = new Vector ();
          type = new Vector ();
          mtu = new Vector ();
          speed = new Vector ();
          physAddr = new Vector ();
          adminStatus = new Vector ();
          operStatus = new Vector ();
          lastChg = new Vector ();
          inOctets = new Vector ();
          uCastPackets = new Vector ();
          nUCastPackets = new Vector ();
          inDiscards = new Vector ();
          inErrors = new Vector ();
          unkProtos = new Vector ();
          outOctets = new Vector ();
          outUCastPackets = new Vector ();
          outnUCastPackets = new Vector ();
          outDiscards = new Vector ();
          outErrors = new Vector ();
          outQLen = new Vector ();
          ifOID = new Vector ();
          inOctetsGraphValues = new Vector ();
          outOctetsGraphValues = new Vector ();
          inDiscardsGraphValues = new Vector ();
          outDiscardsGraphValues = new Vector ();
          inErrorsGraphValues = new Vector ();
          outErrorsGraphValues = new Vector ();
          outQLenGraphValues = new Vector ();
          int p = 0;

          int indexToDo = 0;

          // Builds 12 × 99 × 3 = 3564 names, which fits the 3600 slots. For indexes 1 to 99 of
          // each counter there is a plain, a Last and a LabelLast form. The plain names match the
          // keys the reply handler uses, for example SNMP.InterInOctets3.
          for (int i = 0; i < 12; i++) {
            for (indexToDo = 1; indexToDo < 100; indexToDo++) {
              parmList[p] = savedName[i] + indexToDo;
              p++;
              parmList[p] = savedName[i] + indexToDo + "Last";
              p++;
              parmList[p] = savedName[i] + indexToDo + "LabelLast";
              p++;
            }
          }

          // p ends at 3564, so numParms is 3563: the position of the last filled entry, not the
          // count.
          int numParms = p - 1;
         GFunctions.checkRemoveOldTrend("SNMP.Address", host, parmList, numParms, session );


         }



  /**
   * Pads each column vector up to maxIndex after the walk, so a column that ended early still has
   * an entry at every row position getInterface reads. Each call passes gap+1, one more than the
   * number of missing positions. This matches the reply handler, where curIndex - prevIndex is
   * also one more than the skipped count. For example, with maxIndex 5 and descr holding 3
   * entries, gap is 2 and the helper receives 3. A graphed counter pads its graph vector by the
   * same amount, based on the counter vector's size.
   */
  void fillAllVectors () {

    int gap = 0;
              int len = maxIndex;
              len = index.size ();
              gap = maxIndex - len;
              if (gap > 0) {
                CFunctions.fillGapWIndex (index, gap+1, len-1);
              }
              len = descr.size ();
              gap = maxIndex - len;
              if (gap > 0) {
                CFunctions.fillGap (descr, gap+1);
              }
              len = type.size ();
              gap = maxIndex - len;
              if (gap > 0) {
                CFunctions.fillGap (type, gap+1);
              }
              len = mtu.size ();
              gap = maxIndex - len;
              if (gap > 0) {
                CFunctions.fillGapWZeroStr (mtu, gap+1);
              }
              len = speed.size ();
              gap = maxIndex - len;
              if (gap > 0) {
                CFunctions.fillGapWZeroStr (speed, gap+1);
              }
              len = physAddr.size ();
              gap = maxIndex - len;
              if (gap > 0) {
                CFunctions.fillGapWZeroStr (physAddr, gap+1);
              }
              len = adminStatus.size ();
              gap = maxIndex - len;
              if (gap > 0) {
                CFunctions.fillGapWZeroStr (adminStatus, gap+1);
              }
              len = operStatus.size ();
              gap = maxIndex - len;
              if (gap > 0) {
                CFunctions.fillGapWZeroStr (operStatus, gap+1);
              }
              len = lastChg.size ();
              gap = maxIndex - len;
              if (gap > 0) {
                CFunctions.fillGapWZeroStr (lastChg, gap+1);
              }
              len = inOctets.size ();
              gap = maxIndex - len;
              if (gap > 0) {
                CFunctions.fillGapWZeroStr (inOctets, gap+1);
              }
              len = uCastPackets.size ();
              gap = maxIndex - len;
              if (gap > 0) {
                CFunctions.fillGapWZeroStr (uCastPackets, gap+1);
              }
              len = nUCastPackets.size ();
              gap = maxIndex - len;
              if (gap > 0) {
                CFunctions.fillGapWZeroStr (nUCastPackets, gap+1);
              }
              len = inDiscards.size ();
              gap = maxIndex - len;
              if (gap > 0) {
                CFunctions.fillGapWZeroStr (inDiscards, gap+1);
                CFunctions.fillGapWZeroStr (inDiscardsGraphValues, gap+1);
              }
              len = inErrors.size ();
              gap = maxIndex - len;
              if (gap > 0) {
                CFunctions.fillGapWZeroStr (inErrors, gap+1);
                CFunctions.fillGapWZeroStr (inErrorsGraphValues, gap+1);
              }
              len = unkProtos.size ();
              gap = maxIndex - len;
              if (gap > 0) {
                CFunctions.fillGapWZeroStr (unkProtos, gap+1);
              }
              len = outOctets.size ();
              gap = maxIndex - len;
              if (gap > 0) {
                CFunctions.fillGapWZeroStr (outOctets, gap+1);
                CFunctions.fillGapWZeroStr (outOctetsGraphValues, gap+1);
              }
              len = outUCastPackets.size ();
              gap = maxIndex - len;
              if (gap > 0) {
                CFunctions.fillGapWZeroStr (outUCastPackets, gap+1);
              }
              len = outnUCastPackets.size ();
              gap = maxIndex - len;
              if (gap > 0) {
                CFunctions.fillGapWZeroStr (outnUCastPackets, gap+1);
              }
              len = outDiscards.size ();
              gap = maxIndex - len;
              if (gap > 0) {
                CFunctions.fillGapWZeroStr (outDiscards, gap+1);
                CFunctions.fillGapWZeroStr (outDiscardsGraphValues, gap+1);
              }
              len = outErrors.size ();
              gap = maxIndex - len;
              if (gap > 0) {
                CFunctions.fillGapWZeroStr (outErrors, gap+1);
                CFunctions.fillGapWZeroStr (outErrorsGraphValues, gap+1);
              }
              len = outQLen.size ();
              gap = maxIndex - len;
              if (gap > 0) {
                CFunctions.fillGapWZeroStr (outQLen, gap+1);
                CFunctions.fillGapWZeroStr (outQLenGraphValues, gap+1);
              }
              len = ifOID.size ();
              gap = maxIndex - len;
              if (gap > 0) {
                CFunctions.fillGap (ifOID, gap+1);
              }
    }


  /**
   * Places one get-next order for the OID in m_szLastOID[0], with this object as the customer
   * whose deliver methods receive the reply. The order number returned is kept and passed back in
   * as the start for the next order.
   */
  public void getNext()
  {
    m_iOrderNumStart = m_service.placeGetNextOrder (m_cSnmpRemoteAuthoritativeSession,
                                                           m_orderinfo,
                                                           false,
                                                           m_szLastOID,
                                                           this,
                                                          m_iOrderNumStart);
  }

  /**
   * Handles one get-next reply. A name outside the interface table ends the walk through gotEnd.
   * Any other name advances the cursor, places the next order and files the value. Get-next walks
   * column by column (every index of column 1, then column 2, and so on), so replies fill one
   * vector at a time. That is why the shared prevIndex is reset whenever the target vector is
   * still empty, which marks the first row of a new column.
   */
  public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb) {

    String temp = vb.getName();
    String newtemp = vb.getStringValue();

      // Only the first prefix-length characters are compared. A name shorter than the prefix is
      // compared whole and so can never match, which ends the walk without substring throwing.
      int compareLength = INTERPREFIX.length ();
      if (temp.length () < INTERPREFIX.length ()) {
      compareLength = temp.length ();
      }
      String doStop = temp.substring (0,compareLength);
      if (doStop.compareTo (INTERPREFIX) != 0) {
        gotEnd = true;
      } else {

          // numDone counts only in-table replies, so a walk whose first reply is already outside
          // the table leaves it at 0.
          numDone++;
          m_szLastOID[0] = temp;
          // The next order starts from the OID just stored, and it is placed before this reply's
          // value is filed below.
          getNext();


          // Example: for 1.3.6.1.2.1.2.2.1.10.3 the prefix is 17 characters, and the search from
          // position 18 finds the dot at 20. That gives entry "10" (INTERINOCTETS) and curIndexStr
          // "3".
          int n = temp.indexOf (".", INTERPREFIX.length ()+1);
          String entry = temp.substring (INTERPREFIX.length ()+1, n);
          String curIndexStr = temp.substring (n+1,temp.length ());
          int curIndex = Integer.parseInt (curIndexStr);
          int gap = 1;
          // save keeps the raw value for the trend calls, because newtemp may be replaced by
          // getChanges or by the tick conversion below.
          String save = newtemp;
          int entryNo = Integer.parseInt (entry);
            // Every case follows the same steps: reset prevIndex at the start of a column, compute
            // the gap, raise maxIndex, pad any skipped positions, then append the value.
            switch (entryNo) {
            case INTERINDEX:
              if (index.size () == 0) {
                prevIndex = 0;
              }

              // With indexes 1, 2 and 5 in a column, the reply for 5 gives a gap of 3 (indexes 3
              // and 4 were skipped) and the helper receives 3. A gap of 1 means consecutive
              // indexes, and nothing is padded.
              gap = curIndex - prevIndex;
              // maxIndex is tracked across all columns, so fillAllVectors can pad every vector to
              // the longest column.
              if (curIndex > maxIndex) {
                maxIndex = curIndex;
              }

              if (gap > 1) {
                CFunctions.fillGapWIndex (index, gap, prevIndex);
              }

              index.addElement (newtemp);
            break;

            case INTERDESCR:
              if (descr.size () == 0) {
                prevIndex = 0;
              }

              gap = curIndex - prevIndex;
              if (curIndex > maxIndex) {
                maxIndex = curIndex;
              }
              if (gap > 1) {
                CFunctions.fillGap (descr, gap);
              }

              descr.addElement (newtemp);
            break;

            case INTERTYPE:
              if (type.size () == 0) {
                prevIndex = 0;
              }

              gap = curIndex - prevIndex;
              if (curIndex > maxIndex) {
                maxIndex = curIndex;
              }
              if (gap > 1) {
                CFunctions.fillGap (type, gap);
              }

              type.addElement (newtemp);
            break;

            case INTERMTU:
              if (mtu.size () == 0) {
                prevIndex = 0;
              }

                gap = curIndex - prevIndex;
              if (curIndex > maxIndex) {
                maxIndex = curIndex;
              }
                if (gap > 1) {
                  CFunctions.fillGapWZeroStr (mtu, gap);
                }

              mtu.addElement (newtemp);
            break;

            case INTERSPEED:
              if (speed.size () == 0) {
                prevIndex = 0;
              }

                gap = curIndex - prevIndex;
              if (curIndex > maxIndex) {
                maxIndex = curIndex;
              }
              if (gap > 1) {
                CFunctions.fillGapWZeroStr (speed, gap);
              }

              speed.addElement (newtemp);
            break;

            case INTERADMINSTATUS:
              if (adminStatus.size () == 0) {
                prevIndex = 0;
              }

                gap = curIndex - prevIndex;
              if (curIndex > maxIndex) {
                maxIndex = curIndex;
              }
              if (gap > 1) {
                CFunctions.fillGapWZeroStr (adminStatus, gap);
              }

              adminStatus.addElement (newtemp);
            break;

            case INTEROPERSTATUS:
              if (operStatus.size () == 0) {
                prevIndex = 0;
              }

                gap = curIndex - prevIndex;
              if (curIndex > maxIndex) {
                maxIndex = curIndex;
              }
              if (index.size () == 0) {
                prevIndex = 0;
              }

                gap = curIndex - prevIndex;
              if (gap > 1) {
                CFunctions.fillGapWZeroStr (operStatus, gap);
              }

              operStatus.addElement (newtemp);
            break;

            case INTERLASTCHG:
              if (lastChg.size () == 0) {
                prevIndex = 0;
              }

                gap = curIndex - prevIndex;
              if (curIndex > maxIndex) {
                maxIndex = curIndex;
              }
              if (gap > 1) {
                CFunctions.fillGapWZeroStr (lastChg, gap);
              }
              // A tick count of 0 is stored as "0"; any other count is converted by
              // SnmpFunctions.convertTimerTics. decodeLastChange later reworks that text for
              // display.
              long lstChgLong = Long.parseLong (newtemp);
              if (lstChgLong == 0) {
                newtemp = "0";
              } else {
                newtemp = SnmpFunctions.convertTimerTics (lstChgLong);
              }
              lastChg.addElement (newtemp);
            break;

            case INTERINOCTETS:
              // For graphed counters, the start of a column is detected from the graph-value
              // vector. Both vectors gain one entry per reply and are padded together, so their
              // sizes agree.
              if (inOctetsGraphValues.size () == 0) {
                prevIndex = 0;
              }

                gap = curIndex - prevIndex;
              if (curIndex > maxIndex) {
                maxIndex = curIndex;
              }

              if (gap > 1) {
                CFunctions.fillGapWZeroStr (inOctetsGraphValues, gap);
                CFunctions.fillGapWZeroStr (inOctets, gap);
              }
              // getTrendValue receives the raw value and fills valueLabel: element 0 becomes this
              // graph's label and element 1 the value stored for this row. Its return value is
              // kept in this counter's numInGraph slot.
              numInGraph[0] = GFunctions.getTrendValue ("1.1.OctetsIn", "SNMP.InterInOctets"+(curIndexStr) , save, session, valueLabel, utilityLocaleBundle.compareTo(doChanges,"on") == 0 );
              graphLabel[0] = valueLabel[0];
              inOctetsGraphValues.addElement (valueLabel[1]);
              // With doChanges on, the table shows what getChanges returns for the same key
              // instead of the raw counter. The graph keeps the value from getTrendValue.
              if (utilityLocaleBundle.compareTo(doChanges,"on") == 0 ) {
                newtemp = GFunctions.getChanges ("SNMP.InterInOctets"+(curIndexStr), newtemp, session);
              }
              inOctets.addElement (newtemp);


            break;

            case INTERUCASTPACKETS:
              if (uCastPackets.size () == 0) {
                prevIndex = 0;
              }

                gap = curIndex - prevIndex;
              if (curIndex > maxIndex) {
                maxIndex = curIndex;
              }
              if (gap > 1) {
                CFunctions.fillGapWZeroStr (uCastPackets, gap);
              }

                // Counters without a graph slot still pass through getTrendValue, but its return
                // value and valueLabel are not kept here, so only the table entry is stored.
                GFunctions.getTrendValue ("1.1.UCastIn", "SNMP.InterInUCast"+(curIndexStr) , save, session, valueLabel, utilityLocaleBundle.compareTo(doChanges,"on") == 0 );
                if (utilityLocaleBundle.compareTo(doChanges,"on") == 0 ) {
                  newtemp = GFunctions.getChanges ("SNMP.InterInUCast"+(curIndexStr), newtemp, session);
                }
                uCastPackets.addElement (newtemp);
            break;

            case INTERNUCASTPACKETS:
              if (nUCastPackets.size () == 0) {
                prevIndex = 0;
              }

                gap = curIndex - prevIndex;
              if (curIndex > maxIndex) {
                maxIndex = curIndex;
              }
              if (gap > 1) {
                CFunctions.fillGapWZeroStr (nUCastPackets, gap);
              }

                GFunctions.getTrendValue ("1.1.NonUCastIn", "SNMP.InterInnUCast"+(curIndexStr) , save, session, valueLabel, utilityLocaleBundle.compareTo(doChanges,"on") == 0 );
                if (utilityLocaleBundle.compareTo(doChanges,"on") == 0 ) {
                  newtemp = GFunctions.getChanges ("SNMP.InterInnUCast"+(curIndexStr), newtemp, session);
                }
                nUCastPackets.addElement (newtemp);
            break;

            case INTERINDISCARDS:
              if (inDiscardsGraphValues.size () == 0) {
                prevIndex = 0;
              }

                gap = curIndex - prevIndex;
              if (curIndex > maxIndex) {
                maxIndex = curIndex;
              }

              if (gap > 1) {
                CFunctions.fillGapWZeroStr (inDiscardsGraphValues, gap);
                CFunctions.fillGapWZeroStr (inDiscards, gap);
              }
              numInGraph[2] = GFunctions.getTrendValue ("1.1.DiscardsIn", "SNMP.InterInDiscards"+(curIndexStr) , save, session, valueLabel, utilityLocaleBundle.compareTo(doChanges,"on") == 0 );
              graphLabel[2] = valueLabel[0];
              inDiscardsGraphValues.addElement (valueLabel[1]);
                if (utilityLocaleBundle.compareTo(doChanges,"on") == 0 ) {
                  newtemp = GFunctions.getChanges ("SNMP.InterInDiscards"+(curIndexStr), newtemp, session);
                }
                inDiscards.addElement (newtemp);

            break;

            case INTERINERRORS:
              if (inErrorsGraphValues.size () == 0) {
                prevIndex = 0;
              }

                gap = curIndex - prevIndex;
              if (curIndex > maxIndex) {
                maxIndex = curIndex;
              }

               if (gap > 1) {
                CFunctions.fillGapWZeroStr (inErrorsGraphValues, gap);
                CFunctions.fillGapWZeroStr (inErrors, gap);
              }
              numInGraph[4] = GFunctions.getTrendValue ("1.1.ErrorsIn", "SNMP.InterInErrors"+(curIndexStr) , save, session, valueLabel, doChanges.compareTo("on") == 0 );
              graphLabel[4] = valueLabel[0];
              inErrorsGraphValues.addElement (valueLabel[1]);
              if (utilityLocaleBundle.compareTo(doChanges,"on") == 0 ) {
                newtemp = GFunctions.getChanges ("SNMP.InterInErrors"+(curIndexStr), newtemp, session);
              }
              inErrors.addElement (newtemp);

            break;

            case INTERUNKPROTOS:
              if (unkProtos.size () == 0) {
                prevIndex = 0;
              }

                gap = curIndex - prevIndex;
              if (curIndex > maxIndex) {
                maxIndex = curIndex;
              }
              if (gap > 1) {
                CFunctions.fillGapWZeroStr (unkProtos, gap);
              }

                GFunctions.getTrendValue ("1.1.Octets", "SNMP.InterInUnkProtos"+(curIndexStr) , save, session, valueLabel, utilityLocaleBundle.compareTo(doChanges,"on") == 0 );
              if (utilityLocaleBundle.compareTo(doChanges,"on") == 0 ) {
                newtemp = GFunctions.getChanges ("SNMP.InterInUnkProtos"+(curIndexStr), newtemp, session);
              }
              unkProtos.addElement (newtemp);
            break;

            case INTEROUTOCTETS:
              if (outOctetsGraphValues.size () == 0) {
                prevIndex = 0;
              }

                gap = curIndex - prevIndex;
              if (curIndex > maxIndex) {
                maxIndex = curIndex;
              }

              if (gap > 1) {
                CFunctions.fillGapWZeroStr (outOctetsGraphValues, gap);
                CFunctions.fillGapWZeroStr (outOctets, gap);
              }

              numInGraph[1] = GFunctions.getTrendValue ("1.1.OctetsOut", "SNMP.InterOutOctets"+(curIndexStr) , save, session, valueLabel, utilityLocaleBundle.compareTo(doChanges,"on") == 0 );
              graphLabel[1] = valueLabel[0];
              outOctetsGraphValues.addElement (valueLabel[1]);
              if (utilityLocaleBundle.compareTo(doChanges,"on") == 0 ) {
                newtemp = GFunctions.getChanges ("SNMP.InterOutOctets"+(curIndexStr), newtemp, session);
              }
              outOctets.addElement (newtemp);
            break;

            case INTEROUTUCASTPACKETS:
              if (outUCastPackets.size () == 0) {
                prevIndex = 0;
              }

                gap = curIndex - prevIndex;
              if (curIndex > maxIndex) {
                maxIndex = curIndex;
              }
              if (gap > 1) {
                CFunctions.fillGapWZeroStr (outUCastPackets, gap);
              }

                GFunctions.getTrendValue ("1.1.Octets", "SNMP.InterOutUCast"+(curIndexStr) , save, session, valueLabel, utilityLocaleBundle.compareTo(doChanges,"on") == 0 );
              if (utilityLocaleBundle.compareTo(doChanges,"on") == 0 ) {
                newtemp = GFunctions.getChanges ("SNMP.InterOutUCast"+(curIndexStr), newtemp, session);
              }
              outUCastPackets.addElement (newtemp);
            break;

            case INTEROUTNUCASTPACKETS:
              if (outnUCastPackets.size () == 0) {
                prevIndex = 0;
              }

                gap = curIndex - prevIndex;
              if (curIndex > maxIndex) {
                maxIndex = curIndex;
              }
              if (gap > 1) {
                CFunctions.fillGapWZeroStr (outnUCastPackets, gap);
              }

                GFunctions.getTrendValue ("1.1.Octets", "SNMP.InterOutnUCast"+(curIndexStr) , save, session, valueLabel, utilityLocaleBundle.compareTo(doChanges,"on") == 0 );
               if (utilityLocaleBundle.compareTo(doChanges,"on") == 0 ) {
                newtemp = GFunctions.getChanges ("SNMP.InterOutnUCast"+(curIndexStr), newtemp, session);
              }
              outnUCastPackets.addElement (newtemp);
            break;

            case INTEROUTDISCARDS:
              if (outDiscardsGraphValues.size () == 0) {
                prevIndex = 0;
              }

                gap = curIndex - prevIndex;
              if (curIndex > maxIndex) {
                maxIndex = curIndex;
              }

              if (gap > 1) {
                CFunctions.fillGapWZeroStr (outDiscardsGraphValues, gap);
                CFunctions.fillGapWZeroStr (outDiscards, gap);
              }

               numInGraph[3] = GFunctions.getTrendValue ("1.1.DiscardsOut", "SNMP.InterOutDiscards"+(curIndexStr) , save, session, valueLabel, utilityLocaleBundle.compareTo(doChanges,"on") == 0 );
               graphLabel[3] = valueLabel[0];
               outDiscardsGraphValues.addElement (valueLabel[1]);
              if (utilityLocaleBundle.compareTo(doChanges,"on") == 0 ) {
                newtemp = GFunctions.getChanges ("SNMP.InterOutDiscards"+(curIndexStr), newtemp, session);
              }
              outDiscards.addElement (newtemp);
            break;

            case INTEROUTERRORS:
              if (outErrorsGraphValues.size () == 0) {
                prevIndex = 0;
              }

                gap = curIndex - prevIndex;
              if (curIndex > maxIndex) {
                maxIndex = curIndex;
              }

              if (gap > 1) {
                CFunctions.fillGapWZeroStr (outErrorsGraphValues, gap);
                CFunctions.fillGapWZeroStr (outErrors, gap);
              }

               numInGraph[5] = GFunctions.getTrendValue ("1.1.ErrorsOut", "SNMP.InterOutErrors"+(curIndexStr) , save, session, valueLabel, utilityLocaleBundle.compareTo(doChanges,"on") == 0 );
               graphLabel[5] = valueLabel[0];
               outErrorsGraphValues.addElement (valueLabel[1]);
              if (utilityLocaleBundle.compareTo(doChanges,"on") == 0 ) {
                newtemp = GFunctions.getChanges ("SNMP.InterOutErrors"+(curIndexStr), newtemp, session);
              }
              outErrors.addElement (newtemp);
            break;

            case INTEROUTQLEN:
              if (outQLenGraphValues.size () == 0) {
                prevIndex = 0;
              }

                gap = curIndex - prevIndex;
              if (curIndex > maxIndex) {
                maxIndex = curIndex;
              }

              if (gap > 1) {
                CFunctions.fillGapWZeroStr (outQLenGraphValues, gap);
                CFunctions.fillGapWZeroStr (outQLen, gap);
              }

               numInGraph[6] = GFunctions.getTrendValue ("1.1.QueueOut", "SNMP.InterOutQLen"+(curIndexStr) , save, session, valueLabel, utilityLocaleBundle.compareTo(doChanges,"on") == 0 );
               graphLabel[6] = valueLabel[0];
               outQLenGraphValues.addElement (valueLabel[1]);
              if (utilityLocaleBundle.compareTo(doChanges,"on") == 0 ) {
                newtemp = GFunctions.getChanges ("SNMP.InterOutQLen"+(curIndexStr), newtemp, session);
              }
              outQLen.addElement (newtemp);
            break;

            case INTERIFOID:
              if (ifOID.size () == 0) {
                prevIndex = 0;
              }

                gap = curIndex - prevIndex;
              if (curIndex > maxIndex) {
                maxIndex = curIndex;
              }

              if (gap > 1) {
                CFunctions.fillGap (ifOID, gap);
              }
              ifOID.addElement (newtemp);
            break;
            }
            // Recorded after every case, so the next reply in the same column measures its gap
            // from this index.
            prevIndex = curIndex;
      }
  }

  /**
   * Records a failed order in errors and sets gotErr. That stops waitForOrder and makes
   * getInterface replace the page with an error page.
   */
  public void deliverFailedOrder(int iOrderNum, int iErrorStatus) {

  switch (iErrorStatus) {
          // Status 112 is formatted through snmpTimeoutError. Any other status goes through
          // snmpError with the order number and the OID the failed order started from.
          case 112:
               CErrors.snmpTimeoutError (errors, SnmpConstants.errorIDToString (iErrorStatus));
          break;

          default:
              CErrors.snmpError(errors, SnmpConstants.errorIDToString (iErrorStatus), iOrderNum, m_szLastOID[0]);
          break;

   }
    gotErr = true;

    }


  /**
   * Starts the walk with the first get-next order, then checks the two flags every 200 ms. The
   * loop has no limit of its own and returns only after a callback sets gotEnd or gotErr. An
   * interrupt is printed to standard error and polling continues.
   */
  void waitForOrder () {
    getNext();
    while (true) {
      try {
          if (gotErr || gotEnd) {
            return;
          }
          Thread.currentThread().sleep (200);

      } catch (InterruptedException e) {
          System.err.println ("EXCEPTION: " + e.getMessage ());
          System.err.flush ();
      }
    }
  }


 /**
  * Builds the whole response page, running the walk itself first. It is meant to be called once
  * per instance, after construction. On success the page holds the menu, an optional logo, three
  * tables and up to seven graphs, in an order set by graphsOnTop. Any error replaces the page with
  * the menu and a formatted error message. It also writes the row count, row descriptions and
  * graph defaults into the HTTP session.
  */
 public StringBuffer getInterface() {
    NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());

    StringBuffer page = new StringBuffer (2000);
   StringBuffer base = new StringBuffer (250);
   StringBuffer trafficIn = new StringBuffer (250);
   StringBuffer trafficOut = new StringBuffer (250);
   StringBuffer gPage1 = new StringBuffer (250);
    StringBuffer gPage = new StringBuffer (250);
   StringBuffer setuppage = new StringBuffer (250);


  int k = 0;
  page.append("<html><body>");
   // If init already failed to open the session, the walk is skipped and the error page is built
   // at the end.
   if (!gotErr) {
    waitForOrder();
   }
   if (!gotErr) {
  // numDone is 0 when the first reply already fell outside the table; that case leads to the
  // no-data error below.
  if (numDone != 0) {
    // Padding must run before the row loop, which reads every vector at the same position k.
    fillAllVectors ();

    Menu.setupSNMP(response, host, session, title, "1.1",  doGraphs.compareTo("on") == 0, false, "Interface", page);


      page.append(setuppage);

  int i = 0;
  if (utilityLocaleBundle.compareTo(doGraphs,"on") == 0 ) {
  // Appends at most one logo: setting i to 7 ends the loop after the first graph name with a
  // non-empty logo.
  for (i = 0; i < 7; i++) {
     String logo = GFunctions.getLogo (graphName[i], title, session);
    if (logo.length () > 0) {
       page.append (logo);
       i = 7;
    }

  }
  }
  if (utilityLocaleBundle.compareTo(doGraphs,"on") == 0 ) {
    // hideName is filled only when graphs are on, which is also the only case in which the graph
    // loop reads it.
    int numHidden = GFunctions.getAllHiddenReports("1.1", session, hidden);

   for (int u = 0; u < 7; u++) {
     boolean hideIt = GFunctions.hideGraph (graphName[u], numHidden, session, hidden);
     if (hideIt) {
       hideName[u] = "yes";
     } else {
       hideName[u] = "no";
     }
    }
  }

   // Three tables are built row by row. base holds identity and status columns, trafficIn the
   // inbound counters, and trafficOut the outbound counters and ifOID. Each repeats index and
   // description so it can be read on its own.
   base.append ("<center><br><table cellspacing=0 cellpadding=3 border=2>");
   trafficIn.append ("<center><br><table cellspacing=0 cellpadding=3 border=2>");
   trafficIn.append ("<caption align=left><b>" + (String)resourceTable.get("trafficErrorsIn") + "</b></caption>");

   trafficOut.append ("<center><br><table cellspacing=0 cellpadding=3 border=2>");
   trafficOut.append ("<caption align=left><b>" + (String)resourceTable.get("trafficErrorsOut") + "</b></caption>");

   base.append ("<th valign=top><small>" + (String)resourceTable.get("index") + "</small></th>");

   base.append ("<th valign=top><small>"  + (String)resourceTable.get("description") + "</small></th>");
   base.append ("<th valign=top><small>"  + (String)resourceTable.get("type") + "</small></th>");
   base.append ("<th valign=top><small>"  + (String)resourceTable.get("mtu") + "</small></th>");
   base.append ("<th valign=top><small>"  + (String)resourceTable.get("speed") + "</small></th>");
   base.append ("<th valign=top><small>"  + (String)resourceTable.get("adminStatus") + "</small></th>");
   base.append ("<th valign=top><small>"  + (String)resourceTable.get("operStatus") + "</small></th>");
   base.append ("<th valign=top><small>"  + (String)resourceTable.get("lastChange") + "</small></th>");

   trafficIn.append ("<th valign=top><small>"  + (String)resourceTable.get("index") + "</small></th>");

   trafficIn.append ("<th valign=top><small>"  + (String)resourceTable.get("description") + "</small></th>");
   trafficIn.append ("<th valign=top><small>"  + (String)resourceTable.get("inOctets") + "</small></th>");
   trafficIn.append ("<th valign=top><small>"  + (String)resourceTable.get("inUCastPackets") + "</small></th>");
   trafficIn.append ("<th valign=top><small>"  +(String)resourceTable.get("inNUCastPackets") + "</small></th>");
   trafficIn.append ("<th valign=top><small>"  + (String)resourceTable.get("inDiscards") + "</small></th>");
   trafficIn.append ("<th valign=top><small>"  + (String)resourceTable.get("inErrors") + "</small></th>");
   trafficIn.append ("<th valign=top><small>"  +   (String)resourceTable.get("unkProtos") + "</small></th>");

   trafficOut.append ("<th valign=top><small>"  + (String)resourceTable.get("index") + "</small></th>");

   trafficOut.append ("<th valign=top><small>"  + (String)resourceTable.get("description") + "</small></th>");
   trafficOut.append ("<th valign=top><small>"  + (String)resourceTable.get("outOctets") + "</small></th>");
   trafficOut.append ("<th valign=top><small>"  + (String)resourceTable.get("outUCastPackets") + "</small></th>");
   trafficOut.append ("<th valign=top><small>"  + (String)resourceTable.get("outNUCastPackets") + "</small></th>");
   trafficOut.append ("<th valign=top><small>"  + (String)resourceTable.get("outDiscards") + "</small></th>");
   trafficOut.append ("<th valign=top><small>"  + (String)resourceTable.get("outErrors") + "</small></th>");
   trafficOut.append ("<th valign=top><small>"  + (String)resourceTable.get("outQLen") + "</small></th>");
   trafficOut.append ("<th valign=top><small>"  + (String)resourceTable.get("ifOID") + "</small></th>");


  // numGraphed counts the rows chosen for graphs and is the next free position in seriesLabels and
  // in each graphValueList row, so excluded rows leave no holes.
  int numGraphed = 0;
  String wantGraph = "";
 boolean doGraph;

  // Rows are driven by the size of the index vector. A shorter vector makes Vector.elementAt throw
  // ArrayIndexOutOfBoundsException, which the catches turn into an empty cell, or the noResponse
  // text for the description.
  while (k < index.size ()) {
    base.append("<tr>");
    trafficIn.append("<tr>");
    trafficOut.append("<tr>");
    doGraph = true;

    // A row is graphed when its session setting is absent or equal to Yes; any other value
    // excludes it. The key uses the row position k, not the interface index.
    wantGraph = (String)session.getAttribute("SNMP.Inter.descr.Graph." + k);


    if ((wantGraph != null) && (utilityLocaleBundle.compareTo(wantGraph,"Yes") != 0)) {
      doGraph = false;
    }


    // The index is shown locale-formatted when it parses as an integer (1234 becomes 1,234 in an
    // English locale); otherwise the raw string is kept.
    String indexStr = (String)(index.elementAt (k));
    try {
    indexStr = numberFormatter.format (Integer.parseInt(indexStr));
    } catch (Exception e) {
    }
    base.append("<td><small>" + escapeHtml(indexStr) + "</small></td>");

    trafficIn.append("<td><small>" + escapeHtml(indexStr) + "</small></td>");

    trafficOut.append("<td><small>" + escapeHtml(indexStr) + "</small></td>");

    try {
    String descrStr = (String)(descr.elementAt (k));

    base.append("<td><small>" + escapeHtml(descrStr) + "</small></td>");
    trafficIn.append("<td><small>" + escapeHtml(descrStr) + "</small></td>");
    trafficOut.append("<td><small>" + escapeHtml(descrStr) + "</small></td>");

    // The series label is the raw description, written at numGraphed, which advances only at the
    // end of the row.
    if (doGraph) {
      seriesLabels[numGraphed] = descrStr;
    }

    // Stores description-index under row position k. A row whose description is missing is not
    // stored.
    session.setAttribute ("SNMP.Inter.descr." + k, descrStr + "-" + indexStr);

  } catch (ArrayIndexOutOfBoundsException aiobe) {
    base.append("<td><small>" + (String)resourceTable.get("noResponse") + "</small></td>");
    trafficIn.append("<td><small>" + (String)resourceTable.get("noResponse") + "</small></td>");
    trafficOut.append("<td><small>" + (String)resourceTable.get("noResponse") + "</small></td>");
  }

    try {
    // Type and status codes are turned into localized names. The other numeric fields are parsed
    // as double only so they can be formatted with locale grouping.
    String inType = (type.elementAt (k)).toString ();
    String theType = decodeType(Integer.parseInt (inType));
    base.append("<td><small>" + theType + "</small></td>");

    } catch (ArrayIndexOutOfBoundsException aiobe) {
    base.append("<td><small>&nbsp;</small></td>");
    }

    try {
    String strMTU = (mtu.elementAt (k)).toString ();

        double dblMTU = Double.parseDouble(strMTU);

    base.append("<td><small>" + numberFormatter.format (dblMTU) + "</small></td>");
    } catch (ArrayIndexOutOfBoundsException aiobe) {
    base.append("<td><small>&nbsp;</small></td>");
    }

    try {
    String strSpeed = (speed.elementAt (k)).toString ();


        double dblSpeed = Double.parseDouble(strSpeed);

    base.append("<td><small>" + numberFormatter.format (dblSpeed) + "</small></td>");

    } catch (ArrayIndexOutOfBoundsException aiobe) {
    base.append("<td><small>&nbsp;</small></td>");
    }

    try {
    String inCode = (adminStatus.elementAt (k)).toString ();
    String status = decodeStatus (Integer.parseInt(inCode));
    base.append("<td><small>" + status + "</small></td>");
    } catch (ArrayIndexOutOfBoundsException aiobe) {
    base.append("<td><small>&nbsp;</small></td>");
    }

    try {
    String inCode = (operStatus.elementAt (k)).toString ();
    String status = decodeStatus (Integer.parseInt(inCode));
    base.append("<td><small>" + status + "</small></td>");
    } catch (ArrayIndexOutOfBoundsException aiobe) {
    base.append("<td><small>&nbsp;</small></td>");
    }

    try {
    base.append("<td><small>" + decodeLastChange ((String)(lastChg.elementAt (k))) + "</small></td>");
    } catch (ArrayIndexOutOfBoundsException aiobe) {
    base.append("<td><small>&nbsp;</small></td>");
    }


    try {
    String strInOctets = (String)(inOctets.elementAt (k));

        double dblInOctets = Double.parseDouble(strInOctets);

    trafficIn.append("<td><small>" + numberFormatter.format (dblInOctets) + "</small></td>");

    // The graph value is read at the same position k as the counter; the graph vector was appended
    // and padded alongside the counter, so the positions match.
    if (doGraph) {
    graphValueList[0][numGraphed] = (String)inOctetsGraphValues.elementAt (k);
    }

    } catch (ArrayIndexOutOfBoundsException aiobe) {
    trafficIn.append("<td><small>&nbsp;</small></td>");
    }

    try {
    String strUCastPackets = (String)(uCastPackets.elementAt (k));

        double dblUCastPackets = Double.parseDouble(strUCastPackets);

    trafficIn.append("<td><small>" + numberFormatter.format (dblUCastPackets) + "</small></td>");

    } catch (ArrayIndexOutOfBoundsException aiobe) {
    trafficIn.append("<td><small>&nbsp;</small></td>");
    }

    try {
    String strnUCastPackets = (String)(nUCastPackets.elementAt (k));

        double dblnUCastPackets = Double.parseDouble(strnUCastPackets);

    trafficIn.append("<td><small>" + numberFormatter.format (dblnUCastPackets) + "</small></td>");

    } catch (ArrayIndexOutOfBoundsException aiobe) {
    trafficIn.append("<td><small>&nbsp;</small></td>");
    }

    try {
    String strInDiscards = (String)(inDiscards.elementAt (k));

        double dblInDiscards = Double.parseDouble(strInDiscards);

    trafficIn.append("<td><small>" + numberFormatter.format (dblInDiscards) + "</small></td>");

    if (doGraph) {
    graphValueList[2][numGraphed] = (String)inDiscardsGraphValues.elementAt (k);
    }

    } catch (ArrayIndexOutOfBoundsException aiobe) {
    trafficIn.append("<td><small>&nbsp;</small></td>");
    }

    try {
    String strInErrors = (String)(inErrors.elementAt (k));

        double dblInErrors = Double.parseDouble(strInErrors);

    trafficIn.append("<td><small>" + numberFormatter.format (dblInErrors) + "</small></td>");

    if (doGraph) {
    graphValueList[4][numGraphed] = (String)inErrorsGraphValues.elementAt (k);
    }

    } catch (ArrayIndexOutOfBoundsException aiobe) {
    trafficIn.append("<td><small>&nbsp;</small></td>");
    }

    try {
    String strUnkProtos = (String)(unkProtos.elementAt (k));

        double dblUnkProtos = Double.parseDouble(strUnkProtos);

    trafficIn.append("<td><small>" + numberFormatter.format (dblUnkProtos) + "</small></td>");

    } catch (ArrayIndexOutOfBoundsException aiobe) {
    trafficIn.append("<td><small>&nbsp;</small></td>");
    }

    try {
    String strOutOctets = (String)(outOctets.elementAt (k));

        double dblOutOctets = Double.parseDouble(strOutOctets);

    trafficOut.append("<td><small>" + numberFormatter.format (dblOutOctets) + "</small></td>");

    if (doGraph) {
    graphValueList[1][numGraphed] = (String)outOctetsGraphValues.elementAt (k);
    }

    } catch (ArrayIndexOutOfBoundsException aiobe) {
    trafficOut.append("<td><small>&nbsp;</small></td>");
    }

    try {
    String strOutUCastPackets = (String)(outUCastPackets.elementAt (k));

        double dblOutUCastPackets = Double.parseDouble(strOutUCastPackets);

    trafficOut.append("<td><small>" + numberFormatter.format (dblOutUCastPackets) + "</small></td>");

    } catch (ArrayIndexOutOfBoundsException aiobe) {
    trafficOut.append("<td><small>&nbsp;</small></td>");
    }

    try {
    String strOutnUCastPackets = (String)(outnUCastPackets.elementAt (k));

        double dblOutnUCastPackets = Double.parseDouble(strOutnUCastPackets);

    trafficOut.append("<td><small>" + numberFormatter.format (dblOutnUCastPackets) + "</small></td>");

    } catch (ArrayIndexOutOfBoundsException aiobe) {
    trafficOut.append("<td><small>&nbsp;</small></td>");
    }

    try {
    String strOutDiscards = (String)(outDiscards.elementAt (k));

        double dblOutDiscards = Double.parseDouble(strOutDiscards);

    trafficOut.append("<td><small>" + numberFormatter.format (dblOutDiscards) + "</small></td>");

    if (doGraph) {
    graphValueList[3][numGraphed] = (String)outDiscardsGraphValues.elementAt (k);
    }

    } catch (ArrayIndexOutOfBoundsException aiobe) {
    trafficOut.append("<td><small>&nbsp;</small></td>");
    }

    try {
    String strOutErrors = (String)(outErrors.elementAt (k));

        double dblOutErrors = Double.parseDouble(strOutErrors);

    trafficOut.append("<td><small>" + numberFormatter.format (dblOutErrors) + "</small></td>");

    if (doGraph) {
    graphValueList[5][numGraphed] = (String)outErrorsGraphValues.elementAt (k);
    }

    } catch (ArrayIndexOutOfBoundsException aiobe) {
    trafficOut.append("<td><small>&nbsp;</small></td>");
    }

    try {
    String strOutQLen = (String)(outQLen.elementAt (k));

        double dblOutQLen = Double.parseDouble(strOutQLen);

    trafficOut.append("<td><small>" + numberFormatter.format (dblOutQLen) + "</small></td>");

    if (doGraph) {
    graphValueList[6][numGraphed] = (String)outQLenGraphValues.elementAt (k);
    }

    } catch (ArrayIndexOutOfBoundsException aiobe) {
    trafficOut.append("<td><small>&nbsp;</small></td>");
    }

    // ifOID is shown as a formatted number when it parses as one, and otherwise as escaped text,
    // for example a dotted OID value.
    try {
    String strIfOID = (String)(ifOID.elementAt (k));
    try {
        double dblIfOID = Double.parseDouble(strIfOID);
    trafficOut.append("<td><small>" + numberFormatter.format (dblIfOID) + "</small></td>");
    } catch (Exception e) {
    trafficOut.append("<td><small>" + escapeHtml(strIfOID) + "</small></td>");
    }

    } catch (ArrayIndexOutOfBoundsException aiobe) {
    trafficOut.append("<td><small>&nbsp;</small></td>");
    }

    // k advances for every row, and numGraphed only for graphed rows.
    k++;
    if (doGraph) {
      numGraphed++;
    }

    base.append("</tr>");
    trafficIn.append("</tr>");
    trafficOut.append("</tr>");

  }

   base.append("</table></center>");
   trafficIn.append("</table></center>");
   trafficOut.append("</table></center>");

  // The number of rows shown is stored in the session as SNMP.Inter.Number.
  String numInterfaces = Integer.toString (k);
  session.setAttribute ("SNMP.Inter.Number", numInterfaces);
   if (utilityLocaleBundle.compareTo(doGraphs,"on") == 0 ) {

  // Fixed graph defaults are written into the session, and the same values are passed directly to
  // getMultSeriesGraph below.
  String defaultHeight = "300";
  String defaultFormat = "No";
  String defaultWidth = "350";
  String defaultType = "Bar";
  session.setAttribute ("Graph-Height", defaultHeight);
  session.setAttribute ("Graph-Width", defaultWidth);
  session.setAttribute ("Graph-Type", defaultType);
  session.setAttribute ("Graph-Format", defaultFormat);

  // One multi-series graph per visible slot. Each uses the shared series labels and its own value
  // row, with numGraphed as the number of entries.
  for (int n = 0; n < 7; n++) {
    if (utilityLocaleBundle.compareTo(hideName[n],"no") == 0) {
      gPage1 = GFunctions.getMultSeriesGraph (graphName[n], numInGraph[n], graphLabel[n], graphLegend[n], graphValueTitle[n],
      seriesLabels, graphValueList[n], session, defaultType, defaultHeight, defaultWidth, defaultFormat, numGraphed);
      gPage.append(gPage1);
    }
  }
   }

 // With graphsOnTop off the tables come first, with a link down to the graphs; any other value
 // puts the graphs first and the tables after them. The anchors Top, Graph and Report link the two
 // parts.
 if (utilityLocaleBundle.compareTo(graphsOnTop,"off") == 0) {
   if (utilityLocaleBundle.compareTo(doGraphs,"on") == 0 ) {

     page.append ("<A name=Top> </a>");
     page.append ("<A href=#Graph>" + (String)resourceTable.get("graphs") + "</a><br>");
  }
 page.append(base);
   page.append(trafficIn);
   page.append(trafficOut);

 }

  if (utilityLocaleBundle.compareTo(doGraphs,"on") == 0 ) {
   if (utilityLocaleBundle.compareTo(graphsOnTop,"off") == 0) {
     page.append ("<A name=Graph> </a>");
     page.append ("<A href=#Top>" + (String)resourceTable.get("top") + "</a><br>");

   } else if (utilityLocaleBundle.compareTo(graphsOnTop,"off") != 0) {
     page.append ("<A name=Top> </a>");
     page.append ("<A href=#Report>" + (String)resourceTable.get("report") + "</a><br>");
   }
   page.append("<br><center>" + gPage + "</center><br>");
    } else {
    // When graphs are off, gPage was never appended to, so this adds only an empty centred block.
    page.append("<center>" + gPage + "</center>");
    }


    if (utilityLocaleBundle.compareTo(graphsOnTop,"off") != 0) {
     if (utilityLocaleBundle.compareTo(doGraphs,"on") == 0 ) {
        page.append ("<A name=Report> </a>");
     page.append ("<A href=#Top>" + (String)resourceTable.get("top") + "</a><br>");
     }
    page.append(base);
  page.append(trafficIn);
  page.append(trafficOut);

  }


   page.append("</body></html>");
  } else {
   // Reached when the walk ended with no in-table reply; setting gotErr makes the block below
   // replace the page.
   CErrors.noMibDataFound (errors);
   gotErr = true;
  }
   }
 // An error from init, a failed order or an empty walk discards everything built so far. A new
 // buffer is started holding only the menu and the formatted error.
 if (gotErr) {
   page = new StringBuffer ("<html><body>");

   Menu.setupSNMP(response, null, session, title, "SNMP.", false, false, null, page);

  page.append(CErrors.formatError(errors[0], errors[1], "300", company));
  }
   return page;
 }


 /**
  * Replaces the five HTML special characters with entities, so description, index and ifOID text
  * shows as text inside table cells; a<b becomes a&lt;b. Null is returned as is, and every other
  * character is copied unchanged.
  */
 private static String escapeHtml (String s) {
   if (s == null) {
     return s;
   }
   StringBuffer sb = new StringBuffer (s.length ());
   for (int i = 0; i < s.length (); i++) {
     char c = s.charAt (i);
     switch (c) {
       case '<': sb.append ("&lt;"); break;
       case '>': sb.append ("&gt;"); break;
       case '&': sb.append ("&amp;"); break;
       case '"': sb.append ("&quot;"); break;
       case '\'': sb.append ("&#39;"); break;
       default: sb.append (c);
     }
   }
   return sb.toString ();
 }

 /**
  * Maps status codes 1, 2 and 3 to the localized up, down and testing texts, and is used for both
  * adminStatus and operStatus. Any other code yields a single space.
  */
 public String decodeStatus (int inCode) {
  String outString = " ";
  switch (inCode) {
    case 1:
      outString = (String)resourceTable.get("up");
    break;
    case 2:
      outString = (String)resourceTable.get("down");
    break;
    case 3:
      outString = (String)resourceTable.get("testing");
    break;
  }

  return outString;
 }

 /**
  * Maps interface type codes 1 to 28 to localized names from the resource table. Any other code
  * keeps the unknown text.
  */
 public String decodeType (int inType) {
   String outType = (String)resourceTable.get("unknown");
   switch (inType) {
   case 1:
     outType = (String)resourceTable.get("other");
     break;
   case 2:
     outType = (String)resourceTable.get("regular1822");
     break;
   case 3:
     outType = (String)resourceTable.get("hdh1822");
     break;
   case 4:
     outType = (String)resourceTable.get("ddnX25");
     break;
   case 5:
     outType = (String)resourceTable.get("rfc877X25");
     break;
   case 6:
     outType = (String)resourceTable.get("ethernetCSMACD");
     break;
   case 7:
     outType = (String)resourceTable.get("iso88023CSMACD");
     break;
   case 8:
     outType = (String)resourceTable.get("iso88024TokenBus");
     break;
   case 9:
     outType = (String)resourceTable.get("iso88025TokenRing");
     break;
   case 10:
     outType = (String)resourceTable.get("iso88026KMAN");
     break;
   case 11:
     outType = (String)resourceTable.get("starLan");
     break;
   case 12:
     outType = (String)resourceTable.get("proteon10Mbit");
     break;
   case 13:
     outType = (String)resourceTable.get("proteon80Mbit");
     break;
   case 14:
     outType = (String)resourceTable.get("hyperchannel");
     break;
   case 15:
     outType = (String)resourceTable.get("fddi");
     break;
   case 16:
     outType = (String)resourceTable.get("lapb");
     break;
   case 17:
     outType = (String)resourceTable.get("sdlc");
     break;
   case 18:
     outType = (String)resourceTable.get("tlCarrier");
     break;
   case 19:
     outType = (String)resourceTable.get("cept");
     break;
   case 20:
     outType = (String)resourceTable.get("basicISDN");
     break;
   case 21:
     outType = (String)resourceTable.get("primaryISDN");
     break;
   case 22:
     outType = (String)resourceTable.get("propPTPSerial");
     break;
   case 23:
     outType = (String)resourceTable.get("termServerAsyPort");
     break;
   case 24:
     outType = (String)resourceTable.get("softwareLoopback");
     break;
   case 25:
     outType = (String)resourceTable.get("eon");
     break;
   case 26:
     outType = (String)resourceTable.get("ethernet3Mbit");
     break;
   case 27:
     outType = (String)resourceTable.get("nsIP");
     break;
   case 28:
     outType = (String)resourceTable.get("slIP");
     break;
   }

  return outType;
 }

 /**
  * Rewrites a leading day count as a locale-formatted number followed by the localized day or days
  * word, keeping the time part after it as it is. Any exception returns the input unchanged.
  */
 public String decodeLastChange (String strLastChange) {
   NumberFormat numberFormatter = NumberFormat.getNumberInstance(utilityLocaleBundle.getLocale());
   String returnString = "";
   boolean manyDays = false;
   String numOfDays;
   String time = strLastChange;
    try {
     int iNumOfDays;
     int index;


     // "days" is searched first, because "day" also matches inside "days". The skip of 5 or 4
     // characters drops the word and the one character after it. For "2 days 01:02:03", index is 2
     // and time becomes "01:02:03".
     index = strLastChange.indexOf("days");
     if (index != -1) {
        time = strLastChange.substring(index + 5);
     } else {
     index = strLastChange.indexOf("day");
        if ( index != -1) {
           time = strLastChange.substring(index + 4);
        }
     }

    // The text before the word is the day count. A count above 1 selects the plural word, while 0
    // and 1 use the singular.
    if (index != -1) {
       numOfDays = strLastChange.substring(0, index);
       numOfDays = numOfDays.trim();
       if(numOfDays.length() != 0) {
         iNumOfDays = Integer.parseInt(numOfDays);
         if (iNumOfDays > 1) {
           manyDays = true;
         }
         numOfDays = numberFormatter.format(iNumOfDays);
       }
    } else {
     numOfDays = null;
    }

    // With no day word, numOfDays is null and only the time text is returned, so a stored "0"
    // comes back as "0".
    if (numOfDays != null && manyDays ) {
     returnString = numOfDays + " " + ((String)resourceTable.get("days")) + " ";
    } else if (numOfDays != null && !manyDays ){
      returnString = numOfDays + " " + ((String)resourceTable.get("day")) + " ";
    }
    returnString = returnString + time;
    return returnString;

  } catch (Exception e) {
    // A day count that is not an integer makes parseInt throw, and the raw text is shown instead.
    return strLastChange;
  }

 }

}
