package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface ICreateTypeLib extends IUnknown
{
	public static final Guid IID = new Guid(0x00020406, (short) 0x0000, (short) 0x0000, new char[]{});

	public ICreateTypeInfo createTypeInfo(String name, int kind) throws ComJniException;

	public void setName(String comString) throws ComJniException;

	public void setVersion(short shortInput1, short shortInput2) throws ComJniException;

	public void setGuid(Guid[] guid) throws ComJniException;

	public void setDocString(String comString) throws ComJniException;

	public void setHelpFileName(String comString) throws ComJniException;

	public void setHelpContext(int dWord) throws ComJniException;

	public void setLcid(int lcidValue) throws ComJniException;

	public void setLibFlags(int flags) throws ComJniException;

	public void saveAllChanges() throws ComJniException;
}
