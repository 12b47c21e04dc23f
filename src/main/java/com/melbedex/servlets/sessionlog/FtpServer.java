/*
 * Builds an HTML filter form for FTP server log records of one host, to be posted to
 * DoFtpServerLog. doGet runs in stages that share the abort flag: bundle and session setup, then
 * the host's Access, HostAddress and Port entries from the session, then the user id check, and
 * finally page output. Setup failure sends the browser to Logon. A failure in the later checks
 * sends it to the error page with code -5. Record types are selected with checkboxes, and reply
 * and reason codes each have an equal or not-equal operator.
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

public class FtpServer
	extends HttpServlet
	implements SingleThreadModel
{
	/**
	 * These fields hold state for the current request. Because the servlet implements
	 * SingleThreadModel, each instance serves one request at a time, so doGet overwrites them
	 * freely at the start of every call.
	 */
	private ServletLocaleBundle servletLocaleBundle;
	private Hashtable resourceTable;
	private HttpSession session;
	private PrintWriter out;

	private boolean abort;

	/**
	 * POST requests are delegated to doGet unchanged.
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
		String company = null;
		String title = null;
		String datePattern = null;
		String timePattern = null;
		String addressPattern = null;
		String hostName = null, Access = null, HostIn = null, PortIn = null;
		// This default is never passed on. gotUserIdNew is reached only after all three lookups
		// and the parse have succeeded.
		short PortToDo = 5050;
		Locale locale = null;

		integrity:
		{
			try
			{
				// The table starts empty on every request. Every label below, including the
				// operator texts, is read from it after the bundle constructor has been given it.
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
				// Any NullPointerException during setup leads to the Logon redirect instead of the
				// page.
				abort = true;
			}
		} //integrity

		if (!abort)
		{
			title = (String)resourceTable.get("ftpServerLogTitle");
			datePattern = Localizer.getShortDatePattern(locale, true);
			timePattern = Localizer.getMediumTimePattern(locale, true);
			addressPattern = Localizer.getIPAddressPattern(locale);
			// The servlet name is stored in the session before any host check, so it is updated
			// even when the request ends in a redirect.
			session.setAttribute("Servlet", "FtpServer");

			hostName = ((ServletRequest)req).getParameter("HostName");
			//get addressing info for the host
			try
			{
				// Access is read first here. Any of the three entries missing for the host prefix,
				// such as "SYS1-Access", throws inside the try and becomes an abort.
				Access = session.getAttribute(hostName + "-Access").toString();
				HostIn = session.getAttribute(hostName + "-HostAddress").toString();
				PortIn = session.getAttribute(hostName + "-Port").toString();
				// Parsing only succeeds for port text within the short range, -32768 to 32767.
				PortToDo = Short.parseShort(PortIn);
			}
			catch (NullPointerException npe)
			{
				abort = true;
			} //get addressing info for the host

			// gotUserIdNew returns true on failure, so its result becomes the new value of abort.
			if (!abort)
			{
				//***************************
				// determine the user id
				//***************************
				abort = CFunctions.gotUserIdNew(HostIn, PortToDo, session, req);
				//***************************
			}

			if (!abort)
			{
				//*****************************
				// build menu of choices
				//*****************************
				out.println("<HTML><HEAD><TITLE>" + title + "</TITLE>");
				out.println("<BODY>");
				StringBuffer menu = new StringBuffer(500);
				// Menu.setupSession writes the menu into the buffer, which is then printed before
				// the form.
				Menu.setupSession(res, session, hostName, title, menu);
				out.println(menu);
				menu.setLength(0);
				menu = null;

				//******************************
				// Form for record filtering
				//******************************
				StringBuffer temp = new StringBuffer();
				// encodeURL can rewrite the action to carry the session id when cookies are off,
				// so the POST stays in this session.
				out.println("<form name=graph action=" + res.encodeURL(company + "/servlet/DoFtpServerLog") + " method=POST>");
				// The hidden HostName field is how the request parameter reaches the posted
				// request. It is escaped because it is placed inside a quoted attribute.
				out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeHtml(hostName) + "\">");

				//***************************
				// Begin Filtering Form
				//***************************
				out.println("<center><br><table cellspacing=0 cellpadding=0 border=0><tr>");
				out.println("<tr><td valign=\"top\"><small><INPUT TYPE=\"submit\" Value=\"" + (String)resourceTable.get("submit") + "\"></small></td>");
				out.println("<td width=30>&nbsp;</td>");

				//******************************
				// Record Type selection
				//******************************
				out.println("<td><table>");
				// All four record-type checkboxes start checked. An unchecked box is left out of
				// the POST entirely, and a checked one without a value attribute is sent as "on".
				out.println("<tr><td><small><INPUT Type=checkbox name=GetOpen checked>" + (String)resourceTable.get("openConnectionRecords") + "</small></td>");
				out.println("<td width=50>&nbsp;</td>");
				out.println("<td><small><INPUT Type=checkbox name=GetPswd checked>" + (String)resourceTable.get("passwordVerificationRecords") + "</small></td></tr>");
				out.println("<tr><td><small><INPUT Type=checkbox name=GetSubcommand checked>" + (String)resourceTable.get("ftpSubcommandRecords") + "</small></td>");
				out.println("<td width=50>&nbsp;</td>");
				out.println("<td><small><INPUT Type=checkbox name=GetCompletion checked>" + (String)resourceTable.get("ftpCompletionRecords") + "</small></td></tr>");
				out.println("</table></td></tr>");

				out.println("<tr><td colspan=3 width=700><br><small>" + (String)resourceTable.get("ftpServerLogMsg") + "</small></td></tr>");

				//******************************
				// Selection criteria
				//******************************
				out.println("<tr><td colspan=3><br><table><tr>");

				//first line - start date/time
				out.println("<td><small>" + (String)resourceTable.get("startDate") + "</small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><input type=text size=16 name=StartDate></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small>" + datePattern + "</small></td>");
				out.println("<td width=30>&nbsp;</td>");
				out.println("<td><small>" + (String)resourceTable.get("startTime") + "</small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><input type=text size=16 name=StartTime></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small>" + timePattern + "</small></td></tr>");

				//second line - end date/time
				out.println("<tr><td><small>" + (String)resourceTable.get("endDate") + "</small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><input type=text size=16 name=EndDate></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small>" + datePattern + "</small></td>");
				out.println("<td width=30>&nbsp;</td>");
				out.println("<td><small>" + (String)resourceTable.get("endTime") + "</small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><input type=text size=16 name=EndTime></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small>" + timePattern + "</small></td></tr>");

				//third line - address/userid
				out.println("<tr><td><small>" + (String)resourceTable.get("address") + "</small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><input type=text size=16 name=Address></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small>" + addressPattern + "</small></td>");

				out.println("<td width=30>&nbsp;</td>");
				out.println("<td><small>" + (String)resourceTable.get("userID") + "</small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><input type=text size=8 name=UserID></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small>" + (String)resourceTable.get("1to8Characters") + "</small></td></tr>");

				//fourth line - FTP subcommand/foreign port
				out.println("<tr><td><small>" + (String)resourceTable.get("ftpSubcommand") + "</small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><input type=text size=4 name=Subcommand></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small>" + (String)resourceTable.get("1to4Characters") + "</small></td>");
				out.println("<td width=30>&nbsp;</td>");
				out.println("<td><small>" + (String)resourceTable.get("foreignPort") + "</small></td>");
				out.println("<td width=10>&nbsp;</td>");
				// The foreign port field allows 11 characters, wider than the 6 in the FtpErrLog
				// form.
				out.println("<td colspan=3><input type=text size=11 name=ForeignPort></td></tr>");
				out.println("</table></td></tr>");

				//fifth line - reply/reason code criteria
				out.println("<tr><td colspan=3><br><table>");
				// The reply and reason code labels are concatenated as objects, so a missing key
				// prints as the text null. The operator labels below call toString, so equalTo and
				// notEqualTo must be present in the table.
				out.println("<tr><td><small>" + resourceTable.get("replyCode") + "&nbsp;");
				out.println("<select name=\"RpCFilter\">");
				// Each operator select posts 1 for equal to, or 2 for not equal to. Equal to is
				// preselected, so RpCFilter and RsCFilter are always sent.
				out.println("<option selected value=\"1\">" + resourceTable.get("equalTo").toString());
				out.println("<option value=\"2\">" + resourceTable.get("notEqualTo").toString());
				out.println("</select></small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small><input type=\"text\" name=\"ReplyCode\" size=8></small></td>");
				out.println("<td>&nbsp;</td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small>" + resourceTable.get("reasonCode") + "&nbsp;");
				out.println("<select name=\"RsCFilter\">");
				out.println("<option selected value=\"1\">" + resourceTable.get("equalTo").toString());
				out.println("<option value=\"2\">" + resourceTable.get("notEqualTo").toString());
				out.println("</select></small></td>");
				out.println("<td width=10>&nbsp;</td>");
				out.println("<td><small><input type=\"text\" name=\"ReasonCode\" size=8></small></td></tr>");
				out.println("</table></td></tr>");

				out.println("</table></center></form>");

				//*****************************
				// Conclude page
				//*****************************
				out.println("</body></html>");
				// Closing the writer ends the response. Everything above must already be written
				// by this point.
				out.close();
			}
			else
			{ //verify userid
				// The same error code, -5, covers both a missing session entry and a failed user
				// id check. The context path is passed along with the relative JSP path.
				res.sendRedirect
					(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" +
					hostName + "&ErrCode=" + -5, company));
			} //get permission (userid)
		}
		else
		{ //integrity
			// Reached only when the initial setup threw a NullPointerException.
			res.sendRedirect("Logon");
		} //integrity

		return;
	} //Actual processing for this servlet

	/**
	 * Each of <, >, &, " and ' becomes its HTML entity, and every other character is copied
	 * unchanged. For example, O'Hare&Co becomes O&#39;Hare&amp;Co. The argument must not be null,
	 * because its length is read first.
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

} //class FtpServer
