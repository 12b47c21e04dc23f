package com.torrerio.jetchart;

/**
 * Unchecked exception thrown when a chart is given settings or data it cannot use.
 */
public class GraphException extends RuntimeException
{
  public GraphException(String message)
  {
    super(message);
  }
}
