package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Reader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Vector;

/**
 * Pie chart. This chart inherits from GenericGraph. you can add only one PieSerie.
 * 
 * @see com.torrerio.jetchart.GenericGraph
 */
public class PieGraph extends GenericGraph {
    PieCalc pieCalc; // tratamento dos Pies
    Slice draggedSlice; // fatia pressionada na funcionalidade de arrastar fatia
	PieGraphEventListener pGel;

    /**
     * Default constructor.
     */
    public PieGraph() {
        init();
    }

    /**
     * Adds a PieSerie.
     * 
     * @param ps PieSerie
     */
    public void addSerie(PieSerie ps) {
        if(series.size() == 0) {
            super.addSerie(ps);
        }
    }

    public PieGraphEventListener getPieGraphEventListener() {
    	return pGel;
    }
    
    
    /**
     * Reads data from an XML Reader which must be properly formatted.
     * 
     * @param reader Reader
     * @throws IOException An I/O error occured
     */
    public void readXMLData(Reader reader) throws IOException {
        if(this.xmlParser == null) {
            xmlParser = new PieXMLParser(this);
        }
        super.readXMLData(reader);
    }

    /**
     * Avoid component flickering.
     * 
     * @param gr Graphics
     */
    public void update(Graphics gr) {
        paint(gr);
    }

    /**
     * Performs the drawing.
     * 
     * @param gr Graphics
     */
    synchronized public void paint(Graphics gr) {
        if(series.size() == 0) {
            super.paint(gr);
        } else {
            PieSerie ps = (PieSerie) series.elementAt(0);
            if((ps.getSlices() == null) || (ps.getSlices().size() == 0)) {
                super.paint(gr);
                return;
            } else {
                if(firstPaint) {
                    // fetch values only if the serie exists
                    fetchValuesFromDatabase();
                    fetchLabelsFromDatabase();
                }
                int width = getSize().width;
                int height = getSize().height;
    
                if((oldWidth != width) || (oldHeight != height)) {
                    drawImage = createImage(getSize().width, getSize().height);
                    firstPaint = true;
                }
                if(isMovingLegend) {
                    if(!firstPaint) {
                        paintLegendBox(gr);
                        return;
                    } else {
                        isMovingLegend = startedMovingLegend = false;
                        calculateLegendBoxBounds();
                    }
                }
                if(isDraggingChart) {
                    paintNotes(drawImage.getGraphics());
                    paintDraggingBox(gr);
                    return;
                }
                if(exited) {
                    exited = false;
                    for(int counter = 0; counter < toolTip.notes.length; counter++) {
                        toolTip.notes[counter] = null;
                    }
                }
                if(firstPaint) {
                    setLegendProperties();
                }
    
                if(firstPaint) {
                    if(!isOffScreenGraphEnabled) {
                        g = drawImage.getGraphics();
                    } else {
                        g = gr;
                    }
                    // fundo da imagem
                    if(this.backgroundImage == null) {
                        super.paint(g);
                    } else {
                        paintBackgroundImage(g);
                    }
                    pieCalc.updateChart(g);
                    // desenha títulos
                    setBottomTitleProperties();
                    setLeftTitleProperties();
                    setRightTitleProperties();
                    bottomTitle.paint(g);
                    leftTitle.paint(g);
                    rightTitle.paint(g);
                    drawTitleAndLegend(g);				
                }
            
                // gets the correct graphic context. if using double buffering, 
                // use the graphic context for the 'offScreen' image 
                // otherwise, use the received graphic context
                Graphics finalGraphics = null;
                if(!isOffScreenGraphEnabled) {
                    finalGraphics = getGraphicContext(g);
                } else {
                    finalGraphics = gr;
                }
                paintNotes(finalGraphics);
                toolTip.paint(finalGraphics);
                if(!isOffScreenGraphEnabled) {
                    gr.drawImage(imageCopy, 0, 0, null);
                }
                firstPaint = false;
                oldWidth = width;
                oldHeight = height;
            }
        }
        if(!isChartVisible) isChartVisible = true;
    }

    /**
     * Fetch values from database, if database connection exists.
     */
    private void fetchValuesFromDatabase() {
        // se não houver banco de dados, não tenta realizar nenhuma consulta
        // Pie tem apenas 1 serie, não precisa colocar for para considerar mais series
        PieSerie ps = (PieSerie) series.elementAt(0);
        if(ps.hasChangedValuesQuery) {
            if(ps.valuesQuery != null) {
                try {
                    ps.fetchValuesFromQuery(this);
                    for(int counter = 0; counter < ps.slices.size(); counter++) {
                        Slice s = (Slice) ps.slices.elementAt(counter);
                        if((ps.values != null) && (counter < ps.values.length)) {
                            s.value = ps.values[counter];
                        } else {
                            s.value = s.originalValue;
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                for(int counter = 0; counter < ps.slices.size(); counter++) {
                    Slice s = (Slice) ps.slices.elementAt(counter);
                    s.value = s.originalValue;
                }
            }
            ps.hasChangedValuesQuery = false;
        }
    }

    /**
     * Fetch labels from the database, if the database connection exists.
     */
    private void fetchLabelsFromDatabase() {
        if(hasChangedLabels) {
            PieSerie ps = (PieSerie) series.elementAt(0);
            if(labelsQuery == null) {
                for(int counter = 0; counter < ps.slices.size(); counter++) {
                    Slice s = (Slice) ps.slices.elementAt(counter);
                    s.title = s.originalTitle;
                }
            } else {
                try {
                    ps.titles = fetchLabelsFromQuery();
                    Vector slices = ps.slices;
                    if(slices != null) {
                        for(int counter = 0; counter < slices.size(); counter++) {
                            Slice s = (Slice) slices.elementAt(counter);
                            if((ps.titles != null) && (counter < ps.titles.length)) {
                                s.title = ps.titles[counter];
                            } else {
                                s.title = s.originalTitle;
                            }
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            hasChangedLabels = false;
        }
    }

    /**
     * Initialises data.
     */
    private void init() {
        supportsMultipleSeries = false;
        pieCalc = new PieCalc(this);
        legend = new Legend(this, pieCalc);
        pGel = new PieGraphEventListener(this);
    }

    /**
     * Draw the margins indication.
     * 
     * @param gr Graphics
     */
    private void paintDraggingBox(Graphics gr) {
        // Efeito de arrastar gráfico: indica a alteração de margens
        // através de uma borda externa
        gr.drawImage(drawImage,0,0,null);
        gr.setColor(draggingBoxColor);
        chartArea = getChartArea();
        pieCalc.calculateMargins();
        Insets ins = pieCalc.getMargins();
        chartArea.width = getSize().width - ins.left - ins.right;
        chartArea.height = getSize().height - ins.top - ins.bottom;
        // se largura negativa á mão -> esquerda, eixos se arrastam para esquerda
        if(chartArea.width >= 0) {
            chartArea.x = ins.left;
        } else {
            chartArea.x = ins.left - Math.abs(chartArea.width);
        }
        // se altura negativa á mão -> para cima, eixos se arrastam para cima
        if(chartArea.height >= 0) {
            chartArea.y = ins.top;
        }
        gr.drawRect(
            chartArea.x, 
            chartArea.y, 
            Math.abs(chartArea.width), 
            Math.abs(chartArea.height)
        );
        gr.drawRect(
            chartArea.x - 1, 
            chartArea.y - 1, 
            Math.abs(chartArea.width) + 2, 
            Math.abs(chartArea.height) + 2
        );
    }
    
    /**
     * Restores the default cursor and disables the tooltip.
     */
    void resetStateIfIsOverInvalidArea() {
        setCursor(defaultCursor);
        canPaintToolTip = false;
    }

    /**
     * Checks if the mouse is over a serie area (which can be the a serie bound or a serie).
     * Dispatchs up the event if the mouse is over the serie area when the mouse is released or the mouse
     * is clicked.
     * @param evt MouseEvent
     */
	void dispatchSerieEvent(MouseEvent evt) {
		if(series.size() == 0) return;
        AbstractSerie as = null;
        SerieEvent se = null;
        if(currentActiveSerie != null) {
            // index of the slice under the mouse
            int elementIndex = draggedSlice.getIndex();
            se = new SerieEvent(
                this, currentActiveSerie, 
                elementIndex, false, 
                evt.getX(), 
                evt.getY(),
                evt.getClickCount()
            );
            for(int count = 0; count < serieListeners.size(); count++) {
                SerieListener sel = (SerieListener) serieListeners.elementAt(count);
                if(evt.getID() == MouseEvent.MOUSE_CLICKED) {
                    sel.serieClicked(se);
                } else if(evt.getID() == MouseEvent.MOUSE_RELEASED) {
                    sel.serieReleased(se);
                }
            }
        } else {
            // checks the legend image areas
            if(legend.imageArea != null) {
                for(int counter = 0; counter < legend.imageArea.length; counter++) {
                    Rectangle _imageArea = legend.imageArea[counter];
                    if(_imageArea != null) {
                        if(_imageArea.contains(evt.getPoint())) {
                            // pie has only one serie
                            as = (AbstractSerie) series.elementAt(0);
                            se = new SerieEvent(
                                this, as, 
                                counter, 
                                true, 
                                evt.getX(), 
                                evt.getY(),
                                evt.getClickCount()
                            );
                            for(int count = 0; count < serieListeners.size(); count++) {
                                SerieListener sel = (SerieListener) serieListeners.elementAt(count);
                                if(evt.getID() == MouseEvent.MOUSE_CLICKED) {
                                    sel.serieClicked(se);
                                } else if(evt.getID() == MouseEvent.MOUSE_RELEASED) {
                                    sel.serieReleased(se);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
	}
	
    void checkToolTipArea() {
        PieSerie ps = (PieSerie) series.elementAt(0);
        Slice s = ps.getSlice(movingX, movingY);
        if(toolTip.isEnabled && (s != null)) {
            if(ps.isToolTipEnabled) {
                toolTip.addToolTipText(getToolTipText(s), movingX, movingY, s.color);
            }
        }
    }
    
    String[] getToolTipText(Slice slice) {
        String[] rets = null;
        if(slice.ps.toolTipContent != null) {
            String _toolTipContent = slice.ps.getToolTipContent(slice.getIndex());
            if(_toolTipContent != null) {
                rets = new String[1];
                rets[0] = _toolTipContent;
            } else {
                rets = getToolTip(slice);
            }
        } else {
            rets = getToolTip(slice);
        }
        return rets;
    }

    /**
     * Mounts a tooltip string for a slice.
     * 
     * @param slice pie slice
     * @return tooltip text with tooltip content based on the toolTipContent type
     * @see PieSerie#getToolTipContent(int)
     */
    private String[] getToolTip(Slice slice) {
        String[] rets = null;
        double[] values = null;
        values = new double[1];
        values[0] = slice.getValue();
        if(slice.title != null) {
            toolTipChartLabelContent = slice.title;
        } else {
            toolTipChartLabelContent = "";
        }
        rets = super.getToolTipText(values);
        if(toolTip.type == 2) {
            // nothing to add
        } else {
            if(values != null) {
                String valueAsText = null;
                DecimalFormat dec = null;
                NumberFormat nf = NumberFormat.getInstance(getLocale());
                PieSerie ps = (PieSerie) series.elementAt(0);
                if((ps.valueFormat != null) && (nf instanceof DecimalFormat)) {
                    dec = (DecimalFormat) nf;
                    dec.applyPattern(ps.valueFormat);
                }
                for(int counter = values.length - 1; counter >= 0; counter--) {
                    if(dec != null) {
                        valueAsText = dec.format(values[counter]);
                    } else {
                        valueAsText = Double.toString(values[counter]);
                    }
                    // skips the leading entry when the tooltip text has one more entry than values
                    int this_tag = 0;
                    if(rets.length != values.length) this_tag = 1;
                    rets[counter + this_tag] = valueAsText;
                }
                dec = null;
            } else {
                return null;
            }
        }
        return rets;
    }
    

    /**
     * Setup legend titles and colors. Slices with an empty title get no legend entry.
     */
    private void setLegendProperties() {
       PieSerie ps = (PieSerie) series.elementAt(0);
        Vector slices = ps.getSlices();
        if(slices != null) {
            legend.titles = new MultiLineText[slices.size()];
            legend.colors = new Color[slices.size()];
            legend.hasNotSerieWithLegend = true;
            for(int counter = 0; counter < slices.size(); counter++) {
                Slice s = (Slice) slices.elementAt(counter);
                if((s.title != null) && !s.title.equals("")) {
                    legend.titles[counter] = new MultiLineText(s.title);
                    legend.colors[counter] = s.color;
                    // if any of the slice has a legend, then legend must be drawn
                    legend.hasNotSerieWithLegend = false;
                }
            }
            legend.isCentered = true;
        }
    }

    /**
     * Sets up the title below the chart.
     */
    private void setBottomTitleProperties() {
        java.awt.Rectangle r = ((PieSerie) series.elementAt(0)).bounds;
        bottomTitle.leftGap = r.x;
        bottomTitle.chartWidth = r.width;
        int legendVerticalSpace = 0;
        if(!legend.hasNotSerieWithLegend) {
            legendVerticalSpace = legend.getVerticalSpace();
        }
        bottomTitle.bottomGap = getSize().height - bottomMargin - legendVerticalSpace;
    }

    /**
     * Sets up the title at the left of the chart.
     */
    private void setLeftTitleProperties() {
        java.awt.Rectangle r = ((PieSerie) series.elementAt(0)).bounds;
        leftTitle.topGap = r.y;
        // leftGap, for the title at the left: left margin plus the space used by the legend
        leftTitle.leftGap = leftMargin + legend.getLeftSpace();
        leftTitle.chartHeight = r.height;
    }

    /**
     * Sets up the title at the right of the chart.
     */
    private void setRightTitleProperties() {
        java.awt.Rectangle r = ((PieSerie) series.elementAt(0)).bounds;
        rightTitle.topGap = r.y;
        rightTitle.rightGap = rightMargin + legend.getRightSpace();
        rightTitle.chartHeight = r.height;
    }

    /**
     * Finalises object.
     */
    protected void finalize() throws Throwable {
        pieCalc = null;
        draggedSlice = null;
        pGel = null;
        super.finalize();
    }
}
