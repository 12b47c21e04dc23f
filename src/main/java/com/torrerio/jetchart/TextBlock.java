/*
 * Splits text into newline-separated lines and records the longest one, so callers can size a
 * block and replace that line in place.
 */
package com.torrerio.jetchart;

import java.awt.FontMetrics;
import java.util.StringTokenizer;

class TextBlock
{
	String[] lines;
	String text;
	String longestLine = "";
	int longestIndex;
	
	TextBlock(String t)
	{
		text = t;
		parseLines(t);
	}
	
	String getLongestLine()
	{
		return longestLine;
	}

	void setLongestLine(String ll)
	{
		if (lines.length != 0)
		{
			longestLine = ll;
			lines[longestIndex] = ll;
		}
	}

	String[] getLines()
	{
		return lines;
	}

	/**
	 * Leading is not counted: 3 lines with ascent 12 and descent 3 give 45.
	 */
	int getHeight(FontMetrics fontMetrics)
	{
		return (lines.length * (fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent()));
	}
	
	private void parseLines(String text)
	{
		if (text != null)
		{
			StringTokenizer tokenizer = new StringTokenizer(text, "\n");
			String line;

			// StringTokenizer merges runs of "\n", so empty lines are dropped: "ab\n\ncde" gives
			// two lines, and the longest is "cde" at index 1.
			lines = new String[tokenizer.countTokens()];

	        for (int cnt = 0; tokenizer.hasMoreElements(); cnt++)
	        {
	        	line = (String)tokenizer.nextElement();
				lines[cnt] = line;
				// The strict comparison keeps the first of equally long lines.
				if (line.length() > longestLine.length())
				{
					longestLine = line;
					longestIndex = cnt;
				}
			}
		}
		else
			lines = new String[] { "" };
	}
	
	protected void finalize() throws Throwable
	{
		lines = null;
		text = null;
		longestLine = null;
		super.finalize();
	}
}
