/*
 * Declares a minimal IUnknown-based interface, identified by IID, with a single call method that
 * takes a long parameter and a flag named blocking.
 */
package com.obtenex.axjni.impl;

import com.obtenex.util.Guid;

public interface IRunnableCall extends com.obtenex.comjni.IUnknown {

	public static final Guid IID = new Guid(0x825AE0EF,(short)0xB6C1,(short)0x4DCB,new char[]{});

	public void call(final long param0, final boolean blocking1)
		throws com.obtenex.comjni.ComJniException
	;
}
