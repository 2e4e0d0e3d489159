package de.lorrevia.devices.digitaltachograph.common.block.activities;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts.ActivityChangeInfo;
import de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts.ActivityChangeInfoEuGen2;
import de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts.SpecificConditionRecord;
import de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts.SpecificConditionRecordEuGen2;
import de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts.VuCardIWRecord;
import de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts.VuCardIWRecordEuGen2;
import de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts.VuGnssAdRecordEuGen2;
import de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts.VuPlaceDailyWorkPeriodRecord;
import de.lorrevia.devices.digitaltachograph.common.block.activities.blockparts.VuPlaceDailyWorkPeriodRecordEuGen2;
import de.lorrevia.devices.digitaltachograph.common.block.common.OdometerShort;
import de.lorrevia.devices.digitaltachograph.common.block.common.RecordArray;
import de.lorrevia.devices.digitaltachograph.common.block.common.RecordType;

import java.nio.ByteBuffer;

/**
 * The Class ActivitiesBlockEuGen2
 */
public class ActivitiesBlockEuGen2 extends ActivitiesBlock {
	private final static int SID_TREP = 0x7622;
	protected int noOfVuGnssAdRecords = 0;
	protected VuGnssAdRecordEuGen2[] vuGnssAdRecords;

	public ActivitiesBlockEuGen2() {
		super(true);
	}

	/**
	 * Only the first block is checked for SID 0x7622 and stored in the fields, and following
	 * blocks of the same day are only skipped. blockData covers all of them, padding included, and
	 * the returned position is the end of the last one.
	 */
	@Override
	public int parseData(byte[] buffer, int pos) throws ParsingException {

		int startIndex = pos;
		ByteBuffer bb = ByteBuffer.wrap(buffer);
		bb.position(pos);
		bb.mark();

		// check for SID
		int sidTrep = bb.getShort();
		if (sidTrep != SID_TREP) {
			throw new ParsingException("WRONG_SID_TREP_FOR_TECHNICAL_DATA");
		}

		parseData(bb);

		// The first padding is measured from after the SID, and later ones from the start of each
		// additional block. readData starts such a block at its first record header, with no SID
		// check.
		pos = nextStart(bb, pos + 2, timeReal);
		while (pos > 0) {
			bb.position(pos);
			readData(bb);
			pos = nextStart(bb, pos, timeReal);
		}

		// set blockdata
		blockData = new byte[bb.position() - startIndex];
		bb.position(startIndex);
		bb.get(blockData);
		dataParsed = true;

		return bb.position();
	}

	/**
	 * parseData parses one ActivitiesBlockEuGen2
	 * 
	 * @param bb ByteBuffer of EF to parse
	 */
	public void parseData(ByteBuffer bb) throws ParsingException {
		RecordArray record;

		// date of day downloaded
		record = RecordArray.read(bb, RecordType.DATE_OF_DAY_DOWNLOADED);
		timeReal = bb.getInt() & 0xFFFFFFFFL;
		timeReal = timeReal - (timeReal % (24 * 60 * 60));

		// odometer midnight
		record = RecordArray.read(bb, RecordType.ODOMETER_VALUE_MIDNIGHT);
		odometerValueMidnight = OdometerShort.parseData(bb);

		// card iw record
		record = RecordArray.read(bb, RecordType.VU_CARD_IW_RECORD);
		noOfVuCardIWRecords = record.getNoOfRecords();
		vuCardIWRecords = new VuCardIWRecord[noOfVuCardIWRecords];
		for (int i = 0; i < noOfVuCardIWRecords; i++) {
			vuCardIWRecords[i] = VuCardIWRecordEuGen2.create(bb);
		}

		// activity change info
		record = RecordArray.read(bb, RecordType.ACTIVITY_CHANGEINFO);
		noOfActivityChanges = record.getNoOfRecords();
		activityChangeInfos = new ActivityChangeInfo[noOfActivityChanges];
		for (int i = 0; i < noOfActivityChanges; i++) {
			activityChangeInfos[i] = ActivityChangeInfoEuGen2.create(bb);
		}

		// place records
		record = RecordArray.read(bb, RecordType.VU_PLACE_DAILY_WORK_PERIOD_RECORD);
		noOfPlaceRecords = record.getNoOfRecords();
		vuPlaceDailyWorkPeriodRecords = new VuPlaceDailyWorkPeriodRecord[noOfPlaceRecords];
		for (int i = 0; i < noOfPlaceRecords; i++) {
			vuPlaceDailyWorkPeriodRecords[i] = VuPlaceDailyWorkPeriodRecordEuGen2.create(bb);
		}

		// gnss ad records
		record = RecordArray.read(bb, RecordType.VU_GNSS_AD_RECORD);
		noOfVuGnssAdRecords = record.getNoOfRecords();
		vuGnssAdRecords = new VuGnssAdRecordEuGen2[noOfVuGnssAdRecords];
		for (int i = 0; i < noOfVuGnssAdRecords; i++) {
			vuGnssAdRecords[i] = VuGnssAdRecordEuGen2.create(bb);
		}

		// specific condition records
		record = RecordArray.read(bb, RecordType.SPECIFIC_CONDITION_RECORD);
		noOfSpecificConitionRecords = record.getNoOfRecords();
		specificConditionRecords = new SpecificConditionRecord[noOfSpecificConitionRecords];
		for (int i = 0; i < noOfSpecificConitionRecords; i++) {
			specificConditionRecords[i] = SpecificConditionRecordEuGen2.create(bb);
		}

		// signature field
		record = RecordArray.read(bb, RecordType.SIGNATURE);
		// The signature length comes from the record size alone, not from the record count.
		signature = new byte[record.getRecordSize()];
		bb.get(signature);
	}

	/**
	 * Skips one block by moving past noOfRecords times recordSize bytes for each record array,
	 * leaving all fields untouched.
	 */
	public void readData(ByteBuffer bb) throws ParsingException {
		RecordArray record;
		/**
		 * skip over the records of an additional block without storing them
		 */
		// date of day downloaded
		record = RecordArray.read(bb, RecordType.DATE_OF_DAY_DOWNLOADED);
		bb.position(bb.position() + (record.getNoOfRecords() * record.getRecordSize()));

		// odometer midnight
		record = RecordArray.read(bb, RecordType.ODOMETER_VALUE_MIDNIGHT);
		bb.position(bb.position() + (record.getNoOfRecords() * record.getRecordSize()));

		// card iw record
		record = RecordArray.read(bb, RecordType.VU_CARD_IW_RECORD);
		bb.position(bb.position() + (record.getNoOfRecords() * record.getRecordSize()));

		// activity change info
		record = RecordArray.read(bb, RecordType.ACTIVITY_CHANGEINFO);
		bb.position(bb.position() + (record.getNoOfRecords() * record.getRecordSize()));

		// place records
		record = RecordArray.read(bb, RecordType.VU_PLACE_DAILY_WORK_PERIOD_RECORD);
		bb.position(bb.position() + (record.getNoOfRecords() * record.getRecordSize()));

		// gnss ad records
		record = RecordArray.read(bb, RecordType.VU_GNSS_AD_RECORD);
		bb.position(bb.position() + (record.getNoOfRecords() * record.getRecordSize()));

		// specific condition records
		record = RecordArray.read(bb, RecordType.SPECIFIC_CONDITION_RECORD);
		bb.position(bb.position() + (record.getNoOfRecords() * record.getRecordSize()));

		// signature field
		record = RecordArray.read(bb, RecordType.SIGNATURE);
		bb.position(bb.position() + (record.getNoOfRecords() * record.getRecordSize()));
	}

	/**
	 * Returns the start index of an additional activity block. Checks the zero
	 * padding after the current activity block up to the next 251 byte boundary
	 * and whether the following record holds the same day as expTimeReal.
	 *
	 * @param bb           ByteBuffer to read data from
	 * @param pos          offset in bb
	 * @param expTimeReal, expected timeReal
	 *
	 * @return position of startindex for additional activities, -1 if no additional
	 *         block is available
	 */
	public int nextStart(ByteBuffer bb, int pos, long expTimeReal) {

		// Overwrites any earlier mark. Every -1 return resets to it, so the position stays at the
		// end of the current block.
		bb.mark();
		// Local value; the field timeReal is not changed here.
		long timeReal = 0;
		int blockSize = bb.position() - pos;
		int paddingSize = 0;

		// Padding runs to the next 251 byte boundary, e.g. a block size of 300 needs 202 bytes. It is
		// only verified when more bytes than the padding remain, and any non-zero byte ends the search.
		if (blockSize % 251 != 0) {
			paddingSize = 251 - (blockSize % 251);
			if (bb.remaining() > paddingSize) {
				// more data available, the padding must consist of zeros only
				for (int i = 0; i < paddingSize; i++) {
					int readData = bb.get() & 0x000000FF;
					if (readData != 0) {
						bb.reset();
						return -1;
					}
				}
			}
		}

		try {
			// A header that RecordArray.read rejects with a ParsingException counts as no further
			// block.
			RecordArray.read(bb, RecordType.DATE_OF_DAY_DOWNLOADED);
			timeReal = bb.getInt() & 0xFFFFFFFFL;
			timeReal = timeReal - (timeReal % (24 * 60 * 60));

			if (timeReal != expTimeReal) {
				bb.reset();
				return -1;
			}

			// On a match the returned position is the block start after the padding. The date
			// header just read is left for readData to read again.
			bb.reset();
			bb.position(bb.position() + paddingSize);
			return bb.position();
		} catch (ParsingException e) {
			bb.reset();
		}

		return -1;
	}

	public int getNoOfVuGnssAdRecords() {
		return noOfVuGnssAdRecords;
	}

	public VuGnssAdRecordEuGen2[] getVuGnssAdRecords() {
		return vuGnssAdRecords;
	}

	/**
	 * An index out of range throws, and before parsing the array is null.
	 */
	public VuGnssAdRecordEuGen2 getVuGnssAdRecords(int recordId) {
		return vuGnssAdRecords[recordId];
	}
}
