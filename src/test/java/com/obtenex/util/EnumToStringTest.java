/*
 * Checks the text that exceptions, registry keys and EnumToString build from numbers by looking up
 * constant names on a class. A number that matches a constant shows as its name, and one that
 * matches none shows as hex text. The exception strings follow one layout: class name, message, an
 * optional " in " source part, the code, then the type.
 */
package com.obtenex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.enums.HResult;
import com.obtenex.comjni.enums.TypeKind;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.winreg.RegKey;
import com.obtenex.winreg.WinRegException;
import com.obtenex.winreg.enums.HKey;
import com.obtenex.winreg.enums.KeyType;
import org.junit.jupiter.api.Test;

class EnumToStringTest
{
	@Test
	void comJniExceptionNamesHResultAndType()
	{
		// The source follows the message after " in ", and a known HRESULT prints as its name with
		// its hex value in parentheses.
		assertEquals("com.obtenex.comjni.ComJniException: no such interface in Src code=E_NOINTERFACE (80004002) Type= eComError",
			new ComJniException("no such interface", "Src", HResult.E_NOINTERFACE, ComJniException.eComError).toString());
		// A null source leaves out the " in " part altogether.
		assertEquals("com.obtenex.comjni.ComJniException: x code=DISP_E_UNKNOWNNAME (80020006) Type= eComError",
			new ComJniException("x", null, 0x80020006, ComJniException.eComError).toString());
		// an HRESULT no constant has, and a type no constant has, give their hex text
		assertEquals("com.obtenex.comjni.ComJniException: x code=80001234 Type= eComError",
			new ComJniException("x", "", 0x80001234, ComJniException.eComError).toString());
		// -1 prints as ffffffff, its unsigned 32-bit hex, and type 31 prints as lowercase 1f
		// because no exception type constant has that value.
		assertEquals("com.obtenex.comjni.ComJniException: x code=ffffffff Type= 1f",
			new ComJniException("x", "", -1, 31).toString());
		// WinRegException uses the same layout but has no source part.
		assertEquals("com.obtenex.winreg.WinRegException: gone code=2 Type= eWinRegError",
			new WinRegException("gone", 2, WinRegException.eWinRegError).toString());
	}

	@Test
	void regKeyNamesItsRoots()
	{
		assertEquals("HKEY_LOCAL_MACHINE", new RegKey(HKey.LOCAL_MACHINE).getName());
		assertEquals("HKEY_CLASSES_ROOT", new RegKey(HKey.CLASSES_ROOT).getFullName());
		// The int cast makes the value negative, so widening it to long sign-extends it into the
		// root handle.
		assertEquals("HKEY_CURRENT_USER", new RegKey((int) 0x80000001).getName());
		// the roots are the sign-extended handles: the unsigned form is no root
		assertThrows(IllegalArgumentException.class, () -> new RegKey(0x80000002L));
		// No HKey constant has the value 0.
		assertFalse(EnumToString.hasValue(HKey.class, 0));
	}

	@Test
	void namesTheOtherConstants()
	{
		assertEquals("RECORD", EnumToString.toString(TypeKind.class, 1));
		assertEquals("INTERFACE", EnumToString.toString(TypeKind.class, 3));
		// With both flags false the four-argument overload gives the plain constant name.
		assertEquals("VT_BSTR", EnumToString.toString(VarType.class, VarType.VT_BSTR, false, false));
		// The VarType class in com.obtenex.comjni also resolves, and there 31 is a name.
		assertEquals("VT_LPWSTR", EnumToString.toString(com.obtenex.comjni.VarType.class, 31));
		// The OR of the two flags matches no single constant, so the result is the hex text of the
		// combined value.
		assertEquals("4003", EnumToString.toString(VarType.class, (short) (VarType.VT_BYREF | VarType.VT_I4)));
		assertEquals("REG_MULTI_SZ", EnumToString.toString(KeyType.class, 7));
		// serialVersionUID is private and NPE no number: neither is a name
		assertEquals("0", EnumToString.toString(ComJniException.class, 0));
	}
}
