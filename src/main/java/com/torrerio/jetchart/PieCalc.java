package com.torrerio.jetchart;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * Lays out and draws the pie of a <CODE>PieGraph</CODE>.
 */
class PieCalc extends Calc
{
  PieGraph graph;

  PieCalc(PieGraph graph)
  {
    super(graph);
    this.graph = graph;
  }

  /**
   * Calculates the room left around the pie: margins, title, legend and side titles.
   */
  void calculateMargins()
  {
    Legend legend = graph.legend;
    boolean hasLegend = graph.isLegendEnabled && !legend.hasNotSerieWithLegend;
    chartInsets.top = graph.topMargin + getTitleHeight();
    chartInsets.left = graph.leftMargin + (hasLegend ? legend.getLeftSpace() : 0) + getSideTitleRoom(graph.leftTitle);
    chartInsets.right = graph.rightMargin + (hasLegend ? legend.getRightSpace() : 0) + getSideTitleRoom(graph.rightTitle);
    chartInsets.bottom = graph.bottomMargin + (hasLegend ? legend.getVerticalSpace() : 0) + getSideTitleRoom(graph.bottomTitle);
  }

  private int getSideTitleRoom(SideTitle title)
  {
    if (title.text == null)
    {
      return 0;
    }
    FontMetrics fm = graph.getFontMetrics(title.font);
    return title.gap + fm.getMaxAscent() + fm.getMaxDescent();
  }

  Insets getMargins()
  {
    return chartInsets;
  }

  /**
   * Sets the bounds of the pie and the angles of its slices, then draws them.
   */
  void updateChart(Graphics g)
  {
    PieSerie ps = (PieSerie)graph.series.elementAt(0);
    calculateMargins();
    int maxPosition = 0;
    double total = 0;
    for (int counter = 0; counter < ps.slices.size(); counter++)
    {
      Slice s = (Slice)ps.slices.elementAt(counter);
      maxPosition = Math.max(maxPosition, s.position);
      total += Math.max(0, s.value);
    }
    int width = graph.getSize().width - chartInsets.left - chartInsets.right - 2 * maxPosition;
    int height = graph.getSize().height - chartInsets.top - chartInsets.bottom - 2 * maxPosition;
    int diameter = Math.max(1, Math.min(width, height));
    if (graph.is3DEnabled)
    {
      diameter = Math.max(1, Math.min(width, height * 10 / 11));
    }
    ps.bounds = new Rectangle(chartInsets.left + maxPosition + (width - diameter) / 2,
      chartInsets.top + maxPosition + (height - diameter) / 2, diameter, diameter);
    double angle = ps.offset;
    for (int counter = 0; counter < ps.slices.size(); counter++)
    {
      Slice s = (Slice)ps.slices.elementAt(counter);
      s.startAngle = angle;
      s.arcAngle = (total == 0) ? 0 : Math.max(0, s.value) * 360 / total;
      angle += s.arcAngle;
    }
    ps.graphics = g;
    ps.draw();
  }

  /**
   * @return the angle (degrees, counterclockwise from 3 o'clock) of the point seen from the pie center
   */
  int getPieSerieAngleForRotation(PieSerie ps, int x, int y)
  {
    return (int)Math.round(Math.toDegrees(Math.atan2(ps.bounds.getCenterY() - y, x - ps.bounds.getCenterX())));
  }

  /**
   * @return the distance of the point from the pie center
   */
  int getSliceExplosionFromInitialMousePressedPoint(Slice slice, int x, int y)
  {
    Rectangle r = slice.ps.bounds;
    return (int)Math.round(Math.sqrt(Math.pow(x - r.getCenterX(), 2) + Math.pow(y - r.getCenterY(), 2)));
  }

  boolean isPointAngleInsideSliceAngles(PieSerie ps, Slice slice, int x, int y)
  {
    return PieSerie.isAngleInside(slice, getPieSerieAngleForRotation(ps, x, y));
  }
}
