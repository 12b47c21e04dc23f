/*
 * Serves one telnet history report request from the form parameters and answers with a full HTML
 * page. It first reads the host's address and port from the session. It then checks that host
 * through CFunctions.gotUserIdNew. Next it parses and cross-checks the form fields, and either
 * formats an error page or calls one of six report builders for the requested report name.
 * Per-request state lives in instance fields that doGet resets on every call. A setup failure
 * redirects to "Logon", and a session or connection failure redirects to the error JSP.
 */
package com.melbedex.servlets.history.telnet;

import com.melbedex.history.telnet.SelectedTelnetApplication;
import com.melbedex.history.telnet.SelectedTelnetUser;
import com.melbedex.history.telnet.SelectedTelnetUserDetailList;
import com.melbedex.history.telnet.TopTelnetApplications;
import com.melbedex.history.telnet.TopTelnetUsers;
import com.melbedex.history.telnet.TotalTelnetUsage;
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
 * The instance fields below hold per-request state; SingleThreadModel means the container does not
 * run this instance's service method for two requests at once.
 */
public class TelnetRoute extends HttpServlet implements SingleThreadModel  {

  private ServletLocaleBundle servletLocaleBundle;
  /**
   * Recreated on each request and passed to the ServletLocaleBundle constructor; every title and
   * error label below is then read from it by key, such as "telnetRouteTitle" or "startHour".
   */
  private Hashtable resourceTable;
  private HttpSession session;
  private PrintWriter out;
  /**
   * Accumulates the whole page; at the end it is stored in the session under "htmlBuffer" and
   * printed.
   */
  private StringBuffer outBuffer;
  /**
   * Set true by a setup NullPointerException, a missing session attribute, or a true result from
   * gotUserIdNew; it selects which redirect replaces the report.
   */
  private boolean abort;

  /**
   * POST is handled exactly like GET, so the form may use either method.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
  throws ServletException, IOException {
    doGet(req, res);
  }

  /**
   * Order matters: session setup, then the connection check, then parameter parsing and
   * validation, then dispatch to a report builder, then page assembly.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
  throws ServletException, IOException {
    String company = null;
    String title = null;
    String hostName = null;
    String hostToDo = null;
    String portToDo = null;
    String Access = null;
	// This default is replaced by the port parsed from the session before gotUserIdNew uses it.
	short PortIn = (short) 5050;
    Locale locale = null;
    GregorianCalendar calendar = null;
    java.util.Date startDate = null;
    String datePattern = null;
    String timePatternWithMilliSec = null;

	// StringBuffer initialzation
	outBuffer = new StringBuffer();

    // general references to session/input/output objects
    try {
      // A fresh table per request keeps strings from an earlier request's locale from carrying
      // over.
      resourceTable = new Hashtable();
      servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable,
      "resources.com.melbedex.servlets.history.telnet.TelnetServlet");
      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();
      // The context path is passed on to the error formatter and to filterURL for the error
      // redirect.
      company = req.getContextPath();
      locale = servletLocaleBundle.getLocale();
      calendar = new GregorianCalendar();
      // Defaults to the current time and also serves as the fallback argument to parseLocalDate.
      startDate = calendar.getTime();
      datePattern = Localizer.getShortDatePattern(locale, true);
      timePatternWithMilliSec = Localizer.getMediumTimePatternWithMilliSec(locale,
      true);
      abort = false;
    } catch (NullPointerException npe) {
      // Any NullPointerException during setup counts as no usable session; the outer else branch
      // then redirects to "Logon".
      abort = true;
    }

    // Check if user still has an active session and is not timed out
    if (!abort) {
      //Reset title
      title = (String) resourceTable.get("telnetRouteTitle");

      // Find out what host it is
      hostName = req.getParameter("HostName");

      // Get Host address and port from session
      try {
        // Attributes are keyed by host name plus a suffix, so host "h1" reads "h1-HostAddress" and
        // "h1-Port"; a missing attribute makes toString throw NullPointerException, which sets
        // abort.
        hostToDo = session.getAttribute(hostName + "-HostAddress")
        .toString();
        portToDo = session.getAttribute(hostName + "-Port")
        .toString();
        // The port is stored as text in the session and narrowed to a short here.
        PortIn = Short.parseShort(portToDo);
        Access = "0";
      } catch (NullPointerException npe) {
        // invalid session
        abort = true;
      }
      // See if there is still a connection to this host
      if (!abort) {
          // A true result means the host connection is not usable; the inner else branch then
          // redirects to the error JSP with ErrCode -5.
          abort = CFunctions.gotUserIdNew(hostToDo, PortIn,
          session,req);
      }
      if (!abort) {
        // Declare fields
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
        int startHour = 0;
        short startHourShort = 0;
        int endHour = 23;
        short endHourShort = 23;
        String reportSpanToDo = "";
        String reportTypeToDo = "";
        String reportNameToDo = "";
        String addressToDo = "";
        String applicationToDo = "";
        String minimumBytesToDo = "";
        String numberToDo = "";
        String dnsToDo = "";
        // Defaults to "Server" when no ClientServer parameter is sent, which also enables the
        // second graph pass below.
        String clientOrServer = "Server";
        int minimumBytes = 0;
        int numDataPoints = 0;
        short NumberIn = 0;
        // Each failed check sets this and records its message through a CErrors helper into the
        // two-slot Errors array.
        boolean gotError = false;

        // StringBuffer initialzation
        StringBuffer page = new StringBuffer();

        // error array initialization
        String[] Errors = new String[2];

        // Loop through parms
        String name;
        String valueStart;
        // Parameter names are matched through servletLocaleBundle.compareTo, which returns 0 on a
        // match. Only the first value of each parameter is used, and unknown names are ignored.
        for (Enumeration e = req.getParameterNames(); e.hasMoreElements();) {

			name = (String) e.nextElement();
			if (servletLocaleBundle.compareTo(name, "MinimumBytes") == 0) {
				// Get Minimum Bytes
			    minimumBytesToDo = req.getParameterValues(name)[0];
			    // An empty field leaves minimumBytes at 0 and is not an error.
			    if (minimumBytesToDo.length() > 0) {
				try {
				    minimumBytes = Integer.parseInt(minimumBytesToDo);
				} catch (NumberFormatException nfe) {
				    CErrors.invalidNumericEntered(Errors,
				    (String) resourceTable.get("minimumBytes"));
				    gotError = true;
				}
			    }
			} else if (servletLocaleBundle.compareTo(name, "NumberToDo") == 0) {
			    // Get Number To Do
			    numberToDo = req.getParameterValues(name)[0];
			    if (numberToDo.length() > 0) {
				try {
				    // Values outside the short range, such as "40000", throw NumberFormatException
				    // and are reported as invalid numbers.
				    NumberIn = Short.parseShort(numberToDo);
				} catch (NumberFormatException nfe) {
				    CErrors.invalidNumericEntered(Errors,
				    (String) resourceTable.get("howMany"));
				    gotError = true;
				}
			    }
			} else if (servletLocaleBundle.compareTo(name, "StartDate") == 0) {
			    // Get StartDate

				valueStart = req.getParameterValues(name)[0];
				// Unlike the other fields, an empty StartDate is itself an error.
				if (valueStart.length() > 0) {
				    startDateToDo = req.getParameterValues(name)[0];
				    try {
						// The date is parsed in the request locale's SHORT date format. Day,
						// month, year and day of year are then taken from it and narrowed to
						// shorts for the report builders.
						startDate = Localizer.parseLocalDate(startDateToDo, startDate,
						DateFormat.SHORT, locale);
						startDay = CFunctions.getDateFromDate(startDate);
						startMonth = CFunctions.getMonthFromDate(startDate);
						startYear = CFunctions.getYearFromDate(startDate);
						startJulDay = CFunctions.getDayOfYearFromDate(startDate);
						startDayShort = (short) startDay;
						startMonthShort = (short) startMonth;
						startYearShort = (short) startYear;
						startJulDayShort = (short) startJulDay;
				    } catch (ParseException pe) {
						CErrors.invalidVariableFormat(Errors, (String) resourceTable.get("startDate"));
						gotError = true;
				    }
				} else {
					CErrors.invalidVariableFormat(Errors, (String) resourceTable.get("startDate"));
					gotError = true;
			    }
			} else if (servletLocaleBundle.compareTo(name, "StartHour") == 0) {
			    // Get start Hour
			    startTimeToDo = req.getParameterValues(name)[0];
			    if (startTimeToDo.length() > 0) {
				try {
				    // Any exception is caught here; range checking of the hour happens later,
				    // after the span rules may have reset it.
				    startHour = Integer.parseInt(startTimeToDo);
				} catch (Exception ex) {
				    CErrors.invalidVariableFormat(Errors,
				    (String) resourceTable.get("startHour"));
				    gotError = true;
				}
			    }
			} else if (servletLocaleBundle.compareTo(name, "ReportType") == 0) {
			    // Get report type
					reportTypeToDo = req.getParameterValues(name)[0];

			} else if (servletLocaleBundle.compareTo(name, "ReportName") == 0) {
			    // Get Report Name
					reportNameToDo = req.getParameterValues(name)[0];
			} else if (servletLocaleBundle.compareTo(name, "ReportSpan") == 0) {
			    // Get report span
					reportSpanToDo = req.getParameterValues(name)[0];
			} else if (servletLocaleBundle.compareTo(name, "Address") == 0) {
			    // Get Address
					addressToDo = req.getParameterValues(name)[0];
			} else if (servletLocaleBundle.compareTo(name, "Application") == 0) {
			    // Get Applicaiton
					applicationToDo = req.getParameterValues(name)[0];
			} else if (servletLocaleBundle.compareTo(name, "ClientServer") == 0) {
			    // Get client or Server
					clientOrServer = req.getParameterValues(name)[0];
			} else if (servletLocaleBundle.compareTo(name, "DNS") == 0) {
			    // Get DNS
					dnsToDo = req.getParameterValues(name)[0];
			}
        }

        // get value of by hour/or 24 hour and calculate number of datapoints
        int ReportType = 0;
        int ReportSpan = 0;
        short ReportTypeShort = 0;
        short ReportSpanShort = 0;
        // ReportType 1 means graph; any other value leaves 0.
        if (servletLocaleBundle.compareTo(reportTypeToDo, "Graph") == 0) {
		    ReportType = 1;
		}
		// Weekly
		// See if this is a weekly by day request with detail list,
		// detail list is only for hourly
		if (servletLocaleBundle.compareTo(reportSpanToDo, "Weekly") == 0) {
		    if (servletLocaleBundle.compareTo(reportNameToDo,
			"SelectedTelnetUser-DetailList") != 0) {
			startHour = 0;
			endHour = 23;
			ReportSpan = 3;
			numDataPoints = 7;
		    }
		    if (servletLocaleBundle.compareTo(reportNameToDo,
			"SelectedTelnetUser-DetailList") == 0) {
					gotError = true;
					CErrors.invalidOption(Errors, (String)
					    resourceTable.get("weeklyByDay"), (String)
					    resourceTable.get("dailyByHour"));
		    }
		}
		// A daily report has 24 hourly points starting at startHour, so startHour 6 gives endHour
		// 29. The span is 1 for the detail list and 2 for all other reports; any span other than
		// Weekly or Daily leaves span 0 and zero data points.
		if (servletLocaleBundle.compareTo(reportSpanToDo, "Daily") == 0) {
		    if (servletLocaleBundle.compareTo(reportNameToDo,
			"SelectedTelnetUser-DetailList") == 0) {
			ReportSpan = 1;
		    } else {
			ReportSpan = 2;
		    }
		    numDataPoints = 24;
		    endHour = startHour + 23;
		}
        // check for startHour outside possible values
        if (startHour > 23 || startHour < 0) {
		    gotError = true;
		    CErrors.invalidVariableEntered(Errors, (String)
		    resourceTable.get("startHour"),
		        "0",
		        "23");
		}

        // Check for detail list and graph
        if (servletLocaleBundle.compareTo(reportNameToDo,
            "SelectedTelnetUser-DetailList") == 0 && ReportType == 1) {
				CErrors.invalidOption(Errors, (String)resourceTable.get("graph"),
				    (String)resourceTable.get("report"));
				gotError = true;
		}

        // make sure they entered a number to do
        if (NumberIn == 0 && (servletLocaleBundle.compareTo(reportNameToDo,
            "TopTelnetUsers") == 0 |
  			servletLocaleBundle.compareTo(reportNameToDo,
            "TopTelnetApplications/STCs") == 0)
		) {
		    CErrors.noVariableEntered(Errors, (String)
		    resourceTable.get("howManyEntries"));
		    gotError = true;
		}

        // Make sure number to do is not too big
        if (NumberIn > 250 ) {
		    CErrors.invalidVariableEntered(Errors, (String)
		    resourceTable.get("howManyEntries"),
		    "1",
		    "250");
		    gotError = true;
        }
        // make sure graph is not selected with a bigger number
		if (ReportType == 1 && NumberIn > 10) {
            CErrors.invalidVariableEntered(Errors, (String)
		    resourceTable.get("howManyEntries"),
		    "1", "10");
		    gotError = true;
		}

        // make sure they entered an IP address
		if ((servletLocaleBundle.compareTo(reportNameToDo,
		    "SelectedTelnetUser") == 0 || servletLocaleBundle.compareTo(reportNameToDo,
		    "SelectedTelnetUser-DetailList") == 0) && addressToDo.length() == 0) {
		    CErrors.invalidVariableFormat(Errors, (String)
		    resourceTable.get("ipAddress"));
		    gotError = true;
		}

        // make sure they entered an application
		if (servletLocaleBundle.compareTo(reportNameToDo, "SelectedTelnetApplication/STC") == 0) {
		   if (applicationToDo.length() == 0) {
				CErrors.invalidVariableFormat(Errors, (String)
				resourceTable.get("applicationSTCName"));
				gotError = true;
		    } else {
				// Application names are upper-cased before the lookup, so "abc" is queried as
				// "ABC".
				applicationToDo = applicationToDo.toUpperCase();
		    }
		}
	   	// make sure they selected some report
	   	if (reportNameToDo.length() == 0) {
			CErrors.invalidVariableFormat(Errors, (String)
		    resourceTable.get("reportName"));
		    gotError = true;
	   	}
		// build the error page if there were any errors
        if (gotError) {
			// The page becomes the formatted error built from both Errors slots, and no report
			// builder is called.
			page = CErrors.formatError(Errors[0], Errors[1], "592",
		    company);
        }

        // check again for errors
        if (!gotError) {

			// casting
			startHourShort = (short) startHour;
	    	endHourShort = (short) endHour;
			ReportTypeShort = (short) ReportType;
			ReportSpanShort = (short) ReportSpan;

			// StringBufferization
			StringBuffer page2 = new StringBuffer();

			// Go Figure out what they want ---
			if (servletLocaleBundle.compareTo(reportNameToDo, "TotalTelnetUsage") == 0) {

			    // total telnet usage
			    page = TotalTelnetUsage.getTotalTelnet(hostName, startDayShort,
			    startJulDayShort, startMonthShort, startYearShort, startHourShort,
			    endHourShort, minimumBytes, clientOrServer,
	  		    ReportTypeShort, ReportSpanShort, "Total Telnet Usage",1, session, numDataPoints);
			    // Builders mark a failed result with a leading '1'. On failure the flag is
			    // stripped and no second pass runs. Otherwise a server-side graph calls the
			    // builder again with pass 2 and the raw report name, strips any '1' flag from that
			    // result and appends it.
			    if (new Character(page.charAt(0)).toString().compareTo("1") != 0) {
					// second pass for server graphs
					if (servletLocaleBundle.compareTo(clientOrServer, "Server") == 0 && ReportType == 1) {
				    	page2 = TotalTelnetUsage.getTotalTelnet(hostName, startDayShort,
				    	startJulDayShort, startMonthShort, startYearShort, startHourShort,
				    	endHourShort, minimumBytes, clientOrServer, ReportTypeShort,
				    	ReportSpanShort, reportNameToDo, 2, session, numDataPoints);
				    	if (new Character(page2.charAt(0)).toString().compareTo("1") == 0) {
							page2 = page2.deleteCharAt(0);
						}
			 	   		page.append(page2);
					}
				} else {
				    page = page.deleteCharAt(0);
				}
				// Each branch sets its own localized title, replacing the default set after setup.
				title = (String) resourceTable.get("totalTelnetUsage");
			} else if (servletLocaleBundle.compareTo(reportNameToDo,
		   	    "TopTelnetUsers") == 0) {

				//top telnet users
				page = TopTelnetUsers.getTopTelnetUsers(hostName, startDayShort,
				startJulDayShort, startMonthShort, startYearShort,
				startHourShort, endHourShort, clientOrServer, NumberIn,
	  		    ReportTypeShort, ReportSpanShort, "Top Telnet Users",1, session, dnsToDo, numDataPoints);
				// Same two-pass handling as above, with the requested count and DNS option passed
				// through.
				if (new Character(page.charAt(0)).toString().compareTo("1") != 0) {
				    // second pass for server graphs
				    if (servletLocaleBundle.compareTo(clientOrServer, "Server") == 0 && ReportType == 1) {
						page2 = TopTelnetUsers.getTopTelnetUsers(hostName, startDayShort,
						startJulDayShort, startMonthShort, startYearShort, startHourShort,
						endHourShort, clientOrServer, NumberIn, ReportTypeShort,
		    			ReportSpanShort, reportNameToDo, 2, session, dnsToDo, numDataPoints);
				    	if (new Character(page2.charAt(0)).toString().compareTo("1") == 0) {
							page2 = page2.deleteCharAt(0);
				    	}
				    	page.append(page2);
					}
				} else {
				    page = page.deleteCharAt(0);
				}
				title = (String) resourceTable.get("topTelnetUsers");
		    } else if (servletLocaleBundle.compareTo(reportNameToDo,
					"SelectedTelnetUser") == 0) {
				    // The address is passed to the builder; the title pattern below is filled with
				    // it.
				    page = SelectedTelnetUser.getTelnetForAddress(hostName,
					startDayShort, startJulDayShort, startMonthShort, startYearShort,
					startHourShort, endHourShort, minimumBytes, clientOrServer,
					  addressToDo, ReportTypeShort, ReportSpanShort, "Selected Telnet User",1, session,
					numDataPoints);

				    // a leading '1' flags a failed request; drop the flag
				    if (new Character(page.charAt(0)).toString().compareTo("1") != 0) {
						// second pass for server graphs
						if (servletLocaleBundle.compareTo(clientOrServer, "Server") == 0 && ReportType == 1) {
				    		page2 = SelectedTelnetUser.getTelnetForAddress(hostName,
				    		startDayShort, startJulDayShort, startMonthShort, startYearShort,
				    		  startHourShort, endHourShort, minimumBytes, clientOrServer,
							    addressToDo, ReportTypeShort, ReportSpanShort, reportNameToDo,
							    2, session, numDataPoints);
				    		if (new Character(page2.charAt(0)).toString().compareTo("1") == 0) {
								page2 = page2.deleteCharAt(0);
							}
						    page.append(page2);
						}
		   		    } else {
						page = page.deleteCharAt(0);
		    		}
		    		// MessageFormat fills the localized "telnetActivity" pattern with the address.
		    		Object[] titleArg = {addressToDo};
		    		title = MessageFormat.format((String)
					resourceTable.get("telnetActivity"), titleArg);
			} else if (servletLocaleBundle.compareTo(reportNameToDo,
				"TopTelnetApplications/STCs") == 0) {
				    // Same two-pass handling, ranking applications by the requested count.
				    page = TopTelnetApplications.getTopTelnetApplication(hostName,
				    startDayShort, startJulDayShort, startMonthShort, startYearShort,
				    startHourShort, endHourShort, clientOrServer, NumberIn,
					ReportTypeShort, ReportSpanShort, "Top Telnet Applications/ STCs",1, session, numDataPoints);
				    if (new Character(page.charAt(0)).toString().compareTo("1") != 0) {
						// second pass for server graphs
						if (servletLocaleBundle.compareTo(clientOrServer,
					    "Server") == 0 && ReportType == 1) {
					    	page2 = TopTelnetApplications.getTopTelnetApplication(hostName, startDayShort,
						    startJulDayShort, startMonthShort, startYearShort, startHourShort,
						    endHourShort, clientOrServer, NumberIn, ReportTypeShort,
					        ReportSpanShort, reportNameToDo, 2, session, numDataPoints);
						    if (new Character(page2.charAt(0)).toString().compareTo("1") == 0) {
								page2 = page2.deleteCharAt(0);
							}
						    page.append(page2);
						}
			    	} else {
						page = page.deleteCharAt(0);
			    	}
				title = (String) resourceTable.get("topTelnetApplicationsSTCs");
		    } else if (servletLocaleBundle.compareTo(reportNameToDo,
			"SelectedTelnetApplication/STC") == 0) {
				    // The upper-cased application name is passed to the builder and later into the
				    // title.
				    page = SelectedTelnetApplication.getTelnetForApplication(hostName,
				    startDayShort, startJulDayShort, startMonthShort, startYearShort,
				    startHourShort, endHourShort, applicationToDo, clientOrServer,
					ReportTypeShort, ReportSpanShort,
		    		"Selected Telnet Application/ STC", 1, session,
					numDataPoints);
				    // a leading '1' flags a failed request; drop the flag
				    if (new Character(page.charAt(0)).toString().compareTo("1") != 0) {
						// second pass for server graphs
						if (servletLocaleBundle.compareTo(clientOrServer,
					    "Server") == 0 && ReportType == 1) {
					    	page2 = SelectedTelnetApplication.getTelnetForApplication(hostName,
					    	startDayShort, startJulDayShort, startMonthShort, startYearShort,
					    	startHourShort, endHourShort, applicationToDo, clientOrServer,
						    ReportTypeShort, ReportSpanShort, reportNameToDo, 2,
						    session, numDataPoints);
					    	if (new Character(page2.charAt(0)).toString().compareTo("1") == 0) {
								page2 = page2.deleteCharAt(0);
							}
						    page.append(page2);
						}
				    } else {
						page = page.deleteCharAt(0);
					}
				    // The title uses the same "telnetActivity" pattern, filled with the
				    // application name instead of an address.
				    Object[] titleArg2 = {applicationToDo};
				    title = MessageFormat.format((String)
						resourceTable.get("telnetActivity"), titleArg2);
		    } else if (servletLocaleBundle.compareTo(reportNameToDo,
			"SelectedTelnetUser-DetailList") == 0) {
				    // The detail list is built in one pass with no data-point count, and its
				    // result is not checked for the '1' flag.
				    page = SelectedTelnetUserDetailList.getTelnetDetails(hostName,
				    startDayShort, startJulDayShort, startMonthShort, startYearShort,
				    startHourShort, endHourShort, clientOrServer, addressToDo,
					ReportTypeShort, ReportSpanShort,
					"Selected Telnet User - Detail List", session);
					Object[] titleArg3 = {addressToDo};
		    		title = MessageFormat.format((String)
					resourceTable.get("telnetActivity"), titleArg3);
			}

        } // end of --- if (!gotError) ---

		// title
		outBuffer.append("<HTML><HEAD><TITLE>" + escapeHtml(title) + "</TITLE></HEAD><BODY>");

        // display menu
        StringBuffer menu = new StringBuffer(500);
        // Menu writes the navigation markup into the given buffer, which is copied into the page
        // and then released.
        Menu.setupExpertAppls(res, session, hostName, escapeHtml(title), "Telnet", menu);
        outBuffer.append(menu);
        menu.setLength(0);
        menu = null;

        // display rest of page
		outBuffer.append("<br>");
	    // The report or error markup is appended as it was built, without escaping.
	    outBuffer.append(page);

        // end html
        outBuffer.append("</BODY></HTML>");
		   // The finished page is kept in the session under "htmlBuffer" before it is written out.
		   session.setAttribute("htmlBuffer", outBuffer);
        // OK, we're done now.
         out.println(outBuffer);
        // The writer is closed, ending the response.
        out.close();
    } else {
		    // Reached when the session lacks the host's address or port, or when gotUserIdNew
		    // returned true.
		    res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName +
		    "&ErrCode=-5", company));
		}
      } else {
			// Reached only when session, locale or writer setup threw NullPointerException.
			res.sendRedirect("Logon");
      }

  }

  /**
   * Returns null for null input and otherwise replaces the five HTML-special characters, so
   * "A&B<1>" becomes "A&amp;B&lt;1&gt;".
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return s;
    }
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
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
}
