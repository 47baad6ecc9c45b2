/*
 * Views a 32-byte type library attribute record owned by an ITypeLib and keeps that library's
 * pointer so the record can be handed back to it. release, or finalize if release was never
 * called, passes the buffer address back to the library's releaseTLibAttr, then clears the stored
 * library pointer and resets the buffer. Field accessors read and write fixed byte offsets in the
 * single slot: the guid at 0, the LCID at 16, syskind at 20, the major and minor versions at 24
 * and 26, and the flags at 28.
 */
package com.obtenex.comjni;

import com.obtenex.comjni.jcw.ITypeLibJCW;
import com.obtenex.util.Guid;

public class TLibAttr extends UDT { //32 byte
	long mParentPtr = 0;
	static public final int BufferSize = 32;
    
    public static TLibAttr getTLibAttrFromPtr(long ptr, ITypeLib parent) {
    	return ptr == 0 ? null : new TLibAttr(ptr, parent);
    }
    
    TLibAttr(long ptr, ITypeLib parent) {
        super(ptr, BufferSize);
        // parent must be non-null. getAddRefPtr supplies the pointer that release later wraps
        // again as an ITypeLibJCW.
        mParentPtr = parent.getAddRefPtr();
    }  
    
    public synchronized void release() {
    	long ptr = getBuffer();
    	// When the buffer address is zero, the call returns without releasing anything.
    	if (ptr == 0)
    		return;
    	ITypeLibJCW parent = (ITypeLibJCW)ITypeLibJCW.getITypeLibFromPtr(mParentPtr, false);
    	parent.releaseTLibAttr(ptr);
    	mParentPtr = 0;
    	initializeBuffer(0, BufferSize);
    }
    
    public void setGuid(Guid guid) throws ComJniException {
    	NativeMemory.jniSetBytes(getBufferOffset(0,0), guid.getBytes(), false);
    }
    
    public Guid getGuid() throws ComJniException {
        byte[] baBuff = new byte[16];
        NativeMemory.jniGetBytes(getBufferOffset(0,0), baBuff, false);
        return new Guid(baBuff);
    }
    
    public void setLCID(int lcid) throws ComJniException {
    	NativeMemory.jniSetInt(getBufferOffset(16, 0), lcid);
    }
    
    public int getLCID() throws ComJniException {
    	return NativeMemory.jniGetInt(getBufferOffset(16, 0));
    }
    
    public void setSyskind(int kind) throws ComJniException {
    	NativeMemory.jniSetInt(getBufferOffset(20, 0), kind);
    }
    
    public int getSyskind() throws ComJniException {
    	return NativeMemory.jniGetInt(getBufferOffset(20, 0));
    }

    public void setMinorVerNum(short verNumber) throws ComJniException {
    	NativeMemory.jniSetShort(getBufferOffset(26, 0), verNumber);
    }
    
    public short getMinorVerNum() throws ComJniException {
    	return NativeMemory.jniGetShort(getBufferOffset(26, 0));
    }
    
    public void setMajorVerNum(short verNumber) throws ComJniException {
    	NativeMemory.jniSetShort(getBufferOffset(24, 0), verNumber);
    }
    
    public short getMajorVerNum() throws ComJniException {
    	return NativeMemory.jniGetShort(getBufferOffset(24, 0));
    }

    public void setLibFlags(short attr) throws ComJniException {
    	NativeMemory.jniSetShort(getBufferOffset(28, 0), attr);
    }
    
    public short getLibFlags() throws ComJniException {
    	return NativeMemory.jniGetShort(getBufferOffset(28, 0));
    }
    
    @Override
    protected void finalize() {
    	release();
    }
}
