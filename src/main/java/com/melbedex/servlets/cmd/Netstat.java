/*
 * Renders an HTML form for choosing a NetStat command against a host kept in the HTTP session, and
 * posts the choice to the DoSocket servlet. doGet first builds a ServletLocaleBundle, which fills
 * resourceTable with localized strings and supplies the session and writer. It then reads the
 * host's address, port and access level from session keys prefixed by the HostName parameter.
 * CFunctions.gotUserIdNew must return false before any HTML is written. The access level decides
 * whether the Drop option and its connection-ID field appear, and a failure at any stage becomes a
 * redirect instead of a page.
 */
package com.melbedex.servlets.cmd;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Per-request values are kept in instance fields rather than locals, so SingleThreadModel matters
 * here: it stops the container from running two requests through one instance at the same time.
 */
public class Netstat extends HttpServlet implements SingleThreadModel {

  private ServletLocaleBundle servletLocaleBundle;
  private Hashtable resourceTable;
  private HttpSession session;
  private PrintWriter out;
  /**
   * Set true on the first failure; each later stage runs only while it is false, and its final
   * value chooses between the page, the error redirect and the Logon redirect.
   */
  private boolean abort;
    
  /**
   *
   * Process the HTTP Post request
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    // POST requests get the same form as GET.
    doGet(req, res);

    return;
  }

  /**
   *
   * Process the HTTP Get request
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res) 
         throws ServletException, IOException 
  {

    String company = null;
    String title   = null;
    String commandName = null;
    String hostName = null;
    String HostIn = null;
    String PortIn = null;
    String Access = null;
    short PortToDo = 5050;

    // A NullPointerException while setting up the bundle, session or writer sends the user to
    // Logon at the end of doGet rather than to the error page.
    try {
      resourceTable = new Hashtable();
      servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, 
                                                "resources.com.melbedex.servlets.cmd.Netstat");
      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();
      company = req.getContextPath();  

      abort = false;
    } catch(NullPointerException npe) {
      abort = true;
    }

    if (!abort) {
      title = (String)resourceTable.get("title");
      
      session.setAttribute("Servlet","Netstat");

      if (((ServletRequest) req).getParameter("CmdName") != null)
        commandName = ((ServletRequest) req).getParameter("CmdName").toString();

      hostName = ((ServletRequest) req).getParameter("HostName");

      // Keys are the HostName parameter plus a suffix, e.g. HostName=SYS1 reads SYS1-HostAddress,
      // SYS1-Port and SYS1-Access; any one missing makes toString throw, which sets abort and
      // leads to the error-page redirect.
      try {
        HostIn   = session.getAttribute(hostName + "-HostAddress").toString();
        PortIn   = session.getAttribute(hostName + "-Port").toString();
        PortToDo = Short.parseShort(PortIn);
        Access   = session.getAttribute(hostName + "-Access").toString();
      } catch(NullPointerException npe) {
        abort = true;
      }
      if (!abort) {
        // A true result is treated as failure, so the page is rendered only when gotUserIdNew
        // returns false.
        abort = CFunctions.gotUserIdNew(HostIn, PortToDo, session, req);
      }

      if (!abort) {

        out.println("<HTML><HEAD><TITLE>" + title + "</TITLE><BODY>");

        StringBuffer menu = new StringBuffer(500);
        // Menu.setupCommands appends the command menu to the buffer, which is printed ahead of the
        // form.
        Menu.setupCommands(res, session, hostName, title, menu);
        out.println(menu);
        menu.setLength(0);
        menu = null;

        StringBuffer page = new StringBuffer();
    
        out.println("<center><br><table cellpadding=0 cellspacing=0 border=0><tr>");

        out.println("<form action=" + res.encodeURL(company + "/servlet/DoSocket") + " method=POST>");
        // htmlEncode stops quotes or angle brackets in the host name from ending the attribute
        // value early.
        out.println("<input type=hidden name=HostName value=\"" + htmlEncode(hostName) + "\">");

        out.println("<td><table>");

        out.println("<tr><td valign=\"top\"><INPUT TYPE=\"submit\" VALUE=\"" + (String)resourceTable.get("submit") + "\"></td>");

	out.println("<td width=30>&nbsp;</td>");
			
	out.print("<td><SELECT NAME=CmdName size=");
        // The list size equals the option count so every option shows. There are 11 fixed options,
        // then Gate and Gate Detail, 12 more and Vipadyn, which makes 26. Access levels 1, 2 and 3
        // get that list, while any other level also gets Drop, for 27.
        int accessNum = Integer.parseInt(Access);
        if ((accessNum == 1) || (accessNum == 3) || (accessNum == 2)) {
          out.print("26");
        } else {
          out.print("27");
        }
	out.println(">");
        // All is always marked selected; Gate, Gate Detail and Vipadyn are also marked when the
        // CmdName parameter matches their value text.
        out.println("<OPTION value=\"NetStat All - All connection information\" selected>" + (String)resourceTable.get("netStatAll")); 
        out.println("<OPTION value=\"NetStat AllConn - Time-wait and closed connections\">" + (String)resourceTable.get("netStatAllConn"));
        out.println("<OPTION value=\"NetStat Arp - Query ARP cache for address\">" + (String)resourceTable.get("netStatArp"));
        out.println("<OPTION value=\"NetStat Arp All - Query ARP cache for all\">" + (String)resourceTable.get("netStatArpAll"));
        out.println("<OPTION value=\"NetStat Byteinfo - Connection display\">" + (String)resourceTable.get("netStatByteinfo"));
        out.println("<OPTION value=\"NetStat Byteinfo Idletime - Connection display w/idletime\">" + (String)resourceTable.get("netStatByteinfoIdletime"));
        out.println("<OPTION value=\"NetStat Cachinfo - Cache accelerator statistics\">" + (String)resourceTable.get("netStatCachinfo"));
        out.println("<OPTION value=\"NetStat Clients - Current clients\">" + (String)resourceTable.get("netStatClients"));
        out.println("<OPTION value=\"NetStat Config - TCP/IP Configuration\">" + (String)resourceTable.get("netStatConfig"));  
        out.println("<OPTION value=\"NetStat Conn - Active TCP/IP connections\">" + (String)resourceTable.get("netStatConn"));
        out.println("<OPTION value=\"NetStat Devlinks - Devices and links\">" + (String)resourceTable.get("netStatDevlinks"));
        // This is the same access test as the list size above, and the two must stay in step or
        // the list shows a blank row or needs scrolling.
        if ((accessNum == 1) || (accessNum == 3) || (accessNum == 2)) {
        } else {
          out.println("<OPTION value=\"NetStat Drop - Drops a connection\">" + (String)resourceTable.get("netStatDrop")); 
        }
	  out.print("<OPTION");
	  // A result of 0 from servletLocaleBundle.compareTo against the option's value text marks
	  // this option selected.
	  if (commandName != null) {
	    if (servletLocaleBundle.compareTo(commandName, "NetStat Gate - Current known gateways") == 0)
	      out.print(" selected");
	  }
	  out.println(" value=\"NetStat Gate - Current known gateways\">" + (String)resourceTable.get("netStatGate")); 
      out.print("<OPTION");
      if (commandName != null) {
        if (servletLocaleBundle.compareTo(commandName, "NetStat Gate Detail - Current known gateways detail") == 0)
          out.print(" selected");
      }
	  out.println(" value=\"NetStat Gate Detail - Current known gateways detail\">" + (String)resourceTable.get("netStatGateDetail")); 
        out.println("<OPTION value=\"NetStat Help - Help on the NetStat command\">" + (String)resourceTable.get("netStatHelp"));
        out.println("<OPTION value=\"NetStat Home - Home address list\">" + (String)resourceTable.get("netStatHome"));
        out.println("<OPTION value=\"NetStat Portlist - Port reservation list\">" + (String)resourceTable.get("netStatPortlist"));
        out.println("<OPTION value=\"NetStat Route - Routing information\">" + (String)resourceTable.get("netStatRoute"));
        out.println("<OPTION value=\"NetStat Slap - Service policy definitions and statistics\">" + (String)resourceTable.get("netStatSlap"));
        out.println("<OPTION value=\"NetStat Sockets - Clients using socket interface\">" + (String)resourceTable.get("netStatSockets"));
        out.println("<OPTION value=\"NetStat TCP - Details about TCP/IP stack address space\">" + (String)resourceTable.get("netStatTCP"));
        out.println("<OPTION value=\"NetStat Telnet - Telnet connections\">" + (String)resourceTable.get("netStatTelnet"));
        out.println("<OPTION value=\"NetStat Telnet Detail - Telnet connections detail\">" + (String)resourceTable.get("netStatTelnetDetail"));
        out.println("<OPTION value=\"NetStat Up - Date/time TCP/IP was started\">" + (String)resourceTable.get("netStatUp"));
        out.println("<OPTION value=\"NetStat Vcrt - Dynamic VIPA Conn Routing Table information\">" + (String)resourceTable.get("netStatVcrt"));
        out.println("<OPTION value=\"NetStat Vdpt - Dynamic VIPA Dest Port Table information\">" + (String)resourceTable.get("netStatVdpt"));
        out.print("<OPTION");
        if (commandName != null) {
          // Unlike the Gate checks, this one uses String.compareTo directly, so only an exact,
          // case-sensitive match preselects Vipadyn.
          if (commandName.compareTo("NetStat Vipadyn - Dynamic VIPA information") == 0)
           out.print(" selected");
          }
        out.println(" value=\"NetStat Vipadyn - Dynamic VIPA information\">" + (String)resourceTable.get("netStatVipadyn")); 
        out.println("</SELECT>");    

        out.println("</td></tr></table></td>");   
  
	out.println("<td width=30>&nbsp;</td>");

        out.println("<td valign=\"top\"><table><tr>");

	// Each row below pairs a text field, submitted as ArpAddress, DropID or AddressSpace, with a
	// localized hint from resourceTable.
	out.println("<td><small><b>" + (String)resourceTable.get("additionalFieldsMsg") + "<br><br></b></small></td></tr>");

        out.println("<tr><td><table cellspacing=3 cellpadding=0 border=0><tr>");
	out.println("<td width=130><small>" + (String)resourceTable.get("addressLabel") + "</td>");
	out.println("<td><input type=text size=16 name=\"ArpAddress\"></td>");
	out.println("<td width=50>&nbsp;</td>");
	out.println("<td><small>" + (String)resourceTable.get("netstatARP") + "</td></tr>");

        // DropID is offered only to the access levels that also see the Drop option.
        if ((accessNum == 1) || (accessNum == 3) || (accessNum == 2)) {
        } else {
 	  out.println("<tr><td width=130><small>" + (String)resourceTable.get("connectionIDLabel") + "</td>");
	  out.println("<td><input type=text size=6 name=\"DropID\"></td>");
	  out.println("<td width=50>&nbsp;</td>");
	  out.println("<td><small>" + (String)resourceTable.get("netstatDrop") + "</td></tr>");
        }

	out.println("<tr><td width=130><small>" + (String)resourceTable.get("tcpStackLabel") + "</td>");
	out.println("<td><input type=text size=16 name=\"AddressSpace\"></td>"); 
	out.println("<td width=50>&nbsp;</td>");
	out.println("<td><small>" + (String)resourceTable.get("netstatTCP") + "</td>");

	out.println("</tr></table></td></tr>");

	out.println("<tr><td>&nbsp;</td></tr></table>");
	out.println("</td></tr></table></form></center>");

        out.println("</body></html>");
        // Closing the writer ends the response; the redirects below sit in the other branches,
        // where nothing has been printed.
        out.close();

        page.setLength(0);
        page = null;

        company = null;
        HostIn = null;
        hostName = null;
        PortIn = null;
        commandName = null;
        Access = null;

      } else {
        // Reached when session entries are missing or gotUserIdNew returned true; the host name
        // goes into the query string, and the URL passes through CFunctions.filterURL together
        // with the context path.
        res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + -5, company));
      }
    } else {
      // Relative redirect to the Logon servlet, used when bundle, session or writer setup failed.
      res.sendRedirect("Logon");
    }

  }

  /**
   * Replaces &, <, >, double quote and single quote with entities and copies every other
   * character, e.g. a"b becomes a&quot;b; s must not be null because its length is read first.
   */
  private static String htmlEncode(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
