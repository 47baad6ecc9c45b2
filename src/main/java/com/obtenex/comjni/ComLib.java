/*
 * Static entry points into the native COM runtime. Each public method forwards to a native method
 * and, where that native returns an interface pointer as a long, wraps the pointer in the matching
 * JCW wrapper class. The static initializer loads the native library, so the first use of any
 * member binds the natives. Overloads that return long hand back raw pointers and leave the
 * wrapping to the caller. getObject goes through getObjectInterface and LoadClassObject to create
 * an object from a named DLL's class factory.
 */
package com.obtenex.comjni;

import com.obtenex.comjni.jcw.IClassFactory2JCW;
import com.obtenex.comjni.jcw.IClassFactoryJCW;
import com.obtenex.comjni.jcw.ICreateTypeLib2JCW;
import com.obtenex.comjni.jcw.ICreateTypeLibJCW;
import com.obtenex.comjni.jcw.IErrorInfoJCW;
import com.obtenex.comjni.jcw.IPictureJCW;
import com.obtenex.comjni.jcw.IRecordInfoJCW;
import com.obtenex.comjni.jcw.IStreamJCW;
import com.obtenex.comjni.jcw.ITypeLibJCW;
import com.obtenex.comjni.jcw.IUnknownJCW;
import com.obtenex.comjni.jcw.PictureJCW;
import com.obtenex.util.Guid;

public class ComLib
{
	/**
	 * Adapts the native GUID generator to Guid.GuidGen, replacing a checked ComJniException with
	 * an unchecked RuntimeException that carries a fixed message.
	 */
	public static class GuidGen implements Guid.GuidGen
	{
		public byte[] createBytes()
		{
			try
			{
				return ComLib.jniCCGuid();
			}
			catch (ComJniException e)
			{
				throw new RuntimeException("Error creating new Guid reported from native call");
			}
		}
	}

	/**
	 * Runs before any native method of this class can be called, so every wrapper below finds the
	 * library already loaded by Dll.start.
	 */
	static
	{
		Dll.start();
	}
	
	/**
	 * Passes a null interface id and the context value 21, the same default the two-argument long
	 * overload uses, then wraps the pointer as IUnknown.
	 */
	public static IUnknown coCreateInstance(final Guid clsId) throws ComJniException
	{
		return IUnknownJCW.getIUnknownFromPtr(ComLib.jniCC(clsId, 0L, null, 21), false);
	}
	public static void coInitializeEx(final int flags) throws ComJniException
	{
		ComLib.jniCoInitializeEx(flags);
	}
	public static void coUninitialize() throws ComJniException
	{
		ComLib.jniCoUninitialize();
	}
	/**
	 * No wrapper is created here, so the returned pointer is left for the caller to wrap.
	 */
	public static long coCreateInstance(final Guid clsId, final Guid iid, final int clsctx) throws ComJniException
	{
		return jniCC(clsId, 0L, iid, clsctx);
	}

	public static long coCreateInstance(final Guid clsId, final Guid iid) throws ComJniException
	{
		return jniCC(clsId, 0L, iid, 21);
	}

	public static IUnknown getActiveObject(final Guid clsid) throws ComJniException
	{
		return IUnknownJCW.getIUnknownFromPtr(jniGetActiveObject(clsid), false);
	}

	/**
	 * Reads the public static ClassID field of clazz by reflection and creates that class through
	 * its DLL's class factory, asking for IUnknown. A null clazz yields null. A missing,
	 * inaccessible, non-static or non-Guid field surfaces as an eMiscError ComJniException
	 * carrying the reflection error's text, and a field holding null gets its own eMiscError
	 * message.
	 */
	public static <T extends IUnknownJCW> IUnknown getObject(final String dll, final Class<T> clazz) throws ComJniException
	{
		IUnknown result = null;
		
		if(clazz == null) return null;
		Guid guid;
		try
		{
			guid = (Guid)clazz.getField("ClassID").get(null);
		}
		catch (Throwable t)
		{
			throw new ComJniException(t.toString(), "get ClassID", 0, ComJniException.eMiscError);
		}
		if(guid == null) throw new ComJniException("Can't convert ClassID field value to com.obtenex.comjni.Guid", "get ClassID", 0, ComJniException.eMiscError);
		
		result = getObjectInterface(dll, guid, IUnknown.IID);

		return result;
	}
		
	/**
	 * Loads the class factory for clsId from the named DLL, asks it for riid and wraps the result.
	 * The finally block releases the factory whether or not CreateInstance succeeds; if
	 * LoadClassObject itself throws, clsFac is still null and nothing is released.
	 */
	public static IUnknown getObjectInterface(final String dll, final Guid clsId, final Guid riid) throws ComJniException
	{
		IClassFactory clsFac = null;
		
		try
		{
			clsFac = LoadClassObject(dll, clsId);
			return IUnknownJCW.getIUnknownFromComPtr(clsFac.CreateInstance(riid), false);
		}
		finally
		{
			if(clsFac != null) clsFac.release();
		}
		
	}

	public static long coCreateInstanceEx(final Guid clsId, final Guid iid, final int clsctx, final String machineName) throws ComJniException
	{
		return jniCCEx2(clsId, 0L, iid, clsctx, machineName);
	}
	
	/**
	 * A null COSERVERINFO reaches the native side as address 0L; otherwise its native buffer
	 * address is passed.
	 */
	public static long coCreateInstanceEx(final Guid clsId, final Guid iid, final int clsctx, final COSERVERINFO coServerInfo) throws ComJniException
	{
		return jniCCEx3(clsId, 0L, iid, clsctx, ((coServerInfo == null)? 0L : coServerInfo.getBuffer()));
	}

	public static ITypeLib loadTypeLib(final String typeLib) throws ComJniException
	{
		return ITypeLibJCW.getITypeLibFromPtr(jniLoadTypeLib(typeLib), false);		
	}
	
	public static ITypeLib loadTypeLibEx(final String typeLib, final int regKind) throws ComJniException
	{
		return ITypeLibJCW.getITypeLibFromPtr(jniLoadTypeLibEx(typeLib, regKind), false);
	}

	public static ICreateTypeLib createTypeLib(final String typeLibName) throws ComJniException
	{
		return ICreateTypeLibJCW.getICreateTypeLibFromComPtr(jniCreateTypeLib(typeLibName), false);
	}
	
	public static ICreateTypeLib2 createTypeLib2(String typeLibName) throws ComJniException
	{
		return ICreateTypeLib2JCW.getICreateTypeLib2FromComPtr(jniCreateTypeLib2(typeLibName), false);
	}

	
	/**
	 * Uses the system default locale from LCID; the two-argument overload takes an explicit locale
	 * id.
	 */
	public static int lHashValOfName(final String name)
	{
		return lHashValOfName(LCID.getLocalSystemDefault(), name);
	}
	
	/**
	 * Both class-object lookups call the same native method and differ only in the interface id
	 * requested and the wrapper used.
	 */
	public static IClassFactory2 coGetClassObject2(final Guid clsid, final int clsctx) throws ComJniException
	{
		return IClassFactory2JCW.getIClassFactory2FromComPtr(jniGetClassObject(clsid, clsctx, IClassFactory2.IID), false);
	}
	
	public static IClassFactory coGetClassObject(final Guid clsid, final int clsctx) throws ComJniException
	{
		return IClassFactoryJCW.getIClassFactoryFromComPtr(jniGetClassObject(clsid, clsctx, IClassFactory.IID), false);
	}
	
	public static IClassFactory LoadClassObject(final String dll, final Guid clsid) throws ComJniException
	{
		return IClassFactoryJCW.getIClassFactoryFromComPtr(jniLoadClassObject(dll, clsid), false);
	}

	
	/**
	 * Builds a Guid from the natively generated bytes; GuidGen makes the same call but returns the
	 * raw bytes.
	 */
	public static Guid coCreateGuid() throws ComJniException
	{
		return new Guid(jniCCGuid());
	}

	/**
	 * typeLib must be non-null, since its pointer is read before the native call.
	 */
	public static void registerTypeLib(final ITypeLib typeLib, final String fullPath) throws ComJniException
	{
		jniRegisterTypeLib(typeLib.getPtr(), fullPath);
	}
	
	public static IRecordInfo getRecordInfoFromTypeInfo(final ITypeInfo typeInfo) throws ComJniException
	{
		return IRecordInfoJCW.getIRecordInfoFromComPtr(jniGetRecordInfoFromTypeInfo(typeInfo.getPtr()), false);
	}
	
	public static IRecordInfo getRecordInfoFromGuids(final Guid typeLibId, final int major, final int minor, final int localeId, final Guid typeInfoGuid) throws ComJniException
	{
		return IRecordInfoJCW.getIRecordInfoFromComPtr(jniGetRecordInfoFromGuids(typeLibId, major, minor, localeId, typeInfoGuid), false);
	}
	
	/**
	 * Passes false for setZero; the two-argument overload lets the caller ask for zero-filled
	 * memory.
	 */
	public static long coTaskMemAlloc(final int cbSize)
	{
		return jniCoTaskMemAlloc(cbSize, false);
	}	

	public static long coTaskMemAlloc(final int cbSize, final boolean setZero)
	{
		return jniCoTaskMemAlloc(cbSize, setZero);
	}	
	
	public static IPicture createPictureIndirect(final int picType, final long handle, final boolean ownsHandle) throws ComJniException
	{
		return IPictureJCW.getIPictureFromComPtr(jniCreatePictureIndirect(picType, handle, ownsHandle), false);
	}
	
	public static IErrorInfo getErrorInfo() throws ComJniException
	{
		return IErrorInfoJCW.getIErrorInfoFromComPtr(jniGetErrorInfo(0), false);
	}

	/**
	 * Public natives here are called directly by other code, while the private jni natives can be
	 * called only from within this class, through the wrapper methods.
	 */
	public static native String progIdFromClsId(Guid classId) throws ComJniException;
	public static native Guid classIdFromProgId(String progId) throws ComJniException;
	public static native String queryPathOfRegTypeLib(Guid libId, short major, short minor, int localId);
	public static native int getLastHResult();
	public static native void jniCoInitializeSecurity(long pSecDesc, int cAuthSvc, long asAuthSvc, long pReserved1, int dwAuthnLevel, int dwImpLevel, long pAuthList, int dwCapabilities, long pReserved3);
	public static native void jniCoSetProxyBlanket(long unk, int authnSvc, int authzSvc, String serverPrincName, int authnLevel, int impLevel, long authInfo, int capabilities) throws ComJniException;
	public static native long jniCreatePictureIndirect(int picType, long handle, boolean ownsHandle);
	public static native long jniCoTaskMemAlloc(int cbSize, boolean setZero);
	public static native void coTaskMemFree(long ptr);
	private static native long jniCC(Guid clsid, long unkOuter, Guid iid, int clsctx);
	private static native long jniCCCtx(Guid clsid, long unkOuter, Guid iid, short clsctx);
	private static native long jniCCEx2(Guid clsid, long unkOuter, Guid iid, int clsctx, String machineName);
	private static native long jniCCEx3(Guid clsid, long unkOuter, Guid iid, int clsctx, long coServerInfo);
	private static native long jniLoadTypeLib(String typeLib) throws ComJniException;
	private static native long jniCreateTypeLib(String typeLibName) throws ComJniException;
	private static native long jniCreateTypeLib2(String typeLibName) throws ComJniException;
	private static native long jniLoadTypeLibEx(String typeLib, int regKind) throws ComJniException;
	private static native byte[] jniCCGuid() throws ComJniException;
	private static native long jniGetActiveObject(Guid clsid) throws ComJniException;
	private static native long jniLoadPictureFile(String filePath) throws ComJniException;
	private static native long jniGetClassObject(Guid clsId, int clsctx, Guid iid) throws ComJniException;
	private static native long jniLoadClassObject(String dll, Guid clsId) throws ComJniException;
	private static native void jniRegisterTypeLib(long typeLib, String fullPath);
	private static native int jniLHashValOfName(int localeId, String name);
	private static native void jniCoInitializeEx(int flags) throws ComJniException;
	private static native void jniCoUninitialize() throws ComJniException;
	private static native long jniGetRecordInfoFromTypeInfo(long typeInfo) throws ComJniException;
	private static native long jniGetRecordInfoFromGuids(Guid typeLibId, int major, int minor, int localeId, Guid typeInfoGuid) throws ComJniException;
	private static native long jniGetErrorInfo(int reserved) throws ComJniException;
	private static native long jniCreateStreamOnHGlobal() throws ComJniException;
	
	
	public static int lHashValOfName(final int localeId, final String name)
	{
		return jniLHashValOfName(localeId, name);
	}

	public static IStream createStreamOnHGlobal() throws ComJniException
	{
		return IStreamJCW.getIStreamFromComPtr(jniCreateStreamOnHGlobal(), false);
	}

	public static Picture oleLoadPictureFile(final String path) throws ComJniException
	{
		return PictureJCW.getPictureFromComPtr(jniLoadPictureFile(path), false);
	}
	
	/**
	 * Each optional structure argument maps to 0L when null and to its native buffer address
	 * otherwise, so any of the five pointer arguments can be omitted by passing null; the integers
	 * go through unchanged.
	 */
	public static void coInitializeSecurity(SECURITY_DESCRIPTOR secDesc, int cAuthSvc, SOLE_AUTHENTICATION_SERVICE asAuthSvc, NativeMemory pReserved1, int dwAuthnLevel, int dwImpLevel, NativeMemory pAuthList, int dwCapabilities, NativeMemory pReserved3) throws ComJniException
	{
		jniCoInitializeSecurity((secDesc == null) ? 0L : secDesc.getBuffer(), cAuthSvc, (asAuthSvc == null) ? 0L : asAuthSvc.getBuffer(), (pReserved1 == null) ? 0L : pReserved1.getBuffer(), dwAuthnLevel, dwImpLevel, (pAuthList == null) ? 0L : pAuthList.getBuffer(), dwCapabilities, (pReserved3 == null) ? 0L : pReserved3.getBuffer());
	}

	
	/**
	 * unk and authInfo are dereferenced for their addresses with no null check, so both must be
	 * non-null or a NullPointerException is thrown before the native call.
	 */
	public static void coSetProxyBlanket(IUnknown unk, int authnSvc, int authzSvc, String serverPrincName, int authnLevel, int impLevel, SEC_WINNT_AUTH_IDENTITY authInfo, int capabilities) throws ComJniException
	{
		jniCoSetProxyBlanket(unk.getPtr(), authnSvc, authzSvc, serverPrincName, authnLevel, impLevel, authInfo.getBuffer(), capabilities);
	}

}
