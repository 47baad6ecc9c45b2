/*
 * Wraps a native COM IRecordInfo pointer so Java code can create, initialise, copy, clear and
 * destroy record instances and read their name, GUID, size, type info and fields. Record instances
 * are native addresses held in longs, which the methods pass through Variant.createByRefWrapper.
 * Two helpers bind vtblCallL and vtblCallClear to IRecordInfo.IID. Methods that read values back
 * use vTblCall, copy each out-value into Java, then loop release over their variants. The
 * record-lifecycle calls and isMatchingType use vTblCallClear instead, and recordCreate alone goes
 * through a native method.
 */
package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IRecordInfo;
import com.obtenex.comjni.ITypeInfo;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.NativeMemory;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

public class IRecordInfoJCW extends IUnknownJCW
  implements IRecordInfo, IUnknown
{
  public static IRecordInfo getIRecordInfoFromComPtr(long ptr, boolean addRef)
    throws ComJniException
  {
    if (ptr == 0L) {
      return null;
    }
    return new IRecordInfoJCW(ptr, addRef);
  }

  public static IRecordInfo getIRecordInfoFromComPtr(long ptr)
    throws ComJniException
  {
    if (ptr == 0L) {
      return null;
    }
    return new IRecordInfoJCW(ptr);
  }

  public static IRecordInfo getIRecordInfoFromUnknown(IUnknown unknown)
    throws ComJniException
  {
    if (unknown == null)
      return null;
    return new IRecordInfoJCW(unknown);
  }

  public static IRecordInfo convertComPtrToIRecordInfo(long pUnknown, boolean release)
    throws ComJniException
  {
    if (pUnknown == 0L)
      return null;
    // The literal true fills the unread second parameter. The caller's release flag is passed
    // on unchanged.
    return new IRecordInfoJCW(pUnknown, true, release);
  }

  protected IRecordInfoJCW(long ptr, boolean addRef)
    throws ComJniException
  {
    super(ptr, addRef);
  }

  protected IRecordInfoJCW(long ptr)
    throws ComJniException
  {
    super(ptr, IRecordInfo.IID);
  }

  protected IRecordInfoJCW(long ptr, Guid iid)
    throws ComJniException
  {
    super(ptr, iid);
  }

  protected IRecordInfoJCW(IUnknown unknown)
    throws ComJniException
  {
    super(unknown, IRecordInfo.IID);
  }

  protected IRecordInfoJCW(IUnknown unknown, Guid iid)
    throws ComJniException
  {
    super(unknown, iid);
  }

  protected IRecordInfoJCW(long ptr, boolean unused, boolean release)
    throws ComJniException
  {
    super(ptr, IRecordInfo.IID, release);
  }

  protected IRecordInfoJCW(long ptr, Guid iid, boolean release)
    throws ComJniException
  {
    super(ptr, iid, release);
  }

  /**
   * Slot numbers used with this helper start at 3, after the three IUnknown slots.
   */
  protected void vTblCall(int methodIndex, Variant[] fargs)
    throws ComJniException
  {
    vtblCallL(methodIndex, fargs, IRecordInfo.IID);
  }

  /**
   * Methods that go through this helper read nothing back and call no release on their variants in
   * this class.
   */
  protected void vTblCallClear(int methodIndex, Variant[] fargs)
    throws ComJniException
  {
    vtblCallClear(methodIndex, fargs, IRecordInfo.IID);
  }

  /**
   * record is the native address of the instance; slot 3 initialises it in place, and recordClear
   * uses slot 4 on the same kind of address.
   */
  public void recordInit(long record)
    throws ComJniException
  {
    Variant[] fargs = { Variant.createByRefWrapper(record) };
    vTblCallClear(3, fargs);
  }

  public void recordClear(long record)
    throws ComJniException
  {
    Variant[] fargs = { Variant.createByRefWrapper(record) };
    vTblCallClear(4, fargs);
  }

  /**
   * Argument order follows the vtable signature: record1 is the existing record and record2 the
   * one it is copied into.
   */
  public void recordCopy(long record1, long record2)
    throws ComJniException
  {
    Variant[] fargs = { Variant.createByRefWrapper(record1), Variant.createByRefWrapper(record2) };
    vTblCallClear(5, fargs);
  }

  /**
   * The value is copied out with getGuid before the release loop runs, and the same order holds in
   * getName, getSize and getField.
   */
  public Guid getGuid()
    throws ComJniException
  {
    Variant[] fargs = { new Variant((Guid)null, true) };
    vTblCall(6, fargs);
    Guid result = fargs[0].getGuid();
    for (int i = 0; i < fargs.length; i++)
      fargs[i].release();
    return result;
  }

  public String getName() throws ComJniException {
    Variant[] fargs = { new Variant((String)null, true) };
    vTblCall(7, fargs);
    String result = fargs[0].getString();
    for (int i = 0; i < fargs.length; i++)
      fargs[i].release();
    return result;
  }

  public int getSize() throws ComJniException {
    Variant[] fargs = { new Variant(0, VarType.VT_UI4, true) };
    vTblCall(8, fargs);
    int result = fargs[0].getInt();
    for (int i = 0; i < fargs.length; i++)
      fargs[i].release();
    return result;
  }

  public ITypeInfo getTypeInfo() throws ComJniException {
    // The pointer is detached from the variant before release, and the wrapper is built with
    // addRef false.
    Variant[] fargs = { new Variant((IUnknown)null, true) };
    vTblCall(9, fargs);
    ITypeInfo result = ITypeInfoJCW.getITypeInfoFromComPtr(fargs[0].detachUnknownPtr(), false);
    for (int i = 0; i < fargs.length; i++)
      fargs[i].release();
    return result;
  }

  /**
   * fieldName goes in as an input string. The third variant starts null with the read-back flag,
   * and its contents are copied out with getVariant before release.
   */
  public Variant getField(long record, String fieldName)
    throws ComJniException
  {
    Variant[] fargs = { Variant.createByRefWrapper(record), new Variant(fieldName, false), new Variant((Variant)null, true) };
    vTblCall(10, fargs);
    Variant result = fargs[2].getVariant();
    for (int i = 0; i < fargs.length; i++)
      fargs[i].release();
    return result;
  }

  /**
   * pFieldData must hold at least one element, since element 0 is read to build the in/out variant
   * and is then replaced with the returned field value. pvDataPointer is wrapped as a
   * pointer-to-pointer and later passed to getPPVoidReturnValue to receive the data pointer the
   * call returns.
   */
  public void getFieldNoCopy(long record, String fieldName, Variant[] pFieldData, NativeMemory pvDataPointer)
    throws ComJniException
  {
    Variant[] fargs = { Variant.createByRefWrapper(record), new Variant(fieldName, false), new Variant(pFieldData[0], true), Variant.createPPVoidWrapper(pvDataPointer) };
    vTblCall(11, fargs);
    pFieldData[0] = fargs[2].getVariant();
    fargs[3].getPPVoidReturnValue(pvDataPointer);
    for (int i = 0; i < fargs.length; i++)
      fargs[i].release();
  }

  /**
   * wFlags is wrapped as an enum value. argFieldData[0] supplies the field data and, as in
   * putFieldNoCopy with slot 13, is overwritten with the variant's contents after the call.
   */
  public void putField(int wFlags, long record, String fieldName, Variant[] argFieldData)
    throws ComJniException
  {
    Variant[] fargs = { Variant.wrapEnumValue(wFlags), Variant.createByRefWrapper(record), new Variant(fieldName, false), new Variant(argFieldData[0], true) };
    vTblCall(12, fargs);
    argFieldData[0] = fargs[3].getVariant();
    for (int i = 0; i < fargs.length; i++)
      fargs[i].release();
  }

  public void putFieldNoCopy(int wFlags, long record, String fieldName, Variant[] argFieldData)
    throws ComJniException
  {
    Variant[] fargs = { Variant.wrapEnumValue(wFlags), Variant.createByRefWrapper(record), new Variant(fieldName, false), new Variant(argFieldData[0], true) };
    vTblCall(13, fargs);
    argFieldData[0] = fargs[3].getVariant();
    for (int i = 0; i < fargs.length; i++)
      fargs[i].release();
  }

  /**
   * Both arrays are indexed or measured without a null check, so pcNames must be non-null and
   * rgBstrNames must have at least one element. A one-element pcNames travels as a single VT_UI4
   * by-reference value, and any other length is wrapped as a C-style array. Only element 0 of
   * rgBstrNames is sent and written back.
   */
  public void getFieldNames(int[] pcNames, String[] rgBstrNames)
    throws ComJniException
  {
    Variant[] fargs = { 
      pcNames.length == 1 ? new Variant(pcNames[0], VarType.VT_UI4, true) : Variant.wrapCStyleArray(pcNames, VarType.VT_UI4), new Variant(rgBstrNames[0], true) };
    vTblCall(14, fargs);
    if (pcNames.length == 1)
      pcNames[0] = fargs[0].getInt();
    else
      fargs[0].getCStyleArrayValues(pcNames);
    rgBstrNames[0] = fargs[1].getString();
    for (int i = 0; i < fargs.length; i++)
      fargs[i].release();
  }

  public void isMatchingType(IRecordInfo pRecordInfo)
    throws ComJniException
  {
    Variant[] fargs = { new Variant(pRecordInfo, false) };
    vTblCallClear(15, fargs);
  }

  /**
   * Slot 16 is not called through the vtable here. The raw interface pointer from getPtr goes to
   * the native method, which returns the new record's address.
   */
  public long recordCreate()
    throws ComJniException
  {
    return jniRecordCreate(super.getPtr());
  }

  /**
   * The second variant starts as a pointer-to-pointer holding 0. Slot 17 writes the address of the
   * new copy into it, and that address is returned.
   */
  public long recordCreateCopy(long record)
    throws ComJniException
  {
    Variant[] fargs = { Variant.createByRefWrapper(record), Variant.createPPVoidWrapper(0L) };
    vTblCall(17, fargs);
    long result = fargs[1].getPPVoidReturnValue();
    for (int i = 0; i < fargs.length; i++)
      fargs[i].release();
    return result;
  }

  public void recordDestroy(long record)
    throws ComJniException
  {
    Variant[] fargs = { Variant.createByRefWrapper(record) };
    vTblCallClear(18, fargs);
  }

  /**
   * Takes the interface pointer and returns a record address as a long.
   */
  static native long jniRecordCreate(long ptr)
    throws ComJniException;
}
