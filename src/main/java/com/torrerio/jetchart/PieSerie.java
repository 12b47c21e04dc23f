package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * The serie of a <CODE>PieGraph</CODE>: its slices, drawn as a pie turned by an angle offset.
 */
public class PieSerie extends AbstractSerie
{
  Vector slices = new Vector();
  String[] titles;
  boolean hasChangedValuesQuery = true;
  boolean isToolTipEnabled = true;
  /** The bounds of the pie as last drawn */
  Rectangle bounds = new Rectangle();
  /** The angle (degrees, counterclockwise) where the first slice starts */
  int offset;

  public PieSerie()
  {
  }

  public void addSlice(Slice slice)
  {
    slice.ps = this;
    slices.addElement(slice);
    if (graph != null)
    {
      graph.firstPaint = true;
      graph.legend.dimensionHasChanged = true;
    }
  }

  public Vector getSlices()
  {
    return slices;
  }

  public void setAngleOffset(int offset)
  {
    this.offset = offset % 360;
    if (graph != null)
    {
      graph.firstPaint = true;
    }
  }

  public void setValuesQuery(String query)
  {
    super.setValuesQuery(query);
    hasChangedValuesQuery = true;
  }

  public void setToolTipEnabled(boolean isToolTipEnabled)
  {
    super.setToolTipEnabled(isToolTipEnabled);
    this.isToolTipEnabled = isToolTipEnabled;
  }

  String getToolTipContent(int index)
  {
    return (toolTipContent != null && index >= 0 && index < toolTipContent.length) ? toolTipContent[index] : null;
  }

  /**
   * @return the slice drawn at (x, y), or null
   */
  Slice getSlice(int x, int y)
  {
    for (int counter = 0; counter < slices.size(); counter++)
    {
      Slice s = (Slice)slices.elementAt(counter);
      Rectangle r = getSliceBounds(s);
      double dx = x - r.getCenterX();
      double dy = r.getCenterY() - y;
      if (Math.sqrt(dx * dx + dy * dy) <= r.width / 2d && isAngleInside(s, Math.toDegrees(Math.atan2(dy, dx))))
      {
        return s;
      }
    }
    return null;
  }

  static boolean isAngleInside(Slice s, double angle)
  {
    double relative = ((angle - s.startAngle) % 360 + 360) % 360;
    return relative <= s.arcAngle;
  }

  /**
   * The bounds of the circle of a slice, moved out of the pie by its position.
   */
  Rectangle getSliceBounds(Slice s)
  {
    double middle = Math.toRadians(s.startAngle + s.arcAngle / 2);
    int dx = (int)Math.round(Math.cos(middle) * s.position);
    int dy = (int)Math.round(-Math.sin(middle) * s.position);
    return new Rectangle(bounds.x + dx, bounds.y + dy, bounds.width, bounds.height);
  }

  void initialize(GenericGraph graph)
  {
    setGraphicContext(graph);
  }

  boolean isInside(int pointX, int pointY, int size)
  {
    return getSlice(pointX, pointY) != null;
  }

  double[] computeValues()
  {
    double[] v = new double[slices.size()];
    for (int counter = 0; counter < v.length; counter++)
    {
      v[counter] = ((Slice)slices.elementAt(counter)).value;
    }
    return v;
  }

  /**
   * Draws the slices into <CODE>graphics</CODE>, within <CODE>bounds</CODE>, after
   * the angles were set; in 3D with a rim of the given depth.
   */
  void draw()
  {
    int depth = graph.is3DEnabled ? Math.max(1, bounds.height / 10) : 0;
    for (int d = depth; d > 0; d--)
    {
      for (int counter = 0; counter < slices.size(); counter++)
      {
        Slice s = (Slice)slices.elementAt(counter);
        Rectangle r = getSliceBounds(s);
        graphics.setColor(s.color.darker());
        graphics.fillArc(r.x, r.y + d, r.width, r.height, (int)Math.round(s.startAngle), (int)Math.round(s.arcAngle));
      }
    }
    for (int counter = 0; counter < slices.size(); counter++)
    {
      Slice s = (Slice)slices.elementAt(counter);
      Rectangle r = getSliceBounds(s);
      int start = (int)Math.round(s.startAngle);
      int arc = (int)Math.round(s.startAngle + s.arcAngle) - start;
      graphics.setColor(s.color);
      graphics.fillArc(r.x, r.y, r.width, r.height, start, arc);
      graphics.setColor(Color.black);
      graphics.drawArc(r.x, r.y, r.width, r.height, start, arc);
      Polygon p = getSlicePolygon(s, 1);
      graphics.drawLine(p.xpoints[0], p.ypoints[0], p.xpoints[1], p.ypoints[1]);
      graphics.drawLine(p.xpoints[0], p.ypoints[0], p.xpoints[p.npoints - 1], p.ypoints[p.npoints - 1]);
    }
  }

  /**
   * The outline of a slice: its center, then points along its arc every step degrees.
   */
  Polygon getSlicePolygon(Slice s, int step)
  {
    Rectangle r = getSliceBounds(s);
    Polygon p = new Polygon();
    double cx = r.getCenterX();
    double cy = r.getCenterY();
    double radius = r.width / 2d;
    p.addPoint((int)Math.round(cx), (int)Math.round(cy));
    double end = s.startAngle + s.arcAngle;
    for (double angle = s.startAngle; ; angle += step)
    {
      double a = Math.toRadians(Math.min(angle, end));
      p.addPoint((int)Math.round(cx + radius * Math.cos(a)), (int)Math.round(cy - radius * Math.sin(a)));
      if (angle >= end)
      {
        break;
      }
    }
    return p;
  }

  /**
   * HTML image map areas of the slices (type 0), or server side map lines (1: NCSA, 2: CERN).
   */
  public String getSerieMap(String[] urls, int type, String target)
  {
    StringBuffer map = new StringBuffer();
    for (int counter = 0; counter < slices.size(); counter++)
    {
      if (urls == null || counter >= urls.length)
      {
        break;
      }
      Polygon p = getSlicePolygon((Slice)slices.elementAt(counter), 10);
      StringBuffer coords = new StringBuffer();
      for (int count = 0; count < p.npoints; count++)
      {
        if (type == SERVER_SIDE_CERN)
        {
          coords.append("(" + p.xpoints[count] + "," + p.ypoints[count] + ") ");
        }
        else
        {
          coords.append((count == 0) ? "" : (type == CLIENT_SIDE) ? "," : " ").append(p.xpoints[count] + "," + p.ypoints[count]);
        }
      }
      if (type == CLIENT_SIDE)
      {
        map.append("<area shape=poly coords='" + coords + "' href='" + urls[counter] + "'"
          + ((target != null) ? " target='" + target + "'" : "") + ">\n");
      }
      else if (type == SERVER_SIDE_NCSA)
      {
        map.append("poly " + urls[counter] + " " + coords + "\n");
      }
      else
      {
        map.append("poly " + coords + urls[counter] + "\n");
      }
    }
    return map.toString();
  }
}
