/*
 * Saves and loads an object through an IStream: isDirty tells whether it changed since the last
 * save, and getSizeMax bounds the bytes save will write.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IPersistStream extends IPersist
{
  public final static Guid IID = new Guid(
      0x00000109, (short)0x0000, (short)0x0000,
      new char[]{});

  public void isDirty() throws
      ComJniException;

  public void load(final IStream stream) throws
      ComJniException;

  public void save(final IStream stream, final int clearDirty) throws
      ComJniException;

  public long getSizeMax() throws
      ComJniException;
}
