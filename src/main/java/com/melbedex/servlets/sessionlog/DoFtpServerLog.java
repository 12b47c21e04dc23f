/*
 * Builds an HTML session-log page of FTP server events for one host. The host's address, port and
 * access are read from session attributes keyed by the HostName parameter, and the user ID is
 * checked against that host through CFunctions. Request parameters give a date/time window, a
 * client address, user, subcommand, foreign port, reply and reason codes, and four event-type
 * switches. For each switch that is on, lines are fetched from Command_46 or built by createLines
 * from FTPServerExitsDataBean. All lines are merged, sorted and written newest first, each one
 * HTML-escaped; any error collected along the way is shown in place of the table.
 */
package com.melbedex.servlets.sessionlog;

import com.melbedex.services.protocol.Command_46;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;
import com.melbedex.util.bean.CErrorsBean;
import com.melbedex.util.bean.FTPServerExitsDataBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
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
 * Single servlet that serves both GET and POST; all the work happens in doPost, with escapeHtml
 * and createLines as helpers.
 */
public class DoFtpServerLog extends HttpServlet implements SingleThreadModel
	{
	/**
	 * Set up anew at the start of every doPost; it supplies the session, writer and locale, and
	 * does the case comparisons of parameter names and switch values.
	 */
	private ServletLocaleBundle servletLocaleBundle;
	/**
	 * Localized strings loaded from the two bundles named in doPost, read by key such as "title",
	 * "ftpEventType" and the labels used by createLines.
	 */
	private Hashtable resourceTable;
			
	private HttpSession session;
	private PrintWriter out;

	/**
	 * Set true when setup fails, the host's session attributes are missing, or the user check
	 * rejects the request; it picks which redirect or page is sent.
	 */
	private boolean abort;

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
		{
		String company = null;
		String title = null;

		String hostName = null;
		String hostToDo = null;
		String PortToDo = null;
		String Access = null;
		// The 5050 default is never used for a query, because it is replaced by the port stored in
		// the session before any call that takes it.
		short PortIn = 5050;

		Locale locale = null;
		StringBuffer FTPServerExitsErrPage = null;

		try {
			// A new table each request, so the strings match the locale of this request.
			resourceTable = new Hashtable();
			String [] propsFiles = {
					"resources.com.melbedex.servlets.sessionlog.DoFtpServerLog"
					,"resources.com.melbedex.services.protocol.Command"
					};

			servletLocaleBundle = new ServletLocaleBundle (res, req, resourceTable, propsFiles);

			session = servletLocaleBundle.getSession();
			out = servletLocaleBundle.getPrintWriter();
			locale = servletLocaleBundle.getLocale();

			company = req.getContextPath();
			abort = false;
		} catch (NullPointerException npe) {
			abort = true;
		}

		if (abort == false)
			{
			title = (String)resourceTable.get ("title");

			// The host name prefixes each session key, so "HostA" reads "HostA-HostAddress",
			// "HostA-Port" and "HostA-Access".
			hostName = ((ServletRequest)req).getParameter("HostName");

			try {
				hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
				PortToDo = session.getAttribute(hostName + "-Port").toString();
				PortIn = Short.parseShort(PortToDo);
				Access = session.getAttribute(hostName + "-Access").toString();
			} catch (NullPointerException npe) {
				abort = true;
			}

			if (abort == false)
				{
				// A true result means the request must not go on; it sends the redirect with
				// ErrCode -5 below.
				abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
				}

			if (abort == false)
				{
				String startDateToDo = "";
				// A subcommand of four blanks and a one-blank user ID are the values passed on
				// when those parameters never arrive.
				String subcmdToDo    = "    ";
				String userIDToDo    = " ";
				String startTimeToDo = "";
				String endDateToDo	 = "";
				String endTimeToDo   = "";
				String getSubcmdToDo = "";
				String getOpenToDo	 = "";
				String getPswdToDo	 = "";
				String getCompletionToDo = new String();
				String replyCode = new String();
				String reasonCode = new String();

				// These patterns only appear in error messages, to show the user the expected
				// input format.
				String timePattern = Localizer.getMediumTimePattern(locale, true);
				String datePattern = Localizer.getShortDatePattern(locale, true);

				// Both dates start as now and serve as the base that parseLocalDate is given.
				GregorianCalendar calendar = new GregorianCalendar(); 
				Date startDate = calendar.getTime();
				Date endDate = calendar.getTime();

				int i = 0;
				int startDay = 0;
				int startMonth = 0;
				int startYear = 0;
				int startJulDay = 0;
				int	startHour = 0;
				int	startMinutes = 0;
				int	startSeconds = 0;

				int endDay = 0;
				int endMonth = 0;
				int endYear = 0;
				int	endJulDay = 0;
				int	endHour = 0;
				int	endMinutes = 0;
				int endSeconds = 0;
				int rpCFilter = 0;
				int rsCFilter = 0;
				short reasonCodeNum = 0;
			
				int A1 = 0;
				int A2 = 0;
				int A3 = 0;
				int A4 = 0;

				int foreignPortIn = 0;
				int k=0;

				// Two-slot message buffer that CErrors methods fill; whatever it holds at the end
				// is what formatError renders.
				String Errors [] = new String[2];

				boolean GotData = false;
				boolean gotError = false;
				boolean gotADate = false;

				String name;
				Enumeration values = ((ServletRequest)req).getParameterNames();

				// Parameters come in any order; the labelled block lets each name match at most
				// one branch and then move to the next name, and unknown names match none.
				while (values.hasMoreElements())
	randSearch:		{
					name = (String)values.nextElement();

					if (servletLocaleBundle.compareTo(name,"StartDate") == 0)
						{
						startDateToDo = ((ServletRequest)req).getParameterValues(name)[0];
						if (startDateToDo.length() > 0)
							{
							try {
								// Apart from the parsed date, the day, month, year and day of year
								// are kept as numbers, because the window check and the queries
								// take plain ints.
								startDate = Localizer.parseLocalDate(startDateToDo, startDate, 3, locale);
								startDay = CFunctions.getDateFromDate(startDate);
								startMonth = CFunctions.getMonthFromDate(startDate);
								startYear = CFunctions.getYearFromDate(startDate);
								startJulDay = CFunctions.getDayOfYearFromDate(startDate);
								gotADate = true;
								} catch (ParseException pe) {
								CErrors.invalidStartDate(Errors, datePattern);
								gotError = true;
								}
							}
						break randSearch;
						}

					if (servletLocaleBundle.compareTo(name,"StartTime") == 0)
						{
						startTimeToDo = ((ServletRequest)req).getParameterValues(name)[0];
						if (startTimeToDo.length() > 0)
							{
							try {
								startHour = Localizer.getLocalHour(startTimeToDo, locale);
								startMinutes = Localizer.getLocalMinute(startTimeToDo, locale);
								startSeconds = Localizer.getLocalSecond(startTimeToDo, locale);
								gotADate = true;
							} catch (Exception e) {
								CErrors.invalidStartTime(Errors, timePattern);
								gotError = true;
								}
							}
						break randSearch;
						}

					if (servletLocaleBundle.compareTo(name,"EndDate") == 0)
						{
						endDateToDo = ((ServletRequest)req).getParameterValues(name)[0];
						if (endDateToDo.length() > 0)
							{
							try {
								endDate = Localizer.parseLocalDate(endDateToDo, endDate, 3, locale);
								endDay = CFunctions.getDateFromDate(endDate);
								endMonth = CFunctions.getMonthFromDate(endDate);
								endYear = CFunctions.getYearFromDate(endDate);
								endJulDay = CFunctions.getDayOfYearFromDate(endDate);
								gotADate = true;
								} catch (ParseException pe) {
								CErrors.invalidEndDate(Errors, datePattern);
								gotError = true;
								}
							}
						break randSearch;
						}

					if (servletLocaleBundle.compareTo(name,"EndTime") == 0)
						{
						endTimeToDo = ((ServletRequest)req).getParameterValues(name)[0];
						if (endTimeToDo.length() > 0)
							{
							try {
								endHour = Localizer.getLocalHour(endTimeToDo, locale);
								endMinutes = Localizer.getLocalMinute(endTimeToDo, locale);
								endSeconds = Localizer.getLocalSecond(endTimeToDo, locale);
								gotADate = true;
							} catch (Exception e) {
								CErrors.invalidEndTime(Errors, timePattern);
								gotError = true;
								}
							}
						break randSearch;
						}

					if (servletLocaleBundle.compareTo(name,"Address") == 0)
						{
						var addressToDo = ((ServletRequest)req).getParameterValues(name)[0];
						if (addressToDo.length() > 0)
							{
							A1 = CFunctions.parseAddressField1(addressToDo);
							A2 = CFunctions.parseAddressField2(addressToDo);
							A3 = CFunctions.parseAddressField3(addressToDo);
							A4 = CFunctions.parseAddressField4(addressToDo);
							}
						break randSearch;
						}

					if (servletLocaleBundle.compareTo(name,"Subcommand") == 0)
						{
						subcmdToDo = ((ServletRequest)req).getParameterValues(name)[0];
						// An empty subcommand becomes four blanks, the same as the default; the
						// value is upper-cased before use.
						if (subcmdToDo.length() == 0)
							subcmdToDo = "    ";
						subcmdToDo = subcmdToDo.toUpperCase();
						break randSearch;
						}

					if (servletLocaleBundle.compareTo(name,"UserID") == 0)
						{
						userIDToDo = ((ServletRequest)req).getParameterValues(name)[0];
						// An empty user ID becomes eight blanks, while a missing parameter keeps
						// the one-blank default.
						if (userIDToDo.length() == 0)
							userIDToDo = "        ";
						userIDToDo = userIDToDo.toUpperCase();
						break randSearch;
						}

					if (servletLocaleBundle.compareTo(name,"ForeignPort") == 0)
						{
						var foreignPortToDo = ((ServletRequest)req).getParameterValues(name)[0];
						if (foreignPortToDo.length() > 0)
							{
							try {
								foreignPortIn = Integer.parseInt (foreignPortToDo);
								} catch (NumberFormatException e) {
								CErrors.invalidForeignPort(Errors);
								gotError = true;
								}
							}
						break randSearch;
						}

					if (servletLocaleBundle.compareTo(name,"RpCFilter") == 0)
						{
						// The reply and reason filter values are used only when the matching code
						// field is not empty; see the completion branch.
						rpCFilter = Integer.parseInt(((ServletRequest)req).getParameterValues(name)[0]);
						break randSearch;
						}

					if (servletLocaleBundle.compareTo(name,"RsCFilter") == 0)
						{
						rsCFilter = Integer.parseInt(((ServletRequest)req).getParameterValues(name)[0]);
						break randSearch;
						}

					if (servletLocaleBundle.compareTo(name,"ReplyCode") == 0)
						{
						replyCode = (((ServletRequest)req).getParameterValues(name)[0]).trim();
						if (replyCode.length() > 0)
							{
							try {
								// Only checks that the text is numeric; the reply code is passed
								// on as the trimmed string.
								Integer.parseInt(replyCode);
								} catch (NumberFormatException nfe) {
								CErrors.invalidReplyCode(Errors);
								gotError = true;
								}
							}
						break randSearch;
						}

					if (servletLocaleBundle.compareTo(name,"ReasonCode") == 0)
						{
						reasonCode = (((ServletRequest)req).getParameterValues(name)[0]).trim();
						if (reasonCode.length() > 0)
							{
							try {
								reasonCodeNum = Short.parseShort(reasonCode);
								} catch (NumberFormatException nfe) {
								CErrors.invalidReasonCode(Errors);
								gotError = true;
								}
							}
						break randSearch;
						}

					if (servletLocaleBundle.compareTo(name,"GetOpen") == 0)
						{
						getOpenToDo = ((ServletRequest)req).getParameterValues(name)[0];
						break randSearch;
						}

					if (servletLocaleBundle.compareTo(name,"GetPswd") == 0)
						{
						getPswdToDo = ((ServletRequest)req).getParameterValues(name)[0];
						break randSearch;
						}

					if (servletLocaleBundle.compareTo(name,"GetCompletion") == 0)
						{
						getCompletionToDo = ((ServletRequest)req).getParameterValues(name)[0];
						break randSearch;
						}

					if (servletLocaleBundle.compareTo(name,"GetSubcommand") == 0)
						{
						getSubcmdToDo = ((ServletRequest)req).getParameterValues(name)[0];
						break randSearch;
						}
					} // end -- while

				// The window is checked only when some date or time was typed and parsed; if all
				// four fields are blank, every value stays 0 and no check is done.
				if (gotADate == true && gotError == false)
					{
					// verify the end date/time are AFTER the start date/time
					if (startDateToDo.length() == 0 || startTimeToDo.length() == 0 || endDateToDo.length() == 0 || endTimeToDo.length() == 0)
						{
						CErrors.invalidDateTimeEntry(Errors);
						gotError = true;
						}
					else if (endYear < startYear)
						{
						CErrors.invalidDateEntry(Errors, 1);
						gotError = true;
						}
					else if (endYear == startYear)
						{
						if (endMonth < startMonth)
							{
							CErrors.invalidDateEntry(Errors, 2);
							gotError = true;
							}
						else if (endMonth == startMonth)
							{
							if (endDay < startDay)
								{
								CErrors.invalidDateEntry(Errors, 3);
								gotError = true;
								}
							else if (endDay == startDay)
								{
								if (endHour < startHour)
									{
									CErrors.invalidTimeEntry(Errors, 1);
									gotError = true;
									}
								else if (endHour == startHour)
									{
									if (endMinutes < startMinutes)
										{
										CErrors.invalidTimeEntry(Errors, 2);
										gotError = true;
										}
									else if (endMinutes == startMinutes)
										{
										if (endSeconds < startSeconds)
											{
											CErrors.invalidTimeEntry(Errors, 3);
											gotError = true;
											}
										}
									}
								}
							}
						}
					} // end -- if (gotADate == true && gotError == false)
					
				out.println("<HTML><HEAD><TITLE>" + title + "</TITLE><BODY>");

				StringBuffer menu = new StringBuffer(500);
				
				// Menu output is written before any result or error, so it heads both kinds of
				// page.
				Menu.setupSession(res, session, hostName, title, menu);
				out.println(menu);
				menu.setLength(0); menu=null;

				StringBuffer page = new StringBuffer();

				// At least one of the four event-type switches must be "on"; otherwise the error
				// names the event-type label.
				if (servletLocaleBundle.compareTo(getOpenToDo, "on") != 0
					 && servletLocaleBundle.compareTo(getPswdToDo, "on") != 0
					 && servletLocaleBundle.compareTo(getSubcmdToDo, "on") != 0
					 && servletLocaleBundle.compareTo(getCompletionToDo, "on") != 0) {
					CErrors.noValueChosen(Errors, (String)resourceTable.get("ftpEventType"));
					gotError = true;
					}

				if (gotError == false)
					{
					// Each query fills a fixed 6000-slot array and returns how many slots it used;
					// only that many are read later.
					String OpenLines [] = new String[6000];
					int numLines = 0;
					if (servletLocaleBundle.compareTo(getOpenToDo, "on") == 0)
						{
						numLines = Command_46.getOpenConnect(hostToDo, PortIn, A1, A2, A3,
								A4, startYear, startMonth, startJulDay, startDay,
								endYear, endJulDay, startHour, startMinutes, endHour,
								endMinutes, startSeconds, endSeconds, OpenLines, foreignPortIn);
						}

					String [] PswdLines = new String[6000];
					int numPswd = 0;
					if (servletLocaleBundle.compareTo(getPswdToDo, "on") == 0)
						{
						numPswd = Command_46.getPswdVerify(hostToDo, PortIn, A1,
								A2, A3, A4, startYear, startMonth,
								startJulDay, startDay, endYear, endJulDay, startHour,
								startMinutes, endHour, endMinutes, startSeconds,endSeconds, PswdLines, userIDToDo);
						}

					String SubcmdLines[] = new String[6000];
					int numSubcmds = 0;
					if (servletLocaleBundle.compareTo(getSubcmdToDo, "on") == 0)
						{
						numSubcmds = Command_46.getFTPSubcommand(hostToDo, PortIn, A1,
								A2, A3, A4, startYear, startMonth,
								startJulDay, startDay, endYear, endJulDay, startHour,
								startMinutes, endHour, endMinutes, startSeconds,endSeconds, SubcmdLines, userIDToDo, subcmdToDo);
						}

					String[] completionLines = null;
					int x = 0;
					int x1 = 0;
					int x2 = 0;
					int x3 = 0;
					int j = 0;

					FTPServerExitsDataBean ftpServerExitsDataBean = null;
					if (servletLocaleBundle.compareTo(getCompletionToDo, "on") == 0)
						{
						// An empty reply or reason code turns its filter off by setting it to 0.
						if (replyCode.length() == 0)
							rpCFilter = 0;

						if (reasonCode.length() == 0)
							rsCFilter = 0;

						ftpServerExitsDataBean = new FTPServerExitsDataBean();
						// The ints are narrowed to short for the bean, and the address is passed
						// again as a dotted string.
						int errCode = ftpServerExitsDataBean.getData
										(hostToDo, PortIn, rpCFilter, replyCode, rsCFilter, reasonCodeNum,
										(short)startYear, (short)startJulDay, (short)endYear, (short)endJulDay,
										(short)startHour, (short)endHour, (short)startMinutes, (short)endMinutes,
										(short)startSeconds, (short)endSeconds, userIDToDo, subcmdToDo, A1+"."+A2+"."+A3+"."+A4);
						// A negative code makes CErrorsBean build a complete error page, which
						// later takes the place of any other output.
						if(errCode < 0)
							{
							CErrorsBean error = new CErrorsBean();
							FTPServerExitsErrPage = error.getPage(errCode, "FTPServer", hostToDo, PortIn, "592", company, null);
							gotError = true;
							}
						else
							{
							// The array is sized to the bean's entry count, so createLines fills
							// it exactly.
							x3 = ftpServerExitsDataBean.getNumOfEntries();
							String [] lines = new String[x3];
							completionLines = lines;
							createLines(ftpServerExitsDataBean, completionLines, resourceTable, locale, startYear);
							}
						}

					if(!gotError)
						{
						// Capacity covers the three 6000-line queries; completion lines beyond
						// that just grow the list.
						ArrayList aList1 = new ArrayList( 18000);

						while (x < numLines)
						{
						aList1.add(OpenLines[x]);
						x++;
						}
						while (x1 < numPswd)
						{
						aList1.add(PswdLines[x1]);
						x1++;
						}
						while (x2 < numSubcmds)
						{
						aList1.add(SubcmdLines[x2]);
						x2++;
						}
						while (j < x3)
						{
						aList1.add(completionLines[j]);
						j++;
						}

						// After the copy loops, each counter equals the number of lines taken from
						// its source, so all four at zero means nothing matched.
						if (x == 0 && x1 == 0 && x2 == 0 && x3 == 0)
							{
							CErrors.noSessionLogData(Errors);
							gotError = true;
							}
						else
							{
							aList1.trimToSize();
							// This is a plain string sort, so lines order by their leading text;
							// completion lines start with a numeric time key before "%".
							Collections.sort(aList1);
							numLines = numLines + numPswd + numSubcmds + x3;
							// Reading from the last index down lists the sorted lines newest
							// first.
							x = numLines - 1;

							page.append("<center><table><tr><td><pre><tt><small>");
							while (x > -1)
							{
							String LineOut = (String)aList1.get(x);
							// The text before "%" is the sort key and is left out; a "*" splits
							// one record into two display lines, as createLines does for reason
							// code 4.
							int m = LineOut.indexOf("%");
							int n = LineOut.indexOf("*");
							if (m < 0)
								{
								m = 0;
								}
							if (n >= 0)
								{
								page.append("     " + escapeHtml(LineOut.substring(m+1, n)) + "<br>");
								page.append("     " + escapeHtml(LineOut.substring(n+1)) + "<br>");
								}
							else
								{
								page.append("     " + escapeHtml(LineOut.substring(m+1)) + "<br>");
								}
							x--;
							}
							page.append("</small></pre></tt></td></tr></table></center>");
							}
						}
					} // end -- if (gotError == false)

				// A bean error page takes priority over the messages in Errors; if neither
				// applies, the table built above is sent.
				if (FTPServerExitsErrPage != null)
					{
					page = FTPServerExitsErrPage;
					}
				else if (gotError == true)
					{
					page = CErrors.formatError(Errors[0], Errors[1], "592", company);
					}

				out.println("<br>" + page);
				out.println("</BODY></HTML>");
				out.close();
				}
			else // something wrong like user ID does not match the session log destination
				{
				// Reached when the host's session attributes are missing or the user check
				// returned true.
				res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + (new Integer(-5)).toString(), company));
				}
			}
		else // no usable session, back to logon
			{
			// Reached when building the locale bundle or reading the session threw a null pointer.
			res.sendRedirect("Logon");
			}
		}

	/**
	 * Replaces the five characters < > & " ' with entities and copies all others unchanged; for
	 * example, a<b&c becomes a&lt;b&amp;c.
	 */
	private static String escapeHtml(String text)
		{
		StringBuilder sb = new StringBuilder(text.length());
		for (int c = 0; c < text.length(); c++)
			{
			char ch = text.charAt(c);
			switch (ch)
				{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
				}
			}
		return sb.toString();
		}

	/**
	 * Writes one display line into each slot of completionLines, reading entry i of the bean for
	 * slot i, so the array must be no longer than the bean's entry count.
	 */
	static void createLines(FTPServerExitsDataBean ftpServerExitsDataBean, String[] completionLines, Hashtable resourceTable, Locale locale, int startYear)
		{
		int numOfEntries = completionLines.length;
		GregorianCalendar calendar = new GregorianCalendar();
		/* the year of the window asked for, as Command_46 takes it; today's if none */
		int entryYear = startYear == 0 ? calendar.get(calendar.YEAR) : startYear;

		String timeStr = null;
		for (int i=0; i<numOfEntries; i++)
			{
			// The date is built from the bean's day number and the chosen year; the time includes
			// hundredths of a second.
			timeStr = Localizer.getLocalShortDate(String.valueOf(ftpServerExitsDataBean.getDay(i)), String.valueOf(entryYear), locale)
					+ " " + Localizer.getLocalTimeWithMilliSec(ftpServerExitsDataBean.getHour(i), ftpServerExitsDataBean.getMinute(i),
						ftpServerExitsDataBean.getSecond(i), ftpServerExitsDataBean.getHundredthSecond(i), locale);
			/* the sort key of Command_46's lines: yyyyMMddHHmmssTT */
			calendar.set(calendar.YEAR, entryYear);
			// Setting the day of year lets the calendar give month and day of month; for example,
			// day 32 gives February 1 in any year.
			calendar.set(calendar.DAY_OF_YEAR, ftpServerExitsDataBean.getDay(i));
			// For day 32 at 13:05:07.42, the key is the year, then 0201, then 13050742 (13*1000000
			// + 5*10000 + 7*100 + 42).
			long sortKey = (entryYear * 10000L + (calendar.get(calendar.MONTH) + 1) * 100 + calendar.get(calendar.DAY_OF_MONTH)) * 100000000L
					+ ftpServerExitsDataBean.getHour(i) * 1000000 + ftpServerExitsDataBean.getMinute(i) * 10000
					+ ftpServerExitsDataBean.getSecond(i) * 100 + ftpServerExitsDataBean.getHundredthSecond(i);

			// The key and "%" come first, so doPost can sort these lines among the others and
			// strip the key before display.
			completionLines[i] = sortKey + "%" + timeStr + " " + (String)resourceTable.get("FTPPost") + ", " + (String)resourceTable.get("cmd") + "=" + ftpServerExitsDataBean.getFTPCommand(i)
					+ ", " + (String)resourceTable.get("user") + "=" + ftpServerExitsDataBean.getUserID(i)
					+ "," + (String)resourceTable.get("IP") + "=" + ftpServerExitsDataBean.getClientIPAddress(i)
					+ ", " + (String)resourceTable.get("type") + "=" + ftpServerExitsDataBean.getDirectoryType(i)
					+ " /" + ftpServerExitsDataBean.getFileType(i)
					+ "," + (String)resourceTable.get("rc") + "=" + ftpServerExitsDataBean.getFTPReplyCode(i)
					+ ", " + (String)resourceTable.get("reason") + "=" + ftpServerExitsDataBean.getFTPReasonCode(i);

			/* adds the Completion Reply Message, in the case of reason = 4 */
			if (ftpServerExitsDataBean.getFTPReasonCode(i) == 4)
				{
				// The "*" marks where doPost splits the record onto a second display line.
				completionLines[i] = completionLines[i] + "*" + timeStr + " " + (String)resourceTable.get("FTPReply") + "=" + ftpServerExitsDataBean.getFTPReplyMessage(i);
				}
			}
		}

	/**
	 * GET requests are handled exactly like POST.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
		{
		doPost(req,res);
		}
	}
