package com.obtenex.comjni;

/**
 * Array of {@code VT_LPSTR} strings.
 */
public class NativeStringsA extends NativeStrings {
  /**
   * Allocates asize empty slots for VT_LPSTR strings.
   */
  public NativeStringsA(int asize) {
    super(asize);
  }

  public NativeStringsA(String[] s) {
    super(s, VarType.VT_LPSTR);
  }

  /**
   * @return returns container content representation - VT_LPSTR
   */
  public short getVt() {
    return VarType.VT_LPSTR;
  }
}
