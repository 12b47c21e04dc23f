/*
 * Builds a table of the clients reported by the host chosen on the report menu. doGet resolves
 * that host's address, port and access level from session attributes keyed by HostName and checks
 * the user with CFunctions.gotUserIdNew; doPost delegates to doGet. It then writes a fixed 46-byte
 * request over a socket and parses a reply of a date, a time, two counters and per-client records
 * holding an IPv4 address and byte counts in and out. Each record becomes a row whose links lead
 * to ClientDetails, ClientRoute and ClientPing. Refresh options set a Refresh header and a status
 * line above the table.
 */
package com.melbedex.servlets.report;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.GFunctions;
import com.melbedex.util.IbmToJava;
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
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Per-request state lives in instance fields, and SingleThreadModel has the container give an
 * instance at most one request at a time.
 */
public class ClientWork extends HttpServlet implements SingleThreadModel
{

/*  Generates a page with reported Client attached to a Net Manage TCP server  */
/*  for the system selected on the NetManage Menu page  */
private ServletLocaleBundle servletLocaleBundle;
private Hashtable resourceTable;
private HttpSession session;
private PrintWriter out;
private boolean abort;

 public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
   doGet(req, res);
 }

 public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
 {
   // Declare objects
   String company = null;
   String title = null;
   String hostName = null;
   String hostToDo = null;
   String portToDo = null;
   String Access   = null;
   short PortIn = 5050;
   NumberFormat numberFormatter = null;
   try
   {
      resourceTable = new Hashtable();
      String[] resourceList={"resources.com.melbedex.servlets.report.ReportServlet",
                             "resources.com.melbedex.AutoRefresh"};
      servletLocaleBundle = new ServletLocaleBundle(res, req,
                        resourceTable,resourceList);

      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();

      company = req.getContextPath();
      // Formats the byte counts with the request locale's grouping; for example, 1234567 prints as
      // 1,234,567 in an English locale.
      numberFormatter = (NumberFormat)NumberFormat.getNumberInstance(servletLocaleBundle.getLocale());
      abort = false;
   }

   catch(NullPointerException npe) { abort = true; }

   if (!abort)
   {
      // Form page title
      title = (String)resourceTable.get("clientWorkTitle");
      // This is set before any host checks, so it is stored even when the request later redirects.
      session.setAttribute("Servlet","ClientWork" );
      // Check to see if a hidden HostName field in the Request was received..
      try
      {
         // Calling toString makes a missing HostName throw NullPointerException, so that case
         // aborts just like a missing session attribute.
         hostName = ((ServletRequest)req).getParameter("HostName").toString();
         hostToDo = session.getAttribute(hostName+"-HostAddress").toString();
         portToDo = session.getAttribute(hostName+"-Port").toString();
         // A port above 32767 does not fit a short and makes parseShort throw
         // NumberFormatException, which this catch does not handle.
         PortIn   = Short.parseShort(portToDo);
         Access   = session.getAttribute(hostName+"-Access").toString();
      }
      catch(NullPointerException npe) { abort = true; }
      // A true result means stop; the redirect after the main block then sends the browser to the
      // report error page.
      if (!abort)
      	abort = CFunctions.gotUserIdNew(hostToDo, PortIn,
		session, req);
      if (!abort)
      {
         // These are defaults only; all four values are replaced from ParmList below.
         String autoRefreshToDo = "off";
         String wantUDP         = "on";
         String wantLoopback    = "on";
         String refreshToDo     = "0";
         String[] Errors = new String[2];
         boolean gotError = false; // initialize
         // ***********************************
         // Set auto-refresh off and on..
         String[] ParmList = new String[4]; //create return structure
         // Fills ParmList in a fixed order: auto-refresh flag, refresh interval, loopback filter,
         // UDP filter. When the flag is "on", the interval becomes the Refresh header, which has
         // to be set here before any body is printed.
         GFunctions.getRefreshAddressOptions(ParmList,session,"4.0.Options");
         autoRefreshToDo = ParmList[0];
         refreshToDo     = ParmList[1];
         wantLoopback    = ParmList[2];
         wantUDP         = ParmList[3];
         //*****************************************

         if(servletLocaleBundle.compareTo(autoRefreshToDo, "on") ==0)
            res.setHeader("Refresh", refreshToDo);

         // Holds only the table rows and closing tags; the table opening and headings go straight
         // to out later, and only when rows exist.
         StringBuffer page = new StringBuffer();
         // Set only when a row is actually appended, so absent or filtered-out entries leave it
         // false and lead to the error page.
         boolean GotData = false;
         String RefreshDate = "";
         String RefreshTime = "";

         // Set up to listen for response from server
         InputStream datain =  null;       // these are streams
         Socket echoSocket = null;
         InetAddress iAddr = null;

         // if no errors, continue with data transfer
         if(!gotError)
         {
            try
            {
               // Open a Socket to the server and request the client list
               iAddr = InetAddress.getByName(hostToDo);
               // Connects to the same host and port the session recorded for HostName.
               echoSocket = new Socket(iAddr, PortIn);

               OutputStream rawOut = echoSocket.getOutputStream();
               InputStream rawIn = echoSocket.getInputStream();

               BufferedOutputStream buffOut =
                  new BufferedOutputStream(rawOut);

               // Writes pass through a buffer, so nothing reaches the server until the flush after
               // the last field.
               DataOutputStream dOut = new DataOutputStream(buffOut);
               DataInputStream dIn = new DataInputStream(rawIn);

               int PCode1 = 254;
               int PCode2 = 254;
               int PCode3 = 3;
               int PCode4 = 17;
               short CommandCode = 68;
               String UserID = "12345678";
               String Password = "12345678";
               String Reserved = "1234567890123456";
               // Equals every byte written below: 4 offset, 2 port, 2 length, 4 protocol code, 2
               // command, 8 user, 8 password and 16 reserved, so 4+2+2+4+2+8+8+16 = 46.
               short DataLength = 46;

               // Header
               dOut.write(0);            // Offset
               dOut.write(0);            // Offset
               dOut.write(0);            // Offset
               dOut.write(0);            // Offset
               // DataOutputStream writes this and every other writeShort big-endian, high byte
               // first.
               dOut.writeShort(PortIn);  // Port number
               dOut.writeShort(DataLength);    // Data Length

               // Body - Protocol Code
               dOut.write(PCode1);
               dOut.write(PCode2);
               dOut.write(PCode3);
               dOut.write(PCode4);

               // Body - Command Code and data
               dOut.writeShort(CommandCode);       // Command code
               // writeBytes sends the low byte of each char, so these ASCII strings go out as
               // exactly 8, 8 and 16 bytes.
               dOut.writeBytes(UserID);    // UserId
               dOut.writeBytes(Password);  // Password
               dOut.writeBytes(Reserved);

               // Without this flush the request stays buffered here, and the read below would wait
               // on a request the server never got.
               dOut.flush();

               DataInputStream input = new DataInputStream(echoSocket.getInputStream());

               // Reads are big-endian, and a reply that ends early raises EOFException, an
               // IOException, which the handler below reports.
               short RC =  input.readShort(); // First two Bytes of input are a return code
               short ret = input.readShort(); // discard
               int  s   = 0;
               int  CmdByte1 =0;
               int NoEntries = 0;
               boolean doEntry = true;
               // With a non-zero RC the count is never read and NoEntries stays 0, so no rows are
               // built and the no-clients error page results.
               if(RC == 0)
               {
                  ret = input.readShort(); // Discard
                  int Ident = input.readInt(); // Discard
                  short NoEntriesIn = input.readShort();
                  NoEntries = (int)NoEntriesIn;
               }
               if (NoEntries > 0)
               {
                  // The date, as EBCDIC characters
                  for (s=0;s<10;s++)
                  {
                     // Each of the 10 bytes is read unsigned (0 to 255) and turned into one
                     // character by Decode.BackEBCDIC.
                     CmdByte1 = input.readUnsignedByte();
                     RefreshDate = RefreshDate + Decode.BackEBCDIC((int)CmdByte1);
                  } // for each byte represents a char
                  // The time, as EBCDIC characters
                  for (s=0;s<8;s++)
                  {
                     // The same decoding applies to the 8 time bytes.
                     CmdByte1 = input.readUnsignedByte();
                     RefreshTime = RefreshTime + Decode.BackEBCDIC((int)CmdByte1);
                  } // for

                  // These two ints sit between the time and the first record; reading them moves
                  // the stream to the records.
                  int MaxConns = input.readInt();
                  int ActConns = input.readInt();

                  int AIn1 = 0;
                  int AIn2 = 0;
                  int AIn3 = 0;
                  int AIn4 = 0;

                  int inBytes = 0;
                  int outBytes = 0;

                  float TotInBytes = 0;
                  double dblInBytes = 0;

                  float TotOutBytes = 0;
                  double dblOutBytes = 0;

                  // *********************
                  int accessNum = Integer.parseInt(Access);
                  //Begin Formatting Html code
                  // *********************
                  boolean grayOut = false;
                  // Each record is 12 bytes: four address octets, a 4-byte bytes-in value and a
                  // 4-byte bytes-out value. All NoEntries records are read, even filtered ones, so
                  // the stream stays aligned.
                  while(NoEntries > 0)
                  {
                     // Read the first 4 bytes of data
                     AIn1 = input.readUnsignedByte();
                     AIn2 = input.readUnsignedByte();
                     AIn3 = input.readUnsignedByte();
                     AIn4 = input.readUnsignedByte();
                     inBytes = input.readInt();
                     // IbmToJava.convertHex turns the raw int into a float, which is widened to
                     // double for NumberFormat.
                     TotInBytes = IbmToJava.convertHex(inBytes);
                     dblInBytes = TotInBytes;
                     outBytes = input.readInt();
                     TotOutBytes = IbmToJava.convertHex(outBytes);
                     dblOutBytes = TotOutBytes;
                     NoEntries--;
                     doEntry = true;

                     // *********************
                     // Set boolean for transparent client
                     if (AIn1 == 127 && AIn2 == 0 && AIn3 == 0 && AIn4 == 1)
                         grayOut = true;
                     if (AIn1 == 255 && AIn2 == 255 &&
                        AIn3 == 255 && AIn4 == 255)
                        grayOut = true;
                     if (AIn1 == 0 && AIn2 == 0 && AIn3 == 0 && AIn4 == 0)
                         grayOut = true;
                     // *********************

                     // Leave out loopback or UDP records when their option is "off"
                     // *********************************************
                     if( servletLocaleBundle.compareTo(wantLoopback, "off") == 0 )
                         if ( AIn1 == 127 && AIn2 == 0 && AIn3 == 0 && AIn4 == 1)
                             doEntry = false;
                     if( servletLocaleBundle.compareTo(wantUDP, "off") == 0  )
                         if (AIn1 == 255 && AIn2 == 255 &&
                            AIn3 == 255 && AIn4 == 255)
                            doEntry = false;

                     // *********************************************
                     if(doEntry)
                     {
                        // Handle Transparent Client - No link
                        if(grayOut)
                        {
                           // Grayed rows still show both byte counts, with the route and ping
                           // labels as plain text.
                           page.append("<tr>" +
                              "<td><small>"+AIn1+"."+AIn2+"."+AIn3+"."+AIn4+"</small></a></td>");
                           page.append("<td align=right><small>"+
                              numberFormatter.format(dblInBytes)+"</small></td>");
                           page.append("<td align=right><small>"+
                              numberFormatter.format(dblOutBytes)+"</small></td>");

                           page.append("<td><small>"+
                           (String)resourceTable.get("viewRoute")+"</small></td>");

                           page.append("<td><small>"+
                           (String)resourceTable.get("doPing")+"</small></td>");
                           page.append("</tr>");
                        }
                        else    // Create the links
                        {
                           // The address links to ClientDetails with its octets as A1 to A4 plus
                           // HostName; encodeURL can add the session id when cookies are not in
                           // use.
                           page.append("<tr>" +
                              "<td><a href="+
                              res.encodeURL("ClientDetails?HostName="+
                              hostName +
                              "&A1="+AIn1+
                              "&A2="+AIn2+
                              "&A3="+AIn3+
                              "&A4="+AIn4 +
                              ">"+"<small>"
                              +AIn1+"."+AIn2+"."+AIn3+"."+AIn4)
                              +"</small></a></td>");

                           page.append("<td align=right><small>"+
                              numberFormatter.format(dblInBytes)+"</small></td>");
                           page.append("<td align=right><small>"+
                              numberFormatter.format(dblOutBytes)+"</small></td>");

                           // ************************************
                           // Do not add a hot-link for access level 2
                           // ************************************
                           if(accessNum != 2)
                              page.append("<td><a href=" +
                                 res.encodeURL("ClientRoute?HostName=" +
                                 hostName +
                                 "&Address="+AIn1+"."+AIn2+"."+AIn3+"."+AIn4) +
                                 ">"+"<small>"
                                 +(String)resourceTable.get("viewRoute")
                                 +"</small></a></td>");

                           else
                              page.append("<td><small>"+
                              (String)resourceTable.get("viewRoute")
                              +"</small></td>");
                           if(accessNum != 2) // Do not add hot-link
                              page.append("<td><a href="+
                                 res.encodeURL("ClientPing?HostName=" +
                              hostName +
                              "&Address="+AIn1+"."+AIn2+"."+AIn3+"."+AIn4 ) +
                              ">"+"<small>"
                              +(String)resourceTable.get("doPing")+
                              "</small></a></td>");
                            else
                              page.append("<td><small>"+
                              (String)resourceTable.get("doPing")+"</small></td>");
                           page.append("</tr>");
                        }
                        // Only rows that pass the filters count, so a reply whose records are all
                        // filtered out still yields the error page.
                        GotData = true; // flag for display in table
                     }
                     // Without this reset, one grayed record would leave every later record
                     // without links.
                     grayOut = false; // Reset boolean
                  } // end while
               } // end of NoEntries > 0
               // This is appended even with no entries; when GotData is false, page is replaced by
               // the error block anyway.
               page.append("</table></center>");
               input.close();
               // On success the socket is closed here and again in finally; closing an already
               // closed socket has no effect.
               echoSocket.close();
            }  // end of try

            catch (UnknownHostException e)
            {
               // InetAddress.getByName could not resolve hostToDo; the message is built from that
               // host and port.
               CErrors.unknownHostError(Errors, hostToDo, PortIn);
               gotError = true;  // return gotError code
            }
            catch (IOException e)
            {
               // Covers refused connections and replies that fail or end partway through.
               CErrors.IOError(Errors, hostToDo, PortIn);
               gotError = true;  // return gotError code
            }
            finally
            {
               if (echoSocket != null)
               {
                  try { echoSocket.close(); } catch (IOException e) { }
               }
            }
         }    // end of if(!gotError)
         // Bundle the data into HTML for return
         out.println("<HTML><HEAD><TITLE>");
         out.println(title);
         out.println("</TITLE></HEAD><BODY>");
         StringBuffer menu = new StringBuffer( 500 );
         Menu.setupReports((res), session, hostName, title, true, false, false,  menu);  //format menu
         out.println(menu);                                                               // spit it all out
         menu.setLength(0);
         menu = null;
         // noClientsWithSessions is called whenever no row was built, including after a socket
         // error, and the error page below is formatted from Errors after that call.
         if(!GotData)
         {
            CErrors.noClientsWithSessions(Errors);
         }
         // If we have no data, create the error page
         if (!GotData)
            page =CErrors.formatError(
               Errors[0],
               Errors[1],
               "592",
               company);
         if(GotData)
         {
           // Shows the localized on or off word, chosen from the same autoRefreshToDo that decided
           // the Refresh header.
           String refreshSetting = (String)resourceTable.get("off");
           if(servletLocaleBundle.compareTo("on" , autoRefreshToDo) == 0)
              refreshSetting =  (String)resourceTable.get("on");
           out.println("<center><table cellspacing=0 cellpadding=0 border=0><tr><td>");
           out.println("<b><small>"+
              (String)resourceTable.get("autoRefresh")+"&nbsp;"+
              refreshSetting+"</small></b></td>");
           out.println("<td width=170>&nbsp;</td>");
           out.println("<td><b><small>"+(String)resourceTable.get("refresh")+"&nbsp;"+refreshToDo+"&nbsp;"+
              (String)resourceTable.get("seconds")+"</small></b></td>");
           out.println("<td width=170>&nbsp;</td>");
           // Requests this servlet again with the same HostName, rebuilding the page from a fresh
           // server reply.
           out.println("<td><a href="+
              res.encodeURL("ClientWork?HostName="+
              hostName+"&ReportType=Application")+
              "><small>"
              +(String)resourceTable.get("refreshAsLink")
              +"</small></a></td></tr></table></center>");
           // Opens the data table, whose rows and closing tags come from page printed after the
           // headings; the five headings match the five cells in each row.
           out.println("<center><br><br><table cellspacing=0 cellpadding=3 border=2>");
           out.println("<th align=\"center\"><small>"+
              (String)resourceTable.get("client")+
              "</th>");
           out.println("<th align=\"center\"><small>"+
              (String)resourceTable.get("bytesIn")+
              "</th>");
           out.println("<th align=\"center\"><small>"+
              (String)resourceTable.get("bytesOut")+
              "</th>");
           out.println("<th align=\"center\"><small>"+
              (String)resourceTable.get("routeInformation")+
              "</th>");
           out.println("<th align=\"center\"><small>"+
              (String)resourceTable.get("responseTime")+
              "</th>");
           // ************************************************************
        } /* end of if(GotData */
        // Prints either the rows with their closing tags or the formatted error block.
        out.println(page);
        out.println("</BODY></HTML>");
        out.close();
        // Returning here keeps the error redirect below from running after the response is closed.
        return;
      } // end of if (!abort) .. gotUserId
      // Reached when the host record is missing from the session or gotUserIdNew asked to stop;
      // ErrCode -5 and HostName are passed to reporterror.jsp.
      res.sendRedirect(CFunctions.filterURL(
          "/jsp/reporterror.jsp?HostName=" +
          hostName             +
          "&ErrCode=" +
          (short)-5, company));
   } // end of if (!abort)
   else
      res.sendRedirect("Logon");

}  // end of doGet
}
