package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.Dll;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.SafeArray;
import com.obtenex.comjni.UDT;
import com.obtenex.comjni.Variant;
import com.obtenex.util.Guid;

/**
 * IUnknownJCW is the JCW implementation of IUnknown.
 * All COM interfaces are exposed as java interfaces, and implemented
 * by JCW classes. An instance of the IUnknownJCW can be any derived
 * class of IUnknown (IUnknownJCW, IDispatchJCW, etc.)
 * @see com.obtenex.comjni.IUnknown
 */
public class IUnknownJCW implements IUnknown
{
	/**
	 * Zero means no interface is held. release, detachPtr and isValid all test or set this value,
	 * and every native call is passed it.
	 */
	protected long mComPtr = 0;
	static
	{
		// This runs when the class is first loaded, which happens before any subclass is
		// constructed. Dll.start therefore runs before the natives below are reached.
		Dll.start();
	}
	
	/**
	 * Returns a new IUnknown instance for the given pointer. If comPtr is null,
	 * this method returns null.
	 * @param comPtr The pointer to use as the new objects IUnknown pointer
	 * @param addRef If true then AddRef will be called on the pointer before
	 * constructing the new IUnknown
	 * @return A new object wrapping the given pointer as a IUnknown, or null
	 * if comPtr was null
	 */
	public static IUnknown getIUnknownFromComPtr(long comPtr, boolean addRef)
	{
		return comPtr == 0 ? null : new IUnknownJCW(comPtr, addRef);
	}
	/**
	 * Returns a new IUnknown instance for the given pointer. If ptr is null,
	 * this method returns null.
	 * @param ptr The pointer to use as the new objects IUnknown pointer
	 * @param addRef If true then AddRef will be called on the pointer before
	 * constructing the new IUnknown
	 * @return A new object wrapping the given pointer as a IUnknown, or null
	 * if ptr was null
	 */
	public static IUnknown getIUnknownFromPtr(long ptr, boolean addRef)
	{
		return ptr == 0 ? null : new IUnknownJCW(ptr, addRef);
	}
	/**
	 * Returns a new IUnknown instance for the given IUnknown.
	 * @param unk The object to use as the basis for the new IUnknown
	 * @return A new IUnknown instance, or null if unk was null
	 */
	public static IUnknown getIUnknownFromIUnknown(IUnknown unk) throws ComJniException
	{
		return unk == null ? null : new IUnknownJCW(unk);
	}

	/**
	 * Constructs a new IUnknownJCW using the given pointer
	 * @param comPtr A pointer to a COM instance. The pointer MUST be a valid IUnknown
	 * pointer.
	 * @param addRef If true then AddRef will be called on the pointer
	 * @see com.obtenex.comjni.IUnknown
	 */
	protected IUnknownJCW(long comPtr, boolean addRef)
	{
		mComPtr = comPtr;
		// Without addRef, the wrapper adopts the caller's reference and release() drops it once.
		// The caller must not also release it.
		if (addRef && mComPtr != 0)
			jniAddRef(comPtr);
	}
	
	/**
	 * Constructs a new IUnknownJCW using the given riid. 
	 * The IUnknown will be used as the basis for QueryInterface.
	 * @param unk The IUnknown pointer to use as the basis for the new object. 
	 * The given IUnknown can be an instance of IUnknown or any derivative of IUnknown
	 * (IDispatch, etc). 
	 * @param riid The GUID of the desired interface.
 	 * @see com.obtenex.comjni.IUnknown
 	 * @see com.obtenex.util.Guid
	 */
	protected IUnknownJCW(IUnknown unk, Guid riid) throws ComJniException
	{
		// unk keeps its own reference. This wrapper owns only the reference that QueryInterface
		// returns.
		mComPtr	= unk.QueryInterface(riid);
	}
	
	/**
	 * Constructs a new IUnknownJCW using the given pointer. The
	 * default interface, IUnknown, will be used.
	 * @param ptr A pointer to an IUnknown instance
 	 * @see com.obtenex.comjni.IUnknown
	 */
	protected IUnknownJCW(long ptr) throws ComJniException
	{
		// This delegates to the (long, Guid) constructor, so even a plain IUnknown wrap performs
		// QueryInterface and leaves ptr's reference with the caller.
		this(ptr, IUnknown.IID);
	}

	/**
	 * Constructs a new IUnknownJCW using the given object. The
	 * default interface, IUnknown, will be used.
	 * @param unk The IUnknown pointer to use as the basis for the new object. 
	 * The given IUnknown can be an instance of IUnknown or any derivative of IUnknown
	 * (IDispatch, etc). 
 	 * @see com.obtenex.comjni.IUnknown
	 */
	protected IUnknownJCW(IUnknown unk) throws ComJniException
	{
		this(unk, IUnknown.IID);
	}
	
	/**
	 * Converts the given pointer to an instance of this interface. The pointer
	 * MUST be a valid IUnknown pointer. QueryInterface will be called on the
	 * IUnknown for IUnknown.
	 * @param comPtr The IUnknown pointer to wrap
	 * @param release If true then Release will be called on the IUnknown before
	 * returning from this method
 	 * @see com.obtenex.comjni.IUnknown
	 */
	protected IUnknownJCW(long comPtr, boolean unused, boolean release) throws ComJniException
	{
		// The middle flag only selects this overload. QueryInterface for IUnknown runs first, then
		// comPtr is released if requested.
		this(comPtr, IUnknown.IID, release);
	}
	
	/**
	 * Constructs a new IUnknownJCW for the given desired interface of the pointer.
	 * @param comPtr The IUnknown pointer to use as the basis for QueryInterface.
	 * @param riid The GUID of the desired interface.
 	 * @see com.obtenex.comjni.IUnknown
 	 * @see com.obtenex.util.Guid
	 */
	protected IUnknownJCW(long comPtr, Guid riid) throws ComJniException
	{
		// comPtr is left untouched, and its reference remains the caller's to release.
		mComPtr = jniQI(comPtr, riid);
	}

	/**
	 * Constructs a new IUnknownJCW for the given desired interface of the pointer.
	 * @param comPtr The IUnknown pointer to use as the basis for the new object. 
	 * @param riid The GUID of the desired interface.
	 * @param release If true then Release will be called on comPtr after
	 * QueryInterface
 	 * @see com.obtenex.comjni.IUnknown
 	 * @see com.obtenex.util.Guid
	 */
	protected IUnknownJCW(long comPtr, Guid riid, boolean release) throws ComJniException
	{
		// QueryInterface runs before Release, so the object cannot be freed between the two. If
		// jniQI throws, comPtr is not released.
		mComPtr = jniQI(comPtr, riid);
		if(release)
		    jniRelease(comPtr);
	}
	
	/**
	 * A wrapper that was never released still drops its reference when collected. Errors are
	 * swallowed because the JVM ignores exceptions thrown from finalize.
	 */
	protected synchronized void finalize()
	{
		try
		{
			release();
		}
		catch(Throwable t) { /* Swallow */ }
	}

	/**
	 * Releases this IUnknownJCW pointer.
	 * @see com.obtenex.comjni.IUnknown
	 */
	public synchronized int release()
	{
		// mComPtr is zeroed after the first release, so later calls, including finalize, return 0
		// without touching native code.
		int ret = 0;
		if(mComPtr != 0)
		{
			ret      = jniRelease(mComPtr);
			mComPtr  = 0;
		}
		return ret;
	}

	/**
	 * Calls QueryInterface with the given riid.
	 * @param riid The GUID of the desired interface.
 	 * @see com.obtenex.comjni.IUnknown
 	 * @see com.obtenex.util.Guid
	 */
	public long QueryInterface(Guid riid) throws ComJniException
	{
		// QueryInterface hands the new reference to the caller. This wrapper's own reference is
		// unaffected.
		return jniQI(mComPtr, riid);
	}
	
	/**
	 * @see com.obtenex.comjni.IUnknown#getAddRefPtr()
	 */
	public long getAddRefPtr()
	{
		// The caller owns the extra reference and must release it; the wrapper still holds its
		// own.
		jniAddRef(mComPtr);
		return mComPtr;
	}
	
	public long getPtr()
	{
		// No reference is added. The value is usable only while this wrapper still holds it.
		return mComPtr;
	}

	/**
	 * Detaches the pointer, giving up ownership of the pointer to the caller
	 */
	public synchronized long detachPtr()
	{
		// After detaching, release and finalize do nothing, so the caller must release the
		// returned pointer.
		long tmp = mComPtr;
		mComPtr = 0;
		return tmp;
	}

	public synchronized boolean isValid()
	{
		return (mComPtr != 0);
	}
	
    /**
     * <strong>Highly technical method. Wrapped in JCW methods. Do NOT use!</strong><br>
     * <br>
     * Wraps the SafeArray in a vtbl argument that keeps a reference to it.
     */
	protected Variant createVTblSAArg(SafeArray sa) throws ComJniException
	{
		// VTblArg keeps sa reachable while the native argument refers to it.
		return new VTblArg(sa, jniCreateVTblSAArg(sa.getComPtr()));
	}

    /**
     * <strong>Highly technical method. Wrapped in JCW methods. Do NOT use!</strong><br>
     * <br>
     * Wraps the Variant in a vtbl argument that keeps a reference to it.
     */
	protected static Variant createVTblVArg(Variant v) throws ComJniException
	{
		return new VTblArg(v, jniCreateVTblVArg(v.getComPtr()));
	}
	
    /**
     * <strong>Highly technical method. Wrapped in JCW methods. Do NOT use!</strong><br>
     * <br>
     * Wraps the allocated UDT in a vtbl argument that keeps a reference to it.
     */
	protected Variant createVTblRArg(UDT udt) throws ComJniException
	{
	    // An unallocated UDT is rejected before its buffer address and size reach native code.
	    if ( udt.getBuffer() == 0 || udt.getSize() <= 0 )
	        throw new IllegalArgumentException("UDT must be allocated");
	    
		return new VTblArg(udt, jniCreateVTblRArg(udt.getBuffer(), udt.getSize()));
	}
	
	static class VTblArg extends Variant
	{
		/**
		 * This field exists only to keep the referenced object reachable; release clears it.
		 */
		Object ref;
		VTblArg(Object referenced, long ptr)
		{
			super(ptr, 0L);
			ref = referenced;
		}
		public void release() throws ComJniException
		{
		    // The native argument is cleared first, then the Java reference is dropped, then the
		    // Variant itself is released.
		    if (getComPtr() != 0)
		        jniClearVTblVArg(this.getComPtr());
			ref = null;
			super.release();
		}
	}
	
	/**
     * <strong>Technical method. Use care when using directly.<br>
     * <br>
     * This method clears the specified vtbl argument.
     * </strong>
	 */
	private static native void jniClearVTblVArg(long pVt);

	
	/**
     * <strong>Technical method. Use care when using directly.<br>
     * <br>
	 * Creates a vtbl argument for the given Variant
	 * </strong>
	 */
	static native long jniCreateVTblVArg(long pVt);

	/**
     * <strong>Technical method. Use care when using directly.<br>
     * <br>
	 * Creates a vtbl argument for the given SafeArray
	 * </strong>
	 */
	static native long jniCreateVTblSAArg(long pSa);

	/**
     * <strong>Technical method. Use care when using directly.<br>
     * <br>
	 * Creates a vtbl argument for the given UDT buffer
	 * </strong>
	 */
	static native long jniCreateVTblRArg(long pBuffer, int size);

   /**
     * <strong>Technical method. Use care when using directly.<br>
     * <br>
     * Converts the given pointer to an IUnknown; returns null if ptr is null.<br>
     * </strong>
     */
	public static IUnknown convertComPtrToIUnknown(long ptr, boolean release) throws ComJniException
	{
		// The pointer is queried for IUnknown, so the wrapper holds its own reference. release
		// decides whether the caller's reference is dropped.
		return ptr == 0 ? null : new IUnknownJCW(ptr, IUnknown.IID, release);
	}

	private static native int  jniRelease(long ptr);
	private static native void jniAddRef(long ptr);
	private static native long jniQI	 (long ptr, Guid riid) throws ComJniException;
	
	static native void jniVtblCall (long ptr, int vtblOffset, long[] vargs, Guid riid) throws ComJniException; 
	static native void jniVtblCallL(long ptr, int vtblOffset, long[] vargs, Guid riid) throws ComJniException; 

	/**
	 * Makes a low level direct call to the vtbl of the pointer.
	 * All arguments MUST be COM types.
	 * @param vtblOffset The position of the method's function pointer in the VTable
	 * @param args The arguments to be passed to the method
	 * @see com.obtenex.comjni.Variant
	 */
	public void vtblCall(int vtblOffset, Variant[] args) throws ComJniException
	{
		vtblCall(vtblOffset, args, (Guid)null);
	}

	/**
	 * Makes a low level direct call to the vtbl of the pointer for the given interface riid.
	 * All arguments MUST be COM types.
	 * @param vtblOffset The position of the method's function pointer in the VTable
	 * @param args The arguments to be passed to the method
	 * @param riid The interface for which the offset is relative to. May be null.
 	 * @see com.obtenex.comjni.Variant
 	 * @see com.obtenex.util.Guid
	 */
	public void vtblCall(int vtblOffset, Variant[] args, Guid riid) throws ComJniException
	{
		// Only the Variants' native pointers are passed, and the Variants remain the caller's to
		// release. A null element throws NullPointerException before the call.
		long[]	pArgs 	= new long[args.length];
		int i;
		for(i = 0; i < args.length; i++)
			pArgs[i] = args[i].getComPtr();

		jniVtblCall(mComPtr, vtblOffset, pArgs, riid);
	}

	/**
	 * Makes a low level direct call to the vtbl of the pointer.
	 * All arguments MUST be COM types. The arguments MUST be manually released.
	 * @param vtblOffset The position of the method's function pointer in the VTable
	 * @param args The arguments to be passed to the method
 	 * @see com.obtenex.comjni.Variant
	 */
	public void vtblCallL(int vtblOffset, Variant[] args) throws ComJniException
	{
		vtblCallL(vtblOffset, args, (Guid)null);
	}

	/**
	 * Calls vtblCallL with a single argument.
	 * @param vtblOffset The position of the method's function pointer in the VTable
	 * @param arg The argument to be passed to the method
	 * @param riid The interface for which the offset is relative to. May be null.
	 */
	public void vtblCallL(int vtblOffset, Variant arg, Guid riid) throws ComJniException
	{
		vtblCallL(vtblOffset, new Variant[]{arg}, riid);
	}

	/**
	 * Calls vtblCallL without arguments.
	 * @param vtblOffset The position of the method's function pointer in the VTable
	 * @param riid The interface for which the offset is relative to. May be null.
	 */
	public void vtblCallL(int vtblOffset, Guid riid) throws ComJniException
	{
		vtblCallL(vtblOffset, new Variant[0], riid);
	}

	/**
	 * Makes a low level direct call to the vtbl of the pointer for the given interface riid.
	 * All arguments MUST be COM types. The arguments MUST be manually released.
	 * @param vtblOffset The position of the method's function pointer in the VTable
	 * @param args The arguments to be passed to the method
	 * @param riid The interface for which the offset is relative to. May be null.
 	 * @see com.obtenex.comjni.Variant
 	 * @see com.obtenex.util.Guid
	 */
	public void vtblCallL(int vtblOffset, Variant[] args, Guid riid) throws ComJniException
	{
		// As in vtblCall, no argument is released here. Every caller must release args itself, as
		// getCustData does.
		long[]	pArgs 	= new long[args.length];
		int i;
		for(i = 0; i < args.length; i++)
			pArgs[i] = args[i].getComPtr();

		jniVtblCallL(mComPtr, vtblOffset, pArgs, riid);
	}

	/**
	 * Like vtblCallL, but this method releases the arguments as well.
	 * Essentially, this method is a shortcut to the following:
	 * <pre>
	 *    try
	 *    {
	 *       cmpObj.vtblCallL(0x1, new Variant[]{var});
	 *    }
	 *    finally
	 *    {
	 *       var.release();
	 *    }
	 * </pre>
	 * @param vtblOffset The position of the method's function pointer in the VTable
	 * @param args The arguments to be passed to the method. These argument are guaranteed
	 * to be released when this method returns.
 	 * @see com.obtenex.comjni.Variant
	 */
    public void vtblCallClear(int vtblOffset, Variant[] args, Guid riid) throws ComJniException
    {
        // i is assigned only when the call succeeds. On failure, every argument is released in the
        // catch and the original throwable is rethrown.
        int i;
        try
        {
            vtblCallL(vtblOffset, args, riid);
            i = 0;
        }
        catch( Throwable t )
        {
            for( int j = 0; j < args.length; j++ )
                args[j].releaseNoThrow();
            throw t;
        }
        
        // This is the success path. Arguments are released here, so they are released whether or
        // not the call threw.
        for( ; i < args.length; i++)
            args[i].releaseNoThrow();
    }
    
    public void vtblCallClear(int vtblOffset, Variant vtbl, Guid riid) throws ComJniException
    {
        Variant[] args = new Variant[]{vtbl};
        try
        {
            vtblCallL(vtblOffset, args, riid);
        }
        finally
        {
            // The single argument is released after the call, including when the call throws.
            vtbl.releaseNoThrow();
        }
    }

    
}
