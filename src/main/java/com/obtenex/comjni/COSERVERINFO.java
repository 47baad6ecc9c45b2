package com.obtenex.comjni;

/** Class to access unmanaged structure "COSERVERINFO". */
public class COSERVERINFO extends UDT {
	
/** Size of the wrapped structure */
	public static final int BufferSize = PTR_SIZE * 4;
	
	/** Default constructor allocates a new buffer of the correct size */
	public COSERVERINFO ()
	{
		super(BufferSize);
	}

	/** Use existing buffer.
	@param nativePtr  native pointer to a buffer containing an instance of this structure */
	public COSERVERINFO (long nativePtr)
	{
		super(nativePtr, BufferSize);
	}

	/** Wrapper function. */
	public void setDwReserved1(int v)
		throws ComJniException
	{
		NativeMemory.jniSetInt(getBufferOffset(0, 0), v);
	}
	/** Wrapper function. */
	public int getDwReserved1()
		throws ComJniException
	{
		return NativeMemory.jniGetInt(getBufferOffset(0, 0));
	}
	 
	/** Wrapper function. */
	public void setPwszName(String v)
		throws ComJniException
	{
		NativeMemory.jniReplaceString(getBufferOffset(0, 1), v, VarType.VT_LPWSTR);
	}
	/** Wrapper function. */
	public String getPwszName()
		throws ComJniException
	{
		return NativeMemory.jniGetString(getBufferOffset(0, 1), true, VarType.VT_LPWSTR);
	}
	 
	/** Wrapper function. */
	public void setPAuthInfo(COAUTHINFO[] v)
		throws ComJniException
	{
		// This follows the same rule as COAUTHINFO.setPAuthIdentityData. It fills the existing
		// block without allocating, and writes nothing when the stored pointer is 0.
		long p = NativeMemory.jniGetLong(getBufferOffset(0, 2));
		int i = 0;
		while (i < v.length && p != 0) {
			NativeMemory.jniMemCopy(v[i].getBuffer(), p, COAUTHINFO.BufferSize);
			p += COAUTHINFO.BufferSize;
			++i;
		}
	}
	/** Wrapper function. */
	public void setPAuthInfo(COAUTHINFO v)
		throws ComJniException
	{
		// The structure refers to v's buffer directly, so v must stay valid as long as that
		// address is used.
		NativeMemory.jniSetLong(getBufferOffset(0, 2), (v == null) ? 0 : v.getBuffer());
	}
	/** Wrapper function. */
	public COAUTHINFO[] getPAuthInfo(int count)
		throws ComJniException
	{
		// Entries wrap consecutive COAUTHINFO.BufferSize blocks in place. When the field is 0,
		// every entry stays null.
		COAUTHINFO[] s = new COAUTHINFO[count];
		long p = NativeMemory.jniGetLong(getBufferOffset(0, 2));
		int i = 0;
		while (i < count && p != 0) {
			s[i] = new COAUTHINFO(p);
			p += COAUTHINFO.BufferSize;
			++i;
		}
		return s;
	}
	/** Wrapper function. */
	public COAUTHINFO getPAuthInfo()
		throws ComJniException
	{
		long p = NativeMemory.jniGetLong(getBufferOffset(0, 2));
		return (p == 0) ? null : new COAUTHINFO(p);
	}
	 
	/** Wrapper function. */
	public void setDwReserved2(int v)
		throws ComJniException
	{
		NativeMemory.jniSetInt(getBufferOffset(0, 3), v);
	}
	/** Wrapper function. */
	public int getDwReserved2()
		throws ComJniException
	{
		return NativeMemory.jniGetInt(getBufferOffset(0, 3));
	}
	 
}
