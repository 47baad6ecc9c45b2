/*
 * Wraps a COM object's dispatch interface as an IAmbients, turning each property accessor into a
 * late-bound invoke by dispatch id. Each settable property has a setter and a getter that share
 * one dispatch id and differ in how they call invoke. Setters pass 4, one value Variant and the
 * named-argument id -3; getters pass 2, no arguments and no named ids, then convert the returned
 * Variant to the Java type. Two read-only properties instead fill a caller-supplied one-element
 * array through a by-reference Variant. Instances come from the static factories, which map a zero
 * pointer or null IUnknown to null.
 */
package com.obtenex.axjni.impl.jcw;

import com.obtenex.axjni.IAmbients;
import com.obtenex.comjni.enums.VarType;

public class IAmbientsJCW extends com.obtenex.comjni.jcw.IDispatchJCW implements com.obtenex.axjni.IAmbients, com.obtenex.comjni.IDispatch
{
	/**
	 * A COM pointer of 0 yields null instead of a wrapper; addRef is handed to the base class
	 * unchanged.
	 */
	public static IAmbients getIAmbientsFromComPtr( long comPtr, boolean addRef ) throws com.obtenex.comjni.ComJniException { return comPtr == 0 ? null : new IAmbientsJCW( comPtr, addRef ); }
	/**
	 * Without an addRef flag the base class receives IDispatch.IID instead, which suits a wrapper
	 * whose every call goes through invoke by dispatch id.
	 */
	public static IAmbients getIAmbientsFromComPtr( long comPtr ) throws com.obtenex.comjni.ComJniException {  return comPtr == 0 ? null : new IAmbientsJCW( comPtr ); }
	/**
	 * Wraps an existing IUnknown, also against IDispatch.IID.
	 */
	public static IAmbients getIAmbientsFromUnknown( com.obtenex.comjni.IUnknown unk ) throws com.obtenex.comjni.ComJniException { return unk == null ? null : new IAmbientsJCW( unk );				   }
	/**
	 * The constructors are protected, so code outside this package and its subclasses must use the
	 * static factories, which screen out zero and null.
	 */
	protected IAmbientsJCW( long ptr, boolean addRef ) throws com.obtenex.comjni.ComJniException { super( ptr, addRef ); }
	protected IAmbientsJCW( long ptr ) throws com.obtenex.comjni.ComJniException { super( ptr, com.obtenex.comjni.IDispatch.IID ); }
	protected IAmbientsJCW( com.obtenex.comjni.IUnknown unk ) throws com.obtenex.comjni.ComJniException { super( unk, com.obtenex.comjni.IDispatch.IID ); }
	
	////////////////////
	// COM interfaces //
	////////////////////

	// IAmbients interface

	public void setAllowWindowlessActivation( boolean value ) throws com.obtenex.comjni.ComJniException
	{
		// Setter arguments are built with false as the second flag, in contrast to the true used
		// for the out-arguments of getShowGrabHandles and getShowHatching.
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
				new com.obtenex.comjni.Variant( value, false ),
			};
		invoke( 0x60020000, 1024, 4, varArgs, new int[]{ -3 } ) ;
	}

	public boolean getAllowWindowlessActivation() throws com.obtenex.comjni.ComJniException
	{
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
			} ;
		// Getters send an empty argument array and rely entirely on the returned Variant, which
		// getBoolean turns into the Java value.
		com.obtenex.comjni.Variant varRet = invoke( 0x60020000, 1024, 2, varArgs, null ) ;
		return varRet.getBoolean();
	}

	public void setBackColor( int value ) throws com.obtenex.comjni.ComJniException
	{
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
				new com.obtenex.comjni.Variant( value, false ),
			};
		invoke( -701, 1024, 4, varArgs, new int[]{ -3 } ) ;
	}

	public int getBackColor() throws com.obtenex.comjni.ComJniException
	{
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
			} ;
		com.obtenex.comjni.Variant varRet = invoke( -701, 1024, 2, varArgs, null ) ;
		// Colours come back as a plain int through getInt, matching the int that setBackColor
		// sends.
		return varRet.getInt();
	}

	public void setForeColor( int value ) throws com.obtenex.comjni.ComJniException
	{
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
				new com.obtenex.comjni.Variant( value, false ),
			};
		invoke( -704, 1024, 4, varArgs, new int[]{ -3 } ) ;
	}

	public int getForeColor() throws com.obtenex.comjni.ComJniException
	{
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
			} ;
		com.obtenex.comjni.Variant varRet = invoke( -704, 1024, 2, varArgs, null ) ;
		return varRet.getInt();
	}

	public void setLocaleID( int value ) throws com.obtenex.comjni.ComJniException
	{
		// VT_UI4, so the locale id is sent as an unsigned 32-bit value rather than
		// the plain int mapping used by the colour setters.
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
				new com.obtenex.comjni.Variant( value, VarType.VT_UI4, false ),
			};
		invoke( -705, 1024, 4, varArgs, new int[]{ -3 } ) ;
	}

	public int getLocaleID() throws com.obtenex.comjni.ComJniException
	{
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
			} ;
		com.obtenex.comjni.Variant varRet = invoke( -705, 1024, 2, varArgs, null ) ;
		return varRet.getInt();
	}

	public void setUserMode( boolean value ) throws com.obtenex.comjni.ComJniException
	{
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
				new com.obtenex.comjni.Variant( value, false ),
			};
		invoke( -709, 1024, 4, varArgs, new int[]{ -3 } ) ;
	}

	public boolean getUserMode() throws com.obtenex.comjni.ComJniException
	{
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
			} ;
		com.obtenex.comjni.Variant varRet = invoke( -709, 1024, 2, varArgs, null ) ;
		return varRet.getBoolean() ;
	}

	public void setDisplayAsDefault( boolean value ) throws com.obtenex.comjni.ComJniException
	{
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
				new com.obtenex.comjni.Variant( value, false ),
			};
		invoke( -713, 1024, 4, varArgs, new int[]{ -3 } ) ;
	}

	public boolean getDisplayAsDefault() throws com.obtenex.comjni.ComJniException
	{
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
			} ;
		com.obtenex.comjni.Variant varRet = invoke( -713, 1024, 2, varArgs, null ) ;
		return varRet.getBoolean();
	}

	public void setFont( com.obtenex.comjni.Font value ) throws com.obtenex.comjni.ComJniException
	{
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
				new com.obtenex.comjni.Variant( value, false ),
			};
		// The Font is wrapped in a value Variant like any other setter argument.
		invoke( -703, 1024, 4, varArgs, new int[]{ -3 } ) ;
	}

	public com.obtenex.comjni.Font getFont() throws com.obtenex.comjni.ComJniException
	{
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
			} ;
		com.obtenex.comjni.Variant varRet = invoke( -703, 1024, 2, varArgs, null ) ;
		// The property comes back as an interface pointer, which FontJCW turns into a Font
		// wrapper.
		return com.obtenex.comjni.jcw.FontJCW.getFontFromComPtr( varRet.getUnknownPtr() ) ;
	}

	public void setMessageReflect( boolean value ) throws com.obtenex.comjni.ComJniException
	{
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
				new com.obtenex.comjni.Variant( value, false ),
			};
		invoke( -706, 1024, 4, varArgs, new int[]{ -3 } ) ;
	}

	public boolean getMessageReflect() throws com.obtenex.comjni.ComJniException
	{
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
			} ;
		com.obtenex.comjni.Variant varRet = invoke( -706, 1024, 2, varArgs, null ) ;
		return varRet.getBoolean();
	}

	public void getShowGrabHandles( boolean[] result ) throws com.obtenex.comjni.ComJniException
	{
		// The caller's current result[0] seeds a by-reference Variant, so result must be a
		// non-null array with at least one element. After invoke, the value left in that Variant
		// is copied back into result[0], and the returned Variant is ignored.
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
				new com.obtenex.comjni.Variant( result[0], true ),
			} ;
		invoke( -711, 1024, 2, varArgs, null ) ;
		result[0] = varArgs[0].getBoolean();
	}

	public void getShowHatching( boolean[] result ) throws com.obtenex.comjni.ComJniException
	{
		// Same in-out pattern as getShowGrabHandles, under its own dispatch id.
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
				new com.obtenex.comjni.Variant( result[0], true ),
			} ;
		invoke( -712, 1024, 2, varArgs, null ) ;
		result[0] = varArgs[0].getBoolean();
	}

	public void setDocHostFlags( int value ) throws com.obtenex.comjni.ComJniException
	{
		// Sent as VT_UI4, like setLocaleID, and read back through getInt.
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
				new com.obtenex.comjni.Variant( value, VarType.VT_UI4, false ),
			};
		invoke( 0x60020012, 1024, 4, varArgs, new int[]{ -3 } ) ;
	}

	public int getDocHostFlags() throws com.obtenex.comjni.ComJniException
	{
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
			} ;
		com.obtenex.comjni.Variant varRet = invoke( 0x60020012, 1024, 2, varArgs, null ) ;
		return varRet.getInt();
	}

	public void setDocHostDoubleClickFlags( int value ) throws com.obtenex.comjni.ComJniException
	{
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
				new com.obtenex.comjni.Variant( value, VarType.VT_UI4, false ),
			};
		invoke( 0x60020014, 1024, 4, varArgs, new int[]{ -3 } ) ;
	}

	public int getDocHostDoubleClickFlags() throws com.obtenex.comjni.ComJniException
	{
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
			} ;
		com.obtenex.comjni.Variant varRet = invoke( 0x60020014, 1024, 2, varArgs, null ) ;
		return varRet.getInt();
	}

	public void setAllowContextMenu( boolean value ) throws com.obtenex.comjni.ComJniException
	{
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
				new com.obtenex.comjni.Variant( value, false ),
			};
		invoke( 0x60020016, 1024, 4, varArgs, new int[]{ -3 } ) ;
	}

	public boolean getAllowContextMenu() throws com.obtenex.comjni.ComJniException
	{
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
			} ;
		com.obtenex.comjni.Variant varRet = invoke( 0x60020016, 1024, 2, varArgs, null ) ;
		return varRet.getBoolean();
	}

	public void setAllowShowUI( boolean value ) throws com.obtenex.comjni.ComJniException
	{
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
				new com.obtenex.comjni.Variant( value, false ),
			};
		invoke( 0x60020018, 1024, 4, varArgs, new int[]{ -3 } ) ;
	}

	public boolean getAllowShowUI() throws com.obtenex.comjni.ComJniException
	{
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
			} ;
		com.obtenex.comjni.Variant varRet = invoke( 0x60020018, 1024, 2, varArgs, null ) ;
		return varRet.getBoolean();
	}

	public void setOptionKeyPath( String value ) throws com.obtenex.comjni.ComJniException
	{
		// The string goes into a value Variant; getOptionKeyPath reads it back with getString.
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
			new com.obtenex.comjni.Variant( value, false ),
		};
	invoke( 0x6002001a, 1024, 4, varArgs, new int[]{ -3 } ) ;
	}

	public String getOptionKeyPath() throws com.obtenex.comjni.ComJniException
	{
		com.obtenex.comjni.Variant[] varArgs = new com.obtenex.comjni.Variant[] {
			} ;
		com.obtenex.comjni.Variant varRet = invoke( 0x6002001a, 1024, 2, varArgs, null ) ;
		return varRet.getString();
	}


}
