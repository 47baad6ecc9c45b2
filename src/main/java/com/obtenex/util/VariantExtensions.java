/*
 * Converts between Java values and COM Variant objects in both directions. Each converter constant
 * handles one Java type and offers three methods: from builds a by-value Variant, refFrom builds a
 * by-reference Variant, and to reads a Variant back. ObjectExt works for values whose type is only
 * known at run time. When reading, it switches on the Variant's VARTYPE and hands off to the
 * matching typed converter. When writing, it looks up the value's runtime class in TypeMapper's
 * static map, whose entries wrap those same converter constants. ByRefSelector picks either a
 * converter or its by-reference wrapper, depending on the flag passed to it.
 */
package com.obtenex.util;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.VarType;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TreeMap;

public class VariantExtensions {

	/**
	 * A two-way converter for one Java type.
	 */
	public interface IVariantExt<T>{
		public Variant from(T value) throws ComJniException;
		public T to(Variant value) throws ComJniException;
	}

	/**
	 * Adds refFrom; every implementation here passes true as the by-reference flag where from
	 * passes false.
	 */
	public interface IVariantExtRef<T> extends IVariantExt<T>{
		public Variant refFrom(T value) throws ComJniException;
	};


	// Конвертация Byte <-> Variant
	public static final IVariantExtRef<Byte> byteExt = new IVariantExtRef<Byte>() {
		@Override
		public Variant from(Byte value) throws ComJniException {
			// from and refFrom in the numeric and Boolean converters unbox the argument, so a null
			// value throws NullPointerException; getVariant is the entry point that turns null
			// into Variant.createNull() instead.
			return new Variant(value.byteValue(), false);
		}
		@Override
		public Variant refFrom(Byte value) throws ComJniException {
			return new Variant(value.byteValue(), true);
		}
		@Override
		public Byte to(Variant value) throws ComJniException {
			return value.toByte();
		}
	};


	/**
	 * Wraps byteExt in VariantByRefExt, the same wrapping the single-argument ByRefSelector
	 * constructor applies for each TypeMapper.
	 */
	public static final IVariantExt<Byte> byteRefExt = new VariantByRefExt<Byte>(byteExt);



	// Конвертация Short <-> Variant
	public static final IVariantExtRef<Short> shortExt = new IVariantExtRef<Short>() {
		@Override
		public Variant from(Short value) throws ComJniException {
			return new Variant(value.shortValue(), false);
		}
		@Override
		public Variant refFrom(Short value) throws ComJniException {
			return new Variant(value.shortValue(), true);
		}
		@Override
		public Short to(Variant value) throws ComJniException {
			return value.toShort();
		}
	};


	// Конвертация Integer <-> Variant
	public static final IVariantExtRef<Integer> intExt = new IVariantExtRef<Integer>() {
		@Override
		public Variant from(Integer value) throws ComJniException {
			return new Variant(value.intValue(), false);
		}
		@Override
		public Variant refFrom(Integer value) throws ComJniException {
			return new Variant(value.intValue(), true);
		}
		@Override
		public Integer to(Variant value) throws ComJniException {
			return value.toInt();
		}
	};


	// Конвертация Float <-> Variant
	public static final IVariantExtRef<Float> floatExt = new IVariantExtRef<Float>() {
		@Override
		public Variant from(Float value) throws ComJniException {
			return new Variant(value.floatValue(), false);
		}
		@Override
		public Variant refFrom(Float value) throws ComJniException {
			return new Variant(value.floatValue(), true);
		}
		@Override
		public Float to(Variant value) throws ComJniException {
			return value.toFloat();
		}
	};

	// Конвертация Double <-> Variant
	public static final IVariantExtRef<Double> doubleExt = new IVariantExtRef<Double>() {
			@Override
			public Variant from(Double value) throws ComJniException {
				return new Variant(value.doubleValue(), false);
			}
			@Override
			public Variant refFrom(Double value) throws ComJniException {
				return new Variant(value.doubleValue(), true);
			}
			@Override
			public Double to(Variant value) throws ComJniException {
				return value.toDouble();
			}
	};


	// Конвертация java.util.Date  <-> Variant
	public static final IVariantExtRef<Date> javaUtilDateExt = new IVariantExtRef<Date>() {
		@Override
		public Variant from(Date value) throws ComJniException {
			return fromDate(value, false);
		}
		// Shared by from and refFrom; a null date gives Variant.createNull() rather than a
		// VT_DATE. GregorianCalendar() uses the default time zone, and setTime keeps the full time
		// of day.
		public Variant fromDate(Date dt, boolean byRef) throws ComJniException {
			if (dt == null)
				return Variant.createNull();
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(dt);
			// 7 = VT_DATE
			return new Variant(Variant.getDateTimeDouble(cal), VarType.VT_DATE, byRef);
		}
		@Override
		public Variant refFrom(Date value) throws ComJniException {
			return fromDate(value,true);
		}
		@Override
		public Date to(Variant value) throws ComJniException {
			if (value == null || value.getVt() == VarType.VT_NULL || value.getVt() == VarType.VT_EMPTY)
				return null;
			Calendar calendar = new GregorianCalendar();
			Variant.initCalendar(calendar, value.toDouble());
			// Time of day is cleared after initCalendar, so a value read as 14:35:20.500 comes
			// back as 00:00:00.000 of the same calendar day in the default time zone; a from/to
			// round trip keeps only the date.
			setZeroTimePart(calendar);
			// The result is a java.sql.Date, which is a subclass of java.util.Date.
			return new java.sql.Date(calendar.getTime().getTime());
		}
		// HOUR_OF_DAY rather than HOUR is used, so afternoon times also go to midnight.
		public void setZeroTimePart(Calendar calendar) {
			calendar.set(Calendar.MILLISECOND,0);
			calendar.set(Calendar.SECOND,0);
			calendar.set(Calendar.MINUTE,0);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
		}
	};


	// Конвертация Boolean <-> Variant
	public static final IVariantExtRef<Boolean> booleanExt = new IVariantExtRef<Boolean>() {
		@Override
		public Variant from(Boolean value) throws ComJniException {
			return new Variant(value.booleanValue(), false);
		}
		@Override
		public Variant refFrom(Boolean value) throws ComJniException {
			return new Variant(value.booleanValue(), true);
		}
		@Override
		public Boolean to(Variant value) throws ComJniException {
			return value.toBoolean();
		}
	};


	// Конвертация long <-> Variant
	public static final IVariantExtRef<Long> longExt = new IVariantExtRef<Long>() {

		@Override
		public Variant from(Long value) throws ComJniException {
			return new Variant(value.longValue(), false);
		}
		@Override
		public Variant refFrom(Long value) throws ComJniException {
			return new Variant(value.longValue(), true);
		}
		@Override
		public Long to(Variant value) throws ComJniException {
			return value.toLong();
		}
	};

	// Конвертация String <-> Variant
	public static final IVariantExtRef<String> StringExt = new IVariantExtRef<String>() {
		@Override
		public Variant from(String value) throws ComJniException {
			// String and BigDecimal are passed as objects, so no unboxing happens here; what a
			// null argument produces is left to the Variant constructor.
			return new Variant(value, false);
		}
		@Override
		public Variant refFrom(String value) throws ComJniException {
			return new Variant(value, true);
		}
		@Override
		public String to(Variant value) throws ComJniException {
			return value.toString();
		}
	};


	// Конвертация BigDecimal <-> Variant
	public static final IVariantExtRef<BigDecimal> BigDecimalExt = new IVariantExtRef<BigDecimal>() {
		@Override
		public Variant from(BigDecimal value) throws ComJniException {
			return new Variant(value, false);
		}
		@Override
		public Variant refFrom(BigDecimal value) throws ComJniException {
			return new Variant(value, true);
		}
		@Override
		public BigDecimal to(Variant value) throws ComJniException {
			// Reads with getDecimal, the same call ObjectExt.to uses for VT_DECIMAL.
			return value.getDecimal();
		}
	};




	// Конвертация Object <-> Variant
	public static final IVariantExtRef<Object> ObjectExt = new IVariantExtRef<Object>() {
		@Override
		public Variant from(Object value) throws ComJniException {
			return internalFrom(value, false);
		}

		// Shared by from and refFrom. A null value yields Variant.createNull(); any other value is
		// looked up by its exact runtime class. A class with no mapper raises ComJniException with
		// code eJConvertError. This includes Boolean, which createConvertMap does not register.
		Variant internalFrom(Object value, boolean isByRef) throws ComJniException {
			if (value == null)
				return Variant.createNull();
			Variant returnValue = TypeMapper.TryGetVariantFromObject(value, isByRef);
			if (returnValue == null)
				throw new ComJniException("Can't convert value to VARIANT", "VariantExtensions.ObjectExt.internalFrom", 0, ComJniException.eJConvertError);
			return returnValue;
		}


		@Override
		public Object to(Variant value) throws ComJniException {
			// Java null and a Variant for which isNull() is true both return null before the
			// VARTYPE is read.
			if (value == null || value.isNull())
				return null;
			// Коды VARTYPE, 16384 = VT_BYREF
			switch (value.getVt()) {
			// Each group lists a plain VARTYPE and the same code plus VT_BYREF. The unsigned codes
			// go to the signed Java type of the same width: VT_UI2 with VT_I2 (Short), VT_UI4 with
			// VT_I4 (Integer), VT_UI1 with VT_I1 (Byte).
			case VarType.VT_I2:
			case VarType.VT_UI2:
			case VarType.VT_BYREF | VarType.VT_I2:
			case VarType.VT_BYREF | VarType.VT_UI2:
				return shortExt.to(value);

			case VarType.VT_I4:
			case VarType.VT_UI4:
			case VarType.VT_BYREF | VarType.VT_I4:
			case VarType.VT_BYREF | VarType.VT_UI4:
				return intExt.to(value);

			case VarType.VT_R4:
			case VarType.VT_BYREF | VarType.VT_R4:
				return floatExt.to(value);

			case VarType.VT_R8:
			case VarType.VT_BYREF | VarType.VT_R8:
				return doubleExt.to(value);

			// This branch calls value.getDate() directly instead of javaUtilDateExt.to, so no
			// time-of-day clearing happens here.
			case VarType.VT_DATE:
			case VarType.VT_BYREF | VarType.VT_DATE:
				return value.getDate();

			// VT_LPSTR and VT_LPWSTR are read as strings, like VT_BSTR.
			case VarType.VT_BSTR:
			case VarType.VT_LPSTR:
			case VarType.VT_LPWSTR:
			case VarType.VT_BYREF | VarType.VT_BSTR:
				return StringExt.to(value);

			case VarType.VT_BOOL:
			case VarType.VT_BYREF | VarType.VT_BOOL:
				return booleanExt.to(value);

			case VarType.VT_DECIMAL:
			case VarType.VT_BYREF | VarType.VT_DECIMAL:
				return value.getDecimal();

			case VarType.VT_I1:
			case VarType.VT_UI1:
			case VarType.VT_BYREF | VarType.VT_I1:
			case VarType.VT_BYREF | VarType.VT_UI1:
				return byteExt.to(value);

			// Any other VARTYPE, for example VT_I8 or a by-reference VT_LPSTR, comes back as the
			// Variant itself, so callers must handle either a converted Java value or a Variant.
			default:
				return value;
			}
		}

		@Override
		public Variant refFrom(Object value) throws ComJniException {
			return internalFrom(value, true);
		}

	};

	/**
	 * When value is null this returns Variant.createNull() without calling method, so the unboxing
	 * converters never receive null through this path.
	 */
	public static <T> Variant getVariant(T value, IVariantExt<T> method) throws ComJniException {
		if (value == null)
			return Variant.createNull();
		return method.from(value);
	}





	/**
	 * Отдаёт подходящую то значению функцию из VariantExt Все методы дают пустой
	 * Variant для null
	 *
	 * @param <T>
	 */
	static class ByRefSelector<T> implements IByRefSelector<T> {

		/**
		 * Converter used when isByRef is false.
		 */
		public final IVariantExt<T> selector;
		/**
		 * Converter used when isByRef is true.
		 */
		public final IVariantExt<T> selectorByRef;

		/**
		 * Builds the by-reference converter by wrapping ext in VariantByRefExt; the other
		 * constructor takes both converters explicitly.
		 */
		public ByRefSelector(IVariantExtRef<T> ext) {
			super();
			this.selector = ext;
			this.selectorByRef = new VariantByRefExt<T>(ext);
		}

		public ByRefSelector(IVariantExt<T> selector, IVariantExt<T> selectorByRef) {
			this.selector = selector;
			this.selectorByRef = selectorByRef;
		}

		@Override
		public IVariantExt<T> getSelected(boolean isByRef) {
			return isByRef ? this.selectorByRef : this.selector;
		}

		@Override
		public Variant getVariant(Object value, boolean isByRef, Class<T> runtimeType) throws ComJniException {
			// Class.cast passes null through and throws ClassCastException when value is not an
			// instance of runtimeType; a null value gives Variant.createNull().
			T castValue = runtimeType.cast(value);
			if (castValue == null)
				return Variant.createNull();
			return (isByRef ? this.selectorByRef : this.selector).from(castValue);
		}

	}

	interface IByRefSelector<T> {
		public IVariantExt<T> getSelected(boolean isByRef);

		Variant getVariant(Object value, boolean isByRef, Class<T> runtimeType) throws ComJniException;
	}

	/**
	 * Для преобразования в Variant всяких BigDecimal Integer и так далее Позволяет
	 * искать обработчики конвертации для всяких таких вариантов
	 *
	 * @param <T>
	 */
	static class TypeMapper<T> {

		/**
		 * Always a ByRefSelector built from the constructor's ext.
		 */
		public final IByRefSelector<T> selector;
		public final Class<T> runtimeType;

		public TypeMapper(IVariantExtRef<T> ext, Class<T> handledType) {
			super();
			this.selector = new ByRefSelector<T>(ext);
			this.runtimeType = handledType;
		}

		/**
		 * The key is the hash code of the class object; TryGetVariantFromObject looks up with the
		 * hash of obj.getClass(), so both sides must use the same hashing.
		 */
		int getMapKey() {
			return runtimeType.hashCode();
		}

		/**
		 * When called from TryGetVariantFromObject, value is non-null and already of runtimeType,
		 * so this cast succeeds. The selector then casts again and chooses by-value or
		 * by-reference conversion.
		 */
		public Variant getVariant(Object value, boolean isByRef) throws ComJniException {
			T castedObj = runtimeType.cast(value);
			if (castedObj == null)
				return Variant.createNull();
			return selector.getVariant(castedObj, isByRef, runtimeType);
		}

		/**
		 * Built once when TypeMapper is initialized; in this file register is called only from
		 * createConvertMap.
		 */
		final static java.util.Map<Integer, TypeMapper<?>> map = createConvertMap();

		/**
		 * Registers nine mappers: Byte, Short, Integer, Long, Float, Double, String, Date and
		 * BigDecimal. Boolean and Object have converters but no entry here.
		 */
		static java.util.Map<Integer, TypeMapper<?>> createConvertMap() {
			java.util.Map<Integer, TypeMapper<?>> convertDictionary = new TreeMap<Integer, TypeMapper<?>>();
			register(new TypeMapper<Byte>(byteExt, Byte.class), convertDictionary);
			register(new TypeMapper<Short>(shortExt, Short.class), convertDictionary);
			register(new TypeMapper<Integer>(intExt, Integer.class), convertDictionary);
			register(new TypeMapper<Long>(longExt, Long.class), convertDictionary);
			register(new TypeMapper<Float>(floatExt, Float.class), convertDictionary);
			register(new TypeMapper<Double>(doubleExt, Double.class), convertDictionary);
			register(new TypeMapper<String>(StringExt, String.class), convertDictionary);
			register(new TypeMapper<Date>(javaUtilDateExt, Date.class), convertDictionary);
			register(new TypeMapper<BigDecimal>(BigDecimalExt, BigDecimal.class), convertDictionary);
			return convertDictionary;
		}

		/**
		 * Map.put replaces any existing entry, so registering a second mapper under the same key
		 * keeps the later one.
		 */
		static void register(TypeMapper<?> tp, java.util.Map<Integer, TypeMapper<?>> map) {
			map.put(tp.getMapKey(), tp);
		}

		static Variant TryGetVariantFromObject(Object obj, boolean isByRef) throws ComJniException {
			// Lookup uses the exact runtime class, so superclasses are not searched. null: no mapper.
			TypeMapper<?> tp = map.get(obj.getClass().hashCode());
			return tp == null ? null : tp.getVariant(obj, isByRef);
		}

	}

}
