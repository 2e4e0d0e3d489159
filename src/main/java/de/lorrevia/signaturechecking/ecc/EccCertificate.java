/*
 * Parses a card-verifiable certificate from a TLV-encoded buffer and uses the public key it holds
 * to verify ECDSA signatures. create walks the tags in a fixed order and copies out the whole body
 * element (tag 7F4E) as the signed bytes. It also keeps the authority and holder references, the
 * public point, the curve OID and the trailing signature. The curve OID sets the curve name and
 * the hash algorithm together, and validate rebuilds a public key from them to check either
 * another certificate's body and signature or any data. An instance is usable only after create
 * has filled it.
 */
package de.lorrevia.signaturechecking.ecc;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.ECPointUtil;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECNamedCurveSpec;

public class EccCertificate {

	public static final String SHA256WITH_ECDSA = "SHA256withECDSA";
	public static final String SHA384WITH_ECDSA = "SHA384withECDSA";
	public static final String SHA512WITH_ECDSA = "SHA512withECDSA";

	private static final byte[] BRAINPOOL_P256R1_OID = new byte[] { 0x2B, 0x24, 0x03, 0x03, 0x02, 0x08, 0x01, 0x01, 0x07 };
	private static final byte[] BRAINPOOL_P384R1_OID = new byte[] { 0x2B, 0x24, 0x03, 0x03, 0x02, 0x08, 0x01, 0x01, 0x0B };
	private static final byte[] BRAINPOOL_P512R1_OID = new byte[] { 0x2B, 0x24, 0x03, 0x03, 0x02, 0x08, 0x01, 0x01, 0x0D };
	private static final byte[] SECP_256R1_OID = new byte[] { 0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x03, 0x01, 0x07 };
	private static final byte[] SECP_384R1_OID = new byte[] { 0x2B, (byte) 0x81, 0x04, 0x00, 0x22 };
	private static final byte[] SECP_521R1_OID = new byte[] { 0x2B, (byte) 0x81, 0x04, 0x00, 0x23 };

	/**
	 * Set together with hashAlgorithm by setDomainParameterString; both stay null when the OID
	 * matches none of the six known values.
	 */
	private String domainParameterString;
	private String hashAlgorithm;
	private EccCertificateSignature signature;
	/**
	 * Encoded curve point, handed as is to the point decoder in getPubKeyFromCurve.
	 */
	private byte[] publicPoint;
	private KeyIdentifier certificateHolderReference;
	private KeyIdentifier certificateAuthorityReference;

	/**
	 * Exact bytes of the 7F4E element, tag and length included, which is the data another
	 * certificate's signature covers.
	 */
	private byte[] certificateBody;

	/**
	 * Each element must appear in exactly the order checked here, and any other tag throws.
	 * Elements skipped by moving the position are not checked beyond their tag and length.
	 */
	public static EccCertificate create(ByteBuffer bb) throws SignatureCheckException {
		EccCertificate certificate = new EccCertificate();
		int tag = readTag(bb);
		if (tag != 0x7f21)
			throw new SignatureCheckException("Tag 7F21 Missing");
		// The outer length is read only to step past it and does not bound the parsing below.
		readLength(bb);

		int pos = bb.position();
		// The mark sits before the body tag so the body can be copied with its own header, and so
		// the reset below can return here.
		bb.mark();
		tag = readTag(bb);
		if (tag != 0x7f4e)
			throw new SignatureCheckException("Tag 7F4E Missing");
		int length = readLength(bb);
		// Adds the header size to the content length. Example: tag 7F 4E plus length 81 C8 take 4
		// bytes, so 200 becomes 204.
		length += bb.position() - pos;
		bb.reset();
		certificate.certificateBody = new byte[length];
		bb.get(certificate.certificateBody);

		// After the copy the position is past the body, so it returns to the mark and re-reads the
		// header to step into the body's content.
		bb.reset();
		readTag(bb);
		readLength(bb);
		tag = readTag(bb);
		if (tag != 0x5f29)
			throw new SignatureCheckException("Tag 5F29 Missing");
		length = readLength(bb);
		bb.position(bb.position() + length);

		tag = readTag(bb);
		if (tag != 0x42)
			throw new SignatureCheckException("Tag 42 Missing");
		length = readLength(bb);
		certificate.certificateAuthorityReference = KeyIdentifier.create(bb, length);

		tag = readTag(bb);
		if (tag != 0x5f4c)
			throw new SignatureCheckException("Tag 5F4C Missing");
		length = readLength(bb);
		bb.position(bb.position() + length);

		tag = readTag(bb);
		if (tag != 0x7f49)
			throw new SignatureCheckException("Tag 7F49 Missing");
		// 7F49 wraps the key; its length is ignored and its children 06 and 86 are read one by
		// one.
		readLength(bb);

		tag = readTag(bb);
		if (tag != 0x06)
			throw new SignatureCheckException("Tag 06 Missing");
		length = readLength(bb);
		byte[] domainParameter = new byte[length];
		bb.get(domainParameter);
		// Also picks hashAlgorithm, so the key and the digest always come from the same OID.
		certificate.setDomainParameterString(domainParameter);

		tag = readTag(bb);
		if (tag != 0x86)
			throw new SignatureCheckException("Tag 86 Missing");
		length = readLength(bb);
		certificate.publicPoint = new byte[length];
		bb.get(certificate.publicPoint);

		tag = readTag(bb);
		if (tag != 0x5f20)
			throw new SignatureCheckException("Tag 5F20 Missing");
		length = readLength(bb);
		certificate.certificateHolderReference = KeyIdentifier.create(bb, length);

		tag = readTag(bb);
		if (tag != 0x5f25)
			throw new SignatureCheckException("Tag 5F25 Missing");
		length = readLength(bb);
		bb.position(bb.position() + length);

		tag = readTag(bb);
		if (tag != 0x5f24)
			throw new SignatureCheckException("Tag 5F24 Missing");
		length = readLength(bb);
		bb.position(bb.position() + length);

		// 5F37 follows the body, so the signature lies outside certificateBody.
		tag = readTag(bb);
		if (tag != 0x5f37)
			throw new SignatureCheckException("Tag 5F37 Missing");
		length = readLength(bb);
		certificate.signature = EccCertificateSignature.create(bb, length);

		return certificate;
	}

	/**
	 * Decodes a BER-style length: a byte below 0x80 is the length itself, 0x81 takes the next byte
	 * and 0x82 the next two, big-endian. Example: 82 01 2C gives 300. Any other first byte from
	 * 0x80 up is returned unchanged. Throws when fewer bytes remain than announced, so a following
	 * copy of that many bytes has enough data.
	 */
	private static int readLength(ByteBuffer bb) throws SignatureCheckException {
		int length = (bb.get() & 0xff);
		if (length == 0x81) {
			length = (bb.get() & 0xff);
		} else if (length == 0x82) {
			length = (bb.get() & 0xff);
			length = (length << 8) + (bb.get() & 0xff);
		}
		if (bb.remaining() < length) {
			throw new SignatureCheckException("Invalid format");
		}
		return length;
	}

	/**
	 * A first byte of 5F or 7F starts a two-byte tag, so 7F 21 gives 0x7F21. Any other byte is a
	 * one-byte tag, so 42 gives 0x42.
	 */
	private static int readTag(ByteBuffer bb) {
		int tag = (bb.get() & 0xff);
		if (tag == 0x5f || tag == 0x7f) {
			tag = (tag << 8) + (bb.get() & 0xff);
		}
		return tag;
	}

	public KeyIdentifier getCertificateAuthorityReference() {
		return certificateAuthorityReference;
	}

	public KeyIdentifier getCertificateHolderReference() {
		return certificateHolderReference;
	}

	/**
	 * Here this certificate is the issuer: its key checks the given certificate's body against
	 * that certificate's own signature.
	 */
	public boolean validate(EccCertificate certificate) throws SignatureCheckException {
		return validate(certificate.certificateBody, certificate.signature);
	}

	/**
	 * The key is rebuilt on each call, and every checked JCA exception is wrapped in the unchecked
	 * SignatureCheckException. toPcks turns the raw signature into the DER form the Signature
	 * engine expects.
	 */
	public boolean validate(byte[] data, EccCertificateSignature signature) throws SignatureCheckException {
		try {
			PublicKey publicKey = getPubKeyFromCurve(publicPoint, domainParameterString);
			Signature ecdsaSign = Signature.getInstance(hashAlgorithm);
			ecdsaSign.initVerify(publicKey);
			ecdsaSign.update(data);
			return ecdsaSign.verify(signature.toPcks());
		} catch (InvalidKeySpecException | NoSuchAlgorithmException | NoSuchProviderException | InvalidKeyException | SignatureException e) {
			throw new SignatureCheckException(e);
		}
	}

	/**
	 * Looks up the named curve in Bouncy Castle's table, decodes the point on that curve and
	 * builds the key through the "BC" provider. getInstance throws NoSuchProviderException when no
	 * provider with that name is registered.
	 */
	private PublicKey getPubKeyFromCurve(byte[] pubKey, String curveName) throws InvalidKeySpecException, NoSuchAlgorithmException,
			NoSuchProviderException {
		ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec(curveName);
		KeyFactory kf = KeyFactory.getInstance("ECDSA", "BC");
		ECNamedCurveSpec params = new ECNamedCurveSpec(curveName, spec.getCurve(), spec.getG(), spec.getN());
		ECPoint point = ECPointUtil.decodePoint(params.getCurve(), pubKey);
		ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(point, params);
		return kf.generatePublic(pubKeySpec);
	}

	/**
	 * The OIDs are distinct, so at most one branch matches and sets both fields.
	 */
	private String setDomainParameterString(byte[] domainParameter) {
		if (Arrays.equals(domainParameter, BRAINPOOL_P256R1_OID)) {
			domainParameterString = "brainpoolP256r1";
			hashAlgorithm = "SHA256withECDSA";
		}
		if (Arrays.equals(domainParameter, BRAINPOOL_P384R1_OID)) {
			domainParameterString = "brainpoolP384r1";
			hashAlgorithm = "SHA384withECDSA";
		}
		if (Arrays.equals(domainParameter, BRAINPOOL_P512R1_OID)) {
			domainParameterString = "brainpoolP512r1";
			hashAlgorithm = "SHA512withECDSA";
		}
		if (Arrays.equals(domainParameter, SECP_256R1_OID)) {
			domainParameterString = "secp256R1";
			hashAlgorithm = "SHA256withECDSA";
		}
		if (Arrays.equals(domainParameter, SECP_384R1_OID)) {
			domainParameterString = "secp384R1";
			hashAlgorithm = "SHA384withECDSA";
		}
		if (Arrays.equals(domainParameter, SECP_521R1_OID)) {
			domainParameterString = "secp521R1";
			hashAlgorithm = "SHA512withECDSA";
		}
		return "";
	}

	public String getHashAlgorithm() {
		return hashAlgorithm;
	}
}
