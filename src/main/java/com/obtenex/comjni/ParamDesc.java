/*
 * Reads and writes the two fields of a native PARAMDESC at a given address: a pointer-sized
 * pparamdescex slot at offset 0, and the short wParamFlags one pointer width after it.
 */
package com.obtenex.comjni;

class ParamDesc {

  static public void setPparamdescex(long PARAMDESC, long value)
    throws ComJniException
  {
     NativeMemory.setAsPtr(PARAMDESC, value);
  }

  static public long getPparamdescex(long PARAMDESC)
    throws ComJniException
  {
    return NativeMemory.getAsPTR(PARAMDESC);
  }

  static public void setWParamFlags(long PARAMDESC, short value)
  {
    // The flags offset follows the pointer width, e.g. 8 when Dll.cnVtblEntrySize is 8 and 4 when
    // it is 4.
    NativeMemory.jniSetShort(PARAMDESC + Dll.cnVtblEntrySize, value);
  }

  static public short getWParamFlags(long PARAMDESC)
  {
    return NativeMemory.jniGetShort(PARAMDESC + Dll.cnVtblEntrySize);
  }

  /**
   * Two pointer widths, e.g. 16 bytes on 8-byte pointers.
   */
  static public final int BufferSize = 2*Dll.cnVtblEntrySize;  // PARAMDESCEX*  pparamdescex; USHORT    wParamFlags;
}
