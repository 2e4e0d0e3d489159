/*
 * Unchecked exception for parse and verification failures, which lets lambdas such as stream
 * filters call validate without catching.
 */
package de.lorrevia.signaturechecking.ecc;

public class SignatureCheckException extends RuntimeException {
	public SignatureCheckException(String message, Throwable cause) {
		super(message, cause);
	}

	public SignatureCheckException(String message) {
		super(message);
	}

	public SignatureCheckException(Throwable cause) {
		super(cause);
	}

}
