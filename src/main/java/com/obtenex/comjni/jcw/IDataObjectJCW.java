/*
 * Wraps a native IDataObject pointer so Java code can fetch, query and set data, enumerate formats
 * and manage advise connections. FORMATETC and STGMEDIUM values travel as by-reference wrappers
 * around their native buffers, and a null FORMATETC is sent as a zero address. Methods that return
 * interfaces or connection values fill caller-supplied arrays. An array of exactly one element
 * uses a single by-reference Variant, and any other array is passed as a C-style array. Returned
 * interface pointers are adopted into IEnumFORMATETCJCW or IEnumSTATDATAJCW wrappers with addRef
 * false. Unlike the methods, the factories are declared to return IDataObjectJCW itself.
 */
package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.FORMATETC;
import com.obtenex.comjni.IAdviseSink;
import com.obtenex.comjni.IDataObject;
import com.obtenex.comjni.IEnumFORMATETC;
import com.obtenex.comjni.IEnumSTATDATA;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.STGMEDIUM;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

// ----------------------------------------------------------------------------
public class IDataObjectJCW extends IUnknownJCW
                 implements IDataObject, IUnknown
{
    // --------------------------------------------------------------------------
    public static IDataObjectJCW getIDataObjectFromComPtr(long nativePtr,
                                                 boolean addRef)
        throws ComJniException
    {
        // A zero pointer returns null; otherwise addRef is passed unchanged to IUnknownJCW.
        return (nativePtr == 0) ? null : new IDataObjectJCW(nativePtr, addRef);
    }

    public static IDataObjectJCW getIDataObjectFromComPtr(long nativePtr)
        throws ComJniException
    {
        return (nativePtr == 0) ? null : new IDataObjectJCW(nativePtr);
    }

    public static IDataObjectJCW getIDataObjectFromUnknown(IUnknown unknownPtr)
        throws ComJniException
    {
        return (unknownPtr == null) ? null : new IDataObjectJCW(unknownPtr);
    }

    public static IDataObjectJCW convertComPtrToIDataObject(long nativePtr, boolean release)
        throws ComJniException
    {
        // The literal true only selects the three-argument constructor, which ignores it and
        // passes IDataObject.IID with release.
        return (nativePtr == 0) ? null : new IDataObjectJCW(nativePtr, true, release);
    }

    // --------------------------------------------------------------------------
    protected IDataObjectJCW(long nativePtr, boolean addRef)
        throws ComJniException
    {
        super(nativePtr, addRef);
    }

    protected IDataObjectJCW(long nativePtr)
        throws ComJniException
    {
        super(nativePtr, IDataObject.IID);
    }

    protected IDataObjectJCW(long nativePtr, Guid requestedIID)
        throws ComJniException
    {
        super(nativePtr, requestedIID);
    }

    protected IDataObjectJCW(IUnknown unknownPtr)
        throws ComJniException
    {
        super(unknownPtr, IDataObject.IID);
    }

    protected IDataObjectJCW(IUnknown unknownPtr, Guid requestedIID)
        throws ComJniException
    {
        super(unknownPtr, requestedIID);
    }

    protected IDataObjectJCW(long nativePtr, boolean unused, boolean release)
        throws ComJniException
    {
        super(nativePtr, IDataObject.IID, release);
    }

    protected IDataObjectJCW(long nativePtr, Guid requestedIID, boolean release)
        throws ComJniException
    {
        super(nativePtr, requestedIID, release);
    }

    @Override
    public STGMEDIUM getData(FORMATETC formatetcIn)
        throws ComJniException
    {
        // A fresh STGMEDIUM is allocated on every call, and its buffer is passed by reference so
        // the native call can fill it. That same object is returned, carrying whatever the call
        // wrote.
        STGMEDIUM storageMedium = new STGMEDIUM();
        Variant v1[] = new Variant[2];
        v1[0] = Variant.createByRefWrapper(formatetcIn == null ? 0L : formatetcIn.getBuffer());
        v1[1] = Variant.createByRefWrapper(storageMedium.getBuffer());
        vtblCallL(3, v1, IDataObject.IID);
        for (int i = 0; i < v1.length; i++)
        {   v1[i].release();  }
        return storageMedium;
    }

    @Override
    public STGMEDIUM getDataHere(FORMATETC formatetcIn)
        throws ComJniException
    {
        // Same shape as getData but through slot 4, and the medium is again created here rather
        // than supplied by the caller.
        STGMEDIUM storageMedium = new STGMEDIUM();
        Variant v1[] = new Variant[2];
        v1[0] = Variant.createByRefWrapper(formatetcIn == null ? 0L : formatetcIn.getBuffer());
        v1[1] = Variant.createByRefWrapper(storageMedium.getBuffer());
        vtblCallL(4, v1, IDataObject.IID);
        for (int i = 0; i < v1.length; i++)
        {   v1[i].release();  }
        return storageMedium;
    }

    @Override
    public void queryGetData(FORMATETC formatetcIn)
        throws ComJniException
    {
        // Only the FORMATETC is sent, and nothing is read back after the call.
        Variant v1 = Variant.createByRefWrapper(formatetcIn == null ? 0L : formatetcIn.getBuffer());
        vtblCallL(5, v1, IDataObject.IID);
        v1.release();
    }

    @Override
    public void getCanonicalFormatEtc(FORMATETC formatetcIn, FORMATETC formatetcOut)
               throws ComJniException
    {
        Variant v1[] = new Variant[2];
        v1[0] = Variant.createByRefWrapper(formatetcIn == null ? 0L : formatetcIn.getBuffer());
        // formatetcOut must be allocated by the caller, because the result is written into its
        // buffer. A null formatetcOut is sent as a zero address.
        v1[1] = Variant.createByRefWrapper(formatetcOut == null ? 0L : formatetcOut.getBuffer());
        vtblCallL(6, v1, IDataObject.IID);
        for (int i = 0; i < v1.length; i++)
        {   v1[i].release();  }
    }

    @Override
    public void setData(FORMATETC formatetcIn, STGMEDIUM storageMedium, int fRelease)
        throws ComJniException
    {
        Variant v1[] = new Variant[3];
        v1[0] = Variant.createByRefWrapper(formatetcIn == null ? 0L : formatetcIn.getBuffer());
        // Unlike formatetcIn, storageMedium is not null-checked, so null throws
        // NullPointerException here.
        v1[1] = Variant.createByRefWrapper(storageMedium.getBuffer());
        // fRelease is sent by value as a signed VT_I4, after the format and the medium.
        v1[2] = new Variant(fRelease, VarType.VT_I4, false);
        vtblCallL(7, v1, IDataObject.IID);
        for (int i = 0; i < v1.length; i++)
        {   v1[i].release();  }
    }

    @Override
    public void enumFormatEtc(int fDirection, IEnumFORMATETC[] enumObjectArray)
        throws ComJniException
    {
        Variant v1[] = new Variant[2];
        v1[0] = new Variant(fDirection, VarType.VT_UI4, false);
        
        // Exactly one element selects a single by-reference IUnknown Variant. A null array, an
        // empty array or a longer array all go through wrapCStyleArray instead.
        if(enumObjectArray != null && enumObjectArray.length == 1)
        {	v1[1] = new Variant(enumObjectArray[0], true);	}
        else
        {	v1[1] = Variant.wrapCStyleArray((IUnknown[])enumObjectArray);	}
        
        vtblCallL(8, v1, IDataObject.IID);

        if(enumObjectArray != null && enumObjectArray.length == 1)
        {	enumObjectArray[0] = IEnumFORMATETCJCW.getIEnumFORMATETCFromComPtr(v1[1].detachUnknownPtr(), false); }
        else if(enumObjectArray != null && enumObjectArray.length > 1)
        {
        	// For an array of length 3, this reads three pointers and wraps each in turn. A null
        	// or empty array skips the read-back entirely.
        	long[] arr = v1[1].getCStyleUnknownArrayValues(enumObjectArray.length);
        	for(int i=0; i<arr.length; i++) 
        	{	enumObjectArray[i] = IEnumFORMATETCJCW.getIEnumFORMATETCFromComPtr(arr[i], false);	}
        }        
        
        for (int i = 0; i < v1.length; i++)
        {   v1[i].release();  }
    }

    @Override
    public void dAdvise(FORMATETC formatetcIn, int advFlags, IAdviseSink adviseSink, int[] connection)
        throws ComJniException
    {
        Variant v1[] = new Variant[4];
        v1[0] = Variant.createByRefWrapper(formatetcIn == null ? 0L : formatetcIn.getBuffer());
        v1[1] = new Variant(advFlags, VarType.VT_UI4, false);
        // adviseSink goes in by value, and this method holds no Java reference to it after
        // returning.
        v1[2] = new Variant(adviseSink, false);
        // connection follows the same one-versus-many rule as enumFormatEtc, but with VT_UI4
        // values instead of interfaces.
        if(connection != null && connection.length == 1)
        {	v1[3] = new Variant(connection[0], VarType.VT_UI4, true);	}
        else
        {	v1[3] = Variant.wrapCStyleArray(connection, VarType.VT_UI4);	}
        
        vtblCallL(9, v1, IDataObject.IID);
       
        // For one element, the value comes back through getInt. Every other case, including a null
        // array, is handed to getCStyleArrayValues.
        if(connection != null && connection.length == 1)
        {	connection[0] = v1[3].getInt(); }
        else
        {	v1[3].getCStyleArrayValues(connection);	}
        
        for (int i = 0; i < v1.length; i++)
        {   v1[i].release();  }
    }

    @Override
    public void dUnadvise(int connection)
        throws ComJniException
    {
        // Takes a connection value such as the one dAdvise writes back and sends it by value as
        // VT_UI4.
        Variant v1 = new Variant(connection, VarType.VT_UI4, false);
        vtblCallL(10, v1, IDataObject.IID);
        v1.release();
    }

    @Override
    public void enumDAdvise(IEnumSTATDATA[] enumAdvise)
        throws ComJniException
    {
    	Variant v1;
    	// Same rule as enumFormatEtc: exactly one element gets a by-reference Variant, and
    	// anything else is wrapped as a C-style array.
    	if(enumAdvise != null && enumAdvise.length == 1)
    	{   v1 = new Variant(enumAdvise[0], true);	}
    	else
    	{   v1 = Variant.wrapCStyleArray((IUnknown[])enumAdvise);	}
        
        vtblCallL(11, v1, IDataObject.IID);
        
    	if(enumAdvise != null && enumAdvise.length == 1)
    	{	enumAdvise[0] = IEnumSTATDATAJCW.getIEnumSTATDATAFromComPtr(v1.detachUnknownPtr(), false); }
    	else if(enumAdvise != null && enumAdvise.length > 1)
        {
        	// Each returned pointer is adopted with addRef false, so a zero entry becomes null in
        	// enumAdvise.
        	long[] arr = v1.getCStyleUnknownArrayValues(enumAdvise.length);
        	for(int i=0; i<arr.length; i++) 
        	{	enumAdvise[i] = IEnumSTATDATAJCW.getIEnumSTATDATAFromComPtr(arr[i], false);	}
        }        
        
        // Only one Variant was created here, so a single release covers it.
        v1.release();        
    }
}
