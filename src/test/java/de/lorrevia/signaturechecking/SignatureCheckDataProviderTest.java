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
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignatureCheckDataProviderTest {

	@TempDir
	Path dir;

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
		assertEquals(0, new MassmemorySignatureCheckDataProvider(download(VuDownloads.activityGen1(VuDownloads.DAY1).get())).getDataIntegrityState());

		MassmemorySignatureCheckDataProvider provider = new MassmemorySignatureCheckDataProvider(download(VuDownloads.gen1Download()));
		assertEquals(2, provider.getDataIntegrityState());
		assertEquals(MassmemoryCheckingResult.CHECKING_STATE_CHECKED_NOK, provider.getCheckingResult().getMemberstateCertificateCheckingResult());
		assertEquals(MassmemoryCheckingResult.CHECKING_STATE_NOT_CHECKED, provider.getCheckingResult().getOverviewBlockCheckingResult());
	}
}
