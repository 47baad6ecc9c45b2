package com.obtenex.comjni;

/** Class to access unmanaged structure "COAUTHINFO". */
public class COAUTHINFO extends UDT {
	
/** Size of the wrapped structure */
	public static final int BufferSize = PTR_SIZE * 5;
	
	/** Default constructor allocates a new buffer of the correct size */
	public COAUTHINFO ()
	{
		// The second argument of getBufferOffset runs from 0 to 4, matching the five PTR_SIZE
		// units in BufferSize. Two ints share unit 0 and two share unit 2, at first arguments 0
		// and 4.
		super(BufferSize);
	}

	/** Use existing buffer.
	@param nativePtr  native pointer to a buffer containing an instance of this structure */
	public COAUTHINFO (long nativePtr)
	{
		super(nativePtr, BufferSize);
	}

	/** Wrapper function. */
	public void setDwAuthnSvc(int v)
		throws ComJniException
	{
		NativeMemory.jniSetInt(getBufferOffset(0, 0), v);
	}
	/** Wrapper function. */
	public int getDwAuthnSvc()
		throws ComJniException
	{
		return NativeMemory.jniGetInt(getBufferOffset(0, 0));
	}
	 
	/** Wrapper function. */
	public void setDwAuthzSvc(int v)
		throws ComJniException
	{
		NativeMemory.jniSetInt(getBufferOffset(4, 0), v);
	}
	/** Wrapper function. */
	public int getDwAuthzSvc()
		throws ComJniException
	{
		return NativeMemory.jniGetInt(getBufferOffset(4, 0));
	}
	 
	/** Wrapper function. */
	public void setPwszServerPrincName(String v)
		throws ComJniException
	{
		NativeMemory.jniReplaceString(getBufferOffset(0, 1), v, VarType.VT_LPWSTR);
	}
	/** Wrapper function. */
	public String getPwszServerPrincName()
		throws ComJniException
	{
		return NativeMemory.jniGetString(getBufferOffset(0, 1), true, VarType.VT_LPWSTR);
	}
	 
	/** Wrapper function. */
	public void setDwAuthnLevel(int v)
		throws ComJniException
	{
		NativeMemory.jniSetInt(getBufferOffset(0, 2), v);
	}
	/** Wrapper function. */
	public int getDwAuthnLevel()
		throws ComJniException
	{
		return NativeMemory.jniGetInt(getBufferOffset(0, 2));
	}
	 
	/** Wrapper function. */
	public void setDwImpersonationLevel(int v)
		throws ComJniException
	{
		NativeMemory.jniSetInt(getBufferOffset(4, 2), v);
	}
	/** Wrapper function. */
	public int getDwImpersonationLevel()
		throws ComJniException
	{
		return NativeMemory.jniGetInt(getBufferOffset(4, 2));
	}
	 
	/** Wrapper function. */
	public void setPAuthIdentityData(COAUTHIDENTITY[] v)
		throws ComJniException
	{
		// Writes into the block the field already points to and never allocates. With a 0 pointer
		// nothing is written. Otherwise the block must hold v.length * COAUTHIDENTITY.BufferSize
		// bytes.
		long p = NativeMemory.jniGetLong(getBufferOffset(0, 3));
		int i = 0;
		while (i < v.length && p != 0) {
			NativeMemory.jniMemCopy(v[i].getBuffer(), p, COAUTHIDENTITY.BufferSize);
			p += COAUTHIDENTITY.BufferSize;
			++i;
		}
	}
	/** Wrapper function. */
	public void setPAuthIdentityData(COAUTHIDENTITY v)
		throws ComJniException
	{
		// Stores the address of v's own buffer, not a copy, so v's memory must stay valid while
		// this structure refers to it. Null stores 0.
		NativeMemory.jniSetLong(getBufferOffset(0, 3), (v == null) ? 0 : v.getBuffer());
	}
	/** Wrapper function. */
	public COAUTHIDENTITY[] getPAuthIdentityData(int count)
		throws ComJniException
	{
		// Entries wrap native memory in place at p, p + BufferSize, p + 2 * BufferSize and so on.
		// With a 0 pointer every entry stays null.
		COAUTHIDENTITY[] s = new COAUTHIDENTITY[count];
		long p = NativeMemory.jniGetLong(getBufferOffset(0, 3));
		int i = 0;
		while (i < count && p != 0) {
			s[i] = new COAUTHIDENTITY(p);
			p += COAUTHIDENTITY.BufferSize;
			++i;
		}
		return s;
	}
	/** Wrapper function. */
	public COAUTHIDENTITY getPAuthIdentityData()
		throws ComJniException
	{
		long p = NativeMemory.jniGetLong(getBufferOffset(0, 3));
		return (p == 0) ? null : new COAUTHIDENTITY(p);
	}
	 
	/** Wrapper function. */
	public void setDwCapabilities(int v)
		throws ComJniException
	{
		NativeMemory.jniSetInt(getBufferOffset(0, 4), v);
	}
	/** Wrapper function. */
	public int getDwCapabilities()
		throws ComJniException
	{
		return NativeMemory.jniGetInt(getBufferOffset(0, 4));
	}
	 
}
