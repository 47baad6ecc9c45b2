package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface ITypeLib2 extends ITypeLib
{
	public static final Guid IID = new Guid(0x00020411, (short) 0x0000, (short) 0x0000, new char[]{});

	public void getCustData(Guid[] pGuid, Variant[] pVarVal) throws ComJniException;

	public void remoteGetLibStatistics(int[] pcUniqueNames, int[] pcchUniqueNames) throws ComJniException;

	public void remoteGetDocumentation2(int index, int luid, int dwHelpStringKind, String[] pBstrHelpString, int[] pdwHelpStringContext, String[] pBstrHelpStringDll) throws ComJniException;
}
