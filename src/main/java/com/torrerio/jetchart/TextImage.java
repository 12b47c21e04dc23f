package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * Renders a text as an image turned by an angle (in radians), used for vertical labels.
 */
class TextImage
{
  GenericGraph graph;
  String text = "";

  TextImage(GenericGraph graph)
  {
    this.graph = graph;
  }

  void setText(String text)
  {
    this.text = (text == null) ? "" : text;
  }

  /**
   * @param isOpaque true to fill the image with the chart background, false for a transparent one
   * @param angle rotation in radians, clockwise
   */
  Image getTextAsImage(Font font, Color color, boolean isOpaque, double angle)
  {
    FontMetrics fm = graph.getFontMetrics(font);
    int width = Math.max(1, fm.stringWidth(text));
    int height = Math.max(1, fm.getMaxAscent() + fm.getMaxDescent());
    double sin = Math.abs(Math.sin(angle));
    double cos = Math.abs(Math.cos(angle));
    int imgWidth = Math.max(1, (int)Math.ceil(width * cos + height * sin));
    int imgHeight = Math.max(1, (int)Math.ceil(width * sin + height * cos));
    BufferedImage img = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = img.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    if (isOpaque)
    {
      Color background = graph.getBackground();
      g.setColor((background == null) ? Color.white : background);
      g.fillRect(0, 0, imgWidth, imgHeight);
    }
    AffineTransform at = new AffineTransform();
    at.translate(imgWidth / 2d, imgHeight / 2d);
    at.rotate(angle);
    at.translate(-width / 2d, -height / 2d);
    g.transform(at);
    g.setFont(font);
    g.setColor(color);
    g.drawString(text, 0, fm.getMaxAscent());
    g.dispose();
    return img;
  }
}
