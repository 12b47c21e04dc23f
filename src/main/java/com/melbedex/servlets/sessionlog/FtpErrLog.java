/*
 * Builds an HTML filter form for FTP error log records of one host and sends it to the browser;
 * submitting it posts to DoFtpErrLog under the context path. doGet first sets up the locale
 * bundle, session and writer, then reads the host's address, port and access entries from the
 * session and runs the user id check. Only when all of these succeed is the page written. A setup
 * failure redirects to Logon, and a missing host entry or a failed user id check redirects to the
 * error page. doPost takes the same path as doGet.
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

public class FtpErrLog
	extends HttpServlet
	implements SingleThreadModel
{
	/**
	 * Per-request state is kept in fields. SingleThreadModel makes the container pass one request
	 * at a time to an instance, so doGet can reset these fields each time without them being
	 * shared mid-request.
	 */
	private ServletLocaleBundle servletLocaleBundle;
	private Hashtable resourceTable;
	private HttpSession session;
	private PrintWriter out;

	/**
	 * Tracks whether to abort. It is reset to false only when setup succeeds, and each later stage
	 * sets it to true to skip the rest and pick a redirect.
	 */
	private boolean abort;

	/**
	 * A POST is handled exactly like a GET, so either method produces the same form or the same
	 * redirect.
	 */
	public void doPost(HttpServletRequest req,
		HttpServletResponse res)
		throws ServletException, IOException
	{
		doGet(req,res);

		return;
	}

	public void doGet(HttpServletRequest req,
		HttpServletResponse res)
		throws ServletException, IOException
	{
		Locale locale = null;
		String company = null;
		String title = null;
		String datePattern = null;
		String timePattern = null;
		String addressPattern = null;
		String hostName = null, HostIn = null, PortIn = null, Access = null;
		// 5050 is only an initial value. The user id check runs only after every session lookup
		// has succeeded, so by then the parsed port has replaced it.
		short PortToDo = 5050;

		integrity:
		{
			try
			{
				// A new, empty table is built for each request and handed to the bundle
				// constructor. Every label printed later is read from it by key.
				resourceTable = new Hashtable();
				servletLocaleBundle =
					new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.sessionlog.Session");
				session = servletLocaleBundle.getSession();
				out = servletLocaleBundle.getPrintWriter();
				locale = servletLocaleBundle.getLocale();
				company = req.getContextPath();
				abort = false;
			}
			catch (NullPointerException npe)
			{
				// A NullPointerException anywhere in setup leaves abort true, so the outer else
				// sends the browser to Logon and nothing else runs.
				abort = true;
			}
		} //integrity:

		if (!abort)
		{
			title = (String)resourceTable.get("ftpErrLogTitle");
			datePattern = Localizer.getShortDatePattern(locale, true);
			timePattern = Localizer.getMediumTimePattern(locale, true);
			addressPattern = Localizer.getIPAddressPattern(locale);
			// The servlet name is recorded in the session before the host checks. It is therefore
			// set even when the request ends on the error page.
			session.setAttribute("Servlet", "FtpErrLog");

			hostName = ((ServletRequest)req).getParameter("HostName");
			//get addressing info for the host
			try
			{
				// Session keys are the host name plus a suffix. For example, HostName "SYS1" reads
				// "SYS1-HostAddress", "SYS1-Port" and "SYS1-Access". If any of them is absent,
				// toString throws, and the catch below turns that into an abort.
				HostIn = session.getAttribute(hostName + "-HostAddress").toString();
				PortIn = session.getAttribute(hostName + "-Port").toString();
				// PortIn must parse as a short, which only holds for values from -32768 to 32767.
				PortToDo = Short.parseShort(PortIn);
				Access = session.getAttribute(hostName + "-Access").toString();
			}
			catch (NullPointerException npe)
			{
				abort = true;
			} //get addressing info for the host

			// A true result from gotUserIdNew is treated as failure, so it is assigned straight
			// into abort.
			if (!abort)
			{
				//******************************
				// determine userID
				//******************************
				abort = CFunctions.gotUserIdNew(HostIn, PortToDo, session, req);
				//******************************
			} //get permission (userid)

			if (!abort)
			{
				//*****************************
				// build menu of choices
				//*****************************
				out.println("<HTML><HEAD><TITLE>" + title + "</TITLE>");
				out.println("<BODY>");
				StringBuffer menu = new StringBuffer(500);
				// The menu HTML is appended to the buffer, printed as a single block, and then the
				// buffer is released.
				Menu.setupSession(res, session, hostName, title, menu);
				out.println(menu);
				menu.setLength(0);
				menu = null;

				//******************************
				// Form for record filtering
				//******************************
				StringBuffer temp = new StringBuffer();
				// encodeURL can add the session id to the action URL, which keeps the POST in this
				// session when cookies are off.
				out.println("<form name=graph action=" + res.encodeURL(company + "/servlet/DoFtpErrLog") + " method=POST>");
				// The host name comes straight from the request parameter, so it is escaped before
				// going into the quoted value attribute.
				out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeHtml(hostName) + "\">");

				//***************************
				// Begin Filtering Form
				//***************************
				out.println("<center><br><table cellspacing=0 cellpadding=0 border=0><tr>");
				out.println("<tr><td><INPUT TYPE=\"submit\" Value=\"" + (String)resourceTable.get("submit") + "\"></small></td>");
				out.println("<td width=30>&nbsp;</td>");
				//******************************
				// Record Type selection
				//******************************
				out.println("<td><table><tr>");

				// All three radios share the name ClientServer. Server is checked by default, so
				// the POST always carries exactly one of Server, Client or Both.
				out.println("<td><input type=radio name=ClientServer value=Server checked><small>" + (String)resourceTable.get("includeFTPServer") + "</small></td>");
				out.println("<td width=50>&nbsp;</td>");
				out.println("<td><small><input type=radio name=ClientServer value=Client>" + (String)resourceTable.get("includeFTPClient") + "</small></td>");
				out.println("<td width=50>&nbsp;</td>");
				out.println("<td><small><input type=radio name=ClientServer value=Both>" + (String)resourceTable.get("includeBoth") + "</small></td></tr></table></td>");
				out.println("<tr><td colspan=3 width=700><br><small>" + (String)resourceTable.get("ftpErrLogMsg") + "</td></tr>");

				out.println("<tr><td colspan=3><br><table><tr>");
				//******************************
				// Filtering criteria
				//******************************
				//First line - start/end date/time
				out.println("<td><small>" + (String)resourceTable.get("startDate") + "</small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small><input type=text size=16 name=StartDate></small></td>");
				out.println("<td width=10>&nbsp;</td>");
				// The localized date pattern appears next to each date field as a format hint. The
				// time and address patterns below are shown the same way.
				out.println("<td><small>" + datePattern + "</small></td>");
				out.println("<td width=30>&nbsp;</td>");
				out.println("<td><small>" + (String)resourceTable.get("startTime") + "</small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small><input type=text size=16 name=StartTime></small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small>" + timePattern + "</small></td></tr>");

				out.println("<tr><td><small>" + (String)resourceTable.get("endDate") + "</small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small><input type=text size=16 name=EndDate></small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small>" + datePattern + "</small></td>");
				out.println("<td width=30>&nbsp;</td>");
				out.println("<td><small>" + (String)resourceTable.get("endTime") + "</small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small><input type=text size=16 name=EndTime></small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small>" + timePattern + "</small></td></tr>");

				//Second line - address/foreign port
				out.println("<tr><td><small>" + (String)resourceTable.get("address") + "</small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><input type=text size=16 name=Address></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small>" + addressPattern + "</small></td>");
				out.println("<td width=30>&nbsp;</td>");
				out.println("<td><small>" + (String)resourceTable.get("foreignPort") + "</small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td colspan=3><small><input type=text size=6 name=ForeignPort></small></td></tr>");

				//third line - FTP subcommand/return code
				out.println("<tr><td><small>" + (String)resourceTable.get("ftpSubcommand") + "</small></td>");
				out.println("<td width=10>&nbsp;</td>");
				// The field sizes match the limits given in the labels next to them: 4 for the
				// subcommand, 3 for the return code, 8 for the user id and 44 for the data set
				// name.
				out.println("<td><small><input type=text size=4 name=Subcommand></small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small>" + (String)resourceTable.get("4Characters") + "</small></td>");
				out.println("<td width=30>&nbsp;</td>");
				out.println("<td><small>" + (String)resourceTable.get("returnCode") + "</small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small><input type=text size=3 name=ReturnCode></small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small>" + (String)resourceTable.get("3Characters") + "</small></td></tr>");

				//fourth line - UserID
				out.println("<tr><td><small>" + (String)resourceTable.get("userID") + "</small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small><input type=text size=8 name=UserID></small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td colspan=6><small>" + (String)resourceTable.get("1to8Characters") + "</small></td>");
				out.println("</tr></table>");

				//fifth line - DatasetName
				out.println("<table border=0><tr>");
				out.println("<td><small>" + (String)resourceTable.get("dataSetName") + "</small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small><input type=text size=44 name=DataSetName></small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small>" + (String)resourceTable.get("1to44Characters") + "</small></td>");
				out.println("</tr></table></td></tr>");

				out.println("</table></center></form>");

				//*****************************
				// Conclude page
				//*****************************
				out.println("</body></html>");
				// Closing the writer finishes the response body. It comes after the last tag
				// because nothing written later would be sent.
				out.close();
			}
			else
			{
				// Both a missing host entry and a failed user id check reach this redirect with
				// the same error code, -5, along with the raw host name.
				res.sendRedirect
					(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" +
					hostName + "&ErrCode=" + -5, company));
			}
		}
		else
		{ //integrity
			// Logon is a relative URL, so it resolves against the path of this servlet's request.
			res.sendRedirect("Logon");
		} //integrity

		return;
	} //Actual processing for this servlet

	/**
	 * Replaces the five characters that are special in HTML text and quoted attributes with
	 * entities. For example, a"b<c becomes a&quot;b&lt;c. s must not be null. The 16 extra
	 * characters of starting capacity cover the longer entity forms.
	 */
	private static String escapeHtml(String s)
	{
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

} //class FtpErrLog
