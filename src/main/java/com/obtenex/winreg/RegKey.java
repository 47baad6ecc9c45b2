/*
 * Treats an open registry key as a chain of RegKey objects. Roots come from predefined HKey
 * constants, and openKey creates a child that holds the handle returned by jniOpen and a link to
 * the key it was opened from. Every query and update passes the stored handle to a private native
 * method, which reports failures as WinRegException. close releases only non-root handles and then
 * sets hkey to 0, and finalize calls close. Each child stores its name relative to its parent, and
 * getFullName rebuilds the full path by walking up to the root.
 */
package com.obtenex.winreg;

import com.obtenex.comjni.Dll;
import com.obtenex.util.EnumToString;
import com.obtenex.winreg.enums.HKey;
import com.obtenex.winreg.enums.KeyType;

/**
 * Wrapper for key of WindowsRegistry
 **/
public class RegKey {

  static {
    Dll.start();
  }

  RegKey parent;
  long hkey; //handle

  /*Absolutely must use only MACROses (see WinReg.Enums.HKey*/
  public RegKey(long hkey){
    // Only predefined root constants are accepted here. parent stays null and close never passes a
    // root handle to jniClose.
    if (!EnumToString.hasValue(HKey.class, hkey))
      throw new IllegalArgumentException("arg must be one of the predefined constants in com.obtenex.winreg.enums.HKey");
    this.hkey = hkey;

    this.parent = null;
    this.name = null;

  }

  public RegKey getParent(){
    return parent;
  }

  public RegKey getRoot(){
    // Recurses up the parent chain until it reaches a key with no parent, which returns itself.
    return parent == null ? this : parent.getRoot();
  }

  public boolean isRoot(){
    return parent == null;
  }

  public void close() throws WinRegException {
    // Root handles are never released, but hkey is set to 0 for any key, so every later call on a
    // closed key passes 0 as the handle to native code.
    if (!isRoot() && hkey != 0)
      jniClose(hkey);
    hkey = 0;
  }

  public void finalize(){
    try{
     // Any exception from close is discarded here, so a failed release goes unreported.
     close();
    }
    catch(Exception x){
    }
  }


  public RegKey openKey(String keyName, boolean autoCreate) throws WinRegException {
    return openKey(keyName, autoCreate, 983103); // KEY_ALL_ACCESS
  }

  public RegKey openKey(String keyName, boolean autoCreate, int rights) throws WinRegException {
    // The child keeps keyName exactly as given, possibly with several backslash-separated
    // segments. getName later trims it to the last segment.
    return new RegKey(keyName, jniOpen(hkey, keyName, autoCreate, rights), this);
  }

  public boolean hasKey(String keyName) throws WinRegException {
       return jniHasKey(hkey, keyName);
  }

  public void deleteKey(String keyName) throws WinRegException {
    jniDeleteKey(hkey, keyName);
  }

	public int getKeyCount() throws WinRegException{
		return jniGetKeyCount(hkey);
	}

	public String getKeyName(int index) throws WinRegException {
		return jniGetKeyName(hkey, index);
	}

	public int getValueCount() throws WinRegException{
		return jniGetValueCount(hkey);
	}

  public ValueInfo getValueInfo() throws WinRegException {
    return getValueInfo(null);
  }

  public ValueInfo getValueInfo(String valueName) throws WinRegException {
    // The one-element arrays serve as out-parameters: the native call fills type[0], and in the
    // index overload also name[0].
    int [] type = new int[1];
    Object obj = jniGetValueS(hkey, valueName, type);
    return new ValueInfo(valueName, obj, type[0]);
  }

  public ValueInfo getValueInfo(int index) throws WinRegException {
    int [] type = new int[1];
    String [] name = new String[1];
    Object obj = jniGetValueI(hkey, index, name, type);
    return new ValueInfo(name[0], obj , type[0]);
  }

  public Object getValue() throws WinRegException {
    return getValue(null);
  }

  public Object getValue(String valueName) throws WinRegException {
    // Passes null instead of a type array, so only the value object comes back.
    return jniGetValueS(hkey, valueName, null);
  }

  public void setValue(Object value) throws WinRegException {
    setValue(null, value);
  }

  public void setValue(Object value, int type) throws WinRegException {
    setValue(null, value, type);
  }

  public void setValue(String valueName, Object value) throws WinRegException {
    // The registry type is inferred from the Java class by getObjType; for example, an Integer is
    // written as REG_DWORD.
    setValue(valueName, value, getObjType(value));
  }

  public void setValue(String valueName, Object value, int type) throws WinRegException  {
    jniSetValue(hkey, valueName, value, type);
  }

  public boolean hasValue(String valueName) throws WinRegException {
    return jniHasValue(hkey, valueName);
  }

  public void deleteValue(String valueName) throws WinRegException {
    jniDeleteValue(hkey, valueName);
  }

  public String getName(){
    if (isRoot())
      return "HKEY_" + EnumToString.toString(HKey.class, hkey, false, false);
    else{
      // Keeps the text after the last backslash, so "Software\\Foo" gives "Foo". Because the test
      // is i > 0, a name that starts with its only backslash is returned whole.
      int i = name.lastIndexOf('\\');
      return i > 0 ? name.substring(i+1) : name;
    }
  }

  public String getFullName(){
    // Appends the stored name, not getName(), so a child opened with a multi-segment path keeps
    // every segment in the full name.
    return isRoot() ? getName() : getParent().getFullName() + '\\' + name;
  }


  /**
   * Holds one value's name, data and registry type as filled in by the native read.
   */
  public static class ValueInfo {

    public final String name;
    public final Object value;
    public final int type;

    ValueInfo(String name, Object val, int type){
      this.name = name;
      this.value = val;
      this.type = type;
    }

    public String toString(){

      StringBuffer buf = new StringBuffer();


      buf.append('"');
      buf.append(name);
      buf.append('"');
      buf.append("=");

      // Builds a regedit-export-like line: strings in quotes, DWORDs as 8 hex digits and binary
      // data as comma-separated byte pairs.
      switch(type){
        case KeyType.REG_SZ:
          buf.append('"');
          buf.append(value);
          buf.append('"');
          break;

      case KeyType.REG_DWORD:
        buf.append("dword:");
        // The cast assumes the native side produced an Integer for REG_DWORD; for example, 255
        // prints as dword:000000FF.
        buf.append(intToHex((Integer)value));
        break;

      case KeyType.REG_BINARY:
        buf.append("hex:");
        // For the bytes 0x01 and 0xAB this loop yields hex:01,AB.
        for(int i = 0; i < ((byte[])value).length; i++){
          if (i>0)
            buf.append(',');
          buf.append(byteToHex(((byte[])value)[i]));
        }
        break;

      default:
        buf.append('(');
        buf.append(EnumToString.toString(KeyType.class, type));
        buf.append(')');
        buf.append(':');
        //FIXME String representation of value
        buf.append(value);
        break;

      }
      return buf.toString();
    }
  }

  /**
   * The checks run in order. null maps to REG_NONE, and any unlisted class, such as Long, throws
   * IllegalArgumentException.
   */
  public static int getObjType(Object obj){
    if (obj == null)
      return KeyType.REG_NONE;
    if (obj instanceof Integer)
      return KeyType.REG_DWORD;
    else
    if (obj instanceof java.lang.String)
      return KeyType.REG_SZ;
    else
    if (obj instanceof java.lang.String[])
      return KeyType.REG_MULTI_SZ;
    if (obj instanceof byte[])
      return KeyType.REG_BINARY;
    else
      throw new IllegalArgumentException("Object type can't be automatically mapped to Registry type");
  }

    String name;

    /**
     * This constructor skips the HKey check because hkey here is a handle returned by jniOpen
     * rather than a predefined constant.
     */
    RegKey(String name, long hkey, RegKey parent){
        this.name = name;
        this.hkey = hkey;
        this.parent = parent;
    }

  private static char [] intToHex(int i){
    char [] ch = new char[8];

    // Takes nibbles from the least significant one upward and fills ch from the right, so 0x1A2B
    // becomes "00001A2B".
    for(int j = 0; j < 8; j++)
      ch[7 - j] = hexToChar((char)((i >> (j * 4)) & 0x000F));

    return ch;
  }

  private static char [] byteToHex(byte i){
    char [] ch = new char[2];

    for(int j = 0; j < 2; j++)
      ch[1 - j] = hexToChar((char)((i >> (j * 4)) & 0x000F));

    return ch;
  }

  private static char hexToChar(char b){
    // Maps 0 to 9 onto '0' to '9' and 10 to 15 onto 'A' to 'F'.
    return b < 10 ? (char)('0' + b) : (char)('A' + b - 10);
  }


  private static native void jniClose(long hkey)
    throws WinRegException;

  private static native long jniOpen(long parenthkey, String keyPath, boolean autoCreate, int rights) 
    throws WinRegException;

  private static native int jniGetValueCount(long hkey)
    throws WinRegException;

  private static native Object jniGetValueS(long hkey, String valueName, int [] type)
    throws WinRegException;

  private static native Object jniGetValueI(long hkey, int id, String [] name, int [] type)
    throws WinRegException;

  private static native void jniSetValue(long hkey, String valueName, Object obj, int type)
    throws WinRegException;

  private static native void jniDeleteValue(long hkey, String valueName)
    throws WinRegException;

  private static native boolean jniHasValue(long hkey, String valueName)
    throws WinRegException;

  private static native boolean jniHasKey(long hkey, String keyPath)
    throws WinRegException;

  private static native int jniGetKeyCount(long hkey)
    throws WinRegException;

  /**
   * return Nth Name
   * index into an enumeration of the subkeys of this key
   */
  private static native String jniGetKeyName(long hkey, int id)
    throws WinRegException;

  private static native void jniDeleteKey(long hkey, String keyPath)
    throws WinRegException;

}
