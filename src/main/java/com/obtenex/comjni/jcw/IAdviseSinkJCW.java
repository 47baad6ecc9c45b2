/*
 * Calls the methods of a native advise-sink interface through its vtable, one Java method per slot
 * from 3 to 7. Each call packs its arguments into Variants and makes the vtable call against
 * IAdviseSink.IID. It then copies any output back into the caller's arrays or memory and releases
 * the Variants. The IAsyncManager array parameter is an in/out slot: a one-element array travels
 * as one by-reference Variant and any other length as a C-style array, and on return the array is
 * refilled with new IAsyncManager wrappers.
 */
package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.FORMATETC;
import com.obtenex.comjni.IAdviseSink;
import com.obtenex.comjni.IAsyncManager;
import com.obtenex.comjni.IMoniker;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.NativeMemory;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

public class IAdviseSinkJCW extends IUnknownJCW implements IAdviseSink, IUnknown {
    /**
     * Zero pointers give null rather than a wrapper; the array read-back below relies on this to
     * leave empty slots as null.
     */
    public static IAdviseSink getIAdviseSinkFromComPtr(long comPtr, boolean mustCallAddRef) throws ComJniException {
        if ( comPtr == 0L ) return null;
        return new IAdviseSinkJCW(comPtr, mustCallAddRef);
    }

    public static IAdviseSink getIAdviseSinkFromComPtr(long comPtr) throws ComJniException {
        if ( comPtr == 0L ) return null;
        return new IAdviseSinkJCW(comPtr);
    }

    public static IAdviseSink getIAdviseSinkFromUnknown(IUnknown pIUnknown) throws ComJniException {
        if ( pIUnknown == null ) return null;
        return new IAdviseSinkJCW( pIUnknown );
    }

    public static IAdviseSink convertComPtrToIAdviseSink(long comPtr, boolean release) throws ComJniException {
        if ( comPtr == 0L ) return null;
        // The middle argument only selects the three-argument constructor, which passes
        // IAdviseSink.IID along with the release choice.
        return new IAdviseSinkJCW( comPtr, true, release );
    }

    protected IAdviseSinkJCW(long comPtr, boolean mustCallAddRef ) throws ComJniException {
        super( comPtr, mustCallAddRef );
    }

    protected IAdviseSinkJCW( long comPtr ) throws ComJniException {
        super(comPtr, IAdviseSink.IID);
    }

    protected IAdviseSinkJCW( long comPtr, Guid guidIID ) throws ComJniException {
        super(comPtr, guidIID);
    }

    protected IAdviseSinkJCW( IUnknown pIUnknown ) throws ComJniException {
        super(pIUnknown, IAdviseSink.IID);
    }

    protected IAdviseSinkJCW( IUnknown pIUnknown, Guid guidIID ) throws ComJniException {
        super(pIUnknown, guidIID);
    }

    protected IAdviseSinkJCW( long comPtr, boolean ignored, boolean release ) throws ComJniException {
        super( comPtr, IAdviseSink.IID, release );
    }

    protected IAdviseSinkJCW( long comPtr, Guid guidIID, boolean release ) throws ComJniException {
        super( comPtr, guidIID, release );
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.IAdviseSink#onDataChange()
     */
    public void onDataChange(IAsyncManager[] ppAsyncMgr, FORMATETC pFormatetc, NativeMemory ppvStg) throws ComJniException {
        // Slot 3 is the first method after the three IUnknown slots QueryInterface, AddRef and
        // Release.
        final int iVtbl = 3;
        Variant[] abyArgList = new Variant[ 3 ];
        // A one-element array is passed as a single by-reference Variant so the callee can replace
        // the pointer it holds.
        if ( ppAsyncMgr != null && ppAsyncMgr.length == 1 )
            abyArgList[0] = new Variant( ppAsyncMgr[0], true );
        else
            abyArgList[0] = Variant.wrapCStyleArray( (IUnknown[]) ppAsyncMgr );
        // A null FORMATETC goes out as a zero pointer; otherwise its native buffer is passed by
        // reference, so the callee reads and writes that same memory.
        abyArgList[1] = Variant.createByRefWrapper( pFormatetc == null ? 0L : pFormatetc.getBuffer() );
        // ppvStg travels as a pointer-to-pointer, and the value written into it is copied back
        // after the call.
        abyArgList[2] = Variant.createPPVoidWrapper( ppvStg );

        vtblCallL( iVtbl, abyArgList, IAdviseSink.IID );

        // In the one-element case the returned pointer is detached from the Variant before that
        // Variant is released below, and the new wrapper is made with mustCallAddRef false.
        if ( ppAsyncMgr != null && ppAsyncMgr.length == 1 )
            ppAsyncMgr[0] = IAsyncManagerJCW.getIAsyncManagerFromComPtr( abyArgList[0].detachUnknownPtr(), false );
        else if ( ppAsyncMgr != null && ppAsyncMgr.length > 1 ) {
            // Reads back exactly as many pointers as the Java array holds, and the factory's zero
            // check turns a zero entry into null. A null or empty array is not read back at all.
            long[] pComPtrs = abyArgList[0].getCStyleUnknownArrayValues( ppAsyncMgr.length );
            for ( int i = 0; i < pComPtrs.length; ++i )
                ppAsyncMgr[ i ] = IAsyncManagerJCW.getIAsyncManagerFromComPtr( pComPtrs[ i ], false );
        }

        abyArgList[2].getPPVoidReturnValue( ppvStg );

        // Each Variant is released only after every output has been copied out of it.
        for ( int i = 0; i < abyArgList.length; ++i ) {
            abyArgList[ i ].release();
        }
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.IAdviseSink#onViewChange()
     */
    public void onViewChange(IAsyncManager[] ppAsyncMgr, int dwAspect, int lindex) throws ComJniException {
        final int iVtbl = 4;
        Variant[] abyArgList = new Variant[ 3 ];
        if ( ppAsyncMgr != null && ppAsyncMgr.length == 1 )
            abyArgList[0] = new Variant( ppAsyncMgr[0], true );
        else
            abyArgList[0] = Variant.wrapCStyleArray( (IUnknown[]) ppAsyncMgr );
        // dwAspect is sent as unsigned VT_UI4 and lindex as signed VT_I4.
        abyArgList[1] = new Variant( dwAspect, VarType.VT_UI4, false );
        abyArgList[2] = new Variant( lindex, VarType.VT_I4, false );
        vtblCallL( iVtbl, abyArgList, IAdviseSink.IID );

        if ( ppAsyncMgr != null && ppAsyncMgr.length == 1 )
            ppAsyncMgr[0] = IAsyncManagerJCW.getIAsyncManagerFromComPtr( abyArgList[0].detachUnknownPtr(), false );
        else if ( ppAsyncMgr != null && ppAsyncMgr.length > 1 ) {
            long[] pComPtrs = abyArgList[0].getCStyleUnknownArrayValues( ppAsyncMgr.length );
            for ( int i = 0; i < pComPtrs.length; ++i )
                ppAsyncMgr[ i ] = IAsyncManagerJCW.getIAsyncManagerFromComPtr( pComPtrs[ i ], false );
        }

        for ( int i = 0; i < abyArgList.length; ++i ) {
            abyArgList[ i ].release();
        }
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.IAdviseSink#onRename()
     */
    public void onRename(IAsyncManager[] ppAsyncMgr, IMoniker pmk) throws ComJniException {
        final int iVtbl = 5;
        Variant[] abyArgList = new Variant[ 2 ];
        if ( ppAsyncMgr != null && ppAsyncMgr.length == 1 )
            abyArgList[0] = new Variant( ppAsyncMgr[0], true );
        else
            abyArgList[0] = Variant.wrapCStyleArray( (IUnknown[]) ppAsyncMgr );
        // The moniker is an input only, so it is not read back.
        abyArgList[1] = new Variant( pmk, false );

        vtblCallL( iVtbl, abyArgList, IAdviseSink.IID );

        if ( ppAsyncMgr != null && ppAsyncMgr.length == 1 )
            ppAsyncMgr[0] = IAsyncManagerJCW.getIAsyncManagerFromComPtr( abyArgList[0].detachUnknownPtr(), false );
        else if ( ppAsyncMgr != null && ppAsyncMgr.length > 1 ) {
            long[] pComPtrs = abyArgList[0].getCStyleUnknownArrayValues( ppAsyncMgr.length );
            for ( int i = 0; i < pComPtrs.length; ++i )
                ppAsyncMgr[ i ] = IAsyncManagerJCW.getIAsyncManagerFromComPtr( pComPtrs[ i ], false );
        }

        for ( int i = 0; i < abyArgList.length; ++i ) {
            abyArgList[ i ].release();
        }
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.IAdviseSink#onSave()
     */
    public void onSave(IAsyncManager[] ppAsyncMgr) throws ComJniException {
        final int iVtbl = 6;
        // With one parameter, a single Variant is passed instead of an array.
        Variant abyArgList;
        if ( ppAsyncMgr != null && ppAsyncMgr.length == 1 )
            abyArgList = new Variant( ppAsyncMgr[0], true );
        else
            abyArgList = Variant.wrapCStyleArray( (IUnknown[]) ppAsyncMgr );

        vtblCallL( iVtbl, abyArgList, IAdviseSink.IID );

        if ( ppAsyncMgr != null && ppAsyncMgr.length == 1 )
            ppAsyncMgr[0] = IAsyncManagerJCW.getIAsyncManagerFromComPtr( abyArgList.detachUnknownPtr(), false );
        else if ( ppAsyncMgr != null && ppAsyncMgr.length > 1 ) {
            long[] pComPtrs = abyArgList.getCStyleUnknownArrayValues( ppAsyncMgr.length );
            for ( int i = 0; i < pComPtrs.length; ++i )
                ppAsyncMgr[ i ] = IAsyncManagerJCW.getIAsyncManagerFromComPtr( pComPtrs[ i ], false );
        }

        abyArgList.release();
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.IAdviseSink#onClose()
     */
    public void onClose() throws ComJniException {
        final int iVtbl = 7;
        // Takes no arguments, so there is nothing to wrap or release.
        vtblCallL( iVtbl, IAdviseSink.IID );
    }
}
