/*
 * Adds scroll-pane tracking to the document wrap: it starts after a successful init, ends before
 * done, and is exposed through IJODWrap for JOLEDocument's surface.
 */
package com.obtenex.axjni;

import com.obtenex.win.Util;

import java.awt.Component;

class JODWrap
         extends ODWrap
         implements IJODWrap {
    JODWrap(Component control) {
        super(control);
    }

    public boolean init() {
        boolean b = super.init();
        if(b) {

            JOLEDocument a = (JOLEDocument)m_parent;
            // Re-applying the bounds sends the panel's geometry through JOLEDocument.setBounds to
            // the surface.
            a.setBounds(a.getBounds());
            m_ScrollProcessor.startProcess(this);
        }

        return b;
    }

    public void done() {
        m_ScrollProcessor.stopProcess();
        super.done();
    }

    public JScrollProcessor getScrollProcessor() {
        return m_ScrollProcessor;
    }

    long getHWND() {
        return Util.getJHWND(m_parent);
    }

    JScrollProcessor m_ScrollProcessor = new JScrollProcessor();
}
