package com.torrerio.jetchart;

import java.util.Enumeration;
import java.util.Vector;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An element of an XML document read by an <CODE>XMLParser</CODE> (a view of a DOM element).
 */
class XMLElement
{
  private Element element;

  XMLElement(Element element)
  {
    this.element = element;
  }

  String getName()
  {
    return element.getTagName();
  }

  /**
   * @return the text inside the element
   */
  String getContent()
  {
    return element.getTextContent();
  }

  /**
   * @return the attribute value, or null when the element has no such attribute
   */
  String getStringAttribute(String name)
  {
    return element.hasAttribute(name) ? element.getAttribute(name) : null;
  }

  /**
   * @return the child elements, as <CODE>XMLElement</CODE>s
   */
  Enumeration enumerateChildren()
  {
    Vector children = new Vector();
    NodeList nodes = element.getChildNodes();
    for (int counter = 0; counter < nodes.getLength(); counter++)
    {
      Node node = nodes.item(counter);
      if (node.getNodeType() == Node.ELEMENT_NODE)
      {
        children.addElement(new XMLElement((Element)node));
      }
    }
    return children.elements();
  }
}
