/*
 * Wraps a native COM IPersist pointer as a Java IPersist, adding getClassID on top of the IUnknown
 * wrapper; IPersistStreamJCW and, through it, IMonikerJCW build on this class. The factories give
 * null for a zero pointer or a null object, and the constructors forward the pointer, IID and
 * addRef or release flag to IUnknownJCW.
 */
package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IPersist;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.util.Guid;

public class IPersistJCW extends IUnknownJCW implements IPersist, IUnknown
{
    
    public static IPersist getIPersistFromComPtr( long uPtr, boolean addRef ) throws ComJniException
    {
        if (uPtr == 0) 
            return null;
        return new IPersistJCW( uPtr, addRef );
    }

    public static IPersist getIPersistFromComPtr( long uPtr ) throws ComJniException
    {
        if (uPtr == 0) 
            return null;
        return new IPersistJCW( uPtr );
    }

    public static IPersist getIPersistFromUnknown( IUnknown asObj ) throws ComJniException
    {
        if (asObj == null) 
            return null;
        return new IPersistJCW( asObj );
    }

    /**
     * Unlike getIPersistFromComPtr(long, boolean), this passes IPersist.IID to the base class
     * along with release.
     */
    public static IPersist convertComPtrToIPersist( long uPtr,  boolean release  ) throws ComJniException
    {
        if (uPtr == 0) 
            return null;
        return new IPersistJCW( uPtr, true, release );
    }
    
    protected IPersistJCW( long uPtr,  boolean addRef  ) throws ComJniException
    {
        super( uPtr, addRef );
    }

    protected IPersistJCW( long uPtr ) throws ComJniException    
    {
        super( uPtr, IPersist.IID );
    }

    protected IPersistJCW( long uPtr, Guid iid ) throws ComJniException
    {
        super( uPtr, iid );
    }

    protected IPersistJCW( IUnknown asObj ) throws ComJniException    
    {
        super( asObj, IPersist.IID );
    }
    
    protected IPersistJCW( IUnknown asObj, Guid iid ) throws ComJniException
    {
        super( asObj, iid );
    }
    
    /**
     * The middle flag is never read and only tells this overload apart from (long, boolean); the
     * IID is always IPersist.IID.
     */
    protected IPersistJCW( long uPtr, boolean unused, boolean release  ) throws ComJniException
    {
        super( uPtr, IPersist.IID, release );
    }
    
    protected IPersistJCW( long uPtr, Guid iid, boolean release ) throws ComJniException
    {
        super( uPtr, iid, release  );
    }
    
   
/* (non-javadoc)
 * @see com.obtenex.comjni.IPersist#getClassID(com.obtenex.util.Guid[])
 */
    public void getClassID( Guid [] pClassID ) throws ComJniException
    {
        // pClassID needs at least one element, because its current value seeds a by-reference
        // Variant that the native call can overwrite.
        Variant param = new Variant(pClassID[0],true);
        try {
            // Slot 3 comes right after the three IUnknown methods. If the call throws, pClassID[0]
            // keeps its old value, and the finally block still releases the Variant.
            vtblCallL(3, param, IPersist.IID );     
            pClassID[0] = param.getGuid();
        } finally {
            param.release();        
        }
    }

}
