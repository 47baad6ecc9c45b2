/*
 * Command target interface: queryStatus asks which commands of a group are available, and exec
 * runs one command by group GUID and command id.
 */
package com.obtenex.axjni.impl;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.util.Guid;

public interface IOleCommandTarget extends IUnknown {
	public static final Guid IID = new Guid(0xB722BCCB,(short)0x4E68,(short)0x101B,new char[]{});

	public void queryStatus(final Guid[] guid, final int cCmds, final _tagOLECMD prgCmds, final _tagOLECMDTEXT pCmdText)
		throws ComJniException
	;

	/**
	 * vaIn and vaOut are arrays so that exec can hand a result Variant back through vaOut.
	 */
	public void exec(final Guid[] cmdGuid, final int nCmdID, final int dwCmdOption, final Variant[] vaIn, final Variant[] vaOut)
		throws ComJniException
	;
}
