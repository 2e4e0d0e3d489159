package de.lorrevia.devices.digitaltachograph.common.block.highresolutionspeed.datablock;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;

/**
 * this class represents a high resolution speed record
 */
public class HighResSpeedRecord {
	private static final int ID_HIGH_RES_TRIGGER_TYPE = 0;
	private static final int ID_HIGH_RES_TRIGGER_TIME = ID_HIGH_RES_TRIGGER_TYPE + 1;
	private static final int ID_SPEED_RECORDS = ID_HIGH_RES_TRIGGER_TIME + 1;
	private static final int ID_END = ID_SPEED_RECORDS + 1;
	/**
	 * Lengths of 1, 4 and 480 bytes, 485 in total. There is no ID_END entry. The loop exits on
	 * ID_END before indexing, so that state must never reach dataLen.
	 */
	private static final int dataLen[] = { 1, 4, 480 };
	private int highResTriggerType = 0;
	private long highResTriggerTime = 0;
	/**
	 * One unsigned byte value (0 to 255) per entry.
	 */
	private int[] speedRecord = new int[480];
	private static final int MIN_EXPECTED_DATASIZE = 1 + 4 + 480;

	/**
	 * this method parses the raw byte array
	 * 
	 * @param data
	 *            (raw byte array containing the data)
	 * @param start
	 *            (start position in the byte array)
	 * @return newPosition after parsing
	 */
	public int parseData(byte[] data, int start) throws ParsingException {
		// Reads one fixed 485-byte record and returns start + 485. Throws if fewer than 485 bytes
		// remain.
		int state = 0;
		int oldState = state;
		int position = start;
		int stateLoops = 1;

		if (data == null || (data.length - start < MIN_EXPECTED_DATASIZE))
			throw new ParsingException("DATASIZE_MISMATCH");
		while (!(state == ID_END || position >= data.length)) {
			oldState = state;
			if (position + stateLoops * dataLen[state] > data.length)
				throw new ParsingException("DATASIZE_MISMATCH");
			switch (state) {
			case ID_HIGH_RES_TRIGGER_TYPE:
				highResTriggerType = Convert.convertUnsignedByteToInt(data[position]);
				state = ID_HIGH_RES_TRIGGER_TIME;
				break;

			case ID_HIGH_RES_TRIGGER_TIME:
				// Four bytes read unsigned into a long.
				highResTriggerTime = Convert.convertUnsignedByteArrayToLong(data, position, dataLen[state]);
				state = ID_SPEED_RECORDS;
				break;

			case ID_SPEED_RECORDS:
				for (int i = 0; i < dataLen[state]; i++) {
					speedRecord[i] = Convert.convertUnsignedByteToInt(data[position + i]);
				}
				state = ID_END;
				break;

			default:
				break;
			}

			// Advances by the length of the field just read, because state already names the next
			// one.
			position += dataLen[oldState];
		}
		return position;
	}

	/**
	 * @return Returns the highResTriggerType.
	 */
	public int getHighResTriggerType() {
		return highResTriggerType;
	}

	/**
	 * @return Returns the highResTriggerTime.
	 */
	public long getHighResTriggerTime() {
		return highResTriggerTime;
	}

	/**
	 * getSpeedRecord
	 * 
	 * @return int[] array containing the speed record data
	 */
	public int[] getSpeedRecord() {
		// Returns the internal array itself, so changes by the caller show up in this record.
		return speedRecord;
	}

	/**
	 * @return Returns the speed value at the given index.
	 */
	public int getSpeedRecord(int idx) {
		// idx must be 0 to 479, otherwise an ArrayIndexOutOfBoundsException is thrown.
		return speedRecord[idx];
	}
}
