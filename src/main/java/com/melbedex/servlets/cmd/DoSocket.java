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

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *  DoSocket performs the following NetStat commands
 *  Arp [address]
 *  TCP [port[,keyword]]
 *  Drop [id]
 *  These are grouped together since they each expect a parameter after
 *  the command.  others do not require this
 *
 * NetStat commands require a socket for the exchange
*/
public class DoSocket extends HttpServlet implements SingleThreadModel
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

    // setup the servletLocaleBundle
    try
      {
      resourceTable = new Hashtable();
      servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.cmd.DoSocket");
      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();
      company = req.getContextPath();
      abort = false;
      }
    catch (NullPointerException npe)
      {
      abort = true;
      }

    // If you made it this far, we may continue
    if (!abort)
      {
      hostName = ((ServletRequest)req).getParameter("HostName");

      // see if some one has alread logged on
      try { // when the session is old, the session object will go invalid with a null pointer excp
        hostToDo = session.getAttribute(hostName+"-HostAddress").toString();
        portToDo = session.getAttribute(hostName+"-Port").toString();
        portIn = Short.parseShort(portToDo);
        access = session.getAttribute(hostName+"-Access").toString();
      } catch (NullPointerException npe) { abort = true; }

      // is this a valid user on the indicated host
      if (!abort)
        abort = CFunctions.gotUserIdNew(hostToDo, portIn, session, req);

      if (!abort)
        {
        // vars used to identify exact commands and parameters
        StringBuffer page = new StringBuffer();
        String[] errors = new String[2];
        boolean gotError = false;
        String theCommand = null;
        String inCmd = null;
        String theAddress = null;
        String dropId = null;
        String addressSpace = null;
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

            inCmd = theCommand.substring(0, startComment-1).trim();
            }
          else if (servletLocaleBundle.compareTo(name, "ArpAddress") == 0)
            {
            // get the arp address and save the first element
            theAddress = ((ServletRequest)req).getParameterValues(name)[0];
            }
          else if (servletLocaleBundle.compareTo(name, "DropID") == 0)
            {
            // get the connection id and save the first element
            dropId = ((ServletRequest)req).getParameterValues(name)[0];
            }
          else if (servletLocaleBundle.compareTo(name, "AddressSpace") == 0)
            {
            // get the tcp address space and save the first element
            addressSpace = ((ServletRequest)req).getParameterValues(name)[0];
            }
          }

        // check error correctness
        if (inCmd == null || inCmd.length() == 0)
          {
          CErrors.noNetstatCommandEntered(errors);
          gotError = true;
          }

        // Arp, TCP and Drop need their parameter appended to the command
        if (!gotError)
          {
          // if Arp update title and command to include address.
          if (servletLocaleBundle.compareTo(inCmd, "NetStat Arp") == 0)
            {
            // can you be without an address?
            if (theAddress.length() == 0)
              {
              CErrors.noAddressField(errors);
              gotError = true;
              }
            else
              {
              title = translateTitle(inCmd) + " " + theAddress;
              inCmd = inCmd + " " + theAddress;
              }
            }
          else if (servletLocaleBundle.compareTo(inCmd, "NetStat TCP") == 0)
            {
            // can you be without an address?
            if (addressSpace.length() == 0)
              {
              CErrors.noTcpAddressField(errors);
              gotError = true;
              }
            else
              {
              title = translateTitle(inCmd) + " " + addressSpace;
              inCmd = inCmd + " " + addressSpace;
              }
            }
          else if (servletLocaleBundle.compareTo(inCmd, "NetStat Drop") == 0)
            {
            int accessNum = Integer.parseInt(access);
            // only the access levels that are offered Drop may drop
            if ((accessNum == 1) || (accessNum == 3) || (accessNum == 2))
              {
              CErrors.invalidAuthority(errors);
              gotError = true;
              }
            // must have a connection id to drop
            else if (dropId.length() == 0)
              {
              CErrors.noConnectionId(errors);
              gotError = true;
              }
            else
              {
              title = translateTitle(inCmd) + " " + dropId;
              inCmd = inCmd + " " + dropId;
              }
            }
          }

        // connect to the host and perform command
        if (!gotError)
          {
          // paste together the correct title
          if (title == null)
            title = translateTitle(inCmd);

          // it is possible for the usr id to not exist check before touchiing it
          String userid = (String)session.getAttribute("UserID");
          // Cover of null session area
          if (userid == null)
            userid = "*";

          // connect to the host and perform command
          gotError = DoNetstat.getFromHost(hostToDo, portIn, inCmd, page, errors);
          }

        // error checking
        if (gotError)
          {
          title = (String)resourceTable.get("title");
          page = CErrors.formatError(errors[0], errors[1], "592", company);
          }

        // init the response
        out.println("<HTML><HEAD><TITLE>");
        out.println(escapeHtml(title));
        out.println("</TITLE></HEAD><BODY>");

        // create the menu
        StringBuffer menu = new StringBuffer(500);
        Menu.setupCommands(res, session, hostName, title, menu);
        out.println(menu);

        // try and free the menu space
        menu.setLength(0);
        menu = null;

        if (!gotError)
          out.println("<center><table cellspacing=0 cellpadding=0 border=0><tr><td><PRE><TT><small>");

        out.println(page);

        if (!gotError)
          out.println("</small></TT></PRE></td></tr></table></center>");

        // end the page
        out.println("</BODY></HTML>");

        // cleanup
        out.close();
        page.setLength(0);
        page = null;
        title = null;
        company = null;
        hostName = null;
        hostToDo = null;
        portToDo = null;

        // cleanup string array
        CFunctions.cleanUpArr(errors);

        return;
        }

      // oops havent been here
      res.sendRedirect(
        CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + -5,
                             company));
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

  // translate the title to local language
  public String translateTitle(String title)
    {
    if (servletLocaleBundle.compareTo(title, "NetStat All") == 0)
      return (String) resourceTable.get("netStatAll");

    else if (servletLocaleBundle.compareTo(title, "NetStat AllConn") == 0)
      return (String) resourceTable.get("netStatAllConn");

    else if (servletLocaleBundle.compareTo(title, "NetStat Arp") == 0)
      return (String) resourceTable.get("netStatArp");

    else if (servletLocaleBundle.compareTo(title, "NetStat Arp All") == 0)
      return (String) resourceTable.get("netStatArpAll");

    else if (servletLocaleBundle.compareTo(title, "NetStat Byteinfo") == 0)
      return (String) resourceTable.get("netStatByteinfo");

    else if (servletLocaleBundle.compareTo(title, "NetStat Byteinfo Idletime") == 0)
      return (String) resourceTable.get("netStatByteinfoIdletime");

    else if (servletLocaleBundle.compareTo(title, "NetStat Cachinfo") == 0)
      return (String) resourceTable.get("netStatCachinfo");

    else if (servletLocaleBundle.compareTo(title, "NetStat Clients") == 0)
      return (String) resourceTable.get("netStatClients");

    else if (servletLocaleBundle.compareTo(title, "NetStat Config") == 0)
      return (String) resourceTable.get("netStatConfig");

    else if (servletLocaleBundle.compareTo(title, "NetStat Conn") == 0)
      return (String) resourceTable.get("netStatConn");

    else if (servletLocaleBundle.compareTo(title, "NetStat Devlinks") == 0)
      return (String) resourceTable.get("netStatDevlinks");

    else if (servletLocaleBundle.compareTo(title, "NetStat Drop") == 0)
      return (String) resourceTable.get("netStatDrop");

    else if (servletLocaleBundle.compareTo(title, "NetStat Gate") == 0)
      return (String) resourceTable.get("netStatGate");

    else if (servletLocaleBundle.compareTo(title, "NetStat Gate Detail") == 0)
      return (String) resourceTable.get("netStatGateDetail");

    else if (servletLocaleBundle.compareTo(title, "NetStat Help") == 0)
      return (String) resourceTable.get("netStatHelp");

    else if (servletLocaleBundle.compareTo(title, "NetStat Home") == 0)
      return (String) resourceTable.get("netStatHome");

    else if (servletLocaleBundle.compareTo(title, "NetStat Portlist") == 0)
      return (String) resourceTable.get("netStatPortlist");

    else if (servletLocaleBundle.compareTo(title, "NetStat Route") == 0)
      return (String) resourceTable.get("netStatRoute");

    else if (servletLocaleBundle.compareTo(title, "NetStat Slap") == 0)
      return (String) resourceTable.get("netStatSlap");

    else if (servletLocaleBundle.compareTo(title, "NetStat Sockets") == 0)
      return (String) resourceTable.get("netStatSockets");

    else if (servletLocaleBundle.compareTo(title, "NetStat TCP") == 0)
      return (String) resourceTable.get("netStatTCP");

    else if (servletLocaleBundle.compareTo(title, "NetStat Telnet") == 0)
      return (String) resourceTable.get("netStatTelnet");

    else if (servletLocaleBundle.compareTo(title, "NetStat Telnet Detail") == 0)
      return (String) resourceTable.get("netStatTelnetDetail");

    else if (servletLocaleBundle.compareTo(title, "NetStat Up") == 0)
      return (String) resourceTable.get("netStatUp");

    else if (servletLocaleBundle.compareTo(title, "NetStat Vcrt") == 0)
      return (String) resourceTable.get("netStatVcrt");

    else if (servletLocaleBundle.compareTo(title, "NetStat Vdpt") == 0)
      return (String) resourceTable.get("netStatVdpt");

    else if (servletLocaleBundle.compareTo(title, "NetStat Vipadyn") == 0)
      return (String) resourceTable.get("netStatVipadyn");

    // Init pages title
    return (String) resourceTable.get("title");
    }
  }
