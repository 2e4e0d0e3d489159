package de.lorrevia.devices.chipcard.annex1b.workshop.elementaryfile;

import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfCardDownloadCommon;

/**
 * Elementary File Card Download
 * value length 7 bytes
 */
public class EfCardDownloadWorkshop extends EfCardDownloadCommon {

	private final static int DATALEN = 7;

	// Workshop
	int numberOfCalibrationsSinceLastDownload = 0;

	/**
	 * Private ctor, created with static method
	 */
	private EfCardDownloadWorkshop() {
		super();
	}

	/**
	 * static method to create an instance of this class
	 * @return instance of this class
	 */
	public final static EfCardDownloadWorkshop getInstance() {
		return new EfCardDownloadWorkshop();
	}

	/**
	 * parses the given data array and sets all field of this instance
	 * @param data
	 * @return length of parsed data (next start position for next parse)
	 */
	@Override
	public int parseData(byte[] data, int position) {
		// Only bytes 5 and 6 are read, as a big-endian unsigned count, e.g. 0x00, 0x0A gives 10.
		// They are read from the start of the array, not from position, and bytes 0 to 4 are not
		// read.
		numberOfCalibrationsSinceLastDownload = (((data[5] & 0xFF) << 8) | (data[6] & 0xFF));
		// Always advances by 7, so the caller moves past the whole file even though only two bytes
		// are read.
		return position + DATALEN;
	}

	/**
	 * @return the numberOfCalibrationsSinceLastDownload
	 */
	public int getNumberOfCalibrationsSinceLastDownload() {
		return numberOfCalibrationsSinceLastDownload;
	}

}
