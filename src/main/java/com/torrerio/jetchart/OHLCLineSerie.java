package com.torrerio.jetchart;

/**
 * An OHLC serie drawn as a line joining its close values.
 */
public class OHLCLineSerie extends OHLCSerie
{
  int thickness = 1;
  int style = LineSerie.SOLID;
  int dashSize = 10;
  int dashSpace = 5;

  public OHLCLineSerie(double[][] values, String title)
  {
    super(values, title);
    type = LINE_OHLC;
  }

  public void setThickness(Integer thickness)
  {
    this.thickness = (thickness == null || thickness.intValue() < 1) ? 1 : thickness.intValue();
  }

  public void setStyle(int style)
  {
    this.style = (style == LineSerie.DASHED) ? LineSerie.DASHED : LineSerie.SOLID;
  }

  public void setDashSize(int dashSize)
  {
    this.dashSize = dashSize;
  }

  public void setDashSpace(int dashSpace)
  {
    this.dashSpace = dashSpace;
  }

  void draw()
  {
    DashedLine dash = null;
    if (style == LineSerie.DASHED)
    {
      dash = new DashedLine();
      dash.setColor(color);
      dash.setDashSize(dashSize);
      dash.setDashSpace(dashSpace);
    }
    int previous = -1;
    for (int counter = 0; counter < xPoints.length; counter++)
    {
      if (isHiddenPoint(counter))
      {
        continue;
      }
      if (previous != -1)
      {
        graphics.setColor(color);
        int x1 = xPoints[previous] + coordOffset;
        int y1 = yPoints[previous] - coordOffset;
        int x2 = xPoints[counter] + coordOffset;
        int y2 = yPoints[counter] - coordOffset;
        if (dash != null)
        {
          dash.paint(graphics, x1, y1, x2, y2);
        }
        else
        {
          graph.graphCalc.drawLine(graphics, x1, y1, x2, y2, thickness);
        }
      }
      previous = counter;
    }
    for (int counter = 0; counter < xPoints.length; counter++)
    {
      drawMarker(counter, xPoints[counter] - 2 + coordOffset, yPoints[counter] - 2 - coordOffset);
    }
  }
}
