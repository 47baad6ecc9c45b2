/*
 * Receives IDispatch-style event calls from native code and forwards them to an ICallbackSupport
 * listener. invoke switches on the dispatch id. Id 4 reads two long arguments and calls onSetMenu,
 * id 5 reads one boolean and calls onActivate, and any other id returns DISP_E_MEMBERNOTFOUND.
 * Each argument is found either by position or by its id in the named-argument list, then read
 * from native memory through Variant; when it is absent it stays 0 or false. A failed read returns
 * before the listener runs, and an exception from the listener becomes E_FAIL.
 */
package com.obtenex.axjni.impl.impl;

import com.obtenex.comjni.enums.HResult;

public class ICallbackSupportHandlerImpl extends com.obtenex.comjni.JDispEventHandler
{
	/**
	 * Shared by every instance; when true, each call, each read failure and each listener
	 * exception is printed to standard error.
	 */
	public static boolean  dbg = false ;
    public final  com.obtenex.axjni.impl.ICallbackSupport listener;
    
    public ICallbackSupportHandlerImpl ( com.obtenex.axjni.impl.ICallbackSupport listener ) {
        this.listener = listener;
    }
    
    public int invoke (int dispidMember, int lcid, long pDispParams, int cArgs, int[] riNamedArgs
                      ,long pvarResult, int[] pArgErr )
    {
        int cArgsNamed ;

        // Named arguments are counted separately so that only the remaining cArgs - cArgsNamed
        // entries are treated as positional.
        cArgsNamed = (riNamedArgs == null ? 0 : riNamedArgs.length ) ;
        
        switch (dispidMember)
        {
            case 0x04:
            {
              	if( dbg ) System.err.println("Event onSetMenu called");
    			
    			long argVal0 = 0L ;
                int  argIdx0 = -1 ;
    			
                // Positional arguments sit in reverse order, so argument 0 is the last entry. With
                // cArgs 2 and no named arguments, argument 0 is read from index 1 and argument 1
                // from index 0. Otherwise riNamedArgs is searched for id 0, and the position found
                // there is the index into the argument array.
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
    					// pDispParams is treated as the base of a contiguous Variant array, so
    					// entry argIdx0 lies argIdx0 * Variant.sizeof() bytes further on.
    					argVal0 = com.obtenex.comjni.Variant.jniGetLong( pDispParams + argIdx0 * com.obtenex.comjni.Variant.sizeof() ) ;
    				} catch (com.obtenex.comjni.ComJniException e) {
    					if( dbg ) {
    						System.err.print("Caught exception reading arg" + argIdx0 + ':' );
    						e.printStackTrace(System.err);
    					}
    					if( pArgErr != null) {
    						// Reports the failing argument by its position, 0 here, before
    						// returning the type-mismatch code.
    						pArgErr[0] = 0 ;
    					}
    					return HResult.DISP_E_TYPEMISMATCH ;
    				}
    			}

    			long argVal1 = 0L ;
                int  argIdx1 = -1 ;
    			
                // Argument 1 is positional only when at least two unnamed entries exist; otherwise
                // it is looked up by id 1 in riNamedArgs. If neither finds it, argVal1 stays 0 and
                // onSetMenu still runs.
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
    					argVal1 = com.obtenex.comjni.Variant.jniGetLong( pDispParams + argIdx1 * com.obtenex.comjni.Variant.sizeof() ) ;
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

    			// Any exception from the listener, checked or not, is turned into E_FAIL rather
    			// than being allowed to propagate back into native code.
    			try {
    				
    				listener.onSetMenu ( argVal0, argVal1 ) ;
    				
    			} catch (Exception e) {
    				if( dbg ) {
    					System.err.print("Caught exception while handling event: " );
    					e.printStackTrace(System.err);
    				}
    				return HResult.E_FAIL ;
    			}

    			return HResult.S_OK;
            }
            
            case 0x05:
            {
              	if( dbg ) System.err.println("Event onActivate called");
    			
    			boolean argVal0 = false ;
                int  argIdx0 = -1 ;
    			
                // Argument 0 is located the same way as for id 4 but read as a boolean; when it is
                // absent, onActivate receives false.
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
    					argVal0 = com.obtenex.comjni.Variant.jniGetBOOL( pDispParams + argIdx0 * com.obtenex.comjni.Variant.sizeof() ) ;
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

    			try {
    				
    				listener.onActivate ( argVal0 ) ;
    				
    			} catch (Exception e) {
    				if( dbg ) {
    					System.err.print("Caught exception while handling event: " );
    					e.printStackTrace(System.err);
    				}
    				return HResult.E_FAIL ;
    			}

    			return HResult.S_OK;
            }
            
            
        }
        if(dbg) System.err.println("Unsupported event with dispid " + dispidMember + "called");
        // Reached for every dispatch id other than 4 and 5.
        return HResult.DISP_E_MEMBERNOTFOUND;
    }
}
