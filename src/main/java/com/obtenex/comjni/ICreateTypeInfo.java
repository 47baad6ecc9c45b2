/*
 * Declares the COM ICreateTypeInfo calls, which build up a type description step by step.
 * Functions and variables are added at an index, and later calls use that same index to name them,
 * attach documentation or help contexts, or bind a function to a DLL entry. layOut comes last and
 * lays out the finished type.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface ICreateTypeInfo extends IUnknown
{
  public final static Guid IID = new Guid(
    0x00020405, (short)0x00000000, (short)0x00000000,
    new char[]{});

  public  void setGuid(final Guid[] pguid) throws
    ComJniException;
  public  void setTypeFlags( final int uTypeFlags) throws
    ComJniException;
  public  void setDocString(final String pstrDoc) throws
    ComJniException;
  public  void setHelpContext(final int dwHelpContext) throws
    ComJniException;

  public  void setVersion( final short wMajorVerNum, final short wMinorVerNum) throws
    ComJniException;
  /**
   * Returns the handle that addImplType takes as hRefType.
   */
  public  int  addRefTypeInfo(final ITypeInfo ptiRefType) throws
    ComJniException;
  /**
   * Expects a FuncDesc whose parameter array and count are already set. Names are supplied
   * afterwards through setFuncAndParamNames at the same index.
   */
  public  void addFuncDesc(final int index, final FuncDesc pfuncdesc) throws
    ComJniException;
  public  void addImplType(final int index, final int hRefType  ) throws
    ComJniException;
  public  void setImplTypeFlags(final int  index, int implTypeFlags ) throws
    ComJniException;
  public  void setAlignment(final short cbAlignment) throws
    ComJniException;
  public  void setSchema(final String pstrSchema) throws
    ComJniException;
  public  void addVarDesc(final int index, final VarDesc pvardesc) throws
    ComJniException;
  /**
   * rgszNames lists the function name followed by its parameter names, for the function at index.
   */
  public  void setFuncAndParamNames( final int index, final String[] rgszNames ) throws
    ComJniException;
  public  void setVarName(final  int index, final String szName ) throws
    ComJniException;
  public  void setTypeDescAlias(final TypeDesc pdescAlias) throws
    ComJniException;
  public  void defineFuncAsDllEntry( int index,
                                     final  String szDllName,
                                     final String  szProcName) throws
    ComJniException;
  public  void setFuncDocString( final int index, final String szDocString ) throws
    ComJniException;
  public  void setVarDocString( final int index, final String szDocString ) throws
    ComJniException;
  public  void setFuncHelpContext( final int index, final int dwHelpContext ) throws
    ComJniException;
  public  void setVarHelpContext( final int index, final int dwHelpContext ) throws
    ComJniException;
  public  void setMops( final int index, final  String bstrMops ) throws
    ComJniException;
 /**
  * Called after all functions, variables and implemented types have been added, so that the type
  * is laid out from the complete description.
  */
 public  void layOut( ) throws
    ComJniException;

}
