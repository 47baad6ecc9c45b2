package com.obtenex.comjni;

/** Managed wrapper for native ARRAYDESC structure */
public class ArrayDesc
{
	TypeDesc td;
	public TypeDesc getTDesc() throws ComJniException {
		// The TypeDesc wrapper is created on the first call and reused afterwards. It wraps the
		// same address as this descriptor.
		if (td == null)
			td = new TypeDesc(mPtr);
		return td;
	}
	public short dimCount() throws ComJniException {
		// The dimension count sits directly after the embedded TypeDesc.
		return NativeMemory.jniGetShort(mPtr + TypeDesc.BufferSize);
	}
	public SafeArray.Bound[] getBounds() throws ComJniException {
		// A negative count read from memory makes this allocation throw
		// NegativeArraySizeException. A count of zero gives an empty array.
		SafeArray.Bound[] b = new SafeArray.Bound[dimCount()];
		// Bounds start 4 bytes after the TypeDesc and take 8 bytes each. With 2 dimensions they
		// sit at TypeDesc.BufferSize + 4 and TypeDesc.BufferSize + 12.
		long p = mPtr + TypeDesc.BufferSize + 4L;
		for (int i=0 ; i < b.length ; ++i) {
			b[i] = new SafeArray.Bound(SAFEARRAYBOUND.getLLbound(p), SAFEARRAYBOUND.getCElements(p));
			p += SAFEARRAYBOUND.BufferSize;
		}
		return b;
	}
	
	/* private implementation */
	private ArrayDesc(long ptr) { mPtr = ptr; }

	/* property values */
	/*package*/ final long mPtr;
		
	
	/** An instance of this class is only available for specific objects. Therefore there is no default constructor
	  * @return the wrapper, null if the given pointer is 0 */
	public static ArrayDesc attach(long nativePtr) {
		return (nativePtr == 0) ? null : new ArrayDesc(nativePtr);
	}

	/** Size of native buffer that is wrapped by this class */
	public static final int BufferSize = TypeDesc.BufferSize + 4 + Dll.cnVtblEntrySize;
}
