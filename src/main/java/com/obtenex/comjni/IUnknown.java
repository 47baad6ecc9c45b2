/*
 * Is the base interface for each wrapped COM interface here, covering release, QueryInterface, raw
 * vtable calls by slot index, and access to the native interface pointer.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IUnknown
{
  public static Guid IID = new Guid((int) 0, (short) 0, (short) 0, new char[] {});

  public int release();

  public void vtblCall(int vtblPos, Variant[] vars, Guid IID_to_CheckFor) throws ComJniException;

  public void vtblCallL(int vtblPos, Variant[] vars) throws ComJniException;

  public void vtblCallL(int vtblPos, Variant[] vars, Guid IID_to_CheckFor) throws ComJniException;

  public long QueryInterface(final Guid guid) throws
      ComJniException;

  public long detachPtr();

  /**
   * Unlike getPtr, this returns a pointer the caller must balance with its own release, as
   * FuncDesc does.
   */
  public long getAddRefPtr();

  public long getPtr();

  public boolean isValid();

}
