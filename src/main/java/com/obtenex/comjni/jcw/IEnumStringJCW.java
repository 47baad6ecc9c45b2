package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IEnumString;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.NativeStringsW;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

/**
* The IEnumString interface JCW implemenation class.
*/
public class IEnumStringJCW extends IUnknownJCW
   implements IEnumString, IUnknown
{
   /** Creates an IEnumString wrapper for a COM pointer. */
   static public IEnumString getIEnumStringFromComPtr(
      long ptrComObj, boolean fAddRef
      ) throws ComJniException
   {
      // A zero pointer yields null. fAddRef is handed unchanged to the two-argument constructor as
      // its boolean.
      if (0L != ptrComObj)
         return new IEnumStringJCW(ptrComObj, fAddRef );
      else return null;
   }

   /** Creates an IEnumString wrapper for a COM pointer. */
   static public IEnumString getIEnumStringFromComPtr(
      long ptrComObj
      ) throws ComJniException
   {
      // Zero yields null. Otherwise the wrapper is built against IEnumString.IID.
      if (0L != ptrComObj)
         return new IEnumStringJCW(ptrComObj);
      else return null;
   }

   /** Creates an IEnumString wrapper from an IUnknown object.
   * @param other Instance of an COM object from another COM JavaBeans implementation.
   * @return The wrapper, or null if other is null. */
   static public IEnumString getIEnumStringFromUnknown(
      IUnknown other
      ) throws ComJniException
   {
      // A null object yields null and no query is made.
      if (null != other)
         return new IEnumStringJCW(other);
      else return null;
   }

   /** Returns an IEnumString wrapper for the specified COM object.
    * The COM object need not support the associated interface.
    * If JCW creates the wrapper its Release method will be called when the wrapper is released.
    * @param ptrComObj COM pointer of the object to be wrapped.  May be zero.
    * @return A wrapper implementing the interface, or null if ptrComObj is zero.
    * @see IUnknown
    */
   static public IEnumString convertComPtrToIEnumString(
      long ptrComObj,
      boolean release
      ) throws ComJniException
   {
      if (0 != ptrComObj) {
         // The base receives release. The true passed as unused is not forwarded by that
         // constructor.
         return new IEnumStringJCW(ptrComObj, true, release);
      } else return null;
   }

   /** Creates a wrapper from a COM reference. */
   protected IEnumStringJCW(long ptr, boolean addRef)
      throws ComJniException
   {  super(ptr, addRef);  }

   protected IEnumStringJCW(long ptr) throws ComJniException
   {  super(ptr, IEnumString.IID);  }

   /** Creates a COM JavaBeans wrapper for a COM object implementing the specified interface.
   * @param ptr Reference to the COM object.
   * @param iid Interface ID for the specified ptr.
   */
   protected IEnumStringJCW(long ptr, com.obtenex.util.Guid iid) throws ComJniException
   {  super(ptr, iid);  }

   protected IEnumStringJCW(IUnknown other) throws ComJniException
   {  super(other, IEnumString.IID);  }

   /** Creates a COM JavaBeans wrapper from another COM JavaBeans implementation.
   * @param other Instance of an COM object from another COM JavaBeans implementation.
   * @param iid Interface ID to wrap.
   * @see IUnknown#QueryInterface
   */
   protected IEnumStringJCW(final IUnknown other, final com.obtenex.util.Guid iid)
      throws ComJniException
   {  super(other, iid);  }

   /** Implements an IEnumString wrapper for a COM pointer.
   * The release flag is passed on to the base wrapper.
   */
   protected IEnumStringJCW(
      long ptrComObj, boolean unused, boolean release
      ) throws ComJniException
   {  super(ptrComObj, IEnumString.IID, release);  }

   /**
    * This overload forwards release as the base's third argument.
    */
   protected IEnumStringJCW(long ptr,
     com.obtenex.util.Guid iid, boolean release
     ) throws ComJniException
   {  super(ptr,  iid, release);  }

   @Override
   public void next(
      int celt,
      final NativeStringsW rgelt,
      int[] pceltFetched
      ) throws ComJniException
   {
      // rgelt is wrapped directly, with no copy back after the call. A fetched-count array of
      // exactly one element is sent by reference as a single value. Null or any other length goes
      // as a C-style array, and the same test after the call selects the matching read-back.
      Variant [] args = new Variant[] {
         // celt
         new Variant( celt, VarType.VT_UI4, false ),

         // rgelt
         new Variant(rgelt),


         // pceltFetched
         ((null == pceltFetched) || (1 != pceltFetched.length)) ?
            Variant.wrapCStyleArray(pceltFetched, VarType.VT_UI4) :
               new Variant(
                  pceltFetched[0], VarType.VT_UI4, true )
      };

      // Slots 3 to 6 are next, skip, reset and clone_ in interface order.
      vtblCallL( 3, args, IEnumString.IID );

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

      vtblCallL( 4, celtVariant, IEnumString.IID );

      // Release any required output parameters.
      celtVariant.release();
   }

   @Override
   public void reset(  ) throws ComJniException
   {
      vtblCallL( 5, IEnumString.IID );
   }

   @Override
   public void clone_(
      IEnumString[] ppenum
      ) throws ComJniException
   {
      // A single-element array goes by reference. Null or other lengths are wrapped as a C-style
      // array.
      Variant ppenumVariant =
         (null == ppenum) || (1 != ppenum.length) ?
            Variant.wrapCStyleArray((IUnknown[]) ppenum) :
               new Variant( ppenum[0], true );

      vtblCallL( 6, ppenumVariant, IEnumString.IID );

      // Changed parameters
      if ((null == ppenum) || (1 != ppenum.length)) {
         // For a null array nothing is stored and the variant is only released.
         if (null != ppenum) {
            // One pointer is read per array slot and wrapped with fAddRef false. Zero entries
            // become null.
            long [] ppenumTmp = ppenumVariant.getCStyleUnknownArrayValues(ppenum.length);
            for (int ii = 0; ii < ppenumTmp.length; ++ii)
               ppenum[ii] = getIEnumStringFromComPtr(ppenumTmp[ii], false);
         } // if param is not null.
      } // if array not just size 1
      else ppenum[0] = getIEnumStringFromComPtr(ppenumVariant.detachUnknownPtr(), false);

      // Release any required output parameters.
      ppenumVariant.release();
   }

}  // IEnumStringJCW class
