/*
 * Holds the settings of a chart's value scale and paints its tick labels and small square marks.
 * Setters store each option, several into two parallel fields read by different parts of the
 * chart, and most raise the changed flag. paint takes the tick pixel positions and values that the
 * graph calculator left in valuesCoordinates, turns the values into label text, and works out the
 * plot rectangle, horizontal mode and 3D offset. It then calls draw, which loops over the
 * positions and places a label and a mark for each visible tick according to position. When
 * svgEnabled is set, left and inner-right labels are also sent as text records to the SVG
 * observer.
 */
package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.math.BigDecimal;
import java.math.MathContext;

public class Scale
{
	/**
	 * setPosition accepts codes 0 to 7. In draw, codes 0 to 5 choose the label and mark sides of a
	 * vertical value axis. In a horizontal graph, only TOP_BOTTOM changes anything, by adding a
	 * second row.
	 */
	public static final int LEFT=0;
	public static final int RIGHT=1;
	public static final int LEFT_RIGHT=2;
	public static final int INNER_LEFT=3;
	public static final int INNER_RIGHT=4;
	public static final int INNER_LEFT_RIGHT=5;
	public static final int BOTTOM=6;
	public static final int TOP_BOTTOM=7;

	boolean autoScale=true;
	boolean labelsEnabled=true;
	boolean marksEnabled=true;
	/**
	 * Slot 0 holds the int pixel positions of the ticks and slot 1 their double values, as draw
	 * and paint cast them.
	 */
	Object[] tickPositions;
	double[] values;
	double maxValue;
	double minValue;
	double increment=1.0;
    Font font;
    Color color;
    Color marksColor;
	int position=LEFT;
	Double userMax;
	Double userMin;
	String valueFormat=decode("");
	boolean maxComputed;
	boolean minComputed;
	String[] leftLabels;
	/**
	 * A null array shows every tick and an empty array hides them all. Otherwise only the listed
	 * indexes are shown.
	 */
	int visibleIndexes[];
	float startPoint;
	float endPoint=1.0f;
	boolean logEnabled;
	boolean logIncrementEnabled=true;
	double logBase=10;

	/**
	 * Pixel shift set by paint in 3D; labels and marks move right by it and up by it.
	 */
	int offset;
	Rectangle plotBounds;
	Rectangle bottomBounds;
	/**
	 * True for a horizontal graph. draw then lays the labels along plotBounds instead of beside
	 * it.
	 */
	boolean suppressLabels;
	boolean offsetEnabled;

	String rightLabels[];
	String leftTextLabels[];
	String bottomLabels[];

	boolean changed;

	SVGChangeObserver observer;
	boolean svgEnabled;

	// the same settings and state under the names the chart's second part reads
	Object[] valuesCoordinates;
	Double maximumValue;
	Double minimumValue;
	boolean isMaxCalculated;
	boolean isMinCalculated;
	double[] allValues;
	GraphSet graphSet;
	boolean isAutoScaleEnabled=true;
	boolean isLogEnabled;
	boolean isLogIncrementEnabled=true;
	boolean isLabelsEnabled=true;
	String[] labels;

	Scale()
	{
        font=new Font(decode(""),Font.BOLD,10);
        color=Color.black;
        marksColor=Color.black;
		tickPositions=new Object[2];
		// Both names refer to the same array object, so positions written through
		// valuesCoordinates are the ones draw reads through tickPositions.
		valuesCoordinates=tickPositions;
	}

	public void setLogEnabled(boolean yes)
	{
		logEnabled=yes;
		isLogEnabled=yes;
		changed=true;
	}

	public void setLogBase(int base)
	{
		// Bases below 2, such as 0 or 1, fall back to 10.
		if (base<2)
			base=10;
		logBase=base;
		changed=true;
	}

	public void setLogIncrementEnabled(boolean yes)
	{
		logIncrementEnabled=yes;
		isLogIncrementEnabled=yes;
		changed=true;
	}

	public void setStartPoint(float startPoint)
	{
		this.startPoint=startPoint;
		changed=true;
	}

	public void setEndPoint(float endPoint)
	{
		this.endPoint=endPoint;
		changed=true;
	}


	public void setLabels(String[] labels)
	{
		leftLabels=labels;
		this.labels=labels;
		changed=true;
	}

	public void setVisibleLabelsIndexes(int[] indexes)
	{
		visibleIndexes=indexes;
	}

	public void setPosition(int position)
	{
		// Codes outside 0 to 7 fall back to LEFT.
		if (position<0 || position>7)
			position=LEFT;
		this.position=position;
		changed=true;
	}

	public void setAutoScaleEnabled(boolean yes)
	{
		autoScale=yes;
		isAutoScaleEnabled=yes;
		// Both pairs of computed flags are cleared, so the range is marked as not yet computed
		// under either naming.
		isMaxCalculated=isMinCalculated=false;
		maxComputed=false;
		minComputed=false;
		changed=true;
	}

	public void setMaxValue(double max)
	{
		maxValue=max;
		changed=true;
	}

	public void setMinValue(double min)
	{
		minValue=min;
		changed=true;
	}

	public void setIncrement(double increment)
	{
		this.increment=increment;
		changed=true;
	}

	public void setValueFormat(String format)
	{
		valueFormat=format;
	}

    public void setFont(Font font)
    {
        this.font=font;
        changed=true;
    }

    public void setColor(Color color)
    {
        this.color=color;
    }

	public void setMarksColor(Color color)
	{
		marksColor=color;
	}

	public void setLabelsEnabled(boolean enable)
	{
		labelsEnabled=enable;
		isLabelsEnabled=enable;
	}

	public void setValuesEnabled(boolean enable)
	{
	}

	public void setMarksEnabled(boolean enable)
	{
		marksEnabled=enable;
	}

    /**
     * Scans visibleIndexes linearly and returns true on the first match. The array must be
     * non-null; draw checks this before calling.
     */
    boolean isVisible(int index)
    {
	    int i = 0;
	    boolean stop=false;
	    while (!stop)
	    {
	    	if (i<visibleIndexes.length)
	    	{
	    		if (index==visibleIndexes[i])
	    			return true;
	    	}
	    	else
	    		stop=true;
	    	i++;
	    }
	    return false;
    }

	void setObserver(SVGChangeObserver observer)
	{
		this.observer=observer;
	}

	void draw(Graphics graphics)
	{
		graphics.setFont(font);
		graphics.setColor(color);
		FontMetrics fontMetrics=graphics.getFontMetrics(font);
		// Clamps the stored startPoint so it never exceeds endPoint.
		int positions[]=(int[])tickPositions[0];
		if (startPoint>endPoint)
			startPoint=endPoint;

		for (int i = 0; i<positions.length; i++)
		{
			graphics.setColor(color);
			// Baseline shift that centres the text on the tick. With ascent 10 and descent 3,
			// (10+3)/2-3 = 3, so the baseline sits 3 px below the tick.
			int y=(fontMetrics.getMaxAscent()+fontMetrics.getMaxDescent())/2-fontMetrics.getMaxDescent();

			if (labelsEnabled && (visibleIndexes==null || visibleIndexes.length!=0 && isVisible(i)))
			{
				if (suppressLabels==false)
				{
					if (position==LEFT || position==LEFT_RIGHT)
					{
						String label ="";
						// Explicit labels take priority, and a missing or null entry gives an
						// empty label. Without them, the value text set by paint is used.
						if (leftLabels!=null)
						{
							if (i<leftLabels.length && leftLabels[i]!=null)
								label=leftLabels[i];
						}
						else
						{
							label=leftTextLabels[i];
						}

                        if (svgEnabled)
                            emitSvgLabel(label,plotBounds.x-5,positions[i]+y);

                        // The text is right-aligned so that it ends 5 px left of the plot edge.
                        // The SVG record gets that end x instead of the start.
                        graphics.drawString(label,plotBounds.x-5-fontMetrics.stringWidth(label),positions[i]+y);
					}
					if (position==RIGHT || position==LEFT_RIGHT)
					{
						int labelX=plotBounds.x+plotBounds.width+5;
						int labelY=positions[i]+y;
						if (offsetEnabled)
						{
							labelX+=offset;
							labelY-=offset;
						}
						String label ="";
						if (leftLabels!=null)
						{
							// Explicit labels are read in reverse on this side: with 5 ticks, tick
							// 0 takes leftLabels[4].
							int index=positions.length-i-1;
							if (index<leftLabels.length && leftLabels[index]!=null)
								label=leftLabels[index];
						}
						else
							label=rightLabels[i];
						graphics.drawString(label,labelX,labelY);
					}
					if (position==INNER_LEFT || position==INNER_LEFT_RIGHT)
					{
						String label ="";
						if (leftLabels!=null)
						{
							int index=positions.length-i-1;
							if (index<leftLabels.length && leftLabels[index]!=null)
								label=leftLabels[index];
						}
						else
							label=rightLabels[i];
						int labelX=plotBounds.x+5;
						int labelY=positions[i]+y;
						if (offsetEnabled)
						{
							labelX+=offset;
							labelY-=offset;
						}
						graphics.drawString(label,labelX,labelY);
					}
					if (position==INNER_RIGHT || position==INNER_LEFT_RIGHT)
				    {
						int labelX=plotBounds.x+plotBounds.width-5;
						int labelY=positions[i]+y;
						if (offsetEnabled)
						{
							labelX+=offset;
							labelY-=offset;
						}
						String label ="";
						if (leftLabels!=null)
						{
							int index=positions.length-i-1;
							if (index<leftLabels.length && leftLabels[index]!=null)
								label=leftLabels[index];
						}
						else
							label=leftTextLabels[i];

                        if (svgEnabled)
                            emitSvgLabel(label,labelX,labelY);

					   	// The text is right-aligned to end 5 px inside the plot's right edge.
					   	graphics.drawString(label,labelX-fontMetrics.stringWidth(label),labelY);
                    }
			    }
				else
				{
					// In a horizontal graph, each label is centred on its tick: a 40 px wide label
					// at x 100 starts at 80. The text sits below plotBounds.y, and TOP_BOTTOM adds
					// a copy just above bottomBounds.y.
					String label="";
					if (leftLabels!=null)
					{
						if (i<leftLabels.length && leftLabels[i]!=null)
							label=leftLabels[i];
					}
					else
					{
						label=bottomLabels[i];
					}
					int width=fontMetrics.stringWidth(label);
					int x=positions[i]-width/2;
					graphics.drawString(label,x,plotBounds.y+5+fontMetrics.getMaxAscent()-fontMetrics.getLeading());
					if (position==TOP_BOTTOM)
						graphics.drawString(label,x,bottomBounds.y-5-fontMetrics.getMaxDescent());
				}
			}
			if (marksEnabled && (visibleIndexes==null || visibleIndexes.length!=0 && isVisible(i)))
			{
				graphics.setColor(marksColor);
				if (suppressLabels==false)
				{
					if (position==LEFT || position==LEFT_RIGHT)
						graphics.fillRect(plotBounds.x-1,positions[i]-1,3,3);

					if (position==INNER_LEFT || position==INNER_LEFT_RIGHT)
					{
						int x=plotBounds.x;
						int _y=positions[i];
						if (offsetEnabled)
						{
							x+=offset;
							_y-=offset;
						}
						graphics.fillRect(x-1,_y-1,3,3);
					}
					// Right-side marks always add offset, which paint sets to 0 outside 3D.
					if (position==RIGHT || position==LEFT_RIGHT || position==INNER_RIGHT ||
					 	position==INNER_LEFT_RIGHT)
							graphics.fillRect(plotBounds.x+plotBounds.width-1+offset,positions[i]-1-offset,3,3);
				}
				else
				{
					graphics.fillRect(positions[i]-1,plotBounds.y-1,3,3);
					if (position==TOP_BOTTOM)
						graphics.fillRect(positions[i]-1,bottomBounds.y-1,3,3);
				}
			}
		}
	}

	/**
	 * Draws the scale values at the coordinates the graph calculator left in
	 * valuesCoordinates, beside the value axis of the graph set.
	 */
	void paint(Graphics graphics)
	{
		Graph graph=graphSet.graph;
		GraphCalc calc=graph.graphCalc;
		// Nothing is drawn until the calculator has filled slot 0, or when both labels and marks
		// are off.
		if (valuesCoordinates[0]==null || !isLabelsEnabled && !marksEnabled)
			return;
		// The values are cloned so that the rounding below leaves the calculator's array
		// unchanged.
		double[] values=((double[])valuesCoordinates[1]).clone();
		// the marks are sums of increments: their float noise (5.999999999999999) is not shown
		for (int i=0; i<values.length; i++)
			values[i]=new BigDecimal(values[i]).round(new MathContext(12)).doubleValue();
		String[] texts=calc.getValuesAsString(values,valueFormat);
		// One text array serves all three label sides.
		leftTextLabels=rightLabels=bottomLabels=texts;
		suppressLabels=graph.isHorizontalGraphEnabled;
		Rectangle rX=calc.xAxisBounds;
		Rectangle rY=calc.yAxisBounds;
		// A horizontal graph uses the x axis bounds. Otherwise the rectangle starts at the y axis
		// corner, with the x axis width and the y axis height.
		plotBounds=suppressLabels ? new Rectangle(rX) : new Rectangle(rY.x,rY.y,rX.width,rY.height);
		bottomBounds=new Rectangle(rX.x,rY.y,rX.width,0);
		offsetEnabled=graph.is3DEnabled;
		// In 3D, the depth is the vertical depth for a vertical value axis and the horizontal
		// depth otherwise, times the multiplier. For example, depth 5 with multiplier 2 gives 10
		// px.
		offset=graph.is3DEnabled ? ((!suppressLabels) ? graph.vDepth : graph.hDepth)*calc.getDepthMultiplier() : 0;
		draw(graphics);
	}

	/**
	 * Builds one text record from the position, the four attributes FontDescriptor returns for
	 * font, the RGB of color and the label, then hands it to observer. observer must be set
	 * whenever svgEnabled is.
	 */
	private void emitSvgLabel(String label,int x,int y)
	{
        String[] attributes=FontDescriptor.describe(font);
        String fontFamily=attributes[0];
        String fontStyle=attributes[1];
        String fontSize=attributes[2];
        String fontDescription=attributes[3];

        String string=new StringBuffer().
                append(decode("")).
                append(x).
                append(decode("")).
                append(y).
                append(decode("")).
	        	append(fontFamily).
                append(decode("")).
                append(fontStyle).
                append(decode("")).
                append(fontSize).
                append(decode("")).
                append(fontDescription).
                append(decode("")).
                append(color.getRed()).append("").append(color.getGreen()).append("").append(color.getBlue()).
                append(decode("")).
                append(label).toString();

        observer.svgChanged(string);
	}

	  protected void finalize() throws Throwable
	  {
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
					key=107;
					break;
				case 1:
					key=19;
					break;
				case 2:
					key=100;
					break;
				case 3:
					key=52;
					break;
				default:
					key=55;
					break;
			}
			// Each char is XORed with one of five keys picked by its index mod 5, so index 7 uses
			// the case 2 key.
			chars[i]=(char)(chars[i]^key);
			i++;
		}
		while (i<length);
		return new String(chars);
	}
}
