package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IFont extends IUnknown
{
	public static final Guid IID = new Guid(0xBEF6E002, (short) 0xA874, (short) 0x101A, new char[]{});

	public String getName() throws ComJniException;

	public void setName(String name) throws ComJniException;

	public long getSize() throws ComJniException;

	public void setSize(long size) throws ComJniException;

	public boolean getBold() throws ComJniException;

	public void setBold(boolean bold) throws ComJniException;

	public boolean getItalic() throws ComJniException;

	public void setItalic(boolean italic) throws ComJniException;

	public boolean getUnderline() throws ComJniException;

	public void setUnderline(boolean underline) throws ComJniException;

	public boolean getStrikethrough() throws ComJniException;

	public void setStrikethrough(boolean strikethrough) throws ComJniException;

	public short getWeight() throws ComJniException;

	public void setWeight(short weight) throws ComJniException;

	public short getCharset() throws ComJniException;

	public void setCharset(short charset) throws ComJniException;

	public int getHFont() throws ComJniException;

	public void clone_(IFont[] ppFont) throws ComJniException;

	public void isEqual(IFont pFontOther) throws ComJniException;

	public void setRatio(int ratioMult, int ratioDiv) throws ComJniException;

	public void addRefHfont(int hFont) throws ComJniException;

	public void releaseHfont(int hFont) throws ComJniException;
}
