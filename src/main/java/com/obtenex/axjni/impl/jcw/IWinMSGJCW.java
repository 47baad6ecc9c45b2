/*
 * Reads and writes the fields of a native window-message object through vtable slots 7 to 16, the
 * slots after the seven taken by IDispatch. The seven numeric getters share callMethodLong. It
 * sends one by-reference VT_UI8 Variant, reads it back and releases it, so each getter only names
 * its slot. getShift, getRetValue and setRetValue build their own argument arrays. setRetValue
 * takes its argument through createVTblVArg instead of a typed Variant constructor. Factories
 * return null for a zero pointer or a null IUnknown.
 */
package com.obtenex.axjni.impl.jcw;

import com.obtenex.axjni.impl.IWinMSG;
import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IDispatch;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.comjni.jcw.IDispatchJCW;
import com.obtenex.util.Guid;

public class IWinMSGJCW extends IDispatchJCW implements IWinMSG, IDispatch {

  public static IWinMSG getIWinMSGFromComPtr(long nativeComPtr, boolean add_ref) throws ComJniException {
    return (nativeComPtr==0 ? null : new IWinMSGJCW(nativeComPtr, add_ref));
  }
  public static IWinMSG getIWinMSGFromComPtr(long nativeComPtr) throws ComJniException {
    return (nativeComPtr==0 ? null : new IWinMSGJCW(nativeComPtr));
  }
  public static IWinMSG getIWinMSGFromUnknown(IUnknown unk) throws ComJniException {
    return (unk == null) ? null :new IWinMSGJCW(unk);
  }
  public static IWinMSG convertComPtrToIWinMSG(long unk, boolean release) throws ComJniException {
    return (unk == 0) ? null : new IWinMSGJCW(unk, true, release);
  }
  protected IWinMSGJCW(long nativeComPtr, boolean add_ref) throws ComJniException {
    super(nativeComPtr, add_ref);
  }
  protected IWinMSGJCW(long nativeComPtr) throws ComJniException {
    super(nativeComPtr, IWinMSG.IID);
  }
  protected IWinMSGJCW(long nativeComPtr, Guid iid) throws ComJniException {
    super(nativeComPtr, iid);
  }
  protected IWinMSGJCW(IUnknown unk) throws ComJniException {
    super(unk, IWinMSG.IID);
  }
  protected IWinMSGJCW(IUnknown unk, Guid iid) throws ComJniException {
    super(unk, iid);
  }
  protected IWinMSGJCW(long nativeComPtr, boolean unused, boolean release) throws ComJniException {
    super(nativeComPtr, IWinMSG.IID, release);
  }
  protected IWinMSGJCW(long nativeComPtr, Guid iid, boolean release) throws ComJniException {
    super(nativeComPtr, iid, release);
  }
  void vtCallL(int vtIndex, Variant[] args) throws ComJniException {
    vtblCallL(vtIndex, args, IWinMSG.IID);
  }

// Calls a vtable slot that returns a single 64-bit value
long callMethodLong(int vtIndex) throws ComJniException {
Variant[] args = new Variant[1];
long ret_val = 0;
// true makes the Variant writable by the callee; the 0 is only a placeholder, and getLong returns
// the value that the slot stored.
args[0] = new Variant(ret_val, VarType.VT_UI8, true);
vtCallL(vtIndex, args);
long result = args[0].getLong();
for (int i=0; i<args.length; i++) {
args[i].release();
}
return result;
}

// IWinMSG specific methods:

// begin {getHwnd} Method
@Override
public long getHwnd() throws ComJniException {
// Slots 7 to 13 run in the order hwnd, message, wParam, lParam, time, x, y; changing an index here
// calls a different native getter.
return callMethodLong(7);
}// end {getHwnd} Method
// begin {getMessage} Method
@Override
public long getMessage() throws ComJniException {
return callMethodLong(8);
}// end {getMessage} Method
// begin {getWParam} Method
@Override
public long getWParam() throws ComJniException {
return callMethodLong(9);
}// end {getWParam} Method
// begin {getLParam} Method
@Override
public long getLParam() throws ComJniException {
return callMethodLong(10);
}// end {getLParam} Method
// begin {getTime} Method
@Override
public long getTime() throws ComJniException {
return callMethodLong(11);
}// end {getTime} Method
// begin {getX} Method
@Override
public long getX() throws ComJniException {
return callMethodLong(12);
}// end {getX} Method
// begin {getY} Method
@Override
public long getY() throws ComJniException {
return callMethodLong(13);
}// end {getY} Method
// begin {getShift} Method
@Override
public boolean getShift() throws ComJniException {
Variant[] args = new Variant[1];
boolean ret_val = false;
// A by-reference boolean holder that slot 14 writes the shift state into.
args[0] = new Variant(ret_val, true);
vtCallL(14, args);
boolean result = args[0].getBoolean();
for (int i=0; i<args.length; i++) {
args[i].release();
}
return result;
}// end {getShift} Method
// begin {getRetValue} Method
@Override
public Variant getRetValue() throws ComJniException {
Variant[] args = new Variant[1];
// An empty Variant is wrapped by reference so that slot 15 can store the return value into it;
// getVariant reads that content out before the release loop.
Variant ret_val = new Variant();
args[0] = new Variant(ret_val, true);
vtCallL(15, args);
Variant result = args[0].getVariant();
for (int i=0; i<args.length; i++) {
args[i].release();
}
return result;
}// end {getRetValue} Method
@Override
public void setRetValue(Variant ret_val) throws ComJniException {
Variant[] args = new Variant[1];
// begin {setRetValue} Method
args[0] = createVTblVArg(ret_val);
vtCallL(16, args);
for (int i=0; i<args.length; i++) {
args[i].release();
}
}// end {setRetValue} Method(Variant)


}	// end {IWinMSGJCW}
