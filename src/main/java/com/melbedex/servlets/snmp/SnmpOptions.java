/*
 * Renders a form for the SNMP time-out value and retry count, which posts to DoSnmpOptions. The
 * fields are prefilled from session attributes, or from the defaults 30 and 3. The ReportPrefix
 * parameter is passed through as an escaped hidden field. Labels come from a resource table filled
 * from two property bundles, and a NullPointerException during setup redirects to ParentWinReload.
 */
package com.melbedex.servlets.snmp;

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
 * Displays a form to get the SNMP time out value and number of retries to 
 * use.
 */
public class SnmpOptions extends HttpServlet implements SingleThreadModel {
     private ServletLocaleBundle servletLocaleBundle;
     private Hashtable resourceTable;
     private HttpSession session;
     private PrintWriter out;
     private boolean    abort;

     /**
      * Process the HTTP Post request.
      */
     public void doPost(HttpServletRequest req, HttpServletResponse res)
         throws ServletException, IOException {
         doGet(req, res);
     }

     public void doGet (HttpServletRequest req, HttpServletResponse res)
         throws ServletException, IOException {
         String company          = null;
         String title            = null;
         String snmpPrefix       = "SNMP.";
         String timeOutStr       = null;
         String retries          = null;

         try {
             resourceTable = new Hashtable();
	     // Both bundles are passed, and keys such as title1, snmpOptions, submit and cancel are
	     // read from the one combined table.
	     String[] propsFiles = {"resources.com.melbedex.servlets.graph.Options", 
				    "resources.com.melbedex.servlets.snmp.SnmpOptions"};
             servletLocaleBundle = new ServletLocaleBundle (res, req, resourceTable, propsFiles);
             session             = servletLocaleBundle.getSession();
             out                 = servletLocaleBundle.getPrintWriter();

             company = req.getContextPath();
             abort   = false;
         } catch (NullPointerException npe) {
             abort = true;
         }

         if (!abort)
         {
             title   = (String)resourceTable.get("title1");

             // The "SNMP." initial value is always replaced here. A request without ReportPrefix
             // gives null, which escapeHtml writes out as the text null.
             snmpPrefix           = req.getParameter("ReportPrefix");

             timeOutStr = "30"; // Default time out value
             retries = "3"; // Default number of retries

             // Both attributes are read in one try block, so order matters. If SnmpTimeOutValue is
             // missing, the exception skips the retries line and both keep 30 and 3. If only
             // SnmpNumOfRetries is missing, the time-out comes from the session and retries stays
             // 3.
             try {
       	         timeOutStr = session.getAttribute("SnmpTimeOutValue").toString();       	         
       	         retries = session.getAttribute("SnmpNumOfRetries").toString();
             } catch (NullPointerException npe) {
             }

	     out.println("<html><head><title>" + title + "</title><body>");
             // encodeURL may add the session id for clients without cookies, so the later POST
             // stays in the same session.
             out.println("<form action=" + res.encodeURL(company + "/servlet/DoSnmpOptions")
                         + " method=POST>");
             // ReportPrefix comes from the request and sits inside a quoted attribute, so it is
             // escaped before output.
             out.println("<input type=hidden name=ReportPrefix value=\"" +
                          escapeHtml(snmpPrefix)  + "\">");
             out.println("<big><big>" + (String)resourceTable.get("snmpOptions") + "</big></big><br><br>");
             out.println("<b><small>" + (String)resourceTable.get("setParams") + "</b></small><br>");
             out.println("<small>" + (String)resourceTable.get("timeOutValue") + "&nbsp;"); 
             out.println("<input type=text size=4 name=TimeOut value=" + timeOutStr + "></small><br>");
             out.println("<small>" + (String)resourceTable.get("numOfRetries") + "&nbsp;"); 
             out.println("<input type=text size=4 name=Retries value=" + retries + "></small><br><br>");
             out.println("<table><tr><td valign=top>");
             out.println("<input type=\"submit\" value=\"" + (String)resourceTable.get("submit") +"\"></form></td>");
             // Cancel is a separate form aimed at winclose.jsp, which is why the first form is
             // closed right after its submit button; forms cannot nest.
             out.println("<td valign=top><form action=" + res.encodeURL(company + "/jsp/winclose.jsp") +
                         ">");
             out.println("<input type=\"submit\" value=\"" + (String)resourceTable.get("cancel") + "\">");
             out.println("</form></td></tr></table>");
	     out.println("</body></html>");
	     out.close();

         } else {
             res.sendRedirect("ParentWinReload");
         }
     }

     /**
      * Escapes text for use inside a quoted HTML attribute.
      */
     private static String escapeHtml(String text) {
         // Null yields the text "null", the same text that string concatenation would produce.
         if (text == null) {
             return "null";
         }
         StringBuffer escaped = new StringBuffer();
         for (int i = 0; i < text.length(); i++) {
             char c = text.charAt(i);
             // Only the five HTML-significant characters are replaced, and all others are copied
             // as they are. For example, a"b<c becomes a&quot;b&lt;c.
             switch (c) {
                 case '&':  escaped.append("&amp;");  break;
                 case '<':  escaped.append("&lt;");   break;
                 case '>':  escaped.append("&gt;");   break;
                 case '"':  escaped.append("&quot;"); break;
                 case '\'': escaped.append("&#39;");  break;
                 default:   escaped.append(c);
             }
         }
         return escaped.toString();
     }
}
