/*
 * Handles a form that adds a user ID on the host named by the HostName parameter. It loads
 * localized strings and the session, looks up that host's address and port in the session, and
 * redirects away if either lookup fails or CFunctions.gotUserIdNew returns true. It then reads the
 * user ID, both passwords and the authority from the request, validates them, and fetches the
 * host's existing user IDs to reject duplicates. UIdFunctions.doAdd runs only when no check
 * failed. The reply is one HTML page with the title, the master menu, and either a success message
 * or an error block built from the two-slot Errors array.
 */
package com.melbedex.servlets.master;

import com.melbedex.services.protocol.GetUserId;
import com.melbedex.services.protocol.UIdFunctions;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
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

public class DoAddUser extends HttpServlet implements SingleThreadModel {

    /**
     * These fields carry per-request state between steps of doPost. Because the class implements
     * SingleThreadModel, the servlet container does not run two requests through the same instance
     * at once, so they are not overwritten mid-request.
     */
    private ServletLocaleBundle servletLocaleBundle;
    private Hashtable resourceTable;
    private HttpSession session;
    private PrintWriter out;
    private boolean abort;

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String company = null;
        String title = null;
        String hostName = null;
        String hostToDo = null;
        String portToDo = null;
        // Default port, replaced by the value stored in the session for the chosen host before it
        // is used.
        short PortIn = 5050;

        // If building the locale bundle, session or writer throws NullPointerException, abort is
        // set and the request is redirected to Logon instead of rendering.
        try {
            resourceTable = new Hashtable();

            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable,
                    "resources.com.melbedex.servlets.master.UserID");
            session = servletLocaleBundle.getSession();
            out = servletLocaleBundle.getPrintWriter();

            company = req.getContextPath();
            abort = false;
        } catch (NullPointerException npe) {
            abort = true;
        }
        if (!abort) {
            title = (String) resourceTable.get("doAddUserTitle");
            hostName = ((ServletRequest) req).getParameter("HostName");

            try {
                // Session keys are "<HostName>-HostAddress" and "<HostName>-Port". If either
                // attribute is missing, toString throws NullPointerException, abort is set, and
                // the reporterror redirect with ErrCode -5 follows.
                hostToDo = session.getAttribute(hostName + "-" + "HostAddress").toString();
                portToDo = session.getAttribute(hostName + "-" + "Port").toString();
                PortIn = Short.parseShort(portToDo);
            } catch (NullPointerException npe) {
                abort = true;
            }

            if (!abort) {
                // A true result from gotUserIdNew is treated as a reason to stop and redirect to
                // the error page.
                abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
            }

            if (!abort) {

                String portToAddToDo = null;
                short PortForHost = 0;

                String Userid = "";
                String password1 = "";
                String password2 = "";
                // Authority defaults to "1" when the form does not send it; it becomes the
                // subcommand for both the user list fetch and the add.
                String Authority = "1";

                String[] Errors = new String[2];
                boolean gotError = false;

                StringBuffer page = new StringBuffer(500);

                Enumeration values = ((ServletRequest) req).getParameterNames();

                while (values.hasMoreElements()) {
                    String name = (String) values.nextElement();
                    if (servletLocaleBundle.compareTo(name, "Userid") == 0) {
                        Userid = ((ServletRequest) req).getParameterValues(name)[0];
                        // User IDs are upper-cased before any length, character or duplicate
                        // check, so every later check sees the upper-case form.
                        Userid = Userid.toUpperCase();
                    } else if (servletLocaleBundle.compareTo(name, "Password1") == 0) {
                        password1 = ((ServletRequest) req).getParameterValues(name)[0];
                    } else if (servletLocaleBundle.compareTo(name, "Password2") == 0) {
                        password2 = ((ServletRequest) req).getParameterValues(name)[0];
                    } else if (servletLocaleBundle.compareTo(name, "Authority") == 0) {
                        Authority = ((ServletRequest) req).getParameterValues(name)[0];
                    }
                }

                // Each failing check writes into the same Errors array and sets gotError; what
                // ends up in the two slots depends on CErrors.
                if (servletLocaleBundle.compareToIgnoreCase(password1, password2) != 0) {
                    CErrors.mismatchedPasswords(Errors);
                    gotError = true;
                }

                // Both passwords must be 1 to 8 characters. The non-short-circuit | evaluates both
                // length tests, which has no side effects here.
                if (password2.length() < 1 | password2.length() > 8) {
                    CErrors.invalidPassword(Errors, (String) resourceTable.get("second"));
                    gotError = true;
                }

                if (password1.length() < 1 | password1.length() > 8) {
                    CErrors.invalidPassword(Errors, (String) resourceTable.get("first"));
                    gotError = true;
                }

                char[] pwd = password1.toCharArray();
                int pwdLength = pwd.length;

                // Only password1 is scanned for letters and digits; for example "abc!" stops at
                // '!', records an invalid first password and breaks.
                for (int i = 0; i < pwdLength; i++) {
                    if (!Character.isLetterOrDigit(pwd[i])) {
                        CErrors.invalidPassword(Errors, (String) resourceTable.get("first"));
                        gotError = true;
                        break;
                    }
                }

                if (Userid.length() < 1 | Userid.length() > 8) {
                    CErrors.invalidUserId(Errors);
                    gotError = true;
                }

                // The EBCDIC-blank and alphanumeric checks on the user ID run only if every
                // earlier check passed, so at most one extra invalid user ID error is recorded
                // here.
                if (!gotError) {
                    gotError = com.melbedex.util.Decode.containsEbcdicBlank(Userid);

                    if (!gotError) {
                        char[] userId = Userid.toCharArray();
                        int length = userId.length;
                        for (int i = 0; i < length; i++) {
                            if (!Character.isLetterOrDigit(userId[i])) {
                                gotError = true;
                                break;
                            }
                        }
                    }
                    if (gotError) {
                        CErrors.invalidUserId(Errors);
                    }
                }

                // The password blank check runs only when the user ID checks also passed.
                if (!gotError) {
                    gotError = com.melbedex.util.Decode.containsEbcdicBlank(password1);
                    if (gotError) {
                        CErrors.invalidPassword(Errors, " ");
                    }
                }

                short Subcommand = Short.parseShort(Authority);

                String[] MUserIDs = new String[2000];
                String[] MPasswords = new String[2000];

                // The arrays are filled by getUserIDList and HowMany gives how many slots are
                // valid. The list is fetched even when gotError is already true.
                int HowMany = GetUserId.getUserIDList(hostToDo, PortIn, Subcommand, MUserIDs, MPasswords);

                boolean gotIt = false;

                // Matching ignores case, so "ADMIN" matches a listed "admin". Once a match sets
                // gotIt, the next pass breaks out of the loop.
                for (int j = 0; j < HowMany; j++) {
                    if (!gotIt) {
                        if (Userid.compareToIgnoreCase(MUserIDs[j]) == 0) {
                            gotIt = true;
                        }
                    } else {
                        break;
                    }
                }

                if (gotIt) {
                    CErrors.duplicateUserId(Errors);
                    gotError = true;
                }

                if (!gotError) {
                    // A positive return code is reported through commandError; zero or a negative
                    // value appends the success message.
                    short RC = UIdFunctions.doAdd(hostToDo, PortIn, Subcommand,
                            Userid, password1);
                    if (RC > 0) {
                        CErrors.commandError(Errors, (String) resourceTable.get("addUserIDs"), RC, RC);
                    } else {
                        page.append("<center><br><br><h3>" + (String) resourceTable.get("addUserSuccessMsg") + "</h3></center>");
                    }
                }

                // When any validation, blank or duplicate check failed, the page content is
                // replaced by the formatted error block.
                if (gotError) {
                    page = com.melbedex.util.CErrors.formatError(Errors[0],
                            Errors[1], "592", company);
                }

                out.println("<HTML><HEAD><TITLE>");
                out.println(title);
                out.println("</TITLE></HEAD><BODY>");

                StringBuffer menu = new StringBuffer(500);
                // The menu is built into its own buffer and printed between the head and the page
                // body.
                Menu.setupMaster(res, session, hostName, title, menu);
                out.println(menu);
                menu.setLength(0);
                menu = null;

                out.println(page);

                out.println("</BODY></HTML>");

                out.close();

                page.setLength(0);
                page = null;

                // The user list, password list and error arrays are cleared once the page has been
                // written.
                com.melbedex.util.CFunctions.cleanUpArr(MUserIDs);
                com.melbedex.util.CFunctions.cleanUpArr(MPasswords);
                com.melbedex.util.CFunctions.cleanUpArr(Errors);

                title = null;
                company = null;
                hostToDo = null;
                hostName = null;
                portToDo = null;
                portToAddToDo = null;
                Userid = null;
                password1 = null;
                password2 = null;
                Authority = null;

                return;
            } else {
                // Reached when the host lookup failed or gotUserIdNew returned true.
                res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName="
                        + hostName + "&ErrCode=" + -5, company));
            }
        } else {
            res.sendRedirect("Logon");
        }
    }

    /**
     * GET requests are handled exactly like POST.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        doPost(req, res);
    }
}
