/*
 * getOpenFileName converts the AWT owner into a window handle with Util.getHWND and passes it,
 * with the title, directory and filter text, to a native method.
 */
package com.obtenex.windlg;

import com.obtenex.comjni.Dll;
import com.obtenex.win.Util;

import java.awt.Component;

public class ComDlg {
  static {
    Dll.start();
  }
 
  public static String getOpenFileName(Component owner, String title, String initialDir, String extensionName, String extension) {
    return jniGetOpenFileName1(
      Util.getHWND(owner),
      title,
      initialDir,
      extensionName + "(" + extension + ")",
      extension);
  }



  static native String jniGetOpenFileName1(long hwnd, String title, String initialDir, String extensionName, String extension);

}
