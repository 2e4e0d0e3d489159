/*
 * Checks the signature-check providers against cards and vehicle-unit downloads parsed from bytes.
 * Failing inputs carry certificates from random keys. Passing inputs are built inside
 * withTestRoot, which temporarily writes ROOT into PublicKeys.PUBLIC_KEY_EC_TEST so that the chain
 * ROOT, MEMBER_STATE, HOLDER verifies, and signed() puts HOLDER's signature over each block. The
 * asserts tie integrity state 0 to a card without a CA certificate and to a download without an
 * overview, 1 to all checks passing, and 2 to any failed check.
 */
package de.lorrevia.signaturechecking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lorrevia.TestBytes;
import de.lorrevia.devices.chipcard.annex1b.common.CardFactory;
import de.lorrevia.devices.chipcard.annex1b.common.CardFactoryTest;
import de.lorrevia.devices.chipcard.annex1b.interfaces.CardDataInterface;
import de.lorrevia.devices.digitaltachograph.download.DownloadDeviceFactory;
import de.lorrevia.devices.digitaltachograph.download.VuDownloads;
import de.lorrevia.devices.digitaltachograph.download.interfaces.DeviceMaster;
import de.lorrevia.signaturechecking.certificate.CertificateTest;
import de.lorrevia.signaturechecking.keys.PublicKeys;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class SignatureCheckDataProviderTest {

	@TempDir
	Path dir;

	/**
	 * The identification file gets 128 zero bytes as its signature; the optional CA certificate
	 * comes from freshly generated key pairs that no root matches, so it cannot verify.
	 */
	private CardDataInterface card(boolean withCaCertificate) throws Exception {
		TestBytes file = new TestBytes()
				.cardFile(0x0520, 0, CardFactoryTest.identification("Mustermann"))
				.cardFile(0x0520, 1, new TestBytes().zeros(128));
		if (withCaCertificate) {
			file.cardFile(0xC108, 0, new TestBytes().bytes(CertificateTest.certificate(CertificateTest.generate(), new byte[8], CertificateTest.generate())));
		}
		CardDataInterface card = CardFactory.getInstance(file.write(dir, "card.ddd"), 0L);
		card.readDataFromFile();
		return card;
	}

	@Test
	void checksCardSignatures() throws Exception {
		assertEquals(0, new CardSignatureCheckDataProvider(card(false), true).getIntegrityState());

		CardSignatureCheckDataProvider provider = new CardSignatureCheckDataProvider(card(true), true);
		assertEquals(2, provider.getIntegrityState());
		// Once the CA certificate fails, identification is left unchecked.
		assertEquals(CardCheckingResult.CHECKING_STATE_CHECKED_NOK, provider.getCheckingResult().getCaCertificateCheckingResult());
		assertEquals(CardCheckingResult.CHECKING_STATE_NOT_CHECKED, provider.getCheckingResult().getIdentificationCheckingResult());
	}

	private DeviceMaster download(byte[] data) throws Exception {
		DeviceMaster device = DownloadDeviceFactory.getInstance(new TestBytes().bytes(data).write(dir, "vu.ddd"));
		device.run();
		return device;
	}

	@Test
	void checksVehicleUnitSignatures() throws Exception {
		// A download holding only one activity block gives state 0.
		assertEquals(0, new MassmemorySignatureCheckDataProvider(download(VuDownloads.activityGen1(VuDownloads.DAY1).get())).getDataIntegrityState());

		MassmemorySignatureCheckDataProvider provider = new MassmemorySignatureCheckDataProvider(download(VuDownloads.gen1Download()));
		assertEquals(2, provider.getDataIntegrityState());
		// The certificates of fill 1 and 2 fail, and the overview is then not checked.
		assertEquals(MassmemoryCheckingResult.CHECKING_STATE_CHECKED_NOK, provider.getCheckingResult().getMemberstateCertificateCheckingResult());
		assertEquals(MassmemoryCheckingResult.CHECKING_STATE_NOT_CHECKED, provider.getCheckingResult().getOverviewBlockCheckingResult());
	}

	/**
	 * Generated once when the class loads and shared by all tests, so certificates and signatures
	 * built in different helpers belong to one chain.
	 */
	private static final KeyPair ROOT = CertificateTest.generate();
	private static final KeyPair MEMBER_STATE = CertificateTest.generate();
	private static final KeyPair HOLDER = CertificateTest.generate();

	/** Runs check with ROOT written into the test root key, whose bytes are restored afterwards. */
	private static void withTestRoot(Executable check) throws Throwable {
		byte[] original = PublicKeys.PUBLIC_KEY_EC_TEST.clone();
		try {
			// Bytes 8 to 135 take the 128-byte modulus and bytes 136 to 143 the 8-byte exponent;
			// the first 8 bytes stay, because certificates(true) copies them into the member-state
			// certificate.
			System.arraycopy(CertificateTest.modulus(ROOT), 0, PublicKeys.PUBLIC_KEY_EC_TEST, 8, 128);
			System.arraycopy(CertificateTest.exponent(ROOT), 0, PublicKeys.PUBLIC_KEY_EC_TEST, 136, 8);
			check.execute();
		} finally {
			// The key array is shared static state, so it is restored even when the check fails;
			// otherwise later tests would see the altered key.
			System.arraycopy(original, 0, PublicKeys.PUBLIC_KEY_EC_TEST, 0, original.length);
		}
	}

	private static byte[] certificates(boolean memberState) throws Exception {
		// true gives the member-state certificate issued under ROOT; false gives HOLDER's
		// certificate issued by MEMBER_STATE with 8 zero bytes as reference.
		return memberState ? CertificateTest.certificate(ROOT, Arrays.copyOf(PublicKeys.PUBLIC_KEY_EC_TEST, 8), MEMBER_STATE)
				: CertificateTest.certificate(MEMBER_STATE, new byte[8], HOLDER);
	}

	/** The block with its last 128 bytes replaced by HOLDER's signature of the bytes from from up to them. */
	private static byte[] signed(byte[] block, int from) throws Exception {
		// Works in place: the signature over block[from .. length - 128) overwrites the last 128
		// bytes, and the same array is returned.
		System.arraycopy(CertificateTest.sign(HOLDER, Arrays.copyOfRange(block, from, block.length - 128)), 0, block, block.length - 128, 128);
		return block;
	}

	@Test
	void passesCardSignedUnderEuropeanRoot() throws Throwable {
		withTestRoot(() -> {
			byte[] identification = CardFactoryTest.identification("Mustermann").get();
			TestBytes file = new TestBytes()
					.cardFile(0xC108, 0, new TestBytes().bytes(certificates(true)))
					.cardFile(0xC100, 0, new TestBytes().bytes(certificates(false)))
					.cardFile(0x0520, 0, new TestBytes().bytes(identification))
					.cardFile(0x0520, 1, new TestBytes().bytes(CertificateTest.sign(HOLDER, identification)));
			CardDataInterface card = CardFactory.getInstance(file.write(dir, "signed.ddd"), 0L);
			card.readDataFromFile();

			CardSignatureCheckDataProvider provider = new CardSignatureCheckDataProvider(card, true);
			assertEquals(1, provider.getIntegrityState());
			assertEquals(CardCheckingResult.CHECKING_STATE_CHECKED_OK, provider.getCheckingResult().getCaCertificateCheckingResult());
			assertEquals(CardCheckingResult.CHECKING_STATE_CHECKED_OK, provider.getCheckingResult().getCardCertificateCheckingResult());
			assertEquals(CardCheckingResult.CHECKING_STATE_CHECKED_OK, provider.getCheckingResult().getIdentificationCheckingResult());
		});
	}

	private static byte[] day(long day, boolean changed) throws Exception {
		// from = 2 leaves the 0x76 and tag bytes out of the signed range.
		byte[] block = signed(VuDownloads.activityGen1(day).get(), 2);
		// Byte 6 is the first byte of the 3-byte value that follows the 4-byte date in bytes 2 to
		// 5, so flipping its low bit keeps the day findable but breaks its signature; XOR with 0
		// leaves the block intact.
		block[6] ^= changed ? 1 : 0;
		return block;
	}

	@Test
	void reportsEachChangedActivityDay() throws Throwable {
		withTestRoot(() -> {
			// 390 = 2 header bytes + two 194-byte certificates, so the signature covers only the
			// overview fields after the certificates.
			byte[] overview = signed(VuDownloads.overviewGen1(certificates(true), certificates(false)).get(), 390);
			// changed 0 alters no day, 1 alters DAY1 and 2 alters DAY2.
			for (int changed = 0; changed <= 2; changed++) {
				byte[] download = new TestBytes().bytes(overview).bytes(day(VuDownloads.DAY1, changed == 1)).bytes(day(VuDownloads.DAY2, changed == 2)).get();
				MassmemorySignatureCheckDataProvider provider = new MassmemorySignatureCheckDataProvider(download(download));

				assertEquals(changed == 0 ? 1 : 2, provider.getDataIntegrityState());
				assertEquals(MassmemoryCheckingResult.CHECKING_STATE_CHECKED_OK, provider.getCheckingResult().getOverviewBlockCheckingResult());
				assertEquals(changed == 0 ? MassmemoryCheckingResult.CHECKING_STATE_CHECKED_OK : MassmemoryCheckingResult.CHECKING_STATE_CHECKED_NOK,
						provider.getCheckingResult().getActivityBlockCheckingResult());
				// The per-day message for DAY1 is NOK only when DAY1 itself was altered, so a
				// change to DAY2 is not reported against DAY1.
				assertEquals(changed == 1 ? "NOK" : "OK", provider.getCheckingResult().getActivityCheckedMessage(VuDownloads.DAY1));
			}
		});
	}
}
