/*
 * Walks a container's connection points: remoteNext fills up to celt entries and reports the
 * number fetched, skip and reset move the position, and clone_ gives a second enumerator.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IEnumConnectionPoints extends IUnknown
{
  public final static Guid IID = new Guid(
      0xB196B285, (short)0xBAB4, (short)0x101A,
      new char[]{});

  public void remoteNext(
      final int celt, final IConnectionPoint[] iCP, final int[] pceltFetched) throws
      ComJniException;

  public void skip(final int celt) throws
      ComJniException;

  public void reset() throws
      ComJniException;

  public void clone_(final IEnumConnectionPoints[] iCPs) throws
      ComJniException;
}
