/*
 * Renders the page for choosing resources to delete on one configured host, and posts the chosen
 * ones to DoDeleteResource. doGet first loads the locale bundle, session and writer into instance
 * fields. It then resolves the host's address and port from session attributes keyed by the
 * HostName parameter and checks the user ID with CFunctions.gotUserIdNew. Next it asks Command_6
 * for the available resources and Command_f for the monitored ones. The counts decide which
 * writePage arguments are null, giving one or two checkbox tables or an error block. A failure
 * before the queries redirects instead of rendering.
 */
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
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Request state lives in instance fields rather than locals. SingleThreadModel makes the container
 * run one request at a time per instance, which these fields depend on.
 */
public class DeleteResource extends HttpServlet implements
		SingleThreadModel {

	private ServletLocaleBundle servletLocaleBundle;

	/**
	 * Passed to the ServletLocaleBundle constructor and afterwards read by key in writePage for
	 * titles, captions and the button label.
	 */
	private Hashtable resourceTable;

	private HttpSession session;

	private PrintWriter out;

	/**
	 * Set true when setup, the session lookups or the user-ID check fail; each later stage runs
	 * only while it is still false.
	 */
	private boolean abort;

	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		// POST is served exactly like GET, so form parameters are read the same way for both.
		doGet(req, res);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		String company = null;
		String hostName = null;
		String hostToDo = null;
		String portToDo = null;
		// Default only; it is replaced by the port stored in the session before any server call is
		// made.
		short PortIn = 5050;

		// Any NullPointerException while building the bundle, session or writer marks the request
		// as aborted and ends in a redirect to Logon.
		try {
			resourceTable = new java.util.Hashtable();
			servletLocaleBundle = new ServletLocaleBundle(res, req,
					resourceTable,
					"resources.com.melbedex.servlets.master.Configure");
			session = servletLocaleBundle.getSession();
			out = servletLocaleBundle.getPrintWriter();
			company = req.getContextPath();
			abort = false;
		} catch (NullPointerException npe) {
			abort = true;
		}
		if (!abort) {
			hostName = req.getParameter("HostName");
			// Recorded in the session before the host lookup, so it is set even when the request
			// is later redirected to the error page.
			session.setAttribute("Servlet", "DeleteResource");
			// Both attributes are keyed by the host name plus a suffix, e.g. HostName=alpha reads
			// alpha-HostAddress and alpha-Port. A missing attribute throws from toString and
			// aborts. A non-numeric port throws NumberFormatException, which this catch does not
			// handle.
			try {
				hostToDo = session.getAttribute(hostName + "-HostAddress")
						.toString();
				portToDo = session.getAttribute(hostName + "-Port").toString();
				PortIn = Short.parseShort(portToDo);
			} catch (NullPointerException npe) {
				abort = true;
			}
			if (!abort) {
				// A true result from the user-ID check counts as a failure and sends the request
				// to the error page below.
				abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
			}
			if (!abort) {
				boolean gotError = false;
				String[] Errors = new String[2];
				StringBuffer errorStrBuf = null;
				if (!gotError) {
					Vector serverAddrVec = new Vector(); // contains IP adresses
					Vector serverNameVec = new Vector(); // contains resource
															// names
					Vector bytesSentVec = new Vector(); // not used here
					int noEntries;
					short[] infoArr = new short[2]; // 1st element number of
													// entries, 2nd element
					// pkt length
					noEntries = Command_6.getAvailableResources(hostToDo,
							PortIn, serverAddrVec, serverNameVec, bytesSentVec,
							infoArr);

					// getAvailableResources filled the address and name vectors and returned the
					// count tested below.
					int totalResources = 0;
					int monitoredResources = 0;

					// A positive count leads to the second query; zero or a negative code skips it
					// and renders CErrorsBean's page instead.
					if (noEntries > 0) {
						Object[] serverAddrArr = (Object[]) serverAddrVec
								.toArray();
						Object[] serverNameArr = (Object[]) serverNameVec
								.toArray();
						// totalResources counts the available list, so equal counts mean every
						// resource is monitored. For example, 4 available and 4 monitored shows
						// only the monitored table, while 4 and 1 shows both.
						totalResources = serverAddrArr.length;
						// Fresh vectors are needed because the available lists now live in the
						// arrays. getMonitoredResources receives those arrays together with empty
						// vectors, which it fills with the monitored entries.
						serverAddrVec = new Vector();
						serverNameVec = new Vector();
						Vector alertThresholdVec = new Vector();
						noEntries = Command_f.getMonitoredResources(hostToDo,
								PortIn, serverAddrVec, serverNameVec,
								alertThresholdVec, serverAddrArr, serverNameArr);
						if (noEntries > 0) {
							monitoredResources = serverAddrVec.size();
							if (monitoredResources == totalResources) {
								writePage(res, null, null, serverAddrVec,
										serverNameVec, null, out, company,
										hostToDo, hostName, portToDo);
								// all resources are monitored
							} else {
								writePage(res, serverAddrArr, serverNameArr,
										serverAddrVec, serverNameVec, null,
										out, company, hostToDo, hostName,
										portToDo);
								// some resources are monitored
							}
						} else {
							writePage(res, serverAddrArr, serverNameArr, null,
									null, null, out, company, hostToDo,
									hostName, portToDo);
							// no resources are monitored
						}
					} else {
						CErrorsBean errorObj = new CErrorsBean();
						// The zero or negative count, plus the entry count and packet length from
						// infoArr, go to CErrorsBean. It returns the markup that writePage prints
						// in place of the tables.
						errorStrBuf = errorObj.getPage(noEntries,
								"DeleteResource", String.valueOf(infoArr[0]),
								infoArr[1], "592", company, null);
						
						writePage(res, null, null, null, null, errorStrBuf,
								out, company, hostToDo, hostName, portToDo);
					}
					infoArr = null;
					// bytesSentVec is never passed to writePage, so it is cleaned up here rather
					// than there.
					CFunctions.cleanUpVector(bytesSentVec);
				}

				// Formats the Errors pair through CErrors and renders it instead of the tables
				// when gotError is set.
				if (gotError) {
					errorStrBuf = CErrors.formatError(Errors[0], Errors[1],
							"592", company);
					writePage(res, null, null, null, null, errorStrBuf, out,
							company, hostToDo, hostName, portToDo);
					
				}
				// cleanup
				company = null;
				hostToDo = null;
				hostName = null;
				portToDo = null;
			} else { // Redirect to error page.

				// The host name goes into the query string as it stands, and filterURL also
				// receives the context path. Error code -5 is sent both for a missing host entry
				// and for a failed user-ID check.
				res.sendRedirect(CFunctions
						.filterURL("/jsp/reporterror.jsp?HostName=" + hostName
								+ "&ErrCode="
								+ -5
								, company));
			}
		} else {
			// Relative redirect taken only when the bundle, session or writer could not be set up.
			res.sendRedirect("Logon");
		}
	}

	/**
	 * Writes the whole response and closes the writer, so it must be called exactly once per
	 * request. Non-null serverAddrArr and serverNameArr produce the unmonitored table, and
	 * non-null serverAddrVec and serverNameVec the monitored one. A non-null errorPage replaces
	 * both tables.
	 */
	public void writePage(HttpServletResponse res, Object[] serverAddrArr,
			Object[] serverNameArr, Vector serverAddrVec, Vector serverNameVec,
			StringBuffer errorPage, PrintWriter out, String company,
			String hostToDo, String hostName, String portToDo) {
		String title = (String)resourceTable.get("deleteResourceTitle");
		// 1st table unmon resources, 2nd mon resources
		out.println("<html><head><title>" + title + "</title></head><body>");
		StringBuffer menu = new StringBuffer(500); // will contain the menu
		
		Menu.setupMaster(res, session, hostName, title, menu);
		
		out.println(menu);
		menu.setLength(0);
		menu = null;
		if (errorPage != null) {
			out.println(errorPage.toString());
			errorPage.setLength(0);
			errorPage = null;
		} else {
			out.println("<center><br><table cellspacing=0 cellpadding=0 border=0><tr>");

			out.println("<form action=" + res.encodeURL(company+"/servlet/DoDeleteResource")
					+ "  method=POST>");
			out.println("<INPUT TYPE=Hidden Name=HostName VALUE=" + hostName
					+ ">");
			// With both tables present, the button cell and the spacer cell span two rows, so the
			// monitored table can sit below the unmonitored one in the last column.
			out.print("<td width=100"); // Add left column where the Delete
											// button will sit
			if (serverAddrArr != null && serverAddrVec != null) {
				out.print(" rowspan=2");
			}
			out.println(" valign=\"top\"><table cellspacing=0 cellpadding=0 border=0><tr>");
			out.println("<td width=><b>" + (String)resourceTable.get("selectResourceToDeleteMsg") + "</b></tr>");
			out.println("<tr><td><input type=\"submit\" Value=\""
					+ (String)resourceTable.get("deleteButtonLabel") + "\"></td></tr></table></td>");
			out.print("<td");
			if (serverAddrArr != null && serverAddrVec != null) {
				out.print(" rowspan=2");
			}
			out.println(" width=50>&nbsp;</td>");

			String currentResource = null;
			if (serverAddrArr != null) {
				out.println("<td valign=\"top\"><table cellspacing=0 cellpadding=3 border=2>"); // table
																										// unmon
				out.print("<caption align=\"center\"><small><b>");
				// The plural caption is chosen on the array length, which counts null slots as
				// well as listed entries.
				if (serverAddrArr.length > 1) {
					out.print((String)resourceTable.get("unMonitoredResources"));
				} else {
					
					out.print((String)resourceTable.get("unMonitoredResource"));
				}
				out.println("</b></small></caption>");

				for (int i = 0; i < serverAddrArr.length; i++) {
					// Null slots are skipped. Each remaining address becomes the value of a
					// Resources checkbox, and its name comes from the same index of serverNameArr.
					if (serverAddrArr[i] != null) {
						currentResource = serverAddrArr[i].toString();
						out.println("<tr>");
						out.println("<td><input type=\"checkbox\" name=\"Resources\" value=\""
								+ currentResource + "\"></td>");
						out.println("<td><small>" + serverNameArr[i].toString()
								+ "</small></td>");
						out.println("<td><small>" + currentResource
								+ "</small></td>");
						out.println("</tr>");

					}
				}
				out.println("</table></td>"); // end table
			}
			if (serverAddrVec != null) {
				// A second row is opened only when the unmonitored table took the first one, and
				// the br separates the stacked tables.
				if (serverAddrArr != null) {
					out.println("<tr>");
				}
				out.print("<td valign=\"top\">");
				if (serverAddrArr != null) {
					out.print("<br>");
				}
				out
						.println("<table cellspacing=0 cellpadding=3 border=2>");
				out.print("<caption align=\"center\"><small><b>");
				if (serverAddrVec.size() > 1) {
					out.print((String)resourceTable.get("monitoredResources"));
				} else {
					out.print((String)resourceTable.get("monitoredResource"));
				}

				out.println("</b></small></caption>");
				String curMonName = null;
				for (int i = 0; i < serverAddrVec.size(); i++) {
					// The name is read before the address null check, so serverNameVec must hold a
					// non-null element at every index below serverAddrVec.size(). These boxes post
					// under MonResources, separate from the Resources boxes of the first table.
					curMonName = (String) serverNameVec.elementAt(i).toString();
					if (serverAddrVec.elementAt(i) != null) {
						currentResource = serverAddrVec.elementAt(i)
								.toString();
						out.println("<tr>");
						out
								.println("<td><input type=\"checkbox\" name=\"MonResources\" value=\""
										+ currentResource + "\"></td>");
						out.println("<td><small>" + curMonName
								+ "</small></td>");
						out.println("<td><small>" + currentResource
								+ "</small></td>");
						out.println("</tr>");

					}
				}
				out.println("</table></td>"); // end table
				if (serverAddrVec != null) {
					out.println("</tr>");
				}
			}
			out.println("</tr></table>");
		}
		out.println("</body></html>");
		// The writer is closed here, and the arrays and vectors are passed to CFunctions for
		// cleanup only after the page is complete.
		out.close();
		CFunctions.cleanUpArr(serverAddrArr);
		CFunctions.cleanUpArr(serverNameArr);
		CFunctions.cleanUpVector(serverAddrVec);
		CFunctions.cleanUpVector(serverNameVec);

	} // end of writePage
}
