/*
 * Presents a native buffer laid out as the METAFILEPICT structure in the class comment: three
 * 4-byte ints followed by a handle slot. Each accessor reads getBuffer(), throws
 * NullPointerException when it is 0, and otherwise reads or writes through NativeMemory at a fixed
 * byte offset. The handle slot starts at 12 plus Dll.cnOffsetAlignmentLong. The HMF32 pair uses 4
 * bytes there and the HMF pair uses 8 bytes, so the two pairs overlap at the same address.
 */
package com.obtenex.wingdi;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.Dll;
import com.obtenex.comjni.NativeMemory;
import com.obtenex.comjni.UDT;
import com.obtenex.util.Guid;

public class METAFILEPICT extends UDT {

	/*
		struct tagMETAFILEPICT {
		LONG mm;
		LONG xExt;
		LONG yExt;
#if defined(_WIN64)
		__int3264 hMF;
#else
		HMETAFILE hMF;
#endif
	} METAFILEPICT, * LPMETAFILEPICT;
*/

	public static final Guid CLSID = Guid.Empty;
	
	// Три поля LONG по 4 байта, выравнивание и Dll.cnVtblEntrySize
	public static final int BufferSize = 4 * 3 + Dll.cnOffsetAlignmentLong + Dll.cnVtblEntrySize;
	


	public METAFILEPICT(){
		super(BufferSize);
	}

	public METAFILEPICT(long attachThroughComJni){
		// The given address is passed with BufferSize to UDT, and the accessors then read or write
		// up to 12 + alignment + 8 bytes past getBuffer().
		super(attachThroughComJni, BufferSize);
	}
	
	public void setMm(int mm) throws ComJniException{
		long addr = this.getBuffer();
		if (addr != 0)
			NativeMemory.jniSetInt(addr, mm);
		else
			throw new NullPointerException();
	}
	public int getMm() throws ComJniException{
		long addr = this.getBuffer();
		if (addr != 0)
			return NativeMemory.jniGetInt(addr);
		else
			throw new NullPointerException();
	}
	
	public void setXExt(int xExt) throws ComJniException{
		long addr = this.getBuffer();
		// xExt is the second int, 4 bytes after mm.
		if (addr != 0)
			NativeMemory.jniSetInt(addr + 4, xExt);
		else
			throw new NullPointerException();
	}
	public int getXExt() throws ComJniException{
		long addr = this.getBuffer();
		if (addr != 0)
			return NativeMemory.jniGetInt(addr + 4);
		else
			throw new NullPointerException();
	}
	
	public void setYExt(int yExt) throws ComJniException{
		long addr = this.getBuffer();
		// yExt is the third int, at offset 8.
		if (addr != 0)
			NativeMemory.jniSetInt(addr + 8, yExt);
		else
			throw new NullPointerException();
	}
	public int getYExt() throws ComJniException{
		long addr = this.getBuffer();
		if (addr != 0)
			return NativeMemory.jniGetInt(addr + 8);
		else
			throw new NullPointerException();
	}
	
	public void setHMF32(int hmf32) throws ComJniException{
		long addr = this.getBuffer();
		// Writes only 4 bytes of the handle slot, so on an 8-byte slot the other 4 bytes keep
		// their previous contents.
		if (addr != 0)
			NativeMemory.jniSetInt(addr + 12 + Dll.cnOffsetAlignmentLong, hmf32);
		else
			throw new NullPointerException();
	}
	public int getHMF32() throws ComJniException{
		long addr = this.getBuffer();
		if (addr != 0)
			return NativeMemory.jniGetInt(addr + 12 + Dll.cnOffsetAlignmentLong);
		else
			throw new NullPointerException();
	}
	
	public void setHMF(long hmf) throws ComJniException{
		long addr = this.getBuffer();
		if (addr != 0)
			NativeMemory.jniSetLong(addr + 12 + Dll.cnOffsetAlignmentLong, hmf);
		else
			throw new NullPointerException();
	}
	public long getHMF() throws ComJniException{
		long addr = this.getBuffer();
		if (addr != 0)
			return NativeMemory.jniGetLong(addr + 12 + Dll.cnOffsetAlignmentLong);
		else
			throw new NullPointerException();
	}
}
