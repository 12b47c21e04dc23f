/*
 * Holds a chart series' data, either a flat array or a two-dimensional array of values, along with
 * display flags and the graph that draws it. Value, format and query setters raise dirty, set the
 * graph's firstPaint flag, and raise queryDirty when a query is set. loadValues replaces the
 * values with the rows of a one-column SQL query, using the graph's JDBC settings. Several
 * settings are stored under two names, and the setters write both, so each pair matches only when
 * changed through its setter. Subclasses supply initialization, hit testing, value computation and
 * drawing; paint just delegates to draw.
 */
package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * A data series to be displayed in a graph.
 * This abstract class gathers common points of all data series.
*/
public abstract class AbstractSerie
{
  double[] values;
  /**
   * The range-copying setter keeps only the first four entries of each row.
   */
  double[][] multipleValues;
  GenericGraph graph;
  Graphics graphics;
  int startIndex, endIndex;
  int seriesCount, pointCount;
  int id;
  boolean highlightOn, highlightEnabled; 
  boolean legendEnabled=true, visible=true, selected, toolTipEnabled=true;
  boolean dirty, queryDirty=true;
  Color highlightColor=Color.cyan;
  
  String valuesQuery;
  String[] toolTipContent;
  String valueFormat=decodeString("");
  public static final int CLIENT_SIDE=0, SERVER_SIDE_NCSA=1, SERVER_SIDE_CERN=2;

  Shape[] shapes;
  SVGChangeObserver svgObserver;
  
  boolean loaded;

  // the same settings and state under the names the chart's second part reads
  GenericGraph genericGraph;
  Shape[] toolTipArea;
  /**
   * These indexes start at -1, which lies outside every valid point index.
   */
  int draggedDataPointIndex=-1, elementIndex=-1, toolTipIndex=-1, highlightIndex=-1;
  boolean isHighlightEnabled, showHighlight;
  int serieId;
  boolean isLegendEnabled=true;
  boolean isSerieWithMultipleValues;
  RegressionLine regressionLine;

  public void setId(int id)
  {
    this.id=id;
    serieId=id;
  }

  public int getId()
  {
    return id;
  }

  public void setValues(double[] values)
  {
    this.values=values;
    // queryDirty changes only when a query is set; otherwise it is left as it is.
    if(valuesQuery!=null)
      queryDirty=true;
    dirty=true;
    if(graph!=null)
      graph.firstPaint=true;
  }

  /**
   * A negative start becomes 0 and a count of zero or less becomes 1; copyRange then trims count
   * to the values that remain. With 10 values, start 7 and count 5, the copy holds indices 7 to 9.
   * A null array is passed on unchanged.
   */
  public void setValues(double[] values, int start, int count)
  {
    if(values!=null)
    {
      if(start<0)
        start=0;
      if(count<=0)
        count=1;
      values=(double[])copyRange(values, start, count);
    }
    setValues(values);
  }

  public double[] getValues()
  {
    return values;
  }

  public void setMultipleValues(double[][] multipleValues)
  {
    this.multipleValues=multipleValues;
    if(valuesQuery!=null)
      queryDirty=true;
    dirty=true;
    if(graph!=null)
      graph.firstPaint=true;
  }

  /**
   * Uses the same range rules as the one-dimensional form; each kept row becomes a new row of
   * exactly four entries.
   */
  public void setMultipleValues(double[][] values, int start, int count)
  {
    if(values!=null)
    {
      if(start<0)
        start=0;
      if(count<=0)
        count=1;
      values=(double[][])copyRange(values, start, count);
    }
    setMultipleValues(values);
  }

  public double[][] getMultipleValues()
  {
    return multipleValues;
  }

  public void setValueFormat(String valueFormat)
  {
    this.valueFormat=valueFormat;
    dirty=true;
  }

  public void setHighlightEnabled(boolean highlightEnabled)
  {
    this.highlightEnabled=highlightEnabled;
    isHighlightEnabled=highlightEnabled;
  }
  
  public void setToolTipEnabled(boolean toolTipEnabled)
  {
    this.toolTipEnabled=toolTipEnabled;
  }

  public void setToolTipContent(String[] toolTipContent)
  {
    this.toolTipContent=toolTipContent;
  }

  public void setHighlightColor(Color highlightColor)
  {
    this.highlightColor=highlightColor;
  }

  public void setLegendEnabled(boolean legendEnabled)
  {
    this.legendEnabled=legendEnabled;
    isLegendEnabled=legendEnabled;
  }

/**
 * Sets the SQL query to be executed to retrieve the series values from a database.
 * Only queries returning <i>only one column</i> can be used. The returned values
 * are converted by a ResultSet.getDouble() call from the query result.
 */
  public void setValuesQuery(String query)
  {
    valuesQuery=query;
    queryDirty=true;
    dirty=true;
    if(graph!=null)
      graph.firstPaint=true;
  }

  public abstract String getSerieMap(String[] chartId, int serie, String valueFormat);

  void setSvgObserver(SVGChangeObserver obs)
  {
    svgObserver=obs;
  }

  /**
   * The line is created on the first request and then reused, so each series has one regression
   * line.
   */
  public RegressionLine getRegressionLine()
  {
    if(regressionLine==null)
      regressionLine=new RegressionLine(this);
    return regressionLine;
  }

  void setGraphicContext(GenericGraph graph)
  {
    this.graph=graph;
    genericGraph=graph;
  }

  void paint()
  {
    draw();
  }

  void fetchValuesFromQuery(GenericGraph g) throws SQLException, ClassNotFoundException
  {
    loadValues(g);
  }

  abstract void initialize(GenericGraph graph);
  abstract boolean isInside(int pointX, int pointY, int size);
  abstract double[] computeValues();
  abstract void draw();
  
  /**
   * Rows are gathered in a Vector because their number is unknown until the result is read to the
   * end. An empty result leaves values null, and a result without exactly one column throws
   * SQLException. The statement and connection are closed whenever they were opened, and errors
   * while closing are ignored so they cannot replace an exception already thrown.
   */
  void loadValues(GenericGraph g) throws SQLException, ClassNotFoundException
  {
    Connection conn=null;
    Statement stmt=null;
    try
    {
      Class.forName(g.jdbcDriver);
      conn=DriverManager.getConnection(g.jdbcURL, g.user, g.password);
      stmt=conn.createStatement();
      ResultSet rs =stmt.executeQuery(valuesQuery);
      if(rs.getMetaData().getColumnCount()==1)//check for 1 and only 1 column
      {
        int i=0;
        Vector v=new Vector();

        while(rs.next())
          v.addElement(new Double(rs.getDouble(1)));
      
        values=null;
        if(v.size()!=0)
        {
          values=new double[v.size()];
        
          for(i=0; i<v.size(); i++)
            values[i]=((Double)v.elementAt(i)).doubleValue();
        }
      }
      else
        throw new SQLException(decodeString(""));
    }
    finally
    {
      try
      {
        if(stmt!=null)
          stmt.close();
        if(conn!=null)
          conn.close();
      }
      catch(SQLException se)
      {};
    }
  }

  /**
   * Returns a new array. count is cut to the elements left after srcStart. Each row of the
   * two-dimensional form must hold at least four entries, and only those four are copied.
   */
  Object copyRange(Object values, int srcStart, int count)
  {
    if(values instanceof double[])
    {
      double[] vals=(double[])values;
      if(count>vals.length-srcStart)
        count=vals.length-srcStart;
      double[] newVals=new double[count];
      for(int i=0, j=srcStart; j<srcStart+count; i++, j++)
        newVals[i]=vals[j];
      return newVals;
    }
    else
    {
      double[][] vals=(double[][])values;
      if(count>vals.length-srcStart)
        count=vals.length-srcStart;
      double[][] newVals=new double[count][4];
      for(int i=0, j=srcStart; j<srcStart+count; i++, j++)
      {
        newVals[i][0]=vals[j][0];
        newVals[i][1]=vals[j][1];
        newVals[i][2]=vals[j][2];
        newVals[i][3]=vals[j][3];
      }
      return newVals;
    }
  }

  protected void finalize() throws Throwable
  {
    values=null;
    multipleValues=null;
    graph=null;
    graphics=null;
    highlightColor=null;
    valuesQuery=null;
    valueFormat=null;
    toolTipContent=null;
    shapes=null;
    super.finalize();
  }  

  static int switchFlag;
private static String decodeString( String s  )
{
	char[] x = s.toCharArray();

	int n = x.length;
	if ( n == 0 ) return s; // a blank constant decodes to a blank string
	int i = 0;
	// the first character is always decoded, so a single-character string is handled too
	do
	{
		int k = 0;
		// Each character's key depends on its position modulo five, so one character can map to
		// different results at different positions.
		switch ( i % 5 )
		{
			case 0:
				k = 56;
				break;
			case 1:
				k = 83;
				break;
			case 2:
				k = 7;
				break;
			case 3:
				k = 127;
				break;
			default:
				k = 78;
				break;
		}

		char temp = x[i];
		x[i] = (char)(temp^k);
		i++;
	}
	while ( i < n );
	return new String(x);
}

	
}
