/*
 * Declares the Java view of the COM IBindCtx methods, which register bound objects and keyed
 * parameters for a bind operation and read or set its options. Where the COM method hands back an
 * interface or count through an out pointer, the method takes an array argument instead.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IBindCtx extends IUnknown
{
  public static final Guid IID = new Guid(
      0x0000000e, (short) 0, (short) 0, new char[]{});

  void registerObjectBound(final IUnknown unknown) throws
      ComJniException;


  void revokeObjectBound(final IUnknown unknown) throws
      ComJniException;


  void releaseBoundObjects() throws
      ComJniException;


  void setBindOptions(final BIND_OPTS pbindopts) throws
      ComJniException;


  void getBindOptions(final BIND_OPTS pbindopts) throws
      ComJniException;


  void getRunningObjectTable(final IRunningObjectTable[] pprot) throws
      ComJniException;


  void registerObjectParam(final String pszKey, final IUnknown unknown) throws
      ComJniException;


  void getObjectParam(final String bstrKey, final IUnknown[] object) throws
      ComJniException;


  void enumObjectParam(final IEnumString[] enumString) throws
      ComJniException;


  void revokeObjectParam(final String key) throws
      ComJniException;
}
