/*
 * Wraps a native ICreateTypeInfo pointer so Java code can build up a type description one setting
 * at a time. The static factories return null for a zero pointer or a null IUnknown. Otherwise
 * they call one of the protected constructors, which pass the pointer, an IID and reference flags
 * on to IUnknownJCW. Each setter packs its arguments into Variant objects, calls a fixed vtable
 * slot with ICreateTypeInfo.IID, copies any by-reference result back to the caller and then
 * releases the Variants it created. Slot numbers start at 3, after the three IUnknown slots, and
 * setFuncAndParamNames is the one method that goes through the native jniSetNames instead of a
 * Variant call.
 */
package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.FuncDesc;
import com.obtenex.comjni.ICreateTypeInfo;
import com.obtenex.comjni.ITypeInfo;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.TypeDesc;
import com.obtenex.comjni.VarDesc;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

// ----------------------------------------------------------------------------
public class ICreateTypeInfoJCW extends IUnknownJCW
		             implements ICreateTypeInfo, IUnknown
{
	// --------------------------------------------------------------------------
	public static ICreateTypeInfo getICreateTypeInfoFromComPtr(long nativePtr,
		                                         boolean addRef)
		throws ComJniException
	{
		// A zero native pointer yields null instead of a wrapper, so callers must null-check the
		// result; otherwise addRef is passed unchanged to IUnknownJCW.
		return (nativePtr == 0) ? null : new ICreateTypeInfoJCW(nativePtr, addRef);
	}

	public static ICreateTypeInfo getICreateTypeInfoFromComPtr(long nativePtr)
		throws ComJniException
	{
		// Without an addRef flag, this overload goes through the constructor that hands
		// IUnknownJCW the ICreateTypeInfo.IID instead.
		return (nativePtr == 0) ? null : new ICreateTypeInfoJCW(nativePtr);
	}

	public static ICreateTypeInfo getICreateTypeInfoFromUnknown(IUnknown unknownPtr)
		throws ComJniException
	{
		// A null IUnknown gives null; otherwise the wrapper is built from the existing IUnknown
		// together with ICreateTypeInfo.IID.
		return (unknownPtr == null) ? null : new ICreateTypeInfoJCW(unknownPtr);
	}

	/**
	 * Unlike the two-argument factory, this path also passes ICreateTypeInfo.IID to the superclass
	 * along with release.
	 */
	public static ICreateTypeInfo convertComPtrToICreateTypeInfo(long nativePtr, boolean release)
		throws ComJniException
	{
		return (nativePtr == 0) ? null : new ICreateTypeInfoJCW(nativePtr, true, release);
	}

	// --------------------------------------------------------------------------
	protected ICreateTypeInfoJCW(long nativePtr, boolean addRef)
		throws ComJniException
	{
		super(nativePtr, addRef);
	}

	protected ICreateTypeInfoJCW(long nativePtr)
		throws ComJniException
	{
		super(nativePtr, ICreateTypeInfo.IID);
	}

	protected ICreateTypeInfoJCW(long nativePtr, Guid requestedIID)
		throws ComJniException
	{
		// Lets a subclass or caller in the package request an IID other than ICreateTypeInfo.IID
		// for the same native pointer.
		super(nativePtr, requestedIID);
	}

	protected ICreateTypeInfoJCW(IUnknown unknownPtr)
		throws ComJniException
	{
		super(unknownPtr, ICreateTypeInfo.IID);
	}

	protected ICreateTypeInfoJCW(IUnknown unknownPtr, Guid requestedIID)
		throws ComJniException
	{
		super(unknownPtr, requestedIID);
	}

	protected ICreateTypeInfoJCW(long nativePtr, boolean unused, boolean release)
		throws ComJniException
	{
		// The middle boolean is never read; this overload always sends ICreateTypeInfo.IID and the
		// release flag to the superclass.
		super(nativePtr, ICreateTypeInfo.IID, release);
	}

	protected ICreateTypeInfoJCW(long nativePtr, Guid requestedIID, boolean release)
		throws ComJniException
	{
		super(nativePtr, requestedIID, release);
	}

	@Override
	public void setGuid(Guid[] guid)
		throws ComJniException
	{
		// guid is an in/out holder: only element 0 is sent, with the true flag, and after the call
		// element 0 is replaced by the Guid the Variant then holds. A null or empty array throws
		// before any native call.
		Variant v1 = new Variant(guid[0], true);
		vtblCallL(3, v1, ICreateTypeInfo.IID);
		guid[0] = v1.getGuid();
		v1.release();
	}

	@Override
	public void setTypeFlags(int flags)
		throws ComJniException
	{
		// The type flags go out as a VT_UINT value, passed by value, so nothing is read back.
		Variant v1 = new Variant(flags, VarType.VT_UINT, false);
		vtblCallL(4, v1, ICreateTypeInfo.IID);
		v1.release();
	}

	@Override
	public void setDocString(String pstrDoc)
		throws ComJniException
	{
		Variant v1 = new Variant(pstrDoc, false);
		vtblCallL(5, v1, ICreateTypeInfo.IID);
		v1.release();
	}

	@Override
	public void setHelpContext(int dwHelpContext)
		throws ComJniException
	{
		Variant v1 = new Variant(dwHelpContext, VarType.VT_UI4, false);
		vtblCallL(6, v1, ICreateTypeInfo.IID);
		v1.release();
	}

	@Override
	public void setVersion(short wMajorVerNum, short wMinorVerNum)
		throws ComJniException
	{
		Variant v1[] = new Variant[2];
		// Both version numbers are sent as VT_UI2 values, in major-then-minor order.
		v1[0] = new Variant(wMajorVerNum, VarType.VT_UI2, false);
		v1[1] = new Variant(wMinorVerNum, VarType.VT_UI2, false);
		vtblCallL(7, v1, ICreateTypeInfo.IID);
		for (int i = 0; i < v1.length; i++)
		{	v1[i].release();	}
	}

	@Override
	public int addRefTypeInfo(ITypeInfo typeInfo)
		throws ComJniException
	{
		Variant v1[] = new Variant[2];
		// typeInfo goes in by value, and the second Variant is a by-reference slot seeded with 0
		// that receives the reference type handle.
		v1[0] = new Variant(typeInfo, false);
		v1[1] = new Variant(0, VarType.VT_UI8, true);
		vtblCallL(8, v1, ICreateTypeInfo.IID);
		// The handle is read with getInt before the release loop, while the out Variant is still
		// in use.
		int retv = v1[1].getInt();
		for (int i = 0; i < v1.length; i++)
		{	v1[i].release();	}
		return
		retv;
	}

	@Override
	public void addFuncDesc(int index, FuncDesc funcDesc)
		throws ComJniException
	{
		Variant v1[] = new Variant[2];
		v1[0] = new Variant(index, VarType.VT_UINT, false);
		// Only the address of the FuncDesc's native buffer crosses, packed as a VT_UI8 number, so
		// the FuncDesc must be filled in before this call.
		v1[1] = new Variant(funcDesc.getBuffer(), VarType.VT_UI8, false);
		vtblCallL(9, v1, ICreateTypeInfo.IID);
		for (int i = 0; i < v1.length; i++)
		{	v1[i].release();	}
	}

	@Override
	public void addImplType(int index, int refType)
		throws ComJniException
	{
		Variant v1[] = new Variant[2];
		v1[0] = new Variant(index, VarType.VT_UINT, false);
		v1[1] = new Variant(refType, VarType.VT_UI4, false);
		vtblCallL(10, v1, ICreateTypeInfo.IID);
		for (int i = 0; i < v1.length; i++)
		{	v1[i].release();	}
	}

	@Override
	public void setImplTypeFlags(int index, int flags)
		throws ComJniException
	{
		Variant v1[] = new Variant[2];
		v1[0] = new Variant(index, VarType.VT_UINT, false);
		v1[1] = new Variant(flags, VarType.VT_INT, false);
		vtblCallL(11, v1, ICreateTypeInfo.IID);
		for (int i = 0; i < v1.length; i++)
		{	v1[i].release();	}
	}

	@Override
	public void setAlignment(short cbAlignment)
		throws ComJniException
	{
		Variant v1 = new Variant(cbAlignment, VarType.VT_UI2, false);
		vtblCallL(12, v1, ICreateTypeInfo.IID);
		v1.release();
	}

	@Override
	public void setSchema(String pstrSchema)
		throws ComJniException
	{
		Variant v1 = new Variant(pstrSchema, false);
		vtblCallL(13, v1, ICreateTypeInfo.IID);
		v1.release();
	}

	@Override
	public void addVarDesc(int index, VarDesc varDesc)
		throws ComJniException
	{
		Variant v1[] = new Variant[2];
		v1[0] = new Variant(index, VarType.VT_UINT, false);
		// As in addFuncDesc, the VarDesc travels as its buffer address in a VT_UI8 value, preceded
		// by the VT_UINT index.
		v1[1] = new Variant(varDesc.getBuffer(), VarType.VT_UI8, false);
		vtblCallL(14, v1, ICreateTypeInfo.IID);
		for (int i = 0; i < v1.length; i++)
		{	v1[i].release();	}
	}

	@Override
	public void setFuncAndParamNames(int index, String[] names)
		throws ComJniException
	{
		// The names array and the raw pointer from getPtr go straight to jniSetNames, bypassing
		// the Variant packing used by every other setter here.
		jniSetNames(super.getPtr(), index, names);
	}

	@Override
	public void setVarName(int index, String szName)
		throws ComJniException
	{
		Variant v1[] = new Variant[2];
		v1[0] = new Variant(index, VarType.VT_UINT, false);
		v1[1] = new Variant(szName, false);
		vtblCallL(16, v1, ICreateTypeInfo.IID);
		for (int i = 0; i < v1.length; i++)
		{	v1[i].release();	}
	}

	@Override
	public void setTypeDescAlias(TypeDesc aliasDesc)
		throws ComJniException
	{
		// The alias TypeDesc is passed as its buffer address, so its contents must be set before
		// the call.
		Variant v1 = new Variant(aliasDesc.getBuffer(), VarType.VT_UI8, false);
		vtblCallL(17, v1, ICreateTypeInfo.IID);
		v1.release();
	}

	@Override
	public void defineFuncAsDllEntry(int index, String dllName, String name)
		throws ComJniException
	{
		Variant v1[] = new Variant[3];
		// The three arguments are packed in this order: function index, DLL name and entry-point
		// name.
		v1[0] = new Variant(index, VarType.VT_UINT, false);
		v1[1] = new Variant(dllName, false);
		v1[2] = new Variant(name, false);
		vtblCallL(18, v1, ICreateTypeInfo.IID);
		for (int i = 0; i < v1.length; i++)
		{	v1[i].release();	}
	}

	@Override
	public void setFuncDocString(int index, String szDocString)
		throws ComJniException
	{
		Variant v1[] = new Variant[2];
		v1[0] = new Variant(index, VarType.VT_UINT, false);
		v1[1] = new Variant(szDocString, false);
		vtblCallL(19, v1, ICreateTypeInfo.IID);
		for (int i = 0; i < v1.length; i++)
		{	v1[i].release();	}
	}

	@Override
	public void setVarDocString(int index, String szDocString)
		throws ComJniException
	{
		Variant v1[] = new Variant[2];
		v1[0] = new Variant(index, VarType.VT_UINT, false);
		v1[1] = new Variant(szDocString, false);
		vtblCallL(20, v1, ICreateTypeInfo.IID);
		for (int i = 0; i < v1.length; i++)
		{	v1[i].release();	}
	}

	@Override
	public void setFuncHelpContext(int index, int dwHelpContext)
		throws ComJniException
	{
		Variant v1[] = new Variant[2];
		v1[0] = new Variant(index, VarType.VT_UINT, false);
		v1[1] = new Variant(dwHelpContext, VarType.VT_UI4, false);
		vtblCall(21, v1, ICreateTypeInfo.IID);
		for (int i = 0; i < v1.length; i++)
		{	v1[i].release();	}
	}

	@Override
	public void setVarHelpContext(int index, int dwHelpContext)
		throws ComJniException
	{
		Variant v1[] = new Variant[2];
		v1[0] = new Variant(index, VarType.VT_UINT, false);
		v1[1] = new Variant(dwHelpContext, VarType.VT_UI4, false);
		vtblCallL(22, v1, ICreateTypeInfo.IID);
		for (int i = 0; i < v1.length; i++)
		{	v1[i].release();	}
	}

	@Override
	public void setMops(int index, String bstrMops)
		throws ComJniException
	{
		Variant v1[] = new Variant[2];
		v1[0] = new Variant(index, VarType.VT_UINT, false);
		v1[1] = new Variant(bstrMops, false);
		vtblCall(23, v1, ICreateTypeInfo.IID);
		for (int i = 0; i < v1.length; i++)
		{	v1[i].release();	}
	}

	@Override
	public void layOut()
		throws ComJniException
	{
		// layOut takes no arguments, so only the slot and the IID are passed, and no Variants are
		// created or released.
		vtblCallL(25, ICreateTypeInfo.IID);
	}

	/**
	 * Receives the raw interface pointer rather than this wrapper, together with the function
	 * index and the Java String array of names.
	 */
	native static void jniSetNames(long nativePtr, int index, String[] names);
}
