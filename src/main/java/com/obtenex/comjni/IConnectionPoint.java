/*
 * One outgoing event interface of an object: advise attaches a sink, unadvise detaches it, and the
 * other calls report the interface, the owning container and the current connections.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IConnectionPoint extends IUnknown
{
  public final static Guid IID = new Guid(
      0xB196B286, (short)0xBAB4, (short)0x101A,
      new char[]{});

  public void getConnectionInterface(final Guid[] connectionInterface) throws
      ComJniException;

  public void getConnectionPointContainer(
      final IConnectionPointContainer[] connectionPointContainer) throws
      ComJniException;

  /**
   * The connection cookie comes back in cookie[0]; keep it, because unadvise needs exactly that
   * value.
   */
  public void advise(final IUnknown sink, final int[] cookie) throws
      ComJniException;

  public void unadvise(final int cookie) throws
      ComJniException;

  public void enumConnections(final IEnumConnections[] enumerator) throws
      ComJniException;
}
