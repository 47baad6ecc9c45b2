/*
 * Dispatch-based font whose properties come as getter and setter pairs for name, size, bold,
 * italic, underline, strikethrough, weight and charset, each able to throw ComJniException. Unlike
 * IFont it extends IDispatch and has no handle, clone, compare or ratio calls.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface Font extends IDispatch
{
  public final static Guid IID = new Guid(
      0xBEF6E003, (short)0xA874, (short)0x101A,
      new char[]{});

  public String getName() throws
      ComJniException;

  public void setName(final String name) throws
      ComJniException;

  /**
   * Size travels as a 64-bit long, wider than the int used for most values in these interfaces.
   */
  public long getSize() throws
      ComJniException;

  public void setSize(final long pointSize) throws
      ComJniException;

  public boolean getBold() throws
      ComJniException;

  public void setBold(final boolean bold) throws
      ComJniException;

  public boolean getItalic() throws
      ComJniException;

  public void setItalic(final boolean italic) throws
      ComJniException;

  public boolean getUnderline() throws
      ComJniException;

  public void setUnderline(final boolean underline) throws
      ComJniException;

  public boolean getStrikethrough() throws
      ComJniException;

  public void setStrikethrough(final boolean strikethrough) throws
      ComJniException;

  public short getWeight() throws
      ComJniException;

  public void setWeight(final short weight) throws
      ComJniException;

  public short getCharset() throws
      ComJniException;

  public void setCharset(final short cs) throws
      ComJniException;
}
