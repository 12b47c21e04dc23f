package com.melbedex.util;

import com.torrerio.jetchart.AbstractSerie;
import com.torrerio.jetchart.AreaSerie;
import com.torrerio.jetchart.Axis;
import com.torrerio.jetchart.BarSerie;
import com.torrerio.jetchart.CandleStickSerie;
import com.torrerio.jetchart.ChartEncoder;
import com.torrerio.jetchart.GenericGraph;
import com.torrerio.jetchart.GradientPanel;
import com.torrerio.jetchart.Graph;
import com.torrerio.jetchart.GraphException;
import com.torrerio.jetchart.GraphSerie;
import com.torrerio.jetchart.GraphSet;
import com.torrerio.jetchart.ImageSerie;
import com.torrerio.jetchart.Legend;
import com.torrerio.jetchart.LineSerie;
import com.torrerio.jetchart.Note;
import com.torrerio.jetchart.OHLCBarSerie;
import com.torrerio.jetchart.OHLCLineSerie;
import com.torrerio.jetchart.OHLCSerie;
import com.torrerio.jetchart.OHLCStickSerie;
import com.torrerio.jetchart.PointSerie;
import com.torrerio.jetchart.ScrollingLabel;
import com.torrerio.jetchart.SideTitle;
import com.torrerio.jetchart.StackBarSerie;
import com.torrerio.jetchart.TargetLine;
import com.torrerio.jetchart.TargetZone;
import com.torrerio.jetchart.ToolTip;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

public class GraphImageGenerator {
	private Hashtable parameterTable;
	private ChartEncoder chartEncoder;
	private int imgHeight;
	private int imgWidth;
	private String company;
	private String companyRoot;
	private String baseName;
	private static final String imageIconFolder = "graphicons";
	// font names
	private String logicalFont = "SansSerif";
	private Locale graphLocale;
	private Font legendFont = null;
	private Graph graph;
	private boolean showBorder = true;
	private Color borderColor = Color.blue;
	@SuppressWarnings("unused")
	private Color foreground = Color.yellow;
	@SuppressWarnings("unused")
	private Color background = Color.black;
	private int graphSetQty;
	private String paramValue;
	@SuppressWarnings("unused")
	private int timerInterval = 0;
	private int[] coordinatesStatus;
	private String tokenDelimiter = ",";
	Vector series;
	private Scrollbar scrollingBar;
	@SuppressWarnings("unused")
	private boolean zoomScrollingBarOn;
	@SuppressWarnings("unused")
	private int zoomScrollingBarPos;

	public GraphImageGenerator(StringBuffer appletCode, String imgBaseName, String companyName, String rootDir) {
		parameterTable = new Hashtable();
		this.baseName = imgBaseName;
		this.company = companyName;
		this.companyRoot = rootDir;
		imgHeight = 0;
		imgWidth = 0;
		processAppletParameters(appletCode);
	}
	
	public String createImage() throws Exception {

		//create graph
		graph = new Graph();
		((GenericGraph) graph).setBufferedImageEnabled(true, 2);
		((GenericGraph) graph).setOffScreenGraphEnabled( true );
		//set graph size
		((Component) graph).setSize(imgWidth, imgHeight);
		chartEncoder = new ChartEncoder(graph);
	
		//create and initialize graph based on the parameters
		createGraph();

		//create image path using Random class
		Random randomNumberGenerator = new Random();
		int randomNum            = randomNumberGenerator.nextInt();
		String graphFileName       = "/graphimages/" + baseName + "-" + randomNum + ".jpg";
		File imageFile             = new File(companyRoot + graphFileName);

		try {
			chartEncoder.jpegEncode(imageFile, 85);
		} 
		catch(IOException e) {
			e.printStackTrace();
		}
		catch(NullPointerException e) {
			GFunctions.openStream("/web/httpd1/logs/graph.log");
			e.printStackTrace();
			GFunctions.closeStream();
		}
		return graphFileName;
	}
	
	public int getHeight(){
		return imgHeight;
	}
	
	public int getWidth(){
		return imgWidth;
	}
	/**
	 * Separate the values of applet code into tokens.
	 */
	private void processAppletParameters(StringBuffer appletCode) {
		StringTokenizer tokenizer = new StringTokenizer(appletCode.toString());
		String token = "";
		String paramString = "";
		String tokenRemainder = null;
		boolean gotWidth = false;
		boolean gotHeight = false;
		//get applet parameters: width, height and param
		String width = null;
		String height = null;

		//get applet width and height
		while (tokenizer.hasMoreTokens()) {
			token = tokenizer.nextToken();

			//if token is width
			if (token.indexOf("width") != -1) {
				if (token.indexOf("width=") != -1) {
					width = (token.substring(token.indexOf("width=") + 6)).trim();
					if (width.indexOf(">") != -1) {
						width = width.substring(0, width.indexOf(">"));
					}
					parameterTable.put("width", width);
					gotWidth = true;
				} else {
					token = tokenizer.nextToken();
					if (token.length() > 1) {
						width = token.substring(1).trim();
						if (width.indexOf(">") != -1) {
							width = width.substring(0, width.indexOf(">"));
						}
						parameterTable.put("width", width);
						gotWidth = true;
					} else {
						width = tokenizer.nextToken();
						if (width.indexOf(">") != -1) {
							width = width.substring(0, width.indexOf(">"));
						}
						parameterTable.put("width", width);
						gotWidth = true;
					}
				}
				imgWidth = Integer.parseInt(width.replace("\"", ""));

				// if token is height
			} else if (token.indexOf("height") != -1) {
				if (token.indexOf("height=") != -1) {
					height = (token.substring(token.indexOf("height=")
							+ 7)).trim();
					if (height.indexOf(">") != -1) {
						height = height.substring(0, height.indexOf(">"));
					}
					parameterTable.put("height", height);
					gotHeight = true;
				} else {
					token = tokenizer.nextToken();
					if (token.length() > 1) {
						height = token.substring(1).trim();
						if (height.indexOf(">") != -1) {
							height = height.substring(0, height
									.indexOf(">"));
						}
						parameterTable.put("height", height);
						gotHeight = true;
					} else {
						height = tokenizer.nextToken();
						if (height.indexOf(">") != -1) {
							height = height.substring(0, height
									.indexOf(">"));
						}
						parameterTable.put("height", height);
						gotHeight = true;
					}
				}
				imgHeight = Integer.parseInt(height.replace("\"", ""));
			}
			if (gotWidth && gotHeight) {
				break;
			}
		}

		//get parameters
		if (token.indexOf("<param") != -1) {
			tokenRemainder = token.substring(token.indexOf("<param"));
		}
		while (tokenizer.hasMoreTokens()) {

			//set token
			if ((tokenRemainder != null)
					&& (tokenRemainder.trim().length() != 0)) {
				token = tokenRemainder;
				tokenRemainder = null;
			} else {
				token = tokenizer.nextToken();
			}
			if (token.indexOf("<param") != -1) {
				while (tokenizer.hasMoreTokens()) {
					token = tokenizer.nextToken();
					if (token.indexOf(">") == -1) {
						paramString = paramString + " " + token;
					} else {
						try {
							paramString = paramString + " "
									+ token.substring(0, token.indexOf(">")
											+ 1);
							tokenRemainder = token.substring(token
									.indexOf(">") + 1);
						} catch (Exception e) {
							paramString = paramString + " " + token;
							tokenRemainder = null;
						}
						addAppletParameter(paramString);
						paramString = "";
						break;
					}
				}
			}
		}
		tokenizer = null;
	}
	
	/**
	 * Extract applet parameters tag (<param> </param>) values and stores
	 * them in the <code>parameterTable</code>.
	 * 
	 * @param appletParam -
	 *            generic applet parameter
	 */
	private void addAppletParameter(String appletParam) {
		String key;
		String value;
		try {
			int quotationMarker = appletParam.indexOf("\"");
			key = appletParam.substring(quotationMarker + 1);
			quotationMarker = key.indexOf("\"");
			value = key.substring(quotationMarker + 1);
			key = key.substring(0, quotationMarker);
			quotationMarker = value.indexOf("\"");
			value = value.substring(quotationMarker + 1);
			quotationMarker = value.indexOf("\"");
			value = value.substring(0, quotationMarker);
			parameterTable.put(key, value);
		} catch (Exception e) {
			System.out
			.println("Error occurred while trying to extract applet parameter values: "
					+ appletParam);
		}
	}

	private String getParameter(String key) {
		return (String) parameterTable.get(key);
	}

	/**
	 * Debug method: print the parameters in the standard error output
	 *  
	 */
	@SuppressWarnings("unused")
	private void printParameters() {
		String param = "";
		Enumeration keys = parameterTable.keys();
		System.err.println("******Graph Applet Parameters******");
		while (keys.hasMoreElements()) {
			param = (String) keys.nextElement();
			System.err.println("Key:   " + param + "  Value:  "
					+ (String) parameterTable.get(param));
		}
	}
	
	/**
	 * Create the chart component with the specified GraphSets and Series. The
	 * <code>createGraphSets</code> and <code>getParameters</code> methods
	 * must be executed in this order since there are operations which
	 * depend on the number of GraphSets.
	 */
	private void createGraph() {
		series = new Vector();
		createGraphSets();
		getParameters();
	}
	
	/**
	 * Enable/disable a serie in the chart graph.
	 * 
	 * @param serieIndex -
	 *            serie index
	 * @param isSeriesEnabled -
	 *            indicates if the serie must be enabled or disabled
	 */
	@SuppressWarnings("unused")
	public void setSeriesEnabled(int serieIndex, boolean isSeriesEnabled) {
		GraphSerie gs;
		for (int counter = 0; counter < series.size(); counter++) {
			gs = (GraphSerie) series.elementAt(counter);
			if (((AbstractSerie)gs).getId() == serieIndex ){
				if (isSeriesEnabled) {
					graph.addSerie(gs);
				} else {
					graph.removeSerie(gs);
				}
			}
		}
	}
	/**
	 * Set if the graph will be presented in a 3D perspective.
	 * 
	 * @param is3DEnabled -
	 *            graph with 3D effect
	 */
	public void set3DEnabled(boolean is3DEnabled) {
		((GenericGraph) graph).set3DEnabled(is3DEnabled);
	}
	/**
	 * Set if the graph will be presented with "in line" perspective.
	 * 
	 * @param is3DSeriesInLineEnabled -
	 *            "in line" 3D graph
	 */
	public void set3DSeriesInLineEnabled(boolean is3DSeriesInLineEnabled) {
		graph.set3DSeriesInLineEnabled(is3DSeriesInLineEnabled);
	}
	/**
	 * Set the graph to be presented with horizontal bars.
	 * 
	 * @param isHorizontalGraphEnabled -
	 *            horizontal graph
	 */
	public void setHorizontalGraphEnabled(boolean isHorizontalGraphEnabled) {
		graph.setHorizontalGraphEnabled(isHorizontalGraphEnabled);
	}
	/**
	 * Enable/disable the presentation of the graph grid.
	 * 
	 * @param graphSetIndex -
	 *            graph set index
	 * @param isGridEnabled -
	 *            display a grid in the graph
	 */
	public void setGridEnabled(int graphSetIndex, boolean isGridEnabled) {
		GraphSet graphSet = graph.getGraphSet(graphSetIndex);
		if (graphSet != null) {
			graphSet.getGrid().setEnabled(isGridEnabled);
		}
	}
	/**
	 * Set the color of the graph grid. The color is given in RGB hex format.
	 * 
	 * @param graphSetIndex -
	 *            graph set index
	 * @param hexColor -
	 *            new grid color in hex format
	 */
	public void setGridColor(int graphSetIndex, String hexColor) {
		GraphSet graphSet = graph.getGraphSet(graphSetIndex);
		if (graphSet != null) {
			graphSet.getGrid().setColor(Color.decode("#" + hexColor));		
		}
	}
	/**
	 * Set the title of the graph.
	 * 
	 * @param title -
	 *            title of the graph
	 */

	public void setTitle(String title){
		if (title != null && title.trim().equals("")) {
			title = null;
		}			

		if (title != null) {
			tokenDelimiter = "|";
			((GenericGraph) graph).setTitle(tokenizeParam(title));
			tokenDelimiter = ",";
		} else {
			((GenericGraph) graph).setTitle(null);

		}
	}
	/**
	 * Set the left title of the graph.
	 * 
	 * @param leftTitle -
	 *            left title of the graph
	 */
	public void setLeftTitle(String leftTitle){
		if (leftTitle != null && leftTitle.trim().equals("")) {
			leftTitle = null;
		}
		((SideTitle) ((GenericGraph) graph).getLeftTitle()).setText(leftTitle);
	}
	/**
	 * Set the right title of the graph.
	 * 
	 * @param rightTitle -
	 *            right title of the graph
	 */
	public void setRightTitle(String rightTitle){
		if (rightTitle != null && rightTitle.trim().equals("")) {
			rightTitle = null;
		}
		((SideTitle) ((GenericGraph) graph).getRightTitle()).setText(rightTitle);
	}
	
	/**
	 * Set the bottom title of the graph.
	 * 
	 * @param bottomTitle -
	 *            bottom title of the graph
	 */
	public void setBottomTitle(String bottomTitle){
		if (bottomTitle != null && bottomTitle.trim().equals("")) {
			bottomTitle = null;
		}
		((SideTitle) ((GenericGraph) graph).getBottomTitle()).setText(bottomTitle);
	}
	
	/**
	 * Set the gradient colors of the graph background. Colors are given in RGB
	 * hex format.
	 * 
	 * @param hexColor1 -
	 *            first color of the graph background gradient
	 * @param hexColor2 -
	 *            second color of the graph background gradient
	 */
	public void setGradientColors(String hexColor1, String hexColor2){
		((GradientPanel) graph).setGradientColors(Color.decode("#" + hexColor1), Color.decode("#" + hexColor2));
	}
	/**
	 * Set the orientation of the graph background gradient.
	 * 
	 * @param gradOrientation -
	 *            orientation of the gradient
	 */
	public void setGradientOrientation(int gradOrientation){
		((GradientPanel) graph).setGradientOrientation(gradOrientation);		
	}
	/**
	 * Set the graph depth.
	 * 
	 * @param depth -
	 *            new depth value
	 */
	public void setDepth(int depth){
		graph.setVDepth(depth);
		graph.setHDepth(depth);
	}
	
	/**
	 * Set the legend position.
	 * 
	 * @param legendPosition -
	 *            new position of the legend
	 */
	public void setLegendPosition( int legendPosition ){
		((GenericGraph) graph).getLegend().setPosition(legendPosition);
	}
	/**
	 * Set a top margin for the graph chart component.
	 * 
	 * @param topMargin -
	 *            graph top margin
	 */
	public void setTopMargin(int topMargin){
		((GenericGraph) graph).setTopMargin(topMargin);	
	}
	/**
	 * Set a left margin for the graph chart component.
	 * 
	 * @param leftMargin -
	 *            graph left margin
	 */
	public void setLeftMargin(int leftMargin){
		((GenericGraph) graph).setLeftMargin(leftMargin);	
	}
	/**
	 * Set a right margin for the graph chart component.
	 * 
	 * @param rightMargin -
	 *            graph right margin
	 */
	public void setRightMargin(int rightMargin){
		((GenericGraph) graph).setRightMargin(rightMargin);	
	}
	/**
	 * Set a bottom margin for the graph chart component.
	 * 
	 * @param bottomMargin -
	 *            graph bottom margin
	 */
	public void setBottomMargin(int bottomMargin){
		((GenericGraph) graph).setBottomMargin(bottomMargin);	
	}
	/**
	 * Fetch the applet parameter for the number of GraphSets and create as
	 * many GraphSets as in the given value.
	 */
	private void createGraphSets() {
		String nrOfGraphSets = getParameter("nrofgraphsets");
		graphSetQty = 0;
		if (nrOfGraphSets != null) {
			try {
				graphSetQty = Integer.valueOf(nrOfGraphSets).intValue();
				if (graphSetQty < 0) {
					graphSetQty = 0;
				}
			} catch (NumberFormatException e) {
				graphSetQty = 0;
			}
		}
		for (int counter = 0; counter < graphSetQty; counter++) {
			graph.addGraphSet(new GraphSet());
		}
	}

	/**
	 * This method gets the parameters from the applet tags if not null. The
	 * parameters are grouped by it's class, e.g., GraphSet, GenericGraph,
	 * Series, etc and set in a given order.
	 */
	private void getParameters() {

		paramValue = getParameter("locale");
		if (paramValue != null) {
			String[] locale = tokenizeParam(paramValue);
			//create locale according to specified country and language
			graphLocale = new Locale (locale[0], locale[1], "");
			//set graph with the specified locale
			((Component)graph).setLocale(graphLocale);	
		}

		//Set the GraphSet parameters first, since all the others always have a possible GraphSet to set them to.
		getGraphSetParameters();

		//Get the TargetLine parameters next, since they depend on a possible existing GraphSet.
		getTargetLineParameters();

		getTargetZoneParameters();

		//Get GraphApplet parameters:
		getAppletParameters();

		//Get GenericGraph parameters:
		getGraphParameters();

		//Then, get the legend tag parameters, since it belongs to the graph
		getLegendParameters();		

		//Get the ToolTip parameters.
		getToolTipParameters();

		getScrollingLabelParameters();

		//Get serie parameters here. The general parameters are set first.
		for (int counter = 1; counter <= 20; counter++) {
			String serieNumber = Integer.toString(counter);
			String paramSerie = getParameter("serie" + counter);
			if (paramSerie != null) {
				getGraphSerieParameters(serieNumber, paramSerie);
			}
		}

		for (int counter = 1; counter <= 20; counter++) {
			String noteNumber = Integer.toString(counter);		
			String paramNote = getParameter("note" + counter);
			if (paramNote != null) {
				String[] notes = tokenizeParam(paramNote);
				getNoteParameters(noteNumber, notes);
			}
		}
	}

	/**
	 * Fetch the applet parameters tag which are of GraphApplet class.
	 */
	private void getAppletParameters() {
		paramValue = getParameter("borderon");
		if (paramValue != null) {
			showBorder = (paramValue.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("bordercolor");
		if (paramValue != null) {
			borderColor = Color.decode("#" + paramValue);
		}
	}

	/**
	 * Get the graph parameters. The strings are tokenized, validated and the
	 * font, if given, applied before being set.
	 */
	private void getGraphParameters() {
		Font f;
		paramValue = getParameter("timerinterval");
		if (paramValue != null) {
			timerInterval = Integer.parseInt(paramValue);
		}
		paramValue = getParameter("labels");
		if (paramValue != null) {
			String[] labels = tokenizeParam(paramValue);
			for (int counter = 0; counter < labels.length; counter++) {
				labels[counter] = checkUnicodeCharacter(labels[counter]);
				labels[counter] = getAdjustedString(labels[counter]);
			}
			graph.setLabels(labels);
		}
		paramValue = getParameter("color");
		if (paramValue != null) {
			((Component) graph).setBackground(Color.decode("#"
					+ paramValue));
		}
		paramValue = getParameter("gradientcolors");
		if (paramValue != null) {
			((GradientPanel) graph).setGradientColors(Color.decode("#" +
					paramValue.substring(0,	paramValue.indexOf(",")).trim()),
					Color.decode("#" + paramValue.substring(
							paramValue.indexOf(",") + 1).trim()));
		}
		paramValue = getParameter("gradientorientation");
		if (paramValue != null) {
			((GradientPanel) graph).setGradientOrientation(Integer
					.valueOf(paramValue).intValue());
		}
		paramValue = getParameter("gradientcolorsarea");
		if (paramValue != null) {
			graph.setGradientColorsArea(Integer.parseInt(paramValue));
		}
		paramValue = getParameter("topmargin");
		if (paramValue != null) {
			((GenericGraph) graph).setTopMargin(Integer.valueOf(paramValue)
					.intValue());
		}
		paramValue = getParameter("rightmargin");
		if (paramValue != null) {
			((GenericGraph) graph).setRightMargin(Integer.valueOf(paramValue)
					.intValue());
		}
		paramValue = getParameter("bottommargin");
		if (paramValue != null) {
			((GenericGraph) graph).setBottomMargin(Integer.valueOf(paramValue)
					.intValue());
		}
		paramValue = getParameter("leftmargin");
		if (paramValue != null) {
			((GenericGraph) graph).setLeftMargin(Integer.valueOf(paramValue)
					.intValue());
		}
		paramValue = getParameter("draggable");
		if (paramValue != null) {
			((GenericGraph) graph).setDraggingEnabled(paramValue
					.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("3D");
		if (paramValue != null) {
			((GenericGraph) graph).set3DEnabled(paramValue.trim().toLowerCase()
					.equals("yes"));
		}
		paramValue = getParameter("depth");
		if (paramValue != null) {
			int depth = Integer.valueOf(paramValue).intValue();
			graph.setHDepth(depth);
			graph.setVDepth(depth);
		}
		boolean isHorizontalGraphEnabled = false;
		paramValue = getParameter("horizontal");
		if (paramValue != null) {
			isHorizontalGraphEnabled = paramValue.trim().toLowerCase()
			.equals("yes");
			graph.setHorizontalGraphEnabled(paramValue.trim().toLowerCase()
					.equals("yes"));
		}
		paramValue = getParameter("3dseriesinline");
		if (paramValue != null) {
			graph.set3DSeriesInLineEnabled(paramValue.trim().toLowerCase()
					.equals("yes"));
		}
		paramValue = getParameter("titlefont");
		f = null;
		if (paramValue != null) {
			f = getFont(paramValue);
			((GenericGraph) graph).setTitleFont(f);
		}
		paramValue = getParameter("title");
		if (paramValue != null) {
			paramValue = checkUnicodeCharacter(paramValue);
			((GenericGraph) graph).setTitle(getTitle(formatParam(
					paramValue, f)));
		}
		paramValue = getParameter("titlecolor");
		if (paramValue != null) {
			((GenericGraph) graph).setTitleForeground(Color.decode("#"
					+ paramValue));
		}
		paramValue = getParameter("titlegap");
		if (paramValue != null) {
			((GenericGraph) graph).setTitleGap(Integer.valueOf(paramValue)
					.intValue());
		}
		paramValue = getParameter("legendon");
		if (paramValue != null) {
			((GenericGraph) graph).setLegendEnabled(paramValue
					.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("multiplehighlighton");
		if (paramValue != null) {
			graph.setMultipleHighlightEnabled(paramValue
					.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("bottomtitle");
		if (paramValue != null) {
			paramValue = checkUnicodeCharacter(paramValue);
			((SideTitle) ((GenericGraph) graph).getBottomTitle())
			.setText(paramValue);
		}
		paramValue = getParameter("bottomtitlecolor");
		if (paramValue != null) {
			((SideTitle) ((GenericGraph) graph).getBottomTitle())
			.setForeground(Color.decode("#" + paramValue));
		}
		paramValue = getParameter("bottomtitlefont");
		if (paramValue != null) {
			((SideTitle) ((GenericGraph) graph).getBottomTitle())
			.setFont(getFont(paramValue));
		}
		paramValue = getParameter("bottomtitleopaque");
		if (paramValue != null) {
			((SideTitle) ((GenericGraph) graph).getBottomTitle())
			.setOpacityEnabled(paramValue.trim().toLowerCase()
					.equals("yes"));
		}
		paramValue = getParameter("bottomtitlegap");
		if (paramValue != null) {
			((SideTitle) ((GenericGraph) graph).getBottomTitle())
			.setGap(Integer.valueOf(paramValue).intValue());
		}
		paramValue = getParameter("lefttitle");
		if (paramValue != null) {
			paramValue = checkUnicodeCharacter(paramValue);
			((SideTitle) ((GenericGraph) graph).getLeftTitle())
			.setText(paramValue);
		}
		paramValue = getParameter("lefttitlecolor");
		if (paramValue != null) {
			((SideTitle) ((GenericGraph) graph).getLeftTitle())
			.setForeground(Color.decode("#" + paramValue));
		}
		paramValue = getParameter("lefttitlefont");
		if (paramValue != null) {
			((SideTitle) ((GenericGraph) graph).getLeftTitle())
			.setFont(getFont(paramValue));
		}
		paramValue = getParameter("lefttitleopaque");
		if (paramValue != null) {
			((SideTitle) ((GenericGraph) graph).getLeftTitle())
			.setOpacityEnabled(paramValue.trim().toLowerCase()
					.equals("yes"));
		}
		paramValue = getParameter("lefttitlegap");
		if (paramValue != null) {
			((SideTitle) ((GenericGraph) graph).getLeftTitle())
			.setGap(Integer.valueOf(paramValue).intValue());
		}
		paramValue = getParameter("righttitle");
		if (paramValue != null) {
			paramValue = checkUnicodeCharacter(paramValue);
			((SideTitle) ((GenericGraph) graph).getRightTitle())
			.setText(paramValue);
		}
		paramValue = getParameter("righttitlecolor");
		if (paramValue != null) {
			((SideTitle) ((GenericGraph) graph).getRightTitle())
			.setForeground(Color.decode("#" + paramValue));
		}
		paramValue = getParameter("righttitlefont");
		if (paramValue != null) {
			((SideTitle) ((GenericGraph) graph).getRightTitle())
			.setFont(getFont(paramValue));
		}
		paramValue = getParameter("righttitleopaque");
		if (paramValue != null) {
			((SideTitle) ((GenericGraph) graph).getRightTitle())
			.setOpacityEnabled(paramValue.trim().toLowerCase()
					.equals("yes"));
		}
		paramValue = getParameter("righttitlegap");
		if (paramValue != null) {
			((SideTitle) ((GenericGraph) graph).getRightTitle())
			.setGap(Integer.valueOf(paramValue).intValue());
		}
		paramValue = getParameter("startdate");
		if (paramValue != null) {
			graph.setStartDate(paramValue);
		}
		paramValue = getParameter("dateincrement");
		if (paramValue != null) {
			String[] dateIncrement = tokenizeParam(paramValue);
			if (dateIncrement.length == 2) {
				int dateIncrementType = Integer.valueOf(dateIncrement[0])
				.intValue();
				int dateIncrementUnit = Integer.valueOf(dateIncrement[1])
				.intValue();
				graph.setDateIncrement(dateIncrementType,
						dateIncrementUnit);
			} else if (dateIncrement.length == 1) {
				int dateIncrementType = Integer.valueOf(dateIncrement[0])
				.intValue();
				graph.setDateIncrement(dateIncrementType);
			}
		}
		paramValue = getParameter("autolabelspacingon");
		if (paramValue != null) {
			graph.setAutoLabelSpacingEnabled(paramValue
					.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("verticallabelson");
		if (paramValue != null) {
			graph.setVerticalLabelsEnabled(paramValue
					.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("verticallabelsopaque");
		if (paramValue != null) {
			graph.setVerticalLabelsOpacityEnabled(
					paramValue.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("startgap");
		if (paramValue != null) {
			graph.setLabelsAxisStartGap(Integer.valueOf(paramValue)
					.intValue());
		}
		paramValue = getParameter("endgap");
		if (paramValue != null) {
			graph.setLabelsAxisEndGap(Integer.valueOf(paramValue)
					.intValue());
		}
		paramValue = getParameter("monthlabelson");
		if (paramValue != null) {
			graph.setMonthLabelsEnabled(paramValue
					.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("draggingboxcolor");
		if (paramValue != null) {
			((GenericGraph) graph)
			.setDraggingBoxColor(Color.decode("#" + paramValue));
		}
		paramValue = getParameter("labelstatus");
		if (paramValue != null) {
			String[] strLabelsStatus = tokenizeParam(paramValue);
			int[] status = new int[strLabelsStatus.length];
			for (int counter = 0; counter < strLabelsStatus.length; counter++) {
				int stat = Integer.parseInt(strLabelsStatus[counter]);
				if ((stat != 0)
						&& (stat != 1)) {
					stat = 1;
				}

				status[counter] = stat;
				graph.setLabelsStatus(status);
			}
		}
		paramValue = getParameter("autoscalepositioningon");
		if (paramValue != null) {
			graph.setAutoScalePositioningEnabled(paramValue
					.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("multiplescalesgap");
		if (paramValue != null) {
			graph.setScalesGap(Float.valueOf(paramValue).floatValue());
		}
		paramValue = getParameter("labelsfont");
		if (paramValue != null) {
			graph.setLabelsFont(getFont(paramValue));
		}
		paramValue = getParameter("backgroundimagearea");
		if (paramValue != null) {
			graph.setBackgroundImageArea(Integer.parseInt(paramValue));
		}
		paramValue = getParameter("mousesensitivity");
		if (paramValue != null) {
			graph.setMouseSensitivity(Integer.valueOf(paramValue)
					.intValue());
		}
		paramValue = getParameter("wallon");
		if (paramValue != null) {
			graph.getWall().setEnabled(paramValue.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("wallcolor");
		if (paramValue != null) {
			graph.getWall().setColor(Color.decode("#" + paramValue));
		}
		paramValue = getParameter("wallshadowon");
		if (paramValue != null) {
			graph.getWall().setShadowEnabled(paramValue.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("wallshadowcolor");
		if (paramValue != null) {
			graph.getWall().setShadowColor(Color.decode("#" + paramValue));
		}
		paramValue = getParameter("zoomon");
		if (paramValue != null) {
			graph.setZoomEnabled(paramValue.trim().toLowerCase().equals("yes"));			
		}
		paramValue = getParameter("zoomareaspliton");
		if (paramValue != null) {
			graph.setZoomAreaSplitEnabled(paramValue.trim().toLowerCase().equals("yes"));			
		}
		paramValue = getParameter("zoomareacolor");
		if (paramValue != null) {
			graph.setZoomAreaColor(Color.decode("#" + paramValue));			
		}
		paramValue = getParameter("shiftscope");
		if (paramValue != null) {
			graph.setShiftScope(Integer.valueOf(paramValue));			
		}
		paramValue = getParameter("seriestitleshiftscope");
		if (paramValue != null) {
			graph.setSeriesTitleShiftScope(Integer.valueOf(paramValue));			
		}
		paramValue = getParameter("zoomscrollingbaron");
		if (paramValue != null) {
			zoomScrollingBarOn = (paramValue.trim().toLowerCase().equals("yes"));			
		}
		paramValue = getParameter("zoomscrollingbarpos");
		if (paramValue != null) {
			zoomScrollingBarPos = Integer.parseInt(paramValue);			
		}
		paramValue = getParameter("labelstep");
		if (paramValue != null) {
			graph.setLabelsStep(Integer.parseInt(paramValue));
		}
	}

	/**
	 * Fetch the applet parameter tag <param> which is of TargetLine class.
	 */
	private void getTargetLineParameters() {
		String value;
		for (int counter = 1; counter <= 20; counter++) {
			Integer.toString(counter);
			String name = "targetline" + counter;
			String paramName = name;
			value = getParameter(paramName);
			if (value != null) {
				//Set the known target line parameters as they come from
				//the applet tags.
				int graphSetIndex = 0;
				paramValue = getParameter(paramName + "_graphsetindex");
				if (paramValue != null) {
					graphSetIndex = Integer.parseInt(paramValue);
				}
				if (graphSetIndex < 0) {
					graphSetIndex = 0;
				}
				GraphSet graphSet = graph.getGraphSet(graphSetIndex);
				double v = 0;

				v = Double.valueOf(value).doubleValue();

				TargetLine tl = new TargetLine(v);
				paramValue = getParameter(paramName + "_color");
				if (paramValue != null) {
					tl.setColor(Color.decode("#" +paramValue));
				}
				paramValue = getParameter(paramName + "_position");
				if (paramValue != null) {
					int position = Integer.parseInt(paramValue);
					TargetLine.setPosition(position);
				}
				paramValue = getParameter(paramName + "_text");
				if (paramValue != null) {
					tl.setText(paramValue);
				}
				paramValue = getParameter(paramName + "_textcolor");
				if (paramValue != null) {
					tl.setTextColor(Color
							.decode("#" + paramValue));
				}
				paramValue = getParameter(paramName + "_font");
				if (paramValue != null) {
					tl.setFont(getFont(paramValue));
				}
				paramValue = getParameter(paramName + "_textposition");
				if (paramValue != null) {
					int position = Integer.parseInt(paramValue);
					tl.setTextPosition(position);
				}
				paramValue = getParameter(paramName + "_thickness");
				if (paramValue != null) {
					tl.setThickness(Integer.parseInt(paramValue));
				}
				graphSet.addTargetLine(tl);
			}
		}
	}

	/**
	 * Fetch the applet parameter tag <param> which is of TargetZone class.
	 */
	private void getTargetZoneParameters() {
		String values;
		for (int counter = 1; counter <= 20; counter++) {
			Integer.toString(counter);
			String name = "targetzone" + counter;
			String paramName = name;
			values = getParameter(paramName);
			if (values != null) {
				double[][] v;
				//Set the known target zone parameters as they come from
				//the applet tags.
				int graphSetIndex = 0;
				paramValue = getParameter(paramName + "_graphsetindex");
				if (paramValue != null) {
					graphSetIndex = Integer.parseInt(paramValue);
				}
				if (graphSetIndex < 0) {
					graphSetIndex = 0;
				}
				GraphSet graphSet = graph.getGraphSet(graphSetIndex);
				v = getTargetZoneValues(getValues(values));
				TargetZone tz = new TargetZone(v[0], v[1]);
				paramValue = getParameter(paramName + "_color");
				if (paramValue != null) {
					tz.setColor(Color.decode("#" + paramValue));
				}
				paramValue = getParameter(paramName + "_upperbordercolor");
				if (paramValue != null) {
					tz.setUpperBorderColor(Color.decode("#" +paramValue));
				}
				paramValue = getParameter(paramName + "_lowerbordercolor");
				if (paramValue != null) {
					tz.setLowerBorderColor(Color.decode("#" +paramValue));
				}
				paramValue = getParameter(paramName + "_borderon");
				if (paramValue != null) {
					tz.setBorderEnabled(paramValue
							.trim().toLowerCase().equals("yes"));
				}
				paramValue = getParameter(paramName + "_stretchon");
				if (paramValue != null) {
					tz.setStretchEnabled(paramValue
							.trim().toLowerCase().equals("yes"));
				}
				paramValue = getParameter(paramName + "_position");
				if (paramValue != null) {
					TargetZone.setPosition(Integer.parseInt(paramValue));
				}
				graphSet.addTargetZone(tz);
			}
		}
	}

	/**
	 * Fetch the applet parameters tag which are of GraphSet classes.
	 */
	private void getGraphSetParameters() {
		for (int counter = 0; counter <= graphSetQty; counter++) {
			GraphSet graphSet = graph.getGraphSet(counter);
			String graphSetParam = "graphset" + counter;
			paramValue = getParameter(graphSetParam + "_gridon");
			if (paramValue != null) {
				graphSet.getGrid().setEnabled(paramValue
						.trim().toLowerCase().equals("yes"));
			}
			paramValue = getParameter(graphSetParam + "_gridbandson"); 
			if (paramValue != null) {
				graphSet.getGrid().setColoredBandsEnabled(paramValue
						.trim().toLowerCase().equals("yes"));
			}

			paramValue = getParameter(graphSetParam + "_gridbandscolors"); 
			if (paramValue != null) {
				graphSet.getGrid().setBandsColors(Color.decode("#" +
						paramValue.substring(0, 
								paramValue.indexOf(",")).trim()),
								Color.decode("#" +
										paramValue.substring(paramValue
												.indexOf(",") + 1).trim()));
			}

			paramValue = getParameter(graphSetParam + "_gridcolor");
			if (paramValue != null) {
				graphSet.getGrid().setColor(Color.decode("#" + paramValue));

			}
			paramValue = getParameter(graphSetParam + "_gridinnerloglineson");
			if (paramValue != null) {
				graphSet.getGrid().setInnerLogLinesEnabled(
						paramValue.trim().toLowerCase().equals("yes"));
			}
			paramValue = getParameter(graphSetParam + "_gridinnerloglinescount");
			if (paramValue != null) {
				graphSet.getGrid().setInnerLogLinesCount(
						Integer.parseInt(paramValue));
			}
			paramValue = getParameter(graphSetParam + "_gridvisiblelines");
			if (paramValue != null) {
				graphSet.getGrid().setVisibleLinesIndexes(
						getIntValues(paramValue));
			}
			paramValue = getParameter(graphSetParam + "_gridstyle");
			if (paramValue != null) {
				graphSet.getGrid().setStyle(Integer.parseInt(paramValue));
			}
			paramValue = getParameter(graphSetParam + "_griddashsize");
			if (paramValue != null) {
				graphSet.getGrid().setDashSize(Integer.parseInt(paramValue));
			}
			paramValue = getParameter(graphSetParam + "_griddashspace");
			if (paramValue != null) {
				graphSet.getGrid().setDashSpace(Integer.parseInt(paramValue));
			}
			paramValue = getParameter(graphSetParam + "_gridthickness");
			if (paramValue != null) {
				graphSet.getGrid().setThickness(Integer.parseInt(paramValue));
			}
			paramValue = getParameter(graphSetParam + "_seriesbaseon");
			if (paramValue != null) {
				graphSet.getSeriesBase().setEnabled(paramValue
						.trim().toLowerCase().equals("yes"));
			}
			paramValue = getParameter(graphSetParam + "_seriesbasecolor");
			if (paramValue != null) {
				graphSet.getSeriesBase().setColor(Color.decode("#" +
						paramValue));
			}
			paramValue = getParameter(graphSetParam + "_scaleposition");
			if (paramValue != null) {
				graphSet.getScale().setPosition(Integer.valueOf(paramValue)
						.intValue());
			}
			paramValue = getParameter(graphSetParam + "_scalestartpoint");
			if (paramValue != null) {
				graphSet.getScale().setStartPoint(Float.valueOf(paramValue)
						.floatValue());
			}
			paramValue = getParameter(graphSetParam + "_scaleendpoint");
			if (paramValue != null) {
				graphSet.getScale().setEndPoint(Float.valueOf(paramValue)
						.floatValue());
			}
			paramValue = getParameter(graphSetParam + "_autoscaleon");
			if (paramValue != null) {
				graphSet.getScale().setAutoScaleEnabled(paramValue.trim()
						.toLowerCase().equals("yes"));
			}
			paramValue = getParameter(graphSetParam + "_scalemaxvalue");
			if (paramValue != null) {
				graphSet.getScale().setMaxValue(Double.valueOf(paramValue)
						.doubleValue());
			}
			//Ignore the setting of the min value if not provided.
			paramValue = getParameter(graphSetParam + "_scaleminvalue");
			if (paramValue != null) {
				graphSet.getScale().setMinValue(Double.valueOf(paramValue)
						.doubleValue());
			}
			//Ignore the setting of the increment if not provided.
			paramValue = getParameter(graphSetParam + "_scaleincrement");
			if (paramValue != null) {
				graphSet.getScale().setIncrement(Double.valueOf(paramValue)
						.doubleValue());
			}
			paramValue = getParameter(graphSetParam + "_scalevalueformat");
			if (paramValue != null) {
				graphSet.getScale().setValueFormat(paramValue);
			}
			paramValue = getParameter(graphSetParam + "_scalefont");
			if (paramValue != null) {
				graphSet.getScale().setFont(getFont(paramValue));
			}
			paramValue = getParameter(graphSetParam + "_scalecolor");
			if (paramValue != null) {
				graphSet.getScale().setColor(Color.decode("#" + paramValue));
			}
			paramValue = getParameter(graphSetParam + "_scalemarkscolor");
			if (paramValue != null) {
				graphSet.getScale().setMarksColor(Color.decode("#" +
						paramValue));
			}
			paramValue = getParameter(graphSetParam + "_scalemarkson");
			if (paramValue != null) {
				graphSet.getScale().setMarksEnabled(paramValue
						.trim().toLowerCase().equals("yes"));
			}
			paramValue = getParameter(graphSetParam + "_scalevisiblelabels");
			if (paramValue != null) {
				graphSet.getScale().setVisibleLabelsIndexes(
						getIntValues(paramValue));
			}
			paramValue = getParameter(graphSetParam + "_scalelabelson");
			if (paramValue != null) {
				graphSet.getScale().setLabelsEnabled(paramValue.trim()
						.toLowerCase().equals("yes"));
			}
			paramValue = getParameter(graphSetParam + "_scalelabels");
			if (paramValue != null) {
				graphSet.getScale().setLabels(tokenizeParam(paramValue));
			}
			paramValue = getParameter(graphSetParam + "_scalelogon");
			if (paramValue != null) {
				graphSet.getScale().setLogEnabled(paramValue.trim()
						.toLowerCase().equals("yes"));
			}
			paramValue = getParameter(graphSetParam + "_scalelogbase");
			if (paramValue != null) {
				graphSet.getScale().setLogBase(Integer.parseInt(paramValue));
			}
			paramValue = getParameter(graphSetParam +
			"_scalelogincrementon");
			if (paramValue != null) {
				graphSet.getScale().setLogIncrementEnabled(
						paramValue.trim().toLowerCase().equals("yes"));
			}
			paramValue = getParameter(graphSetParam + "_labelson");
			if (paramValue != null) {
				graphSet.setLabelsEnabled(paramValue.trim()
						.toLowerCase().equals("yes"));
			}
			paramValue = getParameter(graphSetParam + "_labelsmarkson");
			if (paramValue != null) {
				graphSet.setLabelsMarksEnabled(paramValue.trim()
						.toLowerCase().equals("yes"));
			}
			paramValue = getParameter(graphSetParam + "_labelscolor");
			if (paramValue != null) {
				graphSet.setLabelsColor(Color.decode("#" + paramValue));
			}
			paramValue = getParameter(graphSetParam + "_labelsmarkscolor");
			if (paramValue != null) {
				graphSet.setLabelsMarksColor(Color.decode("#" +
						paramValue));
			}
			paramValue = getParameter(graphSetParam + "_scrollingbaron");
			if (paramValue != null) {
				graphSet.getScrollingBar().setEnabled(paramValue.trim()
						.toLowerCase().equals("yes"));
			}
			paramValue = getParameter(graphSetParam + "_scrollingbarcolor");
			if (paramValue != null) {
				graphSet.getScrollingBar().setColor(Color.decode("#" +
						paramValue));
			}
			paramValue = getParameter(graphSetParam + "_wallon");
			if (paramValue != null) {
				graphSet.getWall().setEnabled(paramValue.trim().toLowerCase().equals("yes"));
			}
			paramValue = getParameter(graphSetParam + "_wallcolor");
			if (paramValue != null) {
				graphSet.getWall().setColor(Color.decode("#" + paramValue));
			}
			paramValue = getParameter(graphSetParam + "_wallshadowon");
			if (paramValue != null) {
				graphSet.getWall().setShadowEnabled(paramValue.trim().toLowerCase().equals("yes"));
			}
			paramValue = getParameter(graphSetParam + "_wallshadowcolor");
			if (paramValue != null) {
				graphSet.getWall().setShadowColor(Color.decode("#" + paramValue));
			}
			paramValue = getParameter(graphSetParam + "_crossedgridon");
			if (paramValue != null) {
				graphSet.getGridCrossedLines().setEnabled(paramValue
						.trim().toLowerCase().equals("yes"));
			}
			paramValue = getParameter(graphSetParam + "_crossedgridcolor");
			if (paramValue != null) {
				graphSet.getGridCrossedLines().setColor(Color.decode("#" +
						paramValue));

			}
			paramValue = getParameter(graphSetParam +
			"_crossedgridvisiblelines");
			if (paramValue != null) {
				graphSet.getGridCrossedLines().setVisibleLinesIndexes(
						getIntValues(paramValue));
			}
			paramValue = getParameter(graphSetParam + "_crossedgridstyle");
			if (paramValue != null) {
				graphSet.getGridCrossedLines().setStyle(
						Integer.parseInt(paramValue));
			}
			paramValue = getParameter(graphSetParam +
			"_crossedgriddashsize");
			if (paramValue != null) {
				graphSet.getGridCrossedLines().setDashSize(
						Integer.parseInt(paramValue));
			}
			paramValue = getParameter(graphSetParam +
			"_crossedgriddashspace");
			if (paramValue != null) {
				graphSet.getGridCrossedLines().setDashSpace(
						Integer.parseInt(paramValue));
			}
			paramValue = getParameter(graphSetParam +
			"_crossedgridthickness");
			if (paramValue != null) {
				graphSet.getGridCrossedLines().setThickness(
						Integer.parseInt(paramValue));
			}
			paramValue = getParameter(graphSetParam + "_xaxison");
			if (paramValue != null) {
				((Axis) graphSet.getXAxis()).setEnabled(paramValue.trim()
						.toLowerCase().equals("yes"));
			}
			paramValue = getParameter(graphSetParam + "_xaxiscolor");
			if (paramValue != null) {
				((Axis) graphSet.getXAxis()).setColor(Color.decode("#" + paramValue));
			}
			paramValue = getParameter(graphSetParam + "_xaxisthickness");
			if (paramValue != null) {
				((Axis) graphSet.getXAxis()).setThickness(Integer.parseInt(paramValue));
			}
			paramValue = getParameter(graphSetParam + "_xaxis3dcolor");
			if (paramValue != null) {
				((Axis) graphSet.getXAxis()).set3DColor(Color.decode("#" + paramValue));
			}
			paramValue = getParameter(graphSetParam + "_yaxison");
			if (paramValue != null) {
				((Axis) graphSet.getYAxis()).setEnabled(paramValue.trim()
						.toLowerCase().equals("yes"));
			}
			paramValue = getParameter(graphSetParam + "_yaxiscolor");
			if (paramValue != null) {
				((Axis) graphSet.getYAxis()).setColor(Color.decode("#" + paramValue));
			}
			paramValue = getParameter(graphSetParam + "_yaxisthickness");
			if (paramValue != null) {
				((Axis) graphSet.getYAxis()).setThickness(Integer.parseInt(paramValue));
			}
			paramValue = getParameter(graphSetParam + "_yaxis3dcolor");
			if (paramValue != null) {
				((Axis) graphSet.getYAxis()).set3DColor(Color.decode("#" + paramValue));
			}
			paramValue = getParameter(graphSetParam + "_ryaxison");
			if (paramValue != null) {
				((Axis) graphSet.getRYAxis()).setEnabled(paramValue.trim()
						.toLowerCase().equals("yes"));
			}
			paramValue = getParameter(graphSetParam + "_ryaxiscolor");
			if (paramValue != null) {
				((Axis) graphSet.getRYAxis()).setColor(Color.decode("#" + paramValue));
			}
			paramValue = getParameter(graphSetParam + "_ryaxisthickness");
			if (paramValue != null) {
				((Axis) graphSet.getRYAxis()).setThickness(Integer.parseInt(paramValue));
			}
		}
	}

	/**
	 * Get the graph legend parameters. The strings are tokenized, validated and
	 * the font, if given, applied before being set.
	 */
	private void getLegendParameters() {
		Legend legend = ((GenericGraph) graph).getLegend();
		paramValue = getParameter("legendfont");
		if (paramValue != null) {
			legendFont = getFont(paramValue);
			legend.setFont(legendFont);
		}
		paramValue = getParameter("legendorientation");
		if (paramValue != null) {
			legend.setOrientation(Integer.valueOf(paramValue).intValue());
		}
		paramValue = getParameter("legendposition");
		if (paramValue != null) {
			legend.setPosition(Integer.valueOf(paramValue).intValue());
		}
		paramValue = getParameter("legendbackcolor");
		if (paramValue != null) {
			legend.setBackground(Color.decode("#" +
					paramValue));
		}
		paramValue = getParameter("legendcolor");
		if (paramValue != null) {
			legend.setForeground(Color.decode("#" + paramValue));
		}
		paramValue = getParameter("legendhgap");
		if (paramValue != null) {
			legend.setHGap(Integer.valueOf(paramValue).intValue());
		}
		paramValue = getParameter("legendvgap");
		if (paramValue != null) {
			legend.setVGap(Integer.valueOf(paramValue).intValue());
		}
		paramValue = getParameter("legendopaque");
		if (paramValue != null) {
			legend.setOpacityEnabled(paramValue.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("legendautoorientationon");
		if (paramValue != null) {
			legend.setAutoOrientationEnabled(paramValue.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("legendcolgap");
		if (paramValue != null) {
			legend.setColumnGap(Integer.valueOf(paramValue).intValue());
		}
		paramValue = getParameter("legendrowgap");
		if (paramValue != null) {
			legend.setRowGap(Integer.valueOf(paramValue).intValue());
		}
		paramValue = getParameter("legendcollayout");
		if (paramValue != null) {
			legend.setColumnLayout(Integer.valueOf(paramValue).intValue());
		}
	}

	/**
	 * Get the general ToolTip parameters.
	 */
	private void getToolTipParameters() {
		ToolTip toolTip = ((GenericGraph) graph).getToolTip();
		paramValue = getParameter("tooltipson");
		if (paramValue != null) {
			((GenericGraph) graph).getToolTip().setEnabled(paramValue
					.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("tooltiptype");
		if (paramValue != null) {
			((GenericGraph) graph).getToolTip().setType(Integer.parseInt(paramValue));
		}
		paramValue = getParameter("tooltipdelay");
		if (paramValue != null) {
			((GenericGraph) graph).getToolTip().setDelay(Integer.valueOf(paramValue).intValue());
		}
		paramValue = getParameter("tooltiptimeron");

		if (paramValue != null) {
			((GenericGraph) graph).getToolTip().setTimerEnabled(
					paramValue.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("multipletooltipson");

		if (paramValue != null) {
			((GenericGraph) graph).getToolTip().setMultipleEnabled(
					paramValue.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("tooltiplabel");
		if (paramValue != null) {
			((GenericGraph) graph).getToolTip().setLabel(paramValue);
		}
		paramValue = getParameter("tooltipfont");
		if (paramValue != null) {
			((Note) toolTip).setFont(getFont(paramValue));
		}
		paramValue = getParameter("tooltipcolor");
		if (paramValue != null) {
			((Note) toolTip).setForeground(Color.decode("#" + paramValue));
		}
		paramValue = getParameter("tooltipbackcolor");
		if (paramValue != null) {
			((Note) toolTip).setBackground(Color.decode("#" + paramValue));
		}
		paramValue = getParameter("tooltipopaque");
		if (paramValue != null) {
			((Note) toolTip).setOpacityEnabled(paramValue.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("tooltippointer");
		if (paramValue != null) {
			toolTip.setPointerType(Integer.valueOf(paramValue).intValue());
		}
		paramValue = getParameter("tooltippointercolor");
		if (paramValue != null) {
			toolTip.setPointerColor(Color.decode("#" + paramValue));
		}
		paramValue = getParameter("tooltipgap");
		if (paramValue != null) {
			toolTip.setGap(Integer.valueOf(paramValue).intValue());
		}
		paramValue = getParameter("tooltipborderon");
		if (paramValue != null) {
			((Note) toolTip).setBorderEnabled(paramValue.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("tooltipmatchingborderon");
		if (paramValue != null) {
			toolTip.setMatchingBorderEnabled(paramValue.trim().toLowerCase().equals("yes"));
		}		
	}
	
	/**
	 * Get the graph scrolling label parameters.
	 */
	private void getScrollingLabelParameters() {
		ScrollingLabel sl = graph.getScrollingLabel();
		paramValue = getParameter("scrollinglabelon");
		if (paramValue != null) {
			sl.setEnabled(paramValue
					.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("scrollinglabeldescription");
		if (paramValue != null) {
			sl.setDescription(paramValue);
		}
		paramValue = getParameter("scrollinglabelcolor");
		if (paramValue != null) {
			sl.setColor(Color.decode("#" + paramValue));
		}
		paramValue = getParameter("scrollinglabelposition");
		if (paramValue != null) {
			sl.setPosition(Integer.valueOf(paramValue).intValue());
		}
		paramValue = getParameter("scrollinglabelfont");
		if (paramValue != null) {
			sl.setFont(getFont(paramValue));
		}
		
	}
	
	private void getGraphSerieParameters(String serieNumber, String paramSerie) {
		GraphSerie gs = null;
		String serieType;
		String serieTitle;
		double[] serieValues;
		Color serieColor;
		//The first token must be the generic Serie class, namely Bar, Line,
		//Area, Stack Bar, Point, Image or OHLC. The second holds the title of the
		//series and the third the color.
		String[] initialSerieParameters = getInitialSerieParameters(paramSerie);
		serieType = initialSerieParameters[0];
		serieTitle = initialSerieParameters[1];
		serieTitle = checkUnicodeCharacter(serieTitle);
		if (serieTitle != null) {
			tokenDelimiter = "\n";
			serieTitle = formatParam(serieTitle, legendFont);
			tokenDelimiter = ",";
		}
		serieColor = Color.decode("#" + initialSerieParameters[2]);

		//Get values, if provided.
		serieValues = null;
		paramValue = getParameter("serie" + serieNumber + "_values");
		if (paramValue != null) {
			serieValues = getValues(paramValue);
		}
		gs = createGraphSerie(serieType, serieTitle, serieColor,
				serieValues, serieNumber);

		addSerieToChartContextAndGraphSet(gs, serieNumber);
		paramValue = getParameter("serie" + serieNumber + "_titleposition");
		if (paramValue != null) {
			gs.setTitlePosition(Integer.parseInt(paramValue));
		}
		paramValue = getParameter("serie" + serieNumber + "_titlefont");
		if (paramValue != null) {
			gs.setTitleFont(getFont(paramValue));
		}
		paramValue = getParameter("serie" + serieNumber + "_font");
		if (paramValue != null) {
			gs.setFont(getFont(paramValue));
		}
		paramValue = getParameter("serie" + serieNumber + "_marklegendon");
		if (paramValue != null) {
			gs.setMarkLegendEnabled(
					paramValue.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("serie" + serieNumber + "_marklegendcolor");
		if (paramValue != null) {
			gs.setMarkLegendForeground(Color.decode("#" + paramValue));
		}
		paramValue = getParameter("serie" + serieNumber + "_marklegendbackcolor");
		if (paramValue != null) {
			gs.setMarkLegendBackground(Color.decode("#" + paramValue));
		}
		paramValue = getParameter("serie" + serieNumber + "_marklegendopaque");
		if (paramValue != null) {
			gs.setMarkLegendOpacityEnabled(paramValue
					.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("serie" + serieNumber + "_highlighton");
		if (paramValue != null) {
			((AbstractSerie)gs).setHighlightEnabled(
					paramValue.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("serie" + serieNumber + "_highlightcolor");
		if (paramValue != null) {
			((AbstractSerie)gs).setHighlightColor(Color.decode("#" + paramValue));			
		}
		paramValue = getParameter("serie" + serieNumber + "_startpoint");
		if (paramValue != null) {
			gs.setStartPoint(Integer.valueOf(paramValue).intValue());
		}
		paramValue = getParameter("serie" + serieNumber + "_coordstatus");
		if (paramValue != null) {
			String[] strValue = tokenizeParam(paramValue);
			coordinatesStatus = new int[strValue.length];
			for (int counter = 0; counter < strValue.length; counter++) {
				int stat = Integer.parseInt(strValue[counter]);
				if ((stat != 0)
						&& (stat != 1)) {
					stat = 1;
				}

				coordinatesStatus[counter] = stat;
			}
			gs.setCoordinatesStatus(coordinatesStatus);

		}
		paramValue = getParameter("serie" + serieNumber + "_legendon");
		if (paramValue != null) {
			((AbstractSerie)gs).setLegendEnabled(
					paramValue.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("serie" + serieNumber + "_tooltipon");
		if (paramValue != null) {
			((AbstractSerie)gs).setToolTipEnabled(
					paramValue.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("serie" + serieNumber + "_tooltipcontent");
		if (paramValue != null) {
			gs.setToolTipContent(tokenizeParam(paramValue));
		}
		paramValue = getParameter("serie" + serieNumber + "_valueformat");
		if (paramValue != null) {
			((AbstractSerie)gs).setValueFormat(paramValue);
		}
		paramValue = getParameter("serie" + serieNumber + "_reglineon");
		if (paramValue != null) {
			gs.getRegressionLine().setEnabled(
					paramValue.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("serie" + serieNumber + "_reglinecolor");
		if (paramValue != null) {
			gs.getRegressionLine().setColor(Color.decode("#" + paramValue));
		}
		paramValue = getParameter("serie" + serieNumber + "_reglinethickness");
		if (paramValue != null) {
			int thickness = Integer.parseInt(paramValue);
			if (thickness < 1) {
				thickness = 1;
			}
			gs.getRegressionLine().setThickness(thickness);
		}
		paramValue = getParameter("serie" + serieNumber + "_reglineautointercepton");
		if (paramValue != null) {
			gs.getRegressionLine().setAutoInterceptEnabled(
					paramValue.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("serie" + serieNumber + "_reglineinterceptvalue");
		if (paramValue != null) {
			double interceptValue = Double.valueOf(paramValue).doubleValue();
			gs.getRegressionLine().setInterceptValue(interceptValue);
		}
		paramValue = getParameter("serie" + serieNumber + "_reglinestyle");
		if (paramValue != null) {
			int style = Integer.parseInt(paramValue);
			if ((style < 0) || (style > 1)) {
				style = 0;
			}
			gs.getRegressionLine().setStyle(style);
		}
		paramValue = getParameter("serie" + serieNumber + "_reglinedashsize");
		if (paramValue != null) {
			int dashSize = Integer.parseInt(paramValue);
			if (dashSize <= 0) {
				dashSize = 10;
			}
			gs.getRegressionLine().setDashSize(dashSize);
		}
		paramValue = getParameter("serie" + serieNumber + "_reglinedashspace");
		if (paramValue != null) {
			int dashSpace = Integer.parseInt(paramValue);
			if (dashSpace <= 0) {
				dashSpace = 5;
			}
			gs.getRegressionLine().setDashSpace(dashSpace);
		}
		//Now we have a generic GraphSerie object and all the general serie
		//parameters set. The next step is to determine it's exact instance
		//and then set the remaining parameters.
		if ((gs instanceof LineSerie) && !((Object) gs instanceof ImageSerie)) {
			getLineSerieParameters(gs, serieNumber);
		} else if ((Object) gs instanceof BarSerie) {
			getBarSerieParameters(gs, serieNumber);
		} else if ((Object) gs instanceof AreaSerie) {
			getAreaSerieParameters(gs, serieNumber);
		} else if ((Object) gs instanceof PointSerie) {
			getPointSerieParameters(gs, serieNumber);
		} else if ((Object) gs instanceof ImageSerie) {
			getImageSerieParameters(gs, serieNumber);
		} else if (gs instanceof OHLCSerie) {
			getOHLCSerieParameters((OHLCSerie) gs, serieNumber);
		}
	}

	/**
	 * Create a GraphSerie object from it's type.
	 * 
	 * @param type -
	 *            serie type
	 * @param title -
	 *            serie title
	 * @param color -
	 *            serie color
	 * @param values -
	 *            serie values
	 * @param serieNumber -
	 *            serie number as given in the applet tag, this will be used as
	 *            the ID of this serie
	 * @return <code>GraphSerie</code> in which the type will hold the returned
	 *         serie.
	 */
	private GraphSerie createGraphSerie(String type, String title, Color color, double[] values, String serieNumber) {
		Object o = null;
		String serieType = type.toLowerCase();
		if (serieType.equals("bar")) {
			o = new BarSerie(values, title);
		} else if (serieType.equals("line")) {
			o = new LineSerie(values, title);
		} else if (serieType.equals("area")) {
			o = new AreaSerie(values, title);
		} else if (serieType.equals("stackbar")) {
			o = new StackBarSerie(values, title);
		} else if (serieType.equals("point")) {
			o = new PointSerie(values, title);
		} else if (serieType.equals("image")) {
			o = new ImageSerie(values);
		} else if (serieType.equals("ohlc")) {
			double[][] ohlcValues = null;
			if (values != null) {
				if ((values.length / 4 * 4) != values.length) {
					throw new GraphException("Number of values must be a multiple of 4.");
				}
				int arraySize = values.length / 4;
				ohlcValues = new double[values.length / 4][4];
				int index = 0;
				double[] ohlcCoordValues;
				for (int counter = 0; counter < ohlcValues.length; counter++) {
					ohlcCoordValues = new double[4];
					ohlcCoordValues[0] = values[index];
					ohlcCoordValues[1] = values[index + 1];
					ohlcCoordValues[2] = values[index + 2];
					ohlcCoordValues[3] = values[index + 3];
					ohlcValues[counter] = ohlcCoordValues;
					index += 4;
				}
			}
			int ohlcType;
			String paramValue = getParameter("serie" + serieNumber + "_type");
			if (paramValue != null) {
				ohlcType = Integer.valueOf(paramValue);
				switch (ohlcType) {
				case 0:
					o = new OHLCBarSerie(ohlcValues, title);
					break;
				case 1:
					o = new OHLCBarSerie(ohlcValues, title);
					((OHLCSerie)o).setType(7);
					break;
				case 2:
					o = new OHLCLineSerie(ohlcValues, title);
					break;
				case 3:
					o = new OHLCLineSerie(ohlcValues, title);
					((OHLCSerie)o).setType(9);
					break;
				case 4:
					o = new CandleStickSerie(ohlcValues, title);
					break;
				case 5:
					o = new CandleStickSerie(ohlcValues, title);
					((OHLCSerie)o).setType(11);
					break;
				}
			}
		}
		if (o != null) {
			((GraphSerie) o).setColor(color);
			((AbstractSerie)o).setId(Integer.parseInt(serieNumber));
		}
		return (GraphSerie) o;
	}

	/**
	 * Associate the GraphSerie with the series Vector and add to the chart.
	 * 
	 * @param gs -
	 *            GraphSerie to be set
	 * @param serieNumber - serie number as given in the applet tag
	 */
	private void addSerieToChartContextAndGraphSet(GraphSerie gs,
			String serieNumber) {
		if (gs != null) {
			series.addElement(gs);
			paramValue = getParameter("serie" + serieNumber + "_on");
			if ((paramValue == null) ||
					paramValue.trim().toLowerCase().equals("yes")) {
				graph.addSerie(gs);
				paramValue = getParameter("serie" + serieNumber + "_graphsetindex");
				if (paramValue != null) {
					int graphSetIndex = Integer.valueOf(paramValue).intValue();
					if (graphSetIndex != 0) {
						GraphSet graphSet = graph.getGraphSet(graphSetIndex);
						graphSet.addSerie(gs);
					}
				}
			}
		}
	}

	/**
	 * Fetches the parameters which are common to one or more type of series.
	 * 
	 * @param paramSerie -
	 *            the raw string got as the serie parameter
	 * @return <code>String[]</code> containing the initial values needed to
	 *         add a serie to a GraphSet. The format of the array is: String[0]
	 *         - serie type String[1] - serie title String[2] - serie's color
	 *         in hex format
	 */
	private String[] getInitialSerieParameters(String paramSerie) {
		String[] initialSerieParameters = tokenizeParam(paramSerie);
		return initialSerieParameters;
	}

	/**
	 * Fetch the applet parameter tag <param> which is of LineSerie class.
	 */

	private void getLineSerieParameters(GraphSerie gs, String serieNumber) {
		LineSerie ls = (LineSerie) gs;
		String paramPrefix = "serie" + serieNumber + "_";
		paramValue = getParameter(paramPrefix + "markson");
		if (paramValue != null) {
			((GraphSerie)ls).setMarksEnabled(
					paramValue.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter(paramPrefix + "marksColor");
		if (paramValue != null) {
			((GraphSerie)ls).setMarksColor(Color.decode("#" +paramValue));
		}
		paramValue = getParameter(paramPrefix + "thickness");
		if (paramValue != null) {
			ls.setThickness(Integer.valueOf(paramValue).intValue());
		}
		paramValue = getParameter(paramPrefix + "hiddenlineson");
		if (paramValue != null) {
			boolean connectAllLines = !(paramValue
					.trim().toLowerCase().equals("yes"));
			ls.setCoordinatesStatus(coordinatesStatus,
					connectAllLines);
		}
		paramValue = getParameter(paramPrefix + "style");
		if (paramValue != null) {
			ls.setStyle(Integer.parseInt(paramValue));
		}
		paramValue = getParameter(paramPrefix + "dashsize");
		if (paramValue != null) {
			ls.setDashSize(Integer.parseInt(paramValue));
		}
		paramValue = getParameter(paramPrefix + "dashspace");
		if (paramValue != null) {
			ls.setDashSpace(Integer.parseInt(paramValue));
		}
	}

	/**
	 * Fetch the applet parameter tag <param> which is of BarSerie class.
	 */
	private void getBarSerieParameters(GraphSerie gs, String serieNumber) {
		BarSerie bs = (BarSerie) (Object) gs;
		paramValue = getParameter("serie" + serieNumber + "_width");
		if (paramValue != null) {
			if (!((Object) bs instanceof StackBarSerie)) {
				bs.setWidth(Integer.valueOf(paramValue).intValue());
			} else {
				StackBarSerie serie = (StackBarSerie) (Object) bs;
				StackBarSerie.setStackBarWidth(Integer
						.valueOf(paramValue));
			}
		}
		paramValue = getParameter("serie" + serieNumber +
		"_marklegendposition");
		if (paramValue != null) {
			bs.setMarkLegendPosition(Integer.parseInt(paramValue));
		}
		paramValue = getParameter("serie" + serieNumber +
		"_marklegendroomcheckon");
		if (paramValue != null) {
			bs.setMarkLegendRoomCheckEnabled(paramValue.trim().toLowerCase()
					.equals("yes"));
		}
		paramValue = getParameter("serie" + serieNumber + "_colors");
		if (paramValue != null) {
			String[] strColors = tokenizeParam(paramValue);
			Color[] colors = new Color[strColors.length];
			for (int counter = 0; counter < strColors.length; counter++) {
				colors[counter] = Color.decode("#" + strColors[counter]);
			}
			bs.setColors(colors);
		}
		paramValue = getParameter("serie" + serieNumber + "_borderon");
		if (paramValue != null) {
			bs.setBorderEnabled(paramValue.trim().toLowerCase().equals("yes"));
		}
	}

	/**
	 * Fetch the applet parameter tag <param> which is of AreaSerie class.
	 */
	private void getAreaSerieParameters(GraphSerie gs, String serieNumber) {
		AreaSerie as = (AreaSerie) (Object) gs;
		paramValue = getParameter("serie" + serieNumber + "_lineson");
		if (paramValue != null) {
			as.setAreaLinesEnabled(paramValue
					.trim().toLowerCase().equals("yes"));
		}
	}

	/**
	 * Fetch the applet parameter tag <param> which is of PointSerie class.
	 */
	private void getPointSerieParameters(GraphSerie gs, String serieNumber) {
		PointSerie ps = (PointSerie) (Object) gs;
		paramValue = getParameter("serie" + serieNumber + "_shape");
		if (paramValue != null) {
			ps.setShape(Integer.valueOf(paramValue).intValue());
		}
	}

	/**
	 * Fetch the applet parameter tag <param> which is of ImageSerie class.
	 */
	private void getImageSerieParameters(GraphSerie gs, String serieNumber) {
		Image[] images;
		paramValue = getParameter("serie" + serieNumber + "_images");
		ImageSerie is = (ImageSerie) (Object) gs;
		if (paramValue != null) {
			images = getImg(paramValue);
			is.setImages(images);
		}
	}

	/**
	 * Fetch the applet parameter tag <param> which is of OHLCSerie class.
	 */
	private void getOHLCSerieParameters(OHLCSerie ohlc, String serieNumber) {
		String paramPrefix = "serie" + serieNumber + "_";
		paramValue = getParameter(paramPrefix + "type");
		if (paramValue != null) {
			int type = Integer.valueOf(paramValue);
			if ((type == 0) || (type == 1) || (type == 4) || (type == 5)) {
				paramValue = getParameter(paramPrefix + "width");
				if (paramValue != null) {
					((OHLCStickSerie) (Object) ohlc).setWidth(Integer.valueOf(paramValue));
				}
				if ((type == 0) || (type ==1)) {
					paramValue = getParameter(paramPrefix + "dashsize");
					if (paramValue != null) {
						((OHLCBarSerie) (Object) ohlc).setDashSize(Integer.valueOf(paramValue));
					}
					paramValue = getParameter(paramPrefix + "dashthickness");
					if (paramValue != null) {
						((OHLCBarSerie) (Object) ohlc).setDashThickness(Integer.valueOf(paramValue));
					}
				}
				paramValue = getParameter(paramPrefix + "bearishcolor");
				if (paramValue != null) {
					((OHLCStickSerie) (Object) ohlc).setBearishColor(Color.decode("#" + paramValue));
				}
				paramValue = getParameter(paramPrefix + "bullishcolor");
				if (paramValue != null) {
					((OHLCStickSerie) (Object) ohlc).setBullishColor(Color.decode("#" + paramValue));
				}
			}
			if ((type == 2) || (type == 3)) {
				paramValue = getParameter(paramPrefix + "linethickness");
				if (paramValue != null) {
					((OHLCLineSerie) (Object) ohlc).setThickness(Integer.valueOf(paramValue));
				}
				paramValue = getParameter(paramPrefix + "linemarkson");
				if (paramValue != null) {
					((GraphSerie) ohlc).setMarksEnabled(paramValue.trim().toLowerCase().equals("yes"));
				}
				paramValue = getParameter(paramPrefix + "linestyle");
				if (paramValue != null) {
					((OHLCLineSerie) (Object) ohlc).setStyle(Integer.parseInt(paramValue));
				}
				paramValue = getParameter(paramPrefix + "linedashsize");
				if (paramValue != null) {
					((OHLCLineSerie) (Object) ohlc).setDashSize(Integer.parseInt(paramValue));
				}
				paramValue = getParameter(paramPrefix + "linedashspace");
				if (paramValue != null) {
					((OHLCLineSerie) (Object) ohlc).setDashSpace(Integer.parseInt(paramValue));
				}
			}
			paramValue = getParameter(paramPrefix + "tooltiptext");
			if (paramValue != null) {
				ohlc.setToolTipText(tokenizeParam(paramValue));
			}
		}
	}

	/**
	 * Convert a string coordinates values to double.
	 * 
	 * @param paramSerieValues -
	 *            the string <code>paramvalue</code> of serie values in
	 *            tokenized format
	 * @return <code>double[]</code> containing the converted values
	 */
	private double[] getValues(String paramSerieValues) {
		String[] values = tokenizeParam(paramSerieValues);
		double[] serieValues = new double[values.length];
		for (int counter = 0; counter < values.length; counter++) {
			serieValues[counter] = Double.valueOf(values[counter]).doubleValue();
		}
		return serieValues;
	}

	/**
	 * Convert a string coordinates values to int.
	 * 
	 * @param intValues -
	 *            the int string values
	 * @return <code>int[]</code> containing the converted values
	 */
	private int[] getIntValues(String intValues) {
		String[] strValue = tokenizeParam(intValues);
		int[] i = new int[strValue.length];
		for (int c = 0; c < strValue.length; c++) {
			i[c] = Integer.parseInt(strValue[c]);
		}
		return i;
	}

	/**
	 * Convert a string image names to Image.
	 * 
	 * @param paramImages -
	 *            images names string
	 * @return <code>Image[]</code> containing the found images
	 */
	private Image[] getImg(String paramImages) {
		String[] strImages = tokenizeParam(paramImages);
		Image[] images = new Image[strImages.length];
		String imgFile = "";
		int fileNameIndex = 0;
		for (int counter = 0; counter < strImages.length; counter++) {
			imgFile = strImages[counter];
			fileNameIndex = imgFile.lastIndexOf("/");
			imgFile = imgFile.substring(fileNameIndex + 1);
			imgFile = companyRoot
			+ imageIconFolder + "/" + imgFile;
			images[counter] = Toolkit.getDefaultToolkit().getImage(imgFile);
		}
		return images;
	}

	/**
	 * Fetch the applet parameter tag <param> which is of Note class.
	 * 
	 * @param noteNumber -
	 *            note number as given in the applet tag
	 * @param paramNote -
	 *            note string
	 */
	private void getNoteParameters(String noteNumber, String[] paramNote) {
		Note note = new Note(paramNote, 0, 0);
		paramValue = getParameter("note" + noteNumber + "_location");
		if (paramValue != null) {
			String[] location = tokenizeParam(paramValue);
			int xPosition = Integer.valueOf(location[0]).intValue();
			int yPosition = Integer.valueOf(location[1]).intValue();
			note.setLocation(xPosition, yPosition);
		}
		paramValue = getParameter("note" + noteNumber + "_font");
		if (paramValue != null) {
			note.setFont(getFont(paramValue));
		}
		paramValue = getParameter("note" + noteNumber + "_color");
		if (paramValue != null) {
			note.setForeground(Color.decode("#" + paramValue));
		}
		paramValue = getParameter("note" + noteNumber + "_backcolor");
		if (paramValue != null) {
			note.setBackground(Color.decode("#" + paramValue));
		}
		paramValue = getParameter("note" + noteNumber + "_opaque");
		if (paramValue != null) {
			note.setOpacityEnabled(paramValue
					.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("note" + noteNumber + "_borderon");
		if (paramValue != null) {
			note.setBorderEnabled(paramValue
					.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("note" + noteNumber + "_bordercolor");
		if (paramValue != null) {
			note.setBorderColor(Color.decode("#" +paramValue));
		}
		paramValue = getParameter("note" + noteNumber + "_borderthickness");
		if (paramValue != null) {
			note.setBorderThickness(Integer.parseInt(paramValue));
		}
		paramValue = getParameter("note" + noteNumber + "_shadowon");
		if (paramValue != null) {
			note.setShadowEnabled(paramValue
					.trim().toLowerCase().equals("yes"));
		}
		paramValue = getParameter("note" + noteNumber + "_shadowcolor");
		if (paramValue != null) {
			note.setShadowColor(Color.decode("#" + paramValue));
		}
		paramValue = getParameter("note" + noteNumber + "_bounds");
		if (paramValue != null) {
			String[] strDim = tokenizeParam(paramValue);
			int x = Integer.parseInt(strDim[0]);
			int y = Integer.parseInt(strDim[1]);
			int width = Integer.parseInt(strDim[2]);
			int height = Integer.parseInt(strDim[3]);
			note.setBounds(new Rectangle(x, y, width, height));
		}
		paramValue = getParameter("note" + noteNumber + "_alignment");
		if (paramValue != null) {
			note.setAlignment(Integer.parseInt(paramValue));
		}
		paramValue = getParameter("note" + noteNumber + "_draggable");
		if (paramValue != null) {
			note.setDraggingEnabled(
					paramValue.trim().toLowerCase().equals("yes"));
		}
		((GenericGraph) graph).addNote(note);
	}

	/**
	 * Splits the target zone values into upper and lower border values. The
	 * first half of the given values holds the upper border values, the second
	 * half the lower border values.
	 * 
	 * @param values -
	 *            target zone values
	 * @return <code>double[2][n]</code> - upper values at index 0, lower
	 *         values at index 1
	 */
	private double[][] getTargetZoneValues(double[] values) {
		//The values must come in upper/lower pairs.
		if ((values.length / 2 * 2) != values.length) {
			throw new GraphException("The number of values of a target zone must always be an even number. Please reinform the upper and lower target zone values.");
		}
		int halfLength = values.length / 2;
		double[] upperValues = new double[halfLength];
		double[] lowerValues = new double[halfLength];
		for (int counter = 0; counter < halfLength; counter++) {
			upperValues[counter] = values[counter];
			lowerValues[counter] = values[counter + halfLength];
		}
		//v[0] contains the upper values, v[1] the lower ones.
		double[][] v = {upperValues, lowerValues};
		return v;
	}

	/**
	 * Separate the titles values as they come from the applet tag.
	 */
	private String[] getTitle(String paramTitle) {
		return tokenizeParam(paramTitle);
	}

	/*
	 * scans for the widest glyph in the string and returns it's width
	 */
	static int getMaxPixPerChar( 
			GlyphVector g, 
			int len ) {
		int maxPix      = 0;
		float currentPix = 0.0F;
		GlyphMetrics gM  = null;		

		for ( int i = 0; i < len; i++ ) {
			gM         = g.getGlyphMetrics( i );

			// assume that the glyph width is integer
			currentPix = gM.getAdvance();

			if ( currentPix > maxPix )
				maxPix = (int) currentPix;

			gM = null;

		}
		gM = null;
		return maxPix;		
	}

	/**
	 * Creates a formatted text based on the string received.
	 * 
	 * @param str
	 *            the text to format
	 * @param f
	 *            the font that will be used to check for text width
	 * @return a formatted text with the current token delimiter placed at
	 *         the end of each line
	 */
	public String formatParam(String str, Font f) {
		if ( str == null || f == null ) return str;

		// creates a FontRenderContext to be used with GlyphVector to check the current width (in pixels) of the text
		FontRenderContext fRC = new FontRenderContext ( null, false, false );
		GlyphVector g = f.createGlyphVector( fRC, str );
		int strLength = str.length();
		// the width in pixels of the widest glyph in f
		int maxPixPerChar = getMaxPixPerChar( g, strLength );
		if ( maxPixPerChar == 0 ) maxPixPerChar = f.getSize()/2;
		if ( maxPixPerChar == 0 ) return str;

		System.err.println( "maxPixPerChar: " + maxPixPerChar );
		System.err.flush();
		// graph width
		int width = imgWidth;
		if (tokenDelimiter.compareTo( "\n" ) == 0 )		/* docked */
			width /= ( 3 );
		// number of chars that fit in the space
		int numChar = width / maxPixPerChar;

		if ( numChar <= 0 ) return str;

		StringBuffer resultStr = new StringBuffer( 200 );  /* resulting string */
		StringBuffer lastStr = new StringBuffer( 100 );		/* buffer 1 */
		StringBuffer currentStr = new StringBuffer( 100 );	/* buffer 2 */
		int lastCount = 0;		/* number of chars in buffer 1 */
		int currentCount = 0;	/* number of chars in buffer 2 */
		char c = '\0';			/* char to deal with */
		for ( int i = 0; i < strLength; i++ ) {
			c = str.charAt( i );

			if ( Character.isSpaceChar( c ) ) {
				if ( currentCount >= numChar ) { /* word is too big to fit the space, then add what's in buffer 2 */
					resultStr.append( currentStr );
					currentStr.delete( 0, currentStr.length() );
					resultStr.append( tokenDelimiter );
					currentCount = 0;
				} else {
					if ( lastCount + currentCount > numChar ) { /* wouldn't fit the space, then add buffer 1 */
						resultStr.append( lastStr );
						lastStr.delete( 0, lastStr.length() );
						resultStr.append( tokenDelimiter );
						lastCount = 0;
					} else {/* would fit the space, then add currentCount to lastCount */
						currentCount++;  /* add current space */
						// add the space to the last str
						lastStr.append( c );
					}
					lastCount += currentCount;
					currentCount = 0;
					// add current word to buffer
					lastStr.append( currentStr );
					currentStr.delete( 0, currentStr.length() );
				}
			} else { /* add the char to the current word */
				currentCount++;
				currentStr.append( c );
			}
		}

		if ( lastCount != 0 ) {
			resultStr.append( lastStr );

			if ( lastCount + currentCount > numChar )
				resultStr.append( tokenDelimiter );
			else
				resultStr.append( " " );
		}
		if ( currentCount != 0 )
			resultStr.append( currentStr );

		return resultStr.toString();
	}

	/**
	 * Gets the parameter value and validate its font name format.
	 * 
	 * @param fontParams -
	 *            font parameter value
	 * @return new <code>Font</code> object with the given format
	 */
	private Font getFont(String fontParams) {
		String[] strFont = tokenizeParam(fontParams);
		String fontName = null;
		int fontSize = 0;
		int fontStyle = 0;
		for (int counter = 0; counter < strFont.length; counter++) {
			switch (counter) {
			case 0:
				fontName = strFont[counter];
				fontName = validatedFont(fontName, logicalFont);
				break;
			case 1:
				fontSize = Integer.valueOf(strFont[counter]).intValue();
				break;
			case 2:
				fontStyle = Integer.valueOf(strFont[counter]).intValue();
				break;
			}
		}
		Font f = new Font(fontName, fontStyle, fontSize);
		return f;
	}

	/**
	 * Breaks the single input string containing a coordinate point into a
	 * individual strings containing its coordinates.
	 * 
	 * @param param -
	 *            string to be examined
	 * @return <code>String[]</code> - the found string tokens.
	 */
	private String[] tokenizeParam(String param) {
		StringTokenizer st = new StringTokenizer(param, tokenDelimiter);
		String[] s = new String[st.countTokens()];
		int counter = 0;
		String token;
		while (st.hasMoreElements()) {
			token = st.nextToken().trim();
			if (token.toLowerCase().trim().equals("null")) {
				token = null;
			}
			s[counter] = token;
			counter++;
		}
		return s;
	}

	/**
	 * Check if the string contains any unicode character and translate it to
	 * its right character in Java.
	 * 
	 * @param s -
	 *            string to be checked and/or translated
	 * @return <code>String</code> with any unicode character converted.
	 */
	private String checkUnicodeCharacter(String s) {
		int index;
		String hex;
		int hexValue;
		String unicodeString;
		String nonConvertedString = s;
		try {
			while ((index = s.indexOf("\\u")) != -1) {
				hex = s.substring(index + 2, index + 6);
				hexValue = Integer.parseInt(hex, 16);
				unicodeString = (new Character((char) hexValue).toString());
				s = s.substring(0, index) + unicodeString + s.substring(index + 6);
			}
		} catch (RuntimeException e) {
			//on error keep it returning it as it was received
			s = nonConvertedString;
		}
		return s;
	}

	/**
	 * Adjust the string to be displayed putting any character "\n" as if it has
	 * a new line.
	 * 
	 * @param s -
	 *            string to be adjusted
	 * @return <code>String</code> adjusted.
	 */
	private String getAdjustedString(String s) {
		int index;
		while ((index = s.indexOf("\\n")) != -1) {
			s = s.substring(0, index) + "\n" + s.substring(index + 2);
		}
		return s;
	}

	/**
	 * Validate the physical font name against a dictionary of valid fonts.
	 * 
	 * @param physicalFontName -
	 *            physical font name
	 * @param logicalFontName -
	 *            logical font name
	 * @return validate font <code>String</code>
	 */
	private String validatedFont(String physicalFontName, String logicalFontName){
		boolean foundMatch = false;
		int length = 0;
		GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] fontNames = graphicsEnvironment.getAvailableFontFamilyNames();
		length = fontNames.length;
		for (int i=0; i<length; i++) {
			if (physicalFontName.compareTo(fontNames[i]) == 0) {
				foundMatch = true;
				break;
			}
		}

		/* if font was not found, try to find a match with the graph locale */
		if ((foundMatch == false) && (graphLocale != null)) {
			String[] localFontNames = 
				graphicsEnvironment.getAvailableFontFamilyNames(graphLocale);
			length = localFontNames.length;
			for (int x = 0; x < length; x++) {
				if (physicalFontName.compareTo(localFontNames[x]) == 0) {
					foundMatch = true;
					break;
				}
			}
		}
		if (foundMatch) {
			//Return the physical font name, since it was found in the
			//physical device fonts system.
			return physicalFontName;
		} else if (logicalFontName.compareTo("defaultFont") == 0){
			//If the logical font is the "default" one, then return
			//the Java "general purpose" one.
			return "SansSerif";
		} else {
			//If the logical font is not "default", then return it.
			return logicalFontName;
		}
	}

}
