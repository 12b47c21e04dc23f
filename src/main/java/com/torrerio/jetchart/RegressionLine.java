package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

/**
 * The least squares line of the values of a serie, drawn across the chart area.
 */
public class RegressionLine
{
  /** Line style: solid */
  public static final int SOLID = 0;
  /** Line style: dashed */
  public static final int DASHED = 1;

  AbstractSerie serie;
  boolean isEnabled;
  Color color = Color.black;
  int thickness = 1;
  boolean isAutoInterceptEnabled = true;
  double interceptValue;
  int style = SOLID;
  int dashSize = 10;
  int dashSpace = 5;
  /** The values the line fits, taken from the serie when the chart is laid out */
  double[] values;
  /** The line's values at the first and at the last index */
  double firstValue;
  double lastValue;
  Point startPoint = new Point();
  Point endPoint = new Point();

  RegressionLine(AbstractSerie serie)
  {
    this.serie = serie;
  }

  public void setEnabled(boolean isEnabled)
  {
    this.isEnabled = isEnabled;
  }

  public void setColor(Color color)
  {
    this.color = color;
  }

  public void setThickness(int thickness)
  {
    this.thickness = (thickness < 1) ? 1 : thickness;
  }

  public void setAutoInterceptEnabled(boolean isAutoInterceptEnabled)
  {
    this.isAutoInterceptEnabled = isAutoInterceptEnabled;
  }

  public void setInterceptValue(double interceptValue)
  {
    this.interceptValue = interceptValue;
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
   * Fits y = a + b.x over the indexes x of the values (least squares; with a
   * fixed intercept a only the slope is fitted) and keeps the line's first and last values.
   */
  void calculateExtremitiesValues()
  {
    int n = values.length;
    double sumX = 0, sumY = 0, sumXY = 0, sumXX = 0;
    for (int counter = 0; counter < n; counter++)
    {
      sumX += counter;
      sumY += values[counter];
      sumXY += counter * values[counter];
      sumXX += (double)counter * counter;
    }
    double a;
    double b;
    if (isAutoInterceptEnabled)
    {
      double divisor = n * sumXX - sumX * sumX;
      b = (divisor == 0) ? 0 : (n * sumXY - sumX * sumY) / divisor;
      a = (sumY - b * sumX) / n;
    }
    else
    {
      a = interceptValue;
      b = (sumXX == 0) ? 0 : (sumXY - a * sumX) / sumXX;
    }
    firstValue = a;
    lastValue = a + b * (n - 1);
  }

  void paint(Graphics g)
  {
    if (!isEnabled || values == null || values.length == 0)
    {
      return;
    }
    g.setColor(color);
    if (style == DASHED)
    {
      DashedLine dash = new DashedLine();
      dash.setColor(color);
      dash.setDashSize(dashSize);
      dash.setDashSpace(dashSpace);
      for (int counter = 0; counter < thickness; counter++)
      {
        dash.paint(g, startPoint.x, startPoint.y + counter, endPoint.x, endPoint.y + counter);
      }
    }
    else
    {
      for (int counter = 0; counter < thickness; counter++)
      {
        g.drawLine(startPoint.x, startPoint.y + counter, endPoint.x, endPoint.y + counter);
      }
    }
  }
}
