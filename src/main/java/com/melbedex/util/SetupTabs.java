package com.melbedex.util;

import java.util.Hashtable;

/**
 * This class sets up the tabs of the graph settings pages: one tab for each
 * page (graph type, background, foreground, titles, interval), each one
 * carrying the selected reports on to its page.
 */
public class SetupTabs
	{
	private static Hashtable resourceTable = new Hashtable();
	private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable,
		"resources.com.melbedex.servlets.graph.SelectGraphSetting");

	/** the tab names, the servlets of the tabs and the keys of their labels */
	static final String[] TABS = {"Base", "Back", "Front", "Title", "MaxY"};
	static final String[] SERVLETS = {"GraphBase", "GraphBackground", "GraphForeground", "GraphLegend", "GraphCoords"};
	static final String[] LABELS = {"graphType", "background", "foreground", "titles", "interval"};

	/**
	 * Returns a row of buttons, one for each tab; the button of the tab
	 * named by tab is shown pressed.
	 */
	public static StringBuffer doButtons(String[] reports, int numReports, String tab,
					     String height, String width, String company)
		{
		StringBuffer page = new StringBuffer(1000);
		page.append("<table cellspacing=0 cellpadding=2 border=0><tr>");
		for (int t = 0; t < TABS.length; t++)
			{
			page.append("<td><form action=\"" + company + "/servlet/" + SERVLETS[t] + "\" method=get>");
			page.append("<input type=hidden name=BaseHeight value=\"" + height + "\">");
			page.append("<input type=hidden name=BaseWidth value=\"" + width + "\">");
			for (int r = 0; r < numReports; r++)
				page.append("<input type=hidden name=ReportName value=\"" + escapeHtml(reports[r]) + "\">");
			page.append("<input type=submit value=\"" + resourceTable.get(LABELS[t]) + "\"");
			if (utilityLocaleBundle.compareTo(tab, TABS[t]) == 0)
				page.append(" disabled");
			page.append("></form></td>");
			}
		page.append("</tr></table>");
		return page;
		}

	/**
	 * Returns a line of tabs as links; the tab named by tab is shown as the
	 * current one. A report type, when given, is carried on as Report.
	 */
	static StringBuffer doLinks(String[] reports, int numReports, String tab, String reportType,
				    String height, String width, String company)
		{
		StringBuffer reps = new StringBuffer();
		for (int r = 0; r < numReports; r++)
			reps.append("&ReportName=" + escapeHtml(reports[r]));
		if (reportType != null)
			reps.append("&Report=" + reportType);

		StringBuffer page = new StringBuffer(1000);
		page.append("<table cellspacing=0 cellpadding=4 border=1><tr>");
		for (int t = 0; t < TABS.length; t++)
			{
			if (utilityLocaleBundle.compareTo(tab, TABS[t]) == 0)
				page.append("<td bgcolor=#cccccc><b>" + resourceTable.get(LABELS[t]) + "</b></td>");
			else
				page.append("<td><a href=\"" + company + "/servlet/" + SERVLETS[t] + "?BaseHeight=" + height
					    + "&BaseWidth=" + width + reps + "\">" + resourceTable.get(LABELS[t]) + "</a></td>");
			}
		page.append("</tr></table>");
		return page;
		}

	/** escapes markup characters of a value written into an attribute */
	private static String escapeHtml(String s)
		{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
			.replace("'", "&#39;");
		}
	}
