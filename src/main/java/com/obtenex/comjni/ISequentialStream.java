package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface ISequentialStream extends IUnknown
{
	public static final Guid IID = new Guid(0x0C733A30, (short) 0x2A1C, (short) 0x11CE, new char[]{});

	public void read(byte[] pv, int cb, int[] pcbRead) throws ComJniException;

	public void write(byte[] pv, int cb, int[] pcbWritten) throws ComJniException;
}
