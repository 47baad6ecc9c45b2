package com.obtenex.axjni;

import com.obtenex.axjni.impl.IWinSurface;

import java.awt.Component;
import java.io.PrintStream;

/**
WinSurfaceWrap.
*/

interface IWinSurfaceWrap
{
	/**
	 * activate runs on non-native focus gains, and deactivate on focus loss.
	 */
	void activate();

	void deactivate();

	//engine

	/**
	Window space initialisation.<br>
	*/
	boolean init();
	
	/**
	Window space destruction.<br>
	*/
	void done();

	/**
	 * ActiveX calls this after every location, size and bounds change.
	 */
	void resizeSurface();

	void onPaint();
	
	long getUnmarshalledControlPtr();
	
	IWinSurface getWinSurface();
	
	PrintStream getDebugOutStream();

	void setDebugOutStream(PrintStream os);

	Component getParent();

	void setVisible(boolean bVisible);

	/** 
	Whether the surface may be reparented.<br>
	*/
	boolean getAllowReparenting();
	void setAllowReparenting(boolean a_v);

	/** 
	Make a call in the same thread this OLE client lives in.
	*/
	void call(Runnable runnable);
}
