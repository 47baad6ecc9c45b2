package com.obtenex.comjni;

class ParamDescEx {

  static public Variant getVarDefaultValue(long PARAMDESCEX)
      throws ComJniException
  {
    // A zero address means there is no default value, and null is returned.
    if (PARAMDESCEX == 0) return null;
    // the default VARIANT starts at offset 8
    //..and by memory copy we then can wrap the local variant in a class instance:
    return Variant.VariantFromPtr(Variant.jniVariantCreateCopy(PARAMDESCEX + 8));
  }
}
