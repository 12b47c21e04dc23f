package com.torrerio.jetchart;

/**
 * Receives the SVG lines emitted by the chart parts while they paint.
 */
interface SVGChangeObserver
{
  void svgChanged(String svgLine);
}
