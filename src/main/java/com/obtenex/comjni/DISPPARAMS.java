/*
 * Wraps a native buffer of 2 * PTR_SIZE + 8 bytes (16 with 4-byte pointers, 24 with 8-byte ones)
 * and reads or writes its named-argument id array and its two int counts through NativeMemory.
 */
package com.obtenex.comjni;

public class DISPPARAMS extends UDT
{
	public static final int BufferSize = 2 * PTR_SIZE + 8;
	
	public DISPPARAMS()
	{
		super(BufferSize);
	}

	public DISPPARAMS(final long offsetBuffer)
	{
		super(offsetBuffer, BufferSize);
	}
	
	public void setRgdispidNamedArgs(final int[] val) throws ComJniException
	{
		NativeMemory.jniSetInts(getBufferOffset(0, 1), val, true);
	}
	
	/**
	 * Replace and alloc call the same native allocation with the flag set to true and to false;
	 * free hands that one pointer slot to jniCoMemFreePtrs.
	 */
	public void replaceRgdispidNamedArgs(final int[] val) throws ComJniException
	{
		NativeMemory.jniCoAllocIntsByRef(getBufferOffset(0, 1), val, true);
	}
	
	public void allocRgdispidNamedArgs(final int[] val) throws ComJniException
	{
		NativeMemory.jniCoAllocIntsByRef(getBufferOffset(0, 1), val, false);
	}
	
	public void freeRgdispidNamedArgs() throws ComJniException
	{
		NativeMemory.jniCoMemFreePtrs(getBufferOffset(0, 1), 1);
	}
	
	/**
	 * The length comes from the caller, not the buffer; a negative dimension1 throws
	 * NegativeArraySizeException before any native read.
	 */
	public int[] getRgdispidNamedArgs(final int dimension1) throws ComJniException
	{
		final int[] result = new int[dimension1];
		NativeMemory.jniGetInts(getBufferOffset(0, 1), result, true);
		return result;
	}
	
	public void setCArgs(final int val) throws ComJniException
	{
		NativeMemory.jniSetInt(getBufferOffset(0, 2), val);
	}
	
	public int getCArgs() throws ComJniException
	{
		return NativeMemory.jniGetInt(getBufferOffset(0, 2));
	}
	
	public void setCNamedArgs(final int val) throws ComJniException
	{
		NativeMemory.jniSetInt(getBufferOffset(4, 2), val);
	}
	
	public int getCNamedArgs() throws ComJniException
	{
		return NativeMemory.jniGetInt(getBufferOffset(4, 2));
	}
	
}
