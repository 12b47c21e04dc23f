/*
 * Builds a network-health page for one host. It reads that host's address and port from the
 * session and sends a fixed binary request over a TCP socket. It then reduces the returned
 * response-time records to an overall minimum, average and maximum. Those three numbers feed a bar
 * graph from GFunctions.getMultSeriesGraph and a one-row table, placed under a report menu and the
 * refresh controls. The HTML is gathered in outBuffer, stored in the session as "htmlBuffer" and
 * then written out. Failed setup redirects to Logon, and a missing host entry or a true result
 * from CFunctions.gotUserIdNew redirects to the report error page.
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
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RealTimeAllGraph extends HttpServlet implements SingleThreadModel 
{
	private ServletLocaleBundle servletLocaleBundle;
	private Hashtable resourceTable;
	private HttpSession session;
	private PrintWriter out;
	/**
	 * Holds the whole page; it is recreated for each request before anything is appended.
	 */
	private StringBuffer outBuffer;
	private boolean abort;

	/**
	 * These graph defaults are passed to the graph builder and also stored in the session as the
	 * Graph-* attributes.
	 */
	private final static String DefaultHeight = "300";
	private final static String DefaultWidth = "700";
	private final static String DefaultType = "Bar";
	private final static String DefaultFormat = "yes";
	
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		// POST requests are answered exactly like GET.
		doGet(req, res);
	} // doPost()	

	public void doGet (HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException
	{
		String company = null;
		String title = null;
		String hostName = null;

		String hostToDo = null;
		String portToDo = null;
		String Access = null;
		String encoding = null;
		int k, s;
		// Replaced by the port stored in the session before any connection is made.
		short PortIn = 5050;

		NumberFormat numberFormatter = null;

        outBuffer = new StringBuffer();
		try
		{
			resourceTable = new Hashtable();
			String[] resourceList = { "resources.com.melbedex.servlets.report.ReportServlet", "resources.com.melbedex.AutoRefresh" };
			servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, resourceList);
			session = servletLocaleBundle.getSession();
			out = servletLocaleBundle.getPrintWriter();
			company = req.getContextPath();
			
			// Formats the three response times with the user's locale grouping, so that 1234 might
			// appear as "1,234".
			numberFormatter = NumberFormat.getNumberInstance(servletLocaleBundle.getLocale());
			abort = false;
		}
		catch (NullPointerException npe)
		{
			abort = true;
		}
		
		if (!abort)
		{
			// The session encoding is used later to decode the host name for the graph title.
			encoding = session.getAttribute("encoding").toString();
			title = (String) resourceTable.get("realTimeAllGraphTitle");
			session.setAttribute("Servlet", "RealTimeAllGraph");

			hostName = req.getParameter("HostName");

			try
    		{
				// The session keys are built from the host name; for example, "hostA" reads
				// "hostA-HostAddress", "hostA-Port" and "hostA-Access", and a missing entry aborts
				// to the error redirect.
				hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
				portToDo = session.getAttribute(hostName + "-Port").toString();
				PortIn = Short.parseShort(portToDo);
				Access = session.getAttribute(hostName + "-Access").toString();
			}
			catch (NullPointerException npe)
			{
				abort = true;
			}

			if (!abort)
			{
	    		// A true result counts as failure and sends the user to the report error page.
	    		abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session,req);
			}

			if (!abort)
			{
				boolean GotData = false;

				String autoRefreshToDo = "off";
				String refreshToDo = "0";

				int Refresh = 0;

	    		boolean gotError = false;
				String[] Errors = new String[2];

				String[] ParmList = new String[4];

				StringBuffer page = new StringBuffer();

				if (!gotError)
				{
					// Fills ParmList from the saved "4.0.Options" settings; element 0 is the auto
					// refresh flag and element 1 the interval in seconds.
					GFunctions.getRefreshAddressOptions(ParmList, session, "4.0.Options");
					autoRefreshToDo = ParmList[0];
					refreshToDo = ParmList[1];
		
                    if (servletLocaleBundle.compareTo(autoRefreshToDo, "on") == 0)
		            {
						// The Refresh header makes the browser reload this page after the saved
						// number of seconds.
						res.setHeader("Refresh", refreshToDo);
					}
				}

				int Rc = 0;
				int PCode1;
				int PCode2;
				int PCode3;
				int PCode4;
				short CommandCode;
				short DataLength;
				short NoEntriesIn;
				short NoPacketsIn;
				short RC;
				String UserID;
				String Password;
				String Reserved;

				String RefreshDate = "";
				String RefreshTime = "";

				// Running totals across every packet of every entry.
				int MinTotalRT = 0;
				int AvgTotalRT = 0;
				int MaxTotalRT = 0;
				int NumToAvg = 0;
				int NoEntries = 0;
				int NoPackets = 0;
				int PktSize = 0;

				//
				// create connection to host
				//
				Socket echoSocket = null;
				InetAddress iAddr = null;
				BufferedOutputStream buffOut;
				OutputStream rawOut;
				DataInputStream input;
				InputStream rawIn;
				InputStream datain = null;

				if (!gotError)
				{
	    			try
	    			{
						iAddr = InetAddress.getByName(hostToDo);
						echoSocket = new Socket(iAddr, PortIn);
						rawOut = echoSocket.getOutputStream();
						rawIn = echoSocket.getInputStream();

						buffOut = new BufferedOutputStream(rawOut);

						DataOutputStream dOut = new DataOutputStream(buffOut);
						DataInputStream dIn = new DataInputStream(rawIn);

						// fill in data to send to host port

						PCode1 = 0xFE;
						PCode2 = 0xFE;
						PCode3 = 0x03;
						PCode4 = 0x11;
						CommandCode = 65;
						UserID = "12345678";
						Password = "12345678";
						Reserved = "1234567890123456";

						DataLength = 41;

						// send command to host port

						dOut.write(Rc); // sign
						dOut.write(Rc); // sign
						dOut.write(Rc); // sign
						dOut.write(Rc); // sign
						dOut.writeShort(PortIn); // port
						dOut.writeShort(DataLength); // data length
						dOut.write(PCode1); // process code 1
						dOut.write(PCode2); // process code 2
						dOut.write(PCode3); // process code 3
						dOut.write(PCode4); // process code 4
						dOut.writeShort(CommandCode); // command code
						dOut.writeBytes(UserID); // user id
						dOut.writeBytes(Password); // password
						dOut.writeBytes(Reserved); // reserved

						// The BufferedOutputStream holds the request until it is flushed; without
						// this, the host would never see it and readShort would wait.
						dOut.flush();

						//get response from the host program
						input = new DataInputStream(echoSocket.getInputStream());

						RC = input.readShort();
						DataLength = input.readShort();

						// The rest of the header and the entry count are read only when the return
						// code is 0; otherwise NoEntries stays 0 and a no-resources error is
						// recorded.
						if (RC == 0)
						{
							Rc = input.readShort();
							input.readInt();
							//
							// get number of entries
							//
							NoEntriesIn = input.readShort();
							NoEntries = NoEntriesIn;
						}

						if (NoEntries == 0)
						{
	    					CErrors.noResourcesMonitored(Errors);
	    					gotError = true;
						}

						k = 0;
						s = 0;
			
						if (NoEntries > 0)
						{
							// The response continues with a 10-byte date, an 8-byte time, and then
							// entries, each of 4 bytes, a packet count and six shorts per packet.
							GotData = true;
							k = 0;
							for (s=0; s<10; s++)
							{
								int CodeByte1 = input.readUnsignedByte();
								RefreshDate = RefreshDate + Decode.BackEBCDIC(CodeByte1);
							}
   
							for (s=0; s<8; s++)
							{
								int CodeByte1 = input.readUnsignedByte();
								RefreshTime = RefreshTime + Decode.BackEBCDIC(CodeByte1);
							}
   
							NumToAvg = 0;
							boolean firstEntry = true;

							while (NoEntries > 0)
							{
								int codeByte1 = input.readUnsignedByte();
								int codeByte2 = input.readUnsignedByte();
								int codeByte3 = input.readUnsignedByte();
								int codeByte4 = input.readUnsignedByte();
	   
								NoPacketsIn = input.readShort();
								NoPackets = NoPacketsIn;

								while (NoPackets > 0)
								{
									PktSize = input.readShort();
		
									int MinRT = input.readShort();
									int AvgRT = input.readShort();
									int MaxRT = input.readShort();

									int PktSent = input.readShort();
									int PktRec = input.readShort();
									
									// The first packet seeds the minimum so that the starting 0 is
									// not kept; the maximum simply starts at 0.
									if (firstEntry)
									{
					    				MinTotalRT = MinRT;
										firstEntry = false;
									}
									else if (MinRT < MinTotalRT)
									{
					    				MinTotalRT = MinRT;
									}

									if (MaxRT > MaxTotalRT)
									{
					    				MaxTotalRT = MaxRT;
									}
									
		
									// This sums the per-packet averages, and the division below
									// uses integers; for example, averages of 10, 20 and 25 give
									// 55 / 3 = 18.
									AvgTotalRT = AvgTotalRT + AvgRT;
									NumToAvg++;
		
									NoPackets--;
								} //while (NoPackets > 0)
		
								NoEntries--;
								k++;
							} //while (NoEntries > 0)

				    		if (NumToAvg > 0) AvgTotalRT = AvgTotalRT / NumToAvg;

							// This appends only the single data row; the table opening and the
							// column headers are added to outBuffer later, ahead of page.
							page.append("<tr><td align=right><small>" + numberFormatter.format(MinTotalRT) + "</small></td>");
							page.append("<td align=right><small>" + numberFormatter.format(AvgTotalRT) + "</small></td>");
							page.append("<td align=right><small>" + numberFormatter.format(MaxTotalRT) + "</small></td>");
							page.append("</tr>");
						} // if there was some data to draw the table with...
		
						// "</table>" is appended even without data, though page is then replaced
						// by the error text.
						page.append("</table>");

						input.close();	
						echoSocket.close();
	    			}
					catch (java.net.UnknownHostException e)
					{
	    				CErrors.unknownHostError(Errors, hostToDo, PortIn);
	    				gotError = true;
					}
					catch (java.io.IOException e)
					{
						CErrors.IOError(Errors, hostToDo, PortIn);
	    				gotError = true;
					}
					finally
					{
						// Closes the socket on every path, including after an exception part-way
						// through reading.
						if (echoSocket != null)
						{
							try { echoSocket.close(); } catch (java.io.IOException e) { }
						}
					}
				} // if !gotError 

				outBuffer.append("<HTML><HEAD><TITLE>");
				outBuffer.append(title);
				outBuffer.append("</TITLE></HEAD><BODY>");

				StringBuffer menu = new StringBuffer(500);
				// The menu goes first; the menu buffer is then cleared and dropped.
				Menu.setupReports(res, session, hostName, title, true, false, true, menu);
			    outBuffer.append(menu);
				menu.setLength(0);
				menu = null;

				if (!GotData)
				{
    		 		// Without data, page becomes an error built from whichever Errors entry was
    		 		// filled: unknown host, I/O failure or no resources.
    		 		page = CErrors.formatError(Errors[0], Errors[1], "592", company);
				} // if !GotData
						
				if (GotData)
				{
	    			String refreshSetting = (String) resourceTable.get("off");
					// Shows the localised "on" label only when the saved flag is exactly "on".
					if (servletLocaleBundle.compareTo("on", autoRefreshToDo) == 0)
					{
                        refreshSetting = (String) resourceTable.get("on");
					}
					
					outBuffer.append("<center><table cellspacing=0 cellpadding=0 border=0><tr><td>");
					outBuffer.append("<b><small>" + (String) resourceTable.get("autoRefresh") + "&nbsp;" + refreshSetting + "</small></b></td>");
                    outBuffer.append("<td width=50>&nbsp;</td>");
					outBuffer.append("<td><b><small>" + (String) resourceTable.get("refresh") + "&nbsp;" + refreshToDo + "&nbsp;" + (String) resourceTable.get("seconds") + "</small></b></td>");
                    outBuffer.append("<td width=50>&nbsp;</td>");
					// This link reloads this servlet for the same host.
					outBuffer.append("<td><a href=" + res.encodeURL("RealTimeAllGraph?HostName=" + hostName + "&ReportType=Application") + "><small>" + (String) resourceTable.get("refreshAsLink") + "</small></a></td></tr></table></center>");

					String Logo = GFunctions.getLogo("4.0.NetworkHealth", (String) resourceTable.get("networkHealth"), session);
					outBuffer.append(Logo);

		        	// Stored so that the graph settings match the defaults used for this page.
		        	session.setAttribute("Graph-Height", DefaultHeight);
		        	session.setAttribute("Graph-Width", DefaultWidth);
		        	session.setAttribute("Graph-Type", DefaultType);
		        	session.setAttribute("Graph-Format", DefaultFormat);

	    			String Labels = (String) resourceTable.get("minRT") + " , " + (String) resourceTable.get("avgRT") + " , " +
	    							(String) resourceTable.get("maxRT");
	    			String[] SeriesNames = new String[1];
	    			SeriesNames[0] = (String) resourceTable.get("responseTime");
	    			String[] Data = new String[1];
	    			// For example, "12,18,40", one value per label in Labels.
	    			Data[0] = MinTotalRT + "," + AvgTotalRT + "," + MaxTotalRT;

	    			StringBuffer Page1 = new StringBuffer();

                    // The customTitle pattern is filled with the network-health label, the decoded
                    // host name and the host address.
                    Object[] graphTitleArg = { (String) resourceTable.get("networkHealth"), Decode.decodeURL(hostName, encoding), hostToDo };
            		Page1 = GFunctions.getMultSeriesGraph("4.0.NetworkHealth", 3, Labels,
	    		 										  MessageFormat.format((String) resourceTable.get("customTitle"), graphTitleArg),
	    		 			    	 						  (String) resourceTable.get("milliseconds"), SeriesNames, Data,
	    				    							 	  session, DefaultType, DefaultHeight, DefaultWidth , DefaultFormat, 1);
	    			
					outBuffer.append("<center><br>" + Page1 + "</center>");
					outBuffer.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
					outBuffer.append("<th align=\"center\"><small>" + (String) resourceTable.get("minRT") + "</small></th>");
					outBuffer.append("<th align=\"center\"><small>" + (String) resourceTable.get("avgRT") + "</small></th>" +
									 "<th align=\"center\"><small>" + (String) resourceTable.get("maxRT") + "</small></th>");
				} // if GotData

				outBuffer.append(page + "</center>");
				outBuffer.append("</center></BODY></HTML>");
			    // The finished page is kept in the session as well as being written out.
			    session.setAttribute("htmlBuffer", outBuffer);
				out.println(outBuffer);
				out.close();
			}
			else
			{
	    		res.sendRedirect(CFunctions.filterURL(new StringBuffer("/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + -5).toString(), company));
			}
		}
	else
	{
		res.sendRedirect("Logon");
	}
	} // doGet() 
} // RealTimeAllGraph
