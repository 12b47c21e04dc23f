/*
 * Renders an HTML form with one checkbox per graph of the report type named by the "Report"
 * request parameter, so the user can choose which graphs to hide. Each box starts checked if any
 * of these hold: the session has a "Hide"+name attribute, GFunctions marks the graph hidden, or a
 * Select=All request asks for every box; Select=None unchecks them all. doGet stores per-request
 * state in instance fields (labels, session, writer, the name table and the numChecked counter),
 * and printGraphLine reads and updates those fields for each box. Graph names and labels are
 * collected in a table kept in the session under "HideGraph.localGraphNames". If setup throws a
 * NullPointerException, the client is redirected to WinReload instead.
 */
package com.melbedex.servlets.graph;

import com.melbedex.util.GFunctions;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Implements SingleThreadModel, so the container never runs two requests through one instance at
 * the same time; the per-request instance fields below depend on that.
 */
public class HideGraph extends HttpServlet implements SingleThreadModel {

  /**
   * Built in each doGet from the request, the response, resourceTable and the bundle names; it
   * supplies the session, the writer and the compareTo used for every string match.
   */
  private ServletLocaleBundle servletLocaleBundle;
  /**
   * Page text keyed by names such as "title" or "datagrams"; passed to the ServletLocaleBundle
   * constructor, and doGet and printGraphLine then read every label from it.
   */
  private Hashtable resourceTable;

  private HttpSession session;
  private PrintWriter out;
  /**
   * Maps each rendered graph name to its label, plus the "snmpAsCaller" flag; a new table is made
   * on every request and put in the session before it is filled.
   */
  private Hashtable localGraphNames;

  /**
   * Count of boxes rendered checked in the current request; doGet resets it and printGraphLine
   * increments it, and the result is compared with the section's graph count.
   */
  public int numChecked = 0;
  /**
   * Set when setup fails, which sends the client to WinReload instead of drawing the page.
   */
  private boolean abort;

  /**
   * POST takes the same path as GET, so the form fields work with either method.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
     throws ServletException, IOException {
    doGet(req, res);
  }

  /**
  Handles GET requests
  @param req pointer to a javax.servlet.http.HttpServletRequest object
  @param res pointer to a javax.servlet.http.HttpServletResponse object
  */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
     throws ServletException, IOException {
		// Holds the request's context path and prefixes every form action URL below.
		String company = null;
    try {
      // A new table on every request, so labels and names from an earlier request never carry over
      // on this shared instance.
      resourceTable = new Hashtable();
      localGraphNames = new Hashtable();
      // Bundle base names handed to ServletLocaleBundle together with resourceTable.
      String[] propsFiles = {"resources.com.melbedex.servlets.graph.HideGraph", "resources.com.melbedex.servlets.graph.ShowOptions","resources.com.melbedex.servlets.graph.Options"};
      servletLocaleBundle = new ServletLocaleBundle (res, req, resourceTable, propsFiles);
      session = servletLocaleBundle.getSession();
      // Stored before any entries exist; entries are added later to this same Hashtable by
      // printGraphLine and by the snmpAsCaller step.
      session.setAttribute("HideGraph.localGraphNames", localGraphNames);
      out = servletLocaleBundle.getPrintWriter();
			company = req.getContextPath();
      //Assume everything ok
      abort = false;
    } catch (java.lang.NullPointerException npe) {
      // Only a NullPointerException during setup is caught; any other exception leaves doGet.
      abort = true;
    }

    if (!abort) {
      String title = (String)resourceTable.get("title");
		  	
		  // Defaults used when a parameter is absent: a UDP report with prefix "1.1". An empty
		  // SelectAll matches neither "All" nor "None", so the boxes follow the stored hidden
		  // state.
		  String ReportType = "UDP";
		  String ReportPrefix = "1.1";
		  String SelectAll = "";
		  String Subcommand = "";
      // Stays true for every report type except StackView, and is recorded in localGraphNames
      // after the section is drawn.
      boolean snmpAsCaller = true;
		  // Each parameter name is matched with compareTo; only the first value of a matching name
		  // is used, and unknown names are ignored.
		  Enumeration values = req.getParameterNames();
		  while (values.hasMoreElements()) {
		    String name = (String) values.nextElement();
		    if (servletLocaleBundle.compareTo (name, "Report")==0) {
		      ReportType = req.getParameterValues(name)[0];
		    } else if (servletLocaleBundle.compareTo (name, "ReportPrefix")==0) {
		      ReportPrefix = req.getParameterValues(name)[0];
		    } else if (servletLocaleBundle.compareTo (name, "Subcommand")==0) {
		      Subcommand = req.getParameterValues(name)[0];
		    } else if (servletLocaleBundle.compareTo (name, "Select")==0) {
		      SelectAll = req.getParameterValues(name)[0];
		    }
		  }
		
		  // One hundred slots that getAllHiddenReports fills for ReportPrefix from the session;
		  // the count it returns is passed along with the array to each printGraphLine call.
		  String Hidden [] = null;
		  Hidden = new String[100];  
		  int NumHidden = GFunctions.getAllHiddenReports (ReportPrefix, session, Hidden);
		    
		  //now write out the new HTML to the client
		  numChecked = 0;
		  boolean allChecked = false;
		  out.println ("<HTML><HEAD><TITLE>");
		  out.println (title);
		  out.println ("</TITLE><BODY>");
		  // This form stays open through the checkbox section and closes after the submit button,
		  // so the checkboxes and hidden fields go to HiddenGraph; encodeURL can append the
		  // session id when cookies are off.
		  out.println ("<form action="+res.encodeURL(company+"/servlet/HiddenGraph") + " method=Get>");
		  out.println ("<font size=6>"+(String)resourceTable.get("hideGraph")+"</font><br>");
		  out.println ("<font size=2>"+(String)resourceTable.get("instructions")+"<br><br>");
		
		  // Request values are escaped before going into a quoted attribute; the same is done for
		  // every echoed parameter below.
		  out.println ("<input type=hidden name=Report value=\"" + escapeAttr(ReportType) +"\">");
		  // Each branch writes a heading, the ReportPrefix and HidePrefix hidden fields, and a
		  // two-column table of checkboxes. A ReportType that matches no branch draws no boxes,
		  // leaves numChecked at 0 and so always offers Select All.
		  if (servletLocaleBundle.compareTo (ReportType, "IP") == 0) {
		    out.println ("<b>"+(String)resourceTable.get("ipGraphs")+"</b><br>");
		    out.println ("<input type=hidden name=ReportPrefix value=\"" + escapeAttr(ReportPrefix)  + "\">");
		    out.println ("<input type=hidden name=HidePrefix value=\"2\">");
		    out.println ("<table><tr><td>");
		    printGraphLine (out, "1.2.Datagrams", (String)resourceTable.get("datagrams"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.2.DatagramsOut", (String)resourceTable.get("datagramsOut"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr><tr><td>");
		    printGraphLine (out, "1.2.Errors1", (String)resourceTable.get("errors1"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.2.Errors2", (String)resourceTable.get("errors2"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr><tr><td>");
		    printGraphLine (out, "1.2.Discards", (String)resourceTable.get("discards"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.2.Reassembly", (String)resourceTable.get("reassembly"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr><tr><td>");
		    printGraphLine (out, "1.2.ReassemblyResults", (String)resourceTable.get("reassemblyResults"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.2.FragmentResults", (String)resourceTable.get("fragmentResults"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr></table>");
		    // The number here must equal the number of printGraphLine calls in the branch. With
		    // all eight IP boxes checked, allChecked becomes true and the toggle button further
		    // down offers Select None.
		    if (numChecked == 8) {
		      allChecked = true;
		    }
		    out.println ("<br><br>");
		  } else if (servletLocaleBundle.compareTo (ReportType, "ICMP") == 0) {
		    out.println ("<b>"+(String)resourceTable.get("icmpGraphs")+"</b><br>");
		    out.println ("<input type=hidden name=ReportPrefix value=\"" + escapeAttr(ReportPrefix)  + "\">");
		    out.println ("<input type=hidden name=HidePrefix value=\"2\">");
		    out.println ("<table><tr><td>");
		    printGraphLine (out, "1.3.Messages", (String)resourceTable.get("messages"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.3.Errors", (String)resourceTable.get("errors"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr><tr><td>");
		    printGraphLine (out, "1.3.DestUnreachable", (String)resourceTable.get("destUnreachable"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.3.TimeExceeded", (String)resourceTable.get("timeExceeded"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr><tr><td>");
		    printGraphLine (out, "1.3.ParmProblems", (String)resourceTable.get("parmProblems"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.3.SourceQuench", (String)resourceTable.get("sourceQuench"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr><tr><td>");
		    printGraphLine (out, "1.3.Redirect", (String)resourceTable.get("redirect"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.3.Echo", (String)resourceTable.get("echo"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr><tr><td>");
		    printGraphLine (out, "1.3.EchoReply", (String)resourceTable.get("echoReply"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.3.Timestamp", (String)resourceTable.get("timestamp"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr><tr><td>");
		    printGraphLine (out, "1.3.TimestampReply", (String)resourceTable.get("timestampReply"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.3.AddressMask", (String)resourceTable.get("addressMask"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr><tr><td>");
		    printGraphLine (out, "1.3.AddressMaskReply", (String)resourceTable.get("addressMaskReply"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr></table>");
		    // ICMP draws thirteen graphs, the last one alone in its row.
		    if (numChecked == 13) {
		      allChecked = true;
		    }
		    out.println ("<br><br>");
		  } else if (servletLocaleBundle.compareTo (ReportType, "TCP") == 0) {
		    out.println ("<b>"+(String)resourceTable.get("tcpGraphs")+"</b><br>");
		    out.println ("<input type=hidden name=ReportPrefix value=\"" + escapeAttr(ReportPrefix)  + "\">");
		    out.println ("<input type=hidden name=HidePrefix value=\"2\">");
		    out.println ("<table><tr><td>");
		    printGraphLine (out, "1.4.Segments", (String)resourceTable.get("segments"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.4.Established", (String)resourceTable.get("established"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr><tr><td>");
		    printGraphLine (out, "1.4.Retransmit", (String)resourceTable.get("retransmit"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.4.Opens", (String)resourceTable.get("opens"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr><tr><td>");
		    printGraphLine (out, "1.4.Errors", (String)resourceTable.get("errors"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.4.Resets", (String)resourceTable.get("resets"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr></table>");
		    if (numChecked == 6) {
		      allChecked = true;
		    }
		    out.println ("<br><br>");
		  } else if (servletLocaleBundle.compareTo (ReportType, "UDP") == 0) {
		    out.println ("<b>"+(String)resourceTable.get("udpGraphs")+"</b><br>");
		    out.println ("<input type=hidden name=ReportPrefix value=\"" + escapeAttr(ReportPrefix)  + "\">");
		    out.println ("<input type=hidden name=HidePrefix value=\"2\">");
		    out.println ("<table><tr><td>");
		    printGraphLine (out, "1.5.Errors", (String)resourceTable.get("errors"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.5.Packets", (String)resourceTable.get("packets"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr></table>");
		    // UDP example: if both 1.5.Errors and 1.5.Packets render checked, numChecked is 2 and
		    // the toggle button offers Select None.
		    if (numChecked == 2) {
		      allChecked = true;
		    }
		    out.println ("<br><br>");
		  } else if (servletLocaleBundle.compareTo (ReportType, "Interface") == 0) {
		    out.println ("<b>"+(String)resourceTable.get("interfaceMibGraphs")+"</b><br>");
		    out.println ("<input type=hidden name=ReportPrefix value=\"" + escapeAttr(ReportPrefix)  + "\">");
		    out.println ("<input type=hidden name=HidePrefix value=\"2\">");
		    out.println ("<table><tr><td>");
		    printGraphLine (out, "1.1.OctetsIn", (String)resourceTable.get("octetsIn"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.1.OctetsOut", (String)resourceTable.get("octetsOut"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr><tr><td>");
		    printGraphLine (out, "1.1.DiscardsIn", (String)resourceTable.get("discardsIn"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.1.DiscardsOut", (String)resourceTable.get("discardsOut"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr><tr><td>");
		    printGraphLine (out, "1.1.ErrorsIn", (String)resourceTable.get("errorsIn"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.1.ErrorsOut", (String)resourceTable.get("errorsOut"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr><tr><td>");
		    printGraphLine (out, "1.1.QueueOut", (String)resourceTable.get("queueOut"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr></table>");
		    // The Interface section draws seven graphs, so its last row has a single cell.
		    if (numChecked == 7) {
		      allChecked = true;
		    }
		    out.println ("<br><br>");
		  } else if (servletLocaleBundle.compareTo (ReportType, "CiscoCIP") == 0) {
		    out.println ("<b>"+(String)resourceTable.get("cipGlobalGraphs")+"</b><br>");
		    out.println ("<input type=hidden name=ReportPrefix value=\"" + escapeAttr(ReportPrefix)  + "\">");
		    out.println ("<input type=hidden name=HidePrefix value=\"2\">");
		    out.println ("<table><tr><td>");
		    printGraphLine (out, "1.6.FreeMemory", (String)resourceTable.get("freeMemory"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.6.CPUUtilization", (String)resourceTable.get("cpuUtilization"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr></table>");
		    if (numChecked == 2) {
		      allChecked = true;
		    }
		    out.println ("<br><br>");
		  } else  if (servletLocaleBundle.compareTo (ReportType, "CiscoDtr") == 0) {
		    out.println ("<b>"+(String)resourceTable.get("cipDaughterboardMIBGraphs")+"</b><br>");
		    out.println ("<input type=hidden name=ReportPrefix value=\"" + escapeAttr(ReportPrefix)  + "\">");
		    out.println ("<input type=hidden name=HidePrefix value=\"2\">");
		    out.println ("<table><tr><td>");
		    printGraphLine (out, "1.7.Incidents", (String)resourceTable.get("incidents"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.7.CodeViolations", (String)resourceTable.get("codeViolations"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr><tr><td>");
		    printGraphLine (out, "1.7.SyncLoss", (String)resourceTable.get("syncLoss"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.7.Noss", (String)resourceTable.get("nOSs"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr><tr><td>");
		    printGraphLine (out, "1.7.Timeouts", (String)resourceTable.get("timeouts"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.7.InvalidSequence", (String)resourceTable.get("invalidSequence"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr></table>");
		    if (numChecked == 6) {
		      allChecked = true;
		    }
		    out.println ("<br><br>");
		  } else  if (servletLocaleBundle.compareTo (ReportType, "CiscoSubC") == 0) {
		    out.println ("<b>"+(String)resourceTable.get("cipSubChannelMIBGraphs")+"</b><br>");
		    out.println ("<input type=hidden name=ReportPrefix value=\"" + escapeAttr(ReportPrefix)  + "\">");
		    out.println ("<input type=hidden name=HidePrefix value=\"2\">");
		    out.println ("<table><tr><td>");
		    printGraphLine (out, "1.8.Connections", (String)resourceTable.get("connections"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.8.Cancels", (String)resourceTable.get("cancels"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr><tr><td>");
		    printGraphLine (out, "1.8.SelectiveResets", (String)resourceTable.get("selectiveResets"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.8.SystemResets", (String)resourceTable.get("systemResets"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr><tr><td>");
		    printGraphLine (out, "1.8.DeviceErrors", (String)resourceTable.get("deviceErrors"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.8.WriteBlocksDropped", (String)resourceTable.get("writeBlocksDropped"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr><tr><td>");
		    printGraphLine (out, "1.8.CtlUnitBusies", (String)resourceTable.get("ctlUnitBusies"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td><td>");
		    printGraphLine (out, "1.8.CommandRetries", (String)resourceTable.get("commandRetries"), session, SelectAll, Hidden, NumHidden);
		    out.println ("</td></tr></table>");
		    if (numChecked == 8) {
		      allChecked = true;
		    }
		    out.println ("<br><br>");
		  } else if (servletLocaleBundle.compareTo (ReportType, "StackView") == 0) {
        // StackView is the one report type that records snmpAsCaller as false, and unlike the
        // other sections it writes no HidePrefix field.
        snmpAsCaller = false;
		    out.println ("<input type=hidden name=ReportPrefix value=\"" + escapeAttr(ReportPrefix)  + "\">");
		    // Only Subcommand "base" chooses the base graphs; any other value, including the empty
		    // default, shows the trend graphs.
		    if (servletLocaleBundle.compareTo(Subcommand,"base")==0) {
		      out.println ("<b>"+(String)resourceTable.get("stackViewBaseGraphs")+"</b><br>");
		      out.println ("<table><tr><td>");
		      printGraphLine (out, "2.0.TCBTime", (String)resourceTable.get("tcbTime"), session, SelectAll, Hidden, NumHidden);
		      out.println ("</td><td>");
		      printGraphLine (out, "2.0.SRBTime", (String)resourceTable.get("srbTime"), session, SelectAll, Hidden, NumHidden);
		      out.println ("</td></tr><tr><td>");
		      printGraphLine (out, "2.0.IO", (String)resourceTable.get("io"), session, SelectAll, Hidden, NumHidden);
		      out.println ("</td><td>");
		      printGraphLine (out, "2.0.EXCPs", (String)resourceTable.get("excps"), session, SelectAll, Hidden, NumHidden);
		      out.println ("</td></tr><tr><td>");
		      printGraphLine (out, "2.0.Frames", (String)resourceTable.get("frames"), session, SelectAll, Hidden, NumHidden);
		      out.println ("</td><td>");
		      // An empty cell fills the second column of the last row, because five graphs leave
		      // one cell over.
		      out.println ("</td></tr></table>");
      		if (numChecked == 5) {
		        allChecked = true;
		      }		
		      out.println ("<br><br>");
		    } else {
		      out.println ("<b>"+(String)resourceTable.get("stackViewTrendGraphs")+"</b><br>");
		      out.println ("<table><tr><td>");
		      printGraphLine (out, "2.1.CPUTime", (String)resourceTable.get("cpuTime"), session, SelectAll, Hidden, NumHidden);
		      out.println ("</td><td>");
		      printGraphLine (out, "2.1.IO", (String)resourceTable.get("io"), session, SelectAll, Hidden, NumHidden);
		      out.println ("</td></tr><tr><td>");
		      printGraphLine (out, "2.1.EXCPs", (String)resourceTable.get("excps"), session, SelectAll, Hidden, NumHidden);
		      out.println ("</td><td>");
		      printGraphLine (out, "2.1.Frames", (String)resourceTable.get("frames"), session, SelectAll, Hidden, NumHidden);
		      out.println ("</td></tr></table>");
      		// The trend set has four graphs, so four checked boxes count as all checked.
      		if (numChecked == 4) {
		        allChecked = true;
		      }		
		      out.println ("<br><br>");
		    }
		  } 
			// The flag shares localGraphNames with the graph names, under the key "snmpAsCaller".
			if (snmpAsCaller) {
        localGraphNames.put("snmpAsCaller", "true");
			} else {
        localGraphNames.put("snmpAsCaller", "false");
			}
		
		  // Three forms sit side by side in one table row: submit the choices, toggle the
		  // selection, and cancel.
		  out.println ("<table><tr><td>");
		
		  out.println ("<input type=\"submit\" value=\""+(String)resourceTable.get("submit")+"\">");
		
		  out.println ("</form>");
		  out.println ("</td><td>");
		  // Posts back to this servlet with the same Report, ReportPrefix and Subcommand, so the
		  // same section is drawn again with only Select changed.
		  out.println ("<form action="+res.encodeURL(company+"/servlet/HideGraph") + " method=get>");
		  out.println ("<input type=hidden name=Report value=\"" + escapeAttr(ReportType) +"\">");
		  out.println ("<input type=hidden name=ReportPrefix value=\"" + escapeAttr(ReportPrefix)  + "\">");
		  out.println ("<input type=hidden name=Subcommand value=\"" + escapeAttr(Subcommand)  + "\">");
		  // Offers Select All unless "All" was just requested or every box is already checked;
		  // otherwise it offers Select None, and on the next request printGraphLine unchecks every
		  // box.
		  if (!(servletLocaleBundle.compareTo (SelectAll, "All") == 0) && !allChecked) {
		    out.println ("<input type=hidden name=Select value=\"All\">");
		    out.println ("<input type=\"submit\" value=\""+(String)resourceTable.get("selectAll")+"\">");
		  } else {
		    //Select None set
		    out.println ("<input type=hidden name=Select value=\"None\">");
		    out.println ("<input type=\"submit\" value=\""+(String)resourceTable.get("selectNone")+"\">");
		  }
		  out.println ("</form>");   
		  out.println ("</td><td>");
		  // The cancel form sends no fields; it only loads winclose.jsp.
		  out.println ("<form action="+res.encodeURL(company+"/jsp/winclose.jsp")+">");

		  out.println ("<input type=\"submit\" value=\""+(String)resourceTable.get("cancel")+"\">");
    
		  out.println ("</form>");   
		  out.println ("</td></tr></table>");   
		
		  out.println ("</body></html>");
		  // Closing the writer ends the response body once the page is written.
		  out.close();
		} else {
		  // The relative URL "WinReload" is resolved against the current request's path.
		  res.sendRedirect("WinReload");
		}
  }

  /**
   * Writes one checkbox whose value is GraphName, then its label in the next table cell, and
   * records the pair in localGraphNames. The rules are applied in order: the "Hide"+GraphName
   * session attribute, Select=All or GFunctions.hideGraph each set the box checked, and
   * Select=None clears it last. Hashtable accepts no null values, so GraphLabel must resolve to a
   * real resource string.
   */
  public void printGraphLine (PrintWriter out,  String GraphName, String GraphLabel, HttpSession session, String SelectAll, String [] Hidden, int NumHidden) {
    boolean HideIt;
    boolean doChecked = false;
    out.println ("<input type=checkbox name=ReportName value=\"" + GraphName +"\"" );
    //set the checkbox based on existance of session variable
    String strHideGraph = (String) session.getAttribute("Hide" + GraphName);
    // Any non-null attribute value counts; its content is never looked at.
    if (strHideGraph != null || (servletLocaleBundle.compareTo (SelectAll, "All") == 0) ) {
      doChecked = true;
    }
    // Called for every graph whatever the earlier result; a true result checks the box even
    // without a session attribute.
    HideIt = GFunctions.hideGraph (GraphName, NumHidden, session, Hidden);
    if (HideIt) {
      doChecked = true;
    }
  
    // Checked last so that a None request overrides the session state, Select=All and the hidden
    // list alike.
    if ((servletLocaleBundle.compareTo (SelectAll, "None") == 0) ) {
      doChecked = false;
    }
    if (doChecked) {
      out.println (" checked ");
      // Counted only when the box is actually rendered checked, so doGet's comparison matches what
      // the user sees.
      numChecked++;
    }
    // Closes the input, ends the caller's cell and opens the label cell; the caller closes the
    // label cell.
    out.println ("></td><td><font size=2>" + GraphLabel + "</font>");
    // A repeated graph name would replace the earlier label; each section here uses distinct
    // names.
    localGraphNames.put (GraphName, GraphLabel);
  }

  // Escapes a request value for use inside a double-quoted HTML attribute
  private static String escapeAttr (String value) {
    // A null value stays null, and string concatenation at the call site then writes the text
    // "null".
    if (value == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Only the five characters that matter in markup are replaced; for example the value a"b<c
      // becomes a&quot;b&lt;c.
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        // Every other character, including non-ASCII, is copied unchanged.
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

}
