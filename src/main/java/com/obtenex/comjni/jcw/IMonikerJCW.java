/*
 * Wraps a native COM IMoniker pointer as a Java IMoniker, extending the IPersistStream wrapper so
 * the persistence methods it inherits stay available. The static factories turn a raw pointer or
 * another IUnknown into a wrapper and return null for a zero pointer or a null object; the
 * protected constructors pass the pointer, an IID and an addRef or release flag up the chain. Each
 * interface method packs its arguments into Variants and calls the vtable slot for that method
 * with IMoniker.IID. It then copies out-values back into the caller's arrays and releases every
 * Variant it made once the call has returned.
 */
package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IBindCtx;
import com.obtenex.comjni.IEnumMoniker;
import com.obtenex.comjni.IMoniker;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.NativeStringsW;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni._FILETIME;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

public class IMonikerJCW  extends IPersistStreamJCW  implements   IMoniker    
{

    /**
     * Wraps a raw pointer without passing any IID and forwards addRef, so the caller decides
     * whether the wrapper takes its own reference. A zero pointer gives null, which is how an
     * empty COM out-slot shows up in the array-returning methods below.
     */
    public static IMoniker getIMonikerFromComPtr( long uPtr,  boolean addRef  ) throws ComJniException
    {
        if (uPtr == 0) 
            return null;
        return new IMonikerJCW( uPtr,  addRef );
    }
 
    /**
     * Differs from the two-argument overload in passing IMoniker.IID instead of an addRef flag to
     * the base class; a zero pointer still gives null.
     */
    public static IMoniker getIMonikerFromComPtr( long uPtr ) throws ComJniException
    {
        if (uPtr == 0) 
            return null;
        return new IMonikerJCW( uPtr );
    }
 
    /**
     * Builds the wrapper from an existing Java IUnknown with IMoniker.IID; a null object gives
     * null rather than an exception.
     */
    public static IMoniker getIMonikerFromUnknown( IUnknown asObj ) throws ComJniException
    {
        if (asObj == null) 
            return null;
        return new IMonikerJCW( asObj );
    }
    
    /**
     * Unlike getIMonikerFromComPtr(long, boolean), this passes IMoniker.IID to the base class
     * together with release.
     */
    public static IMoniker convertComPtrToIMoniker( long uPtr,  boolean release  ) throws ComJniException
    {
        if (uPtr == 0) 
            return null;
        return new IMonikerJCW( uPtr, true, release );
    }    


    protected IMonikerJCW( long uPtr,  boolean addRef  ) throws ComJniException
    {
        super( uPtr, addRef );
    }

    protected IMonikerJCW( long uPtr ) throws ComJniException    
    {
        super( uPtr, IMoniker.IID );
    }
    
    protected IMonikerJCW( long uPtr, Guid iid ) throws ComJniException
    {
        super( uPtr, iid );
    }

    protected IMonikerJCW( IUnknown asObj ) throws ComJniException
    {
        super( asObj, IMoniker.IID );
    }

    protected IMonikerJCW( IUnknown asObj, Guid iid ) throws ComJniException
    {
        super( asObj, iid );
    }

    /**
     * The middle flag only tells this overload apart from (long, boolean); its value is never
     * read, and the IID is always IMoniker.IID.
     */
    protected IMonikerJCW( long uPtr, boolean unused, boolean release  ) throws ComJniException
    {
        super( uPtr, IMoniker.IID, release );
    }
    
    protected IMonikerJCW( long uPtr, Guid iid, boolean release ) throws ComJniException
    {
        super( uPtr, iid, release );
    }
   
         
    /**
     * Slot 8 is the first IMoniker method, after three IUnknown slots, one IPersist slot and four
     * IPersistStream slots (3 + 1 + 4 = 8). riid must have at least one element, because riid[0]
     * is read before the call and overwritten after it.
     */
    public void bindToObject( IBindCtx bc,  IMoniker pmkToLeft,  Guid [] riid,  IUnknown [] ppvResult ) throws ComJniException
    {
        // Inputs go in by value (false), while riid[0] and the result slot go in by reference
        // (true) so the native call can write them. A result array of exactly one element becomes
        // a single by-ref Variant; any other length, including null, goes through wrapCStyleArray.
        Variant [] params = new Variant[] {  
             new Variant(bc,false), 
             new Variant(pmkToLeft,false), 
             new Variant(riid[0],true), 
             ppvResult != null && ppvResult.length == 1 ? new Variant(ppvResult[0],true) : Variant.wrapCStyleArray(ppvResult)            
        };
        vtblCallL( 8, params, IMoniker.IID );        
        // riid[0] is replaced with the GUID read back from the by-ref Variant, so the caller sees
        // whatever value the call left there.
        riid[0] = params[2].getGuid();
        if (ppvResult != null && ppvResult.length == 1) {
            // Wrappers for returned pointers are always built with addRef false.
            ppvResult[0] = IUnknownJCW.getIUnknownFromComPtr( params[3].detachUnknownPtr(), false ); 
        } else if (ppvResult != null && ppvResult.length > 1) {
            // For a longer array, exactly ppvResult.length pointers are read back and wrapped in
            // order. With a length of 3, three values are wrapped, and any zero entry becomes null
            // through the factory's zero check.
            long [] refValues = params[3].getCStyleUnknownArrayValues(ppvResult.length);
            for(int i = 0; i < refValues.length; i++) {
                ppvResult[i] = IUnknownJCW.getIUnknownFromComPtr(refValues[i], false);
            }
        }        
        // The Variants are released only after every result has been read from params[2] and
        // params[3]; moving this loop earlier would read from released Variants.
        for(int i = 0; i < params.length; i++) {
            params[i].release();
        }   
    }        
    
    /**
     * Slot 9 takes the same four arguments in the same layout as bindToObject and returns its
     * result the same way, so keep the two in step when changing the out-parameter handling.
     */
    public void bindToStorage( IBindCtx bc,  IMoniker pmkToLeft,  Guid [] riid,  IUnknown [] ppvResult ) throws ComJniException
    {
        Variant [] params = new Variant[] {  
             new Variant(bc,false), 
             new Variant(pmkToLeft,false), 
             new Variant(riid[0],true), 
             ppvResult != null && ppvResult.length == 1 ? new Variant(ppvResult[0],true) : Variant.wrapCStyleArray(ppvResult)            
        };
        vtblCallL( 9, params, IMoniker.IID );        
        riid[0] = params[2].getGuid();
        if (ppvResult != null && ppvResult.length == 1) {
            ppvResult[0] = IUnknownJCW.getIUnknownFromComPtr( params[3].detachUnknownPtr(), false ); 
        } else if (ppvResult != null && ppvResult.length > 1) {
            long [] refValues = params[3].getCStyleUnknownArrayValues(ppvResult.length);
            for(int i = 0; i < refValues.length; i++) {
                ppvResult[i] = IUnknownJCW.getIUnknownFromComPtr(refValues[i], false);
            }
        }        
        for(int i = 0; i < params.length; i++) {
            params[i].release();
        }           
    }
    
    /**
     * Slot 10 has two out-parameters. Each array is handled on its own with the one-element or
     * C-style rule, and the returned pointers are wrapped as IMoniker instead of IUnknown.
     */
    public void reduce( IBindCtx pbc, int dwReduceHowFar,  IMoniker [] ppmkToLeft,  IMoniker [] ppmkReduced ) throws ComJniException
    {
        // dwReduceHowFar is sent as an unsigned 32-bit value, so a negative Java int reaches
        // native code as its two's-complement bit pattern; for example, -1 arrives as 0xFFFFFFFF.
        Variant [] params = new Variant[] {   
            new Variant(pbc,false), new Variant(dwReduceHowFar, VarType.VT_UI4, false), 
            ppmkToLeft != null && ppmkToLeft.length == 1 ? new Variant(ppmkToLeft[0],true) : Variant.wrapCStyleArray(ppmkToLeft),
            ppmkReduced != null && ppmkReduced.length == 1 ? new Variant(ppmkReduced[0],true) : Variant.wrapCStyleArray(ppmkReduced)         
        };
    
        vtblCallL( 10, params, IMoniker.IID );
        if (ppmkToLeft != null && ppmkToLeft.length == 1) {
            ppmkToLeft[0] = IMonikerJCW.getIMonikerFromComPtr( params[2].detachUnknownPtr(), false ); 
        } else if (ppmkToLeft != null && ppmkToLeft.length > 1) {
            long [] refValues = params[2].getCStyleUnknownArrayValues(ppmkToLeft.length);
            for(int i = 0; i < refValues.length; i++) {
                ppmkToLeft[i] = IMonikerJCW.getIMonikerFromComPtr(refValues[i], false);
            }
        }
        if (ppmkReduced != null && ppmkReduced.length == 1) {
            ppmkReduced[0] = IMonikerJCW.getIMonikerFromComPtr( params[3].detachUnknownPtr(), false ); 
        } else if (ppmkReduced != null && ppmkReduced.length > 1) {
            long [] refValues = params[3].getCStyleUnknownArrayValues(ppmkReduced.length);
            for(int i = 0; i < refValues.length; i++) {
                ppmkReduced[i] = IMonikerJCW.getIMonikerFromComPtr(refValues[i], false);
            }
        }

        for(int i = 0; i < params.length; i++) {
            params[i].release();
        }
    }
    
    /**
     * Slot 11. fOnlyIfNotGeneric is passed by value as a signed 32-bit flag, and the composite
     * comes back through ppmkComposite with addRef false.
     */
    public void composeWith( IMoniker pmkRight, int fOnlyIfNotGeneric,  IMoniker [] ppmkComposite ) throws ComJniException
    {
        Variant [] params = new Variant[] {  
            new Variant(pmkRight,false), new Variant(fOnlyIfNotGeneric,VarType.VT_I4,false), 
            ppmkComposite != null && ppmkComposite.length == 1 ? new Variant(ppmkComposite[0],true) : Variant.wrapCStyleArray(ppmkComposite)                  
        };
    
        vtblCallL( 11, params, IMoniker.IID );  
        if (ppmkComposite != null && ppmkComposite.length == 1) {
            ppmkComposite[0] = IMonikerJCW.getIMonikerFromComPtr( params[2].detachUnknownPtr(), false ); 
        } else if (ppmkComposite != null && ppmkComposite.length > 1) {
            long [] refValues = params[2].getCStyleUnknownArrayValues(ppmkComposite.length);
            for(int i = 0; i < refValues.length; i++) {
                ppmkComposite[i] = IMonikerJCW.getIMonikerFromComPtr(refValues[i], false);
            }
        }        
        for(int i = 0; i < params.length; i++) {
            params[i].release();
        }    
    }
    
    /**
     * Slot 12. The results are wrapped as IEnumMoniker through IEnumMonikerJCW, again with addRef
     * false, using the same one-element or C-style split.
     */
    public void enums(  int fForward, IEnumMoniker [] ppenumMoniker ) throws ComJniException
    { 
        Variant [] params = new Variant [] { new Variant(fForward,VarType.VT_I4,false),
            ppenumMoniker != null && ppenumMoniker.length == 1 ? new Variant(ppenumMoniker[0],true) : Variant.wrapCStyleArray(ppenumMoniker) };        
        vtblCallL( 12, params, IMoniker.IID );
        if (ppenumMoniker != null && ppenumMoniker.length == 1) {
            ppenumMoniker[0] = IEnumMonikerJCW.getIEnumMonikerFromComPtr( params[1].detachUnknownPtr(), false );
        } else if (ppenumMoniker != null && ppenumMoniker.length > 1) {
            long [] refValues = params[1].getCStyleUnknownArrayValues(ppenumMoniker.length);
            for(int i = 0; i < refValues.length; i++) {
                ppenumMoniker[i] = IEnumMonikerJCW.getIEnumMonikerFromComPtr(refValues[i], false);
            }
        }        
        for(int i = 0; i < params.length; i++) {
            params[i].release();
        }          
    }

    /**
     * Slot 13 takes one by-value argument and has no out-value; its single Variant is released as
     * soon as the call returns.
     */
    public void isEqual(IMoniker pmkOtherMoniker) throws ComJniException
    {        
        Variant param = new Variant(pmkOtherMoniker,false);
        vtblCallL( 13, param, IMoniker.IID);
        param.release();        
    }

    /**
     * Slot 14. A one-element array is passed by reference as VT_UI4 and read back with getInt, so
     * a hash above 2147483647 appears negative in Java. Any other length goes through a C-style
     * VT_UI4 array whose values getCStyleArrayValues copies back into pdwHash.
     */
    public void hash( int [] pdwHash ) throws ComJniException
    {
        Variant param = pdwHash != null && pdwHash.length == 1 ? new Variant(pdwHash[0],VarType.VT_UI4,true) : Variant.wrapCStyleArray(pdwHash,VarType.VT_UI4);         
        vtblCallL(14, param, IMoniker.IID);
        if (pdwHash != null && pdwHash.length == 1) {
            pdwHash[0] = param.getInt();
        } else {
            param.getCStyleArrayValues(pdwHash);
        }       
        param.release();    
    }

    /**
     * Slot 15 takes three by-value arguments and passes nothing back through them.
     */
    public void isRunning( IBindCtx pbc,  IMoniker pmkToLeft,  IMoniker pmkNewlyRunning ) throws ComJniException
    {
        Variant [] params = new Variant [] {
            new Variant(pbc,false), new Variant(pmkToLeft,false), new Variant(pmkNewlyRunning,false)
        };
        vtblCallL(15, params, IMoniker.IID);
        for(int i = 0; i < params.length; i++) {
            params[i].release();
        }    
    }

    /**
     * Slot 16. pItemTime's buffer goes in as a by-reference pointer, so the caller reads the time
     * from that same _FILETIME object after the call.
     */
    public void getTimeOfLastChange( IBindCtx pbc,  IMoniker pmkToLeft, _FILETIME pItemTime ) throws ComJniException
    {
        // a missing FILETIME is passed as a null pointer
        Variant [] params = new Variant [] {
            new Variant(pbc,false), new Variant(pmkToLeft,false),  Variant.createByRefWrapper(pItemTime==null?0:pItemTime.getBuffer())
        };
        vtblCallL(16, params, IMoniker.IID);
        for(int i = 0; i < params.length; i++) {
            params[i].release();
        }    
    }

    /**
     * Slot 17 has only one out-parameter, so it uses a single Variant instead of an array; the
     * result array follows the same one-element or C-style rule as the other moniker outputs.
     */
    public void inverse( IMoniker [] ppmk ) throws ComJniException
    {
        Variant param = ppmk != null && ppmk.length == 1 ? new Variant(ppmk[0],true) : Variant.wrapCStyleArray(ppmk);  
        vtblCallL( 17, param, IMoniker.IID );
        if (ppmk != null && ppmk.length == 1) {
            ppmk[0] = IMonikerJCW.getIMonikerFromComPtr( param.detachUnknownPtr(), false );
        } else if (ppmk != null && ppmk.length > 1) {
            long [] refValues = param.getCStyleUnknownArrayValues(ppmk.length);
            for(int i = 0; i < refValues.length; i++) {
                ppmk[i] = IMonikerJCW.getIMonikerFromComPtr(refValues[i], false);
            }
        }             
        param.release();     
    }

    /**
     * Slot 18. The shared prefix comes back through ppmkPrefix, with each returned pointer wrapped
     * with addRef false.
     */
    public void commonPrefixWith( IMoniker pmkOther, IMoniker [] ppmkPrefix ) throws ComJniException
    {
        Variant [] params = new Variant [] {
            new Variant(pmkOther,false), 
            ppmkPrefix != null && ppmkPrefix.length == 1 ? new Variant(ppmkPrefix[0],true) : Variant.wrapCStyleArray(ppmkPrefix)  
        };
        
        vtblCallL(18, params, IMoniker.IID);
        if (ppmkPrefix != null && ppmkPrefix.length == 1) {
            ppmkPrefix[0] = IMonikerJCW.getIMonikerFromComPtr( params[1].detachUnknownPtr(), false );
        } else if (ppmkPrefix != null && ppmkPrefix.length > 1) {
            long [] refValues = params[1].getCStyleUnknownArrayValues(ppmkPrefix.length);
            for(int i = 0; i < refValues.length; i++) {
                ppmkPrefix[i] = IMonikerJCW.getIMonikerFromComPtr(refValues[i], false);
            }
        }           
        for(int i = 0; i < params.length; i++) {
            params[i].release();
        }    
    }

    /**
     * Slot 19. The relative-path moniker comes back through ppmkRelPath under the same one-element
     * or C-style rule.
     */
    public void relativePathTo( IMoniker pmkOther, IMoniker [] ppmkRelPath ) throws ComJniException
    {
        Variant [] params = new Variant [] {
            new Variant(pmkOther,false), 
            ppmkRelPath != null && ppmkRelPath.length == 1 ? new Variant(ppmkRelPath[0],true) : Variant.wrapCStyleArray(ppmkRelPath)   
        };
        vtblCall( 19, params, IMoniker.IID );
        if (ppmkRelPath != null && ppmkRelPath.length == 1) {
            ppmkRelPath[0] = IMonikerJCW.getIMonikerFromComPtr( params[1].detachUnknownPtr(), false );
        } else if (ppmkRelPath != null && ppmkRelPath.length > 1) {
            long [] refValues = params[1].getCStyleUnknownArrayValues(ppmkRelPath.length);
            for(int i = 0; i < refValues.length; i++) {
                ppmkRelPath[i] = IMonikerJCW.getIMonikerFromComPtr(refValues[i], false);
            }
        }           
        for(int i = 0; i < params.length; i++) {
            params[i].release();
        }    
    }

    /**
     * Slot 20. The display name comes back through the NativeStringsW holder, which is passed as
     * its own Variant, so nothing is copied out here after the call.
     */
    public void getDisplayName( IBindCtx pbc,  IMoniker  pmkToLeft, NativeStringsW ppszDisplayName ) throws ComJniException
    {
        Variant [] params = new Variant [] {
            new Variant(pbc,false), new Variant(pmkToLeft,false), new Variant( ppszDisplayName)
        };
        vtblCallL(20, params, IMoniker.IID);
        for(int i = 0; i < params.length; i++) {
            params[i].release();
        }       
    }

    /**
     * Slot 21 has two out-parameters of different kinds: pchEaten is a count read back as an int,
     * and ppmkOut is a moniker wrapped with addRef false.
     */
    public void parseDisplayName(   IBindCtx pbc, IMoniker   pmkToLeft, String pszDisplayName, int [] pchEaten,  IMoniker [] ppmkOut )
            throws ComJniException
    {
        // pszDisplayName goes in by value as VT_LPWSTR, and pchEaten follows the same VT_UI4
        // by-ref or C-style rule as hash.
        Variant [] params = new Variant [] {
            new Variant(pbc,false), new Variant(pmkToLeft,false), new Variant(pszDisplayName,VarType.VT_LPWSTR,false),
            pchEaten != null && pchEaten.length == 1 ? new Variant(pchEaten[0],VarType.VT_UI4,true) : Variant.wrapCStyleArray(pchEaten,VarType.VT_UI4),
            ppmkOut != null && ppmkOut.length == 1 ? new Variant(ppmkOut[0],true) : Variant.wrapCStyleArray(ppmkOut)
        };  
        vtblCall(21, params, IMoniker.IID);
        if (pchEaten != null && pchEaten.length == 1) {
            pchEaten[0] = params[3].getInt();
        } else {
            params[3].getCStyleArrayValues(pchEaten);
        }         
        if (ppmkOut != null && ppmkOut.length == 1) {
            ppmkOut[0] = IMonikerJCW.getIMonikerFromComPtr( params[4].detachUnknownPtr(), false ); 
        } else if (ppmkOut != null && ppmkOut.length > 1) {
            long [] refValues = params[4].getCStyleUnknownArrayValues(ppmkOut.length);
            for(int i = 0; i < refValues.length; i++) {
                ppmkOut[i] = IMonikerJCW.getIMonikerFromComPtr(refValues[i], false);
            }
        }            
        for(int i = 0; i < params.length; i++) {
            params[i].release();
        }      
    }

    /**
     * Slot 22, the last one this class calls. The system moniker type comes back as VT_UI4 through
     * the same one-element or C-style rule as hash.
     */
    public void isSystemMoniker( int [] pdwMksys ) throws ComJniException
    {
        Variant param = pdwMksys != null && pdwMksys.length == 1 ? new Variant(pdwMksys[0],VarType.VT_UI4,true) : Variant.wrapCStyleArray(pdwMksys,VarType.VT_UI4);        
        vtblCallL(22, param, IMoniker.IID);
        if (pdwMksys != null && pdwMksys.length == 1) {
            pdwMksys[0] = param.getInt();
        } else {
            param.getCStyleArrayValues(pdwMksys);
        }         
        param.release();  
    }

}
