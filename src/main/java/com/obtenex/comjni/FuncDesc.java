/*
 * Wraps a native FUNCDESC buffer that belongs to an ITypeInfo, and keeps an AddRef'd pointer to
 * that type info until release. Scalar fields are read and written in place through NativeMemory
 * at fixed byte offsets within pointer slots. Parameter descriptors are ElemDesc views laid out
 * end to end behind the pointer in slot 2, and the return descriptor is attached once when the
 * object is built. Call release when done: it gives the buffer back to the owning type info, drops
 * the reference, and after that getDocumentation throws.
 */
package com.obtenex.comjni;

import com.obtenex.comjni.jcw.ITypeInfoJCW;

public class FuncDesc extends UDT
{

  /**
   * Pointer to interface to which FuncDesc corresponds.
   * The reference is held until the release method is called.
   */
  long mParentPtr;

   /**
    * Computed in a static block from Dll.cnVtblEntrySize, so the size follows the pointer width of
    * the platform it runs on.
    */
   public static final int BufferSize;
  static {
    //compute on the fly depending from underlying platform
    BufferSize = 16 + 9 * Dll.cnVtblEntrySize;
  }


  /**
   * Field initializers run after the super constructor, so the buffer address already exists when
   * this view of elemdescFunc is attached.
   */
  final ElemDesc ed = ElemDesc.attach(getBufferOffset(16, 4));

  FuncDesc(long buffer, ITypeInfo ti) throws ComJniException {
    super(buffer, BufferSize);
    // The AddRef'd pointer keeps the parent alive while this FuncDesc points into memory the
    // parent owns. release balances it.
    mParentPtr = ti.getAddRefPtr(); // increase the reference to retain interface
  }


  public static FuncDesc getFuncDescFromPtr(final long buffer, final ITypeInfo ti) throws
      ComJniException {
    // A null type info is rejected before the buffer is checked, so getFuncDescFromPtr(0, null)
    // throws instead of returning null.
    if (ti == null) {
      throw ComJniException.NPE;
    }
    return buffer == 0 ? null : new FuncDesc(buffer, ti);
  }


  public void setMemid(final int memid) throws
      ComJniException {
    final long ptrLoc = getBufferOffset(0, 0);
    NativeMemory.jniSetInt(ptrLoc, memid);
  }


  public int getMemid() throws
      ComJniException {
    final long ptrLoc = getBufferOffset(0, 0);
    return NativeMemory.jniGetInt(ptrLoc);
  }


  public void setLPScode(final long lpsCode) throws
      ComJniException {
    final long ptrLoc = getBufferOffset(0, 1);
    NativeMemory.setAsPtr(ptrLoc, lpsCode);
  }


  public long getLPScode() throws
      ComJniException {
    final long ptrLoc = getBufferOffset(0, 1);
    return NativeMemory.getAsPTR(ptrLoc);
  }


  public ElemDesc[] getElemDescParam() throws
      ComJniException {
    // The array length comes from cParams. With a count of 0, an empty array is returned and the
    // pointer is not used.
    final short cnt = getParamCount();
    final ElemDesc[] elms = new ElemDesc[cnt];
    long buffer = NativeMemory.getAsPTR(getBufferOffset(0, 2));
    // Each element is attached at a stride of ElemDesc.BufferSize from the array start. With 3
    // parameters at address p, the elements are attached at p, p + BufferSize and p + 2 *
    // BufferSize.
    for (int i = 0; i < cnt; i++, buffer += ElemDesc.BufferSize) {
      elms[i] = ElemDesc.attach(buffer);
    }
    return elms;
  }


  public NativeMemory setElemDescParam(final ElemDesc[] elms) throws NullPointerException,
      ComJniException {
    // Copies the bytes of every ElemDesc into one new contiguous block. A null array, or a null
    // element in it, raises NullPointerException.
    final NativeMemory nm = new NativeMemory(elms.length * ElemDesc.BufferSize);
    long buffer = nm.getBuffer();
    for (int i = 0, cnt = elms.length; i < cnt; i++, buffer += ElemDesc.BufferSize) {
      nm.jniMemCopy(elms[i].getBuffer(), buffer, ElemDesc.BufferSize);
    }
    // Only the array pointer is stored. cParams is not changed, so call setParamCount to match
    // elms.length.
    NativeMemory.setPtrToNative(getBufferOffset(0, 2), nm.getBuffer());
    // The block is returned so that the caller keeps hold of the memory the struct now points to.
    return nm;
  }


  public int getFuncKind() throws
      ComJniException {
    final long ptrLoc = getBufferOffset(0, 3);
    return NativeMemory.jniGetInt(ptrLoc);
  }


  public void setFuncKind(final int funcKind) throws
      ComJniException {
    final long ptrLoc = getBufferOffset(0, 3);
    NativeMemory.jniSetInt(ptrLoc, funcKind);
  }


  public int getInvKind() throws
      ComJniException {
    final long ptrLoc = getBufferOffset(4, 3);
    return NativeMemory.jniGetInt(ptrLoc);
  }


  public void setInvKind(final int invKind) throws
      ComJniException {
    final long ptrLoc = getBufferOffset(4, 3);
    NativeMemory.jniSetInt(ptrLoc, invKind);
  }


  public int getCallConv() throws
      ComJniException {
    final long ptrLoc = getBufferOffset(8, 3);
    return NativeMemory.jniGetInt(ptrLoc);
  }


  public void setCallConv(final int callConv) throws
      ComJniException {
    final long ptrLoc = getBufferOffset(8, 3);
    NativeMemory.jniSetInt(ptrLoc, callConv);
  }


  public short getParamCount() throws
      ComJniException {
    final long ptrLoc = getBufferOffset(12, 3);
    return NativeMemory.jniGetShort(ptrLoc);
  }


  public void setParamCount(final short pc) throws
      ComJniException {
    final long ptrLoc = getBufferOffset(12, 3);
    NativeMemory.jniSetShort(ptrLoc, pc);
  }


  public short getCParamsOpt() throws
      ComJniException {
    final long ptrLoc = getBufferOffset(14, 3);
    return NativeMemory.jniGetShort(ptrLoc);
  }


  public void setCParamsOpt(final short cParamsOpt) throws
      ComJniException {
    final long ptrLoc = getBufferOffset(14, 3);
    NativeMemory.jniSetShort(ptrLoc, cParamsOpt);
  }


  public short getOVft() throws
      ComJniException {
    final long ptrLoc = getBufferOffset(16, 3);
    return NativeMemory.jniGetShort(ptrLoc);
  }


  public void setOVft(final short oVft) throws
      ComJniException {
    final long ptrLoc = getBufferOffset(16, 3);
    NativeMemory.jniSetShort(ptrLoc, oVft);
  }


  public short getCScodes() throws
      ComJniException {
    final long ptrLoc = getBufferOffset(18, 3);
    return NativeMemory.jniGetShort(ptrLoc);
  }


  public void setCScodes(final short cScodes) throws
      ComJniException {
    final long ptrLoc = getBufferOffset(18, 3);
    NativeMemory.jniSetShort(ptrLoc, cScodes);
  }


  public ElemDesc getElemDescFunc() {
    return ed;
  }


  public short getFuncFlags() throws
      ComJniException {
    final long ptrLoc = getBufferOffset(16, 8);
    return NativeMemory.jniGetShort(ptrLoc);
  }


  public void setFuncFlags(final short funcFlags) throws
      ComJniException {
    final long ptrLoc = getBufferOffset(16, 8);
    NativeMemory.jniSetShort(ptrLoc, funcFlags);
  }


  /**
  * @return Documentation
  * @throws ComJniException
   */
  public Documentation getDocumentation() throws
      ComJniException {
    // mParentPtr becomes 0 after release, so documentation can only be looked up before that
    // point.
    if(mParentPtr == 0) {
      throw ComJniException.NPE;
    }
    ITypeInfo ti = ITypeInfoJCW.getITypeInfoFromPtr(mParentPtr, true);
    // Looks up the documentation on the parent type info by this function's member id.
    return ti.getDocumentation(getMemid());
  }


  public synchronized void release() {
    // The owning type info frees the FUNCDESC buffer first, and only then is its own reference
    // released. After the first call the pointer is 0, so a second call skips both steps.
    if(mParentPtr != 0) {
      ITypeInfoJCW ti = (ITypeInfoJCW) ITypeInfoJCW.getITypeInfoFromPtr(mParentPtr, false);
      ti.releaseFuncDesc(getBuffer());
      ti.release();
    }
    mParentPtr = 0;
    ed.release();
  }

}
