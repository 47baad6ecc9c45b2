/*
 * One callback, event, takes an IWinMSG and an int array, returns an int, and throws no checked
 * exception.
 */
package com.obtenex.axjni.impl;

import com.obtenex.util.Guid;

public interface IInputMSG {

	public static final Guid DIID = new Guid(0x5E755186,(short)0xD136,(short)0x4179,new char[]{});

	public int event(final IWinMSG pMSG, final int[] zreserved)
	;

}
