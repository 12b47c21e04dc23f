/*
 * Draws the base-value line of a graph set, for a vertical or horizontal graph, flat or in 3D.
 * paint and paintFrontAndRightOrTopLine both go through paintLine. paintLine copies the
 * calculator's axis bounds, shifts them by the 3D depth for the back line only, sets the base
 * coordinate and calls drawAxis. drawAxis draws a plain line or, with hasArrow, a four-point
 * outline with depth. drawArrowAxis instead draws the line plus a short diagonal at its far end.
 * With svgOutput set, each shape is also sent as a text record to the observer.
 */
package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class SeriesBase
{
	Color color;
	int coordinate;
	Rectangle xAxisBounds;
	Rectangle yAxisBounds;
	int arrowSize;
	boolean enabled;
	boolean hideHorizontal;
	boolean hasArrow;
	int offset;
	SVGChangeObserver observer;
	boolean svgOutput;
	// the coordinate of the base value, and the graph set the base belongs to
	int posBaseValue;
	GraphSet graphSet;

	SeriesBase()
	{
		color=Color.black;
		enabled=true;
	}

	public void setColor(Color color)
	{
		this.color=color;
	}


	public void setEnabled(boolean enabled)
	{
		this.enabled=enabled;
	}

	void setObserver(SVGChangeObserver observer)
	{
		this.observer=observer;
	}

	void drawAxis(Graphics g)
	{
		if (!enabled)
			return;
		g.setColor(color);
		if (!hideHorizontal)
		{
			// The line is skipped when it would lie on the x axis itself, at the bottom of the y
			// axis, since offset holds the y axis height.
			if (coordinate!=yAxisBounds.y+offset)
			{
				if (!hasArrow)
				{
					if (svgOutput)
						emitLine(xAxisBounds.x,coordinate,
						xAxisBounds.x+xAxisBounds.width,coordinate);

					g.drawLine(xAxisBounds.x,coordinate,
					xAxisBounds.x+xAxisBounds.width,coordinate);
				}
				else
				{
					// the base line with its depth: front edge, then back edge
					// arrowSize up and to the right, as the x axis floor
					int xPoints[]={xAxisBounds.x,xAxisBounds.x+arrowSize,
						xAxisBounds.x+xAxisBounds.width+arrowSize,xAxisBounds.x+xAxisBounds.width};
					// With x 50, width 200, arrowSize 8 and coordinate 300, the points are
					// (50,300), (58,292), (258,292) and (250,300).
					int yPoints[]={coordinate,coordinate-arrowSize,
						coordinate-arrowSize,coordinate};
					if (svgOutput)
						emitPolygon(xPoints,yPoints);
					g.drawPolygon(xPoints,yPoints,4);
				}
			}
		}
		else if (coordinate!=yAxisBounds.x)
		{
			if (!hasArrow)
			{
				if (svgOutput)
					emitLine(coordinate,yAxisBounds.y,coordinate,yAxisBounds.y+
					yAxisBounds.height);

				g.drawLine(coordinate,yAxisBounds.y,coordinate,yAxisBounds.y+
				yAxisBounds.height);
			}
			else
			{
				// the vertical base line with its depth: front edge, then back
				// edge arrowSize up and to the right, as the y axis wall
				int xPoints[]={coordinate,coordinate+arrowSize,
					coordinate+arrowSize,coordinate};
				int yPoints[]={yAxisBounds.y+yAxisBounds.height,
					yAxisBounds.y+yAxisBounds.height-arrowSize,
					yAxisBounds.y-arrowSize,yAxisBounds.y};
				if (svgOutput)
					emitPolygon(xPoints,yPoints);
				g.drawPolygon(xPoints,yPoints,4);
			}
		}
	}

	void drawArrowAxis(Graphics g)
	{
		if (!enabled)
			return;
		g.setColor(color);
		if (!hideHorizontal)
		{
			if (coordinate!=yAxisBounds.y+offset)
			{
				{
					if (svgOutput)
						emitLine(xAxisBounds.x,coordinate,
						xAxisBounds.x+xAxisBounds.width,coordinate);
					g.drawLine(xAxisBounds.x,coordinate,
					xAxisBounds.x+xAxisBounds.width,coordinate);
				}

				// Without hasArrow, only the line is drawn. Otherwise a diagonal runs from the
				// right end, arrowSize to the right and arrowSize up.
				if (!hasArrow)
			      return;
				{
					if (svgOutput)
						emitLine(xAxisBounds.x+xAxisBounds.width,coordinate,
						xAxisBounds.x+xAxisBounds.width+arrowSize,
						coordinate-arrowSize);

					g.drawLine(xAxisBounds.x+xAxisBounds.width,coordinate,
					xAxisBounds.x+xAxisBounds.width+arrowSize,coordinate-arrowSize);
				}
			}
		}
		else if (coordinate!=yAxisBounds.x)
		{
			if (svgOutput)
				emitLine(coordinate,yAxisBounds.y,coordinate,yAxisBounds.y+
				yAxisBounds.height);

			g.drawLine(coordinate,yAxisBounds.y,coordinate,yAxisBounds.y+
			yAxisBounds.height);

			// The diagonal leaves the top end, arrowSize to the right and arrowSize up.
			if (hasArrow)
			{
				if (svgOutput)
					emitLine(coordinate,yAxisBounds.y,coordinate+arrowSize,
					yAxisBounds.y-arrowSize);

				g.drawLine(coordinate,yAxisBounds.y,coordinate+arrowSize,
				yAxisBounds.y-arrowSize);
			}
		}
	}

	/**
	 * Draws the line of the base value (zero, or the range start) behind the
	 * series; in 3D at the back of the chart.
	 */
	void paint(Graphics g)
	{
		paintLine(g,true);
	}

	/**
	 * Draws the base line in front of the series.
	 */
	void paintFrontAndRightOrTopLine(Graphics g)
	{
		paintLine(g,false);
	}

	private void paintLine(Graphics g,boolean back)
	{
		Graph graph=graphSet.graph;
		GraphCalc calc=graph.graphCalc;
		hideHorizontal=graph.isHorizontalGraphEnabled;
		int depth=graph.is3DEnabled && back ? ((!hideHorizontal) ? graph.vDepth : graph.hDepth)*calc.getDepthMultiplier() : 0;
		xAxisBounds=new Rectangle(calc.xAxisBounds.x+depth,calc.xAxisBounds.y-depth,calc.xAxisBounds.width,1);
		yAxisBounds=new Rectangle(calc.yAxisBounds.x+depth,calc.yAxisBounds.y-depth,1,calc.yAxisBounds.height);
		// drawAxis compares coordinate with yAxisBounds.y plus this height, which is the bottom of
		// the y axis.
		offset=yAxisBounds.height;
		// The base line moves up by the depth (a smaller y) in a vertical graph and right by it in
		// a horizontal one.
		coordinate=(!hideHorizontal) ? posBaseValue-depth : posBaseValue+depth;
		drawAxis(g);
	}

	/**
	 * Builds a record of both end points and the RGB of color, ending with the value of a system
	 * property. observer must be set whenever svgOutput is.
	 */
	private void emitLine(int x1,int y1,int x2,int y2)
	{
		String string=new StringBuffer().
		  append(decode("")).
		  append(x1).
		  append(decode("")).
		  append(y1).
		  append(decode("")).
		  append(x2).
		  append(decode("")).
		  append(y2).
		  append(decode("")).
		  append(color.getRed()).append("").append(color.getGreen()).append("").append(color.getBlue()).
		  append(decode("")).
		  append(System.getProperty(decode(""))).
		  toString();

		observer.svgChanged(string);
	}

	private void emitPolygon(int[] xPoints,int[] yPoints)
	{
		String string="";
		// Builds the point list pair by pair, with a space after each pair; trim then removes the
		// last one.
		for (int i = 0; i<xPoints.length; i++)
		string=new StringBuffer().
			append(string).
			append(xPoints[i]).
			append("").
			append(yPoints[i]).
			append(" ").
			toString();

		string=new StringBuffer().
			append(decode("")).
			append(string.trim()).
			append(decode("")).
			append(color.getRed()).append("").append(color.getGreen()).append("").append(color.getBlue()).
			append(decode("")).
			append(System.getProperty(decode(""))).
			toString();

		observer.svgChanged(string);
	}

    protected void finalize() throws Throwable
    {
      color=null;
	  xAxisBounds=null;
	  yAxisBounds=null;
      super.finalize();
    }

	// Decodes an obfuscated string constant by XOR with a repeating five-value key
	private static String decode(String s)
	{
		char[] chars=s.toCharArray();
		int length=chars.length;
		if (length==0) return s; // a blank constant decodes to a blank string
		int i=0;
		do
		{
			int key;
			switch (i%5)
			{
				case 0:
					key=44;
					break;
				case 1:
					key=71;
					break;
				case 2:
					key=10;
					break;
				case 3:
					key=44;
					break;
				default:
					key=98;
					break;
			}
			// Each char is XORed with one of five keys picked by its index mod 5, so index 8 uses
			// the case 3 key.
			chars[i]=(char)(chars[i]^key);
			i++;
		}
		while (i<length);
		return new String(chars);
	}

}
