package de.lorrevia.signaturechecking;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;

/**
 * Generation 1 tachograph data signature: RSA with PKCS #1 v1.5 padding over SHA-1, checked with a
 * public key given as unsigned big-endian modulus and exponent.
 */
public class Signature {

    private final byte[] modulus;
    private final byte[] exponent;

    /**
     * The key is only built when a signature is checked, so a placeholder key is accepted here.
     */
    public Signature(byte[] modulus, byte[] exponent) {
        this.modulus = modulus;
        this.exponent = exponent;
    }

    /**
     * @return true if signature is the signature of data under this key, false otherwise
     */
    public boolean checkSignature(byte[] data, byte[] signature) {
        try {
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1, exponent));
            java.security.Signature verifier = java.security.Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(keySpec));
            verifier.update(data);
            return verifier.verify(signature);
        } catch (GeneralSecurityException | RuntimeException ex) {
            return false;
        }
    }
}
