/*
 * Checked exception that parsers throw for malformed or short input, optionally with a cause.
 */
package de.lorrevia.devices.annex1bcommon.exceptions;

public class ParsingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParsingException(String message) {
		super(message);
	}

	public ParsingException(String message, Throwable cause) {
		super(message, cause);
	}
}
