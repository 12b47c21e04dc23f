/*
 * Serves the page where a user picks history report parameters for one base host. It accepts GET
 * or POST and loads the localized strings and the session. It then looks up the host's address,
 * port and access entries, which are stored in the session under keys prefixed by the HostName
 * parameter, and checks the user id for that address and port. On success it reads any earlier
 * choices from the request and writes an HTML form that submits to BaseRoute, selecting, checking
 * and disabling controls to match the chosen report and span. Changing the report or span runs an
 * inline script that reloads this servlet with the current field values, so the page redraws
 * itself.
 */
package com.melbedex.servlets.history.base;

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

/***************************** SelectBase ********************************
 This servlet creates a screen for the users to enter report parameter.
 That is, Select Report, Report/Graph, Weekly/Daily/Hourly, start date,
 start hour, number to report, application/address name.
 Format of the URL is:
 http://base_server:port/Web_IPASM_dir/servlet/SelectBase?HostName=base_host_name

 HostName parameter value will have user's base host name.
 This servlet will get the IP address and port number of the base_host from
 the user session attributes. Then the servlet will check the user id
 associated with the given IP address and port.
 ***********************************************************************/

public class SelectBase extends HttpServlet implements SingleThreadModel {

/**
 * Rebuilt at the start of every doGet; supplies the session, writer, locale and the compareTo used
 * for every name and value match below, where a result of 0 counts as a match.
 */
private ServletLocaleBundle servletLocaleBundle;
/**
 * Passed empty to the ServletLocaleBundle constructor and afterwards read for every localized
 * label, so the keys used below such as "title", "submit" and "required" must exist in the named
 * resource bundle.
 */
private Hashtable resourceTable;
private HttpSession session;					// Servlet session object
private PrintWriter out;

/**
 * Reset to false after a successful setup, then reused as the failure flag for each later step;
 * the two final branches read it to pick between writing the page and redirecting.
 */
private boolean abort;		/* Boolean which will indicate if we go ahead or should return an error */


/************************* doPost ***************************************
This doPost method will receive the HTTP request through it's parameters,
then simply call the doGet method.
*************************************************************************/

public void doPost(final HttpServletRequest req, final HttpServletResponse res)
	throws
		ServletException, IOException {

	// POST shares the GET handling, so form fields arrive the same way through getParameter and
	// getParameterNames.
	doGet(req, res);
}


/************************* doGet ****************************************
This doGet method will receive the HTTP request through it's parameters.
The out is set to the response output stream. Thru the output stream we
will set HTTP response. If the session is not established then we will
redirect to the Logon servlet.
 **/

public void doGet(final HttpServletRequest req, final HttpServletResponse res)
        throws ServletException, IOException
{

	String company = null, title = null, hostName = null, HostIn = null, PortIn = null, Access = null;
	// Only an initial value; when the session holds the host entries it is replaced by the parsed
	// port.
	short PortToDo = 5050;
	Locale locale = null;

	try
	{
		// A NullPointerException anywhere in this setup leaves abort true, which sends the user to
		// Logon rather than to the report error page.
		resourceTable = new Hashtable();
		servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable,
								"resources.com.melbedex.servlets.history.base.SelectBase");
		session = servletLocaleBundle.getSession();
		out = servletLocaleBundle.getPrintWriter();
		company = req.getContextPath();
		locale = servletLocaleBundle.getLocale();
		abort = false;
	}
	catch(NullPointerException npe)
	{
		abort = true;
		//we should go ahead & close the session but it could be null
	}

	if (!abort)		// initialization went okay & messages received
	{ // Go ahead with the main processing
		title = (String) resourceTable.get("title");

		hostName = req.getParameter("HostName");	// Host name associated with the base

		session.setAttribute("Servlet", "SelectBase");  // Current servlet name is SelectBase
		// get the IP address and port of the host from the session attributes
		try
		{
			// Keys are built from the HostName value, so HostName=alpha reads "alpha-HostAddress",
			// "alpha-Port" and "alpha-Access"; any missing attribute makes toString throw, sets
			// abort, and leads to the error redirect with ErrCode -5.
			HostIn = ((session.getAttribute(hostName+"-HostAddress")).toString());
			PortIn = ((session.getAttribute(hostName+"-Port")).toString());
			PortToDo = ((Short.parseShort(PortIn)));
			Access = ((session.getAttribute(hostName+"-Access")).toString());
		}
		catch(NullPointerException npe)
		{
			abort = true;
		}

		if(!abort)
		{
			// A true result from the user id check is treated as failure, so it takes the same
			// error redirect as a missing session entry.
			abort = CFunctions.gotUserIdNew(HostIn, PortToDo, session, req);
		}

		if(!abort)				// Only proceed if we don't have an error
		{
			int i;
			// These starting values give a first visit a start hour of 0, a count of 1 and no
			// report, application or address; any matching request parameter read below replaces
			// them.
			String reportName = null, startHour = "0", numberToDo = "1", application = null,  address = null, servername = null;
			// Defaults to today's date in the user's locale short format, and datePattern shows
			// that same format next to the field as a hint.
			String startDate = Localizer.getCurrentLocalShortDate(locale);	//user locale date pattern
			String datePattern = Localizer.getShortDatePattern(locale, true);
			String reportSpan = "Weekly";
    	        Enumeration parameterValues;
		    	String nextParameter;

		    	parameterValues = req.getParameterNames();

			// Only the first value of each recognized parameter is kept, and names that match none
			// of the seven are ignored; a later reload from the page script sends all of them
			// back.
			while (parameterValues.hasMoreElements())
			{
	 		    //// get parameters from user input
			    nextParameter = (String) parameterValues.nextElement();
	  	    	    if((servletLocaleBundle.compareTo(nextParameter, "ReportName")) == 0)
	      			reportName = ((req.getParameterValues(nextParameter))[0]);
    	      		  else if((servletLocaleBundle.compareTo(nextParameter, "ReportSpan")) == 0)
      		    		    reportSpan = ((req.getParameterValues(nextParameter))[0]);
               		         else if((servletLocaleBundle.compareTo(nextParameter, "StartDate")) == 0)
                       			 startDate = ((req.getParameterValues(nextParameter))[0]);
	          		    else if((servletLocaleBundle.compareTo(nextParameter, "StartHour")) == 0)
                           			 startHour = ((req.getParameterValues(nextParameter))[0]);
                    		    else if((servletLocaleBundle.compareTo(nextParameter, "NumberToDo")) == 0)
	      				    numberToDo = ((req.getParameterValues(nextParameter))[0]);
		              	    else if((servletLocaleBundle.compareTo(nextParameter, "Application")) == 0)
                                             application = ((req.getParameterValues(nextParameter))[0]);
		                    else if((servletLocaleBundle.compareTo(nextParameter, "Address")) == 0)
				             address = ((req.getParameterValues(nextParameter))[0]);
			}

			servername = req.getServerName();
			// Appends the port unless it is 80, so a request on port 8080 gives "host:8080".
			i  = req.getServerPort();
			if(i != 80)
				servername = servername+":"+i;
			//************** write the first part of the HTML form ************
			out.println("<HTML><HEAD><TITLE>"+title+"</TITLE>");
			// function reload - selection form parameters are modified based on user choices
			out.println("<script>");
			// The emitted script derives the span from the ReportSpan radio order written further
			// down, where index 0 is Weekly and 1 is Daily; if neither is checked it sends Hourly.
			// Reordering those radios would change which span a reload requests.
			out.println("function reload(){");
			out.println("var list = document.graph.ReportName");
			out.println("var span = \"Hourly\";");
			out.println("if(document.graph.ReportSpan[0].checked) span = \"Weekly\";");
			out.println("if(document.graph.ReportSpan[1].checked) span = \"Daily\";");
			// Only HostName is URL-encoded on the server; the other field values are joined into
			// the query string by the browser script, and encodeURL can add session tracking to
			// the base URL before the script's parameters are appended.
			out.println("location.replace(\""+res.encodeURL(company+"/servlet/SelectBase?HostName="+URLEncoder.encode(hostName, "UTF-8"))+"&ReportName=\" + list.options[list.selectedIndex].value" +
				" + \"&StartDate=\" + document.graph.StartDate.value" +
				" + \"&StartHour=\" + document.graph.StartHour.value" +
				" + \"&NumberToDo=\" + document.graph.NumberToDo.value" +
				" + \"&Application=\" + document.graph.Application.value" +
				" + \"&Address=\" + document.graph.Address.value" +
				" + \"&ReportSpan=\" + span);}");
			out.println("</script></head><BODY>");

			StringBuffer menu = new StringBuffer(500);
			// Menu.setupHistory writes the menu markup into the buffer, which is printed and then
			// emptied.
			Menu.setupHistory(res, session, hostName, title, false, null, null, menu);

			out.println(menu);
			menu.setLength(0);
			menu = null;

			//***************** start the form *******************************
			StringBuffer menuOption = new StringBuffer();
			// The form submits by GET to BaseRoute, and the hidden HostName field carries the host
			// forward since the form has no visible field for it.
			out.println("<form name=graph action=" + res.encodeURL(company+"/servlet/BaseRoute") + " method=GET>");
			out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeHtml(hostName)+"\">");

			//************** Select the report *******************************
			out.println("<center><br><table cellpadding=0 cellspacing=0 border=0><tr>");
			// Submit sits to the left of an eight-row report list whose onChange reloads this page
			// with the new report.
			out.println("<td valign=\"top\"><input type=\"submit\" value=\""+(String) resourceTable.get("submit")+"\"></td>");
			out.println("<td width=30>&nbsp;</td>");
			out.println("<td valign=\"top\"><SELECT NAME=ReportName size=8 onChange=\"reload()\">");
			out.println("<OPTION");
			// TopClients(Bytes) is also selected when no report was given, so the first visit
			// shows it as the default; the other options are selected only on an exact match.
			if((reportName == null) || ((servletLocaleBundle.compareTo(reportName, "TopClients(Bytes)")) == 0))
				out.println(" selected");
			out.println(" value=\"TopClients(Bytes)\">"+(String) resourceTable.get("topClients"));
			out.println("<OPTION");
			if((reportName != null) && ((servletLocaleBundle.compareTo(reportName, "BytesbyApplication")) == 0))
				out.println(" selected");
			out.println(" value=\"BytesbyApplication\">"+(String) resourceTable.get("bytesByApplication"));
			out.println("<OPTION");
			if((reportName != null) && ((servletLocaleBundle.compareTo(reportName, "SessionsbyApplication")) == 0))
				out.println(" selected");
			out.println(" value=\"SessionsbyApplication\">"+(String) resourceTable.get("sessionsByApplication"));
			out.println("<OPTION");
			if((reportName != null) && ((servletLocaleBundle.compareTo(reportName, "ApplicationUsageDetails")) == 0))
				out.println(" selected");
			out.println(" value=\"ApplicationUsageDetails\">"+(String) resourceTable.get("applicationUsageDetails"));
			out.println("<OPTION");
			if((reportName != null) && ((servletLocaleBundle.compareTo(reportName, "ClientUsageDetails")) == 0))
				out.println(" selected");
			out.println(" value=\"ClientUsageDetails\">"+(String) resourceTable.get("clientUsageDetails"));
			out.println("<OPTION");
			if(reportName != null && ((servletLocaleBundle.compareTo(reportName, "ResponseTimeforNetwork")) == 0))
				out.println(" selected");
			out.println(" value=\"ResponseTimeforNetwork\">"+(String) resourceTable.get("responseTimeForNetwork"));
			out.println("<OPTION");
			if(reportName != null && ((servletLocaleBundle.compareTo(reportName, "ResponseTimeforResource")) == 0))
				out.println(" selected");
			out.println(" value=\"ResponseTimeforResource\">"+(String) resourceTable.get("responseTimeForResource"));
			out.println("<OPTION");
			if(reportName != null && ((servletLocaleBundle.compareTo(reportName, "ServiceLevelforResponseTime")) == 0))
				out.println(" selected");
			out.println(" value=\"ServiceLevelforResponseTime\">"+(String) resourceTable.get("serviceLevelForResponseTime"));
			out.println("</SELECT></td>");
			out.println("<td width=30>&nbsp;</td>");
			//************** select report or graph ***************************
			out.println("<td><table><tr><td>");
			out.println("<INPUT Type=radio name=ReportType value=Graph");
			// Reports whose name contains "UsageDetails" disable Graph and check Report; for every
			// other report, including none, Graph is checked and Report is left unchecked.
			if(reportName != null && reportName.indexOf("UsageDetails") != -1)
				out.println(" disabled");
			else
				out.println(" checked");
			out.println("><small>"+(String) resourceTable.get("showGraph")+"</small></td>");
			out.println("<td width=50>&nbsp;</td>");
			out.println("<td><INPUT Type=radio name=ReportType value=Report");
			if(reportName != null && reportName.indexOf("UsageDetails") != -1)
				out.println(" checked");
			out.println("><small>"+(String) resourceTable.get("showReport")+"</small></td></tr>");

			//************** select weekly, daily or hourly ***********************
			out.println("<tr><td><input type=radio name=ReportSpan value=Weekly onclick=\"reload()\"");
			// Each span radio is checked only when it matches reportSpan, which starts as "Weekly"
			// and is replaced only by a ReportSpan parameter.
			if(servletLocaleBundle.compareTo(reportSpan, "Weekly") == 0)
				out.println(" checked");
			out.println("><small>"+(String) resourceTable.get("weeklyByDay")+"</small></td>");
			out.println("<td width=50>&nbsp;</td>");
			out.println("<td><input type=radio name=ReportSpan value=Daily onclick=\"reload()\"");
			if(servletLocaleBundle.compareTo(reportSpan, "Daily") == 0)
				out.println(" checked");
			out.println("><small>"+(String) resourceTable.get("dailyByHour")+"</small></td>");
			out.println("<td width=50>&nbsp;</td>");
			out.println("<td><input type=radio name=ReportSpan value=Hourly onclick=\"reload()\"");
			if(servletLocaleBundle.compareTo(reportSpan, "Hourly") == 0)
				out.println(" checked");
			out.println("><small>"+(String) resourceTable.get("hourlyByMinute")+"</small></td>");
			out.println("</tr>");
			//************** set label as IP address *****************************
			out.println("<tr><td><input type=radio name=DNS value=Address checked><small>"+(String) resourceTable.get("useIPAddress")+"</small></td>");
			out.println("<td width=50>&nbsp;</td>");

			//************** set label as DNS name for only some report types ****
			out.print("<td><input type=radio name=DNS value=Name ");
			// The DNS name choice stays enabled when no report is chosen or the report is
			// TopClients(Bytes) or ApplicationUsageDetails; it is disabled for any other report.
			// The IP address choice is always checked.
			if((reportName != null) &&
				(((servletLocaleBundle.compareTo(reportName, "TopClients(Bytes)")) != 0) &&
				(servletLocaleBundle.compareTo(reportName, "ApplicationUsageDetails")) != 0))
					out.println(" disabled");
			out.println("><small>"+(String) resourceTable.get("useDNSName")+"</small></td>");
			out.println("</tr></table><br>");

			//****************** Start Date *********************************
			out.println("<table><tr>");
			out.println("<td><small>"+(String) resourceTable.get("startDate")+"</small></td>");
			out.println("<td width=10>&nbsp;</td>");
			out.println("<td><input type=text size=16 name=StartDate");
			// startDate keeps its value from the request or today's date, and is escaped because
			// it can hold user input.
			if(startDate != null)
				out.println(" value=\"" + escapeHtml(startDate) + "\"");
			out.println("></td>");
			out.println("<td width=10>&nbsp;</td>");
			out.println("<td><small>&nbsp;"+datePattern+"&nbsp;&nbsp;&nbsp;<font color=#ff0000" +
					"><small>"+(String) resourceTable.get("required")+"</small></small></font></td></tr>");

			//***************** Start Hour **************
			out.println("<tr>");
			out.println("<tr><td><small>"+(String) resourceTable.get("startHour")+"</small></td>");
			out.println("<td width=10>&nbsp;</td>");
			out.println("<td><input type=text size=2 name=StartHour");
			// For a Weekly span the start hour box is written empty. For Daily or Hourly a null,
			// blank or "*--*" value is replaced with "0" before it is echoed; for example, ""
			// becomes value="0".
			if(servletLocaleBundle.compareTo(reportSpan, "Weekly") != 0)
			{
				if((startHour == null) || (startHour.trim().length() == 0) ||(servletLocaleBundle.compareTo(startHour, "*--*") == 0))
					startHour = "0";
				out.println(" value=\"" + escapeHtml(startHour) + "\"");
			}
			out.println("></td>");
			out.println("<td width=10>&nbsp;</td>");
			out.println("<td><small>"+(String) resourceTable.get("zeroToTwentyThree")+"</small></td></tr>");

			//****************** Number To Graph *********************************
			out.println("<tr>");
			out.println("<td><small>"+(String) resourceTable.get("howMany")+"</td>");
			out.println("<td width=10>&nbsp;</td>");
			out.println("<td><input type=text size=4 name=NumberToDo");
			// numberToDo starts as "1", so this branch runs unless a parameter changes it.
			if(numberToDo != null)
				out.println(" value=\"" + escapeHtml(numberToDo) + "\"");
			out.println("></td>");
			out.println("<td width=10>&nbsp;</td>");
			out.println("<td><small>&nbsp;"+(String) resourceTable.get("inputRange"));
			// The red required marker beside the count appears when no report is chosen or the
			// report is TopClients(Bytes), BytesbyApplication or SessionsbyApplication.
			if(reportName == null || ((servletLocaleBundle.compareTo(reportName, "TopClients(Bytes)")) == 0) ||
									(servletLocaleBundle.compareTo(reportName, "BytesbyApplication")) == 0 ||
									(servletLocaleBundle.compareTo(reportName, "SessionsbyApplication")) == 0 )
				out.print("&nbsp;&nbsp;&nbsp;<font color=#ff0000><small>"+(String) resourceTable.get("required")+"</small></small></font></td>");
			out.println("</tr>");

			//*************** Application Name *********************************
			out.println("<tr>");
			out.println("<td><small>"+(String) resourceTable.get("applicationName")+"</td>");
			out.println("<td width=10>&nbsp;</td>");
			out.println("<td><input type=text size=9 name=Application");
			// The application value is echoed back, and marked required, only for
			// ApplicationUsageDetails; for any other report the box is written empty even if a
			// value was sent.
			if(application != null && reportName != null &&
				((servletLocaleBundle.compareTo(reportName, "ApplicationUsageDetails")) == 0))
				out.println(" value=\"" + escapeHtml(application) + "\"");
			out.println("></td>");
			out.println("<td width=10>&nbsp;</td>");
			out.println("<td><small>"+(String) resourceTable.get("applicationMsg"));
			if(reportName != null && ((servletLocaleBundle.compareTo(reportName, "ApplicationUsageDetails")) == 0))
				out.println("&nbsp;&nbsp;&nbsp;<font color=#ff0000><small>"+(String) resourceTable.get("required")+"</small></small></font></td>");
			out.println("</tr>");

			//*************** Address Name *********************************
			out.println("<tr>");
			out.println("<td><small>"+(String) resourceTable.get("ipAddress")+"</td>");
			out.println("<td width=10>&nbsp;</td>");
			out.println("<td><input type=text size=17 name=Address");
			// The address value is echoed back, and marked required, only for ClientUsageDetails,
			// in the same way as the application field.
			if(address != null && reportName != null && ((servletLocaleBundle.compareTo(reportName, "ClientUsageDetails")) == 0))
				out.println(" value=\"" + escapeHtml(address) + "\"");
			out.println("></td>");
			out.println("<td width=10>&nbsp;</td>");
			out.println("<td><small>"+(String) resourceTable.get("ipAddressMsg"));
			if(reportName != null && ((servletLocaleBundle.compareTo(reportName, "ClientUsageDetails")) == 0))
				out.println("&nbsp;&nbsp;&nbsp;<font color=#ff0000><small>"+(String) resourceTable.get("required")+"</small></small></font></td>");
			out.println("</tr></td>");

			// close these two tables
			out.println("</tr></table></center>");
			// close the form
			out.println("</form>");

			out.println("</body></html>");

			// Closes the response writer once the whole page is written.
			out.close();
		}
		else // There was an error getting the IP address or port from the base host which was given
			res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + -5, company));
	}
	else
	{
		// A relative redirect, so the browser resolves Logon against the current servlet path.
		res.sendRedirect("Logon");
	}
	return;
}

// Escapes user input echoed back into quoted HTML attribute values
private static String escapeHtml(String value)
{
	// Builds the result one character at a time, replacing the five characters that can end a
	// quoted attribute or begin markup; for example, a"b<c becomes a&quot;b&lt;c. The value must
	// not be null, so callers either check for null first or pass a value set to a default.
	StringBuilder escaped = new StringBuilder(value.length());
	for (char c : value.toCharArray())
	{
		switch (c)
		{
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
