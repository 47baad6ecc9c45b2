/*
 * Wraps a COM class-factory pointer in a Java object. The static factories return null for a zero
 * pointer or a null IUnknown, and otherwise build the wrapper through the IUnknownJCW
 * constructors. CreateInstance and LockServer pass the stored mComPtr, with their arguments, to
 * static native methods.
 */
package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IClassFactory;
import com.obtenex.comjni.IUnknown;
import com.obtenex.util.Guid;

public class IClassFactoryJCW
    extends IUnknownJCW
    implements IClassFactory
{

    /**
     * A zero pointer gives null and no wrapper is made; otherwise addRef goes unchanged to the
     * superclass constructor.
     */
    static public IClassFactory getIClassFactoryFromComPtr( long ptr, boolean addRef )
    {
        if ( ptr == 0 )
            return null;
        else
            return new IClassFactoryJCW( ptr, addRef );
    }


    /**
     * A null unknown gives null; otherwise the superclass binds the wrapper to IClassFactory.IID
     * and may throw ComJniException.
     */
    static public IClassFactory getIClassFactoryFromUnknown( IUnknown unknown )
        throws ComJniException
    {
        if ( unknown == null )
            return null;
        else
            return new IClassFactoryJCW( unknown );
    }


    protected IClassFactoryJCW( long ptr, boolean addRef )
    {
        super( ptr, addRef );
    }


    protected IClassFactoryJCW( IUnknown unknown )
        throws ComJniException
    {
        super( unknown, IClassFactory.IID );
    }


    protected IClassFactoryJCW( long ptr, Guid interfaceId )
        throws ComJniException
    {
        super( ptr, interfaceId );
    }


    protected IClassFactoryJCW( IUnknown unknown, Guid interfaceId )
        throws ComJniException
    {
        super( unknown, interfaceId );
    }


    // -----------------------------------------------------------------------
    // Implementation of IClassFactory interface
    // -----------------------------------------------------------------------


    public long CreateInstance( Guid interfaceId )
        throws ComJniException
    {
        // A null interfaceId is rejected here, before native code is reached, with a message-less
        // IllegalArgumentException.
        if ( interfaceId == null )
            throw new IllegalArgumentException();
        // The native result comes back as a raw long and is not wrapped in a Java object.
        return jniCreateInstance( mComPtr, interfaceId );
    }


    public void LockServer( boolean lock )
        throws ComJniException
    {
        jniLockServer( mComPtr, lock );
    }


    static private native void jniLockServer( long ptrThis, boolean lock )
        throws ComJniException;


    static private native long jniCreateInstance( long ptrThis, Guid interfaceId )
        throws ComJniException;

}
