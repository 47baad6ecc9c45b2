/*
 * Long constants for the predefined registry root keys: each is 0x80000000 plus a small index,
 * with the top 32 bits set. A cast to int and back keeps each value, so EnumToString prints them
 * as 8 hex digits.
 */
package com.obtenex.winreg.enums;

/**
 * The predefined root keys, named without their HKEY_ prefix (RegKey.getName adds it). The values are
 * the 64-bit handles, sign-extended from 32 bits as the platform's HKEY_* macros make them.
 */
public class HKey
{
	public static final long CLASSES_ROOT = 0xFFFFFFFF80000000L;
	public static final long CURRENT_USER = 0xFFFFFFFF80000001L;
	public static final long LOCAL_MACHINE = 0xFFFFFFFF80000002L;
	public static final long USERS = 0xFFFFFFFF80000003L;
	public static final long PERFORMANCE_DATA = 0xFFFFFFFF80000004L;
	public static final long CURRENT_CONFIG = 0xFFFFFFFF80000005L;
	public static final long DYN_DATA = 0xFFFFFFFF80000006L;
}
