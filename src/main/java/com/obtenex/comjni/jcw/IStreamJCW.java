/*
 * Extends the sequential-stream wrapper with the remaining IStream methods: seek, size change,
 * copy, commit, revert, region locks, stat and clone. The factories and constructors follow the
 * same pattern as ISequentialStreamJCW but default to IStream.IID. Each method builds Variants,
 * calls vtblCallL with a slot from 5 to 13, reads any output and then releases the Variants.
 */
package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IStream;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.STATSTG;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

public class IStreamJCW extends ISequentialStreamJCW implements IStream {
  public static IStream getIStreamFromComPtr(long ppVtbl, boolean addRef) throws ComJniException {
    if (ppVtbl == 0L)
      return null; 
    return new IStreamJCW(ppVtbl, addRef);
  }
  
  public static IStream getIStreamFromComPtr(long ppVtbl) throws ComJniException {
    if (ppVtbl == 0L)
      return null; 
    return new IStreamJCW(ppVtbl);
  }
  
  public static IStream getIStreamFromUnknown(IUnknown unk) throws ComJniException {
    if (unk == null)
      return null; 
    return new IStreamJCW(unk);
  }
  
  /**
   * The middle flag is passed as true but unused; the pointer is wrapped under IStream.IID with the
   * given release flag.
   */
  public static IStream convertComPtrToIStream(long ppVtbl, boolean release) throws ComJniException {
    if (ppVtbl == 0L)
      return null; 
    return new IStreamJCW(ppVtbl, true, release);
  }
  
  protected IStreamJCW(long ppVtbl, boolean addRef) throws ComJniException {
    super(ppVtbl, addRef);
  }
  
  protected IStreamJCW(long ppVtbl) throws ComJniException {
    super(ppVtbl, IStream.IID);
  }
  
  protected IStreamJCW(long ppVtbl, Guid iidInterface) throws ComJniException {
    super(ppVtbl, iidInterface);
  }
  
  protected IStreamJCW(IUnknown unk) throws ComJniException {
    super(unk, IStream.IID);
  }
  
  protected IStreamJCW(IUnknown unk, Guid iidInterface) throws ComJniException {
    super(unk, iidInterface);
  }
  
  protected IStreamJCW(long ppVtbl, boolean unused, boolean release) throws ComJniException {
    super(ppVtbl, IStream.IID, release);
  }
  
  protected IStreamJCW(long ppVtbl, Guid iidInterface, boolean release) throws ComJniException {
    super(ppVtbl, iidInterface, release);
  }
  
  /**
   * dlibMove goes in as a signed 64-bit value. The new position comes back through an unsigned
   * 64-bit by-reference Variant seeded with 0, and it is read before the Variants are released.
   * For example, moving -10 relative to the end of a 100-byte stream returns 90.
   */
  public long seek(long dlibMove, int dwOrigin) throws ComJniException {
    Variant[] args = new Variant[3];
    args[0] = new Variant(dlibMove, VarType.VT_I8, false);
    args[1] = new Variant(dwOrigin, VarType.VT_UI4, false);
    args[2] = new Variant(0L, VarType.VT_UI8, true);
    vtblCallL(5, args, IStream.IID);
    long ret_plibNewPosition = args[2].getLong();
    for (int i = 0; i < args.length; i++)
      args[i].release(); 
    return ret_plibNewPosition;
  }
  
  public void setSize(long libNewSize) throws ComJniException {
    Variant arg = new Variant(libNewSize, VarType.VT_UI8, false);
    vtblCallL(6, arg, IStream.IID);
    arg.release();
  }
  
  /**
   * pcbRead and pcbWritten must be non-null and hold at least one element. Index 0 of each seeds
   * its by-reference Variant and is then overwritten with the count the call returns.
   */
  public void copyTo(IStream pstm, long cb, long[] pcbRead, long[] pcbWritten) throws ComJniException {
    Variant[] args = new Variant[4];
    args[0] = new Variant(pstm, false);
    args[1] = new Variant(cb, VarType.VT_UI8, false);
    args[2] = new Variant(pcbRead[0], VarType.VT_UI8, true);
    args[3] = new Variant(pcbWritten[0], VarType.VT_UI8, true);
    vtblCallL(7, args, IStream.IID);
    pcbRead[0] = args[2].getLong();
    pcbWritten[0] = args[3].getLong();
    for (int i = 0; i < args.length; i++)
      args[i].release(); 
  }
  
  public void commit(int grfCommitFlags) throws ComJniException {
    Variant arg = new Variant(grfCommitFlags, VarType.VT_UI4, false);
    vtblCallL(8, arg, IStream.IID);
    arg.release();
  }
  
  /**
   * Revert takes no arguments, so the vtblCallL overload without a Variant is used.
   */
  public void revert() throws ComJniException {
    vtblCallL(9, IStream.IID);
  }
  
  /**
   * Offset and length go through the plain long Variant constructor, while seek and setSize name
   * their Variant type explicitly.
   */
  public void lockRegion(long libOffset, long cb, int dwLockType) throws ComJniException {
    Variant[] args = new Variant[3];
    args[0] = new Variant(libOffset);
    args[1] = new Variant(cb);
    args[2] = new Variant(dwLockType, VarType.VT_UI4, false);
    vtblCallL(10, args, IStream.IID);
    for (int i = 0; i < args.length; i++)
      args[i].release(); 
  }
  
  public void unlockRegion(long libOffset, long cb, int dwLockType) throws ComJniException {
    Variant[] args = new Variant[3];
    args[0] = new Variant(libOffset);
    args[1] = new Variant(cb);
    args[2] = new Variant(dwLockType, VarType.VT_UI4, false);
    vtblCallL(11, args, IStream.IID);
    for (int i = 0; i < args.length; i++)
      args[i].release(); 
  }
  
  /**
   * A null pstatstg is passed as address 0. Otherwise the address of its native buffer is wrapped
   * by reference, so the call fills that buffer directly and nothing is copied back here.
   */
  public void stat(STATSTG pstatstg, int grfStatFlag) throws ComJniException {
    Variant[] args = new Variant[2];
    args[0] = Variant.createByRefWrapper((pstatstg == null) ? 0L : pstatstg.getBuffer());
    args[1] = new Variant(grfStatFlag, VarType.VT_UI4, false);
    vtblCallL(12, args, IStream.IID);
    for (int i = 0; i < args.length; i++)
      args[i].release(); 
  }
  
  /**
   * The by-reference null interface Variant receives the new stream pointer. That pointer is
   * detached from the Variant before the Variant is released, then wrapped with addRef false. A
   * zero pointer makes the factory return null.
   */
  public IStream clone_() throws ComJniException {
    Variant var = new Variant((IUnknown)null, true);
    vtblCallL(13, var, IStream.IID);
    IStream ret_pvar = getIStreamFromComPtr(var.detachUnknownPtr(), false);
    var.release();
    return ret_pvar;
  }
}
