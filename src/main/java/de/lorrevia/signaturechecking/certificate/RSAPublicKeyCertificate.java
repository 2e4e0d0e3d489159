package de.lorrevia.signaturechecking.certificate;

/**
 * The public key a generation 1 certificate holds: modulus (128 bytes) and exponent (8 bytes).
 */
public class RSAPublicKeyCertificate {

    private final byte[] modulus;
    private final byte[] exponent;

    public RSAPublicKeyCertificate(byte[] modulus, byte[] exponent) {
        this.modulus = modulus;
        this.exponent = exponent;
    }

    public byte[] getModulus() {
        return modulus;
    }

    public byte[] getExponent() {
        return exponent;
    }
}
