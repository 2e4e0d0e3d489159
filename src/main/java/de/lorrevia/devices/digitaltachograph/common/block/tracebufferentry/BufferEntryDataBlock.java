/*
 * Parses a trace buffer block with a small state machine. The block starts with the byte 0x76 and
 * the byte 0x15, then a 2-byte record count. After that come count TraceRecord entries of 65 bytes
 * each. Each entry is parsed by TraceRecord and collected in a list. At the end the consumed bytes
 * are copied into blockData and the end offset is returned.
 */
package de.lorrevia.devices.digitaltachograph.common.block.tracebufferentry;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.CommonBlockData;
import de.lorrevia.devices.digitaltachograph.common.block.tracebufferentry.datablock.TraceRecord;

import java.util.ArrayList;

public class BufferEntryDataBlock extends CommonBlockData {

	private static final int MIN_EXPECTED_DATASIZE = 2;
	private static final int SID = 0x76;
	private static final int TREP = 0x15;

	private static final int ID_VU_NO_OF_TRACE_BUFFER_ENTRY_RECORDS = 2;
	private static final int ID_VU_TRACE_BUFFER_ENTRY_RECORDS = 3;
	private static final int ID_END = 4;

	/**
	 * Gives the byte width of each state, indexed by state number. The last state has width 0, so
	 * reaching ID_END moves the position no further.
	 */
	private static final int[] dataLen = { 1, 1, 2, 65, 0 };

	private int noOfBufferEntries = 0;

	/**
	 * Records are appended on each parseData call and the list is not cleared there.
	 */
	ArrayList<TraceRecord> traceRecords = new ArrayList<TraceRecord>();

	@Override
	public int parseData(byte[] data, int start) throws ParsingException {
		dataParsed = false;

		int oldState = 0;
		int state = 0;
		int stateLoops = 1;
		int position = start;

		// At least the two header bytes must be present after start.
		if ((data == null) || ((data.length - start) < MIN_EXPECTED_DATASIZE))
			throw new ParsingException("DATASIZE_MISMATCH");

		while ((state != ID_END) && (position < data.length)) {
			oldState = state;
			switch (state) {
			case 0: {
				if (data[position] != SID)
					throw new ParsingException("WRONG_SID_FOR_OVERVIEWBLOCK");
				state++;
				break;
			}

			case 1: {
				if (data[position] != TREP)
					throw new ParsingException("WRONG_TREP_FOR_OVERVIEWBLOCK");
				state++;
				break;
			}

			case ID_VU_NO_OF_TRACE_BUFFER_ENTRY_RECORDS: {
				// stateLoops now counts the records still to read. A count of 0 ends parsing right
				// after the header.
				stateLoops = Convert.convertUnsignedByteArrayToInt(data, position, dataLen[state]);
				noOfBufferEntries = stateLoops;

				state++;
				break;
			}

			case ID_VU_TRACE_BUFFER_ENTRY_RECORDS: {
				// Checks that every record still to read fits in the array. For 2 records at
				// position 4 of a 100-byte array, 4 + 130 > 100 throws.
				if ((position + (stateLoops * dataLen[state])) > data.length)
					throw new ParsingException("DATASIZE_MISMATCH");
				if (stateLoops == 0) {
					state = ID_END;
					// oldState is set to ID_END as well, so the width added below is 0 rather than
					// 65.
					oldState = ID_END;
				}

				if (stateLoops != 0) {
					TraceRecord traceRecord = new TraceRecord();
					// TraceRecord's return value is ignored. The step below adds dataLen[3] = 65,
					// which equals the 4+2+13+2+4+40 bytes TraceRecord reads.
					traceRecord.parseData(data, position);
					traceRecords.add(traceRecord);
					stateLoops--;
				}
				break;
			}
			}
			// Worked example with a count of 2 at start 0: the header ends at 4, the records start
			// at 4 and 69, and parsing ends at 134.
			position += dataLen[oldState];
		}

		// The loop can also stop because position reached data.length while still in the record
		// state. Either way blockData holds exactly the bytes consumed.
		blockData = new byte[position - start];
		System.arraycopy(data, start, blockData, 0, (position - start));
		dataParsed = true;

		return position;
	}

	public BufferEntryDataBlock(boolean isEUTacho) {
		super(isEUTacho);
	}

	public int getNoOfBufferEntries() {
		return noOfBufferEntries;
	}

	public TraceRecord[] getTraceRecords() {
		TraceRecord[] retVal = new TraceRecord[traceRecords.size()];
		for (int i = 0; i < retVal.length; i++) {
			retVal[i] = traceRecords.get(i);
		}

		return retVal;
	}

	/**
	 * This replaces the list itself; later parseData calls append to the list that was passed in.
	 */
	public void setTraceRecords(ArrayList<TraceRecord> traceRecords) {
		this.traceRecords = traceRecords;
	}

}
