package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The grid wrapper class
 */
public class Grid {

   /**
    * Solid lines style.
    * @see #setStyle
    */
   public static final int SOLID = 0;

   /**
    * Dashed lines style.
    * @see #setStyle
    */
   public static final int DASHED = 1;

   //grid properties
   private Graph graph;
   Color color = Color.black;
   Color firstBandColor = Color.white;
   Color secondBandColor = Color.lightGray;
   boolean isColoredBandsEnabled;
   boolean isEnabled;

   int positions[];
   Scale scale;

   //grid style: possible values: Grid.SOLID(default), Grid.DASHED
   private int style = Grid.SOLID;

   //drawn dashes size(in pixels)
   //only considered when the grid style is DASHED(Grid.DASHED)
   private int dashSize = 10;

   //dash spacing(in pixels)
   //only considered when the grid style is DASHED(Grid.DASHED)
   private int dashSpace = 5;

   //grid thickness(in pixels)
   private int thickness = 1;
   
   //values array indicating the visible grid lines.
   //use null for all grid lines visible; a 0 length array hides them all
   private int visibleLinesIndexes[];

   //if true the inner lines of the log scale will be drawn
   boolean isInnerLogLinesEnabled;

   //the # of inner log lines(if active) to be drawn, min=0
   int innerLogLinesCount;

   /**
    * Enables/disables the grid to be painted on the screen
    * The default value is false
    */
   public void setEnabled(boolean b) {
      isEnabled = b;
   }

   /**
    * Sets the grid lines color
    */
   public void setColor(Color c) {
      color = c;
   }

   /**
    * Informs the indexes of the grid lines which are visible
    * @param indexes an array of values indicating the indexes of visible grid
    * lines
    */
   public void setVisibleLinesIndexes(int indexes[]) {
      visibleLinesIndexes = indexes;
   }

   public void setInnerLogLinesEnabled(boolean b) {
      isInnerLogLinesEnabled = b;
      if (graph != null) {
		 //repaints the chart component
         graph.firstPaint = true;
      }
   }

   /**
    * Sets the # of inner log lines(if active) to be drawn
    * Negative values are replaced by 0
    */
   public void setInnerLogLinesCount(int i) {
      if (i < 0) {
         i = 0;
      }
      innerLogLinesCount = i;
   }

   /**
    * Sets the grid lines style.
    * Possible values: Grid.SOLID(default), Grid.DASHED
    * If an invalid value is informed, Grid.SOLID will be used.
    */
   public void setStyle(int i) {
      if (i < 0 || i > 1) {
         i = Grid.SOLID;
      }
      style = i;
   }

   /**
    * Sets the drawn dashes size(in pixels)
    * Consider to use it only when the grid style is DASHED(Grid.DASHED).
    * The default value is 10
    */
   public void setDashSize(int i) {
      if (i <= 0) {
         i = 10;
      }
      dashSize = i;
   }

   /**
    * Sets the dashes spacing(in pixels)
    * Consider to use it only when the grid style is DASHED(Grid.DASHED).
    * The default value is 5
    */
   public void setDashSpace(int i) {
      if (i <= 0) {
         i = 5;
      }
      dashSpace = i;
   }

   /**
    * Sets the grid thickness(in pixels). The minimum and default value is 1.
    */
   public void setThickness(int i) {
      if (i < 1) {
         i = 1;
      }
      thickness = i;
   }

   public void setColoredBandsEnabled(boolean b) {
      isColoredBandsEnabled = b;
   }

   /**
    * Sets the bands(the area between the lines) colors.
    */
   public void setBandsColors(Color c1, Color c2) {
      firstBandColor = c1;
      secondBandColor = c2;
   }

   void setGraph(Graph g1) {
      graph = g1;
   }

   void paint(Graphics g1) {
      Color oldColor = g1.getColor();
      g1.setColor(color);

      // paint the horizontal grid or the vertical ones
      // depending on the property isHorizontalGraphEnabled of the Graph
      boolean hor = graph.isHorizontalGraphEnabled;

      // the depth is considered when painting the grid
      int depth = 0;
      if (graph.is3DEnabled) {
         depth = (!hor) ? graph.vDepth : graph.hDepth;
         depth *= graph.graphCalc.getDepthMultiplier();
      }

      DashedLine dash = null;
      if (style == Grid.DASHED && (!isColoredBandsEnabled || hor)) {
         dash = new DashedLine();
         dash.setColor(color);
         dash.setDashSize(dashSize);
         dash.setDashSpace(dashSpace);
      }

      if (!hor) { //paint the horizontal grid
         Object obj[] = scale.valuesCoordinates; // [positions][values]

         int valuesPosition[] = (int[]) obj[0];
         positions = valuesPosition;
         double values[] = (double[]) obj[1];

         if (isColoredBandsEnabled) { //bands grid

            paintBands(g1, valuesPosition, depth);
         }
         else { //regular lines grid

            g1.setColor(color);
            paintHorizontalLines(g1, values, valuesPosition, depth, dash);
         }
      }
      else { //vertical grid
         Object obj[] = graph.mainGraphSet.scale.valuesCoordinates; //[0]=positions, [1]=values

         int valuesPosition[] = (int[]) obj[0];
         paintVerticalLines(g1, valuesPosition, depth, dash);

      }
      g1.setColor(oldColor);

   }

   private void paintHorizontalLines(Graphics g, double values[],
	  int valuesPosition[], int depth, DashedLine dash) {
      Rectangle r = graph.graphCalc.getXAxisBounds();

      for (int counter = 0; counter < valuesPosition.length; counter++) {

         if (visibleLinesIndexes != null) {
            if (visibleLinesIndexes.length == 0 || !validLineIndex(counter)) {
               continue;
            }
         }

         if (style == Grid.SOLID) {

            g.drawLine(r.x + depth, valuesPosition[counter] - depth,
			           r.x + r.width + depth, valuesPosition[counter] - depth);

            if ((!graph.is3DEnabled) && (thickness > 1)) {
               paintThickerLine(g, r, valuesPosition[counter]);
            }
         }
         else { //Grid.DASHED
            dash.paint(g, r.x + depth, valuesPosition[counter] - depth,
                       r.x + r.width + depth, valuesPosition[counter] - depth);
         }
      }

   }

   private void paintVerticalLines(Graphics g, int valuesPosition[],
                                   int depth, DashedLine dash) {

      Rectangle r = graph.graphCalc.getYAxisBounds();
      for (int counter = 0; counter < valuesPosition.length; counter++) {

         if (visibleLinesIndexes != null) {
            if (visibleLinesIndexes.length == 0 || !validLineIndex(counter)) {
               continue;
            }
         }

         if (style == Grid.SOLID) {

            g.drawLine(valuesPosition[counter] + depth, r.y + r.height - depth,
                       valuesPosition[counter] + depth, r.y - depth);

            if ((!graph.is3DEnabled) && (thickness > 1)) {
               paintThickerLine(g, r, valuesPosition[counter]);
            }
         }
         else { //Grid.DASHED
            dash.paint(g, valuesPosition[counter] + depth,
					   r.y + r.height - depth,
                       valuesPosition[counter] + depth, r.y - depth);
         }
      }

   }

   private void paintBands(Graphics g, int valuesPosition[], int depth) {

      Rectangle rX = graph.graphCalc.getXAxisBounds();
      Rectangle rY = graph.graphCalc.getYAxisBounds();

      int height = 0, width = rX.width;

      Color currentColor = firstBandColor;

      // area above the first point of the grid
      float yAxisStartFraction = rY.height * scale.startPoint;
      float yAxisEndFraction = rY.height * scale.endPoint;
      int startPoint = (int) (rY.y + yAxisStartFraction);
      int endPoint = (int) (rY.y + yAxisEndFraction);

      if (valuesPosition == null || valuesPosition.length == 0) {
         return;
      }

      if (startPoint < valuesPosition[0]) {
         height = valuesPosition[0] - startPoint;
         g.setColor(currentColor);
         g.fillRect(rX.x + depth, startPoint - depth, width + 1, height);
         currentColor = secondBandColor;
      }

      // bands between existing grid points
      // the depth is considered
      // and then the height and width accordingly
      int lastPoint = valuesPosition[valuesPosition.length - 1];
      for (int counter = 0; counter < valuesPosition.length - 1; counter++) {

         height = valuesPosition[counter + 1] - valuesPosition[counter];

         g.setColor(currentColor);
         g.fillRect(rX.x + depth, valuesPosition[counter] - depth,
                    width + 1, height);
         if (visibleLinesIndexes == null || (visibleLinesIndexes.length != 0
			 && validLineIndex(counter + 1))) {

            if (currentColor == firstBandColor) {
               currentColor = secondBandColor;
            }
            else {
               currentColor = firstBandColor;
            }
         }
      } // eof for

      // area below the last point of the grid
      if (endPoint > lastPoint) {
         height = endPoint - lastPoint;
         g.setColor(currentColor);
         g.fillRect(rX.x + depth, lastPoint - depth, width + 1, height);
         currentColor = secondBandColor;
      }
   }

   /**
    * Paints the grid lines complement inside the bars depending on the Y depth
    * @param g the graphics object
    * @param depth the Y depth
    */
   void paintGridComplement(Graphics g, int depth) {
      g.setColor(color);

      Object obj[] = scale.valuesCoordinates; // [positions][values]

      int valuesPosition[] = (int[]) obj[0];
      DashedLine dash = null;
      if (style == Grid.DASHED) {
         dash = new DashedLine();
         dash.setColor(color);
         dash.setDashSize(dashSize);
         dash.setDashSpace(dashSpace);
      }

      if (!graph.isHorizontalGraphEnabled) {

         Rectangle r = graph.graphCalc.yAxisBounds;
         for (int counter = 0; counter < valuesPosition.length; counter++) {

            if (visibleLinesIndexes != null) {
               if (visibleLinesIndexes.length == 0 || !validLineIndex(counter)) {
                  continue;
               }
            }

            //Grid.SOLID
            if (style == Grid.SOLID) {
               g.drawLine(r.x, valuesPosition[counter], r.x + depth,
                          valuesPosition[counter] - depth);
            }
            else { //Grid.DASHED
               dash.paint(g, r.x, valuesPosition[counter], r.x + depth,
                          valuesPosition[counter] - depth);
            }
         }
      }

      else { //horizontal graph
         Rectangle r = graph.graphCalc.xAxisBounds;
         for (int counter = 0; counter < valuesPosition.length; counter++) {

            if (visibleLinesIndexes != null) {
               if (visibleLinesIndexes.length == 0 || !validLineIndex(counter)) {
                  continue;
               }
            }

            if (style == Grid.SOLID) { //solid line
                           g.drawLine(valuesPosition[counter], r.y, valuesPosition[counter] + depth,
                                  r.y - depth);
            }
            else { //Grid.DASHED

               dash.paint(g, valuesPosition[counter], r.y,
						  valuesPosition[counter] + depth, r.y - depth);
            }
         }
      }
   }


   /**
    * Paints the grid colored bands complement inside the bars depending on the 
    * Y depth
    * @param g the graphics object
    * @param depth the Y depth
    */
   void paintBandsComplement(Graphics g, int depth) {

      Rectangle rX = graph.graphCalc.xAxisBounds;
      Rectangle rY = graph.graphCalc.yAxisBounds;

      int height = 0, width = rX.width;

      Color currentColor = firstBandColor;

      int bandX[] = {rX.x, rX.x + depth, rX.x + depth, rX.x};
      int bandY[] = new int[4];

      // area above the first point of the grid
      float yAxisStartFraction = rY.height * scale.startPoint;
      float yAxisEndFraction = rY.height * scale.endPoint;
      int startPoint = (int) (rY.y + yAxisStartFraction);
      int endPoint = (int) (rY.y + yAxisEndFraction);

      if (startPoint < positions[0]) {
         height = positions[0] - startPoint;
         bandY[0] = startPoint;
         bandY[1] = bandY[0] - depth;
         bandY[2] = bandY[1] + height;
         bandY[3] = bandY[0] + height;

         g.setColor(currentColor);
         g.fillPolygon(bandX, bandY, 4);
         currentColor = secondBandColor;
      }

      // bands between existing grid points
      // the depth is considered
      // and then the height and width accordingly
      int lastPoint = positions[positions.length - 1];
      for (int counter = 0; counter < positions.length - 1; counter++) {

         height = positions[counter + 1] - positions[counter];

         bandY[0] = positions[counter];
         bandY[1] = bandY[0] - depth;
         bandY[2] = bandY[1] + height;
         bandY[3] = bandY[0] + height;

         g.setColor(currentColor);
         g.fillPolygon(bandX, bandY, 4);
         if (visibleLinesIndexes == null || (visibleLinesIndexes.length != 0
			 && validLineIndex(counter + 1))) {

            if (currentColor == firstBandColor) {
               currentColor = secondBandColor;
            }
            else {
               currentColor = firstBandColor;
            }
         }
      } // eof for

      // area below the last point of the grid
      if (endPoint > lastPoint) {
         bandY[0] = lastPoint;
         bandY[1] = bandY[0] - depth;
         bandY[2] = bandY[1] + (endPoint - lastPoint);
         bandY[3] = bandY[0] + (endPoint - lastPoint);

         g.setColor(currentColor);
         g.fillPolygon(bandX, bandY, 4);
      }
   }

   private boolean validLineIndex(int lineIndex) {
      boolean ret = false;
      for (int counter = 0; counter < visibleLinesIndexes.length; counter++) {
         if (lineIndex == visibleLinesIndexes[counter]) {
            ret = true;
            break;
         }
      }

      return ret;
   }

   private void paintThickerLine(Graphics g, Rectangle r, int position) {
      int nrOfLines = thickness / 2;
      int mod = thickness % 2;

      if (!graph.isHorizontalGraphEnabled) {

         int upperLinesStartPoint = position - 1;
         int lowerLinesStartPoint = position;
         if (mod == 1) {
            lowerLinesStartPoint++;
         }

         for (int counter = 1; counter <= nrOfLines; counter++) {

            g.drawLine(r.x, upperLinesStartPoint, r.x + r.width,
                       upperLinesStartPoint);
            g.drawLine(r.x, lowerLinesStartPoint, r.x + r.width,
                       lowerLinesStartPoint);

            upperLinesStartPoint--;
            lowerLinesStartPoint++;
         }
      }
      else {

         int rightLinesStartPoint = position + 1;
         int leftLinesStartPoint = position;
         if (mod == 1) {
            leftLinesStartPoint = position - 1;
         }

         for (int counter = 1; counter <= nrOfLines; counter++) {

            g.drawLine(rightLinesStartPoint, r.y, rightLinesStartPoint,
                       r.y + r.height);
            g.drawLine(leftLinesStartPoint, r.y, leftLinesStartPoint,
                       r.y + r.height);

            rightLinesStartPoint++;
            leftLinesStartPoint--;
         }
      }
   }

   protected void finalize() throws Throwable {
      graph = null;
      color = null;
      firstBandColor = null;
      secondBandColor = null;
      positions = null;
      scale = null;
      visibleLinesIndexes = null;

      super.finalize();
   }
}
