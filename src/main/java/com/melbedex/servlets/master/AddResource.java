/*
 * Handles a request to add a monitored resource to the host named by the HostName parameter. It
 * rebuilds the locale bundle and session, looks up that host's address and port in the session,
 * and checks the user id on that host. It then reads the form fields and validates the name
 * length, the address parts, the frequency and the packet values. It also rejects a name or
 * address that the available-resources query already returns. Only when every check passes does it
 * send the add command, and the success message or a formatted error is wrapped in the master menu
 * page.
 */
package com.melbedex.servlets.master;

import com.melbedex.services.protocol.Command_4;
import com.melbedex.services.protocol.Command_6;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;
import com.melbedex.util.bean.CErrorsBean;

import java.io.IOException;
import java.io.PrintWriter;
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

public
class AddResource extends HttpServlet implements SingleThreadModel {
    /**
     * Per-request state is kept in fields. SingleThreadModel has the container give each instance
     * one request at a time, and doPost resets these fields at its start.
     */
    private ServletLocaleBundle servletLocaleBundle;
    private Hashtable resourceTable;
    private HttpSession session;
    private PrintWriter out;
    private boolean abort;

    @SuppressWarnings("unused")
    public void
    doPost (HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        String company = null;
        String title = null;
        String hostName = null;
        String hostToDo = null;
        String portToDo = null;
        String encoding = null;
        // This default is replaced by the port parsed from the session before any command uses it.
        short PortIn = (short) 5050;
        Locale firstLocale = null;

        // Any NullPointerException while building the bundle, session or writer means there is no
        // usable session, and the request ends in the Logon redirect at the bottom.
        try {
            resourceTable = new Hashtable( );
            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable,
                    "resources.com.melbedex.servlets.master.Configure" );
            session = servletLocaleBundle.getSession( );
            out = servletLocaleBundle.getPrintWriter( );
            company = req.getContextPath( );
            firstLocale = servletLocaleBundle.getLocale();
            abort = false;
        } catch (NullPointerException npe) {
            abort = true;
        }

        if (!abort) {

            // This session encoding is used below to re-decode the submitted Name when the request
            // used a different charset.
            encoding = session.getAttribute("encoding").toString();
            title = (String) resourceTable.get("addResourceTitle");
            hostName = req.getParameter("HostName");

            try {
                // Host details are stored under keys prefixed by the HostName parameter. For
                // example, HostName=alpha reads alpha-HostAddress and alpha-Port. A missing key
                // throws NullPointerException and leads to the error-page redirect.
                hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
                portToDo = session.getAttribute(hostName + "-Port").toString();
                PortIn = Short.parseShort(portToDo);
            } catch (NullPointerException npe) {
                abort = true;
            }

            if (!abort) {
                // A true result is treated like a missing host entry and also takes the error-page
                // redirect.
                abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
            }

            if (!abort) {
                // Initialise variables to be used in this servlet.
                String NewHostName = null;
                String addressToDo = "";

                boolean gotError = false;

                // The CErrors helpers fill this message pair, which formatError later turns into
                // the error page.
                String[] Errors = new String[2];

                StringBuffer page = new StringBuffer(500);
                // Each address part starts at 256, one above the 255 limit checked after the loop.
                // A blank or absent Address therefore leaves all four at 256 and fails with
                // invalidAddressField.
                int A1 = 256, A2 = 256, A3 = 256, A4 = 256;

                // Set Monitored Interface variables.
                String frequencyToDo = "";
                short Frequency = 0;

                String packet1ToDo = "";
                // The packet values keep 2049 when their field is absent. An unparsable value sets
                // gotError.
                short Packet1 = 2049;

                String packet2ToDo = "";
                short Packet2 = 2049;

                String packet3ToDo = "";
                short Packet3 = 2049;

                String packet4ToDo = "";
                short Packet4 = 2049;

                // Every submitted parameter is scanned and matched by name through the bundle's
                // compareTo, so field order in the request does not matter. Only the first value
                // of each field is used.
                for (Enumeration values = req.getParameterNames(); values.hasMoreElements();) {
                    String name = (String) values.nextElement();

                    if (servletLocaleBundle.compareTo(name, "Name") == 0) {
                        NewHostName = req.getParameterValues(name)[0];
                        if (NewHostName != null) {
                            NewHostName = NewHostName.trim( );
                            // If the request's charset differs from the session encoding, the
                            // name's bytes in the request charset are reinterpreted as the session
                            // encoding.
                            String reqEncoding = req.getCharacterEncoding();
                            if (reqEncoding != null)
                                if(reqEncoding.compareTo(encoding) != 0)
                                    NewHostName = new String(NewHostName.getBytes(reqEncoding), encoding);
                        }
                    } else
                    if (servletLocaleBundle.compareTo(name, "Address") == 0) {
                        addressToDo = req.getParameterValues(name)[0];
                        if (addressToDo != null)
                            addressToDo = addressToDo.trim( );
                        // After trimming, a blank address skips parsing and keeps the 256
                        // defaults.
                        if (addressToDo.length() > 0) {
                            A1 = CFunctions.parseAddressField1(addressToDo);
                            A2 = CFunctions.parseAddressField2(addressToDo);
                            A3 = CFunctions.parseAddressField3(addressToDo);
                            A4 = CFunctions.parseAddressField4(addressToDo);
                        }
                    } else
                    if (servletLocaleBundle.compareTo(name, "Frequency") == 0) {
                        frequencyToDo = req.getParameterValues(name)[0];

                        try {
                            Frequency = Short.parseShort(frequencyToDo);
                            // The accepted range is 1 to 3600 inclusive. For example, 0, 3601 and
                            // non-numeric text all give invalidMonFrequency, and so does anything
                            // outside the short range, because parseShort throws for it.
                            if (Frequency < 1 || Frequency > 3600) {
                                CErrors.invalidMonFrequency(Errors);
                                gotError = true;
                            }
                        } catch (NumberFormatException nfe) {
                            CErrors.invalidMonFrequency(Errors);
                            gotError = true;
                        }
                    } else
                    if (servletLocaleBundle.compareTo(name, "Packet1") == 0) {
                        packet1ToDo = req.getParameterValues(name)[0];
                        try {
                            Packet1 = Short.parseShort(packet1ToDo);
                        } catch (NumberFormatException nfe) {
                            gotError = true;
                        }
                    } else
                    if (servletLocaleBundle.compareTo(name, "Packet2") == 0) {
                        packet2ToDo = req.getParameterValues(name)[0];
                        try {
                            Packet2 = Short.parseShort(packet2ToDo);
                        } catch (NumberFormatException nfe) {
                            gotError = true;
                        }
                    } else
                    if (servletLocaleBundle.compareTo(name, "Packet3") == 0) {
                        packet3ToDo = req.getParameterValues(name)[0];
                        try {
                            Packet3 = Short.parseShort(packet3ToDo);
                        } catch (NumberFormatException nfe) {
                            gotError = true;
                        }
                    } else
                    if (servletLocaleBundle.compareTo(name, "Packet4") == 0) {
                        packet4ToDo = req.getParameterValues(name)[0];
                        try {
                            Packet4 = Short.parseShort(packet4ToDo);
                        } catch (NumberFormatException nfe) {
                            gotError = true;
                        }
                    }

                }

                // The length is counted in UTF-8 bytes, so 48 is a byte limit. Sixteen three-byte
                // characters make 48 and pass, while seventeen make 51 and fail.
                int hostNameLength = NewHostName == null ? 0 : NewHostName.getBytes("UTF-8").length;
               
                // Each later check runs only while no error is set, so the first failure decides
                // the message shown.
                if (!gotError && (NewHostName == null || hostNameLength < 1 || hostNameLength > 48)) {
                    CErrors.invalidServerName(Errors);
                    gotError = true;
                }

                if (!gotError && (A1 > 255 || A2 > 255 || A3 > 255 || A4 > 255)) {
                    CErrors.invalidAddressField(Errors, Localizer.getIPAddressPattern(firstLocale));
                    gotError = true;
                }

                Vector serverAddrVec = new Vector( );
                Vector serverNameVec = new Vector( );
                Vector bytesSentVec = new Vector( );

                short[] serverInfoArr = new short [2];

                int noEntries;
                // The current resource list is fetched even when validation has already failed.
                // Its name and address vectors feed the duplicate checks, and noEntries bounds
                // both loops.
                noEntries = Command_6.getAvailableResources(hostToDo, PortIn, serverAddrVec, serverNameVec, bytesSentVec, serverInfoArr);

                if (!gotError) {
                    for (int i = 0; i < noEntries; i++) {
                        // Names are compared case-insensitively through the bundle, so an existing
                        // name that differs only in letter case counts as a duplicate.
                        if (servletLocaleBundle.compareToIgnoreCase(serverNameVec.elementAt(i).toString(), NewHostName) == 0) {
                            CErrors.duplicateServerName(Errors);
                            gotError = true;
                            break;
                        }
                    }
                                
                }

                if (!gotError) {
                    for (int i = 0; i < noEntries; i++) {
                        // The trimmed Address text, as typed, is compared with each entry's string
                        // form.
                        if (servletLocaleBundle.compareToIgnoreCase(serverAddrVec.elementAt(i).toString(), addressToDo) == 0) {
                            CErrors.duplicateServerAddress(Errors);
                            gotError = true;
                            break;
                        }
                    }
                                
                }

                if (!gotError) {

                    short [] infoArr = new short [2];
                    CErrorsBean errorObj = new CErrorsBean();

                    // noEntries is reused for the add result. A value of zero or less selects the
                    // error-bean page built from the two status values in infoArr.
                    noEntries = Command_4.addResource(hostToDo, PortIn, NewHostName, addressToDo, Frequency,
                                                      Packet1, Packet2, Packet3, Packet4, infoArr);

                    if (noEntries <= 0) {
                        page = errorObj.getPage(noEntries, "AddResource", String.valueOf(infoArr[0]), infoArr[1], "592", company, null);

                    } else {
                        page.append( "<h3>" + (String) resourceTable.get("addResourceSuccessMsg") + "</h3>");
                    }
                }

                // A validation or duplicate error replaces any page built above with the message
                // pair in Errors.
                if (gotError)
                    page = CErrors.formatError(Errors[0], Errors[1], "592", company);

                // The output is the title, then the master menu for the original HostName, then
                // the centred result.
                out.println("<HTML><HEAD><TITLE>");
                out.println(title);
                out.println("</TITLE></HEAD><BODY>");

                StringBuffer menu = new StringBuffer(500);
                Menu.setupMaster(res, session, hostName, title, menu);
                out.println(menu);
                menu.setLength(0);
                menu = null;

                out.println("<br><br><center>" + page + "</center><br><br>");
                out.println("</BODY></HTML>");
                out.close( );
                page.setLength(0);
                page = null;
                CFunctions.cleanUpArr(Errors);
                title = null;
                company = null;
                hostToDo = null;
                hostName = null;
                portToDo = null;
                NewHostName = null;
                addressToDo = null;
                frequencyToDo = null;
                packet1ToDo = null;
                packet2ToDo = null;
                packet3ToDo = null;
                packet4ToDo = null;
            } else {
                // This branch is reached when the host entry is missing from the session or the
                // user check fails. HostName and the fixed code -5 go to the error page, with the
                // URL passed through filterURL along with the context path.
                res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" +
                        hostName + "&ErrCode=" + -5, company));
            }
        } else {
            // The Logon redirect is reached only when the initial bundle, session or writer setup
            // failed.
            res.sendRedirect("Logon");
        }
    }

public
    void
    doGet (HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // A GET request runs exactly the same handling as a POST.
        doPost(req, res);
    }
}
