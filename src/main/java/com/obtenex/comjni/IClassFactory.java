/*
 * CreateInstance returns the new object as a raw long pointer for the requested interface;
 * LockServer(true) and LockServer(false) calls are meant to be paired.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IClassFactory extends IUnknown
{
  public final static Guid IID = new Guid(
      0x00000001, (short)0x0000, (short)0x0000,
      new char[]{});

  public long CreateInstance(final Guid interfaceId) throws
      ComJniException;

  public void LockServer(final boolean lock) throws
      ComJniException;
}
