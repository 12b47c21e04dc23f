package com.torrerio.jetchart;

import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The title on the left of the chart area, read upwards.
 */
public class LeftTitle extends SideTitle
{
  /** Top of the chart area */
  int topGap;
  /** Left end of the room of the title */
  int leftGap;
  /** Height of the chart area */
  int chartHeight;

  LeftTitle(GenericGraph graph)
  {
    super(graph);
  }

  void paint(Graphics g)
  {
    if (text == null)
    {
      return;
    }
    FontMetrics fm = graph.getFontMetrics(font);
    int posY = topGap + (chartHeight + fm.stringWidth(text)) / 2;
    drawText(g, leftGap + fm.getMaxAscent(), posY, 3);
  }
}
