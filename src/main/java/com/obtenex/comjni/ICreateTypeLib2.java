package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface ICreateTypeLib2 extends ICreateTypeLib
{
	public static final Guid IID = new Guid(0x0002040F, (short) 0x0000, (short) 0x0000, new char[]{});

	public void deleteTypeInfo(String comString) throws ComJniException;

	public void setCustData(Guid[] guids, Variant[] vars) throws ComJniException;

	public void setHelpStringContext(int dWord) throws ComJniException;

	public void setHelpStringDll(String comString) throws ComJniException;
}
