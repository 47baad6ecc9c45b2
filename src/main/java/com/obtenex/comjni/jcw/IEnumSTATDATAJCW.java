package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IEnumSTATDATA;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.STATDATA;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

/**
* The IEnumSTATDATA interface JCW implemenation class.
*/
public class IEnumSTATDATAJCW extends IUnknownJCW
   implements IEnumSTATDATA, IUnknown
{
   /** Creates an IEnumSTATDATA wrapper for a COM pointer. */
   static public IEnumSTATDATA getIEnumSTATDATAFromComPtr(
      long ptrComObj, boolean fAddRef
      ) throws ComJniException
   {
      // A zero pointer yields null and no wrapper is built. fAddRef is handed unchanged to the
      // two-argument constructor, which passes it to the base as its boolean.
      if (0L != ptrComObj)
         return new IEnumSTATDATAJCW(ptrComObj, fAddRef );
      else return null;
   }

   /** Creates an IEnumSTATDATA wrapper for a COM pointer. */
   static public IEnumSTATDATA getIEnumSTATDATAFromComPtr(
      long ptrComObj
      ) throws ComJniException
   {
      // Zero yields null. Otherwise the base wrapper is built against IEnumSTATDATA.IID.
      if (0L != ptrComObj)
         return new IEnumSTATDATAJCW(ptrComObj);
      else return null;
   }

   /** Creates an IEnumSTATDATA wrapper from an IUnknown object.
   * @param other Instance of an COM object from another COM JavaBeans implementation.
   * @return The wrapper, or null if other is null. */
   static public IEnumSTATDATA getIEnumSTATDATAFromUnknown(
      IUnknown other
      ) throws ComJniException
   {
      // A null object yields null, so no interface query is made on it.
      if (null != other)
         return new IEnumSTATDATAJCW(other);
      else return null;
   }

   /** Returns an IEnumSTATDATA wrapper for the specified COM object.
    * The COM object need not support the associated interface.
    * If JCW creates the wrapper its Release method will be called when the wrapper is released.
    * @param ptrComObj COM pointer of the object to be wrapped.  May be zero.
    * @return A wrapper implementing the interface, or null if ptrComObj is zero.
    * @see IUnknown
    */
   static public IEnumSTATDATA convertComPtrToIEnumSTATDATA(
      long ptrComObj,
      boolean release
      ) throws ComJniException
   {
      if (0 != ptrComObj) {
         // Only release reaches the base constructor. The constant true lands in unused,
         // which that constructor does not forward.
         return new IEnumSTATDATAJCW(ptrComObj, true, release);
      } else return null;
   }

   /** Creates a wrapper from a COM reference. */
   protected IEnumSTATDATAJCW(long ptr, boolean addRef)
      throws ComJniException
   {  super(ptr, addRef);  }

   protected IEnumSTATDATAJCW(long ptr) throws ComJniException
   {  super(ptr, IEnumSTATDATA.IID);  }

   /** Creates a COM JavaBeans wrapper for a COM object implementing the specified interface.
   * @param ptr Reference to the COM object.
   * @param iid Interface ID for the specified ptr.
   */
   protected IEnumSTATDATAJCW(long ptr, com.obtenex.util.Guid iid) throws ComJniException
   {  super(ptr, iid);  }

   protected IEnumSTATDATAJCW(IUnknown other) throws ComJniException
   {  super(other, IEnumSTATDATA.IID);  }

   /** Creates a COM JavaBeans wrapper from another COM JavaBeans implementation.
   * @param other Instance of an COM object from another COM JavaBeans implementation.
   * @param iid Interface ID to wrap.
   * @see IUnknown#QueryInterface
   */
   protected IEnumSTATDATAJCW(final IUnknown other, final com.obtenex.util.Guid iid)
      throws ComJniException
   {  super(other, iid);  }

   /** Implements an IEnumSTATDATA wrapper for a COM pointer.
   * The release flag is passed on to the base wrapper.
   */
   protected IEnumSTATDATAJCW(
      long ptrComObj, boolean unused, boolean release
      ) throws ComJniException
   {  super(ptrComObj, IEnumSTATDATA.IID, release);  }

   /**
    * Here the third argument, release, goes to the base as-is.
    */
   protected IEnumSTATDATAJCW(long ptr,
     com.obtenex.util.Guid iid, boolean release
     ) throws ComJniException
   {  super(ptr,  iid, release);  }

   @Override
   public void next(
      int celt,
      final STATDATA rgelt,
      int[] pceltFetched
      ) throws ComJniException
   {
      // rgelt is passed as the STATDATA's own buffer, or pointer zero when null, so results land
      // in that buffer and nothing is copied back. The count goes by reference as one value only
      // when the array has exactly one element. Null or any other length is wrapped as a C-style
      // array.
      Variant [] args = new Variant[] {
         // celt
         new Variant( celt, VarType.VT_UI4, false ),

         // rgelt
         Variant.createByRefWrapper(
            (null == rgelt) ? 0L : rgelt.getBuffer()),


         // pceltFetched
         ((null == pceltFetched) || (1 != pceltFetched.length)) ?
            Variant.wrapCStyleArray(pceltFetched, VarType.VT_UI4) :
               new Variant(
                  pceltFetched[0], VarType.VT_UI4, true )
      };

      // Slots 3 to 6 follow the interface's method order: next, skip, reset, clone_. Renumbering
      // calls a different method.
      vtblCallL( 3, args, IEnumSTATDATA.IID );

      // Changed parameters
      if ((null == pceltFetched) || (1 != pceltFetched.length))
         args[2].getCStyleArrayValues(pceltFetched);
      else pceltFetched[0] = args[2].getInt();

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();
   }

   @Override
   public void skip(
      int celt
      ) throws ComJniException
   {
      Variant celtVariant = new Variant( celt, VarType.VT_UI4, false );

      vtblCallL( 4, celtVariant, IEnumSTATDATA.IID );

      // Release any required output parameters.
      celtVariant.release();
   }

   @Override
   public void reset(  ) throws ComJniException
   {
      vtblCallL( 5, IEnumSTATDATA.IID );
   }

   @Override
   public void clone_(
      IEnumSTATDATA[] ppenum
      ) throws ComJniException
   {
      // A one-element array goes by reference as a single interface. Null or any other length is
      // wrapped as a C-style array.
      Variant ppenumVariant =
         (null == ppenum) || (1 != ppenum.length) ?
            Variant.wrapCStyleArray((IUnknown[]) ppenum) :
               new Variant( ppenum[0], true );

      vtblCallL( 6, ppenumVariant, IEnumSTATDATA.IID );

      // Changed parameters
      if ((null == ppenum) || (1 != ppenum.length)) {
         // With a null array there is nowhere to store results, and ppenumVariant is only released.
         if (null != ppenum) {
            // Exactly ppenum.length pointers are read back. Each is wrapped with fAddRef false,
            // and a zero entry becomes null.
            long [] ppenumTmp = ppenumVariant.getCStyleUnknownArrayValues(ppenum.length);
            for (int ii = 0; ii < ppenumTmp.length; ++ii)
               ppenum[ii] = getIEnumSTATDATAFromComPtr(ppenumTmp[ii], false);
         } // if param is not null.
      } // if array not just size 1
      else ppenum[0] = getIEnumSTATDATAFromComPtr(ppenumVariant.detachUnknownPtr(), false);

      // Release any required output parameters.
      ppenumVariant.release();
   }

}  // IEnumSTATDATAJCW class
