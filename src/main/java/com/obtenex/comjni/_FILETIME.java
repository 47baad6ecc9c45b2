package com.obtenex.comjni;

/**
 * Maps to the Windows FILETIME structure.
 *
 */
public class _FILETIME extends UDT {

    /**
     * The size of the buffer in bytes.
     */
    public static final int BufferSize = 8;

    /**
     * Allocates 8 zero-filled bytes that this object owns; close frees them.
     */
    public _FILETIME() {
        super(BufferSize);
    }

    /**
     * Wraps existing memory, but close would still free it with CoTaskMemFree.
     */
    public _FILETIME(long buffer) {
        super(buffer, BufferSize);
    }
    
    /**
     * The low-order 32 bits of the file time.
     * @param dwLowDateTime The low-order 32 bits of the file time.
     * @throws ComJniException Cannot set time
     */
    public void setDwLowDateTime(int dwLowDateTime) throws ComJniException {
        // The low half comes first. The int accessors are signed, so combine the halves as ((long)
        // high << 32) | (low & 0xFFFFFFFFL). A low of -1 then stands for 0xFFFFFFFF.
        NativeMemory.jniSetInt(getBufferOffset(0, 0), dwLowDateTime);
    }
    
    /**
     * The low-order 32 bits of the file time.
     * @return The low-order 32 bits of the file time.
     * @throws ComJniException Cannot get time
     */
    public int getDwLowDateTime() throws ComJniException {
        return NativeMemory.jniGetInt(getBufferOffset(0, 0));
    }

    
    /**
     * The high-order 32 bits of the file time.
     * @param dwHighDateTime The high-order 32 bits of the file time.
     * @throws ComJniException Cannot set time
     */
    public void setDwHighDateTime(int dwHighDateTime) throws ComJniException {
        NativeMemory.jniSetInt(getBufferOffset(4, 0), dwHighDateTime);
    }

    /**
     * The high-order 32 bits of the file time.
     * @return The high-order 32 bits of the file time.
     * @throws ComJniException Cannot get time
     */
    public int getDwHighDateTime() throws ComJniException {
        return NativeMemory.jniGetInt(getBufferOffset(4, 0));
    }
}
