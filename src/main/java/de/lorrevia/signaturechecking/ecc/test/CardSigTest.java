/*
 * Command-line checks of signature chains in tachograph downloads. doTestM loads a vehicle unit
 * download and validates its member state certificate against stored root certificates found by
 * authority reference. It then checks the VU certificate with the member state key and the
 * overview signature with the VU key. doTestC checks the same chain for a card file, then lists
 * each elementary file and, for GEN2 files with a signature and a loaded card certificate,
 * verifies that file's data. Each failed step throws, so later checks run only after earlier ones
 * pass.
 */
package de.lorrevia.signaturechecking.ecc.test;

import de.lorrevia.devices.chipcard.annex1b.common.CardFactory;
import de.lorrevia.devices.chipcard.annex1b.interfaces.CardDataInterface;
import de.lorrevia.devices.chipcard.annex1b.interfaces.EF_FileId;
import de.lorrevia.devices.chipcard.annex1b.interfaces.GenerationType;
import de.lorrevia.devices.chipcard.exception.CommonChipcardException;
import de.lorrevia.devices.digitaltachograph.common.block.overview.OverviewBlock;
import de.lorrevia.devices.digitaltachograph.download.DownloadDeviceFactory;
import de.lorrevia.devices.digitaltachograph.download.interfaces.DeviceMaster;
import de.lorrevia.signaturechecking.ecc.EccCertificatStoreERCA;
import de.lorrevia.signaturechecking.ecc.EccCertificate;
import de.lorrevia.signaturechecking.ecc.EccCertificateSignature;
import de.lorrevia.signaturechecking.ecc.SignatureCheckException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Optional;

public class CardSigTest {

	public static void doTestM(String filename) throws IOException, SignatureCheckException {

		DeviceMaster deviceMaster;
		// Only an empty name takes the built-in sample file.
		if (filename.isEmpty())
			deviceMaster = DownloadDeviceFactory.getInstance("C:\\Temp\\C_20181205_1546_E_Sample_00000100000001.ddd");
		else {
			System.out.println("Filename: " + filename);
			deviceMaster = DownloadDeviceFactory.getInstance(filename);
		}
		deviceMaster.run();
		
		if (!deviceMaster.isEUTachoGen2())
			throw new SignatureCheckException("No gen2 Download");
		if (!deviceMaster.hasOverviewBlock())
			throw new SignatureCheckException("No Overview block");

		OverviewBlock overviewBlock = deviceMaster.getOverview();
		EccCertificate memberStateCertificate = EccCertificate.create(ByteBuffer.wrap(overviewBlock.getMemberStateCertificate()));
		List<EccCertificate> ercaList = EccCertificatStoreERCA.getInstance().getCertificat(memberStateCertificate.getCertificateAuthorityReference());
		// Several root certificates may share a reference; the first whose key validates the
		// member state certificate is accepted.
		Optional<EccCertificate> erca = ercaList.stream().filter(ca -> ca.validate(memberStateCertificate)).findFirst();
		if (!erca.isPresent()) {
			throw new SignatureCheckException("Invalid Member State Certificat");	
		}

		System.out.println("Member State Certificat OK");

		EccCertificate vuCertificate = EccCertificate.create(ByteBuffer.wrap(overviewBlock.getVuCertificate()));
		// The member state certificate acts as issuer of the VU certificate.
		boolean checkOK = memberStateCertificate.validate(vuCertificate);
		if (!checkOK) {
			throw new SignatureCheckException("Invalid VU Certificat");
		}

		System.out.println("VU Certificat OK");

		// The overview signature comes as raw r and s and is wrapped directly, without certificate
		// parsing.
		EccCertificateSignature  signature = new EccCertificateSignature(overviewBlock.getSignature());
		checkOK = vuCertificate.validate(overviewBlock.getSignatureData(), signature);
		if (!checkOK) {
			throw new SignatureCheckException("Invalid Signature");
		}

		System.out.println("Signature overview OK");

	}
	public static void doTestC(String filename) throws CommonChipcardException, SignatureCheckException {
		CardDataInterface cdif;
		// Stays null when the card has no GEN2 signing certificate, which turns off every per-file
		// check further down.
		EccCertificate cardCertificate = null;
		if (filename.isEmpty())
			cdif = CardFactory.getInstance("C:\\Temp\\C_20190521_1208_C_Example_DF000000000001.DDD", 123456789L);
		else {
			System.out.println("Filename: " + filename);
			cdif = CardFactory.getInstance(filename, 123456789L);
		}

		// Reads the file before any getData or hasData query below.
		cdif.readDataFromFile();

		EccCertificate memberStateCertificate = EccCertificate.create(ByteBuffer.wrap(cdif.getData(EF_FileId.FID_EF_CA_CERTIFICATE,GenerationType.GEN2,5)));
		List<EccCertificate> ercaList = EccCertificatStoreERCA.getInstance().getCertificat(memberStateCertificate.getCertificateAuthorityReference());
		Optional<EccCertificate> erca = ercaList.stream().filter(ca -> ca.validate(memberStateCertificate)).findFirst();
		if (!erca.isPresent()) {
			throw new SignatureCheckException("Invalid Member State Certificat");	
		}

		System.out.println("Member State Certificat: OK");
		if (cdif.hasData(EF_FileId.FID_EF_CARD_SIGN_CERTIFICAT,GenerationType.GEN2))
		{
			cardCertificate = EccCertificate.create(ByteBuffer.wrap(cdif.getData(EF_FileId.FID_EF_CARD_SIGN_CERTIFICAT, GenerationType.GEN2,5)));
			boolean checkOK = memberStateCertificate.validate(cardCertificate);
			if (!checkOK) {
				throw new SignatureCheckException("Invalid VU Certificat");
			}
		}

		System.out.println("VU Certificat: OK");

		// First pass over GEN1 entries; since genType is GEN1 here, the GEN2 test inside never
		// holds and hashes are only reported.
		GenerationType genType = GenerationType.GEN1;
		for (EF_FileId id : EF_FileId.values()) {
			boolean checkOK;
			if (cdif.hasData(id, genType))
			{
				// Prints the name padded to 35 characters and the id as four hex digits, followed
				// by a marker: 00 and 01 for GEN1 data and hash, 02 and 03 for GEN2.
				System.out.println(String.format(" EF_File %1$35s(%2$04X 00) %3$5d Data found. " , id.toString(), id.getIntValue(), cdif.getData(id, genType).length -5));
			}
			if (cdif.hasHash(id, genType))
			{
				if (genType == GenerationType.GEN2 && cdif.hasData(id,GenerationType.GEN2) && cardCertificate != null)
				{
					EccCertificateSignature signature = new EccCertificateSignature(cdif.getHash(id, GenerationType.GEN2,5));

					// A SignatureCheckException thrown here ends the whole listing, not just this
					// entry.
					checkOK = cardCertificate.validate(cdif.getData(id, GenerationType.GEN2,5), signature);
					System.out.println(String.format(" EF_File %1$35s(%2$04X 01) %3$5d HASH found. HASH status %4$S", id.toString(), id.getIntValue(), cdif.getHash(id, GenerationType.GEN2).length -5, checkOK));
				}
				else
				{
					System.out.println(String.format(" EF_File %1$35s(%2$04X 01) %3$5d HASH found. ", id.toString(), id.getIntValue(), cdif.getHash(id, genType).length -5));
				}
			}
		}
		// Second pass over GEN2 entries, where a file with both data and a hash is verified with
		// the card certificate key and the result is printed in upper case by %S.
		genType = GenerationType.GEN2;
		for (EF_FileId id : EF_FileId.values()) {
			boolean checkOK;
			if (cdif.hasData(id,genType))
			{
				System.out.println(String.format(" EF_File %1$35s(%2$04X 02) %3$5d Data found. ", id.toString(), id.getIntValue(), cdif.getData(id, genType).length -5));
			}
			if (cdif.hasHash(id,genType))
			{
				if (genType == GenerationType.GEN2 && cdif.hasData(id,GenerationType.GEN2) && cardCertificate != null)
				{
					EccCertificateSignature signature = new EccCertificateSignature(cdif.getHash(id, GenerationType.GEN2,5));

					checkOK=cardCertificate.validate(cdif.getData(id, GenerationType.GEN2,5), signature);
					System.out.println(String.format(" EF_File %1$35s(%2$04X 03) %3$5d HASH found. HASH status %4$S", id.toString(), id.getIntValue(), cdif.getHash(id, GenerationType.GEN2).length -5, checkOK));
				}
				else
				{
					System.out.println(String.format(" EF_File %1$35s(%2$04X 03) %3$5d HASH found. ", id.toString(), id.getIntValue(), cdif.getHash(id, genType).length -5));
				}
			}
		}

	}
	/**
	 * Runs only the card check; without arguments the empty name selects the built-in sample file.
	 */
	public static void main(String[] args) {
		try {
			if (args.length > 0) {
				doTestC(args[0]);
			} else {
				doTestC("");
			}
		} catch (Exception e) {
			// Catches unchecked exceptions too, so parse and verification failures are printed
			// rather than ending the program with an error.
			e.printStackTrace();
		}
	}
}
