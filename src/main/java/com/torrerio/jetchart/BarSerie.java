package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * A serie drawn as a bar for each value, side by side with the other bar series;
 * in 3D a box.
 */
public class BarSerie extends GraphSerie
{
  /** Mark legend position: above (or right of) the bar */
  public static final int OUTSIDE = 0;
  /** Mark legend position: inside the bar, at its top */
  public static final int INSIDE = 1;

  int markLegendPosition = OUTSIDE;
  boolean isMarkLegendRoomCheckEnabled;
  boolean isBorderEnabled = true;

  public BarSerie()
  {
    type = BAR;
    supportCoordinatesStatus = true;
  }

  public BarSerie(double[] values)
  {
    super(values);
    type = BAR;
    supportCoordinatesStatus = true;
  }

  public BarSerie(double[] values, String title)
  {
    super(values, title);
    type = BAR;
    supportCoordinatesStatus = true;
  }

  public void setWidth(int barWidth)
  {
    this.barWidth = (barWidth < 1) ? 1 : barWidth;
    if (graph != null)
    {
      graph.firstPaint = true;
    }
  }

  public void setMarkLegendPosition(int markLegendPosition)
  {
    this.markLegendPosition = (markLegendPosition == INSIDE) ? INSIDE : OUTSIDE;
  }

  public void setMarkLegendRoomCheckEnabled(boolean isMarkLegendRoomCheckEnabled)
  {
    this.isMarkLegendRoomCheckEnabled = isMarkLegendRoomCheckEnabled;
  }

  /**
   * One color per bar, repeated when there are more bars than colors.
   */
  public void setColors(Color[] barColors)
  {
    this.barColors = barColors;
  }

  public void setBorderEnabled(boolean isBorderEnabled)
  {
    this.isBorderEnabled = isBorderEnabled;
  }

  Rectangle[] calculateBounds()
  {
    return graph.graphCalc.getBarSerieBounds(this);
  }

  /**
   * Calculates the bars; GraphCalc then paints them label by label through setBarIndex.
   */
  void draw()
  {
    rect = calculateBounds();
    toolTipArea = new Rectangle[rect.length];
    for (int counter = 0; counter < rect.length; counter++)
    {
      Rectangle r = new Rectangle(rect[counter]);
      r.x += coordOffset;
      r.y -= coordOffset;
      toolTipArea[counter] = r;
    }
  }

  void setBarIndex(java.awt.Graphics g, int labelIndex)
  {
    if (rect == null || labelIndex >= rect.length || isHiddenPoint(labelIndex))
    {
      return;
    }
    graphics = g;
    Rectangle r = new Rectangle(rect[labelIndex]);
    r.x += coordOffset;
    r.y -= coordOffset;
    Color barColor = (barColors != null && barColors.length != 0) ? barColors[labelIndex % barColors.length] : color;
    if (graph.is3DEnabled)
    {
      int depth = (!graph.isHorizontalGraphEnabled) ? graph.vDepth : graph.hDepth;
      int[] topX = {r.x, r.x + depth, r.x + r.width + depth, r.x + r.width};
      int[] topY = {r.y, r.y - depth, r.y - depth, r.y};
      int[] sideX = {r.x + r.width, r.x + r.width + depth, r.x + r.width + depth, r.x + r.width};
      int[] sideY = {r.y, r.y - depth, r.y + r.height - depth, r.y + r.height};
      g.setColor(barColor.brighter());
      g.fillPolygon(topX, topY, 4);
      g.setColor(barColor.darker());
      g.fillPolygon(sideX, sideY, 4);
      if (isBorderEnabled)
      {
        g.setColor(Color.black);
        g.drawPolygon(topX, topY, 4);
        g.drawPolygon(sideX, sideY, 4);
      }
    }
    g.setColor(barColor);
    g.fillRect(r.x, r.y, r.width, r.height);
    if (isBorderEnabled)
    {
      g.setColor(Color.black);
      g.drawRect(r.x, r.y, r.width, r.height);
    }
    if (isHighlightEnabled && showHighlight && highlightIndex == labelIndex)
    {
      g.setColor(highlightColor);
      g.drawRect(r.x - 1, r.y - 1, r.width + 2, r.height + 2);
    }
    if (isMarkLegendEnabled)
    {
      drawMarkLegend(r, labelIndex);
    }
  }

  /**
   * Writes the value of the bar above it (or inside its top).
   */
  void drawMarkLegend(Rectangle r, int index)
  {
    NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
    if (valueFormat != null && valueFormat.length() != 0 && nf instanceof DecimalFormat)
    {
      ((DecimalFormat)nf).applyPattern(valueFormat);
    }
    String text = (valueFormat != null && valueFormat.length() != 0) ? nf.format(values[index]) : Double.toString(values[index]);
    FontMetrics fm = graph.getFontMetrics(font);
    int width = fm.stringWidth(text);
    int height = fm.getMaxAscent() + fm.getMaxDescent();
    if (isMarkLegendRoomCheckEnabled && markLegendPosition == INSIDE && (graph.isHorizontalGraphEnabled ? r.width : r.height) < height)
    {
      return;
    }
    int x;
    int y;
    if (!graph.isHorizontalGraphEnabled)
    {
      x = r.x + (r.width - width) / 2;
      boolean negative = values[index] < 0;
      if (markLegendPosition == INSIDE)
      {
        y = negative ? r.y + r.height - 2 - fm.getMaxDescent() : r.y + 2 + fm.getMaxAscent();
      }
      else
      {
        y = negative ? r.y + r.height + 2 + fm.getMaxAscent() : r.y - 4 - fm.getMaxDescent();
      }
    }
    else
    {
      y = r.y + (r.height + fm.getMaxAscent() - fm.getMaxDescent()) / 2;
      x = (markLegendPosition == INSIDE) ? r.x + r.width - width - 2 : r.x + r.width + 4;
    }
    graphics.setFont(font);
    if (isMarkLegendOpaque)
    {
      graphics.setColor(markLegendBackground);
      graphics.fillRect(x - 2, y - fm.getMaxAscent() - 1, width + 4, height + 2);
    }
    graphics.setColor(markLegendForeground);
    graphics.drawString(text, x, y);
  }
}
