/*
 * Parses daily activity data from a byte array: parseData wraps the array, reads one block through
 * parseActivitiesBlockData, then keeps reading while hasAdditionalActivityBlock finds, after
 * padding, another block with the same identifier and the same day. Each block read overwrites the
 * counts, record arrays, signature and blockData, so afterwards they describe the last block read.
 * hasAdditionalActivityBlock compares against the timeReal left by the previous parse, so it only
 * makes sense after a block has been parsed.
 */
package de.lorrevia.devices.digitaltachograph.common.block.activities;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts.ActivityChangeInfo;
import de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts.SpecificConditionRecord;
import de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts.VuCardIWRecord;
import de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts.VuPlaceDailyWorkPeriodRecord;
import de.lorrevia.devices.digitaltachograph.common.block.activities.interfaces.ActivityChangeInfoIf;
import de.lorrevia.devices.digitaltachograph.common.block.activities.interfaces.ActivityIf;
import de.lorrevia.devices.digitaltachograph.common.block.activities.interfaces.SpecificConditionRecordIf;
import de.lorrevia.devices.digitaltachograph.common.block.activities.interfaces.VuCardIWRecordIf;
import de.lorrevia.devices.digitaltachograph.common.block.activities.interfaces.VuPlaceDailyWorkPeriodRecordIf;
import de.lorrevia.devices.digitaltachograph.common.block.common.CommonBlockData;
import de.lorrevia.devices.digitaltachograph.common.block.common.OdometerShort;

import java.nio.ByteBuffer;

public class ActivitiesBlock extends CommonBlockData implements ActivityIf {
	/**
	 * Bytes that must remain beyond the padding before a further block is looked for.
	 */
	private static final int MIN_EXPECTED_DATASIZE = 142;
	/**
	 * Every block must start with this identifier; a mismatch throws in the first block but only
	 * ends the loop for later ones.
	 */
	private final static int SID_TREP = 0x7602;
	protected long timeReal = 0;
	protected long odometerValueMidnight = 0;
	protected int noOfVuCardIWRecords = 0;
	protected int noOfActivityChanges = 0;
	protected int noOfPlaceRecords = 0;
	protected int noOfSpecificConitionRecords = 0;
	protected VuCardIWRecord[] vuCardIWRecords;
	protected ActivityChangeInfo[] activityChangeInfos;
	protected VuPlaceDailyWorkPeriodRecord[] vuPlaceDailyWorkPeriodRecords;
	protected SpecificConditionRecord[] specificConditionRecords;

	public ActivitiesBlock(boolean isEUTacho) {
		super(isEUTacho);
	}

	/**
	 * Returns the position just after the last block read; errors in the first block propagate,
	 * and counts claiming more bytes than the array holds raise a BufferUnderflowException.
	 */
	public int parseData(byte[] buffer, int pos) throws ParsingException {
		int activityStart = pos;

		ByteBuffer bb = ByteBuffer.wrap(buffer);
		bb.position(pos);
		bb.mark();

		// read first activity entry in the block
		parseActivitiesBlockData(bb, activityStart);

		// read additional activity entries for the same day
		while (hasAdditionalActivityBlock(bb, pos + 2)) {
			activityStart = bb.position();
			parseActivitiesBlockData(bb, activityStart);
		}

		return bb.position();
	}

	/**
	 * Checks if additional activity block is available
	 *
	 * @param bb  {@link ByteBuffer}
	 * @param pos offset in bb
	 * @return true if block is found, otherwise false
	 */
	private boolean hasAdditionalActivityBlock(ByteBuffer bb, int pos) {

		// Replaces the mark set in parseData, so a later reset returns here, before any padding.
		bb.mark();
		// E.g. 300 bytes read since pos gives v = 49 and paddingSize = 202, ending on offset 502,
		// a multiple of 251; exactly 251 bytes needs no padding.
		int blockSize = bb.position() - pos;
		int v = blockSize % 251;
		int paddingSize = v == 0 ? 0 : 251 - v;
		// With too few bytes left, the position is untouched and the loop ends.
		if (bb.remaining() >= paddingSize + MIN_EXPECTED_DATASIZE) {
			bb.position(bb.position() + paddingSize);

			// check if additional are available
			int sidTrep = bb.getShort();
			// Masked to unsigned and truncated to midnight like timeReal, so only the day is
			// compared.
			long additionalTimeReal = bb.getInt() & 0xFFFFFFFFL;
			// strip the time of day
			additionalTimeReal = additionalTimeReal - (additionalTimeReal % (24 * 60 * 60));
			if (sidTrep == SID_TREP && additionalTimeReal == timeReal) {
				// activity with same trep and day as previous block available,
				// step back to its start
				bb.position(bb.position() - 6);
				return true;
			} else {
				bb.reset();
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * parseActivitiesBlockData parses one ActivitiesBlock
	 * 
	 * @param bb         ByteBuffer of EF to parse
	 * @param startIndex start position of the block in bb
	 */
	protected void parseActivitiesBlockData(ByteBuffer bb, int startIndex) throws ParsingException {

		// check for SID
		int sidTrep = bb.getShort();
		if (sidTrep != SID_TREP) {
			throw new ParsingException("WRONG_SID_TREP_FOR_TECHNICAL_DATA");
		}

		// Unsigned seconds truncated to the start of the day, e.g. 90000 becomes 86400.
		timeReal = bb.getInt() & 0xFFFFFFFFL;
		// strip the time of day
		timeReal = timeReal - (timeReal % (24 * 60 * 60));

		odometerValueMidnight = OdometerShort.parseData(bb);
		// Record counts are unsigned 16-bit values from 0 to 65535.
		noOfVuCardIWRecords = bb.getShort() & 0xFFFF;

		// parsing vuCardIWRecords
		vuCardIWRecords = new VuCardIWRecord[noOfVuCardIWRecords];
		for (int i = 0; i < noOfVuCardIWRecords; i++) {
			vuCardIWRecords[i] = VuCardIWRecord.create(bb);
		}

		noOfActivityChanges = bb.getShort() & 0xFFFF;
		// The masked value cannot be negative, so only counts above 1440 are rejected, before any
		// array is allocated.
		if (noOfActivityChanges < 0 || noOfActivityChanges > 1440) {
			throw new ParsingException("VALUE_NOOFACTIVITIESCHANGES_OUT_OF_RANGE");
		}

		// parsing activityChangeInfos
		activityChangeInfos = new ActivityChangeInfo[noOfActivityChanges];
		for (int i = 0; i < noOfActivityChanges; i++) {
			activityChangeInfos[i] = ActivityChangeInfo.create(bb);
		}

		// One unsigned byte, so 0 to 255 place records.
		noOfPlaceRecords = bb.get() & 0xFF;

		// parsing vuPlaceDailyWorkPeriodRecords
		vuPlaceDailyWorkPeriodRecords = new VuPlaceDailyWorkPeriodRecord[noOfPlaceRecords];
		for (int i = 0; i < noOfPlaceRecords; i++) {
			vuPlaceDailyWorkPeriodRecords[i] = VuPlaceDailyWorkPeriodRecord.create(bb);
		}

		noOfSpecificConitionRecords = bb.getShort() & 0xFFFF;

		// parsing specificConditionRecords
		specificConditionRecords = new SpecificConditionRecord[noOfSpecificConitionRecords];
		for (int i = 0; i < noOfSpecificConitionRecords; i++) {
			specificConditionRecords[i] = SpecificConditionRecord.create(bb);
		}

		/** NCM fields in non-EU tachographs **/
		if (isEUTacho) {
			// parsing signature
			signature = new byte[128];
			// isEUTacho comes from the constructor: EU blocks end in a 128-byte signature, others
			// in 38 bytes of ncmData followed by a 64-byte signature.
			bb.get(signature);
		} else {
			// ncm 38 bytes
			ncmData = new byte[38];
			bb.get(ncmData);
			// signature
			signature = new byte[64];
			bb.get(signature);
		}

		// set blockdata
		blockData = new byte[bb.position() - startIndex];
		// Rewinds to startIndex and copies the whole block, identifier through signature, into
		// blockData; the get leaves the position at the block's end again, which parseData relies
		// on.
		bb.position(startIndex);
		bb.get(blockData);
		dataParsed = true;
	}

	@Override
	public long getActivityDate() {
		return timeReal;
	}

	@Override
	public long getTimeReal() {
		return timeReal;
	}

	@Override
	public int getNoOfVuCardIWRecords() {
		return noOfVuCardIWRecords;
	}

	@Override
	public int getNoOfActivityChanges() {
		return noOfActivityChanges;
	}

	@Override
	public int getNoOfPlaceRecords() {
		return noOfPlaceRecords;
	}

	@Override
	public int getNoOfSpecificConitionRecords() {
		return noOfSpecificConitionRecords;
	}

	@Override
	public VuCardIWRecordIf[] getVuCardIWRecords() {
		return vuCardIWRecords;
	}

	@Override
	public ActivityChangeInfoIf[] getActivityChangeInfos() {
		return activityChangeInfos;
	}

	@Override
	public VuPlaceDailyWorkPeriodRecordIf[] getVuPlaceDailyWorkPeriodRecords() {
		return vuPlaceDailyWorkPeriodRecords;
	}

	@Override
	public SpecificConditionRecordIf[] getSpecificConditionRecords() {
		return specificConditionRecords;
	}

	@Override
	public VuCardIWRecordIf getVuCardIWRecord(int recordId) {
		// The index is not checked: an id outside the parsed count throws
		// ArrayIndexOutOfBoundsException, and before any parse the arrays are null.
		return vuCardIWRecords[recordId];
	}

	@Override
	public ActivityChangeInfoIf getActivityChangeInfo(int recordId) {
		return activityChangeInfos[recordId];
	}

	@Override
	public VuPlaceDailyWorkPeriodRecordIf getVuPlaceDailyWorkPeriodRecord(int recordId) {
		return vuPlaceDailyWorkPeriodRecords[recordId];
	}

	@Override
	public SpecificConditionRecordIf getSpecificConditionRecord(int recordId) {
		return specificConditionRecords[recordId];
	}

	/**
	 * Setters store the given values and arrays as they are, without checking them against the
	 * counts.
	 */
	public void setTimeReal(long timeReal) {
		this.timeReal = timeReal;
	}

	@Override
	public long getOdometerValueMidnight() {
		return odometerValueMidnight;
	}

	public void setOdometerValueMidnight(long odometerValueMidnight) {
		this.odometerValueMidnight = odometerValueMidnight;
	}

	public void setNoOfVuCardIWRecords(int noOfVuCardIWRecords) {
		this.noOfVuCardIWRecords = noOfVuCardIWRecords;
	}

	public void setNoOfActivityChanges(int noOfActivityChanges) {
		this.noOfActivityChanges = noOfActivityChanges;
	}

	public void setNoOfPlaceRecords(int noOfPlaceRecords) {
		this.noOfPlaceRecords = noOfPlaceRecords;
	}

	public void setNoOfSpecificConitionRecords(int noOfSpecificConitionRecords) {
		this.noOfSpecificConitionRecords = noOfSpecificConitionRecords;
	}

	public void setVuCardIWRecords(VuCardIWRecord[] vuCardIWRecords) {
		this.vuCardIWRecords = vuCardIWRecords;
	}

	public void setActivityChangeInfos(ActivityChangeInfo[] activityChangeInfos) {
		this.activityChangeInfos = activityChangeInfos;
	}

	public void setVuPlaceDailyWorkPeriodRecords(VuPlaceDailyWorkPeriodRecord[] vuPlaceDailyWorkPeriodRecords) {
		this.vuPlaceDailyWorkPeriodRecords = vuPlaceDailyWorkPeriodRecords;
	}

	public void setSpecificConditionRecords(SpecificConditionRecord[] specificConditionRecords) {
		this.specificConditionRecords = specificConditionRecords;
	}
}
