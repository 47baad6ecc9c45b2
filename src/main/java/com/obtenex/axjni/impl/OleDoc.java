/*
 * Wraps a native compound-document object behind IOleDoc through the IOleDocJCW base and routes
 * its ICallbackSupport events to Java listeners. The static factories return null for a zero
 * pointer or a null interface and otherwise use the matching base constructor;
 * convertComPtrToOleDoc selects the three-argument form with true as the second flag. Each
 * listener gets its own ICallbackSupportHandlerImpl, which is advised for ICallbackSupport.DIID
 * and stored in eventHandlers until it is removed by identity.
 */
package com.obtenex.axjni.impl;

import com.obtenex.util.Guid;

/** 
 *
 * <code>OleDoc</code> represents an individual compound document
 * hosted in a native window.
 */
public class OleDoc extends com.obtenex.axjni.impl.jcw.IOleDocJCW implements com.obtenex.axjni.impl.IOleDoc {
	
	static public Guid ClassID = new Guid(0xA60E6074,(short)0xC01D,(short)0x3CA8,new char[]{});
	
	static public OleDoc getOleDocFromComPtr(final long comPtr, final boolean addRef)
		throws com.obtenex.comjni.ComJniException
	{
		return (comPtr==0) ? null : new OleDoc(comPtr, addRef);
	}
	
	static public OleDoc getOleDocFromComPtr(final long comPtr)
		throws com.obtenex.comjni.ComJniException
	{
		return (comPtr==0) ? null : new OleDoc(comPtr);
	}
	
	static public OleDoc getOleDocFromUnknown(final com.obtenex.comjni.IUnknown intf)
		throws com.obtenex.comjni.ComJniException
	{
		return (intf==null) ? null : new OleDoc(intf);
	}
	
	static public OleDoc convertComPtrToOleDoc(final long comPtr, final boolean addRef)
		throws com.obtenex.comjni.ComJniException
	{
		// Passes true as the second flag and the caller's addRef as the third, unlike
		// getOleDocFromComPtr.
		return (comPtr==0) ? null : new OleDoc(comPtr,true,addRef);
	}
	
	protected
	OleDoc(final long comPtr_, final boolean addRef)
		throws com.obtenex.comjni.ComJniException
	{
		super(comPtr_,addRef);
	}
	
	protected
	OleDoc(final long comPtr_)
		throws com.obtenex.comjni.ComJniException
	{
		super(comPtr_);
	}
	
	protected
	OleDoc(final com.obtenex.comjni.IUnknown intf)
		throws com.obtenex.comjni.ComJniException
	{
		super(intf);
	}
	
	protected 
	OleDoc(final long comPtr, final boolean addRef, final boolean toBeAddRef)
		throws com.obtenex.comjni.ComJniException
	{
		super(comPtr, addRef, toBeAddRef);
	}

/**
 * Advised handlers in insertion order, one for each addICallbackSupportListener call.
 */
java.util.Vector eventHandlers = new java.util.Vector();

public void addICallbackSupportListener(final com.obtenex.axjni.impl.ICallbackSupport l)
 		throws com.obtenex.comjni.ComJniException {
 			com.obtenex.axjni.impl.impl.ICallbackSupportHandlerImpl h = new com.obtenex.axjni.impl.impl.ICallbackSupportHandlerImpl(l);
 			// advise runs before addElement, so a failed advise leaves the list unchanged.
 			h.advise(this, com.obtenex.axjni.impl.ICallbackSupport.DIID);
 			eventHandlers.addElement(h);
 	}
 	
 	public void removeICallbackSupportListener(final com.obtenex.axjni.impl.ICallbackSupport l)
 		throws com.obtenex.comjni.ComJniException {
 		// Linear scan by reference. The first matching handler is unadvised and then removed; if
 		// unAdvise throws, it stays in the list. A listener added twice needs two removals.
 		for(int i=0;i<eventHandlers.size();i++)
 			if(((com.obtenex.axjni.impl.impl.ICallbackSupportHandlerImpl)eventHandlers.elementAt(i)).listener==l) {
 				((com.obtenex.axjni.impl.impl.ICallbackSupportHandlerImpl)eventHandlers.elementAt(i)).unAdvise(this);
 				eventHandlers.removeElementAt(i);
 				return;
 			}
 		// Thrown when l has no handler in the list.
 		throw new IllegalArgumentException();	
 	}

	
}
