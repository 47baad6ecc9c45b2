/*
 * Fans Windows message callbacks out to WinMsgListeners. A single listener is held directly, and a
 * Vector-based multicast listener takes its place once a second one is added. Removing members
 * until one is left collapses the multicast back to that listener.
 */
package com.obtenex.axjni;

import com.obtenex.axjni.event.WinMsgListener;
import com.obtenex.axjni.impl.IWinMSG;

import java.util.Vector;

class WinMsgEventHelper implements IWinMsgEventHelp {
	class WinMsgMulticastListener extends Vector implements WinMsgListener {
		WinMsgMulticastListener(WinMsgListener li1, WinMsgListener li2) {
			addListener(li1);
			addListener(li2);
		}

		private static final long serialVersionUID = -51L;

		public void onMessage(IWinMSG msg, int[] params) {
			// Iterates from the end, so the most recently added listener is called first.
			for (int i = size() - 1; i >= 0; i--) {
				WinMsgListener l = (WinMsgListener) get(i);
				l.onMessage(msg, params);
			}
		}

		void addListener(WinMsgListener li) {
			if (li == null)
				throw new IllegalArgumentException("lis");

			// Duplicates are ignored, so each listener is called once per message.
			if (false == contains(li))
				add(li);
		}

		WinMsgListener removeListener(WinMsgListener li) {
			remove(li);

			// With one member left, that member is returned and replaces the multicast in
			// m_listener.
			if (size() == 1) {
				return (WinMsgListener) get(0);
			}

			return this;
		}
	}

	public void addListener(WinMsgListener li) {
		// Null is ignored silently here, while the multicast's addListener throws on null.
		if (li == null)
			return;

		if (m_listener == null)
			m_listener = li;
		else if (m_listener instanceof WinMsgMulticastListener) {
			WinMsgMulticastListener multi = (WinMsgMulticastListener) m_listener;
			multi.addListener(li);
		} else {
			// Adding the current single listener again gives a multicast that holds only that
			// listener, because the duplicate is skipped.
			m_listener = new WinMsgMulticastListener(m_listener, li);
		}
	}

	public void removeListener(WinMsgListener li) {
		if (m_listener == null)
			return;

		if (m_listener instanceof WinMsgMulticastListener) {
			WinMsgMulticastListener multi = (WinMsgMulticastListener) m_listener;
			m_listener = multi.removeListener(li);
		} else {
			// A single listener is cleared only when the same instance is passed.
			if (m_listener == li) {
				m_listener = null;
			}
		}
	}

	WinMsgListener m_listener = null;

	public void onMessage(IWinMSG msg, int[] params) {
		if (m_listener != null) {
			m_listener.onMessage(msg, params);
		}
	}
}
