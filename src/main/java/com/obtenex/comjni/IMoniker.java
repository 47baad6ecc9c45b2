package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IMoniker extends IPersistStream
{
	public static final Guid IID = new Guid(0x0000000F, (short) 0x0000, (short) 0x0000, new char[]{});

	public void bindToObject(IBindCtx bc, IMoniker pmkToLeft, Guid [] riid, IUnknown [] ppvResult) throws ComJniException;

	public void bindToStorage(IBindCtx bc, IMoniker pmkToLeft, Guid [] riid, IUnknown [] ppvResult) throws ComJniException;

	public void reduce(IBindCtx pbc, int dwReduceHowFar, IMoniker [] ppmkToLeft, IMoniker [] ppmkReduced) throws ComJniException;

	public void composeWith(IMoniker pmkRight, int fOnlyIfNotGeneric, IMoniker [] ppmkComposite) throws ComJniException;

	public void enums(int fForward, IEnumMoniker [] ppenumMoniker) throws ComJniException;

	public void isEqual(IMoniker pmkOtherMoniker) throws ComJniException;

	public void hash(int [] pdwHash) throws ComJniException;

	public void isRunning(IBindCtx pbc, IMoniker pmkToLeft, IMoniker pmkNewlyRunning) throws ComJniException;

	public void getTimeOfLastChange(IBindCtx pbc, IMoniker pmkToLeft, _FILETIME pItemTime) throws ComJniException;

	public void inverse(IMoniker [] ppmk) throws ComJniException;

	public void commonPrefixWith(IMoniker pmkOther, IMoniker [] ppmkPrefix) throws ComJniException;

	public void relativePathTo(IMoniker pmkOther, IMoniker [] ppmkRelPath) throws ComJniException;

	public void getDisplayName(IBindCtx pbc, IMoniker pmkToLeft, NativeStringsW ppszDisplayName) throws ComJniException;

	public void parseDisplayName(IBindCtx pbc, IMoniker pmkToLeft, String pszDisplayName, int [] pchEaten, IMoniker [] ppmkOut) throws ComJniException;

	public void isSystemMoniker(int [] pdwMksys) throws ComJniException;
}
