/*
 * Shows the defined hosts of the host named by HostName so that some can be chosen for deletion.
 * doGet rebuilds the locale bundle and session, stores the session encoding in a field, resolves
 * the host's address and port from session keys, and verifies the user id. It then retrieves the
 * host list and passes either the three result vectors or an error page to writePage. writePage
 * renders the master menu and either a form that posts to DoDeleteHost with one checkbox per host,
 * or the given error page. writePage reads the session and encoding fields that doGet sets, so it
 * depends on doGet running first in the same request.
 */
package com.melbedex.servlets.master;

import com.melbedex.services.protocol.Command_3;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;
import com.melbedex.util.bean.CErrorsBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public
class DeleteHost extends HttpServlet implements SingleThreadModel {
    private ServletLocaleBundle servletLocaleBundle;
    private Hashtable resourceTable;
    private HttpSession session;
    private PrintWriter out;
    private boolean abort;
    /**
     * Set by doGet from the session and read by writePage to decode the host name for the
     * confirmation message.
     */
    private String encoding;

public
    void
    doPost (HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // A POST renders the same selection page as a GET.
        doGet(req, res);
    }

public
    void
    doGet (HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

        String company = null;
        String hostName = null;
        String hostToDo = null;
        String portToDo = null;

        short PortIn = (short) 5050;

        // A NullPointerException while building the bundle, session or writer ends in the Logon
        // redirect.
        try {
            resourceTable = new Hashtable( );
            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable,
                    "resources.com.melbedex.servlets.master.Configure" );
            session = servletLocaleBundle.getSession( );
            out = servletLocaleBundle.getPrintWriter( );
            company = req.getContextPath( );
            abort = false;
        } catch (NullPointerException npe) {
            abort = true;
        }

        if (!abort) {

            // The current servlet name is recorded in the session before any host lookup.
            session.setAttribute("Servlet", "DeleteHost");

            hostName = req.getParameter("HostName");
            encoding = session.getAttribute("encoding").toString();

            try {
                // Host details come from session keys prefixed by HostName, for example
                // alpha-HostAddress and alpha-Port. A missing key aborts to the error page.
                hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
                portToDo = session.getAttribute(hostName + "-Port").toString();

                PortIn = Short.parseShort(portToDo);
            } catch (NullPointerException npe) {
                abort = true;
            }

            if (!abort) {
                abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
            }

            if (!abort) {

                String[] Errors = new String[2];

                boolean gotError = false;

                Vector ipAddrVec;
                Vector nameVec;
                Vector portVec;

                int k = 0;
                StringBuffer page = new StringBuffer(500);

                if (!gotError) {
                    ipAddrVec = new Vector( );
                    nameVec = new Vector( );
                    portVec = new Vector( );

                    short[] infoArr = new short[2];

                    // retrieveHosts fills the three vectors and returns a count. writePage reads
                    // them at matching indices, so entry i of each describes the same host. A
                    // result of zero or less makes CErrorsBean build the error page from the two
                    // values in infoArr.
                    int noEntries = Command_3.retrieveHosts(hostToDo, PortIn, ipAddrVec, nameVec, portVec, infoArr);

                    if (noEntries <= 0) {
                        CErrorsBean errorObj = new CErrorsBean();
                        // When writePage gets null vectors and a non-null page, it prints that
                        // page instead of the form.
                        page = errorObj.getPage(noEntries, "ViewHosts", String.valueOf(infoArr[0]), infoArr[1], "592", company, null);
                        writePage(res, hostToDo, hostName, portToDo, company,
                                null, null, null, page, out, resourceTable);
                    } else {
                        writePage(res, hostToDo, hostName, portToDo, company, 
                                         ipAddrVec, nameVec, portVec, null, out, resourceTable);
                    }

                    infoArr = null;
                } else {
                    page = CErrors.formatError(Errors[0], Errors[1], "592", company);
                    writePage(res, hostToDo, hostName, portToDo, company,
                                      null, null, null, page, out, resourceTable);

                }

                CFunctions.cleanUpArr(Errors);
                company = null;
                hostToDo = null;
                hostName = null;
                portToDo = null;
            } else {
                res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" +
                        hostName + "&ErrCode=" + -5, company));
            }

        } else {
            res.sendRedirect("Logon");
        }

    }

/**
 * Renders the whole response and closes the writer. A null page means the vectors hold the host
 * list. Otherwise the vectors may be null and only the page is printed between the menu and the
 * closing tags.
 */
public
    void
    writePage(HttpServletResponse res, String hostToDo, String hostName, String portToDo,
                      String company, Vector ipAddrVec, Vector nameVec, Vector portVec,
                      StringBuffer page, PrintWriter out, Hashtable resourceTable) {
        // Chooses the caption key suffix. Plural is used only for more than one host, and Singular
        // is used for one host or a null vector. For example, three hosts use
        // availableHostDefinitionPlural.
        String key = "Singular";
        if(ipAddrVec != null && ipAddrVec.size() > 1)
            key = "Plural";
        String title = (String) resourceTable.get("deleteHostTitle");

        out.println("<html><head><title>" + title + "</title></head><body>");

        StringBuffer menu = new StringBuffer(500);
        Menu.setupMaster(res, session, hostName, title, menu);
        out.println(menu);
        menu.setLength(0);
        menu = null;


        if (page == null) {

            out.println ("<form action=" +
                            res.encodeURL(company + "/servlet/DoDeleteHost") +
                             " method=POST>");
            out.println ("<INPUT TYPE=Hidden Name=HostName VALUE=" + hostName +
                            ">");

            out.println("<center><br><table border=0 cellspacing=0><tr>");
        
            out.println("<td valign=top width=100>");
            if (hostName != null) {
                // HostName is decoded with the session encoding and placed into the localized
                // deleteHostMsg pattern as its first argument.
                Object[] msgArgs = {Decode.decodeURL(hostName, encoding)};
                out.println("<br><small><i>" +
                                MessageFormat.format((String) resourceTable.get("deleteHostMsg"),msgArgs ) +
                                "</i></small><br>");
            }
            out.print("<INPUT TYPE=\"submit\" Value=\"" +
                                    (String) resourceTable.get("delete") + "\"></td>"
            );

            out.println("<td width=50>&nbsp;</td><td valign=\"top\">");
            out.println ("<table cellspacing=0 cellpadding=3 border=0>");
            // The row count comes from the address vector. The name and port vectors are read at
            // the same indices.
            int noEntries = ipAddrVec.size();


            out.println("<table cellspacing=0 cellpadding=3 border=2>");
            out.println ("<caption><big><b>" +
                          (String) resourceTable.get("availableHostDefinition" + key) +
                          "</b></big></caption>");


            out.println("<th align=\"center\"><b><small>" +
                        (String) resourceTable.get("selectColumn") + "</small></b></th>");

            out.println("<th align=\"center\"><b><small>" +
                        (String) resourceTable.get("nameColumn") + "</small></b></th>");

            out.println("<th align=\"center\"><b><small>" +
                        (String) resourceTable.get("addressColumn") + "</small></b></th>");

            out.println("<th align=\"center\"><b><small>" +
                        (String) resourceTable.get("portColumn") + "</small></b></th>");

            for (int i = 0; i < noEntries; i++) {
                out.println("<tr><td><input type=\"checkbox\" name=\"Resources\" value=\"" +
                                    ipAddrVec.elementAt(i).toString() + "d" + portVec.elementAt(i).toString() + "\"></td>");
                out.println("<td><small>" + nameVec.elementAt(i).toString( ) + "</small></td>");
                out.println("<td><small>" + ipAddrVec.elementAt(i).toString( ) + "</small></td>");
                out.println("<td><small>" + portVec.elementAt(i).toString( ) + "</small></td></tr>");
            }

            // The vectors are cleaned only after every row has been written.
            CFunctions.cleanUpVector(ipAddrVec);
            CFunctions.cleanUpVector(nameVec);
            CFunctions.cleanUpVector(portVec);
        } else {
            out.println(page);
            page.setLength(0);
            page = null;
        }

        // These closing tags are written on both branches, including after an error page.
        out.println("</table></td></tr></table></center>");
        out.println("</form>");
        out.println("</body></html>");
        out.close( );
    }

}
