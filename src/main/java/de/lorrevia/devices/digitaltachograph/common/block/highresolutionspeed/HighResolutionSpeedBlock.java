/*
 * Parses a high resolution speed block: checks the SID and TREP bytes, reads a one-byte record
 * count, then decodes that many 485-byte HighResSpeedRecord entries and stores each under its
 * trigger time. On success the consumed raw bytes go to blockData and dataParsed is set.
 */
package de.lorrevia.devices.digitaltachograph.common.block.highresolutionspeed;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.CommonBlockData;
import de.lorrevia.devices.digitaltachograph.common.block.highresolutionspeed.datablock.HighResSpeedRecord;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * this class represents the highResolutionSpeed block of a dtco
 */
public class HighResolutionSpeedBlock extends CommonBlockData {
	/**
	 * 488 bytes: SID, TREP, count and one record; this much is required after start even when the
	 * count is zero.
	 */
	private static final int MIN_EXPECTED_DATASIZE = 1 + 1 + 1 + 485;
	private static final int SID = 0x76;
	private static final int TREP = 0x12;

	private static final int ID_NO_OF_HIGH_RESOLUTION_SPEED = 2;
	private static final int ID_HIGH_RESOLUTION_SPEED = ID_NO_OF_HIGH_RESOLUTION_SPEED + 1;
	private static final int ID_END = ID_HIGH_RESOLUTION_SPEED + 1;
	/**
	 * Widths by state index; the 0 for ID_END leaves the position unchanged once parsing stops.
	 */
	private static final int dataLen[] = { 1, 1, 1, 485, 0 };

	private int noOfHighResSpeedRecords = 0;
	/**
	 * Keyed by trigger time, so records with equal times replace each other and the map can hold
	 * fewer entries than noOfHighResSpeedRecords.
	 */
	private Hashtable<Long, HighResSpeedRecord> highResSpeedRecords = new Hashtable<Long, HighResSpeedRecord>();

	/**
	 * public constructor of the HighResolutionSpeedBlock object
	 * 
	 * @param isEUTacho
	 */
	public HighResolutionSpeedBlock(boolean isEUTacho) {
		super(isEUTacho);
	}

	/**
	 * @return the HighResSpeedRecord with the given trigger time, or an empty record if there is none
	 */
	public HighResSpeedRecord getHighResSpeedRecord(long timeValue) {
		// Never returns null: an unknown time yields a fresh default record.
		HighResSpeedRecord retVal;

		retVal = highResSpeedRecords.get(timeValue);
		if (retVal == null)
			retVal = new HighResSpeedRecord();
		return retVal;
	}

	/**
	 * @return all parsed HighResSpeedRecord objects
	 */
	public HighResSpeedRecord[] getHighResSpeedRecords() {
		// Entries come in Hashtable iteration order, not parse order.
		HighResSpeedRecord[] retVal = new HighResSpeedRecord[highResSpeedRecords.size()];
		Iterator<HighResSpeedRecord> it = highResSpeedRecords.values().iterator();
		int i = 0;

		while (it.hasNext()) {
			retVal[i++] = it.next();
		}
		return retVal;
	}

	/**
	 * @return int number of high res speed records
	 */
	public int getNoOfHighResSpeedRecords() {
		return noOfHighResSpeedRecords;
	}

	public int parseData(byte[] data, int start) throws ParsingException {
		int state = 0;
		int oldState = state;
		int position = start;
		// Multiplier for the size check: 1 for header fields, then the number of records still to
		// read.
		int stateLoops = 1;

		dataParsed = false;
		// dataParsed stays false if any check below throws.
		if (data == null || (data.length - start < MIN_EXPECTED_DATASIZE))
			throw new ParsingException("DATASIZE_MISMATCH");
		while (!(state == ID_END || position >= data.length)) {
			oldState = state;
			// In the record state this covers all remaining records, e.g. a count of 3 needs
			// position + 1455 bytes.
			if (position + stateLoops * dataLen[state] > data.length)
				throw new ParsingException("DATASIZE_MISMATCH");
			switch (state) {
			case ID_SID:
				if (data[position] != SID)
					throw new ParsingException("WRONG_SID_FOR_OVERVIEWBLOCK");
				state = ID_TREP;
				break;

			case ID_TREP:
				if (data[position] != TREP)
					throw new ParsingException("WRONG_TREP_FOR_OVERVIEWBLOCK");
				state = ID_NO_OF_HIGH_RESOLUTION_SPEED;
				break;

			case ID_NO_OF_HIGH_RESOLUTION_SPEED:
				stateLoops = Convert.convertUnsignedByteArrayToInt(data, position, 1);
				noOfHighResSpeedRecords = stateLoops;
				state = ID_HIGH_RESOLUTION_SPEED;
				break;

			case ID_HIGH_RESOLUTION_SPEED:
				if (position + stateLoops * dataLen[state] > data.length)
					throw new ParsingException("DATASIZE_MISMATCH");
				// With no records left, state and oldState both become ID_END, so the position
				// advances by 0 and the loop ends.
				if (stateLoops == 0) {
					state = ID_END;
					oldState = ID_END;
				}

				if (stateLoops != 0) {
					HighResSpeedRecord highResSpeedRecord = new HighResSpeedRecord();

					highResSpeedRecord.parseData(data, position);
					// The state stays the same while the count drops, so the loop repeats once per
					// record, moving 485 bytes each time.
					highResSpeedRecords.put(highResSpeedRecord.getHighResTriggerTime(), highResSpeedRecord);
					stateLoops--;
				}
				break;

			default:
				break;
			}
			position += dataLen[oldState];
		}
		// Copies exactly the bytes consumed, from start up to the returned position.
		this.blockData = new byte[position - start];
		System.arraycopy(data, start, this.blockData, 0, position - start);
		dataParsed = true;
		return position;
	}
}
