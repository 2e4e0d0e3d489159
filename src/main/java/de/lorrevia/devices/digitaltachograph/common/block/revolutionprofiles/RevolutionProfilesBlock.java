/*
 * Parses a block of 58-byte revolution profile records. The count from the inherited
 * parseRecordFrame sizes the array. Each record is parsed in turn from the running position, and
 * each one's returned end becomes the next one's start. The field and dataParsed are updated only
 * after all records succeed.
 */
package de.lorrevia.devices.digitaltachograph.common.block.revolutionprofiles;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.CommonBlockData;
import de.lorrevia.devices.digitaltachograph.common.block.revolutionprofiles.datablock.RevolutionProfileRecord;

/**
 * Manufacturer-specific revolution profiles: SID 0x76, TREP 19, a 2-byte record count, then that
 * many 58-byte revolution profile records.
 */
public class RevolutionProfilesBlock extends CommonBlockData {

	private static final int TREP = 19;
	private static final int RECORD_SIZE = 58;

	/**
	 * Stays an empty array until a successful parse, so callers never get null.
	 */
	private RevolutionProfileRecord[] revolutionProfileRecords = new RevolutionProfileRecord[0];

	public RevolutionProfilesBlock(boolean isEUTacho) {
		super(isEUTacho);
	}

	@Override
	public int parseData(byte[] data, int start) throws ParsingException {
		RevolutionProfileRecord[] records = new RevolutionProfileRecord[parseRecordFrame(data, start, TREP, RECORD_SIZE)];
		// With a count of 2, records lie at start + 4 and start + 62, and start + 120 is returned.
		int position = start + 4;
		for (int i = 0; i < records.length; i++) {
			records[i] = new RevolutionProfileRecord();
			position = records[i].parseData(data, position);
		}
		// Any record's exception skips this, keeping the earlier array.
		revolutionProfileRecords = records;
		dataParsed = true;
		return position;
	}

	public RevolutionProfileRecord[] getRevolutionProfileRecords() {
		return revolutionProfileRecords;
	}
}
