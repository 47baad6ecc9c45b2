package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IDispatch extends IUnknown
{
	public static final Guid IID = new Guid(0x00020400, (short) 0x0000, (short) 0x0000, new char[]{});

	public int[] getIDsOfNames(String[] asNames) throws ComJniException;

	public int[] getIDsOfNames(String[] asNames, int idLocale) throws ComJniException;

	public boolean hasTypeInfo() throws ComJniException;

	public ITypeInfo getTypeInfo(int lcid) throws ComJniException;

	public ITypeInfo getTypeInfo() throws ComJniException;

	public Variant invoke(int dispIdMember, int idLocale, int wFlags, Variant[] pDispParams, int[] disIdNamedArgs) throws ComJniException;

	public Variant invoke(int dispIdMember, int wFlags, Variant[] pDispParams) throws ComJniException;

	public Variant invokeGet(int dispIdMember, Variant[] pDispParams) throws ComJniException;

	public Variant invokeGet(int dispIdMember) throws ComJniException;

	public void invokePut(int dispIdMember, Variant value) throws ComJniException;

	public Variant invokeGet(String property) throws ComJniException;

	public Variant invokeGet(String property, Variant[] params) throws ComJniException;

	public void invokePut(String property, Variant param) throws ComJniException;

	public void invokePut(String property, Variant[] params, Variant param) throws ComJniException;

	public Variant invokeMethod(String method, Variant[] params) throws ComJniException;
}
