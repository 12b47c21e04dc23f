/*
 * Serves an HTML page of live response-time statistics for the addresses a user picked, fetched
 * from a monitoring host over a TCP socket. doGet first sets up localized resources, the session
 * and the writer. It then reads the host's address, port and access values from session attributes
 * keyed by the HostName parameter and checks the user. Next it collects the Resource parameters,
 * sends a fixed binary request and parses the binary reply into table rows held in a buffer.
 * Finally it writes the title, menu, refresh controls and table, or an error page or a redirect
 * when a step fails.
 */
package com.melbedex.servlets.report;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.GFunctions;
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
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RealTimeReport extends HttpServlet implements SingleThreadModel {
   // Locale Support
   private ServletLocaleBundle servletLocaleBundle;
   /**
    * Passed to the ServletLocaleBundle constructor and later read by key for every localized
    * label, title and message on the page.
    */
   private Hashtable<String, String> resourceTable;

   // Session support
   private HttpSession session;

   // Response support
   private PrintWriter out;

   /**
    * Instance field rather than local, so each request resets it; true sends the request to a
    * redirect instead of the report.
    */
   private boolean abort;

   /**
    * Posts are handled exactly like gets.
    */
   public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
      doGet(req, res);
   }

   public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
      String company = null;
      String title = null;
      String hostName = null;
      String hostToDo = null;
      String portToDo = null;
      String Access = null;
      String resourceToDo = null;
      // Fallback only; it is replaced by the session's port string parsed as a short, so a port
      // above 32767 makes Short.parseShort throw NumberFormatException, which the
      // NullPointerException handler below does not catch.
      short PortIn = 5050;

      NumberFormat numberFormatter = null;
      boolean gotResourceToDo = false;

      // Any NullPointerException during setup sets abort, which ends in a redirect to Logon.
      try {
         // ///////////////////////////////////////////////////////////////////
         // Setup Resource Support
         // ///////////////////////////////////////////////////////////////////
         resourceTable = new Hashtable<String, String>();
         String[] resourceList = { "resources.com.melbedex.servlets.report.ReportServlet",
               "resources.com.melbedex.AutoRefresh" };
         servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, resourceList);

         // ///////////////////////////////////////////////////////////////////
         // Setup Session
         // ///////////////////////////////////////////////////////////////////
         session = servletLocaleBundle.getSession();
         out = servletLocaleBundle.getPrintWriter();
         // The context path is later handed to the error formatter and to filterURL when building
         // the error redirect.
         company = req.getContextPath();
         numberFormatter = NumberFormat.getNumberInstance(servletLocaleBundle.getLocale());
         abort = false;
      } catch (NullPointerException npe) {
         abort = true;
      }

      if (!abort) {
         hostName = (String) req.getParameter("HostName");

         try {
            // A missing session attribute makes toString throw NullPointerException, which sets
            // abort and leads to the reporterror redirect with ErrCode -5.
            hostToDo = (String) session.getAttribute(hostName + "-HostAddress").toString();
            portToDo = (String) session.getAttribute(hostName + "-Port").toString();
            PortIn = (Short.parseShort(portToDo));
            Access = (String) session.getAttribute(hostName + "-Access").toString();
         } catch (NullPointerException npe) {
            abort = true;
         }

         if (!abort) {
            // A true result from gotUserIdNew means the check failed and the request is aborted.
            abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
         }

         if (!abort) {
            boolean GotData = false;
            String autoRefreshToDo = "off";
            String refreshToDo = "0";
            boolean gotError = false;
            String[] Errors = new String[2];

            // Holds the selected addresses as dotted strings; at most 1200 fit, and the short
            // index t counts them.
            String[] Resources = new String[1200];
            short numResources = 0;

            StringBuffer page = new StringBuffer();
            String RefreshDate = "";
            String RefreshTime = "";

            Enumeration<?> values = req.getParameterNames();

            while (values.hasMoreElements()) {
               String name = (String) values.nextElement();

               if (servletLocaleBundle.compareTo(name, "Resource") == 0) {
                  boolean gotIt = false;
                  short t = 0;

                  // copy values until the index runs past the end
                  while (!gotIt) {
                     // The copy ends when indexing past the value array throws; with three values
                     // t stops at 3, so numResources is 3. More than 1200 values also stop the
                     // copy once the Resources array overflows.
                     try {
                        Resources[t] = req.getParameterValues(name)[t];
                        t++;
                     } catch (Exception e) {
                        gotIt = true;
                     }
                  }

                  numResources = t;
               }
            }

            // With nothing selected the socket step is skipped and GotData stays false, so the
            // formatted error page is shown.
            if (numResources == 0) {
               CErrors.noResourceChosen(Errors);
               gotError = true;
            }

            if (!gotError) {
               String ParmList[] = new String[4];
               // ParmList[0] holds the auto-refresh flag and ParmList[1] the interval in seconds;
               // the Refresh header makes the browser reload after that many seconds.
               GFunctions.getRefreshAddressOptions(ParmList, session, "4.0.Options");
               autoRefreshToDo = ParmList[0];
               refreshToDo = ParmList[1];

               if (autoRefreshToDo.compareTo("on") == 0) {
                  res.setHeader("Refresh", refreshToDo);
               }

               Socket echoSocket = null;
               InetAddress iAddr = null;
               InputStream datain = null;

               try {
                  iAddr = InetAddress.getByName(hostToDo);
                  echoSocket = new Socket(iAddr, PortIn);

                  OutputStream rawOut = echoSocket.getOutputStream();
                  InputStream rawIn = echoSocket.getInputStream();
                  BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
                  DataOutputStream dOut = new DataOutputStream(buffOut);
                  DataInputStream dIn = new DataInputStream(rawIn);

                  int PCode1 = 0xfe;
                  int PCode2 = 0xfe;
                  int PCode3 = 3;
                  int PCode4 = 17;
                  short CommandCode = 65;
                  String UserID = "12345678";
                  String Password = "12345678";
                  String Reserved = "1234567890123456";
                  short DataLength = 41;

                  // DataOutputStream writes each short big-endian and each writeBytes character as
                  // one low-order byte, so the request is 4 zero bytes, the port, the length, four
                  // code bytes, the command and 32 text bytes: 46 bytes in all.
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

                  // The output is buffered, so without this flush the request would stay in memory
                  // and readShort below would wait for a reply that never comes.
                  dOut.flush();

                  DataInputStream input = new DataInputStream(echoSocket.getInputStream());

                  // Only a return code of 0 goes on to skip a short and an int and read the entry
                  // count; any other code leaves NoEntries at 0 and reports that no resources are
                  // monitored.
                  short RC = input.readShort();
                  short DL = input.readShort();
                  int NoEntries = 0;

                  if (RC == 0) {
                     input.readShort();
                     input.readInt();

                     short NoEntriesIn = input.readShort();
                     NoEntries = NoEntriesIn;
                  }

                  if (NoEntries == 0) {
                     CErrors.noResourcesMonitored(Errors);
                     gotError = true;
                  }

                  int k = 0;
                  int s = 0;
                  int j = 0;
                  boolean doEntry = false;

                  if (NoEntries > 0) {
                     GotData = true;
                     k = 0;
                     int CmdByte1;

                     // date and time of the last refresh, EBCDIC encoded
                     for (s = 0; s < 10; s++) {
                        CmdByte1 = input.readUnsignedByte();
                        RefreshDate = RefreshDate + Decode.BackEBCDIC(CmdByte1);
                     }

                     for (s = 0; s < 8; s++) {
                        CmdByte1 = input.readUnsignedByte();
                        RefreshTime = RefreshTime + Decode.BackEBCDIC(CmdByte1);
                     }

                     // Each entry is four address bytes, a packet count, then six shorts per
                     // packet. Every field is read even for unselected addresses, so the stream
                     // stays aligned for the next entry.
                     while (NoEntries > 0) {
                        int AIn1 = input.readUnsignedByte();
                        int AIn2 = input.readUnsignedByte();
                        int AIn3 = input.readUnsignedByte();
                        int AIn4 = input.readUnsignedByte();

                        doEntry = false;

                        for (j = 0; j < numResources && !doEntry; j++) {
                           if (Resources[j].compareTo(AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4) == 0) {
                              doEntry = true;
                           }
                        }

                        // The count is read as a signed short, so a value above 32767 becomes
                        // negative and the packet loop reads nothing.
                        short NoPacketsIn = input.readShort();
                        int NoPackets = NoPacketsIn;

                        while (NoPackets > 0) {
                           short PktSizeIn = input.readShort();
                           int PktSize = PktSizeIn;

                           short MinRTIn = input.readShort();
                           int MinRT = MinRTIn;

                           short AvgRTIn = input.readShort();
                           int AvgRT = AvgRTIn;

                           short MaxRTIn = input.readShort();
                           int MaxRT = MaxRTIn;

                           short PktLossIn = input.readShort();
                           int PktLoss = PktLossIn;

                           short NumSamplesIn = input.readShort();
                           int NumSamples = NumSamplesIn;

                           if (doEntry) {
                              // The first matching address is kept for the page title.
                              if (!gotResourceToDo) {
                                 resourceToDo = AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4;
                                 gotResourceToDo = true;
                              }

                              page.append("<tr><td><small>" + AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4 + "</small></td>");
                              page.append("<td align=right><small>" + PktSize + "</small></td>");
                              page.append("<td align=right><small>" + numberFormatter.format(MinRT) + "</small></td>");
                              page.append("<td align=right><small>" + numberFormatter.format(AvgRT) + "</small></td>");
                              page.append("<td align=right><small>" + numberFormatter.format(MaxRT) + "</small></td>");
                              page.append("<td align=right><small>" + numberFormatter.format(PktLoss) + "</small></td>");
                              page.append("<td align=right><small>" + numberFormatter.format(NumSamples) + "</small></td>");
                              page.append("</tr>");
                              doEntry = true;
                           }

                           NoPackets--;
                        }

                        NoEntries--;
                        k++;

                        // A row of asterisks follows every selected entry, even one with zero
                        // packets, to separate address groups.
                        if (doEntry) {
                           page.append("<tr><td><small> * </small></td>");
                           page.append("<td><small> * </small></td>");
                           page.append("<td><small> * </small></td>");
                           page.append("<td><small> * </small></td>");
                           page.append("<td><small> * </small></td>");
                           page.append("<td><small> * </small></td>");
                           page.append("<td><small> * </small></td>");
                           page.append("</tr>");
                        }
                     }
                  }

                  // Only the closing tag goes into the buffer; the opening table and header cells
                  // are printed later, just before the buffer.
                  page.append("</table>");

                  input.close();
                  echoSocket.close();
               } catch (UnknownHostException e) {
                  CErrors.unknownHostError(Errors, hostToDo, PortIn);
                  gotError = true;
               } catch (IOException e) {
                  CErrors.IOError(Errors, hostToDo, PortIn);
                  gotError = true;
               } finally {
                  if (echoSocket != null) {
                     try { echoSocket.close(); } catch (IOException e) { }
                  }
               }
            }

            // The formatted title combines the localized report title with the first matched
            // address; without a match the plain title is used.
            if (resourceToDo != null) {
               String[] titleArgs = { (String) resourceTable.get("realTimeReportTitle"), resourceToDo };
               title = MessageFormat.format((String) resourceTable.get("customTitle2"), (Object[]) titleArgs);
            } else {
               title = (String) resourceTable.get("realTimeReportTitle");
            }

            out.println("<HTML><HEAD><TITLE>");
            out.println(title);
            out.println("</TITLE></HEAD><BODY>");

            StringBuffer menu = new StringBuffer(500);
            // Menu.setupReports fills the menu buffer, which is printed and then released.
            Menu.setupReports(res, session, hostName, title, true, false, false, menu);
            out.println(menu);

            menu.setLength(0);
            menu = null;

            // When no data was read, the buffered rows are replaced by an error page built from
            // the two message strings that CErrors stored in Errors.
            if (!GotData) {
               page = CErrors.formatError(Errors[0], Errors[1], "592", company);
            }

            if (GotData) {
               String refreshSetting = (String) resourceTable.get("off");

               // Shows the localized word for on or off depending on the auto-refresh flag from
               // the session options.
               if (servletLocaleBundle.compareTo("on", autoRefreshToDo) == 0) {
                  refreshSetting = (String) resourceTable.get("on");
               }

               out.println("<center><table cellspacing=0 cellpadding=0 border=0><tr><td>");
               out.println("<b><small>" + (String) resourceTable.get("autoRefresh") + "&nbsp;"
                     + refreshSetting + "</small></b></td>");
               out.println("<td width=50>&nbsp;</td>");

               out.println("<td><b><small>" + (String) resourceTable.get("refresh") + "&nbsp;" + refreshToDo
                     + "&nbsp;" + (String) resourceTable.get("seconds") + "</small></b></td>");
               out.println("<td width=50>&nbsp;</td>");

               String resOut = "";

               for (int t = 0; t < numResources; t++) {
                  resOut = resOut + "&Resource=" + URLEncoder.encode(Resources[t], "UTF-8");
               }

               out.println("<td width=50>&nbsp;</td>");
               // res.encodeURL can add the session id to the link when the session is not tracked
               // by cookie.
               out.println("<td><a href=" + res.encodeURL("RealTimeReport?HostName=" + URLEncoder.encode(hostName, "UTF-8") + "&ReportType=report")
                     + resOut + "><small>" + (String) resourceTable.get("refreshAsLink")
                     + "</small></a></td></tr></table></center>");

               // Opens the bordered results table whose rows and closing tag come from the page
               // buffer printed below.
               out.println("<center><br><table cellspacing=0 cellpadding=3 border=2>");

               out.println("<th><small>" + (String) resourceTable.get("address") + "</small></th>");
               out.println("<th><small>" + (String) resourceTable.get("packetSize") + "</small></th>");
               out.println("<th><small>" + (String) resourceTable.get("minRT") + "</small></th>");
               out.println("<th><small>" + (String) resourceTable.get("avgRT") + "</small></th>");
               out.println("<th><small>" + (String) resourceTable.get("maxRT") + "</small></th>");
               out.println("<th><small>" + (String) resourceTable.get("packetLoss") + "</small></th>");
               out.println("<th><small>" + (String) resourceTable.get("sampleSize") + "</small></th>");
            }

            out.println(page);
            out.println("</BODY></HTML>");
            // Closing the writer ends the response once the page is complete.
            out.close();
         } else {
            // Reached when a session attribute was missing or the user check failed.
            res.sendRedirect(CFunctions.filterURL(
                  "/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + -5, company));
         }
      } else {
         // Reached only when setup threw, with no page written.
         res.sendRedirect("Logon");
      }
   }
}
