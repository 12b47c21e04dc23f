/*
 * Handles an FTP history report request for one host. It reads that host's address, port and
 * access level from session attributes keyed by the HostName parameter, checks the user id, then
 * parses and validates the form parameters. If validation records an error, the page body is an
 * error block built from a two-slot errors array. Otherwise the report name selects one static
 * report builder, which returns the body, and a matching localized title is chosen. The body is
 * wrapped in HTML with the expert menu, stored in the session as htmlBuffer and printed; earlier
 * failures redirect to Logon or to the error JSP instead.
 */
package com.melbedex.servlets.history.ftp;

import com.melbedex.history.ftp.JesActInfo;
import com.melbedex.history.ftp.SelectedDataSetActInfo;
import com.melbedex.history.ftp.SelectedUserDetailList;
import com.melbedex.history.ftp.SelectedUserFTPDiagnostic;
import com.melbedex.history.ftp.SelectedUserInfo;
import com.melbedex.history.ftp.TopDataSetActivityInfo;
import com.melbedex.history.ftp.TopFailingDataSetsInfo;
import com.melbedex.history.ftp.TopFailingUsersInfo;
import com.melbedex.history.ftp.TopFtpUsersInfo;
import com.melbedex.history.ftp.TotalFailuresInfo;
import com.melbedex.history.ftp.TotalFtpInfo;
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
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Per-request state lives in the instance fields below, which doGet resets on every call;
 * SingleThreadModel tells the container not to run two requests through one instance at the same
 * time.
 */
public class FtpRoute extends HttpServlet implements SingleThreadModel
{

	/**
		 * Internationalization object.
		 */
	private ServletLocaleBundle servletLocaleBundle;
	/**
		 * Resource table object.
		 */
	private Hashtable resourceTable;
	/**
		 * Http session object.
		 */
	private HttpSession session;
	/**
		 * Print writer object.
		 */
	private PrintWriter out;
	/**
		 * buffer to hold the output
		 */
	private StringBuffer outBuffer;

	/**
		 * A boolean value that signals whether an error has occurred or not.
		 */
	private boolean abort;

	/**
	 * Form posts are served exactly like GET requests, so both methods share the parsing,
	 * validation and output in doGet.
	 */
	public void doPost(
		HttpServletRequest req,
		HttpServletResponse res)
			throws ServletException, IOException
	{
		this.doGet(req, res);
	} // end of doPost()

	/**
	 * Works in stages: build the locale bundle, resource table, session and writer; look up the
	 * host in session attributes; check the user id; make one pass over all parameter names,
	 * filling local values and recording format errors; run cross-field checks; then dispatch the
	 * report and write the page. Each stage runs only while abort is still false, and the first
	 * stage that fails decides which redirect is sent.
	 */
	public void doGet(
		HttpServletRequest req,
		HttpServletResponse res)
			throws ServletException, IOException
	{

		String company = null;
		String title = null;
		String hostName = null;
		String hostToDo = null;
		String portToDo = null;
		String access = null;
		// Only an initial value; the port read from the session replaces it before gotUserIdNew is
		// called.
		short portIn = 5050;
		GregorianCalendar calendar = null;
		Date startDate = null;
		String datePattern = null;
		String timePatternWithMilliSec = null;
		Locale locale = null;

		// A fresh buffer per request, because the finished page is later stored in the session and
		// must not carry over into the next request.
		outBuffer = new StringBuffer();

		try
		{
			// The table is handed to the ServletLocaleBundle constructor and then read throughout
			// doGet for localized titles, field labels and message patterns.
			resourceTable = new Hashtable();
			servletLocaleBundle =
				new ServletLocaleBundle(
					res,
					req,
					resourceTable,
					"resources.com.melbedex.servlets.history.ftp.FtpServlet");
			// The session and writer come from the bundle built on this request and response; the
			// writer is closed after the page is printed.
			session = servletLocaleBundle.getSession();
			out = servletLocaleBundle.getPrintWriter();
			// The context path goes to the error formatter and to the URL filter for the error
			// redirect.
			company = req.getContextPath();
			locale = servletLocaleBundle.getLocale();
			calendar = new GregorianCalendar();
			// Current time, passed along with the entered text to parseLocalDate when a StartDate
			// is given.
			startDate = calendar.getTime();
			datePattern = Localizer.getShortDatePattern(locale, true);
			timePatternWithMilliSec =
				Localizer.getMediumTimePatternWithMilliSec(locale, true);
			abort = false;
		}
		catch (NullPointerException npe)
		{
			// A NullPointerException during setup leaves abort true, which skips all later work
			// and sends the Logon redirect at the end of doGet.
			abort = true;
		}

		if (!abort)
		{
			// Default page title; a report branch replaces it only when the report name matches
			// one of them.
			title = (String) resourceTable.get("ftpRouteTitle");

			// HostName is the prefix of the session keys read next, and the same value is passed
			// to every report builder and to the menu.
			hostName = req.getParameter("HostName");

			try
			{
				// Attributes are stored as HostName-HostAddress, HostName-Port and
				// HostName-Access, so for host h the first key is h-HostAddress. A missing
				// attribute returns null, its toString throws, and the catch sets abort, which
				// leads to the error JSP redirect.
				hostToDo =
					session
						.getAttribute(hostName
							+ "-"
							+ "HostAddress")
						.toString();
				portToDo =
					session
						.getAttribute(hostName
							+ "-"
							+ "Port")
						.toString();
				// The port attribute is kept as text and converted to a short for gotUserIdNew.
				portIn = Short.parseShort(portToDo);
				access =
					session
						.getAttribute(hostName
							+ "-"
							+ "Access")
						.toString();
			}
			catch (NullPointerException npe)
			{
				abort = true;
			}

			if (!abort)
			{
				// A true result means the user check failed. Because it reuses abort, the page
				// stage is skipped and the ErrCode -5 redirect follows.
				abort = CFunctions.gotUserIdNew(hostToDo, portIn, session, req);
			} // end of if

			if (!abort)
			{

				String startDateToDo = "";
				short startDayShort = 0;
				short startMonthShort = 0;
				short startYearShort = 0;
				short startJulDayShort = 0;
				int startDay = 0;
				int startMonth = 0;
				int startYear = 0;
				int startJulDay = 0;
				String startTimeToDo = "";
				int startHourOnly = 0;
				int startHour = 0;
				int startMinutes = 0;
				int startSeconds = 0;
				int startTT = 0;
				String endTimeToDo = "";
				int endHour = 23; // default to whole day
				int endMinutes = 0;
				int endSeconds = 0;
				int endTT = 0;
				// Number of points in the report: 7 for Weekly, 24 for Daily, and 0 when
				// ReportSpan is neither.
				int numDataPoints = 0;

				short startHourShort = 0;
				short startMinutesShort = 0;
				short startSecondsShort = 0;
				short startTTShort = 0;
				short endHourShort = 0;

				String reportSpanToDo = "";
				String reportTypeToDo = "";
				String reportNameToDo = "";
				String addressToDo = "";
				String datasetToDo = "";
				String minimumBytesToDo = "";
				String numberToDo = "";
				String userAbortToDo = "";
				String dnsToDo = "";
				// Defaults that apply when the form omits ClientServer or DataSetType.
				String clientOrServer = "Server";
				String datasetType = "SEQ";
				// Only a UserAborts value matching Yes sets this; it is passed to the failure
				// reports.
				boolean includeUserAbort = false;

				int minimumBytes = 0;
				short numberIn = 0;

				// Body of the page. It is replaced either by the error block or by a builder's
				// result; if the report name matches no branch, it stays empty.
				StringBuffer page = new StringBuffer((int) 1000);
				boolean gotError = false;
				// Two slots filled by the CErrors helpers and later passed to formatError as its
				// two message parts.
				String[] errors = new String[2];

				// Parameters arrive in whatever order the container lists them. Each branch takes
				// only the first value of a repeated name, and unknown names are ignored.
				Enumeration values = req.getParameterNames();

				while (values.hasMoreElements())
				{
					String name = (String) values.nextElement();

					// Names are matched with the bundle's compareTo, where zero counts as a match;
					// the same test selects the reports further down.
					if (servletLocaleBundle.compareTo(name, "MinimumBytes") == 0)
					{
						minimumBytesToDo = req.getParameterValues(name)[0];

						// A blank MinimumBytes leaves the limit at 0; a non-numeric value records
						// an invalid-number error labelled with the localized minimumBytes text.
						if ((minimumBytesToDo != null)
							&& (minimumBytesToDo.trim().length() != 0))
						{
							try
							{
								minimumBytes =
									Integer.parseInt(minimumBytesToDo);
							}
							catch (NumberFormatException nfe)
							{
								CErrors.invalidNumericEntered(
									errors,
									(String) resourceTable.get("minimumBytes"));
								gotError = true;
							}
						}
					}
					else if (
						servletLocaleBundle.compareTo(name, "NumberToDo") == 0)
					{
						numberToDo = req.getParameterValues(name)[0];

						// The count must fit in a short. A value such as 40000 fails parseShort
						// and is reported as invalid, while a blank value leaves numberIn at 0 for
						// the top-entries check later on.
						if ((numberToDo != null)
							&& (numberToDo.trim().length() != 0))
						{
							try
							{
								numberIn = Short.parseShort(numberToDo);
							}
							catch (NumberFormatException nfe)
							{
								CErrors.invalidNumericEntered(
									errors,
									(String) resourceTable.get("howMany"));
								gotError = true;
							}
						}
					}
					else if (servletLocaleBundle.compareTo(name, "StartDate")
						== 0)
					{

						// An empty StartDate is an error. A non-empty one is parsed in the
						// locale's short date format, then split into day, month, year and day of
						// year.
						startDateToDo = req.getParameterValues(name)[0];
						//check if there was a date entered and see if it's valid
						if (startDateToDo.length() > 0)
						{
							try
							{
								startDate =
									Localizer.parseLocalDate(
										startDateToDo,
										startDate,
										DateFormat.SHORT,
										locale);
								// The CFunctions helpers give the date parts as ints; the short
								// copies below are what the report builders take.
								startDay =
									CFunctions.getDateFromDate(startDate);
								startMonth =
									CFunctions.getMonthFromDate(startDate);
								startYear =
									CFunctions.getYearFromDate(startDate);
								startJulDay =
									CFunctions.getDayOfYearFromDate(startDate);
								startDayShort = (short) startDay;
								startMonthShort = (short) startMonth;
								startYearShort = (short) startYear;
								startJulDayShort = (short) startJulDay;
							}
							catch (ParseException pe)
							{
								CErrors.invalidVariableFormat(
									errors,
									(String) resourceTable.get("startDate"));
								gotError = true;
							}
						}
						else
						{
							CErrors.invalidVariableFormat(
								errors,
								(String) resourceTable.get("startDate"));
							gotError = true;
						}
					}
					else if (servletLocaleBundle.compareTo(name, "StartTime")
						== 0)
					{

						startTimeToDo = req.getParameterValues(name)[0];
						//check if there was a time entered and see if it's valid
						// first try parsing just an Hour value,
						// then try parsing into Hour, Minutes, Seconds and TT.
						if (startTimeToDo.length() > 0)
						{
							try
							{
								// A plain integer such as 7 is taken as the hour, so startHourOnly
								// and startHour both become 7. An empty StartTime leaves both at
								// 0.
								startHourOnly = Integer.parseInt(startTimeToDo);
								startHour = startHourOnly;
							}
							catch (Exception nfe)
							{
								// Marks the text as not being a bare hour; reports other than the
								// diagnostic reject it later through this -1.
								startHourOnly = -1;

								try
								{
									// A local time string is split by Localizer into hour, minute,
									// second and millisecond. If any part fails, all four become
									// -1, which the diagnostic report treats as an invalid start
									// time.
									startHour =
										Localizer.getLocalHour(
											startTimeToDo,
											locale);
									startMinutes =
										Localizer.getLocalMinute(
											startTimeToDo,
											locale);
									startSeconds =
										Localizer.getLocalSecond(
											startTimeToDo,
											locale);
									startTT =
										Localizer.getLocalMilliSecond(
											startTimeToDo,
											locale);
								}
								catch (Exception e)
								{
									startHour = -1;
									startMinutes = -1;
									startSeconds = -1;
									startTT = -1;
								}
							}
						}
					}
					else if (servletLocaleBundle.compareTo(name, "ReportType")
						== 0)
					{
						reportTypeToDo = req.getParameterValues(name)[0];
					}
					else if (
						servletLocaleBundle.compareTo(name, "DataSetType") == 0)
					{
						// Replaces the SEQ default; only the JES activity reports use it, and it
						// is escaped wherever it appears in their titles.
						datasetType = req.getParameterValues(name)[0];
					}
					else if (
						servletLocaleBundle.compareTo(name, "ReportName") == 0)
					{
						reportNameToDo = req.getParameterValues(name)[0];
					}
					else if (
						servletLocaleBundle.compareTo(name, "ReportSpan") == 0)
					{
						reportSpanToDo = req.getParameterValues(name)[0];
					}
					else if (servletLocaleBundle.compareTo(name, "Address")
						== 0)
					{
						// Needed by the selected-user reports; it is escaped wherever it is placed
						// in a title.
						addressToDo = req.getParameterValues(name)[0];
					}
					else if (
						servletLocaleBundle.compareTo(name, "UserAborts") == 0)
					{
						// Only Yes, by the bundle's comparison, turns includeUserAbort on; any
						// other value leaves it false.
						userAbortToDo = req.getParameterValues(name)[0];
						if (servletLocaleBundle.compareTo(userAbortToDo, "Yes")
							== 0)
						{
							includeUserAbort = true;
						}
					}
					else if (servletLocaleBundle.compareTo(name, "DataSet")
						== 0)
					{
						datasetToDo = req.getParameterValues(name)[0];
					}
					else if (
						servletLocaleBundle.compareTo(name, "ClientServer")
							== 0)
					{
						// Replaces the Server default and is passed unchanged to every builder.
						clientOrServer = req.getParameterValues(name)[0];
					}
					else if (servletLocaleBundle.compareTo(name, "DNS") == 0)
					{
						// The DNS text is passed only to the top-user and top-failing-user
						// builders.
						dnsToDo = req.getParameterValues(name)[0];
					}
				} // end of while

				// The diagnostic report accepts a full time, so only an unparseable one (startHour
				// -1) is an error. Every other report needs a bare hour: it copies startHourOnly
				// into startHour, which discards any minutes parsed above.
				if (servletLocaleBundle.compareTo(
					reportNameToDo,
					"SelectedUser-FTPDiagnostic")
					== 0)
				{
					if (startHour == -1)
					{
						// then it is an error;
						CErrors.invalidVariableFormat(
							errors,
							(String) resourceTable.get("startTime"));
						gotError = true;
					}
				}
				else
				{ // startHour has to be an integer
					if (startHourOnly == -1)
					{
						CErrors.invalidVariableFormat(
							errors,
							(String) resourceTable.get("startHour"));
						gotError = true;
					}
					// For reports other than the diagnostic, startHour is now the bare hour, or 0
					// when StartTime was missing or empty.
					startHour = startHourOnly;
				}
				int reportType = 0;
				int reportSpan = 0;

				short reportTypeShort = 0;
				short reportSpanShort = 0;

				// reportType is 1 for Graph and 0 for anything else, including a missing
				// ReportType.
				if (servletLocaleBundle.compareTo(reportTypeToDo, "Graph") == 0)
					reportType = 1;

				if (servletLocaleBundle.compareTo(reportSpanToDo, "Weekly")
					== 0)
				{
					// Weekly reports use seven points. For every report except the detail list and
					// the diagnostic, the start hour is forced to 0 and reportSpan is set to 3.
					numDataPoints = 7;
					// then we need to remove the start and end hour
					// a weekly report is for the whole day
					if ((servletLocaleBundle.compareTo(
						reportNameToDo,
						"SelectedUser-DetailList")
						!= 0)
						&& (reportNameToDo.compareTo(
							"SelectedUser-FTPDiagnostic")
							!= 0))
					{
						startHour = 0; // overwrite what they entered
						endHour = 23; // for weekly reports we do whole day
						reportSpan = 3; // weekly
					}

					if ((servletLocaleBundle.compareTo(
						reportNameToDo,
						"SelectedUser-DetailList")
						== 0)
						|| (servletLocaleBundle.compareTo(
							reportNameToDo,
							"SelectedUser-FTPDiagnostic")
							== 0))
					{
						// error invalid option
						gotError = true;
						// The detail list and diagnostic reports reject Weekly; the invalid-option
						// error names the weeklyByDay and dailyByHour labels.
						CErrors.invalidOption(
							errors,
							(String) resourceTable.get("weeklyByDay"),
							(String) resourceTable.get("dailyByHour"));
					}
				} // end of if weekly

				if (servletLocaleBundle.compareTo(reportSpanToDo, "Daily")
					== 0)
				{
					// Daily reports use 24 points, with reportSpan 1 for the detail list and 2 for
					// the others. When neither Weekly nor Daily was chosen, reportSpan stays 0.
					numDataPoints = 24;
					if (servletLocaleBundle.compareTo(
						reportNameToDo,
						"SelectedUser-DetailList")
						== 0)
					{
						//reportSpan is really pagesize for a detail list
						reportSpan = 1; // one page
					}
					else
					{
						reportSpan = 2; // daily
					}
				} // end of if daily

				// Ensure they entered an acceptable start hour
				if ((startHour > 23) || (startHour < 0))
				{
					// Hours outside 0..23 are rejected here, including the -1 markers set when the
					// start time could not be parsed.
					gotError = true;
					CErrors.invalidStartHour(errors);
				}
				// The end hour is always 23 past the start, and this overwrites the 23 set for
				// weekly reports. For example, a start hour of 5 gives 28, and a weekly start of 0
				// gives 23.
				endHour = startHour + 23;

				// Detail list and FTP Diagnostic can only have a report
				// instead of a graph
				if ((servletLocaleBundle.compareTo(
					reportNameToDo,
					"SelectedUser-DetailList")
					== 0)
					| (servletLocaleBundle.compareTo(
						reportNameToDo,
						"SelectedUser-FTPDiagnostic")
						== 0))
				{
					// The non-short-circuit | evaluates both comparisons but gives the same result
					// as ||. A graph request for either of these reports records an invalid-option
					// error.
					if (reportType == 1)
					{
						CErrors.invalidOption(
							errors,
							(String) resourceTable.get("showGraph"),
							(String) resourceTable.get("showReport"));
						gotError = true;
					}
				}

				if (servletLocaleBundle.compareTo(
					reportNameToDo,
					"SelectedUser-FTPDiagnostic")
					== 0)
				{
					// The diagnostic report needs a start time. An empty one leaves startHour at
					// 0, which would pass the hour checks, so the text itself is tested for
					// emptiness.
					if (startTimeToDo.length() == 0)
					{
						CErrors.noVariableEntered(
							errors,
							(String) resourceTable.get("startTime"));

						gotError = true;
					}
				} // end of if FTP Diagnostic

				// Top entries can be 1-250... HOWEVER, they can't have a larger
				// number if they want a graph of all the lines.  If
				// users choose a graph, then the limit is 10 lines
				if ((numberIn == 0)
					& (((servletLocaleBundle.compareTo(
						reportNameToDo,
						"TopFTPUsers-Bytes")
						== 0)
						| (servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopFTPUsers-DataSessions")
							== 0)
						| (servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopFTPUsers-AllSessions")
							== 0)
						| (servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopDataSetActivity-Bytes")
							== 0)
						| (servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopDataSetActivity-DataSessions")
							== 0)
						| (servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopDataSetActivity-AllSessions")
							== 0)
						| (servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopFailingDataSets-Bytes")
							== 0)
						| (servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopFailingDataSets-DataSessions")
							== 0)
						| (servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopFailingDataSets-AllSessions")
							== 0)
						| (servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopFailingUsers-Bytes")
							== 0)
						| (servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopFailingUsers-DataSessions")
							== 0)
						| (servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopFailingUsers-AllSessions")
							== 0))))
				{
					// Every top-N report needs a count. numberIn 0, which comes from a blank or
					// missing NumberToDo, records the top-entries error with code -1.
					CErrors.invalidSelectionParameterTopEntries(errors, -1);
					gotError = true;
				} // end of if numberIn==0

				if (numberIn > 250)
				{
					// Counts above 250 record the top-entries error with code 0.
					CErrors.invalidSelectionParameterTopEntries(errors, 0);
					gotError = true;
				} // end of if numberIn > 250

				// Graphs allow at most 10 entries. A count of 11 with Graph records code 2, while
				// the same count shown as a table passes this check.
				if ((reportType == 1) & (numberIn > 10))
				{
					CErrors.invalidSelectionParameterTopEntries(errors, 2);
					gotError = true;
				} // end of if reportType==1 & numberIn > 10

				// Must have something in the Address field if they want one
				// of these reports
				if ((((servletLocaleBundle.compareTo(
					reportNameToDo,
					"SelectedUser-Bytes")
					== 0)
					| (servletLocaleBundle.compareTo(
						reportNameToDo,
						"SelectedUser-AllSessions")
						== 0)
					| (servletLocaleBundle.compareTo(
						reportNameToDo,
						"SelectedUser-DataSessions")
						== 0)
					| (servletLocaleBundle.compareTo(
						reportNameToDo,
						"SelectedUser-DetailList")
						== 0)
					| (servletLocaleBundle.compareTo(
						reportNameToDo,
						"SelectedUser-FTPDiagnostic")
						== 0)))
					& (addressToDo.length() == 0))
				{
					// Every selected-user report, including the detail list and the diagnostic,
					// needs a non-empty Address; the error text shows the locale's IP address
					// pattern.
					CErrors.invalidAddressField(
						errors,
						Localizer.getIPAddressPattern(locale));
					gotError = true;
				} // end of if
				if (((servletLocaleBundle.compareTo(
					reportNameToDo,
					"SelectedDataSetActivity-Bytes")
					== 0)
					| (servletLocaleBundle.compareTo(
						reportNameToDo,
						"SelectedDataSetActivity-AllSessions")
						== 0)
					| (servletLocaleBundle.compareTo(
						reportNameToDo,
						"SelectedDataSetActivity-DataSessions")
						== 0)))
				{
					// Selected data-set reports need a data set name. A name that is given is
					// upper-cased before it reaches the builder and the title, so sys1.data
					// becomes SYS1.DATA.
					if (datasetToDo.length() == 0)
					{
						CErrors.invalidDataSetName(errors);
						gotError = true;
					}
					else
					{
						// dataset name should be upper-case
						datasetToDo = datasetToDo.toUpperCase();
					}
				} // end of if Selected Data Set
				// Must be a report name chosen
				if (reportNameToDo.length() == 0)
				{
					// An empty ReportName is an error of its own.
					CErrors.invalidReportName(errors);
					gotError = true;
				}

				// There was something chosen incorrectly,
				// the page shows the error message
				if (gotError)
				{
					// Any recorded error replaces the page body with formatError's block, built
					// from both error slots, code 592 and the context path; the title stays the
					// default.
					page =
						CErrors.formatError(
							errors[0],
							errors[1],
							"592",
							company);
				}
				if (!gotError)
				{
					// put into short, they have all been checked
					// and converted into integers already
					startHourShort = (short) startHour;
					endHourShort = (short) endHour;
					startMinutesShort = (short) startMinutes;
					startSecondsShort = (short) startSeconds;
					startTTShort = (short) startTT;
					reportTypeShort = (short) reportType;
					reportSpanShort = (short) reportSpan;
					// Call the routine that builds the chosen report
					if (servletLocaleBundle
						.compareTo(reportNameToDo, "TotalFTPSessions")
						== 0)
					{
						// Reports are dispatched by name. The Bytes, DataSessions and AllSessions
						// variants of each family call the same builder and differ only in the
						// English label argument and the title key; the two totals likewise share
						// getTotalFTPSessions.
						page =
							TotalFtpInfo.getTotalFTPSessions(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonthShort,
								startYearShort,
								startHourShort,
								endHourShort,
								minimumBytes,
								clientOrServer,
								reportTypeShort,
								reportSpanShort,
								"Total FTP Sessions",
								session,
								numDataPoints);
						title = (String) resourceTable.get("totalFTPSessions");
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"TotalFTPBytes")
							== 0)
					{
						page =
							TotalFtpInfo.getTotalFTPSessions(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonthShort,
								startYearShort,
								startHourShort,
								endHourShort,
								minimumBytes,
								clientOrServer,
								reportTypeShort,
								reportSpanShort,
								"Total FTP Bytes",
								session,
								numDataPoints);
						title = (String) resourceTable.get("totalFTPBytes");
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopFTPUsers-Bytes")
							== 0)
					{
						// The top-user builders also receive the validated count numberIn and the
						// DNS text.
						page =
							TopFtpUsersInfo.getTopFTPUsers(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonthShort,
								startYearShort,
								startHourShort,
								endHourShort,
								clientOrServer,
								numberIn,
								reportTypeShort,
								reportSpanShort,
								"Top FTP Users - Bytes",
								session,
								dnsToDo,
								numDataPoints);
						title =
							(String) resourceTable.get("topFTPUsersBytes");
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopFTPUsers-DataSessions")
							== 0)
					{
						page =
							TopFtpUsersInfo.getTopFTPUsers(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonthShort,
								startYearShort,
								startHourShort,
								endHourShort,
								clientOrServer,
								numberIn,
								reportTypeShort,
								reportSpanShort,
								"Top FTP Users - Data Sessions",
								session,
								dnsToDo,
								numDataPoints);
						title =
							(String) resourceTable.get(
								"topFTPUsersDataSessions");
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopFTPUsers-AllSessions")
							== 0)
					{
						page =
							TopFtpUsersInfo.getTopFTPUsers(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonthShort,
								startYearShort,
								startHourShort,
								endHourShort,
								clientOrServer,
								numberIn,
								reportTypeShort,
								reportSpanShort,
								"Top FTP Users - All Sessions",
								session,
								dnsToDo,
								numDataPoints);
						title =
							(String) resourceTable.get(
								"topFTPUsersAllSessions");
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"SelectedUser-Bytes")
							== 0)
					{
						// minimumBytes goes only to the totals and to these three selected-user
						// builders.
						page =
							SelectedUserInfo.getFTPForAddress(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonthShort,
								startYearShort,
								startHourShort,
								endHourShort,
								minimumBytes,
								clientOrServer,
								addressToDo,
								reportTypeShort,
								reportSpanShort,
								"Selected User - Bytes",
								session,
								numDataPoints);
						// The address is HTML-escaped before it is formatted into the customTitle
						// pattern, because the title is written unescaped into the TITLE element.
						Object[] titleArgs =
							new Object[] {
								(String) resourceTable.get(
									"selectedUserBytes"),
								escapeHtml(addressToDo) };
						title =
							(String) MessageFormat.format(
								(String) resourceTable.get("customTitle"),
								titleArgs);
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"SelectedUser-DataSessions")
							== 0)
					{
						page =
							SelectedUserInfo.getFTPForAddress(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonthShort,
								startYearShort,
								startHourShort,
								endHourShort,
								minimumBytes,
								clientOrServer,
								addressToDo,
								reportTypeShort,
								reportSpanShort,
								"Selected User - Data Sessions",
								session,
								numDataPoints);
						Object[] titleArgs =
							new Object[] {
								(String) resourceTable.get(
									"selectedUserDataSessions"),
								escapeHtml(addressToDo) };
						title =
							(String) MessageFormat.format(
								(String) resourceTable.get("customTitle"),
								titleArgs);
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"SelectedUser-AllSessions")
							== 0)
					{
						page =
							SelectedUserInfo.getFTPForAddress(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonthShort,
								startYearShort,
								startHourShort,
								endHourShort,
								minimumBytes,
								clientOrServer,
								addressToDo,
								reportTypeShort,
								reportSpanShort,
								"Selected User - All Sessions",
								session,
								numDataPoints);
						Object[] titleArgs =
							new Object[] {
								(String) resourceTable.get(
									"selectedUserAllSessions"),
								escapeHtml(addressToDo) };
						title =
							(String) MessageFormat.format(
								(String) resourceTable.get("customTitle"),
								titleArgs);
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopDataSetActivity-Bytes")
							== 0)
					{
						// The top data-set builders take the count but neither the DNS text nor
						// the minimum byte value.
						page =
							TopDataSetActivityInfo.getTopFTPDatasets(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonthShort,
								startYearShort,
								startHourShort,
								endHourShort,
								clientOrServer,
								numberIn,
								reportTypeShort,
								reportSpanShort,
								"Top Data Set Activity - Bytes",
								session,
								numDataPoints);
						title =
							(String) resourceTable.get(
								"topDataSetActivityBytes");
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopDataSetActivity-DataSessions")
							== 0)
					{
						page =
							TopDataSetActivityInfo.getTopFTPDatasets(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonthShort,
								startYearShort,
								startHourShort,
								endHourShort,
								clientOrServer,
								numberIn,
								reportTypeShort,
								reportSpanShort,
								"Top Data Set Activity - Data Sessions",
								session,
								numDataPoints);
						title =
							(String) resourceTable.get(
								"topDataSetActivityDataSessions");
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopDataSetActivity-AllSessions")
							== 0)
					{
						page =
							TopDataSetActivityInfo.getTopFTPDatasets(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonthShort,
								startYearShort,
								startHourShort,
								endHourShort,
								clientOrServer,
								numberIn,
								reportTypeShort,
								reportSpanShort,
								"Top Data Set Activity - All Sessions",
								session,
								numDataPoints);
						title =
							(String) resourceTable.get(
								"topDataSetActivityAllSessions");
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"SelectedDataSetActivity-Bytes")
							== 0)
					{
						// The data set name here has already been upper-cased during validation.
						page =
							SelectedDataSetActInfo.getFTPForDataSet(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonthShort,
								startYearShort,
								startHourShort,
								endHourShort,
								clientOrServer,
								datasetToDo,
								reportTypeShort,
								reportSpanShort,
								"Selected Data Set Activity - Bytes",
								session,
								numDataPoints);
						Object[] titleArgs =
							new Object[] {
								(String) resourceTable.get(
									"selectedDataSetActivityBytes"),
								escapeHtml(datasetToDo) };
						title =
							(String) MessageFormat.format(
								(String) resourceTable.get("customTitle"),
								titleArgs);
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"SelectedDataSetActivity-DataSessions")
							== 0)
					{
						page =
							SelectedDataSetActInfo.getFTPForDataSet(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonthShort,
								startYearShort,
								startHourShort,
								endHourShort,
								clientOrServer,
								datasetToDo,
								reportTypeShort,
								reportSpanShort,
								"Selected Data Set Activity - Data Sessions",
								session,
								numDataPoints);
						Object[] titleArgs =
							new Object[] {
								(String) resourceTable.get(
									"selectedDataSetActivityDataSessions"),
								escapeHtml(datasetToDo) };
						title =
							(String) MessageFormat.format(
								(String) resourceTable.get("customTitle"),
								titleArgs);
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"SelectedDataSetActivity-AllSessions")
							== 0)
					{
						page =
							SelectedDataSetActInfo.getFTPForDataSet(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonthShort,
								startYearShort,
								startHourShort,
								endHourShort,
								clientOrServer,
								datasetToDo,
								reportTypeShort,
								reportSpanShort,
								"Selected Data Set Activity - All Sessions",
								session,
								numDataPoints);
						Object[] titleArgs =
							new Object[] {
								(String) resourceTable.get(
									"selectedDataSetActivityAllSessions"),
								escapeHtml(datasetToDo) };
						title =
							(String) MessageFormat.format(
								(String) resourceTable.get("customTitle"),
								titleArgs);
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"SEQ/SQL/JESActivity-Bytes")
							== 0)
					{
						// The JES activity builders take the data-set type, which is SEQ unless
						// DataSetType was sent, and receive startMonth as an int rather than the
						// short copy.
						page =
							JesActInfo.getFTPForDSType(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonth,
								startYearShort,
								startHourShort,
								endHourShort,
								clientOrServer,
								datasetType,
								reportTypeShort,
								reportSpanShort,
								"SEQ/SQL/JES Activity - Bytes",
								session,
								numDataPoints);
						Object[] titleArgs =
							new Object[] {
								(String) resourceTable.get(
									"seqSQLJESActivityBytes"),
								escapeHtml(datasetType) };
						// customTitle2 is filled from the activity label and the escaped data-set
						// type.
						title =
							(String) MessageFormat.format(
								(String) resourceTable.get("customTitle2"),
								titleArgs);
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"SEQ/SQL/JESActivity-DataSessions")
							== 0)
					{
						page =
							JesActInfo.getFTPForDSType(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonth,
								startYearShort,
								startHourShort,
								endHourShort,
								clientOrServer,
								datasetType,
								reportTypeShort,
								reportSpanShort,
								"SEQ/SQL/JES Activity - Data Sessions",
								session,
								numDataPoints);
						Object[] titleArgs =
							new Object[] {
								(String) resourceTable.get(
									"seqSQLJESActivityDataSessions"),
								escapeHtml(datasetType) };
						title =
							(String) MessageFormat.format(
								(String) resourceTable.get("customTitle2"),
								titleArgs);
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"SEQ/SQL/JESActivity-AllSessions")
							== 0)
					{
						page =
							JesActInfo.getFTPForDSType(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonth,
								startYearShort,
								startHourShort,
								endHourShort,
								clientOrServer,
								datasetType,
								reportTypeShort,
								reportSpanShort,
								"SEQ/SQL/JES Activity - All Sessions",
								session,
								numDataPoints);
						Object[] titleArgs =
							new Object[] {
								(String) resourceTable.get(
									"seqSQLJESActivityAllSessions"),
								escapeHtml(datasetType) };
						title =
							(String) MessageFormat.format(
								(String) resourceTable.get("customTitle2"),
								titleArgs);
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"TotalFailures-Bytes")
							== 0)
					{
						// The failure totals pass includeUserAbort in place of a count.
						page =
							TotalFailuresInfo.getFTPFailures(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonth,
								startYearShort,
								startHourShort,
								endHourShort,
								clientOrServer,
								includeUserAbort,
								reportTypeShort,
								reportSpanShort,
								"Total Failures - Bytes",
								session,
								numDataPoints);
						title =
							(String) resourceTable.get("totalFailuresBytes");
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"TotalFailures-DataSessions")
							== 0)
					{
						page =
							TotalFailuresInfo.getFTPFailures(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonth,
								startYearShort,
								startHourShort,
								endHourShort,
								clientOrServer,
								includeUserAbort,
								reportTypeShort,
								reportSpanShort,
								"Total Failures - Data Sessions",
								session,
								numDataPoints);
						title =
							(String) resourceTable.get(
								"totalFailuresDataSessions");
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"TotalFailures-AllSessions")
							== 0)
					{
						page =
							TotalFailuresInfo.getFTPFailures(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonth,
								startYearShort,
								startHourShort,
								endHourShort,
								clientOrServer,
								includeUserAbort,
								reportTypeShort,
								reportSpanShort,
								"Total Failures - All Sessions",
								session,
								numDataPoints);
						title =
							(String) resourceTable.get(
								"totalFailuresAllSessions");
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopFailingDataSets-Bytes")
							== 0)
					{
						// The top failing data-set builders take both the count and the user-abort
						// flag.
						page =
							TopFailingDataSetsInfo.getTopFTPFailingDatasets(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonthShort,
								startYearShort,
								startHourShort,
								endHourShort,
								clientOrServer,
								numberIn,
								includeUserAbort,
								reportTypeShort,
								reportSpanShort,
								"Top Failing Data Sets - Bytes",
								session,
								numDataPoints);
						title =
							(String) resourceTable.get(
								"topFailingDataSetsBytes");
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopFailingDataSets-DataSessions")
							== 0)
					{
						page =
							TopFailingDataSetsInfo.getTopFTPFailingDatasets(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonthShort,
								startYearShort,
								startHourShort,
								endHourShort,
								clientOrServer,
								numberIn,
								includeUserAbort,
								reportTypeShort,
								reportSpanShort,
								"Top Failing Data Sets - Data Sessions",
								session,
								numDataPoints);
						title =
							(String) resourceTable.get(
								"topFailingDataSetsDataSessions");
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopFailingDataSets-AllSessions")
							== 0)
					{
						page =
							TopFailingDataSetsInfo.getTopFTPFailingDatasets(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonthShort,
								startYearShort,
								startHourShort,
								endHourShort,
								clientOrServer,
								numberIn,
								includeUserAbort,
								reportTypeShort,
								reportSpanShort,
								"Top Failing Data Sets - All Sessions",
								session,
								numDataPoints);
						title =
							(String) resourceTable.get(
								"topFailingDataSetsAllSessions");
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopFailingUsers-Bytes")
							== 0)
					{
						// The top failing-user builders also take the DNS text.
						page =
							TopFailingUsersInfo.getTopFTPFailingUsers(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonthShort,
								startYearShort,
								startHourShort,
								endHourShort,
								clientOrServer,
								numberIn,
								includeUserAbort,
								reportTypeShort,
								reportSpanShort,
								"Top Failing Users - Bytes",
								session,
								dnsToDo,
								numDataPoints);
						title =
							(String) resourceTable.get("topFailingUsersBytes");
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopFailingUsers-DataSessions")
							== 0)
					{
						page =
							TopFailingUsersInfo.getTopFTPFailingUsers(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonthShort,
								startYearShort,
								startHourShort,
								endHourShort,
								clientOrServer,
								numberIn,
								includeUserAbort,
								reportTypeShort,
								reportSpanShort,
								"Top Failing Users - Data Sessions",
								session,
								dnsToDo,
								numDataPoints);
						title =
							(String) resourceTable.get(
								"topFailingUsersDataSessions");
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"TopFailingUsers-AllSessions")
							== 0)
					{
						page =
							TopFailingUsersInfo.getTopFTPFailingUsers(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonthShort,
								startYearShort,
								startHourShort,
								endHourShort,
								clientOrServer,
								numberIn,
								includeUserAbort,
								reportTypeShort,
								reportSpanShort,
								"Top Failing Users - All Sessions",
								session,
								dnsToDo,
								numDataPoints);
						title =
							(String) resourceTable.get(
								"topFailingUsersAllSessions");
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"SelectedUser-DetailList")
							== 0)
					{
						// One of two builders called without numDataPoints. Its reportSpan is 1
						// when Daily was chosen.
						page =
							SelectedUserDetailList.getFTPDetails(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonthShort,
								startYearShort,
								startHourShort,
								endHourShort,
								clientOrServer,
								addressToDo,
								reportTypeShort,
								reportSpanShort,
								"Selected User - Detail List",
								session);
						Object[] titleArgs =
							new Object[] {
								(String) resourceTable.get(
									"selectedUserDetailList"),
								escapeHtml(addressToDo) };
						title =
							(String) MessageFormat.format(
								(String) resourceTable.get("customTitle"),
								titleArgs);
					}
					else if (
						servletLocaleBundle.compareTo(
							reportNameToDo,
							"SelectedUser-FTPDiagnostic")
							== 0)
					{
						// The diagnostic builder is the only one given minutes, seconds and
						// milliseconds, and it gets no end hour.
						page =
							SelectedUserFTPDiagnostic.getFTPDiagnostic(
								hostName,
								startDayShort,
								startJulDayShort,
								startMonthShort,
								startYearShort,
								startHourShort,
								startMinutesShort,
								startSecondsShort,
								startTTShort,
								clientOrServer,
								addressToDo,
								reportTypeShort,
								reportSpanShort,
								"Selected User - FTP Diagnostic",
								session);
						Object[] titleArgs =
							new Object[] { escapeHtml(addressToDo) };
						// customTitle3 takes only the escaped address.
						title =
							(String) MessageFormat.format(
								(String) resourceTable.get("customTitle3"),
								titleArgs);
					}
				} // end of no error

				// create the page, add the menu and HTML tags.
				outBuffer.append(
					"<HTML><HEAD><TITLE>"
						+ title
						+ "</TITLE></HEAD><BODY>");
				// The menu is built into its own buffer by setupExpertAppls, using the host, the
				// title and the FTPExpert tag, then appended. append copies the text, so clearing
				// menu afterwards leaves outBuffer unchanged.
				StringBuffer menu = new StringBuffer((int) 500);
				Menu.setupExpertAppls(res, session, hostName, title, "FTPExpert", menu);
				outBuffer.append((Object) menu);
				menu.setLength(0);
				menu = null;
				outBuffer.append("<br>");
				outBuffer.append((Object) page);
				outBuffer.append("</BODY></HTML>");
				// store report for later use
				session.setAttribute("htmlBuffer", outBuffer);
				// The buffer object just stored in the session as htmlBuffer is the one printed
				// here; closing the writer ends the response.
				out.println(outBuffer);
				out.close();

			} // end of don't-abort
			else
			// end of don't-abort from gotUserIdNew
			{
				// Reached when a host attribute was missing or gotUserIdNew returned true. The URL
				// carries the host name and ErrCode -5 and is passed through filterURL with the
				// context path.
				res.sendRedirect(
					CFunctions.filterURL("/jsp/reporterror.jsp?HostName="
						+ hostName
						+ "&ErrCode="
						+ (-5),
						company));
			} // end-else

		} // end of don't-abort
		else
		{
			// Setup threw a NullPointerException, so the response redirects to the relative Logon
			// URL instead.
			res.sendRedirect("Logon");
		} // end-else

	} // end of doGet()

	/**
		 * Encodes a plain text value for inclusion in HTML output.
		 */
	private static String escapeHtml(String text)
	{
		// Null input is returned as null, unchanged.
		if (text == null)
			return null;
		// The 16 extra characters of capacity leave room for a few entity expansions before the
		// buffer has to grow.
		StringBuffer buf = new StringBuffer(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// Only these five characters are replaced, so a<b & 'c' becomes a&lt;b &amp;
			// &#39;c&#39;; every other character, including non-ASCII ones, is copied as is.
			switch (c)
			{
				case '&' :
					buf.append("&amp;");
					break;
				case '<' :
					buf.append("&lt;");
					break;
				case '>' :
					buf.append("&gt;");
					break;
				case '"' :
					buf.append("&quot;");
					break;
				case '\'' :
					buf.append("&#39;");
					break;
				default :
					buf.append(c);
			}
		}
		return buf.toString();
	}

} // end of class
