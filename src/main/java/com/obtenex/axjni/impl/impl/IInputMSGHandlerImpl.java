/*
 * Receives the single IDispatch-style event of IInputMSG from native code and forwards it to the
 * listener. invoke handles dispatch id 1 only. It reads an interface pointer and an int, calls
 * listener.event, and stores the returned int in the caller's result slot as an HRESULT. It then
 * writes the possibly changed int back into the caller's argument. Arguments are located by
 * position or by id in the named-argument list, and other ids return DISP_E_MEMBERNOTFOUND.
 */
package com.obtenex.axjni.impl.impl;

import com.obtenex.comjni.enums.HResult;
import com.obtenex.comjni.enums.VarType;

public class IInputMSGHandlerImpl extends com.obtenex.comjni.JDispEventHandler
{
	public static boolean  dbg = false ;
    public final  com.obtenex.axjni.impl.IInputMSG listener;
    
    public IInputMSGHandlerImpl ( com.obtenex.axjni.impl.IInputMSG listener ) {
        this.listener = listener;
    }
    
    public int invoke (int dispidMember, int lcid, long pDispParams, int cArgs, int[] riNamedArgs
                      ,long pvarResult, int[] pArgErr )
    {
        int cArgsNamed ;

        cArgsNamed = (riNamedArgs == null ? 0 : riNamedArgs.length ) ;
        
        switch (dispidMember)
        {
            case 0x01:
            {
            	if( dbg ) System.err.println("Event event called");
            	
    			com.obtenex.axjni.impl.IWinMSG argVal0 = null ;
                int  argIdx0 = -1 ;
    			
                // Positional arguments are stored last-first, so argument 0 is at cArgs - 1; if
                // all entries are named, riNamedArgs is searched for id 0 instead.
                if (cArgs - cArgsNamed > 0) {
                	argIdx0 = cArgs -1 ;
                } else if (riNamedArgs != null) {
                	for( int i = 0 ; i < riNamedArgs.length ; i ++ ) {
                		if( riNamedArgs[i] == 0 ) {
                			argIdx0 = i ;
                			break ;
                		}
                	}
                }
                if( argIdx0 >= 0 ) {
                	try {
    					// The unknown pointer is wrapped with false as the second argument; when
    					// argument 0 is absent, the listener receives null.
    					argVal0 = com.obtenex.axjni.impl.jcw.IWinMSGJCW.convertComPtrToIWinMSG(com.obtenex.comjni.Variant.jniGetUnknown( pDispParams + argIdx0 * com.obtenex.comjni.Variant.sizeof() ), false) ;
    				} catch (com.obtenex.comjni.ComJniException e) {
    					if( dbg ) {
    						System.err.print("Caught exception reading arg" + argIdx0 + ':' );
    						e.printStackTrace(System.err);
    					}
    					if( pArgErr != null) {
    						pArgErr[0] = 0 ;
    					}
    					return HResult.DISP_E_TYPEMISMATCH ;
    				}
    			}

    			// Held in a one-element array so the listener can change the value and the change
    			// can be copied back to the caller after the call.
    			int[] argVal1Jcw = new int[]{ 0 } ;
                int  argIdx1 = -1 ;
    			
                if (cArgs - cArgsNamed > 1) {
                	argIdx1 = cArgs -2 ;
                } else if (riNamedArgs != null) {
                	for( int i = 0 ; i < riNamedArgs.length ; i ++ ) {
                		if( riNamedArgs[i] == 1 ) {
                			argIdx1 = i ;
                			break ;
                		}
                	}
                }
                if( argIdx1 >= 0 ) {
                	try {
    					argVal1Jcw[0] = com.obtenex.comjni.Variant.jniGetInt( pDispParams + argIdx1 * com.obtenex.comjni.Variant.sizeof() ) ;
    				} catch (com.obtenex.comjni.ComJniException e) {
    					if( dbg ) {
    						System.err.print("Caught exception reading arg" + argIdx1 + ':' );
    						e.printStackTrace(System.err);
    					}
    					if( pArgErr != null) {
    						pArgErr[0] = 1 ;
    					}
    					return HResult.DISP_E_TYPEMISMATCH ;
    				}
    			}
    			int result0 ;

    			try {
    				// The HRESULT is stored only when the caller supplied a result slot. A
    				// listener exception skips both the store and the write-back and yields
    				// E_FAIL.
    				result0 = listener.event ( argVal0, argVal1Jcw ) ;
              		if( pvarResult != 0L ) {
              			com.obtenex.comjni.Variant.jniSetInt( pvarResult, 0L, result0, VarType.VT_HRESULT ) ;
              		}
    				
    			} catch (Exception e) {
    				if( dbg ) {
    					System.err.print("Caught exception while handling event: " );
    					e.printStackTrace(System.err);
    				}
    				return HResult.E_FAIL ;
    			}

    			try {
    				// Write-back happens only for an argument that was actually found. The
    				// listener has already run, so a failure here reports argument 1 in pArgErr
    				// and returns DISP_E_TYPEMISMATCH even though the event was handled.
    				if( argIdx1 >= 0 ) {
    					// VT_BYREF: write through the reference, otherwise store in place as VT_I4
    					if( (com.obtenex.comjni.Variant.jniGetVt( pDispParams + argIdx1 * com.obtenex.comjni.Variant.sizeof() ) & VarType.VT_BYREF) != 0 ) {
    						com.obtenex.comjni.Variant.jniSetRefInt( pDispParams + argIdx1 * com.obtenex.comjni.Variant.sizeof(), argVal1Jcw[0] ) ;
    					} else {
    						com.obtenex.comjni.Variant.jniSetInt( pDispParams + argIdx1 * com.obtenex.comjni.Variant.sizeof(), 0L, argVal1Jcw[0], VarType.VT_I4 ) ;
    					}
    				}
    				
    			} catch (com.obtenex.comjni.ComJniException e) {
    				if( dbg ) {
    					System.err.print("Caught exception: returning arg" + argIdx1 + ':' );
    					e.printStackTrace(System.err);
    				}
    				if( pArgErr != null) {
    					pArgErr[0] = 1 ;
    				}
    				return HResult.DISP_E_TYPEMISMATCH ;
    			}
                
              	return HResult.S_OK;
            }
        }
        if(dbg) System.err.println("Unsupported event with dispid " + dispidMember + "called");
        // Any dispatch id other than 1 ends here.
        return HResult.DISP_E_MEMBERNOTFOUND;
    }
}
