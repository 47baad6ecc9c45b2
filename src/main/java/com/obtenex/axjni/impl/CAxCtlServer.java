/*
 * Wraps a native control server object behind IAxCtlServer and lets Java listeners receive its
 * IInputMSG events. Each added listener is wrapped in an IInputMSGHandlerImpl, which is advised on
 * this object for IInputMSG.DIID and kept in eventHandlers. Removal finds that handler by listener
 * identity, unadvises it and drops it. The static factories return null for a zero pointer or a
 * null interface and otherwise pick the matching base constructor.
 */
package com.obtenex.axjni.impl;

import com.obtenex.axjni.impl.impl.IInputMSGHandlerImpl;
import com.obtenex.axjni.impl.jcw.IAxCtlServerJCW;
import com.obtenex.util.Guid;

public class CAxCtlServer extends IAxCtlServerJCW implements IAxCtlServer {
	
	public static final Guid ClassID = new Guid(0x2A675FEB,(short)0x69E4,(short)0x4603,new char[]{});
	
	static public CAxCtlServer getCAxCtlServerFromComPtr(final long comPtr, final boolean addRef)
		throws com.obtenex.comjni.ComJniException
	{
		return (comPtr==0) ? null : new CAxCtlServer(comPtr, addRef);
	}
	
	static public CAxCtlServer getCAxCtlServerFromComPtr(final long comPtr)
		throws com.obtenex.comjni.ComJniException
	{
		return (comPtr==0) ? null : new CAxCtlServer(comPtr);
	}
	
	static public CAxCtlServer getCAxCtlServerFromUnknown(final com.obtenex.comjni.IUnknown intf)
		throws com.obtenex.comjni.ComJniException
	{
		return (intf==null) ? null : new CAxCtlServer(intf);
	}
	
	static public CAxCtlServer convertComPtrToCAxCtlServer(final long comPtr, final boolean addRef)
		throws com.obtenex.comjni.ComJniException
	{
		return (comPtr==0) ? null : new CAxCtlServer(comPtr,true,addRef);
	}
	
	protected
	CAxCtlServer(final long comPtr_, final boolean addRef)
		throws com.obtenex.comjni.ComJniException
	{
		super(comPtr_,addRef);
	}
	
	protected
	CAxCtlServer(final long comPtr_)
		throws com.obtenex.comjni.ComJniException
	{
		super(comPtr_);
	}
	
	protected
	CAxCtlServer(final com.obtenex.comjni.IUnknown intf)
		throws com.obtenex.comjni.ComJniException
	{
		super(intf);
	}
	
	protected 
	CAxCtlServer(final long comPtr, final boolean addRef, final boolean toBeAddRef)
		throws com.obtenex.comjni.ComJniException
	{
		super(comPtr, addRef, toBeAddRef);
	}

	/**
	 * Handlers currently advised on this object, one for each addIInputMSGListener call; adding
	 * the same listener twice gives two entries.
	 */
	java.util.Vector eventHandlers = new java.util.Vector();

	public void addIInputMSGListener(final IInputMSG l)
		throws com.obtenex.comjni.ComJniException {
			IInputMSGHandlerImpl h = new IInputMSGHandlerImpl(l);
			// advise runs before the handler is stored, so if it throws, the handler is never
			// recorded and there is nothing to undo.
			h.advise(this, com.obtenex.axjni.impl.IInputMSG.DIID);
			eventHandlers.addElement(h);
	}
	
	public void removeIInputMSGListener(final IInputMSG l)
		throws com.obtenex.comjni.ComJniException {
		// Matches by reference (==), not equals. Only the first matching handler is unadvised and
		// removed, so a listener added twice needs two removals. unAdvise runs before
		// removeElementAt, so if it throws, the handler stays in the list.
		for(int i=0;i<eventHandlers.size();i++)
			if(((IInputMSGHandlerImpl)eventHandlers.elementAt(i)).listener==l) {
				((IInputMSGHandlerImpl)eventHandlers.elementAt(i)).unAdvise(this);
				eventHandlers.removeElementAt(i);
				return;
			}
		// Reached when no stored handler belongs to l, for example a listener that was never added
		// or was already removed.
		throw new IllegalArgumentException();	
	}
	
}
