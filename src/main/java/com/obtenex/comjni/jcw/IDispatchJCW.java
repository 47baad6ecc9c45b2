package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IDispatch;
import com.obtenex.comjni.ITypeInfo;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.LCID;
import com.obtenex.comjni.Variant;
import com.obtenex.util.Guid;

/**
 * Clase que encapsula un puntero COM a IDispatch.
 */
public class IDispatchJCW
    extends IUnknownJCW
    implements IDispatch
{

  /**
   * Obtiene un "wrapper" java para un puntero COM a interface IDispatch.
   * @param lComPtr Puntero COM encapsulado en un entero de 64 bits (long).
   * @param addRef Si el metodo AddRef debe llamarse sobre el puntero o no.
   */
  public static IDispatch getIDispatchFromPtr(long lComPtr, boolean addRef) {
    // A zero pointer gives null instead of a wrapper. Any other value is wrapped, with addRef
    // passed to IUnknownJCW unchanged.
    return (lComPtr == 0 ? null : new IDispatchJCW(lComPtr, addRef));
  }

  /**
   * Obtiene un "wrapper" java para un puntero COM a interface IDispatch.
   * @param lComPtr Puntero COM encapsulado en un entero de 64 bits (long).
   * @param addRef Si el metodo AddRef debe llamarse sobre el puntero o no.
   */
  public static IDispatch getIDispatchFromComPtr(long lComPtr, boolean addRef) {
    // Behaves exactly like getIDispatchFromPtr, and also maps a zero pointer to null.
    return (lComPtr == 0 ? null : new IDispatchJCW(lComPtr, addRef));
  }

  /**
   * Obtiene un puntero COM a la interface IDispatch, si existe, desde la interface
   * referenciada por el parametro 'unknown'.
   * @param unknown Un interface que es punto de partida para obtener la interface IDispatch.
   */
  public static IDispatch getIDispatchFromUnknown(IUnknown unknown) throws ComJniException
  {
    // A null unknown gives null. Otherwise the interface is obtained through IDispatch.IID, and a
    // failure surfaces as ComJniException.
    return (unknown == null ? null : new IDispatchJCW(unknown));
  }

  /**
   * Convierte un puntero COM a IDispatch pasado como long.
   * @param comPtr Un puntero COM.
   * @param release Indica si se debe llamar al m&eacute;todo Release sobre el
   *        puntero (true) o no (false).
   */
  public static IDispatch convertComPtrToIDispatch(long comPtr, boolean release)
      throws ComJniException
  {
    // The true only selects the constructor that ties the pointer to IDispatch.IID. release is the
    // flag that reaches the superclass.
    return (comPtr == 0 ? null : new IDispatchJCW(comPtr, true, release));
  }

  /**
   * Crea un "wrapper" para un puntero COM a un objeto IDispatch.
   * @param lComPtr Puntero COM a la interface IDispatch encapsulado en un entero de 64 bits.
   * @param addRef Si el "wrapper" debe incrementar o no el contador de referencias de la
   * interface.
   */
  protected IDispatchJCW(long lComPtr, boolean addRef) {
    // addRef is forwarded unchanged and no interface ID is supplied, so the pointer is taken as
    // already being an IDispatch.
    super(lComPtr, addRef);
  }

  /**
   * Crea un "wrapper" para un puntero COM, obteniendo la interface indicada.
   * @param lComPtr Puntero COM encapsulado en un entero de 64 bits.
   * @param iid     Identificador Unico del interface COM al que se quiere apuntar.
   * @throws ComJniException Si no se puede obtener el puntero al interface especificado.
   */
  protected IDispatchJCW(long lComPtr, Guid iid) throws ComJniException {
    super(lComPtr, iid);
  }

  /**
   * Crea un "wrapper" para un puntero COM, obteniendo la interface IDispatch.
   * @param lComPtr Puntero COM.
   * @throws ComJniException Si no se puede obtener el puntero al interface IDispatch.
   */
  protected IDispatchJCW(long lComPtr) throws ComJniException {
    this(lComPtr, IDispatch.IID);
  }

  /**
   * Crea un "wrapper" java para un objeto COM IDispatch.
   * @param unknown Objeto COM que se toma como punto de partida dentro de la jerarqu&iacute;a
   * de interfaces de un objeto COM para obtener el puntero COM al interface resultante.
   * @throws ComJniException Si no se puede obtener el puntero al interface especificado
   * de acuerdo con las reglas de QueryInterface.
   */
  protected IDispatchJCW(IUnknown unknown) throws ComJniException {
    super(unknown, IDispatch.IID);
  }

  /**
   * Crea un "wrapper" java para un objeto COM IDispatch.
   * @param unknown Objeto COM que se toma como punto de partida dentro de la jerarqu&iacute;a
   * de interfaces de un objeto COM para obtener el puntero COM al interface resultante.
   * @param iid     Identificador Unico del interface COM al que se quiere apuntar.
   * @throws ComJniException Si no se puede obtener el puntero al interface especificado
   * de acuerdo con las reglas de QueryInterface.
   */
  protected IDispatchJCW(IUnknown unknown, Guid iid) throws ComJniException {
    super(unknown, iid);
  }

  /**
   * Crea un "wrapper" para un puntero COM a un objeto IDispatch.
   * El segundo par&aacute;metro s&oacute;lo distingue esta sobrecarga.
   * @param lComPtr Puntero COM a la interface IDispatch encapsulado en un entero de 64 bits.
   * @param unused Sin efecto.
   * @param release Si el "wrapper" debe decrementar o no el contador de referencias de la
   * interface.
   */
  protected IDispatchJCW(long lComPtr, boolean unused, boolean release) throws ComJniException {
    // unused is never read, so the interface is always IDispatch.IID.
    super(lComPtr, IDispatch.IID, release);
  }

  /**
   * Crea un "wrapper" para un puntero COM a un objeto IDispatch.
   * @param lComPtr Puntero COM al interface encapsulado en un entero de 64 bits.
   * @param iid     Identificador Unico del interface COM al que se quiere apuntar.
   * @param release Si el "wrapper" debe decrementar o no el contador de referencias del
   * objeto COM.
   * @throws ComJniException Si no se puede obtener el puntero al interface especificado
   * de acuerdo con las reglas de QueryInterface.
   */
  protected IDispatchJCW(long lComPtr, Guid iid, boolean release)
      throws ComJniException
  {
    super(lComPtr, iid, release);
  }

  //==========================================================================
  //                   INTERFACE ID_DISPATCH
  //==========================================================================

  /**
   * Obtiene los identificadores de los argumentos identificados por sus nombres.
   * @param asNames Es un array de cadenas que contiene los nombres de los argumentos.
   * @return int[] Array de identificadores de argumentos.
   * @throws ComJniException Error interno
   */
  public int[] getIDsOfNames(String[] asNames) throws ComJniException {
    // The names are resolved in the locale from LCID.getLocalSystemDefault().
    return getIDsOfNames(asNames, LCID.getLocalSystemDefault());
  }

  /**
   * Obtiene los identificadores de los argumentos identificados por sus nombres.
   * @param asNames Es un array de cadenas que contiene los nombres de los argumentos.
   * @return int[] Array de identificadores de argumentos.
   * @throws ComJniException Error interno
   */
  public int[] getIDsOfNames(String[] asNames, int idLocale) throws ComJniException {
    // The names are resolved in the locale given here, not the system default.
    return jniGetIDsOfNames(mComPtr, asNames, idLocale);
  }

  /**
   * Indica si el objeto ofrece informaci&oacute;n de tipos.
   * @return boolean true si hay informaci&oacute;n de tipos disponible.
   * @throws ComJniException Error interno
   */
  public boolean hasTypeInfo() throws ComJniException {
    // Only a count of exactly 1 reports true. IDispatch reports 0 or 1 type infos, so every other
    // value is read as none.
    return jniGetTypeInfoCount(mComPtr) == 1;
  }

  /**
   * Obtiene referencia al interface ITypeInfo.
   * @return ITypeInfo
   * @throws ComJniException Error interno
   */
  public ITypeInfo getTypeInfo(int lcid) throws ComJniException {
    // The returned pointer is wrapped with false as the second flag, the same flag the enumerator
    // wrappers here use for pointers handed back by a call.
    return new ITypeInfoJCW(jniGetTypeInfo(mComPtr, lcid), false);
  }

  /**
   * Obtiene referencia al interface ITypeInfo.
   * @return ITypeInfo
   * @throws ComJniException Error interno
   */
  public ITypeInfo getTypeInfo() throws ComJniException {
    return this.getTypeInfo(LCID.getLocalSystemDefault());
  }

  /**
   * M&eacute;todo principal del interfaz IDispatch que da acceso a todo el protocolo
   * del interface.
   * @param dispIdMember Identifica al miembro.
   * @param idLocale Identificador de la configuracion local (LCID).
   * @param wFlags Flag que indica el tipo de acceso al miembro.
   * @param pDispParams Par&aacute;metros para la llamada al m&eacute;todo representado por
   * dispIdMember.
   * @param disIdNamedArgs Array de identificadores que representan argumentos por nombre.
   * @return Variant Resultado de la invocación al método.
   * @throws ComJniException Error interno
   */
  public Variant invoke(int        dispIdMember,
                        int        idLocale,
                        int        wFlags,
                        Variant[]  pDispParams,
                        int[]      disIdNamedArgs)
      throws ComJniException
  {
    // A null pDispParams stays null all the way to the native call, while an empty array becomes
    // an empty long[]. Every element must be non-null, or getComPtr throws NullPointerException.
    long[] lComPtrDispParms = (pDispParams == null ?
        null : new long[pDispParams.length]);
    if (pDispParams != null)
      for (int i = 0; i < lComPtrDispParms.length; i++) {
        // Positions are kept, so Variant i supplies pointer i.
        lComPtrDispParms[i] = pDispParams[i].getComPtr();
      }
    // Callers that ignore the result release it, as invokePut does. invokePut also allows for a
    // null result.
    return Variant.VariantFromPtr( jniInvoke( mComPtr,
                                              dispIdMember,
                                              idLocale,
                                              wFlags,
                                              lComPtrDispParms,
                                              disIdNamedArgs ) );
  }

  /**
   * Version simplificada del m&eacute;todo principal del interfaz IDispatch.
   * Da acceso a todo el protocolo del interface.
   * @param dispIdMember Identifica al miembro.
   * @param wFlags Flag que indica el tipo de acceso al miembro.
   * @param pDispParams Par&aacute;metros para la llamada al m&eacute;todo representado por
   * dispIdMember.
   * @return Variant Resultado de la invocación al método.
   * @throws ComJniException Error interno
   */
  public Variant invoke(int        dispIdMember,
                        int        wFlags,
                        Variant[]  pDispParams)
      throws ComJniException
  {
    long[] lComPtrDispParms = (pDispParams == null ?
        null : new long[pDispParams.length]);
    if (pDispParams != null)
      for (int i = 0; i < lComPtrDispParms.length; i++)
        lComPtrDispParms[i] = pDispParams[i].getComPtr();
    // This form passes no named arguments and uses the system default locale. Use the
    // five-argument form to pass either.
    return Variant.VariantFromPtr( jniInvoke( mComPtr,
                                              dispIdMember,
                                              LCID.getLocalSystemDefault(),
                                              wFlags,
                                              lComPtrDispParms,
                                              null ) );
  }

  /**
   * Version simplificada del m&eacute;todo principal del interfaz IDispatch.
   * Simula el uso de una propiedad del automatizador para obtener valores.
   * @param dispIdMember Identifica al miembro.
   * @param pDispParams Par&aacute;metros para la llamada al m&eacute;todo representado por
   * dispIdMember.
   * @return Variant Resultado de la invocación al método.
   * @throws ComJniException Error interno
   */
  public Variant invokeGet(int dispIdMember, Variant[] pDispParams)
      throws ComJniException
  {
    // 2 = DISPATCH_PROPERTYGET
    return invoke(dispIdMember, 2, pDispParams);
  }

  /**
   * Versi&oacute;n simplificada del m&eacute;todo principal del interfaz IDispatch.
   * Simula el uso de una propiedad del automatizador para obtener valores.
   * @param dispIdMember Identifica al miembro.
   * @return Variant Resultado de la invocación al método.
   * @throws ComJniException Error interno
   */
  public Variant invokeGet(int dispIdMember)
      throws ComJniException
  {
    // A property get with no arguments: null reaches the native call as the parameter array.
    return invoke( dispIdMember, 2, null );
  }

  /**
   * Versi&oacute;n simplificada del m&eacute;todo principal del interfaz IDispatch.
   * Simula el uso de una propiedad del automatizador para establecer valores.
   * @param dispIdMember Identifica al miembro.
   * @param value Nuevo valor que se desea para la propiedad.
   * @throws ComJniException Error interno
   */
  public void invokePut(int dispIdMember, Variant value)
      throws ComJniException
  {
    // 4 = DISPATCH_PROPERTYPUT, -3 = DISPID_PROPERTYPUT
    Variant vRetVal = invoke( dispIdMember,
                              LCID.getLocalSystemDefault(),
                              4,
                              new Variant[] { value },
                              new int[] { -3 });
    // The result of a put is not returned, so it is released here. Nothing else holds it once this
    // method returns.
    if (vRetVal != null) {
      vRetVal.release();
    }
  }

  public Variant invokeGet(String property) throws ComJniException {
    // The name is resolved on every call, costing one getIDsOfNames round trip per access. Only
    // element 0, the ID for the single name, is used. Where the access repeats, keep the ID and
    // call invokeGet(int).
    int dispId = getIDsOfNames(new String[] {property})[0];
    return invoke(dispId, 2, null);
  }
  public Variant invokeGet(String property, Variant[] params) throws ComJniException {
    // Resolved the same way as invokeGet(String), then the arguments are passed through unchanged.
    int dispId = getIDsOfNames(new String[] {property})[0];
    return invoke(dispId, 2, params);
  }
  public void invokePut(String property, Variant param) throws ComJniException {
    // Once the name is resolved, this is the same put as invokePut(int, Variant).
    int dispId = getIDsOfNames(new String[] {property})[0];
    Variant vRetVal = invoke( dispId,
                              LCID.getLocalSystemDefault(),
                              4,
                              new Variant[] { param },
                              new int[] { -3 });
    if (vRetVal != null) {
      vRetVal.release();
    }
  }
  public void invokePut(String property, Variant[] params, Variant param) throws ComJniException {
    // params must be non-null. An empty array sends just the value.
    int dispId = getIDsOfNames(new String[] {property})[0];
    // Index arguments come first and the value last: params [a, b] give [a, b, value], length 3,
    // with the value at index 2.
    Variant[] allParams = new Variant[params.length + 1];
    for (int i = 0; i < params.length; ++i) {
      allParams[i] = params[i];
    }
    allParams[params.length] = param;
    // The single -3 named ID marks the put value. No other named arguments are passed.
    Variant vRetVal = invoke( dispId,
                              LCID.getLocalSystemDefault(),
                              4,
                              allParams,
                              new int[] { -3 });
    if (vRetVal != null) {
      vRetVal.release();
    }
  }
  public Variant invokeMethod(String method, Variant[] params) throws ComJniException {
    // The name lookup uses the system default locale, as in the other by-name methods.
    int dispId = getIDsOfNames(new String[] {method})[0];
    // 1 = DISPATCH_METHOD
    return invoke(dispId, 1, params);
  }

  //==========================================================================
  //                   METODOS NATIVOS
  //==========================================================================

  private static native int[] jniGetIDsOfNames( long lComPtr,
                                               String[] asNames,
                                               int ulLocale )
      throws ComJniException;

  /**
   * Returns the count that hasTypeInfo compares with 1.
   */
  private static native int     jniGetTypeInfoCount( long lComPtr )
      throws ComJniException;

  private static native long      jniGetTypeInfo( long lComPtr, int ulLocale )
      throws ComJniException;

  /**
   * Returns a native Variant pointer, which invoke turns into a Variant through VariantFromPtr.
   */
  private static native long      jniInvoke( long    lComPtr,
                                             int     dispIdMember,
                                             int     lidLocale,
                                             int     wFlags,
                                             long[]  lComPtrDispParams,
                                             int[]   dispIdNamedParams )
      throws ComJniException;

}
