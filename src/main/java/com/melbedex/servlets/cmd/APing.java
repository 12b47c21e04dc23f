/*
 * Renders an HTML form for choosing one of two APING command variants against a host already
 * recorded in the session, and posts it to the DoVtam servlet. doPost hands every request to
 * doGet, which builds a locale resource table and writer through ServletLocaleBundle, reads the
 * host address, port and access value stored under the HostName request parameter, and checks the
 * user with CFunctions.gotUserIdNew. One abort flag carries each step's outcome to the next: a
 * failure in the first step redirects to Logon, a failure in a later one redirects to the error
 * page, and only when all succeed is the page written and the writer closed.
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
 * Implements SingleThreadModel, so the container sends at most one request at a time through an
 * instance; that is what lets the per-request values below live in instance fields.
 */
public class APing extends HttpServlet implements SingleThreadModel {

  private ServletLocaleBundle servletLocaleBundle;
  /**
   * Created anew for each request and handed to ServletLocaleBundle; every piece of visible page
   * text is later read from it by key.
   */
  private java.util.Hashtable resourceTable;
  private HttpSession session;
  private PrintWriter out;
  /**
   * Set by each failing step in doGet; every later step runs only while it is still false.
   */
  private boolean abort;

  /**
   * Replaces the five characters that could end or break a quoted HTML attribute with entities, so
   * a value such as a"b<c is written as a&quot;b&lt;c. The buffer starts at the input length and
   * grows as entities are added; a null value throws NullPointerException at value.length().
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

  /**
   * POST and GET requests take the same path through doGet.
   */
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
    // The value stays in place only until PortIn is parsed; gotUserIdNew is reached only after a
    // successful parse, so it is always passed the port read from the session, never this default.
    short PortToDo = 5050;

    // request session and print writer
    try {
      // A fresh table per request keeps text from one request's locale from showing up in
      // another's.
      resourceTable = new Hashtable ();
      servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable,
                                "resources.com.melbedex.servlets.cmd.APing");
      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();
      company = req.getContextPath();
      abort = false;
    }
    catch (NullPointerException npe) {
      abort = true;
    }

    if (!abort) {
      // Hashtable.get returns null for an absent key, and string concatenation then prints the
      // text null in the page.
      title = (String)resourceTable.get("title");
      session.setAttribute ("Servlet", "APing");

      // get HostName from form on previous page
      hostName = ((ServletRequest)req).getParameter("HostName");

      // get Host and Port from old session
      try {
        // The session keys are built from the host name, so a HostName of SYS1 reads
        // SYS1-HostAddress, SYS1-Port and SYS1-Access. Calling toString on an absent attribute
        // throws NullPointerException, which the catch below turns into the error redirect.
        HostIn = (session.getAttribute (hostName + "-HostAddress")).toString();
        PortIn = (session.getAttribute (hostName + "-Port")).toString();
        // A port string such as 5051 becomes the short 5051; this catch handles only
        // NullPointerException, not a parse failure.
        PortToDo = Short.parseShort (PortIn);
        Access = (session.getAttribute (hostName + "-Access")).toString();
      }
      catch (NullPointerException npe) {
        abort = true;
      }

      // do checks on userId if not done yet
      if (!abort) {
        // A true result is treated as a failure and leads to the error redirect below.
        abort = CFunctions.gotUserIdNew(HostIn, PortToDo, session, req);
      }

      if (!abort) {
        // write HTML
        out.println ("<HTML><HEAD><TITLE>" + title + "</TITLE><BODY>");

        // build and print side menu bar using a StringBuffer
        StringBuffer menu = new StringBuffer(500);
        // Appends the side menu markup into the buffer, which is printed right after.
        Menu.setupCommands(res, session, hostName, title, menu);
        out.println(menu);
        menu.setLength(0);
        menu = null;

        // print Command one below another
        StringBuffer parms = new StringBuffer ();
        out.println ("<center><br><table cellpadding=0 cellspacing=0 border=0>");
        // encodeURL keeps the session usable on the next page by adding the session id to the
        // action URL when the container needs it.
        out.println ("<form action=" +
                     res.encodeURL(company + "/servlet/DoVtam") +
                     " method=POST>");
        // The four hidden fields pass the host values read from the session on to DoVtam; the port
        // travels under the field name PortName.
        out.println ("<input type=hidden name=Host value=\"" +
                     encodeAttribute(HostIn) + "\">");
        out.println ("<input type=hidden name=HostName value=\"" +
                     encodeAttribute(hostName) + "\">");
        out.println ("<input type=hidden name=PortName value=\"" +
                      encodeAttribute(PortIn) + "\">");
        out.println ("<input type=hidden name=Access value=\"" +
                     encodeAttribute(Access) + "\">");

        out.println ("<tr><td valign=\"top\" width=50><INPUT TYPE=\"submit\" VALUE=\"" +
                     (String)resourceTable.get("submit") +
                     "\"></td>");

        out.println ("<td width=30>&nbsp;</td>");

        // A list size of 2 shows both options at once; APING-D is preselected, so CmdName is
        // always submitted with one of the two values.
        out.println ("<td valign=\"top\"><SELECT NAME=CmdName size=2>");

        out.println ("<OPTION value=\"APING-D\" selected>" +
                     (String)resourceTable.get("aPING-UseDefaults"));

        out.println ("<OPTION value=\"APING-C\">" +
                     (String)resourceTable.get("aPING-ChangeDefaults"));

        out.println ("</SELECT></td></tr>");

        // print Command specific input parameters in a form
        // required entry fields for all of these commands
        out.println ("<tr><td colspan=3><br><table>");

        // Resource or CP name
        out.println ("<tr><td><small>" +
                     (String)resourceTable.get("cpOrResourceName") +
                     "</small></td>");
        // The only field marked required on the page; every field from here on is submitted to
        // DoVtam under its name attribute.
        out.println ("<td><input type=\"text\" name=ResourceName></td>");
        out.println ("<td width=10>&nbsp;</td>");
        out.println ("<td><font color=\"#ff0000\"><small><small>" +
                     (String)resourceTable.get("required") +
                     "</small></small></td></tr>");

        // Optional params
        out.println ("<tr><td colspan=4><br>" +
                     "<small><b>" +
                     (String)resourceTable.get("requiredParams") +
                     "<br><br></b></small></td></td>");

        // packetSize
        out.println ("<tr><td width=200><small>" +
                     (String)resourceTable.get("packetSizeForEachSend") +
                     "</small></td>");
        out.println ("<td><input type=text size=6 name=\"PacketSize\"></td>");
        out.println ("<td width=50>&nbsp;</td>");
        out.println ("<td><small><font color=\"#0033ff\">" +
                     (String)resourceTable.get("packetSizeDefault") +
                     "</font>&nbsp;" +
                     (String)resourceTable.get("packetSizeForEachSendNote") +
                     "</small></td></tr>");

        // logonModeName
        out.println ("<tr><td width=200><small>" +
                     (String)resourceTable.get("logonModeName") +
                     "&nbsp;&nbsp;&nbsp;</small></td>");
        out.println ("<td><input type=text size=12 name=\"ModeName\"></td>");
        out.println ("<td width=50>&nbsp;</td>");
        out.println ("<td><small><font color=\"#0033ff\">" +
                     (String)resourceTable.get("logonModeDefault") +
                     "</font>&nbsp;" +
                     (String)resourceTable.get("logonModeNameNote") +
                     "</small></td></tr>");

        // numberOfIterations
        out.println ("<tr><td width=200><small>" +
                     (String)resourceTable.get("numberOfIterations") +
                     "&nbsp;&nbsp;&nbsp;</small></td>");
        out.println ("<td><input type=text size=6 name=\"Iterations\"></td>");
        out.println ("<td width=50>&nbsp;</td>");
        out.println ("<td><small><font color=\"#0033ff\">" +
                     (String)resourceTable.get("numberOfIterDefault") +
                     "</font>&nbsp;" +
                     (String)resourceTable.get("numberOfIterationsNote") +
                     "</small></td></tr>");

        // numberOfConsecutivePackets
        out.println ("<tr><td width=200><small>" +
                     (String)resourceTable.get("numberOfConsecutivePackets") +
                     "<br>" +
                     (String)resourceTable.get("perIteration") +
                     "&nbsp;&nbsp;&nbsp;</small></td>");
        out.println ("<td><input type=text size=6 name=\"ConsecPackets\"></td>");
        out.println ("<td width=50>&nbsp;</td>");
        out.println ("<td><small><font color=\"#0033ff\">" +
                     (String)resourceTable.get("numberOfConsecDefault") +
                     "</font>&nbsp;" +
                     (String)resourceTable.get("numberOfConsecutivePacketsNote") +
                     "</small></td>");
        out.println ("</tr></table></td></tr>");

        // program name
        out.println ("<tr><td colspan=3><table><tr><td><br>" +
                     "<small>" +
                     (String)resourceTable.get("destinationTransactionProgramName") +
                     "</small></td>");
        out.println ("<tr><td><small><input type=\"text\" name=\"ProgramName\" size=48></small></td>");
        out.println ("<td width=50>&nbsp;</td>");
        out.println ("<td colspan=3><small><font color=\"#0033ff\">" +
                     (String)resourceTable.get("destTransProgDefault") +
                     "</font>&nbsp;" +
                     (String)resourceTable.get("destinationTransactionProgramNameNote") +
                     "</small></td></tr>");
        out.println ("</table></td></tr>");

        // echoBack
        out.println("<tr><td colspan=3><table>");

        // yes/no
        out.println ("<tr><td><small>" +
                     (String)resourceTable.get("echoDataBackToSender") +
                     "</small></td>");
        out.println ("<td width=50>&nbsp;</td>");
        // YES is checked by default, so EchoBack is always submitted as YES or NO.
        out.println ("<td><small><input type=\"radio\" " +
                     "name=\"EchoBack\" value=\"YES\" checked>&nbsp;" +
                     (String)resourceTable.get("yes") +
                     "</small></td>");
        out.println ("<td width=50>&nbsp;</td>");
        out.println ("<td><small><input type=\"radio\" " +
                     "name=\"EchoBack\" value=\"NO\">&nbsp;" +
                     (String)resourceTable.get("no") +
                     "</small></td></tr>");

        out.println ("</table></td></tr>");

        // userId
        out.println("<tr><td colspan=3><table>");
        out.println ("<tr><td width=150><small>" +
                     (String)resourceTable.get("userID") +
                     "&nbsp;&nbsp;&nbsp;</small></td>");
        out.println ("<td><input type=text size=12 name=\"UserId\"></td>");
        out.println ("<td width=50>&nbsp;</td>");
        out.println ("<td><small>" +
                     (String)resourceTable.get("userIDNote") +
                     "</small></td></tr>");
        // Password
        out.println ("<tr><td width=150><small>" +
                     (String)resourceTable.get("password") +
                     "&nbsp;&nbsp;&nbsp;</small></td>");
        // Password input masks what the user types in the browser.
        out.println ("<td><input type=password size=12 name=\"Password\"></td>");
        out.println ("<td width=50>&nbsp;</td>");
        out.println ("<td><small>" +
                     (String)resourceTable.get("passwordNote") +
                     "</small></td></tr>");
        out.println ("</table></td></tr>");
        out.println ("</table></form></center>");

        out.println ("</body></html>");

        // Closing the writer ends the response once the page is complete.
        out.close();
      }
      else {
        // For HostName SYS1 the string becomes /jsp/reporterror.jsp?HostName=SYS1&ErrCode=-5,
        // which is passed with the context path to CFunctions.filterURL to build the redirect
        // target.
        res.sendRedirect (CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" +
                                               hostName + "&ErrCode=" +
                                               -5,
                                               company));
      }
    }
    else {
      // The relative name Logon is resolved by the container against the current request URL.
      res.sendRedirect ("Logon");
    }
  }
}
