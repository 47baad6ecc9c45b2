/*
 * Extends IClassFactory with the COM licensing calls, which read license info, request a key, and
 * create an instance using a key.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IClassFactory2 extends IClassFactory
{
  public final static Guid IID =  new Guid(
      -1315523953, (short) -17740, (short) 4122, new char[] {});

  public  LicInfo GetLicInfo () throws
      ComJniException;

  public  String RequestLicKey() throws
      ComJniException;

  public  long  CreateInstanceLic(
      final Guid riid, final String bstrKey) throws
      ComJniException;
}
