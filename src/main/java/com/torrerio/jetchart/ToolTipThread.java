package com.torrerio.jetchart;

/**
 * Waits for the tooltip delay while the mouse rests on a chart, then lets the
 * chart paint its tooltip.
 */
class ToolTipThread extends Thread
{
  GenericGraph graph;

  ToolTipThread(GenericGraph graph)
  {
    this.graph = graph;
    setDaemon(true);
  }

  public void run()
  {
    try
    {
      sleep(graph.toolTip.delay);
    }
    catch(InterruptedException e)
    {
      return;
    }
    graph.canPaintToolTip = true;
    graph.checkToolTipArea();
    graph.repaint();
  }
}
