/*
 * Declares the COM IPicture calls, which read a picture's handle, palette, type and size, draw it,
 * and save it. Handles and device contexts are passed as int. Values that come back through out
 * parameters use int arrays or a NativeMemory buffer.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IPicture extends IUnknown
{
  public final static Guid IID = new Guid(
      0x7bf80980, (short)0x0000bf32, (short)0x0000101a,
      new char[]{});

  public  int getHandle() throws
      ComJniException;

  public  int getHPal() throws
      ComJniException;

  public  short getType() throws
      ComJniException;

  public  int getWidth() throws
      ComJniException;

  public  int getHeight() throws
      ComJniException;

  /**
   * The first four ints give the target rectangle on hdc, and the next four give the source area.
   * rect is a NativeMemory buffer that is passed through unchanged.
   */
  public  void render( final int  hdc,
                       final  int dxSrc,
                       final  int dySrc,
                       final  int dxSrcXform,
                       final  int dySrcXform,
                       final  int xSrcHim,
                       final  int ySrcHim,
                       final  int  cxSrc,
                       final  int cySrc,
                       final  NativeMemory rect ) throws ComJniException;

  public  void setHPal( final  int  hPal) throws
      ComJniException;

  public  int getCurDC( ) throws
      ComJniException;

  /**
   * Puts the device context into hdcIn, and returns the previous one and the bitmap handle through
   * hdcOut and bitmapOut.
   */
  public  void selectPicture( final  int   hdcIn,
                              int[] hdcOut,
                              int[] bitmapOut ) throws
      ComJniException;

  public  boolean getKeepOriginalFormat( ) throws
      ComJniException;

  public  void setKeepOriginalFormat( final boolean keep_original_format ) throws
      ComJniException;

  public  void pictureChanged( ) throws
      ComJniException;

  /**
   * Writes the picture to the stream buffer, and the number of bytes written goes into size.
   */
  public  void saveAsFile(
                          final  NativeMemory stream,
                          final  boolean save_memory_copy,
                          final  int[] size ) throws
      ComJniException;

  public  int  getAttributes( ) throws
      ComJniException;

  public  void setHdc( final  int hdc ) throws
      ComJniException;

}
