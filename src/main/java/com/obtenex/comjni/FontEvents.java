/*
 * Event interface identified by a DIID rather than an IID and extending nothing; implementers sit
 * on the receiving side and get one callback, fontChanged.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface FontEvents
{
  public final static Guid DIID = new Guid(
      0x4EF6100A, (short)0xAF88, (short)0x11D0,
      new char[]{});

  /**
   * Fired when a property of the font changes; name is the property's name and may be null.
   */
  public void fontChanged(final String name);
}
