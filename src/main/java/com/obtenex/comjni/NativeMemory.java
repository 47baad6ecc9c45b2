package com.obtenex.comjni;

/**
 * Container for buffers of native memory. This can be used to allocate
 * a native buffer of any type, and initialize it with the content
 * of java buffers.
 * <p>The same native buffer can be viewed as different element types:
 * its size can be reported in bytes, shorts, ints, longs, floats,
 * doubles, booleans or pointers.
 *
 * <p>As a convenience all native strings are passed in the form of this class,
 * having a <b>single</b> string in the container.
 */
public class NativeMemory {
  /**
   * mSize is -1 when the address is known but its length is not (see initializeBuffer(long)); with
   * mBuf 0 it is always 0.
   */
  private int  mSize = 0;
  private long mBuf  = 0;

  /**
   * Byte width of one slot in a string array; getSizeInPointers divides by the same 8.
   */
  static final int PTR_SIZE = 8;

  static {
    // make sure dll is loaded
    Dll.start();
  }

  /**
   * Instantiate and allocate a buffer.
   * @param size the buffer's size in bytes
   */
  public NativeMemory(int size) {
    // A size of zero or less allocates nothing, so the container stays empty with a zero address.
    if (size > 0) {
      mBuf = ComLib.coTaskMemAlloc(size);
      mSize = size;
    }
  }

  /**
   * Most basic constructor. The buffer is not initialized, and <code>getSizeInBytes()</code>,
   * etc. will report zero.
   */
  public NativeMemory() {
  }

  /**
   * Instantiate and allocate a buffer with <code>size</code> bytes, using
   * <code>ComLib.coTaskMemAlloc</code>.
   */
  public static NativeMemory coTaskMemAlloc(int size) {
    // Unlike the int constructor, a zero address from the allocator yields null instead of an
    // empty container.
    long lRetVal = ComLib.coTaskMemAlloc(size);
    if (lRetVal == 0) return null;
    NativeMemory lRet = new NativeMemory();
    lRet.initializeBuffer(lRetVal, size);
    return lRet;
  }

  /**
   * Adopts an address of unknown length; mSize becomes -1, so every getSizeIn* call then returns
   * -1 instead of a count.
   */
  public void initializeBuffer(long lBuffer) {
    mBuf = lBuffer;
    mSize = (mBuf != 0)? -1 : 0;
  }

  /**
   * Adopts the address and byte count as given; the size is not checked against the memory behind
   * the address.
   */
  public void initializeBuffer(long lBuffer, int bufferSize) {
    mBuf = lBuffer;
    mSize = bufferSize;
  }

  /**
   Instantiate and allocate a buffer, which will be a copy of the input parameter.
   */
  public NativeMemory(byte[] buffer) {
    if (buffer != null && buffer.length > 0) {
      mBuf = jniCoAllocBytes(buffer);
      mSize = buffer.length;
    }
  }

  /**
   Instantiate and allocate a buffer, which will be a copy of the input parameter.
   */
  public NativeMemory(boolean[] buffer) {
    // Each boolean is counted as 2 bytes, matching getSizeInBooleans; e.g. 3 booleans give mSize
    // 6.
    if (buffer != null && buffer.length > 0) {
      mBuf = jniCoAllocBooleans(buffer);
      mSize = buffer.length * 2;
    }
  }

  /**
   Instantiate and allocate a buffer, which will be a copy of the input parameter.
   */
  public NativeMemory(short[] buffer) {
    if (buffer != null && buffer.length > 0) {
      mBuf = jniCoAllocShorts(buffer);
      mSize = buffer.length * 2;
    }
  }

  /**
   Instantiate and allocate a buffer, which will be a copy of the input parameter.
   */
  public NativeMemory(int[] buffer) {
    if (buffer != null && buffer.length > 0) {
      mBuf = jniCoAllocInts(buffer);
      mSize = buffer.length * 4;
    }
  }

  /**
   Instantiate and allocate a buffer, which will be a copy of the input parameter.
   */
  public NativeMemory(long[] buffer) {
    if (buffer != null && buffer.length > 0) {
      mBuf = jniCoAllocLongs(buffer);
      mSize = buffer.length * 8;
    }
  }

  /**
   Instantiate and allocate a buffer, which will be a copy of the input parameter.
   */
  public NativeMemory(float[] buffer) {
    if (buffer != null && buffer.length > 0) {
      mBuf = jniCoAllocFloats(buffer);
      mSize = buffer.length * 4;
    }
  }

  /**
   Instantiate and allocate a buffer, which will be a copy of the input parameter.
   */
  public NativeMemory(double[] buffer) {
    if (buffer != null && buffer.length > 0) {
      mBuf = jniCoAllocDoubles(buffer);
      mSize = buffer.length * 8;
    }
  }

  /**
   Instantiate and allocate buffer to hold the passed in string. The string's
   contents is copied to the newly allocated buffer.

   @param s a string to be copied into the buffer.
   @param vt vt of string to contain, valid values are VT_BSTR, VT_LPWSTR, VT_LPSTR
   @throws java.lang.IllegalArgumentException if invalid vartype is set
   */

  public NativeMemory(String s, int vt) {
    // A null string leaves the container empty and skips the vt check, so no exception is thrown
    // for an invalid vt.
    if (s != null) {
      long lBuffer = 0;
      int  elemSize = 0;
      switch (vt) {
        case VarType.VT_BSTR: {
          elemSize = 2;
          lBuffer  = jniSysAllocBSTR(s);
        } break;

        case VarType.VT_LPWSTR: {
          elemSize = 2;
          lBuffer  = jniCoAllocLPWSTR(s);
        } break;

        case VarType.VT_LPSTR: {
          elemSize = 1;
          lBuffer  = jniCoAllocLPSTR(s);
        } break;

        default: {
          throw new IllegalArgumentException("invalid vartype " + vt);
        }
      }

      // If the native allocation returns 0, the container stays empty. Otherwise the size counts
      // the terminator; e.g. "abc" gives 4 bytes as VT_LPSTR and 8 as VT_BSTR or VT_LPWSTR.
      if (lBuffer != 0) {
        // add 1 for null character
        initializeBuffer(lBuffer, (s.length() + 1) * elemSize);
      }
    }
  }

  /**
   Instantiate and allocate buffer to hold the passed in string. The string's
   contents is copied to the newly allocated buffer.

   <p>This constructor will create a <code>VT_BSTR</code> string container,
   which is equivalent to a <code>OLECHAR*</code> or unicode string container.

   @param s a string to be copied into the buffer.
   */

  public NativeMemory(String s) {
      this(s, VarType.VT_BSTR);
  }

  /**
   Instantiate and allocate buffer to hold the array of passed in strings. The
   string's contents is copied to the newly allocated buffers.

   @param s array of strings to be copied into the buffer.
   @param vt vt of strings to contain, valid values are VT_BSTR, VT_LPWSTR, VT_LPSTR
   @throws java.lang.IllegalArgumentException if invalid vartype is set
   */

  public NativeMemory(String[] s, int vt) {
    // A null or empty array leaves the container empty and, as with a single string, skips the vt
    // check.
    if (s != null && s.length > 0) {
      long lBuffer = 0;
      switch (vt) {
        case VarType.VT_LPWSTR: {
          lBuffer = jniCoAllocLPWSTRs(s);
        } break;

        case VarType.VT_LPSTR: {
          lBuffer = jniCoAllocLPSTRs(s);
        } break;

        case VarType.VT_BSTR: {
          lBuffer = jniCoAllocBSTRs(s);
        } break;

        default: {
          throw new IllegalArgumentException("invalid vartype " + vt);
        }
      }

      // Only the pointer slots are counted, not the string contents; e.g. 3 strings give 24 bytes.
      if (lBuffer != 0) {
        initializeBuffer(lBuffer, s.length * PTR_SIZE);
      }
    }
  }

  /**
   Instantiate and allocate buffer to hold the array of passed in strings. The
   string's contents is copied to the newly allocated buffers.
   <p>The string elements array will be of type <code>VT_BSTR</code>, and
   contain elements that can be freed with <code>SysFreeString</code>.

   @param s array of strings to be copied into the buffer.
   */

  public NativeMemory(String[] s) {
    this(s, VarType.VT_BSTR);
  }

  /**
   Extract byte buffer from native buffer

   @param nBytes number of bytes to be extracted
   */
  public byte[] getBytes(int nBytes) {
    // Returns null on an empty container. nBytes is not compared with mSize, so the caller must
    // keep it within the buffer. False is passed for delete, so the buffer stays with this
    // container.
    if (mBuf == 0) return null;
    byte[] lRet = new byte[nBytes];
    jniGetBytes(mBuf, lRet, false);
    return lRet;
  }

  /**
   Extract shorts array from native buffer

   @param nElems number of shorts to be extracted
   */
  public short[] getShorts(int nElems) {
    if (mBuf == 0) return null;
    short[] lRet = new short[nElems];
    jniGetShorts(mBuf, lRet, false);
    return lRet;
  }

  /**
   Extract boolean array from native buffer

   @param nElems number of booleans to be extracted
   */
  public boolean[] getBooleans(int nElems) {
    if (mBuf == 0) return null;
    boolean[] lRet = new boolean[nElems];
    jniGetBooleans(mBuf, lRet, false);
    return lRet;
  }

  /**
   Extract int array from native buffer

   @param nElems number of ints to be extracted
   */
  public int[] getInts(int nElems) {
    if (mBuf == 0) return null;
    int[] lRet = new int[nElems];
    jniGetInts(mBuf, lRet, false);
    return lRet;
  }

  /**
   Extract long array from native buffer

   @param nElems number of longs to be extracted
   */
  public long[] getLongs(int nElems) {
    if (mBuf == 0) return null;
    long[] lRet = new long[nElems];
    jniGetLongs(mBuf, lRet, false);
    return lRet;
  }

  /**
   Extract floats array from native buffer

   @param nElems number of floats to be extracted
   */
  public float[] getFloats(int nElems) {
    if (mBuf == 0) return null;
    float[] lRet = new float[nElems];
    jniGetFloats(mBuf, lRet, false);
    return lRet;
  }

  /**
   Extract double array from native buffer

   @param nElems number of doubles to be extracted
   */
  public double[] getDoubles(int nElems) {
    if (mBuf == 0) return null;
    double[] lRet = new double[nElems];
    jniGetDoubles(mBuf, lRet, false);
    return lRet;
  }

  /**
   * The delete flag is passed through unchanged to jniGetString.
   */
  public static String getASTR(long lBstr, boolean delete) {
    return jniGetString(lBstr, delete, VarType.VT_LPSTR);
  }

  public static String getWSTR(long lBstr, boolean delete) {
    return jniGetString(lBstr, delete, VarType.VT_LPWSTR);
  }

  public static String getBSTR(long lBstr, boolean delete) {
    return jniGetString(lBstr, delete, VarType.VT_BSTR);
  }

  /**
   Extract string from native buffer

   @param vt vartype of string to extract
   */
  public String getString(short vt) {
    if (mBuf == 0) return null;
    // VT_BSTR data is read the same way as VT_LPWSTR, as a wide string starting at mBuf.
    switch (vt) {
      case VarType.VT_BSTR:
      case VarType.VT_LPWSTR: {
        return getWSTR(mBuf, false);
      }
      case VarType.VT_LPSTR: {
        return getASTR(mBuf, false);
      }
      default: {
        throw new IllegalArgumentException("invalid vartype " + vt);
      }
    }
  }

  /**
   Extract array of <code>VT_BSTR</code>s from native buffer

   @param nElems number of strings to be extracted
   @see com.obtenex.comjni.VarType
   */
  public String[] getStrings(int nElems) {
    return getStrings(nElems, com.obtenex.comjni.VarType.VT_BSTR);
  }

  /**
   Extract array of strings from native buffer

   @param nElems number of strings to be extracted
   @param vt vartype of string to extract
   @see com.obtenex.comjni.VarType
  */
  public String[] getStrings(int nElems, short vt) {
    // Returns null on an empty container. nElems is not checked against getSizeInStrings().
    if (mBuf == 0) return null;
    String[] lRet = new String[nElems];
    jniGetStrings(mBuf, lRet, false, vt);
    return lRet;
  }

  /**
   * Free buffer allocated with the <code>ComLib.coTaskMemAlloc</code>.
   */
  public void coTaskMemFree() {
    // Returns at once on an empty container. Resetting both fields makes a second call do nothing.
    if (mBuf == 0) return;
    ComLib.coTaskMemFree(mBuf);
    mBuf  = 0;
    mSize = 0;
  }

  /**
   * Frees the nElems elements the slots point to. deletePtr then also releases the slot array
   * itself and empties this container.
   */
  public void coTaskMemFreePointers(int nElems, boolean deletePtr) {
    jniCoMemFreePtrs(mBuf, nElems);
    if (deletePtr) {
      coTaskMemFree();
    }
  }

  /**
  * Frees an array of strings held in this buffer.
  *
  * @param numElements the number of elements to free.
  * @param vt vartype of string to free
  * @param deletePtr flag if the internal memory should be freed, too.
  * @throws java.lang.IllegalArgumentException if invalid vartype is set
  */
  public void freeStrings(int numElements, short vt, boolean deletePtr) {
    // BSTR elements go through freeBSTRs; the other two kinds are freed with CoTaskMemFree.
    switch (vt) {
      case VarType.VT_BSTR: {
        freeBSTRs(numElements, deletePtr);
      } break;

      case VarType.VT_LPSTR:
      case VarType.VT_LPWSTR: {
        coTaskMemFreePointers(numElements, deletePtr);
      } break;

      default: {
        throw new IllegalArgumentException("invalid vartype " + vt);
      }
    }

    // With deletePtr set, the branch above has already emptied the container, so this call returns
    // at once.
    if (deletePtr) {
      coTaskMemFree();
    }
  }

  /**
   * A single BSTR is released with jniFreeBSTR rather than CoTaskMemFree, then the container is
   * emptied by hand.
   */
  public void freeString(int vt) {
    switch (vt) {
      case VarType.VT_BSTR: {
        jniFreeBSTR(getBuffer());
        initializeBuffer(0, 0);
      } break;

      case VarType.VT_LPSTR:
      case VarType.VT_LPWSTR: {
        coTaskMemFree();
      } break;

      default: {
        throw new IllegalArgumentException("invalid vartype " + vt);
      }
    }
  }

  /**
  * Frees an array of BSTR pointers held in this buffer.
  *
  * @param numElements the number of elements to free.
  * @param deletePtr flag if the internal memory should be freed, too.
  */
  public void freeBSTRs(int numElements, boolean deletePtr) {
    jniFreeBSTRs(getBuffer(), numElements);
    if (deletePtr) {
      coTaskMemFree();
    }
  }

  /**
   Size in bytes
   */
  public int getSizeInBytes() {
    // May return -1 for a buffer adopted through initializeBuffer(long).
    return mSize;
  }

  /**
   Size in native pointers
   */
  public int getSizeInPointers() {
    // The pointer width is fixed at 8 here, while getAsPTR and setPtrToNative use
    // Dll.cnVtblEntrySize.
    return getSize(PTR_SIZE);
  }

  /**
   Size in shorts
   */
  public int getSizeInShorts() {
    return getSize(2);
  }

  /**
   Size in ints
   */
  public int getSizeInInts() {
    return getSize(4);
  }

  /**
   Size in longs
   */
  public int getSizeInLongs() {
    return getSize(8);
  }

  /**
   Size in float
   */
  public int getSizeInFloats() {
    return getSize(4);
  }

  /**
   Size in doubles
   */
  public int getSizeInDoubles() {
    return getSize(8);
  }

  /**
   Size in booleans
   */
  public int getSizeInBooleans() {
    return getSize(2);
  }

  /**
   Size in strings
   */
  public int getSizeInStrings() {
    return getSizeInPointers();
  }

  /**
   Get size in elements of <code>size</code> bytes. If <code>mSize</code> is not
   a multiple of <code>size</code>, an array indexing exception will be thrown.
   @throws IndexOutOfBoundsException if <code>mSize</code> is not a multiple of <code>size</code>.
   */
  protected int getSize(int size) throws IndexOutOfBoundsException {
    // The unknown-size marker passes through unchanged for any unit size. Otherwise a remainder
    // throws; e.g. mSize 6 with size 4 gives 1 * 4 != 6.
    if (mSize == -1) return -1;
    int lRet = mSize / size;
    if (lRet * size != mSize) throw new IndexOutOfBoundsException("Buffer size is not a multiple of unit size");
    return lRet;
  }

  /**
   * Returns the value of the variable pointing to the buffer.
   */
  public long getBuffer() {
    return mBuf;
  }

  static public void setAsPtr(long dest, long source) {
    jniSetComPtr(dest, source, false, false);
  }

  /**
   * Reads one pointer-width value: 8 bytes when cnVtblEntrySize is 8, else a 32-bit int widened
   * with sign extension.
   */
  static public long getAsPTR(long src) {
    if (Dll.cnVtblEntrySize == 8) {
      return jniGetLong(src);
    } else {
      return jniGetInt(src);
    }
  }

  /**
   * Accepts only signed 32-bit values; e.g. 2147483648L throws, even though it fits in 32 unsigned
   * bits.
   */
  static public int assumeIntPtr(long l) {
    if (l > Integer.MAX_VALUE || l < Integer.MIN_VALUE) {
      throw new IllegalArgumentException("Pointer overflow detected.");
    } else {
      return (int)l;
    }
  }

  /**
   * A zero destination throws before any native write. The value is written as 8 bytes, or
   * narrowed through assumeIntPtr.
   */
  static public void setPtrToNative(long dest, long src) throws NullPointerException {
    if (dest == 0) {
      throw new NullPointerException();
    } else {
      if (Dll.cnVtblEntrySize == 8) {
        NativeMemory.jniSetLong(dest, src);
      } else {
        NativeMemory.jniSetInt(dest, assumeIntPtr(src));
      }
    }
  }

  /**
   * Each allocator returns the new native address; callers treat 0 as a failed allocation.
   */
  public static native long jniCoAllocBytes(byte[] buffer);

  public static native long jniCoAllocShorts(short[] buffer);

  public static native long jniCoAllocInts(int[] buffer);

  public static native long jniCoAllocLongs(long[] buffer);

  public static native long jniCoAllocFloats(float[] buffer);

  public static native long jniCoAllocDoubles(double[] buffer);

  public static native long jniCoAllocBooleans(boolean[] buffer);

  public static native long jniCoAllocBSTRs(String[] buffer);

  public static native long jniCoAllocLPWSTRs(String[] buffer);

  public static native long jniCoAllocLPSTRs(String[] buffer);

  public static native long jniSysAllocBSTR(String s);

  public static native long jniCoAllocLPWSTR(String s);

  public static native long jniCoAllocLPSTR(String s);

  public static native byte jniGetByte(long address);

  public static native void jniSetByte(long address, byte val);

  public static native boolean jniGetBoolean(long address);

  public static native void jniSetBoolean(long address, boolean val);

  public static native short jniGetShort(long address);

  public static native void jniSetShort(long address, short val);

  public static native int jniGetInt(long address);

  public static native void jniSetInt(long address, int val);

  public static native long jniGetLong(long address);

  public static native void jniSetLong(long address, long val);

  public static native float jniGetFloat(long address);

  public static native void jniSetFloat(long address, float val);

  public static native double jniGetDouble(long address);

  public static native void jniSetDouble(long address, double val);

  public static native String jniGetString(long address, boolean delete, short vt);

  public static native void jniReplaceString(long address, String newTrg, short vt);

  public static native void jniGetBytes(long address, byte[] dest, boolean delete);

  public static native void jniGetShorts(long address, short[] dest, boolean delete);

  public static native void jniGetInts(long address, int[] dest, boolean delete);

  public static native void jniGetLongs(long address, long[] dest, boolean delete);

  public static native void jniGetFloats(long address, float[] dest, boolean delete);

  public static native void jniGetDoubles(long address, double[] dest, boolean delete);

  public static native void jniGetBooleans(long address, boolean[] dest, boolean delete);

  public static native void jniGetStrings(long address, String[] dest, boolean delete, short vt);

  public static native String jniGetStringAt(long address, int index, short vt);

  public static native void jniSetBytes(long address, byte[] src, boolean realloc);

  public static native void jniSetShorts(long address, short[] src, boolean realloc);

  public static native void jniSetInts(long address, int[] src, boolean realloc);

  public static native void jniSetLongs(long address, long[] src, boolean realloc);

  public static native void jniSetFloats(long address, float[] src, boolean realloc);

  public static native void jniSetDoubles(long address, double[] src, boolean realloc);

  public static native void jniSetBooleans(long address, boolean[] src, boolean realloc);

  public static native void jniSetStrings(long address, String[] src, boolean realloc, short vt);

  public static native void jniSetComPtr(long destAddress, long srcAddress, boolean destRef, boolean srcRef);

  public static native void jniSetStringAt(long address, int idx, String str, boolean realloc, short vt);

  public static native void jniMemCopy(long srcAddress, long destAddress, int len);

  public static native void jniCoAllocBytesByRef(long address, byte[] src, boolean delete);

  public static native void jniCoAllocShortsByRef(long address, short[] src, boolean delete);

  public static native void jniCoAllocIntsByRef(long address, int[] src, boolean delete);

  public static native void jniCoAllocLongsByRef(long address, long[] src, boolean delete);

  public static native void jniCoAllocFloatsByRef(long address, float[] src, boolean delete);

  public static native void jniCoAllocDoublesByRef(long address, double[] src, boolean delete);

  public static native void jniCoAllocBooleansByRef(long address, boolean[] src, boolean delete);

  public static native void jniCoMemFreePtrs(long address, int nElems);

  public static native void jniFreeBSTRs(long address, int nElems);

  public static native void jniFreeBSTR(long address);
}
