package com.torrerio.jetchart;

import java.util.EventObject;

/**
 * Event passed to a <CODE>SerieListener</CODE>: the serie, the index of the element
 * under the mouse, whether the legend was hit, the mouse position and click count.
 */
public class SerieEvent extends EventObject
{
  AbstractSerie serie;
  int elementIndex;
  boolean isLegendSelected;
  int x;
  int y;
  int clickCount;

  public SerieEvent(GenericGraph graph, AbstractSerie serie, int elementIndex, boolean isLegendSelected, int x, int y, int clickCount)
  {
    super(graph);
    this.serie = serie;
    this.elementIndex = elementIndex;
    this.isLegendSelected = isLegendSelected;
    this.x = x;
    this.y = y;
    this.clickCount = clickCount;
  }

  public AbstractSerie getSerie()
  {
    return serie;
  }

  public int getElementIndex()
  {
    return elementIndex;
  }

  public boolean isLegendSelected()
  {
    return isLegendSelected;
  }
}
