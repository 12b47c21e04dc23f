package com.melbedex.util;

import java.util.Hashtable;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class sets up the menu bar at the top of each page: the title, the host
 * and the entries that the user's access level allows. Each function appends
 * the HTML of the menu bar to the given StringBuffer.
 *
 * Access levels (session attribute HostName-Access): 15 and 0 master (user ID
 * lists), 4 operations manager, 2 performance manager; 1, 3 and 6 come from the
 * host's security product (see filterAccess).
 */
public class Menu
	{
	/** the help page that Redirect opens under /webhelp/ */
	public static String strMainHelpPage = "index.html";

	private static Hashtable resourceTable = new Hashtable();
	private static UtilityLocaleBundle utilityLocaleBundle =
		new UtilityLocaleBundle(resourceTable, "resources.com.melbedex.util.Menu");

	/** the sections of the menu bar, the key of each label */
	private static final String MAIN = "main";
	private static final String COMMANDS = "commands";
	private static final String REPORTS = "reports";
	private static final String MONITOR = "monitor";
	private static final String HISTORY = "history";
	private static final String SESSIONLOG = "sessionLog";
	private static final String STACKVIEW = "stackView";
	private static final String MASTER = "master";
	private static final String SNMP = "snmp";

	/** the access level given when the host's reason is not one the pages know */
	private static final int DEFAULT_ACCESS = 2;

	/**
	 * Turns the access digit that the host's security product returns into an
	 * access level of the pages: 0, 1, 2, 3, 4 and 6 stand; any other digit
	 * gets the performance manager's level 2.
	 */
	public static int filterAccess(int access)
		{
		switch (access)
			{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 6:
				return access;
			default:
				return DEFAULT_ACCESS;
			}
		}

	/*---------------------------------------------------------------------*/
	public static void setupMain(HttpServletResponse res, HttpSession session, String host,
				     String title, String optionsKey, boolean gotError, StringBuffer sb)
		{
		String options = null;
		if (optionsKey != null && !gotError)
			options = "ReportPrefix=" + optionsKey + "&change=yes";
		doBar(res, session, host, title, MAIN, options, null, sb);
		}

	public static void setupCommands(HttpServletResponse res, HttpSession session, String host,
					 String title, StringBuffer sb)
		{
		doBar(res, session, host, title, COMMANDS, null, null, sb);
		}

	public static void setupMaster(HttpServletResponse res, HttpSession session, String host,
				       String title, StringBuffer sb)
		{
		doBar(res, session, host, title, MASTER, null, null, sb);
		}

	public static void setupSession(HttpServletResponse res, HttpSession session, String host,
					String title, StringBuffer sb)
		{
		doBar(res, session, host, title, SESSIONLOG, null, null, sb);
		}

	public static void setupReports(HttpServletResponse res, HttpSession session, String host,
					String title, boolean wantOptions, boolean wantDataFilter,
					boolean wantChangeGraph, StringBuffer sb)
		{
		String options = null;
		if (wantOptions || wantChangeGraph)
			options = (wantOptions ? "base=yes&servlet=ShowRealTimeOptions&" : "")
				+ "dataFilter=" + (wantDataFilter ? "yes" : "no")
				+ "&change=" + (wantChangeGraph ? "yes" : "no") + "&report=RealTime&ReportPrefix=4.0.";
		doBar(res, session, host, title, REPORTS, options, null, sb);
		}

	public static void setupHistory(HttpServletResponse res, HttpSession session, String host,
					String title, boolean wantOptions, String report, String optionsKey,
					StringBuffer sb)
		{
		String options = null;
		if (report != null)
			options = "report=" + report + "&change=yes"
				+ (optionsKey != null ? "&ReportPrefix=" + optionsKey : "");
		doBar(res, session, host, title, HISTORY, options, null, sb);
		}

	public static void setupRTMonitor(HttpServletResponse res, HttpSession session, String host,
					  String title, boolean wantOptions, StringBuffer sb)
		{
		String options = null;
		if (wantOptions)
			options = "base=yes&servlet=ShowPerformanceOptions&change=yes";

		// the monitors, as SelectMonitor and LogonToNewHost allow them
		int access = getAccess(session, host);
		String company = getCompany(session);
		StringBuffer items = new StringBuffer(300);
		if (access != 2)
			addItem(items, link(res, "linkView", company + "/jsp/monitor/linkview.jsp?HostName=" + host));
		addItem(items, link(res, "performance", company + "/servlet/RealTimePerformance?HostName=" + host));
		addItem(items, link(res, "telnet", company + "/servlet/Telnet?HostName=" + host));
		if (access != 1 && access != 4)
			{
			addItem(items, link(res, "csm", company + "/servlet/SelectCsm?HostName=" + host));
			addItem(items, link(res, "vtamBuffers", company + "/servlet/SelectVtam?HostName=" + host));
			}
		doBar(res, session, host, title, MONITOR, options, items, sb);
		}

	public static void setupStackView(HttpServletResponse res, HttpSession session, String host,
					  String title, String optionType, String label, StringBuffer sb)
		{
		String options = null;
		if (utilityLocaleBundle.compareTo(optionType, "base") == 0
		    || utilityLocaleBundle.compareTo(optionType, "report") == 0)
			options = "base=yes&servlet=ShowStackOptions";
		else if (utilityLocaleBundle.compareTo(optionType, "trend") == 0)
			options = "base=yes&servlet=ShowStackOptions&change=yes&hide=yes&report=StackView";
		if (label != null)
			title = title + " - " + label;
		doBar(res, session, host, title, STACKVIEW, options, null, sb);
		}

	public static void setupExpertAppls(HttpServletResponse res, HttpSession session, String host,
					    String title, String appl, StringBuffer sb)
		{
		// the selection page of the expert's history reports
		String servlet = "SelectHistoryReports";
		if (utilityLocaleBundle.compareTo(appl, "FTPExpert") == 0)
			servlet = "SelectFtp";
		else if (utilityLocaleBundle.compareTo(appl, "API") == 0)
			servlet = "SelectApi";
		else if (utilityLocaleBundle.compareTo(appl, "Telnet") == 0)
			servlet = "SelectTelnet";
		StringBuffer items = new StringBuffer(100);
		addItem(items, link(res, appl, getCompany(session) + "/servlet/" + servlet + "?HostName=" + host));
		doBar(res, session, host, title, HISTORY, null, items, sb);
		}

	/**
	 * The menu of the SNMP window: the SNMP start page, the SNMP, refresh and graph
	 * options of the MIB page (prefix), help and close.
	 */
	public static void setupSNMP(HttpServletResponse res, String agentHost, HttpSession session,
				     String title, String prefix, boolean doGraph, boolean hideGraph,
				     String mibName, StringBuffer sb)
		{
		String company = getCompany(session);
		String host = (String)session.getAttribute("HostName");
		StringBuffer items = new StringBuffer(500);
		addItem(items, link(res, SNMP, company + "/jsp/snmp/snmp.jsp?HostName=" + host));
		if (agentHost != null)
			addItem(items, popup(res, "options", company + "/servlet/Options?snmp=yes&base=yes&servlet=ShowInterOptions&ReportPrefix=" + prefix
					     + "&change=" + (doGraph ? "yes" : "no") + "&hide=" + (doGraph ? "yes" : "no")
					     + "&report=" + (mibName == null ? "" : mibName), "Options"));
		addItem(items, popup(res, "help", company + "/servlet/Redirect?WinName=HelpWin&CSHelpPage=" + SNMP, "Redirect"));
		addItem(items, "<a href=\"javascript:window.close()\">" + resourceTable.get("close") + "</a>");
		doTable(title, agentHost, items, null, sb);
		}

	/**
	 * The menu of the logon page: title and help.
	 */
	public static void setupLogon(HttpServletResponse res, String title, String company, StringBuffer sb)
		{
		StringBuffer items = new StringBuffer(200);
		addItem(items, popup(res, "help", company + "/servlet/Redirect?WinName=HelpWin&CSHelpPage=logon", "Redirect"));
		doTable(title, null, items, null, sb);
		}

	public static void setupLogon(HttpServletResponse res, HttpSession session, String host, String title,
				      StringBuffer sb, String company, boolean gotError)
		{
		setupLogon(res, title, company, sb);
		}

	/**
	 * The menu of the error page: the main page, help and log off.
	 */
	public static void setupError(HttpServletResponse res, HttpSession session, String host, String title,
				      String company, StringBuffer sb)
		{
		StringBuffer items = new StringBuffer(300);
		addItem(items, link(res, MAIN, company + "/jsp/syspoint/syspoint.jsp?HostName=" + host));
		addItem(items, popup(res, "help", company + "/servlet/Redirect?WinName=HelpWin&CSHelpPage=error", "Redirect"));
		addItem(items, link(res, "logoff", company + "/servlet/WinHome?HostName=" + host));
		doTable(title, (String)session.getAttribute(host + "-HostAddress"), items, null, sb);
		}

	public static void setupAlertDetail(HttpServletResponse res, HttpSession session, String host,
					    String alertName, String title, StringBuffer sb)
		{
		doBar(res, session, host, title + " - " + alertName, MONITOR, null, null, sb);
		}

	/*---------------------------------------------------------------------*/
	/**
	 * Appends the menu bar: the sections the access level allows (the current
	 * one not linked), the options window when options is given, SNMP, change
	 * host, help and log off, and a second row of entries when items is given.
	 */
	private static void doBar(HttpServletResponse res, HttpSession session, String host, String title,
				  String current, String options, StringBuffer subItems, StringBuffer sb)
		{
		String company = getCompany(session);
		int access = getAccess(session, host);
		String hostParam = "?HostName=" + host;

		StringBuffer items = new StringBuffer(1500);
		addSection(items, res, MAIN, current, company + "/jsp/syspoint/syspoint.jsp" + hostParam);
		addSection(items, res, COMMANDS, current, company + "/servlet/SelectCommand" + hostParam);
		addSection(items, res, REPORTS, current, company + "/servlet/SelectReport" + hostParam);
		addSection(items, res, MONITOR, current, company + "/servlet/SelectMonitor" + hostParam);
		addSection(items, res, HISTORY, current, company + "/servlet/SelectHistoryReports" + hostParam);
		addSection(items, res, SESSIONLOG, current, company + "/servlet/SelectSessionLog" + hostParam);
		addSection(items, res, STACKVIEW, current, company + "/servlet/StartStack" + hostParam + "&ReportType=report");
		if (access == 0 || access == 15)
			addSection(items, res, MASTER, current, company + "/servlet/SelectMaster" + hostParam);
		addItem(items, popup(res, SNMP, company + "/servlet/Redirect?WinName=SnmpWin&URL=/jsp/snmp/snmp.jsp&HostName=" + host, "Redirect"));
		if (options != null)
			addItem(items, popup(res, "options", company + "/servlet/Options?" + options, "Options"));
		addItem(items, link(res, "changeHost", company + "/servlet/ChangeHost" + hostParam));
		addItem(items, popup(res, "help", company + "/servlet/Redirect?WinName=HelpWin&CSHelpPage=" + current, "Redirect"));
		addItem(items, link(res, "logoff", company + "/servlet/WinHome" + hostParam));

		doTable(title, (String)session.getAttribute(host + "-HostAddress"), items, subItems, sb);
		}

	/** the title bar, with the address of the host on the right, and the rows of entries */
	private static void doTable(String title, String host, StringBuffer items, StringBuffer subItems,
				    StringBuffer sb)
		{
		sb.append("<table width=100% cellspacing=0 cellpadding=3 border=0>");
		sb.append("<tr bgcolor=#003366><td><font color=#ffffff size=4><b>" + title + "</b></font></td>");
		sb.append("<td align=right><font color=#ffffff size=2>" + (host == null ? "&nbsp;" : host) + "</font></td></tr>");
		sb.append("<tr bgcolor=#dddddd><td colspan=2><font size=2>" + items + "</font></td></tr>");
		if (subItems != null)
			sb.append("<tr bgcolor=#eeeeee><td colspan=2><font size=2>" + subItems + "</font></td></tr>");
		sb.append("</table>");
		}

	private static void addSection(StringBuffer items, HttpServletResponse res, String section,
				       String current, String url)
		{
		if (utilityLocaleBundle.compareTo(section, current) == 0)
			addItem(items, "<b>" + resourceTable.get(section) + "</b>");
		else
			addItem(items, link(res, section, url));
		}

	private static void addItem(StringBuffer items, String item)
		{
		if (items.length() > 0)
			items.append(" | ");
		items.append(item);
		}

	private static String link(HttpServletResponse res, String key, String url)
		{
		return "<a href=\"" + res.encodeURL(url) + "\">" + resourceTable.get(key) + "</a>";
		}

	/** a link that opens its page in the window of the given name */
	private static String popup(HttpServletResponse res, String key, String url, String window)
		{
		return "<a href=\"" + res.encodeURL(url) + "\" target=" + window
			+ " onclick=\"window.open(this.href, '" + window
			+ "', 'scrollbars=yes,resizable=yes,width=640,height=480'); return false;\">"
			+ resourceTable.get(key) + "</a>";
		}

	private static String getCompany(HttpSession session)
		{
		Object company = session.getAttribute("Company");
		return company == null ? "" : company.toString();
		}

	private static int getAccess(HttpSession session, String host)
		{
		Object access = session.getAttribute(host + "-Access");
		return access == null ? DEFAULT_ACCESS : Integer.parseInt(access.toString());
		}
	}
