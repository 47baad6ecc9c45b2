/*
 * Carries a registry failure's message, numeric error code and type (eWinRegError or eJNIError).
 * toString appends the code in hex and the type's constant name, looked up through EnumToString.
 */
package com.obtenex.winreg;

import com.obtenex.util.EnumToString;

public class WinRegException extends Exception {

	private static final long serialVersionUID = -6499679806198982257L;

	public final int Type;
	public final int ErrorCode;
	
	public static final int eWinRegError = 1;
	public static final int eJNIError = 2;
	

	public WinRegException (String message, int error_code, int error_type){
		super(message == null ? "?" : message);
		ErrorCode = error_code; 
		Type = error_type;		
	}
	
	public String toString(){
		String s = super.toString() + " code=";
		s += Integer.toHexString(ErrorCode);
		s += " Type= ";
		s += EnumToString.toString(WinRegException.class, Type);
		return s; 
	}

}
