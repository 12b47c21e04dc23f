/*
 * Serves the add-user form for one configured host. It rebuilds the locale bundle and session,
 * records AddUser as the session's current servlet, resolves the host's address and port from
 * session keys built from HostName, and verifies the user id on that host. It then writes the
 * master menu and a form that posts to DoAddUser. The form carries HostName in a hidden field,
 * plus an authority radio group, a user id field and two password fields. Setup failures redirect
 * to Logon, and host or user-check failures redirect to the error page.
 */
package com.melbedex.servlets.master;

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

public
class AddUser extends HttpServlet implements SingleThreadModel {
    /**
     * Per-request state is held in fields and reassigned at the start of every doGet.
     * SingleThreadModel keeps one request per instance at a time.
     */
    private ServletLocaleBundle servletLocaleBundle;
    private Hashtable resourceTable;
    private HttpSession session;
    private PrintWriter out;
    private boolean abort;

/**
 * A POST carries no form fields that this page reads, so it simply renders the same form.
 */
public
    void
    doPost (HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        doGet(req, res);
    }

@SuppressWarnings("unused")
public
    void
    doGet (HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        String company = null;
        String title = null;
        String hostName = null;
        String hostToDo = null;
        String portToDo = null;

        short PortIn = (short) 5050;

        // A NullPointerException while building the bundle, session or writer ends in the Logon
        // redirect below.
        try {
            resourceTable = new Hashtable( );
            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable,
                    "resources.com.melbedex.servlets.master.UserID" );
            session = servletLocaleBundle.getSession( );
            out = servletLocaleBundle.getPrintWriter( );
            company = req.getContextPath( );
            abort = false;
        } catch (NullPointerException npe) {
            abort = true;

        }

        if (!abort) {

            title = (String) resourceTable.get("addUserTitle");
            // The servlet name is recorded before the host lookup, so the attribute is set even
            // when the lookup aborts.
            session.setAttribute("Servlet", "AddUser");
            try {
                // A missing HostName parameter also throws here, because toString is called on
                // null. That case, like a missing session key, aborts to the error page.
                hostName = req.getParameter("HostName").toString();
                hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
                portToDo = session.getAttribute(hostName + "-Port").toString();

                PortIn = Short.parseShort(portToDo);
            } catch (NullPointerException npe) {
                abort = true;
            }

            if (!abort) {
                // A true result from the user check means abort, and it is handled like a missing
                // host entry.
                abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
            }

            if (!abort) {

                String[] Errors = new String[2];

                boolean gotError = false;

                // Output starts only after the host and user checks pass, so no content is written
                // before either redirect.
                out.println("<html><head><title>" + title + "</title></head><body>");

                StringBuffer menu = new StringBuffer(500);
                Menu.setupMaster(res, session, hostName, title, menu);
                out.println(menu);
                menu.setLength(0);
                menu = null;

                StringBuffer tmp = new StringBuffer(500);

                if (gotError) {
                    tmp = CErrors.formatError(Errors[0], Errors[1], "592", company);
                    out.println(tmp);
                    tmp.setLength(0);
                    tmp = null;
                    CFunctions.cleanUpArr(Errors);
                }

                if (!gotError) {
                    // The action URL is prefixed with the context path and passed through
                    // encodeURL, so session tracking survives when cookies are off.
                    out.println ("<form action=" +
                                    res.encodeURL(company + "/servlet/DoAddUser") +
                                     " method=POST>");
                    // The hidden field carries the original HostName into the POST to DoAddUser.
                    out.println ("<INPUT TYPE=Hidden Name=HostName VALUE=" + hostName +
                                ">");

                    out.println("<center><br><table cellspacing=0 cellpadding=0 border=0");
                    out.println("<tr><td width=500 align=\"center\"><table><tr><td><small>" +
                                        (String) resourceTable.get("addUserIntrucs") + "</small></td></tr></table></td></tr>"
                    );

                    out.println("<tr><td align=\"center\"><br><table><tr>");
                    // The authority values are 1, 2 and 3, labelled by the bundle keys master,
                    // performance and operations. Value 1 is preselected, so a submitted form
                    // always includes an authority.
                    out.println("<td><INPUT Type=radio name=Authority value=1 checked><small>" +
                                            (String) resourceTable.get("master") + "</small></td>"
                    );
                    out.println("<td width=50>&nbsp;</td>");
                    out.println("<td><INPUT Type=radio name=Authority value=2><small>" +
                                            (String) resourceTable.get("performance") + "</small></td>"
                    );
                    out.println("<td width=50>&nbsp;</td>");
                    out.println("<td><INPUT Type=radio name=Authority value=3><small>" +
                                            (String) resourceTable.get("operations") + "</small></td>"
                    );
                    out.println("</tr></table></td></tr>");

                    out.println("<tr><td align=\"center\"><br><table><tr>");
                    out.println("<td width=75><small>" +
                                    (String) resourceTable.get("userIDLabel") + "</small></td>"
                    );
                    out.println(
                            "<td width=20><input type=text size=8 name=Userid></td>"
                    );
                    out.println("<td width=250><small>" +
                                        (String) resourceTable.get("alphaNumbericMsg") + "</small></td></tr>"
                    );

                    out.println("<tr><td width=75><small>" +
                                        (String) resourceTable.get("passwordLabel") + "</small></td>"
                    );
                    // The password is entered twice, as Password1 here and Password2 below, and
                    // the second is labelled with the re-entry message.
                    out.println("<td width=20><input type=password size=8 name=Password1></td>");
                    out.println("<td width=250><small>" +
                                        (String) resourceTable.get("alphaNumbericMsg") + "</small></td></tr>"
                    );

                    out.println("<tr><td width=75><small>" +
                                        (String) resourceTable.get("passwordLabel") + "</small></td>"
                    );
                    out.println("<td width=20><input type=password size=8 name=Password2></td>");
                    out.println("<td width=250><small>" +
                                        (String) resourceTable.get("reEnterPwdMsg") + "</small></td></tr>"
                    );

                    out.println("<tr><td colspan=3 align=\"center\"><br><INPUT TYPE=\"submit\" Value=\"" +
                                        (String) resourceTable.get("submit") + "\"></td></tr></table></td></tr></table></center>"
                    );
                }
                // The form and page closing tags are written on both branches.
                out.println("</form></body></html>");
                out.close( );
                company = null;
                hostToDo = null;
                hostName = null;
                portToDo = null;
                title = null;

            } else {
                // This branch is reached when the host entry is missing or the user check fails.
                // HostName and the fixed code -5 are sent to the error page.
                res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" +
                        hostName + "&ErrCode=" + -5, company));
            }
        } else {
            // Reached only when the initial bundle, session or writer setup failed.
            res.sendRedirect("Logon");
        }
    }
}
