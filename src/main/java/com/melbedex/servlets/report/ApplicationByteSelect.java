/*
 * Serves an HTML report of the byte count for one named application on a host. It looks up the
 * host's address, port and access in the session, sends a fixed binary request over a socket, and
 * reads back a list of entries, keeping the one whose trimmed name matches the Application
 * parameter. Each matched reading is added to a rolling history in session attributes under
 * RealReports.ApplBytes keys, capped at the configured number of points. That history feeds both a
 * trend graph and a table of earlier readings. doGet does all the work, doPost forwards to it, and
 * escapeHtml cleans request text before it goes into the page.
 */
package com.melbedex.servlets.report;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.GFunctions;
import com.melbedex.util.IbmToJava;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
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
 * Under SingleThreadModel the container does not run two requests through one instance at the same
 * time; every field below is overwritten at the start of each doGet.
 */
public class ApplicationByteSelect extends HttpServlet implements SingleThreadModel {

  private ServletLocaleBundle servletLocaleBundle;

  private Hashtable resourceTable;

  private HttpSession session;

  private PrintWriter out;

  private StringBuffer outBuffer;

  /**
   * Set when the locale bundle, the host settings or the user check fails; it decides whether
   * doGet redirects to Logon, redirects to the error page, or builds the report.
   */
  private boolean abort;

  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    doGet(req, res);
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    String company = null;
    String hostName = null;
    String hostToDo = null;
    String portToDo = null;
    String Access = null;
    // Placeholder only; it is replaced by the session's port for the host before any socket is
    // opened.
    short PortIn = 5050;
    Locale locale = null;
    NumberFormat numberFormatter = null;

    outBuffer = new StringBuffer();

    try {
      resourceTable = new Hashtable();
      String[] resourceList = { "resources.com.melbedex.servlets.report.ReportServlet", "resources.com.melbedex.AutoRefresh" };
      // ServletLocaleBundle fills resourceTable with localized strings from both resource lists; a
      // NullPointerException anywhere in this block sets abort, which sends the user to Logon.
      servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, resourceList);
      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();

      company = req.getContextPath();

      locale = servletLocaleBundle.getLocale();
      numberFormatter = NumberFormat.getNumberInstance(locale);

      abort = false;
    } catch (NullPointerException npe) {
      abort = true;
    }

    if (!abort) {
      session.setAttribute("Servlet", "ApplicationByteSelect");

      hostName = ((ServletRequest) req).getParameter("HostName");

      try {
        // Host settings live in session under keys prefixed by the HostName parameter, e.g.
        // "hostA-HostAddress"; a missing attribute makes toString throw, and the request is
        // redirected to reporterror with code -5.
        hostToDo = (session.getAttribute(hostName + "-HostAddress")).toString();
        portToDo = (session.getAttribute(hostName + "-Port")).toString();
        PortIn = Short.parseShort(portToDo);
        Access = (session.getAttribute(hostName + "-Access")).toString();
      } catch (NullPointerException npe) {
        abort = true;
      }

      if (!abort) {
        // gotUserIdNew returns true when the request must stop, and its result replaces abort.
        abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
      }

      if (!abort) {
        String title = "";
        String ApplNameLegend = "";
        String[] ApplByteOut = new String[1];

        StringBuffer page = null;
        String Bytes[] = null;
        String applToDoBytes = "";
        int intByteCount = 1;
        int k = 0;
        String applicationToDo = "";
        String autoRefreshToDo = "off";
        String refreshToDo = "0";
        String pointsToDo = "";
        int numPoints = 20;

        String Appls[] = null;
        String Times[] = null;
        boolean gotError = false;

        String Errors[] = new String[2];

        Enumeration values = ((ServletRequest) req).getParameterNames();

        String name = null;
        Object[] titleArgs = null;

        // Names are matched through the locale bundle's compareTo; if several match, the last one
        // read sets applicationToDo and the title.
        while (values.hasMoreElements()) {
          name = (String) values.nextElement();

          if (servletLocaleBundle.compareTo(name, "Application") == 0) {
            applicationToDo = ((ServletRequest) req).getParameterValues(name)[0];

            titleArgs = new Object[] { (String) resourceTable.get("bytes"), escapeHtml(applicationToDo) };
            title = MessageFormat.format((String) resourceTable.get("customTitle2"), titleArgs);
          }
        }

        String[] ParmList = new String[4];
        page = new StringBuffer();

        // With no application the error text goes into Errors and the socket step is skipped, so
        // GotData stays false and the error page is shown.
        if (applicationToDo.length() == 0) {
          gotError = true;
          CErrors.noVariableEntered(Errors, "application");
        }

        if (!gotError) {
          GFunctions.getRefreshAddressOptions(ParmList, session, "4.0." + "Options");

          // ParmList[0] holds the auto-refresh flag compared with "on", and ParmList[1] holds the
          // interval in seconds, used both in the header and in the page text.
          autoRefreshToDo = ParmList[0];
          refreshToDo = ParmList[1];

          /* graph options, the number of points is at index 8 */
          String GraphOptions = GFunctions.getGraphOption("4.0." + "SelectedApplBytes", session, "",
              true);
          String Options[] = new String[100];
          GFunctions.decodeAllOptions(GraphOptions, Options);
          numPoints = Integer.parseInt(Options[8]);
        }

        if (!gotError && servletLocaleBundle.compareTo(autoRefreshToDo, "on") == 0) {
          // The Refresh header carries only the interval, so the browser reloads the same URL
          // after that many seconds.
          res.setHeader("Refresh", refreshToDo);
        }

        int s;
        int CmdByte1;
        int NoEntries;
        int InWork;
        double dblWork;
        float TotInWork;
        String ApplName;
        String RefreshDate = "";
        String RefreshTime = "";
        boolean GotData;

        Bytes = new String[100];
        Appls = new String[100];
        Times = new String[100];

        String TimeRead = "";
        String TimeNow = "";

        Socket echoSocket = null;
        InetAddress iAddr = null;
        InputStream datain = null;

        GotData = false;

        if (!gotError) {
          try {
            // get address
            iAddr = InetAddress.getByName(hostToDo);
            echoSocket = new Socket(iAddr, PortIn);

            OutputStream rawOut = echoSocket.getOutputStream();
            InputStream rawIn = echoSocket.getInputStream();

            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
            DataOutputStream dOut = new DataOutputStream(buffOut);
            DataInputStream dIn = new DataInputStream(rawIn);

            int PCode1;
            int PCode2;
            int PCode3;
            int PCode4;
            short CommandCode;
            String UserID;
            String Password;
            String Reserved;
            short DataLength;

            PCode1 = 0xFE;
            PCode2 = 0xFE;
            PCode3 = 0x03;
            PCode4 = 0x11;
            CommandCode = 66;
            UserID = "12345678";
            Password = "12345678";
            Reserved = "1234567890123456";
            // The header totals 46 bytes: four zero bytes, two-byte port, two-byte length, four
            // code bytes, two-byte command, then 8+8+16 ASCII bytes (4+2+2+4+2+32 = 46), which
            // matches DataLength.
            DataLength = 46;
            // Start of header

            dOut.write(0);

            dOut.write(0);
            dOut.write(0);
            dOut.write(0);
            dOut.writeShort(PortIn);
            dOut.writeShort(DataLength);
            dOut.write(PCode1);
            dOut.write(PCode2);
            dOut.write(PCode3);
            dOut.write(PCode4);
            dOut.writeShort(CommandCode);
            dOut.writeBytes(UserID);
            dOut.writeBytes(Password);
            dOut.writeBytes(Reserved);

            // The BufferedOutputStream holds the header until flushed; without this the host
            // receives nothing and readShort below would wait.
            dOut.flush();

            DataInputStream input = new DataInputStream(echoSocket.getInputStream());
            // The reply starts with a two-byte return code and a two-byte spare; the time fields
            // and entry count are read only when the code is 0, so any other code leaves NoEntries
            // at 0 and records the no-active-applications error.
            short RC = input.readShort();
            int Spare1 = input.readShort();

            NoEntries = 0;

            if (RC == 0) {
              int TotalTime = input.readShort();
              int SpareTime = input.readInt();

              short NoEntriesIn = input.readShort();
              NoEntries = (int) NoEntriesIn;
            }

            if (NoEntries == 0) {
              CErrors.noApplsActive(Errors);
            }

            s = 0;
            k = 0;

            if (NoEntries > 0) {
              GotData = true;

              // A positive count is followed by a 10-byte date and an 8-byte time, each byte
              // converted through Decode.BackEBCDIC, then two 4-byte ints.
              for (s = 0; s < 10; s++) {
                CmdByte1 = input.readUnsignedByte();
                RefreshDate = RefreshDate + Decode.BackEBCDIC(CmdByte1);
              }

              for (s = 0; s < 8; s++) {
                CmdByte1 = input.readUnsignedByte();
                RefreshTime = RefreshTime + Decode.BackEBCDIC(CmdByte1);
              }

              int SpareCount = input.readInt();
              int SpareFill = input.readInt();
              // Each entry is 16 bytes: an 8-byte name, a 4-byte value passed to
              // IbmToJava.convertHex, and a 4-byte spare; every entry is read even when it does
              // not match, so the stream stays aligned for the next one.
              while (NoEntries > 0) {
                ApplName = "";

                for (s = 0; s < 8; s++) {
                  CmdByte1 = input.readUnsignedByte();
                  ApplName = ApplName + Decode.BackEBCDIC(CmdByte1);
                }

                InWork = input.readInt();
                TotInWork = IbmToJava.convertHex(InWork);

                dblWork = (double) TotInWork;
                SpareFill = input.readInt();

                TimeNow = Localizer.getCurrentMediumLocalTime(locale);

                // strip trailing spaces
                String trimAppl = ApplName.trim();

                // plain number without grouping separators
                DecimalFormat NoCommas = new DecimalFormat("###########0");

                // if user entered a request
                if (servletLocaleBundle.compareTo(applicationToDo, trimAppl) == 0) {
                  // The stored value is formatted by NoCommas, without grouping separators, so
                  // Long.parseLong can read it back later; e.g. 1234567.0 is stored as "1234567",
                  // while the table shows the locale-grouped "1,234,567" in a US locale.
                  Appls[k] = trimAppl;
                  Times[k] = TimeNow;
                  Bytes[k] = NoCommas.format(dblWork);
                  applToDoBytes = Bytes[k];

                  // increment number of appls
                  k++;

                  // The current reading's row goes first in page, ahead of the history rows
                  // appended further down.
                  page.append("<tr><td><small>" + ApplName + "</small></td>");
                  page.append("<td align=right><small>" + numberFormatter.format(dblWork) + "</small></td>");

                  page.append("<td><small>" + TimeNow + "</small></td>");
                  page.append("</tr>");
                }

                NoEntries--;
              } // while
            }

            input.close();
            echoSocket.close();
          }

          catch (java.net.UnknownHostException e) {
            CErrors.unknownHostError(Errors, hostToDo, PortIn);
            gotError = true;
          } catch (java.io.IOException e) {
            CErrors.IOError(Errors, hostToDo, PortIn);
            gotError = true;
          } finally {
            if (echoSocket != null) {
              try { echoSocket.close(); } catch (java.io.IOException e) { }
            }
          }
        }

        // RealReports.BApplication records which application the stored history belongs to; when
        // the request names another one, the history is cleared and the count reset to "1", so
        // readings of two applications never mix.
        String ApplSaved = (String) session.getAttribute("RealReports.BApplication");

        if (ApplSaved == null) {
          ApplSaved = "";
        }

        // if first time for this application
        if (servletLocaleBundle.compareTo(applicationToDo, ApplSaved) != 0) {

          session.removeAttribute("RealReports.ApplBytes");
          session.removeAttribute("RealReports.ApplBytesLabelLast");

          String BCount = (String) session.getAttribute("RealReports.ApplBytesCount");

          int intBCount = 1;
          try {
            intBCount = Integer.parseInt(BCount);
          } catch (Exception e) {
          }

          // remove all information
          session.removeAttribute("RealReports.ApplBytesCount");

          // Clears history slots 1 through numPoints-1.
          for (int t = 1; t < numPoints; t++) {
            session.removeAttribute("RealReports.ApplBytesTime" + t);
            session.removeAttribute("RealReports.ApplBytesValue" + t);
          }

          session.setAttribute("RealReports.BApplication", applicationToDo);
          session.setAttribute("RealReports.ApplBytesCount", "1");
        }

        if (k > 0) {

          // capture the graph data in session for SelectedApplBytes

          String[] ValueLabel = null;

          ValueLabel = new String[2];
          // getTrendTotal receives the new value; it returns the legend in ValueLabel[0] and the
          // series data in ValueLabel[1], both passed to the graph later.
          GFunctions.getTrendTotal("4.0." + "SelectedApplBytes",
              "RealReports.ApplBytes", applToDoBytes, numPoints, session, ValueLabel);
          ApplByteOut[0] = ValueLabel[1];
          ApplNameLegend = ValueLabel[0];

          String BytesCount = (String) session.getAttribute("RealReports.ApplBytesCount");

          intByteCount = 1;
          try {
            intByteCount = Integer.parseInt(BytesCount);
          } catch (Exception e) {
          }

          int t;
          int End = 0;
          int v;

          /* start from the newest stored point */
          t = intByteCount - 1;

          /* if max reached then move values down */
          if (intByteCount > numPoints) {
            // Example with numPoints 20 and count 25: End is 5, slot 4 is removed, and the loop
            // lists slots 24 down to 6 (19 rows), which with the current row makes 20; the reading
            // is then stored in slot 25 and the count becomes 26. On the first reading the count
            // is 1, t starts at 0 and the loop does not run.
            End = intByteCount - numPoints;
            v = End - 1;

            /* remove the end value */
            session.removeAttribute("RealReports.ApplBytesTime" + v);
            session.removeAttribute("RealReports.ApplBytesValue" + v);
          }

          String BytesTime;
          String BytesValue;
          long BytesLong;

          while (t > End) {
            BytesTime = (String) session.getAttribute("RealReports.ApplBytesTime" + t);
            BytesValue = (String) session.getAttribute("RealReports.ApplBytesValue" + t);

            // Stored values were written through NoCommas, so parseLong accepts them, and
            // numberFormatter adds the locale's grouping again for display.
            BytesLong = Long.parseLong(BytesValue);

            page.append("<tr><td><small>" + escapeHtml(applicationToDo) + "</small></td>");
            page.append("<td align=right><small>" + numberFormatter.format(BytesLong) + "</small></td>");
            page.append("<td><small>" + BytesTime + "</small></td>");
            page.append("</tr>");
            t--;
          }

          page.append("</table>");

          // store bytes time and time in new position
          session.setAttribute("RealReports.ApplBytesTime" + intByteCount, TimeNow);
          session.setAttribute("RealReports.ApplBytesValue" + intByteCount, applToDoBytes);

          // increment count
          intByteCount++;
          BytesCount = Integer.toString(intByteCount);
          session.setAttribute("RealReports.ApplBytesCount", BytesCount);
        }

        if (servletLocaleBundle.compareTo(TimeRead, "") == 0) {
          TimeRead = TimeNow;
        }

        outBuffer.append("<HTML><HEAD>");
        outBuffer.append("<TITLE>"); // add title
        outBuffer.append(title);
        outBuffer.append("</TITLE></HEAD><BODY>");
        StringBuffer menu = new StringBuffer(500);
        // Menu.setupReports writes the navigation markup into menu, which is copied into outBuffer
        // and then cleared.
        Menu.setupReports(res, session, hostName, title, true, false, true, menu);
        outBuffer.append(menu);

        menu.setLength(0);
        menu = null;

        if (!GotData) {
          // Without data the collected rows are replaced by error markup built from Errors, with
          // code "592" and the context path.
          page = CErrors.formatError(Errors[0], Errors[1], "592", company);
        }

        if (GotData) {

          // write link info
          String refreshSetting = (String) resourceTable.get("off");

          if (servletLocaleBundle.compareTo("on", autoRefreshToDo) == 0) {
            refreshSetting = (String) resourceTable.get("on");
          }

          outBuffer.append("<center><table cellspacing=0 cellpadding=0 border=0><tr><td>");
          outBuffer.append("<b><small>" + (String) resourceTable.get("autoRefresh")
              + "&nbsp;" + refreshSetting + "</small></b></td>");
          outBuffer.append("<td width=100>&nbsp;</td>");
          outBuffer.append("<td><b><small>" + (String) resourceTable.get("refresh")
              + "&nbsp;" + refreshToDo + "&nbsp;"
              + (String) resourceTable.get("seconds") + "</small></b></td>");
          outBuffer.append("<td width=100>&nbsp;</td>");
          outBuffer.append("<td><b><small>" + (String) resourceTable.get("points") + ":&nbsp;"
              + numberFormatter.format(numPoints) + "</b></small></td>");
          outBuffer.append("<td width=100>&nbsp;</td>");
          outBuffer.append("<td width=100>&nbsp;</td>");

          // The link repeats this request with HostName and Application URL-encoded, and
          // res.encodeURL can add the session id when cookies are not in use.
          outBuffer.append("<td><a href="
              + res.encodeURL(
                  "ApplicationByteSelect?HostName=" + URLEncoder.encode(hostName, "UTF-8") + "&ReportType=Application" + "&Application="
                      + URLEncoder.encode(applicationToDo, "UTF-8"))
              + "><small>"
              + (String) resourceTable.get("refreshAsLink")
              + "</small></a></td></tr></table></center>");

          Object[] logoArg = { escapeHtml(applicationToDo) };
          String Logo = GFunctions.getLogo("4.0." + "SelectedApplBytes", MessageFormat
              .format((String) resourceTable.get("applicationByteSelectLogoTitle"), logoArg),
              session);
          outBuffer.append(Logo);

          String DefaultHeight = "300";
          String DefaultWidth = "700";
          String DefaultType = "Area";
          String DefaultFormat = "No";

          // The graph defaults are stored in session and also passed as arguments to
          // getMultSeriesGraph below.
          session.setAttribute("Graph-Height", DefaultHeight);
          session.setAttribute("Graph-Width", DefaultWidth);
          session.setAttribute("Graph-Type", DefaultType);
          session.setAttribute("Graph-Format", DefaultFormat);

          String[] SeriesNames = new String[1];

          SeriesNames[0] = (String) resourceTable.get("bytes");

          StringBuffer Page1 = new StringBuffer();

          // put out graph of application bytes
          if (intByteCount > numPoints) {
            // intByteCount has already moved past the newest slot, so count-1 readings exist,
            // capped at numPoints; e.g. after the first reading the count is 2, giving 1 point,
            // and after 25 readings it is 26, giving 20.
            k = numPoints;
          } else {
            k = intByteCount - 1;
          }

          Page1 = GFunctions.getMultSeriesGraph("4.0." + "SelectedApplBytes", k,
              ApplNameLegend, title, (String) resourceTable.get("noOfBytes"), SeriesNames,
              ApplByteOut, session, DefaultType, DefaultHeight, DefaultWidth, DefaultFormat, 1);
          outBuffer.append("<center><br>" + Page1 + "</center>");

          // write heading
          outBuffer.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
          // The heading cells go into outBuffer before page is appended, so they sit above the
          // rows; page itself closes the table.
          outBuffer.append("<th align=\"center\"><small>" + (String) resourceTable.get("name")
              + "</small></th>");
          outBuffer.append("<th align=\"center\"><small>"
              + (String) resourceTable.get("numberOfBytes") + "</small></th>");
          outBuffer.append("<th align=\"center\"><small>" + (String) resourceTable.get("time")
              + "</small></th>");
        }
        outBuffer.append(page + "</center>");
        outBuffer.append("</BODY></HTML>");

        // The finished page is kept in session as htmlBuffer and also written to the response.
        session.setAttribute("htmlBuffer", outBuffer);
        out.println(outBuffer);
        out.close();

      } else {
        // Reached when the host's session settings are missing or the user check returned true.
        res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=-5", company));
      }
    } else {
      res.sendRedirect("Logon");
    }
  }

  // escape request text before writing it into the HTML page
  private static String escapeHtml(String text) {
    // Each of the five characters is replaced by its entity and every other character is copied as
    // is, e.g. "A<B" becomes "A&lt;B"; text must not be null, since length() is called on it
    // first.
    StringBuffer escaped = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
      case '<':
        escaped.append("&lt;");
        break;
      case '>':
        escaped.append("&gt;");
        break;
      case '&':
        escaped.append("&amp;");
        break;
      case '"':
        escaped.append("&quot;");
        break;
      case '\'':
        escaped.append("&#39;");
        break;
      default:
        escaped.append(c);
      }
    }
    return escaped.toString();
  }
}
