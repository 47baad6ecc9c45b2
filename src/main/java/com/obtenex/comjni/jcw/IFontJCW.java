package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IFont;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

/**
* The IFont interface JCW implemenation class.
*/
public class IFontJCW extends IUnknownJCW
   implements IFont
{
   /** Creates an IFont wrapper for a COM pointer. */
   static public IFont getIFontFromComPtr(
      long ptrComObj, boolean fAddRef
      ) throws ComJniException
   {
      // A zero pointer yields null. fAddRef goes to the two-argument constructor as its boolean.
      if (0L != ptrComObj)
         return new IFontJCW(ptrComObj, fAddRef );
      else return null;
   }

   /** Creates an IFont wrapper for a COM pointer. */
   static public IFont getIFontFromComPtr(
      long ptrComObj
      ) throws ComJniException
   {
      // Zero yields null. Otherwise the wrapper uses IFont.IID.
      if (0L != ptrComObj)
         return new IFontJCW(ptrComObj);
      else return null;
   }

   /** Creates an IFont wrapper from an IUnknown object.
   * @param other Instance of an COM object from another COM JavaBeans implementation.
   * @return The wrapper, or null if other is null. */
   static public IFont getIFontFromUnknown(
      IUnknown other
      ) throws ComJniException
   {
      // A null object yields null with no interface query.
      if (null != other)
         return new IFontJCW(other);
      else return null;
   }

   /** Returns an IFont wrapper for the specified COM object.
    * The COM object need not support the associated interface.
    * If JCW creates the wrapper its Release method will be called when the wrapper is released.
    * @param ptrComObj COM pointer of the object to be wrapped.  May be zero.
    * @return A wrapper implementing the interface, or null if ptrComObj is zero.
    * @see IUnknown
    */
   static public IFont convertComPtrToIFont(
      long ptrComObj,
      boolean release
      ) throws ComJniException
   {
      if (0 != ptrComObj) {
         // Only release reaches the base. The true given as unused is not forwarded.
         return new IFontJCW(ptrComObj, true, release);
      } else return null;
   }

   /** Creates a wrapper from a COM reference. */
   protected IFontJCW(long ptr, boolean addRef)
      throws ComJniException
   {  super(ptr, addRef);  }

   protected IFontJCW(long ptr) throws ComJniException
   {  super(ptr, IFont.IID);  }

   /** Creates a COM JavaBeans wrapper for a COM object implementing the specified interface.
   * @param ptr Reference to the COM object.
   * @param iid Interface ID for the specified ptr.
   */
   protected IFontJCW(long ptr, com.obtenex.util.Guid iid) throws ComJniException
   {  super(ptr, iid);  }

   protected IFontJCW(IUnknown other) throws ComJniException
   {  super(other, IFont.IID);  }

   /** Creates a COM JavaBeans wrapper from another COM JavaBeans implementation.
   * @param other Instance of an COM object from another COM JavaBeans implementation.
   * @param iid Interface ID to wrap.
   * @see IUnknown#QueryInterface
   */
   protected IFontJCW(final IUnknown other, final com.obtenex.util.Guid iid)
      throws ComJniException
   {  super(other, iid);  }

   /** Implements an IFont wrapper for a COM pointer.
   * The release flag is passed on to the base wrapper.
   */
   protected IFontJCW(
      long ptrComObj, boolean unused, boolean release
      ) throws ComJniException
   {  super(ptrComObj, IFont.IID, release);  }

   /**
    * release is forwarded as the base's third argument.
    */
   protected IFontJCW(long ptr,
     com.obtenex.util.Guid iid, boolean release
     ) throws ComJniException
   {  super(ptr,  iid, release);  }

   /**
    * Slots 3 to 25 follow IFont's method order, with each getter before its setter; slot 23,
    * QueryTextMetrics, has no method here. Renumbering calls a different method.
    */
   @Override
   public String getName() throws ComJniException
   {
      Variant[] args = new Variant[] {
         // pName
         new Variant( (String) null,
            VarType.VT_BSTR, true )
      };

      // The name is read before the loop releases the out string.
      vtblCallL( 3, args, IFont.IID );

      // Changed parameters
      String retVal = args[0].getString();

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();

      return retVal;
   }

   /**
    * The name goes in by value under type code 8, the same code used by getName.
    */
   @Override
   public void setName(String name) throws ComJniException
   {
      Variant[] args = new Variant[] {
         // name
         new Variant( name, VarType.VT_BSTR, false )
      };

      vtblCallL( 4, args, IFont.IID );

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();
   }

   /**
    * The size travels as a Java long under type code 6, and setSize uses the same code. Both must
    * change together.
    */
   @Override
   public long getSize() throws ComJniException
   {
      Variant[] args = new Variant[] {
         // pSize
         new Variant( (long) 0,
            VarType.VT_CY, true )
      };

      vtblCallL( 5, args, IFont.IID );

      // Changed parameters
      long retVal = args[0].getLong();

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();

      return retVal;
   }

   @Override
   public void setSize(long size) throws ComJniException
   {
      Variant[] args = new Variant[] {
         // size
         new Variant( size, VarType.VT_CY, false )
      };

      vtblCallL( 6, args, IFont.IID );

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();
   }

   /**
    * Boolean getters pass false by reference and read the result before release.
    */
   @Override
   public boolean getBold() throws ComJniException
   {
      Variant[] args = new Variant[] {
         // pBold
         new Variant( false, true )
      };

      vtblCallL( 7, args, IFont.IID );

      // Changed parameters
      boolean retVal = args[0].getBoolean();

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();

      return retVal;
   }

   /**
    * Boolean setters pass the value by value. The by-reference flag is false.
    */
   @Override
   public void setBold(boolean bold) throws ComJniException
   {
      Variant[] args = new Variant[] {
         // bold
         new Variant( bold, false )
      };

      vtblCallL( 8, args, IFont.IID );

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();
   }

   @Override
   public boolean getItalic() throws ComJniException
   {
      Variant[] args = new Variant[] {
         // pItalic
         new Variant( false, true )
      };

      vtblCallL( 9, args, IFont.IID );

      // Changed parameters
      boolean retVal = args[0].getBoolean();

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();

      return retVal;
   }

   @Override
   public void setItalic(boolean italic) throws ComJniException
   {
      Variant[] args = new Variant[] {
         // italic
         new Variant( italic, false )
      };

      vtblCallL( 10, args, IFont.IID );

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();
   }

   @Override
   public boolean getUnderline() throws ComJniException
   {
      Variant[] args = new Variant[] {
         // pUnderline
         new Variant( false, true )
      };

      vtblCallL( 11, args, IFont.IID );

      // Changed parameters
      boolean retVal = args[0].getBoolean();

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();

      return retVal;
   }

   @Override
   public void setUnderline(boolean underline) throws ComJniException
   {
      Variant[] args = new Variant[] {
         // underline
         new Variant( underline, false )
      };

      vtblCallL( 12, args, IFont.IID );

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();
   }

   @Override
   public boolean getStrikethrough() throws ComJniException
   {
      Variant[] args = new Variant[] {
         // pStrikethrough
         new Variant( false, true )
      };

      vtblCallL( 13, args, IFont.IID );

      // Changed parameters
      boolean retVal = args[0].getBoolean();

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();

      return retVal;
   }

   @Override
   public void setStrikethrough(boolean strikethrough) throws ComJniException
   {
      Variant[] args = new Variant[] {
         // strikethrough
         new Variant( strikethrough, false )
      };

      vtblCallL( 14, args, IFont.IID );

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();
   }

   /**
    * Weight and charset travel as shorts under type code 2, used for both get and set.
    */
   @Override
   public short getWeight() throws ComJniException
   {
      Variant[] args = new Variant[] {
         // pWeight
         new Variant( (short) 0,
            VarType.VT_I2, true )
      };

      vtblCallL( 15, args, IFont.IID );

      // Changed parameters
      short retVal = args[0].getShort();

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();

      return retVal;
   }

   @Override
   public void setWeight(short weight) throws ComJniException
   {
      Variant[] args = new Variant[] {
         // weight
         new Variant( weight,
            VarType.VT_I2, false )
      };

      vtblCallL( 16, args, IFont.IID );

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();
   }

   @Override
   public short getCharset() throws ComJniException
   {
      Variant[] args = new Variant[] {
         // pCharset
         new Variant( (short) 0,
            VarType.VT_I2, true )
      };

      vtblCallL( 17, args, IFont.IID );

      // Changed parameters
      short retVal = args[0].getShort();

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();

      return retVal;
   }

   @Override
   public void setCharset(short charset) throws ComJniException
   {
      Variant[] args = new Variant[] {
         // charset
         new Variant( charset,
            VarType.VT_I2, false )
      };

      vtblCallL( 18, args, IFont.IID );

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();
   }

   /**
    * The handle is an int under type code 22. addRefHfont and releaseHfont take the same code.
    */
   @Override
   public int getHFont() throws ComJniException
   {
      Variant[] args = new Variant[] {
         // phFont
         new Variant( 0,
            VarType.VT_INT, true )
      };

      vtblCallL( 19, args, IFont.IID );

      // Changed parameters
      int retVal = args[0].getInt();

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();

      return retVal;
   }

   /**
    * A null array throws NullPointerException and an empty one throws IllegalArgumentException.
    * Only ppFont[0] is sent and replaced, and a zero result becomes null.
    */
   @Override
   public void clone_(IFont[] ppFont) throws ComJniException
   {
      if (null == ppFont )
         throw new NullPointerException();

      if (1 > ppFont.length)
         throw new IllegalArgumentException();

      Variant[] args = new Variant[] {
         // ppFont
         new Variant( ppFont[0], true )
      };

      vtblCallL( 20, args, IFont.IID );

      // Changed parameters
      ppFont[0] = getIFontFromComPtr(args[0].getUnknownPtr());

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();
   }

   /**
    * pFontOther is passed by value. Nothing is returned to the caller.
    */
   @Override
   public void isEqual(IFont pFontOther) throws ComJniException
   {
      Variant[] args = new Variant[] {
         // pFontOther
         new Variant( pFontOther, false )
      };

      vtblCallL( 21, args, IFont.IID );

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();
   }

   /**
    * ratioMult precedes ratioDiv, both under type code 3. Swapping them inverts the ratio.
    */
   @Override
   public void setRatio(int ratioMult, int ratioDiv) throws ComJniException
   {
      Variant[] args = new Variant[] {
         // ratioMult
         new Variant( ratioMult,
            VarType.VT_I4, false ),

         // ratioDiv
         new Variant( ratioDiv,
            VarType.VT_I4, false )
      };

      vtblCallL( 22, args, IFont.IID );

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();
   }

   /**
    * Pairs with releaseHfont. Callers should balance the two for the same handle.
    */
   @Override
   public void addRefHfont(int hFont) throws ComJniException
   {
      Variant[] args = new Variant[] {
         // hFont
         new Variant( hFont, VarType.VT_INT, false )
      };

      vtblCallL( 24, args, IFont.IID );

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();
   }

   /**
    * Takes the handle under the same type code that getHFont returns.
    */
   @Override
   public void releaseHfont(int hFont) throws ComJniException
   {
      Variant[] args = new Variant[] {
         // hFont
         new Variant( hFont, VarType.VT_INT, false )
      };

      vtblCallL( 25, args, IFont.IID );

      // Release any required output parameters.
      for (int ii = 0; ii < args.length; ++ii)
         args[ii].release();
   }

}  // IFontJCW class
