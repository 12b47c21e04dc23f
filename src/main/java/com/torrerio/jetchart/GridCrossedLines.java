package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The cross lines wrapper class
 */
public class GridCrossedLines {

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
   Color color;
   Graph graph;
   GraphSet graphSet;
   boolean isEnabled;

   //grid style: possible values: GridCrossedLines.SOLID(default), GridCrossedLines.DASHED
   private int style = GridCrossedLines.SOLID;

   //drawn dashes size(in pixels)
   //only considered when the grid style is DASHED(GridCrossedLines.DASHED)
   private int dashSize = 10;

   //dash spacing(in pixels)
   //only considered when the grid style is DASHED(GridCrossedLines.DASHED)
   private int dashSpace = 5;

   //grid thickness(in pixels)
   private int thickness = 1;
   
   //values array indicating the visible grid lines.
   //use null or 0 length array for all grid lines visible 
   private int visibleLinesIndexes[];

   GridCrossedLines(GraphSet gs) {
      graphSet = gs;
      color = Color.black;
   }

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
    * Sets the grid lines style.
    * Possible values: GridCrossedLines.SOLID(default), GridCrossedLines.DASHED
    * If an invalid value is informed, GridCrossedLines.SOLID will be used.
    */
   public void setStyle(int i) {
      // Any value other than 0 or 1 falls back to SOLID; the DASHED branches in paint depend on
      // style being one of the two.
      if (i < 0 || i > 1) {
         i = GridCrossedLines.SOLID;
      }
      style = i;
   }

   /**
    * Sets the grid thickness(in pixels)
    * Use a value greater than 0
    */
   public void setThickness(int i) {
      // Values below 1 are clamped to 1, whereas the dash setters reset to their defaults.
      if (i < 1) {
         i = 1;
      }
      thickness = i;
   }

   /**
    * Informs the indexes of the grid lines which are visible
    * @param indexes an array of values indicating the indexes of visible grid
    * lines
    */
   public void setVisibleLinesIndexes(int indexes[]) {
      visibleLinesIndexes = indexes;
   }

   /**
    * Sets the drawn dashes size(in pixels)
    * Consider to use it only when the grid style is DASHED(GridCrossedLines.DASHED).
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
    * Consider to use it only when the grid style is DASHED(GridCrossedLines.DASHED).
    * The default value is 5
    */
   public void setDashSpace(int i) {
      if (i <= 0) {
         i = 5;
      }
      dashSpace = i;
   }

   void setGraph(Graph g1) {
      graph = g1;
   }

   void paint(Graphics g1) {

      //if the lines are not enabled, just leaves the paint method
      if (!isEnabled) {
         return;
      }

      graph.graphCalc.getValidLabels();
      // Month coordinates are used only when there is no labels query, a start date is set and
      // month labels are enabled.
      int labelsCoordinates[] = (graph.labelsQuery==null && graph.startDate!=null && graph.isMonthLabelsEnabled)?
            graph.graphCalc.getMonthLabelsCoordinates()
            :graph.graphCalc.getLabelsCoordinates();
      g1.setColor(color);

      int depth = (!graph.isHorizontalGraphEnabled) ? graph.vDepth : graph.hDepth;
      // The depth is scaled here and shifts every line up and right to reach the back plane.
      depth *= graph.graphCalc.getDepthMultiplier();

      int axisIncrement = (!graph.isHorizontalGraphEnabled) ?
			  graph.graphCalc.xAxisIncrement
			  : graph.graphCalc.yAxisIncrement;

      Rectangle rY = graph.graphCalc.getYAxisBounds();
      Rectangle rX = graph.graphCalc.getXAxisBounds();

      //dash params
      DashedLine dash = null;
      // The dash painter exists only for DASHED, and each DASHED branch below uses it.
      if (style == GridCrossedLines.DASHED) {
         dash = new DashedLine();
         dash.setColor(color);
         dash.setDashSize(dashSize);
         dash.setDashSpace(dashSpace);
      }
      Scale scale = graphSet.scale;

      // startPoint and endPoint are fractions of the Y axis height, e.g. height 200 with
      // startPoint 0.1 gives 20 pixels.
      int startPoint = (int) (rY.height * scale.startPoint);
      int  endPoint = (int) (rY.height * scale.endPoint);
      if (labelsCoordinates!=null)	{
	  	// The loop steps by the axis increment, so with an increment of 2 only every other label
	  	// gets a line; visible indexes are matched against this same i.
	  	for(int i=0;i<labelsCoordinates.length;i+=axisIncrement)	{
			// A null or empty index array means every line is visible.
			if(visibleLinesIndexes!=null && visibleLinesIndexes.length!=0)	{
				if(!validLineIndex(i))	{
					continue;
				}	
			}
			
			// avoids painting the grid for ignored labels
			if(labelsCoordinates==graph.graphCalc.getLabelsCoordinates())	{
                // A status of 0 marks an ignored label; indexes beyond the status array are
                // painted.
                if(graph.labelsStatus!=null && i < graph.labelsStatus.length && graph.labelsStatus[i] == 0) {
           				continue;                    
				}
            }	
                else {//grid has to be painted based on the months coordinates              		
				// firstDateIndexes maps the month entry i to its label index, so labelsStatus is
				// checked against labels, not months.
				int dateIndex = ((Integer) graph.graphCalc.firstDateIndexes.elementAt(i)).intValue();	
				if(graph.labelsStatus!=null && dateIndex < graph.labelsStatus.length && graph.labelsStatus[dateIndex] == 0)	{
					continue;
				}	
            }
				

			if(!graph.isHorizontalGraphEnabled)	{
				 //3d depth lines on the X axis
				if(graph.is3DEnabled)	{
				 	if (style == GridCrossedLines.SOLID) {
						 g1.drawLine(labelsCoordinates[i],rY.y+endPoint,labelsCoordinates[i]+depth,rY.y +endPoint-depth);	
					}
					else{ //GridCrossedLines.DASHED				
						dash.paint(g1,labelsCoordinates[i],rY.y+endPoint,
								  		  labelsCoordinates[i]+depth,rY.y +endPoint-depth);
					}
				}

				 
				// the parallel lines in the plane normal Y axis
				// minus 1 is because the line being already painted on the xaxis
				if (style == GridCrossedLines.SOLID) {
					g1.drawLine(labelsCoordinates[i] + depth,rY.y + startPoint - depth,
										  labelsCoordinates[i] + depth,rY.y + endPoint - depth-1);							  
												
					//if thickness greater than 1 and depth grid is disabled
					//paints the other "thickness-1" lines.
					if((!graph.is3DEnabled)&&(thickness>1))	{
						// Extra lines are drawn only for solid lines without 3D; dashed and 3D
						// lines stay one pixel wide.
						paintThickerLine(g1,rY,labelsCoordinates[i]);
					}
				}
				else{ //GridCrossedLines.DASHED				
					dash.paint(g1,labelsCoordinates[i] + depth,rY.y + startPoint - depth,
										  labelsCoordinates[i] + depth,rY.y + endPoint - depth-1);							  
				}
				 
				  
			}
				else{//horizontal grid enabled
					// 3d depth lines on Y axis(on the first point of the grid)
					if(graph.is3DEnabled)	{
						if (style == GridCrossedLines.SOLID) {
						 g1.drawLine(rY.x,labelsCoordinates[i], rY.x + depth,
									 labelsCoordinates[i] - depth);
						}			  
						else{ //GridCrossedLines.DASHED	
							dash.paint(g1,rY.x,labelsCoordinates[i], rY.x + depth,
									 labelsCoordinates[i] - depth);
						}
					}
					
					if (style == GridCrossedLines.SOLID) {
						g1.drawLine(rX.x + depth, labelsCoordinates[i] - depth,
											  rX.x + depth + rX.width,
											  labelsCoordinates[i] - depth);
							
						  //if thickness greater than 1 and depth grid is disabled
						  //paints the other "thickness-1" lines.
						   if((!graph.is3DEnabled)&&(thickness>1))	{
							  paintThickerLine(g1,rX,labelsCoordinates[i]);
						   }
					}			  
					else{ //GridCrossedLines.DASHED	 
							dash.paint(g1,rX.x + depth, labelsCoordinates[i] - depth,
											  rX.x + depth + rX.width,
											  labelsCoordinates[i] - depth);
					}
				}
		}			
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
	
	private void paintThickerLine(Graphics g,Rectangle r,int position)	{
		// The main line is drawn by the caller at position. For vertical lines, thickness 3 gives
		// nrOfLines 1 and mod 1, adding x = position+1 and position-1. Thickness 4 gives nrOfLines
		// 2 and mod 0, adding position+1, position+2, position and position-1.
		int nrOfLines = thickness / 2;
		int mod = thickness % 2;

		if (graph.isHorizontalGraphEnabled) { //horizontal lines			
			int upperLinesStartPoint=position-1;
			int lowerLinesStartPoint=position;
			// For horizontal lines, an odd thickness skips the row at position, e.g. thickness 3
			// adds position-1 and position+1.
			if (mod == 1) {
				lowerLinesStartPoint++;
				
			}

			for (int counter = 1; counter <= nrOfLines; counter++) {

				g.drawLine(r.x, upperLinesStartPoint, r.x + r.width, upperLinesStartPoint);
				g.drawLine(r.x, lowerLinesStartPoint, r.x + r.width, lowerLinesStartPoint);

				upperLinesStartPoint--;
				lowerLinesStartPoint++;
			}
		} 
		else {				
			
			int rightLinesStartPoint = position+1;
			int leftLinesStartPoint = position;
			if (mod == 1) {				
				leftLinesStartPoint = position-1;
			}

			for (int counter = 1; counter <= nrOfLines; counter++) {

				g.drawLine(rightLinesStartPoint, r.y, rightLinesStartPoint, r.y + r.height);
				g.drawLine(leftLinesStartPoint, r.y, leftLinesStartPoint, r.y + r.height);

				rightLinesStartPoint++;
				leftLinesStartPoint--;
			}
		}			
	}
	
	protected void finalize() throws Throwable {
		color=null;
		graph=null;
		graphSet=null;
		visibleLinesIndexes=null;

		super.finalize();
	}
}
