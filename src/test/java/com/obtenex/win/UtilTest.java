/*
 * Checks how native window handles are found for AWT and Swing components. A heavyweight component
 * has its own handle under its frame's handle. A lightweight component resolves to its heavyweight
 * ancestor plus a pixel offset. Every window is made visible first, the event queue is flushed
 * before any handle is read, and dispose runs in finally.
 */
package com.obtenex.win;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.EventQueue;
import java.awt.Frame;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** Window handles of AWT and Swing components (run under Xvfb). */
class UtilTest
{
	@Test
	void heavyweightHandlesFollowTheWindowTree() throws Exception
	{
		Frame f = new Frame("handles");
		Canvas c = new Canvas();
		f.add(c);
		f.setSize(200, 150);
		f.setVisible(true);
		try
		{
			// An empty invokeAndWait returns only after the events queued by setVisible have run,
			// so the native windows exist before their handles are read.
			EventQueue.invokeAndWait(() -> {});
			long frame = Util.getHWND(f), canvas = Util.getHWND(c);
			// The canvas has a handle of its own, distinct from the frame's.
			assertTrue(frame != 0 && canvas != 0 && frame != canvas);
			assertEquals(canvas, Util.getSurfaceInfo(c).getHWND());
			assertEquals(canvas, Util.getJHWND(c));
			// isChild takes int handles as (parent, child), and the order matters: the frame
			// contains the canvas, not the other way round.
			assertTrue(Util.isChild((int) frame, (int) canvas));
			assertFalse(Util.isChild((int) canvas, (int) frame));
			c.requestFocus();
			// Focus moves asynchronously, so the test waits, then accepts either the frame or any
			// window inside it.
			Thread.sleep(300);
			long focus = Util.getFocusOwnerHWND();
			assertTrue(focus == frame || Util.isChild((int) frame, (int) focus));
		}
		finally
		{
			// dispose frees the native windows even when an assertion fails.
			f.dispose();
		}
	}

	@Test
	void lightweightComponentsUseTheirHeavyweightAncestorWithAnOffset() throws Exception
	{
		JFrame f = new JFrame("offset");
		JPanel outer = new JPanel(null), inner = new JPanel(null);
		JButton b = new JButton("b");
		// Null layouts keep these bounds exactly as set.
		inner.setBounds(30, 40, 100, 80);
		b.setBounds(5, 7, 50, 20);
		inner.add(b);
		outer.add(inner);
		f.getContentPane().add(outer, BorderLayout.CENTER);
		f.setSize(300, 200);
		f.setVisible(true);
		try
		{
			EventQueue.invokeAndWait(() -> {});
			SurfaceInfo si = Util.getJSurfaceInfo(b);
			// The button is lightweight, so both lookups give the frame's handle.
			assertEquals(Util.getHWND(f), si.getHWND());
			assertEquals(Util.getHWND(f), Util.getJHWND(b));
			// The expected offset is the origin of the panel holding the button, converted to
			// frame coordinates.
			java.awt.Point p = SwingUtilities.convertPoint(inner, 0, 0, f);
			assertEquals(p.x, si.getOffsetX());
			assertEquals(p.y, si.getOffsetY());
			// The Light variant gives handle 0 with the same offset.
			SurfaceInfo light = Util.getJSurfaceInfoLight(b);
			assertEquals(0, light.getHWND());
			assertEquals(p, new java.awt.Point(light.getOffsetX(), light.getOffsetY()));
		}
		finally
		{
			f.dispose();
		}
	}

	@Test
	void undisplayableComponentsHaveNoHandle()
	{
		Canvas c = new Canvas();
		// A canvas never added to a window has no handle: getJHWND gives 0, while getHWND throws
		// IllegalArgumentException.
		assertEquals(0, Util.getJHWND(c));
		assertThrows(IllegalArgumentException.class, () -> Util.getHWND(c));
		assertEquals(0, Util.getJHWND(new JPanel()), "a lightweight component without a parent gets no handle");
	}
}
