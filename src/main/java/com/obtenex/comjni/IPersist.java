/*
 * Reports an object's class id through pClassID[0]; it is the base of IPersistStream and so of
 * IMoniker.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IPersist extends IUnknown
{
  public final static Guid IID = new Guid(
      0x0000010C, (short)0x0000, (short)0x0000,
      new char[]{});

  public void getClassID(final Guid [] pClassID) throws
      ComJniException;
}
