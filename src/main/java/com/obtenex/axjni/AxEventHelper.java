/*
 * Fans control lifecycle notifications out to AxEventListener objects and carries them as AxEvent
 * objects through AWT event processing. It holds no listener, one listener, or a multicast vector
 * of several. init posts an event with id 2000 to the system queue, so listeners run later. done
 * dispatches id 2001 at once, and only once per init. processEvent routes both ids back to the
 * stored listener.
 */
package com.obtenex.axjni;

import com.obtenex.axjni.event.AxEvent;
import com.obtenex.axjni.event.AxEventListener;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.util.Vector;

class AxEventHelper implements IAxEventHelp
{

	/**
	 * Notifies members from the last added to the first, and ignores a listener that is already
	 * present.
	 */
	class AxMulticastListener extends Vector implements AxEventListener
	{
		AxMulticastListener(AxEventListener a_oListener1, AxEventListener a_oListener2)
		{
			addListener(a_oListener1);
			addListener(a_oListener2);
		}


		@Override
		public void init(AxEvent a_oDEve)
		{
			for (int i=size()-1; i>=0; i--)
			{
				((AxEventListener)get(i)).init(a_oDEve);
			}
		}

		@Override
		public void done(AxEvent a_oDEve)
		{
			for (int i=size()-1; i>=0; i--)
			{
				((AxEventListener)get(i)).done(a_oDEve);
			}
		}


		void addListener(AxEventListener a_oListener1)
		{
			if (a_oListener1 == null)
				throw new IllegalArgumentException("lis");
			if (contains(a_oListener1) == false)
				add(a_oListener1);
		}

		/**
		 * When one member remains, that member is returned so the caller can drop the wrapper.
		 * With zero or several left, the wrapper itself is returned.
		 */
		AxEventListener removeListener(AxEventListener a_oListener1)
		{
			remove(a_oListener1);
			if (size() == 1)
				return (AxEventListener)get(0);
			else
				return this;
		}


		private static final long serialVersionUID = -3641469735942814251L;
	}

//impl interface

	@Override
	public void addListener(AxEventListener a_oListener1)
	{
		if (a_oListener1 == null)
			return;
		// A second distinct listener turns the single reference into a multicast holding both.
		if (m_listener == null)
			m_listener = a_oListener1;
		else if (m_listener instanceof AxMulticastListener)
			((AxMulticastListener)m_listener).addListener(a_oListener1);
		else
			m_listener = new AxMulticastListener(m_listener, a_oListener1);
	}


	@Override
	public void removeListener(AxEventListener a_oListener)
	{
		if (m_listener == null)
			return;
		if (m_listener instanceof AxMulticastListener)
			m_listener = ((AxMulticastListener)m_listener).removeListener(a_oListener);
		else if (m_listener == a_oListener)
			m_listener = null;
	}


	/**
	 * Returns true for every AxEvent, even with no listener, so ActiveX.processEvent does not pass
	 * it to the Canvas. Any id other than 2000 is treated as done.
	 */
	boolean processEvent(AWTEvent a_oEvent)
	{
		if (a_oEvent instanceof AxEvent == false)
			return false;
		AxEvent aEvent = (AxEvent)a_oEvent;

		if (m_listener != null && a_oEvent != null)
		{
			if (a_oEvent.getID() == 2000)
				m_listener.init(aEvent);
			else
				m_listener.done(aEvent);
		}


		return true;
	}


	void init(Component a_parent)
	{
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new AxEvent(a_parent, 2000));
		// Resetting the flag lets the done that follows this init fire once more.
		m_bDoneFired = false;
	}

	void done(Component a_parent)
	{
		if (m_bDoneFired == false)
		{
			m_bDoneFired = true;
			a_parent.dispatchEvent(new AxEvent(a_parent, 2001));	
		}
	}
	

	AxEventListener m_listener = null;
	boolean m_bDoneFired = false;

	}
