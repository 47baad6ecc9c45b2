/*
 * Drives a native document host through vtable slots 17 to 31. These slots create and open a
 * document, activate and deactivate it, set toolbar and menu modes, save, close, and return the
 * document's IDispatch and command target. Factories return null for a zero pointer or a null
 * IUnknown and otherwise bind to IOleDoc.IID, and vtCallL routes every slot call through that IID.
 * The open and save overloads fill omitted optional arguments with an empty string or false, so
 * each slot always gets the same number of arguments. Every method releases the Variants it
 * created after the call returns.
 */
package com.obtenex.axjni.impl.jcw;

import com.obtenex.axjni.impl.IOleCommandTarget;
import com.obtenex.axjni.impl.IOleDoc;
import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IDispatch;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.comjni.jcw.IDispatchJCW;
import com.obtenex.util.Guid;

public class IOleDocJCW extends IWinSurfaceJCW implements IOleDoc {

  public static IOleDoc getIOleDocFromComPtr(long nativeComPtr, boolean add_ref) throws ComJniException {
    return (nativeComPtr==0 ? null : new IOleDocJCW(nativeComPtr, add_ref));
  }
  public static IOleDoc getIOleDocFromComPtr(long nativeComPtr) throws ComJniException {
    return (nativeComPtr==0 ? null : new IOleDocJCW(nativeComPtr));
  }
  public static IOleDoc getIOleDocFromUnknown(IUnknown unk) throws ComJniException {
    return (unk == null) ? null :new IOleDocJCW(unk);
  }
  public static IOleDoc convertComPtrToIOleDoc(long unk, boolean release) throws ComJniException {
    return (unk == 0) ? null : new IOleDocJCW(unk, true, release);
  }
  protected IOleDocJCW(long nativeComPtr, boolean add_ref) throws ComJniException {
    super(nativeComPtr, add_ref);
  }
  protected IOleDocJCW(long nativeComPtr) throws ComJniException {
    super(nativeComPtr, IOleDoc.IID);
  }
  protected IOleDocJCW(long nativeComPtr, Guid iid) throws ComJniException {
    super(nativeComPtr, iid);
  }
  protected IOleDocJCW(IUnknown unk) throws ComJniException {
    super(unk, IOleDoc.IID);
  }
  protected IOleDocJCW(IUnknown unk, Guid iid) throws ComJniException {
    super(unk, iid);
  }
  protected IOleDocJCW(long nativeComPtr, boolean unused, boolean release) throws ComJniException {
    super(nativeComPtr, IOleDoc.IID, release);
  }
  protected IOleDocJCW(long nativeComPtr, Guid iid, boolean release) throws ComJniException {
    super(nativeComPtr, iid, release);
  }
  /**
   * Overrides the base routing so that slot indices here are called against IOleDoc.IID.
   */
  @Override
  void vtCallL(int vtIndex, Variant[] args) throws ComJniException {
    vtblCallL(vtIndex, args, IOleDoc.IID);
  }

// IOleDoc specific methods:

// begin {getOleCommandTarget} Method
@Override
public IOleCommandTarget getOleCommandTarget() throws ComJniException {
Variant[] args = new Variant[1];
IUnknown value = null;
// args[0] starts as a null interface passed by reference so that slot 17 can write the target
// pointer into it.
args[0] = new Variant(value, true);
vtCallL(17, args);
// Detaching before the release loop and passing add_ref false hands the returned reference to the
// new wrapper; a zero pointer gives null through the factory.
IOleCommandTarget result = IOleCommandTargetJCW.getIOleCommandTargetFromComPtr(args[0].detachUnknownPtr(), false);
for (int i=0; i<args.length; i++) {
args[i].release();
}
return result;
}// end {getOleCommandTarget} Method

@Override
public void setOleCommandTarget(IOleCommandTarget value) throws ComJniException {
Variant[] args = new Variant[1];
// begin {setOleCommandTarget} Method
args[0] = new Variant(value, false);
vtCallL(18, args);
for (int i=0; i<args.length; i++) {
args[i].release();
}
}// end {setOleCommandTarget} Method

@Override
public void createNew(String name) throws ComJniException {
Variant[] args = new Variant[1];
// begin {createNew} Method
args[0] = new Variant(name, VarType.VT_BSTR, false);
// The name is the only argument, sent as a BSTR.
vtCallL(19, args);
for (int i=0; i<args.length; i++) {
args[i].release();
}
}// end {createNew} Method

// begin {deactivate} Method
@Override
public void deactivate() throws ComJniException {
// An empty array is still passed to the call; the release loop that follows does nothing.
Variant[] args = new Variant[0];
vtCallL(20, args);
for (int i=0; i<args.length; i++) {
args[i].release();
}
}// end {deactivate} Method


@Override
public void open(String name_opt, boolean new_view_opt) throws ComJniException {
Variant[] args = new Variant[3];
// begin {open} Method
args[0] = new Variant(name_opt, VarType.VT_BSTR, false);
args[1] = new Variant(new_view_opt, false);
// Slot 21 always takes three arguments, so this overload sends an empty BSTR for the application
// name.
args[2] = new Variant("", VarType.VT_BSTR, false);
vtCallL(21, args);
for (int i=0; i<args.length; i++) {
args[i].release();
}
}// end {open} Method


@Override
public void open(String name_opt, boolean new_view_opt, String app_name_opt) throws ComJniException {
Variant[] args = new Variant[3];
// begin {open} Method
args[0] = new Variant(name_opt, VarType.VT_BSTR, false);
args[1] = new Variant(new_view_opt, false);
// The caller supplies all three optional arguments, and they go to the same slot 21 as the shorter
// overload.
args[2] = new Variant(app_name_opt, VarType.VT_BSTR, false);
vtCallL(21, args);
for (int i=0; i<args.length; i++) {
args[i].release();
}
}// end {open} Method

// begin {close} Method
@Override
public void close() throws ComJniException {
Variant[] args = new Variant[0];
vtCallL(22, args);
for (int i=0; i<args.length; i++) {
args[i].release();
}
}// end {close} Method

@Override
public void setToolbars(boolean value) throws ComJniException {
Variant[] args = new Variant[1];
// begin {setToolbars} Method
args[0] = new Variant(value, false);
vtCallL(23, args);
for (int i=0; i<args.length; i++) {
args[i].release();
}
}// end {setToolbars} Method

// begin {getToolbars} Method
@Override
public boolean getToolbars() throws ComJniException {
Variant[] args = new Variant[1];
boolean value = false;
// Built by reference so that slot 24 can store the flag; false is only the starting value.
args[0] = new Variant(value, true);
vtCallL(24, args);
boolean result = args[0].getBoolean();
for (int i=0; i<args.length; i++) {
args[i].release();
}
return result;
}// end {getToolbars} Method

// begin {activate} Method
@Override
public void activate() throws ComJniException {
Variant[] args = new Variant[0];
vtCallL(25, args);
for (int i=0; i<args.length; i++) {
args[i].release();
}
}// end {activate} Method

// begin {getDocument} Method
@Override
public IDispatch getDocument() throws ComJniException {
Variant[] args = new Variant[1];
IDispatch value = null;
args[0] = new Variant(value, true);
vtCallL(26, args);
// The pointer is handled the same way as in getOleCommandTarget, but here it is wrapped as a plain
// IDispatch.
IDispatch result = IDispatchJCW.getIDispatchFromComPtr(args[0].detachUnknownPtr(), false);
for (int i=0; i<args.length; i++) {
args[i].release();
}
return result;
}// end {getDocument} Method


@Override
public void save() throws ComJniException {
Variant[] args = new Variant[2];
// begin {save} Method
args[0] = new Variant("", VarType.VT_BSTR, false);
args[1] = new Variant(false, false);
vtCallL(27, args);
for (int i=0; i<args.length; i++) {
args[i].release();
}
}// end {save} Method


@Override
public void save(String name_opt) throws ComJniException {
Variant[] args = new Variant[2];
// begin {save} Method
args[0] = new Variant(name_opt, VarType.VT_BSTR, false);
// remember defaults to false when only a name is given.
args[1] = new Variant(false, false);
vtCallL(27, args);
for (int i=0; i<args.length; i++) {
args[i].release();
}
}// end {save} Method


@Override
public void save(String name_opt, boolean remember_opt) throws ComJniException {
Variant[] args = new Variant[2];
// begin {save} Method
args[0] = new Variant(name_opt, VarType.VT_BSTR, false);
args[1] = new Variant(remember_opt, false);
vtCallL(27, args);
for (int i=0; i<args.length; i++) {
args[i].release();
}
}// end {save} Method

// begin {getMenuMode} Method
@Override
public int getMenuMode() throws ComJniException {
Variant[] args = new Variant[1];
int value = 0;
// The menu mode comes back in a by-reference VT_I4 and is read with toInt.
args[0] = new Variant(value, VarType.VT_I4, true);
vtCallL(28, args);
int result = args[0].toInt();
for (int i=0; i<args.length; i++) {
args[i].release();
}
return result;
}// end {getMenuMode} Method

@Override
public void setMenuMode(int value) throws ComJniException {
Variant[] args = new Variant[1];
// begin {setMenuMode} Method
args[0] = new Variant(value, VarType.VT_I4, false);
vtCallL(29, args);
for (int i=0; i<args.length; i++) {
args[i].release();
}
}// end {setMenuMode} Method

@Override
public void appActivate(boolean value) throws ComJniException {
Variant[] args = new Variant[1];
// begin {appActivate} Method
args[0] = new Variant(value, false);
vtCallL(30, args);
for (int i=0; i<args.length; i++) {
args[i].release();
}
}// end {appActivate} Method

// begin {getUnmarshalledRawContainer} Method
@Override
public long getUnmarshalledRawContainer() throws ComJniException {
Variant[] args = new Variant[1];
long value = 0;
// Slot 31 writes a signed 64-bit value into the by-reference VT_I8, which is read with getLong
// before the release.
args[0] = new Variant(value, VarType.VT_I8, true);
vtCallL(31, args);
long result = args[0].getLong();
for (int i=0; i<args.length; i++) {
args[i].release();
}
return result;
}// end {getUnmarshalledRawContainer} Method


}	// end {IOleDocJCW}
