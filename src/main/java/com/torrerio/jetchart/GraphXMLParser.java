/*
 * Applies chart settings read from an XML element tree to a Graph. readTagsAndAttributes walks the
 * top-level children, stores labels, title and value format directly, and hands each series
 * element to parseSeriesProperties. That method finds the series by its numeric id in graph.series
 * and replaces its values, multiple values and tooltip contents. Multiple values arrive as text
 * with one row per non-blank line, and getMultipleValues turns them into a rows-by-qty array of
 * doubles.
 */
package com.torrerio.jetchart;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * Parses the Graph props from an XML source.
 */

/**
 * Navigates through the xml markups and set the newly found data to the
 * Graph instance
 */
class GraphXMLParser extends XMLParser{


   /**
    * Same object handed to the superclass, kept here as a Graph so its series list and setters can
    * be reached.
    */
   Graph graph;

   GraphXMLParser(Graph g){
      super(g);
      graph = g;
   }

   /**
    * Parse and set the 4 XML markups supported by the Graph class
    */
   void readTagsAndAttributes(XMLElement xml)throws IOException {

      Enumeration xmlElements = xml.enumerateChildren();
      while(xmlElements.hasMoreElements()){

         XMLElement xmlElement = (XMLElement) xmlElements.nextElement();
         String tag = xmlElement.getName();

         // Each tag is checked on its own and unknown tags are skipped; if a tag repeats, the
         // later element's content replaces the earlier one.
         if (tag.equals("labels")) {
            String labels[] = getStringArray(xmlElement.getContent());
            graph.setLabels(labels);
         }
            
         if (tag.equals("charttitle")) {
            String chartTitle[] = getStringArray(xmlElement.getContent());
            graph.setTitle(chartTitle);
         }
         if (tag.equals("valueformat")) {
            graph.setValueFormat(xmlElement.getContent());
         }
         if (tag.equals("series")) { // iterate through the series
            parseSeriesProperties(xmlElement);
         }
      }//eof while
   }//eof

   /**
    * Sets series properties
    */
   void parseSeriesProperties(XMLElement seriesElement) throws IOException {
      // The id must be a decimal integer or Integer.parseInt throws NumberFormatException; an id
      // that matches no series makes the whole element a no-op.
      String serieId = seriesElement.getStringAttribute("id");

      //retrieve the serie by its id
      GraphSerie gs = getSeries(Integer.parseInt(serieId));

      if (gs != null) {
         // Clearing all three first means a series element that omits, say, tooltipcontent leaves
         // that series with no tooltips rather than ones set before.
         gs.setValues(null);
         gs.setMultipleValues(null);
         gs.setToolTipContent(null);

         Enumeration xmlElements = seriesElement.enumerateChildren();
         while (xmlElements.hasMoreElements()) {
            XMLElement xmlElement = (XMLElement) xmlElements.nextElement();
            String tag = xmlElement.getName();

            if (tag.equals("values")) { //serie values
               double v[] = getValues(xmlElement.getContent());
               gs.setValues(v);

            }
            if (tag.equals("multiplevalues")) {

               String qty = xmlElement.getStringAttribute("qty");
               if (qty == null) {
                  throw new GraphException(
                     "A 'multiplevalues' xml element was found, but the 'qty' "
                        + "attribute was not informed. Please inform the number "
                        + "of values to be parsed.");
               }

               int valuesQty = Integer.parseInt(xmlElement.getStringAttribute("qty"));
               // StringTokenizer treats the delimiter as a set of characters, so ", " splits on
               // commas or spaces, and runs of delimiters yield no empty tokens.
               String delimiter = xmlElement.getStringAttribute("delimiter");
               if (delimiter == null) {
                  delimiter = " ";
               }

               double v[][] = getMultipleValues(xmlElement.getContent(),
                  valuesQty, delimiter);
               gs.setMultipleValues(v);

            }
            if (tag.equals("tooltipcontent")) { //serie tooltip contents
               String toolTipContent[] = getStringArray(xmlElement.getContent());
               gs.setToolTipContent(toolTipContent);
            }
         } //eof while
      }
   }

   private GraphSerie getSeries(int id) {

      GraphSerie gs = null;
      Vector series = graph.series;
      // Linear scan; the first series with a matching serieId wins, and null is returned when none
      // matches.
      for (int counter = 0; counter < series.size(); counter++) {
         GraphSerie g = (GraphSerie) series.elementAt(counter);
         if (g.serieId == id) {
            gs = g;
            break;
         }
      } //eof for

      return gs;
   }

   /**
    * Returns a 2d array of possible values
    */
   private double[][] getMultipleValues(String unParsedMultipleValues,
      int valuesQty, String delimiter) throws IOException {

      double multipleValues[][] = null;
      Vector v = new Vector();
      BufferedReader br = null;
      try {

         br = new BufferedReader(new StringReader(unParsedMultipleValues));

         String line = null;
         while ( (line = br.readLine()) != null) {
            line = line.trim();
            // Blank lines are skipped, so each remaining line is one row: lines "1 2", blank, "3
            // 4" with qty 2 give {{1,2},{3,4}}.
            if (!line.equals("")) {
               v.addElement(line.trim());
            }
         } //eof while

         //parse vector
         if (v.size() != 0) {
            multipleValues = new double[v.size()][valuesQty];

            for (int counter = 0; counter < v.size(); counter++) {
               String s = (String) v.elementAt(counter);
               StringTokenizer st = new StringTokenizer(s, delimiter);
               // A row with the wrong token count ends parsing: the message is printed and the
               // already allocated array is returned with that row and later ones left at 0.0.
               if (st.countTokens() != valuesQty) {
                  throw new GraphException(
                     "Multiple values quantity does not match expected number. "
                     + "Please correct the xml properties file.");
               }
               int index = 0;
               while (st.hasMoreElements()) {
                  String token = (String) st.nextElement();
                  double value = Double.valueOf(token).doubleValue();
                  multipleValues[counter][index] = value;
                  index++;
               } //eof while
            } //eof for

         }

      } catch (GraphException e) {
         System.out.println(e.getMessage());
      } catch (Throwable e) {
         // any other parsing failure returns the values parsed so far
      } finally {
         try{

            if (br != null) {
               br.close();
            }

         }catch(IOException e){}
      }

      // Null when the content holds no non-blank line.
      return multipleValues;
   }
   
   protected void finalize() throws Throwable {
      // Drops the reference to the chart before the superclass finalizer runs.
      graph = null;
      super.finalize();
   }

}
