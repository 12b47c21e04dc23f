/*
 * Serves a page listing sessions on a monitored host, filtered and sorted by request parameters.
 * doGet looks up the host's address, port and access entries in the session under keys prefixed by
 * the HostName parameter. It turns the filter parameters into a selection code and field values
 * and checks them for the chosen selection. It then sends a fixed-layout binary request over a TCP
 * socket and turns each returned entry into an HTML table row under a menu and refresh bar. The
 * fields hold per-request state set at the start of doGet, and DecodeTelnetStatus reads
 * resourceTable, so it only works after doGet has loaded it.
 */
package com.melbedex.servlets.monitor;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.GFunctions;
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
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RetrieveTelnetInfo extends HttpServlet implements SingleThreadModel
{
	/**
	 * Per-request state, reassigned on every doGet; SingleThreadModel keeps the container from
	 * running two requests through this instance at once, which these shared fields rely on.
	 */
	private ServletLocaleBundle servletLocaleBundle;
	private Hashtable  resourceTable;
	private HttpSession session;
	private PrintWriter out;
	private NumberFormat numberFormatter;
	private boolean abort;

	/**
	 * Standard HttpServlet method
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException
	{
		doGet(req,res);									// Pass this request through
	}
	/**
	 * Standard HttpServlet method
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException
	{
	    // company holds the request's context path and is passed to the error formatter and URL
	    // filter below.
	    String company=null,title=null,hostName=null,hostToDo=null,portToDo=null,access=null;
		// Placeholder only; replaced by the session's port entry before any use.
		short port = 5050;
		Locale locale = null;  // For profile locale...

	    try
	    {
			// The bundle fills resourceTable with localized strings from both listed resources,
			// and every label below is looked up by key in it.
			resourceTable = new Hashtable();
			String resourceList[] = { "resources.com.melbedex.servlets.monitor.Monitor", "resources.com.melbedex.AutoRefresh" };
		    servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, resourceList);
			numberFormatter = NumberFormat.getNumberInstance(servletLocaleBundle.getLocale());
		    session = servletLocaleBundle.getSession();
		    out = servletLocaleBundle.getPrintWriter();
		    company = req.getContextPath();
			locale = servletLocaleBundle.getLocale();
		    abort = false;
	    }
		catch (NullPointerException npe)
		{
		    // Setup failure sends the user to Logon instead of rendering anything.
		    abort = true;
	    }
	    if (!abort)                                       // Got the session OK ?
	    {
		    title = (String)resourceTable.get("retrieveTelnetInfoTitle");
		    hostName = (String)req.getParameter("HostName");
			try
		    {
			    // A missing attribute makes toString throw NullPointerException, which sets abort
			    // and leads to the redirect to the error page with code -5.
			    hostToDo   = session.getAttribute(hostName+"-HostAddress").toString();
			    portToDo   = session.getAttribute(hostName+"-Port").toString();
			    port       = Short.parseShort(portToDo);
			    access     = session.getAttribute(hostName+"-Access").toString();
		    }
			catch (NullPointerException npe)
		    {
			    abort=true;
		    }
		    // A true result from the user check also aborts to that error redirect.
		    if(!abort) abort=CFunctions.gotUserIdNew(hostToDo,port,session,req);
		    if(!abort)
		    {
				int i=0,i3=0,x2=0,sessionCount=0;
				boolean gotData = false;
				String selectToDo="",sessionsToDo="",luNameToDo="",applicationToDo="",statusToDo="",sortByToDo="";
				String startingAddressToDo="",endingAddressToDo="",bytesInToDo="",bytesOutToDo="";
				// Selection code sent to the host; 10 (all sessions) stays the default when
				// SelectBy is absent or matches none of the listed values.
				short x1=10;
				int noOfSessions=0,bytesIn=0,bytesOut=0;
				short status=1,sortBy=0;
				// 256 marks an octet as unset, so an IP range selection without both addresses
				// fails the octet check below.
				int startAddress1=256,startAddress2=256,startAddress3=256,startAddress4=256;
				int endAddress1=256,endAddress2=256,endAddress3=256,endAddress4=256;
				String autoRefreshToDo = "off";
				String refreshToDo = "0";
				// Two slots filled by the CErrors helpers and later passed to formatError.
				String errors[] = new String[2];
				boolean gotError = false;
			    Enumeration values = req.getParameterNames();    // Decode the various options
			    String name;
			    while (values.hasMoreElements())
			    {
					name = (String)values.nextElement();
					// Each parameter is matched by name; only the first value of a repeated
					// parameter is used.
					if(name.compareTo("SelectBy")==0)
					{
						selectToDo=(req.getParameterValues(name))[0];
						if(selectToDo.compareTo("IPaddressrange")==0) x1=0;
						if(selectToDo.compareTo("Status")==0)         x1=1;
						if(selectToDo.compareTo("SLUname")==0)        x1=2;
						if(selectToDo.compareTo("Hostapplicationname")==0) x1=3;
						if(selectToDo.compareTo("Bytesin/out")==0)    x1=4;
						if(selectToDo.compareTo("DNSname")==0)        x1=5;
						if(selectToDo.compareTo("FirstNsessions")==0) x1=9;
						if(selectToDo.compareTo("ALLsessions")==0)    x1=10;
					}
					else
					if(servletLocaleBundle.compareTo(name, "Sessions")==0)
					{
						sessionsToDo=(req.getParameterValues(name))[0];
						// An empty or blank field leaves the count at 0; a non-numeric one records
						// an error instead.
						if(!(sessionsToDo==null||sessionsToDo.trim().length()==0))
							try
							{
								noOfSessions=Integer.parseInt(sessionsToDo);
							}
							catch(NumberFormatException nfe)
							{
								CErrors.invalidNumericEntered(errors,(String)resourceTable.get("noOfSessionsField"));
								gotError = true;
							}
					}
					else
					if(servletLocaleBundle.compareTo(name, "SLUName")==0) {luNameToDo=(req.getParameterValues(name))[0]; luNameToDo = luNameToDo.toUpperCase();}
					else
					if(servletLocaleBundle.compareTo(name, "Application")==0) {applicationToDo=(req.getParameterValues(name))[0]; applicationToDo = applicationToDo.toUpperCase();}
					else
					if(servletLocaleBundle.compareTo(name, "Status")==0)
					{
						// Status labels map to codes 0 to 10, the same order DecodeTelnetStatus
						// uses to turn codes back into labels; an unmatched label keeps the
						// default 1.
						statusToDo=(req.getParameterValues(name))[0];
						if(servletLocaleBundle.compareTo(statusToDo, "Listen")==0)       status=0;
						if(servletLocaleBundle.compareTo(statusToDo, "Established")==0)  status=1;
						if(servletLocaleBundle.compareTo(statusToDo, "Syn-sent")==0)     status=2;
						if(servletLocaleBundle.compareTo(statusToDo, "Syn-received")==0) status=3;
						if(servletLocaleBundle.compareTo(statusToDo, "Fin-wait-1")==0)   status=4;
						if(servletLocaleBundle.compareTo(statusToDo, "Fin-wait-2")==0)   status=5;
						if(servletLocaleBundle.compareTo(statusToDo, "Close-wait")==0)   status=6;
						if(servletLocaleBundle.compareTo(statusToDo, "Closing")==0)      status=7;
						if(servletLocaleBundle.compareTo(statusToDo, "Last-ack")==0)     status=8;
						if(servletLocaleBundle.compareTo(statusToDo, "Time-wait")==0)    status=9;
						if(servletLocaleBundle.compareTo(statusToDo, "Closed")==0)       status=10;
					}
					else
					if(servletLocaleBundle.compareTo(name, "SortBy")==0)
					{
						sortByToDo=(req.getParameterValues(name))[0];
						if(servletLocaleBundle.compareTo(sortByToDo, "Address")==0) sortBy=0;
						if(servletLocaleBundle.compareTo(sortByToDo, "SLUName")==0) sortBy=1;
						if(servletLocaleBundle.compareTo(sortByToDo, "DNSName")==0) sortBy=2;
					}
					else
					if(servletLocaleBundle.compareTo(name, "StartingIP")==0)
					{
						startingAddressToDo=(req.getParameterValues(name))[0];
						// An empty address leaves all four octets at the 256 marker.
						if(startingAddressToDo.length()>0)
						{
							startAddress1=CFunctions.parseAddressField1(startingAddressToDo);
							startAddress2=CFunctions.parseAddressField2(startingAddressToDo);
							startAddress3=CFunctions.parseAddressField3(startingAddressToDo);
							startAddress4=CFunctions.parseAddressField4(startingAddressToDo);
						}
					}
					else
					if(servletLocaleBundle.compareTo(name, "EndingIP")==0)
					{
						endingAddressToDo=(req.getParameterValues(name))[0];
						if(endingAddressToDo.length()>0)
						{
							endAddress1=CFunctions.parseAddressField1(endingAddressToDo);
							endAddress2=CFunctions.parseAddressField2(endingAddressToDo);
							endAddress3=CFunctions.parseAddressField3(endingAddressToDo);
							endAddress4=CFunctions.parseAddressField4(endingAddressToDo);
						}
					}
					else
					if(servletLocaleBundle.compareTo(name, "BytesIn")==0)
					{
						bytesInToDo=(req.getParameterValues(name))[0];
						if(!(bytesInToDo==null||bytesInToDo.trim().length()==0))
							try
							{
								bytesIn=Integer.parseInt(bytesInToDo);
							}
							catch(NumberFormatException nfe)
							{
								CErrors.invalidNumericEntered(errors,(String)resourceTable.get("minimumBytesInField"));
								gotError = true;
							}
					}
					else
					if(servletLocaleBundle.compareTo(name, "BytesOut")==0)
					{
						bytesOutToDo=(req.getParameterValues(name))[0];
						if(!(bytesOutToDo==null||bytesOutToDo.trim().length()==0))
							try
							{
								bytesOut=Integer.parseInt(bytesOutToDo);
							}
							catch(NumberFormatException nfe)
							{
								CErrors.invalidNumericEntered(errors,(String)resourceTable.get("minimumBytesOutField"));
								gotError = true;
							}
					}
			    }
				// Checks only run for their own selection code; for example, x1 0 with StartingIP
				// empty keeps startAddress1 at 256 and records an invalid range.
				if(x1==0 && (startAddress1>255|startAddress2>255|startAddress3>255|startAddress4>255|endAddress1>255|endAddress2>255|endAddress3>255|endAddress4>255))
				{
					CErrors.invalidIPAddressRange(errors,Localizer.getIPAddressPattern(locale));
					gotError = true;
				}
				// SLU names must be 1 to 8 characters, matching the 8-byte field they are written
				// into.
				if(x1==2 && (luNameToDo.length()<1|luNameToDo.length()>8))
				{
					CErrors.invalidSLUName(errors);
					gotError = true;
				}
				if(x1==3 && (applicationToDo.length()<1|applicationToDo.length()>8))
				{
					CErrors.invalidApplicationName(errors);
					gotError = true;
				}
				// Integer.parseInt cannot exceed 2147483647, so the upper bound rejects exactly
				// that value; negative values fail the lower bound.
				if(x1==4 && (bytesIn<0|bytesOut<0|bytesIn>2147483646|bytesOut>2147483646))
				{
					CErrors.invalidBytesInOrBytesOut(errors,bytesIn,bytesOut);
					gotError = true;
				}
				// The DNS name is read from the SLUName parameter and may be up to 32 characters.
				if(x1==5 && (luNameToDo.length()<1|luNameToDo.length()>32))
				{
					CErrors.invalidDNSName(errors);
					gotError = true;
				}
				// Skipped when an earlier error exists, so a non-numeric Sessions value keeps its
				// own message rather than being overwritten by this one.
				if(x1==9 && !gotError && (noOfSessions<1|noOfSessions>2000000000))
				{
					CErrors.invalidNumberOfSessions(errors);
					gotError = true;
				}
				if(!gotError)								// All well ?
				{
					// The refresh values are read only when AutoRefresh has a non-empty value;
					// with AutoRefresh on and RefreshTime 30 the response gets a Refresh header of
					// 30.
					String baseOptions = GFunctions.getGraphOption("4.1.Options",session,"",false);
					if(baseOptions!=null)
					{
						String tmp=GFunctions.decodeGraphCookie("AutoRefresh=",baseOptions);
						if(tmp.length()>0)
						{
							autoRefreshToDo=tmp;
							tmp=GFunctions.decodeGraphCookie("RefreshTime=",baseOptions);
							if(tmp.length()>0) refreshToDo = tmp;
						}
					}
					if(autoRefreshToDo.compareTo("on")==0) res.setHeader("Refresh",refreshToDo);
				}
				int charPos=0,p=0;
				StringBuffer page = new StringBuffer();
				if(!gotError)
				{
				  // Declared outside the try so the finally block can close it whichever path
				  // exits.
				  Socket echoSocket = null;
				  try
				  {
					// Fixed values for the request header bytes and field sizes; userid, passw and
					// empt16 fill 8, 8 and 16 byte fields.
					int version=254;
					int request2=254;
					int requestNo=3;
					int verbCode=17;
					short  datatipe=32;
					String userid="12345678";
					String passw="12345678";
					String empt16="1234567890123456";
					short  msgLen=84;
					// This local DataOutputStream hides the PrintWriter field of the same name
					// until the try block ends.
					DataOutputStream out;
					BufferedOutputStream brout;
					OutputStream rawOut;
					InetAddress inetAddress=null;
					InputStream rawIn;
					DataInputStream in2;
					boolean firstPass = true;
					// Type 20 asks for a DNS name with each entry, which adds a DNS column and a
					// 32-byte field per returned entry.
					if(x1==5||sortBy==2) datatipe=20;
					// Normally one pass; a second pass happens only when the reply asks for
					// continuation as tested at the end of the loop.
					while(firstPass)
					{
						// The 84 bytes are the fixed part: 4 zero bytes, port 2, length 2, four
						// single bytes 4, type 2, 8+8+16 identity bytes, selection 2, sort 2,
						// address 8, status 2, names 16, two ints 8; the optional DNS area is
						// written after these.
						msgLen=84;							// Always reset msg len
						inetAddress = InetAddress.getByName(hostToDo);
						echoSocket = new Socket(inetAddress, port);
						rawOut=echoSocket.getOutputStream();
						rawIn=echoSocket.getInputStream();
						brout = new BufferedOutputStream(rawOut);
						out = new DataOutputStream(brout);
						in2 = new DataInputStream(rawIn);
						out.write(0);
						out.write(0);
						out.write(0);
						out.write(0);
						// writeShort writes big-endian, so port 5050 goes out as bytes 0x13 0xBA.
						out.writeShort(port);
						out.writeShort(msgLen);
						out.write(version);
						out.write(request2);
						out.write(requestNo);
						out.write(verbCode);
						out.writeShort(datatipe);
						out.writeBytes(userid);
						out.writeBytes(passw);
						out.writeBytes(empt16);
						out.writeShort(x1);
						out.writeShort(sortBy);              // msg-data-area : sort by
						// Address fields are zeroed unless the selection is an IP range, so the
						// 256 markers never reach the socket.
						if(x1!=0) {startAddress1=0;startAddress2=0;startAddress3=0;startAddress4=0;endAddress1=0;endAddress2=0;endAddress3=0;endAddress4=0;}
						out.write(startAddress1);
						out.write(startAddress2);
						out.write(startAddress3);
						out.write(startAddress4);
						out.write(endAddress1);
						out.write(endAddress2);
						out.write(endAddress3);
						out.write(endAddress4);
						// Status is sent only for a status selection; otherwise the field carries
						// 0.
						if(x1!=1) status=0;
						out.writeShort(status);
						x2=0;
						charPos=0;
						// Names not used by the selection shrink to one space, which the loop pads
						// to 8 EBCDIC spaces; for example ABC becomes its three encoded characters
						// plus five spaces.
						if(x1!=2&&x1!=5&&x1!=11) luNameToDo=" ";
						for(i=0;i<8;i++)
						{
							if(i<luNameToDo.length()) x2=Decode.createEBCDIC(luNameToDo.substring(i, i+1));
							else x2=Decode.createEBCDIC(" ");
							out.write(x2);
						}
						if(x1!=3) applicationToDo=" ";
						for(i=0;i<8;i++)
						{
							if(i<applicationToDo.length()) x2=Decode.createEBCDIC(applicationToDo.substring(i, i+1));
							else x2=Decode.createEBCDIC(" ");
							out.write(x2);
						}
						if(x1!=9) noOfSessions=0;
						if(x1!=4) bytesIn=0;
						if(x1!=4) bytesOut=0;
						// The first int carries the session count for selection 9 and the minimum
						// bytes out otherwise; both are already zeroed when not relevant.
						if(x1==9)							// msg-data-area : no. of sessions
							out.writeInt(noOfSessions);
						else
							out.writeInt(bytesOut);
						out.writeInt(bytesIn);              // msg-data-area : min bytes in/out
						// The loop continues from i equal to 8, so it writes characters 8 to 31 of
						// the name as 24 bytes after the first 8 already sent in the SLU name
						// field.
						if(x1==5||x1==11)					// DNS name required ?
						{
							// continues from the position left by the application name loop
							for(;i<32;i++)
							{
								if(i<luNameToDo.length()) x2=Decode.createEBCDIC(luNameToDo.substring(i, i+1));
								else x2=Decode.createEBCDIC(" ");
								out.write(x2);				// DNS name area
							}
						}
						// The buffered stream sends nothing until this flush, and the reads below
						// would block waiting for a reply.
						out.flush();
						// Reply header: flag, code, a further flag, data length and entry count;
						// the flag and code decide the continuation below, and the other two are
						// read only to consume their bytes.
						short recieveFlag=in2.readShort();
						short recieveCode=in2.readShort();
						short leRecieveFlag=in2.readShort();
						int dataLen=in2.readInt();
						short newNo=in2.readShort();
						int noOfEntries=newNo;
						// An empty reply records a no-data error, which later replaces the page
						// with an error page.
						if(noOfEntries==0) {CErrors.noDataFound(errors);gotError = true;}
						if(noOfEntries>0)
						{
							gotData = true;
							if(firstPass)
							{
								page.append("<center><table cellspacing=0 cellpadding=3 border=2>");
								page.append("<th><small>"+(String)resourceTable.get("address")+"</small></th><th><small>"+(String)resourceTable.get("connectID")+"</small></th>");
								page.append("<th><small>"+(String)resourceTable.get("status")+"</small></th>");
								page.append("<th><small>"+(String)resourceTable.get("luName")+"</small></th>");
								if(datatipe==20) page.append("<th><small>"+(String)resourceTable.get("dnsName")+"</small></th>");
								page.append("<th><small>"+(String)resourceTable.get("application")+"</small></th>");
								page.append("<th><small>"+(String)resourceTable.get("bytesOut")+"</small></th>");
								page.append("<th><small>"+(String)resourceTable.get("bytesIn")+"</small></th>");
							}
						}
						while(noOfEntries>0)
						{
							String luName = "", applName = "";
							// Each entry is a 4-byte id, a status byte, four address bytes, bytes
							// out and bytes in as ints, then 8 LU and 8 application EBCDIC bytes,
							// 33 bytes in all before any DNS field.
							int connectId = in2.readInt();  			// connection id for this device
							int statusCode = in2.readUnsignedByte();
							String statusText = DecodeTelnetStatus(statusCode);
							int addr1 = in2.readUnsignedByte();
							int addr2 = in2.readUnsignedByte();
							int addr3 = in2.readUnsignedByte();
							int addr4 = in2.readUnsignedByte();
							int entryBytesOut = in2.readInt();
							int entryBytesIn = in2.readInt();
							for(i3=0;i3<8;i3++)
							{
								int cmdByte = in2.readUnsignedByte();
								luName += Decode.BackEBCDIC(cmdByte);
							}
							for(i3=0;i3<8;i3++)
							{
								int cmdByte = in2.readUnsignedByte();
								applName += Decode.BackEBCDIC(cmdByte);
							}

							noOfEntries--;
							sessionCount++;
							page.append("<tr><td align=right><small>"+addr1+"."+addr2+"."+addr3+"."+addr4+"</small></td>");
							page.append("<td align=right><small>"+connectId+"</small></td>");
							page.append("<td align=right><small>"+statusText+"</small></td>");
							page.append("<td align=right><small>"+luName+"</small></td>");
							if(datatipe==20)
							{
								String dnsName="",input="";
								charPos=0;
								boolean gotIt = false;
								// Always consumes all 32 bytes so the stream stays aligned for the
								// next entry; a name of only spaces is shown as a dash.
								while(charPos<32)
								{
									int cmdByte = in2.readUnsignedByte();
									input = Decode.BackEBCDIC(cmdByte);
									if(servletLocaleBundle.compareTo(input," ")!=0) gotIt = true;
									dnsName += input;
									charPos++;
								}
								if(!gotIt) dnsName = "-";
								page.append("<td align=right><small>"+dnsName+"</small></td>");
							}
							page.append("<td align=right><small>"+applName+"</small></td>");
							page.append("<td align=right><small>"+numberFormatter.format(entryBytesOut)+"</small></td>");
							page.append("<td align=right><small>"+numberFormatter.format(entryBytesIn)+"</small></td>");
							page.append("</tr>");
						} // while(noOfEntries>0)
						// A type 20 reply with flag 0 and code 1 triggers another pass with
						// selection 11, which keeps the name and sends the DNS area; any other
						// reply closes the table and ends the loop.
						if((datatipe==20) && recieveFlag==0 && recieveCode==1 && (x1!=11)) {x1=11;}
						else                                                      {firstPass=false;page.append("</table></center>");}
						in2.close();
						echoSocket.close();
					} // while(firstPass)
					}
					catch (UnknownHostException e)
					{
						CErrors.unknownHostError(errors,hostToDo,port);
						gotError = true;
					}
					catch (IOException e)
					{
						CErrors.IOError(errors,hostToDo,port);
						gotError = true;
					}
					finally
					{
						// Runs after an exception mid-pass; on the normal path the socket is
						// already closed, and closing it again has no effect.
						if (echoSocket != null)
						{
							try { echoSocket.close(); } catch (IOException e) { }
						}
					}
				}
				// Any recorded error discards the collected rows and shows the formatted error in
				// their place.
				if(gotError) page = CErrors.formatError(errors[0],errors[1],"592",company);
				out.println("<HTML><HEAD><TITLE>");
				out.println(title);
				out.println("</TITLE></HEAD><BODY>");
				StringBuffer menu = new StringBuffer(500);
				// Menu fills the buffer with the monitor menu for this host, which is printed
				// before the content.
				Menu.setupRTMonitor(res,session,hostName,title,true,menu);
				out.println(menu);
				menu.setLength(0); menu = null;
				// The refresh bar, filter link and total are shown only when at least one entry
				// came back.
				if(gotData)
				{
					String refreshSetting = (String)resourceTable.get("off");
					if(servletLocaleBundle.compareTo("on",autoRefreshToDo)==0) refreshSetting = (String)resourceTable.get("on");
					out.println("<center><table cellspacing=0 cellpadding=0 border=0><tr><td>");
					out.println("<b><small>"+(String)resourceTable.get("autoRefresh")+"&nbsp;"+refreshSetting+"</small></b></td>");
					out.println("<td width=50>&nbsp;</td>");
					out.println("<td><b><small>"+(String)resourceTable.get("refresh")+"&nbsp;"+refreshToDo+"&nbsp;"+(String)resourceTable.get("seconds")+"</small></b></td>");
					out.println("<td width=50>&nbsp;</td>");
					out.println("<td><a href="+res.encodeURL("Telnet?HostName="+hostName)+"><small>"+(String)resourceTable.get("filter")+"</a></td>");
					out.println("<td width=50>&nbsp;</td>");
					// The repeated query string is HTML-escaped because it sits inside a quoted
					// href attribute.
					out.println("<td><a href=\""+escapeHtml(res.encodeURL("RetrieveTelnetInfo?"+req.getQueryString()))+"\"><small>"+(String)resourceTable.get("refreshAsLink")+"</small></a></td></tr></table></center>");
					out.println("<center><h3>"+(String)resourceTable.get("totalSessions")+"&nbsp;"+numberFormatter.format(sessionCount)+"</h3></center>");
					out.println(page);
				}
				if(!gotData)
					out.println(page);
				out.println("</BODY></HTML>");
				out.close();
		    }
	    	else
		    	res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName="+hostName+"&ErrCode=-5",company));
		}
		else
		{
		    res.sendRedirect("Logon");
		}
    }
    /**
     * Replaces the five HTML-special characters with entities and copies others unchanged; for
     * example a&b<c becomes a&amp;b&lt;c. A null argument throws NullPointerException on length.
     */
    private static String escapeHtml(String s)
	{
		StringBuffer sb = new StringBuffer(s.length());
		for(int k=0;k<s.length();k++)
		{
			char c = s.charAt(k);
			if(c=='&') sb.append("&amp;");
			else if(c=='<') sb.append("&lt;");
			else if(c=='>') sb.append("&gt;");
			else if(c=='"') sb.append("&quot;");
			else if(c=='\'') sb.append("&#39;");
			else sb.append(c);
		}
		return sb.toString();
    }
    /**
     * Turns a status byte from the reply into a localized label, using the same 0 to 10 order as
     * the Status parameter; any other value gives the unknown label, and the result is null if
     * resourceTable lacks the key.
     */
    public String DecodeTelnetStatus(int StatusIn)
	{
		String outString = (String)resourceTable.get("unknown");
		if(StatusIn==0)  outString=(String)resourceTable.get("listen");
		if(StatusIn==1)  outString=(String)resourceTable.get("established");
		if(StatusIn==2)  outString=(String)resourceTable.get("synSent");
		if(StatusIn==3)  outString=(String)resourceTable.get("synReceived");
		if(StatusIn==4)  outString=(String)resourceTable.get("finWait1");
		if(StatusIn==5)  outString=(String)resourceTable.get("finWait2");
		if(StatusIn==6)  outString=(String)resourceTable.get("closeWait");
		if(StatusIn==7)  outString=(String)resourceTable.get("closing");
		if(StatusIn==8)  outString=(String)resourceTable.get("lastAck");
		if(StatusIn==9)  outString=(String)resourceTable.get("timeWait");
		if(StatusIn==10) outString=(String)resourceTable.get("closed");
		return outString;
    }
}
