/*
 * Declares the COM IStream calls on top of ISequentialStream, which seek, resize, copy, commit,
 * revert, lock regions and report status for a byte stream.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public  interface IStream extends ISequentialStream
{
  public final static Guid IID = new Guid(
      0x0000000c, (short) 0, (short) 0, new char[] {});

  /**
   * Returns the new position after moving dlibMove bytes relative to dwOrigin.
   */
  public  long seek(final long dlibMove, final  int dwOrigin) throws
      ComJniException;

  public  void setSize(final long libNewSize) throws
      ComJniException;

  /**
   * Copies cb bytes into pstm, and puts the counts read and written in pcbRead[0] and
   * pcbWritten[0].
   */
  public  void copyTo(
      final  IStream pstm,
      final  long cb,
      final  long[] pcbRead,
      final  long[] pcbWritten) throws
      ComJniException;

  public  void commit(final  int grfCommitFlags) throws
      ComJniException;

  public  void revert() throws
      ComJniException;

  public  void lockRegion(
      final  long libOffset,
      final  long cb,
      final  int dwLockType) throws
      ComJniException;

  public  void unlockRegion(
      final  long libOffset,
      final  long cb,
      final int dwLockType) throws
      ComJniException;

  /**
   * Fills the caller's STATSTG. dwStatFlag selects which details are included.
   */
  public  void stat(final  STATSTG pstatstg, final int dwStatFlag) throws
      ComJniException;

  public  IStream clone_() throws
      ComJniException;

}
