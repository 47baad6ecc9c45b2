/*
 * Calls a native bind-context interface through vtable slots 3 to 12. Each Java method wraps its
 * arguments in Variants, calls against IBindCtx.IID and then releases the Variants. Interface
 * inputs go in as plain Variants, string keys as VT_LPWSTR wide strings, and BIND_OPTS as a
 * pointer to its native buffer. Interface outputs use the in/out array convention: a one-element
 * array travels as one by-reference Variant and a longer one as a C-style array, and each returned
 * pointer becomes a Java wrapper of the expected type.
 */
package com.obtenex.comjni.jcw;

import com.obtenex.comjni.BIND_OPTS;
import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IBindCtx;
import com.obtenex.comjni.IEnumString;
import com.obtenex.comjni.IRunningObjectTable;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

public class IBindCtxJCW extends IUnknownJCW implements IBindCtx, IUnknown {
    public static IBindCtx getIBindCtxFromComPtr(long comPtr, boolean mustCallAddRef) throws ComJniException {
        // A zero pointer gives null, which also turns empty outputs of the methods below into null
        // entries.
        if ( comPtr == 0L ) return null;
        return new IBindCtxJCW(comPtr, mustCallAddRef);
    }

    public static IBindCtx getIBindCtxFromComPtr(long comPtr) throws ComJniException {
        if ( comPtr == 0L ) return null;
        return new IBindCtxJCW(comPtr);
    }

    public static IBindCtx getIBindCtxFromUnknown(IUnknown pIUnknown) throws ComJniException {
        if ( pIUnknown == null ) return null;
        return new IBindCtxJCW( pIUnknown );
    }

    public static IBindCtx convertComPtrToIBindCtx(long comPtr, boolean release) throws ComJniException {
        if ( comPtr == 0L ) return null;
        return new IBindCtxJCW( comPtr, true, release );
    }

    protected IBindCtxJCW(long comPtr, boolean mustCallAddRef ) throws ComJniException {
        super( comPtr, mustCallAddRef );
    }

    protected IBindCtxJCW( long comPtr ) throws ComJniException {
        super(comPtr, IBindCtx.IID);
    }

    protected IBindCtxJCW( long comPtr, Guid guidIID ) throws ComJniException {
        super(comPtr, guidIID);
    }

    protected IBindCtxJCW( IUnknown pIUnknown ) throws ComJniException {
        super(pIUnknown, IBindCtx.IID);
    }

    protected IBindCtxJCW( IUnknown pIUnknown, Guid guidIID ) throws ComJniException {
        super(pIUnknown, guidIID);
    }

    protected IBindCtxJCW( long comPtr, boolean ignored, boolean release ) throws ComJniException {
        // The middle boolean is never read; this constructor exists to send IBindCtx.IID along
        // with the release choice.
        super( comPtr, IBindCtx.IID, release );
    }

    protected IBindCtxJCW( long comPtr, Guid guidIID, boolean release ) throws ComJniException {
        super( comPtr, guidIID, release );
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.IBindCtx#registerObjectBound()
     */
    public void registerObjectBound(IUnknown punk) throws ComJniException {
        final int iVtbl = 3;
        Variant abyArgList;
        // punk is input only, so its Variant is built with false and nothing is read back.
        abyArgList = new Variant( punk, false );

        vtblCallL( iVtbl, abyArgList, IBindCtx.IID );

        abyArgList.release();
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.IBindCtx#revokeObjectBound()
     */
    public void revokeObjectBound(IUnknown punk) throws ComJniException {
        final int iVtbl = 4;
        Variant abyArgList;
        abyArgList = new Variant( punk, false );

        vtblCallL( iVtbl, abyArgList, IBindCtx.IID );

        abyArgList.release();
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.IBindCtx#releaseBoundObjects()
     */
    public void releaseBoundObjects() throws ComJniException {
        final int iVtbl = 5;
        // No arguments, so no Variant is created or released.
        vtblCallL( iVtbl, IBindCtx.IID );
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.IBindCtx#setBindOptions()
     */
    public void setBindOptions(BIND_OPTS pbindopts) throws ComJniException {
        final int iVtbl = 6;
        Variant abyArgList;
        // A null BIND_OPTS becomes a zero pointer; otherwise the callee works directly on the
        // struct's native buffer.
        abyArgList = Variant.createByRefWrapper( pbindopts == null ? 0L : pbindopts.getBuffer() );

        vtblCallL( iVtbl, abyArgList, IBindCtx.IID );

        abyArgList.release();
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.IBindCtx#getBindOptions()
     */
    public void getBindOptions(BIND_OPTS pbindopts) throws ComJniException {
        final int iVtbl = 7;
        Variant abyArgList;
        // Nothing is copied back in Java: the callee fills the native buffer that pbindopts wraps,
        // so the caller reads the options from pbindopts after the call.
        abyArgList = Variant.createByRefWrapper( pbindopts == null ? 0L : pbindopts.getBuffer() );

        vtblCallL( iVtbl, abyArgList, IBindCtx.IID );

        abyArgList.release();
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.IBindCtx#getRunningObjectTable()
     */
    public void getRunningObjectTable(IRunningObjectTable[] pprot) throws ComJniException {
        final int iVtbl = 8;
        Variant abyArgList;
        if ( pprot != null && pprot.length == 1 )
            abyArgList = new Variant( pprot[0], true );
        else
            abyArgList = Variant.wrapCStyleArray( (IUnknown[]) pprot );

        vtblCallL( iVtbl, abyArgList, IBindCtx.IID );

        // In the one-element case the pointer is detached from the Variant before the release
        // below and wrapped with mustCallAddRef false.
        if ( pprot != null && pprot.length == 1 )
            pprot[0] = IRunningObjectTableJCW.getIRunningObjectTableFromComPtr( abyArgList.detachUnknownPtr(), false );
        else if ( pprot != null && pprot.length > 1 ) {
            // For a longer array, one pointer per element is read back and each is wrapped; a null
            // or empty array gets no read-back.
            long[] pComPtrs = abyArgList.getCStyleUnknownArrayValues( pprot.length );
            for ( int i = 0; i < pComPtrs.length; ++i )
                pprot[ i ] = IRunningObjectTableJCW.getIRunningObjectTableFromComPtr( pComPtrs[ i ], false );
        }

        abyArgList.release();
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.IBindCtx#registerObjectParam()
     */
    public void registerObjectParam(String pszKey, IUnknown punk) throws ComJniException {
        final int iVtbl = 9;
        Variant abyArgList[];
        abyArgList = new Variant[ 2 ];
        // Keys go out as VT_LPWSTR, a pointer to a null-terminated wide string, not as a BSTR.
        abyArgList[0] = new Variant( pszKey, VarType.VT_LPWSTR, false );
        abyArgList[1] = new Variant( punk, false );

        vtblCall( iVtbl, abyArgList, IBindCtx.IID );

        for ( int i = 0; i < abyArgList.length; ++i ) {
            abyArgList[ i ].release();
        }
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.IBindCtx#getObjectParam()
     */
    public void getObjectParam(String pszKey, IUnknown[] ppunk) throws ComJniException {
        final int iVtbl = 10;
        Variant abyArgList[];
        abyArgList = new Variant[ 2 ];
        abyArgList[0] = new Variant( pszKey, VarType.VT_LPWSTR, false );
        // The second argument is the in/out slot: one element goes by reference, and other lengths
        // go as a C-style array.
        if ( ppunk != null && ppunk.length == 1 )
            abyArgList[1] = new Variant( ppunk[0], true );
        else
            abyArgList[1] = Variant.wrapCStyleArray( (IUnknown[]) ppunk );

        vtblCallL( iVtbl, abyArgList, IBindCtx.IID );

        // Results are wrapped as plain IUnknown wrappers rather than as a more specific interface.
        if ( ppunk != null && ppunk.length == 1 )
            ppunk[0] = IUnknownJCW.getIUnknownFromComPtr( abyArgList[1].detachUnknownPtr(), false );
        else if ( ppunk != null && ppunk.length > 1 ) {
            long[] pComPtrs = abyArgList[1].getCStyleUnknownArrayValues( ppunk.length );
            for ( int i = 0; i < pComPtrs.length; ++i )
                ppunk[ i ] = IUnknownJCW.getIUnknownFromComPtr( pComPtrs[ i ], false );
        }

        // Both Variants are released after the read-back, the key as well as the output.
        for ( int i = 0; i < abyArgList.length; ++i ) {
            abyArgList[ i ].release();
        }
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.IBindCtx#enumObjectParam()
     */
    public void enumObjectParam(IEnumString[] ppenum) throws ComJniException {
        final int iVtbl = 11;
        Variant abyArgList;
        if ( ppenum != null && ppenum.length == 1 )
            abyArgList = new Variant( ppenum[0], true );
        else
            abyArgList = Variant.wrapCStyleArray( (IUnknown[]) ppenum );

        vtblCallL( iVtbl, abyArgList, IBindCtx.IID );

        // The enumerator pointer is detached from the Variant and wrapped as an IEnumString with
        // mustCallAddRef false.
        if ( ppenum != null && ppenum.length == 1 )
            ppenum[0] = IEnumStringJCW.getIEnumStringFromComPtr( abyArgList.detachUnknownPtr(), false );
        else if ( ppenum != null && ppenum.length > 1 ) {
            long[] pComPtrs = abyArgList.getCStyleUnknownArrayValues( ppenum.length );
            for ( int i = 0; i < pComPtrs.length; ++i )
                ppenum[ i ] = IEnumStringJCW.getIEnumStringFromComPtr( pComPtrs[ i ], false );
        }

        abyArgList.release();
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.IBindCtx#revokeObjectParam()
     */
    public void revokeObjectParam(String pszKey) throws ComJniException {
        final int iVtbl = 12;
        Variant abyArgList;
        // Only the key is sent; no output is read back.
        abyArgList = new Variant( pszKey, VarType.VT_LPWSTR, false );
        vtblCallL( iVtbl, abyArgList, IBindCtx.IID );

        abyArgList.release();
    }
}
