/*
 * Writes a script page that opens a popup chosen by the WinName parameter and then closes itself.
 * "SnmpWin" opens the URL parameter under the context path with HostName, "HelpWin" opens the main
 * help page at the CSHelpPage context anchor, and any other value opens nothing. If setup throws
 * NullPointerException, the request redirects to WinReload instead. doPost delegates to doGet.
 */
package com.melbedex.servlets;

import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Redirect extends HttpServlet implements SingleThreadModel
{
  private ServletLocaleBundle servletLocaleBundle;
  private Hashtable resourceTable;
  private PrintWriter out;
  private HttpSession session;
  private boolean abort;



  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    doGet(req, res);
  }


  public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    String company = null;

    try
    {
      resourceTable = new Hashtable();
      servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, "");
      out = servletLocaleBundle.getPrintWriter();
      session = servletLocaleBundle.getSession();
      company = req.getContextPath();
      abort = false;
    }
    catch(NullPointerException npe)
    {
      abort = true;
    }


    if(!abort)
    {
      String pageToOpen = req.getParameter("URL");
      // With an empty context path, tabs, CR and LF are removed, and any run of leading slashes or
      // backslashes becomes a single "/"; for example "//x/a.jsp" becomes "/x/a.jsp". With a
      // non-empty context path, the value is used as given apart from jsEscape.
      if(pageToOpen != null && "".equals(company))
      {
        pageToOpen = "/" + pageToOpen.replaceAll("[\\t\\r\\n]", "").replaceAll("^[/\\\\]+", "");
      }
      String hostName = req.getParameter("HostName");
      String winName = req.getParameter("WinName");
      String hsSessionId = req.getParameter("SessionId");
      if( (hsSessionId != null) && (servletLocaleBundle.compareTo(hsSessionId, "yes") == 0) )
      {
        hsSessionId = session.getId();
      }
      String csHelpPage = req.getParameter("CSHelpPage");

      out.println("<HTML><BODY>");

      out.println("<script>");
      if(servletLocaleBundle.compareTo(winName, "SnmpWin") == 0)
      {
        out.println("SnmpWin = window.open(\"" + company + jsEscape(pageToOpen) + "?HostName=" + jsEscape(hostName) + "\", \"SnmpWin\", \"toolbar=yes,menubar=no,status=yes,scrollbars=yes,resizable,height=500,width=800\")");
        out.println("SnmpWin.focus()");
      }
      else if(servletLocaleBundle.compareTo(winName, "HelpWin") == 0)
      {
        // counter is set to 0 just before the test, so the block always runs: a window named
        // "logon" is opened or reused and then closed before the help window opens.
        out.println("var counter = 0");
        out.println("var strContextPage = \"" + company + "/webhelp/" + Menu.strMainHelpPage + "#context=" + jsEscape(csHelpPage) + "\"");
        out.println("if(counter == 0)");
        out.println("{");
        out.println("helpWindow = window.open(\"\", \"logon\", \"location=no,toolbar=yes,menubar=no,status=no,scrollbars=yes,resizable=yes,top=4,left=25,width=750,height=520\")");
        out.println("helpWindow.close()");
        out.println("counter = 1");
        out.println("}");
        out.println("helpWindow = window.open(strContextPage, \"WebHelp\", \"location=no,toolbar=yes,menubar=no,status=no,scrollbars=yes,resizable=yes,top=4,left=25,width=750,height=520\")");
        out.println("helpWindow.focus()");
      }

      // Runs for every WinName, so this page always closes after any popup is opened.
      out.println("self.close()");
      out.println("</script>");

      out.println("</BODY></HTML>");
      out.close();
    }
    else
    {
      res.sendRedirect("WinReload");
    }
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
