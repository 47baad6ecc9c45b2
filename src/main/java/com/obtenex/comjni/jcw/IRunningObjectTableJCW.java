/*
 * Wraps a native COM IRunningObjectTable pointer so Java code can register and revoke running
 * objects, look them up by moniker, record and read their last-change times and enumerate the
 * table's monikers. Each method builds Variant arguments and calls the matching vtable slot, 3 to
 * 9, against IRunningObjectTable.IID through vtblCallL. It then copies out-values back into the
 * caller's arrays or buffers and releases the variants. The registration value that register
 * writes back is the one revoke and noteChangeTime take as dwRegister.
 */
package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IEnumMoniker;
import com.obtenex.comjni.IMoniker;
import com.obtenex.comjni.IRunningObjectTable;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni._FILETIME;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

public class IRunningObjectTableJCW extends IUnknownJCW
  implements IRunningObjectTable, IUnknown
{
  public static IRunningObjectTable getIRunningObjectTableFromComPtr(long ptr, boolean addRef)
    throws ComJniException
  {
    if (ptr == 0L) {
      return null;
    }
    return new IRunningObjectTableJCW(ptr, addRef);
  }

  public static IRunningObjectTable getIRunningObjectTableFromComPtr(long ptr)
    throws ComJniException
  {
    if (ptr == 0L) {
      return null;
    }
    return new IRunningObjectTableJCW(ptr);
  }

  public static IRunningObjectTable getIRunningObjectTableFromUnknown(IUnknown unknown)
    throws ComJniException
  {
    if (unknown == null)
      return null;
    return new IRunningObjectTableJCW(unknown);
  }

  public static IRunningObjectTable convertComPtrToIRunningObjectTable(long pUnknown, boolean release)
    throws ComJniException
  {
    if (pUnknown == 0L)
      return null;
    // The literal true fills the unread second parameter. The caller's release flag is passed
    // on unchanged.
    return new IRunningObjectTableJCW(pUnknown, true, release);
  }

  protected IRunningObjectTableJCW(long ptr, boolean addRef)
    throws ComJniException
  {
    super(ptr, addRef);
  }

  protected IRunningObjectTableJCW(long ptr)
    throws ComJniException
  {
    super(ptr, IRunningObjectTable.IID);
  }

  protected IRunningObjectTableJCW(long ptr, Guid iid)
    throws ComJniException
  {
    super(ptr, iid);
  }

  protected IRunningObjectTableJCW(IUnknown unknown)
    throws ComJniException
  {
    super(unknown, IRunningObjectTable.IID);
  }

  protected IRunningObjectTableJCW(IUnknown unknown, Guid iid)
    throws ComJniException
  {
    super(unknown, iid);
  }

  protected IRunningObjectTableJCW(long ptr, boolean unused, boolean release)
    throws ComJniException
  {
    super(ptr, IRunningObjectTable.IID, release);
  }

  protected IRunningObjectTableJCW(long ptr, Guid iid, boolean release)
    throws ComJniException
  {
    super(ptr, iid, release);
  }

  /**
   * argpdwRegister follows the one-element rule. An array of length 1 becomes a single VT_UI4
   * by-reference value and gets the registration value in element 0. Null or other lengths are
   * wrapped as a C-style array and copied back element by element.
   */
  public void register(int grfFlags, IUnknown punkObject, IMoniker pmkObjectName, int[] argpdwRegister)
    throws ComJniException
  {
    Variant[] fargs = { 
      new Variant(grfFlags, VarType.VT_UI4, false), new Variant(punkObject, false), new Variant(pmkObjectName, false), (argpdwRegister != null) && (argpdwRegister.length == 1) ? new Variant(argpdwRegister[0], VarType.VT_UI4, true) : Variant.wrapCStyleArray(argpdwRegister, VarType.VT_UI4) };
    vtblCallL(3, fargs, com.obtenex.comjni.IRunningObjectTable.IID);
    if ((argpdwRegister != null) && (argpdwRegister.length == 1))
      argpdwRegister[0] = fargs[3].getInt();
    else
      fargs[3].getCStyleArrayValues(argpdwRegister);
    for (int i = 0; i < fargs.length; i++)
      fargs[i].release();
  }

  /**
   * Takes the value that register wrote back, as a VT_UI4 input to slot 4.
   */
  public void revoke(int dwRegister) throws ComJniException {
    Variant arg = new Variant(dwRegister, VarType.VT_UI4, false);
    vtblCallL(4, arg, com.obtenex.comjni.IRunningObjectTable.IID);
    arg.release();
  }

  /**
   * No value is read back after slot 5; the moniker is only an input.
   */
  public void isRunning(IMoniker pmkObjectName) throws ComJniException {
    Variant arg = new Variant(pmkObjectName, false);
    vtblCallL(5, arg, com.obtenex.comjni.IRunningObjectTable.IID);
    arg.release();
  }

  /**
   * A one-element ppunkObject is sent as a single by-reference unknown, and other lengths go
   * through wrapCStyleArray.
   */
  public void getObject(IMoniker pmkObjectName, IUnknown[] ppunkObject)
    throws ComJniException
  {
    Variant[] fargs = { new Variant(pmkObjectName, false), (ppunkObject != null) && (ppunkObject.length == 1) ? new Variant(ppunkObject[0], true) : Variant.wrapCStyleArray(ppunkObject) };
    vtblCallL(6, fargs, com.obtenex.comjni.IRunningObjectTable.IID);
    // For a null or empty array nothing is written back. Each returned pointer is wrapped with
    // addRef false.
    if (ppunkObject != null)
      if (ppunkObject.length == 1)
        ppunkObject[0] = IUnknownJCW.getIUnknownFromComPtr(fargs[1].detachUnknownPtr(), false);
      else if (ppunkObject.length > 1) {
        // As many pointers are read as the array has elements, and each one is wrapped into the
        // matching element.
        long[] ptrs = fargs[1].getCStyleUnknownArrayValues(ppunkObject.length);
        for (int i = 0; i < ptrs.length; i++)
          ppunkObject[i] = IUnknownJCW.getIUnknownFromComPtr(ptrs[i], false);
      }
    for (int i = 0; i < fargs.length; i++)
      fargs[i].release();
  }

  /**
   * The _FILETIME is passed by the address of its native buffer, and a null time becomes address
   * 0.
   */
  public void noteChangeTime(int dwRegister, _FILETIME time)
    throws ComJniException
  {
    Variant[] fargs = { new Variant(dwRegister, VarType.VT_UI4, false), Variant.createByRefWrapper(time == null ? 0L : time.getBuffer()) };
    vtblCallL(7, fargs, com.obtenex.comjni.IRunningObjectTable.IID);
    for (int i = 0; i < fargs.length; i++)
      fargs[i].release();
  }

  /**
   * The callee writes the time straight into the buffer of time, so nothing is copied back here. A
   * null time passes address 0.
   */
  public void getTimeOfLastChange(IMoniker pmkObjectName, _FILETIME time)
    throws ComJniException
  {
    Variant[] fargs = { new Variant(pmkObjectName, false), Variant.createByRefWrapper(time == null ? 0L : time.getBuffer()) };
    vtblCallL(8, fargs, com.obtenex.comjni.IRunningObjectTable.IID);
    for (int i = 0; i < fargs.length; i++)
      fargs[i].release();
  }

  /**
   * The cast to IUnknown[] selects the interface-array wrapCStyleArray overload. As in getObject,
   * a one-element array gets a single enumerator wrapper, a longer array gets one wrapper per
   * returned pointer, and a null or empty array gets nothing.
   */
  public void enumRunning(IEnumMoniker[] ppenumMoniker) throws ComJniException {
    Variant arg = (ppenumMoniker != null) && (ppenumMoniker.length == 1) ? new Variant(ppenumMoniker[0], true) : Variant.wrapCStyleArray((IUnknown[])ppenumMoniker);
    vtblCallL(9, arg, com.obtenex.comjni.IRunningObjectTable.IID);
    if (ppenumMoniker != null)
      if (ppenumMoniker.length == 1)
        ppenumMoniker[0] = IEnumMonikerJCW.getIEnumMonikerFromComPtr(arg.detachUnknownPtr(), false);
      else if (ppenumMoniker.length > 1) {
        long[] ptrs = arg.getCStyleUnknownArrayValues(ppenumMoniker.length);
        for (int i = 0; i < ptrs.length; i++)
          ppenumMoniker[i] = IEnumMonikerJCW.getIEnumMonikerFromComPtr(ptrs[i], false);
      }
    arg.release();
  }
}
