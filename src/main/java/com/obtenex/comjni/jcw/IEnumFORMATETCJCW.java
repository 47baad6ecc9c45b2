package com.obtenex.comjni.jcw;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.FORMATETC;
import com.obtenex.comjni.IEnumFORMATETC;
import com.obtenex.comjni.IUnknown;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;
import com.obtenex.util.Guid;

/**
 * Clase que encapsula un puntero COM de la interface IEnumFORMATETC.
 */
public class IEnumFORMATETCJCW
    extends IUnknownJCW
    implements IEnumFORMATETC, IUnknown
{

  /**
   * Obtiene un "wrapper" java para un puntero COM en forma de long que
   *  apunta a la interface IEnumFORMATETC.
   *
   * @param comPtr Puntero COM.
   * @param addRef Si el "wrapper" debe llamar a AddRef sobre la interface indicada por el
   * puntero antes de ser usada.
   * @return IEnumFORMATETC Objeto java que envuelve el puntero COM pasado.
   * @throws ComJniException Si no puede obtenerse un exemplar de IEnumFORMATETCJCW.
   */
  public static IEnumFORMATETC getIEnumFORMATETCFromComPtr(long comPtr, boolean addRef) throws ComJniException {
    // A zero pointer gives null. Other values are wrapped, with addRef passed through.
    return (comPtr == 0 ? null : new IEnumFORMATETCJCW(comPtr, addRef));
  }
  public static IEnumFORMATETC
    getIEnumFORMATETCFromComPtr(long comPtr) throws ComJniException
  {
    // Without an addRef flag, the pointer is wrapped through IEnumFORMATETC.IID.
    return (comPtr == 0 ? null : new IEnumFORMATETCJCW(comPtr));
  }

  /**
   * Obtiene un puntero COM a la interface IEnumFORMATETC, si existe, desde la interface
   * referenciada por el parametro 'unknown'.
   * @param unknown Un interface que es punto de partida para obtener la interface IEnumFORMATETC.
   * @return IEnumFORMATETC La interface IEnumFORMATETC obtenida.
   * @throws ComJniException Error interno
   */
  public static IEnumFORMATETC getIEnumFORMATETCFromUnknown(IUnknown unknown) throws ComJniException
  {
    // Null in gives null out. Otherwise the interface is obtained through IEnumFORMATETC.IID.
    return (unknown == null ? null : new IEnumFORMATETCJCW(unknown));
  }


  /**
   * Convierte un puntero COM pasado como long a IEnumFORMATETC.
   * @param comPtr Un puntero COM a un objeto IEnumFORMATETC.
   * @param release Indica si se debe llamar al m&eacute;todo Release sobre el
   *        puntero (true) o no (false).
   * @return IEnumFORMATETC
   * @throws ComJniException Error interno
   */
  public static IEnumFORMATETC convertComPtrToIEnumFORMATETC(long comPtr, boolean release)
  throws ComJniException
  {
    // The true only picks the overload bound to IEnumFORMATETC.IID. release is the flag that
    // reaches the superclass.
    return (comPtr == 0 ? null : new IEnumFORMATETCJCW(comPtr, true, release));
  }

  /**
   * Crea un "wrapper" para un puntero COM a un objeto IEnumFORMATETC.
   * @param comPtr Puntero COM que apunta al interface COM.
   * @param addRef Si el "wrapper" debe incrementar o no el contador de referencias del
   * objeto COM.
   */
  protected IEnumFORMATETCJCW(long comPtr, boolean addRef) throws ComJniException {
    super(comPtr, addRef);
  }
  /**
   * Crea un "wrapper" para un puntero COM a un objeto IEnumFORMATETC.
   * @param comPtr   Puntero COM que apunta al interface COM.
   */
  protected IEnumFORMATETCJCW(long comPtr) throws ComJniException {
    super(comPtr, IEnumFORMATETC.IID);
  }
  /**
   * Crea un "wrapper" para un puntero COM a un objeto IEnumFORMATETC.
   * @param comPtr   Puntero COM que apunta al interface COM.
   * @param iid     Identificador Unico del interface COM al que se quiere apuntar.
   */
  protected IEnumFORMATETCJCW(long comPtr, Guid iid) throws ComJniException {
    super(comPtr, iid);
  }
  /**
   * Crea un "wrapper" java para un objeto COM IEnumFORMATETC.
   * @param unknown Objeto COM que se toma como punto de partida dentro de la jerarqu&iacute;a
   * de interfaces de un objeto COM para obtener el puntero COM al interface resultante.
   */
  protected IEnumFORMATETCJCW(IUnknown unknown) throws ComJniException {
    super(unknown, IEnumFORMATETC.IID);
  }

  /**
   * Crea un "wrapper" java para un objeto COM IEnumFORMATETC.
   * @param unknown Objeto COM que se toma como punto de partida dentro de la jerarqu&iacute;a
   * de interfaces de un objeto COM para obtener el puntero COM al interface resultante.
   * @param iid     Identificador Unico del interface COM al que se quiere apuntar.
   */
  protected IEnumFORMATETCJCW(IUnknown unknown, Guid iid) throws ComJniException {
    super(unknown, iid);
  }

  /**
   * Crea un "wrapper" para un puntero COM a un objeto IEnumFORMATETC.
   * @param comPtr Puntero COM que apunta al interface COM.
   * @param unused Sin efecto; s&oacute;lo distingue esta sobrecarga.
   * @param release Si el "wrapper" debe decrementar o no el contador de referencias del
   * objeto COM.
   */
  protected IEnumFORMATETCJCW(long comPtr, boolean unused, boolean release) throws ComJniException {
    super(comPtr, IEnumFORMATETC.IID, release);
  }

  /**
   * Crea un "wrapper" para un puntero COM a un objeto IEnumFORMATETC.
   * @param comPtr Puntero COM que apunta al interface COM.
   * @param iid     Identificador Unico del interface COM al que se quiere apuntar.
   * @param release Si el "wrapper" debe decrementar o no el contador de referencias del
   * objeto COM.
   */
  protected IEnumFORMATETCJCW(long comPtr, Guid iid, boolean release) throws ComJniException {
    super(comPtr, iid, release);
  }

  //==========================================================================
  //                   INTERFACE I_ENUM_FORMATETCS
  //==========================================================================

  /**
   * Lee el siguiente conjunto de elementos del enumerador.
   * @param celt Identifica el n&uacute;mero de elementos que se deben leer.
   * @param rgelt Estructura que recibe los elementos le&iacute;dos.
   * @param pceltFetched Recibe el n&uacute;mero de elementos le&iacute;dos.
   * @throws ComJniException Error interno
   */
  public void next(int celt, FORMATETC rgelt, int[] pceltFetched)
      throws ComJniException
  {
    Variant v = new Variant(celt, VarType.VT_UI4, false);
    // rgelt is passed by reference as its buffer address, and a null rgelt sends 0. No copy-back
    // step follows for rgelt, so results appear only in that buffer.
    Variant rgeltVariant = Variant.createByRefWrapper(rgelt == null ? 0L : rgelt.getBuffer());
    // A one-element count array becomes a single by-reference VT_UI4 (19) Variant. A null array,
    // or any other length, is wrapped as a C-style array.
    Variant pceltFetchedVariant =
        (pceltFetched == null || pceltFetched.length != 1 ? Variant.wrapCStyleArray(pceltFetched, VarType.VT_UI4) :
        new Variant(pceltFetched[0], VarType.VT_UI4, true));
    // Entradas de la vtable: 3 Next, 4 Skip, 5 Reset, 6 Clone
    vtblCallL(3, new Variant[] { v, rgeltVariant, pceltFetchedVariant }, IEnumFORMATETC.IID);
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
    vtblCallL(4, v, IEnumFORMATETC.IID);
    v.release();
  }

  /**
   * Pone el puntero posici&oacute;n del enumerador al principio.
   * @throws ComJniException Error interno
   */
  public void reset() throws ComJniException {
    // Reset takes no arguments beyond the interface itself.
    vtblCallL(5, IEnumFORMATETC.IID);
  }

  /**
   * Obtiene una copia del enumerador actual.
   * @param ppEnum devuelve la copia del enumerador.
   * @throws ComJniException Error interno
   */
  public void clone_(IEnumFORMATETC[] ppEnum) throws ComJniException {
    // A one-element array is sent as a single by-reference Variant seeded with ppEnum[0]. Other
    // lengths, and null, are wrapped as a C-style array.
    Variant v =
        (ppEnum == null || ppEnum.length != 1 ? Variant.wrapCStyleArray((IUnknown[])ppEnum) :
         new Variant((IUnknown)ppEnum[0], true));
    vtblCallL(6, v, IEnumFORMATETC.IID);
    if (ppEnum != null && ppEnum.length == 1) {
      // The clone pointer is detached before v.release() and wrapped with addRef false. A zero
      // result gives null.
      ppEnum[0] = getIEnumFORMATETCFromComPtr(v.detachUnknownPtr(), false);
    } else if (ppEnum != null && ppEnum.length > 1) {
      // This reads ppEnum.length entries, and zero entries become null.
      long[] v2 = v.getCStyleUnknownArrayValues(ppEnum.length);
      for (int i = 0; i < v2.length; ++i) {
        ppEnum[i] = getIEnumFORMATETCFromComPtr(v2[i], false);
      }
    }
    v.release();
  }

}
