/*
 * Builds a preview page for graph settings. It loads localized text, decodes the GraphOptions
 * session string into a positional array, and lets matching request parameters override those
 * values, with range checks on the numeric ones. If every check passes, it writes all settings
 * back to the session as one '%'-terminated key=value string and renders a graph of fixed sample
 * data through GFunctions. It then adds forms for choosing how many series to show and for
 * finishing, saving or restoring settings. If a check fails, it prints an error page and a form
 * that reloads the parent window. doGet delegates to doPost, and per-request state lives in
 * instance fields that SingleThreadModel keeps from being used by two requests at once.
 */
package com.melbedex.servlets.graph;

import com.melbedex.util.CErrors;
import com.melbedex.util.GErrors;
import com.melbedex.util.GFunctions;
import com.melbedex.util.ServletLocaleBundle;
import com.melbedex.util.SetupTabs;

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

/* This servlet shows a preview of the graph.
 */

public class ShowPreviewGraph extends HttpServlet implements SingleThreadModel{
  
  /**
   * Recreated on every request; it supplies the session, the writer, and the compareTo used to
   * match parameter names.
   */
  private ServletLocaleBundle servletLocaleBundle;
  /**
   * Filled by the ServletLocaleBundle constructor from three property bundles; every visible label
   * below is looked up in it by key.
   */
  private Hashtable resourceTable; 
  private HttpSession session ; 
  private PrintWriter out; 
  /**
   * Set when setup throws a NullPointerException; it then decides between rendering the page and
   * redirecting.
   */
  private boolean abort; 

  /**
   * Replaces the five characters &, <, >, " and ' with entities so the value can sit inside a
   * quoted attribute; for example a"b becomes a&quot;b. String.valueOf turns a null argument into
   * the text "null" instead of throwing.
   */
  private static String escapeAttribute(String value) {
    String s = String.valueOf(value);
    StringBuffer buf = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&#39;"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }

  /**
   * The forms this page prints use method=get and come back here, so both HTTP methods take the
   * same path.
   */
  public void doGet(HttpServletRequest request,
		    HttpServletResponse response)
    throws IOException, ServletException{
    doPost(request, response);
  }
  
  public void doPost(HttpServletRequest req, HttpServletResponse res) 
       throws ServletException, IOException
  {
      
      // Holds the request's context path, which is prefixed to every form action and passed to the
      // helpers that build buttons and errors.
      String company = null ; 
      
    // Define the text we're going to print out.
    try {
      // A fresh table per request, so resource keys from an earlier request on this instance are
      // not carried over.
      resourceTable = new Hashtable();
      String[] propsFiles = {"resources.com.melbedex.servlets.graph.ShowPreviewGraph",
			     "resources.com.melbedex.servlets.graph.Options",
			     "Images"};
    
      // The constructor fills resourceTable from these bundle names; session and out are taken
      // from it, so these calls must come after it.
      servletLocaleBundle = new ServletLocaleBundle(res, req, resourceTable, propsFiles);
      session=servletLocaleBundle.getSession();
      out = servletLocaleBundle.getPrintWriter(); 
      company = req.getContextPath(); 
      // Reset here because the field outlives the request; any NullPointerException in this block
      // leaves it true and sends the request to the redirect at the end.
      abort = false;
     }
    catch(NullPointerException npe){abort=true;} 
    
    if(!abort){
      String title = (String)resourceTable.get("title");
      // Session encoding used later to re-decode the Title parameter; toString throws if the
      // attribute is absent.
      String encoding=session.getAttribute("encoding").toString();
      // Get the parameters  
      String ChartType = null;
      String Dimension = null;
      String GraphHeight = null;
      String GraphWidth = null;
      String Begin = null;
      String End = null;
      String Orientation = null;
      String Grid = null;
      String NumPointsTrend = null;   
      String BarWidth = null;
      String BarFormat = null;
      String LineThick = null;
      String AreaLines = null;
      
      String Color3D = null;
      String LegendFont = null;
      String LegendFontSize = null;
      String LegendFontType = null;
      String TitleFont = null;
      String TitleFontSize = null;
      String TitleFontType = null;
      String LegendColor = null;
      String Title = null;
      String Company = null;
      String CompanyLogo = null;
  
      String AutoIncrement = null;
      String RangeIncrement = null;
      String MinimumRange = null;
      String reportType = null;
      
      // Ten per-series slots; index 0 is series 1 and index 9 is series 10 in the encoded string
      // built later.
      String SeriesColor[] = new String[10];
      String PointShapes[] = new String[10];
      String Image[] = new String[10];
      
      int SeriesNumber = 0;   
      // Raw SeriesNumber text; SeriesNumber itself stays 0 unless a parsable value arrives.
      String SeriesIn = "0";   
      String PointShapesIn = "";
      String ImageIn = "";
      String SeriesColorIn = "";
      
      // Remember whether RangeIncrement and AutoIncrement were sent, so AutoIncrement can be
      // forced to yes after the loop when only a range came in.
      boolean gotRange = false;
      boolean gotIncrement = false;  
      boolean gotSeries = false;
      
      // Holds up to 100 ReportName values; numReports counts how many were read.
      String Reports[] = new String[100];
      int numReports = 0;
      
      // error header and text
      String Errors[] = new String[2];
      // Filled by position from the stored option string; only the indexes read below are used.
      String Options[] = new String[100];
      // Once set it stays set; it blocks saving and the preview, and makes Errors slot 0 and slot
      // 1 appear as the error header and text.
      boolean gotError = false;  
      
      // Default shows all ten sample series; it is parsed without a catch before the graph is
      // drawn.
      String SeriesToShow = "10";
      String GraphOptions =(String) session.getAttribute("GraphOptions");
      GFunctions.decodeAllOptions(GraphOptions, Options);
      
      // Positions 0 to 12 hold chart, size, gradient and style settings; positions 19 to 28 and 30
      // to 32 hold fonts, title, company and range settings.
      ChartType = Options[0];
      Dimension = Options[1];
      GraphHeight = Options[2];
      GraphWidth = Options[3];
      Begin = Options[4];
      End = Options[5];
      Orientation = Options[6];
      Grid = Options[7];    
      NumPointsTrend = Options[8];   
      BarWidth = Options[9];    
      BarFormat = Options[10];    
      LineThick = Options[11];    
      AreaLines = Options[12];
      Color3D = Options[19];
      LegendFont = Options[20];
      LegendFontSize = Options[21];
      LegendFontType = Options[22];
      TitleFont = Options[23];
      TitleFontSize = Options[24];
      TitleFontType = Options[25];
      LegendColor = Options[26];
      Title = Options[27];
      Company = Options[28];
      AutoIncrement = Options[30];
      RangeIncrement = Options[31];
      MinimumRange = Options[32];
      // Series 1 and 2 sit at 13 to 18 in shape, image, color order. From 33 each series takes
      // three slots in image, color, shape order, so series k starts at 33 + 3*(k-3); for example
      // series 5 starts at 39.
      PointShapes[0] = Options[13];    
      Image[0] = Options[14];    
      SeriesColor[0] = Options[15];    
      PointShapes[1] = Options[16];
      Image[1] = Options[17];
      SeriesColor[1] = Options[18];
      Image[2] = Options[33];
      SeriesColor[2] = Options[34];
      PointShapes[2] = Options[35];
      Image[3] = Options[36];
      SeriesColor[3] = Options[37];
      PointShapes[3] = Options[38];
      Image[4] = Options[39];
      SeriesColor[4] = Options[40];    
      PointShapes[4] = Options[41];
      Image[5] = Options[42];
      SeriesColor[5] = Options[43];    
      PointShapes[5] = Options[44];
      Image[6] = Options[45];
      SeriesColor[6] = Options[46];    
      PointShapes[6] = Options[47];
      Image[7] = Options[48];
      SeriesColor[7] = Options[49];
      PointShapes[7] = Options[50];
      Image[8] = Options[51];
      SeriesColor[8] = Options[52];  
      PointShapes[8] = Options[53];
      Image[9] = Options[54];
      SeriesColor[9] = Options[55];
      PointShapes[9] = Options[56];
           
      StringBuffer page = new StringBuffer();
      
      // Starts the document before validation, so an error page is also written inside this body.
      out.println("<HTML><HEAD><TITLE>"+ title
                  +"</TITLE>");
      out.println("<BODY>");
 
      //Go through each parameter and save them
      
       Enumeration values = req.getParameterNames();
       // Each parameter name is compared with a fixed set of keys and only its first value is
       // kept, except for ReportName. Settings with no parameter keep the decoded stored value.
       while (values.hasMoreElements())
        { String name = (String)values.nextElement();
          if(servletLocaleBundle.compareTo(name,"Type")==0)
           ChartType = req.getParameterValues(name)[0];
          else if(servletLocaleBundle.compareTo(name,"3D")==0)
           Dimension = req.getParameterValues(name)[0];
          else if(servletLocaleBundle.compareTo(name,"GraphHeight")==0)
          {  GraphHeight = req.getParameterValues(name)[0];  
            // Height must be an integer from 100 to 2000 inclusive; 2000 passes, while 2001, 99
            // and non-numeric text fail. A rejected value is never saved, because gotError skips
            // the re-encoding.
            try
             { int HeightIn = Integer.parseInt(GraphHeight);
               if(HeightIn > 2000 || HeightIn < 100)
                { GErrors.graphSizeError(Errors);
                  gotError = true;
                }  
             }
             catch (NumberFormatException ex)
             { // the height isn't a number
               GErrors.graphSizeError(Errors);
               gotError = true;
             }

          }
          else if(servletLocaleBundle.compareTo(name,"GraphWidth")==0)
          {  GraphWidth = req.getParameterValues(name)[0];    
             // Width uses the same 100 to 2000 bounds and the same error as height.
             try
             { int WidthIn = Integer.parseInt(GraphWidth);
               if(WidthIn > 2000 || WidthIn < 100)
                { GErrors.graphSizeError(Errors);
                  gotError = true;
                }  
             }  
             catch (NumberFormatException ex)
             { GErrors.graphSizeError(Errors);
               gotError = true;
             } 
          }
          else if(servletLocaleBundle.compareTo(name,"BeginGradient")==0)
           Begin = req.getParameterValues(name)[0];
          else if(servletLocaleBundle.compareTo(name,"EndGradient")==0)
           End = req.getParameterValues(name)[0];
          else if(servletLocaleBundle.compareTo(name,"Orientation")==0)
           Orientation = req.getParameterValues(name)[0];
          else if(servletLocaleBundle.compareTo(name,"Grid")==0)
          {  Grid = req.getParameterValues(name)[0];
             // A submitted "on" is stored as "yes" and any other value is kept as sent; when the
             // parameter is absent, the stored setting stays.
             if(Grid.compareTo("on") == 0)
               Grid = "yes";
          }  
          else if(servletLocaleBundle.compareTo(name,"NumTrend")==0)
          {  NumPointsTrend = req.getParameterValues(name)[0];
             // Trend point count must be an integer from 2 to 200 inclusive.
             try
             { int PointsIn = Integer.parseInt(NumPointsTrend);
               if(PointsIn > 200 || PointsIn < 2)
                { GErrors.trendPointsError(Errors);
                  gotError = true;
                }  
             }  
             catch (NumberFormatException ex)
             { GErrors.trendPointsError(Errors);
               gotError = true;
             } 
          }     
          else if(servletLocaleBundle.compareTo(name,"BarWidth")==0)
          {  BarWidth = req.getParameterValues(name)[0];
             // Bar width must be an integer from 2 to 50 inclusive.
             try
             { int BarWidthIn = Integer.parseInt(BarWidth);
               if(BarWidthIn > 50 || BarWidthIn < 2)
                { GErrors.barWidthError(Errors);
                  gotError = true;
                }  
             }  
             catch (NumberFormatException ex)
             { GErrors.barWidthError(Errors);
               gotError = true;
             } 
          }  
          else if(servletLocaleBundle.compareTo(name,"BarFormat")==0)
           BarFormat = req.getParameterValues(name)[0];
          else if(servletLocaleBundle.compareTo(name,"LineThickness")==0)
          {  LineThick = req.getParameterValues(name)[0];
             // Line thickness must be an integer from 2 to 50 inclusive.
             try
             { int LineThickIn = Integer.parseInt(LineThick);
               if(LineThickIn > 50 || LineThickIn < 2)
                { GErrors.lineThickError(Errors);
                  gotError = true;
                }  
             }  
             catch (NumberFormatException ex)
             { GErrors.lineThickError(Errors);
               gotError = true;
             } 
          }
          else if(servletLocaleBundle.compareTo(name,"AreaShowLines")==0)
          { AreaLines = req.getParameterValues(name)[0];
             // Same "on" to "yes" mapping as Grid.
             if(AreaLines.compareTo("on") == 0)
               AreaLines = "yes";
          } 
          else if(servletLocaleBundle.compareTo(name,"SeriesNumber")==0)
          { SeriesIn = req.getParameterValues(name)[0];
            // SeriesNumber selects which slot receives the three per-series inputs; non-numeric
            // text is ignored silently and leaves the earlier number in place.
            try
             { SeriesNumber = Integer.parseInt(SeriesIn);
             }
            catch (NumberFormatException ex)
             { } 
          }   
          else if(servletLocaleBundle.compareTo(name,"PointShapes")==0)
          { PointShapesIn = req.getParameterValues(name)[0];
            // Any one of the three per-series parameters sets gotSeries; the others keep their
            // empty defaults and will overwrite that slot with empty strings.
            gotSeries = true;
          } 
          else if(servletLocaleBundle.compareTo(name,"Image")==0)
          { ImageIn = req.getParameterValues(name)[0];
            gotSeries = true;
          } 
          else if(servletLocaleBundle.compareTo(name,"SeriesColor")==0)
          { SeriesColorIn = req.getParameterValues(name)[0];
            gotSeries = true;
          }
          else if(servletLocaleBundle.compareTo(name,"3DColor")==0)
           Color3D = req.getParameterValues(name)[0];
          else if(servletLocaleBundle.compareTo(name,"LegendFont")==0)
           LegendFont = req.getParameterValues(name)[0];
          else if(servletLocaleBundle.compareTo(name,"LegendFontSize")==0)
          {  LegendFontSize = req.getParameterValues(name)[0];
             // Legend font size must be an integer from 2 to 50 inclusive.
             try
             { int LegendFontIn = Integer.parseInt(LegendFontSize);
               if(LegendFontIn > 50 || LegendFontIn < 2)
                { GErrors.legendFontSizeError(Errors);
                  gotError = true;
                }  
             }  
             catch (NumberFormatException ex)
             { GErrors.legendFontSizeError(Errors);
               gotError = true;
             } 
          } 
          else if(servletLocaleBundle.compareTo(name,"LegendFontType")==0)
           LegendFontType = req.getParameterValues(name)[0];
          else if(servletLocaleBundle.compareTo(name,"TitleFont")==0)
           TitleFont = req.getParameterValues(name)[0];
          else if(servletLocaleBundle.compareTo(name,"TitleFontSize")==0)
          { TitleFontSize = req.getParameterValues(name)[0]; 
            // Title font size must be an integer from 2 to 50 inclusive.
            try
             { int TitleFontIn = Integer.parseInt(TitleFontSize);
               if(TitleFontIn > 50 || TitleFontIn < 2)
                { GErrors.titleFontSizeError(Errors);
                  gotError = true;
                }  
             }
             catch (NumberFormatException ex)
             { GErrors.titleFontSizeError(Errors);
               gotError = true;
             } 
          }
          else if(servletLocaleBundle.compareTo(name,"TitleFontType")==0)
           TitleFontType = req.getParameterValues(name)[0];
          else if(servletLocaleBundle.compareTo(name,"LegendColor")==0)
           LegendColor = req.getParameterValues(name)[0];
          else if(servletLocaleBundle.compareTo(name,"Title")==0)
          { Title = req.getParameterValues(name)[0];
            // After trimming, the text is re-encoded with the request charset and decoded with the
            // session encoding, but only when both are known and differ. An unknown charset name
            // throws UnsupportedEncodingException, which propagates out of doPost as an
            // IOException.
            if(Title != null)
            {  Title = Title.trim();
               // Convert the title to the session encoding
               String reqEncoding = req.getCharacterEncoding();
               if ( reqEncoding != null && reqEncoding.compareTo( encoding ) != 0 )
                  Title = new String ( Title.getBytes( reqEncoding ) , encoding ); 
            }
          }      
          else if(servletLocaleBundle.compareTo(name,"Company")==0)
           Company = req.getParameterValues(name)[0];
          else if(servletLocaleBundle.compareTo(name,"CompanyLogo")==0)
           CompanyLogo = req.getParameterValues(name)[0];
          else if(servletLocaleBundle.compareTo(name,"AutoIncrement")==0)
          { AutoIncrement = req.getParameterValues(name)[0];
            // gotIncrement records only that the parameter arrived; a value of "on" is stored as
            // "no", the opposite of the Grid and AreaShowLines mapping.
            gotIncrement = true;
            if(AutoIncrement.compareTo("on") == 0)
               AutoIncrement = "no";
          }    
          else if(servletLocaleBundle.compareTo(name,"RangeIncrement")==0)
          { RangeIncrement = req.getParameterValues(name)[0];
            // The increment must parse as a long of at least 1; "0" or "x" fails and "5" passes.
            gotRange = true;
            try
             { long RangeIn = Long.parseLong(RangeIncrement);
               if(RangeIn < 1)
               {  GErrors.incrementRangeError(Errors);
                  gotError = true;
               }   
             }
             catch (NumberFormatException ex)
             { GErrors.incrementRangeError(Errors);
               gotError = true;
             } 
          } 
          else if(servletLocaleBundle.compareTo(name,"MinimumRange")==0)
          { MinimumRange = req.getParameterValues(name)[0];
            // The minimum range only has to parse as an int; negative values are accepted.
            try
             { Integer.parseInt(MinimumRange);
             }
             catch (NumberFormatException ex)
             { GErrors.minimumRangeError(Errors);
               gotError = true;
             }  
          }   
                           
          else if(servletLocaleBundle.compareTo(name,"ReportName")==0)
          { boolean gotIt = false;
            // Values are read by index until the lookup throws; an index past the last value ends
            // the loop, so three values leave t at 3. Writing past Reports' 100 slots throws too,
            // which caps the count at 100.
            int t = 0;
            while(!gotIt)
              { 
               
                try{
                  Reports[t] = req.getParameterValues(name)[t];
                  t++;
                }
                catch (Exception e)
                { gotIt = true;
                }
                 
              }  
            numReports = t;
          } 
           else if(servletLocaleBundle.compareTo(name,"SeriesToShow")==0)
           SeriesToShow = req.getParameterValues(name)[0];
          else if(servletLocaleBundle.compareTo(name,"Report")==0)
           reportType = req.getParameterValues(name)[0];


        
          
        }  
       
        
        // See if the number of increments and ranges were put in
        // if not then we set the server to automatically choose
       if(gotRange)
         if(gotIncrement == false)
           AutoIncrement = "yes";
        
       
    
        
   
    
    // Everything up to the matching close, including the session update and the preview, runs only
    // when every submitted value passed its check.
    if(!gotError) { 
      // Reused as the loop counter for every ReportName hidden-field loop below.
      int t = 0;

      // Fill in last series
      if(gotSeries)
      { SeriesColor[SeriesNumber - 1] = SeriesColorIn;
        // Only the one series named by SeriesNumber is updated per request; SeriesNumber 3 writes
        // index 2, which is encoded as series 3.
        PointShapes[SeriesNumber - 1] = PointShapesIn;
        Image[SeriesNumber - 1] = ImageIn;
      }  
      
      // Each key=value pair ends with '%'. The keys are the short stored names, such as Height
      // rather than GraphHeight, and a null setting is written as the text "null". For example,
      // the string begins "Type=" + ChartType + "%3D=" + Dimension.
      GraphOptions = "Type=" + ChartType +
         "%3D=" + Dimension + "%Height=" + GraphHeight +
         "%Width=" + GraphWidth + "%Begin=" + Begin +
         "%End=" + End + "%Orientation=" + Orientation +
         "%Grid=" + Grid + "%NumTrend=" +  
         NumPointsTrend + "%BarWidth=" + BarWidth + "%BarFormat=" + BarFormat +
         "%LineThick=" + LineThick + "%AreaLines=" + AreaLines + "%3DColor=" + Color3D +
         "%LFont=" + LegendFont + "%LFontSize=" + LegendFontSize + "%LFontType=" + LegendFontType + "%TFont=" + TitleFont +
         "%TFontSize=" + TitleFontSize + "%TFontType=" + TitleFontType + "%LColor=" + LegendColor + "%Title=" + Title + 
         "%Company=" + Company + "%CompanyLogo=" + CompanyLogo + "%Increment=" + AutoIncrement + "%Range=" + 
         RangeIncrement + "%MinimumRange=" + MinimumRange + "%SeriesColor1=" +  SeriesColor[0] + "%PShape1=" + PointShapes[0] +
         "%Image1=" + Image[0] + "%SeriesColor2=" + SeriesColor[1] + "%PShape2=" + PointShapes[1] + 
         "%Image2=" + Image[1] + "%SeriesColor3=" + SeriesColor[2] + 
         "%PShape3=" + PointShapes[2] + "%Image3=" + Image[2] + "%SeriesColor4=" + SeriesColor[3] + "%PShape4=" + PointShapes[3] + 
         "%Image4=" + Image[3] + "%SeriesColor5=" + SeriesColor[4] + 
         "%PShape5=" + PointShapes[4] + "%Image5=" + Image[4] + "%SeriesColor6=" + SeriesColor[5] + 
         "%PShape6=" + PointShapes[5] + "%Image6=" + Image[5] + "%SeriesColor7=" + SeriesColor[6] + "%PShape7=" + PointShapes[6] + 
         "%Image7=" + Image[6] + "%SeriesColor8=" + SeriesColor[7] + "%PShape8=" + PointShapes[7] + 
         "%Image8=" + Image[7] + "%SeriesColor9=" + SeriesColor[8] + 
         "%PShape9=" + PointShapes[8] + "%Image9=" + Image[8] + "%SeriesColor10=" + SeriesColor[9] + "%PShape10=" + PointShapes[9] + 
         "%Image10=" + Image[9] + "%";
      
       // Written before the preview calls below, which receive the attribute name GraphOptions
       // together with the session.
       session.setAttribute("GraphOptions", GraphOptions);

      
      
                // make the buttons
          page = SetupTabs.doButtons(Reports, numReports, " ",
								 GraphHeight, GraphWidth, company);
          // Tab buttons from SetupTabs, built from the report list, the current size and the
          // context path.
          out.println(page);
         
          out.println("<BR>");
          
          
          // An empty result means no logo, and then a text heading is printed with a link to the
          // Bottom anchor written in the footer.
          String Logo = GFunctions.getLogo("GraphOptions", (String)resourceTable.get("preview"), session);
          if (Logo.length() > 0)
            out.println(Logo + "<br>"); 
          
          if (Logo.length() == 0) 
            out.println("<font size=6>" + (String)resourceTable.get("preview")
						+ "</font><font size=2><br><A href=#Bottom>" + 
						(String)resourceTable.get("bottom") + 
						"</a></font><br>");
          
          // Copies of the current settings passed to getMultSeriesGraph as its type, size and bar
          // format arguments.
          String DefaultHeight = GraphHeight;
          String DefaultWidth = GraphWidth;
          String DefaultType = ChartType;
          String DefaultBarFormat = BarFormat;
          
          // Create some fake data values
          int intLabelLast = 4;
          // Four labels match the four comma-separated values in each DataValues row and the label
          // count of 4.
          String strLabel = "1,2,3,4";
          // One fixed row per series, so the preview does not depend on any report data.
          String DataValues[] = new String[10];
          DataValues[0] = "2,20,50,19";
          DataValues[1] = "4,22,48,21";
          DataValues[2] = "6,24,46,23";
          DataValues[3] = "8,26,44,25";
          DataValues[4] = "10,28,42,27";
          DataValues[5] = "12,30,40,29";
          DataValues[6] = "14,32,38,31";
          DataValues[7] = "16,34,36,33";
          DataValues[8] = "18,36,34,35";
          DataValues[9] = "20,38,32,37";
          
          // Legend texts read "<series> 1" through "<series> 10", using the localized word for
          // series.
          String series = (String)resourceTable.get("series");
          String Legend[] = new String[10];
          Legend[0] = series + " 1";
          Legend[1] = series + " 2";
          Legend[2] = series + " 3";
          Legend[3] = series + " 4";
          Legend[4] = series + " 5";
          Legend[5] = series + " 6";
          Legend[6] = series + " 7";
          Legend[7] = series + " 8";
          Legend[8] = series + " 9";
          Legend[9] = series + " 10";
      
          
         // Get the graph data
          
          StringBuffer Page1 = new StringBuffer();
          
          // 1, 2, 5 or 10 come from the buttons below; text that is not a number throws
          // NumberFormatException out of doPost.
          int NumSeries = Integer.parseInt(SeriesToShow);
          
          // Returns the graph markup built from the sample rows, limited to NumSeries series, and
          // it is printed as is.
          Page1 = GFunctions.getMultSeriesGraph("GraphOptions", intLabelLast, strLabel,
                                       (String)resourceTable.get("previewGraph"), 
						    (String)resourceTable.get("valueLegend"), 
						    Legend, DataValues, session, DefaultType, DefaultHeight,
						    DefaultWidth, DefaultBarFormat, NumSeries);
     
          out.println(Page1);
      
          out.println("<br><br><font size=2>"+
					(String)resourceTable.get("msg")+"</font>");

		  // Make buttons to choose which graph to preview
          out.println("<table><tr><td>");
          // Each of the four forms resubmits here with a fixed SeriesToShow, the Report value and
          // every ReportName, so the report list survives the round trip. Settings are not resent,
          // because they were already stored in the session above.
          out.println("<form action=" + 
						 res.encodeURL(company+"/servlet/ShowPreviewGraph") + 
						 " method=get>");
          out.println("<input type=hidden name=\"Report\" value=\"" + escapeAttribute(reportType) + "\">");
          // This hidden field picks how many sample series the next preview shows.
          out.println("<input type=hidden value=\"1\" name=SeriesToShow>");
          for (t = 0; t < numReports; t++)
            out.println("<input type=hidden name=ReportName value=\"" +
						   escapeAttribute(Reports[t]) + "\">");
          out.println("<input type=\"submit\" value=\"" + 
					  (String)resourceTable.get("show1Series") + 
					  "\"></form></td>");
          out.println("<td>");  
          
          out.println("<form action=" + 
						 res.encodeURL(company+"/servlet/ShowPreviewGraph") + 
						  " method=get>");
          out.println("<input type=hidden name=\"Report\" value=" + 
						  "\"" + escapeAttribute(reportType) + "\">");
          out.println("<input type=hidden value=\"2\" name=SeriesToShow>");
          for (t = 0; t < numReports; t++)
              out.println("<input type=hidden name=ReportName value=" + 
							  "\"" + escapeAttribute(Reports[t]) + "\">");
          out.println("<input type=\"submit\" value=\"" + 
					  (String)resourceTable.get("show2Series") + 
					  "\"></form></td>");
          out.println("<td>");  
          
          out.println("<form action=" + 
						  res.encodeURL(company+"/servlet/ShowPreviewGraph") + 
						  " method=get>");
          out.println("<input type=hidden name=\"Report\" value=" + 
						  "\"" + escapeAttribute(reportType) + "\">");
          out.println("<input type=hidden value=\"5\" name=SeriesToShow>");
          for (t = 0; t < numReports; t++)
              out.println("<input type=hidden name=ReportName value=" + 
							  "\"" + escapeAttribute(Reports[t]) + "\">");
          out.println("<input type=\"submit\" value=\"" + 
							(String)resourceTable.get("show5Series") + 
							"\"></form></td>");
          out.println("<td>");  
          
          out.println("<form action=" + 
							res.encodeURL(company+"/servlet/ShowPreviewGraph") + 
							" method=get>");
          out.println("<input type=hidden name=\"Report\" value=" + 
						  "\"" + escapeAttribute(reportType) + "\">");
          out.println("<input type=hidden value=\"10\" name=SeriesToShow>");
          for (t = 0; t < numReports; t++)
              out.println("<input type=hidden name=ReportName value=" + 
							  "\"" + escapeAttribute(Reports[t]) + "\">");
          out.println("<input type=\"submit\" value=\"" + 
							(String)resourceTable.get("show10Series") +
							"\"></form></td>");
          out.println("</tr></table>");
    
      }
 
    // If we have an error display the error page
    if(gotError)
     { String errHeader = Errors[0];
       String errText = Errors[1];
       
       // Builds the error page from the header and text in Errors, the code "592" and the context
       // path.
       page = CErrors.formatError(errHeader,errText,"592", company);       
       out.println(page);
     } 
    
    

	
   // Footer forms; their field sets depend on whether any ReportName values arrived.
   if(!gotError)
  {  
     if(numReports > 0)
     { int t;
       // The Bottom anchor is the target of the heading link printed when no logo exists.
       out.println("<a name=\"Bottom\"> </a>" + 
					"<table><tr><td valign=top>");
       // Done returns to Regraph with the same Report and report list.
       out.println("<form action=" + 
					  res.encodeURL(company+"/servlet/Regraph") + 
					  " method=get>");
       out.println("<input type=hidden name=\"Report\" value=" + 
		   "\"" + escapeAttribute(reportType) + "\">");
       
       for (t = 0; t < numReports; t++)
          out.println("<input type=hidden name=ReportName value=" + 
						  "\"" + escapeAttribute(Reports[t]) + "\">");
   
       out.println("<input type=\"submit\" value=\"" + 
					  (String)resourceTable.get("done") + 
					  "\"></form></td>");

       out.println("<td valign=top><form action=" + 
						res.encodeURL(company+"/servlet/ChangeGraphSettings") + 
						" method=get>");
       // PermanentSave is 1 when report names are passed and 2 in the no-report branch;
       // ChangeGraphSettings receives the value.
       out.println("<input type=hidden value=\"1\" name=PermanentSave>");
       out.println("<input type=hidden name=\"Report\" value=" + 
						"\"" + escapeAttribute(reportType) + "\">");
       for (t = 0; t < numReports; t++)
          out.println("<input type=hidden name=ReportName value=" + 
						  "\"" + escapeAttribute(Reports[t]) + "\">");
      
       out.println("<input type=\"submit\" value=\"" + 
					  (String)resourceTable.get("saveAsDefault") + 
					  "\"></form></td>");

       out.println("<td valign=top>");
       // Restore sends only the report names, with no Report field.
       out.println("<form action=" + res.encodeURL(company+"/servlet/RestoreGraphSettings") + 
					   " method=get>");
        for (t = 0; t < numReports; t++)
          out.println("<input type=hidden name=ReportName value=\"" + escapeAttribute(Reports[t]) + "\">");
        
        out.println("<input type=\"submit\" value=\"" + 
					(String)resourceTable.get("restore") + 
					"\">");
        out.println("</form></td>");
                
        // Cancel submits no fields and goes to winclose.jsp.
        out.println("<td><form action=" + 
						res.encodeURL(company+"/jsp/winclose.jsp") + 
						">");
          
        out.println("<input type=\"submit\" value=\"" + 
						(String)resourceTable.get("cancel") + 
						"\">");
        out.println("</form></td></tr></table>");
     }
     else
     { out.println("<a name=\"Bottom\"> </a>" + 
					"<table><tr><td valign=top>");
       // With no report names, Done sends the single ReportName Graph.Global.
       out.println("<form action=" + res.encodeURL(company+"/servlet/Regraph") + 
						" method=get>");
       out.println("<input type=hidden name=ReportName value=Graph.Global>");
       out.println("<input type=\"submit\" value=\"" + 
					  (String)resourceTable.get("done") + 
					  "\">");
       out.println("</form></td>");

       out.println("<td valign=top><form action=" + 
					    res.encodeURL(company+"/servlet/ChangeGraphSettings") + 
					    " method=get>");
       out.println("<input type=hidden name=\"Report\" value=" + 
		                   "\"" + escapeAttribute(reportType) + "\">");
       // No ReportName fields accompany this form, unlike in the branch with reports.
       out.println("<input type=hidden value=\"2\" name=PermanentSave>");
       out.println("<input type=\"submit\" value=\"" + 
					    (String)resourceTable.get("saveAsDefault") + 
					    "\">");
       out.println("</form></td>");

       out.println("<td valign=top>");
       // Restore submits an empty form here because there are no report names to pass.
       out.println("<form action=" + 
					    res.encodeURL(company+"/servlet/RestoreGraphSettings") + 
					    " method=get>");
        out.println("<input type=\"submit\" value=\"" + 
					    (String)resourceTable.get("restore") + 
					    "\">");
        out.println("</form></td>");

       out.println("<td valign=top><form action=" + 
					   res.encodeURL(company+"/jsp/winclose.jsp") + 
					   ">");
          
       out.println("<input type=\"submit\" value=\"" + 
					   (String)resourceTable.get("cancel") + 
					   "\">");
       out.println("</form></td></tr></table>");
     }
 }
 else
  { 
    // Error path: the snmpAsCaller entry in this session table chooses which reload page the Done
    // form targets.
    Hashtable localGraphNames = (Hashtable) session.getAttribute("ShowOptions.localGraphNames");
    if (servletLocaleBundle.compareTo((String)localGraphNames.get("snmpAsCaller"), "true") == 0)
        out.print("<form action=" + res.encodeURL(company+"/jsp/snmp/parentwinreload.jsp") + ">");
    else
        out.println("<form action=" + res.encodeURL(company+"/jsp/parentwinreload.jsp") + ">");

          
    out.println("<input type=\"submit\" value=\"" + 
				(String)resourceTable.get("done") + 
				"\">");
    out.println("</form>");
    // The table is emptied after use, so later requests in this session see no snmpAsCaller entry.
    localGraphNames.clear();
  } 
    
   
         
      out.println("</body></html>");
      // Closing the writer and returning here keeps the redirect below from running after a page
      // has been written.
      out.close();
      return;
    }//end if(!abort)
    // Reached only when setup threw a NullPointerException; the relative URL WinReload resolves
    // against the request path.
    res.sendRedirect("WinReload");
  }// end method 
}// end class
