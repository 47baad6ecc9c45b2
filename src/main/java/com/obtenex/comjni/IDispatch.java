/*
 * Late-bound calls: names map to dispatch ids, and invoke calls a member by id with flags and
 * Variant arguments. The invokeGet, invokePut and invokeMethod overloads are shortcuts by id or by
 * name, so callers need not call getIDsOfNames themselves.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IDispatch extends IUnknown
{
  public final static Guid IID = new Guid(
      0x00020400, (short)0x0000, (short)0x0000,
      new char[]{});

  /**
   * Returns ids in the order of asNames; in COM the first name is the member and any further names
   * are its parameters.
   */
  public int[] getIDsOfNames(final String[] asNames) throws
      ComJniException;

  public int[] getIDsOfNames(final String[] asNames, final int idLocale) throws
      ComJniException;

  public boolean hasTypeInfo() throws
      ComJniException;

  public ITypeInfo getTypeInfo(final int lcid) throws
      ComJniException;

  public ITypeInfo getTypeInfo() throws
      ComJniException;

  /**
   * The full form, where locale, wFlags and the ids of named arguments are all explicit; the
   * shorter overloads leave these out.
   */
  public Variant invoke(
      final int dispIdMember, final int idLocale, final int wFlags,
      final Variant[] pDispParams, final int[] disIdNamedArgs) throws
      ComJniException;

  public Variant invoke(
      final int dispIdMember, final int wFlags, final Variant[] pDispParams) throws
      ComJniException;

  public Variant invokeGet(final int dispIdMember, final Variant[] pDispParams) throws
      ComJniException;

  public Variant invokeGet(final int dispIdMember) throws
      ComJniException;

  public void invokePut(final int dispIdMember, final Variant value) throws
      ComJniException;

  public Variant invokeGet(final String property) throws
      ComJniException;

  public Variant invokeGet(final String property, final Variant[] params) throws
      ComJniException;

  public void invokePut(final String property, final Variant param) throws
      ComJniException;

  public void invokePut(
      final String property, final Variant[] params, final Variant param) throws
      ComJniException;

  public Variant invokeMethod(final String method, final Variant[] params) throws
      ComJniException;
}
