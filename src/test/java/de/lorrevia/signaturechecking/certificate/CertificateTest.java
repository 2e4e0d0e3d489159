/*
 * Tests the first-generation RSA certificate check and the data signature check with keys
 * generated when the class loads. certificate builds a certificate by hand, so the expected holder
 * key and CAR are known. fixed gives each key field the fixed width that the checks compare
 * against. The tests cover a matching signer key, a wrong key, a flipped byte, a short input and
 * the no-argument check.
 */
package de.lorrevia.signaturechecking.certificate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorrevia.signaturechecking.Signature;
import de.lorrevia.signaturechecking.keys.PublicKeys;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

public class CertificateTest {

	static final KeyPair SIGNER = generate();
	static final KeyPair HOLDER = generate();
	static final byte[] CAR = {1, 2, 3, 4, 5, 6, 7, 8};

	public static KeyPair generate() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** The value as exactly length unsigned big-endian bytes. */
	public static byte[] fixed(BigInteger value, int length) {
		byte[] b = value.toByteArray();
		byte[] r = new byte[length];
		// Copies the low min(length, b.length) bytes, right-aligned. A 1024-bit modulus with its
		// top bit set gives 129 bytes with a leading sign zero, so copying starts at b[1]. An
		// exponent of 65537 gives 01 00 01, placed at r[5..7] after zero bytes.
		System.arraycopy(b, Math.max(0, b.length - length), r, Math.max(0, length - b.length), Math.min(length, b.length));
		return r;
	}

	public static byte[] modulus(KeyPair key) {
		return fixed(((RSAPublicKey) key.getPublic()).getModulus(), 128);
	}

	public static byte[] exponent(KeyPair key) {
		return fixed(((RSAPublicKey) key.getPublic()).getPublicExponent(), 8);
	}

	/** A 194-byte certificate of the holder's key, signed by signer, naming car as its CAR. */
	public static byte[] certificate(KeyPair signer, byte[] car, KeyPair holder) throws Exception {
		// Content layout: byte 0 is 1, the CAR is at 1 to 8, the holder modulus at 28 to 155 and
		// the exponent at 156 to 163, and the rest stays zero.
		byte[] content = new byte[164];
		content[0] = 1;
		System.arraycopy(car, 0, content, 1, 8);
		System.arraycopy(modulus(holder), 0, content, 28, 128);
		System.arraycopy(exponent(holder), 0, content, 156, 8);
		// The block the private exponent is applied to: a header byte, content bytes 0 to 105, the
		// SHA-1 hash of all 164 content bytes at 107 to 126, and a trailer byte.
		byte[] recoverable = new byte[128];
		recoverable[0] = 0x6A;
		System.arraycopy(content, 0, recoverable, 1, 106);
		System.arraycopy(MessageDigest.getInstance("SHA-1").digest(content), 0, recoverable, 107, 20);
		recoverable[127] = (byte) 0xBC;
		RSAPrivateKey key = (RSAPrivateKey) signer.getPrivate();
		byte[] certificate = new byte[194];
		// Raw modPow with no padding, so a check must raise these 128 bytes to the signer's public
		// exponent to recover the block. The result is widened because a small value gives fewer
		// bytes.
		System.arraycopy(fixed(new BigInteger(1, recoverable).modPow(key.getPrivateExponent(), key.getModulus()), 128), 0, certificate, 0, 128);
		// The 58 content bytes missing from the block follow the signature, and the CAR fills
		// bytes 186 to 193.
		System.arraycopy(content, 106, certificate, 128, 58);
		System.arraycopy(car, 0, certificate, 186, 8);
		return certificate;
	}

	public static byte[] sign(KeyPair signer, byte[] data) throws Exception {
		java.security.Signature s = java.security.Signature.getInstance("SHA1withRSA");
		s.initSign(signer.getPrivate());
		s.update(data);
		return s.sign();
	}

	@Test
	void checksCertificateAgainstGivenKey() throws Exception {
		byte[] bytes = certificate(SIGNER, CAR, HOLDER);
		Certificate certificate = new Certificate(bytes);

		assertTrue(certificate.checkCertificate(modulus(SIGNER), exponent(SIGNER)));
		assertArrayEquals(modulus(HOLDER), certificate.getRSAPublicKeyCertificate().getModulus());
		assertArrayEquals(exponent(HOLDER), certificate.getRSAPublicKeyCertificate().getExponent());
		// The holder key cannot recover the block, and the next assertion expects a failed check
		// to leave the modulus read back as all zeros.
		assertFalse(certificate.checkCertificate(modulus(HOLDER), exponent(HOLDER)));
		assertArrayEquals(new byte[128], certificate.getRSAPublicKeyCertificate().getModulus());

		// Byte 150 is content offset 128, inside the holder modulus, so the recomputed hash no
		// longer matches.
		bytes[150] ^= 1;
		assertFalse(new Certificate(bytes).checkCertificate(modulus(SIGNER), exponent(SIGNER)));
		assertFalse(new Certificate(Arrays.copyOf(bytes, 193)).checkCertificate(modulus(SIGNER), exponent(SIGNER)));
	}

	@Test
	void checksCertificateAgainstEuropeanRoot() throws Exception {
		// The no-argument check must reject a SIGNER certificate even when its CAR equals the
		// first eight bytes of PublicKeys.PUBLIC_KEY_EC_ARMED, so a matching CAR alone is not
		// enough.
		assertFalse(new Certificate(certificate(SIGNER, CAR, HOLDER)).checkCertificate());

		byte[] europeanRoot = Arrays.copyOf(PublicKeys.PUBLIC_KEY_EC_ARMED, 8);
		assertFalse(new Certificate(certificate(SIGNER, europeanRoot, HOLDER)).checkCertificate());
	}

	@Test
	void checksDataSignature() throws Exception {
		byte[] data = "overview".getBytes();
		byte[] signature = sign(HOLDER, data);
		Signature check = new Signature(modulus(HOLDER), exponent(HOLDER));

		assertTrue(check.checkSignature(data, signature));
		signature[5] ^= 1;
		assertFalse(check.checkSignature(data, signature));
		// An all-zero modulus and exponent must give false rather than an exception.
		assertFalse(new Signature(new byte[128], new byte[8]).checkSignature(data, signature));
	}
}
