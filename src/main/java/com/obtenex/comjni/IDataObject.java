/*
 * Transfers data in formats described by FORMATETC: getData returns a STGMEDIUM, setData hands one
 * in, enumFormatEtc lists formats, and dAdvise registers an IAdviseSink for change notices until
 * dUnadvise ends it.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IDataObject extends IUnknown
{
  public final static Guid IID = new Guid(
      0x0000010E, (short)0x0000, (short)0x0000,
      new char[]{});

  public STGMEDIUM getData(final FORMATETC formatetcIn) throws
      ComJniException;

  public STGMEDIUM getDataHere(final FORMATETC formatetcIn) throws
      ComJniException;

  public void queryGetData(final FORMATETC formatetcIn) throws
      ComJniException;

  public void getCanonicalFormatEtc(
      final FORMATETC formatetcIn, final FORMATETC formatetcOut) throws
      ComJniException;

  /**
   * fRelease is an int flag; in OLE a nonzero value gives ownership of the storage medium to the
   * data object.
   */
  public void setData(
      final FORMATETC formatetcIn, final STGMEDIUM storageMedium,
      final int fRelease) throws
      ComJniException;

  public void enumFormatEtc(
      final int fDirection, final IEnumFORMATETC[] enumObjectArray) throws
      ComJniException;

  /**
   * The connection number comes back in connection[0] and is the value dUnadvise takes.
   */
  public void dAdvise(
      final FORMATETC formatetcIn, final int advFlags, final IAdviseSink adviseSink,
      final int[] connection) throws
      ComJniException;

  public void dUnadvise(final int connection) throws
      ComJniException;

  public void enumDAdvise(final IEnumSTATDATA[] enumAdvise) throws
      ComJniException;
}
