package de.lorrevia.devices.digitaltachograph.common.block.additionaldataatvehiclestop.datablock;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;

/**
 * One 8-byte record of additional data at vehicle stop: stop time 4 (unsigned seconds), data 4.
 */
public class AdditionalDataAtVehicleStopRecord {

	private static final int RECORD_SIZE = 8;

	private long vehicleStopTime = 0;

	public AdditionalDataAtVehicleStopRecord() {
	}

	/**
	 * Returns the position after the record.
	 */
	public int parseData(byte[] data, int start) throws ParsingException {
		if ((data == null) || (data.length - start < RECORD_SIZE)) {
			throw new ParsingException("DATASIZE_MISMATCH");
		}
		vehicleStopTime = Convert.convertUnsignedByteArrayToLong(data, start, 4);
		return start + RECORD_SIZE;
	}

	public long getVehicleStopTime() {
		return vehicleStopTime;
	}
}
