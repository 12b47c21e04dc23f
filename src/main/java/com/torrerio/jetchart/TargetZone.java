package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
* Depicts a shaded zone on a <code>Graph</code>. The zone is represented by top and bottom border
* lines which also serve to emphasize the shape of the traced line graphs that it contains. The area between the lines
* can be filled with a user-defined color.
* <p>
* Two arrays, corresponding to the upper and lesser data sets represented by the zone, must be of
* identical length and provided when creating the object in the constructor, or when invoking the <code>setValues</code> method.
* <p>
* If these arrays have unequal length, the bigger array will be truncated.
*/
public class TargetZone {

   /**
   * Constant indicating that the target zone should be rendered in front of a 3D graph.
   */
   public static final int FRONT=0;

   /**
   * Constant indicating that the target zone should be rendered behind a 3D graph.
   */
   public static final int BEHIND=1;

   double [] lowerValues;
   double [] upperValues;

   double [] originalLowerValues;
   double [] originalUpperValues;

   double [] unchangedLowerValues;
   double [] unchangedUpperValues;

   int[] xCoordinates;
   int[] yCoordinates;

   Color color=Color.lightGray;
   Color upperBorderColor=Color.black;
   Color lowerBorderColor=Color.black;

   GraphSet graphSet;
   boolean hasChangedValues;
   boolean isBorderEnabled=true;
   boolean isStretchEnabled;

   /**
   * Determines whether the zone should be rendered in front of or behind a graph.
   */
   static int position;

   /**
   * Constructor that instantiates an empty <code>TargetZone</code> object.
   */
   public TargetZone() { }

   /**
   * Constructor that instantiates a <code>TargetZone</code> object,
   * with the specified lower and upper values.
   * @param  lowerValues  Values representing the lower outline of the zone.
   * @param  upperValues  Values representing the upper outline of the zone.
   */
   public TargetZone(double[] lowerValues,double [] upperValues) {
      // Equal-length arrays are kept as the caller's instances, and only a longer array is
      // replaced by a truncated copy.
      this.lowerValues=lowerValues;
      this.upperValues=upperValues;

      init();
   }

   /**
   * Sets the values of the target zone.
   * @param  upperValues  The upper zone values.
   * @param  lowerValues  The lower zone values.
   */
   public void setValues(double[] lowerValues,double [] upperValues) {
      this.lowerValues=lowerValues;
      this.upperValues=upperValues;

      init();
   }

   /**
   * Sets the color used for filling the area between the border lines.
   * @param  color  The color of the shaded area.
   */
   public void setColor(Color color) {
      this.color=color;
   }

   /**
   * Sets the color of the target zone's upper border line.
   * @param  upperBorderColor  The color of the zone's upper border line.
   */
   public void setUpperBorderColor(Color upperBorderColor) {
      this.upperBorderColor=upperBorderColor;
   }

   /**
   * Sets the color of the target zone's lower border line.
   * @param  lowerBorderColor  The color of the zone's lower border line.
   */
   public void setLowerBorderColor(Color lowerBorderColor) {
      this.lowerBorderColor=lowerBorderColor;
   }

   /**
   * Enables rendering of the target zone's border.
   * @param  isBorderEnabled  True or false.
   */
   public void setBorderEnabled(boolean isBorderEnabled) {
      this.isBorderEnabled=isBorderEnabled;
   }

   /**
   * Enables stretching of the zone's values to the graph's number of data points,
   * by repeating the last upper and lower values.
   * @param  isStretchEnabled  True or false. Default is false.
   */
   public void setStretchEnabled(boolean isStretchEnabled) {
      this.isStretchEnabled=isStretchEnabled;
   }

   /**
   * Sets the position of the target zone.
   * @param  position  <code>FRONT</code> (default) or   <code>BEHIND</code>.
   */
   public static void setPosition(int position) {

      // position is static, so this setting applies to every TargetZone. Values other than 0 or 1
      // fall back to FRONT.
      if(position<0  || position>1)
         position=FRONT;

      TargetZone.position=position;

   }

   /**
    * Both arrays must be non-null. After truncation, the current, original and unchanged
    * references all point to the same arrays. The coordinate arrays are sized 2n, holding upper
    * points followed by lower points.
    */
   void init() {
      shrinkValuesArray();

      unchangedLowerValues=lowerValues;
      unchangedUpperValues=upperValues;
      originalLowerValues=lowerValues;
      originalUpperValues=upperValues;

      xCoordinates=new int[lowerValues.length+upperValues.length];
      yCoordinates=new int[lowerValues.length+upperValues.length];

      // Only when already attached: raises the graph's firstPaint and isZoomingOut flags for the
      // next paint.
      if(graphSet!=null && graphSet.graph!=null) {
         graphSet.graph.firstPaint=true;
         graphSet.graph.isZoomingOut=true;
      }

      // Allows shrinkOriginalValues and stretchOriginalValues to act.
      hasChangedValues=true;
   }

   void resetZoomValues() {
      upperValues=originalUpperValues;
      lowerValues=originalLowerValues;

      xCoordinates=new int[upperValues.length*2];
      yCoordinates=new int[lowerValues.length*2];
   }

   /**
    * Works from the original arrays, so repeated shifts do not compound.
    */
   void shiftValues(int firstOffset,int lastOffset) {
      // will apply offset to original values!

      lowerValues=getShiftedValues(originalLowerValues, firstOffset, lastOffset);
      upperValues=getShiftedValues(originalUpperValues, firstOffset, lastOffset);

      xCoordinates=new int[upperValues.length*2];
      yCoordinates=new int[upperValues.length*2];

   }

   /**
    * Slices originalValues from firstOffset to lastOffset, clamping lastOffset to the last index.
    * With length 5, first 2 and last 9, the result is the 3 values at indices 2 to 4. If
    * firstOffset is past lastOffset+1, an empty array is returned.
    */
   private double[] getShiftedValues(double[] originalValues,int firstOffset,int lastOffset) {
      if(lastOffset>originalValues.length-1)
         lastOffset=originalValues.length-1;

      int nrOfValues=lastOffset-firstOffset+1;

      if(nrOfValues<0)
         nrOfValues=0;

      double [] newValues=new double[nrOfValues];
      int incr=0;
      for(int counter=firstOffset;counter<=lastOffset;counter++) {
         if(counter<=originalValues.length-1) {
            newValues[incr] = originalValues[counter];
            incr++;
         }
      }

      return newValues;
   }

   /**
    * Slices by the graph's own firstZoomOffset and lastZoomOffset, and slices the current arrays
    * rather than the originals. With length 10, first 3 and last 20, lastIndex becomes 9 and 7
    * values remain. A start past the end leaves both arrays empty, and empty arrays are left as
    * they are.
    */
   void adjustValues(int firstZoomOffset,int lastZoomOffset) {
      // this method adjusts values, according to graph's first and last zoom offsets

      double[] subUpperValues = null,subLowerValues = null;
      int lastIndex=graphSet.graph.lastZoomOffset;

      if(upperValues.length!=0) {

         if(graphSet.graph.firstZoomOffset<=upperValues.length-1) {

            if(graphSet.graph.lastZoomOffset>upperValues.length-1)
               lastIndex=upperValues.length-1;

            // copy the values within the zoom range
            subUpperValues = new double[lastIndex+1-graphSet.graph.firstZoomOffset];
            subLowerValues = new double[lastIndex+1-graphSet.graph.firstZoomOffset];

            int incr=0;
            for (int counter = graphSet.graph.firstZoomOffset; counter <= lastIndex && counter<upperValues.length;counter++) {
               subUpperValues[incr] = upperValues[counter];
               subLowerValues[incr] = lowerValues[counter];
               incr++;
            }
         }

         else {
            subUpperValues=new double[0];
            subLowerValues=new double[0];
         }

         upperValues=subUpperValues;
         lowerValues=subLowerValues;
         xCoordinates=new int[upperValues.length*2];
         yCoordinates=new int[lowerValues.length*2];
      }
   }

   /**
    * setLabelsCoordinates must run first to fill the category axis. update() must already have
    * filled the value axis.
    */
   void paint(Graphics g) {

      setLabelsCoordinates();

      g.setColor(color);

      g.drawPolygon(xCoordinates,yCoordinates,xCoordinates.length);
      g.fillPolygon(xCoordinates,yCoordinates,xCoordinates.length);

      if (isBorderEnabled) {
         g.setColor(upperBorderColor);
         // The first half of the points is the upper outline.
         g.drawPolyline(xCoordinates, yCoordinates, xCoordinates.length / 2);

         // The second half, the reversed lower outline, is copied out so both outlines are drawn
         // as open polylines. The closing edges at the ends get no border.
         int[] lowerXCoordinates = new int[xCoordinates.length / 2];
         int[] lowerYCoordinates = new int[yCoordinates.length / 2];

         int incr = 0;
         for (int counter = xCoordinates.length / 2; counter < xCoordinates.length; counter++) {
            lowerXCoordinates[incr] = xCoordinates[counter];
            lowerYCoordinates[incr] = yCoordinates[counter];
            incr++;
         }

         g.setColor(lowerBorderColor);
         g.drawPolyline(lowerXCoordinates, lowerYCoordinates, lowerXCoordinates.length);
      }

   }

   /**
    * Fills only the value-axis coordinates: y on vertical graphs, x on horizontal ones. The other
    * axis is filled by setLabelsCoordinates during paint.
    */
   void update() {

      Scale scale = graphSet.scale;

      GraphCalc graphCalc = graphSet.graph.graphCalc;
      Rectangle rectX = graphCalc.getXAxisBounds();
      Rectangle rectY = graphCalc.getYAxisBounds();
      float rangeStartPoint = scale.startPoint;
      float rangeEndPoint = scale.endPoint;

      float yAxisStartFraction = graphCalc.getYAxisFraction(rectY, rangeStartPoint);
      float yAxisEndFraction = graphCalc.getYAxisFraction(rectY, rangeEndPoint);

      int incr=0;

      // upper values first, then lower values in reverse order, forming a closed polygon
      for(int count = 0;count<upperValues.length;count++) {

         if(graphSet.graph.isHorizontalGraphEnabled==false)
            yCoordinates[incr] = graphCalc.calcCoordPosition(0, rectY.y + yAxisStartFraction,
                        rectY.y + yAxisEndFraction, upperValues[count], scale);

         else
            xCoordinates[incr] = graphCalc.calcCoordPosition(1, rectX.x, rectX.x + rectX.width,
                        upperValues[count],scale);

         incr++;
      }

      // The lower values go in reverse order, so the polygon runs out along the upper edge and
      // back along the lower edge without crossing itself.
      for(int count=lowerValues.length-1;count>=0;count--) {
         if(graphSet.graph.isHorizontalGraphEnabled==false)
            yCoordinates[incr] = graphCalc.calcCoordPosition(0, rectY.y + yAxisStartFraction,
                           rectY.y + yAxisEndFraction, lowerValues[count], scale);

         else
            xCoordinates[incr] = graphCalc.calcCoordPosition(1, rectX.x, rectX.x + rectX.width,
                           lowerValues[count],scale);

         incr++;
      }

   }

   /**
    * Gives point i and its mirror 2n-1-i the same category-axis coordinate, so upper and lower
    * points line up. With n=3, indices 0, 1, 2 take labels 0, 1, 2, and indices 3, 4, 5 take
    * labels 2, 1, 0.
    */
   private void setLabelsCoordinates() {

      int[] labelsCoordinates=graphSet.graph.graphCalc.getLabelsCoordinates();

      int nrOfValues=graphSet.graph.isHorizontalGraphEnabled==false ? yCoordinates.length/2 :
                        xCoordinates.length/2;

      int incr=0;
      for(int count=0;count<nrOfValues;count++) {
         if(graphSet.graph.isHorizontalGraphEnabled==false)
            xCoordinates[incr] = labelsCoordinates[count];
         else
            yCoordinates[incr] = labelsCoordinates[count];

         incr++;
      }

      for(int count=nrOfValues-1;count>=0;count--) {

         if(graphSet.graph.isHorizontalGraphEnabled==false)
            xCoordinates[incr] = labelsCoordinates[count];
         else
            yCoordinates[incr] = labelsCoordinates[count];

         incr++;
      }

   }

   /**
    * Truncates the longer array to the shorter one's length, for example upper 5 and lower 3 keeps
    * the first 3 upper values.
    */
   private void shrinkValuesArray() {

      // first determine whether number of values is equal in both
      // arrays; if not, modify values array of bigger length

      if(upperValues.length==lowerValues.length)
         return;

      if(upperValues.length<lowerValues.length) {
         // make lowerValues array same length as upperValues
         double[] newValues = new double[upperValues.length];
         for (int counter = 0; counter < upperValues.length; counter++)
            newValues[counter] = lowerValues[counter];

         lowerValues = newValues;
      } else {
         // make upperValues array same length as lowerValues
         double[] newValues = new double[lowerValues.length];
         for (int counter = 0; counter < lowerValues.length; counter++)
            newValues[counter] = upperValues[counter];

         upperValues = newValues;
      }
   }

   /**
    * Rebuilds the originals from the unchanged arrays, not from the current originals. It acts
    * only when values changed since init and length is shorter.
    */
   void shrinkOriginalValues(int length) {

      if(hasChangedValues==false || length>=unchangedUpperValues.length)
         return;

      originalUpperValues = new double[length];
      originalLowerValues = new double[length];

      for (int counter = 0; counter < length; counter++) {
         originalUpperValues[counter] = unchangedUpperValues[counter];
         originalLowerValues[counter] = unchangedLowerValues[counter];
      }
      // reset so user can change values, apply changed values temporarily:
      upperValues = originalUpperValues;
      lowerValues = originalLowerValues;

      xCoordinates = new int[lowerValues.length + upperValues.length];
      yCoordinates = new int[lowerValues.length + upperValues.length];

   }

   /**
    * Pads by repeating the last value, for example unchanged [1,2] with length 4 gives [1,2,2,2].
    * Runs only when stretching is enabled and length exceeds the unchanged length.
    */
   void stretchOriginalValues(int length) {

      // if original values array < required number of values and stretching applied,
      // then stretch

      if(hasChangedValues==false || isStretchEnabled==false || length<=unchangedUpperValues.length)
         return;

      originalUpperValues = new double[length];
      originalLowerValues = new double[length];

      for(int counter=0;counter<unchangedUpperValues.length;counter++)
         originalUpperValues[counter]=unchangedUpperValues[counter];

      for(int counter=unchangedUpperValues.length;counter<length;counter++)
         originalUpperValues[counter]=unchangedUpperValues[unchangedUpperValues.length-1];

      for(int counter=0;counter<unchangedLowerValues.length;counter++)
         originalLowerValues[counter]=unchangedLowerValues[counter];

      for(int counter=unchangedLowerValues.length;counter<length;counter++)
         originalLowerValues[counter]=unchangedLowerValues[unchangedLowerValues.length-1];

      // reset so user can change values, apply changed values temporarily:

      upperValues = originalUpperValues;
      lowerValues = originalLowerValues;

      xCoordinates = new int[lowerValues.length + upperValues.length];
      yCoordinates = new int[lowerValues.length + upperValues.length];

   }

   protected void finalize() throws Throwable {

      lowerValues=null;
      upperValues=null;

      originalLowerValues=null;
      originalUpperValues=null;

      unchangedLowerValues=null;
      unchangedUpperValues=null;

      xCoordinates=null;
      yCoordinates=null;

      color=null;
      upperBorderColor=null;
      lowerBorderColor=null;

      graphSet=null;

      super.finalize();
   }


}
