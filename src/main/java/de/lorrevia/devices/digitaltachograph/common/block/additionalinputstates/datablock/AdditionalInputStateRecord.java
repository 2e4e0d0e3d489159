package de.lorrevia.devices.digitaltachograph.common.block.additionalinputstates.datablock;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;

/**
 * One 8-byte additional input state record: record time 4 (unsigned seconds), input states 4.
 */
public class AdditionalInputStateRecord {

	private static final int RECORD_SIZE = 8;

	private long inputStateRecordTime = 0;

	/**
	 * Returns the position after the record.
	 */
	public int parseData(byte[] data, int start) throws ParsingException {
		if ((data == null) || (data.length - start < RECORD_SIZE)) {
			throw new ParsingException("DATASIZE_MISMATCH");
		}
		inputStateRecordTime = Convert.convertUnsignedByteArrayToLong(data, start, 4);
		return start + RECORD_SIZE;
	}

	public long getIinputStateRecordTime() {
		return inputStateRecordTime;
	}
}
