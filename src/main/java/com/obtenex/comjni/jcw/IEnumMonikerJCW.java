package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IEnumMoniker;
import com.obtenex.comjni.IMoniker;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

/**
 * Clase que encapsula un puntero COM a un interface IEnumMoniker.
 * @see IEnumMoniker para m&aacute;s informaci&oacute;n sobre la interface y sus m&eacute;todos
 */
public class IEnumMonikerJCW
    extends IUnknownJCW
    implements IEnumMoniker, IUnknown
{

  /**
   * Obtiene un "wrapper" java para un puntero COM en forma de long que
   *  apunta a la interface IEnumMoniker.
   *
   * @param comPtr Puntero COM.
   * @param addRef Si el "wrapper" debe llamar a AddRef sobre la interface indicada por el
   * puntero antes de ser usada.
   * @return IEnumMoniker Objeto java que envuelve el puntero COM pasado.
   * @throws ComJniException Si no puede obtenerse un exemplar de IEnumMonikerJCW.
   */
  public static IEnumMoniker getIEnumMonikerFromComPtr(long comPtr, boolean addRef) throws ComJniException {
    // A zero pointer gives null. Other values are wrapped, with addRef passed through.
    return (comPtr == 0 ? null : new IEnumMonikerJCW(comPtr, addRef));
  }
  public static IEnumMoniker
    getIEnumMonikerFromComPtr(long comPtr) throws ComJniException
  {
    // Without an addRef flag, the pointer is wrapped through IEnumMoniker.IID.
    return (comPtr == 0 ? null : new IEnumMonikerJCW(comPtr));
  }

  /**
   * Obtiene un puntero COM a la interface IEnumMoniker, si existe, desde la interface
   * referenciada por el parametro 'unknown'.
   * @param unknown Un interface que es punto de partida para obtener la interface IEnumMoniker.
   * @return IEnumMoniker La interface IEnumMoniker obtenida.
   * @throws ComJniException Error interno
   */
  public static IEnumMoniker getIEnumMonikerFromUnknown(IUnknown unknown) throws ComJniException
  {
    // Null in gives null out. Otherwise the interface is obtained through IEnumMoniker.IID.
    return (unknown == null ? null : new IEnumMonikerJCW(unknown));
  }


  /**
   * Convierte un puntero COM pasado como long a IEnumMoniker.
   * @param comPtr Un puntero COM a un objeto IEnumMoniker.
   * @param release Indica si se debe llamar al m&eacute;todo Release sobre el
   *        puntero (true) o no (false).
   * @return IEnumMoniker
   * @throws ComJniException Error interno
   */
  public static IEnumMoniker convertComPtrToIEnumMoniker(long comPtr, boolean release)
  throws ComJniException
  {
    // The true only picks the overload bound to IEnumMoniker.IID. release is the flag that reaches
    // the superclass.
    return (comPtr == 0 ? null : new IEnumMonikerJCW(comPtr, true, release));
  }

  /**
   * Crea un "wrapper" para un puntero COM a un objeto IEnumMoniker.
   * @param comPtr Puntero COM que apunta al interface COM.
   * @param addRef Si el "wrapper" debe incrementar o no el contador de referencias del
   * objeto COM.
   */
  protected IEnumMonikerJCW(long comPtr, boolean addRef) throws ComJniException {
    super(comPtr, addRef);
  }
  /**
   * Crea un "wrapper" para un puntero COM a un objeto IEnumMoniker.
   * @param comPtr   Puntero COM que apunta al interface COM.
   */
  protected IEnumMonikerJCW(long comPtr) throws ComJniException {
    super(comPtr, IEnumMoniker.IID);
  }
  /**
   * Crea un "wrapper" para un puntero COM a un objeto IEnumMoniker.
   * @param comPtr   Puntero COM que apunta al interface COM.
   * @param iid     Identificador Unico del interface COM al que se quiere apuntar.
   */
  protected IEnumMonikerJCW(long comPtr, Guid iid) throws ComJniException {
    super(comPtr, iid);
  }
  /**
   * Crea un "wrapper" java para un objeto COM IEnumMoniker.
   * @param unknown Objeto COM que se toma como punto de partida dentro de la jerarqu&iacute;a
   * de interfaces de un objeto COM para obtener el puntero COM al interface resultante.
   */
  protected IEnumMonikerJCW(IUnknown unknown) throws ComJniException {
    super(unknown, IEnumMoniker.IID);
  }

  /**
   * Crea un "wrapper" java para un objeto COM IEnumMoniker.
   * @param unknown Objeto COM que se toma como punto de partida dentro de la jerarqu&iacute;a
   * de interfaces de un objeto COM para obtener el puntero COM al interface resultante.
   * @param iid     Identificador Unico del interface COM al que se quiere apuntar.
   */
  protected IEnumMonikerJCW(IUnknown unknown, Guid iid) throws ComJniException {
    super(unknown, iid);
  }

  /**
   * Crea un "wrapper" para un puntero COM a un objeto IEnumMoniker.
   * @param comPtr Puntero COM que apunta al interface COM.
   * @param unused Sin efecto; s&oacute;lo distingue esta sobrecarga.
   * @param release Si el "wrapper" debe decrementar o no el contador de referencias del
   * objeto COM.
   */
  protected IEnumMonikerJCW(long comPtr, boolean unused, boolean release) throws ComJniException {
    super(comPtr, IEnumMoniker.IID, release);
  }

  /**
   * Crea un "wrapper" para un puntero COM a un objeto IEnumMoniker.
   * @param comPtr Puntero COM que apunta al interface COM.
   * @param iid     Identificador Unico del interface COM al que se quiere apuntar.
   * @param release Si el "wrapper" debe decrementar o no el contador de referencias del
   * objeto COM.
   */
  protected IEnumMonikerJCW(long comPtr, Guid iid, boolean release) throws ComJniException {
    super(comPtr, iid, release);
  }

  //==========================================================================
  //                   INTERFACE I_ENUM_MONIKERS
  //==========================================================================

  /**
   * Lee el siguiente conjunto de elementos del enumerador.
   * @param celt Identifica el n&uacute;mero de elementos que se deben leer
   * @param rgelt Recibe hasta un m&aacute;ximo de celt monikers
   * @param pceltFetched Recibe el n&uacute;mero de elementos le&iacute;dos
   * @throws ComJniException Error interno
   */
  public void next(int celt, IMoniker[] rgelt, int[] pceltFetched)
      throws ComJniException
  {
    Variant v = new Variant(celt, VarType.VT_UI4, false);
    // A one-element array is sent as a single by-reference Variant seeded with rgelt[0]. A null
    // array, or any other length, is wrapped as a C-style array.
    Variant rgeltVariant = (rgelt == null || rgelt.length != 1 ? Variant.wrapCStyleArray((IUnknown[])rgelt) :
        new Variant((IUnknown)rgelt[0], true));
    // The fetched count uses the same split, typed VT_UI4 (19).
    Variant pceltFetchedVariant =
        (pceltFetched == null || pceltFetched.length != 1 ? Variant.wrapCStyleArray(pceltFetched, VarType.VT_UI4) :
        new Variant(pceltFetched[0], VarType.VT_UI4, true));
    // Entradas de la vtable: 3 Next, 4 Skip, 5 Reset, 6 Clone
    vtblCallL(3, new Variant[] { v, rgeltVariant, pceltFetchedVariant }, IEnumMoniker.IID);
    // Outputs are read only after the call. The single moniker pointer is detached before
    // rgeltVariant.release() below and wrapped with addRef false.
    if (rgelt != null && rgelt.length == 1) {
      rgelt[0] = IMonikerJCW.getIMonikerFromComPtr(rgeltVariant.detachUnknownPtr(), false);
    } else if (rgelt != null && rgelt.length > 1) {
      // This reads rgelt.length entries, not the fetched count. With rgelt of length 4, 1 fetched
      // and zero entries after it, rgelt[1] to rgelt[3] become null.
      long[] rgeltPtrs = rgeltVariant.getCStyleUnknownArrayValues(rgelt.length);
      for (int i = 0; i < rgeltPtrs.length; ++i) {
        rgelt[i] = IMonikerJCW.getIMonikerFromComPtr(rgeltPtrs[i], false);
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
    rgeltVariant.release();
    pceltFetchedVariant.release();
  }

  /**
   * Salta un conjunto de elementos.
   * @param celt Identifica el n&uacute;mero de elementos a saltar.
   * @throws ComJniException Error interno
   */
  public void skip(int celt) throws ComJniException {
    // celt is sent as VT_UI4 with the same false flag used for celt in next.
    Variant v = new Variant(celt, VarType.VT_UI4, false);
    vtblCallL(4, v, IEnumMoniker.IID);
    v.release();
  }

  /**
   * Pone el puntero posici&oacute;n del enumerador al principio.
   * @throws ComJniException Error interno
   */
  public void reset() throws ComJniException {
    // Reset takes no arguments beyond the interface itself.
    vtblCallL(5, IEnumMoniker.IID);
  }

  /**
   * Obtiene una copia del enumerador actual.
   * @param ppEnum devuelve la copia del enumerador.
   * @throws ComJniException Error interno
   */
  public void clone_(IEnumMoniker[] ppEnum) throws ComJniException {
    // Uses the same single-slot versus C-style-array split as next.
    Variant v =
        (ppEnum == null || ppEnum.length != 1 ? Variant.wrapCStyleArray((IUnknown[])ppEnum) :
         new Variant((IUnknown)ppEnum[0], true));
    vtblCallL(6, v, IEnumMoniker.IID);
    if (ppEnum != null && ppEnum.length == 1) {
      // The clone pointer is detached before v.release() and wrapped with addRef false. A zero
      // result gives null.
      ppEnum[0] = getIEnumMonikerFromComPtr(v.detachUnknownPtr(), false);
    } else if (ppEnum != null && ppEnum.length > 1) {
      long[] v2 = v.getCStyleUnknownArrayValues(ppEnum.length);
      for (int i = 0; i < v2.length; ++i) {
        ppEnum[i] = getIEnumMonikerFromComPtr(v2[i], false);
      }
    }
    v.release();
  }

}
