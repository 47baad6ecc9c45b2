/*
 * Wraps a native ISupportErrorInfo pointer and exposes its single query: whether a given interface
 * supports error information. The factories return null for a zero pointer or a null IUnknown, and
 * the constructors pass the pointer and IID to IUnknownJCW. The query reports its answer through
 * the last HRESULT recorded by ComLib rather than through a return value of the call.
 */
package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.ComLib;
import com.obtenex.comjni.ISupportErrorInfo;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.HResult;
import com.obtenex.util.Guid;

public class ISupportErrorInfoJCW extends IUnknownJCW implements ISupportErrorInfo, IUnknown {
  public static ISupportErrorInfo getISupportErrorInfoFromComPtr(long ppVtbl, boolean addRef) throws ComJniException {
    if (ppVtbl == 0L)
      return null; 
    return new ISupportErrorInfoJCW(ppVtbl, addRef);
  }
  
  public static ISupportErrorInfo getISupportErrorInfoFromComPtr(long ppVtbl) throws ComJniException {
    if (ppVtbl == 0L)
      return null; 
    return new ISupportErrorInfoJCW(ppVtbl);
  }
  
  public static ISupportErrorInfo getISupportErrorInfoFromUnknown(IUnknown unk) throws ComJniException {
    if (unk == null)
      return null; 
    return new ISupportErrorInfoJCW(unk);
  }
  
  /**
   * As in the other wrappers, the middle flag is unused and only the release flag reaches the base
   * class.
   */
  public static ISupportErrorInfo convertComPtrToISupportErrorInfo(long ppVtbl, boolean release) throws ComJniException {
    if (ppVtbl == 0L)
      return null; 
    return new ISupportErrorInfoJCW(ppVtbl, true, release);
  }
  
  protected ISupportErrorInfoJCW(long ppVtbl, boolean addRef) throws ComJniException {
    super(ppVtbl, addRef);
  }
  
  protected ISupportErrorInfoJCW(long ppVtbl) throws ComJniException {
    super(ppVtbl, ISupportErrorInfo.IID);
  }
  
  protected ISupportErrorInfoJCW(long ppVtbl, Guid iidInterface) throws ComJniException {
    super(ppVtbl, iidInterface);
  }
  
  protected ISupportErrorInfoJCW(IUnknown unk) throws ComJniException {
    super(unk, ISupportErrorInfo.IID);
  }
  
  protected ISupportErrorInfoJCW(IUnknown unk, Guid iidInterface) throws ComJniException {
    super(unk, iidInterface);
  }
  
  protected ISupportErrorInfoJCW(long ppVtbl, boolean unused, boolean release) throws ComJniException {
    super(ppVtbl, ISupportErrorInfo.IID, release);
  }
  
  protected ISupportErrorInfoJCW(long ppVtbl, Guid iidInterface, boolean release) throws ComJniException {
    super(ppVtbl, iidInterface, release);
  }
  
  /**
   * The Guid goes in as a by-reference Variant at vtable index 3. The result is true only when
   * ComLib's last HRESULT equals S_OK, so any other code yields false. For example, S_FALSE for an
   * unsupported interface returns false.
   */
  public boolean interfaceSupportsErrorInfo(Guid riid) throws ComJniException {
    Variant[] args = new Variant[1];
    args[0] = new Variant(riid, true);
    vtblCallL(3, args, ISupportErrorInfo.IID);
    args[0].release();
    return (ComLib.getLastHResult() == HResult.S_OK);
  }
}
