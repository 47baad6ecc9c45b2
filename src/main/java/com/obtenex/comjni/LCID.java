/*
 * Supplies the system default locale id for calls that take an int LCID.
 */
package com.obtenex.comjni;

public class LCID
{
	/**
	 * LOCALE_SYSTEM_DEFAULT.
	 */
	public static int getLocalSystemDefault()
	{
		return 0x0800;
	}
}
