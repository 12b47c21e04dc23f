package com.torrerio.jetchart;

import java.awt.Image;
import java.awt.MediaTracker;

/**
 * A line serie that shows an image on each value instead of a mark.
 */
public class ImageSerie extends LineSerie
{
  public ImageSerie()
  {
    this(null);
  }

  public ImageSerie(double[] values)
  {
    super(values);
    type = IMAGE;
    images = new Image[0];
  }

  public void setImages(Image[] images)
  {
    this.images = (images == null) ? new Image[0] : images;
    if (graph != null)
    {
      graph.firstPaint = true;
    }
  }

  /**
   * Waits until the images are loaded, so that their sizes are known.
   */
  void loadImages()
  {
    MediaTracker mt = new MediaTracker(graph);
    for (int counter = 0; counter < images.length; counter++)
    {
      if (images[counter] != null)
      {
        mt.addImage(images[counter], counter);
      }
    }
    try
    {
      mt.waitForAll();
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
  }

  void drawMarks()
  {
    for (int counter = 0; counter < xPoints.length; counter++)
    {
      if (isHiddenPoint(counter))
      {
        continue;
      }
      Image img = (images.length == 0) ? null : images[counter % images.length];
      if (img != null && img.getWidth(null) > 0)
      {
        graphics.drawImage(img, xPoints[counter] + coordOffset - img.getWidth(null) / 2,
          yPoints[counter] - coordOffset - img.getHeight(null) / 2, null);
      }
      else
      {
        drawMarker(counter, xPoints[counter] - 2 + coordOffset, yPoints[counter] - 2 - coordOffset);
      }
    }
  }
}
