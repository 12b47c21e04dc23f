/*
 * Measures how tall a chart title is and leaves drawing to subclasses, which share the graph held
 * here.
 */
package com.torrerio.jetchart;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;

abstract class ChartComponent
{
	GenericGraph graph;
	Insets insets = new Insets(0, 0, 0, 0);
	
	ChartComponent(GenericGraph g)
	{
		graph = g;
	}
	
	Insets getInsets()
	{
		return insets;
	}
	
	/**
	 * Each title line adds maxAscent plus maxDescent plus leading of titleFont, and titleGap is
	 * added once; a null title gives 0, e.g. two lines at 12+3+1 with gap 5 give 37.
	 */
	int getHeight()
	{
		int height = 0;

		String[] lines = graph.title;
		FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(graph.titleFont);
		int actualHeight = fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent() + fontMetrics.getLeading();
			
		if (lines != null)
		{
			for (int line = 0; line < lines.length; line++)
				height += actualHeight;

			height += graph.titleGap;
		}

		return height;
	}
	
	abstract void draw(Graphics g);
	
	protected void finalize() throws Throwable
	{
		graph = null;
		insets = null;
		super.finalize();
	}
}
