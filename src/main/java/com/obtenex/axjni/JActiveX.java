/*
 * A Swing panel that hosts a native control by handing it to a JAxWrap (m_ax), which owns the
 * control, and to a JSurfaceWrap (m_jsurface), which receives the panel's painting and geometry.
 * Constructors pass the identifier and optional license to m_ax.init. Lifecycle calls (addNotify,
 * removeNotify, setVisible) and geometry changes are applied to the panel by its superclass and
 * then forwarded. In processEvent the wrap sees each event first, and Swing handles it only when
 * the wrap does not. Both delegates are field initializers, so they exist before any constructor
 * body runs.
 */
package com.obtenex.axjni;

import com.obtenex.axjni.event.AxEventListener;
import com.obtenex.axjni.event.WinMsgListener;
import com.obtenex.axjni.impl.IAxCtlServer;
import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IUnknown;
import com.obtenex.util.Guid;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;

@SuppressWarnings({"unused", "UnusedDeclaration"})
public class JActiveX
                extends JPanel {
    private static final long serialVersionUID = 3443522368443649789L;

    // Each constructor hands its arguments straight to m_ax.init; m_ax is already built when the
    // constructor body runs.
    public JActiveX(String sProgID) {
        m_ax.init(sProgID);
    }

    public JActiveX(Guid _guid) {
        m_ax.init(_guid);
    }

    public JActiveX(Guid _guid, String sLic) {
        m_ax.init(_guid, sLic);
    }

    public JActiveX(String sProgID, String sLic) {
        m_ax.init(sProgID, sLic);
    }

    public IUnknown getUnknown() {
        return m_ax.getUnknown();
    }

    public long getUnmarshalledControlPtr() {
        return m_ax.getUnmarshalledControlPtr();
    }

    public com.obtenex.axjni.OleVerb[] getVerbs() {
        return m_ax.getVerbs();
    }

    public void paint(Graphics g) {
        // Swing paints the panel first, then the surface paints over it with the same Graphics.
        super.paint(g);
        m_jsurface.onPaint(g);
    }

    public void setVisible(boolean bVisible) {
        super.setVisible(bVisible);
        m_ax.setVisible(bVisible);
    }

    public void doVerb(int nVerb) {
        m_ax.doVerb(nVerb);
    }

    public IAmbients getAmbients() {
        return m_ax.getAmbients();
    }

    public void addNotify() {
        // The superclass call comes first so the panel is displayable before the wrap reacts to
        // being added.
        super.addNotify();
        m_ax.onAddNotify();
    }

    /**
     * When true, the control is released as soon as the panel is removed from its parent.
     */
    public boolean releaseOnRemoveNotify = true;

    public void removeNotify() {
        // With the flag set the control is released on removal; otherwise the wrap is only
        // detached, and setReparenting(true) is what clears the flag.
        if(releaseOnRemoveNotify) {
            release();
        }
        else {
            m_ax.onRemoveNotify();
        }

        // Called last, so the panel is still displayable while the wrap is released or detached.
        super.removeNotify();
    }

    public void revalidate() {
        super.revalidate();

        // m_jsurface is still null while the JPanel constructor runs, because field initializers
        // execute after it; the check lets a revalidate issued then pass.
        if(null != m_jsurface) {
            m_jsurface.revalidate();
        }
    }

    public void setLocation(int x, int y) {
        // The size is read before moving so the surface gets the unchanged size at the new spot,
        // e.g. a 200x100 panel moved to (5,5) yields internalSetBounds(5, 5, 200, 100, null).
        Dimension d = getSize();
        super.setLocation(x, y);
        internalSetBounds(x, y, d.width, d.height, null);
    }

    public void setLocation(Point p) {
        setLocation(p.x, p.y);
    }

    public void setSize(int width, int height) {
        super.setSize(width, height);
        // Only width and height reach the surface; position changes go through setLocation and
        // setBounds.
        m_jsurface.setSize(width, height);
    }

    public void setSize(Dimension d) {
        super.setSize(d);
        m_jsurface.setSize(d.width, d.height);
    }

    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        internalSetBounds(x, y, width, height, null);
    }

    public void setBounds(Rectangle r) {
        super.setBounds(r);
        internalSetBounds(r.x, r.y, r.width, r.height, null);
    }

    // Common route for every location and bounds change here; this class always passes a null
    // offset.
    void internalSetBounds(int x, int y, int width, int height, Point offset) {
        m_jsurface.internalSetBounds(x, y, width, height, offset);
    }

    public void release() {
        m_ax.release();
    }

    public boolean isFocusTraversable() {
        return true;
    }

    public boolean getReparenting()  {
        return m_ax.m_bAllowReparenting;
    }

    public void setReparenting(boolean b) {
        // Enabling reparenting also clears releaseOnRemoveNotify so removal only detaches;
        // disabling leaves that flag as it is.
        m_ax.m_bAllowReparenting = b;

        if(b) {
            releaseOnRemoveNotify = false;
        }
    }

    public void addAxEventListener(AxEventListener axel) {
        m_ax.addListener(axel);
    }

    public void removeAxEventListener(AxEventListener axel) {
        m_ax.removeListener(axel);
    }

    protected void processEvent(AWTEvent evt) {
        if(!m_ax.processEvent(evt)) {
            super.processEvent(evt);
        }
    }

    public void registerWinMsgListener(int msg, WinMsgListener wml) throws ComJniException {
        // The listener is added before the message is selected; unregistering undoes both, while
        // removeWinMsgListener drops only the listener and leaves the message selection as it was.
        m_ax.addListener(wml);
        m_ax.selectMsg(msg, true);
    }

    public void unregisterWinMsgListener(int msg, WinMsgListener wml) throws ComJniException {
        m_ax.removeListener(wml);
        m_ax.selectMsg(msg, false);
    }

    public void removeWinMsgListener(WinMsgListener wml) {
        m_ax.removeListener(wml);
    }

    IAxCtlServer getAxServer() {
        return m_ax.getAxServer();
    }

    public void setAxCreator(IAxCreator ac) {
        m_ax.setAxCreator(ac);
    }

    public IAxCreator getAxCreator() throws ComJniException {
        com.obtenex.axjni.impl.IAxCreator ac = m_ax.getAxCreator();
        // The impl-level creator is wrapped in a new AxCreator on each call; a null creator stays
        // null.
        return (null == ac) ? null : new AxCreator(ac);
    }

    public void staCall(Runnable code) {
        m_ax.call(code);
    }

    @Deprecated
    public void useRegistry(boolean bUseRegistry, String sPath) throws ComJniException {
        // true clears the creator by passing null and ignores sPath; false loads a creator from
        // sPath.
        if(bUseRegistry) {
            m_ax.setAxCreator(null);
        }
        else {
            m_ax.setAxCreatorFromPath(sPath);
        }
    }

    class JSurfaceWrap
            extends WinSurfaceJWrap {
        public IWinSurfaceWrap getWrap() {
            // Binds this surface to the enclosing panel's m_ax.
            return m_ax;
        }

        /**
         * Inside scroll panes the native window is clipped instead of simply moved.
         */
        public void internalSetBounds(int x, int y, int width, int height, Point offset) {
            // Once an enclosing scroll pane has been found, the scroll processor recomputes
            // location and clip from the component tree, and the arguments are not used.
            if(m_ax.m_ScrollProcessor.isAktiv()) {
                m_ax.m_ScrollProcessor.scroll();
            }
            else {
                super.internalSetBounds(x, y, width, height, offset);
            }
        }
    }

    JAxWrap m_ax = new JAxWrap(this);

    JSurfaceWrap m_jsurface = new JSurfaceWrap();
}
