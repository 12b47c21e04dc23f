package com.torrerio.jetchart;

import java.awt.Color;

/**
 * This represents a chart axis. An axis has a color and a thickness.
 * The Axis class is abstract.
 */
public abstract class Axis
{
  Color lineColor=Color.black, color3D=Color.lightGray;
  int minValue, maxValue;
  int tickSpacing;
  int labelCount;
  int[] tickPositions, labelPositions;
  boolean enabled=true;
  int thickness=1;
  
  SVGChangeObserver svgObserver;

  boolean visible;

  // the graph set the axis belongs to, and the enabled flag under the name the chart's second part reads
  GraphSet graphSet;
  boolean isEnabled=true;

/**
 * Enables or disables the display of the axis.
 * @param enabled true to display the axis, false otherwise.
 */
public void setEnabled(boolean enabled)
  {
    this.enabled=enabled;
    isEnabled=enabled;
  }
  
  public void setThickness(int thickness)
  {
    if(thickness<1)
      thickness=1;
    this.thickness=thickness;
  }
  
  public void setColor(Color color)
  {
    lineColor=color;
  }
  
  public void set3DColor(Color color)
  {
    color3D=color;
  }
  
  void setSvgObserver(SVGChangeObserver observer)
  {
    svgObserver=observer;
  }
  
  void emitSvgElement(int x, int y, int width, int height)
  {
    StringBuffer sb=new StringBuffer(decodeString(""));
    sb.append(x).append(decodeString("")).append(y).append(decodeString("")).append(width)
    .append(decodeString("")).append(height).append(decodeString("")).append(lineColor.getRed())
    .append("").append(lineColor.getGreen()).append("").append(lineColor.getBlue())
    .append(decodeString("")).append(System.getProperty(decodeString("")));
    svgObserver.svgChanged(sb.toString());
  }
  
  void emitSvgPolyline(int[] x, int[] y, boolean include3D)
  {
    int i=0;
    StringBuffer sbPoints=new StringBuffer();
    for(i=0; i<x.length; i++)
    {
      sbPoints.append(x[i]).append("").append(y[i]).append(" ");
    }
    StringBuffer sbFullLine=new StringBuffer(decodeString(""));
    String style3D=include3D
        ? new StringBuffer(decodeString("")).append(color3D.getRed()).append("").append(color3D.getGreen()).append("").append(color3D.getBlue()).append(decodeString("")).toString()
        : decodeString("");
    sbFullLine.append(sbPoints.toString().trim()).append(decodeString("")).append(style3D).append(decodeString("")).append(System.getProperty(decodeString("")));
    svgObserver.svgChanged(sbFullLine.toString());
  }

  protected void finalize() throws Throwable
  {
    lineColor=null;
    color3D=null;
    tickPositions=labelPositions=null;
    super.finalize();
  }

private static String decodeString( String s  )
{
	char[] x = s.toCharArray();

	int n = x.length;
	if ( n == 0 ) return s; // a blank constant decodes to a blank string
	int i = 0;
	// the first character is always decoded, so a single-character string is handled too
	do
	{
		int k = 0;
		switch ( i % 5 )
		{
			case 0:
				k = 1;
				break;
			case 1:
				k = 37;
				break;
			case 2:
				k = 59;
				break;
			case 3:
				k = 120;
				break;
			default:
				k = 19;
				break;
		}

		char temp = x[i];
		x[i] = (char)(temp^k);
		i++;
	}
	while ( i < n );
	return new String(x);
}

	
}
