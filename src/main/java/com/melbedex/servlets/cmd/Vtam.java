/*
 * Renders the VTAM command dialog for one host, whether the request arrives by GET or by POST.
 * doGet loads the page strings into resourceTable and reads the host's address, port and access
 * level from session attributes. It then sets up a user id through CFunctions.gotUserIdNew and
 * writes the page: the standard menu, a command list, node name and parameter fields, and a form
 * that submits to DoVtam. The abort flag carries failure from stage to stage: a setup failure
 * redirects to Logon, and a host or logon failure redirects to the error page.
 */
package com.melbedex.servlets.cmd;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.ServletLocaleBundle;

import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;

//-----------------------------------------------------------------------------
//  Vtam - this servlet displays the Vtam dialog.
//        
//-----------------------------------------------------------------------------
//
public class Vtam extends HttpServlet implements SingleThreadModel
{
    /**
     * These fields hold per-request state, and each doGet call sets them again before use; the
     * class implements SingleThreadModel, under which the container gives an instance one request
     * at a time.
     */
    private ServletLocaleBundle servletLocaleBundle;
    private java.util.Hashtable resourceTable;
    private javax.servlet.http.HttpSession session;
    private java.io.PrintWriter out;
    /**
     * Set when a stage fails; later stages run only while it is false, and its value picks the
     * redirect target.
     */
    private boolean abort;

    //---------------------------------------------------------------------------
    // doPost location used when POST request received from HTTP
    //---------------------------------------------------------------------------
    public void doPost( javax.servlet.http.HttpServletRequest  req,
                        javax.servlet.http.HttpServletResponse res)
                       throws javax.servlet.ServletException, java.io.IOException
    {
        doGet(req,res);
    }

    //-----------------------------------------------------------------------------
    //  doGet - output the initial html form
    //-----------------------------------------------------------------------------
    public void doGet(  javax.servlet.http.HttpServletRequest  req,
                        javax.servlet.http.HttpServletResponse res)
                       throws javax.servlet.ServletException, java.io.IOException
    {

        String company     = null;
        String title       = null;
        String cmdName     = null;
        String hostName    = null;
        String HostIn      = null;
        String PortIn      = null;
        String Access      = null; 
        short  PortToDo = 5050;

        try
        {
            resourceTable    = new java.util.Hashtable();
            // The bundle fills resourceTable with the localized title, labels and messages and
            // supplies the session and writer; a NullPointerException anywhere in this block sends
            // the request to Logon.
            servletLocaleBundle = new ServletLocaleBundle( res, req, resourceTable, "resources.com.melbedex.servlets.cmd.Vtam" );

            session = servletLocaleBundle.getSession();
            out     = servletLocaleBundle.getPrintWriter();

            // The context path, used as the prefix for every servlet and JSP link the page builds.
            company = req.getContextPath();

            // No error loading bundles

            abort = false;
        }
        catch(NullPointerException npe)
        {
            abort  = true;
        }

        if ( !abort )
        {
            // fetch page title from attributes and other parms we need

            title       = (String) resourceTable.get( "title" );
            hostName    = req.getParameter("HostName");
            // CmdName is absent on a first visit and present when the page reloads itself; null
            // selects D Net as the default option further down.
            if ( req.getParameter("CmdName") != null )
            {
               cmdName  = req.getParameter("CmdName").toString();
            }

            // Set attribute back to Vtam in case we need to rerun to change the command
            // lists

            session.setAttribute("Servlet","Vtam");

            // get host address, port and access level from the session attributes
            // stored for this host

            try
            {
               // Host details are stored per host under keys built from the host name, so host
               // SYS1 uses SYS1-HostAddress, SYS1-Port and SYS1-Access; if any of them is missing,
               // toString on null throws and the request goes to the error page.
               HostIn       = session.getAttribute(hostName + "-HostAddress").toString();
               PortIn       = session.getAttribute(hostName+"-Port").toString();
               PortToDo     = Short.parseShort(PortIn);
               Access       = session.getAttribute(hostName+"-Access").toString(); 
            }
            catch(NullPointerException npe)
            {
               abort = true;
            }

            // if we are not logged on, attempt to logon
            if (!abort)
               abort = CFunctions.gotUserIdNew(HostIn,PortToDo,session,req);
            if (!abort)
            {
               out.println("<html><head>"+"<title>"+title+"</title><script>");

               // encode url for Report command dropdowns onchange

               String url = res.encodeURL(company + "/servlet/Vtam?HostName="+java.net.URLEncoder.encode(hostName, "UTF-8"));

		// output javascript reload function

               out.println("function reload(){");
               // The last chosen command is written as a quoted script literal, with backslashes
               // and double quotes escaped and '<' written as \x3c so the value cannot close the
               // script element; with no command, the literal null is written instead.
               if (cmdName != null)
					out.println("var prevRepName = "+'"'+cmdName.replace("\\","\\\\").replace("\"","\\\"").replace("<","\\x3c")+'"');
               else
                  out.println("var prevRepName = " + cmdName);
		         out.println("var list = document.cmdForm.CmdName");
		         out.println("var cmdName = list.options[list.selectedIndex].value");

	            // Reload when switching between a d net,trl and any other command

               out.println("if(prevRepName == null)");
               out.println("{");
               out.println("if(cmdName.indexOf('D Net,Trl -') != -1)");
               out.println("{");
               out.println("location.replace("+'"'+url+
                               "&CmdName="+'"'+" + escape(cmdName)"+")");
               out.println("}");
               out.println("}");
               out.println("else");
               out.println("{");
               out.println("if(prevRepName.indexOf('D Net,Trl -') != -1)");
               out.println("{");
               out.println("if(cmdName.indexOf('D Net,Trl -') == -1)");
               out.println("location.replace("+'"'+url+
                               "&CmdName="+'"'+" + escape(cmdName)"+")");
               out.println("}");
               out.println("else if(prevRepName.indexOf('D Net,Trl -') == -1)");
               out.println("{");
               out.println("if(cmdName.indexOf('D Net,Trl -') != -1)");
               out.println("location.replace("+'"'+url+
                               "&CmdName="+'"'+" + escape(cmdName)"+")");
               out.println("}");
               out.println("}");
	            out.println("}");
     	         out.println("</script></head><body>");
               
               // output standard menu at top of page

               StringBuffer menu = new StringBuffer(500); 

               // Fills the buffer with the standard menu markup for this host; the buffer is
               // printed and then dropped.
               Menu.setupCommands(res,session,hostName,title,menu);
               out.println(menu);
               menu.setLength(0);
               menu = null;

               // Setup centered table 

               StringBuffer page = new StringBuffer(200);
               out.println("<center><br><table cellspacing=0 cellpadding=0 border=0><tr>");

               // setup and output form

               out.println("<form action="+res.encodeURL(company+"/servlet/DoVtam")+" method=Get name=\"cmdForm\">");
               // The host name goes inside a quoted attribute value, so it is HTML-escaped first.
               out.println("<input type=hidden name=HostName value=\""+htmlEscape(hostName)+"\">");

               out.println("<td rowspan=5 valign=\"top\"><b><input type=\"submit\" Value=\""+(String) resourceTable.get( "submit" )+"\"></td>");
               
               out.println("<td rowspan=5 width=30>&nbsp;</td>");
               out.println("<td><table><tr>");

	       // Setup command select list


	       // if access allows vtam commands adjust size since we have 3 more options

               int j = 3;
               // Access levels 1, 2 and 3 get only the three display commands. Any other number
               // adds three commands that change resources, and the list grows from 3 to 6 rows;
               // for example, Access "4" gives j = 6.
               int accessNum = Integer.parseInt(Access);
               if (accessNum != 1 && accessNum != 3 && accessNum != 2)
                  j = 6;
               
               out.println("<td><select name=CmdName size="+j+" onchange=\"reload()\">");

               out.print("<option value=\"D Net - Display resource\"");
               // Options are preselected by matching the start of the returned CmdName against
               // each option's prefix.
               if (cmdName == null || cmdName.indexOf("D Net - ") == 0)
		  out.print(" selected");
               out.println(">"+ (String) resourceTable.get( "dNet" ));

               out.print("<option value=\"D Net,Trl - Display resource\"");
               if (cmdName != null && cmdName.indexOf("D Net,Trl - ") == 0)
                 out.print(" selected");
               out.println(">"+ (String) resourceTable.get( "dNetTrl" ));

               out.print("<option value=\"D Net,Trl,Trle - Display resource\"");
               if (cmdName != null && cmdName.indexOf("D Net,Trl,Trle - ") == 0)
                 out.print(" selected");
               out.println(">"+ (String) resourceTable.get( "dNetTrlTrle" ));

               // This uses the same access test as the row count, so the number of options always
               // matches the list size.
               if (accessNum != 1 && accessNum != 3 && accessNum != 2)
               {
                  out.print("<option value=\"V Net,Inact - Inactivate resource\"");
                  if (cmdName != null && cmdName.indexOf("V Net,Inact") == 0)
                     out.print(" selected");
                  out.println(">"+ (String) resourceTable.get( "vNetInact" ));

                  out.print("<option value=\"V Net,Act - Activate resource\"");
                  if (cmdName != null && cmdName.indexOf("V Net,Act") == 0)
                     out.print(" selected");
                  out.println(">"+ (String) resourceTable.get( "vNetAct" ));

                  out.print("<option value=\"F Net - Modify resource\"");
                  if (cmdName != null && cmdName.indexOf("F Net") == 0)
                     out.print(" selected");
                  out.println(">"+ (String) resourceTable.get( "fNet" ));
               }

               out.println("</select></td>"); /* end command select list */

               // some spacing then the Nodename and optional extra vtam parms

               out.println("<td width=50>&nbsp;</td>");
               out.println("<td valign=\"top\"><table><tr>");
               out.println("<td><small><b>"+(String) resourceTable.get( "nodename")+"</b></td>");
               out.println("<td width=15>&nbsp;</td>");
               out.println("<td valign=\"top\"><input type=text size=20 name=\"Nodename\"></small></td>");
               out.println("<td width=10>&nbsp;</td>");

               // If not d net,trl show the "required" message

               if (cmdName != null && cmdName.indexOf("D Net,Trl - ") != -1)
                  out.println("<td>&nbsp;</td>");
               else
                  out.println("<td><font color=\"#ff0000\"><small><small>"+
                             resourceTable.get( "required" ).toString()+"</small></small></font></td>");
               out.println("</tr><tr>");
               
               // If access settings allow vtam commands then output the section for optional vtam parms

               if (accessNum != 1 && accessNum != 3 && accessNum != 2)
               {
                  out.println("<td><small><b>"+(String) resourceTable.get( "additionalParametersForFNet" )+"</b></small></td>");
                  out.println("<td width=50>&nbsp;</td>");
                  out.println("<td><small><input type=text size=16 name=\"FNetParms\"></small></td>");
               }
               else
                  out.println("<tr><td colspan=3>&nbsp;</td>");
                             
               out.println("</tr></table></td></tr>");
   
               out.println("</table></td></tr>");
               out.println("<tr><td colspan=3><br><hr size=4></td></tr>");

               // Setup instructions section

               out.println("<tr><td colspan=3><br><small>"+(String) resourceTable.get( "vtamInstruc2" )+"</small></td></tr>");

               // Standalone command box

               out.println("<tr><td colspan=3><br><small><b>"+(String) resourceTable.get( "standAloneCommand" )+
                           "&nbsp;</b><input type=text size=64 name=\"Standalone\">"+
                           " "+(String) resourceTable.get( "standAloneCommandComment" )+"</small></td></tr>");

               // end the form and page

               out.println("</form></table></center>");
               out.println("</body></html>");
               out.close();
               page.setLength(0);
               page = null;

               company = null;
               hostName = null;
               HostIn = null;
               PortIn = null;
               Access = null;
            }
            else
            {
               // A host lookup or logon failure redirects to the error page with the host name and
               // error code -5; CFunctions.filterURL builds the link from the path and the context
               // path.
               res.sendRedirect(CFunctions.filterURL("/jsp/reporterror.jsp?HostName=" + hostName + "&ErrCode=" + (-5),company));
            }
        }
        else
        {
            res.sendRedirect("Logon");
        }
    }

    /**
     * Escapes the five markup characters; ampersand goes first so the entities added afterwards
     * are not escaped again. For example, a"b<c becomes a&quot;b&lt;c.
     */
    private static String htmlEscape(String s)
    {
        return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;")
                .replace("\"","&quot;").replace("'","&#39;");
    }
}
