package com.torrerio.svg;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Encodes an image as PNG into a stream, through the JDK's ImageIO PNG writer.
 */
class PNGEncoder
{
  private Image image;
  private int compressionLevel;
  private ByteArrayOutputStream out;
  private boolean encodeAlpha;

  /**
   * @param compressionLevel 0 (none) to 9 (best)
   */
  PNGEncoder(Image image, int compressionLevel, ByteArrayOutputStream out)
  {
    this.image = image;
    this.compressionLevel = Math.max(0, Math.min(9, compressionLevel));
    this.out = out;
  }

  void setEncodeAlpha(boolean encodeAlpha)
  {
    this.encodeAlpha = encodeAlpha;
  }

  /**
   * Writes the image to the stream.
   * @return the PNG bytes
   */
  byte[] encode() throws IOException
  {
    int width = image.getWidth(null);
    int height = image.getHeight(null);
    if (width <= 0 || height <= 0)
    {
      throw new IOException("The image is not loaded");
    }
    BufferedImage img = new BufferedImage(width, height, encodeAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.drawImage(image, 0, 0, null);
    g.dispose();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    Iterator writers = ImageIO.getImageWritersByFormatName("png");
    ImageWriter writer = (ImageWriter)writers.next();
    ImageWriteParam param = writer.getDefaultWriteParam();
    if (param.canWriteCompressed())
    {
      param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      param.setCompressionQuality(1f - compressionLevel / 9f);
    }
    ImageOutputStream ios = ImageIO.createImageOutputStream(png);
    try
    {
      writer.setOutput(ios);
      writer.write(null, new IIOImage(img, null, null), param);
    }
    finally
    {
      ios.close();
      writer.dispose();
    }
    byte[] bytes = png.toByteArray();
    out.write(bytes);
    return bytes;
  }
}
