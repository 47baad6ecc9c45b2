/*
 * Constants for comparing HRESULT codes from COM calls. Each code is a 32-bit value whose bit 31
 * marks failure, bits 16 to 26 the facility and the low 16 bits the code, so the two success
 * values here, S_OK and S_FALSE, are zero or positive.
 */
package com.obtenex.comjni.enums;

/**
 * HRESULT values under their platform names; failures are negative ints.
 */
public class HResult
{
	public static final int S_OK = 0;
	/**
	 * S_FALSE is a success code, so a failure test must check hr < 0 rather than hr != S_OK.
	 */
	public static final int S_FALSE = 1;
	/**
	 * Hex literals above 0x7FFFFFFF are legal Java ints; 0x80004001, for instance, equals
	 * -2147467263.
	 */
	public static final int E_NOTIMPL = 0x80004001;
	public static final int E_NOINTERFACE = 0x80004002;
	public static final int E_POINTER = 0x80004003;
	public static final int E_FAIL = 0x80004005;
	public static final int E_UNEXPECTED = 0x8000FFFF;
	/**
	 * Facility 7 wraps a Win32 error: E_ACCESSDENIED 0x80070005 carries Win32 code 5,
	 * E_OUTOFMEMORY 0x8007000E code 14 and E_INVALIDARG 0x80070057 code 87.
	 */
	public static final int E_ACCESSDENIED = 0x80070005;
	public static final int E_OUTOFMEMORY = 0x8007000E;
	public static final int E_INVALIDARG = 0x80070057;
	public static final int E_ADS_BAD_PATHNAME = 0x80005000;
	public static final int RPC_E_CHANGED_MODE = 0x80010106;
	public static final int RPC_E_TOO_LATE = 0x80010119;
	public static final int RPC_S_SERVER_UNAVAILABLE = 0x800706BA;
	/**
	 * The DISP_E values share facility 2, the dispatch facility, and are the codes IDispatch calls
	 * report.
	 */
	public static final int DISP_E_UNKNOWNINTERFACE = 0x80020001;
	public static final int DISP_E_MEMBERNOTFOUND = 0x80020003;
	public static final int DISP_E_PARAMNOTFOUND = 0x80020004;
	public static final int DISP_E_TYPEMISMATCH = 0x80020005;
	public static final int DISP_E_UNKNOWNNAME = 0x80020006;
	public static final int DISP_E_NONAMEDARGS = 0x80020007;
	public static final int DISP_E_BADVARTYPE = 0x80020008;
	public static final int DISP_E_EXCEPTION = 0x80020009;
	public static final int DISP_E_OVERFLOW = 0x8002000A;
	public static final int DISP_E_BADINDEX = 0x8002000B;
	public static final int DISP_E_BADPARAMCOUNT = 0x8002000E;
	public static final int DISP_E_PARAMNOTOPTIONAL = 0x8002000F;
	public static final int TYPE_E_LIBNOTREGISTERED = 0x8002801D;
	public static final int TYPE_E_INVALIDSTATE = 0x80028029;
	public static final int TYPE_E_ELEMENTNOTFOUND = 0x8002802B;
	public static final int TYPE_E_NAMECONFLICT = 0x8002802D;
	public static final int TYPE_E_CANTLOADLIBRARY = 0x80029C4A;
	public static final int STG_E_INVALIDFUNCTION = 0x80030001;
	public static final int STG_E_FILENOTFOUND = 0x80030002;
	public static final int STG_E_ACCESSDENIED = 0x80030005;
	public static final int CLASS_E_NOAGGREGATION = 0x80040110;
	public static final int CLASS_E_CLASSNOTAVAILABLE = 0x80040111;
	public static final int CLASS_E_NOTLICENSED = 0x80040112;
	public static final int REGDB_E_CLASSNOTREG = 0x80040154;
	public static final int MK_E_UNAVAILABLE = 0x800401E3;
	public static final int CO_E_NOTINITIALIZED = 0x800401F0;
	public static final int CO_E_CLASSSTRING = 0x800401F3;
	public static final int CTL_E_INVALIDPICTURE = 0x800A01E1;
}
