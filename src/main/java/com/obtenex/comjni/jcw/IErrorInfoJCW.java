package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IErrorInfo;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

/**
* The IErrorInfo interface JCW implemenation class.
*/
public class IErrorInfoJCW extends IUnknownJCW
   implements IErrorInfo, IUnknown
{
   /** Creates an IErrorInfo wrapper for a COM pointer. */
   static public IErrorInfo getIErrorInfoFromComPtr(
      long ptrComObj, boolean fAddRef
      ) throws ComJniException
   {
      // A zero pointer yields null. fAddRef goes to the two-argument constructor as its boolean.
      if (0L != ptrComObj)
         return new IErrorInfoJCW(ptrComObj, fAddRef );
      else return null;
   }

   /** Creates an IErrorInfo wrapper for a COM pointer. */
   static public IErrorInfo getIErrorInfoFromComPtr(
      long ptrComObj
      ) throws ComJniException
   {
      // Zero yields null. Otherwise the wrapper uses IErrorInfo.IID.
      if (0L != ptrComObj)
         return new IErrorInfoJCW(ptrComObj);
      else return null;
   }

   /** Creates an IErrorInfo wrapper from an IUnknown object.
   * @param other Instance of an COM object from another COM JavaBeans implementation.
   * @return The wrapper, or null if other is null. */
   static public IErrorInfo getIErrorInfoFromUnknown(
      IUnknown other
      ) throws ComJniException
   {
      // A null object yields null with no interface query.
      if (null != other)
         return new IErrorInfoJCW(other);
      else return null;
   }

   /** Returns an IErrorInfo wrapper for the specified COM object.
    * The COM object need not support the associated interface.
    * If JCW creates the wrapper its Release method will be called when the wrapper is released.
    * @param ptrComObj COM pointer of the object to be wrapped.  May be zero.
    * @return A wrapper implementing the interface, or null if ptrComObj is zero.
    * @see IUnknown
    */
   static public IErrorInfo convertComPtrToIErrorInfo(
      long ptrComObj,
      boolean release
      ) throws ComJniException
   {
      if (0 != ptrComObj) {
         // The base gets release. The true given as unused is not forwarded.
         return new IErrorInfoJCW(ptrComObj, true, release);
      } else return null;
   }

   /** Creates a wrapper from a COM reference. */
   protected IErrorInfoJCW(long ptr, boolean addRef)
      throws ComJniException
   {  super(ptr, addRef);  }

   protected IErrorInfoJCW(long ptr) throws ComJniException
   {  super(ptr, IErrorInfo.IID);  }

   /** Creates a COM JavaBeans wrapper for a COM object implementing the specified interface.
   * @param ptr Reference to the COM object.
   * @param iid Interface ID for the specified ptr.
   */
   protected IErrorInfoJCW(long ptr, com.obtenex.util.Guid iid) throws ComJniException
   {  super(ptr, iid);  }

   protected IErrorInfoJCW(IUnknown other) throws ComJniException
   {  super(other, IErrorInfo.IID);  }

   /** Creates a COM JavaBeans wrapper from another COM JavaBeans implementation.
   * @param other Instance of an COM object from another COM JavaBeans implementation.
   * @param iid Interface ID to wrap.
   * @see IUnknown#QueryInterface
   */
   protected IErrorInfoJCW(final IUnknown other, final com.obtenex.util.Guid iid)
      throws ComJniException
   {  super(other, iid);  }

   /** Implements an IErrorInfo wrapper for a COM pointer.
   * The release flag is passed on to the base wrapper.
   */
   protected IErrorInfoJCW(
      long ptrComObj, boolean unused, boolean release
      ) throws ComJniException
   {  super(ptrComObj, IErrorInfo.IID, release);  }

   /**
    * release is forwarded as the base's third argument.
    */
   protected IErrorInfoJCW(long ptr,
     com.obtenex.util.Guid iid, boolean release
     ) throws ComJniException
   {  super(ptr,  iid, release);  }

   /**
    * Slots 3 to 7 run getGUID, getSource, getDescription, getHelpFile, getHelpContext in interface
    * order.
    */
   @Override
   public com.obtenex.util.Guid getGUID(  ) throws ComJniException
   {
      // pGUID
      Variant pGUID = new Variant( (com.obtenex.util.Guid)null, true );

      // The GUID comes back through a by-reference variant that starts null. It must be read
      // before release, and this method has no finally guard.
      vtblCallL( 3, pGUID, IErrorInfo.IID );

      // Changed parameters
      com.obtenex.util.Guid retVal = pGUID.getGuid();

      // Release any required output parameters.
      pGUID.release();

      return retVal;
   }

   @Override
   public String getSource(  ) throws ComJniException
   {
      // pBstrSource
      Variant pBstrSource = new Variant( (String)null, VarType.VT_BSTR, true );

      vtblCallL( 4, pBstrSource, IErrorInfo.IID );

      // The finally block releases the out string even when getString throws.
      String retVal;
      try {
      // Changed parameters
      retVal = pBstrSource.getString();
      }
      finally {
         // Release any required output parameters.
         pBstrSource.release();
      }

      return retVal;
   }

   @Override
   public String getDescription(  ) throws ComJniException
   {
      // pBstrDescription
      Variant pBstrDescription = new Variant( (String)null, VarType.VT_BSTR, true );

      vtblCallL( 5, pBstrDescription, IErrorInfo.IID );

      // Same pattern as getSource: read inside try, release in finally.
      String retVal;
      try {
      // Changed parameters
      retVal = pBstrDescription.getString();
      }
      finally {
         // Release any required output parameters.
         pBstrDescription.release();
      }

      return retVal;
   }

   @Override
   public String getHelpFile(  ) throws ComJniException
   {
      // pBstrHelpFile
      Variant pBstrHelpFile = new Variant( (String)null, VarType.VT_BSTR, true );

      vtblCallL( 6, pBstrHelpFile, IErrorInfo.IID );

      // Read inside try so the out string is released on both paths.
      String retVal;
      try {
      // Changed parameters
      retVal = pBstrHelpFile.getString();
      }
      finally {
         // Release any required output parameters.
         pBstrHelpFile.release();
      }

      return retVal;
   }

   /**
    * The help context uses the same type code 19 as the enumerator counts. The variant is read in
    * try and released in finally.
    */
   @Override
   public int getHelpContext(  ) throws ComJniException
   {
      // pdwHelpContext
      Variant pdwHelpContext = new Variant( 0, VarType.VT_UI4, true );

      vtblCallL( 7, pdwHelpContext, IErrorInfo.IID );

      int retVal;
      try {
      // Changed parameters
      retVal = pdwHelpContext.getInt();
      }
      finally {
         // Release any required output parameters.
         pdwHelpContext.release();
      }

      return retVal;
   }

}  // IErrorInfoJCW class
