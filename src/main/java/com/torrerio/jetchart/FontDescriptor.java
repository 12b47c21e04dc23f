package com.torrerio.jetchart;

import java.awt.Font;

/**
 * Describes a font with SVG attribute values: family, style, size and weight.
 */
class FontDescriptor
{
  static String[] describe(Font font)
  {
    String[] attributes = new String[4];
    attributes[0] = font.getFamily();
    attributes[1] = font.isItalic() ? "italic" : "normal";
    attributes[2] = Integer.toString(font.getSize());
    attributes[3] = font.isBold() ? "bold" : "normal";
    return attributes;
  }
}
