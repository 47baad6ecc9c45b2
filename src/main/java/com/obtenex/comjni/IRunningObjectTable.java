/*
 * Table of running objects keyed by moniker: register adds an object and returns a registration
 * number, revoke removes it, and the rest look up, timestamp and enumerate entries.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IRunningObjectTable extends IUnknown
{
  public final static Guid IID = new Guid(
      0x00000010, (short)0x0000, (short)0x0000,
      new char[]{});

  /**
   * The registration number comes back in argpdwRegister[0] and is the key that revoke and
   * noteChangeTime take.
   */
  public void register(
      final int grfFlags, final IUnknown punkObject, final IMoniker pmkObjectName,
      final int[] argpdwRegister) throws
      ComJniException;

  public void revoke(final int dwRegister) throws
      ComJniException;

  public void isRunning(final IMoniker pmkObjectName) throws
      ComJniException;

  public void getObject(final IMoniker pmkObjectName, final IUnknown[] ppunkObject) throws
      ComJniException;

  public void noteChangeTime(final int dwRegister, final _FILETIME time) throws
      ComJniException;

  public void getTimeOfLastChange(
      final IMoniker pmkObjectName, final _FILETIME time) throws
      ComJniException;

  public void enumRunning(final IEnumMoniker[] ppenumMoniker) throws
      ComJniException;
}
