/*
 * Wraps a native ITypeInfo2 pointer and adds its own methods to those inherited from ITypeInfoJCW:
 * type kind and flags, index lookups by member ID, custom-data queries and extended documentation.
 * The factories return null for a zero pointer or a null IUnknown, and the constructors default
 * the interface ID to ITypeInfo2.IID. Each method packs its inputs and out-parameter holders into
 * Variants and calls vtblCallL with a slot from 22 to 31. It then copies the out values back into
 * the caller's arrays and releases the Variants.
 */
package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.ITypeInfo2;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.NativeMemory;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

public class ITypeInfo2JCW extends ITypeInfoJCW implements ITypeInfo2 {
  /**
   * addRef is forwarded to the base constructor unchanged, and a zero pointer yields null.
   */
  public static ITypeInfo2 getITypeInfo2FromComPtr(long ppVtbl, boolean addRef) throws ComJniException {
    if (ppVtbl == 0L)
      return null; 
    return new ITypeInfo2JCW(ppVtbl, addRef);
  }
  
  public static ITypeInfo2 getITypeInfo2FromComPtr(long ppVtbl) throws ComJniException {
    if (ppVtbl == 0L)
      return null; 
    return new ITypeInfo2JCW(ppVtbl);
  }
  
  public static ITypeInfo2 getITypeInfo2FromUnknown(IUnknown unk) throws ComJniException {
    if (unk == null)
      return null; 
    return new ITypeInfo2JCW(unk);
  }
  
  /**
   * The middle flag is passed as true but ignored; the pointer is wrapped under ITypeInfo2.IID with
   * the given release flag.
   */
  public static ITypeInfo2 convertComPtrToITypeInfo2(long ppVtbl, boolean release) throws ComJniException {
    if (ppVtbl == 0L)
      return null; 
    return new ITypeInfo2JCW(ppVtbl, true, release);
  }
  
  protected ITypeInfo2JCW(long ppVtbl, boolean addRef) throws ComJniException {
    super(ppVtbl, addRef);
  }
  
  protected ITypeInfo2JCW(long ppVtbl) throws ComJniException {
    super(ppVtbl, ITypeInfo2.IID);
  }
  
  protected ITypeInfo2JCW(long ppVtbl, boolean unused, boolean release) throws ComJniException {
    super(ppVtbl, ITypeInfo2.IID, release);
  }
  
  protected ITypeInfo2JCW(IUnknown unk) throws ComJniException {
    super(unk, ITypeInfo2.IID);
  }
  
  protected ITypeInfo2JCW(long ppVtbl, Guid iidInterface) throws ComJniException {
    super(ppVtbl, iidInterface);
  }
  
  protected ITypeInfo2JCW(IUnknown unk, Guid iidInterface) throws ComJniException {
    super(unk, iidInterface);
  }
  
  protected ITypeInfo2JCW(long ppVtbl, Guid iidInterface, boolean release) throws ComJniException {
    super(ppVtbl, iidInterface, release);
  }
  
  /**
   * A one-element pTypekind is passed as a single by-reference signed 32-bit value and read back
   * with toInt. Any other length, including null, is wrapped as a C-style array and copied back
   * element by element.
   */
  public void getTypeKind(int[] pTypekind) throws ComJniException {
    Variant[] args = new Variant[1];
    if (pTypekind != null && pTypekind.length == 1) {
      args[0] = new Variant(pTypekind[0], VarType.VT_I4, true);
    } else {
      args[0] = Variant.wrapCStyleArray(pTypekind, VarType.VT_I4);
    } 
    // Index 22 is the first slot after the three IUnknown methods and the nineteen methods
    // ITypeInfo2 inherits from ITypeInfo.
    vtblCallL(22, args, ITypeInfo2.IID);
    if (pTypekind != null && pTypekind.length == 1) {
      pTypekind[0] = args[0].toInt();
    } else {
      args[0].getCStyleArrayValues(pTypekind);
    } 
    for (int i = 0; i < args.length; i++)
      args[i].release(); 
  }
  
  /**
   * Uses the same single-value or array handling as getTypeKind, but the slot is unsigned 32-bit
   * and is read back with getInt.
   */
  public void getTypeFlags(int[] pTypeFlags) throws ComJniException {
    Variant[] args = new Variant[1];
    if (pTypeFlags != null && pTypeFlags.length == 1) {
      args[0] = new Variant(pTypeFlags[0], VarType.VT_UI4, true);
    } else {
      args[0] = Variant.wrapCStyleArray(pTypeFlags, VarType.VT_UI4);
    } 
    vtblCallL(23, args, ITypeInfo2.IID);
    if (pTypeFlags != null && pTypeFlags.length == 1) {
      pTypeFlags[0] = args[0].getInt();
    } else {
      args[0].getCStyleArrayValues(pTypeFlags);
    } 
    for (int i = 0; i < args.length; i++)
      args[i].release(); 
  }
  
  /**
   * memid and invKind are plain inputs, and pFuncIndex receives the matching function index in its
   * one-element or array form.
   */
  public void getFuncIndexOfMemId(int memid, int invKind, int[] pFuncIndex) throws ComJniException {
    Variant[] args = new Variant[3];
    args[0] = new Variant(memid, VarType.VT_I4, false);
    args[1] = new Variant(invKind, VarType.VT_I4, false);
    if (pFuncIndex != null && pFuncIndex.length == 1) {
      args[2] = new Variant(pFuncIndex[0], VarType.VT_UINT, true);
    } else {
      args[2] = Variant.wrapCStyleArray(pFuncIndex, VarType.VT_UINT);
    } 
    // The finally block releases all three Variants whether the call and the copy-back succeed or
    // throw.
    try {
      vtblCallL(24, args, ITypeInfo2.IID);
      if (pFuncIndex != null && pFuncIndex.length == 1) {
        pFuncIndex[0] = args[2].getInt();
      } else {
        args[2].getCStyleArrayValues(pFuncIndex);
      } 
    } finally {
      for (int i = 0; i < args.length; i++)
        args[i].release(); 
    }
  }
  
  /**
   * Looks up a variable's index by memid. A one-element pVarIndex gets the result in index 0, and
   * any other length takes the C-style array path.
   */
  public void getVarIndexOfMemId(int memid, int[] pVarIndex) throws ComJniException {
    Variant[] args = new Variant[2];
    args[0] = new Variant(memid, VarType.VT_I4, false);
    if (pVarIndex != null && pVarIndex.length == 1) {
      args[1] = new Variant(pVarIndex[0], VarType.VT_UINT, true);
    } else {
      args[1] = Variant.wrapCStyleArray(pVarIndex, VarType.VT_UINT);
    } 
    vtblCallL(25, args, ITypeInfo2.IID);
    if (pVarIndex != null && pVarIndex.length == 1) {
      pVarIndex[0] = args[1].getInt();
    } else {
      args[1].getCStyleArrayValues(pVarIndex);
    } 
    for (int i = 0; i < args.length; i++)
      args[i].release(); 
  }
  
  /**
   * A null guid array sends a null VT_USERDEFINED Variant, and a null pVarVal sends a null
   * VT_VARIANT one. A non-null array must hold at least one element, since index 0 seeds the
   * by-reference Variant. Results are written back only into arrays that were passed, so
   * getCustData(new Guid[]{g}, null) updates only guid[0].
   */
  public void getCustData(Guid[] guid, Variant[] pVarVal) throws ComJniException {
    Variant[] args = new Variant[2];
    Variant var_guid = (guid == null) ? new Variant((NativeMemory)null, VarType.VT_USERDEFINED) : new Variant(guid[0], true);
    args[0] = var_guid;
    Variant var_pVarVal = (pVarVal == null) ? new Variant((NativeMemory)null, VarType.VT_VARIANT) : new Variant(pVarVal[0], true);
    args[1] = var_pVarVal;
    vtblCallL(26, args, ITypeInfo2.IID);
    // guid[0] is replaced by the Guid left in the by-reference Variant after the call, and
    // pVarVal[0] is replaced by the contained Variant in the same way.
    if (guid != null)
      guid[0] = var_guid.getGuid(); 
    if (pVarVal != null)
      pVarVal[0] = var_pVarVal.getVariant(); 
    for (int i = 0; i < args.length; i++)
      args[i].release(); 
  }
  
  /**
   * Uses the same custom-data pattern as getCustData, scoped to the function at index. The index
   * takes args[0], which moves guid to args[1] and the value to args[2].
   */
  public void getFuncCustData(int index, Guid[] guid, Variant[] pVarVal) throws ComJniException {
    Variant[] args = new Variant[3];
    args[0] = new Variant(index, VarType.VT_UINT, false);
    Variant var_guid = (guid == null) ? new Variant((NativeMemory)null, VarType.VT_USERDEFINED) : new Variant(guid[0], true);
    args[1] = var_guid;
    Variant var_pVarVal = (pVarVal == null) ? new Variant((NativeMemory)null, VarType.VT_VARIANT) : new Variant(pVarVal[0], true);
    args[2] = var_pVarVal;
    vtblCallL(27, args, ITypeInfo2.IID);
    if (guid != null)
      guid[0] = var_guid.getGuid(); 
    if (pVarVal != null)
      pVarVal[0] = var_pVarVal.getVariant(); 
    for (int i = 0; i < args.length; i++)
      args[i].release(); 
  }
  
  /**
   * Both the function index and the parameter index come first, which pushes guid and the value to
   * args[2] and args[3]. The null and write-back rules match getCustData.
   */
  public void getParamCustData(int indexFunc, int indexParam, Guid[] guid, Variant[] pVarVal) throws ComJniException {
    Variant[] args = new Variant[4];
    args[0] = new Variant(indexFunc, VarType.VT_UINT, false);
    args[1] = new Variant(indexParam, VarType.VT_UINT, false);
    Variant var_guid = (guid == null) ? new Variant((NativeMemory)null, VarType.VT_USERDEFINED) : new Variant(guid[0], true);
    args[2] = var_guid;
    Variant var_pVarVal = (pVarVal == null) ? new Variant((NativeMemory)null, VarType.VT_VARIANT) : new Variant(pVarVal[0], true);
    args[3] = var_pVarVal;
    vtblCallL(28, args, ITypeInfo2.IID);
    if (guid != null)
      guid[0] = var_guid.getGuid(); 
    if (pVarVal != null)
      pVarVal[0] = var_pVarVal.getVariant(); 
    for (int i = 0; i < args.length; i++)
      args[i].release(); 
  }
  
  /**
   * Same as getFuncCustData but for the variable at index, using vtable index 29.
   */
  public void getVarCustData(int index, Guid[] guid, Variant[] pVarVal) throws ComJniException {
    Variant[] args = new Variant[3];
    args[0] = new Variant(index, VarType.VT_UINT, false);
    Variant var_guid = (guid == null) ? new Variant((NativeMemory)null, VarType.VT_USERDEFINED) : new Variant(guid[0], true);
    args[1] = var_guid;
    Variant var_pVarVal = (pVarVal == null) ? new Variant((NativeMemory)null, VarType.VT_VARIANT) : new Variant(pVarVal[0], true);
    args[2] = var_pVarVal;
    vtblCallL(29, args, ITypeInfo2.IID);
    if (guid != null)
      guid[0] = var_guid.getGuid(); 
    if (pVarVal != null)
      pVarVal[0] = var_pVarVal.getVariant(); 
    for (int i = 0; i < args.length; i++)
      args[i].release(); 
  }
  
  /**
   * Same as getFuncCustData but for the implemented type at index, using vtable index 30.
   */
  public void getImplTypeCustData(int index, Guid[] guid, Variant[] pVarVal) throws ComJniException {
    Variant[] args = new Variant[3];
    args[0] = new Variant(index, VarType.VT_UINT, false);
    Variant var_guid = (guid == null) ? new Variant((NativeMemory)null, VarType.VT_USERDEFINED) : new Variant(guid[0], true);
    args[1] = var_guid;
    Variant var_pVarVal = (pVarVal == null) ? new Variant((NativeMemory)null, VarType.VT_VARIANT) : new Variant(pVarVal[0], true);
    args[2] = var_pVarVal;
    vtblCallL(30, args, ITypeInfo2.IID);
    if (guid != null)
      guid[0] = var_guid.getGuid(); 
    if (pVarVal != null)
      pVarVal[0] = var_pVarVal.getVariant(); 
    for (int i = 0; i < args.length; i++)
      args[i].release(); 
  }
  
  /**
   * memid, refPtrFlags and lcid are plain inputs. Each of the three outputs separately uses a
   * by-reference BSTR or unsigned 32-bit Variant when its array has one element, and a C-style
   * array otherwise. For instance, with pbstrHelpString of length 1 and the other two null, only
   * pbstrHelpString[0] receives a string, while the null ones take the array path.
   */
  public void remoteGetDocumentation2(int memid, int refPtrFlags, int lcid, String[] pbstrHelpString, int[] pdwHelpStringContext, String[] pbstrHelpStringDll) throws ComJniException {
    Variant[] args = new Variant[6];
    args[0] = new Variant(memid, VarType.VT_I4, false);
    args[1] = new Variant(refPtrFlags, VarType.VT_UI4, false);
    args[2] = new Variant(lcid, VarType.VT_UI4, false);
    if (pbstrHelpString != null && pbstrHelpString.length == 1) {
      args[3] = new Variant(pbstrHelpString[0], VarType.VT_BSTR, true);
    } else {
      args[3] = Variant.wrapCStyleArray(pbstrHelpString, VarType.VT_BSTR);
    } 
    if (pdwHelpStringContext != null && pdwHelpStringContext.length == 1) {
      args[4] = new Variant(pdwHelpStringContext[0], VarType.VT_UI4, true);
    } else {
      args[4] = Variant.wrapCStyleArray(pdwHelpStringContext, VarType.VT_UI4);
    } 
    if (pbstrHelpStringDll != null && pbstrHelpStringDll.length == 1) {
      args[5] = new Variant(pbstrHelpStringDll[0], VarType.VT_BSTR, true);
    } else {
      args[5] = Variant.wrapCStyleArray(pbstrHelpStringDll, VarType.VT_BSTR);
    } 
    // All three outputs are read back into the caller's arrays before any Variant is released.
    vtblCallL(31, args, ITypeInfo2.IID);
    if (pbstrHelpString != null && pbstrHelpString.length == 1) {
      pbstrHelpString[0] = args[3].getString();
    } else {
      args[3].getCStyleArrayValues(pbstrHelpString);
    } 
    if (pdwHelpStringContext != null && pdwHelpStringContext.length == 1) {
      pdwHelpStringContext[0] = args[4].getInt();
    } else {
      args[4].getCStyleArrayValues(pdwHelpStringContext);
    } 
    if (pbstrHelpStringDll != null && pbstrHelpStringDll.length == 1) {
      pbstrHelpStringDll[0] = args[5].getString();
    } else {
      args[5].getCStyleArrayValues(pbstrHelpStringDll);
    } 
    for (int i = 0; i < args.length; i++)
      args[i].release(); 
  }
}
