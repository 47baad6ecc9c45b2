package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IRunningObjectTable extends IUnknown
{
	public static final Guid IID = new Guid(0x00000010, (short) 0x0000, (short) 0x0000, new char[]{});

	public void register(int grfFlags, IUnknown punkObject, IMoniker pmkObjectName, int[] argpdwRegister) throws ComJniException;

	public void revoke(int dwRegister) throws ComJniException;

	public void isRunning(IMoniker pmkObjectName) throws ComJniException;

	public void getObject(IMoniker pmkObjectName, IUnknown[] ppunkObject) throws ComJniException;

	public void noteChangeTime(int dwRegister, _FILETIME time) throws ComJniException;

	public void getTimeOfLastChange(IMoniker pmkObjectName, _FILETIME time) throws ComJniException;

	public void enumRunning(IEnumMoniker[] ppenumMoniker) throws ComJniException;
}
