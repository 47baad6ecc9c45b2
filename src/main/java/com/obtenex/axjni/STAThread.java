/*
 * Owns a native creator and runs Runnables on it through STACaller.jniCall: run waits for the call
 * and post does not. The public constructor builds the creator and starts its native thread.
 * loadFromSystemLibrary wraps a creator from a library without starting one. After terminate
 * releases the creator and nulls mPtr, every other call throws NullPointerException.
 */
package com.obtenex.axjni;

import com.obtenex.axjni.impl.jcw.IAxCreatorJCW;
import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.Dll;

public final class STAThread implements IAxCreator {
	com.obtenex.axjni.impl.IAxCreator mPtr = null;

	public STAThread() throws ComJniException {
		Dll.start();
		mPtr = com.obtenex.axjni.impl.AxCreator.getAxCreatorFromComPtr(WinSurfaceWrap.jniCreateAx(), false);
		mPtr.startNativeThread();
	}

	private STAThread(com.obtenex.axjni.impl.IAxCreator ax) throws ComJniException {
		mPtr = ax;
	}

	public void run(Runnable r) throws ComJniException {
		STACaller.jniCall(r, mPtr.getPtr(), true);
	}

	public void post(Runnable r) throws ComJniException {
		STACaller.jniCall(r, mPtr.getPtr(), false);
	}

	public void terminate() {
		mPtr.release();
		mPtr = null;
	}

	public int getTimeOut() throws ComJniException {
		return mPtr.getTimeOut();
	}

	public void setTimeOut(int timeOut) throws ComJniException {
		mPtr.setTimeOut(timeOut);
	}

	public static STAThread loadFromSystemLibrary(String path) throws ComJniException {
		Dll.start();
		return new STAThread(IAxCreatorJCW.getIAxCreatorFromComPtr(STACaller.newAxCreatorFromLibrary(path), false));
	}
}
