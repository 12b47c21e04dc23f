/*
 * Abstract base for one chart series drawn against a Graph. It keeps the series values together
 * with their unzoomed originals. update maps each value to pixel coordinates and per-point hit
 * boxes, and paint draws through draw() plus optional value labels. contains and isInside answer
 * mouse hit tests, and createSerieMap turns the hit boxes into image-map text. update has to run
 * first: it fills xPoints, yPoints and the inherited toolTipArea, which the painting, hit-test and
 * map code all read. Zoom and scroll replace values and coordinatesStatus with slices of the
 * original arrays, and resetZoomValues puts the originals back. Setters raise flags on the owning
 * graph so its next paint recomputes layout or scales.
 */
package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public abstract class GraphSerie extends AbstractSerie 
{
    /**
     * Title position codes; setTitlePosition accepts only 0 to 2 and maps anything else to LEGEND.
     */
    public static final int LEGEND= 0;
    public static final int ABOVE_TOP_YAXIS = 1;
    public static final int BESIDE_TOP_YAXIS = 2;
    /**
     * Series type codes read from type. createSerieMap treats codes 6 to 11 as four-value points
     * taken from multipleValues rows, and paint skips value labels for BAR and STACKED_BAR.
     */
    public static final int LINE = 0;
    public static final int BAR = 1;
    public static final int STACKED_BAR = 2;
    public static final int AREA = 3;
    public static final int IMAGE = 4;
    public static final int POINT = 5;
    public static final int BAR_OHLC = 6;
    public static final int BAR_HLC = 7;
    public static final int LINE_OHLC = 8;
    public static final int LINE_HLC = 9;
    public static final int CANDLESTICK = 10;
    public static final int ROUNDED_CANDLESTICK = 11;
 
    /**
     * isMarksEnabled gates the square drawn by drawMarker; isMarkLegendEnabled gates
     * drawValuesOnMarks in paint; isMarkLegendOpaque adds the filled, framed box behind each value
     * label.
     */
    boolean isMarksEnabled = true;
    boolean isMarkLegendEnabled;
    boolean isMarkLegendOpaque = true;
    /**
     * Recomputed for every point by setMultipleCondition inside contains; it is true when the
     * pointer falls in the point's column on vertical graphs, or in its row on horizontal ones.
     */
    boolean multipleCondition;
    boolean isScrollingLabelSerie;
    boolean isScrollingBarSerie;
    /**
     * Only while this is true do zero entries in coordinatesStatus hide points, in isHiddenPoint,
     * drawValuesOnMarks and contains alike.
     */
    boolean supportCoordinatesStatus; 

    Color color = Color.lightGray;
    Color fontColor = Color.black; 
    Color marksColor = Color.black;
    Color markLegendForeground = Color.black;
    Color markLegendBackground = Color.yellow;
    String title = "";
    int titlePosition;
    /**
     * 3D shift in pixels, equal to the graph depth times getDepthMultiplier(). For example, depth
     * 10 with multiplier 2 gives 20. It is added to x and subtracted from y, so shifted points
     * move right and up; it is 0 when 3D is off.
     */
    int coordOffset;
    Font font = new Font("SansSerif", Font.BOLD, 10);
    Font titleFont = new Font("SansSerif", Font.BOLD, 10);
    double minValue;
    double maxValue;
    /**
     * Holds the value most recently returned by getToolTipValues.
     */
    double currentCoordValue;
    /**
     * Pixel coordinates, one entry per current value, rebuilt by update; the category axis comes
     * from the label coordinates and the value axis from the scale.
     */
    int[]xPoints;
    int[]yPoints;
    /**
     * Centre of the hit rectangle of the last point accepted by contains, set through
     * setToolTipCoords.
     */
    int toolTipXCoord;
    int toolTipYCoord;
    /**
     * Points with an index below startPoint are neither labelled nor hit. originalStartPoint keeps
     * the unzoomed value so adjustStartPoint and resetZoomValues can work from it.
     */
    int startPoint;
    int originalStartPoint;  
    int barWidth = 10;
    Color barColors[];
    Rectangle frontalSide[] = null;
    Rectangle[]rect;
    /**
     * Per-point flags where 0 hides a point when supportCoordinatesStatus is on. Zooming swaps in
     * a slice, and originalCoordinatesStatus keeps the full array.
     */
    int[]coordinatesStatus;
    int[]originalCoordinatesStatus;
    /**
     * Static, so one width is shared by every series instance.
     */
    static int stackBarWidth = 10;
    int stackBarIndex;
    Image[]images;
    /**
     * Prefixes in the order the code reads each multipleValues row: index 0 High, 1 Low, 2 Open, 3
     * Close. The HLC types skip index 2.
     */
    String[]ohlcToolTipText = {"High:", "Low:", 
                               "Open:", "Close:"};
    Scale scale; 
    Graph graph;
    int type; 

    /**
     * Unzoomed arrays. values and multipleValues get replaced by slices while zooming or
     * scrolling, and these are what the slices are cut from again.
     */
    double[] originalValues;
    double[] originalValuesFromQuery;
    double[][] originalMultipleValues;
    double[][] originalMultipleValuesFromQuery;

    GraphSerie()
    {
    }

    /**
     * Both fields are assigned the same array reference, so the original and the current values
     * start out as one object.
     */
    GraphSerie(double[] values)
    {
        this.values = values;
        this.originalValues = values;
    }

    /**
     * A null title is stored as an empty string so later width and legend code never gets null.
     */
    GraphSerie(double[] values, String title)
    {
        this(values);

        if (title == null)
        {
            title = "";
        }

        this.title = title;
    }

    /**
     * Two-dimensional form for series whose points carry several values each, such as the OHLC
     * types.
     */
    GraphSerie(double[][] values)
    {
        this.multipleValues = values;
        this.originalMultipleValues = values;
    }

    GraphSerie(double[][] values, String title)
    {
        this(values);

        if (title == null)
        {
            title = "";
        }

        this.title = title;
    }

    /**
     * The cast means the context must really be a Graph; any other GenericGraph throws
     * ClassCastException here.
     */
    void setGraphicContext(GenericGraph genericGraph)
    {
        this.genericGraph = genericGraph;
        this.graph = (Graph)genericGraph;
    }
    
    //Setter Methods
    public void setFont(Font font)
    {
        // Setting firstPaint makes the next update recompute point coordinates and hit areas, not
        // just repaint.
        this.font = font;

        if (genericGraph != null)
        {
            genericGraph.firstPaint = true;
        }
    }

    public int getType()
    {
        return this.type;
    }

    /**
     * The same array becomes both the current and the original status, so later zoom slicing and
     * resets start from it. The graph flags ask for a zoom-out style repaint.
     */
    public void setCoordinatesStatus(int[]coordinatesStatus)
    {
        this.coordinatesStatus = coordinatesStatus;
        this.originalCoordinatesStatus = coordinatesStatus;

        if (graph != null)
        {
            graph.isZoomingOut = true;
            graph.repaintWithoutRefreshing = true;
        }
    }

    public void setMarksEnabled(boolean isMarksEnabled)
    {
        this.isMarksEnabled = isMarksEnabled;
    }  

    public void setMarksColor(Color marksColor)
    {
        this.marksColor = marksColor;
    }
   
    public void setMarkLegendEnabled(boolean isMarkLegendEnabled)
    {
        // Labels change the drawn content, so firstPaint forces a full recomputation on the next
        // paint.
        this.isMarkLegendEnabled = isMarkLegendEnabled;

        if (graph != null)
        {
            graph.firstPaint = true;
        }
    }

    public void setMarkLegendOpacityEnabled(boolean isMarkLegendOpaque)
    {
        this.isMarkLegendOpaque = isMarkLegendOpaque;
    }
    
    public void setMarkLegendForeground(Color markLegendForeground)
    {
        this.markLegendForeground = markLegendForeground;
    }

    public void setMarkLegendBackground(Color markLegendBackground)
    {
        this.markLegendBackground = markLegendBackground;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }
    
    /**
     * Null is stored as an empty string. The graph is told to repaint fully and to recompute the
     * legend's dimensions.
     */
    public void setTitle(String title)
    {
        if (title == null)
        {
            title = "";
        }

        this.title = title; 

        if (graph != null)
        {
            graph.firstPaint = true;
            graph.legend.dimensionHasChanged = true;
        }
    }

    public void setTitleFont(Font titleFont)
    {
        this.titleFont = titleFont;

        if (genericGraph != null)
        {
            genericGraph.firstPaint = true; 
        }
    }

    public void setTitlePosition(int titlePosition)
    {
        // For example, 5 or -1 both become 0 (LEGEND).
        if (titlePosition < 0 || titlePosition > 2)
        {
            titlePosition = 0;
        }

        this.titlePosition = titlePosition;
 
        if (graph != null)
        {
            graph.firstPaint = true;
            graph.legend.dimensionHasChanged = true;
        }
    }

    public void setStartPoint(int startPoint)
    {
        // Negative starts are clamped to 0. The value is stored twice so zoom adjustments can
        // later be undone from originalStartPoint.
        if (startPoint < 0)
        {
            startPoint = 0;
        }

        this.startPoint = startPoint;
        this.originalStartPoint = startPoint; 
    }

    // Adds HTML image-map code, on the fly, on the x-th serie in the generic graph.
    public String getSerieMap(String[]urls, int type, String target)
    {
        String serieMap = "";
        serieMap = createSerieMap(toolTipArea, urls, type, target, false, null);
        
        return serieMap;
    }
    
    // Adds HTML image-map code, on the fly, on the x-th serie in the generic graph.
    public String getSerieMap(String[]urls, String target, boolean addLabels)
    {
        String serieMap = "";
        serieMap = createSerieMap(toolTipArea, urls, 0, target, addLabels, null); 
        
        return serieMap; 
    }  
    
    // Adds HTML image-map code, on the fly, on the x-th serie in the generic graph.
    public String getSerieMap(String[]urls, String target, String[]labels)
    {
        String serieMap = "";
        serieMap = createSerieMap(toolTipArea, urls, 0, target, false, labels);
        
        return serieMap;
    }     
    
    /**
     * When attached to a graph, the assignment runs while holding the graph's monitor, so it
     * cannot interleave with other code that locks the same graph.
     */
    public void setValues(double[]values)
    {
        if (graph != null)
        {
            synchronized (graph)
            {
                assignValues(values);
            }
        }
        else
        {
            assignValues(values);
        }
    }

    /**
     * The superclass setter runs first, then the same array is kept as the original. Labels are
     * flagged for regeneration only when they come from a start date rather than a labels query.
     * Scale extremes are then reset so the new data can change the axis range.
     */
    private void assignValues(double[]values)
    {
        super.setValues(values); 
        this.originalValues = values;

        if (graph != null)
        {
            if ( (graph.labelsQuery == null) && (graph.startDate != null) )
            {
                graph.hasChangedLabels = true;
            }

            graph.resetMaxAndMinScalesValues();
            graph.isZoomingOut = true;
        }
    }

    public void setMultipleValues(double[][] values)
    {
        if (graph != null)
        {
            synchronized (graph)
            {
                assignMultipleValues(values);
            }
        }
        else
        {
            assignMultipleValues(values);
        }
    }

    /**
     * Same steps as assignValues, applied to the two-dimensional values and their original copy.
     */
    private void assignMultipleValues(double[][] values)
    {
        super.setMultipleValues(values);
        this.originalMultipleValues = values;

        if (graph != null)
        {
            if ( (graph.labelsQuery == null) && (graph.startDate != null) )
            {
                graph.hasChangedLabels = true;
            }

            graph.resetMaxAndMinScalesValues();
            graph.isZoomingOut = true;
        }
    }

     
    /**
     * Without a graph the query is only stored, because the label and scale flags need a graph to
     * write to.
     */
    public void setValuesQuery(String valuesQuery)
    {
        if (graph != null)
        {
            synchronized (graph)
            {
                assignValuesFromQuery(valuesQuery);
            }       
        }
        else
        {
            super.setValuesQuery(valuesQuery);
        }
    }

    /**
     * Called only with a non-null graph, so graph is dereferenced without a check.
     */
    private void assignValuesFromQuery(String valuesQuery)
    {
        super.setValuesQuery(valuesQuery); 

        if ( (graph.labelsQuery == null) && (graph.startDate != null) )
        {
            graph.hasChangedLabels = true;
        }
         
        graph.resetMaxAndMinScalesValues();
        graph.isZoomingOut = true;
    }

    /**
     * The fetched array becomes originalValuesFromQuery, which shiftValues and resetZoomValues use
     * instead of originalValues while valuesQuery is set.
     */
    void fetchValuesFromQuery(GenericGraph graph)
           throws SQLException, ClassNotFoundException
    {
        super.fetchValuesFromQuery(graph); 
        this.originalValuesFromQuery = this.values;

        if (graph != null)
        {
            ( (Graph)graph).isZoomingOut = true;
        }
    }

    // Creates a code, valid for an HTML image map, for serie drawn as Polygons
    // or Rectangles, depending on type of Shape passed.
    // type: 0 = HTML area tags, 1 = "rect url x1,y1 x2,y2" form, 2 = "rect (x1,y1) (x2,y2) url" form
    String createSerieMap(Shape[]sh, String[]urls, int type, String target,
                          boolean addLabels, String[]customizedLabels)
    {
        // One entry is built per shape, and index counter is used alike for the shape, the value,
        // the label and the URL, so values or multipleValues must have at least sh.length entries.
        String serieMap = "";
        int urlIndex = 0;
        String targ = "";

        if (target != null)
        {
            targ = " target='" + escapeHtml(target) + "'";
        }

        String stringValue = null;
        DecimalFormat dec = null;
        // A fresh default-locale format is made on every call. valueFormat is applied only when
        // that format is a DecimalFormat; otherwise values print with Double.toString.
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault()); 

        if (valueFormat != null)
        {      
            if (nf instanceof DecimalFormat)
            {
                dec = (DecimalFormat)nf;
                dec.applyPattern(valueFormat); 
            }
        }
          
        int serieType = this.type;

        for (int counter = 0; counter < sh.length; counter++)
        {
            Shape shape = (Shape)sh[counter];
            urlIndex = counter;

            if (dec != null)
            {
                // OHLC-family text joins prefix and formatted value for each slot. For example, an
                // HLC row {12, 10, 11, 11.5} with pattern "0.0" in a dot-decimal locale gives
                // "High:12.0 Low:10.0 Close:11.5 ".
                if ( (serieType == BAR_OHLC) || (serieType == BAR_HLC) ||
                     (serieType == LINE_OHLC) || (serieType == LINE_HLC) ||
                     (serieType == CANDLESTICK) || (serieType == ROUNDED_CANDLESTICK))
                {
                    stringValue = "";
                    double[] ohlcValues = multipleValues[counter];
                    
                    for (int c = 0; c < 4; c++) 
                    {                            
                        if ( ( (serieType == BAR_HLC) || (serieType == LINE_HLC) ) && (c == 2) )
                        {
                            continue;
                        }  

                        String toolTipText = (String)ohlcToolTipText[c];
                        stringValue += toolTipText;
                        stringValue += dec.format( ohlcValues[c] ) + " ";
                    }
                }
                else
                {
                    stringValue = dec.format(values[counter]);
                }
            }
            else 
            {
                if ( (serieType == BAR_OHLC) || (serieType == BAR_HLC) ||
                     (serieType == LINE_OHLC) || (serieType == LINE_HLC) ||
                     (serieType == CANDLESTICK) || (serieType == ROUNDED_CANDLESTICK)  )
                {
                    stringValue = "";
                    double[] ohlcValues = multipleValues[counter];
                
                    for (int c = 0; c < 4; c++) 
                    {
                        if ( ( (serieType == BAR_HLC) || (serieType == LINE_HLC) ) && (c == 2) )
                            continue;

                        String toolTipText = (String)ohlcToolTipText[c];
                        stringValue += toolTipText;
                        stringValue += ohlcValues[c] + " ";
                    }
                }
                else
                {
                    stringValue = Double.toString(values[counter]);
                }
            }

            String toolTipLabel = "";

            // The graph-wide tooltip label, when set, goes in front of every entry's text.
            if (graph.toolTip.label != null)
            {
                toolTipLabel = graph.toolTip.label;
            }
            
            String label = "";
            
            // A non-null customizedLabels wins even when it is shorter than the shapes: points
            // past its end get no label, and the graph labels are not used.
            if (customizedLabels != null)
            {
                if (counter < customizedLabels.length)
                {
                    label = customizedLabels[counter] + " "; 
                }
            }
            else
            {
                if ( (addLabels) && (graph.labels != null) && (counter < graph.labels.length) )
                {
                    label = graph.labels[counter] + " "; 
                }
            }
            
            String href = "";

            // An href, with the optional target, is added only for points that have a URL; other
            // areas still get coordinates and text.
            if ( (urls != null) && (counter < urls.length) )
            {
                href = (urls == null) ? "" : " href='" +
                        escapeHtml(urls[urlIndex]) + "'" + targ;
            } 

            // The alt text and the status-bar text carry the same content. The status text is
            // script-escaped before it is HTML-escaped, because the browser decodes the attribute
            // entities first and only then runs the quoted script string.
            String alt = " alt='" + escapeHtml(toolTipLabel + label + stringValue) + "'";
            
            String onMouse =  " onMouseOver=\"window.status='" + 
                                  escapeHtml(escapeScript(toolTipLabel + 
                                  label + stringValue)) + "';return true\" " +
                                "onMouseOut=\"window.status='';return true\" ";     

            // Rectangles become corner pairs. For example, Rectangle(10, 20, 5, 5) gives coords
            // '10,20,15,25' in the HTML form.
            if (shape instanceof Rectangle)
            {
                Rectangle r = (Rectangle)shape;
                int x1 = r.x;
                int y1 = r.y;
                int x2 = r.x + r.width;
                int y2 = r.y + r.height;

                // The text forms 1 and 2 read urls[urlIndex] with no bounds check, so they need a
                // URL for every shape.
                if (type == 0)
                {
                    serieMap += "<area shape=rect" + " coords='" +
                        Integer.toString(x1) + "," +
                        Integer.toString(y1) + "," +
                        Integer.toString(x2) + "," +
                        Integer.toString(y2) + "'" +
                        href + onMouse + alt + ">\n";
                }
                else if (type == 1)
                {
                    serieMap += "rect " + urls[urlIndex] + " " +
                        Integer.toString(x1) + "," +
                        Integer.toString(y1) + " " +
                        Integer.toString(x2) + "," +
                        Integer.toString(y2) + "\n";
                }
                else if (type == 2)
                {
                    serieMap += "rect " + "(" +
                        Integer.toString(x1) + "," +
                        Integer.toString(y1) + ") " +
                        "(" + Integer.toString(x2) + "," +
                        Integer.toString(y2) + ") " +
                        urls[urlIndex] + "\n";
                }
            }
            else if (shape instanceof java.awt.Polygon)
            {
                // Polygons list every vertex. The HTML form joins them as "x1,y1,x2,y2"; form 1
                // gives "poly url x1,y1 x2,y2" and form 2 gives "poly (x1,y1) (x2,y2) url".
                Polygon pol = (Polygon)shape;
                int[]xPoints = pol.xpoints; 
                int[]yPoints = pol.ypoints;

                String coordsSeparator = " ";
                String leftParenthesis = "";
                String rightParenthesis = "";

                if (type == 0)
                {
                    coordsSeparator = ",";
                    serieMap += "<area shape=poly coords='";
                }
                else
                {
                    serieMap += "poly ";

                    if (type == 1)
                    {
                        serieMap += urls[urlIndex] + " ";
                    }
                    else if (type == 2)
                    {
                        leftParenthesis = "(";
                        rightParenthesis = ")";
                    }
                }

                for (int count = 0; count < xPoints.length; count++)
                {
                    if (count != 0)
                    {
                        serieMap += coordsSeparator;
                    }

                    serieMap += leftParenthesis +
                        Integer.toString(xPoints[count]) + "," +
                        Integer.toString(yPoints[count]) + rightParenthesis;
                }

                if (type == 0)
                {
                    serieMap += "'" + href + onMouse + alt + ">\n";
                }
                else
                {
                    if (type == 2)
                    {
                        serieMap += " " + urls[urlIndex];
                    }

                    serieMap += "\n";
                }
            }
        }

        return serieMap;
    }

    /**
     * String.valueOf turns null into the text "null". The five HTML-significant characters become
     * entities, so "a&b" becomes "a&amp;b".
     */
    private static String escapeHtml(String text)
    {
        String s = String.valueOf(text);
        StringBuffer sb = new StringBuffer(s.length());

        for (int i = 0; i < s.length(); i++)
        {
            char ch = s.charAt(i);

            switch (ch)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }

        return sb.toString();
    }

    /**
     * Makes text usable inside a single- or double-quoted script string; for example, it's becomes
     * it\'s and a line break becomes \n.
     */
    private static String escapeScript(String text)
    {
        String s = String.valueOf(text);
        StringBuffer sb = new StringBuffer(s.length());

        for (int i = 0; i < s.length(); i++)
        {
            char ch = s.charAt(i);

            switch (ch)
            {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(ch);
            }
        }

        return sb.toString();
    }

    /**
     * Coordinates are rebuilt only on the first paint or while a series is dragged; every other
     * call repaints from the cached points. The graphics object is stored so paint() and the
     * drawing helpers can use it.
     */
    void update(Graphics graphics)
    {
        GraphCalc graphCalc = graph.graphCalc;
        this.graphics = graphics; 

        if (graph.firstPaint || graph.isDraggingSerie)
        {
            int depth = 0;

            if (graph.is3DEnabled)
            {
                depth = (!graph.isHorizontalGraphEnabled) ? graph.vDepth :
                    graph.hDepth;
            }

            // Stays 0 when 3D is off, since depth is only read from the graph in 3D mode.
            coordOffset = depth * getDepthMultiplier();

            // The category coordinate of each point is copied from the label positions, so there
            // must be at least values.length of them.
            int[]labelsCoordinates = graphCalc.getLabelsCoordinates();

            if (!graph.isHorizontalGraphEnabled)
            {
                xPoints = new int[values.length];

                for (int counter = 0; counter < xPoints.length; counter++)
                {
                    xPoints[counter] = labelsCoordinates[counter];
                }

                yPoints = new int[ values.length];
            }
            else
            {
                yPoints = new int[ values.length];

                for (int counter = 0; counter < yPoints.length; counter++)
                {
                    yPoints[counter] = labelsCoordinates[counter];
                }

                xPoints = new int[values.length];
            }

            Rectangle rX = graphCalc.xAxisBounds;
            Rectangle rY = graphCalc.yAxisBounds;

            for (int counter = 0; counter < yPoints.length; counter++)
            {
                int valueCoord = 0;

                if (!graph.isHorizontalGraphEnabled)
                {
                    // The value range maps onto only part of the y-axis, from scale.startPoint to
                    // scale.endPoint as fractions of its height. For example, rY.y 50, height 200,
                    // start 0.0 and end 0.5 map the scale onto pixels 50 to 150.
                    float yAxisStartFraction = rY.height * scale.startPoint;
                    float yAxisEndFraction = rY.height * scale.endPoint;
                    // 0 = vertical (y) axis
                    valueCoord = graphCalc.calcCoordPosition(0, 
                        rY.y + yAxisStartFraction, rY.y + yAxisEndFraction, 
                        values[counter], scale);
                    yPoints[counter] = valueCoord;
                }
                else
                {
                    // 1 = horizontal (x) axis
                    valueCoord = graphCalc.calcCoordPosition(1, 
                        rX.x, rX.x + rX.width, values[counter], scale);
                    xPoints[counter] = valueCoord;
                }
            }

            // Hit areas depend on the freshly computed points, so they are rebuilt right after
            // them.
            setToolTipArea();
        }

        paint();
    }

    /**
     * Each point gets a 5 by 5 box centred on it; a point at (100, 80) gets Rectangle(98, 78, 5,
     * 5). While the chart is dragged the array is created but its entries stay null.
     */
    void setToolTipArea()
    {
        toolTipArea = new Rectangle[xPoints.length];

        if (!graph.isDraggingChart)
        {
            for (int counter = 0; counter < xPoints.length; counter++)
            {
                toolTipArea[counter] = new Rectangle(xPoints[counter] - 2,
                    yPoints[counter] - 2, 5, 5);
            }
        }

        if (graph.is3DEnabled)
        {
            adjustToolTipArea(coordOffset);
        }
    }

    /**
     * Moves each box by the 3D offset, right in x and up in y, matching where the point is drawn.
     * Null entries fail the instanceof test and are skipped.
     */
    void adjustToolTipArea(int coordOffset)
    {
        for (int counter = 0; counter < toolTipArea.length; counter++)
        {
            Shape shape = toolTipArea[counter];

            if (shape instanceof Rectangle)
            {
                Rectangle r = (Rectangle)shape;
                r.x+=coordOffset;
                r.y-=coordOffset;
            }
        }
    }

    /**
     * Draws each visible value centred above its point, then restores the previous color and font.
     * For example, a 20-pixel-wide label at x 100 starts at 90, and its opaque box spans from 86
     * with width 28. The frame is always black, whatever the foreground.
     */
    void drawValuesOnMarks()
    {
        Color oldColor = graphics.getColor();
        Font oldFont = graphics.getFont();
        int stringWidth = 0;
        int stringHeight = 0;

        if (xPoints != null)
        {   
            FontMetrics fontMetrics = Toolkit.getDefaultToolkit().
                getFontMetrics(font);
            graphics.setFont(font);

            String stringValue = null;
            DecimalFormat dec = null;
            NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());

            if (valueFormat != null)
            {  
                if (nf instanceof DecimalFormat)
                {
                    dec = (DecimalFormat)nf;
                    dec.applyPattern(valueFormat);
                }
            }

            for (int counter = 0; counter < xPoints.length; counter++)
            {
                // Points before the start point and points with status 0 get no label, matching
                // what isHiddenPoint hides.
                if (counter < startPoint)
                {
                    continue;
                }

                if ( (supportCoordinatesStatus) && 
                     (coordinatesStatus != null) && (counter < coordinatesStatus.length) )
                {
                    if (coordinatesStatus[counter] == 0)
                        continue; 
                }

                if (dec != null)
                {
                    stringValue = dec.format(values[counter]);
                }
                else
                {
                    stringValue =
                        Double.toString(values[counter]);
                }

                stringWidth = fontMetrics.stringWidth(stringValue);
                stringHeight = fontMetrics.getMaxAscent() +
                    fontMetrics.getMaxDescent();
                int coordX = xPoints[counter] - stringWidth / 2;
                int coordY = yPoints[counter] - fontMetrics.getMaxDescent() - 10;

                if (isMarkLegendOpaque)
                {
                    graphics.setColor(markLegendBackground);
                    graphics.fillRect(coordX + coordOffset - 4,
                        coordY - coordOffset - fontMetrics.getMaxAscent() - 2,
                        stringWidth + 8,
                        stringHeight + 4);
                    graphics.setColor(Color.black);
                    graphics.drawRect(coordX + coordOffset - 4,
                        coordY - coordOffset - fontMetrics.getMaxAscent() - 2,
                        stringWidth + 8,
                        stringHeight + 4);
                }

                graphics.setColor(markLegendForeground);
                graphics.drawString(stringValue,
                    coordX + coordOffset, coordY - coordOffset);
            }
        }

        graphics.setColor(oldColor);
        graphics.setFont(oldFont);
    }

    // callID: 0 = drag, 1 = tooltip, 2 = highlight, 3 = serie events
    boolean contains(int callID, int x, int y)
    {
        if (values == null)
        {
            return false;
        }

        //reset related indexes
        if (callID == 0)
        {
            draggedDataPointIndex = -1;
        }
        else if (callID == 3)
        {
            elementIndex = -1;
        }
        else if (callID == 1)
        {
            toolTipIndex = -1;
        }
        else if (callID == 2)
        {
            highlightIndex = -1;
        }

        boolean result = false;
        Rectangle rect;
        
        boolean showMultipleToolTips = (graph.toolTip.isMultipleEnabled) && 
                                       (!graph.is3DEnabled);

        rect = new Rectangle();

        for (int counter = 0; counter < values.length; counter++)
        {
            // The rectangle is reused for every point; its bounds and multipleCondition are
            // recomputed before each test.
            setRectBounds(rect, counter, callID);

            setMultipleCondition(rect, x, y);

            if (callID == 0)
            {
                result = rect.contains(x, y);
            }
            else if (callID == 1)
            {
                if ( (!graph.is3DEnabled) && (graph.toolTip.isMultipleEnabled) )
                {
                    if ( (!graph.is3DEnabled) && (graph.toolTip.isMultipleEnabled) )
                    {
                        result = multipleCondition;
                    } 
                }
                else
                {
                    result = rect.contains(x, y);
                }
            }
            else if (callID == 3)
            {
                if ( (!graph.is3DEnabled) && (graph.isMultipleSerieEventsEnabled) )
                {
                    if ( (!graph.is3DEnabled) && (graph.isMultipleSerieEventsEnabled) )
                    {
                        result = multipleCondition;     
                    } 
                }
                else
                {
                    result = rect.contains(x, y);   
                }     
            }
            else if (callID == 2)
            {
                if ( (!graph.is3DEnabled) && (graph.isMultipleHighlightEnabled) )
                {
                    if ( (!graph.is3DEnabled) && (graph.isMultipleHighlightEnabled) )
                    {
                        result = multipleCondition;
                    } 
                }
                else
                {
                    result = rect.contains(x, y);
                }
            } 

            if (result)
            {                   
                // Horizontal graphs count the start point from the end of the array. With 10
                // values and startPoint 3, a vertical graph rejects indexes 0 to 2 and a
                // horizontal one rejects 7 to 9.
                boolean isValidPoint = ( (!graph.isHorizontalGraphEnabled) && (counter >= startPoint) ) 
                                       ||
                                       ( (graph.isHorizontalGraphEnabled) && 
                                          ( (values.length - 1 - counter) >= startPoint) ); 
                                                                                        
                boolean isValidCoordinateStatus = true; 
                
                if ( (supportCoordinatesStatus) && 
                     (coordinatesStatus != null) && (counter < coordinatesStatus.length) )
                {
                    if (coordinatesStatus[counter] == 0) 
                    {
                        isValidCoordinateStatus = false;
                    }
                }
                
                if ( (isValidPoint) && (isValidCoordinateStatus) ) 
                {                                                     
                    setToolTipCoords(rect);
                     
                    int index = counter; 

                    if (callID == 0)
                    {
                        draggedDataPointIndex = index;
                    }
                    else if (callID == 1)
                    {
                        toolTipIndex = index;

                        // The hit point's category label is handed to the graph for the tooltip
                        // text, or an empty string when there is no label for that index.
                        if ( (graph.labels != null) && (index < graph.labels.length) ) 
                        {  
                            graph.toolTipChartLabelContent = graph.labels[index];
                        }
                        else
                        {
                            graph.toolTipChartLabelContent = "";           
                        }
                    }
                    else if (callID == 3)
                    {
                        elementIndex = index;
                    } 
                    else if (callID == 2)
                    {
                        highlightIndex = index;
                    } 
                }
                else // to avoid to print a tooltip/erase a dragged point, outside range
                {
                    result = false;
                }

                break;  
            }                
        }

        return result;
    }

    /**
     * Uses the point's own tooltip box in 3D mode, when dragging, or when the multiple mode
     * matching callID is off. Otherwise it builds a square of toolTipAreaWidth pixels placed on
     * the category coordinate. For example, label coordinate 100 with decrement 5 and width 10
     * covers x 95 to 105.
     */
    private void setRectBounds(Rectangle rect, int index, int callID)
    {
        int[]labelsCoordinates = graph.graphCalc.getLabelsCoordinates();

        if ( (graph.is3DEnabled) || (callID == 0) ||
             ( (callID == 2) && (!graph.isMultipleHighlightEnabled) ) ||
             ( (callID == 1) && (!graph.toolTip.isMultipleEnabled) ) ||
             ( (callID == 3) && (!graph.isMultipleSerieEventsEnabled) ) )
        {    
            rect.setBounds( (Rectangle)toolTipArea[index] );  
        }
        else if ( (!graph.is3DEnabled) &&
                  ( (callID == 2) && (graph.isMultipleHighlightEnabled) ) ||
                  ( (callID == 1) && (graph.toolTip.isEnabled) && (graph.toolTip.isMultipleEnabled) ) ||
                  ( (callID == 3) && (graph.isMultipleSerieEventsEnabled) ) )
        {
            if (!graph.isHorizontalGraphEnabled)
            {
                rect.setBounds(labelsCoordinates[index] - graph.toolTipAreaDecr,
                    yPoints[index] - 2, graph.toolTipAreaWidth,
                    graph.toolTipAreaWidth);
            }
            else
            {
                rect.setBounds(xPoints[index] - 2,
                    labelsCoordinates[index] - graph.toolTipAreaDecr,
                    graph.toolTipAreaWidth, graph.toolTipAreaWidth);
            }
        }
    }

    /**
     * Keeps the slice from firstZoomOffset to lastZoomOffset, inclusive, cutting lastZoomOffset
     * down to the last index. For example, 10 values with offsets 3 and 20 keep indexes 3 to 9,
     * seven values. A first offset past the end gives an empty array, and an empty array is left
     * as it is.
     */
    void adjustValues()
    {
        double[]subValues = null;
        int lastIndex = graph.lastZoomOffset;

        if (values.length != 0)
        {
            if (graph.firstZoomOffset <= (values.length - 1))
            {
                if (graph.lastZoomOffset > (values.length - 1))
                {
                    lastIndex = values.length - 1;
                }

                subValues = new double[lastIndex + 1 - graph.firstZoomOffset];
                int incr = 0;

                for (int counter = graph.firstZoomOffset;
                         (counter <= lastIndex) && (counter<values.length); counter++)
                {
                    subValues[incr] = values[counter];
                    incr++;
                }
            }
            else
            {
                subValues = new double[0];
            }

            this.values = subValues;
        }
    }

    /**
     * Slices the status array with the same rule as adjustValues. When the first zoom offset is
     * past its end the array becomes null, and null status hides no point.
     */
    void adjustCoordinatesStatus()
    {
        if (coordinatesStatus != null)
        {
            int[]subCoordinatesStatus = null;
            int firstIndex = -1;
            int lastIndex = -1;

            if (graph.firstZoomOffset <= (coordinatesStatus.length - 1))
            {
                firstIndex = graph.firstZoomOffset;

                if (graph.lastZoomOffset <= (coordinatesStatus.length - 1))
                {
                    lastIndex = graph.lastZoomOffset;
                }
                else
                {
                    lastIndex = coordinatesStatus.length - 1;
                }
            }

            if (firstIndex != -1)
            {
                subCoordinatesStatus = new int[lastIndex + 1 - firstIndex];
                int incr = 0;

                for (int counter = firstIndex; counter <= lastIndex; counter++)
                {
                    subCoordinatesStatus[incr] = coordinatesStatus[counter];
                    incr++;
                }
            }

            coordinatesStatus = subCoordinatesStatus;
        }
    }

    /**
     * Moves the start point into the zoomed index space. For example, startPoint 5 with
     * firstZoomOffset 2 becomes 3, and any offset of 5 or more gives 0.
     */
    void adjustStartPoint()
    {
        if (graph.firstZoomOffset < startPoint) 
        {                  
            startPoint -= graph.firstZoomOffset;
        }
        else // from 0
        {                
            startPoint = 0;
        }
    }

    /**
     * Always slices from the unzoomed array (the query result while valuesQuery is set), so
     * repeated shifts do not compound.
     */
    void shiftValues(int firstOffset, int lastOffset)
    {
        double[] originalSeriesValues = (valuesQuery != null) ?
                                        originalValuesFromQuery : originalValues;

        values = (double[])getShiftedValues(originalSeriesValues, firstOffset, lastOffset);
    }

    /**
     * For example, 10 original values with offsets 4 and 12 give indexes 4 to 9, six values; a
     * first offset above the last offset gives an empty array.
     */
    private Object getShiftedValues(double[] originalSeriesValues, int firstOffset, int lastOffset)
    {
        if (lastOffset > originalSeriesValues.length - 1)
        {
            lastOffset = originalSeriesValues.length - 1;
        }

        double[] newValues;
        int nrOfValues = lastOffset - firstOffset + 1;

        if (nrOfValues < 0)
        {
            nrOfValues = 0;
        }

        newValues = new double[nrOfValues];

        int incr = 0;

        for (int counter = firstOffset; counter <= lastOffset; counter++)
        {
            if (counter <= (originalSeriesValues.length - 1))
            {
                newValues[incr] = originalSeriesValues[counter];
                incr++;
            }
        }

        return newValues;
    }

    void shiftCoordinatesStatus(int startIndex)
    {
        // Shifting is delegated to GraphCalc, which works on the original statuses, not the
        // current slice.
        coordinatesStatus = graph.graphCalc.shiftStatus(startIndex, originalCoordinatesStatus);
    }

    /**
     * Undoes every zoom-time replacement: values, coordinatesStatus and startPoint go back to
     * their originals. Query-backed series return to the fetched array.
     */
    void resetZoomValues()
    {
        if (valuesQuery != null)
        {
            values = originalValuesFromQuery;
        }
        else
        {
            values = originalValues;
        }
        
        coordinatesStatus = originalCoordinatesStatus;
        startPoint = originalStartPoint;
    }

    /**
     * Both orientations use the rectangle's centre, with integer division; Rectangle(98, 78, 5, 5)
     * gives (100, 80).
     */
    void setToolTipCoords(Rectangle rect)
    {
        if (!graph.isHorizontalGraphEnabled)
        {
            toolTipXCoord = rect.x + rect.width / 2;
         
            toolTipYCoord = rect.y + rect.height / 2;
         
        }
        else
        {
            toolTipXCoord = rect.x + rect.width / 2;
         
            toolTipYCoord = rect.y + rect.height / 2;
         
        }
    }

    /**
     * Both edges count as inside. Vertical graphs test only x and horizontal graphs only y, so a
     * whole column or row matches.
     */
    void setMultipleCondition(Rectangle rect, int x, int y)
    {
        if (!graph.isHorizontalGraphEnabled)
        {
            multipleCondition = (rect.x <= x) && (x <= (rect.x + rect.width));
        }
        else
        {
            multipleCondition = (rect.y <= y) && (y <= (rect.y + rect.height));
        }
    }
    
    /**
     * Expects toolTipIndex from a successful tooltip hit in contains; after a miss it is -1 and
     * the array access would throw.
     */
    double[] getToolTipValues()
    {
        double[] returnValue = null;
        currentCoordValue = values[toolTipIndex];
        returnValue = (double[])new double[] {currentCoordValue};

        return returnValue;
    }

    /**
     * Returns null when no per-point content is set or the index lies past its end.
     */
    String getToolTipContent()
    {
        String content = null;

        if ( (toolTipContent != null) && (toolTipIndex < toolTipContent.length) )
        {
            content = toolTipContent[toolTipIndex];
        }

        return content;
    }

    int getDepthMultiplier()
    {
        return graph.graphCalc.getDepthMultiplier(this);
    }

    /**
     * Draws only for the point that the last highlight test in contains selected, as a 5 by 5
     * square with its top-left at (x, y).
     */
    void drawHighlight(int index, int x, int y)
    {
        if ( (isHighlightEnabled) && (showHighlight) && (highlightIndex == index) )
        {
            graphics.setColor(highlightColor);
            graphics.fillRect(x, y, 5, 5);
        }
    }
    
    // the base library's (003) names for the serie's color, 3D offset and first
    // index shown, set before each drawing, and the area serie's drawing flags
    Color serieColor;
    /**
     * paint copies color, coordOffset and startPoint into serieColor, offset3D and firstIndex just
     * before calling draw().
     */
    int offset3D;
    int firstIndex;
    boolean fillEnabled;
    boolean outlineEnabled;

    /**
     * Only attaches the graph context, with the same Graph cast requirement.
     */
    void initialize(GenericGraph genericGraph)
    {
        setGraphicContext(genericGraph);
    }

    /**
     * Returns the current array itself, so after zooming it is the slice, not the original.
     */
    double[] computeValues()
    {
        return values;
    }

    // true if (x, y) lies within size pixels of a drawn data point
    boolean isInside(int x, int y, int size)
    {
        // No point has been computed yet, so nothing can be hit.
        if (xPoints == null)
        {
            return false;
        }

        for (int counter = 0; counter < xPoints.length; counter++)
        {
            // Each point is compared at its drawn, 3D-shifted position inside a square of
            // half-width size. With size 3 and offset 0, a point at (100, 80) matches (103, 77).
            if ( (Math.abs(xPoints[counter] + coordOffset - x) <= size) &&
                 (Math.abs(yPoints[counter] - coordOffset - y) <= size) )
            {
                return true;
            }
        }

        return false;
    }

    void paint()
    {
        // Draws with the graphics object last stored by update or paint(Graphics).
        paint(graphics);
    }

    /**
     * The drawing fields are refreshed before draw() runs. Value labels follow the series drawing
     * so they sit on top, and bar types never get them.
     */
    void paint(Graphics g)
    {
        graphics = g;
        serieColor = color;
        offset3D = coordOffset;
        firstIndex = startPoint;
        draw();

        if ( (isMarkLegendEnabled) && (type != BAR) && (type != STACKED_BAR) && (values != null) )
        {
            drawValuesOnMarks();
        }
    }

    // true if the point at index is not to be drawn (before the start point or hidden)
    boolean isHiddenPoint(int index)
    {
        // The status array is consulted only when supportCoordinatesStatus is on and the index
        // lies within it; otherwise only the start point decides.
        return (index < startPoint) ||
               ( (supportCoordinatesStatus) && (coordinatesStatus != null) &&
                 (index < coordinatesStatus.length) && (coordinatesStatus[index] == 0) );
    }

    /**
     * (x, y) is the top-left corner of the 5 by 5 mark. A highlight is painted over the same
     * square after the mark, and hidden points get neither.
     */
    void drawMarker(int index, int x, int y)
    {
        if (isHiddenPoint(index))
        {
            return;
        }

        if (isMarksEnabled)
        {
            graphics.setColor(marksColor);
            graphics.fillRect(x, y, 5, 5);
        }

        drawHighlight(index, x, y);
    }

    /**
     * Does nothing here.
     */
    void setBarIndex(Graphics g, int labelIndex)
    {
    }

    /**
     * Does nothing here.
     */
    void loadImages()
    {
    }

    /**
     * Drops the references the series holds, then hands over to the superclass finalizer.
     */
    protected void finalize() throws Throwable
    {
      color = null;
      fontColor = null; 
      marksColor = null;
      markLegendForeground = null;
      markLegendBackground = null;
      title = null;
      font = null;
      titleFont = null;
      xPoints = null;
      yPoints = null;
      barColors = null;
      frontalSide = null;
      rect = null;
      coordinatesStatus = null;
      originalCoordinatesStatus = null;
      images = null;
      ohlcToolTipText = null;
      scale = null; 
      graph = null;
      originalValues = null;
      originalValuesFromQuery = null;
      originalMultipleValues = null;
      originalMultipleValuesFromQuery = null;
   
      super.finalize();
    } 
}
