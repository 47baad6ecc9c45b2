package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IAsyncManager extends IUnknown
{
	public static final Guid IID = new Guid(0x0000002A, (short) 0x0000, (short) 0x0000, new char[]{});

	public void completeCall(int hr) throws ComJniException;

	public void getCallContext(Guid[] piid, NativeMemory ppInterface) throws ComJniException;

	public void getState(int[] pulStateFlags) throws ComJniException;
}
