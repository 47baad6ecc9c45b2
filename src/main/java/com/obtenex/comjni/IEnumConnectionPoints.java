package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IEnumConnectionPoints extends IUnknown
{
	public static final Guid IID = new Guid(0xB196B285, (short) 0xBAB4, (short) 0x101A, new char[]{});

	public void remoteNext(int celt, IConnectionPoint[] iCP, int[] pceltFetched) throws ComJniException;

	public void skip(int celt) throws ComJniException;

	public void reset() throws ComJniException;

	public void clone_(IEnumConnectionPoints[] iCPs) throws ComJniException;
}
