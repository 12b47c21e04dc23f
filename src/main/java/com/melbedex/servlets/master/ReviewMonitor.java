/*
 * Shows a read-only table of a host's monitored resources with their performance and availability
 * alert settings. doGet takes the same route as the alert form: it sets up the locale bundle,
 * session and writer in instance fields, and reads the host address and port from session
 * attributes keyed by HostName. After a user check it gets available resources from Command_6 and
 * the monitored ones with thresholds from Command_f. writePage prints the menu and either the
 * table or a CErrorsBean error page tagged "ReviewMonitor", then closes the writer. A setup
 * failure redirects to Logon, and a host or user failure redirects to the error JSP.
 */
package com.melbedex.servlets.master;

import com.melbedex.services.protocol.Command_6;
import com.melbedex.services.protocol.Command_f;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;
import com.melbedex.util.bean.CErrorsBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ReviewMonitor extends HttpServlet implements SingleThreadModel
{
  /**
   * These fields hold per-request state that writePage reads after doGet sets it;
   * SingleThreadModel keeps two requests from running through one instance at the same time.
   */
  private ServletLocaleBundle servletLocaleBundle;
  private Hashtable resourceTable;
  private HttpSession session;
  private PrintWriter out;
  private NumberFormat numberFormatter;
  private boolean abort;

  public void doPost(HttpServletRequest req,
    HttpServletResponse res)throws ServletException, IOException
  {
     doGet(req, res);
  }

  public void doGet(HttpServletRequest req,
    HttpServletResponse res)throws ServletException, IOException
  {
    String company = null;
    String hostName = null;
    String hostToDo = null;
    String portToDo = null;
    short PortIn = 5050;

    try
    {
      resourceTable = new Hashtable();
      servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.master.Monitor");
      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();
      company = req.getContextPath();
      // The locale formatter prints thresholds with the request's grouping, so 1500 shows as
      // "1,500" under an English locale.
      numberFormatter = NumberFormat.getNumberInstance(servletLocaleBundle.getLocale());
      abort = false;
    }
    catch (NullPointerException npe)
    {
      abort = true;
    }
    if (!abort)
    {
      session.setAttribute("Servlet", "ReviewMonitor");
      hostName = req.getParameter("HostName");
      try
      {
        // With HostName "alpha", the address and port come from "alpha-HostAddress" and
        // "alpha-Port"; a missing attribute makes toString throw, and the catch sets abort.
        hostToDo = session.getAttribute(hostName +
          "-HostAddress").toString();
        portToDo = session.getAttribute(hostName +
          "-Port").toString();
        PortIn = Short.parseShort(portToDo);
      }
      catch (NullPointerException npe)
      {
        abort = true;
       }
       if (!abort)
         abort = CFunctions.gotUserIdNew(hostToDo, PortIn, session, req);
       if (!abort)
       {
         String Errors[]=new String[2];
         boolean gotError=false;
         StringBuffer page=new StringBuffer();
         if (!gotError)
         {
           Vector serverAddrVec=new Vector();
           Vector serverNameVec=new Vector();
           Vector bytesSentVec=new Vector();
           Object[] serverAddrArr;
           Object[] serverNameArr;
           short[] infoArr = new short[2];
           // The code continues only on a positive result; zero or less is passed as-is to
           // CErrorsBean.getPage along with the two infoArr values.
           int noEntries = Command_6.getAvailableResources(hostToDo, PortIn,
               serverAddrVec,serverNameVec,bytesSentVec, infoArr);
           CErrorsBean errorObj = new CErrorsBean();
           if (noEntries > 0)
           {
             serverAddrArr = serverAddrVec.toArray();
             serverNameArr = serverNameVec.toArray();
             // New vectors take the monitored-resource output, while the arrays copied from the
             // old ones are passed in as the available list.
             serverAddrVec=new Vector();
             serverNameVec=new Vector();
             Vector alertThresholdVec=new Vector();
             // Fills the address, name and threshold vectors by matching index, one short array
             // per monitored resource.
             noEntries = Command_f.getMonitoredResources(hostToDo, PortIn,
                 serverAddrVec,serverNameVec, alertThresholdVec,
                 serverAddrArr, serverNameArr);
             if (noEntries > 0)
             {
               Object[] monAddrArr = serverAddrVec.toArray();
               Object[] monNameArr = serverNameVec.toArray();
               writePage(res, monAddrArr, monNameArr, alertThresholdVec, null,
                   out, company, hostToDo, hostName, portToDo );
             }
             else
             {
               // Both failure branches build an error page tagged "ReviewMonitor" from the failing
               // count and infoArr, and hand it to writePage instead of table data.
               page = errorObj.getPage(noEntries, "ReviewMonitor",
                 String.valueOf(infoArr[0]), infoArr[1],
                 "592", company, null);
               writePage(res, null, null, null, page, out, company, hostToDo,
                   hostName, portToDo);
             }
           }
           else
           {
             page = errorObj.getPage(noEntries, "ReviewMonitor",
               String.valueOf(infoArr[0]), infoArr[1],
               "592", company, null);
             writePage(res, null, null, null, page, out, company, hostToDo,
                 hostName, portToDo);
           }
           infoArr = null;
           // bytesSentVec is collected by the available-resources call but never shown on this
           // page.
           CFunctions.cleanUpVector(bytesSentVec);
         }
         if(gotError)
         {
           page = CErrors.formatError(Errors[0], Errors[1],
             "592", company);
           writePage(res, null, null, null, page, out, company, hostToDo,
               hostName, portToDo);
         }
         CFunctions.cleanUpArr(Errors);
         company=null;
         hostToDo=null;
         hostName=null;
         portToDo=null;
       }
       else
       {
         // Reached when the host lookup or user check failed; the host name and a fixed error code
         // go to the error JSP.
         res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" +
             hostName + "&ErrCode=" +
             -5, company));
       }
     }
     else
       res.sendRedirect("Logon");
   }

   /**
    * Writes the full response: head, master menu, then the table when errorPage is null or the
    * error markup otherwise, then closes the writer. Each caller passes either the three table
    * arguments or errorPage, not both. The table reads monAddrArr, monNameArr and
    * alertThresholdVec at the same index.
    */
   public void writePage(HttpServletResponse res, Object[] monAddrArr,
     Object[] monNameArr, Vector alertThresholdVec, StringBuffer errorPage,
     PrintWriter out, String company, String hostToDo, String hostName,
     String portToDo)
   {
     String title = (String)resourceTable.get("reviewMonitorTitle");

     out.println("<html><head><title>");
     out.println(title);
     out.println("</title></head><body>");
     StringBuffer menu = new StringBuffer(500);
     Menu.setupMaster(res, session, hostName, title, menu);
     out.println(menu);
     menu.setLength(0);
     menu = null;
     if(errorPage == null)
     {
       // A localized heading above the table; unlike the alert page, there is no form, so nothing
       // here can be changed.
       out.println("<br><b><center>" +
         (String)resourceTable.get("resourceMonitorMsg") +
         "<b></center>");
       out.println("<center><br><table cellspacing=0 cellpadding=3 border=2>");
         out.println("<th align=\"center\"><small><b>" +
           (String)resourceTable.get("name") + "</b></small></th>");
         out.println("<th align=\"center\"><small><b>" +
           (String)resourceTable.get("address") + "</b></small></th>");
         out.println("<th align=\"center\"><small><b>" +
           (String)resourceTable.get("performanceAlerting") + "</b></small></th>");
         out.println("<th align=\"center\"><small><b>" +
           (String)resourceTable.get("reponseTimeThreshold") + 
           "</b></small></th>");
         out.println("<th align=\"center\"><small><b>" +
           (String)resourceTable.get("availabilityAlerting") + 
           "</b></small></th>");
         String currentResource = null;
         short[] alertThresholdArr = null;
         // The threshold array is fetched before the null check, so row i always matches element i
         // of alertThresholdVec; entries with no address are skipped.
         for(int i=0; i < monAddrArr.length; i++)
         {
           alertThresholdArr = (short[])alertThresholdVec.elementAt(i);
           if(monAddrArr[i] != null)
           {
             currentResource = monAddrArr[i].toString();
             out.println("<tr>");
               out.println("<td align=\"right\"><small>" +
                 monNameArr[i].toString() + "</small></td>");
               out.println("<td align=\"right\"><small>" +
                 currentResource + "</small></td>");
               out.print("<td align=\"right\"><small>");
               // Element 0 is the performance threshold: 0 shows "off", anything else shows "on",
               // and the next cell shows the number, so {250, 1} prints on, 250, on.
               if(alertThresholdArr[0] == 0)
                 out.print((String)resourceTable.get("off"));
               else
                 out.print((String)resourceTable.get("on"));
               out.println("</small></td>");
               out.println("<td align=\"right\"><small>" +
                 numberFormatter.format(alertThresholdArr[0]) +
                 "</small></td>");
               out.print("<td align=\"right\"><small>");
               // Only element 1 decides the availability column; its number is not shown.
               if(alertThresholdArr[1] == 0)
                 out.print((String)resourceTable.get("off"));
               else
                 out.print((String)resourceTable.get("on"));
               out.println("</small></td>");
             out.println("</tr>");
           }
         }
       out.println("</table></center>");
     }
     else
     {
       // The error markup stands in for the whole table; the buffer is emptied after this last
       // use.
       out.println(errorPage.toString());
       errorPage.setLength(0);
       errorPage = null;
     }
     out.println("</body></html>");
     // Closing here ends the response, so doGet writes nothing after writePage returns.
     out.close();
     CFunctions.cleanUpArr(monAddrArr);
     CFunctions.cleanUpArr(monNameArr);
     CFunctions.cleanUpVector(alertThresholdVec);
   }
}
