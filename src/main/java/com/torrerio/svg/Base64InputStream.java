package com.torrerio.svg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

/**
 * Reads the bytes of another stream Base64 encoded (or, with encode false, decoded),
 * through the JDK's <CODE>java.util.Base64</CODE>.
 */
class Base64InputStream extends InputStream
{
  private InputStream in;

  Base64InputStream(ByteArrayInputStream source, boolean encode) throws IOException
  {
    byte[] bytes = source.readAllBytes();
    in = new ByteArrayInputStream(encode ? Base64.getEncoder().encode(bytes) : Base64.getMimeDecoder().decode(bytes));
  }

  public int read() throws IOException
  {
    return in.read();
  }

  public int read(byte[] buffer, int offset, int length) throws IOException
  {
    return in.read(buffer, offset, length);
  }

  public void close() throws IOException
  {
    in.close();
  }
}
