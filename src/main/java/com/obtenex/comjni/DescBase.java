/*
 * Base for native description wrappers that keep a raw descriptor pointer and the parent pointer
 * taken from getAddRefPtr. It fetches documentation from the parent type info using the subclass's
 * member id, and finalize calls the subclass's release.
 */
package com.obtenex.comjni;

import com.obtenex.comjni.jcw.ITypeInfoJCW;

abstract class DescBase extends _StructWrapper
{
	long mPtr;
	long mParentPtr;
		
	DescBase(final long ptr, final ITypeInfo parent)
	{
		this(ptr, parent.getAddRefPtr());
	}		
		
	DescBase(final long ptr, final long parentPtr)
	{
		mPtr = ptr;
		mParentPtr = parentPtr;
	}	
	public long getPtr()
	{
		return mPtr;
	}
	
	public Documentation getDocumentation() throws NullPointerException, ComJniException
	{
		checkValid();
		// A zero parent pointer makes documentation lookup impossible, so it throws
		// NullPointerException.
		if(mParentPtr == 0L) throw new NullPointerException();
		
		final ITypeInfo ti = ITypeInfoJCW.getITypeInfoFromPtr(mParentPtr, true);
		return ti.getDocumentation(getMemid());
	}
	
	public String toString() 
	{
		try
		{
			return getClass().getName() + ": " + getDocumentation().name; 
		}
		catch (Throwable t)
		{
			// Any failure, including a zero pointer, falls back to the superclass text.
			return super.toString();
		}
	}
	
	void checkValid() throws NullPointerException
	{
		if(mPtr == 0L) throw new NullPointerException(getClass().getName());
	}
	
	protected void finalize()
	{
		release();
	}
	
	public abstract int getMemid() throws NullPointerException;
	public abstract void release();
}
