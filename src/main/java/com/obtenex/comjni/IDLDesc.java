/*
 * Gives static accessors over an IDLDESC at a raw address. The reserved pointer comes first and
 * the 16-bit flags follow one vtable entry later, so the struct spans two entries.
 */
package com.obtenex.comjni;

class IDLDesc
{
  public static final int BufferSize = 2 * Dll.cnVtblEntrySize;

  public static void setDwReserved(long buffer, long dwReserved) throws
      ComJniException {
    NativeMemory.setAsPtr(buffer, dwReserved);
  }


  public static long getDwReserved(long buffer) throws
      ComJniException {
    return NativeMemory.getAsPTR(buffer);
  }


  public static void setWIDLFlags(long buffer, short wIDLFlags) {
    // The flags are placed past the pointer-sized reserved field using the platform entry size,
    // not a fixed 4 or 8.
    NativeMemory.jniSetShort(buffer + Dll.cnVtblEntrySize, wIDLFlags);
  }


  public static short getWIDLFlags(long buffer) {
    return NativeMemory.jniGetShort(buffer + Dll.cnVtblEntrySize);
  }
}
