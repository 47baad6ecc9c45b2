/*
 * Package-private; setSize takes only two ints, internalSetBounds takes four ints plus a Point
 * offset, and onPaint draws into an AWT Graphics.
 */
package com.obtenex.axjni;

import java.awt.Graphics;
import java.awt.Point;

/**
 * The Swing side of a window surface; getWrap gives the surface it drives.
 */
interface IWinSurfaceJWrap
{
	IWinSurfaceWrap getWrap();

	void setSize(int cx, int cy);

	void internalSetBounds(int cx, int cy, int width, int height, Point offset);

	void onPaint(Graphics g);

	void revalidate();
}
