/*
 * Builds an HTML report of recorded route traces for one host, with each trace's date, time,
 * target address and its hops. doPost hands over to doGet, which loads locale resources, reads the
 * host's address, port and access from session attributes keyed by the "HostName" parameter, and
 * checks the user through CFunctions.gotUserIdNew. It then validates the date, hour, address and
 * report-type parameters, turns them into a start and end Date, and fetches rows with
 * Command_118.getTracerteReport. createPage turns those rows into a table, and doGet wraps the
 * table with a menu before writing it out. Per-request state lives in instance fields, and
 * SingleThreadModel keeps concurrent requests from sharing one instance at the same time.
 */
package com.melbedex.servlets.history.tracerte;

import com.melbedex.services.protocol.Command_118;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class TracerteRoute
	extends javax.servlet.http.HttpServlet
	implements javax.servlet.SingleThreadModel {

	/**
	 * The fields below are set again at the start of each doGet, and createPage reads
	 * resourceTable, locale and numberFormatter from them.
	 */
	private ServletLocaleBundle servletLocaleBundle;
	private Hashtable resourceTable;
	private HttpSession session;
	private PrintWriter out;
	private Locale locale;
	private NumberFormat numberFormatter;
	/**
	 * Holds the whole response page, which is stored in the session as "htmlBuffer" and then
	 * printed.
	 */
	private StringBuffer outBuffer;
	/**
	 * Set to true when setup throws, when a session attribute for the host is missing, or when
	 * gotUserIdNew returns true; it picks which redirect, if any, is sent.
	 */
	private boolean abort;

   public void
      doPost( javax.servlet.http.HttpServletRequest req,
            javax.servlet.http.HttpServletResponse res )
      throws javax.servlet.ServletException, IOException {

      // POST requests are answered exactly as GET requests.
      doGet(req,res);

   }

   public void
      doGet( javax.servlet.http.HttpServletRequest req,
            javax.servlet.http.HttpServletResponse res )
      throws javax.servlet.ServletException, IOException {

      String company=null;
      String title=null;

      String hostName=null;
      String hostToDo=null;
      String portToDo=null;

      String access=null;

      // This default is overwritten by the port parsed from the session, and is only used after
      // that lookup succeeds.
      short hostPort = 5050;

      outBuffer = new StringBuffer();

      // A NullPointerException anywhere in setup sets abort, which sends the client to "Logon" at
      // the end of doGet.
      try {
         resourceTable = new Hashtable();
         servletLocaleBundle = new ServletLocaleBundle(res,req,resourceTable,
            "resources.com.melbedex.servlets.history.tracerte.TracerteServlet");
         session = servletLocaleBundle.getSession();
         out = servletLocaleBundle.getPrintWriter();
         company = req.getContextPath();
         locale = servletLocaleBundle.getLocale();
         numberFormatter = NumberFormat.getNumberInstance(locale);
         abort = false;
      }
      catch ( NullPointerException npe ) {
         abort = true;
      }

      if ( !abort ) {

         title = (String) resourceTable.get("tracerteServletTitle");

         // Find out what host we are connecting to
         hostName = req.getParameter("HostName");

         try {
            // The session holds three attributes per host, named host name plus "-HostAddress",
            // "-Port" or "-Access". A missing one gives null, and toString then throws, which sets
            // abort and leads to the reporterror redirect with ErrCode -5.
            hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
            portToDo = session.getAttribute(hostName + "-Port").toString();
            // Make sure we get a valid port
            hostPort = Short.parseShort(portToDo);
            access = session.getAttribute(hostName + "-Access").toString();
         }
         catch (NullPointerException npe2) {
            abort = true;
         }

         if ( !abort ) {
			// The result of gotUserIdNew becomes the abort flag, so true means the page is not
			// built and the reporterror redirect is sent.
			abort = CFunctions.gotUserIdNew(hostToDo,hostPort,session,req);
         }

         if ( !abort ) {
            String startDateStr=null;
            String endDateStr=null;
            String startHourStr=null;
            String endHourStr=null;
            String addressToDo=null;

            GregorianCalendar calendar = new GregorianCalendar();

            int reportType=0;

            boolean gotError = false;
            // Two message strings filled by the CErrors helpers, later passed as errors[0] and
            // errors[1] to formatError.
            String errors[] = new String[2];

            // Each known parameter is picked out by name, and a name matches when
            // servletLocaleBundle.compareTo returns 0.
            Enumeration values = req.getParameterNames();
            String name;
            while (values.hasMoreElements()) {
               name = (String)values.nextElement();

               if ( servletLocaleBundle.compareTo(name,"StartDate")==0 ) {
                  startDateStr = req.getParameter(name);
                  // A blank start date counts as no start date. Otherwise it is only test-parsed
                  // in the locale's short date format; the parsed value is discarded, and the real
                  // conversion happens in verifyTotalDateAndTime.
                  if ( startDateStr!=null & startDateStr.trim().length()==0 ) {
                     startDateStr = null;
                  }
                  else if ( startDateStr != null ) {
                     // validate the date with the current locale
                     try {
                        Localizer.parseLocalDate(startDateStr, calendar.getTime(),
                           DateFormat.SHORT, locale);
                     }
                     catch ( ParseException pe ) {
                        CErrors.invalidVariableFormat(errors,
                           (String) resourceTable.get("startDate"));
                        gotError = true;
                     }
                  }
               }

               else if ( servletLocaleBundle.compareTo(name,"EndDate")==0 ) {
                  endDateStr = req.getParameter(name);
                  if ( endDateStr!=null & endDateStr.trim().length()==0 ) {
                     endDateStr = null;
                  }
                  else if ( endDateStr != null ) {
                     // validate the date with the current locale
                     try {
                        Localizer.parseLocalDate(endDateStr, calendar.getTime(),
                           DateFormat.SHORT, locale);
                     }
                     catch ( ParseException pe ) {
                        CErrors.invalidVariableFormat(errors,
                           (String) resourceTable.get("endDate"));
                        gotError = true;
                     }
                  }
               }

               else if ( servletLocaleBundle.compareTo(name,"StartHour")==0 ) {
                  startHourStr = req.getParameter(name);
                  if ( startHourStr!=null & startHourStr.trim().length()==0 ) {
                     startHourStr=null;
                  }
               }

               else if ( servletLocaleBundle.compareTo(name,"EndHour")==0 ) {
                  endHourStr = req.getParameter(name);
                  endHourStr = endHourStr.trim();
                  if ( endHourStr!=null & endHourStr.trim().length()==0 ) {
                     endHourStr=null;
                  }
               }

               else if ( servletLocaleBundle.compareTo(name,"Address")==0 ) {
                  // Only the first Address value is used, trimmed and upper-cased. A blank value
                  // becomes null, which later selects the three-hour limit.
                  addressToDo = req.getParameterValues(name)[0];
                  addressToDo = addressToDo.trim();
                  if ((addressToDo != null) && (addressToDo.length() > 0)) {
                     addressToDo = addressToDo.toUpperCase();
                  }
                  else addressToDo = null;
               }

               else if ( servletLocaleBundle.compareTo(name,"ReportType")==0 ) {
                  String reportTypeStr = req.getParameter(name);
                  // Choosing "Graph" sets reportType to 1, and the check just after the loop turns
                  // that into an invalidOption error, so only the table report is ever produced.
                  if ( servletLocaleBundle.compareTo(reportTypeStr,"Graph")==0 ) {
                     reportType = 1;
                  }
               }

            }

            // This check runs only if neither date failed to parse, because gotError stays set
            // once the first error has been recorded.
            if (!gotError && reportType == 1) {
               CErrors.invalidOption(errors,
                  (String)resourceTable.get("showGraph"),
                  (String)resourceTable.get("showReport"));
               gotError = true;
            }

            // Hours are optional whole numbers from 0 to 23. For example, "24" gives
            // invalidVariableEntered with the range "0" to "23", while "7a" gives
            // invalidVariableFormat. Each check is skipped once an earlier error is recorded, so
            // only the first problem is reported.
            if (!gotError && startHourStr!=null) {

               int startHour=0;

               try {
                  startHour = Integer.parseInt(startHourStr);
                  if ( startHour<0 || startHour>23 ) {
                     CErrors.invalidVariableEntered(errors,
                        (String) resourceTable.get("startHour"),"0","23");
                     gotError = true;
                  }
               }
               catch ( NumberFormatException nfe ) {
                  CErrors.invalidVariableFormat(errors,
                     (String) resourceTable.get("startHour"));
                  gotError = true;
               }
            }
            if (!gotError && endHourStr!=null) {

               int endHour=0;

               try {
                  endHour = Integer.parseInt(endHourStr);
                  if ( endHour<0 || endHour>23 ) {
                     CErrors.invalidVariableEntered(errors,
                        (String) resourceTable.get("endHour"),"0","23");
                     gotError = true;
                  }
               }
               catch ( NumberFormatException nfe ) {
                  CErrors.invalidVariableFormat(errors,
                     (String) resourceTable.get("endHour"));
                  gotError = true;
               }
            }

            StringBuffer page = new StringBuffer(1000);

            // Receives the start Date in slot 0 and the end Date in slot 1; a slot left null means
            // that bound could not be built.
            Object[] dateInMilliSecArr = new Object[2];

            if (!gotError) {
               String untranslatedLocalDatePattern =
                  Localizer.getShortDatePattern(locale, false);

               // The two calls differ only in the "3" or "23" argument, which is chosen by whether
               // an address was given.
               if (addressToDo == null) {
                  CFunctions.verifyTotalDateAndTime(startDateStr, endDateStr,
                     startHourStr, endHourStr, dateInMilliSecArr, "3",
						   untranslatedLocalDatePattern, "k");
               }
               else {
                  CFunctions.verifyTotalDateAndTime(startDateStr, endDateStr,
                     startHourStr, endHourStr, dateInMilliSecArr, "23",
						   untranslatedLocalDatePattern, "k");
               }
               // A missing start is reported in preference to a missing end, so only one date
               // message is shown.
               if ( dateInMilliSecArr[0]==null ) {
                  CErrors.invalidVariableFormat(errors,(String) resourceTable.get("startDate"));
                  gotError = true;
               }
               else if ( dateInMilliSecArr[1]==null ) {
                  CErrors.invalidVariableFormat(errors,(String) resourceTable.get("endDate"));
                  gotError = true;
               }
               // Verify date and time interval
               // For automatic reports we allow 3 hours only
               else {
                  // Without an address the range may span at most 10800000 ms, which is 3 h × 3600
                  // s × 1000. With an address the limit is Integer.MAX_VALUE ms, about 24.8 days.
                  // The returned flag becomes gotError.
                  if (addressToDo == null)
                     gotError =
                        CFunctions.verifyDateAndTimeInterval(dateInMilliSecArr, errors,
                                         10800000L);
                  else
                     gotError =
                        CFunctions.verifyDateAndTimeInterval(dateInMilliSecArr, errors,
                                         (long) Integer.MAX_VALUE);
               }
            }

            if ( !gotError ) {

               int noEntries;
               Vector dataVec;

               int startJulDay;
               int endJulDay;
               int startYear;
               int endYear;
               int startHour;
               int endHour;

               // Get required dates and times
               CFunctions.getMonthFromDate((Date)dateInMilliSecArr[0]);
               CFunctions.getDateFromDate((Date)dateInMilliSecArr[0]);
               // The report query takes each bound as a year, a day of the year and an hour of the
               // day.
               startJulDay = CFunctions.getDayOfYearFromDate((Date)dateInMilliSecArr[0]);
               startHour = CFunctions.getHourOfDayFromDate((Date)dateInMilliSecArr[0]);
               startYear = CFunctions.getYearFromDate((Date) dateInMilliSecArr[0]);

               CFunctions.getMonthFromDate((Date) dateInMilliSecArr[1]);
               CFunctions.getDateFromDate((Date) dateInMilliSecArr[1]);
               endJulDay = CFunctions.getDayOfYearFromDate((Date)dateInMilliSecArr[1]);
               endHour = CFunctions.getHourOfDayFromDate((Date)dateInMilliSecArr[1]);
               endYear = CFunctions.getYearFromDate((Date) dateInMilliSecArr[1]);

               // Generate a report for the given date range which may include more than one day

               dataVec = new Vector();

               // The call fills dataVec and returns a count. Only a positive count renders the
               // table; zero or less records a "no data" error instead.
               if ( (noEntries = Command_118.getTracerteReport( hostToDo, hostPort, 
                  addressToDo, startYear, endYear, startJulDay, endJulDay, startHour, endHour,
                  dataVec) ) > 0 ) {
					createPage(dataVec, page, noEntries);
                    // The vector is cleaned up only after createPage has finished reading it.
                    CFunctions.cleanUpVec(dataVec);
               }
               else {
                  CErrors.noDataFound(errors);
                  gotError = true;
               }
            }

            if (gotError) {
               // On any error the table, if one was built, is replaced by a formatted error block,
               // which is given code "592" and the context path.
               page = CErrors.formatError(errors[0],errors[1],"592", company);
            }

            outBuffer.append("<HTML><HEAD><TITLE>"+title+"</TITLE></HEAD><BODY>");
            StringBuffer menu = new StringBuffer(500);
            // The menu is built in its own buffer and copied into the page before the report body.
            Menu.setupHistory(res,session,hostName,title,
               false,"CSM","3.5.",menu);
            outBuffer.append(menu);
            menu.setLength(0);
            menu = null;
            outBuffer.append(page);
            outBuffer.append("</BODY></HTML>");
            // The finished page is saved in the session before it is written to the response.
            session.setAttribute("htmlBuffer",outBuffer);

            out.println(outBuffer);
            out.close();
         }
         else {
            // Reached when host data is missing from the session or the user check set abort.
            res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" +
               hostName + "&ErrCode=" + "-5",company));
         }
      }
      else {
         // Reached only when the setup at the top of doGet threw a NullPointerException.
         res.sendRedirect("Logon");
      }
   }

   /**
    * dataVec holds a summary int[] per trace: year, day of year, hour, minute, second, four target
    * octets and a hop count at index 9. When the hop count is above zero, the next element is a
    * detail int[] with five ints per hop, the four octets followed by a response value. For
    * example, with 2 hops the date, time and target cells get rowspan=2, and the detail loop reads
    * k=0 for hop 1 and k=5 for hop 2. noEntries is not used; the loop runs over dataVec.size().
    */
   private void
      createPage( Vector dataVec, StringBuffer page, int noEntries ) {
   
      int len = dataVec.size();
      int i;

      int currentNumHops=0;
      int[] currentDataArr=null;
      int[] currentDetailDataArr=null;

      int year=0;
      int month=0;
      int julDay=0;
      int day=0;
      int hour=0;
      int min=0;
      int sec=0;
      int tmpYear=0;
      int tmpDay=0;
      int count=0;

      int[] timeArr = new int[5];

      String[] dateArr = new String[3];
      String monthStr=null;
      String dayStr=null;
      String hourStr=null;
      String minStr=null;
      String secStr=null;

      String octet1=null;
      String octet2=null;
      String octet3=null;
      String octet4=null;

      // The header has six columns: date, time, target, hop, address and response time, in that
      // order.
      page.append("<center><p><table cellspacing=0 cellpadding=3 border=2>\n");
      
	  page.append("<th align=\"center\"><small><b>" + (String) resourceTable.get("date") + "</b></small></th>\n");
      page.append("<th align=\"center\"><small><b>" + (String) resourceTable.get("time") + "</b></small></th>\n");
      page.append("<th align=\"center\"><small><b>" + (String) resourceTable.get("target") + "</b></small></th>\n");
      page.append("<th align=\"center\"><small><b>" + (String) resourceTable.get("hop") + "</b></small></th>\n");
      page.append("<th align=\"center\"><small><b>" + (String) resourceTable.get("ipAddress") + "</b></small></th>\n");
      page.append("<th align=\"center\"><small><b>" + (String) resourceTable.get("responseTime") + "</b></small></th>\n");

      for (i = 0; i < len; i++) {
         page.append("<tr>\n");
         currentDataArr = (int[]) dataVec.elementAt(i);

         count=0;
         year = currentDataArr[count++];
         julDay = currentDataArr[count++];
         // getReverseJulian fills dateArr, and this code reads the day of the month from index 0
         // and the month from index 1.
         CFunctions.getReverseJulian(julDay, year, dateArr);
         day = Integer.parseInt(dateArr[0]);
         month = Integer.parseInt(dateArr[1]);
         hour = currentDataArr[count++];
         min = currentDataArr[count++];
         sec = currentDataArr[count++];

         // Each part is padded to two digits, so 7 becomes "07", before it is passed to the
         // Localizer formatters.
         monthStr = String.valueOf(month);
         if ( monthStr.length()==1 ) {
            monthStr = "0" + monthStr;
         }
         dayStr = String.valueOf(day);
         if ( dayStr.length()==1 ) {
            dayStr = "0" + dayStr;
         }
         hourStr = String.valueOf(hour);
         if ( hourStr.length()==1 ) {
            hourStr = "0" + hourStr;
         }
         minStr = String.valueOf(min);
         if ( minStr.length()==1 ) {
            minStr = "0" + minStr;
         }
         secStr = String.valueOf(sec);
         if ( secStr.length()==1 ) {
            secStr = "0" + secStr;
         }

         octet1 = String.valueOf(currentDataArr[count++]);
         octet2 = String.valueOf(currentDataArr[count++]);
         octet3 = String.valueOf(currentDataArr[count++]);
         octet4 = String.valueOf(currentDataArr[count++]);

         currentNumHops = currentDataArr[count];

         // The date, time and target cells span one row per hop, so the hop cells that follow line
         // up beside them.
         page.append("<td align=\"center\" rowspan=" + String.valueOf(currentNumHops) +
			 " valign=\"center\"><small>" +
            Localizer.getCustomLocalShortDate(monthStr,dayStr,String.valueOf(year),locale) +
            "</small></td>\n");
         page.append("<td align=\"center\" rowspan=" + String.valueOf(currentNumHops) +
			 " valign=\"center\"><small>" +
            Localizer.getMediumLocalTime(hourStr,minStr,secStr,locale) +
            "</small></td>\n");

			page.append("<td align=\"center\" rowspan=" + String.valueOf(currentNumHops) +
					" valign=\"center\"><small>" + octet1 + "." + octet2 + "." + octet3 + "." + octet4 + 
					"</small></td>\n");

         // i is advanced here so that the outer loop does not read the detail element as a new
         // summary.
         if ( currentNumHops>0 ) {
            // The hop details follow the summary entry as a separate element
            i++;
            currentDetailDataArr = (int[]) dataVec.elementAt(i);
            for (int k = 0; k < (currentNumHops*5); k+=5) {
               octet1 = String.valueOf(currentDetailDataArr[k]);
               octet2 = String.valueOf(currentDetailDataArr[k+1]);
               octet3 = String.valueOf(currentDetailDataArr[k+2]);
               octet4 = String.valueOf(currentDetailDataArr[k+3]);
               // The hop number is k/5 + 1, formatted with the locale's number format, so k=10
               // shows as hop 3.
               page.append("<td align=\"center\"><small>" + numberFormatter.format(k/5 + 1) +
					"</small></td>\n");
               page.append("<td><small>" + octet1 + "." + octet2 + "." + octet3 + "." + octet4 +
					"</small></td>\n");
               // Each hop's row is closed and the next one opened here, so that every further hop
               // begins its own table row.
               page.append("<td align=\"right\"><small>" + numberFormatter.format(currentDetailDataArr[k+4]) +
					"</small></td></tr><tr>\n");
            }
         }
         else {
            // A trace with zero hops gets a single cell spanning the three hop columns with the
            // "invalidAddress" text, and no detail element is consumed.
            page.append("<td align=\"center\" colspan=3><small>" +
					(String) resourceTable.get("invalidAddress") +
					"</small></td>");
         }
         page.append("</tr>\n");
      }
      page.append("</table></p></center>\n");
   }
}
