package com.torrerio.svg;

import java.util.EventObject;

/**
 * The SVG line an <CODE>SVGGraphics</CODE> is about to write.
 */
public class SVGEvent extends EventObject
{
  private String svgLine;

  public SVGEvent(SVGGraphics source)
  {
    super(source);
  }

  public void setSVGLine(String svgLine)
  {
    this.svgLine = svgLine;
  }

  public String getSVGLine()
  {
    return svgLine;
  }
}
