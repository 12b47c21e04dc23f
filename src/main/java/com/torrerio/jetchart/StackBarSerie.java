package com.torrerio.jetchart;

import java.awt.Rectangle;

/**
 * A bar serie whose bars are stacked on the bars of the other stacked bar series
 * of its graph set.
 */
public class StackBarSerie extends BarSerie
{
  public StackBarSerie()
  {
    type = STACKED_BAR;
  }

  public StackBarSerie(double[] values)
  {
    super(values);
    type = STACKED_BAR;
  }

  public StackBarSerie(double[] values, String title)
  {
    super(values, title);
    type = STACKED_BAR;
  }

  /**
   * Sets the width of every stacked bar.
   */
  public static void setStackBarWidth(Integer width)
  {
    stackBarWidth = (width == null || width.intValue() < 1) ? 10 : width.intValue();
  }

  Rectangle[] calculateBounds()
  {
    return graph.graphCalc.getStackBarSerieBounds(this);
  }
}
