package de.lorrevia.devices.digitaltachograph.common.block.sevendayspeedrecording;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.CommonBlockData;
import de.lorrevia.devices.digitaltachograph.common.block.detailedspeed.datablocks.VuDetailedSpeedBlock;

/**
 * Manufacturer-specific seven-day speed recording: SID 0x76, TREP 25, a 2-byte record count, then
 * that many 64-byte speed records (begin time 4, 60 speeds), as in the detailed speed block.
 */
public class SevenDaysSpeedRecordingBlock extends CommonBlockData {

	private static final int TREP = 25;
	private static final int RECORD_SIZE = 64;

	public SevenDaysSpeedRecordingBlock(boolean isEUTacho) {
		super(isEUTacho);
	}

	@Override
	public int parseData(byte[] data, int start) throws ParsingException {
		int count = parseRecordFrame(data, start, TREP, RECORD_SIZE);
		int position = start + 4;
		for (int i = 0; i < count; i++) {
			position = new VuDetailedSpeedBlock().parseData(data, position);
		}
		dataParsed = true;
		return position;
	}
}
