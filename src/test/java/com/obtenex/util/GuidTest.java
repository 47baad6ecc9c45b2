/*
 * Builds Guid values from their four parts and checks the 16-byte form, the round trip back from
 * bytes, equality and hash, the bracketed text forms, and matches with interface IDs.
 */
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
		// a value made up for the test, with a full Data4
		Guid g = new Guid(0x01020304, (short) 0x0506, (short) 0x0708, new char[]{0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0xF0});
		byte[] b = g.getBytes();
		// The first three fields are stored low byte first: 0x01020304 becomes 4,3,2,1 and 0x0506
		// becomes 6,5. The Data4 chars are copied in order.
		assertArrayEquals(new byte[]{4, 3, 2, 1, 6, 5, 8, 7, 9, 10, 11, 12, 13, 14, 15, (byte) 0xF0}, b);
		Guid back = new Guid(b);
		assertEquals(g, back);
		assertEquals(g.hashCode(), back.hashCode());
		assertEquals("{01020304-0506-0708-090A-0B0C0D0E0FF0}", back.toString('{'));
		// toString with no argument gives the brace form.
		assertEquals(g.toString('{'), g.toString());
		assertEquals("(01020304-0506-0708-090A-0B0C0D0E0FF0)", g.toString('('));
	}

	@Test
	void unsignedFieldsAndEmptyData4()
	{
		// negative int and shorts stand for the unsigned fields; the missing Data4 bytes are 0
		Guid g = new Guid(0xB196B28F, (short) 0xBAB4, (short) 0x101A, new char[]{});
		// Negative parts print as unsigned hex, and an empty Data4 array gives eight zero bytes.
		assertEquals("{B196B28F-BAB4-101A-0000-000000000000}", g.toString('{'));
		assertArrayEquals(new byte[]{(byte) 0x8F, (byte) 0xB2, (byte) 0x96, (byte) 0xB1, (byte) 0xB4, (byte) 0xBA, 0x1A, 0x10,
			0, 0, 0, 0, 0, 0, 0, 0}, g.getBytes());
		// The value built here equals the IID declared on IClassFactory2.
		assertEquals(IClassFactory2.IID, g);
		assertNotEquals(IUnknown.IID, g);
		assertEquals(Guid.Empty, IUnknown.IID);
		assertEquals("{00000000-0000-0000-0000-000000000000}", Guid.Empty.toString('{'));
	}
}
