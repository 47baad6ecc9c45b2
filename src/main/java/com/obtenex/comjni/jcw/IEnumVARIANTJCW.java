package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IEnumVARIANT;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.NativeMemory;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

/**
* The IEnumVARIANT interface JCW implemenation class.
*/
public class IEnumVARIANTJCW extends IUnknownJCW
   implements IEnumVARIANT, IUnknown
{
   /** Creates an IEnumVARIANT wrapper for a COM pointer. */
   static public IEnumVARIANT getIEnumVARIANTFromComPtr(
      long ptrComObj, boolean fAddRef
      ) throws ComJniException
   {
      // A zero pointer gives null. fAddRef is passed to the two-argument constructor as its
      // boolean.
      if (0L != ptrComObj)
         return new IEnumVARIANTJCW(ptrComObj, fAddRef );
      else return null;
   }

   /** Creates an IEnumVARIANT wrapper for a COM pointer. */
   static public IEnumVARIANT getIEnumVARIANTFromComPtr(
      long ptrComObj
      ) throws ComJniException
   {
      // Zero gives null. Otherwise the wrapper uses IEnumVARIANT.IID.
      if (0L != ptrComObj)
         return new IEnumVARIANTJCW(ptrComObj);
      else return null;
   }

   /** Creates an IEnumVARIANT wrapper from an IUnknown object.
   * @param other Instance of an COM object from another COM JavaBeans implementation.
   * @return The wrapper, or null if other is null. */
   static public IEnumVARIANT getIEnumVARIANTFromUnknown(
      IUnknown other
      ) throws ComJniException
   {
      // A null object gives null without any interface query.
      if (null != other)
         return new IEnumVARIANTJCW(other);
      else return null;
   }

   /** Returns an IEnumVARIANT wrapper for the specified COM object.
    * The COM object need not support the associated interface.
    * If JCW creates the wrapper its Release method will be called when the wrapper is released.
    * @param ptrComObj COM pointer of the object to be wrapped.  May be zero.
    * @return A wrapper implementing the interface, or null if ptrComObj is zero.
    * @see IUnknown
    */
   static public IEnumVARIANT convertComPtrToIEnumVARIANT(
      long ptrComObj,
      boolean release
      ) throws ComJniException
   {
      if (0 != ptrComObj) {
         // Only release reaches the base. The true given as unused is dropped by that
         // constructor.
         return new IEnumVARIANTJCW(ptrComObj, true, release);
      } else return null;
   }

   /** Creates a wrapper from a COM reference. */
   protected IEnumVARIANTJCW(long ptr, boolean addRef)
      throws ComJniException
   {  super(ptr, addRef);  }

   protected IEnumVARIANTJCW(long ptr) throws ComJniException
   {  super(ptr, IEnumVARIANT.IID);  }

   /** Creates a COM JavaBeans wrapper for a COM object implementing the specified interface.
   * @param ptr Reference to the COM object.
   * @param iid Interface ID for the specified ptr.
   */
   protected IEnumVARIANTJCW(long ptr, com.obtenex.util.Guid iid) throws ComJniException
   {  super(ptr, iid);  }

   protected IEnumVARIANTJCW(IUnknown other) throws ComJniException
   {  super(other, IEnumVARIANT.IID);  }

   /** Creates a COM JavaBeans wrapper from another COM JavaBeans implementation.
   * @param other Instance of an COM object from another COM JavaBeans implementation.
   * @param iid Interface ID to wrap.
   * @see IUnknown#QueryInterface
   */
   protected IEnumVARIANTJCW(final IUnknown other, final com.obtenex.util.Guid iid)
      throws ComJniException
   {  super(other, iid);  }

   /** Implements an IEnumVARIANT wrapper for a COM pointer.
   * The release flag is passed on to the base wrapper.
   */
   protected IEnumVARIANTJCW(
      long ptrComObj, boolean unused, boolean release
      ) throws ComJniException
   {  super(ptrComObj, IEnumVARIANT.IID, release);  }

   /**
    * release is forwarded as the base's third argument here.
    */
   protected IEnumVARIANTJCW(long ptr,
     com.obtenex.util.Guid iid, boolean release
     ) throws ComJniException
   {  super(ptr,  iid, release);  }

   @Override
   public void next(
      int celt,
      Variant[] rgelt,
      int[] pceltFetched
      ) throws ComJniException
   {
      // For one element rgelt[0] is sent by reference; for more, a block of celt VARIANTs is sent
      // and copied into rgelt after the call. A null rgelt sends a null native block with type
      // code 12 instead. The fetched count is a single by-reference value for a one-element
      // array, otherwise a C-style array.
      NativeMemory block = (null != rgelt && celt > 1) ?
         new NativeMemory(new byte[celt * Variant.sizeof()]) : null;
      Variant [] args = new Variant[] {
         // celt
         new Variant( celt, VarType.VT_UI4, false ),

         // rgelt
         (null == rgelt || null != block) ?
            new Variant(
               block, VarType.VT_VARIANT) :
               new Variant(
                  rgelt[0], true ),


         // pceltFetched
         ((null == pceltFetched) || (1 != pceltFetched.length)) ?
            Variant.wrapCStyleArray(pceltFetched, VarType.VT_UI4) :
               new Variant(
                  pceltFetched[0], VarType.VT_UI4, true )
      };

      // Slots 3 to 6 are next, skip, reset and clone_ in interface order.
      vtblCallL( 3, args, IEnumVARIANT.IID );

      // Changed parameters
      if (null != block)
         for (int ii = 0; ii < celt && ii < rgelt.length; ++ii)
         {
            Variant element = Variant.attach(block.getBuffer() + ii * Variant.sizeof());
            rgelt[ii] = element.copy();
            element.clear();
         }
      else if (null != rgelt)
         rgelt[0] = args[1].getVariant();

      // Changed parameters
      if ((null == pceltFetched) || (1 != pceltFetched.length))
         args[2].getCStyleArrayValues(pceltFetched);
      else pceltFetched[0] = args[2].getInt();

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();
      if (null != block)
         block.coTaskMemFree();
   }

   @Override
   public void skip(
      int celt
      ) throws ComJniException
   {
      // skip and reset build an args array only to share the call-and-release pattern. reset's
      // array is empty, so its loop does nothing.
      Variant[] args = new Variant[] {
         // celt
         new Variant( celt, VarType.VT_UI4, false )
      };

      vtblCallL( 4, args, IEnumVARIANT.IID );

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();
   }

   @Override
   public void reset(  ) throws ComJniException
   {
      Variant[] args = new Variant[] {
      };

      vtblCallL( 5, args, IEnumVARIANT.IID );

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();
   }

   @Override
   public void clone_(
      IEnumVARIANT[] ppenum
      ) throws ComJniException
   {
      // A null array throws NullPointerException and an empty one throws IllegalArgumentException.
      // Only element 0 is used.
      if (null == ppenum )
         throw new NullPointerException();

      if (1 > ppenum.length)
         throw new IllegalArgumentException();

      Variant[] args = new Variant[] {
         // ppenum
         new Variant( ppenum[0], true )
      };

      // The returned pointer replaces ppenum[0]. Zero becomes null, and it is read before the
      // variant is released.
      vtblCallL( 6, args, IEnumVARIANT.IID );

      // Changed parameters
      ppenum[0] = getIEnumVARIANTFromComPtr(args[0].getUnknownPtr());

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();
   }

}  // IEnumVARIANTJCW class
