/*
 * Builds a type library: createTypeInfo adds a type by name and kind, the setters fill in library
 * attributes, and saveAllChanges writes the result out, so it belongs at the end of the sequence.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface ICreateTypeLib extends IUnknown
{
  public final static Guid IID = new Guid(
      0x00020406, (short)0x0000, (short)0x0000,
      new char[]{});

  public ICreateTypeInfo createTypeInfo(final String name, final int kind) throws
      ComJniException;

  public void setName(final String szName) throws
      ComJniException;

  /**
   * Version is two shorts, major then minor, so version 1.0 is passed as 1 and 0.
   */
  public void setVersion(final short wMajorVerNum, final short wMinorVerNum) throws
      ComJniException;

  public void setGuid(final Guid[] guid) throws
      ComJniException;

  public void setDocString(final String szDoc) throws
      ComJniException;

  public void setHelpFileName(final String szHelpFileName) throws
      ComJniException;

  public void setHelpContext(final int dwHelpContext) throws
      ComJniException;

  public void setLcid(final int lcidValue) throws
      ComJniException;

  public void setLibFlags(final int flags) throws
      ComJniException;

  public void saveAllChanges() throws
      ComJniException;
}
