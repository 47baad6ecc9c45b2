/*
 * Wraps a storage medium record of three pointer-sized slots: the medium type, a union holding
 * either a file name or a handle, and an IUnknown used to release the medium. release passes the
 * record to native code and then calls coTaskMemFree, so any reads of the fields must come before
 * it.
 */
package com.obtenex.comjni;

import com.obtenex.comjni.jcw.IUnknownJCW;

public class STGMEDIUM extends UDT { //12 for 32bit, 24 for 64bit 
    static public final int BufferSize = STGMEDIUM.PTR_SIZE * 3;
    
    public STGMEDIUM() {super(BufferSize);}

    public STGMEDIUM(long lBuffer) {super(lBuffer, BufferSize);}    
    
    public void setTymed(int tymed) throws ComJniException{
        NativeMemory.jniSetInt(getBufferOffset(0, 0), tymed);
    }

    public int getTymed() throws ComJniException {
        return  NativeMemory.jniGetInt(getBufferOffset(0, 0));
    }
    
    public void setLpszFileName(String sFileName) throws ComJniException{
        // The file name and the handle share slot 1, so setting one overwrites the other. tymed
        // tells which of the two is held.
        NativeMemory.jniReplaceString(getBufferOffset(0, 1), sFileName, VarType.VT_LPWSTR);
    }

    public String getLpszFileName() throws ComJniException {
        return NativeMemory.jniGetString(getBufferOffset(0, 1), true, VarType.VT_LPWSTR);
    }
    
    public void setHandle(long hGlobal) throws ComJniException{
        NativeMemory.setPtrToNative(getBufferOffset(0, 1), hGlobal);
    }

    public long getHandle() throws ComJniException {
        return  NativeMemory.getAsPTR(getBufferOffset(0, 1));
    }
    
    public void setPUnkForRelease(IUnknown pUnk) throws ComJniException{
        NativeMemory.jniSetComPtr(getBufferOffset(0, 2), (pUnk == null) ? 0 : pUnk.getPtr(), true, true);
    }

    public IUnknown getPUnkForRelease() throws ComJniException {
        return IUnknownJCW.getIUnknownFromComPtr(NativeMemory.jniGetLong(getBufferOffset(0, 2)), true);
    }
    
    public void release() {
    	long address = getBuffer();
    	if (address != 0) {
    		// The native release runs first, while the record's fields are still in place, and
    		// only then come coTaskMemFree and the buffer reset.
    		jniRelease(address);
    		coTaskMemFree();
    		initializeBuffer(0, getSize());
    	}
    }

	private static native void jniRelease(long STGMEDIUMptr);
}
