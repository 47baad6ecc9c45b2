package com.obtenex.comjni;

import com.obtenex.util.Guid;

/**
 * Dispatch-based picture: its handle, palette, type, width and height can be read, and only the
 * palette can be set. Handles and sizes are plain ints.
 */
public interface Picture extends IDispatch
{
  public final static Guid IID = new Guid(
      0x7BF80981, (short)0xBF32, (short)0x101A,
      new char[]{});

  /**
   * DIID is built from the same arguments as IID.
   */
  public final static Guid DIID = new Guid(
      0x7BF80981, (short)0xBF32, (short)0x101A,
      new char[]{});

  public int getHandle() throws
      ComJniException;

  public int getHPal() throws
      ComJniException;

  public void setHPal(final int HPal) throws
      ComJniException;

  public short getType() throws
      ComJniException;

  public int getWidth() throws
      ComJniException;

  public int getHeight() throws
      ComJniException;
}
