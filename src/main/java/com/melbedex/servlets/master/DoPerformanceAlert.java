/*
 * Starts or stops an alert on a remote host for the resources chosen in a form. After the same
 * session host lookup and user check used by the other master servlets, it reads the MonResources,
 * Alert, Threshold and Type parameters. It then checks that resources were chosen and, when
 * starting a Performance alert, that the threshold is in range, before calling
 * Command_17.doPerfAvailAlert. The returned count and the infoArr status choose between an error
 * bean page, a success message and a table of addresses with return codes. The locale bundle,
 * resource table, session, writer and abort flag live in instance fields, so doPost reassigns them
 * at the start of every request.
 */
package com.melbedex.servlets.master;

import com.melbedex.services.protocol.Command_17;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;
import com.melbedex.util.bean.CErrorsBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * DoPerfAlert servlet
 */

public class DoPerformanceAlert extends HttpServlet implements SingleThreadModel
{
   /**
    * These fields hold per-request state. SingleThreadModel has the container run the service
    * method of an instance for only one request at a time, so the fields are not used by two
    * requests at once.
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
		   Locale currentLocale = null;           

		   try
		   {
			  resourceTable = new Hashtable(); //For lookup in i18n bundles
			  // This bundle and resourceTable hold the localized strings for titles, labels and
			  // messages that later get calls read by key.
			  servletLocaleBundle = new ServletLocaleBundle(res,req,resourceTable,"resources.com.melbedex.servlets.master.Alert");
			  session		= servletLocaleBundle.getSession();
			  out			= servletLocaleBundle.getPrintWriter();
			  company		= req.getContextPath();
			  currentLocale	= servletLocaleBundle.getLocale();
			  abort=false;
		   } catch (NullPointerException npe)
		   {
			  abort=true;
		   }

		   if (!abort)
		   {
			  title = (String) resourceTable.get("doPerformanceAlertTitle");
			  //  parameters
			  hostName = req.getParameter("HostName");

			  try
			  {
				// Host address and port come from session attributes named after HostName, and a
				// missing attribute throws on toString and sets abort.
				hostToDo=(session.getAttribute(hostName+"-HostAddress")).toString();
				portToDo=(session.getAttribute(hostName+"-Port")).toString();
				PortIn = Short.parseShort(portToDo);
			  } catch (NullPointerException npe)
			  {
				 abort=true;
			  }

			  if (!abort)
			  {
				 abort=CFunctions.gotUserIdNew(hostToDo,PortIn,session,req);
			  }

			  if (!abort)
			  {
			  	  Enumeration values;
				  String resourceToDo=null;
				  Vector resourcesVec = new Vector();
				  short	numResources=0;
				  // Defaults give a Performance start alert with no threshold, and each default is
				  // overridden by its matching parameter.
				  String	alertType = "Performance";
				  boolean	startAlert = true;
				  short	threshold = 0;
				  short	Threshold;
				  boolean gotError=false;
				  String Errors[] = new String[2];

				  StringBuffer page = new StringBuffer();

				// get the resources we are going to monitor
				values = req.getParameterNames();
				while (values.hasMoreElements())
				{
					String name = (String) values.nextElement();

					if(servletLocaleBundle.compareTo(name,"MonResources")==0) //If it is our parameter
					{
						String[] resourceArr = req.getParameterValues(name);
						int temp=0;
						// Every MonResources value is queued for the request, and numResources
						// records how many so that an empty selection fails the check below.
						for(; temp<resourceArr.length; temp++) {
							resourcesVec.addElement(resourceArr[temp]);
						}
						numResources = (short) temp;
						continue;
					}
					else if(servletLocaleBundle.compareTo(name,"Alert")==0) //If it is our parameter
					{

							String tempStr = req.getParameterValues(name)[0];
							// Only the value Stop turns the request into a stop; any other value
							// keeps it a start.
							if (servletLocaleBundle.compareTo(tempStr,"Stop")==0)
							{
								startAlert=false;
							}
					}
					else if(servletLocaleBundle.compareTo(name,"Threshold")==0) //If it is our parameter
					{
							String thresholdToDo = req.getParameterValues(name)[0];
							try
							{
								// A value that does not parse as a short, such as 40000 or text,
								// leaves threshold unchanged, which is 0 unless an earlier value
								// was set.
								Threshold = Short.parseShort(thresholdToDo);
								threshold = Threshold;
							} catch
							(NumberFormatException nfe)
							{
								// do nothing
							}
					}
					else if(servletLocaleBundle.compareTo(name,"Type")==0) //If it is our parameter
					{
							alertType = req.getParameterValues(name)[0];
					}
				}

                Socket echoSocket = null;
				InetAddress iAddr = null;

				InputStream datain = null;

				// Check for errors
				// any Resources  chosen?
				if (numResources == 0 && gotError==false)
				{
					CErrors.noResourceChosen(Errors);
					gotError = true;
				}

							// if there were resources, then we may need a threshold
				if ((gotError==false) && startAlert && (servletLocaleBundle.compareTo(alertType,"Performance")==0))
				{
									// Starting a Performance alert with a threshold of 0 or above
									// 10000 is rejected. Availability alerts and stop requests
									// skip this check.
									if (threshold == (short)0 || threshold > 10000)
									{
										CErrors.invalidThreshold(Errors);
										gotError = true;
									}
				}

				// take transaction action if no errors
				if (!gotError)
				{
									Vector serverAddrVec = new Vector();
									short infoArr[] = new short[2];
									// The call fills serverAddrVec with per-server results and
									// infoArr with two status shorts. A negative count is handed
									// to the error bean together with both status values.
									int  noEntries = Command_17.doPerfAvailAlert(hostToDo,PortIn,resourcesVec,serverAddrVec,threshold,alertType,startAlert,infoArr);
									if (noEntries < 0)
									{
										 CErrorsBean errorObj = new CErrorsBean();
										 page=errorObj.getPage(noEntries, "PerfAvailAlert", String.valueOf(infoArr[0]), infoArr[1],"592", company,null);
									}
									else //  process the details
									{
										String typeOfAlert;
										if (servletLocaleBundle.compareTo(alertType,"Availability")==0)
											typeOfAlert = (String) resourceTable.get("availability");
										else
											typeOfAlert = (String) resourceTable.get("performance");
								   // if successful, give message
										String action ;
										// A zero first status shows the success message with the
										// word started or stopped. Otherwise a positive count
										// produces the failure message and the table.
										if (infoArr[0] == 0)
										{
											if (startAlert)
												action = (String) resourceTable.get("started");
											else
												action = (String) resourceTable.get("stopped");
											// MessageFormat fills the localized template's
											// placeholders in order with the action word and then
											// the alert kind.
											Object[] msgArgs = {action,typeOfAlert};
											page.append("<br><center><h3>"+MessageFormat.format((String) resourceTable.get("doPerformanceAlertSuccessMsg"),msgArgs)+"</h3></center>");
										}
									    else if (noEntries > 0)
										{
											if (startAlert)
													action = (String) resourceTable.get("start");
											else
													action = (String) resourceTable.get("stop");

											Object[] msgArgs = {action,typeOfAlert};

										    // The plural template is used when more than one entry
										    // comes back, for example 3, and the singular one for
										    // exactly 1.
										    if (noEntries > 1)
											{
												page.append("<center><br><b>"+MessageFormat.format((String) resourceTable.get("doPerformanceAlertFailureMsgPlural"),msgArgs)+"</b>");
											}
										 	else
											{
												page.append("<center><br><b>"+MessageFormat.format((String) resourceTable.get("doPerformanceAlertFailureMsgSingular"),msgArgs)+"</b>");
											}
										    page.append("<br><table cellspacing=0 cellpadding=3 border=2>\n");
											page.append("<th>"+(String) resourceTable.get("address")+"</th>\n");
											page.append("<th>"+(String) resourceTable.get("returnCode")+"</th>\n");
										    // serverAddrVec is read as alternating entries, an
										    // address and then a short array whose first element
										    // is shown as the return code. Each pass therefore
										    // advances i twice.
										    for (int i=0;i<noEntries;i++)
								   			{
													page.append("<tr><td>"+(serverAddrVec.elementAt(i)).toString()+"</td>");
													page.append("<tr><td align=\"right\">"+String.valueOf(((short[])serverAddrVec.elementAt(++i))[0])+"</td>");
											}
										    page.append("</table></center>");
										}
									}
									CFunctions.cleanUpVector(serverAddrVec);
									CFunctions.cleanUpVector(resourcesVec);
									infoArr=null; alertType=null;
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
				// Menu.setupMaster writes the navigation markup into this buffer, which is printed
				// ahead of the page body.
				Menu.setupMaster(res,session,hostName,title,menu);
				out.println(menu);
				menu.setLength(0);
				menu=null;
				out.println(page);
				out.println("</body></html>");
				   out.close();
				   page.setLength(0);
				   page=null;
				   CFunctions.cleanUpArr(Errors);
				   company=null; hostToDo=null;hostName=null; portToDo=null; resourceToDo=null;
				   return;

			  }
			  else res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName="+hostName+"&ErrCode="+(short) -5,company));
		}  else res.sendRedirect("Logon");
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
