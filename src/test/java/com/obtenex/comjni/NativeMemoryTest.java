/*
 * Exercises native memory helpers and struct views against raw addresses. NativeMemory either
 * copies Java arrays and strings into memory it allocates, or wraps an address it is given through
 * initializeBuffer. The static jniGet and jniSet calls then read the bytes at fixed offsets, which
 * pins down each struct's layout and each string format. Several string and array fields hand over
 * their memory when read: the field is freed and zeroed, so each one may be read only once.
 */
package com.obtenex.comjni;

import static org.junit.jupiter.api.Assertions.*;

import com.obtenex.axjni.impl._tagOLECMDTEXT;
import com.obtenex.comjni.enums.HResult;
import com.obtenex.util.Guid;
import com.obtenex.wingdi.METAFILEPICT;
import java.lang.reflect.Proxy;
import org.junit.jupiter.api.Test;

class NativeMemoryTest
{
	@Test
	void nativeMemoryCopiesArraysAndStrings()
	{
		NativeMemory ints = new NativeMemory(new int[]{1, 0x10203, -1});
		assertEquals(3, ints.getSizeInInts());
		assertArrayEquals(new int[]{1, 0x10203, -1}, ints.getInts(3));
		// Reading 8 bytes covers the first two ints in little-endian order: 1 gives 1,0,0,0, and
		// 0x10203 gives 3,2,1,0.
		assertArrayEquals(new byte[]{1, 0, 0, 0, 3, 2, 1, 0}, ints.getBytes(8));
		ints.coTaskMemFree();
		NativeMemory bools = new NativeMemory(new boolean[]{true, false});
		// Booleans become 2-byte VARIANT_BOOLs, true as -1 and false as 0, so two of them take 4
		// bytes.
		assertEquals(4, bools.getSizeInBytes());
		assertArrayEquals(new short[]{-1, 0}, bools.getShorts(2));
		assertArrayEquals(new boolean[]{true, false}, bools.getBooleans(2));
		assertArrayEquals(new double[]{0.25}, new NativeMemory(new double[]{0.25}).getDoubles(1));
		assertArrayEquals(new long[]{-2L}, new NativeMemory(new long[]{-2L}).getLongs(1));
		assertArrayEquals(new float[]{1.5f}, new NativeMemory(new float[]{1.5f}).getFloats(1));

		NativeMemory bstr = new NativeMemory("abc");
		// "abc" as a BSTR takes 6 bytes of UTF-16 plus a 2-byte terminator, which is 8; the length
		// prefix just before the buffer counts only the 6.
		assertEquals(8, bstr.getSizeInBytes());
		assertEquals("abc", bstr.getString(VarType.VT_BSTR));
		assertEquals(6, NativeMemory.jniGetInt(bstr.getBuffer() - 4));
		bstr.freeString(VarType.VT_BSTR);
		assertEquals(0, bstr.getBuffer());
		NativeMemory w = new NativeMemory("abc", VarType.VT_LPWSTR);
		assertArrayEquals(new short[]{'a', 'b', 'c', 0}, w.getShorts(4));
		NativeMemory a = new NativeMemory("abc", VarType.VT_LPSTR);
		// An LPSTR's size includes its NUL, so reading getSizeInBytes bytes yields all four.
		assertArrayEquals(new byte[]{'a', 'b', 'c', 0}, a.getBytes(a.getSizeInBytes()));
		assertEquals("abc", a.getString(VarType.VT_LPSTR));

		// the static natives read and write any address of a task-memory block
		NativeMemory block = NativeMemory.coTaskMemAlloc(24);
		long p = block.getBuffer();
		NativeMemory.jniSetLong(p, 0x1122334455667788L);
		// The long is stored little-endian as 88 77 66 55 44 33 22 11, so the int at p + 4 is
		// 0x11223344 and the byte at p + 2 is 0x66.
		assertEquals(0x11223344, NativeMemory.jniGetInt(p + 4));
		assertEquals(0x66, NativeMemory.jniGetByte(p + 2));
		// p + 9 is not 8-aligned; the write and read still round-trip.
		NativeMemory.jniSetDouble(p + 9, 2.5);
		assertEquals(2.5, NativeMemory.jniGetDouble(p + 9));
		// The pointer slot at 16 ends at 24, exactly the block's size.
		NativeMemory.setPtrToNative(p + 16, p);
		assertEquals(p, NativeMemory.getAsPTR(p + 16));
		block.coTaskMemFree();
		long z = ComLib.coTaskMemAlloc(16, true);
		// The true argument gives a zero-filled block, so both longs read 0.
		assertArrayEquals(new long[2], readLongs(z, 2));
		ComLib.coTaskMemFree(z);
	}

	/**
	 * Wraps an existing address as a view of n longs without allocating; the block stays the
	 * caller's to free.
	 */
	static long[] readLongs(long p, int n)
	{
		NativeMemory m = new NativeMemory();
		m.initializeBuffer(p, n * 8);
		return m.getLongs(n);
	}

	@Test
	void nativeStringsHoldOneStringPerSlot()
	{
		NativeStringsW w = new NativeStringsW(new String[]{"one", "zwei"});
		assertEquals(2, w.getSize());
		assertArrayEquals(new String[]{"one", "zwei"}, w.getStrings());
		w.setStringAt(1, "two", true);
		assertEquals("two", w.getStringAt(1));
		// Each slot is an 8-byte pointer, so slot 1 is read from buffer + 8, and it already points
		// at the replacement string.
		assertEquals("two", NativeMemory.getWSTR(NativeMemory.getAsPTR(w.getBuffer() + 8), false));
		w.freeStrings();
		assertEquals(0, w.getBuffer());
		// Two empty slots, filled one by one afterwards.
		NativeStringsA a = new NativeStringsA(2);
		a.setStringAt(0, "x", false);
		a.setStringAt(1, "y", false);
		assertArrayEquals(new String[]{"x", "y"}, a.getStrings());
		a.freeStrings();
		// A String array becomes an array of BSTR pointers, 8 bytes apiece, which freeBSTRs frees.
		NativeMemory b = new NativeMemory(new String[]{"p", "q"});
		assertArrayEquals(new String[]{"p", "q"}, b.getStrings(2));
		assertEquals("q", NativeMemory.getBSTR(NativeMemory.getAsPTR(b.getBuffer() + 8), false));
		b.freeBSTRs(2, true);
	}

	@Test
	void stringEncodings()
	{
		// LPSTR is one byte per character: Latin-1 stays, others become '?'
		NativeMemory a = new NativeMemory("Grüße€", VarType.VT_LPSTR);
		// Six characters and a NUL: 7 bytes.
		assertEquals(7, a.getSizeInBytes());
		// ü is 0xFC in Latin-1 and sits at index 2.
		assertEquals((byte) 0xFC, a.getBytes(7)[2]);
		assertEquals(0, a.getBytes(7)[6]);
		assertEquals("Grüße?", a.getString(VarType.VT_LPSTR));
		// UTF-16 units as they are, surrogate pairs included; a BSTR keeps an embedded NUL
		NativeMemory w = new NativeMemory("€\uD83D\uDE00", VarType.VT_LPWSTR);
		assertArrayEquals(new short[]{(short) 0x20AC, (short) 0xD83D, (short) 0xDE00, 0}, w.getShorts(4));
		assertEquals("€\uD83D\uDE00", w.getString(VarType.VT_LPWSTR));
		NativeMemory b = new NativeMemory("a\0b", VarType.VT_BSTR);
		assertEquals("a\0b", NativeMemory.getBSTR(b.getBuffer(), false));
		// getWSTR stops at the first NUL, while getBSTR takes the length from the prefix and keeps
		// all three units.
		assertEquals("a", NativeMemory.getWSTR(b.getBuffer(), false));
	}

	@Test
	void structViewsWriteTheirFields() throws Exception
	{
		STATSTG st = new STATSTG();
		st.setPwcsName("file.txt");
		st.setCbSize(1L << 33);
		st.setClsid(StdFont.ClassID);
		st.setGrfLocksSupported(5);
		// cbSize sits at 16, after the 8-byte name pointer and the type field; grfLocksSupported
		// sits at 52.
		assertEquals(1L << 33, NativeMemory.jniGetLong(st.getBuffer() + 16));
		assertEquals(5, NativeMemory.jniGetInt(st.getBuffer() + 52));
		assertEquals(StdFont.ClassID, st.getClsid());
		assertEquals("file.txt", NativeMemory.getWSTR(NativeMemory.getAsPTR(st.getBuffer()), false));
		// a string field is handed over when read: the field is freed and zeroed
		assertEquals("file.txt", st.getPwcsName());
		assertEquals(0, NativeMemory.getAsPTR(st.getBuffer()));
		assertNull(st.getPwcsName());
		st.close();

		EXCEPINFO ei = new EXCEPINFO();
		ei.setBstrDescription("failed");
		ei.setBstrDescription("broke");
		ei.setScode(HResult.E_FAIL);
		// The second set replaces the first string; the prefix before the BSTR at 16 counts 10
		// bytes, five UTF-16 units for "broke".
		assertEquals(10, NativeMemory.jniGetInt(NativeMemory.getAsPTR(ei.getBuffer() + 16) - 4));
		assertEquals(HResult.E_FAIL, NativeMemory.jniGetInt(ei.getBuffer() + 56));
		assertEquals("broke", ei.getBstrDescription());

		DISPPARAMS dp = new DISPPARAMS();
		dp.allocRgdispidNamedArgs(new int[]{-3, 7});
		dp.setCNamedArgs(2);
		// cNamedArgs sits at 20 and the array pointer at 8; element 1 of {-3, 7} is at +4.
		assertEquals(2, NativeMemory.jniGetInt(dp.getBuffer() + 20));
		assertEquals(7, NativeMemory.jniGetInt(NativeMemory.getAsPTR(dp.getBuffer() + 8) + 4));
		dp.replaceRgdispidNamedArgs(new int[]{9});
		assertArrayEquals(new int[]{9}, dp.getRgdispidNamedArgs(1));
		// Reading the array with getRgdispidNamedArgs handed it over and zeroed the pointer field.
		assertEquals(0, NativeMemory.getAsPTR(dp.getBuffer() + 8));

		COAUTHIDENTITY id = new COAUTHIDENTITY();
		id.allocUser(new short[]{'u', 's'});
		id.setUserLength(2);
		id.setFlags(2);
		assertEquals(48, COAUTHIDENTITY.BufferSize);
		// flags is the last int in the 48 bytes, at 44.
		assertEquals(2, NativeMemory.jniGetInt(id.getBuffer() + 44));
		assertArrayEquals(new short[]{'u', 's'}, id.getUser(2));
		// that read freed the string and cleared its field
		assertEquals(ComJniException.eNullValue, assertThrows(ComJniException.class, () -> id.getUser(2)).Type);

		BIND_OPTS bo = new BIND_OPTS();
		bo.setDwTickCountDeadline(100);
		// The deadline follows three ints, at 12.
		assertEquals(100, NativeMemory.jniGetInt(bo.getBuffer() + 12));
		_FILETIME ft = new _FILETIME();
		ft.setDwHighDateTime(7);
		// The high dword is at +4, so reading the 8 bytes as one long gives 7 << 32.
		assertEquals(7L << 32, NativeMemory.jniGetLong(ft.getBuffer()));
		SOLE_AUTHENTICATION_SERVICE sas = new SOLE_AUTHENTICATION_SERVICE();
		sas.setHr(-1);
		assertEquals(24, SOLE_AUTHENTICATION_SERVICE.BufferSize);
		assertEquals(-1, NativeMemory.jniGetInt(sas.getBuffer() + 16));
		SEC_WINNT_AUTH_IDENTITY wai = new SEC_WINNT_AUTH_IDENTITY();
		wai.setPassword(0x1234);
		// The password field is pointer-sized, at 32.
		assertEquals(0x1234, NativeMemory.jniGetLong(wai.getBuffer() + 32));
		_tagOLECMDTEXT text = new _tagOLECMDTEXT();
		text.setCwBuf(2);
		text.setRgwz(new short[]{'S', 0});
		assertEquals(2, NativeMemory.jniGetInt(text.getBuffer() + 8));
		// rgwz is the WCHAR array at 12 inside the 16 bytes, not a pointer field
		assertEquals('S', NativeMemory.jniGetShort(text.getBuffer() + 12));
		assertArrayEquals(new short[]{'S', 0}, text.getRgwz(2));
	}

	@Test
	void mendedStructOffsets() throws Exception
	{
		// FORMATETC: dwAspect 16, lindex 20, tymed 24
		FORMATETC fe = new FORMATETC();
		fe.setDwAspect(1);
		fe.setLindex(-1);
		fe.setTymed(4);
		// Reads the three consecutive ints from 16 at once.
		assertArrayEquals(new int[]{1, -1, 4}, readInts(fe.getBuffer() + 16, 3));
		assertEquals(1, fe.getDwAspect());
		assertEquals(-1, fe.getLindex());

		// VARDESC is 64 bytes: wVarFlags 56, varkind 60 after the ELEMDESC at 24
		assertEquals(64, VarDesc.BufferSize);
		NativeMemory vd = NativeMemory.coTaskMemAlloc(VarDesc.BufferSize);
		// A stand-alone ITypeInfo whose methods return 0L where they return long and null
		// otherwise, enough to build a VarDesc on raw memory.
		ITypeInfo parent = (ITypeInfo) Proxy.newProxyInstance(ITypeInfo.class.getClassLoader(), new Class<?>[]{ITypeInfo.class},
			(o, m, args) -> m.getReturnType() == long.class ? 0L : null);
		VarDesc desc = VarDesc.getVarDescFromPtr(vd.getBuffer(), parent);
		desc.setVarFlags((short) 0x40);
		desc.setVarKind(2);
		// wVarFlags 0x40 is read at 56 and varkind 2 at 60.
		assertArrayEquals(new int[]{0x40, 2}, readInts(vd.getBuffer() + 56, 2));
		vd.coTaskMemFree();

		// METAFILEPICT is 24 bytes on 64 bit, hMF 8 bytes at 16
		assertEquals(24, METAFILEPICT.BufferSize);
		METAFILEPICT mf = new METAFILEPICT();
		mf.setYExt(3);
		mf.setHMF(-5L);
		// A -5 written as 8 bytes reads back whole at 16.
		assertEquals(-5L, NativeMemory.jniGetLong(mf.getBuffer() + 16));
		assertEquals(3, mf.getYExt());

		// jniMemCopy(source, destination): the struct arrays copy into the block the field points at
		COAUTHINFO target = new COAUTHINFO(), source = new COAUTHINFO();
		source.setDwAuthnSvc(10);
		source.setDwImpersonationLevel(3);
		COSERVERINFO si = new COSERVERINFO();
		// The first call makes pAuthInfo point at target's block; the array form then copies
		// source into that block, so target reads 10 while source keeps its own values.
		si.setPAuthInfo(target);
		si.setPAuthInfo(new COAUTHINFO[]{source});
		assertEquals(10, target.getDwAuthnSvc());
		assertEquals(3, si.getPAuthInfo().getDwImpersonationLevel());
		assertEquals(10, source.getDwAuthnSvc());

		// STGMEDIUM's handle fills its pointer-sized slot; CONNECTDATA wraps a 64-bit address
		STGMEDIUM m = new STGMEDIUM();
		// The slot is first filled with -1, so reading 5 back proves that all 8 bytes were written
		// and not just the low 4.
		NativeMemory.jniSetLong(m.getBuffer() + 8, -1L);
		m.setHandle(5);
		assertEquals(5L, NativeMemory.jniGetLong(m.getBuffer() + 8));
		NativeMemory cd = NativeMemory.coTaskMemAlloc(CONNECTDATA.BufferSize);
		// The cookie follows the 8-byte pUnk, at 8.
		new CONNECTDATA(cd.getBuffer()).setDwCookie(9);
		assertEquals(9, NativeMemory.jniGetInt(cd.getBuffer() + 8));

		// SECURITY_DESCRIPTOR's Dacl field points to the ACL
		SECURITY_DESCRIPTOR sd = new SECURITY_DESCRIPTOR();
		ACL acl = new ACL();
		acl.setAceCount((short) 2);
		// Writes the ACL's address straight into the Dacl slot at 32; attachDacl wraps whatever
		// address that slot holds.
		NativeMemory.jniSetLong(sd.getBuffer() + 32, acl.getBuffer());
		assertEquals(2, sd.attachDacl().getAceCount());
	}

	/**
	 * Same view trick as readLongs, with 4-byte ints.
	 */
	static int[] readInts(long p, int n)
	{
		NativeMemory m = new NativeMemory();
		m.initializeBuffer(p, n * 4);
		return m.getInts(n);
	}

	@Test
	void guidsAreNewEachCall() throws Exception
	{
		Guid g1 = ComLib.coCreateGuid(), g2 = new Guid(new ComLib.GuidGen().createBytes());
		assertNotEquals(g1, g2);
		assertNotEquals(Guid.Empty, g1);
		// The high nibble of byte 7 reads 4, as in a randomly generated GUID.
		assertEquals(0x40, g1.getBytes()[7] & 0xF0);
		Variant v = new Variant(g2);
		assertEquals(g2, v.getGuid());
		v.release();
	}

	@Test
	void stgMediumReleaseDropsPUnkForRelease() throws Exception
	{
		IUnknown owner = ComLib.createStreamOnHGlobal();
		STGMEDIUM m = new STGMEDIUM();
		m.setTymed(1);
		m.setPUnkForRelease(owner);
		// Releasing the medium also drops its hold on pUnkForRelease: the test's own release then
		// leaves owner at 0, and the buffer field is cleared.
		m.release();
		assertEquals(0, m.getBuffer());
		assertEquals(0, owner.release());
	}
}
