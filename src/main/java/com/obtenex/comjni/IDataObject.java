package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IDataObject extends IUnknown
{
	public static final Guid IID = new Guid(0x0000010E, (short) 0x0000, (short) 0x0000, new char[]{});

	public STGMEDIUM getData(FORMATETC formatetcIn) throws ComJniException;

	public STGMEDIUM getDataHere(FORMATETC formatetcIn) throws ComJniException;

	public void queryGetData(FORMATETC formatetcIn) throws ComJniException;

	public void getCanonicalFormatEtc(FORMATETC formatetcIn, FORMATETC formatetcOut) throws ComJniException;

	public void setData(FORMATETC formatectIn, STGMEDIUM storageMedium, int fRelease) throws ComJniException;

	public void enumFormatEtc(int fDirection, IEnumFORMATETC[] enumObjectArray) throws ComJniException;

	public void dAdvise(FORMATETC formatetIn, int advFlags, IAdviseSink adviseSink, int[] connection) throws ComJniException;

	public void dUnadvise(int connection) throws ComJniException;

	public void enumDAdvise(IEnumSTATDATA[] enumAdvise) throws ComJniException;
}
