package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.Documentation;
import com.obtenex.comjni.ITypeInfo;
import com.obtenex.comjni.ITypeLib;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.TLibAttr;
import com.obtenex.util.Guid;

/**
 * ITypeLibJCW wraps ITypeLib pointers for compatibility with IUnknownJCW
 * derived objects. 
 * @see com.obtenex.comjni.ITypeLib
 * @see IUnknownJCW
 */
public class ITypeLibJCW extends IUnknownJCW implements ITypeLib
{
	/**
	 * Returns a new ITypeLib instance for the given pointer. If comPtr is null,
	 * this method returns null.
	 * @param comPtr The pointer to use as the new objects ITypeLib pointer. 
	 * @param addRef If true then AddRef will be called on the pointer before
	 * constructing the new ITypeLib
	 * @return A new object wrapping the given pointer as a ITypeLib, or null
	 * if comPtr was null
	 */
	public static ITypeLib getITypeLibFromPtr(long comPtr, boolean addRef)
	{
		// A zero pointer gives null. With addRef false, the wrapper adopts the caller's reference
		// and releases it later.
		return comPtr == 0 ? null : new ITypeLibJCW(comPtr, addRef);
	}
	
	/**
	 * Returns a new ITypeLib instance for the given pointer. If comPtr is null,
	 * this method returns null.
	 * @param comPtr The pointer to use as the new objects ITypeLib pointer. 
	 * @param addRef If true then AddRef will be called on the pointer before
	 * constructing the new ITypeLib
	 * @return A new object wrapping the given pointer as a ITypeLib, or null
	 * if comPtr was null
	 */
	public static ITypeLib getITypeLibFromComPtr(long comPtr, boolean addRef)
	{
		// This behaves exactly like getITypeLibFromPtr; the two differ only in name.
		return comPtr == 0 ? null : new ITypeLibJCW(comPtr, addRef);
	}

	/**
	 * Returns a new ITypeLib instance for the given object.
	 * @param unk The IUnknown pointer to use as the basis for the new object. 
	 * The given IUnknown can be an instance of IUnknown or any derivative of IUnknown
	 * (IDispatch, etc). 
	 * @return A new object wrapping the given IUnknowns pointer as a ITypeLib 
	 * or null if unk is null.
	 */
	public static ITypeLib getITypeLibFromUnknown(IUnknown unk) throws ComJniException
	{
		return unk == null ? null : new ITypeLibJCW(unk);
	}

	/**
	 * Converts the given pointer to an instance of this interface. The pointer
	 * MUST be a valid ITypeLib pointer. QueryInterface will be called on the
	 * IUnknown for ITypeLib.
	 * @param comPtr The ITypeLib pointer to wrap
	 * @param release If true then Release will be called on the given pointer
	 * when it is converted to a java object
	 * @return A new instance of ITypeLib wrapping the given pointer
	 */
	public static ITypeLib convertComPtrToITypeLib(long comPtr, boolean release) throws ComJniException
	{
		// The three-argument constructor calls QueryInterface for ITypeLib.IID. release then
		// decides whether the caller's reference on comPtr is dropped.
		return comPtr == 0 ? null : new ITypeLibJCW(comPtr, true, release);
	}
	
	/**
	 * Constructs a new ITypeLibJCW using the given pointer.
	 * @param comPtr A pointer to a COM instance. The pointer MUST be a valid
	 * ITypeLib pointer
	 * @param addRef If true then AddRef will be called on the pointer
	 * @see com.obtenex.comjni.ITypeLib
	 */
	protected ITypeLibJCW(long comPtr, boolean addRef)
	{
		// The pointer is wrapped without QueryInterface, so it must already be an ITypeLib
		// pointer.
		super(comPtr, addRef);
	}
	/**
	 * Constructs a new ITypeLibJCW using the given object; 
	 * @param unk The IUnknown pointer to use as the basis for the new object. 
	 * The given IUnknown can be an instance of IUnknown or any derivative of IUnknown
	 * (IDispatch, etc). 
	 * @see com.obtenex.comjni.ITypeLib
	 */
	protected ITypeLibJCW(IUnknown unk) throws ComJniException
	{
		// This queries unk for ITypeLib; unk keeps its own reference.
		super(unk, ITypeLib.IID);
	}

	/**
	 * Converts the given pointer to an instance of this interface. The pointer
	 * MUST be a valid ITypeLib pointer. QueryInterface will be called on the
	 * IUnknown for ITypeLib.
	 * @param comPtr The ITypeLib pointer to wrap
	 * @param release If true then Release will be called on the ITypeLib before
	 * returning from this method
	 */
	protected ITypeLibJCW(long comPtr, boolean unused, boolean release) throws ComJniException
	{
		// The middle flag only selects this overload; its value is never read.
		super(comPtr, ITypeLib.IID, release);
	}

	protected ITypeLibJCW(long comPtr, Guid riid, boolean release) throws ComJniException
	{
		super(comPtr, riid, release);
	}

	protected ITypeLibJCW(long comPtr, Guid riid) throws ComJniException
	{
		super(comPtr, riid);
	}
	
	protected ITypeLibJCW(IUnknown unk, Guid riid) throws ComJniException
	{
		super(unk, riid);
	}
	
	/**
	 * Returns a count of the type descriptions in the type library
	 * @return The number of type descriptions in a type library
	 * @see com.obtenex.comjni.ITypeLib
	 */
	public int getTypeInfoCount() throws ComJniException
	{
		return jniGetTypeInfoCount(mComPtr);
	}
	
	/**
	 * Retrieves the specified type description in the library. 
	 * @return A type description contained in this type library
	 * @param index The index of the type description within the type library
	 * @see com.obtenex.comjni.ITypeLib
	 */
	public ITypeInfo getTypeInfo(int index) throws ComJniException
	{
		// The returned type info is wrapped without AddRef, so the wrapper owns the native
		// reference. A zero pointer gives null.
		return ITypeInfoJCW.getITypeInfoFromPtr(jniGetTypeInfo(mComPtr, index),false);
	}

	/**
	 * Retrieves the type description that corresponds to the specified 
	 * GUID. 
	 * @return The TypeInfo for the described type
	 * @param guid The GUID of the type info to return
	 * @see com.obtenex.comjni.ITypeLib
	 * @see com.obtenex.util.Guid
	 */
	public ITypeInfo getTypeInfoOfGuid(Guid guid) throws ComJniException
	{
		// The Guid is passed straight to native code. A zero result becomes null rather than an
		// exception.
		long ptr = jniGetTypeInfoOfGuid(mComPtr, guid);
		return ITypeInfoJCW.getITypeInfoFromPtr(ptr, false);
	}

	/**
	 * Retrieves the library's documentation
	 * @return The documentation for this type library
	 * @see com.obtenex.comjni.ITypeLib
	 */
	public Documentation getDocumentation() throws ComJniException
	{
		// Index -1 asks ITypeLib for the library's own documentation rather than that of a
		// contained type.
		return getDocumentation(-1);
	}

	/**
	 * Retrieves the documentation for the type description at the specified 
	 * index in the type library. 
	 * @return The documentation for the type at the given index
	 * @param index The index of the interface to retrieve the docs of
	 * @see com.obtenex.comjni.ITypeLib
	 */
	public Documentation getDocumentation(int index) throws ComJniException
	{
		String[] pName     = new String[1];
		String[] pDocStr   = new String[1];
		String[] pHelpFile = new String[1];
		// The help context is the return value; name, doc string and help file arrive through the
		// one-element arrays.
		int      context   = jniGetDocumentation(mComPtr, index, pName, pDocStr, pHelpFile);
		
		return new Documentation(pName[0], pDocStr[0], context, pHelpFile[0]);
	}

	/**
	 * Indicates the type of type description the specified index refers to.
	 * @return The type of type description the specified index refers to.
	 * @param index The index of the type description within the type library
	 * @see com.obtenex.comjni.ITypeLib
	 */
	public int getTypeInfoType(int index) throws ComJniException
	{
		// The raw type kind value is returned as an int, for comparison with TypeKind.
		return jniGetTypeInfoType(mComPtr, index);
	}
	
	/**
	 * Retrieves the structure that contains the library's attributes.
	 * @return The attributes for this type library
	 * @see com.obtenex.comjni.ITypeLib
	 */
	public TLibAttr getLibAttr() throws ComJniException
	{
		long ptr = jniGetLibAttr(mComPtr);
		// The TLibAttr receives this library along with the native pointer. releaseTLibAttr frees
		// such a pointer against this same interface pointer.
		return TLibAttr.getTLibAttrFromPtr(ptr, this);
	}

	/**
	 * Returns a human readable string of this TypeLibs name
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("TLB: ");
		try
		{
			sb.append(getDocumentation().name);
		}
		catch (Throwable t)
		{
			sb.append(" Failed to retrieve Name ");
		}
		return sb.toString();
	}
	
	public void releaseTLibAttr(long ptr)
	{
	    jniReleaseTLibAttr(this.mComPtr, ptr);
	}

	private static native int  jniGetTypeInfoCount(long ptr) throws ComJniException;
	private static native long jniGetTypeInfo     (long ptr, int index) throws ComJniException;
	private static native long jniGetTypeInfoOfGuid(long ptr, Guid guid) throws ComJniException;
	private static native int  jniGetTypeInfoType (long ptr, int index) throws ComJniException;	
	private static native int  jniGetDocumentation(long ptr, int index, String[] pName, String[] pDocStr, String[] pHelpFile) throws ComJniException;
	private static native long jniGetLibAttr      (long ptr) throws ComJniException;
	private static native void jniReleaseTLibAttr (long ptr, long pTLibAttr);
}
