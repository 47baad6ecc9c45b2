/*
 * A Swing panel that embeds an OLE document through a JODWrap (m_d) and a surface wrap that
 * receives painting and geometry. The document server can be named in the constructor or through
 * create; before init it is only stored, and ODWrap.init creates the document from it. Close,
 * activate, toolbar, save and open calls go to the wrap's IOleDoc and do nothing while that is
 * null. Visibility, lifecycle and geometry changes reach the panel first and are then forwarded.
 * Event listeners are kept by the wrap's listener helper, which also sees every event before
 * Swing.
 */
package com.obtenex.axjni;

import com.obtenex.axjni.event.AxEventListener;
import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IUnknown;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.PrintStream;

import javax.swing.JPanel;

@SuppressWarnings({"unused", "UnusedDeclaration"})
public class JOLEDocument
                extends JPanel {
    private static final long serialVersionUID = -4343691577540852489L;

    public JOLEDocument() {
    }

    public JOLEDocument(String sDocServer) {
        // The server name is only stored here; ODWrap.init later creates a new document with it.
        m_d.setDocumentServer(sDocServer);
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

    public void paint(Graphics g) {
        // super.paint is not called, so only the surface paints; Swing's background and child
        // painting are skipped.
        m_jsurface.onPaint(g);
    }

    public void setLocation(int x, int y) {
        // The size is read before the move so the surface keeps its width and height at the new
        // position.
        Dimension dim = getSize();
        super.setLocation(x, y);
        m_jsurface.internalSetBounds(x, y, dim.width, dim.height, null);
    }

    public void setLocation(Point p) {
        setLocation(p.x, p.y);
    }

    public void setSize(int width, int height) {
        super.setSize(width, height);
        m_jsurface.setSize(width, height);
    }

    public void setSize(Dimension d) {
        super.setSize(d);
        m_jsurface.setSize(d.width, d.height);
    }

    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        m_jsurface.internalSetBounds(x, y, width, height, null);
    }

    public void setBounds(Rectangle r) {
        super.setBounds(r);
        m_jsurface.internalSetBounds(r.x, r.y, r.width, r.height, null);
    }

    public void removeNotify() {
        // There is no release-on-remove flag here; the wrap is told first, then the superclass
        // removes the panel.
        m_d.onRemoveNotify();
        super.removeNotify();
    }

    public boolean isFocusTraversable() {
        return true;
    }


    public void setVisible(boolean bVisible) {
        super.setVisible(bVisible);
        m_d.setVisible(bVisible);
    }

    public void revalidate() {
        super.revalidate();

        // Skipped while m_jsurface is null, as during the JPanel constructor, and while no
        // document exists.
        if((null != m_jsurface) && (null != m_d.getOleDoc())){
            m_jsurface.revalidate();
        }
    }

    public void release() {
        m_d.release();
    }

    public boolean getReparenting() {
        return m_d.getAllowReparenting();
    }

    public void setReparenting(boolean b) {
        m_d.setAllowReparenting(b);
    }

    public void close() throws ComJniException {
        // This and the document operations below do nothing while getOleDoc() is null, that is,
        // before a successful init or after done.
        if(m_d.getOleDoc()!=null) {
            m_d.getOleDoc().close();
        }
    }

    public void activate() throws ComJniException {
        if(m_d.getOleDoc() != null) {
            // Focus moves to the wrap's parent before the document is activated.
            m_d.getParent().requestFocus();
            m_d.getOleDoc().activate();
        }
    }

    public boolean getToolbars() throws ComJniException {
        if(m_d.getOleDoc()==null) {
            // With no document, toolbars are reported as off.
            return false;
        }
        else {
            return m_d.getOleDoc().getToolbars();
        }
    }

    public void setToolbars(boolean bVal) throws ComJniException {
        if(m_d.getOleDoc()!=null) {
            m_d.getOleDoc().setToolbars(bVal);
        }
    }

    public void save() throws ComJniException {
        if(m_d.getOleDoc() != null) {
            m_d.getOleDoc().save();
        }
    }

    public void save(String f) throws ComJniException {
        if(m_d.getOleDoc() != null) {
            m_d.getOleDoc().save(f);
        }
    }

    public void save(String f, boolean bRemember) throws ComJniException {
        if(m_d.getOleDoc() != null) {
            m_d.getOleDoc().save(f, bRemember);
        }
    }

    public void open(String f, boolean bRO) throws ComJniException {
        if(m_d.getOleDoc() != null) {
            m_d.getOleDoc().open(f, bRO);
        }
    }

    public void open(String f, boolean bRO, String g) throws ComJniException {
        if(m_d.getOleDoc() != null) {
            m_d.getOleDoc().open(f, bRO, g);
        }
    }

    public void create(String sDocServer) throws ComJniException {
        // Before init this only stores the server; once a document exists, ODWrap.create makes the
        // new document right away.
        m_d.create(sDocServer);
    }

    public void setExceptionTraceStream(PrintStream ps) {
        // A null stream is refused with an IllegalArgumentException naming the parameter.
        if(ps == null) {
            throw new IllegalArgumentException("ps");
        }

        m_d.setDebugOutStream(ps);
    }

    public void staCall(Runnable code) {
        // Runs nothing when no document exists, because ODWrap.call checks m_doc.
        m_d.call(code);
    }

    public void addAxEventListener(AxEventListener axel) {
        // Listeners are dropped without notice when the wrap has no listener helper.
        if(m_d.getListenerHelper() != null) {
            m_d.getListenerHelper().addListener(axel);
        }
    }

    public void removeAxEventListener(AxEventListener axel) {
        if(m_d.getListenerHelper() != null) {
            m_d.getListenerHelper().removeListener(axel);
        }
    }

    protected void processEvent(AWTEvent evt) {
        if(!m_d.processEvent(evt)) {
            super.processEvent(evt);
        }
    }

    @Deprecated
    public void useRegistry(boolean bUseRegistry, String sPath) throws ComJniException {
        // true clears the creator and ignores sPath; false loads one from sPath.
        if(bUseRegistry) {
            m_d.setAxCreator(null);
        }
        else {
            m_d.setAxCreatorFromPath(sPath);
        }
    }

    class JSurfaceWrap
            extends WinSurfaceJWrap {
        public IWinSurfaceWrap getWrap() {
            return m_d;
        }

        public void revalidate() {
            revalidateOn(new Rectangle(0, 0, 10, 10), new Point(0, 0));
            super.revalidate();
        }

        /**
         * Inside scroll panes the native window is clipped instead of simply moved.
         */
        public void internalSetBounds(int x, int y, int width, int height, Point offset) {
            // The processor comes through IJODWrap; once it has found a scroll pane, location and
            // clip are recomputed from the component tree and the arguments are ignored.
            IJODWrap jodw = m_d;
            JScrollProcessor scrollProcessor = jodw.getScrollProcessor();
            if((null != scrollProcessor) && (scrollProcessor.isAktiv())) {
                scrollProcessor.scroll();
            }
            else {
                super.internalSetBounds(x, y, width, height, offset);
            }
        }
    }

    // Built per instance before any constructor body, so constructors can use m_d directly.
    JODWrap m_d = new JODWrap(this);
    IWinSurfaceJWrap m_jsurface = new JSurfaceWrap();
}
