/*
 * Reads fixed-length strings from a ByteBuffer, either as plain ASCII or as ISO 8859 text decoded
 * by ISO8859.getStringCP. For the ISO 8859 form, the code page either precedes the text in the
 * buffer or is passed in. Each call advances the buffer past the bytes it reads.
 */
package de.lorrevia.devices.digitaltachograph.common.block.common;

import de.epsilon.tools.conversion.ISO8859;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class StringHelper {

	private static final String LOG_MSG_WRONG_STRING_ENCODING = "WRONG_STRING_ENCODING";
	private static final String CS_ASCII = "US-ASCII";

	private StringHelper() {
		
	}

	/**
	 * Consumes exactly length bytes, and trailing spaces or NULs stay in the result.
	 */
	public static String getASCIIString(ByteBuffer bb, int length) throws ParsingException {
		byte[] bString = new byte[length];
		bb.get(bString);
		String ret;
		try {
			// US-ASCII is a charset that every Java platform must support, so this catch is not
			// expected to run.
			ret = new String(bString, CS_ASCII);
		} catch (UnsupportedEncodingException e) {
			throw new ParsingException(LOG_MSG_WRONG_STRING_ENCODING, e);
		}
		return ret;
	}


	public static String getISO8859String(ByteBuffer bb, int length) throws ParsingException {
		byte[] bString = new byte[length];
		// The code-page byte comes first and is not counted in length, so this overload reads
		// length + 1 bytes in all.
		byte codePage = bb.get();
		bb.get(bString);
		return ISO8859.getStringCP(bString, codePage);
	}


	public static String getISO8859String(ByteBuffer bb, int length, byte codePage) throws ParsingException {
		byte[] bString = new byte[length];
		bb.get(bString);
		return ISO8859.getStringCP(bString, codePage);
	}
}
