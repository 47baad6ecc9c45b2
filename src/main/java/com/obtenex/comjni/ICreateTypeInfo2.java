package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface ICreateTypeInfo2 extends ICreateTypeInfo
{
	public static final Guid IID = new Guid(0x0002040E, (short) 0x0000, (short) 0x0000, new char[]{});

	public void deleteFuncDesc(int index) throws ComJniException;

	public void deleteFuncDescByMemId(int memId, int invKind) throws ComJniException;

	public void deleteVarDesc(int index) throws ComJniException;

	public void deleteVarDescByMemId(int memId) throws ComJniException;

	public void deleteImplType(int index) throws ComJniException;

	public void setCustData(Guid guid, Variant varVar) throws ComJniException;

	public void setFuncCustData(int index, Guid[] guid, Variant[] varVar) throws ComJniException;

	public void setParamCustData(int indexFunc, int indexParam, Guid[] guid, Variant[] varVar) throws ComJniException;

	public void setVarCustData(int index, Guid[] guid, Variant[] varVar) throws ComJniException;

	public void setImplTypeCustData(int index, Guid[] guid, Variant[] varVar) throws ComJniException;

	public void setHelpStringContext(int contextId) throws ComJniException;

	public void setFuncHelpStringContext(int index, int contextId) throws ComJniException;

	public void setVarHelpStringContext(int index, int contextId) throws ComJniException;

	public void invalidate() throws ComJniException;

	public void setName(String name) throws ComJniException;
}
