/*
 * Declares an IUnknown-based interface, identified by IID, for marking integer-indexed items as
 * selected or not and querying that state. IAxCtlServer declares the same two methods with
 * identical signatures.
 */
package com.obtenex.axjni.impl;

public interface ISelectorInt extends com.obtenex.comjni.IUnknown {

	public static final com.obtenex.util.Guid IID = new com.obtenex.util.Guid(0x6489141D,(short)0x92E2,(short)0x43C6,new char[]{});

	public void select(final int index0, final boolean selected1)
		throws com.obtenex.comjni.ComJniException;

	public boolean isSelected(final int index0)
		throws com.obtenex.comjni.ComJniException ;
}
