/*
 * The handle of a native drawing window, plus a component's offset within it.
 */
package com.obtenex.win;

public interface SurfaceInfo {
	public long getHWND();

	public int getOffsetX();
	public int getOffsetY();
}
