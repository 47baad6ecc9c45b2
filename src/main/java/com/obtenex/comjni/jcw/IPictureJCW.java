/*
 * Wraps a native COM IPicture pointer so Java code can read a picture's handle, palette, type,
 * size and attributes, draw it, select it into a device context and save it. The static factories
 * return null for a zero pointer or a null unknown. Otherwise they pick one of the constructors,
 * each of which hands the pointer, an interface id or flags to IUnknownJCW. Each interface method
 * builds Variant arguments, calls its vtable slot through vtblCallL keyed to IPicture.IID, and
 * reads any out-values back. It then frees the variants with releaseNoThrow in a finally block, so
 * they are freed even when the call throws.
 */
package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IPicture;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.NativeMemory;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

public class IPictureJCW extends IUnknownJCW
  implements IPicture
{
  /**
   * addRef reaches the superclass as given, and a zero pointer gives null rather than a wrapper.
   */
  public static IPicture getIPictureFromComPtr(long ptr, boolean addRef)
    throws ComJniException
  {
    if (ptr == 0L) {
      return null;
    }
    return new IPictureJCW(ptr, addRef);
  }

  /**
   * Without an addRef flag the wrapper is built against IPicture.IID, so the superclass gets the
   * interface id instead of a reference flag.
   */
  public static IPicture getIPictureFromComPtr(long ptr)
    throws ComJniException
  {
    if (ptr == 0L) {
      return null;
    }
    return new IPictureJCW(ptr);
  }

  public static IPicture getIPictureFromUnknown(IUnknown unknown)
    throws ComJniException
  {
    if (unknown == null)
      return null;
    return new IPictureJCW(unknown);
  }

  public static IPicture convertComPtrToIPicture(long pUnknown, boolean release)
    throws ComJniException
  {
    if (pUnknown == 0L)
      return null;
    // The literal true fills the unread second parameter. The caller's release flag reaches
    // the superclass unchanged.
    return new IPictureJCW(pUnknown, true, release);
  }

  protected IPictureJCW(long ptr, boolean addRef)
    throws ComJniException
  {
    super(ptr, addRef);
  }

  protected IPictureJCW(long ptr)
    throws ComJniException
  {
    super(ptr, IPicture.IID);
  }

  protected IPictureJCW(long ptr, boolean unused, boolean release)
    throws ComJniException
  {
    super(ptr, IPicture.IID, release);
  }

  protected IPictureJCW(IUnknown unknown)
    throws ComJniException
  {
    super(unknown, IPicture.IID);
  }

  protected IPictureJCW(long ptr, Guid iid)
    throws ComJniException
  {
    super(ptr, iid);
  }

  protected IPictureJCW(IUnknown unknown, Guid iid)
    throws ComJniException
  {
    super(unknown, iid);
  }

  protected IPictureJCW(long ptr, Guid iid, boolean release)
    throws ComJniException
  {
    super(ptr, iid, release);
  }

  /**
   * Slot 3 comes right after the three IUnknown slots 0 to 2. The result variant is built with the
   * flag true, as each variant read back after a call is here, and its int is taken before the
   * finally block frees it.
   */
  public int getHandle()
    throws ComJniException
  {
    Variant result = new Variant(0, VarType.VT_INT, true);
    try {
      vtblCallL(3, result, IPicture.IID);
      return result.getInt(); } finally {
      result.releaseNoThrow();
    }
  }

  public int getHPal()
    throws ComJniException
  {
    Variant result = new Variant(0, VarType.VT_INT, true);
    try {
      vtblCallL(4, result, IPicture.IID);
      return result.getInt(); } finally {
      result.releaseNoThrow();
    }
  }

  /**
   * The type comes back as a two-byte VT_I2 value, hence getShort rather than getInt.
   */
  public short getType()
    throws ComJniException
  {
    Variant result = new Variant(0, VarType.VT_I2, true);
    try {
      vtblCallL(5, result, IPicture.IID);
      return result.getShort(); } finally {
      result.releaseNoThrow();
    }
  }

  public int getWidth()
    throws ComJniException
  {
    Variant result = new Variant(0, VarType.VT_I4, true);
    try {
      vtblCallL(6, result, IPicture.IID);
      return result.getInt(); } finally {
      result.releaseNoThrow();
    }
  }

  public int getHeight()
    throws ComJniException
  {
    Variant result = new Variant(0, VarType.VT_I4, true);
    try {
      vtblCallL(7, result, IPicture.IID);
      return result.getInt(); } finally {
      result.releaseNoThrow();
    }
  }

  /**
   * The ten arguments go in declaration order: the device context as VT_INT, the destination and
   * source rectangles as eight VT_I4 values, and prcWBounds wrapped as native memory. All are
   * inputs, so nothing is read back, and the finally loop frees each one.
   */
  public void render(int hdc, int x, int y, int cx, int cy, int xSrc, int ySrc, int cxSrc, int cySrc, NativeMemory prcWBounds)
    throws ComJniException
  {
    Variant[] fargs = { 
      new Variant(hdc, VarType.VT_INT, false), new Variant(x, VarType.VT_I4, false), new Variant(y, VarType.VT_I4, false), new Variant(cx, VarType.VT_I4, false), new Variant(cy, VarType.VT_I4, false), new Variant(xSrc, VarType.VT_I4, false), new Variant(ySrc, VarType.VT_I4, false), new Variant(cxSrc, VarType.VT_I4, false), new Variant(cySrc, VarType.VT_I4, false), 
      new Variant(prcWBounds) };
    try
    {
      vtblCallL(8, fargs, IPicture.IID); } finally {
      for (int i = 0; i < fargs.length; i++)
        fargs[i].releaseNoThrow(); 
    }
  }

  public void setHPal(int hPal) throws ComJniException {
    Variant arg0 = new Variant(hPal, VarType.VT_INT, false);
    try {
      vtblCallL(9, arg0, IPicture.IID);
    } finally {
      arg0.releaseNoThrow();
    }
  }

  public int getCurDC()
    throws ComJniException
  {
    Variant result = new Variant(0, VarType.VT_INT, true);
    try {
      vtblCallL(10, result, IPicture.IID);
      return result.getInt(); } finally {
      result.releaseNoThrow();
    }
  }

  /**
   * An out-array of exactly one element travels as a single by-reference int and is read back with
   * getInt. Null, empty or longer arrays go through wrapCStyleArray and are copied back with
   * getCStyleArrayValues. For example, new int[1] receives the previous device context in element
   * 0, while new int[3] is filled element by element.
   */
  public void selectPicture(int hdcIn, int[] phdcOut, int[] phbmpOut)
    throws ComJniException
  {
    Variant[] fargs = { 
      new Variant(hdcIn, VarType.VT_INT, false), (phdcOut != null) && (phdcOut.length == 1) ? new Variant(phdcOut[0], VarType.VT_INT, true) : Variant.wrapCStyleArray(phdcOut, VarType.VT_INT), (phbmpOut != null) && (phbmpOut.length == 1) ? new Variant(phbmpOut[0], VarType.VT_INT, true) : Variant.wrapCStyleArray(phbmpOut, VarType.VT_INT) };
    try
    {
      vtblCallL(11, fargs, IPicture.IID);
      if ((phdcOut != null) && (phdcOut.length == 1))
        phdcOut[0] = fargs[1].getInt();
      else {
        fargs[1].getCStyleArrayValues(phdcOut);
      }
      if ((phbmpOut != null) && (phbmpOut.length == 1))
        phbmpOut[0] = fargs[2].getInt();
      else
        fargs[2].getCStyleArrayValues(phbmpOut); } finally {
      for (int i = 0; i < fargs.length; i++)
        fargs[i].releaseNoThrow();
    }
  }

  /**
   * The boolean out-value starts as false with the read-back flag true, and slot 12 sets it.
   */
  public boolean getKeepOriginalFormat() throws ComJniException {
    Variant arg0 = new Variant(false, true);
    try {
      vtblCallL(12, arg0, IPicture.IID);
      return arg0.getBoolean();
    } finally {
      arg0.releaseNoThrow();
    }
  }

  public void setKeepOriginalFormat(boolean keep) throws ComJniException {
    Variant arg0 = new Variant(keep, false);
    try {
      vtblCallL(13, arg0, IPicture.IID);
    } finally {
      arg0.releaseNoThrow();
    }
  }

  /**
   * Slot 14 takes no arguments, so no variant is built or freed.
   */
  public void pictureChanged() throws ComJniException {
    vtblCallL(14, IPicture.IID);
  }

  /**
   * pStream is passed as native memory. pcbSize follows the same one-element rule as
   * selectPicture, so a one-element array gets the byte count written to element 0.
   */
  public void saveAsFile(NativeMemory pStream, boolean fSaveMemCopy, int[] pcbSize)
    throws ComJniException
  {
    Variant[] fargs = { 
      new Variant(pStream), new Variant(fSaveMemCopy, false), (pcbSize != null) && (pcbSize.length == 1) ? new Variant(pcbSize[0], VarType.VT_I4, true) : Variant.wrapCStyleArray(pcbSize, VarType.VT_I4) };
    try
    {
      vtblCallL(15, fargs, IPicture.IID);
      if ((pcbSize != null) && (pcbSize.length == 1))
        pcbSize[0] = fargs[2].getInt();
      else
        fargs[2].getCStyleArrayValues(pcbSize); } finally {
      for (int i = 0; i < fargs.length; i++)
        fargs[i].releaseNoThrow();
    }
  }

  /**
   * Slot 16 is the last IPicture slot this class calls.
   */
  public int getAttributes() throws ComJniException {
    Variant result = new Variant(0, VarType.VT_I4, true);
    try {
      vtblCallL(16, result, IPicture.IID);
      return result.getInt(); } finally {
      result.releaseNoThrow();
    }
  }

  public void setHdc(int hdc) throws ComJniException {
    // IPicture ends at slot 16 and has no slot of its own for this: the picture is selected into
    // hdc, and the previous device context and the bitmap are not asked for.
    selectPicture(hdc, null, null);
  }
}
