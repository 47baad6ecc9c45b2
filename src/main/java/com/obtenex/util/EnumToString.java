/*
 * Uses reflection to find the public static final integral field of a class whose value equals a
 * given number. It then formats that field's name, optionally qualified or followed by hex. The
 * three toString overloads and hasValue all go through find.
 */
package com.obtenex.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Names a value by the public static final integer constant of a class that holds it, e.g.
 * toString(HResult.class, 0x80004005) gives "E_FAIL". Values are compared as long, so int and short
 * constants are sign-extended the same way as the value. A value that no constant has gives its hex
 * text (8 digits for a negative int, e.g. "8000ffff").
 */
public class EnumToString {
	public static String toString(Class<?> c, long value) {
		return toString(c, value, false, false);
	}

	public static String toString(Class<?> c, long value, boolean withHex) {
		return toString(c, value, withHex, false);
	}

	/**
	 * @param withHex true adds the value's hex text after the name, as "E_FAIL (80004005)"
	 * @param qualified true puts the class's simple name before the name, as "HResult.E_FAIL"
	 */
	public static String toString(Class<?> c, long value, boolean withHex, boolean qualified) {
		final Field f = find(c, value);
		// A value that fits in an int is printed as int hex, so -1 gives "ffffffff" rather than
		// sixteen f digits. A wider long is printed at its full width.
		final String hex = (value == (int) value) ? Integer.toHexString((int) value) : Long.toHexString(value);
		if (f == null) return hex;
		return (qualified ? c.getSimpleName() + "." : "") + f.getName() + (withHex ? " (" + hex + ")" : "");
	}

	public static boolean hasValue(Class<?> c, long value) {
		return find(c, value) != null;
	}

	private static Field find(Class<?> c, long value) {
		// getFields also returns inherited public fields, in no fixed order. When two constants
		// share a value, either name may come back.
		for (Field f : c.getFields()) {
			final int m = f.getModifiers();
			final Class<?> t = f.getType();
			// Only byte, short, int and long fields count. Char, boolean, floating and object
			// fields are passed over.
			if (!Modifier.isStatic(m) || !Modifier.isFinal(m)
				|| (t != byte.class && t != short.class && t != int.class && t != long.class))
				continue;
			try {
				// The first matching field wins. A field that cannot be read is skipped rather
				// than failing the lookup.
				if (((Number) f.get(null)).longValue() == value) return f;
			} catch (IllegalAccessException e) {
			}
		}
		return null;
	}
}
