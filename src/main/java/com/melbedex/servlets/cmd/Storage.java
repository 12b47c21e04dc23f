/*
 * Serves, for GET and POST alike, an HTML form that sends a host name, one of four storage display
 * command strings and an optional owner ID to DoVtam using GET. doGet builds a ServletLocaleBundle
 * that fills resourceTable and supplies the session and writer, reads the host's address, port and
 * access entries from session keys prefixed with the HostName parameter, and lets
 * CFunctions.gotUserIdNew stop the request. Each stage sets the shared abort field: setup failure
 * redirects to Logon, lookup or user-check failure redirects to the error JSP with code -5, and
 * success writes the menu and the form.
 */
package com.melbedex.servlets.cmd;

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
 * Storage servlet displays a form for storage commands
 * 
 * <p>MODULE_NAME: Storage
 *        DESCRIPTION:
 *        This servlet builds and displays a form for information regarding
 *        storage.
 *
 */

public class Storage extends HttpServlet implements SingleThreadModel {

    /**
     * Global class variables with properties containing locale-specific information.
     */
    private ServletLocaleBundle servletLocaleBundle;
    /**
     * A new table is made on every request and filled by ServletLocaleBundle; labels such as
     * dNetCSM and addressSpaceID are read from it by key.
     */
    private Hashtable resourceTable;

/**
 * Per-request state kept in fields, relying on SingleThreadModel so that only one request runs
 * through an instance at a time.
 */
private HttpSession session;
private PrintWriter out;
private boolean abort;

/**
 * POST produces the same form as GET.
 */
public void doPost(HttpServletRequest req, HttpServletResponse res)
               throws ServletException, IOException {
    doGet(req, res);
}

    /*
    *       Routine:        doGet
    *
    *       Function:       Returns the storage command form Web page to the browser.
    *
    *       Input:          The following parameters are sent:
    *                                       HostName
    *
    *       Output:         The Web page is written to the response.
    */

public void doGet(HttpServletRequest req, HttpServletResponse res)
               throws ServletException, IOException {

        String company = null;                  // Company name
        String title = null;                    // Web page title
        String hostName = null;                 // hostname
        String HostIn = null;                   // Input IP address
        String PortIn = null;                   // IP Port
        String Access = null;                   // Access
	// Overwritten with the session's port before gotUserIdNew is called, since a failed lookup
	// sets abort and skips that call.
	short  PortToDo = (short) 5050;	       /* Port number to use */

        try
        {

            // Initialize locale-dependent resources
            resourceTable = new Hashtable();
            // Loads this servlet's locale text; a NullPointerException anywhere in this block
            // means setup failed and leads to the Logon redirect.
            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.cmd.Storage");
            session = servletLocaleBundle.getSession();
            out = servletLocaleBundle.getPrintWriter();

            company = req.getContextPath();     // Get the company name
            // The field keeps the previous request's value, so a successful setup must reset it.
            abort = false;                      // Set status to abort is false
        }
        catch (NullPointerException npe)
        {
            abort = true;
        }


        if (!abort)
        {

            // Initialize locale-dependent resources
            title = (String) resourceTable.get("title");

            /********************************/
            /* Record the current servlet   */
            /* name in the session          */
            /********************************/
            session.setAttribute("Servlet","Storage");

            // Null when the parameter is absent, in which case the keys below become
            // "null-HostAddress" and so on.
            hostName = req.getParameter("HostName");

            try
            {
                // A missing attribute makes toString throw NullPointerException, which sets abort;
                // the lookups stop at the first missing entry.
                HostIn = session.getAttribute(hostName + "-HostAddress").toString();
                PortIn = session.getAttribute(hostName + "-Port").toString();
	        // For example, a stored port of "1023" becomes the short 1023 for gotUserIdNew.
	        PortToDo = Short.parseShort(PortIn);
                Access = session.getAttribute(hostName + "-Access").toString();
            }
            catch (NullPointerException npe)
            {
                abort = true;
            }

            if (!abort)
            {
                // gotUserIdNew returning true diverts the request to the error page.
                abort = CFunctions.gotUserIdNew(HostIn,PortToDo,session,req);
            }

            if (!abort)
            {
                out.println("<HTML><HEAD><TITLE>" + title + "</TITLE><BODY>");

                StringBuffer menu = new StringBuffer(500);

                // The shared command menu for this host is built into the buffer and printed above
                // the form.
                Menu.setupCommands(res, session, hostName, title, menu);
                out.println(menu);

                menu.setLength(0);
                menu = null;

                StringBuffer page = new StringBuffer(200);

                // Display the table
                out.println("<center><br><table cellspacing=0 cellpadding=0 border=0><tr>");

                // This form uses GET, unlike the POST forms in the sibling servlets, so HostName,
                // StorageCmd and OwnerID appear in DoVtam's query string.
                out.println("<form action=" + res.encodeURL(company + "/servlet/DoVtam") + " method=Get>");
                // The hidden HostName tells DoVtam which host's session entries to use; htmlEncode
                // keeps quotes in the name from closing the attribute.
                out.println("<input type=hidden name=HostName value=\"" + htmlEncode(hostName) + "\">");
                out.println("<td valign=\"top\"><br><input type=\"submit\" Value=\"" + (String) resourceTable.get("submit") + "\"></td>");
                out.println("<td width=50>&nbsp;</td>");

                // With size=4 all four options are visible at once; each option value is a command
                // string sent as StorageCmd exactly as written.
                out.println("<td valign=\"top\"><br><select name=\"StorageCmd\" size=4>");

                // The owner ID "All" variant is preselected, so submitting without a choice sends
                // "D Net,CSM,OwnerID=All".
                out.println("<option value=\"D Net,CSM,OwnerID=All\" selected>" + (String) resourceTable.get("dNetCSMOwnerID"));
                out.println("<option value=\"D Net,CSM,OwnerID=asid\">" + (String) resourceTable.get("dNetCSMOwnerIDSpecific"));
                out.println("<option value=\"D Net,CSM\">" + (String) resourceTable.get("dNetCSM"));
                out.println("<option value=\"D Net,Bfruse\">" + (String) resourceTable.get("dNetBfrus"));
                out.println("</select></td></tr>");
                out.println("<tr><td colspan=3><br><table cellspacing=0 cellpadding=0 border=0>");
                out.println("<tr><td><small><b>" + (String) resourceTable.get("requiredParam") + "<br><br></b></small></td></td>");
                out.println("<tr><td width=200><small>" + (String) resourceTable.get("addressSpaceID") + "</small></td>");
                // OwnerID is a separate text field sent beside StorageCmd; the note printed next
                // to it is read from resourceTable.
                out.println("<td><input type=text size=16 name=\"OwnerID\"></td>");
                out.println("<td width=50>&nbsp;</td>");
                out.println("<td><small>" + (String) resourceTable.get("addressSpaceIDNote") + "</small></td></tr>");

                out.println("</form></table></center>");
                out.println("</body></html>");
                // Closing the writer ends the response; the resets that follow only drop
                // references.
                out.close();  // Close the stream
                page.setLength(0);
                page = null;
                company = null;
                hostName = null;
                HostIn = null;
                PortIn = null;
                Access = null;
                title = null;
            }

            else
            {
                // Error code -5 is used for both a failed session lookup and a gotUserIdNew
                // refusal; the URL goes through CFunctions.filterURL with the context path.
                res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" +
                                 hostName + "&ErrCode=" + -5, company));
            }

        }

        else
        {
            // A relative redirect to Logon when the bundle, session or writer could not be set up.
            res.sendRedirect("Logon"); // Session setup failed, return to login page
        }
}

    /**
     * Swaps each of the five characters < > & " ' for its entity and copies all other characters
     * unchanged, so for example O'Hare becomes O&#39;Hare; the buffer starts at the input length
     * and grows as entities are added.
     */
    private static String htmlEncode(String s) {
        StringBuffer buf = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '&': buf.append("&amp;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }
}
