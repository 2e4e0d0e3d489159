/*
 * Parses a block of input state records that also carry odometer bytes. The count from the
 * inherited parseRecordFrame sizes the array. Each record then parses itself from the running
 * position and returns where the next one starts. The method returns the position after the last
 * record. The array field and dataParsed are set only after every record has parsed.
 */
package de.lorrevia.devices.digitaltachograph.common.block.additionalinputsandodometer;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.additionalinputsandodometer.datablock.AdditionalInputStateAndOdometerRecord;
import de.lorrevia.devices.digitaltachograph.common.block.common.CommonBlockData;

/**
 * Manufacturer-specific additional input states with odometer: SID 0x76, TREP 22, a 2-byte record
 * count, then that many 11-byte records.
 */
public class AdditionalInputStatesAndOdometerBlock extends CommonBlockData {

	private static final int TREP = 22;
	private static final int RECORD_SIZE = 11;

	/**
	 * Starts as an empty array and is only replaced by a filled array, so the getter never returns
	 * null.
	 */
	private AdditionalInputStateAndOdometerRecord[] additionalInputStateRecords = new AdditionalInputStateAndOdometerRecord[0];

	public AdditionalInputStatesAndOdometerBlock(boolean isEUTacho) {
		super(isEUTacho);
	}

	@Override
	public int parseData(byte[] data, int start) throws ParsingException {
		AdditionalInputStateAndOdometerRecord[] records = new AdditionalInputStateAndOdometerRecord[parseRecordFrame(data, start, TREP, RECORD_SIZE)];
		// Skips the SID, TREP and 2-byte count (1 + 1 + 2 bytes). With 2 records of 11 bytes, 26
		// is returned.
		int position = start + 4;
		for (int i = 0; i < records.length; i++) {
			records[i] = new AdditionalInputStateAndOdometerRecord();
			position = records[i].parseData(data, position);
		}
		// An exception from any record skips this and the next line, so earlier results and the
		// flag stay as they were.
		additionalInputStateRecords = records;
		dataParsed = true;
		return position;
	}

	public AdditionalInputStateAndOdometerRecord[] getAdditionalInputStateRecords() {
		return additionalInputStateRecords;
	}
}
