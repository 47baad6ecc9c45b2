/*
 * Static wrappers that forward to native methods: the folder-picker overloads fill in 0 for the
 * window handle and null for the root when omitted, and the stream method wraps a native pointer
 * as an IStream.
 */
package com.obtenex.winsh;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.Dll;
import com.obtenex.comjni.IStream;
import com.obtenex.comjni.jcw.IStreamJCW;

public class Shell
{
  public static String BrowseForFolder(String title)
  {
    return jniBrowseForFolder(0L, title, null);
  }

  public static String BrowseForFolder(String title, String root)
  {
    return jniBrowseForFolder(0L, title, root);
  }

  public static String BrowseForFolder(String title, String root, long hWnd)
  {
    return jniBrowseForFolder(hWnd, title, root);
  }

  public static IStream createStreamOnFile(String filePath, int STGM)
    throws ComJniException
  {
    // The native call returns a raw COM pointer as a long, which is then wrapped as a Java
    // IStream.
    return IStreamJCW.getIStreamFromComPtr(jniCreateStreamOnFile(filePath, STGM), false);
  }

  private static native String jniBrowseForFolder(long hWnd, String title, String root);

  private static native long jniCreateStreamOnFile(String filePath, int STGM)
    throws ComJniException;

  // Loads the native library before any native method is called
  static
  {
    // Runs once on class load.
    Dll.start();
  }
}
