/*
 * No-op IInputMSG implementation whose event returns 0 and leaves the reserved array untouched.
 */
package com.obtenex.axjni.impl;

public class IInputMSGAdapter implements com.obtenex.axjni.impl.IInputMSG {

	public int event(final com.obtenex.axjni.impl.IWinMSG pMSG0, int[] zreserved10)
	{
		return 0;
	}

}
