package com.obtenex.comjni;

import com.obtenex.comjni.jcw.ITypeInfoJCW;

/**
 * Encapsulates the VARDESC structure.
 * 
 * <p>Java class wrapping the VARDESC structure.  The variable description
 * is used to describe static constants and fields within a COM object.
 * </p>
 *
 */
public class VarDesc extends UDT {	
    
	/**
	 * The size of this structure in bytes.
	 */
    public static final int BufferSize = ElemDesc.BufferSize
        + 3 * Dll.cnVtblEntrySize
        + 8; // wVarFlags and varkind
    
    /**
     * The pointer to the IUnknown of the ITypeInfo that has been addrefed
     */
    long mParentPtr;
    
    /**
     * View over the inline ELEMDESC, which starts three pointer widths into the buffer.
     */
    ElemDesc ed;
    
    /**
     * Creates a new VarDesc object wrapping a native VARDESC pointer.
     * @param ptr A VARDESC object.
     * @param info The addrefed parent  pointer
     * @return The VARDESC as a Java object, or null if <code>ptr</code> is 0
     * @throws ComJniException if the interface is null
     */
    public static VarDesc getVarDescFromPtr(long ptr, ITypeInfo info) 
            throws ComJniException {
        // Checked before ptr, so a null info throws even when ptr is 0.
        if (info == null) {
            throw ComJniException.NPE;
        }
        return (ptr == 0)? null: new VarDesc(ptr, info);
    }

    /**
     * Creates a new VarDesc object wrapping a native VARDESC pointer.
     * @param ptr A VARDESC object.
     * @param info The addrefed parent  pointer
     * @throws ComJniException If the ElemDesc cannot be wrapped
     */
    VarDesc(long ptr, ITypeInfo info) throws ComJniException {
        // The trailing 8 bytes of BufferSize hold the 16-bit flags at their start and the 4-byte
        // kind at their offset 4.
        super(ptr, BufferSize);
        // Attached before the parent reference is taken. If this throws, getAddRefPtr is never
        // called and release has nothing to hand back.
        ed = ElemDesc.attach(getBufferOffset(0, 3));
        mParentPtr = info.getAddRefPtr();
    }
    
    /**
     * Gets the member ID of the variable.
     * @return The member ID of the variable.
     * @throws ComJniException Cannot get the member
     */
    public int getMemid() throws ComJniException {
        // memid occupies the first pointer-wide slot, the schema pointer the second, and the
        // oInst/value union the third.
        return NativeMemory.jniGetInt(getBufferOffset(0, 0));
    }

    /**
     * Sets the member ID of the variable.
     * @param memid The member ID of the variable.
     * @throws ComJniException Cannot set the member
     */
    public void setMemid(int memid) throws ComJniException {
        NativeMemory.jniSetInt(getBufferOffset(0, 0), memid);
    }

    /**
     * Gets the null-terminated schema string of the variable.
     * @return The schema of the variable
     * @throws ComJniException Cannot get the schema
     */
    public String getSchema() throws ComJniException {
        return NativeMemory.jniGetString(getBufferOffset(0, 1), 
                true, VarType.VT_LPWSTR);
    }

    /**
     * Sets the null-terminated schema string of the variable.
     * @param schema The schema of the variable
     * @throws ComJniException Cannot set the schema
     */
    public void setSchema(String schema) throws ComJniException {
        NativeMemory.jniReplaceString(getBufferOffset(0, 1), schema, 
            VarType.VT_LPWSTR);
    }

    /**
     * Gets the ElemDesc for the VarDesc
     * @return The ElemDesc for the VarDesc
     */
    public ElemDesc getElemDesc() {
        return ed;
    }
    
    /**
     * For VAR_PERINSTANCE, the offset of this variable within the instance.
     * @return The offset of this variable within the instance.
     * @throws ComJniException Cannot get the value
     */
    public int getOInst() throws ComJniException {
        // oInst shares its slot with the varValue pointer. Which one is valid depends on the
        // variable kind.
        return NativeMemory.jniGetInt(getBufferOffset(0, 2));
    }

    /**
     * For VAR_PERINSTANCE, the offset of this variable within the instance.
     * @param oInst The offset of this variable within the instance.
     * @throws ComJniException Cannot set value
     */
    public void setOInst(int oInst) throws ComJniException {
        NativeMemory.jniSetInt(getBufferOffset(0, 2), oInst);
    }

    /**
     * Gets a copy of the value of the variable.
     * The field varValue is only valid if varkind is VAR_CONST.
     * @return A copy of the value of the variable.
     * @throws ComJniException Cannot get the value
     */
    public Variant getVarValue() throws ComJniException {
        // Only for VAR_CONST. Otherwise the same slot holds oInst, and that offset would be read
        // as an address.
        return Variant.VariantFromPtr(Variant.jniVariantCreateCopy(
           NativeMemory.getAsPTR(getBufferOffset(0, 2))));
    }
    
    /**
     * Gets the flags of the variable.
     * @return The flags of the variable.
     * @throws ComJniException Cannot get the flags
     */
    public short getVarFlags() throws ComJniException {
        // The flags are 16 bits at ElemDesc.BufferSize plus three pointer widths. The short is
        // signed, so bit 15 reads negative.
        return NativeMemory.jniGetShort(getBufferOffset(
                ElemDesc.BufferSize, 3));
    }

    /**
     * Sets the flags of the variable.
     * @param flags The flags of the variable.
     * @throws ComJniException Cannot set the flags
     */
    public void setVarFlags(short flags) throws ComJniException {
        NativeMemory.jniSetShort(getBufferOffset(
                ElemDesc.BufferSize, 3), flags);
    }
    

    /**
     * Enumeration representing the kind of variable: VAR_PERINSTANCE, VAR_STATIC, VAR_CONST, or VAR_DISPATCH.
     * @return Enumeration representing the kind of variable: VAR_PERINSTANCE, VAR_STATIC, VAR_CONST, or VAR_DISPATCH.
     * @throws ComJniException Cannot get the kind
     */
    public int getVarKind() throws ComJniException {
        // The kind sits 4 bytes after the flags, in the last four bytes of BufferSize.
        return NativeMemory.jniGetInt(getBufferOffset(
                ElemDesc.BufferSize + 4, 3));
    }

    /**
     * Enumeration representing the kind of variable: VAR_PERINSTANCE, VAR_STATIC, VAR_CONST, or VAR_DISPATCH.
     * @param kind Enumeration representing the kind of variable: VAR_PERINSTANCE, VAR_STATIC, VAR_CONST, or VAR_DISPATCH.
     * @throws ComJniException Cannot set the kind
     */
    public void setVarKind(int kind) throws ComJniException {
        NativeMemory.jniSetInt(getBufferOffset(
                ElemDesc.BufferSize + 4, 3), kind);
    }
    
    /**
     * Hands the native VARDESC back to its parent type info.
     */
    public synchronized void release() {
        // Clearing mParentPtr makes later calls no-ops, and synchronized stops two threads from
        // both handing the VARDESC back. No finalizer here calls this, so callers must.
        if (mParentPtr != 0) {
            ITypeInfo p = ITypeInfoJCW.getITypeInfoFromPtr(mParentPtr, false);
            ((ITypeInfoJCW) p).releaseVarDesc(getBuffer());
        }
        mParentPtr = 0;
    }

    public Documentation getDocumentation() throws ComJniException {
    	// Needs the parent reference, so this throws once release has run.
    	if (mParentPtr == 0) {
    		throw ComJniException.NPE;
    	}
    	ITypeInfo p = ITypeInfoJCW.getITypeInfoFromPtr(mParentPtr, true);
    	// Looked up on the parent type info by this variable's memid.
    	return p.getDocumentation(getMemid());
    }
}
