/*
 * Wraps a COM connection-point pointer. The static factories return null for a zero pointer or a
 * null IUnknown; otherwise they pick a constructor that binds to IConnectionPoint.IID or to a
 * given IID. Each interface method packs its arguments into Variant objects and calls vtblCallL
 * with a vtable slot from 3 to 7 and IConnectionPoint.IID. It then copies out-values back into the
 * caller's arrays and releases the Variants. A one-element array receives a single out-value; any
 * other array is passed through Variant.wrapCStyleArray.
 */
package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IConnectionPoint;
import com.obtenex.comjni.IConnectionPointContainer;
import com.obtenex.comjni.IEnumConnections;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

public class IConnectionPointJCW
    extends IUnknownJCW
    implements IConnectionPoint, IUnknown
{
    /**
     * @param ptr     pointer to COM interface
     * @return        the Java wrapper or null if ptr is 0
     */
    static public IConnectionPoint getIConnectionPointFromComPtr( long ptr, boolean addRef )
        throws ComJniException
    {
        // A zero pointer gives null without building a wrapper; addRef is handed to the superclass
        // unchanged.
        if ( ptr == 0 )
            return null;
        else
            return new IConnectionPointJCW( ptr, addRef );
    }

    /**
     * @param ptr     pointer to COM interface
     * @return        the Java wrapper or null if ptr is 0
     */
    static public IConnectionPoint getIConnectionPointFromComPtr( long ptr )
        throws ComJniException
    {
        // Unlike the two-argument overload, this one binds the wrapper to IConnectionPoint.IID
        // through the superclass constructor.
        if ( ptr == 0 )
            return null;
        else
            return new IConnectionPointJCW( ptr );
    }

    /**
     * @param                 unknown
     * @return                the Java wrapper or null if unknown is null
     * @throws ComJniException
     */
    static public IConnectionPoint getIConnectionPointFromUnknown( IUnknown unknown )
        throws ComJniException
    {
        // A null unknown gives null; otherwise the wrapper is bound to IConnectionPoint.IID and
        // the superclass may throw ComJniException.
        if ( unknown == null )
            return null;
        else
            return new IConnectionPointJCW( unknown );
    }

    /**
     * @param                 ptr
     * @return                the Java wrapper or null if ptr is 0
     * @throws ComJniException
     */
    static public IConnectionPoint convertComPtrToIConnectionPoint( long ptr, boolean release )
        throws ComJniException
    {
        // Always binds to IConnectionPoint.IID; release is passed on unchanged.
        if ( ptr == 0 )
            return null;
        else
            return new IConnectionPointJCW( ptr, true, release );
    }


    /**
     * getIConnectionPointFromComPtr hands its addRef flag to this constructor unchanged.
     */
    protected IConnectionPointJCW( long ptr, boolean addRef )
        throws ComJniException
    {
        super( ptr, addRef );
    }

    /**
     * create wrapper with Guid IID_IConnectionPoint
     * @param ptr
     * @throws ComJniException
     */
    protected IConnectionPointJCW( long ptr )
        throws ComJniException
    {
        super( ptr, IConnectionPoint.IID );
    }

    /**
     * create wrapper, query correct interface IID
     * @param ptr
     * @param infoIID
     * @throws ComJniException
     */
    protected IConnectionPointJCW( long ptr, Guid infoIID )
        throws ComJniException
    {
        super( ptr, infoIID );
    }


    protected IConnectionPointJCW( IUnknown unknown )
        throws ComJniException
    {
        super( unknown, IConnectionPoint.IID );
    }


    /**
     * create wrapper, query correct interface IID
     * @param unknown
     * @param infoIID
     * @throws ComJniException
     */
    protected IConnectionPointJCW( IUnknown unknown, Guid infoIID )
        throws ComJniException
    {
        super( unknown, infoIID );
    }


    /**
     * @param                 ptr
     * @param                 unused
     * @param                 release
     * @throws ComJniException
     */
    protected IConnectionPointJCW( long ptr,
                                   boolean unused,
                                   boolean release )
        throws ComJniException
    {
        // The middle boolean only selects this overload and its value is never read, so the IID is
        // always IConnectionPoint.IID and only release is forwarded.
        super( ptr, IConnectionPoint.IID,
               release );
    }


    protected IConnectionPointJCW( long ptr,
                                   Guid iid,
                                   boolean release )
        throws ComJniException
    {
        super( ptr, iid, release );
    }


    /** {@inheritDoc}
     */
    public void getConnectionInterface( Guid[] connectionInterface )
        throws ComJniException
    {
        // Element 0 is read before the call, so connectionInterface must be non-null and
        // non-empty. A null array throws NullPointerException and an empty one throws
        // ArrayIndexOutOfBoundsException.
        Variant cStyleVar = new Variant( connectionInterface[0], true );
        vtblCallL( 3, // method index
                   cStyleVar,
                   IConnectionPoint.IID );
        // Element 0 is overwritten with the GUID the Variant holds after the vtable call in slot
        // 3.
        connectionInterface[0] = cStyleVar.getGuid();
        cStyleVar.release();
    }


    /** {@inheritDoc}
     */
    public void getConnectionPointContainer( IConnectionPointContainer[] connectionPointContainer )
        throws ComJniException
    {
        Variant cStyleVar;
        // A one-element array is sent as a single Variant. A null or empty array, or one longer
        // than one element, goes through wrapCStyleArray instead.
        if ( connectionPointContainer != null && connectionPointContainer.length == 1 )
        {
            cStyleVar = new Variant( connectionPointContainer[0], true );
        }
        else
        {
            cStyleVar = Variant.wrapCStyleArray( (IUnknown[]) connectionPointContainer );
        }
        vtblCallL( 4, // method index
                   cStyleVar,
                   IConnectionPoint.IID );
        if ( connectionPointContainer != null && connectionPointContainer.length == 1 )
        {
            // The pointer detached from the Variant is wrapped with addRef false.
            // getIConnectionPointContainerFromComPtr returns null for a zero pointer, so element 0
            // may end up null.
            connectionPointContainer[0] =
                IConnectionPointContainerJCW.getIConnectionPointContainerFromComPtr( cStyleVar.detachUnknownPtr(),
                                                                                     false );
        }
        else if ( connectionPointContainer != null && connectionPointContainer.length > 1 )
        {
            // For an array of n > 1 elements, n raw pointers are read back and each is wrapped in
            // turn with addRef false. A null or empty array gets nothing written back.
            long[] ptrsTmp = cStyleVar.getCStyleUnknownArrayValues( connectionPointContainer.length );
            for ( int i = 0; i < ptrsTmp.length; i++ )
                connectionPointContainer[i] =
                    IConnectionPointContainerJCW.getIConnectionPointContainerFromComPtr( ptrsTmp[i],
                                                                                         false );
        }
        cStyleVar.release();
    }


    /** {@inheritDoc}
     */
    public void advise( IUnknown sink, int[] cookie )
        throws ComJniException
    {
        Variant[] params = new Variant[2];
        // The sink is built with flag false because it is only sent. The cookie Variant below uses
        // true because its value is read back after the call.
        params[0] = new Variant( sink, false );
        if ( cookie != null && cookie.length == 1 )
        {
            // A single cookie travels as one VT_UI4 value, and getInt reads it back after the call
            // in slot 5.
            params[1] = new Variant( cookie[0], VarType.VT_UI4 , true );
        }
        else
        {
            // Any other cookie array is wrapped as a C-style VT_UI4 array.
            params[1] = Variant.wrapCStyleArray( cookie, VarType.VT_UI4 );
        }
        vtblCallL( 5, // method index
                   params,
                   IConnectionPoint.IID );
        // Only the one-element case uses getInt. Every other case, including a null or empty
        // array, passes the array to getCStyleArrayValues to be filled in place.
        if ( cookie != null && cookie.length == 1 )
        {
            cookie[0] = params[1].getInt();
        }
        else
        {
            params[1].getCStyleArrayValues( cookie );
        }
        for ( int i = 0; i < params.length; i++ )
            params[i].release();
    }

    /** {@inheritDoc}
     */
    public void unadvise( int cookie )
        throws ComJniException
    {
        // The cookie is only sent, so it is built as VT_UI4 with flag false and nothing is read
        // back from it.
        Variant cStyleVar = new Variant( cookie, VarType.VT_UI4 , false );
        vtblCallL( 6, // method index
                   cStyleVar,
                   IConnectionPoint.IID );
        cStyleVar.release();
    }


    public void enumConnections( IEnumConnections[] enumerator )
        throws ComJniException
    {
        Variant cStyleVar;
        // The array handling follows getConnectionPointContainer. A one-element array uses a
        // single Variant, and anything else is passed to wrapCStyleArray.
        if ( enumerator != null && enumerator.length == 1 )
        {
            cStyleVar = new Variant( enumerator[0], true );
        }
        else
        {
            cStyleVar = Variant.wrapCStyleArray( (IUnknown[]) enumerator );
        }
        vtblCallL( 7, // method index
                   cStyleVar,
                   IConnectionPoint.IID );
        if ( enumerator != null && enumerator.length == 1 )
        {
            // The detached pointer is wrapped with addRef false, as in the other out-parameter
            // methods.
            enumerator[0] = IEnumConnectionsJCW.getIEnumConnectionsFromComPtr( cStyleVar.detachUnknownPtr(),
                                                                               false );
        }
        else if ( enumerator != null && enumerator.length > 1 )
        {
            // For n > 1 elements, each raw pointer returned for slot 7 is wrapped into the
            // matching position of enumerator.
            long[] ptrsTmp = cStyleVar.getCStyleUnknownArrayValues( enumerator.length );
            for ( int i = 0; i < ptrsTmp.length; i++ )
                enumerator[i] =
                    IEnumConnectionsJCW.getIEnumConnectionsFromComPtr( ptrsTmp[i],
                                                                       false );
        }
        cStyleVar.release();
    }


}
