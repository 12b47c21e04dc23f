/*
 * Runs a ping from the host named by the HostName parameter and shows the result as an HTML page.
 * doGet builds a ServletLocaleBundle for the session, writer and localized strings, reads the
 * host's address, port and access entries from the session, and checks for a user id through
 * CFunctions.gotUserIdNew. It then builds the ping command from the CmdName choice plus the
 * address, length, count and timeout fields. It sends the command with DoNetstat.getFromHost and
 * writes the reply or a formatted error under the command menu. The session, writer, bundle and
 * abort flag are instance fields that each call overwrites.
 */
package com.melbedex.servlets.cmd;

import com.melbedex.services.protocol.DoNetstat;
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

public class DoPing extends HttpServlet implements SingleThreadModel
{
	 /**
	  * Recreated on every request; it supplies the session, the writer and the compareTo used to
	  * match parameter names.
	  */
	 private ServletLocaleBundle servletLocaleBundle;


	 /**
	  * Passed to the bundle constructor and read afterwards for the title, the field names used in
	  * error messages and the labels used in the title.
	  */
	 private Hashtable resourceTable;
	 private HttpSession session;
	 private PrintWriter out;
	 /**
	  * A setup failure redirects to Logon, a failed host lookup or user id check redirects to the
	  * error page, and otherwise the page is written.
	  */
	 private boolean abort;

	public void doPost(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException
	{
		// POST and GET are handled the same way.
		doGet(req, res);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException
	{
		String  	company = null;
		String   	title = null;
		String 		hostName = null;
		String 		hostToDo = null;
		String 		portToDo = null;
		String  	Access = null;
		// Only a placeholder: the host call is reached only after this is replaced by the port
		// parsed from the session.
		short		PortIn = 5050;
		// A NullPointerException while building the bundle or getting its session and writer
		// counts as having no session, and the request is redirected to Logon.
		try
		{  		
  		   resourceTable = new Hashtable();		
		   servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.cmd.DoPing");
		   session = servletLocaleBundle.getSession();
		   out = servletLocaleBundle.getPrintWriter();
		   company = req.getContextPath();
                   
                   servletLocaleBundle.getLocale();
                   
		   abort = false;	
		}
		catch (NullPointerException npe)
		{
		   abort = true;
		}	  
		// make sure there is a session
		if (!abort)
		{
			title = (String)(resourceTable.get("title"));
			hostName = ((ServletRequest)req).getParameter("HostName");
	
			// Host settings are keyed by the host name plus -HostAddress, -Port or -Access. If any
			// of them is missing, toString throws and the request goes to the error page.
			try
			{
				hostToDo = session.getAttribute(hostName+"-HostAddress").toString();
				portToDo = session.getAttribute(hostName+"-Port").toString();
				PortIn = Short.parseShort(portToDo);
				Access = session.getAttribute(hostName+"-Access").toString();
			}
			catch (NullPointerException npe)
			{
				abort = true;
			}
	
			if (!abort)
			{
				//	let's make sure we have a userid for them to use
				abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
			}
			if (!abort)
			{
				//	if they're still here, they can proceed
					
				StringBuffer 	page = new StringBuffer(500);
				
				String 		theCommand = null;
				String 		inCmd = null;
				String 		theAddress = null;
				String 		bytesToSend = null;
				String 		timesToSend = null;
				String 		pingTimeout = null;
				
				boolean 	gotError = false;
				// Two message slots filled by CErrors or by the host call, formatted into the
				// error page and cleared after the response.
				String[] 	Errors = new String[2];

				Enumeration  values = ((ServletRequest)req).getParameterNames();
		
						
				// Only the first value of each recognised parameter is kept; parameters that are
				// not sent leave their fields null.
				while (values.hasMoreElements())
				{
					String name = (String)values.nextElement();
					
					if (servletLocaleBundle.compareTo(name, "CmdName") == 0)
					{
						// CmdName holds the command, a space, a dash and a description. The
						// command is cut off one character before the dash, so PING - Ping a host
						// gives PING.
						theCommand = ((ServletRequest)req).getParameterValues(name)[0]; // this is the command
						int startComment = theCommand.indexOf("-");
						inCmd = theCommand.substring(0, startComment - 1);

					}
					else if (servletLocaleBundle.compareTo(name, "PingAddress") == 0)
					{
						theAddress = ((ServletRequest)req).getParameterValues(name)[0];		// this is the IP
					}
					else if (servletLocaleBundle.compareTo(name, "BytesToSend") == 0)
					{
						bytesToSend =((ServletRequest) req).getParameterValues(name)[0];  
					}
					else if (servletLocaleBundle.compareTo(name, "TimesToSend") == 0)
					{
						timesToSend =((ServletRequest) req).getParameterValues(name)[0];  
					}
					else if (servletLocaleBundle.compareTo(name, "Timeout") == 0)
					{
						pingTimeout =((ServletRequest) req).getParameterValues(name)[0];  
					}

				}

				// if we didn't get an address, report it
				int gotLoop = 0;
				// The Loopback choice ignores PingAddress and pings 127.0.0.1. Any other choice
				// needs a non-empty address, which is added after a space to both the command and
				// the title.
				gotLoop = theCommand.indexOf("Loopback");
				if (gotLoop == -1)
				{
					if (theAddress.length() == 0)
					{
						 CErrors.noAddressField( Errors);
						 gotError = true;
					}

					else
					{  
						inCmd = inCmd + " " + theAddress;
						title = title + " " + theAddress;
					 }
				  }

				 else
				 {
					 inCmd = inCmd + " " + "127.0.0.1";
					 title = title + " " + "127.0.0.1";
				 }
				
				
				int gotChg = 0;
				// The Change choice adds the optional fields. Each non-blank field must parse as
				// an int, and the first one that fails records an error naming that field and
				// skips the checks after it. Parsing is only a check; the command uses the strings
				// as entered.
				gotChg = theCommand.indexOf("Change");
				if (!gotError) 
				{  	
					if (gotChg != -1)
					{
						int tempInt = 0;
                        
						if (bytesToSend != null && bytesToSend.trim().length() != 0)
						{
						  try { tempInt = Integer.parseInt (bytesToSend);
							}
							catch (NumberFormatException nfe)
							{
								CErrors.invalidNumericEntered(Errors, (String)resourceTable.get("numberOfBytesToSend"));
								gotError=true;  
							}
						}	


						if (!gotError)
						{
							if (timesToSend != null && timesToSend.trim().length() != 0)
							{
								try { tempInt = Integer.parseInt (timesToSend);
								}
								catch (NumberFormatException nfe)
								{
									CErrors.invalidNumericEntered(Errors, (String)resourceTable.get("numberOfTimesToSend"));
									gotError=true;  
								}
							}      						
						}	
			
						if (!gotError)
                        				{
							if (pingTimeout != null && pingTimeout.trim().length() != 0)
							{
								try { tempInt = Integer.parseInt (pingTimeout);
								}
								catch (NumberFormatException nfe)
								{
									CErrors.invalidNumericEntered(Errors, (String)resourceTable.get("timeout"));
									gotError=true;  
								}
							}  
						}  
						
						inCmd = inCmd + " ( Length " + bytesToSend + " Count " + timesToSend + " Timeout " + pingTimeout;
												
						title = title + " ( " + (String)(resourceTable.get("length")) + " " + bytesToSend + " " + (String)(resourceTable.get("count")) + " " + timesToSend 
						+ " " + (String)(resourceTable.get("timeout")) + " " + pingTimeout + " )" ;
					}

					String userid = (String)session.getAttribute("UserID");
					if (userid == null)
							userid = "*";
   
					if (!gotError)
					{
						// The host call runs only when no validation error was recorded; its
						// boolean result becomes gotError.
						gotError = DoNetstat.getFromHost(hostToDo, PortIn, inCmd, page, Errors);
					}	
				}				
			   
				if (gotError)
				{			   
					// On any error, the reply is replaced by a formatted error page built from the
					// two messages and the context path.
					page = CErrors.formatError(Errors[0], Errors[1], "592", company);   
				}
				
				out.println("<HTML><HEAD><TITLE>");
				// The title contains the address typed into the form, so it is escaped before it
				// is written.
				out.println(escapeHtml(title));
				out.println("</TITLE></HEAD><BODY>");
				StringBuffer menu = new StringBuffer(500);
				Menu.setupCommands(res, session, hostName, title, menu);					
				out.println(menu);
				
				// make the menu garbage collected
				menu.setLength(0);
				menu = null;
				
				// The preformatted wrapper is used only around host output.
				if (!gotError) 
				{
					out.println("<center><table><tr><td><small><PRE><TT>");	
				}
				
				out.println(page);
				
				if (!gotError) 
					 out.println("</TT></PRE></small></td></tr></table></center>");
				
				out.println("</BODY></HTML>");
				// Closing the writer ends the response.
				out.close();
				
				// make the page garbage collected
				page.setLength(0);
				page = null;
				
				company = null;
				theCommand = null;
				inCmd = null;
				theAddress = null;
				bytesToSend = null;
				timesToSend = null;
				pingTimeout = null;
				hostToDo = null;
				hostName = null;
				portToDo = null;
				CFunctions.cleanUpArr(Errors);
			}
			else
			{
				// Reached when the host lookup or the user id check fails; the host name and an
				// error code go to the error page through filterURL.
				res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + -5, company));
			}	
	 	}
		else 
		{	
			// No usable session, so the user is sent to the Logon servlet.
			res.sendRedirect("Logon");
		}
	}

	// escapes text that is written into the HTML page
	private static String escapeHtml(String text)
	{
		// Null is returned unchanged. Only &, <, > and the double quote are replaced, so 1<2
		// becomes 1&lt;2.
		if (text == null)
			return null;
		StringBuffer escaped = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '&') escaped.append("&amp;");
			else if (c == '<') escaped.append("&lt;");
			else if (c == '>') escaped.append("&gt;");
			else if (c == '"') escaped.append("&quot;");
			else escaped.append(c);
		}
		return escaped.toString();
	}
}
