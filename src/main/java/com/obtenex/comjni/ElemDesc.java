package com.obtenex.comjni;

public class ElemDesc extends UDT
{
  public final static int BufferSize =
      TypeDesc.BufferSize + Math.max(IDLDesc.BufferSize, ParamDesc.BufferSize);

  private ElemDesc(long buffer) {
    super(buffer, BufferSize);
  }


  public static ElemDesc attach(long buffer) {
    ElemDesc ed = null;
    if (buffer != 0) {
      ed = new ElemDesc(buffer);
    }
    return ed;
  }


  protected void finalize() {
    super.detachBuffer();
    td = null;
  }

  public void release() {
    finalize();
  }


  public  Variant getDefaultValue() throws
      ComJniException {
    long buffer = ParamDesc.getPparamdescex(getBufferOffset(TypeDesc.BufferSize , 0) );
    return ParamDescEx.getVarDefaultValue(buffer);
  }


  public short getParamFlags() throws
      ComJniException {
    return ParamDesc.getWParamFlags(getBufferOffset(TypeDesc.BufferSize , 0) );
  }


  public void setParamFlags(short p) throws
      ComJniException {
    ParamDesc.setWParamFlags(getBufferOffset(TypeDesc.BufferSize , 0), p );
  }


  TypeDesc td;

  public TypeDesc getTDesc() throws
     ComJniException {
   long buffer = getBufferOffset( 0, 0);
   if(td == null || td.getBuffer() != buffer) {
     td = (buffer == 0)? null : new TypeDesc(buffer);
   }
   return td;
 }

  /*
   *   struct tagIDLDESC
   *   {
   *   ULONG_PTR dwReserved;
   *   USHORT wIDLFlags;
   *   }
   */
  /*
   * struct tagPARAMDESC
   *{
   * LPPARAMDESCEX pparamdescex;
   *  USHORT wParamFlags;
   *}
   * PARAMDESC,        *LPPARAMDESC;
   */
  /*
   * struct tagPARAMDESCEX {
   * ULONG cBytes;
   * VARIANTARG varDefaultValue;
   *} PARAMDESCEX, *LPPARAMDESCEX;
   */
  /*
   *
   * typedef struct tagELEMDESC {
   * TYPEDESC tdesc;
   * union{
   * IDLDESC idldesc;
   * PARAMDESC paramdesc;
   *} u;
   * } ELEMDESC;
   */
}
