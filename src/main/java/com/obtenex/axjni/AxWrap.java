/*
 * Hosts one native control for an ActiveX canvas. The init overloads only record how the control
 * is named, and the engine init creates the control server later through the creator, under this
 * surface's window handle. init also registers this object for input messages and posts the init
 * event. Native messages reach event, which first hands them to WinMsg listeners and then turns
 * focus messages into AWT focus moves on the event queue. Each accessor does nothing, or returns
 * null, while no server exists, and prints exceptions to the debug stream instead of throwing
 * them.
 */
package com.obtenex.axjni;

import com.obtenex.axjni.event.AxEventListener;
import com.obtenex.axjni.event.WinMsgListener;
import com.obtenex.axjni.impl.CAxCtlServer;
import com.obtenex.axjni.impl.IAxCtlServer;
import com.obtenex.axjni.impl.IInputMSG;
import com.obtenex.axjni.impl.IWinMSG;
import com.obtenex.axjni.impl.IWinSurface;
import com.obtenex.axjni.impl.jcw.IAmbientsJCW;
import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IUnknown;
import com.obtenex.util.Guid;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;

class AxWrap extends WinSurfaceWrap implements IInputMSG
{

	/**
	 * Creation parameters are kept until the engine init runs. For example, modus 6 uses progID
	 * together with the license, modus 3 uses clsid together with the license, and modus 0 uses
	 * progID alone.
	 */
	class Init
	{
		String progID = null;
		Guid clsid = null;
		String license = null;
		// bit 1: clsid instead of progID, bit 2: pass the license
		byte modus = 0;
	}

	AxWrap(Component a_oParent)
	{
		super(a_oParent);
		this.onGainFocus = FocusProcessor.getNativeFocusGainProcessor(a_oParent);
	}
	
	
	/**
	 * Message 8 counts as focus gain. Messages 7 and 256 move focus backward when shift is held
	 * and forward otherwise. For all three, the reaction is then forced to drop, even when a
	 * listener chose another one. The method always returns 0.
	 */
	@Override
	public int event(IWinMSG a_pMsg, int[] onEventResult)
	{
		boolean bFocusMsg = false, transferFocusBackward = false, focusGained = false;

		try
		{
			if (a_pMsg != null)
			{
				long msgID = a_pMsg.getMessage();
				
				bFocusMsg = (msgID == 8L || msgID == 7L || msgID == 256L);
					
				if (msgID == 8L)
					focusGained = true;
				else
					transferFocusBackward = a_pMsg.getShift() == true;

				mWinMsgHelper.onMessage(a_pMsg, onEventResult);
				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace(m_ps);
		}

		if (bFocusMsg)
		{
			if (focusGained)
				OnFocusGain();
			else
				processFocusTransfer(!transferFocusBackward);
				
			onEventResult[0] = WinMsgListener.eIReaction_Drop;
		}
		
		return 0;
	}

	/**
	 * Runs the native focus gain on the AWT event dispatch thread.
	 */
	private void OnFocusGain()
	{
		if (this.onGainFocus != null)
			EventQueue.invokeLater(this.onGainFocus);
	}


	/**
	 * Both runnables are built once on first use and reused, and the chosen one runs on the event
	 * dispatch thread.
	 */
	private void processFocusTransfer(boolean transferFocusForward)
	{
		if (doFocusBackward == null)
		{
			doFocusBackward = new Runnable()
			{
				@Override
				public void run()
				{
					doTransferFocusBackward();
				}
			};
		}
		
		if (doTransferFocus == null)
		{
			doTransferFocus = new Runnable()
			{
				@Override
				public void run()
				{
					m_parent.transferFocus();
				}
			};
		}
		
		EventQueue.invokeLater(transferFocusForward ? doTransferFocus : doFocusBackward);
		
	}
	
	/**
	 * Prefers the component's own transferFocusBackward, found by reflection. If no such method
	 * exists, it searches for the previous sibling by hand.
	 */
	void doTransferFocusBackward()
	{
		try
		{
			Method method = m_parent.getClass().getMethod("transferFocusBackward", null);

			if (method != null)
				method.invoke(m_parent, null);
			else
			{
				transferFocusBackwardJDK131();
			}
		} catch (NoSuchMethodException e)
		{
			transferFocusBackwardJDK131();
		} catch (Exception e)
		{
			e.printStackTrace(m_ps);
		}
	}

	boolean isValidComponent(Component a_comp)
	{
		return a_comp.isFocusTraversable() && a_comp.isDisplayable() && a_comp.isEnabled();
	}

	/**
	 * Walks children from the last to the first, depth first, and returns the first focusable,
	 * displayable, enabled component. It returns null when there is none.
	 */
	Component getLastTraversable(Container a_cCont)
	{
		Component comp1 = null;
		for (int i = a_cCont.getComponentCount() - 1; i >= 0; i--)
		{
			Component comp = a_cCont.getComponent(i);

			if (isValidComponent(comp))
				return comp;
			else if (comp instanceof Container)
			{
				comp1 = getLastTraversable((Container) comp);
				if (comp1 != null)
					return comp1;
			}
		}

		return null;
	}

	/**
	 * Scanning from the last child, every child before a_startFrom is tried, including its
	 * descendants. If none qualifies, the scan wraps to the children after a_startFrom. For
	 * example, with children A, B, C and start B, A is tried first and C second. The result is
	 * null when the parent is hidden or a_startFrom is not a child.
	 */
	Component getComponentBefore(Container a_parent, Component a_startFrom)
	{
		int selfIndex = -1;
		
		if (a_parent.isVisible() == false || a_parent.isDisplayable() == false)
			return null;
			
		final int count = a_parent.getComponentCount();

		for (int i = count - 1; i >= 0; i--)
		{
			final Component current = a_parent.getComponent(i);

			if (selfIndex != -1)
			{
				if (isValidComponent(current))
					return current;

				if (current instanceof Container)
				{
					Component lastTraversable = getLastTraversable((Container) current);
					if (lastTraversable != null)
						return lastTraversable;
				}
			}
			else if (current == a_startFrom)
				selfIndex = i;
		}

		if (selfIndex != -1)
			for (int i = count - 1; i > selfIndex; i--)
			{
				final Component current = a_parent.getComponent(i);

				if (current.isFocusTraversable() 
						&& current.isDisplayable()
						&& current.isEnabled())
					return current;
			}

		return null;
	}

	void transferFocusBackwardJDK131()
	{
		Container parent = m_parent.getParent();
		if (parent != null)
		{
			Component prev = getComponentBefore(parent, m_parent);
			if (prev != null)
			{
				prev.requestFocus();
			}
		}
	}
	

	/**
	 * The overloads only store parameters. Fields left over from an earlier call are ignored,
	 * because modus decides which ones are used.
	 */
	void init(String a_sProgID)
	{
		m_init.progID = a_sProgID;
		m_init.modus = 0;
	}

	void init(String a_sProgID, String a_sLicense)
	{
		m_init.progID = a_sProgID;
		m_init.license = a_sLicense;
		m_init.modus = 6;
	}

	void init(Guid a_iClassID)
	{
		m_init.clsid = a_iClassID;
		m_init.modus = 1;
	}

	void init(Guid a_iClassID, String a_sLicense)
	{
		m_init.clsid = a_iClassID;
		m_init.license = a_sLicense;
		m_init.modus = 3;
	}


	IUnknown getUnknown()
	{
		if (m_axServer != null)
		{
			try
			{
				return m_axServer.getControl();
			} catch (Exception e)
			{
				e.printStackTrace(m_ps);
			}
		}

		return null;
	}

	/**
	 * The control's raw pointer goes to the native verb query, and the control is released in
	 * finally, even when the query throws.
	 */
	OleVerb[] getVerbs()
	{
		if (m_axServer != null)
		{
			try
			{
				IUnknown control = m_axServer.getControl();
				try
				{
					return ActiveX.jniGetVerbs(control.getPtr());
				} finally
				{
					control.release();
				}
			} catch (Throwable e)
			{
				e.printStackTrace(m_ps);
			}
		}

		return null;
	}

	void doVerb(int a_iVerb)
	{
		if (m_axServer != null)
		{
			try
			{
				m_axServer.doVerb(a_iVerb);
			} catch (Throwable e)
			{
				e.printStackTrace(m_ps);
			}
		}
	}

	IAmbients getAmbients()
	{
		if (m_axServer != null)
		{
			try
			{
				return IAmbientsJCW.getIAmbientsFromUnknown(m_axServer.getAmbients());
			} catch (Exception e)
			{
				e.printStackTrace(m_ps);
			}
		}

		return null;
	}


	IAxCtlServer getAxServer()
	{
		return m_axServer;
	}

	//////////////////////////IWinSurfaceWrap

	@Override
	public boolean init()
	{
		// A fresh focus gain is needed here because done clears it.
		if (m_init != null)
		{
			try
			{
				// A control made again after done() gets a new focus gain.
				if (onGainFocus == null)
					onGainFocus = FocusProcessor.getNativeFocusGainProcessor(m_parent);
				m_axServer = getAxCreator().createAxCtl();
				
				String name;
				
				// Bit 1 sends the clsid string formatted with '{'. Bit 2 chooses createEx so that
				// the license is passed.
				if ((m_init.modus & 1) > 0)
					name = m_init.clsid.toString('{');
				else
					name = m_init.progID;
					
				long parent = getHWND();
				
				if ((m_init.modus & 2) > 0)
					m_axServer.createEx(parent, name, m_init.license, 0L);
				else
					m_axServer.create(parent, name, 0L);
					
				// The raw container gives access to the input-message registration that routes
				// native messages to event.
				m_ax_srv = CAxCtlServer.getCAxCtlServerFromComPtr(m_axServer.getUnmarshalledRawContainer());
				
				m_ax_srv.addIInputMSGListener(this);
						
				// The init event is posted only after creation succeeds, so listeners see a
				// created control.
				m_listenerHelp.init(m_parent);

				return true;
			} catch (Exception e)
			{
				e.printStackTrace(m_ps);
			}
		}

		return false;
	}

	@Override
	public void done()
	{
		// The done event is dispatched before the control is released, so listeners can still
		// reach it.
		m_listenerHelp.done(m_parent);
		// The focus gain stops following the focus owner, so the focus manager lets go of it.
		if (onGainFocus instanceof PropertyChangeListener)
			KeyboardFocusManager.getCurrentKeyboardFocusManager()
					.removePropertyChangeListener((PropertyChangeListener) onGainFocus);
		onGainFocus = null;

		if (m_axServer != null)
		{
			try
			{
				// The input listener is removed and the container released before the server
				// itself.
				if (m_ax_srv != null)
				{
					m_ax_srv.removeIInputMSGListener(this);
					m_ax_srv.release();
					m_ax_srv = null;
				}

				m_axServer.release();
				m_axServer = null;
			} catch (Exception e)
			{
				e.printStackTrace(m_ps);
			}
		}
	}
	
	@Override
	public IWinSurface getWinSurface()
	{
		return m_axServer;		
	}


	@Override
	public void activate()
	{
		// Native focus is given first, and then the control is UI-activated. FocusProcessor calls
		// this for AWT focus gains that did not come from the control.
		if (m_axServer != null)
		{
			try
			{
				m_axServer.setFocus();
				// OLE verb: UI-activate
				m_axServer.doVerb(-4);
			} catch (Exception e)
			{
				e.printStackTrace(m_ps);
			}
		}
	}

	@Override
	public void deactivate()
	{
	}


	void addListener(AxEventListener a_oListener1)
	{
		m_listenerHelp.addListener(a_oListener1);
	}

	void removeListener(AxEventListener a_oListener)
	{
		m_listenerHelp.removeListener(a_oListener);
	}

	boolean processEvent(AWTEvent a_oEvent)
	{
		return m_listenerHelp.processEvent(a_oEvent);
	}


	void addListener(WinMsgListener a_l)
	{
		mWinMsgHelper.addListener(a_l);
	}

	void removeListener(WinMsgListener a_l)
	{
		mWinMsgHelper.removeListener(a_l);
	}
	
	
	/**
	 * Without a created server, the job is dropped without running.
	 */
	@Override
	public void call(Runnable a_job)
	{
		if (m_axServer != null)
			super.call(a_job);
	}
	
	void selectMsg(int msg, boolean set) throws ComJniException
	{
		if (m_axServer != null)
			m_axServer.select(msg, set);
	}
	
	/**
	 * m_init is created here and never reassigned.
	 */
	Init m_init = new Init();

	IAxCtlServer m_axServer = null;
	AxEventHelper m_listenerHelp = new AxEventHelper();
	WinMsgEventHelper mWinMsgHelper = new WinMsgEventHelper();
	private CAxCtlServer m_ax_srv = null;
	
	/**
	 * Created in the constructor, cleared by done, and recreated by the next init.
	 */
	public Runnable onGainFocus = null;
	
	public Runnable doTransferFocus = null, doFocusBackward = null;
}
