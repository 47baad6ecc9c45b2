/*
 * Declares native calls that copy and delete metafiles and enhanced metafiles by handle, and runs
 * Dll.start() before any of them is reached.
 */
package com.obtenex.wingdi;

import com.obtenex.comjni.Dll;

public class WinGdi {

	static {
		Dll.start();
	}

	public static native long copyEnhMetaFile(long hEmf, String path);
	
	public static native boolean deleteEnhMetaFile(long hEmf);
	
	
	public static native long copyMetaFile(long hMf, String path);

	public static native boolean deleteMetaFile(long hWmf);	

}
