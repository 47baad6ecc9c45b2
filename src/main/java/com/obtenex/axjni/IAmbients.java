/*
 * Declares the ambient properties a container reports to the control it hosts, each as a setter
 * and getter pair that may fail with ComJniException. The interface extends IDispatch, so an
 * implementation can also be reached by dispatch id through invoke, invokeGet and invokePut. Two
 * properties, ShowGrabHandles and ShowHatching, have no setter and hand their value back through a
 * caller-supplied array instead of a return value.
 */
package com.obtenex.axjni;

public interface IAmbients extends com.obtenex.comjni.IDispatch {
	public void setAllowWindowlessActivation(final boolean value)
		throws com.obtenex.comjni.ComJniException
	;

	public boolean getAllowWindowlessActivation()
		throws com.obtenex.comjni.ComJniException
	;

	public void setBackColor(final int value)
		throws com.obtenex.comjni.ComJniException
	;

	public int getBackColor()
		throws com.obtenex.comjni.ComJniException
	;

	public void setForeColor(final int value)
		throws com.obtenex.comjni.ComJniException
	;

	public int getForeColor()
		throws com.obtenex.comjni.ComJniException
	;

	/**
	 * Takes a locale identifier as a plain int, the same form LCID.getLocalSystemDefault returns
	 * (0x0800 for the system default).
	 */
	public void setLocaleID(final int value)
		throws com.obtenex.comjni.ComJniException
	;

	public int getLocaleID()
		throws com.obtenex.comjni.ComJniException
	;

	public void setUserMode(final boolean value)
		throws com.obtenex.comjni.ComJniException
	;

	public boolean getUserMode()
		throws com.obtenex.comjni.ComJniException
	;

	public void setDisplayAsDefault(final boolean value)
		throws com.obtenex.comjni.ComJniException
	;

	public boolean getDisplayAsDefault()
		throws com.obtenex.comjni.ComJniException
	;

	/**
	 * Uses this library's dispatch-based Font rather than IFont, so callers read and change its
	 * name, size and style through the Font getters and setters.
	 */
	public void setFont(final com.obtenex.comjni.Font value)
		throws com.obtenex.comjni.ComJniException
	;

	public com.obtenex.comjni.Font getFont()
		throws com.obtenex.comjni.ComJniException
	;

	public void setMessageReflect(final boolean value)
		throws com.obtenex.comjni.ComJniException
	;

	public boolean getMessageReflect()
		throws com.obtenex.comjni.ComJniException
	;

	/**
	 * Read-only, like getShowHatching: the value is written into result[0], so the caller must
	 * pass an array of length one or more and read it back after the call.
	 */
	public void getShowGrabHandles(final boolean[] result)
		throws com.obtenex.comjni.ComJniException
	;

	public void getShowHatching(final boolean[] result)
		throws com.obtenex.comjni.ComJniException
	;

	public void setDocHostFlags(final int value)
		throws com.obtenex.comjni.ComJniException
	;

	public int getDocHostFlags()
		throws com.obtenex.comjni.ComJniException
	;

	public void setDocHostDoubleClickFlags(final int value)
		throws com.obtenex.comjni.ComJniException
	;

	public int getDocHostDoubleClickFlags()
		throws com.obtenex.comjni.ComJniException
	;

	public void setAllowContextMenu(final boolean value)
		throws com.obtenex.comjni.ComJniException
	;

	public boolean getAllowContextMenu()
		throws com.obtenex.comjni.ComJniException
	;

	public void setAllowShowUI(final boolean value)
		throws com.obtenex.comjni.ComJniException
	;

	public boolean getAllowShowUI()
		throws com.obtenex.comjni.ComJniException
	;

	public void setOptionKeyPath(final String value)
		throws com.obtenex.comjni.ComJniException
	;

	public String getOptionKeyPath()
		throws com.obtenex.comjni.ComJniException
	;
}
