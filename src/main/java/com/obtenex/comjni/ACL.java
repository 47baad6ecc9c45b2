package com.obtenex.comjni;

/** Class to access unmanaged structure "ACL". */
public class ACL extends UDT {
	
/** Size of the wrapped structure */
	public static final int BufferSize = 8;
	
	/** Default constructor allocates a new buffer of the correct size */
	public ACL ()
	{
		// The fields lie at byte offsets 0, 1, 2, 4 and 6. The last short ends at byte 8, which
		// fills BufferSize exactly.
		super(BufferSize);
	}

	/** Use existing buffer.
	@param nativePtr  native pointer to a buffer containing an instance of this structure */
	public ACL (long nativePtr)
	{
		// nativePtr must point to at least 8 readable bytes.
		super(nativePtr, BufferSize);
	}

	/** Wrapper function. */
	public void setAclRevision(byte v)
		throws ComJniException
	{
		NativeMemory.jniSetByte(getBufferOffset(0, 0), v);
	}
	/** Wrapper function. */
	public byte getAclRevision()
		throws ComJniException
	{
		return NativeMemory.jniGetByte(getBufferOffset(0, 0));
	}
	 
	/** Wrapper function. */
	public void setSbz1(byte v)
		throws ComJniException
	{
		NativeMemory.jniSetByte(getBufferOffset(1, 0), v);
	}
	/** Wrapper function. */
	public byte getSbz1()
		throws ComJniException
	{
		return NativeMemory.jniGetByte(getBufferOffset(1, 0));
	}
	 
	/** Wrapper function. */
	public void setAclSize(short v)
		throws ComJniException
	{
		NativeMemory.jniSetShort(getBufferOffset(2, 0), v);
	}
	/** Wrapper function. */
	public short getAclSize()
		throws ComJniException
	{
		return NativeMemory.jniGetShort(getBufferOffset(2, 0));
	}
	 
	/** Wrapper function. */
	public void setAceCount(short v)
		throws ComJniException
	{
		NativeMemory.jniSetShort(getBufferOffset(4, 0), v);
	}
	/** Wrapper function. */
	public short getAceCount()
		throws ComJniException
	{
		return NativeMemory.jniGetShort(getBufferOffset(4, 0));
	}
	 
	/** Wrapper function. */
	public void setSbz2(short v)
		throws ComJniException
	{
		// Sbz2 at offset 6 is the last field. A wider type here would run past the 8-byte buffer.
		NativeMemory.jniSetShort(getBufferOffset(6, 0), v);
	}
	/** Wrapper function. */
	public short getSbz2()
		throws ComJniException
	{
		return NativeMemory.jniGetShort(getBufferOffset(6, 0));
	}
	 
}
