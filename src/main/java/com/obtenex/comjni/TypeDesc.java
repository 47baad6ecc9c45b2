package com.obtenex.comjni;

/**
 * Wraps a TYPEDESC: a pointer-wide union at offset 0 followed by the VARTYPE. The whole struct is
 * two pointer widths, 8 or 16 bytes.
 */
public class TypeDesc extends UDT {    
    public static final int BufferSize = (2 * Dll.cnVtblEntrySize);
    
    /**
     * Wrapper for the TYPEDESC the union points to when vt is VT_PTR. It is kept so that repeated
     * calls return the same object.
     */
    TypeDesc ptrTypeDesc = null;
    
    /**
     * Only attaches to memory owned elsewhere; nothing in this class allocates or frees it.
     */
    TypeDesc(long buffer) {
        super(buffer, BufferSize);
    }
    
    /**
     * Sets the VARTYPE of the TYPEDESC. If vt is VT_PTR or VT_SAFEARRAY,
     * lptdesc points to a TYPEDESC. If vt is VT_CARRAY, lpadesc points to a
     * structure of type ARRAYDESC. If vt is VT_USERDEFINED, hreftype is present.
     * @param vt The VARTYPE of the TYPEDESC
     * @throws ComJniException Cannot set the VARTYPE
     */
    public void setVt(short vt) throws ComJniException {
        // vt follows the union, so it lives one pointer width in, at offset 4 or 8.
        NativeMemory.jniSetShort(getBufferOffset(0, 1), vt);
    }
    
    /**
     * Gets the VARTYPE of the TYPEDESC. If vt is VT_PTR or VT_SAFEARRAY,
     * lptdesc points to a TYPEDESC. If vt is VT_CARRAY, lpadesc points to a
     * structure of type ARRAYDESC. If vt is VT_USERDEFINED, hreftype is present.
     * @return The VARTYPE of the TYPEDESC
     * @throws ComJniException Cannot get the VARTYPE
     */
    public short getVt() throws ComJniException {
        return NativeMemory.jniGetShort(getBufferOffset(0, 1));
    }
    
    /**
     * Indicates whether the VARTYPE is a pointer
     * @return <code>true</code> if the VARTYPE is a pointer, <code>false</code> otherwise
     * @throws ComJniException Cannot get the VARTYPE
     */
    public boolean isPtr() throws ComJniException {
        return (getVt() == VarType.VT_PTR);
    }
    
    /**
     * Indicates whether the VARTYPE is a C array
     * @return <code>true</code> if the VARTYPE is a C array, <code>false</code> otherwise
     * @throws ComJniException Cannot get the VARTYPE
     */
    public boolean isCArray() throws ComJniException {
        return (getVt() == VarType.VT_CARRAY);
    }
    
    /**
     * Indicates whether the VARTYPE is a SafeArray
     * @return <code>true</code> if the VARTYPE is a SafeArray, <code>false</code> otherwise
     * @throws ComJniException Cannot get the VARTYPE
     */
    public boolean isSafeArray() throws ComJniException {
        return (getVt() == VarType.VT_SAFEARRAY);
    }
    
    /**
     * Indicates whether the VARTYPE is type information for user-defined 
     * type
     * @return <code>true</code> if the VARTYPE is type information for a 
     * user-defined type, <code>false</code> otherwise
     * @throws ComJniException Cannot get the VARTYPE
     */
    public boolean isUserDefined() throws ComJniException {
        return (getVt() == VarType.VT_USERDEFINED);
    }

    /**
     * Gets the reference to the type description of the user-defined type.
     * @return The reference to the type description of the user-defined type.
     * @throws ComJniException Cannot get the href type
     */
    public int getHRefType() throws ComJniException {
        // hreftype shares offset 0 with the lptdesc and lpadesc pointers. Which of them is valid
        // depends on vt.
        return NativeMemory.jniGetInt(getBufferOffset(0, 0));
    }

    /**
     * Sets the reference to the type description of the user-defined type.
     * @param hRefType The reference to the type description of the user-defined type.
     * @throws ComJniException Cannot set the href type
     */
    public void setHRefType(int hRefType) throws ComJniException {
        NativeMemory.jniSetInt(getBufferOffset(0, 0), hRefType);
    }

    /**
     * VT_PTR: TypeDesc to the TypeDesc of the referenced type.
     * @return TypeDesc to the TypeDesc of the referenced type.
     * @throws ComJniException Cannot get the TypeDesc
     */
    public TypeDesc getPtrTypeDesc() throws ComJniException {
        long ptr = NativeMemory.getAsPTR(getBufferOffset(0, 0));
        // The wrapper is rebuilt only when the stored address differs from the cached one, so a
        // changed pointer is picked up. A zero pointer gives a wrapper whose accessors throw.
        if ((ptrTypeDesc == null)
                || (ptr != ptrTypeDesc.getBuffer())) {
            ptrTypeDesc = new TypeDesc(ptr);
        }
       return ptrTypeDesc;
   }

    /**
     * VT_PTR: TypeDesc to the TypeDesc of the referenced type.
     * @param ptrTypeDesc TypeDesc to the TypeDesc of the referenced type.
     * @throws ComJniException Cannot set the TypeDesc
     */
    public void setPtrTypeDesc(TypeDesc ptrTypeDesc)  throws ComJniException {
        // null stores a zero pointer. The cache is replaced as well, so getPtrTypeDesc returns
        // this object while the address matches.
        NativeMemory.setAsPtr(getBufferOffset(0, 0), 
                (ptrTypeDesc == null)? 0: ptrTypeDesc.getBuffer());
        this.ptrTypeDesc = ptrTypeDesc;
    }

    /**
     * Reads the union as a pointer to an ARRAYDESC. The result is meaningful only when vt is
     * VT_CARRAY.
     */
    @SuppressWarnings("static-access")
    public ArrayDesc getArrayDesc() throws ComJniException {
        return ArrayDesc.attach(NativeMemory.getAsPTR(getBufferOffset(0, 0)));
    }
    
    @Override
    protected void finalize() {
        release();
    }
    
    /**
     * Drops the cached TypeDesc of the referenced type.
     */
    public synchronized void release() {
        // Drops only the cached wrapper; the native TYPEDESC is left to its owner.
        ptrTypeDesc = null;
    }
}
