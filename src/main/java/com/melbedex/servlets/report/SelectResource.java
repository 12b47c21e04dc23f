package com.melbedex.servlets.report;

import com.melbedex.services.protocol.Command_6;
import com.melbedex.services.protocol.Command_f;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;
import com.melbedex.util.bean.CErrorsBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.NumberFormat;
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

/**
 * Description: User selects the resource(s) to measure.
 */

public class SelectResource extends HttpServlet
implements SingleThreadModel {
    // The remaining servlet setup variables
    private ServletLocaleBundle servletLocaleBundle;
    private Hashtable resourceTable;
    private HttpSession session;
    private PrintWriter out;
    private boolean abort;

    /**
     * Services a POST method request to the servlet that requires
     * a response to be returned to the client.
     *
     * @param req the request object containing the client's request
     * @param res the response object used to return the response to the client
     *
     * @exception ServletException If the HTTP request cannot be handled.
     * @exception IOException If the action cannot be performed within this target servlet.
     *
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
        doGet(req, res);
    }


    /**
     * Services a GET method request to the servlet that requires
     * a response to be returned to the client.
     *
     * @param req the request object containing the client's request
     * @param res the response object used to return the response to the client
     *
     * @exception ServletException If the HTTP request cannot be handled.
     * @exception IOException If the action cannot be performed within this target servlet.
     *
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
        String company = null;
        String title = null;
        String hostName = null;
        String hostToDo = null;
        String portToDo = null;
        String Access = null;
        String encoding = null;
        short PortIn = 5050;

        NumberFormat numberFormatter = null;

        // Setup the servlet. If any problems, send the user back to the Logon page.
        try {
            // Prepare our output writer to generate responses for the client, then setup standard
            // servlet resources
            resourceTable = new Hashtable();
            servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.report.ReportServlet");
            session = servletLocaleBundle.getSession();
            out = servletLocaleBundle.getPrintWriter();
            company = req.getContextPath();
            numberFormatter = NumberFormat.getNumberInstance(servletLocaleBundle.getLocale());
            abort = false;
        } // end of try block

        // If thrown from servlet init, go back to login page
        catch (NullPointerException npe) {
            abort = true;
        }

        // abort has yet to occur, attempt to list the resources
        if (!abort) {
            encoding = session.getAttribute("encoding").toString();
            // Setup the options specific to this servlet. If any problems, send the user to the
            // report error page.
            title = (String)resourceTable.get("selectResourceTitle");
            hostName = ((ServletRequest) req).getParameter("HostName");
            try {
                hostToDo = session.getAttribute(new StringBuffer().append(hostName).append("-HostAddress").toString()).toString();
                portToDo = session.getAttribute(new StringBuffer().append(hostName).append("-Port").toString()).toString();
                PortIn = Short.parseShort(portToDo);
                Access = session.getAttribute(new StringBuffer().append(hostName).append("-Access").toString()).toString();
            } // end of try block

            catch (NullPointerException npe) {
                abort = true;
            }

            // Check that the user is still logged on to the host.
            if (!abort) {
                abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
            }

            if (!abort) {
                int k = 0;
                String ReportType = "";
                String[] Errors = new String[2];
                boolean gotError = false;
                String currentIpAddr;
                Enumeration values = ((ServletRequest) req).getParameterNames();

                while (values.hasMoreElements()) {
                    String name = (String)values.nextElement();
                    if (servletLocaleBundle.compareTo(name, "ReportType") == 0) {
                        ReportType = ((ServletRequest) req).getParameterValues(name)[0];
                    }
                }

                // Create our buffers to store our results
                StringBuffer optionPage = new StringBuffer();
                StringBuffer page = new StringBuffer();
                StringBuffer report = new StringBuffer();
                int Servers = 0;


                if (!gotError) {
                    // Ask the product for the available resources. If an error, prepare to let the user know
                    // why.
                    Vector ServAddresses = new Vector();
                    Vector ServNames = new Vector();
                    Vector MonAddresses = new Vector();
                    Vector MonNames = new Vector();
                    short[] infoArr = new short[2];
                    Servers = Command_6.getAvailableResources(hostToDo, PortIn, ServAddresses, ServNames, null, infoArr);
                    CErrorsBean errorObj = new CErrorsBean();
                    int noEntries = 0;

                    if(Servers > 0) {
                        Object[] ServAddressesArr = ServAddresses.toArray();
                        Object[] ServNamesArr = ServNames.toArray();

                        // We got at least one resource available. Ask which of them
                        // are monitored
                        MonAddresses = new Vector();
                        MonNames = new Vector();
                        noEntries = Command_f.getMonitoredResources(hostToDo, PortIn, MonAddresses, MonNames, null, ServAddressesArr, ServNamesArr);
                        if(noEntries > 0) {
                            int r;
                            for(r = 0; r< noEntries; r++) {
                                currentIpAddr = MonAddresses.elementAt(r).toString();
                                // Build each table row.
                                report.append("<tr>");
                                report.append(new StringBuffer().append("<td><input type=radio name=Resource value=").append(currentIpAddr).append("></td>").toString());
                                report.append(new StringBuffer().append("<td><small>").append(currentIpAddr).append("</small></td>").toString());
                                report.append(new StringBuffer().append("<td><small>").append(MonNames.elementAt(r).toString()).append("</small></td>").toString());
                                report.append("</tr>");

                                optionPage.append(new StringBuffer().append("<OPTION> ").append(currentIpAddr).toString());
                            } // end of for(r) loop

                            page.append("</table>");

                        }                                                                                                                                         // end of if(noEntries > 0)
                        // Error obtaining the list of monitored resources
                        else {
                            page = errorObj.getPage(noEntries, "SelectResource", String.valueOf(infoArr[0]), infoArr[1], "592", company, null);

                        } 
                    }                                                                                                            // end of if(Servers > 0).
                    // Got an error trying to get the list of all available resources
                    else {
                        page = errorObj.getPage(noEntries, "SelectResource", String.valueOf(infoArr[0]), infoArr[1], "592", company, null);

                    } 
                }                                                                                  // end of if(!gotError).

                if (gotError) {
                    // If an error, format it in the buffer.
                    page = CErrors.formatError(Errors[0], Errors[1], "592", company);
                }

                // Write the page to the client.
                out.println("<HTML><HEAD><TITLE>");
                out.println(title);
                out.println("</TITLE></HEAD><BODY>");
                // Generate the menu
                StringBuffer menu = new StringBuffer(500);
                Menu.setupReports(res, session, hostName, title, false, false, true, menu);

                // Write the menu to the client.
                out.println(menu);
                menu.setLength(0);
                menu = null;

                if(Servers > 0) 
                // We had results. Finish the table and attach it to the form, and then add
                // a submit button to start processing the request.
                {
                    report.append("</table>");
                    if(servletLocaleBundle.compareTo(ReportType, "report") == 0) {
                        page.append(new StringBuffer().append("<form action=").append(res.encodeURL(new StringBuffer().append(company).append("/servlet/RealTimeReport").toString())).append(" method=GET>").toString());
                    } else {
                        page.append(new StringBuffer().append("<form action=").append(res.encodeURL(new StringBuffer().append(company).append("/servlet/RealTimeSelectGraph").toString())).append(" method=GET>").toString());
                    } 
                    page.append(new StringBuffer().append("<INPUT TYPE=Hidden Name=HostName VALUE=").append(hostName).append(">").toString());

                    // Body of the page
                    page.append("<center><br><table cellspacing=0 cellpadding=0 border=0><tr>");
                    page.append("<td valign=top width=300>");

                    // Put the instruction line
                    Object[] instrucArgs = {Decode.decodeURL(hostName, encoding), hostToDo};
                    page.append(new StringBuffer().append("<small>").append(MessageFormat.format((String)resourceTable.get("selectResourceInstruction"), instrucArgs)).append("</small><br><br>").toString());

                    // Put the apply button to initiate the report process
                    page.append("<INPUT TYPE=\"submit\"");
                    if(servletLocaleBundle.compareTo(ReportType, "report") == 0) {
                        page.append(new StringBuffer().append(" Value=\"").append((String)resourceTable.get("doReport")).append("\"></td>").toString());
                    } else {
                        page.append(new StringBuffer().append(" Value=\"").append((String)resourceTable.get("doGraph")).append("\"></td>").toString());
                    } 

                    page.append("<td width=50>&nbsp;</td>");

                    // Put the table in the page.
                    page.append("<td valign=top><table cellspacing=0 cellpadding=3 border=2>");
                    page.append(new StringBuffer().append("<th align=\"center\"><small><b>").append((String)resourceTable.get("select")).append("</b></small></th>").toString());
                    page.append(new StringBuffer().append("<th align=\"center\"><small><b>").append((String)resourceTable.get("address")).append("</b></small></th>").toString());
                    page.append(new StringBuffer().append("<th><small><b>").append((String)resourceTable.get("name")).append("</b></small></th>").toString());
                    page.append(new StringBuffer().append(report).append("</td>").toString());
                    page.append("</tr></table></center>");
                    page.append("</form>");
                }                                                            // end of if(Servers > 0)

                // Put the completed page.
                out.println(page);
                out.println("</BODY></HTML>");
                out.close();
            }                             // end of main if(!abort)
            // If abort needed, send browser to an error page.
            else {
                res.sendRedirect(CFunctions.filterURL(new StringBuffer().append("/jsp/reporterror.jsp?HostName=").append(hostName).append("&ErrCode=").append(-5).toString(), company));
            }
        } else {
            res.sendRedirect("Logon");
        }
    }
}
