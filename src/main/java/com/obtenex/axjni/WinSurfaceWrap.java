/*
 * Manages a native IWinSurface that belongs to the AWT component m_parent and reaches it through
 * getWinSurface. onAddNotify creates the surface or moves an existing one under the parent's
 * current window handle. onRemoveNotify either detaches the surface or releases it, depending on
 * m_bAllowReparenting. release destroys the surface and frees the creator. Visibility follows
 * m_parent.isShowing, driven by a hierarchy listener when that class loads and otherwise by
 * onPaint. The creator is built lazily in getAxCreator or replaced through setAxCreator. Caught
 * exceptions are printed to m_ps.
 */
package com.obtenex.axjni;

import com.obtenex.axjni.impl.IWinSurface;
import com.obtenex.axjni.impl.jcw.IAxCreatorJCW;
import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.Dll;
import com.obtenex.win.Util;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.PrintStream;

abstract class WinSurfaceWrap implements IWinSurfaceWrap {

	WinSurfaceWrap(Component parent) {
		m_parent = parent;
	}

	public boolean getAllowReparenting() {
		return m_bAllowReparenting;
	}

	public void setAllowReparenting(boolean reparent) {
		m_bAllowReparenting = reparent;
	}

	public void resizeSurface() {
		IWinSurface sf = getWinSurface();
		if (sf != null) {
			try {
				sf.resize(); // calls IWinSurface.resize()
			} catch (Exception e) {
				e.printStackTrace(m_ps);
			}
		}
	}

	public void onPaint() {
		m_hierarchyProcessor.onPaint();
	}

	public long getUnmarshalledControlPtr() {
		IWinSurface sf = getWinSurface();
		if (sf != null) {
			try {
				return sf.getUnmarshalledRawUnknown(); // calls
														// IWinSurface.getUnmarshalledRawUnknown()
			} catch (Exception e) {
				e.printStackTrace(m_ps);
			}
		}

		// Zero means there is no surface or the query failed.
		return 0;
	}

	/**
	 * On the first call, visibility and focus tracking start and init() creates the surface; the
	 * tracking stops again if init() fails. Later calls re-attach the kept surface to the new
	 * native window.
	 */
	void onAddNotify() {
		IWinSurface ax = getWinSurface();
		if (ax == null) {
			// Listening first: AWT hands the init event that init() posts to processEvent only
			// once the component has a listener, even when the event thread runs at once.
			m_hierarchyProcessor.start();
			m_FocusProcessor.startProcess(this);
			if (true == init()) {
				if (m_parent != null)
					setVisible(m_parent.isShowing());
			} else {
				m_hierarchyProcessor.stop();
				m_FocusProcessor.stopProcess(m_parent);
			}
		} else {
			try {
				// A new peer brings a new native window, so the existing surface is moved under
				// it.
				ax.setParent(getHWND()); // calls IWinSurface.setParent(long)
			} catch (Exception e) {
				e.printStackTrace(m_ps);
			}

			if (m_parent != null)
				setVisible(m_parent.isShowing());
		}
	}

	void release() {
		IWinSurface win = getWinSurface();

		if (win != null) {
			try {
				if (m_parent != null) {
					m_hierarchyProcessor.stop();
					m_FocusProcessor.stopProcess(m_parent);
				}
				win.destroy(); // calls IWinSurface.destroy()

				// done runs only if destroy succeeded; an exception skips it, but the creator
				// below is still released.
				done();
			} catch (Exception e) {
				e.printStackTrace(m_ps);
			}
		}

		if (m_creator != null) {
			m_creator.release();
			m_creator = null;
		}
	}

	void onRemoveNotify() {
		// With reparenting allowed, the surface is hidden and detached (parent 0) but kept, so a
		// later onAddNotify can reattach it; otherwise everything is released.
		if (m_bAllowReparenting) {
			IWinSurface ax = getWinSurface();
			if (ax != null) {
				setVisible(false);

				try {
					ax.setParent(0); // calls IWinSurface.setParent(long)
				} catch (Exception e) {
					e.printStackTrace(m_ps);
				}
			}
		} else {
			release();
		}
	}

	public void setVisible(boolean bVisible) {
		IWinSurface ax = getWinSurface();
		if (ax != null) {
			try {
				ax.setVisible(bVisible); // calls
											// IWinSurface.setVisible(boolean)
			} catch (Exception e) {
				e.printStackTrace(m_ps);
			}
		}
	}

	/**
	 * On collection only the surface is destroyed; done is not called, and the listeners and
	 * creator are left as they are.
	 */
	protected synchronized void finalize() {
		IWinSurface win = getWinSurface();
		if (win != null) {
			try {
				win.destroy(); // calls IWinSurface.destroy()
			} catch (Exception e) {
				e.printStackTrace(m_ps);
			}
		}
	}

	long getHWND() {
		return Util.getHWND(m_parent);
	}

	void applyShowing() {
		if (m_parent != null)
			setVisible(m_parent.isShowing());
	}

	public void call(Runnable callObj) {
		if (callObj == null)
			throw new IllegalArgumentException();

		IWinSurface ax = getWinSurface();
		// With no surface, callObj is silently never run.
		if (ax != null) {
			long ptr = ax.getPtr(); // calls IWinSurface.getPtr()

			jniCall(callObj, ptr);
		}
	}

	static native void jniCall(Runnable r, long ptr);

	static native long jniCreateAx();

	void setAxCreatorFromPath(String path) throws ComJniException {
		Dll.loadLibrary(path);
		STAThread sta = STAThread.loadFromSystemLibrary(path);
		setAxCreator(sta);
		// The order matters: setAxCreator reads sta.mPtr, which terminate then releases and nulls.
		sta.terminate();
	}

	/**
	 * Null releases and clears the creator so getAxCreator builds a default one. Only AxCreator
	 * and STAThread are accepted.
	 */
	void setAxCreator(IAxCreator staHolder) {
		if (staHolder == null) {
			setAxCreator((com.obtenex.axjni.impl.IAxCreator) null);
		} else if (staHolder instanceof AxCreator) {
			AxCreator ax = (AxCreator) staHolder;
			setAxCreator(ax.mPtr);
		} else if (staHolder instanceof STAThread) {
			STAThread st = (STAThread) staHolder;
			setAxCreator(st.mPtr);
		} else
			throw new IllegalArgumentException("Sorry!Can't share this apartement");
	}

	class HierarchyProcessor {
		Object m_listener;

		HierarchyProcessor() {
			m_listener = null;
			try {
				// Class.forName returns a class or throws, so a missing class leaves m_listener
				// null.
				if (Class.forName("java.awt.event.HierarchyListener") != null)
					m_listener = new InternalHierarchyListener();
			} catch (ClassNotFoundException ane) {
				m_listener = null;
			}
		}

		void start() {
			if (m_listener != null && m_parent != null)
				m_parent.addHierarchyListener((HierarchyListener) m_listener);
		}

		void stop() {
			if (m_listener != null && m_parent != null)
				m_parent.removeHierarchyListener((HierarchyListener) m_listener);
		}

		void onPaint() {
			// Without a hierarchy listener, visibility is synced again on every paint.
			if (m_listener == null) {
				applyShowing();
			}
		}
	}

	class InternalHierarchyListener implements HierarchyListener {
		public void hierarchyChanged(HierarchyEvent evt) {
			if (m_parent != null) {
				setVisible(m_parent.isShowing());
			}
		}
	}

	public Component getParent() {
		return m_parent;
	}

	public PrintStream getDebugOutStream() {
		return m_ps;
	}

	public void setDebugOutStream(PrintStream debugOutStream) {
		m_ps = debugOutStream;
	}

	private void setAxCreator(com.obtenex.axjni.impl.IAxCreator staHolder) {

		// The old creator is released before the new one is wrapped; if wrapping fails, m_creator
		// stays null and getAxCreator builds a default later.
		if (m_creator != null) {
			m_creator.release();
			m_creator = null;
		}

		if (staHolder != null) {
			try {
				m_creator = IAxCreatorJCW.getIAxCreatorFromUnknown(staHolder);
			} catch (Exception e) {
				e.printStackTrace(m_ps);
			}
		}
	}

	com.obtenex.axjni.impl.IAxCreator getAxCreator() throws ComJniException {
		// Created once and reused until release or setAxCreator clears it.
		if (m_creator == null) {
			Dll.start();
			m_creator = com.obtenex.axjni.impl.AxCreator.getAxCreatorFromComPtr(jniCreateAx(), false);
		}

		return m_creator;
	}

	private com.obtenex.axjni.impl.IAxCreator m_creator = null;

	PrintStream m_ps = System.out;
	FocusProcessor m_FocusProcessor = new FocusProcessor();

	boolean m_bAllowReparenting = false;
	Component m_parent;
	HierarchyProcessor m_hierarchyProcessor = new HierarchyProcessor();
}
