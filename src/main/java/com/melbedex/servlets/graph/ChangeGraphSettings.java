/*
 * Saves the graph options held in the session, then writes an HTML result page whose Done button
 * submits to a reload page. PermanentSave "2" saves them once as a general setting; PermanentSave
 * "1" saves them for each selected report name. doPost loads two resource bundles through
 * ServletLocaleBundle, which also supplies the session and writer, and GET requests run the same
 * code. The options come from the "GraphOptions" session attribute, which is removed once the page
 * is written. Display names come from the "ShowOptions.localGraphNames" table, which is then
 * cleared. If bundle setup throws NullPointerException, the client is redirected to WinReload.
 */
package com.melbedex.servlets.graph;

import com.melbedex.util.GFunctions;
import com.melbedex.util.ServletLocaleBundle;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;

/**
 * Per-request state lives in instance fields that doPost overwrites at the start of each call.
 */
public class ChangeGraphSettings extends HttpServlet implements SingleThreadModel
{
   private ServletLocaleBundle servletLocaleBundle;
   private java.util.Hashtable resourceTable;
   private javax.servlet.http.HttpSession session;
   private java.io.PrintWriter out;
   /**
    * Set when bundle setup failed; it chooses between writing the page and redirecting.
    */
   private boolean abort;

   //-----------------------------------------------------------------------------
   //    doGet
   //-----------------------------------------------------------------------------
   public void doGet( javax.servlet.http.HttpServletRequest req,
                      javax.servlet.http.HttpServletResponse res)
                     throws java.io.IOException, javax.servlet.ServletException
   {
      // GET and POST share one code path.
      doPost(req,res);
   }

   public void doPost(  javax.servlet.http.HttpServletRequest  req,
                        javax.servlet.http.HttpServletResponse res)
                        throws javax.servlet.ServletException, java.io.IOException
   {

  String company = null;

   try
   {
      resourceTable    = new java.util.Hashtable();

      String[] propsFiles = new String[2];

      propsFiles[0] = "resources.com.melbedex.servlets.graph.ChangeGraphSetting";
      propsFiles[1] = "resources.com.melbedex.servlets.graph.Options";

      // Later lookups such as title, msg, msg2 and done are read from resourceTable after this
      // call.
      servletLocaleBundle = new ServletLocaleBundle( res, req, resourceTable, propsFiles );

      session = servletLocaleBundle.getSession();
      out     = servletLocaleBundle.getPrintWriter();

      // The context path prefixes the error image and form URLs.
      company = req.getContextPath();

      // no error loading bundles

      abort = false;
   }
   catch(NullPointerException npe)
   {
      // A NullPointerException during setup leads to the WinReload redirect instead of a page.
      abort  = true;
   }

   if ( !abort )
   {
      String   title       = (String) resourceTable.get( "title" );
      String   GraphOptions = "";
      String reportType = null;
      // Holds at most 100 selected report names; numReports counts how many are filled.
      String[]  Reports    = new String[100];
      int   numReports  = 0;
      String[] Errors   = new String[2];
      boolean gotError  = false;
      String PermanentSave = "0";
      // the graph names of the user's options window (ShowOptions)
      Hashtable localGraphNames = (Hashtable) session.getAttribute("ShowOptions.localGraphNames");

      // get graph options from session attribute

      GraphOptions = (String) session.getAttribute( "GraphOptions");

      out.println("<HTML><HEAD><TITLE>" + title +  "</TITLE>");
      out.println("<BODY>");

      // assign parameters to temp vars

      Enumeration values = req.getParameterNames();
      while ( values.hasMoreElements() )
      {
         String name = (String) values.nextElement();
         if ( servletLocaleBundle.compareTo(name,"ReportName") == 0)
         {
            boolean gotIt = false;
            short t = 0;
            // Copies values by index until an access throws. For example, three values fill
            // Reports[0..2], the fourth access fails and numReports becomes 3; at 100 values the
            // array store itself throws.
            while (!gotIt)
               {
                  try
                  {
                     Reports[t] = req.getParameterValues(name)[t];
                     t++;
                  }
                  catch(Exception e)
                  {
                     gotIt = true;
                  }
               }
            numReports = t;

         }

         // Only the first value of PermanentSave and Report is used.
         if ( servletLocaleBundle.compareTo(name,"PermanentSave") == 0)
            PermanentSave = req.getParameterValues(name)[0];

         if ( servletLocaleBundle.compareTo(name,"Report") == 0)
            reportType = req.getParameterValues(name)[0];
      }

      // Attempt to save option(s)

      StringBuffer newPage = new StringBuffer();
      // Mode "2" saves once under a blank name with the flag true; mode "1" saves per report with
      // the flag false.
      if ( servletLocaleBundle.compareTo(PermanentSave,"2") == 0)
         gotError = GFunctions.saveGraphOption(" ",session,true,GraphOptions,newPage);
      if ( servletLocaleBundle.compareTo(PermanentSave,"1") == 0 )
         for (int t=0;t < numReports;t++)
         {
            // The save call comes before the OR, so it runs for every report, and one failure
            // keeps gotError true.
            gotError = GFunctions.saveGraphOption(Reports[t],session,false,GraphOptions,newPage) || gotError;
            // Also caches the options in the session under each report's name.
            session.setAttribute(Reports[t],GraphOptions);
         }

      // newPage carries the text the save calls produced, shown after the error icon.
      if ( gotError )
         out.println("<table cellspacing=0 cellpadding=3 width=592 border=0><tr><td><table cellspacing=0 cellpadding=3 border=0><tr>"
            + "<td width=20><img src=" + company + "/images/error.gif border=0></td>" + newPage);
      else if ( servletLocaleBundle.compareTo(PermanentSave,"1") == 0 )
      {
         out.println("<big><big>"+(String) resourceTable.get( "permanentSaveComplete" )+"</big></big><br>");
         out.println("<br><small>"+(String)resourceTable.get("msg")+"<br>");
         for (int t=0;t < numReports;t++)
         {
            String name=Reports[t].substring(4,Reports[t].length());
            // Lists each saved report by its display name from the options window's table.
            out.println("<br><b>"+localGraphNames.get(Reports[t])+"</b>");
         }
         out.println("</small>");
      }
      // The "1" and "2" messages exclude each other because PermanentSave holds a single value.
      if (!gotError && PermanentSave.compareTo("2") == 0)
      {
         out.println("<big><big>"+(String) resourceTable.get( "permanentSaveComplete" )+"</big></big><br>");
         out.println("<br><small>"+(String) resourceTable.get( "msg2" )+"</small>");
      }

      // Output final html

      // if snmpAsCaller is set then set the answer to the snmp reload page, otherwise
      // to the standard reload page

      if (servletLocaleBundle.compareTo((String) localGraphNames.get("snmpAsCaller"),"true") == 0)
         out.print("<form action="+res.encodeURL(company + "/jsp/snmp/parentwinreload.jsp") + ">");
      else
         out.println("<form action="+res.encodeURL(company + "/jsp/parentwinreload.jsp") + ">");

      // clear this hashtable

      localGraphNames.clear();

      out.println("<input type=\"submit\" value=\""+(String) resourceTable.get( "done" )+"\">");
      out.println("</form>");
      out.println("</body></html>");
      out.close();
      // The pending options are consumed, so the next save needs them set again.
      session.removeAttribute("GraphOptions");
   }
   else
	  res.sendRedirect("WinReload");
   }
}
