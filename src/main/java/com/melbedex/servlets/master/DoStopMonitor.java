/*
 * Stops monitoring of the resources a user ticked on a form for one host, and shows the result as
 * an HTML page. Each request builds its locale bundle, session and writer. It then finds the
 * host's address and port in session attributes keyed by the HostName parameter and checks the
 * user against that host. All values of the Resources parameter go to
 * Command_c.stopMonitorResources, and the page shows a success message or a formatted error below
 * the master menu. A setup failure redirects to Logon, and a failed host lookup or user check
 * redirects to the error JSP.
 */
package com.melbedex.servlets.master;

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
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DoStopMonitor extends HttpServlet implements SingleThreadModel
{
   /**
    * Per-request state is kept in instance fields; SingleThreadModel stops the container from
    * running two requests through one instance at the same time.
    */
   private ServletLocaleBundle servletLocaleBundle;
   private Hashtable resourceTable;
   private HttpSession session;
   private PrintWriter out;
   private boolean abort;

   public void doPost(HttpServletRequest req,
      HttpServletResponse res)throws ServletException, IOException
   {
     String company = null;
     String title = null;
     String hostName = null;
     String hostToDo = null;
     String portToDo = null;
     // This value reaches gotUserIdNew only after parseShort has replaced it, because an earlier
     // failure sets abort first.
     short PortIn = 5050;

     // A NullPointerException while building the bundle, session or writer marks the request as
     // aborted, which sends the browser to Logon.
     try
     {
       resourceTable = new Hashtable();
       servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.master.Monitor");
       session = servletLocaleBundle.getSession();
       out = servletLocaleBundle.getPrintWriter();
       company = req.getContextPath();
       abort = false;
     }
     catch (NullPointerException npe)
     {
       abort = true;
     }
     if (!abort)
     {
       title = (String)resourceTable.get("doStopMonitorTitle");
       hostName = req.getParameter("HostName");
       try
       {
         // With HostName "alpha", the address and port come from the session attributes
         // "alpha-HostAddress" and "alpha-Port"; a missing attribute makes toString throw, and the
         // catch sets abort.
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
         int k = 0;
         Vector resourcesVec = new Vector();
         short numResources = 0;
         String[] resourceArr;
         String[] Errors = new String[2];
         boolean gotError = false;
         StringBuffer page = new StringBuffer(500);
         Enumeration values;
         String name;
         values = req.getParameterNames();
         // Copies each value of the parameter that the bundle's compareTo matches to "Resources"
         // into resourcesVec; three ticked boxes leave numResources at 3.
         while (values.hasMoreElements())
         {
           name = (String)values.nextElement();
           if(servletLocaleBundle.compareTo(name, "Resources")==0)
           {
             resourceArr = req.getParameterValues(name);
             for(numResources=0; numResources<resourceArr.length;
               numResources++)
                 resourcesVec.addElement(resourceArr[numResources]);
           }
         }
         // With no Resources parameter the count stays 0, so Errors is filled for the no-selection
         // case and nothing is sent to the host.
         if (numResources < 1)
         {
           gotError = true;
           CErrors.noResourceChosen(Errors);
         }
         if (!gotError)
         {
           Vector remainingResourcesVec = new Vector();
           // True means failure, with a message pair left in Errors; remainingResourcesVec takes
           // whatever the command writes back and is not shown.
           gotError = Command_c.stopMonitorResources(hostToDo, PortIn, resourcesVec, remainingResourcesVec, Errors);
           if (!gotError)
           {
             page.append("<center><br><br><b>" +
                 (String)resourceTable.get("stopMonitorSuccessMsg") + "</b></center>");
           }
           CFunctions.cleanUpVector(remainingResourcesVec);
         }
         if(gotError)
         {
           page = CErrors.formatError(Errors[0], Errors[1],
             "592", company);
         }
         // The order is head, then the menu built for this host, then the result body, then the
         // closing tags; the writer is closed afterwards, so nothing can follow.
         out.println("<html><head><title>" + title + "</title></head>" +
           "<body>");
         StringBuffer menu = new StringBuffer(500);
         Menu.setupMaster(res, session, hostName, title, menu);
         out.println(menu);
         menu.setLength(0);
         menu = null;
         out.println(page);
         out.println("</body></html>");
         out.close();
         CFunctions.cleanUpVector(resourcesVec);
         page.setLength(0);
         page = null;
         CFunctions.cleanUpArr(Errors);
         company=null;
         hostToDo=null;
         hostName=null;
         portToDo=null;
         // Returning here stops the redirect below from running on a response that is already
         // written and closed.
         return;
       }
       // Reached only when the host lookup or user check set abort; the host name and a fixed
       // error code go to the error JSP.
       res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" +
           hostName + "&ErrCode=" +
           -5, company));
     }
     else
       res.sendRedirect("Logon");
   }

   public void doGet(HttpServletRequest req,
      HttpServletResponse res)throws ServletException, IOException
   {
     doPost(req, res);
   }
}
