/*
 * Loads native support through Dll.start() when the class is first used. getObject and openObject
 * each pass their arguments to a private native method that returns a raw pointer. They then turn
 * that pointer into a Java IUnknown with IUnknownJCW.getIUnknownFromPtr.
 */
package com.obtenex.winads;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.Dll;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.jcw.IUnknownJCW;
import com.obtenex.util.Guid;

public class ADsApi {
  static {
    Dll.start();
  }

  public static IUnknown getObject(String path, Guid iid) throws ComJniException {
    return (IUnknownJCW.getIUnknownFromPtr(jniGetObject(path, iid), false));
  }

  public static IUnknown openObject(
    String providerName,
    String userName,
    String password,
    int flags,
    Guid iid)
    throws ComJniException {
    return (
      IUnknownJCW
        .getIUnknownFromPtr(
          jniOpenObject(providerName, userName, password, flags, iid),
          false));
  }

  private static native long jniGetObject(String path, Guid iid)
    throws ComJniException;

  private static native long jniOpenObject(
    String providerName,
    String userName,
    String password,
    int flags,
    Guid iid)
    throws ComJniException;
}
