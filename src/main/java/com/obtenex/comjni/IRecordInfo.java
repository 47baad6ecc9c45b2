/*
 * Declares the COM IRecordInfo calls, which describe a user-defined record type and work on its
 * instances through raw addresses. recordCreate and recordCreateCopy return a new record, which is
 * later passed to recordDestroy. recordInit, recordClear and recordCopy work on memory the caller
 * provides, sized by getSize. Fields are read and written by name as Variant values.
 */
package com.obtenex.comjni;

import com.obtenex.util.Guid;

public interface IRecordInfo extends IUnknown
{
  public final static Guid IID = new Guid(
      0x0000002f, (short)0x00000000, (short)0x00000000,
      new char[]{});

	public  void  recordInit(final  long pvNew) throws
      ComJniException;

	public  void  recordClear(final  long pvExisting) throws
      ComJniException;

	public  void  recordCopy(final  long pvExisting ,final  long pvNew) throws
      ComJniException;

	public Guid  getGuid( ) throws
      ComJniException;

	public String  getName( ) throws
      ComJniException;

	public  int  getSize( ) throws
      ComJniException;

	public  ITypeInfo  getTypeInfo( ) throws
      ComJniException;

	public  Variant  getField(final  long pvData, final  String  szFieldName) throws
      ComJniException;

	/**
	 * Unlike getField, this returns a reference to the field in place. pvarField receives the
	 * Variant and ppvDataCArray receives the field's data address.
	 */
	public  void  getFieldNoCopy(final  long pvData, final String szFieldName,
                               Variant[] pvarField, NativeMemory ppvDataCArray) throws
      ComJniException;

	public  void  putField( final  int wFlags, final  long pvData,
                          final  String szFieldName,
                          final  Variant[] pvarField ) throws
      ComJniException;

	public  void  putFieldNoCopy( final  int wFlags, final  long pvData,
                                final  String szFieldName, final Variant[] pvarField ) throws
      ComJniException;

	/**
	 * pCount[0] carries the array capacity in and the number of names out, and pbstrCArray
	 * receives that many names.
	 */
	public  void  getFieldNames(    int[]  pCount, // [in, out]
                              String[]  pbstrCArray ) throws //[0..COUNT-1][out]
      ComJniException;

	public  void  isMatchingType(final  IRecordInfo pRecordInfo ) throws
      ComJniException;

	public long /*pvRecord*/  recordCreate( ) throws
      ComJniException;

	public long /*pvRecord*/  recordCreateCopy(  long pvSource ) throws
      ComJniException;

	public  void  recordDestroy(final  long pvRecord ) throws
      ComJniException;

}
