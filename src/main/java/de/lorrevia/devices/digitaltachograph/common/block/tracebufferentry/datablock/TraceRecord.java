/*
 * Decodes one fixed-size 65-byte trace entry. The fields are read in order: a 4-byte timestamp, a
 * 2-byte trace type, a 13-byte file name, a 2-byte line number, a 4-byte event code and 40 raw
 * data bytes. Each state reads one field through Convert and then advances by that field's width.
 */
package de.lorrevia.devices.digitaltachograph.common.block.tracebufferentry.datablock;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;

public class TraceRecord {

	private static final int ID_TIMESTAMP = 0;
	private static final int ID_TRACE_TYPE = 1;
	private static final int ID_FILE_NAME = 2;
	private static final int ID_LINE_NUMBER = 3;
	private static final int ID_EVENT_CODE = 4;
	private static final int ID_DATA = 5;
	private static final int ID_END = 6;

	private static final int MIN_EXPECTED_DATASIZE = 65;

	/**
	 * The widths sum to MIN_EXPECTED_DATASIZE, 65. Changing one width means changing that constant
	 * too.
	 */
	private static final int[] dataLen = { 4, 2, 13, 2, 4, 40 };

	private long timeStamp = 0;
	private int traceType = 0;
	private String fileName = "";
	private int lineNumber = 0;
	private long eventCode = 0;
	/**
	 * parseData copies the raw bytes into this fixed 40-byte array, and getData returns this same
	 * array.
	 */
	private byte[] traceData = new byte[40];

	/**
	 * Returns start + 65 on success, so a caller can chain records back to back.
	 */
	public int parseData(byte[] data, int start) throws ParsingException {
		int oldState = 0;
		int state = 0;
		int stateLoops = 1;
		int position = start;

		if ((data == null) || ((data.length - start) < MIN_EXPECTED_DATASIZE))
			throw new ParsingException("DATASIZE_MISMATCH");

		while ((state != ID_END) && (position < data.length)) {
			oldState = state;
			// Checks that the current field fits before it is read. With 65 bytes already
			// guaranteed above, this check passes for every field.
			if ((position + (stateLoops * dataLen[state])) > data.length)
				throw new ParsingException("DATASIZE_MISMATCH");

			switch (state) {
			case ID_TIMESTAMP: {
				timeStamp = Convert.convertUnsignedByteArrayToLong(data, position, dataLen[state]);
				state++;
				break;
			}

			case ID_TRACE_TYPE: {
				traceType = Convert.convertUnsignedByteArrayToInt(data, position, dataLen[state]);

				state++;
				break;
			}

			case ID_FILE_NAME: {
				fileName = Convert.convertUnsignedByteArrayToString(data, position, dataLen[state]);

				state++;
				break;
			}

			case ID_LINE_NUMBER: {
				lineNumber = Convert.convertUnsignedByteArrayToInt(data, position, dataLen[state]);

				state++;
				break;
			}

			case ID_EVENT_CODE: {
				eventCode = Convert.convertUnsignedByteArrayToLong(data, position, dataLen[state]);

				state++;
				break;
			}

			case ID_DATA: {
				System.arraycopy(data, position, traceData, 0, dataLen[state]);

				state++;
				break;
			}
			}

			// The width of the state just handled is added, because state has already been moved
			// on.
			position += dataLen[oldState];
		}

		return position;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public int getTraceType() {
		return traceType;
	}

	public String getFileName() {
		return fileName;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public long getEventCode() {
		return eventCode;
	}

	public byte[] getData() {
		return traceData;
	}

}
