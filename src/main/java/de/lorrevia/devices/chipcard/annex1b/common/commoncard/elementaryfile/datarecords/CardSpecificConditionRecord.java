/*
 * Parses one specific condition record: a 4-byte entry time followed by a 1-byte condition type,
 * read from a byte array at a given offset and exposed through the CardSpecificRecordIf getters.
 * Parsing walks a small state machine whose state ids also index dataLen, so each state knows how
 * many bytes its field takes.
 */
package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.interfaces.CardSpecificRecordIf;

public class CardSpecificConditionRecord implements CardSpecificRecordIf
{
	protected static final int ID_ENTRY_TIME = 0;
	protected static final int ID_SPECIFIC_CONDITION_TYPE = 1;
	protected static final int ID_END = 2;
	/**
	 * Field lengths indexed by state id; ID_END has length 0 because it reads nothing.
	 */
	protected static final int[] dataLen = {4, 1, 0};
	/**
	 * Sum of the field lengths in dataLen, 4 + 1.
	 */
	protected static final int MIN_EXPECTED_DATASIZE = 5;
	protected long entryTime = 0;
	protected int specificConditionType = 0;

	/**
	 * Parse the record from the given data
	 * 
	 * @param data
	 *            The data to get the data from
	 * @param start
	 *            Start offset within data
	 * @return position after the parsed record
	 */
	public int parseData(final byte[] data, final int start) throws ParsingException
	{
		// The bytes from start on are checked.
		if (data == null || data.length - start < MIN_EXPECTED_DATASIZE)
		{
			throw new ParsingException("DATASIZE_MISMATCH");
		}

		int state = ID_ENTRY_TIME;
		int oldState = state;
		int position = start;

		while (state != ID_END && position < data.length)
		{
			// oldState is kept so that position advances by the length of the field just read, not
			// of the state switched to.
			oldState = state;
			switch (state)
			{
				case ID_ENTRY_TIME:
				{
					entryTime = Convert.convertUnsignedByteArrayToLong(data, position, dataLen[state]);
					state = ID_SPECIFIC_CONDITION_TYPE;
					break;
				}

				case ID_SPECIFIC_CONDITION_TYPE:
				{
					specificConditionType = Convert.convertUnsignedByteToInt(data[position]);
					state = ID_END;
					break;
				}

				default:
					break;
			}
			// Example with start 0: after the entry time position is 4, after the condition type
			// it is 5, which is returned.
			position += dataLen[oldState];
		}
		return position;
	}

	@Override
	public int getSpecificConditionType()
	{
		return specificConditionType;
	}

	@Override
	public long getEntryTime()
	{
		return entryTime;
	}
}
