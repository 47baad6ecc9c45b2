package com.obtenex.comjni;

/**
 * Array of {@code VT_LPWSTR} strings.
 */
public class NativeStringsW extends NativeStrings {
  /**
   * Allocates asize empty slots for VT_LPWSTR strings.
   */
  public NativeStringsW(int asize) {
    super(asize);
  }

  public NativeStringsW(String[] s) {
    super(s, VarType.VT_LPWSTR);
  }

  /**
   * @return returns container content representation - VT_LPWSTR
   */
  public short getVt() {
    return VarType.VT_LPWSTR;
  }
}
