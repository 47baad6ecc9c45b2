/*
 * Font object with the same properties as Font plus handle access: getHFont returns a GDI font
 * handle held in an int, addRefHfont and releaseHfont keep such a handle alive, clone_ copies into
 * ppFont[0], isEqual compares and setRatio sets a scaling ratio.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IFont extends IUnknown
{
  public final static Guid IID = new Guid(
      0xBEF6E002, (short)0xA874, (short)0x101A,
      new char[]{});

  public String getName() throws
      ComJniException;

  public void setName(final String name) throws
      ComJniException;

  public long getSize() throws
      ComJniException;

  public void setSize(final long size) throws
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

  public void setCharset(final short charset) throws
      ComJniException;

  public int getHFont() throws
      ComJniException;

  public void clone_(final IFont[] ppFont) throws
      ComJniException;

  public void isEqual(final IFont pFontOther) throws
      ComJniException;

  public void setRatio(final int ratioMult, final int ratioDiv) throws
      ComJniException;

  /**
   * Each addRefHfont on a handle should be matched by one releaseHfont on the same handle.
   */
  public void addRefHfont(final int hFont) throws
      ComJniException;

  public void releaseHfont(final int hFont) throws
      ComJniException;
}
