/*
 * Verifies a user's credentials against a different host and, on success, switches the browser
 * session to that host. doPost first reads the current host's settings from session attributes
 * keyed by the HostName parameter; if any required one is missing, it redirects to WinReload. It
 * then collects credentials and target-host parameters and asks GetSAFOption which check to use.
 * Depending on the answer, it either matches the credentials against up to three user-ID lists
 * from GetUserId or passes them to Command_2b.verifySAFOption. On success it stores the new host's
 * values in the session, resets images, sets cookies and updates the user profile. In every
 * non-abort case it replies with a script page that either redirects the opener window or shows an
 * error.
 */
package com.melbedex.servlets;

import com.melbedex.services.protocol.Command_2b;
import com.melbedex.services.protocol.GetSAFOption;
import com.melbedex.services.protocol.GetUserId;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.ImageMaker;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LogonToNewHost extends HttpServlet implements SingleThreadModel
{
  /**
   * Per-request state kept in instance fields and reset at the start of each doPost;
   * SingleThreadModel keeps the container from running two requests on one instance at the same
   * time.
   */
  private ServletLocaleBundle servletLocaleBundle;
  private Hashtable resourceTable;
  private PrintWriter out;
  private HttpSession session;
  private boolean abort;



  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    String company = null;
    String hostName = null;
    String hostIn = null;
    String portIn = null;
    String access = null;
    String reportType = null;
    short portNum = 5050;


    try
    {
      resourceTable = new Hashtable();
      // A NullPointerException from any of these setup calls sets abort, and the request ends with
      // a redirect to WinReload.
      servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "resources.com.melbedex.servlets.LogonToNewHost");
      out = servletLocaleBundle.getPrintWriter();
      session = servletLocaleBundle.getSession();
      // The context path serves as the prefix for every generated URL and cookie path, and is also
      // stored in the session as "Company".
      company = req.getContextPath();
      abort = false;
    }
    catch(NullPointerException npe)
    {
      abort = true;
    }

    if(!abort)
    {
      hostName = req.getParameter("HostName");

      try
      {
        // Calling toString on a missing attribute throws NullPointerException, which sets abort.
        // ReportType is optional, so it is null-checked before it is read.
        hostIn = session.getAttribute(hostName + "-HostAddress").toString();
        portIn = session.getAttribute(hostName + "-Port").toString();
        portNum = Short.parseShort(portIn);
        access =  session.getAttribute(hostName + "-Access").toString();
        if(session.getAttribute(hostName + "-ReportType") != null)
        {
          reportType =  session.getAttribute(hostName + "-ReportType").toString();
        }
      }
      catch(NullPointerException npe)
      {
        abort = true;
      }
    }


    if(!abort)
    {
      boolean gotUserID = false;
      boolean gotError = false;
      boolean sessionLost = false;
      String errors[] = new String[2];
      String reasonStr = "0";
      String newHostToDo = null;
      String newPortStr = null;
      String newHostAddress = null;
      String alertName = null;
      String menuType = null;
      String destToDo = null;
      String destName = null;
      String newAccess = "0";
      int newAccessNum = 2;
      String userIDIn = null;
      String passwordIn = null;
      String sessionID = null;

      String okButtonLabel = (String)resourceTable.get("okButtonLabel");
      String serverName = req.getServerName();
      int serverPort = req.getServerPort();
      if(serverPort != 80)
      {
        serverName += ":" + serverPort;
      }

      short newPort = 5050;
      StringBuffer page = new StringBuffer(500);
      int option = 0;
      int rc = 0x19;

      Enumeration values = req.getParameterNames();
      while(values.hasMoreElements())
      {
        String name = (String)values.nextElement();

        if(servletLocaleBundle.compareTo(name, "UserID") == 0)
        {
          userIDIn = req.getParameterValues(name)[0];
          // Uppercase UserID for case-insensitivity
          userIDIn = userIDIn.toUpperCase();
          continue;
        }
        else if(servletLocaleBundle.compareTo(name, "Password") == 0)
        {
          passwordIn = req.getParameterValues(name)[0];
          // Uppercase Password for case-insensitivity
          passwordIn = passwordIn.toUpperCase();
          continue;
        }
        else if(servletLocaleBundle.compareTo(name, "HostName") == 0)
        {
          hostName = req.getParameterValues(name)[0];
          continue;
        }
        else if(servletLocaleBundle.compareTo(name, "AlertName") == 0)
        {
          alertName = req.getParameterValues(name)[0];
          continue;
        }
        else if(servletLocaleBundle.compareTo(name, "MenuType") == 0)
        {
          menuType = req.getParameterValues(name)[0];
          continue;
        }
        else if(servletLocaleBundle.compareTo(name, "Dest") == 0)
        {
          destToDo = req.getParameterValues(name)[0];
          continue;
        }
        else if(servletLocaleBundle.compareTo(name, "DestName") == 0)
        {
          destName = req.getParameterValues(name)[0];
          continue;
        }
        else if(servletLocaleBundle.compareTo(name, "NewHost") == 0)
        {
          newHostToDo = req.getParameterValues(name)[0];
          continue;
        }
        else if(servletLocaleBundle.compareTo(name, "NewPort") == 0)
        {
          // If NewPort does not parse, including values outside the short range such as 70000,
          // newPort stays 5050 and newPortStr becomes "", which is later written to PortCookie.
          newPortStr = req.getParameterValues(name)[0];

          try
          {
            newPort = Short.parseShort(newPortStr);
          }
          catch(java.lang.NumberFormatException e)
          {
            System.err.println ("Invalid number");
            newPortStr = "";
          }
          continue;
        }
        else if(servletLocaleBundle.compareTo(name, "NewAddress") == 0)
        {
          newHostAddress = req.getParameterValues(name)[0];
          continue;
        }
        else if(servletLocaleBundle.compareTo(name, "HostPort") == 0)
        {
          // A valid HostPort replaces the port read from the session. An invalid one keeps the
          // session value and blanks portIn.
          portIn = req.getParameterValues(name)[0];

          try
          {
            portNum = Short.parseShort(portIn);
          }
          catch(java.lang.NumberFormatException e)
          {
            System.err.println("Invalid number");
            portIn = "";
          }
        }
      }

      // Both UserID and Password must be present; otherwise verification is skipped and the
      // invalid-logon page is shown.
      if(userIDIn == null || passwordIn == null)
      {
        gotError = true;
      }

      if(!gotError)
      {
        // Any option above 2 is treated as 0. Option 0 means matching against user-ID lists; any
        // other value is handed to the host through verifySAFOption. For example, option 5 becomes
        // 0 and takes the list path.
        option = GetSAFOption.getOption(newHostAddress, newPort, rc);
        if(option > 2)
        {
          option = 0;
        }

        if(option == 0)
        {
          // Lists are tried in order: subCommand 1 (access 0), then 3 (access 4), then 2 (access
          // 2). newAccess keeps the level of the list that matched, or 2 if none matched.
          newAccessNum = 0;
          newAccess = String.valueOf(newAccessNum);
          short subCommand = 1;
          int master = 0;
          int operMngr = 0;
          int performMngr = 0;
          String MUserIDs[] = new String[2000];
          String MPasswords[] = new String[2000];
          // The return value is the number of filled entries to scan in the 2000-slot arrays.
          master = GetUserId.getUserIDList(newHostAddress, newPort, subCommand, MUserIDs, MPasswords);

          if(master > 0)
          {
            for (int t = 0;t < master; t++)
            {
              // Both user ID and password must match at the same index, ignoring case.
              if((servletLocaleBundle.compareToIgnoreCase(userIDIn, MUserIDs[t]) == 0) && (servletLocaleBundle.compareToIgnoreCase(passwordIn, MPasswords[t]) == 0))
              {
                gotUserID = true;
                break;
              }
            }
          }

          if(!gotUserID)
          {
            newAccessNum = 4;
            newAccess = String.valueOf(newAccessNum);
            subCommand = 3;
            String OMUserIDs[] = new String[2000];
            String OMPasswords[] = new String[2000];
            operMngr = GetUserId.getUserIDList(newHostAddress, newPort, subCommand, OMUserIDs, OMPasswords);

            if(operMngr > 0)
            {
              for(int t = 0; t < operMngr; t++)
              {
                if((servletLocaleBundle.compareToIgnoreCase(userIDIn, OMUserIDs[t]) == 0) && (servletLocaleBundle.compareToIgnoreCase(passwordIn, OMPasswords[t]) == 0))
                {
                  gotUserID = true;
                  break;
                }
              }
            }
          }

          if(!gotUserID)
          {
            newAccessNum = 2;
            newAccess = String.valueOf(newAccessNum);
            subCommand = 2;
            String PMUserIDs[] = new String[2000];
            String PMPasswords[] = new String[2000];
            performMngr = GetUserId.getUserIDList(newHostAddress, newPort, subCommand, PMUserIDs, PMPasswords);

            if(performMngr > 0)
            {
              for(int t = 0; t < performMngr; t++)
              {
                if((servletLocaleBundle.compareToIgnoreCase(userIDIn, PMUserIDs[t]) == 0) && (servletLocaleBundle.compareToIgnoreCase(passwordIn, PMPasswords[t]) == 0))
                {
                  gotUserID = true;
                  break;
                }
              }
            }
          }

          // Counts stay 0 for lists that were not fetched. This flags only the case where every
          // fetched list came back empty, for example when the host returns nothing.
          if(master == 0 && operMngr == 0 && performMngr == 0)
          {
            gotError = true;
          }
        }
        else
        {
          String returnReason = "00";
          short optionIn = (short)option;
          // The first character of the reply is the result, where "0" means verified. The second
          // is a reason digit that Menu.filterAccess maps to the access level. For example, "03"
          // succeeds with the level filterAccess(3).
          returnReason = Command_2b.verifySAFOption(newHostAddress, newPort, userIDIn, passwordIn, (short)option);

          String returnStr = returnReason.substring(0, 1);
          reasonStr = returnReason.substring(1, 2);
          newAccessNum = Menu.filterAccess(Integer.parseInt(reasonStr));
          newAccess = String.valueOf(newAccessNum);

          if(servletLocaleBundle.compareTo(returnStr,"0") == 0)
          {
            gotUserID = true;
          }
        }

        if(!gotUserID)
        {
          gotError = true;
        }
      }

      if(!gotError)
      {
        //  Store the logon data for the new host in session variables
        session.setAttribute("HostName", newHostToDo);
        session.setAttribute((newHostToDo + "-UserID").toString(), userIDIn);
        session.setAttribute((newHostToDo + "-HostAddress").toString(), newHostAddress);
        session.setAttribute((newHostToDo + "-Port").toString(), String.valueOf(newPort));
        session.setAttribute((newHostToDo + "-Access").toString(), newAccess);
        session.setAttribute((newHostToDo + "-Security").toString(), String.valueOf(option));
        session.setAttribute("Company", company);

        //  Clear old images and set the image base name for the new host
        ImageMaker.deleteImages(session);
        ImageMaker.setImageBaseName(session, newHostToDo);
        ImageMaker.deleteImagesByUser(session);

        //  Store host address, user id, and port in cookies
        Cookie saveUser = new Cookie("UserIDCookie", userIDIn);
        saveUser.setPath(company + "/");
        res.addCookie(saveUser);

        Cookie saveHost = new Cookie("HostCookie", newHostAddress);
        saveHost.setPath(company + "/");
        res.addCookie(saveHost);

        Cookie savePort = new Cookie("PortCookie", newPortStr);
        savePort.setPath(company + "/");
        res.addCookie(savePort);

        String CurrentSessionId = session.getId();
        long sessionCreate = session.getCreationTime();
        String CurrentSessionDate = Long.toString(sessionCreate);

        String remAddr = req.getRemoteAddr();
        // The profile string has the form user%sessionId%creationMillis%, for example
        // "USER1%A1B2%12345%".
        String newProfileStr = userIDIn + "%" + CurrentSessionId + "%" +
                CurrentSessionDate + "%";

        CFunctions.updateUserProfile(newHostAddress, newPort, remAddr,
                newProfileStr);
      }

      // Send response
      out.println("<html><body><script>");
      out.println("var win = opener");
      out.println("if(win == null) win = window");

      // Without Dest, success goes to changehost.jsp; an error writes the invalid-logon message
      // with an OK button that closes the window.
      if(destToDo == null)
      {
        if(!gotError)
        {
          // The base URL passes through encodeURL and then jsEscape. Optional parameters are
          // appended after it, each value escaped separately.
          out.print("win.location.replace(\"" + jsEscape(res.encodeURL(company + "/jsp/changehost.jsp?HostName=" + newHostToDo)));

          if(alertName != null)
          {
            out.print("&AlertName=" + jsEscape(alertName));
          }
          if(menuType != null)
          {
            out.print("&MenuType=" + jsEscape(menuType));
          }
          if(reportType != null)
          {
            out.print("&ReportType=" + jsEscape(reportType));
          }
          out.println("\");");
        }
        else
        {
          CErrors.invalidLogonInfo(errors);
          // sessionLost is never set, so the error text is always formatted here.
          if(!sessionLost)
          {
            page = CErrors.formatError(errors[0], errors[1], "250", company);
          }
          out.println("document.writeln(\"<body bgcolor=#cccccc>\")");
          out.println("document.writeln(\"" + page.toString() + "\")");
          out.println("document.writeln(\"<br><center><form onsubmit=self.close()>" +
                  "<input type=submit value=" + okButtonLabel + ">" +
                  "</form></center></body>\")");

          gotError = true;
        }
      }
      else   // if(destToDo != null)
      {
        if(gotError == false)
        {
          // A Dest containing "jsp" is opened under /jsp/, and anything else under /servlet/.
          // linkview.jsp is refused when the access level is 2.
          if(destToDo.indexOf("jsp") != -1)
          {
            if(servletLocaleBundle.compareTo(destToDo, "linkview.jsp") == 0 && newAccessNum == 2)
            {
              CErrors.accessToLinkViewDenied(errors);
              page = CErrors.formatError(errors[0], errors[1], "250", company);
              out.println("document.writeln(\"<body bgcolor=#cccccc><br>\")");
              out.println("document.writeln(\"" + page.toString() + "\")");
              out.println("document.writeln(\"<br><center><form onsubmit=self.close()>" +
                      "<input type=submit value=" + okButtonLabel + ">" +
                      "</form></center></body>\")");
              gotError = true;
            }
            else
            {
              out.print("win.location.replace(\"" + jsEscape(res.encodeURL(company + "/jsp/" + destToDo + "?HostName=" + newHostToDo)));
              if(alertName != null)
              {
                out.print("&AlertName=" + jsEscape(alertName));
              }
              if(menuType != null)
              {
                out.print("&MenuType=" + jsEscape(menuType));
              }
              out.println("\");");
            }
          }
          else
          {
            // The servlet path carries only HostName; AlertName and MenuType are not appended.
            out.println("win.location.replace(\"" + jsEscape(res.encodeURL(company + "/servlet/" + destToDo + "?HostName=" + newHostToDo)) + "\");");
          }
        }
        else   // if(gotError == true)
        {
          if(!sessionLost)
          {
            CErrors.invalidLogonInfo(errors);
          }
          page = CErrors.formatError(errors[0], errors[1], "250", company);
          out.println("document.writeln(\"<body bgcolor=#cccccc>\")");
          out.println("document.writeln(\"" + page.toString() + "\")");
          out.println("document.writeln(\"<br><center><form onsubmit=self.close()>" +
                  "<input type=submit value=" + okButtonLabel + ">" +
                  "</form></center></body>\")");
          gotError = true;
        }
      }

      out.println("document.close()");
      // On success the popup closes after redirecting its opener. On error it stays open so the OK
      // button can be used.
      if(gotError == false)
      {
        out.println("if(opener != null) self.close()");
      }
      out.println("</script></body></html>");
      out.close();
    }
    else   // if(abort == true)
    {
      res.sendRedirect("WinReload");
    }
  }


  public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    doPost(req, res);
  }


  // Escapes a value for use inside a double-quoted JavaScript string
  private static String jsEscape(String value)
  {
    if(value == null)
    {
      return null;
    }
    StringBuffer escaped = new StringBuffer(value.length());
    for(int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      if(c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '\r' || c == '\n')
      {
        escaped.append(String.format("\\u%04x", (int)c));
      }
      else
      {
        escaped.append(c);
      }
    }
    return escaped.toString();
  }
}
