package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IConnectionPoint extends IUnknown
{
	public static final Guid IID = new Guid(0xB196B286, (short) 0xBAB4, (short) 0x101A, new char[]{});

	public void getConnectionInterface(Guid[] connectionInterface) throws ComJniException;

	public void getConnectionPointContainer(IConnectionPointContainer[] connectionPointContainer) throws ComJniException;

	public void advise(IUnknown sink, int[] cookie) throws ComJniException;

	public void unadvise(int cookie) throws ComJniException;

	public void enumConnections(IEnumConnections[] priorCookie) throws ComJniException;
}
