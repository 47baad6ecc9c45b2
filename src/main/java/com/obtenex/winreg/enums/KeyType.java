/*
 * Int constants that number the registry value types 0 to 11 without gaps. EnumToString names any
 * value in that range and gives bare hex for anything else.
 */
package com.obtenex.winreg.enums;

/**
 * The types of registry values.
 */
public class KeyType
{
	public static final int REG_NONE = 0;
	public static final int REG_SZ = 1;
	public static final int REG_EXPAND_SZ = 2;
	public static final int REG_BINARY = 3;
	public static final int REG_DWORD = 4;
	public static final int REG_DWORD_BIG_ENDIAN = 5;
	public static final int REG_LINK = 6;
	public static final int REG_MULTI_SZ = 7;
	public static final int REG_RESOURCE_LIST = 8;
	public static final int REG_FULL_RESOURCE_DESCRIPTOR = 9;
	public static final int REG_RESOURCE_REQUIREMENTS_LIST = 10;
	public static final int REG_QWORD = 11;
}
