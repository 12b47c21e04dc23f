package com.torrerio.jetchart;

import java.util.EventListener;

/**
 * Listener notified when a serie (or its legend entry) is clicked or released.
 */
public interface SerieListener extends EventListener
{
  void serieClicked(SerieEvent se);

  void serieReleased(SerieEvent se);
}
