/*
 * Wraps a native COM object behind the IAxCreator interface and passes the pointer or IUnknown to
 * the IAxCreatorJCW base. The static factories return null for a zero pointer or a null interface
 * instead of constructing, so callers must check the result. The public constructors create a
 * fresh instance through ComLib.coCreateInstance, using ClassID and IAxCreator.IID.
 */
package com.obtenex.axjni.impl;

import com.obtenex.axjni.impl.jcw.IAxCreatorJCW;
import com.obtenex.util.Guid;

public class AxCreator extends IAxCreatorJCW implements IAxCreator {
	
	/**
	 * Class identifier that both public constructors pass to coCreateInstance.
	 */
	public static final Guid ClassID = new Guid(0x49F2D8AA,(short)0x32B9,(short)0x40E8,new char[]{});
	
	static public AxCreator getAxCreatorFromComPtr(final long comPtr, final boolean addRef)
		throws com.obtenex.comjni.ComJniException
	{
		// A zero pointer yields null; otherwise addRef goes to the base constructor unchanged.
		return (comPtr==0) ? null : new AxCreator(comPtr, addRef);
	}
	
	static public AxCreator getAxCreatorFromComPtr(final long comPtr)
		throws com.obtenex.comjni.ComJniException
	{
		return (comPtr==0) ? null : new AxCreator(comPtr);
	}
	
	static public AxCreator getAxCreatorFromUnknown(final com.obtenex.comjni.IUnknown intf)
		throws com.obtenex.comjni.ComJniException
	{
		return (intf==null) ? null : new AxCreator(intf);
	}
	
	static public AxCreator convertComPtrToAxCreator(final long comPtr, final boolean addRef)
		throws com.obtenex.comjni.ComJniException
	{
		// Unlike getAxCreatorFromComPtr, this passes true as the second flag and the caller's
		// addRef as the third, which selects the three-argument base constructor.
		return (comPtr==0) ? null : new AxCreator(comPtr,true,addRef);
	}
	
	protected
	AxCreator(final long comPtr_, final boolean addRef)
		throws com.obtenex.comjni.ComJniException
	{
		super(comPtr_,addRef);
	}
	
	protected
	AxCreator(final long comPtr_)
		throws com.obtenex.comjni.ComJniException
	{
		super(comPtr_);
	}
	
	protected
	AxCreator(final com.obtenex.comjni.IUnknown intf)
		throws com.obtenex.comjni.ComJniException
	{
		super(intf);
	}
	
	protected 
	AxCreator(final long comPtr, final boolean addRef, final boolean toBeAddRef)
		throws com.obtenex.comjni.ComJniException
	{
		super(comPtr, addRef, toBeAddRef);
	}
	public
	AxCreator(final short maxWaitSeconds)
		throws com.obtenex.comjni.ComJniException
	{
		// The pointer returned by coCreateInstance is wrapped with addRef false, and
		// maxWaitSeconds is forwarded to coCreateInstance.
		super(com.obtenex.comjni.ComLib.coCreateInstance(ClassID, com.obtenex.axjni.impl.IAxCreator.IID, maxWaitSeconds),false);
	}
		
	public
	AxCreator()
		throws com.obtenex.comjni.ComJniException
	{
		// Same as the timed constructor, but uses the coCreateInstance overload that takes no wait
		// limit.
		super(com.obtenex.comjni.ComLib.coCreateInstance(ClassID, com.obtenex.axjni.impl.IAxCreator.IID),false);	
	}
	
}
