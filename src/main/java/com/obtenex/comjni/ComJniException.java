/*
 * Carries a failure from the native COM bridge as a checked exception with a source string, a
 * numeric error code and one of the six category constants below. toString prints the code as an
 * HResult name for eComError and as hex for every other category.
 */
package com.obtenex.comjni;

import com.obtenex.comjni.enums.HResult;
import com.obtenex.util.EnumToString;

public class ComJniException extends Exception
{
	private static final long serialVersionUID = 20081026L;
	public final String Source;
	public final int Type;
	public final int ErrorCode;
	public static final int eComError = 1;
	public static final int eJNIError = 2;
	public static final int eNullValue = 3;
	public static final int eVConvertError = 4;
	public static final int eJConvertError = 5;
	public static final int eMiscError = 6;
	
	public ComJniException(final String msg, final String source, final int errorCode, final int type)
	{
		// Null message and source become empty strings, so toString can test Source.length()
		// without a null check.
		super(msg == null ? "" : msg);
		ErrorCode = errorCode;
		Source = (source == null) ? "" : source;
		Type = type;
	}
	
	public String toString()
	{
		String result = super.toString();
		if(Source.length() > 0) result += " in " + Source;
		result += " code=";
		if(Type == eComError) result += EnumToString.toString(HResult.class, ErrorCode, true);
		else result += (Integer.toHexString(ErrorCode));
		result += (" Type= " + EnumToString.toString(ComJniException.class, Type));		
		return result;
	}
	
	public static final ComJniException NPE = new ComJniException("NullPointerException", "com.obtenex.comjni.ComJniException", 0, eNullValue);
}
