/*
 * Stand-in for the conversion helper of an outside library that no registry serves.
 * Only the members this project calls, written from their callers.
 */
package de.epsilon.tools.conversion;

public class Convert {

	public static int convertUnsignedByteToInt(byte b) {
		return b & 0xFF;
	}

	/** Unsigned, big-endian. */
	public static int convertUnsignedByteArrayToInt(byte[] data, int offset, int length) {
		return (int) convertUnsignedByteArrayToLong(data, offset, length);
	}

	/** Unsigned, big-endian. */
	public static long convertUnsignedByteArrayToLong(byte[] data, int offset, int length) {
		long value = 0;
		for (int i = offset; i < offset + length; i++) {
			value = (value << 8) | (data[i] & 0xFF);
		}
		return value;
	}

	public static String convertUnsignedByteArrayToString(byte[] data, int offset, int length) {
		return convertUnsignedByteArrayToString(data, offset, length, true);
	}

	/** One character per byte; with removeEndingWhitespaces trailing whitespace and NUL are removed. */
	public static String convertUnsignedByteArrayToString(byte[] data, int offset, int length, boolean removeEndingWhitespaces) {
		StringBuilder text = new StringBuilder(length);
		for (int i = offset; i < offset + length; i++) {
			text.append((char) (data[i] & 0xFF));
		}
		return removeEndingWhitespaces ? removeEndingWhitspaces(text.toString()) : text.toString();
	}

	/** Removes trailing whitespace and NUL characters. */
	public static String removeEndingWhitspaces(String text) {
		int i = text.length();
		while (i > 0 && (Character.isWhitespace(text.charAt(i - 1)) || text.charAt(i - 1) == 0x00)) {
			i--;
		}
		return text.substring(0, i);
	}
}
