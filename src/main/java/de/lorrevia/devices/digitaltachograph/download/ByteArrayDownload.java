/*
 * A DeviceMaster whose download source is a ByteArrayOutputStream held in memory. It is built
 * either from a stream or from the full contents of a file. readDownloadData takes a snapshot of
 * the stream's bytes, hands it to the inherited download data and starts the inherited parse.
 */
package de.lorrevia.devices.digitaltachograph.download;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.download.interfaces.DeviceMaster;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ByteArrayDownload extends AbstractDTCODownload implements DeviceMaster {

	private ByteArrayOutputStream byteArrayOutputStream = null;

	/**
	 * The constructor is private, so instances come only from getInstance.
	 */
	private ByteArrayDownload(ByteArrayOutputStream byteArrayOutputStream, String interfaceName) {
		setInterfaceName(interfaceName);
		setByteArrayData(byteArrayOutputStream);
	}

	public static final ByteArrayDownload getInstance(ByteArrayOutputStream byteArrayOutputStream) {
		return new ByteArrayDownload(byteArrayOutputStream, "BYTEARRAY");
	}

	/**
	 * Reads the whole file into memory. The file name is used as the interface name, in place of
	 * "BYTEARRAY".
	 */
	public static final ByteArrayDownload getInstance(String fileName) throws IOException {
		byte[] downloadData = Files.readAllBytes(Paths.get(fileName));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		bos.write(downloadData);

		return new ByteArrayDownload(bos, fileName);
	}

	private void setByteArrayData(ByteArrayOutputStream byteArrayOutputStream) {
		this.byteArrayOutputStream = byteArrayOutputStream;
	}

	@Override
	public void readDownloadData() throws ParsingException {
		// toByteArray returns a copy, so later writes to the stream do not affect data that has
		// already been parsed. A null stream here throws NullPointerException.
		setDownloadData(byteArrayOutputStream.toByteArray());
		parseMassData();
	}

	@Override
	public void setInterface(String interfaceName, ByteArrayOutputStream byteArrayOutputStream) {
		setInterfaceName(interfaceName);
		this.byteArrayOutputStream = byteArrayOutputStream;
	}

	@Override
	public void dispose() {
		// Empties the stream, so a later readDownloadData parses an empty array unless
		// setInterface supplies new data.
		byteArrayOutputStream.reset();
	}

}
