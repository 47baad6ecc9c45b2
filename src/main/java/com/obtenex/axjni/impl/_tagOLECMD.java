/*
 * Maps an 8-byte native structure through the UDT base. The no-argument constructor passes only
 * BufferSize to the base; the long constructor also passes an existing address. The accessors read
 * or write 32-bit ints at offsets 0 (cmdID) and 4 (cmdf), so the two fields fill the 8 bytes
 * exactly.
 */
package com.obtenex.axjni.impl;

public class _tagOLECMD extends com.obtenex.comjni.UDT {
	static public final int BufferSize = 8;
	public
	_tagOLECMD()
	{
		super(BufferSize);
	}
	public
	_tagOLECMD(final long bufLoc)
	{
		super(bufLoc,BufferSize);
	}
	public void setCmdID(final int nuVal)
		throws com.obtenex.comjni.ComJniException
	{
		final long buf= getBuffer();
		// A zero buffer address raises NullPointerException before any native access; every
		// accessor makes this check.
		if(buf==0) throw new NullPointerException();
			com.obtenex.comjni.NativeMemory.jniSetInt(buf+0,nuVal)	
		;
	}
	public int getCmdID()
		throws com.obtenex.comjni.ComJniException
	{
		final long buf= getBuffer();
		if(buf==0) throw new NullPointerException();
		return 
			com.obtenex.comjni.NativeMemory.jniGetInt(buf+0)
		;
	}
	public void setCmdf(final int nuVal)
		throws com.obtenex.comjni.ComJniException
	{
		final long buf= getBuffer();
		if(buf==0) throw new NullPointerException();
			// Offset 4 follows the 4-byte int at offset 0.
			com.obtenex.comjni.NativeMemory.jniSetInt(buf+4,nuVal)	
		;
	}
	public int getCmdf()
		throws com.obtenex.comjni.ComJniException
	{
		final long buf= getBuffer();
		if(buf==0) throw new NullPointerException();
		return 
			com.obtenex.comjni.NativeMemory.jniGetInt(buf+4)
		;
	}
}
