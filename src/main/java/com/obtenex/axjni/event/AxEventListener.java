/*
 * Listener with one callback per AxEvent kind, init and done.
 */
package com.obtenex.axjni.event;

import java.util.EventListener;

public interface AxEventListener extends EventListener
{
	public void init(AxEvent e);

	public void done(AxEvent e);
}
