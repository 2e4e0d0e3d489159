/*
 * Runs a console check of two-level certificate chains read from test files under a directory
 * given on the command line. For each pair, a middle certificate is parsed from bytes and its
 * issuer is looked up in the shared store by that certificate's authority reference. The first
 * certificate found then validates it, and the middle certificate in turn validates a leaf
 * certificate from the matching Equipment folder. Each result is printed with the file name, blank
 * lines group the pairs, and an extra blank line separates the ARC and UTO sets.
 */
package de.lorrevia.signaturechecking.ecc.test;

import de.lorrevia.signaturechecking.ecc.EccCertificatStoreERCA;
import de.lorrevia.signaturechecking.ecc.EccCertificate;
import de.lorrevia.signaturechecking.ecc.SignatureCheckException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Holds only the static entry point and keeps no state of its own.
 */
public class EccText {

	/**
	 * An unreadable file ends the run with the IOException from Files.readAllBytes, and a failing
	 * parse or check ends it with SignatureCheckException, so later pairs are not reached.
	 */
	public static void main(String[] args) throws SignatureCheckException, IOException {
		// The same store instance serves every lookup below.
		EccCertificatStoreERCA store = EccCertificatStoreERCA.getInstance();

		// The first argument must be the directory that contains testdata; with no arguments,
		// args[0] throws ArrayIndexOutOfBoundsException before any file is read.
		Path home = Paths.get(args[0]);
		Path path = home.resolve("testdata\\ERCA\\MSCA\\ARC\\ARC_MSCA_VU-EGF (3-1).cert");
		// The whole file is read into memory and wrapped without copying, so create sees a buffer
		// positioned at zero over exactly the file's bytes.
		EccCertificate ercaVu = EccCertificate.create(ByteBuffer.wrap(Files.readAllBytes(path)));
		// The lookup key comes from the parsed certificate itself, so the issuer is chosen by what
		// the file names as its authority, not by the folder the file sits in.
		List<EccCertificate> ercaRoot = store.getCertificat(ercaVu.getCertificateAuthorityReference());
		// Only the first match is used and any further matches are ignored; an empty result makes
		// get(0) throw IndexOutOfBoundsException.
		System.out.println("Validation CA:  " + ercaRoot.get(0).validate(ercaVu) + " " + path.getFileName());

		path = home.resolve("testdata\\ERCA\\MSCA\\ARC\\Equipment\\VU\\ARC_VU_MA (3-1).cert");
		EccCertificate ercaMa = EccCertificate.create(ByteBuffer.wrap(Files.readAllBytes(path)));
		// The leaf is checked against the middle certificate parsed just above, so each Equipment
		// file must follow the MSCA file with the same suffix; reordering these blocks would pair
		// a leaf with the wrong issuer.
		System.out.println("Validation CA:  " + ercaVu.validate(ercaMa) + " " + path.getFileName());

		System.out.println();

		// Each following block repeats the same two steps, reassigning ercaVu first so that the
		// leaf check below uses the newly loaded issuer.
		path = home.resolve("testdata\\ERCA\\MSCA\\ARC\\ARC_MSCA_VU-EGF (2-1).cert");
		ercaVu = EccCertificate.create(ByteBuffer.wrap(Files.readAllBytes(path)));
		ercaRoot = store.getCertificat(ercaVu.getCertificateAuthorityReference());
		System.out.println("Validation CA:  " + ercaRoot.get(0).validate(ercaVu) + " " + path.getFileName());

		path = home.resolve("testdata\\ERCA\\MSCA\\ARC\\Equipment\\VU\\ARC_VU_MA (2-1).cert");
		ercaMa = EccCertificate.create(ByteBuffer.wrap(Files.readAllBytes(path)));
		System.out.println("Validation CA:  " + ercaVu.validate(ercaMa) + " " + path.getFileName());

		System.out.println();

		path = home.resolve("testdata\\ERCA\\MSCA\\ARC\\ARC_MSCA_VU-EGF (2-2).cert");
		ercaVu = EccCertificate.create(ByteBuffer.wrap(Files.readAllBytes(path)));
		ercaRoot = store.getCertificat(ercaVu.getCertificateAuthorityReference());
		System.out.println("Validation CA:  " + ercaRoot.get(0).validate(ercaVu) + " " + path.getFileName());

		path = home.resolve("testdata\\ERCA\\MSCA\\ARC\\Equipment\\VU\\ARC_VU_MA (2-2).cert");
		ercaMa = EccCertificate.create(ByteBuffer.wrap(Files.readAllBytes(path)));
		System.out.println("Validation CA:  " + ercaVu.validate(ercaMa) + " " + path.getFileName());

		System.out.println();

		path = home.resolve("testdata\\ERCA\\MSCA\\ARC\\ARC_MSCA_VU-EGF (1-1).cert");
		ercaVu = EccCertificate.create(ByteBuffer.wrap(Files.readAllBytes(path)));
		ercaRoot = store.getCertificat(ercaVu.getCertificateAuthorityReference());
		System.out.println("Validation CA:  " + ercaRoot.get(0).validate(ercaVu) + " " + path.getFileName());

		path = home.resolve("testdata\\ERCA\\MSCA\\ARC\\Equipment\\VU\\ARC_VU_MA (1-1).cert");
		ercaMa = EccCertificate.create(ByteBuffer.wrap(Files.readAllBytes(path)));
		System.out.println("Validation CA:  " + ercaVu.validate(ercaMa) + " " + path.getFileName());

		System.out.println();

		path = home.resolve("testdata\\ERCA\\MSCA\\ARC\\ARC_MSCA_VU-EGF (1-2).cert");
		ercaVu = EccCertificate.create(ByteBuffer.wrap(Files.readAllBytes(path)));
		ercaRoot = store.getCertificat(ercaVu.getCertificateAuthorityReference());
		System.out.println("Validation CA:  " + ercaRoot.get(0).validate(ercaVu) + " " + path.getFileName());

		path = home.resolve("testdata\\ERCA\\MSCA\\ARC\\Equipment\\VU\\ARC_VU_MA (1-2).cert");
		ercaMa = EccCertificate.create(ByteBuffer.wrap(Files.readAllBytes(path)));
		System.out.println("Validation CA:  " + ercaVu.validate(ercaMa) + " " + path.getFileName());

		// Two blank lines mark the switch from the ARC files to the UTO files.
		System.out.println();
		System.out.println();

		// The UTO set uses the same suffix order as the ARC set, so the output lines of both sets
		// line up pair by pair.
		path = home.resolve("testdata\\ERCA\\MSCA\\UTO\\UTO_MSCA_VU-EGF (3-1).cert");
		ercaVu = EccCertificate.create(ByteBuffer.wrap(Files.readAllBytes(path)));
		ercaRoot = store.getCertificat(ercaVu.getCertificateAuthorityReference());
		System.out.println("Validation CA:  " + ercaRoot.get(0).validate(ercaVu) + " " + path.getFileName());

		path = home.resolve("testdata\\ERCA\\MSCA\\UTO\\Equipment\\VU\\UTO_VU_MA (3-1).cert");
		ercaMa = EccCertificate.create(ByteBuffer.wrap(Files.readAllBytes(path)));
		System.out.println("Validation CA:  " + ercaVu.validate(ercaMa) + " " + path.getFileName());

		System.out.println();

		path = home.resolve("testdata\\ERCA\\MSCA\\UTO\\UTO_MSCA_VU-EGF (2-1).cert");
		ercaVu = EccCertificate.create(ByteBuffer.wrap(Files.readAllBytes(path)));
		ercaRoot = store.getCertificat(ercaVu.getCertificateAuthorityReference());
		System.out.println("Validation CA:  " + ercaRoot.get(0).validate(ercaVu) + " " + path.getFileName());

		path = home.resolve("testdata\\ERCA\\MSCA\\UTO\\Equipment\\VU\\UTO_VU_MA (2-1).cert");
		ercaMa = EccCertificate.create(ByteBuffer.wrap(Files.readAllBytes(path)));
		System.out.println("Validation CA:  " + ercaVu.validate(ercaMa) + " " + path.getFileName());

		System.out.println();

		path = home.resolve("testdata\\ERCA\\MSCA\\UTO\\UTO_MSCA_VU-EGF (2-2).cert");
		ercaVu = EccCertificate.create(ByteBuffer.wrap(Files.readAllBytes(path)));
		ercaRoot = store.getCertificat(ercaVu.getCertificateAuthorityReference());
		System.out.println("Validation CA:  " + ercaRoot.get(0).validate(ercaVu) + " " + path.getFileName());

		path = home.resolve("testdata\\ERCA\\MSCA\\UTO\\Equipment\\VU\\UTO_VU_MA (2-2).cert");
		ercaMa = EccCertificate.create(ByteBuffer.wrap(Files.readAllBytes(path)));
		System.out.println("Validation CA:  " + ercaVu.validate(ercaMa) + " " + path.getFileName());

		System.out.println();

		path = home.resolve("testdata\\ERCA\\MSCA\\UTO\\UTO_MSCA_VU-EGF (1-1).cert");
		ercaVu = EccCertificate.create(ByteBuffer.wrap(Files.readAllBytes(path)));
		ercaRoot = store.getCertificat(ercaVu.getCertificateAuthorityReference());
		System.out.println("Validation result:  " + ercaRoot.get(0).validate(ercaVu) + " " + path.getFileName());

		path = home.resolve("testdata\\ERCA\\MSCA\\UTO\\Equipment\\VU\\UTO_VU_MA (1-1).cert");
		ercaMa = EccCertificate.create(ByteBuffer.wrap(Files.readAllBytes(path)));
		System.out.println("Validation CA:  " + ercaVu.validate(ercaMa) + " " + path.getFileName());

		System.out.println();

		path = home.resolve("testdata\\ERCA\\MSCA\\UTO\\UTO_MSCA_VU-EGF (1-2).cert");
		ercaVu = EccCertificate.create(ByteBuffer.wrap(Files.readAllBytes(path)));
		ercaRoot = store.getCertificat(ercaVu.getCertificateAuthorityReference());
		// As with every issuer check here, the printed result is the string conversion of what
		// validate returns, joined to the file name with a space.
		System.out.println("Validation CA:  " + ercaRoot.get(0).validate(ercaVu) + " " + path.getFileName());

		path = home.resolve("testdata\\ERCA\\MSCA\\UTO\\Equipment\\VU\\UTO_VU_MA (1-2).cert");
		ercaMa = EccCertificate.create(ByteBuffer.wrap(Files.readAllBytes(path)));
		System.out.println("Validation CA:  " + ercaVu.validate(ercaMa) + " " + path.getFileName());

		System.out.println();
	}

}
