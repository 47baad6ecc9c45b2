/*
 * Wraps a COM font object reached through IDispatch and maps each Font getter and setter onto a
 * property get or put by dispatch id. The static factories turn a raw COM pointer or an IUnknown
 * into a wrapper, and return null for a zero pointer or null input. The protected constructors
 * pass the pointer to IDispatchJCW together with Font.IID or an IID the caller supplies. Each
 * accessor builds one Variant of the matching type and leaves the dispatch call to invokeGet or
 * invokePut.
 */
package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.Font;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

public class FontJCW extends IDispatchJCW implements Font {
    public static Font getFontFromComPtr(long comPtr, boolean mustCallAddRef) throws ComJniException {
        // A zero pointer yields null instead of a wrapper, so callers can pass an empty value
        // straight through.
        if ( comPtr == 0L ) return null;
        return new FontJCW(comPtr, mustCallAddRef);
    }

    public static Font getFontFromComPtr(long comPtr) throws ComJniException {
        if ( comPtr == 0L ) return null;
        return new FontJCW(comPtr);
    }

    public static Font getFontFromUnknown(IUnknown pIUnknown) throws ComJniException {
        if ( pIUnknown == null ) return null;
        return new FontJCW( pIUnknown );
    }

    /**
     * Goes through the three-argument constructor so that Font.IID is passed along with the release
     * choice.
     */
    public static Font convertComPtrToFont(long comPtr, boolean release) throws ComJniException {
        if ( comPtr == 0L ) return null;
        return new FontJCW( comPtr, true, release );
    }

    /**
     * Unlike the other constructors, this one hands no IID to the superclass, only the pointer and
     * the AddRef choice.
     */
    protected FontJCW(long comPtr, boolean mustCallAddRef ) throws ComJniException {
        super( comPtr, mustCallAddRef );
    }

    protected FontJCW( long comPtr ) throws ComJniException {
        super(comPtr, Font.IID);
    }

    protected FontJCW( IUnknown pIUnknown ) throws ComJniException {
        super(pIUnknown, Font.IID);
    }

    /**
     * The middle boolean is never read; it only gives this constructor a signature distinct from
     * the two-argument one.
     */
    protected FontJCW( long comPtr, boolean ignored, boolean release ) throws ComJniException {
        super( comPtr, Font.IID, release );
    }

    protected FontJCW( long comPtr, Guid guidIID, boolean release ) throws ComJniException {
        super( comPtr, guidIID, release );
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.Font#getName()
     */
    public String getName() throws ComJniException {
        // Dispatch id 0 is the name; the accessors below use ids 0 and 2 to 8, and id 1 is not
        // used.
        return invokeGet( 0 ).getString();
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.Font#setName(java.lang.String)
     */
    public void setName(String name) throws ComJniException {
        // Every value in this class is sent in only and built with false; the wrappers in this
        // package that read a value back after a call pass true instead.
        invokePut( 0, new Variant( name, false ) );
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.Font#getSize()
     */
    public long getSize() throws ComJniException {
        // The size comes back as a long through getLong, the counterpart of the VT_CY value that
        // setSize writes.
        return invokeGet( 2 ).getLong();
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.Font#setSize(long)
     */
    public void setSize(long pointSize) throws ComJniException {
        // VT_CY tags the value as a COM currency value rather than a plain integer when the
        // property put is sent.
        invokePut( 2, new Variant( pointSize, VarType.VT_CY, false ) );
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.Font#getBold()
     */
    public boolean getBold() throws ComJniException {
        return invokeGet( 3 ).getBoolean();
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.Font#setBold(boolean)
     */
    public void setBold(boolean bold) throws ComJniException {
        invokePut( 3, new Variant( bold, false ) );
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.Font#getItalic()
     */
    public boolean getItalic() throws ComJniException {
        return invokeGet( 4 ).getBoolean();
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.Font#setItalic(boolean)
     */
    public void setItalic(boolean italic) throws ComJniException {
        invokePut( 4, new Variant( italic, false ) );
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.Font#getUnderline()
     */
    public boolean getUnderline() throws ComJniException {
        return invokeGet( 5 ).getBoolean();
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.Font#setUnderline(boolean)
     */
    public void setUnderline(boolean underline) throws ComJniException {
        invokePut( 5, new Variant( underline, false ) );
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.Font#getStrikethrough()
     */
    public boolean getStrikethrough() throws ComJniException {
        return invokeGet( 6 ).getBoolean();
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.Font#setStrikethrough(boolean)
     */
    public void setStrikethrough(boolean strikethrough) throws ComJniException {
        invokePut( 6, new Variant( strikethrough, false ) );
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.Font#getWeight()
     */
    public short getWeight() throws ComJniException {
        // Weight and charset are shorts for both reading and writing, on ids 7 and 8.
        return invokeGet( 7 ).getShort();
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.Font#setWeight(short)
     */
    public void setWeight(short weight) throws ComJniException {
        invokePut( 7, new Variant( weight, false ) );
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.Font#getCharset()
     */
    public short getCharset() throws ComJniException {
        return invokeGet( 8 ).getShort();
    }

    /* (non-Javadoc)
     * @see com.obtenex.comjni.Font#setCharset(short)
     */
    public void setCharset(short cs) throws ComJniException {
        invokePut( 8, new Variant( cs, false ) );
    }
}
