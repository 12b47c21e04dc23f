package com.torrerio.jetchart;

import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The title on the right of the chart area, read downwards.
 */
public class RightTitle extends SideTitle
{
  /** Top of the chart area */
  int topGap;
  /** Room between the right side of the chart and the title */
  int rightGap;
  /** Height of the chart area */
  int chartHeight;

  RightTitle(GenericGraph graph)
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
    int posY = topGap + (chartHeight - fm.stringWidth(text)) / 2;
    drawText(g, graph.getSize().width - rightGap - fm.getMaxAscent(), posY, 1);
  }
}
