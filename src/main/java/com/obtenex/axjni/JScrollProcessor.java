/*
 * Tracks each JScrollPane that encloses a surface's component and re-clips the native surface
 * whenever one of their viewports changes. startProcess records the wrap and walks up getParent
 * from the component's container; each pane found gets a JScrollPaneProcessor, registered as a
 * ChangeListener on its viewport, whose stateChanged calls scroll. scroll climbs the ancestors to
 * the first Window, adding their locations and narrowing the visible area at each viewport, then
 * hands the location and clip rectangle to the surface. stopProcess and refreshParent unregister
 * all listeners before dropping the pane list.
 */
package com.obtenex.axjni;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps a native surface clipped to the visible area of all enclosing scroll panes.
 */
class JScrollProcessor {
    public JScrollProcessor() {
    }

    public void startProcess(WinSurfaceWrap ambiente) {
        if(ambiente == null) {
            throw new IllegalArgumentException("Argument must be not null.");
        }

        m_sf = ambiente;
        // The search for panes starts at the container of the wrap's component; scroll later reads
        // the same m_sf for its component and surface.
        refreshParent(m_sf.m_parent.getParent());
    }

    public void refreshParent(Component parent) {
        // Listeners from an earlier search are removed first, so a repeated call never registers a
        // viewport twice.
        clear();
        m_scrolls = new Vector();
        Component cur = parent;
        while(cur != null) {
            // Panes are collected innermost first, up to the top of the hierarchy.
            if(cur instanceof javax.swing.JScrollPane) {
                addPane((JScrollPane) cur);
            }
            cur = cur.getParent();
        }
    }

    public boolean isAktiv() {
        // True only while at least one pane is tracked: false before startProcess, after
        // stopProcess, and when no pane encloses the component.
        return (m_scrolls == null) ? false : !(m_scrolls.isEmpty());
    }

    void addPane(JScrollPane pane) {
        m_scrolls.addElement(new JScrollPaneProcessor(pane));
    }

    public void stopProcess() {
        clear();
        m_sf = null;
    }

    void clear() {
        if(m_scrolls == null) {
            return;
        }

        int count = m_scrolls.size();

        for(int i = 0; i < count; i++) {
            ((JScrollPaneProcessor) m_scrolls.elementAt(i)).clear();
        }

        // Dropping the list keeps isAktiv false until refreshParent runs again.
        m_scrolls = null;
    }

    WinSurfaceWrap m_sf;
    Vector m_scrolls;

    /**
     * Computes the window-relative location and the visible part of the surface and clips it accordingly.
     */
    void scroll() {
        // Starts from the component's bounds in its container, with a clip covering the whole
        // component at (0,0).
        ScrollData sd = new ScrollData(m_sf.m_parent.getBounds());
        Component cur = m_sf.m_parent;

        Point off = new Point();
        Point del = null;
        while(null != (cur = cur.getParent())) {
            // A viewport is intersected before its own location is added, because m_bounds is then
            // in viewport coordinates.
            if(cur instanceof JViewport) {
                sd.intersection((JViewport) cur);
            }

            del = cur.getLocation();

            if(cur instanceof JRootPane) {
                // off becomes this root pane's location; with nested root panes the outermost one
                // wins.
                off.translate(del.x - off.x, del.y - off.y);
            }

            sd.move(del);

            // The loop stops at the first Window, leaving del as that window's location.
            if(cur instanceof Window) {
                break;
            }
        }

        // Removing the root pane's location and the last ancestor's location (normally the
        // window's) leaves m_location relative to the root pane.
        sd.move(new Point(-off.x, -off.y));
        if(del != null) {
            sd.move(new Point(-del.x, -del.y));
        }

        try {
            // The clip rectangle is in the component's own coordinates; failures are printed, so
            // an error during a viewport change event does not propagate.
            m_sf.getWinSurface().clip(sd.m_location.x, sd.m_location.y, m_sf.m_parent.getBounds
                    ().width, m_sf.m_parent.getBounds().height, sd.m_clip.x, sd.m_clip.y,
                    sd.m_clip.width, sd.m_clip.height);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    class ScrollData {
        ScrollData(Rectangle newBounds) {
            // getLocation and getBounds return copies, so the component's own bounds are never
            // changed here.
            m_location = newBounds.getLocation();
            m_bounds = newBounds.getBounds();
            m_clip = new Rectangle(newBounds.getSize());
        }

        /**
         * Shifts both the surface location and the visible rectangle by an ancestor's location,
         * moving them into that ancestor's parent coordinates.
         */
        void move(Point delta) {
            moveLocation(delta);
            Point p = m_bounds.getLocation();
            p.x += delta.x;
            p.y += delta.y;
            m_bounds.setLocation(p);
        }

        void moveLocation(Point delta) {
            m_location.x += delta.x;
            m_location.y += delta.y;
        }

        /**
         * Shrinks the clip rectangle to the part visible in the given viewport.
         */
        void intersection(JViewport view) {
            // Example: bounds (10,-10,100,100) in the viewport with the view at (0,-50) become
            // (10,40,100,100); the view rect (0,50,200,200) intersects them to (10,50,100,90), so
            // the clip becomes (0,10,100,90) and m_bounds returns to viewport coordinates as
            // (10,0,100,90).
            Point del = view.getView().getLocation();
            m_bounds.x -= del.x;
            m_bounds.y -= del.y;

            Rectangle intersection = view.getViewRect().intersection(m_bounds);

            m_clip.x += intersection.x - m_bounds.x;
            m_clip.y += intersection.y - m_bounds.y;
            m_clip.width -= m_bounds.width - intersection.width;
            m_clip.height -= m_bounds.height - intersection.height;

            m_bounds = intersection;
            m_bounds.x += del.x;
            m_bounds.y += del.y;
        }

        Point m_location;
        Rectangle m_bounds;
        Rectangle m_clip;
    }

    class JScrollPaneProcessor
                     implements ChangeListener {

        JScrollPaneProcessor(JScrollPane pane) {
            m_Pane = pane;
            m_Pane.getViewport().addChangeListener(this);
        }

        public void stateChanged(ChangeEvent e) {
            // Any viewport change, whether scrolling or resizing, re-clips the surface.
            scroll();
        }

        void clear() {
            // Unregistering here is what keeps a stopped processor from reacting to later
            // scrolling.
            m_Pane.getViewport().removeChangeListener(this);
            m_Pane = null;
        }

        JScrollPane m_Pane;
    }
}
