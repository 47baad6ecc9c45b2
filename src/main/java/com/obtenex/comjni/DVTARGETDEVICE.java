/*
 * Wraps a fixed 16-byte native buffer and exposes its leading int size field and four short offset
 * fields through NativeMemory. Every accessor passes 0 as the second argument of getBufferOffset,
 * so BufferSize and all positions stay the same on 32-bit and 64-bit JVMs.
 */
package com.obtenex.comjni;

public class DVTARGETDEVICE extends UDT
{
	public final static int BufferSize = 16;
	
	public DVTARGETDEVICE()
	{
		super(BufferSize);
	}

	public DVTARGETDEVICE(final long offsetBuffer)
	{
		super(offsetBuffer, BufferSize);
	}
	
	/**
	 * tdSize fills bytes 0 to 3, so the first short offset starts right after it at byte 4.
	 */
	public void settdSize(final int val) throws ComJniException
	{
		NativeMemory.jniSetInt(getBufferOffset(0, 0), val);
	}
	
	public int gettdSize() throws ComJniException
	{
		return NativeMemory.jniGetInt(getBufferOffset(0, 0));
	}
	
	/**
	 * Bytes 4 and 6 hold the driver and device name offsets, bytes 8 and 10 the port and
	 * extended-devmode offsets, whatever the pointer size.
	 */
	public void settdDriverNameOffset(final short val) throws ComJniException
	{
		NativeMemory.jniSetShort(getBufferOffset(4, 0), val);
	}
	
	public short gettdDriverNameOffset() throws ComJniException
	{
		return NativeMemory.jniGetShort(getBufferOffset(4, 0));
	}
	
	public void settdDeviceNameOffset(final short val) throws ComJniException
	{
		NativeMemory.jniSetShort(getBufferOffset(6, 0), val);
	}
	
	public short gettdDeviceNameOffset() throws ComJniException
	{
		return NativeMemory.jniGetShort(getBufferOffset(6, 0));
	}
	
	public void settdPortNameOffset(final short val) throws ComJniException
	{
		NativeMemory.jniSetShort(getBufferOffset(8, 0), val);
	}
	
	public short gettdPortNameOffset() throws ComJniException
	{
		return NativeMemory.jniGetShort(getBufferOffset(8, 0));
	}
	
	/**
	 * The last field ends at byte 12; bytes 12 to 15 of the 16-byte buffer have no accessor in
	 * this class.
	 */
	public void settdExtDevmodeOffset(final short val) throws ComJniException
	{
		NativeMemory.jniSetShort(getBufferOffset(10, 0), val);
	}
	
	public short gettdExtDevmodeOffset() throws ComJniException
	{
		return NativeMemory.jniGetShort(getBufferOffset(10, 0));
	}
	
}
