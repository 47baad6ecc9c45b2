/*
 * Links AWT focus to the native control in two ways. Between startProcess and stopProcess, the
 * adapter activates the wrapped surface on ordinary AWT focus gains and deactivates it on focus
 * loss. NativeFocusGain is a reusable FOCUS_GAINED event that AxWrap replays when the control
 * takes native focus; it also watches the permanent focus owner to pass focus on. The provider is
 * a replaceable static, and when it is null no gain processor is made.
 */
package com.obtenex.axjni;

import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class FocusProcessor extends FocusAdapter
{

	static public interface INativeFocusGain extends Runnable
	{
	}

	static public interface INativeFocusGainProvider
	{
		INativeFocusGain CreateNew(Component component);
	}

	static class NativeFocusGain extends FocusEvent implements
			INativeFocusGain, PropertyChangeListener
	{
		public NativeFocusGain(Component component)
		{
			// Each instance registers with the focus manager, and AxWrap.done removes it again.
			super(component, FOCUS_GAINED);
			DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager()
					.addPropertyChangeListener(this);
		}

		/**
		 * The same event object is dispatched to its source on every run.
		 */
		@Override
		public void run()
		{
			((Component) this.getSource()).dispatchEvent(this);
		}

		/**
		 * When focus moves from the source to another component, or from null directly after the
		 * source lost it, focus in the window is requested for the new owner. For example, the
		 * change source→null sets lastBeforeNull, and the next change null→X then calls
		 * X.requestFocusInWindow.
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{

			if (!"permanentFocusOwner".equalsIgnoreCase(evt.getPropertyName()))
			{
				return;
			}

			final Object newValue = evt.getNewValue();
			final boolean change2Null = newValue == null;

			boolean oldWasSource = false;

			if (evt.getOldValue() instanceof Component)
				oldWasSource = this.getSource().equals(evt.getOldValue());

			final boolean notifyFromNull = this.lastBeforeNull;

			this.lastBeforeNull = oldWasSource && change2Null;

			if (!(newValue instanceof Component))
				return;

			Component sourceComponent = (Component) this.getSource();

			Component toTransfer = (Component) newValue;

			if ((evt.getOldValue() == null && notifyFromNull) || sourceComponent.equals(evt.getOldValue()))

				toTransfer.requestFocusInWindow();

		}

		private static final long serialVersionUID = -8901746447948985986L;

		private boolean lastBeforeNull = false;

	}

	public static INativeFocusGainProvider NativeFocusGainProvider = new INativeFocusGainProvider()
	{
		@Override
		public INativeFocusGain CreateNew(final Component component)
		{
			return new NativeFocusGain(component);
		}
	};

	/**
	 * Returns a new processor on each call.
	 */
	public static INativeFocusGain getNativeFocusGainProcessor(Component a_parent)
	{
		return NativeFocusGainProvider == null ? null : NativeFocusGainProvider.CreateNew(a_parent);
	}

	void startProcess(WinSurfaceWrap a_wrap)
	{
		m_wrap = a_wrap;
		a_wrap.m_parent.addFocusListener(this);
	}

	void stopProcess(Component a_parent)
	{
		a_parent.removeFocusListener(this);
		m_wrap = null;
	}

	/**
	 * Native gains are skipped, because activate would set focus and UI-activate the control
	 * again.
	 */
	@Override
	public void focusGained(FocusEvent e)
	{
		if (e instanceof INativeFocusGain)
			return;

		if (m_wrap != null)
			m_wrap.activate();
	}

	@Override
	public void focusLost(FocusEvent e)
	{
		if (m_wrap != null)
			m_wrap.deactivate();
	}

	WinSurfaceWrap m_wrap;
}
