package com.melbedex.servlets.master;

import com.melbedex.services.protocol.Command_3;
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
 * ViewHosts
 *			-gets a list of hosts from a server, formats and displays to user
 *
 */
public class ViewHosts extends HttpServlet implements SingleThreadModel 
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
	* setup HTTP session
	* get host list, format
	* @param req request
	* @param res response
	* @exception ServletException
	* @exception IOException
	*/
	/////////////////////////////////////////////////////////////////////////////////////////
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
			abort = false;
		}
		catch (NullPointerException npe)
		{
			abort = true;
		}
		
		if (!abort)
		{//got session
			session.setAttribute("Servlet","ViewHosts");
		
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
				boolean gotError = false;
				String [] Errors = new String [2];
		
				StringBuffer page;
				page = new StringBuffer(500);
				Vector ipAddrVec, nameVec, portVec;

				if (!gotError)
				{

					//get host list; on failure the server returns an error code and detail in infoArr
					short [] infoArr = null;
					int noEntries;
					ipAddrVec = new Vector();
					nameVec = new Vector();
					portVec = new Vector();
					infoArr = new short [2];
					noEntries = Command_3.retrieveHosts(hostToDo, PortIn, ipAddrVec, nameVec, portVec, infoArr);
					if (noEntries<=0)
					{
						CErrorsBean ErrorVars = new CErrorsBean();
						page = ErrorVars.getPage(noEntries, "ViewHosts", String.valueOf(infoArr[0]), infoArr[1], "592", company, null);
						writePage(res, hostToDo, hostName, portToDo, company, null, null, null, page, out);
					}
					else
					{
						writePage(res, hostToDo, hostName, portToDo, company, ipAddrVec, nameVec, portVec, null, out);
					}
					infoArr=null;
				}//no errors
				else
				{
					//output the error page
					page = CErrors.formatError(Errors[0],Errors[1],"592",company);
					writePage(res, hostToDo, hostName, portToDo, company, null, null, null, page, out);
					CFunctions.cleanUpArr(Errors);

				}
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
	* print formatted page, if errorpage not null write error page, else write host list
	* @param res response
	* @param hostToDo current server
	* @param hostName current alias
	* @param portToDo current server port
	* @param company current context
	* @param ipAddrVec vector of IP addresses
	* @param nameVec vector of server names
	* @param portVec vecotr of server ports
	* @param errorPage error page
	* @param out output
	*/
	///////////////////////////////////////////////////////////////////////////////////////////////
	public void writePage(HttpServletResponse res, String hostToDo, String hostName, String portToDo, String company, Vector ipAddrVec, Vector nameVec, Vector portVec, StringBuffer errorPage, PrintWriter out) {


		//get page title
		String key = "Singular";//default
		if (ipAddrVec!=null)
		{
			if (ipAddrVec.size() > 1) {key = "Plural";}//vector has more than one element
		}

		String title = (String)resourceTable.get("viewHostsTitle"+key);

		//write basic page formatting
		out.println("<html><head><title>"+title+"</title></head><body>");

		//setup the side menu list and page header table row
		StringBuffer menu = new StringBuffer(500);
		Menu.setupMaster(res,session,hostName,title,menu);
		out.println(menu);
		menu.setLength(0);
		menu = null;

		//write the host list/error page
		if (errorPage == null){//no error
			//format for display
			int noEntries = ipAddrVec.size();
			out.println("<center><br><table cellspacing=0 cellpadding=3 border=2>");

			//table caption
			out.println("<caption><big><b>"+(String)resourceTable.get("hostDefinition"+key)+"</b></big></caption>");

			out.println("<th align=\"center\"><b><small>"+(String)resourceTable.get("name")+"</small></b></th>");
			out.println("<th align=\"center\"><b><small>"+(String)resourceTable.get("address")+"</small></b></th>");
			out.println("<th align=\"center\"><b><small>"+(String)resourceTable.get("port")+"</small></b></th>");

			for (int i=0; i<noEntries; i++){
				out.println("<tr><td><small>"+nameVec.elementAt(i).toString()+"</small></td>");
				out.println("<td><small>"+ipAddrVec.elementAt(i).toString()+"</small></td>");

				out.println("<td><small>"+portVec.elementAt(i).toString()+"</small></td></tr>");
			}

			out.println("</table></center>");

		}//error
		else{
			out.println(errorPage);
		}

		//clean up
		if (errorPage == null)
		{
			CFunctions.cleanUpVector(nameVec);
			CFunctions.cleanUpVector(ipAddrVec);
			CFunctions.cleanUpVector(portVec);
		}
		else
		{
			errorPage.setLength(0);
			errorPage=null;
		}

		out.println("</body></html>");
		out.close();
	}//end of writePage
}//end of ViewHosts
