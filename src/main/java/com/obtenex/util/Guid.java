/*
 * Holds a GUID as an unchangeable 16-byte array in memory order. It can be built from its four
 * numeric parts or from raw bytes. Two Guids compare equal by content. The text form reverses the
 * stored byte order of the first three parts, so it reads as the registry writes GUIDs.
 */
package com.obtenex.util;

import java.util.Arrays;

/**
 * A GUID, kept as its 16 bytes in memory order: Data1 as a little-endian 32-bit value, Data2 and
 * Data3 as little-endian 16-bit values, then the 8 bytes of Data4.
 */
public class Guid {
	/**
	 * Makes the 16 bytes of a new GUID.
	 */
	public interface GuidGen {
		byte[] createBytes();
	}

	/**
	 * getBytes hands out copies, so this shared instance cannot be altered through them.
	 */
	public static final Guid Empty = new Guid(new byte[16]);

	private final byte[] bytes = new byte[16];

	/**
	 * Data4 may be shorter than 8 chars (empty in the IID literals); the missing bytes are 0. Only the
	 * low 8 bits of each char are used.
	 */
	public Guid(int data1, short data2, short data3, char[] data4) {
		// Shifts of 0, 8, 16 and 24 store Data1 low byte first, so 0x12345678 is stored as 78 56
		// 34 12.
		for (int i = 0; i < 4; i++)
			bytes[i] = (byte) (data1 >> (8 * i));
		bytes[4] = (byte) data2;
		bytes[5] = (byte) (data2 >> 8);
		bytes[6] = (byte) data3;
		bytes[7] = (byte) (data3 >> 8);
		// More than 8 chars would index past byte 15 and throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < data4.length; i++)
			bytes[8 + i] = (byte) data4[i];
	}

	/**
	 * @param sixteenBytes the GUID in memory order, as getBytes gives it
	 */
	public Guid(byte[] sixteenBytes) {
		// Copies exactly the first 16 bytes. A shorter array throws, extra bytes are ignored, and
		// later changes to the argument do not reach this Guid.
		System.arraycopy(sixteenBytes, 0, bytes, 0, 16);
	}

	/**
	 * A copy of the 16 bytes in memory order.
	 */
	public byte[] getBytes() {
		return bytes.clone();
	}

	public boolean equals(Object o) {
		return o instanceof Guid && Arrays.equals(bytes, ((Guid) o).bytes);
	}

	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	/**
	 * The registry text form, e.g. "{00020400-0000-0000-0000-000000000000}" for IDispatch.IID and
	 * '{'; the closing bracket matches the opening one ('(' gives ')', '[' gives ']', '<' gives '>',
	 * any other char closes with itself).
	 */
	public String toString(char openingBracket) {
		final char closing = openingBracket == '{' ? '}' : openingBracket == '(' ? ')'
			: openingBracket == '[' ? ']' : openingBracket == '<' ? '>' : openingBracket;
		StringBuilder sb = new StringBuilder(38).append(openingBracket);
		// Data1, Data2 and Data3 are printed high byte first, undoing their little-endian storage.
		// Bytes 8 and 9, then 10 to 15, print in stored order. %02X prints a negative byte as two
		// hex digits, since a Byte formats as unsigned in hex.
		sb.append(String.format("%02X%02X%02X%02X-%02X%02X-%02X%02X-%02X%02X-", bytes[3], bytes[2], bytes[1], bytes[0],
			bytes[5], bytes[4], bytes[7], bytes[6], bytes[8], bytes[9]));
		for (int i = 10; i < 16; i++)
			sb.append(String.format("%02X", bytes[i]));
		return sb.append(closing).toString();
	}

	/**
	 * The braced registry text.
	 */
	public String toString() {
		return toString('{');
	}
}
