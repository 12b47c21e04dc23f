package com.melbedex.util;

import com.melbedex.services.protocol.Command_3;
import com.melbedex.services.protocol.UserProfile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class GFunctions {

  private static Hashtable resourceTable = new Hashtable();
  private static UtilityLocaleBundle utilityLocaleBundle = new UtilityLocaleBundle(resourceTable, "resources.com.melbedex.util.GFunctions");
  private static Locale locale = utilityLocaleBundle.getLocale();
  static final double HEXNUM = 16.0;
  static final String[] colorComponents = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
  static Vector colorStrVec = new Vector();


  /**
   * gets all options from cookie and sets default values if not set
   * 
   * @param OptionsCookie
   * @param ParmList
   * @return
   */
  public static int decodeAllOptions(String OptionsCookie, String[] ParmList) {

    //Initialize fields
    int gotFields = 0;
    String ChartType = "Stackbar";
    String Dimension = "Yes";
    String GraphHeight = "300";
    String GraphWidth = "450";
    String Begin = "BFBFBF";
    String End = "D9D9D9";
    String Orientation = "1";
    String Grid = "no";
    String NumPointsTrend = "10";
    String BarWidth = "15";
    String BarFormat = "No";
    String LineThick = "4";
    String AreaLines = "no";
    String PointShapes1 = "0";
    String Image1 = "image1.gif";
    String SeriesColor1 = "FFFF00";
    String PointShapes2 = "2";
    String Image2 = "image2.gif";
    String SeriesColor2 = "008740";
    String LegendFont = "Monospaced";
    String LegendFontSize = "10";
    String LegendFontType = "1";
    String TitleFont = "Dialog";
    String TitleFontSize = "14";
    String TitleFontType = "1";
    String LegendColor = "000000";
    String Color3D = "FDCA8A";
    String Title = "";
    String Company = "";
    String CompanyLogo = "no";
    String AutoIncrement = "no";
    String RangeIncrement = "10";
    String MinimumRange = "0";
    String PointShapes3 = "1";
    String Image3 = "image3.gif";
    String SeriesColor3 = "FF0000";
    String PointShapes4 = "0";
    String Image4 = "image4.gif";
    String SeriesColor4 = "0000FF";
    String PointShapes5 = "1";
    String Image5 = "image5.gif";
    String SeriesColor5 = "00FF00";
    String PointShapes6 = "2";
    String Image6 = "image6.gif";
    String SeriesColor6 = "00A0DD";
    String PointShapes7 = "0";
    String Image7 = "image7.gif";
    String SeriesColor7 = "FF00FF";
    String PointShapes8 = "1";
    String Image8 = "image8.gif";
    String SeriesColor8 = "56350D";
    String PointShapes9 = "2";
    String Image9 = "image9.gif";
    String SeriesColor9 = "F6B280";
    String PointShapes10 = "0";
    String Image10 = "image10.gif";
    String SeriesColor10 = "C9B49A";
    String tmp = "";

    //Set defaults in passed in array
    ParmList[0] = ChartType;
    ParmList[1] = Dimension;
    ParmList[2] = GraphHeight;
    ParmList[3] = GraphWidth;
    ParmList[4] = Begin;
    ParmList[5] = End;
    ParmList[6] = Orientation;
    ParmList[7] = Grid;
    ParmList[8] = NumPointsTrend;
    ParmList[9] = BarWidth;
    ParmList[10] = BarFormat;
    ParmList[11] = LineThick;
    ParmList[12] = AreaLines;
    ParmList[13] = PointShapes1;
    ParmList[14] = Image1;
    ParmList[15] = SeriesColor1;
    ParmList[16] = PointShapes2;
    ParmList[17] = Image2;
    ParmList[18] = SeriesColor2;
    ParmList[19] = Color3D;
    ParmList[20] = LegendFont;
    ParmList[21] = LegendFontSize;
    ParmList[22] = LegendFontType;
    ParmList[23] = TitleFont;
    ParmList[24] = TitleFontSize;
    ParmList[25] = TitleFontType;
    ParmList[26] = LegendColor;
    ParmList[27] = Title;
    ParmList[28] = Company;
    ParmList[29] = CompanyLogo;
    ParmList[30] = AutoIncrement;
    ParmList[31] = RangeIncrement;
    ParmList[32] = MinimumRange;
    ParmList[33] = Image3;
    ParmList[34] = SeriesColor3;
    ParmList[35] = PointShapes3;
    ParmList[36] = Image4;
    ParmList[37] = SeriesColor4;
    ParmList[38] = PointShapes4;
    ParmList[39] = Image5;
    ParmList[40] = SeriesColor5;
    ParmList[41] = PointShapes5;
    ParmList[42] = Image6;
    ParmList[43] = SeriesColor6;
    ParmList[44] = PointShapes6;
    ParmList[45] = Image7;
    ParmList[46] = SeriesColor7;
    ParmList[47] = PointShapes7;
    ParmList[48] = Image8;
    ParmList[49] = SeriesColor8;
    ParmList[50] = PointShapes8;
    ParmList[51] = Image9;
    ParmList[52] = SeriesColor9;
    ParmList[53] = PointShapes9;
    ParmList[54] = Image10;
    ParmList[55] = SeriesColor10;
    ParmList[56] = PointShapes10;

    //Have no options if null
    if (OptionsCookie == null) {
      return gotFields;
    }


    //Check if there are any options
    if (OptionsCookie.length() > 0) {
      tmp = decodeGraphCookie("Type=", OptionsCookie);
    }

    //Pull out each parameter
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[0] = tmp;
    }
    tmp = decodeGraphCookie("3D=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[1] = tmp;
    }
    tmp = decodeGraphCookie("Height=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[2] = tmp;
    }
    tmp = decodeGraphCookie("Width=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[3] = tmp;
    }
    tmp = decodeGraphCookie("Begin=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[4] = tmp;
    }
    tmp = decodeGraphCookie("End=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[5] = tmp;
    }
    tmp = decodeGraphCookie("Orientation=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[6] = tmp;
    }
    tmp = decodeGraphCookie("Grid=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[7] = tmp;
    }
    tmp = decodeGraphCookie("NumTrend=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[8] = tmp;
    }
    tmp = decodeGraphCookie("BarWidth=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[9] = tmp;
    }
    tmp = decodeGraphCookie("BarFormat=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[10] = tmp;
    }
    tmp = decodeGraphCookie("LineThick=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[11] = tmp;
    }
    tmp = decodeGraphCookie("AreaLines=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[12] = tmp;
    }
    tmp = decodeGraphCookie("PShape1=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[13] = tmp;
    }
    tmp = decodeGraphCookie("Image1=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[14] = tmp;
    }
    tmp = decodeGraphCookie("SeriesColor1=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[15] = tmp;
    }
    tmp = decodeGraphCookie("PShape2=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[16] = tmp;
    }
    tmp = decodeGraphCookie("Image2=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[17] = tmp;
    }
    tmp = decodeGraphCookie("SeriesColor2=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[18] = tmp;
    }
    tmp = decodeGraphCookie("3DColor=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[19] = tmp;
    }
    tmp = decodeGraphCookie("LFont=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[20] = tmp;
    }
    tmp = decodeGraphCookie("LFontSize=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[21] = tmp;
    }
    tmp = decodeGraphCookie("LFontType=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[22] = tmp;
    }
    tmp = decodeGraphCookie("TFont=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[23] = tmp;
    }
    tmp = decodeGraphCookie("TFontSize=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[24] = tmp;
    }
    tmp = decodeGraphCookie("TFontType=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[25] = tmp;
    }
    tmp = decodeGraphCookie("LColor=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[26] = tmp;
    }
    tmp = decodeGraphCookie("Title=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[27] = tmp;
    }
    tmp = decodeGraphCookie("Company=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[28] = tmp;
    }
    tmp = decodeGraphCookie("CompanyLogo=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[29] = tmp;
    }
    tmp = decodeGraphCookie("Increment=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[30] = tmp;
    }
    tmp = decodeGraphCookie("Range=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[31] = tmp;
    }
    tmp = decodeGraphCookie("MinimumRange=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[32] = tmp;
    }
    tmp = decodeGraphCookie("Image3=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[33] = tmp;
    }
    tmp = decodeGraphCookie("SeriesColor3=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[34] = tmp;
    }
    tmp = decodeGraphCookie("PShape3=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[35] = tmp;
    }
    tmp = decodeGraphCookie("Image4=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[36] = tmp;
    }
    tmp = decodeGraphCookie("SeriesColor4=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[37] = tmp;
    }
    tmp = decodeGraphCookie("PShape4=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[38] = tmp;
    }
    tmp = decodeGraphCookie("Image5=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[39] = tmp;
    }
    tmp = decodeGraphCookie("SeriesColor5=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[40] = tmp;
    }
    tmp = decodeGraphCookie("PShape5=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[41] = tmp;
    }
    tmp = decodeGraphCookie("Image6=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[42] = tmp;
    }
    tmp = decodeGraphCookie("SeriesColor6=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[43] = tmp;
    }
    tmp = decodeGraphCookie("PShape6=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[44] = tmp;
    }
    tmp = decodeGraphCookie("Image7=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[45] = tmp;
    }
    tmp = decodeGraphCookie("SeriesColor7=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[46] = tmp;
    }
    tmp = decodeGraphCookie("PShape7=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[47] = tmp;
    }
    tmp = decodeGraphCookie("Image8=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[48] = tmp;
    }
    tmp = decodeGraphCookie("SeriesColor8=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[49] = tmp;
    }
    tmp = decodeGraphCookie("PShape8=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[50] = tmp;
    }
    tmp = decodeGraphCookie("Image9=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[51] = tmp;
    }
    tmp = decodeGraphCookie("SeriesColor9=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[52] = tmp;
    }
    tmp = decodeGraphCookie("PShape9=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[53] = tmp;
    }
    tmp = decodeGraphCookie("Image10=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[54] = tmp;
    }
    tmp = decodeGraphCookie("SeriesColor10=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[55] = tmp;
    }
    tmp = decodeGraphCookie("PShape10=", OptionsCookie);
    if (tmp.length() > 0) {
      gotFields++;
      ParmList[56] = tmp;
    }
    return gotFields;
  }


  /**
   * @param inParm
   * @param OptionsCookie
   * @return
   */
  public static String decodeGraphCookie(String inParm, String OptionsCookie) {

    //Initialize Values 
    int start = 0;
    int end = 0;
    String outValue = "";

    //Get parameter position
    start = OptionsCookie.indexOf(inParm);

    //Get value of parameter
    if (start > -1) {
      end = OptionsCookie.indexOf("%", start);
      start += inParm.length();
      outValue = OptionsCookie.substring(start, end);
    }
    return outValue;
  }


  /**
   * get single series graph send as applet
   * 
   * @param ReportName
   * @param numDataPoints
   * @param Labels
   * @param DefaultTitle
   * @param ValueTitle
   * @param Legend1
   * @param DataValues1
   * @param Legend2
   * @param DataValues2
   * @param session
   * @param DefaultType
   * @param DefaultHeight
   * @param DefaultWidth
   * @param DefaultBarFormat
   * @param Want2ndSeries
   * @return
   */
  public static StringBuffer getBaseGraph(String ReportName, int numDataPoints, String Labels, String DefaultTitle, String ValueTitle,
          String Legend1, String DataValues1, String Legend2, String DataValues2, HttpSession session, String DefaultType, String DefaultHeight,
          String DefaultWidth, String DefaultBarFormat, boolean Want2ndSeries) {

    //Get session values
    String company = (String) session.getAttribute("Company");
    String defaultFont = (String) session.getAttribute("defaultFont");

    //Initialize Values 
    String ChartType = "";
    String Dimension = "";
    String GraphHeight = "";
    String GraphWidth = "";
    String Begin = "";
    String End = "";
    String Orientation = "";
    String Grid = "";
    String NumPointsTrend = "";
    String BarWidth = "";
    String BarFormat = "";
    String LineThick = "";
    String AreaLines = "";
    String PointShapes1 = "";
    String Image1 = "";
    String SeriesColor1 = "";
    String PointShapes2 = "";
    String Image2 = "";
    String SeriesColor2 = "";
    String Color3D = "";
    String LegendFont = "";
    String LegendFontSize = "";
    String LegendFontType = "";
    String TitleFont = "";
    String TitleFontSize = "";
    String TitleFontType = "";
    String LegendColor = "";
    String Title = "";
    String Company = "";
    String CompanyLogo = "no";
    String AutoIncrement = "";
    String RangeIncrement = "";
    String MinimumRange = "";
    String graphLabelParam = "lefttitle";
    String[] Options = new String[100];
    StringBuffer page = new StringBuffer();
    boolean GotReport = false;

    //Decode master profile and set default values
    String GraphOptions = GFunctions.getGraphOption(ReportName, session, "", true);
    if (GraphOptions.length() == 0) {
      GraphOptions = "";
    } else {
      GotReport = true;
    }
    decodeAllOptions(GraphOptions, Options);
    escapeOptions(Options);
    Dimension = Options[1];
    if (!GotReport) {
      ChartType = DefaultType;
      GraphHeight = DefaultHeight;
      GraphWidth = DefaultWidth;
      BarFormat = DefaultBarFormat;
    } else {
      ChartType = Options[0];
      if (utilityLocaleBundle.compareTo(Options[2], "0") == 0) {
        GraphHeight = DefaultHeight;
      } else {
        GraphHeight = Options[2];
      }
      if (utilityLocaleBundle.compareTo(Options[3], "0") == 0) {
        GraphWidth = DefaultWidth;
      } else {
        GraphWidth = Options[3];
      }
      BarFormat = Options[10];
    }
    if (utilityLocaleBundle.compareTo(BarFormat.toUpperCase(), "YES") == 0) {
      graphLabelParam = "bottomtitle";
    }
    Begin = Options[4];
    End = Options[5];
    Orientation = Options[6];
    Grid = Options[7];
    BarWidth = Options[9];
    LineThick = Options[11];
    AreaLines = Options[12];
    PointShapes1 = Options[13];
    SeriesColor1 = Options[15];
    PointShapes2 = Options[16];
    SeriesColor2 = Options[18];
    Color3D = Options[19];

    //Get fonts from session, other values from options
    LegendFont = (String) session.getAttribute(Options[20]);
    LegendFontSize = Options[21];
    LegendFontType = Options[22];
    TitleFont = (String) session.getAttribute(Options[23]);
    TitleFontSize = Options[24];
    TitleFontType = Options[25];
    LegendColor = Options[26];
    Title = Options[27];
    Company = Options[28];
    CompanyLogo = Options[29];
    AutoIncrement = Options[30];
    RangeIncrement = Options[31];
    MinimumRange = Options[32];

    //Set to defaults if not present
    if (Title.length() == 0) {
      Title = DefaultTitle;
    }
    if ((TitleFont == null) || (TitleFont.length() == 0)) {
      TitleFont = defaultFont;
    }
    if ((TitleFontSize == null) || (TitleFontSize.length() == 0)) {
      TitleFontSize = "10";
    }
    if ((TitleFontType == null) || (TitleFontType.length() == 0)) {
      TitleFontType = "1";
    }
    if ((LegendFont == null) || (LegendFont.length() == 0)) {
      LegendFont = defaultFont;
    }
    if ((LegendFontSize == null) || (LegendFontSize.length() == 0)) {
      LegendFontSize = "10";
    }
    if ((LegendFontType == null) || (LegendFontType.length() == 0)) {
      LegendFontType = "1";
    }

    //Set Company Logo and company
    if (Company.length() != 0) {
      if (utilityLocaleBundle.compareTo(CompanyLogo, "on") != 0) {
        Object[] titleArgs = {Title, Company};
        Title = MessageFormat.format((String) resourceTable.get("logoTitle"), titleArgs);
      }
    }

    //Get Point Images
    String[] Images = new String[10];
    String ImagePrefix = company + "/images/";
    Images[0] = ImagePrefix + Options[14];
    Images[1] = ImagePrefix + Options[17];
    Images[2] = ImagePrefix + Options[33];
    Images[3] = ImagePrefix + Options[36];
    Images[4] = ImagePrefix + Options[39];
    Images[5] = ImagePrefix + Options[42];
    Images[6] = ImagePrefix + Options[45];
    Images[7] = ImagePrefix + Options[48];
    Images[8] = ImagePrefix + Options[51];
    Images[9] = ImagePrefix + Options[54];

    /*
     * Build the graph
     */
    page.append("<applet code=\"GraphApplet.class\"");
    page.append(" archive=\"" + company + "/chart/GraphChart.jar\"" + " width=\"" + GraphWidth + "\" height=\"" + GraphHeight + "\">");

    //Set Locale parameter
    page.append("<!-- Set Locale Parameter -->");
    page.append("<param name=\"locale\" value=\"" + locale.getLanguage() + "," + locale.getCountry() + "\">");

    //Set Border parameter
    page.append("<!-- Definition of applet properties -->");
    page.append("<param name=\"borderon\" value=\"yes\">");
    page.append("<param name=\"bordercolor\" value=\"000000\">");

    //Set common chart parameter
    page.append("<!-- DEFINITION OF CHART PROPERTIES-->");
    page.append("<param name=\"gradientcolors\" value=\"" + Begin + "," + End + "\">");
    page.append("<param name=\"gradientorientation\" value=\"" + Orientation + "\">");
    page.append("<param name=\"3D\" value=\"" + Dimension + "\">");
    page.append("<param name=\"tooltipson\" value=\"yes\">");
    page.append("<param name=\"graphset0_gridon\" value=\"" + Grid + "\">");
    page.append("<param name=\"draggable\" value=\"yes\">");
    page.append("<param name=\"horizontal\" value=\"" + BarFormat + "\">");

    //Set common title parameter
    page.append("<!-- DEFINITION OF TITLE PROPERTIES-->");
    page.append("<param name=\"titlefont\" value=\"" + TitleFont + "," + TitleFontSize + "," + TitleFontType + "\">");
    page.append("<param name=\"titlecolor\" value=\"" + LegendColor + "\">");

    //Set common legend parameter
    page.append("<!-- DEFINITION OF LEGEND PROPERTIES--> ");
    page.append("<param name=\"legendfont\" value=\"" + LegendFont + "," + LegendFontSize + "," + LegendFontType + "\">");
    page.append("<param name=\"legendorientation\" value=\"1\">");
    page.append("<param name=\"legendposition\" value=\"1\">");
    page.append("<param name=\"legendbackcolor\" value=\"99ffcc\">");
    page.append("<param name=\"legendcolor\" value=\"" + LegendColor + "\">");

    //Set common value parameter
    page.append("<!-- DEFINITION OF VALUES FORMAT -->");
    page.append("<param name=\"" + graphLabelParam + "font\" value=\"" + LegendFont + ",10,1\">");
    page.append("<param name=\"" + graphLabelParam + "color\" value=\"000000\">");

    //Set common fixed tooltip parameter
    page.append("<!-- DEFINITION OF TOOLTIP PROPERTIES -->");
    page.append("<param name=\"tooltiplabel\" value=\" \">");
    page.append("<param name=\"tooltipfont\" value=\"" + defaultFont + ",12,1\">");
    page.append("<param name=\"tooltipcolor\" value=\"ff0000\">");
    page.append("<param name=\"tooltipbackcolor\" value=\"ffffff\">");
    page.append("<param name=\"tooltipopaque\" value=\"yes\">");
    page.append("<param name=\"tooltiptimeron\" value=\"no\">");

    //Set common X Axis parameter
    page.append("<!-- DEFINITION OF X AXIS PROPERTIES -->");
    page.append("<param name=\"graphset0_scalefont\" value=\"" + LegendFont + ",10,1\">");
    page.append("<param name=\"graphset0_xaxiscolor\" value=\"" + LegendColor + "\">");
    page.append("<param name=\"graphset0_xaxis3dcolor\" value=\"" + Color3D + "\">");

    //Set common Y Axis parameter
    page.append("<!-- DEFINITION OF Y AXIS PROPERTIES -->");
    page.append("<param name=\"graphset0_yaxiscolor\" value=\"" + LegendColor + "\">");
    page.append("<param name=\"graphset0_yaxis3dcolor\" value=\"" + Color3D + "\">");

    //Set common increment range  parameter
    page.append("<!-- DEFINITION OF AUTOINCREMENT PROPERTIES -->");
    if (AutoIncrement.compareTo("yes") == 0) {
      page.append("<param name=\"graphset0_autoscaleon\" value=\"no\">");
      page.append("<param name=\"graphset0_scaleincrement\" value=\"" + RangeIncrement + "\">");
      page.append("<param name=\"graphset0_scaleminvalue\" value=\"" + MinimumRange + "\">");
    } else {
      page.append("<param name=\"graphset0_autoscaleon\" value=\"yes\">");
    }

    //Set common Series parameter
    page.append("<!-- DEFINITION OF SERIES PROPERTIES -->");
    page.append("<param name=\"serie1_font\" value=\"" + LegendFont + ",10,1\">");
    page.append("<param name=\"serie1_width\" value=\"" + BarWidth + "\">");
    page.append("<param name=\"serie2_width\" value=\"" + BarWidth + "\">");
    if (utilityLocaleBundle.compareTo(ChartType, "Point") == 0) {
      page.append("<param name=\"serie1_shape\" value=\"" + PointShapes1 + "\">");
      page.append("<param name=\"serie2_shape\" value=\"" + PointShapes2 + "\">");
    }
    if (utilityLocaleBundle.compareTo(ChartType, "Line") == 0) {
      page.append("<param name=\"serie1_thickness\" value=\"" + LineThick + "\">");
      page.append("<param name=\"serie2_thickness\" value=\"" + LineThick + "\">");
    }
    if (utilityLocaleBundle.compareTo(ChartType, "Image") == 0) {
      int r = 1;
      String strImage1 = Images[0];
      String strImage2 = Images[1];
      for (; r < numDataPoints; r++) {
        strImage1 = strImage1 + "," + Images[0];
        strImage2 = strImage2 + "," + Images[1];
      }
      page.append("<param name=\"serie1_images\"  value=\"" + strImage1 + "\">");
      page.append("<param name=\"serie2_images\" value=\"" + strImage2 + "\">");
    }
    if (utilityLocaleBundle.compareTo(ChartType, "Area") == 0) {
      page.append("<param name=\"serie1_lineson\" value=\"" + AreaLines + "\">");
      page.append("<param name=\"serie2_lineson\" value=\"" + AreaLines + "\">");
    }

    //Set variable parameter
    page.append("<!-- DEFINITION OF Variable PROPERTIES-->");
    page.append("<param name=\"labels\" value=\"" + Labels + "\">");
    page.append("<param name=\"labelsfont\" value=\"" + LegendFont + ",10,1\">");
    if (utilityLocaleBundle.compareTo(CompanyLogo, "on") == 0 && Title.indexOf(DefaultTitle) != 0) {
      Title = "";
    }
    page.append("<param name=\"title\" value=\"" + Title + "\">");
    page.append("<param name=\"" + graphLabelParam + "\" value=\"" + ValueTitle + "\">");

    //Set first series
    page.append("<param name=\"serie1\" value=\"" + ChartType + "," + Legend1 + "," + SeriesColor1 + "\">");
    page.append("<param name=\"serie1_values\" value=\"" + DataValues1 + "\">");

    //Set second series
    if (Want2ndSeries) {
      page.append("<param name=\"serie2_font\" value=\"" + LegendFont + ",10,1\">");
      page.append("<param name=\"serie2\" value=\"" + ChartType + "," + Legend2 + "," + SeriesColor2 + "\">");
      page.append("<param name=\"serie2_values\" value=\"" + DataValues2 + "\">");
    }
    page.append("</applet>");

    return page;
  }


  /**
   * get heading with logo and title text
   * 
   * @param ReportName
   * @param ReportType
   * @param session
   * @return
   */
  public static String getLogo(String ReportName, String ReportType, HttpSession session) {
    String context = "/nvip";
    try {
      context = session.getAttribute("Company").toString();
    } catch (NullPointerException npe) {
    }

    //Initialize Values
    String GraphOptions = "";
    String out = "";

    //Check if master logo needed
    if (utilityLocaleBundle.compareTo(ReportName, "GraphOptions") == 0) {
      GraphOptions = (String) session.getAttribute(ReportName);
      if (GraphOptions == null) {
        GraphOptions = "";
      }
    } else {
      GraphOptions = GFunctions.getGraphOption(ReportName, session, "", true);
    }

    //Initialize local report parameter
    String doLogo = "no";
    String CompanyName = "";
    String fontSize = "";
    String title = "";

    //Get local report parameter
    if (GraphOptions.length() > 0) {
      doLogo = decodeGraphCookie("CompanyLogo=", GraphOptions);
      CompanyName = decodeGraphCookie("Company=", GraphOptions);
      fontSize = decodeGraphCookie("TitleFontSize=", GraphOptions);
      title = decodeGraphCookie("Title=", GraphOptions);
      if (title.length() == 0) {
        title = ReportType;
      }
    }

    //Set logo text
    String logoTitle;
    if (CompanyName.length() > 0) {
      Object[] msgArgs = {title, CompanyName};
      logoTitle = MessageFormat.format((String) resourceTable.get("logoTitle"), msgArgs);
    } else {
      logoTitle = title;
    }

    //Set HTML
    if (utilityLocaleBundle.compareTo(doLogo, "on") == 0) {
      //table start
      out = "<center><table width=100%>";

      //between headings
      out += "<tr><td width=100% colspan=3><hr size=2></td></tr>";

      //left logo and heading title
      out += "<tr><td width=10%><img src=\"" + context + "/images/mycompany.gif\" border=0></td>";
      out += "<td align=center><big><big><b>" + escapeHtml(logoTitle) + "</b></big></big></td>";

      //right logo
      out += "<td width=10% align=\"right\"><img src=\"" + context + "/images/mycompany.gif\" border=0></td></tr>";

      //end heading
      out += "<tr><td width=100% colspan=3><hr size=2></td></tr></table></center>";
    }

    //return result
    return out;
  }

  public static PrintStream stderr = null;


  /**
   * open a print stream
   * 
   * @param fileName
   */
  public static void openStream(String fileName) {
    try {
      stderr = new PrintStream(new FileOutputStream(fileName, true));
      System.setErr(stderr);
    } catch (IOException ie) {
    }
  }


  /**
   * close a print stream
   */
  public static void closeStream() {
    if (stderr != null) {
      stderr.close();
    }
  }


  /**
   * get stacked graph send as applet This method is called to send graphs Graphs are driven by GraphApplet that draws orientation (horizontal or
   * vertical), AutoIncrement (yes or no), 3D Dimension (yes or no), gradient color, and Chart Type (line, bar, area, Stack, StackBar, Bar)
   * 
   * @param ReportName
   * @param numDataPoints
   * @param Labels
   * @param DefaultTitle
   * @param ValueTitle
   * @param Legend
   * @param DataValues
   * @param session (values from login Company, Font)
   * @param DefaultType
   * @param DefaultHeight
   * @param DefaultWidth
   * @param DefaultBarFormat
   * @param numSeries
   * @return
   */
  public static StringBuffer getMultSeriesFlip(String ReportName, int numDataPoints, String Labels, String DefaultTitle, String ValueTitle,
          String[] Legend,
          String[] DataValues, HttpSession session, String DefaultType, String DefaultHeight, String DefaultWidth, String DefaultBarFormat,
          int numSeries) {

    // Get session values
    String company = (String) session.getAttribute("Company");
    String defaultFont = (String) session.getAttribute("defaultFont");

    // Initialize Values
    String ChartType = ""; // Bar, Stackbar, Point, Line, Etc.
    String Dimension = ""; // Yes or No 3D
    String GraphHeight = ""; // Height
    String GraphWidth = ""; // Width
    String Begin = ""; // Color Gradient Start
    String End = ""; // Color Gradient End
    String Orientation = ""; // Gradient orientation
    String Grid = ""; // Grid Yes or No
    String NumPointsTrend = ""; // Number of trend points
    String BarWidth = ""; // Width of bar
    String BarFormat = ""; // Yes or No, horizontal graph
    String LineThick = ""; // Line Thickness
    String AreaLines = ""; // Show Area outlines
    String Color3D = ""; // 3 D Color
    String LegendFont = ""; // Font of legend 
    String LegendFontSize = ""; // Size of legend font 
    String LegendFontType = ""; // Style of legend font
    String TitleFont = ""; // Font of title
    String TitleFontSize = ""; // Size of title font
    String TitleFontType = ""; // Style of title font
    String LegendColor = ""; // Color of legend
    String Title = ""; // Title of report
    String Company = ""; // Company name
    String CompanyLogo = "no"; // add logo and text for company name
    String AutoIncrement = ""; // Automatically set increments on y axis, or have user set
    String RangeIncrement = ""; // increment on y Axis
    String MinimumRange = ""; // Starting value on y Axis
    String graphLabelParam = "lefttitle"; // Label param vertical or "bottomtitle" for horizontal graph
    String ImagePrefix = company + "/images/"; // file prefix for images
    String[] Options = new String[100]; // graph options array
    StringBuffer page = new StringBuffer(); // page to write graph to
    boolean GotReport = false; // no report specific graph options yet

    // Decode master profile and set default values
    String GraphOptions = "";
    if (utilityLocaleBundle.compareTo(ReportName, "GraphOptions") == 0) {
      GraphOptions = (String) session.getAttribute(ReportName);
      if (GraphOptions == null) {
        GraphOptions = "";
      }
    } else {
      GraphOptions = GFunctions.getGraphOption(ReportName, session, "", true);
    }
    if (GraphOptions.length() > 0) {
      GotReport = true; // graph profile exists for this report
    }
    decodeAllOptions(GraphOptions, Options); // load graph options 
    escapeOptions(Options);
    Dimension = Options[1];
    if (!GotReport) {
      ChartType = DefaultType;
      GraphHeight = DefaultHeight;
      GraphWidth = DefaultWidth;
      BarFormat = DefaultBarFormat;
      if (utilityLocaleBundle.compareTo(ChartType, "Point") == 0) {
        Dimension = "no";
      }
    } else {
      ChartType = Options[0];
      if (utilityLocaleBundle.compareTo(Options[2], "0") == 0) {
        GraphHeight = DefaultHeight;
      } else {
        GraphHeight = Options[2];
      }
      if (utilityLocaleBundle.compareTo(Options[3], "0") == 0) {
        GraphWidth = DefaultWidth;
      } else {
        GraphWidth = Options[3];
      }
      BarFormat = Options[10];
    }
    if (utilityLocaleBundle.compareTo(BarFormat.toUpperCase(), "YES") == 0) {
      graphLabelParam = "bottomtitle";
    }
    Begin = Options[4];
    End = Options[5];
    Orientation = Options[6];
    Grid = Options[7];
    BarWidth = Options[9];
    LineThick = Options[11];
    AreaLines = Options[12];
    Color3D = Options[19];
    LegendFont = (String) session.getAttribute(Options[20]);
    LegendFontSize = Options[21];
    LegendFontType = Options[22];
    TitleFont = (String) session.getAttribute(Options[23]);
    TitleFontSize = Options[24];
    TitleFontType = Options[25];
    LegendColor = Options[26];
    Title = Options[27];
    Company = Options[28]; // Company name
    CompanyLogo = Options[29];
    AutoIncrement = Options[30];
    RangeIncrement = Options[31];
    MinimumRange = Options[32];

    // Set to defaults if not present
    if (Title.length() == 0) {
      Title = DefaultTitle;
    }
    if ((TitleFont == null) || (TitleFont.length() == 0)) {
      TitleFont = defaultFont;
    }
    if ((TitleFontSize == null) || (TitleFontSize.length() == 0)) {
      TitleFontSize = "10";
    }
    if ((TitleFontType == null) || (TitleFontType.length() == 0)) {
      TitleFontType = "1";
    }
    if ((LegendFont == null) || (LegendFont.length() == 0)) {
      LegendFont = defaultFont;
    }
    if ((LegendFontSize == null) || (LegendFontSize.length() == 0)) {
      LegendFontSize = "10";
    }
    if ((LegendFontType == null) || (LegendFontType.length() == 0)) {
      LegendFontType = "1";
    }
    if (Company.length() != 0) {
      if (utilityLocaleBundle.compareTo(CompanyLogo, "on") != 0) {
        Object[] titleArgs = {Title, Company};
        Title = MessageFormat.format((String) resourceTable.get("logoTitle"), titleArgs);
      }
    }

    // Get Series Colors
    String[] SeriesColor = new String[10];

    // Get series colors from graph options
    SeriesColor[0] = Options[15];
    SeriesColor[1] = Options[18];
    SeriesColor[2] = Options[34];
    SeriesColor[3] = Options[37];
    SeriesColor[4] = Options[40];
    SeriesColor[5] = Options[43];
    SeriesColor[6] = Options[46];
    SeriesColor[7] = Options[49];
    SeriesColor[8] = Options[52];
    SeriesColor[9] = Options[55];

    // Check if need additional series colors, more than 10
    if (numSeries > 10) {
      int numColorNeeded = numSeries - 10 - colorStrVec.size();
      for (; numColorNeeded > 0; numColorNeeded--) {
        colorStrVec.addElement(chooseRandomColorStr(SeriesColor));
      }
    }

    // Get Point Shapes
    String[] PointShapes = new String[10];

    // Get point shapes from graph options
    PointShapes[0] = Options[13];
    PointShapes[1] = Options[16];
    PointShapes[2] = Options[35];
    PointShapes[3] = Options[38];
    PointShapes[4] = Options[41];
    PointShapes[5] = Options[44];
    PointShapes[6] = Options[47];
    PointShapes[7] = Options[50];
    PointShapes[8] = Options[53];
    PointShapes[9] = Options[56];

    // Get Point Images
    String[] Images = new String[10];

    // Get point images from graph options
    Images[0] = ImagePrefix + Options[14];
    Images[1] = ImagePrefix + Options[17];
    Images[2] = ImagePrefix + Options[33];
    Images[3] = ImagePrefix + Options[36];
    Images[4] = ImagePrefix + Options[39];
    Images[5] = ImagePrefix + Options[42];
    Images[6] = ImagePrefix + Options[45];
    Images[7] = ImagePrefix + Options[48];
    Images[8] = ImagePrefix + Options[51];
    Images[9] = ImagePrefix + Options[54];

    // Normalize graph data points is > BigNumber
    double BigNumber = 999999999.0;
    double factor = 1000000.0;
    String[] DValues = new String[2500];
    boolean needIt = false;
    int y = 0;

    // Check for points larger than BigNumber
    for (y = 0; y < numSeries && !needIt; y++) {
      needIt = needFactor(DataValues[y], BigNumber);
    }

    // Normalize points by dividing by factor of a million
    if (needIt == true) {

      // normalize values by dividing by a million
      for (y = 0; y < numSeries; y++) {
        DValues[y] = getFactor(DataValues[y], factor);
        DataValues[y] = DValues[y];
      }

      // show numbers in millions
      ValueTitle = ValueTitle + " " + (String) resourceTable.get("millions");
    }

    // Flip graph so read bottom to top 
    String[] LegendOut = new String[250];
    String[] DataValuesOut = new String[250];
    if (utilityLocaleBundle.compareTo(ChartType, "Bar") == 0) {
      int i = 0;
      int j = (numSeries - 1);
      while (i < numSeries) {
        LegendOut[i] = Legend[j];
        DataValuesOut[i] = DataValues[j];
        i++;
        j--;
      }
    } else {

      // other chart types keep series order
      for (int i = 0; i < numSeries; i++) {
        LegendOut[i] = Legend[i];
        DataValuesOut[i] = DataValues[i];
      }
    }

    /*
     * Build the graph applet
     */
    // create unique applet/graph name based on current system date/time
    Date newTime = new Date();
    page.append("<applet name=m" + newTime.getTime() + " code=\"GraphApplet.class\"");
    page.append(" archive=\"" + company + "/chart/GraphChart.jar\"" + " width=\"" + GraphWidth + "\" height=\"" + GraphHeight + "\">");

    // Set Locale for graph applet
    page.append("<!-- Set Locale Parameter -->");
    page.append("<param name=\"locale\" value=\"" + locale.getLanguage() + "," + locale.getCountry() + "\">");

    // Set border for graph applet
    page.append("<!-- Definition of applet properties -->");
    page.append("<param name=\"borderon\" value=\"yes\">");
    page.append("<param name=\"bordercolor\" value=\"000000\">");

    // Set graph chart properties
    page.append("<!-- DEFINITION OF CHART PROPERTIES-->");
    page.append("<param name=\"gradientcolors\" value=\"" + Begin + "," + End + "\">");
    page.append("<param name=\"gradientorientation\" value=\"" + Orientation + "\">");
    page.append("<param name=\"3D\" value=\"" + Dimension + "\">");
    page.append("<param name=\"tooltipson\" value=\"yes\">");
    page.append("<param name=\"graphset0_gridon\" value=\"" + Grid + "\">");
    page.append("<param name=\"draggable\" value=\"yes\">");
    page.append("<param name=\"horizontal\" value=\"" + BarFormat + "\">");

    // Set Title properties
    page.append("<!-- DEFINITION OF TITLE PROPERTIES-->");
    page.append("<param name=\"titlefont\" value=\"" + TitleFont + "," + TitleFontSize + "," + TitleFontType + "\">");
    page.append("<param name=\"titlecolor\" value=\"" + LegendColor + "\">");

    // Set Legend properties
    page.append("<!-- DEFINITION OF LEGEND PROPERTIES--> ");
    page.append("<param name=\"legendfont\" value=\"" + LegendFont + "," + LegendFontSize + "," + LegendFontType + "\">");
    page.append("<param name=\"legendorientation\" value=\"0\">");
    page.append("<param name=\"legendposition\" value=\"0\">");
    page.append("<param name=\"legendbackcolor\" value=\"99ffcc\">");
    page.append("<param name=\"legendcolor\" value=\"" + LegendColor + "\">");

    // Set ValueText properties
    page.append("<!-- DEFINITION OF VALUES FORMAT -->");
    page.append("<param name=\"" + graphLabelParam + "font\" value=\"" + LegendFont + ",10,1\">");
    page.append("<param name=\"" + graphLabelParam + "color\" value=\"000000\">");

    // Set ToolTip properties
    page.append("<!-- DEFINITION OF TOOLTIP PROPERTIES -->");
    page.append("<param name=\"tooltiplabel\" value=\" \">");
    page.append("<param name=\"tooltipfont\" value=\"" + defaultFont + ",12,1\">");
    page.append("<param name=\"tooltipcolor\" value=\"ff0000\">");
    page.append("<param name=\"tooltipbackcolor\" value=\"ffffff\">");
    page.append("<param name=\"tooltipopaque\" value=\"yes\">");
    page.append("<param name=\"tooltiptimeron\" value=\"no\">");

    // Set X-Axis properties
    page.append("<!-- DEFINITION OF X AXIS PROPERTIES -->");
    page.append("<param name=\"graphset0_scalefont\" value=\"" + LegendFont + ",10,1\">");
    page.append("<param name=\"graphset0_xaxiscolor\" value=\"" + LegendColor + "\">");
    page.append("<param name=\"graphset0_xaxis3dcolor\" value=\"" + Color3D + "\">");

    // Set Y-Axis properties
    page.append("<!-- DEFINITION OF Y AXIS PROPERTIES -->");
    page.append("<param name=\"graphset0_yaxiscolor\" value=\"" + LegendColor + "\">");
    page.append("<param name=\"graphset0_yaxis3dcolor\" value=\"" + Color3D + "\">");

    // Set Y-Axis Increment properties
    page.append("<!-- DEFINITION OF AUTOINCREMENT PROPERTIES -->");
    if (utilityLocaleBundle.compareTo(AutoIncrement, "yes") == 0) {
      page.append("<param name=\"graphset0_autoscaleon\" value=\"no\">");
      page.append("<param name=\"graphset0_scaleincrement\" value=\"" + RangeIncrement + "\">");
      page.append("<param name=\"graphset0_scaleminvalue\" value=\"" + MinimumRange + "\">");
    } else {
      page.append("<param name=\"graphset0_autoscaleon\" value=\"yes\">");
    }

    // Set number of series in this graph
    int s = 0;
    int t = 0;

    // Set serial numbers for each series to graph
    for (t = 0; t < numSeries; t++) {
      s = t + 1;

      // Series properties
      page.append("<!-- DEFINITION OF SERIES PROPERTIES -->");
      page.append("<param name=\"serie" + s + "_font\" value=\"" + LegendFont + ",10,1\">");
      page.append("<param name=\"serie" + s + "_width\" value=\"" + BarWidth + "\">");

      // Point dimensions and properties
      if (utilityLocaleBundle.compareTo(ChartType, "Point") == 0) {
        page.append("<param name=\"serie" + s + "_shape\"" + " value=\"" + PointShapes[t] + "\">");
      }

      // Line width
      if (utilityLocaleBundle.compareTo(ChartType, "Line") == 0) {
        page.append("<param name=\"serie" + s + "_thickness\" value=\"" + LineThick + "\">");
      }

      // Images
      if (utilityLocaleBundle.compareTo(ChartType, "Image") == 0) {
        String strImage1 = Images[t];
        for (int r = 1; r < numDataPoints; r++) {
          strImage1 = strImage1 + "," + Images[t];
        }
        page.append("<param name=\"serie" + s + "_images\" " + " value=\"" + strImage1 + "\">");
      }

      // Area shaded below graph line
      if (utilityLocaleBundle.compareTo(ChartType, "Area") == 0) {
        page.append("<param name=\"serie" + s + "_lineson\" value=\"" + AreaLines + "\">");
      }
      if (t < 10) {
        page.append("<param name=\"serie" + s + "\" value=\"" + ChartType + "," + LegendOut[t] + "," + SeriesColor[t] + "\">");
      } else {
        page.append("<param name=\"serie" + s + "\" value=\"" + ChartType + "," + LegendOut[t] + "," + (String) colorStrVec.elementAt(t - 10) + "\">");
      }
      page.append("<param name=\"serie" + s + "_values\" value=\"" + DataValuesOut[t] + "\">");
    }

    // Labels on X-axis, Data values and groups of data
    page.append("<!-- DEFINITION OF Variable PROPERTIES-->");
    page.append("<param name=\"labels\" value=\"" + Labels + "\">");
    page.append("<param name=\"labelsfont\" value=\"" + LegendFont + ",10,1\">");
    if ((utilityLocaleBundle.compareTo(CompanyLogo, "on") == 0) && (Title.indexOf(DefaultTitle) != 0)) {
      Title = "";
    }
    page.append("<param name=\"title\" value=\"" + Title + "\">");
    page.append("<param name=\"" + graphLabelParam + "\" value=\"" + ValueTitle + "\">");
    page.append("</applet>");

    return page;
  }


  /**
   * selects a color not already used for a graph series
   * 
   * @param seriesColor
   * @return
   */
  public static String chooseRandomColorStr(String[] seriesColor) {

    // get random numbers
    double ranR = Math.random();
    double ranG = Math.random();
    double ranB = Math.random();
    double ranR1 = Math.random();
    double ranG1 = Math.random();
    double ranB1 = Math.random();

    // get red color component
    int red = ((int) (ranR * HEXNUM));
    int red1 = ((int) (ranR1 * HEXNUM));
    String redStr = colorComponents[red] + colorComponents[red1];

    // get green color component
    int green = ((int) (ranG * HEXNUM));
    int green1 = ((int) (ranG1 * HEXNUM));
    String greenStr = colorComponents[green] + colorComponents[green1];

    // get blue color component
    int blue = ((int) (ranB * HEXNUM));
    int blue1 = ((int) (ranB1 * HEXNUM));
    String blueStr = colorComponents[blue] + colorComponents[blue1];

    // check for gray
    if ((redStr.compareTo(greenStr) == 0) && (redStr.compareTo(blueStr) == 0)) {
      return chooseRandomColorStr(seriesColor);
    }

    // get color value
    String colorStr = redStr + greenStr + blueStr;

    // check if color already chosen for another series
    String currentColorStr = null;
    for (int i = 0; i < colorStrVec.size(); i++) {
      currentColorStr = (String) colorStrVec.elementAt(i);
      if (currentColorStr.compareTo(colorStr) == 0) {
        return chooseRandomColorStr(seriesColor);
      }
    }

    // check if color matches one of the passed series colors
    for (int j = 0; j < 10; j++) {
      currentColorStr = seriesColor[j];
      if (currentColorStr.compareTo(colorStr) == 0) {
        return chooseRandomColorStr(seriesColor);
      }
    }

    // color not used before so return it
    return colorStr;
  }


  /**
   * This method is called to send graphs Graphs are driven by GraphApplet that draws orientation (horizontal or vertical), AutoIncrement (yes or
   * no), 3D Dimension (yes or no), gradient color, and Chart Type (line, bar, area, Stack, StackBar, Bar)
   * 
   * @param ReportName
   * @param numDataPoints
   * @param Labels
   * @param DefaultTitle
   * @param ValueTitle
   * @param Legend
   * @param DataValues
   * @param session (values from login Company, Font)
   * @param DefaultType
   * @param DefaultHeight
   * @param DefaultWidth
   * @param DefaultBarFormat
   * @param numSeries
   * @return
   */
  public static StringBuffer getMultSeriesGraph(String ReportName, int numDataPoints, String Labels, String DefaultTitle, String ValueTitle,
          String[] Legend,
          String[] DataValues, HttpSession session, String DefaultType, String DefaultHeight, String DefaultWidth, String DefaultBarFormat,
          int numSeries) {

    // Get session values
    String company = (String) session.getAttribute("Company");
    String defaultFont = (String) session.getAttribute("defaultFont");

    // Initialize Values
    String ChartType = ""; // Bar, Stackbar, Point, Line, Etc.
    String Dimension = ""; // Yes or No 3D
    String GraphHeight = ""; // Height
    String GraphWidth = ""; // Width
    String Begin = ""; // Color Gradient Start
    String End = ""; // Color Gradient End
    String Orientation = ""; // Gradient orientation
    String Grid = ""; // Grid Yes or No
    String NumPointsTrend = ""; // Number of trend points
    String BarWidth = ""; // Width of bar
    String BarFormat = ""; // Yes or No, horizontal graph
    String LineThick = ""; // Line Thickness
    String AreaLines = ""; // Show Area outlines
    String Color3D = ""; // 3 D Color
    String LegendFont = ""; // Font of legend 
    String LegendFontSize = ""; // Size of legend font 
    String LegendFontType = ""; // Style of legend font
    String TitleFont = ""; // Font of title
    String TitleFontSize = ""; // Size of title font
    String TitleFontType = ""; // Style of title font
    String LegendColor = ""; // Color of legend
    String Title = ""; // Title of report
    String Company = ""; // Company name
    String CompanyLogo = "no"; // add logo and text for company name
    String AutoIncrement = ""; // Automatically set increments on y axis, or have user set
    String RangeIncrement = ""; // increment on y Axis
    String MinimumRange = ""; // Starting value on y Axis
    String graphLabelParam = "lefttitle"; // Label param vertical or "bottomtitle" for horizontal graph
    String ImagePrefix = company + "/images/"; // file prefix for images
    String[] Options = new String[100]; // graph options array
    StringBuffer page = new StringBuffer(); // page to write graph to
    boolean GotReport = false; // no report specific graph options yet

    // Decode master profile and set default values
    String GraphOptions = "";
    if (utilityLocaleBundle.compareTo(ReportName, "GraphOptions") == 0) {
      GraphOptions = (String) session.getAttribute(ReportName);
      if (GraphOptions == null) {
        GraphOptions = "";
      }
    } else {
      GraphOptions = GFunctions.getGraphOption(ReportName, session, "", true);
    }
    if (GraphOptions.length() > 0) {
      GotReport = true;
    }
    decodeAllOptions(GraphOptions, Options);
    escapeOptions(Options);
    Dimension = Options[1];
    if (!GotReport) {
      ChartType = DefaultType;
      GraphHeight = DefaultHeight;
      GraphWidth = DefaultWidth;
      BarFormat = DefaultBarFormat;
      if (utilityLocaleBundle.compareTo(ChartType, "Point") == 0) {
        Dimension = "no";
      }
    } else {
      ChartType = Options[0];
      if (utilityLocaleBundle.compareTo(Options[2], "0") == 0) {
        GraphHeight = DefaultHeight;
      } else {
        GraphHeight = Options[2];
      }
      if (utilityLocaleBundle.compareTo(Options[3], "0") == 0) {
        GraphWidth = DefaultWidth;
      } else {
        GraphWidth = Options[3];
      }
      BarFormat = Options[10];
    }
    if (utilityLocaleBundle.compareTo(BarFormat.toUpperCase(), "YES") == 0) {
      graphLabelParam = "bottomtitle";
    }
    Begin = Options[4];
    End = Options[5];
    Orientation = Options[6];
    Grid = Options[7];
    BarWidth = Options[9];
    LineThick = Options[11];
    AreaLines = Options[12];
    Color3D = Options[19];
    LegendFont = (String) session.getAttribute(Options[20]);
    LegendFontSize = Options[21];
    LegendFontType = Options[22];
    TitleFont = (String) session.getAttribute(Options[23]);
    TitleFontSize = Options[24];
    TitleFontType = Options[25];
    LegendColor = Options[26];
    Title = Options[27];
    Company = Options[28]; // Company name
    CompanyLogo = Options[29];
    AutoIncrement = Options[30];
    RangeIncrement = Options[31];
    MinimumRange = Options[32];

    // Set to defaults if not present
    if (Title.length() == 0) {
      Title = DefaultTitle;
    }
    if ((TitleFont == null) || (TitleFont.length() == 0)) {
      TitleFont = defaultFont;
    }
    if ((TitleFontSize == null) || (TitleFontSize.length() == 0)) {
      TitleFontSize = "10";
    }
    if ((TitleFontType == null) || (TitleFontType.length() == 0)) {
      TitleFontType = "1";
    }
    if ((LegendFont == null) || (LegendFont.length() == 0)) {
      LegendFont = defaultFont;
    }
    if ((LegendFontSize == null) || (LegendFontSize.length() == 0)) {
      LegendFontSize = "10";
    }
    if ((LegendFontType == null) || (LegendFontType.length() == 0)) {
      LegendFontType = "1";
    }
    if (Company.length() != 0) {
      if (CompanyLogo.compareTo("on") != 0) {
        Object[] titleArgs = {Title, Company};
        Title = MessageFormat.format((String) resourceTable.get("logoTitle"), titleArgs);
      }
    }

    // Get Series Colors
    String[] SeriesColor = new String[10];

    // Get series colors from graph options
    SeriesColor[0] = Options[15];
    SeriesColor[1] = Options[18];
    SeriesColor[2] = Options[34];
    SeriesColor[3] = Options[37];
    SeriesColor[4] = Options[40];
    SeriesColor[5] = Options[43];
    SeriesColor[6] = Options[46];
    SeriesColor[7] = Options[49];
    SeriesColor[8] = Options[52];
    SeriesColor[9] = Options[55];

    // Check if need additional series colors, more than 10
    if (numSeries > 10) {
      int numColorNeeded = numSeries - 10 - colorStrVec.size();
      for (; numColorNeeded > 0; numColorNeeded--) {
        colorStrVec.addElement(chooseRandomColorStr(SeriesColor));
      }
    }

    // Get Point Shapes
    String[] PointShapes = new String[10];

    // Get point shapes from graph options
    PointShapes[0] = Options[13];
    PointShapes[1] = Options[16];
    PointShapes[2] = Options[35];
    PointShapes[3] = Options[38];
    PointShapes[4] = Options[41];
    PointShapes[5] = Options[44];
    PointShapes[6] = Options[47];
    PointShapes[7] = Options[50];
    PointShapes[8] = Options[53];
    PointShapes[9] = Options[56];

    // Get Point Images
    String[] Images = new String[10];

    // Get point images from graph options
    Images[0] = ImagePrefix + Options[14];
    Images[1] = ImagePrefix + Options[17];
    Images[2] = ImagePrefix + Options[33];
    Images[3] = ImagePrefix + Options[36];
    Images[4] = ImagePrefix + Options[39];
    Images[5] = ImagePrefix + Options[42];
    Images[6] = ImagePrefix + Options[45];
    Images[7] = ImagePrefix + Options[48];
    Images[8] = ImagePrefix + Options[51];
    Images[9] = ImagePrefix + Options[54];

    // Normalize graph data points is > BigNumber
    double BigNumber = 999999999.0;
    double factor = 1000000.0;
    String[] DValues = new String[2500];
    boolean needIt = false;
    int y = 0;

    // Check for points larger than BigNumber
    for (y = 0; y < numSeries && !needIt; y++) {
      needIt = needFactor(DataValues[y], BigNumber);
    }

    // Normalize points by dividing by factor of a million
    if (needIt == true) {

      // normalize values by dividing by a million
      for (y = 0; y < numSeries; y++) {
        DValues[y] = getFactor(DataValues[y], factor);
        DataValues[y] = DValues[y];
      }

      // show numbers in millions
      ValueTitle = ValueTitle + " " + (String) resourceTable.get("millions");
    }

    /*
     * Set the graph applet
     */
    // create unique applet/graph name based on current system date/time
    Date newTime = new Date();
    page.append("<applet name=m" + newTime.getTime() + " code=\"GraphApplet.class\"");
    page.append(" archive=\"" + company + "/chart/GraphChart.jar\"" + " width=\"" + GraphWidth + "\" height=\"" + GraphHeight + "\">");

    // Set Locale for graph applet
    page.append("<!-- Set Locale Parameter -->");
    page.append("<param name=\"locale\" value=\"" + locale.getLanguage() + "," + locale.getCountry() + "\">");

    // Set border for graph applet
    page.append("<!-- Definition of applet properties -->");
    page.append("<param name=\"borderon\" value=\"yes\">");
    page.append("<param name=\"bordercolor\" value=\"000000\">");

    // Set graph chart properties
    page.append("<!-- DEFINITION OF CHART PROPERTIES-->");
    page.append("<param name=\"gradientcolors\" value=\"" + Begin + "," + End + "\">");
    page.append("<param name=\"gradientorientation\" value=\"" + Orientation + "\">");
    page.append("<param name=\"3D\" value=\"" + Dimension + "\">");
    page.append("<param name=\"tooltipson\" value=\"yes\">");
    page.append("<param name=\"graphset0_gridon\" value=\"" + Grid + "\">");
    page.append("<param name=\"draggable\" value=\"yes\">");
    page.append("<param name=\"horizontal\" value=\"" + BarFormat + "\">");

    // Set Title properties
    page.append("<!-- DEFINITION OF TITLE PROPERTIES-->");
    page.append("<param name=\"titlefont\" value=\"" + TitleFont + "," + TitleFontSize + "," + TitleFontType + "\">");
    page.append("<param name=\"titlecolor\" value=\"" + LegendColor + "\">");

    // Set Legend properties
    page.append("<!-- DEFINITION OF LEGEND PROPERTIES--> ");
    page.append("<param name=\"legendfont\" value=\"" + LegendFont + "," + LegendFontSize + "," + LegendFontType + "\">");
    page.append("<param name=\"legendorientation\" value=\"0\">");
    page.append("<param name=\"legendposition\" value=\"0\">");
    page.append("<param name=\"legendvgap\" value=\"2\">");
    page.append("<param name=\"legendbackcolor\" value=\"99ffcc\">");
    page.append("<param name=\"legendcolor\" value=\"" + LegendColor + "\">");

    // Set ValueText properties
    page.append("<!-- DEFINITION OF VALUES FORMAT -->");
    page.append("<param name=\"" + graphLabelParam + "font\" value=\"" + LegendFont + ",10,1\">");
    page.append("<param name=\"" + graphLabelParam + "color\" value=\"000000\">");

    // Set ToolTip properties
    page.append("<!-- DEFINITION OF TOOLTIP PROPERTIES -->");
    page.append("<param name=\"tooltiplabel\" value=\" \">");
    page.append("<param name=\"tooltipfont\" value=\"" + LegendFont + ",12,1\">");
    page.append("<param name=\"tooltipcolor\" value=\"ff0000\">");
    page.append("<param name=\"tooltipbackcolor\" value=\"ffffff\">");
    page.append("<param name=\"tooltipopaque\" value=\"yes\">");
    page.append("<param name=\"tooltiptimeron\" value=\"no\">");

    // Set X-Axis properties
    page.append("<!-- DEFINITION OF X AXIS PROPERTIES -->");
    page.append("<param name=\"graphset0_scalefont\" value=\"" + LegendFont + ",10,1\">");
    page.append("<param name=\"graphset0_xaxiscolor\" value=\"" + LegendColor + "\">");
    page.append("<param name=\"graphset0_xaxis3dcolor\" value=\"" + Color3D + "\">");

    // Set Y-Axis properties
    page.append("<!-- DEFINITION OF Y AXIS PROPERTIES -->");
    page.append("<param name=\"graphset0_yaxiscolor\" value=\"" + LegendColor + "\">");
    page.append("<param name=\"graphset0_yaxis3dcolor\" value=\"" + Color3D + "\">");

    // Set Y-Axis Increment properties
    page.append("<!-- DEFINITION OF AUTOINCREMENT PROPERTIES -->");
    if (utilityLocaleBundle.compareTo(AutoIncrement, "yes") == 0) {
      page.append("<param name=\"graphset0_autoscaleon\" value=\"no\">");
      page.append("<param name=\"graphset0_scaleincrement\" value=\"" + RangeIncrement + "\">");
      page.append("<param name=\"graphset0_scaleminvalue\" value=\"" + MinimumRange + "\">");
    } else {
      page.append("<param name=\"graphset0_autoscaleon\" value=\"yes\">");
    }

    // number of series in this graph
    int s = 0;
    int t = 0;

    // write out each series
    for (t = 0; t < numSeries; t++) {
      s = t + 1;

      // series properties
      page.append("<!-- DEFINITION OF SERIES PROPERTIES -->");
      page.append("<param name=\"serie" + s + "_font\" value=\"" + LegendFont + ",10,1\">");
      page.append("<param name=\"serie" + s + "_width\" value=\"" + BarWidth + "\">");

      // points
      if (utilityLocaleBundle.compareTo(ChartType, "Point") == 0) {
        page.append("<param name=\"serie" + s + "_shape\"" + " value=\"" + PointShapes[t] + "\">");
      }

      // line width
      if (utilityLocaleBundle.compareTo(ChartType, "Line") == 0) {
        page.append("<param name=\"serie" + s + "_thickness\" value=\"" + LineThick + "\">");
      }

      // images
      if (utilityLocaleBundle.compareTo(ChartType, "Image") == 0) {
        String strImage1 = Images[t];
        for (int r = 1; r < numDataPoints; r++) {
          strImage1 = strImage1 + "," + Images[t];
        }
        page.append("<param name=\"serie" + s + "_images\" " + " value=\"" + strImage1 + "\">");
      }

      // area under line
      if (utilityLocaleBundle.compareTo(ChartType, "Area") == 0) {
        page.append("<param name=\"serie" + s + "_lineson\" value=\"" + AreaLines + "\">");
      }
      if (t < 10) {
        page.append("<param name=\"serie" + s + "\" value=\"" + ChartType + "," + Legend[t] + "," + SeriesColor[t] + "\">");
      } else {
        page.append("<param name=\"serie" + s + "\" value=\"" + ChartType + "," + Legend[t] + "," + (String) colorStrVec.elementAt(t - 10) + "\">");
      }
      page.append("<param name=\"serie" + s + "_values\" value=\"" + DataValues[t] + "\">");
    }

    // Labels on X-axis, Data values and groups of data
    page.append("<!-- DEFINITION OF Variable PROPERTIES-->");
    page.append("<param name=\"labels\" value=\"" + Labels + "\">");
    page.append("<param name=\"labelsfont\" value=\"" + LegendFont + ",10,1\">");
    if ((utilityLocaleBundle.compareTo(CompanyLogo, "on") == 0) && (Title.indexOf(DefaultTitle) != 0)) {
      Title = "";
    }
    page.append("<param name=\"title\" value=\"" + Title + "\">");
    page.append("<param name=\"" + graphLabelParam + "\" value=\"" + ValueTitle + "\">");
    page.append("</applet>");

    return page;
  }


  /**
   * takes an input string value of a number and divides by a factor and returns the number as a string
   * 
   * @param inStr
   * @param factor
   * @return
   */
  public static String getFactor(String inStr, double factor) {

    // Initialize Values 
    int m = 0;
    int j = 0;
    String valueOut = "";
    String outString = "";
    double dblValue = 0;

    // get data points in graph from comma delimited string
    while (m < inStr.length()) {
      j = inStr.indexOf(",", m);
      if (j == -1) {
        valueOut = inStr.substring(m, inStr.length());
        m = inStr.length();
      } else {
        valueOut = inStr.substring(m, j);
        m = j + 1;
      }

      // retrieve and divide number by factor
      dblValue = Double.parseDouble(valueOut);
      if (dblValue < factor) {
        valueOut = "0";
      } else {
        dblValue = dblValue / factor;
        valueOut = Double.toString(dblValue);
      }

      // write out result
      if (outString.length() > 0) {
        outString = outString + ",";
      }
      outString = outString + valueOut;
    }
    return outString;
  }


  /**
   * takes an input string value of a number and tries to determine if there is a number larger than BigNumber
   * 
   * @param inStr
   * @param BigNumber
   * @return
   */
  public static boolean needFactor(String inStr, double BigNumber) {

    // Initialize Values 
    int m = 0;
    int j = 0;
    String valueOut = "";
    String outString = "";
    double dblValue = 0;
    boolean gotIt = false;

    // check for data point above BigNumber
    while ((m < inStr.length()) && (gotIt == false)) {
      j = inStr.indexOf(",", m);
      if (j == -1) {
        valueOut = inStr.substring(m, inStr.length());
        m = inStr.length();
      } else {
        valueOut = inStr.substring(m, j);
        m = j + 1;
      }

      // if number larger than BigNumber, set true and stop because this need a factor
      dblValue = Double.parseDouble(valueOut);
      if (dblValue > BigNumber) {
        gotIt = true;
      }
    }
    return gotIt;
  }


  /**
   * takes an input string of values and winnows down by cutting off first value
   * 
   * @param inStr
   * @return
   */
  public static String truncateFirst(String inStr) {

    // Initialize Values 
    int m = 0;
    int j = 0;
    String valueOut = "";

    // make set of data points less by one value
    j = inStr.indexOf(",", m);
    if (j == -1) {
      valueOut = inStr.substring(m, inStr.length());
    } else {
      valueOut = inStr.substring(j + 1, inStr.length());
    }
    return valueOut;
  }


  /**
   * Check if need to remove old session variables and return true if need to removed associated options
   * 
   * @param inBaseName
   * @param inBaseValue
   * @param inParmList
   * @param numParms
   * @param session
   * @return
   */
  public static boolean checkRemoveOldTrend(String inBaseName, String inBaseValue, String[] inParmList, int numParms, HttpSession session) {

    // compare base values and remove values associated with old dates/times
    String strBaseValue = (String) session.getAttribute(inBaseName);
    boolean GetNew = true;
    if (strBaseValue != null) {
      if (strBaseValue.compareTo(inBaseValue) == 0) {
        GetNew = false;
      } else {

        // dates might be the same so keep comparing 
        try {
          int indexStrBaseValue = strBaseValue.indexOf('.');
          String baseAttribute = strBaseValue.substring(0, indexStrBaseValue);
          if ((utilityLocaleBundle.compareTo(inBaseValue.substring(0, indexStrBaseValue), baseAttribute) == 0)
                  && (utilityLocaleBundle.compareTo(strBaseValue.substring(indexStrBaseValue + 1), "null") == 0)) {
            GetNew = false;
          }
        } catch (Exception e) {
        }
      }
    }

    // renew values if session older than a day or idle for two minutes
    if (session.isNew() != true) {
      java.util.Date dayAgo = new java.util.Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24);
      java.util.Date twoMinutesAgo = new java.util.Date(System.currentTimeMillis() - 1000 * 60 * 2);
      Date created = new java.util.Date(session.getCreationTime());
      Date accessed = new java.util.Date(session.getLastAccessedTime());
      if (created.before(dayAgo) || accessed.before(twoMinutesAgo)) {
        GetNew = true;
      }
    }

    // Remove old session parameters
    if (GetNew) {
      for (int t = 0; t < numParms; t++) {
        session.removeAttribute(inParmList[t]);
      }
      session.setAttribute(inBaseName, inBaseValue);
      return GetNew;
    }
    return GetNew;
  }


  /**
   * retrieve a trend from the session and add the new point
   * 
   * @param inGraphName
   * @param inParmName
   * @param inValue
   * @param session
   * @param ValueLabel
   * @param doChanges
   * @return
   */
  public static int getTrendValue(String inGraphName, String inParmName, String inValue, HttpSession session, String[] ValueLabel, boolean doChanges) {
    String GraphOptions = (String) session.getAttribute(inGraphName); // get graph options
    if (GraphOptions == null) {
      GraphOptions = "";
    }
    String[] Options = new String[100]; // set array for decode profile of options
    GFunctions.decodeAllOptions(GraphOptions, Options);
    String strMaxPoints = Options[8]; // get maximum number of trend points to use
    int intMaxPoints = Integer.parseInt(strMaxPoints);

    // get number of labels already there
    String strLabelLast = (String) session.getAttribute(inParmName + "LabelLast");
    if (strLabelLast == null) {
      strLabelLast = "0";
    }
    int intLabelLast = Integer.parseInt(strLabelLast);
    intLabelLast++;

    // get current values
    String strValueList = (String) session.getAttribute(inParmName);
    if (strValueList == null) {
      strValueList = "";
    } else {
      strValueList = strValueList + ",";
    }

    // Calculate change if need to 
    String strValueToAdd = null;
    String strValueLast = (String) session.getAttribute(inParmName + "Last");
    if (strValueLast == null) {
      strValueToAdd = inValue;
    } else {

      // Calculate change between last and new value
      if (doChanges) {
        long lngValueLast = Long.parseLong(strValueLast);
        long lngValue = Long.parseLong(inValue);
        long lngValueToAdd = 0;
        if (lngValue > lngValueLast) {
          lngValueToAdd = lngValue - lngValueLast;
        } else {
          lngValueToAdd = lngValueLast - lngValue;
        }
        strValueToAdd = Long.toString(lngValueToAdd);
      } else {

        // add current value to trend
        strValueToAdd = inValue;
      }
    }

    // save last raw value and calculated value
    session.setAttribute(inParmName + "Last", inValue);
    session.setAttribute(inParmName + "Calculated", strValueToAdd);

    // cut off start of list if more than maximum points
    while (intLabelLast > intMaxPoints) {
      strValueList = truncateFirst(strValueList);
      intLabelLast--;
    }

    // add new label value
    strLabelLast = Integer.toString(intLabelLast);

    // put back number of items in trend
    session.setAttribute(inParmName + "LabelLast", strLabelLast);

    // label should have as many points as values
    int t = 0;
    String strLabel = "";
    while (t < intLabelLast) {
      t++;
      String strNextItem = Integer.toString(t);
      if (t == 1) {
        strLabel = strNextItem;
      } else {
        strLabel = strLabel + "," + strNextItem;
      }
    }

    // add latest value to end of list
    strValueList = strValueList + strValueToAdd;

    // put back list of value(s)
    session.setAttribute(inParmName, strValueList);
    ValueLabel[0] = strLabel;
    ValueLabel[1] = strValueList;
    return intLabelLast;
  }


  /**
   * get current trend and put next value to end but do not overlap
   * 
   * @param inGraphName
   * @param inParmName
   * @param inValue
   * @param intMaxPoints
   * @param session
   * @param ValueLabel
   * @return
   */
  public static int getTrendTotal(String inGraphName, String inParmName, String inValue, int intMaxPoints, HttpSession session, String[] ValueLabel) {

    // check if need to get number of points
    if (intMaxPoints == 0) {
      String GraphOptions = (String) session.getAttribute(inGraphName);
      if (GraphOptions == null) {
        GraphOptions = "";
      }
      String[] Options = new String[100];
      decodeAllOptions(GraphOptions, Options);
      String strMaxPoints = Options[8];
      intMaxPoints = Integer.parseInt(strMaxPoints);
    }

    // get number of labels already there
    String strLabelLast = (String) session.getAttribute(inParmName + "LabelLast");
    if (strLabelLast == null) {
      strLabelLast = "0";
    }
    int intLabelLast = Integer.parseInt(strLabelLast);
    intLabelLast++;

    // get current values
    String strValueList = (String) session.getAttribute(inParmName);
    if (strValueList == null) {
      strValueList = "";
    } else {
      strValueList = strValueList + ",";
    }

    // cut off start of list if more than maximum points
    while (intLabelLast > intMaxPoints) {
      strValueList = truncateFirst(strValueList);
      intLabelLast--;
    }

    // add new label value
    strLabelLast = Integer.toString(intLabelLast);

    // put back number of items in trend
    session.setAttribute(inParmName + "LabelLast", strLabelLast);

    // label should have as many points as values
    int t = 0;
    String strLabel = "";
    while (t < intLabelLast) {
      t++;
      String strNextItem = Integer.toString(t);
      if (t == 1) {
        strLabel = strNextItem;
      } else {
        strLabel = strLabel + "," + strNextItem;
      }
    }

    // add latest value to end of list
    strValueList = strValueList + inValue;

    // put back list of value(s)
    session.setAttribute(inParmName, strValueList);
    ValueLabel[0] = strLabel;
    ValueLabel[1] = strValueList;
    return t;
  }


  // get calculated value
  public static String getChanges(String inName, String inValue, HttpSession session) {
    return session.getAttribute(inName + "Calculated").toString();
  }


  /**
   * gets existing trend of labels and returns as list
   * 
   * @param inLabel
   * @param inLabelLast
   * @param maxPoints
   * @param session
   * @return
   */
  public static String getTrendLabel(String inLabel, String inLabelLast, int maxPoints, HttpSession session) {

    // get label list stored in server session 
    String strLabel = (String) session.getAttribute(inLabel);
    if (strLabel == null) {
      strLabel = "";
    }

    int intLabelLast = 0;
    String strLabelToDo = "";
    int LabelToDo = 1;

    // add label to list
    String strLabelLast = (String) session.getAttribute(inLabelLast);
    if (strLabelLast == null) {
      strLabelToDo = "1";
    } else {
      intLabelLast = Integer.parseInt(strLabelLast);
      LabelToDo = intLabelLast + 1;
      strLabelToDo = Integer.toString(LabelToDo);
    }

    // put back last number to session 
    session.setAttribute(inLabelLast, strLabelToDo);
    if (LabelToDo > 1) {
      strLabelToDo = ("," + strLabelToDo);
    }

    // check if need to add number to list
    if (LabelToDo < maxPoints) {
      strLabel = strLabel + strLabelToDo;
    }

    // put back current list to session
    session.setAttribute(inLabel, strLabel);
    return strLabel;
  }


  /**
   * add chart color selection radio button to form
   * 
   * @param hexColor
   * @param radioName
   * @param selectedColor
   * @return
   */
  public static StringBuffer addColor(String hexColor, String radioName, String selectedColor) {

    // write colored radio selection on graph option form
    StringBuffer page = new StringBuffer();
    page.append("<td bgcolor=\"#" + hexColor + "\">");
    page.append("<input type=radio name=" + radioName + " value=\"" + hexColor + "\"");
    if (selectedColor.compareTo(hexColor) == 0) {
      page.append(" checked ");
    }
    page.append("></td>");
    return page;
  }


  /**
   * retrieve graph profile from session or host
   * 
   * @param ReportName
   * @param session
   * @param UseridIn
   * @param GetMaster
   * @return graph profile
   */
  public static String getGraphOption(String ReportName, HttpSession session, String UseridIn, boolean GetMaster) {
    String GraphOptions = "";
    StringBuffer newPage = new StringBuffer();

    // get graph profile from session
    GraphOptions = (String) session.getAttribute(ReportName);

    // Check if no graph profile in session so ask host
    if (GraphOptions == null) {
      GraphOptions = "";
      String UserID = UseridIn;
      String hostName = session.getAttribute("HostName").toString();
      if (UseridIn.length() == 0) {
        UserID = (String) session.getAttribute(hostName + "-UserID");
      }
      String Host = (String) session.getAttribute(hostName + "-HostAddress");
      String Port = (String) session.getAttribute(hostName + "-Port");
      short portToDo = 5050;
      if (Port != null) {
        portToDo = Short.parseShort(Port);
      }
      String UserOut = "        ";
      if (UserID != null) {
        UserOut = UserID;
      }

      // get specific report profile from host
      UserProfile.getProfile(Host, portToDo, UserOut + "." + ReportName, newPage);
      GraphOptions = new String(newPage);

      // check for master profile
      if ((GraphOptions.length() == 0) && (GetMaster)) {
        GraphOptions = (String) session.getAttribute("Graph.Global");
        if (GraphOptions == null) {
          GraphOptions = "";
          UserProfile.getProfile(Host, portToDo, UserOut + ".0.0.Master", newPage);
          GraphOptions = new String(newPage);
        }
      }
    }
    return GraphOptions;
  }


  /**
   * delete specific report graph options
   * 
   * @param ReportName
   * @param session
   * @param newPage
   */
  public static boolean deleteGraphOption(String ReportName, HttpSession session, StringBuffer newPage) {

    // get user data for host selected
    String hostName = session.getAttribute("HostName").toString();
    String UserID = (String) session.getAttribute(hostName + "-UserID");
    String Host = (String) session.getAttribute(hostName + "-HostAddress");
    String Port = (String) session.getAttribute(hostName + "-Port");
    String blanks = "        ";
    short portToDo = 5050; // default port
    if (Port != null) {
      portToDo = Short.parseShort(Port);
    }

    // check for user
    String UserOut = blanks;
    if (UserID != null) {
      UserOut = UserID;
    }

    // Delete selected graph option on host
    boolean gotError = UserProfile.deleteProfile(Host, portToDo, UserOut + "." + ReportName, newPage);
    return gotError;
  }


  /**
   * save graph option to all hosts
   * 
   * @param ReportName
   * @param session
   * @param DoMaster
   * @param GraphOptions
   * @param newPage
   * @return
   */
  public static boolean saveGraphOption(String ReportName, HttpSession session, boolean DoMaster, String GraphOptions, StringBuffer newPage) {

    // get user data
    String company = (String) session.getAttribute("Company");
    String hostName = session.getAttribute("HostName").toString();
    String Host = (String) session.getAttribute(hostName + "-HostAddress");
    String Port = (String) session.getAttribute(hostName + "-Port");
    String UserID = (String) session.getAttribute(hostName + "-UserID");
    String UserOut = "        ";
    if (Host == null) {
      Host = "";
    }
    if (Port == null) {
      Port = "";
    }
    if (UserID != null) {
      UserOut = UserID;
    }
    String[] Addresses = new String[2000];
    String[] Names = new String[2000];
    short[] Ports = new short[2000];
    int HowMany = 0;
    short portToDo = 5050; // default port
    boolean gotError = false;
    if ((Host.length() == 0) || (Port.length() == 0)) {
      gotError = true;
      String[] Errors = new String[2];
      GErrors.internalLogicError(Errors, UserID, Host, Port);
      String errHeader = Errors[0];
      String errText = Errors[1];
      newPage = CErrors.formatError(errHeader, errText, "592", company);

    } else {

      // Get hosts and save profile on each
      portToDo = Short.parseShort(Port);
      short[] infoArr = new short[2];
      Vector ipAddrVec = new Vector();
      Vector nameVec = new Vector();
      Vector portVec = new Vector();
      int noEntries = Command_3.retrieveHosts(Host, portToDo, ipAddrVec, nameVec, portVec, infoArr);
      for (int i = 0; i < noEntries; i++) {
        if (DoMaster) {
          gotError = UserProfile.defineProfile(
                  ipAddrVec.elementAt(i).toString(),
                  Short.parseShort(portVec.elementAt(i).toString()),
                  UserOut + ".0.0.Master",
                  GraphOptions,
                  newPage) || gotError;
        } else {
          gotError = UserProfile.defineProfile(
                  ipAddrVec.elementAt(i).toString(),
                  Short.parseShort(portVec.elementAt(i).toString()),
                  UserOut + "." + ReportName,
                  GraphOptions,
                  newPage) || gotError;
        }
      }
    }
    return gotError;
  }


  /**
   * get names of hidden reports
   * 
   * @param Prefix
   * @param session
   * @param HiddenReports
   * @return
   */
  public static int getAllHiddenReports(String Prefix, HttpSession session, String[] HiddenReports) {

    // check for hidden reports
    String SaveName = (Prefix + ".HIDE");
    String strHideGraph = getGraphOption(SaveName, session, "", false);
    int t = 0;
    if (strHideGraph != null) {
      int m = 0;
      int end = 0;
      while (m < strHideGraph.length()) {
        end = strHideGraph.indexOf("%", m);
        if (end > -1) {
          HiddenReports[t] = strHideGraph.substring(m, end);
          t++;
          m = end + 1;
        }
        if (end == -1) {
          m = strHideGraph.length();
        }
      }
    }
    return t;
  }


  /**
   * check if graph needs to be hidden
   * 
   * @param ReportName
   * @param NumReports
   * @param session
   * @param HiddenReports
   * @return
   */
  public static boolean hideGraph(String ReportName, int NumReports, HttpSession session, String[] HiddenReports) {

    // Get the hide flag for the report from the session
    String strHideGraph = (String) session.getAttribute("Hide" + ReportName);
    boolean gotIt = false;
    if (strHideGraph != null) {
      gotIt = true;
    }
    if (strHideGraph == null) {
      for (int m = 0; m < NumReports; m++) {
        if (HiddenReports[m].compareTo(ReportName) == 0) {
          gotIt = true;
          m = NumReports;
        }
      }
      return gotIt;
    }
    return gotIt;
  }


  /**
   * update refresh and Loopback address options
   * 
   * @param ParmList
   * @param session
   * @param OptionsName
   */
  public static void getRefreshAddressOptions(String[] ParmList, HttpSession session, String OptionsName) {

    //Set option defaults
    String autoRefreshToDo = "off"; //auto refresh
    String refreshToDo = "0"; //refresh time
    String includeLoopback = "on"; //include loopback address
    String includeUDP = "on"; //include UDP

    //Get current base page options
    String BaseOptions = GFunctions.getGraphOption(OptionsName, session, "", false);
    if (BaseOptions != null) {
      String tmp = GFunctions.decodeGraphCookie("AutoRefresh=", BaseOptions);
      if (tmp.length() > 0) {
        autoRefreshToDo = tmp;
        tmp = GFunctions.decodeGraphCookie("RefreshTime=", BaseOptions);
        if (tmp.length() > 0) {
          refreshToDo = tmp;
        }
      }
      tmp = GFunctions.decodeGraphCookie("WantLoopback=", BaseOptions);
      if (tmp.length() > 0) {
        includeLoopback = tmp;
      }
      tmp = GFunctions.decodeGraphCookie("WantUDP=", BaseOptions);
      if (tmp.length() > 0) {
        includeUDP = tmp;
      }
    }

    //Set values in array
    ParmList[0] = autoRefreshToDo;
    ParmList[1] = refreshToDo;
    ParmList[2] = includeLoopback;
    ParmList[3] = includeUDP;
  }
  String[] refreshOptions = null;

  public GFunctions() {
    refreshOptions = new String[4];
  }


  public String[] getRefreshOptions(HttpSession session, String optionsName) {

    //get refresh options for a session
    getRefreshAddressOptions(refreshOptions, session, optionsName);
    return refreshOptions;
  }
  

  /**
   * set default profile parameters return defaults
   * 
   * @return
   */
  public static String getDefaultProfile() {

    //Set default Values 
    String ChartType = "Stackbar";
    String Dimension = "Yes";
    String GraphHeight = "300";
    String GraphWidth = "450";
    String Begin = "D9D9D9";
    String End = "D9D9D9";
    String Orientation = "1";
    String Grid = "no";
    String NumPointsTrend = "10";
    String BarWidth = "15";
    String BarFormat = "No";
    String LineThick = "4";
    String AreaLines = "no";
    String PointShapes1 = "0";
    String Image1 = "image1.gif";
    String SeriesColor1 = "FFFF00";
    String PointShapes2 = "2";
    String Image2 = "image2.gif";
    String SeriesColor2 = "008740";
    String LegendFont = "Monospaced";
    String LegendFontSize = "10";
    String LegendFontType = "1";
    String TitleFont = "Dialog";
    String TitleFontSize = "14";
    String TitleFontType = "1";
    String LegendColor = "000000";
    String Color3D = "FDCA8A";
    String Title = "";
    String Company = "";
    String CompanyLogo = "no";
    String AutoIncrement = "no";
    String RangeIncrement = "10";
    String MinimumRange = "0";
    String PointShapes3 = "1";
    String Image3 = "image3.gif";
    String SeriesColor3 = "FF0000";
    String PointShapes4 = "0";
    String Image4 = "image4.gif";
    String SeriesColor4 = "0000FF";
    String PointShapes5 = "1";
    String Image5 = "image5.gif";
    String SeriesColor5 = "00FF00";
    String PointShapes6 = "2";
    String Image6 = "image6.gif";
    String SeriesColor6 = "00A0DD";
    String PointShapes7 = "0";
    String Image7 = "image7.gif";
    String SeriesColor7 = "FF00FF";
    String PointShapes8 = "1";
    String Image8 = "image8.gif";
    String SeriesColor8 = "56350D";
    String PointShapes9 = "2";
    String Image9 = "image9.gif";
    String SeriesColor9 = "F6B280";
    String PointShapes10 = "0";
    String Image10 = "image10.gif";
    String SeriesColor10 = "C9B49A";

    //Put together defaults in one buffer
    String defaultOptions =
            "Type="
                    + ChartType
                    + "%"
                    + "3D="
                    + Dimension
                    + "%"
                    + "Height="
                    + GraphHeight
                    + "%"
                    + "Width="
                    + GraphWidth
                    + "%"
                    + "Begin="
                    + Begin
                    + "%"
                    + "End="
                    + End
                    + "%"
                    + "Orientation="
                    + Orientation
                    + "%"
                    + "Grid="
                    + Grid
                    + "%"
                    + "NumTrend="
                    + NumPointsTrend
                    + "%"
                    + "BarWidth="
                    + BarWidth
                    + "%"
                    + "BarFormat="
                    + BarFormat
                    + "%"
                    + "LineThick="
                    + LineThick
                    + "%"
                    + "AreaLines="
                    + AreaLines
                    + "%"
                    + "PShape1="
                    + PointShapes1
                    + "%"
                    + "Image1="
                    + Image1
                    + "%"
                    + "SeriesColor1="
                    + SeriesColor1
                    + "%"
                    + "PShape2="
                    + PointShapes2
                    + "%"
                    + "Image2="
                    + Image2
                    + "%"
                    + "SeriesColor2="
                    + SeriesColor2
                    + "%"
                    + "3DColor="
                    + Color3D
                    + "%"
                    + "LFont="
                    + LegendFont
                    + "%"
                    + "LFontSize="
                    + LegendFontSize
                    + "%"
                    + "LFontType="
                    + LegendFontType
                    + "%"
                    + "TFont="
                    + TitleFont
                    + "%"
                    + "TFontSize="
                    + TitleFontSize
                    + "%"
                    + "TFontType="
                    + TitleFontType
                    + "%"
                    + "LColor="
                    + LegendColor
                    + "%"
                    + "Title="
                    + Title
                    + "%"
                    + "Company="
                    + Company
                    + "%"
                    + "CompanyLogo="
                    + CompanyLogo
                    + "%"
                    + "Increment="
                    + AutoIncrement
                    + "%"
                    + "Range="
                    + RangeIncrement
                    + "%"
                    + "MinimumRange="
                    + MinimumRange
                    + "%"
                    + "PShape3="
                    + PointShapes3
                    + "%"
                    + "Image3="
                    + Image3
                    + "%"
                    + "SeriesColor3="
                    + SeriesColor3
                    + "%"
                    + "PShape4="
                    + PointShapes4
                    + "%"
                    + "Image4="
                    + Image4
                    + "%"
                    + "SeriesColor4="
                    + SeriesColor4
                    + "%"
                    + "PShape5="
                    + PointShapes5
                    + "%"
                    + "Image5="
                    + Image5
                    + "%"
                    + "SeriesColor5="
                    + SeriesColor5
                    + "%"
                    + "PShape6="
                    + PointShapes6
                    + "%"
                    + "Image6="
                    + Image6
                    + "%"
                    + "SeriesColor6="
                    + SeriesColor6
                    + "%"
                    + "PShape7="
                    + PointShapes7
                    + "%"
                    + "Image7="
                    + Image7
                    + "%"
                    + "SeriesColor7="
                    + SeriesColor7
                    + "%"
                    + "PShape8="
                    + PointShapes8
                    + "%"
                    + "Image8="
                    + Image8
                    + "%"
                    + "SeriesColor8="
                    + SeriesColor8
                    + "%"
                    + "PShape9="
                    + PointShapes9
                    + "%"
                    + "Image9="
                    + Image9
                    + "%"
                    + "SeriesColor9="
                    + SeriesColor9
                    + "%"
                    + "PShape10="
                    + PointShapes10
                    + "%"
                    + "Image10="
                    + Image10
                    + "%"
                    + "SeriesColor10="
                    + SeriesColor10 + "%";
    return defaultOptions;
  }


  /**
   * check if there are master Graph profile Graphs
   * 
   * @param session
   * @return
   */
  public static boolean globalProfileSet(HttpSession session) {
    String GraphOptions = "";
    StringBuffer newPage = new StringBuffer();

    //get user data
    String hostName = session.getAttribute("HostName").toString();
    String UserID = (String) session.getAttribute(hostName + "-UserID");
    String Host = (String) session.getAttribute(hostName + "-HostAddress");
    String Port = (String) session.getAttribute(hostName + "-Port");
    short portToDo = 5050; //default port
    if (Port != null) {
      portToDo = Short.parseShort(Port);
    }
    String UserOut = "        ";
    if (UserID != null) {
      UserOut = UserID;
    }

    //check for master profile in session
    GraphOptions = (String) session.getAttribute("Graph.Global");
    if (GraphOptions != null) {
      return true;
    }

    //master profile not in session so check host
    GraphOptions = "";
    UserProfile.getProfile(Host, portToDo, UserOut + ".0.0.Master", newPage);
    GraphOptions = new String(newPage);
    if (GraphOptions.length() == 0) {
      return false;
    } else {
      return true;
    }
  }


  /**
   * get and return Global level master profile
   * 
   * @param session
   * @return
   */
  public static String getGlobalProfile(HttpSession session) {
    String GraphOptions = "";
    StringBuffer newPage = new StringBuffer();

    //Get user data from session
    String hostName = session.getAttribute("HostName").toString();
    String UserID = (String) session.getAttribute(hostName + "-UserID");
    String Host = (String) session.getAttribute(hostName + "-HostAddress");
    String Port = (String) session.getAttribute(hostName + "-Port");
    short portToDo = 5050; // default port
    if (Port != null) {
      portToDo = Short.parseShort(Port);
    }
    String UserOut = "        ";
    if (UserID != null) {
      UserOut = UserID;
    }

    //get master profile from session, else from host
    GraphOptions = (String) session.getAttribute("Graph.Global");
    if (GraphOptions == null) {
      GraphOptions = "";
      UserProfile.getProfile(Host, portToDo, UserOut + ".0.0.Master", newPage);
      GraphOptions = new String(newPage);
    }
    return GraphOptions;
  }


  /**
   * HTML-encode each decoded graph option value
   * 
   * @param options
   */
  private static void escapeOptions(String[] options) {
    for (int i = 0; i < options.length; i++) {
      if (options[i] != null) {
        options[i] = escapeHtml(options[i]);
      }
    }
  }


  /**
   * encode text for use in HTML content and attribute values
   * 
   * @param text
   * @return
   */
  private static String escapeHtml(String text) {
    if (text == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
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
}
