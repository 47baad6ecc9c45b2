package com.obtenex.comjni;

/**
 * Array of strings, either {@code VT_BSTR}, {@code VT_LPWSTR}, or {@code VT_LPSTR}.
 */
public abstract class NativeStrings extends NativeMemory {
  /**
   * Reserves asize pointer slots of 8 bytes, e.g. 4 strings give 32 bytes; the slots are not
   * filled here.
   */
  protected NativeStrings(int asize) {
    super(asize * PTR_SIZE);
  }

  public NativeStrings(String[] s, short vt) {
    super(s, vt);
  }

  /**
   * Returns the number of strings in this container.
   */
  public int getSize() { return getSizeInPointers(); }

  /**
   * Retrieves a string identified by a user given index.
   *
   * @param index index of string to be returned.
   * @return the string at the given index.
   */
  public String getStringAt(int index) {
    // The index is not checked against getSize() here.
    return NativeMemory.jniGetStringAt(getBuffer(), index, getVt());
  }

  /**
   * Returns the strings as a array of String objects.
   */
  public String[] getStrings() {
    // Reads getSize() strings using the element type fixed by the subclass.
    return super.getStrings(getSize(), getVt());
  }

  /**
   * Replaces the string at a user given index position with a new one.
   *
   * @param index index of string to be replaced.
   * @param newStr new string.
   * @param realloc flag if memory will be reallocated / resized.
   */
  public void setStringAt(int index, String newStr, boolean realloc) {
    NativeMemory.jniSetStringAt(getBuffer(), index, newStr, realloc, getVt());
  }

  /**
   * Frees the strings of this container. This is equivalent to the
   * call <code>freeStrings(true)</code>.
   *
   * @throws java.lang.IllegalArgumentException if invalid vartype is set
   */
  public void freeStrings() {
    freeStrings(true);
  }

  /**
   * Frees the strings of this container.
   *
   * @param deletePtr flag if the internal memory should be freed, too.
   * @throws java.lang.IllegalArgumentException if invalid vartype is set
   */
  public void freeStrings(boolean deletePtr) {
    // The element type comes from getVt(). An unsupported type throws before anything is freed.
    super.freeStrings(getSize(), getVt(), deletePtr);
  }

  /**
   * Fixes how the elements are allocated, read and freed.
   */
  public abstract short getVt();
}
