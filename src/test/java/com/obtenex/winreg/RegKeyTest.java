/*
 * Exercises RegKey: keys opened by backslash paths under each root, each value type written and
 * read back, enumeration of subkeys and values by index, and the error code and Type carried by
 * WinRegException. Each test works under Software\RegKeyTest, and each closes the keys it opens.
 */
package com.obtenex.winreg;

import static org.junit.jupiter.api.Assertions.*;

import com.obtenex.winreg.enums.HKey;
import com.obtenex.winreg.enums.KeyType;
import org.junit.jupiter.api.Test;

class RegKeyTest
{
	@Test
	void keysUnderEachRootAndNestedPaths() throws Exception
	{
		// The same steps run under each of the four roots.
		for (long h : new long[] { HKey.CLASSES_ROOT, HKey.CURRENT_USER, HKey.LOCAL_MACHINE, HKey.USERS })
		{
			RegKey root = new RegKey(h);
			// With create set to true, missing intermediate keys are made too. getName gives the
			// last segment, and getFullName gives the root name followed by the path.
			RegKey k = root.openKey("Software\\RegKeyTest\\Keys\\Nested", true);
			assertEquals("Nested", k.getName());
			assertEquals(root.getName() + "\\Software\\RegKeyTest\\Keys\\Nested", k.getFullName());
			// The parent is the key openKey was called on, not the intermediate key, so here it is
			// also the root.
			assertSame(root, k.getParent());
			assertSame(root, k.getRoot());
			assertFalse(k.isRoot());
			// Key lookup ignores case.
			assertTrue(root.hasKey("software\\regkeytest\\keys"));
			RegKey t = root.openKey("Software\\RegKeyTest\\Keys", false);
			assertEquals(1, t.getKeyCount());
			assertEquals("Nested", t.getKeyName(0));
			// k is closed before its key is deleted. Using a handle to a deleted key fails with
			// 1018, as errorsCarryWin32Codes shows.
			k.close();
			t.deleteKey("Nested");
			assertFalse(t.hasKey("Nested"));
			assertEquals(0, t.getKeyCount());
			t.close();
		}
		assertEquals("HKEY_LOCAL_MACHINE", new RegKey(HKey.LOCAL_MACHINE).getName());
	}

	@Test
	void eachValueTypeRoundTrips() throws Exception
	{
		RegKey k = new RegKey(HKey.CURRENT_USER).openKey("Software\\RegKeyTest\\Values", true);
		// The one-argument setValue writes the unnamed default value, which the no-argument
		// getValue reads.
		k.setValue("default text");
		// Text outside the Basic Multilingual Plane round trips.
		k.setValue("s", "text \u00e9\ud83d\ude00");
		k.setValue("e", "%HOME%\\x", KeyType.REG_EXPAND_SZ);
		k.setValue("d", Integer.valueOf(255));	// ("d", 255) would be setValue(Object value, int type)
		k.setValue("b", new byte[] { 1, -1 });
		k.setValue("m", new String[] { "one", "\ud83d\ude00" });
		assertEquals("default text", k.getValue());
		// Value names ignore case.
		assertEquals("text \u00e9\ud83d\ude00", k.getValue("S"));
		assertEquals(KeyType.REG_EXPAND_SZ, k.getValueInfo("e").type);
		assertEquals("%HOME%\\x", k.getValue("e"));
		// A DWORD comes back as an Integer.
		assertEquals(255, k.getValue("d"));
		assertArrayEquals(new byte[] { 1, -1 }, (byte[]) k.getValue("b"));
		assertArrayEquals(new String[] { "one", "\ud83d\ude00" }, (String[]) k.getValue("m"));
		// ValueInfo.toString uses the registry export form: a dword as eight uppercase hex digits,
		// binary as comma-separated hex bytes, and other types as the type name in parentheses
		// followed by the text.
		assertEquals("\"d\"=dword:000000FF", k.getValueInfo("d").toString());
		assertEquals("\"b\"=hex:01,FF", k.getValueInfo("b").toString());
		assertEquals("\"e\"=(REG_EXPAND_SZ):%HOME%\\x", k.getValueInfo("e").toString());
		// Setting an existing name replaces its value. The count of 6 is default, s, e, d, b and
		// m, so it includes the default value.
		k.setValue("d", Integer.valueOf(7));
		assertEquals(7, k.getValue("d"));
		assertEquals(6, k.getValueCount());
		assertTrue(k.hasValue("m"));
		k.deleteValue("m");
		assertFalse(k.hasValue("m"));
		k.close();
	}

	@Test
	void enumerationByIndex() throws Exception
	{
		RegKey k = new RegKey(HKey.CURRENT_USER).openKey("Software\\RegKeyTest\\Enum", true);
		k.openKey("b", true).close();
		k.openKey("A", true).close();
		k.setValue("x", Integer.valueOf(1));
		k.setValue("y", "why");
		// Subkeys come back by index not in creation order: b was made first, yet A is at index 0.
		assertEquals("A", k.getKeyName(0));
		assertEquals("b", k.getKeyName(1));
		RegKey.ValueInfo v = k.getValueInfo(1);
		assertEquals("y", v.name);
		assertEquals(KeyType.REG_SZ, v.type);
		assertEquals("\"x\"=dword:00000001", k.getValueInfo(0).toString());
		// Two values and two subkeys exist, so index 2 is past the end and throws with 259.
		assertEquals(259, assertThrows(WinRegException.class, () -> k.getValueInfo(2)).ErrorCode);
		assertEquals(259, assertThrows(WinRegException.class, () -> k.getKeyName(2)).ErrorCode);
		k.close();
	}

	@Test
	void errorsCarryWin32Codes() throws Exception
	{
		RegKey root = new RegKey(HKey.CURRENT_USER);
		// Opening a missing key without create throws code 2 with Type eWinRegError.
		WinRegException e = assertThrows(WinRegException.class, () -> root.openKey("Software\\NoSuchKey", false));
		assertEquals(2, e.ErrorCode);
		assertEquals(WinRegException.eWinRegError, e.Type);
		RegKey k = root.openKey("Software\\RegKeyTest\\Errors\\Child", true);
		// k's parent is the root, so p is Software\RegKeyTest.
		RegKey p = k.getParent().openKey("Software\\RegKeyTest", false);
		assertEquals(2, assertThrows(WinRegException.class, () -> p.deleteValue("none")).ErrorCode);
		assertEquals(2, assertThrows(WinRegException.class, () -> p.getValue("none")).ErrorCode);
		assertEquals(2, assertThrows(WinRegException.class, () -> p.deleteKey("none")).ErrorCode);
		// Errors still has Child under it, so deleting it fails with 5.
		assertEquals(5, assertThrows(WinRegException.class, () -> p.deleteKey("Errors")).ErrorCode);
		// An Integer cannot be stored as REG_SZ. This fails with Type eJNIError instead of a
		// system code.
		assertEquals(WinRegException.eJNIError, assertThrows(WinRegException.class, () -> p.setValue("v", 5, KeyType.REG_SZ)).Type);
		k.close();
		// A closed key fails with 6.
		assertEquals(6, assertThrows(WinRegException.class, () -> k.getValueCount()).ErrorCode);
		// The child is deleted first through a nested path. gone is opened before its key is
		// deleted, so using it later gives 1018.
		p.deleteKey("Errors\\Child");
		RegKey gone = p.openKey("Errors", false);
		p.deleteKey("Errors");
		assertEquals(1018, assertThrows(WinRegException.class, () -> gone.hasValue("v")).ErrorCode);
		gone.close();
		p.close();
	}
}
