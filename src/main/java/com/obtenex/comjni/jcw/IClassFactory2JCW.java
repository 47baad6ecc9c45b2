package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IClassFactory2;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.LicInfo;
import com.obtenex.util.Guid;

/**
 * Calls the licensing methods through its own native functions on mComPtr rather than through
 * vtable slot calls.
 */
public class IClassFactory2JCW extends IClassFactoryJCW implements IClassFactory2 {
    /**
     * Unlike the other factories, this one declares no checked exception. A zero pointer still
     * yields null.
     */
    public static IClassFactory2 getIClassFactory2FromComPtr(long comPtr, boolean needAddRef) {
        if ( comPtr == 0L ) return null;
        return new IClassFactory2JCW(comPtr, needAddRef);
    }

    public static IClassFactory2 getIClassFactory2FromUnknown(IUnknown cUnknown) throws ComJniException {
        if (cUnknown == null) return null;
        return new IClassFactory2JCW(cUnknown);
    }

    protected IClassFactory2JCW(long comPtr, boolean needAddRef) {
        super(comPtr, needAddRef);
    }

    /**
     * The IUnknown is brought to IClassFactory2.IID, so the object must support that interface.
     */
    protected IClassFactory2JCW(IUnknown cUnknown) throws ComJniException {
        super(cUnknown, IClassFactory2.IID);
    }

    protected IClassFactory2JCW( long comPtr, Guid guidIID ) throws ComJniException {
        super(comPtr, guidIID);
    }

    protected IClassFactory2JCW( IUnknown pIUnknown, Guid guidIID ) throws ComJniException {
        super(pIUnknown, guidIID);
    }

    /**
     * Queries the license information of the class factory.
     * 
     * @return Information about license availability and verification.
     * @throws ComJniException
     */
    public LicInfo GetLicInfo() throws ComJniException {
        LicInfo info = new LicInfo();
        byte flags;

        // The native call packs the license state into the low two bits of one byte.
        flags = jniGetLicInfo(mComPtr);
        // Bit 0 is the runtime-key flag and bit 1 the verified flag. For example, 0x03 sets both,
        // 0x02 sets only fLicVerified, and 0x00 leaves both false.
        info.fRuntimeKeyAvail = (flags & 0x01) > 0 ? true : false;
        info.fLicVerified = (flags & 0x02) > 0 ? true : false;
        return info;
    }

    /**
     * Requests a runtime licence key from the class factory.
     * 
     * @return The licence key string.
     * @throws ComJniException
     */
    public String RequestLicKey() throws ComJniException {
        // The key string comes straight from the native call. Nothing here checks or changes it.
        return jniRequestLicKey(mComPtr);
    }

    /**
     * Used to create instances of runtime-licensed objects.
     * 
     * @param aclsid The class ID of the object to be created; must not be null.
     * @param licKey The licence key, e.g. the value returned from RequestLicKey().
     * @return The com pointer of the instance object which was created.
     * @throws ComJniException
     */
    public long CreateInstanceLic(Guid aclsid, String licKey) throws ComJniException {
        // A null class id is rejected in Java before any native call is made.
        if (aclsid == null) throw new IllegalArgumentException();
        return jniCreateInstanceLic(mComPtr, aclsid, licKey);
    }

    private static native byte jniGetLicInfo(long comPtr) throws ComJniException;
    private static native String jniRequestLicKey(long comPtr) throws ComJniException;
    private static native long jniCreateInstanceLic(long comPtr, Guid aclsid, String licKey);
}
