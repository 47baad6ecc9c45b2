package com.obtenex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.obtenex.comjni.IClassFactory2;
import com.obtenex.comjni.IUnknown;
import org.junit.jupiter.api.Test;

class GuidTest
{
	@Test
	void roundTripsThroughPartsBytesAndText()
	{
		// IDispatch with its full Data4
		Guid g = new Guid(0x00020400, (short) 0, (short) 0, new char[]{0xC0, 0, 0, 0, 0, 0, 0, 0x46});
		byte[] b = g.getBytes();
		assertArrayEquals(new byte[]{0, 4, 2, 0, 0, 0, 0, 0, (byte) 0xC0, 0, 0, 0, 0, 0, 0, 0x46}, b);
		Guid back = new Guid(b);
		assertEquals(g, back);
		assertEquals(g.hashCode(), back.hashCode());
		assertEquals("{00020400-0000-0000-C000-000000000046}", back.toString('{'));
		assertEquals(g.toString('{'), g.toString());
		assertEquals("(00020400-0000-0000-C000-000000000046)", g.toString('('));
	}

	@Test
	void unsignedFieldsAndEmptyData4()
	{
		// negative int and shorts stand for the unsigned fields; the missing Data4 bytes are 0
		Guid g = new Guid(0xB196B28F, (short) 0xBAB4, (short) 0x101A, new char[]{});
		assertEquals("{B196B28F-BAB4-101A-0000-000000000000}", g.toString('{'));
		assertArrayEquals(new byte[]{(byte) 0x8F, (byte) 0xB2, (byte) 0x96, (byte) 0xB1, (byte) 0xB4, (byte) 0xBA, 0x1A, 0x10,
			0, 0, 0, 0, 0, 0, 0, 0}, g.getBytes());
		assertEquals(IClassFactory2.IID, g);
		assertNotEquals(IUnknown.IID, g);
		assertEquals(Guid.Empty, IUnknown.IID);
		assertEquals("{00000000-0000-0000-0000-000000000000}", Guid.Empty.toString('{'));
	}
}
