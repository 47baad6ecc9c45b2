/*
 * Gives Java access to a security descriptor laid out in a native buffer, reading and writing each
 * field in place through NativeMemory at a fixed position. The accessors share the buffer held by
 * the UDT base, which is either allocated at BufferSize bytes or attached to an existing address.
 * The two ACL fields are not copied; they are returned as ACL wrappers built from the pointers
 * stored in them.
 */
package com.obtenex.comjni;

public class SECURITY_DESCRIPTOR extends UDT {
    /**
     * Sums the field widths in order: the one-byte Revision and Sbz1 and the two-byte Control fill
     * four bytes, padding aligns the two SID pointers that follow, and the two ACL pointers take 8
     * bytes each.
     */
    static public final int BufferSize = 4 /* BYTE Revision, BYTE Sbz1, WORD Control */
                                      + Dll.cnOffsetAlignIntLong/* long padding*/
                                       + Dll.cnVtblEntrySize /*PSID*/
                                       + Dll.cnVtblEntrySize /*PSID*/
                                       + 8 /*PACL*/
                                       + 8 /*PACL*/
                                        ;
         
    public SECURITY_DESCRIPTOR(){ super(BufferSize);}
	public SECURITY_DESCRIPTOR(long lBuffer){super(lBuffer, BufferSize);}
	
	public void	setRevision(byte bData) throws ComJniException {
        NativeMemory.jniSetByte(getBufferOffset(0, 0), bData);  
	}

	public byte getRevision() throws ComJniException {
        return  NativeMemory.jniGetByte(getBufferOffset(0, 0));  
	}

	public void	setSbz1(byte bData) throws ComJniException {
        NativeMemory.jniSetByte(getBufferOffset(1, 0), bData);  
	}

	public byte getSbz1() throws ComJniException {
        return  NativeMemory.jniGetByte(getBufferOffset(1, 0));  
	}
	
	public void	setControl(short wData) throws ComJniException {
        // Control sits two bytes into the first slot, right after the one-byte Revision and Sbz1.
        NativeMemory.jniSetShort(getBufferOffset(2, 0), wData);  
	}

	public short getControl() throws ComJniException {
        return  NativeMemory.jniGetShort(getBufferOffset(2, 0));  
	}

	public void	setOwner(long owner) throws ComJniException {
        NativeMemory.jniSetLong(getBufferOffset(0, 1), owner);  
	}

	public long getOwner() throws ComJniException {
        return  NativeMemory.jniGetLong(getBufferOffset(0, 1));  
	}
	
	public void	setGroup(long group) throws ComJniException {
        NativeMemory.jniSetLong(getBufferOffset(0, 2), group);  
	}

	public long getGroup() throws ComJniException {
        return  NativeMemory.jniGetLong(getBufferOffset(0, 2));  
	}

   public ACL 	attachSacl() throws ComJniException {
	  // Slot 3 holds the SACL pointer and slot 4 the DACL pointer, in the order of the two PACL
	  // entries in BufferSize.
	  return new ACL(NativeMemory.getAsPTR(getBufferOffset(0, 3)));
	}
   
   public ACL 	attachDacl() throws ComJniException {
	  return new ACL(NativeMemory.getAsPTR(getBufferOffset(0, 4)));
   }
}
