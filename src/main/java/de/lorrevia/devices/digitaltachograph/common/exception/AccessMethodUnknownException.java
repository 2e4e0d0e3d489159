/*
 * A checked exception for an unknown access method, so callers must catch or declare it. It offers
 * the four usual Exception constructors.
 */
package de.lorrevia.devices.digitaltachograph.common.exception;

public class AccessMethodUnknownException extends Exception {

	private static final long serialVersionUID = 7454354832369023111L;

	public AccessMethodUnknownException() {
	}

	public AccessMethodUnknownException(String message) {
		super(message);
	}

	public AccessMethodUnknownException(String message, Throwable cause) {
		super(message, cause);
	}

	public AccessMethodUnknownException(Throwable cause) {
		super(cause);
	}

}
