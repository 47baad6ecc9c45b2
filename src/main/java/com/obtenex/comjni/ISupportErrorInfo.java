/*
 * Tells, for an interface id, whether the object supplies IErrorInfo when calls on that interface
 * fail.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface ISupportErrorInfo extends IUnknown
{
  public final static Guid IID = new Guid(
      0xDF0B3D60, (short)0x548F, (short)0x101B,
      new char[]{});

  public boolean interfaceSupportsErrorInfo(final Guid riid) throws
      ComJniException;
}
