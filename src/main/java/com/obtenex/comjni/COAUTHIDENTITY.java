package com.obtenex.comjni;

/** Class to access unmanaged structure "COAUTHIDENTITY".
 */
public class COAUTHIDENTITY extends UDT {
	
	/** Offset, in bytes, of field "UserLength" in the structure; the field "User" is at offset 0 */
	/*package*/ static final int nOffsetUserLength = Dll.cnVtblEntrySize;
	/** Offset, in bytes, of field "Domain" in the structure */
	/*package*/ static final int nOffsetDomain = Dll.AlignInt(nOffsetUserLength);
	/** Offset, in bytes, of field "DomainLength" in the structure */
	/*package*/ static final int nOffsetDomainLength = nOffsetDomain + Dll.cnVtblEntrySize;
	/** Offset, in bytes, of field "Password" in the structure */
	/*package*/ static final int nOffsetPassword = Dll.AlignInt(nOffsetDomainLength);
	/** Offset, in bytes, of field "PasswordLength" in the structure */
	/*package*/ static final int nOffsetPasswordLength = nOffsetPassword + Dll.cnVtblEntrySize;
	/** Offset, in bytes, of field "Flags" in the structure */
	/*package*/ static final int nOffsetFlags = nOffsetPasswordLength + 4;
	
	/** Size of the wrapped structure */
	public static final int BufferSize = nOffsetFlags + 4;
	
	/** Default constructor allocates a new buffer of the correct size */
	public COAUTHIDENTITY ()
	{
		// BufferSize is the end of the Flags field. Each offset constant builds on the previous
		// one, so changing the size of one field moves all later fields and the buffer size.
		super(BufferSize);
	}

	/** Use existing buffer.
	@param nativePtr  native pointer to a buffer containing an instance of this structure */
	public COAUTHIDENTITY (long nativePtr)
	{
		// nativePtr must point to at least BufferSize bytes laid out with these offsets.
		super(nativePtr, BufferSize);
	}

	/** Method to set the field <b>User</b>.<br>
				<br>
				Additional information: Pointer to the user name. If the string is null-terminated,
	UserLength must not include the terminating null character.
	<br>
			@throws NullPointerException thrown if the native buffer is null. */
	public void setUser(short[] v)
		throws ComJniException
	{
		
		// Every accessor checks the buffer address first. It throws NullPointerException before
		// any native access when the address is 0.
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		// User sits at offset 0, so the buffer address itself is the field address.
		NativeMemory.jniSetShorts(/*offset*/nativeBufferPtr, v, true);
	}
	/** Replace the value of the user field with a newly allocated copy of the given data.
	@throws NullPointerException thrown if the native buffer is null. */
	public void replaceUser(short[] v)
		throws ComJniException
	{
		
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		// replaceUser and allocUser differ only in this last flag, which is true here and false
		// there.
		NativeMemory.jniCoAllocShortsByRef(/*offset*/nativeBufferPtr, v, true);
	}
	/** Allocate a new buffer and copy the given data into the buffer. The address of the buffer is then stored in the field.
	@throws NullPointerException thrown if the native buffer is null. */
	public void allocUser(short[] v)
		throws ComJniException
	{
		
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		// The address of the new block is stored in the field. freeUser releases that block.
		NativeMemory.jniCoAllocShortsByRef(/*offset*/nativeBufferPtr, v, false);
	}
	/** Free the buffer that has been allocated using allocUser().
	@throws NullPointerException thrown if the native buffer is null. */
	public void freeUser()
		throws ComJniException
	{
		
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		// Frees the one pointer stored at the field address. Use it only on a block obtained from
		// allocUser.
		NativeMemory.jniCoMemFreePtrs(/*offset*/nativeBufferPtr, 1);
	}
	/** Get the value of the field <b>User</b>.
	@param len  length of the string
	@throws NullPointerException thrown if the native buffer is null. */
		public short[] getUser(int len/*ULONG*/)
			throws ComJniException
		{
			
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		// len alone sets how many chars are read. Zero gives an empty array, and a negative value
		// throws NegativeArraySizeException before native memory is touched.
		short[] s = new short[len];
		NativeMemory.jniGetShorts(/*offset*/nativeBufferPtr, s, true);
		return s;
	}
	 
	/** Method to set the field <b>UserLength</b>.<br>
			<br>
			Additional information: Length, in characters, of the User string.
	<br>
			@throws NullPointerException thrown if the native buffer is null. */
	public void setUserLength(int v)
		throws ComJniException
	{
		
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		// UserLength is written independently of the User data, so callers must keep the two in
		// step.
		NativeMemory.jniSetInt(/*offset*/nativeBufferPtr + nOffsetUserLength, v);
	}
	/** Get the value of the field <b>UserLength</b>.
	@throws NullPointerException thrown if the native buffer is null. */
		public int getUserLength()
			throws ComJniException
		{
			
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		return NativeMemory.jniGetInt(/*offset*/nativeBufferPtr + nOffsetUserLength);
	}
	 
	/** Method to set the field <b>Domain</b>.<br>
				<br>
				Additional information: Pointer to the domain name. If the string is null-terminated,
	DomainLength must not include the terminating null character.
	<br>
			@throws NullPointerException thrown if the native buffer is null. */
	public void setDomain(short[] v)
		throws ComJniException
	{
		
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		// Domain and Password follow the same pattern as User, with the field offset added to the
		// buffer address.
		NativeMemory.jniSetShorts(/*offset*/nativeBufferPtr + nOffsetDomain, v, true);
	}
	/** Replace the value of the domain field with a newly allocated copy of the given data.
	@throws NullPointerException thrown if the native buffer is null. */
	public void replaceDomain(short[] v)
		throws ComJniException
	{
		
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		NativeMemory.jniCoAllocShortsByRef(/*offset*/nativeBufferPtr + nOffsetDomain, v, true);
	}
	/** Allocate a new buffer and copy the given data into the buffer. The address of the buffer is then stored in the field.
	@throws NullPointerException thrown if the native buffer is null. */
	public void allocDomain(short[] v)
		throws ComJniException
	{
		
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		NativeMemory.jniCoAllocShortsByRef(/*offset*/nativeBufferPtr + nOffsetDomain, v, false);
	}
	/** Free the buffer that has been allocated using allocDomain().
	@throws NullPointerException thrown if the native buffer is null. */
	public void freeDomain()
		throws ComJniException
	{
		
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		NativeMemory.jniCoMemFreePtrs(/*offset*/nativeBufferPtr + nOffsetDomain, 1);
	}
	/** Get the value of the field <b>Domain</b>.
	@param len  length of the string
	@throws NullPointerException thrown if the native buffer is null. */
		public short[] getDomain(int len/*ULONG*/)
			throws ComJniException
		{
			
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		short[] s = new short[len];
		NativeMemory.jniGetShorts(/*offset*/nativeBufferPtr + nOffsetDomain, s, true);
		return s;
	}
	 
	/** Method to set the field <b>DomainLength</b>.<br>
			<br>
			Additional information: Length, in characters, of the Domain string.
	<br>
			@throws NullPointerException thrown if the native buffer is null. */
	public void setDomainLength(int v)
		throws ComJniException
	{
		
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		NativeMemory.jniSetInt(/*offset*/nativeBufferPtr + nOffsetDomainLength, v);
	}
	/** Get the value of the field <b>DomainLength</b>.
	@throws NullPointerException thrown if the native buffer is null. */
		public int getDomainLength()
			throws ComJniException
		{
			
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		return NativeMemory.jniGetInt(/*offset*/nativeBufferPtr + nOffsetDomainLength);
	}
	 
	/** Method to set the field <b>Password</b>.<br>
				<br>
				Additional information: If the string is null-terminated,
	PasswordLength must not include the terminating null character.
	<br>
			@throws NullPointerException thrown if the native buffer is null. */
	public void setPassword(short[] v)
		throws ComJniException
	{
		
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		NativeMemory.jniSetShorts(/*offset*/nativeBufferPtr + nOffsetPassword, v, true);
	}
	/** Replace the value of the password field with a newly allocated copy of the given data.
	@throws NullPointerException thrown if the native buffer is null. */
	public void replacePassword(short[] v)
		throws ComJniException
	{
		
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		NativeMemory.jniCoAllocShortsByRef(/*offset*/nativeBufferPtr + nOffsetPassword, v, true);
	}
	/** Allocate a new buffer and copy the given data into the buffer. The address of the buffer is then stored in the field.
	@throws NullPointerException thrown if the native buffer is null. */
	public void allocPassword(short[] v)
		throws ComJniException
	{
		
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		NativeMemory.jniCoAllocShortsByRef(/*offset*/nativeBufferPtr + nOffsetPassword, v, false);
	}
	/** Free the buffer that has been allocated using allocPassword().
	@throws NullPointerException thrown if the native buffer is null. */
	public void freePassword()
		throws ComJniException
	{
		
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		// This frees only the Password block. User and Domain need their own free calls.
		NativeMemory.jniCoMemFreePtrs(/*offset*/nativeBufferPtr + nOffsetPassword, 1);
	}
	/** Get the value of the field <b>Password</b>.
	@param len  length of the string
	@throws NullPointerException thrown if the native buffer is null. */
		public short[] getPassword(int len/*ULONG*/)
			throws ComJniException
		{
			
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		short[] s = new short[len];
		// As with getUser, the read length comes only from len. PasswordLength is not consulted.
		NativeMemory.jniGetShorts(/*offset*/nativeBufferPtr + nOffsetPassword, s, true);
		return s;
	}
	 
	/** Method to set the field <b>PasswordLength</b>.<br>
			<br>
			Additional information: Length, in characters, of the Password string.
	<br>
			@throws NullPointerException thrown if the native buffer is null. */
	public void setPasswordLength(int v)
		throws ComJniException
	{
		
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		NativeMemory.jniSetInt(/*offset*/nativeBufferPtr + nOffsetPasswordLength, v);
	}
	/** Get the value of the field <b>PasswordLength</b>.
	@throws NullPointerException thrown if the native buffer is null. */
		public int getPasswordLength()
			throws ComJniException
		{
			
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		return NativeMemory.jniGetInt(/*offset*/nativeBufferPtr + nOffsetPasswordLength);
	}
	 
	/** Method to set the field <b>Flags</b>.<br>
			<br>
			Additional information: Some combination of the COAUTHIDENTITY constants.
	<br>
			@throws NullPointerException thrown if the native buffer is null. */
	public void setFlags(int v)
		throws ComJniException
	{
		
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		// Flags lies 4 bytes after PasswordLength and is the last field before BufferSize.
		NativeMemory.jniSetInt(/*offset*/nativeBufferPtr + nOffsetFlags, v);
	}
	/** Get the value of the field <b>Flags</b>.
	@throws NullPointerException thrown if the native buffer is null. */
		public int getFlags()
			throws ComJniException
		{
			
		long nativeBufferPtr = getBuffer();
		if (nativeBufferPtr == 0) {
			throw new NullPointerException();
		}
		return NativeMemory.jniGetInt(/*offset*/nativeBufferPtr + nOffsetFlags);
	}
	 
}
