/*
 * Builds type libraries the way a native caller would: it fills FUNCDESC, VARDESC and ELEMDESC
 * structures in native buffers and hands them to ICreateTypeInfo. Every buffer comes from alloc
 * and is tracked in mem until free closes them all, so descriptions stay valid throughout building
 * and saving. addFunc and addVar borrow an ITypeInfo view of the type being built only to attach
 * the description wrappers. record and buildShapes compose these into ShapesLib, whose fixed
 * contents TypeLibTest checks.
 */
package com.obtenex.comjni;

import static org.junit.jupiter.api.Assertions.*;

import com.obtenex.comjni.jcw.ICreateTypeInfo2JCW;
import com.obtenex.comjni.jcw.ITypeInfoJCW;
import com.obtenex.util.Guid;
import java.util.ArrayList;
import java.util.List;

/** Builds type libraries through ICreateTypeLib2 / ICreateTypeInfo as a caller does, with descriptions in task memory. */
class TypeLibs
{
	static final int ENUM = 0, RECORD = 1, INTERFACE = 3, DISPATCH = 4, ALIAS = 6;
	static final int FUNC_PUREVIRTUAL = 1, FUNC_DISPATCH = 4, INVOKE_FUNC = 1, VAR_PERINSTANCE = 0, VAR_CONST = 2;
	static final short VT_I1 = 16, VT_I2 = 2, VT_I4 = 3, VT_R8 = 5, VT_BSTR = 8, VT_VOID = 24, VT_HRESULT = 25,
		VT_UI4 = 19, VT_USERDEFINED = 29, VT_CARRAY = 28;
	static final Guid LIBID = new Guid(0x5A1B0001, (short)0x7E57, (short)0x4C1B, new char[]{});
	static final Guid POINT = new Guid(0x5A1B0002, (short)0x7E57, (short)0x4C1B, new char[]{});
	static final Guid ISHAPE = new Guid(0x5A1B0003, (short)0x7E57, (short)0x4C1B, new char[]{});
	static final Guid DSHAPE = new Guid(0x5A1B0004, (short)0x7E57, (short)0x4C1B, new char[]{});
	static final Guid BUILT_BY = new Guid(0x5A1B0005, (short)0x7E57, (short)0x4C1B, new char[]{});

	/**
	 * Every buffer handed out by alloc, kept so free can close them together once the library is
	 * built.
	 */
	final List<UDT> mem = new ArrayList<>();

	UDT alloc(int size)
	{
		UDT u = new UDT(size);
		mem.add(u);
		return u;
	}

	void free() throws Exception
	{
		for (UDT u : mem) u.close();
		// Clearing the list means a later free closes nothing twice.
		mem.clear();
	}

	static ITypeInfo info(ICreateTypeInfo cti) throws ComJniException
	{
		// An ITypeInfo view of the type under construction, needed by the description wrappers;
		// callers release it.
		return ITypeInfoJCW.getITypeInfoFromUnknown(cti);
	}

	/** An ELEMDESC of type vt at address at (ref: the hrefType for VT_USERDEFINED, the ARRAYDESC for VT_CARRAY). */
	static ElemDesc elem(long at, short vt, long ref) throws ComJniException
	{
		// Writes into existing memory at at and allocates nothing.
		ElemDesc e = ElemDesc.attach(at);
		e.getTDesc().setVt(vt);
		// An hrefType is 32 bits, so the long ref is narrowed.
		if (vt == VT_USERDEFINED) e.getTDesc().setHRefType((int)ref);
		// For VT_CARRAY the ARRAYDESC pointer goes into the TYPEDESC union at its start, where an
		// hrefType would otherwise sit.
		if (vt == VT_CARRAY) NativeMemory.setAsPtr(at, ref);
		return e;
	}

	/** Adds function index; param 0 of type R8 gets the default value def when def is not null. */
	void addFunc(ICreateTypeInfo cti, int index, int memid, int kind, short ret, Double def, short... params) throws ComJniException
	{
		ITypeInfo ti = info(cti);
		// The FUNCDESC is built in a tracked buffer, so its memory stays allocated until free.
		FuncDesc fd = FuncDesc.getFuncDescFromPtr(alloc(FuncDesc.BufferSize).getBuffer(), ti);
		fd.setMemid(memid);
		fd.setFuncKind(kind);
		fd.setInvKind(INVOKE_FUNC);
		fd.setCallConv(4);
		fd.setParamCount((short)params.length);
		elem(fd.getElemDescFunc().getBuffer(), ret, 0);
		// With no parameters one slot is still allocated; a param count of 0 keeps it from being
		// read as a parameter.
		UDT p = alloc(ElemDesc.BufferSize * Math.max(1, params.length));
		for (int i = 0; i < params.length; i++) elem(p.getBuffer() + ElemDesc.BufferSize * i, params[i], 0);
		if (def != null)
		{
			UDT dx = alloc(32);	// PARAMDESCEX: cBytes, then the VARIANT at 8
			// cBytes holds the structure size, 32.
			NativeMemory.jniSetInt(dx.getBuffer(), 32);
			NativeMemory.jniSetShort(dx.getBuffer() + 8, VT_R8);
			NativeMemory.jniSetDouble(dx.getBuffer() + 16, def);
			ElemDesc e = ElemDesc.attach(p.getBuffer());
			// The PARAMDESC follows the TYPEDESC inside the first ELEMDESC. Its pointer is set to
			// the PARAMDESCEX, so a default only ever applies to parameter 0.
			NativeMemory.setAsPtr(e.getBufferOffset(TypeDesc.BufferSize, 0), dx.getBuffer());
			e.setParamFlags((short)(0x1 | 0x10 | 0x20));	// in, optional, has default
		}
		// Links the parameter array into the FUNCDESC before it is handed to addFuncDesc.
		NativeMemory.setAsPtr(fd.getBufferOffset(0, 2), p.getBuffer());
		cti.addFuncDesc(index, fd);
		fd.release();
		ti.release();
	}

	/** Adds variable index: a field of type vt, or a constant with value when value is not null. */
	void addVar(ICreateTypeInfo cti, int index, String name, short vt, long ref, Variant value) throws ComJniException
	{
		ITypeInfo ti = info(cti);
		VarDesc vd = VarDesc.getVarDescFromPtr(alloc(VarDesc.BufferSize).getBuffer(), ti);
		// memid -1 leaves the member id to the library; TypeLibTest finds it again with
		// getVarIndexOfMemId.
		vd.setMemid(-1);
		vd.setVarKind(value == null ? VAR_PERINSTANCE : VAR_CONST);
		// For a constant, the VARIANT's pointer goes into the VARDESC's value field.
		if (value != null) NativeMemory.setAsPtr(vd.getBufferOffset(0, 2), value.getPtr());
		elem(vd.getElemDesc().getBuffer(), vt, ref);
		cti.addVarDesc(index, vd);
		// The name is set after addVarDesc, at the same index.
		cti.setVarName(index, name);
		vd.release();
		ti.release();
	}

	/** A record of fields (name, VARTYPE) pairs, laid out. */
	ICreateTypeInfo record(ICreateTypeLib lib, String name, Guid guid, Object... fields) throws ComJniException
	{
		ICreateTypeInfo r = lib.createTypeInfo(name, RECORD);
		if (guid != null) r.setGuid(new Guid[] { guid });
		// Fields come in pairs, a name then a boxed Short VARTYPE, and land at index i / 2. For
		// "x", VT_I2, "y", VT_I4 that puts x at 0 and y at 1. An odd count fails with
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i += 2)
			addVar(r, i / 2, (String)fields[i], (Short)fields[i + 1], 0, null);
		return r;
	}

	/**
	 * ShapesLib 2.1: enum Colour {Red = 1, Green = 2}; record Point {short x; int y; BSTR label; Colour colour};
	 * alias Handle = unsigned int; interface IShape {HRESULT Area([in, optional, default 2.5] double scale)};
	 * dispinterface DShape : IShape {void Draw()}; saved to path.
	 */
	void buildShapes(String path) throws Exception
	{
		// TypeLibTest reads each of these library attributes back after loading, so a change here
		// must be matched there.
		ICreateTypeLib2 lib = ComLib.createTypeLib2(path);
		lib.setName("ShapesLib");
		lib.setVersion((short)2, (short)1);
		lib.setGuid(new Guid[] { LIBID });
		lib.setDocString("Shapes for tests");
		lib.setHelpFileName("shapes.hlp");
		lib.setHelpContext(7);
		lib.setLcid(0x409);
		lib.setLibFlags(2);
		lib.setCustData(new Guid[] { BUILT_BY }, new Variant[] { new Variant("TypeLibs") });
		// The help string context 3 and the dll are kept apart from the help context 7 and the
		// help file.
		lib.setHelpStringContext(3);
		lib.setHelpStringDll("shapes.dll");

		ICreateTypeInfo colour = lib.createTypeInfo("Colour", ENUM);
		addVar(colour, 0, "Red", VT_I4, 0, new Variant(1));
		addVar(colour, 1, "Green", VT_I4, 0, new Variant(2));

		ICreateTypeInfo point = record(lib, "Point", POINT, "x", VT_I2, "y", VT_I4, "label", VT_BSTR);
		ITypeInfo colourInfo = info(colour);
		// Point's fourth field refers to Colour through the href that addRefTypeInfo returns,
		// which is why Colour is created first.
		addVar(point, 3, "colour", VT_USERDEFINED, point.addRefTypeInfo(colourInfo), null);
		ICreateTypeInfo2JCW.getICreateTypeInfo2FromUnknown(point).setVarCustData(3, new Guid[] { BUILT_BY }, new Variant[] { new Variant(3) });
		// layOut fixes offsets and instance size; Point's 24 bytes are checked in TypeLibTest.
		point.layOut();

		ICreateTypeInfo handle = lib.createTypeInfo("Handle", ALIAS);
		// The TYPEDESC inside a tracked ELEMDESC buffer serves as the alias target.
		handle.setTypeDescAlias(elem(alloc(ElemDesc.BufferSize).getBuffer(), VT_UI4, 0).getTDesc());

		ICreateTypeInfo ishape = lib.createTypeInfo("IShape", INTERFACE);
		ishape.setGuid(new Guid[] { ISHAPE });
		ishape.setTypeFlags(0x100);
		ishape.setDocString("A shape");
		// Area: memid 1, returns HRESULT, takes one double with default 2.5.
		addFunc(ishape, 0, 1, FUNC_PUREVIRTUAL, VT_HRESULT, 2.5, VT_R8);
		ishape.setFuncAndParamNames(0, new String[] { "Area", "scale" });
		ishape.setFuncDocString(0, "The area");
		ishape.setFuncHelpContext(0, 11);
		ICreateTypeInfo2 ishape2 = ICreateTypeInfo2JCW.getICreateTypeInfo2FromUnknown(ishape);
		ishape2.setFuncCustData(0, new Guid[] { BUILT_BY }, new Variant[] { new Variant(42) });
		ishape2.setParamCustData(0, 0, new Guid[] { BUILT_BY }, new Variant[] { new Variant("scale") });
		// The same GUID carries a different value at each level, so reading it back shows which
		// level answered.
		ishape2.setCustData(BUILT_BY, new Variant(true));
		ishape2.setHelpStringContext(5);
		ishape2.setFuncHelpStringContext(0, 12);
		ishape.layOut();

		ICreateTypeInfo dshape = lib.createTypeInfo("DShape", DISPATCH);
		dshape.setGuid(new Guid[] { DSHAPE });
		ITypeInfo ishapeInfo = info(ishape);
		// DShape inherits IShape through an href, and flag 1 on that implemented type is read back
		// by getImplTypeFlags.
		dshape.addImplType(0, dshape.addRefTypeInfo(ishapeInfo));
		dshape.setImplTypeFlags(0, 1);
		ICreateTypeInfo2JCW.getICreateTypeInfo2FromUnknown(dshape).setImplTypeCustData(0, new Guid[] { BUILT_BY }, new Variant[] { new Variant(1.5) });
		// Draw is a dispatch function with memid 5 and no parameters.
		addFunc(dshape, 0, 5, FUNC_DISPATCH, VT_VOID, null);
		dshape.setFuncAndParamNames(0, new String[] { "Draw" });
		dshape.layOut();

		// Saves before anything is released. Then go the ITypeInfo views, the creating interfaces,
		// the library and last the native buffers.
		lib.saveAllChanges();
		colourInfo.release();
		ishapeInfo.release();
		for (ICreateTypeInfo i : new ICreateTypeInfo[] { colour, point, handle, ishape, dshape }) i.release();
		lib.release();
		free();
	}
}
