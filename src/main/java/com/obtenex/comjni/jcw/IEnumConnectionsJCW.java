package com.obtenex.comjni.jcw;

import com.obtenex.comjni.CONNECTDATA;
import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IEnumConnections;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

/**
 * Clase que encapsula un puntero COM de la interface IEnumConnections.
 */
public class IEnumConnectionsJCW
    extends IUnknownJCW
    implements IEnumConnections, IUnknown
{

  /**
   * Obtiene un "wrapper" java para un puntero COM en forma de long que
   *  apunta a la interface IEnumConnections.
   *
   * @param comPtr Puntero COM.
   * @param addRef Si el "wrapper" debe llamar a AddRef sobre la interface indicada por el
   * puntero antes de ser usada.
   * @return IEnumConnections Objeto java que envuelve el puntero COM pasado.
   * @throws ComJniException Si no puede obtenerse un exemplar de IEnumConnectionsJCW.
   */
  public static IEnumConnections getIEnumConnectionsFromComPtr(long comPtr, boolean addRef) throws ComJniException {
    // A zero pointer gives null. Other values are wrapped, with addRef passed through.
    return (comPtr == 0 ? null : new IEnumConnectionsJCW(comPtr, addRef));
  }
  public static IEnumConnections
    getIEnumConnectionsFromComPtr(long comPtr) throws ComJniException
  {
    // Without an addRef flag, the pointer is wrapped through IEnumConnections.IID.
    return (comPtr == 0 ? null : new IEnumConnectionsJCW(comPtr));
  }

  /**
   * Obtiene un puntero COM a la interface IEnumConnections, si existe, desde la interface
   * referenciada por el parametro 'unknown'.
   * @param unknown Un interface que es punto de partida para obtener la interface IEnumConnections.
   * @return IEnumConnections La interface IEnumConnections obtenida.
   * @throws ComJniException Error interno
   */
  public static IEnumConnections getIEnumConnectionsFromUnknown(IUnknown unknown) throws ComJniException
  {
    // Null in gives null out. Otherwise the interface is obtained through IEnumConnections.IID.
    return (unknown == null ? null : new IEnumConnectionsJCW(unknown));
  }


  /**
   * Convierte un puntero COM pasado como long a IEnumConnections.
   * @param comPtr Un puntero COM a un objeto IEnumConnections.
   * @param release Indica si se debe llamar al m&eacute;todo Release sobre el
   *        puntero (true) o no (false).
   * @return IEnumConnections
   * @throws ComJniException Error interno
   */
  public static IEnumConnections convertComPtrToIEnumConnections(long comPtr, boolean release)
  throws ComJniException
  {
    // The true only picks the overload bound to IEnumConnections.IID. release is the flag that
    // reaches the superclass.
    return (comPtr == 0 ? null : new IEnumConnectionsJCW(comPtr, true, release));
  }

  /**
   * Crea un "wrapper" para un puntero COM a un objeto IEnumConnections.
   * @param comPtr Puntero COM que apunta al interface COM.
   * @param addRef Si el "wrapper" debe incrementar o no el contador de referencias del
   * objeto COM.
   */
  protected IEnumConnectionsJCW(long comPtr, boolean addRef) throws ComJniException {
    super(comPtr, addRef);
  }
  /**
   * Crea un "wrapper" para un puntero COM a un objeto IEnumConnections.
   * @param comPtr   Puntero COM que apunta al interface COM.
   */
  protected IEnumConnectionsJCW(long comPtr) throws ComJniException {
    super(comPtr, IEnumConnections.IID);
  }
  /**
   * Crea un "wrapper" para un puntero COM a un objeto IEnumConnections.
   * @param comPtr   Puntero COM que apunta al interface COM.
   * @param iid     Identificador Unico del interface COM al que se quiere apuntar.
   */
  protected IEnumConnectionsJCW(long comPtr, Guid iid) throws ComJniException {
    super(comPtr, iid);
  }
  /**
   * Crea un "wrapper" java para un objeto COM IEnumConnections.
   * @param unknown Objeto COM que se toma como punto de partida dentro de la jerarqu&iacute;a
   * de interfaces de un objeto COM para obtener el puntero COM al interface resultante.
   */
  protected IEnumConnectionsJCW(IUnknown unknown) throws ComJniException {
    super(unknown, IEnumConnections.IID);
  }

  /**
   * Crea un "wrapper" java para un objeto COM IEnumConnections.
   * @param unknown Objeto COM que se toma como punto de partida dentro de la jerarqu&iacute;a
   * de interfaces de un objeto COM para obtener el puntero COM al interface resultante.
   * @param iid     Identificador Unico del interface COM al que se quiere apuntar.
   */
  protected IEnumConnectionsJCW(IUnknown unknown, Guid iid) throws ComJniException {
    super(unknown, iid);
  }

  /**
   * Crea un "wrapper" para un puntero COM a un objeto IEnumConnections.
   * @param comPtr Puntero COM que apunta al interface COM.
   * @param unused Sin efecto; s&oacute;lo distingue esta sobrecarga.
   * @param release Si el "wrapper" debe decrementar o no el contador de referencias del
   * objeto COM.
   */
  protected IEnumConnectionsJCW(long comPtr, boolean unused, boolean release) throws ComJniException {
    super(comPtr, IEnumConnections.IID, release);
  }

  /**
   * Crea un "wrapper" para un puntero COM a un objeto IEnumConnections.
   * @param comPtr Puntero COM que apunta al interface COM.
   * @param iid     Identificador Unico del interface COM al que se quiere apuntar.
   * @param release Si el "wrapper" debe decrementar o no el contador de referencias del
   * objeto COM.
   */
  protected IEnumConnectionsJCW(long comPtr, Guid iid, boolean release) throws ComJniException {
    super(comPtr, iid, release);
  }

  //==========================================================================
  //                   INTERFACE I_ENUM_CONNECTIONS
  //==========================================================================

  /**
   * Lee el siguiente conjunto de elementos del enumerador.
   * @param celt Identifica el n&uacute;mero de elementos que se deben leer.
   * @param rgcd Estructura que recibe los datos de conexi&oacute;n le&iacute;dos.
   * @param pceltFetched Recibe el n&uacute;mero de elementos le&iacute;dos.
   * @throws ComJniException Error interno
   */
  public void remoteNext(int celt, CONNECTDATA rgcd, int[] pceltFetched)
      throws ComJniException
  {
    Variant v = new Variant(celt, VarType.VT_UI4, false);
    // rgcd is passed by reference as its buffer address, and a null rgcd sends 0. No copy-back
    // step follows for rgcd, so results appear only in that buffer.
    Variant ppCD = Variant.createByRefWrapper(rgcd == null ? 0L : rgcd.getBuffer());
    // A one-element count array becomes a single by-reference VT_UI4 (19) Variant. A null array,
    // or any other length, is wrapped as a C-style array.
    Variant pceltFetchedVariant =
        (pceltFetched == null || pceltFetched.length != 1 ? Variant.wrapCStyleArray(pceltFetched, VarType.VT_UI4) :
        new Variant(pceltFetched[0], VarType.VT_UI4, true));
    // Entradas de la vtable: 3 Next, 4 Skip, 5 Reset, 6 Clone
    vtblCallL(3, new Variant[] { v, ppCD, pceltFetchedVariant }, IEnumConnections.IID);
    // The count is read back only after the call returns.
    if (pceltFetched != null && pceltFetched.length == 1) {
      pceltFetched[0] = pceltFetchedVariant.getInt();
    } else {
      // The array case and the null case both go through getCStyleArrayValues.
      pceltFetchedVariant.getCStyleArrayValues(pceltFetched);
    }
    // Released after the count has been copied out, since the read above goes through
    // pceltFetchedVariant.
    v.release();
    ppCD.release();
    pceltFetchedVariant.release();
  }

  /**
   * Salta un conjunto de elementos.
   * @param celt Identifica el n&uacute;mero de elementos a saltar.
   * @throws ComJniException Error interno
   */
  public void skip(int celt) throws ComJniException {
    // celt is sent as VT_UI4 with the same false flag used for celt in remoteNext.
    Variant v = new Variant(celt, VarType.VT_UI4, false);
    vtblCallL(4, v, IEnumConnections.IID);
    v.release();
  }

  /**
   * Pone el puntero posici&oacute;n del enumerador al principio.
   * @throws ComJniException Error interno
   */
  public void reset() throws ComJniException {
    // Reset takes no arguments beyond the interface itself.
    vtblCallL(5, IEnumConnections.IID);
  }

  /**
   * Obtiene una copia del enumerador actual.
   * @param ppEnum devuelve la copia del enumerador.
   * @throws ComJniException Error interno
   */
  public void clone_(IEnumConnections[] ppEnum) throws ComJniException {
    // A one-element array is sent as a single by-reference Variant seeded with ppEnum[0]. Other
    // lengths, and null, are wrapped as a C-style array.
    Variant v =
        (ppEnum == null || ppEnum.length != 1 ? Variant.wrapCStyleArray((IUnknown[])ppEnum) :
         new Variant((IUnknown)ppEnum[0], true));
    vtblCallL(6, v, IEnumConnections.IID);
    if (ppEnum != null && ppEnum.length == 1) {
      // The clone pointer is detached before v.release() and wrapped with addRef false. A zero
      // result gives null.
      ppEnum[0] = getIEnumConnectionsFromComPtr(v.detachUnknownPtr(), false);
    } else if (ppEnum != null && ppEnum.length > 1) {
      // This reads ppEnum.length entries, and zero entries become null.
      long[] v2 = v.getCStyleUnknownArrayValues(ppEnum.length);
      for (int i = 0; i < v2.length; ++i) {
        ppEnum[i] = getIEnumConnectionsFromComPtr(v2[i], false);
      }
    }
    v.release();
  }

}
