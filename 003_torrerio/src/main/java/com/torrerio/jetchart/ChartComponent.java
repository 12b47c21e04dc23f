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
	
	int getHeight()
	{
		int height = 0;

		String[] lines = graph.textLines;
		FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(graph.textFont);
		int actualHeight = fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent() + fontMetrics.getLeading();
			
		if (lines != null)
		{
			for (int line = 0; line < lines.length; line++)
				height += actualHeight;

			height += graph.textSpacing;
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
