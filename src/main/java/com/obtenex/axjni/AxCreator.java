/*
 * Wraps an implementation-side IAxCreator behind the public IAxCreator interface, converting it
 * through IAxCreatorJCW in the constructor and forwarding the timeout getter and setter to that
 * converted pointer.
 */
package com.obtenex.axjni;

import com.obtenex.axjni.impl.jcw.IAxCreatorJCW;
import com.obtenex.comjni.ComJniException;

class AxCreator implements IAxCreator
{

	
	AxCreator(com.obtenex.axjni.impl.IAxCreator impl) throws ComJniException
	{
		this.mPtr = IAxCreatorJCW.getIAxCreatorFromUnknown(impl);
	}
	
	
	@Override
	public int getTimeOut() throws ComJniException
	{
		return this.mPtr.getTimeOut();
	}

	@Override
	public void setTimeOut(int TimeOut) throws ComJniException
	{
		this.mPtr.setTimeOut(TimeOut);
	}
	
	
	/**
	 * Clearing mPtr after the first release makes repeated calls, including the one from finalize,
	 * do nothing.
	 */
	public void release()
	{
		if (this.mPtr != null)
		{
			this.mPtr.release();
			this.mPtr = null;
		}
	}
	
	
	@Override
	public void finalize()
	{
		this.release();
	}
	
	
	com.obtenex.axjni.impl.IAxCreator mPtr = null;

}
