/*
 * Declares the dispatch interface, identified by IID, that IOleDoc and IAxCtlServer share for
 * placing a native window: reparenting, sizing, bounds, visibility, focus, clipping and
 * destruction. Window handles are passed and returned as longs, and coordinates as ints.
 */
package com.obtenex.axjni.impl;

import com.obtenex.util.Guid;

public interface IWinSurface extends com.obtenex.comjni.IDispatch {

	public static final Guid IID = new Guid(0x7F562D2A,(short)0xC738,(short)0x48FD,new char[]{});

	public void setParent(final long newParent0)
		throws com.obtenex.comjni.ComJniException
	;

	public void destroy()
		throws com.obtenex.comjni.ComJniException
		;

	public void resize()
		throws com.obtenex.comjni.ComJniException
		;

	public void setSize(final int cx0, final int cy1)
		throws com.obtenex.comjni.ComJniException
	;

	/**
	 * Takes a left/top corner plus cx and cy. clip, by contrast, takes four edges.
	 */
	public void setBounds(final int left0, final int top1, final int cx2, final int cy3)
		throws com.obtenex.comjni.ComJniException
	;

	public void setVisible(final boolean visible0)
		throws com.obtenex.comjni.ComJniException
	;

	public void setFocus()
		throws com.obtenex.comjni.ComJniException
		;

	/**
	 * Besides the four edges, takes scroll offsets and the container's width and height.
	 */
	public void clip(final int left0, final int top1, final int right2, final int bottom3, final int scrollX4, final int scrollY5, final int containerWidth6, final int containerHeight7)
		throws com.obtenex.comjni.ComJniException
	;

	public long getUnmarshalledRawUnknown()
		throws com.obtenex.comjni.ComJniException
		;

	public long getHwnd()
		throws com.obtenex.comjni.ComJniException
		;

}
