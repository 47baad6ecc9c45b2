/*
 * Declares the dispatch interface, identified by IID, of a window message as handed to IInputMSG
 * handlers. The getters expose the message fields as longs and the shift state as a boolean.
 * getRetValue and setRetValue read and replace a Variant result, which the
 * eIReaction_Return_CustomRetval reaction in WinMsgListener describes as being returned as the
 * event result.
 */
package com.obtenex.axjni.impl;

import com.obtenex.util.Guid;

/** 
 *
 * <code>IWinMSG</code> represents a Windows message intercepted by the
 * input message processing.
 * <p>
 * <code>IWinMSG</code> instances are passed to the <code>IInputMSG</code> event.
 *
 * @see IInputMSG.
 *
 */
public interface IWinMSG extends com.obtenex.comjni.IDispatch {

	public static final Guid IID = new Guid(0x34149076,(short)0x8FB3,(short)0x40B8,new char[]{});

	/**
	 * Also declared on IWinSurface with the same long return type.
	 */
	public long getHwnd()
		throws com.obtenex.comjni.ComJniException ;

	public long getMessage()
		throws com.obtenex.comjni.ComJniException ;

	public long getWParam()
		throws com.obtenex.comjni.ComJniException ;

	public long getLParam()
		throws com.obtenex.comjni.ComJniException ;

	public long getTime()
		throws com.obtenex.comjni.ComJniException ;

	public long getX()
		throws com.obtenex.comjni.ComJniException ;

	public long getY()
		throws com.obtenex.comjni.ComJniException ;

	public boolean getShift()
		throws com.obtenex.comjni.ComJniException ;

	public com.obtenex.comjni.Variant getRetValue()
		throws com.obtenex.comjni.ComJniException ;

	/**
	 * Replaces the Variant that getRetValue reports.
	 */
	public void setRetValue(final com.obtenex.comjni.Variant newVar)
		throws com.obtenex.comjni.ComJniException ;
}
