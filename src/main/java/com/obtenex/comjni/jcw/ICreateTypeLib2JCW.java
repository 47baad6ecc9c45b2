/*
 * Extends the ICreateTypeLib wrapper with the four extra operations of ICreateTypeLib2, using the
 * same factory and constructor pattern. Its methods call vtable slots 13 to 16, directly after the
 * parent's last slot, saveAllChanges at 12, and pass ICreateTypeLib2.IID. Like the parent, each
 * method builds Variants, makes the call, copies back any by-reference values and then releases
 * the Variants.
 */
package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.ICreateTypeLib2;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

// ----------------------------------------------------------------------------
public class ICreateTypeLib2JCW extends ICreateTypeLibJCW
                 implements ICreateTypeLib2
{
	// --------------------------------------------------------------------------
	public static ICreateTypeLib2 getICreateTypeLib2FromComPtr(long nativePtr,
		                                         boolean addRef)
		throws ComJniException
	{
		// A zero pointer gives null; otherwise the pointer and addRef pass through
		// ICreateTypeLibJCW on up to IUnknownJCW.
		return (nativePtr == 0) ? null : new ICreateTypeLib2JCW(nativePtr, addRef);
	}

	public static ICreateTypeLib2 getICreateTypeLib2FromComPtr(long nativePtr)
		throws ComJniException
	{
		return (nativePtr == 0) ? null : new ICreateTypeLib2JCW(nativePtr);
	}

	public static ICreateTypeLib2 getICreateTypeLib2FromUnknown(IUnknown unknownPtr)
		throws ComJniException
	{
		return (unknownPtr == null) ? null : new ICreateTypeLib2JCW(unknownPtr);
	}

	public static ICreateTypeLib2 convertComPtrToICreateTypeLib2(long nativePtr, boolean release)
		throws ComJniException
	{
		// The literal true only selects the three-argument constructor, whose middle boolean is
		// not read; that constructor sends ICreateTypeLib2.IID together with release.
		return (nativePtr == 0) ? null : new ICreateTypeLib2JCW(nativePtr, true, release);
	}

	// --------------------------------------------------------------------------
	protected ICreateTypeLib2JCW(long nativePtr, boolean addRef)
		throws ComJniException
	{
		super(nativePtr, addRef);
	}

	protected ICreateTypeLib2JCW(long nativePtr)
		throws ComJniException
	{
		super(nativePtr, ICreateTypeLib2.IID);
	}

	protected ICreateTypeLib2JCW(long nativePtr, Guid requestedIID)
		throws ComJniException
	{
		super(nativePtr, requestedIID);
	}

	protected ICreateTypeLib2JCW(IUnknown unknownPtr)
		throws ComJniException
	{
		super(unknownPtr, ICreateTypeLib2.IID);
	}

	protected ICreateTypeLib2JCW(IUnknown unknownPtr, Guid requestedIID)
		throws ComJniException
	{
		super(unknownPtr, requestedIID);
	}

	protected ICreateTypeLib2JCW(long nativePtr, boolean unused, boolean release)
		throws ComJniException
	{
		super(nativePtr, ICreateTypeLib2.IID, release);
	}

	protected ICreateTypeLib2JCW(long nativePtr, Guid requestedIID, boolean release)
		throws ComJniException
	{
		super(nativePtr, requestedIID, release);
	}

	@Override
	public void deleteTypeInfo(String szName)
		throws ComJniException
	{
		Variant v1 = new Variant(szName, false);
		// Slot 13 is the first one after the inherited ICreateTypeLib methods, so the name is
		// passed alone, by value.
		vtblCallL(13, v1, ICreateTypeLib2.IID);
		v1.release();
	}

	@Override
	public void setCustData(Guid[] guids, Variant[] vars)
		throws ComJniException
	{
		Variant v1[] = new Variant[2];
		// Only element 0 of each array is sent, both with the true flag. After the call, guids[0]
		// and vars[0] are overwritten with what the Variants hold, so an empty array throws before
		// the native call.
		v1[0] = new Variant(guids[0], true);
		v1[1] = new Variant(vars[0], true);
		vtblCallL(14, v1, ICreateTypeLib2.IID);
		guids[0] = v1[0].getGuid();
		vars[0] = v1[1].getVariant();
		for (int i = 0; i < v1.length; i++)
		{	v1[i].release();	}
	}

	@Override
	public void setHelpStringContext(int dwHelpStringContext)
		throws ComJniException
	{
		Variant v1 = new Variant(dwHelpStringContext, VarType.VT_UI4, false);
		// The help string context is sent as a VT_UI4 value and is not read back.
		vtblCallL(15, v1, ICreateTypeLib2.IID);
		v1.release();
	}

	@Override
	public void setHelpStringDll(String szFileName)
		throws ComJniException
	{
		Variant v1 = new Variant(szFileName, false);
		vtblCallL(16, v1, ICreateTypeLib2.IID);
		v1.release();
	}
}
