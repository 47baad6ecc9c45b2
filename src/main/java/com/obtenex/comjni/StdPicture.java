package com.obtenex.comjni;

import com.obtenex.comjni.jcw.PictureJCW;
import com.obtenex.util.Guid;

public class StdPicture extends PictureJCW implements Picture {

    /** The ClassID of the class StdPicture. */
    public static final Guid ClassID = new Guid(0xBE35204,
            (short) 0x8F91,
            (short) 0x11CE,
            new char[]{});

    /*
  Creates a StdPicture wrapper for the COM object with the specified COM pointer.
   */
    public static StdPicture getStdPictureFromComPtr(long pPtr, boolean internalAddRef) throws ComJniException {
        return (pPtr == 0) ? null : new StdPicture(pPtr, internalAddRef);
    }

    /*
  Creates a StdPicture wrapper for the COM object with the specified COM pointer.
   */
    public static StdPicture getStdPictureFromComPtr(long pPtr) throws ComJniException {
        return (pPtr == 0) ? null : new StdPicture(pPtr);
    }

    /*
  Creates a picture from any other COM interface.
   */
    public static StdPicture getStdPictureFromUnknown(IUnknown aInterface) throws ComJniException {
        return (aInterface == null) ? null : new StdPicture(aInterface);
    }

    public static StdPicture convertComPtrToStdPicture(long pPtr, boolean internalAddRef) throws ComJniException {
        return (pPtr == 0) ? null : new StdPicture(pPtr, true, internalAddRef);
    }

    protected StdPicture(long pPtr, boolean internalAddRef) throws ComJniException {
        super(pPtr, internalAddRef);
    }

    /*
  Creates a StdPicture wrapper for the COM object with the specified COM pointer.
   */
    protected StdPicture(long pPtr) throws ComJniException {
        super(pPtr);
    }

    protected StdPicture(long pPtr, boolean bProtectedVersion, boolean internalAddRef) throws ComJniException {
        super(pPtr, bProtectedVersion, internalAddRef);
    }

    protected StdPicture(IUnknown unk) throws ComJniException {
        super(unk);
    }

    /**
     * Creates an instance of the class StdPicture.
     *
     * @param context Context in which to create the object.
     * @exception ComJniException
     */
    public StdPicture(short context) throws ComJniException {
        super(ComLib.coCreateInstance(ClassID, IDispatch.IID, context), false);
    }

    /**
     * Creates an instance of the class StdPicture.
     *
     * @exception ComJniException
     */
    public StdPicture() throws ComJniException {
        super(ComLib.coCreateInstance(ClassID, IDispatch.IID), false);
    }
}
