package com.torrerio.jetchart;

/**
 * Flag shared by the mouse listeners of a chart: false while an operation holds the chart.
 */
class Lock
{
  boolean available = true;
}
