package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface ITypeInfo extends IUnknown
{
	public static final Guid IID = new Guid(0x00020401, (short) 0x0000, (short) 0x0000, new char[]{});

	public ContainingTypeLib getContainingTypeLib() throws ComJniException;

	public Documentation getDocumentation() throws ComJniException;

	public Documentation getDocumentation(int index) throws ComJniException;

	public TypeAttr getTypeAttr() throws ComJniException;

	public FuncDesc getFuncDesc(int index) throws ComJniException;

	public VarDesc getVarDesc(int index) throws ComJniException;

	public int getRefTypeOfImplType(int index) throws ComJniException;

	public ITypeInfo getRefTypeInfo(int index) throws ComJniException;

	public String[] getNames(int memid, int maxNames) throws ComJniException;

	public int getImplTypeFlags(int i) throws ComJniException;

	public void releaseTypeAttr(long ptr);

	public void releaseFuncDesc(long ptr);

	public void releaseVarDesc(long ptr);
}
