/*
 * Extends the 8-byte input state record by three odometer bytes, which are size-checked and
 * stepped over but not stored.
 */
package de.lorrevia.devices.digitaltachograph.common.block.additionalinputsandodometer.datablock;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.additionalinputstates.datablock.AdditionalInputStateRecord;

/**
 * One 11-byte record: record time 4 (unsigned seconds), input states 4, odometer 3.
 */
public class AdditionalInputStateAndOdometerRecord extends AdditionalInputStateRecord {

	private static final int ODOMETER_SIZE = 3;

	@Override
	public int parseData(byte[] data, int start) throws ParsingException {
		int position = super.parseData(data, start);
		// Null data never reaches here, because the parent throws first. From start 0 the record
		// needs 11 bytes in all.
		if (data.length - position < ODOMETER_SIZE) {
			throw new ParsingException("DATASIZE_MISMATCH");
		}
		return position + ODOMETER_SIZE;
	}
}
