package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Chart of series drawn against labels and value scales: line, bar, stacked bar,
 * area, point, image and OHLC series, in one or more graph sets. Its paint lays the
 * chart out and draws it through <CODE>GraphCalc</CODE>.
 */
public class Graph extends GenericGraph
{
  /** Area: the whole chart component */
  public static final int WHOLE_CHART = 0;
  /** Area: the chart area inside the axes */
  public static final int CHART_AREA = 1;

  GraphCalc graphCalc;
  /** The first graph set, holding every serie not added to another one */
  GraphSet mainGraphSet;
  Vector graphSets = new Vector();
  /** Every serie in painting order, used when the shift scope is the whole chart */
  Vector graphObservers = new Vector();
  Wall wall;
  ScrollingLabel scrollingLabel;
  String[] labels;
  String[] originalLabels;
  String[] originalDateLabels;
  MultiLineText[] multiLabels;
  int maxNrOfLinesInMultiLabels;
  int largestCharWidthInMultiLineLabels;
  Font labelsFont = new Font("SansSerif", Font.PLAIN, 10);
  int labelsStep = 1;
  int[] labelsStatus;
  int labelsAxisStartGap;
  int labelsAxisEndGap;
  boolean isHorizontalGraphEnabled;
  boolean is3DSeriesInLineEnabled;
  int vDepth = 10;
  int hDepth = 10;
  boolean isMultipleHighlightEnabled;
  boolean isMultipleSerieEventsEnabled;
  String startDate;
  String originalStartDate;
  int dateIncrementType;
  int dateIncrement = 1;
  boolean isMonthLabelsEnabled;
  boolean isAutoLabelSpacingEnabled;
  boolean isVerticalLabelsEnabled;
  boolean isVerticalLabelsOpaque;
  boolean isAutoScalePositioningEnabled;
  float scalesGap = 0.05f;
  int gradientColorsArea = WHOLE_CHART;
  int backgroundImageArea = WHOLE_CHART;
  int toolTipAreaWidth = 5;
  int toolTipAreaDecr = 2;
  boolean isZoomEnabled;
  boolean isZoomAreaSplitEnabled;
  Color zoomAreaColor = Color.lightGray;
  boolean isZoomingOut;
  int firstZoomOffset;
  int lastZoomOffset;
  /** 0: series are shifted within their graph set, 1: over the whole chart */
  int shiftScope;
  int seriesTitleShiftScope;
  boolean repaintWithoutRefreshing;
  boolean isDraggingSerie;

  public Graph()
  {
    graphCalc = new GraphCalc(this);
    calc = graphCalc;
    legend = new Legend(this, graphCalc);
    wall = new Wall(this);
    scrollingLabel = new ScrollingLabel();
    mainGraphSet = new GraphSet();
    addGraphSet(mainGraphSet);
    supportsMultipleSeries = true;
  }

  /**
   * Adds a serie to the chart and to the first graph set (unless a graph set already holds it).
   */
  public void addSerie(AbstractSerie serie)
  {
    super.addSerie(serie);
    GraphSerie gs = (GraphSerie)serie;
    if (!graphObservers.contains(gs))
    {
      graphObservers.addElement(gs);
    }
    for (int counter = 0; counter < graphSets.size(); counter++)
    {
      if (((GraphSet)graphSets.elementAt(counter)).getSerieIndex(gs) != -1)
      {
        return;
      }
    }
    mainGraphSet.addSerie(gs);
  }

  public void removeSerie(AbstractSerie serie)
  {
    super.removeSerie(serie);
    graphObservers.removeElement(serie);
    for (int counter = 0; counter < graphSets.size(); counter++)
    {
      ((GraphSet)graphSets.elementAt(counter)).removeSerie((GraphSerie)serie);
    }
  }

  public void removeAllSeries()
  {
    while (series.size() != 0)
    {
      removeSerie((AbstractSerie)series.elementAt(0));
    }
  }

  public void addGraphSet(GraphSet graphSet)
  {
    if (!graphSets.contains(graphSet))
    {
      graphSets.addElement(graphSet);
      graphSet.setGraph(this);
      firstPaint = true;
    }
  }

  /**
   * @return the graph set at the index, or null
   */
  public GraphSet getGraphSet(int index)
  {
    return (index >= 0 && index < graphSets.size()) ? (GraphSet)graphSets.elementAt(index) : null;
  }

  public void setLabels(String[] labels)
  {
    originalLabels = labels;
    setCurrentLabels(labels);
    hasChangedLabels = true;
    firstPaint = true;
  }

  /**
   * Sets the labels shown, each split in lines.
   */
  void setCurrentLabels(String[] newLabels)
  {
    if (newLabels == null)
    {
      labels = null;
      multiLabels = null;
      return;
    }
    labels = new String[newLabels.length];
    multiLabels = new MultiLineText[newLabels.length];
    maxNrOfLinesInMultiLabels = 0;
    largestCharWidthInMultiLineLabels = 0;
    for (int counter = 0; counter < newLabels.length; counter++)
    {
      labels[counter] = (newLabels[counter] == null) ? "" : newLabels[counter];
      multiLabels[counter] = new MultiLineText(labels[counter]);
      maxNrOfLinesInMultiLabels = Math.max(maxNrOfLinesInMultiLabels, multiLabels[counter].getLines().length);
      largestCharWidthInMultiLineLabels = Math.max(largestCharWidthInMultiLineLabels, multiLabels[counter].getLargestLine().length());
    }
  }

  public ScrollingLabel getScrollingLabel()
  {
    return scrollingLabel;
  }

  public Wall getWall()
  {
    return wall;
  }

  public void set3DSeriesInLineEnabled(boolean is3DSeriesInLineEnabled)
  {
    this.is3DSeriesInLineEnabled = is3DSeriesInLineEnabled;
    firstPaint = true;
  }

  public void setHorizontalGraphEnabled(boolean isHorizontalGraphEnabled)
  {
    this.isHorizontalGraphEnabled = isHorizontalGraphEnabled;
    firstPaint = true;
  }

  public void setVDepth(int vDepth)
  {
    this.vDepth = (vDepth < 0) ? 0 : vDepth;
    firstPaint = true;
  }

  public void setHDepth(int hDepth)
  {
    this.hDepth = (hDepth < 0) ? 0 : hDepth;
    firstPaint = true;
  }

  public void setGradientColorsArea(int gradientColorsArea)
  {
    this.gradientColorsArea = gradientColorsArea;
  }

  public void setBackgroundImageArea(int backgroundImageArea)
  {
    this.backgroundImageArea = backgroundImageArea;
  }

  public void setMultipleHighlightEnabled(boolean isMultipleHighlightEnabled)
  {
    this.isMultipleHighlightEnabled = isMultipleHighlightEnabled;
  }

  public void setMultipleSerieEventsEnabled(boolean isMultipleSerieEventsEnabled)
  {
    this.isMultipleSerieEventsEnabled = isMultipleSerieEventsEnabled;
  }

  /**
   * Sets the date of the first value (MMddyyyy); the labels are then dates.
   */
  public void setStartDate(String startDate)
  {
    this.startDate = startDate;
    this.originalStartDate = startDate;
    hasChangedLabels = true;
    firstPaint = true;
  }

  /**
   * @param dateIncrementType 0: days, 1: weeks, 2: months, 3: years
   */
  public void setDateIncrement(int dateIncrementType)
  {
    setDateIncrement(dateIncrementType, 1);
  }

  public void setDateIncrement(int dateIncrementType, int dateIncrement)
  {
    this.dateIncrementType = (dateIncrementType < 0 || dateIncrementType > 3) ? 0 : dateIncrementType;
    this.dateIncrement = (dateIncrement < 1) ? 1 : dateIncrement;
    hasChangedLabels = true;
    firstPaint = true;
  }

  public void setAutoLabelSpacingEnabled(boolean isAutoLabelSpacingEnabled)
  {
    this.isAutoLabelSpacingEnabled = isAutoLabelSpacingEnabled;
    firstPaint = true;
  }

  public void setVerticalLabelsEnabled(boolean isVerticalLabelsEnabled)
  {
    this.isVerticalLabelsEnabled = isVerticalLabelsEnabled;
    firstPaint = true;
  }

  public void setVerticalLabelsOpacityEnabled(boolean isVerticalLabelsOpaque)
  {
    this.isVerticalLabelsOpaque = isVerticalLabelsOpaque;
  }

  public void setLabelsAxisStartGap(int labelsAxisStartGap)
  {
    this.labelsAxisStartGap = labelsAxisStartGap;
    firstPaint = true;
  }

  public void setLabelsAxisEndGap(int labelsAxisEndGap)
  {
    this.labelsAxisEndGap = labelsAxisEndGap;
    firstPaint = true;
  }

  public void setMonthLabelsEnabled(boolean isMonthLabelsEnabled)
  {
    this.isMonthLabelsEnabled = isMonthLabelsEnabled;
    hasChangedLabels = true;
    firstPaint = true;
  }

  /**
   * @param labelsStatus 1 shows the label at that index, 0 hides it
   */
  public void setLabelsStatus(int[] labelsStatus)
  {
    this.labelsStatus = labelsStatus;
  }

  public void setAutoScalePositioningEnabled(boolean isAutoScalePositioningEnabled)
  {
    this.isAutoScalePositioningEnabled = isAutoScalePositioningEnabled;
    firstPaint = true;
  }

  public void setScalesGap(float scalesGap)
  {
    this.scalesGap = scalesGap;
  }

  public void setLabelsFont(Font labelsFont)
  {
    this.labelsFont = labelsFont;
    firstPaint = true;
  }

  /**
   * Sets how far (in pixels) from a data point the mouse still selects it.
   */
  public void setMouseSensitivity(int sensitivity)
  {
    if (sensitivity < 0)
    {
      sensitivity = 0;
    }
    toolTipAreaDecr = sensitivity;
    toolTipAreaWidth = 2 * sensitivity + 1;
  }

  public void setZoomEnabled(boolean isZoomEnabled)
  {
    this.isZoomEnabled = isZoomEnabled;
  }

  public void setZoomAreaSplitEnabled(boolean isZoomAreaSplitEnabled)
  {
    this.isZoomAreaSplitEnabled = isZoomAreaSplitEnabled;
  }

  public void setZoomAreaColor(Color zoomAreaColor)
  {
    this.zoomAreaColor = zoomAreaColor;
  }

  public void setShiftScope(Integer shiftScope)
  {
    this.shiftScope = (shiftScope.intValue() == 1) ? 1 : 0;
    firstPaint = true;
  }

  public void setSeriesTitleShiftScope(Integer seriesTitleShiftScope)
  {
    this.seriesTitleShiftScope = (seriesTitleShiftScope.intValue() == 1) ? 1 : 0;
  }

  public void setLabelsStep(int labelsStep)
  {
    this.labelsStep = (labelsStep < 1) ? 1 : labelsStep;
  }

  /**
   * Reads labels, title, value format and series values from an XML document.
   */
  public void readXMLData(Reader reader) throws IOException
  {
    if (xmlParser == null)
    {
      xmlParser = new GraphXMLParser(this);
    }
    super.readXMLData(reader);
  }

  /**
   * Makes every scale calculate its maximum and minimum values again.
   */
  void resetMaxAndMinScalesValues()
  {
    for (int counter = 0; counter < graphSets.size(); counter++)
    {
      Scale scale = ((GraphSet)graphSets.elementAt(counter)).scale;
      scale.isMaxCalculated = false;
      scale.isMinCalculated = false;
    }
    firstPaint = true;
  }

  /**
   * The chart area inside the axes.
   */
  Rectangle getChartAreaBounds()
  {
    Rectangle rX = graphCalc.xAxisBounds;
    Rectangle rY = graphCalc.yAxisBounds;
    return new Rectangle(rY.x, rY.y, rX.width, rY.height);
  }

  Rectangle getGradientArea()
  {
    return (gradientColorsArea == CHART_AREA) ? getChartAreaBounds() : super.getGradientArea();
  }

  Rectangle getBackgroundImageArea()
  {
    return (backgroundImageArea == CHART_AREA) ? getChartAreaBounds() : super.getBackgroundImageArea();
  }

  public void update(Graphics gr)
  {
    paint(gr);
  }

  public synchronized void paint(Graphics gr)
  {
    if (series.size() == 0 || !graphCalc.checkAndSetValidGraphSets() || graphCalc.graphSets.size() == 0)
    {
      super.paint(gr);
      return;
    }
    int width = getSize().width;
    int height = getSize().height;
    if (oldWidth != width || oldHeight != height || drawImage == null)
    {
      drawImage = createImage(width, height);
      firstPaint = true;
    }
    if (firstPaint)
    {
      fetchValuesAndLabelsFromDatabase();
      prepareLayout();
      g = (!isOffScreenGraphEnabled) ? drawImage.getGraphics() : gr;
      graphCalc.initGraph();
      super.paint(g);
      if (backgroundImage != null)
      {
        paintBackgroundImage(g);
      }
      graphCalc.updateChart(g);
      graphCalc.paintSeriesTitlesOnChartArea(g);
      paintSideTitles(g);
      drawTitleAndLegend(g);
    }
    Graphics finalGraphics = (!isOffScreenGraphEnabled) ? getGraphicContext(g) : gr;
    paintNotes(finalGraphics);
    toolTip.paint(finalGraphics);
    if (!isOffScreenGraphEnabled)
    {
      gr.drawImage(imageCopy, 0, 0, null);
    }
    firstPaint = false;
    oldWidth = width;
    oldHeight = height;
    isChartVisible = true;
  }

  /**
   * Reloads the values and labels that come from SQL queries.
   */
  private void fetchValuesAndLabelsFromDatabase()
  {
    for (int counter = 0; counter < series.size(); counter++)
    {
      GraphSerie gs = (GraphSerie)series.elementAt(counter);
      if (gs.valuesQuery != null && gs.queryDirty)
      {
        try
        {
          gs.fetchValuesFromQuery(this);
          gs.queryDirty = false;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    if (labelsQuery != null && hasChangedLabels)
    {
      try
      {
        setCurrentLabels(fetchLabelsFromQuery());
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Sets what GraphCalc needs before the layout: date labels, regression lines,
   * legend entries and the values of the scales.
   */
  private void prepareLayout()
  {
    if (labelsQuery == null && startDate != null && hasChangedLabels && !isMonthLabelsEnabled)
    {
      originalDateLabels = graphCalc.getDateLabels();
      setCurrentLabels(originalDateLabels);
    }
    for (int counter = 0; counter < graphSets.size(); counter++)
    {
      GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
      graphSet.regressionLines = null;
      if (graphSet.series == null)
      {
        continue;
      }
      for (int count = 0; count < graphSet.series.size(); count++)
      {
        GraphSerie gs = (GraphSerie)graphSet.series.elementAt(count);
        if (gs.regressionLine != null && gs.regressionLine.isEnabled && gs.values != null)
        {
          if (graphSet.regressionLines == null)
          {
            graphSet.regressionLines = new Vector();
          }
          gs.regressionLine.values = gs.values;
          graphSet.regressionLines.addElement(gs.regressionLine);
        }
      }
    }
    legend.titles = new MultiLineText[series.size()];
    legend.colors = new Color[series.size()];
    for (int counter = 0; counter < series.size(); counter++)
    {
      GraphSerie gs = (GraphSerie)series.elementAt(counter);
      if (gs.isLegendEnabled && gs.titlePosition == GraphSerie.LEGEND && gs.title != null && !gs.title.trim().equals("") && !graphCalc.serieHasNullValues(gs))
      {
        legend.titles[counter] = new MultiLineText(gs.title);
        legend.colors[counter] = gs.color;
      }
    }
    legend.hasNotSerieWithLegend = graphCalc.hasNotSerieWithLegend();
    resetMaxAndMinScalesValues();
    graphCalc.fetchAllScalesValues();
  }

  private void paintSideTitles(Graphics g)
  {
    Rectangle r = getChartAreaBounds();
    int legendVerticalSpace = legend.hasNotSerieWithLegend ? 0 : legend.getVerticalSpace();
    bottomTitle.leftGap = r.x;
    bottomTitle.chartWidth = r.width;
    bottomTitle.bottomGap = getSize().height - bottomMargin - legendVerticalSpace;
    leftTitle.topGap = r.y;
    leftTitle.leftGap = leftMargin + (legend.hasNotSerieWithLegend ? 0 : legend.getLeftSpace());
    leftTitle.chartHeight = r.height;
    rightTitle.topGap = r.y;
    rightTitle.rightGap = rightMargin + (legend.hasNotSerieWithLegend ? 0 : legend.getRightSpace());
    rightTitle.chartHeight = r.height;
    bottomTitle.paint(g);
    leftTitle.paint(g);
    rightTitle.paint(g);
  }
}
