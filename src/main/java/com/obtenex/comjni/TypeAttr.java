package com.obtenex.comjni;

import com.obtenex.comjni.jcw.ITypeInfoJCW;
import com.obtenex.util.Guid;

/**
 * 
 * Maps to the TYPEATTR structure.
 * 
 * <p>Java class wrapping the TYPEATTR struct used with the ITypeInfo interface.  
 * This class contains attributes of a type description.
 * </p>
 *
 */
public class TypeAttr extends UDT {
    
    /**
     * The size in bytes of the TYPEATTR structure.
     */
    public static final int BufferSize =
            16 // 16 bytes - GUID
        + TypeDesc.BufferSize
        + 3 * Dll.cnVtblEntrySize
        + 40;
    
    /**
     * The pointer to the IUnknown of the ITypeInfo that has been addrefed
     */
    long mParentPtr;
    
    /**
     * The TypeDesc for this type attr
     */
    TypeDesc td;
     
    /**
     * Attaches to a native TYPEATTR pointer
     * @param ptr The pointer to a TYPEATTR structure, or 0 if you want a null
     * @param info The type info which has been addrefed
     * @return The TYPEATTR pointer as a Java object.
     * @throws ComJniException if the interface is null
     */
    public static TypeAttr getTypeAttrFromPtr(long ptr, ITypeInfo info) 
            throws ComJniException {
        // Checked before ptr, so a null info throws even when ptr is 0.
        if (info == null) {
            throw ComJniException.NPE;
        }
        // A zero pointer yields null rather than a wrapper, because every accessor on a zero
        // buffer would throw.
        return (ptr == 0)? null: new TypeAttr(ptr, info);
    }

    /**
     * Creates a new TypeAttr object wrapping a TYPEATTR structure
     * @param ptr The pointer to the TYPEATTR structure
     * @param info The type info which has been addrefed
     * @throws ComJniException If the TypeDesc cannot be wrapped
     */
    TypeAttr(long ptr, ITypeInfo info) throws ComJniException {
        // Must come first, because getBufferOffset below throws while the buffer is 0. BufferSize
        // works out to 16 + 8 + 12 + 40 = 76 with 4-byte pointers and 16 + 16 + 24 + 40 = 96 with
        // 8-byte ones.
        super(ptr, BufferSize);
        // Held until release hands the TYPEATTR back through this type info. Release clears it, so
        // the hand-back happens at most once.
        mParentPtr = info.getAddRefPtr();
        // The TYPEDESC sits inline at 56 bytes plus one pointer width, so offset 60 with 4-byte
        // pointers or 64 with 8-byte ones. It shares this buffer and owns no memory of its own.
        td = new TypeDesc(getBufferOffset(56, 1));
    }
    
    /**
     * Releases this object
     */
    @Override
    protected void finalize() {
        // Hands the TYPEATTR back if the owner never called release. After an earlier call this
        // does nothing.
        release();
    }
    
    /**
     * Sets the globally unique identifier (GUID) for the type
     * @param guid The new globally unique identifier (GUID) for the type
     * @throws ComJniException Cannot set the GUID
     */
    public void setGuid(Guid guid) throws ComJniException {
        // Overwrites the 16 GUID bytes at the start of the structure in place.
        NativeMemory.jniSetBytes(getBufferOffset(0, 0), guid.getBytes(), false);
    }

    /**
     * Gets the globally unique identifier (GUID) for the type
     * @return The globally unique identifier (GUID) for the type
     * @throws ComJniException Cannot get the GUID
     */
    public Guid getGuid() throws ComJniException {
        // A GUID is always 16 bytes, matching the leading field.
        byte[] bytes = new byte[16];
        NativeMemory.jniGetBytes(getBufferOffset(0, 0), bytes, false);
        return new Guid(bytes);
    }
    
    /**
     * Gets the LCID for the type.
     * <p>The LCID is a "locale ID" that is a unique ID for a language and
     * country/region.</p>
     * @return The LCID for the type
     * @throws ComJniException Cannot get the LCID
     */
    public int getLCID() throws ComJniException {
        // The fixed 4-byte fields after the GUID sit at 16, 20, 24 and 28 bytes, the same for
        // every pointer width.
        return NativeMemory.jniGetInt(getBufferOffset(16, 0));
    }

    /**
     * Sets the LCID for the type.
     * <p>The LCID is a "locale ID" that is a unique ID for a language and
     * country/region.</p>
     * @param lcid The LCID for the type
     * @throws ComJniException Cannot set the LCID
     */
    public void setLCID(int lcid) throws ComJniException {
        NativeMemory.jniSetInt(getBufferOffset(16, 0), lcid);
    }

    /**
     * Sets the reserved field dwReserved.
     * @param dwReserved The value of dwReserved.
     * @throws ComJniException The dwReserved cannot be set
     */
    public void setDwReserved(int dwReserved) throws ComJniException {
        NativeMemory.jniSetInt(getBufferOffset(20, 0), dwReserved);
    }
    
    /**
     * Gets the reserved field dwReserved.
     * @return The value of dwReserved.
     * @throws ComJniException The dwReserved cannot be read
     */
    public int getDwReserved() throws ComJniException {
        return NativeMemory.jniGetInt(getBufferOffset(20, 0));
    }

    /**
     * Sets the memid of the constructor function, or MEMBERID_NIL if there
     * is none.
     * @param memid The memid of the constructor function, or MEMBERID_NIL.
     * @throws ComJniException The memid cannot be set
     */
    public void setMemidConstructor(int memid) throws ComJniException {
        NativeMemory.jniSetInt(getBufferOffset(24, 0), memid);
    }

    /**
     * Gets the memid of the constructor function, or MEMBERID_NIL if there
     * is none.
     * @return The memid of the constructor function, or MEMBERID_NIL.
     * @throws ComJniException The memid cannot be read
     */
    public int getMemidConstructor() throws ComJniException {
        return NativeMemory.jniGetInt(getBufferOffset(24, 0));
    }

    /**
     * Sets the memid of the destructor function, or MEMBERID_NIL if there
     * is none.
     * @param memid The memid of the destructor function, or MEMBERID_NIL.
     * @throws ComJniException The memid cannot be set
     */
    public void setMemidDestructor(int memid) throws ComJniException {
        NativeMemory.jniSetInt(getBufferOffset(28, 0), memid);
    }

    /**
     * Gets the memid of the destructor function, or MEMBERID_NIL if there
     * is none.
     * @return The memid of the destructor function, or MEMBERID_NIL.
     * @throws ComJniException The memid cannot be read
     */
    public int getMemidDestructor() throws ComJniException {
        return NativeMemory.jniGetInt(getBufferOffset(28, 0));
    }

    /**
     * Sets the null-terminated schema string of the type.
     * @param schema Set the schema where the type is stored
     * @throws ComJniException Cannot set the schema
     */
    public void setSchema(String schema) throws ComJniException {
        // The slot at 32 holds a string pointer. That is why every field after it is addressed
        // with one extra pointer width.
        NativeMemory.jniReplaceString(getBufferOffset(32, 0), schema, 
            VarType.VT_LPWSTR);
    }

    /**
     * Gets the null-terminated schema string of the type.
     * @return Get the schema where the type is stored
     * @throws ComJniException Cannot get the schema
     */
    public String getSchema() throws ComJniException {
        return NativeMemory.jniGetString(getBufferOffset(32, 0), 
                true, VarType.VT_LPWSTR);
    }
    
    /**
     * Sets the size of an instance of this type.
     * @param size The size of an instance of this type.
     * @throws ComJniException Cannot set the size
     */
    public void setInstanceSize(int size) throws ComJniException {
        // With 4-byte pointers this is offset 36, with 8-byte pointers offset 40.
        NativeMemory.jniSetInt(getBufferOffset(32, 1), size);
    }
    
    /**
     * Gets the size of an instance of this type.
     * @return The size of an instance of this type.
     * @throws ComJniException Cannot get the size
     */
    public int getInstanceSize() throws ComJniException {
        return NativeMemory.jniGetInt(getBufferOffset(32, 1));
    }
    
    /**
     * Sets an enumeration of the type described.
     * @param kind The type described.
     * @throws ComJniException Cannot set the type kind
     */
    public void setTypeKind(int kind) throws ComJniException {
        NativeMemory.jniSetInt(getBufferOffset(36, 1), kind);
    }
    
    /**
     * Gets an enumeration of the type described.
     * @return The type described.
     * @throws ComJniException Cannot get the type kind
     */
    public int getTypeKind() throws ComJniException {
        return NativeMemory.jniGetInt(getBufferOffset(36, 1));
    }
    
    /**
     * Sets the number of functions of the type.
     * @param count The number of functions of the type.
     * @throws ComJniException Cannot set the number of funcs
     */
    public void setFuncCount(short count) throws ComJniException {
        // This count and the fields below are 16-bit. Java's short is signed, so values of 32768
        // or more read back negative and need masking with 0xFFFF.
        NativeMemory.jniSetShort(getBufferOffset(40, 1), count);
    }
    
    /**
     * Gets the number of functions of the type.
     * @return The number of functions of the type.
     * @throws ComJniException Cannot get the number of funcs
     */
    public short getFuncCount() throws ComJniException {
        return NativeMemory.jniGetShort(getBufferOffset(40, 1));
    }

    /**
     * Sets the number of variables/fields in the type.
     * @param count The number of variables/fields in the type.
     * @throws ComJniException Cannot set the number of vars
     */
    public void setVarCount(short count) throws ComJniException {
        NativeMemory.jniSetShort(getBufferOffset(42, 1), count);
    }
    
    /**
     * Gets the number of variables/fields in the type.
     * @return The number of variables/fields in the type.
     * @throws ComJniException Cannot get the number of vars
     */
    public short getVarCount() throws ComJniException {
        return NativeMemory.jniGetShort(getBufferOffset(42, 1));
    }

    /**
     * Sets the number of implemented interfaces.
     * @param count The number of implemented interfaces.
     * @throws ComJniException Cannot set the number of implemented types
     */
    public void setImplTypeCount(short count) throws ComJniException {
        NativeMemory.jniSetShort(getBufferOffset(44, 1), count);
    }
    
    /**
     * Gets the number of implemented interfaces.
     * @return The number of implemented interfaces.
     * @throws ComJniException Cannot get the number of implemented types
     */
    public short getImplTypeCount() throws ComJniException {
        return NativeMemory.jniGetShort(getBufferOffset(44, 1));
    }    
    
    /**
     * Sets the size of the virtual function table.
     * @param size The size of the virtual function table.
     * @throws ComJniException Cannot set the size
     */
    public void setVftSize(short size) throws ComJniException {
        NativeMemory.jniSetShort(getBufferOffset(46, 1), size);
    }
    
    /**
     * Gets the size of the virtual function table.
     * @return The size of the virtual function table.
     * @throws ComJniException Cannot get the size
     */
    public short getVftSize() throws ComJniException {
        return NativeMemory.jniGetShort(getBufferOffset(46, 1));
    }
    
    /**
     * Sets the byte alignment for an instance of this type.
     * @param alignment The byte alignment for an instance of this type.
     * @throws ComJniException Cannot set the alignment
     */
    public void setAlignment(short alignment) throws ComJniException {
        NativeMemory.jniSetShort(getBufferOffset(48, 1), alignment);
    }
    
    /**
     * Gets the byte alignment for an instance of this type.
     * @return The byte alignment for an instance of this type.
     * @throws ComJniException Cannot get the alignment
     */
    public short getAlignment() throws ComJniException {
        return NativeMemory.jniGetShort(getBufferOffset(48, 1));
    }
    
    /**
     * Sets the type flags.
     * @param flags The type flags.
     * @throws ComJniException Cannot set the type flags
     */
    public void setTypeFlags(short flags) throws ComJniException {
        // The flags are a 16-bit bit set, so with bit 15 set the returned short is negative.
        NativeMemory.jniSetShort(getBufferOffset(50, 1), flags);
    }
    
    /**
     * Gets the type flags.
     * @return The type flags.
     * @throws ComJniException Cannot get the type flags
     */
    public short getTypeFlags() throws ComJniException {
        return NativeMemory.jniGetShort(getBufferOffset(50, 1));
    }

    /**
     * Sets the major version number of the type information.
     * @param majorVerNum the major version number of the type information.
     * @throws ComJniException Cannot set the major version
     */
    public void setMajorVerNum(short majorVerNum) throws ComJniException {
        NativeMemory.jniSetShort(getBufferOffset(52, 1), majorVerNum);
    }
    
    /**
     * Gets the major version number of the type information.
     * @return the major version number of the type information.
     * @throws ComJniException Cannot get the major version
     */
    public short getMajorVerNum() throws ComJniException {
        return NativeMemory.jniGetShort(getBufferOffset(52, 1));
    }

    /**
     * Sets the minor version number of the type information.
     * @param minorVerNum the minor version number of the type information.
     * @throws ComJniException Cannot set the minor version
     */
    public void setMinorVerNum(short minorVerNum) throws ComJniException {
        NativeMemory.jniSetShort(getBufferOffset(54, 1), minorVerNum);
    }
    
    /**
     * Gets the minor version number of the type information.
     * @return the minor version number of the type information.
     * @throws ComJniException Cannot get the minor version
     */
    public short getMinorVerNum() throws ComJniException {
        return NativeMemory.jniGetShort(getBufferOffset(54, 1));
    }

    /**
     * Gets the type descriptor of the TypeAttr object.
     * @return The TypeDesc object relating to the TypeAttr object, which 
     * is valid only if typekind is TKIND_ALIAS.
     */
    public TypeDesc getTDescAlias() {
        // Built once in the constructor and never refreshed. It is null after release.
        return td;
    }
    
    /**
     * Hands the native TYPEATTR back to its parent type info.
     */
    public synchronized void release() {
        // The zero check plus synchronized mean an explicit call and the finalizer hand the
        // TYPEATTR back only once.
        if (mParentPtr != 0) {
            ITypeInfo p = ITypeInfoJCW.getITypeInfoFromPtr(mParentPtr, false);
            ((ITypeInfoJCW) p).releaseTypeAttr(getBuffer());
        }
        // Clearing the pointer turns every later call into a no-op.
        mParentPtr = 0;
        td = null;
    }
}
