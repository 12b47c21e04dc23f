package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Draws a straight line as a run of dashes.
 */
class DashedLine
{
  Color color = Color.black;
  int dashSize = 10;
  int dashSpace = 5;

  void setColor(Color color)
  {
    this.color = color;
  }

  void setDashSize(int dashSize)
  {
    this.dashSize = (dashSize <= 0) ? 10 : dashSize;
  }

  void setDashSpace(int dashSpace)
  {
    this.dashSpace = (dashSpace <= 0) ? 5 : dashSpace;
  }

  void paint(Graphics g, int x1, int y1, int x2, int y2)
  {
    g.setColor(color);
    double length = Math.sqrt((double)(x2 - x1) * (x2 - x1) + (double)(y2 - y1) * (y2 - y1));
    if (length == 0)
    {
      g.drawLine(x1, y1, x2, y2);
      return;
    }
    double dx = (x2 - x1) / length;
    double dy = (y2 - y1) / length;
    for (double pos = 0; pos < length; pos += dashSize + dashSpace)
    {
      double end = Math.min(pos + dashSize, length);
      g.drawLine((int)Math.round(x1 + dx * pos), (int)Math.round(y1 + dy * pos),
                 (int)Math.round(x1 + dx * end), (int)Math.round(y1 + dy * end));
    }
  }
}
