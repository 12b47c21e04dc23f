package com.melbedex.servlets.report;

import com.melbedex.services.protocol.DoNetstat;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The servlet for dropping a client.
 * Called from ClientDetails
 */
public class ClientDrop extends HttpServlet implements SingleThreadModel
{
  private ServletLocaleBundle servletLocaleBundle;
  private Hashtable resourceTable;
  private HttpSession session;
  private PrintWriter out;
  private boolean abort;

  public void doPost (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    doGet (req, res);
  }

  public void doGet (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    String company = null;
    String title = null;
    String hostName = null;
    String hostToDo = null;
    String portToDo = null;
    String accessLevel = null;
    short portIn = 5050;


    // Get the session object and begin gathering information.
    try
    {
      resourceTable = new Hashtable();

      servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable,
                                                     "resources.com.melbedex.servlets.report.ReportServlet");

      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();

      company = req.getContextPath();

      abort = false;
    }
    catch (NullPointerException npe)
    {
      abort = true;
    }

    // If we did not get the session variables, we should get out
    // of here as soon as possible.
    if (!abort)
    {
      title = (String)resourceTable.get("clientDropTitle");

      // Get the host name, which will be used to retrieve our
      // session variables from the session manager.
      hostName = req.getParameter("HostName");

      // Get the host, port and access level from the session data.
      try
      {
        hostToDo = session.getAttribute(hostName + "-" + "HostAddress").toString();
        portToDo = session.getAttribute(hostName + "-" + "Port").toString();
        portIn = Short.parseShort(portToDo);
        accessLevel = session.getAttribute (hostName + "-" + "Access").toString();
      }
      catch (NullPointerException npe)
      {
        abort = true;
      }

      // If we were successful at getting the session variables,
      // we will want to call gotUserIdNew() to see if the
      // request came from an authorized user.
      if (!abort)
        abort = CFunctions.gotUserIdNew (hostToDo, portIn, session, req);

      // If neither the session variables or the user check failed,
      // we can get on with the work of running this servlet.
      if (!abort)
      {
        boolean gotError = false;
        String errors[] = new String[2];
        StringBuffer page = new StringBuffer();
        String connectionID = null;

        // Get all of the Input parameter names.
        Enumeration values = req.getParameterNames();


        // Now we will go thru each one looking for  the variables we expect.
        while (values.hasMoreElements())
        {
          String name = (String) values.nextElement();
          // store the variables we get away with
          if (servletLocaleBundle.compareTo(name, "ConnectID") == 0)
            connectionID = req.getParameterValues(name)[0];
        }

        String inCmd = "Netstat drop " + connectionID;

        // only the access levels that are offered Drop may drop
        int accessNum = Integer.parseInt(accessLevel);
        if ((accessNum == 1) || (accessNum == 3) || (accessNum == 2))
        {
          CErrors.invalidAuthority(errors);
          gotError = true;
        }

        if (!gotError)
        {
          Object[] titleArg = {connectionID};
          title = MessageFormat.format( (String) resourceTable.get("clientDropTitle2"), titleArg);
          gotError = DoNetstat.getFromHost (hostToDo, portIn, inCmd, page, errors);
        }

        if (gotError)
        {
          page = CErrors.formatError(errors[0], errors[1], "592", company);
        }

          // The HTML page we return should be dependant on whether or not we encountered.
        // an error while doing our job.
        out.println("<HTML><HEAD><TITLE>");
        out.println("</TITLE></HEAD><BODY>");

        StringBuffer menuBuff = new StringBuffer(500);
        Menu.setupReports(res, session, hostName, title, true, false, false, menuBuff);
        out.println(menuBuff);
        menuBuff.setLength(0);
        menuBuff = null;

        if (!gotError)
        {
          out.println("<center><table><tr><td>");
          out.println("<PRE><TT><small>");
        }
        out.println(page);
        if (!gotError)
        {
          out.println("</small></TT></PRE>");
          out.println("</td></tr></table></center>");
        }
        out.println("</BODY></HTML>");

        out.close();
        return;
      }
      else
      {
        String temp = CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + -5, company);
        res.sendRedirect(temp);
        return;
      }
    }
    else
    {
      res.sendRedirect("Logon");
      return;
    }

  } // End of doGet()
} // end of ClientDrop
