/*
 * Deletes one or more hosts through Command_2a.deleteHosts on the server chosen by the HostName
 * parameter. It uses the same opening sequence as the other master servlets: locale bundle,
 * session, the host address and port from the session, and the gotUserIdNew gate, redirecting to
 * Logon or the error page on failure. Each selected Resources value is split into an address part
 * and a port part, collected into two parallel vectors and sent in one call. The reply is an HTML
 * page with the master menu and either a success line or an error page built by CErrorsBean or
 * CErrors.
 */
package com.melbedex.servlets.master;

import com.melbedex.services.protocol.Command_2a;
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
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DoDeleteHost extends HttpServlet implements SingleThreadModel {

    /**
     * Per-request state is kept in fields; SingleThreadModel keeps the container from running two
     * requests on one instance at the same time.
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
        // Default port, overwritten with the session value for the chosen host.
        short PortIn = 5050;

        try {
            resourceTable = new Hashtable();

            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable,
                    "resources.com.melbedex.servlets.master.Configure");
            session = servletLocaleBundle.getSession();
            out = servletLocaleBundle.getPrintWriter();

            company = req.getContextPath();
            abort = false;
        } catch (NullPointerException npe) {
            abort = true;
        }
        if (!abort) {
            title = (String) resourceTable.get("doDeleteHostTitle");
            hostName = ((ServletRequest) req).getParameter("HostName");

            try {
                // A missing "<HostName>-HostAddress" or "<HostName>-Port" attribute throws
                // NullPointerException, which sets abort and leads to the ErrCode -5 redirect.
                hostToDo = session.getAttribute(hostName + "-" + "HostAddress").toString();
                portToDo = session.getAttribute(hostName + "-" + "Port").toString();
                PortIn = Short.parseShort(portToDo);
            } catch (NullPointerException npe) {
                abort = true;
            }

            if (!abort) {
                abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
            }


            if (!abort) {

                int k = 0;
                String resourceToDo = null;
                int startPort = 0;
                String[] Resources = new String[1200];
                int numResources = 0;
                String[] Errors = new String[2];
                boolean gotError = false;
                Vector addresses = new Vector();
                Vector ports = new Vector();

                Enumeration values = ((ServletRequest) req).getParameterNames();

                while (values.hasMoreElements()) {
                    String name = (String) values.nextElement();
                    if (servletLocaleBundle.compareTo(name, "Resources") == 0) {
                        String[] valueArr = ((ServletRequest) req).getParameterValues(name);
                        // numResources counts every submitted value, including ones that have no
                        // separator and are skipped below, so it is zero only when no Resources
                        // value was sent.
                        numResources = valueArr.length;

                        String curResource = null;
                        String curPort = null;
                        int index = -1;

                        for (int i = 0; i < numResources; i++) {
                            // Each value is split at the first character whose code is 100. If
                            // that character sits at index 7, substring(0, 7) is the address and
                            // the pre-increment makes the port start at index 8, skipping the
                            // separator. Values without it add nothing, so the two vectors always
                            // stay the same length and aligned.
                            index = valueArr[i].indexOf(100);
                            if (index != -1) {
                                addresses.addElement(valueArr[i].substring(0, index));
                                ports.addElement(valueArr[i].substring(++index));
                            }
                        }
                    }
                }

                StringBuffer page = new StringBuffer(500);

                // gotError is still false here; the only error raised in this method is the
                // no-host-selected case below.
                if (!gotError) {
                    if (numResources == 0) {
                        CErrors.noHostSelected(Errors);
                        gotError = true;
                    } else {
                        short[] infoArr = new short[2];
                        // infoArr receives two extra values from deleteHosts. On a negative
                        // result, infoArr[0] (as text) and infoArr[1] go into the CErrorsBean
                        // error page under the "DeleteHosts" label.
                        int errCode = Command_2a.deleteHosts(hostToDo, PortIn, addresses, ports, infoArr);
                        if (errCode < 0) {
                            CErrorsBean errorObj = new CErrorsBean();
                            page = errorObj.getPage(errCode, "DeleteHosts", String.valueOf(infoArr[0]), infoArr[1], "592", company, null);
                        } else {
                            page.append("<h3>" + (String) resourceTable.get("successMsg") + "</h3>");
                        }
                        // The vectors are cleared only on the path that used them.
                        com.melbedex.util.CFunctions.cleanUpVector(addresses);
                        com.melbedex.util.CFunctions.cleanUpVector(ports);
                    }
                }
                // Only the no-host-selected case reaches here, and it replaces the page with the
                // formatted error.
                if (gotError) {
                    page = com.melbedex.util.CErrors.formatError(Errors[0],
                            Errors[1], "592", company);
                }

                out.println("<HTML><HEAD><TITLE>");
                out.println(title);
                out.println("</TITLE></HEAD><BODY>");

                StringBuffer menu = new StringBuffer(500);
                Menu.setupMaster(res, session, hostName, title, menu);
                out.println(menu);
                menu.setLength(0);
                menu = null;

                // Both the success line and the error content are wrapped in the same centered
                // block.
                out.println("<br><center>" + page + "</center><br>");

                page.setLength(0);
                page = null;

                com.melbedex.util.CFunctions.cleanUpArr(Errors);

                title = null;
                company = null;
                hostToDo = null;
                hostName = null;
                portToDo = null;
                resourceToDo = null;
                String hostPort = null;

                // Closing tags are written after the locals are cleared, and the writer is then
                // closed.
                out.println("</BODY></HTML>");

                out.close();

                return;
            } else {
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
