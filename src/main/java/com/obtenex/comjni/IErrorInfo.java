/*
 * Describes an error: getDescription gives its text, getSource the component, getGUID the
 * interface, and getHelpFile with getHelpContext point into help.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IErrorInfo extends IUnknown
{
  public final static Guid IID = new Guid(
      0x1CF2B120, (short)0x547D, (short)0x101B,
      new char[]{});

  public com.obtenex.util.Guid getGUID() throws
      ComJniException;

  public String getSource() throws
      ComJniException;

  public String getDescription() throws
      ComJniException;

  public String getHelpFile() throws
      ComJniException;

  public int getHelpContext() throws
      ComJniException;
}
