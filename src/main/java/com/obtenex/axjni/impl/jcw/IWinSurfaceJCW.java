package com.obtenex.axjni.impl.jcw;

import com.obtenex.axjni.impl.IWinSurface;
import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IDispatch;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.comjni.jcw.IDispatchJCW;
import com.obtenex.util.Guid;

/** JCW Wrapper for the interface "IWinSurface". */
public class IWinSurfaceJCW extends IDispatchJCW implements IWinSurface, IDispatch {
	
/** Factory method to create a new object.
	@param ptr  the native COM pointer. There must be a vtable pointer at offset 0 that is followed by the vtable entries
	@param addRef  true: AddRef on the native pointer */
	public static IWinSurface getIWinSurfaceFromComPtr(long ptr, boolean addRef)
		throws ComJniException
	{
		// Returns null instead of a wrapper when the pointer is 0, so callers must check the
		// result. addRef goes to the base class unchanged.
		return (ptr == 0) ? null : new IWinSurfaceJCW(ptr, addRef);
	}

/** Factory method to create a new object without AddRef
	@param ptr  the native COM pointer. There must be a vtable pointer at offset 0 that is followed by the vtable entries */
	public static IWinSurface getIWinSurfaceFromComPtr(long ptr)
		throws ComJniException
	{
		// A zero pointer yields null. Otherwise the base class gets the pointer together with
		// IWinSurface.IID.
		return (ptr == 0) ? null : new IWinSurfaceJCW(ptr);
	}

/** Factory method to create a new instance from the given IUnknown interface
	@param pUnk  The given IUnknown interface pointer */
	public static IWinSurface getIWinSurfaceFromUnknown(IUnknown pUnk)
		throws ComJniException
	{
		// A null IUnknown yields null rather than an exception.
		return (pUnk == null) ? null : new IWinSurfaceJCW(pUnk);
	}

/** Factory method to create a new object that supports the requested interface "IWinSurface".
	@param ptr  the native COM pointer. There must be a vtable pointer at position 0 that is followed by the vtable entries
	@param release  true: call Release on the native pointer after QueryInterface */
	public static IWinSurface convertComPtrToIWinSurface(long ptr, boolean release)
		throws ComJniException
	{
		// Unlike getIWinSurfaceFromComPtr(long, boolean), this route passes IWinSurface.IID to the
		// base class. The literal true only selects the three-argument constructor.
		return (ptr == 0) ? null : new IWinSurfaceJCW(ptr, true, release);
	}

/** Create a new instance and attach it to the given native pointer. Use the factory function getIWinSurfaceFromComPtr() instead.
		@param ptr native COM pointer
		@param addRef  passed on to the base class */
	protected IWinSurfaceJCW (long ptr, boolean addRef)
		throws ComJniException
	{
		super(ptr, addRef);
	}

/** Create a new instance and attach it to the given native pointer. Use the factory function getIWinSurfaceFromComPtr() instead.
		@param ptr native COM pointer */
	protected IWinSurfaceJCW (long ptr)
		throws ComJniException
	{
		super(ptr, IWinSurface.IID);
	}

/** Create a new instance and attach it to the given native pointer for the given interface id.
		@param ptr native COM pointer
		@param iid  the interface id */
	protected IWinSurfaceJCW (long ptr, Guid iid)
		throws ComJniException
	{
		super(ptr, iid);
	}

/** Create a new instance and attach it to the given existing IUnknown interface pointer. */
	protected IWinSurfaceJCW(final IUnknown pUnk)
		throws ComJniException
	{
		super(pUnk, IWinSurface.IID);
	}

/** Create a new instance and attach it to the given existing IUnknown interface pointer for the given interface id. */
	protected IWinSurfaceJCW(final IUnknown pUnk, Guid guid)
		throws ComJniException
	{
		super(pUnk, guid);
	}

/** Create a new instance and attach it to the given native pointer. Use the factory function convertComPtrToIWinSurface() instead.
	@param ptr native COM pointer
	@param unused  ignored, only distinguishes this constructor from the others
	@param release  true: call Release on the native pointer after QueryInterface */
	protected IWinSurfaceJCW (long ptr, boolean unused, boolean release)
		throws ComJniException
	{
		// The middle flag is dropped here. Only release reaches the base class.
		super(ptr, IWinSurface.IID, release);
	}

/** Create a new instance and attach it to the given native pointer for the given interface id.
		@param ptr native COM pointer
		@param iid  the interface id
		@param release  true: call Release on the native pointer after QueryInterface */
	protected IWinSurfaceJCW (long ptr, Guid iid, boolean release)
		throws ComJniException
	{
		super(ptr, iid, release);
	}
	
	/* non-public helper function to simplify property creation */
/*package-private*/ void vtCallL(final int nIndex, Variant[] pvArgs)
		throws ComJniException
	{
		// Every method of this wrapper calls through this helper, so each vtable index is resolved
		// against IWinSurface.IID.
		vtblCallL(nIndex, pvArgs, IWinSurface.IID);
	}
	
/*package-private*/ static final int invokeIndex_SetParent = 7;

	/**
	 * Slots 0 to 6 belong to IUnknown and IDispatch, so the first method of this interface uses
	 * index 7. The indices 7 to 16 must stay in the order of the native interface.
	 */
	@Override
	public void setParent(long parent)
		throws ComJniException
	{
		// create the arguments
		Variant pvParent = new Variant(parent, VarType.VT_UI8, false), pvArgs[] = new Variant[] { pvParent };
		
		// invoke the target operation
		vtCallL(invokeIndex_SetParent, pvArgs);
		
		// free all resources that have been handled on the client side
		for (int i = 0; i < pvArgs.length; ++i) {
			// This loop runs only when vtCallL returns normally. If vtCallL throws, the arguments
			// are not released here.
			pvArgs[i].release();
		}
	}
		
	
/*package-private*/ static final int invokeIndex_Destroy = 8;

	@Override
	public void destroy()
		throws ComJniException
	{
		// create the arguments
		Variant pvArgs[] = new Variant[0];
		
		// invoke the target operation
		vtCallL(invokeIndex_Destroy, pvArgs);
		
		// free all resources that have been handled on the client side
		for (int i = 0; i < pvArgs.length; ++i) {
			// pvArgs is empty here, so the loop body never runs.
			pvArgs[i].release();
		}
	}
		
	
/*package-private*/ static final int invokeIndex_Resize = 9;

	@Override
	public void resize()
		throws ComJniException
	{
		// create the arguments
		Variant pvArgs[] = new Variant[0];
		
		// invoke the target operation
		vtCallL(invokeIndex_Resize, pvArgs);
		
		// free all resources that have been handled on the client side
		for (int i = 0; i < pvArgs.length; ++i) {
			pvArgs[i].release();
		}
	}
		
	
/*package-private*/ static final int invokeIndex_SetSize = 10;

	/**
	 * Width and height go out as two int Variants with the same type code 22, in that order.
	 */
	@Override
	public void setSize(int width, int height)
		throws ComJniException
	{
		// create the arguments
		Variant pvWidth = new Variant(width, VarType.VT_INT, false), pvHeight = new Variant(height, VarType.VT_INT, false), pvArgs[] = new Variant[] { pvWidth, pvHeight };
		
		// invoke the target operation
		vtCallL(invokeIndex_SetSize, pvArgs);
		
		// free all resources that have been handled on the client side
		for (int i = 0; i < pvArgs.length; ++i) {
			pvArgs[i].release();
		}
	}
		
	
/*package-private*/ static final int invokeIndex_SetBounds = 11;

	/**
	 * The argument order x, y, width, height must match the native signature.
	 */
	@Override
	public void setBounds(int x, int y, int width, int height)
		throws ComJniException
	{
		// create the arguments
		Variant pvX = new Variant(x, VarType.VT_INT, false), pvY = new Variant(y, VarType.VT_INT, false), pvWidth = new Variant(width, VarType.VT_INT, false), pvHeight = new Variant(height, VarType.VT_INT, false), pvArgs[] = new Variant[] { pvX, pvY, pvWidth, pvHeight };
		
		// invoke the target operation
		vtCallL(invokeIndex_SetBounds, pvArgs);
		
		// free all resources that have been handled on the client side
		for (int i = 0; i < pvArgs.length; ++i) {
			pvArgs[i].release();
		}
	}
		
	
/*package-private*/ static final int invokeIndex_SetVisible = 12;

	/**
	 * The boolean uses its own Variant constructor, which takes no type code.
	 */
	@Override
	public void setVisible(boolean visible)
		throws ComJniException
	{
		// create the arguments
		Variant pvVisible = new Variant(visible, false), pvArgs[] = new Variant[] { pvVisible };
		
		// invoke the target operation
		vtCallL(invokeIndex_SetVisible, pvArgs);
		
		// free all resources that have been handled on the client side
		for (int i = 0; i < pvArgs.length; ++i) {
			pvArgs[i].release();
		}
	}
		
	
/*package-private*/ static final int invokeIndex_SetFocus = 13;

	@Override
	public void setFocus()
		throws ComJniException
	{
		// create the arguments
		Variant pvArgs[] = new Variant[0];
		
		// invoke the target operation
		vtCallL(invokeIndex_SetFocus, pvArgs);
		
		// free all resources that have been handled on the client side
		for (int i = 0; i < pvArgs.length; ++i) {
			pvArgs[i].release();
		}
	}
		
	
/*package-private*/ static final int invokeIndex_Clip = 14;

	/**
	 * All eight values go out in parameter order c1 to c8, each as a type-22 int Variant.
	 */
	@Override
	public void clip(int c1, int c2, int c3, int c4, int c5, int c6, int c7, int c8)
		throws ComJniException
	{
		// create the arguments
		Variant pvC1 = new Variant(c1, VarType.VT_INT, false), pvC2 = new Variant(c2, VarType.VT_INT, false), pvC3 = new Variant(c3, VarType.VT_INT, false), pvC4 = new Variant(c4, VarType.VT_INT, false), pvC5 = new Variant(c5, VarType.VT_INT, false), pvC6 = new Variant(c6, VarType.VT_INT, false), pvC7 = new Variant(c7, VarType.VT_INT, false), pvC8 = new Variant(c8, VarType.VT_INT, false), pvArgs[] = new Variant[] { pvC1, pvC2, pvC3, pvC4, pvC5, pvC6, pvC7, pvC8 };
		
		// invoke the target operation
		vtCallL(invokeIndex_Clip, pvArgs);
		
		// free all resources that have been handled on the client side
		for (int i = 0; i < pvArgs.length; ++i) {
			pvArgs[i].release();
		}
	}
		
	
/*package-private*/ static final int invokeIndex_GetUnmarshalledRawUnknown = 15;

	@Override
	public long getUnmarshalledRawUnknown()
		throws ComJniException
	{
		// create the arguments
		Variant ret = new Variant(0L, VarType.VT_UI8, true), pvArgs[] = new Variant[] { ret };
		
		// invoke the target operation
		vtCallL(invokeIndex_GetUnmarshalledRawUnknown, pvArgs);
		// The result is read before the loop below releases ret, because ret is itself one of the
		// arguments. It is the only Variant built with true as the last argument.
		long retOut = ret.getLong();
		// free all resources that have been handled on the client side
		for (int i = 0; i < pvArgs.length; ++i) {
			pvArgs[i].release();
		}
		return retOut;
	}
		
	
/*package-private*/ static final int invokeIndex_GetHwnd = 16;

	@Override
	public long getHwnd()
		throws ComJniException
	{
		// create the arguments
		Variant ret = new Variant(0L, VarType.VT_UI8, true), pvArgs[] = new Variant[] { ret };
		
		// invoke the target operation
		vtCallL(invokeIndex_GetHwnd, pvArgs);
		// As in getUnmarshalledRawUnknown, the value is read first and released after.
		long retOut = ret.getLong();
		// free all resources that have been handled on the client side
		for (int i = 0; i < pvArgs.length; ++i) {
			pvArgs[i].release();
		}
		return retOut;
	}
		
}
