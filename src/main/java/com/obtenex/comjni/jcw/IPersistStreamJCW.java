/*
 * Wraps a native COM IPersistStream pointer, adding the dirty check, stream load and save, and the
 * size query on top of the IPersist wrapper, which IMonikerJCW in turn extends. The factories give
 * null for a zero pointer or a null object, and the constructors forward the pointer, IID and
 * flags up the chain. Each method that builds Variants releases them in a finally block, so a
 * failing native call does not leave them held.
 */
package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IPersistStream;
import com.obtenex.comjni.IStream;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

public class IPersistStreamJCW extends IPersistJCW implements IPersistStream
{
    
    public static IPersistStream getIPersistStreamFromComPtr( long uPtr, boolean addRef ) throws ComJniException
    {
        if (uPtr == 0) 
            return null;
        return new IPersistStreamJCW( uPtr, addRef );
    }

    public static IPersistStream getIPersistStreamFromComPtr( long uPtr ) throws ComJniException
    {
        if (uPtr == 0) 
            return null;
        return new IPersistStreamJCW( uPtr );
    }

    public static IPersistStream getIPersistStreamFromUnknown( IUnknown asObj ) throws ComJniException
    {
        if (asObj == null) 
            return null;
        return new IPersistStreamJCW( asObj );
    }

    /**
     * Unlike getIPersistStreamFromComPtr(long, boolean), this passes IPersistStream.IID to the
     * base class with release.
     */
    public static IPersistStream convertComPtrToIPersistStream( long uPtr,  boolean release  ) throws ComJniException
    {
        if (uPtr == 0) 
            return null;
        return new IPersistStreamJCW( uPtr, true, release );
    }

    
    protected IPersistStreamJCW( long uPtr,  boolean addRef  ) throws ComJniException
    {
        super( uPtr, addRef );
    }
    
    protected IPersistStreamJCW( long uPtr ) throws ComJniException    
    {
        super( uPtr, IPersistStream.IID );
    }
    
    protected IPersistStreamJCW( long uPtr, Guid iid ) throws ComJniException
    {
        super( uPtr, iid );
    }

    protected IPersistStreamJCW( IUnknown asObj ) throws ComJniException
    {
        super( asObj, IPersistStream.IID );
    }

    protected IPersistStreamJCW( IUnknown asObj, Guid iid ) throws ComJniException
    {
        super( asObj, iid );
    }

    /**
     * The middle flag is never read and only tells this overload apart from (long, boolean); the
     * IID is always IPersistStream.IID.
     */
    protected IPersistStreamJCW( long uPtr, boolean unused, boolean release  ) throws ComJniException
    {
        super( uPtr, IPersistStream.IID, release );
    }
    
    protected IPersistStreamJCW( long uPtr, Guid iid, boolean release ) throws ComJniException
    {
        super( uPtr, iid, release );
    }
    
    
    /* (non-javadoc)
     * @see com.obtenex.comjni.IPersistStream#isDirty()
     */
    public void isDirty() throws ComJniException
    {
        // Slot 4 comes directly after IPersist's slot 3; it sends no arguments and hands nothing
        // back to the caller.
        vtblCallL(4,IPersistStream.IID);     
    }
    
    /* (non-javadoc)
     * @see com.obtenex.comjni.IPersistStream#load(com.obtenex.comjni.IStream)
     */
    public void load( IStream stream ) throws ComJniException
    {
        // The stream goes in by value, and the Variant is released whether or not the load
        // succeeds.
        Variant param = new Variant(stream,false);
        try {
            vtblCallL(5,param, IPersistStream.IID);     
        } finally {
            param.release();
        }
    }

    
    /* (non-javadoc)
     * @see com.obtenex.comjni.IPersistStream#save(com.obtenex.comjni.IStream, int)
     */
    public void save( IStream stream, int clearDirty ) throws ComJniException
    {
        // clearDirty is sent by value as a signed 32-bit flag alongside the stream; both Variants
        // are released in the finally block even if slot 6 fails.
        Variant params [] = new Variant [] {new Variant(stream,false) , new Variant(clearDirty,VarType.VT_I4,false)};
        try {
            vtblCallL(6,params, IPersistStream.IID);     
        } finally {
            for(int i = 0; i < params.length; i++) {
                params[i].release();    
            }
        }
    }

    
    /* (non-javadoc)
     * @see com.obtenex.comjni.IPersistStream#getSizeMax()
     */
    public long getSizeMax() throws ComJniException
    {
        // The size goes in by reference as an unsigned 64-bit value starting at 0 and is read back
        // with getLong. A size of 2^63 or more would therefore come back negative in Java.
        Variant param = new Variant(0L,VarType.VT_UI8,true);
        try {
            vtblCallL(7,param, IPersistStream.IID);
            return param.getLong();
        } finally {
            param.release();
        }
    }
    
}
