/*
 * Reads a type library: how many types it holds, each type's ITypeInfo and kind by index or by
 * Guid, its documentation, and its TLibAttr, which is freed through releaseTLibAttr.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface ITypeLib extends IUnknown
{
  public final static Guid IID = new Guid(
      0x00020402, (short)0x0000, (short)0x0000,
      new char[]{});

  public int getTypeInfoCount() throws
      ComJniException;

  /**
   * Indices run from 0 to getTypeInfoCount() minus one.
   */
  public ITypeInfo getTypeInfo(final int index) throws
      ComJniException;

  public ITypeInfo getTypeInfoOfGuid(final Guid guid) throws
      ComJniException;

  public Documentation getDocumentation() throws
      ComJniException;

  public Documentation getDocumentation(final int index) throws
      ComJniException;

  public int getTypeInfoType(final int index) throws
      ComJniException;

  public TLibAttr getLibAttr() throws
      ComJniException;

  public void releaseTLibAttr(final long ptr);
}
