/*
 * Renders a form for choosing a buffer-pool history report for one host, and the form submits to
 * VtamRoute. doGet builds a locale bundle, which fills resourceTable with localized text. It then
 * reads the host's address, port and access from session attributes keyed by the HostName
 * parameter and runs a user-id check. After that it writes the HTML and echoes any ReportName,
 * StartDate and StartHour parameters back into the controls. If the bundle cannot be built, the
 * client is redirected to Logon; if a session value is missing or the user check sets abort, the
 * client goes to an error page. The per-request state is held in instance fields, which is
 * workable because, under SingleThreadModel, the container does not run two requests through one
 * instance at once.
 */
package com.melbedex.servlets.history.vtam;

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

public class SelectVtam extends HttpServlet implements SingleThreadModel
{
	/**
	 * Together with the four fields below, this is reassigned at the start of every doGet, so
	 * nothing carries over from a previous request.
	 */
	private ServletLocaleBundle servletLocaleBundle;
	private Hashtable resourceTable;
	private HttpSession session;
	private PrintWriter out;
	/**
	 * Set to true by the first failing step; each later block tests it to decide whether to skip
	 * ahead and which redirect to send.
	 */
	private boolean abort;

	public void doPost(HttpServletRequest req, HttpServletResponse res)
			   throws ServletException, IOException
	{
		// A POST takes the same path as a GET, so the form and the script reload behave alike
		// whichever method arrives.
		doGet (req, res);
	} // doPost

	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
	{
		String company = null,
			   title = null,
			   hostName = null,
			   HostIn = null,
			   PortIn = null,
			   Access = null;
		// Replaced by the session's port before the user check, which only runs once parsing
		// succeeds, so this default never reaches that check.
		short PortToDo = 5050;
		Locale locale = null;

		// A NullPointerException while building the bundle or reading its session and writer sets
		// abort, which sends the client to Logon below.
		try
		{
			resourceTable = new Hashtable();
			servletLocaleBundle = new ServletLocaleBundle (res, req, resourceTable,
					"resources.com.melbedex.servlets.history.vtam.VtamServlet");
			session = servletLocaleBundle.getSession();
			out = servletLocaleBundle.getPrintWriter();
			company = req.getContextPath();
			locale = servletLocaleBundle.getLocale();
			abort = false;
		}
		catch (NullPointerException npe)
		{
			abort = true;
		}

		if (abort == false)
		{
			title = (String) resourceTable.get ("selectVtamTitle");
			hostName = req.getParameter ("HostName");

			// Save Servlet in session.
			session.setAttribute ("Servlet", "SelectVtam");

			//	Now get values from current session
			try
			{
				// The keys are the host name plus a suffix, so HostName=SYSA reads
				// SYSA-HostAddress, SYSA-Port and SYSA-Access; a missing attribute makes toString
				// throw, which the catch turns into abort.
				HostIn = session.getAttribute(hostName+"-HostAddress").toString();
				PortIn = session.getAttribute(hostName+"-Port").toString();
				// The port must fit a short (-32768 to 32767); for example "5050" parses to 5050.
				PortToDo = Short.parseShort(PortIn);
				Access = session.getAttribute(hostName+"-Access").toString();
			}

			//	If critical values are missing, report an error.
			catch (NullPointerException npe)
			{
				abort = true;
			}

			//	Check for no userID
			if (abort == false)
			{
				// The check's return value becomes abort directly, so a true result sends the
				// client to the error page instead of the form.
				abort = CFunctions.gotUserIdNew (HostIn, PortToDo, session, req);
			}
		}
		else
		{
			// The return stops any further output once the redirect has been issued.
			res.sendRedirect ("Logon");
			return;
		}

		if (abort == false)
		{
			String StartDate = null,
					 ReportName = null,
					 StartHour = "0",
					 date_pattern = null;
			StringBuffer menu;
			Enumeration param;

			// These are defaults: today's short date in the request locale, and hour "0" from the
			// declaration. The loop below overrides them with any matching request parameters.
			StartDate = Localizer.getCurrentLocalShortDate (locale);
			date_pattern = Localizer.getShortDatePattern (locale, true);

			param = req.getParameterNames();
			String name;

			// Only the first value of each parameter is kept, so ReportName=A&ReportName=B selects
			// A; names are matched through the bundle's compareTo, where 0 means equal.
			while (param.hasMoreElements() == true)
			{
				name = (String)(param.nextElement());
				if (servletLocaleBundle.compareTo (name, "ReportName") == 0)
				{
					ReportName = req.getParameterValues (name)[0];
				}
				else if (servletLocaleBundle.compareTo (name, "StartDate") == 0)
				{
					StartDate = req.getParameterValues (name)[0];
				}
				else if (servletLocaleBundle.compareTo (name, "StartHour") == 0)
				{
					StartHour = req.getParameterValues (name)[0];
				}
			}

			// create URL for the call

			String serverName = req.getServerName();
			int serverPort = req.getServerPort();

			if (serverPort != 80)	//Is port number required
			{
				serverName += ":" + serverPort; //Construct string
			}


			out.println ("<HTML><HEAD><TITLE>" + title + "</TITLE><script>");
			out.println ("function reload(){");
			out.println ("var list = document.graph.ReportName");
			out.println ("var sText = list.options[list.selectedIndex].value");
			// The generated script calls this servlet again with the URL-encoded host name plus
			// the chosen report, date and hour, so the page re-renders with the choices kept.
			// encodeURL lets the session survive for clients without cookies.
			out.println ("location.replace(\"" + res.encodeURL (company + "/servlet/SelectVtam?HostName=" + URLEncoder.encode (hostName, "UTF-8")) +
						 "&ReportName=\" + sText + \"&StartDate=\" + document.graph.StartDate.value + \"&StartHour=\" + document.graph.StartHour.value);}");
			out.println ("</script></head>" + "<BODY>");

			menu = new StringBuffer (500);

			// Menu.setupHistory appends the menu markup into the buffer, which is printed once and
			// then emptied.
			Menu.setupHistory (res, session, hostName, title,
				false, null, null, menu);

			out.println (menu);
			menu.setLength(0);
			menu = null;

			// The hidden HostName field carries the host on to VtamRoute, which receives it
			// together with the visible controls as GET parameters.
			out.println ("<form name=graph" + " action=" +
					res.encodeURL (company + "/servlet/VtamRoute") + " method=GET>");

			out.println ("<INPUT TYPE=Hidden Name=HostName VALUE=\"" +
						htmlEscape (hostName) + "\">");

			out.println ("<center><br><table cellpadding=0 cellspacing=0 border=0><tr>");

			out.println ("<td valign=\"top\"><input type=\"submit\" value=\"" + (String)resourceTable.get("submit") + "\"></td>");
			out.println ("<td width=30>&nbsp;</td>");

			out.println ("<td valign=top><SELECT NAME=ReportName size=5 onChange=\"reload()\">");

			out.println ("<OPTION");
			// The first report is selected when no ReportName was given; the others are selected
			// only on an exact match, so an unrecognized name leaves none selected.
			if ((ReportName == null) ||
				(servletLocaleBundle.compareTo (ReportName, "UsageforAllBufferPools") == 0))
				out.println (" selected");
			out.println (" value=\"UsageforAllBufferPools\">" + (String)resourceTable.get("usageForAllBufferPools"));

			out.println ("<OPTION");
			if ((ReportName != null) &&
				(servletLocaleBundle.compareTo (ReportName, "UsageforSpecificPool") == 0))
				out.println (" selected");
			out.println (" value=\"UsageforSpecificPool\">" + (String)resourceTable.get("usageForSpecificPool"));

			out.println ("<OPTION");
			if ((ReportName != null) &&
				(servletLocaleBundle.compareTo (ReportName, "TimesInExpansion(AllPools)") == 0))
				out.println (" selected");
			out.println (" value=\"TimesInExpansion(AllPools)\">" + (String)resourceTable.get("timesInExpansion"));

			out.println ("<OPTION");
			if ((ReportName != null) &&
				(servletLocaleBundle.compareTo (ReportName, "DetailsforAllBufferPools") == 0))
				out.println (" selected");
			out.println (" value=\"DetailsforAllBufferPools\">" + (String)resourceTable.get("detailsForAllBufferPools"));

			out.println ("<OPTION");
			if ((ReportName != null) &&
				(servletLocaleBundle.compareTo (ReportName, "DetailsforSpecificPool") == 0))
				out.println (" selected");
			out.println (" value=\"DetailsforSpecificPool\">" + (String)resourceTable.get("detailsForSpecificPool"));
			out.println ("</SELECT></td>");

			out.println ("<td width=30>&nbsp;</td>");
			out.println ("<td valign=\"top\"><table><tr>");

			// The check is case-sensitive, so both Details reports force a tabular Report and
			// disable Graph; every other report, or none, defaults to Graph.
			if ( (ReportName != null) &&
				 (ReportName.indexOf ("Detail") != -1) )
			{
				out.println ("<td><INPUT Type=radio name=ReportType value=Graph disabled><small>" + (String)resourceTable.get("showGraph") + "</small></td>");
				out.println ("<td width=50>&nbsp;</td>");
				out.println ("<td><INPUT Type=radio name=ReportType value=Report checked><small>" + (String)resourceTable.get("showReport") +"</small></td></tr>");
			}
			else
			{
				out.println ("<td><INPUT Type=radio name=ReportType value=Graph checked><small>" + (String)resourceTable.get("showGraph") + "</small></td>");
				out.println ("<td width=50>&nbsp;</td>");
				out.println ("<td><INPUT Type=radio name=ReportType value=Report><small>" + (String)resourceTable.get("showReport") +"</small></td></tr>");
			}

			// The hour span always starts at One and is not restored on reload, because the script
			// does not send Hours.
			out.println ("<tr><td><INPUT Type=radio name=Hours value=One checked><small>" + (String)resourceTable.get("viewOneHour") + "</small></td>");
			out.println ("<td width=50>&nbsp;</td>");
			out.println ("<td><INPUT Type=radio name=Hours value=Two><small>" + (String)resourceTable.get("viewTwoHours") +"</small></td>");
			out.println ("<td width=50>&nbsp;</td>");
			out.println ("<td><INPUT Type=radio name=Hours value=Three><small>" + (String)resourceTable.get("viewThreeHours") +"</small></td></tr></table></td></tr>");

			out.println ("<tr><td colspan=2>&nbsp;</td>");
			out.println ("<td><small><b>" + (String)resourceTable.get("forSpecificPoolReports") + "</b></small>");
			out.println ("<br><small>" + (String)resourceTable.get("bufferPoolName"));
			out.println ("&nbsp;&nbsp;&nbsp;<SELECT NAME=PoolName>");

			//	If ReportName is NOT specific, then it is
			//	necessary to create a blank option.
			if ( (ReportName == null) ||
				 (ReportName.indexOf ("Specific") == -1) )
			{
				out.println ("<OPTION>");
			}

			// The pool list is fixed. For a Specific report there is no blank entry, so a
			// single-select list shows IOBuf as its initial choice.
			out.println ("<OPTION value=\"IOBuf\"> IOBuf");
			out.println ("<OPTION value=\"BSBuf\"> BSBuf");
			out.println ("<OPTION value=\"LPBuf\"> LPBuf");
			out.println ("<OPTION value=\"XDBuf\"> XDBuf");
			out.println ("<OPTION value=\"LFBuf\"> LFBuf");
			out.println ("<OPTION value=\"CRPLBuf\"> CRPLBuf");
			out.println ("<OPTION value=\"SFBuf\"> SFBuf");
			out.println ("<OPTION value=\"SPBuf\"> SPBuf");
			out.println ("<OPTION value=\"APBuf\"> APBuf");
			out.println ("<OPTION value=\"TIBuf\"> TIBuf");
			out.println ("<OPTION value=\"CRA4\"> CRA4");
			out.println ("<OPTION value=\"CRA8\"> CRA8");
			out.println ("</SELECT></td>");

			out.println ("<td width=30>&nbsp;</td>");
			out.println ("<td><table><tr><td><small>" + (String)resourceTable.get("startDateLabel") + "</small></td>");
			out.println ("<td width=10>&nbsp;</td>");
			out.println ("<td><input type=text size=16 name=StartDate");
			if (StartDate != null)
			{
				// The escaping keeps a quote or angle bracket in the submitted date from closing
				// the attribute early.
				out.println (" value=\"" + htmlEscape (StartDate) + "\"");
			}
			out.println ("></td>");
			out.println ("<td width=10>&nbsp;</td>");
			out.println ("<td><small>" + date_pattern + "</small></td>");
			out.println ("<td width=10>&nbsp;</td><td><font color=#ff0000><small><small>" + (String)resourceTable.get("required") + "</small></small></font></td></tr>");
			out.println ("<tr><td><small>" + (String)resourceTable.get("startHourLabel") + "</td>");
			out.println ("<td width=10>&nbsp;</td>");
			out.println ("<td><input type=text size=2 name=StartHour");
			if (StartHour != null)
				out.println (" value=\"" + htmlEscape (StartHour) + "\"");
			out.println ("></td>");
			out.println ("<td width=10>&nbsp;</td>");
			out.println ("<td><small>" + (String)resourceTable.get("zeroToTwentyThree") + "</small></td></tr></table></td>");
			out.println ("</tr></table>");
			out.println ("</center>");
			out.println ("</form>");

			out.println ("</body></html>");

			// The writer is closed only on this success path; the error branch only redirects.
			out.close();
		} // if
		else
		{
			// ErrCode -5 is the code sent for every failure after the bundle was built: a missing
			// session value, a bad user check, or an abort from either.
			res.sendRedirect (CFunctions.filterURL ("/jsp/reporterror.jsp?HostName=" +
					hostName + "&ErrCode=" + -5, company));
		}

		return;
	} // doGet

	//	Escapes request text before it is echoed into an HTML attribute.
	private static String htmlEscape (String value)
	{
		// Null passes through unchanged, so callers that test for null before echoing a value
		// still see the null.
		if (value == null)
			return null;
		// The buffer starts at the input's length and grows as five-character entities such as
		// &quot; replace single characters.
		StringBuffer escaped = new StringBuffer (value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt (i);
			// Each of the five HTML-significant characters becomes an entity and all others are
			// copied as they are; for example, a"b<c becomes a&quot;b&lt;c.
			switch (c)
			{
				case '&': escaped.append ("&amp;"); break;
				case '<': escaped.append ("&lt;"); break;
				case '>': escaped.append ("&gt;"); break;
				case '"': escaped.append ("&quot;"); break;
				case '\'': escaped.append ("&#39;"); break;
				default: escaped.append (c);
			}
		}
		return escaped.toString();
	} // htmlEscape
} // class SelectVtam
