/*
 * Wraps a native array that is held only as a long pointer in mPtr, and moves data between it and
 * Java arrays, strings, Variants and interface wrappers through private static native methods.
 * Constructors and the static factories obtain the pointer. Each later call hands mPtr to a native
 * method, and most of these methods are synchronized on the instance, so those calls run one at a
 * time per object. mAttached tracks ownership: release, close and finalize destroy the native
 * array only when it was not attached, and detach hands the pointer out so this object stops
 * holding it. The static initializer runs Dll.start before any native method of the class can run.
 */
package com.obtenex.comjni;

import com.obtenex.comjni.enums.VarType;
import com.obtenex.comjni.jcw.IDispatchJCW;
import com.obtenex.comjni.jcw.IRecordInfoJCW;
import com.obtenex.comjni.jcw.IUnknownJCW;
import com.obtenex.util.EnumToString;

import java.io.Closeable;
import java.io.IOException;

/**
 * Implements Closeable so try-with-resources can release the native array. After release or
 * detach, mPtr is 0; getObject then returns null, while the other accessors still pass the 0 to
 * native code.
 */
public class SafeArray implements Closeable   {
//-----------------------------------------------------------------------------------------------------------------
// Nested Classes
//-----------------------------------------------------------------------------------------------------------------
    public static class Bound
    {
        /**
         * The single value is stored as the element count, with lower bound 0. So new Bound(5)
         * spans indexes 0 to 4, and getUBound returns 0 + 5 - 1 = 4.
         */
        public Bound(int upperBound) { cElems = upperBound; lBound = 0;  }
        /**
         * The second argument is stored as the element count, not as a last index. new Bound(1, 5)
         * covers 1 to 5, and getUBound gives 1 + 5 - 1 = 5. getBounds relies on this argument
         * order when it rebuilds bounds from native pairs.
         */
        public Bound(int lowerBound, int upperBound) { 
            cElems = upperBound; 
            lBound = lowerBound;  
        }

        /**
         * Number of elements in this dimension. The Bound[] constructor of SafeArray reads it
         * directly and passes it to jniCreate.
         */
        int cElems;
        /**
         * Index of the first element in this dimension; the Bound[] constructor reads it directly
         * as well.
         */
        int lBound;
                
        public int size()   { return cElems;    }
        public int bound()  { return lBound;    }

        /**
         * The last valid index is derived, not stored. With a count of 0 it is one less than the
         * lower bound: lBound 3 and cElems 0 give 2.
         */
        public int getUBound() { return lBound + cElems -1; }
    }    

/**
 * Wraps a pointer without taking ownership: mAttached is set, so release, close and finalize leave
 * the native array alone. A 0 pointer gives null instead of an object.
 */
public static SafeArray attach(long ptr) throws ComJniException
    {
        return ptr==0 ? null : new SafeArray(ptr, true);
    }

    /**
     * Hands the pointer to the caller and clears both fields, so later release calls do nothing
     * and the native array is no longer destroyed through this object. Returns 0 if the object was
     * already released or detached.
     */
    public long detach()
    {
        long ptr = mPtr;
        mPtr = 0;
        mAttached = false;
        return ptr;
    }

    public Variant detachAndRelease() throws ComJniException
    {
        // The Variant gets its own copy of the array, so this object's array is released here
        // (destroyed unless attached). After this, the object no longer refers to any array.
        Variant result = new Variant(this, false);
        release();
        return result;
    }    
//=================================================================================================================
// Constructors
//=================================================================================================================
    public SafeArray(short vt, int count) throws ComJniException
    {
            // Creates one dimension of count elements with lower bound 0. The two one-element
            // arrays follow jniCreate's order of cElems, then lowerBounds.
            mPtr = jniCreate(new int[] { count }, new int[] {0}, vt );
    }

    /**
     * Record form of the one-dimension constructor: jniCreateEx takes the record-info pointer in
     * place of a vt. A null recordInfo throws NullPointerException from getPtr before anything is
     * created.
     */
    public SafeArray(IRecordInfo recordInfo, int count) throws ComJniException, NullPointerException
    {
            mPtr = jniCreateEx(new int[] { count }, new int[] {0}, recordInfo.getPtr() );
    }

    /**
     * upperBounds goes into the cElems position of jniCreateEx and lowerBounds into the second, so
     * each upperBounds entry reaches native code as that dimension's element count. Both arrays
     * are passed as given, with no length check in Java.
     */
    public SafeArray(IRecordInfo recordInfo, int[] lowerBounds, int[] upperBounds) throws ComJniException, NullPointerException
    {
            mPtr = jniCreateEx(upperBounds, lowerBounds, recordInfo.getPtr() );
    }    

    /**
     * Splits each Bound into parallel count and lower-bound arrays for jniCreate, keeping the
     * order of the bounds array as the order of dimensions. A null entry throws
     * NullPointerException before the native call, so no array is created.
     */
    public SafeArray(Bound[] bounds, short vt) throws ComJniException
    {
        int[] cElems = new int[bounds.length];
        int[] lowerBounds = new int[bounds.length];

        for (int i = 0; i < bounds.length; ++i)
        {
            lowerBounds[i] = bounds[i].lBound;
            // The element count goes into the slot that jniCreate takes as cElems.
            cElems[i] = bounds[i].cElems;
        }
        mPtr = jniCreate(cElems, lowerBounds, vt );
    }    

    //
    // one dim ctors
    //
    public SafeArray(boolean[] booleans) throws ComJniException
    {
        // Boolean input always gets VT_BOOL. Unlike the byte, short, int and double forms, there
        // is no overload that takes a vt.
        mPtr = jniCreateBooleanVector(booleans, VarType.VT_BOOL);
    }    

    public SafeArray(byte[] bytes) throws ComJniException
    {
        // Defaults to VT_UI1. The two-argument form stores the same bytes under another type;
        // getObject reads VT_I1 back as bytes too.
        this(bytes,VarType.VT_UI1);
    }

    public SafeArray(byte[] bytes, short vt) throws ComJniException
    {
        mPtr  = jniCreateByteVector(bytes, vt);
    }

    public SafeArray(short[] shorts) throws ComJniException
    {
        // Defaults to VT_I2. getObject reads VT_UI2 back through getShortArray as well.
        this(shorts,VarType.VT_I2);
    }

    public SafeArray(short[] shorts, short vt) throws ComJniException
    {
        mPtr  = jniCreateShortVector(shorts, vt);
    }

    public SafeArray(int[] ints) throws ComJniException
    {
        // Defaults to VT_I4. getObject reads several 32-bit types back through getIntArray, among
        // them VT_UI4, VT_INT and VT_ERROR.
        this(ints,VarType.VT_I4);
    }

    public SafeArray(int[] ints, short vt) throws ComJniException
    {
        mPtr  = jniCreateIntVector(ints, vt);
    }

    /**
     * Long input has no default type, so the caller must choose one. getObject maps VT_CY, VT_I8
     * and VT_UI8 back to long arrays.
     */
    public SafeArray(long[] longs, short vt) throws ComJniException
    {
        mPtr = jniCreateLongVector(longs, vt);
    }

    public SafeArray(float[] floats) throws ComJniException
    {
        // Float input is fixed to VT_R4, with no overload that takes a vt.
        mPtr = jniCreateFloatVector(floats, VarType.VT_R4);
    }

    public SafeArray(double[] doubles, short vt) throws ComJniException
    {
        mPtr = jniCreateDoubleVector(doubles, vt);
    }

    public SafeArray(double[] doubles) throws ComJniException
    {
        // Defaults to VT_R8. VT_DATE is the other type that getObject reads back as doubles.
        this(doubles,VarType.VT_R8);
    }

    public SafeArray(String string) throws ComJniException
    {
        // Builds the array from one string through jniCreateVectorFromString. asString reads it
        // back through the paired jniGetStringFromVector.
        mPtr = jniCreateVectorFromString(string);
    }

    public SafeArray(String[] strings) throws ComJniException
    {
        // String arrays are always created as VT_BSTR, which getObject maps back to
        // getStringArray.
        mPtr = jniCreateStringVector(strings, VarType.VT_BSTR);
    }

    public SafeArray(Variant[] variants) throws ComJniException
    {
        // Every Variant's native pointer is collected before the native call, so a null element
        // throws NullPointerException before any native array exists.
        long[] ptrs = new long[variants.length];
        for (int i = 0; i < ptrs.length; ++i)
        {
            ptrs[i] = variants[i].getComPtr();
        }
        mPtr = jniCreateVariantVector(ptrs, VarType.VT_VARIANT);
    }

    public SafeArray(IUnknown[] unknowns) throws ComJniException
    {
        long[] ptrs = new long[unknowns.length];
        int i;
        for (i = 0; i < ptrs.length; ++i)
        {
            // Unlike the Variant constructor, this one takes each pointer from getAddRefPtr.
            // setUnknownArray and setDispatchArray use the same call, while setUnknown and
            // setDispatch use getPtr.
            ptrs[i] = unknowns[i].getAddRefPtr();
        }
        mPtr = jniCreateIUnknownVector(ptrs, VarType.VT_UNKNOWN);
    }

    public SafeArray(IDispatch[] dispatchs) throws ComJniException
    {
        long[] ptrs = new long[dispatchs.length];
        int i;
        for (i = 0; i < ptrs.length; ++i)
        {
            // Same pointer collection as the IUnknown[] constructor, stored as VT_DISPATCH.
            ptrs[i] = dispatchs[i].getAddRefPtr();
        }
        mPtr = jniCreateIDispatchVector(ptrs, VarType.VT_DISPATCH);
    }

    public static SafeArray SafeArrayFromPtr(long ptr)
    {
        // Unlike attach, the private constructor used here leaves mAttached false. The returned
        // object owns the pointer, and release destroys the native array.
        return (ptr == 0) ? null : new SafeArray(false,ptr);
    }

    public static SafeArray SafeArrayCopy(SafeArray var) throws ComJniException
    {
        // Wraps the native copy as an owned array, so release destroys the copy independently of
        // var. A null var throws NullPointerException, and a 0 from jniCopy yields null.
        return SafeArrayFromPtr(jniCopy(var.getComPtr()));
    }    

    public synchronized  Object getObject() throws ComJniException
    {
        // A released or detached object returns null rather than calling native code.
        if (mPtr == 0)
            return null;

        // The element type read from native code picks the Java array type. Several native types
        // share one Java type, as the grouped cases show.
        short vt = jnigetvt(mPtr);
        switch (vt)
        {
            case VarType.VT_UI1:
            case VarType.VT_I1:         return getByteArray();

            case VarType.VT_I2:
            case VarType.VT_UI2:        return getShortArray();

            case VarType.VT_BOOL:       return getBooleanArray();

            case VarType.VT_I4:
            case VarType.VT_UI4:
            case VarType.VT_HRESULT:
            case VarType.VT_INT:
            case VarType.VT_UINT:
            case VarType.VT_ERROR:      return getIntArray();

            case VarType.VT_R4:         return getFloatArray();

            // VT_DATE values come back as a double array; no conversion to a Java date type
            // happens here.
            case VarType.VT_DATE:       return getDoubleArray();
            case VarType.VT_R8:         return getDoubleArray();

            case VarType.VT_CY:
            case VarType.VT_I8:
            case VarType.VT_UI8:        return getLongArray();

            case VarType.VT_BSTR:       return getStringArray();

            case VarType.VT_VARIANT:    return getVariantArray();

            case VarType.VT_DISPATCH:   return getDispatchArray();

            case VarType.VT_UNKNOWN:    return getUnknownArray();

            default:
                // Any type without a case fails with a ComJniException that carries eVConvertError
                // and the type's name from EnumToString.
                throw new ComJniException("Variant type unsupported: " + EnumToString.toString(VarType.class, vt), "SafeArray.getObject", 0, ComJniException.eVConvertError);
        }
    }


    public long getComPtr()
    {
        // Not synchronized; it returns the current pointer, which is 0 after release or detach.
        // SafeArrayCopy reads it to hand the source array to jniCopy.
        return mPtr;
    }

    public synchronized short getVt() throws ComJniException
    {
        return jnigetvt(mPtr);
    }

    /**
     * Dimension-0 shortcut, the same native call as getLBound(0).
     */
    public synchronized int getLBound() throws ComJniException
    {
        return jnigetLBound(mPtr, 0);
    }

    public synchronized int getLBound(int dim) throws ComJniException
    {
        return jnigetLBound(mPtr, dim);
    }

    /**
     * Dimension-0 shortcut, the same native call as getUBound(0).
     */
    public synchronized int getUBound() throws ComJniException
    {
        return jnigetUBound(mPtr, 0);
    }

    public synchronized int getUBound(int dim) throws ComJniException
    {
        return jnigetUBound(mPtr, dim);
    }


    /**
     * Size of dimension 0. Unlike the bound getters, getSize and getDims declare no
     * ComJniException.
     */
    public synchronized int getSize()
    {
        return jniGetSize(mPtr, 0);
    }

    public synchronized int getSize(int dim)
    {
        return jniGetSize(mPtr, dim);
    }
    
    public synchronized int getDims()
    {
        return jnigetDim(mPtr);
    }

    /**
     * Builds a Bound from the first pair of the native bounds list, so it matches getBounds()[0].
     * For a list {0, 10, 1, 3} it returns lBound 0 and cElems 10, whose getUBound is 9.
     */
    public synchronized Bound getBound() throws ComJniException
    {
        int[] bounds = jniGetBounds(mPtr);        
        return new Bound(bounds[0],bounds[1]);
    }    
    
    /**
     * Not synchronized itself: it builds the full list through the synchronized getBounds, then
     * indexes it. A dim outside the list throws ArrayIndexOutOfBoundsException.
     */
    public Bound getBound(int dim) throws ComJniException
    {
        return getBounds()[dim];
    }    
    
    public synchronized Bound[] getBounds() throws ComJniException
    {
        int[] sourceArray = jniGetBounds(mPtr);
        // jniGetBounds returns flat pairs, two ints per dimension, so the Bound count is half the
        // length. The loop needs an even length.
        Bound[] bounds = new Bound[sourceArray.length>>1];
        int j = 0;
        for (int i = 0; i < sourceArray.length;)
            bounds[j++] = new Bound(sourceArray[i++], sourceArray[i++]);
        return bounds;
    }


    public synchronized void setBooleanArray(boolean[] data) throws ComJniException
    {
        // Whole-array form: it writes from element 0, takes data.length values starting at data
        // index 0, and passes true for destroyData, as every setter in this class does. A null
        // data throws NullPointerException at data.length before native code runs.
        jniSetBooleanVector( mPtr, data, 0, data.length, 0, true );
    } 

    /**
     * The range values go to jniSetBooleanVector unchanged, and Java checks none of them.
     * IndexOutOfBoundsException is declared on this and the other ranged primitive setters.
     */
    public synchronized void setBooleanArray(boolean[] data, int startIndex, int count, int offset) throws ComJniException, IndexOutOfBoundsException
    {    
        jniSetBooleanVector( mPtr, data, startIndex, count, offset, true );
    }    


    
    public synchronized void setByteArray(byte[] data) throws ComJniException
    {
        jniSetByteVector( mPtr, data, 0, data.length, 0, true );
    }

    public synchronized void setByteArray(byte[] data, int startIndex, int count, int offset) throws ComJniException, IndexOutOfBoundsException
    {    
        jniSetByteVector( mPtr, data, startIndex, count, offset, true );
    }

    
    
    public synchronized void setShortArray(short[] data) throws ComJniException
    {
        jniSetShortVector( mPtr, data, 0, data.length, 0, true);
    }

    public synchronized void setShortArray(short[] data, int startIndex, int count, int offset) throws ComJniException, IndexOutOfBoundsException
    {        
        jniSetShortVector( mPtr, data, startIndex, count, offset, true );
    }
    


    public synchronized void setIntArray(int[] data) throws ComJniException
    {
        jniSetIntVector( mPtr, data, 0, data.length, 0, true);
    }

    public synchronized void setIntArray(int[] data, int startIndex, int count, int offset) throws ComJniException, IndexOutOfBoundsException
    {    
        jniSetIntVector( mPtr, data, startIndex, count, offset, true );
    }



    public synchronized void setLongArray(long[] data) throws ComJniException
    {
        jniSetLongVector( mPtr, data, 0, data.length, 0, true);
    }

    public synchronized void setLongArray(long[] data, int startIndex, int count, int offset) throws ComJniException, IndexOutOfBoundsException
    {    
        jniSetLongVector( mPtr, data, startIndex, count, offset, true );
    }    



    public synchronized void setFloatArray(float[] data) throws ComJniException
    {
        jniSetFloatVector( mPtr, data, 0, data.length, 0, true);
    }

    public synchronized void setFloatArray(float[] data, int startIndex, int count, int offset) throws ComJniException, IndexOutOfBoundsException
    {    
        jniSetFloatVector( mPtr, data, startIndex, count, offset, true );
    }    
    


    public synchronized void setDoubleArray(double[] data) throws ComJniException
    {
        jniSetDoubleVector( mPtr, data, 0, data.length, 0, true );
    }

    public synchronized void setDoubleArray(double[] data, int startIndex, int count, int offset) throws ComJniException, IndexOutOfBoundsException
    {    
        jniSetDoubleVector( mPtr, data, startIndex, count, offset, true );
    }    
    


    public synchronized void setStringArray(String[] data) throws ComJniException
    {
        jniSetStringVector( mPtr, data, 0, data.length, 0, true );
    }

    /**
     * Unlike the ranged primitive setters, this one does not declare IndexOutOfBoundsException.
     */
    public synchronized void setStringArray(String[] data, int startIndex, int count, int offset) throws ComJniException
    {    
        jniSetStringVector( mPtr, data, startIndex, count, offset, true );
    }     

    
    
    /**
     * Not synchronized; it delegates to the synchronized ranged form with offset 0 and count
     * data.length, so every element is sent.
     */
    public void setVariantArray(Variant[] data) throws ComJniException
    {
        setVariantArray(data, 0, data.length, 0);
    }

    public synchronized void setVariantArray(Variant[] data, int startIndex, int count, int offset) throws ComJniException
    {    
        // The offset is applied here in Java: ptrs holds data[offset] to data[offset + count -
        // 1], which is why the native call gets offset 0. For example, offset 2 and count 3 send
        // data[2], data[3] and data[4]. A data array that is too short throws before the native
        // call.
        long[] ptrs = new long[count];
        for(int i = 0; i < count; ++i)
        {
            ptrs[i] = data[offset + i].getComPtr();
        }
        jniSetVariantVector( mPtr, ptrs, startIndex, count, 0, true );
    }   

    
    
    public void setUnknownArray(IUnknown[] data) throws ComJniException
    {
        setUnknownArray(data, 0, data.length, 0);
    }

    public synchronized void setUnknownArray(IUnknown[] data, int startIndex, int count, int offset) throws ComJniException
    {   long[] ptrs = new long[count];
        for(int i = 0; i < count; ++i)
        {
            // Same offset handling as setVariantArray, but each pointer comes from getAddRefPtr. A
            // null element or a data array that is too short throws before jniSetIUnknownVector
            // runs.
            ptrs[i] = data[offset + i].getAddRefPtr();
        }        
        jniSetIUnknownVector( mPtr, ptrs, startIndex, count, 0, true);
    }


    
    public void setDispatchArray(IDispatch[] data) throws ComJniException
    {
        setDispatchArray(data, 0, data.length, 0);
    }

    public synchronized void setDispatchArray(IDispatch[] data, int startIndex, int count, int offset) throws ComJniException
    {   long[] ptrs = new long[count];
        for(int i = 0; i < count; ++i)
        {
            // Mirrors setUnknownArray for dispatch wrappers and sends the collected pointers with
            // offset 0.
            ptrs[i] = data[offset + i].getAddRefPtr();
        }        
        jniSetIDispatchVector( mPtr, ptrs, startIndex, count, 0, true);
    }



    public synchronized boolean[] getBooleanArray() throws ComJniException
    {
        // Whole-array getters pass startIndex 0 and count 0 to the same native call that the
        // ranged overload uses.
        return jniGetBooleanVector(mPtr, 0, 0);
    }

    public synchronized boolean[] getBooleanArray(int startIndex, int count) throws ComJniException
    {
        return jniGetBooleanVector(mPtr, startIndex, count);
    }

    public synchronized byte[] getByteArray() throws ComJniException
    {
        return jniGetByteVector(mPtr, 0, 0);        
    }

    public synchronized byte[] getByteArray(boolean checkSize) throws ComJniException
    {        
        // checkSize true makes the same call as getByteArray(). false switches to
        // jniGetByteVectorUnchecked with the same 0, 0 range.
        return checkSize ? jniGetByteVector(mPtr, 0, 0) : jniGetByteVectorUnchecked(mPtr, 0, 0);
    }
    
    public synchronized byte[] getByteArray(int startIndex, int count) throws ComJniException
    {
        return jniGetByteVector(mPtr, startIndex, count);
    }

    public synchronized short[] getShortArray() throws ComJniException
    {
        return jniGetShortVector(mPtr, 0, 0);
    }

    public synchronized short[] getShortArray(int startIndex, int count) throws ComJniException
    {
        return jniGetShortVector(mPtr, startIndex, count);
    }

    public synchronized int[] getIntArray() throws ComJniException
    {
        return jniGetIntVector(mPtr, 0, 0);
    }

    public synchronized int[] getIntArray(int startIndex, int count) throws ComJniException
    {
        return jniGetIntVector(mPtr, startIndex, count);
    }

    public synchronized long[] getLongArray() throws ComJniException
    {
        return jniGetLongVector(mPtr, 0, 0);
    }

    public synchronized long[] getLongArray(int startIndex, int count) throws ComJniException
    {
        return jniGetLongVector(mPtr, startIndex, count);
    }

    public synchronized float[] getFloatArray() throws ComJniException
    {
        return jniGetFloatVector(mPtr, 0, 0);
    }

    public synchronized float[] getFloatArray(int startIndex, int count) throws ComJniException
    {
        return jniGetFloatVector(mPtr, startIndex, count);
    }

    public synchronized double[] getDoubleArray() throws ComJniException
    {
        return jniGetDoubleVector(mPtr, 0, 0);
    }

    public synchronized double[] getDoubleArray(int startIndex, int count) throws ComJniException
    {
        return jniGetDoubleVector(mPtr, startIndex, count);
    }

    public synchronized String[] getStringArray() throws ComJniException
    {
        return jniGetStringVector(mPtr, 0, 0);
    }

    public synchronized String[] getStringArray(int startIndex, int count) throws ComJniException
    {
        return jniGetStringVector(mPtr, startIndex, count);
    }

    public Variant[] getVariantArray() throws ComJniException
    {
        // Not synchronized; it delegates to the synchronized ranged form with 0, 0.
        return getVariantArray(0,0);
    }
    
    public synchronized Variant[] getVariantArray(int startIndex, int count) throws ComJniException
    {
        // Native code returns one pointer per element, and each is wrapped with
        // Variant.VariantFromPtr. The result has exactly as many entries as the returned pointer
        // array.
        long[] longs = jniGetVariantVector(mPtr, startIndex, count);
        Variant[] atemp = new Variant[longs.length];
        for (int i = 0; i < longs.length; ++i)
        {
            atemp[i] = Variant.VariantFromPtr(longs[i]);
        }
        return atemp;        
    }

    public IUnknown[] getUnknownArray() throws ComJniException
    {
        return getUnknownArray(0,0);
    }

    
    public synchronized IUnknown[] getUnknownArray(int startIndex, int count) throws ComJniException
    {
        long[] ptrs = jniGetIUnknownVector(mPtr, startIndex, count);
        IUnknown[] temp = new IUnknown[ptrs.length];
        int i;
        for (i = 0; i < ptrs.length; ++i)
        {
            // Each pointer is wrapped through IUnknownJCW with false as the second argument, the
            // same call getUnknown uses for single elements.
            temp[i] = IUnknownJCW.getIUnknownFromPtr(ptrs[i],false);
        }
        return temp;        
     }

    public IDispatch[] getDispatchArray() throws ComJniException
    {
        return getDispatchArray(0,0);
    }

    public synchronized IDispatch[] getDispatchArray(int startIndex, int count) throws ComJniException
    {
        long[] ptrs = jniGetIDispatchVector(mPtr, startIndex, count);
        IDispatch[] temp = new IDispatch[ptrs.length];
        int i;
        for (i = 0; i < ptrs.length; ++i)
        {
            // Same wrapping as getUnknownArray, through IDispatchJCW, matching getDispatch.
            temp[i] = IDispatchJCW.getIDispatchFromPtr(ptrs[i],false);
        }
        return temp;
    }        

    public synchronized String asString() throws ComJniException
    {
        // Reads the whole array back as one String, the counterpart of the SafeArray(String)
        // constructor.
        return jniGetStringFromVector(mPtr);        
    }

    public synchronized void setBoolean(int subScript, boolean b) throws ComJniException
    {
        // Single-subscript accessors use the plain native call. The int[] overloads pass the whole
        // subscript array to the matching Ex native method instead.
        jniSetBoolean( mPtr, subScript, b);
    }

    public synchronized void setBoolean(int[] subScripts, boolean b) throws ComJniException
    {
        jniSetBooleanEx( mPtr, subScripts, b);
    }

    
    public synchronized boolean getBoolean(int subScript) throws ComJniException
    {
        return jniGetBoolean(mPtr, subScript);
    }

    public synchronized boolean getBoolean(int[] subScripts) throws ComJniException
    {
        return jniGetBooleanEx( mPtr, subScripts);
    }

    
    
    public synchronized void setByte(int subScript, byte b) throws ComJniException
    {
        jniSetByte( mPtr, subScript, b);
    }

    public synchronized void setByte(int[] subScripts, byte b) throws ComJniException
    {
        jniSetByteEx( mPtr, subScripts, b);
    }    
    
    public synchronized byte getByte(int subScript) throws ComJniException
    {
        return jniGetByte(mPtr, subScript);
    }

    public synchronized byte getByte(int[] subScripts) throws ComJniException
    {
        return jniGetByteEx( mPtr, subScripts);
    }    
    
    
    
    public synchronized void setShort(int subScript, short s) throws ComJniException
    {
        jniSetShort( mPtr, subScript, s);
    }

    public synchronized void setShort(int[] subScripts, short s) throws ComJniException
    {
        jniSetShortEx( mPtr, subScripts, s);        
    }
    
    public synchronized short getShort(int subScript) throws ComJniException
    {
        return jniGetShort(mPtr, subScript);
    }

    public synchronized short getShort(int[] subScripts) throws ComJniException
    {
        return jniGetShortEx( mPtr, subScripts);
    }


    
    public synchronized void setInt(int subScript, int i) throws ComJniException
    {
        jniSetInt( mPtr, subScript, i);
    }

    public synchronized void setInt(int[] subScripts, int i) throws ComJniException
    {
        jniSetIntEx( mPtr, subScripts, i);        
    }    
    
    public synchronized int getInt(int subScript) throws ComJniException
    {
        return jniGetInt(mPtr, subScript);
    }

    public synchronized int getInt(int[] subScripts) throws ComJniException
    {
        return jniGetIntEx( mPtr, subScripts);
    }
    
    
    
    
    public synchronized void setLong(int subScript, long l) throws ComJniException
    {
        jniSetLong( mPtr, subScript, l);
    }

    public synchronized void setLong(int[] subScripts, long l) throws ComJniException
    {
        jniSetLongEx( mPtr, subScripts, l);
    }     
    
    public synchronized long getLong(int subScript) throws ComJniException
    {
        return jniGetLong(mPtr, subScript);
    }

    public synchronized long getLong(int[] subScripts) throws ComJniException
    {
        return jniGetLongEx( mPtr, subScripts);
    }     
    
    
    
    
    public synchronized void setFloat(int subScript, float f) throws ComJniException
    {
        jniSetFloat( mPtr, subScript, f);
    }
    public synchronized void setFloat(int[] subScripts, float f) throws ComJniException
    {
        jniSetFloatEx( mPtr, subScripts, f);
    }     
    
    
    public synchronized float getFloat(int subScript) throws ComJniException
    {
        return jniGetFloat(mPtr, subScript);
    }

    public synchronized float getFloat(int[] subScripts) throws ComJniException
    {
        return jniGetFloatEx( mPtr, subScripts);
    }    
    
    
    
    
    public synchronized void setDouble(int subScript, double d) throws ComJniException
    {
        jniSetDouble( mPtr, subScript, d);
    }
    
    public synchronized void setDouble(int[] subScripts, double d) throws ComJniException
    {
        jniSetDoubleEx( mPtr, subScripts, d);
    }     
    
    public synchronized double getDouble(int subScript) throws ComJniException
    {
        return jniGetDouble(mPtr, subScript);
    }    
    
    public synchronized double getDouble(int[] subScripts) throws ComJniException
    {
        return jniGetDoubleEx( mPtr, subScripts);
    }    
    
    
    
    
    public synchronized void setString(int subScript, String s) throws ComJniException
    {
        jniSetString( mPtr, subScript, s);
    }

    public synchronized void setString(int[] subScripts, String s) throws ComJniException
    {
        jniSetStringEx( mPtr, subScripts, s);
    }    
    
    public synchronized String getString(int subScript) throws ComJniException
    {
        return jniGetString(mPtr, subScript);
    }

    public synchronized String getString(int[] subScripts) throws ComJniException
    {
        return jniGetStringEx( mPtr, subScripts);
    }

    
    
    
    public synchronized void setVariant(int subScript, Variant v) throws ComJniException
    {
        // Passes the Variant's native pointer. A null v throws NullPointerException before native
        // code runs.
        jniSetVariant( mPtr, subScript, v.getComPtr());
    }

    public synchronized void setVariant(int[] subScripts, Variant v) throws ComJniException
    {
        jniSetVariantEx( mPtr, subScripts, v.getComPtr());
    }    

    
    public synchronized Variant getVariant(int subScript) throws ComJniException
    {
        // The native call returns an element pointer, which VariantFromPtr wraps into a Variant.
        return Variant.VariantFromPtr(jniGetVariant( mPtr, subScript));
    }

    public synchronized Variant getVariant(int[] subScripts) throws ComJniException
    {
        return Variant.VariantFromPtr(jniGetVariantEx( mPtr, subScripts));
    }    
    
    

    
    public synchronized void setUnknown(int subScript, IUnknown i) throws ComJniException
    {
        // Uses getPtr, whereas setUnknownArray and the IUnknown[] constructor use getAddRefPtr.
        jniSetIUnknown( mPtr, subScript, i.getPtr());
    }

    public synchronized void setUnknown(int[] subScripts, IUnknown i) throws ComJniException
    {
        jniSetIUnknownEx( mPtr, subScripts, i.getPtr());
    }
    
    
    public synchronized IUnknown getUnknown(int subScript) throws ComJniException
    {
        // The native pointer is wrapped through IUnknownJCW with false, matching getUnknownArray.
        long ptr = jniGetIUnknown( mPtr, subScript);
        return IUnknownJCW.getIUnknownFromPtr(ptr,false);
    }

    public synchronized IUnknown getUnknown(int[] subScripts) throws ComJniException
    {
        long ptr = jniGetIUnknownEx( mPtr, subScripts);
        return IUnknownJCW.getIUnknownFromPtr(ptr,false);
    }    
    
    
    

    public synchronized void setDispatch(int subScript, IDispatch v) throws ComJniException
    {
        // Uses getPtr, like setUnknown, rather than the getAddRefPtr used by setDispatchArray.
        jniSetIDispatch( mPtr, subScript, v.getPtr());
    }

    public synchronized void setDispatch(int[] subScripts, IDispatch v) throws ComJniException
    {
        jniSetIDispatchEx( mPtr, subScripts, v.getPtr());
    }    
    

    public synchronized IDispatch getDispatch(int subScript) throws ComJniException
    {
        long ptr = jniGetIDispatch(mPtr, subScript);
        return IDispatchJCW.getIDispatchFromPtr(ptr,false);
    }

    public synchronized IDispatch getDispatch(int[] subScripts) throws ComJniException
    {
        long ptr = jniGetIDispatchEx( mPtr, subScripts);
        return IDispatchJCW.getIDispatchFromPtr(ptr,false);
    }    
    
    
    
    public synchronized IRecordInfo getIRecordInfo() throws ComJniException
    {
        // Native code supplies only the record-info pointer; IRecordInfoJCW builds the wrapper,
        // with false as the second argument.
        long ptr = jniGetIRecordInfo(mPtr);
        return IRecordInfoJCW.getIRecordInfoFromComPtr(ptr,false);
    }
    
    /**
     * Returns the long from jniAccessData unchanged. This class keeps no record of it, so any
     * matching UnaccessData call is up to the caller.
     */
    public synchronized long AccessData() throws ComJniException
    {
        return jniAccessData(mPtr);
    }
    
    public synchronized void UnaccessData() throws ComJniException
    {
        jniUnaccessData(mPtr);
    }

    //=================================================================================================================
    //  Closeable Interface
    //=================================================================================================================
    private long mPtr = 0;
    /**
     * Together with mPtr, mAttached decides cleanup: only a nonzero pointer that is not attached
     * is destroyed. attach sets it and detach clears it, while release clears mPtr but leaves
     * mAttached as it is.
     */
    private boolean mAttached = false; 
    /**
     * Runs once when the class initializes, before any constructor or native method of SafeArray
     * can run.
     */
    static
    {
        Dll.start();   
    }         


        /**
         * Can be called more than once: after the first call mPtr is 0, so later calls skip
         * jniDestroy. An attached pointer is dropped without being destroyed. If jniDestroy
         * throws, mPtr keeps its value.
         */
        public synchronized void release() throws ComJniException
        {
            if (!mAttached && mPtr != 0)
                jniDestroy(mPtr);
            mPtr = 0;        
        }    

        /**
         * Discards the ComJniException, so a failed destroy leaves mPtr unchanged and gives the
         * caller no sign of the failure.
         */
        public void releaseNoThrow()
        {
            try
            {
                release();        
            } 
            catch( ComJniException e)
            {        
            }        
        }        


        /**
         * Lets try-with-resources release the array. The IOException carries the ComJniException
         * as its cause.
         */
        @Override
        public void close() throws IOException  
        {
            try
            {
                release();                        
            } 
            catch(com.obtenex.comjni.ComJniException e)
            {
                // wrap ComJni in IOEx
                throw new java.io.IOException(e);
            }
        }

        /**
         * When the object is finalized, destroys an owned array it still holds. If release already
         * ran, mPtr is 0 and nothing more happens.
         */
        @Override
        protected void finalize() throws ComJniException, Exception 
        {
            release();                
        }  
    //=================================================================================================================
    // Private Ctors
    //=================================================================================================================

    private SafeArray(boolean ignore, long ptr)
    {
        // Leaves mAttached false, so the object owns ptr. The boolean only tells this constructor
        // apart from the attached one, which has its parameters in the opposite order.
        mPtr = ptr;
    }
    
    private SafeArray(long ptr, boolean attached)
    {
        // Used by attach, with attached set to true.
        mPtr = ptr;
        mAttached = attached;
    }    
 
    //=================================================================================================================
    //  Native Calls
    //=================================================================================================================
    private static native long        jniCreate(int[] cElems, int[] lowerBounds, short vt) throws ComJniException;
    /**
     * Same creation call as jniCreate, but the element type comes from a record-info pointer
     * instead of a vt.
     */
    private static native long        jniCreateEx(int[] cElems, int[] lowerBounds, long ptrRecordInfo) throws ComJniException;

    /**
     * release does not read the int result.
     */
    private static native int         jniDestroy(long mPtr) throws ComJniException;

    private static native short       jnigetvt(long mPtr) throws ComJniException;
    private static native int         jnigetLBound(long mPtr, int dim) throws ComJniException;
    private static native int         jnigetUBound(long mPtr, int dim) throws ComJniException;
    private static native int         jnigetDim(long mPtr);
    private static native int         jniGetSize(long mPtr,int dim);
    /**
     * Returns two ints per dimension, which getBounds and getBound read as lower bound, then
     * element count.
     */
    private static native int[]       jniGetBounds(long mPtr) throws ComJniException;
    
    /**
     * Returns a new native pointer, which SafeArrayCopy hands to an owning wrapper.
     */
    private static native long        jniCopy(long mPtr) throws ComJniException;

    /**
     * Every caller in this class passes true for destroyData.
     */
    private static native void        jniSetBooleanVector(long mPtr, boolean[] data, int startIndex, int count, int offset, boolean destroyData) throws ComJniException;
    private static native void        jniSetByteVector(long mPtr, byte[] data, int startIndex, int count, int offset, boolean destroyData) throws ComJniException;
    private static native void        jniSetLongVector( long mPtr, long[] data, int startIndex, int count, int offset, boolean destroyData) throws ComJniException;
    private static native void        jniSetShortVector(long mPtr, short[] data, int startIndex, int count, int offset, boolean destroyData) throws ComJniException;
    private static native void        jniSetIntVector(long mPtr, int[] data, int startIndex, int count, int offset, boolean destroyData) throws ComJniException;
    private static native void        jniSetFloatVector( long mPtr, float[] data, int startIndex, int count, int offset, boolean destroyData) throws ComJniException;
    private static native void        jniSetDoubleVector(long mPtr, double[] data, int startIndex, int count, int offset, boolean destroyData) throws ComJniException;



    private static native boolean[]   jniGetBooleanVector(long mPtr, int startIndex, int count) throws ComJniException;
    private static native byte[]      jniGetByteVector(long mPtr, int startIndex, int count) throws ComJniException;
    /**
     * Reached only through getByteArray(false).
     */
    private static native byte[]      jniGetByteVectorUnchecked(long mPtr, int startIndex, int count) throws ComJniException;

    private static native short[]     jniGetShortVector( long mPtr, int startIndex, int count) throws ComJniException;
    private static native int[]       jniGetIntVector( long mPtr, int startIndex, int count) throws ComJniException;
    private static native long[]      jniGetLongVector( long mPtr, int startIndex, int count) throws ComJniException;
    private static native float[]     jniGetFloatVector( long mPtr, int startIndex, int count) throws ComJniException;
    private static native double[]    jniGetDoubleVector( long mPtr, int startIndex, int count) throws ComJniException;


    
    private static native long        jniCreateBooleanVector(boolean[] bits, short vt) throws ComJniException;
    private static native long        jniCreateByteVector(byte[] bytes, short vt) throws ComJniException;
    private static native long        jniCreateShortVector(short[] shorts, short vt) throws ComJniException;
    private static native long        jniCreateIntVector(int[] ints, short vt) throws ComJniException;
    private static native long        jniCreateLongVector(long[] longs, short vt) throws ComJniException;
    private static native long        jniCreateFloatVector(float[] floats, short vt) throws ComJniException;
    private static native long        jniCreateDoubleVector(double[] doubles, short vt) throws ComJniException;
 
    /**
     * jniCreateVectorFromString and jniGetStringFromVector form the string round trip used by
     * SafeArray(String) and asString.
     */
    private static native long        jniCreateVectorFromString(String string) throws ComJniException;
    private static native String      jniGetStringFromVector(long mPtr) throws ComJniException;

    private static native void        jniSetBoolean( long mPtr, int subScript, boolean b) throws ComJniException;
    private static native void        jniSetBooleanEx( long mPtr, int[] subScript, boolean b) throws ComJniException;
    private static native boolean     jniGetBoolean( long mPtr, int subScript) throws ComJniException;
    private static native boolean     jniGetBooleanEx( long mPtr, int[] subScript) throws ComJniException;

    private static native void        jniSetByte( long mPtr, int subScript, byte b) throws ComJniException;
    private static native void        jniSetByteEx( long mPtr, int[] subScript, byte b) throws ComJniException;
    private static native byte        jniGetByte( long mPtr, int subScript) throws ComJniException;
    private static native byte        jniGetByteEx( long mPtr, int[] subScript) throws ComJniException;

    private static native void        jniSetShort( long mPtr, int subScript, short s) throws ComJniException;
    private static native void        jniSetShortEx( long mPtr, int[] subScript, short s) throws ComJniException;
    private static native short       jniGetShort( long mPtr, int subScript) throws ComJniException;
    private static native short       jniGetShortEx( long mPtr, int[] subScript) throws ComJniException;

    private static native void        jniSetInt( long mPtr, int subScript, int i) throws ComJniException;
    private static native void        jniSetIntEx( long mPtr, int[] subScript, int i) throws ComJniException;
    private static native int         jniGetInt( long mPtr, int subScript) throws ComJniException;
    private static native int         jniGetIntEx( long mPtr, int[] subScript) throws ComJniException;

    private static native void        jniSetLong( long mPtr, int subScript, long l) throws ComJniException;
    private static native void        jniSetLongEx( long mPtr, int[] subScript, long l) throws ComJniException;
    private static native long        jniGetLong( long mPtr, int subScript) throws ComJniException;
    private static native long        jniGetLongEx( long mPtr, int[] subScript) throws ComJniException;

    private static native void        jniSetFloat( long mPtr, int subScript, float f) throws ComJniException;
    private static native void        jniSetFloatEx( long mPtr, int[] subScript, float f) throws ComJniException;
    private static native float       jniGetFloat( long mPtr, int subScript) throws ComJniException;
    private static native float       jniGetFloatEx( long mPtr, int[] subScript) throws ComJniException;

    private static native void        jniSetDouble( long mPtr, int subScript, double d) throws ComJniException;
    private static native void        jniSetDoubleEx( long mPtr, int[] subScript, double d) throws ComJniException;
    private static native double      jniGetDouble( long mPtr, int subScript) throws ComJniException;
    private static native double      jniGetDoubleEx( long mPtr, int[] subScript) throws ComJniException;

 

    
    private static native long        jniCreateStringVector(String[] strings, short vt) throws ComJniException;
    private static native String[]    jniGetStringVector(long mPtr, int startIndex, int count) throws ComJniException;
    private static native void        jniSetStringVector(long mPtr, String[] data, int startIndex, int count, int offset, boolean destroyData) throws ComJniException;

    private static native void        jniSetString( long mPtr, int subScript, String s) throws ComJniException;
    private static native void        jniSetStringEx( long mPtr, int[] subScript, String s) throws ComJniException;
    private static native String      jniGetString( long mPtr, int subScript) throws ComJniException;
    private static native String      jniGetStringEx( long mPtr, int[] subScript) throws ComJniException;

    
    
    
    /**
     * Variant and interface families take and return raw native pointers; the public methods above
     * build or read the Java wrappers.
     */
    private static native long        jniCreateVariantVector(long[] ptrs, short vt) throws ComJniException;
    private static native long[]      jniGetVariantVector(long mPtr, int startIndex, int count) throws ComJniException;
    private static native void        jniSetVariantVector(long mPtr, long[] ptrs, int startIndex, int count, int offset, boolean destroyData) throws ComJniException;

    private static native void        jniSetVariant( long mPtr, int subScript, long v) throws ComJniException;
    private static native void        jniSetVariantEx( long mPtr, int[] subScript, long v) throws ComJniException;
    private static native long        jniGetVariant( long mPtr, int subScript) throws ComJniException;
    private static native long        jniGetVariantEx( long mPtr, int[] subScript) throws ComJniException;  
    


    private static native long       jniCreateIUnknownVector(long[] ptrs, short vt) throws ComJniException;
    private static native long[]     jniGetIUnknownVector(long mPtr, int startIndex, int count) throws ComJniException;
    private static native void       jniSetIUnknownVector(long mPtr, long[] ptrs, int startIndex, int count, int offset, boolean destroyData) throws ComJniException;

    private static native void       jniSetIUnknown( long mPtr, int subScript, long i) throws ComJniException;
    private static native void       jniSetIUnknownEx( long mPtr, int[] subScript, long i) throws ComJniException;
    private static native long       jniGetIUnknown( long mPtr, int subScript) throws ComJniException;
    private static native long       jniGetIUnknownEx( long mPtr, int[] subScript) throws ComJniException;


    private static native long       jniCreateIDispatchVector(long[] ptrs, short vt) throws ComJniException;
    private static native long[]     jniGetIDispatchVector(long mPtr, int startIndex, int count) throws ComJniException;
    private static native void       jniSetIDispatchVector(long mPtr, long[] ptrs, int startIndex, int count, int offset, boolean destroyData) throws ComJniException;

    private static native void       jniSetIDispatch( long mPtr, int subScript, long v) throws ComJniException;
    private static native void       jniSetIDispatchEx( long mPtr, int[] subScript, long v) throws ComJniException;
    private static native long       jniGetIDispatch( long mPtr, int subScript) throws ComJniException;
    private static native long       jniGetIDispatchEx( long mPtr, int[] subScript) throws ComJniException;

    /**
     * Used only by getIRecordInfo.
     */
    private static native long       jniGetIRecordInfo(long mPtr) throws ComJniException;
    /**
     * Used by AccessData, with jniUnaccessData used by UnaccessData; both receive mPtr as it
     * stands.
     */
    private static native long       jniAccessData(long mPtr) throws ComJniException;
    private static native void       jniUnaccessData(long mPtr) throws ComJniException;    
}
