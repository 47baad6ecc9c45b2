/*
 * Extends ICreateTypeInfo with editing of a type being built: functions, variables and implemented
 * types can be deleted by index or member id, custom data attached to the type and to each of its
 * parts, and help string contexts set, with invalidate and setName alongside.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface ICreateTypeInfo2 extends ICreateTypeInfo
{
  public final static Guid IID = new Guid(
      0x0002040E, (short)0x0000, (short)0x0000,
      new char[]{});

  public void deleteFuncDesc(final int index) throws
      ComJniException;

  /**
   * Deleting by member id also needs the invoke kind, because a property getter and setter share
   * one member id.
   */
  public void deleteFuncDescByMemId(final int memId, final int invKind) throws
      ComJniException;

  public void deleteVarDesc(final int index) throws
      ComJniException;

  public void deleteVarDescByMemId(final int memId) throws
      ComJniException;

  public void deleteImplType(final int index) throws
      ComJniException;

  /**
   * The type-level setCustData takes a single Guid and Variant, while the per-function,
   * per-parameter, per-variable and per-implemented-type variants take arrays.
   */
  public void setCustData(final Guid guid, final Variant varVar) throws
      ComJniException;

  public void setFuncCustData(
      final int index, final Guid[] guid, final Variant[] varVar) throws
      ComJniException;

  public void setParamCustData(
      final int indexFunc, final int indexParam, final Guid[] guid,
      final Variant[] varVar) throws
      ComJniException;

  public void setVarCustData(
      final int index, final Guid[] guid, final Variant[] varVar) throws
      ComJniException;

  public void setImplTypeCustData(
      final int index, final Guid[] guid, final Variant[] varVar) throws
      ComJniException;

  public void setHelpStringContext(final int contextId) throws
      ComJniException;

  public void setFuncHelpStringContext(final int index, final int contextId) throws
      ComJniException;

  public void setVarHelpStringContext(final int index, final int contextId) throws
      ComJniException;

  public void invalidate() throws
      ComJniException;

  public void setName(final String name) throws
      ComJniException;
}
