/*
 * Holds one int time-out, read by getTimeOut and changed by setTimeOut; either call may throw
 * ComJniException.
 */
package com.obtenex.axjni;

import com.obtenex.comjni.ComJniException;

/**
 * The apartment that creates and runs ActiveX controls: an AxCreator or an STAThread.
 */
public interface IAxCreator {
	public int getTimeOut()
		throws ComJniException
	;

	public void setTimeOut(final int timeOut)
		throws ComJniException
	;
}
