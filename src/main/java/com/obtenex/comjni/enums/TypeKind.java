/*
 * Integer constants that number the type-information kinds from 0 to 7 without gaps, so
 * EnumToString can name any kind in that range.
 */
package com.obtenex.comjni.enums;

/**
 * The kinds of type information (TYPEKIND: TKIND_ENUM is ENUM here), named without the TKIND_ prefix
 * as ITypeInfoJCW.toString shows them, e.g. "RECORD: Rect".
 */
public class TypeKind
{
	public static final int ENUM = 0;
	public static final int RECORD = 1;
	public static final int MODULE = 2;
	public static final int INTERFACE = 3;
	public static final int DISPATCH = 4;
	public static final int COCLASS = 5;
	public static final int ALIAS = 6;
	public static final int UNION = 7;
}
