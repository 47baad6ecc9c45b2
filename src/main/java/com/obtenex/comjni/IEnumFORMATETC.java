/*
 * Walks data formats: next fills rgelt and puts the fetched count in pceltFetched[0], skip and
 * reset move the position, and clone_ returns a copy in ppEnum[0].
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IEnumFORMATETC extends IUnknown
{
  public final static Guid IID = new Guid(
      0x00000103, (short)0x0000, (short)0x0000,
      new char[]{});

  public void next(final int celt, final FORMATETC rgelt, final int[] pceltFetched) throws
      ComJniException;

  public void skip(final int celt) throws
      ComJniException;

  public void reset() throws
      ComJniException;

  public void clone_(final IEnumFORMATETC[] ppEnum) throws
      ComJniException;
}
