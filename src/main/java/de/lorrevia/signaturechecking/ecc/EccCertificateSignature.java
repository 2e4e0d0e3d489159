/*
 * Holds a raw ECDSA signature made of r and s as two equal halves, and converts it to the DER
 * SEQUENCE of two INTEGERs that JCA verification takes. Instances come from the public constructor
 * or from create, which copies length bytes from a buffer.
 */
package de.lorrevia.signaturechecking.ecc;

import java.nio.ByteBuffer;

public class EccCertificateSignature {
	private byte[] sigData;

	public EccCertificateSignature(byte[] sigData) {
		this.sigData = sigData;
	}

	private EccCertificateSignature() {
	}

	public static EccCertificateSignature create(ByteBuffer bb, int length) {
		EccCertificateSignature sig = new EccCertificateSignature();
		sig.sigData = new byte[length];
		bb.get(sig.sigData);
		return sig;
	}

	// Converts the plain r||s signature into a DER encoded ECDSA signature
	public byte[] toPcks() {
		int r;
		int s;
		int rPos = 0;
		int sPos;
		// Strips leading zero bytes from each half, with sPos starting at the midpoint.
		for (r = (byte) (sigData.length / 2), s = (byte) (sigData.length / 2), sPos = rPos + r; r > 0 && sigData[rPos] == 0; r--, rPos++);
		for (; s > 0 && sigData[sPos] == 0; s--, sPos++)
			;

		if (r == 0)
			rPos--;
		if (s == 0)
			sPos--;

		// Nine extra bytes cover the largest header: sequence tag plus two-byte length, then for
		// each INTEGER its tag, length and a possible 0x00 pad.
		ByteBuffer bb = ByteBuffer.allocate(9 + sigData.length);
		// A half whose first kept byte has bit 7 set gets a 0x00 pad to stay positive. Example: 64
		// bytes, no leading zeros, r starting 0x80 and s starting 0x12 give 2+2+33+32=69.
		int sigLength = 2 + 2 + r + ((sigData[rPos] & 0x80) == 0x80 ? 1 : 0) + s + ((sigData[sPos] & 0x80) == 0x80 ? 1 : 0);
		bb.put((byte) 0x30); // Sequenz
		// A length of 128 or more needs the long form 81 nn.
		if (sigLength >= 128)
			bb.put((byte) 0x81);
		bb.put((byte) sigLength);
		bb.put((byte) 0x02); // R
		if ((sigData[rPos] & 0x80) == 0x80) {
			bb.put((byte) (1 + r));
			bb.put((byte) 0x00);
		} else
			bb.put((byte) r);
		bb.put(sigData, rPos, r);
		bb.put((byte) 0x02); // S
		if ((sigData[sPos] & 0x80) == 0x80) {
			bb.put((byte) (1 + s));
			bb.put((byte) 0x00);
		} else
			bb.put((byte) s);
		bb.put(sigData, sPos, s);
		bb.flip();
		byte[] result = new byte[bb.limit()];
		bb.get(result);
		return result;
	}
}
