package com.torrerio.jetchart;

import java.awt.Color;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Reads the title, value format, slice titles (labels) and slice values of a
 * <CODE>PieGraph</CODE> from XML, as <CODE>GraphXMLParser</CODE> does for a graph.
 */
class PieXMLParser extends XMLParser
{
  private static final Color[] colors = {Color.red, Color.blue, Color.green, Color.yellow, Color.orange,
    Color.cyan, Color.magenta, Color.pink, Color.gray, Color.darkGray};

  PieGraph graph;

  PieXMLParser(PieGraph graph)
  {
    super(graph);
    this.graph = graph;
  }

  void readTagsAndAttributes(XMLElement xml) throws IOException
  {
    if (graph.series.size() == 0)
    {
      graph.addSerie(new PieSerie());
    }
    PieSerie ps = (PieSerie)graph.series.elementAt(0);
    Enumeration elements = xml.enumerateChildren();
    while (elements.hasMoreElements())
    {
      XMLElement element = (XMLElement)elements.nextElement();
      String tag = element.getName();
      if (tag.equals("charttitle"))
      {
        graph.setTitle(getStringArray(element.getContent()));
      }
      else if (tag.equals("valueformat"))
      {
        ps.setValueFormat(element.getContent());
      }
      else if (tag.equals("labels"))
      {
        String[] labels = getStringArray(element.getContent());
        for (int counter = 0; counter < labels.length; counter++)
        {
          getSlice(ps, counter).setTitle(labels[counter]);
        }
      }
      else if (tag.equals("series"))
      {
        Enumeration children = element.enumerateChildren();
        while (children.hasMoreElements())
        {
          XMLElement child = (XMLElement)children.nextElement();
          if (child.getName().equals("values"))
          {
            double[] values = getValues(child.getContent());
            for (int counter = 0; counter < values.length; counter++)
            {
              getSlice(ps, counter).setValue(values[counter]);
            }
          }
          else if (child.getName().equals("tooltipcontent"))
          {
            ps.setToolTipContent(getStringArray(child.getContent()));
          }
        }
      }
    }
  }

  /**
   * The slice at the index, added when the serie has fewer slices.
   */
  private Slice getSlice(PieSerie ps, int index)
  {
    while (ps.slices.size() <= index)
    {
      ps.addSlice(new Slice(0, "", colors[ps.slices.size() % colors.length]));
    }
    return (Slice)ps.slices.elementAt(index);
  }
}
