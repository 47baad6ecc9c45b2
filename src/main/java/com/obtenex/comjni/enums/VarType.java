/*
 * Short constants for variant types. The low values each name one base type. VT_VECTOR, VT_ARRAY
 * and VT_BYREF are single bits that combine with a base type.
 */
package com.obtenex.comjni.enums;

/**
 * The variant types (VARENUM), standard numbering.
 */
public class VarType
{
	public static final short VT_EMPTY = 0;
	public static final short VT_NULL = 1;
	public static final short VT_I2 = 2;
	public static final short VT_I4 = 3;
	public static final short VT_R4 = 4;
	public static final short VT_R8 = 5;
	public static final short VT_CY = 6;
	public static final short VT_DATE = 7;
	public static final short VT_BSTR = 8;
	public static final short VT_DISPATCH = 9;
	public static final short VT_ERROR = 10;
	public static final short VT_BOOL = 11;
	public static final short VT_VARIANT = 12;
	public static final short VT_UNKNOWN = 13;
	public static final short VT_DECIMAL = 14;
	/**
	 * The numbering skips 15 and 32 to 35, so EnumToString gives bare hex for those values.
	 */
	public static final short VT_I1 = 16;
	public static final short VT_UI1 = 17;
	public static final short VT_UI2 = 18;
	public static final short VT_UI4 = 19;
	public static final short VT_I8 = 20;
	public static final short VT_UI8 = 21;
	public static final short VT_INT = 22;
	public static final short VT_UINT = 23;
	public static final short VT_VOID = 24;
	public static final short VT_HRESULT = 25;
	public static final short VT_PTR = 26;
	public static final short VT_SAFEARRAY = 27;
	public static final short VT_CARRAY = 28;
	public static final short VT_USERDEFINED = 29;
	public static final short VT_LPSTR = 30;
	public static final short VT_LPWSTR = 31;
	public static final short VT_RECORD = 36;
	public static final short VT_INT_PTR = 37;
	public static final short VT_UINT_PTR = 38;
	/**
	 * 0x1000, 0x2000 and 0x4000 each lie above every base value, the highest being 38. So VT_ARRAY
	 * | VT_I4 gives 0x2003, and masking with 0xFFF gets VT_I4 back. No constant equals such a
	 * combined value, so EnumToString prints it as hex text ("2003").
	 */
	public static final short VT_VECTOR = 0x1000;
	public static final short VT_ARRAY = 0x2000;
	public static final short VT_BYREF = 0x4000;
}
