package de.lorrevia.devices.chipcard.annex1b.workshop.elementaryfile;

import de.lorrevia.devices.chipcard.common.EfCommon;

/**
 * Elementary File Card Download
 * value length 7 bytes
 */
public class EfCardDownload extends EfCommon {

	private static final int DATALEN = 7;

	// Workshop
	int numberOfCalibrationsSinceLastDownload = 0;

	/**
	 * Private ctor, created with static method
	 */
	private EfCardDownload() {
		super();
	}

	/**
	 * static method to create an instance of this class
	 * @return instance of this class
	 */
	public final static EfCardDownload getInstance() {
		return new EfCardDownload();
	}

	/**
	 * parses the given data array and sets all field of this instance
	 * @param data
	 * @return length of parsed data (next start position for next parse)
	 */
	@Override
	public int parseData(byte[] data, int position) {
		// Reads only bytes 5 and 6 as a big-endian unsigned count, e.g. 0x01, 0x02 gives 258.
		// Position is ignored, and the array needs at least 7 bytes.
		numberOfCalibrationsSinceLastDownload = (((data[5] & 0xFF) << 8) | (data[6] & 0xFF));
		// Always advances by 7, whatever the array length.
		return position + DATALEN;
	}

	/**
	 * @return the numberOfCalibrationsSinceLastDownload
	 */
	public int getNumberOfCalibrationsSinceLastDownload() {
		return numberOfCalibrationsSinceLastDownload;
	}

}
