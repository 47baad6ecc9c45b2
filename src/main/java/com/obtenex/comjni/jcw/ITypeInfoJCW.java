package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.ContainingTypeLib;
import com.obtenex.comjni.Documentation;
import com.obtenex.comjni.FuncDesc;
import com.obtenex.comjni.ITypeInfo;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.TypeAttr;
import com.obtenex.comjni.VarDesc;
import com.obtenex.comjni.enums.TypeKind;
import com.obtenex.util.EnumToString;
import com.obtenex.util.Guid;

/**
 * ITypeInfoJCW wraps ITypeInfo pointers for compatibility with IUnknownJCW
 * derived objects. 
 * @see com.obtenex.comjni.ITypeInfo
 * @see IUnknownJCW
 */
public class ITypeInfoJCW extends IUnknownJCW implements ITypeInfo
{
	/**
	 * Returns a new ITypeInfo instance for the given pointer. If comPtr is null,
	 * this method returns null.
	 * @param comPtr The pointer to use as the new objects ITypeInfo pointer
	 * @param addRef If true then AddRef will be called on the pointer before
	 * constructing the new ITypeInfo
	 * @return A new object wrapping the given pointer as a ITypeInfo, or null
	 * if comPtr was null
	 */
	public static ITypeInfo getITypeInfoFromComPtr(long comPtr, boolean addRef)
	{
		// A zero pointer yields null rather than a wrapper, so callers must check for null. With
		// addRef false, the new wrapper adopts the caller's existing reference and will drop it in
		// release().
		return comPtr == 0 ? null : new ITypeInfoJCW(comPtr, addRef);
	}
	
	/**
	 * Returns a new ITypeInfo instance for the given pointer. If ptr is null,
	 * this method returns null.
	 * @param ptr The pointer to use as the new objects ITypeInfo pointer
	 * @param addRef If true then AddRef will be called on the pointer before
	 * constructing the new ITypeInfo
	 * @return A new object wrapping the given pointer as a ITypeInfo, or null
	 * if ptr was null
	 */
	public static ITypeInfo getITypeInfoFromPtr(long ptr, boolean addRef)
	{
		// This behaves exactly like getITypeInfoFromComPtr with the same arguments. The zero check
		// and the ownership rule are the same.
		return ptr == 0 ? null : new ITypeInfoJCW(ptr, addRef);
	}

	/**
	 * Converts the given pointer to an instance of this interface. The pointer
	 * MUST be a valid ITypeInfo pointer. QueryInterface will be called on the
	 * IUnknown for ITypeInfo
	 * @param comPtr The ITypeInfo pointer to wrap
	 * @param release If true then Release will be called on the given pointer
	 * when it is converted to a java object
	 * @return A new instance of ITypeInfo wrapping the given pointer
	 */
	public static ITypeInfo convertComPtrToITypeInfo(long comPtr, boolean release) throws ComJniException
	{
		// The three-argument constructor calls QueryInterface for ITypeInfo.IID, so the wrapper
		// holds its own new reference. The release flag only decides whether the caller's
		// reference on comPtr is dropped afterwards.
		return comPtr == 0 ? null : new ITypeInfoJCW(comPtr, true, release);
	}
	
	/**
	 * Returns a new ITypeInfo instance for the given object.
	 * @param unk The IUnknown pointer to use as the basis for the new object. 
	 * The given IUnknown can be an instance of IUnknown or any derivative of IUnknown
	 * (IDispatch, etc). 
	 * @return A new object wrapping the given IUnknowns pointer as a ITypeInfo or
	 * null if unk is null.
	 */
	public static ITypeInfo getITypeInfoFromUnknown(IUnknown unk) throws ComJniException
	{
		return unk == null ? null : new ITypeInfoJCW(unk);
	}
	
	/**
	 * Constructs a new ITypeInfoJCW using the given pointer
	 * @param comPtr A pointer to a COM instance. The pointer MUST be a valid ITypeInfo
	 * pointer.
	 * @param addRef If true then AddRef will be called on the pointer
	 * @see com.obtenex.comjni.ITypeInfo
	 */
	protected ITypeInfoJCW(long comPtr, boolean addRef)
	{
		super(comPtr, addRef);
	}
	
	/**
	 * Constructs a new ITypeInfoJCW using the given object. 
	 * @param unk The IUnknown pointer to use as the basis for the new object. 
	 * The given IUnknown can be an instance of IUnknown or any derivative of IUnknown
	 * (IDispatch, etc). 
	 * @see com.obtenex.comjni.ITypeInfo
	 */
	protected ITypeInfoJCW(IUnknown unk) throws ComJniException
	{
		// This queries unk for ITypeInfo. unk keeps its own reference and stays usable after this.
		super(unk, ITypeInfo.IID);
	}
	
	/**
	 * Converts the given pointer to an instance of this interface. The pointer
	 * MUST be a valid ITypeInfo pointer. QueryInterface will be called on the
	 * IUnknown for ITypeInfo
	 * @param comPtr The ITypeInfo pointer to wrap
	 * @param release If true then Release will be called on the ITypeInfo before
	 * returning from this method
	 */
	protected ITypeInfoJCW(long comPtr, boolean unused, boolean release) throws ComJniException
	{
		// The middle flag only selects this overload; its value is never read.
		super(comPtr, ITypeInfo.IID, release);
	}
	
	protected ITypeInfoJCW(long comPtr, Guid riid, boolean release) throws ComJniException
	{
		super(comPtr, riid, release);
	}
	
	protected ITypeInfoJCW(long comPtr, Guid riid) throws ComJniException
	{
		super(comPtr, riid);
	}

	protected ITypeInfoJCW(IUnknown unk, Guid riid) throws ComJniException
	{
		super(unk, riid);
	}

	/**
	 * Retrieves the containing type library and the index of the type description
	 * within that type library.
	 * @return The TypeLibrary and index of the type description
	 * @see com.obtenex.comjni.ITypeInfo#getContainingTypeLib()
	 */
	public ContainingTypeLib getContainingTypeLib() throws ComJniException
	{
		// This one-element array is an out slot that the native call fills with the index of this
		// type within its library.
		int[] pIndex     = new int[1];
		long  typeLibPtr = jniGetContainingTypeLib(this.mComPtr, pIndex);
		// The library pointer is wrapped with addRef false, so the wrapper owns the reference
		// returned by the native call. A zero pointer gives null instead of an exception.
		return typeLibPtr == 0 ? null : new ContainingTypeLib(ITypeLibJCW.getITypeLibFromPtr(typeLibPtr, false), pIndex[0]);
	}

	/**
	 * Retrieves the documentation for the containing type description 
	 * @return The documentation for this ITypeInfo
	 * @see com.obtenex.comjni.ITypeInfo
	 */
	public Documentation getDocumentation() throws ComJniException
	{
		// The name and docs come from the containing library at this type's index, not from the
		// per-member overload below. A null containing library is not checked here and surfaces as
		// a NullPointerException.
		ContainingTypeLib ctLib = this.getContainingTypeLib();
		return ctLib.container.getDocumentation(ctLib.index);
	}

	/**
	 * Retrieves the documentation for a sub-type description, such as a function, 
	 * property, or variable 
	 * @return The documentation for the sub ITypeInfo
	 * @see com.obtenex.comjni.ITypeInfo
	 */
	public Documentation getDocumentation(int index) throws ComJniException
	{
		// Each one-element array is an out slot for the native call. Any slot it leaves unwritten
		// stays null in the returned Documentation.
		String[] pName     = new String[1];
		String[] pDocStr   = new String[1];
		String[] pHelpFile = new String[1];
		// Only the help context comes back as the return value; the strings arrive through the
		// arrays.
		int      context   = jniGetDocumentation(mComPtr, index, pName, pDocStr, pHelpFile);
		
		return new Documentation(pName[0], pDocStr[0], context, pHelpFile[0]);
	}

	/**
	 * Retrieves the type attributes for this ITypeInfo.
	 * @return the type attributes for this ITypeInfo.
	 * @see com.obtenex.comjni.ITypeInfo
	 */
	public TypeAttr getTypeAttr() throws ComJniException
	{
		// The TypeAttr is given this ITypeInfo together with the native pointer. releaseTypeAttr
		// below frees such a pointer against this same interface pointer.
		return TypeAttr.getTypeAttrFromPtr(jniGetTypeAttr(this.mComPtr), this);
	}

	/**
	 * Retrieves the function description for the function at the given
	 * index in the type description.
	 * @return The FuncDesc for the function at the given
	 * index in the type description.
	 * @see com.obtenex.comjni.ITypeInfo
	 */
	public FuncDesc getFuncDesc(int index) throws ComJniException
	{
		// The native release call needs both this interface pointer and the descriptor. A FuncDesc
		// must therefore be freed through releaseFuncDesc on the same object that produced it.
		long ptr = jniGetFuncDesc(this.mComPtr, index);
		return FuncDesc.getFuncDescFromPtr(ptr, this);
	}

	/**
	 * Retrieves the variable description for the variable at the given
	 * index in the type description.
	 * @return The VarDesc for the variable at the given
	 * index in the type description.
	 * @see com.obtenex.comjni.ITypeInfo
	 */
	public VarDesc getVarDesc(int index) throws ComJniException
	{
		long ptr = jniGetVarDesc(this.mComPtr, index);
		return VarDesc.getVarDescFromPtr(ptr, this);
	}
	
	/**
	 * If a type description describes a COM class, it retrieves the type
	 * description of the implemented interface types. For an interface, 
	 * getRefTypeOfImplType returns the typeInfo of the base (inherited) interface. 
	 * To obtain a type description of the interface, use getRefTypeInfo.
	 * @return A handle to a type description that describes the implemented 
	 * interface.
	 * @param index Index of the interface for which to get the type description.
	 * @see com.obtenex.comjni.ITypeInfo
	 */
	public int getRefTypeOfImplType(int index) throws ComJniException
	{
		// This returns a handle, not a type description. Pass it to getRefTypeInfo to obtain the
		// ITypeInfo.
		return jniGetRefTypeOfImplType(this.mComPtr, index);
	}

	/**
	 * Retrieves the type description for the specified handle.  
	 * @return The ITypeInfo interface pointed to by the handle 
	 * @param index Handle to the type description to return, in the same
	 * format returned by getRefTypeOfImplType.
	 * @see com.obtenex.comjni.ITypeInfo
	 */
	public ITypeInfo getRefTypeInfo(int index) throws ComJniException
	{
		long ptr = jniGetRefTypeInfo(this.mComPtr, index);
		// addRef is false, so the wrapper owns the reference returned by the native call. A zero
		// pointer yields null.
		return getITypeInfoFromPtr(ptr, false);
	}

	/**
	 * Retrieves the names for members of a type.
	 * @return The names
	 * @param memid ID of the member whose name to get 
	 * @param maxNames Maximum number of names to get
	 * @see com.obtenex.comjni.ITypeInfo
	 */
	public String[] getNames(int memid, int maxNames) throws ComJniException
	{
		return jniGetNames(this.mComPtr, memid, maxNames);
	}
	
	/**
	 * Returns a human readable string of the text typekind followed by the
	 * name. For Example: "RECORD: Rect" or "INTERFACE: IEvents".
	 * @returns String representation for the TypeKind this ITypeInfo
	 * represents and the type name
	 */
	public String toString()
	{
		// Only ComJniException falls back to Object's toString. Other runtime exceptions
		// propagate, including a NullPointerException from getDocumentation.
		try
		{
			TypeAttr      ta  = getTypeAttr();
			Documentation doc = getDocumentation();
			StringBuffer  sb  = new StringBuffer();
		
			// The numeric type kind is turned into its TypeKind constant name, giving output such
			// as "RECORD: Rect".
			sb.append(EnumToString.toString(TypeKind.class, ta.getTypeKind()));
			sb.append(": ").append(doc.name);
			return sb.toString(); 
		}
		catch(ComJniException e)
		{
			return super.toString(); 
		}
	}

    public int getImplTypeFlags(int i) throws ComJniException
    {
        return jniGetImplTypeFlags(this.mComPtr, i);
    }
    
    public void releaseTypeAttr(long ptr)
    {
        jniReleaseTypeAttr(this.mComPtr, ptr);
    }

    public void releaseFuncDesc(long ptr)
    {
        // A zero pointer is ignored, so releasing an absent descriptor is harmless.
        if (ptr != 0)
            jniReleaseFuncDesc(this.mComPtr, ptr);
    }

    public void releaseVarDesc(long ptr)
    {
        jniReleaseVarDesc(this.mComPtr, ptr);
    }

	/**
	 * These natives are static and receive the interface pointer explicitly. Every call passes
	 * mComPtr, which is zero once the wrapper has been released or detached.
	 */
	private static native int    jniGetImplTypeFlags   (long ptr, int index) throws ComJniException;
	private static native long   jniGetContainingTypeLib(long ptr, int[] pIndex) throws ComJniException;	
	private static native long   jniGetTypeAttr        (long ptr) throws ComJniException;
	private static native void   jniReleaseTypeAttr    (long ptr, long pTypeAttr);
	private static native long   jniGetVarDesc         (long ptr, int index) throws ComJniException;
	private static native long   jniGetFuncDesc        (long ptr, int index) throws ComJniException;
	private static native void   jniReleaseFuncDesc    (long ptr, long pFuncDesc);
	private static native void   jniReleaseVarDesc     (long ptr, long pVarDesc);
	private static native int    jniGetRefTypeOfImplType(long ptr, int index) throws ComJniException;
	private static native long   jniGetRefTypeInfo     (long ptr, int index) throws ComJniException;
	private static native int    jniGetDocumentation   (long ptr, int index, String[] pName, String[] pDocStr, String[] pHelpFile) throws ComJniException;
	private static native String[] jniGetNames         (long ptr, int memid, int maxNames) throws ComJniException;
}
