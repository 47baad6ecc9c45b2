/*
 * Declares the COM ITypeInfo2 calls, which extend ITypeInfo with fast lookups and custom data.
 * Most of them return their results through arrays: a type kind or flags in an int array, an index
 * found from a member id, and custom values keyed by Guid in a Variant array. The lookups cover
 * the type as a whole, its functions, parameters, variables and implemented types.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface ITypeInfo2 extends ITypeInfo
{
  public final static Guid IID = new Guid(
      0x00020412, (short)0x00000000, (short)0x00000000,
      new char[]{});

  public  void getTypeKind(final int[] kind) throws
      ComJniException;

  public  void getTypeFlags(final int[] flags) throws
      ComJniException;

  /**
   * Finds the function index for memid. invKind is needed because property get and put share one
   * member id.
   */
  public  void getFuncIndexOfMemId(final int memid, final int invKind,
                                   final int[] index) throws
      ComJniException;

  public  void getVarIndexOfMemId(final int memid,final int[] index) throws
      ComJniException;

  public  void getCustData(  final Guid[] guid,
                             final Variant[] customValue) throws
      ComJniException;

  public  void getFuncCustData(final int index, final Guid[] guid,
                               final Variant[] customValue) throws
      ComJniException;

  public  void getParamCustData(final int indexFunc, int indexParam,
                                final Guid[] guid, final Variant[] customValue) throws
      ComJniException;

  public  void getVarCustData(final int index, final Guid[] guid,
                              final Variant[] customValue) throws
      ComJniException;

  public  void getImplTypeCustData(final int index, final Guid[] guid,
                                   final Variant[] customValue) throws
      ComJniException;


  /**
   * Returns the help string, its context and the help string DLL through the three out arrays, for
   * the member memid in locale lcid.
   */
  public  void remoteGetDocumentation2(final int memid, final int lcid, final int refPtr,
                             final String[] refHelpString, final int[] refHelpStringContext,
                                       final String[] helpStringDll) throws
      ComJniException;

}
