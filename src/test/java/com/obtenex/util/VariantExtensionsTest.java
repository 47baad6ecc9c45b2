/*
 * Checks the VariantExtensions converters. from turns a Java value into a Variant, to reads one
 * back, refFrom makes a by-reference Variant, and ObjectExt picks a conversion from the runtime
 * class of a boxed value. It also checks that VarDate and java.util.Date values survive the trip
 * through a Variant.
 */
package com.obtenex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.VarDate;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

class VariantExtensionsTest {

	@Test
	void extensionsAndVarDateConvertThroughVariants() throws Exception {
		assertEquals(Short.valueOf((short) 3), VariantExtensions.shortExt.to(VariantExtensions.shortExt.from((short) 3)));
		// StringExt.to reads an int Variant as its decimal text.
		assertEquals("12", VariantExtensions.StringExt.to(VariantExtensions.intExt.from(12)));
		Variant ref = VariantExtensions.byteRefExt.from((byte) 9);
		// byteRefExt.from gives a by-reference VT_UI1 Variant, and ObjectExt.to reads through the
		// reference to a boxed Byte.
		assertEquals((short) (VarType.VT_BYREF | VarType.VT_UI1), ref.getVt());
		assertEquals(Byte.valueOf((byte) 9), VariantExtensions.ObjectExt.to(ref));
		Date day = new VarDate(2021, 3, 4).getDate();
		// javaUtilDateExt keeps only the day: a 17:30 input comes back as midnight of the same
		// date. The millisecond values are compared.
		assertEquals(day.getTime(), VariantExtensions.javaUtilDateExt.to(VariantExtensions.javaUtilDateExt.from(new VarDate(2021, 3, 4, 17, 30).getDate())).getTime());
		// The Variant(Date) constructor, unlike javaUtilDateExt, keeps the time of day.
		assertEquals(new VarDate(2021, 3, 4, 17, 30).getDate(), new Variant(new VarDate(2021, 3, 4, 17, 30).getDate()).getDate());
		// A null value gives a null Variant instead of an exception.
		assertTrue(VariantExtensions.getVariant(null, VariantExtensions.intExt).isNull());
	}

	@Test
	void objectExtReturnsAVariantForEveryMappedBoxedType() throws Exception {
		// the mapped result used to be dropped, and the numbers were keyed by primitive classes
		assertEquals(5, VariantExtensions.ObjectExt.from(5).getInt());
		assertEquals((byte) 1, VariantExtensions.ObjectExt.from((byte) 1).getByte());
		assertEquals(2.5, VariantExtensions.ObjectExt.from(2.5).getDouble());
		assertEquals("s", VariantExtensions.ObjectExt.from("s").getString());
		assertEquals(new BigDecimal("1.5"), VariantExtensions.ObjectExt.from(new BigDecimal("1.5")).getDecimal());
		// refFrom on a Long gives VT_BYREF combined with VT_I8.
		Variant byRef = VariantExtensions.ObjectExt.refFrom(7L);
		assertEquals((short) (VarType.VT_BYREF | VarType.VT_I8), byRef.getVt());
		assertEquals(7L, byRef.getLong());
		assertEquals(VarType.VT_DATE, VariantExtensions.ObjectExt.from(new Date()).getVt());
		// A class with no mapping throws ComJniException with Type eJConvertError.
		assertEquals(ComJniException.eJConvertError, assertThrows(ComJniException.class, () -> VariantExtensions.ObjectExt.from(new Object())).Type);
	}
}
