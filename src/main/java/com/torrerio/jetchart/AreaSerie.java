/*
 * Draws a series as a filled area between its plotted points and the base value. When the graph is
 * horizontal, the base value becomes a vertical line. draw builds a closed polygon from the screen
 * points from firstIndex on, plus baseline corners. With 3D enabled it first adds an extruded face
 * for every polygon edge and a floor strip where needed. It then fills and outlines the polygon
 * and can drop a line from each vertex to the baseline. paint draws through the parent class and
 * then puts markers over every point.
 */
package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A graphic serie to be displayed as an area chart in a graph.
 */
public class AreaSerie extends GraphSerie
{
  /**
   * When true, draw adds a line from every polygon vertex to the baseline.
   */
  private boolean areaLinesEnabled=true;
  
  public AreaSerie()
  {
    initDefaults();
  }
  
  public AreaSerie(double[] values)
  {
    super(values);
    initDefaults();
  }

  public AreaSerie(double[] values, String query)
  {
    super(values, query);
    initDefaults();
  }

  public void setAreaLinesEnabled(boolean areaLinesEnabled)
  {
    this.areaLinesEnabled=areaLinesEnabled;
  }

  /**
   * Every constructor runs this after the parent constructor, so these defaults replace any set
   * there.
   */
  private void initDefaults()
  {
    type=AREA;
    fillEnabled=outlineEnabled=true;
  }

  void paint(Graphics g)
  {
    super.paint(g);
    drawOutline();
  }

  void draw()
  {
    // Nothing is drawn when the first visible point lies past the last point.
    if(firstIndex>xPoints.length-1)
      return;
  
    int i=0;
    Color oldColor=graphics.getColor();
    graphics.setColor(serieColor);
    boolean bp=graph.isHorizontalGraphEnabled; 
    // There is one slot per visible point plus three baseline corners; yPoints must be at least as
    // long as xPoints.
    int[] polyX=new int[xPoints.length-firstIndex+2+1], polyY=new int[yPoints.length-firstIndex+2+1];
    // This is a y position in vertical mode and an x position in horizontal mode.
    int yZero=scale.graphSet.seriesBase.posBaseValue;
    computePolygonPoints(yZero, polyX, polyY, bp);
    if(graph.is3DEnabled)//3D
    {
      int[] outX=new int[4], outY=new int[4];
      int[] inX=new int[4], inY=new int[4];
      int depth=!bp ? graph.vDepth : graph.hDepth;
      int diff=0, diff2=0;
      if(!bp)
      {
        // Each edge gets a face shifted by depth to the right and upward. Screen y grows downward.
        // up means both ends are on or below the baseline, down means both are on or above it, up2
        // means the edge goes from below to above, and down2 means the reverse. Every edge falls
        // under up or down unless it is a strict crossing.
        for(i=0; i<polyX.length-2; i++)
        {
          boolean up=(polyY[i]>=yZero-offset3D && polyY[i+1]>=yZero-offset3D), up2=(polyY[i]>yZero-offset3D && polyY[i+1]<yZero-offset3D),
                  down=(polyY[i]<=yZero-offset3D && polyY[i+1]<=yZero-offset3D), down2=(polyY[i]<yZero-offset3D && polyY[i+1]>yZero-offset3D);
          if(up2)
          {
            // where the segment crosses the baseline
            int cut=(polyX[i+1]-polyX[i])*(yZero-offset3D-polyY[i+1])/(polyY[i]-polyY[i+1]);
            diff=polyX[i+1]-cut-polyX[i];
            diff2=polyY[i]-(yZero-offset3D);
          }
          outX[0]=(up2 && diff>diff2) ? polyX[i]+diff : polyX[i];
          // For a down2 edge the face stops where the edge meets the baseline. For x 0 to 10, y 40
          // to 60 and baseline 50, that is at x 0+10*(50-40)/(60-40)=5.
          outX[1]=(polyY[i+1]<=yZero-offset3D || up) ? polyX[i+1] : polyX[i]+(polyX[i+1]-polyX[i])*(yZero-offset3D-polyY[i])/(((polyY[i+1]-polyY[i])==0) ? 1 : (polyY[i+1]-polyY[i]));
          outX[2]=outX[1]+depth;
          outX[3]=outX[0]+depth;

          outY[0]=(up2 && diff>diff2) ? yZero-offset3D : polyY[i];
          outY[1]=down2 ? yZero-offset3D : polyY[i+1];
          outY[2]=outY[1]-depth;
          outY[3]=outY[0]-depth;

          graphics.setColor(serieColor.darker());
          graphics.fillPolygon(outX, outY, outX.length);
          graphics.setColor(Color.black);
          graphics.drawPolygon(outX, outY, outX.length);
          // Edges reaching below the baseline also get a floor strip, depth deep, lying along the
          // baseline.
          if(down2||up||up2)
          {
            if(down2)
            {
              inX[0]=outX[1];
              inX[1]=outX[2];
            }
            else if (up||up2)
            {
              inX[0]=polyX[i];
              inX[1]=polyX[i]+depth;
            }
            if(up2 && diff>diff2)
            {
              inX[2]=outX[0]+depth;
              inX[3]=outX[0];
            }
            else
            {
              inX[2]=polyX[i+1]+depth;
              inX[3]=polyX[i+1];
            }
            inY[0]=yZero-offset3D;
            inY[1]=inY[0]-depth;
            inY[2]=inY[1];
            inY[3]=inY[0];
            graphics.setColor(serieColor.darker());
            graphics.fillPolygon(inX, inY, inX.length);
            graphics.setColor(Color.black);
            graphics.drawPolygon(inX, inY, inX.length);
          }
        }
      }
      else
      {
        // Edges are walked from last to first. The tests compare x positions against the vertical
        // baseline at yZero+offset3D.
        for(i=polyX.length-2; i>=0; i--)
        {
          boolean up=(polyX[i]>=yZero+offset3D && polyX[i+1]>=yZero+offset3D), down=(polyX[i]<=yZero+offset3D && polyX[i+1]<=yZero+offset3D),
                  up2=(polyX[i]>yZero+offset3D && polyX[i+1]<yZero+offset3D), down2=(polyX[i]<yZero+offset3D && polyX[i+1]>yZero+offset3D);
          if(up||down)
          {
            outX[0]=polyX[i];
            outX[1]=polyX[i+1];
            outX[2]=polyX[i+1]+depth;
            outX[3]=polyX[i]+depth;
            outY[0]=polyY[i];
            outY[1]=polyY[i+1];
            outY[2]=polyY[i+1]-depth;
            outY[3]=polyY[i]-depth;
          }
          else if(up2||down2)
          {
            // the segment crosses the baseline
            int dist=Math.abs(yZero+offset3D-polyX[i+1]);
            int width=Math.abs(polyX[i]-polyX[i+1]);
            int rise=dist*(polyY[i+1]-polyY[i])/width;
            int remainder=polyY[i+1]-rise-polyY[i];
            outX[0]=yZero+offset3D;
            outX[1]=outX[0]+depth;
            outY[0]=polyY[i+1]-rise;
            outY[1]=outY[0]-depth;
            // The face runs from the crossing to the kept end. For down2 the kept end is always
            // the second one. For up2 it is chosen by comparing remainder with the first end's
            // distance from the baseline.
            if(down2 || up2 && remainder<=Math.abs(polyX[i]-(yZero+offset3D)))
            {
              outX[2]=polyX[i+1]+depth;
              outX[3]=polyX[i+1];
              outY[2]=polyY[i+1]-depth;
              outY[3]=polyY[i+1];
            }
            else if(up2 && remainder>Math.abs(polyX[i]-(yZero+offset3D)))
            {
              outX[2]=polyX[i]+depth;
              outX[3]=polyX[i];
              outY[2]=polyY[i]-depth;
              outY[3]=polyY[i];
            }
          }
          // Edges with any part left of the baseline get a floor strip.
          if(up2||down||down2)
          {
            inX[0]=yZero+offset3D;
            inX[1]=yZero+offset3D;
            inX[2]=yZero+offset3D+depth;
            inX[3]=yZero+offset3D+depth;
            if(up2)
            {
              inY[0]=outY[0];
              inY[1]=polyY[i+1];
            }
            else if(down2)
            {
              inY[0]=polyY[i];
              inY[1]=outY[0];
            }
            else if(down)
            {
              inY[0]=polyY[i];
              inY[1]=polyY[i+1];
            }
            inY[2]=inY[1]-depth;
            inY[3]=inY[0]-depth;
          }
          graphics.setColor(serieColor.darker());
          graphics.fillPolygon(outX, outY, outX.length);
          graphics.setColor(Color.black);
          graphics.drawPolygon(outX, outY, outX.length);
          if(up2||down||down2)
          {
            graphics.setColor(serieColor.darker());
            graphics.fillPolygon(inX, inY, inX.length);
            graphics.setColor(Color.black);
            graphics.drawPolygon(inX, inY, inX.length);
          }
        }
      }
      graphics.setColor(serieColor);
    }
    // The front polygon is painted after the 3D faces, so it covers them.
    graphics.fillPolygon(polyX, polyY, polyX.length);
    graphics.setColor(Color.black);
    graphics.drawPolygon(polyX, polyY, polyX.length);
    // Lines from the baseline corners have zero length.
    if(areaLinesEnabled)
      for(i=0; i<polyX.length; i++)
      {
        if(!bp)
        {
          graphics.drawLine(polyX[i], polyY[i], polyX[i], yZero-offset3D);
        }
        else
        {
          graphics.drawLine(polyX[i], polyY[i], yZero+offset3D, polyY[i]);
        }
      }
  }

  /**
   * Slot 0 is the baseline at the first visible point and the middle slots are the shifted points.
   * The next-to-last slot is the baseline at the last point, and the last slot repeats slot 0.
   * Three points from index 0 give six slots.
   */
  private void computePolygonPoints(int yZero, int[] polyX, int[] polyY, boolean bp)
  {
    int i=0;
    if(!bp)
    {
      polyX[0]=xPoints[firstIndex]+offset3D;
      polyY[0]=yZero-offset3D;
    }
    else
    {
      polyX[0]=yZero+offset3D;
      polyY[0]=yPoints[firstIndex]-offset3D;
    }
    for(i=firstIndex; i<xPoints.length; i++)
      polyX[i-firstIndex+1]=xPoints[i]+offset3D;
    for(i=firstIndex; i<yPoints.length; i++)
      polyY[i-firstIndex+1]=yPoints[i]-offset3D;
    if(!bp)
    {
      polyX[polyX.length-1]=xPoints[firstIndex]+offset3D;
      polyX[polyX.length-2]=xPoints[xPoints.length-1]+offset3D;
      polyY[polyY.length-1]=yZero-offset3D;
      polyY[polyY.length-2]=polyY[polyY.length-1];
    }
    else
    {
      polyX[polyX.length-1]=polyX[polyX.length-2]=yZero+offset3D;
      polyY[polyY.length-1]=yPoints[firstIndex]-offset3D;
      polyY[polyY.length-2]=yPoints[yPoints.length-1]-offset3D;
    }
  }
  
  void drawOutline()
  {
    int i=0;
    // Markers go on every point, including those before firstIndex, shifted 2 pixels left and up.
    for(i=0; i<xPoints.length; i++)
      drawMarker(i, xPoints[i]-2+offset3D, yPoints[i]-2-offset3D);
  }
  
}
