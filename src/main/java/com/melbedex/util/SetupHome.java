package com.melbedex.util;

import javax.servlet.http.HttpSession;

/**
 * This class sets up the line of tabs at the top of each graph settings page
 * (GraphBase, GraphBackground, GraphForeground, GraphLegend, GraphCoords).
 */
public class SetupHome
	{
	/**
	 * Returns the line of tabs with the tab of the calling page (Base, Back,
	 * Front, Title or MaxY) shown as the current one.
	 */
	public static StringBuffer doLine(String[] reports, int numReports, String tab, String reportType,
					  String height, String width, String company, HttpSession session)
		{
		return SetupTabs.doLinks(reports, numReports, tab, reportType, height, width, company);
		}
	}
