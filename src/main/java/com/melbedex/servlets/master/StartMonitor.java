/*
 * Lists the resources of a chosen host that are not yet monitored and shows them as checkboxes in
 * a form that posts to DoStartMonitor. doGet does the bundle setup, reads the host address and
 * port from the session and runs the user check. It then asks Command_6.getAvailableResources for
 * parallel vectors of addresses and names, and Command_f.getUnMonitoredResources for a count that
 * the code treats as the number of resources already monitored. Depending on the outcome,
 * writePage receives either the arrays or a prepared error page; it prints the title and menu,
 * then the form or the error, closes the writer and cleans up the arrays.
 */
package com.melbedex.servlets.master;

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
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class StartMonitor extends HttpServlet implements SingleThreadModel
{
    private ServletLocaleBundle servletLocaleBundle;
    /**
     * Filled through the bundle from the Monitor resource file. Both doGet and writePage read it,
     * so writePage depends on doGet having set it first.
     */
    private Hashtable resourceTable;
    private HttpSession session;
    private PrintWriter out;
    /**
     * Set by a NullPointerException during setup or the host lookup, or by the result of the user
     * check.
     */
    private boolean abort;

  public StartMonitor()
  {
    super();
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
      doGet(req, res);
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {//START doGet
    String company=null, hostName=null, hostToDo=null, portToDo=null, encoding=null;
    // Always replaced by the parsed session port before it is used, because a failed lookup aborts
    // first.
    short PortIn = 5050;

    try {
      resourceTable = new Hashtable();
      servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.master.Monitor");
      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();
      company = req.getContextPath();
      abort = false;
    }catch (NullPointerException npe) {
      abort = true;
    }

    if (!abort) {
                session.setAttribute("Servlet", "StartMonitor");
                // Used later only to decode the host name shown in the instructions text.
                encoding = session.getAttribute("encoding").toString();

                hostName = ((ServletRequest)req).getParameter("HostName");
                // A missing "<host>-HostAddress" or "<host>-Port" attribute throws here, which
                // sets abort and leads to the -5 redirect.
                try {
                    hostToDo = session.getAttribute(hostName+"-HostAddress").toString();
                    portToDo = session.getAttribute(hostName+"-Port").toString();
                    PortIn = Short.parseShort(portToDo);
                }catch (NullPointerException npe) {
                    abort = true;
                }

                if (!abort)
                    abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);

                if (!abort) {
                    boolean gotError = false;
                    String[] Errors = new String[2];
                    StringBuffer page = new StringBuffer(500);

                    // gotError starts false, so this block always runs; an error found inside it
                    // is printed by the gotError block below.
                    if (!gotError) {
                        Vector serverAddrVec = new Vector();
                        Vector serverNameVec = new Vector();
                        Vector bytesSentVec = new Vector();

                        // Command_6 fills the two entries. They are used only on the error path:
                        // infoArr[0] as a string and infoArr[1] as passed to the error bean.
                        short[] infoArr = new short[2];
                        int noEntries = Command_6.getAvailableResources(hostToDo, PortIn, serverAddrVec, serverNameVec,
                                                                        bytesSentVec, infoArr);
                        int totalResources = 0, monitoredResources = 0;

                        // A positive count means resources were returned. Zero or a negative value
                        // is passed as the code to CErrorsBean.getPage.
                        if (noEntries > 0) {
                            Object[] serverAddrArr = (Object[])serverAddrVec.toArray();
                            Object[] serverNameArr = (Object[])serverNameVec.toArray();
                            // The total is taken from the array length, not from noEntries, and is
                            // the number the monitored count is compared against.
                            totalResources = serverAddrArr.length;

                            noEntries = Command_f.getUnMonitoredResources(hostToDo, PortIn, serverAddrArr, serverNameArr);

                            // Example: with 5 resources, a result of 5 gives the all-monitored
                            // error, 2 gives the list, and 0 or less also gives the list.
                            if (noEntries > 0) {
                                monitoredResources = noEntries;
                                if (monitoredResources == totalResources) {
                                    CErrors.allResourcesMonitored(Errors);
                                    gotError = true;
                                }
                                else 
                                    writePage(res, serverAddrArr, serverNameArr, null, out, company, hostToDo, hostName, portToDo, encoding);
                            }
                            else 
                                writePage(res, serverAddrArr, serverNameArr, null, out, company, hostToDo, hostName, portToDo, encoding);
                        }
                        else {
                             CErrorsBean errorObj = new CErrorsBean();
                             // The built page goes to writePage as errorPage, which makes
                             // writePage print it in place of the resource table.
                             page = errorObj.getPage(noEntries, "DeleteResource", String.valueOf(infoArr[0]), infoArr[1], "592", company, null);
                             writePage(res, null, null, page, out, company, hostToDo, hostName, portToDo, encoding);
                        }
                        infoArr = null;
                        CFunctions.cleanUpVector(bytesSentVec);
                    }

                    // gotError is set only in the branch that did not call writePage, so each
                    // request gets exactly one writePage call.
                    if (gotError) {
                        page = CErrors.formatError(Errors[0], Errors[1], "592", company);
                        writePage(res, null, null, page, out, company, hostToDo, hostName, portToDo, encoding);
                    }

                    // The locals are cleared once the page has been written.
                    CFunctions.cleanUpArr(Errors);
                    company=null;hostToDo=null;hostName=null;portToDo=null;
 
                } //end !abort
                else {
                 // Reached when the host lookup or gotUserIdNew failed, with the same error code
                 // -5 used for both.
                 res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName="+hostName+
                            "&ErrCode="+(-5), company));
                }

    } //end !abort
    else {
            // Reached only when bundle setup threw.
            res.sendRedirect("Logon");
    }
  }//END doGet

  /**
   * Either the two arrays or errorPage is given, never both: errorPage null means the arrays must
   * be non-null, because their length is read.
   */
  public void writePage(HttpServletResponse res, Object[] serverAddrArr, Object[] serverNameArr, StringBuffer errorPage, 
                 PrintWriter out, String company, String hostToDo, String hostName, String portToDo, String encoding) {

       // The title is always read with the "Singular" key, because key is switched only
       // afterwards, so the switch affects only the table caption.
       String key = "Singular";
       String title = (String)resourceTable.get("startMonitorTitle"+key);

       out.println("<html><head><title>"+title+"</title></head><body>");

       StringBuffer menu = new StringBuffer(500);
       Menu.setupMaster(res, session, hostName, title, menu);
       out.println(menu);
       menu.setLength(0);
       menu = null;

       if (errorPage == null) {

          // The length counts null slots too. For example, 3 slots with 1 null still select the
          // key "unMonitoredResourcePlural".
          if (serverAddrArr.length  > 1) 
              key = "Plural";

          out.println("<center><br><table cellspacing=0 cellpadding=0 border=0><tr>");
          // The form posts the hidden HostName together with the checked "Resources" values, which
          // are resource addresses.
          out.println("<form action="+res.encodeURL(company+"/servlet/DoStartMonitor")+" method=POST>");
          out.println("<INPUT TYPE=Hidden Name=HostName VALUE="+hostName+">");

          out.print("<td width=100 valign=\"top\"><table cellspacing=0 cellpadding=0 border=0><tr>");
          // The pattern receives the decoded host name as {0} and the host address as {1}.
          Object[] msgArgs = { Decode.decodeURL(hostName, encoding), hostToDo };
          out.println("<td width=>"+MessageFormat.format((String)resourceTable.get("startMonitorInstrucs"), msgArgs) + "</tr>");
          out.println("<tr><td><input type=\"submit\" Value=\"" + (String)resourceTable.get("startMonitorButtonLabel") + "\"></td></tr></table></td>");
          out.print("<td width=50>&nbsp;</td>");

          String currentResource = null;
            
          out.println("<td valign=\"top\"><table cellspacing=0 cellpadding=3 border=2>");

          out.print("<caption align=\"center\"><small><b>" + (String)resourceTable.get("unMonitoredResource"+key) + "</b></small></caption>");
                                            
          // Entries cleared to null are skipped
          for (int i = 0; i < serverAddrArr.length; i++) {
                        if (serverAddrArr[i] != null)  {
                            // The checkbox value and the third column show the address, and the
                            // second column shows the name at the same index, so the two arrays
                            // must stay parallel.
                            currentResource = serverAddrArr[i].toString();
                            out.println("<tr>");
                            out.println("<td><input type=\"checkbox\" name=\"Resources\" value=\""+currentResource+"\"></td>");
                            out.println("<td><small>"+serverNameArr[i].toString()+"</small></td>");
                            out.println("<td><small>"+currentResource+"</small></td>");
                            out.println("</tr>");
                        }
                    }

          out.println("</table></td>");
          out.println("</tr></table>");

        }
        else {
          out.println(errorPage.toString());
          // The error buffer is emptied once it has been printed.
          errorPage.setLength(0);
          errorPage = null;
        }

        out.println("</body></html>");
        // Closing the writer ends the response. This is why doGet must not call writePage more
        // than once.
        out.close();

        CFunctions.cleanUpArr(serverAddrArr);
        CFunctions.cleanUpArr(serverNameArr);
  }
}
