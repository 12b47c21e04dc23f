/*
 * Renders an HTML form that offers thirteen D OMVS display commands for a host already recorded in
 * the session, with optional parameter fields, and posts the choice to the DoMvs servlet. doPost
 * hands each request to doGet, which sets up locale text and the writer through
 * ServletLocaleBundle, looks up the host address, port and access value under the HostName
 * parameter, and runs CFunctions.gotUserIdNew. The abort flag carries each step's outcome forward:
 * an early failure redirects to Logon, a later one to the error page, and success writes the whole
 * page and closes the writer.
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
 * SingleThreadModel makes the container serve one request at a time per instance, which the
 * instance fields below rely on to hold per-request state.
 */
public class D_Omvs extends HttpServlet implements SingleThreadModel {

  private ServletLocaleBundle servletLocaleBundle;
  private java.util.Hashtable resourceTable;
  private HttpSession session;
  private PrintWriter out;
  private boolean abort;

  /**
   * Turns &, <, >, double and single quote into entities before a value is placed inside a
   * double-quoted attribute; for example O'Neil becomes O&#39;Neil.
   */
  private static String encodeAttribute(String value) {
    StringBuffer buf = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&#39;"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
    doGet(req, res);
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
    String company = null;
    String title = null;
    String hostName = null;
    String HostIn = null;
    String PortIn = null;
    String Access = null;
    // Overwritten by the parsed session port before any use, since gotUserIdNew runs only when
    // parsing succeeded.
    short PortToDo = 5050;

    // request session and print writer
    try {
      resourceTable = new Hashtable ();
      servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable,
                                "resources.com.melbedex.servlets.cmd.D_Omvs");
      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();
      company = req.getContextPath();
      abort = false;
    }
    catch (NullPointerException npe) {
      // Without a session and writer nothing can be shown, so the outer else sends the browser to
      // Logon.
      abort = true;
    }

    if (!abort) {
      title = (String)resourceTable.get("title");

      // get HostName from form on previous page
      hostName = ((ServletRequest)req).getParameter("HostName");

      // Records this servlet's name in the session under the key Servlet.
      session.setAttribute ("Servlet", "D_Omvs");

      // get Host and Port from old session
      try {
        // Keys are the host name plus a suffix, e.g. HostName LPAR2 reads LPAR2-HostAddress,
        // LPAR2-Port and LPAR2-Access; any absent attribute throws NullPointerException at
        // toString and sets abort.
        HostIn = (session.getAttribute (hostName + "-HostAddress")).toString();
        PortIn = (session.getAttribute (hostName + "-Port")).toString();
        // Only NullPointerException is caught here, so the port string must parse as a short.
        PortToDo = Short.parseShort (PortIn);
        Access = (session.getAttribute (hostName + "-Access")).toString();
      }
      catch (NullPointerException npe) {
        abort = true;
      }

      // do checks on userId if not done yet
      if (!abort) {
        // Its true result counts as failure and sends the user to the error page.
        abort = CFunctions.gotUserIdNew(HostIn, PortToDo, session, req);
      }

      if (!abort) {
        // write HTML
        out.println ("<HTML><HEAD><TITLE>" + title + "</TITLE><BODY>");

        // build and print side menu bar using a StringBuffer
        StringBuffer menu = new StringBuffer(500);
        Menu.setupCommands(res, session, hostName, title, menu);
        out.println(menu);
        menu.setLength(0);
        menu = null;

        // print Command one below another
        StringBuffer parms = new StringBuffer ();
        out.println ("<center><br><table cellpadding=0 cellspacing=0 border=0><tr>");
        // The form posts to DoMvs; encodeURL adds the session id to the action when the container
        // needs it.
        out.println ("<form action=" +
                     res.encodeURL(company + "/servlet/DoMvs") +
                     " method=POST>");
        // The hidden fields hand the host address, host name, port and access value read from the
        // session to DoMvs, the port under the name PortName.
        out.println ("<input type=hidden name=Host value=\"" +
                     encodeAttribute(HostIn) + "\">");
        out.println ("<input type=hidden name=HostName value=\"" +
                     encodeAttribute(hostName) + "\">");
        out.println ("<input type=hidden name=PortName value=\"" +
                      encodeAttribute(PortIn) + "\">");
        out.println ("<input type=hidden name=Access value=\"" +
                     encodeAttribute(Access) + "\">");

        out.println ("<td valign=\"top\"><INPUT TYPE=\"submit\" VALUE=\"" +
                     (String)resourceTable.get("submit") +
                     "\"></td>");

        out.println ("<td width=30>&nbsp;</td>");

        // A list size of 13 matches the thirteen options below, so all are visible without
        // scrolling.
        out.println ("<td><SELECT NAME=CmdName size=13>");

        // The plain D OMVS command is preselected, so CmdName is always submitted; options ending
        // in asid, TPName, pid or userid pair with the parameter fields printed further down.
        out.println ("<OPTION value=\"D OMVS\" " +
                     "selected>" +
                     (String)resourceTable.get("dOMVS"));

        out.println ("<OPTION value=\"D OMVS,A=ALL\">" +
                     (String)resourceTable.get("dOMVS-A-ALL"));

        out.println ("<OPTION value=\"D OMVS,A=asid\">" +
                     (String)resourceTable.get("dOMVS-A-asid"));

        out.println ("<OPTION value=\"D OMVS,CI=ALL\">" +
                     (String)resourceTable.get("dOMVS-CI-ALL"));

        out.println ("<OPTION value=\"D OMVS,CI=TPName\">" +
                     (String)resourceTable.get("dOMVS-CI-TPName"));

        out.println ("<OPTION value=\"D OMVS,F\">" +
                     (String)resourceTable.get("dOMVS-F"));

        out.println ("<OPTION value=\"D OMVS,L\">" +
                     (String)resourceTable.get("dOMVS-L"));

        out.println ("<OPTION value=\"D OMVS,L,PID=pid\">" +
                     (String)resourceTable.get("dOMVS-L-PID-pid"));

        out.println ("<OPTION value=\"D OMVS,O\">" +
                     (String)resourceTable.get("dOMVS-O"));

        out.println ("<OPTION value=\"D OMVS,P\">" +
                     (String)resourceTable.get("dOMVS-P"));

        out.println ("<OPTION value=\"D OMVS,PID=pid\">" +
                     (String)resourceTable.get("dOMVS-PID-pid"));

        out.println ("<OPTION value=\"D OMVS,U=userid\">" +
                     (String)resourceTable.get("dOMVS-U-userid"));

        out.println ("<OPTION value=\"D OMVS,V\">" +
                     (String)resourceTable.get("dOMVS-V"));

        out.println ("</SELECT></td></tr>");

        // print Command specific input parameters in a form
        // required entry fields for all of these commands
        out.println ("<tr><td colspan=3><br><table cellspacing=0 cellpadding=0 border=0>");
        // Page text comes from the resource table by key; a missing key prints as the text null.
        out.println ("<tr><td><small>" +
                     "<b>" + (String)resourceTable.get("requiredParams") +
                     "<br><br></b></small></td></td>");

        // Address space Id
        out.println ("<tr><td width=200><small>" +
                     (String)resourceTable.get("addressSpaceID") +
                     "</small></td>");
        // AddrSpaceId, TProvName, ProcessId and TsoUserId are all plain text fields posted to
        // DoMvs under these names.
        out.println ("<td><input type=text size=16 name=\"AddrSpaceId\"></td>");
        out.println ("<td width=50>&nbsp;</td>");
        out.println ("<td><small>" +
                     (String)resourceTable.get("addressSpaceIDNote") +
                     "</small></td></tr>");

        // Transport provider name
        out.println ("<tr><td width=200><small>" +
                     (String)resourceTable.get("transportProviderName") +
                     "&nbsp;&nbsp;&nbsp;</small></td>");
        out.println ("<td><input type=text size=16 name=\"TProvName\"></td>");
        out.println ("<td width=50>&nbsp;</td>");
        out.println ("<td><small>" +
                     (String)resourceTable.get("transportProviderNameNote") +
                     "</small></td></tr>");

        // Process Id
        out.println ("<tr><td width=200><small>" +
                     (String)resourceTable.get("processID") +
                     "&nbsp;&nbsp;&nbsp;</small></td>");
        out.println ("<td><input type=text size=6 name=\"ProcessId\"></td>");
        out.println ("<td width=50>&nbsp;</td>");
        out.println ("<td><small>" +
                     (String)resourceTable.get("processIDNote") +
                     "</small></td></tr>");

        // TSO Userid
        out.println ("<tr><td width=200><small>" +
                     (String)resourceTable.get("tsoEUserID") +
                     "&nbsp;&nbsp;&nbsp;</small></td>");
        out.println ("<td><input type=text size=16 name=\"TsoUserId\"></td>");
        out.println ("<td width=50>&nbsp;</td>");
        out.println ("<td><small>" +
                     (String)resourceTable.get("tsoEUserIDNote") +
                     "</small></td>");
        out.println ("</tr></table></td></tr>");
        out.println ("</table></form></p></center>");

        out.println ("</body></html>");

        // Closing the writer completes the response after the last tag is printed.
        out.close();
      }
      else {
        // With HostName LPAR2 this builds /jsp/reporterror.jsp?HostName=LPAR2&ErrCode=-5 and lets
        // CFunctions.filterURL combine it with the context path.
        res.sendRedirect (CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" +
                                               hostName + "&ErrCode=" +
                                               -5,
                                               company));
      }
    }
    else {
      // The container resolves the relative name Logon against the current request URL.
      res.sendRedirect ("Logon");
    }
  }
}
