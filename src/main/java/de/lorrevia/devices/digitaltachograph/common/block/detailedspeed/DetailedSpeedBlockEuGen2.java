/*
 * Parses the second-generation EU form of the detailed speed block with a big-endian ByteBuffer
 * instead of the parent's state machine, filling the same inherited fields. A combined two-byte
 * header, a record array of speed records, then a signature record array are read in that order.
 */
package de.lorrevia.devices.digitaltachograph.common.block.detailedspeed;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.RecordArray;
import de.lorrevia.devices.digitaltachograph.common.block.common.RecordType;
import de.lorrevia.devices.digitaltachograph.common.block.detailedspeed.datablocks.VuDetailedSpeedBlockEuGen2;

import java.nio.ByteBuffer;

public class DetailedSpeedBlockEuGen2 extends DetailedSpeedBlock {
	private static final int SID_TREP = 30244;

	public DetailedSpeedBlockEuGen2() {
		super(true);
	}

	@Override
	public int parseData(byte[] data, int start) throws ParsingException {
		// Input that is too short raises BufferUnderflowException from the buffer, not
		// ParsingException.
		ByteBuffer bb = ByteBuffer.wrap(data);
		bb.position(start);
		bb.mark();

		short sidTrep = bb.getShort();
		if (sidTrep != SID_TREP) {
			throw new ParsingException("WRONG_SID_TREP_FOR_DETAILEDSPEED");
		}

		RecordArray record = RecordArray.read(bb, RecordType.VU_DETAILED_SPEED_BLOCK);
		noOfSpeedBlocks = record.getNoOfRecords();

		for (int i = 0; i < noOfSpeedBlocks; i++) {
			vuDetailedSpeedBlocks.add(VuDetailedSpeedBlockEuGen2.create(bb));
		}

		record = RecordArray.read(bb, RecordType.SIGNATURE);
		signature = new byte[record.getRecordSize()];
		bb.get(signature);

		// Rewinding to start and reading blockData leaves the buffer at the block end again, which
		// is the returned absolute index.
		blockData = new byte[bb.position() - start];
		bb.position(start);
		bb.get(blockData);
		dataParsed = true;

		return bb.position();
	}
}
