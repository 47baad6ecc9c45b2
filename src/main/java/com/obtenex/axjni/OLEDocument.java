/*
 * A heavyweight AWT canvas that hosts a document through the ODWrap in m_d, to which nearly every
 * call is handed. The lifecycle hooks are ordered around the native peer: addNotify calls the
 * superclass before onAddNotify, and removeNotify calls onRemoveNotify before the superclass. Each
 * location, size and bounds setter changes the canvas first and then calls resizeControl, so the
 * hosted control follows the new geometry. The document operations close, activate, toolbars, save
 * and open do nothing while m_d.m_doc is null, and getToolbars returns false; create is forwarded
 * without that check.
 */
package com.obtenex.axjni;

import com.obtenex.axjni.event.AxEventListener;
import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IUnknown;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.PrintStream;

public class OLEDocument extends Canvas {
	private static final long serialVersionUID = -7426156723811474165L;

	public OLEDocument() {
	}

	public OLEDocument(String sDocServer) {
		m_d.m_strDocServer = sDocServer;
	}

	public long getUnmarshalledControlPtr() {
		return m_d.getUnmarshalledControlPtr();
	}

	public IUnknown getDocument() {
		return m_d.getDocument();
	}

	public void addNotify() {
		super.addNotify();
		m_d.onAddNotify();
	}

	public void setLocation(int x, int y) {
		super.setLocation(x, y);
		m_d.resizeControl();
	}

	public void setLocation(Point pt) {
		super.setLocation(pt);
		m_d.resizeControl();
	}

	public void setSize(int w, int h) {
		super.setSize(w, h);
		m_d.resizeControl();
	}

	public void setSize(Dimension dim) {
		super.setSize(dim);
		m_d.resizeControl();
	}

	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		m_d.resizeControl();
	}

	public void setBounds(Rectangle r) {
		super.setBounds(r);
		m_d.resizeControl();
	}

	public void removeNotify() {
		// The wrapper tears down while the peer still exists, because super.removeNotify destroys
		// the native window.
		m_d.onRemoveNotify();
		super.removeNotify();
	}

	public boolean isFocusTraversable() {
		return true;
	}

	/**
	 * Always false: the canvas keeps its own native peer.
	 */
	public boolean isLightweight() {
		return false;
	}

	public void release() {
		m_d.release();
	}

	public boolean getReparenting() {
		return m_d.m_bAllowReparenting;
	}

	public void setReparenting(boolean reparent) {
		m_d.m_bAllowReparenting = reparent;
	}

	public void close() throws ComJniException {
		if (m_d.m_doc != null)
			m_d.m_doc.close();
	}

	public void activate() throws ComJniException {
		if (m_d.m_doc != null)
			m_d.m_doc.activate();
	}

	public boolean getToolbars() throws ComJniException {
		if (m_d.m_doc == null)
			return false;

		return m_d.m_doc.getToolbars();
	}

	public void setToolbars(boolean bToolbars) throws ComJniException {
		if (m_d.m_doc != null)
			m_d.m_doc.setToolbars(bToolbars);
	}

	public void save() throws ComJniException {
		if (m_d.m_doc != null)
			m_d.m_doc.save();
	}

	public void save(String docName) throws ComJniException {
		if (m_d.m_doc != null)
			m_d.m_doc.save(docName);
	}

	public void save(String docName, boolean bRemember) throws ComJniException {
		if (m_d.m_doc != null)
			m_d.m_doc.save(docName, bRemember);
	}

	public void open(String docName, boolean bToolbars) throws ComJniException {
		if (m_d.m_doc != null)
			m_d.m_doc.open(docName, bToolbars);
	}

	public void open(String docName, boolean bToolbars, String template) throws ComJniException {
		if (m_d.m_doc != null)
			m_d.m_doc.open(docName, bToolbars, template);
	}

	public void create(String sType) throws ComJniException {
		m_d.create(sType);
	}

	public void setExceptionTraceStream(PrintStream ps) {
		// Null is rejected, so m_ps always holds a stream.
		if (ps == null)
			throw new IllegalArgumentException("ps");

		m_d.m_ps = ps;
	}

	public void staCall(Runnable r) {
		m_d.call(r);
	}

	public void addAxEventListener(AxEventListener li) {
		m_d.getListenerHelper().addListener(li);
	}

	public void removeAxEventListener(AxEventListener li) {
		m_d.getListenerHelper().removeListener(li);
	}

	protected void processEvent(java.awt.AWTEvent e) {
		// The wrapper sees each event first, and AWT's own dispatch runs only when it returns
		// false, so events it consumes never reach canvas listeners.
		if (false == m_d.processEvent(e))
			super.processEvent(e);
	}

	@Deprecated
	public void useRegistry(boolean bDefault, String path) throws ComJniException {
		// True clears any custom creator; false loads a creator from the library at path.
		if (bDefault) {
			m_d.setAxCreator(null);
		} else {
			m_d.setAxCreatorFromPath(path);
		}
	}

	/**
	 * Built together with this canvas and shared by every method here; it is never reassigned.
	 */
	ODWrap m_d = new ODWrap(this);
}
