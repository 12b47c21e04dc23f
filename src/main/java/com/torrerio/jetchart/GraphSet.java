package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * A group of series of a <CODE>Graph</CODE> sharing one scale, with its own grid,
 * axes, series base, wall, target lines and target zones. The first graph set of
 * a graph holds every serie not added to another one.
 */
public class GraphSet
{
  Graph graph;
  /** The series of this graph set, null while there is none */
  Vector series;
  /** The series in painting order */
  Vector graphObservers = new Vector();
  Scale scale = new Scale();
  SeriesBase seriesBase = new SeriesBase();
  Grid grid = new Grid();
  GridCrossedLines gridCrossedLines = new GridCrossedLines(this);
  XAxis xAxis = new XAxis();
  YAxis yAxis = new YAxis();
  YAxis rYAxis = new YAxis();
  Wall wall = new Wall(this);
  ScrollingBar scrollingBar = new ScrollingBar();
  Vector targetLines;
  Vector targetZones;
  Vector regressionLines;
  boolean isLabelsEnabled = true;
  boolean isLabelsMarksEnabled = true;
  Color labelsColor = Color.black;
  Color labelsMarksColor = Color.black;
  Image[] labelsAsImages;
  int[] stackBarLeftCoordinates;
  boolean firstStackedBar = true;
  boolean addStackedBarWidth = true;
  /** The part of the chart area this graph set uses */
  Rectangle area = new Rectangle();
  boolean hasScaleOnTheRightSide;
  boolean hasScaleOnTheLeftSide;

  public GraphSet()
  {
    scale.graphSet = this;
    grid.scale = scale;
    rYAxis.mirrored = true;
    seriesBase.graphSet = this;
    xAxis.graphSet = this;
    yAxis.graphSet = this;
    rYAxis.graphSet = this;
  }

  void setGraph(Graph graph)
  {
    this.graph = graph;
    grid.setGraph(graph);
    gridCrossedLines.setGraph(graph);
  }

  /**
   * Moves a serie to this graph set (out of the one holding it).
   */
  public void addSerie(GraphSerie gs)
  {
    if (graph != null)
    {
      for (int counter = 0; counter < graph.graphSets.size(); counter++)
      {
        ((GraphSet)graph.graphSets.elementAt(counter)).removeSerie(gs);
      }
    }
    if (series == null)
    {
      series = new Vector();
    }
    series.addElement(gs);
    graphObservers.addElement(gs);
    gs.scale = scale;
    if (graph != null)
    {
      graph.firstPaint = true;
      graph.resetMaxAndMinScalesValues();
    }
  }

  void removeSerie(GraphSerie gs)
  {
    if (series != null && series.removeElement(gs))
    {
      graphObservers.removeElement(gs);
      if (series.size() == 0)
      {
        series = null;
      }
    }
  }

  int getSerieIndex(GraphSerie gs)
  {
    return (series == null) ? -1 : series.indexOf(gs);
  }

  public void addTargetLine(TargetLine tl)
  {
    if (targetLines == null)
    {
      targetLines = new Vector();
    }
    targetLines.addElement(tl);
    tl.graphSet = this;
  }

  public void addTargetZone(TargetZone tz)
  {
    if (targetZones == null)
    {
      targetZones = new Vector();
    }
    targetZones.addElement(tz);
    tz.graphSet = this;
  }

  public void setLabelsEnabled(boolean isLabelsEnabled)
  {
    this.isLabelsEnabled = isLabelsEnabled;
  }

  public void setLabelsMarksEnabled(boolean isLabelsMarksEnabled)
  {
    this.isLabelsMarksEnabled = isLabelsMarksEnabled;
  }

  public void setLabelsColor(Color labelsColor)
  {
    this.labelsColor = labelsColor;
  }

  public void setLabelsMarksColor(Color labelsMarksColor)
  {
    this.labelsMarksColor = labelsMarksColor;
  }

  public Grid getGrid()
  {
    return grid;
  }

  public GridCrossedLines getGridCrossedLines()
  {
    return gridCrossedLines;
  }

  public SeriesBase getSeriesBase()
  {
    return seriesBase;
  }

  public Scale getScale()
  {
    return scale;
  }

  public ScrollingBar getScrollingBar()
  {
    return scrollingBar;
  }

  public Wall getWall()
  {
    return wall;
  }

  public XAxis getXAxis()
  {
    return xAxis;
  }

  public YAxis getYAxis()
  {
    return yAxis;
  }

  public YAxis getRYAxis()
  {
    return rYAxis;
  }
}
