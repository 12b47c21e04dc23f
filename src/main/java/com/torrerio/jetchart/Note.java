package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * A box of text lines drawn over a chart at a given position.
 */
public class Note
{
  /** Text alignment: left */
  public static final int LEFT = 0;
  /** Text alignment: center */
  public static final int CENTER = 1;
  /** Text alignment: right */
  public static final int RIGHT = 2;

  String[] text;
  int x;
  int y;
  Font font = new Font("SansSerif", Font.PLAIN, 10);
  Color foreground = Color.black;
  Color background = Color.white;
  Color borderColor = Color.black;
  Color shadowColor = Color.gray;
  boolean isOpaque = true;
  boolean isBorderEnabled = true;
  boolean isShadowEnabled;
  boolean isDraggingEnabled;
  int borderThickness = 1;
  int alignment = LEFT;
  /** The bounds calculated from the text, set on each paint */
  Rectangle bounds = new Rectangle();
  /** The bounds given by the user, used instead of the calculated ones when set */
  Rectangle customizedBounds;

  public Note(String[] text, int x, int y)
  {
    this.text = text;
    this.x = x;
    this.y = y;
  }

  public void setText(String[] text)
  {
    this.text = text;
  }

  public void setLocation(int x, int y)
  {
    this.x = x;
    this.y = y;
  }

  public void setFont(Font font)
  {
    this.font = font;
  }

  public void setForeground(Color foreground)
  {
    this.foreground = foreground;
  }

  public void setBackground(Color background)
  {
    this.background = background;
  }

  public void setOpacityEnabled(boolean isOpaque)
  {
    this.isOpaque = isOpaque;
  }

  public void setBorderEnabled(boolean isBorderEnabled)
  {
    this.isBorderEnabled = isBorderEnabled;
  }

  public void setBorderColor(Color borderColor)
  {
    this.borderColor = borderColor;
  }

  public void setBorderThickness(int borderThickness)
  {
    this.borderThickness = (borderThickness < 1) ? 1 : borderThickness;
  }

  public void setShadowEnabled(boolean isShadowEnabled)
  {
    this.isShadowEnabled = isShadowEnabled;
  }

  public void setShadowColor(Color shadowColor)
  {
    this.shadowColor = shadowColor;
  }

  public void setBounds(Rectangle customizedBounds)
  {
    this.customizedBounds = customizedBounds;
  }

  public void setAlignment(int alignment)
  {
    this.alignment = (alignment < LEFT || alignment > RIGHT) ? LEFT : alignment;
  }

  public void setDraggingEnabled(boolean isDraggingEnabled)
  {
    this.isDraggingEnabled = isDraggingEnabled;
  }

  boolean contains(int px, int py)
  {
    Rectangle r = (customizedBounds != null) ? customizedBounds : bounds;
    return r.contains(px, py);
  }

  /**
   * Calculates the bounds of the text box placed at (x, y).
   */
  void calculateBounds(FontMetrics fm)
  {
    int width = 0;
    int lines = (text == null) ? 0 : text.length;
    for (int counter = 0; counter < lines; counter++)
    {
      if (text[counter] != null)
      {
        width = Math.max(width, fm.stringWidth(text[counter]));
      }
    }
    bounds.x = x;
    bounds.y = y;
    bounds.width = width + 6 + 2 * borderThickness;
    bounds.height = lines * (fm.getMaxAscent() + fm.getMaxDescent()) + 4 + 2 * borderThickness;
  }

  void paint(Graphics g)
  {
    if (text == null)
    {
      return;
    }
    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
    calculateBounds(fm);
    Rectangle r = (customizedBounds != null) ? customizedBounds : bounds;
    if (isShadowEnabled)
    {
      g.setColor(shadowColor);
      g.fillRect(r.x + 3, r.y + 3, r.width, r.height);
    }
    if (isOpaque)
    {
      g.setColor(background);
      g.fillRect(r.x, r.y, r.width, r.height);
    }
    if (isBorderEnabled)
    {
      g.setColor(borderColor);
      for (int counter = 0; counter < borderThickness; counter++)
      {
        g.drawRect(r.x + counter, r.y + counter, r.width - 1 - 2 * counter, r.height - 1 - 2 * counter);
      }
    }
    g.setFont(font);
    g.setColor(foreground);
    int posY = r.y + borderThickness + 2 + fm.getMaxAscent();
    for (int counter = 0; counter < text.length; counter++)
    {
      String line = (text[counter] == null) ? "" : text[counter];
      int lineWidth = fm.stringWidth(line);
      int posX = r.x + borderThickness + 3;
      if (alignment == CENTER)
      {
        posX = r.x + (r.width - lineWidth) / 2;
      }
      else if (alignment == RIGHT)
      {
        posX = r.x + r.width - borderThickness - 3 - lineWidth;
      }
      g.drawString(line, posX, posY);
      posY += fm.getMaxAscent() + fm.getMaxDescent();
    }
  }
}
