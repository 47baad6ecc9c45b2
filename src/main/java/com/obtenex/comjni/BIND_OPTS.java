package com.obtenex.comjni;

/** Class to access unmanaged structure "BIND_OPTS". */
public class BIND_OPTS extends UDT {
	
/** Size of the wrapped structure */
	public static final int BufferSize = 16;
	
	/** Default constructor allocates a new buffer of the correct size */
	public BIND_OPTS ()
	{
		// Four int fields at offsets 0, 4, 8 and 12 fill the 16 bytes exactly.
		super(BufferSize);
	}

	/** Use existing buffer.
	@param nativePtr  native pointer to a buffer containing an instance of this structure */
	public BIND_OPTS (long nativePtr)
	{
		// nativePtr must point to at least 16 bytes, since the accessors read and write at fixed
		// offsets up to byte 15.
		super(nativePtr, BufferSize);
	}

	/** Wrapper function. */
	public void setCbStruct(int v)
		throws ComJniException
	{
		// CbStruct is written exactly as given. Nothing here fills it with BufferSize.
		NativeMemory.jniSetInt(getBufferOffset(0, 0), v);
	}
	/** Wrapper function. */
	public int getCbStruct()
		throws ComJniException
	{
		return NativeMemory.jniGetInt(getBufferOffset(0, 0));
	}
	 
	/** Wrapper function. */
	public void setGrfFlags(int v)
		throws ComJniException
	{
		NativeMemory.jniSetInt(getBufferOffset(4, 0), v);
	}
	/** Wrapper function. */
	public int getGrfFlags()
		throws ComJniException
	{
		return NativeMemory.jniGetInt(getBufferOffset(4, 0));
	}
	 
	/** Wrapper function. */
	public void setGrfMode(int v)
		throws ComJniException
	{
		NativeMemory.jniSetInt(getBufferOffset(8, 0), v);
	}
	/** Wrapper function. */
	public int getGrfMode()
		throws ComJniException
	{
		return NativeMemory.jniGetInt(getBufferOffset(8, 0));
	}
	 
	/** Wrapper function. */
	public void setDwTickCountDeadline(int v)
		throws ComJniException
	{
		NativeMemory.jniSetInt(getBufferOffset(12, 0), v);
	}
	/** Wrapper function. */
	public int getDwTickCountDeadline()
		throws ComJniException
	{
		return NativeMemory.jniGetInt(getBufferOffset(12, 0));
	}
	 
}
