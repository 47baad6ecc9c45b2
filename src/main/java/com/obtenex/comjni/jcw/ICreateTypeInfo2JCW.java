/*
 * Wraps a COM type-info creation pointer, adding the vtable slots 26 to 40 on top of
 * ICreateTypeInfoJCW. The static factories return null for a zero pointer or a null IUnknown;
 * otherwise they build a wrapper bound to ICreateTypeInfo2.IID or to a given IID. Each method
 * turns its arguments into Variant objects and makes one vtable call against ICreateTypeInfo2.IID.
 * Indexes are typed VT_UINT and help context ids VT_UI4. After the call, the setters that take
 * arrays copy the GUID and Variant back into element 0. Each method releases the Variants it
 * built, and invalidate builds none.
 */
package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.ICreateTypeInfo2;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

public class ICreateTypeInfo2JCW
    extends ICreateTypeInfoJCW
    implements ICreateTypeInfo2
{
    /**
     * @param ptr     pointer to COM interface
     * @return        the Java wrapper or null if ptr is 0
     */
    static public ICreateTypeInfo2 getICreateTypeInfo2FromComPtr( long ptr, boolean addRef )
        throws ComJniException
    {
        // A zero pointer gives null and no wrapper; otherwise addRef is forwarded unchanged to the
        // superclass.
        if ( ptr == 0 )
            return null;
        else
            return new ICreateTypeInfo2JCW( ptr, addRef );
    }

    /**
     * @param ptr     pointer to COM interface
     * @return        the Java wrapper or null if ptr is 0
     */
    static public ICreateTypeInfo2 getICreateTypeInfo2FromComPtr( long ptr )
        throws ComJniException
    {
        // Unlike the addRef overload, this overload binds the wrapper to ICreateTypeInfo2.IID
        // through the superclass.
        if ( ptr == 0 )
            return null;
        else
            return new ICreateTypeInfo2JCW( ptr );
    }

    /**
     * @param                 unknown
     * @return                the Java wrapper or null if unknown is null
     * @throws ComJniException
     */
    static public ICreateTypeInfo2 getICreateTypeInfo2FromUnknown( IUnknown unknown )
        throws ComJniException
    {
        // A null unknown gives null; otherwise the superclass binds the wrapper to
        // ICreateTypeInfo2.IID and may throw ComJniException.
        if ( unknown == null )
            return null;
        else
            return new ICreateTypeInfo2JCW( unknown );
    }

    /**
     * @param                 ptr
     * @return                the Java wrapper or null if ptr is 0
     * @throws ComJniException
     */
    static public ICreateTypeInfo2 convertComPtrToICreateTypeInfo2( long ptr, boolean release )
        throws ComJniException
    {
        // Always binds to ICreateTypeInfo2.IID; release is passed on unchanged.
        if ( ptr == 0 )
            return null;
        else
            return new ICreateTypeInfo2JCW( ptr, true, release );
    }


    /**
     * getICreateTypeInfo2FromComPtr hands its addRef flag to this constructor unchanged.
     */
    protected ICreateTypeInfo2JCW( long ptr, boolean addRef )
        throws ComJniException
    {
        super( ptr, addRef );
    }

    /**
     * create wrapper with Guid IID_ICreateTypeInfo2
     * @param ptr
     * @throws ComJniException
     */
    protected ICreateTypeInfo2JCW( long ptr )
        throws ComJniException
    {
        super( ptr, ICreateTypeInfo2.IID );
    }

    /**
     * create wrapper, query correct interface IID
     * @param ptr
     * @param infoIID
     * @throws ComJniException
     */
    protected ICreateTypeInfo2JCW( long ptr, Guid infoIID )
        throws ComJniException
    {
        super( ptr, infoIID );
    }


    protected ICreateTypeInfo2JCW( IUnknown unknown )
        throws ComJniException
    {
        super( unknown, ICreateTypeInfo2.IID );
    }


    /**
     * create wrapper, query correct interface IID
     * @param unknown
     * @param infoIID
     * @throws ComJniException
     */
    protected ICreateTypeInfo2JCW( IUnknown unknown, Guid infoIID )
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
    protected ICreateTypeInfo2JCW( long ptr,
                                   boolean unused,
                                   boolean release )
        throws ComJniException
    {
        // The middle boolean only selects this overload and is never read, so the IID is fixed to
        // ICreateTypeInfo2.IID and only release is forwarded.
        super( ptr, ICreateTypeInfo2.IID,
               release );
    }


    protected ICreateTypeInfo2JCW( long ptr,
                                   Guid iid,
                                   boolean release )
        throws ComJniException
    {
        super( ptr, iid, release );
    }


    public void deleteFuncDesc( int index )
        throws ComJniException
    {
        // The index is typed VT_UINT and built with flag false, since nothing is read back from
        // slot 26.
        Variant cStyleVar = new Variant( index, VarType.VT_UINT , false );
        vtblCallL( 26, // method index
                   cStyleVar,
                   ICreateTypeInfo2.IID );
        cStyleVar.release();
    }

    public void deleteFuncDescByMemId( int memId, int invKind )
        throws ComJniException
    {
        Variant[] params = new Variant[2];
        // memId and invKind use the plain int constructor with no VarType given, unlike the index
        // arguments elsewhere in this class, which are typed VT_UINT.
        params[0] = new Variant( memId, false );
        params[1] = new Variant( invKind, false );
        vtblCallL( 27, // method index
                   params,
                   ICreateTypeInfo2.IID );
        for ( int i = 0; i < params.length; i++ )
            params[i].release();
    }


    public void deleteVarDesc( int index )
        throws ComJniException
    {
        Variant cStyleVar = new Variant( index, VarType.VT_UINT , false );
        vtblCallL( 28, // method index
                   cStyleVar,
                   ICreateTypeInfo2.IID );
        cStyleVar.release();
    }


    public void deleteVarDescByMemId( int memId )
        throws ComJniException
    {
        // memId is built the same way as in deleteFuncDescByMemId, with no explicit VarType, for
        // slot 29.
        Variant cStyleVar = new Variant( memId, false );
        vtblCallL( 29, // method index
                   cStyleVar,
                   ICreateTypeInfo2.IID );
        cStyleVar.release();
    }


    public void deleteImplType( int index )
        throws ComJniException
    {
        // The index is typed VT_UINT for slot 30, as in the other delete methods.
        Variant cStyleVar = new Variant( index, VarType.VT_UINT , false );
        vtblCallL( 30, // method index
                   cStyleVar,
                   ICreateTypeInfo2.IID );
        cStyleVar.release();
    }


    public void setCustData( Guid guid, Variant varVar )
        throws ComJniException
    {
        Variant[] params = new Variant[2];
        // Both Variants are built with flag true, like the in/out arguments of the array-taking
        // setters. Nothing is read back here, though, so the caller's guid and varVar stay as they
        // were.
        params[0] = new Variant( guid, true );
        params[1] = new Variant( varVar, true );
        vtblCallL( 31, // method index
                   params,
                   ICreateTypeInfo2.IID );
        for ( int i = 0; i < params.length; i++ )
            params[i].release();
    }


    public void setFuncCustData( int index, Guid[] guid, Variant[] varVar )
        throws ComJniException
    {
        Variant[] params = new Variant[3];
        params[0] = new Variant( index, VarType.VT_UINT , false );
        // Element 0 of guid and varVar is read before the call, so both arrays must be non-null
        // and hold at least one element. Otherwise a NullPointerException or
        // ArrayIndexOutOfBoundsException is thrown before any COM call.
        params[1] = new Variant( guid[0], true );
        params[2] = new Variant( varVar[0], true );
        vtblCallL( 32, // method index
                   params,
                   ICreateTypeInfo2.IID );
        // After slot 32 returns, element 0 of each array is replaced with what the Variants hold.
        // The caller sees any value written back by the callee.
        guid[0] = params[1].getGuid();
        varVar[0] = params[2].getVariant();
        for ( int i = 0; i < params.length; i++ )
            params[i].release();
    }


    public void setParamCustData( int indexFunc,
                                  int indexParam,
                                  Guid[] guid,
                                  Variant[] varVar )
        throws ComJniException
    {
        Variant[] params = new Variant[4];
        // The function index comes first and the parameter index second, both typed VT_UINT, and
        // they are followed by the GUID and value for slot 33.
        params[0] = new Variant( indexFunc, VarType.VT_UINT , false );
        params[1] = new Variant( indexParam, VarType.VT_UINT , false );
        params[2] = new Variant( guid[0], true );
        params[3] = new Variant( varVar[0], true );
        vtblCallL( 33, // method index
                   params,
                   ICreateTypeInfo2.IID );
        // As in setFuncCustData, element 0 of guid and varVar is overwritten with the values held
        // after the call.
        guid[0] = params[2].getGuid();
        varVar[0] = params[3].getVariant();
        for ( int i = 0; i < params.length; i++ )
            params[i].release();
    }


    public void setVarCustData( int index, Guid[] guid, Variant[] varVar )
        throws ComJniException
    {
        Variant[] params = new Variant[3];
        params[0] = new Variant( index, VarType.VT_UINT , false );
        // The element-0 rules of setFuncCustData apply here too; this method uses slot 34.
        params[1] = new Variant( guid[0], true );
        params[2] = new Variant( varVar[0], true );
        vtblCallL( 34, // method index
                   params,
                   ICreateTypeInfo2.IID );
        guid[0] = params[1].getGuid();
        varVar[0] = params[2].getVariant();
        for ( int i = 0; i < params.length; i++ )
            params[i].release();
    }


    public void setImplTypeCustData( int index, Guid[] guid, Variant[] varVar )
        throws ComJniException
    {
        Variant[] params = new Variant[3];
        // The element-0 rules of setFuncCustData apply here too; this method uses slot 35.
        params[0] = new Variant( index, VarType.VT_UINT , false );
        params[1] = new Variant( guid[0], true );
        params[2] = new Variant( varVar[0], true );
        vtblCallL( 35, // method index
                   params,
                   ICreateTypeInfo2.IID );
        guid[0] = params[1].getGuid();
        varVar[0] = params[2].getVariant();
        for ( int i = 0; i < params.length; i++ )
            params[i].release();
    }


    public void setHelpStringContext( int contextId )
        throws ComJniException
    {
        // A help context id is typed VT_UI4, while indexes in this class use VT_UINT.
        Variant cStyleVar = new Variant( contextId, VarType.VT_UI4 , false );
        vtblCallL( 36, // method index
                   cStyleVar,
                   ICreateTypeInfo2.IID );
        cStyleVar.release();
    }


    public void setFuncHelpStringContext( int index, int contextId )
        throws ComJniException
    {
        Variant[] params = new Variant[2];
        // The index goes first as VT_UINT and the context id second as VT_UI4, for slot 37.
        params[0] = new Variant( index, VarType.VT_UINT , false );
        params[1] = new Variant( contextId, VarType.VT_UI4 , false );
        vtblCall( 37, // method index
                  params,
                  ICreateTypeInfo2.IID );
        for ( int i = 0; i < params.length; i++ )
            params[i].release();
    }


    public void setVarHelpStringContext( int index, int contextId )
        throws ComJniException
    {
        Variant[] params = new Variant[2];
        // The argument order and types match setFuncHelpStringContext, and this method targets
        // slot 38.
        params[0] = new Variant( index, VarType.VT_UINT , false );
        params[1] = new Variant( contextId, VarType.VT_UI4 , false );
        vtblCall( 38, // method index
                  params,
                  ICreateTypeInfo2.IID );
        for ( int i = 0; i < params.length; i++ )
            params[i].release();
    }


    public void invalidate()
        throws ComJniException
    {
        // No argument Variant is built, so only the slot and IID are passed and nothing needs
        // releasing.
        vtblCallL( 39, // method index
                   ICreateTypeInfo2.IID );
    }


    public void setName( String name )
        throws ComJniException
    {
        // The name is built as a Variant with flag false, since slot 40 returns nothing to read
        // back.
        Variant cStyleVar = new Variant( name, false );
        vtblCallL( 40, // method index
                   cStyleVar,
                   ICreateTypeInfo2.IID );
        cStyleVar.release();
    }


}
