package com.melbedex.servlets.cmd;

import com.melbedex.services.protocol.DoNetstat;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *  DoTraceRoute performs the following commands
 *  Tracert
 *  Tracert [address[,maximum[,try[,port[,wait]]]]]
 *  DoTraceRoute is a simple transfer, followed by the outputing of the traceroute from the host
 * TraceRoute command requires a socket for the exchange
*/
public class DoTraceRoute extends HttpServlet implements SingleThreadModel
  {
  private ServletLocaleBundle servletLocaleBundle;

  // Hashtable is synchronized and thread safe
  private Hashtable resourceTable;

  private HttpSession session;
  private PrintWriter out;

  private boolean abort;

  // doGet calls doPost to finish
  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
    {
    doPost(req, res);
    }

  // handle frames
  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
    {
    String company = null;
    String title = null;
    String hostName = null;
    String hostToDo = null;
    String portToDo = null;
    String access = null;
    short portIn = 5050;
    Locale locale = null;

    // setup the servletLocaleBundle
    try
      {
      resourceTable = new Hashtable();
      servletLocaleBundle = new ServletLocaleBundle(res,
                                                    req,
                                                    resourceTable,
                                                    "resources.com.melbedex.servlets.cmd.DoTraceRoute");
      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();
      company = req.getContextPath();
      locale = servletLocaleBundle.getLocale();
      abort = false;
      }
    catch (NullPointerException npe)
      {
      abort = true;
      }

    // If you made it this far, we may continue
    if (!abort)
      {
      title = (String)resourceTable.get("title");
      hostName = ((ServletRequest)req).getParameter("HostName");

      // see if some one has alread logged on
      try { // when the session is old, the session object will go invalid with a null pointer excp
        hostToDo = session.getAttribute(hostName + "-HostAddress").toString();
        portToDo = session.getAttribute(hostName + "-Port").toString();
        portIn = Short.parseShort(portToDo);
        access = session.getAttribute(hostName + "-Access").toString();
      } catch (NullPointerException npe) { abort = true; }

      // is this a valid user on the indicated host
      if (!abort)
        abort = CFunctions.gotUserIdNew(hostToDo, portIn, session, req);

      if (!abort)
        {
        // vars used to identify exact commands and parameters
        StringBuffer page = new StringBuffer(500);
        String theCommand = null;
        String inCmd = null;
        String theAddress = null;
        String maxTTL = null;
        String numTrys = null;
        String portNo = null;
        String secsToWait = null;
        int gotChg = 0;
        String[] errors = new String[2];
        boolean gotError = false;

        // get the frame information
        Enumeration values = ((ServletRequest)req).getParameterNames();

        // cycle through the values
        while (values.hasMoreElements())
          {
          // get the Elements value
          String name = (String)values.nextElement();

          // wake up and see what u got
          if (servletLocaleBundle.compareTo(name, "CmdName") == 0)
            {
            // get the commands name and save the first element
            theCommand = ((ServletRequest)req).getParameterValues(name)[0];

            // get the ending position of the commands name
            int startComment = theCommand.indexOf("-");

            inCmd = theCommand.substring(0, startComment-1);
            }
          else if (servletLocaleBundle.compareTo(name, "TRAddress") == 0)
            {
            // get the trace route address and save the first element
            theAddress = ((ServletRequest)req).getParameterValues(name)[0];
            }
          else if (servletLocaleBundle.compareTo(name, "MaxTTL") == 0)
            {
            // max time to live
            maxTTL = ((ServletRequest)req).getParameterValues(name)[0];
            }
          else if (servletLocaleBundle.compareTo(name, "Attempts") == 0)
            {
            // number of trys
            numTrys = ((ServletRequest)req).getParameterValues(name)[0];
            }
          else if (servletLocaleBundle.compareTo(name, "StartingPort") == 0)
            {
            // optional starting port number
            portNo = ((ServletRequest)req).getParameterValues(name)[0];
            }
          else if (servletLocaleBundle.compareTo(name, "SecsToWait") == 0)
            {
            // seconds to wait
            secsToWait = ((ServletRequest)req).getParameterValues(name)[0];
            }
          }

        // check error correctness
        if (theAddress.length() == 0)
          {
          CErrors.noAddressField(errors);
          gotError = true;
          }

        // append the address to command and title
        if (!gotError)
          {
          inCmd = inCmd + " " + theAddress;
          title = title + " " + theAddress;

          // with a Change we must insure all fields are present and correct
          gotChg = theCommand.indexOf("Change");
          int tempInt = 0;

          // go ahead we are good
          if (gotChg != -1)
            {
            // do the max time toi live errr if no tested parm
            try { tempInt = Integer.parseInt(maxTTL); }
            catch (NumberFormatException nfe)
              {
              CErrors.invalidNumericEntered(errors, (String)resourceTable.get("maxTimeToLive"));
              gotError = true;
              }

            // for error testing
            if (!gotError)
              {
              // do the num of attempts errr if no tested parm
              try { tempInt = Integer.parseInt(numTrys); }
              catch (NumberFormatException nfe)
                {
                CErrors.invalidNumericEntered(errors, (String)resourceTable.get("numOfAttempts"));
                gotError = true;
                }
              }

            // final error testing
            if (!gotError)
              {
              // do the port number errr if no tested parm
              try { tempInt = Integer.parseInt(portNo); }
              catch (NumberFormatException nfe)
                {
                CErrors.invalidNumericEntered(errors, (String)resourceTable.get("startingPortNum"));
                gotError = true;
                }
              }

            // final error testing
            if (!gotError)
              {
              // seconds to wait
              try { tempInt = Integer.parseInt(secsToWait); }
              catch (NumberFormatException nfe)
                {
                CErrors.invalidNumericEntered(errors, (String)resourceTable.get("secondsToWait"));
                gotError = true;
                }
              }

            // ok lets assembel the command here
            inCmd= inCmd+" ( max "+maxTTL+" try "+numTrys+" port "+portNo+" wait "+secsToWait;
            title += " ( " + (String)resourceTable.get("max") + " " + maxTTL +
                     " " + (String)resourceTable.get("try") + " " + numTrys +
                     " " + (String)resourceTable.get("port") + " " + portNo +
                     " " + (String)resourceTable.get("wait") + " " + secsToWait + " )";
            }
          else
            {
            // correct the maximum
            // invalid entry or none entered will simply allow default
            try { tempInt = Integer.parseInt(maxTTL); }
            catch (NumberFormatException nfe)
              // defaul value if nothing entered
              { maxTTL = "8"; }

            // format the query string here
            inCmd = inCmd + " ( max " + maxTTL;
            title += " ( " + (String)resourceTable.get("max") + " " + maxTTL + " )";
            }

          // it is possible for the usr id to not exist check before touchiing it
          String userid = (String)session.getAttribute("UserID");
          // Cover of null session area
          if (userid == null)
            userid = "*";

          // connect and grab the stuff
          if (!gotError)
            {
            // connect to the host and perform command
            gotError = DoNetstat.getFromHost(hostToDo, portIn, inCmd, page, errors);
            }
          }

        // check if got error and display it
        if (gotError)
          page = CErrors.formatError(errors[0], errors[1], "592", company);

        // init the response
        out.println("<HTML><HEAD><TITLE>");
        out.println(escapeHtml(title));
        out.println("</TITLE></HEAD><BODY>");

        // create the menu
        StringBuffer menu = new StringBuffer(500);
        Menu.setupCommands(res, session, hostName, title, menu);
        out.println(menu);
        menu.setLength(0);
        menu = null;

        if (!gotError)
          out.println("<center><table><tr><td><small><PRE><TT>");

        out.println(page);

        if (!gotError)
          out.println("</TT></PRE></small></td></tr></table></center>");

        // end the page
        out.println("</BODY></HTML>");

        // cleanup
        out.close();
        page.setLength(0);
        page = null;
        title = null;
        company = null;
        hostToDo = null;
        hostName = null;
        portToDo = null;
        access  = null;
        theCommand = null;
        inCmd = null;
        theAddress = null;
        maxTTL = null;
        numTrys = null;
        portNo = null;
        secsToWait = null;

        return;
        }

      res.sendRedirect(
                       CFunctions.filterURL(
                         "/jsp/reporterror.jsp?HostName="+hostName+"&ErrCode="+-5,
                         company
                       )
       );
      }
    else
      res.sendRedirect("Logon");
    }

  // escape user supplied text before writing it into the page
  private static String escapeHtml(String text)
    {
    if (text == null)
      return null;
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++)
      {
      char c = text.charAt(i);
      if (c == '<') sb.append("&lt;");
      else if (c == '>') sb.append("&gt;");
      else if (c == '&') sb.append("&amp;");
      else if (c == '"') sb.append("&quot;");
      else if (c == '\'') sb.append("&#39;");
      else sb.append(c);
      }
    return sb.toString();
    }
  }
