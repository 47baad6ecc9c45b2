/*
 * Handles an asynchronous call: completeCall reports its HRESULT, getCallContext fetches an
 * interface for an IID, and getState reads state flags into the int array.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IAsyncManager extends IUnknown
{
  public final static Guid IID = new Guid(
      0x0000002A, (short)0x0000, (short)0x0000,
      new char[]{});

  public void completeCall(final int hr) throws
      ComJniException;

  public void getCallContext(final Guid[] piid, final NativeMemory ppInterface) throws
      ComJniException;

  public void getState(final int[] pulStateFlags) throws
      ComJniException;
}
