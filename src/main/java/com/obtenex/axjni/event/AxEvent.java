/*
 * An AWTEvent subclass that carries only a source and an int id and adds no fields of its own.
 */
package com.obtenex.axjni.event;

import java.awt.AWTEvent;

/**
 * Tells that a hosted control or document was set up (id 2000) or is being taken down (id 2001).
 * Both ids lie above AWTEvent.RESERVED_ID_MAX, so components get them without an event mask.
 */
public class AxEvent extends AWTEvent
{
	private static final long serialVersionUID = 1L;

	public AxEvent(Object source, int id)
	{
		super(source, id);
	}
}
