/*
 * Builds the data page for one MIB of a host. It reads the host's address and port from the
 * session under keys made from the HostName parameter and calls CFunctions.gotUserIdNew. It then
 * picks a MIB class by comparing the MIB parameter with a fixed list of names. Each branch records
 * a report prefix in the session as ReportPrefix, and that prefix then selects the stored
 * auto-refresh options, which may add a Refresh header. The page is written to the response and
 * also kept in the session as htmlBuffer; setup failures, a failed host lookup or a true
 * gotUserIdNew result redirect instead.
 */
package com.melbedex.servlets.snmp;

import com.melbedex.snmp.mib.priv.CiscoCip;
import com.melbedex.snmp.mib.priv.Ibm2216;
import com.melbedex.snmp.mib.priv.OsaDirectEthernet;
import com.melbedex.snmp.mib.priv.OsaDirectExpress;
import com.melbedex.snmp.mib.priv.OsaDirectPerformance;
import com.melbedex.snmp.mib.priv.OsaEthernet;
import com.melbedex.snmp.mib.priv.OsaExpress;
import com.melbedex.snmp.mib.priv.OsaPerformance;
import com.melbedex.snmp.mib.priv.Tn3270;
import com.melbedex.snmp.mib.priv.Tn3270EGlobal;
import com.melbedex.snmp.mib.priv.Tn3270EStats;
import com.melbedex.snmp.mib.priv.Tn3270ETcp;
import com.melbedex.snmp.mib.pub.IcmpMib;
import com.melbedex.snmp.mib.pub.InterfaceMib;
import com.melbedex.snmp.mib.pub.IpMib;
import com.melbedex.snmp.mib.pub.RouteTabMib;
import com.melbedex.snmp.mib.pub.SystemMib;
import com.melbedex.snmp.mib.pub.TcpMib;
import com.melbedex.snmp.mib.pub.UdpMib;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Builds the page for the requested MIB of a host. The MIB is chosen
 * by the "MIB" request parameter; the default report prefix is a flat dump.
 */
public class MibRoute extends HttpServlet {

  // Define some report prefixes
  public static final String FLAT_RP = "SNMP.0.";
  /**
   * The prefix plus the word Options is the key passed to GFunctions.getRefreshAddressOptions
   * below, e.g. INTERFACE_RP gives 1.1Options. The values are compared only as strings.
   */
  public static final String INTERFACE_RP = "1.1";
  public static final String IP_RP = "1.2";
  public static final String ICMP_RP = "1.3";
  public static final String TCP_RP = "1.4";
  public static final String UDP_RP = "1.5";
  public static final String CISCOCIP_RP = "1.6";
  public static final String OSAEXP_RP = "1.9";
  public static final String OSAPERF_RP = "1.10";
  public static final String OSAETH_RP = "1.11";
  public static final String OSADIREXP_RP = "1.12";
  public static final String OSADIRPERF_RP = "1.13";
  public static final String OSADIRETH_RP = "1.14";

  public void doPost (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doGet(request, response);
  }

  public void doGet (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    String company = null;
    ServletLocaleBundle servletLocaleBundle = null;
    Hashtable resourceTable = null;
    HttpSession session = null;
    PrintWriter out = null;
    StringBuffer outBuffer = new StringBuffer();
    boolean abort = false;

    try {
      resourceTable = new Hashtable();
      servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.snmp.SNMPServlet");
      res.setHeader("pragma", "no cache");
      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();
      company = req.getContextPath();
      abort = false;
    }
    catch (NullPointerException npe) {
      // A NullPointerException during setup skips all work and ends in the ParentWinReload
      // redirect at the bottom.
      abort = true;
    }

    if (!abort) {
      String title = (String)resourceTable.get("snmpTitle");
      String host = req.getParameter("Host");
      String community = req.getParameter("Community");
      // The buffer starts empty and stays empty, so the page body is blank, when MIB matches none
      // of the names below.
      StringBuffer page = new StringBuffer(2000);

      boolean gotError = false;
      String[] errors = new String[2];

      // Now get the other parameters
      String MIBToDo = req.getParameter("MIB");
      String changesToDo = req.getParameter("Changes");
      String graphsToDo = req.getParameter("Graphs");
      String graphsOnTop = req.getParameter("GraphsOnTop");
      String hostName = req.getParameter("HostName");

      // Get ther other host attributes
      String hostAddress = null;
      String portStr = null;
      // The keys are built from HostName; for example HostName lab reads lab-HostAddress and
      // lab-Port. A missing attribute makes toString throw NullPointerException, which sets abort
      // and leads to the miberror.jsp redirect.
      short portNum = 5050;
      try {
        hostAddress = session.getAttribute(hostName + "-" + "HostAddress").toString();
        portStr = session.getAttribute(hostName + "-" + "Port").toString();
        portNum = Short.parseShort(portStr);
      }
      catch (NullPointerException npe) {
        abort = true;
      }

      if (!abort) {
        // A true result is treated as a reason to stop and also ends in the miberror.jsp redirect.
        abort = CFunctions.gotUserIdNew(hostAddress, portNum, session, req);
      }

      if (!abort) {
        // Figure out which Mib you want to access
        if (!gotError) {
          // A compareTo result of 0 counts as a match, and the branches are tried in order until
          // one matches. Some constructors take the change, graph and HostName parameters and
          // others only host, community and session, and the argument order differs between
          // classes, so each call must keep its own order.
          if (servletLocaleBundle.compareTo(MIBToDo, "Interface") == 0) {
            session.setAttribute("ReportPrefix", INTERFACE_RP);
            InterfaceMib myInterface = new InterfaceMib(res, host, community, session, changesToDo, graphsToDo, graphsOnTop);
            page = myInterface.getInterface();
          }
          else if (servletLocaleBundle.compareTo(MIBToDo, "RouteTable") == 0) {
            session.setAttribute("ReportPrefix", FLAT_RP);
            RouteTabMib myRoute = new RouteTabMib(res, host, community, session);
            page = myRoute.getRoute();
          }
          else if (servletLocaleBundle.compareTo(MIBToDo, "TCP") == 0) {
            session.setAttribute("ReportPrefix", TCP_RP);
            TcpMib myTCP = new TcpMib(res, host, community, session, changesToDo, graphsToDo, graphsOnTop);
            page = myTCP.getMib();
          }
          else if (servletLocaleBundle.compareTo(MIBToDo, "UDP") == 0) {
            session.setAttribute("ReportPrefix", UDP_RP);
            UdpMib myUDP = new UdpMib(res, host, community, session, changesToDo, graphsToDo, graphsOnTop);
            page = myUDP.getMib();
          }
          else if (servletLocaleBundle.compareTo(MIBToDo, "System") == 0) {
            session.setAttribute("ReportPrefix", FLAT_RP);
            SystemMib mySystem = new SystemMib(res, host, community, session);
            page = mySystem.getMib();
          }
          else if (servletLocaleBundle.compareTo(MIBToDo, "IP") == 0) {
            session.setAttribute("ReportPrefix", IP_RP);
            IpMib myIP = new IpMib(res, host, community, session, changesToDo, graphsToDo, graphsOnTop);
            page = myIP.getMib();
          }
          else if (servletLocaleBundle.compareTo(MIBToDo, "ICMP") == 0) {
            session.setAttribute("ReportPrefix", ICMP_RP);
            IcmpMib myICMP = new IcmpMib(res, host, community, session, changesToDo, graphsToDo, graphsOnTop);
            page = myICMP.getMib();
          }
          else if (servletLocaleBundle.compareTo(MIBToDo, "CiscoCIP") == 0) {
            session.setAttribute("ReportPrefix", CISCOCIP_RP);
            CiscoCip myCiscoCIP = new CiscoCip(res, host, community, changesToDo, graphsToDo, session, graphsOnTop, hostName);
            page = myCiscoCIP.getMib();
          }
          else if (servletLocaleBundle.compareTo(MIBToDo, "TN3270Global") == 0) {
            // The TN3270 and IBM2216 branches use the literal prefix SNMP.00. instead of a
            // constant, so their refresh options are looked up under SNMP.00.Options.
            session.setAttribute("ReportPrefix", "SNMP.00.");
            Tn3270 myTn3270 = new Tn3270(res, host, community, session, hostName);
            page = myTn3270.getMib();
          }
          else if (servletLocaleBundle.compareTo(MIBToDo, "OSAExpress") == 0) {
            session.setAttribute("ReportPrefix", OSAEXP_RP);
            OsaExpress myOSAExpress = new OsaExpress(res, host, community, session, graphsToDo, graphsOnTop, changesToDo);
            page = myOSAExpress.getMib();
          }
          else if (servletLocaleBundle.compareTo(MIBToDo, "OSAPerformance") == 0) {
            session.setAttribute("ReportPrefix", OSAPERF_RP);
            OsaPerformance myOSAPerform = new OsaPerformance(res, host, community, session, graphsToDo, graphsOnTop, changesToDo);
            page = myOSAPerform.getMib();
          }
          else if (servletLocaleBundle.compareTo(MIBToDo, "OSAEthernet") == 0) {
            session.setAttribute("ReportPrefix", OSAETH_RP);
            OsaEthernet myOSAEthernet = new OsaEthernet(res, host, community, session, graphsToDo, graphsOnTop, changesToDo);
            page = myOSAEthernet.getMib();
          }
          else if (servletLocaleBundle.compareTo(MIBToDo, "OSADirectExpress") == 0) {
            session.setAttribute("ReportPrefix", OSADIREXP_RP);
            OsaDirectExpress myOSAExpress = new OsaDirectExpress(res, host, community, session);
            page = myOSAExpress.getMib();
          }
          else if (servletLocaleBundle.compareTo(MIBToDo, "OSADirectPerformance") == 0) {
            session.setAttribute("ReportPrefix", OSADIRPERF_RP);
            OsaDirectPerformance myOSAPerform = new OsaDirectPerformance(res, host, community, session);
            page = myOSAPerform.getMib();
          }
          else if (servletLocaleBundle.compareTo(MIBToDo, "OSADirectEthernet") == 0) {
            session.setAttribute("ReportPrefix", OSADIRETH_RP);
            OsaDirectEthernet myOSAEthernet = new OsaDirectEthernet(res, host, community, session);
            page = myOSAEthernet.getMib();
          }
          else if (servletLocaleBundle.compareTo(MIBToDo, "IBM2216") == 0) {
            session.setAttribute("ReportPrefix", "SNMP.00.");
            Ibm2216 myIBM2216 = new Ibm2216(res, host, community, session);
            page = myIBM2216.getMib();
          }
          else if (servletLocaleBundle.compareTo(MIBToDo, "TN3270EConfig") == 0) {
            session.setAttribute("ReportPrefix", "SNMP.00.");
            Tn3270EGlobal myTn3270EGlobal = new Tn3270EGlobal(res, host, community, session, hostName);
            page = myTn3270EGlobal.getMib();
          }
          else if (servletLocaleBundle.compareTo(MIBToDo, "TN3270EStatistics") == 0) {
            session.setAttribute("ReportPrefix", "SNMP.00.");
            Tn3270EStats myTN3270EStat = new Tn3270EStats(res, host, community, session, hostName);
            page = myTN3270EStat.getMib();
          }
          else if (servletLocaleBundle.compareTo(MIBToDo, "TN3270ETCP") == 0) {
            session.setAttribute("ReportPrefix", "SNMP.00.");
            Tn3270ETcp myTN3270ETCP = new Tn3270ETcp(res, host, community, session);
            page = myTN3270ETCP.getMib();
          }

          // Get the correct prefix, sometimes it is not set so I used a default here.
          String reportPrefixToDo = null;
          // FLAT_RP is used only when ReportPrefix has never been set in this session. Otherwise,
          // if no branch matched, the value left by an earlier request is kept, so an unknown MIB
          // reuses the last report's refresh options.
          if (session.getAttribute("ReportPrefix") == null) {
            reportPrefixToDo = FLAT_RP;
          }
          else {
            reportPrefixToDo = session.getAttribute("ReportPrefix").toString();
          }

          //  Check to see if you have to set the automatic refresh options.
          //  Need to check to see if there are options to be set.
          if (session != null) {
            String[] parmList = new String[4];
            // Only slot 0 (the auto-refresh flag) and slot 1 (the interval) are read back here;
            // the other two slots are unused in this method.
            GFunctions.getRefreshAddressOptions(parmList, session, reportPrefixToDo + "Options");
            String autoRefreshToDo = parmList[0];
            String refreshToDo = parmList[1];

            if (servletLocaleBundle.compareTo(autoRefreshToDo, "on") == 0) {
              // With auto refresh on, the interval string becomes the Refresh header; for example,
              // 60 makes the browser reload this page after 60 seconds.
              res.setHeader("Refresh", refreshToDo);
            }
          }

          outBuffer.append(page);
        }

        if (gotError) {
          page = CErrors.formatError(errors[0], errors[1], "592", company);
          outBuffer.append(page);
        }

        CFunctions.cleanUpArr(errors);
        // The page buffer is stored in the session under htmlBuffer, replacing any earlier one,
        // and is also printed to the response.
        session.setAttribute("htmlBuffer", outBuffer);
        out.println(outBuffer);
        out.close();
      }
      else {
        // The host name and a fixed error code go into the query string, and filterURL receives
        // the context path as its second argument.
        res.sendRedirect(CFunctions.filterURL("/jsp/snmp/miberror.jsp?HostName=" + hostName + "&ErrCode=" + -5, company));
      }
    }
    else {
      // This relative redirect is used only when the locale bundle setup failed.
      res.sendRedirect("ParentWinReload");
    }
  }
}
