package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

/**
 * The tooltip of a chart: the notes shown beside the data points the mouse rests on.
 */
public class ToolTip extends Note
{
  /** Pointer type: none */
  public static final int NO_POINTER = 0;
  /** Pointer type: a line from the note to the point */
  public static final int LINE_POINTER = 1;

  GenericGraph graph;
  boolean isEnabled = true;
  boolean isTimerEnabled = true;
  boolean isMultipleEnabled;
  boolean isMatchingBorderEnabled;
  /** 0: values only, 1: label and values, 2: label only */
  int type;
  int delay = 500;
  String label;
  int pointerType = NO_POINTER;
  Color pointerColor = Color.black;
  int gap = 10;
  /** The tooltips currently shown, one per serie at most */
  Note[] notes = new Note[20];
  private int[] pointX = new int[20];
  private int[] pointY = new int[20];

  public ToolTip(GenericGraph graph)
  {
    super(null, 0, 0);
    this.graph = graph;
    background = new Color(255, 255, 225);
  }

  public void setEnabled(boolean isEnabled)
  {
    this.isEnabled = isEnabled;
  }

  public void setType(int type)
  {
    this.type = (type < 0 || type > 2) ? 0 : type;
  }

  public void setDelay(int delay)
  {
    this.delay = (delay < 0) ? 0 : delay;
  }

  public void setTimerEnabled(boolean isTimerEnabled)
  {
    this.isTimerEnabled = isTimerEnabled;
  }

  public void setMultipleEnabled(boolean isMultipleEnabled)
  {
    this.isMultipleEnabled = isMultipleEnabled;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public void setPointerType(int pointerType)
  {
    this.pointerType = pointerType;
  }

  public void setPointerColor(Color pointerColor)
  {
    this.pointerColor = pointerColor;
  }

  public void setGap(int gap)
  {
    this.gap = gap;
  }

  public void setMatchingBorderEnabled(boolean isMatchingBorderEnabled)
  {
    this.isMatchingBorderEnabled = isMatchingBorderEnabled;
  }

  int countToolTips()
  {
    int count = 0;
    for (int counter = 0; counter < notes.length; counter++)
    {
      if (notes[counter] != null)
      {
        count++;
      }
    }
    return count;
  }

  /**
   * Adds a tooltip showing <CODE>toolTipText</CODE> for the point (px, py); the
   * border takes the serie color when matching borders are enabled.
   */
  void addToolTipText(String[] toolTipText, int px, int py, Color serieColor)
  {
    if (toolTipText == null)
    {
      return;
    }
    int index = 0;
    if (isMultipleEnabled)
    {
      while (index < notes.length - 1 && notes[index] != null)
      {
        index++;
      }
    }
    Note note = new Note(toolTipText, px + gap, py - gap);
    note.font = font;
    note.foreground = foreground;
    note.background = background;
    note.isOpaque = isOpaque;
    note.isBorderEnabled = isBorderEnabled;
    note.borderColor = (isMatchingBorderEnabled && serieColor != null) ? serieColor : borderColor;
    note.isShadowEnabled = isShadowEnabled;
    note.shadowColor = shadowColor;
    // keeps the note inside the chart
    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
    note.calculateBounds(fm);
    if (note.x + note.bounds.width > graph.getSize().width)
    {
      note.x = px - gap - note.bounds.width;
    }
    if (note.y < 0)
    {
      note.y = py + gap;
    }
    notes[index] = note;
    pointX[index] = px;
    pointY[index] = py;
  }

  void paint(Graphics g)
  {
    if (!isEnabled)
    {
      return;
    }
    for (int counter = 0; counter < notes.length; counter++)
    {
      Note note = notes[counter];
      if (note != null)
      {
        if (pointerType != NO_POINTER)
        {
          g.setColor(pointerColor);
          g.drawLine(pointX[counter], pointY[counter], note.x, note.y);
        }
        note.paint(g);
      }
    }
  }
}
