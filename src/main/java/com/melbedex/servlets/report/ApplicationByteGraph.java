/*
 * Serves a report page listing the applications that moved the most bytes on the host named by the
 * HostName parameter, with a bar chart of the same figures. doGet, which doPost also uses, first
 * loads locale resources and the session. It then reads the host's address, port and access
 * entries stored in the session under that name. It sends one binary request over a socket and
 * reads back application names with byte counts. The entries are sorted, the top ten become both
 * an HTML table and comma-separated chart series, and the finished HTML is printed and kept in the
 * session; failed setup or lookups redirect instead.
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
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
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
 * Implements SingleThreadModel, so the container serves one request at a time per instance; the
 * per-request state below is held in instance fields.
 */
public class ApplicationByteGraph extends HttpServlet implements SingleThreadModel{

	/**
	 * Default chart height, width, type and format; they are stored in the session and also passed
	 * directly to the graph helper.
	 */
	private final static String DefaultHeight = "300";
	private final static String DefaultWidth = "700";
	private final static String DefaultType = "Bar";
	private final static String DefaultFormat = "No";

	//**
	//**************  Global Variables ***************
	//**
	private ServletLocaleBundle servletLocaleBundle;
	/**
	 * Filled by ServletLocaleBundle with localized strings looked up by key throughout doGet, and
	 * rebuilt on every request.
	 */
	private Hashtable resourceTable;
	private HttpSession session;
	private PrintWriter out;
	private StringBuffer outBuffer;
	/**
	 * Set when setup, session lookups or the user check fail; it decides between building the page
	 * and redirecting.
	 */
	private boolean abort;

	public void doPost(HttpServletRequest req, HttpServletResponse res)
							throws ServletException, IOException {
		doGet(req, res);
	}

	//**
	//**************  Main Process - called from the client	***************
	//**
	public void doGet (HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {
		String company = null;
		String title = null;
		String hostName = null;
		String hostToDo = null;
		String portToDo = null;
		String Access = null;
		String encoding = null;
		short PortIn = 5050;
		outBuffer = new StringBuffer();
		NumberFormat numberFormatter = null;
		// global error handling
		try {
			//***************** Get HttpSession and Local Info *****************
			resourceTable = new Hashtable();
			String[] resourceList = {"resources.com.melbedex.servlets.report.ReportServlet",
									"resources.com.melbedex.AutoRefresh"};

			// Fills resourceTable from the two bundles listed; a NullPointerException anywhere in
			// this setup sets abort and sends the user to Logon.
			servletLocaleBundle = new ServletLocaleBundle (res, req, resourceTable, resourceList);
			session = servletLocaleBundle.getSession();
			out = servletLocaleBundle.getPrintWriter();
			// The context path is passed later to the error formatter and the URL filter.
			company = req.getContextPath();

			//******* Get locale specific information... *********/
			numberFormatter = NumberFormat.getNumberInstance(servletLocaleBundle.getLocale());

			abort = false;
		}
		catch (NullPointerException npe) {
			abort = true;
		}
		if (!abort) {
			title = (String)resourceTable.get("applicationByteGraphTitle");
			session.setAttribute("Servlet", "ApplicationByteGraph");
			encoding = session.getAttribute("encoding").toString();
			hostName = ((ServletRequest)req).getParameter("HostName");
			try {
				// Host details are stored in the session under keys prefixed with the HostName
				// value; if any is missing, toString throws NullPointerException, abort is set and
				// the user is redirected to the report error page with code -5.
				hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
				portToDo = session.getAttribute(hostName + "-Port").toString();
				PortIn = (Short.parseShort(portToDo));
				Access = session.getAttribute(hostName + "-Access").toString();
			}
			catch (NullPointerException npe) {
				abort = true;
			}
		//** If instance values are invalid, exit and give warning
			if (!abort) {
				// gotUserIdNew returns true when the request must stop, which also leads to the -5
				// redirect.
				abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
			}

		//**	Main work of routine begins here...
			if (!abort) {
				String[] ApplByteOut = new String[1];
				String[] Errors = new String[2];
				boolean gotError = false;
				String ApplNameLegend = "";
				ArrayList aList1 = new ArrayList(2000);
				int k = 0;
				String refreshToDo = "0";
				String AutoRefreshToDo = "off";
				// Number of top rows to skip before showing any; at zero none are skipped.
				int NoGraph = 0;
				// At most this many applications are shown in the table and the chart.
				int Applications = 10;
				String[] ParmList = new String[4];
				StringBuffer page = new StringBuffer();

				//**********  Auto Refresh/AutoRefresh Time Elements ***********
				if (!gotError) {
					// The helper fills ParmList with the auto-refresh switch in slot 0 and the
					// interval in seconds in slot 1.
					GFunctions.getRefreshAddressOptions(ParmList, session, "4.0.Options");
					AutoRefreshToDo = ParmList[0];
					refreshToDo = ParmList[1];
				}
				//**********  determine whether to Auto refresh **************
				if (!gotError) {
					if (servletLocaleBundle.compareTo(AutoRefreshToDo, "on") == 0) {
						// The Refresh header makes the browser reload the page after refreshToDo
						// seconds.
						res.setHeader("Refresh", refreshToDo);
					}
				}
				String RefreshDate = "";
				String RefreshTime = "";
				//****** Main data retrieval section
				//******* Set up and open socket ******/
				Socket echoSocket = null;
				InetAddress iAddr = null;

				InputStream datain = null;
				boolean GotData = false;
				if (!gotError) {
					try {
						iAddr = InetAddress.getByName(hostToDo);
						echoSocket = new Socket(iAddr, PortIn);
						OutputStream rawOut = echoSocket.getOutputStream();
				        InputStream rawIn = echoSocket.getInputStream();
				        BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
						DataOutputStream dOut = new DataOutputStream(buffOut);
						DataInputStream dIn =  new DataInputStream(rawIn);
						int PCode1 = 254;
						int PCode2 = 254;
						int PCode3 = 3;
						int PCode4 = 17;
						short CommandCode = 66;
						String UserID = "12345678";
						String Password = "12345678";
						String Reserved = "1234567890123456";
						// The frame written below is four zero bytes, the port, this length, four
						// code bytes, the command and three fields of 8, 8 and 16 bytes:
						// 4+2+2+4+2+8+8+16 = 46 bytes, matching this value.
						short DataLength = 46;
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
						// The stream is buffered, so without flush the request could stay in the
						// buffer while the read below waits for a reply.
						dOut.flush();

						DataInputStream input = new DataInputStream(echoSocket.getInputStream());
			            //***** Access response data - check return code
						int s = 0;
						// The reply starts with a return code and a short; only when the code is 0
						// are a further short, an int and the entry count read, so any other code
						// leaves NoEntries at 0 and reports no data.
						short RC = input.readShort();
						int CmdByte1;
						float TotInWork;
						short NoEntriesIn = input.readShort();
						int NoEntries = 0;
						if (RC == 0) {
							NoEntriesIn = input.readShort();
							int RecsTo = input.readInt();
							NoEntriesIn = input.readShort();
							NoEntries = NoEntriesIn;
						}
						if (NoEntries == 0) {
							CErrors.noDataFoundForHostFunction(Errors);
							gotError = true;
						}
						if (NoEntries > 0) {
							GotData = true;
							// Refresh date and time arrive as 10 and 8 single bytes, each
							// converted through Decode.BackEBCDIC.
							for (s = 0; s < 10; s++) {
							    CmdByte1 = input.readUnsignedByte();
							    RefreshDate = RefreshDate + Decode.BackEBCDIC(CmdByte1);
							}
							for (s = 0; s < 8; s++) {
							    CmdByte1 = input.readUnsignedByte();
							    RefreshTime = RefreshTime + Decode.BackEBCDIC(CmdByte1);
							}
							int ApplWork;
							// These two ints are read only to move past them to the first entry.
							int apptlen = input.readInt();
							int facdata = input.readInt();
							double ApplAndByteDouble;
							// Each entry is an 8-byte name, an int that IbmToJava.convertHex turns
							// into the byte count, and another int that is skipped.
							while (NoEntries > 0) {
								page.append("<tr><td>");
								String ApplName = "";
								for (s = 0; s < 8; s++) {
								    CmdByte1 = input.readUnsignedByte();
								    ApplName = ApplName + Decode.BackEBCDIC(CmdByte1);
								}
								ApplWork = input.readInt();
								TotInWork = IbmToJava.convertHex(ApplWork);
								double dblWork = TotInWork;
								int iFacData = input.readInt();
								ApplAndByteDouble = (double)dblWork;
								// zero-pad so the string sort orders entries by byte count
								String ApplAndByte = String.format(Locale.ROOT, "%f", ApplAndByteDouble);
								// For example 1500.0 formats as 1500.000000 and is padded to 35
								// characters; 500.0 gets more leading zeros, so it sorts before
								// 1500.
								while (ApplAndByte.length () < 35) {
									ApplAndByte = "0" + ApplAndByte;
								}
								// The +-+ marker lets the table loop split count and name again
								// with indexOf; k counts the entries read.
								ApplAndByte += ("+-+" + ApplName);
								aList1.add(ApplAndByte);
								NoEntries -= 1;
								k += 1;
							} // End of While (NoEntries > 0) {
							aList1.trimToSize();
							// The ascending sort puts the largest byte count last, which is why
							// the table loop walks the list from its end.
							Collections.sort(aList1);
						} // End if (NoEntries > 0) {
						input.close();
						echoSocket.close();
					} // try..
					catch (UnknownHostException e) {
						CErrors.unknownHostError(Errors, hostToDo, PortIn);
						gotError = true;
					} //  catch (UnknownHostException e) {
					catch (IOException e) {
						CErrors.IOError(Errors, hostToDo, PortIn);
						gotError = true;
						// GotData is cleared so a failure after entries were read still produces
						// the error page rather than a partial table.
						GotData = false;
					} // catch eio error....
					finally {
						// Closes the socket on every path, including failures; closing an already
						// closed socket has no effect.
						if (echoSocket != null) {
							try { echoSocket.close(); } catch (IOException e) { }
						}
					}
				} //  if (!gotError) {
	// k = no of Entries
	// **** Create Main Work table with data from Array List	***********//
				String AByte = "";
				String ByteToGraph = "";
	 			double Bytes;
				String ApplToGraph = "";
				int m = 0;
				boolean gotIt = false;
				if (GotData) {
					page.append("<table cellspacing=0 cellpadding=3 border=2>");
					page.append("<th align=\"center\"><small>" + (String)resourceTable.get("name")
								 + "</small></th><th align=\"center\"><small>"
								 +  (String)resourceTable.get("numberOfBytes") + "</small></th>");
				} else {
					// With no data the row loop below is skipped entirely.
					gotIt = true;
				}
				int u = 0;
				// r starts at the last, largest entry and moves down; with entries of 500, 2000
				// and 900 bytes, rows appear as 2000, 900, 500.
				int r = k - 1;
				while (!gotIt) {
					if (NoGraph > 0) {
						NoGraph -= 1;
					} else {
						AByte = (String) aList1.get(r);
						m = AByte.indexOf("+-+");
						ApplToGraph = AByte.substring(m + 3, AByte.length());
						// The byte string keeps its zero padding and goes into the chart series;
						// the parsed Bytes value only feeds the locale-formatted table cell.
						ByteToGraph = AByte.substring(0, m);
						Bytes = 0;
						try {
							Bytes = Double.parseDouble(ByteToGraph);
						}
						catch(NumberFormatException e) {}
						// The first row starts both comma-separated lists and later rows append to
						// them, so names and values stay aligned for the chart.
						if (u == 0) {
							ApplByteOut[0] = ByteToGraph;
							ApplNameLegend = ApplToGraph;
						} else {
							ApplByteOut[0] = ApplByteOut[0] + "," + ByteToGraph;
							ApplNameLegend = ApplNameLegend + "," + ApplToGraph;
						}
						page.append("<tr><td><small>");
						page.append(ApplToGraph);
						page.append("</small></td><td align=right><small>"
									+ numberFormatter.format(Bytes) + "</small></td>");
						page.append("</tr>");
						u += 1;
						// This becomes true once u reaches 10, ending the table after ten rows.
						if (u + 1 > Applications) {
							gotIt = true;
						}
					}
					r -= 1;
					if (r < 0) {
						gotIt = true;
					}
				} // End of while (!gotIt) {
				page.append("</table>");
				//******* Create page using output buffer *******/
				//**
				//**************  Process results and return data to user ***************
				//**
				//*************  Set Page Formatting Characteristics *******************/
				outBuffer.append("<HTML><HEAD><TITLE>");
				outBuffer.append(title);
				outBuffer.append("</TITLE></HEAD><BODY>");
				//******  Add Menu to out buffer **/
				StringBuffer menu = new StringBuffer(500);
				Menu.setupReports(res, session, hostName, (String)resourceTable.get("bytes"), true, false, true, menu);
			    outBuffer.append(menu);
			    menu.setLength(0);
			    menu = null;
				if (!GotData) {
					// Without data, the table built so far is replaced by an error block made from
					// the two messages the CErrors helpers wrote into Errors.
					page = CErrors.formatError(Errors[0], Errors[1], "592", company);
				}
				//**************** Place on-Screen Print links etc ********************
				if (GotData) {

					String refreshSetting = (String)resourceTable.get("off");
					if (servletLocaleBundle.compareTo("on", AutoRefreshToDo) == 0) {
						refreshSetting = (String)resourceTable.get("on");
					}
					outBuffer.append("<center>");
					outBuffer.append("<table cellspacing=0 cellpadding=0 border=0>");
					outBuffer.append("<tr><td><b><small>"
										+ (String)resourceTable.get("autoRefresh") + "&nbsp;"
										+ refreshSetting + "</small></b></td>");
					outBuffer.append("<td width=50>&nbsp;</td>");
					outBuffer.append("<td><b><small>" + (String)resourceTable.get("refresh")
										+ "&nbsp;" + refreshToDo + "&nbsp;" + (String)resourceTable.get("seconds")
										+ "</small></b></td>");
					outBuffer.append("<td width=50>&nbsp;</td>");
					// The link reloads this servlet for the same host; encodeURL keeps session
					// tracking working when cookies are off.
					outBuffer.append("<td><a href=" + res.encodeURL("ApplicationByteGraph?HostName="
										+ hostName + "&ReportType=Application") + "><small>"
										+ (String)resourceTable.get("refreshAsLink") + "</small></a></td></tr></table></center>");
				}

				//*************   Create 2d bar chart of top Applications by bytes ********
				if (GotData) {

					//** Get Logo for display
					String Logo = GFunctions.getLogo("4.0.TopApplsBytes", (String)resourceTable.get("topApplications"), session);
					outBuffer.append(Logo);
					session.setAttribute("Graph-Height", DefaultHeight);
					session.setAttribute("Graph-Width", DefaultWidth);
					session.setAttribute("Graph-Type", DefaultType);
					session.setAttribute("Graph-Format", DefaultFormat);

					String[] SeriesNames = new String[1];
					SeriesNames[0] = (String)resourceTable.get("bytes");

					StringBuffer Page1 = new StringBuffer();
					Object[] titleArgs = {
					(String)resourceTable.get("applicationByteGraphTitle"),
					Decode.decodeURL(hostName, encoding), hostToDo
					};
					// k passes the number of entries read, while the legend and series hold at
					// most ten of them, largest first.
					Page1 = GFunctions.getMultSeriesGraph("4.0.TopApplsBytes", k, ApplNameLegend,
													MessageFormat.format((String)resourceTable.get("customTitle"), titleArgs),
												(String)resourceTable.get("noOfBytes"), SeriesNames, ApplByteOut, session,
												DefaultType, DefaultHeight, DefaultWidth, DefaultFormat, 1);

					outBuffer.append("<center><br>" + Page1 + "</center>");

				}
				outBuffer.append("<center><br>" + page + "</center>");
				outBuffer.append("</BODY></HTML>");
				//**************** Page build complete, write output *******************
				session.setAttribute("htmlBuffer",outBuffer);
				out.println(outBuffer);
				out.close();
			} else {
				//		******************************************************************************
				String getOut =  CFunctions.filterURL("/jsp/reporterror.jsp?HostName="
												+ hostName + "&ErrCode=" + -5, company);
				//		******************************************************************************
				res.sendRedirect(getOut);
			}
		} else {
			// Reached when locale or session setup threw a NullPointerException.
			res.sendRedirect("Logon");
		} //  if (!Abort) {
	}
}
