/*
 * Tests Variant, the Java wrapper around a native VARIANT. It covers construction from Java
 * values, strict getters, the lenient to* conversions and changeType, by-reference variants that
 * own their target memory, string encodings and C-style arrays. Strict getters demand the stored
 * VARTYPE and throw TYPEMISMATCH otherwise. Conversions follow VariantChangeType rules and report
 * TYPEMISMATCH or OVERFLOW. fails checks both the HRESULT and that the exception is a COM error,
 * not a wrapper error.
 */
package com.obtenex.comjni;

import static org.junit.jupiter.api.Assertions.*;

import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

class VariantTest {

	/**
	 * DISP_E_TYPEMISMATCH and DISP_E_OVERFLOW as negative ints, compared against ErrorCode.
	 */
	static final int TYPEMISMATCH = 0x80020005, OVERFLOW = 0x8002000A;

	static ComJniException fails(int hr, org.junit.jupiter.api.function.Executable e) {
		ComJniException x = assertThrows(ComJniException.class, e);
		assertEquals(hr, x.ErrorCode);
		assertEquals(ComJniException.eComError, x.Type);
		return x;
	}

	@Test
	void valuesRoundTripThroughConstructorsGettersAndSetters() throws Exception {
		assertEquals((byte) -7, new Variant((byte) -7).getByte());
		assertEquals((short) -300, new Variant((short) -300).getShort());
		assertEquals(70000, new Variant(70000).getInt());
		assertEquals(1L << 40, new Variant(1L << 40).getLong());
		assertEquals(1.5f, new Variant(1.5f).getFloat());
		assertEquals(-2.25, new Variant(-2.25).getDouble());
		assertTrue(new Variant(true).getBoolean());
		assertEquals("text", new Variant("text").getString());
		Date now = new Date(1234567890123L);
		assertEquals(now, new Variant(now).getDate());
		// The unscaled digits fit the 96-bit DECIMAL range with a scale of three.
		assertEquals(new BigDecimal("-12345678901234567890.125"), new Variant(new BigDecimal("-12345678901234567890.125"), false).getDecimal());
		Guid g = new Guid(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 });
		assertEquals(g, new Variant(g).getGuid());
		// Passing true makes a by-reference variant, VT_BYREF combined with 72 (VT_CLSID), and
		// getGuid still reads through the reference.
		assertEquals((short) (VarType.VT_BYREF | 72), new Variant(g, true).getVt());
		assertEquals(g, new Variant(g, true).getGuid());
		assertTrue(Variant.createNull().isNull());
		assertTrue(Variant.createNoParam().isNoParam());
		assertEquals(VarType.VT_UI4, Variant.wrapEnumValue(4).getVt());

		try (Variant v = new Variant()) {
			assertEquals(VarType.VT_EMPTY, v.getVt());
			assertNull(v.getObject());
			v.setString("abc");
			// The copy is independent: setting v to 5 leaves c holding "abc".
			Variant c = v.copy();
			v.setInt(5);
			assertEquals("abc", c.getObject());
			assertEquals(5, v.getObject());
			// With true, v becomes VT_BYREF | VT_R8, and getObject reads through the reference.
			v.setDouble(2.5, true);
			assertEquals((short) (VarType.VT_BYREF | VarType.VT_R8), v.getVt());
			assertEquals(2.5, v.getObject());
			// clear resets v to VT_EMPTY while the wrapper stays usable; try-with-resources closes
			// it afterwards.
			v.clear();
			assertEquals(VarType.VT_EMPTY, v.getVt());
			c.release();
		}

		int[] ints = { 1, -2, 3 };
		// The Java array becomes a by-reference variant typed VT_BYREF | VT_I4.
		// getCStyleArrayValues copies the elements back into a caller array of the same length.
		Variant a = Variant.wrapCStyleArray(ints);
		assertEquals((short) (VarType.VT_BYREF | VarType.VT_I4), a.getVt());
		int[] back = new int[3];
		a.getCStyleArrayValues(back);
		assertArrayEquals(ints, back);
		boolean[] bools = new boolean[2];
		Variant.wrapCStyleArray(new boolean[] { true, false }).getCStyleArrayValues(bools);
		assertArrayEquals(new boolean[] { true, false }, bools);

		Variant inner = new Variant(42);
		Variant ref = new Variant(inner, true);
		assertEquals((short) (VarType.VT_BYREF | VarType.VT_VARIANT), ref.getVt());
		// Reading ref after inner is released is expected to still yield 42.
		inner.release();
		assertEquals(42, ref.getVariant().getInt());
		assertEquals(42, ref.toInt());
		// A null inner makes an out-parameter slot whose referenced VARIANT starts empty.
		Variant out = new Variant((Variant) null, true);
		assertEquals(VarType.VT_EMPTY, out.getVariant().getVt());
		out.release();
	}

	@Test
	void conversionTableFollowsVariantChangeType() throws Exception {
		// Spaces are trimmed and halves round to even, so "2.5" becomes 2 and 3.5 becomes 4.
		assertEquals(12, new Variant(" 12 ").toInt());
		assertEquals(2, new Variant("2.5").toInt());
		assertEquals(4, new Variant(3.5).toInt());
		// True converts to -1, which as a byte is 255.
		assertEquals(-1, new Variant(true).toInt());
		assertEquals((byte) 255, new Variant(true).toByte());
		assertEquals(1.5e3, new Variant("1.5E3").toDouble());
		assertTrue(new Variant("tRUE").toBoolean());
		assertFalse(new Variant("False").toBoolean());
		// Any nonzero number is true, so "-0.5" is true and 0.0 is false.
		assertTrue(new Variant("-0.5").toBoolean());
		assertFalse(new Variant(0.0).toBoolean());
		assertEquals("True", new Variant(true).toString());
		assertEquals("-17", new Variant((short) -17).toString());
		assertEquals("0.1", new Variant(0.1).toString());
		assertEquals("1E+20", new Variant(1e20).toString());
		// An empty variant converts to an empty string and to 0 rather than failing, unlike Null.
		assertEquals("", new Variant().toString());
		assertEquals(0, new Variant().toInt());

		// VT_CY stores the value scaled by 10000, so 15000 reads as 1.5 and "1.5" converts to
		// 15000.
		assertEquals("1.5", new Variant(15000L, VarType.VT_CY, false).toString());
		assertEquals(15000L, new Variant("1.5").changeType(VarType.VT_CY).getLong());
		assertEquals(new BigDecimal("12.50"), new Variant("12.50").changeType(VarType.VT_DECIMAL).getDecimal());
		assertEquals(1.25, new Variant(new BigDecimal("1.25"), false).toDouble());
		assertEquals("1.25", new Variant(new BigDecimal("1.25"), false).toString());
		// The unsigned maximum passes through VT_UI4 into VT_I8 without going negative.
		assertEquals(4294967295L, new Variant("4294967295").changeType(VarType.VT_UI4).changeType(VarType.VT_I8).getLong());

		double d = new VarDate(2000, 1, 2, 15, 4, 5).getValue();
		// A DATE is a day count with the time as its fraction. A whole number like 36527 prints
		// only the date, 0.5 prints only the time, and d prints both.
		assertEquals("1/2/2000 3:04:05 PM", new Variant(d, VarType.VT_DATE, false).toString());
		assertEquals("1/2/2000", new Variant(36527.0, VarType.VT_DATE, false).toString());
		assertEquals("12:00:00 PM", new Variant(0.5, VarType.VT_DATE, false).toString());
		assertEquals(d, new Variant("1/2/2000 3:04:05 PM").changeType(VarType.VT_DATE).getDouble(), 1e-9);
		assertEquals(36527.0, new Variant("1/2/2000").changeType(VarType.VT_DATE).getDouble());
		// A negative DATE keeps its fraction as a positive time of day, so -1.25 reads as 6:00:00
		// AM.
		assertEquals(-1.25, new Variant("12/29/1899 6:00:00 AM").changeType(VarType.VT_DATE).getDouble());
		assertEquals("12/29/1899 6:00:00 AM", new Variant(-1.25, VarType.VT_DATE, false).toString());
		assertEquals(36527, new Variant(36527.0, VarType.VT_DATE, false).toInt());
	}

	@Test
	void conversionErrorsAreTypeMismatchAndOverflow() {
		// Unparsable text, words other than true and false, and an invalid month all give
		// TYPEMISMATCH. So does Null, which has no value to convert.
		fails(TYPEMISMATCH, () -> new Variant("abc").toInt());
		fails(TYPEMISMATCH, () -> new Variant("").toDouble());
		fails(TYPEMISMATCH, () -> new Variant("yes").toBoolean());
		fails(TYPEMISMATCH, () -> new Variant("13/1/2000").changeType(VarType.VT_DATE));
		fails(TYPEMISMATCH, () -> Variant.createNull().toInt());
		fails(TYPEMISMATCH, () -> Variant.createNull().changeType(VarType.VT_BSTR));
		fails(OVERFLOW, () -> new Variant("300").toByte());
		// Bytes are unsigned here, so -1 overflows just as 300 does.
		fails(OVERFLOW, () -> new Variant(-1).toByte());
		fails(OVERFLOW, () -> new Variant(1e10).toInt());
		fails(OVERFLOW, () -> new Variant(40000).toShort());
		fails(OVERFLOW, () -> new Variant(1e300).toFloat());
		fails(OVERFLOW, () -> new Variant(1e300).changeType(VarType.VT_DATE));
		// 1E+29 is beyond the 96-bit range of a DECIMAL, so even the constructor fails.
		fails(OVERFLOW, () -> new Variant(new BigDecimal("1E+29"), false));
	}

	@Test
	void strictGettersThrowForAnotherType() throws Exception {
		// Strict getters never convert: "5" read as int, an int read as long, and a float read as
		// double all fail.
		fails(TYPEMISMATCH, () -> new Variant("5").getInt());
		fails(TYPEMISMATCH, () -> new Variant(5).getString());
		fails(TYPEMISMATCH, () -> new Variant(5).getLong());
		fails(TYPEMISMATCH, () -> new Variant(5.0f).getDouble());
		fails(TYPEMISMATCH, () -> new Variant(1).getBoolean());
		fails(TYPEMISMATCH, () -> new Variant(1).getSafeArray());
		Variant released = new Variant(1);
		released.release();
		// A released wrapper reports eNullValue instead of a COM error, and its toString says so.
		assertEquals(ComJniException.eNullValue, assertThrows(ComJniException.class, released::getInt).Type);
		assertEquals("Released/cleaned variant wrapper", released.toString());
		assertTrue(Variant.createNull().toString().startsWith("VT="));
	}

	@Test
	void ownMemoryVariantIsByReferenceAndReadsBackWhatANativeWrote() throws Exception {
		// The variant owns the int it refers to. jniSetRefInt writes there as a native callee
		// would, and the getters see 42.
		Variant i = new Variant(0, true);
		assertEquals((short) (VarType.VT_BYREF | VarType.VT_I4), i.getVt());
		Variant.jniSetRefInt(i.getPtr(), 42);
		assertEquals(42, i.getInt());
		assertEquals("42", i.toString());
		// A null string with true starts with no BSTR; jniSetRefBSTR fills the referenced one.
		Variant s = new Variant((String) null, true);
		assertNull(s.getString());
		Variant.jniSetRefBSTR(s.getPtr(), "written");
		assertEquals("written", s.getString());
		s.setString("own", true);
		assertEquals((short) (VarType.VT_BYREF | VarType.VT_BSTR), s.getVt());
		assertEquals("own", s.getObject());
		// createPPVoidWrapper keeps 0x1234 where getPPVoidReturnValue reads it back.
		Variant ppv = Variant.createPPVoidWrapper(0x1234L);
		assertEquals(0x1234L, ppv.getPPVoidReturnValue());
		i.release();
		s.release();
		ppv.release();
		// a detached VARIANT keeps the cell it points into, and its reference, when the wrapper
		// is released
		IUnknown stream = ComLib.createStreamOnHGlobal();
		Variant owner = new Variant(stream, true);
		long detached = owner.detachPtr();
		owner.release();
		assertEquals(stream.getPtr(), Variant.attach(detached).getUnknownPtr());
		// Returning 1 shows the detached VARIANT still counts one reference after the wrapper is
		// gone.
		assertEquals(1, stream.release());
	}

	@Test
	void stringEncodingsKeepEveryCharacter() throws Exception {
		// Latin-1 letters, a symbol outside Latin-1 and a surrogate pair; BSTR and LPWSTR keep
		// them all.
		String text = "Gr\u00fc\u00dfe \u20ac \ud834\udd1e";
		assertEquals(text, new Variant(text).getString());
		assertEquals(text, new Variant(text, VarType.VT_LPWSTR).getString());
		// LPSTR is one byte a character as NativeMemory writes it: Latin-1 stays, the rest is '?'
		assertEquals("Gr\u00fc\u00dfe ? ??", new Variant(text, VarType.VT_LPSTR).getString());
		assertEquals("Gr\u00fc\u00dfe ? ??", new Variant(text, VarType.VT_LPSTR).toString());
		// Built from NativeStringsA in the same one-byte encoding, "ü" reads back intact.
		Variant a = new Variant(new NativeStringsA(new String[] { "\u00fc" }), VarType.VT_LPSTR);
		assertEquals("\u00fc", a.getString());
		// The LPSTR pointer sits at offset 8 of the VARIANT, and reading it as a one-byte string
		// gives the original character.
		assertEquals("\u00fc", NativeMemory.getASTR(NativeMemory.getAsPTR(new Variant("\u00fc", VarType.VT_LPSTR).getPtr() + 8), false));
		// A BSTR carries its length, so an embedded NUL survives.
		assertEquals("a\0b", new Variant("a\0b").getString());
		assertEquals(text, new Variant(text, VarType.VT_LPWSTR).toString());
		String[] out = new String[3];
		// Null entries in a string array come back as null.
		Variant.wrapCStyleArray(new String[] { "x", text, null }, VarType.VT_LPWSTR).getCStyleArrayValues(out);
		assertArrayEquals(new String[] { "x", text, null }, out);
	}

	@Test
	void stringCArrayReservesAPointerPerEntry() throws Exception {
		// Variant(String[], vt) reserved 4 bytes per entry for 8-byte pointers: the block was too small
		String[] values = { "one", "two", "three", "four", "five" };
		// Five BSTR pointers must fit in the block; reading all five back checks that no entry
		// overwrote another.
		Variant v = Variant.wrapCStyleArray(values, VarType.VT_BSTR);
		String[] back = new String[5];
		v.getCStyleArrayValues(back);
		assertArrayEquals(values, back);
		v.release();
	}
}
