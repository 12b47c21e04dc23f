package com.torrerio.svg;

import java.awt.image.ColorModel;
import java.awt.image.ImageFilter;

/**
 * Image filter that mirrors an image: horizontally (1) or vertically (2).
 */
class FlipImageFilter extends ImageFilter
{
  static final int HORIZONTAL = 1;
  static final int VERTICAL = 2;

  private int direction;
  private int width;
  private int height;
  private int[] pixels;

  FlipImageFilter(int direction)
  {
    this.direction = direction;
  }

  public void setDimensions(int width, int height)
  {
    this.width = width;
    this.height = height;
    pixels = new int[width * height];
    super.setDimensions(width, height);
  }

  public void setHints(int hints)
  {
    // the pixels are sent again at once, whole
    super.setHints(TOPDOWNLEFTRIGHT | COMPLETESCANLINES | SINGLEPASS | SINGLEFRAME);
  }

  public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] data, int offset, int scansize)
  {
    for (int row = 0; row < h; row++)
    {
      for (int col = 0; col < w; col++)
      {
        pixels[(y + row) * width + x + col] = model.getRGB(data[offset + row * scansize + col] & 0xff);
      }
    }
  }

  public void setPixels(int x, int y, int w, int h, ColorModel model, int[] data, int offset, int scansize)
  {
    for (int row = 0; row < h; row++)
    {
      for (int col = 0; col < w; col++)
      {
        pixels[(y + row) * width + x + col] = model.getRGB(data[offset + row * scansize + col]);
      }
    }
  }

  public void imageComplete(int status)
  {
    if (status != IMAGEERROR && status != IMAGEABORTED && pixels != null)
    {
      int[] flipped = new int[pixels.length];
      for (int row = 0; row < height; row++)
      {
        for (int col = 0; col < width; col++)
        {
          int fromRow = (direction == VERTICAL) ? height - 1 - row : row;
          int fromCol = (direction == HORIZONTAL) ? width - 1 - col : col;
          flipped[row * width + col] = pixels[fromRow * width + fromCol];
        }
      }
      consumer.setPixels(0, 0, width, height, ColorModel.getRGBdefault(), flipped, 0, width);
    }
    super.imageComplete(status);
  }
}
