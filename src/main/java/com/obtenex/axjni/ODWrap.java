/*
 * Wraps an OLE document for a hosting component. init creates the native document at the
 * component's bounds, subscribes this object for callbacks inside an activation context, creates a
 * new document when a server name was stored, and hooks up the listener helper; done undoes these
 * steps. Focus and window activation are mapped onto the document: a global AWT focus listener
 * deactivates it when focus events come from other components, and ActivateListener forwards
 * window activation via appActivate. Calls on m_doc are mostly guarded against null, and their
 * exceptions are printed to m_ps rather than thrown.
 */
package com.obtenex.axjni;

import com.obtenex.axjni.impl.ICallbackSupport;
import com.obtenex.axjni.impl.IOleDoc;
import com.obtenex.axjni.impl.IWinSurface;
import com.obtenex.axjni.impl.impl.ICallbackSupportHandlerImpl;
import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IDispatch;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ODWrap
         extends WinSurfaceWrap
         implements ICallbackSupport, AWTEventListener {
    ODWrap(Component parent) {
        super(parent);
    }

    public void setDocumentServer(String sDocServer) {
        m_strDocServer = sDocServer;
    }

    public IOleDoc getOleDoc() {
        return m_doc;
    }

    public IAxEventHelp getListenerHelper() {
        return m_listenerHelp;
    }


    public boolean init() {
        try {
            Rectangle r = m_parent.getBounds();
            // getHWND supplies the host window handle, implemented in JODWrap through
            // Util.getJHWND.
            m_doc = getAxCreator().createDoc(getHWND(), r.x, r.y, r.width, r.height);

            // The activation context is entered only around advise and left in finally, so it is
            // deactivated even if advise throws.
            long hCookie = getAxCreator().activateActCtx();
            try {
                m_callbackHandler.advise(m_doc, ICallbackSupport.DIID);
            } finally {
                getAxCreator().deactivateActCtx(hCookie);
            }

            if(m_strDocServer != null) {
                // The host takes focus before the stored server creates a new document.
                m_parent.requestFocus();
                m_doc.createNew(m_strDocServer);
            }

            m_listenerHelp.init(m_parent);
        }
        catch(Exception ex) {
            // Any failure, including one in createDoc, is printed and reported as false; m_doc can
            // stay set if a later step failed, and done then still releases it.
            ex.printStackTrace(m_ps);
            return false;
        }

        return true;
    }

    public void done() {
        // The listener helper is undone first; m_doc is cleared only after both unAdvise and
        // release succeed.
        m_listenerHelp.done(m_parent);
        if(m_doc != null) {
            try {
                m_callbackHandler.unAdvise(m_doc);
                m_doc.release();
                m_doc = null;
            }
            catch(Exception ex) {
                ex.printStackTrace(m_ps);
            }
        }
    }

    public IWinSurface getWinSurface() {
        return m_doc;
    }

    public void activate() {
        if(m_doc != null) {
            try {
                m_doc.activate();
            }
            catch(Exception e) {
                e.printStackTrace(m_ps);
            }
        }
    }

    /**
     * Starts watching focus events so the document can be deactivated when focus moves elsewhere.
     */
    public void deactivate() {
        // Despite its name this only registers the focus listener; the actual deactivation happens
        // in eventDispatched.
        try {
            Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.FOCUS_EVENT_MASK);
        }
        catch(Exception e) {
            m_ps.println("OleDocument focus tracking(needed on application switch )supported only for JDK >=1.2");
            e.printStackTrace(m_ps);
        }
    }

    public void setVisible(boolean bVisible) {
        super.setVisible(bVisible);
        // Showing registers the global focus listener and hiding removes it.
        if(bVisible) {
            Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.FOCUS_EVENT_MASK);
        }
        else {
            Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        }
    }

    public void eventDispatched(AWTEvent aEvent) {
        // A focus event whose source is not the host deactivates the document and removes this
        // listener; it is added again only by setVisible(true) or deactivate.
        if(m_doc != null && (aEvent.getSource() != m_parent)) {
            try {
                m_doc.deactivate();
                Toolkit.getDefaultToolkit().removeAWTEventListener(this);
            }
            catch(Exception e) {
                e.printStackTrace(m_ps);
            }
        }
    }

    /**
     * Menu merging requests are ignored.
     */
    public void onSetMenu(long hMenuShared, long hMenuHost) {
    }

    public void onActivate(boolean bActivate) {
        // bActivate is not consulted; whenever a document exists and the host is showing, the host
        // takes focus and the document is activated.
        if(m_doc != null && m_parent.isShowing()) {
            m_parent.requestFocus();
            try {
                m_doc.activate();
            }
            catch(Exception e) {
                e.printStackTrace(m_ps);
            }
        }
    }

    void resizeControl() {
        if(m_doc != null) {
            try {
                m_doc.resize();
            }
            catch(Exception e) {
                e.printStackTrace(m_ps);
            }
        }
    }

    public IDispatch getDocument() {
        if(m_doc != null) {
            try {
                return m_doc.getDocument();
            }
            catch(Exception e) {
                e.printStackTrace(m_ps);
            }
        }

        return null;
    }

    public void onAddNotify() {
        super.onAddNotify();
        // Window tracking starts after the base handling, when the host has a parent chain to
        // search.
        m_activateListener.attachWindowListener();
    }

    public void onRemoveNotify() {
        super.onRemoveNotify();
        m_activateListener.detachWindowListener();
    }

    public void create(String docServer) throws ComJniException {
        // Before init the name is stored for init to use; after init a new document is created at
        // once.
        m_parent.requestFocus();
        if(m_doc == null) {
            m_strDocServer = docServer;
        }
        else {
            m_doc.createNew(docServer);
        }
    }

    public void call(Runnable code) {
        // Code is run only while a document exists.
        if(m_doc != null) {
            super.call(code);
        }
    }

    public boolean processEvent(AWTEvent evt) {
        return m_listenerHelp.processEvent(evt);
    }

    /**
     * Forwards activation changes of the enclosing window to the document.
     */
    class ActivateListener
                    extends WindowAdapter {
        boolean attachWindowListener() {
            // Listens on the first Window ancestor; returns false when the host is not inside a
            // window.
            Component cur = m_parent.getParent();
            while(cur != null) {
                if(cur instanceof Window) {
                    m_wnd = (Window) cur;
                    m_wnd.addWindowListener(this);
                    return true;
                }
                cur = cur.getParent();
            }
            return false;
        }

        boolean detachWindowListener() {
            // Returns false if no window was ever attached.
            if(m_wnd == null) {
                return false;
            }
            m_wnd.removeWindowListener(this);
            return true;
        }

        public void windowDeactivated(WindowEvent e) {
            if(m_doc != null) {
                try {
                    // Window deactivation and activation both reach the document as appActivate
                    // with the matching flag.
                    m_doc.appActivate(false);
                }
                catch(Exception ex) {
                    ex.printStackTrace(m_ps);
                }
            }
        }

        public void windowActivated(WindowEvent e) {
            if(m_doc != null) {
                try {
                    m_doc.appActivate(true);
                }
                catch(Exception ex) {
                    ex.printStackTrace(m_ps);
                }
            }
        }

        Window m_wnd = null;
    }

    /**
     * Null until init reaches createDoc and again after a successful done; most methods check it
     * before use.
     */
    IOleDoc m_doc;
    ActivateListener m_activateListener = new ActivateListener();
    ICallbackSupportHandlerImpl m_callbackHandler = new ICallbackSupportHandlerImpl(this);
    AxEventHelper m_listenerHelp = new AxEventHelper();
    String m_strDocServer;
}
