/*
 * Reads the 5-byte header of a record array: a type byte, a 2-byte record size and a 2-byte record
 * count. It maps the type byte to a RecordType and checks that size times count bytes follow the
 * header. The buffer is left just past the header, so the caller reads the records next. The
 * two-argument read also checks the type and size against the type the caller expects.
 */
package de.lorrevia.devices.digitaltachograph.common.block.common;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;

import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RecordArray {

	private static final Logger log = Logger.getLogger(RecordArray.class.getName());
	private static final String LOG_MSG_DATASIZE_MISMATCH = "DATASIZE_MISMATCH";
	private static final String LOG_MSG_WRONG_RECORD_ORDER = "WRONG_RECORD_ORDER"; 
	
	private RecordType recordType;
	private int recordSize;
	private int noOfRecords;
	private int pos;
	
	private byte recordTypeId;
	
	

	
	public static final RecordArray read(ByteBuffer bb, RecordType type) throws ParsingException {
		RecordArray recordArray = read(bb);
		recordArray.validateType(type);
		return recordArray;
	}
	
	
	public static final RecordArray read(ByteBuffer bb) throws ParsingException {
		// Position of the type byte, kept for getPos.
		int pos = bb.position();
		
		if (bb.remaining() < 5) {
			throw new ParsingException(LOG_MSG_DATASIZE_MISMATCH);
		}
		
		RecordArray recordArray = new RecordArray();		
		recordArray.recordTypeId = bb.get();
		// getShort reads a signed value, so header fields of 0x8000 or above come out negative.
		int recordSize = bb.getShort();
		int noOfRecords = bb.getShort();
		
		// A type byte with no matching constant becomes UNKNOWN_RECORD instead of failing here.
		RecordType recordType = RecordType.valueOf(recordArray.recordTypeId);
		
		
		recordArray.pos = pos;
		recordArray.recordSize = recordSize;
		recordArray.noOfRecords = noOfRecords;
		recordArray.recordType = recordType;
		
		// Only checks that the data bytes are present without consuming them; for example, size 17
		// with count 3 needs 51 bytes after the header.
		if (bb.remaining() < (recordSize * noOfRecords)) {
			System.err.println(String.format("Remaining bytes = %d recordSize = %d noOfRecords = %d at Postion = %d", bb.remaining(), recordSize, noOfRecords, bb.position()));
			throw new ParsingException(LOG_MSG_DATASIZE_MISMATCH);
		}

		log.log(Level.INFO, () -> String.format(" %1$40s %2$5d %3$5d", recordType.name(), recordSize, noOfRecords));
		
		return recordArray;
	}
		

	public RecordType getRecordType() {
		return recordType;
	}


	public int getRecordSize() {
		return recordSize;
	}


	public int getNoOfRecords() {
		return noOfRecords;
	}


	public int getPos() {
		return pos;
	}
	
	
	/**
	 * The type must match exactly, and the size must then fall within the type's min to max range.
	 * For example, VU_CERTIFICATE accepts 204 to 381, while a three-argument type accepts only its
	 * one size. maxCount is not checked here.
	 */
	public void validateType(RecordType type) throws ParsingException {
		if (recordType != type) {
			System.err.println(String.format("RecordType expected = 0x%02x found = 0x%02x", type.getId(),
					recordTypeId));
			throw new ParsingException(LOG_MSG_WRONG_RECORD_ORDER);
		}

		if (recordSize > type.getMaxSize() || recordSize < type.getMinSize() ) {
			System.err.println(String.format("RecordSize = %d Max = %d, Min = %d",
				recordSize, type.getMaxSize(), type.getMinSize()));
			throw new ParsingException(LOG_MSG_DATASIZE_MISMATCH);
		}	
	}
}
