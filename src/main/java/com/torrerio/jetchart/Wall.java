package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The colored wall behind the chart area, or behind the area of one graph set.
 */
public class Wall
{
  Graph graph;
  GraphSet graphSet;
  boolean isEnabled;
  Color color = new Color(235, 235, 235);
  boolean isShadowEnabled;
  Color shadowColor = Color.gray;

  Wall(Graph graph)
  {
    this.graph = graph;
  }

  Wall(GraphSet graphSet)
  {
    this.graphSet = graphSet;
  }

  public void setEnabled(boolean isEnabled)
  {
    this.isEnabled = isEnabled;
  }

  public void setColor(Color color)
  {
    this.color = color;
  }

  public void setShadowEnabled(boolean isShadowEnabled)
  {
    this.isShadowEnabled = isShadowEnabled;
  }

  public void setShadowColor(Color shadowColor)
  {
    this.shadowColor = shadowColor;
  }

  void paint(Graphics g)
  {
    Graph gr = (graphSet != null) ? graphSet.graph : graph;
    GraphCalc calc = gr.graphCalc;
    Rectangle r;
    if (graphSet != null)
    {
      r = new Rectangle(graphSet.area);
    }
    else
    {
      r = new Rectangle(calc.yAxisBounds.x, calc.yAxisBounds.y, calc.xAxisBounds.width, calc.yAxisBounds.height);
    }
    if (gr.is3DEnabled)
    {
      int depth = ((!gr.isHorizontalGraphEnabled) ? gr.vDepth : gr.hDepth) * calc.getDepthMultiplier();
      r.x += depth;
      r.y -= depth;
    }
    if (isShadowEnabled)
    {
      g.setColor(shadowColor);
      g.fillRect(r.x + 4, r.y + 4, r.width, r.height);
    }
    g.setColor(color);
    g.fillRect(r.x, r.y, r.width, r.height);
  }
}
