/*
 * Adds deletion of a type by name, library-wide custom data given as parallel Guid and Variant
 * arrays, and help string context and help DLL settings.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface ICreateTypeLib2 extends ICreateTypeLib
{
  public final static Guid IID = new Guid(
      0x0002040F, (short)0x0000, (short)0x0000,
      new char[]{});

  public void deleteTypeInfo(final String szName) throws
      ComJniException;

  public void setCustData(final Guid[] guids, final Variant[] vars) throws
      ComJniException;

  public void setHelpStringContext(final int dwHelpStringContext) throws
      ComJniException;

  public void setHelpStringDll(final String szFileName) throws
      ComJniException;
}
