package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IEnumMoniker extends IUnknown
{
	public static final Guid IID = new Guid(0x00000102, (short) 0x0000, (short) 0x0000, new char[]{});

	public void next(int celt, IMoniker[] iCP, int[] pceltFetched) throws ComJniException;

	public void skip(int celt) throws ComJniException;

	public void reset() throws ComJniException;

	public void clone_(IEnumMoniker[] iCPs) throws ComJniException;
}
