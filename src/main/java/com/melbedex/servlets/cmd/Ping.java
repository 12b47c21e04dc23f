/*
 * Builds the ping page for one host. doPost hands every request to doGet, which loads localized
 * strings, checks the host entries kept in the session under the HostName parameter, and asks
 * CFunctions.gotUserIdNew whether to stop. When all checks pass, it prints the command menu and a
 * form that submits a ping mode, a target name or address and three prefilled settings to DoPing.
 * A setup failure redirects to Logon, and a failed host check redirects to the error page with
 * code -5.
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
This servlet allows a user to issue a ping to a host.
 */

public class Ping extends HttpServlet implements SingleThreadModel {

  /**
   * GET and POST requests get the same page.
   */
  public void doPost (HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {
         
      doGet(req, res);
            
  } //doPost
   
   
  public void doGet (HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException{

    String Company = null;
    String Title = null;
    
    String HostName = null;
    String HostIn = null;
    String PortIn = null;
    String Access = null;
    short PortToDo = 5050;
    
    // A NullPointerException while building the bundle, session or writer sets abort, which leads
    // to the Logon redirect.
    try {
      resourceTable = new Hashtable();
      servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable,
          "resources.com.melbedex.servlets.cmd.Ping");
      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();
      Company = req.getContextPath();  
      abort = false;
    }
    catch (NullPointerException npe) {
      abort = true;
    }
    
    if (!abort) {
      Title = (String)resourceTable.get("title");

      HostName=req.getParameter("HostName");
  
      // The session is marked before the host checks run, so this is stored even for requests that
      // end on the error page.
      session.setAttribute("Servlet", "Ping");
      
      try {
        // A missing "-HostAddress", "-Port" or "-Access" entry makes getAttribute return null, and
        // the NullPointerException from toString sets abort.
        HostIn = session.getAttribute(HostName+"-HostAddress").toString();
        PortIn = session.getAttribute(HostName+"-Port").toString();
        PortToDo=Short.parseShort(PortIn);
        Access = session.getAttribute(HostName+"-Access").toString();
      }
      catch (NullPointerException npe) {
        abort=true;
      }
   
      // A true result from gotUserIdNew is treated as failure.
      if (!abort)
        abort = CFunctions.gotUserIdNew(HostIn,PortToDo,session,req);
      
      if (!abort){
        out.println("<HTML><HEAD><TITLE>"+Title+"</TITLE><BODY>");
  
        StringBuffer TempHTML = new StringBuffer(500);				

        // The menu is built into TempHTML and printed first so it appears above the form.
        Menu.setupCommands(res,session,HostName,Title,TempHTML);
	out.println(TempHTML);
        TempHTML.setLength(0);
        TempHTML=null;  
        
        StringBuffer buffer=new StringBuffer();
        
        // encodeURL keeps session tracking working without cookies, and the escaped hidden
        // HostName tells DoPing which host the form belongs to.
        out.println("<form action="+res.encodeURL(Company+"/servlet/DoPing")+" method=Get>");
        out.println("<input type=hidden name=HostName value=\""+htmlEncode(HostName)+"\">");
  
        out.println("<center><br><table cellspacing=0 cellpadding=0 border=0>");  
        out.println("<tr><td valign=\"top\"><INPUT TYPE=\"submit\" Value=\""+(String)resourceTable.get("submit")+
          "\"></td>");
        out.println("<td width=30>&nbsp;</td>");
        
        out.println("<td valign=\"top\"><table cellspacing=0 cellpadding=0 border=0><tr>");
        // All three modes are visible at once with the first preselected, and the option value
        // text is what DoPing receives as CmdName.
        out.println("<td valign=\"top\"><select NAME=CmdName size=3>");
        out.println("<OPTION value=\"Ping - Use defaults\"  selected>"+(String)resourceTable.get("pingUseDefaults"));
        out.println("<OPTION value=\"Ping - Change defaults\">"+(String)resourceTable.get("pingChangeDefaults"));
        out.println("<OPTION value=\"Ping - Loopback\">"+(String)resourceTable.get("pingLoopback")+"</select></td>");
        out.println("<td width=50>&nbsp;</td>");
        out.println("<td valign=\"top\"><small>"+(String)resourceTable.get("nameIPAddress")+"<small></td>");
        out.println("<td valign=\"top\"><input type=text size=16 name=\"PingAddress\"></small></td>");
        out.println("</tr></table></td></tr>");

        out.println("<tr><td colspan=3><br><small><b>"+(String)resourceTable.get("pingMsg")+"</b></small></tr>");
        out.println("<tr><td valign=\"top\" colspan=3><br><table cellspacing=5 cellpadding=0 border=0>");
        out.println("<tr><td><small>"+(String)resourceTable.get("numberOfBytesToSend")+"</td>");
        out.println("<td width=50>&nbsp;</td>");
        // BytesToSend, TimesToSend and Timeout start at 256, 1 and 10, and these text fields are
        // submitted with every mode.
        out.println("<td><input type=text size=5 name=\"BytesToSend\" value=256></small></td></tr>");
  
        out.println("<tr><td><small>"+(String)resourceTable.get("numberOfTimesToSend")+"</small></td>");
        out.println("<td width=50>&nbsp;</td>");
  
        out.println("<td><input type=text size=3 name=\"TimesToSend\" value=1></small></td></tr>");
        
        out.println("<tr><td><small>"+(String)resourceTable.get("timeout")+"</small></td>");
        out.println("<td width=50>&nbsp;</td>");
        out.println("<td><input type=text size=3 name=\"Timeout\" value=10></small></td>");
        out.println("</tr>");
        
        out.println("</table></td></form></tr></table></center>");
        out.println("</body></html>");
        
        // Closing the writer completes the response.
        out.close();
      }
      else {
        // Code -5 covers both a missing host entry and a true result from gotUserIdNew.
        res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName="+HostName+
          "&ErrCode="+(-5),Company));
      }
    }
    else {
      res.sendRedirect("Logon");
    }
  } //doGet

// Declarations

  private ServletLocaleBundle servletLocaleBundle;
  /**
   * Request state lives in instance fields that doGet reassigns before use, and SingleThreadModel
   * keeps one request at a time on an instance.
   */
  private Hashtable resourceTable;
  private HttpSession session;
  private PrintWriter out;
  private boolean abort;

  /**
   * Escapes &, <, >, " and ' as entities so HostName can sit inside a quoted attribute, e.g. x'y
   * becomes x&#39;y.
   */
  private static String htmlEncode(String s) {
    StringBuffer sb = new StringBuffer(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

} //class
