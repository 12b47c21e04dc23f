package com.torrerio.jetchart;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 *
 * Listen for mouse events of the PieGraph 
 * 
 */
public class PieGraphEventListener implements MouseListener, MouseMotionListener {
    PieGraph graph;
    
    // posicoes iniciais e finais do mause ao girar um gráfico de pizza e arrastar uma fatia
    private boolean isOverPieArea, isShiftPressed;
    private int initialAngle, oldOffset; 
    private int oldPosition, oldHypotenuse;
    int oldX = 0, oldY = 0;
    
    /**
     * Indicates that user clicked over a pie area to rotate the pie or explode a slice. 
     */
    boolean isRotatingPieOrExplodingSlice;	
    
    public PieGraphEventListener(PieGraph graph) {
    	super();
    	this.graph = graph;
        graph.addMouseMotionListener(this);
        graph.addMouseListener(this);
    }
    
    /**
     * Does nothing.
     * @param evt MouseEvent
     */
    public void mouseEntered(MouseEvent evt) {
        // nothing to do
    }

    /**
     * Signals that the mouse cursor exited the component. Graphs are not anymore
     * highlighted.
     * @param evt MouseEvent
     */
    public void mouseExited(MouseEvent evt) {
        ((GenericGraph) graph).exited = true;
        graph.canPaintToolTip = false;
        graph.movingX = -1;
        graph.movingY = -1;
        graph.repaint();
    }

    /**
     * Handle mouse button pressed. Records the pressed position, toggles note opacity on a
     * double click over a note, toggles the axis lock on a double click over a free area,
     * saves the margins for dragging and sets up pie rotation or slice explosion.
     *
     * @param evt MouseEvent
     */
    public void mousePressed(MouseEvent evt) {
    	synchronized(graph) {
	        if(graph.series.size() == 0) {
	            return;
	        }
	        graph.posX = evt.getX();
	        graph.posY = evt.getY();
	        if(!graph.isOverNoteArea) {
	            isRotatingPieOrExplodingSlice = isOverPieArea;
	        }
	        if(!graph.isOverNoteArea) {
	            graph.checkIfIsMovingLegend(evt);
	        }
	        if(graph.isMovingLegend) return;
	        if(graph.isOverNoteArea && (evt.getClickCount() == 2)) {
	            // change opaque status, true becomes false and vice-versa
	            graph.currentNote.isOpaque = !(graph.currentNote.isOpaque);
	            graph.repaint();
	            return;
	        }
	        if(graph.canPaintToolTip && graph.toolTip.isEnabled) {
	            // remove highlighting
	            graph.canPaintToolTip = false;
	            graph.repaint();
	        }
	
	        // if double click is over a valid area (scrolling), then the 
	        // 'scrolling lock' mode will toggles
	        if((evt.getClickCount() == 2) &&
	            graph.isDraggingEnabled &&
	            !graph.isOverNoteArea &&
	            !isOverPieArea &&
	            ((graph.isLegendEnabled)?(!graph.legend.contains(evt.getPoint())):true)) {
	                graph.isAxisFixed = !graph.isAxisFixed;
	        }
	
	        // if chart can be dragged, set values to old margins
	        if(graph.isDraggingEnabled) {
	            graph.oldTopMargin = graph.topMargin;
	            graph.oldBottomMargin = graph.bottomMargin;
	            graph.oldLeftMargin = graph.leftMargin;
	            graph.oldRightMargin = graph.rightMargin;
	        }
	        // checks if shift is pressed (selecting fatias, etc)
	        isShiftPressed = (evt.getModifiers() & MouseEvent.SHIFT_MASK) != 0;
	
	        // setup values for pie rotation
	        if(isOverPieArea) {
	            PieSerie ps = (PieSerie) graph.series.elementAt(0);
	            if(!isShiftPressed) {
	                initialAngle = graph.pieCalc.getPieSerieAngleForRotation(ps, graph.posX, graph.posY);
	                oldOffset = ps.offset;
	            }
	            // setup values for fatia selection
	            else {
	                graph.draggedSlice = ps.getSlice(graph.posX, graph.posY);
	                if(graph.draggedSlice != null) {
	                    oldPosition = graph.draggedSlice.getPosition();
	                    oldHypotenuse = graph.pieCalc.getSliceExplosionFromInitialMousePressedPoint(graph.draggedSlice, graph.posX, graph.posY);
	                }
	            }
	        }
    	} 
    }


    /**
     * Handles mouse button released.
     *
     * @param evt MouseEvent
     */
    public void mouseReleased(MouseEvent evt) {
    	synchronized(graph) {
	        // if legend is moving, released state will be handled
	        //  by paint(Graphics)
	        if(graph.isMovingLegend) return;
	        if(!graph.startedMovingLegend) {
	            graph.dispatchSerieEvent(evt);
	            if((graph.series.size() > 0) && ((PieSerie) graph.series.elementAt(0)).getSlice(evt.getX(), evt.getY()) != null) {
	                if(!graph.isOverNoteArea) {
	                    graph.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	                } else {
	                    graph.setCursor(graph.defaultCursor);
	                }
	            } else {
	                graph.setCursor(graph.defaultCursor);
	            }
	            if(graph.isDraggingChart || isRotatingPieOrExplodingSlice) graph.firstPaint = true;
	            graph.isDraggingChart = false;
	            isRotatingPieOrExplodingSlice = false;
	            graph.movingX = evt.getX();
	            graph.movingY = evt.getY();
	            graph.repaint();
	        } else {
	            graph.startedMovingLegend = false;	
	        }
    	} 
    }

    /**
     * Handles mouse clicked.
     *
     * @param evt MouseEvent
     */
    public void mouseClicked(MouseEvent evt) {
        // if legend is moving, clicked state will be handled by paint(Graphics).
        if(graph.isMovingLegend) return;
        graph.dispatchSerieEvent(evt);
    }

    /**
     * If legend is moving, moves it. otherwise, if mouse cursor is over a valid area, enables 'canPaintToolTip',
     * which enables that this area will be highlighted/ToolTip will be shown (if the cursor is really over a valid
     * area) when repaint() method is called.
     *
     * @param evt MouseEvent
     */
    public void mouseMoved(MouseEvent evt) {
    	synchronized(graph) {
	        if(graph.isMovingLegend) {
	            graph.movingX = evt.getX();
	            graph.movingY = evt.getY();
	            graph.repaint();
	            return;
	        }
	        if(graph.series.size() == 0) {
	            return;
	        }
	        synchronized (graph.lock) {
		        while(!graph.lock.available) {
		            try {
		                graph.lock.wait();
		            } catch (InterruptedException e) {
		            }
		        }
		        graph.lock.available = false;
		        try {
		
		        graph.movingX = evt.getX();
		        graph.movingY = evt.getY();
		        isOverPieArea = false;
		
		        // if mouse is being moved over a note, no slice is checked
		        if((graph.notes != null) && ((graph.notes == null) || (graph.isMovingOverNoteArea()))) {
		            graph.resetStateIfIsOverInvalidArea();
		        } else {
		            AbstractSerie as = (AbstractSerie) graph.series.elementAt(0);
		            graph.draggedSlice = ((PieSerie) as).getSlice(graph.movingX, graph.movingY);
		            if(graph.draggedSlice != null) {
		                isOverPieArea = true;
		                graph.currentActiveSerie = as;
		                if(graph.getCursor().getType() != Cursor.HAND_CURSOR) {
		                    graph.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		                }
		            } else {
		                if(graph.getCursor().getType() != graph.defaultCursor.getType()) {
		                    graph.setCursor(graph.defaultCursor);
		                }
		                isOverPieArea = false;
		                graph.currentActiveSerie = null;
		            }
		            graph.canPaintToolTip = true;
		            if(graph.legend.contains(evt.getPoint())) {
		                graph.resetStateIfIsOverInvalidArea();
		            }
		        }
		        if(graph.toolTip.isEnabled) {
		            if(graph.toolTip.isTimerEnabled) {
		                graph.createToolTipThread();
		            } else {
		                if(graph.canPaintToolTip && (graph.toolTip.countToolTips() == 0)) {
		                    graph.checkToolTipArea();
		                }
		            }
		        }
		        graph.repaint();
		        } finally {
		        graph.lock.available = true;
		        graph.lock.notifyAll();
		        }
	        } 
    	} 
    }

    /**
     * Handles mouse dragged. If it's over a pie, rotates it. If it's dragging a pie slice,
     * 'explodes' the slice. If 'dragging the chart' is enabled, drags it. If mouse is over
     * a note and it's allowed to drag it, drags it.
     *
     * @param evt MouseEvent
     */
    public void mouseDragged(MouseEvent evt) {
    	synchronized(graph) {
	        if(graph.series.size() == 0) {
	            return;
	        }
	        // if legend is moving, dragged state will be handled by paint(Graphics)
	        if(graph.startedMovingLegend) return;
	
	        graph.canPaintToolTip = false;
	        int x = evt.getX();
	        int y = evt.getY();
	        if(!graph.isOverNoteArea) {
	            if(graph.isDraggingEnabled && !isOverPieArea) {
	                graph.isDraggingChart = (!graph.isMovingLegend && !isOverPieArea);
	                if(graph.isDraggingChart) {
	                    graph.setCursor((graph.isAxisFixed) 
					            ? Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR)
					            : Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR)
	                    );
	                    if(!graph.isAxisFixed) {
	                        graph.topMargin = graph.oldTopMargin + y - graph.posY;
	                        graph.rightMargin = graph.oldRightMargin - (x - graph.posX);
	                        graph.bottomMargin = graph.oldBottomMargin - (y - graph.posY);
	                        graph.leftMargin = graph.oldLeftMargin + x - graph.posX;
	                    } else {
	                        graph.topMargin = graph.oldTopMargin + y - graph.posY;
	                        graph.rightMargin = graph.oldRightMargin - (x - graph.posX);
	                     }
	                }
	            }
	            if(isOverPieArea) {
	                if((Math.abs(x - oldX) < 3) &&
	                    (Math.abs(y - oldY) < 3)) {
	                        return;
	                }
	                PieSerie ps = (PieSerie) graph.series.elementAt(0);
	                if(!isShiftPressed) {
	                    int angleOffset = graph.pieCalc.getPieSerieAngleForRotation(ps, x, y) - initialAngle;
	                    ps.setAngleOffset(oldOffset + angleOffset);
	                } else {
	                    // explode the dragged slice
	                    if((graph.draggedSlice != null) && graph.pieCalc.isPointAngleInsideSliceAngles(ps, graph.draggedSlice, x, y)) {
	                        int hypotenuse = graph.pieCalc.getSliceExplosionFromInitialMousePressedPoint(graph.draggedSlice, x, y);
	                        int hypotenuseIncr = hypotenuse - oldHypotenuse;
	                        int incrPosition = oldPosition + hypotenuseIncr;
	                        // keeps the slice from being pulled across the center of the pie
	                        if(graph.draggedSlice.getPosition() + incrPosition < 0) {
	                            graph.draggedSlice.setPosition(0);
	                        } else {
	                            graph.draggedSlice.setPosition(incrPosition);
	                        }
	                    }
	                }
	                oldX = x;
	                oldY = y;
	            }
	        } else {
	            // moving a note
	            if(graph.currentNote.isDraggingEnabled) {
	                graph.currentNote.x = x - graph.noteOffsetX;
	                graph.currentNote.y = y - graph.noteOffsetY;
	                graph.currentNote.bounds.x = x - graph.noteOffsetX;
	                graph.currentNote.bounds.y = y - graph.noteOffsetY;
	                if(graph.currentNote.customizedBounds != null) {
	                    graph.currentNote.customizedBounds.x = x - graph.noteOffsetX;
	                    graph.currentNote.customizedBounds.y = y - graph.noteOffsetY;
	                }
	            }
	        }
	        graph.repaint();
    	} 
    }
    
    /**
     * Finalises object. 
     */
    protected void finalize() throws Throwable {
        graph = null;
        super.finalize();
    }
}
