/*
 * Handles a request to switch from the current host to another one and answers with a small HTML
 * page. It first builds the locale bundle and reads the current host's address, port and access
 * value from session attributes keyed by the HostName parameter. A failure during bundle setup
 * redirects to WinReload, and a missing session attribute stops processing. When NewAddress is not
 * supplied, it asks the current host for its host list through Command_3.retrieveHosts and takes
 * the address and port of the entry whose name matches NewHost, ignoring case. It then opens and
 * closes a socket to that address as a reachability probe. If the probe succeeds, a script
 * redirects to ActiveHostPage with the gathered parameters; otherwise an error page with an OK
 * button that closes the window is shown.
 */
package com.melbedex.servlets;

import com.melbedex.services.protocol.Command_3;
import com.melbedex.util.CErrors;
import com.melbedex.util.Decode;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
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
 * This is the Servlet which handles requests for host changes. It looks up
 * the new host's address and port when they are not supplied, checks that
 * the new host accepts connections, and then redirects to ActiveHostPage.
 * On failure it shows an error page.
 */
public class ActiveHost extends HttpServlet implements SingleThreadModel {
    /**
     * These fields are set at the start of each doGet and read later in the same call.
     * SingleThreadModel makes the container give each instance one request at a time, so the
     * fields are not shared between concurrent requests on one instance.
     */
    private ServletLocaleBundle servletLocaleBundle;
    private Hashtable resourceTable;
    private PrintWriter out;
    private HttpSession session = null;
    private boolean abort;

    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        doGet(req, res);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        String company = null;
        String title = null, hostName = null, hostToDo = null, portToDo = null;
        String access = null, encoding = null;
        // This default is replaced by the session's port value whenever the lookup below succeeds.
        short portIn = 5050;

        try {
            resourceTable = new Hashtable();
            servletLocaleBundle = new ServletLocaleBundle(res, req,
                    resourceTable, "resources.com.melbedex.servlets.ActiveHost");
            out = servletLocaleBundle.getPrintWriter();

            session = servletLocaleBundle.getSession();

            // The context path prefixes every URL this servlet builds, including the
            // ActiveHostPage redirect.
            company = req.getContextPath();
            abort = false;
        } catch (NullPointerException npe) {
            abort = true;
        }

        // A NullPointerException during bundle or session setup leads here, and the browser is
        // sent to WinReload instead of getting a page.
        if (abort) {
            res.sendRedirect("WinReload");
        } else {
            title = (String) resourceTable.get("title");

            hostName = req.getParameter("HostName");

            try {
                // Each missing attribute makes toString throw NullPointerException, which sets
                // abort. In that case the whole output section below is skipped.
                encoding = session.getAttribute("encoding").toString();
                hostToDo = session.getAttribute(hostName + "-HostAddress")
                        .toString();
                portToDo = session.getAttribute(hostName + "-Port").toString();
                portIn = Short.parseShort(portToDo);
                access = session.getAttribute(hostName + "-Access").toString();
            } catch (NullPointerException npe) {
                abort = true;
            }

            if (!abort) {
                String newHostToDo = null, menuType = null;
                String reportType = null, newHostAddress = null, alertName = null;
                String destToDo = null, destName = null, tmp;
                boolean gotError = false, hostError = false;
                // Index 0 and index 1 are later passed to CErrors.formatError as its first two
                // arguments, after CErrors.newHostNotActive has filled them.
                String[] errors = new String[2];
                short newPort = 0;

                Enumeration values = req.getParameterNames();
                // Only the first value of each parameter is kept. Names that match none of the
                // branches are ignored.
                while (values.hasMoreElements()) {
                    String name = (String) values.nextElement();
                    if (servletLocaleBundle.compareTo(name, "NewHost") == 0)
                        newHostToDo = req.getParameterValues(name)[0];
                    else if (servletLocaleBundle.compareTo(name, "MenuType") == 0)
                        menuType = req.getParameterValues(name)[0];
                    else if (servletLocaleBundle.compareTo(name, "ReportType") == 0)
                        reportType = req.getParameterValues(name)[0];
                    else if (servletLocaleBundle.compareTo(name, "AlertName") == 0)
                        alertName = req.getParameterValues(name)[0];
                    else if (servletLocaleBundle.compareTo(name, "Dest") == 0)
                        destToDo = req.getParameterValues(name)[0];
                    else if (servletLocaleBundle.compareTo(name, "NewAddress") == 0)
                        newHostAddress = req.getParameterValues(name)[0];
                    else if (servletLocaleBundle.compareTo(name, "NewPort") == 0) {
                        tmp = req.getParameterValues(name)[0];
                        try {
                            // An unparseable NewPort leaves newPort at 0. When NewAddress was
                            // supplied, the lookup is skipped, so the 0 makes the host count as
                            // inactive below.
                            newPort = Short.parseShort(tmp);
                        } catch (NumberFormatException nfe) {
                            System.err.println("Invalid number");
                        }
                    } else if (servletLocaleBundle.compareTo(name, "DestName") == 0)
                        destName = req.getParameterValues(name)[0];
                }

                StringBuffer page = null;

                int i, noEntries;
                short[] infoArr;
                Vector ipAddrVec, nameVec, portVec;

                //look up the new host's address and port unless they were supplied
                if (!gotError) {
                    if (newHostAddress == null) {
                        page = new StringBuffer(500);
                        infoArr = new short[2];
                        ipAddrVec = new Vector();
                        nameVec = new Vector();
                        portVec = new Vector();

                        // The return value is used as the number of entries to scan in the three
                        // parallel vectors, so index i of each vector describes the same host.
                        noEntries = Command_3.retrieveHosts(hostToDo, portIn,
                                ipAddrVec, nameVec, portVec, infoArr);

                        if (noEntries != 0) {
                            for (i = 0; i < noEntries; i++) {
                                // NewHost is URL-decoded with the session encoding before
                                // comparing. The first matching name wins; with no match,
                                // newHostAddress stays null and newPort stays 0.
                                if (servletLocaleBundle.compareToIgnoreCase(
                                        Decode.decodeURL(newHostToDo, encoding),
                                        nameVec.elementAt(i).toString()) == 0) {
                                    newHostAddress = ipAddrVec.elementAt(i)
                                            .toString();
                                    newPort = Short.parseShort(portVec
                                            .elementAt(i).toString());
                                    break;
                                }
                            }
                        } else
                            hostError = true;
                    }

                    // check that the host they are linking to is active
                    if (newPort != 0) {
                        Socket echoSocket = null;
                        InetAddress iAddr = null;
                        try {
                            // The socket is closed right after connecting; only whether the
                            // connection succeeds matters, and any exception marks the host as
                            // inactive.
                            iAddr = InetAddress.getByName(newHostAddress);
                            echoSocket = new Socket(iAddr, newPort);
                            echoSocket.close();
                        } catch (UnknownHostException uhe) {
                            hostError = true;
                        } catch (IOException ioe) {
                            hostError = true;
                        } catch (Exception ex) {
                            hostError = true;
                        }
                    } else if (!hostError)
                        hostError = true;
                }

                //set up HTML page
                out.println("<html><head>");
                out.println("<title>" + title + "</title></head>");

                // The error page and the redirect script are mutually exclusive, and both are
                // closed by the same body and html tags at the end.
                if (gotError || hostError) {
                    out.println("<body bgcolor='#cccccc'><br>");

                    if (!gotError)
                        CErrors.newHostNotActive(errors, newHostToDo);

                    // The buffer returned by formatError replaces whatever page held from the
                    // lookup.
                    page = CErrors
                            .formatError(errors[0], errors[1], "250", company);
                    // The OK button's form closes the window on submit instead of posting
                    // anywhere.
                    page
                            .append("<br><center><form onsubmit=self.close()>"
                                    + "<input type=submit value="
                                    + (String) resourceTable
                                            .get("okButtonLabel")
                                    + "></form></center>");

                    out.println(page.toString());
                } else {
                    // The trailing "?" lets the parameter pairs below be appended directly.
                    String currentURL = company + "/servlet/ActiveHostPage?";

                    out.println("<body><script language=\"JavaScript\">");

                    //no ID & pwd required
                    if (destToDo == null) {
                        // The whole encodeURL result is passed through escapeJs so that it fits
                        // inside the quoted JavaScript string. In this branch NewHost is written
                        // as received.
                        out.print("location.replace(\""
                                + escapeJs(res.encodeURL(currentURL
                                        + "NewAddress="
                                        + newHostAddress
                                        + "&NewPort="
                                        + newPort
                                        + "&NewHost="
                                        + newHostToDo
                                        + "&HostName="
                                        + hostName)));
                        // Optional parameters go after the encoded URL, each escaped separately,
                        // and are written only when present in the request.
                        if (alertName != null)
                            out.print("&AlertName=" + escapeJs(alertName));
                        if (menuType != null)
                            out.print("&MenuType=" + escapeJs(menuType));
                        if (reportType != null)
                            out.print("&ReportType=" + escapeJs(reportType));

                        out.println("\");");
                    } else //must obtain ID & pwd
                    {
                        // Unlike the branch above, this one URL-encodes NewHost with the session
                        // encoding and adds Dest and DestName.
                        out.print("location.replace(\""
                                + escapeJs(res.encodeURL(currentURL
                                        + "NewAddress="
                                        + newHostAddress
                                        + "&NewPort="
                                        + newPort
                                        + "&NewHost="
                                        + Decode.encodeURL(newHostToDo,
                                                encoding) + "&HostName="
                                        + hostName + "&Dest=" + destToDo
                                        + "&DestName=" + destName)));
                        if (alertName != null)
                            out.print("&AlertName=" + escapeJs(alertName));
                        if (menuType != null)
                            out.print("&MenuType=" + escapeJs(menuType));
                        if (reportType != null)
                            out.print("&ReportType=" + escapeJs(reportType));

                        out.println("\");");
                    }

                    out.println("</script>");
                }

                out.println("</body></html>");
                // Closing the writer completes the response. The abort path above writes nothing
                // here.
                out.close();
            }
        }
    }

    // escapes a value for use inside a double-quoted JavaScript string in a script block
    private static String escapeJs(String value) {
        // Backslashes are doubled first so that the backslashes added by the later replacements
        // are not doubled again. Replacing "<" with \x3c keeps a value containing "</script>" from
        // ending the script block early. For example, a"b becomes a\"b, and a null value becomes
        // the text "null" through String.valueOf.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("<", "\\x3c");
    }
}
