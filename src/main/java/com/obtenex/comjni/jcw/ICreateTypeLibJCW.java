/*
 * Wraps a native ICreateTypeLib pointer so Java code can name, version and document a type library
 * and add type descriptions to it. The factories turn a zero pointer or a null IUnknown into null
 * and otherwise reach IUnknownJCW through the protected constructors. createTypeInfo hands back a
 * new ICreateTypeInfoJCW for each type added, and saveAllChanges at slot 12 takes no arguments.
 * Every method calls a fixed vtable slot from 3 upward with ICreateTypeLib.IID and releases its
 * Variants afterwards. ICreateTypeLib2JCW builds on these slots.
 */
package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.ICreateTypeInfo;
import com.obtenex.comjni.ICreateTypeLib;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

// ----------------------------------------------------------------------------
public class ICreateTypeLibJCW extends IUnknownJCW
		             implements ICreateTypeLib, IUnknown
{
	// --------------------------------------------------------------------------
	public static ICreateTypeLib getICreateTypeLibFromComPtr(long nativePtr,
		                                         boolean addRef)
		throws ComJniException
	{
		// A zero pointer returns null; otherwise addRef is passed unchanged to IUnknownJCW.
		return (nativePtr == 0) ? null : new ICreateTypeLibJCW(nativePtr, addRef);
	}

	public static ICreateTypeLib getICreateTypeLibFromComPtr(long nativePtr)
		throws ComJniException
	{
		return (nativePtr == 0) ? null : new ICreateTypeLibJCW(nativePtr);
	}

	public static ICreateTypeLib getICreateTypeLibFromUnknown(IUnknown unknownPtr)
		throws ComJniException
	{
		// A null IUnknown gives null; otherwise the wrapper is built from it together with
		// ICreateTypeLib.IID.
		return (unknownPtr == null) ? null : new ICreateTypeLibJCW(unknownPtr);
	}

	public static ICreateTypeLib convertComPtrToICreateTypeLib(long nativePtr, boolean release)
		throws ComJniException
	{
		// The literal true only picks the three-argument constructor; its value is ignored there,
		// and only release reaches the superclass.
		return (nativePtr == 0) ? null : new ICreateTypeLibJCW(nativePtr, true, release);
	}

	// --------------------------------------------------------------------------
	protected ICreateTypeLibJCW(long nativePtr, boolean addRef)
		throws ComJniException
	{
		super(nativePtr, addRef);
	}

	protected ICreateTypeLibJCW(long nativePtr)
		throws ComJniException
	{
		super(nativePtr, ICreateTypeLib.IID);
	}

	protected ICreateTypeLibJCW(long nativePtr, Guid requestedIID)
		throws ComJniException
	{
		super(nativePtr, requestedIID);
	}

	protected ICreateTypeLibJCW(IUnknown unknownPtr)
		throws ComJniException
	{
		super(unknownPtr, ICreateTypeLib.IID);
	}

	protected ICreateTypeLibJCW(IUnknown unknownPtr, Guid requestedIID)
		throws ComJniException
	{
		super(unknownPtr, requestedIID);
	}

	protected ICreateTypeLibJCW(long nativePtr, boolean unused, boolean release)
		throws ComJniException
	{
		// The middle boolean is never read; ICreateTypeLib.IID and release are what IUnknownJCW
		// receives.
		super(nativePtr, ICreateTypeLib.IID, release);
	}

	protected ICreateTypeLibJCW(long nativePtr, Guid requestedIID, boolean release)
		throws ComJniException
	{
		super(nativePtr, requestedIID, release);
	}

	@Override
	public ICreateTypeInfo createTypeInfo(String name, int kind)
		throws ComJniException
	{
		Variant v1[] = new Variant[3];
		// name goes in by value, kind is wrapped without an explicit VarType, and the third
		// Variant is a by-reference IUnknown slot that starts as null and receives the new type
		// info.
		v1[0] = new Variant(name, false);
		v1[1] = new Variant(kind, false);
		v1[2] = new Variant((IUnknown)null, true);
		vtblCallL(3, v1, ICreateTypeLib.IID);
		// The out pointer is detached and wrapped with addRef false, so the new wrapper does not
		// add a reference of its own. If the slot stays zero, the factory returns null. This
		// happens before the release loop runs over v1[2].
		ICreateTypeInfo retv = ICreateTypeInfoJCW.getICreateTypeInfoFromComPtr(v1[2].detachUnknownPtr(), false);
		for (int i = 0; i < v1.length; i++)
		{	v1[i].release();	}
		return retv;
	}

	@Override
	public void setName(String szName)
		throws ComJniException
	{
		Variant v1 = new Variant(szName, false);
		vtblCallL(4, v1, ICreateTypeLib.IID);
		v1.release();
	}

	@Override
	public void setVersion(short wMajorVerNum, short wMinorVerNum)
		throws ComJniException
	{
		Variant v1[] = new Variant[2];
		// As in ICreateTypeInfoJCW.setVersion, major then minor go out as VT_UI2, but here through
		// slot 5.
		v1[0] = new Variant(wMajorVerNum, VarType.VT_UI2, false);
		v1[1] = new Variant(wMinorVerNum, VarType.VT_UI2, false);
		vtblCallL(5, v1, ICreateTypeLib.IID);
		for (int i = 0; i < v1.length; i++)
		{	v1[i].release();	}
	}

	@Override
	public void setGuid(Guid[] guid)
		throws ComJniException
	{
		// Only element 0 of guid is sent with the true flag, and after the call it is overwritten
		// with the Guid the Variant holds.
		Variant v1 = new Variant(guid[0], true);
		vtblCallL(6, v1, ICreateTypeLib.IID);
		guid[0] = v1.getGuid();
		v1.release();
	}

	@Override
	public void setDocString(String szDoc)
		throws ComJniException
	{
		Variant v1 = new Variant(szDoc, false);
		vtblCallL(7, v1, ICreateTypeLib.IID);
		v1.release();
	}

	@Override
	public void setHelpFileName(String szHelpFileName)
		 throws ComJniException
	{
		Variant v1 = new Variant(szHelpFileName, false);
		vtblCallL(8, v1, ICreateTypeLib.IID);
		v1.release();
	}

	@Override
	public void setHelpContext(int dwHelpContext)
		throws ComJniException
	{
		Variant v1 = new Variant(dwHelpContext, VarType.VT_UI4, false);
		vtblCallL(9, v1, ICreateTypeLib.IID);
		v1.release();
	}

	@Override
	public void setLcid(int lcidValue)
		throws ComJniException
	{
		// The locale identifier is sent as a VT_UI4 value.
		Variant v1 = new Variant(lcidValue, VarType.VT_UI4, false);
		vtblCallL(10, v1, ICreateTypeLib.IID);
		v1.release();
	}

	@Override
	public void setLibFlags(int flags)
		throws ComJniException
	{
		Variant v1 = new Variant(flags, VarType.VT_UINT, false);
		vtblCallL(11, v1, ICreateTypeLib.IID);
		v1.release();
	}

	@Override
	public void saveAllChanges()
		throws ComJniException
	{
		// Takes no arguments, so only slot 12 and the IID are passed.
		vtblCallL(12, ICreateTypeLib.IID);
	}
}
