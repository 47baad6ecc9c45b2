/*
 * Entry point for events: findConnectionPoint looks up the IConnectionPoint for an event interface
 * id and enumConnectionPoints lists all of them, both returning through arrays.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IConnectionPointContainer extends IUnknown
{
  public final static Guid IID = new Guid(
      0xB196B284, (short)0xBAB4, (short)0x101A,
      new char[]{});

  public void enumConnectionPoints(final IEnumConnectionPoints[] connectionPoints) throws
      ComJniException;

  public void findConnectionPoint(
      final Guid[] connectionId, final IConnectionPoint[] connectionPoint) throws
      ComJniException;
}
