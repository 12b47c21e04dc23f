package com.torrerio.jetchart;

import java.awt.Graphics;
import java.awt.Insets;

/**
 * Base of the chart calculators: a <CODE>ChartComponent</CODE> whose insets are the
 * chart insets (the room left around the chart area) and whose height is the
 * height of the chart title.
 */
abstract class Calc extends ChartComponent
{
  Insets chartInsets;

  Calc(GenericGraph g)
  {
    super(g);
    chartInsets = insets;
  }

  int getTitleHeight()
  {
    return getHeight();
  }

  abstract void updateChart(Graphics g);

  void draw(Graphics g)
  {
    updateChart(g);
  }
}
