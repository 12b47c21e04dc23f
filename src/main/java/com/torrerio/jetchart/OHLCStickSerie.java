package com.torrerio.jetchart;

import java.awt.Color;

/**
 * An OHLC serie drawn with a stick per row, colored bullish when the close is
 * not below the open and bearish otherwise.
 */
public abstract class OHLCStickSerie extends OHLCSerie
{
  int width = 8;
  Color bearishColor = Color.red;
  Color bullishColor = new Color(0, 160, 0);

  OHLCStickSerie(double[][] values, String title)
  {
    super(values, title);
  }

  public void setWidth(Integer width)
  {
    this.width = (width == null || width.intValue() < 1) ? 8 : width.intValue();
  }

  public void setBearishColor(Color bearishColor)
  {
    this.bearishColor = bearishColor;
  }

  public void setBullishColor(Color bullishColor)
  {
    this.bullishColor = bullishColor;
  }

  Color getStickColor(int index)
  {
    return (multipleValues[index][CLOSE] >= multipleValues[index][OPEN]) ? bullishColor : bearishColor;
  }
}
