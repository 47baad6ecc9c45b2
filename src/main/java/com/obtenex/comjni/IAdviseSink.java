package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IAdviseSink extends IUnknown
{
	public static final Guid IID = new Guid(0x0000010F, (short) 0x0000, (short) 0x0000, new char[]{});

	public void onDataChange(IAsyncManager[] ppAsyncMgr, FORMATETC pFormatetc, NativeMemory ppvStg) throws ComJniException;

	public void onViewChange(IAsyncManager[] ppAsyncMgr, int dwAspect, int lindex) throws ComJniException;

	public void onRename(IAsyncManager[] ppAsyncMgr, IMoniker pmk) throws ComJniException;

	public void onSave(IAsyncManager[] ppAsyncMgr) throws ComJniException;

	public void onClose() throws ComJniException;
}
