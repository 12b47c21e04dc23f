package com.torrerio.jetchart;

import java.awt.Color;

/**
 * A serie drawn as a line joining its values, with a mark on each value; in 3D a ribbon.
 */
public class LineSerie extends GraphSerie
{
  /** Line style: solid */
  public static final int SOLID = 0;
  /** Line style: dashed */
  public static final int DASHED = 1;

  int thickness = 1;
  int style = SOLID;
  int dashSize = 10;
  int dashSpace = 5;
  /** false to break the line at the hidden points instead of joining around them */
  boolean isConnectingAllLines = true;

  public LineSerie()
  {
    init();
  }

  public LineSerie(double[] values)
  {
    super(values);
    init();
  }

  public LineSerie(double[] values, String title)
  {
    super(values, title);
    init();
  }

  private void init()
  {
    type = LINE;
    supportCoordinatesStatus = true;
  }

  public void setThickness(int thickness)
  {
    this.thickness = (thickness < 1) ? 1 : thickness;
  }

  public void setStyle(int style)
  {
    this.style = (style == DASHED) ? DASHED : SOLID;
  }

  public void setDashSize(int dashSize)
  {
    this.dashSize = dashSize;
  }

  public void setDashSpace(int dashSpace)
  {
    this.dashSpace = dashSpace;
  }

  /**
   * Hides the points whose status is 0; the line joins around them when
   * <CODE>isConnectingAllLines</CODE> is true, else it breaks there.
   */
  public void setCoordinatesStatus(int[] coordinatesStatus, boolean isConnectingAllLines)
  {
    setCoordinatesStatus(coordinatesStatus);
    this.isConnectingAllLines = isConnectingAllLines;
  }

  void draw()
  {
    int previous = -1;
    for (int counter = 0; counter < xPoints.length; counter++)
    {
      if (isHiddenPoint(counter))
      {
        if (!isConnectingAllLines)
        {
          previous = -1;
        }
        continue;
      }
      if (previous != -1)
      {
        drawSegment(previous, counter);
      }
      previous = counter;
    }
    drawMarks();
  }

  void drawMarks()
  {
    for (int counter = 0; counter < xPoints.length; counter++)
    {
      drawMarker(counter, xPoints[counter] - 2 + coordOffset, yPoints[counter] - 2 - coordOffset);
    }
  }

  void drawSegment(int from, int to)
  {
    int x1 = xPoints[from] + coordOffset;
    int y1 = yPoints[from] - coordOffset;
    int x2 = xPoints[to] + coordOffset;
    int y2 = yPoints[to] - coordOffset;
    if (graph.is3DEnabled)
    {
      int depth = (!graph.isHorizontalGraphEnabled) ? graph.vDepth : graph.hDepth;
      int[] px = {x1, x2, x2 + depth, x1 + depth};
      int[] py = {y1, y2, y2 - depth, y1 - depth};
      graphics.setColor(color);
      graphics.fillPolygon(px, py, 4);
      graphics.setColor(color.darker());
      graphics.drawPolygon(px, py, 4);
      return;
    }
    graphics.setColor(color);
    if (style == DASHED)
    {
      DashedLine dash = new DashedLine();
      dash.setColor(color);
      dash.setDashSize(dashSize);
      dash.setDashSpace(dashSpace);
      for (int counter = 0; counter < thickness; counter++)
      {
        dash.paint(graphics, x1, y1 + counter - thickness / 2, x2, y2 + counter - thickness / 2);
      }
    }
    else
    {
      graph.graphCalc.drawLine(graphics, x1, y1, x2, y2, thickness);
    }
  }
}
