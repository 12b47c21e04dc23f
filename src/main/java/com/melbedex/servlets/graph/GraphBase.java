/*
 * Builds the base graph options form for a set of selected reports. doGet, also reached from
 * doPost, loads two resource bundles and decodes the session's GraphOptions string into chart
 * type, dimension, height and width. It reads the ReportName and Report parameters, prints the
 * header that SetupHome.doLine returns, and writes a form with chart type radios, a 2D/3D choice
 * and size fields. The form posts to ShowPreviewGraph and carries the report type and each report
 * name in hidden fields, so the preview receives the same selection.
 */
package com.melbedex.servlets.graph;

import com.melbedex.util.GFunctions;
import com.melbedex.util.ServletLocaleBundle;
import com.melbedex.util.SetupHome;

import java.util.Enumeration;

import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;

//-----------------------------------------------------------------------------
//    GraphBase - Setup a base set of graph options
//-----------------------------------------------------------------------------
public class GraphBase extends HttpServlet implements SingleThreadModel
{
   /**
    * These fields hold per-request state, set again on each doGet; the class implements
    * SingleThreadModel, under which the container gives an instance one request at a time.
    */
   private ServletLocaleBundle servletLocaleBundle;
   private java.util.Hashtable resourceTable;
   private javax.servlet.http.HttpSession session;
   private java.io.PrintWriter out;
   private boolean abort;

   //-----------------------------------------------------------------------------
   //    doPost
   //-----------------------------------------------------------------------------
   public void doPost(  javax.servlet.http.HttpServletRequest  req,
                        javax.servlet.http.HttpServletResponse res)
                        throws javax.servlet.ServletException, java.io.IOException
   {
       doGet(req,res);
   }

   //-----------------------------------------------------------------------------
   //    doGet
   //-----------------------------------------------------------------------------
   public void doGet(   javax.servlet.http.HttpServletRequest  req,
                        javax.servlet.http.HttpServletResponse res)
                        throws javax.servlet.ServletException, java.io.IOException
   {

      String company = null;

      try
      {

         resourceTable = new java.util.Hashtable();

         String[] propsFiles = new String[2];

         propsFiles[0] = "resources.com.melbedex.servlets.graph.GraphBase";
         propsFiles[1] = "resources.com.melbedex.servlets.graph.Options";

         // resourceTable gets strings from both bundles; a NullPointerException during setup sends
         // the request to WinReload.
         servletLocaleBundle = new ServletLocaleBundle( res, req, resourceTable, propsFiles );

         session = servletLocaleBundle.getSession();
         out     = servletLocaleBundle.getPrintWriter();

         // The context path, used as the prefix for servlet links and image paths.
         company = req.getContextPath();

         // No error loading bundles

         abort = false;

      }
      catch(NullPointerException npe)
      {
         abort  = true;
      }

      if ( ! abort )
      {
         // fetch page title from attributes and other parms we need

         String title = (String) resourceTable.get( "title" );

         // Get graph options from session attribute

         String GraphOptions = "";
         GraphOptions = (String) session.getAttribute( "GraphOptions");

         String[] Options = new String[100];
         // decodeAllOptions fills Options by position; this page reads positions 0 to 3 as chart
         // type, dimension, height and width.
         GFunctions.decodeAllOptions(GraphOptions,Options);
         String   GraphHeight = Options[2];
         String   GraphWidth  = Options[3];
         String   ChartType   = Options[0];
         String   Dimension   = Options[1];

         String reportType = null;
         String[]  Reports    = new String[100];
         int   numReports  = 0;

         out.println("<HTML><HEAD><TITLE>");
         out.println(title);
         out.println("</TITLE>");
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
                           // Copies every ReportName value and stops when the index runs past the
                           // last value and the access throws; for two values, t ends at 2 and
                           // numReports is 2. Reports holds 100 entries, so at most 100 names are
                           // kept.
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
                  else if ( servletLocaleBundle.compareTo(name,"Report") == 0)
                           reportType = req.getParameterValues(name)[0];
         }

         StringBuffer page = new StringBuffer();
         // doLine returns a new buffer holding the header for the selected reports in Base mode at
         // the current height and width; it replaces the empty buffer created just before.
         page = SetupHome.doLine(Reports,numReports,"Base",null,GraphHeight,GraphWidth,company,session);
         out.println(page);

         // Setup the main graph options form

         out.println("<form action="+res.encodeURL(company+"/servlet/ShowPreviewGraph")+" method=POST>");

         // hidden elements for reportype and each selected report

         out.println("<input type=hidden name=Report value=\""+escapeHtml(reportType)+"\">");
         for (int t = 0;t < numReports;t++)
            out.println("<input type=hidden name=ReportName value=\""+escapeHtml(Reports[t])+"\">");

         // Graph type area

         out.println("<big><big>"+(String) resourceTable.get( "graphType" )+"</big></big><br>");

         out.println("<table><tr><td valign=top>");

         // row 1

         out.println("<input type=radio name=Type value=\"Bar\"");
         // Each chart type radio is checked when it equals the decoded chart type; if none
         // matches, no radio starts checked.
         if ( servletLocaleBundle.compareTo(ChartType,"Bar") == 0)
               out.println(" checked ");
         out.println("><small>" +(String) resourceTable.get( "bar" )+"</small>");

         out.println("<br><img src=\""+company+"/images/column.gif\" border=\"0\">");
         out.println("</td><td valign=top>");
         out.println("<input type=radio name=Type value=\"Stackbar\"");
         if ( servletLocaleBundle.compareTo(ChartType,"Stackbar") == 0 )
               out.println(" checked ");
         out.println("><small>" +(String) resourceTable.get( "stacked" )+"</small>");
         out.println("<br><img src=\""+company+"/images/column2.gif\" border=\"0\"><br>");
         out.println("</td><td valign=top>");
         out.println("<input type=radio name=Type value=\"Area\"");
         if ( servletLocaleBundle.compareTo(ChartType,"Area") == 0)
               out.println(" checked ");
         out.println("><small>" +(String) resourceTable.get( "area" )+"</small>");
         out.println("<br><img src=\""+company+"/images/area.gif\" border=\"0\">");

         // row 2

         out.println("</td></tr><tr><td valign=top>");
         out.println("<input type=radio name=Type value=\"Line\"");
         if ( servletLocaleBundle.compareTo(ChartType,"Line") == 0)
               out.println(" checked ");
         out.println("><small>" +(String) resourceTable.get( "line" )+"</small>");
         out.println("<br><img src=\""+company+"/images/line.gif\" border=\"0\"><br>");
         out.println("</td><td valign=top>");
         out.println("<input type=radio name=Type value=\"Point\"");
         if ( servletLocaleBundle.compareTo(ChartType,"Point") == 0)
               out.println(" checked ");
         out.println("><small>" +(String) resourceTable.get( "point" )+"</small>");
         out.println("<br><img src=\""+company+"/images/point.gif\" border=\"0\">");
         out.println("</td><td valign=top>");
         out.println("<input type=radio name=Type value=\"Image\"");
         if ( servletLocaleBundle.compareTo(ChartType,"Image") == 0)
               out.println(" checked ");
         out.println("><small>" +(String) resourceTable.get( "image" )+"</small>");
         out.println("<br><img src=\""+company+"/images/image.gif\" border=\"0\"><br><br>");
         out.println("</td></tr></table>");

         // Dimension and graph size settings

         out.print("<b><small>"+(String) resourceTable.get( "dimensionLabel" )+"</small></b><br>");
         out.print("<input type=radio name=3D value=\"Yes\"");
         // The decoded dimension value "Yes" checks the 3D radio and "No" checks the 2D radio.
         if ( Dimension.compareTo("Yes") == 0)
            out.print(" checked ");
         out.println("><small>"+(String) resourceTable.get( "threeD" )+"</small>");
         out.print("<input type=radio name=3D value=\"No\"");
         if ( Dimension.compareTo("No") == 0)
            out.print(" checked ");
         out.println("><small>"+(String) resourceTable.get( "twoD" )+"</small><br><br>");

         out.println("<table><tr><td>");
         out.println("<b><small>"+(String) resourceTable.get( "graphHeightLabel" )+"</small></b></td><td>");
         // The current height and width prefill the text fields.
         out.println("<input type=text size=4 name=GraphHeight value="+GraphHeight+"></td></tr>");
         out.println("<td><b><small>"+(String) resourceTable.get( "graphWidthLabel" )+"</small></b></td><td>");
         out.println("<input type=text size=4 name=GraphWidth value="+GraphWidth+"></td></tr></table><br><br>");

         // end the form and exit

         out.println("<a name=Bottom>");
         out.println("<input type=\"submit\" value=\""+(String) resourceTable.get( "preview" )+"\">");

         out.println("</form></body></html>");
         // Closing the writer ends the page; nothing more is written for this request.
         out.close();
      }
      else
         res.sendRedirect( "WinReload" );
   }

   //-----------------------------------------------------------------------------
   //    escapeHtml - escape markup characters for use in attribute values
   //-----------------------------------------------------------------------------
   private static String escapeHtml( String s )
   {
      // String.valueOf maps null to "null", so the loop always has a string to walk.
      String v = String.valueOf( s );
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < v.length(); i++)
      {
         char c = v.charAt(i);
         // Characters are escaped in a single pass, so an ampersand that belongs to an added
         // entity is never escaped again; for example, a<"b becomes a&lt;&quot;b.
         switch (c)
         {
            case '&':  sb.append("&amp;");  break;
            case '<':  sb.append("&lt;");   break;
            case '>':  sb.append("&gt;");   break;
            case '"':  sb.append("&quot;"); break;
            case '\'': sb.append("&#39;");  break;
            default:   sb.append(c);
         }
      }
      return sb.toString();
   }
}
