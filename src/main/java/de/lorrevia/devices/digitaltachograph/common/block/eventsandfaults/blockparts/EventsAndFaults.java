package de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;

/** This is the base class for the Events&Faults entries of a TACHO_GEN DDD.
* It handles the common parts and properties of all event&fault entries.
*
*  The class parses the raw data in its {@link #parseData(byte[], int)}
* and returns the values in its properties (accessors). Each instance
* parses and processes and holds the information of one event or fault record.
* The instance itself does not exist in the DDD, this class just handles
* the shared attributes of all event and fault object as base class.
*/
public class EventsAndFaults {
	/**
	 * The list of the event ID values. These values are written to state variable
	 * in the complete event parsing sequence.
	 */
	protected static final int ID_EVENT_FAULT_TYPE = 0;
	protected static final int ID_EVENT_FAULT_RECORD_PURPOSE = 1;
	protected static final int ID_BEGIN_TIME = 2;
	protected static final int ID_END_TIME = 3;
	protected static final int ID_CARD_TYPE_DRIVER_SLOT_BEGIN = 4;
	protected static final int ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_BEGIN = 5;
	protected static final int ID_CARD_NUMBER_DRIVER_SLOT_BEGIN = 6;
	
	protected static final int ID_CARD_TYPE_CODRIVER_SLOT_BEGIN = 7;
	protected static final int ID_CARD_ISSUING_MEMBERSTATE_CODRIVER_SLOT_BEGIN = 8;
	protected static final int ID_CARD_NUMBER_CODRIVER_SLOT_BEGIN = 9;

	
	protected static final int ID_CARD_TYPE_DRIVER_SLOT_END = 10;
	protected static final int ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_END = 11;
	protected static final int ID_CARD_NUMBER_DRIVER_SLOT_END = 12;
	
	protected static final int ID_CARD_TYPE_CODRIVER_SLOT_END = 13;
	protected static final int ID_CARD_ISSUING_MEMBERSTATE_CODRIVER_SLOT_END = 14;
	protected static final int ID_CARD_NUMBER_CODRIVER_SLOT_END = 15;
	
	/**
	 * ID_END has no field and a length of 0 in dataLen; reaching it ends parsing. Every ID is also
	 * an index into dataLen, so the IDs must stay consecutive, start at 0 and follow the byte
	 * order of the record.
	 */
	protected static final int ID_END = 16;
	/**
	 * Minimum size of the raw data block handled by this class.
	 */
	protected static final int MIN_EXPECTED_DATASIZE = 82;
	
	/**
	 * The size in byte for each data block in data 
	 */
	protected static final int[] dataLen = {
						1,/*ID_EVENT_FAULT_TYPE = 0;*/
						1,/*ID_EVENT_FAULT_RECORD_PURPOSE = 1;*/
						4,/*ID_BEGIN_TIME = 2;*/
						4,/*ID_END_TIME = 3;*/
						1,/*ID_CARD_TYPE_DRIVER_SLOT_BEGIN*/
						1,/*ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_BEGIN*/
						16,/*ID_CARD_NUMBER_DRIVER_SLOT_BEGIN*/
						
						1,/*ID_CARD_TYPE_CODRIVER_SLOT_BEGIN*/
						1,/*ID_CARD_ISSUING_MEMBERSTATE_CODRIVER_SLOT_BEGIN*/
						16,/*ID_CARD_NUMBER_CODRIVER_SLOT_BEGIN*/
						
						1,/*ID_CARD_TYPE_DRIVER_SLOT_END*/
						1,/*ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_END*/
						16,/*ID_CARD_NUMBER_DRIVER_SLOT_END*/
						
						1,/*ID_CARD_TYPE_CODRIVER_SLOT_END*/
						1,/*ID_CARD_ISSUING_MEMBERSTATE_CODRIVER_SLOT_END*/
						16,/*ID_CARD_NUMBER_CODRIVER_SLOT_END*/
						
						0 /*ID_END*/
  };
	
	/**
	 * The attributes, depending on the tag either TACHO_VuEventRecord or
	 * TACHO_VuFaultRecord
	 */
	protected int eventFaultType = 0;
	/**
	 * Any part of the record that parseData does not reach keeps its previous value. On a fresh
	 * instance that is 0, or "" for the card numbers.
	 */
	protected int eventFaultRecordPurpose = 0;
	/**
	 * Both times take 4 bytes on the wire. A long can hold an unsigned value above
	 * Integer.MAX_VALUE, up to 4294967295, and the EuGen2 factories store the times that way.
	 */
	protected long eventFaultBeginTime = 0;
	protected long eventFaultEndTime = 0;
	protected int cardIssuingMemberstateDriverSlotBegin = 0;
	protected int cardTypeDriverSlotBegin = 0;
	protected String fullCardIdentificationDriverSlotBegin = "";
	
	protected int cardIssuingMemberstateCodriverSlotBegin = 0;
	protected int cardTypeCodriverSlotBegin = 0;
	protected String fullCardIdentificationCodriverSlotBegin = "";

	
	protected int cardIssuingMemberstateDriverSlotEnd = 0;
	protected int cardTypeDriverSlotEnd = 0;
	protected String fullCardIdentificationDriverSlotEnd = "";
	
	protected int cardIssuingMemberstateCodriverSlotEnd = 0;
	protected int cardTypeCodriverSlotEnd = 0;
	protected String fullCardIdentificationCodriverSlotEnd = "";


	/**
	 * This function returns the bytes of the attribute 
	 * cardIssuingMemberstateCodriverSlotBegin as an int value.
	 * @return cardIssuingMemberstateCodriverSlotBegin this is one byte which contains
	 * 		 the card issueing member state of the codriver slot.
	 */
	public int getCardIssuingMemberstateCodriverSlotBegin() {
		return cardIssuingMemberstateCodriverSlotBegin;
	}

	/**
	 * This function returns the bytes of the attribute 
	 * cardIssuingMemberstateCodriverSlotEnd as an int value.
	 * @return cardIssuingMemberstateCodriverSlotEnd this is one byte which contains
	 * 		 the card issueing member state of the codriver slot.
	 */	
	public int getCardIssuingMemberstateCodriverSlotEnd() {
		return cardIssuingMemberstateCodriverSlotEnd;
	}

	/**
	 * This function returns the bytes of the attribute 
	 * cardIssuingMemberstateDriverSlotBegin as an int value.
	 * @return cardIssuingMemberstateDriverSlotBegin this is one byte which contains
	 * 		 the card issueing member state of the driver slot.
	 */	
	public int getCardIssuingMemberstateDriverSlotBegin() {
		return cardIssuingMemberstateDriverSlotBegin;
	}

	/**
	 * This function returns the bytes of the attribute 
	 * cardIssuingMemberstateDriverSlotEnd as an int value.
	 * @return cardIssuingMemberstateDriverSlotEnd this is one byte which contains
	 * 		 the card issueing member state of the driver slot.
	 */	
	public int getCardIssuingMemberstateDriverSlotEnd() {
		return cardIssuingMemberstateDriverSlotEnd;
	}
	/**
	 * This function returns the bytes of the attribute 
	 * cardTypeCodriverSlotBegin as an int value.
	 * @return cardTypeCodriverSlotBegin this is one byte which contains
	 * 		 the card type of the codriver slot.
	 */
	public int getCardTypeCodriverSlotBegin() {
		return cardTypeCodriverSlotBegin;
	}

	/**
	 * This function returns the bytes of the attribute 
	 * cardTypeCodriverSlotEnd as an int value.
	 * @return cardTypeCodriverSlotEnd this is one byte which contains
	 * 		 the card type of the codriver slot.
	 */		
	public int getCardTypeCodriverSlotEnd() {
		return cardTypeCodriverSlotEnd;
	}

	/**
	 * This function returns the bytes of the attribute 
	 * cardTypeDriverSlotBegin as an int value.
	 * @return cardTypeDriverSlotBegin this is one byte which contains
	 * 		 the card type of the driver slot.
	 */
	public int getCardTypeDriverSlotBegin() {
		return cardTypeDriverSlotBegin;
	}

	public int getCardTypeDriverSlotEnd() {
		return cardTypeDriverSlotEnd;
	}

	/**
	 * This function returns the value of the attribute
	 * eventFaultBeginTime as a long (4 bytes) value.
	 * @return eventFaultBeginTime this is a long value
	 */
	public long getEventFaultBeginTime() {
		return eventFaultBeginTime;
	}

	/**
	 * This function returns the value of the attribute
	 * eventFaultEndTime as a long (4 bytes) value.
	 * @return eventFaultEndTime this is a long value
	 */
	public long getEventFaultEndTime() {
		return eventFaultEndTime;
	}

	/**
	 * This function returns the value of the attribute
	 * eventFaultRecordPurpose as  enummerated single byte value.
	 * @return eventFaultRecordPurpose this is a single byte value
	 */
	public int getEventFaultRecordPurpose() {
		return eventFaultRecordPurpose;
	}

	/**
	 * This function returns the value of the attribute
	 * eventFaultType  which is 1 byte;
	 * @return eventFaultType this is a single byte value
	 */
	public int getEventFaultType() {
		return eventFaultType;
	}

	/**
	 * This function returns the string value for codriver slot at the begin of fault. 
	 * @return fullCardIdentificationCodriverSlotBegin
	 */
	public String getFullCardIdentificationCodriverSlotBegin() {
		return fullCardIdentificationCodriverSlotBegin;
	}
	/**
	 * This function returns the string value for codriver slot at the end of fault. 
	 * @return fullCardIdentificationCodriverSlotEnd
	 */

	public String getFullCardIdentificationCodriverSlotEnd() {
		return fullCardIdentificationCodriverSlotEnd;
	}

	/**
	 * This function returns the string value for driver slot at the begin of fault. 
	 * @return fullCardIdentificationDriverSlotBegin
	 */
	public String getFullCardIdentificationDriverSlotBegin() {
		return fullCardIdentificationDriverSlotBegin;
	}
	/**
	 * This function returns the string value for driver slot at the end of fault. 
	 * @return fullCardIdentificationDriverSlotEnd
	 */
	public String getFullCardIdentificationDriverSlotEnd() {
		return fullCardIdentificationDriverSlotEnd;
	}


	/**
	 * This function parses the input buffer and returns an index 
	 * value at the position where it has stopped parsing or an exception.
	 * In the ELSE branch the given buffer is parsed into
	 * the neccessary parameters which than can be read from the application
	 * using th accessor functions. A buffer that is null or too small
	 * causes a ParsingException.
	 * @param inputData input data buffer which has to be parsed
	 * @param firstIndex offset for parsing (buffer position)
	 * @return int value of the index position where the parsing has stopped on
	 */
	public int parseData(byte[] inputData, int firstIndex) throws ParsingException {
		// Both IDs start at the first field. Each case sets nextId to the following field, so the
		// cases form a fixed chain from the type byte to the last codriver card number.
		int currentId = ID_EVENT_FAULT_TYPE;
		int nextId = ID_EVENT_FAULT_TYPE;
		// myIndex is an absolute position in inputData. The returned index can be passed as
		// firstIndex for the record that follows.
		int myIndex = firstIndex;

		// 82 is the sum of dataLen: 10 bytes for type, purpose and both times, plus four slot
		// groups of 1 + 1 + 16 = 18 bytes, counted from firstIndex.
		if ((inputData == null) || (inputData.length - firstIndex < MIN_EXPECTED_DATASIZE) ){
			// Wrong buffer size
			throw new ParsingException("DATASIZE_MISMATCH");
		} else {
			// The loop stops when ID_END is reached or when myIndex reaches the end of the array.
			// In the second case the fields after that point are not written.
			while ((currentId != ID_END) &&( myIndex < inputData.length)){
				// The switch runs on the ID taken at the top of the pass. So after the last field,
				// one extra pass runs the empty ID_END case before the condition ends the loop.
				currentId = nextId;
				switch (currentId) {
				case ID_EVENT_FAULT_TYPE:
					// event/fault type---------------------------------------
					eventFaultType =
						Convert.convertUnsignedByteToInt(
							inputData[myIndex]);
					// Every case advances by its dataLen entry. Changing an entry therefore shifts
					// the offsets of all following fields and the returned index.
					myIndex += dataLen[ID_EVENT_FAULT_TYPE];
					nextId = ID_EVENT_FAULT_RECORD_PURPOSE;
					break;
				case ID_EVENT_FAULT_RECORD_PURPOSE:
					// event/fault record purpose-------------------------------
					eventFaultRecordPurpose =
						Convert.convertUnsignedByteToInt(
							inputData[myIndex]);
					myIndex += dataLen[ID_EVENT_FAULT_RECORD_PURPOSE];
					nextId = ID_BEGIN_TIME;
					break;
				case ID_BEGIN_TIME:
					// begin time stamp of event/fault-----------
					eventFaultBeginTime =
						Convert.convertUnsignedByteArrayToLong(
							inputData,myIndex,
							dataLen[ID_BEGIN_TIME]);
					myIndex += dataLen[ID_BEGIN_TIME];
					nextId = ID_END_TIME;
					break;
				case ID_END_TIME:
					// end time stamp of event/fault
					eventFaultEndTime =
						Convert.convertUnsignedByteArrayToLong(
							inputData,myIndex, 
							dataLen[ID_END_TIME]);
					myIndex += dataLen[ID_END_TIME];
					nextId = ID_CARD_TYPE_DRIVER_SLOT_BEGIN;
					break;
				case ID_CARD_TYPE_DRIVER_SLOT_BEGIN:
					//card card type of driver slot at the begin of the event/fault
					cardTypeDriverSlotBegin =
						Convert.convertUnsignedByteToInt(
							inputData[myIndex]);
					myIndex += dataLen[ID_CARD_TYPE_DRIVER_SLOT_BEGIN];
					nextId = ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_BEGIN;
					break;
				case ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_BEGIN:
					// card issuing member state of driver
					cardIssuingMemberstateDriverSlotBegin =
						Convert.convertUnsignedByteToInt(
							inputData[myIndex]);
					myIndex += dataLen[ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_BEGIN];
					nextId = ID_CARD_NUMBER_DRIVER_SLOT_BEGIN;
					break;
				// new String decodes the 16 bytes with the platform default charset. trim then
				// removes leading and trailing characters up to U+0020, which covers space and
				// zero-byte padding. If fewer than 16 bytes remain, the String constructor throws
				// IndexOutOfBoundsException.
				case ID_CARD_NUMBER_DRIVER_SLOT_BEGIN:
					// card number of driver ---------------------------
					fullCardIdentificationDriverSlotBegin =
						new String(
							inputData,
							myIndex,
							dataLen[ID_CARD_NUMBER_DRIVER_SLOT_BEGIN]).trim();
					myIndex += dataLen[ID_CARD_NUMBER_DRIVER_SLOT_BEGIN];
					nextId = ID_CARD_TYPE_CODRIVER_SLOT_BEGIN;
					break;
				case ID_CARD_TYPE_CODRIVER_SLOT_BEGIN:
					// codriver slot :  card type  at the begin of the event/fault
					cardTypeCodriverSlotBegin =
						Convert.convertUnsignedByteToInt(
							inputData[myIndex]);
					myIndex += dataLen[ID_CARD_TYPE_CODRIVER_SLOT_BEGIN];
					nextId = ID_CARD_ISSUING_MEMBERSTATE_CODRIVER_SLOT_BEGIN;
					break;
				case ID_CARD_ISSUING_MEMBERSTATE_CODRIVER_SLOT_BEGIN:
					// card issueing member state  at the begin of the event/fault
					cardIssuingMemberstateCodriverSlotBegin =
						Convert.convertUnsignedByteToInt(
							inputData[myIndex]);
					myIndex += dataLen[ID_CARD_ISSUING_MEMBERSTATE_CODRIVER_SLOT_BEGIN];
					nextId = ID_CARD_NUMBER_CODRIVER_SLOT_BEGIN;
					break;
				case ID_CARD_NUMBER_CODRIVER_SLOT_BEGIN:
					// card number at the begin of the event/fault
					fullCardIdentificationCodriverSlotBegin =
						new String(
								inputData,
								myIndex, 
								dataLen[ID_CARD_NUMBER_CODRIVER_SLOT_BEGIN]).trim();
					myIndex += dataLen[ID_CARD_NUMBER_CODRIVER_SLOT_BEGIN];
					nextId = ID_CARD_TYPE_DRIVER_SLOT_END;
					break;
				case ID_CARD_TYPE_DRIVER_SLOT_END:
					// card type  end time of the event
					cardTypeDriverSlotEnd =
						Convert.convertUnsignedByteToInt(
							inputData[myIndex]);
					myIndex += dataLen[ID_CARD_TYPE_DRIVER_SLOT_END];
					nextId = ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_END;
					break;
				case ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_END:
					// card issuing member state  end time of the event
					cardIssuingMemberstateDriverSlotEnd =
						Convert.convertUnsignedByteToInt(
								inputData[myIndex]);
					myIndex += dataLen[ID_CARD_ISSUING_MEMBERSTATE_DRIVER_SLOT_END];
					nextId = ID_CARD_NUMBER_DRIVER_SLOT_END;
					break;
				case ID_CARD_NUMBER_DRIVER_SLOT_END:
					// card number   end time of the event
					fullCardIdentificationDriverSlotEnd =
						new String(
								inputData,
								myIndex, dataLen[ID_CARD_NUMBER_DRIVER_SLOT_END]).trim();
					myIndex += dataLen[ID_CARD_NUMBER_DRIVER_SLOT_END];
					nextId = ID_CARD_TYPE_CODRIVER_SLOT_END;
					break;
				case ID_CARD_TYPE_CODRIVER_SLOT_END:
					// card type  end time of the event
					cardTypeCodriverSlotEnd =
						Convert.convertUnsignedByteToInt(
								inputData[myIndex]);					
					myIndex += dataLen[ID_CARD_TYPE_CODRIVER_SLOT_END];
					nextId = ID_CARD_ISSUING_MEMBERSTATE_CODRIVER_SLOT_END;
					break;
				case ID_CARD_ISSUING_MEMBERSTATE_CODRIVER_SLOT_END:
					// card issuing member state  end time of the event
					cardIssuingMemberstateCodriverSlotEnd =
						Convert.convertUnsignedByteToInt(						
								inputData[myIndex]);
					myIndex += dataLen[ID_CARD_ISSUING_MEMBERSTATE_CODRIVER_SLOT_END];
					nextId = ID_CARD_NUMBER_CODRIVER_SLOT_END;
					break;
				case ID_CARD_NUMBER_CODRIVER_SLOT_END:
					// card number   end time of the event
					fullCardIdentificationCodriverSlotEnd =
						new String(inputData, myIndex,
								dataLen[ID_CARD_NUMBER_CODRIVER_SLOT_END]).trim();
					myIndex += dataLen[ID_CARD_NUMBER_CODRIVER_SLOT_END];
					// This is the last field of this layout. A subclass that adds fields continues
					// the chain at this point in its own parseData.
					nextId = ID_END;
					break;
				case ID_END:
					// end-----------------------------------------------
					break;
				// nextId only ever holds the IDs listed above, so this branch is not reached.
				default:
					break;
				}
			}
		}
		// After a full record this is firstIndex + 82; for example, 0 gives 82 and 82 gives 164.
		return myIndex; // return the current position within the buffer
	}
}
