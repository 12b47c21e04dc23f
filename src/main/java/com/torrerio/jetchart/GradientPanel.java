package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Locale;

/**
 * The AWT panel every chart is drawn on. Its paint fills the background with the
 * background color or, when set, a two color gradient. Off-screen images are
 * created as <CODE>BufferedImage</CODE>s when the panel has no screen peer
 * (headless drawing).
 */
public class GradientPanel extends Panel
{
  /** Gradient from left to right */
  public static final int HORIZONTAL = 0;
  /** Gradient from top to bottom */
  public static final int VERTICAL = 1;
  /** Gradient from the top left to the bottom right corner */
  public static final int DIAGONAL = 2;

  Color firstGradientColor;
  Color secondGradientColor;
  int gradientOrientation = VERTICAL;

  public void setGradientColors(Color firstGradientColor, Color secondGradientColor)
  {
    this.firstGradientColor = firstGradientColor;
    this.secondGradientColor = secondGradientColor;
    repaint();
  }

  public void setGradientOrientation(int gradientOrientation)
  {
    this.gradientOrientation = gradientOrientation;
    repaint();
  }

  /**
   * The area the gradient covers; the whole panel by default.
   */
  Rectangle getGradientArea()
  {
    return new Rectangle(0, 0, getSize().width, getSize().height);
  }

  public void paint(Graphics g)
  {
    int width = getSize().width;
    int height = getSize().height;
    Color background = getBackground();
    g.setColor((background == null) ? Color.white : background);
    g.fillRect(0, 0, width, height);
    if (firstGradientColor == null || secondGradientColor == null)
    {
      return;
    }
    Rectangle r = getGradientArea();
    int x2 = (gradientOrientation == VERTICAL) ? r.x : r.x + r.width;
    int y2 = (gradientOrientation == HORIZONTAL) ? r.y : r.y + r.height;
    if (g instanceof Graphics2D)
    {
      Graphics2D g2 = (Graphics2D)g;
      g2.setPaint(new GradientPaint(r.x, r.y, firstGradientColor, x2, y2, secondGradientColor));
      g2.fillRect(r.x, r.y, r.width, r.height);
    }
    else
    {
      g.setColor(firstGradientColor);
      g.fillRect(r.x, r.y, r.width, r.height);
    }
  }

  public void update(Graphics g)
  {
    paint(g);
  }

  /**
   * The locale set on the chart, else the parent's, else the default one (a chart
   * drawn off-screen has no parent).
   */
  public Locale getLocale()
  {
    try
    {
      return super.getLocale();
    }
    catch (IllegalComponentStateException e)
    {
      return Locale.getDefault();
    }
  }

  public Image createImage(int width, int height)
  {
    Image img = super.createImage(width, height);
    if (img == null && width > 0 && height > 0)
    {
      img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }
    return img;
  }
}
