/*
 * Deletes user IDs on a remote host and reports the result as an HTML page. It looks up the host
 * address and port stored in the session under the submitted HostName, runs the
 * CFunctions.gotUserIdNew check, then collects the MasterUserIDs, PMUserIDs and OMUserIDs
 * parameter values. Each non-empty list goes out in its own UIdFunctions.dodelete call, and the
 * combined return code chooses between a success message and a CErrors error block. A setup
 * failure redirects to Logon, and a host or user check failure redirects to the error JSP.
 */
package com.melbedex.servlets.master;

import com.melbedex.services.protocol.UIdFunctions;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * DoDelete servlet
 */

public class DoDeleteUser extends HttpServlet
{

       public void doPost(HttpServletRequest req, HttpServletResponse res)
       throws ServletException, IOException
       {
		   String company=null;
           String title = null;
           String hostName = null;
		   String hostToDo=null;
		   String portToDo=null;
		   // Fallback port only; the parsed session value replaces it before any remote call is
		   // made.
		   short	PortIn=5050;
		   ServletLocaleBundle servletLocaleBundle = null;
		   Hashtable resourceTable = null;
		   HttpSession session = null;
		   PrintWriter out = null;
		   boolean abort = false;

           Enumeration values;

		   try
		   {
			  resourceTable = new Hashtable(); //For lookup in i18n bundles
			  servletLocaleBundle = new ServletLocaleBundle(res,req,resourceTable,"resources.com.melbedex.servlets.master.UserID");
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
			  title = (String) resourceTable.get("doDeleteUserTitle");
			  //  parameters
			  hostName = req.getParameter("HostName");

			  try
			  {
				// Session attributes are keyed by host name plus a suffix: HostName alpha reads
				// alpha-HostAddress and alpha-Port. A missing attribute throws on toString and
				// sets abort.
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
				  // Each list holds up to 2000 IDs, and the matching counter says how many slots
				  // are filled.
				  String MasterUserIDs[] = new String[2000];
				  int numMaster=0;
				  String PMUserIDs[] = new String[2000];
				  int numPM=0;
				  String OMUserIDs[] = new String[2000];
				  int numOM=0;

				  boolean fGotIt;
				  short t;
				  boolean gotError=false;
				  String Errors[] = new String[2];

				  StringBuffer page = new StringBuffer();

				// get the possible Master, PM and OM user IDs to delete
				values = req.getParameterNames();
				while (values.hasMoreElements())
				{
					String name = (String) values.nextElement();

					if(servletLocaleBundle.compareTo(name,"MasterUserIDs")==0) //If it is our parameter
					{
					   fGotIt=false;
					   t=0;
					   // Values are copied one at a time until indexing past the end throws, so t
					   // ends at the value count; three submitted IDs leave t at 3.
					   while (!fGotIt)
					   {
							try
							{
									MasterUserIDs[t] = req.getParameterValues(name)[t];
									t++;
							}
							catch (Exception e)
							{
								/* end of array */
								fGotIt=true;
							}
					   }
					   numMaster = t;
					 }
					 else if(servletLocaleBundle.compareTo(name,"PMUserIDs")==0) //If it is our parameter
					 {
							   fGotIt=false;
							   t=0;
							   while (!fGotIt)
							   {
									try
									{
											PMUserIDs[t] = req.getParameterValues(name)[t];
											t++;
									}
									catch (Exception e)
									{
										/* end of array */
										fGotIt=true;
									}
							   }
							   numPM = t;
					 }
					 else if(servletLocaleBundle.compareTo(name,"OMUserIDs")==0) //If it is our parameter
					 {
						fGotIt=false;
						t=0;
						while (!fGotIt)
						{
							 try
							 {
								 OMUserIDs[t] = req.getParameterValues(name)[t];
								 t++;
							 }
							 catch (Exception e)
							 {
								 /* end of array */
								 fGotIt=true;
							 }
						}
						 numOM = t;
					 }
				}

				// check for input errors
				// any user IDs entered?
				if ((numMaster+numOM+numPM)< 1)
				{
						// An empty selection in all three lists is reported as a missing User ID,
						// and no delete call is made.
						gotError=true;
						CErrors.noVariableEntered(Errors,"User ID");
				}

				// if no errors occurred, process data
				if (!gotError)
							{
								short	RC=(short)0;
								short	Subcommand = (short)0;

									// Subcommands 1, 2 and 3 select the Master, PM and OM lists,
									// with one remote call per non-empty list.
									if (numMaster>0)
									{
										Subcommand = (short)1;
										RC = UIdFunctions.dodelete(hostToDo,PortIn,Subcommand,MasterUserIDs,numMaster);
									}
									if (numPM>0)
									{
										Subcommand = (short)2;
										short rcPart = UIdFunctions.dodelete(hostToDo,PortIn,Subcommand,PMUserIDs,numPM);
										// A non-zero code from a later call overwrites the earlier
										// one. For example, Master 0, PM 4 and OM 0 leave RC at 4,
										// which produces the command error.
										if (rcPart != 0) RC = rcPart;
									}
									if (numOM>0)
									{
										Subcommand = (short)3;
										short rcPart = UIdFunctions.dodelete(hostToDo,PortIn,Subcommand,OMUserIDs,numOM);
										if (rcPart != 0) RC = rcPart;
									}

									// Only RC 0 adds the success message and only a positive RC
									// fills Errors; a negative RC adds neither to the page.
									if (RC==0)
									{
										page.append("<br><center><h3>"+(String) resourceTable.get("deleteUserSuccessMsg")+"</h3></center>");
									}
									if (RC > 0)
									{
										CErrors.commandError(Errors,"Delete User ID",RC,RC);
										gotError = true;
									}

							}


							// show any error messages using error bean
							if (gotError)
							{
								// The formatted error block replaces whatever the page buffer
								// already held.
								page=CErrors.formatError(Errors[0],Errors[1],"592",company);
							}
						   // Write the page
						   out.println("<HTML><HEAD><TITLE>"+title+"</TITLE></HEAD><BODY>");

							StringBuffer menu = new StringBuffer(500);
							// Menu.setupMaster writes the navigation markup into this buffer,
							// which is printed before the page body.
							Menu.setupMaster(res,session,hostName,title,menu);
							out.println(menu);
							menu.setLength(0);
							menu=null;
							out.println(page);

						   out.println("</BODY></HTML>");
					out.close();
					CFunctions.cleanUpArr(MasterUserIDs);
					CFunctions.cleanUpArr(PMUserIDs);
					CFunctions.cleanUpArr(OMUserIDs);
					CFunctions.cleanUpArr(Errors);
					page.setLength(0);
					page=null; title=null; hostToDo=null;hostName=null;
					return;
			  } else res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName="+hostName+"&ErrCode="+(short) -5,company));
		   } else res.sendRedirect("Logon");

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
