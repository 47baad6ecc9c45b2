/*
 * Static helpers that hand a Runnable to native code along with an AxCreator's raw pointer, which
 * synch waits for and post does not.
 */
package com.obtenex.axjni;

public class STACaller {
	public static void call(Runnable r, IAxCreator staholder, boolean bSynch) {
		if (r == null) {
			throw new IllegalArgumentException("r");
		}
		if (staholder == null) {
			throw new IllegalArgumentException("staholder");
		}

		long ptr = 0;
		// Only AxCreator exposes a pointer, so any other IAxCreator, STAThread included, leaves
		// ptr at 0 and is rejected below.
		if (staholder instanceof AxCreator) {
			AxCreator ax = (AxCreator) staholder;
			ptr = ax.mPtr.getPtr();
		}

		if (ptr == 0) {
			throw new IllegalArgumentException("Can't access raw interface pointer on staholder parameter");
		}

		jniCall(r, ptr, bSynch);
	}

	public static void synch(Runnable r, IAxCreator staholder) {
		call(r, staholder, true);
	}

	public static void post(Runnable r, IAxCreator staholder) {
		call(r, staholder, false);
	}

	static native void jniCall(Runnable r, long ptr, boolean bSynch);

	static native long newAxCreatorFromLibrary(String name);
}
