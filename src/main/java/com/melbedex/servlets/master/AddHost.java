/*
 * Handles a submitted add-host form. It builds the localized string table and session through
 * ServletLocaleBundle, then reads the target server address and port stored in the session under
 * the HostName parameter. It checks the user with CFunctions.gotUserIdNew and validates the Name,
 * Address and Port fields in that order. If they pass, it fetches the existing hosts with
 * Command_3.retrieveHosts to reject duplicates, then calls Command_1.addHost and renders the
 * result or the first error under the master menu. A setup failure redirects to Logon, and a
 * failed session or user check redirects to the error page.
 */
package com.melbedex.servlets.master;

import com.melbedex.services.protocol.Command_1;
import com.melbedex.services.protocol.Command_3;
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

/**
 *  Add a new host to database.
 *
 */
public class AddHost extends HttpServlet
		implements SingleThreadModel {

        /**
         * Per-request state kept in instance fields and reassigned at the start of every request;
         * SingleThreadModel keeps one instance from serving two requests at once, which these
         * shared fields rely on.
         */
        private ServletLocaleBundle servletLocaleBundle;
        private Hashtable resourceTable;
	private HttpSession session;
        private PrintWriter out;
	private boolean abort;

	public void doPost (HttpServletRequest req,HttpServletResponse res)
			throws ServletException, IOException {

		String company = null;
		String title = null;
		String hostName = null;
		String hostToDo = null;
		String portToDo = null;
		String encoding = null;
		// Default server port, replaced by the value stored in the session once that lookup
		// succeeds.
		short portIn = 5050;

		Locale locale = null;

		// Only NullPointerException is caught here; setting abort skips all processing and ends in
		// the Logon redirect at the bottom.
		try {
        	    resourceTable = new Hashtable();
                    // resourceTable is handed to the bundle and later read for localized strings
                    // such as addHostTitle and addHostSuccessMsg.
                    servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.master.Configure");

                    session = servletLocaleBundle.getSession();

                    out = servletLocaleBundle.getPrintWriter();

		    company = req.getContextPath();
                    locale = servletLocaleBundle.getLocale();

                    abort = false;
		}
		catch (NullPointerException npe) {
	    	    abort = true;
		}

		if (!abort) {
                    title = (String) resourceTable.get("addHostTitle");

		    hostName = req.getParameter("HostName");
		    try {
                        //encoding will be non-null if it was in the session
                        encoding = session.getAttribute("encoding").toString();

                        // Session keys are the HostName parameter plus a suffix, so a missing or
                        // unknown HostName makes getAttribute return null and toString throws,
                        // which sets abort.
                        hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
		        portToDo = session.getAttribute(hostName + "-Port").toString();
                        portIn = Short.parseShort(portToDo);
		    }
		    catch (NullPointerException npe) {
	    	        abort = true;
		    }

		    if (!abort) {
                        // A true result from the user check aborts, which sends the request to the
                        // error page with code -5 instead of the form result.
                        abort = CFunctions.gotUserIdNew(hostToDo, portIn, session, req);
                    }

		    if (!abort) {
                        String portToAdd = null;
                        String newHostName = null;
                        String addressToDo = null;
                        short portForHost = 0;
			// Octets start at 256, one above the 255 limit, so an empty Address leaves them out of
			// range and fails the check below; for example, a blank field keeps A1 at 256, and 256
			// > 255 reports invalidAddressField.
			int A1 = 256;
			int A2 = 256;
			int A3 = 256;
			int A4 = 256;
			boolean gotError = false;
                        // Two slots that the CErrors helpers fill and formatError later reads as
                        // errors[0] and errors[1].
                        String[] errors = new String[2];
                        StringBuffer page = new StringBuffer(500);
                        String[] valueSet;
                        String name;
			// Parameters may arrive in any order; only the first value of Name, Address and Port
			// is used, and all other parameter names are ignored.
			for (Enumeration values = req.getParameterNames(); values.hasMoreElements();) {
                                name = (String) values.nextElement();

                                if (servletLocaleBundle.compareTo(name, "Name") == 0) {
                                    valueSet = req.getParameterValues(name);
                                    newHostName = valueSet[0];
                                    if (newHostName != null) {
                                        //trim the string
                                        newHostName = newHostName.trim();
                                        //re-encode the name if the request used a different encoding
                                        String reqEncoding = req.getCharacterEncoding();
                                        // When the request's declared encoding differs from the
                                        // session's, the name's bytes are re-read in the session
                                        // encoding so the stored name matches what the session
                                        // expects.
                                        if (reqEncoding != null && (reqEncoding.compareTo(encoding) != 0)) {
                                            newHostName = new String(newHostName.getBytes(reqEncoding), encoding);
                                        }
                                    }
                                }
                                else if (servletLocaleBundle.compareTo(name, "Address") == 0) {
                                    valueSet = req.getParameterValues(name);
                                    addressToDo = valueSet[0];
                                    if (addressToDo != null) {
                                        addressToDo = addressToDo.trim();
                                    }
                                    // A non-empty address is split into four numeric fields by the
                                    // CFunctions parsers, and the range check below judges those
                                    // values.
                                    if (addressToDo.length() > 0) {
                                        A1 = CFunctions.parseAddressField1(addressToDo);
                                        A2 = CFunctions.parseAddressField2(addressToDo);
                                        A3 = CFunctions.parseAddressField3(addressToDo);
                                        A4 = CFunctions.parseAddressField4(addressToDo);
                                    }
                                }

				else if (servletLocaleBundle.compareTo(name, "Port") == 0) {
                                    valueSet = req.getParameterValues(name);
                                    portToAdd = valueSet[0];
                                    if (portToAdd != null) {
                                        portToAdd = portToAdd.trim();
                                    }
                                    try {
                                        // A value that does not parse as a short, such as "abc" or
                                        // "70000", leaves portForHost at 0, which the port check
                                        // below rejects.
                                        portForHost = Short.parseShort(portToAdd);
                                    }
                                    catch (NumberFormatException nfe) {
                                        portToAdd = null;
                                    }
                                }
			}

                        // Length is counted in UTF-8 bytes, not characters, so 20 characters that
                        // each take three bytes give 60 and exceed the 48-byte limit.
                        int hostNameLength = newHostName == null ? 0 : newHostName.getBytes("UTF-8").length;
                        // Checks run name, address, port, and each one is skipped once gotError is
                        // set, so only the first problem is reported.
                        if (!gotError && ((newHostName == null) || (hostNameLength < 1) || (hostNameLength > 48))) {
                            CErrors.invalidHostName(errors);
                            gotError = true;
                        }

			if (!gotError && ((A1 > 255) || (A2 > 255) || (A3 > 255) || (A4 > 255))) {
                            CErrors.invalidAddressField(errors,
                                Localizer.getIPAddressPattern(locale));
                            gotError = true;
			}

                        if (!gotError && (portForHost == 0)) {
                           CErrors.invalidPortField(errors);
                           gotError = true;
                        }

			if (!gotError) {
                            short[] infoArr = new short[2];
                            Vector ipAddrVec = new Vector();
                            Vector nameVec = new Vector();
                            Vector portVec = new Vector();
                            //get the address and names of hosts in DB
                            int noEntries = Command_3.retrieveHosts(hostToDo, portIn, ipAddrVec, nameVec, portVec, infoArr);
                            //check to see if this host is already in the DB
                            for (int i = 0; i < noEntries; i++) {
                                // Names are compared ignoring case, so "Web1" counts as a
                                // duplicate of an existing "web1".
                                if (servletLocaleBundle.compareToIgnoreCase(nameVec.elementAt(i).toString(), newHostName) == 0) {
                                    CErrors.duplicateHostName(errors);
                                    gotError = true;
                                    break;
                                 }
                            }
                            if (!gotError) {
                                for (int i = 0; i < noEntries; i++) {
                                    if ((servletLocaleBundle.compareToIgnoreCase(ipAddrVec.elementAt(i).toString(), addressToDo) == 0)
                                            && (Short.parseShort(portVec.elementAt(i).toString()) == portForHost)) {
                                        CErrors.duplicateHostAddress(errors);
                                        gotError = true;
                                        break;
                                    }
                                }
                            }
                            // The vectors are cleared after both duplicate scans have finished
                            // with them.
                            CFunctions.cleanUpVec(ipAddrVec);
                            CFunctions.cleanUpVec(nameVec);
                            CFunctions.cleanUpVec(portVec);
                        }

			if (!gotError) {
                            short[] infoArr = new short[2];
                            int errCode = Command_1.addHost(hostToDo, portIn, newHostName, addressToDo,
                                portForHost, infoArr, 1);
                            // A negative code means the add failed; the error page is then built
                            // from that code and the two values the command wrote into infoArr.
                            if (errCode < 0) {
                                CErrorsBean errorObj = new CErrorsBean();
                                page = errorObj.getPage(errCode, "AddHost", String.valueOf(infoArr[0]), infoArr[1],
                                    "592", company, null);
                            } else {
                                page.append("<h3>").append((String)resourceTable.get("addHostSuccessMsg")).append("</h3>");
                            }
                            infoArr = null;
                        } else {
                            // Validation or duplicate errors are turned into a formatted page from
                            // the two message slots.
                            page = CErrors.formatError(errors[0], errors[1], "592", company);
                        }

			// The page is written only after the result is known, so the menu and title appear
			// above either the success message or the error.
			out.println("<html><head><title>");
			out.println(title);
			out.println("</title></head><body>");

                        StringBuffer menu = new StringBuffer(500);
                        Menu.setupMaster(res, session, hostName, title, menu);
                        out.println(menu);
                        menu.setLength(0);
                        menu = null;

			// Extra spacing is added only above the success message.
			if (!gotError) {
                            out.println("<br><br>");
                        }
                        out.println("<center>" + page + "</center><br><br>");
			out.println("</body></html>");

			out.close();

                        //clean up ...
			page.setLength(0);
                        page = null;
                        CFunctions.cleanUpArr(errors);
			title = null;
			hostToDo = null;
			hostName = null;
                        portToDo = null;
                        portToAdd = null;
                        newHostName = null;
                        addressToDo = null;
                        company = null;
                        session = null;
			return;
                    }
                    // Reached when the session lookup or the user check aborted; the HostName
                    // parameter is passed on with error code -5.
                    res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + (-5), company));
                } else {
		    // Reached only when setup threw a NullPointerException before any session data could
		    // be read.
		    res.sendRedirect("Logon");
                }
	}

	public void doGet (HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		// GET requests run the same add logic as POST.
		doPost(req,res);
	}
}
