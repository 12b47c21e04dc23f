/*
 * Shows a text tip above the chart for the segment under the mouse. paint bails out when there are
 * no labels or the label is not valid, too small, clipped, disabled or hidden; if empty is set, it
 * clears text instead. Otherwise it picks a baseline from position and calls hitTest on mouseX. On
 * a hit it draws description followed by that segment's label at the segment's offset; on a miss
 * it draws empty text. text and lastX carry over between paints.
 */
package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class ScrollingLabel
{
	private String description;
    Font font;
	private Color color;
	boolean hidden;
	boolean enabled;
	boolean isEnabled;
	String text;
	private int lastX;
	private int textX;
	private int labelOffset;
	private String suffix;
	boolean repaintNeeded;

	public static final int TOP_YAXIS=0;
	public static final int ABOVE_XAXIS=1;
	int position=TOP_YAXIS;

	String labels[];

	boolean valid;
	boolean tooSmall;
	boolean clipped;

	Rectangle axisBounds;
	Rectangle plotArea;

	int mouseX;
	Rectangle segments[];
	int offsets[];
	boolean empty;

	ScrollingLabel()
	{
        font=new Font(decode(""),Font.BOLD,10);
		color=Color.black;
	}

	public void setDescription(String description)
	{
		this.description=description;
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

	public void setPosition(int position)
	{
		// Unknown position codes fall back to TOP_YAXIS.
		if (position!=TOP_YAXIS && position!=ABOVE_XAXIS)
			position=TOP_YAXIS;
		this.position=position;
		repaintNeeded=true;
	}

    public void setFont(Font font)
    {
        this.font=font;
    }

	void paint(Graphics graphics)
	{
		if (labels==null || labels.length==0)
			return;
		if (!valid || tooSmall || clipped || !enabled || hidden)
			return;
		if (empty)
		{
			text="";
			return;
		}
		int left=axisBounds.x;
		int right=axisBounds.x+axisBounds.width;

		graphics.setFont(font);
		Toolkit toolkit=Toolkit.getDefaultToolkit();
		FontMetrics fontMetrics=toolkit.getFontMetrics(font);
		int y=0;
		switch (position)
		{
			case TOP_YAXIS:
				// TOP_YAXIS puts the baseline 2 px above the plot top, less the descent.
				// ABOVE_XAXIS puts it just above the axis bounds.
				y=plotArea.y-2-fontMetrics.getMaxDescent();
				break;
			case ABOVE_XAXIS:
				y=axisBounds.y-fontMetrics.getMaxDescent();
				break;
		}

		boolean hit=hitTest(mouseX);
		if (hit)
		{
			// The text starts 2 px right of the hit segment's offset, and a null description reads
			// as empty.
			textX=labelOffset+2;
			text=(description!=null?description:"")+suffix;
		}
		else
			text="";
		int width=fontMetrics.stringWidth(text);
		graphics.setColor(color);
		// The text is pulled left to end at the axis's right edge when mouseX plus its width
		// overruns that edge: with right 400, mouseX 380 and width 50, textX becomes 350. The
		// shift is skipped when textX equals the x left by the previous paint.
		if (mouseX+width>right && lastX!=textX)
			textX=right-width;
		graphics.drawString(text,textX,y);
		lastX=textX;
	}

    private boolean hitTest(int x)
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
				    hit=segment.x<=x && x<=segment.x+segment.width;
				    if (hit)
				    {
					    // The first match wins. A segment with no matching label gets an empty
					    // suffix, and offsets must cover every segment.
					    labelOffset=offsets[i];
					    if (i<labels.length)
						    suffix=labels[i];
					    else
						    suffix="";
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
		labels=null;
		axisBounds=null;
		plotArea=null;
		segments=null;
		description=null;
		font=null;
		color=null;
		text=null;
		suffix=null;
	    offsets=null;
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
					key=70;
					break;
				case 1:
					key=110;
					break;
				case 2:
					key=45;
					break;
				case 3:
					key=40;
					break;
				default:
					key=6;
					break;
			}
			// Each char is XORed with one of five keys picked by its index mod 5, so index 6 uses
			// the case 1 key.
			chars[i]=(char)(chars[i]^key);
			i++;
		}
		while (i<length);
		return new String(chars);
	}

}
