/*
 * Wraps a native ISequentialStream pointer so Java code can call its Read and Write methods. The
 * static factories build a wrapper from a raw pointer or from an existing IUnknown, and return
 * null for a zero pointer or a null input. Each constructor passes the pointer, the interface ID
 * and a reference flag on to IUnknownJCW. read and write pack their arguments into Variant
 * objects, make one vtblCallL call under ISequentialStream.IID, copy the by-reference values back
 * into the caller's arrays, then release every Variant.
 */
package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.ISequentialStream;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

public class ISequentialStreamJCW extends IUnknownJCW implements ISequentialStream, IUnknown {
  /**
   * Passes addRef to the base constructor unchanged, and returns null instead of a wrapper for a
   * zero pointer.
   */
  public static ISequentialStream getISequentialStreamFromComPtr(long ppVtbl, boolean addRef) throws ComJniException {
    if (ppVtbl == 0L)
      return null;
    return new ISequentialStreamJCW(ppVtbl, addRef);
  }
  
  public static ISequentialStream getISequentialStreamFromComPtr(long ppVtbl) throws ComJniException {
    if (ppVtbl == 0L)
      return null;
    return new ISequentialStreamJCW(ppVtbl);
  }
  
  public static ISequentialStream getISequentialStreamFromUnknown(IUnknown unk) throws ComJniException {
    if (unk == null)
      return null;
    return new ISequentialStreamJCW(unk);
  }
  
  /**
   * The middle flag is passed as true, but the constructor ignores it; only release reaches the
   * base class.
   */
  public static ISequentialStream convertComPtrToISequentialStream(long ppVtbl, boolean release) throws ComJniException {
    if (ppVtbl == 0L)
      return null;
    return new ISequentialStreamJCW(ppVtbl, true, release);
  }
  
  protected ISequentialStreamJCW(long ppVtbl, boolean addRef) throws ComJniException {
    super(ppVtbl, addRef);
  }
  
  protected ISequentialStreamJCW(long ppVtbl) throws ComJniException {
    super(ppVtbl, ISequentialStream.IID);
  }
  
  protected ISequentialStreamJCW(long ppVtbl, Guid iidInterface) throws ComJniException {
    super(ppVtbl, iidInterface);
  }
  
  protected ISequentialStreamJCW(IUnknown unk) throws ComJniException {
    super(unk, ISequentialStream.IID);
  }
  
  protected ISequentialStreamJCW(IUnknown unk, Guid iidInterface) throws ComJniException {
    super(unk, iidInterface);
  }
  
  protected ISequentialStreamJCW(long ppVtbl, boolean unused, boolean release) throws ComJniException {
    super(ppVtbl, ISequentialStream.IID, release);
  }
  
  protected ISequentialStreamJCW(long ppVtbl, Guid iidInterface, boolean release) throws ComJniException {
    super(ppVtbl, iidInterface, release);
  }
  
  /**
   * A one-element pv or pcbRead is sent as a single by-reference value and read back into index 0.
   * Any other length, including null, is wrapped as a C-style array and its values are copied back
   * after the call. For example, a 512-byte pv with cb 512 travels as an array, while a pcbRead of
   * length 1 gets the byte count in pcbRead[0].
   */
  public void read(byte[] pv, int cb, int[] pcbRead) throws ComJniException {
    Variant[] args = new Variant[3];
    if (pv != null && pv.length == 1) {
      args[0] = new Variant(pv[0], VarType.VT_UI1, true);
    } else {
      args[0] = Variant.wrapCStyleArray(pv, VarType.VT_UI1);
    } 
    args[1] = new Variant(cb, VarType.VT_UI4, false);
    if (pcbRead != null && pcbRead.length == 1) {
      args[2] = new Variant(pcbRead[0], VarType.VT_UI4, true);
    } else {
      args[2] = Variant.wrapCStyleArray(pcbRead, VarType.VT_UI4);
    } 
    // Index 3 is Read's position in the COM vtable, right after the three IUnknown methods.
    vtblCallL(3, args, ISequentialStream.IID);
    if (pv != null && pv.length == 1) {
      pv[0] = args[0].getByte();
    } else {
      args[0].getCStyleArrayValues(pv);
    } 
    if (pcbRead != null && pcbRead.length == 1) {
      pcbRead[0] = args[2].getInt();
    } else {
      args[2].getCStyleArrayValues(pcbRead);
    } 
    // Releasing happens only after the copy-back, because the output values are read out of these
    // same Variants first.
    for (int i = 0; i < args.length; i++)
      args[i].release(); 
  }
  
  public void write(byte[] pv, int cb, int[] pcbWritten) throws ComJniException {
    Variant[] args = new Variant[3];
    if (pv != null && pv.length == 1) {
      args[0] = new Variant(pv[0], VarType.VT_UI1, true);
    } else {
      args[0] = Variant.wrapCStyleArray(pv, VarType.VT_UI1);
    } 
    args[1] = new Variant(cb, VarType.VT_UI4, false);
    if (pcbWritten != null && pcbWritten.length == 1) {
      args[2] = new Variant(pcbWritten[0], VarType.VT_UI4, true);
    } else {
      args[2] = Variant.wrapCStyleArray(pcbWritten, VarType.VT_UI4);
    } 
    // Write sits at vtable index 4. pv is copied back from its Variant the same way as in read,
    // even though Write only takes data from it.
    vtblCallL(4, args, ISequentialStream.IID);
    if (pv != null && pv.length == 1) {
      pv[0] = args[0].getByte();
    } else {
      args[0].getCStyleArrayValues(pv);
    } 
    if (pcbWritten != null && pcbWritten.length == 1) {
      pcbWritten[0] = args[2].getInt();
    } else {
      args[2].getCStyleArrayValues(pcbWritten);
    } 
    for (int i = 0; i < args.length; i++)
      args[i].release(); 
  }
}
