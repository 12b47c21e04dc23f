package com.torrerio.jetchart;

import java.awt.Color;

/**
 * A slice of a <CODE>PieSerie</CODE>: a value, its title and color, and how far
 * the slice is pulled out of the pie (its position, in pixels).
 */
public class Slice
{
  double value;
  double originalValue;
  String title = "";
  String originalTitle = "";
  Color color;
  /** The serie holding this slice */
  PieSerie ps;
  int position;
  /** The angles of the slice as last drawn, in degrees counterclockwise from 3 o'clock */
  double startAngle;
  double arcAngle;

  public Slice(double value, String title, Color color)
  {
    this.value = originalValue = value;
    this.title = originalTitle = (title == null) ? "" : title;
    this.color = (color == null) ? Color.lightGray : color;
  }

  public double getValue()
  {
    return value;
  }

  public void setValue(double value)
  {
    this.value = originalValue = value;
    repaintGraph();
  }

  public void setTitle(String title)
  {
    this.title = originalTitle = (title == null) ? "" : title;
    repaintGraph();
  }

  public void setColor(Color color)
  {
    this.color = color;
    repaintGraph();
  }

  /**
   * @return the index of the slice in its serie, or -1
   */
  public int getIndex()
  {
    return (ps == null) ? -1 : ps.slices.indexOf(this);
  }

  public int getPosition()
  {
    return position;
  }

  /**
   * Pulls the slice out of the pie by the given number of pixels (0: in place).
   */
  public void setPosition(int position)
  {
    this.position = (position < 0) ? 0 : position;
    repaintGraph();
  }

  private void repaintGraph()
  {
    if (ps != null && ps.graph != null)
    {
      ps.graph.firstPaint = true;
    }
  }
}
