/*
 * Declares native calls for the current thread id, global memory locking, event objects and
 * closing handles. The static block runs Dll.start() when the class is first used.
 */
package com.obtenex.winkernel;

import com.obtenex.comjni.Dll;

public class WinKernel {

	static {
		Dll.start();
	}

	public static native int getCurrentThreadId();
	
	public static native long globalLock(long hMem);
	
	public static native void globalUnlock(long hMem);
	
	public static native boolean setEvent(long hEvent);
	
	public static native boolean resetEvent(long hEvent);
	
	public static native boolean pulseEvent(long hEvent);
	
	public static native boolean closeHandle(long handle);
	/*
		get handle to Event Object
	*/
	public static native long OpenEvent (
		int desiredAccess,
		boolean inheritHandle,
		String eventName);

	/*	
		create handle to Event Object, don't use security attribute
	*/
	public static long createEvent (
		boolean initialState,
		boolean manualReset,
		String eventName){
		// The public overload always passes 0 for attributes. Only code in this package can give
		// the native overload any other value.
		return createEvent(0,initialState,manualReset,eventName);
	}
	
	static native long createEvent (
		long attributes,
		boolean initialState,
		boolean manualReset,
		String eventName);

}
