/*
 * Shows the form for the default stack-view options, which posts to DoStackOptions. Before the
 * form is built, the values DoStackOptions saved under "2.2.Options" are decoded to preselect the
 * radio buttons, the checkbox and the interval. When nothing is stored, the defaults are refresh
 * 0, auto refresh off and InUse. A setup failure redirects to WinReload, and a failure while
 * reading options redirects to parentwinreload.jsp.
 */
package com.melbedex.servlets.stackview;

import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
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
 * Display a form to set the default stack view options.
 */

public class ShowStackOptions extends HttpServlet implements SingleThreadModel
{

    private ServletLocaleBundle servletLocaleBundle;
    private Hashtable resourceTable;
    private HttpSession session;
    private PrintWriter out;
    private boolean abort;

    /**
     * Process the HTTP Post request.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
	doGet(req, res);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {

	String company = null;
	String configureToDo;

	try
	{
	    resourceTable = new Hashtable();
	    String[] propsFiles = {"resources.com.melbedex.servlets.stackview.ShowStackOptions",
				   "resources.com.melbedex.servlets.graph.Options",
				   "resources.com.melbedex.servlets.BaseOptions"};
	    servletLocaleBundle = new ServletLocaleBundle (res, req, resourceTable, propsFiles);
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
	    String title = (String)resourceTable.get("title");
	    String refreshToDo = "0";
	    String autoRefreshToDo = "off";
	    configureToDo = "InUse";

	    String BaseOptions = null;
	    try
	    {
		// A null result means no options are stored, and the defaults set above remain.
		BaseOptions = GFunctions.getGraphOption("2.2.Options",session,"" ,false );
		if ( BaseOptions != null )
		{
		    // A non-empty result from decodeGraphCookie replaces the default. RefreshTime is read
		    // only when AutoRefresh was found, so
		    // "AutoRefresh=on%RefreshTime=60%Configure=Defined%" gives on, 60 and Defined.
		    String tmp = GFunctions.decodeGraphCookie("AutoRefresh=",BaseOptions);
		    if ( tmp.length() > 0 )
		    {
			autoRefreshToDo = tmp;
			tmp = GFunctions.decodeGraphCookie("RefreshTime=",BaseOptions);
			if ( tmp.length() > 0 )
			    refreshToDo = tmp;
		    } // AutoRefresh

		    // Configure is decoded whether or not AutoRefresh was present.
		    tmp = GFunctions.decodeGraphCookie("Configure=",BaseOptions);
		    if ( tmp.length() > 0 )
			configureToDo = tmp;

		} // if base
	    }
	    catch (NullPointerException npe)
	    {
		abort = true;
	    }

	    if (!abort)
	    {
	      out.println("<HTML><HEAD><TITLE>" );
	      out.println(title );
	      out.println("</TITLE>" );
	      out.println("<BODY>" );

	      out.println("<form action=" + res.encodeURL(company + "/servlet/DoStackOptions") + " method=POST>");
	      out.println("<font size=6>" + (String)resourceTable.get("baseOptions") + "</font><br><br>");
	      out.println("<font size=2>" + (String)resourceTable.get("msg1") + "<br><br>");
	      out.println((String)resourceTable.get("msg2") + "<br><br>");
	      out.println((String)resourceTable.get("msg3") + "</font><br><br>");
	      out.println("<font size=2<b>" + (String)resourceTable.get("whichPorts") + "</b><br>");
	      // Each radio is marked checked only on a match, so a stored Configure value that is
	      // neither Defined nor InUse leaves both unchecked.
	      out.println("<input type=radio name=Configure value=\"Defined\"");
	      if (servletLocaleBundle.compareTo(configureToDo,"Defined") == 0)
		  out.println("checked");
	      out.println(">" + (String)resourceTable.get("predefinedAddrSpaces") + "<br>");
	      out.println("<input type=radio name=Configure value=\"InUse\"");
	      if (servletLocaleBundle.compareTo(configureToDo ,"InUse") == 0)
		  out.println("checked");
	      out.println(">" + (String)resourceTable.get("portsInUse") + "<br><br>");
	      out.println("<b>" + (String)resourceTable.get("setParams") + "</b><br>");

	      // The checkbox is posted only when checked; DoStackOptions treats its absence as "off".
	      out.println( (String)resourceTable.get("autoRefresh") + "&nbsp;" +
	                   "<INPUT Type=checkbox name=AutoRefresh " );
	      if ( servletLocaleBundle.compareTo(autoRefreshToDo, "on") == 0 )
	      {
		  out.println( "checked" );
	      }
	      out.println( "><br>");
	      out.println( (String)resourceTable.get("refreshInterval") + "&nbsp;" );
	      out.println( "<input type=text size=4 name=Refresh value=");
	      out.println(refreshToDo + "></font><br><br>");
	      out.println( "<table><tr>" );
	      // The save button closes the first form, and cancel sits in its own form aimed at
	      // winclose.jsp, because forms cannot nest.
	      out.println( "<td valign=top><input type=\"submit\" value=\"" +
			    (String)resourceTable.get("saveAsDefault") + "\">") ;
	      out.println( "</form></td>" );
	      out.println("<td valign=top><form action=" + res.encodeURL(company + "/jsp/winclose.jsp") + ">");
	      out.println("<input type=\"submit\" value=\"" + (String)resourceTable.get("cancel") + "\">");
	      out.println("</form></td></tr></table>");

	      out.println("</body></html>");
	      out.close();
	 }
	 else
	     res.sendRedirect(CFunctions.filterURL("/jsp/parentwinreload.jsp", company));
     }
     else
	 res.sendRedirect("WinReload");

   } //doGet()
}
