/*
 * Renders the base options form for one report. It reads the ReportPrefix parameter, loads the
 * stored auto-refresh flag and interval for that prefix through
 * GFunctions.getRefreshAddressOptions, and prints a form prefilled with them. The form posts to
 * DoInterOptions and carries the prefix in a hidden field; a second form beside it submits to
 * winclose.jsp as the cancel button. A NullPointerException during bundle setup redirects to
 * ParentWinReload, and one while loading the options redirects to parentwinreload.jsp under the
 * context path.
 */
package com.melbedex.servlets.snmp;

import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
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
 * The instance fields hold per-request state, relying on SingleThreadModel to keep one request per
 * instance at a time.
 */
public class ShowInterOptions extends HttpServlet implements SingleThreadModel {
  private ServletLocaleBundle servletLocaleBundle;
  private Hashtable resourceTable;
  private HttpSession session;
  private PrintWriter out;
  private boolean abort;

  public void doPost (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    doGet(req, res);
  }

  public void doGet (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    String company = null;

    try {
      resourceTable = new Hashtable();
      String[] propsFiles = {"resources.com.melbedex.servlets.graph.Options", "resources.com.melbedex.servlets.BaseOptions"};
      servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, propsFiles);
      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();
      company = req.getContextPath();
      abort = false;
    }
    catch (NullPointerException npe) {
      abort = true;
    }

    if (!abort) {
      String title = (String)resourceTable.get("title1");
      // The page is written only when the options load without error, and these defaults are then
      // overwritten from ParmList.
      String autoRefreshToDo = "off";
      String refreshToDo = "0";

      // Get the report prefix from the request.
      String reportPrefix = req.getParameter("ReportPrefix");
      String[] ParmList = new String[4];

      try {
        // The key is the prefix plus Options, e.g. 1.1 gives 1.1Options. A missing ReportPrefix
        // parameter makes the key nullOptions through string concatenation.
        GFunctions.getRefreshAddressOptions(ParmList, session, reportPrefix + "Options");
      }
      catch (NullPointerException npe) {
        abort = true;
      }

      if (!abort) {
        autoRefreshToDo = ParmList[0];
        refreshToDo = ParmList[1];

        out.println("<html><head><title>" + title + "</title><body>");
        out.println("<form action=" + res.encodeURL(company + "/servlet/DoInterOptions") + " method=POST>");
        // The prefix is echoed back in a hidden field and escaped, so a quote in it cannot end the
        // attribute value.
        out.println("<input type=hidden name=ReportPrefix value=\"" + escapeHtml(reportPrefix) + "\">");

        out.println("<big><big>" + (String) resourceTable.get("baseOptions") + "</big></big><br><br>");

        out.println("<b><small>" + (String) resourceTable.get("setParams") + "</b></small><br>");
        out.println("<small>" + (String) resourceTable.get("autoRefresh") + "&nbsp;" + "<INPUT Type=checkbox name=AutoRefresh ");
        // The checkbox is checked only when the stored flag compares equal to on.
        if (servletLocaleBundle.compareTo(autoRefreshToDo, "on") == 0) {
          out.println("checked");
        }
        out.println("></small><br>");
        out.println("<small>" + (String) resourceTable.get("refreshInterval") + "&nbsp;");
        out.println("<input type=text size=4 name=Refresh value=\"" + escapeHtml(refreshToDo) + "\"></small><br><br>");

        out.println("<table><tr><td valign=top>");
        // The submit form closes inside the first table cell and the cancel form opens in the
        // second, so the two buttons belong to separate forms.
        out.println("<input type=\"submit\" value=\"" + (String)resourceTable.get("submit") + "\"></form></td>");

        out.println("<td valign=top><form action=" + res.encodeURL(company + "/jsp/winclose.jsp") + ">");
        out.println("<input type=\"submit\" value=\"" + (String)resourceTable.get("cancel") + "\">");
        out.println("</form></td></tr></table>");

        out.println("</body></html>");

        out.close();
      }
      else {
        res.sendRedirect(CFunctions.filterURL("/jsp/snmp/parentwinreload.jsp", company));
      }
    }
    else {
      res.sendRedirect("ParentWinReload");
    }
  }

  /**
   * Replaces &, <, >, double quote and single quote with entities so values stay inside their
   * quoted attributes. Null is returned as null and then prints as the word null.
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
