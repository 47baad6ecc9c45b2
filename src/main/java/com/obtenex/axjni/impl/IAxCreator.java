/*
 * Declares the dispatch interface, identified by IID, that AxCreator implements and that its
 * constructors request from coCreateInstance. Its factory methods return hosted objects: createDoc
 * returns an IOleDoc, createAxCtl an IAxCtlServer, and the two hostNew variants an IUnknown.
 * activateActCtx returns a long, and deactivateActCtx takes a long argument named cookie.
 */
package com.obtenex.axjni.impl;

import com.obtenex.util.Guid;

public interface IAxCreator extends com.obtenex.comjni.IDispatch {

	public static final Guid IID = new Guid(0x8CCF292B,(short)0x4786,(short)0x4273,new char[]{});

	public void setTimeOut(final int timeoutMillisec0)
		throws com.obtenex.comjni.ComJniException
		;

	public int getTimeOut()
		throws com.obtenex.comjni.ComJniException
		;

	public com.obtenex.comjni.IUnknown hostNew(final String clsid0, final int[] hwnd1)
		throws com.obtenex.comjni.ComJniException
	;

	/**
	 * Differs from hostNew only in taking the class id as a Guid array instead of a String.
	 */
	public com.obtenex.comjni.IUnknown hostNewCLSID(final com.obtenex.util.Guid[] clsid0, final int[] hwnd1)
		throws com.obtenex.comjni.ComJniException
	;

	/**
	 * The parent window handle is a long, and the position and size are ints.
	 */
	public com.obtenex.axjni.impl.IOleDoc createDoc(final long hWndParent0, final int x1, final int y2, final int width3, final int height4)
		throws com.obtenex.comjni.ComJniException
	;

	public com.obtenex.axjni.impl.IAxCtlServer createAxCtl()
		throws com.obtenex.comjni.ComJniException
	;

	public void finishHost(final int hwnd0)
		throws com.obtenex.comjni.ComJniException
	;

	public void startNativeThread()
		throws com.obtenex.comjni.ComJniException
		;

	public long activateActCtx()
		throws com.obtenex.comjni.ComJniException
		;

	public void deactivateActCtx(final long cookie0)
		throws com.obtenex.comjni.ComJniException
	;
}
