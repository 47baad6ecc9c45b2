/*
 * Tests type library support end to end. Libraries are built through ICreateTypeLib2 and
 * ICreateTypeInfo, then read back through ITypeLib and ITypeInfo both before and after saving. The
 * tests also register them and check the HRESULTs for bad files and missing elements. shapes() has
 * TypeLibs write ShapesLib into the JUnit temp directory, and most tests load that file and
 * compare each stored attribute with what buildShapes set. hr turns an expected failure into its
 * HRESULT so it can be asserted in one line.
 */
package com.obtenex.comjni;

import static com.obtenex.comjni.TypeLibs.*;
import static org.junit.jupiter.api.Assertions.*;

import com.obtenex.comjni.jcw.*;
import com.obtenex.util.Guid;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Type libraries: create, save, load, read back, register; and their errors. */
class TypeLibTest
{
	/**
	 * HRESULTs compared against ComJniException.ErrorCode; as hex literals above 0x7FFFFFFF they
	 * are negative ints.
	 */
	static final int TYPE_E_NAMECONFLICT = 0x8002802D, TYPE_E_ELEMENTNOTFOUND = 0x8002802B, TYPE_E_INVALIDSTATE = 0x80028029,
		TYPE_E_CANTLOADLIBRARY = 0x80029C4A, E_NOINTERFACE = 0x80004002;

	@TempDir Path dir;

	/**
	 * A throwing lambda type, so hr can wrap any call as c::run.
	 */
	interface Call { void run() throws Throwable; }

	/**
	 * Asserts the call fails with a COM error rather than another ComJniException type, and
	 * returns its HRESULT.
	 */
	static int hr(Call c)
	{
		ComJniException e = assertThrows(ComJniException.class, c::run);
		assertEquals(ComJniException.eComError, e.Type);
		return e.ErrorCode;
	}

	/**
	 * Each call rebuilds shapes.tlb in the temp directory and returns its path, overwriting any
	 * earlier file there.
	 */
	String shapes() throws Exception
	{
		String path = dir.resolve("shapes.tlb").toString();
		new TypeLibs().buildShapes(path);
		return path;
	}

	@Test
	void createdLibraryIsReadableBeforeSavingAndRefusesDuplicateNames() throws Exception
	{
		TypeLibs b = new TypeLibs();
		ICreateTypeLib2 lib = ComLib.createTypeLib2(dir.resolve("made.tlb").toString());
		// setName goes through a second wrapper made from lib's raw pointer, so it names the same
		// library.
		ICreateTypeLib2JCW.convertComPtrToICreateTypeLib2(lib.getPtr(), true).setName("Made");
		ICreateTypeInfo point = b.record(lib, "Point", POINT, "x", VT_I2, "y", VT_I4);
		ICreateTypeInfo iface = lib.createTypeInfo("IThing", INTERFACE);
		// Two functions are added at index 0 and 1. Function 0 is deleted below, so IThing is left
		// with a single function, Move, with memid 2.
		b.addFunc(iface, 0, 1, FUNC_PUREVIRTUAL, VT_HRESULT, null);
		b.addFunc(iface, 1, 2, FUNC_PUREVIRTUAL, VT_HRESULT, null, VT_I4);
		iface.setFuncAndParamNames(1, new String[] { "Move", "by" });
		iface.setSchema("thing-schema");
		// Removing function 0 moves Move to index 0, which is why setFuncDocString(1, ...) below
		// finds no element.
		ICreateTypeInfo2JCW.getICreateTypeInfo2FromUnknown(iface).deleteFuncDesc(0);
		// Name checks ignore case: "point" and "POINT" clash with the type Point, and "X" with the
		// field x.
		assertEquals(TYPE_E_NAMECONFLICT, hr(() -> lib.createTypeInfo("point", RECORD)));
		assertEquals(TYPE_E_NAMECONFLICT, hr(() -> ICreateTypeInfo2JCW.getICreateTypeInfo2FromUnknown(iface).setName("POINT")));
		assertEquals(TYPE_E_NAMECONFLICT, hr(() -> point.setVarName(1, "X")));
		assertEquals(TYPE_E_ELEMENTNOTFOUND, hr(() -> iface.setFuncDocString(1, "no such function")));

		// The library under construction answers as ITypeLib, so it can be read before any save.
		ITypeLib read = ITypeLibJCW.getITypeLibFromUnknown(lib);
		assertEquals(2, read.getTypeInfoCount());
		ITypeInfo thing = read.getTypeInfo(1);
		assertEquals("INTERFACE: IThing", thing.toString());
		// getNames looks up member id 2, Move, and returns the function name followed by its
		// parameter name.
		assertArrayEquals(new String[] { "Move", "by" }, thing.getNames(2, 5));
		TypeAttr ta = thing.getTypeAttr();
		assertEquals(1, ta.getFuncCount());
		// 8 bytes is one pointer-sized slot on a 64-bit process for the single remaining function;
		// the deleted one no longer counts.
		assertEquals(8, ta.getVftSize());
		assertEquals("thing-schema", ta.getSchema());
		ta.release();
		// Deleting by name works on the unsaved library and shows at once through read. A second
		// delete of the same name fails.
		lib.deleteTypeInfo("Point");
		assertEquals(1, read.getTypeInfoCount());
		assertEquals(TYPE_E_ELEMENTNOTFOUND, hr(() -> lib.deleteTypeInfo("Point")));
		// Frees the native description buffers that record and addFunc allocated.
		b.free();
	}

	@Test
	void savedLibraryLoadsBackWithEveryKindOfType() throws Exception
	{
		// loadTypeLib reads the file shapes() saved, so every value below has gone through a save
		// and a load.
		ITypeLib lib = ComLib.loadTypeLib(shapes());
		assertEquals(5, lib.getTypeInfoCount());
		// Type infos come back in the order buildShapes created them.
		int[] kinds = { ENUM, RECORD, ALIAS, INTERFACE, DISPATCH };
		for (int i = 0; i < kinds.length; i++) assertEquals(kinds[i], lib.getTypeInfoType(i));
		Documentation doc = lib.getDocumentation();
		assertEquals("ShapesLib", doc.name);
		assertEquals("Shapes for tests", doc.docString);
		assertEquals("shapes.hlp", doc.helpFile);
		assertEquals(7, doc.helpContext);
		TLibAttr la = lib.getLibAttr();
		assertEquals(LIBID, la.getGuid());
		assertEquals(0x409, la.getLCID());
		assertEquals(2, la.getMajorVerNum());
		assertEquals(1, la.getMinorVerNum());
		assertEquals(2, la.getLibFlags());
		la.release();
		Variant[] cust = { null };
		ITypeLib2 lib2 = ITypeLib2JCW.getITypeLib2FromUnknown(lib);
		// The GUID is passed in a one-element array and the value lands in cust[0]; cust is reused
		// for every lookup below.
		lib2.getCustData(new Guid[] { BUILT_BY }, cust);
		assertEquals("TypeLibs", cust[0].getString());
		String[] help = { null }, dll = { null };
		int[] ctx = { 0 }, names = { 0 }, chars = { 0 };
		// Index -1 asks about the library itself. The context returned is the help string context
		// 3, not the help context 7.
		lib2.remoteGetDocumentation2(-1, 0x409, 0, help, ctx, dll);
		assertArrayEquals(new Object[] { "Shapes for tests", 3, "shapes.dll" }, new Object[] { help[0], ctx[0], dll[0] });
		lib2.remoteGetLibStatistics(names, chars);
		assertEquals(14, names[0]);	// "colour" and "Colour" count once
		// The total character count of the unique names; adding or renaming any name in
		// buildShapes changes both statistics.
		assertEquals(66, chars[0]);

		// Looked up by the GUID that buildShapes set with setGuid.
		ITypeInfo ishape = lib.getTypeInfoOfGuid(ISHAPE);
		assertEquals("INTERFACE: IShape", ishape.toString());
		TypeAttr ta = ishape.getTypeAttr();
		assertEquals(INTERFACE, ta.getTypeKind());
		assertEquals(0x100, ta.getTypeFlags());
		assertEquals(1, ta.getFuncCount());
		ta.release();
		FuncDesc fd = ishape.getFuncDesc(0);
		assertEquals(1, fd.getMemid());
		assertEquals(VT_HRESULT, fd.getElemDescFunc().getTDesc().getVt());
		ElemDesc scale = fd.getElemDescParam()[0];
		assertEquals(VT_R8, scale.getTDesc().getVt());
		// 0x31 is in, optional and has-default, as addFunc sets for a parameter that has a default
		// value.
		assertEquals(0x31, scale.getParamFlags());
		assertEquals(2.5, scale.getDefaultValue().getDouble());
		assertEquals("Area", fd.getDocumentation().name);
		assertEquals("The area", fd.getDocumentation().docString);
		// The help context 11 comes from setFuncHelpContext. The help string context 12 is
		// separate and is read below through remoteGetDocumentation2.
		assertEquals(11, fd.getDocumentation().helpContext);
		fd.release();
		assertArrayEquals(new String[] { "Area", "scale" }, ishape.getNames(1, 2));
		ITypeInfo2 ishape2 = ITypeInfo2JCW.getITypeInfo2FromUnknown(ishape);
		int[] index = { -1 };
		// Finds the index of the function with memid 1 called as a plain function; IShape has only
		// Area, at index 0.
		ishape2.getFuncIndexOfMemId(1, INVOKE_FUNC, index);
		assertEquals(0, index[0]);
		ishape2.getFuncCustData(0, new Guid[] { BUILT_BY }, cust);
		assertEquals(42, cust[0].getInt());
		ishape2.getParamCustData(0, 0, new Guid[] { BUILT_BY }, cust);
		assertEquals("scale", cust[0].getString());
		// The same BUILT_BY GUID keys a different value at each level: library, type, function,
		// parameter, variable and implemented type. Each answer therefore shows which level was
		// read.
		ishape2.getCustData(new Guid[] { BUILT_BY }, cust);
		assertTrue(cust[0].getBoolean());
		int[] kind = { -1 }, flags = { 0 };
		ishape2.getTypeKind(kind);
		ishape2.getTypeFlags(flags);
		assertArrayEquals(new int[] { INTERFACE, 0x100 }, new int[] { kind[0], flags[0] });
		ishape2.remoteGetDocumentation2(-1, 0, 0x409, help, ctx, dll);
		assertArrayEquals(new Object[] { "A shape", 5, "shapes.dll" }, new Object[] { help[0], ctx[0], dll[0] });
		// memid 1 is Area, so the function's doc string and its help string context 12 come back.
		ishape2.remoteGetDocumentation2(1, 0, 0x409, help, ctx, dll);
		assertArrayEquals(new Object[] { "The area", 12 }, new Object[] { help[0], ctx[0] });

		ITypeInfo dshape = lib.getTypeInfoOfGuid(DSHAPE);
		// Flag 1, set by setImplTypeFlags(0, 1) on the first implemented interface.
		assertEquals(1, dshape.getImplTypeFlags(0));
		// The href of implemented type 0 resolves back to IShape.
		assertEquals("INTERFACE: IShape", dshape.getRefTypeInfo(dshape.getRefTypeOfImplType(0)).toString());
		// DShape is the fifth type created, so its index is 4.
		assertEquals(4, dshape.getContainingTypeLib().index);
		// Documentation is looked up by memid; Draw was added with memid 5.
		assertEquals("Draw", dshape.getDocumentation(5).name);
		ITypeInfo2JCW.getITypeInfo2FromUnknown(dshape).getImplTypeCustData(0, new Guid[] { BUILT_BY }, cust);
		assertEquals(1.5, cust[0].getDouble());

		// Type 0 is Colour, and its variable 1 is the constant Green with value 2.
		VarDesc green = lib.getTypeInfo(0).getVarDesc(1);
		assertEquals(VAR_CONST, green.getVarKind());
		assertEquals(2, green.getVarValue().getInt());
		assertEquals("Green", green.getDocumentation().name);
		green.release();
		TypeAttr alias = lib.getTypeInfo(2).getTypeAttr();
		assertEquals(VT_UI4, alias.getTDescAlias().getVt());
		// An alias to VT_UI4 has the 4-byte size of its target.
		assertEquals(4, alias.getInstanceSize());
		alias.release();
		TypeAttr point = lib.getTypeInfo(1).getTypeAttr();
		assertEquals(POINT, point.getGuid());
		assertEquals(24, point.getInstanceSize());	// x@0, y@4, label@8, colour@16
		point.release();
		VarDesc colour = lib.getTypeInfo(1).getVarDesc(3);
		assertEquals(16, colour.getOInst());
		ITypeInfo2 point2 = ITypeInfo2JCW.getITypeInfo2FromUnknown(lib.getTypeInfo(1));
		point2.getVarCustData(3, new Guid[] { BUILT_BY }, cust);
		assertEquals(3, cust[0].getInt());
		// Fields were added with memid -1, so the stored memid is the one the library assigned;
		// the lookup maps it back to field index 3.
		point2.getVarIndexOfMemId(colour.getMemid(), index);
		assertEquals(3, index[0]);
		// The colour field's href, resolved from Point, leads to the Colour enum it was built
		// from.
		assertEquals("ENUM: Colour", lib.getTypeInfo(1).getRefTypeInfo(colour.getElemDesc().getTDesc().getHRefType()).toString());
		colour.release();
	}

	@Test
	void registeredLibraryIsFoundByItsGuidAndHashesIgnoreCase() throws Exception
	{
		// Registration is for LIBID version 2.1 and LCID 0x409, so lookups for another version or
		// another LCID return null.
		String path = shapes();
		ComLib.registerTypeLib(ComLib.loadTypeLib(path), path);
		assertEquals(path, ComLib.queryPathOfRegTypeLib(LIBID, (short)2, (short)1, 0x409));
		assertNull(ComLib.queryPathOfRegTypeLib(LIBID, (short)3, (short)0, 0x409));
		assertNull(ComLib.queryPathOfRegTypeLib(LIBID, (short)2, (short)1, 0x407));
		File moved = dir.resolve("moved.tlb").toFile();
		assertTrue(new File(path).renameTo(moved));
		// Loading the moved file in register mode re-registers it, so the query then yields the
		// new canonical path.
		ComLib.loadTypeLibEx(moved.getPath(), 1);	// REGKIND_REGISTER
		assertEquals(moved.getCanonicalPath(), ComLib.queryPathOfRegTypeLib(LIBID, (short)2, (short)1, 0x409));

		// The hash ignores case and tells different names apart. The overload without an LCID is
		// expected to match the local system default.
		assertEquals(ComLib.lHashValOfName(0x409, "DrawShape"), ComLib.lHashValOfName(0x409, "dRAWsHAPE"));
		assertEquals(ComLib.lHashValOfName(LCID.getLocalSystemDefault(), "DrawShape"), ComLib.lHashValOfName("DRAWSHAPE"));
		assertNotEquals(ComLib.lHashValOfName(0x409, "DrawShape"), ComLib.lHashValOfName(0x409, "DrawShapes"));
	}

	@Test
	void filesThatAreNoTypeLibraryAndMissingElementsFail() throws Exception
	{
		// Plain text and a missing file both fail with TYPE_E_CANTLOADLIBRARY.
		Path text = Files.writeString(dir.resolve("notes.tlb"), "not a type library");
		assertEquals(TYPE_E_CANTLOADLIBRARY, hr(() -> ComLib.loadTypeLib(text.toString())));
		assertEquals(TYPE_E_CANTLOADLIBRARY, hr(() -> ComLib.loadTypeLib(dir.resolve("none.tlb").toString())));
		byte[] saved = Files.readAllBytes(Path.of(shapes()));
		// A valid library cut to half its bytes fails with a different code, TYPE_E_INVALIDSTATE.
		Path cut = Files.write(dir.resolve("cut.tlb"), java.util.Arrays.copyOf(saved, saved.length / 2));
		assertEquals(TYPE_E_INVALIDSTATE, hr(() -> ComLib.loadTypeLibEx(cut.toString(), 2)));

		// The shapes() call above left a valid shapes.tlb here, which this reopens; it holds types
		// 0 to 4 only.
		ITypeLib lib = ComLib.loadTypeLib(dir.resolve("shapes.tlb").toString());
		assertEquals(TYPE_E_ELEMENTNOTFOUND, hr(() -> lib.getTypeInfo(5)));
		assertEquals(TYPE_E_ELEMENTNOTFOUND, hr(() -> lib.getTypeInfoOfGuid(LIBID)));
		// Type 3 is IShape, which has no member with memid 99.
		assertEquals(TYPE_E_ELEMENTNOTFOUND, hr(() -> lib.getTypeInfo(3).getNames(99, 1)));
		// A loaded library does not answer to ICreateTypeLib, so the call fails with
		// E_NOINTERFACE.
		assertEquals(E_NOINTERFACE, hr(() -> ICreateTypeLibJCW.getICreateTypeLibFromComPtr(lib.getAddRefPtr()).setName("x")));
	}
}
