package com.melbedex.servlets.snmp;

import com.melbedex.snmp.mib.priv.CiscoDaughter;
import com.melbedex.snmp.mib.priv.CiscoSubChannel;
import com.melbedex.snmp.mib.priv.SnaMap;
import com.melbedex.snmp.mib.priv.Tn3270Lu;
import com.melbedex.snmp.mib.priv.Tn3270Pu;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p>This class accepts an HTTP GET request to display private MIB information
 * via hyper-linked names and tables.  ALL of this information will be contained within
 * the subject class objects.  This class is a clearinghouse for directing processing
 * to the specific class objects.</p>
 */
public class DoHyperMib extends HttpServlet {
  // Table of Locale specific Text

  // Report name prefix for the TN3270 and SNA map reports
  // and the default when no prefix is set.
  public static final String FLATPRIV_RP = "SNMP.00.";

  // Report name prefix for the Cisco daughter card report
  public static final String CISCODTR_RP = "1.7";

  // Report name prefix for the Cisco subchannel report
  public static final String CISCOSUBCHAN_RP = "1.8";

  /**
   * <p>Call <em>doGet()</em> to process POST requests.</p>
   */
  public void doPost(HttpServletRequest req,HttpServletResponse res) throws ServletException, IOException {
    doGet(req,res);
  }

  /**
   * <p>This method processes a request to get all SNMP private MIB data
   * for networking equipment via links and tables.</p>
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    // Verify that an initial attempt to get HTTP Session information succeeded
    String company = null;
    // Per-request state, kept local so concurrent requests do not share it
    ServletLocaleBundle servletLocaleBundle = null;
    Hashtable resourceTable = null;
    HttpSession session = null;
    PrintWriter out = null;
    boolean abort = false;
	try {
	  // Create Hashtable to hold this module's Locale specific text
	  resourceTable =  new Hashtable();
	  // Initialize request variables
	  servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.snmp.SNMPPrivateMib");
	  session = servletLocaleBundle.getSession();
	  out = servletLocaleBundle.getPrintWriter();
	  company = req.getContextPath();
	  abort = false;
	}
	catch (NullPointerException npe) {
	  abort = true;
	}
	if (abort == false) {
	  String hostName = ((ServletRequest)req).getParameter("HostName");
      String hostAddress = null;
      String portStr = null;
      short portNum = 5050;

      // Retrieve the address and port for the subject host
      try {
        hostAddress = session.getAttribute(hostName + "-HostAddress").toString();
        portStr = session.getAttribute(hostName + "-Port").toString();
        portNum = Short.parseShort(portStr);
      }
      catch (NullPointerException npe) {
        abort = true;
      }

      // See if we are already logged-on
      if (abort == false) {
        abort = CFunctions.gotUserIdNew(hostAddress,portNum,session,req);
      }

      if (abort == false) {
        String title = (String) resourceTable.get("doHyperMibTitle");
        StringBuffer page = new StringBuffer(2000);

        // Get the name/address to the subject host
        String host = ((ServletRequest)req).getParameter("Host");
        if (host == null) {
          host = "127.0.0.1";
        }

        // Get the community string to the subject host
        String community = ((ServletRequest)req).getParameter("Community");
        if (community == null) {
          community = "public";
        }

        // Get the name of the MIB to work on
        String mibToDo = ((ServletRequest)req).getParameter("MIB");
        if (mibToDo == null) {
          mibToDo = "CiscoDaughter";
        }

        // Get the Channel Index for non-SNA cards
        String channelIndex = ((ServletRequest)req).getParameter("ChannelIndex");
        if (channelIndex == null) {
          channelIndex = "1";
        }

        // Get the Daughter Card Index
        String cipIndex = ((ServletRequest)req).getParameter("CipIndex");
        if (cipIndex == null) {
          cipIndex = "1";
        }

        // Get the TN3270 Daughter Card Index
        String tn3270Index = ((ServletRequest)req).getParameter("Tn3270Index");
        if (tn3270Index == null) {
          tn3270Index = "1";
        }

        // Get the subject card type
        String cpuCard = ((ServletRequest)req).getParameter("CpuCard");
        if (cpuCard == null) {
          cpuCard = "Unknown";
        }

        // Get the PU index
        String puIndex = ((ServletRequest)req).getParameter("PuIndex");
        if (puIndex == null) {
          puIndex = "1";
        }

        // Get the PU's address
        String puAddress = ((ServletRequest)req).getParameter("PuAddr");
        if (puAddress == null) {
          puAddress = "unknown";
        }

        // Get the Beginning LU Index
        String strStart = ((ServletRequest)req).getParameter("Start");
        if (strStart == null) {
          strStart = "0";
        }
        int start = Integer.parseInt(strStart);

        // Get the Ending Lu Index
        String strEnd = ((ServletRequest)req).getParameter("End");
        if (strEnd == null) {
          strEnd = "0";
        }
        int end = Integer.parseInt(strEnd);

        // Get the PU LU Seed Name
        String puLuSeed = ((ServletRequest)req).getParameter("PuLuSeed");
        if (puLuSeed == null) {
          puLuSeed = "puLuSeed";
        }

        // Show changes from first level
        String doChanges = ((ServletRequest)req).getParameter("Changes");
		if (doChanges == null) {
		  doChanges = "off";
		}

        // Graph changes from first level
        String doGraphs = ((ServletRequest)req).getParameter("Graphs");
		if (doGraphs == null) {
		  doGraphs = "off";
		}

        // Show graphs at top of page
        String graphsOnTop = ((ServletRequest)req).getParameter("GraphsOnTop");
		if (graphsOnTop == null) {
		  graphsOnTop = "off";
		}

        /* Hand the request over to the class that builds the selected MIB page,
         * recording the report prefix that belongs to it.
         */
        if (servletLocaleBundle.compareTo(mibToDo, "CiscoDaughter") == 0) {
          session.setAttribute("ReportPrefix", CISCODTR_RP);
          CiscoDaughter myCiscoDtr = new CiscoDaughter(res, host, community, cipIndex, session, doChanges, doGraphs, graphsOnTop, hostName);
          page = myCiscoDtr.getMib();
        }
        else if (servletLocaleBundle.compareTo(mibToDo, "CiscoSubchannel") == 0) {
          session.setAttribute("ReportPrefix", CISCOSUBCHAN_RP);
          CiscoSubChannel myCiscoSubCh = new CiscoSubChannel(res, host, community, cipIndex, channelIndex, session, doChanges, doGraphs, graphsOnTop);
          page = myCiscoSubCh.getMib();
        }
        else if (servletLocaleBundle.compareTo(mibToDo, "CiscoTN3270PU") == 0) {
          session.setAttribute("ReportPrefix", FLATPRIV_RP);
          Tn3270Pu myTn3270PU = new Tn3270Pu(res, host, community, tn3270Index, session, hostName);
          page = myTn3270PU.getMib();
        }
        else if (servletLocaleBundle.compareTo(mibToDo, "CiscoTN3270LU") == 0) {
          session.setAttribute("ReportPrefix", FLATPRIV_RP);
          Tn3270Lu myTn3270LU = new Tn3270Lu(res, host, community, tn3270Index, puIndex, puLuSeed, puAddress, start, end, session, hostName);
          page = myTn3270LU.getMib();
        }
        else  if (servletLocaleBundle.compareTo(mibToDo, "SNAMap") == 0) {
          session.setAttribute("ReportPrefix", FLATPRIV_RP);
          SnaMap mySNAMap = new SnaMap(res, host, community,tn3270Index, session);
          page = mySNAMap.getMib();
        }
        // Refresh is unique for every application keyed to its prefix
        // Retrieve Refresh Address and Time from Options
        String reportPrefix = null;
        if (session.getAttribute("ReportPrefix") == null) {
          reportPrefix = FLATPRIV_RP;
        }
        else {
          reportPrefix = session.getAttribute("ReportPrefix").toString();
        }

        // Now set Refresh the appropriate way
        if (session != null) {
          String[] parmList = new String[4];
          GFunctions.getRefreshAddressOptions(parmList, session, (reportPrefix + "Options"));
          if (servletLocaleBundle.compareTo(parmList[0], "on") == 0) {
            res.setHeader("Refresh", parmList[1]);
          }
        }
        out.println(page);
        out.close();
      }
      // Abort = true
      else {
        res.sendRedirect(CFunctions.filterURL("/jsp/snmp/miberror.jsp?HostName=" + hostName + "&ErrCode=" + -5, company));
      }
	}
	// abort = true (NULL pointer exception - session is closed)
	else {
	  res.sendRedirect("ParentWinReload");
	}
  }
}
