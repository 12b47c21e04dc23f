/*
 * Paints a graph set's y axis at the left, or mirrored at the right end of the x axis: update
 * loads layout bounds and calls paint, which draws a thickened line or, in 3D, a filled side wall
 * that paintOutline then outlines. SVG copies are emitted only when visible is set.
 */
package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;

public class YAxis extends Axis
{
	float minRatio, maxRatio;
	boolean useRatio;
	boolean mirrored, arrow;
	int arrowSize;
	
	/**
	 * Draws the axis on the left (or, mirrored, on the right) of the graph set
	 * area: a line, or in 3D the side wall.
	 */
	void update(Graphics g)
	{
		Graph graph=graphSet.graph;
		GraphCalc calc=graph.graphCalc;
		boolean hor=graph.isHorizontalGraphEnabled;
		// minValue is the axis x, maxValue the top y and labelCount the height in pixels.
		minValue=mirrored ? calc.xAxisBounds.x+calc.xAxisBounds.width : calc.yAxisBounds.x;
		maxValue=(!hor) ? graphSet.area.y : calc.yAxisBounds.y;
		labelCount=(!hor) ? graphSet.area.height : calc.yAxisBounds.height;
		useRatio=true;
		arrow=graph.is3DEnabled;
		arrowSize=graph.is3DEnabled ? ((!hor) ? graph.vDepth : graph.hDepth)*calc.getDepthMultiplier() : 0;
		paint(g);
		// paintOutline reads the arrays that paint stores only in the 3D, non-mirrored case, which
		// is exactly this condition.
		if (arrow && !mirrored)
			paintOutline(g);
	}

	void paint(Graphics g)
	{
		int[] ltPolyX = { minValue, minValue + arrowSize, minValue + arrowSize, minValue };
		int[] ltPolyY = { 0, 0, 0, 0 };
	
		g.setColor(lineColor);
	
		int ltOffset = 0;
		// In 3D a mirrored axis is drawn at the back edge, shifted arrowSize right and up.
		if (arrow)
			ltOffset = mirrored ? arrowSize : 0;

		int ltStartY = 0;
		int ltStopY = labelCount;
		
		// With useRatio false the line covers only part of the height: height 200 with ratios 0.25
		// and 0.75 gives offsets 50 to 150; update always sets useRatio true.
		if (!useRatio)
		{
			ltStartY = (int)(labelCount * minRatio);
			ltStopY = (int)(labelCount * maxRatio);
		}

		if (visible)
			emitSvgElement(minValue + ltOffset, maxValue + ltStartY - ltOffset, minValue + ltOffset, maxValue + ltStopY - ltOffset);
		g.drawLine(minValue + ltOffset, maxValue + ltStartY - ltOffset, minValue + ltOffset, maxValue + ltStopY - ltOffset);
	
		if (!arrow)
		{
			if (thickness > 1)
			{
				for (int ltThickness = 1; ltThickness < thickness; ltThickness++)
				{
					if (!mirrored)
					{
						if (visible)
							emitSvgElement(minValue + ltThickness, maxValue + ltStartY, minValue + ltThickness, maxValue + ltStopY);
						g.drawLine(minValue + ltThickness, maxValue + ltStartY, minValue + ltThickness, maxValue + ltStopY);
					}
					else
					{
						if (visible)
							emitSvgElement(minValue - ltThickness, maxValue + ltStartY, minValue - ltThickness, maxValue + ltStopY);
						g.drawLine(minValue - ltThickness, maxValue + ltStartY, minValue - ltThickness, maxValue + ltStopY);
					}
				}
			}
		}
		else
		{
			if (!mirrored)
			{
				tickPositions = ltPolyX;
				labelPositions = ltPolyY;
				// ltPolyY is the same array as labelPositions, so these writes set the wall
				// corners front-top, back-top, back-bottom, front-bottom.
				labelPositions[0] = maxValue + ltStartY;
				labelPositions[1] = maxValue + ltStartY -arrowSize;
				labelPositions[2] = maxValue + ltStopY -arrowSize;
				labelPositions[3] = maxValue + ltStopY;
				g.setColor(color3D);
				if (visible)
					emitSvgPolyline(ltPolyX, ltPolyY, true);
				g.fillPolygon(ltPolyX, ltPolyY, 4);
			}
		}
	}
	
	void paintOutline(Graphics g)
	{
		g.setColor(Color.black);
    	if (visible)
    		emitSvgPolyline(tickPositions, labelPositions, false);
		g.drawPolygon(tickPositions, labelPositions, 4);
	}
}
