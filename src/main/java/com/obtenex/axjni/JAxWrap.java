/*
 * Extends the control wrap for JActiveX hosting: a successful init also starts scroll-pane
 * tracking, and release stops it before the base release.
 */
package com.obtenex.axjni;

import com.obtenex.win.Util;

import java.awt.Component;

class JAxWrap
           extends AxWrap {
    JAxWrap(Component control) {
        super(control);
    }

    public boolean init() {
        boolean b = super.init();
        if(b) {
            JActiveX a=(JActiveX)m_parent;
            // Re-setting the current bounds sends the geometry through JActiveX.setBounds to the
            // surface.
            a.setBounds(a.getBounds());
            m_ScrollProcessor.startProcess(this);
        }

        return b;
    }

    public void release() {
        m_ScrollProcessor.stopProcess();
        super.release();
    }

    long getHWND() {
        return Util.getJHWND(m_parent);
    }

    JScrollProcessor m_ScrollProcessor = new JScrollProcessor();
}
