/*
 * Builds the OSPF command page for one host. doPost hands every request to doGet, which loads
 * localized strings through ServletLocaleBundle, reads the host's address, port and access entries
 * that the session holds under keys prefixed by the HostName parameter, and asks
 * CFunctions.gotUserIdNew whether to stop. When every check passes, it writes the shared command
 * menu and a form that submits an OMPROUTE OSPF command choice and its optional fields to DoMvs. A
 * setup failure redirects to Logon, and a failed host check redirects to the error page.
 */
package com.melbedex.servlets.cmd;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Localizer;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
  This servlet provides information for the OSPF command.
*/
public class Ospf extends HttpServlet implements SingleThreadModel {
   
  /**
   * Delegates to doGet, so GET and POST requests produce the same page.
   */
  public void doPost (HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {
         
  	doGet(req, res);
            
  } //doPost
   
   
  public void doGet (HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException{

    String Company = null;
    String Title = null;
    String addressPattern = null;
    
    String HostName = null;
    String HostIn = null;
    String PortIn = null;
    String Access = null;
    // This initial value is replaced by the parsed session port before gotUserIdNew uses it.
    short PortToDo = 5050;
    
    Locale locale = null;
    
    // If creating the bundle, session or writer throws NullPointerException, abort is set, nothing
    // is written, and the request ends in the Logon redirect.
    try {
      resourceTable = new Hashtable();
      servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable,
          "resources.com.melbedex.servlets.cmd.Ospf");
      session = servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter();
      Company = req.getContextPath();  
      locale = servletLocaleBundle.getLocale();
      abort = false;
    }
    catch (NullPointerException npe) {
      abort = true;
    }
    
    if (!abort) {
      // resourceTable was handed to the ServletLocaleBundle constructor, and every label, button
      // text and option caption on the page is read from it.
      Title = (String)resourceTable.get("title");
      // This locale-specific address hint is printed beside the link-state ID, advertising router
      // and area ID inputs.
      addressPattern = Localizer.getIPAddressPattern(locale);

      // This is set before the host checks, so it is recorded even when the request ends in the
      // error redirect.
      session.setAttribute("Servlet", "Ospf");
      HostName=req.getParameter("HostName");
     
      try {
        // Keys are HostName plus a suffix, e.g. "SYSA" reads "SYSA-HostAddress", "SYSA-Port" and
        // "SYSA-Access". A missing key makes getAttribute return null, toString then throws
        // NullPointerException, and abort is set.
        HostIn = session.getAttribute(HostName+"-HostAddress").toString();
        PortIn = session.getAttribute(HostName+"-Port").toString();
        // The port is held as text, so it is parsed here, e.g. "5050" becomes 5050.
        PortToDo=Short.parseShort(PortIn);
        Access = session.getAttribute(HostName+"-Access").toString();
      }
      catch (NullPointerException npe) {
        abort=true;
      }
   
      // gotUserIdNew is only called once all three host entries were found, and its result becomes
      // abort, so true leads to the error page instead of the form.
      if (!abort)
        abort = CFunctions.gotUserIdNew(HostIn,PortToDo,session,req);
      
      if (!abort){
        out.println("<HTML><HEAD><TITLE>"+Title+"</TITLE><BODY>");
  
        StringBuffer TempHTML = new StringBuffer(500);				

        // The menu is appended to TempHTML and printed before the form so that it sits at the top
        // of the page.
        Menu.setupCommands(res,session,HostName,Title,TempHTML);
	out.println(TempHTML);
        TempHTML.setLength(0);
        TempHTML=null;  
        
        StringBuffer buffer=new StringBuffer(200);
        
        out.println("<center><br><table cellspacing=0 cellpadding=0 border=0><tr>"); 

        // encodeURL keeps session tracking working when cookies are off, and the context path ties
        // the action to this web application.
        out.println("<form action="+res.encodeURL(Company+"/servlet/DoMvs")+" method=Get>");
        // HostName comes from the request, so it is escaped before going into the quoted value
        // attribute.
        out.println("<input type=hidden name=HostName value=\""+htmlEncode(HostName)+"\">");
        out.println("<input type=hidden name=DTCPIP value=Yes>");
        out.println("<td valign=\"top\"><input type=\"submit\" value=\""+
          (String)resourceTable.get("submit")+"\"></td>");
        out.println("<td width=30>&nbsp;</td>");
        // Each option value is a comma-separated command text that is submitted unchanged as
        // CmdName. The first option is preselected, and size 17 shows all seventeen options at
        // once.
        out.println("<td><select name=CmdName size=17>");
        out.println("<OPTION value=\"OMPROUTE,OSPF,LIST,ALL\" selected>"+
          (String)resourceTable.get("OSPFLISTALL"));
        out.println("<OPTION value=\"OMPROUTE,OSPF,LIST,AREAS\">"+
          (String)resourceTable.get("OSPFLISTAREAS"));
        out.println("<OPTION value=\"OMPROUTE,OSPF,LIST,INTERFACES\">"+
          (String)resourceTable.get("OSPFLISTINTERFACES"));
        out.println("<OPTION value=\"OMPROUTE,OSPF,INTERFACE\">"+
          (String)resourceTable.get("OSPFINTERFACE"));
        out.println("<OPTION value=\"OMPROUTE,OSPF,INTERFACE,NAME=\">"+
          (String)resourceTable.get("OSPFINTERFACENAME"));
        out.println("<OPTION value=\"OMPROUTE,OSPF,LIST,NBMA\">"+
          (String)resourceTable.get("OSPFLISTNBMA"));
        out.println("<OPTION value=\"OMPROUTE,OSPF,LIST,VLINKS\">"+
          (String)resourceTable.get("OSPFLISTVLINKS"));
        out.println("<OPTION value=\"OMPROUTE,OSPF,LIST,NEIGHBORS\">"+
          (String)resourceTable.get("OSPFLISTNEIGHBORS"));
        out.println("<OPTION value=\"OMPROUTE,OSPF,NEIGHBOR\">"+
          (String)resourceTable.get("OSPFNEIGHBOR"));
        out.println("<OPTION value=\"OMPROUTE,OSPF,NEIGHBOR,IPADDR=\">"+
          (String)resourceTable.get("OSPFNEIGHBORIPADDR"));
        out.println("<OPTION value=\"OMPROUTE,OSPF,DATABASE,AREAID=\">"+
          (String)resourceTable.get("OSPFDATABASEAREAID"));
        out.println("<OPTION value=\"OMPROUTE,OSPF,LSA,LSTYPE\">"+
          (String)resourceTable.get("OSPFLSALSTYPE"));
        out.println("<OPTION value=\"OMPROUTE,OSPF,DBSIZE\">"+
          (String)resourceTable.get("OSPFDBSIZE"));
        out.println("<OPTION value=\"OMPROUTE,OSPF,AREASUM\">"+
          (String)resourceTable.get("OSPFLISTAREASUM"));
        out.println("<OPTION value=\"OMPROUTE,OSPF,EXTERNAL\">"+
          (String)resourceTable.get("OSPFLISTEXTERNAL"));
        out.println("<OPTION value=\"OMPROUTE,OSPF,ROUTERS\">"+
          (String)resourceTable.get("OSPFROUTERS"));
        out.println("<OPTION value=\"OMPROUTE,OSPF,STATISTICS\">"+
          (String)resourceTable.get("OSPFSTATISTICS"));
          
        out.println("</select></td></tr>");
        out.println("<tr><td colspan=3><br><table>");
        out.println("<tr><td colspan=2><small>"+(String)resourceTable.get("ospfMsg1")+
          "</small></td></tr>");
        out.println("<tr><td width=170><small>"+(String)resourceTable.get("tcpIPJobName")+
          "</small></td>");
        out.println("<td><small><input type=text size=8 name=\"TCPJobname\"></small></td></tr>");
        out.println("<tr><td colspan=2><small>"+(String)resourceTable.get("ospfMsg2")+
          "</small></td></tr>");
        out.println("<tr><td width=170><small>"+(String)resourceTable.get("additionalParameter")+
          "</small></td>");
        out.println("<td><small><input type=text size=16 name=\"CmdParm\"></small></td></tr>");
        out.println("</table></td></tr>");
        out.println("<tr><td colspan=3><br><small><b>"+(String)resourceTable.get("ospfMsg3")+
          "</b></small></td></tr>");
        out.println("<tr><td colspan=3><br><table><tr>");
        out.println("<td><small>"+(String)resourceTable.get("linkStateType")+"</small></td>");
        // Values 1 to 5 are the numeric OSPF link-state types matching their captions: router,
        // network, summary, ASBR summary and AS external.
        out.println("<td><SELECT NAME=LinkState>");
        out.println("<OPTION value=\"1\">"+(String)resourceTable.get("router"));
        out.println("<OPTION value=\"2\">"+(String)resourceTable.get("network"));
        out.println("<OPTION value=\"3\">"+(String)resourceTable.get("ipSummary"));
        out.println("<OPTION value=\"4\">"+(String)resourceTable.get("ASBR"));
        out.println("<OPTION value=\"5\">"+(String)resourceTable.get("ASExternal"));
        out.println("</SELECT></td></tr></table></td></tr>");
        out.println("<tr><td colspan=3><br><table>");
        out.println("<tr><td width=170><small>"+(String)resourceTable.get("linkStateID")+"</small></td>");
        out.println("<td><small><input type=text size=16 name=\"LsID\"></small></td>");
        out.println("<td width=50>&nbsp;</td>");
        out.println("<td><small>"+(String)resourceTable.get("formatPattern")+"&nbsp;"+
           addressPattern+"</small></td></tr>");
        out.println("<tr><td width=170><small>"+(String)resourceTable.get("advertisingRouter")+"</small></td>");
        out.println("<td><small><input type=text size=16 name=\"adRouter\"></small></td>");
        out.println("<td width=50>&nbsp;</td>");
        out.println("<td><small>"+(String)resourceTable.get("formatPattern")+"&nbsp;"+
           addressPattern+"</small></td></tr>");
        out.println("<tr><td width=170><small>"+(String)resourceTable.get("areaID")+"</small></td>");
        out.println("<td><small><input type=text size=16 name=\"Area\"></small></td>");
        out.println("<td width=50>&nbsp;</td>");
        out.println("<td><small>"+(String)resourceTable.get("formatPattern")+"&nbsp;"+
           addressPattern+"</small></td></tr></table>");

        
        out.println("</td></form></tr></table></center>");  
        out.println("</body></html>");
        
        // Closing the writer ends the response body.
        out.close();
        
// To assist GC		

        buffer.setLength(0);
        buffer=null;
        Company=null;
        HostIn=null;
        HostName=null;
        PortIn = null;
        Access = null;
      }
      else {
        // Code -5 is sent both for a missing host entry and for a true result from gotUserIdNew,
        // and the context path is passed to CFunctions.filterURL with it.
        res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName="+HostName+
          "&ErrCode="+(-5),Company));
      }
    }
    else {
      // This relative redirect resolves against the request URL, e.g. /ctx/servlet/Ospf leads to
      // /ctx/servlet/Logon.
      res.sendRedirect("Logon");
    }
  } //doGet
   
   
// Declarations

  private ServletLocaleBundle servletLocaleBundle;
  /**
   * Request state lives in instance fields. SingleThreadModel makes the container run one request
   * at a time on an instance, and doGet reassigns these fields before using them.
   */
  private Hashtable resourceTable;
  private HttpSession session;
  private PrintWriter out;
  /**
   * abort decides the outcome: the Logon redirect, the error-page redirect or the rendered form.
   */
  private boolean abort;

  /**
   * Replaces the five HTML-special characters with entities, e.g. a"b<c becomes a&quot;b&lt;c, and
   * passes every other character through. The extra 16 only sizes the buffer at the start, since
   * StringBuffer grows as needed.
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
