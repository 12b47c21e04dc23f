/*
 * Serves an HTML page listing the connections on one port of a host whose address, control port
 * and access level are kept in the session. doGet sets up localized strings, reads those session
 * attributes and runs the CFunctions user check. It then writes one fixed-size binary request over
 * a socket and reads back a connection count followed by fixed-length records. Each record that is
 * not listening becomes a table row with links whose presence depends on the access level. The
 * request state lives in instance fields, which works because SingleThreadModel has the container
 * run one request at a time per instance.
 */
package com.melbedex.servlets.report;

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
import java.text.MessageFormat;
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
 * Lists the connections of one port on a host.  This class uses the
 * PortO call to gather information to give back to the user.
 */

public class
	ConnectExpertDetails
	extends HttpServlet
	implements SingleThreadModel
{
	/**
	 * Per-request state, replaced at the start of every doGet and read throughout the rest of it.
	 */
	private ServletLocaleBundle servletLocaleBundle;
	private Hashtable resourceTable;
	private HttpSession session;
	private PrintWriter out;
	/**
	 * Decides which path doGet takes: render the page, redirect to the error page, or redirect to
	 * Logon.
	 */
	private boolean abort;

	public void
		doPost( HttpServletRequest req, HttpServletResponse res )
		throws ServletException, IOException
	{
		// POST and GET behave the same.
		doGet( req, res );
	}

	public void
		doGet( HttpServletRequest req, HttpServletResponse res )
		throws ServletException, IOException
	{
		String contextPath = null;
		String pageTitle = null;	/* page title */
		String hostName = null;	/* the name of the host */
		String hostAddress = null;
		String sessionPort = null;
		String access = null;
		short port = 5050;
		Locale locale = null;

		try {
			// A fresh table is built for each request and passed to the bundle; every later
			// localized string is looked up from it by key.
			resourceTable = new Hashtable();

			String[] resourceList = {
				"resources.com.melbedex.servlets.report.ReportServlet",
				"resources.com.melbedex.AutoRefresh",
				"Images"
			};

			servletLocaleBundle = new ServletLocaleBundle( res, req, resourceTable, resourceList );
			session = servletLocaleBundle.getSession();
			out = servletLocaleBundle.getPrintWriter();
			contextPath = req.getContextPath();
			locale = servletLocaleBundle.getLocale();
			abort = false;
		} catch( NullPointerException npe ) {
			// Any NullPointerException during setup is treated as having no usable session, which
			// leads to the Logon redirect at the end.
			abort = true;
		}

		/* initialize variables */
		if( !abort ) {
			/* get whatever pagetitle we already know, if we don't know it -- we'll get it later */
			pageTitle = (String)resourceTable.get( "portDetails" );

			/* get name of the host we're interested in */
			hostName = req.getParameter( "HostName" ).toString();

			/* the address of the host */
			try {
				// Session keys are the host name plus a suffix, so host "SYS1" reads
				// "SYS1-HostAddress", "SYS1-Port" and "SYS1-Access"; if any of them is missing,
				// the error-page redirect follows.
				hostAddress = session.getAttribute( hostName + "-HostAddress" ).toString();
				sessionPort = session.getAttribute( hostName + "-Port" ).toString();
				port = (short)Short.parseShort( sessionPort );
				access = session.getAttribute( hostName + "-Access" ).toString();
			} catch( NullPointerException npe ) {
				abort = true;
			}

			if( !abort ) {
				// The check's return value becomes abort, so a true result sends the user to the
				// error page instead of querying the host.
				abort = CFunctions.gotUserIdNew( hostAddress, port, session, req );
			}

			if( !abort ) {
				String add_help = "0";		/* the additional help string */
				int listenerCount = 0;

				boolean gotError = false;
				// Slots 0 and 1 are filled by the CErrors helpers and later handed to formatError.
				String errors[] = new String[2];

				String port_to_do_port_string = "";
				short  port_to_do_port = (short)0;
				String autoRefresh = "off"; /* whether auto refresh is on or off */
				String refreshSeconds = "0"; /* the number of seconds for auto refresh */

				/* preparse the input data */
				for( Enumeration parameterNames = req.getParameterNames(); parameterNames.hasMoreElements(); ) {
					String name = (String)parameterNames.nextElement();

					if( servletLocaleBundle.compareTo( name, "AddHelp" ) == 0 ) {
						add_help = req.getParameterValues( name )[ 0 ];
					} else if( servletLocaleBundle.compareTo( name, "PortToDo" ) == 0 ) {
						// Only the first value is used, and it must fit a short: "23" gives 23,
						// while "70000" or "abc" records the port-number format error.
						port_to_do_port_string = req.getParameterValues( name )[ 0 ];

						try {
							port_to_do_port = (short)Short.parseShort( port_to_do_port_string );
						} catch( NumberFormatException e ) {
							CErrors.invalidVariableFormat( errors, (String)resourceTable.get( "portNumber" ) );
							gotError = true;
						}
					}
				}

				// The port-specific title replaces the default only when the port parsed;
				// otherwise the "portDetails" title stays.
				if( port_to_do_port_string.length() > 0 && !gotError ) {
					Object[] titleArg = { port_to_do_port_string };
					pageTitle = MessageFormat.format( (String)resourceTable.get( "connectExpertDetailsTitle" ), titleArg );
				}

				// A missing PortToDo is reported the same way as a malformed one, so no socket
				// call is made.
				if( port_to_do_port_string.length() == 0 ) {
					CErrors.invalidVariableFormat( errors, (String)resourceTable.get( "portNumber" ) );
					gotError = true;
				}

				/* gather the data now */
				StringBuffer page = new StringBuffer(); /* the message to output */
				String autoRefreshSeconds[] = new String[ 4 ];
				// Slot 0 of the array comes back as the on/off setting and slot 1 as the seconds;
				// the Refresh header is sent only when the setting is "on".
				GFunctions.getRefreshAddressOptions( autoRefreshSeconds, session, "4.0.Options" );
				autoRefresh = autoRefreshSeconds[ 0 ];
				refreshSeconds = autoRefreshSeconds[ 1 ];

				if( servletLocaleBundle.compareTo( autoRefresh, "on" ) == 0 ) {
					res.setHeader( "Refresh", refreshSeconds );
				}

				boolean gotData = false;

				if( !gotError ) {
					int counter = 0;
					Socket echoSocket = null;
					InetAddress address = null;
					InputStream dataIn = null;

					int connectionCount = 0;

					try {
						address = InetAddress.getByName( hostAddress );

						// Connects to the control port taken from the session, not to the port
						// being reported on.
						echoSocket = new Socket( address, port );

						OutputStream raw_out = echoSocket.getOutputStream();
						InputStream raw_in = echoSocket.getInputStream();
						// Buffering keeps the whole request in memory until the single flush after
						// the last field.
						BufferedOutputStream buff_out = new BufferedOutputStream( raw_out );

						DataOutputStream dout = new DataOutputStream( buff_out );
						DataInputStream din = new DataInputStream( raw_in );

						/* system call */
						int p1code = 0xFE;	/* p1 code */
						int p2code = 0xFE;	/* p2 code */

						int p3code = 0x03;
						int p4code = 0x11;
						short functioncode = 0x0114;
						String userid = "12345678";
						String password = "12345678";

						String profileString = "1234567890123456"; // reserved 16 byte string

						// Equals the full request size: header 4, port 2, length 2, four code
						// bytes 4, function 2, user 8, password 8, shorts 2+12, profile 16, short
						// 2, spaces 8, padding 4, target port 2, giving 76.
						short dataLength = 76;

						/* write header */
						dout.write( 0 );
						dout.write( 0 );
						dout.write( 0 );
						dout.write( 0 );

						/* write port number */
						dout.writeShort( port );

						/* write dataLength */
						dout.writeShort( dataLength );

						/* write system call */
						dout.write( p1code );
						dout.write( p2code );
						dout.write( p3code );
						dout.write( p4code );

						/* system call */
						dout.writeShort( functioncode );	/* passed parameter */
						dout.writeBytes( userid );			/* passed parameter */
						dout.writeBytes( password );		/* passed parameter */
						dout.writeShort( 1 );				/* passed parameter */
						dout.writeShort( 0 );				/* unused */
						dout.writeShort( 0 );				/* unused */
						dout.writeShort( 0 );				/* unused */
						dout.writeShort( 0 );				/* unused */
						dout.writeShort( 0 );				/* unused */
						dout.writeShort( 0 );				/* unused */
						dout.writeBytes( profileString );	/* passed parameter */
						dout.writeShort( 0x0003 );
						dout.writeBytes( "        " );

						/* padding */
						dout.write( 0 );
						dout.write( 0 );
						dout.write( 0 );
						dout.write( 0 );

						dout.writeShort( port_to_do_port ); /* passed parameter */
						dout.flush();

						/* read response */
						DataInputStream input = new DataInputStream( echoSocket.getInputStream() );
						// Every reply starts with a return code and a reason code; the rest of the
						// header is read only when the return code is zero.
						short returnCode = input.readShort();
						@SuppressWarnings("unused")
						short reasonCode = input.readShort();

						if( returnCode == 0 ) {
							@SuppressWarnings("unused")
							short input_port = input.readShort(); /* our port -- not used */
							@SuppressWarnings("unused")
							int reserved = input.readInt(); /* reserved */

							/* number of connections that follow */
							short connectionCountIn = input.readShort();
							// A non-zero return code leaves the count at 0, so no table is built
							// and the "no clients active" message is shown.
							connectionCount = connectionCountIn;
						}

						/* do we really have any data */
						if( connectionCount > 0 ) {
							/* put up the table header */

							page.append( "<center><table cellspacing=0 cellpadding=3 border=2>" );

							page.append( "<th align=\"center\"><small>" + (String)resourceTable.get( "application" ) + "</th>" );
							page.append( "<th align=\"center\"><small>" + (String)resourceTable.get( "connectionID" ) + "</th>" );
							page.append( "<th align=\"center\"><small>" + (String)resourceTable.get( "localIPAddress" ) + "</th>" );
							page.append( "<th align=\"center\"><small>" + (String)resourceTable.get( "localPort" ) + "</th>" );
							page.append( "<th align=\"center\"><small>" + (String)resourceTable.get( "foreignIPAddress" ) + "</th>" );
							page.append( "<th align=\"center\"><small>" + (String)resourceTable.get( "foreignPort" ) + "</th>" );
							page.append( "<th align=\"center\"><small>" + (String)resourceTable.get( "status" ) + "</th>" );
							page.append( "<th align=\"center\"><small>" + (String)resourceTable.get( "terminate" ) + "</th>" );
							page.append( "<th align=\"center\"><small>" + (String)resourceTable.get( "route" ) + "</th>" );
							page.append( "<th align=\"center\"><small>" + (String)resourceTable.get( "responseTime" ) + "</th>" );

							gotData = true;
						}

						int counter2 = 0;
						// The session's access level, parsed once and then used to choose which
						// row cells are links.
						int access_int = Integer.parseInt( access );
						boolean routable = false;

						/* read each connection */
						while( connectionCount > 0 ) {
							/* loop to grab the application name now */
							String application = "";
							// Each record begins with 8 bytes of application name, decoded one
							// byte at a time by Decode.BackEBCDIC and then trimmed.
							for( counter2 = 0; counter2 < 8; counter2++ ) {
								int applicationInt = (int)input.readUnsignedByte();
								application = application + Decode.BackEBCDIC( applicationInt );
							}

							application = application.trim();

							/* get current connection ID */
							int connectID = input.readInt();

							/* this section will get the local and foreign addresses */
							int localAddress1 = input.readUnsignedByte();
							// Each record is 26 bytes: name 8, ID 4, local address 4, local port
							// 2, foreign address 4, foreign port 2, status 2. Every field is read
							// even for rows that are skipped, so the stream stays aligned on the
							// next record.
							int localAddress2 = input.readUnsignedByte();
							int localAddress3 = input.readUnsignedByte();
							int localAddress4 = input.readUnsignedByte();

							/* determine whether or not to gray out the route links */
							/* if we have an internal or all 255 or IP address = 127.0.0.1 */
							/* we can't route to these addresses */

							if( ( ( localAddress1 == 0 ) && ( localAddress2 == 0 ) && ( localAddress3 == 0 ) && ( localAddress4 == 0 ) ) ||
								( ( localAddress1 == 255 ) && ( localAddress2 == 255 ) && ( localAddress3 == 255 ) && ( localAddress4 == 255 ) ) ||
								( ( localAddress1 == 127 ) && ( localAddress2 == 0 ) && ( localAddress3 == 0 ) && ( localAddress4 == 1 ) ) ) {
								routable = true;
							}

							String localAddressStr = localAddress1 + "." + localAddress2 + "." + localAddress3 + "." + localAddress4;

							/* get ports, high byte first */
							int highByte_local = input.readUnsignedByte();
							int lowByte_local = input.readUnsignedByte();
							// Ports arrive high byte first: bytes 0x01 then 0xBB give 187 + 256 *
							// 1 = 443.
							int localPort = lowByte_local + ( 256 * highByte_local );

							// The local address variables are reused to hold the foreign address.
							localAddress1 = input.readUnsignedByte();
							localAddress2 = input.readUnsignedByte();
							localAddress3 = input.readUnsignedByte();
							localAddress4 = input.readUnsignedByte();

							String foreignAddressStr = localAddress1 + "." + localAddress2 + "." + localAddress3 + "." + localAddress4;

							highByte_local = input.readUnsignedByte();
							lowByte_local = input.readUnsignedByte();
							int foreignPort = lowByte_local + ( 256 * highByte_local );

							short foreignStatus = input.readShort();

							// The ID is shown as uppercase hex after the locale's digit symbol, so
							// ID 255 appears as "FF".
							String myConnectID = Integer.toHexString( connectID );
							myConnectID = myConnectID.toUpperCase();

							String statusStr = CFunctions.decodePortOCallStatus( foreignStatus );

							/* count the listeners */
							if( servletLocaleBundle.compareTo( statusStr, "Listen" ) == 0 ) {
								// Listeners are counted for the table title even though they get
								// no row.
								listenerCount++;
							}

							/* don't display listening connections because you can't do anything with them */
							if( servletLocaleBundle.compareTo( statusStr, "Listen" ) != 0 ) {
								page.append( "<tr><td><small>" + application + "</small></td>" );
								page.append( "<td><small>" + Localizer.getDigitSymbol( locale ) + myConnectID + "</small></td>" );
								page.append( "<td><small>" + localAddressStr + "</small></td>" );
								page.append( "<td align=right><small>" + localPort + "</small></td>" );
								page.append( "<td><a href=" + res.encodeURL( "ClientDetails?HostName=" + hostName + "&Address=" + foreignAddressStr + "&Application=" + application ) + "><small>" + foreignAddressStr + "</small></a></td>" );
								page.append( "<td align=right><small>" + foreignPort + "</small></td>" );
								page.append( "<td><small>" + statusStr + "</small></td>" );

								// Access levels 1, 2 and 3 show "drop" as plain text; any other
								// level gets a ClientDrop link carrying the hex ID.
								if( access_int == 2 || access_int == 1 || access_int == 3 || access_int == 2 ) {
									page.append( "<td><small>" + (String)resourceTable.get( "drop" ) + "</small></td>" );
								} else {
									page.append( "<td><a href=" + res.encodeURL( "ClientDrop?HostName=" + hostName + "&ConnectID=" + myConnectID ) + "><small>" + (String)resourceTable.get( "drop" ) + "</small></a></td>" );
								}

								// Access level 2, or an address that set routable, gives a plain
								// "route" cell; otherwise it links to ClientRoute with the foreign
								// address.
								if( access_int == 2 || routable ) {
									page.append( "<td><small>" + (String)resourceTable.get( "route" ) + "</small></td>" );
								} else {
									page.append( "<td><a href=" + res.encodeURL( "ClientRoute?HostName=" + hostName + "&Address=" + foreignAddressStr ) + "><small>" + (String)resourceTable.get( "route" ) + "</small></a></td>" );
								}

								if( access_int == 2 || routable ) {
									page.append( "<td><small>" + (String)resourceTable.get( "ping" ) + "</small></td>" );
								} else {
									page.append( "<td><a href=" + res.encodeURL( "ClientPing?HostName=" + hostName + "&Address=" + foreignAddressStr ) + "><small>" + (String)resourceTable.get( "ping" ) + "</small></a></td>" );
								}
							}

							connectionCount--;
							// Reset after each record so that one record's local address cannot
							// affect the next row.
							routable = false;
						}

						/* close the input, socket, and page tag */
						input.close();
						// The finally block closes the socket again; Socket.close has no effect on
						// a socket that is already closed.
						echoSocket.close();
					} catch( UnknownHostException e ) {
					} catch( IOException e ) {
					} finally {
						// An unknown host or I/O failure ends the read quietly. Rows already
						// appended stay in the page and gotData keeps whatever value it had.
						if (echoSocket != null) {
							try { echoSocket.close(); } catch (IOException e) { }
						}
					}

					// These closing tags are also added when no table was opened; in that case
					// gotData is false and the error block below replaces the whole page.
					page.append( "</tr></table></center>" );
				}

				/* display page title now */
				out.println( "<HTML><HEAD><TITLE>" );
				out.println( pageTitle );
				out.println( "</TITLE></HEAD><BODY>" );

				StringBuffer menu = new StringBuffer(500);

				// The report menu is built into this buffer and printed before the body; it uses
				// pageTitle, which may be either the default or the port-specific title.
				Menu.setupReports( res, session, hostName, pageTitle, true, false, false, menu );
				out.println( menu );
				menu.setLength( 0 );
				menu = null;

				/* no error but no data either */
				if( !gotError && !gotData ) {
					/* no connections active */
					CErrors.noClientsActive( errors );
					gotError = true;
				}

				// A non-short-circuit OR; either condition discards the table and prints the
				// formatted error, passing "592" through unchanged.
				if( ( !gotData ) | gotError ) {
					/* show the error instead of the table */
					page = CErrors.formatError( errors[ 0 ], errors[ 1 ], "592", contextPath );
				}

				// The refresh bar and the table title appear only when a table was built.
				if( gotData ) {
					String refreshSetting = (String)resourceTable.get( "off" );

					if( servletLocaleBundle.compareTo( "on", autoRefresh ) == 0 ) {
						refreshSetting = (String)resourceTable.get( "on" );
					}

					out.println( "<center><table cellspacing=0 cellpadding=0 border=0><tr><td>" );

					out.println( "<b><small>" + (String)resourceTable.get( "autoRefresh" ) + "&nbsp;" + refreshSetting + "</small></b></td>" );
					out.println( "<td width=50>&nbsp;</td>" );
					out.println( "<td><b><small>" + (String)resourceTable.get( "refresh" ) + "&nbsp;" + refreshSeconds + "&nbsp;" + (String)resourceTable.get( "seconds" ) + "</small></b></td>" );
					out.println( "<td width=50>&nbsp;</td>" );

					// The manual refresh link repeats the original PortToDo string so that the
					// same port is queried again.
					out.println( "<td><a href=" + res.encodeURL( "ConnectExpertDetails?HostName=" + hostName + "&PortToDo=" + port_to_do_port_string ) + "><small>" + (String)resourceTable.get( "refreshAsLink" ) + "</small></a></td>" );
					out.println( "<td width=50>&nbsp;</td>" );

					out.println( "<td><a href=" + res.encodeURL( contextPath + "/jsp/report/connectexpert.jsp?HostName=" + hostName ) + "><small>" + (String)resourceTable.get( "connectExpert" ) + "</small></a></td></tr></table></center><br>" );
					out.println( "</tr></table>" );

					// The title gets the port string and the listener count, for example "23" and
					// "2".
					Object[] tableArgs = { port_to_do_port_string, Integer.toString( listenerCount ) };
					out.println( "<center><big><b>" + MessageFormat.format( (String)resourceTable.get( "connectExpertDetailsTableTitle" ), tableArgs ) + "</b></big></center>" );
				}

				out.println( page );
				out.println( "</BODY></HTML>" );
				out.close();
			} else {
				// Reached when a session attribute is missing or the user check returned true.
				res.sendRedirect( CFunctions.filterURL( "/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + -5, contextPath ) );
			}
		} else {
			// Reached when setup threw a NullPointerException.
			res.sendRedirect( "Logon" );
		}
	}
}
