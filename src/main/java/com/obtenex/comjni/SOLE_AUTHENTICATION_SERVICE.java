/*
 * Wraps one authentication service entry in native memory. The two four-byte service ids share the
 * first slot, followed by a principal name pointer and a result code, and each is read or written
 * in place through NativeMemory.
 */
package com.obtenex.comjni;

public class SOLE_AUTHENTICATION_SERVICE extends UDT {
	/**
	 * Eight bytes hold the two ids, then come the name pointer and the four-byte result, padded
	 * out to alignment.
	 */
	static public final int BufferSize = 8 + Dll.cnVtblEntrySize + 4 + Dll.cnOffsetAlignIntLong;
	
	public SOLE_AUTHENTICATION_SERVICE() {super(BufferSize);}

    public SOLE_AUTHENTICATION_SERVICE(long lBuffer) {super(lBuffer, BufferSize);}

    public void setDwAuthnSvc(int dwAuthnSvc) throws ComJniException{
        NativeMemory.jniSetInt(getBufferOffset(0, 0), dwAuthnSvc);
    }

    public int getDwAuthnSvc() throws ComJniException {
        return  NativeMemory.jniGetInt(getBufferOffset(0, 0));
    }

    public void setDwAuthzSvc(int dwAuthzSvc) throws ComJniException{
        NativeMemory.jniSetInt(getBufferOffset(4, 0), dwAuthzSvc);
    }

    public int getDwAuthzSvc() throws ComJniException {
        return NativeMemory.jniGetInt(getBufferOffset(4, 0));
    }
    
    public void setPPrincipalName(long pPrincipalName) throws ComJniException{
        NativeMemory.jniSetLong(getBufferOffset(0, 1), pPrincipalName);
    }

    public long getPPrincipalName() throws ComJniException {
        return NativeMemory.jniGetLong(getBufferOffset(0, 1));
    }

    public void setHr(int hr) throws ComJniException{
        // hr sits alone in slot 2, and only its first four bytes are written.
        NativeMemory.jniSetInt(getBufferOffset(0, 2), hr);
    }

    public int getHr() throws ComJniException {
        return NativeMemory.jniGetInt(getBufferOffset(0, 2));
    }
}
