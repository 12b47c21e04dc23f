/*
 * A servlet answers one GET or POST by reading the target host's address, port and access entry
 * from the session under the HostName parameter. It checks for a userid, then builds one host
 * display command from form fields. The command comes from the OFFERED list plus operands, is sent
 * through MvsToHost.getFromHost, and the reply or a formatted error is written as an HTML page
 * under a menu. Per-request state (session, writer, abort flag, resource table) lives in instance
 * fields set at the start of doGet. When setup or the session lookup fails, the request is
 * redirected instead of rendered.
 */
package com.melbedex.servlets.cmd;

import com.melbedex.services.protocol.MvsToHost;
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
 * SingleThreadModel keeps the container from running two requests through one instance at the same
 * time, which the per-request instance fields below depend on.
 */
public class DoMvs extends HttpServlet implements SingleThreadModel
{
	 private ServletLocaleBundle servletLocaleBundle;


	 /**
	  * Handed empty to the ServletLocaleBundle constructor and later read for the "title" key.
	  */
	 private Hashtable resourceTable;
	 	 
	 private HttpSession session;
	 private PrintWriter out;
	 private boolean abort;

	 // the commands that D_Omvs, Ospf, Rip and OmprtTable offer; no other is sent
	 private static final String OFFERED = "|D OMVS|D OMVS,A=ALL|D OMVS,A=asid|D OMVS,CI=ALL|D OMVS,CI=TPName|D OMVS,F"
		 + "|D OMVS,L|D OMVS,L,PID=pid|D OMVS,O|D OMVS,P|D OMVS,PID=pid|D OMVS,U=userid|D OMVS,V"
		 + "|OMPROUTE,OSPF,LIST,ALL|OMPROUTE,OSPF,LIST,AREAS|OMPROUTE,OSPF,LIST,INTERFACES|OMPROUTE,OSPF,INTERFACE"
		 + "|OMPROUTE,OSPF,INTERFACE,NAME=|OMPROUTE,OSPF,LIST,NBMA|OMPROUTE,OSPF,LIST,VLINKS|OMPROUTE,OSPF,LIST,NEIGHBORS"
		 + "|OMPROUTE,OSPF,NEIGHBOR|OMPROUTE,OSPF,NEIGHBOR,IPADDR=|OMPROUTE,OSPF,DATABASE,AREAID=|OMPROUTE,OSPF,LSA,LSTYPE"
		 + "|OMPROUTE,OSPF,DBSIZE|OMPROUTE,OSPF,AREASUM|OMPROUTE,OSPF,EXTERNAL|OMPROUTE,OSPF,ROUTERS|OMPROUTE,OSPF,STATISTICS"
		 + "|OMPROUTE,RIP,LIST,ALL|OMPROUTE,RIP,LIST,ACCEPTED|OMPROUTE,RIP,LIST,INTERFACES|OMPROUTE,RIP,INTERFACE,NAME="
		 + "|OMPROUTE,RIP,FILTERS|OMPROUTE,RTTABLE|OMPROUTE,RTTABLE,DEST=|";

	/**
	 * POST is served exactly like GET.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException
	{
		doGet(req, res);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException
	{
		String 		company = null;
		String   	title = null;
		String 		hostName = null;
		String 		hostToDo = null;
		String 		portToDo = null;
		String  	Access = null;
		// Only a starting value; it is replaced by the port stored in the session for the chosen
		// host.
		short		PortIn = 5050;
		try
		{  		
  		   resourceTable = new Hashtable();		
		   servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.cmd.DoMvs");
		   session = servletLocaleBundle.getSession();
		   out = servletLocaleBundle.getPrintWriter();
		   company = req.getContextPath();
		   abort = false;	
		}
		catch (NullPointerException npe)
		{
		   // A NullPointerException while building the bundle, session or writer sends the user to
		   // Logon instead.
		   abort = true;
		}	  
   
		// make sure there is a session
		if (!abort)
		{
			title = (String)(resourceTable.get("title"));
			hostName = ((ServletRequest)req).getParameter("HostName");
	
			try
			{
				// A missing attribute makes getAttribute return null, so toString throws. For
				// example, an unknown HostName "H1" has no "H1-HostAddress", which aborts and
				// leads to the reporterror redirect with ErrCode -5.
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
				
				String 		theCommand = "";
				String 		inCmd = "";
				String 		parameterToAdd = "";
				String 		parameterToAdd2 = "";
				String 		LinkState = "";
				String 		LsID = "";
				String 		adRouter = "";
				String 		Area = "";
				String 		TCPJob = "";
				String 		DTCPIP = "No";
				String 		addrSpaceId = null;
				String 		tProvName = null;
				String 		processId = null;
				String 		tsoUserId = null;
				String 		userId = null;

				int 		notFound = -1;
				boolean 	gotError = false;
				String[] 	Errors = new String[2];

				Enumeration  values = ((ServletRequest)req).getParameterNames();

      String aString = null;
 
				// Only the first value of each named parameter is kept; a result of 0 from
				// compareTo is taken as a match, and unmatched names are ignored.
				while (values.hasMoreElements())
				{
					String name = (String) values.nextElement();
				
						
					if (servletLocaleBundle.compareTo(name, "CmdName") == 0)
					{
						inCmd = ((ServletRequest)req).getParameterValues(name)[0];
						

					}
					else
					if (servletLocaleBundle.compareTo(name, "TCPJobname") == 0)
					{
						TCPJob = ((ServletRequest)req).getParameterValues(name)[0];
	
					}
					else
					if (servletLocaleBundle.compareTo(name, "DTCPIP") == 0)
					{
						DTCPIP = ((ServletRequest)req).getParameterValues(name)[0];
	
					}
					else
					if  (servletLocaleBundle.compareTo(name, "CmdParm") == 0)
					{
						String tmp = ((ServletRequest)req).getParameterValues(name)[0];
						parameterToAdd = tmp.trim();
	
					}
					else
					if  (servletLocaleBundle.compareTo(name, "CmdParm2") == 0)
					{
						String tmp =  ((ServletRequest)req).getParameterValues(name)[0];
						parameterToAdd2 = tmp.trim();
	
					}
					else
					if  (servletLocaleBundle.compareTo(name, "LinkState") == 0)
					{
						LinkState =  ((ServletRequest)req).getParameterValues(name)[0];
	
					}
					else
					if  (servletLocaleBundle.compareTo(name, "LsID") == 0)
					{
						String tmp = ((ServletRequest)req).getParameterValues(name)[0];
						LsID = tmp.trim();
					}
					else
					if  (servletLocaleBundle.compareTo(name, "adRouter") == 0)
					{
						String tmp = ((ServletRequest)req).getParameterValues(name)[0];
						adRouter = tmp.trim();
					}
					else
					if  (servletLocaleBundle.compareTo(name, "Area") == 0)
					{
						String tmp = ((ServletRequest)req).getParameterValues(name)[0];
						Area = tmp.trim();
					}
					else
					if  (servletLocaleBundle.compareTo(name, "AddrSpaceId") == 0)
					{
						addrSpaceId = ((ServletRequest)req).getParameterValues(name)[0];
					}
					else
					if  (servletLocaleBundle.compareTo(name, "TProvName") == 0)
					{
						tProvName = ((ServletRequest)req).getParameterValues(name)[0];
					}
					else
					if  (servletLocaleBundle.compareTo(name, "ProcessId") == 0)
					{
						processId = ((ServletRequest)req).getParameterValues(name)[0];
					}
					else
					if  (servletLocaleBundle.compareTo(name, "TsoUserId") == 0)
					{
						tsoUserId = ((ServletRequest)req).getParameterValues(name)[0];
					}
					else
					if  (servletLocaleBundle.compareTo(name, "UserId") == 0)
					{
						userId = ((ServletRequest)req).getParameterValues(name)[0];
					}
				}

				// if we didn't get a parm, leave
				
				if (inCmd.length() == 0)
				{
					 // An absent or empty CmdName stops here, before any host call.
					 CErrors.noCommandEntered(Errors);
					 gotError = true;
				}
				// an offered command, and one value in each field: no operand or command added to it
				else if (OFFERED.indexOf("|" + inCmd + "|") < 0 || (TCPJob + LinkState + LsID + adRouter + Area + parameterToAdd
					+ parameterToAdd2 + addrSpaceId + tProvName + processId + tsoUserId).matches(".*[,; ].*"))
				{
					 // The command must equal one OFFERED entry exactly, and the joined field
					 // values may hold no comma, semicolon or space. "D OMVS,A=asid" with
					 // AddrSpaceId "3F" passes, while Area "0,ALL" is rejected. Null fields join
					 // as "null" and do not trip the test.
					 CErrors.invalidCmdType(Errors);
					 gotError = true;
				}
				if (!gotError) 
				{
					if (servletLocaleBundle.compareTo(inCmd, "OMPROUTE,OSPF,LSA,LSTYPE") == 0)
					{
						inCmd = inCmd + "=" + LinkState + ",LSID=" + LsID + ",ORIG=" + adRouter + ",AREAID=" + Area;

						title = "OMPROUTE,OSPF,LSA,LSTYPE=" + LinkState + "," + "LSID" + "=" + LsID + "," + "ORIG" + "=" + adRouter + "," + "AREAID" + "=" + Area;
					}
					else if (inCmd.indexOf("D OMVS") == 0)
					{
						int aIndex, tIndex, pIndex, uIndex;
	
						// The lowercase placeholder and everything after it is cut off and
						// replaced by the matching field. "D OMVS,L,PID=pid" with ProcessId 77
						// gives "D OMVS,L,PID=77". The search is case-sensitive, so the uppercase
						// "PID=" is left alone.
						aIndex = inCmd.indexOf("asid");
						tIndex = inCmd.indexOf("TPName");
						pIndex = inCmd.indexOf("pid");
						uIndex = inCmd.indexOf("userid");
	
						if (aIndex != -1)
     							inCmd = inCmd.substring(0, aIndex) + addrSpaceId;
	     
						else if (tIndex != -1)
     							inCmd = inCmd.substring(0, tIndex) + tProvName;
	    
						else if (pIndex != -1)
     							inCmd = inCmd.substring(0, pIndex) + processId;
	    
						else if (uIndex != -1)
     							inCmd = inCmd.substring(0, uIndex) + tsoUserId;
	
						title = inCmd;
    
					}

					// inCmd is non-empty here, so this always holds its last character.
					String equals = inCmd.substring((inCmd.length()) - 1 , inCmd.length());

					// CmdParm wins; CmdParm2 is used only when CmdParm is empty after trimming.
					if (parameterToAdd.length() == 0)
   					parameterToAdd = parameterToAdd2;
			
					if (servletLocaleBundle.compareTo(equals, "=" ) == 0)
					{
						inCmd = inCmd + parameterToAdd;
			
						title = title + " " + parameterToAdd;
					}


					if (servletLocaleBundle.compareTo(DTCPIP, "Yes") == 0)
					{
						// Wraps the finished command last, so "OMPROUTE,RTTABLE" with TCPJob JOB1
						// becomes "D TCPIP,JOB1,OMPROUTE,RTTABLE".
						inCmd = "D TCPIP," + TCPJob + "," + inCmd;
						
						title = "D TCPIP " + TCPJob + "," + title;
					}

				}

				if (!gotError)
				{
					// A true result is treated as an error; the host reply is appended to page and
					// any messages to Errors.
					gotError = MvsToHost.getFromHost(hostToDo, PortIn, inCmd, page, Errors);
				}
					
				if (gotError)
				{			   
					// The error text replaces whatever page held, so partial host output is not
					// shown.
					page = CErrors.formatError(Errors[0], Errors[1], "592", company);   
				}
				
				// The title can carry request values, so it is escaped before going into the HTML.
				out.println("<html><head><title>"+escapeHtml(title)+"</title></head><body>");
				StringBuffer menu = new StringBuffer(500);
				Menu.setupCommands(res, session, hostName, title, menu);					
				out.println(menu);
				
				// make the menu garbage collected
				menu.setLength(0);
				// Dropping the reference lets the menu buffer be collected before the larger page
				// is printed.
				menu = null;
				
				if (!gotError) 
				{
					// PRE and TT wrap only the host reply, keeping its fixed columns; the error
					// page is printed bare.
					out.println("<center><table><tr><td><small><PRE><TT>");	
				}
				
				
				out.println(page);
				
				if (!gotError) 
					 out.println("</TT></PRE></small></td></tr></table></center>");
				
				out.println("</BODY></HTML>");
				// Closing the writer ends the response, so nothing can be written after this
				// point.
				out.close();
				
				// make the page garbage collected
				page.setLength(0);
				page = null;
				
				CFunctions.cleanUpArr(Errors);

				company = null;
				theCommand = null;
				inCmd = null;
				parameterToAdd= null;
				parameterToAdd2 = null;
				LinkState = null;
				LsID = null;
				adRouter = null;
				Area = null;
				hostToDo = null;
				hostName = null;
				portToDo = null;
				TCPJob = null;
				DTCPIP = null;
				Access = null;
			}
			else
			{
				// Reached when the host's session attributes are missing or gotUserIdNew returned
				// true.
				res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + -5, company));
			}
		}
		else 
		{
				// Reached only when setup in the first try block failed.
				res.sendRedirect("Logon");
		}
	}

	// escapes text that is written into the HTML page
	private static String escapeHtml(String text)
	{
		// Null passes through unchanged rather than throwing.
		if (text == null)
			return null;
		StringBuffer escaped = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// Only &, <, > and double quote are replaced, so "a<b & c" becomes "a&lt;b &amp; c".
			if (c == '&') escaped.append("&amp;");
			else if (c == '<') escaped.append("&lt;");
			else if (c == '>') escaped.append("&gt;");
			else if (c == '"') escaped.append("&quot;");
			else escaped.append(c);
		}
		return escaped.toString();
	}
}
