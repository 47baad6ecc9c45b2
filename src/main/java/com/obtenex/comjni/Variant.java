package com.obtenex.comjni;

import com.obtenex.comjni.enums.HResult;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.comjni.jcw.IDispatchJCW;
import com.obtenex.comjni.jcw.IRecordInfoJCW;
import com.obtenex.comjni.jcw.IUnknownJCW;
import com.obtenex.util.EnumToString;
import com.obtenex.util.Guid;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Represents a VARIANT which is a universal type for marshalling data between
 * COM/DCOM processes. It contains a type (VT...) and room for the value
 * (16 bytes, 24 bytes on 64 bit).
 * <p>
 * A variant may hold integral and floating point numbers, strings, dates,
 * booleans, interfaces (IDispatch/IUnknown), safe arrays, records,
 * references to other variants, as well as NULL or a missing parameter.
 * See getVt for the exact type (VT_...) of a variant.
 * <p>
 * Most constructors and setters take an additional flag; when it is set the
 * VARIANT memory is allocated and owned by this wrapper and is freed again
 * on release.
 */
public class Variant implements Closeable {

  /**
   * Size of one VARIANT for the detected bitness; getMemPtr() allocates this much for own-memory
   * values, and sizeof() reports it.
   */
  static final int cnMemPtrSize = Dll.detected64bit ? 24 : 16;
  /**
   * Pointer-sized block used by the PPVOID wrappers to receive a single pointer.
   */
  static final int cnPtrSize = Dll.cnVtblEntrySize;
  static final boolean dbg = false;

  /**
   * Native address of the wrapped VARIANT; 0 after release or detach. Every accessor passes this
   * value to the native layer.
   */
  private long mPtr;
  /**
   * Block owned by this wrapper, allocated at most once. It may hold the VARIANT itself or the
   * data of a C-style array, and it is freed together with mPtr.
   */
  private long memPtr = 0;
  /**
   * True only for wrappers made by attach; release then throws and finalize frees nothing.
   */
  private boolean mAttached = false;

  static {
    // Runs on first use of the class, before any of its native methods can be called.
    Dll.start();
  }

  /**
   * Allocates a VARIANT-sized block on the first call only; later calls return the same block,
   * whatever size it was allocated with.
   */
  private long getMemPtr() throws ComJniException {
    if (memPtr == 0){
      memPtr = jniMemAllocByRef(cnMemPtrSize);
    }
    return memPtr;
  } 
  
  /**
   * Size matters only on the first call, for example 10 ints request 40 bytes. If a block already
   * exists it is returned unchanged, even when it is smaller.
   */
  private long getMemPtr(int size) throws ComJniException {
    if (memPtr == 0) {
      memPtr = jniMemAllocByRef(size);
    }
    return memPtr;
  }

  /**
   * The wrapper does not own the VARIANT: release throws IllegalStateException and finalize skips
   * it. A 0 address gives null rather than a wrapper.
   */
  public static Variant attach(long lptr) throws ComJniException {
    return lptr == 0 ? null : new Variant(lptr, false, true, false, false);
  }

  /**
   * With a_fCopy the value is copied into a freshly allocated own block. Without it the external
   * VARIANT is adopted as is, and release and finalize later pass it to jniRelease. A 0 address
   * gives null.
   */
  public static Variant VariantFromPtr(long lptr, boolean a_fCopy) throws ComJniException {
    return lptr == 0 ? null : new Variant(lptr, a_fCopy, false, false, false);
  }

  public static Variant VariantFromPtr(long lptr) throws ComJniException {
    return VariantFromPtr(lptr, false);
  }
  
  /**
   * isNoParam recognises this value, and setNoParam writes the same pair into an existing wrapper.
   */
  public static Variant createNoParam() throws ComJniException {
    // VT_ERROR holding DISP_E_PARAMNOTFOUND marks an omitted parameter
    return new Variant(jniCreateInt(0, HResult.DISP_E_PARAMNOTFOUND, VarType.VT_ERROR), false, false, false, false);
  }
  
  /**
   * No own memory is allocated; isNull tests for the resulting VT_NULL.
   */
  public static Variant createNull() throws ComJniException {
    return new Variant(jniCreateNull(), false, false, false, false);
  }
  
  /**
   * Wraps a float c-style array by a Variant memory.
   * <p/>The memory MUST NOT be released as long as the array might
   * be read by the other side
   * @return A new variant
   * @param f the array which may not be garbage collected while the variant exists
   * @throws ComJniException If wrapping does not successful
   */
  public static Variant wrapCStyleArray(float[] f) throws ComJniException {
    return new Variant(f);
  }

  /**
   * Each overload hands the array to a private constructor that sizes memPtr as element count
   * times element width. A null array instead gives a by-reference variant with a 0 data pointer
   * of the same type.
   */
  public static Variant wrapCStyleArray(double[] d) throws ComJniException {
    return new Variant(d, VarType.VT_R8);
  }

  public static Variant wrapCStyleArray(short[] sh) throws ComJniException {
    return new Variant(sh, VarType.VT_I2);
  }

  public static Variant wrapCStyleArray(int[] i) throws ComJniException {
    return new Variant(i, VarType.VT_I4);
  }

  public static Variant wrapCStyleArray(byte[] by) throws ComJniException {
    return new Variant(by, VarType.VT_UI1);
  }
  
  public static Variant wrapCStyleArray(long[] l) throws ComJniException {
    return new Variant(l, VarType.VT_I8);
  }

  /**
   * Booleans take 2 bytes per element in the block and are tagged VT_BOOL.
   */
  public static Variant wrapCStyleArray(boolean[] bool) throws ComJniException {
    return new Variant(bool);
  }
  
  /**
   * The overloads that take a type pass it on unchanged, so a caller can, for example, tag ints as
   * VT_UI4 instead of VT_I4.
   */
  public static Variant wrapCStyleArray(double[] d, short aVT) throws ComJniException {
    return new Variant(d, aVT);
  }  
  
  public static Variant wrapCStyleArray(float[] f, short aVT) throws ComJniException {
    return new Variant(f);
  }

  public static Variant wrapCStyleArray(short[] sh, short aVT) throws ComJniException {
    return new Variant(sh, aVT);
  }

  public static Variant wrapCStyleArray(int[] i, short aVT) throws ComJniException {
    return new Variant(i, aVT);
  }

  public static Variant wrapCStyleArray(byte[] by, short aVT) throws ComJniException {
    return new Variant(by, aVT);
  }

  public static Variant wrapCStyleArray(long[] l, short aVT) throws ComJniException {
    return new Variant(l, aVT);
  }
  
  public static Variant wrapCStyleArray(String[] aValues, short aVt) throws ComJniException {
    return new Variant(aValues, aVt);
  }

  /**
   * Element pointers are collected by the private constructor; null elements become 0, and each
   * pointer takes 8 bytes of the block.
   */
  public static Variant wrapCStyleArray(IUnknown[] aValues) throws ComJniException {
    return new Variant(aValues, VarType.VT_UNKNOWN);
  }

  public static Variant wrapCStyleArray(IDispatch[] aValues) throws ComJniException {
    return new Variant(aValues, VarType.VT_DISPATCH);
  }

  /**
   * A null calendar gives 0.0, which the arithmetic below maps to 1899-12-30 at midnight.
   */
  public static double getDateTimeDouble(GregorianCalendar aValue){
    
    // Calendar months are zero based, the conversion expects 1..12
    return (aValue == null) ? 0.0 : getDateTimeDouble(
      aValue.get(Calendar.YEAR), 
      aValue.get(Calendar.MONTH) + 1, 
      aValue.get(Calendar.DAY_OF_MONTH), 
      aValue.get(Calendar.HOUR_OF_DAY), 
      aValue.get(Calendar.MINUTE), 
      aValue.get(Calendar.SECOND), 
      aValue.get(Calendar.MILLISECOND));
    
  }
  
  
  /**
   * Counts days with a March-based year so that February falls last, then subtracts 693900 so that
   * 1899-12-30 is day 0. For 2000-01-01: M=10, Y=1999, C=19, giving 693960+36159+306+1=730426 and
   * 730426-693900=36526. The time of day adds milliseconds over 86400000, so 12:00 adds 0.5.
   * aMonth is 1..12.
   */
  public static double getDateTimeDouble(int aYear, int aMonth, int aDay, int aHour, int aMinute, int aSecond, int aMilliSeconds){
    int M = aMonth;
    int Y = aYear;
    // January and February count as months 10 and 11 of the previous year, which puts the leap day
    // at the end of the counted year.
    if (M > 2){
      M = M - 3; 
    } else {
      M = M + 9;
      Y--;
    }
    int C = Y / 100;
    // Because * binds tighter than >>, each product is divided by 4 before it is summed; this is
    // how the leap days of centuries and of years are counted.
    double ret = (146097 * C >> 2) + (1461 * (Y - (100 * C)) >> 2) + ((153 * M)+2)/5 + (double)aDay-693900d;
    ret += (double)(aHour*3600000+aMinute*60000+aSecond*1000+aMilliSeconds)/86400000d;
    return ret;
  }
  
  /**
   * Inverse of getDateTimeDouble, written into aCalendar. For 36526.5: z=36526 and
   * leftover=43200000 ms, then z=730426 gives a=19, b=36465, bb=99, bbb=307, m=10, d=1, year=1999.
   * Since m>=10, this becomes month 1 of 2000, at 12:00:00.000.
   */
  public static void initCalendar(Calendar aCalendar, double date){
    double leftover;

    // The cast truncates toward zero, so for non-negative values only the fraction is left as the
    // time of day.
    int z = (int)date;
    // time of day in milliseconds
    leftover = Math.round((date - z) * 86400000d);

    z =  z + 693900 ;

    // Splits off whole 400-year periods of 146097 days; a counts centuries and aa is the remainder
    // in quarter days.
    int a = (( z<<2 ) - 1) / 146097;
    int aa = (( z<<2 ) - 1) - 146097*a;
    int b = (aa >> 2) ;
    // Same step within the century, using 1461 days per 4 years; bb is the year within the century
    // and bbb the day within the March-based year.
    int bb = ((b<<2)+3) / 1461;
    int bbb = ((( b<<2 ) +3) -1461*bb +4) >> 2;
    // 153 days per 5 months reverses the ((153*M)+2)/5 term of getDateTimeDouble; m is 0 for March
    // and d is 1-based.
    int m = ( 5 * bbb - 3)/153 ;
    int d = (5 * bbb - 3 - 153*m + 5) / 5 ;
    int year = a*100+bb;

    if ( m < 10 )      m += 3;
    else { m -= 9 ;    year++; }

    // Breaks the rounded millisecond remainder down into hours, minutes, seconds and milliseconds.
    int hours = (int)leftover / (1000*60*60) ;
    leftover = leftover - (hours*1000*60*60);
    int minutes = (int)leftover / (1000*60) ;
    leftover = leftover - (minutes*1000*60) ;
    int seconds = (int)leftover / (1000) ;
    int millis = (int)leftover  - (seconds*1000) ;

    // Calendar months are zero-based, so the 1..12 month is reduced by one.
    aCalendar.set(year, m-1, d, hours, minutes, seconds);
    aCalendar.set(Calendar.MILLISECOND, millis);

  }

  /**
   * Returns the same address as getPtr.
   */
  public long getComPtr(){
    return mPtr;
  }
  
  public long getPtr(){
    return mPtr;
  }
  
  /**
   * Returns the wrapped VARIANT pointer and clears it in this wrapper; the
   * caller becomes responsible for the returned pointer.
   * @return detached value
   */
  public long detachPtr(){
    // memPtr goes with mPtr, which may point into it, so releasing this wrapper frees neither.
    long erg = mPtr;
    mPtr = 0;
    memPtr = 0;
    return erg;
  }
  
  /**
   * Both pointers go to jniRelease in a single call and are then zeroed, so a second release does
   * nothing. A wrapper that was detached or already released is skipped.
   */
  public synchronized void release() throws ComJniException {
    if (mAttached){
      throw new IllegalStateException("May not release an attached Variant");
    }
    else if (mPtr != 0 || memPtr != 0) {
      jniRelease(mPtr, memPtr);
      mPtr = 0;
      memPtr = 0;
    }
  }
  
  /**
   * Discards every Throwable, including the IllegalStateException an attached wrapper raises.
   */
  public void releaseNoThrow(){
    try {
      release();
    } catch (Throwable e){
    }
  }

  /**
   * Makes the wrapper usable with try-with-resources; releaseNoThrow swallows all failures, so no
   * IOException is thrown.
   */
  public void close() throws IOException {
    releaseNoThrow();
  }
  
  /**
   * Wrappers that were never released are freed on collection. Attached ones are skipped, and
   * errors are ignored.
   */
  protected void finalize() {
    if (!mAttached){
      try{
        release();
      } catch (Throwable e){
      }
    }
  }
  
  /**
   * Backs changeType. It allocates a VARIANT-sized own block and asks the native layer to store
   * the source value converted to newVt there, while holding the source's lock so that it cannot
   * change meanwhile. The three booleans are not read.
   */
  private Variant(Variant aVariant, short newVt, boolean reserved, boolean reserved2, boolean reserved3) throws ComJniException {
    synchronized (aVariant) {
      mPtr = jniChangeType(getMemPtr(), aVariant.mPtr, newVt);
    } 
  }

  /**
   * Copying allocates an own block and copies the external VARIANT into it. Otherwise the pointer
   * is adopted as is. Copy and attach cannot be combined because an attached wrapper never frees
   * what it holds.
   */
  private Variant(long aExternalPtr, boolean a_fCopy, boolean a_fAttach, boolean reserved, boolean reserved2) throws ComJniException {
    if (a_fCopy && a_fAttach){
      throw new IllegalArgumentException("Cant copy an attached variant");
    }
    mPtr = a_fCopy ? jniCopy(getMemPtr(), aExternalPtr) : aExternalPtr;
    mAttached = a_fAttach;
  }

  /**
   * Adopts both pointers as owned; used where a block is allocated before the VARIANT that lives
   * in or points into it.
   */
  protected Variant(long aPtr, long aMemPtr) {
    mPtr = aPtr;
    memPtr = aMemPtr;
  }

  /**
   * The variant refers by reference to a pointer-sized block owned by the wrapper, into which a
   * callee can store a pointer; getPPVoidReturnValue reads it back.
   */
  public static Variant createPPVoidWrapper() throws ComJniException {
    long memPtr = jniMemAllocByRef(cnPtrSize); 
    return new Variant(jniCreateByRef(memPtr), memPtr);
  }
  
  /**
   * Same as the no-argument form, but the native layer also receives aMem's buffer address as the
   * initial pointed-to value.
   */
  public static Variant createPPVoidWrapper(NativeMemory aMem) throws ComJniException {
    long memPtr = jniMemAllocByRef(cnPtrSize);
    long vPtr = jniCreateByRefEx(memPtr, aMem.getBuffer());
    return new Variant(vPtr, memPtr);
  }
  
  /**
   * Like the NativeMemory overload, but takes the initial pointer directly.
   */
  public static Variant createPPVoidWrapper(long aPPData) throws ComJniException {
    long memPtr = jniMemAllocByRef(cnPtrSize);
    long vPtr = jniCreateByRefEx(memPtr, aPPData);
    return new Variant(vPtr, memPtr);
  }
  
  /**
   * Creates a variant which points to a Native Pointer (PPVOID);
   * @param aPVoid
   * @return a Variant
   * @throws ComJniException On error
   */
  public static Variant createByRefWrapper(long aPVoid) throws ComJniException {
    // No own memory: the caller keeps aPVoid alive for as long as the variant is used.
    return new Variant(jniCreateByRef(aPVoid), false, false, false, false);
  }
    
  /**
   * Call this when, the Variant points to a NativeMemory object
   * @param aMem the data object
   * @throws ComJniException On error
   */
  public void getPPVoidReturnValue(NativeMemory aMem) throws ComJniException {
    // Reads the pointer the callee left in the by-reference slot.
    long ppMem = jniGetByRefContent(mPtr); 
    
    // An unchanged buffer keeps its known size. A different pointer carries no size, so the buffer
    // is reinitialised from the pointer alone.
    if (ppMem == aMem.getBuffer()){
      aMem.initializeBuffer(ppMem, aMem.getSizeInBytes());  
    } else {
      aMem.initializeBuffer(ppMem);
    }
    
  }
  
  public long getPPVoidReturnValue() throws ComJniException {
    return jniGetByRefContent(mPtr); 
  }
  
  /**
   * Creates a variant pointing to an ByRef structure which is connected to a
   * native memory.
   * @param aRawData
   */  
  public Variant(NativeMemory aRawData){
    // jniCreateByRef declares no checked exception, so this constructor needs no throws clause. A
    // null memory object gives a 0 reference.
    mPtr = jniCreateByRef(aRawData==null ? 0 : aRawData.getBuffer());
  }

  /**
   * As above, but the by-reference variant is tagged with avt.
   */
  public Variant(NativeMemory aRawData, short avt){
    mPtr = jniCreateByRefV(aRawData==null ? 0 : aRawData.getBuffer(),avt);
  }
  
  /**
   * Neither the VARIANT nor any own block is allocated on the Java side; memPtr stays 0.
   */
  public Variant() throws ComJniException {
    mPtr = jniCreate();
  }  
  
  public Variant(byte b) throws ComJniException {
    this(b, VarType.VT_UI1, false);
  }  
  
  public Variant(byte b, boolean a_fOwnMemory) throws ComJniException {
    this(b, VarType.VT_UI1, a_fOwnMemory);
  }

  /**
   * With a_fOwnMemory a VARIANT-sized block is allocated first and the native layer builds the
   * VARIANT there. Otherwise it receives 0. aVt lets the byte be tagged, for example, as VT_I1.
   */
  public Variant(byte b, short aVt, boolean a_fOwnMemory) throws ComJniException {
    mPtr = jniCreateByte(a_fOwnMemory ? getMemPtr() : 0, b, aVt);
  }
  
  public Variant(short s) throws ComJniException {
    this(s, VarType.VT_I2, false);
  }

  public Variant(short s, boolean a_fOwnMemory) throws ComJniException {
    this(s, VarType.VT_I2, a_fOwnMemory);
  }
  
  /**
   * Same pattern as the byte form, with VT_I2 as the default type.
   */
  public Variant(short s, short aVt, boolean a_fOwnMemory) throws ComJniException {
    mPtr = jniCreateShort(a_fOwnMemory ? getMemPtr() : 0, s, aVt);
  }

  public Variant(int i) throws ComJniException {
    this(i, VarType.VT_I4, false);
  }  
  
  public Variant(int i, boolean a_fOwnMemory) throws ComJniException {
    this(i, VarType.VT_I4, a_fOwnMemory);
  }

  /**
   * Same pattern; createNoParam uses it with VT_ERROR and the HRESULT.
   */
  public Variant(int i, short aVT, boolean a_fOwnMemory) throws ComJniException {
    mPtr = jniCreateInt(a_fOwnMemory ? getMemPtr() : 0, i, aVT);
  }
  
  /**
   * Enum values are tagged VT_UI4, not VT_I4, and use no own memory.
   */
  public static Variant wrapEnumValue(int i) throws ComJniException {
    return new Variant(i, VarType.VT_UI4, false);
  }

  public Variant(long l) throws ComJniException {
    this(l, VarType.VT_I8, false);
  }  
  
  public Variant(long l, boolean a_fOwnMemory) throws ComJniException {
    this(l, VarType.VT_I8, a_fOwnMemory);
  }

  /**
   * Same pattern, with VT_I8 as the default type.
   */
  public Variant(long l, short aVt, boolean a_fOwnMemory) throws ComJniException {
    mPtr = jniCreateLong(a_fOwnMemory ? getMemPtr() : 0, l, aVt);
  }
  
  /**
   * Delegates to the (float, boolean) form below with VT_R4.
   */
  public Variant(float f) throws ComJniException {
    this(f, false);
  }  

  public Variant(float f, short aVt, boolean a_fOwnMemory) throws ComJniException {
    mPtr = jniCreateFloat(a_fOwnMemory ? getMemPtr() : 0, f, aVt);
  }  

  public Variant(Date aDate) throws ComJniException {
    this(aDate, false);
  }  

  /**
   * VarDate turns the Date into its double form, which is then stored through the double
   * constructor as VT_DATE.
   */
  public Variant(Date aDate, boolean a_fOwnMemory) throws ComJniException {
    this((new VarDate(aDate)).getValue(), VarType.VT_DATE, a_fOwnMemory);
  }
  
  public Variant(float f, boolean a_fOwnMemory) throws ComJniException {
    mPtr = jniCreateFloat(a_fOwnMemory ? getMemPtr() : 0, f, VarType.VT_R4);
  }  

  /**
   * Block size is 1 byte per element. An empty array requests a 0-byte block.
   */
  private Variant(byte[] d, short aVt) throws ComJniException {
    mPtr       =  (d == null) ? jniCreateByRefV(0, aVt) : jniCreateByteCArray(getMemPtr(d.length * 1), d, aVt);
  }  
  
  /**
   * 4 bytes per float, always tagged VT_R4.
   */
  private Variant(float[] d) throws ComJniException {
    mPtr       =  (d == null) ? jniCreateByRefV(0, VarType.VT_R4) : jniCreateFloatCArray(getMemPtr(d.length * 4), d);
  }
  
  /**
   * 2 bytes per element, matching a COM VARIANT_BOOL.
   */
  private Variant(boolean[] bool) throws ComJniException {
    mPtr       =  (bool == null) ? jniCreateByRefV(0, VarType.VT_BOOL) : jniCreateBoolCArray(getMemPtr(bool.length * 2), bool);
  }

  /**
   * 2 bytes per short.
   */
  private Variant(short[] sh, short aVT) throws ComJniException {
    mPtr       =  (sh == null) ? jniCreateByRefV(0, aVT) : jniCreateShortCArray(getMemPtr(sh.length * 2), sh, aVT);
  }
  
  /**
   * 4 bytes per int.
   */
  private Variant(int[] i, short aVT) throws ComJniException {
    mPtr       =  (i == null) ? jniCreateByRefV(0, aVT) : jniCreateIntCArray(getMemPtr(i.length * 4), i, aVT);
  }
  
  /**
   * 8 bytes per double.
   */
  private Variant(double[] d, short aVt) throws ComJniException {
    mPtr       =  (d == null) ? jniCreateByRefV(0, aVt) : jniCreateDoubleCArray(getMemPtr(d.length * 8), d, aVt);
  }
  
  /**
   * 8 bytes per long.
   */
  private Variant(long[] l, short aVt) throws ComJniException {
    mPtr       =  (l == null) ? jniCreateByRefV(0, aVt) : jniCreateLongCArray(getMemPtr(l.length * 8), l, aVt);
  }
  
  private Variant(String[] aValues, short aVt) throws ComJniException {
    // The block takes 8 bytes per string pointer, like the IUnknown[] twin below.
    mPtr       =  (aValues == null) ? jniCreateByRefV(0, aVt) : jniCreateStringCArray(getMemPtr(aValues.length * 8), aValues, aVt);
  }
  
  /**
   * Uses getPtr rather than getAddRefPtr, which the single-interface constructors call, so no
   * reference is added here. Null elements are passed as 0.
   */
  private Variant(IUnknown[] aValues, short aVt) throws ComJniException {
    if (aValues == null){
      mPtr = jniCreateByRefV(0, aVt);
    } else {
      long[] ptrs = new long[aValues.length];
      for (int i=0; i<aValues.length; i++){
        ptrs[i] = (aValues[i] == null) ? 0 : aValues[i].getPtr();
      }
      mPtr = jniCreateUnknownCArray(getMemPtr(aValues.length * 8), ptrs, aVt);
    }
  }

  /**
   * A null target is ignored. The native call receives the caller's array to fill from the wrapped
   * data.
   */
  public synchronized void getCStyleArrayValues(byte[] aValues) throws ComJniException {
    if (aValues != null){
      jniGetByteArrayValues(mPtr, aValues);
    }
  }
  
  public synchronized void getCStyleArrayValues(float[] aValues) throws ComJniException {
    if (aValues != null){
      jniGetFloatArrayValues(mPtr, aValues);
    }
  }

  public synchronized void getCStyleArrayValues(long[] aValues) throws ComJniException {
    if (aValues != null){
      jniGetLongArrayValues(mPtr, aValues);
    }
  }

  public synchronized void getCStyleArrayValues(double[] aValues) throws ComJniException {
    if (aValues != null){
      jniGetDoubleArrayValues(mPtr, aValues);
    }
  }  

  public synchronized void getCStyleArrayValues(int[] aValues) throws ComJniException {
    if (aValues != null){
      jniGetIntArrayValues(mPtr, aValues);
    }
  }
  
  public synchronized void getCStyleArrayValues(short[] aValues) throws ComJniException {
    if (aValues != null){
      jniGetShortArrayValues(mPtr, aValues);
    }
  }
  
  public synchronized void getCStyleArrayValues(boolean[] aValues) throws ComJniException {
    if (aValues != null){
      jniGetBoolArrayValues(mPtr, aValues);
    }
  }

  /**
   * Goes through the detaching string call, unlike the numeric overloads.
   */
  public synchronized void getCStyleArrayValues(String[] aValues) throws ComJniException {
    if (aValues != null){
      jniDetachStringArrayValues(mPtr, aValues);
    }
  }


  /**
   * Returns raw pointers that the caller wraps or releases itself. A count of 0 gives null, and a
   * negative count throws NegativeArraySizeException.
   */
  public synchronized long[] getCStyleUnknownArrayValues(int aNrOfUnknowns) throws ComJniException {
    if (aNrOfUnknowns == 0){
      return null;
    } else {
      long[]ptrs = new long[aNrOfUnknowns];
      jniDetachUnknownArrayValues(mPtr, ptrs);
      return ptrs;
    }  
  }
  
  public Variant(double d) throws ComJniException {
    this(d, VarType.VT_R8, false);
  }
  
  public Variant(double d, boolean a_fOwnMemory) throws ComJniException {
    this(d, VarType.VT_R8, a_fOwnMemory);
  }

  /**
   * Same own-memory pattern, with VT_R8 as the default type.
   */
  public Variant(double d, short aVT, boolean a_fOwnMemory) throws ComJniException {
    mPtr = jniCreateDouble(a_fOwnMemory ? getMemPtr() : 0, d, aVT);
  }

  /**
   * Never uses own memory; the two-argument form allows it.
   */
  public Variant(boolean b) throws ComJniException {
    mPtr = jniCreateBOOL(0, b, VarType.VT_BOOL);
  }  

  public Variant(boolean b, boolean a_fOwnMemory) throws ComJniException {
    mPtr = jniCreateBOOL(a_fOwnMemory ? getMemPtr() : 0, b, VarType.VT_BOOL);
  }
  
  /**
   * A VT_BSTR with no own memory; the overloads below add a type tag and/or own memory.
   */
  public Variant(String s) throws ComJniException {
    mPtr = jniCreateBSTR(0, s, VarType.VT_BSTR);
  }  

  public Variant(String s, short aVt) throws ComJniException {
    mPtr = jniCreateBSTR(0, s, aVt);
  }
  
  public Variant(String s, boolean a_fOwnMemory) throws ComJniException {
    mPtr = jniCreateBSTR(a_fOwnMemory ? getMemPtr() : 0, s, VarType.VT_BSTR);
  }
  
  public Variant(String s, short aVt, boolean a_fOwnMemory) throws ComJniException {
    mPtr = jniCreateBSTR(a_fOwnMemory ? getMemPtr() : 0, s, aVt);
  }
  
  /**
   * A null SafeArray is passed as a 0 pointer.
   */
  public Variant(SafeArray s, boolean a_fOwnMemory) throws ComJniException {
    mPtr = jniCreateSA(a_fOwnMemory ? getMemPtr() : 0, (s == null) ? 0 : s.getComPtr());
  } 

  /**
   * aOtherVt must be non-null unless a_fOwnMemory is true, because the synchronized statement
   * needs an object.
   */
  public Variant(Variant aOtherVt, boolean a_fOwnMemory) throws ComJniException {
    
    // This branch allocates no own block even though the flag asks for it.
    if ((aOtherVt == null) && (a_fOwnMemory)){
      mPtr = jniCreateVariant(0, 0);
    } else {
      synchronized (aOtherVt) {
        // Both paths allocate memPtr. The flag only selects jniCreateVariant over a plain jniCopy
        // of the other value.
        mPtr = a_fOwnMemory ? jniCreateVariant(getMemPtr(), (aOtherVt == null) ? 0 : aOtherVt.mPtr) : jniCopy(getMemPtr(), aOtherVt.mPtr);
      }
    }
  }

  public Variant(IDispatch f) throws ComJniException {
    this(f, false);
  }  
  
  
  public Variant(IDispatch f, boolean a_fOwnMemory) throws ComJniException {
    // getAddRefPtr gives the variant its own reference to the interface; null becomes 0.
    mPtr = jniCreateDispatch(a_fOwnMemory ? getMemPtr() : 0,  (f == null) ? 0 : f.getAddRefPtr(), VarType.VT_DISPATCH);
  }  
  
  public Variant(IUnknown f) throws ComJniException {
    this(f, false);
  }  

  public Variant(IUnknown f, boolean a_fOwnMemory) throws ComJniException {
    // Same reference handling as the IDispatch form.
    mPtr = jniCreateUnknown(a_fOwnMemory ? getMemPtr() : 0, (f == null) ? 0 : f.getAddRefPtr(), VarType.VT_UNKNOWN);
  }  
  
  public Variant(BigDecimal d, boolean a_fOwnMemory) throws ComJniException {
    // The decimal is passed to native as is, with no type argument.
    mPtr = jniCreateDecimal(a_fOwnMemory ? getMemPtr() : 0, d);
  }
  
  public Variant(Guid guid) throws ComJniException {
    this(guid, false);
  }
  
  /**
   * The byRef flag goes to the native layer unchanged; the default form passes false.
   */
  public Variant(Guid guid, boolean byRef) throws ComJniException {
    // Always uses own memory.
    mPtr = jniCreateGuid(getMemPtr(), guid, byRef);
  }

  /**
   * Creates a new Variant with the attached structure data <br/> Example:
   * <pre>
   * //Structure=Record like example, see sample UDT class too
   * TTest = Structure 
   *  Member1 : Integer;
   *  Member2 : Bool;
   *  Member3 : String;
   * End;
   * </pre> 
   * Now the variant can be used as a regular object type:
   * <pre>
   * Var a : Integer;
   * Var b : Bool;
   * Var c : String;
   * Procedure SetData(Data:TTest);
   * </pre>
   * usage in excel for example:
   * <pre>
   * var myUDTVar = new Variant(new EXCELHelloWorldUDT(),false):
   * hw.SetData(myUDTVar);
   * </pre>
   * Note: The caller is responsible for cleaning the <code>udt</code> object.
   * If the param <code>byRef</code> is set to false the record represented
   * by the udt object will be copied (TStructure1 = TStructure2;)
   * @param udt The user defined type object; the caller is responsible for
   * cleaning the object
   * @param byRef true if this UDT should represent a pointer to a structure
   * otherwise the variant will point to a copy (for example the structure is on
   * the stack of the caller)
   * @throws ComJniException 
   */
  public Variant(UDT udt, boolean byRef) throws ComJniException {
    // An empty VARIANT is created first because setUDT writes into the existing mPtr. If setUDT
    // throws, that VARIANT stays owned and is freed later.
    this.mPtr = this.jniCreate();
    this.setUDT(udt, byRef);
  }

  public boolean isNoParam() throws ComJniException{
    // Both parts are needed because VT_ERROR can carry other codes as well.
    return getVt() == VarType.VT_ERROR && getInt() == HResult.DISP_E_PARAMNOTFOUND;
  }
  
  public boolean isNull() throws ComJniException{
    return getVt() == VarType.VT_NULL;
  }
  
  /**
   * This and the getters below lock the wrapper so that release cannot zero mPtr in the middle of
   * a call.
   */
  public synchronized short getVt() throws ComJniException{
    return jniGetVt(mPtr);
  }
  
  public synchronized byte getByte() throws ComJniException{
    return jniGetByte(mPtr);
  }

  /**
   * convertToString relies on the jniTo* family accepting other types; getString uses the jniGet*
   * form instead.
   */
  public synchronized byte toByte() throws ComJniException{
    return jniToByte(mPtr);
  }

  public synchronized short getShort() throws ComJniException{
    return jniGetShort(mPtr);
  }

  public synchronized short toShort() throws ComJniException{
    return jniToShort(mPtr);
  }
  
  public synchronized int getInt() throws ComJniException{
    return jniGetInt(mPtr);
  }
  
  public synchronized int toInt() throws ComJniException{
    return jniToInt(mPtr);
  }
  
  public synchronized double getDouble() throws ComJniException{
    return jniGetDouble(mPtr);
  }
  
  /**
   * Reads the raw double without checking the type and lets VarDate turn it into a Date.
   */
  public synchronized Date getDate() throws ComJniException{
    return new VarDate(jniGetDouble(mPtr)).getDate();
  }

  public synchronized double toDouble() throws ComJniException{
    return jniToDouble(mPtr);
  }
  
  public synchronized float getFloat() throws ComJniException{
    return jniGetFloat(mPtr);
  }
  
  public synchronized float toFloat() throws ComJniException{
    return jniToFloat(mPtr);
  }
  
  public synchronized String getString() throws ComJniException{
    return jniGetBSTR(mPtr);
  }    
  
	/**
	 * Falls back in stages: a fixed text for a released wrapper, the converted string, the VT name
	 * if conversion throws, and a fixed text if even getVt fails.
	 */
	protected String convertToString() {
    if (mPtr == 0){
      return "Released/cleaned variant wrapper";
    } else {
      try {
        return jniToBSTR(mPtr);
      } catch (ComJniException e1) {
        try {
          return "VT="+EnumToString.toString(VarType.class, getVt(), false, false);
        } catch (ComJniException e) {
          return "Variant invalid";
        }
      }
    }
  }
	
  
  public synchronized String toString() {
    return convertToString();
  }

  public synchronized boolean getBoolean() throws ComJniException{
    return jniGetBOOL(mPtr);
  }  
  
  public synchronized boolean toBoolean() throws ComJniException{
    return jniToBOOL(mPtr);
  }    
  
  public synchronized long getLong() throws ComJniException{
    return jniGetLong(mPtr);
  }
  
  public synchronized long toLong() throws ComJniException{
    return jniToLong(mPtr);
  }
  
  public synchronized IDispatch getDispatch() throws ComJniException{
    // The raw pointer returned by native is wrapped as an IDispatch with the flag set to true.
    return IDispatchJCW.getIDispatchFromPtr(jniGetDispatch(mPtr), true);
  }
  
  public synchronized IUnknown getUnknown() throws ComJniException{
    return IUnknownJCW.getIUnknownFromPtr(jniGetUnknown(mPtr), true);
  }

  /**
   * Returns the raw pointer, with no wrapper and no change to its reference count on the Java
   * side.
   */
  public synchronized long getUnknownPtr() throws ComJniException{
    return jniGetUnknown(mPtr);
  }

  public synchronized long detachUnknownPtr() throws ComJniException{
    return jniDetachUnknown(mPtr);
  }
  
  /**
   * Moves ownership of the VARIANT and its block from this wrapper to aVariant, or with null to an
   * unreachable wrapper that frees them on finalization. Either way this wrapper ends with both
   * pointers 0.
   */
  public synchronized void detach(Variant aVariant) throws ComJniException {
    if (aVariant == null){
      if (mPtr != 0){
        // the discarded wrapper takes over the memory and frees it when finalized
        new Variant(mPtr, memPtr);
        memPtr = 0;
        mPtr = 0;
      }
    } else {
      // The target's old content is freed first. An attached target throws IllegalStateException
      // here, before anything moves.
      aVariant.release();
      // For a reference to another VARIANT, the referenced value is copied out by getVariant; its
      // pointers go to the target and this wrapper's own VARIANT is released.
      if (getVt() == (short)(VarType.VT_BYREF | VarType.VT_VARIANT)){
        Variant ref = getVariant();
        aVariant.memPtr = ref.memPtr;
        aVariant.mPtr = ref.mPtr;
        ref.memPtr = 0;
        ref.mPtr = 0;
        release();
      } else {
        aVariant.memPtr = memPtr;
        aVariant.mPtr = mPtr; 
        memPtr = 0;
        mPtr = 0;
      }
    }
  }
  
  /**
   * Returns this same object unless the type is a by-reference VARIANT. In that case it returns a
   * new owning wrapper whose own block receives the referenced value.
   */
  public synchronized Variant getVariant() throws ComJniException{
    if (getVt() != (short)(VarType.VT_BYREF | VarType.VT_VARIANT))
      return this;
    else {
      long tempMemPtr = jniMemAllocByRef(cnMemPtrSize);
      try {
        long varPtr = jniGetVariant(tempMemPtr, mPtr);
        // A 0 result frees the block at once and returns null, ignoring any failure in the free.
        if (varPtr != 0){
          return new Variant(varPtr, tempMemPtr);
        } else {
          try {
            jniMemFreeByRef(tempMemPtr);
          } catch (ComJniException f) {}
        }
      } catch (ComJniException e) {
        // On a native failure the block is freed before the exception is rethrown, so nothing
        // leaks.
        jniMemFreeByRef(tempMemPtr);
        throw e;
      }
      return null;
    }
  }
  
  public synchronized SafeArray getSafeArray() throws ComJniException{
    return SafeArray.SafeArrayFromPtr(jniGetSA(mPtr));
  }
  
  /**
   * The wrapper is released in finally, whether or not wrapping succeeded, leaving mPtr 0.
   */
  public synchronized SafeArray detachSafeArray() throws ComJniException{
    try{
      return SafeArray.SafeArrayFromPtr(jniGetSA(mPtr));
    } finally{
      release();
    }
  }
  
  public synchronized Guid getGuid() throws ComJniException{
    return jniGetGuid(mPtr);
  }
  
  public synchronized BigDecimal getDecimal() throws ComJniException{
    return jniGetDecimal(mPtr);
  }

  /**
   * Boxes the value according to the type tag; by-reference forms use the same getter as the plain
   * form. VT_DATE gives a Double, so use getDate for a Date. VT_CY is read as a Long, and VT_ERROR
   * and VT_HRESULT as an Integer.
   */
  public Object getObject() throws ComJniException{
    short vt = getVt();
    
    Object value = null;
    
    switch (vt){
      case VarType.VT_EMPTY:
        value = null;
        break;
      case VarType.VT_I1: 
      case VarType.VT_BYREF|VarType.VT_I1: 
      case VarType.VT_UI1:
      case VarType.VT_BYREF|VarType.VT_UI1:
        value = new Byte(getByte());
        break;        
      case VarType.VT_I2: 
      case VarType.VT_BYREF|VarType.VT_I2:
      case VarType.VT_UI2:
      case VarType.VT_BYREF|VarType.VT_UI2:
        value = new Short(getShort());
        break;
      case VarType.VT_DISPATCH:
      case VarType.VT_BYREF|VarType.VT_DISPATCH:
        value = getDispatch();
        break;
      case VarType.VT_UNKNOWN:
      case VarType.VT_BYREF|VarType.VT_UNKNOWN: 
        value = getUnknown();
        break;
      case VarType.VT_I4:
      case VarType.VT_BYREF|VarType.VT_I4:
      case VarType.VT_ERROR:
      case VarType.VT_BYREF|VarType.VT_ERROR:
      case VarType.VT_UI4:
      case VarType.VT_BYREF|VarType.VT_UI4:
      case VarType.VT_INT:
      case VarType.VT_BYREF|VarType.VT_INT:
      case VarType.VT_UINT:
      case VarType.VT_BYREF|VarType.VT_UINT:
      case VarType.VT_HRESULT:
      case VarType.VT_BYREF|VarType.VT_HRESULT:
        value = new Integer(getInt());
        break;
      case VarType.VT_I8:
      case VarType.VT_BYREF|VarType.VT_I8:
      case VarType.VT_UI8:
      case VarType.VT_BYREF|VarType.VT_UI8:
      case VarType.VT_CY:
      case VarType.VT_BYREF|VarType.VT_CY:
        value = new Long(getLong());
        break;
      case VarType.VT_R4:
      case VarType.VT_BYREF|VarType.VT_R4:
        value = new Float(getFloat());
        break;
      case VarType.VT_R8:
      case VarType.VT_BYREF|VarType.VT_R8:
      case VarType.VT_DATE:
      case VarType.VT_BYREF|VarType.VT_DATE:
        value = new Double(getDouble());
        break;
      case VarType.VT_BSTR:
      case VarType.VT_BYREF|VarType.VT_BSTR:
        value = getString();
        break;
      case VarType.VT_BOOL:
      case VarType.VT_BYREF|VarType.VT_BOOL:
        value = new Boolean(getBoolean());
        break;
      default:
        // Any type with the VT_ARRAY bit is passed on to SafeArray.getObject. Other unlisted
        // types, such as VT_NULL, throw a conversion error.
        if ((vt & VarType.VT_ARRAY) != 0){
          return getSafeArray().getObject();
        } else {
          throw new ComJniException("Variant type unsupported: "+EnumToString.toString(VarType.class, getVt()), "Variant.getObject", 0, ComJniException.eVConvertError);
        }
    }

    return value;
  }
  
  /**
   * Writes the same VT_ERROR/DISP_E_PARAMNOTFOUND pair that isNoParam checks.
   */
  public synchronized void setNoParam() throws ComJniException{
    jniSetInt(mPtr, 0, HResult.DISP_E_PARAMNOTFOUND, VarType.VT_ERROR);
  }
  
  public synchronized void setNull() throws ComJniException{
    jniSetNull(mPtr);
  }

  /**
   * The one-argument setters pass 0 as memory; the own-memory forms reuse the block from
   * getMemPtr, whatever it already holds.
   */
  public synchronized void setByte(byte b) throws ComJniException{
    jniSetByte(mPtr, 0, b, VarType.VT_UI1);
  }
  
  /**
   * a_fOwnMemory selects own memory, as in the other setters.
   */
  public synchronized void setByte(byte b, boolean a_fOwnMemory) throws ComJniException{
    jniSetByte(mPtr, a_fOwnMemory ? getMemPtr() : 0, b, VarType.VT_UI1);
  }
  
  public synchronized void setByte(byte b, short aVt, boolean a_fOwnMemory) throws ComJniException{
    jniSetByte(mPtr, a_fOwnMemory ? getMemPtr() : 0, b, aVt);
  }
  
  public synchronized void setShort(short s) throws ComJniException{
    jniSetShort(mPtr, 0, s, VarType.VT_I2);
  }

  public synchronized void setShort(short s, boolean a_fOwn) throws ComJniException{
    jniSetShort(mPtr, a_fOwn ? getMemPtr() : 0, s, VarType.VT_I2);
  }
  
  public synchronized void setShort(short s, short aVt, boolean a_fOwn) throws ComJniException{
    jniSetShort(mPtr, a_fOwn ? getMemPtr() : 0, s, aVt);
  }
    
  public synchronized void setInt(int i) throws ComJniException{
    jniSetInt(mPtr, 0, i, VarType.VT_I4);
  }
  
  public synchronized void setInt(int i, boolean a_fOwnMemory) throws ComJniException{
    jniSetInt(mPtr, a_fOwnMemory ? getMemPtr() : 0, i, VarType.VT_I4);
  }
  
  public synchronized void setInt(int i, short aVt, boolean a_fOwnMemory) throws ComJniException{
    jniSetInt(mPtr, a_fOwnMemory ? getMemPtr() : 0, i, aVt);
  }
  
  public synchronized void setDouble(double d) throws ComJniException{
    jniSetDouble(mPtr, 0, d, VarType.VT_R8);
  }
  
  public synchronized void setDouble(double d, boolean a_fOwnMemory) throws ComJniException{
    jniSetDouble(mPtr, a_fOwnMemory ? getMemPtr() : 0, d, VarType.VT_R8);
  }
  
  /**
   * The argument order differs from setInt and setLong, with the type after the flag.
   */
  public synchronized void setDouble(double d, boolean a_fOwnMemory, short aVt) throws ComJniException{
    jniSetDouble(mPtr, a_fOwnMemory ? getMemPtr() : 0, d, aVt);
  }
  
  public synchronized void setFloat(float f) throws ComJniException{
    jniSetFloat(mPtr, 0, f, VarType.VT_R4);
  }

  public synchronized void setFloat(float f, boolean a_fOwnMemory) throws ComJniException{
    jniSetFloat(mPtr, a_fOwnMemory ? getMemPtr() : 0, f, VarType.VT_R4);
  }
    
  public synchronized void setString(String s) throws ComJniException{
    jniSetBSTR(mPtr, 0, s, VarType.VT_BSTR);
  }

  public synchronized void setString(String s, boolean a_fOwnMemory) throws ComJniException{
    jniSetBSTR(mPtr, a_fOwnMemory ? getMemPtr() : 0, s, VarType.VT_BSTR);
  }
  
  public synchronized void setBoolean(boolean b) throws ComJniException{
    jniSetBOOL(mPtr, 0, b, VarType.VT_BOOL);
  }

  public synchronized void setBoolean(boolean b, boolean a_fOwnMemory) throws ComJniException{
    jniSetBOOL(mPtr, a_fOwnMemory ? getMemPtr() : 0, b, VarType.VT_BOOL);
  }

  public synchronized void setLong(long l) throws ComJniException{
    jniSetLong(mPtr, 0, l, VarType.VT_I8);
  }
  
  public synchronized void setLong(long l, boolean a_fOwnMemory) throws ComJniException{
    jniSetLong(mPtr, a_fOwnMemory ? getMemPtr() : 0, l, VarType.VT_I8);
  }
  
  public synchronized void setLong(long l, short aVt, boolean a_fOwnMemory) throws ComJniException{
    jniSetLong(mPtr, a_fOwnMemory ? getMemPtr() : 0, l, aVt);
  }
  
  public synchronized void setDispatch(IDispatch dispatch) throws ComJniException{
    // The variant gets its own reference via getAddRefPtr; null stores 0.
    jniSetDispatch(mPtr, 0, (dispatch == null) ? 0 : dispatch.getAddRefPtr(), VarType.VT_DISPATCH);
  }
  
  public synchronized void setDispatch(IDispatch dispatch, boolean a_fOwnMemory) throws ComJniException{
    jniSetDispatch(mPtr, a_fOwnMemory ? getMemPtr() : 0, (dispatch == null) ? 0 : dispatch.getAddRefPtr(), VarType.VT_DISPATCH);
  }
  
  public synchronized void setUnknown(IUnknown unknown) throws ComJniException{
    jniSetUnknown(mPtr, 0, (unknown == null) ? 0 : unknown.getAddRefPtr(), VarType.VT_UNKNOWN);
  }
  
  public synchronized void setUnknown(IUnknown unknown, boolean a_fOwnMemory) throws ComJniException{
    jniSetUnknown(mPtr, a_fOwnMemory ? getMemPtr() : 0, (unknown == null) ? 0 : unknown.getAddRefPtr(), VarType.VT_UNKNOWN);
  }

  /**
   * Always passes an own block, allocating it if needed. The source, or this wrapper when the
   * source is null, is locked while native reads it.
   */
  public synchronized void setVariant(Variant variant) throws ComJniException{
    synchronized (variant == null ? this : variant) {
      jniSetVariant(mPtr, getMemPtr(), (variant == null) ? 0 : variant.mPtr);
    }
  }
  
  /**
   * Locks the SafeArray wrapper so that its pointer stays valid during the call.
   */
  public synchronized void setSafeArray(SafeArray sa) throws ComJniException{
    synchronized(sa == null ? this : sa) {
      jniSetSA(mPtr, 0, (sa == null) ? 0 : sa.getComPtr());
    }
  }
  
  public synchronized void setSafeArray(SafeArray sa, boolean a_fOwnMemory) throws ComJniException{
    synchronized(sa == null ? this : sa) {
      jniSetSA(mPtr, a_fOwnMemory ? getMemPtr() : 0, (sa == null) ? 0 : sa.getComPtr());
    }
  }

  /**
   * Result owns a freshly allocated copy and can be released independently of this wrapper.
   */
  public synchronized Variant copy() throws ComJniException {
    return new Variant(mPtr, true, false, false, false);
  }
  
  public synchronized void clear() throws ComJniException {
    // Clears the native value only; mPtr and memPtr stay set, so release is still needed.
    jniClear(mPtr);
  }
  
  /**
   * The converted value lives in the new wrapper's own block; this wrapper's pointers are not
   * touched.
   */
  public Variant changeType(short dest) throws ComJniException{
    return new Variant(this, dest, false, false, false);
  }
  
  public static int sizeof(){
    return cnMemPtrSize;
  }
  
  public synchronized IRecordInfo getRecordInfo() throws ComJniException{
    long ptr = jniGetRecordInfo(mPtr);
    // A 0 record-info pointer gives null instead of a wrapper.
    return ptr == 0 ? null : IRecordInfoJCW.getIRecordInfoFromComPtr(ptr, true);
  }
  
  public synchronized long getRecord() throws ComJniException {
    return jniGetRecord(mPtr);
  }
  
  /**
   * Sets the variant to a UDT or structure 
   * @param value  The record info
   * @param ref The record
   * @param handOwner by-reference flag handed to the native layer
   */
  public synchronized void setRecord(IRecordInfo value, long ref, boolean handOwner){
    // A null record info throws NullPointerException at the synchronized statement. The last
    // native argument, clear, is true here as in setUDT.
    synchronized (value) {
      jniSetRecord(mPtr, value.getPtr(), ref, handOwner, true);
    }
  }
  
  public synchronized void setUDT(UDT udt, boolean byRef) throws ComJniException {
    synchronized (udt){
      IRecordInfo r = udt.getRecordInfo();
      // Without record info the native layer cannot describe the record, so the call fails here
      // before anything is written.
      if (r == null) {
        throw new IllegalArgumentException("getRecordInfo of the UDT may not return null");
      }
      long record = 0;
      // By value, the buffer is duplicated through the record info so that the variant holds its
      // own copy; a 0 buffer gives a 0 record.
      if (!byRef && udt != null && udt.getBuffer() != 0) {
        record = r.recordCreateCopy(udt.getBuffer());
      }
      else if (byRef && udt != null) {
        record = udt.getBuffer();
      }
      long ptr = r.getPtr();
      jniSetRecord(mPtr, ptr, record, byRef, true);
    }
  }
  
  /**
   * Allocates and frees the own blocks behind memPtr; jniMemFreeByRef is used directly only where
   * no wrapper adopts the block.
   */
  private native static long jniMemAllocByRef(int memSize) throws ComJniException;

  private native static void jniMemFreeByRef(long memPtr) throws ComJniException;
  
  /**
   * Receives the VARIANT and its block together; either may be 0.
   */
  private native static void jniRelease(long ptr, long mem) throws ComJniException;
  
  private native static long jniCreate() throws ComJniException;
  
  private native static long jniCreateNull() throws ComJniException;
  
  private native static long jniCopy(long mem, long ptr) throws ComJniException;

  private native static long jniChangeType(long mem, long ptr, short new_vt) throws ComJniException;
  
  private native static void jniClear(long ptr) throws ComJniException;

  private native static void jniSetNull(long ptr) throws ComJniException;

  public native static short jniGetVt(long ptr) throws ComJniException;

  /**
   * In this create family, mem is 0 or a block from getMemPtr, and the returned address becomes
   * mPtr.
   */
  private native static long jniCreateByte(long mem, byte b, short aVt) throws ComJniException;
  
  private native static long jniCreateShort(long mem, short s, short aVt) throws ComJniException;
  
  private native static long jniCreateInt(long mem, int i, short aVt) throws ComJniException;
  
  private native static long jniCreateLong(long mem, long l, short aVt) throws ComJniException;
  
  private native static long jniCreateFloat(long mem, float f, short aVt) throws ComJniException;
  
  private native static long jniCreateFloatCArray(long mem, float[] d) throws ComJniException;

  private native static long jniCreateDoubleCArray(long mem, double[] d, short aVt) throws ComJniException;
  
  private native static long jniCreateIntCArray(long mem, int[] i, short aVt) throws ComJniException;

  private native static long jniCreateShortCArray(long mem, short[] sh, short aVt) throws ComJniException;

  private native static long jniCreateBoolCArray(long mem, boolean[] bool) throws ComJniException;
  
  private native static long jniCreateByteCArray(long mem, byte[] b, short aVt) throws ComJniException;
  
  private native static long jniCreateLongCArray(long mem, long[] l, short aVt) throws ComJniException;
  
  private native static long jniCreateStringCArray(long mem, String[] aValues, short aVt) throws ComJniException;

  private native static long jniCreateUnknownCArray(long mem, long[] aValues, short aVt) throws ComJniException;

  private native static long jniCreateDouble(long mem, double d, short aVt) throws ComJniException;

  private native static long jniCreateBOOL(long mem, boolean b, short vt) throws ComJniException;

  private native static long jniCreateBSTR(long mem, String s, short vt) throws ComJniException;

  private native static long jniCreateDispatch(long mem, long p, short vt) throws ComJniException;

  private native static long jniCreateUnknown(long mem, long p, short vt) throws ComJniException;
  
  private native static long jniCreateSA(long mem, long p) throws ComJniException;
  
  private native static long jniCreateVariant(long mem, long p) throws ComJniException;
  
  private native static long jniCreateGuid(long mem, Guid guid, boolean byRef) throws ComJniException;

  private native static long jniCreateDecimal(long mem, BigDecimal value) throws ComJniException;

  /**
   * The by-reference creators declare no checked exception, unlike the other constructors'
   * natives.
   */
  private native static long jniCreateByRef(long mem);
  
  private native static long jniCreateByRefV(long mem,short avt);

  private native static long jniCreateByRefEx(long mem,long PPVoid);
  
  /**
   * These getters are public and static, so they can be called on raw addresses without a wrapper
   * and without its lock.
   */
  public native static boolean jniGetBOOL(long ptr) throws ComJniException;

  public native static int jniGetInt(long ptr) throws ComJniException;
  
  public native static byte jniGetByte(long ptr) throws ComJniException;
  
  public native static short jniGetShort(long ptr) throws ComJniException;

  public native static long jniGetLong(long ptr) throws ComJniException;
  
  public native static float jniGetFloat(long ptr) throws ComJniException;

  private native static void jniGetByteArrayValues(long ptr, byte[] values) throws ComJniException;

  private native static void jniGetFloatArrayValues(long ptr, float[] values) throws ComJniException;
  
  private native static void jniGetShortArrayValues(long ptr, short[] values) throws ComJniException;

  private native static void jniGetBoolArrayValues(long ptr, boolean[] values) throws ComJniException;

  private native static void jniGetIntArrayValues(long ptr, int[] values) throws ComJniException;
  private native static void jniGetDoubleArrayValues(long ptr, double[] values) throws ComJniException;
  private native static void jniGetLongArrayValues(long ptr, long[] values) throws ComJniException;
  private native static void jniDetachStringArrayValues(long ptr, String[] values) throws ComJniException;
  private native static void jniDetachUnknownArrayValues(long ptr, long[] values) throws ComJniException;
  
  public native static double jniGetDouble(long ptr) throws ComJniException;
  
  public native static String jniGetBSTR(long ptr) throws ComJniException;
  
  public native static long jniGetDispatch(long ptr) throws ComJniException;
  
  public native static long jniGetUnknown(long ptr) throws ComJniException;
  
  public native static long jniDetachUnknown(long ptr) throws ComJniException;
  
  public native static long jniGetRefVariant(long ptr) throws ComJniException;
  
  private native static long jniGetVariant(long mem, long ptr) throws ComJniException;
  
  public native static long jniGetSA(long ptr) throws ComJniException;
  
  public native static long jniGetByRef(long ptr) throws ComJniException;
  
  private native static Guid jniGetGuid(long ptr) throws ComJniException;
  
  private native static BigDecimal jniGetDecimal(long ptr) throws ComJniException;
  
  private native static long jniGetByRefContent(long ptr) throws ComJniException;
  
  private native static boolean jniToBOOL(long ptr) throws ComJniException;
  
  private native static int jniToInt(long ptr) throws ComJniException;
  
  private native static byte jniToByte(long ptr) throws ComJniException;
  
  private native static short jniToShort(long ptr) throws ComJniException;
  
  private native static float jniToFloat(long ptr) throws ComJniException;
  
  private native static double jniToDouble(long ptr) throws ComJniException;

  private native static String jniToBSTR(long ptr) throws ComJniException;

  private native static long jniToLong(long ptr) throws ComJniException;

  /**
   * The setters take the existing VARIANT, 0 or an own block, the value and the type, mirroring
   * the create calls.
   */
  public native static void jniSetByte(long ptr, long mem, byte b, short aVt) throws ComJniException;
   
  public native static void jniSetShort(long ptr, long mem, short s, short aVt) throws ComJniException;
  
  public native static void jniSetLong(long ptr, long mem, long l, short aVt) throws ComJniException;
  
  public native static void jniSetInt(long ptr, long mem, int i, short aVt) throws ComJniException;

  public native static void jniSetFloat(long ptr, long mem, float f, short aVt) throws ComJniException;

  public native static void jniSetDouble(long ptr, long mem, double f, short aVt) throws ComJniException;

  public native static void jniSetBSTR(long ptr, long mem, String s, short aVt) throws ComJniException;
  
  public native static void jniSetBOOL(long ptr, long mem, boolean b, short aVt) throws ComJniException;
  
  public native static void jniSetDispatch(long ptr, long mem, long dispatch, short aVt) throws ComJniException;
  
  public native static void jniSetUnknown(long ptr, long mem, long unknown, short aVt) throws ComJniException;
  
  public native static void jniSetVariant(long ptr, long mem, long variant) throws ComJniException;

  public native static void jniSetSA(long ptr, long mem, long sa) throws ComJniException;

  /**
   * The SetRef family takes only the target address and a value, with no memory or type argument.
   */
  public native static void jniSetRefByte(long ptr, byte b) throws ComJniException;

  public native static void jniSetRefShort(long ptr, short s) throws ComJniException;

  public native static void jniSetRefLong(long ptr, long l) throws ComJniException;

  public native static void jniSetRefInt(long ptr, int i) throws ComJniException;

  public native static void jniSetRefFloat(long ptr, float f) throws ComJniException;

  public native static void jniSetRefDouble(long ptr, double d) throws ComJniException;

  public native static void jniSetRefBSTR(long ptr, String s) throws ComJniException;

  public native static void jniSetRefBOOL(long ptr, boolean b) throws ComJniException;

  public native static void jniSetRefDispatch(long ptr, long dispatch) throws ComJniException;

  public native static void jniSetRefUnknown(long ptr, long unknown) throws ComJniException;

  public native static void jniSetRefVariant(long ptr, long variant) throws ComJniException;

  public native static void jniSetRefSA(long ptr, long sa) throws ComJniException;

  public native static long jniVariantCreateCopy(long ptr) throws ComJniException;

  
  public native static void jniVariantCopy(long pDest, long pSrc) throws ComJniException;

  public native static long jniGetRecordInfo(long ptr)  throws ComJniException;

  public native static long jniGetRecord(long ptr)  throws ComJniException;

  /**
   * Declares no checked exception. Both callers in this class pass true for clear.
   */
  public native static void jniSetRecord(long ptr, long recordInfo, long record, boolean byRef, boolean clear);
  
}
