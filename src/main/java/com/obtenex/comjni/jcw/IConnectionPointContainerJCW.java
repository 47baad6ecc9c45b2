package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IConnectionPoint;
import com.obtenex.comjni.IConnectionPointContainer;
import com.obtenex.comjni.IEnumConnectionPoints;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.util.Guid;

/**
 * Slots 0 to 2 of every COM vtable belong to IUnknown, so this interface's own methods start at
 * index 3 in declaration order.
 */
public class IConnectionPointContainerJCW
    extends IUnknownJCW
    implements IConnectionPointContainer, IUnknown
{
    /**
     * @param ptr     pointer to COM interface
     * @return        the Java wrapper or null if ptr is 0
     */
    static public IConnectionPointContainer getIConnectionPointContainerFromComPtr( long ptr, boolean addRef )
        throws ComJniException
    {
        if ( ptr == 0 )
            return null;
        else
            return new IConnectionPointContainerJCW( ptr, addRef );
    }

    /**
     * @param ptr     pointer to COM interface
     * @return        the Java wrapper or null if ptr is 0
     */
    static public IConnectionPointContainer getIConnectionPointContainerFromComPtr( long ptr )
        throws ComJniException
    {
        if ( ptr == 0 )
            return null;
        else
            return new IConnectionPointContainerJCW( ptr );
    }

    /**
     * @param                 unknown
     * @return                the Java wrapper or null if unknown is null
     * @throws ComJniException
     */
    static public IConnectionPointContainer getIConnectionPointContainerFromUnknown( IUnknown unknown )
        throws ComJniException
    {
        if ( unknown == null )
            return null;
        else
            return new IConnectionPointContainerJCW( unknown );
    }

    /**
     * @param                 ptr
     * @return                the Java wrapper or null if ptr is 0
     * @throws ComJniException
     */
    static public IConnectionPointContainer convertComPtrToIConnectionPointContainer( long ptr, boolean release )
        throws ComJniException
    {
        // Unlike getIConnectionPointContainerFromComPtr, this path always binds to
        // IConnectionPointContainer.IID and passes release on unchanged.
        if ( ptr == 0 )
            return null;
        else
            return new IConnectionPointContainerJCW( ptr, true, release );
    }


    /**
     * getIConnectionPointContainerFromComPtr hands its addRef flag to this constructor unchanged.
     */
    protected IConnectionPointContainerJCW( long ptr, boolean addRef )
        throws ComJniException
    {
        super( ptr, addRef );
    }

    /**
     * create wrapper with Guid IID_IConnectionPointContainer
     * @param ptr
     * @throws ComJniException
     */
    protected IConnectionPointContainerJCW( long ptr )
        throws ComJniException
    {
        super( ptr, IConnectionPointContainer.IID );
    }

    /**
     * create wrapper, query correct interface IID
     * @param ptr
     * @param infoIID
     * @throws ComJniException
     */
    protected IConnectionPointContainerJCW( long ptr, Guid infoIID )
        throws ComJniException
    {
        super( ptr, infoIID );
    }


    protected IConnectionPointContainerJCW( IUnknown unknown )
        throws ComJniException
    {
        super( unknown, IConnectionPointContainer.IID );
    }


    /**
     * create wrapper, query correct interface IID
     * @param unknown
     * @param infoIID
     * @throws ComJniException
     */
    protected IConnectionPointContainerJCW( IUnknown unknown, Guid infoIID )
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
    protected IConnectionPointContainerJCW( long ptr,
                                            boolean unused,
                                            boolean release )
        throws ComJniException
    {
        super( ptr, IConnectionPointContainer.IID,
               release );
    }


    protected IConnectionPointContainerJCW( long ptr,
                                            Guid iid,
                                            boolean release )
        throws ComJniException
    {
        super( ptr, iid, release );
    }


    public void enumConnectionPoints( IEnumConnectionPoints[] connectionPoints )
        throws ComJniException
    {
        Variant cStyleVar;
        // A one-element array is passed as a single out value; null, empty or longer arrays go
        // through wrapCStyleArray instead.
        if ( connectionPoints != null && connectionPoints.length == 1 )
        {
            cStyleVar = new Variant( connectionPoints[0], true );
        }
        else
        {
            cStyleVar = Variant.wrapCStyleArray( (IUnknown[]) connectionPoints );
        }
        // EnumConnectionPoints is slot 3, right after the three IUnknown methods.
        vtblCallL( 3, // method index
                   cStyleVar,
                   IConnectionPointContainer.IID );
        if ( connectionPoints != null && connectionPoints.length == 1 )
        {
            // The pointer is detached from the Variant and wrapped with addRef false; a zero
            // pointer leaves null in the slot.
            connectionPoints[0] =
                IEnumConnectionPointsJCW.getIEnumConnectionPointsFromComPtr( cStyleVar.detachUnknownPtr(),
                                                                             false );
        }
        else if ( connectionPoints != null && connectionPoints.length > 1 )
        {
            // Reads back exactly as many pointers as the caller's array holds, each wrapped with
            // addRef false; zero entries become null.
            long[] ptrsTmp = cStyleVar.getCStyleUnknownArrayValues( connectionPoints.length );
            for ( int i = 0; i < ptrsTmp.length; i++ )
                connectionPoints[i] =
                    IEnumConnectionPointsJCW.getIEnumConnectionPointsFromComPtr( ptrsTmp[i],
                                                                                 false );
        }
        // Released only after every result has been copied out of the Variant.
        cStyleVar.release();
    }


    public void findConnectionPoint( Guid[] connectionId, IConnectionPoint[] connectionPoint )
        throws ComJniException
    {
        // connectionId must hold at least one element; element 0 is read before the call and
        // replaced from params[0] after it.
        Variant[] params = new Variant[2];
        params[0] = new Variant( connectionId[0], true );
        if ( connectionPoint != null && connectionPoint.length == 1 )
        {
            params[1] = new Variant( connectionPoint[0], true );
        }
        else
        {
            params[1] = Variant.wrapCStyleArray( (IUnknown[]) connectionPoint );
        }
        try
        {
            // FindConnectionPoint is slot 4.
            vtblCallL( 4, // method index
                       params,
                       IConnectionPointContainer.IID );
            connectionId[0] = params[0].getGuid();
            if ( connectionPoint != null && connectionPoint.length == 1 )
            {
                connectionPoint[0] = IConnectionPointJCW.getIConnectionPointFromComPtr( params[1].detachUnknownPtr(),
                                                                                        false );
            }
            else if ( connectionPoint != null && connectionPoint.length > 1 )
            {
                long[] ptrsTmp = params[1].getCStyleUnknownArrayValues( connectionPoint.length );
                for ( int i = 0; i < ptrsTmp.length; i++ )
                    connectionPoint[i] = IConnectionPointJCW.getIConnectionPointFromComPtr( ptrsTmp[i],
                                                                                            false );
            }
        }
        finally
        {
            // Both Variants are released after all reads, also when the call fails.
            for ( int i = 0; i < params.length; i++ )
                params[i].release();
        }
    }

}
