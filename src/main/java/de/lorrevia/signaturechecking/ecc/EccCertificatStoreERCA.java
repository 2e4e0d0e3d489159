package de.lorrevia.signaturechecking.ecc;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The European root certificates (ERCA) of the generation 2 chains. They are read once from the
 * directory named by the system property erca.dir (default: erca in the working directory); every
 * file there that EccCertificate.create accepts is a root certificate, other files are skipped.
 * Creating the store registers the BouncyCastle provider "BC" that EccCertificate needs.
 */
public class EccCertificatStoreERCA {

	public static final String DIRECTORY_PROPERTY = "erca.dir";
	public static final String DEFAULT_DIRECTORY = "erca";

	private static EccCertificatStoreERCA instance;

	private final List<EccCertificate> certificates = new ArrayList<>();

	private EccCertificatStoreERCA() {
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		Path directory = Paths.get(System.getProperty(DIRECTORY_PROPERTY, DEFAULT_DIRECTORY));
		if (Files.isDirectory(directory)) {
			try (DirectoryStream<Path> files = Files.newDirectoryStream(directory)) {
				for (Path file : files) {
					try {
						certificates.add(EccCertificate.create(ByteBuffer.wrap(Files.readAllBytes(file))));
					} catch (IOException | RuntimeException ex) {
						// not a certificate
					}
				}
			} catch (IOException ex) {
				// the certificates read so far stay in the store
			}
		}
	}

	public static synchronized EccCertificatStoreERCA getInstance() {
		if (instance == null) {
			instance = new EccCertificatStoreERCA();
		}
		return instance;
	}

	/**
	 * @return the root certificates whose certificate holder reference equals the given reference,
	 *         an empty list when none does
	 */
	public List<EccCertificate> getCertificat(KeyIdentifier reference) {
		List<EccCertificate> result = new ArrayList<>();
		for (EccCertificate certificate : certificates) {
			if (certificate.getCertificateHolderReference().equals(reference)) {
				result.add(certificate);
			}
		}
		return result;
	}
}
