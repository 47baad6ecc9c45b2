/*
 * Positions a native surface over a Swing container. The position comes from the wrapper returned
 * by getWrap: the container's surface offset is added to the requested position, and the outermost
 * root pane's location is subtracted, before the IWinSurface's setBounds is called. The offset
 * last applied is kept in m_LastOffset; onPaint compares it with the current offset and
 * repositions the surface when they differ. Exceptions from the surface are printed to the
 * wrapper's debug stream, not thrown.
 */
package com.obtenex.axjni;

import com.obtenex.axjni.impl.IWinSurface;
import com.obtenex.win.SurfaceInfo;
import com.obtenex.win.Util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JRootPane;

abstract class WinSurfaceJWrap implements IWinSurfaceJWrap{

	public void setSize(int cx, int cy) {
		IWinSurfaceWrap wrap = getWrap();
		if (wrap == null)
			return;

		if (wrap.getWinSurface() == null)
			return;

		try
		{
			wrap.getWinSurface().setSize(cx, cy);
		} catch (Exception e) {
			e.printStackTrace(wrap.getDebugOutStream());
		}
	}

	public void internalSetBounds(int cx, int cy, int width, int height, Point offset) {

		IWinSurfaceWrap wrap = getWrap();
		if (wrap == null)
			return;

		IWinSurface winSurface = wrap.getWinSurface();
		if (winSurface == null)
			return;

		int sizeX = cx;
		int sizeY = cy;

		Component container = wrap.getParent();
		if (container != null) {
			try {
				// With no explicit offset, the full surface info is queried; if that returns null,
				// no offset is added or recorded.
				if (null == offset) {
					SurfaceInfo sf = Util.getJSurfaceInfo(container);
					if (sf != null) {
						// Example: cx 10 with an offset of 5 gives sizeX 15 and stores 5 in
						// m_LastOffset.x.
						sizeX += m_LastOffset.x = sf.getOffsetX();
						sizeY += m_LastOffset.y = sf.getOffsetY();
					}
				} else {
					sizeX += m_LastOffset.x = offset.x;
					sizeY += m_LastOffset.y = offset.y;
				}

				final Point rp = getRootPaneLocation();
				// With a root pane at (3, 2), a position of (15, 20) becomes (12, 18).
				winSurface.setBounds(sizeX - rp.x, sizeY - rp.y, width, height);

			} catch (Exception e) {
				e.printStackTrace(wrap.getDebugOutStream());
			}
		}
	}

	Point getRootPaneLocation() {
		// The parent must be a JComponent; any other type makes the cast throw, and
		// internalSetBounds catches and prints that.
		JComponent parent = (JComponent) getWrap().getParent();
		final JRootPane rp = parent.getRootPane();
		if (rp == null)
			return new Point();

		Point ret = rp.getLocation();
		// Walks every ancestor, so the outermost JRootPane found supplies the location.
		for (Component c = rp.getParent(); c != null; c = c.getParent()) {
			if (c instanceof JRootPane) {
				JRootPane prp = (JRootPane) c;
				ret = prp.getLocation();
			}
		}

		return ret;
	}

	public void onPaint(Graphics g) {
		IWinSurfaceWrap wrap = getWrap();
		if (wrap == null)
			return;
		
		wrap.onPaint();
		
		Component container = wrap.getParent();
		if (null == container)
			return;

		// The offset is checked only while the container is showing.
		if (false == container.isShowing())
			return;

		SurfaceInfo sf = Util.getJSurfaceInfoLight(container);
		if (sf.getOffsetX() != m_LastOffset.x || sf.getOffsetY() != m_LastOffset.y) {
			revalidateOn(container.getBounds(), new Point(sf.getOffsetX(), sf.getOffsetY()));
		}
	}

	void revalidateOn(Rectangle r, Point offset) {
		internalSetBounds(r.x, r.y, r.width, r.height, offset);
	}

	public void revalidate() {

		IWinSurfaceWrap wrap = getWrap();
		if (wrap == null)
			return;

		Component container = wrap.getParent();
		if (null == container)
			return;

		SurfaceInfo sf = Util.getJSurfaceInfoLight(container);
		revalidateOn(container.getBounds(), new Point(sf.getOffsetX(), sf.getOffsetY()));
	}

	Point m_LastOffset = new Point();
}
