/*
 * Draws a one-pixel cursor line across the plot at the segment under the mouse. paint returns
 * early unless the bar is visible, enabled, not collapsed and not disabled. hitTest then finds the
 * segment holding mouseX, or mouseY when vertical, and stores the matching entry of indexes, which
 * paint uses as the line's coordinate.
 */
package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class ScrollingBar
{
	private Color color;
	private int selectedIndex;
	int startOffset;
	int drawX;

	int drawY;
	boolean disabled;
	boolean enabled;
	boolean isEnabled;

	Rectangle plotBounds;
	Rectangle trackBounds;
	int topOffset;
	int bottomOffset;

	boolean collapsed;
	boolean vertical;
	boolean visible;

	int mouseX;
	int mouseY;

	int indexes[];
	Rectangle segments[];

	ScrollingBar()
	{
		color=Color.black;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled=enabled;
		isEnabled=enabled;
	}

	public void setColor(Color color)
	{
		this.color=color;
	}

	void paint(Graphics graphics)
	{
		boolean hit;
		if (!visible || collapsed || !enabled || disabled)
			return;
		if (!vertical)
		{
			int left=plotBounds.x;
			int right=plotBounds.x+plotBounds.width;
			hit=hitTest(mouseX,mouseY);
			if (!hit)
				return;

			drawX=selectedIndex;
			graphics.setColor(color);
			// Vertical line at that x, running from topOffset to bottomOffset below the track's
			// top.
			graphics.drawLine(drawX,trackBounds.y+topOffset,drawX,trackBounds.y+bottomOffset);
	    }
		else
		{
			int top=trackBounds.y;
			int bottom=trackBounds.y+trackBounds.height;
			hit=hitTest(mouseX,mouseY);
			if (!hit)
				return;

			drawY=selectedIndex;
			graphics.setColor(color);
			// Horizontal line at that y, across the full plot width.
			graphics.drawLine(plotBounds.x,drawY,plotBounds.x+plotBounds.width,drawY);
		}
	}

    /**
     * The first match wins. Bounds are inclusive at both ends, so a point on the shared edge of
     * two segments picks the earlier one. indexes must be at least as long as segments.
     */
    private boolean hitTest(int x,int y)
    {
	    boolean hit=false;
	    if (segments!=null)
	    {
		    int i = 0;
		    boolean stop = false;
	        while (!stop)
	        {
			    if (i<segments.length)
			    {
				    Rectangle segment=segments[i];
				    if (!vertical)
				    {
					    hit=segment.x<=x && x<=segment.x+segment.width;
				    }
				    else
				    {
					    hit=segment.y<=y && y<=segment.y+segment.height;
				    }

					if (hit)
					{
						selectedIndex=indexes[i];
						return hit;
					}
			    }
			    else
				    stop=true;
			    i++;
	        }
	    }
	    return hit;
    }

	protected void finalize() throws Throwable
	{
		color=null;
		plotBounds=null;
		trackBounds=null;
    	indexes=null;
		segments=null;
		super.finalize();
	}

}
