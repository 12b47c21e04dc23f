package com.melbedex.servlets.master;

import com.melbedex.services.protocol.Command_6;
import com.melbedex.services.protocol.Command_f;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;
import com.melbedex.util.bean.CErrorsBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * StopMonitor
 *  -displays locations possibly being monitored and allows the user to "stop" monitoring them
 *
 */
public class StopMonitor extends HttpServlet implements SingleThreadModel 
{
	private ServletLocaleBundle servletLocaleBundle;
	private Hashtable resourceTable;
	private HttpSession session;
	private PrintWriter out;
	private boolean abort;

	//redirect to doGet
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException 
	{
		doGet(req, res);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	/**
	* setup HTTP session, get current resources being monitored, format for display
	* @param req request
	* @param res response
	* @exception ServletException
	* @exception IOException
	*/
	/////////////////////////////////////////////////////////////////////////////////////////
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException 
	{
		String company=null, hostName=null, hostToDo=null, portToDo=null;
		int noEntries;
		Object [] monAddrArr, monNameArr;
		short PortIn = 5050;
		
		try
		{		
			//setup hash table
			resourceTable = new Hashtable();
			
			//setup a ServletLocaleBundle container class and get local text
			servletLocaleBundle = new ServletLocaleBundle(res,req,resourceTable,"resources.com.melbedex.servlets.master.Monitor");
			session = servletLocaleBundle.getSession();
			out = servletLocaleBundle.getPrintWriter();
	

			company = req.getContextPath();
			abort = false;
		}
		catch (NullPointerException npe)
		{
			abort = true;
		}
		
		if (!abort)
		{//got session		
			session.setAttribute("Servlet","StopMonitor");
		
			hostName = ((ServletRequest)req).getParameter("HostName");

			try
			{
				hostToDo = (session.getAttribute(hostName+"-HostAddress")).toString();
				portToDo = (session.getAttribute(hostName+"-Port")).toString();
				PortIn = Short.parseShort(portToDo);
			}
			catch (NullPointerException npe)
			{
				abort = true;
			}
		
			if (!abort)
			{//got session
			abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
			}
		
		
			if (!abort)
			{//got session and userid
		
				
				String [] Errors = new String [2];
				boolean gotError = false;
				StringBuffer page=new StringBuffer();
		

				if (!gotError)
				{
					Vector serverAddrVec = new Vector();//possible resource to monitor
					Vector serverNameVec = new Vector();//possible sname to monitor
					Vector bytesSentVec = new Vector();//bytes sent to notifyIP for alerts
					short [] infoArr = new short[2];

					// get possible resources to generate a list of current resources being monitored, also gets relevant name info
					noEntries = Command_6.getAvailableResources(hostToDo, PortIn, serverAddrVec, serverNameVec, bytesSentVec, infoArr);
					CErrorsBean errorObj = new CErrorsBean();
					if (noEntries>0)
					{
						//get the current resources being monitored
						monAddrArr = serverAddrVec.toArray();
						monNameArr = serverNameVec.toArray();
						serverAddrVec = new Vector();
						serverNameVec = new Vector();
						Vector alertThresholdVec = new Vector();
						noEntries = Command_f.getMonitoredResources(hostToDo, PortIn, serverAddrVec, serverNameVec, alertThresholdVec, monAddrArr, monNameArr);
					
						if (noEntries>0)
						{//got resources
							//format for display
							monAddrArr = serverAddrVec.toArray();
							monNameArr = serverNameVec.toArray();	
							writePage(res, monAddrArr, monNameArr, null, out, company, hostToDo, hostName, portToDo);

						}//no monitored resources
						else
						{
						page = errorObj.getPage(noEntries, "StopMonitor", String.valueOf(infoArr[0]), infoArr[1], "592", company, null);
						writePage(res, null, null, page, out, company, hostToDo, hostName, portToDo);
						}
					}//error retrieving servers/names available for monitoring
					else
					{
						page = errorObj.getPage(noEntries, "StopMonitor", String.valueOf(infoArr[0]), infoArr[1], "592", company, null);
						writePage(res, null, null, page, out, company, hostToDo, hostName, portToDo);
					}
					infoArr = null;

					CFunctions.cleanUpVector(bytesSentVec);
				}//no previous errors


				if (gotError)
				{//output error page
					page = CErrors.formatError(Errors[0],Errors[1],"592",company);
					writePage(res, null, null, page, out, company, hostToDo, hostName, portToDo);
				}


				//clean up
				CFunctions.cleanUpArr(Errors);
				company = null;
				hostToDo = null;
				hostName = null;
				portToDo = null;


			}//else if no session/userid
			else
			{
				res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName="+hostName+"&ErrCode="+(-5), company));
			}
		}//else if no session
		else
		{
			res.sendRedirect("Logon");
		}
	}//end of doGet

	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	* navigation menu setup, calls for an error page on sevrer communication error, writes form
	* @param res response
	* @param monAddrArr array of addresses of resources currently being monitored
	* @param monNameArr array of names of resources currently being monitored
	* @param errorPage error output
	* @param out output
	* @param company context
	* @param hostToDo current server
	* @param hostName current host alias
	* @param portToDo current server port
	*/
	///////////////////////////////////////////////////////////////////////////////////////////////
	public void writePage(HttpServletResponse res, Object[] monAddrArr, Object[] monNameArr, StringBuffer errorPage, PrintWriter out, String company,
		String hostToDo, String hostName, String portToDo) {

		//get page title and setup OK button for form
		String title = (String)resourceTable.get("stopMonitorTitle");
		
		//write basic page formatting
		out.println("<html><head><title>"+title+"</title></head><body>");
		
		
		//setup the side menu list and page header table row
		StringBuffer menu = new StringBuffer(500);
		Menu.setupMaster(res,session,hostName,title,menu);
		out.println(menu);
		menu.setLength(0);
		menu = null;

		//write the error page/form
		//if there is an error page generated from trying to connect, write it here, else write form with monitored resources
		if (errorPage != null)
		{
			out.println(errorPage.toString());

			errorPage.setLength(0);
			errorPage=null;
		}
		else
		{
			out.println("<center><br><table cellspacing=0 cellpadding=0 border=0><tr>");

	        
			//setup form
			out.println("<form action="+res.encodeURL(company+"/servlet/DoStopMonitor")+" method=POST>");
			//add hidden host name
			out.println("<INPUT TYPE=Hidden Name=HostName VALUE="+hostName+">");

			out.print("<td width=100 valign=\"top\"><table cellspacing=0 cellpadding=0 border=0><tr>");//this table will hold instructions and submit button


			out.println("<td width="+"><b>"+(String)resourceTable.get("stopMonitorInstrucs")+"</b></tr>");
			out.println("<tr><td><input type=\"submit\" Value=\""+(String)resourceTable.get("stopMonitorButtonLabel")+"\"></td></tr></table></td>");


	        out.print("<td width=50>&nbsp;</td>");


			if (monAddrArr!=null)
			{//at least one resource is being monitored for alerts

	        	int numMonitoredResources=0;
	        	for (int i=0; i<monAddrArr.length; i++)
	        	{
	        		if (monAddrArr[i]!=null)
	        		{
	        			numMonitoredResources++;
	        		}
	        	}

				//table for monitored resources
				out.print("<td valign=\"top\">");
				out.println("<table cellspacing=0 cellpadding=3 border=2>");

				//table caption
				out.print("<caption align=\"center\"><small><b>");
				if (numMonitoredResources > 1) {out.print((String)resourceTable.get("monitoredResources"));}//plural
				else									 		{out.print((String)resourceTable.get("monitoredResource"));}//singular
				out.println("</b></small></caption>");

				String currentResource = null;
				for (int i=0; i<monAddrArr.length; i++)
				{
					if (monAddrArr[i]!=null)
					{
						currentResource = monAddrArr[i].toString();
						out.println("<tr>");
						out.println ("<td><input type=\"checkbox\" name=\"Resources\" value=\""+currentResource+"\"></td>");
						out.println ("<td><small>"+monNameArr[i].toString()+"</small></td>");
						out.println("<td><small>"+currentResource+"</small></td>");
						out.println("</tr>");
					}
				}
				out.println("</table></td>");//end of monitored resources list
			}//nothing is being monitored

	        out.println("</tr></table>");

		}

		out.println("</body></html>");
		out.close();

		CFunctions.cleanUpArr(monAddrArr);
		CFunctions.cleanUpArr(monNameArr);

	}//end of writePage
}//end of StopMonitor
