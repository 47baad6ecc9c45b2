/*
 * Wraps a native COM interface pointer so Java code can call the IAxCtlServer methods through
 * vtable slots 17 to 24. Static factories turn a raw pointer or an IUnknown into a wrapper, return
 * null for a zero pointer or a null IUnknown, and pass the add_ref or release choice down to the
 * IWinSurfaceJCW base. Each method packs its arguments into a Variant array in parameter order and
 * makes one vtable call. It then reads any out value back from that array and releases every
 * Variant it created.
 */
package com.obtenex.axjni.impl.jcw;

import com.obtenex.axjni.impl.IAxCtlServer;
import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IDispatch;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.comjni.jcw.IDispatchJCW;
import com.obtenex.comjni.jcw.IUnknownJCW;
import com.obtenex.util.Guid;

public class IAxCtlServerJCW extends IWinSurfaceJCW implements IAxCtlServer {

  /**
   * add_ref is passed unchanged to the base constructor, which decides whether another reference
   * is taken on the pointer.
   */
  public static IAxCtlServer getIAxCtlServerFromComPtr(long nativeComPtr, boolean add_ref) throws ComJniException {
    return (nativeComPtr==0 ? null : new IAxCtlServerJCW(nativeComPtr, add_ref));
  }
  /**
   * Without an add_ref flag, the pointer is bound to IAxCtlServer.IID instead.
   */
  public static IAxCtlServer getIAxCtlServerFromComPtr(long nativeComPtr) throws ComJniException {
    return (nativeComPtr==0 ? null : new IAxCtlServerJCW(nativeComPtr));
  }
  public static IAxCtlServer getIAxCtlServerFromUnknown(IUnknown unk) throws ComJniException {
    return (unk == null) ? null :new IAxCtlServerJCW(unk);
  }
  /**
   * The true given as unused is not read by that constructor. Only release reaches
   * the superclass.
   */
  public static IAxCtlServer convertComPtrToIAxCtlServer(long unk, boolean release) throws ComJniException {
    return (unk == 0) ? null : new IAxCtlServerJCW(unk, true, release);
  }
  protected IAxCtlServerJCW(long nativeComPtr, boolean add_ref) throws ComJniException {
    super(nativeComPtr, add_ref);
  }
  protected IAxCtlServerJCW(long nativeComPtr) throws ComJniException {
    super(nativeComPtr, IAxCtlServer.IID);
  }
  protected IAxCtlServerJCW(long nativeComPtr, Guid iid) throws ComJniException {
    super(nativeComPtr, iid);
  }
  protected IAxCtlServerJCW(IUnknown unk) throws ComJniException {
    super(unk, IAxCtlServer.IID);
  }
  protected IAxCtlServerJCW(IUnknown unk, Guid iid) throws ComJniException {
    super(unk, iid);
  }
  protected IAxCtlServerJCW(long nativeComPtr, boolean unused, boolean release) throws ComJniException {
    super(nativeComPtr, IAxCtlServer.IID, release);
  }
  protected IAxCtlServerJCW(long nativeComPtr, Guid iid, boolean release) throws ComJniException {
    super(nativeComPtr, iid, release);
  }
  /**
   * Binds every slot index that the base routes through vtCallL to IAxCtlServer.IID.
   */
  @Override
  void vtCallL(int vtIndex, Variant[] args) throws ComJniException {
    vtblCallL(vtIndex, args, IAxCtlServer.IID);
  }

// IAxCtlServer specific methods:

@Override
public void create(long hParent, String name, long parentWndProc) throws ComJniException {
// Slot 17 takes the parent window handle and the window procedure as VT_UI8 and the name as a
// BSTR; all three are inputs only, hence false.
Variant[] args = new Variant[3];
// begin {create} Method
args[0] = new Variant(hParent, VarType.VT_UI8, false);
args[1] = new Variant(name, VarType.VT_BSTR, false);
args[2] = new Variant(parentWndProc, VarType.VT_UI8, false);
// The finally block releases all three Variants even when the slot call throws a ComJniException.
try {
vtblCallL(17, args, IAxCtlServer.IID);
} finally {
for (int i=0; i<args.length; i++) {
args[i].release();
}
}
}// end {create} Method

@Override
public void createEx(long hParent, String name, String lic, long parentWndProc) throws ComJniException {
// Same layout as create, with the license string inserted third, so the window procedure moves to
// index 3.
Variant[] args = new Variant[4];
// begin {createEx} Method
args[0] = new Variant(hParent, VarType.VT_UI8, false);
args[1] = new Variant(name, VarType.VT_BSTR, false);
args[2] = new Variant(lic, VarType.VT_BSTR, false);
args[3] = new Variant(parentWndProc, VarType.VT_UI8, false);
// This call goes through the two-argument vtblCallL and names no IID.
vtblCallL(18, args);
for (int i=0; i<args.length; i++) {
args[i].release();
}
}// end {createEx} Method

@Override
public void doVerb(int verb) throws ComJniException {
Variant[] args = new Variant[1];
// begin {doVerb} Method
args[0] = new Variant(verb, VarType.VT_INT, false);
vtblCallL(19, args);
for (int i=0; i<args.length; i++) {
args[i].release();
}
}// end {doVerb} Method

// begin {getAmbients} Method
@Override
public IDispatch getAmbients() throws ComJniException {
Variant[] args = new Variant[1];
IDispatch ret_val = null;
// The single Variant is built by reference (true) so that slot 20 can store an interface pointer
// into it.
args[0] = new Variant(ret_val, true);
vtblCallL(20, args);
// The pointer is detached before the release loop and wrapped with add_ref false, so the wrapper
// holds the reference that slot 20 handed out instead of adding one.
IDispatch result = IDispatchJCW.getIDispatchFromComPtr(args[0].detachUnknownPtr(), false);
for (int i=0; i<args.length; i++) {
args[i].release();
}
return result;
}// end {getAmbients} Method

// begin {getControl} Method
@Override
public IUnknown getControl() throws ComJniException {
Variant[] args = new Variant[1];
IUnknown ret_val = null;
args[0] = new Variant(ret_val, true);
vtblCallL(21, args);
IUnknown result = IUnknownJCW.getIUnknownFromComPtr(args[0].detachUnknownPtr(), false);
for (int i=0; i<args.length; i++) {
args[i].release();
}
return result;
}// end {getControl} Method

// begin {getUnmarshalledRawContainer} Method
@Override
public long getUnmarshalledRawContainer() throws ComJniException {
Variant[] args = new Variant[1];
long ret_val = 0;
// Slot 22 writes a signed 64-bit value into this by-reference VT_I8 Variant; the 0 is only the
// starting value.
args[0] = new Variant(ret_val, VarType.VT_I8, true);
vtblCallL(22, args);
long result = args[0].getLong();
for (int i=0; i<args.length; i++) {
args[i].release();
}
return result;
}// end {getUnmarshalledRawContainer} Method

@Override
public void select(int index, boolean isSelected) throws ComJniException {
Variant[] args = new Variant[2];
// begin {select} Method
args[0] = new Variant(index, VarType.VT_INT, false);
// The boolean constructor picks the type from the argument, so no VarType is named for the
// selection flag.
args[1] = new Variant(isSelected, false);
vtblCallL(23, args);
for (int i=0; i<args.length; i++) {
args[i].release();
}
}// end {select} Method

// begin {isSelected} Method
@Override
public boolean isSelected(int index) throws ComJniException {
Variant[] args = new Variant[2];
boolean ret_val = false;
args[0] = new Variant(index, VarType.VT_INT, false);
// The index goes in at args[0], and the answer comes back in the by-reference args[1], which is
// read after the call.
args[1] = new Variant(ret_val, true);
vtblCallL(24, args);
boolean result = args[1].getBoolean();
for (int i=0; i<args.length; i++) {
args[i].release();
}
return result;
}// end {isSelected} Method


}	// end {IAxCtlServerJCW}
