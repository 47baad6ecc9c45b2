/*
 * Wraps a native buffer laid out like the COM EXCEPINFO struct, which carries error details back
 * from an automation call. Each accessor asks getBufferOffset for a field's address and then reads
 * or writes that address through NativeMemory, so nothing is copied into Java fields. The two
 * 16-bit codes share slot 0, the three BSTR fields use slots 1 to 3, the help context is in slot
 * 4, and scode is in slot 7.
 */
package com.obtenex.comjni;

public  class EXCEPINFO extends UDT
{
  public static final int BufferSize = 24 + 5 * PTR_SIZE;

  /**
   * Uses the super(int) constructor, with BufferSize as the size, instead of attaching to an
   * existing address.
   */
  public EXCEPINFO() {
    super(BufferSize);
  }


  /**
   * Attaches to an EXCEPINFO at an existing address, for example one filled in by a native call.
   */
  public EXCEPINFO(final long buffer) {
    super(buffer, BufferSize);
  }


  public void setWCode(final short wCode) throws
      ComJniException {
    // wCode is the first 16-bit field of slot 0, and wReserved follows it at byte offset 2.
    final long ptrLocWcode = getBufferOffset(0, 0);
    NativeMemory.jniSetShort(ptrLocWcode, wCode);
  }


  public short getWCode() throws
      ComJniException {
    final long ptrLocWcode = getBufferOffset(0, 0);
    return NativeMemory.jniGetShort(ptrLocWcode);
  }


  public void setWReserved(final short wReserved) throws
      ComJniException {
    final long ptrLocWReserved = getBufferOffset(2, 0);
    NativeMemory.jniSetShort(ptrLocWReserved, wReserved);
  }


  public short getWReserved() throws
      ComJniException {
    final long ptrLocWReserved = getBufferOffset(2, 0);
    return NativeMemory.jniGetShort(ptrLocWReserved);
  }


  public void setBstrSource(final String bstrSource) throws
      ComJniException {
    // jniReplaceString writes the new text into the BSTR field at this location as VT_BSTR, so the
    // Java string is never stored directly in the struct.
    final long ptrLocBstrSource = getBufferOffset(0, 1);
    NativeMemory.jniReplaceString(ptrLocBstrSource, bstrSource, VarType.VT_BSTR);
  }


  public String getBstrSource() throws
      ComJniException {
    final long ptrLocBstrSource = getBufferOffset(0, 1);
    return NativeMemory.jniGetString(ptrLocBstrSource, true, VarType.VT_BSTR);
  }


  public void setBstrDescription(final String bstrDescription) throws
      ComJniException {
    final long ptrLocBstrDescription = getBufferOffset(0, 2);
    NativeMemory.jniReplaceString(ptrLocBstrDescription, bstrDescription, VarType.VT_BSTR);
  }


  public String getBstrDescription() throws
      ComJniException {
    final long ptrLocBstrDescription = getBufferOffset(0, 2);
    return NativeMemory.jniGetString(ptrLocBstrDescription, true, VarType.VT_BSTR);
  }


  public void setBstrHelpFile(final String bstrHelpFile) throws
      ComJniException {
    final long ptrLocBstrHelpFile = getBufferOffset(0, 3);
    NativeMemory.jniReplaceString(ptrLocBstrHelpFile, bstrHelpFile, VarType.VT_BSTR);
  }


  public String getBstrHelpFile() throws
      ComJniException {
    final long ptrLoc = getBufferOffset(0, 3);
    return NativeMemory.jniGetString(ptrLoc, true, VarType.VT_BSTR);
  }

  public void setDwHelpContext(final int dwHelpContext) throws
    ComJniException {
  // The help context is a 32-bit value with a slot of its own, which places it after the three
  // string pointers.
  final long ptrLocDwHelpContext = getBufferOffset(0 , 4);
  NativeMemory.jniSetInt(ptrLocDwHelpContext, dwHelpContext);
}

  public int getDwHelpContext() throws
      ComJniException {
    final long ptrLocDwHelpContext = getBufferOffset(0 , 4);
    return NativeMemory.jniGetInt(ptrLocDwHelpContext);
  }

  public void setScode(final int scode) throws
      ComJniException {
    // Slots 5 and 6 have no accessors in this class, so scode is read and written at slot 7.
    final long ptrLocScode = getBufferOffset(0, 7);
    NativeMemory.jniSetInt(ptrLocScode, scode);
  }


  public int getScode() throws
      ComJniException {
    final long ptrLocScode = getBufferOffset(0, 7);
    return NativeMemory.jniGetInt(ptrLocScode);
  }

}
