/*
 * Serves a history report page for one host. It reads the host key from the HostName parameter and
 * looks up that host's address, port and access values in the session. It then checks the posted
 * date, hour, span and numeric filter fields, asks EEThru99HistoryBean for the rows, and renders
 * them as an HTML table. doPost hands off to doGet, which does all parsing and checking and ends
 * in exactly one writePage call, given either an error buffer or a filled bean. Per-request state
 * lives in instance fields that writePage reads directly, and SingleThreadModel has the container
 * give each instance one request at a time.
 */
package com.melbedex.servlets.history.thru99ee;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;
import com.melbedex.util.bean.CErrorsBean;
import com.melbedex.util.bean.EEThru99HistoryBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.text.NumberFormat;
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

//
//EE Thru99 history page
//
//
public class DisplayThru99EE extends HttpServlet implements SingleThreadModel
{
	//Member Variables
	private ServletLocaleBundle 	servletLocaleBundle;
	/**
	 * Label table for the current request, rebuilt at the start of every doGet and read by key in
	 * both doGet and writePage.
	 */
	private Hashtable				resourceTable;
	/**
	 * Session taken from the locale bundle; writePage passes this field, not a parameter, to the
	 * menu builder.
	 */
	private HttpSession				session;
	/**
	 * Writer for the response body; writePage closes it, so nothing can be written after writePage
	 * returns.
	 */
	private PrintWriter				out;
	/**
	 * True when setup or the session host lookup failed; each later stage runs only while this
	 * stays false.
	 */
	private boolean					abort;
	/**
	 * First value of the ReportSpan parameter, kept in a field because writePage reads it to pick
	 * the first column heading.
	 */
	private String					reportSpan = null;

	//Methods
/*****************************************************************
*                                                                *
*  Method:                                                      *
*        doPost                                                  *
*  Description:                                                  *
*        this routine handles the 'post'ed stuff                 *
*  Returns:                                                      *
* Calling Sequence:                                              *
*  Inputs:                                                        *
*  Outputs:                                                       *
*   None                                                         *
******************************************************************/

	public void doPost(HttpServletRequest req, HttpServletResponse res)
							   throws ServletException, java.io.IOException
	{
		// Both methods share one path, so a form may use either GET or POST.
		doGet(req, res);
	}

/*****************************************************************
*                                                                *
*  Method:                                                      *
*        doGet                                                   *
*  Description:                                                  *
*        this routine handles the 'get'ed stuff                  *
*  Returns:                                                      *
* Calling Sequence:                                              *
*  Inputs:                                                        *
*  Outputs:                                                       *
*   None                                                         *
******************************************************************/

	public void doGet(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, java.io.IOException
	{
		String					datePatternUntranslated = null;	//shortdate-format-untranslated (with four digit year)
		String					hostName = null;				//host to do
		String					hostToDo = null;				//host to do
		String					portToDo = null;				//port to do
		String					access = null;					//access from where
		short					portNum = 5050;					//port number to do
		Locale					locale = null;					//locale
		String					company = null;
		String[]				propsFiles;						//resource files to use
		GregorianCalendar		calendar = null;				//calendar
		Date					startDate = null;				//start date to verify
		Date					endDate = null;					//end date to verify

		//try to get the session
		try 
		{
			// A new table each request, so labels from an earlier request or locale never carry
			// over.
			resourceTable = new Hashtable ();
			propsFiles = new String []
						{
							"resources.com.melbedex.servlets.history.HistoryMenu",
							"resources.com.melbedex.servlets.report.ReportServlet"
						};
			
			// The bundle gets the response, the request, the empty table and the two resource
			// bundle names; later lookups such as startDate or thru99EEDailyReport read from this
			// table.
			servletLocaleBundle = new ServletLocaleBundle (res, req, resourceTable, propsFiles);

			//get the session
			session = servletLocaleBundle.getSession ();
			out		= servletLocaleBundle.getPrintWriter();
			company = req.getContextPath();
			locale	= servletLocaleBundle.getLocale();
			calendar = new GregorianCalendar ();
			// Start and end come from the same calendar instant, so they are equal until a posted
			// date replaces one of them; they also serve as the base date handed to
			// parseLocalDate.
			startDate = calendar.getTime ();
			endDate = calendar.getTime ();

			abort = false;
		}
		catch (NullPointerException npe)
		{
			// Any null during setup skips all processing and sends the user to Logon at the end of
			// doGet.
			abort = true;
		}
		
		if (abort != true)
		{
			//get the short date pattern 
			datePatternUntranslated		= Localizer.getShortDatePattern		(locale, false);

			//get the host name to do
			hostName	= ((ServletRequest) req).getParameter ("HostName").toString ();

			try
			{
				//get the host info
				hostToDo	= session.getAttribute (hostName + "-HostAddress").toString ();
				portToDo	= session.getAttribute (hostName + "-Port").toString ();
				portNum		= Short.parseShort (portToDo);
				access		= session.getAttribute (hostName + "-Access").toString ();
			}
			catch (NullPointerException npe)
			{
				// A missing session entry means this host was never set up in this session; the
				// user is sent to the report error page with code -5.
				abort = true;
			}

			//check if user is still has a valid user id, logged into this site
			if (abort != true)
			{
				// gotUserIdNew returns true when the user id is no longer accepted, which also
				// ends in the redirect to the report error page with ErrCode=-5.
				abort = CFunctions.gotUserIdNew (hostToDo, portNum, session, req);
			}

			if (abort != true)
			{
				//setup need vars locals
				short					filterPort = 0;

				//time fields
				short					reportSpanNum = 0;
				String					startDateStr = null;
				String					endDateStr = null;
				String					startHourStr = null;
				String					endHourStr = null;

				//other packed fields
				int						reportType = 0;
				int						bytesInG = 0;
				int						bytesInL = 0;
				int						thruputInG = 0;
				int						thruputInL = 0;
				int						bytesOutG = 0;
				int						bytesOutL = 0;
				int						thruputOutG = 0;
				int						thruputOutL = 0;

				//the rest of the locals
				boolean					gotError;
				String[]				errors;
				Enumeration				values;
				String					tempStr;

				//
				//Verify and save all fields on form
				//
				gotError = false;
				// Two message slots that the CErrors helpers write into and formatError later
				// reads as errors[0] and errors[1].
				errors = new String [2];

				//loop thru the items
				values = ((ServletRequest) req).getParameterNames ();

				tempStr = null;

				//
				//Data must be:
				//	StartDate date and time
				//  EndDate date and time
				//	reportSpan - Daily, Hourly
				//	misc
				//

				//process stuff
				while (values.hasMoreElements ())
				{
					//get the next element
					String name = (String) values.nextElement ();

					// Each known parameter name picks its own branch; names that match none are
					// ignored, and every filter left unposted keeps its zero default.
					if (servletLocaleBundle.compareTo (name, "StartDate") == 0)
					{
						startDateStr = ((ServletRequest)req).getParameter(name);
						if (startDateStr != null & startDateStr.trim().length() == 0)
						{
							// A blank field counts as not given, so the date stays at the calendar
							// default.
							startDateStr = null;
						}
						if (startDateStr != null)
						{
							try
							{
								// On a ParseException the date keeps its previous value; only the
								// error message and flag record the failure.
								startDate = Localizer.parseLocalDate (startDateStr, startDate, 3, locale);
							}
							catch (ParseException pe)
							{
								CErrors.invalidVariableFormat (errors, (String)resourceTable.get("startDate"));
								gotError = true;
							}
						}
					}
					else if (servletLocaleBundle.compareTo (name, "EndDate") == 0)
					{
						endDateStr = ((ServletRequest)req).getParameter(name);
						if (endDateStr != null & endDateStr.trim().length() == 0)
						{
							endDateStr = null;
						}
						if (endDateStr != null)
						{
							try
							{
								endDate = Localizer.parseLocalDate (endDateStr, endDate, 3, locale);
							}
							catch (ParseException pe)
							{
								CErrors.invalidVariableFormat (errors, (String)resourceTable.get("endDate"));
								gotError = true;
							}
						}
					}
					else if (servletLocaleBundle.compareTo (name, "StartHour") == 0)
					{
						startHourStr = ((ServletRequest)req).getParameter(name);
						if (startHourStr != null && startHourStr.trim().length() == 0)
						{
							// Blank hours become null, so the range checks below skip them and the
							// combined date check receives null.
							startHourStr = null;
						}
					}
					else if (servletLocaleBundle.compareTo (name, "EndHour") == 0)
					{
						endHourStr = ((ServletRequest)req).getParameter(name);
						if (endHourStr != null && endHourStr.trim().length() == 0)
						{
							endHourStr = null;
						}
					}
					else if (servletLocaleBundle.compareTo (name, "ReportSpan") == 0)
					{
						//get the report span
						String[] values3 = ((ServletRequest) req).getParameterValues(name);
						// Only the first value is kept when the form posts several.
						reportSpan = values3[0];
					}
					else if (servletLocaleBundle.compareTo (name, "ReportType") == 0)
					{
						//get the report type
						String reportTypeStr = ((ServletRequest)req).getParameter(name);
						if (servletLocaleBundle.compareTo (reportTypeStr, "Graph") == 0)
						{
							// Any value other than Graph leaves the type at 0, the text report.
							reportType = 1;
						}
					}
					else if (servletLocaleBundle.compareTo (name, "BytesInG") == 0)
					{
						//get the value as an integer
						tempStr = ((ServletRequest)req).getParameter(name);
						// Absent or blank filters stay 0; text that is not an integer records a
						// numeric error labelled with the matching column name.
						if (tempStr != null && tempStr.trim().length() != 0)
						{
							try
							{
								bytesInG = Integer.parseInt (tempStr);
							}
							catch (NumberFormatException nfe)
							{
								CErrors.invalidNumericEntered (errors, (String)resourceTable.get("bytesIn"));
								gotError = true;
							}
						}
					}
					else if (servletLocaleBundle.compareTo (name, "ThruputInG") == 0)
					{
						//get the value as an integer
						tempStr = ((ServletRequest)req).getParameter(name);
						if (tempStr != null && tempStr.trim().length() != 0)
						{
							try
							{
								thruputInG = Integer.parseInt (tempStr);
							}
							catch (NumberFormatException nfe)
							{
								CErrors.invalidNumericEntered (errors, (String)resourceTable.get("throughputIn"));
								gotError = true;
							}
						}
					}
					else if (servletLocaleBundle.compareTo (name, "BytesOutG") == 0)
					{
						//get the value as an integer
						tempStr = ((ServletRequest)req).getParameter(name);
						if (tempStr != null && tempStr.trim().length() != 0)
						{
							try
							{
								bytesOutG = Integer.parseInt (tempStr);
							}
							catch (NumberFormatException nfe)
							{
								CErrors.invalidNumericEntered (errors, (String)resourceTable.get("bytesOut"));
								gotError = true;
							}
						}
					}
					else if (servletLocaleBundle.compareTo (name, "ThruputOutG") == 0)
					{
						//get the value as an integer
						tempStr = ((ServletRequest)req).getParameter(name);
						if (tempStr != null && tempStr.trim().length() != 0)
						{
							try
							{
								thruputOutG = Integer.parseInt (tempStr);
							}
							catch (NumberFormatException nfe)
							{
								CErrors.invalidNumericEntered (errors, (String)resourceTable.get("throughputOut"));
								gotError = true;
							}
						}
					}
					else if (servletLocaleBundle.compareTo (name, "BytesInL") == 0)
					{
						//get the value as an integer
						tempStr = ((ServletRequest)req).getParameter(name);
						if (tempStr != null && tempStr.trim().length() != 0)
						{
							try
							{
								bytesInL = Integer.parseInt (tempStr);
							}
							catch (NumberFormatException nfe)
							{
								CErrors.invalidNumericEntered (errors, (String)resourceTable.get("bytesIn"));
								gotError = true;
							}
						}
					}
					else if (servletLocaleBundle.compareTo (name, "ThruputInL") == 0)
					{
						//get the value as an integer
						tempStr = ((ServletRequest)req).getParameter(name);
						if (tempStr != null && tempStr.trim().length() != 0)
						{
							try
							{
								thruputInL = Integer.parseInt (tempStr);
							}
							catch (NumberFormatException nfe)
							{
								CErrors.invalidNumericEntered (errors, (String)resourceTable.get("throughputIn"));
								gotError = true;
							}
						}
					}
					else if (servletLocaleBundle.compareTo (name, "BytesOutL") == 0)
					{
						//get the value as an integer
						tempStr = ((ServletRequest)req).getParameter(name);
						if (tempStr != null && tempStr.trim().length() != 0)
						{
							try
							{
								bytesOutL = Integer.parseInt (tempStr);
							}
							catch (NumberFormatException nfe)
							{
								CErrors.invalidNumericEntered (errors, (String)resourceTable.get("bytesOut"));
								gotError = true;
							}
						}
					}
					else if (servletLocaleBundle.compareTo (name, "ThruputOutL") == 0)
					{
						//get the value as an integer
						tempStr = ((ServletRequest)req).getParameter(name);
						if (tempStr != null && tempStr.trim().length() != 0)
						{
							try
							{
								thruputOutL = Integer.parseInt (tempStr);
							}
							catch (NumberFormatException nfe)
							{
								CErrors.invalidNumericEntered (errors, (String)resourceTable.get("throughputOut"));
								gotError = true;
							}
						}
					}
					else if (servletLocaleBundle.compareTo (name, "PortNumber") == 0)
					{
						//get the value as a short
						tempStr = ((ServletRequest)req).getParameter(name);
						if (tempStr != null && tempStr.trim().length() != 0)
						{
							try
							{
								// Port filter is parsed as a short; a non-numeric value records an
								// error under the matchOnPortNum label.
								filterPort = Short.parseShort (tempStr);
							}
							catch (NumberFormatException nfe)
							{
								CErrors.invalidNumericEntered (errors, (String)resourceTable.get("matchOnPortNum"));
								gotError = true;
							}
						}
					}
				}

				// The graph option is always rejected here, so only the text report reaches the
				// data request.
				if (gotError != true && reportType == 1)
				{
					//reportType has to be AsText
					CErrors.invalidOption (errors, (String)resourceTable.get("showGraph"), (String)resourceTable.get("showReport"));
					gotError = true;
				}

				//verify that the start hour is valid
				if (gotError != true && startHourStr != null)
				{
					//verify in range scale
					int startHour = 0;
					try
					{
						startHour = Integer.parseInt (startHourStr);

						// Hours must lie in 0 to 23: "24" fails the range test with bounds "0" and
						// "23", while "7a" fails parsing and gets a format message.
						if (startHour < 0 || startHour > 23)
						{
							CErrors.invalidVariableEntered (errors, (String)resourceTable.get("startHour"), "0", "23");
							gotError = true;
						}
					}
					catch (NumberFormatException nfe)
					{
						CErrors.invalidVariableFormat (errors, (String)resourceTable.get("startHour"));
						gotError = true;
					}
				}

				//verify that the end hour is valid
				if (gotError != true && endHourStr != null)
				{
					//verify in range scale
					int endHour = 0;
					try
					{
						endHour = Integer.parseInt (endHourStr);

						if (endHour < 0 || endHour > 23)
						{
							CErrors.invalidVariableEntered (errors, (String)resourceTable.get("endHour"), "0", "23");
							gotError = true;
						}
					}
					catch (NumberFormatException nfe)
					{
						CErrors.invalidVariableFormat (errors, (String)resourceTable.get("endHour"));
						gotError = true;
					}
				}
				
				//verify that the reportSpan
				if (gotError != true && reportSpan.compareTo ("Hourly") == 0 && servletLocaleBundle.compareTo(startDate.toString(), endDate.toString()) != 0)
				{
					//spans cant be more than one day apart
					CErrors.invalidSpanForThru99HourlyReport (errors);
					gotError = true;
				}


				String				title;
				String				captionStr;
				StringBuffer		page = new StringBuffer (500);
				// Slot 0 gets the start and slot 1 the end date-time, both filled by
				// verifyTotalDateAndTime.
				Object[]			dateInMilliSecArr = new Object [2];
				
				//did we get a good date and time from request fields from user
				if (gotError != true)
				{
					// Combines the raw date and hour strings, with nulls passed through unchanged,
					// using the untranslated short-date pattern and the literal arguments "23" and
					// "k"; a slot left null is reported below as a bad start or end date.
					CFunctions.verifyTotalDateAndTime (startDateStr, endDateStr, startHourStr, endHourStr,
													   dateInMilliSecArr, "23", datePatternUntranslated, "k");
					if (dateInMilliSecArr [0] == null)
					{
						CErrors.invalidVariableFormat (errors, (String)resourceTable.get("startDate"));
						gotError = true;
					}	
					else if (dateInMilliSecArr [1] == null)
					{
						CErrors.invalidVariableFormat (errors, (String)resourceTable.get("endDate"));
						gotError = true;
					}
					else
					{
						//make sure the difference between two dates is < threshold values
						gotError = CFunctions.verifyDateAndTimeInterval (dateInMilliSecArr, errors, 2147483647L);
					}
				}
				
				// The title is chosen before the error check, so an error page also carries the
				// Hourly or Daily report title.
				if (reportSpan.compareTo ("Hourly") == 0)
				{
					title = resourceTable.get ("thru99EEHourlyReport").toString ();
				}
				else
				{
					title = resourceTable.get ("thru99EEDailyReport").toString ();
				}
				captionStr = title;

				// On this path reportSpanNum is still 0 and the bean is null; writePage reads the
				// bean only when no error buffer is given.
				if (gotError == true)
				{
					//error page
					page = CErrors.formatError (errors [0], errors [1], "592", company);
					writePage (res, resourceTable, locale, null,
							   out, title, captionStr, reportSpanNum,
							   hostToDo, hostName, portToDo, access, company, page);
					return;
				}
				
				//it looks like the date was okay, but just incase...
				//just verified that the date is okay
				//get the year, julian day, and hour values
				short startDay	= (short)CFunctions.getDateFromDate			((Date)dateInMilliSecArr [0]);
				short startJulDay = (short)CFunctions.getDayOfYearFromDate	((Date)dateInMilliSecArr [0]);
				short startMonth  = (short)CFunctions.getMonthFromDate		((Date)dateInMilliSecArr [0]);
				short startYear	  = (short)CFunctions.getYearFromDate		((Date)dateInMilliSecArr [0]);
				short startHour   = (short)CFunctions.getHourOfDayFromDate	((Date)dateInMilliSecArr [0]);
				short endDay	= (short)CFunctions.getDateFromDate			((Date)dateInMilliSecArr [1]);
				short endJulDay = (short)CFunctions.getDayOfYearFromDate	((Date)dateInMilliSecArr [1]);
				short endMonth  = (short)CFunctions.getMonthFromDate		((Date)dateInMilliSecArr [1]);
				short endYear	= (short)CFunctions.getYearFromDate			((Date)dateInMilliSecArr [1]);
				short endHour	= (short)CFunctions.getHourOfDayFromDate	((Date)dateInMilliSecArr [1]);

				String resourceKey = "dailyInterval";
				if (reportSpan.compareTo ("Daily") == 0)
				{
					// The span codes passed to the bean are 3 for Daily and 2 for Hourly;
					// writePage uses the same codes to format each row's first cell.
					reportSpanNum = 3;
				}
				else if (reportSpan.compareTo ("Hourly") == 0)
				{
					reportSpanNum = 2;
					endJulDay = startJulDay;
					resourceKey = "hourlyInterval";
				}

				//for heading
				String startD	= Localizer.getCustomLocalShortDate (startMonth, startDay, startYear, locale);
				String endD		= Localizer.getCustomLocalShortDate (endMonth, endDay, endYear, locale);

				if (reportSpan.compareTo ("Daily") == 0)
				{
					Object[] msgArgs = {startD, endD};
					// For Daily the interval message is filled with argument 0 as the start date
					// and argument 1 as the end date, then added after a non-breaking space.
					captionStr += ("&nbsp;" + MessageFormat.format ((String)resourceTable.get (resourceKey), msgArgs));
				}
				else if (reportSpan.compareTo ("Hourly") == 0)
				{
					// Hourly captions show the start date plus start and end times, each built
					// from the hour with minutes "0".
					String startTime	= Localizer.getShortLocalTime (String.valueOf (startHour), "0", locale);
					String endTime		= Localizer.getShortLocalTime (String.valueOf (endHour), "0", locale);
					Object[] msgArgs = {startD, startTime, endTime};
					captionStr += ("&nbsp;" + MessageFormat.format ((String)resourceTable.get (resourceKey), msgArgs));
				}

				//so far so good, so get the object
				EEThru99HistoryBean eethru99 = new EEThru99HistoryBean ();

				//get the data from the server
				int errCode = eethru99.getData (hostToDo,
												portNum,
												reportSpanNum,
												startYear,
												startJulDay,
												endYear,
												endJulDay,
												startHour,
												endHour,
												filterPort,
												bytesInG,
												bytesInL,
												thruputInG,
												thruputInL,
												bytesOutG,
												bytesOutL,
												thruputOutG,
												thruputOutL);
												
				//if error, do error page
				if (errCode <= 0)
				{
					// A result of zero or less counts as failure; CErrorsBean turns the code and
					// host details into the error HTML shown in place of the table.
					CErrorsBean error = new CErrorsBean ();
					page = error.getPage (errCode, "EEThru99",
										  hostToDo, portNum, "592", company, null);
					writePage (res, resourceTable, locale, eethru99,
							   out, title, captionStr, reportSpanNum,
							   hostToDo, hostName, portToDo, access, company, page);
					return;
				}

				// A null error buffer tells writePage to draw the table from the filled bean.
				writePage (res, resourceTable, locale, eethru99,
						   out, title, captionStr, reportSpanNum,
						   hostToDo, hostName, portToDo, access, company, null);
				return;
			}

			//invalid user id, re-log in to the host
			res.sendRedirect (CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + URLEncoder.encode (hostName, "UTF-8") + "&ErrCode=-5", company));
		}
		else
		{
            // Reached only when the locale bundle setup threw a NullPointerException.
            res.sendRedirect ("Logon");
		}
	}

/*****************************************************************
*                                                                *
*  Method:                                                      *
*        writePage                                               *
*  Description:                                                  *
*        write the page out                                      *
*  Returns:                                                      *
* Calling Sequence:                                              *
*  Inputs:                                                        *
*  Outputs:                                                       *
*   None                                                         *
******************************************************************/

	public void writePage
		(HttpServletResponse res,
		 Hashtable resourceTable,
		 Locale locale,
		 EEThru99HistoryBean eethru99,
		 PrintWriter out,
		 String title,
		 String captionStr,
		 short reportSpanNum,
 		 String hostToDo,
		 String hostName,
		 String portToDo,
		 String access,
 		 String company,
		 StringBuffer errPage)
	{
		// Prints the page head and menu first, then either the data table or the given error HTML,
		// and always finishes the page and closes the writer.
		out.println ("<html><head><title>");
		out.println (title);
		out.println ("</title></head><body>");
	
		//setup the menu
		StringBuffer menu = new StringBuffer (500);
		// The menu is built into a buffer using the session field and the Thru99EEHistory item
		// name, then printed in one piece.
		Menu.setupHistory (res, session, hostName, title, false, "Thru99EEHistory", null, menu);
		out.println(menu);
		menu.setLength(0);
		menu = null;

		// A null error buffer is the only case that reads from the bean, so callers on an error
		// path may pass a null bean.
		if (errPage == null)
		{
			out.println ("<td><small></small></td>");
			//for header
			int i;
			out.println ("<center><br><table cellspacing=0 cellpadding=3 border=2>");
			out.println ("<caption align=\"left\"><b>" + captionStr + "</b></caption>");
			// The reportSpan field, not the reportSpanNum parameter, picks the heading, so a Daily
			// span labels the first column as date and any other value labels it as time.
			if (reportSpan.compareTo ("Daily") == 0)
			{
				out.println ("<th><small>" + resourceTable.get ("date") + "</small></th>");
			}
			else
			{
				out.println ("<th><small>" + resourceTable.get ("time") + "</small></th>");
			}
			out.println ("<th><small>" + resourceTable.get ("application") + "&nbsp;" + resourceTable.get ("name") + "</small></th>");
			out.println ("<th><small>" + resourceTable.get ("portNumber") + "</small></th>");
			out.println ("<th><small>" + resourceTable.get ("bytesIn") + "</small></th>");
			out.println ("<th><small>" + resourceTable.get ("throughputIn") + "&nbsp;" + resourceTable.get ("bytesPerSecond").toString () + "</small></th>");
			out.println ("<th><small>" + resourceTable.get ("bytesOut") + "</small></th>");
			out.println ("<th><small>" + resourceTable.get ("throughputOut") + "&nbsp;" + resourceTable.get ("bytesPerSecond").toString () + "</small></th>");
		
			// The row count comes from the bean; zero entries leave a table with headings only.
			int		noEntries		= eethru99.getNumberOfEntries ();
			short	year			= 0;
			short	julDay			= 0;
			short	hour			= 0;
		
			//NumberFormat for output	
			NumberFormat numberFormatter = NumberFormat.getNumberInstance (locale);
			// No fraction digits and locale grouping, so 1234567.8 prints as "1,234,568" in a US
			// locale.
			numberFormatter.setMaximumFractionDigits (0);
		
			for (i = 0; i < noEntries; i++)
			{
				//do daily report
				if (reportSpanNum == 3)
				{
					// Daily rows show a date rebuilt from the entry's year and day of year.
					year = eethru99.getYearForEntry (i);
					julDay = eethru99.getDayForEntry (i);
					
					//do this entry
					out.println ("<tr><td><small>" +
								Localizer.getCustomLocalShortDate (String.valueOf (julDay), String.valueOf (year), locale) +
								"</small></td>");
				}
				else if (reportSpanNum == 2)
				{
					// Hourly rows show the entry's hour as a local time with minutes "0"; when the
					// span code is neither 2 nor 3 no first cell is written.
					hour = eethru99.getHourForEntry (i);
					//do this entry
					out.println ("<tr><td><small>" + 
								Localizer.getShortLocalTime (String.valueOf (hour), "0", locale) +
							    "</small></td>");
				}
				
				//application name
				out.println ("<td><small>" + eethru99.getApplicationName() +
							 "</small></td>");
				
				//port number
				out.println ("<td><small>" + eethru99.getPortNumberForEntry (i) +
							 "</small></td>");
				
				//bytesIn
				out.println ("<td align=\"right\"><small>" + 
							 numberFormatter.format (eethru99.getBytesInForEntry (i)) + "</small></td>");
	
				//thruputIn
				out.println ("<td align=\"right\"><small>" + 
							 numberFormatter.format (eethru99.getBytesInThroughputForEntry (i)) + "</small></td>");
				
				//bytesOut
				out.println ("<td align=\"right\"><small>" + 
							 numberFormatter.format (eethru99.getBytesOutForEntry (i)) + "</small></td>");
	
				//thruputOut
				out.println ("<td align=\"right\"><small>" + 
							 numberFormatter.format (eethru99.getBytesOutThroughputForEntry (i)) + "</small></td>");
			}
		
			// Closes the table only when it was opened, which happens only when there is no error
			// buffer.
			out.println ("</table></center>");
		}
		else
		{
			// Error HTML from formatError or CErrorsBean goes out as is, below the menu.
			out.println (errPage);
		}

		//end page
		out.println ("</body></html>");
		//close the stream
		out.close();
	}
}
