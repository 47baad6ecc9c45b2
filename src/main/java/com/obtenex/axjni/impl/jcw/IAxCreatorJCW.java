/*
 * Wraps a native IAxCreator interface pointer and calls its methods directly through vtable slots
 * rather than by dispatch id. Each method packs its inputs into value Variants and its outputs
 * into by-reference Variants, then calls vtCallL with its slot index. It copies the outputs back
 * into Java values or caller arrays and finally releases each Variant it built. Returned interface
 * pointers are detached from their Variant and wrapped with addRef set to false. Instances come
 * from the static factories, which map a zero pointer or null IUnknown to null.
 */
package com.obtenex.axjni.impl.jcw;

import com.obtenex.axjni.impl.IAxCreator;
import com.obtenex.comjni.enums.VarType;

public class IAxCreatorJCW extends com.obtenex.comjni.jcw.IDispatchJCW implements com.obtenex.axjni.impl.IAxCreator, com.obtenex.comjni.IDispatch
{
	public static IAxCreator getIAxCreatorFromComPtr( long ptr, boolean addRef ) throws com.obtenex.comjni.ComJniException { return ptr == 0L ? null : new IAxCreatorJCW( ptr, addRef ); }
	/**
	 * Without addRef, the base class receives IAxCreator.IID, whereas the first factory passes
	 * only the pointer and the flag.
	 */
	public static IAxCreator getIAxCreatorFromComPtr( long ptr ) throws com.obtenex.comjni.ComJniException {  return ptr == 0 ? null : new IAxCreatorJCW( ptr ); }
	public static IAxCreator getIAxCreatorFromUnknown( com.obtenex.comjni.IUnknown unk ) throws com.obtenex.comjni.ComJniException { return unk == null ? null : new IAxCreatorJCW( unk ); }
	
	/**
	 * Unlike the factories above, this passes the caller's release choice to the base class.
	 */
	public static IAxCreator convertComPtrToIAxCreator( long ptr, boolean release ) throws com.obtenex.comjni.ComJniException { return ptr == 0 ? null : new IAxCreatorJCW( ptr, true, release ); }


	protected IAxCreatorJCW( long ptr, boolean addRef ) throws com.obtenex.comjni.ComJniException { super( ptr, addRef ); }
	/**
	 * The overloads that take a Guid pass it to the base class in place of IAxCreator.IID.
	 */
	protected IAxCreatorJCW( long ptr ) throws com.obtenex.comjni.ComJniException { super( ptr, com.obtenex.axjni.impl.IAxCreator.IID ); }
	protected IAxCreatorJCW( long ptr, com.obtenex.util.Guid iid ) throws com.obtenex.comjni.ComJniException { super( ptr, iid ); }
	protected IAxCreatorJCW( com.obtenex.comjni.IUnknown unk ) throws com.obtenex.comjni.ComJniException { super( unk, com.obtenex.axjni.impl.IAxCreator.IID ); }
	protected IAxCreatorJCW( com.obtenex.comjni.IUnknown unk, com.obtenex.util.Guid iid ) throws com.obtenex.comjni.ComJniException { super( unk, iid ); }

	/**
	 * The second boolean only selects this overload and is never read; release is forwarded
	 * together with IAxCreator.IID.
	 */
	protected IAxCreatorJCW( long ptr, boolean unused, boolean release ) throws com.obtenex.comjni.ComJniException { super( ptr, com.obtenex.axjni.impl.IAxCreator.IID, release ); }
	protected IAxCreatorJCW( long ptr, com.obtenex.util.Guid iid, boolean release ) throws com.obtenex.comjni.ComJniException { super( ptr, iid, release ); }

	/**
	 * Every method below goes through here, so all vtable calls are made against IAxCreator.IID.
	 * The slot numbers below run from 0x7 to 0x10 in method order and must match the native
	 * interface layout.
	 */
	void vtCallL( int vtblIdx, com.obtenex.comjni.Variant[] varArgs ) throws com.obtenex.comjni.ComJniException {
		vtblCallL( vtblIdx, varArgs, com.obtenex.axjni.impl.IAxCreator.IID ) ;
	}


	////////////////////
	// COM interfaces //
	////////////////////

	public com.obtenex.axjni.impl.IAxCtlServer createAxCtl() throws com.obtenex.comjni.ComJniException {
			// A null IDispatch Variant with the by-reference flag serves as the out-slot that
			// receives the new control's pointer.
			com.obtenex.comjni.Variant   varArg0 = new com.obtenex.comjni.Variant( (com.obtenex.comjni.IDispatch)null, true ) ;

			vtCallL( 0x7, new com.obtenex.comjni.Variant[]{ varArg0 } ) ;
			// The pointer is taken out of the Variant and wrapped before the release loop below
			// runs over that Variant.
			com.obtenex.axjni.impl.IAxCtlServer result =
				com.obtenex.axjni.impl.jcw.IAxCtlServerJCW.getIAxCtlServerFromComPtr(varArg0.detachUnknownPtr(), false);
			for( int i=0; i<1; i++ ) varArg0.release() ;
			return result ;
			
		}

	public com.obtenex.axjni.impl.IOleDoc createDoc( long hWndParent, int x, int y, int width, int height ) throws com.obtenex.comjni.ComJniException {
			long        varArg0             = hWndParent ;
			int         varArg1             = x ;
			int         varArg2             = y ;
			int         varArg3             = width ;
			int         varArg4             = height ;
			com.obtenex.axjni.impl.IOleDoc   varArg5             = null ;
			com.obtenex.comjni.Variant   varArg5Jcw = new com.obtenex.comjni.Variant( (com.obtenex.comjni.IDispatch)null, true ) ;

			// The parent window handle travels as a 64-bit VT_I8 and the four geometry values as
			// VT_INT; varArg5Jcw is the out-slot for the document.
			com.obtenex.comjni.Variant varArgs[] = new com.obtenex.comjni.Variant[] {
									new com.obtenex.comjni.Variant( varArg0, VarType.VT_I8, false ),
									new com.obtenex.comjni.Variant( varArg1, VarType.VT_INT, false ),
									new com.obtenex.comjni.Variant( varArg2, VarType.VT_INT, false ),
									new com.obtenex.comjni.Variant( varArg3, VarType.VT_INT, false ),
									new com.obtenex.comjni.Variant( varArg4, VarType.VT_INT, false ),
									varArg5Jcw
								};
			vtCallL( 0x8, varArgs ) ;
			varArg5 = com.obtenex.axjni.impl.jcw.IOleDocJCW.getIOleDocFromComPtr(varArg5Jcw.detachUnknownPtr(), false);
			// All six Variants are released, including the out-slot whose pointer was already
			// detached.
			for( int i=0; i<6; i++ ) varArgs[i].release() ;
			return varArg5 ;
			
		}

	public int getTimeOut() throws com.obtenex.comjni.ComJniException {
			int         varArg0             = 0 ;
			// Seeded with 0 as a by-reference VT_I4; the value the callee writes is read back with
			// getInt.
			com.obtenex.comjni.Variant   varArg0Jcw = new com.obtenex.comjni.Variant( varArg0, VarType.VT_I4, true ) ;

			com.obtenex.comjni.Variant varArgs[] = new com.obtenex.comjni.Variant[] {
										varArg0Jcw
								};
			vtCallL( 0x9, varArgs ) ;
			varArg0 = varArg0Jcw.getInt(  ) ;
			for( int i=0; i<1; i++ ) varArgs[i].release() ;
			return varArg0 ;
			
		}

	public void setTimeOut( int timeoutMillisec ) throws com.obtenex.comjni.ComJniException {
			int         varArg0             = timeoutMillisec ;

			com.obtenex.comjni.Variant varArgs[] = new com.obtenex.comjni.Variant[] {
									new com.obtenex.comjni.Variant( varArg0, VarType.VT_I4, false ),
								};
			vtCallL( 0xa, varArgs ) ;
			for( int i=0; i<1; i++ ) varArgs[i].release() ;
			
		}

	public com.obtenex.comjni.IUnknown hostNew( String clsid, int[] hwnd ) throws com.obtenex.comjni.ComJniException {
			String      varArg0             = clsid ;
			int[]       varArg1             ;
			com.obtenex.comjni.IUnknown      varArg2             = null ;
			com.obtenex.comjni.Variant   varArg2Jcw = new com.obtenex.comjni.Variant( (com.obtenex.comjni.IUnknown)null, true ) ;

			// A one-element array is sent as a single by-reference VT_UI4 and copied back into
			// hwnd[0]. Any other array is sent as a C-style VT_UI4 array, and its values are copied
			// back into the same array. 8 is VT_BSTR.
			if( hwnd != null && hwnd.length == 1 ) {
				// A separate one-element copy is sent. If vtCallL throws, hwnd[0] keeps its old
				// value, because it is written only after the call returns.
				varArg1             = new int[1] ;
				varArg1[0]          = hwnd[0] ; }
			else {
				varArg1             = hwnd ;
				}
			com.obtenex.comjni.Variant varArgs[] = new com.obtenex.comjni.Variant[] {
									new com.obtenex.comjni.Variant( varArg0, VarType.VT_BSTR, false ),
									( hwnd != null && hwnd.length == 1 ? new com.obtenex.comjni.Variant( varArg1[0], VarType.VT_UI4, true ) : com.obtenex.comjni.Variant.wrapCStyleArray(varArg1, VarType.VT_UI4) ),
									varArg2Jcw
								};
			vtCallL( 0xb, varArgs ) ;
			if( hwnd != null && hwnd.length == 1 ) {
				hwnd[0] = varArgs[1].getInt(  ) ; }
			else {
				varArgs[1].getCStyleArrayValues(varArg1) ;
				}
			varArg2 = com.obtenex.comjni.jcw.IUnknownJCW.getIUnknownFromComPtr(varArg2Jcw.detachUnknownPtr(), false);
			for( int i=0; i<3; i++ ) varArgs[i].release() ;
			return varArg2 ;
			
		}

	public com.obtenex.comjni.IUnknown hostNewCLSID( com.obtenex.util.Guid[] clsid, int[] hwnd ) throws com.obtenex.comjni.ComJniException {
			int[]       varArg1             ;
			com.obtenex.comjni.IUnknown      varArg2             = null ;
			com.obtenex.comjni.Variant   varArg2Jcw = new com.obtenex.comjni.Variant( (com.obtenex.comjni.IUnknown)null, true ) ;

			if( hwnd != null && hwnd.length == 1 ) {
				varArg1             = new int[1] ;
				varArg1[0]          = hwnd[0] ; }
			else {
				varArg1             = hwnd ;
				}
			// clsid[0] is sent by reference and afterwards overwritten with what the callee leaves
			// there, so clsid needs at least one element; hwnd is handled exactly as in hostNew.
			com.obtenex.comjni.Variant varArgs[] = new com.obtenex.comjni.Variant[] {
									new com.obtenex.comjni.Variant( clsid[0], true ),
									( hwnd != null && hwnd.length == 1 ? new com.obtenex.comjni.Variant( varArg1[0], VarType.VT_UI4, true ) : com.obtenex.comjni.Variant.wrapCStyleArray(varArg1, VarType.VT_UI4) ),
									varArg2Jcw
								};
			vtCallL( 0xc, varArgs ) ;
			clsid[0] = varArgs[0].getGuid(  ) ;
			if( hwnd != null && hwnd.length == 1 ) {
				hwnd[0] = varArgs[1].getInt(  ) ; }
			else {
				varArgs[1].getCStyleArrayValues(varArg1) ;
				}
			varArg2 = com.obtenex.comjni.jcw.IUnknownJCW.getIUnknownFromComPtr(varArg2Jcw.detachUnknownPtr(), false);
			for( int i=0; i<3; i++ ) varArgs[i].release() ;
			return varArg2 ;
			
		}

	public void finishHost( int hwnd ) throws com.obtenex.comjni.ComJniException {
			int         varArg0             = hwnd ;

			// The window handle here is a single int sent as VT_UI4, the same element type hostNew
			// uses for hwnd.
			com.obtenex.comjni.Variant varArgs[] = new com.obtenex.comjni.Variant[] {
									new com.obtenex.comjni.Variant( varArg0, VarType.VT_UI4, false ),
								};
			vtCallL( 0xd, varArgs ) ;
			for( int i=0; i<1; i++ ) varArgs[i].release() ;
			
		}

	public void startNativeThread(  ) throws com.obtenex.comjni.ComJniException {
			com.obtenex.comjni.Variant varArgs[] = new com.obtenex.comjni.Variant[] {
								};
			vtCallL( 0xe, varArgs ) ;
			for( int i=0; i<0; i++ ) varArgs[i].release() ;
			
		}

	public long activateActCtx(  ) throws com.obtenex.comjni.ComJniException {
			long        varArg0             = 0L ;
			// The returned long comes back through a by-reference VT_UI8 out-slot seeded with 0.
			com.obtenex.comjni.Variant   varArg0Jcw = new com.obtenex.comjni.Variant( varArg0, VarType.VT_UI8, true ) ;

			com.obtenex.comjni.Variant varArgs[] = new com.obtenex.comjni.Variant[] {
										varArg0Jcw
								};
			vtCallL( 0xf, varArgs ) ;
			varArg0 = varArg0Jcw.getLong(  ) ;
			for( int i=0; i<1; i++ ) varArgs[i].release() ;
			return varArg0 ;
			
		}

	public void deactivateActCtx( long cookie ) throws com.obtenex.comjni.ComJniException {
			long        varArg0             = cookie ;

			// Sent as VT_UI8, the same form activateActCtx returns, so a value from that call can
			// be passed straight back.
			com.obtenex.comjni.Variant varArgs[] = new com.obtenex.comjni.Variant[] {
									new com.obtenex.comjni.Variant( varArg0, VarType.VT_UI8, false ),
								};
			vtCallL( 0x10, varArgs ) ;
			for( int i=0; i<1; i++ ) varArgs[i].release() ;
			
		}

}
