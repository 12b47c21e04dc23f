/*
 * Serves GET and POST the same way and builds an FTP diagnostic page for one host. It first sets
 * up the locale bundle, session and writer, then reads the host's address, port and access from
 * session attributes keyed by the HostName parameter, and checks the login through
 * CFunctions.gotUserIdNew. Next it parses the start date and time and the report parameters from
 * the request and passes them to SelectedUserFTPDiagnostic. The result is wrapped with a title and
 * menu, stored in the session as "htmlBuffer" and written out. Failures redirect to Logon or to
 * the error page, and the instance fields carry per-request state between these steps.
 */
package com.melbedex.servlets.history.ftp;

import com.melbedex.history.ftp.SelectedUserFTPDiagnostic;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * FtpDiagnose.java
 * This servlet collects the request parameters and builds the FTP
 * diagnostic page through SelectedUserFTPDiagnostic.
 *
 */

public class FtpDiagnose extends HttpServlet implements SingleThreadModel{

    /**
     * Rebuilt on every request; it supplies the session, the writer and the parameter-name
     * comparison used in the loop.
     */
    private ServletLocaleBundle servletLocaleBundle;
    /**
     * Passed to the ServletLocaleBundle constructor and later read for the "customTitle3" pattern,
     * so the bundle is relied on to fill it.
     */
    private Hashtable resourceTable;
    private HttpSession session;
    private PrintWriter out;
    /**
     * Set true when setup, session lookup or the login check fails; it decides between rendering
     * the page and redirecting.
     */
    private boolean abort;
    /**
     * Recreated at the start of each request because the previous buffer object is kept in the
     * session.
     */
    private StringBuffer outBuffer;



    /**
     * POST is delegated, so both methods accept the same parameters and produce the same page.
     */
    public void doPost (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
      doGet(req, res);
    }

    /**Process the HTTP Get request*/
    public void doGet (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

          //  declare local variables to be used
          String company = null;
          String title = null;
          String hostName = null;
          String hostToDo = null;
          String portToDo = null;
          String Access = null;
          // The initial port is replaced by the session's port before the login check whenever the
          // session lookups succeed.
          short PortIn = 5050;
          outBuffer = new StringBuffer();


          // Any NullPointerException while building the bundle, session or writer sets abort,
          // which leads to the redirect to Logon rather than the error page.
          try
          {
            resourceTable = new Hashtable();
            servletLocaleBundle = new ServletLocaleBundle (res,
                                                           req,
                                                           resourceTable,
                                                           "resources.com.melbedex.servlets.history.ftp.FtpServlet");
            session = servletLocaleBundle.getSession();
            out = servletLocaleBundle.getPrintWriter();
            // The context path is used to build the error page text and to filter the redirect
            // URL.
            company = req.getContextPath();
            abort = false;
          }
          catch (NullPointerException npe) {
            abort = true;
          }

          // retrieve host name from the request and its attributes from session
          if (!abort) {
            hostName = req.getParameter("HostName");
            try
            {
              // Keys are the HostName value plus a suffix, so HostName "h1" reads
              // "h1-HostAddress", "h1-Port" and "h1-Access". A missing attribute makes toString
              // throw a NullPointerException, which sets abort and sends the user to
              // reporterror.jsp with ErrCode -5.
              hostToDo = session.getAttribute(hostName+"-HostAddress").toString();
              portToDo = session.getAttribute(hostName+"-Port").toString();
              PortIn = Short.parseShort(portToDo);
              Access = session.getAttribute(hostName+"-Access").toString();
            }
            catch (NullPointerException npe) {
              abort = true;
            }

            if (!abort) {
              // Check for session information, login etc
              abort = CFunctions.gotUserIdNew(hostToDo,PortIn,session,req);
            }

            if (!abort) {
              // set some variables for later use
              String startDayToDo = "";
              String startJulDayToDo = "";
              String startMonthToDo = "";
              String startYearToDo = "";
              String startHourToDo = "";
              String startMinutesToDo = "";
              String startSecondsToDo = "";
              String startTTToDo = "";
              short startDayShort = 0;
              short startMonthShort = 0;
              short startYearShort = 0;
              short startJulDayShort = 0;
              String startTimeToDo = "";
              String endTimeToDo = "";
              short startHourShort = 0;
              short endHourShort = 0;
              short startMinutesShort = 0;
              short startSecondsShort = 0;
              short startTTShort = 0;
              String reportSpanToDo = "";
              String reportTypeToDo = "";
              String reportNameToDo = "";
              String addressToDo = "";
              String numberToDo = "";
              String clientOrServer = "Server";
              int minimumBytes = 0;
              short NumberIn = 0;



              StringBuffer page = new StringBuffer();
              String sTemp;
              String sPara;
              boolean gotError = false;
              String[] Errors = new String[2];

              // loop through parameters to set some variables
              Enumeration values = req.getParameterNames();
              // Each parameter name is matched with servletLocaleBundle.compareTo, and a result of
              // 0 means a match. Only the first value of a repeated parameter is used, and unknown
              // names are ignored. A numeric field that does not parse keeps its string but leaves
              // its short at 0. For example, StartHour "14" gives startHourShort 14, while "2pm"
              // leaves it at 0.
              while (values.hasMoreElements())
              {
                sPara = (String) values.nextElement();
                if (servletLocaleBundle.compareTo(sPara, "NumberToDo") == 0) {
                  sTemp = req.getParameterValues(sPara)[0];
                  numberToDo = sTemp;
                  try {
                    NumberIn = Short.parseShort(numberToDo);
                  }
                  catch (NumberFormatException nfe) {}
                }
                else if (servletLocaleBundle.compareTo(sPara, "StartDay") == 0) {
                  startDayToDo = req.getParameterValues(sPara)[0];
                  try {
                    startDayShort = Short.parseShort(startDayToDo);
                  }
                  catch (NumberFormatException nfe) {}
                }
                else if (servletLocaleBundle.compareTo(sPara, "StartJulDay") == 0) {
                  startJulDayToDo = req.getParameterValues(sPara)[0];
                  try {
                    startJulDayShort = Short.parseShort(startJulDayToDo);
                  }
                  catch (NumberFormatException nfe) {}
                }
                else if (servletLocaleBundle.compareTo(sPara, "StartMonth") == 0) {
                  startMonthToDo = req.getParameterValues(sPara)[0];
                  try {
                    startMonthShort = Short.parseShort(startMonthToDo);
                  }
                  catch (NumberFormatException nfe) {}
                }
                else if (servletLocaleBundle.compareTo(sPara, "StartYear") == 0) {
                  startYearToDo = req.getParameterValues(sPara)[0];
                  try {
                    startYearShort = Short.parseShort(startYearToDo);
                  }
                  catch (NumberFormatException nfe) {}
                }
                else if (servletLocaleBundle.compareTo(sPara, "StartHour") == 0) {
                  startHourToDo = req.getParameterValues(sPara)[0];
                  try {
                    startHourShort = Short.parseShort(startHourToDo);
                  }
                  catch (NumberFormatException nfe) {}
                }
                else if (servletLocaleBundle.compareTo(sPara, "StartMinutes") == 0) {
                  startMinutesToDo = req.getParameterValues(sPara)[0];
                  try {
                    startMinutesShort = Short.parseShort(startMinutesToDo);
                  }
                  catch (NumberFormatException nfe) {}
                }
                else if (servletLocaleBundle.compareTo(sPara, "StartSeconds") == 0) {
                  startSecondsToDo = req.getParameterValues(sPara)[0];
                  try {
                    startSecondsShort = Short.parseShort(startSecondsToDo);
                  }
                  catch (NumberFormatException nfe) {}
                }
                else if (servletLocaleBundle.compareTo(sPara, "StartTT") == 0) {
                  startTTToDo = req.getParameterValues(sPara)[0];
                  try {
                    startTTShort = Short.parseShort(startTTToDo);
                  }
                  catch (NumberFormatException nfe) {}
                }
                else if (servletLocaleBundle.compareTo(sPara, "ReportType") == 0) {
                  reportTypeToDo = req.getParameterValues(sPara)[0];
                }
                else if (servletLocaleBundle.compareTo(sPara, "ReportName") == 0) {
                  reportNameToDo = req.getParameterValues(sPara)[0];
                }
                else if (servletLocaleBundle.compareTo(sPara, "ReportSpan") == 0) {
                  reportSpanToDo = req.getParameterValues(sPara)[0];
                }
                else if (servletLocaleBundle.compareTo(sPara, "Address") == 0) {
                  addressToDo = req.getParameterValues(sPara)[0];
                }
                else if (servletLocaleBundle.compareTo(sPara, "ClientOrServer") == 0) {
                  // clientOrServer defaults to "Server" when the request has no ClientOrServer
                  // parameter.
                  clientOrServer = req.getParameterValues(sPara)[0];
                }
              }

              if (gotError) {
                page = CErrors.formatError(Errors[0], Errors[1], "592", company);
              }

              // if no error go on to get the activity
              if (!gotError) {

                // The report type and span handed to the diagnostic are fixed at 1 and 0, whatever
                // ReportType or ReportSpan the request carried.
                short ReportTypeShort = 1;
                short ReportSpanShort = 0;
                // The diagnostic receives the session, so it can use the host attributes and login
                // state checked above, and its StringBuffer becomes the page body.
                page = SelectedUserFTPDiagnostic.getFTPDiagnostic(hostName,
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
                                                                  ReportTypeShort,
                                                                  ReportSpanShort,
                                                                  reportNameToDo,
                                                                  session);
              }

              //set up the title from the address
              Object[] titleArgs = {addressToDo};
              // The address is substituted as argument {0} of the localized "customTitle3"
              // pattern. Because the address comes straight from the request, the title is escaped
              // before it goes into the HTML and the menu.
              title = MessageFormat.format ((String) resourceTable.get("customTitle3"),
                                             titleArgs);
              outBuffer.append("<HTML><HEAD><TITLE>");
              outBuffer.append(escapeHtml(title));
              outBuffer.append("</TITLE></HEAD><BODY>");



              // The menu is written into a separate buffer sized for 500 characters, with
              // "FTPExpert" naming the application for Menu.setupExpertAppls.
              StringBuffer menu = new StringBuffer(500);

              Menu.setupExpertAppls(res, session, hostName, escapeHtml(title), "FTPExpert", menu);

              outBuffer.append(menu);
              // StringBuffer.append(StringBuffer) copies the characters, so clearing and dropping
              // the menu buffer afterwards leaves outBuffer intact.
              menu.setLength(0);
              menu = null;

              outBuffer.append(page);
              outBuffer.append("</BODY></HTML>");

              // keep the page in the session and write it out
              session.setAttribute("htmlBuffer", outBuffer);
              out.println(outBuffer);
              out.close();
              // Returning here skips the error redirect below, which only runs when the host
              // lookup or the login check set abort.
              return;

            }  // end if (!abort)

            // if the host attributes or login could not be found
            // then send to the error page
            res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName="
                                         + hostName + "&ErrCode=" + -5,
                                         company));
          }

          else
            {
            // if could not get session
            // then send to signon page
              res.sendRedirect("Logon");
            }

    }

    // escape HTML special characters in text written into the page
    private static String escapeHtml(String text) {
      // A null title is passed through unchanged instead of being turned into text.
      if (text == null) {
        return text;
      }
      // Only the five HTML-significant characters are replaced, and everything else is copied as
      // it is. For example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;, so request text cannot
      // open tags or break out of attribute quotes in the page.
      StringBuffer escaped = new StringBuffer(text.length());
      for (int i = 0; i < text.length(); i++) {
        char c = text.charAt(i);
        switch (c) {
          case '<': escaped.append("&lt;"); break;
          case '>': escaped.append("&gt;"); break;
          case '&': escaped.append("&amp;"); break;
          case '"': escaped.append("&quot;"); break;
          case '\'': escaped.append("&#39;"); break;
          default: escaped.append(c);
        }
      }
      return escaped.toString();
    }

}
