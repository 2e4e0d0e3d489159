/*
 * Builds byte arrays for tests with chained calls. Numbers are written big-endian, and text is
 * padded with blanks. cardFile wraps a body in a 5-byte card file header that carries the body's
 * size.
 */
package de.lorrevia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Builds big-endian test input: card downloads, vehicle-unit downloads and certificates.
 */
public final class TestBytes {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public TestBytes u8(int value) {
		// ByteArrayOutputStream keeps only the low 8 bits, so u8(0x1234) writes 0x34.
		out.write(value);
		return this;
	}

	public TestBytes u16(int value) {
		// High byte first: u16(0x0501) writes 05 then 01.
		return u8(value >> 8).u8(value);
	}

	public TestBytes u24(int value) {
		return u8(value >> 16).u16(value);
	}

	public TestBytes u32(long value) {
		// Splits the long into two 16-bit halves, e.g. u32(0x19800115) writes 19 80 01 15.
		return u16((int) (value >> 16)).u16((int) value);
	}

	/** The text padded with blanks to length bytes. */
	public TestBytes text(String value, int length) {
		// ISO-8859-1 gives one byte per character, so "Stadt Köln" takes 10 bytes.
		byte[] b = value.getBytes(StandardCharsets.ISO_8859_1);
		out.write(b, 0, b.length);
		// Pads only. Text longer than length is written whole, not cut.
		for (int i = b.length; i < length; i++) {
			out.write(' ');
		}
		return this;
	}

	public TestBytes bytes(byte[] value) {
		out.write(value, 0, value.length);
		return this;
	}

	public TestBytes zeros(int count) {
		return bytes(new byte[count]);
	}

	public int size() {
		return out.size();
	}

	public byte[] get() {
		return out.toByteArray();
	}

	/** A card download record: file id 2, tag 1, length 2, body. */
	public TestBytes cardFile(int fileId, int tag, TestBytes body) {
		// The length field is body.size(), so a body of 53 bytes gives a 58-byte card file.
		return u16(fileId).u8(tag).u16(body.size()).bytes(body.get());
	}

	public String write(Path dir, String name) throws IOException {
		// Returns the written path as a string, ready for CardFactory.getInstance.
		return Files.write(dir.resolve(name), get()).toString();
	}
}
