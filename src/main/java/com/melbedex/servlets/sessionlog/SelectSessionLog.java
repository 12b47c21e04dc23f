/*
 * Renders a menu page for one host. One column links to the FTP SMF, FTP error and FTP server
 * activity reports, and the other links to the Telnet and API SMF reports. It follows the same
 * flow as FtpSmf: doPost hands off to doGet, a ServletLocaleBundle built on this servlet's own
 * bundle supplies labels, session and writer, and the host entries read from the session are
 * checked with CFunctions.gotUserIdNew. A setup failure redirects to Logon; a later failure
 * redirects to the error JSP.
 */
package com.melbedex.servlets.sessionlog;

import com.melbedex.util.CErrors;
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
 * SelectSessionLog Servlet for FTP, Telnet, and API reporting
 */

public class SelectSessionLog extends HttpServlet implements SingleThreadModel
  {
      /**
       * Per-request state is kept in fields; SingleThreadModel keeps the container from running
       * two requests through one instance at once.
       */
      private ServletLocaleBundle servletLocaleBundle;
      private Hashtable resourceTable;

      private HttpSession session;
      private PrintWriter out;

      /**
       * Cleared after setup; true means the page is replaced by a redirect.
       */
      private boolean abort;

      public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException  {
          doGet(req,res);
      }

      public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException  {
          String company = null; // company context path
          String title;
          String hostName = null;
          String HostIn = null;
          String PortIn = null;
          String Access;
          short PortToDo = 5050;
          try    {
              resourceTable = new Hashtable();
              // Labels such as title, ftp, smfLog and errorLog are read from this bundle; a
              // missing key yields null, which prints as the text "null".
              servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.sessionlog.SelectSessionLog");
              session = servletLocaleBundle.getSession();
              out = servletLocaleBundle.getPrintWriter();
              company = req.getContextPath();
              abort = false;
          }
          catch (NullPointerException npe) {
              // A NullPointerException during setup leads to the Logon redirect at the end.
              abort = true;
          }

          if (!abort)    { // no error

              title = (String)resourceTable.get("title");

              session.setAttribute("Servlet","SelectSessionLog");
              hostName = req.getParameter("HostName");

              try{
                  // Same key scheme as FtpSmf: hostName plus "-HostAddress", "-Port" and
                  // "-Access"; a missing entry throws NullPointerException, which sets abort.
                  HostIn= session.getAttribute(hostName + "-HostAddress").toString();
                  PortIn = session.getAttribute(hostName + "-Port").toString();
                  PortToDo = Short.parseShort(PortIn);
                  Access = session.getAttribute(hostName + "-Access").toString();
              }
              catch (NullPointerException npe) {
                  abort = true;
              }

              if (!abort)    { // no error
                  // A true result from gotUserIdNew suppresses the page and triggers the error
                  // redirect.
                  abort = CFunctions.gotUserIdNew(HostIn, PortToDo, session, req);
              }

              if (!abort)    { // no error
                  String[] Errors = new String[2];
                  boolean gotError = false;

                  out.println("<HTML><HEAD><TITLE>" + title + "</TITLE><BODY>");
                  StringBuffer menu = new StringBuffer(500);
                  // The menu is built into the buffer by Menu.setupSession, printed, then emptied.
                  Menu.setupSession(res,session,hostName,title,menu);
                  out.println(menu);
                  menu.setLength(0);menu = null;

                  StringBuffer page = new StringBuffer();
                  if (gotError)    {
                      page = CErrors.formatError(Errors[0],Errors[1],"592",company);
                      out.println(page);
                  }

                  if (!gotError)    {
                      out.println("<center><br><table cellspacing=3 cellpadding=0 border=0>");

                      // column headings
                      out.println("<tr><td><table cellspacing=0 cellpadding=0 border=0><tr>");
                      out.println("<td valign=\"center\"><b><big>" + (String)resourceTable.get("ftp") + "</big></b></td></tr></table></td>");
                      out.println("<td width=50>&nbsp;</td>");
                      out.println("<td><table cellspacing=0 cellpadding=0 border=0><tr>");
                      out.println("<td valign=\"center\"><b><big>" + (String)resourceTable.get("telnetAndApi") + "</big></b></td></tr></table></td>");

                      // links
                      out.println("<tr><td><table cellspacing=0 cellpadding=0 border=0><tr>");
                      // Each report link carries HostName in its query string so the target
                      // servlet can find the same session entries; FtpServer also receives
                      // ReportType=Session.
                      out.println("<td colspan=2><a href=" + res.encodeURL("FtpSmf?HostName=" + hostName) + ">" + (String)resourceTable.get("ftp") + "&nbsp;" +
                              (String)resourceTable.get("smfLog") + "</a><br>");
                      out.println("<a href=" + res.encodeURL("FtpErrLog?HostName=" + hostName) + ">" + (String)resourceTable.get("ftp") + "&nbsp;" +
                              (String)resourceTable.get("errorLog") + "</a><br>");
                      out.println("<a href=" + res.encodeURL("FtpServer?HostName=" + hostName + "&ReportType=Session") + ">" +
                              (String)resourceTable.get("ftp") + "&nbsp;" + (String)resourceTable.get("serverActivityLog") + "</a>");
                      out.println("</td></tr></table></td>");

                      out.println("<td width=50>&nbsp;</td>");

                      out.println("<td valign=\"top\"><table cellspacing=0 cellpadding=0 border=0><tr>");
                      // TelnetSmf receives ReportType=Health and ApiSmf receives ReportType=report
                      // along with the host name.
                      out.println("<td colspan=2><a href=" + res.encodeURL("TelnetSmf?HostName=" + hostName+ "&ReportType=Health") + ">" +
                              (String)resourceTable.get("telnetSMFLog") + "</a><br>");
                      out.println("<a href=" + res.encodeURL("ApiSmf?HostName=" + hostName + "&ReportType=report") + ">" +
                              (String)resourceTable.get("apiSMFLog") + "</a>");
                      out.println("</td></tr></table></td></tr></table></center>");
                  }
                  out.println("</body></html>");
                  // Closing the writer finishes the response.
                  out.close();
              }
              else    {
                  // Missing host entries or a true gotUserIdNew result send the user to
                  // reporterror.jsp with the host name and ErrCode -5.
                  res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?" + "HostName=" + hostName + "&ErrCode=" + -5, company));
              }
          }
          else {
              // Setup failed; the relative Logon URL is resolved against the current request path.
              res.sendRedirect("Logon");
          }
      }
  }
