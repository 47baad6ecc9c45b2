/*
 * Reads and writes the two 4-byte int fields of a native SAFEARRAYBOUND at a given address: the
 * element count at offset 0 and the lower bound at offset 4.
 */
package com.obtenex.comjni;

class SAFEARRAYBOUND {

  public static void setCElements(long pLong, int value)
    throws ComJniException
  {
    NativeMemory.jniSetInt(pLong, value);
  }

  public static int getCElements(long pLong)
      throws ComJniException
  {
    return NativeMemory.jniGetInt(pLong);
  }

  public static void setLLbound(long pLong, int value)
      throws ComJniException
  {
    NativeMemory.jniSetInt(pLong+4, value);
  }

  public static int getLLbound(long pLong)
      throws ComJniException
  {
    return NativeMemory.jniGetInt(pLong+4);
  }

  /**
   * 4 + 4 = 8 bytes.
   */
  public  static final int BufferSize = 8;// cElements+lLbound
}
