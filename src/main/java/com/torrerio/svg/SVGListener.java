package com.torrerio.svg;

import java.util.EventListener;

/**
 * Listener told of each SVG line an <CODE>SVGGraphics</CODE> writes; it may change the line.
 */
public interface SVGListener extends EventListener
{
  void lineProcessed(SVGEvent event);
}
