/*
 * Validates the API Expert report form, dispatches it to the history class that builds the
 * requested report, and wraps the result in the station menu. The request is first checked like
 * the other history pages: localized labels come from the bundle, the station address and port
 * come from session entries keyed by HostName, and then the user id is checked. Form parameters
 * are collected in one pass and then validated together, with every failure written into a shared
 * two-slot error array. The result is either an error page or the report page, and the finished
 * HTML is both written to the response and stored in the session as htmlBuffer.
 */
package com.melbedex.servlets.history.api;

import com.melbedex.history.api.SelectedApiApplication;
import com.melbedex.history.api.SelectedApiUser;
import com.melbedex.history.api.SelectedApiUserDetailList;
import com.melbedex.history.api.TopApiApplicationsInfo;
import com.melbedex.history.api.TopApiUsersInfo;
import com.melbedex.history.api.TotalApiUsage;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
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

/**************************************************
 * This servlet will route API Expert requests to appropriate 
 * section of the API Expert application.
 **************************************************
 */
public class ApiRoute extends HttpServlet implements SingleThreadModel {

    /**
     * These fields hold per-request state. doGet resets each one before use, and the single-thread
     * model limits one instance to one request at a time.
     */
    private ServletLocaleBundle servletLocaleBundle;
    private Hashtable resourceTable;
    private HttpSession session;
    private PrintWriter out;
    /**
     * Collects the whole page so it can be stored in the session and sent in one write. A new
     * buffer is made on each request, so the one saved in the session is not touched by later
     * requests.
     */
    private StringBuffer outBuffer;
    private boolean abort;

    public ApiRoute() {
        super();
    }
    /**
     * Replaces the five HTML-significant characters with entities and copies every other character
     * unchanged; null stays null. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. It is
     * applied to the typed address or application name before that value goes into the page title.
     */
    private static String escapeHtml(String s) {
        if(s == null) return null;
        StringBuffer sb = new StringBuffer(s.length());
        for(int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch(c) {
                case '<':  sb.append("&lt;");   break;
                case '>':  sb.append("&gt;");   break;
                case '&':  sb.append("&amp;");  break;
                case '"':  sb.append("&quot;"); break;
                case '\'': sb.append("&#39;");  break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }
    /**
     * POST goes through the same path as GET.
     */
    public void doPost(HttpServletRequest req, 
        HttpServletResponse res) throws ServletException, IOException {
        doGet(req, res);
    }
    public void doGet(HttpServletRequest req, 
        HttpServletResponse res) throws ServletException, IOException {
        /* local variables */
        String company = null;
        String title   = null;
        String hostName= null;
        String hostToDo= null;
        String portToDo= null;
        String Access  = null;
        // Placeholder port, replaced by the session value once the station lookup succeeds.
        short  PortIn  = 5050;
        /** get locale **/
        Locale locale = null;
        /** create output buffer **/
        outBuffer = new StringBuffer();
        /* if we can't get localeBundle, abort... reset to login page */
        try {
            resourceTable       = new Hashtable();
            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable,
                "resources.com.melbedex.servlets.history.api.ApiServlet");
            session    = servletLocaleBundle.getSession();
            out        = servletLocaleBundle.getPrintWriter();
            company    = req.getContextPath();
            // The bundle's locale drives the date parsing below.
            locale     = servletLocaleBundle.getLocale();
            abort      = false;
        } catch(NullPointerException npe) { abort = true; }
        if(!abort) {
            /** page title **/
    	    title = (String) resourceTable.get("apiRouteTitle");
    	    /* get the session info */
		    hostName = ((ServletRequest)req).getParameter("HostName");
    	    // Missing station entries make toString throw NullPointerException, which only sets
    	    // abort and leads to the error redirect with code -5.
    	    try {
    		    /* setup station info */
    		    hostToDo = (String) session.getAttribute(hostName+"-HostAddress").toString();
                portToDo = (String) session.getAttribute(hostName+"-Port").toString();
                PortIn   = (short)  Short.parseShort(portToDo);
    		    Access   = (String) session.getAttribute(hostName+"-Access").toString();
    	    } catch(NullPointerException npe) { abort = true; }
    	    if(!abort) {
    			// A true result from the user-id check means stop, so it becomes abort.
    			abort=CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
		    }
		    if(!abort) {
		        /** create start date **/
				GregorianCalendar calendar = new GregorianCalendar();
				// Defaults to now and serves as the fallback date handed to the parser. If
				// StartDate is never sent, the day, month, year and day-of-year values all stay 0.
				Date startDate    = calendar.getTime();
				String dateFormat = Localizer.getShortDatePattern(locale, true);
				String timeFormat = Localizer.getMediumTimePatternWithMilliSec(locale, true);
				/** form input variables **/
				String startDateToDo   = "";
				short  startDayShort   = 0;
				short  startMonthShort = 0;
				short  startYearShort  = 0;
				short  startJulDayShort= 0;
				int    startDay        = 0;
				int    startMonth      = 0;
				int    startYear       = 0;
				int    startJulDay     = 0;
				int    numDataPoints   = 0;
				int    startHour       = 0;
				int    endHour         = 23;
				String reportSpanToDo  = "";
				String reportTypeToDo  = "";
				String reportNameToDo  = "";
				String addressToDo     = "";
				String applicationToDo = "";
				String minimumBytesToDo= "";
				String numberToDo      = "";
				String dnsToDo         = "";
				String hourToDo        = "";
                int    minimumBytes    = 0;
				short  NumberIn        = 0;
				StringBuffer page = new StringBuffer();
                boolean gotError       = false;
                // Two slots that the CErrors helpers fill with the message parts, which are later
                // passed to formatError.
                String[] Errors        = new String[2];
                // Makes one pass over all parameter names. compareTo returns 0 on a match, only
                // the first value of each parameter is used, and names not listed here are
                // ignored.
                Enumeration values     = ((ServletRequest)req).getParameterNames();
                while(values.hasMoreElements()) {
                    String name = (String) values.nextElement();
                    if(servletLocaleBundle.compareTo(name, "MinimumBytes")==0) {
					    minimumBytesToDo = ((ServletRequest)req).getParameterValues(name)[0];
					    // A blank or all-space value leaves minimumBytes at 0 with no error; only
					    // non-integer text such as 12k is reported.
					    if(minimumBytesToDo != null) {
                            if (minimumBytesToDo.trim().length()!=0) {
						        try {                                
						            minimumBytes = Integer.parseInt(minimumBytesToDo);
	        			        } catch(NumberFormatException nfe) {
 					                CErrors.invalidNumericEntered(Errors, (String)resourceTable.get("minimumBytes"));
 					                gotError=true;
					            }
                            }
                        }
				    } else if(servletLocaleBundle.compareTo(name,"NumberToDo")==0) {
					    numberToDo = ((ServletRequest)req).getParameterValues(name)[0];
					    // An empty value leaves NumberIn at 0, which later counts as missing for
					    // the Top reports. A number outside the short range, such as 40000, fails
					    // parseShort and is reported as non-numeric.
					    if(numberToDo.length()>0) {
						    try {
						        NumberIn = (short) Short.parseShort(numberToDo);
						    } catch(NumberFormatException e){
 					            CErrors.invalidNumericEntered(Errors, (String)resourceTable.get("howMany"));
 					            gotError=true;
					        }
					    }
				    } else if(servletLocaleBundle.compareTo(name, "StartDate")==0) {
						startDateToDo = ((ServletRequest)req).getParameterValues(name)[0];
						// Unlike the numeric fields, a StartDate that is present but empty is an
						// error.
						if(startDateToDo.length()>0) {
						    try {
							    // The parsed date is split into day of month, month, year and day
							    // of year, and each is narrowed to short for the report builders.
							    startDate = Localizer.parseLocalDate(startDateToDo, startDate,
							        3, locale);
			    		        startDay  = CFunctions.getDateFromDate(startDate);
			    		        startMonth= CFunctions.getMonthFromDate(startDate);
			    		        startYear = CFunctions.getYearFromDate(startDate);
			    		        startJulDay=CFunctions.getDayOfYearFromDate(startDate);
			    		        startDayShort = (short) startDay;
			    		        startMonthShort=(short) startMonth;
			    		        startYearShort= (short) startYear;
			    		        startJulDayShort=(short) startJulDay;
		    	            } catch(ParseException pe) {
 					            CErrors.invalidVariableFormat(Errors, (String)resourceTable.get("startDate"));
 					            gotError=true;
					        }						
						} else {
 					        CErrors.invalidVariableFormat(Errors, (String)resourceTable.get("startDate"));
 					        gotError=true;
						}
				    } else if(servletLocaleBundle.compareTo(name, "StartHour") == 0) {
                        // Kept as text and parsed only for a daily span, the only span where the
                        // hour is used.
                        hourToDo = ((ServletRequest)req).getParameterValues(name)[0];
                    } else if(servletLocaleBundle.compareTo(name, "ReportType")==0) {
					    reportTypeToDo = ((ServletRequest)req).getParameterValues(name)[0];
				    } else if(servletLocaleBundle.compareTo(name, "ReportName")==0) {
					    reportNameToDo = ((ServletRequest)req).getParameterValues(name)[0];
				    } else if(servletLocaleBundle.compareTo(name, "ReportSpan")==0) {
					    reportSpanToDo = ((ServletRequest)req).getParameterValues(name)[0];
				    } else if(servletLocaleBundle.compareTo(name, "Address")==0) {
					    addressToDo = ((ServletRequest)req).getParameterValues(name)[0];
					} else if(servletLocaleBundle.compareTo(name,"Application")==0)
                        applicationToDo = ((ServletRequest)req).getParameterValues(name)[0];
                    else if(servletLocaleBundle.compareTo(name, "DNS") == 0)
                        dnsToDo = ((ServletRequest)req).getParameterValues(name)[0];
				}
				/** calculate report span, type, and # records to do **/
                short ReportType=0;
                // ReportType is 1 for a graph and 0 for a table. ReportSpan is 1 for the daily
                // detail list, 2 for other daily reports and 3 for weekly; any other span text
                // leaves it at 0 with no data points.
                short ReportSpan = 0;
                /* type */
                if(servletLocaleBundle.compareTo(reportTypeToDo,"Graph")==0)
                    ReportType=1;
                /* span */
                if(servletLocaleBundle.compareTo(reportSpanToDo,"Daily")==0) {
                  // For a daily report the hour must be an integer, so an absent or empty
                  // StartHour fails to parse here and is reported.
                  try {
                    startHour = Integer.parseInt(hourToDo);
                  } catch(Exception e) {
                    CErrors.invalidVariableFormat(Errors, (String) resourceTable.get("startHour"));
                    gotError = true;
                  }
                }
                // A weekly report has 7 points, one per day. The detail list exists only by hour,
                // so a weekly request for it is rejected with a prompt to choose daily by hour.
                if(servletLocaleBundle.compareTo(reportSpanToDo,"Weekly")==0) {
                    if(servletLocaleBundle.compareTo(reportNameToDo,
                        "SelectedAPIUser-DetailList")!=0) {
                        ReportSpan=3;
                        numDataPoints=7;
                    }
                    if(servletLocaleBundle.compareTo(reportNameToDo,
                        "SelectedAPIUser-DetailList")==0) {
                        gotError=true;
                        CErrors.invalidOption(Errors, (String) resourceTable.get("weeklyByDay"), (String) resourceTable.get("dailyByHour"));
                    }
                }
                // For non-daily spans startHour is still 0, so this bound only catches a parsed
                // daily hour such as 24 or -1.
                if((startHour>23) || (startHour<0)) {
                    gotError = true;
                    CErrors.invalidVariableEntered(Errors, (String) resourceTable.get("startHour"), "0", "23");
                }
                if(servletLocaleBundle.compareTo(reportSpanToDo,"Daily")==0) {
                     if(servletLocaleBundle.compareTo(reportNameToDo,
                        "SelectedAPIUser-DetailList")==0)
                        ReportSpan=1;
                    else
                        ReportSpan=2;
                    numDataPoints=24;
                    // A daily report covers 24 hourly points starting at startHour, so endHour can
                    // exceed 23: a start of 6 gives 6 + 23 = 29, running into the next day.
                    endHour = startHour + 23;
                }
                // The detail list is only available as a table, so asking for a graph of it is an
                // error.
                if(servletLocaleBundle.compareTo(reportNameToDo,
                    "SelectedAPIUser-DetailList")==0) {
                    if(ReportType==1) {
                        CErrors.invalidOption(Errors, (String) resourceTable.get("showGraph"),
                            (String) resourceTable.get("showReport"));
                        gotError=true;
                    }
                }
                /** check to make sure proper # was entered **/
                if((NumberIn==0)&((servletLocaleBundle.compareTo(reportNameToDo,
                    "TopAPIUsers-Bytes")==0) 
                    | (servletLocaleBundle.compareTo(reportNameToDo,
                    "TopAPIUsers-Sessions")==0)
                    | (servletLocaleBundle.compareTo(reportNameToDo,
                    "TopAPIApplications-Sessions")==0)
		            | (servletLocaleBundle.compareTo(reportNameToDo,
		            "TopAPIApplications-Bytes")==0))) {
                    // The four Top reports need a count; a NumberIn of 0 means the field was empty
                    // or absent.
                    CErrors.noVariableEntered(Errors, 
                        (String) resourceTable.get("howMany"));
                    gotError=true;
                }
                // Counts above 250 are rejected for every report, and a graph allows at most 10,
                // so a graph request for 20 fails only the second check.
                if(NumberIn>250) {
                    CErrors.invalidVariableEntered(Errors, 
                        (String) resourceTable.get("howMany"), "1", "250");
                    gotError=true;
                }
                if((ReportType==1)&(NumberIn>10)) {
                    CErrors.invalidVariableEntered(Errors, 
                        (String) resourceTable.get("howMany"), "1", "10");
                    gotError=true;
                }
                /** make sure appropriate address was entered **/
                if((servletLocaleBundle.compareTo(reportNameToDo, "SelectedAPIUser")==0
                    | (servletLocaleBundle.compareTo(reportNameToDo, "SelectedAPIUser-DetailList")==0))
                    && (addressToDo.length()==0)) {
                    // Both per-user reports need an address.
                    CErrors.invalidVariableFormat(Errors, 
                        (String)resourceTable.get("address")); 
                    gotError=true;
                }
                /** same for application **/
                if(servletLocaleBundle.compareTo(reportNameToDo, "SelectedAPIApplication")==0) {
                    if(applicationToDo.length()==0) {
                        CErrors.invalidVariableFormat(Errors, 
                            (String)resourceTable.get("applicationName"));
                        gotError=true;
                    } else {
		                // The application name is upper-cased before it reaches the builder, so
		                // abc is passed as ABC.
		                applicationToDo=applicationToDo.toUpperCase();
				    }
			    }
                /** make sure report name was entered **/
                if(reportNameToDo.length()==0) {
                    // An empty report name fails here. A name that matches none of the cases below
                    // still passes validation, which leaves page empty and keeps the default
                    // title.
                    CErrors.invalidVariableFormat(Errors,
                        (String)resourceTable.get("reportName"));
                    gotError=true;
                }
                // On any error the page becomes the formatted error text with code 592, which is
                // still shown inside the menu below.
                if(gotError) 
                    page = CErrors.formatError(Errors[0], Errors[1], "592",company);
                if(!gotError) {
                    // The hours are narrowed to short for the builders. endHour is at most 23 + 23
                    // = 46, so it fits.
                    short startHourShort = (new Integer(startHour)).shortValue();
                    short endHourShort   = (new Integer(endHour)).shortValue();
                    // Each report name maps to one builder. The Top users pair shares a builder,
                    // as does the Top applications pair; within each pair the calls differ only in
                    // the label string passed in.
                    if(servletLocaleBundle.compareTo(reportNameToDo,
                        "TotalAPIUsage")==0) {
                		page=TotalApiUsage.getTotalAPI(hostName, startDayShort, 
                            startJulDayShort, startMonthShort, startYearShort, 
                            startHourShort, endHourShort, minimumBytes,ReportType, 
                            ReportSpan, session, numDataPoints);
                        title=(String)resourceTable.get("totalAPIUsage");
                    } else if(servletLocaleBundle.compareTo(reportNameToDo,
                        "TopAPIUsers-Bytes")==0) {
                        page=TopApiUsersInfo.getTopAPIUsers(hostName, startDayShort, 
                            startJulDayShort, startMonthShort, startYearShort,
                            startHourShort, endHourShort, NumberIn, ReportType,
                            ReportSpan, "Top API Users - Bytes", session, dnsToDo, 
                            numDataPoints);
                        title=(String)resourceTable.get("topAPIUsersBytes");
                    } else if(servletLocaleBundle.compareTo(reportNameToDo,
                        "TopAPIUsers-Sessions")==0) {
                        page = TopApiUsersInfo.getTopAPIUsers(hostName, startDayShort, 
                            startJulDayShort, startMonthShort, startYearShort,
                            startHourShort, endHourShort, NumberIn, ReportType,
                            ReportSpan, "Top API Users - Sessions", session, dnsToDo, 
                            numDataPoints);
                        title=(String)resourceTable.get("topAPIUsersSessions");
                    } else if(servletLocaleBundle.compareTo(reportNameToDo,
                        "SelectedAPIUser")==0) {
                        page = SelectedApiUser.getAPIForAddress(hostName, 
                            startDayShort, startJulDayShort, startMonthShort, 
                            startYearShort, startHourShort, endHourShort, minimumBytes,
                            addressToDo, ReportType, ReportSpan, 
                            "Selected API User", session, numDataPoints);
                        // Selected-item reports build their title from the customTitle pattern,
                        // filled with the localized report label and the escaped user input.
                        Object[] titleArgs = { (String)resourceTable.get("selectedAPIUser"), escapeHtml(addressToDo) };
                        title=MessageFormat.format((String)resourceTable.get("customTitle"), titleArgs);
                    } else if(servletLocaleBundle.compareTo(reportNameToDo,
                        "TopAPIApplications-Sessions")==0) {
                        page = TopApiApplicationsInfo.getTopAPIApplication(hostName, 
                            startDayShort, startJulDayShort, startMonthShort, 
                            startYearShort, startHourShort, endHourShort, NumberIn,
                            ReportType, ReportSpan, "Top API Applications - Sessions", 
                            session, numDataPoints);
                        title=(String)resourceTable.get("topAPIApplicationsSessions");
                    } else if(servletLocaleBundle.compareTo(reportNameToDo, 
                        "TopAPIApplications-Bytes")==0) {
                        page = TopApiApplicationsInfo.getTopAPIApplication(hostName, 
                            startDayShort, startJulDayShort, startMonthShort, 
                            startYearShort, startHourShort, endHourShort, NumberIn,
                            ReportType, ReportSpan, "Top API Applications - Bytes", 
                            session, numDataPoints);
                        title=(String)resourceTable.get("topAPIApplicationsBytes");
                    } else if(servletLocaleBundle.compareTo(reportNameToDo,
                        "SelectedAPIApplication")==0) {
                        page = SelectedApiApplication.getAPIForApplication(hostName, 
                            startDayShort, startJulDayShort, startMonthShort, 
                            startYearShort, startHourShort, endHourShort,
                            applicationToDo, ReportType, ReportSpan,
                            "Selected API Application", session, numDataPoints);
                        Object[] titleArgs = { (String)resourceTable.get("selectedAPIApplication"), escapeHtml(applicationToDo) };
                        title=MessageFormat.format((String)resourceTable.get("customTitle"), titleArgs);
                    } else if(servletLocaleBundle.compareTo(reportNameToDo,
                        "SelectedAPIUser-DetailList")==0) {
                        page = SelectedApiUserDetailList.getAPIDetails(hostName, 
                            startDayShort, startJulDayShort, startMonthShort, 
                            startYearShort, startHourShort, endHourShort,
                            addressToDo, ReportType, ReportSpan, 
                            "Selected API User - Detail List", session);
                        Object[] titleArgs = { (String)resourceTable.get("selectedAPIUserDetailList"), escapeHtml(addressToDo) };
                        title=MessageFormat.format((String)resourceTable.get("customTitle"), titleArgs);
                    } 
                }
                // Titles built from typed values were escaped above; all other titles come
                // straight from the resource table.
                outBuffer.append("<HTML><HEAD><TITLE>");
                outBuffer.append(title);
                outBuffer.append("</TITLE></HEAD><BODY>");
                /* setup station menu */
                StringBuffer menu = new StringBuffer(500);
                // Menu.setupExpertAppls fills the buffer with the API expert menu for this
                // station. The buffer is copied into the page, then emptied and dropped.
                Menu.setupExpertAppls(res, session, hostName, title, "API", menu);
                outBuffer.append(menu);
                menu.setLength(0);
                menu = null;
                outBuffer.append("<br>");
                outBuffer.append(page);
		        /* close page */
		        outBuffer.append("</BODY></HTML>");
		        // The full page is stored in the session under htmlBuffer as well as sent,
		        // replacing the copy from the previous request.
		        session.setAttribute("htmlBuffer", outBuffer);
		        out.println(outBuffer);
                out.close();
		    } else {
		        // When the station lookup or user check fails, the browser is redirected to the
		        // error page with code -5. The path is passed through CFunctions.filterURL
		        // together with the context path.
		        res.sendRedirect(CFunctions.filterURL(
			        "/jsp/reporterror.jsp?HostName="+hostName+"&ErrCode="+(-5), company));
		    }
	    } else {
	        // Setup of the bundle, session or writer failed, so the user is returned to Logon.
	        res.sendRedirect("Logon");
	    }
    }
}
