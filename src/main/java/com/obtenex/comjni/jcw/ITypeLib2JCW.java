package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.ITypeLib2;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.NativeMemory;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

/**
 * ITypeLib2JCW wraps ITypeLib2 pointers for compatibility with IUnknownJCW
 * derived objects. 
 * @see com.obtenex.comjni.ITypeLib2
 * @see IUnknownJCW
 */
public class ITypeLib2JCW extends ITypeLibJCW implements ITypeLib2
{

	/**
	 * Returns a new ITypeLib2 instance for the given pointer. If comPtr is null,
	 * this method returns null.
	 * @param comPtr The pointer to use as the new objects ITypeLib2 pointer. 
	 * @param addRef If true then AddRef will be called on the pointer before
	 * constructing the new ITypeLib2
	 * @return A new object wrapping the given pointer as a ITypeLib2, or null
	 * if comPtr was null
	 */
	public static ITypeLib2 getITypeLib2FromComPtr(long comPtr, boolean addRef) throws ComJniException
	{
		// A zero pointer gives null. With addRef false, the wrapper adopts the caller's reference.
		return comPtr == 0 ? null : new ITypeLib2JCW(comPtr, addRef);
	}

	/**
	 * Returns a new ITypeLib2 instance for the given pointer. If comPtr is null,
	 * this method returns null.
	 * @param comPtr The pointer to use as the new objects ITypeLib2 pointer. 
	 * @return A new object wrapping the given pointer as a ITypeLib2, or null
	 * if comPtr was null
	 */
	public static ITypeLib2 getITypeLib2FromComPtr(long comPtr) throws ComJniException
	{
		// Unlike the addRef overload, this one calls QueryInterface for ITypeLib2.IID. The wrapper
		// holds a new reference, and comPtr keeps the caller's reference.
		return comPtr == 0 ? null : new ITypeLib2JCW(comPtr);
	}
	

	/**
	 * Returns a new ITypeLib2 instance for the given object.
	 * @param unk The IUnknown pointer to use as the basis for the new object. 
	 * The given IUnknown can be an instance of IUnknown or any derivative of IUnknown
	 * (IDispatch, etc). 
	 * @return A new object wrapping the given IUnknowns pointer as a ITypeLib2 
	 * or null if unk is null.
	 */
	public static ITypeLib2 getITypeLib2FromUnknown(IUnknown unk) throws ComJniException
	{
		return unk == null ? null : new ITypeLib2JCW(unk);
	}
	
	/**
	 * Converts the given pointer to an instance of this interface. The pointer
	 * MUST be a valid ITypeLib2 pointer. QueryInterface will be called on the
	 * IUnknown for ITypeLib2.
	 * @param comPtr The ITypeLib2 pointer to wrap
	 * @param release If true then Release will be called on the given pointer
	 * when it is converted to a java object
	 * @return A new instance of ITypeLib2 wrapping the given pointer
	 */
	public static ITypeLib2 convertComPtrToITypeLib2(long comPtr, boolean release) throws ComJniException
	{
		// QueryInterface runs first; then release decides whether the caller's reference on comPtr
		// is dropped.
		return comPtr == 0 ? null : new ITypeLib2JCW(comPtr, true, release);
	}
	
	/**
	 * Constructs a new ITypeLib2JCW using the given pointer.
	 * @param comPtr A pointer to a COM instance. The pointer MUST be a valid
	 * ITypeLib2 pointer
	 * @param addRef If true then AddRef will be called on the pointer
	 * @see com.obtenex.comjni.ITypeLib2
	 */
	protected ITypeLib2JCW(long comPtr, boolean addRef)  throws ComJniException
	{
		// The pointer is wrapped as given with no QueryInterface, so it must already be an
		// ITypeLib2 pointer.
		super(comPtr, addRef);
	}

	/**
	 * Constructs a new ITypeLib2JCW using the given pointer.
	 * @param comPtr A pointer to a COM instance. The pointer MUST be a valid
	 * ITypeLib2 pointer
	 * @see com.obtenex.comjni.ITypeLib2
	 */
	protected ITypeLib2JCW(long comPtr)
	throws ComJniException
	{
		super(comPtr, ITypeLib2.IID);
	}
	
	/**
	 * Converts the given pointer to an instance of this interface. The pointer
	 * MUST be a valid ITypeLib2 pointer. QueryInterface will be called on the
	 * IUnknown for ITypeLib2.
	 * @param comPtr The ITypeLib2 pointer to wrap
	 * @param release If true then Release will be called on the ITypeLib2 before
	 * returning from this method
	 */
	protected ITypeLib2JCW(long comPtr, boolean unused, boolean release)
	throws ComJniException
	{
		// The middle flag only selects this overload; its value is never read.
		super(comPtr, ITypeLib2.IID, release);
	}

	/**
	 * Constructs a new ITypeLib2JCW using the given object; 
	 * @param unk The IUnknown pointer to use as the basis for the new object. 
	 * The given IUnknown can be an instance of IUnknown or any derivative of IUnknown
	 * (IDispatch, etc). 
	 * @see com.obtenex.comjni.ITypeLib2
	 */
	protected ITypeLib2JCW(IUnknown unk) throws ComJniException
	{
		super(unk, ITypeLib2.IID);
	}
	
	protected ITypeLib2JCW(long comPtr, Guid riid)
	throws ComJniException
	{
		super(comPtr, riid);
	}
	protected ITypeLib2JCW(IUnknown unk, Guid riid)
	throws ComJniException
	{
		super(unk, riid);
	}
	
	protected ITypeLib2JCW(long comPtr, Guid riid, boolean release)
	throws ComJniException
	{
		super(comPtr, riid, release);
	}

	/**
	 * Implementation of GetCustData
	 */ 
	public void getCustData(Guid[] pGuid, Variant[] pVarVal) throws ComJniException
	{
		// Only element 0 of each array is used. A null array is replaced by a Variant over null
		// NativeMemory with a fixed type code, so the call always receives both arguments.
		Variant args[] = new Variant[] 
	  	{
	  	  	(pGuid == null) ? new Variant((NativeMemory)null, VarType.VT_USERDEFINED) : new Variant(pGuid[0], true),
	       	(pVarVal == null) ? new Variant((NativeMemory)null, VarType.VT_VARIANT) : new Variant(pVarVal[0], true)  
	    }; 
	    // The offset is relative to the ITypeLib2 vtable. vtblCallL leaves the arguments alive,
	    // which is why the values are read back and then released below.
	    vtblCallL(0xD, args, ITypeLib2.IID);
	    // Results are copied out of the Variants before they are released.
	    if(pGuid != null) { pGuid[0] = args[0].getGuid(); } 
	    if(pVarVal != null) { pVarVal[0] = args[1].getVariant(); } 
	    for(int i = 0; i < args.length; i++) { args[i].release(); } 
	}

	/**
	 * Implementation of RemoteGetLibStatistics
	 */
	public void remoteGetLibStatistics(int[] pcUniqueNames, int[] pcchUniqueNames) throws ComJniException
	{
		Variant[] args = new Variant[2];
		// An array of exactly one element is passed as a single value with the flag true and read
		// back with getInt. A null array or any other length goes through wrapCStyleArray and is
		// copied back with getCStyleArrayValues.
		args[0] = (pcUniqueNames != null && pcUniqueNames.length == 1) ? (new Variant(pcUniqueNames[0], VarType.VT_UI4, true)) : Variant.wrapCStyleArray(pcUniqueNames, VarType.VT_UI4);
		args[1] = (pcchUniqueNames != null && pcchUniqueNames.length == 1) ? (new Variant(pcchUniqueNames[0], VarType.VT_UI4, true)) : Variant.wrapCStyleArray(pcchUniqueNames, VarType.VT_UI4);
		vtblCallL(0xE, args, ITypeLib2.IID);
		if(pcUniqueNames != null && pcUniqueNames.length == 1) { pcUniqueNames[0] = args[0].getInt();} else { args[0].getCStyleArrayValues(pcUniqueNames); }
		if(pcchUniqueNames != null && pcchUniqueNames.length == 1) { pcchUniqueNames[0] = args[1].getInt();} else { args[1].getCStyleArrayValues(pcchUniqueNames); }
		for(int i = 0; i < args.length; i++) { args[i].release(); } 
	}

	/**
	 * Implementation of RemoteGetDocumentation2
	 */
	public void remoteGetDocumentation2(int index, int lcid, int dwHelpStringKind, String[] pBstrHelpString, int[] pdwHelpStringContext, String[] pBstrHelpStringDll) throws ComJniException
	{
		Variant[] args = new Variant[6];
		// The three input scalars are built with the flag false. The output slots below use true,
		// or wrapCStyleArray, under the same one-element rule.
		args[0] = new Variant(index, VarType.VT_INT, false);
		args[1] = new Variant(lcid, VarType.VT_UI4, false);
		args[2] = new Variant(dwHelpStringKind, VarType.VT_UI4, false);
		args[3] = (pBstrHelpString != null && pBstrHelpString.length == 1) ? (new Variant(pBstrHelpString[0], VarType.VT_BSTR, true)) : Variant.wrapCStyleArray(pBstrHelpString, VarType.VT_BSTR);
		args[4] = (pdwHelpStringContext != null && pdwHelpStringContext.length == 1) ? (new Variant(pdwHelpStringContext[0], VarType.VT_UI4, true)) : Variant.wrapCStyleArray(pdwHelpStringContext, VarType.VT_UI4);
		args[5] = (pBstrHelpStringDll != null && pBstrHelpStringDll.length == 1) ? (new Variant(pBstrHelpStringDll[0], VarType.VT_BSTR, true)) : Variant.wrapCStyleArray(pBstrHelpStringDll, VarType.VT_BSTR);
		// All six arguments stay alive across the call so the outputs can be read back before the
		// release loop.
		vtblCallL(0xF, args, ITypeLib2.IID);
		if(pBstrHelpString != null && pBstrHelpString.length == 1) { pBstrHelpString[0] = args[3].getString();} else { args[3].getCStyleArrayValues(pBstrHelpString); }
		if(pdwHelpStringContext != null && pdwHelpStringContext.length == 1) { pdwHelpStringContext[0] = args[4].getInt();} else { args[4].getCStyleArrayValues(pdwHelpStringContext); }
		if(pBstrHelpStringDll != null && pBstrHelpStringDll.length == 1) { pBstrHelpStringDll[0] = args[5].getString();} else { args[5].getCStyleArrayValues(pBstrHelpStringDll); }
		for(int i = 0; i < args.length; i++) { args[i].release(); } 
	}

}
