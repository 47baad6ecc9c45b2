/*
 * Provides an empty FontEvents implementation in which fontChanged ignores every notification.
 */
package com.obtenex.comjni;

public class FontEventsAdapter implements FontEvents
{
  public FontEventsAdapter()
  {
  }


  public void fontChanged(String name)
  {
  }
}
