package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;

/**
* Adds a line to a <code>Graph</code> that represents a target value.
* To add more than one target line to a graph, simply declare multiple <code>TargetLine</code> objects
* and register them with a graph.
* <p>
* The target line is displayed as a thick or thin line representing
* a specific value on the value axis.
*/

public class TargetLine {

   /**
   * Constant indicating that the target line should be rendered in front of a 3D graph.
   */
   public static final int FRONT=0;

   /**
   * Constant indicating that the target line should be rendered behind a 3D graph.
   */
   public static final int BEHIND=1;

   /**
   * Constant specifying that a target line label be placed above the line and centered horizontally.
   */
   public static final int ABOVE_CENTER=0;

   /**
   * Constant specifying that a target line label be placed above the line and to left.
   */
   public static final int ABOVE_LEFT=1;

   /**
   * Constant specifying that a target line label be placed above the line and to right.
   */
   public static final int ABOVE_RIGHT=2;

   /**
   * Constant specifying that a target line label be placed below the line and cntered horizontally.
   */
   public static final int BELOW_CENTER=3;

   /**
   * Constant specifying that a target line label be placed below the line and to left.
   */
   public static final int BELOW_LEFT=4;

   /**
   * Constant specifying that a target line label be placed below the line and to right.
   */
   public static final int BELOW_RIGHT=5;


   Color color=Color.red;
   GraphSet graphSet;

   double value;
   Point startPoint;
   Point endPoint;

   private String text;
   private Color textColor=Color.black;
   private Font font;
   private int textPosition=ABOVE_CENTER;

   private int thickness=1;  // number of pixels
   private int depth;

   /**
   * Determines whether a line should be rendered in front of or behind a graph.
   */
   static int position;

   /**
   * Constructor that instantiates an empty <code>TargetLine</code> object.
   */
   public TargetLine() {
      startPoint=new Point();
      endPoint=new Point();
      font=new Font("SansSerif", Font.PLAIN, 10);
   }

   /**
   * Constructor that instantiates an <code>TargetLine</code> object, corresponding
   * to the associated value.
   */
   public TargetLine(double value) {
      this();
      this.value=value;
   }

   /**
   * Sets the value of the target line.
   * @param  value  The target value.
   */
   public void setValue(double value) {
      this.value=value;
   }

   /**
   * Specifies the thickness of the target line in pixels. A setting of 1 or less will result in the lowest
   * possible thickness.
   * @param  thickness  The thickness of the target line in pixels.
   */
   public void setThickness(int thickness) {

      // Zero or negative thickness is treated as 1.
      if(thickness<1)
         thickness=1;

      this.thickness=thickness;

   }

   /**
   * Sets the color of the target line.
   * @param  color  The target line color.
   */
   public void setColor(Color color) {
      this.color=color;
   }

   /**
   * Sets the position of the target line.
   * @param  position  <code>FRONT</code> (default) or <code>BEHIND</code>.
   */
   public static void setPosition(int position) {

      // position is static, so this setting applies to every TargetLine. Values other than 0 or 1
      // fall back to FRONT.
      if(position<0 || position>1)
         position=FRONT;

      TargetLine.position=position;

   }

   /**
   * Sets a label to be displayed in the proximity of the target line.
   * @param  text  The target line text (label).
   */
   public void setText(String text) {
      this.text=text;
   }

   /**
   * Sets the color of the target line text.
   * @param  textColor  The target line text color.
   */
   public void setTextColor(Color textColor) {
      this.textColor=textColor;
   }

   /**
   * Sets the target line text font.
   * @param  font  The target line text font.
   */
   public void setFont(Font font) {
      this.font=font;
   }

   /**
   * Sets the position of the target line text.
   * @param  textPosition  Use the static variables
   * <code>ABOVE_LEFT</code>,
   * <code>ABOVE_CENTER</code>,
   * <code>ABOVE_RIGHT</code>,
   * <code>BELOW_LEFT</code>,
   * <code>BELOW_CENTER</code>, or
   * <code>BELOW_RIGHT</code>.
   */
   public void setTextPosition(int textPosition) {

      // Values outside 0 to 5 fall back to ABOVE_CENTER.
      if(textPosition<0 || textPosition>5)
         textPosition=ABOVE_CENTER;

      this.textPosition=textPosition;

   }

   /**
    * Needs graphSet attached to a graph, with startPoint and endPoint already set.
    */
   void paint(Graphics g) {

      Graph graph = graphSet.graph;
      boolean is3D=graph.is3DEnabled;
      int coordOffsetMultiple=graph.graphCalc.getDepthMultiplier();
      boolean hor=graph.isHorizontalGraphEnabled;

      // multiple is required for rendering in pixel equivalent of number of
      // segments

      depth = (graph.isHorizontalGraphEnabled==false ? graph.vDepth : graph.hDepth ) * coordOffsetMultiple;

      g.setColor(color);

      if(is3D==false) {

         g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);

         if(thickness>1)
            paintThickerLine(g);

      } else {
         // In 3D the line becomes a parallelogram, shifted depth pixels right and up. Thickness is
         // ignored here.
         int[] xPoints={startPoint.x, startPoint.x+depth, endPoint.x+depth, endPoint.x};
         int[] yPoints={startPoint.y, startPoint.y-depth, endPoint.y-depth, endPoint.y};
         g.drawPolygon(xPoints,yPoints,4);
      }
   }

   void paintText(Graphics g) {

      // Without text no label is drawn.
      if(text==null)
         return;

      int offset=0;

      // Pushes the label past the extra rows of a thick 2D line, for example thickness 5 gives
      // offset 2. In 3D the thickness is never drawn, so no offset is needed.
      if(graphSet.graph.is3DEnabled==false && thickness>1)
         offset=thickness/2;

      g.setColor(textColor);
      g.setFont(font);

      // Metrics come from the default toolkit for this font, not from g.
      FontMetrics fm=Toolkit.getDefaultToolkit().getFontMetrics(font);

      int posX=0,posY=0;

      Graph graph = graphSet.graph;

      if(graph.isHorizontalGraphEnabled==false) {
         // determine text x and y position, according to the specified text position:

         switch(textPosition) {
            // The baseline sits the font's max descent plus 2 pixels above the line, so descenders
            // clear it.
            case ABOVE_LEFT:  posX=startPoint.x+5; posY=startPoint.y-fm.getMaxDescent()-2-offset; break;
            // Centres the text on the line, for example start 100, end 300 and width 40 gives posX
            // 180.
            case ABOVE_CENTER:  posX=startPoint.x+(endPoint.x-startPoint.x)/2;
                        posX-=fm.stringWidth(text)/2;
                        posY=startPoint.y-fm.getMaxDescent()-2-offset; break;
            case ABOVE_RIGHT:  posX=endPoint.x-fm.stringWidth(text)-5;
                        posY=startPoint.y-fm.getMaxDescent()-2-offset; // -2 so as not to touch the line!
                        break;
            // The baseline sits the max ascent below the line, so the tallest glyphs start just
            // under it.
            case BELOW_LEFT:  posX=startPoint.x+5; posY=startPoint.y+fm.getMaxAscent()+offset; break;
            case BELOW_CENTER:  posX=startPoint.x+(endPoint.x-startPoint.x)/2;
                        posX-=fm.stringWidth(text)/2;
                        posY=startPoint.y+fm.getMaxAscent()+offset;
                        break;
            case BELOW_RIGHT:  posX=endPoint.x-fm.stringWidth(text)-5;
                        posY=startPoint.y+fm.getMaxAscent()+offset;
                        break;
         }

         g.drawString(text,posX,posY);
      }

      else {  // horizontal graphs
         TextImage ti=new TextImage(graph);

         ti.setText(text);
         // On horizontal graphs the line is vertical, so the label is drawn as an image rotated by
         // 1.5 pi. ABOVE places it right of the line and BELOW places it left. LEFT aligns it with
         // startPoint.y, RIGHT aligns it with endPoint.y, and CENTER centres it between the two.
         Image img=ti.getTextAsImage(font,textColor,false,Math.PI*1.5);

         switch(textPosition) {
            case ABOVE_LEFT:  posX=startPoint.x+2+offset;
                        posY=startPoint.y; break;
            case ABOVE_CENTER:  posX=startPoint.x+2+offset;
                        posY=startPoint.y+(endPoint.y-startPoint.y)/2-img.getHeight(null)/2;
                        break;
            case ABOVE_RIGHT:  posX=startPoint.x+2+offset;
                        posY=endPoint.y-img.getHeight(null);
                        break;
            case BELOW_LEFT:  posX=startPoint.x-img.getWidth(null)-offset;
                        posY=startPoint.y; break;
            case BELOW_CENTER:  posX=startPoint.x-img.getWidth(null)-offset;
                        posY=startPoint.y+(endPoint.y-startPoint.y)/2-img.getHeight(null)/2;
                        break;
            case BELOW_RIGHT:  posX=startPoint.x-img.getWidth(null)-offset;
                        posY=endPoint.y-img.getHeight(null);
                        break;
         }

         g.drawImage(img, posX, posY, null);

      }

   }

   /**
    * Draws only the front edge plus one depth edge: at endPoint on vertical graphs, at startPoint
    * on horizontal ones.
    */
   void paintFrontAndRightOrTopLine(Graphics g) {

      Graph graph = graphSet.graph;
      boolean hor=graph.isHorizontalGraphEnabled;
      boolean is3D=graph.is3DEnabled;
      int coordOffsetMultiple=graph.graphCalc.getDepthMultiplier();

      depth = (graph.isHorizontalGraphEnabled==false ? graph.vDepth : graph.hDepth ) * coordOffsetMultiple;

      // this method is used to render the front and right or top line of a target line
      // that is rendered behind a 3D graph
      g.setColor(color);

      g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);

      if(is3D==false && thickness>1)
         paintThickerLine(g);

      if(is3D==true)
         if(hor==false)
            g.drawLine(endPoint.x, endPoint.y, endPoint.x+depth, endPoint.y-depth);
         else
            g.drawLine(startPoint.x, startPoint.y, startPoint.x+depth, startPoint.y-depth);

   }

   /**
    * Widens a 2D line to the set thickness with extra one-pixel lines beside the one already
    * drawn. With thickness 4, nrOfLines is 2 and rows y-1, y-2, y and y+1 are drawn, so rows y-2
    * to y+1 are covered (4). With thickness 5, rows y-1, y-2, y+1 and y+2 are drawn, so y-2 to y+2
    * are covered (5).
    */
   private void paintThickerLine(Graphics g) {
      // this method renders a thicker line, corresponding to the target line's thickness setting
      int nrOfLines=thickness/2;  // 2 and 3 add 1 line on each side of the midpoint; 4 and 5 add 2
                        // lines on each side of the midpoint
      int mod=thickness%2;

      if(graphSet.graph.isHorizontalGraphEnabled==false) {
         int upperLinesStartPoint=startPoint.y-1;  // start above midpoint
         int lowerLinesStartPoint=startPoint.y;   // start below midpoint
         // Odd thickness moves the lower run off the centre row to keep the line symmetric. Even
         // thickness redraws the centre row so the total row count still equals the thickness.
         if(mod==1)
            lowerLinesStartPoint++;

         for(int counter=1;counter<=nrOfLines;counter++) {
            g.drawLine(startPoint.x,upperLinesStartPoint,endPoint.x,upperLinesStartPoint);
            g.drawLine(startPoint.x,lowerLinesStartPoint,endPoint.x,lowerLinesStartPoint);
            upperLinesStartPoint--;
            lowerLinesStartPoint++;
         }

      } else {
         int rightLinesStartPoint=startPoint.x+1;
         int leftLinesStartPoint=startPoint.x;
         // Same scheme turned sideways. Thickness 4 covers x-1 to x+2 and thickness 5 covers x-2
         // to x+2.
         if(mod==1)
            leftLinesStartPoint=startPoint.x-1;

         for(int counter=1;counter<=nrOfLines;counter++) {
            g.drawLine(rightLinesStartPoint,startPoint.y,rightLinesStartPoint,endPoint.y);
            g.drawLine(leftLinesStartPoint,startPoint.y,leftLinesStartPoint,endPoint.y);
            rightLinesStartPoint++;
            leftLinesStartPoint--;
         }
      }

   }

   protected void finalize() throws Throwable {
      color=null;
      graphSet=null;
      startPoint=null;
      endPoint=null;
      text=null;
      textColor=null;
      font=null;

      super.finalize();
   }

}
