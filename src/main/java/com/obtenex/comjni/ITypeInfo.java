package com.obtenex.comjni;

import com.obtenex.util.Guid;

/**
 * Reads a type description: attributes, functions, variables, implemented types and names by index
 * or member id. getTypeAttr, getFuncDesc and getVarDesc wrap native structures that are freed with
 * the matching release call.
 */
public interface ITypeInfo extends IUnknown
{
  public final static Guid IID = new Guid(
      0x00020401, (short)0x0000, (short)0x0000,
      new char[]{});

  public ContainingTypeLib getContainingTypeLib() throws
      ComJniException;

  public Documentation getDocumentation() throws
      ComJniException;

  public Documentation getDocumentation(final int index) throws
      ComJniException;

  public TypeAttr getTypeAttr() throws
      ComJniException;

  public FuncDesc getFuncDesc(final int index) throws
      ComJniException;

  public VarDesc getVarDesc(final int index) throws
      ComJniException;

  public int getRefTypeOfImplType(final int index) throws
      ComJniException;

  public ITypeInfo getRefTypeInfo(final int index) throws
      ComJniException;

  public String[] getNames(final int memid, final int maxNames) throws
      ComJniException;

  public int getImplTypeFlags(final int i) throws
      ComJniException;

  /**
   * The release calls take a raw native pointer as a long and declare no exception; call each one
   * once per structure fetched, as with ITypeLib.releaseTLibAttr.
   */
  public void releaseTypeAttr(final long ptr);

  public void releaseFuncDesc(final long ptr);

  public void releaseVarDesc(final long ptr);
}
