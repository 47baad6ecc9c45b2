/*
 * Maps an authentication identity record in native memory: three string pointers, each followed by
 * its length, and then a flags word. Each getter and setter reads or writes one field at a fixed
 * slot through NativeMemory, over a buffer that the UDT base either allocates at BufferSize or
 * attaches to at a given address. The pointers are stored as raw addresses, so the strings they
 * point to are neither copied nor freed here, and the caller keeps them alive while the record is
 * in use.
 */
package com.obtenex.comjni;

public class SEC_WINNT_AUTH_IDENTITY extends UDT {
    /**
     * Each pointer is followed by a four-byte count, and padding after the first two counts
     * realigns the next pointer. The last count shares its slot with the four-byte flags.
     */
    static public final int BufferSize = Dll.cnVtblEntrySize + 4 /* uint  */
                                         + Dll.cnOffsetAlignIntLong /*padding*/
                                         + Dll.cnVtblEntrySize + 4 /*uint*/
                                         + Dll.cnOffsetAlignIntLong /*padding*/
                                         + Dll.cnVtblEntrySize + 4 /*uint*/
                                         + 4 /*unsigned long  */
                                         ;
         
    public SEC_WINNT_AUTH_IDENTITY(){ super(BufferSize);}
	public SEC_WINNT_AUTH_IDENTITY(long lBuffer){super(lBuffer, BufferSize);}
	
	public void	setUser(long user) throws ComJniException {
        NativeMemory.jniSetLong(getBufferOffset(0, 0), user);  
	}

	public long getUser() throws ComJniException {
        return  NativeMemory.jniGetLong(getBufferOffset(0, 0));  
	}

	public void	setUserLength(int lengh) throws ComJniException {
        NativeMemory.jniSetInt(getBufferOffset(0, 1), lengh);  
	}

	public int getUserLength() throws ComJniException {
        return   NativeMemory.jniGetInt(getBufferOffset(0, 1));  
	}
	
	public void	setDomain(long domain) throws ComJniException {
        NativeMemory.jniSetLong(getBufferOffset(0, 2), domain);  
	}

	public long getDomain() throws ComJniException {
        return  NativeMemory.jniGetLong(getBufferOffset(0, 2));  
	}

	public void	setDomainLength(int lengh) throws ComJniException {
        NativeMemory.jniSetInt(getBufferOffset(0, 3), lengh);  
	}

	public int getDomainLength() throws ComJniException {
        return NativeMemory.jniGetInt(getBufferOffset(0, 3));  
	}

	public void	setPassword(long password) throws ComJniException {
        NativeMemory.jniSetLong(getBufferOffset(0, 4), password);  
	}

	public long getPassword() throws ComJniException {
        return  NativeMemory.jniGetLong(getBufferOffset(0, 4));  
	}

	public void	setPasswordLength(int lengh) throws ComJniException {
        NativeMemory.jniSetInt(getBufferOffset(0, 5), lengh);  
	}

	public int getPasswordLength() throws ComJniException {
        return  NativeMemory.jniGetInt(getBufferOffset(0, 5));  
	}
	
	public void	setFlags(int dwflags) throws ComJniException {
        // Flags take the upper four bytes of slot 5, beside the password length at offset 0.
        NativeMemory.jniSetInt(getBufferOffset(4, 5), dwflags);  
	}

	public int getFlags() throws ComJniException {
        return  NativeMemory.jniGetInt(getBufferOffset(4, 5));  
	}
}
