/*
 * Tests SafeArray on vectors and multi-dimensional arrays of many element types. It covers index
 * and range access, copying, attaching and detaching the native pointer, and moving arrays into
 * and out of Variants. It also checks bounds and type errors, which surface as ComJniException
 * with DISP_E_BADINDEX or DISP_E_TYPEMISMATCH.
 */
package com.obtenex.comjni;

import static org.junit.jupiter.api.Assertions.*;

import com.obtenex.comjni.enums.HResult;
import com.obtenex.comjni.jcw.IDispatchJCW;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class SafeArrayTest
{
	/**
	 * Runs the call, fails the test unless it throws ComJniException, and returns that exception's
	 * HRESULT.
	 */
	static int hr(Executable call)
	{
		return assertThrows(ComJniException.class, call).ErrorCode;
	}

	@Test
	void arraysOfEachKindHoldTheirElements() throws Exception
	{
		try (SafeArray ints = new SafeArray(new int[]{1, 2, 3, 4, 5}); SafeArray strs = new SafeArray(new String[]{"a", null, "c"});
			SafeArray bools = new SafeArray(new boolean[]{true, false}); SafeArray empty = new SafeArray(VarType.VT_R8, 3))
		{
			// by index, vectors with start/count and offset into the Java array
			ints.setInt(2, 30);
			assertEquals(30, ints.getInt(2));
			// Start 1 and count 3 give the elements at 1, 2 and 3.
			assertArrayEquals(new int[]{2, 30, 4}, ints.getIntArray(1, 3));
			// Takes 2 elements from the Java array starting at offset 1, which are 8 and 9, and
			// writes them from index 3 on.
			ints.setIntArray(new int[]{7, 8, 9}, 3, 2, 1);
			assertArrayEquals(new int[]{1, 2, 30, 8, 9}, (int[]) ints.getObject());
			assertEquals(VarType.VT_I4, ints.getVt());
			assertEquals(0, ints.getLBound());
			assertEquals(4, ints.getUBound());
			assertEquals(5, ints.getSize());
			assertArrayEquals(new String[]{"a", null, "c"}, (String[]) strs.getObject());
			// Writes x and y at indices 1 and 2, so the array now holds a, x, y.
			strs.setStringArray(new String[]{"x", "y"}, 1, 2, 0);
			assertEquals("y", strs.getString(2));
			assertArrayEquals(new boolean[]{true, false}, (boolean[]) bools.getObject());
			// A new VT_R8 array starts with all elements zero.
			assertArrayEquals(new double[3], empty.getDoubleArray());
			empty.setDoubleArray(new double[]{1.5, 2.5, 3.5});
			assertEquals(2.5, empty.getDouble(1));
			assertArrayEquals(new byte[]{1, 2}, new SafeArray(new byte[]{1, 2}).getByteArray());
			// A long array names VT_I8 outright.
			assertArrayEquals(new long[]{1L << 40}, new SafeArray(new long[]{1L << 40}, VarType.VT_I8).getLongArray());
			assertArrayEquals(new float[]{0.5f}, new SafeArray(new float[]{0.5f}).getFloatArray());
			assertArrayEquals(new short[]{-3}, new SafeArray(new short[]{-3}).getShortArray());

			// a copy is independent; a String round-trips as one vector
			SafeArray copy = SafeArray.SafeArrayCopy(strs);
			strs.setString(0, "changed");
			// The copy was taken before index 0 changed, so it still holds "a".
			assertArrayEquals(new String[]{"a", "x", "y"}, copy.getStringArray());
			copy.release();
			assertEquals("Grüße €", new SafeArray("Grüße €").asString());

			// attach does not own, detach hands the array over
			SafeArray view = SafeArray.attach(ints.getComPtr());
			view.release();
			assertEquals(8, ints.getInt(3));
			// detach hands over the pointer and zeroes ints', so the try block's close leaves the
			// array alone; owner now frees it.
			long p = ints.detach();
			assertEquals(0, ints.getComPtr());
			SafeArray owner = SafeArray.SafeArrayFromPtr(p);
			assertEquals(9, owner.getInt(4));
			owner.release();
		}
	}

	@Test
	void safeArrayGoesIntoAVariantAndBack() throws Exception
	{
		SafeArray sa = new SafeArray(new Variant[]{new Variant(5), new Variant("five")});
		// the Variant holds its own copy, the SafeArray's array is destroyed: no element keeps a reference
		Variant v = sa.detachAndRelease();
		assertEquals(0, sa.getComPtr());
		assertEquals((short) (VarType.VT_ARRAY | VarType.VT_VARIANT), v.getVt());
		assertEquals("five", ((Variant[]) v.getObject())[1].getString());
		IUnknown stream = ComLib.createStreamOnHGlobal();
		// Once the Variant is released the stream's count reaches 0, so neither the array nor the
		// Variant kept a reference.
		new SafeArray(new IUnknown[]{stream}).detachAndRelease().release();
		assertEquals(0, stream.release());
		SafeArray back = v.getSafeArray();
		Variant[] elems = back.getVariantArray();
		assertEquals(5, elems[0].getInt());
		assertEquals("five", elems[1].getString());
		back.setVariant(0, new Variant(6));
		assertEquals(6, back.getVariant(0).getInt());
		// Each getSafeArray returns its own copy: changing back leaves v's element at 5.
		assertEquals(5, v.getSafeArray().getVariant(0).getInt());
		back.release();
		v.release();
		// by reference in the Variant's own memory; detachSafeArray empties the Variant
		Variant w = new Variant();
		SafeArray strs = new SafeArray(new String[]{"a", "b"});
		w.setSafeArray(strs, true);
		strs.release();
		assertEquals((short) (VarType.VT_BYREF | VarType.VT_ARRAY | VarType.VT_BSTR), w.getVt());
		// detachSafeArray hands over the array and leaves the Variant with no pointer.
		assertArrayEquals(new String[]{"a", "b"}, (String[]) w.detachSafeArray().getObject());
		assertEquals(0, w.getPtr());
	}

	@Test
	void multiDimensionalSubscriptsFollowTheBounds() throws Exception
	{
		// Bound(lower, count): dimension 0 has indices 1..2, dimension 1 has -1..1
		try (SafeArray sa = new SafeArray(new SafeArray.Bound[]{new SafeArray.Bound(1, 2), new SafeArray.Bound(-1, 3)}, VarType.VT_I4))
		{
			assertEquals(2, sa.getDims());
			assertEquals(-1, sa.getLBound(1));
			assertEquals(1, sa.getUBound(1));
			// Bound(-1, 3) covers -1 to 1.
			assertEquals(3, sa.getSize(1));
			assertEquals(2, sa.getBound(0).getUBound());
			for (int i = 1; i <= 2; i++)
				for (int j = -1; j <= 1; j++)
					sa.setInt(new int[]{i, j}, 10 * i + j);
			assertEquals(21, sa.getInt(new int[]{2, 1}));
			// dimension 0 varies fastest in the element storage
			assertArrayEquals(new int[]{9, 19, 10, 20, 11, 21}, sa.getIntArray());
			// 0 is below dimension 0's lower bound of 1, and 2 is above dimension 1's upper bound
			// of 1. A single subscript does not fit two dimensions, start 4 with count 3 runs past
			// the 6 elements, and dimension 2 does not exist.
			assertEquals(HResult.DISP_E_BADINDEX, hr(() -> sa.getInt(new int[]{0, 0})));
			assertEquals(HResult.DISP_E_BADINDEX, hr(() -> sa.setInt(new int[]{1, 2}, 0)));
			assertEquals(HResult.DISP_E_BADINDEX, hr(() -> sa.getInt(new int[]{1})));
			assertEquals(HResult.DISP_E_BADINDEX, hr(() -> sa.getIntArray(4, 3)));
			assertEquals(HResult.DISP_E_BADINDEX, hr(() -> sa.getLBound(2)));
		}
		try (SafeArray one = new SafeArray(new SafeArray.Bound[]{new SafeArray.Bound(3, 4)}, VarType.VT_BSTR))
		{
			// a single subscript is the absolute index: Bound(3, 4) covers 3..6
			one.setString(6, "last");
			// Index 6 is position 6 - 3 = 3 of the returned array.
			assertEquals("last", one.getStringArray()[3]);
			assertEquals(HResult.DISP_E_BADINDEX, hr(() -> one.getString(2)));
			assertEquals(HResult.DISP_E_BADINDEX, hr(() -> one.setString(7, "")));
		}
	}

	@Test
	void elementsAreReadByTheirOwnType() throws Exception
	{
		try (SafeArray d = new SafeArray(new double[]{1.0}); SafeArray b = new SafeArray(new boolean[]{true, false, true}))
		{
			assertEquals(HResult.DISP_E_TYPEMISMATCH, hr(() -> d.getIntArray()));
			assertEquals(HResult.DISP_E_TYPEMISMATCH, hr(() -> d.setString(0, "1")));
			// false returns the raw 8 bytes of the double, while true asks for byte elements and
			// fails on a double array.
			assertEquals(8, d.getByteArray(false).length);
			assertEquals(HResult.DISP_E_TYPEMISMATCH, hr(() -> d.getByteArray(true)));
			// VARIANT_BOOL elements: -1 and 0, two bytes each
			assertArrayEquals(new byte[]{-1, -1, 0, 0, -1, -1}, b.getByteArray(false));
			long data = b.AccessData();
			// Element 2 starts 4 bytes in.
			assertEquals(-1, NativeMemory.jniGetShort(data + 4));
			// The array cannot be released while AccessData holds it locked; after UnaccessData
			// the try block's close frees it.
			assertThrows(ComJniException.class, b::release);
			b.UnaccessData();
		}
	}

	@Test
	void dispatchVectorsKeepWholePointers() throws Exception
	{
		IDispatch f1 = IDispatchJCW.getIDispatchFromUnknown(ComLib.coCreateInstance(StdFont.ClassID));
		IDispatch f2 = IDispatchJCW.getIDispatchFromUnknown(ComLib.coCreateInstance(StdFont.ClassID));
		try (SafeArray sa = new SafeArray(new IDispatch[]{f1, f2}))
		{
			IDispatch[] back = sa.getDispatchArray();
			// Whole 64-bit pointers come back unchanged.
			assertEquals(f1.getPtr(), back[0].getPtr());
			assertEquals(f2.getPtr(), back[1].getPtr());
			// Start 1 and count 1 return only the second element.
			assertEquals(f2.getPtr(), sa.getUnknownArray(1, 1)[0].getPtr());
			sa.setDispatch(0, f2);
			assertEquals(f2.getPtr(), sa.getDispatch(0).getPtr());
		}
	}
}
