/*
 * Builds the RIP command page for one host. doPost hands every request to doGet, which loads
 * localized strings, checks the host entries kept in the session under the HostName parameter, and
 * asks CFunctions.gotUserIdNew whether to stop. When all checks pass, it prints the command menu
 * and a form that submits an OMPROUTE RIP command, a TCP/IP job name and an interface name to
 * DoMvs. A setup failure redirects to Logon, and a failed host check redirects to the error page
 * with code -5.
 */
package com.melbedex.servlets.cmd;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 This servlet provides screen choices for the RIP command.
 */

public class Rip extends HttpServlet implements SingleThreadModel {

  /**
   * Both request methods produce the same page.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {

    doGet(req, res);

  } //doPost

  public void doGet(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {

    String Company = null;
    String Title = null;

    String HostName = null;
    String HostIn = null;
    String PortIn = null;
    String Access = null;
    short PortToDo = 5050;

    // A NullPointerException during setup sets abort and ends in the Logon redirect.
    try {
      resourceTable = new Hashtable();
      servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable,
          "resources.com.melbedex.servlets.cmd.Rip");
      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();
      Company = req.getContextPath();
      abort = false;
    }

    catch (NullPointerException npe) {
      abort = true;
    }

    if (!abort) {
      Title = (String)resourceTable.get("title");
      HostName=req.getParameter("HostName");
      // The session is marked as served by Rip before the host checks, so this happens even on the
      // error path.
      session.setAttribute("Servlet", "Rip");

      try {
        // Keys are HostName plus a suffix. A missing key yields null, toString throws
        // NullPointerException, and abort is set.
        HostIn = session.getAttribute(HostName+"-HostAddress").toString();
        PortIn = session.getAttribute(HostName+"-Port").toString();
        PortToDo=Short.parseShort(PortIn);
        Access = session.getAttribute(HostName+"-Access").toString();
      }
      catch (NullPointerException npe) {
        abort=true;
      }

      // gotUserIdNew runs only when all host entries were found, and a true result sends the user
      // to the error page.
      if (!abort)
        abort = CFunctions.gotUserIdNew(HostIn,PortToDo,session,req);

      if (!abort){
        out.println("<HTML><HEAD><TITLE>"+Title+"</TITLE><BODY>");
  
        StringBuffer TempHTML = new StringBuffer(500);				

        Menu.setupCommands(res,session,HostName,Title,TempHTML);

// Display menu at the top of the page.

        out.println(TempHTML);
        TempHTML.setLength(0);
        TempHTML=null;  

        StringBuffer buffer=new StringBuffer(500);

        out.println("<center><br><table cellspacing=0 cellpadding=0 border=0><tr>"); 
        // This targets the same DoMvs servlet and hidden DTCPIP=Yes flag as the OSPF page, and
        // only the command list differs.
        out.println("<form action="+res.encodeURL(Company+"/servlet/DoMvs")+" method=Get>");
        // HostName is escaped because it comes from the request and is placed in a quoted
        // attribute.
        out.println("<input type=hidden name=HostName value=\""+htmlEncode(HostName)+"\">");
        out.println("<input type=hidden name=DTCPIP value=Yes>");
        out.println("<td valign=\"top\"><input type=\"submit\" value=\""+
          (String)resourceTable.get("submit")+"\"></td>");
        out.println("<td width=30>&nbsp;</td>");
        // Five options are shown at once with the first preselected, and each comma-separated
        // value is submitted unchanged as CmdName.
        out.println("<td><SELECT NAME=CmdName size=5>");
        out.println("<OPTION value=\"OMPROUTE,RIP,LIST,ALL\" selected>"+
          (String)resourceTable.get("RIPLISTALL"));
        out.println("<OPTION value=\"OMPROUTE,RIP,LIST,ACCEPTED\">"+
          (String)resourceTable.get("RIPLISTACCEPTED"));
        out.println("<OPTION value=\"OMPROUTE,RIP,LIST,INTERFACES\">"+
          (String)resourceTable.get("RIPLISTINTERFACES"));
        out.println("<OPTION value=\"OMPROUTE,RIP,INTERFACE,NAME=\">"+
          (String)resourceTable.get("RIPINTERFACENAME"));
        out.println("<OPTION value=\"OMPROUTE,RIP,FILTERS\">"+
          (String)resourceTable.get("RIPFILTERS"));
        out.println("</SELECT></td></tr>");  

        out.println("<tr><td colspan=3><br><table>");
        out.println("<tr><td><small>"+(String)resourceTable.get("tcpIPJobName")+"<small></td>");
        out.println("<td width=50>&nbsp;</td>");
        out.println("<td><input type=text size=8 name=\"TCPJobname\"></td>");
        out.println("<td width=50>&nbsp;</td>");
        out.println("<td><small>"+(String)resourceTable.get("tcpIPJobNameMsg")+"</small></td></tr>");
        out.println("<tr><td><small>"+(String)resourceTable.get("interfaceName")+"</small></td>");
        out.println("<td width=50>&nbsp;</td>");
        out.println("<td><small><input type=text size=16 name=\"CmdParm\"></small></td></tr>");
        out.println("</table></td></form></tr>");

        out.println("</table></center>");
        out.println("</body></html>");

        // Closing the writer ends the response body.
        out.close();

// To assist GC		

        buffer.setLength(0);
        buffer=null;
        Title=null;
        Company=null;
        HostIn=null;
        HostName=null;
        PortIn = null;
        Access = null;
      }
      else {
        // Code -5 is used both for a missing host entry and for a true gotUserIdNew result.
        res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName="+HostName+
          "&ErrCode="+(-5),Company));
      }
    }
    else {
      // This relative redirect resolves against the current request URL, so it lands on Logon
      // beside this servlet.
      res.sendRedirect("Logon");
    }
  } //doGet

  // Declarations

  private ServletLocaleBundle servletLocaleBundle;
  /**
   * Request state is kept in instance fields that doGet reassigns before use, and
   * SingleThreadModel has the container run one request at a time on an instance.
   */
  private Hashtable resourceTable;
  private HttpSession session;
  private PrintWriter out;
  /**
   * abort selects between the Logon redirect, the error redirect and the form.
   */
  private boolean abort;

  /**
   * Swaps each of the five HTML-special characters for its entity and copies all others, e.g. <b>
   * becomes &lt;b&gt;.
   */
  private static String htmlEncode(String s) {
    StringBuffer sb = new StringBuffer(s.length() + 16);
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


} //class
