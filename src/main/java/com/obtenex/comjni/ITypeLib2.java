/*
 * Adds custom data lookup, name statistics and extended documentation; every result returns
 * through arrays, such as the help string, its context and the help DLL name in
 * remoteGetDocumentation2.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface ITypeLib2 extends ITypeLib
{
  public final static Guid IID = new Guid(
      0x00020411, (short)0x0000, (short)0x0000,
      new char[]{});

  public void getCustData(final Guid[] pGuid, final Variant[] pVarVal) throws
      ComJniException;

  public void remoteGetLibStatistics(
      final int[] pcUniqueNames, final int[] pcchUniqueNames) throws
      ComJniException;

  public void remoteGetDocumentation2(
      final int index, final int lcid, final int dwHelpStringKind,
      final String[] pBstrHelpString, final int[] pdwHelpStringContext,
      final String[] pBstrHelpStringDll) throws
      ComJniException;
}
