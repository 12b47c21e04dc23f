package com.torrerio.jetchart;

import java.awt.Color;

/**
 * An OHLC serie drawn as candlesticks: a wick from the low to the high value and a
 * body between the open and the close value (rounded for ROUNDED_CANDLESTICK).
 */
public class CandleStickSerie extends OHLCStickSerie
{
  public CandleStickSerie(double[][] values, String title)
  {
    super(values, title);
    type = CANDLESTICK;
  }

  void draw()
  {
    for (int counter = 0; counter < valueCoordinates.length; counter++)
    {
      if (isHiddenPoint(counter))
      {
        continue;
      }
      int labelCoord = (!graph.isHorizontalGraphEnabled) ? xPoints[counter] : yPoints[counter];
      int[] v = valueCoordinates[counter];
      graphics.setColor(Color.black);
      drawValueLine(labelCoord, v[HIGH], v[LOW], 1);
      int low = Math.min(v[OPEN], v[CLOSE]);
      int length = Math.max(1, Math.abs(v[OPEN] - v[CLOSE]));
      int x;
      int y;
      int w;
      int h;
      if (!graph.isHorizontalGraphEnabled)
      {
        x = labelCoord - width / 2 + coordOffset;
        y = low - coordOffset;
        w = width;
        h = length;
      }
      else
      {
        x = low + coordOffset;
        y = labelCoord - width / 2 - coordOffset;
        w = length;
        h = width;
      }
      graphics.setColor(getStickColor(counter));
      if (type == ROUNDED_CANDLESTICK)
      {
        graphics.fillRoundRect(x, y, w, h, width / 2, width / 2);
        graphics.setColor(Color.black);
        graphics.drawRoundRect(x, y, w, h, width / 2, width / 2);
      }
      else
      {
        graphics.fillRect(x, y, w, h);
        graphics.setColor(Color.black);
        graphics.drawRect(x, y, w, h);
      }
    }
  }
}
