/*
 * Wraps an 8-byte native buffer that holds two ints: a command id at offset 0 and its flags at
 * offset 4. Both are read and written through NativeMemory. Every accessor throws
 * NullPointerException when getBuffer returns 0.
 */
package com.obtenex.axjni;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.NativeMemory;
import com.obtenex.comjni.UDT;

public class _tagOLECMD extends UDT {

	public _tagOLECMD() {
		super(BufferSize);
	}

	void setCmdID(int val) throws ComJniException {
		long buf = getBuffer();
		if (buf == 0)
			throw new NullPointerException();
		NativeMemory.jniSetInt(buf, val);
	}
	
	int getCmdID() throws ComJniException {
		long buf = getBuffer();
		if (buf == 0)
			throw new NullPointerException();
		return NativeMemory.jniGetInt(buf);
	}
	
	void setCmdf(int val) throws ComJniException {
		long buf = getBuffer();
		if (buf == 0)
			throw new NullPointerException();
		NativeMemory.jniSetInt(buf + 4L, val);
	}
	
	int getCmdf() throws ComJniException {
		long buf = getBuffer();
		if (buf == 0)
			throw new NullPointerException();
		return NativeMemory.jniGetInt(buf + 4L);
	}
	
	public static final int BufferSize = 8;
}
