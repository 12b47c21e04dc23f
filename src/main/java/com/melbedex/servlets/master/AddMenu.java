/*
 * Renders the entry form for adding either a host or a resource. After the same setup and session
 * checks used by AddHost, it stores the requested ReportType in the session and picks the form
 * target and title suffix from it. It then prints Name and Address inputs plus either a Port field
 * for hosts or a frequency field and four packet-size selects for resources. The address hint
 * shows the locale's digit symbol in dotted four-part form, and POST requests are routed to doGet.
 */
package com.melbedex.servlets.master;

import com.melbedex.util.CErrors;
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
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AddMenu extends HttpServlet
		implements SingleThreadModel {

        /**
         * Per-request state held in instance fields and reset on every request; SingleThreadModel
         * keeps one instance from handling concurrent requests that would overwrite them.
         */
        private ServletLocaleBundle servletLocaleBundle;
        private Hashtable resourceTable;
	private HttpSession session;
        private PrintWriter out;
	private boolean abort;

	public void doPost (HttpServletRequest req,HttpServletResponse res)
			throws ServletException, IOException {
		doGet(req,res);
	}

	public void doGet (HttpServletRequest req,HttpServletResponse res)
			throws ServletException, IOException {

		String company = null;

		String localDigit = null;

		String title = null;
		String hostName = null;
		String hostToDo = null;
		String portToDo = null;

		short PortIn = 5050;

		Locale locale = null;

		// Any NullPointerException during setup sets abort, which leads to the Logon redirect.
		try {
        	    resourceTable = new Hashtable();
                    servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.master.Configure");

                    session = servletLocaleBundle.getSession();

                    out = servletLocaleBundle.getPrintWriter();

		    company = req.getContextPath();
                    locale = servletLocaleBundle.getLocale();
                    // The locale's digit symbol is used below to print a d.d.d.d style hint beside
                    // the Address field.
                    localDigit = Localizer.getDigitSymbol(locale);

                    abort = false;
		}
		catch (NullPointerException npe) {
	    	    abort = true;
		}

		if (!abort) {

                    title = (String) resourceTable.get("add");

		    session.setAttribute("Servlet", "AddMenu");

		    hostName = req.getParameter("HostName");

		    try {
        	        // A missing HostName or missing session entries make toString throw, which
        	        // sets abort and leads to the error-page redirect.
        	        hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
		        portToDo = session.getAttribute(hostName + "-Port").toString();

			PortIn = Short.parseShort(portToDo);
    		    }
		    catch (NullPointerException npe) {
	    	        abort = true;
		    }

		    if (!abort) {
			abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
		    }

		    if (!abort) {
			// Starts as an empty string, so a request without ReportType stores "" in the session
			// and matches neither the Host nor the Resource branch.
			String reportToDo = "";
                        String[] Errors = new String[2];
                        boolean gotError = false;
			int k = 0;
                        String[] valueSet;
				// get the report type
                        String name;
			for (Enumeration values = req.getParameterNames(); values.hasMoreElements();) {
                            name = (String) values.nextElement();

                            if (servletLocaleBundle.compareTo(name, "ReportType") == 0) {
                                valueSet = req.getParameterValues(name);
				reportToDo = valueSet[0];
                            }
			}

			if (reportToDo != null) {
                            // Stored per host name, so each host entry in the same session keeps
                            // its own report type.
                            session.setAttribute(hostName + "-ReportType", reportToDo);
			}

                        StringBuffer menu = new StringBuffer(500);
                        String formTag = "";

                        // The report type chooses both the form's target servlet and the title
                        // suffix; any other value leaves formTag empty, builds no menu, and prints
                        // a form body with no enclosing form tag.
                        if (servletLocaleBundle.compareTo(reportToDo, "Host") == 0) {
                            title = title + " " + (String) resourceTable.get("host");
                            formTag = "<form action=" + res.encodeURL(company + "/servlet/AddHost") + " method=POST>";
                            Menu.setupMaster(res, session, hostName, title, menu);
                        } else if (servletLocaleBundle.compareTo(reportToDo, "Resource") == 0) {
                            title = title + " " + (String) resourceTable.get("resource");
                            formTag = "<form action=" + res.encodeURL(company + "/servlet/AddResource") + " method=POST>";
                            Menu.setupMaster(res, session, hostName, title, menu);
                        }
                        out.println("<HTML><HEAD><TITLE>" + title + "</TITLE></HEAD><BODY>");
                        out.println(menu);
                        out.println(formTag);
                        menu.setLength(0);
                        menu = null;
                        StringBuffer page = new StringBuffer();

                        if (gotError) {
                            page = CErrors.formatError(Errors[0], Errors[1], "592", company);
                            out.println(page);
                        }

                        if (!gotError) {
                            // The host name is escaped before going into the attribute so quotes
                            // or angle brackets in it cannot end the VALUE string early.
                            out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeHtml(hostName) + "\">");
                            out.println("<center><br><table>");
			    out.println("<tr><td width=75><small>" + (String) resourceTable.get("name") + "</small></td>");
                            out.println("<td width=20><small><input type=text size=16 name=Name></small></td>");
			    out.println("<td width=175><small>" + (String) resourceTable.get("nameMsg") + "</small></td></tr>");
			    out.println("<tr><td width=75><small>" + (String) resourceTable.get("address") + "</small></td>");
                            out.println("<td width=20><small><input type=text size=16 name=Address></small></td>");
                            out.println("<td><small>" + localDigit +"." + localDigit + "." + localDigit + "." + localDigit
                                   + "</small></td></tr>");

			    // Only hosts get a Port field, pre-filled with 5050, matching the Port parameter
			    // AddHost parses.
			    if (servletLocaleBundle.compareTo(reportToDo, "Host") == 0) {
				out.println("<tr><td width=75><small>" + (String) resourceTable.get("port") + "</small></td>");
                                out.println("<td width=20><small><input type=text size=5 name=Port value=5050></small></td>");
				out.println("<td><small>" + (String) resourceTable.get("portMsg") + "</small></td></tr>");
			    }

			    // Resources get a frequency field and four packet selects whose preselected sizes
			    // rise in order: 256, 512, 1024 and 2048.
			    if (servletLocaleBundle.compareTo(reportToDo, "Resource") == 0) {
			        out.println("<tr><td width=75><small>" + (String) resourceTable.get("frequency") + "</small></td>");
                                out.println("<td width=20><small><input type=text size=5 name=Frequency value=60></small></td>");
			        out.println("<td><small>" + (String) resourceTable.get("frequencyMsg") + "</small></td></tr>");
				out.println("<tr><td width=75><small>" + (String) resourceTable.get("packet1") + "</small></td>");
                                out.println("<td width=20><small><SELECT NAME=Packet1>");
				out.println("<OPTION selected> 256");
				out.println("<OPTION> 512");
				out.println("<OPTION>1024");
				out.println("<OPTION>2048");
				out.println("</SELECT></small></td>");
				out.println("<td><small>" + (String) resourceTable.get("packet1Msg") + "</small></td></tr>");

			        out.println("<tr><td width=75><small>" + (String) resourceTable.get("packet2") + "</small></td>");
                                out.println("<td width=20><small><SELECT NAME=Packet2>");
				out.println("<OPTION> 256");
				out.println("<OPTION selected> 512");
				out.println("<OPTION>1024");
				out.println("<OPTION>2048");
				out.println("</SELECT></small></td>");
			        out.println("<td><small>" + (String) resourceTable.get("packet2Msg") + "</small></td></tr>");

			        out.println("<tr><td width=75><small>" + (String) resourceTable.get("packet3") + "</small></td>");
                                out.println("<td width=20><small><SELECT NAME=Packet3>");
				out.println("<OPTION> 256");
				out.println("<OPTION> 512");
				out.println("<OPTION selected>1024");
				out.println("<OPTION>2048");
				out.println("</SELECT></small></td>");
			        out.println("<td><small>" + (String) resourceTable.get("packet3Msg") + "</small></td></tr>");

			        out.println("<tr><td width=75><small>" + (String) resourceTable.get("packet4") + "</small></td>");
                                out.println("<td width=20><small><SELECT NAME=Packet4>");
				out.println("<OPTION> 256");
				out.println("<OPTION> 512");
				out.println("<OPTION>1024");
				out.println("<OPTION selected>2048");
				out.println("</SELECT></small></td>");
			        out.println("<td><small>" + (String) resourceTable.get("packet4Msg") + "</small></td></tr>");
			    }
                            out.println("<tr><td><input type=\"submit\" value=\"" + (String) resourceTable.get("submit") + "\"></td></tr>");
			    out.println("</table></center></form>");
			}
			out.println("</BODY></HTML>");

			out.close();

                        //clean up ...
                        CFunctions.cleanUpArr(Errors);
			hostToDo = null;
			hostName = null;
                        portToDo = null;
			company = null;
			title = null;
			reportToDo = null;

			return;
                    }
                    // Reached when the session lookup or the user check aborted; the HostName
                    // parameter is forwarded with error code -5.
                    res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + (-5), company));
                } else {
		    // Reached only when setup failed before a session was available.
		    res.sendRedirect("Logon");
                }
	}

	/**
	 * Replaces the five HTML-special characters with entities and copies everything else
	 * unchanged; null becomes an empty string, and for example a"b<c becomes a&quot;b&lt;c.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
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
