/*
 * Tests second-generation ECC chain checks end to end on brainpoolP256r1 keys made in the test.
 * createRoot writes a self-signed root certificate into a temporary folder and points
 * EccCertificatStoreERCA.DIRECTORY_PROPERTY at it before any test runs. certificate builds
 * member-state and device certificates as nested TLV elements signed with plain r||s ECDSA. Card
 * and VU files built from them go to the CardSigTest and EccText entry points, and run captures
 * their System.out so the tests can search it for status lines.
 */
package de.lorrevia.signaturechecking.ecc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorrevia.TestBytes;
import de.lorrevia.signaturechecking.ecc.test.CardSigTest;
import de.lorrevia.signaturechecking.ecc.test.EccText;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Generation 2 chains on certificates made here (brainpoolP256r1): a root in the store's
 * directory, a member-state certificate signed by it, and a card or VU certificate signed by that.
 */
class EccChainTest {

	static final byte[] BRAINPOOL_P256R1 = {0x2B, 0x24, 0x03, 0x03, 0x02, 0x08, 0x01, 0x01, 0x07};
	static final byte[] ROOT_ID = {(byte) 0xFD, 'E', 'C', 0x20, 0, 0x01, (byte) 0xFF, 0x01};
	static final byte[] MEMBER_STATE_ID = {0x0D, 'D', ' ', 0x01, 0, 0x02, 0x12, 0x01};
	static final byte[] DEVICE_ID = {0, 0, 0, 1, 0x12, 0x34, 0x56, 0x78};

	/** Used directly: registering "BC" is left to the store. */
	static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

	/**
	 * Static, so one folder holds the root store and every file the tests write; the file names
	 * below are kept distinct for that reason.
	 */
	@TempDir
	static Path dir;

	static KeyPair root;
	static KeyPair memberState;
	static KeyPair device;

	@BeforeAll
	static void createRoot() throws Exception {
		root = generate();
		memberState = generate();
		device = generate();
		Path erca = Files.createDirectories(dir.resolve("erca"));
		Files.write(erca.resolve("root.bin"), certificate(root, ROOT_ID, root, ROOT_ID));
		// A file that is not a certificate lies beside the root, and the chains are still expected
		// to verify.
		Files.write(erca.resolve("readme.txt"), "not a certificate".getBytes());
		// Must be set before any test. The root's CAR and CHR are both ROOT_ID.
		System.setProperty(EccCertificatStoreERCA.DIRECTORY_PROPERTY, erca.toString());
	}

	static KeyPair generate() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", PROVIDER);
		generator.initialize(new ECGenParameterSpec("brainpoolP256r1"));
		return generator.generateKeyPair();
	}

	static byte[] tlv(int tag, byte[]... values) {
		TestBytes value = new TestBytes();
		for (byte[] v : values) {
			value.bytes(v);
		}
		// Tags above 0xFF take two bytes. A value longer than 0x7F gets the 0x81 prefix and one
		// length byte: the 65-byte point becomes 86 41 and then the point, and the 130-byte body
		// becomes 7F4E 81 82.
		TestBytes b = tag > 0xFF ? new TestBytes().u16(tag) : new TestBytes().u8(tag);
		if (value.size() > 0x7F) {
			b.u8(0x81);
		}
		return b.u8(value.size()).bytes(value.get()).get();
	}

	/** Plain r||s signature, as the 5F37 element and the file signatures carry it. */
	static byte[] sign(KeyPair signer, byte[] data) throws Exception {
		// On a 256-bit curve this gives 64 bytes, the 32-byte r followed by the 32-byte s, without
		// DER wrapping.
		java.security.Signature s = java.security.Signature.getInstance("SHA256withPLAIN-ECDSA", PROVIDER);
		s.initSign(signer.getPrivate());
		s.update(data);
		return s.sign();
	}

	static byte[] certificate(KeyPair signer, byte[] car, KeyPair holder, byte[] chr) throws Exception {
		// Uncompressed form: 0x04 followed by the 32-byte X and Y, 65 bytes in all.
		byte[] point = ((ECPublicKey) holder.getPublic()).getQ().getEncoded(false);
		byte[] body = tlv(0x7F4E, tlv(0x5F29, new byte[] {0}), tlv(0x42, car), tlv(0x5F4C, new byte[7]),
				tlv(0x7F49, tlv(0x06, BRAINPOOL_P256R1), tlv(0x86, point)), tlv(0x5F20, chr),
				tlv(0x5F25, new byte[4]), tlv(0x5F24, new byte[4]));
		// Only the 7F4E body is signed. With 8-byte identifiers the body is 130 bytes and the
		// signature element 67, so each certificate is 205 bytes under the header 7F21 81 C9.
		return tlv(0x7F21, body, tlv(0x5F37, sign(signer, body)));
	}

	interface Job {
		void run() throws Exception;
	}

	private static String run(Job job) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			job.run();
		} finally {
			// Restored in finally, so a job that throws does not leave later output going into the
			// buffer.
			System.setOut(out);
		}
		return captured.toString();
	}

	private static String cardFile(byte[] rootId, boolean changeFile) throws Exception {
		byte[] identification = new byte[143];
		Arrays.fill(identification, (byte) 'A');
		// Signed before the optional change, so with changeFile the signature covers the original
		// bytes and the hash check must fail.
		byte[] signature = sign(device, identification);
		if (changeFile) {
			identification[10] = 'B';
		}
		// The member-state certificate names rootId as its CAR, so an unknown rootId breaks the
		// chain at its first link. The file name carries both arguments so that variants do not
		// overwrite one another.
		return new TestBytes()
				.cardFile(0xC108, 2, new TestBytes().bytes(certificate(root, rootId, memberState, MEMBER_STATE_ID)))
				.cardFile(0xC101, 2, new TestBytes().bytes(certificate(memberState, MEMBER_STATE_ID, device, DEVICE_ID)))
				.cardFile(0x0520, 2, new TestBytes().bytes(identification))
				.cardFile(0x0520, 3, new TestBytes().bytes(signature))
				.write(dir, "card" + changeFile + Arrays.hashCode(rootId) + ".ddd");
	}

	@Test
	void checksCardChainAndFileSignatures() throws Exception {
		String file = cardFile(ROOT_ID, false);
		String output = run(() -> CardSigTest.main(new String[] {file}));

		assertTrue(output.contains("Member State Certificat: OK"), output);
		assertTrue(output.contains("HASH status TRUE"), output);
	}

	@Test
	void reportsChangedFileAndUnknownRoot() throws Exception {
		String changed = cardFile(ROOT_ID, true);
		assertTrue(run(() -> CardSigTest.doTestC(changed)).contains("HASH status FALSE"));

		byte[] otherRoot = ROOT_ID.clone();
		// Differs from ROOT_ID only in its last byte, so no stored root matches.
		otherRoot[7] = 0x02;
		String unknownRoot = cardFile(otherRoot, false);
		SignatureCheckException ex = assertThrows(SignatureCheckException.class, () -> CardSigTest.doTestC(unknownRoot));
		assertEquals("Invalid Member State Certificat", ex.getMessage());
	}

	@Test
	void checksVehicleUnitChainAndOverviewSignature() throws Exception {
		byte[] memberStateCertificate = certificate(root, ROOT_ID, memberState, MEMBER_STATE_ID);
		byte[] vuCertificate = certificate(memberState, MEMBER_STATE_ID, device, DEVICE_ID);
		TestBytes overview = new TestBytes().u16(0x7621);
		overview.u8(0x04).u16(memberStateCertificate.length).u16(1).bytes(memberStateCertificate);
		overview.u8(0x0F).u16(vuCertificate.length).u16(1).bytes(vuCertificate);
		// Each record is a one-byte type, a two-byte size, a two-byte count, and size times count
		// data bytes. Records with count 0 carry no data.
		overview.u8(0x0A).u16(17).u16(1).text("VF1234567890GEN22", 17);
		overview.u8(0x0B).u16(14).u16(1).u8(1).text("B-GE 2", 13);
		overview.u8(0x03).u16(4).u16(1).u32(1709596800L);
		overview.u8(0x13).u16(8).u16(1).u32(1709510400L).u32(1709596800L);
		overview.u8(0x02).u16(1).u16(1).u8(0);
		overview.u8(0x14).u16(59).u16(1).zeros(59);
		overview.u8(0x10).u16(99).u16(0);
		overview.u8(0x11).u16(32).u16(0);
		// Declares one 64-byte record; the r||s signature appended after block supplies its bytes.
		overview.u8(0x08).u16(64).u16(1);
		byte[] block = overview.get();
		// signed: the record arrays after both certificate records, up to the signature record
		byte[] signed = Arrays.copyOfRange(block, 2 + 5 + memberStateCertificate.length + 5 + vuCertificate.length, block.length - 5);
		String file = new TestBytes().bytes(block).bytes(sign(device, signed)).write(dir, "vu.ddd");

		String output = run(() -> CardSigTest.doTestM(file));

		assertTrue(output.contains("VU Certificat OK"), output);
		assertTrue(output.contains("Signature overview OK"), output);
	}

	@Test
	void checksCertificateChainsOfAFolder() throws Exception {
		byte[] msca = certificate(root, ROOT_ID, memberState, MEMBER_STATE_ID);
		byte[] vu = certificate(memberState, MEMBER_STATE_ID, device, DEVICE_ID);
		// Two groups, five numbers and two files each give the twenty certificates behind the
		// twenty expected true results.
		for (String group : new String[] {"ARC", "UTO"}) {
			for (String number : new String[] {"3-1", "2-1", "2-2", "1-1", "1-2"}) {
				String base = "testdata\\ERCA\\MSCA\\" + group + "\\";
				Files.write(dir.resolve(base + group + "_MSCA_VU-EGF (" + number + ").cert"), msca);
				Files.write(dir.resolve(base + "Equipment\\VU\\" + group + "_VU_MA (" + number + ").cert"), vu);
			}
		}

		String output = run(() -> EccText.main(new String[] {dir.toString()}));

		assertEquals(20, output.split("true").length - 1, output);
		assertEquals(0, output.split("false").length - 1, output);
	}
}
