/*
 * Parses a block of 58-byte speed profile records. The count from the inherited parseRecordFrame
 * sizes the array, and each record parses from where the previous one ended. The position after
 * the last record is returned. The field and dataParsed change only once every record has parsed.
 */
package de.lorrevia.devices.digitaltachograph.common.block.speedprofiles;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.CommonBlockData;
import de.lorrevia.devices.digitaltachograph.common.block.speedprofiles.datablock.SpeedProfileRecord;

/**
 * Manufacturer-specific speed profiles: SID 0x76, TREP 17, a 2-byte record count, then that many
 * 58-byte speed profile records.
 */
public class SpeedProfilesBlock extends CommonBlockData {

	private static final int TREP = 17;
	private static final int RECORD_SIZE = 58;

	/**
	 * Empty, never null, before the first successful parse.
	 */
	private SpeedProfileRecord[] speedProfileRecords = new SpeedProfileRecord[0];

	public SpeedProfilesBlock(boolean isEUTacho) {
		super(isEUTacho);
	}

	@Override
	public int parseData(byte[] data, int start) throws ParsingException {
		// If any record throws, the earlier array and dataParsed stay unchanged.
		SpeedProfileRecord[] records = new SpeedProfileRecord[parseRecordFrame(data, start, TREP, RECORD_SIZE)];
		// The 4 skipped bytes are the SID, TREP and 2-byte count.
		int position = start + 4;
		for (int i = 0; i < records.length; i++) {
			records[i] = new SpeedProfileRecord();
			position = records[i].parseData(data, position);
		}
		speedProfileRecords = records;
		dataParsed = true;
		return position;
	}

	public SpeedProfileRecord[] getSpeedProfileRecords() {
		return speedProfileRecords;
	}
}
