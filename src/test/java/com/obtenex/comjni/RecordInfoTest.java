/*
 * Tests IRecordInfo on records described in type libraries built at run time through TypeLibs.
 * Records are created, filled and read by field name, copied and cleared, and matched against
 * records fetched by library GUID once the library is registered. They are checked for natural
 * field alignment, and carried in Variants, as fields of other records and as SafeArray elements.
 */
package com.obtenex.comjni;

import static com.obtenex.comjni.TypeLibs.*;
import static org.junit.jupiter.api.Assertions.*;

import com.obtenex.comjni.jcw.IRecordInfoJCW;
import com.obtenex.util.Guid;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Records (user-defined types) through IRecordInfo, in Variants and SafeArrays. */
class RecordInfoTest
{
	static final int E_INVALIDARG = 0x80070057, DISP_E_UNKNOWNNAME = 0x80020006, DISP_E_TYPEMISMATCH = 0x80020005,
		TYPE_E_LIBNOTREGISTERED = 0x8002801D;
	/**
	 * The invoke kind putField expects for an ordinary property put.
	 */
	static final int PUT = 4;	// INVOKE_PROPERTYPUT

	@TempDir Path dir;

	/**
	 * Wraps a String, a Variant or an Integer as the one-element Variant array that putField
	 * takes; any other type fails the Integer cast.
	 */
	static Variant[] val(Object v) throws ComJniException
	{
		return new Variant[] { v instanceof String ? new Variant((String)v) : v instanceof Variant ? (Variant)v : new Variant((Integer)v) };
	}

	/** A Java structure whose record is described by a record info. */
	static class Udt extends UDT
	{
		final IRecordInfo info;
		/**
		 * UDT allocates info.getSize() bytes, so the buffer always fits the described record.
		 */
		Udt(IRecordInfo info) throws ComJniException { super(info.getSize()); this.info = info; }
		@Override public IRecordInfo getRecordInfo() { return info; }
	}

	@Test
	void recordInfoCreatesCopiesAndReadsFieldsByName() throws Exception
	{
		String path = dir.resolve("shapes.tlb").toString();
		new TypeLibs().buildShapes(path);
		ITypeLib lib = ComLib.loadTypeLib(path);
		IRecordInfo ri = ComLib.getRecordInfoFromTypeInfo(lib.getTypeInfoOfGuid(POINT));
		assertEquals("Point", ri.getName());
		assertEquals(POINT, ri.getGuid());
		// Point holds a short at 0, the label BSTR pointer at 8 and the int colour at 16, which
		// gives 24 bytes.
		assertEquals(24, ri.getSize());
		assertEquals("RECORD: Point", ri.getTypeInfo().toString());

		long rec = ri.recordCreate();
		ri.putField(PUT, rec, "X", val(7));
		ri.putField(PUT, rec, "label", val("corner"));
		ri.putField(PUT, rec, "colour", val("2"));	// converted to the enum's int
		assertEquals(7, NativeMemory.jniGetShort(rec));
		assertEquals(2, NativeMemory.jniGetInt(rec + 16));
		// Field names are matched regardless of case: "x" finds X and "LABEL" finds label.
		assertEquals(7, ri.getField(rec, "x").getShort());
		assertEquals("corner", ri.getField(rec, "LABEL").getString());
		int[] count = { 0 };
		String[] names = { null };
		// With count 0 the call only reports how many fields exist; with count 1 it fills the
		// first name.
		ri.getFieldNames(count, names);
		assertEquals(4, count[0]);
		count[0] = 1;
		ri.getFieldNames(count, names);
		assertEquals("x", names[0]);

		long copy = ri.recordCreateCopy(rec);
		ri.putField(PUT, rec, "label", val("changed"));
		// The copy got its own BSTR, so changing rec's label leaves it alone.
		assertEquals("corner", ri.getField(copy, "label").getString());	// a deep copy
		// Copies rec into copy.
		ri.recordCopy(rec, copy);
		assertEquals("changed", ri.getField(copy, "label").getString());
		ri.recordClear(copy);
		// Clear freed the label string and zeroed its pointer at 8.
		assertEquals(0, NativeMemory.getAsPTR(copy + 8));
		assertEquals(7, NativeMemory.jniGetShort(copy));	// clear frees what fields hold, init zeroes them
		ri.recordInit(copy);
		assertEquals(0, NativeMemory.jniGetShort(copy));

		// Registration is needed before getRecordInfoFromGuids can find the library by LIBID,
		// version 2.1 and locale 0x409.
		ComLib.registerTypeLib(lib, path);
		IRecordInfo again = ComLib.getRecordInfoFromGuids(LIBID, 2, 1, 0x409, POINT);
		again.isMatchingType(ri);
		assertEquals(1, ComLib.getLastHResult());	// IsMatchingType's BOOL: TRUE
		// "Other" lives in a second library, so it cannot match Point.
		IRecordInfo other = ComLib.getRecordInfoFromTypeInfo(info(new TypeLibs().record(ComLib.createTypeLib(path + "2"), "Other", null)));
		again.isMatchingType(other);
		assertEquals(0, ComLib.getLastHResult());
		ri.recordDestroy(copy);
		ri.recordDestroy(rec);
	}

	@Test
	void fieldsAreLaidOutWithNaturalAlignment() throws Exception
	{
		TypeLibs b = new TypeLibs();
		ICreateTypeLib lib = ComLib.createTypeLib(dir.resolve("layout.tlb").toString());
		// Pairs of field name and type.
		Object[] fields = { "a", VT_I1, "b", VT_R8, "c", VT_I2, "d", VT_I1, "e", VT_I4 };
		ICreateTypeInfo mixed = b.record(lib, "Mixed", null, fields);
		ICreateTypeInfo packed = b.record(lib, "Packed", null, fields);
		// Alignment 4 caps the double's 8.
		packed.setAlignment((short)4);
		ICreateTypeInfo outer = b.record(lib, "Outer", null, "tag", VT_I1);
		b.addVar(outer, 1, "inner", VT_USERDEFINED, outer.addRefTypeInfo(info(mixed)), null);
		// A hand-written ARRAYDESC: the element vt at 8, one dimension at 16, and that bound's
		// element count 3 at 20.
		long shorts = b.alloc(ArrayDesc.BufferSize).getBuffer();	// short[3]
		NativeMemory.jniSetShort(shorts + 8, VT_I2);
		NativeMemory.jniSetShort(shorts + 16, (short)1);
		NativeMemory.jniSetInt(shorts + 20, 3);
		b.addVar(outer, 2, "pts", VT_CARRAY, shorts, null);
		// layOut assigns the offsets and sizes checked below.
		outer.layOut();
		VarDesc pts = info(outer).getVarDesc(2);
		ArrayDesc ad = pts.getElemDesc().getTDesc().getArrayDesc();
		assertEquals(VT_I2, ad.getTDesc().getVt());
		assertEquals(3, ad.getBounds()[0].size());
		pts.release();

		// Mixed: a at 0, b padded to 8, c at 16, d at 18, e padded to 20, ending at 24. Packed
		// puts b at 4, so c, d and e land at 12, 14 and 16, and the size is 20. Outer puts inner
		// (align 8, size 24) at 8 and pts at 32; the 6 bytes end at 38, which rounds up to 40.
		int[][] offsets = { { 0, 8, 16, 18, 20 }, { 0, 4, 12, 14, 16 }, { 0, 8, 32 } };
		int[] sizes = { 24, 20, 40 }, aligns = { 8, 4, 8 };
		ICreateTypeInfo[] types = { mixed, packed, outer };
		for (int t = 0; t < types.length; t++)
		{
			ITypeInfo ti = info(types[t]);
			for (int i = 0; i < offsets[t].length; i++)
			{
				VarDesc vd = ti.getVarDesc(i);
				assertEquals(offsets[t][i], vd.getOInst(), "field " + i + " of type " + t);
				vd.release();
			}
			TypeAttr ta = ti.getTypeAttr();
			assertEquals(sizes[t], ta.getInstanceSize());
			assertEquals(aligns[t], ta.getAlignment());
			ta.release();
			// The record info reports the same size the layout gave.
			assertEquals(sizes[t], ComLib.getRecordInfoFromTypeInfo(ti).getSize());
		}
		b.free();
	}

	@Test
	void recordsTravelInVariantsFieldsAndSafeArrays() throws Exception
	{
		TypeLibs b = new TypeLibs();
		ICreateTypeLib lib = ComLib.createTypeLib(dir.resolve("travel.tlb").toString());
		ICreateTypeInfo point = b.record(lib, "Point", POINT, "x", VT_I2, "y", VT_I4, "label", VT_BSTR);
		ICreateTypeInfo line = b.record(lib, "Line", null, "from", VT_I2);
		// from is a short and to is a Point aligned to 8, so to sits at 8 in Line.
		b.addVar(line, 1, "to", VT_USERDEFINED, line.addRefTypeInfo(info(point)), null);
		IRecordInfo ri = ComLib.getRecordInfoFromTypeInfo(info(point));
		IRecordInfo lineInfo = ComLib.getRecordInfoFromTypeInfo(info(line));

		Udt udt = new Udt(ri);
		ri.putField(PUT, udt.getBuffer(), "x", val(3));
		// false copies the record into the Variant; true, two lines below, makes it refer to udt's
		// own buffer.
		Variant byValue = new Variant(udt, false);
		assertEquals("Point", byValue.getRecordInfo().getName());
		assertNotEquals(udt.getBuffer(), byValue.getRecord());
		assertEquals(3, ri.getField(byValue.getRecord(), "x").getShort());
		assertEquals(udt.getBuffer(), new Variant(udt, true).getRecord());
		Variant owner = new Variant();
		owner.setRecord(ri, ri.recordCreateCopy(udt.getBuffer()), false);	// the Variant owns the copy and frees it
		assertEquals(3, ri.getField(owner.getRecord(), "x").getShort());
		owner.release();

		long l = lineInfo.recordCreate();
		// A Variant holding a Point record is copied into the embedded field.
		lineInfo.putField(PUT, l, "to", new Variant[] { byValue });
		Variant to = lineInfo.getField(l, "to");
		assertEquals("Point", to.getRecordInfo().getName());
		assertEquals(3, ri.getField(to.getRecord(), "x").getShort());
		Variant[] inPlace = { new Variant() };
		// No copy: the returned Variant refers straight into the line's memory at l + 8.
		lineInfo.getFieldNoCopy(l, "to", inPlace, new NativeMemory());
		assertEquals(l + 8, inPlace[0].getRecord());
		inPlace[0].release();	// a reference: the line keeps its "to"
		assertEquals(3, NativeMemory.jniGetShort(l + 8));	// "to" sits at 8 inside the line
		// A plain int cannot fill a record field.
		assertEquals(DISP_E_TYPEMISMATCH, TypeLibTest.hr(() -> lineInfo.putField(PUT, l, "to", val(5))));
		lineInfo.recordDestroy(l);

		SafeArray sa = new SafeArray(ri, 3);
		assertEquals(36, sa.getVt());	// VT_RECORD
		assertEquals("Point", sa.getIRecordInfo().getName());
		long data = sa.AccessData();
		// Elements are stored back to back, ri.getSize() bytes apart, so element 2 starts at data
		// + 48.
		ri.putField(PUT, data + 2 * ri.getSize(), "label", val("third"));
		assertEquals("third", ri.getField(data + 2 * ri.getSize(), "label").getString());
		// UnaccessData undoes the lock that AccessData took.
		sa.UnaccessData();
		b.free();
	}

	@Test
	void wrongTypesNamesAndUnregisteredLibrariesFail() throws Exception
	{
		TypeLibs b = new TypeLibs();
		ICreateTypeLib lib = ComLib.createTypeLib(dir.resolve("errors.tlb").toString());
		IRecordInfo ri = ComLib.getRecordInfoFromTypeInfo(info(b.record(lib, "Point", POINT, "y", VT_I4)));
		ITypeInfo iface = info(lib.createTypeInfo("IThing", INTERFACE));
		// Only a record type info yields a record info; an interface gives E_INVALIDARG.
		assertEquals(E_INVALIDARG, TypeLibTest.hr(() -> ComLib.getRecordInfoFromTypeInfo(iface)));
		// Treating an ITypeInfo pointer as IRecordInfo fails once the pointer is queried for that
		// interface.
		assertEquals(TypeLibTest.E_NOINTERFACE, TypeLibTest.hr(() -> IRecordInfoJCW.getIRecordInfoFromComPtr(iface.getPtr(), true).getSize()));
		long rec = ri.recordCreate();
		assertEquals(DISP_E_UNKNOWNNAME, TypeLibTest.hr(() -> ri.getField(rec, "z")));
		assertEquals(DISP_E_TYPEMISMATCH, TypeLibTest.hr(() -> ri.putField(PUT, rec, "y", val("abc"))));
		Guid unknown = new Guid(0x5A1B00FF, (short)0x7E57, (short)0x4C1B, new char[]{});
		assertEquals(TYPE_E_LIBNOTREGISTERED, TypeLibTest.hr(() -> ComLib.getRecordInfoFromGuids(unknown, 1, 0, 0, POINT)));
		ri.recordDestroy(rec);
	}
}
