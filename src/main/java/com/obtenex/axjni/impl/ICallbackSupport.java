/*
 * Declares the event interface, identified by DIID, that OleDoc advises its listeners on, with
 * menu notifications passing two long handles and activation passing a boolean.
 */
package com.obtenex.axjni.impl;

import com.obtenex.util.Guid;

public interface ICallbackSupport {

	public static final Guid DIID = new Guid(0x821F5C0E,(short)0x246F,(short)0x45BA,new char[]{});

	public void onSetMenu(final long oleMenu0, final long comMenu1)
	;

	public void onActivate(final boolean active0)
	;
	
}
