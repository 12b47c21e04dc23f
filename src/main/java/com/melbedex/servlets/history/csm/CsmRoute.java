/*
 * Handles a request for a CSM history report and returns it as one HTML page. It reads the target
 * host's address, port and access value from session attributes keyed by the HostName parameter,
 * then checks the user through CFunctions.gotUserIdNew. It validates the report parameters and
 * turns the date and hour fields into a start and end Date, then passes the decomposed date parts
 * to one of four report builders chosen by report name. The result goes under a title and a
 * history menu, is stored in the session as "htmlBuffer" and is printed. A setup failure redirects
 * to Logon, while missing host attributes or a failed user check redirect to the error page.
 */
package com.melbedex.servlets.history.csm;

import com.melbedex.history.csm.AlertsForAddrSpaces;
import com.melbedex.history.csm.AlertsForAllBufPools;
import com.melbedex.history.csm.DetailsForAllAddrSpaces;
import com.melbedex.history.csm.UsageForSpecificAddrSpace;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Because it implements SingleThreadModel, the container runs at most one request at a time on an
 * instance, so the per-request fields below are not overwritten by another request on the same
 * instance.
 */
public class CsmRoute extends HttpServlet implements SingleThreadModel
{
	private ServletLocaleBundle servletLocaleBundle;
	/**
	 * Holds the localized strings that are read by key throughout doGet; the table is handed to
	 * the ServletLocaleBundle constructor and read after it.
	 */
	private Hashtable resourceTable;
	private HttpSession session;
	private PrintWriter out;
	/**
	 * Collects the whole page, which is then both stored in the session and written to the
	 * response.
	 */
	private StringBuffer outBuffer;
	/**
	 * Set when setup or the session host lookup throws NullPointerException, and it decides which
	 * redirect doGet takes.
	 */
	private boolean abort;

	public void doPost(HttpServletRequest req, HttpServletResponse res)
							  throws ServletException, IOException
	{
		// POST and GET share the same handling, so report parameters may come from a form post or
		// a query string.
		doGet(req, res);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
							  throws ServletException, IOException
	{
		String company = null;
		String title = null;
		String datePatternUntranslated = null;
		String hostName = null;
		String hostToDo = null;
		String portToDo = null;
		String access = null;
		// This default is replaced by the session's port value once all host lookups succeed.
		short portNum = 5050;
		Locale locale = null;
		GregorianCalendar calendar = null;
		Date startDate = null;
		Date endDate = null;

		// A fresh buffer for each request, because the field outlives a single request on this
		// instance.
		outBuffer = new StringBuffer();

		// A NullPointerException anywhere in this setup leaves abort true, which ends in the
		// redirect to Logon.
		try {
			resourceTable = new Hashtable();
			servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.history.csm.CsmServlet");
			session = servletLocaleBundle.getSession();
			out = servletLocaleBundle.getPrintWriter();
			company = req.getContextPath();
			locale = servletLocaleBundle.getLocale();
			calendar = new GregorianCalendar();
			// Both dates start at the current time and are passed as the base argument to
			// Localizer.parseLocalDate.
			startDate = calendar.getTime();
			endDate = calendar.getTime();
			abort = false;
		}
		catch (NullPointerException npe)
		{
			abort = true;
		}

		if (!abort)
		{
			title = (String)resourceTable.get("csmRouteTitle");
			datePatternUntranslated = Localizer.getShortDatePattern(locale, false);

			// The host name is the prefix of the session keys read below; for example, host "SYS1"
			// reads "SYS1-HostAddress", "SYS1-Port" and "SYS1-Access".
			hostName = req.getParameter("HostName");

			try
			{
				// If any of these attributes is absent, toString on null throws, abort is set, and
				// control falls through to the error-page redirect with ErrCode -5.
				hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
				portToDo = session.getAttribute(hostName + "-Port").toString();
				portNum = Short.parseShort(portToDo);
				access = session.getAttribute(hostName + "-Access").toString();
			}
			catch (NullPointerException npe)
			{
				abort = true;
			}

			if (!abort)
				abort = CFunctions.gotUserIdNew(hostToDo, portNum, session, req);

			if (!abort)
			{
				String reportName = null;
				String addressSpace = null;
				int reportType = 0;
				String startDateStr = null;
				String endDateStr = null;
				String startHourStr = null;
				String endHourStr = null;
				boolean gotError = false;
				// Two message strings filled by the CErrors helpers and later passed to
				// CErrors.formatError as its first two arguments.
				String[] errors = new String[2];

				// Each parameter name is matched with servletLocaleBundle.compareTo, where a
				// result of 0 counts as a match, and unknown names are ignored.
				for (Enumeration values = req.getParameterNames(); values.hasMoreElements();)
				{
					String name = (String)values.nextElement();
					if (servletLocaleBundle.compareTo(name, "ReportName") == 0)
					{
						reportName = req.getParameter(name);
						// A whitespace-only report name becomes null, and later checks treat null
						// as "no report chosen".
						if (reportName != null & (!(reportName.trim().length() == 0)))
						{
						} else
							reportName = null;
					}
					else if (servletLocaleBundle.compareTo(name, "AddressSpace") == 0)
					{
						addressSpace = req.getParameter(name);
						// The address space is normalized, so " jes2 " becomes "JES2"; an empty
						// value becomes null, but a value of only spaces passes this length check
						// and ends up as an empty string.
						if (addressSpace != null && addressSpace.length() > 0)
						{
							addressSpace = addressSpace.trim();
							addressSpace = addressSpace.toUpperCase();
						} else
							addressSpace = null;
					}
					else if (servletLocaleBundle.compareTo(name, "ReportType") == 0)
					{
						String reportTypeStr = req.getParameter(name);
						// Only the value "Graph" selects the graph form (1); any other value, or
						// no parameter at all, leaves the tabular form (0).
						if (servletLocaleBundle.compareTo(reportTypeStr, "Graph") == 0)
							reportType = 1;
					}
					else if (servletLocaleBundle.compareTo(name, "StartDate") == 0)
					{
						startDateStr = req.getParameter(name);
						if (startDateStr != null & (!(startDateStr.trim().length() == 0)))
						{
						} else
							startDateStr = null;

						if (startDateStr != null)
						{
							try
							{
								// A parse failure records an error naming the localized start-date
								// label but does not stop the loop, so later parameters are still
								// read.
								startDate = Localizer.parseLocalDate(startDateStr, startDate, DateFormat.SHORT, locale);
							}
							catch (ParseException pe)
							{
								CErrors.invalidVariableFormat(errors, (String)resourceTable.get("startDate"));
								gotError = true;
							}
						}
					}
					else if (servletLocaleBundle.compareTo(name, "EndDate") == 0)
					{
						endDateStr = req.getParameter(name);
						if (endDateStr != null & (!(endDateStr.trim().length() == 0)))
						{
						} else
							endDateStr = null;
						if (endDateStr != null)
						{
							try
							{
								endDate = Localizer.parseLocalDate(endDateStr, endDate, DateFormat.SHORT, locale);
							}
							catch (ParseException pe)
							{
								CErrors.invalidVariableFormat(errors, (String)resourceTable.get("endDate"));
								gotError = true;
							}
						}
					}
					else if (servletLocaleBundle.compareTo(name, "StartHour") == 0)
					{
						startHourStr = req.getParameter(name);
						if (startHourStr != null & (!(startHourStr.trim().length() == 0)))
						{
						} else
							startHourStr = null;
					}
					else if (servletLocaleBundle.compareTo(name, "EndHour") == 0)
					{
						endHourStr = req.getParameter(name);
						if (endHourStr != null & (!(endHourStr.trim().length() == 0)))
						{
						} else
							endHourStr = null;
					}
				}

				// A graph is refused when no report name is given or when it is one of the four
				// listed reports, so the graph form gets past this check only with
				// UsageforSpecificAddressSpace or another name.
				if (!gotError && (reportName == null || servletLocaleBundle.compareTo(reportName, "DetailsforAllAddressSpaces") == 0
								  || servletLocaleBundle.compareTo(reportName, "AlertsforAllAddressSpaces") == 0
								  || servletLocaleBundle.compareTo(reportName, "AlertsforSpecificAddressSpace") == 0
								  || servletLocaleBundle.compareTo(reportName, "AlertsforAllBufferPools(Minimumfree)") == 0) && reportType == 1)
				{
					CErrors.invalidOption(errors, (String)resourceTable.get("showGraph"), (String)resourceTable.get("showReport"));
					gotError = true;
				}

				// The usage report is the only one that refuses to run without an address space.
				if (!gotError && servletLocaleBundle.compareTo(reportName, "UsageforSpecificAddressSpace") == 0 && addressSpace == null)
				{
					CErrors.invalidVariableFormat(errors, (String)resourceTable.get("addressSpaceName"));
					gotError = true;
				}

				// Hours must be whole numbers from 0 to 23; "24" gives the range error, while "9a"
				// gives the format error.
				if (!gotError && startHourStr != null)
				{
					int startHour = 0;
					try
					{
						startHour = Integer.parseInt(startHourStr);
						if (startHour < 0 || startHour > 23)
						{
							CErrors.invalidVariableEntered(errors, (String)resourceTable.get("startHour"), "0", "23");
							gotError = true;
						}
					}
					catch (NumberFormatException nfe)
					{
						CErrors.invalidVariableFormat(errors, (String)resourceTable.get("startHour"));
						gotError = true;
					}
				}

				if (!gotError && endHourStr != null)
				{
					int endHour = 0;
					try
					{
						endHour = Integer.parseInt(endHourStr);
						if (endHour < 0 || endHour > 23)
						{
							CErrors.invalidVariableEntered(errors, (String)resourceTable.get("endHour"), "0", "23");
							gotError = true;
						}
					}
					catch (NumberFormatException nfe)
					{
						CErrors.invalidVariableFormat(errors, (String)resourceTable.get("endHour"));
						gotError = true;
					}
				}

				// If none of the report branches below is taken, the page body stays this empty
				// buffer.
				StringBuffer page = new StringBuffer(500);
				// One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
				final long hour = 3600000;
				// Filled by verifyTotalDateAndTime with the start Date at index 0 and the end Date
				// at index 1; a slot left null is reported as a bad date below.
				Object[] dateInMilliSecArr = new Object[2];

				if (!gotError)
				{
					if (reportName != null)
					{
						// Report names that begin with "Details", and a missing report name, pass
						// "3", while every other name passes "23".
						if (reportName.indexOf("Details") == 0)
						{
							CFunctions.verifyTotalDateAndTime(startDateStr, endDateStr, startHourStr, endHourStr, dateInMilliSecArr, "3",
															  datePatternUntranslated, "k");
						} else
						{
							CFunctions.verifyTotalDateAndTime(startDateStr, endDateStr, startHourStr, endHourStr, dateInMilliSecArr, "23",
															  datePatternUntranslated, "k");
						}
					}
					else
					{
						CFunctions.verifyTotalDateAndTime(startDateStr, endDateStr, startHourStr, endHourStr, dateInMilliSecArr, "3",
														  datePatternUntranslated, "k");
					}
					if (dateInMilliSecArr[0] == null)
					{
						CErrors.invalidVariableFormat(errors, (String)resourceTable.get("startDate"));
						gotError = true;
					} else if (dateInMilliSecArr[1] == null)
					{
						CErrors.invalidVariableFormat(errors, (String)resourceTable.get("endDate"));
						gotError = true;
					} else if (reportName != null)
					{
						// The span limit depends on the report prefix: Details gets 3 × 3,600,000
						// = 10,800,000 ms, Usage gets 82,800,000 ms, and the rest get
						// Integer.MAX_VALUE (2,147,483,647 ms, about 596 hours). The method's
						// return value becomes gotError.
						if (reportName.indexOf("Details") == 0)
							gotError = CFunctions.verifyDateAndTimeInterval(dateInMilliSecArr, errors, hour * 3); // 3 hours
						else if (reportName.indexOf("Usage") == 0)
							gotError = CFunctions.verifyDateAndTimeInterval(dateInMilliSecArr, errors, hour * 23); // 23 hours
						else
							gotError = CFunctions.verifyDateAndTimeInterval(dateInMilliSecArr, errors, Integer.MAX_VALUE); // indefinitely
					} else
						gotError = CFunctions.verifyDateAndTimeInterval(dateInMilliSecArr, errors, Integer.MAX_VALUE); // indefinitely
				}

				if (gotError)
				{
					// Every validation failure above ends here, with the error page built from the
					// two recorded messages and the context path.
					page = CErrors.formatError(errors[0], errors[1], "592", company);
				} else
				{
					// Both endpoints are broken into day of month, day of year, month, year and
					// hour of day, which are the argument forms the report builders take.
					int startDay = CFunctions.getDateFromDate((Date)dateInMilliSecArr[0]);
					int startJulDay = CFunctions.getDayOfYearFromDate((Date)dateInMilliSecArr[0]);
					int startMonth = CFunctions.getMonthFromDate((Date)dateInMilliSecArr[0]);
					int startYear = CFunctions.getYearFromDate((Date)dateInMilliSecArr[0]);
					int startHour = CFunctions.getHourOfDayFromDate((Date)dateInMilliSecArr[0]);

					int endDay = CFunctions.getDateFromDate((Date)dateInMilliSecArr[1]);
					int endJulDay = CFunctions.getDayOfYearFromDate((Date)dateInMilliSecArr[1]);
					int endMonth = CFunctions.getMonthFromDate((Date)dateInMilliSecArr[1]);
					int endYear = CFunctions.getYearFromDate((Date)dateInMilliSecArr[1]);
					int endHour = CFunctions.getHourOfDayFromDate((Date)dateInMilliSecArr[1]);

					if (servletLocaleBundle.compareTo(reportName, "DetailsforAllAddressSpaces") == 0)
					{
						page = DetailsForAllAddrSpaces.getAllUsage(hostName, startDay, startJulDay, startMonth, startYear, endYear, endJulDay, startHour, endHour, session);
						title = (String)resourceTable.get("detailsForAllAddressSpaces");
					} else if (servletLocaleBundle.compareTo(reportName, "UsageforSpecificAddressSpace") == 0)
					{
						page = UsageForSpecificAddrSpace.getAddressSpaceUsage(hostName, startDay, startJulDay, startMonth, startYear, endYear, endJulDay, startHour, endHour,
																			  addressSpace, reportType, session);
						// The address space comes from the request, so it is HTML-escaped before
						// entering the title, which is written into the page head and passed to
						// the menu; the customTitle pattern takes the usage label as {0} and the
						// address space as {1}.
						Object[] titleArgs = { (String)resourceTable.get("csmUsage"), escapeHtml(addressSpace) };
						title = MessageFormat.format((String)resourceTable.get("customTitle"), titleArgs);
					} else if (servletLocaleBundle.compareTo(reportName, "AlertsforAllAddressSpaces") == 0)
					{
						page = AlertsForAddrSpaces.getAddressSpaceAlerts(hostName, startDay, startJulDay, startMonth, startYear, endYear, endJulDay, startHour, endHour,
																		 addressSpace, reportType, session);
						if (addressSpace == null)
							title = (String)resourceTable.get("csmAlertsForAllAddressSpaces");
						else
							title = new StringBuffer().append((String)resourceTable.get("alertsForAllAddressSpaces")).append(" ").append(escapeHtml(addressSpace)).toString();

					} else if (servletLocaleBundle.compareTo(reportName, "AlertsforSpecificAddressSpace") == 0)
					{
						if (addressSpace == null)
						{
							// With no address space given, the literal "notGiven" is passed in its
							// place rather than null.
							page = AlertsForAddrSpaces.getAddressSpaceAlerts(hostName, startDay, startJulDay, startMonth, startYear, endYear, endJulDay, startHour, endHour, "notGiven",
																			 reportType, session);
							title = (String)resourceTable.get("alertsForSpecificAddressSpace");
						} else
						{
							page = AlertsForAddrSpaces.getAddressSpaceAlerts(hostName, startDay, startJulDay, startMonth, startYear, endYear, endJulDay, startHour, endHour, addressSpace,
																			 reportType, session);
							title = new StringBuffer().append((String)resourceTable.get("alertsForSpecificAddressSpace")).append(" ").append(escapeHtml(addressSpace)).toString();
						}
					} else if (servletLocaleBundle.compareTo(reportName, "AlertsforAllBufferPools(Minimumfree)") == 0)
					{
						page = AlertsForAllBufPools.getBufferAlerts(hostName, startDay, startJulDay, startMonth, startYear, endYear, endJulDay, startHour, endHour, reportType, session);
						title = (String)resourceTable.get("csmBufferAlerts");
					}

				}
				// The page is assembled in order: the head with the title, the history menu, the
				// report or error body, then the closing tags.
				outBuffer.append("<HTML><HEAD><TITLE>");
				outBuffer.append(title);
				outBuffer.append("</TITLE></HEAD><BODY>");

				StringBuffer menu = new StringBuffer(500);
				Menu.setupHistory(res, session, hostName, title, false, "CSM", "3.5.", menu);

				outBuffer.append(menu);
				// StringBuffer.append copies the characters, so clearing the menu afterwards does
				// not change outBuffer.
				menu.setLength(0);
				menu = null;
				outBuffer.append(page);
				outBuffer.append("</body></html>");

				// The finished page replaces any earlier "htmlBuffer" in this session.
				session.setAttribute("htmlBuffer", outBuffer);
				out.println(outBuffer);
				out.close();
				// Returning here keeps control from reaching the redirect below after the response
				// body has already been written and closed.
				return;

			}
			// Reached when a host attribute was missing or gotUserIdNew returned true; the URL is
			// passed through CFunctions.filterURL together with the context path.
			res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + -5, company));
		}
		else
		{
			// Reached only when the initial setup threw NullPointerException.
			res.sendRedirect("Logon");
		}
	}

	/**
	 * Replaces the five HTML-special characters with entities, so "A<B&C" becomes "A&lt;B&amp;C";
	 * null input returns null, and the extra 16 characters of capacity leave room for the longer
	 * entities.
	 */
	private static String escapeHtml(String text)
	{
		if (text == null)
			return null;
		StringBuffer sb = new StringBuffer(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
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
