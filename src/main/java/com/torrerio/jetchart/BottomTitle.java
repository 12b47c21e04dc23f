package com.torrerio.jetchart;

import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The title below the chart area.
 */
public class BottomTitle extends SideTitle
{
  /** Left side of the chart area */
  int leftGap;
  /** Width of the chart area */
  int chartWidth;
  /** Bottom of the room of the title */
  int bottomGap;

  BottomTitle(GenericGraph graph)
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
    int posX = leftGap + (chartWidth - fm.stringWidth(text)) / 2;
    drawText(g, posX, bottomGap - fm.getMaxDescent(), 0);
  }
}
