/*
 * Renders an HTML form for requesting a host's API SMF session log, whose action posts the entered
 * filters to the DoApiLog servlet. A request first builds a ServletLocaleBundle for the session,
 * writer, locale and localized strings, then looks up the chosen host's address and port in the
 * session and checks the user with CFunctions.gotUserIdNew. Only when every step succeeds is the
 * form written, with localized date, time and address pattern hints. A failed bundle setup
 * redirects to Logon, and a failed host lookup or user check redirects to the error page.
 */
package com.melbedex.servlets.sessionlog;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/*
 * Shows the form for requesting the API SMF session log of a host.
 */

public class ApiSmf extends HttpServlet implements SingleThreadModel
{
  /**
   * Under SingleThreadModel the container gives one request at a time to an instance, so these
   * fields hold per-request state that doGet resets on each call.
   */
  private ServletLocaleBundle servletLocaleBundle;
  private Hashtable           resourceTable;
  private HttpSession         session;
  private PrintWriter         out;
  private boolean             abort;

  /**
   * POST is handled exactly like GET.
   */
  public void doPost (HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    doGet (req, res);
  }

  public void doGet (HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    StringBuffer menu;
    String       company = null;
    String       title = null;
    String       datePattern = null;
    String       timePattern = null;
    String       addressPattern = null;
    String       hostName = null;
    String       HostIn = null;
    String       PortIn = null;
    String       Access = null;
    short        PortToDo = 5050;
    Locale       locale = null;

    try
    {
      // A fresh table each request; after the bundle is built, it is the table read for the title
      // and every label.
      resourceTable = new Hashtable ();
      servletLocaleBundle = new ServletLocaleBundle (
      res,
      req,
      resourceTable,
      "resources.com.melbedex.servlets.sessionlog.Session");
      session = servletLocaleBundle.getSession ();
      out = servletLocaleBundle.getPrintWriter ();
      locale = servletLocaleBundle.getLocale ();
      company = req.getContextPath ();
      abort = false;
    }
    catch (NullPointerException npe)
    {
      // Any null during setup sends the browser to Logon instead of rendering.
      abort = true;
    }
    if (!abort)
    {
      title = (String) resourceTable.get ("apiSMFLogTitle");
      datePattern = Localizer.getShortDatePattern (locale, true);
      timePattern = Localizer.getMediumTimePattern (locale, true);
      addressPattern = Localizer.getIPAddressPattern (locale);
      // HostName picks which host's session entries are read, and it is sent back in the form and
      // in the error redirect.
      hostName = ((ServletRequest) req).getParameter ("HostName").toString ();
      try
      {
        // Session keys are the host name plus a suffix, e.g. HostName "sys1" reads
        // "sys1-HostAddress", "sys1-Port" and "sys1-Access"; any missing entry makes toString
        // throw, which sets abort.
        HostIn = session.getAttribute (
        hostName + "-HostAddress").toString ();
        PortIn = session.getAttribute (
        hostName + "-Port").toString ();
        // The port must fit a short, so "5050" parses but "40000" would not.
        PortToDo = Short.parseShort (PortIn);
        Access = session.getAttribute (
        hostName + "-Access").toString ();
      }
      catch (NullPointerException npe)
      {
        abort = true;
      }
      if (!abort)
      {
        // A true result from the user-id check counts as failure and leads to the error redirect
        // below.
        abort = CFunctions.gotUserIdNew (HostIn, PortToDo, session, req);
      }
      if (!abort)
      {
        out.println ("<HTML><HEAD><TITLE>" + title + "</TITLE>");
        out.println ("<BODY>");
        menu = new StringBuffer (500);
        // Menu.setupSession appends the menu markup into the buffer, which is printed and then
        // emptied.
        Menu.setupSession (res, session, hostName, title, menu);
        out.println (menu);
        menu.setLength (0);
        menu = null;
        new StringBuffer ();
        // The action is the context path plus "/servlet/DoApiLog", e.g. "/app/servlet/DoApiLog";
        // encodeURL may append the session id when cookies are not in use.
        out.println ("<form name=graph action=" + res.encodeURL (
        company + "/servlet/DoApiLog") + " method=POST" +
        ">");

        // The host name is escaped because it comes straight from the request and sits inside a
        // quoted attribute.
        out.println ("<INPUT TYPE=Hidden Name=HostName VALUE=\"" +
        escapeHtml (hostName) + "\">");
        out.println ("<center><br><table cellspacing=0" +
        " cellpadding=0 border=0><tr>");
        out.println ("<td><small><INPUT TYPE=\"submit\" Value=\"" +
        (String) resourceTable.get ("submit") +
        "\"></small></td>");
        out.println ("<td width=30>&nbsp;</td>");
        out.println ("<td width=600><small>" +
        (String) resourceTable.get ("apiSMFLogMsg") +
        "</small></td></tr>");
        out.println ("<tr><td colspan=3><br><table border=0><tr>");
        out.println ("<td><small>" +
        (String) resourceTable.get ("startDate") +
        "</small></td>");
        out.println ("<td width=10>&nbsp;</td>");
        out.println ("<td><small><input type=text size=16 " +
        "name=StartDate></small></td>");
        out.println ("<td width=10>&nbsp;</td>");
        // The localized pattern is shown beside each date and time box as a hint for the expected
        // input format.
        out.println ("<td><small>" + datePattern + "</small></td>");
        out.println ("<td width=30>&nbsp;</td>");
        out.println ("<td><small>" +
        (String) resourceTable.get ("startTime") +
        "</small></td>");
        out.println ("<td width=10>&nbsp;</td>");
        out.println ("<td><small><input type=text " +
        "size=16 name=StartTime></small></td>");
        out.println ("<td width=10>&nbsp;</td>");
        out.println ("<td><small>" + timePattern + "</small></td></tr>");
        out.println ("<tr><td><small>" +
        (String) resourceTable.get ("endDate") +
        "</small></td>");
        out.println ("<td width=10>&nbsp;</td>");
        out.println ("<td><small><input type=text size=16 " +
        "name=EndDate></small></td>");
        out.println ("<td width=10>&nbsp;</td>");
        out.println ("<td><small>" + datePattern + "</small></td>");
        out.println ("<td width=30>&nbsp;</td>");
        out.println ("<td><small>" +
        (String) resourceTable.get ("endTime") + "</small></td>");
        out.println ("<td width=10>&nbsp;</td>");
        out.println ("<td><small><input type=text " +
        "size=16 name=EndTime></small></td>");
        out.println ("<td width=10>&nbsp;</td>");
        out.println ("<td><small>" + timePattern + "</small></td></tr>");
        out.println ("<tr><td><small>" +
        (String) resourceTable.get ("address") +
        "</small></td>");
        out.println ("<td width=10>&nbsp;</td>");
        out.println ("<td><small><input type=text size=16 " +
        "name=Address></small></td>");
        out.println ("<td width=10>&nbsp;</td>");
        out.println ("<td><small>" + addressPattern + "</small></td>");
        out.println ("<td width=30>&nbsp;</td>");
        out.println ("<td><small>" +
        (String) resourceTable.get ("jobName") +
        "</small></td>");
        out.println ("<td width=10>&nbsp;</td>");
        out.println ("<td><input type=text size=11 name=JobName></td>");
        out.println ("<td width=10>&nbsp;</td>");
        out.println ("<td><small>" +
        (String) resourceTable.get ("1to8Characters") +
        "</small></td></tr>");
        out.println ("<td><small>" +
        (String) resourceTable.get ("foreignPort") + "</td>");
        out.println ("<td width=10>&nbsp;</td>");
        out.println ("<td colspan=8><input type=text size=6 " +
        "name=ForeignPort></td></tr>");
        out.println ("</tr></table></td></tr>");
        out.println ("</table></center></form>");
        out.println ("</body></html>");
        // Closing the writer ends the response once the full page has been written.
        out.close ();
      }
      else
      {
            // Error code -5 reports a failed host lookup or user check; the URL passes through
            // CFunctions.filterURL with the context path.
            res.sendRedirect (CFunctions.filterURL ("/jsp/reporterror.jsp" +
            "?HostName=" + hostName +
            "&ErrCode=" + (-5), company));
      }
    }
    else
    {
      res.sendRedirect ("Logon");
    }
  }

  /**
   * Replaces the five characters that are special in HTML text and quoted attributes with
   * entities, e.g. a<"b becomes a&lt;&quot;b, and copies all other characters unchanged. The value
   * must not be null, because its length is read first.
   */
  private static String escapeHtml (String value)
  {
    // The extra 16 slots leave room for a few entities before the buffer has to grow.
    StringBuffer buf = new StringBuffer (value.length () + 16);
    for (int i = 0; i < value.length (); i++)
    {
      char c = value.charAt (i);
      switch (c)
      {
        case '&':  buf.append ("&amp;");  break;
        case '<':  buf.append ("&lt;");   break;
        case '>':  buf.append ("&gt;");   break;
        case '"':  buf.append ("&quot;"); break;
        case '\'': buf.append ("&#39;");  break;
        default:   buf.append (c);
      }
    }
    return buf.toString ();
  }
}
