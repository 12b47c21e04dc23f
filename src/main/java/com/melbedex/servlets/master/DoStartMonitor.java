/*
 * Starts monitoring of the form's Resources on a remote host and reports the outcome as an HTML
 * page. After resolving the host address and port from the session and passing the user check, it
 * gathers every Resources value and rejects an empty selection. It then calls
 * Command_b.startMonitoring, which fills parallel vectors of server addresses and return-code
 * arrays. A negative result goes to the error bean, and a zero first status gives a success
 * message. Otherwise a table lists each server with its code and the text from decodeError, which
 * reads the resource table that doPost stores in an instance field.
 */
package com.melbedex.servlets.master;

import com.melbedex.services.protocol.Command_b;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;
import com.melbedex.util.bean.CErrorsBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Start Monitor  servlet
 */

 public class DoStartMonitor extends HttpServlet implements SingleThreadModel
 {
   /**
    * These fields hold per-request state and are reassigned at the start of every doPost.
    * SingleThreadModel has the container serve an instance one request at a time, and decodeError
    * relies on resourceTable being set here.
    */
   private ServletLocaleBundle servletLocaleBundle;
   private Hashtable resourceTable;
   private HttpSession session;
   private PrintWriter out;
   private boolean abort;

       public void doPost(HttpServletRequest req, HttpServletResponse res)
       throws ServletException, IOException
       {
		   String company=null;
           String title = null;
           String hostName = null;
		   String hostToDo=null;
		   String portToDo=null;
		   short	PortIn=5050;

		   try
		   {
			  resourceTable = new Hashtable(); //For lookup in i18n bundles
			  servletLocaleBundle = new ServletLocaleBundle(res,req,resourceTable,"resources.com.melbedex.servlets.master.Monitor");
			  session		= servletLocaleBundle.getSession();
			  out			= servletLocaleBundle.getPrintWriter();
			  company			= req.getContextPath();
			  abort=false;
		   } catch (NullPointerException npe)
		   {
			  abort=true;
		   }

		   if (!abort)
		   {
			  title = (String) resourceTable.get("doStartMonitorTitle");
			  //  parameters
			  hostName = req.getParameter("HostName");

			  try
			  {
				// Session attributes are keyed by HostName plus a suffix, and a missing one throws
				// on toString and sets abort.
				hostToDo=(session.getAttribute(hostName+"-HostAddress")).toString();
				portToDo=(session.getAttribute(hostName+"-Port")).toString();
				PortIn = Short.parseShort(portToDo);
			  } catch (NullPointerException npe)
			  {
				 abort=true;
			  }

			  if (!abort)
			  {
				 // A true result from this check sets abort, which leads to the error JSP
				 // redirect.
				 abort=CFunctions.gotUserIdNew(hostToDo,PortIn,session,req);
			  }

			  if (!abort)
			  {
                  Enumeration values;
				  Vector resourcesVec = new Vector();
				  short	numResources=0;

				  boolean gotError=false;
				  String Errors[] = new String[2];

				  StringBuffer page  = new StringBuffer(500);


				// get the resources we are going to monitor
				values = req.getParameterNames();
				while (values.hasMoreElements())
				{
					String name = (String) values.nextElement();

					if(servletLocaleBundle.compareTo(name,"Resources")==0) //If it is our parameter
					{
						// All Resources values are queued, and the count cast to short drives the
						// empty-selection check.
						String[] resourceArr = req.getParameterValues(name);
						int temp=0;
						for(; temp<resourceArr.length; temp++) {
							resourcesVec.addElement(resourceArr[temp]);
						}
						numResources = (short) temp;
					}
				}

				// any Resources  chosen?
				if (numResources < 1)
				{
					gotError = true;
					CErrors.noResourceChosen(Errors);
				}

				// take transaction action if no errors
				if (!gotError)
				{
					Vector serverAddrVec = new Vector();
					Vector rcVec = new Vector();
					short infoArr[] = new short[2];
					// serverAddrVec and rcVec are filled in step, so index i of each refers to the
					// same server. infoArr receives two status shorts.
					int  noEntries = Command_b.startMonitoring(hostToDo,PortIn,resourcesVec,serverAddrVec,rcVec,infoArr);
					if (noEntries < 0)
					{
						 CErrorsBean errorObj = new CErrorsBean();
						 // A negative count replaces the page with the error bean output, passing
						 // the first status as text and the second as a number.
						 page=errorObj.getPage(noEntries, "StartMonitor", String.valueOf(infoArr[0]), infoArr[1],"592", company,null);
					}
					else
					{
						// if successful, give message
						if (infoArr[0] == 0)
						{
							page.append("<center><br><h3>"+(String) resourceTable.get("startMonitorSuccessMsg")+"</h3></center>");
						}
						// Check for failed resources
						else if (noEntries > 0)
						{
								  page.append("<br><center><table cellspacing=0 cellpadding=3 border=2>\n");
				      		      page.append("<th>"+(String) resourceTable.get("address")+"</th>\n");
					      		  page.append("<th>"+(String) resourceTable.get("returnCode")+"</th>\n");
					      		  page.append("<th>"+(String) resourceTable.get("socketReturn")+"</th>\n");
					      		  page.append("<th>"+(String) resourceTable.get("errorDescription")+"</th>\n");
      				      	      short currentRcArr[] = null;
				      			for (int i=0;i<noEntries;i++)
				      			{
                                    // Each rcVec entry is a short array, and its first element is
                                    // the code that is printed and decoded.
                                    currentRcArr=(short[]) rcVec.elementAt(i);
					      	                page.append("<tr><td>"+(serverAddrVec.elementAt(i)).toString()+"</td>");
					      		   		page.append("<tr><td align=\"right\">"+String.valueOf(currentRcArr[0])+"</td>");
					              		page.append("<tr><td align=\"right\">"+String.valueOf(currentRcArr[0])+"</td>");
										page.append("<tr><td>"+decodeError(currentRcArr[0])+"</td>");
				         		}
						        page.append("</table></center>");
					    }
				     }
				     CFunctions.cleanUpVector(serverAddrVec);
				     CFunctions.cleanUpVector(rcVec);
				     infoArr = null;
				}

				// show any error messages using error bean
				if (gotError)
				{
				     // Validation errors replace the page buffer with the formatted error block.
				     page=CErrors.formatError(Errors[0],Errors[1],"592",company);
				}

						// Write the page
				out.println("<html><head><title>"+title+"</title></head><body>");
				StringBuffer menu = new StringBuffer(500);
				Menu.setupMaster(res,session,hostName,title,menu);
				out.println(menu);
				menu.setLength(0);
				menu=null;
				out.println(page);

				out.println("</body></html>");
				out.close();
				page.setLength(0);page=null;
				CFunctions.cleanUpArr(Errors);
				company=null;hostName=null;title=null;hostToDo=null; portToDo=null;
				return;
			  }
			  else res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName="+hostName+"&ErrCode="+(short) -5,company));
		   } else res.sendRedirect("Logon");
		}

   /**
    * Maps a per-server return code to localized text by key in resourceTable. Codes 0 to 9 each
    * have their own key, and every other value, including negatives, uses unknown; for example, 3
    * yields the socketErr text. The method needs doPost to have loaded resourceTable first.
    */
   public String decodeError(short RC)
   {
	   String retVal = "";
	   switch(RC)
	   {
		   case (short)0:
			   retVal = (String) resourceTable.get("normalComplete");
			   break;

		   case (short)1:
			   retVal = (String) resourceTable.get("ipAddrNotFound");
			   break;

		   case (short)2:
			   retVal = (String) resourceTable.get("outOfMem");
			   break;

		   case (short)3:
			   retVal = (String) resourceTable.get("socketErr");
			   break;

		   case (short)4:
			   retVal = (String) resourceTable.get("sendToErr");
			   break;

		   case (short)5:
			   retVal = (String) resourceTable.get("sendToErr2");
			   break;

		   case (short)6:
			   retVal = (String) resourceTable.get("selectErr");
			   break;

		   case (short)7:
			   retVal = (String) resourceTable.get("recvFromErr");
			   break;

		   case (short)8:
			   retVal = (String) resourceTable.get("recvFromErr2");
			   break;

		   case (short)9:
			   retVal = (String) resourceTable.get("recvFromErr3");
			   break;

		   default:
			   retVal = (String) resourceTable.get("unknown");
		}
		return retVal;
   }
       /**
        * GET requests run exactly the same logic as POST.
        */
       public void doGet(HttpServletRequest req, HttpServletResponse res)
       throws ServletException, IOException
       {
		   // Call doPost
           doPost(req,res);
       }

}
