/*
 * Exposes a storage statistics record held in native memory: the element name, type and size,
 * three file times, the mode and lock flags, a class id and the state bits. Scalars are read and
 * written in place through NativeMemory, and the name goes through the string helpers as a wide
 * string. The times come back as _FILETIME objects built over addresses inside this buffer. The
 * class id is copied in and out as 16 bytes wrapped in a Guid.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public class STATSTG extends UDT {
    static public final int BufferSize = /* LPWSTR  pwcsName, DWORD  type */ Dll.cnVtblEntrySize + 4
                                         + Dll.cnOffsetAlignIntLong /* padding */
                                         + Dll.cnVtblEntrySize + 8  /* ULARGE_INTEGER  cbSize */
                                         + 8 /* FILETIME */
                                         + 8 /* FILETIME */
                                         + 4 /* DWORD  grfMode */
                                         + 4 /*  DWORD  grfLocksSupported */
                                         + 16 /*CLSID  clsid */
                                         + 4 /* DWORD  grfStateBits */
                                         + 4 /* DWORD  reserved */
                                         ;

    public STATSTG (){ super(BufferSize);}
    public STATSTG (long lBuffer){super(lBuffer, BufferSize);}
    
    /**
     * Byte offset of the type field, directly after the name pointer; the cbSize offset adds the
     * four bytes of type.
     */
    static final int nOffsetType = Dll.cnVtblEntrySize;
    static final int nOffsetCbSize = nOffsetType + 4;
    
    
    public void setPwcsName(String sName) throws ComJniException{
    	// Uses jniReplaceString rather than a plain pointer write, so the native helper replaces
    	// the name stored in slot 0 as a wide string.
    	NativeMemory.jniReplaceString(getBufferOffset(0, 0), sName, VarType.VT_LPWSTR);
    }
    
    public String getPwcsName() throws ComJniException{
    	return NativeMemory.jniGetString(getBufferOffset(0, 0), true, VarType.VT_LPWSTR);
    }
    
    public void setType(int dwData) throws ComJniException{
    	NativeMemory.jniSetInt(getBufferOffset(0, 1), dwData);
    }
    
    public int getType() throws ComJniException {
    	return NativeMemory.jniGetInt(getBufferOffset(0, 1));
    }
    
    public void setCbSize(long ullcbSize) throws ComJniException{
    	NativeMemory.jniSetLong(getBufferOffset(0, 2), ullcbSize);
    }
    
    public long getCbSize() throws ComJniException {
    	return NativeMemory.jniGetLong(getBufferOffset(0, 2));
    }
    
    public _FILETIME attachMtime() throws ComJniException {
    	return new _FILETIME(getBufferOffset(0, 3));
    }
    
    public _FILETIME attachCtime() throws ComJniException {
    	return new _FILETIME(getBufferOffset(0, 4));
    }
    
    public _FILETIME attachAtime() throws ComJniException {
    	return new _FILETIME(getBufferOffset(0, 5));
    }
    
    public void setGrfMode(int STGMode) throws ComJniException{
    	NativeMemory.jniSetInt(getBufferOffset(0, 6), STGMode);
    }
    
    public int getGrfMode() throws ComJniException {
    	return NativeMemory.jniGetInt(getBufferOffset(0, 6));
    }

    public void setGrfLocksSupported(int supportedFlags) throws ComJniException{
    	// Lock flags take the upper four bytes of slot 6, next to grfMode at offset 0.
    	NativeMemory.jniSetInt(getBufferOffset(4, 6), supportedFlags);
    }
    
    public int getGrfLocksSupported() throws ComJniException {
    	return NativeMemory.jniGetInt(getBufferOffset(4, 6));
    }

	public Guid getClsid() throws ComJniException {
		// The 16-byte class id spans slots 7 and 8, so the next field, grfStateBits, starts at
		// slot 9.
		byte[] baClsid = new byte[16];
		NativeMemory.jniGetBytes(getBufferOffset(0, 7), baClsid, false);
		return new Guid(baClsid);
	}
	
	public void setClsid(Guid clsid) throws ComJniException {
    	// A null clsid throws NullPointerException from getBytes before anything is written.
    	NativeMemory.jniSetBytes(getBufferOffset(0, 7), clsid.getBytes(), false);
	}
	
	public void setGrfStateBits(int bitFlags) throws ComJniException{
    	NativeMemory.jniSetInt(getBufferOffset(0, 9), bitFlags);
    }
    
    public int getGrfStateBits() throws ComJniException {
    	return NativeMemory.jniGetInt(getBufferOffset(0, 9));
    }
    
    public void setReserved(int dwZero) throws ComJniException{
    	NativeMemory.jniSetInt(getBufferOffset(4, 9), dwZero);
    }
    
    public int getReserved() throws ComJniException {
    	return NativeMemory.jniGetInt(getBufferOffset(4, 9));
    }
}
