package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Picture;
import com.obtenex.comjni.Variant;
import com.obtenex.util.Guid;

/**
 * PictureJCW wraps Picture pointers for compatibility with IUnknownJCW
 * derived objects. 
 * @see com.obtenex.comjni.Picture
 * @see IUnknownJCW
 */
public class PictureJCW extends IDispatchJCW implements Picture
{

	/**
	 * Returns a new Picture instance for the given pointer. If comPtr is null,
	 * this method returns null.
	 * @param comPtr The pointer to use as the new objects Picture pointer. 
	 * @param addRef If true then AddRef will be called on the pointer before
	 * constructing the new Picture
	 * @return A new object wrapping the given pointer as a Picture, or null
	 * if comPtr was null
	 */
	public static Picture getPictureFromComPtr(long comPtr, boolean addRef) throws ComJniException
	{
		// A zero pointer gives null. With addRef false, the wrapper adopts the caller's reference.
		return comPtr == 0 ? null : new PictureJCW(comPtr, addRef);
	}

	/**
	 * Returns a new Picture instance for the given pointer. If comPtr is null,
	 * this method returns null.
	 * @param comPtr The pointer to use as the new objects Picture pointer. 
	 * @return A new object wrapping the given pointer as a Picture, or null
	 * if comPtr was null
	 */
	public static Picture getPictureFromComPtr(long comPtr) throws ComJniException
	{
		// This overload calls QueryInterface for Picture.DIID rather than wrapping the pointer as
		// given.
		return comPtr == 0 ? null : new PictureJCW(comPtr);
	}

	/**
	 * Returns a new Picture instance for the given unknown pointer.
	 * @param unk The IUnknown pointer to use as the basis for the new object. 
	 * The given IUnknown can be an instance of IUnknown or any derivative of IUnknown
	 * (IDispatch, etc). 
	 * @return A new object wrapping the given IUnknowns pointer as a Picture 
	 * or null if unk is null.
	 */
	public static Picture getPictureFromUnknown(IUnknown unk) throws ComJniException
	{
		// This queries unk for Picture.DIID; unk keeps its own reference.
		return unk == null ? null :new PictureJCW(unk);
	}
	
	/**
	 * Converts the given pointer to an instance of this interface. The pointer
	 * MUST be a valid Picture pointer. QueryInterface will be called on the
	 * IUnknown for Picture.
	 * @param comPtr The Picture pointer to wrap
	 * @param release If true then Release will be called on the given pointer
	 * when it is converted to a java object
	 * @return A new instance of Picture wrapping the given pointer
	 */
	public static Picture convertComPtrToPicture(long comPtr, boolean release) throws ComJniException
	{
		// The pointer is queried through the three-argument constructor, then optionally released.
		return comPtr == 0 ? null : new PictureJCW(comPtr, true, release);
	}
	
	/**
	 * Constructs a new PictureJCW using the given pointer.
	 * @param comPtr A pointer to a COM instance. The pointer MUST be a valid Picture
	 * pointer
	 * @param addRef If true then AddRef will be called on the pointer
	 * @see com.obtenex.comjni.Picture
	 */
	protected PictureJCW(long comPtr, boolean addRef)  throws ComJniException
	{
		// The pointer is wrapped without QueryInterface, so it must already be a Picture pointer.
		super(comPtr, addRef);	
	}

	/**
	 * Constructs a new PictureJCW using the given pointer. QueryInterface
	 * will be called for the Picture dispatch interface.
	 * @param comPtr A pointer to a COM instance. The pointer MUST be a valid Picture
	 * pointer
	 * @see com.obtenex.comjni.Picture
	 */
	protected PictureJCW(long comPtr) throws ComJniException
	{
		super(comPtr, Picture.DIID);
	}

	/**
	 * Constructs a new PictureJCW using the given object.
	 * @param unk The IUnknown pointer to use as the basis for the new object.
	 * @see com.obtenex.comjni.Picture
	 */
	protected PictureJCW(IUnknown unk) throws ComJniException
	{
		super(unk, Picture.DIID);
	}
    
    /**
     * Converts the given pointer to an instance of this interface. The pointer
     * MUST be a valid Picture pointer. QueryInterface will be called on the
     * IUnknown for Picture.
     * @param comPtr The Picture pointer to wrap
     * @param release If true then Release will be called on the Picture before
     * returning from this method
     */
    protected PictureJCW(long comPtr, boolean unused, boolean release) throws ComJniException 
    {
        // This path queries for Picture.IID, whereas PictureJCW(long) and PictureJCW(IUnknown)
        // query for Picture.DIID.
        super(comPtr, Picture.IID, release);
    }

	protected PictureJCW(long comPtr, Guid riid, boolean release) throws ComJniException 
	{
		super(comPtr, riid, release);
	}

	public int getHandle() throws ComJniException 
	{
		return invokeGet(0).getInt();
	}

	public int getHPal() throws ComJniException 
	{
		// getHPal and setHPal pass the same number, 2, to invokeGet and invokePut, so they address
		// one property.
		return invokeGet(2).getInt();
	}

	public void setHPal(int hPal) throws ComJniException 
	{
		// The value is built with the flag false, like the input-only scalars in ITypeLib2JCW.
		invokePut(2, new Variant(hPal, false));
	}

	public short getType() throws ComJniException 
	{
		// The type comes back as a short through getShort, unlike the int-valued getters around
		// it.
		return invokeGet(3).getShort();
	}

	public int getWidth() throws ComJniException 
	{
		return invokeGet(4).getInt();
	}

	public int getHeight() throws ComJniException 
	{
		return invokeGet(5).getInt();
	}

}
