/*
 * Parses a block of 8-byte input state records. The count from the inherited parseRecordFrame
 * sizes the array. Each record parses from the running position and returns where the next starts.
 * The method returns the position after the last record. The array field and dataParsed change
 * only after every record has parsed.
 */
package de.lorrevia.devices.digitaltachograph.common.block.additionalinputstates;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.additionalinputstates.datablock.AdditionalInputStateRecord;
import de.lorrevia.devices.digitaltachograph.common.block.common.CommonBlockData;

/**
 * Manufacturer-specific additional input states: SID 0x76, TREP 20, a 2-byte record count, then
 * that many 8-byte input state records.
 */
public class AdditionalInputStatesBlock extends CommonBlockData {

	private static final int TREP = 20;
	private static final int RECORD_SIZE = 8;

	/**
	 * Empty until a parse succeeds, never null.
	 */
	private AdditionalInputStateRecord[] additionalInputStateRecords = new AdditionalInputStateRecord[0];

	public AdditionalInputStatesBlock(boolean isEUTacho) {
		super(isEUTacho);
	}

	@Override
	public int parseData(byte[] data, int start) throws ParsingException {
		AdditionalInputStateRecord[] records = new AdditionalInputStateRecord[parseRecordFrame(data, start, TREP, RECORD_SIZE)];
		// Records start after the SID, TREP and count. With 3 records, they sit at start + 4, + 12
		// and + 20, and start + 28 is returned.
		int position = start + 4;
		for (int i = 0; i < records.length; i++) {
			records[i] = new AdditionalInputStateRecord();
			position = records[i].parseData(data, position);
		}
		// Skipped when a record throws, which leaves the previous records in place.
		additionalInputStateRecords = records;
		dataParsed = true;
		return position;
	}

	public AdditionalInputStateRecord[] getAdditionalInputStateRecords() {
		return additionalInputStateRecords;
	}
}
