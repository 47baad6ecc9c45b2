package com.obtenex.comjni;

import java.io.Closeable;
import java.io.IOException;

/**
 * Defines a user defined type (UDT).
 * <p>
 * Wraps a buffer of native memory so it can be inspected.
 * </p>
 */
public class UDT implements Closeable {
    /**
     * The size of a pointer
     */
    static final int PTR_SIZE = Dll.cnVtblEntrySize;
    
    /**
     * The size of an integer
     */
    static final int INT_SIZE = 4;

    /**
     * The size of the data area
     */
    private int mSize = 0;
    
    /**
     * The pointer to the buffer
     */
    private long mBuf = 0;

    static { Dll.start(); }
    
    /**
     * Intializes the buffer pointer in this object to track the 
     * <code>buffer</code> parameter, with a data area <code>size</code> 
     * bytes long.
     * @param buffer The native buffer to track
     * @param size The size of the data area.
     */
    public void initializeBuffer(long buffer, int size) {
        // Replaces any previous buffer without freeing it, so free or detach that one first.
        mBuf = buffer;
        mSize = size;
    }

    /**
     * Creates a new UDT wrapping a native buffer of size <code>size</code>
     * @param buffer The address of the native buffer
     * @param size The size of the data structure in that buffer
     */
    public UDT(long buffer, int size) {
        initializeBuffer(buffer, size);
    }
    
    /**
     * Allocates a zero-filled block of memory using the system API
     * and attaches this object to it.
     * @param size The number of bytes to alloc
     */
    public UDT(int size) {
        // This object owns the allocation, and close or coTaskMemFree gives it back.
        initializeBuffer(ComLib.coTaskMemAlloc(size, true), size);
    }
    
    /**
     * Free the COM allocated buffer and zero its PTR.  Redundant calls are 
     * harmless.
     */
    public void coTaskMemFree() {
        // Zeroing after the free makes repeat calls no-ops. After that, getBufferOffset throws.
        if (mBuf != 0) {
            ComLib.coTaskMemFree(mBuf);
            mBuf = 0;
        }
    }
    
    /**
     * @return the mBuf, effectively detaching it.  The caller is now
     * responsible for freeing this memory.
     */
    public long detachBuffer() {
        // After detaching, close no longer frees anything.
        long ret = mBuf;
        mBuf = 0;
        return ret;
    }
    
    /**
     * @return The length of the data type as in the value a sizeof() 
     * operator would produce.
     */
    public int getSize() {
        return mSize;
    }
    
    /**
     * @return The address of the native buffer, or 0.
     */
    public long getBuffer() {
        return mBuf;
    }
    
    /**
     * Gets the local RecordInfo for this structure
     * @return The local RecordInfo for this structure
     * @throws ComJniException Cannot return the RecordInfo
     */
    public IRecordInfo getRecordInfo() throws ComJniException {
        // The base class always returns null.
        return null;
    }
    
    /**
     * Returns the buffer pointer offset by <code>offset</code> bytes.
     * @param offset The number of bytes to offset.
     * @param extra The factor of the cnVtblEntrySize to add.
     * @return The buffer pointer offset by <code>offset</code> bytes.
     * @throws ComJniException The buffer has not been set
     */
    public long getBufferOffset(int offset, int extra) 
            throws ComJniException {
        // A freed, detached or never-set buffer fails here instead of handing out an address near
        // zero.
        if (mBuf == 0) {
            throw ComJniException.NPE;
        }
        // The offset is not checked against mSize. For example, with 8-byte pointers
        // getBufferOffset(36, 1) is mBuf + 44.
        return mBuf + offset + (Dll.cnVtblEntrySize * extra);
    }

    /**
     * Frees the COM task memory
     * @throws IOException Cannot free the COM task memory
     */
    @Override
    public void close() throws IOException {
        // Frees with CoTaskMemFree whatever buffer is held, whichever constructor attached it.
        coTaskMemFree();
    }
}
