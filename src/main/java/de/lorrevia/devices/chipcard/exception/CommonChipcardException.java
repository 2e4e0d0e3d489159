/*
 * A checked exception type whose four constructors pass message and cause straight to Exception,
 * adding no state beyond its serialVersionUID.
 */
package de.lorrevia.devices.chipcard.exception;

/**
 * The Class CommonChipcardException
 */
public class CommonChipcardException extends Exception {

	private static final long serialVersionUID = -4240899828908553814L;

	public CommonChipcardException() {
    }

	public CommonChipcardException(String message) {
		super(message);
	}

	public CommonChipcardException(String message, Throwable cause) {
		super(message, cause);
	}

	public CommonChipcardException(Throwable cause) {
		super(cause);
	}
}
