/*
 * Builds the HTML page on which a user picks a CSM report type, a date and hour range and an
 * optional address space, and submits the choices to the CsmRoute servlet. doPost and doGet share
 * one path. doGet sets up localized resources and the session, then looks up the host's address,
 * port and access in the session under keys prefixed by the HostName parameter, and checks the
 * user through CFunctions. Only then does it write the form, prefilled from request parameters.
 * htmlEncode and jsEncode escape values put into HTML attributes and a JavaScript string.
 */
package com.melbedex.servlets.history.csm;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/******************************************************************************/
/** Servlet to select the CSM report to be generated...
 *
 */
public class SelectCsm extends HttpServlet
                       implements SingleThreadModel {

   /**
    * Per-request state kept in instance fields and reset at the start of each doGet;
    * SingleThreadModel makes the container serialize requests on one instance, so these fields are
    * not used by two requests at once.
    */
   private ServletLocaleBundle servletLocaleBundle;
   /**
    * Filled by the ServletLocaleBundle constructor and then read by key for every localized label,
    * title and note on the page.
    */
   private Hashtable resourceTable;
   private HttpSession session;
   private PrintWriter out;
   /**
    * Set when setup or the session lookups fail; decides whether the form is written or the
    * response is redirected.
    */
   private boolean abort;

   /**
    * POST requests get exactly the same handling as GET.
    */
   public void doPost(HttpServletRequest req, HttpServletResponse res)
                         throws ServletException, IOException {
      doGet(req, res);
   }

 /**
  *  Servlet to present the page to the user where he can pick
  *  the parameters for the CSM report he wants to have...
  *
  *  Parameters:
  *      Host        = The IP address of the NPM Host
  *      HostPort    = Port the Host is communicating on
  *      HostName    = Name of the Host
  *      Access      = List.
  *
  */
   public void doGet(HttpServletRequest req, HttpServletResponse res)
                                        throws ServletException, IOException {

      Enumeration values;
      String key= null;
      String title = null;
      String tmp = null;
      String datePattern= null;
      String hostName = null;
      String reportName = null;
      String startDate = null;
      String endDate = null;
      String startHour = null;
      String endHour = null;
      String addressSpace = null;
      String HostIn = null;
      String PortIn = null;
      String Access = null;
      short PortToDo = 5050;
      String company  = null;
      Locale locale = null;

      // Any NullPointerException while building the bundle, session or writer sends the user to
      // Logon instead of the page.
      try {
         resourceTable = new Hashtable();
         servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.history.csm.CsmServlet");
         session = servletLocaleBundle.getSession();
         out = servletLocaleBundle.getPrintWriter();
         company = req.getContextPath();
         locale = servletLocaleBundle.getLocale();
         abort = false;
      } catch (NullPointerException npe) {
         abort = true;
      }

      if (!abort) {

         title = (String)resourceTable.get("selectCsmTitle");
         session.setAttribute("Servlet", "SelectCsm");

         // Get the short date format pattern used for date's on this platform...

         datePattern = Localizer.getShortDatePattern(locale, true);

         // Get some information from session for this particular "hostName"

         hostName = ((ServletRequest)req).getParameter("HostName");

         // Each attribute is read with toString(), so a missing HostAddress, Port or Access entry
         // for this host throws NullPointerException and leads to the reporterror redirect with
         // ErrCode -5. For example, HostName=abc needs abc-HostAddress, abc-Port and abc-Access in
         // the session.
         try {
            HostIn = session.getAttribute(hostName+"-HostAddress").toString();
            PortIn = session.getAttribute(hostName+"-Port").toString();
            PortToDo = Short.parseShort(PortIn);
            Access = session.getAttribute(hostName+"-Access").toString();
         } catch (NullPointerException npe) {
            abort = true;
         }

         if (!abort) {
            // A true result from gotUserIdNew is treated as a failure and also leads to the error
            // redirect.
            abort = CFunctions.gotUserIdNew(HostIn, PortToDo, session, req);
         }

         if (!abort) {

            // Check if we have been presetting the parameters...

            reportName = "DetailsforAllAddressSpaces";
            // Defaults used when the request carries no matching parameter: today's short date in
            // the request locale for both dates, start hour 0, and the all-address-spaces details
            // report.
            startDate = Localizer.getCurrentLocalShortDate(locale);
            startHour = "0";
            endDate = Localizer.getCurrentLocalShortDate(locale);
            endHour = null;
            addressSpace = null;
            values = ((ServletRequest)req).getParameterNames();

            // Only the first value of each recognized parameter is used. Matching goes through
            // servletLocaleBundle.compareTo, and names such as Host, HostPort or Access are
            // ignored here because they were already taken from the session.
            while (values.hasMoreElements()) {

               key = (String)values.nextElement();

               if (servletLocaleBundle.compareTo(key, "ReportName") == 0) {
                  reportName = ((ServletRequest)req).getParameterValues(key)[0];
               } else {
                  if (servletLocaleBundle.compareTo(key, "StartDate") == 0) {
                     startDate = ((ServletRequest)req).getParameterValues(key)[0];
                  } else {
                     if (servletLocaleBundle.compareTo(key, "StartHour") == 0) {
                        startHour = ((ServletRequest)req).getParameterValues(key)[0];
                     } else {
                        if (servletLocaleBundle.compareTo(key, "EndDate") == 0) {
                           endDate = ((ServletRequest)req).getParameterValues(key)[0];
                        } else {
                           if (servletLocaleBundle.compareTo(key, "EndHour") == 0) {
                              endHour = ((ServletRequest)req).getParameterValues(key)[0];
                           } else {
                              if (servletLocaleBundle.compareTo(key, "AddressSpace") == 0) {
                                 addressSpace = ((ServletRequest)req).getParameterValues(key)[0];
                              }
                           }
                        }
                     }
                  }
               }
            }

            out.println("<HTML><HEAD><TITLE>" + title + "</TITLE><script>");

            // The generated reload() script rebuilds this servlet's URL with the host values and
            // the form's current fields. Picking another report in the list therefore redraws the
            // page for that report without losing dates, hours or address space. hostName goes
            // through jsEncode because it sits inside a JavaScript string literal.
            out.println("function reload(){");

            out.println("var list = document.graph.ReportName");

            tmp = res.encodeURL(company +  "/servlet/" + "SelectCsm");
            out.print("location.replace(" + "\"" + tmp);

            out.print("?Host=" + HostIn);
            out.print("&HostPort=" + PortIn);
            out.print("&HostName=" + jsEncode(hostName));
            out.print("&Access=" + Access);
            out.print("&ReportName=" + "\" + list.options[list.selectedIndex].value +");
            out.print(" \"&StartDate=\" + document.graph.StartDate.value +");
            out.print(" \"&EndDate=\" + document.graph.EndDate.value +");
            out.print(" \"&StartHour=\" + document.graph.StartHour.value +");
            out.print(" \"&EndHour=\" + document.graph.EndHour.value +");
            out.print(" \"&AddressSpace=\" + document.graph.AddressSpace.value)}");

            out.println("</script></head>"
                      + "<BODY>");

            StringBuffer menu = new StringBuffer(500);

            Menu.setupHistory(res, session, hostName, title, false, null, null, menu);

            // The navigation menu that Menu.setupHistory writes into the buffer is printed before
            // the form.
            out.println(menu);
            menu.setLength(0);
            menu = null;

            tmp = "graph";

            out.print("<form name=\"" + tmp + "\" action=" +
                      res.encodeURL(company + "/servlet/CsmRoute") + " method=GET");

            // Report names without "Details" print true, while details reports and a null name
            // print false.
            if (reportName != null && reportName.indexOf("Details")==-1) {
               out.print("true");
            } else {
               out.print("false");
            }

            out.println(")\">");
            out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + htmlEncode(hostName) + "\">");
            out.println("<center><br><table cellspacing=0 cellpadding=0 border=0><tr>");
            out.println("<td valign=top><input type=\"submit\" value=\"" + (String)resourceTable.get("submit") + "\"></td>");
            out.println("<td width=30>&nbsp;</td>");

            out.print("<td valign=top><SELECT NAME=ReportName size=5 onchange=\"reload()\">");

            out.println("<OPTION");

            // The first option is also selected when reportName is null, so the list always has a
            // selection for the default report.
            if (reportName == null || servletLocaleBundle.compareTo(reportName, "DetailsforAllAddressSpaces") == 0) {
               out.println(" selected");
            }

            out.println(" value=\"DetailsforAllAddressSpaces\">"+(String)resourceTable.get("detailsForAllAddressSpaces"));

            out.println("<OPTION");

            if (reportName != null && reportName.compareTo("UsageforSpecificAddressSpace") == 0) {
               out.println(" selected");
            }

            out.println(" value=\"UsageforSpecificAddressSpace\">"+(String)resourceTable.get("usageForSpecificAddressSpace"));

            out.println("<OPTION");

            if (reportName != null && reportName.compareTo("AlertsforAllAddressSpaces") == 0) {
               out.println(" selected");
            }

            out.println(" value=\"AlertsforAllAddressSpaces\">"+(String)resourceTable.get("alertsForAllAddressSpaces"));

            out.println("<OPTION");

            if (reportName != null && reportName.compareTo("AlertsforSpecificAddressSpace") == 0){
               out.println(" selected");
            }

            out.println(" value=\"AlertsforSpecificAddressSpace\">"+(String)resourceTable.get("alertsForSpecificAddressSpace"));

            out.println("<OPTION");

            if (reportName != null && reportName.compareTo("AlertsforAllBufferPools(Minimumfree)") == 0){
               out.println(" selected");
            }

            out.println(" value=\"AlertsforAllBufferPools(Minimumfree)\">"+(String)resourceTable.get("alertsForAllBufferPools"));
            out.println("</SELECT></td>");
            out.println("<td width=30>&nbsp;</td>");

            // Graph vs Report

            out.println("<td valign=top><table><tr><td>");
            out.print("<INPUT Type=radio name=ReportType value=\"Graph\"");

            // The Graph button is disabled for every report in this list. That leaves
            // UsageforSpecificAddressSpace as the only report of the five where Graph can be
            // chosen. Report is always pre-checked.
            if (reportName == null
                    || servletLocaleBundle.compareTo(reportName, "DetailsforAllAddressSpaces") == 0
                    || servletLocaleBundle.compareTo(reportName, "AlertsforAllAddressSpaces") == 0
                    || servletLocaleBundle.compareTo(reportName, "AlertsforSpecificAddressSpace") == 0
                    || servletLocaleBundle.compareTo(reportName, "AlertsforAllBufferPools(Minimumfree)") == 0) {
               out.print(" disabled");
            }

            out.println("><small>"+(String)resourceTable.get("showGraph")+"</td>");
            out.println("<td width=50>&nbsp;</td>");
            out.println("<td><INPUT Type=radio name=ReportType value=\"Report\" checked><small>"+(String)resourceTable.get("showReport")+"</td>");
            out.println("</tr></table>");

            out.println("<br><table><tr>");
            out.println("<td><small>"+(String)resourceTable.get("startDateLabel")+"</td>");
            out.println("<td width=10>&nbsp;</td>");
            // Prefilled values are HTML-escaped because they come straight from request
            // parameters; the locale's date pattern is shown beside each date field as a format
            // hint.
            out.println("<td><input type=text size=16 name=StartDate");
            if (startDate != null) {
               out.println(" value=\"" + htmlEncode(startDate) + "\"");
            }
            out.println("></td>");
            out.println("<td width=10>&nbsp;</td>");
            out.println("<td><small>"+datePattern+"</small></td>");
            out.println("</tr><tr><td><small>"+(String)resourceTable.get("startHourLabel")+"</td>");
            out.println("<td width=10>&nbsp;</td>");
            out.println("<td><input type=text size=8 name=StartHour");
            if (startHour != null) {
               out.println(" value=\"" + htmlEncode(startHour) + "\"");
            }
            out.println("></td>");
            out.println("<td width=10>&nbsp;</td>");
            out.println("<td><small>"+(String)resourceTable.get("zeroToTwentyThree")+" "+ (String)resourceTable.get("default0")+"</small></td></tr>");

            out.println("<tr><td><small>"+(String)resourceTable.get("endDateLabel")+"</td>");
            out.println("<td width=10>&nbsp;</td>");
            out.println("<td><input type=text size=16 name=EndDate");
            if (endDate != null) {
               out.println(" value=\"" + htmlEncode(endDate) + "\"");
            }
            out.println("></td>");
            out.println("<td width=10>&nbsp;</td>");
            out.println("<td><small>"+datePattern+"</small></td></tr>");

            out.println("<tr><td><small>"+(String)resourceTable.get("endHourLabel")+"</td>");
            out.println("<td width=10>&nbsp;</td>");
            out.println("<td><input type=text size=8 name=EndHour");

            // The end hour is always recomputed here, replacing any EndHour parameter read
            // earlier. With ReportName=DetailsforAllAddressSpaces the field shows 3, and with
            // AlertsforAllAddressSpaces it shows 23.
            if (reportName != null && reportName.indexOf("Details")!=-1) {
               endHour = "3";
            } else {
               endHour = "23";
            }

            if (endHour != null) {
               out.println(" value=" + endHour);
            }
            out.println("></td>");
            out.println("<td width=10>&nbsp;</td>");
            out.print("<td><small>"+(String)resourceTable.get("zeroToTwentyThree")+" ");
            // For non-null report names, the hint under the end hour matches the value chosen
            // above: default23 for reports without "Details", default3 for details reports.
            if (reportName != null && reportName.indexOf("Details")==-1) {
               out.print((String)resourceTable.get("default23"));
            } else {
               out.print((String)resourceTable.get("default3"));
            }
            out.println("</small></td></tr></table>");

            out.println("<br><table>");
            out.println("<tr><td colspan=3><small><b>"+(String)resourceTable.get("forSpecificAddressSpaces")+"</b></small></td></tr>");
            out.println("<tr><td><small>"+(String)resourceTable.get("addressSpaceNameLabel")+"</td>");
            out.println("<td width=10>&nbsp;</td>");
            out.print("<td><input type=text size=16 name=AddressSpace");
            if (addressSpace != null) {
               out.println(" value=\"" + htmlEncode(addressSpace) + "\"");
            }
            out.println("></td>");

            // The red "required" marker appears only for the two reports that target one specific
            // address space.
            if (reportName != null &&
                     (servletLocaleBundle.compareTo(reportName, "UsageforSpecificAddressSpace") == 0 ||
                     servletLocaleBundle.compareTo(reportName, "AlertsforSpecificAddressSpace") == 0)) {
               out.println("<td width=10>&nbsp;</td>");
               out.println("<td colspan=2 align=\"center\"><font color=#ff0000><small><small>"+(String)resourceTable.get("required")+"</small></small></font></td></tr>");
            }

            out.println("</table></td></tr>");

            out.println("<tr><td colspan=2>&nbsp;</td>");
            out.println("<td colspan=3><small><br>"+(String)resourceTable.get("csmNote")+"</small></td></tr>");

            out.println("</table></center></form>");

            out.println("</body></html>");
            // The writer is closed and the method returns, so the redirect below is reached only
            // when the session lookup or the user check set abort.
            out.close();
            return;
         }

         // Error path for a known locale and session but missing host data or a failed user check;
         // error code -5 and the host name are passed to the error page.
         res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp" +
                                               "?HostName=" + hostName +
                                               "&ErrCode=" + -5,
                                               company));
      } else {
         res.sendRedirect("Logon");
      }
   } // end of doGet

   /**
    * Replaces the five characters that could end an attribute value or open markup with their
    * entity forms and copies every other character unchanged. For example, a"b<c becomes
    * a&quot;b&lt;c. The extra 16 characters of capacity leave room for a few expansions before the
    * buffer grows.
    */
   private static String htmlEncode(String s) {
      StringBuffer sb = new StringBuffer(s.length() + 16);
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         switch (c) {
            case '&':  sb.append("&amp;");  break;
            case '<':  sb.append("&lt;");   break;
            case '>':  sb.append("&gt;");   break;
            case '"':  sb.append("&quot;"); break;
            case '\'': sb.append("&#39;");  break;
            default:   sb.append(c);
         }
      }
      return sb.toString();
   }

   private static String jsEncode(String s) {
      StringBuffer sb = new StringBuffer(s.length() + 16);
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         if (c < 0x20 || c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&') {
            String hex = Integer.toHexString(c);
            sb.append("\\u");
            for (int j = hex.length(); j < 4; j++) {
               sb.append('0');
            }
            sb.append(hex);
         } else {
            sb.append(c);
         }
      }
      return sb.toString();
   }
}// end of Servlet
