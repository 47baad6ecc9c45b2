package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IConnectionPoint;
import com.obtenex.comjni.IEnumConnectionPoints;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

/**
 * Clase que encapsula un puntero COM de la interface IEnumConnectionPoints.
 */
public class IEnumConnectionPointsJCW
    extends IUnknownJCW
    implements IEnumConnectionPoints, IUnknown
{

  /**
   * Obtiene un "wrapper" java para un puntero COM en forma de long que
   *  apunta a la interface IEnumConnectionPoints.
   *
   * @param comPtr Puntero COM.
   * @param addRef Si el "wrapper" debe llamar a AddRef sobre la interface indicada por el
   * puntero antes de ser usada.
   * @return IEnumConnectionPoints Objeto java que envuelve el puntero COM pasado.
   * @throws ComJniException Si no puede obtenerse un exemplar de IEnumConnectionPointsJCW.
   */
  public static IEnumConnectionPoints getIEnumConnectionPointsFromComPtr(long comPtr, boolean addRef) throws ComJniException {
    // A zero pointer gives null. Other values are wrapped, with addRef passed through.
    return (comPtr == 0 ? null : new IEnumConnectionPointsJCW(comPtr, addRef));
  }
  public static IEnumConnectionPoints
    getIEnumConnectionPointsFromComPtr(long comPtr) throws ComJniException
  {
    // Without an addRef flag, the pointer is wrapped through IEnumConnectionPoints.IID.
    return (comPtr == 0 ? null : new IEnumConnectionPointsJCW(comPtr));
  }

  /**
   * Obtiene un puntero COM a la interface IEnumConnectionPoints, si existe, desde la interface
   * referenciada por el parametro 'unknown'.
   * @param unknown Un interface que es punto de partida para obtener la interface IEnumConnectionPoints.
   * @return IEnumConnectionPoints La interface IEnumConnectionPoints obtenida.
   * @throws ComJniException Error interno
   */
  public static IEnumConnectionPoints getIEnumConnectionPointsFromUnknown(IUnknown unknown) throws ComJniException
  {
    // Null in gives null out. Otherwise the interface is obtained through
    // IEnumConnectionPoints.IID.
    return (unknown == null ? null : new IEnumConnectionPointsJCW(unknown));
  }


  /**
   * Convierte un puntero COM pasado como long a IEnumConnectionPoints.
   * @param comPtr Un puntero COM a un objeto IEnumConnectionPoints.
   * @param release Indica si se debe llamar al m&eacute;todo Release sobre el
   *        puntero (true) o no (false).
   * @return IEnumConnectionPoints
   * @throws ComJniException Error interno
   */
  public static IEnumConnectionPoints convertComPtrToIEnumConnectionPoints(long comPtr, boolean release)
  throws ComJniException
  {
    // The true only picks the overload bound to IEnumConnectionPoints.IID. release is the flag that
    // reaches the superclass.
    return (comPtr == 0 ? null : new IEnumConnectionPointsJCW(comPtr, true, release));
  }

  /**
   * Crea un "wrapper" para un puntero COM a un objeto IEnumConnectionPoints.
   * @param comPtr Puntero COM que apunta al interface COM.
   * @param addRef Si el "wrapper" debe incrementar o no el contador de referencias del
   * objeto COM.
   */
  protected IEnumConnectionPointsJCW(long comPtr, boolean addRef) throws ComJniException {
    super(comPtr, addRef);
  }
  /**
   * Crea un "wrapper" para un puntero COM a un objeto IEnumConnectionPoints.
   * @param comPtr   Puntero COM que apunta al interface COM.
   */
  protected IEnumConnectionPointsJCW(long comPtr) throws ComJniException {
    super(comPtr, IEnumConnectionPoints.IID);
  }
  /**
   * Crea un "wrapper" para un puntero COM a un objeto IEnumConnectionPoints.
   * @param comPtr   Puntero COM que apunta al interface COM.
   * @param iid     Identificador Unico del interface COM al que se quiere apuntar.
   */
  protected IEnumConnectionPointsJCW(long comPtr, Guid iid) throws ComJniException {
    super(comPtr, iid);
  }
  /**
   * Crea un "wrapper" java para un objeto COM IEnumConnectionPoints.
   * @param unknown Objeto COM que se toma como punto de partida dentro de la jerarqu&iacute;a
   * de interfaces de un objeto COM para obtener el puntero COM al interface resultante.
   */
  protected IEnumConnectionPointsJCW(IUnknown unknown) throws ComJniException {
    super(unknown, IEnumConnectionPoints.IID);
  }

  /**
   * Crea un "wrapper" java para un objeto COM IEnumConnectionPoints.
   * @param unknown Objeto COM que se toma como punto de partida dentro de la jerarqu&iacute;a
   * de interfaces de un objeto COM para obtener el puntero COM al interface resultante.
   * @param iid     Identificador Unico del interface COM al que se quiere apuntar.
   */
  protected IEnumConnectionPointsJCW(IUnknown unknown, Guid iid) throws ComJniException {
    super(unknown, iid);
  }

  /**
   * Crea un "wrapper" para un puntero COM a un objeto IEnumConnectionPoints.
   * @param comPtr Puntero COM que apunta al interface COM.
   * @param unused Sin efecto; s&oacute;lo distingue esta sobrecarga.
   * @param release Si el "wrapper" debe decrementar o no el contador de referencias del
   * objeto COM.
   */
  protected IEnumConnectionPointsJCW(long comPtr, boolean unused, boolean release) throws ComJniException {
    super(comPtr, IEnumConnectionPoints.IID, release);
  }

  /**
   * Crea un "wrapper" para un puntero COM a un objeto IEnumConnectionPoints.
   * @param comPtr Puntero COM que apunta al interface COM.
   * @param iid     Identificador Unico del interface COM al que se quiere apuntar.
   * @param release Si el "wrapper" debe decrementar o no el contador de referencias del
   * objeto COM.
   */
  protected IEnumConnectionPointsJCW(long comPtr, Guid iid, boolean release) throws ComJniException {
    super(comPtr, iid, release);
  }

  //==========================================================================
  //                   INTERFACE I_ENUM_CONNECTION_POINTS
  //==========================================================================

  /**
   * Lee el siguiente conjunto de elementos del enumerador.
   * @param celt Identifica el n&uacute;mero de elementos que se deben leer
   * @param iCP Recibe hasta un m&aacute;ximo de celt puntos de conexi&oacute;n
   * @param pceltFetched Recibe el n&uacute;mero de elementos le&iacute;dos
   * @throws ComJniException Error interno
   */
  public void remoteNext(int celt, IConnectionPoint[] iCP, int[] pceltFetched)
      throws ComJniException
  {
    Variant v = new Variant(celt, VarType.VT_UI4, false);
    // A one-element array is sent as a single by-reference Variant seeded with iCP[0]. A null
    // array, or any other length, is wrapped as a C-style array.
    Variant ppCP = (iCP == null || iCP.length != 1 ? Variant.wrapCStyleArray((IUnknown[])iCP) :
        new Variant((IUnknown)iCP[0], true));
    // The fetched count uses the same split, typed VT_UI4 (19).
    Variant pceltFetchedVariant =
        (pceltFetched == null || pceltFetched.length != 1 ? Variant.wrapCStyleArray(pceltFetched, VarType.VT_UI4) :
        new Variant(pceltFetched[0], VarType.VT_UI4, true));
    // Entradas de la vtable: 3 Next, 4 Skip, 5 Reset, 6 Clone
    vtblCallL(3, new Variant[] { v, ppCP, pceltFetchedVariant }, IEnumConnectionPoints.IID);
    // Outputs are read only after the call. The single pointer is detached before ppCP.release()
    // below and is wrapped with addRef false.
    if (iCP != null && iCP.length == 1) {
      iCP[0] = IConnectionPointJCW.getIConnectionPointFromComPtr(ppCP.detachUnknownPtr(), false);
    } else if (iCP != null && iCP.length > 1) {
      // This reads iCP.length entries, not the fetched count. A zero entry becomes null, because
      // the factory maps 0 to null: with iCP of length 3, 2 fetched and a zero third entry, iCP[2]
      // ends up null.
      long[] ppCPPtr = ppCP.getCStyleUnknownArrayValues(iCP.length);
      for (int i = 0; i < ppCPPtr.length; ++i) {
        iCP[i] = IConnectionPointJCW.getIConnectionPointFromComPtr(ppCPPtr[i], false);
      }
    }
    if (pceltFetched != null && pceltFetched.length == 1) {
      pceltFetched[0] = pceltFetchedVariant.getInt();
    } else {
      // The array case and the null case both go through getCStyleArrayValues.
      pceltFetchedVariant.getCStyleArrayValues(pceltFetched);
    }
    // Released only after the results are copied out, because the reads above go through these
    // Variants.
    v.release();
    ppCP.release();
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
    vtblCallL(4, v, IEnumConnectionPoints.IID);
    v.release();
  }

  /**
   * Pone el puntero posici&oacute;n del enumerador al principio.
   * @throws ComJniException Error interno
   */
  public void reset() throws ComJniException {
    // Reset takes no arguments beyond the interface itself.
    vtblCallL(5, IEnumConnectionPoints.IID);
  }

  /**
   * Obtiene una copia del enumerador actual.
   * @param iCPs devuelve la copia del enumerador.
   * @throws ComJniException Error interno
   */
  public void clone_(IEnumConnectionPoints[] iCPs) throws ComJniException {
    // Uses the same single-slot versus C-style-array split as remoteNext.
    Variant v =
        (iCPs == null || iCPs.length != 1 ? Variant.wrapCStyleArray((IUnknown[])iCPs) :
         new Variant((IUnknown)iCPs[0], true));
    vtblCallL(6, v, IEnumConnectionPoints.IID);
    if (iCPs != null && iCPs.length == 1) {
      // The clone pointer is detached before v.release() and wrapped with addRef false. A zero
      // result gives null.
      iCPs[0] = getIEnumConnectionPointsFromComPtr(v.detachUnknownPtr(), false);
    } else if (iCPs != null && iCPs.length > 1) {
      // Every slot of iCPs is refilled, and zero entries become null.
      long[] v2 = v.getCStyleUnknownArrayValues(iCPs.length);
      for (int i = 0; i < v2.length; ++i) {
        iCPs[i] = getIEnumConnectionPointsFromComPtr(v2[i], false);
      }
    }
    v.release();
  }

}
