package com.torrerio.jetchart;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Draws a chart off-screen, at the chart's size, and writes it as an image file.
 */
public class ChartEncoder
{
  GenericGraph graph;

  public ChartEncoder(GenericGraph graph)
  {
    this.graph = graph;
  }

  /**
   * Draws the whole chart into an RGB image (JPEG has no alpha channel).
   */
  BufferedImage drawImage()
  {
    int width = Math.max(1, graph.getSize().width);
    int height = Math.max(1, graph.getSize().height);
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    graph.firstPaint = true;
    graph.paint(g);
    g.dispose();
    return image;
  }

  /**
   * Writes the chart as a JPEG file.
   * @param quality 0 (smallest file) to 100 (best image)
   */
  public void jpegEncode(File file, int quality) throws IOException
  {
    BufferedImage image = drawImage();
    Iterator writers = ImageIO.getImageWritersByFormatName("jpeg");
    if (!writers.hasNext())
    {
      throw new IOException("No JPEG writer available");
    }
    ImageWriter writer = (ImageWriter)writers.next();
    ImageWriteParam param = writer.getDefaultWriteParam();
    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
    ImageOutputStream out = ImageIO.createImageOutputStream(file);
    if (out == null)
    {
      throw new IOException("Cannot write " + file);
    }
    try
    {
      writer.setOutput(out);
      writer.write(null, new IIOImage(image, null, null), param);
    }
    finally
    {
      out.close();
      writer.dispose();
    }
  }
}
