/*
 * Package-private, so only classes in com.obtenex.axjni register AxEventListener instances through
 * it.
 */
package com.obtenex.axjni;

import com.obtenex.axjni.event.AxEventListener;

/**
 * Adds and removes listeners for the init and done events of a hosted control or document.
 */
interface IAxEventHelp
{
	void addListener(AxEventListener a_l);

	void removeListener(AxEventListener a_l);

}
