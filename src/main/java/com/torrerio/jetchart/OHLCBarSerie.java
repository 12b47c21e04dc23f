package com.torrerio.jetchart;

/**
 * An OHLC serie drawn as bars: a line from the low to the high value, a dash on
 * the left at the open value (not for BAR_HLC) and a dash on the right at the close value.
 */
public class OHLCBarSerie extends OHLCStickSerie
{
  int dashSize = 4;
  int dashThickness = 1;

  public OHLCBarSerie(double[][] values, String title)
  {
    super(values, title);
    type = BAR_OHLC;
  }

  public void setDashSize(Integer dashSize)
  {
    this.dashSize = (dashSize == null || dashSize.intValue() < 1) ? 4 : dashSize.intValue();
  }

  public void setDashThickness(Integer dashThickness)
  {
    this.dashThickness = (dashThickness == null || dashThickness.intValue() < 1) ? 1 : dashThickness.intValue();
  }

  void draw()
  {
    for (int counter = 0; counter < valueCoordinates.length; counter++)
    {
      if (isHiddenPoint(counter))
      {
        continue;
      }
      int labelCoord = (!graph.isHorizontalGraphEnabled) ? xPoints[counter] : yPoints[counter];
      int[] v = valueCoordinates[counter];
      graphics.setColor(getStickColor(counter));
      drawValueLine(labelCoord, v[HIGH], v[LOW], Math.max(1, width / 4));
      // the open dash is on the left (vertical chart) or below (horizontal chart)
      int side = (!graph.isHorizontalGraphEnabled) ? -1 : 1;
      if (type != BAR_HLC)
      {
        drawLabelLine(labelCoord, v[OPEN], side * dashSize, 0, dashThickness);
      }
      drawLabelLine(labelCoord, v[CLOSE], 0, -side * dashSize, dashThickness);
    }
  }
}
