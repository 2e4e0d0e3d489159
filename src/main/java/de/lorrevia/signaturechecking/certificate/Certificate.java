package de.lorrevia.signaturechecking.certificate;

import de.lorrevia.signaturechecking.keys.PublicKeys;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * A generation 1 certificate of 194 bytes: signature Sr (128), non-recoverable part Cn' (58) and
 * certification authority reference CAR (8). Checked by ISO/IEC 9796-2 message recovery: Sr' =
 * Sr^e mod n is 0x6A, Cr' (106), H' (20), 0xBC, and H' is the SHA-1 of C' = Cr' followed by Cn'.
 */
public class Certificate {

    private static final int LENGTH = 194;
    private static final int LENGTH_SIGNATURE = 128;
    private static final int LENGTH_RECOVERED = 106;
    private static final int LENGTH_HASH = 20;
    /**
     * Position of the holder's modulus in C': CPI 1, CAR 8, CHA 7, EOV 4, CHR 8.
     */
    private static final int POSITION_MODULUS = 28;
    private static final int LENGTH_MODULUS = 128;
    private static final int LENGTH_EXPONENT = 8;
    private static final int LENGTH_KEY_IDENTIFIER = 8;

    private final byte[] certificate;
    /**
     * C', set by a successful check.
     */
    private byte[] content;

    public Certificate(byte[] certificate) {
        this.certificate = certificate;
    }

    /**
     * Checks the certificate against the European root key whose key identifier equals the CAR.
     *
     * @return false when no root key matches or the check fails
     */
    public boolean checkCertificate() {
        if (certificate == null || certificate.length != LENGTH) {
            return false;
        }
        byte[] car = Arrays.copyOfRange(certificate, LENGTH - LENGTH_KEY_IDENTIFIER, LENGTH);
        for (byte[] key : new byte[][] {PublicKeys.PUBLIC_KEY_EC_ARMED, PublicKeys.PUBLIC_KEY_EC_TEST}) {
            if (Arrays.equals(car, Arrays.copyOf(key, LENGTH_KEY_IDENTIFIER))) {
                int exponentStart = LENGTH_KEY_IDENTIFIER + LENGTH_MODULUS;
                return checkCertificate(Arrays.copyOfRange(key, LENGTH_KEY_IDENTIFIER, exponentStart),
                        Arrays.copyOfRange(key, exponentStart, exponentStart + LENGTH_EXPONENT));
            }
        }
        return false;
    }

    /**
     * Checks the certificate against the given key, unsigned big-endian modulus and exponent.
     */
    public boolean checkCertificate(byte[] modulus, byte[] exponent) {
        content = null;
        try {
            if (certificate == null || certificate.length != LENGTH) {
                return false;
            }
            BigInteger sr = new BigInteger(1, Arrays.copyOf(certificate, LENGTH_SIGNATURE));
            byte[] recovered = sr.modPow(new BigInteger(1, exponent), new BigInteger(1, modulus)).toByteArray();
            if (recovered.length != LENGTH_SIGNATURE || recovered[0] != 0x6A || recovered[LENGTH_SIGNATURE - 1] != (byte) 0xBC) {
                return false;
            }
            byte[] c = new byte[LENGTH_RECOVERED + LENGTH - LENGTH_SIGNATURE - LENGTH_KEY_IDENTIFIER];
            System.arraycopy(recovered, 1, c, 0, LENGTH_RECOVERED);
            System.arraycopy(certificate, LENGTH_SIGNATURE, c, LENGTH_RECOVERED, c.length - LENGTH_RECOVERED);
            byte[] hash = Arrays.copyOfRange(recovered, 1 + LENGTH_RECOVERED, 1 + LENGTH_RECOVERED + LENGTH_HASH);
            if (!MessageDigest.isEqual(hash, MessageDigest.getInstance("SHA-1").digest(c))) {
                return false;
            }
            content = c;
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * @return the certificate holder's public key, taken from C'; an all-zero placeholder key
     *         before a successful check
     */
    public RSAPublicKeyCertificate getRSAPublicKeyCertificate() {
        if (content == null) {
            return new RSAPublicKeyCertificate(new byte[LENGTH_MODULUS], new byte[LENGTH_EXPONENT]);
        }
        int exponentStart = POSITION_MODULUS + LENGTH_MODULUS;
        return new RSAPublicKeyCertificate(Arrays.copyOfRange(content, POSITION_MODULUS, exponentStart),
                Arrays.copyOfRange(content, exponentStart, exponentStart + LENGTH_EXPONENT));
    }
}
