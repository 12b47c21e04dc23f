/*
 * Renders the page for choosing user IDs to delete on one configured host, and posts the choices
 * to DoDeleteUser. doGet uses the same setup as the resource page: locale bundle, session and
 * writer in instance fields, host address and port from session attributes keyed by HostName, then
 * the user-ID check. It then fetches three user-ID lists with subcommands 1, 2 and 3 and builds up
 * to three checkbox tables in a buffer. Finally it writes the head and menu, then either the form
 * around that buffer or an error block when all three lists are empty.
 */
package com.melbedex.servlets.master;

import com.melbedex.services.protocol.GetUserId;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Per-request state sits in instance fields, and SingleThreadModel has the container serve one
 * request at a time per instance.
 */
public class DeleteUser extends HttpServlet implements
		SingleThreadModel {

	private ServletLocaleBundle servletLocaleBundle;

	private Hashtable resourceTable;

	private HttpSession session;

	private PrintWriter out;

	private boolean abort;

	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		// POST requests take the same path as GET.
		doGet(req, res);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		String company = null;
		String title = null;
		String hostName = null;
		String hostToDo = null;
		String portToDo = null;
		short PortIn = 5050;

		// A NullPointerException during setup sends the user to Logon.
		try {
			resourceTable = new java.util.Hashtable();
			servletLocaleBundle = new ServletLocaleBundle(res, req,
					resourceTable,
					"resources.com.melbedex.servlets.master.UserID");
			session = servletLocaleBundle.getSession();
			out = servletLocaleBundle.getPrintWriter();
			company = req.getContextPath();
			abort = false;
		} catch (NullPointerException npe) {
			abort = true;
		}
		if (!abort) {
			// The title is read once and reused for both the page head and the menu.
			title = (String) resourceTable.get("deleteUserTitle");
			session.setAttribute("Servlet", "DeletUser");

			hostName = req.getParameter("HostName");
			// look up host address and port for this host
			try {
				hostToDo = session.getAttribute(hostName + "-HostAddress")
						.toString();
				portToDo = session.getAttribute(hostName + "-Port").toString();
				PortIn = Short.parseShort(portToDo);
			} catch (NullPointerException npe) {
				abort = true;
			}
			if (!abort) {
				// A true result counts as failure and leads to the error redirect below.
				abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
			}
			if (!abort) {
				StringBuffer page = new StringBuffer(1000);
				String[] Errors = new String[2];
				boolean gotError = false;

				if (!gotError) {
					int Master = 0;
					short Subcommand = 1;
					// Each list gets 2000 slots for IDs and passwords. getUserIDList returns how
					// many it filled, and only that many leading IDs are shown.
					String[] MUserIDs = new String[2000];
					String[] MPasswords = new String[2000];
					Master = GetUserId.getUserIDList(hostToDo, PortIn,
							Subcommand, MUserIDs, MPasswords);
					int PM = 0;
					Subcommand = 2;
					String[] PUserIDs = new String[2000];
					String[] PPasswords = new String[2000];
					PM = GetUserId.getUserIDList(hostToDo, PortIn, Subcommand,
							PUserIDs, PPasswords);
					int OM = 0;
					Subcommand = 3;
					String[] OUserIDs = new String[2000];
					String[] OPasswords = new String[2000];
					OM = GetUserId.getUserIDList(hostToDo, PortIn, Subcommand,
							OUserIDs, OPasswords);
					// All three counts at zero means no user IDs came back, so Errors is filled
					// and the error block replaces the form.
					if (Master + PM + OM == 0) {
						CErrors.noUseridPassword(Errors);
						gotError = true;

					} else {
						// t is reused for each list and reset between them. Tables are emitted in
						// the order master, subcommand 3, subcommand 2, each after a 30-pixel
						// spacer cell. For example, counts 2, 0 and 1 for subcommands 1, 2 and 3
						// give a two-row master table and a one-row table from subcommand 3, with
						// no table for subcommand 2.
						int t = 0;
						if (Master > 0) {
							page.append("<td width=30>&nbsp;</td>");
							page
									.append("<td valign=\"top\" align=\"center\">");
							page
									.append("<table cellspacing=0 cellpadding=3 border=2>"); // contains
																								// master
																								// list
							page.append(
									"<caption><big><b>" + (String)resourceTable.get("master") + "</b></big></caption>");
							page
									.append("<th align=\"center\"><small><b>" + (String)resourceTable.get("select") + "</b></small></th>");
							page
									.append("<th align=\"center\"><small><b>" + (String)resourceTable.get("name") + "</b></small></th>");
						}
						// Each master ID becomes a MasterUserIDs checkbox; the loops below do the
						// same under OMUserIDs and PMUserIDs.
						for (; t < Master; t++) {
							page.append("<tr>");
							page
									.append("<td><input type=checkbox name=MasterUserIDs  value="
											+ MUserIDs[t] + "></td>");
							page.append("<td><small>" + MUserIDs[t]
									+ "</small></td>");
							page.append("</tr>");
						}

						// Closing tags are written only when the matching header was, so each
						// table's markup stays paired.
						if (Master > 0) {
							page.append("</table></td>"); // end of master list
						}
						t = 0;
						if (OM > 0) {
							page.append("<td width=30>&nbsp;</td>");
							page
									.append("<td valign=\"top\" align=\"center\">");
							page
									.append("<table cellspacing=0 cellpadding=3  border=2>"); // contains
																									// OM
																									// list
							page
									.append(
											"<caption><big><b>" + (String)resourceTable.get("OM") + "</b></big></caption>");
							page
									.append("<th align=\"center\"><small><b>" + (String)resourceTable.get("select") + "</b></small></th>");
							page
									.append("<th align=\"center\"><small><b>" + (String)resourceTable.get("name") + "</b></small></th>");
						}
						for (; t < OM; t++) {
							page.append("<tr>");
							page
									.append("<td><input type=checkbox name=OMUserIDs  value="
											+ OUserIDs[t] + "></td>");
							page.append("<td><small>" + OUserIDs[t]
									+ "</small></td>");
							page.append("</tr>");
						}

						if (OM > 0) {
							page.append("</table></td>"); // end OM list
						}
						t = 0;
						if (PM > 0) {
							page.append("<td width=30>&nbsp;</td>");
							page
									.append("<td valign=\"top\" align=\"center\">");
							page
									.append("<table cellspacing=0 cellpadding=3  border=2>"); // contains
																									// PM
																									// list
							page
									.append(
											"<caption><big><b>" + (String)resourceTable.get("PM") + "</b></big></caption>");
							page
									.append("<th align=\"center\"><small><b>" + (String)resourceTable.get("select") + "</b></small></th>");
							page
									.append("<th align=\"center\"><small><b>" + (String)resourceTable.get("name") + "</b></small></th>");
						}
						for (; t < PM; t++) {
							page.append("<tr>");
							page
									.append("<td><input type=checkbox name=PMUserIDs  value="
											+ PUserIDs[t] + "></td>");
							page.append("<td><small>" + PUserIDs[t]
									+ "</small></td>");
							page.append("</tr>");
						}

						if (PM > 0) {
							page.append("</table></td>"); // end of PM list
						}
					}
					// cleanUp
					CFunctions.cleanUpArr(MUserIDs);
					CFunctions.cleanUpArr(MPasswords);
					CFunctions.cleanUpArr(PUserIDs);
					CFunctions.cleanUpArr(PPasswords);
					CFunctions.cleanUpArr(OUserIDs);
					CFunctions.cleanUpArr(OPasswords);
				}
				//   create and send head sections of doc
				out.println("<html><head><title>" + title + "</title></head><body>");

				// Head and menu are written for both outcomes after the lists are built, so the
				// error and the form share one page frame.
				StringBuffer menu = new StringBuffer(500); // will contain the
																// menu
				
				Menu.setupMaster(res, session, hostName, title, menu);
				
				out.println(menu);
				menu.setLength(0);
				menu = null;
				
				// On error the built buffer is replaced by the CErrors block formatted from the
				// Errors pair.
				if (gotError) {
					page = CErrors.formatError(Errors[0], Errors[1], "592",
							company);
					out.println("</br>" + page);
				} else {
					// The cells in page are printed inside the row opened here, next to the cell
					// holding the prompt and delete button. The host name travels as a hidden
					// field to DoDeleteUser.
					out
							.println("<center><form action="
									+ res.encodeURL(company+"/servlet/DoDeleteUser")
									+ " method=POST>");
					out
							.println("<input type=Hidden Name=HostName value="
									+ hostName + ">");
					out
							.println("<br><center><table cellspacing=0 cellpadding=0 border=0><tr>");
					out
							.println("<td valign=\"top\" align=\"center\"><table><tr><td valign=top width=150>");
					out.println("<b>" + (String)resourceTable.get("selectUserToDeleteMsg") + "</b><br>");
					out.println("<input type=\"submit\" Value=\""
							+ (String)resourceTable.get("deleteButtonLabel")
							+ "\"></td></table></td>");
					out.println(page.toString());
					out.println("</td></tr></table></center>");
				}
				out.println("</body></html>");
				// The writer is closed before the local cleanup; the error branch below redirects
				// instead and writes no page.
				out.close();
				// cleanup
				CFunctions.cleanUpArr(Errors);
				page.setLength(0);
				page = null;
				title = null;
				company = null;
				hostToDo = null;
				portToDo = null;
				hostName = null;

			} else { // Redirect to error page.

				// Same redirect as the resource page: error code -5 for a missing host entry or a
				// failed user-ID check.
				res.sendRedirect(CFunctions
						.filterURL("/jsp/reporterror.jsp?HostName=" + hostName
								+ "&ErrCode="
								+ -5
								, company));
			}
		} else {
			// Reached only when setup failed; the relative URL resolves against the current
			// request path.
			res.sendRedirect("Logon");
		}
	}
}
