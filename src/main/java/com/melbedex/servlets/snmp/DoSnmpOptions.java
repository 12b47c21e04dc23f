/*
 * Handles the submitted SNMP options form. It reads TimeOut and Retries from the request, or keeps
 * 30 and 3 when a parameter is absent, and checks both against fixed ranges. Only when both pass
 * are the raw strings stored in the session as SnmpTimeOutValue and SnmpNumOfRetries. It then
 * writes an HTML page that either confirms the values or shows one formatted error, followed by a
 * link back to the options form and a Done button that goes to MibWinReload. If building the
 * locale bundle throws a NullPointerException, the request is redirected instead.
 */
package com.melbedex.servlets.snmp;

import com.melbedex.util.CErrors;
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
 * The instance fields hold per-request state. SingleThreadModel makes the container pass at most
 * one request at a time through an instance, and these fields depend on that.
 */
public class DoSnmpOptions extends HttpServlet implements SingleThreadModel {
  private ServletLocaleBundle servletLocaleBundle;
  private Hashtable resourceTable;
  private HttpSession session;
  private PrintWriter out;
  private boolean abort;

  public void doPost (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    String company = null;
    String title = null;
    String timeOutStr = null;
    String retries = null;
    String snmpPrefix = "SNMP.";

    try {
      resourceTable = new Hashtable();
      String[] propsFiles = {"resources.com.melbedex.servlets.graph.Options", "resources.com.melbedex.servlets.snmp.SnmpOptions"};
      servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, propsFiles);
      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();
      company = req.getContextPath();
      abort = false;
    }
    catch (NullPointerException npe) {
      // A NullPointerException while creating the bundle, session or writer skips all page output
      // and leads to the ParentWinReload redirect at the end of doPost.
      abort = true;
    }

    if (!abort) {
      title = (String)resourceTable.get("title2");
      // The default values
      timeOutStr = "30";
      retries = "3";
      snmpPrefix = "SNMP.";

      boolean gotError = false;
      String[] errors = new String[2];

      // Get all the parameter names
      for (Enumeration values = req.getParameterNames(); values.hasMoreElements();) {
        // Get the name of the request parameter
        String name = (String)values.nextElement();
        // Get the value of the request parameters
        if (servletLocaleBundle.compareTo(name, "ReportPrefix") == 0) {
          // When a parameter is repeated, only its first value is used.
          snmpPrefix = req.getParameterValues(name)[0];
        }
        else {
          if (servletLocaleBundle.compareTo(name, "TimeOut") == 0) {
            timeOutStr = req.getParameterValues(name)[0];
          }
          else if (servletLocaleBundle.compareTo(name, "Retries") == 0) {
            retries = req.getParameterValues(name)[0];
          }
        }
      }

      int timeOutValue = 30;
      int numOfRetries = 3;
      try {
        timeOutValue = Integer.parseInt(timeOutStr);
      }
      catch (NumberFormatException nfe) {
        // A non-numeric value becomes -1, which is outside every allowed range, so TimeOut=abc is
        // reported as an invalid timeout and nothing is thrown.
        timeOutValue = -1;
      }
      try {
        numOfRetries = Integer.parseInt(retries);
      }
      catch (NumberFormatException nfe) {
        numOfRetries = -1;
      }

      // Now verify the entered numbers
      if ((timeOutValue < 10) || (timeOutValue > 100)) {
        gotError = true;
        CErrors.invalidTimeOutValue(errors, 10, 100);
      }

      // Retries are checked only when the timeout passed, so errors holds at most one message:
      // TimeOut=5 with Retries=0 reports only the timeout.
      if (!gotError) {
        if ((numOfRetries < 1) || (numOfRetries > 30)) {
          gotError = true;
          CErrors.invalidNumOfRetries(errors, 1,30);
        }
      }

      // Now update the parameters in the session object
      if (!gotError) {
        // The strings are stored, not the parsed ints, so an input of 030 passes the check as 30
        // but is saved and shown as 030.
        session.setAttribute("SnmpTimeOutValue", timeOutStr);
        session.setAttribute("SnmpNumOfRetries", retries);
      }

      out.println("<HTML><HEAD><TITLE>" + title + "</TITLE>" + "<BODY>");

      if (!gotError) {
        out.println("<big><big>" + (String)resourceTable.get("snmpOptionsSet") + "</big></big><br><br>");
        out.println("<small><b>" + (String)resourceTable.get("timeOutValue") + "&nbsp;" + escapeHtml(timeOutStr) + "<br><br>");
        out.println((String)resourceTable.get("numOfRetries") + "&nbsp;" + escapeHtml(retries) + "</small><br>");
        out.println("<br><small>" + (String)resourceTable.get("msg") + "</small>");
      }
      else {
        StringBuffer page = CErrors.leftFormatError(errors[0], errors[1], "800", company);
        out.println(page);
      }

      out.println("<br><br><a href=" + res.encodeURL("SnmpOptions") + ">" + "<b>" + (String)resourceTable.get("redoSnmpOptions") + "</b></A><br><br>");
      out.println("<form action=" + res.encodeURL(company + "/servlet/MibWinReload") + " method=get>");
      out.println("<INPUT TYPE=\"submit\" Value=\"" + (String)resourceTable.get("done") +"\"></form>");

      out.println("</body></html>");
      out.close();
    }
    else {
      // This is a relative redirect, resolved against this servlet's URL.
      res.sendRedirect("ParentWinReload");
    }
  }

  public void doGet (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    doPost(req, res);
  }

  /**
   * Replaces &, <, >, double quote and single quote with entities so request values print as
   * literal text, e.g. a<b becomes a&lt;b. Null is returned as null and prints as the word null
   * when concatenated.
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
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
