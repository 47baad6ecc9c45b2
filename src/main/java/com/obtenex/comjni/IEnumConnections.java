/*
 * Enumerates connection data over a connection set. remoteNext fills rgcd with up to cConnections
 * entries and puts the fetched count in pcFetched[0].
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IEnumConnections extends IUnknown
{
  public final static Guid IID = new Guid(
      -1315523961, (short) -17740, (short) 4122, new char[] {});

  public  void remoteNext(
      final int cConnections, final CONNECTDATA rgcd, final int[] pcFetched) throws
      ComJniException;

  public  void skip( final int cConnections) throws
      ComJniException;

  public  void reset( ) throws
      ComJniException;

  public  void clone_(final IEnumConnections[] ppEnum) throws
      ComJniException;

}
