/*
 * Renders the form for choosing and setting up an API-usage history report for one host. doPost
 * hands off to doGet. doGet first builds a ServletLocaleBundle, which fills resourceTable with
 * localized strings and supplies the session, writer and locale. It then reads that host's
 * address, port and access from session attributes keyed by the HostName parameter and passes the
 * address and port to CFunctions.gotUserIdNew. If the setup step fails the user is sent to Logon,
 * and if the host lookup fails they go to an error page. Otherwise it lays any report parameters
 * from the request over defaults and prints a form that posts to ApiRoute, with a script that
 * reloads this servlet when the report or span changes.
 */
package com.melbedex.servlets.history.api;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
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

/**
 * The fields hold one request's state between steps of doGet; SingleThreadModel makes the
 * container keep two requests from running through the same instance at once.
 */
public class SelectApi extends HttpServlet implements SingleThreadModel {
	private ServletLocaleBundle servletLocaleBundle;
	private Hashtable resourceTable;
	private HttpSession session;
	private PrintWriter out;
	/**
	 * Chooses the outcome of doGet: set during setup it leads to the Logon redirect; set during
	 * the host lookup or by gotUserIdNew it leads to the error page.
	 */
	private boolean abort;

	/**
	 * POST and GET give the same page, so the form and the reload script may use either method.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		doGet(req, res);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// PortToDo starts at 5050 but is replaced by the session's port before any use.
		String company = null, title = null, datePattern = null, hostName = null, HostIn = null, PortIn = null, Access = null;		short PortToDo = 5050;
		Locale locale = null;
		
		try{
			resourceTable = new Hashtable();
			// The bundle loads the strings under the ApiServlet resource name into resourceTable,
			// and every label below is read from that table.
			servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.history.api.ApiServlet");
			session = servletLocaleBundle.getSession();
			out = servletLocaleBundle.getPrintWriter();
			company = req.getContextPath();
			locale = servletLocaleBundle.getLocale();
			abort=false;
		}catch(NullPointerException npe){
			abort=true;
		}
		
		if(!abort){
			title = (String)resourceTable.get("selectApiTitle");
			// Records this servlet as the current one in the session's "Servlet" attribute.
			session.setAttribute("Servlet", "SelectApi");
			datePattern = Localizer.getShortDatePattern(locale,true);
			
			// The host name is the prefix of the session keys, so HostName "alpha" reads
			// "alpha-HostAddress", "alpha-Port" and "alpha-Access".
			hostName = req.getParameter("HostName");
			
			try{
				HostIn = session.getAttribute(hostName + "-HostAddress").toString();
				PortIn = session.getAttribute(hostName + "-Port").toString();
				// The port must parse into a short, so "5050" gives 5050.
				PortToDo = Short.parseShort(PortIn);
				Access = session.getAttribute(hostName + "-Access").toString();
			}catch(NullPointerException npe){
				abort=true;
			}

			if(!abort){
				// A true result from gotUserIdNew counts as a failure and leads to the error page.
				abort = CFunctions.gotUserIdNew(HostIn, PortToDo, session, req);
			}
				

			if(!abort){
				String reportName = "TotalAPIUsage";
				// Defaults used when a parameter is absent: the TotalAPIUsage report, today's
				// local short date, hour 0, 0 minimum bytes, 10 entries and a weekly span.
				String startDate = Localizer.getCurrentLocalShortDate(locale), startHour = "0", minBytes = "0", numberToDo = "10", reportSpan = "Weekly"; 
				String application = null, address = null, name;
				Enumeration values= req.getParameterNames();
				
				// Only the first value of each known parameter is kept, names are matched through
				// the bundle's compareTo, and unknown names are ignored.
				while(values.hasMoreElements()){
					name = (String)values.nextElement();
					
					if(servletLocaleBundle.compareTo(name,"ReportName") == 0){
						reportName = req.getParameterValues(name)[0];
						continue;
					}else if(servletLocaleBundle.compareTo(name,"ReportSpan") == 0){
						reportSpan = req.getParameterValues(name)[0];
						continue;
					}else if(servletLocaleBundle.compareTo(name,"StartDate") == 0){
						startDate = req.getParameterValues(name)[0];
						continue;
					}else if(servletLocaleBundle.compareTo(name,"StartHour") == 0){
						startHour = req.getParameterValues(name)[0];
						continue;
					}else if(servletLocaleBundle.compareTo(name,"MinimumBytes") == 0){
						minBytes = req.getParameterValues(name)[0];
						continue;
					}else if(servletLocaleBundle.compareTo(name,"NumberToDo") == 0){
						numberToDo = req.getParameterValues(name)[0];
						continue;
					}else if(servletLocaleBundle.compareTo(name,"Application") == 0){
						application = req.getParameterValues(name)[0];
						continue;
					}else if(servletLocaleBundle.compareTo(name,"Address") == 0){
						address = req.getParameterValues(name)[0];
						continue;
					}

				}
				out.println("<HTML><HEAD><TITLE>");
				out.println(title + "</TITLE><script>");
				// The script rebuilds this page's URL from the current field values. ReportSpan[0]
				// is the Weekly radio, printed first below, so the span is Weekly when it is
				// checked and Daily otherwise.
				out.println("function reload(){");
				out.println("var list = document.graph.ReportName");
				out.println("var span = \"Daily\";");
				out.println("if(document.graph.ReportSpan[0].checked) span = \"Weekly\";");
				out.println("location.replace(\""
						+ res.encodeURL(company
								+ "/servlet/SelectApi?HostName=" + URLEncoder.encode(hostName, "UTF-8"))
						+ "&ReportName=\" + list.options[list.selectedIndex].value + \"&StartDate=\" + document.graph.StartDate.value + \"&StartHour=\" + document.graph.StartHour.value + \"&MinimumBytes=\" + document.graph.MinimumBytes.value + \"&NumberToDo=\" + document.graph.NumberToDo.value + \"&Application=\" + document.graph.Application.value + \"&Address=\" + document.graph.Address.value + \"&ReportSpan=\" + span);}");
				out.println("</script></head><BODY>");
				// The menu is built into a buffer by Menu.setupHistory, printed, then cleared.
				StringBuffer menu = new StringBuffer(500);
				Menu.setupHistory(res, session, hostName, title, false, null, null, menu);
				out.println(menu);
				menu.setLength(0);
				menu = null;

				StringBuffer urlBuffer = new StringBuffer();
				// encodeURL adds the session id to the action when the container needs it.
				out.println("<form name=graph action=" + res.encodeURL(company + "/servlet/ApiRoute") + " method=GET" + ">");

				// The hidden field carries the host name on to ApiRoute.
				out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\""
						+ escapeHtml(hostName) + "\">");
				out.println("<center><br><table cellspacing=0 cellpadding=0 border=0><tr>");
				out.println("<td valign=\"top\"><input type=\"submit\" value=\""
								+ (String) resourceTable.get("submit") + "\"></td>");
				out.println("<td width=30>&nbsp;</td>");
				out.println("<td valign=top><SELECT NAME=ReportName size=8 onChange=\"reload()\">");

				// Each option prints " selected" when its value matches reportName; the first one
				// is also chosen when reportName is null.
				out.println("<OPTION");

				if (reportName == null
						|| servletLocaleBundle.compareTo(reportName,
								"TotalAPIUsage") == 0) {
					out.println(" selected");
				}

				out.println(" value=\"TotalAPIUsage\">"
						+ (String) resourceTable.get("totalAPIUsage"));

				out.println("<OPTION");

				if (reportName != null
						&& servletLocaleBundle.compareTo(reportName,
								"TopAPIUsers-Sessions") == 0) {
					out.println(" selected");
				}

				out.println(" value=\"TopAPIUsers-Sessions\">"
						+ (String) resourceTable.get("topAPIUsersSessions"));

				out.println("<OPTION");

				if (reportName != null
						&& servletLocaleBundle.compareTo(reportName,
								"TopAPIUsers-Bytes") == 0) {
					out.println(" selected");
				}

				out.println(" value=\"TopAPIUsers-Bytes\">"
						+ (String) resourceTable.get("topAPIUsersBytes"));

				out.println("<OPTION");

				if (reportName != null
						&& servletLocaleBundle.compareTo(reportName,
								"TopAPIApplications-Sessions") == 0) {
					out.println(" selected");
				}

				out.println(" value=\"TopAPIApplications-Sessions\">"
						+ (String) resourceTable
								.get("topAPIApplicationsSessions"));

				out.println("<OPTION");

				if (reportName != null
						&& servletLocaleBundle.compareTo(reportName,
								"TopAPIApplications-Bytes") == 0) {
					out.println(" selected");
				}

				out.println(" value=\"TopAPIApplications-Bytes\">"
						+ (String) resourceTable
								.get("topAPIApplicationsBytes"));

				out.println("<OPTION");

				if (reportName != null
						&& servletLocaleBundle.compareTo(reportName,
								"SelectedAPIUser") == 0) {
					out.println(" selected");
				}

				out.println(" value=\"SelectedAPIUser\">"
						+ (String) resourceTable.get("selectedAPIUser"));

				out.println("<OPTION");

				if (reportName != null
						&& servletLocaleBundle.compareTo(reportName,
								"SelectedAPIUser-DetailList") == 0) {
					out.println(" selected");
				}

				out.println(" value=\"SelectedAPIUser-DetailList\">"
						+ (String) resourceTable
								.get("selectedAPIUserDetailList"));

				out.println("<OPTION");

				if (reportName != null
						&& servletLocaleBundle.compareTo(reportName,
								"SelectedAPIApplication") == 0) {
					out.println(" selected");
				}

				out.println(" value=\"SelectedAPIApplication\">"
						+ (String) resourceTable
								.get("selectedAPIApplication"));

				out.println("</SELECT></td>");
				out.println("<td width=30>&nbsp;</td>");

				out.println("<td><table><tr>");

				// The detail-list report can only be shown as a report: Graph is disabled and
				// Report checked, while every other report defaults to Graph.
				out.println("<td><INPUT Type=radio name=ReportType value=Graph");

				if (servletLocaleBundle.compareTo(reportName,
						"SelectedAPIUser-DetailList") == 0) {
					out.println(" disabled");
				} else {
					out.println(" checked");
				}

				out.println("><small>"
						+ (String) resourceTable.get("showGraph") + "</td>");

				out.println("<td width=50>&nbsp;</td>");

				out.println("<td><INPUT Type=radio name=ReportType value=Report");

				if (reportName != null
						&& servletLocaleBundle.compareTo(reportName,
								"SelectedAPIUser-DetailList") == 0) {
					out.println(" checked");
				}

				out.println("><small>"
						+ (String) resourceTable.get("showReport")
						+ "</td></tr>");

				out.println("<tr>");

				// For ReportName=SelectedAPIUser-DetailList&ReportSpan=Weekly, Weekly is disabled,
				// Daily is checked, and reportSpan is rewritten to "Daily". A span that is neither
				// Weekly nor Daily leaves both radios unchecked.
				out.println("<td><input type=radio name=ReportSpan value=Weekly onclick=\"reload()\" ");

				if (servletLocaleBundle.compareTo(reportName,
						"SelectedAPIUser-DetailList") != 0
						&& servletLocaleBundle.compareTo(reportSpan, "Weekly") == 0) {
					out.println(" checked");
				} else if (servletLocaleBundle.compareTo(reportName,
						"SelectedAPIUser-DetailList") == 0) {
					out.println(" disabled");
				}

				out.println("><small>"
						+ (String) resourceTable.get("weeklyByDay") + "</td>");

				out.println("<td width=50>&nbsp;</td>");

				out.println("<td><input type=radio name=ReportSpan value=Daily onclick=\"reload()\" ");

				if (servletLocaleBundle.compareTo(reportName,
						"SelectedAPIUser-DetailList") == 0
						|| servletLocaleBundle.compareTo(reportSpan, "Daily") == 0) {
					out.println(" checked");
					// The rewrite makes the StartHour field below get a value for the detail list
					// even when Weekly was requested.
					reportSpan = "Daily";
				}

				out.println("><small>"
						+ (String) resourceTable.get("dailyByHour")
						+ "</td></tr>");

				// The address-or-name choice always starts on address; this servlet never reads it
				// back.
				out.println("<td><input type=radio name=DNS value=Address checked><small>"
						+ (String) resourceTable.get("useIPAddress") + "</td>");

				out.println("<td width=50>&nbsp;</td>");

				out.println("<td><input type=radio name=DNS value=Name><small>"
						+ (String) resourceTable.get("useDNSName") + "</td>");

				out.println("</tr></table>");

				out.println("<br><table><tr><td><small>"
						+ (String) resourceTable.get("startDateLabel")
						+ "</small></td>");

				out.println("<td width=10>&nbsp;</td>");

				out.println("<td><input type=text size=16 name=StartDate");

				// Values echoed from the request go through escapeHtml so quotes and tags cannot
				// break out of the attribute.
				if (startDate != null) {
					out.println(" value=\"" + escapeHtml(startDate) + "\"");
				}

				out.println("></td>");

				out.println("<td width=10>&nbsp;</td>");

				// The locale's short date pattern is shown as the format hint for the start date.
				out.println("<td><small>" + datePattern);

				out.println("&nbsp;&nbsp;&nbsp;<small><font color=#ff0000>"
						+ (String) resourceTable.get("required")
						+ "</font></small></small></td>");

				out.println("</tr><tr><td><small>"
						+ (String) resourceTable.get("startHourLabel")
						+ "</small></td>");

				out.println("<td width=10>&nbsp;</td>");

				out.println("<td><input type=text size=9 name=StartHour");

				// Only a non-weekly span fills in the hour: Weekly leaves the field empty, while
				// Daily with a blank StartHour shows "0".
				if (servletLocaleBundle.compareTo(reportSpan, "Weekly") != 0) {
					if (startHour == null || startHour.trim().length() == 0) {
						startHour = "0";
					}

					out.println(" value=\"" + escapeHtml(startHour) + "\"");
				}

				out.println("></td>");

				out.println("<td width=10>&nbsp;</td>");

				out.println("<td><small>"
						+ (String) resourceTable.get("zeroToTwentyThree")
						+ "</small></td>");

				out.println("</tr>");

				out.println("<tr><td><small>"
						+ (String) resourceTable.get("minimumBytesLabel")
						+ "</small></td>");

				out.println("<td width=10>&nbsp;</td>");

				out.println("<td><input type=text size=16 name=MinimumBytes");

				if (minBytes != null) {
					out.println(" value=\"" + escapeHtml(minBytes) + "\"");
				}

				out.println("></td>");

				out.println("<td width=10>&nbsp;</td>");

				out.println("<td><small>"
						+ (String) resourceTable.get("minimumBytesNote")
						+ "</small></td>");

				out.println("</tr>");

				out.println("<tr><td><small>"
						+ (String) resourceTable.get("howManyLabel")
						+ "</small></td>");

				out.println("<td width=10>&nbsp;</td>");

				out.println("<td><input type=text size=3 name=NumberToDo");

				if (numberToDo != null) {
					out.println(" value=\"" + escapeHtml(numberToDo) + "\"");
				}

				out.println("></td>");

				out.println("<td width=10>&nbsp;</td>");

				// print, not println, so the optional required marker lands inside the same cell.
				out.print("<td><small>"
						+ (String) resourceTable.get("howManyNote"));

				// The entry count is marked required for any report whose name contains "Top", so
				// for all four Top reports.
				if (reportName != null && reportName.indexOf("Top") != -1) {
					out.println("&nbsp;&nbsp;&nbsp;<small><font color=#ff0000>"
									+ (String) resourceTable.get("required")
									+ "</font></small></small></td>");
				} else {
					out.println("</small></td>");
				}

				out.println("</tr>");

				out.println("<tr><td><small>"
						+ (String) resourceTable.get("addressLabel")
						+ "</small></td>");

				out.println("<td width=10>&nbsp;</td>");

				out.println("<td><input type=text size=16 name=Address");

				if (address != null) {
					out.println(" value=\"" + escapeHtml(address) + "\"");
				}

				out.println("></td>");

				out.println("<td width=10>&nbsp;</td>");

				out.println("<td><small>"
						+ (String) resourceTable.get("addressNote"));

				// Address is marked required for names containing "SelectedAPIUser", which covers
				// both SelectedAPIUser and its DetailList form.
				if (reportName != null
						&& reportName.indexOf("SelectedAPIUser") != -1) {
					out.println("&nbsp;&nbsp;&nbsp;<small><font color=#ff0000>"
									+ (String) resourceTable.get("required")
									+ "</font></small></small></td>");
				} else {
					out.println("</small></td>");
				}

				out.println("</tr>");

				out.println("<tr><td><small>"
						+ (String) resourceTable.get("applicationNameLabel")
						+ "</small></td>");

				out.println("<td width=10>&nbsp;</td>");

				out.println("<td><input type=text size=8 name=Application");

				if (application != null) {
					out.println(" value=\"" + escapeHtml(application) + "\"");
				}

				out.println("></td>");

				out.println("<td width=10>&nbsp;</td>");

				out.println("<td><small>"
						+ (String) resourceTable.get("applicationNameNote"));

				// Application is marked required only for the SelectedAPIApplication report.
				if (reportName != null
						&& reportName.indexOf("SelectedAPIApplication") != -1) {
					out.println("&nbsp;&nbsp;&nbsp;<small><font color=#ff0000>"
									+ (String) resourceTable.get("required")
									+ "</font></small></small></td>");
				} else {
					out.println("</small></td>");
				}

				out.println("</tr></table></td>");

				out.println("</tr></table></center>");
				out.println("</form>");
				out.println("</body></html>");

				// Closing the writer ends the response after the page is complete.
				out.close();
			}else{
 				// The error page gets the host name and error code -5, with the path built by
 				// CFunctions.filterURL from the context path.
 				res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + -5, company));
			}
		}else{
			// A relative redirect, so Logon is resolved against this servlet's own URL.
			res.sendRedirect("Logon");
		}
	}

	// Escapes request values echoed back into quoted HTML attributes.
	private static String escapeHtml(String s) {
		// Null passes straight through, so callers still check for null before printing an
		// attribute.
		if (s == null) {
			return s;
		}
		// Only the five markup characters are replaced and all others are copied, so a<b"c becomes
		// a&lt;b&quot;c.
		StringBuffer escaped = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&#39;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
