/*
 * A static entry point that creates DeviceMaster instances, always as a ByteArrayDownload. It also
 * contains a small command-line driver. The driver parses one fixed file, runs it, and prints any
 * exception the run recorded.
 */
package de.lorrevia.devices.digitaltachograph.download;

import de.lorrevia.devices.digitaltachograph.download.interfaces.DeviceMaster;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

public class DownloadDeviceFactory {

	/**
	 * The private constructor means only the static methods are used.
	 */
	private DownloadDeviceFactory() {
		super();
	}

	/**
	 * factory method for download from file
	 * 
	 * @param fileName
	 * @return DeviceMaster
	 * @throws IOException
	 */
	public final static DeviceMaster getInstance(final String fileName) throws IOException {
		// Any IOException from reading the file reaches the caller, so no instance is made for a
		// file that can't be read.
		return ByteArrayDownload.getInstance(fileName);
	}

	/**
	 * factory method for download from ByteArrayOutputStream
	 * 
	 * @param byteArrayOutputStream
	 * @return DeviceMaster
	 */
	public final static DeviceMaster getInstance(final ByteArrayOutputStream byteArrayOutputStream) {
		return ByteArrayDownload.getInstance(byteArrayOutputStream);
	}

	/**
	 * The path is fixed in code, so parsing another file means editing this line.
	 */
	public static void main(String[] args) {
		Path p = Paths.get("C:\\Users\\tester\\Desktop\\test_data\\Gen1", "M_20180423_1234__.DDD");
		parse(p);
	}

	private static void parse(Path p) {
		System.err.println("");
		System.err.println("******************************************************************************************");
		try {
			System.err.println("Parsing file " + p.getFileName().toString());
			DeviceMaster devMaster = getInstance(p.toAbsolutePath().toString());
			// Failures during run are read back through getException and not caught here. The
			// catch below covers only the IOException declared by getInstance.
			devMaster.run();
			if (devMaster.getException() != null) {
				devMaster.getException().printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.err.println("");
		System.err.println("******************************************************************************************");
	}

}
