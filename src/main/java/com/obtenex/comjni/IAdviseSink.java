/*
 * Receives notifications from an object it was registered with, for example through
 * IDataObject.dAdvise: data change, view change, rename, save and close.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IAdviseSink extends IUnknown
{
  public final static Guid IID = new Guid(
      0x0000010F, (short)0x0000, (short)0x0000,
      new char[]{});

  /**
   * The leading IAsyncManager array is an extra parameter shared by the first four callbacks;
   * onClose takes none.
   */
  public void onDataChange(
      final IAsyncManager[] ppAsyncMgr, final FORMATETC pFormatetc,
      final NativeMemory ppvStg) throws
      ComJniException;

  public void onViewChange(
      final IAsyncManager[] ppAsyncMgr, final int dwAspect, final int lindex) throws
      ComJniException;

  public void onRename(final IAsyncManager[] ppAsyncMgr, final IMoniker pmk) throws
      ComJniException;

  public void onSave(final IAsyncManager[] ppAsyncMgr) throws
      ComJniException;

  public void onClose() throws
      ComJniException;
}
