/*
 * Byte stream that reads into or writes from pv up to cb bytes; the count actually moved comes
 * back in the int array, and read can return fewer than cb at the stream end.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface ISequentialStream extends IUnknown
{
  public final static Guid IID = new Guid(
      0x0C733A30, (short)0x2A1C, (short)0x11CE,
      new char[]{});

  public void read(final byte[] pv, final int cb, final int[] pcbRead) throws
      ComJniException;

  public void write(final byte[] pv, final int cb, final int[] pcbWritten) throws
      ComJniException;
}
