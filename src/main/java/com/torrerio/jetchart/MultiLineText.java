package com.torrerio.jetchart;

/**
 * A text split in lines at each new line character. The 004 name of the base
 * library's <CODE>TextBlock</CODE>: its "largest line" is TextBlock's longest line.
 */
class MultiLineText extends TextBlock
{
  MultiLineText(String text)
  {
    super(text);
  }

  String getLargestLine()
  {
    return getLongestLine();
  }

  void setLargestLine(String line)
  {
    setLongestLine(line);
  }
}
