/*
 * Exposes a native command-target interface to Java through the two vtable slots after IUnknown's
 * three: 3 for queryStatus and 4 for exec. Factories return null for a zero pointer or a null
 * IUnknown. Otherwise they build a wrapper bound to IOleCommandTarget.IID. Both methods treat
 * one-element arrays as in-out parameters. Element 0 is sent by reference and then overwritten
 * with whatever the native side left there, after which every argument Variant is released.
 */
package com.obtenex.axjni.impl.jcw;

import com.obtenex.axjni.impl.IOleCommandTarget;
import com.obtenex.axjni.impl._tagOLECMD;
import com.obtenex.axjni.impl._tagOLECMDTEXT;
import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.comjni.jcw.IUnknownJCW;
import com.obtenex.util.Guid;

public class IOleCommandTargetJCW extends IUnknownJCW implements IOleCommandTarget, IUnknown {

  public static IOleCommandTarget getIOleCommandTargetFromComPtr(long nativeComPtr, boolean add_ref) throws ComJniException {
    return (nativeComPtr==0 ? null : new IOleCommandTargetJCW(nativeComPtr, add_ref));
  }
  public static IOleCommandTarget getIOleCommandTargetFromComPtr(long nativeComPtr) throws ComJniException {
    return (nativeComPtr==0 ? null : new IOleCommandTargetJCW(nativeComPtr));
  }
  public static IOleCommandTarget getIOleCommandTargetFromUnknown(IUnknown unk) throws ComJniException {
    return (unk == null) ? null :new IOleCommandTargetJCW(unk);
  }
  public static IOleCommandTarget convertComPtrToIOleCommandTarget(long unk, boolean release) throws ComJniException {
    return (unk == 0) ? null : new IOleCommandTargetJCW(unk, true, release);
  }
  protected IOleCommandTargetJCW(long nativeComPtr, boolean add_ref) throws ComJniException {
    super(nativeComPtr, add_ref);
  }
  protected IOleCommandTargetJCW(long nativeComPtr) throws ComJniException {
    super(nativeComPtr, IOleCommandTarget.IID);
  }
  protected IOleCommandTargetJCW(long nativeComPtr, Guid iid) throws ComJniException {
    super(nativeComPtr, iid);
  }
  protected IOleCommandTargetJCW(IUnknown unk) throws ComJniException {
    super(unk, IOleCommandTarget.IID);
  }
  protected IOleCommandTargetJCW(IUnknown unk, Guid iid) throws ComJniException {
    super(unk, iid);
  }
  protected IOleCommandTargetJCW(long nativeComPtr, boolean unused, boolean release) throws ComJniException {
    super(nativeComPtr, IOleCommandTarget.IID, release);
  }
  protected IOleCommandTargetJCW(long nativeComPtr, Guid iid, boolean release) throws ComJniException {
    super(nativeComPtr, iid, release);
  }
  void vtCallL(int vtIndex, Variant[] args) throws ComJniException {
    vtblCallL(vtIndex, args, IOleCommandTarget.IID);
  }

// IOleCommandTarget specific methods:

@Override
public void queryStatus(Guid[] guid, int cCmds, _tagOLECMD prgCmds, _tagOLECMDTEXT pCmdText) throws ComJniException {
Variant[] args = new Variant[4];
// begin {queryStatus} Method
args[0] = new Variant(guid[0], true);
args[1] = new Variant(cCmds, VarType.VT_UI4, false);
// The command and text structures are passed as the addresses of their own buffers, so the callee
// fills them in place; a null structure becomes address 0.
args[2] = Variant.createByRefWrapper(prgCmds==null ? 0L : prgCmds.getBuffer());
args[3] = Variant.createByRefWrapper(pCmdText==null ? 0L : pCmdText.getBuffer());
vtCallL(3, args);
guid[0] = args[0].getGuid();
for (int i=0; i<args.length; i++) {
args[i].release();
}
}// end {queryStatus} Method

@Override
public void exec(Guid[] cmdGuid, int nCmdID, int dwCmdOption, Variant[] vaIn, Variant[] vaOut) throws ComJniException {
Variant[] args = new Variant[5];
// begin {exec} Method
args[0] = new Variant(cmdGuid[0], true);
args[1] = new Variant(nCmdID, VarType.VT_UI4, false);
args[2] = new Variant(dwCmdOption, VarType.VT_UI4, false);
args[3] = new Variant(vaIn[0], true);
// vaIn and vaOut each need at least one element. Both are replaced after the call, vaIn included,
// because it too is sent by reference.
args[4] = new Variant(vaOut[0], true);
vtCallL(4, args);
cmdGuid[0] = args[0].getGuid();
vaIn[0] = args[3].getVariant();
vaOut[0] = args[4].getVariant();
for (int i=0; i<args.length; i++) {
args[i].release();
}
}// end {exec} Method


}	// end {IOleCommandTargetJCW}
