package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

class GraphCalc extends Calc {
	
	//Axis type
	static final int XAXIS = 0;
	static final int YAXIS = 1;
	
	//Values types
	private final int NEGATIVE_VALUE = 0;
	private final int POSITIVE_VALUE = 1;

	//Values kinds
	private final int MAX_VALUE = 0;
	private final int MIN_VALUE = 0;
	
	private int [] stackBarLeftCoordinates;
	private int topGap;
	private int bottomGap;
	private int leftGap;
	private int rightGap;
	private int [] marginAdjustmentValues;
	Object [] valuesCoordinates;
	private int [] labelsCoordinates;
	private Calendar firstDate;
	private Calendar lastDate;
	private Vector monthLabelsList;
	private Vector monthLabelsCoordinatesList;
	Vector firstDateIndexes;
	String [] monthLabels;
	private int [] monthLabelsCoordinates;
	private Graph graph;
	int xAxisIncrement;
	int yAxisIncrement;
	Rectangle xAxisBounds;
	Rectangle yAxisBounds;
	boolean isLabelsEnabled;
	private boolean isScrollingBarEnabled;
	Rectangle [] scrollingBarAndLabelAreas;
	Vector<GraphSet> graphSets;
	private Calendar [] originalMonthLabelDates;
	private Calendar [] monthLabelDates;
	private int maxNrOfValues;
    int topValueMultiplier = 0;
    
    /**
     * Graph calculator object constructor.
     * 
     * @param graph Graph
     */
    GraphCalc(Graph graph) {
    	
    	super(graph);
    	
    	this.graph = graph;
    	marginAdjustmentValues = new int[11];
    	xAxisBounds = new Rectangle();
    	yAxisBounds = new Rectangle();
    	graphSets = new Vector<GraphSet>();
    }

    /**
     * Returns the calculated maximum value for a given scale.
     * 
     * @param scale Scale
     */
    double getMaxValue(Scale scale) {
    	
		return scale.maximumValue;    	
    }
    
    /**
     * Returns the calculated minimum value for a given scale.
     * 
     * @param scale Scale
     */
    double getMinValue(Scale scale) {
    	
		return scale.minimumValue;    	
    }
    
    /**
     * Calculates the maximum value from the array of all
     * values of a given scale and stores the result at the
     * scale maximumValue field.
     * 
     * @param scale Scale
     */
    void calculateMaxValue(Scale scale) {
    	
    	if (scale.isMaxCalculated) return;
    	
    	double [] values = scale.allValues;
    	double max = 0;
    	
    	if (scale.allValues.length != 0) {
    		max = values[0];
	    	for(int counter = 1; counter < values.length; counter++) {
	    		max = Math.max(values[counter], max);
	    	}
    	}
    	
    	scale.maximumValue = new Double(max);
    	scale.isMaxCalculated = true;
    }
    
    /**
     * Calculates the minimum value from the array of all
     * values of a given scale and stores the result at the
     * scale minimumValue field.
     * 
     * @param scale Scale
     */
    void calculateMinValue(Scale scale) {
    	
    	if (scale.isMinCalculated) return;
    	
    	if (!validMinLogValue(scale)) {
			
			scale.minimumValue = new Double(1.0);
		} else {
			
	    	double [] values = scale.allValues;
	    	double min = 0;
	    	
	    	if (scale.allValues.length != 0) {
		    	min = values[0];
		    	for(int counter = 1; counter < values.length; counter++) {
		    		min = Math.min(values[counter], min);
		    	}
	    	}
	    	
	    	scale.minimumValue = new Double(min);
		}
		scale.isMinCalculated = true;
	}
    
    /**
     * Calculates a time or value coordinate position from a set of
     * time or value coordinates and a time or value based on these 
     * coordinates and based on a given scale to calculate the 
     * relative position of the time or value for which the coordinate
     * is to be obtained. Used for a regular scale as well as for a 
     * logarithmic scale.
     * 
     * @param axis Axis type: 0 measures from the maximum value at posInit,
     *             1 measures from the minimum value at posInit
     * @param posInit Scale axis initial minimum coordinate value
     * @param posFinal Scale axis final maximum coordinate value
     * @param value Scale value for which the coordinate is to be obtained
     * @param scale Scale as the base for the calculation
     * @return Int position calculated
     */
    int calcCoordPosition(int axis, double posInit, double posFinal, double value, Scale scale) {
    	
    	if (!graph.is3DEnabled) {
	    	if (!graph.isHorizontalGraphEnabled && scale.graphSet.xAxis.thickness > 1) {
	    		
	    		posFinal -= (scale.graphSet.xAxis.thickness - 1);
	    	}
	    	if (graph.isHorizontalGraphEnabled && scale.graphSet.yAxis.thickness > 1) {
	    		
	    		posInit += (scale.graphSet.yAxis.thickness - 1);
	    	}
    	}

    	boolean autoRangeOff = !scale.isAutoScaleEnabled;
    	double max = getMaxValue(scale);
    	double min = getMinValue(scale);
    	double minRangeValue = (!validMinLogValue(scale))? 1.0 : scale.minValue;
    	double maxRangeValue = scale.maxValue;

		if (!scale.isAutoScaleEnabled && scale.isLogEnabled) {
    		
			max = Math.log(max) / Math.log(scale.logBase);
			min = Math.log(min) / Math.log(scale.logBase);
			value = Math.log(value) / Math.log(scale.logBase);
			if (scale.isLogIncrementEnabled && minRangeValue == 0.0) {
				
				minRangeValue = 1.0;
			}
    		minRangeValue = Math.log(minRangeValue) / Math.log(scale.logBase);
    		maxRangeValue = Math.log(maxRangeValue) / Math.log(scale.logBase);
		}
    	autoRangeOff = !scale.isAutoScaleEnabled;
		
		if (!autoRangeOff) {
			
			max = (max < 0)? 0 : max;
		} else {
			
			max = (max < maxRangeValue)? maxRangeValue : max;
		}
		
		if (!autoRangeOff) {
			
			min = (min > 0)? 0 : min;
		} else {
			
			min = (min > minRangeValue)? minRangeValue : min;
		}

		double length = max - min;
		double posValue = 0;
    	
    	if (max == value && axis == XAXIS) {
    		
    		posValue = posInit;
    	} else if (max == value && axis == YAXIS) {
    		
    		posValue = posFinal;
    	}
    	
    	if (min == value && axis == XAXIS) {
    		
    		posValue = posFinal;
    	} else if (min == value && axis == YAXIS) {
    		
    		posValue = posInit;
    	}
    	
    	if (max != value && min != value) {
    		
    		double difference = 0;
    		if (axis == XAXIS) {
    			
    			difference = max - value;
    		} else if (axis == YAXIS) {
    			
    			difference = value - min;
    		}
    		
    		double percentPosition = (difference * 100) / length;
    		posValue = ((posFinal - posInit) * percentPosition / 100) + posInit;
    	}
  	
    	return (int)posValue;
    }
    
    /**
     * Returns an int array with the coordinates for the labels.
     * 
     * @return Int array
     */
    int [] getLabelsCoordinates() {
    	
    	return labelsCoordinates;
    }
    
    /**
     * Calculates the labels coordinates, spreading the labels
     * evenly over the space available on the labels axis.
     */
    void calculateLabelsCoordinates() {
    	
    	Rectangle rectX = xAxisBounds;
    	Rectangle rectY = yAxisBounds;

    	double nrOfTicks = (graph.labels != null)? graph.labels.length : 0;
    	nrOfTicks = Math.max(nrOfTicks, getLargestSeriesValuesArrayLength(false));
    	int halfBarSeriesTotalWidth = getMarginAdjustmentValues()[5];
    	int endGap = graph.labelsAxisEndGap + halfBarSeriesTotalWidth;
    	int startGap = graph.labelsAxisStartGap + halfBarSeriesTotalWidth;
    	int posInit = (!graph.isHorizontalGraphEnabled)? rectX.x + startGap : rectY.y + startGap;
    	int posEnd = (!graph.isHorizontalGraphEnabled)? rectX.x + rectX.width - endGap : rectY.y + rectY.height - endGap;
    	double incr = (!graph.isHorizontalGraphEnabled)? ((rectX.width - startGap - endGap) / (nrOfTicks - 1)) : ((rectY.height - endGap - startGap) / (nrOfTicks - 1));
    	labelsCoordinates = new int[(int)nrOfTicks];
    	labelsCoordinates[0] = posInit;
   		labelsCoordinates[(int)nrOfTicks - 1] = posEnd;
       	double previousCoordinate = labelsCoordinates[0];
    	for(int counter = 1; counter < nrOfTicks - 1; counter++) {
    		
    		double pos = previousCoordinate + incr;
    		labelsCoordinates[counter] = (int)Math.floor(pos);
    		previousCoordinate = pos;
    	}
    	
    	monthLabelsCoordinates = null;
    	if (monthLabels != null) {
    		
			calculateMonthLabelsCoordinates(incr, posInit);
    	}
    }
    
    /**
     * Returns a string array with the month names.
     * 
     * @return String array
     */
    String [] getMonthLabels() {
    	
    	return monthLabels;
    }
    
    /**
     * Based on the startDate property value, calculates
     * the labels for the months names. Valid format is
     * MMDDYYYY
     * where:
     *     MM = Month
     *     DD = Day
     *     YYYY = Year
     */
    void calculateMonthLabels() {
    	
    	int nrOfDays = 0;
    	Calendar cal = null;

    	cal = (Calendar)firstDate.clone();
    	while(cal.before(lastDate)) {
    		
    		nrOfDays++;
    		cal.add(Calendar.DAY_OF_MONTH, 1);
    	}
    	
    	if (maxNrOfValues != 0) {
    		
    		nrOfDays++;
    	}
    	
    	if (monthLabelsList == null) {
    		
    		monthLabelsList = new Vector<Integer>();
    		monthLabelsCoordinatesList = new Vector<Integer>();
    		firstDateIndexes = new Vector<Integer>();
    	}
    	monthLabelsList.removeAllElements();
    	monthLabelsCoordinatesList.removeAllElements();
    	firstDateIndexes.removeAllElements();

    	cal = (Calendar)firstDate.clone();
    	cal.add(Calendar.DAY_OF_MONTH, -1);
    	
    	int arraySize = 0;
    	for(int counter = 0; counter < nrOfDays; counter++) {
    		
    		cal.add(Calendar.DAY_OF_MONTH, 1);
    		int day = cal.get(Calendar.DAY_OF_MONTH);
    		int month = cal.get(Calendar.MONTH);
    		
    		if (day == 1) {
    			
    			monthLabelsList.addElement(new Integer(month));
    			Integer i = new Integer(counter);
    			monthLabelsCoordinatesList.addElement(i);
    			firstDateIndexes.addElement(i);
    			arraySize++;
    		} else {
    			
    			monthLabelsCoordinatesList.addElement(new Integer(-1));
    		}
    	}
    	
    	if (arraySize != 0) {
    		
    		monthLabels = new String[arraySize];
			DateFormatSymbols dfs = new DateFormatSymbols(graph.getLocale());
			String [] months = dfs.getShortMonths(); 
    		int size = monthLabelsList.size();
    		for(int counter = 0; counter < size; counter++) {
    			
    			int month = ((Integer)monthLabelsList.elementAt(counter)).intValue();
    			monthLabels[counter] = months[month];
    		}
    	}
    }
    
    /**
     * Returns an int array with the month labels coordinates.
     * 
     * @return Int array
     */
    int [] getMonthLabelsCoordinates() {
    	
    	return monthLabelsCoordinates;
    }
    
    /**
     * Calculates the coordinates of the month labels, which
     * may be different from the coordinates of the general
     * labels as only the labels coinciding with day 1 of each month
     * are displayed.
     */
    void calculateMonthLabelsCoordinates(double labelsIncrement, int posInit) {
    	
    	int arraySize = monthLabels.length;
    	monthLabelsCoordinates = new int[arraySize];
    	int coordinateIndex = 0;
    	for(int counter = 0; counter < monthLabelsCoordinatesList.size(); counter++) {
		
    		int index = ((Integer)monthLabelsCoordinatesList.elementAt(counter)).intValue();
    		if (index != -1) {
			
    			monthLabelsCoordinates[coordinateIndex] = labelsCoordinates[counter]; 
    			coordinateIndex++;
    		}
    	}
    }
    
    /**
     * Gets the scale labels max or min length.
     * 
     * @param scale Scale
     * @param lengthType Type property: MAX_VALUE or MIN_VALUE
     * @return Int label length.
     */
    int getScaleLabelLength(Scale scale, int lengthType) {
    	
    	int labelLength = 0;
    	String [] labels = scale.labels;
    	FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(scale.font);
    	
    	for(int count = 0; count < labels.length; count++) {
    		
    		if (labels[count] != null) {
    			
		    	if (lengthType == MAX_VALUE) {
		    		labelLength = Math.max(labelLength, fm.stringWidth(labels[count]));
		    	} else if (lengthType == MIN_VALUE) {
		    		labelLength = Math.min(labelLength, fm.stringWidth(labels[count]));
		    	}
    		}
    	}  
    	
    	return labelLength;
    }

    /**
     * Gets the largest scale marks label string width based on a given scale position.
     * 
     * @param scalePosition int.
     * @return Int with the max value string length, in pixels.
     */
    int getMaxValueStringLength(int scalePosition) {
    	
    	FontMetrics fm = null;
    	int maxValueStringLength = 0;
    	DecimalFormat dec = null;
    	String valueFormat = null;
    	String stringMin = null;
    	String stringMax = null;
    	double [] values = null;

		NumberFormat nf = NumberFormat.getInstance(graph.getLocale());
		if (nf instanceof DecimalFormat) {
			
			dec = (DecimalFormat) nf;
		}
    	
    	for(int counter = 0; counter < graphSets.size(); counter++) {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
    		Scale scale = graphSet.scale;
    		boolean scaleOk = scale.position == scalePosition || scale.position == 2;
    		
			if (graphSet.series != null && scaleOk && scale.isLabelsEnabled) {
				
				if (scale.allValues.length == 0 && scale.isAutoScaleEnabled) {
					
					continue;
				}
				
				//Label string
				if (scale.labels != null) {
					
					int scaleMaxLabelLength = getScaleLabelLength(scale, MAX_VALUE);
					maxValueStringLength = Math.max(maxValueStringLength, scaleMaxLabelLength);
					
					continue;
				}
																		
				if (scale.valueFormat != null && dec != null) {
					
					dec.applyPattern(scale.valueFormat);
				}
				
				fm = Toolkit.getDefaultToolkit().getFontMetrics(scale.font);
				values = (double [])scale.valuesCoordinates[1];
				boolean autoRangeOff = !scale.isAutoScaleEnabled;
				double minRangeValue = (!validMinLogValue(scale))? 1.0 : scale.minValue;
			    double maxRangeValue = scale.maxValue;
				double minValue = getMinValue(scale);
				double maxValue = getMaxValue(scale);
				if (autoRangeOff) {
					
					minValue = Math.min(minValue, minRangeValue);
					maxValue = Math.max(maxValue, maxRangeValue);
				}

				stringMin = (scale.valueFormat != null && dec != null)? dec.format(minValue) : Double.toString(minValue);
				stringMax = (scale.valueFormat != null && dec != null)? dec.format(maxValue) : Double.toString(maxValue);
				
				int stringMinWidth = fm.stringWidth(stringMin);
				int stringMaxWidth = fm.stringWidth(stringMax);
				int maxLength = Math.max(stringMaxWidth, stringMinWidth);
				maxValueStringLength = Math.max(maxValueStringLength, maxLength);
			}
    	}
    	
		return maxValueStringLength;
    }
    
    /**
     * Gets the minimum value string width of the first graph set scale.
     * 
     * @return Int with the min value string length, in pixels.
     */
    int getMinValueStringLength() {
    	
    	FontMetrics fm = null;
    	int minValueStringLength = 0;
    	DecimalFormat dec = null;
    	String valueFormat = null;
    	String stringMin = null;
    	double [] values = null;

		NumberFormat nf = NumberFormat.getInstance(graph.getLocale());
		if (nf instanceof DecimalFormat) {
			
			dec = (DecimalFormat) nf;
		}
    	
		GraphSet graphSet = graph.getGraphSet(0);
		Scale scale = graphSet.scale;
		
		//Label string
		if (scale.labels != null) {
			int scaleMinLabelLength = getScaleLabelLength(scale, MIN_VALUE);
			minValueStringLength = Math.max(minValueStringLength, scaleMinLabelLength);
		} else {												
			if (scale.valueFormat != null && dec != null) {
				
				dec.applyPattern(scale.valueFormat);
			}
			
			fm = Toolkit.getDefaultToolkit().getFontMetrics(scale.font);
			values = (double [])scale.valuesCoordinates[1];
			boolean autoRangeOff = !scale.isAutoScaleEnabled;
			double minRangeValue = (!validMinLogValue(scale))? 1.0 : scale.minValue;
			double minValue = getMinValue(scale);
			if (autoRangeOff) {
				
				minValue = Math.min(minValue, minRangeValue);
			}   

			stringMin = (scale.valueFormat != null && dec != null)? dec.format(minValue) : Double.toString(minValue);
			minValueStringLength = fm.stringWidth(stringMin);
		}
		
		return minValueStringLength;
    }
    
    /**
     * Calculates the width of the widest string amongst all
     * labels on the graph.
     * 
     * @return Int width
     */
    int getMaxLabelStringWidth() {
    	
    	FontMetrics fm = null;
    	int maxLabelStringWidth = 0;
    	String string = null;
    	
    	if (graph.labels != null) {
    		
    		fm = Toolkit.getDefaultToolkit().getFontMetrics(graph.labelsFont);
    		for(int counter = 0; counter < graph.multiLabels.length; counter++) {
    			
    			string = graph.multiLabels[counter].getLargestLine();
    			int stringWidth = fm.stringWidth(string);
    			maxLabelStringWidth = Math.max(maxLabelStringWidth, stringWidth);
    		}
    	} else {
    		
    		return maxLabelStringWidth;
    	}
    	
    	return maxLabelStringWidth;
    }
    
    /**
     * Gets the string width for the first, or left most, label
     * on the labels list. Used to position correctly the left
     * most label on the x axis.
     * 
     * @return Int width
     */
    int getLeftMostLabelWidth() {
    	
    	FontMetrics fm = null;
    	int width = 0;
    	String string = null;
    	
    	if (graph.labels != null) {
    		
    		fm = Toolkit.getDefaultToolkit().getFontMetrics(graph.labelsFont);
    		string = graph.multiLabels[0].getLargestLine();
    		width = fm.stringWidth(string);
    	}
    	
    	return width;
    }

    /**
     * Gets the longest string length of either the labels or
     * values, whichever is longer.
     * 
     * @param obj Object with either labels or values as a double array
     * @param valueFormat String value formatting pattern
     * @return Int length
     */
    int getMaxCharStringLength(Object obj, String valueFormat) {
    	
    	String [] finalString = null;

		if (obj instanceof double []) {
			
	    	double [] values = (double [])obj;
	    	
	    	finalString = getValuesAsString(values, valueFormat);
		} else {
			
			finalString = (String [])obj;
		}

    	int maxWidth = 0;
    	for(int counter = 0; counter < finalString.length; counter++) {
    		
    		maxWidth = Math.max(((String)finalString[counter]).length(), maxWidth);
    	}
    	
    	return maxWidth;
    }
    
    /**
     * Based on the maximum number of characters for
     * labels or values, whichever is larger, adjusts
     * the string (labels or values) so that all the text
     * is evenly aligned. 
     * 
     * @param obj Object with either labels or values as a double array
     * @param valueFormat String value formatting pattern
     * @return String array
     */
    String [] getPaddedStrings(Object obj, String valueFormat) {
    	
    	int maxCharStringLength = 0;
	    maxCharStringLength = getMaxCharStringLength(obj, valueFormat);
	    
	    String [] valuesOrLabels = null;
        if (obj instanceof double []) {
        	
            double [] values = (double [])obj;
        	valuesOrLabels = getValuesAsString(values, valueFormat);
        } else {
        	
        	valuesOrLabels = (String [])obj;
        }
	    
	    String [] paddedStrings = new String[valuesOrLabels.length];
		for(int counter = 0; counter < valuesOrLabels.length; counter++) {
			
			paddedStrings[counter] = adjustString(valuesOrLabels[counter], maxCharStringLength);
		}
		
		return paddedStrings;
    }
    
    /**
     * Pads a string with blank spaces on its left side
     * up to a given length.
     * 
     * @param string String
     * @param maxLength Int
     * @return String
     */
    private String adjustString(String string, int maxLength) {
    	
    	String paddedString = string;
    	if (string.length() < maxLength) {
    		
    		StringBuffer sb = new StringBuffer(string);
    		for(int count = 1; count <= maxLength - string.length(); count++) {
    			
    			sb.insert(0, ' ');
    		}
    		paddedString = sb.toString();
    	}
    	
    	return paddedString;
    }
    
    /**
     * Gets the x axis font height, including space
     * required for vertical labels, if enabled.
     * 
     * @param isCalculatingBottomGap Boolean
     * @return Int font height
     */
    int getXAxisFontHeight(boolean isCalculatingBottomGap) {

    	int fontHeight = 0;
    	
    	GraphSet graphSet = (GraphSet)graphSets.elementAt(graphSets.size() - 1);
    	Scale scale = graphSet.scale;
    	
    	boolean labelsCondition = false;
    	if (!isCalculatingBottomGap) {
    		
    		labelsCondition = true;
    	} else if (graphSet.isLabelsEnabled && graph.labels != null) {
    		
    		labelsCondition = true;
    	}
    	
    	if ((!graph.isHorizontalGraphEnabled && labelsCondition) || (graph.isHorizontalGraphEnabled && scale.isLabelsEnabled && (scale.allValues.length != 0 || scale.allValues.length == 0 && !scale.isAutoScaleEnabled))) {
    		
    		Font font = (!graph.isHorizontalGraphEnabled)? graph.labelsFont : scale.font;
    		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
    		if (!graph.isHorizontalGraphEnabled) {
    			
    			fontHeight = (fm.getMaxAscent() + fm.getMaxDescent()) * graph.maxNrOfLinesInMultiLabels;
    		} else { 
    			
    			fontHeight = (fm.getMaxAscent() + fm.getMaxDescent());
    		}
    	}
    	
    	return fontHeight;
    }
    
    /**
     * Gets the longest string width of the negative or positive values
     * in case the Mark Legend for values is enabled.
     * 
     * @param valueType Type property: 0-NEGATIVE, 1-POSITIVE
     * @return Int
     */
    int getDataPointLegendMaxValWidth(int valueType) {
    	
    	Vector series = graph.series;
    	Graphics g = graph.getGraphics();
    	DecimalFormat dec = null;
        int maximumNegativeOrPositiveValueFontWidth = 0;

		NumberFormat nf = NumberFormat.getInstance(graph.getLocale());
		if (nf instanceof DecimalFormat) {
			
			dec = (DecimalFormat) nf;
		}
		
		GraphSerie selectedSeries = null;
		
    	for(int counter = 0; counter < series.size(); counter++) {
    		
    		GraphSerie gs = (GraphSerie)series.elementAt(counter);    	

	    	if (gs.isMarkLegendEnabled) {
	    		
	    		if (dec != null && gs.valueFormat != null) {
	    			
	    			dec.applyPattern(gs.valueFormat);
	    		}

				boolean isOHLCSerie = checkIfIsOHLCSerie(gs);
				
	    		if (!isOHLCSerie && !serieHasNullValues(gs)) {
	    			
		    		double [] values = gs.values;
		    		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(gs.font);
		    		
		    		for(int cont = 0; cont < values.length; cont++) {
		    			
		    			boolean check = (valueType == NEGATIVE_VALUE)? values[cont] < 0 : values[cont] >= 0;
		    			if (check) {
		    				
						    String stringValue = (dec != null)? dec.format(values[cont]) : Double.toString(values[cont]);
		    				
						    int stringWidth = 0;
		    				if (gs.type == 0) {
		    					
		    					stringWidth = fm.stringWidth(stringValue) / 2;
		    				} else if (gs.type == 1 || gs.type == 2) {
		    					
		    					stringWidth = fm.stringWidth(stringValue);
		    				}
		    				
		    				if (stringWidth > maximumNegativeOrPositiveValueFontWidth) {
		    					
		    					selectedSeries = gs;
		    				}
		    				maximumNegativeOrPositiveValueFontWidth = Math.max(stringWidth, maximumNegativeOrPositiveValueFontWidth);
		    			}
		    		}
	    		}
    		}
    	}
    	
		return ((selectedSeries != null && selectedSeries.isMarkLegendEnabled)? maximumNegativeOrPositiveValueFontWidth + 10 + 4 + 4 : 0);
    }
    
    /**
     * Returns the with of last label on the axes.
     * 
     * @return Int
     */
    int getLastXAxisStringWidth() {
    	
    	FontMetrics fm = null;
		Font f = (!graph.isHorizontalGraphEnabled)? graph.labelsFont : graph.mainGraphSet.scale.font;

		fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
    	int width = 0;
    	
    	NumberFormat nf = NumberFormat.getInstance(graph.getLocale());
    	DecimalFormat dec = null;
    	String lastLabel;

    	if (!graph.isHorizontalGraphEnabled && isLabelsEnabled) {
    		
        	String [] labels = getValidLabels();
        	
        	if (labels == null) return width;
        	
        	lastLabel = labels[labels.length - 1];
        	if (!graph.isVerticalLabelsEnabled) {
        		
        		width = fm.stringWidth(lastLabel);
        	} else {
        		
        		width = fm.getMaxAscent() + fm.getMaxDescent();
        	}
    	} else if (graph.isHorizontalGraphEnabled && graph.mainGraphSet.scale.isLabelsEnabled) {
    		
    		GraphSet graphSet = graph.mainGraphSet;
    		Scale scale = graphSet.scale;
	    	double lastValue = getMaxValue(scale);
	    	String valueFormat = scale.valueFormat;
			
			if (valueFormat != null && nf instanceof DecimalFormat) {
				
				dec = (DecimalFormat) nf;
				dec.applyPattern(valueFormat);
			}
    		if (dec != null) {
    			
        		width = fm.stringWidth(dec.format(lastValue));
    		} else {
    			
	    		width = fm.stringWidth(Double.toString(lastValue));
    		}
    	}
    	
    	return width;
    }
    
    /**
     * Collects the values of all series of a given graph set into
     * the scale allValues array, including the stacked bars maximum
     * and minimum values, and calculates the scale maximum and
     * minimum values.
     * 
     * @param graphSet GraphSet
     */
    void fetchScaleValues(GraphSet graphSet) {
    	
    	Scale scale = graphSet.scale;
    	Vector series = graphSet.series;
    	
    	if (series != null) {
    		
            int size = 0;
            Vector stackedBarSeries = getStackBarSeries(graphSet);
            if (stackedBarSeries != null) {
            	
            	size += 2;
            }
    		for(int counter = 0; counter < series.size(); counter++) {
    			
    			GraphSerie gs = (GraphSerie)series.elementAt(counter);
    			if (!serieHasNullValues(gs) && graph.series.contains(gs) && gs.type != 2) {

    				boolean isOHLCSerie = checkIfIsOHLCSerie(gs);
    				
        			if (isOHLCSerie) {

        				if (gs.multipleValues.length != 0) {
				    		
					    	for(int count = 0; count < gs.multipleValues.length; count++) {
					    		
					    		if (!gs.supportCoordinatesStatus || gs.coordinatesStatus == null || count >= gs.coordinatesStatus.length || gs.coordinatesStatus[count] != 0) {
						    		
						    		if (gs.type != 8 && gs.type != 9) {
						    			
						    			size += 2;
						    		} else {
						    			
						    			size++;
						    		}
					    		}
					    	}
        				}
        			} else {

        				if (!serieHasNullValues(gs) && gs.values.length != 0) {

        					size += gs.values.length;
        					if (gs.supportCoordinatesStatus && gs.coordinatesStatus != null) {
        					
        						for(int count = 0; count < gs.values.length; count++) {
        						
        							if (count < gs.coordinatesStatus.length && gs.coordinatesStatus[count] == 0) {
        								
        								if (size > 0) {
        									
        									size--;
        								}
        							}
        						}
        					}
        				}
        			}
    			}
    		}
    		scale.allValues = new double[size];
    		int indice = 0;
    		for(int counter = 0; counter < series.size(); counter++) {
    			
    			GraphSerie gs = (GraphSerie)series.elementAt(counter);
    			if (!serieHasNullValues(gs) && graph.series.contains(gs) && gs.type != 2) {

    				boolean isOHLCSerie = checkIfIsOHLCSerie(gs);
    				
        			if (isOHLCSerie) {

    					if (gs.multipleValues.length != 0) {
				    		
					    	for(int count = 0; count < gs.multipleValues.length; count++) {
					    		
					    		if (!gs.supportCoordinatesStatus || gs.coordinatesStatus == null || count >= gs.coordinatesStatus.length || gs.coordinatesStatus[count] != 0) {
						    		
						    		double [] yValues = gs.multipleValues[count];
						    		
						    		if (gs.type != 8 && gs.type != 9) {
							    		
							    		double open = yValues[0];
							    		double high = yValues[1];
							    		double low = yValues[2];
							    		double close = yValues[3];
							    		
							    		scale.allValues[indice++] = Math.max(Math.max(Math.max(open, high), low), close);
							    		scale.allValues[indice++] = Math.min(Math.min(Math.min(open, high), low), close);
						    		} else {
						    			
							    		double close = yValues[3];
							    		
							    		scale.allValues[indice++] = close;
						    		}
					    		}
					    	}
        				}
        			} else {

        				if (!serieHasNullValues(gs) && gs.values.length != 0) {

        					double [] y = gs.values;
		    		
			    			for(int cont = 0; cont < y.length; cont++) {
			    			
				    			if (!gs.supportCoordinatesStatus || gs.coordinatesStatus == null || cont >= gs.coordinatesStatus.length || gs.coordinatesStatus[cont] != 0) {
				    		
				    				scale.allValues[indice++] = y[cont];
				    			}
			    			}
        				}
        			}
    			}
    		}

			if (stackedBarSeries != null) {
				
        		double stackBarSeriesMaxValue = getStackBarSeriesMaxOrMinValue(graphSet, true);
        		scale.allValues[indice++] = stackBarSeriesMaxValue;
        		double stackBarSeriesMinValue = getStackBarSeriesMaxOrMinValue(graphSet, false);
        		scale.allValues[indice++] = stackBarSeriesMinValue;
			}

    		calculateMaxValue(scale);
    		calculateMinValue(scale);
    	}
    }
    
    /**
     * Returns the x axis bounds.
     * 
     * @return Rectangle
     */
    Rectangle getXAxisBounds() {
    	
    	return xAxisBounds;
    }
    
    /**
     * Returns the y axis bounds.
     * 
     * @return Rectangle
     */
    Rectangle getYAxisBounds() {
    	
    	return yAxisBounds;
    }
    
    /**
     * Calculates the x axis painting area bounds.
     */
    void calculateXAxisBounds() {
    	
    	Insets insets = chartInsets;
		int multiplier = getDepthMultiplier();
		int depth = (graph.isHorizontalGraphEnabled)? graph.hDepth : graph.vDepth;
		int x = insets.left;
		if (graph.is3DEnabled && graph.isHorizontalGraphEnabled) {
			
			x -= (depth * multiplier);
		}
		double coord = 0;
    	int y = graph.getSize().height - insets.bottom;
    	y += (graph.is3DEnabled)? (depth * multiplier) : 0;
    	int width = graph.getSize().width - insets.right - insets.left;
    	width -= (graph.is3DEnabled && !graph.isHorizontalGraphEnabled)? (depth * multiplier) : 0;
    	final int height = 1;
    	
    	xAxisBounds.x = x;
    	xAxisBounds.y = y;
    	xAxisBounds.width = width;
    	xAxisBounds.height = height;
    }
    
    /**
     * Calculates the y axis painting area bounds.
     */
    void calculateYAxisBounds() {
    	
    	Insets insets = chartInsets;
		int multiplier = getDepthMultiplier();
		int depth = (!graph.isHorizontalGraphEnabled)? graph.vDepth : graph.hDepth;
    	
    	int x = insets.left;
    	if (graph.is3DEnabled && graph.isHorizontalGraphEnabled) {
    		
    		x -= (depth * multiplier);
    	}
		int y = (graph.is3DEnabled)? insets.top + (depth * multiplier) : insets.top;
    	final int width = 1;
    	int height = graph.getSize().height - insets.top - insets.bottom;
    	
    	yAxisBounds.x = x;
    	yAxisBounds.y = y;
    	yAxisBounds.width = width;
    	yAxisBounds.height = height;
    }  
    
	/**
	 * Returns the scale axis minimum value which can be a positive or a negative.
	 * 
	 * @param minValue double
	 * @param maxValue double
	 * @param minRangeValue double
	 * @param maxRangeValue double
	 * @return Double value
	 */
	private double getStartValue(double minValue, double maxValue, double minRangeValue, double maxRangeValue) {
		
		double retorno = 0;
		
		if (maxValue < 0 && minValue < 0) {
			
			retorno = Math.max(maxValue, maxRangeValue); //Max between the range and the max value
		} else if (minRangeValue > 0 && minValue > 0) {
			
			retorno = Math.min(minValue, minRangeValue); //Min between the range and the min value
		}
		
		return retorno;
	}
	
    /**
     * Run and calculate some important intermediary
     * values used for calculations in other methods
     * of this object.
     */
    private void calculateMarginAdjustmentValues() {
    	
    	for(int counter = 0; counter < marginAdjustmentValues.length; counter++) {
    		
    		marginAdjustmentValues[counter] = 0;
    	}
    	
    	if (!graph.isHorizontalGraphEnabled && !graph.isVerticalLabelsEnabled) {
    		
    		adjustLargestLabelsWidth(true);
    	} else {
    		
    		adjustLargestLabelsWidth(false);
    	}
    	marginAdjustmentValues[0] = getMaxValueStringLength(0);
    	if (isLabelsEnabled) {
    		
    		marginAdjustmentValues[1] = (graph.labelsQuery != null || graph.startDate == null || !graph.isMonthLabelsEnabled)? getMaxLabelStringWidth() : getMaxMonthLength();
    	}
    	marginAdjustmentValues[2] = getDataPointLegendMaxValWidth(NEGATIVE_VALUE);
    	marginAdjustmentValues[3] = getDataPointLegendMaxValWidth(POSITIVE_VALUE);
    	marginAdjustmentValues[4] = getLastXAxisStringWidth() / 2;
    	for(int counter = 0; counter < graphSets.size(); counter++) {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
    		marginAdjustmentValues[5] = Math.max(marginAdjustmentValues[5], getBarSeriesTotalWidth(graphSet) / 2);
    	}
    	marginAdjustmentValues[6] = getMaxValueStringLength(1);
    	if (graph.isHorizontalGraphEnabled && graph.getGraphSet(0).getScale().isLabelsEnabled) {
    		
    		marginAdjustmentValues[9] = getMinValueStringLength();
    	}
    	if (!graph.isHorizontalGraphEnabled) {
    		
    		marginAdjustmentValues[10] = getLeftMostLabelWidth();
    	}
    	
    	getHalfHeightestAndWidestImages(marginAdjustmentValues);
    }
    
    /**
     * Returns int array with values used for calculations in
     * the Graph class.
     * 
     * @return Int array.
     */
    int [] getMarginAdjustmentValues() {
    	
    	return marginAdjustmentValues;
    }
    
    /**
     * Initializes some important values which the Graph class can't calculate
     * on its own leaving this intermediary values for the Calc class. Values
     * such as margins.
     */
    void initGraph() {

    	checkIfHasGraphSetWithLabelsEnabled();
    	if (graph.hasChangedLabels) {
    		
    		monthLabels = null;
    	}
    	if (graph.labelsQuery == null && graph.isMonthLabelsEnabled && graph.startDate != null && graph.hasChangedLabels) {

        	calculateMonthLabels();
    	}
		loadImages();
		calculateMarginAdjustmentValues();
		graph.getLegend().adjustOrientation();
		calculateTopGap();
		calculateLeftGap();
		calculateBottomGap();
		calculateRightGap();
		calculateXAxisBounds();
		calculateYAxisBounds();
		graph.legend.xAxisBounds = new Rectangle(xAxisBounds);
		graph.legend.yAxisBounds = new Rectangle(yAxisBounds);
		checkScalesPosition();
    	if (!graph.isHorizontalGraphEnabled && graph.isAutoScalePositioningEnabled) {
    		
    		calculateScalesStartAndEndPoints();
    	}
    	
    	isScrollingBarEnabled = false;
    	for(int counter = 0; counter < graphSets.size(); counter++) {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
    		if (graphSet.series != null) {
    			
    			calculateTargetLinesCoordinates(graphSet);
    			calculateTargetZonesCoordinates(graphSet);
    			calculateRegressionLinesCoordinates(graphSet);
            	calculateSeriesBaseValueAndCoordinate(graphSet);
            	calculateScaleValuesAndCoordinates(graphSet);
    		} 
    		if (graphSet.scrollingBar.isEnabled) {
    			
    			isScrollingBarEnabled = true;
    		} 
    	}
    	
    	scrollingBarAndLabelAreas = null;
    	calculateLabelsCoordinates();
    	
    	for(int counter = 0; counter < graphSets.size(); counter++) {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
    		if (graphSet.series != null) {
    			
    			calculateRemainingRegressionLineCoordinates(graphSet);
    		}
    	}
    	
    	if (isScrollingBarEnabled || graph.getScrollingLabel().isEnabled) {
    		
    		calculateScrollingBarAndLabelAreas();
    	}
    	getValidLabels();
    	calculateXAxisIncrement();
    	calculateYAxisIncrement();
    	if (graph.isVerticalLabelsEnabled && !graph.isHorizontalGraphEnabled) { 
    		
    		createVerticalLabels();
        }
    	
    	stackBarLeftCoordinates = null;
    	for(int counter = 0; counter < graphSets.size(); counter++) {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
    		graphSet.stackBarLeftCoordinates = null;
    	}
    }
    
    /**
     * Calculates a label increment factor which is used for
     * calculating if a label will be displayed or not.
     * The calculation takes into consideration:
     *     - Label width
     *     - Available space between labels
     */
    private void calculateXAxisIncrement() {
    	
    	xAxisIncrement = 1;
    	Font font = graph.labelsFont;
    	FontMetrics fm = graph.getFontMetrics(font);
    	
    	if (!graph.isHorizontalGraphEnabled) {
    		
    		if (graph.isAutoLabelSpacingEnabled) {
    			
    			String [] labels = (monthLabels != null)? monthLabels : graph.labels;
    			int [] coordinates = (monthLabels != null)? monthLabelsCoordinates : labelsCoordinates;
    			xAxisIncrement = calculateLabelSpacingIncrement(coordinates, labels, fm, 0);
    		} else {
    			
    			xAxisIncrement = graph.labelsStep;
    		}
    	}
    }
    
    /**
     * Calculates a label increment factor which is used for
     * calculating if a label will be displayed or not.
     * The calculation takes into consideration:
     *     - Label height
     *     - Available space between labels
     */
    private void calculateYAxisIncrement() {
    	
    	yAxisIncrement = 1;
    	if (graph.isHorizontalGraphEnabled) {
    		
    		if (graph.isAutoLabelSpacingEnabled) {
    			
    			FontMetrics fm = graph.getFontMetrics(graph.labelsFont);
    			
    			if (monthLabels != null) {
    				
        			int halfLabelHeight = (fm.getMaxAscent() + fm.getMaxDescent()) / 2;
    				int firstLabelEnd = monthLabelsCoordinates[0];
    				for(int counter = 1; counter < monthLabels.length; counter++) {
    				
    					int nextLabelInit = monthLabelsCoordinates[counter] - halfLabelHeight; 
    					if (firstLabelEnd < nextLabelInit) {
    					
    						return;
    					}
    					yAxisIncrement++;
    				}
    			} else if (graph.labels != null) {
					
    				int maxHeightMultiLabel = 0; 
    				int coordMaxHeightMultiLabel = 0;
    				int indexMaxHeightMultiLabel = 0;
    				
    		    	for(int counter = 0; counter < graph.multiLabels.length; counter++) {
    		    		
    		    		MultiLineText al = graph.multiLabels[counter];
    		    		int height = al.getHeight(fm);
    		    		
    		    		if (height > maxHeightMultiLabel) {
    		    			
    		    			coordMaxHeightMultiLabel = labelsCoordinates[counter];
    		    			indexMaxHeightMultiLabel = counter;
    		    		}
    		    		
    		    		maxHeightMultiLabel = Math.max(maxHeightMultiLabel, height);
    		    	}
    		    	
    		    	int endPoint = coordMaxHeightMultiLabel + (maxHeightMultiLabel / 2);
    				for(int counter = indexMaxHeightMultiLabel + 1; counter < graph.multiLabels.length; counter++) {
    					
    					MultiLineText al = graph.multiLabels[counter];
    					int halfHeight = al.getHeight(fm) / 2 ;
    					int posYInit = labelsCoordinates[counter] - halfHeight;
    					if (posYInit >= endPoint) {
    					
    						return;
    					}
    					yAxisIncrement++;
    				}
        		}
    		} else {
    			
    			yAxisIncrement = graph.labelsStep;
    		}
    	}
    }
    
    /**
     * Creates the vertical labels as images and stores them
     * into the labelsAsImages array of each graph set.
     */
    private void createVerticalLabels() {
    	
    	int [] coordinates = null;
    	Font xFont = graph.labelsFont;
    	FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(xFont);
    	String [] labels = null;
        labels = (monthLabels != null)? monthLabels : graph.labels;
        
        if (labels == null) return;
        
        coordinates = (monthLabels != null)? monthLabelsCoordinates : labelsCoordinates;
		int increment = xAxisIncrement;
    	for(int count = 0; count < graphSets.size(); count++) {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(count);
    		if (graphSet != null) {
    			
    	        graphSet.labelsAsImages = new Image[labels.length];
        	    Color color = graphSet.labelsColor;
    	        TextImage ti = new TextImage(graph);
				for(int counter = 0; counter < coordinates.length; counter += increment) {
	         			
	        		int statusIndex = (monthLabels != null && counter < firstDateIndexes.size())? ((Integer)firstDateIndexes.elementAt(counter)).intValue() : counter;
	        		if ((counter < labels.length) && (graph.labelsStatus == null || statusIndex >= graph.labelsStatus.length || graph.labelsStatus[statusIndex] != 0)) {
	        			
			        	ti.setText(labels[counter]);
			        	Image img = ti.getTextAsImage(xFont, color, graph.isVerticalLabelsOpaque, Math.PI / 2d);
			        	graphSet.labelsAsImages[counter] = img;
	        		} 
	    		} 
	    		ti = null;
    		}
    	}
    }
    
    /**
     * Calculates the x and y present label areas for each label.
     */
    private void calculateScrollingBarAndLabelAreas() {
    	
    	scrollingBarAndLabelAreas = new Rectangle[labelsCoordinates.length];
		for(int counter = 0; counter < labelsCoordinates.length; counter++) {
			
			Rectangle rect = new Rectangle();
			if (!graph.isHorizontalGraphEnabled) {
				
				rect.setBounds(labelsCoordinates[counter] - graph.toolTipAreaDecr, 1, graph.toolTipAreaWidth, 1);
			} else {
				
				rect.setBounds(1, labelsCoordinates[counter] - graph.toolTipAreaDecr, 1, graph.toolTipAreaWidth);
			}
			scrollingBarAndLabelAreas[counter] = rect;
		}
    }
    
    /**
     * Sets the start and end point of the single scale to the
     * whole axis when there is only one graph set.
     */
    private void calculatecalesStartAndEndPoints() {
    	
    	if (graphSets.size() > 1) {
    		
    		int gap = 10;
    		Rectangle r = yAxisBounds;
    		int graphSetArea = r.width / graphSets.size();
    		for(int counter = 0; counter < graphSets.size(); counter++) {
    			
    			GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
    		}
    	} else {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(0);
    		Scale scale = graphSet.scale;
    		scale.startPoint = 0;
    		scale.endPoint = 1;
    	}
    }
    
    /**
     * Calculates the start and end point for each scale of this graph.
     * The start and final points are percentage values of the y/x axis height/width.
     * In this method the difference between these two points equals 1 (one) which
     * represents 100% of the bounds and, finally, this value is used to calculate
     * the number of values which can be shown on the axis.
     */
    private void calculateScalesStartAndEndPoints() {
    	
    	float incr = 0;
    	incr = 1f / graphSets.size();
    	float startPoint = 0;
    	float endPoint = 0;
    	float scalesGap;
    	
    	if (graphSets.size() > 1) {
    		
    		int fontHeight = getXAxisFontHeight(false);
    		if (graph.isVerticalLabelsEnabled) {
    			
    			fontHeight = marginAdjustmentValues[1];
    		}
    		int shift = (graph.is3DEnabled)? graph.vDepth * getDepthMultiplier() : 0;
    		float fontFraction = (float)(fontHeight + 10 + shift) / (float)yAxisBounds.height; 
    		scalesGap = (incr < graph.scalesGap)? incr : graph.scalesGap;
    		float gap = scalesGap + fontFraction;
    		startPoint = 0;
    		float adjustmentValue = 0f; 
    		if (graph.getGraphSet(0).isLabelsEnabled) {
    			
    			adjustmentValue = (scalesGap + fontFraction) / graphSets.size();
    		} else {
    			
    			adjustmentValue = scalesGap / graphSets.size();
    		}
    		for(int counter = 0; counter < graphSets.size(); counter++) {
    			
    			GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
    			Scale scale = graphSet.scale;
    			int heightestTitle = getHeightestSeriesTitle(graphSet);
    			float titleFraction = (float)heightestTitle / (float)yAxisBounds.height;
    			if (counter == graphSets.size() - 1) {
    				
    				endPoint = 1;
    			} else {
    				
    				endPoint = startPoint + incr - scalesGap - ((graphSet.isLabelsEnabled)? fontFraction : 0f);
    				endPoint += adjustmentValue;
    			}
    			scale.startPoint = startPoint + titleFraction;
    			scale.endPoint = endPoint;
    			startPoint = endPoint + scalesGap + ((graphSet.isLabelsEnabled)? fontFraction : 0f);
    		}
    	} else {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(0);
    		Scale scale = graphSet.scale;
    		scale.startPoint = 0;
    		scale.endPoint = 1;
    	}
    }
    
    /**
	 * Checks if the minimum logarithmic value
	 * within a given scale is higher or equal 1.0.
	 * 
	 * @return boolean
	 */
	private boolean validMinLogValue(Scale scale) {
		
		boolean ret = true;
		
		if (scale.isLogEnabled && !scale.isAutoScaleEnabled && scale.minValue < 1.0) {
			
			ret = false;
		}
		
		return ret;
	}
	
    /**
     * Calculates range values and coordinate values for a given scale.
     * 
     * @param graphSet GraphSet
     */
    void calculateScaleValuesAndCoordinates(GraphSet graphSet) {

    	Scale scale = graphSet.scale;
    	Object [] valuesCoordinates = scale.valuesCoordinates;
    	double [] values = scale.allValues;
        double max = getMaxValue(scale);
        double min = getMinValue(scale);
        boolean autoRangeOff = !scale.isAutoScaleEnabled;
        double minRangeValue = (!validMinLogValue(scale))? 1.0 : scale.minValue;
        double maxRangeValue = scale.maxValue;

    	double rangeIncrement = scale.increment;
		float rangeStartPoint = scale.startPoint;
		float rangeEndPoint = scale.endPoint;
		int posBaseValue = graphSet.seriesBase.posBaseValue;
    	boolean hor = graph.isHorizontalGraphEnabled;
    	Vector valuesOnMarks = new Vector();
    	Vector marksPositions = new Vector();
    	double [] valuesToBeDrawn = null;
    	int [] marksPosition = null;
    	Rectangle rectX = xAxisBounds;
    	Rectangle rectY = yAxisBounds;
    	float yAxisStartFraction = getYAxisFraction(rectY, rangeStartPoint);
    	float yAxisEndFraction = getYAxisFraction(rectY, rangeEndPoint);

		int minIncr = getMinIncrement(hor, values, scale);
		int dimension = getDimension(hor, max, min, posBaseValue, rectX, rectY, yAxisStartFraction, yAxisEndFraction);
 		if (!autoRangeOff) {
			
			max = (max < 0)? 0 : max;
		} else {
			
			max = (max < maxRangeValue)? maxRangeValue : max;
		}
		double topValue = 0;
 		if (!autoRangeOff) {
			
			topValue = getTopValue(Math.max(Math.abs(min), max));	
		}
		double valueIncr = getIncrement(minIncr, topValue, dimension, rangeIncrement, autoRangeOff);
		if (scale.isAutoScaleEnabled) {
		
			valueIncr = valueIncr / topValueMultiplier;
		}
		double startValue = (!autoRangeOff)? 0 : getStartValue(min, max, minRangeValue, maxRangeValue);
		double valueOnMark = 0;
		int markPosition = 0;
		
		if (valueIncr > 0) {
		
			calculateRangeValues(scale, max, min, startValue, valueIncr, valuesOnMarks, marksPositions, yAxisStartFraction, yAxisEndFraction);
		}

        valuesToBeDrawn = new double[valuesOnMarks.size()];
        for(int counter = 0; counter < valuesOnMarks.size(); counter++) {
        	
        	valuesToBeDrawn[counter] = ((Double)valuesOnMarks.elementAt(counter)).doubleValue();
        }
        marksPosition = new int[marksPositions.size()];
        for(int counter = 0; counter < marksPositions.size(); counter++) {
        	
        	marksPosition[counter] = ((Integer)marksPositions.elementAt(counter)).intValue();
        }
        
        valuesCoordinates[0] = marksPosition;
        valuesCoordinates[1] = valuesToBeDrawn;
		sort(valuesCoordinates);
    }
    
    /**
     * Returns minimum increment between scale marks for a given scale.
     * 
     * @param hor Boolean
     * @param values Double array
     * @param scale Scale
     * @return Int minIncr
     */
    private int getMinIncrement(boolean hor, double [] values, Scale scale) {
    	
    	FontMetrics fm = null;
		int minIncr = 0;
		if (!hor) {
			
			fm = Toolkit.getDefaultToolkit().getFontMetrics(scale.font);
			minIncr = fm.getMaxAscent() + fm.getMaxDescent();
		} else {
			
			minIncr = Math.max(marginAdjustmentValues[0], marginAdjustmentValues[6]);
		}
		
		return minIncr;
    }
    
    /**
     * Returns dimension for a given scale.
     * 
     * @param hor Boolean
     * @param max Double
     * @param min Double
     * @param posBaseValue Int
     * @param rectX Rectangle
     * @param rectY Rectangle
     * @param yAxisStartFraction Float
     * @param yAxisEndFraction Float
     * @return dimension
     */
    private int getDimension(boolean hor, double max, double min, int posBaseValue, Rectangle rectX, Rectangle rectY, float yAxisStartFraction, float yAxisEndFraction) {
    	
    	int dimension = 0;
		if (!hor) {
			
			if (max >= Math.abs(min)) {
				
				dimension = (int)(posBaseValue - (rectY.y + yAxisStartFraction));
			} else {
				
				dimension = (int)(rectY.y + yAxisEndFraction - posBaseValue);
			}
		} else {
			
			if (max >= Math.abs(min)) {
				
				dimension = rectX.width - (posBaseValue - rectX.x);
			} else {
				
				dimension = posBaseValue - rectX.x;
			}
		}
		
		return dimension;
    }
    
    /**
     * Calculates and returns increment for a given scale.
     * 
     * @param minIncr Int
     * @param topValue Double
     * @param dimension Int
     * @param rangeIncrement Double
     * @param autoRangeOff Boolean
     * @return increment value
     */
    private double getIncrement(int minIncr, double topValue, int dimension, double rangeIncrement, boolean autoRangeOff) {
    	
		double valueIncr = 1;
 		if (!autoRangeOff) {
			
			valueIncr = getIncrValue(minIncr, topValue, dimension);		
		} else {
			
			valueIncr = rangeIncrement;
		}
 		
 		return valueIncr;
    }
    
    /**
	 * Calculates the increment of the scale marks to be
	 * displayed based on the maximum amount of marks which
	 * may be drawn in the axis and the top value and the
	 * axis size.
	 * 
     * @param minIncr Int
     * @param topValue Double
     * @param axisDimension Int
	 */
    long getIncrValue(int minIncr, double topValue, int axisDimension) {
    	
    	double divisor = 0;
    	long incrValue = 0;
    	
    	for(int counter = 10; counter >= 2; counter--) {

        	if (counter == 10 || counter == 5 || counter == 2) {
        		
        		divisor = counter;
        		if (axisDimension / divisor >= minIncr) {
        			
        			incrValue = (long)(topValue / divisor);
        			
        			return incrValue;
    			}
        	}
    	}
    	
		return incrValue;
    }
    
    /**
	 * Returns the top value of a given maximum value
	 * of a scale which will be the highest value of 
	 * this scale.
	 * 
	 * @param max double
     * @return double
	 */
    double getTopValue(double max) {
    	
    	topValueMultiplier = 1;
    	if (max >= 1.0 && max < 10.0) {
    		
    		max *= 10.0;
    		topValueMultiplier = 10;
    	}
    	if (max > 0.0 && max < 1.0) {
    		
    		do {
    			max = max * 10.0;
    			topValueMultiplier *= 10;
    		} while (Math.round(max) < 10);
    	}
    	
    	double topValue = 0;
    	double divisor = 0;
    	if (max >= 10 && max < 100) {
    		
    		divisor = 10;
    	} else if (max >= 100 && max < 1000) {
    		
    		divisor = 100;
    	} else if (max >= 1000 && max < 10000) {
    		
    		divisor = 1000;
    	} else if (max >= 10000 && max < 100000) {
    		
    		divisor = 10000;
    	} else if (max >= 100000 && max < 1000000) {
    		
    		divisor = 100000;
    	} else if (max >= 1000000 && max < 10000000) {
    		
    		divisor = 1000000;
    	} else if (max >= 10000000 && max < 100000000) {
    		
    		divisor = 10000000;
    	} else if (max >= 100000000 && max < 1000000000) {
    		
    		divisor = 100000000;
    	} else if (max >= 1000000000 && max < 10000000000d) {
    		
    		divisor = 1000000000;
    	} else if (max >= 10000000000d && max < 100000000000d) {
    		
    		divisor = 10000000000d;
    	} else if (max >= 100000000000d && max < 1000000000000d) {
    		
    		divisor = 100000000000d;
    	} else if (max >= 1000000000000d && max < 10000000000000d) {
    		
    		divisor = 1000000000000d;
    	} else if (max >= 10000000000000d && max < 100000000000000d) {
    		
    		divisor = 10000000000000d;		
    	} else if (max >= 100000000000000d && max < 1000000000000000d) {
    		
    		divisor = 100000000000000d;
    	} else if (max >= 1000000000000000d && max < 10000000000000000d) {
    		
    		divisor = 1000000000000000d;
    	} else if (max >= 10000000000000000d && max < 100000000000000000d) {
    		
    		divisor = 10000000000000000d;
    	} else if (max >= 100000000000000000d && max < 1000000000000000000d) {
    		
    		divisor = 100000000000000000d;
    	}
    	
    	topValue = (double)Math.ceil(max / divisor) * divisor;
    	
		return topValue;
    }
    
    /**
	 * Calculates the range values for a given scale.
	 * 
	 * @param scale Scale
	 * @param max double
	 * @param min double
	 * @param startValue double
	 * @param valueIncr double
	 * @param valuesOnMarks Vector
	 * @param marksPositions Vector
	 * @param yAxisStartFraction float
	 * @param yAxisEndFraction float
	 */
    void calculateRangeValues(Scale scale, double max, double min, double startValue, double valueIncr, Vector valuesOnMarks, Vector marksPositions, float yAxisStartFraction, float yAxisEndFraction) {
        
    	boolean hor = graph.isHorizontalGraphEnabled;
        double minRangeValue = (!validMinLogValue(scale))? 1.0 : scale.minValue;
        boolean autoRangeOff = !scale.isAutoScaleEnabled;
    	double [] values = scale.allValues;
		double valueOnMark = 0;
		int markPosition = 0;
		double start = yAxisBounds.y + yAxisStartFraction;
		double end = yAxisBounds.y + yAxisEndFraction;

		if (scale.isAutoScaleEnabled || !scale.isLogEnabled || !scale.isLogIncrementEnabled) {

			for(valueOnMark = startValue; valueOnMark <= max; valueOnMark += valueIncr) {
        		
        		if (!hor) {
        		
	        		markPosition = calcCoordPosition(0, start, end, valueOnMark, scale);
        		} else {
        		
	        		markPosition = calcCoordPosition(1, xAxisBounds.x, xAxisBounds.x + xAxisBounds.width, valueOnMark, scale);
        		}
        		valuesOnMarks.addElement(new Double(valueOnMark));
        		marksPositions.addElement(new Integer(markPosition));
        	}
			
			if (min < 0 || (autoRangeOff && minRangeValue < 0)) {
        	
	        	valueOnMark = startValue - valueIncr;
	        	if (autoRangeOff) {
	        		
	        		min = Math.min(min, minRangeValue);
	        	}
	        	
	        	for(; valueOnMark >= min; valueOnMark -= valueIncr) {
	        		
	        		if (!hor) {
	        		
		        		markPosition = calcCoordPosition(0, start, end, valueOnMark, scale);
	        		} else {
	        		
		        		markPosition = calcCoordPosition(1, xAxisBounds.x, xAxisBounds.x + xAxisBounds.width, valueOnMark, scale);
	        		}
	        		valuesOnMarks.addElement(new Double(valueOnMark));
	        		marksPositions.addElement(new Integer(markPosition));
	        	}
			}
		} else {
			
			min = (Math.min(min, scale.minValue)); //Min between the range and the min value
			if (min == 0) min = 1.0;
    		double [] logValues = getLogValues(min, max, scale);
    		
    		if (logValues != null) {
	    		for(int counter = 0; counter < logValues.length; counter++) {
	    			
	    			valueOnMark = logValues[counter];
	    			if (!hor) {
	    				
	    				markPosition = calcCoordPosition(0, start, end, valueOnMark, scale);
	    			} else {
	    				
	    				markPosition = calcCoordPosition(1, xAxisBounds.x, xAxisBounds.x + xAxisBounds.width, valueOnMark, scale);
	    			}
	        		valuesOnMarks.addElement(new Double(valueOnMark));
	        		marksPositions.addElement(new Integer(markPosition));
	    		}
    		}
		}
    }
    
    /**
     * Calculates all value exponentials between the
     * minimum and maximum values for a given logaritmic
     * scale. These exponentials are basically:
     * 
     * logBase^exponential
     * 
     * @param min
     * @param max
     * @param scale
     * @return Double array.
     */
    private double [] getLogValues(double min, double max, Scale scale) {
    	
    	double [] logScaleValues = null;
    	Vector logValues = new Vector();
    	int exp = 0;
    	double logValue = 0;
    	double logBase = scale.logBase;
    	Grid grid = scale.graphSet.grid;
    	boolean isInnerGridEnabled = grid.isInnerLogLinesEnabled;
    	int innerGridLinesCount = grid.innerLogLinesCount;
    	
    	do {
    		
    		logValue = Math.pow(logBase, exp);
    		if (logValue >= min && logValue <= max) {
    			
    			logValues.addElement(new Double(logValue));
    			
    			if (isInnerGridEnabled) {
    				
    				double nextLogValue = Math.pow(logBase, exp + 1);
    				
					if (nextLogValue <= max) {
						
						double incr = (nextLogValue - logValue) / (innerGridLinesCount + 1);
						double innerLineValue = logValue;
						for(int counter = 1; counter <= innerGridLinesCount; counter++) {
							
							innerLineValue += incr;
	    					logValues.addElement(new Double(innerLineValue));
						}
					}
    			}
    		}
    		exp++;
    	} while(logValue <= max);
    	
    	if (logValues.size() != 0) {
    		
    		logScaleValues = new double[logValues.size()];
    		for(int counter = 0; counter < logValues.size(); counter++) {
    			
    			logValue = ((Double)logValues.elementAt(counter)).doubleValue();
    			logScaleValues[counter] = logValue;
    		}
    		return logScaleValues;
    	}
    	
    	return logScaleValues;
    }
    
    /**
     * Returns the values from any double array
     * as a String array.
     * 
     * @param values double array
     * @param valueFormat String
     * @return String array
     */
    String [] getValuesAsString(double [] values, String valueFormat) {
			
		String [] retorno = new String[values.length];
        DecimalFormat dec = null;

		NumberFormat nf = NumberFormat.getInstance(graph.getLocale());
		if (valueFormat != null && nf instanceof DecimalFormat) {

			dec = (DecimalFormat) nf;
			dec.applyPattern(valueFormat);
		}
		
		for(int counter = 0; counter < values.length; counter++) {
			
			retorno[counter] = (dec != null)? dec.format(new Double(values[counter])) : Double.toString(values[counter]);
		}

		return retorno;
    }
    
    /**
     * Calculates the total width of the bars for all its series
     * ensuring the center coordinate of each bar series
     * will be the label position.
     *            
     * @param graphSet GraphSet
     * @return width Int
     */
    private int getBarSeriesTotalWidth(GraphSet graphSet) {
    	
    	int totalWidth = 0;
    	int maxWidth = 0;
    	boolean addStackedBarWidth = true;
    	Vector series = null;
    	if (graph.shiftScope == 0) {
    		
    		series = graphSet.graphObservers;
    	} else {
    		
    		series = graph.graphObservers;
    		resetGraphSetAddStackedBarWidthIndicator();
    	}
    	for(int counter = 0; counter < series.size(); counter++) {
    		
    		GraphSerie gs = (GraphSerie)series.elementAt(counter);
    		if (serieHasNullValues(gs)) continue;
    		
    		if (graph.shiftScope == 1) {
	    		
	    		addStackedBarWidth = gs.scale.graphSet.addStackedBarWidth;
    		}
			if (gs.type == 1) {
				
				totalWidth += gs.barWidth;
				maxWidth = Math.max(maxWidth, gs.barWidth);
			}
			if (gs.type == 2 && addStackedBarWidth) {
				
				totalWidth += GraphSerie.stackBarWidth;
				maxWidth = Math.max(maxWidth, GraphSerie.stackBarWidth);
	    		if (graph.shiftScope == 1) {
	    		
	    			gs.scale.graphSet.addStackedBarWidth = false;
	    		} else {
	    			
	    			addStackedBarWidth = false;
	    		}
			}
    	}
    	
    	int ret = (graph.is3DEnabled && graph.is3DSeriesInLineEnabled)? maxWidth : totalWidth;
    	
    	return ret;
    }
    
    /**
     * Returns a vector will all bar and stack bar series from
     * a given graph set. It gives to the stack bar the highest
     * position.
     * 
     * @param graphSet GraphSet
     * @return Vector of Graphserie
     */
    Vector getBarSeries(GraphSet graphSet) {
    	
    	Vector bars = new Vector();
    	Vector series = null;
    	if (graph.shiftScope == 0) {
    		
    		series = graphSet.graphObservers;
    	} else {
    		
    		series = graph.graphObservers;
    	}
    	
    	//Stacked bars
    	for(int counter = 0; counter < series.size(); counter++) {
    		
    		GraphSerie gs = (GraphSerie)series.elementAt(counter);
    		if (serieHasNullValues(gs)) continue;
    		
			if (gs.type == 2) {
				
				bars.addElement(gs);
			}
    	}
    	
    	//Bars
    	for(int counter = 0; counter < series.size(); counter++) {
    		
    		GraphSerie gs = (GraphSerie)series.elementAt(counter);
    		if (serieHasNullValues(gs)) continue;
    		
			if (gs.type == 1) {
				
				bars.addElement(gs);
			}
    	}
    	
    	return bars;
    }
    
    /**
     * Returns an array of coordinates for each bar of a given bar serie.
     * There will be as many coordinates in the array as there is labels.
     *            
     * @param bs Barserie GraphSerie
     * @return bar coordinates Int array
     */
    private int [] getBarSerieBaseCoordinates(GraphSerie bs) {
    	
	    GraphSet graphSet = bs.scale.graphSet;
    	int [] baseCoordinates = null;
    	int totalWidth = getBarSeriesTotalWidth(graphSet);
		boolean sideBySide = !graph.is3DEnabled || (graph.is3DEnabled && !graph.is3DSeriesInLineEnabled);
    	
    	if (totalWidth > 0) {
    		
    		int [] coordinates = labelsCoordinates;
    		Vector bars = getBarSeries(graphSet);
    		baseCoordinates = new int[coordinates.length];
    		
    		//Initialize stack bars
    		if (bs.type == 2 && isFirstStackBarSerie(bs)) {
    			
    			if (!sideBySide) {
		    		
					if (stackBarLeftCoordinates == null) {
						
						stackBarLeftCoordinates = new int[coordinates.length];
					}
    			} else {
		    		
	    			if (graph.shiftScope == 0) {
	    				
	    				if (stackBarLeftCoordinates == null) {
	    					
	    					stackBarLeftCoordinates = new int[coordinates.length];
	    				}
	    			} else {

	    				if (bs.scale.graphSet.stackBarLeftCoordinates == null) {
	    					
	    					bs.scale.graphSet.stackBarLeftCoordinates = new int[coordinates.length];
	    				}
	    			}
    			}
    		}
    		
    		for(int counter = 0; counter < coordinates.length; counter++) {
    			
	    		double shift = 0;
	    		if (sideBySide) {
	    			
					shift = (totalWidth / 2d);
	    		} else {
	    			
	    			if (bs.type == 1) {
	    				
	    				shift = (bs.barWidth / 2d);
	    			}
	    			if (bs.type == 2) {
	    				
	    				shift = GraphSerie.stackBarWidth / 2d;
	    			}
	    		}
	    		double leftTopCoordinate = 0;
	    		for(int count = 0; count < bars.size(); count++) {
	    			
	    			GraphSerie gs = (GraphSerie)bars.elementAt(count);
	    			if (serieHasNullValues(gs)) continue;
	    			
	    			if (gs == bs) {

	    				leftTopCoordinate = coordinates[counter] - shift;

	    	    		if (gs.type == 2) {
	    	    			
	    	    			if (isFirstStackBarSerie(gs)) {
		    	    			
		    	    			if (!sideBySide) {
		    	    			
		    	    				stackBarLeftCoordinates[counter] = (int)Math.ceil(leftTopCoordinate);
		    	    			} else if (graph.shiftScope == 0) {
		    	    				
			    	    			stackBarLeftCoordinates[counter] = (int)Math.ceil(leftTopCoordinate);
		    	    			} else {
		    	    				
		    	    				gs.scale.graphSet.stackBarLeftCoordinates[counter] = (int)Math.ceil(leftTopCoordinate);
		    	    			}
	    	    			}
	    	    		} else {
	    	    			
	    	    			baseCoordinates[counter] = (int)Math.ceil(leftTopCoordinate);
	    	    		}	
	    				break;
	    			}
	    			
	    			if (sideBySide && count + 1 < bars.size()) {
	    			
		    			GraphSerie nextSeries = (GraphSerie)bars.elementAt(count+1);
		    			if (gs.type == 2) {
		    			
		    				if (graph.shiftScope == 0) {
		    					
			    				if (nextSeries.type != 2) {
			    					
			    					shift -= GraphSerie.stackBarWidth;
			    				}
		    				} else {
		    					
			    				if (nextSeries.type != 2 || (nextSeries.type == 2 && nextSeries.scale.graphSet != gs.scale.graphSet)) {
			    					
			    					shift -= GraphSerie.stackBarWidth;
			    				}
		    				}
		    			} else {
		    				
		    				shift -= gs.barWidth;
		    			}
	    			}
	    		}
    		}
    	}
    	
   		if (bs.type == 2) {
   			
   			if (!sideBySide) {
   				
				return stackBarLeftCoordinates;
    		} else {
    			
    			if (graph.shiftScope == 0) {
    				
    				return stackBarLeftCoordinates;
    			} else {
    				
    				return bs.scale.graphSet.stackBarLeftCoordinates;
    			}
    		}
		} else {
			
			return baseCoordinates;
		}
    }
    
    /**
     * Returns an array of bar bounds.There will be as many rectangles
     * in the array as there is labels or coordinates.
     *            
     * @param bs GraphSerie
     * @return bar coordinates Int array
     */
    Rectangle [] getBarSerieBounds(GraphSerie bs) {
    	
    	Insets insets = chartInsets;
    	Scale scale = bs.scale;
    	double [] values = bs.values;
    	double [] allValues = scale.allValues;
    	int [] baseCoordinates = getBarSerieBaseCoordinates(bs);
    	Rectangle rectX = xAxisBounds;
    	Rectangle rectY = yAxisBounds;
    	Rectangle [] rect = new Rectangle[values.length];
    	
    	int x = 0;
    	int y = 0;
    	int width = 0;
    	int height = 0;
    	int posAxisValue = 0;
    	int posBaseValue = scale.graphSet.seriesBase.posBaseValue;
    	for(int counter = 0; counter < values.length; counter++) {
    		
    		if (!graph.isHorizontalGraphEnabled) {

    			x = baseCoordinates[counter];
        		float yAxisStartFraction = getYAxisFraction(rectY, scale.startPoint);        		
        		float yAxisEndFraction = getYAxisFraction(rectY, scale.endPoint);        		
    			if (values[counter] >= 0) {
    				
    				y = calcCoordPosition(0, rectY.y + yAxisStartFraction, rectY.y + yAxisEndFraction, values[counter], scale);
    				height = posBaseValue - y;
    			} else {
    				
    				y = posBaseValue;
    				height = calcCoordPosition(0, rectY.y + yAxisStartFraction, rectY.y + yAxisEndFraction, values[counter], scale) - y; 
    			}
    			width = bs.barWidth;
    		} else {

    			y = baseCoordinates[counter];
    			if (values[counter] >= 0) {
    				
    				x = posBaseValue;
    				width = calcCoordPosition(1, rectX.x, rectX.x + rectX.width, values[counter], scale) - posBaseValue;
    			} else {
    				
    				x = calcCoordPosition(1, rectX.x, rectX.x + rectX.width, values[counter], scale);
    				width = posBaseValue - x; 
    			}
    			height = bs.barWidth;
    		}
    		Rectangle r = new Rectangle(x, y, width, height);
    		rect[counter] = r;
    	}
    	
        return rect;
    }
    
    /**
     * Calculates a base value other than 0 (zero) if
     * all values are positive or negative and stores its
     * coordinate, which is also the x axis position, in
     * the graph set series base.
     * 
     * @param graphSet GraphSet.
     */
    private void calculateSeriesBaseValueAndCoordinate(GraphSet graphSet) {
    	
    	Scale scale = graphSet.scale;
    	Rectangle rectX = getXAxisBounds();
    	Rectangle rectY = getYAxisBounds();
    	
    	double baseValue = 0;
    	double [] allValues = scale.allValues;
    	double min = getMinValue(scale);
    	double max = getMaxValue(scale);
        double minRangeValue = (!validMinLogValue(scale))? 1.0 : scale.minValue;
        double maxRangeValue = scale.maxValue;
        boolean autoRangeOff = !scale.isAutoScaleEnabled;
		float rangeStartPoint = scale.startPoint;
		float rangeEndPoint = scale.endPoint;

		if (autoRangeOff) {
			
	    	if (max < 0 && min < 0) {
	    		
	    		if (maxRangeValue < 0) {
	    			
	    			baseValue = Math.max(max, maxRangeValue); //Max between the range and the max value
	    		} else if (maxRangeValue >= 0) {
	    			
	    			baseValue = 0;
	    		}
	    	} else if (min > 0 && minRangeValue > 0) {
	    		
    			baseValue = Math.min(min, minRangeValue); //Min between the range and the min value
	    	}    	
		}
		
    	int posBaseValue;
    	if (!graph.isHorizontalGraphEnabled) {
    		
    		float yAxisStartFraction = getYAxisFraction(rectY, rangeStartPoint);
    		float yAxisEndFraction = getYAxisFraction(rectY, rangeEndPoint);
    		posBaseValue = calcCoordPosition(0, rectY.y + yAxisStartFraction, rectY.y + yAxisEndFraction, baseValue, scale);
    	} else {
    		
    		posBaseValue = calcCoordPosition(1, rectX.x, rectX.x + rectX.width, baseValue, scale);
    	}
    	graphSet.seriesBase.posBaseValue = posBaseValue;
    }

    /**
     * Calculates the position of the target lines coordinates based on its values.
     * 
     * @param graphSet GraphSet
     */
    private void calculateTargetLinesCoordinates(GraphSet graphSet) {
    	
    	Vector targetLines = graphSet.targetLines;
    	
    	if (targetLines != null) {
    		
    		Scale scale = graphSet.scale;
    		Rectangle rectX = getXAxisBounds();
    		Rectangle rectY = getYAxisBounds();
    		float rangeStartPoint = scale.startPoint;
    		float rangeEndPoint = scale.endPoint;

    		for(int counter = 0; counter < targetLines.size(); counter++) {
    			
    			TargetLine tl = (TargetLine)targetLines.elementAt(counter);
            	
            	if (!graph.isHorizontalGraphEnabled) {  
            		
                	float yAxisStartFraction = getYAxisFraction(rectY, rangeStartPoint);
                	float yAxisEndFraction = getYAxisFraction(rectY, rangeEndPoint);        		
            		tl.startPoint.x = rectX.x;
            		tl.startPoint.y = calcCoordPosition(0, rectY.y + yAxisStartFraction, rectY.y + yAxisEndFraction, tl.value, scale);
            		tl.endPoint.x = rectX.x + rectX.width;
            		tl.endPoint.y = tl.startPoint.y; 
            	} else {
                   	
            		tl.startPoint.x = calcCoordPosition(1, rectX.x, rectX.x + rectX.width, tl.value, scale);
            		tl.startPoint.y = rectY.y;
            		tl.endPoint.x = tl.startPoint.x;
                	tl.endPoint.y = rectY.y + rectY.height;
            	}
    		}
    	}
    }

    /**
     * Calculates the position of the target zones coordinates based on its values.
     * 
     * @param graphSet GraphSet
     */
    private void calculateTargetZonesCoordinates(GraphSet graphSet) {
    	
    	Vector targetZones = graphSet.targetZones;
    	
    	if (targetZones != null) {
    		
    		for(int counter = 0; counter < targetZones.size(); counter++) {
    			
    			TargetZone tz = (TargetZone)targetZones.elementAt(counter);
				tz.update();
    		}
    	}
    }
    
    /**
     * Calculates the position of the regression lines coordinates based on its values.
     * 
     * @param graphSet GraphSet
     */
    private void calculateRegressionLinesCoordinates(GraphSet graphSet) {
    	
    	Vector regressionLines = graphSet.regressionLines;
    	
    	if (regressionLines != null) {
    		
    		Scale scale = graphSet.scale;
    		Rectangle rectX = getXAxisBounds();
    		Rectangle rectY = getYAxisBounds();
    		float rangeStartPoint = scale.startPoint;
    		float rangeEndPoint = scale.endPoint;
    		    		
    		for(int counter = 0; counter < regressionLines.size(); counter++) {
    			
    			RegressionLine rl = (RegressionLine)regressionLines.elementAt(counter);
    			
    			if (rl.values == null || rl.values.length == 0) continue;
    			
    			rl.calculateExtremitiesValues();
            	
            	if (!graph.isHorizontalGraphEnabled) { 
            		
                	float yAxisStartFraction = getYAxisFraction(rectY, rangeStartPoint);
                	float yAxisEndFraction = getYAxisFraction(rectY, rangeEndPoint);        		
            		rl.startPoint.y = calcCoordPosition(0, rectY.y + yAxisStartFraction, rectY.y + yAxisEndFraction, rl.firstValue, scale);
            		rl.endPoint.y = calcCoordPosition(0, rectY.y + yAxisStartFraction, rectY.y + yAxisEndFraction, rl.lastValue, scale);
            	} else {
                   	
            		rl.startPoint.x = calcCoordPosition(1, rectX.x, rectX.x + rectX.width, rl.firstValue, scale);
            		rl.endPoint.x = calcCoordPosition(1, rectX.x, rectX.x + rectX.width, rl.lastValue, scale);
            	}
    		}
    	}
    }
    
    /**
     * Calculates the position of the remaining regression lines coordinates based on its values.
     * 
     * @param graphSet GraphSet
     */
    private void calculateRemainingRegressionLineCoordinates(GraphSet graphSet) {
    	
    	Vector regressionLines = graphSet.regressionLines;
    	
    	if (regressionLines != null) {

    		for(int counter = 0; counter < regressionLines.size(); counter++) {
    			
    			RegressionLine rl = (RegressionLine)regressionLines.elementAt(counter);
    			
    			if (rl.values == null || rl.values.length == 0) continue;
				
				if (!graph.isHorizontalGraphEnabled) {
				
					rl.startPoint.x = labelsCoordinates[0];
					rl.endPoint.x = labelsCoordinates[labelsCoordinates.length - 1];
				} else {
					
					rl.startPoint.y = labelsCoordinates[0];
					rl.endPoint.y = labelsCoordinates[labelsCoordinates.length - 1];
				}
    		}
    	}
    }
    
    /**
     * Draws the labels names and marks on the axis when in
     * verticalChart mode. 
     * 
     * @param g Graphics
     * @param labels String array
     */
	void drawXMarksAndLabels(Graphics g, String [] labels) {

    	int [] coordinates = null; 
    	
    	if (graph.labelsQuery == null && graph.startDate != null && graph.isMonthLabelsEnabled) {
    		
    		if (monthLabels == null) {
    			
    			return;
    		}
			coordinates = monthLabelsCoordinates;
    	} else {
    		
    		coordinates = labelsCoordinates;
    	}
    	Font xFont = graph.labelsFont;
    	g.setFont(xFont);
    	FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(xFont);
        
		boolean [] labelsToDisplay = null;
		int increment = xAxisIncrement;
    	Rectangle r = yAxisBounds;
    	for(int count = 0; count < graphSets.size(); count++) {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(count);
    		if (graphSet != null) {
    			
    	    	Scale scale = graphSet.scale;
    	    	int startPoint = (int)(r.height * scale.startPoint);
    	    	int endPoint = (int)(r.height * scale.endPoint);
		    	for(int counter = 0; counter < coordinates.length; counter += increment) {
		    			
		    		if (labels != null && counter < labels.length) {
			    		if (coordinates == labelsCoordinates) {
			    			
			    			if ((graph.labelsStatus != null && counter < graph.labelsStatus.length && graph.labelsStatus[counter] == 0)) continue;
			    		} else {
			    			
			    			int dateIndex = ((Integer)firstDateIndexes.elementAt(counter)).intValue();
			    			if ((graph.labelsStatus != null && dateIndex < graph.labelsStatus.length && graph.labelsStatus[dateIndex] == 0)) continue;
			    		}
		
			    		g.setColor(graphSet.labelsColor);
				    	int posYLabelOrValue = 0;
				    	if (graph.isVerticalLabelsEnabled) {
				    		
				    		posYLabelOrValue = r.y + endPoint + 5;
				    	} else {
				    		
				    		posYLabelOrValue = r.y + endPoint + 5 + fm.getMaxAscent() - fm.getLeading();
				    	} 
				    	if (graphSet.isLabelsEnabled) {
				    		
				    		if (graph.isVerticalLabelsEnabled) {
				    			
				        		g.drawImage(graphSet.labelsAsImages[counter], coordinates[counter] - (graphSet.labelsAsImages[counter].getWidth(null) / 2), posYLabelOrValue, null);
				    		} else {
				    			
					    		if (monthLabels == null) {
						    		MultiLineText al = graph.multiLabels[counter];
						    		String [] text = al.getLines();
						    		for(int c = 0; c < text.length; c++) {
						    			
						    			int stringWidth = fm.stringWidth(text[c]);
						    			int posXLabelOrValue = coordinates[counter] - (stringWidth / 2);
						    			g.drawString(text[c], posXLabelOrValue, posYLabelOrValue);
						    			posYLabelOrValue += fm.getMaxDescent() + fm.getMaxAscent();
						    		}
					    		} else {
				    			
					    			int stringWidth = fm.stringWidth(labels[counter]);
					    			int posXLabelOrValue = coordinates[counter] - (stringWidth / 2);
					        		g.drawString(labels[counter], posXLabelOrValue, posYLabelOrValue);
					    		}
				    		}
				    	}
		    		}
		    		g.setColor(graphSet.labelsMarksColor);
		    		if (graphSet.isLabelsMarksEnabled) {
		    			
		    			g.fillRect(coordinates[counter] - 1, r.y + endPoint - 1, 3, 3);
		    		}
		    	}
    		}
    	}
    }
    
    /**
     * Returns the string as an image.
     * 
     * @param text String
     * @param f Font
     * @param fm FontMetrics
     * @param color Color
     * @return Image
     */
    Image getTextAsImage(String text, Font f, FontMetrics fm, Color color) {
    	
    	int width = fm.stringWidth(text);
    	int height = fm.getMaxAscent() + fm.getMaxDescent();
    	width = (width == 0)? 1 : width;
        Image img = graph.createImage(width, height);
        Graphics graphics = img.getGraphics();
        graphics.setFont(f);
        if (graph.isVerticalLabelsOpaque) {
        	
            graphics.setColor(graph.getBackground());
        } else {
        	
			if (color.equals(Color.white)) {
				
				graphics.setColor(Color.black);
			} else {
				
				graphics.setColor(Color.white);
			}
        }
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(color);
        graphics.drawString(text, 0, fm.getMaxAscent());
        
        return img;
    }
    
    /**
     * Draws a set of y axis marks and labels when the
     * isHorizontalGraphEnabled property is set to true.
     * 
     * @param g Graphics
     * @param labels String array
     */
    void drawYMarksAndLabels(Graphics g, String [] labels) {
    	
    	Font font = graph.labelsFont;
    	g.setFont(font);
        Rectangle r = yAxisBounds;
        int depth = 0;
        int [] coordinates = null;
        if (monthLabels != null) {
        	
        	coordinates = monthLabelsCoordinates;
        } else {
        	
        	coordinates = labelsCoordinates;
        }

		Color color = graph.mainGraphSet.labelsColor;
        g.setColor(color);
        FontMetrics fm = g.getFontMetrics(font);
        if (labels != null) {
        	
        	labels = getPaddedStrings(labels, null);
        }
        
		int increment = yAxisIncrement;    	
		for(int counter = 0; counter < coordinates.length; counter += increment) {
				
    		if (labels != null && counter < labels.length) {
	    		if (coordinates == labelsCoordinates) {
	    			
	    			if ((graph.labelsStatus != null && counter < graph.labelsStatus.length && graph.labelsStatus[counter] == 0)) continue;
	    		} else {
	    			
	    			int dateIndex = ((Integer)firstDateIndexes.elementAt(counter)).intValue();
	    			if ((graph.labelsStatus != null && dateIndex < graph.labelsStatus.length && graph.labelsStatus[dateIndex] == 0)) continue;
	    		}
	    		if (graph.labelsStatus != null && counter < graph.labelsStatus.length && graph.labelsStatus[counter] == 0) continue;
	    		
	    		g.setColor(color);
	    		int yOffset = ((fm.getMaxAscent() + fm.getMaxDescent()) / 2) - fm.getMaxDescent();
	    		int yCoord = coordinates[counter];
	    		if (graph.mainGraphSet.isLabelsEnabled) {
	    			
	        		if (monthLabels == null) {
	        		
			    		String [] lines = graph.multiLabels[counter].getLines();
			    		int height = graph.multiLabels[counter].getHeight(fm);
			    		int posYInit = coordinates[counter] - (height / 2);
			    		for(int count = 0; count < lines.length; count++) {
			    			
			    			String rightAdjustedLine = adjustString(lines[count].trim(), graph.largestCharWidthInMultiLineLabels);
			    			g.drawString(rightAdjustedLine, r.x - 5 - fm.stringWidth(rightAdjustedLine), posYInit + fm.getMaxAscent());
			    			posYInit += fm.getMaxAscent() + fm.getMaxDescent();
			    		}
	        		} else {
			
			    		g.drawString(labels[counter], r.x - 5 - fm.stringWidth(labels[counter]), yCoord + yOffset);
	        		}
	    		} 
    		}
    		g.setColor(graph.mainGraphSet.labelsMarksColor);
    		if (graph.mainGraphSet.isLabelsMarksEnabled) {
    			
    			int posX = r.x;
    			g.fillRect(posX - 1 + (depth), coordinates[counter] - 1 - (depth), 3, 3);
    		}
    	}
    }
    
    /**
     * Calculates the depth multiplier for a given graph serie.
     * 
     * @param gs GraphSerie
     * @return Int multiple
     */
    int getDepthMultiplier(GraphSerie gs) {
    	
    	Vector graphObservers = null;
    	boolean firstStackedBar = true;
    	Hashtable listOfStackedBars = null;
    	
    	if (graph.shiftScope == 0) {
    		
	    	GraphSet graphSet = gs.scale.graphSet;
	    	graphObservers = graphSet.graphObservers;
    	} else {
    		
	    	graphObservers = graph.graphObservers;
	    	listOfStackedBars = new Hashtable();
    	}
    	
    	int coordOffsetMultiple = 0;
		if (graph.is3DSeriesInLineEnabled && graphObservers != null) {

			for(int counter = graphObservers.size() - 1; counter >= 0; counter--) {
				
				GraphSerie g = (GraphSerie)graphObservers.elementAt(counter);
				if (serieHasNullValues(g)) continue;
				
	    		if (graph.shiftScope == 1) {
		    		
		    		firstStackedBar = gs.scale.graphSet.firstStackedBar;
	    		}
				if (g == gs) {
					
					return coordOffsetMultiple;
				}
				
				if (gs.type == 2) {
					
					if (g.type != 2) {
						
						coordOffsetMultiple++;
					} else {
						
			    		if (graph.shiftScope == 1) {
				    		
				    		if (g.scale.graphSet != gs.scale.graphSet) {
				    			   			
				    			if (isStackedBarFromNewGraphSet(gs, g.scale.graphSet, listOfStackedBars)) {
				    				
				    				coordOffsetMultiple++;
				    			}
				    		} else {
				    			
				    			if (firstStackedBar) {
				    				
				    				gs.scale.graphSet.firstStackedBar = false;
				    			}
				    		}
			    		}
					}
				} else {
					
					if (g.type != 2 || (g.type == 2 && firstStackedBar)) {
						
						coordOffsetMultiple++;
						if (g.type == 2) {
					    	
				    		if (graph.shiftScope == 0) {
				    			
				    			firstStackedBar = false;
				    		} else {
				    			
				    			g.scale.graphSet.firstStackedBar = false;
				    		}
						}
					}
				}
			}
		} else {
			
			return coordOffsetMultiple;
		}
			
		return coordOffsetMultiple;
    }
    
    /**
     * When the series are shifted over the whole chart, as there is a single
     * list of series, every time a stacked-bar from a new graph set is found it is
     * stored in a list along with the graph set it belongs to.
     * When a stacked bar from the same graph set is found it is ignored as this stacked bar
     * was already added to the list and its width added to the bar serie total width.
     * 
     * @param gs GraphSerie.
     * @param graphSet GraphSet.
     * @param listOfStackedBars Hastable.
     * @return Boolean.
     */
    private boolean isStackedBarFromNewGraphSet(GraphSerie gs, GraphSet graphSet, Hashtable listOfStackedBars) {
    	
    	boolean ret = false;
	
    	if (listOfStackedBars.containsKey(gs)) {
    		
    		ret = true;
    		Vector listOfCheckedGraphSet = (Vector)listOfStackedBars.get(gs);
    		for(int counter = 0; counter < listOfCheckedGraphSet.size(); counter++) {
    			
    			GraphSet set = (GraphSet)listOfCheckedGraphSet.elementAt(counter);
    			if (set ==  graphSet) {
    				
    				ret = false;
    				break;
    			}
    		}
    		if (ret) {
    			
    			listOfCheckedGraphSet.addElement(graphSet);
    		}
    		
    		return ret;
    	}
    	Vector listOfCheckedGraphSet = new Vector();
    	listOfCheckedGraphSet.addElement(graphSet);
    	listOfStackedBars.put(gs, listOfCheckedGraphSet);
    	ret = true;
		
    	return ret;
    }
    
    /**
     * Calculates the depth offset multiple for a given 3D graph
     * series. The offset multiple is used to calculate the base
     * coordinate for 3D bars based on the current vDepth value.
     * 
     * @return Int multiple
     */
    int getDepthMultiplier() {
    	
    	int coordOffsetMultiple = 0;
    	
		if (graph.is3DEnabled) {

			if (graph.is3DSeriesInLineEnabled) {

				int graphSetOffsetMultiple = 0;
				if (graph.shiftScope == 0) {
			    	for(int counter = 0; counter < graphSets.size(); counter++) {
			    		
			    		graphSetOffsetMultiple = 0;
			    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
			    		Vector graphObservers = graphSet.graphObservers;
						boolean firstStackedBar = true;
						for(int count = 0; count < graphObservers.size(); count++) {
							
							GraphSerie gs = (GraphSerie)graphObservers.elementAt(count);
							if (serieHasNullValues(gs)) continue;
							
							if (gs.type != 2 || (gs.type == 2 && firstStackedBar)) {
								
								graphSetOffsetMultiple++;
							}
					    	if (gs.type == 2) {
						    	
					    		firstStackedBar = false;
					    	}
						}
						coordOffsetMultiple = Math.max(coordOffsetMultiple, graphSetOffsetMultiple);
			    	}
			    	
			    	return coordOffsetMultiple;
				} else {

		    		Vector graphObservers = graph.graphObservers;
					for(int count = 0; count < graphObservers.size(); count++) {
						
						GraphSerie gs = (GraphSerie)graphObservers.elementAt(count);
						if (serieHasNullValues(gs)) continue;
						
						if (gs.type != 2 || (gs.type == 2 && gs.scale.graphSet.firstStackedBar)) {
							
							graphSetOffsetMultiple++;
						}
				    	if (gs.type == 2) {
					    	
				    		gs.scale.graphSet.firstStackedBar = false;
				    	}
					}
					coordOffsetMultiple = graphSetOffsetMultiple;
					resetGraphSetFirstStackedBarIndicator();
					
					return coordOffsetMultiple;
				}
			} else {

				coordOffsetMultiple = 1;
			}
		}
		
		return coordOffsetMultiple;
    }
    
    /**
     * Resets the first stacked bar indicator to true on all graph sets.
     */
    private void resetGraphSetFirstStackedBarIndicator() {
    	
    	for(int counter = 0; counter < graphSets.size(); counter++) {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
    		graphSet.firstStackedBar = true;
    	}
    }
    
    /**
     * Resets the first add stacked bar width indicator to true on all graph sets.
     */
    private void resetGraphSetAddStackedBarWidthIndicator() {
    	
    	for(int counter = 0; counter < graphSets.size(); counter++) {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
    		graphSet.addStackedBarWidth = true;
    	}
    }
    
    /**
     * Returns an array of rectangles for each bar of a given bar
     * series.
     *            
     * @param sb Barserie GraphSerie
     * @return bar coordinates Int array
     */
    Rectangle [] getStackBarSerieBounds(GraphSerie sb) {

    	double [] values = sb.values;
    	double stackValue = 0;
    	Rectangle [] rect = new Rectangle[values.length];
    	int posBaseValue = sb.scale.graphSet.seriesBase.posBaseValue;
    	Vector stackBarSeries = getStackBarSeries(sb.scale.graphSet);
    	int [] baseCoordinates = getBarSerieBaseCoordinates(sb);
    	
    	for(int counter = 0; counter < values.length; counter++) {
    		
    		int stackBarSeriesSize = stackBarSeries.size();
    		Rectangle r = null;
    		GraphSerie firstNegativeStackBarSeries = null;
    		GraphSerie firstPositiveStackBarSeries = null;
    		
    		for(int count = 0; count < stackBarSeriesSize; count++) {
    			
        		GraphSerie stackBar = (GraphSerie)stackBarSeries.elementAt(count);
        		if (serieHasNullValues(stackBar)) continue;

    			if (counter >= stackBar.startPoint && counter < stackBar.values.length) {
    				
    				if (stackBar.values[counter] < 0 && firstNegativeStackBarSeries == null) {
    					
    					firstNegativeStackBarSeries = stackBar;
    				}
    				if (stackBar.values[counter] >= 0 && firstPositiveStackBarSeries == null) {
    					
    					firstPositiveStackBarSeries = stackBar;
    				}
    			}
    		}
    		
    		for(int count = 0; count < stackBarSeriesSize; count++) {
    			
        		GraphSerie stackBar = (GraphSerie)stackBarSeries.elementAt(count);
        		if (serieHasNullValues(stackBar)) continue;
    			
    			if (counter >= stackBar.startPoint && counter < stackBar.values.length) {

    				if ((values[counter] < 0 && stackBar.values[counter] < 0) || (values[counter] >= 0 && stackBar.values[counter] >= 0)) {
	    				
	    				stackValue += stackBar.values[counter];
    				}
    				
    				if (stackBar == sb) {
    					
    					boolean firstBar = false;
    					if ((sb.values[counter] < 0 && sb == firstNegativeStackBarSeries) || (sb.values[counter] >= 0 && sb == firstPositiveStackBarSeries)) {
    						
    						firstBar = true;
    					}
    					
						if (!graph.isHorizontalGraphEnabled) {
							
							r = calculateVerticalStackBarSerieBounds(
									firstBar,
									count,
									counter,
									stackValue,
									sb,
									posBaseValue,
									baseCoordinates,
									stackBarSeries
							);
						} else {
							
							r = calculateHorizontalStackBarSerieBounds(
									firstBar,
									count,
									counter,
									stackValue,
									sb,
									posBaseValue,
									baseCoordinates,
									stackBarSeries
							);
						}
						
						break;
    				}
    			}
    		}
    		
			rect[counter] = r;
    		stackValue = 0;
    	}
    	
    	return rect;
    }
    
    /**
     * Calculates the bounds for a vertical stack bar serie.
     * 
     * @param firstBar Boolean
     * @param checkedStackBarIndex Int
     * @param checkedStackBarValueIndex Int
     * @param stackValue Double
     * @param checkedStackBar GraphSerie
     * @param posBaseValue Int
     * @param baseCoordinates Int array
     * @param stackBarSeries Vector
     * @return Rectangle
     */
	private Rectangle calculateVerticalStackBarSerieBounds(
			boolean firstBar, 
			int checkedStackBarIndex,
			int checkedStackBarValueIndex,  
			double stackValue, 
			GraphSerie checkedStackBar, 
			int posBaseValue, 
			int [] baseCoordinates, 
			Vector stackBarSeries) {
	
		int y = 0;
		int height = 0;
		int x = baseCoordinates[checkedStackBarValueIndex]; 
		int width = GraphSerie.stackBarWidth;

				
		Rectangle rectY = yAxisBounds;
		float yAxisStartFraction = getYAxisFraction(rectY, checkedStackBar.scale.startPoint);
		float yAxisEndFraction = getYAxisFraction(rectY, checkedStackBar.scale.endPoint);

		double valueCoordinate = calcCoordPosition(0, rectY.y + yAxisStartFraction, rectY.y + yAxisEndFraction, stackValue, checkedStackBar.scale);
	
		if (firstBar) {
			
			if (stackValue >= 0) {
				
				y = (int)valueCoordinate;
				height = posBaseValue - y;		
			} else {
				
				height = (int)(valueCoordinate - posBaseValue);
				y = posBaseValue;
			}
		} else {
			
			boolean hasPreviousStackBar = false;
			int previousStackBarIndex = checkedStackBarIndex - 1;
			do {
				
				GraphSerie previousStackBar = (GraphSerie)stackBarSeries.elementAt(previousStackBarIndex);
				
				if (checkedStackBarValueIndex < previousStackBar.values.length) {
					
					int previousStackBarTop;
					
					if (stackValue >= 0 && previousStackBar.values[checkedStackBarValueIndex] >= 0) {
						
						previousStackBarTop = previousStackBar.rect[checkedStackBarValueIndex].y;
						y = (int)valueCoordinate;
						height = previousStackBarTop - y;
						hasPreviousStackBar = true;
						break;
					}
					if (stackValue < 0 && previousStackBar.values[checkedStackBarValueIndex] < 0) {
						
						previousStackBarTop = previousStackBar.rect[checkedStackBarValueIndex].y + previousStackBar.rect[checkedStackBarValueIndex].height;
						y = previousStackBarTop;
						height = (int)(valueCoordinate - y);
						hasPreviousStackBar = true;
						break;
					}
				}
			} while (--previousStackBarIndex >= 0);
			//No previous bar with the same sign: the bar starts at the series base
			if (!hasPreviousStackBar) {
				
				if (stackValue >= 0) {
					
					y = (int)valueCoordinate;
					height = posBaseValue - y;		
				} else {
					
					height = (int)(valueCoordinate - posBaseValue);
					y = posBaseValue;
				}
			}
		}

		Rectangle r = new Rectangle(x, y, width, height);
		
		return r;
	}
    
    
    /**
	 * Calculates the bounds for an horizontal stack bar serie.
     * 
     * @param firstBar Boolean
     * @param checkedStackBarIndex Int
     * @param checkedStackBarValueIndex Int
     * @param stackValue Double
     * @param checkedStackBar GraphSerie
     * @param posBaseValue Int
     * @param baseCoordinates Int array
     * @param stackBarSeries Vector
     * @return Rectangle
	 */
	private Rectangle calculateHorizontalStackBarSerieBounds(
			boolean firstBar, 
			int checkedStackBarIndex,
			int checkedStackBarValueIndex,  
			double stackValue, 
			GraphSerie checkedStackBar, 
			int posBaseValue, 
			int [] baseCoordinates, 
			Vector stackBarSeries) {
		
		int x = 0;
		int width = 0;
		int y = baseCoordinates[checkedStackBarValueIndex];
		int height = GraphSerie.stackBarWidth;
		Rectangle rectX = xAxisBounds;
		int valueCoordinate = calcCoordPosition(1, rectX.x, rectX.x + rectX.width, stackValue, checkedStackBar.scale);
	
		if (firstBar) {
			
			if (stackValue >= 0) {
				
				x = posBaseValue;
				width = valueCoordinate - x;		
			} else {
				
				x = valueCoordinate;
				width = posBaseValue - x;
			}
		} else {
			
			boolean hasPreviousStackBar = false;
			int previousStackBarIndex = checkedStackBarIndex - 1;
			do {
				
				GraphSerie previousStackBar = (GraphSerie)stackBarSeries.elementAt(previousStackBarIndex);
				
				if (checkedStackBarValueIndex < previousStackBar.values.length) {
					
					if (stackValue >= 0 && previousStackBar.values[checkedStackBarValueIndex] >= 0) {
						
						x = previousStackBar.rect[checkedStackBarValueIndex].x + previousStackBar.rect[checkedStackBarValueIndex].width;
						width = valueCoordinate - x;
						hasPreviousStackBar = true;
						break;
					}
					if (stackValue < 0 && previousStackBar.values[checkedStackBarValueIndex] < 0) {
						
						x = valueCoordinate;
						width = previousStackBar.rect[checkedStackBarValueIndex].x - x;
						hasPreviousStackBar = true;
						break;
					}
				}
			} while (--previousStackBarIndex >= 0);
			//No previous bar with the same sign: the bar starts at the series base
			if (!hasPreviousStackBar) {
				
				x = posBaseValue;
				width = valueCoordinate - posBaseValue;
			}
		}

		Rectangle r = new Rectangle(x, y, width, height);
		
		return r;
	}
	
	/**
	 * Returns the maximum or the negative minimum stack bar value calculated
	 * for all bar series.
	 * 
	 * @param graphSet GraphSet
	 * @param isCalculatingMax Boolean
	 * @return Double
	 */
    double getStackBarSeriesMaxOrMinValue(GraphSet graphSet, boolean isCalculatingMax) {
    	
    	Vector stackBarSeries = getStackBarSeries(graphSet);
    	double valuesLength = 0;
    	double ret = 0;
    	
    	if (stackBarSeries != null) {
    		
    		valuesLength = getMaxStackedBarSeriesLength(stackBarSeries);
    		
    		double stackedValue;
    		boolean isFirstStackedBar;
    		double firstMinValue = -1;
    		boolean hasFoundNegativeValues = false;
    		
    		for(int counter = 0; counter < valuesLength; counter++) {
    			
    			stackedValue = 0;
    			isFirstStackedBar = true;
    			for(int count = 0; count < stackBarSeries.size(); count++) {
    				
    				GraphSerie sb = (GraphSerie)stackBarSeries.elementAt(count);
            		if (serieHasNullValues(sb)) continue;
            		
    				if (counter < sb.values.length) {
    					
    					if (!isCalculatingMax && sb.values[counter] > 0 && isFirstStackedBar) {
    						
    						if (firstMinValue == -1) {
    							
    							firstMinValue = sb.values[counter];
    						} else {
    							
    							firstMinValue = Math.min(firstMinValue, sb.values[counter]);
    						}  						
    						isFirstStackedBar = false;
    					}
    					if ((isCalculatingMax && sb.values[counter] > 0) || (!isCalculatingMax && sb.values[counter] < 0)) {
    			        	
    						stackedValue += sb.values[counter];
    					}
    				}
    			}
    			
    			if (isCalculatingMax) {
    				
    				ret = Math.max(ret, stackedValue);
    			} else {
    				
    				if (stackedValue < 0) {
    					
       					ret = Math.min(ret, stackedValue);
       					hasFoundNegativeValues = true;
    				}
    			}
    		}
    		
    		if (!isCalculatingMax && !hasFoundNegativeValues) {

        		ret = firstMinValue;
    		}
    	}
    	
    	return ret;
    }
    
    /**
     * Returns a vector with all the stacked bars series.
     * 
     * @param graphSet GraphSet
     * @return Vector
     */
    Vector getStackBarSeries(GraphSet graphSet) {
    	
    	Vector stackBarSeries = null;
    	Vector series = graphSet.series;
    	
		for(int counter = 0; counter < series.size(); counter++) {
			
			GraphSerie gs = (GraphSerie)series.elementAt(counter);
			if (serieHasNullValues(gs)) continue;
			
			if (graphSet.getSerieIndex(gs) != -1 && gs.type == 2) {
				
				if (stackBarSeries == null) {
					
					stackBarSeries = new Vector();
				}
				stackBarSeries.addElement(gs);
			}
		}
		
	    return stackBarSeries;
    }
    
    /**
     * Returns a vector with all the stacked bars series.
     * 
     * @return Vector
     */
    Vector getStackBarSeries() {
    	
    	Vector stackBarSeries = null;
    	
    	for(int counter = 0; counter < graphSets.size(); counter++) {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
    		
	    	Vector series = graphSet.series;
			for(int count = 0; count < series.size(); count++) {
				
				GraphSerie gs = (GraphSerie)series.elementAt(count);
				if (serieHasNullValues(gs)) continue;
	
				if (gs.type == 2) {
					
					if (stackBarSeries == null) {
						
						stackBarSeries = new Vector();
					}
					stackBarSeries.addElement(gs);
				}
			}
    	}
    	
	    return stackBarSeries;
    }
    
    /**
     * Returns true if a given stacked bar is the first among the
     * stacked bar series of its graph set.
     * 
     * @param sb GraphSerie
     * @return Boolean
     */
    boolean isFirstStackBarSerie(GraphSerie sb) {

		Vector stackBarSeries = getStackBarSeries(sb.scale.graphSet);

	    return stackBarSeries.indexOf(sb) == 0;
    }
    
    
    /**
     * Returns the largest values array length amongst the stack bar series.
     * 
     * @param stackBarSeries Vector
     * @return Int length
     */
    private int getMaxStackedBarSeriesLength(Vector stackBarSeries) {
    	
    	int maxStackedBarSeriesLength = 0;
    	
    	for(int counter = 0; counter < stackBarSeries.size(); counter++) {
    		
    		GraphSerie sb = (GraphSerie)stackBarSeries.elementAt(counter);
    		if (serieHasNullValues(sb)) continue;
    		
    		maxStackedBarSeriesLength = Math.max(maxStackedBarSeriesLength, sb.values.length);
    	}
    	
    	return maxStackedBarSeriesLength;
    }
    
    /**
	 * Sets a value in the collection of values from a given
	 * series after it had its value changed by dragging the
	 * data point with the mouse.
	 * 
	 * @param currentDraggedSerie GraphSerie
	 * @param x int
	 * @param y int
	 */
    void setValueAfterDragging(GraphSerie currentDraggedSerie, int x, int y) {
		
    	Scale scale = currentDraggedSerie.scale;
        boolean autoRangeOff = !scale.isAutoScaleEnabled;
    	double max = getMaxValue(scale);
    	double min = getMinValue(scale);
    	double maxRangeValue = scale.maxValue;
        double minRangeValue = (!validMinLogValue(scale))? 1.0 : scale.minValue;
    	float rangeStartPoint = scale.startPoint;
		float rangeEndPoint = scale.endPoint;
    	boolean hor = graph.isHorizontalGraphEnabled;
    	
    	int scaleStartPoint = (int)(yAxisBounds.y + getYAxisFraction(yAxisBounds, rangeStartPoint));
    	int scaleEndPoint = (int)(yAxisBounds.y + getYAxisFraction(yAxisBounds, rangeEndPoint));
    	int maximumPixelExtension = (hor)? xAxisBounds.width : scaleEndPoint - scaleStartPoint;
    	int finalPos = 0;
    	double newValue = 0;
    	int coordOffset = currentDraggedSerie.coordOffset;
    	
		if (!hor) {

			finalPos = scaleEndPoint - coordOffset;
		} else {
			
			finalPos = maximumPixelExtension + xAxisBounds.x + coordOffset;
		}

		if (!autoRangeOff) {
			
			min = (min < 0)? min : 0;
			max = (((max < 0) & (min < 0)))? 0 : max;
		} else {
			
			max = (max > maxRangeValue)? max : maxRangeValue;
			min = (min < minRangeValue)? min : minRangeValue;
		}
		
		double maximumValueExtension = max - min;
		
		if (!hor) {
	
			newValue = min + (((finalPos - y) * maximumValueExtension) / maximumPixelExtension);
		} else {
			
			newValue = min + (((x - xAxisBounds.x - coordOffset) * maximumValueExtension) / maximumPixelExtension);
		}

		double [] values = currentDraggedSerie.getValues();
		if (newValue <= max && newValue >= min) {
			
			values[currentDraggedSerie.draggedDataPointIndex] = newValue;
		}
	}
	    
    /**
     * Returns true if there is no series in the
     * whole graph with a legend caption.
     * 
     * @return Boolean
     */
    boolean hasNotSerieWithLegend() {
    	
    	boolean hasNotSerieWithLegend = true;
    	
    	for(int counter = 0; counter < graph.series.size(); counter++) {
    		
    		GraphSerie gs = (GraphSerie)graph.series.elementAt(counter);
    		if (serieHasNullValues(gs)) continue;
    		
    		if (gs.isLegendEnabled && gs.title != null && !gs.title.trim().equals("")) {
    			
    			hasNotSerieWithLegend = false;
    			break;
    		}
    	}
    	
    	return hasNotSerieWithLegend;
    }
    
    /**
     * Adjusts the width of the labels based on the maximum
     * number of characters they have files them with spaces
     * so that all labels width can be the same.
     * 
     * @param canAdjust Boolean
     */
    private void adjustLargestLabelsWidth(boolean canAdjust) {
    	
    	String [] labels = graph.labels;
    	if (labels != null) {
    		
    		if (!canAdjust) {
    			
    			for(int counter = 0; counter < labels.length; counter++) {
            		
    				labels[counter] = labels[counter].trim();
            	}
    			
    			return;
    		}
    		int maxLabelWidth = getMaxCharStringLength(labels, null);
    		if (graph.isAutoLabelSpacingEnabled) {
    			
	        	for(int counter = 0; counter < graph.multiLabels.length; counter++) {
	        		
	        		labels[counter] = centerLabel(maxLabelWidth, labels[counter]);
	        		graph.multiLabels[counter].setLargestLine(labels[counter]);
	        	}
    		}
    	}
    }
    
    /**
     * Centers a label so that it guarantees an 
     * equivalent number of blank spaces on both
     * sides of the label.
     * 
     * @param maxLabelWidth Int
     * @param label String
     * @return String
     */
    private String centerLabel(int maxLabelWidth, String label) {
    	
    	int diff = maxLabelWidth - label.length();
    	if (diff > 0) {
    		
    		String leftChar = "";
    		String rightChar = "";
    		for(int count = 1; count <= diff; count++) {
    			
    			if (count != 1 && ((count % 2) == 0)) {
    				
    				leftChar = "";
    				rightChar = " ";
    			} else {
    				
    				leftChar = " ";
    				rightChar = "";
    			}
    			label = leftChar + label + rightChar;
    		}
    		
    		return label;
    	}
    	
    	return label;
    }
    
    /**
     * Replacement for the Graphics.drawLine() method which doesn't
     * consider the line thicknesses.
     *    
     * @param graphics Graphics.
     * @param x1 Coordinate.
     * @param y1 Coordinate.
     * @param x2 Coordinate.
     * @param y2 Coordinate.
     * @param thickness Int.
     */
    void drawLine(Graphics graphics, int x1, int y1, int x2, int y2, int thickness) {
    	
    	if (thickness == 1) {
    		
    		graphics.drawLine(x1, y1, x2, y2);
    		return;
    	}
    	
    	int bc11 = 0;
    	int bc12 = 0;
    	int bc21 = 0;
    	int bc22 = 0;
    	int previousCoord = 0;
    	int coord = 0;

    	if (!graph.isHorizontalGraphEnabled) {
    		
    		bc11 = x1;
    		bc12 = x2;
    		bc21 = y1;
    		bc22 = y2;
    	} else {
    		bc11 = y1;
    		bc12 = y2;
    		bc21 = x1;
    		bc22 = x2;
    	}
    	
    	double baseCatet1 = bc12 - bc11;
    	if (baseCatet1 == 0) {

	    	if (y1 < y2) {
	    		
	    		graphics.fillRect(bc11 - thickness / 2, y1 - thickness / 2, thickness, y2 - y1);
	    	} else {
	    		
	    		graphics.fillRect(bc11 - thickness / 2, y2 - thickness / 2, thickness, y1 - y2);
	    	}
	    	
	    	return;
    	}
    	
    	double baseCatet2 = (bc22 > bc21)? bc22 - bc21 : bc21 - bc22;
    	double baseRelation = baseCatet2 / baseCatet1;
    	previousCoord = -1;
    	
    	for(int counter = bc11; counter <= bc12; counter++) {
    		
    		double catet = counter - bc11;
    		coord = (bc22 > bc21)? (int)(bc21 + (baseRelation * catet)) : (int)(bc21 - (baseRelation * catet));
    		if (!graph.isHorizontalGraphEnabled) {

    			graphics.fillRect(counter - thickness / 2, coord - thickness / 2, thickness, thickness);
    		} else {
        		
    			graphics.fillRect(coord - thickness / 2, counter - thickness / 2, thickness, thickness);
    		}
    		
    		if (previousCoord != -1) {
    			
    			int increment = (previousCoord > coord)? previousCoord - coord : coord - previousCoord;

    			if (increment > 1) {
    				
        			int startPoint = (previousCoord > coord)? coord + 1 : previousCoord + 1;
        			int finalPoint = (previousCoord > coord)? previousCoord : coord;

    				for(int count = startPoint; count < finalPoint; count++) {
    					
    	    			if (!graph.isHorizontalGraphEnabled) {
    	    				
    	    				graphics.fillRect(counter - thickness / 2, count - thickness / 2, thickness, thickness);
    	    			} else {
    	    				
    	    				graphics.fillRect(count - thickness / 2, counter - thickness / 2, thickness, thickness);
    	    			}
    				}
    			}
    		}
    		previousCoord = coord;
    	}
    }
    
    /**
     * Returns true when all series are of scrolling 
     * label or bar type.
     *        
     * @param scrollingType 1-Label, 0-Bar.
     * @return Boolean.
     */
    boolean hasOnlyScrollingLabelOrBarSeries(int scrollingType) {

    	boolean retorno = true;
    	for(int counter = 0; counter < graph.series.size(); counter++) {
    		
    		GraphSerie gs = (GraphSerie)graph.series.elementAt(counter);
    		if (serieHasNullValues(gs)) continue;
    		
    		boolean isScrollingLabelOrBarSerie = (scrollingType == 1)? gs.isScrollingLabelSerie : gs.isScrollingBarSerie;
    		if (!isScrollingLabelOrBarSerie) {
    		
    			retorno = false;
    			break;
    		}
    	}
    	
    	return retorno;
    }
    
    /**
     * Returns an array of string containing all valid date labels.
     * 
     * @return String array
     */
    String [] getDateLabels() {
    	
		maxNrOfValues = 0;
		int nrOfValues = 0;
		boolean createMonthLabelDatesArray = graph.isZoomEnabled && graph.isMonthLabelsEnabled;
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, graph.getLocale());
    	
    	for(int counter = 0; counter < graph.series.size(); counter++) {
    		
    		GraphSerie gs = (GraphSerie)graph.series.elementAt(counter);
    		if (serieHasNullValues(gs)) continue;
    		
    		if (gs.valuesQuery != null) {
    			
    			if (gs.isSerieWithMultipleValues) {
    				
    				nrOfValues = gs.originalMultipleValuesFromQuery.length;
    			} else {
    				
    				nrOfValues = gs.originalValuesFromQuery.length;
    			}
    		} else {
    			
    			if (gs.isSerieWithMultipleValues) {
    				
    				nrOfValues = gs.originalMultipleValues.length;
    			} else {
    				
    				nrOfValues = gs.originalValues.length;
    			}
    		}
    		maxNrOfValues = Math.max(maxNrOfValues, nrOfValues);
    	}
    	
		String [] dates = new String[maxNrOfValues];

		originalMonthLabelDates = null;
		monthLabelDates = null;
		if (createMonthLabelDatesArray) {
			
			originalMonthLabelDates = new Calendar[maxNrOfValues];
		}

		/*
		 * Calculates the first date based on the start date and the
		 * remaining dates by adding the date increment (daily, weekly,
		 * monthly or yearly) to the previous date.
		 */
    	calculateFirstDate();
    	
    	Calendar cal = (Calendar)firstDate.clone();
    	int dateIncrementType = (graph.isMonthLabelsEnabled)? 0 : graph.dateIncrementType;
		int dateIncrement = (graph.isMonthLabelsEnabled)? 1 : graph.dateIncrement;

    	for(int counter = 0; counter < maxNrOfValues; counter++) {
    		
    		if (counter > 0) {
    			
	    		if (dateIncrementType == 0) {
	    			
	    			cal.add(Calendar.DAY_OF_MONTH, dateIncrement);
	    		} else if (dateIncrementType == 1) {
	    			
	    			cal.add(Calendar.DAY_OF_MONTH, dateIncrement * 7); 
	    		} else if (dateIncrementType == 2) {
	    			
	    			cal.add(Calendar.MONTH, dateIncrement);
	    		} else if (dateIncrementType == 3) {
	    			
	    			cal.add(Calendar.YEAR, dateIncrement);
	    		}
    		}
    		
    		storeDate(dates, counter, cal, df, dateIncrementType);
    		
        	if (createMonthLabelDatesArray) { 
        		
        		originalMonthLabelDates[counter] = (Calendar)cal.clone();
    		}
    	}
    	
    	if (createMonthLabelDatesArray) {
    		
    		monthLabelDates = originalMonthLabelDates;
    	}
		lastDate = (Calendar)cal.clone();

    	return dates;
    }
    
    /**
     * Returns the date in the String array in the format
     * according to the date increment factor: daily, weekly
     * monthly, yearly.
     * 
     * @param dates String array
     * @param index Int
     * @param cal Calendar
     * @param df DateFormat
     * @param dateIncrementType Int
     */
    private void storeDate(String [] dates, int index, Calendar cal, DateFormat df, int dateIncrementType) {
    	
		Date d = cal.getTime();
		if (dateIncrementType == 0 || dateIncrementType == 1) {
			
			dates[index] = df.format(d);
		} else if (dateIncrementType == 2) {
			
			dates[index] = (Integer.toString(cal.get(Calendar.MONTH) + 1) + "/" + Integer.toString(cal.get(Calendar.YEAR)));
		} else if (dateIncrementType == 3) {
			
			dates[index] = Integer.toString(cal.get(Calendar.YEAR));
		}
    }
    
	/**
	 * Calculates the first date based on Start Date
	 * property, whose format is MMDDYYYY:
	 * 
	 *     MM or Month = Initial month day: 01 - 12
	 *     DD or Day = Initial value day: 01 - 31
	 *     YYYY or Year
	 */
    void calculateFirstDate() {
    	
    	int month = Integer.valueOf(graph.startDate.substring(0, 2)).intValue() - 1;
    	int day = Integer.valueOf(graph.startDate.substring(2, 4)).intValue();
    	int year = Integer.valueOf(graph.startDate.substring(4)).intValue();
    	Calendar cal = Calendar.getInstance();

    	cal.set(Calendar.DAY_OF_MONTH, day);
    	cal.set(Calendar.MONTH, month);
    	cal.set(Calendar.YEAR, year);
    	firstDate = (Calendar)cal.clone();
    }
    
    /**
     * Checks if a given series is one of the OHLC types (types 6 to 11).
     *     
     * @param gs GraphSerie
     * @return Boolean
     */
    boolean checkIfIsOHLCSerie(GraphSerie gs) {
    	
    	return (
    		  (gs.type == 6 ||
			   gs.type == 7 ||
			   gs.type == 8 ||
			   gs.type == 9 ||
			   gs.type == 10 ||
			   gs.type == 11
    		  ));
    }
    
    /**
     * Calculates a label increment based on the data points coordinates
     * and labels widths.
     * 
     * @param coordinates Array of Int data points coordinates
     * @param labels Array of String labels
     * @param fm FontMetrics
     * @param axis XAXIS
     * @return Int Increment
     */
    private int calculateLabelSpacingIncrement(int [] coordinates, String [] labels, FontMetrics fm, int axis) {
    	
    	int increment = 1;
		
    	if (labels != null && graph.isAutoLabelSpacingEnabled && !graph.isHorizontalGraphEnabled && axis == XAXIS) {
    		
    		int firstLabelWidth = 0;
    		if (!graph.isVerticalLabelsEnabled) {
    			
    			firstLabelWidth = fm.stringWidth(labels[0]);
    		} else {
    			
    			firstLabelWidth = fm.getMaxAscent() + fm.getMaxDescent();
    		}
			int firstLabelEnd = coordinates[0] + (firstLabelWidth / 2) + 2;
			for(int counter = 1; counter < labels.length; counter++) {
				
				int nextLabelWidth = 0;
	    		if (!graph.isVerticalLabelsEnabled) {
	    			
	    			nextLabelWidth = fm.stringWidth(labels[counter]);
	    		} else {
	    			
	    			nextLabelWidth = fm.getMaxAscent() + fm.getMaxDescent();
	    		}
				int nextLabelInit = coordinates[counter] - (nextLabelWidth / 2); 
				if (firstLabelEnd < nextLabelInit) {
				
					return increment;
				}
				increment++;
			}
    	} 
    	return increment;
    }
    
    /**
     * Returns the width of the widest short month name
     * for the chart locale.
     *     
     * @return Int
     */
    int getMaxMonthLength() {
    	
    	int maxLength = 0;
    	FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(graph.labelsFont);
		DateFormatSymbols dfs = new DateFormatSymbols(graph.getLocale());
		String [] months = dfs.getShortMonths();
    	for(int counter = 0; counter < months.length; counter++) {
    		
    		String month = months[counter];
    		maxLength = Math.max(maxLength, fm.stringWidth(month));
    	}
    	
	    return maxLength;
    }
    
    /**
     * Calculates all values for all scales 
     * on all graph sets on the chart.
     */
    void fetchAllScalesValues() {
    	
    	for(int counter = 0; counter < graphSets.size(); counter++) {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
    		if (graphSet.series != null) {
    			
    			fetchScaleValues(graphSet);
    		}
    	}
    }
    
    /**
     * Refreshes the chart area.
     * 
     * @param g Graphics
     */
    void updateChart(Graphics g) {
    	
    	boolean hor = graph.isHorizontalGraphEnabled;

    	/*
    	 * The area for each graph set or
    	 * graph level is calculated before
    	 * anything else is painted.
    	 */
    	calculateGraphSetArea(hor);
    	
    	/*
    	 * Target zones and target lines are painted
    	 * behind or in front of the grid according
    	 * to their position, except for target lines
    	 * when 3D is enabled.
    	 */
    	paintWall(g);
    	if (TargetZone.position == 1) {
    		
    		paintTargetZones(g);
    	}
    	if (!graph.is3DEnabled && TargetLine.position == 1) {
    	
    		paintTargetLines(g);
    	}
    	paintGrid(g);
    	if (graph.is3DEnabled) {
    		
    		/*
    		 * When 3D is enabled axis are painted
    		 * right after grid.
    		 */
    		paintAxis(g);
    	}
    	paintGridCrossedLines(g);
    	if (TargetZone.position == 0) {

    		paintTargetZones(g);
    	}

		int posBaseValue = 0;
		paintSeriesBase(g);
    	if (graph.is3DEnabled) {
    		
    		paintTargetLines(g);
    	}
    	if (!graph.is3DEnabled) {
    		
        	paintAxis(g);
        }
    	paintAxisValuesAndMarks(g);
    	paintSeries(g);
    	for(int counter = 0; counter < graphSets.size(); counter++) {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
    		if (graphSet.series != null) {
    			
    			Scale scale = graphSet.scale;
				boolean isLogScale = (!scale.isAutoScaleEnabled && scale.isLogEnabled);

				if (!isLogScale) {
	    			
    				SeriesBase seriesBase = graphSet.getSeriesBase();
		        	seriesBase.paintFrontAndRightOrTopLine(g);
	        	}
    		}
    	}
    	for(int counter = 0; counter < graphSets.size(); counter++) {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
    		if (graphSet.series != null) {
    			
    			Vector targetLines = graphSet.targetLines;
    			if (targetLines != null) {
    				
		    		for(int count = 0; count < targetLines.size(); count++) {
		    			
		    			TargetLine tl = (TargetLine)targetLines.elementAt(count);
		            	if (graph.is3DEnabled || TargetLine.position == 0) {
		            		
		    				tl.paintFrontAndRightOrTopLine(g);
		            	}
		    			tl.paintText(g);
		    		}
    			}
    		}
    	}
    	for(int counter = 0; counter < graphSets.size(); counter++) {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
    		if (graphSet.series != null) {

	    		paintRegressionLines(graphSet, g);
    		}
    	}
    }
    
    /**
     * Calculates the available area of each graph set on the chart.
     * This area is necessary for the separation line.
     * 
     * @param hor Boolean
     */
    private void calculateGraphSetArea(boolean hor) {
    	
    	for(int counter = 0; counter < graphSets.size(); counter++) {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
    		Rectangle area = graphSet.area;
			if (!hor) {
    			
    			area.x = xAxisBounds.x;
				area.width = xAxisBounds.width;
   	    		Scale scale = graphSet.scale;
   	    		int yAxisStartPointIncrement = (int)(yAxisBounds.height * scale.startPoint);
   	    		int yAxisEndPointIncrement = (int)(yAxisBounds.height * scale.endPoint);
    			area.y = yAxisBounds.y + yAxisStartPointIncrement;
    			area.height = yAxisEndPointIncrement - yAxisStartPointIncrement;
    		} else {
    		
    			area.x = yAxisBounds.x;
				area.y = yAxisBounds.y;
				area.width = xAxisBounds.width;
				area.height = yAxisBounds.height;
    		}
    	}
    }
    
    /**
     * Paints the whole chart wall when it is enabled,
     * otherwise the wall of each graph set which has
     * its wall enabled.
     * 
     * @param g Graphics
     */
    private void paintWall(Graphics g) {
    	
    	if (!graph.wall.isEnabled) {
    		
    		for(int counter = 0; counter < graphSets.size(); counter++) {
        		
        		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
        		if (graphSet.wall.isEnabled) {
        			
        			graphSet.wall.paint(g);
        		}
        	}
    	} else {
    		
    		graph.wall.paint(g);
    	}
    }
    
    /**
     * Paints the grid of each graph set which has
     * its grid enabled.
     * 
     * @param g Graphics
     */
    private void paintGrid(Graphics g) {
    	
    	for(int counter = 0; counter < graphSets.size(); counter++) {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
    		if (graphSet.grid.isEnabled) {
    			
    			graphSet.grid.paint(g);
    		}
    	}
    }
    
    /**
     * Paints the grid crossed lines of each graph set
     * which has its grid crossed lines enabled.
     * 
     * @param g Graphics
     */
    private void paintGridCrossedLines(Graphics g) {
    	
    	for(int counter = 0; counter < graphSets.size(); counter++) {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
    		if (graphSet.gridCrossedLines.isEnabled) {
    			
    			graphSet.gridCrossedLines.paint(g);
    		}
    	}
    }

    /**
     * Paints the enabled axes of each graph set.
     * 
     * @param g Graphics
     */
    private void paintAxis(Graphics g) {

    	boolean hor = graph.isHorizontalGraphEnabled;
    	if (hor) {
	    	for(int counter = 0; counter < graphSets.size(); counter++) {
	    		
	    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
		    	if (graphSet.xAxis.isEnabled) {
					
					graphSet.xAxis.update(g);
		    	}
		    	if (graphSet.yAxis.isEnabled) {
					
					graphSet.yAxis.update(g);
		    	}
	    	}
    	} else {
	    	for(int counter = 0; counter < graphSets.size(); counter++) {
	    		
	    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
	    		if (graphSet.hasScaleOnTheRightSide && graphSet.rYAxis.isEnabled) {
	    			
	        		graphSet.rYAxis.update(g);
	    		}
	    		if (graphSet.hasScaleOnTheLeftSide && graphSet.yAxis.isEnabled) {
	    			
	        		graphSet.yAxis.update(g);
	    		}
	    		if (graphSet.xAxis.isEnabled) {
	    			
	    			graphSet.xAxis.update(g);
	    		}
	    	}
    	}
    }
    
    /**
     * Paints the series base of each graph set
     * which doesn't have a logarithmic scale.
     * 
     * @param g Graphics
     */
    private void paintSeriesBase(Graphics g) {
    	
    	for(int counter = 0; counter < graphSets.size(); counter++) {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
    		if (graphSet.series != null) {
    			
    			SeriesBase seriesBase = graphSet.seriesBase;
    			Scale scale = graphSet.scale;
				boolean isLogScale = (!scale.isAutoScaleEnabled && scale.isLogEnabled);
	        	if (!isLogScale) {
		    		
		    		seriesBase.paint(g);
	        	}
    		}
    	}
    }

    /**
     * Paints the target lines of all graph sets.
     * 
     * @param g Graphics
     */
    private void paintTargetLines(Graphics g) {
    	
    	for(int counter = 0; counter < graphSets.size(); counter++) {
    	
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
    		if (graphSet.series != null) {
    			
    			Vector targetLines = graphSet.targetLines;
    			if (targetLines != null) {
    				
		    		for(int count = 0; count < targetLines.size(); count++) {
		    			
		    			TargetLine tl = (TargetLine)targetLines.elementAt(count);
		    			tl.paint(g);
		    		}
    			}
    		}
    	}
    }

    /**
     * Paints the target zones of all graph sets
     * when 3D is disabled.
     * 
     * @param g Graphics
     */
    private void paintTargetZones(Graphics g) {
    	
       	for(int counter = 0; counter < graphSets.size(); counter++) {
    	
       		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
    		if (graphSet.series != null) {
    			
    			Vector targetZones = graphSet.targetZones;
		    	if (!graph.is3DEnabled && targetZones != null) {
		    		
		    		for(int count = 0; count < targetZones.size(); count++) {
		    			
		    			TargetZone tz = (TargetZone)targetZones.elementAt(count);
		    			tz.paint(g);
		    		}
		    	}
    		}
    	}
    }
    
    /**
     * Paints the regression lines. 
     * 
     * @param g Graphics.
     */
    private void paintRegressionLines(GraphSet graphSet, Graphics g) {
    	
    	Vector regressionLines = graphSet.regressionLines;
    	
    	if (regressionLines != null) {
    		
    		for(int counter = 0; counter < regressionLines.size(); counter++) {
    			
    			RegressionLine rl = (RegressionLine)regressionLines.elementAt(counter);
    			rl.paint(g);
    		}
    	}
    }
    
    /**
     * Paints all series, per graph set or over the whole
     * chart depending on the shift scope.
     * 
     * @param g Grahpics
     */
    private void paintSeries(Graphics g) {
    	
    	if (graph.shiftScope == 0) {
    		
	    	for(int counter = graphSets.size() - 1; counter >= 0; counter--) {
	    		
	    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
	    		Vector graphObservers = graphSet.graphObservers;
	    		startPainting(graphObservers, g);
	    	}
    	} else {
    		
    		startPainting(graph.graphObservers, g);
    	}
    }
    
    /**
     * Starts the series painting. Bar and stacked bar series
     * are painted together when the first of them is found.
     * 
     * @param graphObservers Vector
     * @param g Graphics
     */
    private void startPainting(Vector graphObservers, Graphics g) {
    	
 		boolean hasBarSeriesToPaint = true;
		for(int count = 0; count < graphObservers.size(); count++) {
			
			GraphSerie gs = (GraphSerie)graphObservers.elementAt(count);
			if (serieHasNullValues(gs)) continue;
			
			if (gs.type != 1 && gs.type != 2) {

				gs.update(g);
			} else {

				if (hasBarSeriesToPaint) { 
						
					paintBars(g, graphObservers);
					hasBarSeriesToPaint = false;
				}
			}
    	}
    }
    
    /**
     * Paints bar series.
     *  
     * @param g Graphics
     */
    private void paintBars(Graphics g, Vector graphObservers) {
    	
    	/*
    	 * First all bar and stack bar series are updated,
    	 * then the bars are painted label by label.
    	 */
    	for(int counter = 0; counter < graphObservers.size(); counter++) {
    		
    		GraphSerie gs = (GraphSerie)graphObservers.elementAt(counter);
    		if (serieHasNullValues(gs)) continue;
    		
    		if (gs.type == 1 || gs.type == 2) {
    			
				gs.update(g);
    		}
    	}
    	
    	int [] labelsCoordinates = getLabelsCoordinates();
    	if (!graph.isHorizontalGraphEnabled) { 
    			
	    	for(int counter = 0; counter < labelsCoordinates.length; counter++) {
	    		
	    		fetchBarsAndPaint(counter, g, graphObservers);
	    	}
    	} else {
    		
    		for(int counter = labelsCoordinates.length - 1; counter >= 0; counter--) {
	    		
	    		fetchBarsAndPaint(counter, g, graphObservers);
	    	}
    	}
    }
    
    /**
     * Reorders the bar series and paints these series.
     * 
     * @param counter Int value index
     * @param g Graphics
     * @param graphObservers Vector
     */
    private void fetchBarsAndPaint(int counter, Graphics g, Vector graphObservers) {
    	
		Vector barSeriesToPaint = getSortedBarSeries(counter, graphObservers);
		
		/*
		 * 3D horizontal bars painted side by side
		 * need a descending order.
		 */
		if (graph.is3DEnabled && graph.isHorizontalGraphEnabled && !graph.is3DSeriesInLineEnabled) {
			
			Vector barSeries = new Vector();
    		for(int count = barSeriesToPaint.size() - 1; count >= 0; count--) {
				
				GraphSerie gs = (GraphSerie)barSeriesToPaint.elementAt(count);
				if (gs.type == 1) {
					
					barSeries.addElement(gs);
				}
    		}
    		
    		for(int count = 0; count < barSeriesToPaint.size(); count++) {
    			
    			if (count < barSeries.size()) {
    				
    				barSeriesToPaint.setElementAt(barSeries.elementAt(count), count);
    			}
    		}
		}
		
		for(int count = 0; count < barSeriesToPaint.size(); count++) {
    		
    		GraphSerie gs = (GraphSerie)barSeriesToPaint.elementAt(count);
    		gs.setBarIndex(g, counter);
    	}
    }
    
    /**
     * Reorders bars series when a bar series with both
     * positive and negative values render these negative
     * values below zero, thus generating the necessity
     * to paint this series after all others so that other
     * series painted later do not hide the part of the bar
     * belong to negative values.
     * 
     * @param valueIndex Int
     * @param graphObservers Vector
     * @return Vector with sotred bar series
     */
    private Vector getSortedBarSeries(int valueIndex, Vector graphObservers) {
    	
    	Vector barSeriesToPaint = new Vector();
    	
    	for(int counter = 0; counter < graphObservers.size(); counter++) {
    		
    		GraphSerie gs = (GraphSerie)graphObservers.elementAt(counter);
    		if ((gs.type == 1 || gs.type == 2) && !serieHasNullValues(gs)) {
    			
    			barSeriesToPaint.addElement(gs);
    		}
    	}
   
    	for(int c = 0; c < graphSets.size(); c++) {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(c);
    		
	    	GraphSerie currentSeries = null;
	    	GraphSerie checkedSeries = null;
	    	Rectangle currentRect = null;
	    	Rectangle checkedRect = null;
    		for(int counter = 0; counter < barSeriesToPaint.size(); counter++) {
        		
    			currentSeries = (GraphSerie)barSeriesToPaint.elementAt(counter);
        		if (graphSet.series.indexOf(currentSeries) != -1 && currentSeries.type != 1 && valueIndex < currentSeries.values.length) {
	        		
					currentRect = currentSeries.rect[valueIndex];
					for(int count = counter + 1; count < barSeriesToPaint.size(); count++) {
	    				
						checkedSeries = (GraphSerie)barSeriesToPaint.elementAt(count);
						if (graphSet.series.indexOf(checkedSeries) != -1 && checkedSeries.type != 1 && valueIndex < checkedSeries.values.length) {
							
							checkedRect = checkedSeries.rect[valueIndex];
							
							if ((!graph.isHorizontalGraphEnabled && checkedRect.y + checkedRect.height > currentRect.y + currentRect.height) || (graph.isHorizontalGraphEnabled && checkedRect.x < currentRect.x)) {
	 
								barSeriesToPaint.setElementAt(checkedSeries, counter);
								barSeriesToPaint.setElementAt(currentSeries, count);
								GraphSerie tempSeries = currentSeries;
								currentSeries = checkedSeries;
								checkedSeries = tempSeries;
								currentRect = checkedRect;
							}
						}
	    			} 
        		}
    		}
    	}
    	
    	return barSeriesToPaint;
    }

    /**
     * Paints all axis values and labels depending
     * on which orientation the graph is set.
     * 
     * @param g Graphics
     */
    private void paintAxisValuesAndMarks(Graphics g) {
    	
    	String [] labels = getValidLabels();
    	if (!graph.isHorizontalGraphEnabled) { 
    		
	    	drawXMarksAndLabels(g, labels);	
	    	for(int counter = 0; counter < graphSets.size(); counter++) {
	    		
	    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
	    		if (graphSet.series != null) {
	    		
	    			Scale scale = graphSet.scale;
	    			scale.paint(g);
	    		}
	    	}
    	} else {
    		
        	graph.mainGraphSet.scale.paint(g);
        	drawYMarksAndLabels(g, labels);
    	}
    }
    
    /**
     * Returns the floored offset corresponding to a
     * fraction of the y axis height.
     *      
     * @param rectY Rectangle.
     * @param axisFraction float.
     * @return float.
     */
    float getYAxisFraction(Rectangle rectY, float axisFraction) {
    	
    	return (float)Math.floor(rectY.height * axisFraction);
    }
    
    /**
     * Returns a list of strings from the labels array
     * or from the date labels array.
     * @return String array.
     */
    String [] getValidLabels() {
    	
    	String [] labels = null;
    	
    	if (graph.labelsQuery != null) {
    		
    		if (graph.labels != null && graph.labels.length != 0) {
    			
    			labels = graph.labels;
    		}
    	} else if (graph.startDate != null) {
    		
    		if (graph.isMonthLabelsEnabled) {
    		
    			if (monthLabels != null) {
    				
    				labels = monthLabels;
    			}
    		} else if (graph.labels != null && graph.labels.length != 0) {
    			
    			labels = graph.labels;
    		}
    	} else if (graph.labels != null && graph.labels.length != 0) {
    			
			labels = graph.labels;
    	}

    	return labels;
    }
    
    /**
     * Check the position of the scales and 
     * adds a flag to the graphSet object 
     * to indicate if a scale is on the left 
     * or on the right hand side of the vertical
     * or horizontal axis. If BOTH is selected
     * both flags are set to true.
     */
    private void checkScalesPosition() {
    	
    	for(int counter = 0; counter < graphSets.size(); counter++) {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
    		graphSet.hasScaleOnTheRightSide = false;
    		graphSet.hasScaleOnTheLeftSide = false;
    		Scale scale = graphSet.scale;
    		if (scale.position == 1 || scale.position == 2 || scale.position == 4 || scale.position == 5) {
    			
    			graphSet.hasScaleOnTheRightSide = true;
    		}
    		if (scale.position == 0 || scale.position == 2 || scale.position == 3 || scale.position == 5) {
    			
    			graphSet.hasScaleOnTheLeftSide = true;
    		}
    	}
    }
    
    /**
     * Only GraphSet object containing
     * series added to the original series
     * list can be passed on the actual
     * graphSets vector. It also checks if
     * there is at least one series witin
     * the series list before creating a
     * simple refrerence from the original.
     * 
     * @return Boolean
     */
    boolean checkAndSetValidGraphSets() {
    	
    	boolean ret = true;
    	
    	graphSets.removeAllElements();
    	
    	if (!graph.isHorizontalGraphEnabled) {
    		
	    	for(int counter = 0; counter < graph.graphSets.size(); counter++) {
	    		
	    		GraphSet graphSet = (GraphSet)graph.graphSets.elementAt(counter);
	    		boolean isAdded = false;
	    		if (graphSet.series != null) {
	    			
		    		for(int count = 0; count < graphSet.series.size(); count++) {
		    			
		    			GraphSerie gs = (GraphSerie)graphSet.series.elementAt(count);
		    			if (graph.series.indexOf(gs) == -1) {
		    				
		    				ret = false;
		    				return ret;
		    			}
		    			isAdded = true;
		    		}
	    		}
	    		
	    		if (isAdded) {
		    	
		    		graphSets.addElement(graphSet);
	    		}
	    	}		
    	} else {
    		
    		graphSets.addElement(graph.mainGraphSet);
    	}
    	
    	return ret;
    }
    
    /**
     * Adjusts the gap between the top and the chart
     * area so that there is enough space for the 
     * halfHeightestImage, the main title plus the scrolling label height, 
     * if enabled.
     */
    void calculateTopGap() {
    	
		int topGap = 0;
		int halfHeightestImage = marginAdjustmentValues[7];
    	FontMetrics fm = null;
    	boolean isScrollingLabelOn = hasOnlyScrollingLabelOrBarSeries(1) && !graph.is3DEnabled && !graph.isHorizontalGraphEnabled && graph.scrollingLabel.isEnabled;
    	int scrollingLabelHeight = 0;
		if (graph.labels != null && graph.labels.length != 0 && isScrollingLabelOn && graph.scrollingLabel.position == 0) {
			
			fm = graph.getFontMetrics(graph.scrollingLabel.font);
			scrollingLabelHeight = fm.getHeight() + 2;
		}
    	
		topGap += scrollingLabelHeight;
		topGap += getHeightestMarkLegend();
		topGap += halfHeightestImage;
		topGap += graph.topMargin + getTitleHeight();
		chartInsets.top = topGap;
    }
    
    /**
     * Adjusts the gap between the left side and the chart area
     *  so that there is enough space for the left title or the
     *  left labels, images, scrolling label and marks legend, if any.
     */
    void calculateLeftGap() {
    	
    	int leftGap = 0;
    	boolean hasNoLegend = hasNotSerieWithLegend();
    	boolean hasSeriesTitlesInTheLegendBox = (graph.isHorizontalGraphEnabled)? true : hasSeriesTitlesInTheLegendBox();
		int legendLeftSpace = (!hasNoLegend && hasSeriesTitlesInTheLegendBox)? graph.legend.getLeftSpace() : 0;
		int leftMargin = graph.leftMargin;
		int maxValueStringLength = marginAdjustmentValues[0];
		int maxLabelWidth = marginAdjustmentValues[1];
		int dataPointLegendMaxNegValWidth = marginAdjustmentValues[2];
		int minValueStringLength = marginAdjustmentValues[9];
		int leftmostLabelWidth = marginAdjustmentValues[10];
		int multiplier = 0;
		int depth = 0;
		if (graph.is3DEnabled) {
			
			multiplier = getDepthMultiplier();
			if (!graph.isHorizontalGraphEnabled) {
				
				depth = graph.vDepth;
			} else {
				
				depth = graph.hDepth;
			} 
		}
    	
    	String leftTitle = graph.leftTitle.text;
        FontMetrics fm = graph.getFontMetrics(graph.leftTitle.font);
        leftGap = (leftTitle != null)? graph.leftTitle.gap + fm.getMaxAscent() + fm.getMaxDescent() : 0;
		if (!graph.isHorizontalGraphEnabled) {
			
			int leftmostLabelGap = leftmostLabelWidth / 2 - graph.labelsAxisStartGap;
			maxValueStringLength += (maxValueStringLength != 0)? 5 : 0;
	    	leftGap += leftMargin + legendLeftSpace + Math.max(maxValueStringLength, leftmostLabelGap);
		} else {
			
			maxLabelWidth += (maxLabelWidth != 0)? 5 : 0;
			int largestWidth = Math.max(maxLabelWidth, dataPointLegendMaxNegValWidth);
			largestWidth = Math.max(largestWidth, minValueStringLength / 2);
	    	leftGap += leftMargin + legendLeftSpace + largestWidth;
	    	if (graph.is3DEnabled) {
	    		
	    		leftGap += (depth * multiplier);
	    	}
		}

		chartInsets.left = leftGap;
    }
    
    /**
     * Adjusts the gap between the chart area and the bottom
     * so that there is enough space for the bottom this, labels
     * and legend, if any.
     */
    void calculateBottomGap() {
    	
    	int bottomGap = 0;
    	int bottomMargin = graph.bottomMargin;
    	boolean hasNoLegend = hasNotSerieWithLegend();
    	boolean hasSeriesTitlesInTheLegendBox = (graph.isHorizontalGraphEnabled)? true : hasSeriesTitlesInTheLegendBox();
        int legendVerticalSpace = (!hasNoLegend && hasSeriesTitlesInTheLegendBox)? graph.legend.getVerticalSpace() : 0;
    	int maxLabelWidth = marginAdjustmentValues[1];
    	int multiplier = 0;
    	int depth = 0;
		if (graph.is3DEnabled) {
			
			multiplier = getDepthMultiplier();
			if (!graph.isHorizontalGraphEnabled) {
				
				depth = graph.vDepth;
			} else {
				
				depth = graph.hDepth;
			} 
		}
		bottomGap = bottomMargin + legendVerticalSpace;
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(graph.bottomTitle.font);
    	String bottomTitle = graph.bottomTitle.text;
    	int xAxisTitleHeight = (bottomTitle != null)? graph.bottomTitle.gap + fm.getMaxAscent() + fm.getMaxDescent() : 0;
    	bottomGap += xAxisTitleHeight;
    	
    	GraphSet graphSet = (GraphSet)graphSets.elementAt(graphSets.size() - 1);
    	boolean isVerticalChartWithVisibleLabels = !graph.isHorizontalGraphEnabled && graphSet.isLabelsEnabled;
		if (graph.isHorizontalGraphEnabled || isVerticalChartWithVisibleLabels) {
			
			int xAxisTextHeight = getXAxisFontHeight(true);
			if (graph.isVerticalLabelsEnabled && !graph.isHorizontalGraphEnabled) { 
		        	
				xAxisTextHeight = maxLabelWidth;
			}
			xAxisTextHeight = (xAxisTextHeight != 0)? xAxisTextHeight + 5 : xAxisTextHeight;
			bottomGap += xAxisTextHeight;
		}
		bottomGap += (graph.is3DEnabled)? depth * multiplier : 0;

		chartInsets.bottom = bottomGap;
    }
    
    /**
     * Adjusts the gap between the chart area and the right side this 
     * legend, positive values if any and labels, if any.
     */
    void calculateRightGap() {
    	
    	int rightGap = 0;
    	int dataPointLegendMaxPosValWidth = marginAdjustmentValues[3];
    	int halfLastXAxisStringWidth = marginAdjustmentValues[4];
    	int secondaryAxisMaxValueStringLength = marginAdjustmentValues[6];
    	int halfWidestImage = marginAdjustmentValues[8];
    	boolean hasNoLegend = hasNotSerieWithLegend();
    	boolean hasSeriesTitlesInTheLegendBox = (graph.isHorizontalGraphEnabled)? true : hasSeriesTitlesInTheLegendBox();
		int rightMargin = graph.rightMargin;
		int legendRightSpace = (!hasNoLegend && hasSeriesTitlesInTheLegendBox)? graph.legend.getRightSpace() : 0;
		int max = halfLastXAxisStringWidth;
		max = Math.max(max, halfWidestImage);
		if (!graph.isHorizontalGraphEnabled) {

			max = Math.max(max, dataPointLegendMaxPosValWidth / 2);
			max = Math.max(secondaryAxisMaxValueStringLength, max);
			max = (secondaryAxisMaxValueStringLength != 0)? max + 5 : max; 
	    	rightGap = rightMargin + legendRightSpace + max;
	    	
        	String rightTitle = graph.rightTitle.text;
        	FontMetrics fm = graph.getFontMetrics(graph.rightTitle.font); 
        	rightGap += (rightTitle != null)? graph.rightTitle.gap + fm.getMaxAscent() + fm.getMaxDescent() : 0;
		} else {

			max = Math.max(max, dataPointLegendMaxPosValWidth);
	    	rightGap = rightMargin + legendRightSpace + max;
		}

		chartInsets.right = rightGap;
    }
    
    /**
     * If a title of a series is shown outside the
     * chart on the upper position, then it is 
     * necessary to calculate the heightest title
     * in always aligning the scale properly.
     * 
     * @param graphSet GraphSet
     */
    private int getHeightestSeriesTitle(GraphSet graphSet) {
    	
    	int height = 0;
    	
    	if (graphSet.series != null) {
    		
    		for(int counter = 0; counter < graphSet.series.size(); counter++) {
    			
    			GraphSerie gs = (GraphSerie)graphSet.series.elementAt(counter);
    			if (serieHasNullValues(gs)) continue;
    			
    			if (graph.isHorizontalGraphEnabled) break;
    			if (gs.titlePosition == 1) {
    				
    				FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(gs.titleFont);
    				height = Math.max(height, fm.getMaxAscent() + fm.getMaxDescent());
    			}
    		}
    	} else {
    		
    		return height;
    	}
    	
    	return height;
    }
    
    /**
     * Based on the zoomed initial and final indexes
     * the constitute the zoomed slice this method removes 
     * all labels status elements which are outside the 
     * current zoomed labels area therefore.
     */
    void adjustLabelsStatus() {
    	
		if (graph.labelsStatus != null) {
			
			int [] subLabelsStatus = null;
			int firstIndex = -1;
			int lastIndex = -1;
	
			if (graph.firstZoomOffset <= graph.labelsStatus.length - 1) {
				
				firstIndex = graph.firstZoomOffset;
				if (graph.lastZoomOffset <= graph.labelsStatus.length - 1) {
					
					lastIndex = graph.lastZoomOffset;
				} else {
					
					lastIndex = graph.labelsStatus.length - 1;
				}
			} 
			if (firstIndex != -1) {
				
				subLabelsStatus = new int[lastIndex + 1 - firstIndex];
				int incr = 0;
				for(int counter = firstIndex; counter <= lastIndex; counter++) {
					
					subLabelsStatus[incr] = graph.labelsStatus[counter];
					incr++;
				}
			}
			graph.labelsStatus = subLabelsStatus;
		}
    }
    
    /**
     * Returns the zoomed labels array as a slice of the
     * original labels array from firstZoomOffset to
     * lastZoomOffset indeces or just zero to xLabels.length - 1
     * if the first and last indeces don't exist.
     */
    void adjustLabels() {
    	
    	Calendar [] subMonthLabelDates = null;
    	boolean adjustMonthLabels = graph.labelsQuery == null && graph.startDate != null && graph.isMonthLabelsEnabled;
    	if (adjustMonthLabels) {
    		
    		subMonthLabelDates = new Calendar[graph.lastZoomOffset + 1 - graph.firstZoomOffset];
    	}

    	int incr = 0;
    	Vector sl = new Vector(graph.labels.length);
    	Vector sml = new Vector(graph.labels.length);
    	for(int counter = graph.firstZoomOffset; counter <= graph.lastZoomOffset; counter++) {
    		
    		if (counter < graph.labels.length) {
    			
    			sl.addElement(graph.labels[counter]);
    			sml.addElement(graph.multiLabels[counter]);
    		}
    		if (adjustMonthLabels) {
    			
    			subMonthLabelDates[incr] = monthLabelDates[counter];
    		}
    		incr++;
    	}	
    	String [] subLabels = null;
    	MultiLineText [] subMultiLabels = null;
    	if (sl.size() != 0) {
    		
	    	subLabels = new String[sl.size()];
	    	subMultiLabels = new MultiLineText[sml.size()];
	    	for(int counter = 0; counter < sl.size(); counter++) {
	    	    
	    		String s = (String)sl.elementAt(counter);
	    		MultiLineText mlt = (MultiLineText)sml.elementAt(counter);
	    		subLabels[counter] = s;
	    		subMultiLabels[counter] = mlt;
	    	}
    	}
    	graph.labels = subLabels;
    	graph.multiLabels = subMultiLabels;
    	
    	if (adjustMonthLabels) {
    		
        	adjustMonthLabels(subMonthLabelDates);
    	}
    }
    
    /**
     * Adjust month labels in the same way as the labels
     * are being adjusted.
     * 
     * @param subMonthLabelDates Calendar array
     */
	private void adjustMonthLabels(Calendar [] subMonthLabelDates) {
		
		monthLabelDates = subMonthLabelDates;
    	Calendar cal = subMonthLabelDates[0];
    	int month = cal.get(Calendar.MONTH) + 1;
    	int day = cal.get(Calendar.DAY_OF_MONTH);
    	int year = cal.get(Calendar.YEAR);
    	String strMonth = ((month < 10)? "0" : "") + Integer.toString(month);
    	String strDay = ((day < 10)? "0" : "") + Integer.toString(day);
    	String strYear = Integer.toString(year);
    	graph.startDate = strMonth + strDay + strYear;
    	firstDate = cal;
    	lastDate = monthLabelDates[monthLabelDates.length - 1];
    	monthLabels = null;
    	calculateMonthLabels();
	}
    
    /**
     * Resets the monthLabelDates array with a copy of the 
     * originalMonthLabels which is initialized when this property is
     * defined to true and the chart is loaded.
     */
    void resetMonthLabelDates() {
    	
    	monthLabelDates = originalMonthLabelDates;
    	if (monthLabelDates != null && monthLabelDates.length != 0) {
    	
	    	firstDate = monthLabelDates[0];
	    	lastDate = monthLabelDates[monthLabelDates.length - 1];
	    	monthLabels = null;
	    	calculateMonthLabels();
    	}
    }
    
    /**
	 * If the slice going from firstZoomOffset to
	 * lastZoomOffset has the same content as the
	 * originalLabels, and originalDateLabels if this 
	 * property is enabled, this means we are out
	 * of zoom and we can reassign the labels to
	 * these array.
	 */
    void resetZoomLabels() {
    	
    	String [] originalLabels = (graph.startDate == null)? graph.originalLabels : graph.originalDateLabels;
    	if (graph.firstZoomOffset == 0 && graph.lastZoomOffset == originalLabels.length - 1) {
    	
			graph.labels = originalLabels;
    	}
    }

    /**
	 * Based on the marks legen heightest font height
	 * plus 5 it sets the gap between the top margin
	 * and the chart area.
     * 
     *  @return Int
	 */
    private int getHeightestMarkLegend() {
    	
		int height = 0;
		
		for(int counter = 0; counter < graph.series.size(); counter++) {
			
			GraphSerie gs = (GraphSerie)graph.series.elementAt(counter);
			if (serieHasNullValues(gs)) continue;
			
			if (gs.isMarkLegendEnabled) {
				
				Font font = gs.font;
    			FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
    			int fontHeight = fm.getMaxAscent() + fm.getMaxDescent();
    			height = Math.max(height, fontHeight);
			}
		}
		
		return (height != 0)? height + 5 : 0;
    }
    
    /**
     * Scans all series searching for the images
     * series type. It then calls for the image
     * series loadimages() method in order to
     * prepara to the chart update() paint.
     */
    private void loadImages() {
    	
    	for(int counter = 0; counter < graph.series.size(); counter++) {
    		
    		GraphSerie gs = (GraphSerie)graph.series.elementAt(counter);
    		if (serieHasNullValues(gs)) continue;
    		
    		if (gs.type == 4) {
    			
    			gs.loadImages();
    		}
    	}
    }
    
    /**
     * Scans all GraphSerie objects searching for the
     * IMAGES type. If one is found, all its images
     * are scanned and the widest and height images
     * are detected and passed on two position in the 
     * marginAdjustmentValues array
     * 
     * @param marginAdjustmentValues
     */
    private void getHalfHeightestAndWidestImages(int [] marginAdjustmentValues) {
    	
		int halfHeight = 0;
		int halfWidth = 0;
		
    	for(int counter = 0; counter < graph.series.size(); counter++) {
    		
    		GraphSerie gs = (GraphSerie)graph.series.elementAt(counter);
    		if (serieHasNullValues(gs)) continue;
    		
    		if (gs.type == 4) {
    			
    			Image [] images = gs.images;
    			for(int count = 0; count < images.length; count++) {
    				
    				Image img = images[count];
    				if (img != null) {
    					
	    				halfHeight = Math.max(halfHeight, img.getHeight(null) / 2);
	    				halfWidth = Math.max(halfWidth, img.getWidth(null) / 2);
    				}
    			}
    		}
    	}
    	marginAdjustmentValues[7] = halfHeight;
    	marginAdjustmentValues[8] = halfWidth;
    }
    
    /**
     * Checks if there is at least on GraphSet object
     * with labelsEnabled property set to true.
     */
    private void checkIfHasGraphSetWithLabelsEnabled() {
        
        isLabelsEnabled = false;
        for(int counter = 0; counter < graphSets.size(); counter++) {
        
            GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
            if (graphSet.isLabelsEnabled) {
            
                isLabelsEnabled = true;
                break;
            }
        }
    }
    
    /**
     * Recalculates the month labels for the days going from
     * startIncr to endInc days after the original start date.
     * 
     * @param startIncr Int
     * @param endInc Int
     */
    void shiftMonthLabels(int startIncr, int endInc) {
    	
    	String dates = graph.originalStartDate;
    	int day = Integer.valueOf(dates.substring(2, 4)).intValue();
    	int month = Integer.valueOf(dates.substring(0, 2)).intValue() - 1;
		int year = Integer.valueOf(dates.substring(4)).intValue();
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day);
		firstDate = (Calendar)cal.clone();
		lastDate = (Calendar)cal.clone();
		firstDate.add(Calendar.DAY_OF_MONTH, startIncr);
		lastDate.add(Calendar.DAY_OF_MONTH, endInc);
		monthLabels = null;
		calculateMonthLabels();
    }
    
    /**
     * Shifts the status array a given number
     * of times specified by startIncr so that
     * this array can be adjusted to the newly
     * shifted labels.
     * 
     * @param startIncr Int
     * @param orignialStatus Int array
     * @return Int array
     */
    int [] shiftStatus(int startIncr, int [] originalStatus) {
    	
    	int [] newStatus = null;
    	if (originalStatus != null && startIncr < originalStatus.length) {
    		
		    newStatus = new int[originalStatus.length - startIncr];
		    int incr = 0;
		    for(int counter = startIncr; counter < originalStatus.length; counter++) {

		    	newStatus[incr] = originalStatus[counter];
		    	incr++;
		    }
		} else {
    		
    		return newStatus;
    	}
		
    	return newStatus;
    }

    /**
     * Reorders the values and coordinates contained 
     * from the GraphSet.valuesCoordinates array into
     * numbers order, that is, from the lowest number
     * to the highest.
     * 
     * @param valuesCoordinates Object array
     */
    void sort(Object [] valuesCoordinates) {
		
    	int [] scaleCoordinates = (int[])valuesCoordinates[0];
    	double [] scaleValues = (double[])valuesCoordinates[1];
    	int maxCoordValue;
    	int minCoordValue;
    	double value1;
    	double value2;
    	
    	for(int counter = 0; counter < scaleCoordinates.length - 1; counter++) {

    		for(int count = counter + 1; count < scaleCoordinates.length; count++) {
    		
    			if (scaleCoordinates[count] < scaleCoordinates[counter]) {
    			
    				maxCoordValue = scaleCoordinates[counter];
    				minCoordValue = scaleCoordinates[count];
    				value1 = scaleValues[counter];
    				value2 = scaleValues[count];
    				scaleCoordinates[counter] = minCoordValue; 
    				scaleCoordinates[count] = maxCoordValue;
    				scaleValues[counter] = value2; 
    				scaleValues[count] = value1;
    			}
    		}
    	}
    }
    
    /**
     * Returns the range of values based on a given
     * offset and and a give range of length.
     * 
     * @param values Array object with 1D or 2D arrays
     * @param offset Int
     * @param length Int
     * @return Object
     */
    Object getValuesRange(Object values, int offset, int length) {
    	
    	Object ret = null;

    	if (values != null) {
	    	if (values instanceof double []) {
	    		
	    		double [] val = (double [])values;
	    		if (length > val.length - offset) {
	    			
	    			length = val.length - offset;
	    		}
	    		double [] range = new double[length];
	    		int index = 0;
	    		for(int counter = offset; counter < offset + length; counter++) {
	    			
	    			range[index] = val[counter];
	    			index++;
	    		}
	    		
	    		ret = range;
	    		return ret;
	    	}
	    	
    		double [][] val = (double [][])values;
    		if (length > val.length - offset) {
    			
    			length = val.length - offset;
    		}
    		double [][] range = new double[length][4];
    		int index = 0;
    		for(int counter = offset; counter < offset + length; counter++) {
    			
    			range[index][0] = val[counter][0];
    			range[index][1] = val[counter][1];
    			range[index][2] = val[counter][2];
    			range[index][3] = val[counter][3];
    			index++;
    		}
    		
    		ret = range;
    		return ret;
    	}
    	
    	return ret;
    }
    
    /**
     * Returns the largest series values array length
     * based on the current values array from each series.
     * 
     * @param isCallFromZoomInOrZoomOut Boolean
     * @return Int
     */
    int getLargestSeriesValuesArrayLength(boolean isCallFromZoomInOrZoomOut) {
    	
    	int largestValue = 0;
    	double [] values = null;
    	double [][] multipleValues = null;
    	
    	for(int counter = 0; counter < graph.series.size(); counter++) {
    		
    		GraphSerie gs = (GraphSerie)graph.series.elementAt(counter);
    		if (serieHasNullValues(gs)) continue;
    		
    		if (isCallFromZoomInOrZoomOut) {
    		
	    		if (gs.valuesQuery != null) {
	    			
	    			values = gs.originalValuesFromQuery;
	    			multipleValues = gs.originalMultipleValuesFromQuery;
	    		} else {
	    			
	    			values = gs.originalValues;
	    			multipleValues = gs.originalMultipleValues;
	    		}
    		} else {
    	        
    			values = gs.values;
    			multipleValues = gs.multipleValues;
    		}
    		
    		int valuesArrayLength = (checkIfIsOHLCSerie(gs))? multipleValues.length : values.length;
    		largestValue = Math.max(largestValue, valuesArrayLength);
    	}
    	
    	return largestValue;
    }
    
    /**
     * Checks if the gs GraphSerie object has no values
     * set for its kind, single or multiple values.
     * 
     * @param gs GraphSerie
     * @return Boolean
     */
    boolean serieHasNullValues(GraphSerie gs) {
    	
    	boolean ret = false;
    	if ((gs.isSerieWithMultipleValues && gs.multipleValues == null) || (!gs.isSerieWithMultipleValues && gs.values == null)) {
    		
    		ret = true;
    		return ret;
    	}
    	
    	return ret;
    }
    
    /**
     * Checks if there is at least one series with title
     * positioned at the legend box.
     * 
     * @return Boolean
     */
    private boolean hasSeriesTitlesInTheLegendBox() {
    	
    	boolean ret  = false;
    	
    	for(int counter = 0; counter < graph.series.size(); counter++) {
    		
    		GraphSerie gs = (GraphSerie)graph.series.elementAt(counter);
    		
    		if (gs.isLegendEnabled && gs.titlePosition == 0) {
    			
    			ret = true;
    			break;
    		}
    	}
    	
    	return ret;
    }
    
    /**
     * In case any serie has its title positioned
     * on top or bottom of its values these are
     * painted here.
     * 
     * @param g Graphic
     */
    void paintSeriesTitlesOnChartArea(Graphics g) {
    	
    	if (graph.isHorizontalGraphEnabled) return;
    	
    	int posInit = yAxisBounds.x + 5 + (graph.vDepth * getDepthMultiplier());
    	for(int counter = 0; counter < graphSets.size(); counter++) {
    		
    		GraphSet graphSet = (GraphSet)graphSets.elementAt(counter);
    		Vector series = graphSet.series;
    		if (graph.seriesTitleShiftScope == 0) {
    			
    			posInit = yAxisBounds.x + 5 + (graph.vDepth * getDepthMultiplier());
    		}
    		float yAxisStartFraction = getYAxisFraction(yAxisBounds, graphSet.scale.startPoint);
    		int posY = (int)(yAxisBounds.y + yAxisStartFraction) - (graph.vDepth * getDepthMultiplier());
    		for(int count = 0; count < series.size(); count++) {
    		
	    		GraphSerie gs = (GraphSerie)series.elementAt(count);
	    		if (serieHasNullValues(gs)) continue;
	    		
	    		if (gs.titlePosition == 1 || gs.titlePosition == 2) {
	    			
	        		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(gs.titleFont);
	    			g.setColor(gs.color);
	    			g.setFont(gs.titleFont);
	    			if (gs.titlePosition == 1) {
	    				
	    			    g.drawString(gs.title, posInit, posY - fm.getMaxDescent());
	    			} else {

	    			    g.drawString(gs.title, posInit, posY + fm.getMaxAscent());
	    			}
	    			int titleWidth = fm.stringWidth(gs.title);
	    			posInit += titleWidth + 5;
	    		}
    		}
    	}
    }

    /**
     * Releases the references held by this object.
     * @exception Throwable
     */
    protected void finalize () throws Throwable {
    
    	stackBarLeftCoordinates = null;
    	marginAdjustmentValues = null;
    	valuesCoordinates = null;
    	labelsCoordinates = null;
    	firstDate = null;
    	lastDate = null;
    	monthLabelsList = null;
    	monthLabelsCoordinatesList = null;
    	firstDateIndexes = null;
    	monthLabels = null;
    	monthLabelsCoordinates = null;
    	graph = null;
    	xAxisBounds = null;
    	yAxisBounds = null;
    	scrollingBarAndLabelAreas = null;
    	graphSets = null;
    	originalMonthLabelDates = null;
    	monthLabelDates = null;

    	super.finalize();
    }
}
