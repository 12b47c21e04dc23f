package com.torrerio.jetchart;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A serie of high, low, open and close values (in that order in each row of its
 * multiple values), one row per label.
 */
public abstract class OHLCSerie extends GraphSerie
{
  static final int HIGH = 0;
  static final int LOW = 1;
  static final int OPEN = 2;
  static final int CLOSE = 3;

  /** The coordinates of the high, low, open and close values of each row */
  int[][] valueCoordinates;

  OHLCSerie(double[][] values, String title)
  {
    super(values, title);
    isSerieWithMultipleValues = true;
    supportCoordinatesStatus = true;
  }

  /**
   * Sets the serie type: BAR_OHLC, BAR_HLC, LINE_OHLC, LINE_HLC, CANDLESTICK or ROUNDED_CANDLESTICK.
   */
  public void setType(int type)
  {
    if (type >= BAR_OHLC && type <= ROUNDED_CANDLESTICK)
    {
      this.type = type;
    }
  }

  /**
   * Sets the captions of the high, low, open and close values in the tooltips.
   */
  public void setToolTipText(String[] ohlcToolTipText)
  {
    if (ohlcToolTipText != null && ohlcToolTipText.length == 4)
    {
      this.ohlcToolTipText = ohlcToolTipText;
    }
  }

  boolean isHiddenPoint(int index)
  {
    return super.isHiddenPoint(index);
  }

  void update(Graphics g)
  {
    graphics = g;
    GraphCalc calc = graph.graphCalc;
    int[] labelsCoordinates = calc.getLabelsCoordinates();
    Rectangle rX = calc.xAxisBounds;
    Rectangle rY = calc.yAxisBounds;
    int depth = graph.is3DEnabled ? ((!graph.isHorizontalGraphEnabled) ? graph.vDepth : graph.hDepth) : 0;
    coordOffset = depth * getDepthMultiplier();
    int count = Math.min(multipleValues.length, labelsCoordinates.length);
    valueCoordinates = new int[count][4];
    xPoints = new int[count];
    yPoints = new int[count];
    toolTipArea = new Rectangle[count];
    for (int counter = 0; counter < count; counter++)
    {
      for (int c = 0; c < 4; c++)
      {
        if (!graph.isHorizontalGraphEnabled)
        {
          valueCoordinates[counter][c] = calc.calcCoordPosition(0, rY.y + rY.height * scale.startPoint,
            rY.y + rY.height * scale.endPoint, multipleValues[counter][c], scale);
        }
        else
        {
          valueCoordinates[counter][c] = calc.calcCoordPosition(1, rX.x, rX.x + rX.width, multipleValues[counter][c], scale);
        }
      }
      if (!graph.isHorizontalGraphEnabled)
      {
        xPoints[counter] = labelsCoordinates[counter];
        yPoints[counter] = valueCoordinates[counter][CLOSE];
        toolTipArea[counter] = new Rectangle(xPoints[counter] - 3 + coordOffset, valueCoordinates[counter][HIGH] - coordOffset,
          7, Math.max(1, valueCoordinates[counter][LOW] - valueCoordinates[counter][HIGH]));
      }
      else
      {
        yPoints[counter] = labelsCoordinates[counter];
        xPoints[counter] = valueCoordinates[counter][CLOSE];
        toolTipArea[counter] = new Rectangle(valueCoordinates[counter][LOW] + coordOffset, yPoints[counter] - 3 - coordOffset,
          Math.max(1, valueCoordinates[counter][HIGH] - valueCoordinates[counter][LOW]), 7);
      }
    }
    paint(g);
  }

  /**
   * Draws a line along the value axis at the label coordinate, from one value coordinate to another.
   */
  void drawValueLine(int labelCoord, int from, int to, int thickness)
  {
    for (int counter = 0; counter < thickness; counter++)
    {
      int shift = counter - thickness / 2;
      if (!graph.isHorizontalGraphEnabled)
      {
        graphics.drawLine(labelCoord + shift + coordOffset, from - coordOffset, labelCoord + shift + coordOffset, to - coordOffset);
      }
      else
      {
        graphics.drawLine(from + coordOffset, labelCoord + shift - coordOffset, to + coordOffset, labelCoord + shift - coordOffset);
      }
    }
  }

  /**
   * Draws a dash across the label axis at a value coordinate, from the label coordinate plus start to plus end.
   */
  void drawLabelLine(int labelCoord, int valueCoord, int start, int end, int thickness)
  {
    for (int counter = 0; counter < thickness; counter++)
    {
      int shift = counter - thickness / 2;
      if (!graph.isHorizontalGraphEnabled)
      {
        graphics.drawLine(labelCoord + start + coordOffset, valueCoord + shift - coordOffset, labelCoord + end + coordOffset, valueCoord + shift - coordOffset);
      }
      else
      {
        graphics.drawLine(valueCoord + shift + coordOffset, labelCoord + start - coordOffset, valueCoord + shift + coordOffset, labelCoord + end - coordOffset);
      }
    }
  }
}
