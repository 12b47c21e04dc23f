/*
 * Paints the x axis of a graph set: update loads bounds from the graph's computed layout into
 * inherited Axis fields, then paint draws a thickened line or, in 3D, a filled floor
 * parallelogram. SVG copies are emitted only when visible is set.
 */
package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;

public class XAxis extends Axis
{
	boolean reversed;
	boolean arrow;
	int offset;
	int arrowSize;
	
	/**
	 * Draws the axis along the bottom of the graph set area: a line, or in 3D the floor.
	 */
	void update(Graphics g)
	{
		Graph graph=graphSet.graph;
		GraphCalc calc=graph.graphCalc;
		boolean hor=graph.isHorizontalGraphEnabled;
		// minValue holds the left x, tickSpacing the axis width and maxValue the baseline y.
		minValue=calc.xAxisBounds.x;
		tickSpacing=calc.xAxisBounds.width;
		maxValue=(!hor) ? graphSet.area.y+graphSet.area.height : calc.xAxisBounds.y;
		offset=0;
		reversed=graph.is3DEnabled;
		// Depth is the vertical or horizontal depth times the depth multiplier; it is 0 outside
		// 3D.
		arrowSize=graph.is3DEnabled ? ((!hor) ? graph.vDepth : graph.hDepth)*calc.getDepthMultiplier() : 0;
		paint(g);
	}

	void paint(Graphics g)
	{
		// Back corners shift arrowSize right and up: left 40, width 300, baseline 250 and depth 10
		// give (40,250), (50,240), (350,240), (340,250).
		int[] ltPolyX = { minValue, minValue + arrowSize, minValue + tickSpacing + arrowSize, minValue + tickSpacing };
		int[] ltPolyY = { maxValue + offset, maxValue + offset - arrowSize, maxValue + offset - arrowSize, maxValue + offset };
		g.setColor(lineColor);

		if (visible)
			emitSvgElement(minValue, maxValue + offset, minValue + tickSpacing, maxValue + offset);
		g.drawLine(minValue, maxValue + offset, minValue + tickSpacing, maxValue + offset);
		
		if (!reversed)
		{
			if (thickness > 1)
			{
				// Extra lines sit one pixel apart, below the baseline when offset is 0 and above
				// it otherwise; thickness 3 adds lines at y+1 and y+2.
				for (int ltPoint = 1; ltPoint < thickness; ltPoint++)
				{
					if (offset != 0)
					{
						if (visible)
							emitSvgElement(minValue, maxValue + offset - ltPoint, minValue + tickSpacing, maxValue + offset - ltPoint);
						g.drawLine(minValue, maxValue + offset - ltPoint, minValue + tickSpacing, maxValue + offset - ltPoint);
					}
					else
					{
						if (visible)
							emitSvgElement(minValue, maxValue + ltPoint, minValue + tickSpacing, maxValue + ltPoint);
						g.drawLine(minValue, maxValue + ltPoint, minValue + tickSpacing, maxValue + ltPoint);
					}
				}
			}
		}
		else
		{
			tickPositions = ltPolyX;
			labelPositions = ltPolyY;
			g.setColor(color3D);
			if (visible)
				emitSvgPolyline(ltPolyX, ltPolyY, true);
			g.fillPolygon(ltPolyX, ltPolyY, 4);
			g.setColor(Color.black);
			if (visible)
				emitSvgPolyline(ltPolyX, ltPolyY, false);
			g.drawPolygon(ltPolyX, ltPolyY, 4);
		}
	}
}
