package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The legend box of a chart: a colored square and a title for each entry, placed
 * on the left (0), below (1) or on the right (2) of the chart area.
 */
public class Legend
{
  /** Position: left of the chart area */
  public static final int LEFT = 0;
  /** Position: below the chart area */
  public static final int BOTTOM = 1;
  /** Position: right of the chart area */
  public static final int RIGHT = 2;
  /** Orientation: entries one below the other */
  public static final int VERTICAL = 0;
  /** Orientation: entries side by side, in rows */
  public static final int HORIZONTAL = 1;

  GenericGraph graph;
  Calc calc;
  int position = RIGHT;
  int orientation = VERTICAL;
  Font font = new Font("SansSerif", Font.PLAIN, 10);
  Color background = Color.white;
  Color foreground = Color.black;
  int hGap = 10;
  int vGap = 10;
  int columnGap = 10;
  int rowGap = 2;
  /** Maximum entries in a row when horizontal; 0 for as many as fit */
  int columnLayout;
  boolean isOpaque = true;
  boolean isAutoOrientationEnabled = true;
  boolean dimensionHasChanged = true;
  boolean hasNotSerieWithLegend = true;
  boolean isCentered;
  /** Entries: titles and colors; a null title has no entry */
  MultiLineText[] titles;
  Color[] colors;
  /** The colored squares of the entries, as last painted */
  Rectangle[] imageArea;
  Rectangle xAxisBounds;
  Rectangle yAxisBounds;
  private Rectangle bounds = new Rectangle();

  Legend(GenericGraph graph, Calc calc)
  {
    this.graph = graph;
    this.calc = calc;
  }

  public void setPosition(int position)
  {
    this.position = (position < LEFT || position > RIGHT) ? RIGHT : position;
    dimensionHasChanged = true;
    graph.firstPaint = true;
  }

  public int getPosition()
  {
    return position;
  }

  public void setFont(Font font)
  {
    this.font = font;
    dimensionHasChanged = true;
  }

  public void setOrientation(int orientation)
  {
    this.orientation = (orientation == HORIZONTAL) ? HORIZONTAL : VERTICAL;
    dimensionHasChanged = true;
  }

  public void setBackground(Color background)
  {
    this.background = background;
  }

  public void setForeground(Color foreground)
  {
    this.foreground = foreground;
  }

  public void setHGap(int hGap)
  {
    this.hGap = hGap;
  }

  public void setVGap(int vGap)
  {
    this.vGap = vGap;
  }

  public void setOpacityEnabled(boolean isOpaque)
  {
    this.isOpaque = isOpaque;
  }

  public void setAutoOrientationEnabled(boolean isAutoOrientationEnabled)
  {
    this.isAutoOrientationEnabled = isAutoOrientationEnabled;
  }

  public void setColumnGap(int columnGap)
  {
    this.columnGap = columnGap;
  }

  public void setRowGap(int rowGap)
  {
    this.rowGap = rowGap;
  }

  public void setColumnLayout(int columnLayout)
  {
    this.columnLayout = (columnLayout < 0) ? 0 : columnLayout;
  }

  /**
   * With auto orientation, a legend below the chart lays its entries in rows and
   * a legend beside it in a column.
   */
  void adjustOrientation()
  {
    if (isAutoOrientationEnabled)
    {
      orientation = (position == BOTTOM) ? HORIZONTAL : VERTICAL;
    }
  }

  public Rectangle getBounds()
  {
    return bounds;
  }

  boolean contains(Point p)
  {
    return bounds.contains(p);
  }

  private boolean hasEntries()
  {
    if (hasNotSerieWithLegend || titles == null)
    {
      return false;
    }
    for (int counter = 0; counter < titles.length; counter++)
    {
      if (titles[counter] != null)
      {
        return true;
      }
    }
    return false;
  }

  int getVerticalSpace()
  {
    return (position == BOTTOM && hasEntries()) ? layout(null, 0, 0).height + vGap : 0;
  }

  int getLeftSpace()
  {
    return (position == LEFT && hasEntries()) ? layout(null, 0, 0).width + hGap : 0;
  }

  int getRightSpace()
  {
    return (position == RIGHT && hasEntries()) ? layout(null, 0, 0).width + hGap : 0;
  }

  /**
   * Lays the entries out from (x, y) and paints them when g is not null.
   * @return the size of the legend box
   */
  private Dimension layout(Graphics g, int x, int y)
  {
    FontMetrics fm = graph.getFontMetrics(font);
    int lineHeight = fm.getMaxAscent() + fm.getMaxDescent();
    int square = Math.max(6, fm.getAscent() - 2);
    int padding = 4;
    int maxRowWidth = graph.getSize().width - graph.leftMargin - graph.rightMargin - 2 * padding;
    int posX = padding;
    int posY = padding;
    int rowHeight = 0;
    int inRow = 0;
    int width = 0;
    if (g != null)
    {
      imageArea = new Rectangle[titles.length];
    }
    for (int counter = 0; counter < titles.length; counter++)
    {
      MultiLineText title = titles[counter];
      if (title == null)
      {
        continue;
      }
      String[] lines = title.getLines();
      int textWidth = 0;
      for (int count = 0; count < lines.length; count++)
      {
        textWidth = Math.max(textWidth, fm.stringWidth(lines[count]));
      }
      int entryWidth = square + 4 + textWidth;
      int entryHeight = Math.max(square, lines.length * lineHeight);
      if (orientation == HORIZONTAL && inRow > 0
          && ((columnLayout > 0 && inRow >= columnLayout) || posX + columnGap + entryWidth > maxRowWidth))
      {
        posX = padding;
        posY += rowHeight + rowGap;
        rowHeight = 0;
        inRow = 0;
      }
      else if (orientation == HORIZONTAL && inRow > 0)
      {
        posX += columnGap;
      }
      else if (orientation == VERTICAL && counter > 0 && rowHeight > 0)
      {
        posY += rowHeight + rowGap;
        rowHeight = 0;
      }
      if (g != null)
      {
        Rectangle r = new Rectangle(x + posX, y + posY + (lineHeight - square) / 2, square, square);
        imageArea[counter] = r;
        g.setColor((colors != null && counter < colors.length && colors[counter] != null) ? colors[counter] : Color.lightGray);
        g.fillRect(r.x, r.y, r.width, r.height);
        g.setColor(Color.black);
        g.drawRect(r.x, r.y, r.width, r.height);
        g.setColor(foreground);
        g.setFont(font);
        for (int count = 0; count < lines.length; count++)
        {
          g.drawString(lines[count], x + posX + square + 4, y + posY + count * lineHeight + fm.getMaxAscent());
        }
      }
      width = Math.max(width, posX + entryWidth);
      rowHeight = Math.max(rowHeight, entryHeight);
      if (orientation == HORIZONTAL)
      {
        posX += entryWidth;
        inRow++;
      }
    }
    return new Dimension(width + padding, posY + rowHeight + padding);
  }

  void paint(Graphics g)
  {
    if (!hasEntries())
    {
      bounds = new Rectangle();
      return;
    }
    Dimension size = layout(null, 0, 0);
    int width = graph.getSize().width;
    int height = graph.getSize().height;
    int x;
    int y;
    if (position == BOTTOM)
    {
      x = (width - size.width) / 2;
      y = height - graph.bottomMargin - size.height;
    }
    else
    {
      x = (position == LEFT) ? graph.leftMargin : width - graph.rightMargin - size.width;
      if (!isCentered && yAxisBounds != null)
      {
        y = yAxisBounds.y + (yAxisBounds.height - size.height) / 2;
      }
      else
      {
        y = (height - size.height) / 2;
      }
    }
    bounds = new Rectangle(x, y, size.width, size.height);
    if (isOpaque)
    {
      g.setColor(background);
      g.fillRect(x, y, size.width, size.height);
      g.setColor(Color.black);
      g.drawRect(x, y, size.width, size.height);
    }
    layout(g, x, y);
    dimensionHasChanged = false;
  }
}
