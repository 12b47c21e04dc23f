/*
 * Validates the request parameters that describe one VTAM command, builds the final command text
 * from them, sends it to the host and writes the result as an HTML page. doGet first sets up the
 * locale bundle, which supplies the session, writer and message table. It then reads the host
 * address, port and access level from session attributes keyed by the posted host name and
 * confirms the user id. Next it gathers the form fields and checks them. APING, RTPS, TRLE,
 * node-qualified, standalone or storage commands are then assembled, the access level is checked
 * again, and the command goes to VtamToHost.getFromHost. The resulting text, or a formatted error,
 * is printed below the command menu.
 */
package com.melbedex.servlets.cmd;

import com.melbedex.services.protocol.VtamToHost;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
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
 * This file contains all of the code that checks the validity of the parameters for executing APING, RTPS, storage and Non-SNA commands (including standalone D NET and D NET,TRL).<br>
 * It will then send the command to VTAM on the host to obtain data.<br>
 * The data is then displayed to the screen.<br>
 */
public class DoVtam extends HttpServlet implements SingleThreadModel {
	/**
	 * Servlet engine to support multiple locales.
	 */
	private ServletLocaleBundle	servletLocaleBundle;
	/**
	 * A handle to the bundle resource table.
	 */
	private Hashtable resourceTable;
	/**
	 * Our session handle.
	 */
	private HttpSession session;
	/**
	 * The place we send the output.
	 */
	private PrintWriter out;
	/**
	 * If there is a problem with setting up the locale we will set this to true and cause an abort.
	 */
	private boolean abort;

	/**
	 * Handles a POST request from the client.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
	// The client has sent us a POST request.  Call doGet to process it.
	doGet(req, res);
				
	} // doPost
	/**
	 * Handles a GET request from the client.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
			
			
			String company = null;
			String title = null;
			String hostName = null;
			String hostToDo = null;
			String portToDo = null;
			String Access = null;
			// Default port, replaced by the session value parsed at the host lookup below.
			short PortIn = 5050;
			try {
				// A fresh table on each request is handed to the locale bundle, and the later
				// lookups for the title and numeric-field labels read from it.
				resourceTable = new Hashtable();
				// Initialize variables associated with the locale.
				servletLocaleBundle = new ServletLocaleBundle (res, req, resourceTable, "resources.com.melbedex.servlets.cmd.DoVtam");
				session = servletLocaleBundle.getSession();
				out = servletLocaleBundle.getPrintWriter();
				company = req.getContextPath();
				
				abort = false;
			}
			catch (NullPointerException npe) {
				// A failure while setting up the locale skips all processing and redirects to the
				// Logon page at the end of doGet.
				abort = true;
			}
			if (!abort) {
				
				title = (String)resourceTable.get("title");
	
				hostName = req.getParameter("HostName");
				try {
					// Attributes are keyed by host name plus a suffix, so HostName "SYS1" reads
					// "SYS1-HostAddress", "SYS1-Port" and "SYS1-Access". A missing attribute
					// throws on toString, which sets abort and leads to the error-page redirect
					// with code -5.
					hostToDo = session.getAttribute(hostName+"-HostAddress").toString();
					portToDo = session.getAttribute(hostName+"-Port").toString();
					// The port must parse as a short, so only values up to 32767 are accepted
					// here.
					PortIn = Short.parseShort(portToDo);
					Access  = session.getAttribute(hostName+"-Access").toString();
				}
				catch (NullPointerException npe) {
					abort = true;
				}
				if (!abort) {
					// A true result from the user id check is treated as abort and also ends in
					// the error-page redirect.
					abort = CFunctions.gotUserIdNew( hostToDo, PortIn, session,  req);
				}
				if (!abort) {
					// Receives the host output, or is replaced by formatted error markup when any
					// step fails.
					StringBuffer page = new StringBuffer(500);
					String theCommand = "";
					String inCmd = "";
					String standaloneCmd = "";
					String storageCmd = "";
					String additionalParms = "";
					String theNodename = "";
					String ownerId = null;
					String badIntegerInput = null;
					
					String resourceName = null;
					String password = null;
					String userIdAPING = null;
					String echoBack = "YES";
					String modeName = "#INTER";
					String programName = "APINGD";
					int consecPackets = 1;
					int iterations = 2;
					int packetSize = 100;
					String puName = null;
					int notFound = -1;
					String tmp = null;
					// Two-slot message holder filled by the CErrors helpers or by getFromHost, and
					// later passed to formatError as its first two arguments.
					String[] Errors = new String[2];
					boolean gotError = false;
					
					
					// Only the first value of each recognised parameter is used, and unrecognised
					// names are ignored. Because of this, field order matters only for which bad
					// numeric field is reported first.
					Enumeration values = req.getParameterNames();
					while (values.hasMoreElements()) {
						String name = (String)values.nextElement();
		
						if (servletLocaleBundle.compareTo(name ,"CmdName") == 0) {
							theCommand = req.getParameterValues(name)[0];
							// APING and RTPS text is kept whole because its option markers "-D",
							// "-C" and "-HPR" are searched later. Other commands are cut just
							// before the character that precedes "-". For example, "D NET,ID -
							// display" becomes "D NET,ID". Text with no "-" leaves inCmd empty.
							if ((theCommand.indexOf("APING") == 0) || (theCommand.indexOf("RTPS") == 0)) {
								inCmd = theCommand;
							}
							else {
								int startComment = theCommand.indexOf("-");
								if (startComment != notFound) {
									inCmd = theCommand.substring(0, startComment-1);
								}
							}
						}
						else if (servletLocaleBundle.compareTo(name ,"StorageCmd") == 0) {
							storageCmd = req.getParameterValues(name)[0];
						}
						else if (servletLocaleBundle.compareTo(name ,"FNetParms") == 0) {
							additionalParms = req.getParameterValues(name)[0];
						}
						else if (servletLocaleBundle.compareTo(name ,"Nodename") == 0) {
							theNodename = req.getParameterValues(name)[0];
				
						}
						else if (servletLocaleBundle.compareTo(name ,"Standalone") == 0) {
							tmp = req.getParameterValues(name)[0];
							// Trimmed and upper-cased so that its first character can be tested
							// against D, V and F below.
							standaloneCmd = tmp.trim();
							standaloneCmd = standaloneCmd.toUpperCase();
						}
						else if (servletLocaleBundle.compareTo(name ,"ResourceName") == 0) {
							resourceName = req.getParameterValues(name)[0];
						}
						else if (servletLocaleBundle.compareTo(name ,"ConsecPackets") == 0) {
							tmp = req.getParameterValues(name)[0];
							// A blank field keeps its default: 1 for consecutive packets, 2 for
							// iterations and 100 for packet size.
							if ((tmp != null) & (tmp.trim().length() != 0)){
								try {
									consecPackets = Integer.parseInt(tmp);
								}
								catch (NumberFormatException e) {
									// Only the label of the first field that fails to parse is
									// kept. It is reported only on the APING path without "-D".
									if (badIntegerInput == null) {
										badIntegerInput = (String)resourceTable.get("numOfConsecutivePackets");
									}
								}
							}
						}
						else if (servletLocaleBundle.compareTo(name ,"EchoBack") == 0) {
							tmp = req.getParameterValues(name)[0];
							if ((tmp != null) && (tmp.trim().length()!= 0)) {
								echoBack = tmp;
							}
						}
						else if (servletLocaleBundle.compareTo(name ,"Iterations") == 0) {
							tmp = req.getParameterValues(name)[0];
							if ((tmp != null) & (tmp.trim().length() != 0)){
								try {
									iterations = Integer.parseInt(tmp);
								}
								catch (NumberFormatException e) {
									if (badIntegerInput == null) {
										badIntegerInput =  (String)resourceTable.get("numOfInterations");
									}
								}
							}
						}
						else if (servletLocaleBundle.compareTo(name ,"ModeName") == 0) {
							tmp = req.getParameterValues(name)[0];
							if ((tmp != null) && (tmp.trim().length()!= 0)) {
								modeName = tmp.toUpperCase();
							}
						}
						else if (servletLocaleBundle.compareTo(name ,"Password") == 0) {
							password = req.getParameterValues(name)[0];
						}
						else if (servletLocaleBundle.compareTo(name ,"PacketSize") == 0) {
							tmp = req.getParameterValues(name)[0];
							if ((tmp != null) & (tmp.trim().length() != 0)){
								try {
									packetSize = Integer.parseInt(tmp);
								}
								catch (NumberFormatException e) {
									if (badIntegerInput == null) {
										badIntegerInput = (String)resourceTable.get("packetSize");
									}
								}
							}
						}
						else if (servletLocaleBundle.compareTo(name ,"ProgramName") == 0) {
							tmp = req.getParameterValues(name)[0];
							if ((tmp != null) && (tmp.trim().length()!= 0)) {
								programName = tmp.toUpperCase();
							}
						}
						else if (servletLocaleBundle.compareTo(name ,"UserId") == 0) {
							userIdAPING = req.getParameterValues(name)[0];
						}
						else if (servletLocaleBundle.compareTo(name ,"PuName") == 0) {
							puName = req.getParameterValues(name)[0];
						}
						else if (servletLocaleBundle.compareTo(name ,"OwnerID") == 0) {
							ownerId = req.getParameterValues(name)[0];
						}
					}
					// At least one of the selected command, the standalone command or the storage
					// command must be present.
					if ((inCmd.length() == 0) && (standaloneCmd.length() == 0) && (storageCmd.length() == 0)){
						CErrors.noCommandEntered(Errors);
						gotError = true;
					}
					// Selected commands need a node name, except "D Net,Trl", APING and RTPS, or
					// when a standalone command replaces them.
					if ((inCmd.length() > 0) && (standaloneCmd.length() == 0) && (theNodename.length() == 0) &&
						(servletLocaleBundle.compareTo(inCmd, "D Net,Trl") != 0) && (inCmd.indexOf("APING")!=0) && (inCmd.indexOf("RTPS")!=0)) {
						CErrors.noNodeNameField(Errors);
						gotError = true;
					}
					if(standaloneCmd.length() > 0) {
						// The first character gives the command type. Display (D) is allowed at
						// any access level, and other types need level 0, 15, 4 or 6. At those
						// levels only D, V and F are accepted. For example, level 2 with "V ..."
						// is refused for authority, and level 4 with "S ..." is refused as an
						// invalid type.
						String xStand = standaloneCmd.substring(0,1);
						int accessNum = Integer.parseInt(Access);
						// Check access permissions for standalone commands issued.
						if ((servletLocaleBundle.compareTo(xStand, "D") != 0) && (accessNum != 0) && (accessNum != 15)
								&& (accessNum != 4) && (accessNum != 6)) {
									CErrors.invalidAuthority(Errors);
									gotError = true;
						}
						if (((accessNum == 0) || (accessNum == 15) || (accessNum == 4) || (accessNum == 6)) &&
							(servletLocaleBundle.compareTo(xStand, "D") != 0) && 
							(servletLocaleBundle.compareTo(xStand, "V") != 0) && (servletLocaleBundle.compareTo(xStand, "F") != 0)) {
									CErrors.invalidCmdType(Errors);
									gotError = true;
						}
					}
					// Validate parameters for the diff commands.
					if (!gotError) {
						// With "-D" only the text before it is kept, plus the resource ID.
						// Otherwise the text before "-C" is followed by the options in a fixed
						// order. With defaults and no password or user id, this yields
						// ",ID=R,CONSEC=1,ECHO=YES,ITER=2,LOGMODE=#INTER,SIZE=100,TP=APINGD".
						if(inCmd.indexOf("APING") == 0) {
							if ((resourceName != null) && (resourceName.trim().length() != 0)) {
								int index = inCmd.indexOf("-D");
								if (index == -1) {
									if  (badIntegerInput != null) {
												CErrors.invalidNumericEntered(Errors, badIntegerInput);
												gotError = true;
									}
									else {
										index = inCmd.indexOf("-C");
										inCmd = "D NET,"+inCmd.substring(0, index)+",ID="+resourceName;
										inCmd = 	inCmd+",CONSEC="+consecPackets;
										inCmd = 	inCmd+",ECHO="+echoBack;
										inCmd = 	inCmd+",ITER="+iterations;
										inCmd = 	inCmd+",LOGMODE="+modeName;
										if ((password != null) && (password.trim().length() != 0)) {
											inCmd = inCmd+",PASSWORD="+password;
										}
										inCmd = 	inCmd+",SIZE="+packetSize;
										inCmd = 	inCmd+",TP="+programName;
										if ((userIdAPING != null) && (userIdAPING.trim().length() != 0)) {
											inCmd = inCmd+",USERID="+userIdAPING;
										}
									}
								}
								else {
									inCmd = "D NET,"+inCmd.substring(0, index) + ",ID="+resourceName;
								}
								title = inCmd;
							}
							else {
								CErrors.noResourceName(Errors);
								gotError = true;
							}
						}
						else if (inCmd.indexOf("RTPS") == 0) {
							// The "-HPR" form requires a PU name and adds TEST=YES. Any other RTPS
							// text is only prefixed with "D NET,".
							int index = inCmd.indexOf("-HPR");
							if (index != -1) {
								if ((puName != null) && (puName.trim().length() != 0)) {
									inCmd = "D NET,"+inCmd.substring(0, index) + ",ID="+puName+",TEST=YES";
								}
								else {
									CErrors.noRtpPuName(Errors);
									gotError = true;
								}
							}
							else {
								inCmd = "D NET,"+inCmd;
							}
							title = inCmd;
						}
						else if (servletLocaleBundle.compareTo(inCmd, "D Net,Trl,Trle") == 0) {
							// The TRLE form takes the node name directly after "=", for example "D
							// Net,Trl,Trle=N1".
							inCmd = inCmd + "="+theNodename;
							title = inCmd;
						}
						else if (inCmd.length() > 0 && inCmd.indexOf("D Net,Trl")==-1) {
							// For example, "D NET,ID" with node "N1" becomes "D NET,ID,id=N1,e".
							// Display commands get ",e", and F commands get the extra parameters
							// appended with no separator added.
							inCmd = inCmd + ",id="+theNodename;
							String xNet = inCmd.substring(0,1);
							if(servletLocaleBundle.compareTo(xNet, "D") == 0)
							{inCmd = inCmd + ",e";}
			       	if(servletLocaleBundle.compareTo(xNet, "F") == 0 && additionalParms.length() > 0){
								inCmd = inCmd + additionalParms;
					
							}
							title = inCmd;
						}
						// Valid standalone.
						else if(inCmd.indexOf("D Net,Trl") == 0) {
							title = inCmd;
						}
						// A standalone command replaces the selected one, and a storage command
						// then replaces both, so storage wins when several are given.
						if(standaloneCmd.length() > 0) {
							inCmd = standaloneCmd;
							title = standaloneCmd;
						}	
						if(storageCmd.length() > 0){
							// The "asid" placeholder is replaced by the OwnerID value. Without
							// one, the command ends at "OwnerID=".
							if (servletLocaleBundle.compareTo(storageCmd, "D Net,CSM,OwnerID=asid")==0){
								int i = storageCmd.indexOf("asid");
								storageCmd = storageCmd.substring(0,i);
								if (ownerId != null)
									storageCmd = storageCmd + ownerId;
							}
							title = storageCmd;
							inCmd = storageCmd;
						}
						// Check access permissions for the command about to be issued.
						if (inCmd.length() > 0) {
							int accessNum = Integer.parseInt(Access);
							if ((servletLocaleBundle.compareTo(inCmd.substring(0,1), "D") != 0) && (accessNum != 0) && (accessNum != 15)
									&& (accessNum != 4) && (accessNum != 6)) {
										CErrors.invalidAuthority(Errors);
										gotError = true;
							}
						}
					}
					if (!gotError) {
						String userid = (String)session.getAttribute("UserID");
						if (userid == null) userid = "*"; //default to All
						// Returns true on failure and then leaves its messages in Errors.
						// Otherwise the host output is appended to page.
						gotError = VtamToHost.getFromHost(hostToDo, PortIn, inCmd, page, Errors);
					}
					if (gotError) {
						// The error markup replaces any partial host output, with "592" passed as
						// a fixed code.
						page = CErrors.formatError(Errors[0], Errors[1], "592", company);
					}
					out.println("<HTML><HEAD><TITLE>");
					// The title can hold request text such as node names or OwnerID, so it is
					// escaped before output.
					out.println(escapeHtml(title));
					out.println("</TITLE></HEAD><BODY>");
					StringBuffer menu = new StringBuffer(500);
					if (storageCmd.length() > 0){
						Menu.setupCommands(res, session, hostName, title, menu);
					}else{
						// Send top page now.
						Menu.setupCommands(res, session, hostName, title, menu);
					}
					out.println(menu);
					menu.setLength(0);
					menu = null;
					if (!gotError) {
						// The preformatted wrapper is used only for host output, not for error
						// markup.
						out.println(("<center><table><tr><td><small><PRE><TT>"));
					}
					out.println(page);
					if (!gotError) {
						out.println(("</TT></PRE></small></td></tr></table></center>"));
					}
					out.println("</BODY></HTML>");
					out.close();
			
					// Cleanup all buffers.
					page.setLength(0);
					page = null;
					theCommand = null;
					inCmd = null;
					standaloneCmd = null;
					storageCmd = null;
					additionalParms = null;
					resourceName = null;
					password = null;
					userIdAPING = null;
					echoBack = null;
					modeName = null;
					programName = null;
					puName = null;
					tmp = null;
					company = null;
					theNodename = null;
					hostToDo = null;
					hostName = null;
					portToDo = null;
					Access = null;
					title = null;
					CFunctions.cleanUpArr(Errors);
				}
				else {
						// Reached when session host data is missing or the user id check fails.
						// Error code -5 is passed in the query string.
						res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName="+hostName+"&ErrCode="+(-5), company));
				}
			}
			else {
				res.sendRedirect("Logon");
			}
	} // doGet

	/**
	 * Escapes HTML special characters so request text can be written safely into the page.
	 */
	private static String escapeHtml(String text) {
		// A null title is returned as null, which println prints as the text "null".
		if (text == null) {
			return null;
		}
		StringBuffer escaped = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Replaces the five markup characters, so "D NET,ID=<A>" becomes "D NET,ID=&lt;A&gt;".
			// All other characters are copied unchanged.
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
	}//class
