/*
 * Declares the dispatch interface, identified by IID, of a hosted control server. It extends
 * IWinSurface, so the window placement, visibility and focus calls apply to it as well. create and
 * createEx differ only in createEx's extra license string; both take a parent handle and a parent
 * window procedure as longs and a class id as a String. getControl returns the hosted control as
 * an IUnknown.
 */
package com.obtenex.axjni.impl;

import com.obtenex.comjni.ComJniException;
import com.obtenex.util.Guid;

public interface IAxCtlServer extends com.obtenex.axjni.impl.IWinSurface {

	public static final Guid IID = new Guid(0xCDE78F3B,(short)0x3436,(short)0x4D30,new char[]{});

	public com.obtenex.comjni.IDispatch getAmbients()
		throws com.obtenex.comjni.ComJniException
		;

	public void create(final long hParent0, final java.lang.String clsid1, final long parentWndProc2)
		throws com.obtenex.comjni.ComJniException
	;

	/**
	 * Same select/isSelected pair, with the same signatures, as ISelectorInt.
	 */
	public void select(final int index0, final boolean selected1)
		throws com.obtenex.comjni.ComJniException
	;

	public boolean isSelected(final int index0)
		throws com.obtenex.comjni.ComJniException
	;

	public void doVerb(final int iVerb0)
		throws com.obtenex.comjni.ComJniException
	;

	public com.obtenex.comjni.IUnknown getControl()
		throws com.obtenex.comjni.ComJniException
		;

	public void createEx(final long hParent0, final java.lang.String clsid1, final java.lang.String license2, final long parentWndProc3)
		throws com.obtenex.comjni.ComJniException
	;
	
	/**
	 * Also declared in IOleDoc; it returns a raw native value as a long.
	 */
	public long getUnmarshalledRawContainer() 
	throws ComJniException;

}
