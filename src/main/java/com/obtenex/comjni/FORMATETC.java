package com.obtenex.comjni;

/**
 * FormatETC struct used in IDataObject
 * Class is designed to be able to be used either for
 * Preallocated FormatETC passed by reference to some interface method or
 * for call by interface method for formatETC passed as a parameter.
 */

public class FORMATETC extends UDT {

  public static final int BufferSize = PTR_SIZE * 4;

 public FORMATETC() {
  super(BufferSize);
}

 public FORMATETC(long buffPtr) {
  super(buffPtr, BufferSize);
}

/**
 *
 * @param cfFormat long
 */
    public void setCfFormat(long cfFormat) throws
              ComJniException {
  long locPtr = getBufferOffset(0, 0);
  NativeMemory.jniSetLong(locPtr, cfFormat);
}

/**
 *
 * @return long
 */
public long getCfFormat() throws
            ComJniException {
  long locPtr = getBufferOffset(0, 0);
  return NativeMemory.jniGetLong(locPtr);
}

/**
 *
 * @param ptd long
 */
    public void setPtd(long ptd) throws
    ComJniException {
  long locPtr = getBufferOffset(0, 1);
  NativeMemory.jniSetLong(locPtr, ptd);
}

 /**
 *
 * @return long
 */
public long getPtd() throws
           ComJniException {
 long locPtr = getBufferOffset(0, 1);
 return NativeMemory.jniGetLong(locPtr);
}


    /**
     *
     * @param dwAspect int
     */
    public void setDwAspect(int dwAspect) throws
    ComJniException {
  long locPtr = getBufferOffset(0, 2);
  NativeMemory.jniSetInt(locPtr, dwAspect);
}

  /**
   *
   * @return int
   */
public int getDwAspect() throws
          ComJniException {
long locPtr = getBufferOffset(0, 2);
return NativeMemory.jniGetInt(locPtr);
}


    /**
       *
       * @param lindex int
       */
      public void setLindex(int lindex) throws
      ComJniException {
    long locPtr = getBufferOffset(4, 2);
    NativeMemory.jniSetInt(locPtr, lindex);
}

  /**
    *
    * @return int
    */
  public int getLindex() throws
            ComJniException {
  long locPtr = getBufferOffset(4, 2);
  return NativeMemory.jniGetInt(locPtr);
}
    /**
             *
             * @param tymed int
             */
            public void setTymed(int tymed) throws
            ComJniException {
          long locPtr = getBufferOffset(8, 2);
          NativeMemory.jniSetInt(locPtr, tymed);
      }

        /**
          *
          * @return int
          */
        public int getTymed() throws
                  ComJniException {
        long locPtr = getBufferOffset(8, 2);
        return NativeMemory.jniGetInt(locPtr);
      }


}
