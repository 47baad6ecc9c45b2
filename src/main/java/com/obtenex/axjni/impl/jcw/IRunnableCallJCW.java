/*
 * Wraps a native interface whose single method, call, sits in vtable slot 3, the first slot after
 * IUnknown's three. The static factories return null for a zero pointer or a null IUnknown.
 * Otherwise they build a wrapper whose reference handling follows the add_ref or release flag
 * passed to IUnknownJCW. call sends a 64-bit handle and a flag as inputs and then releases both
 * Variants.
 */
package com.obtenex.axjni.impl.jcw;

import com.obtenex.axjni.impl.IRunnableCall;
import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.comjni.jcw.IUnknownJCW;
import com.obtenex.util.Guid;

public class IRunnableCallJCW extends IUnknownJCW implements IRunnableCall, IUnknown {

  /**
   * add_ref is passed unchanged to IUnknownJCW; the other pointer factory binds to
   * IRunnableCall.IID instead.
   */
  public static IRunnableCall getIRunnableCallFromComPtr(long nativeComPtr, boolean add_ref) throws ComJniException {
    return (nativeComPtr==0 ? null : new IRunnableCallJCW(nativeComPtr, add_ref));
  }
  public static IRunnableCall getIRunnableCallFromComPtr(long nativeComPtr) throws ComJniException {
    return (nativeComPtr==0 ? null : new IRunnableCallJCW(nativeComPtr));
  }
  public static IRunnableCall getIRunnableCallFromUnknown(IUnknown unk) throws ComJniException {
    return (unk == null) ? null :new IRunnableCallJCW(unk);
  }
  public static IRunnableCall convertComPtrToIRunnableCall(long unk, boolean release) throws ComJniException {
    // The true only selects the three-argument constructor. release is what gets forwarded.
    return (unk == 0) ? null : new IRunnableCallJCW(unk, true, release);
  }
  protected IRunnableCallJCW(long nativeComPtr, boolean add_ref) throws ComJniException {
    super(nativeComPtr, add_ref);
  }
  protected IRunnableCallJCW(long nativeComPtr) throws ComJniException {
    super(nativeComPtr, IRunnableCall.IID);
  }
  protected IRunnableCallJCW(long nativeComPtr, Guid iid) throws ComJniException {
    super(nativeComPtr, iid);
  }
  protected IRunnableCallJCW(IUnknown unk) throws ComJniException {
    super(unk, IRunnableCall.IID);
  }
  protected IRunnableCallJCW(IUnknown unk, Guid iid) throws ComJniException {
    super(unk, iid);
  }
  protected IRunnableCallJCW(long nativeComPtr, boolean unused, boolean release) throws ComJniException {
    super(nativeComPtr, IRunnableCall.IID, release);
  }
  protected IRunnableCallJCW(long nativeComPtr, Guid iid, boolean release) throws ComJniException {
    super(nativeComPtr, iid, release);
  }

// IRunnableCall specific methods:

@Override
public void call(long locked_runnable, boolean ignore_dispatch) throws ComJniException {
Variant[] args = new Variant[2];
// begin {call} Method
args[0] = new Variant(locked_runnable, VarType.VT_UI8, false);
args[1] = new Variant(ignore_dispatch, false);
// IRunnableCall.IID is passed directly on each call rather than through a vtCallL helper.
vtblCallL(3, args, IRunnableCall.IID);
for (int i=0; i<args.length; i++) {
args[i].release();
}
}// end {call} Method


}	// end {IRunnableCallJCW}
