package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IConnectionPointContainer extends IUnknown
{
	public static final Guid IID = new Guid(0xB196B284, (short) 0xBAB4, (short) 0x101A, new char[]{});

	public void enumConnectionPoints(IEnumConnectionPoints[] connectionPoints) throws ComJniException;

	public void findConnectionPoint(Guid[] connectionId, IConnectionPoint[] connectionPoint) throws ComJniException;
}
