package com.torrerio.jetchart;

/**
 * A serie drawn as a shape on each value, without lines.
 */
public class PointSerie extends GraphSerie
{
  /** Shape: square */
  public static final int SQUARE = 0;
  /** Shape: circle */
  public static final int CIRCLE = 1;
  /** Shape: triangle */
  public static final int TRIANGLE = 2;
  /** Shape: diamond */
  public static final int DIAMOND = 3;

  int shape = SQUARE;
  int size = 8;

  public PointSerie()
  {
    type = POINT;
    supportCoordinatesStatus = true;
  }

  public PointSerie(double[] values)
  {
    super(values);
    type = POINT;
    supportCoordinatesStatus = true;
  }

  public PointSerie(double[] values, String title)
  {
    super(values, title);
    type = POINT;
    supportCoordinatesStatus = true;
  }

  public void setShape(int shape)
  {
    this.shape = (shape < SQUARE || shape > DIAMOND) ? SQUARE : shape;
  }

  void draw()
  {
    int half = size / 2;
    for (int counter = 0; counter < xPoints.length; counter++)
    {
      if (isHiddenPoint(counter))
      {
        continue;
      }
      int x = xPoints[counter] + coordOffset;
      int y = yPoints[counter] - coordOffset;
      graphics.setColor(color);
      switch (shape)
      {
        case CIRCLE:
          graphics.fillOval(x - half, y - half, size, size);
          break;
        case TRIANGLE:
          graphics.fillPolygon(new int[] {x - half, x, x + half}, new int[] {y + half, y - half, y + half}, 3);
          break;
        case DIAMOND:
          graphics.fillPolygon(new int[] {x - half, x, x + half, x}, new int[] {y, y - half, y, y + half}, 4);
          break;
        default:
          graphics.fillRect(x - half, y - half, size, size);
      }
      drawHighlight(counter, x - 2, y - 2);
    }
  }
}
