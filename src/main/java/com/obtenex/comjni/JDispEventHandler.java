/*
 * Receives COM dispatch events through a native sink. advise connects to a source object's
 * connection point for iid and keeps the native handle in cHandler. Subclasses implement invoke,
 * which gets the raw argument and return addresses. unAdvise disconnects and resets the handle.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public abstract class JDispEventHandler {
  public abstract int invoke(int dispId, final int lcid,
      final long pvarg, int cargs, final int[] namedArgIds,
      final long pvReturn, final int[] puArgErr);

  public void advise(final IUnknown unknown, final Guid iid) throws ComJniException {
    cHandler = jniAdvise(unknown.getPtr(), iid);
  }

  public void unAdvise(final IUnknown unknown) throws ComJniException {
    // The handle is only released when one is held, and it is reset to 0 afterwards, so calling
    // unAdvise twice or before advise does nothing.
    if (cHandler != 0) {
      jniUnAdvise(cHandler, unknown.getPtr());
    }
    cHandler = 0;
  }

  private native long jniAdvise(final long aReceiver, final Guid iid)
      throws ComJniException;

  private static native void jniUnAdvise(final long aHandler,
      final long aReceiver) throws ComJniException;

  protected long cHandler = 0;

}
