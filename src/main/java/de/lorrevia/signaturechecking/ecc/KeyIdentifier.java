/*
 * Wraps a reference byte string so it compares and hashes by content. This lets it serve as a map
 * or set key: equals and hashCode both use the bytes, and compareTo orders them as unsigned bytes.
 */
package de.lorrevia.signaturechecking.ecc;

import java.nio.ByteBuffer;

import org.bouncycastle.util.Arrays;

public class KeyIdentifier implements Comparable<KeyIdentifier> {

	private byte[] data;

	public static KeyIdentifier create(ByteBuffer bb, int length) {
		KeyIdentifier key = new KeyIdentifier();
		key.data = new byte[length];
		bb.get(key.data);
		return key;
	}

	@Override
	public int compareTo(KeyIdentifier o) {
		// Unsigned order, so a byte 0x80 sorts after 0x7F.
		return Arrays.compareUnsigned(data, o.data);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof KeyIdentifier) {
			return Arrays.areEqual(data, ((KeyIdentifier) o).data);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(data);
	}
}
