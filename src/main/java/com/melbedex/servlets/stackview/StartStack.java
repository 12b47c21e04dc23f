/*
 * Serves an HTTP page that asks a remote host, over a raw TCP socket, for per-address-space usage
 * figures and shows them as an HTML table, as a set of one-shot graphs, or as trend graphs for one
 * address space, as chosen by the ReportType request parameter. doGet does all the work in one
 * pass. It sets up locale resources and the session, then reads the host's address, port and
 * access from session attributes keyed by the HostName parameter. It may fetch a name list through
 * DoNetstat and parse it with getNamesPorts, then writes a binary request and reads fixed-size
 * binary records back. Record values feed the table rows, comma-separated series strings for
 * GFunctions graph builders and session-held trend history, and the finished page is gathered in
 * outBuffer and written once.
 */
package com.melbedex.servlets.stackview;

import com.melbedex.services.protocol.DoNetstat;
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
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The fields are set near the start of each doGet call and read by DecodeAddressPosition and
 * DecodeLastSwap, so they carry one request's state; SingleThreadModel makes the container run
 * only one thread at a time in an instance's service method, which keeps concurrent requests from
 * overwriting each other's fields.
 */
public class StartStack extends HttpServlet implements SingleThreadModel {
    private ServletLocaleBundle servletLocaleBundle;
    private Hashtable resourceTable;
    private HttpSession session;
    private PrintWriter out;
    private StringBuffer outBuffer;
    private NumberFormat numberFormatter;
    /**
     * Set true when resource setup throws NullPointerException, or later when the host's session
     * attributes are missing or the user check fails; each stage tests it before going on.
     */
    private boolean abort;

   public void doPost(HttpServletRequest req, HttpServletResponse res)
       throws ServletException, IOException {

      // POST is handled exactly like GET, so form posts and plain links reach the same logic.
      doGet(req, res);
   }

   /**
    * Every path that gets past setup ends either by printing outBuffer or by a redirect: to Logon
    * when setup failed, and to the error JSP when the host lookup or user check failed. Failures
    * while talking to the host do not redirect; they set gotError and replace the report body with
    * a formatted error page.
    */
   public void doGet(HttpServletRequest req, HttpServletResponse res)
         throws ServletException, IOException {
      String company = null;
      String title = null;
      String hostName = null;
      String hostToDo = null;
      String portToDo = null;
      String Access = null;
      String encoding = null;
      // Default port, overwritten from the session value for the chosen host before any socket
      // use; it is handled as a Java short both when parsed and when written with writeShort.
      short PortIn = 5050;
      outBuffer = new StringBuffer();
      try {
          resourceTable = new Hashtable();
          // Three resource bundles are merged into resourceTable; the title, on/off labels, column
          // headers and decode texts used later all come from this table.
          String[] resourceList = {"resources.com.melbedex.servlets.stackview.StartStack","resources.com.melbedex.AutoRefresh","Images"};
          servletLocaleBundle = new ServletLocaleBundle(res,req,resourceTable, resourceList);
          numberFormatter = NumberFormat.getNumberInstance(servletLocaleBundle.getLocale());
          session = servletLocaleBundle.getSession();
          out = servletLocaleBundle.getPrintWriter();
          company = req.getContextPath();
          abort = false;
      } catch (NullPointerException npe) {
          // A NullPointerException anywhere in setup leaves abort true, which skips all work and
          // sends the browser to Logon at the end.
          abort = true;
      }
      if (! abort) {
          title = (String) resourceTable.get("title");
          session.setAttribute("Servlet","StartStack");
          // HostName selects whose settings are read; the session keys are the host name followed
          // by suffixes such as -HostAddress, -Port and -Access.
          hostName = ((ServletRequest) req).getParameter("HostName");
          encoding = session.getAttribute("encoding").toString();
          try {
              // A missing attribute makes toString throw NullPointerException, which sets abort
              // and leads to the redirect to the error page with code -5.
              hostToDo = session.getAttribute(hostName+"-HostAddress").toString();
              portToDo = session.getAttribute(hostName+"-Port").toString();
              PortIn = Short.parseShort(portToDo);
              Access = session.getAttribute(hostName+"-Access").toString();
          } catch (NullPointerException npe) {
              abort = true;
          }
          //Set up information needed for TCP/IP connection.
          if (! abort) {
              // gotUserIdNew returns the new abort flag, so true here stops the request before any
              // socket is opened.
              abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session,req);
          }
          if (! abort) {

            //Variable declarations
            int r = 0;
            int s = 0;
            int k = 0;
            int t = 0;
           // Defaults used when neither the request nor the saved options say otherwise: a tabular
           // report, auto refresh off, and the InUse configuration that fetches names from the
           // host first.
           String reportType = "report";
           String autoRefreshToDo = "off";
           String refreshToDo = "";
           String configureToDo = "InUse";
           String aSpaceToDo = null;
           StringBuffer page = new StringBuffer();
           // Errors[0] and Errors[1] are filled by the CErrors helpers and DoNetstat and later
           // passed to CErrors.formatError as its first two arguments.
           String[] Errors = new String[2];
           //Stores error information from this Servlet or from helpers called.
           Socket echoSocket = null;
           InetAddress iAddr = null;
           InputStream datain = null;

           String SRBOut = "";
           String TCBOut = "";
           String EXCPOut = "";
           String FramesOut = "";
           String IOOut = "";
           String blanks = "        ";
           String AddressLegend = "";
           long maxTCB = 0;
           long maxSRB = 0;
           long maxEXCP = 0;
           long maxFrames = 0;
           long maxIO = 0;
           String SRBSave = "0";
           String TCBSave = "0";
           String EXCPSave = "0";
           String FramesSave = "0";
           String IOSave = "0";
           int intNumSRB = 0;
           int intNumIO = 0;
           int intNumEXCP = 0;
           int intNumFrames = 0;

           short numAddress = 0;
           // Parallel arrays filled by getNamesPorts: Names[i] is an address space name and
           // Ports[i] its port text; the same index i orders the names sent and labels the
           // returned rows.
           String[] Names = new String[1000];
           String[] Ports = new String[1000];
           String strSRBLabel = "";
           String strIOLabel = "";
           String strEXCPLabel= "";
           String strFramesLabel = "";

           String strTCB = "";
           String strSRB = "";
           String strIO = "";
           String strEXCP = "";
           String strFrames = "";
           String AddressToDo = "";
           String EXCPImage1 = "";
           String IOImage1 = "";
           String FramesImage1 = "";
           boolean gotError = false;
           boolean doChangeGraph = false;

           String BaseOptions = "";

           String strTmp = "";

           // Parameter names are matched through servletLocaleBundle.compareTo; only the first
           // value of each matching parameter is used, and any other parameter is ignored.
           Enumeration values = ((ServletRequest) req).getParameterNames();

           while (values.hasMoreElements()) {
              String name = (String) values.nextElement();
              if (servletLocaleBundle.compareTo(name, "ReportType") == 0) {
                 reportType = ((ServletRequest) req).getParameterValues(name)[0];
              } else if (servletLocaleBundle.compareTo(name, "AutoRefresh") == 0) {
                  autoRefreshToDo = ((ServletRequest) req).getParameterValues(name)[0];
              } else if (servletLocaleBundle.compareTo(name, "Refresh") == 0) {
                  refreshToDo = ((ServletRequest) req).getParameterValues(name)[0];
              } else if (servletLocaleBundle.compareTo(name, "ASpace") == 0) {
                  aSpaceToDo = ((ServletRequest) req).getParameterValues(name)[0];
              }
           }

           if (! gotError) {
              // Saved options take priority over the request: an AutoRefresh option replaces the
              // request's setting, and only then is RefreshTime read from the options; Configure
              // is read whether or not AutoRefresh was present. A null option string leaves all
              // request values as they were.
              BaseOptions = GFunctions.getGraphOption("2.2.Options",session,"",false);

              if (BaseOptions != null) {
                  strTmp = GFunctions.decodeGraphCookie("AutoRefresh=", BaseOptions);

                  if (strTmp.length() > 0) {
                     autoRefreshToDo = strTmp;

                     strTmp = GFunctions.decodeGraphCookie("RefreshTime=", BaseOptions);
                     if (strTmp.length() > 0) {
                       refreshToDo = strTmp;
                     }
                  }
                  strTmp = GFunctions.decodeGraphCookie("Configure=", BaseOptions);
                  if (strTmp.length() > 0) {
                     configureToDo = strTmp;
                  }
               }
               if (servletLocaleBundle.compareTo(autoRefreshToDo,"on") == 0) {
                  // The header value is refreshToDo as given, which is an empty string when
                  // neither the request nor the options supplied one.
                  res.setHeader("Refresh", refreshToDo);
               }
            }

            boolean DoPredefined = true;

            if (! gotError) {
              //TCP socket "send" to obtain the Stack information.
              if (servletLocaleBundle.compareTo(configureToDo, "InUse") == 0) {
                 // Only the configuration value InUse sends an explicit name list; any other value
                 // keeps DoPredefined true and the host is asked with subcommand 1 and no names.
                 DoPredefined = false;
              }
              if (! DoPredefined) {
                 //Connect to get names to look at
                 //in AS conversation
                 StringBuffer SocketPage = new StringBuffer();
                 // The host's text reply is collected in SocketPage and parsed by getNamesPorts;
                 // the returned count is narrowed to a short because it is sent with writeShort.
                 gotError = DoNetstat.getFromHost(hostToDo, PortIn, "Netstat Sockets", SocketPage, Errors);
                 String SockString = new String(SocketPage);
                 int numASpaces = getNamesPorts(Names, Ports, SockString);
                 numAddress = (short) numASpaces;
              }
              try {
                 iAddr = InetAddress.getByName(hostToDo);
                 // A new socket is opened for each request and is closed again in the finally
                 // block below.
                 echoSocket = new Socket(iAddr, PortIn);

                    OutputStream rawOut = echoSocket.getOutputStream();
                    InputStream rawIn = echoSocket.getInputStream();

                    BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
                    DataOutputStream dOut = new DataOutputStream(buffOut);

                    DataInputStream dInTest = new DataInputStream(rawIn);

                    //Writing of information to Socket (conversation)
                    int PCode1 = 254;
                    int PCode2 = 254;
                    int PCode3 = 3;
                    int PCode4 = 17;
                    short CommandCode = 19;
                    String UserID = "12345678";
                    String Password = "12345678";
                    String Reserved = "1234567890123456";
                    short SubCommand = 2;
                    // DataLength counts every byte of the request, header included: the 14 header
                    // bytes plus 8 user ID, 8 password, 16 reserved and 2 subcommand bytes give 48
                    // in predefined mode, and the name list adds a 2-byte count plus 8 bytes per
                    // name, so three names give 50 + 24 = 74.
                    int DataTemp = 50 + (8 * numAddress);
                    if (DoPredefined == true) {
                       SubCommand = 1;
                       DataTemp = 48;
                    }
                    short DataLength = (short) DataTemp;

                    //4 leading zero bytes
                       dOut.write(0);
                       dOut.write(0);
                       dOut.write(0);
                       dOut.write(0);

                    //Port number
                       dOut.writeShort(PortIn);
                    //The Data Length (Half of word - assembler short)
                       dOut.writeShort(DataLength);
                       dOut.write(PCode1);
                       dOut.write(PCode2);
                       dOut.write(PCode3);
                       dOut.write(PCode4);
                    //2 bytes
                    //Command Type
                       dOut.writeShort(CommandCode);
                    //End Assembler Header
                    //writes out the following information:
                    //8 bytes of User ID
                       dOut.writeBytes(UserID);
                    //8 bytes of Password
                       dOut.writeBytes(Password);
                       //Reserved space
                       dOut.writeBytes(Reserved);
                       //Sub command
                       //2 bytes
                       dOut.writeShort(SubCommand);

                       if (! DoPredefined) {
                          //Number of Address spaces
                          //2 Bytes
                          dOut.writeShort(numAddress);

                          // CmdOut carries one converted character at a time;
                          // DataOutputStream.write(int) sends only its low eight bits.
                          int CmdOut = 0;
                          for (k=0;k < numAddress; k++) {
                             // Each name is sent as exactly eight bytes: characters past the
                             // eighth are dropped and shorter names are padded with converted
                             // spaces, so a three-letter name goes out as its three letters plus
                             // five spaces.
                             for (t = 0;t < 8; t++) {
                                //Write out the Address space name
                                if (t < Names[k].length()) {
                                   CmdOut = Decode.createEBCDIC(Names[k].substring(t,t+1));
                                } else {
                                   CmdOut = Decode.createEBCDIC(" ");
                                }
                                dOut.write(CmdOut);
                             }
                          }
                       }

                       // The DataOutputStream sits on a BufferedOutputStream, so without this
                       // flush the request could stay in the buffer and the read below would wait
                       // for a reply that the host never sends.
                       dOut.flush();

              // A new DataInputStream over the same socket input stream reads the reply.
              DataInputStream input = new DataInputStream(echoSocket.getInputStream());
                       // The reply opens with a return code and a short that is read and
                       // discarded; the count fields follow only when the return code is zero.
                       short RC = input.readShort();
                       input.readShort();
                       int NoEntries = 0;
                       if (RC == 0) {
                          // NoDataSets and InTotalRecvd are read only to reach the entry count and
                          // are not used further.
                          short NoDataSets = input.readShort();
                          int InTotalRecvd = input.readInt();
                          short NoEntriesIn = input.readShort();
                          NoEntries = (int) NoEntriesIn;
                       }
                       // A nonzero return code leaves NoEntries at 0 and is reported the same way
                       // as an empty reply, through noDataFoundForHost.
                       if (NoEntries == 0) {
                          CErrors.noDataFoundForHost(Errors);
                          gotError = true;
                       }
                       if (NoEntries > 0) {
                          // k was left at the name count by the writing loop, so it is reset here;
                          // after the loop it equals the number of records read, which the graph
                          // calls and the large-layout size check use.
                          k = 0;
                          //Loop for number of entries returned
                      while (NoEntries > 0) {
                          // Each record has a fixed 56-byte layout: 8 name, five 4-byte counters
                          // (TCB, SRB, EXCP, hiperspace, I/O), three 2-byte shorts, 2 position, 2
                          // last swap, 1 dispatch, 1 skipped, 4 real frames and 12 reserved. Every
                          // field must be read in order even when unused, or all later records
                          // would be read from the wrong offset.
                          page.append("<tr><td>");
                             AddressToDo = "";

                             //Address Space  - 8 bytes EBCDIC
                             int CmdByte1 = 0;
                             for (s = 0;s < 8;s++) {
                                CmdByte1 = input.readUnsignedByte();
                                // Each byte is converted back through Decode.BackEBCDIC and
                                // appended, giving an eight-character name that may end in
                                // padding.
                                AddressToDo = AddressToDo + Decode.BackEBCDIC(CmdByte1);
                             }

                             //Trim version
                             AddressToDo = AddressToDo.trim();

                         //TCB time - 4 bytes
                         int InTCB = input.readInt();
                             // The raw counter is widened to long and formatted by
                             // CFunctions.getSeconds for display; the unformatted int in InTCB is
                             // what goes into the save and series strings.
                             long TCBTime = (long) InTCB;
                             String TCBString = CFunctions.getSeconds(TCBTime);


                         //SRB time - 4 bytes
                         int InSRB = input.readInt();
                             long SRBTime = (long) InSRB;
                             String SRBString = CFunctions.getSeconds(SRBTime);

                            //Excps 4 bytes
                            int Excps = input.readInt();
                            //Hipersp 4 bytes
                            int Hipersp = input.readInt();

                        //io time - 4 bytes
                            int InIO = input.readInt();
                            long IOTime = (long) InIO;
                            String IOString = CFunctions.getSeconds(IOTime);


                            //Perf Group
                            short PerfGroup = input.readShort();
                            //Domain
                            short Domain = input.readShort();
                            //ASID
                            short ASID = input.readShort();

                            //Address space position - 2 bytes
                            //in EBCDIC
                            CmdByte1 = input.readUnsignedByte();
                            // The two position characters are joined before lookup, so
                            // DecodeAddressPosition receives codes such as IN or >>.
                            String AsPosition = Decode.BackEBCDIC(CmdByte1);
                            CmdByte1 = input.readUnsignedByte();
                        String Str1 = Decode.BackEBCDIC(CmdByte1);
                        AsPosition = AsPosition + Str1;
                        String AsPositionPrt = DecodeAddressPosition(AsPosition);

                        //Last swap reason - 2 bytes
                            //in EBCDIC
                            CmdByte1 = input.readUnsignedByte();
                            String LastSwap = Decode.BackEBCDIC(CmdByte1);
                            CmdByte1 = input.readUnsignedByte();
                        Str1 = Decode.BackEBCDIC(CmdByte1);
                        LastSwap = LastSwap + Str1;
                        // Two spaces, meaning no last swap, show as a dash; an unrecognised pair
                        // shows the unknown text.
                        String LastSwapPrt = DecodeLastSwap(LastSwap);

                        //Dispatch - 1 byte
                        int Dispatch = input.readUnsignedByte();

                        //1 byte skipped
                            CmdByte1 = input.readUnsignedByte();

                        //Real frames - 4 bytes
                            int RealFrames = input.readInt();

                        //Reserved 12 bytes
                            int InRes1 = input.readUnsignedByte();
                            // These eleven reads finish the 12 reserved bytes begun on the line
                            // above; the values are discarded.
                            InRes1 = input.readUnsignedByte();
                            InRes1 = input.readUnsignedByte();
                            InRes1 = input.readUnsignedByte();
                            InRes1 = input.readUnsignedByte();
                            InRes1 = input.readUnsignedByte();
                            InRes1 = input.readUnsignedByte();
                            InRes1 = input.readUnsignedByte();
                            InRes1 = input.readUnsignedByte();
                            InRes1 = input.readUnsignedByte();
                            InRes1 = input.readUnsignedByte();
                            InRes1 = input.readUnsignedByte();
                             //Number of entries returned
                            NoEntries--;
                            // k now equals the 1-based position of this record, which the report
                            // row uses as k-1 to pick the matching port string.
                            k = k + 1;

                             // In report mode the first cell is a small form that reloads this
                             // servlet as a trend graph for this address space, passing HostName
                             // and the trimmed name as hidden fields; page itself is printed only
                             // in report mode or when it is replaced by an error page.
                             if (servletLocaleBundle.compareTo(reportType,"report") == 0) {
                                 //Address Space
                                 page.append("<form action=" + res.encodeURL(company + "/servlet/StartStack") + " method=get>"  +
                                             "<INPUT TYPE=Hidden Name=HostName VALUE=" + hostName +">" +
                                             "<INPUT TYPE=Hidden Name=ReportType VALUE=TrendGraph>" +
                                             "<INPUT TYPE=Hidden Name=ASpace VALUE=" + AddressToDo + ">" +
                                             "<INPUT TYPE=\"image\" "  +
                                             " SRC=" + company + "/images/statsicon.gif " +
                                             "border=\"0\">" +
                                             "</form>" +
                                "</td><td><font size=2>" + AddressToDo + "</td>");
                                 if (! DoPredefined) {
                                    // The port column is present only when names were sent, and
                                    // record k is paired with Ports[k-1], so rows line up with
                                    // ports only when the host returns records in the order the
                                    // names were sent.
                                    page.append("<td align=right><font size=2>" + Ports[k-1] + "</font></td>");
                                 }
                                 // Counts go through numberFormatter for locale grouping, time
                                 // values show the getSeconds text, and the position and swap
                                 // columns show their resource text.
                                 page.append("<td align=right><font size=2>" + TCBString +
                                     "</font></td>" +
                                     "<td align=right><font size=2>" + SRBString +
                                     "</font></td>" +
                                     "<td align=right><font size=2>" + numberFormatter.format(Excps) +
                                     "</font></td>" +
                                     "<td align=right><font size=2>" + IOString +
                                     "</font></td>" +
                                     "<td align=right><font size=2>" + numberFormatter.format(RealFrames) +
                                     "</font></td>" +
                                     "<td><font size=2>" + AsPositionPrt +
                                     "</font></td>" +
                                     "<td><font size=2>" + LastSwapPrt +
                                     "</font></td>" +
                                     "<td align=right><font size=2>" + Hipersp +
                                     "</font></td>" +
                                     "<td align=right><font size=2>" + PerfGroup +
                                     "</font></td>" +
                                     "<td align=right><font size=2>" + Domain +
                                     "</font></td>" +
                                     "<td align=right><font size=2>" + ASID +
                                     "</font></td>" +
                                     "<td align=right><font size=2>" + Dispatch  +
                                     "</font></td>");
                             }

                             // r counts records like k but is used only to tell the first record
                             // from the rest.
                             r++;
                             //Save the actual information for the next connect
                             //and session information
                             if ((servletLocaleBundle.compareTo(reportType,"TrendGraph") == 0) &&
                                 (servletLocaleBundle.compareTo(aSpaceToDo,AddressToDo) == 0)) {
                                 // Only the record whose name equals the ASpace parameter in
                                 // TrendGraph mode sets these; otherwise each stays "0" and that
                                 // zero is what is passed to getTrendValue.
                                 SRBSave = Integer.toString(InSRB);
                                 TCBSave = Integer.toString(InTCB);
                                 EXCPSave = Integer.toString(Excps);
                                 FramesSave = Integer.toString(RealFrames);
                                 IOSave = Integer.toString(InIO);
                             }

                             //If this is either the graph all feature, or the graph one feature
                             if (r == 1) {
                                // The first record starts each series string without a comma and
                                // later records append a comma and the value, so TCB values 120
                                // and 45 give "120,45", while names A and B give the legend "A, B"
                                // with a space after the comma.
                                SRBOut = Integer.toString(InSRB);
                                TCBOut = Integer.toString(InTCB);
                                EXCPOut = Integer.toString(Excps);
                                FramesOut = Integer.toString(RealFrames);
                                IOOut = Integer.toString(InIO);
                                AddressLegend = AddressToDo;

                                if (TCBTime > maxTCB) {
                                   maxTCB = TCBTime;
                                }
                                if (SRBTime > maxSRB) {
                                   maxSRB = SRBTime;
                                }
                                if (Excps > maxEXCP) {
                                   maxEXCP = (long) Excps;
                                }
                                if (RealFrames > maxFrames) {
                                   maxFrames = (long) RealFrames;
                                }
                                if (IOTime > maxIO) {
                                   maxIO = IOTime;
                                }
                             } else {
                                TCBOut = TCBOut + "," + TCBTime;
                                SRBOut = SRBOut + "," + SRBTime;
                                EXCPOut = EXCPOut + "," + Excps;
                                FramesOut = FramesOut + "," + RealFrames;
                                IOOut = IOOut + "," + IOTime;
                                AddressLegend = AddressLegend + ", " + AddressToDo;

                                if (TCBTime > maxTCB) {
                                   maxTCB = TCBTime;
                                }
                                if (SRBTime > maxSRB) {
                                   maxSRB = SRBTime;
                                }
                                if (Excps > maxEXCP) {
                                   maxEXCP = (long) Excps;
                                }
                                if (RealFrames > maxFrames) {
                                   maxFrames = (long) RealFrames;
                                }
                                if (IOTime > maxIO) {
                                   maxIO = IOTime;
                                }
                            }
                             if (servletLocaleBundle.compareTo(reportType,"report") == 0) {
                                page.append("</tr>");
                             }
                         //kick back up to the top and do the whole thing over again
                          } //End of data set loop

                          //Close the table
                          if (servletLocaleBundle.compareTo(reportType,"report") == 0) {
                             // The opening table tag and header cells are written into outBuffer
                             // later, just before page is appended.
                             page.append("</table>");
                          }
                       }

                       input.close();
                       echoSocket.close();
                   } catch (UnknownHostException e) {
                       // Both failure kinds fill Errors and set gotError; the request still
                       // completes and shows the formatted error instead of data. A reply that
                       // ends early raises EOFException, an IOException, and lands in the second
                       // handler.
                       CErrors.unknownHostError(Errors, hostToDo, PortIn);
                       gotError = true;
                   } catch (IOException e) {
                       CErrors.IOError(Errors, hostToDo, PortIn);
                       gotError = true;
                   } finally {
                       // Socket.close on an already closed socket has no effect, so this close
                       // after the normal path's close does not raise an error.
                       if (echoSocket != null) {
                           try { echoSocket.close(); } catch (IOException e) { }
                       }
                  }
              }

              if (! gotError) {
                 //Setup when to remove the information from the session
                 //if it is older than the background task cycles.

                 //set up the parameters to look for
                 String[] ParmList = null;
                 // Three session keys per metric for five metrics give 15 slots; numParms ends at
                 // 15 and tells checkRemoveOldTrend how many entries to use.
                 ParmList = new String[15 * 1];
                 int tempCtr = 0;

                 ParmList[tempCtr] = "Stack.TCB";
                 tempCtr++;
                 ParmList[tempCtr] = "Stack.TCBLast";
                 tempCtr++;
                 ParmList[tempCtr] = "Stack.TCBLabelLast";
                 tempCtr++;

                 ParmList[tempCtr] = "Stack.SRB";
                 tempCtr++;
                 ParmList[tempCtr] = "Stack.SRBLast";
                 tempCtr++;
                 ParmList[tempCtr] = "Stack.SRBLabelLast";
                 tempCtr++;

                 ParmList[tempCtr] = "Stack.EXCP";
                 tempCtr++;
                 ParmList[tempCtr] = "Stack.EXCPLast";
                 tempCtr++;
                 ParmList[tempCtr] = "Stack.EXCPLabelLast";
                 tempCtr++;

                 ParmList[tempCtr] = "Stack.IO";
                 tempCtr++;
                 ParmList[tempCtr] = "Stack.IOLast";
                 tempCtr++;
                 ParmList[tempCtr] = "Stack.IOLabelLast";
                 tempCtr++;

                 ParmList[tempCtr] = "Stack.Frames";
                 tempCtr++;
                 ParmList[tempCtr] = "Stack.FramesLast";
                 tempCtr++;
                 ParmList[tempCtr] = "Stack.FramesLabelLast";
                 tempCtr++;

                 int numParms = tempCtr;

                 // The second argument joins host and address space with a dot, so host H and
                 // space A give H.A.
                 GFunctions.checkRemoveOldTrend("Stack.ASpace", hostName + "." + aSpaceToDo, ParmList, numParms, session);

                 String[] ValueLabel = null;
                 ValueLabel = new String[2];
                 // doChangeGraph is true only for TrendGraph requests and is passed unchanged to
                 // every getTrendValue call below.
                 if (servletLocaleBundle.compareTo(reportType,"TrendGraph") == 0) {
                    doChangeGraph = true;
                 }
                 // ValueLabel is shared by all five calls, so each call's label and value strings
                 // are copied out before the next call overwrites them; for TCB only the values
                 // are kept, and the CPU graph takes its labels and count from the SRB call.
                 GFunctions.getTrendValue("2.1.CPUTime","Stack.TCB",TCBSave,session,ValueLabel, doChangeGraph);
                 strTCB = ValueLabel[1];
                 //all the following trends have the same exact labels as tcb, but just in case
                 //we'll get the labels too.  This also allows us to give feedback to the user
                 //on how many entries are in each graph.
                 intNumSRB = GFunctions.getTrendValue("2.1.CPUTime","Stack.SRB",SRBSave,session,ValueLabel, doChangeGraph);
                 strSRBLabel = ValueLabel[0];
                 strSRB = ValueLabel[1];

                 intNumIO = GFunctions.getTrendValue("2.1.IO","Stack.IO",IOSave,session,ValueLabel, doChangeGraph);
                 strIOLabel = ValueLabel[0];
                 strIO = ValueLabel[1];

                 intNumEXCP = GFunctions.getTrendValue("2.1.EXCPs","Stack.EXCP",EXCPSave,session,ValueLabel, doChangeGraph);
                 strEXCPLabel = ValueLabel[0];
                 strEXCP = ValueLabel[1];

                 intNumFrames = GFunctions.getTrendValue("2.1.Frames","Stack.Frames",FramesSave,session,ValueLabel, doChangeGraph);
                 strFramesLabel = ValueLabel[0];
                 strFrames = ValueLabel[1];
              }

            //Load in the error page
            if (gotError) {
                // On error, page is replaced by the formatted error, so a partly read reply shows
                // only the error and none of the rows gathered before it.
                page = CErrors.formatError(Errors[0], Errors[1], "592", company);
            }
            //This array contains the hidden graphs.
            String[] Hidden = null;
            int NumHidden = 0;
            Hidden = new String[100];
            // Hidden graph ids are needed only by the graph modes; in report mode NumHidden stays
            // 0.
            if (servletLocaleBundle.compareTo(reportType,"report") != 0) {
               NumHidden = GFunctions.getAllHiddenReports("2.0", session, Hidden);
            }

            outBuffer.append("<HTML><HEAD><TITLE>");
            outBuffer.append(title);
            outBuffer.append("</TITLE></HEAD><BODY>");
            String getTime = "";
            if (! gotError) {
                getTime = CFunctions.getCurrentTime();
            }

            String optionType = "";
            String Mon = null;
            // The menu is told the page type, report, trend or base, or an empty string for any
            // other ReportType; only the trend type also gets the monitoring caption with the
            // escaped address space name.
            if (servletLocaleBundle.compareTo(reportType, "report") == 0) {
                optionType = "report";
            }
            if (servletLocaleBundle.compareTo(reportType, "TrendGraph") == 0) {
                optionType = "trend";
                Mon = (String) resourceTable.get("monitoring") + " " + escapeHtml(aSpaceToDo);
            }
            if (servletLocaleBundle.compareTo(reportType, "Graph") == 0) {
                optionType = "base";
            }
              StringBuffer menu = new StringBuffer(500);
              // Menu.setupStackView fills the temporary buffer, which is copied into outBuffer and
              // then dropped.
              Menu.setupStackView(res,session,hostName,title,optionType,Mon,menu);
              outBuffer.append(menu);
              menu.setLength(0);
              menu = null;

           if (! gotError) {
              // The status bar, shown only without an error, shows the on or off label for the
              // auto refresh setting in effect after saved options were applied.
              String refreshSetting = (String) resourceTable.get("off");
              if (servletLocaleBundle.compareTo("on", autoRefreshToDo) == 0) {
                 refreshSetting = (String) resourceTable.get("on");
              }
              outBuffer.append("<center><table cellspacing=0 cellpadding=0 border=0><tr><td>");
              //Make the refresh setting bold
              outBuffer.append("<b><font size=2>" + (String) resourceTable.get("autoRefresh") + "&nbsp;" + refreshSetting +
                               "</font></b></td>");

              outBuffer.append("<td width=50>&nbsp;</td>");
              outBuffer.append("<td><b><font size=2>" + (String) resourceTable.get("refresh") + "&nbsp;" + escapeHtml(refreshToDo) + "&nbsp;" + (String) resourceTable.get("seconds") +
                       "</font></b></td>");
              outBuffer.append("<td width=50>&nbsp;</td>");

              // Exactly one of these two links appears: report mode links to the all-graph view,
              // and every other mode links back to the report.
              if (servletLocaleBundle.compareTo(reportType, "report") == 0) {
                 outBuffer.append("<td><a " +
                        "href=" + res.encodeURL("StartStack?" +
                                    "HostName=" + hostName +
                                    "&ReportType=Graph") + ">" +
                        "<font size=2>" + (String) resourceTable.get("graphAll") + "</font></a></td>");
           }
           if (servletLocaleBundle.compareTo(reportType, "report") != 0) {
                 outBuffer.append("<td><a " +
                                  "href=" + res.encodeURL("StartStack?" +
                                           "HostName=" + hostName +
                                           "&ReportType=report") + ">" +
                                  "<font size=2>" + (String) resourceTable.get("report") + "</font></a></td>");
           }
              // After this spacer cell, the refresh link repeats the current ReportType and
              // ASpace, URL-encoded through encodeParam, unlike the HostName values in the two
              // links above.
              outBuffer.append("<td width=50>&nbsp;</td>");
              //This links only refresh the ASpace option if in ASpace.
              outBuffer.append("<td><a " +
                       "href=" + res.encodeURL("StartStack?" +
                               "HostName=" + hostName +
                               "&ReportType=" + encodeParam(reportType) +
                               "&ASpace=" + encodeParam(aSpaceToDo)) + ">" +
                               "<font size=2>" + (String) resourceTable.get("refreshAsLink") + "</font></a></td>");
              outBuffer.append("</tr></table></center>");
           }
            String Logo = "";
            // The first listed graph id for which getLogo returns non-empty text supplies the
            // logo; if none does, Logo stays empty and nothing is added. Trend mode below picks
            // its logo the same way from its own list.
            if (servletLocaleBundle.compareTo(reportType, "Graph") == 0) {
               String[] GraphList = null;
               GraphList = new String[5];
               GraphList[0] = "2.0.TCBTime";
               GraphList[1] = "2.0.SRBTime";
               GraphList[2] = "2.0.IO";
               GraphList[3] = "2.0.EXCPs";
               GraphList[4] = "2.0.Frames";
               int h = 0;
               while ((h < 5) && (Logo.length() == 0)) {
                  Logo = GFunctions.getLogo(GraphList[h], (String) resourceTable.get("mvsUsage"), session);
                  h = h + 1;
               }
               outBuffer.append(Logo);
            }
            if (servletLocaleBundle.compareTo(reportType, "TrendGraph") == 0) {
               String[] GraphList = null;
               GraphList = new String[4];
               GraphList[0] = "2.1.CPUTime";
               GraphList[1] = "2.1.IO";
               GraphList[2] = "2.1.EXCPs";
               GraphList[3] = "2.1.Frames";

               int h = 0;
               while ((h < 4) && (Logo.length() == 0)) {
                  Logo = GFunctions.getLogo(GraphList[h], (String) resourceTable.get("mvsUsage"), session);
                  h = h + 1;
               }
               outBuffer.append(Logo);
            }

            String[] Options = new String[100];
            // Default graph settings come from decodeAllOptions with an empty option string; slots
            // 0, 2, 3 and 10 give type, height, width and format.
            GFunctions.decodeAllOptions("",Options);
            String DefaultHeight = Options[2];
           String DefaultWidth = Options[3];
           String DefaultType = Options[0];
           String DefaultFormat = Options[10];
           boolean Want2ndSeries = false;

           // More than ten records switch to a larger fixed layout of 600 by 325 with format Yes;
           // with ten or fewer the decoded defaults stay.
           if (k > 10) {
             DefaultHeight = "600";
              DefaultWidth = "325";
              DefaultFormat = "Yes";
           }
           // These session attributes are set before the trend section changes its local sizes, so
           // they keep these defaults even on TrendGraph requests.
           session.setAttribute("Graph-Height",DefaultHeight);
           session.setAttribute("Graph-Width",DefaultWidth);
           session.setAttribute("Graph-Type",DefaultType);
           session.setAttribute("Graph-Format",DefaultFormat);

           if (servletLocaleBundle.compareTo(reportType, "Graph") == 0) {
                // In Graph mode an error shows page, which then holds the formatted error, instead
                // of any graph.
                if (gotError) {
                  outBuffer.append(page);
              } else {
                  outBuffer.append("<center>");
                  //TCB Graph
                  boolean HideIt = GFunctions.hideGraph("2.0.TCBTime",NumHidden,session,Hidden);
                  if (! HideIt) {
                     StringBuffer Page1 = new StringBuffer();
                     String[] LegendOut = null;
                     LegendOut = new String[2];
                     LegendOut[0] = (String) resourceTable.get("tcbTime");
                     String[] ValueOut = null;
                     ValueOut = new String[2];
                     ValueOut[0] = TCBOut;
                     // The customTitle pattern receives the metric name as argument 0 and the host
                     // name, decoded with the session encoding, as argument 1.
                     Object[] graphTitleParam = {(String) resourceTable.get("tcbTime"),Decode.decodeURL(hostName,encoding)};
                     String graphTitle = MessageFormat.format((String) resourceTable.get("customTitle"), graphTitleParam);
                     // k tells the graph how many values the series string holds, and
                     // AddressLegend names them in record order.
                     Page1 = GFunctions.getMultSeriesGraph("2.0.TCBTime",k,AddressLegend,graphTitle,(String) resourceTable.get("milliseconds"),LegendOut, ValueOut,session,DefaultType,DefaultHeight,DefaultWidth,DefaultFormat, 1);
                     outBuffer.append(Page1);
                  }
                  //SRB Graph
                  HideIt = GFunctions.hideGraph("2.0.SRBTime",NumHidden,session,Hidden);
                  if (! HideIt) {
                     StringBuffer Page2 = new StringBuffer();
                     String[] LegendOut = null;
                     LegendOut = new String[2];
                     LegendOut[0] = (String) resourceTable.get("srbTime");
                     String[] ValueOut = null;
                     ValueOut = new String[2];
                     ValueOut[0] = SRBOut;
                     Object[] graphTitleParam = {(String) resourceTable.get("srbTime"),Decode.decodeURL(hostName,encoding)};
                     String graphTitle = MessageFormat.format((String) resourceTable.get("customTitle"), graphTitleParam);
                     Page2 = GFunctions.getMultSeriesGraph("2.0.SRBTime",k,AddressLegend,graphTitle,(String) resourceTable.get("milliseconds"),LegendOut, ValueOut,session,DefaultType,DefaultHeight,DefaultWidth,DefaultFormat, 1);
                     outBuffer.append(Page2);
                  }
                  //EXCP Graph
                  HideIt = GFunctions.hideGraph("2.0.EXCPs",NumHidden,session,Hidden);
                  if (! HideIt) {
                     StringBuffer Page3 = new StringBuffer();
                     String[] LegendOut = null;
                     LegendOut = new String[2];
                     LegendOut[0] = (String) resourceTable.get("excps");
                     String[] ValueOut = null;
                     ValueOut = new String[2];
                     ValueOut[0] = EXCPOut;
                     Object[] graphTitleParam = {(String) resourceTable.get("excps"),Decode.decodeURL(hostName,encoding)};
                     String graphTitle = MessageFormat.format((String) resourceTable.get("customTitle"), graphTitleParam);
                     Page3 = GFunctions.getMultSeriesGraph("2.0.EXCPs",k,AddressLegend,graphTitle,(String) resourceTable.get("noOfEXCPs"),LegendOut, ValueOut,session,DefaultType,DefaultHeight,DefaultWidth,DefaultFormat, 1);
                     outBuffer.append(Page3);
                  }
                  //Real Page Frames Graph
                  HideIt = GFunctions.hideGraph("2.0.Frames",NumHidden,session,Hidden);
                  if (! HideIt) {
                     StringBuffer Page4 = new StringBuffer();
                     String[] LegendOut = null;
                     LegendOut = new String[2];
                     LegendOut[0] = (String) resourceTable.get("realPageFrames");
                     String[] ValueOut = null;
                     ValueOut = new String[2];
                     ValueOut[0] = FramesOut;
                     Object[] graphTitleParam = {(String) resourceTable.get("realPageFrames"),Decode.decodeURL(hostName,encoding)};
                     String graphTitle = MessageFormat.format((String) resourceTable.get("customTitle"), graphTitleParam);
                     Page4 = GFunctions.getMultSeriesGraph("2.0.Frames",k,AddressLegend,graphTitle,(String) resourceTable.get("noOfFrames"),LegendOut, ValueOut,session,DefaultType,DefaultHeight,DefaultWidth,DefaultFormat, 1);
                     outBuffer.append(Page4);
                  }
                  //IO Graph
                  HideIt = GFunctions.hideGraph("2.0.IO",NumHidden,session,Hidden);
                  if (! HideIt) {
                     StringBuffer Page5 = new StringBuffer();
                     String[] LegendOut = null;
                     LegendOut = new String[2];
                     LegendOut[0] = (String) resourceTable.get("ioTime");
                     String[] ValueOut = null;
                     ValueOut = new String[2];
                     ValueOut[0] = IOOut;
                     Object[] graphTitleParam = {(String) resourceTable.get("ioTime"),Decode.decodeURL(hostName,encoding)};
                     String graphTitle = MessageFormat.format((String) resourceTable.get("customTitle"), graphTitleParam);
                     Page5 = GFunctions.getMultSeriesGraph("2.0.IO",k,AddressLegend,graphTitle,(String) resourceTable.get("milliseconds"),LegendOut, ValueOut,session,DefaultType,DefaultHeight,DefaultWidth,DefaultFormat, 1);
                     outBuffer.append(Page5);
                  }
                  outBuffer.append("</center>");
              }
          }
            // Trend mode draws four graphs from the session-held trend strings obtained through
            // getTrendValue, not from this request's comma lists.
            if (servletLocaleBundle.compareTo(reportType, "TrendGraph") == 0) {
                outBuffer.append("<center>");
                //Add a forced parameter information section

                DefaultHeight = "175";
               DefaultWidth = "325";
                DefaultType = "Bar";
                DefaultFormat = "No";
                Want2ndSeries = true;

              //TCB and SRB Trend Graph

              boolean HideIt = GFunctions.hideGraph("2.1.CPUTime",NumHidden,session,Hidden);
              if (! HideIt) {
                 StringBuffer Page1 = new StringBuffer();
                 String[] LegendOut = null;
                 LegendOut = new String[2];
                 LegendOut[0] = (String) resourceTable.get("tcbTime");
                 LegendOut[1] = (String) resourceTable.get("srbTime");

                 String[] ValueOut = null;
                 ValueOut = new String[2];
                 ValueOut[0] = strTCB;
                 ValueOut[1] = strSRB;

                 // This is the only graph with two series: TCB and SRB values share the SRB call's
                 // labels and count, and the last argument is 2 where the single-series calls pass
                 // 1.
                 Page1 = GFunctions.getMultSeriesGraph("2.1.CPUTime",intNumSRB,strSRBLabel, (String) resourceTable.get("cpuTime"),(String) resourceTable.get("milliseconds"),LegendOut, ValueOut,session,DefaultType,DefaultHeight,DefaultWidth,DefaultFormat, 2);
                 outBuffer.append(Page1);
              }

              // Want2ndSeries is set back to false before the frames graph, which is the only call
              // that passes it.
              Want2ndSeries = false;

              //IO Trend Graph
              HideIt = GFunctions.hideGraph("2.1.IO",NumHidden,session,Hidden);
              if (! HideIt) {
                 StringBuffer Page2 = new StringBuffer();
                 String[] LegendOut = null;
                 LegendOut = new String[2];
                 LegendOut[0] = (String) resourceTable.get("ioTime");
                 String[] ValueOut = null;
                 ValueOut = new String[2];
                 ValueOut[0] = strIO;
                 Page2 = GFunctions.getMultSeriesGraph("2.1.IO",intNumIO,strIOLabel, (String) resourceTable.get("ioTime"),(String) resourceTable.get("milliseconds"),LegendOut, ValueOut,session,DefaultType,DefaultHeight,DefaultWidth,DefaultFormat, 1);
                 outBuffer.append(Page2);
              }
              HideIt = GFunctions.hideGraph("2.1.EXCPs",NumHidden,session,Hidden);
              if (! HideIt) {
                 StringBuffer Page3 = new StringBuffer();
                 String[] LegendOut = null;
                 LegendOut = new String[2];
                 LegendOut[0] = (String) resourceTable.get("excps");
                 String[] ValueOut = null;
                 ValueOut = new String[2];
                 ValueOut[0] = strEXCP;
                 Page3 = GFunctions.getMultSeriesGraph("2.1.EXCPs",intNumEXCP,strEXCPLabel, (String) resourceTable.get("excps"),(String) resourceTable.get("noOfEXCPs"),LegendOut, ValueOut,session,DefaultType,DefaultHeight,DefaultWidth,DefaultFormat, 1);
                 outBuffer.append(Page3);
              }
              HideIt = GFunctions.hideGraph("2.1.Frames",NumHidden,session,Hidden);
              if (! HideIt) {
                 StringBuffer Page4 = new StringBuffer();

                  // Frames use getBaseGraph, which takes the single value string directly instead
                  // of legend and value arrays.
                  Page4 = GFunctions.getBaseGraph("2.1.Frames",intNumFrames,strFramesLabel, (String) resourceTable.get("realPageFrames"),(String) resourceTable.get("noOfFrames"),
                                                 (String) resourceTable.get("realPageFrames"),strFrames," "," ",session,DefaultType,DefaultHeight,DefaultWidth,DefaultFormat, Want2ndSeries);
                 String[] LegendOut = null;
                  LegendOut = new String[2];
                  LegendOut[0] = (String) resourceTable.get("realPageFrames");
                 String[] ValueOut = null;
                 ValueOut = new String[2];
                 ValueOut[0] = strFrames;
                 outBuffer.append(Page4);
              }
              outBuffer.append("</center>");
           }
           if (servletLocaleBundle.compareTo(reportType, "report") == 0) {
              if (! gotError) {
                 // The table opening and header cells go into outBuffer before page, whose rows
                 // were built during the read; the headers follow the same column order as those
                 // rows.
                 outBuffer.append("<br><table cellspacing=0 cellpadding=3 border=2>");
                 outBuffer.append("<th valign=top><font size=2>" + (String) resourceTable.get("trendGraph") + "</font></th>");
                 outBuffer.append("<th valign=top><font size=2>" + (String) resourceTable.get("name") + "</font></th>");
                 // The port header appears under the same condition as the port cells, so headers
                 // and cells stay aligned.
                 if (! DoPredefined) {
                    outBuffer.append("<th valign=top><font size=2>" + (String) resourceTable.get("ports") + "</font></th>");
                 }

                 outBuffer.append("<th valign=top><font size=2>" + (String) resourceTable.get("tcbTime") + "</font></th>");
                 outBuffer.append("<th valign=top><font size=2>" + (String) resourceTable.get("srbTime") + "</font></th>");

                 outBuffer.append("<th valign=top><font size=2>" + (String) resourceTable.get("excps") + "</font></th>");
                 outBuffer.append("<th valign=top><font size=2>" + (String) resourceTable.get("ioTime") + "</font></th>");
                 outBuffer.append("<th valign=top><font size=2>" + (String) resourceTable.get("realPageFrames") + "</font></th>");

                 outBuffer.append("<th valign=top><font size=2>" + (String) resourceTable.get("addressSpacePosition") + "</font></td>");
                 outBuffer.append("<th valign=top><font size=2>" + (String) resourceTable.get("lastSwap") + "</font></th>");

                 outBuffer.append("<th valign=top><font size=2>" + (String) resourceTable.get("hiperspace") + "</font></th>");
                 outBuffer.append("<th valign=top><font size=2>" + (String) resourceTable.get("perfGroup") + "</font></th>");
                 outBuffer.append("<th valign=top><font size=2>" + (String) resourceTable.get("domain") + "</font></th>");
                 outBuffer.append("<th valign=top><font size=2>" + (String) resourceTable.get("addressSpaceID") + "</font></th>");
                 outBuffer.append("<th valign=top><font size=2>" + (String) resourceTable.get("dispatch") + "</font></th>");
              }
              // page is appended even after an error, when it holds the formatted error instead of
              // rows.
              outBuffer.append(page);
           }

           outBuffer.append("</BODY></HTML>");
           // Whole graph and trend pages are kept in the session under htmlBuffer; report pages
           // are not.
           if ((servletLocaleBundle.compareTo(reportType,"TrendGraph") == 0) || (servletLocaleBundle.compareTo(reportType,"Graph") == 0)) {
              session.setAttribute("htmlBuffer",outBuffer);
           }
              out.println(outBuffer);
              // The writer is closed after the single print, so nothing more can be written to the
              // response.
              out.close();
          } else {
              // Reached when the host's session attributes are missing or gotUserIdNew returned
              // true; filterURL builds the target from the error page path and the context path.
              res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?" +
                                  "HostName=" + hostName +
                                  "&ErrCode=" + (-5), company));
            }
        } else {
            // Reached only when resource or session setup threw NullPointerException.
            res.sendRedirect("Logon");
        }
    }

    /**
     * Maps a two-character position code to its resource text, for example IN to the inStorage
     * entry and >> to inProcessOfSwapOut. The tests are separate ifs, but the codes all differ, so
     * at most one matches; any unlisted code, blanks included, returns a dash.
     */
    public String DecodeAddressPosition(String inPosition) {
        String outString = "-";
        if (servletLocaleBundle.compareTo(inPosition,"IN") == 0) {
            outString = (String) resourceTable.get("inStorage");
        }
        if (servletLocaleBundle.compareTo(inPosition,"OT") == 0) {
            outString = (String) resourceTable.get("swappedOutAndReady");
        }
        if (servletLocaleBundle.compareTo(inPosition,"LO") == 0) {
            outString = (String) resourceTable.get("logicallySwappedOut");
        }
        if (servletLocaleBundle.compareTo(inPosition,"NS") == 0) {
            outString = (String) resourceTable.get("nonSwappable");
        }
        if (servletLocaleBundle.compareTo(inPosition,"WM") == 0) {
            outString = (String) resourceTable.get("waitingForResource");
        }
        if (servletLocaleBundle.compareTo(inPosition,"WL") == 0) {
            outString = (String) resourceTable.get("longWait");
        }
        if (servletLocaleBundle.compareTo(inPosition,"WT") == 0) {
            outString = (String) resourceTable.get("waitQueueTerminalWait");
        }
        if (servletLocaleBundle.compareTo(inPosition,"WO") == 0) {
            outString = (String) resourceTable.get("waitQueue");
        }
        if (servletLocaleBundle.compareTo(inPosition,"DL") == 0) {
            outString = (String) resourceTable.get("delayedBySRM");
        }
        if (servletLocaleBundle.compareTo(inPosition,"PR") == 0) {
            outString = (String) resourceTable.get("privileged");
        }
        if (servletLocaleBundle.compareTo(inPosition,">>") == 0) {
            outString = (String) resourceTable.get("inProcessOfSwapOut");
        }
        if (servletLocaleBundle.compareTo(inPosition,"<<") == 0) {
            outString = (String) resourceTable.get("inProcessOfSwapIn");
        }
        return outString;
    }

    /**
     * Maps a two-character swap reason to resource text: the default is the unknown entry, two
     * spaces give a dash, and listed pairs such as TI or RS give their own entry. LW here and WL
     * in DecodeAddressPosition both use the longWait text.
     */
    public String DecodeLastSwap(String LastSwapIn) {
        String outString = (String) resourceTable.get("unknown");
        if (servletLocaleBundle.compareTo(LastSwapIn, "  ") == 0) {
            outString = "-";
        }
        if (servletLocaleBundle.compareTo(LastSwapIn,"TI") == 0) {
            outString = (String) resourceTable.get("terminalInputWait");
        }
        if (servletLocaleBundle.compareTo(LastSwapIn,"TO") == 0) {
            outString = (String) resourceTable.get("terminalOutputWait");
        }
        if (servletLocaleBundle.compareTo(LastSwapIn,"LW") == 0) {
            outString = (String) resourceTable.get("longWait");
        }
        if (servletLocaleBundle.compareTo(LastSwapIn,"XS") == 0) {
            outString = (String) resourceTable.get("auxiliaryStorageShortage");
        }
        if (servletLocaleBundle.compareTo(LastSwapIn,"RS") == 0) {
            outString = (String) resourceTable.get("centralStorageShortage");
        }
        if (servletLocaleBundle.compareTo(LastSwapIn,"DW") == 0) {
            outString = (String) resourceTable.get("detectedWait");
        }
        if (servletLocaleBundle.compareTo(LastSwapIn,"RQ") == 0) {
            outString = (String) resourceTable.get("requestedSwap");
        }
        if (servletLocaleBundle.compareTo(LastSwapIn,"NQ") == 0) {
            outString = (String) resourceTable.get("enqueueExchange");
        }
        if (servletLocaleBundle.compareTo(LastSwapIn,"EX") == 0) {
            outString = (String) resourceTable.get("exchangeForRecommendation");
        }
        if (servletLocaleBundle.compareTo(LastSwapIn,"US") == 0) {
            outString = (String) resourceTable.get("unilateral");
        }

        return outString;
    }
    /**
     * Parses the host's text reply into Names and Ports and returns how many names were stored. It
     * first cuts the text into lines that each start at an EZZ marker, then walks them in order: a
     * line holding the EZZ2711I N marker adds or selects a name, and a line holding the EZZ2712I
     * marker adds a port to the current name. Lines with neither marker are skipped, and with no
     * name lines the result is 0.
     */
    public int getNamesPorts(String[] Names, String[] Ports, String SockString) {
        int k = 0;
        int r = 0;
        int t = 0;
        int startName = 0;
        int endName = 0;
        int startListen = 0;
        int endPort = 0;
        int notFound = -1;
        int s = 0;
        int p = 0;
        // Only the first p entries of Lines are filled by the loop below.
        String[] Lines = new String[500000];
        int m = 0;
        int n = 0;
        p = 0;
        // Each pass searches for EZZ starting one past t and stores the text from that marker up
        // to the next one or the end. Because the search starts past t, the segment beginning at
        // index 0 is never stored: for "EZZ1 aEZZ2 b" only "EZZ2 b" becomes a line.
        for (t=0;t < SockString.length();t = m) {
            //figure out where the EZZ begins.
            //every line has an EZZ at the beginning
            m = SockString.indexOf("EZZ",t + 1);
            if (m == -1) {
               // With no further marker, m jumps to the end of the text, which ends the loop.
               m = SockString.length();
            } else {
               n = SockString.indexOf("EZZ",m + 1);
               if (n == -1) {
                  n = SockString.length();
               }
               //go ahead and pull off the current line just before
               //the next EZZ starts.
               Lines[p] = SockString.substring(m,n);
               p++;
            }
        }

        t=0;
        // numAddress is the index of the current name; it starts at -1 so the first new name lands
        // at index 0 and an input without names returns 0.
        int numAddress = -1;
        startName = 0;
        endName = 0;
        int startPort = 0;
        int startDots = 0;
        endPort = 0;
        // gotPort tells whether Ports[numAddress] still holds the placeholder 0 (false) or port
        // text that new ports are appended to (true).
        boolean gotPort = false;
        boolean gotListenUDP = false;
        //Constants
        String EZZ1 = "EZZ2711I N";
        String EZZ2 = "EZZ2712I ";
        String Listen = "Listen";
        String CapsListen = "LISTEN";
        String UDP = "UDP ";
        //Working Variables and arrays
        String Name = "";
        String PortTemp = "";
        int portCtr = 0;
        String[] CurPorts = new String[100000];
        while (t < p) {
            //Get the name from the string
            startName = Lines[t].indexOf(EZZ1);
            if (startName == -1) {
                startPort = Lines[t].indexOf(EZZ2);
                if (startPort != -1) {
                    // The port is the text after the first .. following the marker, up to the next
                    // space: a line ending in x..21 y gives the port 21.
                    startPort = startPort + EZZ2.length();
                    startDots = Lines[t].indexOf("..",startPort);
                    endPort = Lines[t].indexOf(" ",startDots + 2);
                    //
                    //Pick up the port
                    PortTemp = Lines[t].substring(startDots + 2, endPort);

                    //Check to see if Port has already been found at this
                    //spot
                    boolean gotIt = false;
                    int y = 0;
                    // CurPorts holds the ports already recorded since the last new name, so a port
                    // repeated in those lines is added only once.
                    while ((y < portCtr) && (! gotIt)) {
                       if (CurPorts[y].compareTo(PortTemp) == 0) {
                          gotIt = true;
                       } else {
                          y++;
                       }
                    }
                    if (! gotIt) {
                       //New port for this location
                       CurPorts[portCtr] = PortTemp;
                       portCtr++;

                       // The first port replaces the 0 placeholder and later ones are joined with
                       // a comma and space, so ports 21 and 23 give "21, 23".
                       if (! gotPort) {
                          Ports[numAddress] = PortTemp;
                       } else {
                          Ports[numAddress] = Ports[numAddress] + ", " + PortTemp;
                       }
                       gotPort = true;
                    }
                }
                t++;
            } else {
               //Pick up the Address space name
               startName = startName + EZZ1.length() + 5;
               endName = Lines[t].indexOf(" ",startName + 1);
               Name = Lines[t].substring(startName,endName);
               //Check to see if the name is in the list
               boolean gotIt = false;
               int y = 0;
               // The search covers indexes 0 through numAddress, the names stored so far.
               while ((y < numAddress + 1) && (! gotIt)) {
                  if (Names[y].compareTo(Name) == 0) {
                     gotIt = true;
                  } else {
                     y++;
                  }
               }
               if (! gotIt) {
                  //add to list
                  numAddress++;
                  Names[numAddress] = Name;
                  Ports[numAddress] = "0";
                  gotPort = false;

                  //reset list of store ports
                  for (int u=0;u < portCtr; u++) {
                     CurPorts[u] = "0";
                  }
                  portCtr = 0;
               } else {
                  //set numAddress to the correct one
                  numAddress = y;
                  gotPort = true;
               }
               t++;
            }
        }
        // Turns the last index into a count, which the caller sends as the number of names.
        int Out = numAddress + 1;
        return Out;
    }

    /**
     * Returns the text after the first comma, or the whole string when there is none: "a,b,c"
     * gives "b,c" and "abc" gives "abc"; an empty string returns empty.
     */
    public String truncateFirst(String inStr) {
        int m = 0;
        int j = 0;
        String valueOut = "";

  j = inStr.indexOf(",",m);

        if (j == -1) {
            valueOut = inStr.substring(m,inStr.length());

        } else {
            valueOut = inStr.substring(j+1,inStr.length());
        }
        return valueOut;
    }

    /**
     * Replaces the five HTML-special characters with entity references so the value shows as text
     * inside markup; a<b becomes a&lt;b, and null becomes an empty string.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer b = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /**
     * URL-encodes a value as UTF-8 for a query string; String.valueOf turns null into the text
     * null, so a missing ASpace is sent as that word, and URLEncoder turns a space into +.
     */
    private static String encodeParam(String s) throws IOException {
        return URLEncoder.encode(String.valueOf(s), "UTF-8");
    }

}
