/*
 * Deletes selected resources on the server chosen by the HostName parameter after passing the same
 * session host lookup and gotUserIdNew gate as the other master servlets. Unlike the two servlets
 * above, it keeps all request state in local variables and does not implement SingleThreadModel.
 * Monitored resources are first passed to Command_c.stopMonitorResources, which fills a vector of
 * remaining resources. Depending on how many remain, the code either reports failure without
 * deleting or calls Command_5.deleteResources with all three vectors. The reply is an HTML page
 * with the master menu and one of three localized messages or a formatted error.
 */
package com.melbedex.servlets.master;

import com.melbedex.services.protocol.Command_5;
import com.melbedex.services.protocol.Command_c;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DoDeleteResource extends HttpServlet {


    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String company = null;
        String title = null;
        String hostName = null;
        String hostToDo = null;
        String portToDo = null;
        // Default port, overwritten with the session value for the chosen host.
        short PortIn = 5050;
        ServletLocaleBundle servletLocaleBundle = null;
        Hashtable resourceTable = null;
        HttpSession session = null;
        PrintWriter out = null;
        boolean abort = false;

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
            title = (String) resourceTable.get("doDeleteResourceTitle");
            hostName = ((ServletRequest) req).getParameter("HostName");

            try {
                // A missing host address or port attribute throws NullPointerException, which sets
                // abort and leads to the ErrCode -5 redirect.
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
                int startPort = 0;
                Vector resourcesVec = new Vector();
                Vector monResourcesVec = new Vector();
                String resourceToDo = null;
                short numResources = 0;
                short numMonResources = 0;
                StringBuffer page = new StringBuffer();
                String[] Errors = new String[2];
                boolean gotError = false;

                Enumeration values = ((ServletRequest) req).getParameterNames();

                while (values.hasMoreElements()) {
                    String name = (String) values.nextElement();

                    if (servletLocaleBundle.compareTo(name, "Resources") == 0) {
                        String[] resourceArr = ((ServletRequest) req).getParameterValues(name);
                        // The loop variable is the counter itself, so afterward numResources
                        // equals the number of submitted values; three values leave it at 3. The
                        // MonResources loop below sets numMonResources the same way.
                        for (numResources = 0; numResources < resourceArr.length; numResources++) {
                            resourcesVec.addElement(resourceArr[numResources]);
                        }
                    } else if (servletLocaleBundle.compareTo(name, "MonResources") == 0) {
                        String[] resourceArr = ((ServletRequest) req).getParameterValues(name);
                        for (numMonResources = 0; numMonResources < resourceArr.length; numMonResources++) {
                            monResourcesVec.addElement(resourceArr[numMonResources]);
                        }
                    }
                }

                if (!gotError) {
                    // With neither plain nor monitored resources selected, a no-resource error is
                    // recorded and nothing is sent to the host.
                    if ((numResources == 0) && (numMonResources == 0)) {
                        CErrors.noResourceChosen(Errors);
                        gotError = true;
                    }
                }
                if (!gotError) {
                    Vector remainingResourcesVec = new Vector();
                    // After this call, remainingResourcesVec holds whatever stopMonitorResources
                    // put in it. Its size decides which branch follows, and Errors may also be
                    // written here.
                    Command_c.stopMonitorResources( hostToDo, PortIn, monResourcesVec, remainingResourcesVec, Errors);
                    int remRes = remainingResourcesVec.size();
                    int monRes = monResourcesVec.size();
                    // If some resources remain and their count equals the number of plain
                    // resources, for example 2 and 2, the first failure message is shown and
                    // deleteResources is never called.
                    if (remRes > 0 && remRes  == numResources) {
                        page.append("<center><br><h3>" + (String) resourceTable.get("deleteResourceFailureMsg") + "<h3></center>");
                    }
                    else {
                        // deleteResources returns the error flag directly; on true, the formatted
                        // error replaces the page below.
                        gotError = Command_5.deleteResources( hostToDo, PortIn, resourcesVec, monResourcesVec, remainingResourcesVec, Errors );
                        if (!gotError) {
                            // After a successful delete, if as many resources remain as were
                            // monitored, for example 3 and 3, the second failure message is shown
                            // instead of success.
                            if (remRes > 0 && remRes == monRes) {
                                page.append("<center><br><h3>" + (String) resourceTable.get("deleteResourceFailureMsg2") + "<h3></center>");
                            }
                            else {
                                page.append("<center><br><h3>" + (String) resourceTable.get("deleteResourceSuccessMsg") + "<h3></center>");
                            }
                        }
                    }
                    // All three vectors are cleared only on the path that created and used them.
                    com.melbedex.util.CFunctions.cleanUpVector(resourcesVec);
                    com.melbedex.util.CFunctions.cleanUpVector(monResourcesVec);
                    com.melbedex.util.CFunctions.cleanUpVector(remainingResourcesVec);
                }
                if (gotError) {
                    page = com.melbedex.util.CErrors.formatError(Errors[0],
                            Errors[1], "592", company);
                }

                out.println("<html><head><title>");
                out.println(title);
                out.println("</title></head><body>");

                StringBuffer menu = new StringBuffer(500);
                Menu.setupMaster(res, session, hostName, title, menu);
                out.println(menu);
                menu.setLength(0);
                menu = null;

                // page holds either one of the messages above or the formatted error, never both,
                // because formatError replaces the buffer.
                out.println(page);

                out.println("</body></html>");

                out.close();

                page.setLength(0);
                page = null;

                com.melbedex.util.CFunctions.cleanUpArr(Errors);

                title = null;
                company = null;
                hostToDo = null;
                hostName = null;
                portToDo = null;
                resourceToDo = null;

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
