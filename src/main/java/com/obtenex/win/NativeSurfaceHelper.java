/*
 * Static native calls for window handles, the focus owner and parent-child checks; loading the
 * class runs Dll.start first.
 */
package com.obtenex.win;

import com.obtenex.comjni.Dll;

import java.awt.Component;

class NativeSurfaceHelper
{
	static
	{
		Dll.start();
	}

	static long getHWND(Component comp)
	{
		return getComponentHWND(comp);
	}

	static native long getComponentHWND(Component comp);
	static native long getFocusOwnerHWND();
	static native boolean isChildHWND(long parentHWND, long hWND);
}
