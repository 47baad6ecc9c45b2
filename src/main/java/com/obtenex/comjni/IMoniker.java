/*
 * Names an object or storage and binds to it. bindToObject and bindToStorage resolve it within a
 * bind context; reduce, composeWith, inverse, commonPrefixWith and relativePathTo build other
 * monikers; getDisplayName and parseDisplayName convert to and from text; the rest compare, hash
 * and check running state and times. Results come back through one-element arrays.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

/**
 * Extends IPersistStream, so a moniker can be saved to and loaded from an IStream.
 */
public interface IMoniker extends IPersistStream
{
  public final static Guid IID = new Guid(
      0x0000000F, (short)0x0000, (short)0x0000,
      new char[]{});

  /**
   * pmkToLeft is the moniker to the left of this one in a composite, or null when there is none;
   * the bound object lands in ppvResult[0].
   */
  public void bindToObject(
      final IBindCtx bc, final IMoniker pmkToLeft, final Guid [] riid,
      final IUnknown [] ppvResult) throws
      ComJniException;

  public void bindToStorage(
      final IBindCtx bc, final IMoniker pmkToLeft, final Guid [] riid,
      final IUnknown [] ppvResult) throws
      ComJniException;

  public void reduce(
      final IBindCtx pbc, final int dwReduceHowFar, final IMoniker [] ppmkToLeft,
      final IMoniker [] ppmkReduced) throws
      ComJniException;

  public void composeWith(
      final IMoniker pmkRight, final int fOnlyIfNotGeneric,
      final IMoniker [] ppmkComposite) throws
      ComJniException;

  public void enums(final int fForward, final IEnumMoniker [] ppenumMoniker) throws
      ComJniException;

  public void isEqual(final IMoniker pmkOtherMoniker) throws
      ComJniException;

  public void hash(final int [] pdwHash) throws
      ComJniException;

  public void isRunning(
      final IBindCtx pbc, final IMoniker pmkToLeft, final IMoniker pmkNewlyRunning) throws
      ComJniException;

  public void getTimeOfLastChange(
      final IBindCtx pbc, final IMoniker pmkToLeft, final _FILETIME pItemTime) throws
      ComJniException;

  public void inverse(final IMoniker [] ppmk) throws
      ComJniException;

  public void commonPrefixWith(
      final IMoniker pmkOther, final IMoniker [] ppmkPrefix) throws
      ComJniException;

  public void relativePathTo(
      final IMoniker pmkOther, final IMoniker [] ppmkRelPath) throws
      ComJniException;

  public void getDisplayName(
      final IBindCtx pbc, final IMoniker pmkToLeft,
      final NativeStringsW ppszDisplayName) throws
      ComJniException;

  /**
   * pchEaten[0] reports how many characters of pszDisplayName were consumed, so a caller can see
   * where parsing stopped.
   */
  public void parseDisplayName(
      final IBindCtx pbc, final IMoniker pmkToLeft, final String pszDisplayName,
      final int [] pchEaten, final IMoniker [] ppmkOut) throws
      ComJniException;

  public void isSystemMoniker(final int [] pdwMksys) throws
      ComJniException;
}
