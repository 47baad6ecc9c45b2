/*
 * Views an advise-connection record whose first part is an embedded FORMATETC, followed by the
 * advise flags, an advise sink pointer and a connection id. Fields past the FORMATETC are
 * addressed with FORMATETC.BufferSize as the byte offset plus a slot index, so this layout depends
 * on that size staying in step with FORMATETC.
 */
package com.obtenex.comjni;

import com.obtenex.comjni.jcw.IAdviseSinkJCW;

public class STATDATA extends UDT {
    static public final int BufferSize = FORMATETC.BufferSize
                                         + 3 * STATDATA.PTR_SIZE /* advf, pAdvSink, dwConnection */
                                         ;

    public STATDATA() {super(BufferSize);}

    public STATDATA(long lBuffer) {super(lBuffer, BufferSize);}

    public FORMATETC attachFormatetc() throws ComJniException{
        return new FORMATETC(getBufferOffset(0, 0));
    }

    public void setAdvf(int advf) throws ComJniException{
        NativeMemory.jniSetInt(getBufferOffset(FORMATETC.BufferSize, 0), advf);
    }

    public int getAdvf() throws ComJniException {
        return NativeMemory.jniGetInt(getBufferOffset(FORMATETC.BufferSize, 0));
    }
    
    public void setPAdvSink(IAdviseSink pAdvSink) throws ComJniException{
        // A null sink is written as a zero pointer. Otherwise the sink's COM pointer is stored
        // through jniSetComPtr rather than a plain long write.
        NativeMemory.jniSetComPtr(getBufferOffset(FORMATETC.BufferSize, 1), (pAdvSink == null) ? 0 : pAdvSink.getPtr(), true, true);
    }

    public IAdviseSink getPAdvSink() throws ComJniException {
        return IAdviseSinkJCW.getIAdviseSinkFromComPtr(NativeMemory.jniGetLong(getBufferOffset(FORMATETC.BufferSize, 1)), true);
    }
    
    public void setDwConnection(int dwConnection) throws ComJniException{
        NativeMemory.jniSetInt(getBufferOffset(FORMATETC.BufferSize, 2), dwConnection);
    }

    public int getDwConnection() throws ComJniException {
        return NativeMemory.jniGetInt(getBufferOffset(FORMATETC.BufferSize, 2));
    }
}
