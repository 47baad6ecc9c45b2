/*
 * Calls a native async-manager interface through vtable slots 3 to 5, using the same pattern as
 * the other wrappers here: wrap, call, copy back, release. completeCall sends an HRESULT in, and
 * getCallContext exchanges a GUID and an interface pointer. getState fills the caller's int array
 * with state flags.
 */
package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IAsyncManager;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.NativeMemory;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

public class IAsyncManagerJCW extends IUnknownJCW implements IAsyncManager, IUnknown {
    public static IAsyncManager getIAsyncManagerFromComPtr(long comPtr, boolean mustCallAddRef) throws ComJniException {
        if ( comPtr == 0L ) return null;
        return new IAsyncManagerJCW(comPtr, mustCallAddRef);
    }

    public static IAsyncManager getIAsyncManagerFromComPtr(long comPtr) throws ComJniException {
        if ( comPtr == 0L ) return null;
        return new IAsyncManagerJCW(comPtr);
    }

    public static IAsyncManager getIAsyncManagerFromUnknown(IUnknown pIUnknown) throws ComJniException {
        if ( pIUnknown == null ) return null;
        return new IAsyncManagerJCW( pIUnknown );
    }

    public static IAsyncManager convertComPtrToIAsyncManager(long comPtr, boolean release) throws ComJniException {
        if ( comPtr == 0L ) return null;
        return new IAsyncManagerJCW( comPtr, true, release );
    }

    protected IAsyncManagerJCW(long comPtr, boolean mustCallAddRef ) throws ComJniException {
        super( comPtr, mustCallAddRef );
    }

    protected IAsyncManagerJCW( long comPtr ) throws ComJniException {
        super(comPtr, IAsyncManager.IID);
    }

    protected IAsyncManagerJCW( long comPtr, Guid guidIID ) throws ComJniException {
        super(comPtr, guidIID);
    }

    protected IAsyncManagerJCW( IUnknown pIUnknown ) throws ComJniException {
        super(pIUnknown, IAsyncManager.IID);
    }

    protected IAsyncManagerJCW( IUnknown pIUnknown, Guid guidIID ) throws ComJniException {
        super(pIUnknown, guidIID);
    }

    protected IAsyncManagerJCW( long comPtr, boolean ignored, boolean release ) throws ComJniException {
        // The middle boolean is not read; it only selects this constructor, which adds
        // IAsyncManager.IID to the pointer and the release choice.
        super( comPtr, IAsyncManager.IID, release );
    }

    protected IAsyncManagerJCW( long comPtr, Guid guidIID, boolean release ) throws ComJniException {
        super( comPtr, guidIID, release );
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.IAsyncManager#completeCall()
     */
    public void completeCall(int hr) throws ComJniException {
        final int iVtbl = 3;
        Variant abyArgList;
        // Tagging the int as VT_HRESULT sends it as a COM result code rather than a plain integer.
        abyArgList = new Variant( hr, VarType.VT_HRESULT, false );
        vtblCallL( iVtbl, abyArgList, IAsyncManager.IID );

        abyArgList.release();
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.IAsyncManager#getCallContext()
     */
    public void getCallContext(Guid[] piid, NativeMemory ppInterface) throws ComJniException {
        final int iVtbl = 4;
        Variant abyArgList[];
        abyArgList = new Variant[ 2 ];
        // piid must be a non-null array with at least one element, since piid[0] is read
        // unchecked. It is sent by reference and overwritten with the GUID the callee leaves
        // there.
        abyArgList[0] = new Variant( piid[0], true );
        abyArgList[1] = Variant.createPPVoidWrapper( ppInterface );

        vtblCallL( iVtbl, abyArgList, IAsyncManager.IID );

        piid[0] = abyArgList[0].getGuid();
        // The interface pointer written by the callee is copied into ppInterface.
        abyArgList[1].getPPVoidReturnValue( ppInterface );

        for ( int i = 0; i < abyArgList.length; ++i ) {
            abyArgList[ i ].release();
        }
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.IAsyncManager#getState()
     */
    public void getState(int[] pulStateFlags) throws ComJniException {
        final int iVtbl = 5;
        Variant abyArgList;
        // A one-element array is sent as a single by-reference unsigned int and read back with
        // getInt. Any other array goes as a C-style VT_UI4 array whose values are copied back into
        // the same Java array.
        if ( pulStateFlags != null && pulStateFlags.length == 1 )
            abyArgList = new Variant( pulStateFlags[0], VarType.VT_UI4, true );
        else
            abyArgList = Variant.wrapCStyleArray( pulStateFlags, VarType.VT_UI4 );

        vtblCallL( iVtbl, abyArgList, IAsyncManager.IID );

        if ( pulStateFlags != null && pulStateFlags.length == 1 )
            pulStateFlags[0] = abyArgList.getInt();
        else
            abyArgList.getCStyleArrayValues( pulStateFlags );

        // Released only after the flags have been copied out.
        abyArgList.release();
    }
}
