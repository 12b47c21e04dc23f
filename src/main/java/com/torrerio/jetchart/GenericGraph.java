package com.torrerio.jetchart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
* Superclass for each chart. It enables mouse and mouse motion events and defines the
* common methods and attributes needed by each chart.
*/
public class GenericGraph extends GradientPanel
{
	/** Image alignment: tile */
	public static final int TILE = 0;
	/** Image alignment: topleft */
	public static final int TOP_LEFT = 1;
	/** Image alignment: center */
	public static final int CENTER = 2;

	/** The flag representing if the first painting is done or not */
	boolean firstPaint = true;
	/** The flag representing if this graph supports multiple series or not */
	boolean supportsMultipleSeries;
	/** The flag representing if this graph is moving the legend or not */
	boolean isMovingLegend;
	/** The flag representing if this graph is painted and visible or not */
	boolean isChartVisible;
	/** Vector containg all the <CODE>AbstractSerie</CODE>s of this chart */
	Vector series = new Vector();
	/** The left margin */
	int leftMargin = 10;
	/** The right margin */
	int rightMargin = 10;
	/** The top margin */
	int topMargin = 10;
	/** The bottom margin */
	int bottomMargin = 10;
	/** The chart title */
	String[] title;
	/** The flag representing if this graph is dragging the chart area or not */
	boolean isDraggingChart;
	/** The font used by the title */
	Font titleFont = new Font("SansSerif",Font.BOLD,10);
	/** The flag representing if 3D is enabled for this chart or not */
	boolean is3DEnabled;
	/** The flag representing if this graph is displayed with a legend or not */
	boolean isLegendEnabled = true;
	/** The flag representing if this chart is in titles opaque mode */
	boolean isAxisTitleOpaque;
	/** X position of the current moving point */
	int movingX;
	/** Y position of the current moving point */
	int movingY;
	/** The tooltip thread that displays the tooltip when the mouse rests */
	ToolTipThread toolTipThread;
	/** The flag representing if the tooltip can be repainted or not */
	boolean canPaintToolTip;
	/** The background image */
	Image backgroundImage;
	/** The SQL statement used to extract labels */
	String labelsQuery;
	boolean hasChangedLabels = true;
	/** The modality used to align the background image */
	int imagePosition = TOP_LEFT;
	/** Chart <CODE>Lock</CODE> */
	Lock lock;
	/** Chart <CODE>Legend</CODE> */
	Legend legend;
	/** Chart <CODE>ToolTip</CODE> */
	ToolTip toolTip;
	/** The chart bottom title */
	BottomTitle bottomTitle;
	/** The chart left title */
	LeftTitle leftTitle;
	/** The chart right title */
	RightTitle rightTitle;
	/** The chart calculation utility class */
	Calc calc;
	/** Vector containing all the chart <CODE>Note</CODE> */
	Vector notes;
	/** The foreground color for the title */
	Color titleForeground = Color.black;
	/** The flag representing if dragging is enabled or not */
	boolean isDraggingEnabled;
	/** X position of the mouse pressed */
	int posX;
	/** Y position of the mouse pressed */
	int posY;
	int oldTopMargin;
	int oldBottomMargin;
	int oldLeftMargin;
	int oldRightMargin;
	/** The gap between the 3 title */
	int titleGap = 10;
	Rectangle chartArea = null;
	/** The color used for drawing the dragging boxes */
	Color draggingBoxColor = Color.blue;
	/** The flag representing if this graph is over a note bounds area or not */
	boolean isOverNoteArea;
	/** The current active note of this graph */
	Note currentNote;
	boolean isAxisFixed = false;
	int oldWidth;
	int oldHeight;
	boolean exited;
	Vector serieListeners = new Vector();

	/** The distance between X position of the mouse pressed and <CODE>Note</CODE> bounds left side */
	int noteOffsetX;
	/** The distance between Y position of the mouse pressed and <CODE>Note</CODE> bounds top side */
	int noteOffsetY;

	/** The flag representing if this graph is starting moving the legend or not */
	boolean startedMovingLegend;
	/** The image that will be painted on the screen */
	Image drawImage;
	/** The image that will be drawn and that will be copied to drawImage */
	Image imageCopy;
	/** The image that will contain the drawImage image and all the moving boxes */
	Image movingLegendImage;
	/** The graphic context used to paint the chart */
	Graphics g;
	/** The active <CODE>AbstractSerie</CODE> the mouse is currently over */
	AbstractSerie currentActiveSerie;
	/** The label associated with the tooltip */
	String toolTipChartLabelContent = "";
	/** The flag representing if off screen graphics is enabled or not */
	boolean isOffScreenGraphEnabled;
	/** The flag representing if images are created the BufferedImage way or not */
	boolean isBufferedImageEnabled;
	/** Buffered image type */
	int bufferedImageType;
	private Rectangle legendRightArea = new Rectangle(0,0,0,0);
	private Rectangle legendBottomArea = new Rectangle(0,0,0,0);
	private Rectangle legendLeftArea = new Rectangle(0,0,0,0);
	/** Graph cursor */
	Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	/** The JDBC driver used by this graph to extract data from the DB */
	String jdbcDriver;
	/** The JDBC DB URL connection used by this graph */
	String jdbcURL;
	/** The user used by this graph to connect to the DB */
	String user;
	/** The password used by this graph to connect to the DB */
	String password;
	/** The <CODE>XMLParser</CODE> used to build the chart from an XML file */
	XMLParser xmlParser;

	/**
	* This constructor initializes the basic elements of this chart: tooltip, titles,
	* lock, cursor and mouse events.
	*/
	public GenericGraph()
	{
		toolTip = new ToolTip(this);
		bottomTitle = new BottomTitle(this);
		leftTitle = new LeftTitle(this);
		rightTitle = new RightTitle(this);
		lock = new Lock();
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}
	/**
	* Registers a <CODE>SerieListener</CODE> for this chart.
	* @param serieListener the new <CODE>SerieListener</CODE> to register
	*/
	public void addSerieListener(SerieListener serieListener)
	{
		serieListeners.addElement(serieListener);
	}
	/**
	* Removes a <CODE>SerieListener</CODE> from this chart.
	* @param serieListener the <CODE>SerieListener</CODE> to remove
	*/
	public void removeSerieListener(SerieListener serieListener)
	{
		serieListeners.removeElement(serieListener);
	}
	/**
	* Adds a new <CODE>AbstractSerie</CODE> to this graph.
	* @param serie <CODE>AbstractSerie</CODE> to add
	*/
	public void addSerie(AbstractSerie serie)
	{
		if(series.indexOf(serie)==-1)
		{
			series.addElement(serie);
			serie.setGraphicContext(this);
			legend.dimensionHasChanged = true;
			firstPaint = true;
		}
	}
	/**
	* Returns a <CODE>Vector</CODE> containing all the series, registered with this chart.
	* @return <CODE>Vector</CODE> containing all the series registered with this chart
	*/
	public Vector getSeries()
	{
		return series;
	}
	/**
	* Removes a <CODE>AbstractSerie</CODE> from this chart.
	* @param serie <CODE>AbstractSerie</CODE> to remove
	*/
	public void removeSerie(AbstractSerie serie)
	{
		if(series.contains(serie))
		{
			series.removeElement(serie);
			legend.dimensionHasChanged = true;
			firstPaint = true;
		}
	}
	/**
	* Removes all the <CODE>AbstractSerie</CODE>s from this chart.
	*/
	public void removeAllSeries()
	{
		series.removeAllElements();
		legend.dimensionHasChanged = true;
		firstPaint = true;
	}
	/**
	* Adds a <CODE>Note</CODE> to this graph.
	* @param note the note to add
	*/
	public void addNote(Note note)
	{
		if(notes==null)
		{
			notes = new Vector();
		}
		notes.addElement(note);
		firstPaint = true;
	}
	/**
	* Removes a <CODE>Note</CODE> from this graph.
	* @param note the note to remove
	*/
	public void removeNote(Note note)
	{
		if(notes!=null)
		{
			notes.removeElement(note);
			firstPaint = true;
		}
	}
	/**
	* Removes all <CODE>Note</CODE>s from this graph.
	*/
	public void removeAllNotes()
	{
		if(notes!=null)
		{
			notes.removeAllElements();
			firstPaint = true;
		}
	}
	/**
	* Enables off screen graphics for the chart if this is set to true.
	* @param isOffScreenGraphEnabled true to enable the off screen image of this graph,
	* false to disable it
	*/
	public void setOffScreenGraphEnabled(boolean isOffScreenGraphEnabled)
	{
		this.isOffScreenGraphEnabled = isOffScreenGraphEnabled;
	}
	/**
	* If set to true, it enables images to be created using the <CODE>BufferedImage</CODE>
	* class. <CODE>bufferedImageType</CODE> parameter must be set to a <CODE>BufferedImage</CODE>
	* class constants representing an image type: <CODE>BufferedImage.TYPE_INT_RGB</CODE>
	* for example or <CODE>BufferedImage.TYPE_INT_ARGB</CODE>.
	* @param isBufferedImageEnabled set to true if images need to be created the
	* <CODE>BufferedImage</CODE>way
	* @param bufferedImageType the image type to use. These are <CODE>BufferedImage</CODE>
	* constants
	*/
	public void setBufferedImageEnabled(boolean isBufferedImageEnabled,int bufferedImageType)
	{
		this.isBufferedImageEnabled = isBufferedImageEnabled;
		this.bufferedImageType = bufferedImageType;
	}
	/**
	* If set to true, each of the dragging boxes of the legend and the notes can be dragged
	* from one region to another. When set to false they cannot be dragged anymore.
	* @param isDraggingEnabled true to enables dragging, false to disable it
	*/
	public void setDraggingEnabled(boolean isDraggingEnabled)
	{
		this.isDraggingEnabled = isDraggingEnabled;
	}
	/**
	* Sets the gap of the 3 titles (top, left and bottom).
	* @param titleGap the gap to set
	*/
	public void setTitleGap(int titleGap)
	{
		this.titleGap = titleGap;
	}
	/**
	* Sets the background image of this graph as a background image and the image alignment.
	* @param backgroundImage the image to set as a background
	* @param imagePosition the modality used to draw the background image: TILE (0), TOP_LEFT (1)
	* or CENTER (2); any other value falls back to TILE
	*/
	public void setBackgroundImage(Image backgroundImage, int imagePosition)
	{
		this.backgroundImage = backgroundImage;
		if(imagePosition<0 || imagePosition>2)
		{
			imagePosition=0;
		}
		this.imagePosition = imagePosition;
		firstPaint = true;
	}
	/**
	* Tells whether this chart is painted.
	* @return always true
	*/
	public boolean isPainted()
	{
		return true;
	}
	/**
	* Sets the default cursor for this component
	* @param defaultCursor the default cursor of this component
	*/
	public void setDefaultCursor(Cursor defaultCursor)
	{
		this.defaultCursor = defaultCursor;
	}
	/**
	* Sets the label query.
	* @param labelsQuery labels query
	*/
	public void setLabelsQuery(String labelsQuery)
	{
		this.labelsQuery = labelsQuery;
		firstPaint = true;
		hasChangedLabels = true;
		legend.dimensionHasChanged = true;
	}
	/**
	* Sets the JDBC driver used for connecting to the DB.
	* @param jdbcDriver the JDBC driver
	*/
	public void setDriver(String jdbcDriver)
	{
		this.jdbcDriver = jdbcDriver;
	}
	/**
	* Sets the connection details (JDBC URL, user and password) that will be
	* used to connect to the DB for this graph.
	* @param jdbcURL JDBC URL connection
	* @param user the user used to connect to the DB
	* @param password the password used to connect to the DB
	*/
	public void setConnection(String jdbcURL, String user, String password)
	{
		this.jdbcURL = jdbcURL;
		this.user = user;
		this.password = password;
	}
	/**
	* Sets the title of this graph.
	* @param title the title of this graph
	*/
	public void setTitle(String[] title)
	{
		this.title = title;
		firstPaint = true;
	}
	/**
	* Sets the color of the chart title.
	* @param titleForeground the title color
	*/
	public void setTitleForeground(Color titleForeground)
	{
		this.titleForeground = titleForeground;
	}
	/**
	* Sets the font used to draw the title.
	* @param font the font to set
	*/
	public void setTitleFont(Font font)
	{
		this.titleFont = font;
		firstPaint = true;
	}
	/**
	* Sets the number format for labels containing numbers. Has no effect in this class.
	* @param valueFormat the number's describing pattern
	*/
	public void setValueFormat(String valueFormat)
	{
	}
	/**
	* Sets the left margin of this graph.
	* @param leftMargin the chart left margin
	*/
	public void setLeftMargin(int leftMargin)
	{
		this.leftMargin = leftMargin;
		firstPaint = true;
	}
	/**
	* Sets the right margin of this graph.
	* @param rightMargin the chart right margin
	*/
	public void setRightMargin(int rightMargin)
	{
		this.rightMargin = rightMargin;
		firstPaint = true;
	}
	/**
	* Sets the top margin of this graph.
	* @param topMargin the chart top margin
	*/
	public void setTopMargin(int topMargin)
	{
		this.topMargin = topMargin;
		firstPaint = true;
	}
	/**
	* Sets the bottom margin of this graph.
	* @param bottomMargin the chart bottom margin
	*/
	public void setBottomMargin(int bottomMargin)
	{
		this.bottomMargin = bottomMargin;
		firstPaint = true;
	}
	/**
	* Sets whether this graph is displayed in 3D mode or not.
	* @param is3DEnabled true to enable 3D, false to disable it
	*/
	public void set3DEnabled(boolean is3DEnabled)
	{
		this.is3DEnabled = is3DEnabled;
		firstPaint = true;
	}
	/**
	* Returns the legend of this chart.
	* @return <CODE>Legend</CODE>
	*/
	public Legend getLegend()
	{
		return legend;
	}
	/**
	* Returns the tooltip of this chart.
	* @return <CODE>ToolTip</CODE>
	*/
	public ToolTip getToolTip()
	{
		return toolTip;
	}
	/**
	* Returns the left title of this chart.
	* @return <CODE>LeftTitle</CODE>
	*/
	public LeftTitle getLeftTitle()
	{
		return leftTitle;
	}
	/**
	* Returns the right title of this chart.
	* @return <CODE>RightTitle</CODE>
	*/
	public RightTitle getRightTitle()
	{
		return rightTitle;
	}
	/**
	* Returns the bottom title of this chart.
	* @return <CODE>BottomTitle</CODE>
	*/
	public BottomTitle getBottomTitle()
	{
		return bottomTitle;
	}
	/**
	* Sets whether this graph is displayed in legend mode or not.
	* @param isLegendEnabled true to enable legend, false to disable it
	*/
	public void setLegendEnabled(boolean isLegendEnabled)
	{
		this.isLegendEnabled = isLegendEnabled;
		firstPaint = true;
	}
	/**
	* Sets the color to be used for the notes/legend dragging boxes.
	* @param draggingBoxColor the color for the dragging boxes
	*/
	public void setDraggingBoxColor(Color draggingBoxColor)
	{
		this.draggingBoxColor = draggingBoxColor;
	}
	/**
	* Reads the chart settings and data from the XML specified.
	* @param reader the reader object to read the XML file from
	* @exception IOException if an error occurs reading from the reader
	*/
	public void readXMLData(Reader reader) throws IOException
	{
		xmlParser.readData(reader);
	}
	/**
	* Reloads the values of the series that use a values query and repaints the chart.
	*/
	public void refresh()
	{
		firstPaint = true;
		if(series.size()!=0)
		{
			for(int counter=0;counter<series.size();counter++)
			{
				AbstractSerie as = (AbstractSerie)series.elementAt(counter);
				if(as.valuesQuery!=null)
				{
					as.setValuesQuery(as.valuesQuery);
				}
			}
		}
		repaint();
	}
	/**
	* If this component is visible and it has at least one serie associated with it,
	* this method processes the mouse events occurring on the chart.
	* @param evt the Mouse event passed on to it
	*/
	protected void processMouseEvent(MouseEvent evt)
	{
		if(isChartVisible && series.size()!=0)
		{
			super.processMouseEvent(evt);
		}
	}
	/**
	* If this component is visible and it has at least one serie associated with it, this
	* method processes the mouse motion events occurring on the chart.
	* @param evt the Mouse event passed on to it
	*/
	protected void processMouseMotionEvent(MouseEvent evt)
	{
		if(isChartVisible && series.size()!=0)
		{
			super.processMouseMotionEvent(evt);
		}
	}
	/**
	* Draws the title of this graph and the legend.
	* @param g graphic context of this graph
	*/
	void drawTitleAndLegend(Graphics g)
	{
		drawTitle(g);
		if(isLegendEnabled)
		{
			legend.paint(g);
		}
	}
	/**
	* Returns a graphic context of an image copy holding the current chart image,
	* recreating the copy when missing or when the size has changed.
	* @param g unused
	* @return graphic context of the image copy
	*/
	Graphics getGraphicContext(Graphics g)
	{
		int width = getSize().width;
		int height = getSize().height;
		if(imageCopy==null || oldWidth!=width || oldHeight!=height)
		{
			imageCopy = createImage(getSize().width,getSize().height);
		}
		Graphics finalGraphics = imageCopy.getGraphics();
		finalGraphics.drawImage(drawImage,0,0,null);
		return finalGraphics;
	}
	/**
	* Paints all the notes for this chart.
	* @param g graphic context
	*/
	void paintNotes(Graphics g)
	{
		if(notes!=null)
		{
			for(int counter=0;counter<notes.size();counter++)
			{
				Note note = (Note)notes.elementAt(counter);
				note.paint(g);
			}
		}
	}
	/**
	* Checks whether the legend selection is being operated or not and if the user is
	* starting moving the legend box of this graph.
	* @param evt mouse event
	*/
	void checkIfIsMovingLegend(MouseEvent evt)
	{
		if(isLegendEnabled && legend.contains(evt.getPoint()) && evt.getClickCount()==2)
		{
			isMovingLegend = !isMovingLegend;
			if(isMovingLegend)
			{
				startedMovingLegend = true;
				calculateLegendBoxBounds();
				movingLegendImage = createImage(getSize().width,getSize().height);
				repaint();
				return;
			}
			else
			{
				startedMovingLegend = false;
			}
		}
		if(isMovingLegend)
		{
			// Moving the selection from one area to another
			boolean correctPosition = false;
			int legendPosition = legend.getPosition();
			if(legend.contains(evt.getPoint()) && evt.getClickCount()==2)
			{
				// Going back to normal position
				correctPosition = true;
			}
			// Dropping the legend on the right area
			else if(legendPosition!=2 && legendRightArea.contains(posX,posY))
			{
				correctPosition = true;
				legend.setPosition(2);
			}
			// Dropping the legend on the left area
			else if(legendPosition!=0 && legendLeftArea.contains(posX,posY))
			{
				correctPosition = true;
				legend.setPosition(0);
			}
			// Dropping the legend on the bottom area
			else if(legendPosition!=1 && legendBottomArea.contains(posX,posY))
			{
				correctPosition = true;
				legend.setPosition(1);
			}
			// Repainting once the legend position is settled
			if(correctPosition)
			{
				repaint();
			}
		}
	}
	/**
	* Calculates the bounds of the legend area of this graph.
	*/
	void calculateLegendBoxBounds()
	{
		legendRightArea.x = getSize().width*90/100-1;
		legendRightArea.y = 0;
		legendRightArea.width = getSize().width - legendRightArea.x-1;
		legendRightArea.height = getSize().height*90/100;
		legendLeftArea.x = 0;
		legendLeftArea.y = 0;
		legendLeftArea.width = getSize().width*10/100;
		legendLeftArea.height = getSize().height*90/100;
		legendBottomArea.x = legendLeftArea.width-1;
		legendBottomArea.y = getSize().height*90/100-1;
		legendBottomArea.width = getSize().width*80/100;
		legendBottomArea.height = getSize().height-1-legendBottomArea.y;
	}
	/**
	* Paints the legend box plus the area where it could be dropped when dragging the
	* legend selection.
	* @param gr graphic context
	* @return true if the legend box is being over a correct position, false otherwise
	*/
	boolean paintLegendBox(Graphics gr)
	{
		boolean result = false;
		Rectangle legendBounds = legend.getBounds();
		Rectangle legendArea = null;
		Graphics imgGr = movingLegendImage.getGraphics();
		imgGr.drawImage(drawImage,0,0,null);
		paintNotes(imgGr);
		imgGr.setColor(Color.red);
		// This is the moving legend selection, painted in red
		imgGr.drawRect(legendBounds.x,legendBounds.y,legendBounds.width,legendBounds.height);
		imgGr.drawRect(legendBounds.x-1,legendBounds.y-1,legendBounds.width+2,legendBounds.height+2);

		int legendPosition = legend.getPosition();
		if(legendPosition!=2 && legendRightArea!=null && legendRightArea.contains(movingX,movingY))
		{
			legendArea = legendRightArea;
		}
		else if(legendPosition!=0 && legendLeftArea!=null && legendLeftArea.contains(movingX,movingY))
		{
			legendArea = legendLeftArea;
		}
		else if(legendPosition!=1 && legendBottomArea!=null && legendBottomArea.contains(movingX,movingY))
		{
			legendArea = legendBottomArea;
		}
		imgGr.setColor(draggingBoxColor);
		if(legendArea!=null)
		{
			imgGr.drawRect(legendArea.x,legendArea.y,legendArea.width,legendArea.height);
			imgGr.drawRect(legendArea.x+1,legendArea.y+1,legendArea.width-2,legendArea.height-2);
			result = true;
		}
		// copying the final image to the screen
		gr.drawImage(movingLegendImage,0,0,null);
		return result;
	}
	/**
	* Returns the chart area.
	* @return the chart area
	*/
	Rectangle getChartArea()
	{
		if(chartArea==null)
		{
			chartArea = new Rectangle(0,0,0,0);
		}
		return chartArea;
	}
	/**
	* Paints the title of this graph.
	* @param g graphic context
	*/
	void drawTitle(Graphics g)
	{
		Color oldColor = g.getColor();
		Font oldFont = g.getFont();
		g.setColor(titleForeground);
		if(titleFont==null)
		{
			titleFont = new Font("SansSerif",Font.BOLD,10);
		}
		g.setFont(titleFont);
		if(title!=null)
		{
			// Getting the info on the font used
			FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(titleFont);
			// Calculating the Y position where the lines must be drawn
			int spaceBetweenLines = 0;
			for(int counter=0;counter<title.length;counter++)
			{
				int titlePosition = (getSize().width-fm.stringWidth(title[counter]))/2;
				g.drawString(title[counter],titlePosition,topMargin+fm.getMaxAscent()+spaceBetweenLines);
				spaceBetweenLines+=fm.getMaxDescent()+fm.getLeading()+fm.getMaxAscent();
			}
		}
		g.setColor(oldColor);
		g.setFont(oldFont);
	}
	/**
	* Creates the tooltip thread which is used to capture the time the mouse is resting
	* on a point.
	*/
	void createToolTipThread()
	{
		toolTipThread = new ToolTipThread(this);
		toolTipThread.setPriority(Thread.MIN_PRIORITY);
		toolTipThread.start();
	}
	/**
	* This method should get the bounds of the note where the mouse is hovering over and
	* assign it to the <CODE>currentNote</CODE> variable.
	* @return true if the mouse is over a note, false otherwise
	*/
	boolean isMovingOverNoteArea()
	{
		isOverNoteArea = false;
		currentNote = null;
		// Checking whether the mouse is inside a note or not
		if(notes!=null)
		{
			for(int counter=notes.size()-1;counter>=0;counter--)
			{
				Note note = (Note)notes.elementAt(counter);
				if(note.contains(movingX,movingY))
				{
					isOverNoteArea = true;
					currentNote = note;
					// Using the default bounds when no customized bounds are set
					if(note.customizedBounds==null)
					{
						noteOffsetX = movingX-note.bounds.x;
						noteOffsetY = movingY-note.bounds.y;
					}
					else
					{
						noteOffsetX = movingX-note.customizedBounds.x;
						noteOffsetY = movingY-note.customizedBounds.y;
					}
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					break;
				}
			}
		}
		return isOverNoteArea;
	}
	/**
	* Checks if the mouse is hovering over a tooltip area.
	*/
	void checkToolTipArea()
	{
	}
	/**
	* Builds the text lines for the tooltip.
	* @param values tooltip values to display
	* @return the text for the tooltip
	*/
	String[] getToolTipText(double[] values)
	{
		// Getting the tooltip label contents
		String[] toolTipText = null;
		if(toolTip.label!=null || (toolTip.type!=0 && !toolTipChartLabelContent.trim().equals("")))
		{
			int size = 0;
			if(toolTip.type==2)
			{
				size = 1;
			}
			else
			{
				size = values.length+1;
			}
			toolTipText = new String[size];
			toolTipText[0] = toolTip.type!=0?""+toolTipChartLabelContent.trim():"";
		}
		else if(values!=null)
		{
			toolTipText = new String[values.length];
		}
		if(toolTipText[0]==null)
		{
			toolTipText[0] = new String("");
		}
		else
		{
			toolTipText[0] = (toolTip.label!=null?toolTip.label:"")+toolTipText[0];
		}
		return toolTipText;
	}
	/**
	* Fetches all the labels for this chart from the query set with the
	* {@link #setLabelsQuery(java.lang.String) setLabelsQuery} metod.
	* @return an array of <CODE>String</CODE> containing the labels obtained from the DB
	* @exception SQLException if there is a problem extracting data from the database
	* @exception ClassNotFoundException if the JDBC driver used to connect to the DB cannot be found
	*/
	String[] fetchLabelsFromQuery() throws SQLException, ClassNotFoundException
	{
		Connection con = null;
		Statement stmt = null;
		String[] labels = null;
		try
		{
			Class.forName(jdbcDriver);
			con = DriverManager.getConnection(jdbcURL,user,password);
			stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery(labelsQuery);
			ResultSetMetaData rsmd = rs.getMetaData();
			if(rsmd.getColumnCount()!=1)
			{
				throw new SQLException("Labels query must return only one column.");
			}
			Vector v = new Vector();
			while(rs.next())
			{
				v.addElement(rs.getString(1));
			}
			labels = new String[v.size()];
			v.copyInto(labels);
		}
		finally
		{
			try
			{
				if(stmt!=null)
				{
					stmt.close();
				}
				if(con!=null)
				{
					con.close();
				}
			}
			catch (SQLException e)
			{
				// Errors while closing are ignored
			}
		}
		return labels;
	}
	boolean isNotSerieWithLegend(int counter)
	{
		return false;
	}
	/**
	* Paints the background image of this chart.
	* @param g graphic context
	*/
	void paintBackgroundImage(Graphics g)
	{
		MediaTracker mt = new MediaTracker(this);
		mt.addImage(backgroundImage,0);
		try
		{
			mt.waitForAll();
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
		if(mt.isErrorAny())
		{
			throw new GraphException("There was an error loading background image.");
		}
		// Getting the image width and height
		int imgWidth = backgroundImage.getWidth(null);
		int imgHeight = backgroundImage.getHeight(null);
		if(imgWidth==-1 || imgHeight==-1)
		{
			return;
		}
		Rectangle imageArea = getBackgroundImageArea();
		// Retrieving the background image area bounds
		int posX = imageArea.x;
		int posY = imageArea.y;
		int width = imageArea.width;
		int height = imageArea.height;
		if(imagePosition==CENTER)
		{
			// Calculating the correct position for image
			posX = (width-imgWidth)/2+posX;
			posY = (height-imgHeight)/2+posY;
		}
		if(imagePosition==TILE)
		{
			// Setting the right rectangle for the area to paint
			g.setClip(posX,posY,width,height);
			Rectangle rect = getBounds();
			int tilePosX=0;
			int tilePosY=0;
			int tileWidth = rect.width;
			int tileHeight = rect.height;
			do
			{
				g.drawImage(backgroundImage,tilePosX,tilePosY,null);
				tilePosX+=imgWidth;
				if(tilePosX>=tileWidth)
				{
					tilePosX=0;
					tilePosY+=imgHeight;
				}
			}
			// Continue looping until it covers all of the vertical space
			while(tilePosY<tileHeight);
			// Restoring the clip
			g.setClip(0,0,rect.width,rect.height);
		}
		else
		{
			g.drawImage(backgroundImage,posX,posY,null);
		}
	}
	/**
	* With this method, a different graph may customize the background image area of
	* this graph to change its bounds. By default, it is set to the area of this graph:
	* (0,0) -> (getSize().width,getSize().height).
	* @return the image area where the background image should be painted
	*/
	Rectangle getBackgroundImageArea()
	{
		Rectangle rect = new Rectangle(0,0,getSize().width,getSize().height);
		return rect;
	}
	/**
	* Creates the image using the <CODE>BufferedImage</CODE>class using reflection only
	* if available.
	* @param width image width
	* @param height image height
	* @param imageType the image type to use
	* @return the <CODE>BufferedImage</CODE> object created or null if there was an error
	*/
	Image createBufferedImage(int width,int height,int imageType)
	{
		Image img = null;
		try
		{
			// Getting the Class object for BufferedImage
			Class cl = Class.forName("java.awt.image.BufferedImage");
			// Getting a list of the available constructors for this class
			Constructor[] constructors = cl.getConstructors();
			// Checking the constructor we need
			boolean found = false;
			Constructor constructor = null;
			for(int counter=0;counter<constructors.length && !found;counter++)
			{
				constructor = constructors[counter];
				// Getting the parameters needed by this constructor
				Class[] classes = constructor.getParameterTypes();
				if(classes.length==3 && classes[0].equals(Integer.TYPE) && classes[1].equals(Integer.TYPE) && classes[2].equals(Integer.TYPE))
				{
					found = true;
				}
			}
			if(constructor!=null)
			{
				Object[] parameters = new Object[3];
				parameters[0] = new Integer(width);
				parameters[1] = new Integer(height);
				parameters[2] = new Integer(imageType);
				// Executing the constructor and getting the BufferedImage object
				Object obj = constructor.newInstance(parameters);
				img = (Image)obj;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return img;
	}
	protected void finalize() throws Throwable
	{
		series=null;
		title=null;
		titleFont=null;
		labelsQuery=null;
		toolTipThread=null;
		backgroundImage=null;
		lock=null;
		legend=null;
		toolTip=null;
		bottomTitle=null;
		leftTitle=null;
		rightTitle=null;
		calc=null;
		notes=null;
		chartArea=null;
		currentNote=null;
		drawImage=null;
		imageCopy=null;
		movingLegendImage=null;
		g=null;
		currentActiveSerie=null;
		toolTipChartLabelContent=null;
		serieListeners=null;
		legendRightArea=null;
		legendBottomArea=null;
		legendLeftArea=null;
		jdbcDriver=null;
		jdbcURL=null;
		user=null;
		password=null;
		xmlParser=null;
		super.finalize();
	}
}
