package com.torrerio.jetchart;

import java.io.IOException;
import java.io.Reader;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads chart data from an XML document (parsed by the JDK's DOM parser) and
 * hands its root element to the chart's parser.
 */
abstract class XMLParser
{
  GenericGraph genericGraph;

  XMLParser(GenericGraph genericGraph)
  {
    this.genericGraph = genericGraph;
  }

  /**
   * Parses the document and sets the data found; a malformed document gives a GraphException.
   */
  void readData(Reader reader) throws IOException
  {
    Document document;
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setExpandEntityReferences(false);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      // errors are reported through the exception only
      builder.setErrorHandler(new DefaultHandler());
      document = builder.parse(new InputSource(reader));
    }
    catch (SAXException e)
    {
      throw new GraphException("The XML data could not be parsed: " + e.getMessage());
    }
    catch (ParserConfigurationException e)
    {
      throw new GraphException("No XML parser available: " + e.getMessage());
    }
    synchronized (genericGraph)
    {
      readTagsAndAttributes(new XMLElement(document.getDocumentElement()));
    }
    genericGraph.firstPaint = true;
    genericGraph.repaint();
  }

  abstract void readTagsAndAttributes(XMLElement xml) throws IOException;

  /**
   * Splits a content into its non blank lines, trimmed.
   */
  String[] getStringArray(Object content)
  {
    Vector v = new Vector();
    StringTokenizer st = new StringTokenizer(String.valueOf(content), "\r\n");
    while (st.hasMoreTokens())
    {
      String line = st.nextToken().trim();
      if (line.length() != 0)
      {
        v.addElement(line);
      }
    }
    String[] strings = new String[v.size()];
    v.copyInto(strings);
    return strings;
  }

  /**
   * Reads the numbers of a content, separated by blanks or commas.
   */
  double[] getValues(Object content)
  {
    StringTokenizer st = new StringTokenizer(String.valueOf(content), " \t\r\n,");
    double[] values = new double[st.countTokens()];
    for (int counter = 0; counter < values.length; counter++)
    {
      String token = st.nextToken();
      try
      {
        values[counter] = Double.valueOf(token).doubleValue();
      }
      catch (NumberFormatException e)
      {
        throw new GraphException("Invalid value in the XML data: " + token);
      }
    }
    return values;
  }
}
