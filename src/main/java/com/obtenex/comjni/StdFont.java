package com.obtenex.comjni;

import com.obtenex.comjni.impl.FontEventsHandlerImpl;
import com.obtenex.comjni.jcw.FontJCW;
import com.obtenex.util.Guid;

import java.util.Vector;

public class StdFont extends FontJCW implements Font {

    /** The ClassID of the class StdFont. */
    public static final Guid ClassID = new Guid(0xBE35203,
            (short) 0x8F91,
            (short) 0x11CE,
            new char[]{});

    /*
  Creates a StdFont wrapper for the COM object with the specified COM pointer.
   */
    public static StdFont getStdFontFromComPtr(long pPtr, boolean internalAddRef) throws ComJniException {
        return (pPtr == 0) ? null : new StdFont(pPtr, internalAddRef);
    }

    /*
  Creates a StdFont wrapper for the COM object with the specified COM pointer.
   */
    public static StdFont getStdFontFromComPtr(long pPtr) throws ComJniException {
        return (pPtr == 0) ? null : new StdFont(pPtr);
    }

    /*
  Creates a font from any other COM interface.
   */
    public static StdFont getStdFontFromUnknown(IUnknown aInterface) throws ComJniException {
        return (aInterface == null) ? null : new StdFont(aInterface);
    }

    public static StdFont convertComPtrToStdFont(long pPtr, boolean internalAddRef) throws ComJniException {
        return (pPtr == 0) ? null : new StdFont(pPtr, true, internalAddRef);
    }

    protected StdFont(long pPtr, boolean internalAddRef) throws ComJniException {
        super(pPtr, internalAddRef);
    }

    /*
  Creates a StdFont wrapper for the COM object with the specified COM pointer.
   */
    protected StdFont(long pPtr) throws ComJniException {
        super(pPtr);
    }

    protected StdFont(long pPtr, boolean bProtectedVersion, boolean internalAddRef) throws ComJniException {
        super(pPtr, bProtectedVersion, internalAddRef);
    }

    protected StdFont(IUnknown unk) throws ComJniException {
        super(unk);
    }

    /**
     * Creates an instance of the class StdFont.
     *
     * @param context Context in which to create the object.
     * @exception ComJniException
     */
    public StdFont(short context) throws ComJniException {
        super(ComLib.coCreateInstance(ClassID, Font.IID, context), false);
    }

    /**
     * Creates an instance of the class StdFont.
     *
     * @exception ComJniException
     */
    public StdFont() throws ComJniException {
        super(ComLib.coCreateInstance(ClassID, Font.IID), false);
    }

    final Vector<FontEventsHandlerImpl> eventHandlers = new Vector<FontEventsHandlerImpl>();

    /**
     * Adds a listener that implements the interface
     * <code>FontEvents</code>.
     *
     * @param listener The listener that implements the interface
     * 	     <code>FontEvents</code>.
     * @exception ComJniException
     */
    public void addFontEventsListener(FontEvents listener) throws ComJniException {
        //add the specified listener to the internal table
        FontEventsHandlerImpl handler = new FontEventsHandlerImpl(listener);
        handler.advise(this, FontEvents.DIID);
        eventHandlers.addElement(handler);
    }

    /**
     * Removes the specified listener that has been added.
     *
     * @param listener The listener to be removed, implements the interface
     * 	     <code>FontEvents</code>.
     * @exception ComJniException
     */
    public void removeFontEventsListener(FontEvents listener) throws ComJniException {
        //find the specified listener in the internal table
        for (FontEventsHandlerImpl handler : eventHandlers) {
            if (listener == handler.listener) {
                handler.unAdvise(this);
                eventHandlers.remove(handler);
                return;
            }
        }
        throw new IllegalArgumentException();
    }

}
