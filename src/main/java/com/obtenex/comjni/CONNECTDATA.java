package com.obtenex.comjni;

import com.obtenex.comjni.jcw.IUnknownJCW;

/** Class to access unmanaged structure "CONNECTDATA". */
public class CONNECTDATA extends UDT {
	
/** Size of the wrapped structure */
	public static final int BufferSize = PTR_SIZE * 2;
	
	/** Default constructor allocates a new buffer of the correct size */
	public CONNECTDATA ()
	{
		super(BufferSize);
	}

	/** Use existing buffer.
	@param nativePtr  native pointer to a buffer containing an instance of this structure */
	public CONNECTDATA (long nativePtr)
	{
		super(nativePtr, BufferSize);
	}

	/** Wrapper function. */
	public void setPUnk(IUnknown v)
		throws ComJniException
	{
		// Null stores a 0 pointer. Otherwise the raw interface pointer of v is written.
		NativeMemory.jniSetComPtr(getBufferOffset(0, 0), (v == null) ? 0 : v.getPtr(), true, true);
	}
	/** Wrapper function. */
	public IUnknown getPUnk()
		throws ComJniException
	{
		// A 0 field yields null. Otherwise the wrapper AddRefs, so it holds its own reference
		// apart from the one in the structure.
		return IUnknownJCW.getIUnknownFromComPtr(NativeMemory.jniGetLong(getBufferOffset(0, 0)), true);
	}
	 
	/** Wrapper function. */
	public void setDwCookie(int v)
		throws ComJniException
	{
		NativeMemory.jniSetInt(getBufferOffset(0, 1), v);
	}
	/** Wrapper function. */
	public int getDwCookie()
		throws ComJniException
	{
		return NativeMemory.jniGetInt(getBufferOffset(0, 1));
	}
	 
}
