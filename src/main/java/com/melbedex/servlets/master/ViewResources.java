package com.melbedex.servlets.master;

import com.melbedex.services.protocol.Command_6;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;
import com.melbedex.util.bean.CErrorsBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.NumberFormat;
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
 * ViewResources
 *			-gets a list of resources from a server, formats and displays to user
 *
 */
public class ViewResources extends HttpServlet implements SingleThreadModel 
{
	private ServletLocaleBundle servletLocaleBundle;
	private Hashtable resourceTable;
	private HttpSession session;
	private PrintWriter out;
	private NumberFormat numberFormatter;
	private boolean abort;

	//redirect to doGet
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException 
	{
		doGet(req, res);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	* set up HTTP session and get resource list, format result, call for display
	* @param req request
	* @param res response
	* @exception ServletException
	* @exception IOException
	*/
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException 
	{
		String company=null, hostName=null, hostToDo=null, portToDo=null;
		short PortIn = 5050;
		
		try
		{		
			//setup hash table
			resourceTable = new Hashtable();
			
			//setup a ServletLocaleBundle container class and get local text
			servletLocaleBundle = new ServletLocaleBundle(res,req,resourceTable,"resources.com.melbedex.servlets.master.View");
			session = servletLocaleBundle.getSession();
			out = servletLocaleBundle.getPrintWriter();
	
			company = req.getContextPath();
			numberFormatter = NumberFormat.getNumberInstance(servletLocaleBundle.getLocale());
			abort = false;
		}
		catch (NullPointerException npe)
		{
			abort = true;
		}
		
		if (!abort)
		{//got session		
			session.setAttribute("Servlet","ViewResources");
		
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
				StringBuffer page=new StringBuffer(500);

		

				if (!gotError)
				{
					Vector serverAddrVec = new Vector();//possible resource to monitor
					Vector serverNameVec = new Vector();//possible sname to monitor
					Vector bytesSentVec = new Vector();//bytes sent to notifyIP for alerts
					short [] infoArr = new short[2];

					int noEntries = Command_6.getAvailableResources(hostToDo, PortIn, serverAddrVec, serverNameVec, bytesSentVec, infoArr);
				
					if (noEntries>0)
					{//got resources
					writePage(res, serverAddrVec, serverNameVec, bytesSentVec, null, out, company, hostToDo, hostName, portToDo);
					}//no resources or error retrieving them
					else
					{
					//output error page
					CErrorsBean errorObj = new CErrorsBean();
					page = errorObj.getPage(noEntries, "ViewResources", String.valueOf(infoArr[0]), infoArr[1],"592", company, null);
					writePage(res, null, null, null, page, out, company, hostToDo, hostName, portToDo);
					}
				}


				if (gotError)
				{//output the error page

					page = CErrors.formatError(Errors[0],Errors[1],"592",company);
					writePage(res, null, null, null, page, out, company, hostToDo, hostName, portToDo);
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

	///////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	* navigation menu setup and page header table row
	* if errorPage not null write error page, else write resource list
	* @param res response
	* @param serverAddrVec vector of possible/monitored resource addresses
	* @param serverNameVec vector of possible/monitored resource names
	* @param bytesSentVec vector of possible/monitored resource counts
	*/
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public void writePage(HttpServletResponse res, Vector serverAddrVec, Vector serverNameVec, Vector bytesSentVec, StringBuffer errorPage, PrintWriter out, String company, String hostToDo, String hostName, String portToDo) {

		//get page title
		String title = (String)resourceTable.get("viewResourcesTitle");
		//write basic page formatting
		out.println("<html><head><title>"+title+"</title></head><body>");
		
		//setup the side menu list and page header table row
		StringBuffer menu = new StringBuffer(500);
		Menu.setupMaster(res,session,hostName,title,menu);
		out.println(menu);
		menu.setLength(0);
		menu = null;


		if (errorPage == null)
		{//no error page
			//start formatting resource list
			out.println("<center><br><table cellspacing=0 cellpadding=3 border=2>");


			//table caption
			out.print("<caption><big><b>");
	        if (serverAddrVec.size() > 1) {out.print((String)resourceTable.get("critResourceDefPlural"));}//plural
	        else {out.print((String)resourceTable.get("critResourceDefSingular"));}//singular
	        out.println("</b></big></caption>");

			out.println("<th align=\"center\"><small><b>"+(String)resourceTable.get("address")+"</b></small></th>");
			out.println("<th align=\"center\"><small><b>"+(String)resourceTable.get("name")+"</b></small></th>");
			out.println("<th align=\"center\"><small><b>"+(String)resourceTable.get("monitorColumn")+"</b></small></th>");
			out.println("<th align=\"center\"><small><b>"+(String)resourceTable.get("packet1")+"</b></small></th>");
			out.println("<th align=\"center\"><small><b>"+(String)resourceTable.get("packet2")+"</b></small></th>");
			out.println("<th align=\"center\"><small><b>"+(String)resourceTable.get("packet3")+"</b></small></th>");
			out.println("<th align=\"center\"><small><b>"+(String)resourceTable.get("packet4")+"</b></small></th>");
			
			short [] bytesSentArr = null;

			for (int i=0; i<serverAddrVec.size(); i++)
			{
				out.println("<tr><td><small>"+serverAddrVec.elementAt(i).toString()+"</small></td>");
				out.println ("<td><small>"+serverNameVec.elementAt(i).toString()+"</small></td>");

				bytesSentArr = (short [])bytesSentVec.elementAt(i);
				
				//format numbers...
				out.println("<td align=\"right\"><small>"+numberFormatter.format(bytesSentArr[0])+"</small></td>");
				out.println("<td align=\"right\"><small>"+numberFormatter.format(bytesSentArr[1])+"</small></td>");
				out.println("<td align=\"right\"><small>"+numberFormatter.format(bytesSentArr[2])+"</small></td>");
				out.println("<td align=\"right\"><small>"+numberFormatter.format(bytesSentArr[3])+"</small></td>");
				//...format numbers
				out.println("<td align=\"right\"><small>"+numberFormatter.format(bytesSentArr[4])+"</small></td></tr>");
			}

			out.println("</table></center>");

			//clean up
			CFunctions.cleanUpVector(serverAddrVec);
			CFunctions.cleanUpVector(serverNameVec);
			CFunctions.cleanUpVector(bytesSentVec);
		}
		else
		{
			out.println(errorPage);

			errorPage.setLength(0);
			errorPage=null;

		}

		out.println("</body></html>");		
		out.close();
	}//end of writePage
}//end of ViewResources
