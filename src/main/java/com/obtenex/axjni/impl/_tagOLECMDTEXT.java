/*
 * Maps a 16-byte native structure through the UDT base. Ints sit at offsets 0 (cmdtextf), 4
 * (cwActual) and 8 (cwBuf), and rgwz occupies offsets 12 to 15. setRgwz and getRgwz move short
 * arrays at offset 12 through jniSetShorts and jniGetShorts. allocRgwz and replaceRgwz call
 * jniCoAllocShortsByRef there, and freeRgwz calls jniCoMemFreePtrs there.
 */
package com.obtenex.axjni.impl;

import com.obtenex.util.Guid;

public class _tagOLECMDTEXT extends com.obtenex.comjni.UDT {
	public static Guid CLSID = new Guid(0,(short)0,(short)0,new char[]{});
	static public final int BufferSize = 16;
	public
	_tagOLECMDTEXT()
	{
		super(BufferSize);
	}
	public
	_tagOLECMDTEXT(final int bufLoc)
	{
		super(bufLoc,BufferSize);
	}
	public void setCmdtextf(final int nVal)
		throws com.obtenex.comjni.ComJniException
	{
		final long buf= getBuffer();
		// Zero buffer address raises NullPointerException before native access, as in every
		// accessor here.
		if(buf==0) throw new NullPointerException();
			com.obtenex.comjni.NativeMemory.jniSetInt(buf+0,nVal)	
		;
	}
	public int getCmdtextf()
		throws com.obtenex.comjni.ComJniException
	{
		final long buf= getBuffer();
		if(buf==0) throw new NullPointerException();
		return 
			com.obtenex.comjni.NativeMemory.jniGetInt(buf+0)
		;
	}
	public void setCwActual(final int nVal)
		throws com.obtenex.comjni.ComJniException
	{
		final long buf= getBuffer();
		if(buf==0) throw new NullPointerException();
			// Offset 4 lies just past the int at offset 0.
			com.obtenex.comjni.NativeMemory.jniSetInt(buf+4,nVal)	
		;
	}
	public int getCwActual()
		throws com.obtenex.comjni.ComJniException
	{
		final long buf= getBuffer();
		if(buf==0) throw new NullPointerException();
		return 
			com.obtenex.comjni.NativeMemory.jniGetInt(buf+4)
		;
	}
	public void setCwBuf(final int nVal)
		throws com.obtenex.comjni.ComJniException
	{
		final long buf= getBuffer();
		if(buf==0) throw new NullPointerException();
			// Offset 8 follows the two ints at 0 and 4.
			com.obtenex.comjni.NativeMemory.jniSetInt(buf+8,nVal)	
		;
	}
	public int getCwBuf()
		throws com.obtenex.comjni.ComJniException
	{
		final long buf= getBuffer();
		if(buf==0) throw new NullPointerException();
		return 
			com.obtenex.comjni.NativeMemory.jniGetInt(buf+8)
		;
	}
	public void setRgwz(final short[] nVal)
		throws com.obtenex.comjni.ComJniException
	{
		final long buf= getBuffer();
		if(buf==0) throw new NullPointerException();
		// Writes through jniSetShorts with flag false, while the alloc and replace methods go
		// through jniCoAllocShortsByRef at the same offset.
		com.obtenex.comjni.NativeMemory.jniSetShorts(buf+12, nVal,false)		
		;
	}
	public void replaceRgwz(final short[] nVal)
		throws com.obtenex.comjni.ComJniException
	{
		final long buf= getBuffer();
		if(buf==0) throw new NullPointerException();
		// Identical to allocRgwz except that the final flag is true.
		com.obtenex.comjni.NativeMemory.jniCoAllocShortsByRef(buf+12, nVal,true)		
		;
	}
	public void allocRgwz(final short[] nVal)
		throws com.obtenex.comjni.ComJniException
	{
		final long buf= getBuffer();
		if(buf==0) throw new NullPointerException();
		com.obtenex.comjni.NativeMemory.jniCoAllocShortsByRef(buf+12, nVal,false)		
		;
	}
	public void freeRgwz()
		throws com.obtenex.comjni.ComJniException
	{
		final long buf= getBuffer();
		if(buf==0) throw new NullPointerException();
		// The count of 1 covers the single slot at offset 12.
		com.obtenex.comjni.NativeMemory.jniCoMemFreePtrs(buf+12,1)
		;
	}
	public short[] getRgwz(final int length)
		throws com.obtenex.comjni.ComJniException
	{
		final long buf= getBuffer();
		if(buf==0) throw new NullPointerException();
		final long addr = buf+12;
		// The caller supplies the length. For example, length 5 fills a new 5-element array from
		// offset 12, and length 0 returns an empty array.
		final short[] value = new short[length];
		com.obtenex.comjni.NativeMemory.jniGetShorts(addr,value,false);
		return value;
	}
}
