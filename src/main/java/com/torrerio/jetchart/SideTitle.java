package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A title drawn beside the chart area (left, right or below it).
 */
public abstract class SideTitle
{
  GenericGraph graph;
  String text;
  Font font = new Font("SansSerif", Font.BOLD, 10);
  Color foreground = Color.black;
  boolean isOpaque;
  /** Room between the title and the chart area */
  int gap = 5;

  SideTitle(GenericGraph graph)
  {
    this.graph = graph;
  }

  public void setText(String text)
  {
    this.text = text;
    graph.firstPaint = true;
  }

  public void setForeground(Color foreground)
  {
    this.foreground = foreground;
  }

  public void setFont(Font font)
  {
    this.font = font;
    graph.firstPaint = true;
  }

  public void setOpacityEnabled(boolean isOpaque)
  {
    this.isOpaque = isOpaque;
  }

  public void setGap(int gap)
  {
    this.gap = gap;
    graph.firstPaint = true;
  }

  /**
   * Draws the text with its left end at (x, baseline y), turned by quarter turns
   * clockwise around that point (0: none, 1: downwards, 3: upwards).
   */
  void drawText(Graphics g, int x, int y, int quarterTurns)
  {
    FontMetrics fm = graph.getFontMetrics(font);
    int width = fm.stringWidth(text);
    int height = fm.getMaxAscent() + fm.getMaxDescent();
    Graphics2D g2 = (Graphics2D)g.create();
    g2.translate(x, y);
    g2.rotate(quarterTurns * Math.PI / 2);
    if (isOpaque)
    {
      Color background = graph.getBackground();
      g2.setColor((background == null) ? Color.white : background);
      g2.fillRect(0, -fm.getMaxAscent(), width, height);
    }
    g2.setFont(font);
    g2.setColor(foreground);
    g2.drawString(text, 0, 0);
    g2.dispose();
  }

  abstract void paint(Graphics g);
}
