/*
 * Stand-in for the code-page helper of an outside library that no registry serves.
 * Only the members this project calls, written from their callers.
 */
package de.epsilon.tools.conversion;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class ISO8859 {

	public static String getStringCP(byte[] data, byte codePage) {
		return getStringCP(data, 0, data.length, codePage);
	}

	/** Decodes with the tachograph code page: 1 to 16 are ISO-8859-1 to -16, anything else ISO-8859-1. */
	public static String getStringCP(byte[] data, int offset, int length, byte codePage) {
		Charset charset = StandardCharsets.ISO_8859_1;
		int page = codePage & 0xFF;
		String name = "ISO-8859-" + page;
		if (page >= 1 && page <= 16 && Charset.isSupported(name)) {
			charset = Charset.forName(name);
		}
		return new String(data, offset, length, charset);
	}
}
